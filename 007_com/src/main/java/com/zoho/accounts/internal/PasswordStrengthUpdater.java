/*
 * Records a user's password strength asynchronously. enqueue builds a task holding the account ID,
 * user ID and strength and submits it to the audit executor unless the service is read-only.
 * runTask then writes the strength into that user's account properties. Both steps log the
 * exceptions they catch and do not rethrow them.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.task.ExecutorConstants;
import com.zoho.resource.task.TaskExecutor;

import java.util.logging.Level;

public class PasswordStrengthUpdater extends NotificationTaskRunnable {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(PasswordStrengthUpdater.class.getName()) ;
    private String zaid ;
    private String zuid ;
    private long passwordStrength ;

    public void runTask() {
        try {
            // Only the strength field is set in the properties message, and the request carries
            // exclude.audit set to true.
            Accounts.getUserAccountsPropertiesURI(this.zaid, this.zuid).addAttribute("exclude.audit", "true").POSTONPUT(AccountsProto.Account.User.UserAccountsProperties.newBuilder().setPasswordStrength(this.passwordStrength).build()) ;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@PASSWORDSTRENGTH: Exception while executing the task :: ", e);
        }
    }
    public PasswordStrengthUpdater(String zaid, String zuid, long passwordStrength){
        this.zaid = zaid ;
        this.zuid = zuid ;
        this.passwordStrength = passwordStrength ;
    }
    /**
     * Nothing is queued in read-only mode.
     */
    public static void enqueue(String zaid, String zuid, long passwordStrength) {
        try {
            if(!Util.isReadOnlyMode()) {
                TaskExecutor.getInstance(ExecutorConstants.AuditExecutor).submitTask(new PasswordStrengthUpdater(zaid, zuid, passwordStrength));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@PASSWORDSTRENGTH: Exception while submitting the task :: ", e);
        }
    }
}
