package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Group operations read and write through RestProtoUtil against Accounts group and member URIs.
 * The paged list methods take start and limit. Every Iterator variant throws
 * UnsupportedOperationException, so callers must use the paged methods.
 */
public class GroupAPIRestProtoImpl extends Cacheable implements GroupInternalAPI
{
    private static final Logger LOGGER = Logger.getLogger(GroupAPIRestProtoImpl.class.getName());

    /**
     * Turns an org group of IAM type into a department headed by deptHeadZuid. The checks run in
     * this order: a valid caller, an existing group, an org group, IAM type, an existing head, a
     * head in the group's org, a head that is active and confirmed, caller access, and no
     * conflicting members. Every failure throws; true is returned only after the PUT.
     */
    public boolean convertIAMGroupToDept(String zgid, String deptHeadZuid) throws IAMException
    {
        User currentUser = IAMUtil.getCurrentUser();

        if( !IAMUtil.isValid(currentUser)){

            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        Group group = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));

        if(!IAMUtil.isValid(group))
        {
            throw new IAMException(IAMException.IAMErrorCode.G101);
        }
        if(!group.isOrgGroup())
        {
            throw new IAMException(IAMException.IAMErrorCode.G149);
        }
        if(group.getType() != AccountsConstants.GroupType.IAM.getType())
        {
            throw new IAMException(IAMException.IAMErrorCode.G148);
        }
        User deptHead = Util.USERAPI.getUserFromZUID(deptHeadZuid);
        if(!IAMUtil.isValid(deptHead))
        {
            throw new IAMException(IAMException.IAMErrorCode.D110);
        }
        // A head from another org, or with no org, falls through to D112 at the end. A head in the
        // same org who is inactive or unconfirmed gives D111 instead.
        if(IAMUtil.isValid(deptHead.getZoid()) && deptHead.getZoid().equals(group.getZaid()))
        {
            if(deptHead.isActive() && deptHead.isConfirmed())
            {

                Org org = Util.ORGAPI.getOrg(group.getZOID());

                boolean isUserAppRoleOperationAllowed = false;

                AccountMember accountMember = IAMUtil.getCurrentAccountMember();

                // An account member whose account differs from the group's org passes only if that
                // account is the org's parent and the caller is a partner admin. Any other account
                // is rejected with ACL01 before the user-level checks. A member of the same
                // account can still be granted through the GROUP_MANAGEMENT app role.
                if(IAMUtil.isValid(accountMember)){

                    String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());

                    if(IAMUtil.isValid(accountMemberZAID)){

                        if(!accountMemberZAID.equals(String.valueOf(group.getZOID())))
                        {
                            if(org == null || !(accountMemberZAID.equals(String.valueOf(org.getParentZAID()))))
                            {
                                throw new IAMException(IAMException.IAMErrorCode.ACL01);
                            }
                            else if(currentUser == null || !currentUser.isPartnerAdmin()) {

                                throw new IAMException(IAMException.IAMErrorCode.ACL01);
                            }

                            isUserAppRoleOperationAllowed=true;
                        }

                        if (!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(),AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT))
                        {
                            isUserAppRoleOperationAllowed = true;
                        }

                    }

                }

                // This runs only when no account-member grant applied. A caller from another org
                // passes as a partner admin of the parent org, or when the current distributor is
                // valid for the org. A caller from the same org needs the CREATE_ORG_GROUP policy,
                // or gets G113.
                if(!isUserAppRoleOperationAllowed && currentUser != null)
                {
                    if (group.getZOID() != currentUser.getZOID()) {
                        if (!(currentUser.getZOID() == org.getParentZAID() && currentUser.isPartnerAdmin()))
                        {
                            LOGGER.log(Level.WARNING, "ConvertGroup failed. Current user org id {0} and requested org id {1} equal check failed", new Object[]{currentUser.getZOID(), group.getZOID()});


                            // On the distributor path the method only logs and goes on with the
                            // conversion.
                            if(CSPersistenceAPIImpl.isCurrentDistributorValid(org))
                            {
                                LOGGER.log(Level.INFO, "Return true for distributor validation");
                            }
                            else {

                                throw new IAMException(IAMException.IAMErrorCode.ACL01);
                            }
                        }
                    }
                    else if (!GroupUtil.isCurrentUserAllowed(currentUser.getZUID(), OrgPolicy.Policy.CREATE_ORG_GROUP.getName())){

                        throw new IAMException(IAMException.IAMErrorCode.G113);
                    }
                }

                // This call repeats the group and access checks. It returns null, not an empty
                // list, when nothing conflicts, and isValidCollection covers both cases.
                List<String> dupUsers = Util.GROUPAPI.getMembersPresentInOtherDeptsAsNonFollowers(zgid);
                if (IAMUtil.isValidCollection(dupUsers))
                {
                    throw new IAMException(IAMException.IAMErrorCode.D101);
                }
                Accounts.GroupURI groupURI = Accounts.getGroupURI(group.getZaid(), zgid);
                // The message carries only the new group type and the department head.
                AccountsProto.Account.Group groupBuilder = AccountsProto.Account.Group.newBuilder().setGroupType(AccountsConstants.GroupType.DEPARTMENT.getType()).setDepartmentHead(deptHeadZuid).build();
                RestProtoUtil.PUT(groupURI,groupBuilder);
                return true;
            }
            else{
                throw new IAMException(IAMException.IAMErrorCode.D111);
            }
        }
        throw new IAMException(IAMException.IAMErrorCode.D112);
    }

    @Override
    public List<String> getMembersPresentInOtherDeptsAsNonFollowers(String zgid) throws IAMException
    {
        User currentUser = IAMUtil.getCurrentUser();

        if( !IAMUtil.isValid(currentUser)){

            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        Group group = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
        if(!IAMUtil.isValid(group))
        {
            throw new IAMException(IAMException.IAMErrorCode.G101);
        }
        if(!group.isOrgGroup())
        {
            throw new IAMException(IAMException.IAMErrorCode.G149);
        }
        if(group.getType() != AccountsConstants.GroupType.IAM.getType())
        {
            throw new IAMException(IAMException.IAMErrorCode.G148);
        }

        Org org = Util.ORGAPI.getOrg(group.getZOID());

        boolean isUserAppRoleOperationAllowed = false;

        AccountMember accountMember = IAMUtil.getCurrentAccountMember();

        if(IAMUtil.isValid(accountMember)){

            String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());

            if(IAMUtil.isValid(accountMemberZAID)){

                if(!accountMemberZAID.equals(String.valueOf(group.getZOID())))
                {
                    if(org == null || !(accountMemberZAID.equals(String.valueOf(org.getParentZAID()))))
                    {
                        throw new IAMException(IAMException.IAMErrorCode.ACL01);
                    }
                    else if(currentUser == null || !currentUser.isPartnerAdmin()) {

                        throw new IAMException(IAMException.IAMErrorCode.ACL01);
                    }

                    isUserAppRoleOperationAllowed=true;
                }

                if (!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(),AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT))
                {
                    isUserAppRoleOperationAllowed = true;
                }

            }

        }

        if(!isUserAppRoleOperationAllowed && currentUser != null)
        {
            if (group.getZOID() != currentUser.getZOID()) {
                // This is the same cross-org rule as in convertIAMGroupToDept, written as a single
                // condition.
                if (!((currentUser.getZOID() == org.getParentZAID() && currentUser.isPartnerAdmin()) || CSPersistenceAPIImpl.isCurrentDistributorValid(org))) {
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
            }
            else if (!GroupUtil.isCurrentUserAllowed(currentUser.getZUID(), OrgPolicy.Policy.CREATE_ORG_GROUP.getName())){

                throw new IAMException(IAMException.IAMErrorCode.G113);
            }
        }

        List<String> dupUsers = new ArrayList<String>();
        Iterator<GroupMember> groupMembersIterator = Util.GROUPAPI.getGroupMembersIterator(IAMUtil.getLong(zgid));
        if (IAMUtil.isValid(groupMembersIterator))
        {
            while(groupMembersIterator.hasNext())
            {
                GroupMember groupMember = groupMembersIterator.next();
                // Followers are never counted as conflicts.
                if(groupMember.getMemberRole() != AccountsConstants.GroupMemberRole.FOLLOWER.getValue())
                {
                    // Each non-follower member costs one more lookup, and that lookup repeats the
                    // current-user access checks for that member.
                    if(Util.GROUPAPI.isUserPresentInAnyDeptAsNonFollower(String.valueOf(groupMember.getZUID())))
                    {
                        dupUsers.add(String.valueOf(groupMember.getZUID()));
                    }
                }
            }
        }

        // An empty result is returned as null.
        return IAMUtil.isValidCollection(dupUsers) ? dupUsers : null;
    }

    @Override
    public boolean isUserPresentInAnyDeptAsNonFollower(String zuid) throws IAMException
    {
        User currentUser = IAMUtil.getCurrentUser();

        if( !IAMUtil.isValid(currentUser)){

            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        User user = Util.USERAPI.getUserFromZUID(zuid);
        if(!IAMUtil.isValid(user))
        {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        if(!user.isOrgUser())
        {
            throw new IAMException(IAMException.IAMErrorCode.U176);
        }
        Org org = Util.ORGAPI.getOrg(user.getZOID());

        boolean isUserAppRoleOperationAllowed = false;

        AccountMember accountMember = IAMUtil.getCurrentAccountMember();

        if(IAMUtil.isValid(accountMember)){

            String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());

            if(IAMUtil.isValid(accountMemberZAID)){

                if(!accountMemberZAID.equals(user.getZaid()))
                {
                    if(org == null || !(accountMemberZAID.equals(String.valueOf(org.getParentZAID()))))
                    {
                        throw new IAMException(IAMException.IAMErrorCode.ACL01);
                    }
                    else if(currentUser == null || !currentUser.isPartnerAdmin()) {

                        throw new IAMException(IAMException.IAMErrorCode.ACL01);
                    }

                    isUserAppRoleOperationAllowed=true;
                }

                if (!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(),AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT))
                {
                    isUserAppRoleOperationAllowed = true;
                }

            }

        }

        if(!isUserAppRoleOperationAllowed && currentUser != null)
        {
            if (user.getZOID() != currentUser.getZOID()) {

                if(!(currentUser.getZOID() == org.getParentZAID() && currentUser.isPartnerAdmin()))
                {
                    if(CSPersistenceAPIImpl.isCurrentDistributorValid(org))
                    {
                        LOGGER.log(Level.INFO, "Return true for distributor validation");
                    }
                    else
                    {

                        throw new IAMException(IAMException.IAMErrorCode.ACL01);
                    }
                }
            }
            else if (!GroupUtil.isCurrentUserAllowed(currentUser.getZUID(), OrgPolicy.Policy.CREATE_ORG_GROUP.getName())){

                throw new IAMException(IAMException.IAMErrorCode.G113);
            }
        }

        // IS_MODERATOR holds the member role value, so NOT_EQUALS FOLLOWER keeps every other role.
        Criteria groupCriteria = new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Integer.valueOf(AccountsConstants.GroupType.DEPARTMENT.getType()));

        Criteria groupMemberCriteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)
                .and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS ,Integer.valueOf(AccountsConstants.GroupMemberRole.FOLLOWER.getValue())));

        Accounts.GroupURI groupURI = Accounts.getGroupURI(user.getZaid(), "_@DOUBLE_SLASH@")
                .getQueryString().setCriteria(groupCriteria.and(groupMemberCriteria)).build();

        // Any valid GET result counts as a match, and its content is not inspected.
        if(IAMUtil.isValid(RestProtoUtil.GET(groupURI)))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns one page of group members whose role is in memberRoles. It throws G101 when no ZAID
     * resolves for zgid. It returns null when the group is not found, when memberRoles is empty,
     * or when the page is empty. No current-user check is made here.
     */
    public List<GroupMember> getGroupMembersBasedOnRole(String zgid, List<AccountsConstants.GroupMemberRole> memberRoles, int start, int limit) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.G101);
        }
        AccountsProto.Account.Group group = (AccountsProto.Account.Group)RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
        if(IAMUtil.isValid(group) && IAMUtil.isValidCollection(memberRoles))
        {
            // start must be 0 or more and limit from 1 to 1000, otherwise Z124. This is checked
            // only after the group and roles are valid.
            if(start < 0 || limit <= 0 || limit > 1000)
            {
                throw new IAMException(IAMException.IAMErrorCode.Z124);
            }
            Util.ORGAPI.getOrg(IAMUtil.getLong(group.getParent().getZaid()));
            List<Integer> memberRolesInt = memberRoles.stream().map(AccountsConstants.GroupMemberRole::getValue).collect(Collectors.toList());
            Accounts.GroupMemberURI groupMemberURI = Accounts.getGroupMemberURI(zaid, zgid, "_@DOUBLE_SLASH@").getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.IN, memberRolesInt.toArray())).build();
            AccountsProto.Account.Group.GroupMember[] groupMembers = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil.getAllMessages(groupMemberURI, start, limit);
            if(IAMUtil.isValidArray(groupMembers)) {
                List<com.adventnet.iam.GroupMember> groupMembersList = new ArrayList<>();
                for(AccountsProto.Account.Group.GroupMember groupMember: groupMembers) {
                    // Each member is converted together with the group's creator.
                    groupMembersList.add(ProtoToZliteUtil.toGroupMember(group.getCreatedBy(), groupMember));
                }
                return groupMembersList;
            }
        }
        return null;
    }

    /**
     * The org must exist (O101) before the range check, which allows start of 0 or more and limit
     * from 1 to 1000 (Z124). An empty or null groupTypes returns null only after both checks pass.
     */
    public List<Group> getGroupsBasedOnGroupType(String zoid, List<AccountsConstants.GroupType> groupTypes, int start, int limit) throws IAMException
    {
        Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(zoid));
        if(!IAMUtil.isValid(org))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if(start < 0 || limit <= 0 || limit > 1000)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z124);
        }
        if(!IAMUtil.isValidCollection(groupTypes))
        {
            return null;
        }
        List<Integer> groupTypesInt = groupTypes.stream().map(AccountsConstants.GroupType::getType).collect(Collectors.toList());
        Accounts.GroupURI groupsURI = Accounts.getGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE,Criteria.Comparator.IN, groupTypesInt.toArray())).build();
        return ProtoToZliteUtil.toGroups((AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(groupsURI, start, limit));
    }
    
    /**
     * Iteration is not offered here; use getGroupMembersBasedOnRole with start and limit.
     */
    public java.util.Iterator<GroupMember> getGroupMembersBasedOnRoleIterator(String zgid, List<AccountsConstants.GroupMemberRole> memberRoles) throws IAMException {
		throw new UnsupportedOperationException("Iterator is not supported here.");
	}

	
	public java.util.Iterator<Group> getGroupsBasedOnGroupTypeIterator(String zoid, List<AccountsConstants.GroupType> groupTypes) throws IAMException {
		throw new UnsupportedOperationException("Iterator is not supported here.");
	}

	/**
	 * Returns the departments in the user's org whose head is zuid. The result is not paged and
	 * comes back in full.
	 */
	public List<Group> getUserHeadedDepartments(String zuid) throws IAMException
    {
        User currentUser = IAMUtil.getCurrentUser();

        if( !IAMUtil.isValid(currentUser)){

            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        User user = Util.USERAPI.getUserFromZUID(zuid);
        if(!IAMUtil.isValid(user))
        {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        if(!user.isOrgUser())
        {
            throw new IAMException(IAMException.IAMErrorCode.U176);
        }
        Accounts.GroupURI groupURI = Accounts.getGroupURI(user.getZoid()).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Integer.valueOf(AccountsConstants.GroupType.DEPARTMENT.getType())).and(new Criteria(Accounts.RESOURCE.GROUP.DEPARTMENT_HEAD, zuid))).build();
        return ProtoToZliteUtil.toGroups((AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(groupURI));
    }
    
    public java.util.Iterator<com.adventnet.iam.GroupMember> getGroupMembersIrrespectiveOfRoleIterator(String zgid) throws IAMException {
        throw new UnsupportedOperationException("Iterator is not supported here.");
    }

    /**
     * Here limit is capped by IAMUtil.getIteratorThreshold() and fails with U122, not Z124. The
     * org is not looked up. An empty or null groupTypes means no type filter, so groups of every
     * type are returned.
     */
    public List<Group> getExistingOrgGroupsBasedOnGroupType(String zoid, List<AccountsConstants.GroupType> groupTypes, int start, int limit) throws IAMException
    {
        if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
        {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        Accounts.GroupURI groupsURI = Accounts.getGroupURI(zoid, "_@DOUBLE_SLASH@");
        if(IAMUtil.isValidCollection(groupTypes)) {
            List<Integer> groupTypesInt = groupTypes.stream().map(AccountsConstants.GroupType::getType).collect(Collectors.toList());
            groupsURI = groupsURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypesInt.toArray())).build();
        }

        List<Group> groups = ProtoToZliteUtil.toGroups((AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(groupsURI,start,limit));

        return groups;
    }

    public java.util.Iterator<Group> getExistingOrgGroupsBasedOnGroupTypeIterator(String zoid, List<AccountsConstants.GroupType> groupTypes) throws IAMException {
		throw new UnsupportedOperationException("Iterator is not supported here.");
    }
    
	/**
	 * Fetches a single OWNER-role member, ordered by CREATED_TIME and limited to one row. It
	 * returns null when the group is not valid.
	 */
	public GroupMember getActualGroupOwner(long zgid) throws IAMException {
		Group group = Util.GROUPAPI.getGroup(zgid);
		if(IAMUtil.isValid(group))	{
			Accounts.GroupMemberURI groupMemberURI = (Accounts.GroupMemberURI) Accounts.getGroupMemberURI(group.getZaid(), Long.valueOf(zgid), "_@DOUBLE_SLASH@")
					.getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.EQUALS,Integer.valueOf(AccountsConstants.GroupMemberRole.OWNER.getValue())))
					.setOrderBy(Accounts.RESOURCE.GROUPMEMBER.CREATED_TIME.name(), true)
					.setLimit(0, 1)
					.build();
			// The GET result goes straight to conversion, even when no owner matched.
			AccountsProto.Account.Group.GroupMember groupMember = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(groupMemberURI);
			return ProtoToZliteUtil.toGroupMember(group.getCreatedBy(),groupMember);
		}
		return null;
	}
}
