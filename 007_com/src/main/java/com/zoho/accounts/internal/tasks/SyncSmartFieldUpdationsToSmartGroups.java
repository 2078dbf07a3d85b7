/*
 * Rebuilds each smart group of an organization whose smart formula mentions a changed smart field.
 * runTask gets those groups from fetchGroupsMatchingSmartFieldInFormula and handles them one at a
 * time: lock, optionally open a transaction, empty the default realm through emptyGroup, re-add
 * users from the group's formulae, commit, unlock, then add users skipped during the task. The
 * currentGroup field carries the group from the loop into emptyGroup, so it must be set before
 * emptying. Group and user failures go into two maps that are logged once when the task ends.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UnifiedGroupMemberURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.internal.AccountsTransactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyncSmartFieldUpdationsToSmartGroups extends NotificationTaskRunnable {
	private static final Logger LOGGER = Logger.getLogger(SyncSmartFieldUpdationsToSmartGroups.class.getName());
	private AccountsConstants.UnifiedIAMSmartGroupSupportedFields fieldName = null;
	private String zaid = null;
	private String remoteAppName = null;
	private UnifiedGroupVO currentGroup = null;
	/**
	 * Keyed by ZGID with the exception text; a later failure for the same group replaces the
	 * earlier entry.
	 */
	private Map<String,String> failedGroupsAndExceptions = new HashMap<String,String>();
	/**
	 * Handed to UnifiedGroupUtil.startAddingUsersForAllSmartFormulae for every group and logged
	 * only in the final block of runTask.
	 */
	private Map<String,String> failedUsersAndExceptions = new HashMap<String,String>();
	
	public SyncSmartFieldUpdationsToSmartGroups(String zaid, AccountsConstants.UnifiedIAMSmartGroupSupportedFields fieldName, String remoteAppName) {
		this.fieldName = fieldName;
		this.zaid = zaid;
		this.remoteAppName = remoteAppName;
	}

	@Override
	public void runTask() {
		try {
			// Without both a field and a ZAID, no group is looked up and only the skip message at
			// the else branch is logged.
			if(IAMUtil.isValid(fieldName) && IAMUtil.isValid(zaid)) {
				List<UnifiedGroupVO> matchingGroups = fetchGroupsMatchingSmartFieldInFormula();
				// one by one each group -> lock -> empty -> start adding users by verifying formula -> unlock
				if(IAMUtil.isValid(matchingGroups)) {
					for(UnifiedGroupVO matchingGroup : matchingGroups) {
						// When this check returns true the group is recorded as "Already under
						// sync" and left untouched, with no lock, transaction or emptying.
						if(Util.unifiedGroupAPI.isSmartGroupUnlocked(matchingGroup.getZGID())) {
							failedGroupsAndExceptions.put(matchingGroup.getZGID(), "Already under sync");
							LOGGER.log(Level.INFO, "SyncSmartFieldUpdationsToSmartGroups skipped for Group {0}. Since the Group is already under another sync.",new Object[] {matchingGroup.getZGID()});
							continue;
						}
						// Must come before emptyGroup, which reads this field rather than taking
						// the group as an argument.
						currentGroup = matchingGroup; // Making this global to use in another method

						if(AccountsConfiguration.TRANSACTION_ENABLED_FOR_SMARTGROUP_TASKS.toBooleanValue()) {
							try {
								int timeout = AccountsConfiguration.TRANSACTION_TIMEOUT_FOR_SMARTGROUP_TASKS_IN_SECONDS.toIntValue();
								// A failure here is rethrown outside the per-group try, so it
								// reaches the outer catch and ends the loop; remaining groups are
								// not processed.
								AccountsTransactionManager.beginNewTransaction(timeout);
							}
							catch(Exception e) {
								LOGGER.log(Level.SEVERE, "TRANSACTION EXCEPTION",e);
								throw new IAMException(IAMErrorCode.ATXN04, e.getMessage());
							}
						}

						try {
							// The lock is taken inside the try so the finally below releases it
							// even when emptying or re-adding fails.
							UnifiedGroupUtil.smartLockGroup(matchingGroup);

							emptyGroup();

							UnifiedGroupUtil.startAddingUsersForAllSmartFormulae(zaid, remoteAppName, currentGroup, failedUsersAndExceptions);

							if(AccountsConfiguration.TRANSACTION_ENABLED_FOR_SMARTGROUP_TASKS.toBooleanValue()) {
								try {
									AccountsTransactionManager.commitTransaction();
								}
								catch(Exception e) {
									LOGGER.log(Level.SEVERE, "TRANSACTION EXCEPTION",e);
									// Thrown inside the per-group try, so a failed commit is
									// caught below, recorded for the group and rolled back.
									throw new IAMException(IAMErrorCode.ATXN05, e.getMessage());
								}
							}
						} 
						catch(Exception e) {
							failedGroupsAndExceptions.put(matchingGroup.getZGID(),e.toString());
							LOGGER.log(Level.WARNING, "Exception while syncing Field updations to SmartGroups. ZGID {0}, Exception {1}.",new Object[] {matchingGroup.getZGID(), e});
							if(AccountsConfiguration.TRANSACTION_ENABLED_FOR_SMARTGROUP_TASKS.toBooleanValue()) {
								AccountsTransactionManager.rollbackTransaction();
							}
						}
						finally {
							// Runs after commit or rollback, so the group stays locked for the
							// whole transaction.
							UnifiedGroupUtil.smartUnlockGroup(matchingGroup);
						}

						/**
						 * Checks for users skipped to be added to the SmartGroup during this task, and add them to the SmartGroup.
						 * If any Exception is thrown while the process, group ZGID and the exception is collected to failedGroupsAndExceptions.
						 */
						try {
							if(IAMUtil.isValid(matchingGroup)) {
								// Runs after unlock and outside the transaction, and also for
								// groups whose sync failed above.
								UnifiedGroupUtil.verfiyAndAddUsersSkippedDuringThisTask(matchingGroup, remoteAppName);
							}
						} catch (Exception e) {
							failedGroupsAndExceptions.put(matchingGroup.getZGID(),e.toString());
							LOGGER.log(Level.WARNING, "Exception while adding skipped users to smart group {0}. Exception {1}",new Object[] {matchingGroup.getZGID(), e});
						}
					}
				}
			}
			else {
				LOGGER.log(Level.INFO, "SyncSmartFieldUpdationsToSmartGroups skipped due to improper params.");
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while syncing Smart field updates to Users. ZAID {0}. Exception {1}",new Object[] {this.zaid,e});
		}
		finally {
			if(IAMUtil.isValidMap(failedGroupsAndExceptions)) {
				LOGGER.log(Level.WARNING, "Groups failed during SmartFields updation Sync",new Object[] {failedGroupsAndExceptions});
			}
			if(IAMUtil.isValidMap(failedUsersAndExceptions)) {
				LOGGER.log(Level.WARNING, "Users failed during SmartFields updation Sync",new Object[] {failedUsersAndExceptions});
			}
		}
	}

	private void emptyGroup() throws IAMException {
		if(IAMUtil.isValid(currentGroup)) {
			// If the group has no "DEFAULTREALM" realm nothing is deleted, yet the caller still
			// goes on to re-add users.
			UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(currentGroup.getZGID(), "DEFAULTREALM");
			if(IAMUtil.isValid(defaultRealm)) {
				UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(currentGroup.getZAID(), currentGroup.getZGID(), defaultRealm.getZGRID(), "_@DOUBLE_SLASH@");
				// The attribute and app name go with the DELETE request so it is made for this
				// task's remote app.
				groupMembersURI.addAttribute("is.scheduler.or.cleaner.running", true);
				groupMembersURI.setAppName(this.remoteAppName);
				RestProtoUtil.DELETE(groupMembersURI);
			}
		}
	}

	private List<UnifiedGroupVO> fetchGroupsMatchingSmartFieldInFormula() throws IAMException {
		List<UnifiedGroupVO> groupsWithSmartFieldInFormula = new ArrayList<>();
		List<UnifiedGroupVO> smartIAMGroups = Util.unifiedGroupAPI.getAllIAMSmartGroupsInTheOrg(zaid);

		if(IAMUtil.isValidCollection(smartIAMGroups)) {
			for(UnifiedGroupVO group : smartIAMGroups) {
				List<UnifiedGroupSmartFormulaVO> smartFormulaeOfTheGroup = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);
				if(IAMUtil.isValidCollection(smartFormulaeOfTheGroup)) {
					for(UnifiedGroupSmartFormulaVO smartFormulaVO : smartFormulaeOfTheGroup) {
						String smartFormula = smartFormulaVO.getSmartFormula().toString();
						// A plain substring test: a field name "dept" would also match a formula
						// containing "department".
						if(smartFormula.contains(fieldName.getSmartFieldName())) {
							groupsWithSmartFieldInFormula.add(group);
							// Stops after the first matching formula so a group is added at most
							// once, even if several of its formulae mention the field.
							break;
						}
					}
				}
				else {
					// Such groups are never added to the result, so they are not emptied or
					// rebuilt.
					LOGGER.log(Level.WARNING, "SmartGroup existing without SmartFormula. ZGID {0}",new Object[] {group.getZGID()});
				}
			}	
		}
		return groupsWithSmartFieldInFormula;		
	}
}
