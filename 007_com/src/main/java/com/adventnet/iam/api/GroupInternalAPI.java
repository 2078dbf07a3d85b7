package com.adventnet.iam.api;

import com.adventnet.iam.AccessControlMetaData;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.User;
import com.adventnet.iam.iterators.VOIterator;

import java.util.List;

/**
 * Internal group operations beyond GroupAPI. Access rules are declared per method through
 * AccessControlMetaData annotations. Methods without one carry no access annotation at this level.
 */
public interface GroupInternalAPI extends GroupAPI{

    /**
     * The only addGroup overload marked skipaccesscheck; every other addGroup declares
     * groupadmincustom.
     */
    @AccessControlMetaData.skipaccesscheck
    public long addGroup(Group newGroupDetails) throws IAMException;

    /**
     * APIName: addGroup
     *
     * This method is used to add a new group to a specific organization based on the provided details.
     *
     * @param orgId ID of the organization
     * @param groupName Name of the group
     * @param description Description of the group
     * @param groupEmail Email ID of the group
     * @param canUsersInvite false-> cannot invite users, true-> can invite users
     * @param groupDomain Name of the domain in which the is going to be added
     * @param isGroupPrivate If false then the group will be visible to all the organization members. If true then only the group members can view the group
     * @param groupType
     * @return {@link Long} stating the group id created
     * @throws IAMException
     */
    @AccessControlMetaData.groupadmincustom(args = 2)
    public long addGroup(long orgId, String groupName, String description, String groupEmail, String groupType, String groupDomain, boolean canUsersInvite, boolean isGroupPrivate) throws IAMException;

    /**
     * APIName: addGroup
     *
     * This method is used to add a new group to a specific organization based on the provided details.
     * The parent group Id for the new sub group to be created under.
     *
     * @param orgId ID of the organization
     * @param groupName Name of the group
     * @param description Description of the group
     * @param groupEmail Email ID of the group
     * @param canUsersInvite false-> cannot invite users, true-> can invite users
     * @param groupDomain Name of the domain in which the is going to be added
     * @param isGroupPrivate If false then the group will be visible to all the organization members. If true then only the group members can view the group
     * @param groupType
     * @param parentGroupId
     * @return {@link Long} stating the group id created
     * @throws IAMException
     */
    @AccessControlMetaData.groupadmincustom(args = 2)
    public long addGroup(long orgId, String groupName, String description, String groupEmail, String groupType, String groupDomain, boolean canUsersInvite, boolean isGroupPrivate, long parentGroupId) throws IAMException;

    /**
     * APIName: addGroup
     *
     * This method is used to add a new group to a specific organization based on the provided details.
     * The members details to be added to the Group provided as arrays. The roles of the members are also provided in a different array at the same index.
     *
     * @param orgId ID of the organization
     * @param groupName Name of the group
     * @param description Description of the group
     * @param groupEmail Email ID of the group
     * @param canUsersInvite false-> cannot invite users, true-> can invite users
     * @param groupDomain Name of the domain in which the is going to be added
     * @param isGroupPrivate If false then the group will be visible to all the organization members. If true then only the group members can view the group
     * @param groupType
     * @param members EmailId of the user who has to be added to the group.
     * @param roles Roles to be set for the users.
     * @return {@link Long} stating the group id created
     * @throws IAMException
     */
    @AccessControlMetaData.groupadmincustom(args = 2)
    public long addGroup(long orgId, String groupName, String description, String groupEmail, String groupType, String groupDomain, boolean canUsersInvite, boolean isGroupPrivate, String members[], String roles[]) throws IAMException;

    /**
     * The args array has nine entries, lining up with orgId through parentGroupID. users and roles
     * fall past its end, so parameters must not be inserted before parentGroupID without reworking
     * args.
     */
    @AccessControlMetaData.groupadmincustom(args = { 2, -1, -1, -1, -1, -1, -1, -1, 1 })
    public long addGroup(long orgId, String groupName, String description, String groupEmail, String groupType, String groupDomain, boolean canUsersInvite, boolean isGroupPrivate, long parentGroupID, String[] users, String[] roles) throws IAMException;

    /**
     * The eight args entries match the eight parameters, zaid first and parentGroupId last.
     * groupType is an int here, while the orgId-based overloads take it as a String.
     */
    @AccessControlMetaData.groupadmincustom(args = { 2, -1, -1, -1, -1, -1, -1, 1 })
    public long addGroup(long zaid, String groupName, String groupDescription, String groupEmail, int groupType, boolean allowInvites, boolean isPrivate, long parentGroupId) throws IAMException;

    /**
     * args covers only the first eight parameters, through parentGroupID; users and roles lie
     * outside it. The two Long[] arrays are adjacent, so swapping them compiles.
     */
    @AccessControlMetaData.groupadmincustom(args = { 2, -1, -1, -1, -1, -1, -1, 1 })
    public long addGroup(long zaid, String groupName, String groupDescription, String groupEmail, int groupType, boolean allowInvites, boolean isPrivate, long parentGroupID, Long[] users, Long[] roles)throws IAMException;

    /**
     * Same args prefix as the overload above. creatorEmail and creatorRole are appended after the
     * arrays and have no args entry.
     */
    @AccessControlMetaData.groupadmincustom(args = { 2, -1, -1, -1, -1, -1, -1, 1 })
    public long addGroup(long zaid, String groupName, String groupDescription, String groupEmail, int groupType, boolean allowInvites, boolean isPrivate, long parentGroupID, Long[] users, Long[] roles, String creatorEmail, String creatorRole) throws IAMException;

    /**
     * APIName: addGroupsToUser
     *
     *
     * @param emailId
     * @param role
     * @param groupId
     * @throws IAMException
     */
    @AccessControlMetaData.tobeanalyzed
    public void addGroupsToUser(String emailId[], String role[], long groupId) throws IAMException;

    /**
     * APIName: addMembersInGroup
     *
     *
     * @param emailId
     * @param role
     * @param groupId
     * @throws IAMException
     */
    @AccessControlMetaData.groupadmincustom(args = { -1, -1, 9 })
    public void addMembersInGroup(String emailId[], String role[], long groupId) throws IAMException;

    /**
     * Identifies the member by a User object together with sharingKey, whereas
     * rejectGroupMembership takes only a numeric userId.
     */
    public boolean confirmGroupMembership(long groupId, User user, String sharingKey) throws IAMException;

    /**
     * Takes just groupId and userId, with no sharing key, unlike confirmGroupMembership.
     */
    public boolean rejectGroupMembership(long groupId, long userId) throws IAMException;

    /**
     * Returns a String, unlike the void array-based addMembersInGroup, and carries no access
     * annotation.
     */
    public String addMembersInGroup(long groupId, long userId, String emailId) throws IAMException;

    /**
     * Same as the overload above but without userId.
     */
    public String addMembersInGroup(long groupId, String emailId) throws IAMException;

    /**
     * APIName: changeUserLevel
     *
     *
     * @param emailId
     * @param level
     * @param serviceOrgId
     * @return
     * @throws IAMException
     */
    @AccessControlMetaData.groupadmincustom(args = { -1, 9 })
    public boolean changeUserLevel(long emailId, long level, int serviceOrgId) throws IAMException;

    /**
     * APIName: getInvitedMembers
     *
     *
     * @param groupId
     * @return
     * @throws IAMException
     */
    public List<GroupMember> getInvitedMembers(long groupId) throws IAMException;

    /**
     * APIName: getGroupInvitationStatus
     *
     *
     * @param groupId
     * @param zuid
     * @return
     * @throws IAMException
     */
    @IAMProxy.ProxyThreadLocalStore
    @AccessControlMetaData.groupusercustom(args = { 9, 4 })
    public int getGroupInvitationStatus(long groupId, String zuid) throws IAMException;

    /**
     * APIName: getUserGroupsForShareListing
     *
     *
     * @param zuid
     * @return
     * @throws IAMException
     */
    @AccessControlMetaData.groupusercustom(args = 1)
    public List<Group> getUserGroupsForShareListing(long zuid) throws IAMException;

    /**
     * APIName: getUserGroupsForSharing
     *
     *
     * @param zuid
     * @return
     * @throws IAMException
     */
    @AccessControlMetaData.groupusercustom(args = 1)
    @VOIterator.UseVOIterator(type = "class", name = "com.adventnet.iam.iterators.UGFSIterator")
    public List<Group> getUserGroupsForSharing(long zuid) throws IAMException;

    /**
     * APIName: getGroupMembers
     *
     *
     * @param groupId
     * @return
     * @throws IAMException
     */
    public List<GroupMember> getGroupMembers(long groupId) throws IAMException;

    /**
     * Paged form of getGroupMembers. The interface puts no bounds on start or limit.
     */
    public List<GroupMember> iGetGroupMembers(long groupId, int start, int limit) throws IAMException;

    /**
     * Returns Group objects; getAllSubGroupIDs gives only the ids.
     */
    public List<Group> getAllSubGroups(long groupId) throws IAMException;

    /**
     * Id-only form of getAllSubGroups.
     */
    public List<Long> getAllSubGroupIDs(long groupId) throws IAMException;

    /**
     * Returns Group objects; getAllParentGroupIDs gives only the ids.
     */
    public List<Group> getAllParentGroups(long groupId) throws IAMException;

    /**
     * Id-only form of getAllParentGroups.
     */
    public List<Long> getAllParentGroupIDs(long groupId) throws IAMException;

    /**
     * APIName: addGroup
     *
     * This method is used to add a new group to a specific organization based on the provided details.
     * Group creator details are provided in this API.
     *
     * @param zaid ID of the organization
     * @param groupName Name of the group
     * @param groupDescription Description of the group
     * @param groupEmail Email ID of the group
     * @param parentGroupID
     * @param groupType
     * @param users - Users IDs of the group
     * @param roles - Roles of the respective user with the same index in the users param.
     * @param creatorEmail - EmailId of the group creator.
     * @param creatorRole - Role updation of the group creator.
     * @return {@link Long} stating the group id created
     * @throws IAMException
     */
    @AccessControlMetaData.groupadmincustom(args = { 2, -1, -1, -1, 1 })
    public long addGroup(long zaid, String groupName, String groupDescription, String groupEmail, long parentGroupID, int groupType, Long[] users, Long[] roles, String creatorEmail, String creatorRole) throws IAMException;

    /**
     * This overload puts zaid third, after groupEmail and groupDescription, and the args entry 1
     * sits at that third position. Reordering the parameters means moving that entry too.
     */
    @AccessControlMetaData.groupadmincustom(args = { -1, -1, 1 })
    public long addGroup(String groupEmail, String groupDescription, long zaid, int groupType) throws IAMException;

    /**
     * A plain query by group id, with no access annotation.
     */
    public boolean hasSubGroups(long groupId) throws IAMException;

    /**
     * A plain query by group id, with no access annotation.
     */
    public boolean isSubGroup(long groupId) throws IAMException;

    /**
     * groupType is an int here, as in the zaid-based addGroup overloads.
     */
    public boolean changeGroupType(long groupId, int groupType) throws IAMException;

    /**
     * from is a String while the group id is a long; status is an int.
     */
    public boolean updateGroupInvitationStatus(long groupId, String from, int status) throws IAMException;
    
    /**
     * types filters by Integer values; startIndex and pageLimit page the result.
     */
    public List<Group> internalGetOrgGroups(long serviceOrgId, List<Integer> types, int startIndex, int pageLimit) throws IAMException;
	
    /**
     * The iterator is named by a string, so renaming or moving GroupAPIAgentCache.getOrgGroups is
     * not caught at compile time.
     */
    @AccessControlMetaData.orgmembercustom
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.GroupAPIAgentCache.getOrgGroups")
    public List<Group> getAllOrgGroups(long zaid) throws IAMException;

    /**
     * serviceOrgId and the array elements are boxed Longs, so null can reach this method where the
     * primitive-based methods would reject it at compile time.
     */
    public List<GroupMember> getGroupMembersInOrder(Long serviceOrgId, Long[] memberArr)throws IAMException;

    /**
     * zuid is a boxed Long, so a null can be passed.
     */
    public GroupMember getGroupMember(Group group, Long zuid) throws IAMException;

    /**
     * One page of the group's user members, whatever their role.
     */
    public List<GroupMember> getGroupMembersIrrespectiveOfRole(String zgid, int start, int limit) throws IAMException;

    /**
     * One page of the group's members whose role is one of memberRoles.
     */
    public List<GroupMember> getGroupMembersBasedOnRole(String zgid, List<com.zoho.accounts.AccountsConstants.GroupMemberRole> memberRoles, int start, int limit) throws IAMException;

}
