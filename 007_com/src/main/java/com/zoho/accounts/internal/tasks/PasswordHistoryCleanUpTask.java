/*
 * Trims a user's password history so that at most a configured number of entries remain, as a
 * background task. The constructor is private, so enqueue is the only way to create the task, and
 * it submits the task to the default TaskExecutor. runTask counts the entries, reads the surplus
 * ones sorted on modified time, and deletes them by matching their modified times. Submission
 * errors and ResourceExceptions are logged and not rethrown.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordHistoryCleanUpTask extends NotificationTaskRunnable  {

    private static final Logger LOGGER = Logger.getLogger(PasswordHistoryCleanUpTask.class.getName());

    /**
     * If submission fails, the caller is not told; the failure is only logged at WARNING.
     */
    public static void enqueue(String zaid,String zuid){

        try {

			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.Default).submitTask(new PasswordHistoryCleanUpTask(zaid, zuid));

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@PWDHISTORYCLEANUP: Exception in submitting the task : "+zuid, e);
		}

    }

    String zaid = null;
    String zuid = null;

    private PasswordHistoryCleanUpTask(String zaid,String zuid){

        this.zaid=zaid;
        this.zuid=zuid;
    }

    @Override
    public void runTask(){
        
        try {

            // Falls back to 10 when the configuration key is not set.
            int threshold = (Integer)AccountsConfiguration.getConfigurationTyped("passwordhistory.cleanup.threshold",10);
            int getCount = (int) Accounts.getPasswordHistoryURI(zaid,zuid).COUNT();

            // Example: with threshold 10 and 13 stored entries, limit is 3, and the first 3 rows
            // in modified-time order are read and deleted; at 10 or fewer entries nothing happens.
            if(getCount>threshold){

                int limit = getCount-threshold;
                
                AccountsProto.Account.User.PasswordHistory[] pwdHistories  = (AccountsProto.Account.User.PasswordHistory[]) Accounts.getPasswordHistoryURI(zaid,zuid).getQueryString()
                                                                                                    .setOrderBy(Accounts.RESOURCE.PASSWORDHISTORY.MODIFIED_TIME.column(),true)
                                                                                                    .setLimit(0,limit).build().GETS();
                // A null or empty result skips the delete.
                if(pwdHistories!=null && pwdHistories.length>0){
                    
                    List<Long> idList = new ArrayList<Long>(pwdHistories.length);

                    for(AccountsProto.Account.User.PasswordHistory pwdHistory:pwdHistories){

                        // Rows are identified by modified time, not by a row id, so the delete
                        // criterion is an IN list of these timestamps, and every entry with one of
                        // those times matches.
                        idList.add(pwdHistory.getModifiedTime());
                    }
                    Accounts.getPasswordHistoryURI(zaid,zuid).getQueryString()
                                                    .setCriteria(new Criteria(Accounts.RESOURCE.PASSWORDHISTORY.MODIFIED_TIME,Criteria.Comparator.IN,idList)).build().DELETE();
                }
            }
        } catch (ResourceException ex) {
        
            LOGGER.log(Level.WARNING, "@@@@PWDHISTORYCLEANUP: Exception in deleting the task : "+zuid, ex);
        }

    }

}
