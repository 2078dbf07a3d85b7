package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil.Resource;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UnifiedGroupMemberURI;
import com.zoho.accounts.Accounts.UserURI;
import com.zoho.accounts.Accounts.UserURI.UserURIQueryString;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.internal.AccountsTransactionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rebuilds the membership of every IAM smart group in one org whose formulae mention the given
 * smart field. Each group is emptied and refilled from its formulae. Failures are collected per
 * group and per user and logged once when the task ends.
 */
public class SyncSmartFieldUpdationsToSmartGroups extends NotificationTaskRunnable {
	private static final Logger LOGGER = Logger.getLogger(SyncSmartFieldUpdationsToSmartGroups.class.getName());
	private AccountsConstants.UnifiedIAMSmartGroupSupportedFields fieldName = null;
	private String zaid = null;
	private String remoteAppName = null;
	private UnifiedGroupVO currentGroup = null;
	private Map<String,String> failedGroupsAndExceptions = new HashMap<String,String>();
	private Map<String,String> failedUsersAndExceptions = new HashMap<String,String>();
	
	public SyncSmartFieldUpdationsToSmartGroups(String zaid, AccountsConstants.UnifiedIAMSmartGroupSupportedFields fieldName, String remoteAppName) {
		this.fieldName = fieldName;
		this.zaid = zaid;
		this.remoteAppName = remoteAppName;
	}

	@Override
	public void runTask() {
		try {
			if(IAMUtil.isValid(fieldName) && IAMUtil.isValid(zaid)) {
				List<UnifiedGroupVO> matchingGroups = fetchGroupsMatchingSmartFieldInFormula();
				// one by one each group -> lock -> empty -> start adding users by verifying formula -> unlock
				if(IAMUtil.isValid(matchingGroups)) {
					for(UnifiedGroupVO matchingGroup : matchingGroups) {
						// Groups for which this check is true are not locked, emptied or rebuilt.
						// They are reported as "Already under sync" in the final log.
						if(Util.unifiedGroupAPI.isSmartGroupUnlocked(matchingGroup.getZGID())) {
							failedGroupsAndExceptions.put(matchingGroup.getZGID(), "Already under sync");
							LOGGER.log(Level.INFO, "SyncSmartFieldUpdationsToSmartGroups skipped for Group {0}. Since the Group is already under another sync.",new Object[] {matchingGroup.getZGID()});
							continue;
						}
						// emptyGroup, startAddingUsersForAllSmartFormulae and
						// postFetchedUsersToGroup read this field instead of taking a parameter,
						// so it must be set before they run.
						currentGroup = matchingGroup; // Making this global to use in another method

						if(AccountsConfiguration.TRANSACTION_ENABLED_FOR_SMARTGROUP_TASKS.toBooleanValue()) {
							try {
								int timeout = AccountsConfiguration.TRANSACTION_TIMEOUT_FOR_SMARTGROUP_TASKS_IN_SECONDS.toIntValue();
								AccountsTransactionManager.beginNewTransaction(timeout);
							}
							catch(Exception e) {
								LOGGER.log(Level.SEVERE, "TRANSACTION EXCEPTION",e);
								// This is thrown outside the per-group try, so it reaches the
								// outer catch. No lock is taken, and the remaining groups in the
								// list are not processed.
								throw new IAMException(IAMErrorCode.ATXN04, e.getMessage());
							}
						}

						try {
							UnifiedGroupUtil.smartLockGroup(matchingGroup);

							// Members are removed before any are re-added, so anyone matching no
							// formula ends up out of the group. With transactions disabled, a
							// failure after this point leaves the group partly or fully emptied.
							emptyGroup();

							startAddingUsersForAllSmartFormulae();

							if(AccountsConfiguration.TRANSACTION_ENABLED_FOR_SMARTGROUP_TASKS.toBooleanValue()) {
								try {
									AccountsTransactionManager.commitTransaction();
								}
								catch(Exception e) {
									LOGGER.log(Level.SEVERE, "TRANSACTION EXCEPTION",e);
									// This is thrown inside the try, so the catch below still
									// rolls back the transaction.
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
							// The group is unlocked on success and on failure alike.
							UnifiedGroupUtil.smartUnlockGroup(matchingGroup);
						}

						/**
						 * Checks for users skipped to be added to the SmartGroup during this task, and add them to the SmartGroup.
						 * If any Exception is thrown while the process, group ZGID and the exception is collected to failedGroupsAndExceptions.
						 */
						try {
							if(IAMUtil.isValid(matchingGroup)) {
								// This runs after the unlock and outside the transaction, and its
								// failures are recorded without undoing the rebuild.
								verfiyAndAddUsersSkippedDuringThisTask(matchingGroup);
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
			// This runs even when the loop stops early, so failures collected up to that point are
			// still logged.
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
			UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(currentGroup.getZGID(), "DEFAULTREALM");
			if(IAMUtil.isValid(defaultRealm)) {
				UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(currentGroup.getZAID(), currentGroup.getZGID(), defaultRealm.getZGRID(), "_@DOUBLE_SLASH@");
				groupMembersURI.addAttribute("is.scheduler.or.cleaner.running", true);
				groupMembersURI.setAppName(this.remoteAppName);
				RestProtoUtil.DELETE(groupMembersURI);
			}
		}
	}

	private void startAddingUsersForAllSmartFormulae() throws IAMException, ClassNotFoundException, IOException {
		// verify formula and add matching users to the group
		if(IAMUtil.isValid(currentGroup)) {
			List<UnifiedGroupSmartFormulaVO> smartFormulae = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(currentGroup.getZGID());
			if(IAMUtil.isValidCollection(smartFormulae)) {
				// Sorting the smart formulae based on roles, highest role value first.
				Collections.sort(smartFormulae, Comparator.comparingInt(UnifiedGroupSmartFormulaVO::getMemberRole).reversed());

				for(UnifiedGroupSmartFormulaVO smartFormula : smartFormulae) {
					UnifiedGroupMemberRole memberRole = smartFormula.getMemberRoleEnum();
					// A formula with no role or no formula text is skipped with a warning. The
					// other formulae of the group are still processed.
					if(!IAMUtil.isValid(memberRole) || !IAMUtil.isValid(smartFormula.getSmartFormula())) {
						LOGGER.log(Level.WARNING, "Invalid Role/SmartFormula found in SmartFormula VO  in group {0}",new Object[] {currentGroup.getZGID()});
						continue;
					}
					
					// A new query string is built for each formula, so one formula's criteria
					// never carry into the next.
					UserURIQueryString userQueryString = Accounts.getUserURI(this.zaid, "_@DOUBLE_SLASH@").getQueryString();
					Criteria criteria = UnifiedGroupUtil.getCriteriaObjectOfSmartFormula(this.zaid, smartFormula.getSmartFormula());
					if(IAMUtil.isValid(criteria)) {
						userQueryString.setCriteria(criteria);
						String commaSeperatedListOfZuids = MemCacheInternalUtil.getIds(userQueryString.build(), Resource.USER);
						if(IAMUtil.isValid(commaSeperatedListOfZuids)) {
							postFetchedUsersToGroup(commaSeperatedListOfZuids, currentGroup.getSuperAdmin(),smartFormula);
						}
					}
				}
			}
		}
	}

	private void postFetchedUsersToGroup(String commaSeperatedListOfZuids, String superAdmin, UnifiedGroupSmartFormulaVO smartFormula) throws IAMException {
		if(IAMUtil.isValid(commaSeperatedListOfZuids) && IAMUtil.isValid(superAdmin) && IAMUtil.isValid(smartFormula)) {
			String[] zuids = commaSeperatedListOfZuids.split(",");
			if(IAMUtil.isValidArray(zuids)) {
				// The formula's last modifier is recorded as the adder. The original adder is used
				// only when no modifier is set.
				String membersAddedBy = IAMUtil.isValid(smartFormula.getModifiedBy()) ? smartFormula.getModifiedBy() : smartFormula.getAddedBy();
				UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(currentGroup.getZGID(), "DEFAULTREALM");
				for(String zuid : zuids) {
					try {
						User userVO = Util.USERAPI.getUserFromZUID(zuid);
						if(IAMUtil.isValid(userVO)) {
							int userStatus = userVO.getUserStatus(), groupMemberStatus = UnifiedGroupUtil.getRespectiveUnifiedGroupMemberStatusForUser(userStatus);
							// The group's super admin, entries that are themselves groups, and
							// users whose status maps to -1 are never added.
							if(!(zuid.equals(superAdmin)) && !userVO.isGroup() && groupMemberStatus != -1) {								
								UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(this.zaid, currentGroup.getZGID(), defaultRealm.getZGRID());
								
								UnifiedGroupMember groupMemberBuilder = 
										UnifiedGroupMember.newBuilder()
										.setZuid(zuid)
										.setMemberStatus(groupMemberStatus)
										.setMemberRole(smartFormula.getMemberRole())
										.setMemberType(UnifiedGroupMemberType.MEMBER.getValue())
										.setFullName(userVO.getFullName())
										.setDisplayName(userVO.getDisplayName())
										.setAddedBy(membersAddedBy)
										.build();
								
								groupMemberURI.addAttribute("is.scheduler.or.cleaner.running", true);
								groupMemberURI.addHeader("X-User-Migration-Mode", "true");
								groupMemberURI.setAppName(this.remoteAppName);
								try {
									RestProtoUtil.POST(groupMemberURI, groupMemberBuilder);
								} catch(IAMException e) {
									// Z102 means the user is already a member, for example from a
									// higher-role formula. The existing membership is compared
									// against this formula's role. Any other error is rethrown.
									if(e.getErrorCodeObj() == IAMErrorCode.Z102) {
										UnifiedGroupMemberURI existingGroupMemberURI = Accounts.getUnifiedGroupMemberURI(this.zaid, currentGroup.getZGID(), "_@DOUBLE_SLASH@", zuid);
										existingGroupMemberURI.setAppName(this.remoteAppName);
										UnifiedGroupUtil.compareAndHandleDuplicateSmartGroupMember(existingGroupMemberURI, smartFormula.getMemberRoleEnum());
									}
									else {
										throw e;
									}
								}
							}
						}
					} catch(Exception e) {
						// Caught per user, so one failing ZUID does not stop the rest of the list.
						// The key combines ZUID and ZGID.
						failedUsersAndExceptions.put("ZUID: "+ zuid + " ZGID: "+ currentGroup.getZGID(),e.toString());
					}
				}
			}
		}
	}

	private void verfiyAndAddUsersSkippedDuringThisTask(UnifiedGroupVO group) throws IAMException, ClassNotFoundException, IOException {
		if(IAMUtil.isValid(group)) {
			String redisKey = "ADD_USERS_TO_SMARTGROUP_" + group.getZGID();
			// The set removes duplicate ZUIDs stored under this group's key.
			Set<String> skippedZuids = new HashSet<>(MemCacheUtil.getList(MemCacheConstants.GROUP, new MemCacheKey(redisKey)));
			boolean isUserAdded = true;
			if(IAMUtil.isValidCollection(skippedZuids)) {
				
				List<String> validatedZuids = new ArrayList<String>();
				
				for(String zuid : skippedZuids) {
					try {
						UserURI userURI = Accounts.getUserURI(this.zaid, zuid);
						AccountsProto.Account.User userProto = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);
						User user = ProtoToZliteUtil.toUser(userProto);

						if(IAMUtil.isValid(user)) {
							int groupMemberStatus = UnifiedGroupUtil.getRespectiveUnifiedGroupMemberStatusForUser(user.getUserStatus());
							// A ZUID counts as handled only when this returns true. A false result
							// or an exception keeps it pending.
							isUserAdded = UnifiedGroupUtil.validateSmartFormulaeAndAddUserToSmartGroup(user, group, groupMemberStatus, this.remoteAppName);
							if(isUserAdded) {
								validatedZuids.add(zuid);
							}
						}
					}catch(Exception e) {
						LOGGER.log(Level.SEVERE,"Skipped User {0} failed to be added to Smart Group {1}. Exception {2}",new Object[] {zuid,group.getZGID(),e});
					}
				}
				skippedZuids.removeAll(validatedZuids);
				// The list is cleared, and only the ZUIDs still pending are written back. An empty
				// remainder leaves the key cleared.
				MemCacheInternalUtil.clear(MemCacheConstants.GROUP, new MemCacheKey("ADD_USERS_TO_SMARTGROUP_"+group.getZGID()));
				if(IAMUtil.isValidCollection(skippedZuids)) {
					MemCacheInternalUtil.addToList(MemCacheConstants.GROUP,
							new MemCacheKey("ADD_USERS_TO_SMARTGROUP_" + group.getZGID()), new ArrayList<>(skippedZuids));
					LOGGER.log(Level.SEVERE,"Skipped Users failed to be added to SmartGroup {0}. Failed Users {1} ",new Object[] {group.getZGID(), skippedZuids});
				}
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
						// This is a plain substring test on the formula text, so any formula whose
						// text contains the field name selects the group.
						if(smartFormula.contains(fieldName.getSmartFieldName())) {
							groupsWithSmartFieldInFormula.add(group);
							// One matching formula is enough, so each group is added at most once.
							break;
						}
					}
				}
				else {
					// A smart group with no formulae is only logged and is not rebuilt.
					LOGGER.log(Level.WARNING, "SmartGroup existing without SmartFormula. ZGID {0}",new Object[] {group.getZGID()});
				}
			}	
		}
		return groupsWithSmartFieldInFormula;		
	}
}
