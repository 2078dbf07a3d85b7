/*
 * Group operations for a portal account, each scoped to the portal that
 * ClientPortalUtil.getCurrentZAID reports for the current context. Writes first check that the
 * passed portal id resolves to that portal (validatePortalID) or that the group exists, is active
 * and belongs to it (validateAndGetGroup). They then go through GroupUtil or through RestProtoUtil
 * GET, PUT and DELETE calls on Accounts group and member URIs. Reads convert the returned protobuf
 * messages into Group and GroupMember objects with ProtoToZliteUtil. Most overloads funnel into
 * one worker per operation, and most remaining interface members throw
 * UnsupportedOperationException.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.GroupSyncServices;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements GroupInternalAPI for portal accounts, reporting failures as IAMException error codes
 * and refusing unsupported operations with an unchecked UnsupportedOperationException.
 */
public class GroupPortalAPIRestProtoImpl extends Cacheable implements GroupInternalAPI {

	/**
	 * Each use logs a failure at SEVERE just before it is rethrown as an IAMException, so the
	 * stack trace is kept in the log as well as in the wrapped cause.
	 */
	private static final Logger LOGGER = Logger.getLogger(GroupPortalAPIRestProtoImpl.class.getName());

	/**
	 * Long-ZOID shortcut that always creates an IAM-type, PRIVATE group; the id is turned into a
	 * string so it goes through the same portal check as the string overloads.
	 */
	public long addGroup(long ZOID, String groupName, String description, long ownerZUID, Long[] moderators, Long[] members)
			throws IAMException {
		return addGroup(String.valueOf(ZOID), groupName, description, ownerZUID, AccountsConstants.GroupType.IAM.getType(), moderators, members, AccountsConstants.GroupExposure.PRIVATE);
	}

	/**
	 * Keeps the caller's group type but fixes the exposure to PRIVATE.
	 */
	public long addGroup(String ZOID, String groupName, String description, long ownerZUID, int groupType,
			Long[] moderators, Long[] members) throws IAMException {
		return addGroup(ZOID, groupName, description, ownerZUID, groupType, moderators, members, AccountsConstants.GroupExposure.PRIVATE);
	}

	/**
	 * Same as the string overload above; String.valueOf lets a numeric ZOID reach validatePortalID
	 * unchanged.
	 */
	public long addGroup(long ZOID, String groupName, String description, long ownerZUID, int groupType, Long[] moderators,
			Long[] members) throws IAMException {
		return addGroup(String.valueOf(ZOID), groupName, description, ownerZUID, groupType, moderators, members, AccountsConstants.GroupExposure.PRIVATE);
	}

	/**
	 * Worker for all supported addGroup overloads: it validates the portal, account, name and
	 * owner, creates the group, then adds members, returning the new group id as a long.
	 */
	public long addGroup(String ZOID, String groupName, String description, long ownerZUID, int groupType,
			Long[] moderators, Long[] members, AccountsConstants.GroupExposure groupExposure) throws IAMException {
		// The portal check runs before the account lookup, so an id for another portal fails with
		// O121 even when that account exists.
		validatePortalID(ZOID);
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(ZOID);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		// An account that exists but is disabled is refused with O123, separately from a missing
		// account (O101).
		if (account.getIsEnabled() == false) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}

		if (IAMUtil.isValid(groupName) == false) {
			throw new IAMException(IAMException.IAMErrorCode.G102);
		}

		// -1 is the "no owner" sentinel: ownerZuid then stays null and no user lookup happens; any
		// other value must name an existing user or U101 is thrown.
		String ownerZuid = null;
		if (ownerZUID != -1) {
			ownerZuid = String.valueOf(ownerZUID);
			User user = Util.USERAPI.getUserFromZUID(ownerZuid);
			if (user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
		}

		try {
			// The group is created under the zaid read from the account, not under the raw id
			// passed in, and the int group type is mapped to its enum before the call.
			String zgid = GroupUtil.createOrgGroup(account.getZaid(),  groupName, description, AccountsConstants.GroupType.valueOf(groupType), ownerZuid, groupExposure);

			// Members are added only when at least one array is non-null; a null array on one side
			// is fine because the Long[] worker skips it.
			if (moderators != null || members != null) {
				addMembersInGroup(moderators, members, IAMUtil.getLong(zgid));
			}
			return IAMUtil.getLong(zgid);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while adding group", e);
			throw new IAMException(IAMException.IAMErrorCode.G111,e);
		}
	}

	@Override
	public Group getGroup(long ZGID) throws IAMException {
		// Unlike validateAndGetGroup, an invalid id yields null here rather than an exception.
		if (IAMUtil.isValidZid(ZGID) == false) {
			return null;
		}

		// Without a current portal zaid there is nothing to scope the lookup to, so null is
		// returned.
		String zaid = ClientPortalUtil.getCurrentZAID();
		if (zaid != null) {
			Accounts.GroupURI groupURI = Accounts.getGroupURI(zaid, ZGID);

			return ProtoToZliteUtil.toGroup(groupURI);
		}

		return null;
	}

	@Override
	public boolean deleteGroup(long ZGID) throws IAMException {
		// isDelete=true skips the active check, so inactive groups can still be deleted; existence
		// and portal ownership are still enforced.
		Group group = validateAndGetGroup(ZGID, true);

		if (group == null) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		// The account is looked up by the group's own zaid; a missing account stops the delete
		// with O101 before any REST call.
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(group.getZaid());
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// The boolean result is whatever the REST DELETE on the group URI reports.
		return RestProtoUtil.DELETE(Accounts.getGroupURI(group.getZaid(), ZGID));
	}

	public boolean deleteGroup(String ZGID) throws IAMException {
		// Parses the string id and reuses the long overload, so all its checks apply.
		return deleteGroup(IAMUtil.getLong(ZGID));
	}

	public boolean updateGroupName(long ZGID, String newName) throws IAMException {
		// null description and -1 status mean "leave unchanged" in the worker, so only the name is
		// sent.
		return updateGroup(ZGID, newName, null, -1, null);
	}
	
	/**
	 * Member status changes are not offered here; callers get an unchecked exception rather than
	 * an IAMException.
	 */
	public boolean updateGroupMemberStatus(String ZUID, String ZGID, int status) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateGroup(long ZGID, String newName, String description) throws IAMException {
		// Passes -1 as status so the active flag is left untouched.
		return updateGroup(ZGID, newName, description, -1, null);
	}

	/**
	 * Worker for the update overloads: it builds a partial Group message holding only the fields
	 * being changed and PUTs it to the group URI.
	 */
	public boolean updateGroup(long ZGID, String groupName, String description, int status, String departmentHead)
			throws IAMException {
		// An inactive group or one from another portal is rejected (G131 or O121) before anything
		// is sent, so this path cannot set the status of a group that is currently inactive.
		Group group = validateAndGetGroup(ZGID);

		// Fields never set on the builder are absent from the built message, which is how
		// "unchanged" is expressed to the PUT.
		AccountsProto.Account.Group.Builder groupBuilder = AccountsProto.Account.Group.newBuilder();
		// A name that fails IAMUtil.isValid, such as null, is left out instead of raising an
		// error, so a rename to an invalid name silently changes nothing.
		if (IAMUtil.isValid(groupName)) {
			groupBuilder.setGroupName(groupName);
		}

		// Only null means "unchanged" for the description; an empty string is set and sent.
		if (description != null) {
			groupBuilder.setGroupDescription(description);
		}

		// -1 is the "unchanged" sentinel; any other int is sent as the isActive value.
		if (status != -1) {
			groupBuilder.setIsActive(status);
		}

		RestProtoUtil.PUT(Accounts.getGroupURI(group.getZaid(), ZGID), groupBuilder.build());
		// true is returned whenever the PUT completes without throwing; its response is not
		// inspected.
		return true;
	}

	/**
	 * Owner transfer is not offered for portal groups.
	 */
	public boolean updatePersonalGroupOwner(String ZGID, String ZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public void addMembersInGroup(Long[] moderators, Long[] members, long ZGID) throws IAMException {
		String[] moderatorsAsString = null;

		// The result array keeps the input length while index packs the kept ids at the front,
		// e.g. {5, -1, 7} becomes {"5", "7", null}; a null or empty input leaves the array null.
		if (moderators != null && moderators.length > 0) {
			moderatorsAsString = new String[moderators.length];
			int index = 0;
			for (Long moderator : moderators) {
				if (moderator != -1) {
					moderatorsAsString[index] = String.valueOf(moderator);
					index = index + 1;
				}
			}
		}

		String[] membersAsString = null;
		// Same packing as for moderators, with its own index.
		if (members != null && members.length > 0) {
			membersAsString = new String[members.length];
			int index = 0;
			for (Long member : members) {
				if (member != -1) {
					membersAsString[index] = String.valueOf(member);
					index = index + 1;
				}
			}
		}

		// A null array here means "none of this kind" to the String[] worker.
		addMembersInGroup(moderatorsAsString, membersAsString, ZGID);
	}

	@Override
	public void addMembersInGroup(String[] moderators, String[] members, long ZGID) throws IAMException {
		// The group must exist, be active and belong to the current portal; its zaid is then used
		// for the batch call.
		Group group = validateAndGetGroup(ZGID);

		// Plain members are queued first with isModerator 0, then moderators with 1; a zuid given
		// in both arrays appears twice in the batch.
		List<AccountsProto.Account.Group.GroupMember> membersProto = new ArrayList<>();
		// A null array adds nothing, so with both null an empty batch is still passed on.
		if (members != null) {
			for (String zuid : members) {
				membersProto.add(
						AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(0).build());
			}
		}
		if (moderators != null) {
			for (String zuid : moderators) {
				membersProto.add(
						AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(1).build());
			}
		}
		try {
			// All members go to GroupUtil in one call, with null as the last argument.
			GroupUtil.addGroupMembers(group.getZaid(), String.valueOf(ZGID),
					membersProto.toArray(new AccountsProto.Account.Group.GroupMember[membersProto.size()]), null);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding group members", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	/**
	 * The batch variant that returns a list of strings is not offered; use addMembersInGroup
	 * instead.
	 */
	public List<String> addGroupMembers(String[] moderators, String[] members, String ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean addMemberInGroup(long ZGID, long ZUID, boolean isOwner, boolean isModerator, boolean isConfirmed)
			throws IAMException {
		// Delegates with the id as a string so the string overload does all checks.
		return addMemberInGroup(String.valueOf(ZGID), ZUID, isOwner, isModerator, isConfirmed);
	}

	public boolean addMemberInGroup(String ZGID, long ZUID, boolean isOwner, boolean isModerator, boolean isConfirmed)
			throws IAMException {
		// The group is checked first, so missing, inactive or foreign groups fail before the user
		// is looked up.
		Group group = validateAndGetGroup(IAMUtil.getLong(ZGID));

		User user = Util.USERAPI.getUserFromZUID(String.valueOf(ZUID));
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// An existing but inactive user is refused with U120, separately from an unknown user
		// (U101).
		if (user.isActive() == false) {
			throw new IAMException(IAMException.IAMErrorCode.U120);
		}
		try {
			// The moderator and confirmed flags are sent as ints via booleanToInt; the call uses
			// the group's zaid, not one passed by the caller.
			GroupUtil.addGroupMember(group.getZaid(), ZGID, String.valueOf(ZUID),
					ProtoConverterUtil.booleanToInt(isModerator), ProtoConverterUtil.booleanToInt(isConfirmed));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding group member", e);
			// Any GroupUtil failure becomes G126 with the cause attached; reaching the return
			// means the member was added.
			throw new IAMException(IAMException.IAMErrorCode.G126, e);
		}

		return true;
	}

	public boolean addMemberInGroup(long ZGID, long ZUID, boolean isOwner, boolean isModerator, int status)
			throws IAMException {
		// The int status is first turned into the confirmed flag with intToBoolean.
		return addMemberInGroup(String.valueOf(ZGID), ZUID, isOwner, isModerator,
				ProtoConverterUtil.intToBoolean(status));
	}

	@Override
	public boolean deleteMemberFromGroup(long ZUID, long ZGID) throws IAMException {
		// Group validation makes a member removal from an inactive or foreign group fail before
		// the DELETE; the result is the DELETE's own boolean.
		Group group = validateAndGetGroup(ZGID);
		return RestProtoUtil.DELETE(Accounts.getGroupMemberURI(group.getZaid(), ZGID, ZUID));
	}

	@Override
	public GroupMember getGroupMember(long zgid, long zuid) throws IAMException {
		Group group = validateAndGetGroup(zgid);
		// The GET is cast straight to a GroupMember message; the converter then gets null as its
		// first argument.
		AccountsProto.Account.Group.GroupMember groupMem = (AccountsProto.Account.Group.GroupMember) RestProtoUtil
				.GET(Accounts.getGroupMemberURI(group.getZaid(), zgid, zuid));
		return ProtoToZliteUtil.toGroupMember(null, groupMem);
	}

	@Override
	public GroupMember getGroupMember(Group group, Long zuid) throws IAMException {
		// Returns null when either argument is null instead of throwing; otherwise it looks up by
		// the group's ZGID.
		return group == null || zuid == null ? null : getGroupMember(group.getZGID(), zuid);
	}

	/**
	 * The members of the given zuids in the order given, leaving out those that are no members.
	 */
	@Override
	public List<GroupMember> getGroupMembersInOrder(Long zgid, Long[] memberArr) throws IAMException {
		// Either argument null gives null rather than an empty list.
		if (zgid == null || memberArr == null) {
			return null;
		}
		Long[] zuids = java.util.Arrays.stream(memberArr).filter(zuid -> zuid != null).toArray(Long[]::new);
		List<GroupMember> members = getGroupMembers(zgid, zuids);
		if (members == null) {
			return null;
		}
		java.util.Map<Long, GroupMember> memberOfZuid = new java.util.HashMap<>();
		for (GroupMember member : members) {
			memberOfZuid.put(member.getZUID(), member);
		}
		return java.util.Arrays.stream(zuids).map(memberOfZuid::get).filter(member -> member != null).collect(java.util.stream.Collectors.toList());
	}

	public List<GroupMember> getGroupMembers(long ZGID, int start, int limit) throws IAMException {

		// start must be zero or more and limit from 1 to the iterator threshold, e.g. with a
		// threshold of 100, limit 100 passes while 0 or 101 gives U122; the range is checked
		// before the group is read.
		if (start < 0 || (limit <= 0 || limit > IAMUtil.getIteratorThreshold())) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}

		Group group = validateAndGetGroup(ZGID);

		// The member URI is filtered to entries whose TYPE field equals 1.
		Accounts.GroupMemberURI uri = Accounts.getGroupMemberURI(group.getZaid(), ZGID).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1)).build();

		// getAllMessages returns a plain array that is cast to the member message type.
		AccountsProto.Account.Group.GroupMember[] members = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil
				.getAllMessages(uri);

		// No matching members gives null, not an empty list, so callers must check for null.
		List<GroupMember> membersList = null;

		if (members != null && members.length > 0) {
			membersList = new ArrayList<GroupMember>();

			for (AccountsProto.Account.Group.GroupMember member : members) {
				membersList.add(ProtoToZliteUtil.toGroupMember(null, member));
			}
		}

		return membersList;
	}

	@Override
	public List<Group> getOrgGroups(long zoid, int start, int limit) throws IAMException {
		// The portal id is checked before the paging range, so a wrong portal gives O121 even with
		// bad start or limit.
		validatePortalID(String.valueOf(zoid));

		if (start < 0 || (limit <= 0 || limit > IAMUtil.getIteratorThreshold())) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}

		// The account's zaid, not the raw zoid, is used to build the group URI below.
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(String.valueOf(zoid));
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		// All groups of the account are fetched in one call.
		AccountsProto.Account.Group[] groups = (AccountsProto.Account.Group[]) RestProtoUtil
				.getAllMessages(Accounts.getGroupURI(account.getZaid()));

		// As with members, an account with no groups yields null rather than an empty list.
		List<Group> groupsList = null;

		if (groups != null && groups.length > 0) {
			groupsList = new ArrayList<Group>();

			for (AccountsProto.Account.Group group : groups) {
				groupsList.add(ProtoToZliteUtil.toGroup(group));
			}
		}

		return groupsList;
	}

	/**
	 * Returns the members of one group whose ZUIDs are in zids, after checking portal, account and
	 * group.
	 */
	public List<GroupMember> _getGroupMembersWithSubGroups(String zaid, long zgid, String[] zids) throws IAMException {
		validatePortalID(zaid);
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaid);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		// The returned group is discarded; the call is made only for its existence, active and
		// portal checks.
		validateAndGetGroup(zgid);

		// The member query uses an IN criteria on ZUID, so only the listed users are returned in
		// one request.
		Accounts.GroupMemberURI groupMemURI = Accounts.getGroupMemberURI(account.getZaid(), zgid).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, zids)).build();
		AccountsProto.Account.Group.GroupMember[] groupMembers = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil
				.getAllMessages(groupMemURI);
		// No matches yields null rather than an empty list.
		if (groupMembers != null && groupMembers.length > 0) {
			List<GroupMember> members = new ArrayList<>(groupMembers.length);
			for (AccountsProto.Account.Group.GroupMember groupMember : groupMembers) {
				members.add(ProtoToZliteUtil.toGroupMember(null, groupMember));
			}
			return members;
		}
		return null;
	}

	@Override
	public List<Group> getGroups(Long[] ZGIDs) throws IAMException {
		// Plain delegate; the work and limits are in _getGroups.
		return _getGroups(ZGIDs);
	}

	/**
	 * Finds the portal's groups whose names match pattern under one of five comparators, after
	 * checking the portal, account, caller and inputs.
	 */
	public List<Group> getGroupsByNamesContainingPattern(String zoid, String pattern, Criteria.Comparator comparator) throws IAMException {
		validatePortalID(zoid);
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zoid);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		// A disabled account is refused with O123 before the caller is examined.
		if (account.getIsEnabled() == false) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}

		// A signed-in user is required even though the query itself is built from the account
		// alone; without one, ACL01 is thrown.
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		// An invalid pattern such as null is refused with G102 before the comparator is checked.
		if (IAMUtil.isValid(pattern) == false) {
			throw new IAMException(IAMException.IAMErrorCode.G102);
		}

		// Only EQUALS, CONTAINS, NOT_CONTAINS, STARTS_WITH and ENDS_WITH are allowed; any other
		// comparator, or an invalid one, is refused with G143.
		if (IAMUtil.isValid(comparator) == false || (comparator != Criteria.Comparator.EQUALS && comparator != Criteria.Comparator.CONTAINS
				&& comparator != Criteria.Comparator.NOT_CONTAINS && comparator != Criteria.Comparator.STARTS_WITH && comparator != Criteria.Comparator.ENDS_WITH)) {
			throw new IAMException(IAMException.IAMErrorCode.G143);
		}

		// The match is applied on the server side through a criteria on GROUP_NAME, within the
		// account's zaid.
		Criteria nameCriteria = new Criteria(Accounts.RESOURCE.GROUP.GROUP_NAME, comparator, pattern);
		AccountsProto.Account.Group[] groups = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(
				Accounts.getGroupURI(account.getZaid()).getQueryString().setCriteria(nameCriteria).build());
		// The conversion of the whole array, including an empty or null result, is left to
		// ProtoToZliteUtil.toGroups.
		return ProtoToZliteUtil.toGroups(groups);
	}

	@Override
	public List<Group> _getGroups(Long[] zgids) throws IAMException {
		// A null or empty id array yields null, while a valid array with no matches yields an
		// empty list.
		if (zgids == null || zgids.length < 1) {
			return null;
		}

		// More ids than the iterator threshold are refused with U122, since each id costs a
		// separate lookup below.
		if (zgids.length > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}

		List<Group> groups = new ArrayList<>(zgids.length);

		// Without a valid current zaid the loop is skipped and an empty list is returned.
		String zaid = ClientPortalUtil.getCurrentZAID();
		if (IAMUtil.isValid(zaid)) {
			Accounts.GroupURI guri;
			// Ids are read one by one in input order; toGroup returning null drops that id
			// silently, so the result can be shorter than the input.
			for (Long zgid : zgids) {
				guri = Accounts.getGroupURI(zaid, zgid);
				Group groupVO = ProtoToZliteUtil.toGroup(guri);
				if (groupVO != null) {
					groups.add(groupVO);
				}
			}
		}

		return groups;
	}

	@Override
	public boolean isSubGroup(long ZGID) throws IAMException {
		// Always reports that a group is not a subgroup.
		return false;
	}
	
	@Override
	public List<Long> getAllParentGroupIDs(long ZGID) throws IAMException {
		// Always returns null, not an empty list.
		return null;
	}

	// Accepts a ZAAID or a ZAID and requires it to resolve to the current portal's ZAID
	private void validatePortalID(String portalID) throws IAMException {
		// An invalid portal id gives O121, the same code as a portal mismatch.
		if (IAMUtil.isValid(portalID) == false) {
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}

		String currentZaid = ClientPortalUtil.getCurrentZAID();

		// The id is first tried as a ZAAID; if that does not resolve to a valid zaid it is taken
		// as a zaid itself, e.g. a ZAAID maps to its zaid while a plain zaid falls through
		// unchanged.
		String portalZaid = RestProtoUtil.getZAIDFromZAAID(portalID);
		if (IAMUtil.isValid(portalZaid) == false) {
			portalZaid = portalID;
		}

		// If there is no current zaid, equals is false, so every id is refused with O121.
		if (portalZaid.equals(currentZaid) == false) {
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
	}

	/**
	 * Default check used by every write except delete: the group must also be active.
	 */
	private Group validateAndGetGroup(long ZGID) throws IAMException {
		return validateAndGetGroup(ZGID, false);
	}

	private Group validateAndGetGroup(long ZGID, boolean isDelete) throws IAMException {
		// Existence is checked through Util.GROUPAPI, and a missing group gives G101.
		Group group = Util.GROUPAPI.getGroup(ZGID);
		if (group == null) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		// The active check is skipped only for deletes.
		if (isDelete == false && (group.isActive() == false)) {
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}

		String currentZaid = ClientPortalUtil.getCurrentZAID();
		// Portal ownership is checked last, so a group from another portal gives O121 only after
		// the existence and active checks pass.
		if (group.getZaid().equals(currentZaid) == false) {
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}

		return group;
	}

	/**
	 * From here to the end, every member except updateGroupDescription throws
	 * UnsupportedOperationException, including the email and password variant of addGroup.
	 */
	public long addGroup(long ZOID, String groupName, String description, long ownerZUID, Long[] moderators,
			Long[] members, String groupEmail, String groupPassword) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Creating a group from a Group object is not offered; use the id-based addGroup overloads.
	 */
	@Override
	public long addGroup(Group group) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * addGroup overloads with displayName, topic or view and share permissions are not offered.
	 */
	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description,
			String viewMembers, boolean sharePermissions, boolean viewPermissions) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description,
			String viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description,
			String viewMembers, boolean sharePermissions, boolean viewPermissions, String[] moderators,
			String[] members) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description,
			String viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, String[] moderators,
			String[] members) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers,
			boolean sharePermissions, boolean viewPermissions, long ownerZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers,
			boolean sharePermissions, boolean viewPermissions, long ownerZUID, Long[] moderators, Long[] members)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers,
			boolean sharePermissions, boolean viewPermissions, long ownerZUID, Long[] moderators, Long[] members,
			String groupEmail, String groupPassword) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * External groups are not offered.
	 */
	public long addExternalGroup(long ZOID, String groupName, String description) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Role-based single and batch member adds tied to a zaaid are not offered; addMemberInGroup
	 * and addMembersInGroup cover portal groups.
	 */
	public boolean addMemberInGroup(long zaaid, long ZGID, long ZUID, int role) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addMembersInGroup(long zaaid, long ZGID, Long[] zuids, int role) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Subgroup linking and unlinking are not offered, which matches isSubGroup always returning
	 * false.
	 */
	public boolean linkSubGroupToGroup(long parent_ZGID, long child_ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean unlinkSubGroupFromGroup(long parent_ZGID, long child_ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Map<String, List<String>> unlinkSubGroupsFromGroup(long parent_ZGID, String[] child_ZGIDS) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Member roles cannot be changed here; a moderator flag can only be set when a member is
	 * added.
	 */
	@Override
	public boolean updateGroupMemberRole(long ZUID, long ZGID, int role) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Group logos cannot be removed here.
	 */
	public boolean deleteGroupLogo(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteGroupLogo(String ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Batch removal is not offered; deleteMemberFromGroup removes one member per call.
	 */
	public boolean deleteMembersFromGroup(long ZGID, Long[] memberZUIDs) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteMembersFromGroup(String ZGID, Long[] memberZUIDs) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateGroupDescription(long ZGID, String description) throws IAMException {
		// Passes null as the name so updateGroup leaves it unchanged and only the description is
		// sent; an inactive group fails with G131.
		return updateGroup(ZGID, null, description);
	}

	/**
	 * Invitations by email are not offered for portal groups.
	 */
	public void inviteUsersToGroup(long ZGID, long ownerZUID, String[] emailIds) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public void inviteUsersToGroup(long ZGID, long ownerZUID, String[] emailIds, boolean sendMail, String redirectUrl,
			String message, String language, String ipAddress) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		
	}

	public boolean deleteInvitation(long ZGID, String emailId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Group email addresses cannot be added or removed here.
	 */
	public boolean addGroupEmail(long ZGID, String groupEmail) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addGroupEmail(long ZGID, String groupEmail, String groupPassword) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteGroupEmail(long ZGID, String email) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Iterator-based reads are not offered; use the paged list methods.
	 */
	public Iterator<Group> getUserGroupsForSharingIterator(long ZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public Iterator<GroupMember> getGroupMembersIterator(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * The zaid-scoped member read is not offered; _getGroupMembersWithSubGroups takes a zaid and a
	 * list of zuids instead.
	 */
	@Override
	public List<GroupMember> _getGroupMembers(String zaid, long zgid, Long[] zuids) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addUserToGroups(long zaaid, long zuid, Long[] zgids, int role) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * The "Org" variants taking string ids are not offered; the id-based methods above cover these
	 * actions.
	 */
	public boolean updateOrgGroupMemberRole(String ZGID, String ZUID, int role) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteOrgGroup(String ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteOrgGroupEmail(String ZGID, String email) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteOrgGroupMember(String ZGID, String ZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateOrgGroup(String ZGID, String newName, String description) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public String addOrgGroup(String ZOID, String groupName, String description, String[] moderators, String[] members)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Iterator<Group> getOrgGroupsIterator(long zoid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Iterator<Group> getOrgGroupsIterator(long zoid, List<Integer> types) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<AccountsProto.Account.Group.GroupMember> updateGroupMembers(String zaid, String zgid,
			List<AccountsProto.Account.Group.GroupMember> groupMembers) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Group properties cannot be read or written here.
	 */
	public boolean addGroupProperty(long ZGID, String propertyName, String propertyValue) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateGroupProperty(long ZGID, String propName, String propValue) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Service sync entries and settings are not offered for portal groups.
	 */
	public boolean addGroupServiceSyncEntry(long ZGID, long serviceResourceId, int serviceResourceType, int appId)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteGroupServiceSyncEntry(long ZGID, int appId, long serviceResourceId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateGroupSyncServiceStatus(long ZGID, int appId, long serviceResourceId, boolean isEnabled)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<GroupSyncServices> getGroupSyncServicesFromZGID(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateServiceSyncForGroup(long ZGID, boolean syncStatus) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Exposure is fixed when the group is created (PRIVATE by default) and cannot be changed here.
	 */
	public boolean updateGroupExposure(long ZGID, AccountsConstants.GroupExposure groupExposure) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<GroupMember> _getDirectGroupMembers(String zgid, String[] zuids) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Owner, member-count and subgroup-count lookups are not offered.
	 */
	public Long getGroupOwner(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Long getGroupMemberCount(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Long getSubGroupCount(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Existence checks are not offered; getGroup returns null for ids it cannot resolve.
	 */
	@Override
	public boolean isGroupExist(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<Group> getSubGroups(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * This overload is not offered; getGroupMembers(long, int, int) is the paged member listing.
	 */
	public List<GroupMember> getGroupMembers(long zgid, Long[] zuids) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<GroupMember> getDirectGroupMembers(long ZGID, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<GroupMember> getDirectGroupMembers(String zgid, int status, int role) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<Group> getDirectParentGroups(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<String> getInvitedMemberEmailIDs(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Membership tests are not offered; getGroupMember reads a single member.
	 */
	@Override
	public boolean isGroupMember(long ZGID, long ZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<UserEmail> getGroupEmails(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean isGroupLogoExists(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public String getGroupProperty(long ZGID, String propName) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Logo reads are not offered either.
	 */
	public AccountsProto.Account.Group.GroupLogo getGroupLogo(String ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Group counts are not offered; getOrgGroups lists the groups.
	 */
	@Override
	public long getOrgGroupsCount(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public VOMap<Long> getOrgGroupsCount(long ZOID, List<Integer> types) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Type-filtered org group listings are not offered; getOrgGroups(long, int, int) returns every
	 * group of the account.
	 */
	public List<Group> getOrgGroups(long ZOID, int type, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<Group> getOrgGroups(long zoid, List<Integer> types, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<Group> getGroupsbyServiceResourceid(long zoid, long serviceResourceId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, int appId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, int appId, int serviceResourceType)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, boolean isEnabled)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<String> getDirectGroupIds(String zuid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public GroupMember getDirectGroupMember(String zgid, String zuid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Adding one user to many groups at once is not offered.
	 */
	@Override
	public void addGroupsToUser(String[] moderatedGroups, String[] memberGroups, long ZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Membership confirmation and rejection flows are not offered.
	 */
	@Override
	public boolean confirmGroupMembership(long ZGID, User user, String emailId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean rejectGroupMembership(long ZGID, long ZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public String addMembersInGroup(long ZGID, long ZUID, String emailIds) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public String addMembersInGroup(long ZGID, String emailIds) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * User levels in a group cannot be changed here.
	 */
	@Override
	public boolean changeUserLevel(long ZUID, long ZGID, int level) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<GroupMember> getInvitedMembers(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public int getGroupInvitationStatus(long ZGID, String emailId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<Group> getUserGroupsForShareListing(long ZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<Group> getUserGroupsForSharing(long ZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * The unpaged member listing is not offered; use the paged getGroupMembers.
	 */
	@Override
	public List<GroupMember> getGroupMembers(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<GroupMember> iGetGroupMembers(long ZGID, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Subgroup and parent hierarchy reads are not offered.
	 */
	@Override
	public List<Group> getAllSubGroups(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public List<Long> getAllSubGroupIDs(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}

	@Override
	public List<Group> getAllParentGroups(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, long ownerZUID,
			int groupType, Long[] moderators, Long[] members, String groupEmail, String groupPassword)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * addGroup without an org id is not offered, since every portal group needs an id that passes
	 * validatePortalID.
	 */
	@Override
	public long addGroup(String groupName, String description, long ownerZUID, int groupType) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean hasSubGroups(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Group type is fixed at creation.
	 */
	@Override
	public boolean changeGroupType(long ZGID, int groupType) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean updateGroupInvitationStatus(long ZGID, String emailId, int invitationStatus) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<Group> internalGetOrgGroups(long ZOID, List<Integer> types, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<Group> getAllOrgGroups(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Adding followers is not offered.
	 */
	public List<String> addMembersInGroup(long ZGID, String[] moderators, String[] members, String[] followers)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Iterator<Group> getGroupsBasedOnCriteriaIterator(String zaid, String zuid, List<AccountsConstants.GroupType> groupTypes,
			List<AccountsConstants.GroupMemberRole> memberRoles) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<Group> getGroupsBasedOnCriteria(String zaid, String zuid, List<AccountsConstants.GroupType> groupTypes, List<AccountsConstants.GroupMemberRole> memberRoles,
			int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Department features, such as conversion, department heads and followers, are not offered for
	 * portal groups.
	 */
	public boolean convertIAMGroupToDept(String zgid, String deptHead) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<String> getMembersPresentInOtherDeptsAsNonFollowers(String zgid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean isUserPresentInAnyDeptAsNonFollower(String zuid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Role-filtered member reads are not offered.
	 */
	public Iterator<GroupMember> getGroupMembersBasedOnRoleIterator(String zgid, List<AccountsConstants.GroupMemberRole> memberRoles) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<GroupMember> getGroupMembersBasedOnRole(String zgid, List<AccountsConstants.GroupMemberRole> memberRoles, int start, int limit)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<Group> getGroupsBasedOnGroupType(String zoid, List<AccountsConstants.GroupType> groupTypes, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Iterator<Group> getGroupsBasedOnGroupTypeIterator(String zoid, List<AccountsConstants.GroupType> groupTypes) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateGroupLogo(String zgid, PhotoUtil.Permission permission) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<Group> getUserHeadedDepartments(String zuid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

    /**
     * Member operations that ignore the org or the role are not offered; the supported paths
     * always check the group's portal.
     */
    public boolean addGroupMemberIrrespectiveOfOrg(String zgid, String zuid, AccountsConstants.GroupMemberRole role) throws IAMException{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public List<String> addGroupMembersIrrespectiveOfOrg(String zgid, String[] zuids, AccountsConstants.GroupMemberRole role) throws IAMException{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public GroupMember getGroupMemberIrrespectiveOfRole(String zgid, String zuid) throws IAMException{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public List<GroupMember> getGroupMembersIrrespectiveOfRole(String zgid, int start, int limit) throws IAMException{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Iterator<GroupMember> getGroupMembersIrrespectiveOfRoleIterator(String zgid) throws IAMException{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Iterator<Group> getExistingOrgGroupsBasedOnGroupTypeIterator(String zoid, List<AccountsConstants.GroupType> groupTypes) throws IAMException{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Owner lookup is not offered.
     */
    public GroupMember getActualGroupOwner(long zgid) throws IAMException{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public List<Group> getExistingOrgGroupsBasedOnGroupType(String zoid, List<AccountsConstants.GroupType> groupTypes, int start, int limit) throws IAMException{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }
}
