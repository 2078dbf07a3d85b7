/*
 * Runs one SendMail as a task on the mail notification executor. runTask sends the mail once. On
 * any exception it counts the failure, posts a status and resubmits the same instance, so
 * failedCount carries across retries. Once the count reaches MAIL_FAILCOUNT_LIMIT it posts status
 * 2 and stops. Confirmation reminders are dropped when the address is unknown or already
 * confirmed.
 */
package com.zoho.accounts.mail;

import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.logging.Level;

public class MailQueue extends TaskRunnable
{

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(MailQueue.class.getName());
	private SendMail sendMail = null;
	private int failedCount = 0;
	
	public MailQueue(SendMail sendMail)
	{
		this.sendMail = sendMail;
	}

	public static boolean allocate(SendMail sendMail) {
		
		MailQueue mailQueue = new MailQueue(sendMail);
		
		return allocate(mailQueue);
	}

	/**
	 * Returns true only if submission did not throw. false means the task was not queued.
	 */
	public static boolean allocate(MailQueue mailQueue) 
	{
		try
		{
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.MailNotificationExecutor).submitTask(mailQueue);		

			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception whlile scheduling the mail task ",e);
			return false;
		}
	}
	
	
	public void runTask()
	{
		if(sendMail != null)
		{
			try
			{
				// Checked when the task runs rather than when it is queued, because the address
				// may be confirmed in between.
				if(sendMail.getMailType() == SendMail.MailType.CONFIRMATION_REMINDER)
				{
					UserEmail ue = Util.USERAPI.getEmail(sendMail.getEmailId());
					if(ue == null || ue.isConfirmed())
					{
						LOGGER.log(Level.INFO,"@@@@@@MAILQUEUE : Mail to email skipped since it is already confirmed/closed. EmailId :: {0}",ue != null ? ue.getEmailId() : null);
						return;
					}
				}
				sendMail.sendInstantMail();
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING,"@@@@@@MAILQUEUE: Error in send transporting message :: ",e);
				try 
				{
					updateFailedStatusAndtrigger();
				} 
				catch (ResourceException rex) 
				{
					LOGGER.log(Level.WARNING, "@@@@@@MAILQUEUE: Exception in updating mail status :: ", rex);
				}
			}
		}
	}
	
	private void updateFailedStatusAndtrigger() throws ResourceException
	{
		boolean triggerAgain = true;
		// 0 marks a failure that will be retried and 2 marks the final one. With a limit of 3,
		// failures one and two post 0 and resubmit, and failure three posts 2 and stops.
		int status = 0;
		// stop retrying once the fail count limit is reached
		if(incrementAndCheckIsFailCountExceeded())
		{
			status = 2;
			triggerAgain = false;
		}
		sendMail.postMailStatusQueue(status,getFailedCount() );
		if(triggerAgain)
		{
			// Resubmits this instance rather than a new one, so the incremented failedCount
			// survives into the next attempt.
			MailQueue.allocate(this);
		}
	}
	
	private boolean incrementAndCheckIsFailCountExceeded()
	{
		incrementFailCount();
		return isFailCountExceeded();
	}
	
	private void incrementFailCount()
	{
		failedCount++;
	}
	
	private int getFailedCount()
	{
		return failedCount;
	}
	
	private boolean isFailCountExceeded()
	{
		// The limit is read on every check, so a changed configuration applies to retries already
		// pending.
		return (failedCount >= AccountsConfiguration.MAIL_FAILCOUNT_LIMIT.toIntValue());
	}
	
}
