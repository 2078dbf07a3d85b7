package com.zoho.iam2.rest;

import com.adventnet.iam.Group;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GroupAPIRestProtoImpl extends Cacheable implements GroupInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(GroupAPIRestProtoImpl.class.getName());
	
    @Override
    public long addGroup(Group group) throws IAMException
    {
    	return addGroup(group.getZOID(), group.getGroupName(), group.getGroupName(), null, group.getDescription(),"0", true, true);
    }
    
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions) throws IAMException
    {
        return addGroup(ZOID, groupName, displayName, topic, description, viewMembers, sharePermissions, viewPermissions, -1);
    }
    
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID) throws IAMException
    {
    	return addGroup(ZOID, groupName, displayName, topic, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, null, null);
    }
    
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions, String[] moderators, String[] members) throws IAMException
    {
    	return addGroup(ZOID, groupName, displayName, topic, description, viewMembers, sharePermissions, viewPermissions, -1, moderators, members);
    }
    
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, String[] moderators, String[] members) throws IAMException
    {
    	Long[] moderatorsAsLong=null;
    	if(moderators!=null) {
    		moderatorsAsLong = new Long[moderators.length];
    		int i=0;
    		for(String str:moderators) {
    			// Each id must be a decimal long; a non-numeric entry throws NumberFormatException
    			// out of this method before any group is created.
    			moderatorsAsLong[i]=Long.parseLong(str);
    			i++;
    		}
    	}

    	Long[] membersAsLong=null;
    	if(members!=null) {
    		membersAsLong = new Long[members.length];
    		int i=0;
    		for(String str:members) {
    			membersAsLong[i]=Long.parseLong(str);
    			i++;
    		}
    	}
    	
    	int viewMembersInt = 0;
    	try{	
    		// A null or non-numeric viewMembers falls back to 0 instead of failing the call.
    		viewMembersInt= viewMembers==null?0:Integer.parseInt(viewMembers);
    	}
    	catch(Exception ex){
    		viewMembersInt = 0;
    	}
    	return addGroup(ZOID, groupName, displayName, description, viewMembersInt, sharePermissions, viewPermissions, ownerZUID, moderatorsAsLong, membersAsLong);
    }
    
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID) throws IAMException
    {
    	return addGroup(ZOID, groupName, displayName, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, null , null );
    }
    
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID ,Long[] moderators,Long[] members) throws IAMException
    {
    	return addGroup1(ZOID, groupName, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, AccountsConstants.GroupType.IAM.getType(), moderators , members) ;
    }
    
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, Long[] moderators, Long[] members, String groupEmail, String groupPassword) throws IAMException
    {
    	// The email is checked before the group is created, so an invalid address throws U104 and
    	// never leaves a group behind.
    	if (!IAMUtil.isValidEmailId(groupEmail)) {
    		throw new IAMException(IAMException.IAMErrorCode.U104);
    	}
    	long ZGID = addGroup(ZOID, groupName, displayName, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, moderators, members);
    	// A ZGID of -1 means no group was created, so an email is attached only to a group that
    	// exists.
    	if (ZGID != -1L) {
    		addGroupEmail(ZGID, groupEmail, groupPassword);
    	}
    	return ZGID;
    }
    
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members, String groupEmail, String groupPassword) throws IAMException
    {
    	if (!IAMUtil.isValidEmailId(groupEmail)) {
    		throw new IAMException(IAMException.IAMErrorCode.U104);
    	}
    	// This path always passes viewMembers 3 and both permission flags as true; the caller's
    	// groupType is used instead of the IAM type.
    	long ZGID = addGroup1(ZOID, groupName, description, 3, true, true, ownerZUID, groupType, moderators, members);
    	if (ZGID != -1L) {
    		addGroupEmail(ZGID, groupEmail, groupPassword);
    	}
    	return ZGID;
    }
    
    public long addGroup(long ZOID, String groupName, String description, long ownerZUID, Long[] moderators, Long[] members, String groupEmail, String groupPassword) throws IAMException
    {
    	if (!IAMUtil.isValidEmailId(groupEmail)) {
    		throw new IAMException(IAMException.IAMErrorCode.U104);
    	}
    	long ZGID = addGroup(ZOID, groupName, description, ownerZUID, AccountsConstants.GroupType.IAM.getType(), moderators, members);
    	if (ZGID != -1L) {
    		addGroupEmail(ZGID, groupEmail, groupPassword);
    	}
    	return ZGID;
    }
    
    @Override
    public long addGroup(String groupName, String description, long ownerZUID, int groupType) throws IAMException
    {
    	return addGroup1(-1L, groupName, description, 3, true, true, ownerZUID, groupType, null, null);
    }
    
    public long addGroup(long ZOID, String groupName, String description, long ownerZUID, Long[] moderators, Long[] members) throws IAMException
    {
    	return addGroup(ZOID, groupName, description, ownerZUID, AccountsConstants.GroupType.IAM.getType(), moderators, members);
    }
    
    public long addGroup1(long ZOID, String groupName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, int groupType, Long[] moderators, Long[] members) throws IAMException
    {
    	return addGroup(ZOID, groupName, description, ownerZUID, groupType, moderators, members);
    }
    
    public long addExternalGroup(long ZOID, String groupName, String description) throws IAMException {

        User currentUser = IAMUtil.getCurrentUser();
        // The method returns -1 without creating anything when ZOID is -1 or there is no current
        // user.
        if ((ZOID != -1) && (currentUser != null)) {
            Org org = Util.ORGAPI.getOrg(ZOID);
            if (org == null) {
                throw new IAMException(IAMException.IAMErrorCode.O101);
            } else if ((ZOID != currentUser.getZOID()) || (!currentUser.isOrgAdmin())) {
                Object[] logParams = {currentUser.getZOID(), ZOID, currentUser.getZuid(), currentUser.getUserRole()};
                LOGGER.log(Level.WARNING, "addGroup failed. Current user org id {0} - requested org id {1} - CurrentUser zuid {2}, role {3}", logParams);
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

             if (!(GroupUtil.isCurrentUserAllowed(currentUser.getZUID(), OrgPolicy.Policy.CREATE_ORG_GROUP.getName()))) {
            throw new IAMException(IAMException.IAMErrorCode.G113);
        }
            
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
            long count =  Util.ORGAPI.getOrgGroupsCount(ZOID);
            // The limit is inclusive: with a maximum of 10 groups and 10 already present, creation
            // fails with G115.
            if (policy.getMaxAllowedGroups() <= count) {
                throw new IAMException(IAMException.IAMErrorCode.G115);
            }
            
            String zgid = null;
            try {
                zgid = GroupUtil.createOrgGroup(String.valueOf(ZOID), groupName, description, AccountsConstants.GroupType.EXTERNAL, currentUser.getZuid(), AccountsConstants.GroupExposure.PRIVATE);
            } catch(IAMException ex) {
                // API109 is turned into the -1 "not created" result instead of an exception.
                if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                    return -1;
                }
                throw ex;
            }
            catch (Exception ex) {
                // A duplicate is recognised only from the exception text, which must contain
                // "Duplicate" and the lowercased group name; anything else is wrapped as Z101.
                if ((ex.getMessage().indexOf("Duplicate") != -1) && (ex.getMessage().indexOf(groupName.toLowerCase()) != -1)) {
                    throw new IAMException(IAMException.IAMErrorCode.G103);
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
          return Util.getLong(zgid);
        } else {
            return -1;
        }
    }
    
    
	public long addGroup(long zoid, String groupName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members) throws IAMException {
		return addGroup(String.valueOf(zoid), groupName, description, ownerZUID, groupType, moderators, members);
    }
	
    public long addGroup(String ZOID, String groupName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members) throws IAMException {
		return addGroup(ZOID, groupName, description, ownerZUID, groupType, moderators, members,AccountsConstants.GroupExposure.PRIVATE);
    }

    public long addGroup(String ZOID, String groupName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members, AccountsConstants.GroupExposure groupExposure) throws IAMException {

        // A null exposure is treated as PRIVATE.
        if(groupExposure == null) {
            groupExposure = AccountsConstants.GroupExposure.PRIVATE;
        }

        if (!IAMUtil.isValid(groupName)){
            throw new IAMException(IAMException.IAMErrorCode.G102);
        }
                
        String ZUID = String.valueOf(ownerZUID);
        
        User currentUser = IAMUtil.getCurrentUser();
        if ((currentUser == null)) {            
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        User owner=null;
        if (IAMUtil.isValidZid(ZOID)) {
        	long zoid = IAMUtil.getLong(ZOID);
        	Org org = Util.ORGAPI.getOrg(zoid);
            if (org == null) {
                throw new IAMException(IAMException.IAMErrorCode.O101);
            } 
            
            boolean isUserAppRoleOperationAllowed = false;
            com.adventnet.iam.AccountMember accountMember = IAMUtil.getCurrentAccountMember();
            if(IAMUtil.isValid(accountMember)){
            	// A partner acting on a child organisation is recognised when the account member's
            	// ZAID equals the org's parent ZAID; that caller must also be a partner admin, or
            	// ACL01 is thrown.
            	String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
                if (IAMUtil.isValid(accountMemberZAID)) {
                    if (!accountMemberZAID.equals(ZOID)) {
                        //partner add group scenario
                        if(org != null && accountMemberZAID.equals(String.valueOf(org.getParentZAID())))
                        {
                            if(currentUser == null || !currentUser.isPartnerAdmin())
                            {
                                 throw new IAMException(IAMException.IAMErrorCode.ACL01);
                            }
                            isUserAppRoleOperationAllowed = true;
                        }
                    }
                    
                    // An app-role grant for GROUP_MANAGEMENT also authorises the call and skips
                    // the per-user checks below.
                    if(!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
                        isUserAppRoleOperationAllowed = true;
                    }
                }
            }
            
            // Without an app-role grant, a caller from another org must be partner admin of the
            // parent org or pass the distributor check. A caller in the same org needs the
            // CREATE_ORG_GROUP policy.
            if (!isUserAppRoleOperationAllowed && currentUser != null) {
            	if(zoid != currentUser.getZOID()) {
                    
                    if((currentUser.getZOID() != org.getParentZAID() || !currentUser.isPartnerAdmin()))
                    {
                        LOGGER.log(Level.WARNING, "addGroup failed. Current user org id {0} and requested org id {1} equal check failed",
                            new Object[]{currentUser.getZOID(), zoid});

                        if (!CSPersistenceAPIImpl.isCurrentDistributorValid(org)) {
                            throw new IAMException(IAMException.IAMErrorCode.ACL01);
                        }   
                        LOGGER.log(Level.INFO, "Return true for distributor validation");
                    }
                }  else if (!(GroupUtil.isCurrentUserAllowed(currentUser.getZUID(), OrgPolicy.Policy.CREATE_ORG_GROUP.getName()))) {
                	throw new IAMException(IAMException.IAMErrorCode.G113);
                }
            }
            
            // Since currentUser is non-null here, the owner is looked up only for DEPARTMENT
            // groups. The owner must belong to the requested org (case-insensitive id match) and
            // hold CREATE_ORG_GROUP.
            if (((currentUser != null) && (groupType == AccountsConstants.GroupType.DEPARTMENT.getType())) || (currentUser == null)) {
	        	if(IAMUtil.isValidZid(ZUID)){
		            owner = Util.USERAPI.getUserFromZUID(ZUID);
		            if (owner == null) {
		                throw new IAMException(IAMException.IAMErrorCode.U101);
		            } else if (!ZOID.equalsIgnoreCase(owner.getZoid())) {
		                Object[] logParams = {owner.getZoid(), ZOID};
		                LOGGER.log(Level.WARNING, "addGroup failed. owner org id {0} and requested org id {1} equal check failed", logParams);
		                throw new IAMException(IAMException.IAMErrorCode.D112);
		            }               
	                if (!(GroupUtil.isCurrentUserAllowed(owner.getZUID(), OrgPolicy.Policy.CREATE_ORG_GROUP.getName()))) {
	                	throw new IAMException(IAMException.IAMErrorCode.G113);
	                }
	            }
            }  
            
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
            long count = Util.ORGAPI.getOrgGroupsCount(zoid);
	        // The same inclusive limit applies: creation fails once the count has reached the
	        // maximum.
	        if (policy.getMaxAllowedGroups() <= count) {
	            throw new IAMException(IAMException.IAMErrorCode.G115);
	        }
            // Only department groups keep an owner ZUID; other org groups are created with no
            // owner.
            if(groupType!=AccountsConstants.GroupType.DEPARTMENT.getType()) {
                ZUID=null;
            }

        } else {
        	// When no valid org id is given, the group is personal and the owner ZUID, not the
        	// current user, must hold CREATE_PERSONAL_GROUP.
        	if (!(GroupUtil.isCurrentUserAllowed(ownerZUID, OrgPolicy.Policy.CREATE_PERSONAL_GROUP.getName()))) {
            	throw new IAMException(IAMException.IAMErrorCode.G113);
            }
        }
        
        try {
        	
        	// If the owner was not loaded by the department check, it is loaded here; in both
        	// cases the owner must be active.
        	if(IAMUtil.isValidZid(ZUID)){//OWNER ZUID could be null
        		if(owner==null){
        			owner = Util.USERAPI.getUserFromZUID(ZUID);
        		}

        		if (!owner.isActive()) {
                    throw new IAMException(IAMException.IAMErrorCode.U120);
       			}
        	}else{
        		// A department group cannot be created without a valid owner ZUID.
        		if(groupType == AccountsConstants.GroupType.DEPARTMENT.getType()){
        			throw new IAMException(IAMException.IAMErrorCode.U161);
        		}
        	}

			AccountsConstants.GroupType gt = AccountsConstants.GroupType.valueOf(groupType);
			// A type of -1 skips this check; any other value must map back to itself through
			// GroupType.valueOf, or G118 is thrown.
			if (groupType != -1 && gt.getType() != groupType) {
                LOGGER.log(Level.WARNING, "Unsupported Group Type : {0}, ZOID : {1}, Group Name : {2}, Owner ZUID : {3}", new Object[] {groupType, ZOID, groupName, ownerZUID});
				throw new IAMException(IAMException.IAMErrorCode.G118);
			}

			String zgid;
			if(!IAMUtil.isValidZid(ZOID)) {
                zgid = GroupUtil.createPersonalGroup(groupName, description, gt, ZUID);
            } else {
                zgid = GroupUtil.createOrgGroup(ZOID, groupName, description, gt, ZUID, groupExposure);
            }

			// Members and moderators are added only after the group exists and its ZGID is known.
			long zgidLong = Util.getLong(zgid);
			//add other members
			Util.GROUPAPI.addMembersInGroup(moderators, members, zgidLong);
            
        
			return zgidLong;
        }
        catch (IAMException e){
        	// IAMExceptions pass through unchanged so their specific codes are not replaced by
        	// Z101.
        	throw e;
        } catch (Exception ex) {
            if ((ex.getMessage().indexOf("Duplicate") != -1) && (ex.getMessage().indexOf(groupName.toLowerCase()) != -1)) {
                throw new IAMException(IAMException.IAMErrorCode.G103);
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    @Override
	public boolean changeGroupType(long ZGID, int groupType) throws IAMException {
		try {
			// An invalid ZGID returns false instead of throwing.
			if (!IAMUtil.isValidZid(ZGID)) {
				return false;
			}
			
			if (!AccountsConstants.GroupType.isValidGroupType(groupType)) {
				throw new IAMException(IAMException.IAMErrorCode.G118);
			}
			
			Group grp = Util.GROUPAPI.getGroup(ZGID);

			if (grp == null) {
				throw new IAMException(IAMException.IAMErrorCode.G101);
			} else if (!grp.isActive()){
				throw new IAMException(IAMException.IAMErrorCode.G131);
			}
			Accounts.GroupURI guri = Accounts.getGroupURI(grp.getZaid(),String.valueOf(ZGID));
			
			// The PUT body carries only the group type field.
			AccountsProto.Account.Group g = AccountsProto.Account.Group.newBuilder().setGroupType(groupType).build();
			
            RestProtoUtil.PUT(guri, g);
			return true;
		} catch (IAMException ex) {
			// API109 is reported as false; every other IAMException is rethrown.
			if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return false;
			}
			throw ex;
        } catch (Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
	}
    
    @Override
    public void addGroupsToUser(String[] moderatedGroups, String[] memberGroups, long ZUID) throws IAMException {
        // The map is keyed by group id with the moderator flag as value. Member groups are applied
        // second, so a group in both arrays ends up with plain-member rights.
        HashMap<String, Boolean> map = new HashMap<String, Boolean>((moderatedGroups == null ? 0 : moderatedGroups.length) + (memberGroups == null ? 0 : memberGroups.length));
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
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            long ZGID = Util.getLong((String) it.next());
            // Ids that yield -1 are skipped.
            if (ZGID == -1) {
                continue;
            }
            // The user is never added as owner and is passed as unconfirmed. The called method
            // confirms directly when the group and user share an account and sends an invitation
            // otherwise.
            addMemberInGroup(ZGID, ZUID, false, map.get(String.valueOf(ZGID)), false);
        }
    }

    public boolean addUserToGroups(long zaaid, long zuid, Long[] zgids, int role) throws IAMException {
        List<Long> missedZGIDS = new ArrayList<Long>();
        if(zgids != null){
            for(Long zgid: zgids){
                // Entries equal to -1 are skipped; a group whose add returns false is collected
                // for the log line.
                if(zgid != -1L && !addMemberInGroup(zaaid, zgid, zuid, role) ){
                    missedZGIDS.add(zgid);
                }
            }
            LOGGER.log(Level.INFO, "Failed to add the user {0} in following groups, {1} ", new Object[]{zuid, missedZGIDS});
            // The result is true whenever an array was given, even if some or all adds failed;
            // only a null array returns false.
            return true;
        }
        return false;
    }
    
    public boolean addMemberInGroup(long zaaid, long zgid, long zuid, int role) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        Long[] ZuidArray = new Long[1];
        ZuidArray[0] = zuid;
        // A ZAAID that resolves to no ZAID returns false without adding anyone.
        if (zaid == null) {
            return false;
        }
        return addMembersInGroup(zaaid, zgid, ZuidArray, role);
    }
    
    @Override
    public boolean addMemberInGroup(long ZGID, long ZUID, boolean isOwner, boolean isModerator, boolean isConfirmed) throws IAMException {
        return addMemberInGroup(String.valueOf(ZGID), ZUID, isOwner, isModerator, isConfirmed);
    }
    
    public boolean addMemberInGroup(String ZGID, long ZUID, boolean isOwner, boolean isModerator, boolean isConfirmed) throws IAMException {
        // An invalid group id returns false; a missing or inactive group or user throws instead.
        if (!IAMUtil.isValidZid(ZGID)) {
            return false;
        }
        
        Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(ZGID));
        if (grp == null) {
            throw new IAMException(IAMException.IAMErrorCode.G101);
        } else if (!grp.isActive()){
        	throw new IAMException(IAMException.IAMErrorCode.G131);
        }
        
        User user = Util.USERAPI.getUser(ZUID);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        } else if (!user.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.U120);
		}
        
        // A user from the group's own account is added directly; anyone else receives an
        // invitation at the primary email.
        if(grp.getZaid().equals(user.getZaid())){
            isConfirmed = true;
        }
        
        boolean isNonOrgMembersAllowed = isNonOrgMembersAllowed(grp);
        String zuid = String.valueOf(user.getZUID());
        // The user is added only when canAddMember allows it, which depends on whether the group
        // admits non-org members.
        if(canAddMember(grp, grp.getZaid(), isNonOrgMembersAllowed, zuid, user.getZaid())){
            try {
                String zgid = String.valueOf(grp.getZGID());
                if (isConfirmed) {
                    // The moderator flag is sent as an int from booleanToInt.
                    GroupUtil.addGroupMember(grp.getZaid(), zgid, zuid, ProtoConverterUtil.booleanToInt(isModerator), 1);
                } else {
                    String emailid = Util.USERAPI.getPrimaryEmail(ZUID).getEmailId();
                    GroupUtil.addGroupInvitation(grp.getZaid(), zgid, zuid, emailid);
                }
                return true;
            } catch (IAMException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        } 
        
        // False means canAddMember refused the user; nothing was written.
        return false;
    }
    
    public boolean linkSubGroupToGroup(long parent_ZGID, long child_ZGID) throws IAMException {
        try {
            String parentzaid = RestProtoUtil.getZAIDFromZGID(parent_ZGID);
            String childzaid = RestProtoUtil.getZAIDFromZGID(child_ZGID);
            LOGGER.log(Level.INFO, "Obtained zgids {0} and {1}", new Object[]{parent_ZGID, child_ZGID});
            // If either group id resolves to no ZAID, nothing is linked and false is returned.
            if (parentzaid == null || childzaid == null) {
                return false;
            }
            
            // Personal groups cannot take part in sub-group links on either side.
            if(parentzaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE) || childzaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE)) {
                throw new IAMException(IAMException.IAMErrorCode.G120);
            }
            
            // Parent and child must live in the same account, or G119 is thrown.
            if (!parentzaid.equals(childzaid)) {
                throw new IAMException(IAMException.IAMErrorCode.G119);
            }
            
            AccountsProto.Account.Group.GroupMember gm = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(parentzaid, parent_ZGID, child_ZGID));
            // An existing member record for the child means it is already linked, so false is
            // returned and nothing is written.
            if (gm != null) {
                return false;
            }
            
            GroupUtil.addSubGroup(parentzaid, parent_ZGID, child_ZGID);
            return true;
        } catch (Exception ex) {
            // IAMExceptions from the checks above are rethrown as they are; anything else is
            // wrapped as Z101.
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }
}
