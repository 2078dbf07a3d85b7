/*
 * Static hooks that run on group, group member, group invitation, user screen name and user email
 * writes, each given a HandlerInfo holding the URI, the row being written, the loaded
 * AccountsDataObject and, for deletes and updates, the proto message. The validators read the
 * group and account rows from the data object and reject a write by throwing IAMException with a
 * specific error code; otherwise they return the row, sometimes after filling in extra columns.
 * The remaining hooks keep related resources in step: the group id under its account, parent links
 * for subgroup members (member type 2), login names on personal group memberships, the department
 * id in user extended info, and mappings that point at a deleted group. Several checks return
 * early during portal/org merge or DC migration, and most side-effect hooks catch and log their
 * own exceptions, so those failures do not propagate to the caller.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMAgentUserUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.GroupURI;
import com.zoho.accounts.Accounts.ParentGroupURI;
import com.zoho.accounts.Accounts.UserExtendedInfoURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.Group.GroupMember;
import com.zoho.accounts.AccountsProto.Account.Group.ParentGroup;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID.ZAAID;
import com.zoho.accounts.AgentResourceProto.ZAID.ZGID;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMGroup;
import com.zoho.data.AccountsDataObject.IAMGroupInvitation;
import com.zoho.data.AccountsDataObject.IAMGroupMember;
import com.zoho.data.AccountsDataObject.IAMGroupProps;
import com.zoho.data.AccountsDataObject.IAMUser;
import com.zoho.data.AccountsDataObject.IAMUserEmail;
import com.zoho.data.AccountsDataObject.IAMUserScreenName;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static hook methods and shares nothing between calls except the logger, so the hooks
 * can run in any order the handler chain sets.
 */
public class GroupHandler {

	private static final Logger LOGGER = Logger.getLogger(GroupHandler.class.getName());

	public static final int IAM_GROUP = 0;

	/**
	 * Removes the agent-resource ZGID entry for a deleted group, using the account id and group id
	 * from the message; it undoes the POST made in linkZGIDToAccount.
	 */
	public static void unlinkZGIDFromAccount(HandlerInfo handlerInfo) throws Exception {

		AccountsProto.Account.Group group = (AccountsProto.Account.Group) handlerInfo.getMessage();
		AgentResource.getZGIDURI(group.getParent().getZaid(), group.getZgid()).DELETE();
	}

	/**
	 * Runs the group-creation checks in a fixed order. When the configuration flag is on, any
	 * group in personal group space fails with G150 before its type is examined. The D102 and D109
	 * type checks therefore only take effect in personal space when that flag is off.
	 */
	public static Row groupTypeCheck(HandlerInfo handlerInfo) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		String zaid = ado.getIAMAccount().getZaid();
		IAMGroup groupRow = new IAMGroup(handlerInfo.getRow());
		

		// A portal/org merge carries groups over as they are, so none of the checks below apply.
		if (HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
			return groupRow.getRow();
		}

		if (AccountsConfiguration.RESTRICT_PERSONAL_GROUP_CREATION.toBooleanValue() && AccountsConstants.PERSONAL_GROUP_SPACE.toString().equals(zaid)) {
			throw new IAMException(IAMErrorCode.G150);
		}

		if (groupRow.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType() && zaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE.toString())) {
			throw new IAMException(IAMErrorCode.D102);
		}

		if (groupRow.getGroupType() == AccountsConstants.GroupType.EXTERNAL.getType() && zaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE.toString())) {
			throw new IAMException(IAMErrorCode.D109);
		}

		return groupRow.getRow();
	}

	/**
	 * Pairs the account's zaid with the new group's zgid in a ZGID proto and posts it under the
	 * account's ZGID URI. The row is returned unchanged.
	 */
	public static Row linkZGIDToAccount(HandlerInfo handlerInfo) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		String zaid = ado.getIAMAccount().getZaid();
		IAMGroup groupRow = new IAMGroup(handlerInfo.getRow());
		String zgid = groupRow.getZgid();

		ZGID g = ZGID.newBuilder().setZaid(zaid).setZgid(zgid).build();
		AgentResource.getZGIDURI(zaid).POST(g);
		return handlerInfo.getRow();
	}

	/**
	 * Links a subgroup to its parent when a member row of type 2 is added. For such rows the
	 * member's ZUID column holds the subgroup's zgid, and the parent link is stored under the
	 * subgroup, not the parent.
	 */
	public static Row linkZGIDToParentGroup(HandlerInfo handlerInfo) throws Exception {

    	AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
    	IAMGroup group = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
    	String zaid = ado.getIAMAccount().getZaid();
    	String zgid = group.getZgid();	  	
    	IAMGroupMember memberRow = new IAMGroupMember(handlerInfo.getRow());
    	 
    	// Rows copied during DC migration bring their parent links with them, so no link is
    	// created here.
    	if (HandlerUtil.isDCMigration(handlerInfo.getURI())) {
    		return memberRow.getRow();
    	}
    	 
    	try {
    		if (memberRow.getType() == 2) {
    			if (zaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE)) {
    				throw new IAMException(IAMErrorCode.G120);
    			}
    			// For a type 2 member, this value is a group id; the account that owns it is
    			// derived from the id itself.
    			String sub_zgid = memberRow.getZuid();
    			String sub_zaid = RestProtoUtil.getZAIDFromZGID(sub_zgid);
    			
    			// A department accepts a subgroup only if that subgroup has no parent yet, so a
    			// department subgroup sits under at most one parent. Any non-null result from GETS
    			// means a parent already exists (D108).
    			if (group.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {
    				ParentGroup[] pGrp = Accounts.getParentGroupURI(sub_zaid, sub_zgid).GETS();
    				if (pGrp != null) {
    					throw new IAMException(IAMErrorCode.D108);
    				}
    			}
    			
    			// Rejects a second link between the same parent and subgroup (G125).
    			ParentGroup pg  = Accounts.getParentGroupURI(zaid, zgid, sub_zgid).GET();
    			if (pg != null) {
    				throw new IAMException(IAMErrorCode.G125);
    			}
    			
    			// The URI is built before the account check but is only used after it. A subgroup
    			// from another account fails with G128.
    			ParentGroupURI ancuri = Accounts.getParentGroupURI(sub_zaid, sub_zgid);
    			if (!sub_zaid.equals(zaid)) {
    				throw new IAMException(IAMErrorCode.G128);
    			}
    			ParentGroup anc = ParentGroup.newBuilder().setParentZgid(zgid).build();
    			ancuri.POST(anc);
    		}
    		return memberRow.getRow();
    	}
    	catch (Exception ex) {
    		if (ex instanceof ResourceException) {
    			throw (ResourceException) ex;
    		}
    		LOGGER.log(Level.WARNING, "@@@@AddingSubGroup: Exception in linking subGroup", ex);
    		return null;
    	}
	}

	/**
	 * Deletes the parent link for a removed type 2 member. The URI is (subgroup account, subgroup
	 * zgid, parent zgid), mirroring the POST in linkZGIDToParentGroup. Any error is only logged.
	 */
	public static void unlinkZGIDFromParentGroup(HandlerInfo handlerInfo) throws Exception {
		try {
			GroupMember gmem = (GroupMember) handlerInfo.getMessage();
			if(gmem != null && gmem.getType() == 2) {
				AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
				if (ado.getIAMGroup() != null) {
					Accounts.getParentGroupURI(RestProtoUtil.getZAIDFromZGID(gmem.getZuid()), gmem.getZuid(), ado.getIAMGroup().getZgid()).DELETE();
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "@@@@RemovingParent: Exception in deleting parent of the group", ex);
		}
	}

	/**
	 * Ensures a member whose moderator value is not 3 belongs to at most one department in the
	 * account. It searches for another department (zgid not equal to this one) where the same ZUID
	 * is a member with a moderator value other than 3; any match fails with D101. Rows with value
	 * 3 are ignored on both sides.
	 */
	public static Row checkForDepartmentGroupType(HandlerInfo handlerInfo) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMGroup grow = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		IAMAccount accountRow = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
		IAMGroupMember groupMem = new IAMGroupMember(handlerInfo.getRow());

		try {
			if (grow.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType() && groupMem.getIsModerator() != 3) {
				AccountsProto.Account.Group grp = Accounts.getGroupURI(accountRow.getZaid()).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.GROUP.ZGID, Criteria.Comparator.NOT_EQUALS, grow.getZgid()).and(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.DEPARTMENT.getType())
								.and(Accounts.RESOURCE.GROUPMEMBER.ZUID, groupMem.getZuid()).and(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS, 3))
						.build().GET();
				if (grp != null) {
					throw new IAMException(IAMErrorCode.D101);
				}
			}
		}
		catch (Exception ex) {
			// IAMException D101 and other ResourceExceptions are rethrown. Other failures, such as
			// a failed lookup, are logged, and the row is let through.
			if (ex instanceof ResourceException) {
				throw (ResourceException) ex;
			} 
			LOGGER.log(Level.WARNING, "@@@@AddingMember: Exception in adding member to Department ", ex);
		}
		return handlerInfo.getRow();
	}

	/**
	 * Role updates go through the same department check; the returned row is discarded.
	 */
	public static void checkForDepartmentGroupTypeWhileRoleUpdation(HandlerInfo handlerInfo) throws Exception {
		checkForDepartmentGroupType(handlerInfo);
	}

	/**
	 * Checks two department properties and lets every other property, and every non-department
	 * group, pass. The value is parsed with Integer.valueOf or Long.valueOf, so a non-numeric
	 * value throws NumberFormatException out of the hook.
	 */
	public static Row checkForGroupProperty(HandlerInfo handlerInfo) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMGroupProps grpProp = new IAMGroupProps(handlerInfo.getRow());
		IAMGroup grow = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		IAMAccount accountRow = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));

		if (grow.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {
			String propName = grpProp.getPropName();
			if (propName.equals(AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName())) {
				int propValue = Integer.valueOf(grpProp.getPropValue());
				// The level count may be at most 20. For example, "20" passes and "21" fails with
				// D105.
				if (propValue > 20) {
					throw new IAMException(IAMErrorCode.D105);
				}
			}
			else if (propName.equals(AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName())) {
				// DEPT_ID must name an existing group (D106) in the same account as this group
				// (D107).
				long deptID = Long.valueOf(grpProp.getPropValue());
				Group dept = Util.GROUPAPI.getGroup(deptID);
				if (!IAMUtil.isValid(dept)) {
					throw new IAMException(IAMErrorCode.D106);
				}
				if (!dept.getZaid().equals(accountRow.getZaid())) {
					throw new IAMException(IAMErrorCode.D107);
				}
			}
		}
		return handlerInfo.getRow();
	}

	/**
	 * Before a member row is stored, enforces the group size limit and the personal-space per-user
	 * limit, then copies the member's names into the row so reads do not need a user lookup.
	 */
	public static Row addUserDetailsToGroupMember(HandlerInfo handlerInfo) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMGroup grow = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		IAMAccount accountRow = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));

		// Check for no. Of Group Members starts.
		if (Accounts.getGroupURI(accountRow.getZaid(), grow.getZgid()).GET() == null) {
			// This branch runs when the group lookup returns null. The members and invitations
			// already loaded in the data object are counted instead, and the limit error is raised
			// only for type 0 groups in personal group space.
			if (isMaximumAllowedGroupMembersLimitExceeded(ado)) {
				if (grow.getGroupType() == 0 && AccountsConstants.PERSONAL_GROUP_SPACE.equalsIgnoreCase(accountRow.getZaid())) {
					throw new IAMException(IAMErrorCode.G116); // The group members limit has been exceeded.
				}
			}
		}
		else {
			// For a group the lookup finds, GroupUtil checks the count with one member being
			// added.
			GroupUtil.validateGroupMemberCount(accountRow.getZaid(), grow.getZgid(), 1);
		}
		// Check for no. Of Group Members ends.

		IAMGroupMember groupMem = new IAMGroupMember(handlerInfo.getRow());
		String zuid = groupMem.getZuid();
		
		// In personal group space, a user may hold at most max.group.allowed entries (default 30),
		// counting memberships plus pending invitations (status 0) across all personal groups. For
		// example, 24 memberships plus 5 pending invitations make 29, which passes; 25 plus 5 make
		// 30, which is at least 30 and fails with G127.
		if (AccountsConstants.PERSONAL_GROUP_SPACE.equals(accountRow.getZaid())) {
			long maxLimit = IAMUtil.getLong(AccountsConfiguration.getConfiguration("max.group.allowed", "30"));
			long userGrpCount = Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)).build().COUNT();
			long userInvCount = Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, zuid).and(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0)).build().COUNT();
			if (userGrpCount + userInvCount >= maxLimit) {
				throw new IAMException(IAMErrorCode.G127);
			}
		}
		
		// Resolves the ZUID to its account. A hit means the member is a user; no hit means it may
		// be a subgroup, which the type 2 branch handles.
		ZUID zUID = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid).GET();
		if (zUID != null) {
			AccountsProto.Account.User user = Accounts.getUserURI(zUID.getZaid(), zUID.getZuid()).GET();
			if (user != null) {
				if ((user.getUserStatus() == 3 || user.getUserStatus() == 4) && groupMem.getType() == 1) { // Users with status 3 or 4 cannot be added as members
					throw new IAMException(IAMErrorCode.G129);
				}
				// Unless the URI sets the skip flag, a user must belong to the group's own
				// account. Personal group space accepts users from any account (G130).
				if (!HandlerUtil.isSameOrgCheckForUserAndGroupSkipped(handlerInfo.getURI())) {
					if (!accountRow.getZaid().equals(AccountsConstants.PERSONAL_GROUP_SPACE) && !accountRow.getZaid().equals(user.getParent().getZaid())) {
						throw new IAMException(IAMErrorCode.G130);
					}
				}
				String loginName = HandlerUtil.getLoginName(zUID.getZaid(), zuid);
				String fullName = IAMAgentUserUtil.getUserFullName(user.getFirstName(), user.getLastName());
				// With no first or last name, the full name falls back to the login name, cut
				// before its first '@' when it has one; for example, a login name of the form
				// name@host gives name.
				if (fullName == null) {
					if (loginName.indexOf('@') != -1) {
						fullName = loginName.substring(0, loginName.indexOf('@'));
					}
					else {
						fullName = loginName;
					}
				}
				groupMem.setFullName(fullName);
				groupMem.setDisplayName(user.getDisplayName());
				groupMem.setLoginName(loginName);
			}
		}
		else if (groupMem.getType() == 2) {
			AccountsProto.Account.Group grp = Accounts.getGroupURI(accountRow.getZaid(), groupMem.getZuid()).GET();
			if (grp != null) {
				groupMem.setFullName(grp.getGroupName());
				groupMem.setDisplayName(grp.getGroupName());
				groupMem.setLoginName(grp.getGroupDescription());
			}
		}
		return groupMem.getRow();
	}

	/**
	 * When a non-personal account's screen name row is marked as the login name or as the Zoho
	 * email id, writes that screen name as the login name on every personal group membership of
	 * the user. The Boolean flags may be null, and null counts as false.
	 */
	public static void updateLoginName(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMUserScreenName row = new IAMUserScreenName(handlerInfo.getRow());
		IAMUser userRow = new IAMUser(ado.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
		String zaid = ado.getIAMAccount().getZaid();
		if (!zaid.equalsIgnoreCase(AccountsConstants.PERSONAL_GROUP_SPACE)) {
			if ((row.getIsLoginName() != null && row.getIsLoginName()) || (row.getIsZohoEmailId() != null && row.getIsZohoEmailId())) {
				try {
					// The PUT uses a criteria query over all personal groups, so one call updates
					// every matching membership; a failure is logged only at FINE.
					Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, userRow.getZuid())).build().PUT(GroupMember.newBuilder().setLoginName(row.getScreenName()).build());
				}
				catch (Exception e) {
					LOGGER.log(Level.FINE,null, e);
				}
			}
		}
	}

	/**
	 * Copies a user's new primary email into the login name of the user's personal group
	 * memberships. It is skipped entirely in DC migration mode and applies only to non-personal
	 * accounts.
	 */
	public static void updatePrimaryEmail(HandlerInfo handlerInfo) throws Exception {
		if(HandlerUtil.isDCMigrationMode(handlerInfo.getURI())) {
			return;
		}
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMUserEmail row = new IAMUserEmail(handlerInfo.getRow());
		IAMUser userRow = new IAMUser(ado.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
		String zaid = ado.getIAMAccount().getZaid();
		if (!zaid.equalsIgnoreCase(AccountsConstants.PERSONAL_GROUP_SPACE) && row!=null && row.getEmailId() != null && row.getIsPrimary() != null && row.getIsPrimary()) {
			// Only personal group memberships whose login name is an email address are updated
			try {
				Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, userRow.getZuid()).and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.LOGIN_NAME, Criteria.Comparator.CONTAINS, "@"))).build().PUT(GroupMember.newBuilder().setLoginName(row.getEmailId()).build());
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, null, e);
			}
		}
	}

	/**
	 * The invitation counterpart of addUserDetailsToGroupMember. The group size check runs only on
	 * POST, so updates to an existing invitation skip it.
	 */
	public static Row addUserDetailsToGroupInvitation(HandlerInfo handlerInfo) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMGroup grow = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		IAMAccount accountRow = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));

		// Check for no. Of Group Members Starts

		if (handlerInfo.getOperationType() == Transferer.Method.POST) {
			if (Accounts.getGroupURI(accountRow.getZaid(), grow.getZgid()).GET() == null) {
				if (isMaximumAllowedGroupMembersLimitExceeded(ado)) {
					if (grow.getGroupType() == 0 && AccountsConstants.PERSONAL_GROUP_SPACE.equalsIgnoreCase(accountRow.getZaid())) {
						throw new IAMException(IAMErrorCode.G116); // The group members limit has been exceeded.
					}
				}
			}
			else {
				GroupUtil.validateGroupMemberCount(accountRow.getZaid(), grow.getZgid(), 1);
			}
		}

		// Check for no. Of Group Members Ends

		IAMGroupInvitation groupInvi = new IAMGroupInvitation(handlerInfo.getRow());
		String zuid = groupInvi.getInviteZuid(); 
		
		// Same per-user limit as for members, but pending invitations are matched by the invitee's
		// email rather than by ZUID, because an invitee may not have a ZUID yet.
		if(AccountsConstants.PERSONAL_GROUP_SPACE.equals(accountRow.getZaid())) {
			long maxLimit = IAMUtil.getLong(AccountsConfiguration.getConfiguration("max.group.allowed", "30"));
			long userGrpCount = Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)).build().COUNT();
			long userInvCount = Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_EMAIL_ID, groupInvi.getInviteEmailId()).and(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS,0)).build().COUNT();
			if (userGrpCount + userInvCount >= maxLimit) {
				throw new IAMException(IAMErrorCode.G127);
			}
		}
		

		// Null or "-1" marks an invitee with no user id, so the name columns stay unset. Unlike
		// the member path, there is no fallback to the login name when the full name comes back
		// null.
		if (zuid != null && !"-1".equals(zuid)) {
			ZUID zUID = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid).GET();
			if (zUID != null) {
				AccountsProto.Account.User user = Accounts.getUserURI(zUID.getZaid(), zUID.getZuid()).GET();
				if (user != null) {
					groupInvi.setFullName(IAMAgentUserUtil.getUserFullName(user.getFirstName(), user.getLastName()));
					groupInvi.setDisplayName(user.getDisplayName());
					groupInvi.setLoginName(HandlerUtil.getLoginName(zUID.getZaid(), zuid));
				}
			}
		}
		return groupInvi.getRow();
	}

	/**
	 * Counts the loaded members, then the loaded invitations, and stops as soon as the running
	 * total passes the allowed count. The check is off unless the configuration value is exactly
	 * "true", and a missing iterator counts as zero.
	 */
	private static boolean isMaximumAllowedGroupMembersLimitExceeded(AccountsDataObject ado) throws Exception {
		if (!"true".equals(AccountsConfiguration.getConfiguration("enabled.groupmembers.thresholdcheck", "true"))) {
			return false; 
		}

		int membersCount = 0;
		int allowedCount = Integer.parseInt(AccountsConfiguration.getConfiguration("groupmembers.threshold.limit", "30")) + 1; // Since the current load doesnt have the row yet, adding 1

		Iterator<IAMGroupMember> memberItems = ado.getIAMGroupMembers();
		if (memberItems != null) {
			while (memberItems.hasNext()) {
				memberItems.next();
				// With the default limit 30, allowedCount is 31: 31 loaded rows return false, and
				// the 32nd row makes 32 < 31 fail, so true is returned.
				if (allowedCount < ++membersCount) {
					return true; 
				}
			}
		}
		Iterator<IAMGroupInvitation> invitationItems = ado.getIAMGroupInvitations();
		if (invitationItems != null) {
			while (invitationItems.hasNext()) {
				invitationItems.next();
				if (allowedCount < ++membersCount) {
					return true; 
				}
			}
		}

		return false; 
	}

	/**
	 * When a deleted group's type has SOID enabled, finds the app account mapped to the group's
	 * zgid and deletes it. Any failure is only logged.
	 */
	public static void deleteSOIDGroupAppAccount(HandlerInfo handlerInfo) {
		try {
			AccountsProto.Account.Group g = (AccountsProto.Account.Group) handlerInfo.getMessage();
			if (g != null && HandlerUtil.isSOIDGroupEnabled(g.getGroupType())) {
				ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", g.getZgid()).GET();
				if (zaaidProto != null) {
					Accounts.getAppAccountURI(zaaidProto.getZaid(), zaaidProto.getZaaid()).DELETE();
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in deleting SOID group from app account", ex);
		}
	}

	/**
	 * Deletes every mapping that still references a deleted group's zgid under its account. The
	 * first check limits this to group resource URIs. If one DELETE throws, the later ones are
	 * skipped and the error is logged.
	 */
	public static void removeGroupMapping(HandlerInfo handlerInfo) {
		try {
			URI uri = handlerInfo.getURI();
			if(!Accounts.RESOURCE.GROUP.table().equalsIgnoreCase(uri.getResourceType())) {
 				return;
			}
			AccountsProto.Account.Group group = (AccountsProto.Account.Group) handlerInfo.getMessage();
			if (group != null) {				
				RestProtoUtil.DELETE(Accounts.getRadiusMemberURI(group.getParent().getZaid(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@",  group.getZgid()));
				RestProtoUtil.DELETE(Accounts.getRadiusSSIDMemberURI(group.getParent().getZaid(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", group.getZgid()));
				RestProtoUtil.DELETE(Accounts.getRadiusPolicyMemberURI(group.getParent().getZaid(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", group.getZgid()));	
				RestProtoUtil.DELETE(Accounts.getUserDomainURI(group.getParent().getZaid(), "_@DOUBLE_SLASH@", group.getZgid()));
				RestProtoUtil.DELETE(Accounts.getSAMLSpUserURI(group.getParent().getZaid(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", group.getZgid()));	
				// Routing policy and conditional user mappings are removed only when this
				// configuration value is "true", compared case-insensitively.
				if("true".equalsIgnoreCase((String) AccountsConfiguration.ENABLE_ROUTINGPOLICY_AUTHDOMAIN_MIG.getValue())) {
					RestProtoUtil.DELETE(Accounts.getRoutingPolicyUserURI(group.getParent().getZaid(), "_@DOUBLE_SLASH@", group.getZgid()));
					RestProtoUtil.DELETE(Accounts.getConditionalUserURI(group.getParent().getZaid(), "_@DOUBLE_SLASH@", group.getZgid()));
				}
			}			
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@@Exception in deleting the group from auth user domain", e);
		}
	}

	/**
	 * Removes a deleted member from the app account tied to an SOID-enabled group. The group is
	 * loaded by its numeric zgid, so a non-numeric id throws NumberFormatException, which is
	 * caught and logged with everything else.
	 */
	public static void deleteSOIDGroupMemberFromAppAccount(HandlerInfo handlerInfo) {
		try {
			if (handlerInfo.getURI() != null && Accounts.RESOURCE.GROUPMEMBER.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				GroupMember gm = (AccountsProto.Account.Group.GroupMember) handlerInfo.getMessage();
				Group group = Util.GROUPAPI.getGroup(Long.parseLong(gm.getParent().getZgid()));
				if (group != null && HandlerUtil.isSOIDGroupEnabled(group.getType())) {
					ZAAID zaaidProto = AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", gm.getParent().getZgid()).GET();
					if (zaaidProto != null) {
						Accounts.getAccountMemberURI(zaaidProto.getZaid(), zaaidProto.getZaaid(), "_@DOUBLE_SLASH@", gm.getZuid()).DELETE();
					}
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "@@@@SOIDTOORGMIGRATION: Exception in deleting SOID group member from app account", ex);
		}
	}

	/**
	 * Returns the group type as the stored value after checking it; during portal/org merge it
	 * returns the type unchecked.
	 */
	public static Object validateGroupType(HandlerInfo handlerInfo) throws Exception {

		IAMGroup group = new IAMGroup(handlerInfo.getRow());

		int groupType = group.getGroupType();

		if (HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
			return groupType;
		}

		AccountsConstants.GroupType gt = AccountsConstants.GroupType.valueOf(groupType);

		// An old message means this is an update. Any update to a group whose stored type is
		// external fails with EG102, even if the new type is the same.
		if (handlerInfo.getOldMessage() != null) {
			AccountsProto.Account.Group g = (AccountsProto.Account.Group) handlerInfo.getOldMessage();
			if (g.getGroupType() == AccountsConstants.GroupType.EXTERNAL.getType()) {
				LOGGER.log(Level.WARNING, "GroupType update not allowed for external Group : {0}", new Object[] { group });
				throw new IAMException(IAMErrorCode.EG102);
			}
		}

		// -1 is accepted as it stands. Any other value must come back unchanged through
		// GroupType.valueOf, so a value the enum maps to a constant with a different type fails
		// with G118.
		if (groupType != -1 && gt.getType() != groupType) {
			LOGGER.log(Level.WARNING, "Unsupported Group Type : {0}, Row : {1}", new Object[]{groupType, group});
			throw new IAMException(IAMErrorCode.G118);
		}
		return groupType;
	}

	/**
	 * Members cannot be added this way to an external group (EG101).
	 */
	public static Row validateGroupTypeForMember(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMGroup group = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));

		if (group.getGroupType() == AccountsConstants.GroupType.EXTERNAL.getType()) {
			throw new IAMException(IAMErrorCode.EG101);
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * The group must be active (value 1) before sync is checked; an inactive group fails with G131
	 * even when sync is disabled.
	 */
	public static Row validateGroupSyncStatus(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMGroup group = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		
		if (group.getIsActive() != 1) {
			throw new IAMException(IAMErrorCode.G131);
		}

		if (!group.getIsServiceSyncEnabled()) {
			throw new IAMException(IAMErrorCode.G134);
		}
		return handlerInfo.getRow();
	}

	/**
	 * For user members (type 1) only: the user must exist (U101) and must not be an agent user
	 * (U161). The member's IS_ACTIVE column is set from the user's state. Subgroup members pass
	 * through unchanged.
	 */
	public static Row validateGroupMember(HandlerInfo handlerInfo) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMGroup group = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));

		IAMGroupMember groupMember = new IAMGroupMember(handlerInfo.getRow());

		if (groupMember.getType() == 1) {
			User user = Util.USERAPI.getUserFromZUID(groupMember.getZuid());
			if (user == null) {
				throw new IAMException(IAMErrorCode.U101);
			}

			if (AccountsConstants.UserType.AGENTUSER == user.getUserType()) {
				throw new IAMException(IAMErrorCode.U161, "Ai User not allowed to add in to the Group");
			}

			// By default (the configuration value is "false"), an inactive user is still added,
			// marked INACTIVE and logged. The flag turns this into AT104.
			if (!(user.isActive())) {
				groupMember.set(Accounts.RESOURCE.GROUPMEMBER.IS_ACTIVE.column(), AccountsConstants.GroupMemberStatus.INACTIVE.getValue());
				if ("true".equals(AccountsConfiguration.getConfiguration("validating.inactive.group.member.enabled", "false"))) {
					throw new IAMException(IAMErrorCode.AT104);
				}
				else {
					LOGGER.log(Level.FINE, "Inactive user {0} added into group id {1} in service {2}", new Object[] { user.getZuid(), group.getZgid(), IAMProxy.getServiceName() });
				}
			}

			// This runs after the inactive check, so a user who is both inactive and unconfirmed
			// ends up with UNVERIFIED in IS_ACTIVE.
			if (!(user.isConfirmed())) {
				groupMember.set(Accounts.RESOURCE.GROUPMEMBER.IS_ACTIVE.column(), AccountsConstants.GroupMemberStatus.UNVERIFIED.getValue());
				if ("true".equals(AccountsConfiguration.getConfiguration("validating.unconfirmed.group.member.enabled", "false"))) {
					throw new IAMException(IAMErrorCode.U121);
				}
				else {
					LOGGER.log(Level.FINE, "Unconfirmed user {0} added into group id {1} in service {2}", new Object[] { user.getZuid(), group.getZgid(), IAMProxy.getServiceName() });
				}
			}
		}
		return groupMember.getRow();
	}

	/**
	 * Reads the member row from the data object rather than the handler row. It checks that a user
	 * member's role fits the user's account: a user from the group's own account may not hold the
	 * external member role (G156), while users from other accounts may.
	 */
	public static Row validateGroupMemberRole(HandlerInfo handlerInfo) throws Exception {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMAccount accountRow = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
		IAMGroupMember groupMember = new IAMGroupMember(ado.getRow(Accounts.RESOURCE.GROUPMEMBER.sqlname()));

		if (!IAMUtil.isValid(groupMember)) {
			throw new IAMException(IAMErrorCode.G106);
		}

		if (groupMember.getType() != 2) {
			User user = Util.USERAPI.getUserFromZUID(groupMember.getZuid());
			if (!IAMUtil.isValid(user)) {
				throw new IAMException(IAMErrorCode.U101);
			}

			if (accountRow.getZaid().equals(user.getZaid()) && groupMember.getIsModerator() == AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()) {
				throw new IAMException(IAMErrorCode.G156);
			}
		}

		return groupMember.getRow();
	}

	/**
	 * Checks the user creating the group. A request with no current user is allowed and only
	 * logged at INFO.
	 */
	public static Row validateGroupCreator(HandlerInfo handlerInfo) throws Exception {

		if (HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
			return handlerInfo.getRow();
		}

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMGroup group = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			LOGGER.log(Level.INFO, "Group created without current user. ZGID: {0}. Service {1}", new Object[] { group.getZgid(), InvokerUtil.getRequestServiceName() });
		}
		else {
			// Inactive and unconfirmed users can be restricted from creating groups by configuration
			if (!currentUser.isActive()) {
				if ("true".equals(AccountsConfiguration.getConfiguration("restrict.inactive.users.from.creating.groups", "true"))) {
					throw new IAMException(IAMErrorCode.G139);
				}
				else {
					LOGGER.log(Level.INFO, "Inactive User created a group. ZUID: {0}. ZGID: {1}. Service {2}.", new Object[] { currentUser.getZuid(), group.getZgid(), InvokerUtil.getRequestServiceName() });
				}
			}
			// A user counts as unconfirmed when there is no verified primary email and no mobile
			// login name that has been confirmed; either one alone is enough to pass.
			if ((currentUser.getVerifiedPrimaryEmail() == null) && (currentUser.getMobileScreenName() == null || !currentUser.getMobileScreenName().isMobileLoginNameConfirmed())) {
				if ("true".equals(AccountsConfiguration.getConfiguration("restrict.unconfirmed.users.from.creating.groups", "true"))) {
					throw new IAMException(IAMErrorCode.G140);
				}
				else {
					LOGGER.log(Level.INFO, "Unconfirmed User created a group. ZUID: {0}. ZGID: {1}. Service {2}.", new Object[] { currentUser.getZuid(), group.getZgid(), InvokerUtil.getRequestServiceName() });
				}
			}
		}
		return handlerInfo.getRow();
	}

	/**
	 * Applies only when a valid current user exists. Unconfirmed and inactive users both fail with
	 * the same G146, and requests with no current user pass.
	 */
	public static Row validateCurrentUserForGroupOperations(HandlerInfo handlerInfo) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if (IAMUtil.isValid(currentUser)) {
			if (!currentUser.isConfirmed()) {
				throw new IAMException(IAMErrorCode.G146);
			}

			if (!(currentUser.isActive())) {
				throw new IAMException(IAMErrorCode.G146);
			}
		}
		return handlerInfo.getRow();
	}

	/**
	 * After a member joins a department, records the department's zgid as the dept id in the
	 * user's extended info. Followers are skipped, and a user who already has a dept id keeps it,
	 * so the first department wins and the conflict is logged as SEVERE.
	 */
	public static void syncDeptIdToUserExtendedInfo(HandlerInfo handlerInfo) throws DataAccessException, IAMException {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();

		if (!IAMUtil.isValid(ado)) {
			LOGGER.log(Level.WARNING, "ADO returned null");
			return;
		}
		IAMGroup group = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		IAMGroupMember groupMember = new IAMGroupMember(ado.getRow(Accounts.RESOURCE.GROUPMEMBER.sqlname()));

		if (!IAMUtil.isValid(group) || !IAMUtil.isValid(groupMember)) {
			LOGGER.log(Level.WARNING, "Group/GroupMember returned null");
			return;
		}

		if (group.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {
			if (groupMember.getIsModerator() == AccountsConstants.GroupMemberRole.FOLLOWER.getValue()) {
				return;
			}

			String deptId = group.getZgid();
			String zuid = groupMember.getZuid();

			User user = Util.USERAPI.getUserFromZUID(zuid);

			if (!IAMUtil.isValid(user)) {
				LOGGER.log(Level.WARNING, "Invalid User posted in Group. ZUID = {0}, ZGID = {1}", new Object[]{zuid, deptId});
				return;
			}

			AccountsProto.Account.User.UserExtendedInfo uextInfo = Util.USERAPI.getUserExtendedInfo(zuid);

			if (IAMUtil.isValid(uextInfo) && IAMUtil.isValid(uextInfo.getDeptId())) {
				LOGGER.log(Level.SEVERE, "User present in Multiple departments. ZUID = {0}", new Object[]{zuid});
				return;
			}

			// The write goes to the user's own account, taken from the user rather than the
			// group's account.
			UserExtendedInfoURI extendedInfoURI = Accounts.getUserExtendedInfoURI(user.getZaid(), zuid);
			RestProtoUtil.POSTonPUT(extendedInfoURI, UserExtendedInfo.newBuilder().setDeptId(deptId).build());
		}
	}

	/**
	 * On member removal from a department, the message holds the removed member. If the user's
	 * extended info has a dept id, it is cleared with a PUT; the stored id is not compared with
	 * this group.
	 */
	public static void unSyncDeptIdFromUserExtendedInfo(HandlerInfo handlerInfo) throws DataAccessException, IAMException {

		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();

		if (!IAMUtil.isValid(ado)) {
			LOGGER.log(Level.WARNING, "ADO returned null");
			return;
		}

		// No group row means the removal did not come through a group, so there is nothing to
		// unsync.
		if(ado.getIAMGroup()==null) return;

		IAMAccount account = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
		IAMGroup group = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		GroupMember groupMember = (GroupMember) handlerInfo.getMessage();

		if (!IAMUtil.isValid(group) || !IAMUtil.isValid(groupMember)) {
			LOGGER.log(Level.WARNING, "Group/GroupMember returned null");
			return;
		}

		if (group.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {
			String zuid = groupMember.getZuid();
			AccountsProto.Account.User.UserExtendedInfo uextInfo = Util.USERAPI.getUserExtendedInfo(zuid);

			if (IAMUtil.isValid(uextInfo) && IAMUtil.isValid(uextInfo.getDeptId())) {
				UserExtendedInfoURI extendedInfoURI = Accounts.getUserExtendedInfoURI(account.getZaid(), zuid);
				RestProtoUtil.PUT(extendedInfoURI, UserExtendedInfo.newBuilder().setDeptId("").build());
			}
		}
	}

	/**
	 * Rejects a department whose name is already used by another department in the account (G151).
	 * This applies only when the org policy exists and does not allow duplicate names.
	 * Non-department groups and a missing data object, account or group pass without a lookup.
	 */
	public static void validateDeptNameUniqueness(HandlerInfo handlerInfo) throws IAMException, DataAccessException {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		if(!IAMUtil.isValid(ado)) {
			return;
		}
		IAMGroup group = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
		IAMAccount account = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
		if (!IAMUtil.isValid(account) || !IAMUtil.isValid(group) || group.getGroupType() != AccountsConstants.GroupType.DEPARTMENT.getType()) {
			return;
		}

		OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(account.getZaid()));
		if (!IAMUtil.isValid(orgPolicy) || orgPolicy.areDuplicateDepartmentNamesAllowed()) {
			return;
		}

		String groupName = group.getGroupName();

		// An empty or invalid name skips the lookup, so such names are never reported as
		// duplicates.
		if (IAMUtil.isValid(groupName)) {
			GroupURI groupURI = Accounts.getGroupURI(account.getZaid()).getQueryString()
					.setCriteria(
						new Criteria(Accounts.RESOURCE.GROUP.GROUP_NAME, groupName)
						.and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.DEPARTMENT.getType())))
					.build();

			if (IAMUtil.isValid(RestProtoUtil.GET(groupURI))) {
				throw new IAMException(IAMErrorCode.G151);
			}
		}
	}

  /**
   * In personal group space, rejects a group name that contains a URL (G155). Groups in other
   * accounts are not checked.
   */
  public static void validatePersonalGroupName(HandlerInfo handlerInfo) throws IAMException, DataAccessException {
  	AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
  	if(!IAMUtil.isValid(ado)) {
  		return;
  	}
  	IAMGroup group = new IAMGroup(ado.getRow(Accounts.RESOURCE.GROUP.sqlname()));
  	IAMAccount account = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
  	if (IAMUtil.isValid(account) && IAMUtil.isValid(group) && AccountsConstants.PERSONAL_GROUP_SPACE.toString().equalsIgnoreCase(account.getZaid())) {
			String groupName = group.getGroupName();
  		if(IAMUtil.containsURL(groupName)) {
  			throw new IAMException(IAMErrorCode.G155);
  		}
  	}
  }
 
}
