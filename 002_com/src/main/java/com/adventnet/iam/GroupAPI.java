/*
 * Declares group operations: creating, updating and deleting groups; adding and removing members;
 * linking sub-groups; group emails, invitations and properties; per-service sync entries;
 * exposure; and org-group variants. Many operations come as overloads that differ in identifier
 * types (long or String) and extra flags. Some methods carry IAMAPIAccessHandler.RoleConfig,
 * naming the AppRoleOperation GROUP_MANAGEMENT with either allowedOrgRoles "1,2" or value
 * "restrict", and parameter annotations mark which argument each check reads. Iterator methods
 * carry VOIterator.UseVOIterator, naming either an iterator class or a GroupAPIAgentCache method.
 */
package com.adventnet.iam;

import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The parent GroupAPIAgentCache is the type whose getGroupMembers and getOrgGroups methods are
 * named by the iterator annotations below.
 */
public interface GroupAPI extends GroupAPIAgentCache{
	

	 /**
	  * addGroup has six overloads in this interface, all returning a long. They differ in whether
	  * the account id is a long or an annotated String, and in extra arguments: an int type,
	  * deptID and gaaid, a GroupExposure, or the long list of string settings further down.
	  */
	 long addGroup(long zaid, String name, String description, long parentZgid, Long[] userZids, Long[] adminZids)
			 																throws IAMException;
	 
	 /**
	  * Annotated like the String-id variants of addMemberInGroup, deleteGroupLogo,
	  * deleteMembersFromGroup and updateGroup below, with allowedOrgRoles "1,2". The zaid argument
	  * is the one marked with zaidParentAdminUsingzaid.
	  */
	 @IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, allowedOrgRoles = "1,2")
	 long addGroup( @IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, String name, String description, long parentZgid, int type,  Long[] userZids, Long[] adminZids)
			 																throws IAMException;	 
	 
	 long addGroup(long aaid, String name, String description, long parentZgid, Long[] userZids, 
			 		Long[] adminZids, String deptID, String gaaid ) throws IAMException;
	 
	 long addGroup(long aaid, String name, String description, long parentZgid, int type,
			 		Long[] userZids, Long[] adminZids)	throws IAMException;
	 
	 // add an external group with given name and description
	 long addExternalGroup(long zaid, String name, String description) throws IAMException;
	 

	 /**
	  * addMemberInGroup has four overloads: three boolean flags; a String zgid with a RoleConfig;
	  * an int belongsTo in place of the last flag; or separate admin and member zuids with an int
	  * role.
	  */
	 boolean addMemberInGroup(long zgid, long zuid, boolean addInvitedUsersAsSubscribers, boolean createNewUser, boolean verifyUser)    throws IAMException;

	 @IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, allowedOrgRoles = "1,2")
	 boolean addMemberInGroup(String zgid, long zuid, boolean addInvitedUsersAsSubscribers, boolean createNewUser, boolean verifyUser)    throws IAMException;	 
	 
	 boolean addMemberInGroup(long zgid, long zuid, boolean addInvitedUsersAsSubscribers, boolean createNewUser, int belongsTo)    throws IAMException;
	 
	 boolean addMemberInGroup(long zgid, long adminZuid, long memberZuid, int role)    throws IAMException;		 

	 /**
	  * addMembersInGroup also has a void form taking arrays of admin group ids and a caller zuid,
	  * and two forms taking String arrays of moderators and members, one of which adds followers
	  * and returns a List<String>.
	  */
	 boolean addMembersInGroup(long zgid, long adminZuid, Long[] memberZuids, int role)    throws IAMException;
	 
	//This link the specified group as subgroup of parent group
	 boolean linkSubGroupToGroup(long parentGroupZgid, long subGroupZgid) throws IAMException;

	//This will unlink the specified group and subgroup
	 boolean unlinkSubGroupFromGroup(long parentGroupZgid, long subGroupZgid) throws IAMException;
	 
	//This will unlink subgroups from the parent group. 
	 Map<String, List<String>> unlinkSubGroupsFromGroup(long parentGroupZgid, String[] subGroupIdentifiers) throws IAMException;
	 
	 void addMembersInGroup(Long[] adminZgids, Long[] memberZuids, long caller_ZUID)  throws IAMException;
	 
	 
	 boolean updateGroupMemberRole(long zgid, long memberZuid, int role) throws IAMException;
	 	
	 	
	 boolean deleteGroup(long zgid) throws IAMException;
	 
	 /**
	  * A RoleConfig with no attributes. Only the String overload of deleteGroup carries it, with
	  * its zgid marked by zaidParentAdminUsingZgid.
	  */
	 @IAMAPIAccessHandler.RoleConfig
	 boolean deleteGroup(@IAMAPIAccessHandler.zaidParentAdminUsingZgid String zgid) throws IAMException;
	 	
	 boolean deleteGroupLogo(long zgid) throws IAMException;
	 
	 @IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, allowedOrgRoles = "1,2")
	 boolean deleteGroupLogo(String zgid) throws IAMException;	 
	 
	 boolean deleteMemberFromGroup(long zgid, long zuid) throws IAMException;
	 
	 /**
	  * Delete the input member ids from the group.
	  * 
	  * @param  zgid GROUP ZID
	  * 
	  * @param  memberIdentifiers zuids
	  * 
	  */
	 boolean deleteMembersFromGroup(long zgid, Long[] memberIdentifiers) throws IAMException;
	 
	 @IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, allowedOrgRoles = "1,2")
	 boolean deleteMembersFromGroup(@IAMAPIAccessHandler.zaidParentAdminUsingZgid String zgid, Long[] memberIdentifiers)  throws IAMException ;
	 
	 boolean updateGroupName(long zgid, String tempValue) throws IAMException;
	 
	 boolean updateGroup(long zgid, String name, String description) throws IAMException;
	 
	 
	 /**
	  * Unlike most annotated overloads, this one keeps a long zgid and puts the
	  * zaidValidationUsingZgid marker on it; it adds updateFrom and keyVal to the plain
	  * updateGroup.
	  */
	 @IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, allowedOrgRoles = "1,2")
	 boolean updateGroup(@IAMAPIAccessHandler.zaidValidationUsingZgid long zgid, String name, String description, int updateFrom, String keyVal)  throws IAMException;	 
	 
	 boolean updateGroupDescription(long zgid, String description) throws IAMException;
	 
	 void inviteUsersToGroup(long zgid, long zaid,String[] tempValue) throws IAMException;

	 void inviteUsersToGroup(long e_zid, long zgid, String[] to_email_arr, boolean linkExisting, String e_mail, String name, String reMakrs, String templateKey) throws IAMException;	 

	 boolean deleteInvitation(long zgid, String tempValue) throws IAMException;
 	 
	 boolean addGroupEmail(long zgid, String tempValue)  throws IAMException;
	 
	 boolean addGroupEmail(long zgid, String email, String key)  throws IAMException;
	 
	 boolean deleteGroupEmail(long zgid, String tempValue)  throws IAMException;	 

   /**
    * This iterator names a whole class (type "class"), while the next one and the org-group
    * iterators name a GroupAPIAgentCache method (type "method").
    */
   @VOIterator.UseVOIterator(type = "class" , name = "com.adventnet.iam.iterators.UGFSIterator")
   Iterator<Group> getUserGroupsForSharingIterator(long zuid) throws IAMException;
   
   @VOIterator.UseVOIterator( type = "method" , name = "com.adventnet.iam.GroupAPIAgentCache.getGroupMembers")
   Iterator<GroupMember> getGroupMembersIterator(long zgid) throws IAMException;
	 
	 List<GroupMember> _getGroupMembers( String gzid , long userZuid , Long[] zuids)
		  throws IAMException;
	 
	/**
	 * Get members(emailId or zuid) of the group. 
	 * @param gzid GROUP ZID 
	 * @return list of GroupMember
	 */
	List<GroupMember> _getGroupMembersWithSubGroups(String gzid, long userZid, String[] memberIdentifiers) throws IAMException;
	 
  /**
    * This method is used for adding user to multiple groups.
   */
   boolean addUserToGroups(long targetUserZid, long sourceUserZid, Long[] zgidArray, int role) throws IAMException;

	 /**
	  * The org-group methods through addOrgGroup use value "restrict" instead of allowedOrgRoles.
	  * Each marks its group-id argument with zaidValidationUsingZgid, and the caller-with-input
	  * argument where present with zaidValidationUsingIdentifier.
	  */
	 @IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, value="restrict")
	 boolean updateOrgGroupMemberRole(@IAMAPIAccessHandler.zaidValidationUsingZgid String zgId, @IAMAPIAccessHandler.zaidValidationUsingIdentifier String callerZaidWithInput, int roleId) throws IAMException;
	 
	 @IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, value="restrict")
	 boolean deleteOrgGroup(@IAMAPIAccessHandler.zaidValidationUsingZgid String zgId) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig( operation =AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, value="restrict")
	boolean deleteOrgGroupEmail(@IAMAPIAccessHandler.zaidValidationUsingZgid String zgId, String email)  throws IAMException;

	@IAMAPIAccessHandler.RoleConfig( operation =AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, value="restrict")
	boolean deleteOrgGroupMember(@IAMAPIAccessHandler.zaidValidationUsingZgid String zgId, @IAMAPIAccessHandler.zaidValidationUsingIdentifier String callerZaidWithInput)  throws IAMException;
	
	@IAMAPIAccessHandler.RoleConfig( operation =AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, value="restrict")
	boolean updateOrgGroup(@IAMAPIAccessHandler.zaidValidationUsingZgid String zgId, String groupName, String groupDescription) throws IAMException;
	
	/**
	 * The only org-group method here that marks a plain zaid with zaidValidation, and the only one
	 * returning a String.
	 */
	@IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, value="restrict")
	String addOrgGroup(@IAMAPIAccessHandler.zaidValidation String callerZaid, String groupName, String description, String[] memberEmailIds, String[] adminEmailIds) throws IAMException;
  
	/**
	 * The methods prefixed with an underscore, such as this one and the _getGroupMembers variants,
	 * carry no RoleConfig.
	 */
	List<Group> _getGroups(Long[] zgids)   throws IAMException;

	@VOIterator.UseVOIterator( type = "method" , name = "com.adventnet.iam.GroupAPIAgentCache.getOrgGroups")
	Iterator<Group> getOrgGroupsIterator( long zaid) throws IAMException;
		
	/**
	 * Both getOrgGroupsIterator overloads name the same getOrgGroups method; this one adds a list
	 * of integer group types.
	 */
	@VOIterator.UseVOIterator( type = "method" , name = "com.adventnet.iam.GroupAPIAgentCache.getOrgGroups")
	Iterator<Group> getOrgGroupsIterator( long zaid, List<Integer> types) throws IAMException;

	/**
	 * Takes and returns protobuf AccountsProto.Account.Group.GroupMember messages rather than the
	 * GroupMember type used by the other member methods.
	 */
	@IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, allowedOrgRoles = "1,2")
	List<AccountsProto.Account.Group.GroupMember> updateGroupMembers(String orgGroupTempIdOrZgid, String zaid, List<AccountsProto.Account.Group.GroupMember> groupMembers) throws IAMException;

	boolean addGroupProperty(long zgid, String key, String value) throws  IAMException;

	boolean updateGroupProperty(long zgid, String key, String value) throws IAMException;
	
	 
	// used to store groups sync service in db for a group
	boolean addGroupServiceSyncEntry(long zgid, long caller_z_id, int sync_status, int service_id) throws  IAMException;

	//used to delete groups sync service in db for a group
	boolean deleteGroupServiceSyncEntry(long zgid, int serviceid, long z_id) throws  IAMException;
	

	//used to update groups sync service in db for a group (enabling or disabling)
	boolean updateGroupSyncServiceStatus(long zgid, int serviceid, long callerZid, boolean isEnable) throws  IAMException;

	/**
	 * The only RoleConfig here that sets validateACL to false, and it is combined with value
	 * "restrict". The comment line sits between the annotation and the method it applies to.
	 */
	@IAMAPIAccessHandler.RoleConfig(value="restrict", validateACL = false)
	//returns the sync services of a group
	List<GroupSyncServices> getGroupSyncServicesFromZGID(long z_gid) throws  IAMException;
	
	// used to update status for all services in db for a group (enabling or disabling)
	boolean updateServiceSyncForGroup(long zgid, boolean isEnable) throws IAMException;
	
	/**
	 * Uses the same AccountsConstants.GroupExposure enum that the last addGroup overload below
	 * takes as its final argument.
	 */
	@IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, allowedOrgRoles = "1,2")
	boolean updateGroupExposure(long zgid, AccountsConstants.GroupExposure groupExposure) throws IAMException;

	@IAMAPIAccessHandler.RoleConfig( operation = AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT, allowedOrgRoles = "1,2")
	long addGroup( @IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, String name, String description, long parentZgid, int type,
			Long[] userZids, Long[] adminZids, AccountsConstants.GroupExposure exposure) throws IAMException;

	List<GroupMember> _getDirectGroupMembers(String gzid, String[] memberIdentifiers) throws IAMException;

	/**
	 * Interface methods are implicitly public, so the explicit public modifier on this and the
	 * remaining methods changes nothing.
	 */
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions, String[] moderators, String[] members) throws IAMException;

	public void addGroupsToUser(String[] moderatedGroups, String[] memberGroups, long ZUID) throws IAMException;

	/**
	 * These two methods take the role as an AccountsConstants.GroupMemberRole instead of an int.
	 * The single-member form returns a boolean, and the array form returns a List<String>.
	 */
	public boolean addGroupMemberIrrespectiveOfOrg(String zgid, String zuid,AccountsConstants.GroupMemberRole role) throws IAMException;

	public List<String> addGroupMembersIrrespectiveOfOrg(String zgid, String[] zuids,AccountsConstants.GroupMemberRole role) throws IAMException;

	public List<String> addGroupMembers(String[] moderators, String[] members, String ZGID) throws IAMException;

	public void addMembersInGroup(String[] moderators, String[] members, long ZGID) throws IAMException;

	public List<String> addMembersInGroup(long ZGID, String[] moderators, String[] members, String[] followers) throws IAMException;

	/**
	 * Paged by start and limit. The iterator variant below takes the same filters without paging
	 * and has no VOIterator annotation.
	 */
	public List<Group> getGroupsBasedOnCriteria(String zaid, String zuid, List<AccountsConstants.GroupType> groupTypes, List<AccountsConstants.GroupMemberRole> memberRoles, int start, int limit) throws IAMException;

	public Iterator<Group> getGroupsBasedOnCriteriaIterator(String zaid, String zuid, List<AccountsConstants.GroupType> groupTypes, List<AccountsConstants.GroupMemberRole> memberRoles) throws IAMException;

	/**
	 * These last two methods take their ids as Strings and, like most methods here, declare
	 * IAMException.
	 */
	public List<String> getMembersPresentInOtherDeptsAsNonFollowers(String zgid) throws IAMException;

	public boolean isUserPresentInAnyDeptAsNonFollower(String zuid) throws IAMException;
}
