/*
 * Implements the group API on top of a REST-style protobuf resource layer. Most calls find the
 * account id that owns a group (RestProtoUtil.getZAIDFromZGID and its relatives), build a URI with
 * the Accounts factory methods, and read or write Account.Group, GroupMember, GroupInvitation,
 * GroupProperties and GroupSyncServices messages through RestProtoUtil or GroupUtil. The creation
 * overloads all lead into one addGroup, which checks the caller, the owner, policies and the org
 * quota, then creates the group through GroupUtil and adds the member lists. Membership,
 * invitations, subgroup links (member rows of type 2), group email accounts, properties and
 * service-sync settings each get read and write methods, and most of these check the current user
 * from IAMUtil first. Errors are mostly normalised: IAMException passes through, anything else
 * becomes Z101, and many reads turn API109 into an empty result.
 */
package com.zoho.iam2.rest;

import static com.zoho.accounts.AccountsConstants.PERSONAL_GROUP_SPACE;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.GroupSyncServices;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.GroupInvitationURI;
import com.zoho.accounts.Accounts.GroupLogoURI;
import com.zoho.accounts.Accounts.GroupMemberURI;
import com.zoho.accounts.Accounts.GroupPropertiesURI;
import com.zoho.accounts.Accounts.GroupSyncServicesURI;
import com.zoho.accounts.Accounts.GroupURI;
import com.zoho.accounts.Accounts.ParentGroupURI;
import com.zoho.accounts.Accounts.UserEmailURI;
import com.zoho.accounts.Accounts.UserURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.GroupExposure;
import com.zoho.accounts.AccountsConstants.GroupType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.Group.GroupInvitation;
import com.zoho.accounts.AccountsProto.Account.Group.GroupProperties;
import com.zoho.accounts.AccountsProto.Account.Group.ParentGroup;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResource.EmailURI;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no instance state besides the static logger, so each result depends only on the arguments,
 * the current user and request held by IAMUtil, and the stored records. Several methods call back
 * through Util.GROUPAPI rather than calling this instance directly.
 */
public class GroupAPIRestProtoImpl extends Cacheable implements GroupInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(GroupAPIRestProtoImpl.class.getName());

	/**
	 * Creates an IAM-type group from a Group value object. It uses the group's name as both name
	 * and display name, with no topic, view setting "0" and both permission flags on. The request
	 * then runs down the overload chain that ends in addGroup1.
	 */
	@Override
	public long addGroup(Group group) throws IAMException {
		return addGroup(group.getZOID(), group.getGroupName(), group.getGroupName(), null, group.getDescription(), "0", true, true);
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions) throws IAMException {
		// Passes -1 as ownerZUID, so no explicit owner is handed down the overload chain.
		return addGroup(ZOID, groupName, displayName, topic, description, viewMembers, sharePermissions, viewPermissions, -1);
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID) throws IAMException {
		return addGroup(ZOID, groupName, displayName, topic, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, null, null);
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions, String[] moderators, String[] members) throws IAMException {
		return addGroup(ZOID, groupName, displayName, topic, description, viewMembers, sharePermissions, viewPermissions, -1, moderators, members);
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, String[] moderators, String[] members) throws IAMException {
		// Moderator and member ids arrive as decimal strings and are converted one by one. A
		// non-numeric entry makes Long.parseLong throw NumberFormatException. That exception is
		// unchecked, so it leaves this method as is and no group is created. A null array stays
		// null, and the later stages treat null as nothing to add.
		Long[] moderatorsAsLong = null;
		if (moderators != null) {
			moderatorsAsLong = new Long[moderators.length];
			int i = 0;
			for (String moderator : moderators) {
				moderatorsAsLong[i] = Long.parseLong(moderator);
				i++;
			}
		}
		Long[] membersAsLong = null;
		if (members != null) {
			membersAsLong = new Long[members.length];
			int i = 0;
			for (String member : members) {
				membersAsLong[i] = Long.parseLong(member);
				i++;
			}
		}

		// viewMembers falls back to 0 both when it is null and when it does not parse as an int.
		// For example, "2" gives 2, while "two" or "" gives 0.
		int viewMembersInt = 0;
		try {
			viewMembersInt = viewMembers == null ? 0 : Integer.parseInt(viewMembers);
		} catch (Exception e) {
			viewMembersInt = 0;
		}
		return addGroup(ZOID, groupName, displayName, description, viewMembersInt, sharePermissions, viewPermissions, ownerZUID, moderatorsAsLong, membersAsLong);
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID) throws IAMException {
		return addGroup(ZOID, groupName, displayName, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, null, null);
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, Long[] moderators, Long[] members) throws IAMException {
		// Every IAM-typed creation overload reaches addGroup1 here, carrying GroupType.IAM's code.
		return addGroup1(ZOID, groupName, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, AccountsConstants.GroupType.IAM.getType(), moderators, members);
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, Long[] moderators, Long[] members, String groupEmail, String groupPassword) throws IAMException {
		// The email is validated before the group is created, so a malformed address (U104) never
		// leaves a group behind. addGroupEmail checks the address again and also rejects one that
		// is already registered (U106). That second check runs only after the group exists, so its
		// failure leaves the new group in place.
		if (!IAMUtil.isValidEmailId(groupEmail)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		long ZGID = addGroup(ZOID, groupName, displayName, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, moderators, members);
		// A ZGID of -1 is returned unchanged and no email is attached.
		if (ZGID != -1) {
			addGroupEmail(ZGID, groupEmail, groupPassword);
		}
		return ZGID;
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members, String groupEmail, String groupPassword) throws IAMException {
		if (!IAMUtil.isValidEmailId(groupEmail)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		// Unlike the IAM-only overloads, the caller picks the group type here; the view and
		// permission arguments are fixed at 3 and true.
		long ZGID = addGroup1(ZOID, groupName, description, 3, true, true, ownerZUID, groupType, moderators, members);
		if (ZGID != -1) {
			addGroupEmail(ZGID, groupEmail, groupPassword);
		}
		return ZGID;
	}

	/**
	 * Creates an IAM group and then attaches an email, in the same validate, create, attach order
	 * as the overloads above.
	 */
	public long addGroup(long ZOID, String groupName, String description, long ownerZUID, Long[] moderators, Long[] members, String groupEmail, String groupPassword) throws IAMException {
		if (!IAMUtil.isValidEmailId(groupEmail)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		long ZGID = addGroup(ZOID, groupName, description, ownerZUID, AccountsConstants.GroupType.IAM.getType(), moderators, members);
		if (ZGID != -1) {
			addGroupEmail(ZGID, groupEmail, groupPassword);
		}
		return ZGID;
	}

	@Override
	public long addGroup(String groupName, String description, long ownerZUID, int groupType) throws IAMException {
		// Passes -1 as the ZOID, the value this class uses elsewhere for "no org", with no
		// moderators or members.
		return addGroup1(-1, groupName, description, 3, true, true, ownerZUID, groupType, null, null);
	}

	/**
	 * Fixes the type to IAM and goes straight to the long-ZOID creation path without passing
	 * through addGroup1.
	 */
	public long addGroup(long ZOID, String groupName, String description, long ownerZUID, Long[] moderators, Long[] members) throws IAMException {
		return addGroup(ZOID, groupName, description, ownerZUID, AccountsConstants.GroupType.IAM.getType(), moderators, members);
	}

	/**
	 * Hands the ZOID, name, description, owner, type and member lists to the seven-argument
	 * addGroup, which turns the ZOID into a string.
	 */
	public long addGroup1(long ZOID, String groupName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, int groupType, Long[] moderators, Long[] members) throws IAMException {
		return addGroup(ZOID, groupName, description, ownerZUID, groupType, moderators, members);
	}

	/**
	 * Creates an EXTERNAL-type, PRIVATE group in the current user's own org, owned by that user.
	 * Work happens only when ZOID is not -1 and a user is logged in; otherwise the method returns
	 * -1. The caller must be an org admin of exactly that org; anyone else gets ACL01 after a
	 * WARNING log. The caller must also hold the CREATE_ORG_GROUP policy (G113), and the org must
	 * be under its group quota (G115).
	 */
	public long addExternalGroup(long ZOID, String groupName, String description) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();
		if (ZOID != -1 && currentUser != null) {
			Org org = Util.ORGAPI.getOrg(ZOID);
			if (org == null) {
				throw new IAMException(IAMErrorCode.O101);
			}
			if (ZOID == currentUser.getZOID() && currentUser.isOrgAdmin()) {
				if (!Util.AUTHAPI.isUserAllowed(currentUser.getZUID(), Policy.CREATE_ORG_GROUP.getName())) {
					throw new IAMException(IAMErrorCode.G113);
				}
				OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
				long count = Util.ORGAPI.getOrgGroupsCount(ZOID);
				// Quota check: creation fails once the count reaches the maximum. For example,
				// with a maximum of 20, 20 existing groups throws G115, while 19 existing groups
				// lets the 20th be created.
				if (policy.getMaxAllowedGroups() <= count) {
					throw new IAMException(IAMErrorCode.G115);
				}
				String zgid = null;
				try {
					zgid = GroupUtil.createOrgGroup(String.valueOf(ZOID), groupName, description, GroupType.EXTERNAL, currentUser.getZuid(), AccountsConstants.GroupExposure.PRIVATE);
				} catch (IAMException ex) {
					// API109 from the create call is absorbed and reported as -1; every other
					// IAMException code is rethrown.
					if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
					} else {
						throw ex;
					}
					return -1;
				} catch (Exception ex) {
					// Other failures are classified by message text. A message containing both
					// "Duplicate" and the lowercased group name becomes G103, so a clash on
					// "Sales" is caught by matching "sales". Anything else is wrapped as Z101 with
					// the cause kept.
					if (ex.getMessage().indexOf("Duplicate") != -1 && ex.getMessage().indexOf(groupName.toLowerCase()) != -1) {
						throw new IAMException(IAMErrorCode.G103);
					}
					throw new IAMException(IAMErrorCode.Z101, ex);
				}
				// The created ZGID comes back as a string and is parsed with Util.getLong.
				return Util.getLong(zgid);
			}
			LOGGER.log(Level.WARNING, "addGroup failed. Current user org id {0} - requested org id {1} - CurrentUser zuid {2}, role {3}", new Object[]{currentUser.getZOID(), ZOID, currentUser.getZuid(), currentUser.getUserRole()});
			throw new IAMException(IAMErrorCode.ACL01);
		}
		return -1;
	}

	public long addGroup(long zoid, String groupName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members) throws IAMException {
		return addGroup(String.valueOf(zoid), groupName, description, ownerZUID, groupType, moderators, members);
	}

	public long addGroup(String ZOID, String groupName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members) throws IAMException {
		return addGroup(ZOID, groupName, description, ownerZUID, groupType, moderators, members, GroupExposure.PRIVATE);
	}

	/**
	 * Main creation path that every overload above reaches. It checks, in order: that the name is
	 * valid (G102); for an org ZOID, that the org exists, that the caller may act on it, and that
	 * any owner being checked belongs to it; the org group quota; the owner's active state; and
	 * the group type. It then creates the group with GroupUtil and adds the moderator and member
	 * lists. A ZOID that IAMUtil.isValidZid rejects takes the personal-group route instead, where
	 * the owner needs the CREATE_PERSONAL_GROUP policy.
	 */
	public long addGroup(String ZOID, String groupName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members, GroupExposure groupExposure) throws IAMException {

		// A null exposure falls back to PRIVATE. Exposure is passed on only for org groups;
		// personal groups are created without it.
		if (groupExposure == null) {
			groupExposure = GroupExposure.PRIVATE;
		}
		if (!IAMUtil.isValid(groupName)) {
			throw new IAMException(IAMErrorCode.G102);
		}
		String ZUID = String.valueOf(ownerZUID);
		User currentUser = IAMUtil.getCurrentUser();
		User owner = null;

		if (IAMUtil.isValidZid(ZOID)) {
			long zoid = IAMUtil.getLong(ZOID);
			Org org = Util.ORGAPI.getOrg(zoid);
			if (org == null) {
				throw new IAMException(IAMErrorCode.O101);
			}
			if (currentUser != null) {
				// A caller from another org is let through only when the caller's org is the
				// target org's parent (getParentZAID) and the caller is a partner admin. For
				// example, a user of org 10 creating a group in org 11, whose parent is 10, passes
				// only with partner-admin rights. A caller in the same org needs the
				// CREATE_ORG_GROUP policy instead.
				if (zoid != currentUser.getZOID()) {
					if (currentUser.getZOID() != org.getParentZAID() || !currentUser.isPartnerAdmin()) {
						LOGGER.log(Level.WARNING, "addGroup failed. Current user org id {0} and requested org id {1} equal check failed", new Object[]{currentUser.getZOID(), zoid});
						throw new IAMException(IAMErrorCode.ACL01);
					}
				} else if (!Util.AUTHAPI.isUserAllowed(currentUser.getZUID(), Policy.CREATE_ORG_GROUP.getName())) {
					throw new IAMException(IAMErrorCode.G113);
				}
			}
			// The condition reads as (a caller is present and the type is DEPARTMENT) or (there is
			// no caller at all). So the owner is checked against the org and against its
			// CREATE_ORG_GROUP policy for department groups and for calls without a logged-in
			// user. A logged-in caller creating an IAM group skips these owner checks. The ZOID
			// string is compared to the owner's zoid ignoring case.
			if (currentUser != null && groupType == AccountsConstants.GroupType.DEPARTMENT.getType() || currentUser == null) {
				if (IAMUtil.isValidZid(ZUID)) {
					owner = Util.USERAPI.getUserFromZUID(ZUID);
					if (owner == null) {
						throw new IAMException(IAMErrorCode.U101);
					}
					if (!ZOID.equalsIgnoreCase(owner.getZoid())) {
						LOGGER.log(Level.WARNING, "addGroup failed. owner org id {0} and requested org id {1} equal check failed", new Object[]{owner.getZoid(), ZOID});
						throw new IAMException(IAMErrorCode.ACL01);
					}
					if (!Util.AUTHAPI.isUserAllowed(owner.getZUID(), Policy.CREATE_ORG_GROUP.getName())) {
						throw new IAMException(IAMErrorCode.G113);
					}
				}
			}
			OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
			long count = Util.ORGAPI.getOrgGroupsCount(zoid);
			if (policy.getMaxAllowedGroups() <= count) {
				throw new IAMException(IAMErrorCode.G115);
			}
			// In org space, only department groups keep an owner. For any other type, ZUID is
			// nulled here, so the owner lookup below is skipped and the group is created with a
			// null owner id.
			if (groupType != AccountsConstants.GroupType.DEPARTMENT.getType()) {
				ZUID = null;
			}
		} else {
			if (!Util.AUTHAPI.isUserAllowed(ownerZUID, Policy.CREATE_PERSONAL_GROUP.getName())) {
				throw new IAMException(IAMErrorCode.G113);
			}
		}

		try {
			// When an owner id is still set, the owner is loaded (reusing the one fetched above,
			// if any) and must be active (U120). With no owner, DEPARTMENT is rejected with U161,
			// so a department group is never created without an owner.
			if (IAMUtil.isValidZid(ZUID)) {
				if (owner == null) {
					owner = Util.USERAPI.getUserFromZUID(ZUID);
				}
				if (!owner.isActive()) {
					throw new IAMException(IAMErrorCode.U120);
				}
			} else {
				if (groupType == AccountsConstants.GroupType.DEPARTMENT.getType()) {
					throw new IAMException(IAMErrorCode.U161);
				}
			}

			// The group is created only when the requested code is -1, or when GroupType.valueOf
			// maps it back to a type with the same code. Any other value is logged and refused
			// with G118. The ZOID decides where the group goes: personal groups use
			// createPersonalGroup, org groups use createOrgGroup with the exposure.
			GroupType gt = GroupType.valueOf(groupType);
			if (groupType == -1 || gt.getType() == groupType) {
				String zgid;
				if (!IAMUtil.isValidZid(ZOID)) {
					zgid = GroupUtil.createPersonalGroup(groupName, description, gt, ZUID);
				} else {
					zgid = GroupUtil.createOrgGroup(ZOID, groupName, description, gt, ZUID, groupExposure);
				}

				// Members are added through Util.GROUPAPI after the group exists. If adding them
				// fails, the method throws but the created group stays. Null lists add nobody.
				long zgidLong = Util.getLong(zgid);
				Util.GROUPAPI.addMembersInGroup(moderators, members, zgidLong);

				return zgidLong;
			}

			LOGGER.log(Level.WARNING, "Unsupported Group Type : {0}, ZOID : {1}, Group Name : {2}, Owner ZUID : {3}", new Object[]{groupType, ZOID, groupName, ownerZUID});
			throw new IAMException(IAMErrorCode.G118);

		} catch (IAMException e) {
			throw e;
		} catch (Exception ex) {
			if (ex.getMessage().indexOf("Duplicate") != -1 && ex.getMessage().indexOf(groupName.toLowerCase()) != -1) {
				throw new IAMException(IAMErrorCode.G103);
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public boolean changeGroupType(long ZGID, int groupType) throws IAMException {
		try {
			if (!IAMUtil.isValidZid(ZGID)) {
				return false;
			}
			if (!AccountsConstants.GroupType.isValidGroupType(groupType)) {
				throw new IAMException(IAMErrorCode.G118);
			}
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if (grp == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			if (!grp.isActive()) {
				throw new IAMException(IAMErrorCode.G131);
			}
			GroupURI guri = Accounts.getGroupURI(grp.getZaid(), String.valueOf(ZGID));
			Account.Group g = AccountsProto.Account.Group.newBuilder().setGroupType(groupType).build();
			RestProtoUtil.PUT(guri, g);
			return true;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return false;
			}
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public void addGroupsToUser(String[] moderatedGroups, String[] memberGroups, long ZUID) throws IAMException {
		HashMap<String, Boolean> map = new HashMap<>((moderatedGroups == null ? 0 : moderatedGroups.length) + (memberGroups == null ? 0 : memberGroups.length));
		if (moderatedGroups != null) {
			for (String moderatedGroup : moderatedGroups) {
				map.put(moderatedGroup, true);
			}
		}
		if (memberGroups != null) {
			for (String memberGroup : memberGroups) {
				map.put(memberGroup, false);
			}
		}
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			long ZGID = Util.getLong(it.next());
			// Keys that Util.getLong turns into -1 are skipped instead of failing the whole call.
			if (ZGID == -1) {
				continue;
			}
			addMemberInGroup(ZGID, ZUID, false, map.get(String.valueOf(ZGID)), false);
		}
	}

	/**
	 * Adds one user to several groups with the given role, one group at a time, through
	 * addMemberInGroup(zaaid, zgid, zuid, role). Entries equal to -1 are skipped. Groups that
	 * return false are collected in missedZGIDS for the INFO log. The return value only shows
	 * whether zgids was non-null, and an exception from any group stops the loop at that group.
	 */
	public boolean addUserToGroups(long zaaid, long zuid, Long[] zgids, int role) throws IAMException {

		List<Long> missedZGIDS = new ArrayList();
		if (zgids != null) {
			for (Long zgid : zgids) {
				if (zgid != -1 && !addMemberInGroup(zaaid, zgid, zuid, role)) {
					missedZGIDS.add(zgid);
				}
			}
			LOGGER.log(Level.INFO, "Failed to add the user {0} in following groups, {1} ", new Object[]{zuid, missedZGIDS});
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Wraps a single user for addMembersInGroup. A ZAAID that resolves to no ZAID gives false
	 * before any group lookup or permission check.
	 */
	public boolean addMemberInGroup(long zaaid, long zgid, long zuid, int role) throws IAMException {

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Long[] ZuidArray = {zuid};
		if (zaid == null) {
			return false;
		}
		return addMembersInGroup(zaaid, zgid, ZuidArray, role);

	}

	@Override
	public boolean addMemberInGroup(long ZGID, long ZUID, boolean isOwner, boolean isModerator, boolean isConfirmed) throws IAMException {
		// Routes to the String-ZGID overload, which holds the validation and add logic.
		return addMemberInGroup(String.valueOf(ZGID), ZUID, isOwner, isModerator, isConfirmed);
	}

	/**
	 * Adds a user to group.
	 *
	 *
	 * @param ZGID Group ID
	 * @param ZUID User ID
	 * @param isOwner User is Group owner (not used)
	 * @param isModerator User is Group moderator
	 * @param isConfirmed User is confirmed
	 * @return true if the user is added to or invited to the group, otherwise false.
	 * @throws IAMException
	 */
	public boolean addMemberInGroup(String ZGID, long ZUID, boolean isOwner, boolean isModerator, boolean isConfirmed) throws IAMException {
		// Order of checks: an invalid ZGID returns false; then a missing or inactive group throws
		// G101 or G131; then a missing or inactive user throws U101 or U120. Only after all of
		// these is the confirmed flag settled.
		if (!IAMUtil.isValidZid(ZGID)) {
			return false;
		}
		Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(ZGID));
		if (grp == null) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (!grp.isActive()) {
			throw new IAMException(IAMErrorCode.G131);
		}
		User user = Util.USERAPI.getUser(ZUID);
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101);
		}
		if (!user.isActive()) {
			throw new IAMException(IAMErrorCode.U120);
		}
		// A user in the same ZAID as the group is always added directly, whatever isConfirmed
		// said. Users from other accounts keep the caller's flag, so with false they get an
		// invitation instead of a member row.
		if (grp.getZaid().equals(user.getZaid())) {
			isConfirmed = true;
		}
		// grp is a Group, so this calls the Group overload of isNonOrgMembersAllowed: org groups
		// give false, groups without an owner give true, otherwise the owner's policy decides.
		// canAddMember throws G106 or Z101 for a user who is not allowed. It returns false when a
		// member row already exists, and this method then returns false without writing.
		boolean isNonOrgMembersAllowed = isNonOrgMembersAllowed(grp);
		String zuid = String.valueOf(user.getZUID());
		if (canAddMember(grp, grp.getZaid(), isNonOrgMembersAllowed, zuid, user.getZaid())) {
			try {
				String zgid = String.valueOf(grp.getZGID());
				// Confirmed users get a member row through GroupUtil.addGroupMember, with the
				// moderator flag as 1 or 0. Others get an invitation keyed by their primary email
				// address. Exceptions from either write that are not IAMException are wrapped as
				// Z101.
				if (isConfirmed) {
					GroupUtil.addGroupMember(grp.getZaid(), zgid, zuid, ProtoConverterUtil.booleanToInt(isModerator), 1);
				} else {
					String emailid = Util.USERAPI.getPrimaryEmail(ZUID).getEmailId();
					GroupUtil.addGroupInvitation(grp.getZaid(), zgid, zuid, emailid);
				}
			} catch (IAMException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
			return true;
		}
		return false;
	}

	/**
	 * Makes child_ZGID a subgroup of parent_ZGID. Both groups must resolve to a ZAID (false
	 * otherwise), neither may be in PERSONAL_GROUP_SPACE (G120), and both must share one ZAID
	 * (G119). If the parent already has a member row keyed by the child id, nothing is written and
	 * false is returned, so linking twice changes nothing. Otherwise GroupUtil.addSubGroup creates
	 * the link.
	 */
	public boolean linkSubGroupToGroup(long parent_ZGID, long child_ZGID) throws IAMException {
		try {
			String parentzaid = RestProtoUtil.getZAIDFromZGID(parent_ZGID);
			String childzaid = RestProtoUtil.getZAIDFromZGID(child_ZGID);
			LOGGER.log(Level.INFO, "Obtained zgids {0} and {1}", new Object[]{parent_ZGID, child_ZGID});

			if (parentzaid == null || childzaid == null) {
				return false;
			}
			if (parentzaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE) || childzaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE)) {
				throw new IAMException(IAMErrorCode.G120);
			}
			if (!parentzaid.equals(childzaid)) {
				throw new IAMException(IAMErrorCode.G119);
			}

			Account.Group.GroupMember gm = RestProtoUtil.GET(Accounts.getGroupMemberURI(parentzaid, parent_ZGID, child_ZGID));
			if (gm != null) {
				return false;
			}
			GroupUtil.addSubGroup(parentzaid, parent_ZGID, child_ZGID);
			return true;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Removes the link only when the parent has a type 2 member row for the child and the child's
	 * group record can still be read; otherwise it returns false. Type 2 is the row type that
	 * hasSubGroups and getSubGroups also read. The result is whatever the DELETE of that member
	 * row reports.
	 */
	public boolean unlinkSubGroupFromGroup(long parent_ZGID, long child_ZGID) throws IAMException {
		try {
			String parentzaid = RestProtoUtil.getZAIDFromZGID(parent_ZGID);
			String childzaid = RestProtoUtil.getZAIDFromZGID(child_ZGID);
			LOGGER.log(Level.INFO, "Obtained zgids {0} and {1}", new Object[]{parent_ZGID, child_ZGID});

			boolean isSubGroup = Accounts.getGroupMemberURI(parentzaid, parent_ZGID, child_ZGID).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 2))
					.build().GET() != null;
			Account.Group ch_grp = RestProtoUtil.GET(Accounts.getGroupURI(childzaid, child_ZGID));
			if (!isSubGroup || ch_grp == null) {
				return false;
			}
			return RestProtoUtil.DELETE(Accounts.getGroupMemberURI(parentzaid, parent_ZGID, child_ZGID));
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Bulk unlink that reports a result for each id instead of failing on the first problem. The
	 * input must hold between 1 and 1000 ids (Z101, U122), and the parent must resolve to a ZAID
	 * (O121). The parent's member rows whose id is in the list are read page by page. Each
	 * requested id lands under one key of the result map: "SUCCESS", "DELETE_FAILURE",
	 * "NOT_SUBGROUPS", "INVAILD_ZGIDS", or an error code or message for a failed delete. Callers
	 * match these exact strings.
	 */
	public Map<String, List<String>> unlinkSubGroupsFromGroup(long parent_ZGID, String[] child_ZGIDS) throws IAMException {
		try {
			if (child_ZGIDS == null || child_ZGIDS.length < 1) {
				throw new IAMException(IAMErrorCode.Z101, "Child ZGID's cannot be null");
			}
			if (child_ZGIDS.length > 1000) {
				throw new IAMException(IAMErrorCode.U122);
			}
			String parentzaid = RestProtoUtil.getZAIDFromZGID(parent_ZGID);
			if (!IAMUtil.isValid(parentzaid)) {
				throw new IAMException(IAMErrorCode.O121);
			}
			Map<String, List<String>> result = new HashMap<String, List<String>>();
			Criteria memberCriteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, child_ZGIDS);
			GroupMemberURI childGrpsURI = Accounts.getGroupMemberURI(parentzaid, parent_ZGID).getQueryString().setCriteria(memberCriteria).build();
			while (childGrpsURI.hasNext()) {
				Account.Group.GroupMember[] childGrps = childGrpsURI.next();
				// A page with no rows means none of the requested ids has a row under the parent.
				// All of them are then reported under "INVAILD_ZGIDS" and the map is returned at
				// once.
				if (childGrps == null || childGrps.length < 1) {
					LOGGER.log(Level.INFO, "No subGroups for ParentZGID : ", parent_ZGID);
					result.put("INVAILD_ZGIDS", Arrays.asList(child_ZGIDS));
					return result;
				} else {
					List<String> validChildGrps = new ArrayList();
					// Worked case: ids ["11","12","13"], where 11 is a type 2 row that deletes, 12
					// is a type 1 row and 13 has no row. The result is SUCCESS [11], NOT_SUBGROUPS
					// [12] and INVAILD_ZGIDS [13]. A row of any type other than 2 is never deleted
					// here.
					for (Account.Group.GroupMember childGrp : childGrps) {
						validChildGrps.add(childGrp.getZuid());
						if (childGrp.getType() == 2) {
							try {
								boolean isDeleted = RestProtoUtil.DELETE(Accounts.getGroupMemberURI(parentzaid, parent_ZGID, childGrp.getZuid()));
								if (isDeleted) {
									if (!result.containsKey("SUCCESS")) {
										result.put("SUCCESS", new ArrayList<String>());
									}
									result.get("SUCCESS").add(childGrp.getZuid());
								} else {
									if (!result.containsKey("DELETE_FAILURE")) {
										result.put("DELETE_FAILURE", new ArrayList<String>());
									}
									result.get("DELETE_FAILURE").add(childGrp.getZuid());
								}
							} catch (Exception e) {
								LOGGER.log(Level.INFO, "Exception while unlinking subGroup from parent Group {0}, ChildZGID {1} -- {2}", new Object[]{parent_ZGID, childGrp.getZuid(), e});
								String errorKey = e instanceof IAMException ? ((IAMException) e).getErrorCode() : e.getMessage();
								if (!result.containsKey(errorKey)) {
									result.put(errorKey, new ArrayList<String>());
								}
								result.get(errorKey).add(childGrp.getZuid());
							}
						} else {
							if (!result.containsKey("NOT_SUBGROUPS")) {
								result.put("NOT_SUBGROUPS", new ArrayList<String>());
							}
							result.get("NOT_SUBGROUPS").add(childGrp.getZuid());
						}
					}
					// Requested ids that have no row in the current page are reported under
					// "INVAILD_ZGIDS".
					for (String child_ZGID : child_ZGIDS) {
						if (!validChildGrps.contains(child_ZGID)) {
							if (!result.containsKey("INVAILD_ZGIDS")) {
								result.put("INVAILD_ZGIDS", new ArrayList<String>());
							}
							result.get("INVAILD_ZGIDS").add(child_ZGID);
						}
					}
				}
			}
			return result;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Decides from the proto's createdBy field. When the creator id is not -1, the answer is that
	 * creator's CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS policy. A missing field or "-1" allows
	 * non-org members, and a null group disallows them.
	 */
	protected boolean isNonOrgMembersAllowed(Account.Group grp) throws IAMException {

		if (grp == null) {
			return false;
		}

		long createdBy = -1L;
		if (grp.hasCreatedBy() && (createdBy = Long.parseLong(grp.getCreatedBy())) != -1) {
			return Util.AUTHAPI.isUserAllowed(createdBy, Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName());
		}

		return true;
	}

	/**
	 * Decides whether one user may be added to a group. It returns false only for a null group or
	 * when a member row for the user already exists. A user who breaks the org rules makes it
	 * throw (G106 or Z101) instead. Batch callers call it before their single write, so the throw
	 * stops them before anything is written.
	 */
	private boolean canAddMember(Group grp, String groupZaid, boolean isNonOrgMembersAllowed, String memberZuid, String memberZaid) throws IAMException {

		if (grp == null) {
			return false;
		}
		// A personal-space group of any type other than IAM accepts every user and returns true
		// here. This happens before the org rules and before the existing-member lookup, so that
		// lookup does not run for such groups.
		if (grp != null && PERSONAL_GROUP_SPACE.equals(groupZaid) && grp.getType() != AccountsConstants.GroupType.IAM.getType()) {
			return true;
		}
		// The owner's ZAID is looked up only when the group has a valid owner ZUID. Otherwise it
		// stays null, which the personal-group rules below depend on.
		String ownerZaid = null;
		if (Util.isValid(grp.getGroupOwnerZUID())) {
			ownerZaid = RestProtoUtil.getZAIDFromZUID(grp.getGroupOwnerZUID());
		}
		// org group
		if (!PERSONAL_GROUP_SPACE.equals(groupZaid)) {
			if (!groupZaid.equals(memberZaid)) {
				throw new IAMException(IAMErrorCode.G106);
			}
		} // personal group
		else {
			// Personal group with non-org members disallowed: the member's ZAID must equal the
			// owner's. A null member ZAID, or a null owner ZAID, throws Z101.
			if (!isNonOrgMembersAllowed) {
				// can't add non-org user in personal group
				if (memberZaid == null || !memberZaid.equals(ownerZaid)) {
					throw new IAMException(IAMErrorCode.Z101);
				}
			} // can add non-org user in personal group
			else {
				// Personal group with non-org members allowed: a member from a different account
				// than the owner still needs that policy personally. When the owner ZAID is
				// unknown, this check is skipped.
				if (Util.isValid(ownerZaid) && !ownerZaid.equals(memberZaid)) {
					if (!Util.AUTHAPI.isUserAllowed(Long.parseLong(memberZuid), Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName())) {
						throw new IAMException(IAMErrorCode.Z101);
					}
				}
			}
		}
		// An existing member row of any type for this id gives false, which callers treat as
		// nothing to add.
		Account.Group.GroupMember gm = RestProtoUtil.GET(Accounts.getGroupMemberURI(groupZaid, grp.getZGID(), memberZuid));
		if (gm != null) {
			return false;
		}
		return true;
	}

	/**
	 * Status 1 maps to confirmed; any other value goes through the unconfirmed path.
	 */
	public boolean addMemberInGroup(long ZGID, long ZUID, boolean isOwner, boolean isModerator, int status) throws IAMException {
		return addMemberInGroup(ZGID, ZUID, isOwner, isModerator, (status == 1));
	}

	/**
	 * Adds list of users to group.
	 *
	 * @param zaaid ZAAID of the account the group belongs to
	 * @param ZGID Group ID
	 * @param ZUIDs users to be added
	 * @param role role given to the added members
	 * @return true if members were added, otherwise false
	 * @throws IAMException
	 */
	public boolean addMembersInGroup(long zaaid, long ZGID, Long[] ZUIDs, int role) throws IAMException {

		// Checks run before the ids are looked at. The group must exist and be active, and the
		// current user must belong to the ZAID resolved from zaaid; a ZAAID that resolves to null
		// therefore fails with ACL01. For a PRIVATE group the caller must also be an org admin or
		// a moderator of that group. Other exposures let any user of the account add members.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (!grp.isActive()) {
			throw new IAMException(IAMErrorCode.G131);
		}
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser != null && currentUser.getZaid().equals(zaid)) {
			GroupMember gm = Util.GROUPAPI.getGroupMember(ZGID, currentUser.getZUID());
			if (grp.getExposureStatus() == GroupExposure.PRIVATE.getExposureCode()) {
				if (!currentUser.isOrgAdmin() && (gm == null || !gm.isModerator())) {
					// Can add members only in case of orgadmin or
					// groupadmin
					throw new IAMException(IAMErrorCode.ACL01);
				}
			}
		} else {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		// A null or empty id array returns false, but only after the permission checks above.
		int membersLength = ZUIDs == null ? 0 : ZUIDs.length;

		if (membersLength > 0) {
			List<Account.Group.GroupMember> gmsList = new ArrayList();
			// Each id is loaded, and only active users become rows; role goes straight into the
			// moderator field. The rows are written by one GroupUtil.addGroupMembers call with no
			// invitations. If no active user is left, nothing is written and false is returned.
			for (long member_Zuid : ZUIDs) {
				String memberZuidStr = String.valueOf(member_Zuid);
				User u = Util.USERAPI.getUser(member_Zuid);
				if (u.isActive()) {
					Account.Group.GroupMember gmem = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(memberZuidStr).setIsModerator(role).setIsActive(1).build();
					gmsList.add(gmem);
				}
			}
			try {
				if (gmsList.size() > 0) {
					GroupUtil.addGroupMembers(zaid, String.valueOf(grp.getZGID()), gmsList.toArray(new Account.Group.GroupMember[gmsList.size()]), null);
				} else {
					return false;
				}
			} catch (IAMException e) {
				throw e;
			} catch (Exception ex) {
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void addMembersInGroup(String[] moderators, String[] members, long ZGID) throws IAMException {

		int membersLength = members == null ? 0 : members.length;
		int moderatorLength = moderators == null ? 0 : moderators.length;

		if (moderatorLength > 0 || membersLength > 0) {
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if (grp == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			if (!grp.isActive()) {
				throw new IAMException(IAMErrorCode.G131);
			}
			boolean isConfirmed = false;
			// Org groups and non-IAM personal groups get member rows directly. Only a
			// personal-space IAM group gets invitations instead.
			if (!PERSONAL_GROUP_SPACE.equals(grp.getZaid()) || grp.getType() != AccountsConstants.GroupType.IAM.getType()) {
				isConfirmed = true;
			}
			boolean isNonOrgMembersAllowed = isNonOrgMembersAllowed(grp);
			// Members go in first and moderators after, so an id in both arrays ends up a
			// moderator: members ["7","8"] and moderators ["8"] give {7: false, 8: true}. This is
			// the opposite precedence from addGroupsToUser. Null entries are skipped.
			HashMap<String, Boolean> map = new HashMap<String, Boolean>(membersLength + moderatorLength);
			if (members != null) {
				for (String member : members) {
					if (member != null) {
						map.put(member, false);
					}
				}
			}
			if (moderators != null) {
				for (String moderator : moderators) {
					if (moderator != null) {
						map.put(moderator, true);
					}
				}
			}
			List<Account.Group.GroupMember> gmsList = new ArrayList();
			List<GroupInvitation> gisList = new ArrayList();

			// Steps for each id. Ids that Util.getLong maps to -1 are skipped. The user's ZAID is
			// looked up for the org rules, and canAddMember decides. A user that canAddMember
			// rejects with an exception ends the whole call with nothing written, because the
			// write happens after the loop. Invitations get status 0, the value getInvitedMembers
			// uses to find pending ones. Users without a primary email get no invitation.
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String memberZUIDStr = it.next();
				long memberZUID = Util.getLong(memberZUIDStr);
				if (memberZUID == -1) {
					continue;
				}
				String memberZaid = RestProtoUtil.getZAIDFromZUID(memberZUIDStr);
				if (canAddMember(grp, grp.getZaid(), isNonOrgMembersAllowed, memberZUIDStr, memberZaid)) {
					if (isConfirmed) {
						Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(memberZUIDStr).setIsModerator(map.get(memberZUIDStr) ? 1 : 0).setIsActive(1).build();
						gmsList.add(gm);
					} else {
						UserEmail primaryEmail = Util.USERAPI.getPrimaryEmail(memberZUID);
						if (primaryEmail != null) {
							String emailid = primaryEmail.getEmailId();
							GroupInvitation gi = AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteZuid(memberZUIDStr).setInviteEmailId(emailid).setInviteStatus(0).build();
							gisList.add(gi);
						}
					}
				}
			}
			try {
				// One GroupUtil.addGroupMembers call writes the rows and the invitations together,
				// and only when at least one of them exists.
				if (gmsList.size() > 0 || gisList.size() > 0) {
					GroupUtil.addGroupMembers(grp.getZaid(), String.valueOf(grp.getZGID()), gmsList.toArray(new Account.Group.GroupMember[gmsList.size()]), gisList.toArray(new GroupInvitation[gisList.size()]));
				}
			} catch (Exception ex) {
				if (ex instanceof IAMException) {
					throw (IAMException) ex;
				}
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public void addMembersInGroup(Long[] moderators, Long[] members, long ZGID) throws IAMException {
		String[] moderatorsAsString = null;
		if (moderators != null && moderators.length > 0) {
			moderatorsAsString = new String[moderators.length];
			int i = 0;
			for (Long moderator : moderators) {
				if (moderator != -1) {
					moderatorsAsString[i] = String.valueOf(moderator);
					i++;
				}
			}
		}
		String[] membersAsString = null;
		if (members != null && members.length > 0) {
			membersAsString = new String[members.length];
			int i = 0;
			for (Long member : members) {
				if (member != -1) {
					membersAsString[i] = String.valueOf(member);
					i++;
				}
			}
		}
		addMembersInGroup(moderatorsAsString, membersAsString, ZGID);
	}

	@Override
	public boolean changeUserLevel(long ZUID, long ZGID, int level) throws IAMException {
		return updateGroupMemberRole(ZUID, ZGID, level);
	}

	@Override
	public boolean updateGroupMemberRole(long ZUID, long ZGID, int role) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (zaid == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setIsModerator(role).build();
			GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid, ZGID, ZUID);
			RestProtoUtil.PUT(gmuri, gm);
			return true;
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Non-org members are refused for any group whose ZOID is not -1. For a group with ZOID -1 and
	 * no owner they are allowed; otherwise the owner's CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS
	 * policy decides. Each call site in this class passes a Group, so this is the overload they
	 * reach.
	 */
	protected boolean isNonOrgMembersAllowed(Group g) throws IAMException {
		if (g.getZOID() != -1) {
			return false;
		}
		GroupMember owner = g.getOwner();
		if (owner == null) {
			return true;
		}
		return Util.AUTHAPI.isUserAllowed(owner.getZUID(), Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName());
	}

	@Override
	public boolean confirmGroupMembership(long ZGID, User user, String emailId) throws IAMException {
		try {
			Group g = Util.GROUPAPI.getGroup(ZGID);
			boolean isNonOrgMembersAllowed = isNonOrgMembersAllowed(g);
			GroupMember owner = g.getOwner();
			long ownerZOID = -1;
			if (owner != null) {
				ownerZOID = Util.USERAPI.getZOID(owner.getZUID());
			}
			// Example: with non-org members refused, an owner in org 100 and a user in org 200 get
			// the removal and Z101. deleteMemberFromGroup applies its own check on the current
			// user. So a caller who is neither group admin nor passes
			// isAPIAllowedForCurrentUserRole gets ACL01 from that removal instead of the Z101.
			long memberZOID = user.getZOID();

			// can't add non-org user in personal group
			if (!isNonOrgMembersAllowed) {
				// Member org ID not equal to org owner orgs ID(personal group)
				if (memberZOID != ownerZOID) {
					// Delete entry from group member table
					deleteMemberFromGroup(user.getZUID(), ZGID);
					throw new IAMException(IAMErrorCode.Z101, "Policy doesn't support to add non org users");
				}
			} // can add non-org user in personal group
			else {
				// to check whether allowed user which does not have group owner org zoid
				if (memberZOID != -1 && g.getOwner() != null && (ownerZOID != memberZOID)) {
					// When non-org members are allowed, a user whose org is not -1 and differs
					// from the owner's needs the CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS policy
					// personally. Users with ZOID -1, and groups without an owner, skip this
					// check.
					if (!Util.AUTHAPI.isUserAllowed(user.getZUID(), Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName())) {
						// Delete entry from group member table
						deleteMemberFromGroup(user.getZUID(), ZGID);
						throw new IAMException(IAMErrorCode.Z101, user.getZUID() + "'s policy doesn't allow to add in the group");
					}
				}
			}

			GroupInvitation gi = null;
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			// A missing emailId, or no invitation under that email, gives false. An API109 raised
			// while reading the invitation is also turned into false by the catch below.
			if (!IAMUtil.isValid(emailId) || (gi = Accounts.getGroupInvitationURI(zaid, ZGID, emailId).GET()) == null) {
				return false;
			}
			// An invitation bound to a ZUID other than -1 may be accepted only by that user.
			// Unbound ones, such as those inviteUsersToGroup creates for addresses with no
			// account, can be accepted by any user presenting that email.
			if (IAMUtil.getLong(gi.getInviteZuid()) != -1 && IAMUtil.getLong(gi.getInviteZuid()) != user.getZUID()) {
				throw new IAMException(IAMErrorCode.G132);
			}
			// The stored invitation is copied with status 1 and written before the member row. If
			// the member write then fails, the invitation is already marked.
			gi = AccountsProto.Account.Group.GroupInvitation.newBuilder().mergeFrom(gi).setInviteStatus(1).build();
			GroupInvitationURI yuri = Accounts.getGroupInvitationURI(zaid, ZGID, gi.getInviteEmailId());
			RestProtoUtil.PUT(yuri, gi);
			Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(user.getZuid()).setIsModerator(0).setIsActive(1).build();
			GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid, ZGID, user.getZuid());
			RestProtoUtil.POSTonPUT(gmuri, gm);
			return true;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return false;
			} else {
				throw ex;
			}
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Deletes, in one call, the account's type 2 member rows whose member id is ZGID. The group
	 * segment of the URI is the "_@DOUBLE_SLASH@" marker rather than a specific parent ZGID. An
	 * invalid ZAID throws G101, and ZGID -1 returns false before any request.
	 */
	private boolean unlinkFromParentGroups(String zaid, long ZGID) throws Exception {
		if (!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (ZGID == -1) {
			return false;
		}
		return Accounts.getGroupMemberURI(zaid, "_@DOUBLE_SLASH@", ZGID).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 2))
				.build().DELETE();
	}

	@Override
	public boolean deleteGroup(long ZGID) throws IAMException {
		return deleteGroup(String.valueOf(ZGID));
	}

	/**
	 * Removal runs in order: the group's own subgroup links, then its links to parents, then the
	 * group record, then the group's email user record if there is one. The caller must be a group
	 * admin or pass CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole with the two listed roles.
	 * This check is skipped when the thread-local "ignore_api_acl" holds the string "true".
	 */
	public boolean deleteGroup(String zgid) throws IAMException {

		try {
			if (!IAMUtil.isValidZid(zgid)) {
				return false;
			}
			long ZGID = Long.parseLong(zgid);
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if (grp == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) {
				String[] roles = {"IAMAdmininistrator", "IAMSupportAdmin"};
				if (IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), true, roles))) {
					throw new IAMException(IAMErrorCode.ACL01);
				}
			}
			if (hasSubGroups(ZGID)) {
				List<Group> subGroups = Util.GROUPAPI.getSubGroups(ZGID);
				for (Group subGroup : subGroups) {
					unlinkSubGroupFromGroup(ZGID, subGroup.getZGID());
				}
			}
			if (isSubGroup(ZGID)) {
				unlinkFromParentGroups(grp.getZaid(), ZGID);
			}
			// If the group DELETE reports false, the method returns false, but the link removals
			// above have already happened.
			if (!RestProtoUtil.DELETE(Accounts.getGroupURI(grp.getZaid(), ZGID))) {
				return false;
			}
			// A user record under the group's own id is the email account created by
			// addGroupEmail. Its emails and screen name are deleted, and the record is kept with
			// status 4, which addGroupEmail later rejects with G137.
			UserURI userUri = Accounts.getUserURI(grp.getZaid(), ZGID);
			Account.User user = RestProtoUtil.GET(userUri);
			if (user != null) {
				RestProtoUtil.DELETE(Accounts.getUserEmailURI(grp.getZaid(), ZGID));
				RestProtoUtil.DELETE(Accounts.getScreenNameURI(grp.getZaid(), ZGID));
				RestProtoUtil.PUT(userUri, Account.User.newBuilder().setUserStatus(4).build());
			}
			return true;
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Deletes the stored logo file for the group. An id that IAMUtil.isValidZid rejects returns
	 * false, and ResourceException becomes Z101.
	 */
	public boolean deleteGroupLogo(String ZGID) throws IAMException {
		try {
			if (!IAMUtil.isValidZid(ZGID)) {
				return false;
			}
			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(ZGID, PhotoUtil.Type.GROUP));
		} catch (ResourceException ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	public boolean deleteGroupLogo(long ZGID) throws IAMException {
		return deleteGroupLogo(String.valueOf(ZGID));
	}

	@Override
	public boolean deleteMemberFromGroup(long ZUID, long ZGID) throws IAMException {
		try {
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if (grp == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			if ((IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null)))) {
				throw new IAMException(IAMErrorCode.ACL01);
			}
			boolean isInvDeleted = RestProtoUtil.DELETE(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, ZUID)).build());
			boolean isMemberDeleted = RestProtoUtil.DELETE(Accounts.getGroupMemberURI(grp.getZaid(), ZGID, ZUID));
			return (isInvDeleted || isMemberDeleted);
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Shared bulk delete with no permission check of its own; both public overloads check first.
	 * Both deletes use IN criteria over all the ids, and the result is true when either one
	 * removed anything.
	 */
	private boolean deleteMembersFromGroupCommon(String zgid, Long[] memberZUIDs, Group grp) throws IAMException {
		try {
			long ZGID = IAMUtil.getLong(zgid);
			boolean isInvDeleted = false;
			boolean isMemberDeleted = false;

			Criteria invitationCriteria = new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, Criteria.Comparator.IN, (Object[]) memberZUIDs);
			Criteria memberCriteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) memberZUIDs);
			isInvDeleted = RestProtoUtil.DELETE(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID).getQueryString().setCriteria(invitationCriteria).build());
			isMemberDeleted = RestProtoUtil.DELETE(Accounts.getGroupMemberURI(grp.getZaid(), ZGID).getQueryString().setCriteria(memberCriteria).build());
			return (isInvDeleted || isMemberDeleted);
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * For a caller who is not a group admin, the outcome depends on the setting
	 * "delete.group.members.acl.validation.enabled". "true" throws ACL01; any other value (default
	 * "false") only writes an INFO log and the delete goes ahead. Unlike the long overload, this
	 * check does not use CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole.
	 */
	public boolean deleteMembersFromGroup(String zgid, Long[] memberZUIDs) throws IAMException {
		if (!IAMUtil.isValidZid(zgid)) {
			return false;
		}
		Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
		if (grp == null) {
			throw new IAMException(IAMErrorCode.G101);
		}

		if (IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()))) {
			if ("true".equals(AccountsConfiguration.getConfiguration("delete.group.members.acl.validation.enabled", "false"))) {
				throw new IAMException(IAMErrorCode.ACL01);
			} else {
				LOGGER.log(Level.INFO, "Non-admin user {0} deleted members {1} from group id {2} in service {3}", new Object[]{IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZuid() : null, Arrays.asList(memberZUIDs), zgid, IAMProxy.getCurrentServiceId()});
			}
		}

		return deleteMembersFromGroupCommon(zgid, memberZUIDs, grp);
	}

	/**
	 * ZGID -1 gives false. Otherwise the caller must be a group admin or pass the role check;
	 * there is no configuration switch here.
	 */
	public boolean deleteMembersFromGroup(long ZGID, Long[] memberZUIDs) throws IAMException {
		if (ZGID == -1) {
			return false;
		}

		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null) {
			throw new IAMException(IAMErrorCode.G101);
		}

		if (IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null))) {
			throw new IAMException(IAMErrorCode.ACL01);
		}

		return deleteMembersFromGroupCommon(String.valueOf(ZGID), memberZUIDs, grp);
	}

	@Override
	public List<GroupMember> getInvitedMembers(long ZGID) throws IAMException {
		try {
			String zgid = String.valueOf(ZGID);
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			if (zaid == null) {
				return null;
			}
			GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0)).build();
			GroupInvitation gis[] = RestProtoUtil.GETS(giuri);
			if (gis == null || gis.length <= 0) {
				return null;
			}

			return ProtoToZliteUtil.toGroupMembers(zaid, zgid, new ArrayList(Arrays.asList(gis)));

		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return null;
			}
			throw ex;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Same status 0 filter as getInvitedMembers, but returns only the email addresses. An empty
	 * result is returned as null rather than an empty list.
	 */
	public List<String> getInvitedMemberEmailIDs(long ZGID) throws IAMException {
		try {
			String zgid = String.valueOf(ZGID);
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			List<String> emails = new ArrayList();
			if (zaid != null) {
				GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0)).build();
				GroupInvitation gis[] = RestProtoUtil.GETS(giuri);
				if (gis != null && gis.length > 0) {
					for (GroupInvitation gi : gis) {
						emails.add(gi.getInviteEmailId());
					}
				}
			}
			return emails.isEmpty() ? null : emails;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return null;
			}
			throw ex;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<Group> getSubGroups(long ZGID) throws IAMException {
		String zgid = String.valueOf(ZGID);
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		if (zaid == null) {
			return null;
		}
		Account.Group.GroupMember[] gms = RestProtoUtil.GETS(Accounts.getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 2)).build());
		if (gms != null) {
			List<Group> subGroupList = new ArrayList<>();
			for (Account.Group.GroupMember gm : gms) {
				Group g = Util.GROUPAPI.getGroup(Long.valueOf(gm.getZuid()));
				subGroupList.add(g);
			}
			return !subGroupList.isEmpty() ? subGroupList : null;
		}
		return null;
	}

	@Override
	public List<Group> getAllSubGroups(long ZGID) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (zaid == null) {
				return null;
			}
			List<Group> d_subGroups = Util.GROUPAPI.getSubGroups(ZGID);
			LinkedHashMap<String, Group> subGroupMap = new LinkedHashMap<String, Group>();
			for (Group subGrp : d_subGroups) {
				List<Group> subGroups = new ArrayList();
				if (!subGroupMap.containsKey(String.valueOf(subGrp.getZGID())) || subGroupMap.isEmpty()) {
					subGroupMap.put(String.valueOf(subGrp.getZGID()), subGrp);
					if (hasSubGroups(subGrp.getZGID())) {
						subGroups = Util.GROUPAPI.getAllSubGroups(subGrp.getZGID());
					}
					if (!subGroups.isEmpty() && subGroups != null) {
						for (Group g : subGroups) {
							subGroupMap.put(String.valueOf(g.getZGID()), g);
						}
					}
				}
				if (subGroupMap.size() > 100) {
					throw new IAMException(IAMErrorCode.G123);
				}
			}
			return !subGroupMap.isEmpty() ? new ArrayList<Group>(subGroupMap.values()) : null;
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public List<Long> getAllSubGroupIDs(long ZGID) throws IAMException {
		List<Group> subGroups = Util.GROUPAPI.getAllSubGroups(ZGID);
		if (subGroups != null && !subGroups.isEmpty()) {
			List<Long> subGroupIDs = new ArrayList<>();
			for (Group grp : subGroups) {
				subGroupIDs.add(grp.getZGID());
			}
			return subGroupIDs;
		}
		return null;
	}

	/**
	 * Returns the name of one IAM-type group of the org. The query is sorted on CREATED_TIME with
	 * the order flag false, and the single GET returns the first match. ZOID -1 throws O101; no
	 * match or API109 gives null.
	 */
	public String getLastAddedGroupName(long ZOID) throws IAMException {
		try {
			if (ZOID == -1) {
				throw new IAMException(IAMErrorCode.O101, "Org ID cannot be -1");
			}
			GroupURI guri = Accounts.getGroupURI(ZOID);
			guri.setQueryString(guri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, GroupType.IAM.getType())).setOrderBy(Accounts.RESOURCE.GROUP.CREATED_TIME.column(), false));
			Account.Group g = RestProtoUtil.GET(guri);
			if (g == null) {
				return null;
			}
			return g.getGroupName();
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return null;
			}
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public Group getGroup(long ZGID) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (zaid == null) {
				return null;
			}
			GroupURI guri = Accounts.getGroupURI(zaid, ZGID);
			Account.Group g = Util.isEnabledLazyGroupLoading() ? RestProtoUtil.GET(guri) : RestProtoUtil.GET(ProtoToZliteUtil.toGroupURIWithSubResources(guri));
			return ProtoToZliteUtil.toGroup(g);
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<GroupMember> getGroupMembers(long ZGID) throws IAMException {
		return Util.GROUPAPI.iGetGroupMembers(ZGID, 0, Util.getProxyAPIResultsThreshold());
	}

	@Override
	public boolean isGroupLogoExists(long ZGID) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (zaid == null) {
				return false;
			}
			GroupLogoURI guri = Accounts.getGroupLogoURI(zaid, ZGID);
			return RestProtoUtil.GET(guri) != null;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return false;
			} else {
				throw ex;
			}
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Rejects an invalid name with G136 before any lookup, then updates only the name. Passing
	 * null as the description leaves it unchanged.
	 */
	public boolean updateGroupName(long ZGID, String newName) throws IAMException {
		if (!IAMUtil.isValid(newName)) {
			throw new IAMException(IAMErrorCode.G136);
		}
		return updateGroup(ZGID, newName, null);
	}

	/**
	 * Permission wrapper: the group must exist and be active, and the current user must be a group
	 * admin or pass the role check, otherwise ACL01. Status -1 and a null department head mean
	 * those fields are left alone.
	 */
	public boolean updateGroup(long ZGID, String newName, String description) throws IAMException {
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (!grp.isActive()) {
			throw new IAMException(IAMErrorCode.G131);
		}
		if (IAMUtil.getCurrentUser() != null && (grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) || CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null))) {
			return updateGroup(ZGID, newName, description, -1, null);

		}
		throw new IAMException(IAMErrorCode.ACL01);
	}

	/**
	 * Builds a partial update holding only the fields that change, and sends nothing when none do,
	 * while still returning true. A name is sent only when valid and different. A description is
	 * sent when non-null and different. Status is sent only as 1 to activate an inactive group or
	 * 0 to deactivate an active one, so -1 is ignored. A department head is sent only for
	 * DEPARTMENT groups whose ZOID matches that user's. There is no permission check here.
	 */
	public boolean updateGroup(long ZGID, String groupName, String description, int status, String departmentHead) throws IAMException {
		try {
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if (grp == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			boolean doPut = false;
			Account.Group.Builder g = AccountsProto.Account.Group.newBuilder();
			if (IAMUtil.isValid(groupName) && !groupName.equals(grp.getGroupName())) {
				doPut = true;
				g.setGroupName(groupName);
			}
			if (description != null && !description.equals(grp.getDescription())) {
				doPut = true;
				g.setGroupDescription(description);
			}
			if ((status == 1 && !grp.isActive()) || (status == 0 && grp.isActive())) {
				doPut = true;
				g.setIsActive(status);
			}
			if (departmentHead != null && grp.getType() == GroupType.DEPARTMENT.getType() && Util.USERAPI.getUser(Long.parseLong(departmentHead)).getZOID() == grp.getZOID()) {
				doPut = true;
				g.setDepartmentHead(departmentHead);
			}
			if (doPut) {
				RestProtoUtil.PUT(Accounts.getGroupURI(grp.getZaid(), ZGID), g.build());
			}
		} catch (IAMException ex) {
			if (ex.getMessage().indexOf("Duplicate") != -1 && ex.getMessage().indexOf(groupName) != -1) {
				throw new IAMException(IAMErrorCode.G103);
			}
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
		return true;
	}

	@Override
	public boolean rejectGroupMembership(long ZGID, long ZUID) throws IAMException {

		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if (zaid == null) {
			return false;
		}
		GroupInvitationURI grpinviuri = Accounts.getGroupInvitationURI(zaid, ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, ZUID)).build();
		GroupInvitation grpinvi = GroupInvitation.newBuilder().setInviteStatus(2).build();
		RestProtoUtil.PUT(grpinviuri, grpinvi);
		return true;
	}

	@Override
	public String addMembersInGroup(long ZGID, long ZUID1, String emailIds) throws IAMException {

		try {
			Group g = Util.GROUPAPI.getGroup(ZGID);
			if (g == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			if (!Util.isValid(emailIds)) {
				throw new IAMException(IAMErrorCode.G107);
			}
			emailIds = emailIds.replaceAll("\n", "");
			String[] emailIdArray = emailIds.split(",");
			EmailURI euri = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailIdArray)).build();
			AgentResourceProto.ZAID.ZUID.Email[] emails = RestProtoUtil.getAllMessages(euri);
			if (emails == null || emails.length <= 0) {
				return null;
			}

			Map<String, String> emailMap = new HashMap<String, String>(emails.length);
			String[] addZuids = new String[emails.length];
			int i = 0;
			for (AgentResourceProto.ZAID.ZUID.Email email : emails) {
				addZuids[i] = email.getZuid();
				i++;
				emailMap.put(email.getZuid(), email.getEmailId());
			}

			GroupMemberURI gmuri = Accounts.getGroupMemberURI(g.getZaid(), ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) addZuids)).build();
			Account.Group.GroupMember[] gms = RestProtoUtil.getAllMessages(gmuri);
			List<String> addZuidsList = new ArrayList<String>(Arrays.asList(addZuids));

			if (gms != null && gms.length > 0) {
				for (Account.Group.GroupMember gm : gms) {
					if (addZuidsList.contains(gm.getZuid())) {
						addZuidsList.remove(gm.getZuid());
					}
				}
			}
			addMembersInGroup(null, addZuidsList.toArray(new String[addZuidsList.size()]), ZGID);
			StringBuilder builder = new StringBuilder(addZuidsList.size() * 10);
			for (String eachZuid : addZuidsList) {
				builder.append(emailMap.get(eachZuid)).append(",");
			}
			return builder.toString();
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public String addMembersInGroup(long ZGID, String emailIds) throws IAMException {
		return addMembersInGroup(ZGID, -1, emailIds);
	}

	/**
	 * Returns the creator id from the group record's createdBy field. An invalid ZAID throws G101;
	 * a missing group or API109 gives -1.
	 */
	public Long getGroupOwner(long ZGID) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if (!IAMUtil.isValidZid(zaid)) {
			throw new IAMException(IAMErrorCode.G101);
		}
		try {
			if (zaid != null) {
				Account.Group g = RestProtoUtil.GET(Accounts.getGroupURI(zaid, ZGID));
				if (g != null) {
					return Long.valueOf(g.getCreatedBy());
				}
			}
			return -1L;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return -1L;
			} else {
				throw ex;
			}
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * With subgroups, the count is the size of the id map from
	 * RestProtoUtil.loadMemberIDsWithSubGroups. Without subgroups, it counts the group's type 1
	 * member rows. No ZAID gives 0 and API109 gives -1, so callers can tell the two apart.
	 */
	public Long getGroupMemberCount(long ZGID) throws IAMException {
		try {
			long count = 0L;
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (zaid == null) {
				return 0L;
			}
			if (hasSubGroups(ZGID)) {
				Map<String, String> mp = RestProtoUtil.loadMemberIDsWithSubGroups(zaid, ZGID);
				count = mp != null ? mp.size() : 0L;
			} else {
				count = RestProtoUtil.COUNT(Accounts.getGroupMemberURI(zaid, ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1)).build());
			}
			return count;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return -1L;
			} else {
				throw ex;
			}
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Counts only the group's own type 2 rows, that is, its immediate subgroups. No ZAID gives 0
	 * and API109 gives -1.
	 */
	public Long getSubGroupCount(long ZGID) throws IAMException {
		try {
			long count = 0L;
			String zgid = String.valueOf(ZGID);
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			if (zaid == null) {
				return 0L;
			}
			count = RestProtoUtil.COUNT(Accounts.getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 2)).build());
			return count;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return -1L;
			} else {
				throw ex;
			}
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Passes null as the name, which updateGroup leaves unchanged.
	 */
	public boolean updateGroupDescription(long ZGID, String description) throws IAMException {
		return updateGroup(ZGID, null, description);
	}

	@Override
	public boolean isGroupMember(long ZGID, long ZUID) throws IAMException {
		try {
			return getGroupMember(ZGID, ZUID) != null;
		} catch (IAMException ex) {
			if (IAMErrorCode.U127 == ex.getErrorCodeObj()) {
				return false;
			} else {
				throw ex;
			}
		}
	}

	/**
	 * Invite users to join in the Group.
	 *
	 * @param ZGID Group ID
	 * @param ownerZUID User ID
	 * @param emailIds email addresses to invite
	 * @throws IAMException
	 */
	public void inviteUsersToGroup(long ZGID, long ownerZUID, String[] emailIds) throws IAMException {
		// Stores invitations without sending any mail.
		inviteUsersToGroup(ZGID, ownerZUID, emailIds, false, null, null, null, null);
	}

	/**
	 * Null emailIds throws Z101, and an empty array does nothing, not even the group lookup.
	 * Otherwise, after the group and permission checks, the caller's transaction limit is checked
	 * (U148). BruteForceController is incremented once per call, not once per address. Registered
	 * users are checked first; invitations are then built in input order, skipping existing
	 * members, and stored together in one GroupUtil.addGroupInvitations call at the end.
	 */
	public void inviteUsersToGroup(long ZGID, long ownerZUID, String[] emailIds, boolean sendMail, String redirectUrl, String message, String language, String ipAddress) throws IAMException {
		try {
			if (emailIds == null) {
				throw new IAMException(IAMErrorCode.Z101, "Email Ids cannot be null");
			}
			if (emailIds.length > 0) {
				Group grp = Util.GROUPAPI.getGroup(ZGID);
				if (grp == null) {
					throw new IAMException(IAMErrorCode.G101);
				}
				if (!grp.isActive()) {
					throw new IAMException(IAMErrorCode.G131);
				}
				if ((IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null)))) {
					throw new IAMException(IAMErrorCode.ACL01);
				}
				// IAMUtil.getCurrentUser() is non-null here, because the permission check above
				// throws for a null user. Its ZUID keys both the limit check and the increment.
				String[] params = new String[]{IAMUtil.getCurrentUser().getZuid()};
				if (DosControllerUtil.isUserTransactionLimitExceeded(params)) {
					LOGGER.log(Level.INFO, "@@@@@Email sent is blocked due to threshold reach - zuid:{0}, mail_type:{1}", new Object[]{IAMUtil.getCurrentUser().getZuid(), SendMail.MailType.GROUP_INVITATION.name()});
					throw new IAMException(IAMErrorCode.U148);
				}
				EmailURI euri = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailIds)).build();
				AgentResourceProto.ZAID.ZUID.Email[] emails = RestProtoUtil.GETS(euri);
				Map<String, AgentResourceProto.ZAID.ZUID.Email> emailMap = null;
				// One IN query finds the registered addresses. A user whose record is missing, who
				// has user status 3 (the status addGroupEmail gives a group's own email account),
				// or who has real status 5 is only logged and left out of emailMap. For an org
				// group, a user of another org throws G130 and stops the whole call before any
				// mail is sent or invitation stored.
				if (emails != null && emails.length > 0) {
					emailMap = new HashMap<String, AgentResourceProto.ZAID.ZUID.Email>(emails.length);
					for (AgentResourceProto.ZAID.ZUID.Email email : emails) {
						User user = Util.USERAPI.getUser(email.getEmailId());
						if (user == null) {
							LOGGER.log(Level.INFO, "No such user for given email-id : {0} ", new Object[]{String.valueOf(email.getEmailId())});
						} else if (user.getUserStatus() == 3) {
							LOGGER.log(Level.INFO, "Cannot invite a Group Mail Id : {0} ", new Object[]{String.valueOf(email.getEmailId())});
						} else if (5 == user.getUserRealStatus()) {
							LOGGER.log(Level.INFO, "User has been marked as spam email-id : {0} ", new Object[]{String.valueOf(email.getEmailId())});
						} else {
							if (grp.getZOID() != -1 && grp.getZOID() != user.getZOID()) {
								throw new IAMException(IAMErrorCode.G130);
							}
							emailMap.put(email.getEmailId().toLowerCase(), email);
						}
					}
				}
				// memberCount starts at 1 and the loop stops once it passes the limit, so at most
				// memberlimit invitations are made: a limit of 2 with 3 new addresses gives 2. The
				// -1 used when the check is disabled never stops the loop.
				List<GroupInvitation> grpInvList = new ArrayList<GroupInvitation>();
				int memberCount = 1;
				long memberlimit = GroupUtil.isEnabledGroupMemberLimitCheck() ? GroupUtil.getMaxAllowedGroupsMembersCount() : -1;
				for (String emailId : emailIds) {
					if (memberlimit > 0 && memberCount > memberlimit) {
						break;
					}
					String zuid = RestProtoUtil.getZUIDFromEmail(emailId);
					// Addresses whose user is already a member get no invitation and do not count
					// toward the limit. The others get an invitation with status 0, bound to the
					// user's ZUID only when the address passed the checks above. An address with
					// no account, or one left out above, is still invited, but unbound. Mail goes
					// out inside the loop, before the invitations are stored, so a storage failure
					// comes after the mails were sent.
					if (Util.GROUPAPI.getGroupMember(ZGID, IAMUtil.getLong(zuid)) == null) {
						String invZuid = (emailMap != null && emailMap.containsKey(emailId.toLowerCase())) ? emailMap.get(emailId.toLowerCase()).getZuid() : null;
						GroupInvitation.Builder giB = GroupInvitation.newBuilder().setInviteEmailId(emailId).setInviteStatus(0);
						if (invZuid != null) {
							giB.setInviteZuid(invZuid);
						}
						if (sendMail) {
							LOGGER.log(Level.FINE, "Send mail {0}", sendMail);
							MailUtil.sendGroupConfirmation(String.valueOf(ZGID), emailId, redirectUrl, language, message, ipAddress);
						}
						grpInvList.add(giB.build());
						memberCount++;
					}
				}
				BruteForceController.increment(AccountsInternalConst.AdvanceBruteForceControllerUsecases.userTn.name(), params);

				if (grpInvList.size() > 0) {
					GroupUtil.addGroupInvitations(grp.getZaid(), String.valueOf(ZGID), grpInvList.toArray(new GroupInvitation[grpInvList.size()]));
				}
			}
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public boolean updateGroupInvitationStatus(long ZGID, String emailId, int invitationStatus) throws IAMException {

		try {
			if (!IAMUtil.isValidEmailId(emailId)) {
				throw new IAMException(IAMErrorCode.U104);
			}
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if (grp == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			if (!grp.isActive()) {
				throw new IAMException(IAMErrorCode.G131);
			}
			if (IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null))) {
				throw new IAMException(IAMErrorCode.ACL01);
			}
			GroupInvitation gi = AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteStatus(invitationStatus).build();
			GroupInvitationURI yuri = Accounts.getGroupInvitationURI(grp.getZaid(), ZGID, emailId);
			RestProtoUtil.PUT(yuri, gi);

			if (1 == invitationStatus) {
				gi = RestProtoUtil.GET(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID, emailId));
				if (gi != null && Util.isValid(gi.getInviteZuid()) && Long.parseLong(gi.getInviteZuid()) != -1) {
					GroupUtil.addGroupMember(grp.getZaid(), String.valueOf(ZGID), gi.getInviteZuid(), 1, 1);
				}
			}
			return true;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Deletes the invitation stored under this email after the email, group and permission checks;
	 * the result is what the DELETE reports.
	 */
	public boolean deleteInvitation(long ZGID, String emailId) throws IAMException {

		if (!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null))) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		GroupInvitationURI giuri = Accounts.getGroupInvitationURI(grp.getZaid(), ZGID, emailId);
		return RestProtoUtil.DELETE(giuri);
	}

	@Override
	public int getGroupInvitationStatus(long ZGID, String emailId) throws IAMException {
		if (!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if (zaid != null) {
			GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, ZGID, emailId);
			GroupInvitation gi = RestProtoUtil.GET(giuri);
			if (gi != null) {
				return gi.getInviteStatus();
			}
		}
		return -1;
	}

	@Override
	public List<Group> getUserGroupsForShareListing(long ZUID) throws IAMException {
		List<Group> groupsList = Util.USERAPI.getUserGroups(ZUID);
		if (groupsList != null && !groupsList.isEmpty()) {
			boolean acceptIncomingSharing = Util.AUTHAPI.isUserAllowed(ZUID, Policy.ACCEPT_SHARING_FROM_NONORGUSERS.getName());
			if (acceptIncomingSharing) {
				return groupsList;
			}
			long ZOID = Util.USERAPI.getZOID(ZUID);
			ArrayList<Group> allowedGroups = new ArrayList<Group>(groupsList.size());
			for (Group g : groupsList) {
				if (g.isOrgGroup() && g.isAllMembersFromOrg(ZOID)) {
					allowedGroups.add(g);
				}
			}
			return allowedGroups;
		}
		return null;
	}

	@Override
	public List<Group> getUserGroupsForSharing(long ZUID) throws IAMException {
		long ZOID = IAMProxy._getIAMInstance().getUserAPI().getZOID(ZUID);
		ArrayList<Group> groups = new ArrayList<Group>();
		if (ZOID != -1) {
			List<Group> orgGroups = Util.GROUPAPI.getAllOrgGroups(ZOID);
			if (orgGroups != null) {
				groups.addAll(orgGroups);
			}
		}
		List<Group> personalGroups = Util.USERAPI.getPersonalGroups(ZUID);
		if (personalGroups != null) {
			boolean isShareExternallyAllowed = IAMProxy._getIAMInstance().getAuthAPI().isUserAllowed(ZUID, Policy.SHARE_DOCUMENT_EXTERNALLY.getName());
			if (isShareExternallyAllowed) {
				groups.addAll(personalGroups);
			} else {
				for (Group g : personalGroups) {
					if (g.isAllMembersFromOrg(ZOID)) {
						groups.add(g);
					}
				}
			}
		}
		return groups.isEmpty() ? null : groups;
	}

	@Override
	public List<Group> getGroups(Long[] ZGIDs) throws IAMException {
		List<Group> groups = Util.GROUPAPI._getGroups(ZGIDs);
		return groups.isEmpty() ? null : groups;
	}

	public boolean addGroupEmail(long ZGID, String groupEmail) throws IAMException {
		return addGroupEmail(ZGID, groupEmail, null);
	}

	/**
	 * Attaches an email to the group's own user record, whose ZUID is the ZGID. The address must
	 * be valid (U104) and not already registered (U106), and the group must exist and be active.
	 * Permission depends on the org policy. When group-mail addition is open to all org members,
	 * any current user in the group's ZAID may do it (U123 otherwise). When it is not, the caller
	 * must be a group admin or pass the role check.
	 */
	public boolean addGroupEmail(long ZGID, String groupEmail, String groupPassword) throws IAMException {
		if (!IAMUtil.isValidEmailId(groupEmail)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		if (Util.USERAPI.isEmailExist(groupEmail)) {
			throw new IAMException(IAMErrorCode.U106);
		}
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (!grp.isActive()) {
			throw new IAMException(IAMErrorCode.G131);
		}
		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(grp.getZOID());
		if (policy != null && policy.getAllowGroupMailAdditionForAllOrgMembers()) {
			if (!IAMUtil.getCurrentUser().getZaid().equals(grp.getZaid())) {
				throw new IAMException(IAMErrorCode.U123);
			}
		} else {
			if (IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), true, null))) {
				throw new IAMException(IAMErrorCode.ACL01);
			}
		}
		Account.User.UserEmail uE = Account.User.UserEmail.newBuilder().setEmailId(groupEmail).build();
		// With no user record yet, one is created with the group's name, status 3 and type
		// "group", carrying the email and, if given, the password. An existing record must be a
		// group account (G101) and must not have status 4, which deleteGroup leaves behind (G137).
		// A given password must verify (U110) before the email is added; a null password skips
		// this check.
		User user = Util.USERAPI.getUser(ZGID);
		if (user == null) {
			Account.User.Builder uB = Account.User.newBuilder().setZuid(String.valueOf(ZGID)).setDisplayName(grp.getGroupName()).setFirstName(grp.getGroupName()).setUserStatus(3).setUserType("group").addUserEmail(uE);
			if (groupPassword != null) {
				Account.User.Password p = Account.User.Password.newBuilder().setPassword(groupPassword).build();
				uB.setPassword(p);
			}
			RestProtoUtil.POST(Accounts.getUserURI(grp.getZaid()), uB.build());
			return true;
		}
		if (!user.isGroup()) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (user.getUserStatus() == 4) {
			throw new IAMException(IAMErrorCode.G137);
		}
		if (groupPassword != null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), groupPassword)) {
			throw new IAMException(IAMErrorCode.U110);
		}
		RestProtoUtil.POST(Accounts.getUserEmailURI(grp.getZaid(), user.getZUID()), uE);
		return true;
	}

	/**
	 * Replaces oldEmail with newEmail on the group's user record. Both must be valid (U104), the
	 * new one must not be registered (U106), and the caller must be a group admin or pass the role
	 * check. Returns false when the old address is not on the record.
	 */
	public boolean updateGroupEmail(long ZGID, String newEmail, String oldEmail) throws IAMException {
		if (!IAMUtil.isValidEmailId(newEmail) || !IAMUtil.isValidEmailId(oldEmail)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		if (Util.USERAPI.isEmailExist(newEmail)) {
			throw new IAMException(IAMErrorCode.U106);
		}
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (!grp.isActive()) {
			throw new IAMException(IAMErrorCode.G131);
		}
		if (IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null))) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		UserEmailURI ueuri = Accounts.getUserEmailURI(grp.getZaid(), ZGID, oldEmail);
		Account.User.UserEmail ue = RestProtoUtil.GET(ueuri);
		if (ue != null) {
			RestProtoUtil.PUT(ueuri, Account.User.UserEmail.newBuilder().setEmailId(newEmail).build());
			return true;
		}
		return false;
	}

	/**
	 * Deletes only an address that isGroupEmail finds among the group's emails; any other address
	 * gives false without a delete.
	 */
	public boolean deleteGroupEmail(long ZGID, String email) throws IAMException {
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		return isGroupEmail(ZGID, email) && Util.deleteEmail(email, ZGID);
	}

	private boolean isGroupEmail(long ZGID, String emailAddress) throws IAMException {
		List<UserEmail> groupEmails = Util.GROUPAPI.getGroupEmails(ZGID);
		if (groupEmails != null && !groupEmails.isEmpty()) {
			Iterator<UserEmail> emailItem = groupEmails.iterator();
			while (emailItem.hasNext()) {
				UserEmail groupEmail = emailItem.next();
				if (groupEmail != null && emailAddress.equalsIgnoreCase(groupEmail.getEmailId())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public List<UserEmail> getGroupEmails(long ZGID) throws IAMException {
		return Util.USERAPI.getUserEmail(ZGID);
	}

	@Override
	public boolean isGroupExist(long ZGID) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (zaid == null) {
				return false;
			}
			GroupURI guri = Accounts.getGroupURI(zaid, ZGID);
			if (RestProtoUtil.GET(guri) == null) {
				return false;
			}
			return true;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return false;
			} else {
				throw ex;
			}
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public boolean hasSubGroups(long ZGID) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (zaid == null) {
				return false;
			}
			GroupMemberURI guri = Accounts.getGroupMemberURI(zaid, ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 2)).build();
			return RestProtoUtil.COUNT(guri) > 0;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public boolean isSubGroup(long ZGID) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (zaid == null) {
				return false;
			}
			return RestProtoUtil.COUNT(Accounts.getParentGroupURI(zaid, ZGID)) > 0;
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Looks for zuid's type 1 member row in zgid, then in each direct subgroup, then depth-first
	 * in subgroups that have subgroups of their own; the first row found wins. A row found in any
	 * group other than zgid has a moderator value of 1 or 2 reset to 0. So a moderator of child C,
	 * looked up through parent P, comes back as a plain member.
	 */
	private Account.Group.GroupMember fetchMemberFromSubGroups(String zaid, long zgid, long zuid) throws IAMException {
		Account.Group.GroupMember member = null;
		member = RestProtoUtil.GET(Accounts.getGroupMemberURI(zaid, zgid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1)).build());
		if (member == null && Util.GROUPAPI.hasSubGroups(zgid)) {
			List<Group> groups = Util.GROUPAPI.getSubGroups(zgid);
			for (Group group : groups) {
				member = RestProtoUtil.GET(Accounts.getGroupMemberURI(zaid, group.getZGID(), zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1)).build());
				if (member != null) {
					break;
				}
			}
			if (member == null) {
				for (Group group : groups) {
					if (Util.GROUPAPI.hasSubGroups(group.getZGID())) {
						member = fetchMemberFromSubGroups(zaid, group.getZGID(), zuid);
						if (member != null) {
							return member;
						}
					}
				}
			}
		}
		if (member != null && !member.getParent().getZgid().equals(String.valueOf(zgid)) && (member.getIsModerator() == 1 || member.getIsModerator() == 2)) {
			member = member.toBuilder().setIsModerator(0).build();
		}

		return member;
	}

	@Override
	public GroupMember getGroupMember(long zgid, long zuid) throws IAMException {
		if (IAMUtil.isValidZid(zgid)) {
			if (IAMUtil.isValidZid(zuid)) {
				User user = Util.USERAPI.getUserFromZUID(String.valueOf(zuid));
				if (user == null) {
					throw new IAMException(IAMErrorCode.U101);
				}
				// Deleted users shouldn't be returned here
				if (user.getUserRealStatus() == 2) {
					throw new IAMException(IAMErrorCode.U127);
				}
				HttpServletRequest req = IAMUtil.getCurrentRequest();
				boolean isAllowed = false;
				if (req != null) {
					isAllowed = Boolean.valueOf((String) req.getAttribute("userInfoAdmin"));
				}
				if (!isAllowed && user.getUserRealStatus() == 5) {
					throw new IAMException(IAMErrorCode.U145);
				}
				Group group = Util.GROUPAPI.getGroup(zgid);
				if (group != null) {
					String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
					if (zaid != null) {
						Account.Group.GroupMember member = fetchMemberFromSubGroups(group.getZaid(), zgid, zuid);

						String createdBy = null;
						if (Util.isEnabledLazyGroupLoading()) {
							Account.Group iam3Group = RestProtoUtil.GET(Accounts.getGroupURI(zaid, group.getZGID()));
							if (iam3Group == null) {
								throw new IAMException(IAMErrorCode.G104);
							}
							createdBy = iam3Group.getCreatedBy();
						} else {
							createdBy = String.valueOf(group.getGroupOwnerZUID());
						}
						return ProtoToZliteUtil.toGroupMember(createdBy, member);
					}
					return null;
				} else {
					throw new IAMException(IAMErrorCode.G101);
				}
			}
			throw new IAMException(IAMErrorCode.U161);
		}
		throw new IAMException(IAMErrorCode.G101);
	}

	/**
	 * Direct-only form of getGroupMember: no subgroup search and no moderator reset. The user must
	 * share the group's ZAID (G104), and real status 2 or 5 both give U145 here. The ids are
	 * checked only with IAMUtil.isValid, not isValidZid.
	 */
	public GroupMember getDirectGroupMember(String zgid, String zuid) throws IAMException {
		if (IAMUtil.isValid(zgid)) {
			if (IAMUtil.isValid(zuid)) {
				User user = Util.USERAPI.getUserFromZUID(zuid);
				if (user == null) {
					throw new IAMException(IAMErrorCode.U101);
				}
				// Deleted and spam users shouldn't be returned here
				if (user.getUserRealStatus() == 2 || user.getUserRealStatus() == 5) {
					throw new IAMException(IAMErrorCode.U145);
				}
				Group group = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
				if (group == null) {
					throw new IAMException(IAMErrorCode.G101);
				}
				String zaid = group.getZaid();
				if (zaid != null) {
					if (!(user.getZaid().equalsIgnoreCase(zaid))) {
						throw new IAMException(IAMErrorCode.G104);
					}
					Account.Group.GroupMember member = RestProtoUtil.GET(Accounts.getGroupMemberURI(zaid, zgid, zuid));
					return ProtoToZliteUtil.toGroupMember(String.valueOf(group.getGroupOwnerZUID()), member);
				}
				return null;
			}
			throw new IAMException(IAMErrorCode.U161);
		}
		throw new IAMException(IAMErrorCode.G101);
	}

	/**
	 * Public paging entry: start must be at least 0 and limit between 1 and the iterator
	 * threshold, else U122. For example, start 0 with limit 0 fails.
	 */
	public List<GroupMember> getGroupMembers(long ZGID, int start, int limit) throws IAMException {
		if (start >= 0 && limit > 0 && limit <= IAMUtil.getIteratorThreshold()) {
			return Util.GROUPAPI.iGetGroupMembers(ZGID, start, limit);
		}
		throw new IAMException(IAMErrorCode.U122);
	}

	@Override
	public List<GroupMember> iGetGroupMembers(long ZGID, int start, int limit) throws IAMException {
		try {
			String zgid = String.valueOf(ZGID);
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			if (zaid == null) {
				return null;
			}
			List<GroupMember> members = RestProtoUtil.loadGroupMembers(zaid, ZGID, start, limit);
			return members != null && !members.isEmpty() ? members : null;
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<GroupMember> getDirectGroupMembers(long ZGID, int start, int limit) throws IAMException {
		try {
			if (start < 0 || limit < 1) {
				throw new IAMException(IAMErrorCode.U122);
			}
			String zgid = String.valueOf(ZGID);
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			if (zaid == null) {
				return null;
			}
			Account.Group g = RestProtoUtil.GET(Accounts.getGroupURI(zaid, ZGID));
			if (g == null) {
				return null;
			}
			GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1)).build();
			Account.Group.GroupMember gms[] = RestProtoUtil.getAllMessages(gmuri, start, limit);
			if (gms == null) {
				return null;
			}
			List<GroupMember> members = new ArrayList<GroupMember>(gms.length);
			for (Account.Group.GroupMember gm : gms) {
				members.add(ProtoToZliteUtil.toGroupMember(g.getCreatedBy(), gm));
			}
			return members;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Collects the type 1 member rows across every page, limited to one moderator value when role
	 * is not -1. The ZGID must be valid (Z101), resolve to a valid ZAID (O101) and have a group
	 * record (G101). An empty result becomes null.
	 */
	public List<GroupMember> getDirectGroupMembers(String zgid, int status, int role) throws IAMException {
		if (!IAMUtil.isValidZid(zgid)) {
			throw new IAMException(IAMErrorCode.Z101, "ZGID id should be vaild");
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		if (!IAMUtil.isValidZid(zaid)) {
			throw new IAMException(IAMErrorCode.O101);
		}
		Account.Group group = RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
		if (group == null) {
			throw new IAMException(IAMErrorCode.G101);
		}
		Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1);
		if (role != -1) {
			criteria.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, role));
		}
		if ("false".equalsIgnoreCase(AccountsConfiguration.getConfiguration("dgm.status.support", "false"))) {
			status = -1;
		}

		GroupMemberURI gmemURI = Accounts.getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(criteria).build();
		try {
			List<GroupMember> grpMemsList = new ArrayList<>();
			while (gmemURI.hasNext()) {
				Account.Group.GroupMember[] grpMems = gmemURI.next();
				if (grpMems != null && grpMems.length > 0) {
					for (Account.Group.GroupMember grpMem : grpMems) {
						grpMemsList.add(ProtoToZliteUtil.toGroupMember(group.getCreatedBy(), grpMem));
					}
				}
			}
			return grpMemsList.size() > 0 ? grpMemsList : null;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Same page loop as above, limited to the given ZUIDs and to type 1 rows.
	 */
	public List<GroupMember> _getDirectGroupMembers(String zgid, String[] zuids) throws IAMException {
		if (!IAMUtil.isValidZid(zgid)) {
			throw new IAMException(IAMErrorCode.Z101, "ZGID id should be vaild");
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		if (!IAMUtil.isValidZid(zaid)) {
			throw new IAMException(IAMErrorCode.O101);
		}
		Account.Group group = RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
		if (group == null) {
			throw new IAMException(IAMErrorCode.G101);
		}
		Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1).and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) zuids));
		GroupMemberURI gmemURI = Accounts.getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(criteria).build();

		try {
			List<GroupMember> grpMemsList = new ArrayList<GroupMember>();
			while (gmemURI.hasNext()) {
				Account.Group.GroupMember[] grpMems = gmemURI.next();
				if (grpMems != null && grpMems.length > 0) {
					for (Account.Group.GroupMember grpMem : grpMems) {
						grpMemsList.add(ProtoToZliteUtil.toGroupMember(group.getCreatedBy(), grpMem));
					}
				}
			}
			return grpMemsList.size() > 0 ? grpMemsList : null;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * This class does not offer iteration; callers get UnsupportedOperationException.
	 */
	public Iterator<Group> getUserGroupsForSharingIterator(long ZUID) throws IAMException {
		throw new UnsupportedOperationException("Iterator is not supported here.");
	}

	@Override
	public Iterator<GroupMember> getGroupMembersIterator(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Iterator is not supported here.");
	}

	/**
	 * Each entry in zIDs is either a plain ZUID, looked up in zgid, or "zuid-g-zgid", looked up in
	 * the named group. For example, ["10", "11-g-20", "12-g-20"] with zgid 5 gives {5: [10], 20:
	 * [11, 12]}. Each target group is then queried once with _getGroupMembers under the same ZAID.
	 * The grouping map is a HashMap, so the result follows its iteration order rather than the
	 * input order.
	 */
	public List<GroupMember> _getGroupMembersWithSubGroups(String zaid, long zgid, String[] zIDs) throws IAMException {
		try {
			if (zaid == null) {
				return null;
			}
			Account.Group g = RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
			if (g == null || zIDs == null || zIDs.length <= 0) {
				return null;
			}
			HashMap<Long, List<Long>> grp_usrID = new HashMap<Long, List<Long>>();
			List<GroupMember> list = new ArrayList<GroupMember>(zIDs.length);
			for (String zuid : zIDs) {
				long zgid1 = zgid;
				String zuid1 = zuid;
				if (zuid.contains("-g-")) {
					String[] ug_id = zuid.split("-g-");
					if (!(ug_id[0].isEmpty()) && !(ug_id[1].isEmpty())) {
						zgid1 = Long.parseLong(ug_id[1]);
						zuid1 = ug_id[0];
					}
				}
				if (grp_usrID.containsKey(zgid1)) {
					grp_usrID.get(zgid1).add(Long.valueOf(zuid1));
				} else {
					grp_usrID.put(zgid1, new ArrayList<Long>(Arrays.asList(Long.valueOf(zuid1))));
				}
			}
			for (long Zgid : grp_usrID.keySet()) {
				List<Long> zuids = grp_usrID.get(Zgid);
				List<GroupMember> gms = _getGroupMembers(zaid, Zgid, zuids.toArray(new Long[zuids.size()]));
				if (gms != null && !gms.isEmpty()) {
					list.addAll(gms);
				}
			}
			return !list.isEmpty() ? list : null;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return null;
			} else {
				throw ex;
			}
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Resolves the ZAID from the ZGID and queries the listed ZUIDs.
	 */
	public List<GroupMember> getGroupMembers(long zgid, Long[] zuids) throws IAMException {
		return _getGroupMembers(RestProtoUtil.getZAIDFromZGID(zgid), zgid, zuids);
	}

	@Override
	public List<GroupMember> _getGroupMembers(String zaid, long zgid, Long[] zuids) throws IAMException {
		try {
			if (zaid == null) {
				return null;
			}
			Account.Group g = RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
			if (g == null) {
				return null;
			}
			GroupMemberURI guri = Accounts.getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, zuids)).build();
			Account.Group.GroupMember[] gms = RestProtoUtil.getAllMessages(guri);
			if (gms == null) {
				return null;
			}
			List<GroupMember> members = new ArrayList<GroupMember>(zuids.length);
			for (Account.Group.GroupMember gm : gms) {
				members.add(ProtoToZliteUtil.toGroupMember(g.getCreatedBy(), gm));
			}
			return members;
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<Group> getDirectParentGroups(long ZGID) throws IAMException {
		try {
			String zgid = String.valueOf(ZGID);
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			if (zaid == null) {
				return null;
			}
			ParentGroupURI pguri = Accounts.getParentGroupURI(zaid, zgid);
			ParentGroup parentGrps[] = RestProtoUtil.GETS(pguri);
			if (parentGrps == null) {
				return null;
			}
			List<Group> l = new ArrayList<>();
			long maxLimit = Long.parseLong(AccountsConfiguration.getConfiguration("parentGroups.threshold.limit", "15"));
			if (parentGrps.length > maxLimit) {
				throw new IAMException(IAMErrorCode.G122);
			}
			for (ParentGroup pGrp : parentGrps) {
				String ZAID = RestProtoUtil.getZAIDFromZGID(pGrp.getParentZgid());
				if (ZAID != null) {
					Account.Group g = RestProtoUtil.GET(Accounts.getGroupURI(ZAID, pGrp.getParentZgid()));
					if (g != null) {
						l.add(ProtoToZliteUtil.toGroup(g));
					}
				}
			}
			return !l.isEmpty() ? l : null;
		} catch (IAMException ex) {
			if (IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return null;
			} else {
				throw ex;
			}
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<Group> getAllParentGroups(long ZGID) throws IAMException {
		try {
			String zgid = String.valueOf(ZGID);
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			if (zaid == null) {
				return null;
			}
			List<Group> d_parents = Util.GROUPAPI.getDirectParentGroups(ZGID);
			LinkedHashMap<String, Group> parentMap = new LinkedHashMap<String, Group>();
			for (Group grp : d_parents) {
				List<Group> parentGrps = new ArrayList<Group>();
				if (!parentMap.containsKey(String.valueOf(grp.getZGID())) || parentMap.isEmpty()) {
					parentMap.put(String.valueOf(grp.getZGID()), grp);
					if (isSubGroup(grp.getZGID())) {
						parentGrps = Util.GROUPAPI.getAllParentGroups(grp.getZGID());
					}
					if (!parentGrps.isEmpty() && parentGrps != null) {
						for (Group g : parentGrps) {
							parentMap.put(String.valueOf(g.getZGID()), g);
						}
					}
				}
				if (parentMap.size() > 100) {
					throw new IAMException(IAMErrorCode.G124);
				}
			}
			return !parentMap.isEmpty() ? new ArrayList<Group>(parentMap.values()) : null;
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public List<Long> getAllParentGroupIDs(long ZGID) throws IAMException {
		List<Group> parentGroups = Util.GROUPAPI.getAllParentGroups(ZGID);
		if (parentGroups != null && !parentGroups.isEmpty()) {
			List<Long> parentGroupIDs = new ArrayList<>();
			for (Group grp : parentGroups) {
				parentGroupIDs.add(grp.getZGID());
			}
			return parentGroupIDs;
		}
		return null;
	}

	/**
	 * Adds a property record to an existing group; returns false when the group cannot be loaded.
	 */
	public boolean addGroupProperty(long ZGID, String propertyName, String propertyValue) throws IAMException {
		String zgid = String.valueOf(ZGID);
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		Group g = Util.GROUPAPI.getGroup(ZGID);
		if (g != null) {
			GroupPropertiesURI gpuri = Accounts.getGroupPropertiesURI(zaid, zgid);
			GroupProperties gp = GroupProperties.newBuilder().setPropName(propertyName).setPropValue(propertyValue).build();
			RestProtoUtil.POST(gpuri, gp);
			return true;
		}
		return false;
	}

	@Override
	public String getGroupProperty(long ZGID, String propName) throws IAMException {

		String zgid = String.valueOf(ZGID);
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		Group g = Util.GROUPAPI.getGroup(ZGID);
		if (g != null) {
			GroupProperties grpProp = RestProtoUtil.GET(Accounts.getGroupPropertiesURI(zaid, zgid, propName));
			if (grpProp != null) {
				return grpProp.getPropValue();
			}
		}
		return null;
	}

	/**
	 * Writes the property with POSTonPUT on the property's own URI. The group must resolve to a
	 * valid ZAID (G101) and be active (G131).
	 */
	public boolean updateGroupProperty(long ZGID, String propName, String propValue) throws IAMException {
		String zgid = String.valueOf(ZGID);
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		if (!IAMUtil.isValidZid(zaid)) {
			throw new IAMException(IAMErrorCode.G101);
		}
		Group g = Util.GROUPAPI.getGroup(ZGID);
		if (!g.isActive()) {
			throw new IAMException(IAMErrorCode.G131);
		}
		if (g != null) {
			GroupPropertiesURI gpuri = Accounts.getGroupPropertiesURI(zaid, zgid, propName);
			GroupProperties gp = GroupProperties.newBuilder().setPropName(propName).setPropValue(propValue).build();
			RestProtoUtil.POSTonPUT(gpuri, gp);
			return true;
		}
		return false;
	}

	/**
	 * The String arguments arrive as (ZGID, ZUID), but updateGroupMemberRole takes (ZUID, ZGID),
	 * so the call swaps them.
	 */
	public boolean updateOrgGroupMemberRole(String ZGID, String ZUID, int role) throws IAMException {
		return Util.GROUPAPI.updateGroupMemberRole(IAMUtil.getLong(ZUID), IAMUtil.getLong(ZGID), role);
	}

	/**
	 * Deletes through Util.GROUPAPI.deleteGroup, with the ZGID parsed by IAMUtil.getLong.
	 */
	public boolean deleteOrgGroup(String ZGID) throws IAMException {
		return Util.GROUPAPI.deleteGroup(IAMUtil.getLong(ZGID));
	}

	/**
	 * Only an address recorded as a group email is deleted. A confirmed one for which
	 * CSPersistenceAPIImpl.isEmailHostedInMail is true is refused with DHE101. The email URI uses
	 * the current user's ZAID, not the group's.
	 */
	public boolean deleteOrgGroupEmail(String ZGID, String email) throws IAMException {
		UserEmail ue = Util.USERAPI.getEmail(email);
		if (ue != null && ue.isGroupEmail()) {
			if (ue.isConfirmed() && CSPersistenceAPIImpl.isEmailHostedInMail(email)) {
				throw new IAMException(IAMErrorCode.DHE101);
			}
			UserEmailURI emailuri = Accounts.getUserEmailURI(IAMUtil.getCurrentUser().getZaid(), ZGID, email);
			return RestProtoUtil.DELETE(emailuri);
		}
		return false;
	}

	/**
	 * Same swap as updateOrgGroupMemberRole: the call passes ZUID first.
	 */
	public boolean deleteOrgGroupMember(String ZGID, String ZUID) throws IAMException {
		return Util.GROUPAPI.deleteMemberFromGroup(IAMUtil.getLong(ZUID), IAMUtil.getLong(ZGID));
	}

	/**
	 * Sends only the non-null fields, under the current user's ZAID, and returns true once the PUT
	 * returns.
	 */
	public boolean updateOrgGroup(String ZGID, String newName, String description) throws IAMException {
		Account.Group.Builder groupBuilder = Account.Group.newBuilder();
		if (newName != null) {
			groupBuilder.setGroupName(newName);
		}
		if (description != null) {
			groupBuilder.setGroupDescription(description);
		}
		RestProtoUtil.PUT(Accounts.getGroupURI(IAMUtil.getCurrentUser().getZaid(), ZGID), groupBuilder.build());
		return true;
	}

	/**
	 * Creates an IAM-type org group and its initial rows in one POST, and returns the string from
	 * getResourceInstance of the result. The org must exist (O101) and be under quota (G115).
	 * Every listed ZUID must resolve to a ZAID equal to the ZOID string, else G130, and this check
	 * runs before anything is written. Any failure is logged at WARNING and rethrown, with non-IAM
	 * exceptions wrapped as Z101.
	 */
	public String addOrgGroup(String ZOID, String groupName, String description, String[] moderators, String[] members) throws IAMException {
		long longZoid = Util.getLong(ZOID);
		if (Util.ORGAPI.getOrg(longZoid) == null) {
			throw new IAMException(IAMErrorCode.O101);
		}
		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(longZoid);
		long count = Util.ORGAPI.getOrgGroupsCount(longZoid);
		if (policy.getMaxAllowedGroups() <= count) {
			throw new IAMException(IAMErrorCode.G115);
		}

		try {
			List<Account.Group.GroupMember> groupMembersList = null;

			if (moderators != null) {
				int membersCount = members != null ? members.length : 0;
				groupMembersList = new ArrayList<Account.Group.GroupMember>(moderators.length + membersCount);
				for (String moderator : moderators) {
					String zaid = RestProtoUtil.getZAIDFromZUID(moderator);
					if (zaid == null || !zaid.equals(ZOID)) {
						throw new IAMException(IAMErrorCode.G130);
					}
					groupMembersList.add(AccountsProto.Account.Group.GroupMember.newBuilder().setIsModerator(1).setIsActive(1).setZuid(moderator).build());
				}
				if (members != null) {
					for (String member : members) {
						String zaid = RestProtoUtil.getZAIDFromZUID(member);
						if (zaid == null || !zaid.equals(ZOID)) {
							throw new IAMException(IAMErrorCode.G130);
						}
						groupMembersList.add(AccountsProto.Account.Group.GroupMember.newBuilder().setIsModerator(0).setIsActive(1).setZuid(member).build());
					}
				}
			}

			AccountsProto.Account.Group.Builder group = AccountsProto.Account.Group.newBuilder().setGroupName(groupName).setGroupDescription(description).setGroupType(AccountsConstants.GroupType.IAM.getType());
			if (groupMembersList != null) {
				group.addAllGroupMember(groupMembersList);
			}
			return Accounts.getGroupURI(ZOID).POST(group.build()).getResourceInstance();

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@ FAILED TO ADD ORG GROUP @@@", e);
			if (e instanceof IAMException) {
				throw (IAMException) e;
			} else {
				throw new IAMException(IAMErrorCode.Z101, e);
			}
		}
	}

	/**
	 * Reads the logo record under the ZAID resolved from the ZGID.
	 */
	public Account.Group.GroupLogo getGroupLogo(String ZGID) throws IAMException {
		return RestProtoUtil.GET(Accounts.getGroupLogoURI(RestProtoUtil.getZAIDFromZGID(ZGID), ZGID));
	}

	@Override
	public List<Group> _getGroups(Long[] ZGIDs) throws IAMException {
		if (ZGIDs == null || ZGIDs.length < 1) {
			return null;
		}
		if (ZGIDs.length > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}

		try {
			List<Group> l = new ArrayList<Group>(ZGIDs.length);
			for (Long ZGID : ZGIDs) {
				String zaid = RestProtoUtil.getZAIDFromZGID(ZGID.longValue());
				if (zaid != null) {
					GroupURI guri = Accounts.getGroupURI(zaid, ZGID);
					if (!Util.isEnabledLazyGroupLoading()) {
						String subRes[] = {Accounts.RESOURCE.GROUPMEMBER.table()};
						guri.setSubResources(new ArrayList<String>(Arrays.asList(subRes)));
					}
					Account.Group g = RestProtoUtil.GET(guri);
					if (g != null) {
						l.add(ProtoToZliteUtil.toGroup(g));
					}
				}
			}
			return l;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public long getOrgGroupsCount(long ZOID) throws IAMException {
		Criteria crit = new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, new Integer[]{AccountsConstants.GroupType.IAM.getType(), AccountsConstants.GroupType.DEPARTMENT.getType(), AccountsConstants.GroupType.ADHOC.getType()});
		return RestProtoUtil.COUNT(Accounts.getGroupURI(RestProtoUtil.getZAIDFromZOID(ZOID)).getQueryString().setCriteria(crit).build());
	}

	/**
	 * Every requested type is checked with GroupType.valueOf(type, true) before any count runs, so
	 * one unknown type fails the whole call with G118 and no partial map. Each type then gets its
	 * own COUNT, keyed by the type as a string. Null or empty types also throw G118, and ZOID -1
	 * throws O101.
	 */
	public VOMap<Long> getOrgGroupsCount(long ZOID, List<Integer> types) throws IAMException {
		if (ZOID == -1) {
			throw new IAMException(IAMErrorCode.O101);
		}
		if (types != null && !types.isEmpty()) {
			for (int type : types) {
				if (GroupType.valueOf(type, true) == null) {
					throw new IAMException(IAMErrorCode.G118);
				}
			}
			VOMap<Long> result = new VOMap<>();
			for (int type : types) {
				long count = RestProtoUtil.COUNT(Accounts.getGroupURI(RestProtoUtil.getZAIDFromZOID(ZOID)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, type)).build());
				result.put(String.valueOf(type), count);
			}
			return result;
		}
		throw new IAMException(IAMErrorCode.G118);
	}

	/**
	 * This class does not offer the iterator form; it throws UnsupportedOperationException.
	 */
	public Iterator<Group> getOrgGroupsIterator(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<Group> getOrgGroupsIterator(long ZOID, List<Integer> types) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
	public List<Group> getOrgGroups(long ZOID, int start, int limit) throws IAMException {
		List<Integer> types = new ArrayList<Integer>(1);
		types.add(-1);
		return Util.GROUPAPI.internalGetOrgGroups(ZOID, types, start, limit);
	}

	/**
	 * Same range check as getGroupMembers: start at least 0 and limit between 1 and the iterator
	 * threshold, else U122.
	 */
	public List<Group> getOrgGroups(long ZOID, List<Integer> types, int start, int limit) throws IAMException {
		if (start >= 0 && limit > 0 && limit <= IAMUtil.getIteratorThreshold()) {
			return Util.GROUPAPI.internalGetOrgGroups(ZOID, types, start, limit);
		}
		throw new IAMException(IAMErrorCode.U122);
	}

	/**
	 * Wraps the single type in a list; start and limit are not range-checked.
	 */
	public List<Group> getOrgGroups(long ZOID, int type, int start, int limit) throws IAMException {
		List<Integer> types = new ArrayList<Integer>(1);
		types.add(type);
		return Util.GROUPAPI.internalGetOrgGroups(ZOID, types, start, limit);
	}

	/**
	 * Obtains list of groups belongs to the Org.
	 *
	 * @param ZOID ID of the Org.
	 * @param types group types to fetch, or only -1 for all org group types
	 * @param start pagination - start index
	 * @param limit pagination - limit
	 * @return list of groups belongs to the Org.
	 * @throws IAMException
	 */
	@Override
	public List<Group> internalGetOrgGroups(long ZOID, List<Integer> types, int start, int limit) throws IAMException {
		// The org must exist (O101); null or empty types give null. -1 stands for all org group
		// types and may not be combined with others: [-1] queries IAM, DEPARTMENT and ADHOC, while
		// [-1, 2] throws G118. Passing -1 as start or limit fetches every match instead of one
		// page. The URI goes through ProtoToZliteUtil.toOrgGroupURIWithSubResources before the
		// read.
		if (Util.ORGAPI.getOrg(ZOID) == null) {
			throw new IAMException(IAMErrorCode.O101);
		}
		if (types != null && !types.isEmpty()) {
			boolean allGroups = types.contains(-1);
			if (allGroups && types.size() > 1) {
				throw new IAMException(IAMErrorCode.G118);
			}
			try {
				GroupURI groupURI = null;
				if (allGroups) {
					final Integer[] groupTypes = {AccountsConstants.GroupType.IAM.getType(), AccountsConstants.GroupType.DEPARTMENT.getType(), AccountsConstants.GroupType.ADHOC.getType()};
					groupURI = Accounts.getGroupURI(ZOID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypes)).build();
				} else {
					groupURI = Accounts.getGroupURI(ZOID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, types.toArray())).build();
				}
				GroupURI guri = ProtoToZliteUtil.toOrgGroupURIWithSubResources(groupURI);

				Account.Group gs[] = start != -1 && limit != -1 ? RestProtoUtil.getAllMessages(guri, start, limit) : RestProtoUtil.getAllMessages(guri);
				if (gs == null) {
					return null;
				}
				List<Group> gList = new ArrayList<Group>(gs.length);
				for (Account.Group g : gs) {
					gList.add(ProtoToZliteUtil.toGroup(g));
				}
				return gList;
			} catch (Exception ex) {
				if (ex instanceof IAMException) {
					throw (IAMException) ex;
				}
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		}
		return null;
	}

	@Override
	public List<Group> getAllOrgGroups(long ZOID) throws IAMException {
		return Util.GROUPAPI.getOrgGroups(ZOID, 0, Util.getProxyAPIResultsThreshold());
	}

	/**
	 * Bulk PUT of member rows, one request per row. zaid and zgid must be non-empty and not "-1"
	 * (Z103), and the list must hold 1 to 1000 rows (U122). A failing row does not stop the rest;
	 * the failed rows are returned, so an empty list means all of them went through.
	 */
	public List<Account.Group.GroupMember> updateGroupMembers(String zaid, String zgid, List<Account.Group.GroupMember> groupMembers) throws IAMException {
		if (!Util.isValid(zaid) || "-1".equals(zaid) || !Util.isValid(zgid) || "-1".equals(zgid)) {
			throw new IAMException(IAMErrorCode.Z103);
		}
		if (groupMembers.size() == 0 || groupMembers.size() > 1000) {
			throw new IAMException(IAMErrorCode.U122);
		}
		List<Account.Group.GroupMember> failedlist = new ArrayList<>();
		for (Account.Group.GroupMember groupmem : groupMembers) {
			try {
				Accounts.getGroupMemberURI(zaid, zgid, groupmem.getZuid()).PUT(groupmem);
			} catch (Exception ex) {
				failedlist.add(groupmem);
			}
		}
		return failedlist;
	}

	/**
	 * Adds a service-sync entry (resource id, resource type, app id as a string, enabled) to a
	 * group. Checks run in order: a logged-in user (ACL01), a valid resource id (G135), a valid
	 * group ZAID and id (G101), an existing org for the group (O138), the caller in the group's
	 * ZAID (U123), an existing app (S101), and the caller being group admin, org admin or org
	 * super admin (ACL01). A group that cannot be loaded gives false.
	 */
	public boolean addGroupServiceSyncEntry(long ZGID, long serviceResourceId, int serviceResourceType, int appId) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		if (!IAMUtil.isValidZid(String.valueOf(serviceResourceId))) {
			throw new IAMException(IAMErrorCode.G135);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if (IAMUtil.isValidZid(zaid) && IAMUtil.isValidZid(String.valueOf(ZGID))) {
			String zgid = String.valueOf(ZGID);
			Group group = Util.GROUPAPI.getGroup(ZGID);
			if (group != null) {
				if (Util.ORGAPI.getOrg(group.getZOID()) == null) {
					throw new IAMException(IAMErrorCode.O138);
				}
				if (!currentUser.getZaid().equals(zaid)) {
					throw new IAMException(IAMErrorCode.U123);
				}
				if (Util.SERVICEAPI.getService(appId) == null) {
					throw new IAMException(IAMErrorCode.S101);
				}
				if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin()) && !(currentUser.isOrgSuperAdmin())) {
					throw new IAMException(IAMErrorCode.ACL01);
				}

				GroupSyncServicesURI gpsyncuri = Accounts.getGroupSyncServicesURI(zaid, zgid);
				Account.Group.GroupSyncServices gp = Account.Group.GroupSyncServices.newBuilder().setServiceResourceId(serviceResourceId).setServiceResourceType(serviceResourceType).setAppId(Integer.toString(appId)).setIsEnabled(true).build();

				RestProtoUtil.POST(gpsyncuri, gp);
				return true;
			}
			return false;
		}
		throw new IAMException(IAMErrorCode.G101);
	}

	/**
	 * Finds the org's groups linked to a service resource id and keeps those that are active with
	 * service sync enabled. The caller must be logged in and belong to the org, checked by
	 * comparing the current ZAID with the ZOID string (U123). A null read gives null; otherwise
	 * the list may be empty.
	 */
	public List<Group> getGroupsbyServiceResourceid(long zoid, long serviceResourceId) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		if (!IAMUtil.isValidZid(String.valueOf(serviceResourceId))) {
			throw new IAMException(IAMErrorCode.G135);
		}
		if (!IAMUtil.isValidZid(String.valueOf(zoid)) || Util.ORGAPI.getOrg(zoid) == null) {
			throw new IAMException(IAMErrorCode.O101);
		}
		if (!currentUser.getZaid().equals(String.valueOf(zoid))) {
			throw new IAMException(IAMErrorCode.U123);
		}
		try {
			List<Group> groups = new ArrayList<Group>();
			GroupURI grpURI = Accounts.getGroupURI(RestProtoUtil.getZAIDFromZOID(zoid), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_ID, serviceResourceId)).build();
			Account.Group grpProtos[] = RestProtoUtil.getAllMessages(grpURI);
			if (grpProtos == null) {
				return null;
			}
			for (Account.Group grpProto : grpProtos) {
				String zgid = grpProto.getZgid();
				Group grp = Util.GROUPAPI.getGroup(Long.valueOf(zgid));
				if (grp.isServiceSyncEnabled() && grp.isActive()) {
					groups.add(grp);
				}
			}
			return groups;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Returns the group's sync entries for one app. The checks are: a logged-in caller, an
	 * existing app (S101), an existing org (O101), the caller's ZAID equal to the ZOID string
	 * (U123), a valid group ZAID (G101), an active group (G131), the group in that org (G133), and
	 * sync enabled on the group (G134). There is no group-admin check.
	 */
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, int appId) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		if (Util.SERVICEAPI.getService(appId) == null) {
			throw new IAMException(IAMErrorCode.S101);
		}
		if (!IAMUtil.isValidZid(String.valueOf(zoid)) || Util.ORGAPI.getOrg(zoid) == null) {
			throw new IAMException(IAMErrorCode.O101);
		}
		if (!currentUser.getZaid().equals(String.valueOf(zoid))) {
			throw new IAMException(IAMErrorCode.U123);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		if (IAMUtil.isValidZid(zaid) && IAMUtil.isValidZid(String.valueOf(zgid))) {
			Group group = Util.GROUPAPI.getGroup(zgid);
			if (!group.isActive()) {
				throw new IAMException(IAMErrorCode.G131);
			}
			if (!zaid.equals(RestProtoUtil.getZAIDFromZOID(zoid))) {
				throw new IAMException(IAMErrorCode.G133);
			}
			if (!group.isServiceSyncEnabled()) {
				throw new IAMException(IAMErrorCode.G134);
			}
			try {
				GroupSyncServicesURI grpSyncURI = Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZOID(zoid), String.valueOf(zgid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.APP_ID, Integer.toString(appId))).build();
				Account.Group.GroupSyncServices[] grpSyncProtos = RestProtoUtil.getAllMessages(grpSyncURI);
				return ProtoToZliteUtil.toGroupSyncServices(grpSyncProtos);
			} catch (Exception ex) {
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		}
		throw new IAMException(IAMErrorCode.G101);
	}

	/**
	 * Same checks as the app-only overload, with the query also limited to one service resource
	 * type.
	 */
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, int appId, int serviceResourceType) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		if (Util.SERVICEAPI.getService(appId) == null) {
			throw new IAMException(IAMErrorCode.S101);
		}
		if (!IAMUtil.isValidZid(String.valueOf(zoid)) || Util.ORGAPI.getOrg(zoid) == null) {
			throw new IAMException(IAMErrorCode.O101);
		}
		if (!currentUser.getZaid().equals(String.valueOf(zoid))) {
			throw new IAMException(IAMErrorCode.U123);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		if (IAMUtil.isValidZid(zaid) && IAMUtil.isValidZid(String.valueOf(zgid))) {
			Group group = Util.GROUPAPI.getGroup(zgid);
			if (!group.isActive()) {
				throw new IAMException(IAMErrorCode.G131);
			}
			if (!zaid.equals(RestProtoUtil.getZAIDFromZOID(zoid))) {
				throw new IAMException(IAMErrorCode.G133);
			}
			if (!group.isServiceSyncEnabled()) {
				throw new IAMException(IAMErrorCode.G134);
			}
			try {
				GroupSyncServicesURI grpSyncURI = Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZOID(zoid), String.valueOf(zgid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.APP_ID, Integer.toString(appId)).and(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_TYPE, serviceResourceType))).build();
				Account.Group.GroupSyncServices[] grpSyncProtos = RestProtoUtil.getAllMessages(grpSyncURI);
				return ProtoToZliteUtil.toGroupSyncServices(grpSyncProtos);
			} catch (Exception ex) {
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		}
		throw new IAMException(IAMErrorCode.G101);
	}

	/**
	 * Same checks, except the app lookup; entries are filtered by their enabled flag instead of by
	 * app id.
	 */
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, boolean isEnabled) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		if (!IAMUtil.isValidZid(String.valueOf(zoid)) || Util.ORGAPI.getOrg(zoid) == null) {
			throw new IAMException(IAMErrorCode.O101);
		}
		if (!currentUser.getZaid().equals(String.valueOf(zoid))) {
			throw new IAMException(IAMErrorCode.U123);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		if (IAMUtil.isValidZid(zaid) && IAMUtil.isValidZid(String.valueOf(zgid))) {
			Group group = Util.GROUPAPI.getGroup(zgid);
			if (!group.isActive()) {
				throw new IAMException(IAMErrorCode.G131);
			}
			if (!zaid.equals(RestProtoUtil.getZAIDFromZOID(zoid))) {
				throw new IAMException(IAMErrorCode.G133);
			}
			if (!group.isServiceSyncEnabled()) {
				throw new IAMException(IAMErrorCode.G134);
			}
			try {
				GroupSyncServicesURI grpSyncURI = Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZOID(zoid), String.valueOf(zgid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.IS_ENABLED, isEnabled)).build();
				Account.Group.GroupSyncServices[] grpSyncProtos = RestProtoUtil.getAllMessages(grpSyncURI);
				return ProtoToZliteUtil.toGroupSyncServices(grpSyncProtos);
			} catch (Exception ex) {
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		}
		throw new IAMException(IAMErrorCode.G101);
	}

	/**
	 * Deletes the sync entries matching both the app id and the service resource id, after the
	 * same checks as addGroupServiceSyncEntry. The result is what the DELETE reports, and a group
	 * that cannot be loaded gives false.
	 */
	public boolean deleteGroupServiceSyncEntry(long ZGID, int appId, long serviceResourceId) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		if (!IAMUtil.isValidZid(String.valueOf(serviceResourceId))) {
			throw new IAMException(IAMErrorCode.G135);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if (IAMUtil.isValidZid(zaid) && IAMUtil.isValidZid(String.valueOf(ZGID))) {
			Group group = Util.GROUPAPI.getGroup(ZGID);
			if (group != null) {
				if (Util.ORGAPI.getOrg(group.getZOID()) == null) {
					throw new IAMException(IAMErrorCode.O138);
				}
				if (!currentUser.getZaid().equals(zaid)) {
					throw new IAMException(IAMErrorCode.U123);
				}
				if (Util.SERVICEAPI.getService(appId) == null) {
					throw new IAMException(IAMErrorCode.S101);
				}
				if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin()) && !(currentUser.isOrgSuperAdmin())) {
					throw new IAMException(IAMErrorCode.ACL01);
				}
				String zgid = String.valueOf(ZGID);
				GroupSyncServicesURI gpSyncURI = Accounts.getGroupSyncServicesURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.APP_ID, appId).and(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_ID, serviceResourceId))).build();
				return RestProtoUtil.DELETE(gpSyncURI);
			}
			return false;
		}
		throw new IAMException(IAMErrorCode.G101);
	}

	/**
	 * Sets the enabled flag on the entries matching the app id and resource id, after the same
	 * checks as addGroupServiceSyncEntry. Returns true once the PUT returns.
	 */
	public boolean updateGroupSyncServiceStatus(long ZGID, int appId, long serviceResourceId, boolean isEnabled) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		if (!IAMUtil.isValidZid(String.valueOf(serviceResourceId))) {
			throw new IAMException(IAMErrorCode.G135);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if (IAMUtil.isValidZid(zaid) && IAMUtil.isValidZid(String.valueOf(ZGID))) {
			Group group = Util.GROUPAPI.getGroup(ZGID);
			if (group != null) {
				if (Util.ORGAPI.getOrg(group.getZOID()) == null) {
					throw new IAMException(IAMErrorCode.O138);
				}
				if (!currentUser.getZaid().equals(zaid)) {
					throw new IAMException(IAMErrorCode.U123);
				}
				if (Util.SERVICEAPI.getService(appId) == null) {
					throw new IAMException(IAMErrorCode.S101);
				}
				if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin()) && !(currentUser.isOrgSuperAdmin())) {
					throw new IAMException(IAMErrorCode.ACL01);
				}
				String zgid = String.valueOf(ZGID);
				GroupSyncServicesURI gpSyncURI = Accounts.getGroupSyncServicesURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.APP_ID, appId).and(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_ID, serviceResourceId))).build();
				RestProtoUtil.PUT(gpSyncURI, Account.Group.GroupSyncServices.newBuilder().setIsEnabled(isEnabled).build());
				return true;
			}
			return false;
		}
		throw new IAMException(IAMErrorCode.G101);
	}

	/**
	 * Returns all of the group's sync entries to a caller in the same ZAID (U123); this account
	 * check runs before the group is loaded. The group must be active (G131) with sync enabled
	 * (G134). No admin right is needed, and a group that cannot be loaded gives null.
	 */
	public List<GroupSyncServices> getGroupSyncServicesFromZGID(long ZGID) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if (IAMUtil.isValidZid(zaid) && IAMUtil.isValidZid(String.valueOf(ZGID))) {
			if (!currentUser.getZaid().equals(zaid)) {
				throw new IAMException(IAMErrorCode.U123);
			}
			Group group = Util.GROUPAPI.getGroup(ZGID);
			if (group != null) {
				if (!group.isActive()) {
					throw new IAMException(IAMErrorCode.G131);
				}
				if (!group.isServiceSyncEnabled()) {
					throw new IAMException(IAMErrorCode.G134);
				}
				Account.Group.GroupSyncServices[] grpSyncs = RestProtoUtil.getAllMessages(Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZGID(ZGID), String.valueOf(ZGID)));
				return ProtoToZliteUtil.toGroupSyncServices(grpSyncs);
			}
			return null;
		}
		throw new IAMException(IAMErrorCode.G101);
	}

	/**
	 * Turns the group-level sync switch on or off. getGroupsbyServiceResourceid and the settings
	 * readers check this flag. The caller must share the group's ZAID and be group admin, org
	 * admin or org super admin.
	 */
	public boolean updateServiceSyncForGroup(long ZGID, boolean syncStatus) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if (IAMUtil.isValidZid(zaid) && IAMUtil.isValidZid(String.valueOf(ZGID))) {
			Group group = Util.GROUPAPI.getGroup(ZGID);
			if (group != null) {
				if (!currentUser.getZaid().equals(zaid)) {
					throw new IAMException(IAMErrorCode.U123);
				}
				if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin()) && !(currentUser.isOrgSuperAdmin())) {
					throw new IAMException(IAMErrorCode.ACL01);
				}
				GroupURI grpURI = Accounts.getGroupURI(zaid, String.valueOf(ZGID));
				RestProtoUtil.PUT(grpURI, Account.Group.newBuilder().setIsServiceSyncEnabled(syncStatus).build());
				return true;
			}
			return false;
		}
		throw new IAMException(IAMErrorCode.G101);
	}

	/**
	 * Changes a group's exposure code. Only active org groups qualify (G131, O138). The caller
	 * must share the group's ZAID (U123) and be group admin, org admin or org super admin.
	 * Exposure matters to addMembersInGroup with a ZAAID, where PRIVATE groups limit who may add
	 * members.
	 */
	public boolean updateGroupExposure(long ZGID, GroupExposure grpExposure) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		if (!IAMUtil.isValidZid(ZGID)) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (grpExposure == null) {
			throw new IAMException(IAMErrorCode.G138);
		}
		Group group = Util.GROUPAPI.getGroup(ZGID);
		if (group != null) {
			if (!group.isActive()) {
				throw new IAMException(IAMErrorCode.G131);
			}
			if (!group.isOrgGroup()) {
				throw new IAMException(IAMErrorCode.O138);
			}
			if (!currentUser.getZaid().equals(group.getZaid())) {
				throw new IAMException(IAMErrorCode.U123);
			}
			if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin()) && !(currentUser.isOrgSuperAdmin())) {
				throw new IAMException(IAMErrorCode.ACL01);
			}
			GroupURI grpURI = Accounts.getGroupURI(group.getZaid(), String.valueOf(ZGID));
			RestProtoUtil.PUT(grpURI, Account.Group.newBuilder().setExposure(grpExposure.getExposureCode()).build());
			return true;
		}
		return false;
	}

	/**
	 * Lists the ids of IAM and DEPARTMENT groups that have a member row for zuid, read page by
	 * page in the user's own account. Because of how the calls nest, or is applied to the first
	 * type criterion, so the filter reads as member ZUID matches AND (type IAM OR type
	 * DEPARTMENT). A ZUID with no ZAID throws G101; no match gives null.
	 */
	public List<String> getDirectGroupIds(String zuid) throws IAMException {

		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if (zaid == null) {
			throw new IAMException(IAMErrorCode.G101);
		}
		GroupURI groupUri = Accounts.getGroupURI(zaid);
		groupUri.setQueryString(groupUri.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)
						.and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, GroupType.IAM.getType())
								.or(Accounts.RESOURCE.GROUP.GROUP_TYPE, GroupType.DEPARTMENT.getType()))));

		try {
			List<String> groupIDS = new ArrayList<>();
			while (groupUri.hasNext()) {
				Account.Group[] grps = (Account.Group[]) groupUri.next();
				if (grps != null && grps.length > 0) {
					for (Account.Group grp : grps) {
						groupIDS.add(grp.getZgid());
					}
				}
			}
			return groupIDS.size() > 0 ? groupIDS : null;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}
}
