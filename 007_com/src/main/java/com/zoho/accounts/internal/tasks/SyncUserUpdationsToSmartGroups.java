/*
 * Re-checks one user against every smart IAM group of their account, then adds, updates or removes
 * the user's membership in each. runTask checks both ids and calls syncToSmartGroups. That method
 * fetches the account's smart groups and the user, turns the user's status into a member status,
 * and hands each group to validateSmartFormulaeAndAddUserToSmartGroup. A failure in one group is
 * recorded in failedGroupsAndExceptions and reported once, in the finally block. When a group is
 * locked, the user's zuid is queued in a memcache list keyed by the group id, and no REST write is
 * made.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyncUserUpdationsToSmartGroups extends NotificationTaskRunnable {
	private static final Logger LOGGER = Logger.getLogger(SyncUserUpdationsToSmartGroups.class.getName());

	/**
	 * remoteAppName is set as the app name on every PUT, POST and DELETE this task issues.
	 */
	private String zuid = null, zaid = null, remoteAppName = null;
	/**
	 * Keyed by group ZGID, with the exception text as the value; a later failure for the same
	 * group overwrites the earlier entry.
	 */
	private Map<String, String> failedGroupsAndExceptions = new HashMap<String, String>();

	public SyncUserUpdationsToSmartGroups(String zuid, String zaid, String remoteAppName) {
		this.zuid = zuid;
		this.zaid = zaid;
		this.remoteAppName = remoteAppName;
	}

	@Override
	public void runTask()  {
		// Both ids are needed to build the group and user URIs; without them nothing is fetched
		// and only an info line is logged.
		if (IAMUtil.isValid(zuid) && IAMUtil.isValid(zaid)) {
			try {
				long startTime = System.currentTimeMillis();
				LOGGER.log(Level.INFO, "Syncing user {0} updation to Smart group started. StartTime. {1}",
						new Object[] { zuid, startTime });
				syncToSmartGroups();
				long endTime = System.currentTimeMillis();
				LOGGER.log(Level.INFO, "Syncing user {0} to Smart group completed. EndTime. {1}. Total Time: {2}",
						new Object[] { zuid, endTime, (endTime - startTime) });
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING,
						"Exception while syncing user {0} updation to Smart Groups. Group Deleted. Exception {1}",
						new Object[] { zuid, e });
			}
			finally
			{
				// Runs even when the loop was cut short, so groups that failed before the abort
				// are still reported.
				if(IAMUtil.isValidMap(failedGroupsAndExceptions))
				{
					LOGGER.log(Level.WARNING, "User {0} was failed to be added to the SmartGroups {1}",new Object[] {zuid,failedGroupsAndExceptions});
				}
			}
		}
		else {
			LOGGER.log(Level.INFO, "SyncingUserUpdationsToSmartGroups skipped due to improper params.");
		}
	}

	private void syncToSmartGroups() throws IAMException {
		// Lists only this account's groups whose smart group type matches the SMART_IAM_GROUP
		// status.
		Accounts.UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zaid, "_@DOUBLE_SLASH@")
				.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE,
						AccountsConstants.UnifiedSmartGroup.SMART_IAM_GROUP.getSmartGroupStatus()))
				.build();
		List<UnifiedGroupVO> unifiedGroups = ProtoToZliteUtil.toUnifiedGroupsVO((AccountsProto.Account.UnifiedGroup[]) RestProtoUtil.getAllMessages(groupsURI));
		Accounts.UserURI userURI = Accounts.getUserURI(zaid, zuid);
		User newUser = ProtoToZliteUtil.toUser((AccountsProto.Account.User) RestProtoUtil.GET(userURI));
		if (IAMUtil.isValid(newUser)) {
			// A negative result means the user's status has no member-status equivalent; the run
			// then stops with UGM118 before any group is touched.
			int groupMemberStatus = UnifiedGroupUtil.getRespectiveUnifiedGroupMemberStatusForUser(newUser.getUserStatus());
			if (!IAMUtil.isValidNonNegativeNumber(groupMemberStatus)) {
				LOGGER.log(Level.WARNING, "Invalid Group Member Status for User {0}", new Object[] { newUser.getZuid() });
				throw new IAMException(IAMException.IAMErrorCode.UGM118);
			}
			if(IAMUtil.isValidCollection(unifiedGroups)) {
				// Users that are themselves groups are never synced into smart groups.
				if(!newUser.isGroup()) {
					for (UnifiedGroupVO group : unifiedGroups) {
						// The group's super admin is skipped, so their membership is never changed
						// by the smart formula.
						if(newUser.getZuid().equals(group.getSuperAdmin())) {
							continue;
						}
						// Each group gets its own try, so one failing group does not stop the
						// groups after it.
						try
						{
							validateSmartFormulaeAndAddUserToSmartGroup(newUser, group, groupMemberStatus);
						}
						catch(Exception e)
						{
							failedGroupsAndExceptions.put(group.getZGID(), e.toString());
						}
					}
				}
			}
		}
	}

	private void validateSmartFormulaeAndAddUserToSmartGroup(User user, UnifiedGroupVO group,
			int userStatusAsGroupMember) throws IAMException, ClassNotFoundException, IOException {
		if (!IAMUtil.isValidNonNegativeNumber(userStatusAsGroupMember)) {
			LOGGER.log(Level.WARNING, "Invalid Group Member Status for User {0}", new Object[] { user.getZuid() });
			throw new IAMException(IAMException.IAMErrorCode.UGM118);
		}
		if (IAMUtil.isValid(user) && IAMUtil.isValid(group)) {
			// For a locked group the formula is not evaluated; the zuid is appended to the list
			// under "ADD_USERS_TO_SMARTGROUP_" plus the ZGID, for example
			// ADD_USERS_TO_SMARTGROUP_123 for group 123.
			if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
				MemCacheInternalUtil.addToList(MemCacheConstants.GROUP,
						new MemCacheKey("ADD_USERS_TO_SMARTGROUP_" + group.getZGID()),
						new ArrayList(Arrays.asList(user.getZuid())));
			}
			else {
				// A result that is not valid means the user no longer fits any formula of this
				// group, which leads to the DELETE branch below.
				UnifiedGroupSmartFormulaVO matchingFormula = UnifiedGroupUtil.checkIfUserMatchesGroupsSmartFormula(user, group);
				// The default realm's ZGRID is the target for both a new member POST and a
				// removal.
				UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(group, "DEFAULTREALM");
				if (IAMUtil.isValid(matchingFormula)) {
					// The lookup ignores status, so an inactive existing record still counts as
					// existing and is not posted again.
					UnifiedGroupMemberVO existingGroupMemberRecord = Util.unifiedGroupAPI.getGroupMemberIrrespectiveOfStatus(group, user.getZuid());
					if (IAMUtil.isValid(existingGroupMemberRecord)) {
						// Only members added by a formula are updated; members added by hand keep
						// their current role.
						if (existingGroupMemberRecord.isSmartlyAddedMember()) {
							Accounts.UnifiedGroupMemberURI existingGroupMemberURI = Accounts
									.getUnifiedGroupMemberURI(user.getZaid(), group.getZGID(), "_@DOUBLE_SLASH@", user.getZuid());
							existingGroupMemberURI.addAttribute("is.scheduler.or.cleaner.running", true);
							// Credits the formula's last modifier, and falls back to its creator
							// when none is set.
							String membersAddedBy = IAMUtil.isValid(matchingFormula.getModifiedBy()) ? matchingFormula.getModifiedBy() : matchingFormula.getAddedBy();
							AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember newGroupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
									.setMemberRole(matchingFormula.getMemberRole()).setAddedBy(membersAddedBy).build();
							existingGroupMemberURI.setAppName(remoteAppName);
							// The PUT carries only the role and addedBy, so the member's status
							// stays as it is.
							RestProtoUtil.PUT(existingGroupMemberURI, newGroupMemberBuilder);
						}
					}
					else {
						Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts
								.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), defaultRealm.getZGRID());
						groupMemberURI.addAttribute("is.scheduler.or.cleaner.running", true);
						String membersAddedBy = IAMUtil.isValid(matchingFormula.getModifiedBy()) ? matchingFormula.getModifiedBy() : matchingFormula.getAddedBy();
						AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
								.setZuid(user.getZuid())
								.setMemberStatus(userStatusAsGroupMember)
								.setMemberRole(matchingFormula.getMemberRole())
								.setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue())
								.setFullName(user.getFullName())
								.setDisplayName(user.getDisplayName())
								.setAddedBy(membersAddedBy)
								.build();
						// The lock is checked again just before the write; if the group became
						// locked, the user is queued instead of posted.
						if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
							MemCacheInternalUtil.addToList(MemCacheConstants.GROUP,
									new MemCacheKey("ADD_USERS_TO_SMARTGROUP_" + group.getZGID()),
									new ArrayList(Arrays.asList(user.getZuid())));
						}
						else {
							groupMemberURI.addHeader("X-User-Migration-Mode", Boolean.TRUE.toString());
							groupMemberURI.setAppName(remoteAppName);
							RestProtoUtil.POST(groupMemberURI, groupMemberBuilder);
						}
					}
				}
				else {
					// The DELETE is sent without first checking whether the user is a member or
					// how they were added.
					Accounts.UnifiedGroupMemberURI memberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(),
							defaultRealm.getZGRID(), user.getZuid());
					memberURI.addAttribute("is.scheduler.or.cleaner.running", true);
					memberURI.setAppName(remoteAppName);
					RestProtoUtil.DELETE(memberURI);
				}
			}
		}
	}

}
