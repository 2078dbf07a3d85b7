/*
 * Adds an organization's existing users to one smart group by applying all of the group's smart
 * formulae. The constructor checks the org and group ids, loads the group through the REST proto
 * API and throws if it cannot be loaded. runTask then does the bulk add, wrapped in a transaction
 * only when configuration enables it, and releases the group lock in a finally block. Per-user
 * failures are gathered in a map and logged rather than thrown, and a last step, run after
 * unlocking, handles users skipped during the task.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.internal.AccountsTransactionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyncExistingOrgUsersToSmartGroup extends NotificationTaskRunnable {

	private static final Logger LOGGER = Logger.getLogger(SyncExistingOrgUsersToSmartGroup.class.getName());

	private String zaid = null;
	private String zgid = null;
	private UnifiedGroupVO group = null;
	private String remoteAppName = null;
	/**
	 * Filled by startAddingUsersForAllSmartFormulae, which receives this map; it is logged in the
	 * finally block only when non-empty.
	 */
	private Map<String, String> failedUsersAndExceptions = new HashMap<String, String>();

	/**
	 * Throws UGSG138 if either id is invalid, but an invalid remoteAppName is only logged and
	 * still stored.
	 */
	public SyncExistingOrgUsersToSmartGroup(String zaid, String zgid, String remoteAppName) throws IAMException {
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(zgid)) {
			this.zaid = zaid;
			this.zgid = zgid;
		}
		else {
			LOGGER.log(Level.WARNING, "Invalid Params passed to the Constructor. ZAID {0}. ZGID {1}",
					new Object[] { zaid, zgid });
			throw new IAMException(IAMException.IAMErrorCode.UGSG138);
		}
		this.remoteAppName = remoteAppName;
		if (!IAMUtil.isValid(remoteAppName)) {
			LOGGER.log(Level.INFO, "Invalid RemoteAppName passed into SmartGroup task executor. {0}",
					new Object[] { remoteAppName });
		}

		group = ProtoToZliteUtil.toUnifiedGroupVO(
				(AccountsProto.Account.UnifiedGroup) RestProtoUtil.GET(Accounts.getUnifiedGroupURI(zaid, zgid)));
		// A group that fails validation becomes UG101, so a constructed task always holds a valid
		// group.
		if (!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.UG101);
		}
		LOGGER.log(Level.INFO, "SmartGroup {0} locked.", new Object[] { zgid });
	}

	public void runTask() {
		try {
			if (IAMUtil.isValid(group)) {
				long startTime = System.currentTimeMillis();
				LOGGER.log(Level.INFO, "Syncing existing Org users to Smart group {0} started. StartTime. {1}",
						new Object[] { zgid, startTime });

				// If beginning the transaction fails, ATXN04 is thrown and reaches the outer
				// catch, which rolls back while the flag is on.
				if (AccountsConfiguration.TRANSACTION_ENABLED_FOR_SMARTGROUP_TASKS.toBooleanValue()) {
					try {
						int timeout = AccountsConfiguration.TRANSACTION_TIMEOUT_FOR_SMARTGROUP_TASKS_IN_SECONDS
								.toIntValue();
						AccountsTransactionManager.beginNewTransaction(timeout);
					}
					catch (Exception e) {
						LOGGER.log(Level.SEVERE, "TRANSACTION EXCEPTION", e);
						throw new IAMException(IAMException.IAMErrorCode.ATXN04, e.getMessage());
					}
				}

				UnifiedGroupUtil.startAddingUsersForAllSmartFormulae(zaid, remoteAppName, group,
						failedUsersAndExceptions);

				if (AccountsConfiguration.TRANSACTION_ENABLED_FOR_SMARTGROUP_TASKS.toBooleanValue()) {
					try {
						AccountsTransactionManager.commitTransaction();
					}
					catch (Exception e) {
						LOGGER.log(Level.SEVERE, "TRANSACTION EXCEPTION", e);
						throw new IAMException(IAMException.IAMErrorCode.ATXN05, e.getMessage());
					}
				}

				long endTime = System.currentTimeMillis();
				LOGGER.log(Level.INFO,
						"Syncing existing Org users to Smart group {0} completed. EndTime. {1}. Total Time: {2}",
						new Object[] { zgid, endTime, (endTime - startTime) });
			}
			else {
				LOGGER.log(Level.WARNING, "Invalid Group object for ZGID: {0} in Org {1}",
						new Object[] { zgid, zaid });
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while adding existing org users to smart group {0}. Exception {1}",
					new Object[] { zgid, e });
			if (AccountsConfiguration.TRANSACTION_ENABLED_FOR_SMARTGROUP_TASKS.toBooleanValue()) {
				AccountsTransactionManager.rollbackTransaction();
			}
		}
		finally {
			// Unlocking sits in finally so the group is released after success or failure; its own
			// exception is swallowed so the skipped-users step below still runs.
			try {
				UnifiedGroupUtil.smartUnlockGroup(group);
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while unlocking the smart group: {0}",
						new Object[] { zgid });
			}
			if (IAMUtil.isValidMap(failedUsersAndExceptions)) {
				LOGGER.log(Level.WARNING, "Users failed to be added to SmartGroup {0} are {1}",
						new Object[] { zgid, failedUsersAndExceptions });
			}
		}

		// Runs after the commit or rollback and after unlocking, so it is outside the transaction;
		// its errors are only logged.
		try {
			if (IAMUtil.isValid(group)) {
				UnifiedGroupUtil.verfiyAndAddUsersSkippedDuringThisTask(group, remoteAppName);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while adding skipped users to smart group {0}. Exception {1}",
					new Object[] { zgid, e });
		}
	}
}
