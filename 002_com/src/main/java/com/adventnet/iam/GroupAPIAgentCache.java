package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;

import java.util.List;

/**
 * Read-side group lookups. Overloads differ in id form: long for most calls, String for the
 * zgid-based ones.
 */
public interface GroupAPIAgentCache
{
    @IAMProxy.ProxyThreadLocalStore
    @AccessControlMetaData.groupmembercustom
    public Group getGroup(long groupId) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    public GroupMember getGroupMember(long groupId, long memberId) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    @AccessControlMetaData.groupmembercustom
    public Long getGroupOwner(long groupId) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    @AccessControlMetaData.groupmembercustom
    public Long getGroupMemberCount(long groupId) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    @AccessControlMetaData.groupmembercustom
    public Long getSubGroupCount(long groupId) throws IAMException;

    @AccessControlMetaData.groupmembercustom
    @VOIterator.UseVOIterator(type = "method", name = "")
    public List<Group> getGroups(Long[] groupIds) throws IAMException;

    public boolean isGroupExist(long groupId) throws IAMException;

    public List<Group> getSubGroups(long grpId) throws IAMException;

    @AccessControlMetaData.groupmembercustom
    public List<GroupMember> getGroupMembers(long grpId, int startIndex, int endIndex) throws IAMException;

    /**
     * Returns only the listed zuids' memberships in the group, not an index window.
     */
    public List<GroupMember> getGroupMembers(long grpId, Long[] zuids) throws IAMException;

    /**
     * Returns the group members of the Group based on zgid and from DB.<br>
     * For Each Function Call , it will always refer the DB and have the latest information.
     * 
     * @param grpId
     * @param startIndex
     * @param endIndex
     * @throws IAMException
     */
    @Deprecated
    @AccessControlMetaData.groupmembercustom
    public List<GroupMember> getDirectGroupMembers(long grpId, int startIndex, int endIndex) throws IAMException;

    /**
     * Returns the group members of the Group based on zgid and from DB.<br>
     * For Each Function Call , it will always refer the DB and have the latest information.
     * 
     * @param zgid
     * @param startIndex
     * @param endIndex
     * @throws IAMException
     */
    public List<GroupMember> getDirectGroupMembers(String zgid, int startIndex, int endIndex) throws IAMException;

    /**
     * Returns direct parent groups of given group.
     *
     * @param grpId
     * @throws IAMException
     */
    public List<Group> getDirectParentGroups(long grpId) throws IAMException;

    public List<String> getInvitedMemberEmailIDs(long grpId) throws IAMException;

    @AccessControlMetaData.groupmembercustom
    public boolean isGroupMember(long grpId, long zuid) throws IAMException;

    @AccessControlMetaData.groupmembercustom
    public List<UserEmail> getGroupEmails(long grpId) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    @AccessControlMetaData.groupmembercustom
    public boolean isGroupLogoExists(long grpId) throws IAMException;

    public String getGroupProperty(long grpId, String propertyKey) throws IAMException;

    public AccountsProto.Account.Group.GroupLogo getGroupLogo(String logoId) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    @AccessControlMetaData.orgmembercustom
    public long getOrgGroupsCount(long orgId) throws IAMException;

    /**
     * Unlike the single-argument overload, this one returns a VOMap<Long> rather than one long
     * total.
     */
    @IAMProxy.ProxyThreadLocalStore
    @AccessControlMetaData.orgmembercustom
    public VOMap<Long> getOrgGroupsCount(long orgId, List<Integer> groupTypes) throws IAMException;

    public List<Group> getOrgGroups(long orgId, int startIndex, int endIndex) throws IAMException;

    public List<Group> getOrgGroups(long orgId, int startIndex, int endIndex, int searchType) throws IAMException;

    /**
     * Get the list of groups of organization.<br/>
     * If group types is given, get groups only of one of those type.
     */
    public List<Group> getOrgGroups(long orgId, List<Integer> groupTypes, int startIndex, int endIndex) throws IAMException;

    public List<Group> getGroupsbyServiceResourceid(long soid, long serviceResourceId) throws IAMException;

    /**
     * The three-argument overloads are picked by the third argument's type. An int selects (zuid,
     * grpId, grpType). A boolean selects (soid, serviceResourceId, isEnabled). So the first two
     * ids mean different things depending on that type.
     */
    List<GroupSyncServices> getGroupSyncServiceSettings(long zuid, long grpId, int grpType) throws IAMException;

    /**
     * Here the enabled flag is an int, while the three-argument form takes a boolean.
     */
    List<GroupSyncServices> getGroupSyncServiceSettings(long zuid, long grpId, int grpType, int isEnabled) throws IAMException;

    List<GroupSyncServices> getGroupSyncServiceSettings(long soid, long serviceResourceId, boolean isEnabled) throws IAMException;

    public List<String> getDirectGroupIds(String groupZgid) throws IAMException;
    
    public GroupMember getDirectGroupMember(String groupZgid, String zuid) throws IAMException;
    
    /**
     * The org id is a String here, unlike the long orgId used by the getOrgGroups overloads.
     */
    public List<Group> getGroupsByNamesContainingPattern(String zoid, String name, Criteria.Comparator comparator) throws IAMException;
    
}
