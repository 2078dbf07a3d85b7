/*
 * Drains the audit entries parked in the rejected-user-audit set of the audit cache pool and
 * resubmits each one to the backup user-audit executor on every scheduled run. It reads the set
 * size first and returns at once when the size is zero or less. When the size reaches the
 * configured alert limit it raises an emergency alarm, yet it still goes on to drain. Entries are
 * then fetched in batches of up to 100, and each entry is decoded and submitted on its own.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.task.TaskExecutor;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAuditTaskRunnableRejectionScheduler extends SchedulerSetUp {

    static final Logger LOGGER = Logger.getLogger(UserAuditTaskRunnableRejectionScheduler.class.getName());

    @Override
    public void execute(long arg0) throws Exception 
    {
        long setSize = MemCacheUtil.getCountInSet(MemCacheConstants.AUDIT,MemCacheConstants.getRejectedUserAuditsKey());
        LOGGER.log(Level.INFO, "@@@@UserAuditTaskRunnableRejectionScheduler: Size of RejectedUserAuditsKey {0}",setSize);
        if(setSize <= 0)
        {
            return;
        }
        if(setSize >= AccountsConfiguration.USER_AUDIT_ALERT_LIMIT.toLongValue() )
        {
            String message ="Hi,<br><br> Queue has exceeded in UserAuditTaskRunnable size <b>"+setSize+ ".<br><br>";
            message += "<b>Solution</b>:Check Mysql and Kafka latency and Queue Size in all machines<br>";
            message += "Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is generated from Zoho Accounts.<br><br>";
            
            Util.sendAlarm("Emergency:UserAuditTaskRunnable Queue Size Exceed",message);
        }
        Set<String> audits = null;
        
        // The loop ends only when a fetch yields null or an empty set, or when a fetch throws.
        // Entries added while draining are picked up by later batches.
        while(true)
        {
            try
            {
                audits  = MemCacheInternalUtil.fetchAndRemoveFromSet(MemCacheConstants.AUDIT,MemCacheConstants.getRejectedUserAuditsKey(),100);
                if(audits == null || audits.size() == 0)
                {
                    break;
                }
            }
            catch(Exception e)
            {
                //if there is any exception in getting data, then best to exit.
                LOGGER.log(Level.WARNING, "@@@@UserAuditTaskRunnableRejectionScheduler: Exception in getting RejectedUserAuditsKey {0}",e);
                return;
            }
            for(String audit : audits)
            {
                try
                {
                    // A failure while decoding or submitting one entry is logged, and the loop
                    // moves on to the next entry, so one bad entry does not stop the batch.
                    UserAuditTaskRunnableUpdater uatru = new UserAuditTaskRunnableUpdater(UserAuditTaskRunnableUpdater.convertByteStringEntry(audit));
                    TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.BackupUserAuditExecutor).submitTask(uatru);
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Exception in BackupUserAuditExecutor enqueue :: ",e);
                }
            }
        }
    }

}
