/*
 * Signs sessions out on a background executor, so a request thread only queues the work. Each task
 * is one of two kinds, chosen by the constructor used. An idle-session task compares last-access
 * and audit times against the ticket's idle timeout and deletes the user's token when it has
 * expired. An existing-session task removes the ticket's token pair.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.URI;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class deletes WEB idle time expire ticket and mobile Token
 */
public class SignOutQueue extends TaskRunnable{

	private static final Logger LOGGER = Logger.getLogger(SignOutQueue.class.getName());
	Ticket ticket;
	String rawAdt;
	long auditedTime;
	long lastAccessedTime;
	SignOutType type;
	String ipAddress;
	
	/**
	 * Enum denotes the type of operation for {@link SignOutQueue}
	 */

	enum SignOutType{
		/** Session whose idle timeout may have expired */
		IDLE_SESSION,
		/** Existing session whose token pair is removed */
		EXISTING_SESSION
	}
	

	/**
	 * Builds an idle-session task; the two times are epoch milliseconds, compared in runTask.
	 */
	SignOutQueue(Ticket ticket, String rawADT,long  auditedTime,long lastAccessedTime ,String ipAddress)
	{
		 this.ticket = ticket;
		 this.rawAdt = rawADT;
		 this.auditedTime = auditedTime;
		 this.lastAccessedTime = lastAccessedTime;
		 this.type = SignOutType.IDLE_SESSION;
		 this.ipAddress = ipAddress;
	}

	/**
	 * Builds an existing-session task; the IP comes from the current request when there is one,
	 * otherwise it stays null.
	 */
	SignOutQueue(Ticket ticket , String rawADT){
		 this.ticket = ticket;
		 this.rawAdt = rawADT;
		 this.type = SignOutType.EXISTING_SESSION;
		 if(IAMUtil.getCurrentRequest()!=null) {
			 ipAddress=IAMUtil.getCurrentRequest().getRemoteAddr();
		 }
	}

	/**
	 * Submission failures are logged and swallowed, so a caller continues even when no sign-out
	 * task was queued.
	 */
	public static void enq(Ticket ticket, String rawADT, long  auditedTime,long lastAccessedTime,String ipAddress)
	{
		try
		{
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SignOutExecutor).submitTask(new SignOutQueue(ticket, rawADT,auditedTime,lastAccessedTime,ipAddress));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@@SIGNOUTQUEUE: Exception while initiating thread to cleanup DB ticket" , e);
		}
	}
	
	public static void enq(Ticket ticket, String rawADT)
	{
		try
		{
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SignOutExecutor).submitTask(new SignOutQueue(ticket, rawADT));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@@SIGNOUTQUEUE: Exception while initiating thread to cleanup DB ticket" , e);
		}
	}
	

	@Override
	public void runTask() {
		
		switch (type) 
		{
			case IDLE_SESSION:
						
				// A timeout of zero or less disables the idle check, so nothing is deleted.
				if(ticket.getIdleSessionTimeOut() > 0)
				{
					// idle timeout is in minutes
					long allowedIdleTimemsec = ticket.getIdleSessionTimeOut() * 60000L;
					try
					{
						// Example: a 30 minute timeout gives 1,800,000 ms; last access at
						// 1,000,000 and audit at 2,900,000 gives 2,800,000 < 2,900,000, so the
						// token is deleted. Equal values keep the session.
						if((lastAccessedTime + allowedIdleTimemsec) < auditedTime)
						{
							// Deletes the token for rawAdt across all the user's domains, tagged
							// as a scheduler sign-out with the recorded IP.
							URI authtokenURI = Accounts.getUserAllDomainsTokenURI(ticket.getZaid(),ticket.getZuid(), rawAdt);
							authtokenURI.addAttribute("signout_type",AccountsConstants.AuditOperation.SIGN_OUT_SCHEDULER.dbValue());
							authtokenURI.addAttribute("arm.only.exclude.sql", "true");
							authtokenURI.setRemoteIp(ipAddress);
							authtokenURI.DELETE();
						}
					}
					catch (Exception e)
					{
						LOGGER.log(Level.WARNING, "@@@@SIGNOUTQUEUE: Exception while fetching DB ticket", e);
					}
				}
				break;
			case EXISTING_SESSION :
				try
				{
					// The IP may be null here when the task was queued outside a request.
					Util.deleteTokenPairADTToken(ticket,rawAdt,ipAddress);
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "@@@@SIGNOUTQUEUE: Exception while fetching DB ticket", e);
				}
				break;
				
		}
		
	}
	

}
