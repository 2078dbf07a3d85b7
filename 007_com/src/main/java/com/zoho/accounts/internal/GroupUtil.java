/*
 * Manages groups through the Accounts REST resources. It creates personal and organisation groups,
 * adds members, invitations and sub-groups, enforces member, sub-group and parent-group limits,
 * finds a user's department group, and checks a user's role against organisation policy. Both
 * creation entry points end in the seven-argument createGroup, which builds the group proto and
 * POSTs it. The member and invitation adders run validateGroupMemberCount before posting, and that
 * limit applies only to IAM-type groups in the personal group space. addSubGroup runs a type check
 * and then three limit and cycle checks, each of which throws an IAMException instead of returning
 * true.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members; callers use the class directly and keep no instance state.
 */
public class GroupUtil {

    public static final String SKIP_SAME_ORG_CHECK_FOR_USER_AND_GROUP = "skip.org.check";

    /**
     * Stores the group under PERSONAL_GROUP_SPACE with PRIVATE exposure through the six-argument
     * overload, and returns the new zgid or null.
     */
    public static String createPersonalGroup(String groupName, String groupDesc, AccountsConstants.GroupType groupType, String ownerZuid) throws Exception
    {
        return createGroup(AccountsConstants.PERSONAL_GROUP_SPACE, groupName, groupDesc, groupType, ownerZuid, true);
    }


    /**
     * Unlike the personal path, the caller's zaid is kept as is, so a null zaid makes creation
     * return null without posting.
     */
    public static String createOrgGroup(String zaid, String groupName, String groupDesc, AccountsConstants.GroupType groupType, String ownerZuid, AccountsConstants.GroupExposure groupExposure) throws Exception
    {
        return createGroup(zaid, groupName, groupDesc, groupType, ownerZuid, false, groupExposure);
    }

    private static String createGroup(String zaid, String groupName, String groupDesc, AccountsConstants.GroupType gt, String ownerZuid, boolean isPersonal) throws Exception
    {
        return createGroup(zaid, groupName, groupDesc, gt, ownerZuid, isPersonal, AccountsConstants.GroupExposure.PRIVATE);
    }

    /**
     * Returns null without calling the server when groupName is null, and also returns null when
     * there is no target space or the POST yields no resource instance. A null description is
     * stored as an empty string. groupExposure is dereferenced, so it must not be null.
     */
    private static String createGroup(String zaid, String groupName, String groupDesc, AccountsConstants.GroupType gt, String ownerZuid, boolean isPersonal, AccountsConstants.GroupExposure groupExposure) throws Exception
    {
        int groupType = gt.getType();

        if(groupName != null)
        {
            AccountsProto.Account.Group.Builder gBuilder = AccountsProto.Account.Group.newBuilder().setGroupName(groupName).setGroupDescription(groupDesc == null ? "" : groupDesc).setGroupType(groupType).setExposure(groupExposure.getExposureCode());
        	// The owner is always recorded as creator. For a department it becomes department head
        	// rather than a member, for an external group it gets no membership, and for every
        	// other type it is added as an active member in the owner's role.
        	if(ownerZuid != null)
        	{
        		gBuilder.setCreatedBy(ownerZuid);
        		if(gt.getType() == AccountsConstants.GroupType.DEPARTMENT.getType())
        		{
        			gBuilder.setDepartmentHead(ownerZuid);
        		}
        		else if(gt.getType() != AccountsConstants.GroupType.EXTERNAL.getType())
                {
        			AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(ownerZuid).setIsModerator(AccountsConstants.GroupMemberRole.OWNER.getValue()).setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue()).build();
		            gBuilder.addGroupMember(gm);
                }
        	}

            // For personal groups, any zaid passed in is replaced, so personal groups always land
            // in the shared personal space.
            zaid = isPersonal ? AccountsConstants.PERSONAL_GROUP_SPACE : zaid;

            if(zaid != null)
            {
                // The resource instance of the POST response is taken as the new group's zgid.
                String zgid = com.zoho.accounts.Accounts.getGroupURI(zaid).POST(gBuilder.build()).getResourceInstance();
                if( zgid != null)
                {
                    return zgid;
                }
            }
        }
        return null;
    }


    /**
     * Adds the given invitations to the group.
     * @param zaid
     * @param zgid
     * @param groupInvs
     * @throws Exception
     */
    public static void addGroupInvitations( String zaid, String zgid, AccountsProto.Account.Group.GroupInvitation[] groupInvs) throws Exception
    {
        addGroupMembers(zaid, zgid, null, groupInvs);
    }

    /**
     * Members are posted as one batch, but each invitation is posted separately with POSTONPUT,
     * keyed by its invite email. The limit is checked once per batch with that batch's size. If an
     * exception is thrown partway through, the remaining posts are skipped.
     */
    public static void addGroupMembers( String zaid, String zgid, AccountsProto.Account.Group.GroupMember[] groupMembers, AccountsProto.Account.Group.GroupInvitation[] groupInvs) throws Exception
    {
        if(zaid != null && zgid != null)
        { 
            int maxGroupUserCount = 0;
            try
            {
                if(groupMembers != null && groupMembers.length > 0)
                {
                    validateGroupMemberCount(zaid, zgid, groupMembers.length); 
                    Accounts.getGroupMemberURI( zaid, zgid).POST( groupMembers);
                }
                if(groupInvs != null && groupInvs.length > 0)
                {
                    validateGroupMemberCount(zaid, zgid, groupInvs.length); 
                    for (AccountsProto.Account.Group.GroupInvitation grp : groupInvs) {
                        Accounts.getGroupInvitationURI( zaid, zgid, grp.getInviteEmailId()).POSTONPUT(grp);
                    }
                }
            }
            catch(ResourceException e)
            {
                // The catch sits outside the invitation loop, so this counter can only reach 1.
                // For example, one invitation rejected with G127 gives 1 == 0 + 1, so G128 is
                // thrown. With two invitations the same error is absorbed. Other ResourceException
                // codes caught here are swallowed.
                if(IAMException.IAMErrorCode.G127 == e.getErrorCodeObj())
                {
                    maxGroupUserCount++;    
                }
            }
            if( maxGroupUserCount == ((groupMembers != null ? groupMembers.length : 0) + (groupInvs != null ? groupInvs.length : 0)) )
            {
                throw new IAMException(IAMException.IAMErrorCode.G128);
            }
        }
    }

    /**
     * Adds one member with the raw moderator and active codes given by the caller. It does nothing
     * when any id is null, and it reserves room for exactly one member before posting.
     */
    public static void addGroupMember( String groupZaid, String zgid, String zuid, int moderator, int activeStatus) throws Exception
    {
        if(groupZaid != null && zgid != null && zuid != null)
        {
            validateGroupMemberCount(groupZaid, zgid, 1);
            AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(moderator).setIsActive(activeStatus).build();
            Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI( groupZaid, zgid);
            gmuri.POST(gm);
        }
    }

    /**
     * Links the child as a member of the parent. Both groups are read first so their types and ids
     * can be checked. If either GET returns null, nothing is linked and no error is raised.
     */
    public static void addSubGroup(String zaid, long parent_zgid, long child_zgid) throws Exception
    {
        if(zaid!=null)
        {
            AccountsProto.Account.Group p_grp = Accounts.getGroupURI(zaid, Long.valueOf(parent_zgid)).GET();
            AccountsProto.Account.Group ch_grp = Accounts.getGroupURI(zaid, Long.valueOf(child_zgid)).GET();
            if(p_grp !=null && ch_grp!=null)
            {
                //if any one grp is a dept grp then both grps should be dept grps
                //only dept can be a parent of dept and vice versa
                if( !(p_grp.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType() || ch_grp.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()) || (p_grp.getGroupType() == ch_grp.getGroupType()))
                {
                    // perform limit validations only if parent and child groups are either both dept grps or team grps
                    if( !isMaximumAllowedSubGroupsLimitExceeded(zaid, parent_zgid, p_grp) && 
                        !isMaximumAllowedParentGroupsLimitExceeded(zaid, child_zgid) &&
                        !isCyclicDependencyFormed(p_grp, ch_grp))
                    {
                        // A sub-group entry is a member of type 2 whose zuid field holds the
                        // child's zgid. The sub-group count below counts type 2 entries, while the
                        // member limit counts type 1.
                        AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(String.valueOf(child_zgid)).setType(2).build();
                        Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid, Long.valueOf(parent_zgid));
                        gmuri.POST(gm);
                    }
                }
                else
                {   
                    throw new IAMException(IAMException.IAMErrorCode.D103);
                }
            }
        }
    }

    /**
     * Never returns true: a cycle is reported by throwing G160. It rejects the link when an
     * ancestor of the parent, or the parent itself, is a descendant of the child or the child
     * itself. For example, with A already parent of B, adding A under B gives {A, B} against {A,
     * B, ...}, which overlap. Linking a group to itself also overlaps.
     */
    public static boolean isCyclicDependencyFormed(AccountsProto.Account.Group parentGroup, AccountsProto.Account.Group childGroup) throws ResourceException{

        if(!IAMUtil.isValid(parentGroup) || !IAMUtil.isValid(childGroup)){
            throw new IAMException(IAMException.IAMErrorCode.G101);
        }

        List <Long> allParentsOfParent = Util.GROUPAPI.getAllParentGroupIDs(IAMUtil.getLong(parentGroup.getZgid()));
        List <Long> allSubGroupsOfChild = Util.GROUPAPI.getAllSubGroupIDs(IAMUtil.getLong(childGroup.getZgid()));
        // Missing or invalid lookups are replaced with new lists so that the groups' own ids can
        // still be added below.
        if(!IAMUtil.isValidCollection(allParentsOfParent)){
            allParentsOfParent = new ArrayList<>();
        }
        if(!IAMUtil.isValidCollection(allSubGroupsOfChild)){
            allSubGroupsOfChild = new ArrayList<>();
        }
        allParentsOfParent.add(Long.valueOf(IAMUtil.getLong(parentGroup.getZgid()))); // including the grp for which parents are fetched
        allSubGroupsOfChild.add(Long.valueOf(IAMUtil.getLong(childGroup.getZgid()))); // including the grp for which subgrps are fetched
        if(IAMUtil.isValidCollection(allParentsOfParent) && IAMUtil.isValidCollection(allSubGroupsOfChild) && allParentsOfParent.stream().anyMatch(allSubGroupsOfChild::contains)){
            throw new IAMException(IAMException.IAMErrorCode.G160); // cyclic dependencies cannot be formed
        }
        return false;
    }

    /**
     * Returns false with no check when the org has no policy. Department parents are limited by
     * the sub-department setting and all others by the sub-group setting. For example, with a
     * limit of 10 and 10 existing type 2 entries, the next link throws G121. zaid must be numeric
     * for Long.valueOf.
     */
    public static boolean isMaximumAllowedSubGroupsLimitExceeded(String zaid, long zgid, AccountsProto.Account.Group group) throws ResourceException
    {
        OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(Long.valueOf(zaid));
        if(policy != null)
        {
            int maxLimit = policy.getMaxAllowedSubGroups();
            if(group.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType())
            {
                maxLimit = policy.getMaxAllowedSubDepartments();
            }

            long subGrp_count = Accounts.getGroupMemberURI(zaid, Long.valueOf(zgid)).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, Integer.valueOf(2)))
                .build().COUNT();
                
            if(subGrp_count >= maxLimit)
            {
                throw new IAMException(IAMException.IAMErrorCode.G121);
            }
        }   
        return false;
    }
    /**
     * The limit comes from configuration, defaulting to 15. The check is >=, so a child with 14
     * parents can gain a 15th, and one with 15 cannot gain another. A non-numeric setting makes
     * parseLong throw.
     */
    public static boolean isMaximumAllowedParentGroupsLimitExceeded(String zaid, long zgid) throws ResourceException
    {
        long maxLimit = Long.parseLong(AccountsConfiguration.getConfiguration("parentGroups.threshold.limit", "15"));
        long parentGrp_count = RestProtoUtil.COUNT(Accounts.getParentGroupURI(zaid, Long.valueOf(zgid)));
        if(parentGrp_count >= maxLimit)
        {
            throw new IAMException(IAMException.IAMErrorCode.G122);
        }
        
        return false;
    }
    
        /**
         * Posts a pending invitation with status 0, the same status the member limit counts as
         * outstanding. The zuid is optional and only the email is required. Nothing happens when
         * the group ids or the email are null.
         */
        public static void addGroupInvitation( String groupZaid, String zgid, String zuid, String emailid) throws Exception
        {
            if(groupZaid != null && zgid != null && emailid != null)
            {
                validateGroupMemberCount(groupZaid, zgid, 1);
                AccountsProto.Account.Group.GroupInvitation.Builder giB = AccountsProto.Account.Group.GroupInvitation.newBuilder();
                if(zuid != null)
                {
                    giB.setInviteZuid(zuid);
                }
                giB.setInviteEmailId(emailid).setInviteStatus(0);           
                Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI( groupZaid, zgid);
                giuri.POST(giB.build());
            }
        }

    /**
     * Enabled by default. Only the exact, case-sensitive value "true" keeps it on, so "TRUE" or
     * any other value turns the limit off.
     */
    public static boolean isEnabledGroupMemberLimitCheck() {
        return "true".equals(AccountsConfiguration.getConfiguration("enabled.groupmembers.thresholdcheck", "true"));
    }


    /**
     * Checks the flag before fetching, so a disabled limit skips the group lookup. zgid must parse
     * as a long.
     */
    public static void validateGroupMemberCount(String zaid, String zgid, int membersAdded) throws IAMException, ResourceException {
        if(!isEnabledGroupMemberLimitCheck()) {
            return;
        }
        Group grp = Util.GROUPAPI.getGroup(Long.parseLong(zgid));
        validateGroupMemberCount(membersAdded, grp);
    }

    /**
     * Re-checks the flag because this overload can be called directly. The limit only covers
     * IAM-type groups in the personal space. The running total is type 1 members, minus one for
     * the owner, plus pending invitations. For example, 25 members plus 3 pending gives 24 + 3 =
     * 27. Adding 3 reaches 30 and passes under the default limit, while adding 4 gives 31 and
     * throws G116.
     */
    public static void validateGroupMemberCount(int membersAdded, Group group) throws IAMException, ResourceException {
        if(!isEnabledGroupMemberLimitCheck()) {
            return;
        }
        if(group == null) {
            throw new IAMException(IAMException.IAMErrorCode.G101);
        }
        String zgid = String.valueOf(group.getZGID());
        String zaid = group.getZaid();
        
        if(AccountsConstants.GroupType.IAM.getType() != (group.getType()) || !AccountsConstants.PERSONAL_GROUP_SPACE.equalsIgnoreCase(zaid)) { //No I18N
            return;
        }

        long memCount = Accounts.getGroupMemberURI(zaid, zgid).getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, Integer.valueOf(1)))
            .build().COUNT();
        
        memCount -= 1; // to exclude the owner account
        Accounts.GroupInvitationURI invitedMemberURI = Accounts.getGroupInvitationURI(zaid, zgid).getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, Integer.valueOf(0)))
            .build();
        memCount += invitedMemberURI.COUNT();

        long maxAllowed = getMaxAllowedGroupsMembersCount();
        if(maxAllowed < (memCount + membersAdded)){
            throw new IAMException(IAMException.IAMErrorCode.G116);
        }
        
    }

    /**
     * Defaults to 30. A non-numeric configured value makes parseLong throw.
     */
    public static long getMaxAllowedGroupsMembersCount(){
        return Long.parseLong(AccountsConfiguration.getConfiguration("groupmembers.threshold.limit", "30"));
    }

    /**
     * Uses the same formula as the limit check, but for any group type and without the
     * configuration flag. The group is fetched first so that a missing group raises G101 before
     * any counting.
     */
    public static long getGroupMembersCount(String zaid, String zgid) throws ResourceException{

        AccountsProto.Account.Group group = Accounts.getGroupURI(zaid, zgid).GET();
        long count = 0;
        if(group == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.G101);
        }
        
        //members and pending invitations count
        count = Accounts.getGroupMemberURI(zaid, zgid).getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, Integer.valueOf(1)))
            .build().COUNT();
        count -= 1; // to exclude the owner account
        Accounts.GroupInvitationURI invitedMemberURI = Accounts.getGroupInvitationURI(zaid, zgid).getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, Integer.valueOf(0)))
            .build();
        count += invitedMemberURI.COUNT();
       
        return count;
    }


    /**
     * First looks for a department-type group where the user is a member whose role is neither
     * external member nor follower. If none is found, it looks for a unified department group
     * where the user's role is not viewer. Returns null when neither lookup finds a valid group.
     */
    public static String getDepartmentZGID(String zaid, String zuid) throws IAMException
    {
        Accounts.GroupURI guri = Accounts.getGroupURI(zaid).getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Integer.valueOf(AccountsConstants.GroupType.DEPARTMENT.getType()))
                .and(new Criteria(com.zoho.accounts.Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)
                    .and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_IN, new Integer[]{Integer.valueOf(AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()), Integer.valueOf(AccountsConstants.GroupMemberRole.FOLLOWER.getValue())}))))
            .build();

        Group group = ProtoToZliteUtil.toGroup((AccountsProto.Account.Group) RestProtoUtil.GET(guri));
        if(IAMUtil.isValid(group)){
            return String.valueOf(group.getZGID());
        }
        //check for unified groups
        Accounts.UnifiedGroupURI unifiedGroupURI = Accounts.getUnifiedGroupURI(zaid).getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_TYPE, Criteria.Comparator.EQUALS, Integer.valueOf(AccountsConstants.UnifiedGroupType.DEPARTMENT.getValue()))
                .and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.ZUID, zuid) 
                    .and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE, Criteria.Comparator.NOT_EQUALS, Integer.valueOf(AccountsConstants.UnifiedGroupMemberRole.VIEWER.getValue())))))
            .build();
        AccountsProto.Account.UnifiedGroup unifiedGroup = (AccountsProto.Account.UnifiedGroup) RestProtoUtil.GET(unifiedGroupURI);
        if(IAMUtil.isValid(unifiedGroup)) {
            return String.valueOf(unifiedGroup.getZgid());
        }
        return null;
    }

    /**
     * Returns false when the inputs are invalid or the user cannot be found. It permits the
     * operation when the policy has no entry for it. Otherwise the user's numeric role must be at
     * least the allowed role. For example, with allowed role 2, a user with role 3 passes and a
     * user with role 1 fails. An allowed role of -1 denies every user.
     */
    public static boolean isCurrentUserAllowed(long zuid,String operationName) throws IAMException
    {
        
        if(IAMUtil.isValid(Long.valueOf(zuid)) && IAMUtil.isValid(operationName))
        {
            User user = Util.USERAPI.getUser(zuid);
            if(IAMUtil.isValid(user))
            {
                OrgPolicy orgPolicies = Util.ORGAPI.getOrgPolicy(user.getZOID());
                if(IAMUtil.isValid(orgPolicies))
                {
                    Map<String,Object> policiesMap = orgPolicies.getData();
                    if(IAMUtil.isValidMap(policiesMap))
                    {
                        if(!policiesMap.containsKey(operationName))
                        {
                            return true;
                        }
                        int allowedUserRole = orgPolicies.getAllowedUserRole(operationName);
                        if(allowedUserRole == -1)
                        {
                            return false;
                        }
                        int userRole = user.getUserRole();
                        if(userRole >= allowedUserRole)
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                }
                // Reached when the org policy or its data map is invalid, in which case a known
                // user is allowed by default.
                return true;
            }
            return false;
        }
        return false;
    }
}
