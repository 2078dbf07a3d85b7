/*
 * Records the latest activity time of an OAuth client or of one of its refresh tokens, as a
 * background task. enqueue wraps the values in a task and submits it to a dedicated executor,
 * unless the server is in read-only mode. runTask then builds the matching usage-info message and
 * writes it with POSTONPUT. A thread-local flag is set for the duration of the write and cleared
 * afterwards.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthLastActivityTimeUpdater extends TaskRunnable{
    private static final Logger LOGGER = Logger.getLogger(OAuthLastActivityTimeUpdater.class.getName());

    private String clientZid;
    private String tokenAID;
    private long lastActivityTime;
    private AccountsInternalConst.OAuthLastActivityType activityType;
    @Override
    public void runTask() {
        try
        {
            // Set before the write and cleared in finally, so that a reused executor thread never
            // keeps the flag after this task, even when the write fails.
            ThreadLocalObjects.addToThreadLocal("run.resource.audit.afterbuffer.current.thread",true);
            // A null activityType makes the switch throw, which the catch below logs like any
            // other failure.
            switch (activityType){
                // Client-level update: only clientZid and the timestamp are used, and tokenAID is
                // ignored.
                case ClientZid :
                    OAuthResourceProto.OAuthClientUsageInfo.Builder clientUsageInfo= OAuthResourceProto.OAuthClientUsageInfo.newBuilder();
                    clientUsageInfo.setClientZid(clientZid);
                    clientUsageInfo.setLastActivityTimestamp(lastActivityTime);
                    OAuthResource.getOAuthClientUsageInfoURI(clientZid).POSTONPUT(clientUsageInfo.build());
                    break;
                // Token-level update under the client: both clientZid and tokenAID are needed to
                // address the record.
                case RefreshTokenAID:
                    OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo.Builder tokenUsageInfo=OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo.newBuilder();
                    tokenUsageInfo.setRefreshTokenRefId(tokenAID);
                    tokenUsageInfo.setLastActivityTimestamp(lastActivityTime);
                    OAuthResource.getOAuthTokenUsageInfoURI(clientZid,tokenAID).POSTONPUT(tokenUsageInfo.build());
                    break;
                default:
                    break;
            }
        }
        catch(Exception e)
        {
            // Failures are logged with all task fields and not rethrown, so the executor sees a
            // normal completion.
            LOGGER.log(Level.WARNING,"@@@@@OAUTHLASTACTIVITYTIMEUPDATER: Exception while executing task :: ActivityType: {0},ClientZid: {1} ,TokenAID: {2} ,LastActivityTime: {3} ,Ex : {4}",new Object[]{activityType,clientZid,tokenAID,lastActivityTime,e});
        }
        finally
        {
            ThreadLocalObjects.addToThreadLocal("run.resource.audit.afterbuffer.current.thread",false);
        }
    }
    public OAuthLastActivityTimeUpdater(String clientZid,String tokenAID,long lastActivityTime,AccountsInternalConst.OAuthLastActivityType activityType)
    {
        this.clientZid=clientZid;
        this.tokenAID=tokenAID;
        this.lastActivityTime=lastActivityTime;
        this.activityType=activityType;
    }
    /**
     * Skips the write entirely in read-only mode, and logs submission failures instead of
     * throwing, so the caller never gets an exception from here.
     */
    public static void enqueue(String clientZid,String tokenAID,long lastActivityTime,AccountsInternalConst.OAuthLastActivityType activityType) {
        try {
            if (!Util.isReadOnlyMode()) 
            {
               TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.OAuthLastActivityExecutor).submitTask(new OAuthLastActivityTimeUpdater(clientZid,tokenAID,lastActivityTime,activityType));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,"@@@@OAUTHLASTACTIVITYTIMEUPDATER: Exception while submitting the task :: {0} ",e);
        }
    }
}
