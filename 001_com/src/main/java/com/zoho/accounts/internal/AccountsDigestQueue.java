/*
 * Removes stored digest records asynchronously. Callers pass a digest-type code and ids to enQ,
 * which starts the worker thread on first use and puts the array on a static queue. The run loop
 * takes each array, picks a delete method by its first element and passes the remaining elements
 * to it. Each delete method builds a Criteria on digest type and id (and email where given) and
 * issues a DELETE on the system digest URI, logging rather than throwing on failure.
 */
package com.zoho.accounts.internal;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.resource.Criteria;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * * This Class will used to handle all the digest removal across IAM
 * 
 * Note: Use {@link #enQ(Object ...) enQ} method to enqueue the objects in the format mentioned.
 * Below are the different digest removal supported
 * <ul>
 * 	<li>On User Delete {type-{@value #DIGEST_ACCOUNT_CONFIRMATION}, zuid, emailId}</li>
 * 	<li>On User Delete {type-{@value #DIGEST_RESET_PASSWORD_EMAIL}, zuid, emailId}</li>
 * 	<li>On User Delete or Password Change {type-{@value #DIGEST_RESET_PASSWORD_ZUID}, zuid}</li>
 *  <li>On Group Delete {type-{@value #DIGEST_GROUP_INVITATION}, zgid}</li>
 *  <li>On Org Delete {type-{@value #DIGEST_ORG_INVITATION}, zoid}</li>
 * </ul>
 * **/
public class AccountsDigestQueue extends Thread{
	
	static final Logger LOGGER = Logger.getLogger(AccountsDigestQueue.class.getName());
	
	/**
	 * Shared by enQ and the worker; each entry is {Integer type, Long id[, String emailId]}. It is
	 * created without a capacity, so offer fails only once Integer.MAX_VALUE items are pending.
	 */
	private static LinkedBlockingQueue<Object[]> accountsDigestQueue = new LinkedBlockingQueue<Object[]>();
	
	public static final int DIGEST_ACCOUNT_CONFIRMATION = 0x01;
	public static final int DIGEST_RESET_PASSWORD_EMAIL = 0x02;
	public static final int DIGEST_RESET_PASSWORD_ZUID = 0x03;
	public static final int DIGEST_GROUP_INVITATION= 0x04;
	public static final int DIGEST_ORG_INVITATION= 0x05;
	
	public static void enQ(Object... params) {
		// A configuration switch turns all enqueuing into a no-op; items already queued are still
		// processed.
		if("true".equals(AccountsConfiguration.getConfiguration("disable.handler.account.digest.removal", "false"))) {
			return;
		}
		// The worker is created lazily; started turns true only once the new thread's run begins.
		if(!started) {new AccountsDigestQueue().start();}
		if(!accountsDigestQueue.offer(params)) {
			LOGGER.log(Level.WARNING, "Error while offering queue in enQ {0} ", params[0]);
		}
	}
	
	/**
	 * Set by run and read by enQ to decide whether a worker thread must be started.
	 */
	static boolean started = false;
	
	@Override
	public void run() {
		LOGGER.log(Level.FINE, "run");
		started = true;
		while(true) {
			try {
				Object[] params = accountsDigestQueue.take();
				// The casts need an Integer at index 0 and a Long at index 1; a boxed int at index
				// 1 throws ClassCastException, which the catch logs. E.g.
				// enQ(DIGEST_GROUP_INVITATION, 42L) calls deleteGroupInvitationDigest(42).
				int digestType = (int) params[0];
				switch (digestType) {
				case DIGEST_ACCOUNT_CONFIRMATION:
					deleteAccountConfirmationDigestForEmailId((long)params[1], (String)params[2]);
					break;
				case DIGEST_RESET_PASSWORD_EMAIL:
					deleteResetPasswordDigestForEmailId((long)params[1], (String)params[2]);
					break;
				case DIGEST_RESET_PASSWORD_ZUID:
					deleteAccountRecoveryDigests((long)params[1]);
					break;
				case DIGEST_GROUP_INVITATION:
					deleteGroupInvitationDigest((long)params[1]);
					break;
				case DIGEST_ORG_INVITATION:
					deleteOrgInvitationDigest((long)params[1]);
					break;
				// Unknown type codes are dropped without logging.
				default:
					break;
				}
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, null, e);
			}
			
		}
	}
	
	public static void deleteAccountConfirmationDigestForEmailId(long ZUID, String emailId) 
	{
		try 
		{
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_CONFIRMATION)
			.and(Accounts.RESOURCE.DIGEST.ZID, ZUID)
			.and(Accounts.RESOURCE.DIGEST.EMAIL_ID, emailId);
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			LOGGER.log(Level.FINE,"IAM INFOOOO - [User email deletion] Account confirmation digest deleted. ZUID is {0}, emailId is {1}", new Object[]  {ZUID, emailId});
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception while removing account confirmation digest. ZUID is {0}, emailId is {1}", new Object[]  {ZUID, emailId});
			LOGGER.log(Level.WARNING, null, e);
		}
	}
	
	public static void deleteResetPasswordDigestForEmailId(long ZUID, String emailId) {
		try 
		{
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.RESET_PASSWORD)
					.and(Accounts.RESOURCE.DIGEST.ZID, ZUID)
					.and(Accounts.RESOURCE.DIGEST.EMAIL_ID, emailId);
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			LOGGER.log(Level.FINE, "IAM INFOOOO - [User email deletion] Reset password digest deleted. ZUID is {0}, emailId is {1}", new Object[]  {ZUID, emailId});
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while removing reset password digest. ZUID is {0}, emailId is {1}", new Object[]  {ZUID, emailId});
			LOGGER.log(Level.WARNING, null, e);
		}
	}
	
	public static void deleteAccountRecoveryDigests(long ZUID)
	{
		try
		{
			// Recovery cleanup removes both the domain-verification and the reset-password digests
			// of the user in one DELETE, through an IN criterion.
			String deleteSet[] = {AccountsConstants.DigestType.DOMAIN_VERIFICATION.name(),AccountsConstants.DigestType.RESET_PASSWORD.name()};
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Criteria.Comparator.IN, deleteSet);
			criteria.and(Accounts.RESOURCE.DIGEST.ZID, ZUID);
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			LOGGER.log(Level.FINE, "IAM INFOOOO - [User password change] recovery digest deleted. ZUID is {0}", ZUID);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while removing recovery digest for the ZUID " + ZUID, e);
		}
	}
	
	public static void deleteOrgInvitationDigest(long ZOID)
	{
		try
		{
			// For org and group invitations the ZID column is matched against the org or group id
			// rather than a user id.
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ORG_INVITATION)
			.and(Accounts.RESOURCE.DIGEST.ZID, ZOID);
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			LOGGER.log(Level.FINE, "IAM INFOOOO - [Org deletion] Org invitation digest deleted. ZOID is {0}", ZOID);

		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception while removing org invitation digest for the ZOID " + ZOID, e);
		}
	}
	
	public static void deleteGroupInvitationDigest(long ZGID) {
		try 
		{
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.GROUP_INVITATION)
			.and(Accounts.RESOURCE.DIGEST.ZID, ZGID);
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			LOGGER.log(Level.FINE, "IAM INFOOOO - [Group deletion] Group invitation digest deleted. ZGID is {0}", ZGID);
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception while removing group invitation digest for the ZGID " + ZGID, e);
		}
	}
	
	/**
	 * Counts only waiting items; the one the worker is processing has already been taken off.
	 */
	public static long getQueueSize() {
		return accountsDigestQueue.size();
	}

}
