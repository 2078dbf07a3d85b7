/*
 * Deletes stored digest records off the caller's thread. Callers pass enQ an array whose first
 * element is one of the DIGEST_* codes, followed by an id and, for two codes, an email id. A
 * consumer thread, started by enQ while started is still false, takes each array from a shared
 * queue and runs the matching static delete. Each delete builds a Criteria on the digest type and
 * ZID columns and issues a DELETE on the "system" digest URI. Failures are logged and swallowed,
 * so the loop never ends on a bad entry.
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
 * Background thread that deletes the digests queued through {@link #enQ(Object...)}.
 */
public class AccountsDigestQueue extends Thread{
	
	static final Logger LOGGER = Logger.getLogger(AccountsDigestQueue.class.getName());

	/**
	 * Shared by the enQ callers and the run loop; with no capacity given, the queue holds up to
	 * Integer.MAX_VALUE entries, so offer returns false only at that count.
	 */
	private static LinkedBlockingQueue<Object[]> accountsDigestQueue = new LinkedBlockingQueue<Object[]>();

	/**
	 * Codes 1 and 2 expect (Long id, String email) after the code; codes 3 to 5 expect only a Long
	 * id; the switch in run silently skips any other code.
	 */
	public static final int DIGEST_ACCOUNT_CONFIRMATION = 1, DIGEST_RESET_PASSWORD_EMAIL = 2, DIGEST_RESET_PASSWORD_ZUID = 3, DIGEST_GROUP_INVITATION = 4,
			DIGEST_ORG_INVITATION = 5;
	
	/**
	 * Ids must be boxed as Long, for example enQ(DIGEST_ORG_INVITATION, 42L), because run casts
	 * params[1] with (long), and an Integer there throws ClassCastException, which run only logs.
	 */
	public static void enQ(Object... inputs)
	{
		// The flag is read on every call with a default of "false", so removal can be switched off
		// at runtime without a restart.
		if("true".equals(AccountsConfiguration.getConfiguration("disable.handler.account.digest.removal","false"))) {
			return;
		}
		
		if(!started) {
			new AccountsDigestQueue().start();
		}
		
		if(!accountsDigestQueue.offer(inputs)) {
			LOGGER.log(Level.WARNING, "Error while offering queue in enQ {0} ",inputs[0]);
		}
	}
	
	/**
	 * Set to true only once run begins, not when start is called.
	 */
	static boolean started = false;

	@Override
	public void run() {
		LOGGER.log(Level.FINE, "run");
		started = true;
		while(true) {
			try {
				// take blocks until an entry arrives, so the thread idles instead of polling.
				Object[] params = accountsDigestQueue.take();
				int digestType = (int) params[0];
				switch(digestType) {
					case DIGEST_ACCOUNT_CONFIRMATION:
						deleteAccountConfirmationDigestForEmailId((long)params[1], (String) params[2]);
						break;
					case DIGEST_RESET_PASSWORD_EMAIL:
						deleteResetPasswordDigestForEmailId((long)params[1], (String) params[2]);
						break;
					case DIGEST_RESET_PASSWORD_ZUID:
						deleteAccountRecoveryDigests((long) params[1]);
						break;
					case DIGEST_GROUP_INVITATION:
						deleteGroupInvitationDigest((long) params[1]);
						break;
					case DIGEST_ORG_INVITATION:
						deleteOrgInvitationDigest((long) params[1]);
						break;
				}
			} catch (Exception e) {
				// Catching here keeps the while loop, and so the thread, alive after a bad entry
				// or a failed cast.
				LOGGER.log(Level.WARNING, null, e);
			}
		}
	}
	
	public static void deleteAccountConfirmationDigestForEmailId(long ZUID, String emailId) {
		try {
			// Matches both account confirmation and email detach digests, limited to this ZUID and
			// email.
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Criteria.Comparator.IN, new Object[] {AccountsConstants.DigestType.ACCOUNT_CONFIRMATION, AccountsConstants.DigestType.EMAIL_DETACH_DIGEST})
					.and(Accounts.RESOURCE.DIGEST.ZID, ZUID)
					.and(Accounts.RESOURCE.DIGEST.EMAIL_ID, emailId);
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			LOGGER.log(Level.FINE, "IAM INFOOOO - [User email deletion] Account confirmation digest deleted. ZUID is {0}, emailId is {1}", new Object[] {ZUID, emailId});
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while removing account confirmation digest. ZUID is {0}, emailId is {1}", new Object[] {ZUID, emailId});
			LOGGER.log(Level.WARNING, null, e);
		}
	}
	
	public static void deleteResetPasswordDigestForEmailId(long ZUID, String emailId) {
		try {
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.RESET_PASSWORD)
					.and(Accounts.RESOURCE.DIGEST.ZID, ZUID)
					.and(Accounts.RESOURCE.DIGEST.EMAIL_ID, emailId);
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			LOGGER.log(Level.FINE, "IAM INFOOOO - [User email deletion] Reset password digest deleted. ZUID is {0}, emailId is {1}", new Object[] {ZUID, emailId});
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while removing reset password digest. ZUID is {0}, emailId is {1}", new Object[] {ZUID, emailId});
			LOGGER.log(Level.WARNING, null, e);
		}
	}
	
	public static void deleteAccountRecoveryDigests(long ZUID) {
		
		try {
			// Unlike the other deletes, the IN list is built from the enum names as strings rather
			// than the enum values.
			String[] deleteSet = { AccountsConstants.DigestType.DOMAIN_VERIFICATION.name(), AccountsConstants.DigestType.RESET_PASSWORD.name() };
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Criteria.Comparator.IN, deleteSet);
			criteria.and(Accounts.RESOURCE.DIGEST.ZID, ZUID);
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			LOGGER.log(Level.FINE, "IAM INFOOOO - [User password change] recovery digest deleted. ZUID is {0}", ZUID);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while removing recovery digest for the ZUID "+ZUID,e);
		}
	}
	
	public static void deleteOrgInvitationDigest(long ZOID) {
		try {
			// Here the ZID column is matched against the org id; deleteGroupInvitationDigest
			// matches it against the group id in the same way.
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE,AccountsConstants.DigestType.ORG_INVITATION).and(Accounts.RESOURCE.DIGEST.ZID, ZOID);
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			LOGGER.log(Level.FINE, "IAM INFOOOO - [Org deletion] Org invitation digest deleted. ZOID is {0}", ZOID);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while removing org invitation digest for the ZOID "+ZOID,e);
		}
	}
	
	public static void deleteGroupInvitationDigest(long ZGID) {
		try {
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE,AccountsConstants.DigestType.GROUP_INVITATION).and(Accounts.RESOURCE.DIGEST.ZID, ZGID);
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			LOGGER.log(Level.FINE, "IAM INFOOOO - [Group deletion] Group invitation digest deleted. ZGID is {0}", ZGID);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while removing group invitation digest for the ZGID "+ZGID,e);
		}
	}

	/**
	 * Counts only entries still waiting; an entry that run has already taken is not included.
	 */
	public static long getQueueSize() {
		return accountsDigestQueue.size();
	}

}
