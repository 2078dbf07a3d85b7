/*
 * Rebuilds the membership of one smart group from scratch. runTask fetches the group and locks it.
 * It deletes all members of the group's default realm, then runs the org user query built from
 * each smart formula's criteria and posts the matching users as members with that formula's role.
 * The lock is released in finally, where per-user failures gathered in a shared map are also
 * logged. After that, ZUIDs that were parked in a cache list under the group's key are checked one
 * by one, and the ones not handled are written back to the list. The group field set in runTask
 * must be in place first: each private step does nothing while it is null.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskRunnable;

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

public class SyncExistingOrgUsersToSmartGroup extends TaskRunnable {
	
	private static final Logger LOGGER = Logger.getLogger(SyncExistingOrgUsersToSmartGroup.class.getName());
	
	private String zaid = null;
	private String zgid =  null;
	/**
	 * Assigned in runTask only after a valid group is fetched; emptyGroup, the formula pass and
	 * the skipped-user pass all read it.
	 */
	private UnifiedGroupVO group = null;
	/**
	 * Keyed by ZUID with the exception text; filled in postFetchedUsersToGroup and logged in
	 * runTask's finally block.
	 */
	private Map<String, String> failedUsersAndExceptions = new HashMap<String, String>();

	public SyncExistingOrgUsersToSmartGroup(String zaid, String zgid) {
		this.zaid = zaid;
		this.zgid = zgid;
	}

	@Override
	public void runTask() {
		
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zgid)) {
			// Declared outside the try so the finally block and the later skipped-user pass can
			// both use what was fetched.
			UnifiedGroupVO group = null;
			try {
				group = ProtoToZliteUtil.toUnifiedGroupVO((AccountsProto.Account.UnifiedGroup) RestProtoUtil.GET(Accounts.getUnifiedGroupURI(zaid, zgid)));
				if(IAMUtil.isValid(group)) {
					this.group = group;

					//Lock Smart Group
					UnifiedGroupUtil.smartLockGroup(group);

					long startTime = System.currentTimeMillis();
					LOGGER.log(Level.INFO, "Syncing existing Org users to Smart group {0} started. StartTime. {1}", new Object[] {zgid, startTime});
					
					//Delete Users from this group
					emptyGroup();

					// Runs only after the realm is emptied, so members come only from the current
					// formulae.
					startAddingUsersForAllSmartFormulae();

					long endTime = System.currentTimeMillis();
					LOGGER.log(Level.INFO, "Syncing existing Org users to Smart group {0} completed. EndTime. {1}. Total Time: {2}", new Object[] {zgid, endTime, endTime-startTime});

				} else {
					LOGGER.log(Level.WARNING, "Null returned for Group object for ZGID: {0} in Org {1}", new Object[] {zgid, zaid});
				}
			} 
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while adding existing org users to smart group {0}.", new Object[] {zgid});
			} finally {
				// Unlock Smart Group
				UnifiedGroupUtil.smartUnlockGroup(group);
				if (IAMUtil.isValidMap(failedUsersAndExceptions)) {
					LOGGER.log(Level.WARNING, "Users failed to be added to SmartGroup {0} are {1}", new Object[] { zgid, failedUsersAndExceptions });
				}
			}

			// Users skipped while the scheduler/cleaner flag was set are kept in a cache
			// list; process them here separately without the flag.
			try {
				// Runs after the unlock and outside the first try, so skipped users are handled
				// even if the rebuild threw, provided the group was fetched.
				if (IAMUtil.isValid(group)) {
					verfiyAndAddUsersSkippedDuringThisTask();
				}

			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while adding skipped users to smart group {0}", new Object[] { zgid });
			}
		}
		else {
			//Neutral case scenario
			LOGGER.log(Level.INFO, "AddExisitingOrgUsersToSmartGroupTask skipped due to improper params."); 
		}
	}

	private void verfiyAndAddUsersSkippedDuringThisTask() throws IAMException, ClassNotFoundException, IOException {
		if (IAMUtil.isValid(group)) {
			String redisKey = "ADD_USERS_TO_SMARTGROUP_" + zgid;
			// Copied into a set so a ZUID listed more than once in the cache is processed only
			// once.
			Set<String> skippedZuids = new HashSet<String>(MemCacheUtil.getList(MemCacheConstants.GROUP, new MemCacheKey(redisKey)));
			if (IAMUtil.isValidCollection(skippedZuids)) {
				List<String> validatedZuids = new ArrayList<String>();
				for (String zuid : skippedZuids) {
					try {
						Accounts.UserURI userURI = Accounts.getUserURI(zaid, zuid);

						AccountsProto.Account.User userProto = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);
						User user = ProtoToZliteUtil.toUser(userProto);

						if (IAMUtil.isValid(user)) {
							// Here the status comes from the freshly fetched user, because no
							// stored row exists for skipped users.
							int groupMemberStatus = UnifiedGroupUtil
									.getRespectiveUnifiedGroupMemberStatusForUser(user.getUserStatus());
							UnifiedGroupUtil.validateSmartFormulaeAndAddUserToSmartGroup(user, group, groupMemberStatus);
							// A ZUID counts as handled only if its user record was valid and the
							// add did not throw; the rest stay in the set.
							validatedZuids.add(zuid);
						}
					}catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Skipped User {0} failed to be added to Smart Group {1}", new Object[] { zuid, zgid });
					}
				}
				skippedZuids.removeAll(validatedZuids);
				// The list is cleared and then rewritten with only the remaining ZUIDs; for
				// example, if A, B and C were listed and only B failed, the list ends as [B].
				MemCacheInternalUtil.clear(MemCacheConstants.GROUP, new MemCacheKey("ADD_USERS_TO_SMARTGROUP_" + group.getZGID()));

				if (IAMUtil.isValidCollection(skippedZuids)) {
					MemCacheInternalUtil.addToList(MemCacheConstants.GROUP, new MemCacheKey("ADD_USERS_TO_SMARTGROUP_" + group.getZGID()), new ArrayList<String>(skippedZuids));
					LOGGER.log(Level.SEVERE, "Skipped Users failed to be added to SmartGroup {0}. Failed Users {1} ", new Object[] { zgid, skippedZuids });
				}
			}
		}
	}

	private void emptyGroup() throws IAMException {
		
		if(IAMUtil.isValid(group)) {
			// The default realm is both where members are deleted and where
			// startAddingUsersForAllSmartFormulae posts new ones.
			UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(group.getZGID(), "DEFAULTREALM");
			if(IAMUtil.isValid(defaultRealm)) {
				
				Accounts.UnifiedGroupMemberURI groupMembersURI = 
						Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), defaultRealm.getZGRID(), "_@DOUBLE_SLASH@"); 
				// One DELETE on the realm's member URI, carrying the scheduler/cleaner attribute,
				// removes the existing members.
				groupMembersURI.addAttribute("is.scheduler.or.cleaner.running", true);
				RestProtoUtil.DELETE(groupMembersURI);
			}
		}
	}

	private void startAddingUsersForAllSmartFormulae() throws IAMException, ClassNotFoundException, IOException {
		if(IAMUtil.isValid(group)) {
			List<UnifiedGroupSmartFormulaVO> smartFormulae = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(zgid);
			if(IAMUtil.isValidCollection(smartFormulae)) {
				
				//Sort by Roles in descending order to set users to Higher Roles first.
				Collections.sort(smartFormulae, Comparator.comparingInt(UnifiedGroupSmartFormulaVO::getMemberRole).reversed());
	
				// Because of the sort, a user matched by formulae with roles 3 and 1 is first
				// posted with role 3; the later post for role 1 reaches the Z102 duplicate
				// handling.
				for(UnifiedGroupSmartFormulaVO smartFormula : smartFormulae) {
					
					AccountsConstants.UnifiedGroupMemberRole memberRole = smartFormula.getMemberRoleEnum();
					// A formula without a role or without formula text is skipped, and the
					// remaining formulae are still processed.
					if(!IAMUtil.isValid(memberRole) || !IAMUtil.isValid(smartFormula.getSmartFormula())) {
						LOGGER.log(Level.WARNING, "Invalid Role/SmartFormula found in SmartFormula VO  in group {0}", new Object[] {group.getZGID()});
						continue;
					}

					// A new query string is built for each formula, so criteria from an earlier
					// formula do not carry over.
					Accounts.UserURI.UserURIQueryString userQueryString = Accounts.getUserURI(zaid, "_@DOUBLE_SLASH@").getQueryString();

					Criteria criteria = UnifiedGroupUtil.getCriteriaObjectOfSmartFormula(smartFormula.getSmartFormula());
					if(IAMUtil.isValid(criteria)) {
						
						userQueryString.setCriteria(criteria);
	
						// Matching ids come back as one comma-separated string; an invalid result
						// means no users are posted for this formula.
						String commaSeperatedListOfZuids = MemCacheInternalUtil.getIds(userQueryString.build(), MemCacheInternalUtil.Resource.USER);
						if(IAMUtil.isValid(commaSeperatedListOfZuids)) {
							// The group's super admin is passed along so that user can be left out
							// when members are posted.
							postFetchedUsersToGroup(commaSeperatedListOfZuids, group.getSuperAdmin(), smartFormula);
						}
					}
				}
			}
		}
	}
	
	private void postFetchedUsersToGroup(String commaSeperatedListOfZuids, String superAdmin, UnifiedGroupSmartFormulaVO smartFormula) throws IAMException {
		
		// If any argument is invalid, nothing is posted for this formula.
		if(IAMUtil.isValid(commaSeperatedListOfZuids) && IAMUtil.isValid(superAdmin) && IAMUtil.isValid(smartFormula)) {
			String[] zuids = commaSeperatedListOfZuids.split(",");
			if(IAMUtil.isValidArray(zuids)) {
				
				// New members are credited to the formula's last modifier, or to its creator when
				// no modifier is set.
				String membersAddedBy = IAMUtil.isValid(smartFormula.getModifiedBy()) ? smartFormula.getModifiedBy() : smartFormula.getAddedBy();
				// Fetched once per formula and reused for every ZUID in the loop.
				UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(zgid, "DEFAULTREALM");
				//POST Members to Group Realm
				for(String zuid : zuids) {

					try {
						// The full user is fetched since its isGroup value is needed.
						User userVO = Util.USERAPI.getUserFromZUID(zuid);
						if(IAMUtil.isValid(userVO)) {
							int userStatus = userVO.getUserStatus();
							int groupMemberStatus = UnifiedGroupUtil.getRespectiveUnifiedGroupMemberStatusForUser(userStatus);

							// Skips the super admin, entries that are groups, and users whose
							// status maps to -1.
							if(!zuid.equals(superAdmin) && !userVO.isGroup() && groupMemberStatus != -1) {
								Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(zaid, zgid, defaultRealm.getZGRID());
								AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
										.setZuid(zuid)
										.setMemberStatus(groupMemberStatus)
										.setMemberRole(smartFormula.getMemberRole())
										.setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue())
										.setFullName(userVO.getFullName())
										.setDisplayName(userVO.getDisplayName())
										.setAddedBy(membersAddedBy)
										.build();
								
								// Sends the same scheduler/cleaner attribute as the delete, plus
								// the migration-mode header.
								groupMemberURI.addAttribute("is.scheduler.or.cleaner.running", true);
								groupMemberURI.addHeader("X-User-Migration-Mode", "true");
								try {
									RestProtoUtil.POST(groupMemberURI, groupMemberBuilder);
								} catch (IAMException e) {
									/*
									 * If the user is already a member of the group, compare the existing member's role
									 * with the role of this smart formula and handle the duplicate accordingly.
									 */
									if(e.getErrorCodeObj() == IAMException.IAMErrorCode.Z102) {
										Accounts.UnifiedGroupMemberURI existingGroupMemberURI = Accounts.getUnifiedGroupMemberURI(zaid, zgid, "_@DOUBLE_SLASH@", zuid);
										UnifiedGroupUtil.compareAndHandleDuplicateSmartGroupMember(existingGroupMemberURI, smartFormula.getMemberRoleEnum());
									} else {
										// Any other error is rethrown to the outer catch, which
										// records it against this ZUID.
										throw e;
									}
								}
							}
						}
					} catch (Exception e) {
						// A failure affects only this ZUID; the loop continues with the next one.
						failedUsersAndExceptions.put(zuid, e.toString());
					}
				}
			}
		}
	}
}
