/*
 * Declares internal group operations on top of GroupAPI: creating groups through many addGroup
 * overloads, adding, confirming, rejecting and re-levelling members, reading invitations, and
 * walking sub-group and parent-group trees. Most methods are tagged with AccessControlMetaData
 * annotations, and several of those pass an args array of codes; the legend comments in the file
 * give the codes. Two list methods name a VOIterator source through UseVOIterator: one names an
 * iterator class and the other a cache method. Every method can fail with IAMException.
 */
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
 * Extends GroupAPI, so an implementation must supply these methods as well as every method
 * GroupAPI declares.
 */
public interface GroupInternalAPI extends GroupAPI {

  /**
   * Marked to skip the access check, unlike every other addGroup overload here, which all carry
   * groupadmincustom; the whole Group value supplies the attributes.
   */
  @AccessControlMetaData.skipaccesscheck
  public long addGroup(Group g1) throws IAMException;

  //-1: groupId, 0: UserId: 1: OrgId, 2:GroupName, 3:DisplayName, 4:Description, 5:Email, 6:URL, 7: publicGroup, 8:MemberAddAllowed
  @AccessControlMetaData.groupadmincustom(
      args = {2}
  )
  public long addGroup(long orgId, String groupName, String displayName, String description, String email, String url, boolean publicGroup, boolean memberAddedAllowed) throws IAMException;

  /**
   * Differs from the overload above only by the trailing parentGroup id, and both annotations give
   * the same single code.
   */
  @AccessControlMetaData.groupadmincustom(
      args= {2}
  )
  public long addGroup(long orgId, String groupName, String displayName, String description, String email, String url, boolean publicGroup, boolean allowMemberAdd, long parentGroup) throws IAMException;

  @AccessControlMetaData.groupadmincustom(
      args= {2}
  )
  public long addGroup(long orgId, String groupName, String displayName, String description, String email, String url, boolean publicGroup, boolean allowMemberAdd, String[] memberEmails, String[] memeberRoles) throws IAMException;

  /**
   * The args array has nine entries, matching the nine parameters up to parentGroup; the two
   * arrays after it get no entry.
   */
  @AccessControlMetaData.groupadmincustom(
      args= {2, -1, -1, -1, -1, -1, -1, -1, 1}
  )
  public long addGroup(long orgId, String groupName, String displayName, String description, String email, String url, boolean publicGroup, boolean memberAddAllowed, long parentGroup, String[] memberEmails, String[] memberRoles) throws IAMException;

  /**
   * This and the next two overloads take shareid, groupType, pendingApproval and adminId, and all
   * three carry the same args array, whose eight entries match the parameters up to adminId.
   */
  @AccessControlMetaData.groupadmincustom(
      args= {2, -1, -1, -1, -1, -1, -1, 1}
  )
  public long addGroup(long orgId,String shareid,String name,String description,int groupType,boolean publicGroup,boolean pendingApproval,long adminId) throws IAMException;

  /**
   * Takes members as Long arrays of ids and roles, unlike the String arrays of the email-based
   * overloads above.
   */
  @AccessControlMetaData.groupadmincustom(
      args= {2, -1, -1, -1, -1, -1, -1, 1}
  )
  public long addGroup(long orgId,String shareid,String name,String description,int groupType,boolean publicGroup,boolean pendingApproval,long adminId,Long[] memberIds,Long[] memberRoles) throws IAMException;

  @AccessControlMetaData.groupadmincustom(
      args= {2, -1, -1, -1, -1, -1, -1, 1}
  )
  public long addGroup(long orgId,String shareid,String name,String description,int groupType,boolean publicGroup,boolean pendingApproval,long adminId,Long[] memberIds,Long[] memberRoles,String contactEmail,String homePage) throws IAMException;

  /**
   * Marked tobeanalyzed rather than with a custom access rule; groups are named and roles are
   * given as strings for one user id.
   */
  @AccessControlMetaData.tobeanalyzed
  public void addGroupsToUser(String[] groupNames,String[] groupRoles,long userId) throws IAMException;

  /**
   * Only this String-array variant is annotated; the two single-member addMembersInGroup overloads
   * below return a String and carry no access annotation.
   */
  @AccessControlMetaData.groupadmincustom(
      args= {-1, -1, 9}
  )
  public void addMembersInGroup(String[] emails,String[] memeberRoles,long groupId) throws IAMException;

  /**
   * Neither confirm nor reject carries an access annotation; confirm takes the User object and a
   * role, while reject takes only ids.
   */
  public boolean confirmGroupMembership(long groupId,User user,String role) throws IAMException;

  public boolean rejectGroupMembership(long groupId,long userId) throws IAMException;

  public String addMembersInGroup(long userId,long groupId,String memeberRole) throws IAMException;

  public String addMembersInGroup(long groupId,String emailId) throws IAMException;

  //-1: groupId, 0: UserId: 1:level 9:loggedInUserId
  @AccessControlMetaData.groupadmincustom(
      args = {-1, 9}
  )
  public boolean changeUserLevel(long groupId,long userId,int level) throws IAMException;

  public List<GroupMember> getInvitedMembers(long groupId) throws IAMException;

  /**
   * Carries both ProxyThreadLocalStore and groupusercustom; the comment placed between them is the
   * legend for this method's args.
   */
  @IAMProxy.ProxyThreadLocalStore
  //-1 -> groupId, 2 -> email, 9: LOGGED_IN_USER_ID
  @AccessControlMetaData.groupusercustom(
      args= {9, 4}
  )
  public int getGroupInvitationStatus(long groupId,String email) throws IAMException;

  /**
   * Both share-listing methods use groupusercustom with the same args, but only
   * getUserGroupsForSharing names an iterator class through UseVOIterator.
   */
  @AccessControlMetaData.groupusercustom(
      args = {1}
  )
  public List<Group> getUserGroupsForShareListing(long resourceId) throws IAMException;

  //Group Users
  @AccessControlMetaData.groupusercustom(
      args = {1}
  )
  @VOIterator.UseVOIterator(type = "class", name = "com.adventnet.iam.iterators.UGFSIterator")
  public List<Group> getUserGroupsForSharing(long resourceId) throws IAMException;

  /**
   * Unlike getGroupMembers, iGetGroupMembers takes an offset and a length for one slice.
   */
  public List<GroupMember> getGroupMembers(long groupId) throws IAMException;

  public List<GroupMember> iGetGroupMembers(long groupId,int offset,int length) throws IAMException;

  /**
   * Sub-group and parent-group lookups come in pairs, one returning Group objects and one
   * returning only Long ids.
   */
  public List<Group> getAllSubGroups(long parentGroupId) throws IAMException;

  public List<Long> getAllSubGroupIDs(long parentGroupId) throws IAMException;

  public List<Group> getAllParentGroups(long subGroupId) throws IAMException;

  public List<Long> getAllParentGroupIDs(long subGroupId) throws IAMException;

  //-1 -> groupId, 1 ->orgId, 9: LOGGED_IN_USER_ID
  @AccessControlMetaData.groupadmincustom(
      args = {2, -1, -1, -1, 1}
  )
  public long addGroup(long parentGroupId,String groupName,String displayName,String description,long orgId,int groupType,Long[] ownerUserIds,Long[] memberUserIds,String contactEmail,String homePage) throws IAMException;

  /**
   * Unlike the other addGroup overloads, orgId comes third; args puts 1 at that index, and the
   * legend above maps 1 to orgId.
   */
  @AccessControlMetaData.groupadmincustom(
      args = {-1, -1, 1}
  )
  public long addGroup(String groupName,String description,long orgId,int groupType) throws IAMException;

  /**
   * hasSubGroups asks from the parent side, isSubGroup from the child side.
   */
  public boolean hasSubGroups(long parentGroupId) throws IAMException;

  public boolean isSubGroup(long groupId) throws IAMException;

  public boolean changeGroupType(long groupId,int groupType) throws IAMException;

  /**
   * The state travels as a plain int, the same type that getGroupInvitationStatus returns.
   */
  public boolean updateGroupInvitationStatus(long groupId,String email,int state) throws IAMException;

  /**
   * Takes a list of type codes and a start/end window rather than the offset/length pair of
   * iGetGroupMembers.
   */
  public List<Group> internalGetOrgGroups(long orgId,List<Integer> types, int start, int end) throws IAMException;

  /**
   * Lacks the public modifier, but interface methods are public anyway; UseVOIterator names
   * GroupAPIAgentCache.getOrgGroups as its source.
   */
  @AccessControlMetaData.orgmembercustom
  @VOIterator.UseVOIterator(type="method", name="com.adventnet.iam.GroupAPIAgentCache.getOrgGroups")
  List<Group> getAllOrgGroups(long orgID) throws IAMException;
}
