/*
 * Records a user's latest web login, password verification or OAuth API access on the user's
 * account properties, off the request thread. enqueue builds a task holding the ids, timestamp, IP
 * and activity type. Unless the system is in read-only mode, it submits that task to the user
 * accounts executor, and runTask later writes the single matching timestamp field. Failures during
 * submission or execution are logged as warnings and never reach the caller.
 */
package com.zoho.accounts.internal;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LastLoginTimeUpdater extends TaskRunnable
{
    private static final Logger LOGGER = Logger.getLogger(LastLoginTimeUpdater.class.getName());
    private String zaid;
    private String zuid;
    private long lastActivityTime;
    private AccountsInternalConst.UserActivityType activityType;
    /**
     * Read only for WebLogin, to look up the login country.
     */
    private String lastLoginIPAddress;

    @Override
    public void runTask()
    {
        try{
            AccountsProto.Account.User.UserAccountsProperties.Builder userAccProp = AccountsProto.Account.User.UserAccountsProperties.newBuilder();
            // A null activityType makes the switch throw; the outer catch logs it and nothing is
            // posted.
            switch (this.activityType)
            {
                case WebLogin:
                    // The country lookup has its own catch, so a failed IP lookup still lets the
                    // login time below be written.
                    try
                    {
                        IPInfo ipInfo = IPInfo.getIPInfo(lastLoginIPAddress);
                        if(ipInfo != null) userAccProp.setLastLoginCountry(ipInfo.getCountryName());
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING,"@@@@@LASTLOGINTIMEUPDATER: Exception while updating last logged in country:: {0}",e);
                    }
                    userAccProp.setLastLoginTime(lastActivityTime);
                    break;

                case PasswordVerify:
                    userAccProp.setLastPasswordVerifiedTime(lastActivityTime);
                    break;
                case OAuthApi:
                    userAccProp.setLastApiAccessTime(lastActivityTime);
                    break;
            }

            // Only the field chosen by the switch is set in the proto, and the exclude.audit
            // attribute is attached to this write.
            Accounts.getUserAccountsPropertiesURI(zaid, zuid)
                    .addAttribute("exclude.audit","true")
                    .POSTONPUT(userAccProp.build());
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"@@@@@LASTLOGINTIMEUPDATER: Exception while executing task :: {0}",e);
        }
    }

    public LastLoginTimeUpdater(String zaid, String zuid, long lastActivityTime, String lastLoginIP, AccountsInternalConst.UserActivityType activityType)
    {
        this.zaid=zaid;
        this.zuid=zuid;
        this.lastActivityTime=lastActivityTime;
        this.lastLoginIPAddress = lastLoginIP;
        this.activityType = activityType;
    }

    /**
     * Treats the event as a WebLogin and passes the IP on for the country lookup.
     */
    public static void enqueue(String zaid, String zuid, long time, String lastLoginIP)
    {
        try
        {
            enqueue(zaid,zuid,time,lastLoginIP, AccountsInternalConst.UserActivityType.WebLogin);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"@@@@LASTLOGINTIMEUPDATER: Exception while submitting the task :: {0} ",e);
        }

    }

    public static void enqueue(String zaid, String zuid, long lastLoginTime, String lastLoginIP, AccountsInternalConst.UserActivityType activityType)
    {
        try
        {
            // In read-only mode the event is dropped silently, with no task queued and nothing
            // logged.
            if(!Util.isReadOnlyMode())
            {
                TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.UserAccountsExecutor).submitTask(new LastLoginTimeUpdater(zaid,zuid,lastLoginTime,lastLoginIP,activityType));
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"@@@@LASTLOGINTIMEUPDATER: Exception while submitting the task :: {0} ",e);
        }
    }

}
