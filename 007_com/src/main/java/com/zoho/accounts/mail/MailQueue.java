/*
 * Runs a SendMail on the mail notification executor. When sending throws, the task records the
 * failure and resubmits itself until a configured failure limit is reached. The failure count
 * lives on the task object, so it carries across each resubmission.
 */
package com.zoho.accounts.mail;

import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.TaskExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MailQueue extends NotificationTaskRunnable {
	private static final Logger LOGGER = Logger.getLogger(MailQueue.class.getName());
	private SendMail sendMail = null;
	private int failedCount = 0;

	public MailQueue(SendMail sendMail) {
		this.sendMail = sendMail;
	}

	public static boolean allocate(SendMail sendMail) {
		MailQueue mailQueue = new MailQueue(sendMail);
		return allocate(mailQueue);
	}
	
	/**
	 * Logs and returns false when the executor cannot take the task.
	 */
	public static boolean allocate(MailQueue mailQueue) {
		try {
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.MailNotificationExecutor).submitTask(mailQueue);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception whlile scheduling the mail task ", e);
			return false;
		}
	}

	@Override
	public void runTask() {
		if (sendMail != null) {
			try {
				if (sendMail.getMailType() == SendMail.MailType.CONFIRMATION_REMINDER) {
					UserEmail ue = Util.USERAPI.getEmail(sendMail.getEmailId());
					if (ue == null || ue.isConfirmed()) { // checked at send time, since the email may have been confirmed or removed after the reminder was queued
						LOGGER.log(Level.INFO, "@@@@@@MAILQUEUE : Mail to email skipped since it is already confirmed/closed. EmailId :: {0}", ue != null ? ue.getEmailId() : null);
						return;
					}
				}
				sendMail.sendInstantMail();
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@@@@MAILQUEUE: Error in send transporting message :: ", e);
				try {
					// If recording the status fails, that error is only logged and the task is not
					// resubmitted.
					updateFailedStatusAndtrigger();
				} catch (ResourceException rex) {
					LOGGER.log(Level.WARNING, "@@@@@@MAILQUEUE: Exception in updating mail status :: ", rex);
				}
		
			}
					
		}	
	}

	/**
	 * Posts status 0 and resubmits while under the limit, or posts status 2 and stops once the
	 * limit is reached. With a limit of 3, the first two failures post 0 with counts 1 and 2, and
	 * the third posts 2 with count 3.
	 */
	private void updateFailedStatusAndtrigger() throws ResourceException {
		
		boolean triggerAgain= true;
		int status = 0;
		if(incrementAndCheckIsFailCountExceeded()) {
			 status = 2;
			 triggerAgain = false;
		}
		sendMail.postMailStatusQueue(status, getFailedCount());
		// The resubmission result is ignored, so a rejected retry ends the chain with only
		// allocate's warning in the log.
		if(triggerAgain) 
		allocate(this);
		
	}

	private boolean incrementAndCheckIsFailCountExceeded() {
		incrementFailCount();
		return isFailCountExceeded();
		
	}

	private void incrementFailCount() {
			failedCount++;
	}
	private int getFailedCount() {
		return failedCount;
	}

	private boolean isFailCountExceeded() {
		return (failedCount >= AccountsConfiguration.MAIL_FAILCOUNT_LIMIT.toIntValue() );
	}

}
