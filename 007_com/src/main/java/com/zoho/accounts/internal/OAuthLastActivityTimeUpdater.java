/*
 * Records the last activity time of an OAuth client or refresh token asynchronously. enqueue
 * builds a task holding the client, token reference, time and activity type, and submits it to the
 * OAuth last-activity executor unless the service is in read-only mode. The executor later calls
 * runTask, which writes a usage-info record through the OAuth resource API. Exceptions at both
 * steps are logged rather than thrown.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthLastActivityTimeUpdater extends NotificationTaskRunnable
{
    private static final Logger LOGGER = Logger.getLogger(OAuthLastActivityTimeUpdater.class.getName());
    
    private String clientZid;
    private String tokenAID;
    private long lastActivityTime;
    private AccountsInternalConst.OAuthLastActivityType activityType;

    @Override
    public void runTask()
    {
        try
        {
            // Sets a thread-local flag for the duration of the write; the finally block resets it
            // to false even when the write fails.
            ThreadLocalObjects.addToThreadLocal("run.resource.audit.afterbuffer.current.thread", true);
            switch(activityType)
            {
                // Writes the client-level record; tokenAID is not used on this path.
                case ClientZid:
                    OAuthResourceProto.OAuthClientUsageInfo.Builder clientUsageInfo = OAuthResourceProto.OAuthClientUsageInfo.newBuilder();
                    clientUsageInfo.setClientZid(clientZid);
                    clientUsageInfo.setLastActivityTimestamp(lastActivityTime);
                    OAuthResource.getOAuthClientUsageInfoURI(clientZid).POSTONPUT(clientUsageInfo.build());
                break;
            
                // Writes the token-level record, which is addressed by both the client and the
                // token, so clientZid must be set here too.
                case RefreshTokenAID:
                    OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo.Builder tokenUsageInfo = OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo.newBuilder();
                    tokenUsageInfo.setRefreshTokenRefId(tokenAID);
                    tokenUsageInfo.setLastActivityTimestamp(lastActivityTime);
                    OAuthResource.getOAuthTokenUsageInfoURI(clientZid, tokenAID).POSTONPUT(tokenUsageInfo.build());
                break;

                // Any other activity type writes nothing.
                default:
                break;
            }
        }
        catch(Exception e)
        {
            // A null activityType makes the switch throw NullPointerException, which is also
            // caught and logged here.
            LOGGER.log(Level.WARNING, "@@@@@OAUTHLASTACTIVITYTIMEUPDATER: Exception while executing task :: ActivityType: {0},ClientZid: {1} ,TokenAID: {2} ,LastActivityTime: {3} ,Ex : {4}",new Object[]{activityType,clientZid,tokenAID,lastActivityTime,e});
        }
        finally
        {
            ThreadLocalObjects.addToThreadLocal("run.resource.audit.afterbuffer.current.thread", false);
        }
        
    }

    public OAuthLastActivityTimeUpdater(String clientZid, String tokenAID, long lastActivityTime, AccountsInternalConst.OAuthLastActivityType activityType)
    {
        this.clientZid = clientZid;
        this.tokenAID = tokenAID;
        this.lastActivityTime = lastActivityTime;
        this.activityType = activityType;
    }

    /**
     * Queues nothing in read-only mode. A failure to submit is logged, so callers never see it.
     */
    public static void enqueue(String clientZid, String tokenAID, long lastActivityTime, AccountsInternalConst.OAuthLastActivityType activityType)
    {
        try
        {
            if(!Util.isReadOnlyMode())
            {
                TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.OAuthLastActivityExecutor).submitTask(new OAuthLastActivityTimeUpdater(clientZid, tokenAID, lastActivityTime, activityType));
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@OAUTHLASTACTIVITYTIMEUPDATER: Exception while submitting the task :: {0} ",e);
        }
    }
    
}
