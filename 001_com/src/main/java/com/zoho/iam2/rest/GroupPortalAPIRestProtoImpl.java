/*
 * Translates group operations into reads and writes on group and group-member resources, addressed
 * by URIs built from an account's ZAID and a group's ZGID. Each working entry point first resolves
 * the owning account through validateAndGetClientAccount, or the group through
 * validateAndGetGroup, and rejects bad input with an IAMException error code. It then calls
 * RestProtoUtil or GroupUtil and converts the returned protocol messages into Group and
 * GroupMember objects with ProtoToZliteUtil. The addGroup and addMembersInGroup overloads funnel
 * into one full-argument version each. Exceptions from GroupUtil are logged and rethrown as
 * IAMException with a fixed code, and most other interface operations throw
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
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no instance fields, only the static logger, so every call works from its arguments and the
 * looked-up account or group alone.
 */
public class GroupPortalAPIRestProtoImpl extends Cacheable implements GroupInternalAPI {
	
	/**
	 * Used only to log SEVERE failures just before they are wrapped in an IAMException carrying
	 * the original cause.
	 */
	private static final Logger LOGGER = Logger.getLogger(GroupPortalAPIRestProtoImpl.class.getName());
	
	//Add Group	
	public long addGroup(long ZOID,String groupName,String description,long ownerZUID, Long[] moderators,Long[] members) throws IAMException
    {
		// Converts the numeric ZOID to a string and fills in the IAM group type and PRIVATE
		// exposure before calling the full-argument addGroup.
		return addGroup(String.valueOf(ZOID),groupName,description,ownerZUID, AccountsConstants.GroupType.IAM.getType(),moderators,members,AccountsConstants.GroupExposure.PRIVATE);
    }

    //Accepts the ZOID as a string along with an explicit group type
    public long addGroup(String ZOID,String groupName,String description,long ownerZUID,int groupType, Long[] moderators,Long[] members) throws IAMException
    {
        // Same as the full-argument version, with exposure fixed to PRIVATE.
        return addGroup(ZOID, groupName, description, ownerZUID, groupType, moderators, members, AccountsConstants.GroupExposure.PRIVATE);
    }

    public long addGroup(long ZOID,String groupName,String description,long ownerZUID, int groupType, Long[] moderators,Long[] members) throws IAMException
    {
        // Numeric ZOID variant that takes an explicit type and fixes exposure to PRIVATE.
        return addGroup(String.valueOf(ZOID), groupName, description, ownerZUID, groupType, moderators, members, AccountsConstants.GroupExposure.PRIVATE);
    }

    /**
     * All checks run before anything is written: account found (O101), account enabled (O123),
     * name valid (G102), owner resolvable (U101). A rejected call therefore creates nothing.
     * Passing ownerZUID as -1 creates the group with no owner.
     */
    public long addGroup(String ZOID,String groupName,String description,long ownerZUID, int groupType, Long[] moderators,Long[] members, AccountsConstants.GroupExposure groupExposure) throws IAMException
    {
       AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(ZOID);
       if(account == null)
       {
    	   throw new IAMException(IAMException.IAMErrorCode.O101);
       }
       if(!account.getIsEnabled())
       {
    	   throw new IAMException(IAMException.IAMErrorCode.O123);
       }
       if(!IAMUtil.isValid(groupName))
       {
    	   throw new IAMException(IAMException.IAMErrorCode.G102);
       }
        // Stays null when ownerZUID is -1, and createOrgGroup then receives a null owner.
        String ownerZuid = null;
        if(ownerZUID != -1)
        {
        	ownerZuid =  String.valueOf(ownerZUID);
        	User user = Util.USERAPI.getUserFromZUID(ownerZuid);
    		if(user == null) {
    		    throw new IAMException(IAMException.IAMErrorCode.U101);
    		}
        	
        }
        // The catch covers both group creation and member addition, so an IAMException from
        // addMembersInGroup is also reported as G111. In that case the group made by
        // createOrgGroup already exists when the exception is thrown.
        try {
        	String zgid = GroupUtil.createOrgGroup(account.getZaid(), groupName, description, AccountsConstants.GroupType.valueOf(groupType), ownerZuid, groupExposure);
        	// Members are added only when at least one of the two arrays is non-null; the Long[]
        	// overload accepts null for either array.
        	if(moderators != null || members != null) {
        		addMembersInGroup(moderators, members, IAMUtil.getLong(zgid));
        	}
        	// The string ZGID returned by createOrgGroup is converted to the long that callers
        	// receive.
        	return IAMUtil.getLong(zgid);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding group", e);
			throw new IAMException(IAMException.IAMErrorCode.G111, e);
		}
    }
   
    
    //Get Group
	@Override
	public Group getGroup(long ZGID) throws IAMException
	{
		// An id that fails IAMUtil.isValidZid yields null instead of an exception, so callers must
		// null-check.
		if(!IAMUtil.isValidZid(ZGID)) {
			return null;
		}
		// Finds the owning ZAID first, because the group URI needs both ids; if no account maps to
		// this ZGID the method returns null.
		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if(zaid != null) {
			Accounts.GroupURI groupURI = Accounts.getGroupURI(zaid, Long.valueOf(ZGID));
			return ProtoToZliteUtil.toGroup(groupURI);
		}
		return null;
	}
    
    
    //Delete Group
	@Override
	public boolean deleteGroup(long ZGID) throws IAMException
	{
		// Looks the group up directly instead of through validateAndGetGroup, so an inactive group
		// can still be deleted; only a missing group raises G101.
		Group group = Util.GROUPAPI.getGroup(ZGID);
		if(group == null) {
		    throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		// The group's own ZAID must still resolve to an account through
		// validateAndGetClientAccount, otherwise O101 is raised and nothing is deleted.
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(group.getZaid());
        if(account == null)
        {
     	   throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // Returns whatever RestProtoUtil.DELETE reports for the group URI.
        return RestProtoUtil.DELETE(Accounts.getGroupURI(group.getZaid(), ZGID));
	}
	public boolean deleteGroup(String ZGID) throws IAMException 
	{
		// Parses the string id with IAMUtil.getLong and defers to the numeric version.
		return deleteGroup(IAMUtil.getLong(ZGID));
	}
	
	
	//Update Group
	public boolean updateGroupName(long ZGID, String newName) throws IAMException
	{
		// A null description and a status of -1 leave both fields out of the update message, so
		// only the name changes.
		return updateGroup(ZGID, newName, null, -1, null);
	}
	public boolean updateGroup(long ZGID,String newName,String description) throws IAMException
	{
		// Status -1 leaves the active flag out of the update.
		return updateGroup(ZGID, newName , description, -1, null);
	}
	/**
	 * Partial update: each argument is written only if it passes its own check, and the rest are
	 * omitted from the message.
	 */
	public boolean updateGroup(long ZGID,String groupName,String description, int status, String departmentHead) throws IAMException
	{   
		// Missing groups raise G101 and inactive groups raise G131 here, so a status value cannot
		// be used to reactivate an inactive group through this method.
		Group group = validateAndGetGroup(ZGID);
		// A fresh builder holds only the fields set below, and the PUT carries nothing else.
		AccountsProto.Account.Group.Builder groupBuilder = AccountsProto.Account.Group.newBuilder();
		// A name that fails IAMUtil.isValid is skipped silently instead of rejected, so
		// updateGroupDescription can pass null here.
		if(IAMUtil.isValid(groupName)) {
			groupBuilder.setGroupName(groupName);
		}
		// Only null is skipped, so an empty string is sent as the new description.
		if(description != null) {	
			groupBuilder.setGroupDescription(description);
		}
		// -1 is the "no change" marker; any other value is written as the active flag.
		if(status !=  -1) {
			groupBuilder.setIsActive(status);
		}
		// The PUT result is ignored; the method returns true whenever the PUT does not throw.
		RestProtoUtil.PUT(Accounts.getGroupURI(group.getZaid(), ZGID), groupBuilder.build());		
		return true;
    }
	
	
	//Add Group Member 
	@Override
	public void addMembersInGroup(Long[] moderators,Long[] members, long ZGID) throws IAMException
	{
		// Converts ids to strings and drops -1 entries. For example, moderators {5, -1, 7} fill a
		// buffer of length 3 with "5" and "7", index ends at 2, and copyOf trims the buffer to
		// {"5","7"}. A null or empty array stays null.
		String[] moderatorsAsString = null;
		if(moderators!=null && moderators.length>0) {
			moderatorsAsString = new String[moderators.length];			
			int index = 0;
			for(Long moderator : moderators) {
				// Comparing a Long with -1 unboxes it, so a null element throws
				// NullPointerException.
				if(moderator != -1) {
					moderatorsAsString[index] = String.valueOf(moderator);
					index++;
				}
			}
			// drop the unused slots left by skipped -1 entries
			moderatorsAsString = Arrays.copyOf(moderatorsAsString, index);
		}	
		// Same conversion as for moderators: -1 entries are dropped, and a null or empty array
		// stays null.
		String[] membersAsString = null;
		if(members!=null && members.length>0) {
			membersAsString = new String[members.length];
			int index = 0;
			for(Long member : members) {
				if(member != -1) {
					membersAsString[index] = String.valueOf(member);
					index++;
				}
			}
			// Trims the trailing null slots; if every entry was -1 the result is an empty array,
			// not null.
			membersAsString = Arrays.copyOf(membersAsString, index);
		}
		// Empty or null input reaches the String[] overload as null, and that overload skips a
		// null array.
		addMembersInGroup(moderatorsAsString, membersAsString, ZGID);
	}
	@Override
	public void addMembersInGroup(String[] moderators,String[] members, long ZGID) throws IAMException
	{
		// The group must exist and be active before any member is added; this also supplies the
		// ZAID for the write.
		Group group = validateAndGetGroup(ZGID);
        // Plain members are queued first with isModerator 0, then moderators with 1. A ZUID in
        // both arrays is sent twice, once with each flag.
        List<AccountsProto.Account.Group.GroupMember> membersProto = new ArrayList<AccountsProto.Account.Group.GroupMember>();
        if(members!=null) {
        	for(String zuid : members) {
        		membersProto.add(AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(0).build());
        	}
        }
        if(moderators!=null) {
        	for(String zuid : moderators) {
        		membersProto.add(AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsModerator(1).build());
        	}
        }
        try {
        	// All entries go to GroupUtil.addGroupMembers in a single call. If both arrays were
        	// null, an empty array is sent.
        	GroupUtil.addGroupMembers(group.getZaid(), String.valueOf(ZGID), membersProto.toArray(new AccountsProto.Account.Group.GroupMember[membersProto.size()]),null);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding group members", e);
			// Any failure, including one from the GroupUtil call, is logged and rethrown as Z101
			// with the cause attached.
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}        
	}
	@Override
	public boolean addMemberInGroup(long ZGID, long ZUID, boolean isOwner, boolean isModerator, boolean isConfirmed) throws IAMException
	{
		// Converts the numeric ZGID to a string and calls the string overload.
		return addMemberInGroup(String.valueOf(ZGID),ZUID,isOwner,isModerator,isConfirmed);
	}
	public boolean addMemberInGroup(String ZGID, long ZUID, boolean isOwner, boolean isModerator, boolean isConfirmed) throws IAMException
	{
		// The group is validated before the user, so a missing group reports G101 even when the
		// user is also missing.
		Group group = validateAndGetGroup(IAMUtil.getLong(ZGID));
		User user = Util.USERAPI.getUserFromZUID(String.valueOf(ZUID));
		// The user must exist (U101) and be active (U120) before the member write is attempted.
		if(user == null) {
		    throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(!user.isActive()){
			throw new IAMException(IAMException.IAMErrorCode.U120);
		}
		try {
			// The moderator and confirmed flags are turned into ints by
			// ProtoConverterUtil.booleanToInt before being passed to GroupUtil.addGroupMember.
			GroupUtil.addGroupMember(group.getZaid(), ZGID, String.valueOf(ZUID), ProtoConverterUtil.booleanToInt(isModerator), ProtoConverterUtil.booleanToInt(isConfirmed));
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding group member", e);
			// A GroupUtil failure becomes G126; otherwise the method returns true.
			throw new IAMException(IAMException.IAMErrorCode.G126,e);
		}
		return true;
	}
	
	public boolean addMemberInGroup(long ZGID, long ZUID, boolean isOwner, boolean isModerator, int status) throws IAMException
	{
		// The int status is converted to a boolean with ProtoConverterUtil.intToBoolean and passed
		// on as isConfirmed.
		return addMemberInGroup(String.valueOf(ZGID),ZUID,isOwner,isModerator,ProtoConverterUtil.intToBoolean(status));
	}
	
	
	//Remove Group Member
	@Override
	public boolean deleteMemberFromGroup(long ZUID,long ZGID) throws IAMException
	{
		// Requires an existing, active group, then deletes the member resource addressed by the
		// group's ZAID, ZGID and ZUID.
		Group group = validateAndGetGroup(ZGID);
		return RestProtoUtil.DELETE(Accounts.getGroupMemberURI(group.getZaid(), ZGID, ZUID));
	}
	//Get Group Details
	@Override
	public com.adventnet.iam.GroupMember getGroupMember(long zgid, long zuid) throws IAMException {
		// The group must be active, and its ZAID is needed to address the member resource.
		Group group = validateAndGetGroup(zgid);
		// The GET result is cast to a GroupMember message and converted with a null first argument
		// to toGroupMember.
		AccountsProto.Account.Group.GroupMember groupMem = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(group.getZaid(), zgid, zuid));
		return ProtoToZliteUtil.toGroupMember(null,groupMem);
	}
	
	public List<com.adventnet.iam.GroupMember> getGroupMembers(long ZGID, int start, int limit) throws IAMException {
		// Paging bounds: start must be at least 0 and limit must be between 1 and
		// IAMUtil.getIteratorThreshold(). For example, start 0 with limit 0 raises U122.
		if(!(start >= 0 && limit > 0 && limit <= IAMUtil.getIteratorThreshold())) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		Group group = validateAndGetGroup(ZGID);
		// Filters members on the GROUPMEMBER TYPE field with the value 1.
		Accounts.GroupMemberURI uri = Accounts.getGroupMemberURI(group.getZaid(),ZGID).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1)).build();
		AccountsProto.Account.Group.GroupMember[] members = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil.getAllMessages(uri);
		// Returns null, not an empty list, when no member matches.
		List<com.adventnet.iam.GroupMember> membersList = null;
		if(members != null && members.length>0) {
			membersList = new ArrayList<com.adventnet.iam.GroupMember>();
			for(AccountsProto.Account.Group.GroupMember member : members) {
				membersList.add(ProtoToZliteUtil.toGroupMember(null, member));
			}
		}
		return membersList;
	}
	
	@Override
	public List<Group> getOrgGroups(long zoid, int start, int limit) throws IAMException {
		// Same paging bounds as getGroupMembers; a violation raises U122 before the account is
		// looked up.
		if(!(start >= 0 && limit > 0 && limit <= IAMUtil.getIteratorThreshold())) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(String.valueOf(zoid));
        if(account == null)
        {
     	   throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		// Reads every group resource under the account's ZAID in one getAllMessages call.
		AccountsProto.Account.Group[] groups = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(Accounts.getGroupURI(account.getZaid()));
		// Null, not an empty list, when the account has no groups.
		List<Group> groupsList = null;
		if(groups != null && groups.length >0) {
			groupsList = new ArrayList<Group>();
			for(AccountsProto.Account.Group group : groups) {
				groupsList.add(ProtoToZliteUtil.toGroup(group));
			}
		}
		return groupsList;
	}
	/**
	 * Reads only the members of this single group whose ZUID is in zids, using an IN criterion,
	 * and converts each to a GroupMember. Returns null when none match.
	 */
	public List<com.adventnet.iam.GroupMember> _getGroupMembersWithSubGroups(String zaid, long zgid, String[] zids) throws IAMException{
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaid);
        if(account == null)
        {
     	   throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		// Called for its checks only: a missing group raises G101 and an inactive one raises G131
		// before the member query runs.
		validateAndGetGroup(zgid);
		Accounts.GroupMemberURI groupMemURI = Accounts.getGroupMemberURI(account.getZaid(), zgid).getQueryString()
											 .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, zids))
											 .build();
		AccountsProto.Account.Group.GroupMember[] groupMembers = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil.getAllMessages(groupMemURI);
        if(groupMembers != null && groupMembers.length >0) {
        	// Presized to the number of messages returned, because each message becomes exactly
        	// one GroupMember.
        	List<com.adventnet.iam.GroupMember> members = new ArrayList<com.adventnet.iam.GroupMember>(groupMembers.length);
        	for(AccountsProto.Account.Group.GroupMember groupMember : groupMembers) {
        		com.adventnet.iam.GroupMember memVO = ProtoToZliteUtil.toGroupMember(null,groupMember);
        		members.add(memVO);
			}
			return members;
        }   
		return null;
	}
	
	@Override
	public List<Group> getGroups(Long[] ZGIDs) throws IAMException 
	{

		// Delegates to _getGroups, which applies the same null, empty and size rules.
		return _getGroups(ZGIDs);

	}
	
	/**
	 * Name search within one account. Checks run in this order: account found (O101), account
	 * enabled (O123), a current user present (ACL01), valid pattern (G102), then a supported
	 * comparator (G143).
	 */
	public List<Group> getGroupsByNamesContainingPattern(String zoid, String pattern, Criteria.Comparator comparator) throws IAMException
	{
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zoid);
        if(account == null)
        {
     	   throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if(!account.getIsEnabled())
        {
     	   throw new IAMException(IAMException.IAMErrorCode.O123);
        }
        // Only the presence of a current user is checked; the user is not compared against the
        // account.
        User currentUser = IAMUtil.getCurrentUser();		
		if(currentUser == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
        if(!IAMUtil.isValid(pattern))
        {
     	   throw new IAMException(IAMException.IAMErrorCode.G102);
        }
        // Only EQUALS, CONTAINS, NOT_CONTAINS, STARTS_WITH and ENDS_WITH are accepted. Any other
        // comparator, or one that fails IAMUtil.isValid, falls to G143.
        if(IAMUtil.isValid(comparator) && (comparator==Criteria.Comparator.EQUALS || comparator==Criteria.Comparator.CONTAINS || comparator==Criteria.Comparator.NOT_CONTAINS || comparator==Criteria.Comparator.STARTS_WITH || comparator==Criteria.Comparator.ENDS_WITH))
        {
        	Criteria nameCriteria = new Criteria(Accounts.RESOURCE.GROUP.GROUP_NAME, comparator, pattern);
        	// The pattern and comparator go into a single criterion on GROUP_NAME, applied to
        	// every group under the account's ZAID.
        	AccountsProto.Account.Group[] groups = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(Accounts.getGroupURI(account.getZaid())
        					 .getQueryString()
        					 .setCriteria(nameCriteria)
        					 .build());
        	return ProtoToZliteUtil.toGroups(groups);
        }
        else 
        {
        	throw new IAMException(IAMException.IAMErrorCode.G143);
        }
	}
	
	//Groups whose account cannot be resolved are skipped
	@Override
	public List<com.adventnet.iam.Group> _getGroups(Long[] zgids) throws IAMException
	{
		// A null or empty array returns null, not an empty list.
		if(zgids == null || zgids.length<1) {
			return null;
		}
		// More ids than IAMUtil.getIteratorThreshold() raises U122 before any lookup is made.
		if(zgids.length > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<com.adventnet.iam.Group> groups = new ArrayList<com.adventnet.iam.Group>(zgids.length);
		// Each id needs its own ZAID lookup and group fetch, so cost grows linearly with the array
		// length.
		for (Long zgid : zgids) {
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			// Ids that do not resolve are skipped instead of failing the call. For example, three
			// ids with one unresolvable return a list of two groups.
			if(zaid == null) {
				continue;
			}
			Accounts.GroupURI guri = Accounts.getGroupURI(zaid,zgid);
			com.adventnet.iam.Group groupVO = ProtoToZliteUtil.toGroup(guri);
			// Null conversions are also skipped, so the list can be shorter than the input, and
			// positions do not line up with the input array.
			if(groupVO != null) {
				groups.add(groupVO);
			}
		}
		return groups;
	}
	
	@Override
	public boolean isSubGroup(long ZGID) throws IAMException
	{
		// Answers false for every ZGID without any lookup, so a nonexistent group also gets false.
		return false;
	}
	
	@Override
	public List<Long> getAllParentGroupIDs(long ZGID) throws IAMException
	{
		// Returns null for every ZGID without any lookup.
		return null;
	}
	
	/**
	 * Shared guard for update, member add, member delete and member reads: G101 if the group is
	 * missing, G131 if it is inactive. The returned Group supplies the ZAID those callers need to
	 * build URIs.
	 */
	private Group validateAndGetGroup(long ZGID) throws IAMException {
		Group group = Util.GROUPAPI.getGroup(ZGID);
		if(group == null) {
		    throw new IAMException(IAMException.IAMErrorCode.G101);
		}	
		if(!group.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		return group;
	}

	public long addGroup(long ZOID, String groupName, String description, long ownerZUID, Long[] moderators,
			Long[] members, String groupEmail, String groupPassword) throws IAMException {
		// UnsupportedOperationException is unchecked and not an IAMException, so callers that
		// catch only IAMException will see it propagate.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public long addGroup(Group group) throws IAMException {
		// Creating a group from a prebuilt Group object is not available through this class.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description,
			 String viewMembers, boolean sharePermissions, boolean viewPermissions) throws IAMException {
		// The display-name and topic creation variants below all throw before reading any
		// argument.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description,
			 String viewMembers, boolean sharePermissions, boolean viewPermissions,
			long ownerZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description,
			 String viewMembers, boolean sharePermissions, boolean viewPermissions, String[] moderators,
			String[] members) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Variant with owner and member arrays; it also throws without validating anything.
	 */
	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String topic, String description,
			 String viewMembers, boolean sharePermissions, boolean viewPermissions,long ownerZUID, String[] moderators,
			String[] members) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * The creation variants that take an int viewMembers throw as well; only the overloads above
	 * the Get Group section create groups.
	 */
	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers,
			 boolean sharePermissions, boolean viewPermissions, long ownerZUID) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}	
	
	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers,
			 boolean sharePermissions, boolean viewPermissions, long ownerZUID, Long[] moderators,
			Long[] members) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers,
			 boolean sharePermissions, boolean viewPermissions, long ownerZUID, Long[] moderators,
			Long[] members, String groupEmail, String groupPassword) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");    
	}

	
	/**
	 * External groups cannot be created here.
	 */
	public long addExternalGroup(long ZOID,String groupName,String description) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Role-based member additions keyed by the extra id parameter throw before any validation.
	 */
	public boolean addMemberInGroup(long zaaid,long ZGID, long ZUID, int role) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addMembersInGroup(long zaaid,long ZGID, Long[] zuids, int role) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	 
	/**
	 * Sub-group linking is not offered, which matches isSubGroup always answering false.
	 */
	public boolean linkSubGroupToGroup(long parent_ZGID, long child_ZGID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	public boolean unlinkSubGroupFromGroup(long parent_ZGID, long child_ZGID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}	
	
	/**
	 * The bulk unlink variant throws too, so no map of results is ever returned.
	 */
	public Map<String,List<String>> unlinkSubGroupsFromGroup(long parent_ZGID, String[] child_ZGIDS) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}	
	
	@Override
	public boolean updateGroupMemberRole(long ZUID, long ZGID, int role) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Logo removal throws for both the numeric and the string id forms.
	 */
	public boolean deleteGroupLogo(long ZGID) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deleteGroupLogo(String ZGID) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Bulk member removal throws; single members can be removed with deleteMemberFromGroup.
	 */
	public boolean deleteMembersFromGroup(long ZGID, Long[] memberZUIDs) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	public boolean deleteMembersFromGroup(String ZGID, Long[] memberZUIDs) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * One of the few working methods in this block: it calls updateGroup with a null name, which
	 * IAMUtil.isValid skips, so only the description is written. The group must still be active.
	 */
	public boolean updateGroupDescription(long ZGID,String description) throws IAMException
	{
		return updateGroup(ZGID, null, description );
	} 
	
	/**
	 * Email invitations to a group are not offered in either overload.
	 */
	public void inviteUsersToGroup(long ZGID, long ownerZUID, String[] emailIds) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}	
	
	public void inviteUsersToGroup(long ZGID, long ownerZUID, String[] emailIds, boolean sendMail, String redirectUrl, String message, String language, String ipAddress) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}	
	
	public boolean deleteInvitation(long ZGID, String emailId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	/**
	 * Group email addresses cannot be added or removed through this class.
	 */
	public boolean addGroupEmail(long ZGID, String groupEmail) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addGroupEmail(long ZGID, String groupEmail, String groupPassword) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	public boolean deleteGroupEmail(long ZGID, String email) throws IAMException 
	{	
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * No iterator-based reads are offered; the paged list methods above are the only way to list.
	 */
	public Iterator<Group> getUserGroupsForSharingIterator(long ZUID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}	
	
	@Override
	public Iterator<GroupMember> getGroupMembersIterator(long ZGID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}	
	
	
	@Override
	public List<GroupMember> _getGroupMembers(String zaid, long zgid, Long[] zuids) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	public boolean addUserToGroups(long zaaid, long zuid, Long[] zgids, int role) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	
	/**
	 * The string-id org group helpers below all throw, including the create, update and delete
	 * forms.
	 */
	public boolean updateOrgGroupMemberRole(String ZGID,String ZUID, int role)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean deleteOrgGroup(String ZGID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	public boolean deleteOrgGroupEmail(String ZGID,String email)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean deleteOrgGroupMember(String ZGID,String ZUID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean updateOrgGroup(String ZGID,String newName,String description)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	
	public String addOrgGroup(String ZOID,String groupName,String description, String[] moderators,String[] members)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	
	public Iterator<Group> getOrgGroupsIterator(long zoid)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	
	public Iterator<Group> getOrgGroupsIterator(long zoid, List<Integer> types)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	/**
	 * Bulk member updates throw before any argument is read.
	 */
	public List<AccountsProto.Account.Group.GroupMember> updateGroupMembers(String zaid, String zgid, List<AccountsProto.Account.Group.GroupMember> groupMembers) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	/**
	 * Group properties can be neither added nor updated.
	 */
	public boolean addGroupProperty(long ZGID,String propertyName,String propertyValue) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	public boolean updateGroupProperty(long ZGID,String propName,String propValue) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	
	/**
	 * The service sync entries and settings below all throw for every input.
	 */
	public boolean addGroupServiceSyncEntry(long ZGID, long serviceResourceId, int serviceResourceType, int appId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteGroupServiceSyncEntry(long ZGID, int appId, long serviceResourceId)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	public boolean updateGroupSyncServiceStatus(long ZGID, int appId, long serviceResourceId, boolean isEnabled) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<GroupSyncServices> getGroupSyncServicesFromZGID(long ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateServiceSyncForGroup(long ZGID, boolean syncStatus) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Exposure is fixed when the group is created through addGroup and cannot be changed afterward
	 * here.
	 */
	public boolean updateGroupExposure(long ZGID,AccountsConstants.GroupExposure groupExposure) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	
	public List<GroupMember> _getDirectGroupMembers(String zgid, String[] zuids) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * The owner, member-count and sub-group-count reads are not offered.
	 */
	public Long getGroupOwner(long ZGID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	
	public Long getGroupMemberCount(long ZGID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	public Long getSubGroupCount(long ZGID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	@Override
	public boolean isGroupExist(long ZGID) throws IAMException
	{
		// Existence checks throw instead of answering; getGroup returning null is the available
		// way to detect a missing group.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public List<com.adventnet.iam.Group> getSubGroups(long ZGID) throws IAMException
	{

		// Sub-group listing throws even though isSubGroup returns false without error.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	public List<com.adventnet.iam.GroupMember> getGroupMembers(long zgid, Long[] zuids) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}	
	
	/**
	 * Direct member listings throw in both the paged and the filtered forms.
	 */
	@Override
	public List<com.adventnet.iam.GroupMember> getDirectGroupMembers(long ZGID, int start, int limit) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	public List<GroupMember>  getDirectGroupMembers(String zgid, int status, int role) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	@Override
	public List<com.adventnet.iam.Group> getDirectParentGroups(long ZGID) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	public List<String> getInvitedMemberEmailIDs(long ZGID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	@Override
	public boolean isGroupMember(long ZGID, long ZUID) throws IAMException
	{
		// Membership checks throw; getGroupMember is the available per-user read.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	@Override
	public List<UserEmail> getGroupEmails(long ZGID) throws IAMException 
	{
		// Group email listing and logo existence checks are not offered.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public boolean isGroupLogoExists(long ZGID) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	@Override
	public String getGroupProperty(long ZGID,String propName) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	public AccountsProto.Account.Group.GroupLogo getGroupLogo(String ZGID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Counting org groups throws in both forms; getOrgGroups returns the full list and can be
	 * counted instead.
	 */
	@Override
	public long getOrgGroupsCount(long ZOID) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public VOMap<Long> getOrgGroupsCount(long ZOID, List<Integer> types) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Type-filtered org group listings throw, while getOrgGroups without a type works.
	 */
	public List<Group> getOrgGroups(long ZOID,int type,int start,int limit)  throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<Group> getOrgGroups(long zoid, List<Integer> types, int start, int limit)  throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<Group> getGroupsbyServiceResourceid(long zoid, long serviceResourceId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Sync service settings cannot be read in any of the three overloads.
	 */
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, int appId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, int appId, int serviceResourceType) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid,long zgid,boolean isEnabled) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * User-to-group lookups by ZUID are not offered.
	 */
	public List<String> getDirectGroupIds(String zuid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public GroupMember getDirectGroupMember(String zgid, String zuid) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public void addGroupsToUser(String[] moderatedGroups, String[] memberGroups, long ZUID) throws IAMException
	{
		// Adding one user to several groups at once throws before any validation.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		
	}

	
	@Override
	public boolean confirmGroupMembership(long ZGID, User user, String emailId) throws IAMException
	{
		// Confirming or rejecting membership is not offered; the confirmed flag can only be set
		// when addMemberInGroup adds a member.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	@Override
	public boolean rejectGroupMembership(long ZGID, long ZUID) throws IAMException
	{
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
	
	@Override
	public boolean changeUserLevel(long ZUID, long ZGID, int level) throws IAMException
	{
		// User level changes and invitation reads throw for every input.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	@Override
	public List<GroupMember>  getInvitedMembers(long ZGID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	@Override
	public int getGroupInvitationStatus(long ZGID, String emailId) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	@Override
	public List<Group> getUserGroupsForShareListing(long ZUID) throws IAMException
	{
		// The sharing-related group listings throw for every user.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	@Override
	public List<Group> getUserGroupsForSharing(long ZUID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	@Override
	public List<GroupMember> getGroupMembers(long ZGID) throws IAMException
	{
		// The unpaged member list throws; callers need getGroupMembers with start and limit.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}
	
	@Override
	public List<GroupMember> iGetGroupMembers(long ZGID, int start, int limit) throws IAMException
	{			
		// This paged variant throws even though it takes the same arguments as the working
		// getGroupMembers.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public List<Group> getAllSubGroups(long ZGID) throws IAMException
	{		
		// Recursive sub-group and parent-group reads throw, except getAllParentGroupIDs, which
		// returns null.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public List<Long> getAllSubGroupIDs(long ZGID) throws IAMException
	{		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public List<Group> getAllParentGroups(long ZGID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}	
	
	@Override
	public long addGroup(long ZOID, String groupName, String displayName, String description, long ownerZUID,
			int groupType, Long[] moderators, Long[] members, String groupEmail, String groupPassword) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public long addGroup(String groupName,String description,long ownerZUID,int groupType) throws IAMException {
		// The overload without a ZOID throws, since every working addGroup needs an account.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public boolean hasSubGroups(long ZGID) throws IAMException {
		// hasSubGroups throws, while isSubGroup answers false.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public boolean changeGroupType(long ZGID, int groupType) throws IAMException {
		// The group type is fixed at creation through addGroup's groupType argument.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public boolean updateGroupInvitationStatus(long ZGID, String emailId, int invitationStatus) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<Group> internalGetOrgGroups(long ZOID, List<Integer> types, int start, int limit)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<Group> getAllOrgGroups(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Follower-aware member addition throws before any argument is read.
	 */
	public List<String> addMembersInGroup(long ZGID, String[] moderators,String[] members, String[] followers) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	/**
	 * Criteria-based group and member searches throw in every form;
	 * getGroupsByNamesContainingPattern is the only search offered.
	 */
	public Iterator<Group> getGroupsBasedOnCriteriaIterator(String zaid, String zuid, List<AccountsConstants.GroupType> groupTypes, List<AccountsConstants.GroupMemberRole> memberRoles) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	public List<Group> getGroupsBasedOnCriteria(String zaid, String zuid, List<AccountsConstants.GroupType> groupTypes, List<AccountsConstants.GroupMemberRole> memberRoles, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	/**
	 * Department conversion and the department checks that follow throw for every input.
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
	 * Role-filtered member reads throw in both the iterator and the paged form.
	 */
	public Iterator<GroupMember> getGroupMembersBasedOnRoleIterator(String zgid, List<AccountsConstants.GroupMemberRole> memberRoles) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	public List<GroupMember> getGroupMembersBasedOnRole(String zgid, List<AccountsConstants.GroupMemberRole> memberRoles, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	/**
	 * Group-type filtered listings throw; getOrgGroups reads all of an account's groups regardless
	 * of type.
	 */
	public List<Group> getGroupsBasedOnGroupType(String zoid, List<AccountsConstants.GroupType> groupTypes, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Iterator<Group> getGroupsBasedOnGroupTypeIterator(String zoid, List<AccountsConstants.GroupType> groupTypes) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
}
