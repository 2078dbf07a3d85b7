/*
 * Moves sign-out work onto the sign-out executor so that callers do not block on it. Each enq
 * overload builds an instance and submits it, and runTask later does the work on an executor
 * thread. An existing-session entry deletes the token pair tied to a ticket. An idle-session entry
 * sends a DELETE to the user's all-domains token resource, carrying the sign-out type, client IP
 * and user agent. Failures at both submit and run time are logged and not propagated.
 * isSessionIdle is a separate static test for whether a session has gone past its idle limit.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.URI;
import com.zoho.resource.task.TaskExecutor;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SignOutQueue extends NotificationTaskRunnable {

	private static final Logger LOGGER = Logger.getLogger(SignOutQueue.class.getName());

	Ticket ticket;
	String rawAdt;
	long auditedTime;
	long lastAccessedTime;
	SignOutType type;
	String ipAddress;
	String zuid;
	String zaid;
	AccountsConstants.AuditOperation logoutUseCase;
	String userAgent;

	enum SignOutType {
		IDLE_SESSION,
		EXISTING_SESSION
	}

	SignOutQueue(String zaid, String zuid, String rawADT, String ipAddress, String userAgent, AccountsConstants.AuditOperation logoutUsecase)
	{
		this.zaid = zaid;
		this.zuid = zuid;
		this.rawAdt = rawADT;
		this.ipAddress = ipAddress;
		// Idle-session entries carry explicit identity and client details, not a ticket.
		this.type = SignOutType.IDLE_SESSION;
		this.logoutUseCase = logoutUsecase;
		this.userAgent = userAgent;
	}

	SignOutQueue(Ticket ticket, String rawADT)
	{
		this.ticket=ticket;
		this.rawAdt = rawADT;
		this.type = SignOutType.EXISTING_SESSION;
		// The IP is taken from the current request while still on the caller's thread. Off a
		// request thread it stays null.
		if(IAMUtil.getCurrentRequest() != null) {
			this.ipAddress = IAMUtil.getCurrentRequest().getRemoteAddr();
		}
	}

	public static void enq(String zaid, String zuid, String rawADT, String ipAddress, String userAgent,
			AccountsConstants.AuditOperation logoutUsecase) {
		try
		{
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SignOutExecutor).submitTask(new SignOutQueue(zaid, zuid, rawADT, ipAddress, userAgent, logoutUsecase));
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "@@@@SIGNOUTQUEUE: Exception while initiating thread to cleanup DB ticket", ex);
		}
	}

	public static void enq(Ticket ticket, String rawADT)
	{
		try
		{
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SignOutExecutor).submitTask(new SignOutQueue(ticket, rawADT));
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "@@@@SIGNOUTQUEUE: Exception while initiating thread to cleanup DB ticket", ex);
		}
	}

	@Override
	public void runTask() {
		switch (this.type) {
			case EXISTING_SESSION:
				try
				{
					// The audit operation is fixed to RTO for this path, whatever the caller's
					// context.
					Util.deleteTokenPairADTToken(ticket, rawAdt, ipAddress, AccountsConstants.AuditOperation.RTO);
				}
				catch(Exception ex)
				{
					LOGGER.log(Level.WARNING, "@@@@SIGNOUTQUEUE: Exception while fetching DB ticket", ex);
				}
				break;
			case IDLE_SESSION:
				try
				{
					URI authtokenURI = Accounts.getUserAllDomainsTokenURI(zaid, zuid, rawAdt);
					// logoutUseCase must be non-null here; it is only set by the idle-session
					// constructor, which this branch matches.
					authtokenURI.addAttribute("signout_type", logoutUseCase.dbValue());
					authtokenURI.addAttribute("arm.only.exclude.sql", "true");
					authtokenURI.setRemoteIp(ipAddress);
					authtokenURI.addHeader("User-Agent", userAgent);
					authtokenURI.DELETE();
				}
				catch(Exception ex)
				{
					LOGGER.log(Level.WARNING, "@@@@SIGNOUTQUEUE: Exception while fetching DB ticket", ex);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Idle only when the token is valid, the timeout is positive, the last access is known (not
	 * -1) and last access plus the timeout is strictly before the audited time. Example: last
	 * access 1,000,000 ms with a 30-minute timeout gives 1,000,000 + 1,800,000 = 2,800,000. An
	 * audited time of 2,800,001 is idle; 2,800,000 is not.
	 */
	public static boolean isSessionIdle(String rawADT, int idleTimeoutInMins, long auditedTime, long lastAccessedTime) {
		boolean isSessionIdle = false;
		if(Util.isValid(rawADT) && idleTimeoutInMins > 0 && lastAccessedTime != -1
				&& (lastAccessedTime + TimeUnit.MINUTES.toMillis(idleTimeoutInMins)) < (auditedTime)) {
			isSessionIdle = true;
		}
		return isSessionIdle;
	}
}
