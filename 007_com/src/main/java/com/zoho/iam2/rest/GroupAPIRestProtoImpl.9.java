package com.zoho.iam2.rest;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupSyncServices;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Implements GroupInternalAPI by turning each call into REST proto requests on the Accounts
 * resources. Most methods first resolve the current user and reject the call with ACL01 when there
 * is none.
 */
public class GroupAPIRestProtoImpl extends Cacheable implements GroupInternalAPI {

	@Override
	public boolean deleteGroupServiceSyncEntry(long ZGID, int appId, long serviceResourceId) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		if (!IAMUtil.isValidZid(String.valueOf(serviceResourceId))) {
			throw new IAMException(IAMException.IAMErrorCode.G135);
		}

		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);

		// The ZAID derived from the ZGID must be valid. The caller's ZAID must also match it
		// further down, so a user can only touch groups in their own account.
		if (!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(ZGID))) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		Group group = Util.GROUPAPI.getGroup(ZGID);

		// A missing group yields false instead of an error. Every other failed precondition
		// throws.
		if (group == null) {
			return false;
		} else if (Util.ORGAPI.getOrg(group.getZOID()) == null) {
			throw new IAMException(IAMException.IAMErrorCode.O138);
		} else if (!currentUser.getZaid().equals(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.U123);
		} else if (Util.SERVICEAPI.getService(appId) == null) {
			throw new IAMException(IAMException.IAMErrorCode.S101);
		} else if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin() || currentUser.isOrgSuperAdmin())) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		String zgid = String.valueOf(ZGID);

		// The delete is limited to the sync entry that matches both the app id and the service
		// resource id.
		@SuppressWarnings("unchecked")
		Accounts.GroupSyncServicesURI gpSyncURI = Accounts.getGroupSyncServicesURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.APP_ID, Integer.valueOf(appId)).and(new Criteria(
				Accounts.RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_ID, Long.valueOf(serviceResourceId)))).build();

		return RestProtoUtil.DELETE(gpSyncURI);
	}

	@Override
	public boolean updateGroupSyncServiceStatus(long ZGID, int appId, long serviceResourceId, boolean isEnabled) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		if (!IAMUtil.isValidZid(String.valueOf(serviceResourceId))) {
			throw new IAMException(IAMException.IAMErrorCode.G135);
		}

		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);

		if (!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(ZGID))) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		Group group = Util.GROUPAPI.getGroup(ZGID);

		if (group == null) {
			return false;
		} else if (Util.ORGAPI.getOrg(group.getZOID()) == null) {
			throw new IAMException(IAMException.IAMErrorCode.O138);
		} else if (!currentUser.getZaid().equals(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.U123);
		} else if (Util.SERVICEAPI.getService(appId) == null) {
			throw new IAMException(IAMException.IAMErrorCode.S101);
		} else if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin() || currentUser.isOrgSuperAdmin())) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		String zgid = String.valueOf(ZGID);

		@SuppressWarnings("unchecked")
		Accounts.GroupSyncServicesURI gpSyncURI = Accounts.getGroupSyncServicesURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.APP_ID, Integer.valueOf(appId)).and(new Criteria(
				Accounts.RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_ID, Long.valueOf(serviceResourceId)))).build();

		// The body sets only isEnabled, so this PUT carries just that field.
		AccountsProto.Account.Group.GroupSyncServices grpSyncService = AccountsProto.Account.Group.GroupSyncServices.newBuilder().setIsEnabled(isEnabled).build();

		RestProtoUtil.PUT(gpSyncURI, grpSyncService);

		return true;
	}

	@Override
	public List<GroupSyncServices> getGroupSyncServicesFromZGID(long ZGID) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);

		if (!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(ZGID))) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		// Here the account check runs before the group lookup. A caller from another account gets
		// U123 even when the group does not exist.
		if (!currentUser.getZaid().equals(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.U123);
		}
		Group group = Util.GROUPAPI.getGroup(ZGID);
		// Order matters: an inactive group reports G131 even when sync is also disabled. A missing
		// group returns null.
		if (group != null && !group.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.G131);
		} else if (group != null && !group.isServiceSyncEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.G134);
		} else if (group == null) {
			return null;
		}
		AccountsProto.Account.Group.GroupSyncServices[] grpSyncs = (AccountsProto.Account.Group.GroupSyncServices[]) RestProtoUtil.getAllMessages(Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZGID(ZGID), String.valueOf(ZGID)));
		return ProtoToZliteUtil.toGroupSyncServices(grpSyncs);
	}

	@Override
	public boolean updateServiceSyncForGroup(long ZGID, boolean syncStatus) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);

		if (!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(ZGID))) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		Group group = Util.GROUPAPI.getGroup(ZGID);

		if (group == null) {
			return false;
		} else if (!currentUser.getZaid().equals(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.U123);
		} else if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin() || currentUser.isOrgSuperAdmin())) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		Accounts.GroupURI grpURI = Accounts.getGroupURI(zaid, String.valueOf(ZGID));
		AccountsProto.Account.Group grp = AccountsProto.Account.Group.newBuilder().setIsServiceSyncEnabled(syncStatus).build();

		RestProtoUtil.PUT(grpURI, grp);

		return true;
	}

	@Override
	public boolean updateGroupExposure(long ZGID, AccountsConstants.GroupExposure grpExposure) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();

		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		// The account is taken from the loaded group rather than derived from the ZGID.
		if (!IAMUtil.isValidZid(ZGID)) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		if (grpExposure == null) {
			throw new IAMException(IAMException.IAMErrorCode.G138);
		}

		Group group = Util.GROUPAPI.getGroup(ZGID);

		if (group == null) {
			return false;
		} else if (!group.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.G131);
		} else if (!group.isOrgGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.O138);
		} else if (!(currentUser.getZaid().equals(group.getZaid()))) {
			throw new IAMException(IAMException.IAMErrorCode.U123);
		} else if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin() || currentUser.isOrgSuperAdmin())) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		Accounts.GroupURI grpURI = Accounts.getGroupURI(group.getZaid(), String.valueOf(ZGID));
		AccountsProto.Account.Group grp = AccountsProto.Account.Group.newBuilder().setExposure(grpExposure.getExposureCode()).build();

		RestProtoUtil.PUT(grpURI, grp);

		return true;
	}

	@Override
	public List<String> getDirectGroupIds(String zuid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);

		if (zaid == null) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		Accounts.GroupURI groupUri = Accounts.getGroupURI(zaid);

		// Only IAM and department groups the user is a member of
		groupUri.setQueryString(groupUri.getQueryString().setCriteria(
				new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid).and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Integer.valueOf(AccountsConstants.GroupType.IAM.getType())).or(Accounts.RESOURCE.GROUP.GROUP_TYPE,
						Integer.valueOf(AccountsConstants.GroupType.DEPARTMENT.getType())))));
		try {
			List<String> groupIDS = new ArrayList<String>();
			AccountsProto.Account.Group[] grps = null;
			while (groupUri.hasNext()) {
				grps = groupUri.next();
				// Empty or null pages are skipped and paging continues.
				if (grps == null || grps.length <= 0) {
					continue;
				}
				for (AccountsProto.Account.Group grp : grps) {
					groupIDS.add(grp.getZgid());
				}
			}
			// Returns null rather than an empty list when the user is in no matching group.
			return groupIDS.size() > 0 ? groupIDS : null;
		} catch (Exception ex) {
			// IAMExceptions pass through unchanged. Any other failure is wrapped as Z101.
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			} else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public List<Group> getGroupsByNamesContainingPattern(String zoid, String pattern, Criteria.Comparator comparator) throws IAMException {
		// Only EQUALS, CONTAINS, NOT_CONTAINS, STARTS_WITH and ENDS_WITH are accepted. A null or
		// any other comparator gives G143 before the pattern is checked.
		if (IAMUtil.isValid(comparator) && (comparator == Criteria.Comparator.EQUALS || comparator == Criteria.Comparator.CONTAINS || comparator == Criteria.Comparator.NOT_CONTAINS
				|| comparator == Criteria.Comparator.STARTS_WITH || comparator == Criteria.Comparator.ENDS_WITH)) {
			if (!IAMUtil.isValid(pattern)) {
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			// An invalid ZOID and an unknown org both give O101.
			if (IAMUtil.isValidZid(zoid)) {
				if (IAMUtil.isValid(Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)))) {
					Accounts.GroupURI groupsURI = Accounts.getGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_NAME, comparator, pattern)).build();
					AccountsProto.Account.Group[] groupsProtoObject = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(groupsURI);
					return ProtoToZliteUtil.toGroups(groupsProtoObject);
				} else {
					throw new IAMException(IAMException.IAMErrorCode.O101);
				}
			} else {
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.G143);
		}

	}

	@Override
	public List<String> addMembersInGroup(long ZGID, String[] moderators, String[] members, String[] followers) throws IAMException {
		int membersLength = members == null ? 0 : members.length;
		int moderatorLength = moderators == null ? 0 : moderators.length;
		int viewersLength = followers == null ? 0 : followers.length;
		// When all three arrays are null or empty, the method returns null before the group is
		// even looked up.
		if (moderatorLength <= 0 && membersLength <= 0 && viewersLength <= 0) {
			return null;
		}
		List<String> failedZuids = new ArrayList<>();
		Group group = Util.GROUPAPI.getGroup(ZGID);
		if (!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		} else if (!group.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		boolean isConfirmed = false;
		// Members are added directly unless the group is an IAM-type group in
		// PERSONAL_GROUP_SPACE. In that case each user gets a pending invitation instead.
		if (!AccountsConstants.PERSONAL_GROUP_SPACE.equals(group.getZaid()) || group.getType() != AccountsConstants.GroupType.IAM.getType()) {
			isConfirmed = true;
		}
		boolean isNonOrgMembersAllowed = isNonOrgMembersAllowed(group);
		// The arrays are read as members, then moderators, then followers, and HashMap.put
		// overwrites earlier entries. A ZUID given in several arrays therefore keeps the last
		// role: follower (3) beats moderator (2), which beats member (0).
		HashMap<String, Integer> map = new HashMap<String, Integer>(membersLength + moderatorLength + viewersLength);
		if (IAMUtil.isValidArray(members)) {
			for (String member : members) {
				if (IAMUtil.isValid(member)) {
					map.put(member, 0);
				}
			}
		}
		if (IAMUtil.isValidArray(moderators)) {
			for (String moderator : moderators) {
				if (IAMUtil.isValid(moderator)) {
					map.put(moderator, 2);
				}
			}
		}
		if (IAMUtil.isValidArray(followers)) {
			for (String viewer : followers) {
				// Unlike the two loops above, follower entries are put into the map without an
				// IAMUtil.isValid check.
				map.put(viewer, 3);
			}
		}
		List<AccountsProto.Account.Group.GroupMember> gmsList = new ArrayList<>();
		List<AccountsProto.Account.Group.GroupInvitation> gisList = new ArrayList<>();
		String memberZUIDStr = null;
		final Iterator mapIter = map.keySet().iterator();
		while (mapIter.hasNext()) {
			memberZUIDStr = (String) mapIter.next();
			final long memberZUID = Util.getLong(memberZUIDStr);
			// A ZUID string that Util.getLong maps to -1 is skipped silently and is not counted as
			// failed.
			if (memberZUID == -1) {
				continue;
			}
			final String memberZaid = RestProtoUtil.getZAIDFromZUID(memberZUIDStr);
			try {
				// Users rejected by canAddMember are skipped without being reported. Only
				// exceptions put a ZUID into failedZuids.
				if (!canAddMember(group, group.getZaid(), isNonOrgMembersAllowed, memberZUIDStr, memberZaid)) {
					continue;
				} else if (isConfirmed) {
					AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(memberZUIDStr).setIsModerator(map.get(memberZUIDStr).intValue())
							.setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue()).build();
					gmsList.add(gm);
				} else {
					final UserEmail primaryEmail = Util.USERAPI.getPrimaryEmail(memberZUID);
					// A user without a primary email gets no invitation and is not reported in the
					// failed list.
					if (primaryEmail != null) {
						final String emailid = primaryEmail.getEmailId();
						AccountsProto.Account.Group.GroupInvitation gi = AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteZuid(memberZUIDStr).setInviteEmailId(emailid)
								.setInviteStatus(0).build();
						gisList.add(gi);
					}
				}
			} catch (Exception e) {
				failedZuids.add(memberZUIDStr);
			}
		}
		try {
			// All collected members and invitations go out in one call. If that call fails, the
			// whole method throws and the per-user failures gathered above are lost.
			if (gmsList.size() > 0 || gisList.size() > 0) {
				GroupUtil.addGroupMembers(group.getZaid(), String.valueOf(group.getZGID()), gmsList.toArray(new AccountsProto.Account.Group.GroupMember[gmsList.size()]),
						gisList.toArray(new AccountsProto.Account.Group.GroupInvitation[gisList.size()]));
			}
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			} else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		// Returns null rather than an empty list when no user failed.
		return IAMUtil.isValidCollection(failedZuids) ? failedZuids : null;
	}

	@Override
	public List<Group> getGroupsBasedOnCriteria(String zaid, String zuid, List<AccountsConstants.GroupType> groupTypes, List<AccountsConstants.GroupMemberRole> memberRoles, int start, int limit) throws IAMException {
		// A missing ZAID or ZUID returns null instead of throwing.
		if (!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid)) {
			return null;
		}
		// Paging bounds: start must be 0 or more, and limit must be between 1 and 1000.
		if (start < 0 || limit <= 0 || limit > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.Z124);
		}
		final Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(zaid));
		if (!IAMUtil.isValid(org)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		List<Integer> groupTypeInt = null;
		List<Integer> memberRolesInt = null;

		if (IAMUtil.isValidCollection(groupTypes)) {
			// Enum lists are turned into their stored integer codes for the IN criteria.
			groupTypeInt = groupTypes.stream().map(AccountsConstants.GroupType::getType).collect(Collectors.toList());
		}
		if (IAMUtil.isValidCollection(memberRoles)) {
			memberRolesInt = memberRoles.stream().map(AccountsConstants.GroupMemberRole::getValue).collect(Collectors.toList());
		}
		Criteria c = null;
		if (IAMUtil.isValidCollection(groupTypeInt)) {
			c = new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypeInt.toArray());
		}
		// Type and role filters are joined with AND when both are given.
		if (IAMUtil.isValidCollection(memberRolesInt)) {
			if (IAMUtil.isValid(c)) {
				c.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.IN, memberRolesInt.toArray()));
			} else {
				c = new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.IN, memberRolesInt.toArray());
			}
		}
		Accounts.GroupURI groupsURI = null;
		// The member ZUID filter is always applied. With no type or role filter, it is the only
		// condition.
		if (IAMUtil.isValid(c)) {
			groupsURI = Accounts.getGroupURI(zaid).getQueryString().setCriteria(c.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid))).build();
		} else {
			groupsURI = Accounts.getGroupURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)).build();
		}
		AccountsProto.Account.Group[] groupsProtoObject = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(groupsURI, start, limit);
		return ProtoToZliteUtil.toGroups(groupsProtoObject);
	}

	@Override
	public Iterator<Group> getGroupsBasedOnCriteriaIterator(String zaid, String zuid, List<AccountsConstants.GroupType> groupTypes, List<AccountsConstants.GroupMemberRole> memberRoles) throws IAMException {
		// This method always throws; only the list-based variant is implemented.
		throw new UnsupportedOperationException("Iterator is not supported here.");
	}
}
