/*
 * Implements group management over the Accounts resource URIs: creating personal and org groups,
 * adding members and invitations, linking sub-groups, group emails, properties, service sync
 * entries, and the read queries over all of these. A typical write resolves the group's zaid with
 * RestProtoUtil.getZAIDFromZGID or loads the Group through Util.GROUPAPI. It then checks the
 * caller against IAMUtil.getCurrentUser and IAMUtil.getCurrentAccountMember, builds a sparse
 * AccountsProto message and sends it with a RestProtoUtil PUT, POST or DELETE. Many overloads
 * funnel into a few workers: the String-ZOID addGroup, the two canAddMember checks and the
 * recursive member searches over sub-groups. Calls made through Util.GROUPAPI reach whatever
 * implementation that field holds, not necessarily this instance. Unexpected exceptions are
 * generally wrapped in IAMException Z101, and several lookups turn API109 into null, false or -1.
 */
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
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.GroupMember;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.Arrays;
import java.util.Map;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.AccountsConstants.AppRoleOperation;
import com.zoho.accounts.AccountsConstants.GroupMemberStatus;
import com.zoho.accounts.AccountsProto.Account.Group.GroupInvitation;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.PhotoUtil;
import com.zoho.photo.servlet.SavePhoto;
import java.util.LinkedHashMap;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.DosControllerUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.adventnet.iam.IAMProxy;
import java.util.HashSet;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import com.zoho.accounts.Accounts.GroupMemberURI;
import com.zoho.accounts.Accounts.GroupPropertiesURI;
import com.zoho.accounts.Accounts.ParentGroupURI;
import com.zoho.accounts.AccountsConstants.GroupMemberRole;
import com.zoho.accounts.AccountsConstants.GroupPropertiesName;
import com.adventnet.iam.GroupSyncServices;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.Accounts.GroupSyncServicesURI;
import com.zoho.accounts.Accounts.GroupURI;
import com.zoho.accounts.Accounts.RESOURCE;
import java.util.stream.Collectors;

/**
 * Holds no state besides the static logger, so every method works only from its arguments, the
 * current user and account member supplied by IAMUtil, and the resources behind the Accounts URIs.
 */
public class GroupAPIRestProtoImpl extends Cacheable implements GroupInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(GroupAPIRestProtoImpl.class.getName());
	
    /**
     * Creates an IAM group from a Group value object. The group name doubles as display name,
     * topic is null, viewMembers is "0" and both permission flags are true. The call runs down the
     * overload chain to addGroup1 and from there to the String-ZOID addGroup, which does all
     * checks and the actual creation.
     */
    @Override
    public long addGroup(Group group) throws IAMException
    {
    	return addGroup(group.getZOID(), group.getGroupName(), group.getGroupName(), null, group.getDescription(),"0", true, true);
    }
    
    /**
     * Passes -1 for ownerZUID and goes on through the same chain as every other creation overload,
     * so all validation happens in the final String-ZOID addGroup.
     */
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions) throws IAMException
    {
        return addGroup(ZOID, groupName, displayName, topic, description, viewMembers, sharePermissions, viewPermissions, -1);
    }
    
    /**
     * Supplies null moderator and member arrays and continues with the String-array overload,
     * whose parsing loops leave null arrays as null.
     */
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID) throws IAMException
    {
    	return addGroup(ZOID, groupName, displayName, topic, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, null, null);
    }
    
    /**
     * Same as the previous overload, with an explicit ownerZUID of -1 and the given moderator and
     * member ZUID strings.
     */
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions, String[] moderators, String[] members) throws IAMException
    {
    	return addGroup(ZOID, groupName, displayName, topic, description, viewMembers, sharePermissions, viewPermissions, -1, moderators, members);
    }
    
    /**
     * Converts the string ZUID arrays and the textual viewMembers into numbers before handing over
     * to the Long-array overload.
     */
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String topic, String description, String viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, String[] moderators, String[] members) throws IAMException
    {
    	// Each moderator string is parsed with Long.parseLong. A non-numeric entry such as "12a"
    	// throws NumberFormatException, which is not caught here, so the method is left before any
    	// group is created. A null array stays null and means no moderators.
    	Long[] moderatorsAsLong=null;
    	if(moderators!=null) {
    		moderatorsAsLong = new Long[moderators.length];
    		int i=0;
    		for(String str:moderators) {
    			moderatorsAsLong[i]=Long.parseLong(str);
    			i++;
    		}
    	}

    	// Members are parsed the same way. Because both arrays are parsed before the group is
    	// created, a bad entry in either one stops the call before anything is written.
    	Long[] membersAsLong=null;
    	if(members!=null) {
    		membersAsLong = new Long[members.length];
    		int i=0;
    		for(String str:members) {
    			membersAsLong[i]=Long.parseLong(str);
    			i++;
    		}
    	}
    	
    	// viewMembers becomes an int: null gives 0, "3" gives 3, and any text Integer.parseInt
    	// rejects, such as "all", is caught and also gives 0.
    	int viewMembersInt = 0;
    	try{	
    		viewMembersInt= viewMembers==null?0:Integer.parseInt(viewMembers);
    	}
    	catch(Exception ex){
    		viewMembersInt = 0;
    	}
    	return addGroup(ZOID, groupName, displayName, description, viewMembersInt, sharePermissions, viewPermissions, ownerZUID, moderatorsAsLong, membersAsLong);
    }
    
    /**
     * No moderators or members: forwards with null arrays to the Long-array overload.
     */
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID) throws IAMException
    {
    	return addGroup(ZOID, groupName, displayName, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, null , null );
    }
    
    /**
     * Fixes the group type to AccountsConstants.GroupType.IAM and goes through addGroup1, which
     * reaches the seven-argument addGroup and then the String-ZOID worker.
     */
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID ,Long[] moderators,Long[] members) throws IAMException
    {
    	return addGroup1(ZOID, groupName, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, AccountsConstants.GroupType.IAM.getType(), moderators , members) ;
    }
    
    /**
     * Creates the group and then attaches a group email with an optional password.
     */
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, Long[] moderators, Long[] members, String groupEmail, String groupPassword) throws IAMException
    {
    	// The email is validated before the group is created, so an invalid address fails with
    	// U104 and leaves nothing behind.
    	if (!IAMUtil.isValidEmailId(groupEmail)) {
    		throw new IAMException(IAMException.IAMErrorCode.U104);
    	}
    	long ZGID = addGroup(ZOID, groupName, displayName, description, viewMembers, sharePermissions, viewPermissions, ownerZUID, moderators, members);
    	// Only a real ZGID gets the email. addGroupEmail runs after creation, so if it throws, for
    	// example U106 for an address already in use, the new group stays in place.
    	if (ZGID != -1L) {
    		addGroupEmail(ZGID, groupEmail, groupPassword);
    	}
    	return ZGID;
    }
    
    /**
     * Variant that takes the group type explicitly. It creates through addGroup1 with viewMembers
     * 3 and both permission flags true, then adds the email in the same order as the overload
     * above.
     */
    @Override
    public long addGroup(long ZOID, String groupName, String displayName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members, String groupEmail, String groupPassword) throws IAMException
    {
    	if (!IAMUtil.isValidEmailId(groupEmail)) {
    		throw new IAMException(IAMException.IAMErrorCode.U104);
    	}
    	long ZGID = addGroup1(ZOID, groupName, description, 3, true, true, ownerZUID, groupType, moderators, members);
    	if (ZGID != -1L) {
    		addGroupEmail(ZGID, groupEmail, groupPassword);
    	}
    	return ZGID;
    }
    
    /**
     * The same email-validating wrapper for the IAM type, routed through the seven-argument
     * addGroup.
     */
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
    
    /**
     * Personal-group entry point. ZOID is -1L, so the String-ZOID addGroup takes its personal
     * branch whenever IAMUtil.isValidZid rejects that ZOID, and there the ownerZUID must pass the
     * CREATE_PERSONAL_GROUP policy.
     */
    @Override
    public long addGroup(String groupName, String description, long ownerZUID, int groupType) throws IAMException
    {
    	return addGroup1(-1L, groupName, description, 3, true, true, ownerZUID, groupType, null, null);
    }
    
    /**
     * Convenience form that fixes the type to IAM.
     */
    public long addGroup(long ZOID, String groupName, String description, long ownerZUID, Long[] moderators, Long[] members) throws IAMException
    {
    	return addGroup(ZOID, groupName, description, ownerZUID, AccountsConstants.GroupType.IAM.getType(), moderators, members);
    }
    
    /**
     * Shared target of the view-style overloads; it forwards to the seven-argument addGroup, which
     * reaches the String-ZOID worker with PRIVATE exposure.
     */
    public long addGroup1(long ZOID, String groupName, String description, int viewMembers, boolean sharePermissions, boolean viewPermissions, long ownerZUID, int groupType, Long[] moderators, Long[] members) throws IAMException
    {
    	return addGroup(ZOID, groupName, description, ownerZUID, groupType, moderators, members);
    }
    
    /**
     * Creates an EXTERNAL-type org group owned by the current user, with PRIVATE exposure. It acts
     * only when a ZOID other than -1 is given and a current user exists; otherwise it returns -1
     * without touching anything.
     */
    public long addExternalGroup(long ZOID, String groupName, String description) throws IAMException {

        User currentUser = IAMUtil.getCurrentUser();
        if ((ZOID != -1) && (currentUser != null)) {
            // The org must exist (O101), and the caller must be an org admin of that very org. A
            // user from another org, or a plain member, is logged and refused with ACL01.
            Org org = Util.ORGAPI.getOrg(ZOID);
            if (org == null) {
                throw new IAMException(IAMException.IAMErrorCode.O101);
            } else if ((ZOID != currentUser.getZOID()) || (!currentUser.isOrgAdmin())) {
                Object[] logParams = {currentUser.getZOID(), ZOID, currentUser.getZuid(), currentUser.getUserRole()};
                LOGGER.log(Level.WARNING, "addGroup failed. Current user org id {0} - requested org id {1} - CurrentUser zuid {2}, role {3}", logParams);
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

             // Besides being admin, the caller's policy must allow CREATE_ORG_GROUP, or G113 is
             // thrown.
             if (!(GroupUtil.isCurrentUserAllowed(currentUser.getZUID(), OrgPolicy.Policy.CREATE_ORG_GROUP.getName()))) {
            throw new IAMException(IAMException.IAMErrorCode.G113);
        }
            
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
            long count =  Util.ORGAPI.getOrgGroupsCount(ZOID);
            // Group quota check. With getMaxAllowedGroups 50 and 50 existing groups, 50 <= 50
            // throws G115, so creation is possible only while the count is at most 49.
            if (policy.getMaxAllowedGroups() <= count) {
                throw new IAMException(IAMException.IAMErrorCode.G115);
            }
            
            String zgid = null;
            try {
                zgid = GroupUtil.createOrgGroup(String.valueOf(ZOID), groupName, description, AccountsConstants.GroupType.EXTERNAL, currentUser.getZuid(), AccountsConstants.GroupExposure.PRIVATE);
            } catch(IAMException ex) {
                // API109 from group creation is reported as -1 rather than as an exception.
                if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                    return -1;
                }
                throw ex;
            }
            catch (Exception ex) {
                // A duplicate-name failure is recognised from the message text, which must contain
                // "Duplicate" and the lower-cased group name. Creating "Sales" therefore maps to
                // G103 only if the message mentions "sales". Anything else becomes Z101 with the
                // cause attached.
                if ((ex.getMessage().indexOf("Duplicate") != -1) && (ex.getMessage().indexOf(groupName.toLowerCase()) != -1)) {
                    throw new IAMException(IAMException.IAMErrorCode.G103);
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
          // GroupUtil returns the ZGID as a string; Util.getLong turns it into the long result.
          return Util.getLong(zgid);
        } else {
            return -1;
        }
    }
    
    
	/**
	 * Converts the long ZOID to its string form for the String-ZOID overloads.
	 */
	public long addGroup(long zoid, String groupName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members) throws IAMException {
		return addGroup(String.valueOf(zoid), groupName, description, ownerZUID, groupType, moderators, members);
    }
	
    /**
     * Defaults the exposure to PRIVATE.
     */
    public long addGroup(String ZOID, String groupName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members) throws IAMException {
		return addGroup(ZOID, groupName, description, ownerZUID, groupType, moderators, members,AccountsConstants.GroupExposure.PRIVATE);
    }

    /**
     * Main creation worker, run in stages. First come the name and caller checks. For an org ZOID,
     * the org, permission, department-owner and quota checks follow; for anything else, the
     * owner's personal-group policy. Then the owner must be active and the type must resolve.
     * Finally the group is created through GroupUtil and the initial moderators and members are
     * added.
     */
    public long addGroup(String ZOID, String groupName, String description, long ownerZUID, int groupType, Long[] moderators, Long[] members, AccountsConstants.GroupExposure groupExposure) throws IAMException {

        // A null exposure is treated as PRIVATE.
        if(groupExposure == null) {
            groupExposure = AccountsConstants.GroupExposure.PRIVATE;
        }

        // A group name failing IAMUtil.isValid is rejected with G102 before any lookup.
        if (!IAMUtil.isValid(groupName)){
            throw new IAMException(IAMException.IAMErrorCode.G102);
        }
                
        // Owner ZUID as a string. For org groups of any type other than DEPARTMENT it is set to
        // null further down, so those groups are created without an owner ZUID.
        String ZUID = String.valueOf(ownerZUID);
        
        User currentUser = IAMUtil.getCurrentUser();
        // A current user is required on every path, including personal groups.
        if ((currentUser == null)) {            
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        User owner=null;
        // Org branch, taken when the ZOID string passes IAMUtil.isValidZid.
        if (IAMUtil.isValidZid(ZOID)) {
        	long zoid = IAMUtil.getLong(ZOID);
        	Org org = Util.ORGAPI.getOrg(zoid);
            if (org == null) {
                throw new IAMException(IAMException.IAMErrorCode.O101);
            } 
            
            // Set to true when a delegated route already authorises the call: a partner admin
            // acting from the org's parent account, or an account member whose app role allows
            // GROUP_MANAGEMENT. When it stays false, the ordinary user checks below decide.
            boolean isUserAppRoleOperationAllowed = false;
            com.adventnet.iam.AccountMember accountMember = IAMUtil.getCurrentAccountMember();
            if(IAMUtil.isValid(accountMember)){
            	String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
                if (IAMUtil.isValid(accountMemberZAID)) {
                    // An account member from a different zaid is accepted here only when that zaid
                    // is the org's parent; other outside members fall through to the later checks.
                    if (!accountMemberZAID.equals(ZOID)) {
                        //partner add group scenario
                        if(org != null && accountMemberZAID.equals(String.valueOf(org.getParentZAID())))
                        {
                            // From the parent account only a partner admin may continue; anyone
                            // else is refused outright with ACL01.
                            if(currentUser == null || !currentUser.isPartnerAdmin())
                            {
                                 throw new IAMException(IAMException.IAMErrorCode.ACL01);
                            }
                            isUserAppRoleOperationAllowed = true;
                        }
                    }
                    
                    // The app-role check is tried for account members of the org itself, and for
                    // outside members not already accepted by the partner route.
                    if(!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
                        isUserAppRoleOperationAllowed = true;
                    }
                }
            }
            
            // Ordinary route. For another org, the caller must be a partner admin whose own ZOID
            // is the org's parent; failing that, CSPersistenceAPIImpl.isCurrentDistributorValid
            // can still let the call through after the warning. For the caller's own org, the
            // CREATE_ORG_GROUP policy is required (G113).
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
            
            // The current user is non-null here because of the earlier check, so this block runs
            // only for DEPARTMENT groups. Their owner must exist (U101), sit in the requested org
            // (D112) and be allowed CREATE_ORG_GROUP (G113).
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
            
            // Org quota check, as in addExternalGroup: the group is refused with G115 once the
            // count reaches getMaxAllowedGroups.
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
            long count = Util.ORGAPI.getOrgGroupsCount(zoid);
	        if (policy.getMaxAllowedGroups() <= count) {
	            throw new IAMException(IAMException.IAMErrorCode.G115);
	        }
            // Only departments keep the owner ZUID for creation.
            if(groupType!=AccountsConstants.GroupType.DEPARTMENT.getType()) {
                ZUID=null;
            }

        } else {
        	// Personal branch: the policy checked is that of ownerZUID, not of the calling user,
        	// and it must allow CREATE_PERSONAL_GROUP.
        	if (!(GroupUtil.isCurrentUserAllowed(ownerZUID, OrgPolicy.Policy.CREATE_PERSONAL_GROUP.getName()))) {
            	throw new IAMException(IAMException.IAMErrorCode.G113);
            }
        }
        
        try {
        	
        	// When an owner ZUID remains, it must be an active user (U120); a department that
        	// reaches here without one fails with U161. For departments, the owner already loaded
        	// during the org checks is reused instead of being loaded again.
        	if(IAMUtil.isValidZid(ZUID)){//OWNER ZUID could be null
        		if(owner==null){
        			owner = Util.USERAPI.getUserFromZUID(ZUID);
        		}

        		if (!owner.isActive()) {
                    throw new IAMException(IAMException.IAMErrorCode.U120);
       			}
        	}else{
        		if(groupType == AccountsConstants.GroupType.DEPARTMENT.getType()){
        			throw new IAMException(IAMException.IAMErrorCode.U161);
        		}
        	}

			// GroupType.valueOf may resolve to a type whose value differs from the number given.
			// That mismatch is refused with G118 unless the number is -1.
			AccountsConstants.GroupType gt = AccountsConstants.GroupType.valueOf(groupType);
			if (groupType != -1 && gt.getType() != groupType) {
                LOGGER.log(Level.WARNING, "Unsupported Group Type : {0}, ZOID : {1}, Group Name : {2}, Owner ZUID : {3}", new Object[] {groupType, ZOID, groupName, ownerZUID});
				throw new IAMException(IAMException.IAMErrorCode.G118);
			}

			String zgid;
			// Personal groups go to GroupUtil.createPersonalGroup with the owner ZUID; org groups
			// go to createOrgGroup with the ZOID and exposure.
			if(!IAMUtil.isValidZid(ZOID)) {
                zgid = GroupUtil.createPersonalGroup(groupName, description, gt, ZUID);
            } else {
                zgid = GroupUtil.createOrgGroup(ZOID, groupName, description, gt, ZUID, groupExposure);
            }

			// Moderators and members are added through Util.GROUPAPI.addMembersInGroup only after
			// the group exists, so a failure there reaches the caller while the group itself stays
			// created.
			long zgidLong = Util.getLong(zgid);
			//add other members
			Util.GROUPAPI.addMembersInGroup(moderators, members, zgidLong);
            
        
			return zgidLong;
        }
        catch (IAMException e){
        	throw e;
        } catch (Exception ex) {
            if ((ex.getMessage().indexOf("Duplicate") != -1) && (ex.getMessage().indexOf(groupName.toLowerCase()) != -1)) {
                throw new IAMException(IAMException.IAMErrorCode.G103);
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    /**
     * Changes only the group type: the PUT carries a Group message with just groupType set,
     * leaving other fields as stored. An invalid ZGID or an API109 failure gives false, an invalid
     * type G118, a missing group G101 and an inactive one G131.
     */
    @Override
	public boolean changeGroupType(long ZGID, int groupType) throws IAMException {
		try {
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
			
			AccountsProto.Account.Group g = AccountsProto.Account.Group.newBuilder().setGroupType(groupType).build();
			
            RestProtoUtil.PUT(guri, g);
			return true;
		} catch (IAMException ex) {
			if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return false;
			}
			throw ex;
        } catch (Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
	}
    
    /**
     * Adds one user to several groups. The map keys are ZGID strings and the values say whether
     * the user joins as moderator. Members are put after moderators, so a ZGID in both lists ends
     * up as a plain member: moderatedGroups {"10"} and memberGroups {"10","11"} give {10=false,
     * 11=false}.
     */
    @Override
    public void addGroupsToUser(String[] moderatedGroups, String[] memberGroups, long ZUID) throws IAMException {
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
        // Each entry is added with isOwner and isConfirmed false. addMemberInGroup makes it a
        // direct membership when user and group share a zaid, and sends an invitation otherwise.
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            long ZGID = Util.getLong((String) it.next());
            // Entries that Util.getLong turns into -1 are skipped without error.
            if (ZGID == -1) {
                continue;
            }
            addMemberInGroup(ZGID, ZUID, false, map.get(String.valueOf(ZGID)), false);
        }
    }

    /**
     * Adds one user with a given role to each listed group. Entries equal to -1 are skipped, and a
     * group for which addMemberInGroup returns false is only logged. The result is therefore true
     * whenever the array is non-null, even if no group took the user; a null array gives false. An
     * exception from one group stops the loop.
     */
    public boolean addUserToGroups(long zaaid, long zuid, Long[] zgids, int role) throws IAMException {
        List<Long> missedZGIDS = new ArrayList<Long>();
        if(zgids != null){
            for(Long zgid: zgids){
                if(zgid != -1L && !addMemberInGroup(zaaid, zgid, zuid, role) ){
                    missedZGIDS.add(zgid);
                }
            }
            LOGGER.log(Level.INFO, "Failed to add the user {0} in following groups, {1} ", new Object[]{zuid, missedZGIDS});
            return true;
        }
        return false;
    }
    
    /**
     * The zaid is resolved from zaaid only to decide whether to go on: a zaaid without a zaid
     * gives false. Otherwise the user is wrapped in a one-element array for the batch
     * addMembersInGroup, which resolves the zaid again and runs the caller and exposure checks.
     */
    public boolean addMemberInGroup(long zaaid, long zgid, long zuid, int role) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        Long[] ZuidArray = new Long[1];
        ZuidArray[0] = zuid;
        if (zaid == null) {
            return false;
        }
        return addMembersInGroup(zaaid, zgid, ZuidArray, role);
    }
    
    /**
     * Long form that converts the ZGID to a string for the overload below.
     */
    @Override
    public boolean addMemberInGroup(long ZGID, long ZUID, boolean isOwner, boolean isModerator, boolean isConfirmed) throws IAMException {
        return addMemberInGroup(String.valueOf(ZGID), ZUID, isOwner, isModerator, isConfirmed);
    }
    
    /**
     * Adds a single user as member or moderator, or invites the user. An invalid ZGID gives false.
     * A missing or inactive group gives G101 or G131, and a missing or inactive user gives U101 or
     * U120.
     */
    public boolean addMemberInGroup(String ZGID, long ZUID, boolean isOwner, boolean isModerator, boolean isConfirmed) throws IAMException {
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
        
        // A user from the group's own zaid is always added directly, even when the caller asked
        // for an unconfirmed invitation.
        if(grp.getZaid().equals(user.getZaid())){
            isConfirmed = true;
        }
        
        // canAddMember enforces the org rules and returns false when the user is already a member,
        // which makes this method return false as well.
        boolean isNonOrgMembersAllowed = isNonOrgMembersAllowed(grp);
        String zuid = String.valueOf(user.getZUID());
        if(canAddMember(grp, grp.getZaid(), isNonOrgMembersAllowed, zuid, user.getZaid())){
            try {
                String zgid = String.valueOf(grp.getZGID());
                // Confirmed: GroupUtil.addGroupMember with the moderator flag as 0 or 1. Not
                // confirmed: an invitation addressed to the user's primary email.
                if (isConfirmed) {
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
        
        return false;
    }
    
    /**
     * Links child_ZGID as a sub-group of parent_ZGID. Both must resolve to a zaid (else false),
     * neither may live in the personal group space (G120), and both must share one zaid (G119), so
     * sub-groups never cross orgs. An existing row for the child under the parent gives false
     * instead of a second link.
     */
    public boolean linkSubGroupToGroup(long parent_ZGID, long child_ZGID) throws IAMException {
        try {
            String parentzaid = RestProtoUtil.getZAIDFromZGID(parent_ZGID);
            String childzaid = RestProtoUtil.getZAIDFromZGID(child_ZGID);
            LOGGER.log(Level.INFO, "Obtained zgids {0} and {1}", new Object[]{parent_ZGID, child_ZGID});
            if (parentzaid == null || childzaid == null) {
                return false;
            }
            
            if(parentzaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE) || childzaid.equals(AccountsConstants.PERSONAL_GROUP_SPACE)) {
                throw new IAMException(IAMException.IAMErrorCode.G120);
            }
            
            if (!parentzaid.equals(childzaid)) {
                throw new IAMException(IAMException.IAMErrorCode.G119);
            }
            
            // The child ZGID is looked up as a member ZUID of the parent, because sub-group links
            // are stored as group member rows, the same rows getSubGroups reads back with type 2.
            AccountsProto.Account.Group.GroupMember gm = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(parentzaid, parent_ZGID, child_ZGID));
            if (gm != null) {
                return false;
            }
            
            GroupUtil.addSubGroup(parentzaid, parent_ZGID, child_ZGID);
            return true;
        } catch (Exception ex) {
            // IAMExceptions keep their code; everything else becomes Z101.
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }

	/**
	 * Proto form of the non-org member policy check. A null group gives false. A group whose
	 * createdBy is present and not -1 takes the creator's CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS
	 * policy; one without a creator gives true. Callers in this class pass com.adventnet.iam.Group
	 * objects, so they bind to the other overload further down, which has its own rules.
	 */
	protected boolean isNonOrgMembersAllowed(AccountsProto.Account.Group grp) throws IAMException
	{
		if(grp == null)
		{
			return false;
		}
		long createdBy = -1l;
		if(grp.hasCreatedBy() && (createdBy = Long.parseLong(grp.getCreatedBy())) != -1)
		{
			return GroupUtil.isCurrentUserAllowed(createdBy,OrgPolicy.Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName());
		}
		return true;
	}
	
	/**
	 * Decides whether a user may join, given the owner's zaid directly; used by
	 * addMemberToGivenGroup. It returns true or throws, and does not look for an existing
	 * membership, so a repeated add is left to the member POST. Rules, in order: personal-space
	 * groups of a non-IAM type accept anyone; org groups need the member in the group's zaid
	 * (G106); personal IAM groups apply the non-org policy.
	 */
	private boolean canAddMember(Group grp, boolean isNonOrgMembersAllowed, String memberZuid, String memberZaid, String ownerZaid) throws IAMException
	{
		if (grp == null)
		{
			return false;
		}
		if (grp != null && AccountsConstants.PERSONAL_GROUP_SPACE.equals(grp.getZaid()) && grp.getType() != AccountsConstants.GroupType.IAM.getType())
		{
			return true;
		}
		if (!AccountsConstants.PERSONAL_GROUP_SPACE.equals(grp.getZaid()))
		{
			if (!grp.getZaid().equals(memberZaid)) // member must belong to the group's org
			{
				throw new IAMException(IAMException.IAMErrorCode.G106);
			}
		}
		else
		{
			// Non-org members not allowed: the member must share the owner's zaid. A member with
			// no zaid is refused as well; both cases fail with Z101.
			if (!isNonOrgMembersAllowed) // non-org members are not allowed
			{
				if (memberZaid == null || !memberZaid.equals(ownerZaid)) // user outside of organization
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
			}
			else //Group policy allow 'Organization user and Non-Organization user can add'
			{
				// Non-org members allowed: a member whose zaid differs from the owner's still
				// needs CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS on their own account. With no owner
				// zaid, the check is skipped and the member is accepted.
				if (Util.isValid(ownerZaid) && !ownerZaid.equals(memberZaid)) // no need to check policy if the users belong to the same org
				{
					if (!GroupUtil.isCurrentUserAllowed(IAMUtil.getLong(memberZuid), OrgPolicy.Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName()))
					{
						throw new IAMException(IAMException.IAMErrorCode.Z101);
					}
				}
			}
		}
		return true;
	}
	
	// Also returns false when the user is already a member
	private boolean canAddMember(Group grp, String groupZaid, boolean isNonOrgMembersAllowed, String memberZuid, String memberZaid) throws IAMException
	{
		// Same rules as the overload above, except that groupZaid is passed separately and the
		// owner's zaid is looked up from the group's owner ZUID. Used by addMemberInGroup and the
		// batch addMembersInGroup methods, which treat false as skip.
		if (grp == null)
		{
			return false;
		}
		if (grp != null && AccountsConstants.PERSONAL_GROUP_SPACE.equals(groupZaid) && grp.getType() != AccountsConstants.GroupType.IAM.getType())
		{
			return true;
		}
		String ownerZaid = null;
		// With no owner zaid, the non-org branch below refuses every member when the policy
		// disallows outside members, and skips the cross-org policy check when it allows them.
		if (Util.isValid(grp.getGroupOwnerZUID())) // owner's ZUID may be missing
		{
			ownerZaid = RestProtoUtil.getZAIDFromZUID(grp.getGroupOwnerZUID());
		}
		if (!AccountsConstants.PERSONAL_GROUP_SPACE.equals(groupZaid))
		{
			if (!groupZaid.equals(memberZaid)) // member must belong to the group's org
			{
				throw new IAMException(IAMException.IAMErrorCode.G106);
			}
		}
		else
		{
			if (!isNonOrgMembersAllowed) // non-org members are not allowed
			{
				if (memberZaid == null || !memberZaid.equals(ownerZaid)) // user outside of organization
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
			}
			else //Group policy allow 'Organization user and Non-Organization user can add'
			{
				if (Util.isValid(ownerZaid) && !ownerZaid.equals(memberZaid)) // no need to check policy if the users belong to the same org
				{
					if (!GroupUtil.isCurrentUserAllowed(IAMUtil.getLong(memberZuid), OrgPolicy.Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName()))
					{
						throw new IAMException(IAMException.IAMErrorCode.Z101);
					}
				}
			}
		}
		// A direct lookup of the member row under this ZGID; a hit makes batch callers skip users
		// who are already in.
		AccountsProto.Account.Group.GroupMember gm = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(groupZaid,grp.getZGID(), memberZuid));
		if(gm != null)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Maps the integer status to isConfirmed. Only 1 counts as confirmed; every other value sends
	 * an invitation, unless user and group share a zaid.
	 */
	@Override
	public boolean addMemberInGroup(long ZGID, long ZUID, boolean isOwner, boolean isModerator, int status) throws IAMException 
	{
		 return this.addMemberInGroup(ZGID, ZUID, isOwner, isModerator, (status == 1));
   }

	/**
	 * Adds the given users with one role in a single batch. The target zaid comes from zaaid and
	 * is also the zaid handed to GroupUtil.addGroupMembers, while the group itself is loaded by
	 * ZGID and must exist (G101) and be active (G131).
	 */
	@Override
	public boolean addMembersInGroup(long zaaid, long ZGID, Long[] ZUIDs, int role) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(!grp.isActive())
		{
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		User currentUser = IAMUtil.getCurrentUser();
		// The caller's zaid must equal the one derived from zaaid. A zaaid that resolves to no
		// zaid also fails here, because equals(null) is false.
		if(currentUser==null || !currentUser.getZaid().equals(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		GroupMember gm = Util.GROUPAPI.getGroupMember(ZGID, currentUser.getZUID());
		// For PRIVATE-exposure groups only an org admin or a moderator of the group may add; other
		// exposures skip this check.
		if (grp.getExposureStatus() == AccountsConstants.GroupExposure.PRIVATE.getExposureCode())
		{
			if (!currentUser.isOrgAdmin() && (gm == null || !gm.isModerator()))
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
		
		int membersLength = ZUIDs == null ? 0 : ZUIDs.length;
		
		if (membersLength > 0)
		{
			List<AccountsProto.Account.Group.GroupMember> gmsList = new ArrayList<>();
			// Missing or inactive users are left out silently. Each kept user gets the given role
			// as its isModerator value and ACTIVE status.
			for (long member_Zuid : ZUIDs)
			{
				String memberZuidStr = String.valueOf(member_Zuid);
				User u = Util.USERAPI.getUser(member_Zuid);
				if(u != null && u.isActive())
				{
					AccountsProto.Account.Group.GroupMember gmem = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(memberZuidStr).setIsModerator(role).setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue()).build();
					gmsList.add(gmem);
				}
			}
			try
			{
				// Returns true only when at least one user was sent; an empty or fully filtered
				// list falls through to false.
				if(gmsList.size() > 0)
				{
					GroupUtil.addGroupMembers(zaid, String.valueOf(grp.getZGID()), gmsList.toArray(new AccountsProto.Account.Group.GroupMember[gmsList.size()]),null);
					return true;
				}
			}
			catch(IAMException e)
			{
				throw e;
			}
			catch (Exception ex)
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		return false;
	}

	/**
	 * Adds one user to an IAM group regardless of the user's org. Inputs must be valid (Z103) and
	 * a current user must exist (ACL01). The group must exist (G101), be of IAM type (G148) and be
	 * active (G131).
	 */
	@Override
	public boolean addGroupMemberIrrespectiveOfOrg(String zgid, String zuid,AccountsConstants.GroupMemberRole role) throws IAMException
	{
		if(!IAMUtil.isValidZid(zgid) || !IAMUtil.isValidZid(zuid) || !IAMUtil.isValidZid(role))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		User currentUser = null;
		if(!IAMUtil.isValid(currentUser = IAMUtil.getCurrentUser()))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
		
		if(!IAMUtil.isValid(grp))
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(grp.getType() != AccountsConstants.GroupType.IAM.getType())
		{
			throw new IAMException(IAMException.IAMErrorCode.G148);
		}
		if(!grp.isActive())
		{
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		
		// IAM admins may add members to any IAM group
		Boolean isIAMAdmin=false;
		// Holders of these IAM roles skip every org-based permission check below.
		String[] roles={"IAMAdmininistrator","IAMSupportAdmin"};
		isIAMAdmin = Util.isUserinIAMRole(currentUser,roles);
		
		if(!isIAMAdmin)
		{
			Org org = Util.ORGAPI.getOrg(grp.getZOID());
			
			boolean isUserAllowed = false;
			
			if(IAMUtil.isValid(org))
			{
				// Admins and super admins of the org's parent account are allowed outright.
				if(currentUser.getZaid().equals(String.valueOf(org.getParentZAID())) && (currentUser.isOrgSuperAdmin() || currentUser.isOrgAdmin()))
				{
					isUserAllowed = true;
				}
				// Policy and its Supervisor IAM Group check
				if(!isUserAllowed && currentUser.getZaid().equals(String.valueOf(org.getZOID())) && GroupUtil.isCurrentUserAllowed(currentUser.getZUID(), OrgPolicy.Policy.ADD_EXTERNAL_MEMBER_IN_IAMGROUP.getName()))
				{
					// Inside the org, with the ADD_EXTERNAL_MEMBER_IN_IAMGROUP policy, the caller
					// gets through by any of three routes: an account member of the group's zaid
					// holding the GROUP_MANAGEMENT app role, an org admin or super admin, or a
					// group admin of an org group.
					AccountMember accountMember = IAMUtil.getCurrentAccountMember();
					String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
					if(IAMUtil.isValid(accountMemberZAID) && grp.getZaid().equals(accountMemberZAID))
					{
						if(CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(),AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT))
						{
							isUserAllowed =true;
						}
					}
					if(!isUserAllowed)
					{
						if(currentUser.isOrgSuperAdmin() || currentUser.isOrgAdmin())
						{
							isUserAllowed = true;
						}
						else if(grp.isOrgGroup() && grp.isGroupAdmin(currentUser.getZUID()))
						{
							isUserAllowed = true;
						}
					}
				}
			}
			// No allowed route was found: ACL01.
			if(!isUserAllowed)
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
		try
		{
			// Checks that the group can take one more member before the user is even loaded.
			GroupUtil.validateGroupMemberCount(1,
					grp);
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(!IAMUtil.isValid(user))
			{
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			// The user must exist (U101), be active and confirmed (U418) and must not itself be a
			// group account (G129).
			if(!user.isActive() || !user.isConfirmed())
			{
				throw new IAMException(IAMException.IAMErrorCode.U418);
			}
			if(user.isGroup())
			{
				throw new IAMException(IAMException.IAMErrorCode.G129);
			}
			String zaid = grp.getZaid();

			Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid,zgid);
			// The POST carries skip.org.check set to true on the member URI. The role is
			// EXTERNAL_MEMBER for a user outside the group's zaid, and the requested role
			// otherwise.
			gmuri.addAttribute("skip.org.check", true);
			
			AccountsProto.Account.Group.GroupMember.Builder gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue());

			if(!user.getZaid().equals(zaid)){
				gm.setIsModerator(AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()); // users from other orgs join as external members
			}else{
				gm.setIsModerator(role.getValue());
			}
			gmuri.POST(gm.build());
			return true;
		}
		catch(Exception e)
		{
			if(e instanceof IAMException)
			{
				throw (IAMException)e;
			}
			// Non-IAM exceptions become Z101 without the cause attached.
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}
	
	/**
	 * Batch wrapper over addGroupMemberIrrespectiveOfOrg. The opening check throws Z103 only when
	 * all three inputs are invalid together; otherwise each ZUID is tried in turn.
	 */
	@Override
	public List<String> addGroupMembersIrrespectiveOfOrg(String zgid, String[] zuids,AccountsConstants.GroupMemberRole role) throws IAMException
	{
		if(!IAMUtil.isValidZid(zgid) && !IAMUtil.isValidArray(zuids) && !IAMUtil.isValid(role))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		List<String> missedZUIDs = null;
		for(String zuid : zuids)
		{
			try
			{
				// An invalid ZUID, or a false result from the single add, lands in the missed
				// list.
				if(!IAMUtil.isValidZid(zuid) || !this.addGroupMemberIrrespectiveOfOrg(zgid,zuid,role))
				{
					if(!IAMUtil.isValid(missedZUIDs))
					{
						missedZUIDs = new ArrayList<String>();
					}
					missedZUIDs.add(String.valueOf(zuid));
				}
			}
			catch(IAMException e)
			{
				// ACL01 means the caller may add nobody, so it aborts the whole batch at once. Any
				// other IAMException only marks that ZUID as missed, and the loop goes on.
				if( e.getErrorCode().equals(IAMException.IAMErrorCode.ACL01.getErrorCode()))
				{
					throw e; // If user not allow to add any user, API should return entirely
				}
				if(!IAMUtil.isValid(missedZUIDs))
				{
					missedZUIDs = new ArrayList<String>();
				}
				missedZUIDs.add(zuid);
			}
		}
		// Null when every ZUID was added; otherwise the missed ZUIDs in input order.
		return missedZUIDs;
	}
	
	/**
	 * Adds members and moderators one by one and returns the ZUIDs that failed. An empty list
	 * means all went through, or that nothing was given.
	 */
	@Override
	public List<String> addGroupMembers(String[] moderators, String[] members, String ZGID) throws IAMException
	{
		int membersLength = members == null ? 0 : members.length;
		int moderatorLength = moderators == null ? 0 : moderators.length;
		List<String> invalidZuids = new ArrayList<String>();
		if (moderatorLength > 0 || membersLength > 0)
		{
			Group grp = Util.GROUPAPI.getGroup(Util.getLong(ZGID));
			if (grp == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			if(!grp.isActive())
			{
				throw new IAMException(IAMException.IAMErrorCode.G131);
			}
			String zaid = grp.getZaid();
			boolean isConfirmed = false;
			// Users are added directly unless the group is a personal-space IAM group, where they
			// are invited instead.
			if (!AccountsConstants.PERSONAL_GROUP_SPACE.equals(zaid) || grp.getType() != AccountsConstants.GroupType.IAM.getType())
			{
				isConfirmed = true;
			}
			
			boolean isNonOrgMembersAllowed = this.isNonOrgMembersAllowed(grp);
			if(members != null || moderators != null)
			{
				// The loop walks both arrays by index up to the longer length, handling members[i]
				// and then moderators[i]. An index where neither array holds an entry ends the
				// loop: with members {"1", null, "3"} and moderators {"5"}, index 1 stops it and
				// "3" is not processed.
				int length = membersLength > moderatorLength ? membersLength : moderatorLength;
				long ownerZuid = grp.getGroupOwnerZUID();
				String ownerZaid = null;
				if(Util.isValid(ownerZuid)) // owner's ZUID may be missing
				{
					ownerZaid = RestProtoUtil.getZAIDFromZUID(ownerZuid);
				}
				int maxGroupUserCount = 0;
				try
				{
					// The size of the whole batch is checked up front. A ResourceException from
					// the check becomes Z101, and nothing is added.
					GroupUtil.validateGroupMemberCount(membersLength+moderatorLength, grp);
				}
				catch(ResourceException ex)
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
				for(int it = 0; it < length; ++it)
				{
					String memberToAdd = null;
					String moderatorToAdd = null;
					boolean isEnd = false;
					if(it < membersLength && members[it] != null)
					{
						memberToAdd = members[it];
						isEnd = true;
					}
					if(it < moderatorLength && moderators[it] != null)
					{
						moderatorToAdd = moderators[it];
						isEnd = true;
					}
					if(!isEnd)
					{
						break;
					}
					if(memberToAdd != null)
					{
						// Each failure is recorded but does not stop the batch; a
						// ResourceException with code G127 is also counted.
						try
						{
							this.addMemberToGivenGroup(grp, ownerZaid, ownerZuid, memberToAdd, isConfirmed, false, isNonOrgMembersAllowed);
						}
						catch(ResourceException ex)
						{
							invalidZuids.add(memberToAdd);
							if( IAMException.IAMErrorCode.G127 == ex.getErrorCodeObj() )
							{
								++maxGroupUserCount;
							}
						}
						catch(Exception ex)
						{
							invalidZuids.add(memberToAdd);
						}
					}
					if(moderatorToAdd != null)
					{
						try
						{
							this.addMemberToGivenGroup(grp, ownerZaid, ownerZuid, moderatorToAdd, isConfirmed, true, isNonOrgMembersAllowed);
						}
						catch(ResourceException ex)
						{
							invalidZuids.add(moderatorToAdd);
							if( IAMException.IAMErrorCode.G127 == ex.getErrorCodeObj() )
							{
								++maxGroupUserCount;
							}
						}
						catch(Exception ex)
						{
							invalidZuids.add(moderatorToAdd);
						}
					}
				}
				
				// When every requested entry failed with G127, the call throws G128 instead of
				// returning the list. For 2 members and 1 moderator, three G127 failures give 3 ==
				// 3.
				if( maxGroupUserCount == membersLength+moderatorLength )
				{
					throw new IAMException(IAMException.IAMErrorCode.G128);
				}
				return invalidZuids;
			}
		}
		return invalidZuids;
	}

	/**
	 * Removes the link only if the child is a type-2 member row of the parent and the child group
	 * itself still exists; otherwise gives false. The result of the DELETE is returned as is.
	 */
	@Override
	public boolean unlinkSubGroupFromGroup(long parent_ZGID, long child_ZGID) throws IAMException
	{
		try
		{
			String parentzaid = RestProtoUtil.getZAIDFromZGID(parent_ZGID);
			String childzaid = RestProtoUtil.getZAIDFromZGID(child_ZGID);

			LOGGER.log(java.util.logging.Level.INFO, "Obtained zgids {0} and {1}", new Object[]{parent_ZGID,child_ZGID});

			boolean isSubGroup = Accounts.getGroupMemberURI(parentzaid, parent_ZGID, child_ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE , 2)).build().GET() != null;
			AccountsProto.Account.Group ch_grp = (AccountsProto.Account.Group) RestProtoUtil.GET(Accounts.getGroupURI(childzaid,child_ZGID));
			if( (isSubGroup) && (ch_grp != null) )
			{
				return RestProtoUtil.DELETE(Accounts.getGroupMemberURI(parentzaid, parent_ZGID, child_ZGID));
			}
			return false;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	/**
	 * Unlinks several sub-groups at once and reports the outcome per ZGID in a map. Keys are
	 * SUCCESS, DELETE_FAILURE, NOT_SUBGROUPS and INVAILD_ZGIDS, spelled as here; failed deletes
	 * are keyed by the IAMException error code, or by the message for other exceptions.
	 */
	@Override
	public Map<String,List<String>> unlinkSubGroupsFromGroup(long parent_ZGID, String[] child_ZGIDS) throws IAMException
	{
		try
		{
			// Between 1 and 1000 child ZGIDs are accepted. Null or empty input gives Z101, and
			// more than 1000 gives U122.
			if(child_ZGIDS == null || child_ZGIDS.length < 1)
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101,"Child ZGID's cannot be null");
			}
			if(child_ZGIDS.length > 1000)
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}

			String parentzaid = RestProtoUtil.getZAIDFromZGID(parent_ZGID);
			if(!IAMUtil.isValid(parentzaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.O121);
			}

			Map<String,List<String>> result = new HashMap<String,List<String>>();
			// One query selects the parent's member rows whose ZUID is in the child list; it is
			// read page by page through hasNext and next.
			Criteria memberCriteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,Criteria.Comparator.IN, child_ZGIDS);
			Accounts.GroupMemberURI childGrpsURI = Accounts.getGroupMemberURI(parentzaid, parent_ZGID).getQueryString().setCriteria(memberCriteria).build();

			while(childGrpsURI.hasNext())
			{
				AccountsProto.Account.Group.GroupMember[] childGrps = childGrpsURI.next();
				// An empty page puts the whole input list under INVAILD_ZGIDS, replacing any list
				// built so far, and returns at once.
				if(childGrps == null || childGrps.length < 1)
				{
					LOGGER.log(java.util.logging.Level.INFO, "No subGroups for ParentZGID : {0}", parent_ZGID);
					result.put("INVAILD_ZGIDS",Arrays.asList(child_ZGIDS));
					return result;
				}

				List<String> validChildGrps = new ArrayList<String>();
				for(AccountsProto.Account.Group.GroupMember childGrp : childGrps )
				{
					validChildGrps.add(childGrp.getZuid());
					if(childGrp.getType() == 2) // type 2 marks a sub group
					{
						try
						{
							// Each sub-group link is deleted on its own, so one failure does not
							// stop the others; a false DELETE result goes to DELETE_FAILURE.
							boolean isDeleted = RestProtoUtil.DELETE(Accounts.getGroupMemberURI(parentzaid, parent_ZGID, childGrp.getZuid()));
							if(isDeleted)
							{
								if(!result.containsKey("SUCCESS"))
								{
									result.put("SUCCESS",new ArrayList<String>());
								}
								result.get("SUCCESS").add(childGrp.getZuid());
							}
							else
							{
								if(!result.containsKey("DELETE_FAILURE"))
								{
									result.put("DELETE_FAILURE",new ArrayList<String>());
								}
								result.get("DELETE_FAILURE").add(childGrp.getZuid());
							}
						}
						catch(Exception e)
						{
							// Exceptions are logged and grouped under their error code, or under
							// the message for non-IAM exceptions.
							LOGGER.log(java.util.logging.Level.INFO,"Exception while unlinking subGroup from parent Group {0}, ChildZGID {1} -- {2}",new Object[]{parent_ZGID,childGrp.getZuid(),e});
							String errorKey = (e instanceof IAMException) ? ((IAMException)e).getErrorCode() : e.getMessage();

							if(!result.containsKey(errorKey))
							{
								result.put(errorKey,new ArrayList<String>());
							}
							result.get(errorKey).add(childGrp.getZuid());
						}
					}
					else
					{
						// Matching rows that are not type 2 are reported under NOT_SUBGROUPS and
						// left alone.
						if(!result.containsKey("NOT_SUBGROUPS"))
						{
							result.put("NOT_SUBGROUPS",new ArrayList<String>());
						}
						result.get("NOT_SUBGROUPS").add(childGrp.getZuid());
					}
				}

				// Input ZGIDs missing from this page's rows are listed under INVAILD_ZGIDS; the
				// comparison uses the rows of the current page only.
				for(String child_ZGID : child_ZGIDS)
				{
					if(!validChildGrps.contains(child_ZGID))
					{
						if(!result.containsKey("INVAILD_ZGIDS"))
						{
							result.put("INVAILD_ZGIDS",new ArrayList<String>());
						}
						result.get("INVAILD_ZGIDS").add(child_ZGID);
					}
				}
			}

			return result;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	/**
	 * Adds one user to a group whose owner's zaid is given, posting either a member row or an
	 * invitation. It throws ResourceException so that callers such as addGroupMembers can read the
	 * error code. An unparseable ZUID returns quietly without adding anything.
	 */
	public void addMemberToGivenGroup(Group grp, String ownerZaid, long ownerZuid, String userToAdd,
									  boolean isConfirmed, boolean isModertaor, boolean isNonOrgMembersAllowed) throws ResourceException {
		if (!IAMUtil.isValid(grp)) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		long zgid = grp.getZGID();
		String zaid = grp.getZaid();
		Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid, zgid);
		long memberZUID = Util.getLong(userToAdd);
		if (memberZUID == -1) {
			return;
		}
		String memberZaid = RestProtoUtil.getZAIDFromZUID(userToAdd);
		Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, zgid);
		// Uses the owner-zaid canAddMember, which has no existing-membership check, so adding a
		// current member is left to the member POST.
		if (canAddMember(grp, isNonOrgMembersAllowed, userToAdd, memberZaid, ownerZaid)) {
			// Confirmed adds post an ACTIVE member row with moderator 1 or 0. Unconfirmed adds
			// post an invitation with status 0 to the user's primary email, and a user without a
			// primary email is skipped.
			if (isConfirmed) {
				AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(userToAdd).setIsModerator(isModertaor ? 1 : 0).setIsActive(GroupMemberStatus.ACTIVE.getValue()).build();
				gmuri.POST(gm);
			} else {
				UserEmail primaryEmail = Util.USERAPI.getPrimaryEmail(memberZUID);
				if (primaryEmail != null) {
					String emailid = primaryEmail.getEmailId();
					GroupInvitation gi = GroupInvitation.newBuilder().setInviteZuid(userToAdd).setInviteEmailId(emailid).setInviteStatus(0).build();
					giuri.POST(gi);
				}
			}
		}

	}

	/**
	 * Batch add with no result. It collects member rows or invitations for every accepted user and
	 * writes them in one GroupUtil.addGroupMembers call.
	 */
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
			// Direct membership applies to every group except personal-space IAM groups, which get
			// invitations.
			if (!AccountsConstants.PERSONAL_GROUP_SPACE.equals(grp.getZaid()) || grp.getType() != AccountsConstants.GroupType.IAM.getType()) {
				isConfirmed = true;
			}
			boolean isNonOrgMembersAllowed = isNonOrgMembersAllowed(grp);
			// Maps ZUID to moderator flag. Moderators are put after members, so a ZUID in both
			// lists becomes a moderator: members {"1","2"} and moderators {"2"} give {1=false,
			// 2=true}. Null entries are skipped, which also absorbs the trailing nulls left by the
			// Long-array overload.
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
			List<AccountsProto.Account.Group.GroupMember> gmsList = new ArrayList<AccountsProto.Account.Group.GroupMember>();
			List<GroupInvitation> gisList = new ArrayList<GroupInvitation>();
			for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
				String memberZUIDStr = (String) it.next();
				long memberZUID = Util.getLong(memberZUIDStr);
				if (memberZUID == -1) {
					continue;
				}
				String memberZaid = RestProtoUtil.getZAIDFromZUID(memberZUIDStr);
				// canAddMember may throw for one user (G106 or Z101). That exception leaves the
				// method before the batch write, so none of the users are added.
				if (canAddMember(grp, grp.getZaid(), isNonOrgMembersAllowed, memberZUIDStr, memberZaid)) {
					if (isConfirmed) {
						AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(memberZUIDStr).setIsModerator(map.get(memberZUIDStr) == true ? 1 : 0).setIsActive(GroupMemberStatus.ACTIVE.getValue()).build();
						gmsList.add(gm);
					} else {
						UserEmail primaryEmail = Util.USERAPI.getPrimaryEmail(memberZUID);
						if (primaryEmail != null) {
							String emailid = primaryEmail.getEmailId();
							GroupInvitation gi = GroupInvitation.newBuilder().setInviteZuid(memberZUIDStr).setInviteEmailId(emailid).setInviteStatus(0).build();
							gisList.add(gi);
						}
					}
				}
			}
			try {

				// Nothing is written when no user passed the checks.
				if (gmsList.size() > 0 || gisList.size() > 0) {
					GroupUtil.addGroupMembers(grp.getZaid(), String.valueOf(grp.getZGID()), gmsList.toArray(new AccountsProto.Account.Group.GroupMember[gmsList.size()]), gisList.toArray(new GroupInvitation[gisList.size()]));
				}
			} catch (Exception ex) {
				if (ex instanceof IAMException) {
					throw (IAMException) ex;
				}
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		}
	}

	/**
	 * Converts Long ZUIDs to strings, skipping -1. Skipped entries leave null slots at the end of
	 * the array: {5, -1, 7} becomes {"5", "7", null}, and the String overload ignores the null.
	 */
	@Override
	public void addMembersInGroup(Long[] moderators, Long[] members, long ZGID) throws IAMException {
		String[] moderatorsAsString = null, membersAsString = null;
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

	/**
	 * Alias that sets a member's role.
	 */
	@Override
	public boolean changeUserLevel(long ZUID, long ZGID, int level) throws IAMException {
		return updateGroupMemberRole(ZUID, ZGID, level);
	}

	/**
	 * Updates the role of an existing member. The group's zaid must resolve (G101),
	 * EXTERNAL_MEMBER cannot be granted this way (G157), the member must exist (G106), and an
	 * existing external member cannot be moved to another role (G158). Only the isModerator field
	 * is sent in the PUT.
	 */
	@Override
	public boolean updateGroupMemberRole(long ZUID, long ZGID, int role) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if (zaid == null) {
				throw new IAMException(IAMErrorCode.G101);
			}
			if (role == AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()) {
				throw new IAMException(IAMErrorCode.G157);
			}
			GroupMember mem = Util.GROUPAPI.getGroupMember(ZGID, ZUID);
			if (!IAMUtil.isValid(mem)) {
				throw new IAMException(IAMErrorCode.G106);
			}
			if (mem.getMemberRole() == AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()){
				throw new IAMException(IAMErrorCode.G158);
			}
			AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setIsModerator(role).build();
			RestProtoUtil.PUT(Accounts.getGroupMemberURI(zaid, ZGID, ZUID), gm);
			return true;
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Sets a member's status to ACTIVE or INACTIVE. Both ids must be valid (Z103), the group must
	 * exist (G101), and the status must be one of the two (G152).
	 */
	public boolean updateGroupMemberStatus(String ZUID,String ZGID, int status) throws IAMException {
		if(IAMUtil.isValidZid(ZGID) && IAMUtil.isValidZid(ZUID)){
			Group group=Util.GROUPAPI.getGroup(IAMUtil.getLong(ZGID));
			
			if(group==null){
				throw new IAMException(IAMErrorCode.G101);
			}
			
			if(status!=AccountsConstants.GroupMemberStatus.ACTIVE.getValue() && status!=AccountsConstants.GroupMemberStatus.INACTIVE.getValue()){
 				throw new IAMException(IAMErrorCode.G152);
			}
 
	
			String groupZAID=group.getZaid();
 
			User currentUser = IAMUtil.getCurrentUser();
			
			
			// IAM admins skip every permission check below.
			Boolean isIAMAdmin = false;
			String[] roles={"IAMAdmininistrator","IAMSupportAdmin"};
			isIAMAdmin=Util.isUserinIAMRole(currentUser, roles);
			Org org = Util.ORGAPI.getOrg(group.getZOID());
			
			if(!isIAMAdmin){
				boolean isUserAppRoleOperationAllowed=false;		
	 			AccountMember accountMember = IAMUtil.getCurrentAccountMember();
				String accountMemberZAID=RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
				
				if(IAMUtil.isValid(accountMemberZAID)){
					// An account member of the group's own zaid with the GROUP_MANAGEMENT app role
					// is allowed. For org groups, a caller not allowed by the app role must come
					// from the parent account as a partner admin; any other such account member
					// gets ACL01 here.
					if(accountMemberZAID.equals(groupZAID) && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AppRoleOperation.GROUP_MANAGEMENT)){
						isUserAppRoleOperationAllowed=true;
					}
					if(!isUserAppRoleOperationAllowed && group.isOrgGroup()){
						if(org==null){
							throw new IAMException(IAMErrorCode.ACL01);									
						}
						if(!accountMemberZAID.equals(String.valueOf(org.getParentZAID()))){
							throw new IAMException(IAMErrorCode.ACL01);
						}
						if(currentUser==null){
			 				throw new IAMException(IAMErrorCode.ACL01);
						}
						if(!currentUser.isPartnerAdmin()){
							throw new IAMException(IAMErrorCode.ACL01);
						}
						isUserAppRoleOperationAllowed=true;
					}
				}
				
				// Ordinary route. Personal groups: only a group admin. Org groups in the caller's
				// own org: an org admin or group admin, else G142. Org groups of another org: a
				// partner admin of the parent, or a valid distributor after the warning.
				if(!isUserAppRoleOperationAllowed){
								
								
					if(!group.isOrgGroup()){
						Boolean isGroupOnwer=group.isGroupAdmin(IAMUtil.getCurrentUser().getZUID());
						if(!isGroupOnwer){
							throw new IAMException(IAMErrorCode.ACL01);
						}
	
					}
					else{
							
							if(group.getZOID()==currentUser.getZOID()){
								if(currentUser!=null && !currentUser.isOrgAdmin() && !group.isGroupAdmin(currentUser.getZUID())){//ADMIN DONT HAVE ZGID SO ALLOWING
									throw new IAMException(IAMErrorCode.G142);
								}
							}
							else if(group.getZOID()!=currentUser.getZOID()){
									if(currentUser.getZOID() != org.getParentZAID() || !currentUser.isPartnerAdmin()){
										LOGGER.log(Level.WARNING,"PartnerAdmin check failed in deleteGroup");
										if(!CSPersistenceAPIImpl.isCurrentDistributorValid(org)){
											throw new IAMException(IAMErrorCode.ACL01);
										}
										LOGGER.log(Level.INFO,"Return true for distributor validation");	
									}
								}
							
									else if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))){
										throw new IAMException(IAMErrorCode.ACL01);
									}
					}
				}
			 
			}
			
			
			
			
			// Only isActive is set in the PUT; the member is addressed by ZGID and ZUID under the
			// group's zaid.
			AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setIsActive(status).build();
			RestProtoUtil.PUT(Accounts.getGroupMemberURI(groupZAID, ZGID, ZUID), gm);
			return true;			
		}
		else{
			throw new IAMException(IAMErrorCode.Z103);	
		}
	}


	/**
	 * Hands a personal group to another member by rewriting createdBy. Invalid ids throw G103, a
	 * missing group G101, an org group G118 and an inactive group G131.
	 */
	public boolean updatePersonalGroupOwner(String ZGID, String ZUID) throws IAMException {
		if(!IAMUtil.isValidZid(ZGID) || !IAMUtil.isValidZid(ZUID)){
			throw new IAMException(IAMErrorCode.G103);
		}
		Group group=Util.GROUPAPI.getGroup(IAMUtil.getLong(ZGID));
		if(!Util.isValid(group)){
			throw new IAMException(IAMErrorCode.G101);
		}
	
		if(group.isOrgGroup()){
			throw new IAMException(IAMErrorCode.G118);
		}
		
		if(!group.isActive()){
			throw new IAMException(IAMErrorCode.G131);
		}
		
		User currentUser = IAMUtil.getCurrentUser();
		if(!IAMUtil.isValid(currentUser)){
			throw new IAMException(IAMErrorCode.ACL01);
		}
		
		Boolean isIAMAdmin = false;
		String[] roles={"IAMAdmininistrator","IAMSupportAdmin"};
		isIAMAdmin=Util.isUserinIAMRole(currentUser, roles);
		// Outside the IAM admin roles, only the current owner (createdBy, read through
		// getGroupOwner) may transfer, and only while active and confirmed.
		if(!isIAMAdmin){
			if(!currentUser.getZuid().equals(getGroupOwner(Util.getLong(ZGID)).toString())){
				throw new IAMException(IAMErrorCode.ACL01);
			}
			if(!currentUser.isActive() || !currentUser.isConfirmed()){
				throw new IAMException(IAMErrorCode.ACL01);
			}
		}
		
		
		// The new owner must exist (U101), be active and confirmed (G153) and already be a member
		// (G154). getGroupMember here also finds members reached through sub-groups.
		User user = Util.USERAPI.getUserFromZUID(ZUID);
		if (!IAMUtil.isValid(user)) {
			throw new IAMException(IAMErrorCode.U101);
		}
		if(!user.isActive() || !user.isConfirmed()  ){
			throw new IAMException(IAMErrorCode.G153);
		}
		

		GroupMember grpMem = getGroupMember(Util.getLong(ZGID),Util.getLong(ZUID));
		if(!IAMUtil.isValid(grpMem)){
			throw new IAMException(IAMErrorCode.G154);
		}
		
	
		// Only createdBy is sent; no member roles change here.
		AccountsProto.Account.Group grp = AccountsProto.Account.Group.newBuilder().setCreatedBy(ZUID).build();
		RestProtoUtil.PUT(Accounts.getGroupURI(group.getZaid(), ZGID), grp);
		return true;
	}

	
	/**
	 * Non-org member policy for a Group object. Org groups (ZOID other than -1) never allow
	 * outside members, and an ownerless personal group allows them. Otherwise the owner's
	 * CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS policy decides.
	 */
	protected boolean isNonOrgMembersAllowed(Group g) throws IAMException {
		if (g.getZOID() != -1) {
			return false;//Cannot add non org users in org groups
		}
		GroupMember owner = g.getOwner();
		if (owner == null) {
			return true;
		}
		return GroupUtil.isCurrentUserAllowed(owner.getZUID(), Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName());
	}
	
	/**
	 * Turns a pending invitation into membership for the given user. The policy check comes first.
	 * Then the invitation is looked up by email, matched to the user and marked with status 1, and
	 * a plain ACTIVE member row with isModerator 0 is written with POSTonPUT.
	 */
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
			long memberZOID = user.getZOID();
			// A policy refusal removes the user's membership and invitations through
			// deleteMemberFromGroup, which applies its own permission checks, and then throws Z101
			// with the reason.
			if (!isNonOrgMembersAllowed) {
				if (memberZOID != ownerZOID) {
					deleteMemberFromGroup(user.getZUID(), ZGID);
					throw new IAMException(IAMErrorCode.Z101, "Policy doesn't support to add non org users");
				}   
			} else {
				// With outside members allowed, a user from a different org than the owner still
				// needs their own CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS policy. Users with ZOID
				// -1, and ownerless groups, skip this check.
				if (memberZOID != -1 && g.getOwner() != null && ownerZOID != memberZOID) {
					if (!GroupUtil.isCurrentUserAllowed(user.getZUID(), Policy.CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS.getName())) {
						deleteMemberFromGroup(user.getZUID(), ZGID);
						throw new IAMException(IAMErrorCode.Z101, user.getZUID() + "'s policy doesn't allow to add in the group");
					}
				}
			}

			GroupInvitation gi = null;
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			// No email, or no invitation under that email, gives false.
			if (!IAMUtil.isValid(emailId) || (gi = Accounts.getGroupInvitationURI(zaid, ZGID, emailId).GET()) == null) {
				return false;
			}
			// An invitation tied to a ZUID must belong to this user (G132); one without a ZUID
			// (-1) can be claimed by whoever holds the email.
			if (IAMUtil.getLong(gi.getInviteZuid()) != -1 && IAMUtil.getLong(gi.getInviteZuid()) != user.getZUID()) {
				throw new IAMException(IAMErrorCode.G132);
			}
			// mergeFrom keeps the stored fields, and only the status changes to 1.
			gi = GroupInvitation.newBuilder().mergeFrom(gi).setInviteStatus(1).build();
			RestProtoUtil.PUT(Accounts.getGroupInvitationURI(zaid, ZGID, gi.getInviteEmailId()), gi);
			AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(user.getZuid()).setIsModerator(0).setIsActive(GroupMemberStatus.ACTIVE.getValue()).build();
			RestProtoUtil.POSTonPUT(Accounts.getGroupMemberURI(zaid, ZGID, user.getZuid()), gm);
			return true;
		} catch (IAMException ex) {
			// API109 gives false; other IAMExceptions are rethrown.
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
	 * Deletes every type-2 member row that points at ZGID, that is, its links from parent groups,
	 * by passing the placeholder _@DOUBLE_SLASH@ in the parent position of the member URI. A
	 * missing zaid throws G101, and ZGID -1 gives false.
	 */
	private boolean unlinkFromParentGroups(String zaid, long ZGID) throws Exception {
		if (!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMErrorCode.G101);
		}
		if (ZGID == -1) {
			return false;
		}
		return Accounts.getGroupMemberURI(zaid, "_@DOUBLE_SLASH@", ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, Integer.valueOf(2))).build().DELETE();
	}
	
	@Override
	public boolean deleteGroup(long ZGID) throws IAMException {
		return deleteGroup(String.valueOf(ZGID));
	}
	
	/**
	 * Deletes a group and its sub-group links in both directions; if the group also has a user
	 * record, its email and screen name go too. An invalid ZGID gives false, a missing group G101,
	 * and a missing current user ACL01.
	 */
	public boolean deleteGroup(String zgid) throws IAMException {
		try {
			if(!IAMUtil.isValidZid(zgid))
				return false;
			long ZGID = Long.parseLong(zgid);
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if(grp==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			
			
			Org org = Util.ORGAPI.getOrg(grp.getZOID());
			
			User currentUser = IAMUtil.getCurrentUser();
			if(currentUser==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			Boolean isIAMAdmin = false;
			String[] roles = {"IAMAdmininistrator", "IAMSupportAdmin"};
			// IAM admins skip the whole permission block.
			isIAMAdmin = Util.isUserinIAMRole(currentUser, roles);
			if(isIAMAdmin==false)
			{
				boolean isUserAppRoleOperationAllowed = false;
				AccountMember accountMember = IAMUtil.getCurrentAccountMember();
				if(IAMUtil.isValid(accountMember)) {
					String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
					if(IAMUtil.isValid(accountMemberZAID)) {
						// An account member from another zaid passes only as a partner admin from
						// the parent account for org groups, or as a group admin for personal
						// groups; any other such member fails with ACL01. Members of the group's
						// own zaid may pass through the GROUP_MANAGEMENT app role.
						if(!accountMemberZAID.equals(grp.getZaid())) {
							if(grp.isOrgGroup())
							{
								if(org==null||!accountMemberZAID.equals(org.getParentZAID()+""))
								{
									throw new IAMException(IAMException.IAMErrorCode.ACL01);
								}
								else
								{
									if(IAMUtil.getCurrentUser()==null||!IAMUtil.getCurrentUser().isPartnerAdmin())
									{
										throw new IAMException(IAMException.IAMErrorCode.ACL01);
									}
									else
									{
										isUserAppRoleOperationAllowed = true;
									}
								}
							}
							else
							{
								if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()))
								{
									throw new IAMException(IAMException.IAMErrorCode.ACL01);
								}
								else {
									isUserAppRoleOperationAllowed = true;
								}
							}
						}
						if(!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
							isUserAppRoleOperationAllowed = true;
						}
					}
				}
				// Ordinary route. Personal groups need a group admin. Org groups in the caller's
				// org need DELETE_ORG_GROUP for org users (G142), and org users who are not org
				// admins must also be group admins. Groups of another org need a partner admin of
				// the parent or a valid distributor.
				if(!isUserAppRoleOperationAllowed) {
					if(!grp.isOrgGroup())
					{
						Boolean isGroupOnwer = grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID());
						if(!isGroupOnwer){
							throw new IAMException(IAMException.IAMErrorCode.ACL01);  
						}
					}
					else if(grp.getZOID() == currentUser.getZOID())
					{
						if(currentUser!=null)
						{
							if(currentUser.isOrgUser())
							{
								if(!GroupUtil.isCurrentUserAllowed(currentUser.getZUID(), OrgPolicy.Policy.DELETE_ORG_GROUP.getName()))
								{
									throw new IAMException(IAMException.IAMErrorCode.G142);
								}
							}
							
							if(currentUser.isOrgUser()&&!currentUser.isOrgAdmin())
							{
								if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()))
								{
									throw new IAMException(IAMException.IAMErrorCode.G142);
								}
							}
						}
					}
					else
					{
						if(grp.getZOID()!=currentUser.getZOID())
						{
							if(org!=null) {
								if(currentUser.getZOID()!=org.getParentZAID()||!currentUser.isPartnerAdmin()) {
									LOGGER.log(Level.WARNING,"PartnerAdmin check failed in deleteGroup");
									if(!CSPersistenceAPIImpl.isCurrentDistributorValid(org))
									{
										throw new IAMException(IAMException.IAMErrorCode.ACL01);
									}
									LOGGER.log(Level.INFO,"Return true for distributor validation");
								}
							}
						}
						else
						{
							if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
								throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
					}
				}
			}
			
			// Links are removed before the group resource: first each child is unlinked, then the
			// group is unlinked from its parents.
			if(hasSubGroups(ZGID)) {
				List<Group> subGroups = Util.GROUPAPI.getSubGroups(ZGID);
				for(Group subGroup:subGroups) {
					unlinkSubGroupFromGroup(ZGID, subGroup.getZGID());
				}
			}
			if(isSubGroup(ZGID)) {
				unlinkFromParentGroups(grp.getZaid(), ZGID);
			}
			
			// A failed group DELETE gives false before the user record is touched.
			if(!RestProtoUtil.DELETE(Accounts.getGroupURI(grp.getZaid(), ZGID))) {
				return false;
			}
			
			
			//Deleting from User table if exists. Group and user share same ZUID.
			Accounts.UserURI userUri = Accounts.getUserURI(grp.getZaid(), ZGID);
			// Such a record comes from addGroupEmail. After its emails and screen name are
			// deleted, it is kept with userStatus 4, a status addGroupEmail later refuses with
			// G137.
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(userUri);
			if(user!=null) {
				RestProtoUtil.DELETE(Accounts.getUserEmailURI(grp.getZaid(), ZGID));
				RestProtoUtil.DELETE(Accounts.getScreenNameURI(grp.getZaid(), ZGID));
				userUri = Accounts.getUserURI(grp.getZaid(), ZGID);
				RestProtoUtil.PUT(userUri,
						AccountsProto.Account.User.newBuilder()
						.setUserStatus(4)
						.build());
			}
			return true;
		}
		catch(IAMException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		
	}
	
	/**
	 * Writes the logo's view permission with RestProtoUtil.POSTonPUT. A null permission gives
	 * Z103, a missing group G101, and an inactive group G131.
	 */
	public boolean updateGroupLogo(String zgid, PhotoUtil.Permission permission) throws IAMException {
		if(!IAMUtil.isValid(permission)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		Group group = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(!group.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		Accounts.GroupLogoURI groupLogoURI = Accounts.getGroupLogoURI(group.getZaid(), zgid);
		RestProtoUtil.POSTonPUT(groupLogoURI, AccountsProto.Account.Group.GroupLogo.newBuilder().setViewPermission(permission.value).build());
		return true;
	}

	/**
	 * Deletes the stored logo through SavePhoto.deleteFile. An invalid ZGID gives false, and a
	 * ResourceException becomes Z101.
	 */
	public boolean deleteGroupLogo(String ZGID) throws IAMException {
		try {
			if(!IAMUtil.isValidZid(ZGID))
				return false;
			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(ZGID, PhotoUtil.Type.GROUP));
		}
		catch(ResourceException ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	
	public boolean deleteGroupLogo(long ZGID) throws IAMException {
		return deleteGroupLogo(ZGID+"");
	}

	/**
	 * Removes a user from a group by deleting any invitations addressed to the ZUID and then the
	 * member row; the result is true if either delete reported success. A missing group throws
	 * G101; a missing user gives false.
	 */
	@Override
	public boolean deleteMemberFromGroup(long ZUID, long ZGID) throws IAMException {
		try { 
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if(grp==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			Org org = Util.ORGAPI.getOrg(grp.getZOID());
			boolean isUserAppRoleOperationAllowed = false;
			User currentUser = IAMUtil.getCurrentUser();
			boolean selfUser = false;
			User user = Util.USERAPI.getUserFromZUID(ZUID+"");
			if(user==null)
				return false;
			// Self-removal: when the configuration flag lets users change their own department and
			// the user belongs to the group's org, a caller removing themselves skips all
			// permission checks.
			if(AccountsConfiguration.ALLOW_USER_TO_CHANGE_OWN_DEPT.toBooleanValue()&&currentUser!=null&&org!=null&&org.getZOID()==user.getZOID())
			{
				selfUser=currentUser.getZUID()==ZUID;
			}
			// Otherwise the same outside-account rules as deleteGroup apply. The fallback needs a
			// current user who is a group admin or passes isAPIAllowedForCurrentUserRole for the
			// group's org.
			if(!selfUser) {
				AccountMember accountMember = IAMUtil.getCurrentAccountMember();
				if(IAMUtil.isValid(accountMember)) {
					String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
					if(IAMUtil.isValid(accountMemberZAID)) {
						if(!accountMemberZAID.equals(grp.getZaid())) {
							if(grp.isOrgGroup())
							{
								if(org==null||!accountMemberZAID.equals(org.getParentZAID()+""))
								{
									throw new IAMException(IAMException.IAMErrorCode.ACL01);
								}
								else
								{
									if(currentUser==null||!currentUser.isPartnerAdmin())
									{
										throw new IAMException(IAMException.IAMErrorCode.ACL01);
									}
									else
									{
										isUserAppRoleOperationAllowed = true;
									}
								}
							}
							else
							{
								if(!grp.isGroupAdmin(currentUser.getZUID()))
								{
									throw new IAMException(IAMException.IAMErrorCode.ACL01);
								}
								else {
									isUserAppRoleOperationAllowed = true;
								}
							}
						}
						if(!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
							isUserAppRoleOperationAllowed = true;
						}
					}
				}
				if(!isUserAppRoleOperationAllowed) {
					if(currentUser==null||!(grp.isGroupAdmin(currentUser.getZUID())||CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(currentUser, grp.getZOID(), true, null)))
					{
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
			}
			
			
			boolean isInvDeleted;
			
			// Invitations are deleted first, matched by INVITE_ZUID rather than by email.
			isInvDeleted = RestProtoUtil.DELETE(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, ZUID))
					.build());
			
			boolean isMemberDeleted = RestProtoUtil.DELETE(Accounts.getGroupMemberURI(grp.getZaid(), ZGID, ZUID));
			return isInvDeleted||isMemberDeleted;
		}
		catch(IAMException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * Deletes invitations and member rows for all given ZUIDs with two IN-criteria deletes; true
	 * if either removed something. No permission checks happen here.
	 */
	private boolean deleteMembersFromGroupCommon(String zgid, Long[] memberZUIDs, Group grp) throws IAMException {
		try { 
			long ZGID = IAMUtil.getLong(zgid);
			
			boolean isInvDeleted = false;
			boolean isMemberDeleted = false;
			
			Criteria invitationCriteria = new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, Criteria.Comparator.IN, (Object[]) memberZUIDs);
			Criteria memberCriteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) memberZUIDs);
			
			isInvDeleted = RestProtoUtil.DELETE(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID).getQueryString()
					.setCriteria(invitationCriteria)
					.build());
			isMemberDeleted = RestProtoUtil.DELETE(Accounts.getGroupMemberURI(grp.getZaid(), ZGID).getQueryString()
					.setCriteria(memberCriteria)
					.build());
			
			return isInvDeleted||isMemberDeleted;
		}
		catch(IAMException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * String form: it checks only that the group exists before the shared delete, with no
	 * permission checks on this path.
	 */
	public boolean deleteMembersFromGroup(String zgid, Long[] memberZUIDs) throws IAMException {
		if(!IAMUtil.isValidZid(zgid))
			return false;
		
		Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
		if(grp==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		return deleteMembersFromGroupCommon(zgid, memberZUIDs, grp);
	}
	
	/**
	 * Long form. ZGID -1 gives false; otherwise the same account-member and fallback permission
	 * checks as deleteMemberFromGroup run before the shared delete.
	 */
	public boolean deleteMembersFromGroup(long ZGID, Long[] memberZUIDs) throws IAMException {
		if(ZGID==-1)
			return false;
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if(grp==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		
		Org org = Util.ORGAPI.getOrg(grp.getZOID());
		boolean isUserAppRoleOperationAllowed = false;
		AccountMember accountMember = IAMUtil.getCurrentAccountMember();
		if(IAMUtil.isValid(accountMember)) {
			String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
			if(IAMUtil.isValid(accountMemberZAID)) {
				if(!accountMemberZAID.equals(grp.getZaid())) {
					if(grp.isOrgGroup())
					{
						if(org==null||!accountMemberZAID.equals(org.getParentZAID()+""))
						{
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
						else
						{
							if(IAMUtil.getCurrentUser()==null||!IAMUtil.getCurrentUser().isPartnerAdmin())
							{
								throw new IAMException(IAMException.IAMErrorCode.ACL01);
							}
							else
							{
								isUserAppRoleOperationAllowed = true;
							}
						}
					}
					else
					{
						if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()))
						{
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
						else {
							isUserAppRoleOperationAllowed = true;
						}
					}
				}
				if(!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
					isUserAppRoleOperationAllowed = true;
				}
			}
		}
		if(!isUserAppRoleOperationAllowed) {
			if(IAMUtil.getCurrentUser()==null||!(grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID())||CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), true, null)))
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
		return deleteMembersFromGroupCommon(ZGID+"", memberZUIDs, grp);
	}

	/**
	 * Pending invitations, those with status 0 (the value new invitations are created with),
	 * turned into GroupMember objects. Null when the group has no zaid, when there are none, or
	 * when the lookup fails with API109.
	 */
	@Override
	public List<GroupMember> getInvitedMembers(long ZGID) throws IAMException {
		try { 
			String zgid=ZGID+"";
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			if(zaid==null)
				return null;
			
			Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, zgid).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0))
					.build();
			AccountsProto.Account.Group.GroupInvitation[] gis = (AccountsProto.Account.Group.GroupInvitation[]) RestProtoUtil.GETS(giuri);
			
			if(gis!=null&&gis.length>0)
				return ProtoToZliteUtil.toGroupMembers(zaid, zgid, new ArrayList<AccountsProto.Account.Group.GroupInvitation>(Arrays.asList(gis)));
			return null;
		}
		catch(IAMException ex)
		{
			if(IAMException.IAMErrorCode.API109==ex.getErrorCodeObj())
			{
				return null;
			}
			throw ex;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException){
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * Emails of the same status-0 invitations; an empty result is returned as null.
	 */
	public List<String> getInvitedMemberEmailIDs(long ZGID) throws IAMException {
		try { 
			String zgid=ZGID+"";
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			List<String> emails = new ArrayList<String>();
			if(zaid!=null) {
				Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, zgid).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0))
						.build();
				AccountsProto.Account.Group.GroupInvitation[] gis = (AccountsProto.Account.Group.GroupInvitation[]) RestProtoUtil.GETS(giuri);
				if(gis!=null&&gis.length>0) {
					for(AccountsProto.Account.Group.GroupInvitation gi:gis) {
						emails.add(gi.getInviteEmailId());
					}
				}
			}
			return(emails.isEmpty())?null:emails;
		}
		catch(IAMException ex)
		{
			if(IAMException.IAMErrorCode.API109==ex.getErrorCodeObj())
			{
				return null;
			}
			throw ex;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException){
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}


	/**
	 * Direct sub-groups: the parent's type-2 member rows, with each member ZUID loaded as a group
	 * through Util.GROUPAPI.getGroup. Null when there is no zaid or no sub-group.
	 */
	@Override
	public List<Group> getSubGroups(long ZGID) throws IAMException {
		String zgid=ZGID+"";
		String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		if(zaid==null)
			return null;
		
		AccountsProto.Account.Group.GroupMember[] gms = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil.GETS(Accounts.getGroupMemberURI(zaid, zgid).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 2))
				.build());
		
		if(gms!=null)
		{
			List<Group> subGroupList = new ArrayList<Group>();
			for(AccountsProto.Account.Group.GroupMember gm:gms)
			{
				final Group g = Util.GROUPAPI.getGroup(Long.valueOf(gm.getZuid()));
				subGroupList.add(g);
			}
			return(!subGroupList.isEmpty())?subGroupList:null;
		}
		return null;
	}
	
	/**
	 * All descendant groups, gathered depth-first: every direct sub-group that has children is
	 * expanded through Util.GROUPAPI.getAllSubGroups. A ZGID met again keeps its first position in
	 * the map, and a null zaid gives null.
	 */
	@Override
	public List<Group> getAllSubGroups(long ZGID) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if(zaid==null)
				return null;
			
			List<Group> d_subGroups = Util.GROUPAPI.getSubGroups(ZGID);
			
			// Keyed by ZGID to avoid duplicates while keeping order
			LinkedHashMap<String,Group> subGroupMap = new LinkedHashMap<String,Group>();
			
			for(Group subGrp:d_subGroups) {
				List<Group> subGroups = new ArrayList<Group>();
				if ( !(subGroupMap.containsKey(subGrp.getZGID()+"")) || subGroupMap.isEmpty() ) {
					subGroupMap.put(subGrp.getZGID()+"", subGrp);
					if ( hasSubGroups(subGrp.getZGID()) ) {
						subGroups = Util.GROUPAPI.getAllSubGroups(subGrp.getZGID());
					}
					if ( null!=subGroups && !subGroups.isEmpty() ) {
						for ( Group g:subGroups ) {
							subGroupMap.put(g.getZGID()+"",g);
						}
					}
				}
				// More than 100 collected groups raises G123. The catch below turns that, and any
				// other exception such as iterating a null list from getSubGroups, into a null
				// result.
				if ( subGroupMap.size() > 100 ) {
					throw new IAMException(IAMException.IAMErrorCode.G123);
				}
			}
			return (!subGroupMap.isEmpty())?new ArrayList<Group>(subGroupMap.values()):null;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Flattens getAllSubGroups to their ZGIDs; null when there are none.
	 */
	@Override
	public List<Long> getAllSubGroupIDs(long ZGID) throws IAMException
	{
		List<Group> subGroups = Util.GROUPAPI.getAllSubGroups(ZGID);
		if(subGroups!=null&&!subGroups.isEmpty())
		{
			List<Long> subGroupIDs = new ArrayList<Long>();
			for(Group grp:subGroups)
			{
				subGroupIDs.add(grp.getZGID());
			}
			return subGroupIDs;
		}
		return null;
	}

	/**
	 * Name of one IAM-type group of the org, read with a single GET from a query ordered by
	 * CREATED_TIME with the order flag false. ZOID -1 gives O101, and API109 or no group gives
	 * null.
	 */
	public String getLastAddedGroupName(long ZOID) throws IAMException {
		try {
			if(ZOID==-1)
				throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
			Accounts.GroupURI guri = Accounts.getGroupURI(ZOID);
			guri.setQueryString(guri.getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType()))
					.setOrderBy(Accounts.RESOURCE.GROUP.CREATED_TIME.column(), false));
			
			AccountsProto.Account.Group g = (AccountsProto.Account.Group) RestProtoUtil.GET(guri);
			if(g==null)
				return null;
			return g.getGroupName();
		}
		catch(IAMException ex)
		{
			if(IAMException.IAMErrorCode.API109==ex.getErrorCodeObj())
			{
				return null;
			}
			throw ex;
		}
		catch(Exception ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

    /**
     * Loads a group by ZGID. With lazy group loading enabled, only the group resource is read;
     * otherwise ProtoToZliteUtil extends the URI with its sub-resources before the GET. No zaid
     * gives null.
     */
    @Override
    public Group getGroup(long ZGID) throws IAMException {
        try {
            String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
            if(zaid == null) {
				return null;
			}
            AccountsProto.Account.Group g;
            Accounts.GroupURI guri = Accounts.getGroupURI(zaid, ZGID);
            g = Util.isEnabledLazyGroupLoading() ? (AccountsProto.Account.Group) RestProtoUtil.GET(guri) : (AccountsProto.Account.Group) RestProtoUtil.GET(ProtoToZliteUtil.toGroupURIWithSubResources(guri));
            return ProtoToZliteUtil.toGroup(g);
        } catch(IAMException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * First page of members, from index 0 up to the proxy results threshold.
     */
    @Override
    public List<GroupMember> getGroupMembers(long ZGID) throws IAMException {
        return Util.GROUPAPI.iGetGroupMembers(ZGID, 0, Util.getProxyAPIResultsThreshold());
    }

    /**
     * Direct type-1 membership in the group, with no sub-group search and no role filter, so
     * external members are found too. Null for invalid ids, a missing group or no row.
     */
    public GroupMember getGroupMemberIrrespectiveOfRole(String zgid , String zuid) throws IAMException {
        if(IAMUtil.isValidZid(zgid) && IAMUtil.isValidZid(zuid)) {
            Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
            if(!IAMUtil.isValid(grp)) {
                return null;
            }

            GroupMember grpMem = null;
            AccountsProto.Account.Group.GroupMember member = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(grp.getZaid(),zgid,zuid).getQueryString().
                setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1)).build());
            
            
            if(IAMUtil.isValid(member)) {
                grpMem = ProtoToZliteUtil.toGroupMember(null, member);
            }
            
            return grpMem;
        }
        return null;
    }

    /**
     * Returns one page of the group's user members (member type 1).
     */
    public List<GroupMember> getGroupMembersIrrespectiveOfRole(String zgid ,int start,int limit) throws IAMException {
        
        // Paging bounds: start must be 0 or more, and limit from 1 up to the iterator threshold;
        // otherwise U122.
        if(start < 0 || (limit <=0 || limit > IAMUtil.getIteratorThreshold())) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        if(!IAMUtil.isValidZid(zgid)) {
            return null;
        }

        Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
        if(!IAMUtil.isValid(grp)) {
            return null;
        }
        List<GroupMember> grpMembers = null;

        Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(grp.getZaid(), zgid).getQueryString()
        .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1)).build();

        // Reads type-1 rows only, for the requested page; null when the page is empty.
        AccountsProto.Account.Group.GroupMember[] gms = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil.getAllMessages(gmuri,start,limit);

        
        if(IAMUtil.isValidArray(gms)) {
            grpMembers = new ArrayList<>(); 
            for(AccountsProto.Account.Group.GroupMember gm : gms) {
                grpMembers.add(ProtoToZliteUtil.toGroupMember(null, gm));
            }
        }
        return grpMembers;
    }    

    /**
     * True when a logo row exists; API109 or a missing zaid give false.
     */
    @Override
    public boolean isGroupLogoExists(long ZGID) throws IAMException {
        try {
            String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
            if(zaid == null) {
				return false;
			}
            Accounts.GroupLogoURI guri = Accounts.getGroupLogoURI(zaid, ZGID);
            return (RestProtoUtil.GET(guri) != null);
        } catch(IAMException ex) {
            if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                return false;
            } else {
                throw ex;
            }
        } catch(Exception ex) {
            if(ex instanceof IAMException) {
				throw (IAMException) ex;
			} else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
        }
    }

    /**
     * Renames the group after checking the name. An empty name gives G136 and more than 100
     * characters G144, so a 101-character name fails. The description is passed as null and stays
     * unchanged.
     */
    public boolean updateGroupName(long ZGID, String newName) throws IAMException {
        
        if(!IAMUtil.isValid(newName)) {
            throw new IAMException(IAMException.IAMErrorCode.G136);
        } else if(newName.length()>100) {
            throw new IAMException(IAMException.IAMErrorCode.G144);
        } else {
            return this.updateGroup(ZGID, newName, null);
        }
    }

    /**
     * Permission-checked update of name and description; a missing group gives G101 and an
     * inactive one G131. Outside account members need partner admin rights on org groups or group
     * admin rights on personal groups, and app-role members pass. The fallback needs a group admin
     * or isAPIAllowedForCurrentUserRole.
     */
    public boolean updateGroup(long ZGID, String newName, String description) throws IAMException {
        Group grp = Util.GROUPAPI.getGroup(ZGID);
        if(grp == null) {
            throw new IAMException(IAMException.IAMErrorCode.G101);
        }else if(!grp.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.G131);
        } else {
            
            Org org = Util.ORGAPI.getOrg(grp.getZOID());
            boolean isUserAppRoleOperationAllowed = false;
            
            AccountMember accountMember = IAMUtil.getCurrentAccountMember();
			if (IAMUtil.isValid(accountMember)) {
				String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
				if (IAMUtil.isValid(accountMemberZAID)) {
					if (!accountMemberZAID.equals(grp.getZaid())) {
						if(grp.isOrgGroup()) {
							
							if (org != null && accountMemberZAID.equals(String.valueOf(org.getParentZAID()))) {
								
								if (IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().isPartnerAdmin()) {
									isUserAppRoleOperationAllowed = true;
								} else {
									throw new IAMException(IAMException.IAMErrorCode.ACL01);
								}
							}else {
								throw new IAMException(IAMException.IAMErrorCode.ACL01);
							}
						}else if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID())) {
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}else {
							isUserAppRoleOperationAllowed = true;
						}
					}
					if (!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil
							.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
						isUserAppRoleOperationAllowed = true;
					}
				}
			}
			
			if(!isUserAppRoleOperationAllowed && (IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), true, null)))){
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
        }
        // Status -1 and a null department head leave those fields untouched in the worker.
        return this.updateGroup(ZGID, newName, description, -1, null);
    }
    
    
    /**
     * Builds a PUT with only the fields that change and sends nothing when none do, still
     * returning true. No permission checks happen here; callers such as updateGroup run them.
     */
    public boolean updateGroup(long ZGID, String groupName, String description,int status,String departmentHead)
            throws IAMException {
        try {        
            Group grp = Util.GROUPAPI.getGroup(ZGID);
            if(grp == null) {
                throw new IAMException(IAMException.IAMErrorCode.G101);
            }
            boolean doPut = false;
            AccountsProto.Account.Group.Builder g = AccountsProto.Account.Group.newBuilder();
            // The name is sent only if valid and different from the stored one. The description is
            // sent only if non-null and different, so an empty string can clear it.
            if(IAMUtil.isValid(groupName) && !groupName.equals(grp.getGroupName())) {
                doPut = true;
                g.setGroupName(groupName);
            }
            if(description != null && !description.equals(grp.getDescription())) {
                doPut = true;
                g.setGroupDescription(description);
            }
            // Status acts only on 1 for an inactive group and 0 for an active one; any other
            // value, such as -1, is ignored.
            if((status == 1 && !grp.isActive()) || (status == 0 && grp.isActive())){
            	doPut = true;
            	g.setIsActive(status);
            }
            // A department head is taken only for DEPARTMENT groups, and only when that user's
            // ZOID equals the group's.
            if(departmentHead != null && grp.getType() == AccountsConstants.GroupType.DEPARTMENT.getType() && Util.USERAPI.getUser(Long.parseLong(departmentHead)).getZOID()==grp.getZOID()){
            	doPut = true;
            	g.setDepartmentHead(departmentHead);
            }
            if(doPut) {
                RestProtoUtil.PUT(Accounts.getGroupURI(grp.getZaid(), ZGID), g.build());
            }
            return true;
        } catch(IAMException ex) {
            // A duplicate-name failure becomes G103 when the message contains "Duplicate" and the
            // new name exactly as given, unlike addGroup, which looks for the lower-cased name.
            if(ex.getMessage().indexOf("Duplicate") != -1 ) {
                if(ex.getMessage().indexOf(groupName) != -1) {
                    throw new IAMException(IAMException.IAMErrorCode.G103);
                }
            }
            throw ex;
        } catch(Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    /**
     * Marks every invitation addressed to ZUID with status 2 in one PUT over the filtered URI. A
     * ZGID without a zaid gives false, and nothing here checks who is calling.
     */
    @Override
    public boolean rejectGroupMembership(long ZGID, long ZUID) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
        if(zaid == null) {
            return false;
        }
        Accounts.GroupInvitationURI grpinviuri = Accounts.getGroupInvitationURI(zaid, ZGID).getQueryString().
        setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, ZUID)).build();
        AccountsProto.Account.Group.GroupInvitation grpinvi = AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteStatus(2).build();
        RestProtoUtil.PUT(grpinviuri, grpinvi);
        return true;
    }

    @Override
    public String addMembersInGroup(long ZGID, long ZUID1, String emailIds) throws IAMException {

        try {
            Group g = Util.GROUPAPI.getGroup(ZGID);
            if(g == null) {
                throw new IAMException(IAMException.IAMErrorCode.G101);
            }
            if(!Util.isValid(emailIds)) {
                throw new IAMException(IAMException.IAMErrorCode.G107);
            }
            emailIds = emailIds.replaceAll("\n", ""); //No I18N
            String[] emailIdArray = emailIds.split(","); //No I18N
            Criteria c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailIdArray);
            AgentResource.EmailURI euri = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
            AgentResourceProto.ZAID.ZUID.Email[] emails = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.getAllMessages(euri);

            // No registered address among the input: null.
            if(emails == null || emails.length <= 0) {
                return null;
            }

            // emailMap goes from ZUID to the matched email and is used to build the returned
            // string.
            Map<String, String> emailMap = new HashMap<>(emails.length);
            String addZuids[] = new String[emails.length];
            int i = 0;
            for(AgentResourceProto.ZAID.ZUID.Email email: emails) {
                addZuids[i] = email.getZuid();
                i++;
                emailMap.put(email.getZuid(), email.getEmailId());
            }

            Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(g.getZaid(), ZGID).getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) addZuids))
                    .build();
            AccountsProto.Account.Group.GroupMember[] gms = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil.getAllMessages(gmuri);
            // Users already in the group are dropped before adding; if all are members, nothing is
            // added and an empty string is returned.
            List<String> addZuidsList = new ArrayList<>(Arrays.asList(addZuids));
            if(gms != null && gms.length > 0) {
                for(AccountsProto.Account.Group.GroupMember gm: gms) {
                    if(addZuidsList.contains(gm.getZuid())) {
                        addZuidsList.remove(gm.getZuid());
                    }
                }
            }
            this.addMembersInGroup(null, addZuidsList.toArray(new String[addZuidsList.size()]), ZGID);

            StringBuilder builder = new StringBuilder(addZuidsList.size() * 10);
            for(String eachZuid: addZuidsList) {
                builder.append(emailMap.get(eachZuid)).append(",");
            }
            return builder.toString();
        } catch(Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException) ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }
    
    /**
     * Same as the three-argument form, with -1 as the second ZUID.
     */
    @Override
    public String addMembersInGroup(long ZGID, String emailIds) throws IAMException {
        return this.addMembersInGroup(ZGID, -1, emailIds);
    }

    /**
     * Owner as recorded in the group's createdBy field. A zaid failing isValidZid throws G101; a
     * missing group or API109 gives -1.
     */
    public Long getGroupOwner(long ZGID) throws IAMException {
        String zaid=RestProtoUtil.getZAIDFromZGID(ZGID);
        if(!IAMUtil.isValidZid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.G101);
        }
        try {
            if(zaid != null)
            {
                AccountsProto.Account.Group g = (AccountsProto.Account.Group) RestProtoUtil.GET(Accounts.getGroupURI(zaid, ZGID));
                if(g != null) {
                    return Long.valueOf(g.getCreatedBy());
                }
            }
            return -1L;
        } catch(IAMException ex) {
            if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                return -1L;
            } else {
                throw ex;
            }
        } catch(Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    /**
     * Member count. With sub-groups, it is the size of the map from
     * RestProtoUtil.loadMemberIDsWithSubGroups over the hierarchy; without, a COUNT of direct
     * type-1 rows. No zaid gives 0 and API109 gives -1.
     */
    public Long getGroupMemberCount(long ZGID) throws IAMException {
    	try {
    		long count = 0L;
    		  String zaid=RestProtoUtil.getZAIDFromZGID(ZGID);  	
    		  if(zaid==null) {
  				return 0L;
  			}
    		  if(this.hasSubGroups(ZGID)) {
				Map<String,String> mp = RestProtoUtil.loadMemberIDsWithSubGroups(zaid, ZGID);
				count = (mp!=null)?mp.size():0;
			} else {
				count = RestProtoUtil.COUNT(Accounts.getGroupMemberURI(zaid,ZGID).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1)).build());
				}
             
    		  return count;
    	} catch(IAMException ex) {
            if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                return -1L;
            } else {
                throw ex;
            }
        } catch(Exception ex) {

           throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    /**
     * Count of direct type-2 rows, which are the direct sub-groups; 0 with no zaid, -1 on API109.
     */
    public Long getSubGroupCount(long ZGID) throws IAMException {
    	try {
    		  long count = 0L;
    		  String zgid = String.valueOf(ZGID);
    		  String zaid= RestProtoUtil.getZAIDFromZGID(zgid);  	
    		  if(zaid==null) {
  				return 0L;
  			  }
  			  count = RestProtoUtil.COUNT(Accounts.getGroupMemberURI(zaid, zgid).getQueryString()
           .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,2)).build());      
    		  return count;
    	} catch(IAMException ex) {
            if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                return -1L;
            } else {
                throw ex;
            }
        } catch(Exception ex) {

           throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    /**
     * Description-only update through the permission-checked updateGroup; the null name leaves the
     * name as it is.
     */
    public boolean updateGroupDescription(long ZGID, String description) throws IAMException {
        return this.updateGroup(ZGID, null, description); 
    }
    
    /**
     * Membership through getGroupMember, which also searches sub-groups. U127, raised for users
     * with real status 2, counts as not a member; other errors, such as a missing user (U101),
     * propagate.
     */
    @Override
    public boolean isGroupMember(long ZGID, long ZUID) throws IAMException {
        
        try {
            return getGroupMember(ZGID, ZUID) != null;
        } catch(IAMException ex) {
            if(IAMException.IAMErrorCode.U127 == ex.getErrorCodeObj()) {
                return false;
            } else {
                throw ex;
            }
        }
    }

    /**
     * Sends invitations without mail.
     */
    public void inviteUsersToGroup(long ZGID, long ownerZUID, String[] emailIds) throws IAMException {
        this.inviteUsersToGroup(ZGID, ownerZUID, emailIds, false, null, null, null, null);
    }

    /**
     * Creates pending invitations (status 0) for a list of email addresses, optionally mailing
     * each invitee. A null list gives Z101, and an empty one does nothing.
     */
    @SuppressWarnings("unused")
    public void inviteUsersToGroup(long ZGID, long ownerZUID, String[] emailIds, boolean sendMail, String redirectUrl, String message, String language, String ipAddress)
            throws IAMException {
        try {
            if(emailIds == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "Email Ids cannot be null"); //No I18N
            }
            if(emailIds.length > 0) {
                // The inviter must be logged in, have a verified email (G145), and be a group
                // admin or allowed by role; the group must exist and be active.
                User currentUser = IAMUtil.getCurrentUser();
                if(currentUser == null) {
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
                if(!IAMUtil.isValid(currentUser.getVerifiedEmail())) {
                    throw new IAMException(IAMException.IAMErrorCode.G145);
                }
                Group grp = Util.GROUPAPI.getGroup(ZGID);
                if(grp == null) {
                    throw new IAMException(IAMException.IAMErrorCode.G101);
                } else if(!grp.isActive()) {
                    throw new IAMException(IAMException.IAMErrorCode.G131);
                }
                if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null)) {
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }

                String[] params = new String[] {IAMUtil.getCurrentUser().getZuid()};
                // Per-user transaction limit: when it is exceeded, the call fails with U148 before
                // any lookup.
                if(DosControllerUtil.isUserTransactionLimitExceeded(params)) {
                    LOGGER.log(Level.INFO, "@@@@@Email sent is blocked due to threshold reach - zuid:{0}, mail_type:{1}",new Object[]{IAMUtil.getCurrentUser().getZuid(),SendMail.MailType.GROUP_INVITATION.name()});
                    throw new IAMException(IAMException.IAMErrorCode.U148);
                }
                
                // Registered addresses are looked up in one query. emailMap keeps, by lower-cased
                // email, the accounts that may be invited and is used later only to fill the
                // invitee's ZUID.
                Criteria c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailIds);
                AgentResource.EmailURI euri = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
                AgentResourceProto.ZAID.ZUID.Email[] emails = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.GETS(euri);

                Map<String, AgentResourceProto.ZAID.ZUID.Email> emailMap = null;
                if(emails != null && emails.length > 0) {
                    emailMap = new HashMap<>(emails.length);
                    for(AgentResourceProto.ZAID.ZUID.Email email: emails) {
                        User user = Util.USERAPI.getUser(email.getEmailId());
                        if(user == null) {
                            LOGGER.log(Level.INFO, "No such user for given email-id : {0} ", new Object [] {String.valueOf(email.getEmailId())});
                            continue;
                        }
                        // Status 3 is the userStatus addGroupEmail writes for a group's own user
                        // record, so group mail addresses are not mapped.
                        if(user.getUserStatus() == 3) {
                            LOGGER.log(Level.INFO, "Cannot invite a Group Mail Id : {0} ", new Object [] {String.valueOf(email.getEmailId())});
                            continue;
                        }
                        // real status 5 marks a spam account
                        if(5 == user.getUserRealStatus()) {
                            LOGGER.log(Level.INFO, "User has been marked as spam email-id : {0} ", new Object [] {String.valueOf(email.getEmailId())});
                            continue;
                        }
                        // For org groups, any registered invitee from another org aborts the whole
                        // call with G130.
                        if(grp.getZOID() != -1 && grp.getZOID() != user.getZOID()) {
                            throw new IAMException(IAMException.IAMErrorCode.G130);
                        } else {
                            emailMap.put(email.getEmailId().toLowerCase(), email);
                        }
                    }
                }
                List<AccountsProto.Account.Group.GroupInvitation> grpInvList = new ArrayList<>();
                // memberCount starts at 1 and is checked before each invitation. With a limit of
                // 2, two addresses are invited and the third breaks the loop; -1 means no limit.
                int memberCount = 1;
                long memberlimit = GroupUtil.isEnabledGroupMemberLimitCheck() ? GroupUtil.getMaxAllowedGroupsMembersCount() : -1;
                boolean isSignupAllowed = DataHandler.getInstance().isSignupAllowed();
                for(String emailId: emailIds) {
                    if(memberlimit > 0 && memberCount > memberlimit) {
                        break;
                    }
                    String zuid = RestProtoUtil.getZUIDFromEmail(emailId);
                    // An address without an account is skipped when signup is disabled.
                    if(!IAMUtil.isValid(zuid) && !isSignupAllowed) {
                        LOGGER.log(Level.WARNING, "Account creation was disabled"); //No I18N
                        continue;
                    }
                    // Existing members are not invited again.
                    GroupMember mem = Util.GROUPAPI.getGroupMember(ZGID, IAMUtil.getLong(zuid));
                    if(mem == null) {
                        String invZuid = (emailMap != null && emailMap.containsKey(emailId.toLowerCase())) ?
                                emailMap.get(emailId.toLowerCase()).getZuid() : null;
                        AccountsProto.Account.Group.GroupInvitation.Builder giB = AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteEmailId(emailId).setInviteStatus(0);
                        if(invZuid != null) {
                            giB.setInviteZuid(invZuid);
                        }
                        // Mail goes out inside the loop, before the invitations are stored in one
                        // batch after it.
                        if(sendMail) {
                            LOGGER.log(Level.FINE, "Send mail {0}", sendMail);
                            MailUtil.sendGroupConfirmation(String.valueOf(ZGID), emailId, redirectUrl, language, message, ipAddress);
                        }
                        grpInvList.add(giB.build());
                        memberCount++;
                    }
                }
                
                // The transaction counter is raised once per call, however many invitations there
                // are.
                BruteForceController.increment(AccountsInternalConst.AdvanceBruteForceControllerUsecases.userTn.name(), params);
                
                if(grpInvList.size() > 0) {
                    GroupUtil.addGroupInvitations(grp.getZaid(), String.valueOf(ZGID),
                            grpInvList.toArray(new AccountsProto.Account.Group.GroupInvitation[grpInvList.size()]));
                }
            }
        } catch(IAMException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

	/**
	 * Sets the status of the invitation keyed by email; status 1 also adds the invitee as a member
	 * when the stored invitation carries a ZUID. The caller must be a group admin or allowed by
	 * role (ACL01). An invalid email gives U104, a missing group G101, and an inactive group G131.
	 */
	@Override
	public boolean updateGroupInvitationStatus(long ZGID, String emailId, int invitationStatus) throws IAMException
	{
		try {
			if (!IAMUtil.isValidEmailId(emailId)) 
			{
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			Group grp = Util.GROUPAPI.getGroup(ZGID);
			if (grp == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			if(!grp.isActive())
			{
				throw new IAMException(IAMException.IAMErrorCode.G131);
			}
			
			if( (IAMUtil.getCurrentUser() == null) || ( (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID())) && (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null)) ))
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			AccountsProto.Account.Group.GroupInvitation gi = AccountsProto.Account.Group.GroupInvitation.newBuilder()
				.setInviteStatus(invitationStatus).build();
			RestProtoUtil.PUT(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID, emailId),gi);
			
			if(1 == invitationStatus){
				// The invitation is read back after the update to get its ZUID;
				// GroupUtil.addGroupMember is then called with 1 and 1 as its last two arguments.
				gi = (AccountsProto.Account.Group.GroupInvitation) RestProtoUtil.GET(Accounts.getGroupInvitationURI(grp.getZaid(), ZGID, emailId));
				if( gi != null && Util.isValid(gi.getInviteZuid()) && Long.parseLong(gi.getInviteZuid()) != -1){
					GroupUtil.addGroupMember( grp.getZaid(),String.valueOf(ZGID),gi.getInviteZuid(),1, 1);
				}
			}		
			return true;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * Deletes the invitation for one email and returns the DELETE result. The caller must be a
	 * group admin or allowed by role, else ACL01.
	 */
	public boolean deleteInvitation(long ZGID, String emailId) throws IAMException {

		if (!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		} 
		
		if( (IAMUtil.getCurrentUser() != null) && ( (grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID())) || (CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(),grp.getZOID(), false, null)) ))
		{
			Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI(grp.getZaid(), ZGID, emailId);
			return RestProtoUtil.DELETE(giuri);
		}
		throw new IAMException(IAMException.IAMErrorCode.ACL01);
	}
	
	/**
	 * Stored invitation status for the email, or -1 when the group has no zaid or no invitation
	 * exists.
	 */
	@Override
	public int getGroupInvitationStatus(long ZGID, String emailId) throws IAMException
	{
		if(!IAMUtil.isValidEmailId(emailId))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
		if(zaid != null)
		{
			Accounts.GroupInvitationURI giuri = Accounts.getGroupInvitationURI(zaid, ZGID, emailId);
			AccountsProto.Account.Group.GroupInvitation gi = (AccountsProto.Account.Group.GroupInvitation) RestProtoUtil.GET(giuri);
			if(gi != null)
			{
				return gi.getInviteStatus();
			}
		}
		return -1;
	}
	
	/**
	 * Groups a user may share with. Users whose policy allows ACCEPT_SHARING_FROM_NONORGUSERS get
	 * all their groups. Others get only org groups whose members all belong to their org, which
	 * can be an empty list rather than null.
	 */
	@Override
	public List<Group> getUserGroupsForShareListing(long ZUID) throws IAMException
	{
		List<Group> groupsList = Util.USERAPI.getUserGroups(ZUID);
		if(groupsList == null || groupsList.isEmpty())
		{
			return null;
		}
		boolean acceptIncomingSharing = GroupUtil.isCurrentUserAllowed(ZUID, OrgPolicy.Policy.ACCEPT_SHARING_FROM_NONORGUSERS.getName());
		if(acceptIncomingSharing)
		{
			return groupsList;
		}
		long ZOID = Util.USERAPI.getZOID(ZUID);
		ArrayList<Group> allowedGroups = new ArrayList<>(groupsList.size());
		for(Group g : groupsList)
		{
			if(g.isOrgGroup() && g.isAllMembersFromOrg(ZOID))
			{
				allowedGroups.add(g);
			}
		}
		return allowedGroups;	
	}

	/**
	 * Org groups of the user's org, when ZOID is not -1, plus personal groups. Without
	 * SHARE_DOCUMENT_EXTERNALLY, only personal groups whose members all come from the user's org
	 * are kept. Null when nothing is found.
	 */
	@Override
	public List<Group> getUserGroupsForSharing(long ZUID) throws IAMException
	{
		long ZOID = IAMProxy._getIAMInstance().getUserAPI().getZOID(ZUID);
		ArrayList<Group> groups = new ArrayList<>();
		if(ZOID != -1)
		{
			List<Group> orgGroups = Util.GROUPAPI.getAllOrgGroups(ZOID);
			if(orgGroups != null)
			{
				groups.addAll(orgGroups);
			}
		}
		List<Group> personalGroups = Util.USERAPI.getPersonalGroups(ZUID);
		if(personalGroups != null)
		{
			boolean isShareExternallyAllowed = IAMProxy._getIAMInstance().getAuthAPI().isUserAllowed(ZUID,OrgPolicy.Policy.SHARE_DOCUMENT_EXTERNALLY.getName());
			if(isShareExternallyAllowed)
			{
				groups.addAll(personalGroups);
			}
			else
			{
				for(Group g : personalGroups)
				{
					if(g.isAllMembersFromOrg(ZOID))
					{
						groups.add(g);
					}
				}
			}
		}
		return groups.isEmpty() ? null : groups;
	}

	/**
	 * Returns null instead of an empty list.
	 */
	@Override
	public List<Group> getGroups(Long[] ZGIDs) throws IAMException
	{
		List<Group> groups = Util.GROUPAPI._getGroups(ZGIDs);
		return groups.isEmpty() ? null : groups;
	}
	
	/**
	 * Adds a group email without a password.
	 */
	public boolean addGroupEmail(long ZGID, String groupEmail) throws IAMException {
		return addGroupEmail(ZGID, groupEmail,null);
	}

	/**
	 * Gives the group an email address, creating a user record with the group's ZGID as ZUID when
	 * none exists. The address must be valid (U104) and unused (U106), and the group must exist
	 * and be active.
	 */
	public boolean addGroupEmail(long ZGID, String groupEmail, String groupPassword) throws IAMException
	{
		if (!IAMUtil.isValidEmailId(groupEmail))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		if(Util.USERAPI.isEmailExist(groupEmail))
		{
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		
		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(!grp.isActive())
		{
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		Org org = Util.ORGAPI.getOrg(grp.getZOID());
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
		// Same account-member rules as updateGroup; outside account members who fail them get
		// ACL01.
		boolean isUserAppRoleOperationAllowed = false;
		AccountMember accountMember = IAMUtil.getCurrentAccountMember();

		if(IAMUtil.isValid(accountMember)) {
			String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
			if(IAMUtil.isValid(accountMemberZAID)) {
				if( !accountMemberZAID.equals(grp.getZaid()) ) {
					if(grp.isOrgGroup()) {
						if(org == null || !accountMemberZAID.equals(String.valueOf(org.getParentZAID()))) {
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
						if(IAMUtil.getCurrentUser() == null || !IAMUtil.getCurrentUser().isPartnerAdmin()) {
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
						isUserAppRoleOperationAllowed = true;
					}
					else {
						if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID())) {
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}
						isUserAppRoleOperationAllowed = true;
					}
				}
				if(!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(),AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
					isUserAppRoleOperationAllowed = true;
				}
			}
		}
		
		// Fallback: isAPIAllowedForCurrentUserRole, or, for org groups in the caller's zaid, the
		// org policy AllowGroupMailAdditionForAllOrgMembers together with group admin rights.
		if(!isUserAppRoleOperationAllowed)
		{
			boolean isAllowed = CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), true, null);
			if(!isAllowed)
			{
				if(grp.isOrgGroup() && (currentUser.getZaid().equals(grp.getZaid())))
				{
					OrgPolicy policy = Util.ORGAPI.getOrgPolicy(grp.getZOID());
					if(policy != null && policy.getAllowGroupMailAdditionForAllOrgMembers())
					{
						if(grp.isGroupAdmin(currentUser.getZUID()))
						{
							isAllowed = true;
						}
					}
				}
				if(!isAllowed)
				{
					throw new IAMException(IAMException.IAMErrorCode.ACL01);
				}
			}
		}
		
		AccountsProto.Account.User.UserEmail uE = AccountsProto.Account.User.UserEmail.newBuilder()
					.setEmailId(groupEmail).build();
		// No user record yet: one is posted with the group name as display and first name,
		// userStatus 3, the GROUP user type, the email and the optional password.
		User user = Util.USERAPI.getUser(ZGID);
		if (user == null)
		{
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder()
					.setZuid(String.valueOf(ZGID))
					.setDisplayName(grp.getGroupName())
					.setFirstName(grp.getGroupName())
					.setUserStatus(3)
					.setUserType(AccountsConstants.UserType.GROUP.getValue())
					.addUserEmail(uE);
			if(groupPassword!=null)
			{
				AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder()
						.setPassword(groupPassword).build();
				uB.setPassword(p);
			}
			RestProtoUtil.POST(Accounts.getUserURI(grp.getZaid()),uB.build());
			return true;
		}
		else{
			// Existing record: it must be a group account (G101), must not have status 4, which
			// deleteGroup leaves behind (G137), and a given password must match (U110); then the
			// email is added to it.
			if (!user.isGroup())
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			
			if(user.getUserStatus() == 4)
			{
				throw new IAMException(IAMException.IAMErrorCode.G137);
			}

			if (groupPassword!=null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), groupPassword))
			{
				throw new IAMException(IAMException.IAMErrorCode.U110);
			}
				
			RestProtoUtil.POST(Accounts.getUserEmailURI(grp.getZaid(),user.getZUID()),uE);
			return true;
		}
	}

	/**
	 * Replaces oldEmail with newEmail on the group's user record. Both addresses must be valid
	 * (U104) and newEmail unused (U106); false when oldEmail is not found. Only
	 * isAPIAllowedForCurrentUserRole, or the group-mail policy with group admin rights, lets the
	 * caller in; there is no account-member route here.
	 */
	public boolean updateGroupEmail(long ZGID, String newEmail, String oldEmail) throws IAMException  
	{
		if (!IAMUtil.isValidEmailId(newEmail) || !IAMUtil.isValidEmailId(oldEmail)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		if(Util.USERAPI.isEmailExist(newEmail))
		{
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}

		Group grp = Util.GROUPAPI.getGroup(ZGID);
		if (grp == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		
		if(!grp.isActive())
		{
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		boolean isAllowed = CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), true, null);
		if(!isAllowed)
		{
			if(grp.isOrgGroup() && (currentUser.getZaid().equals(grp.getZaid())))
			{
				OrgPolicy policy = Util.ORGAPI.getOrgPolicy(grp.getZOID());
				if(policy != null && policy.getAllowGroupMailAdditionForAllOrgMembers())
				{
					if(grp.isGroupAdmin(currentUser.getZUID()))
					{
						isAllowed = true;
					}
				}
			}
			if(!isAllowed)
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}

		Accounts.UserEmailURI ueuri = Accounts.getUserEmailURI(grp.getZaid(), ZGID, oldEmail);
		AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(ueuri);

		if(ue != null)
		{
			RestProtoUtil.PUT(ueuri, AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newEmail).build());
			return true;
		}
		return false;
	}

	/**
	 * Deletes an email only if it belongs to the group; otherwise gives false without calling
	 * Util.deleteEmail.
	 */
	public boolean deleteGroupEmail(long ZGID, String email) throws IAMException
	{
		if (!IAMUtil.isValidEmailId(email)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		return isGroupEmail(ZGID, email) && Util.deleteEmail(email, ZGID, false);
	}
		
	/**
	 * Case-insensitive match against the group's emails from Util.GROUPAPI.getGroupEmails,
	 * skipping null entries.
	 */
	private boolean isGroupEmail(long ZGID, String emailAddress) throws IAMException
	{
		List<UserEmail> groupEmails = Util.GROUPAPI.getGroupEmails(ZGID);

		if(groupEmails == null || groupEmails.isEmpty())
		{
			return false;
		}
		Iterator<UserEmail> emailItem = groupEmails.iterator();
		while(emailItem.hasNext())
		{
			UserEmail groupEmail = emailItem.next();
			if(groupEmail != null && emailAddress.equalsIgnoreCase(groupEmail.getEmailId()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Group emails are the emails of the user record that shares the group's id.
	 */
	@Override
	public List<UserEmail> getGroupEmails(long ZGID) throws IAMException
	{
		return Util.USERAPI.getUserEmail(ZGID);
	}

	/**
	 * True when the group resource exists; a missing zaid or API109 gives false.
	 */
	@Override
	public boolean isGroupExist(long ZGID) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if(zaid == null) {
				return false;
			}
			Accounts.GroupURI guri = Accounts.getGroupURI(zaid, ZGID);
			if(RestProtoUtil.GET(guri) == null)
			{
				return false;
			}
			return true;
		}
		catch(IAMException ex) {
			if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
				return false;
			}
			throw ex;
		}
		catch(Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	/**
	 * True when at least one type-2 row exists. Every exception, IAMException included, is wrapped
	 * in Z101.
	 */
	@Override
	public boolean hasSubGroups(long ZGID) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if(zaid == null) {
				return false;
			}
			Accounts.GroupMemberURI guri = Accounts.getGroupMemberURI(zaid, ZGID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 2)).build();
			return RestProtoUtil.COUNT( guri ) > 0L ;
		}
		catch(Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	/**
	 * True when the group has at least one parent group row.
	 */
	@Override
	public boolean isSubGroup(long ZGID) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
			if(zaid ==null) {
				return false;
			}
			return RestProtoUtil.COUNT( Accounts.getParentGroupURI(zaid, ZGID) ) > 0L ;
		}
		catch(IAMException ex) {
			throw ex;
		}
		catch(Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	/**
	 * Finds a user's membership in zgid or anywhere below it, in three steps. First a direct
	 * type-1 row in zgid; then a non-external type-1 row in each direct sub-group; then a
	 * recursive search in sub-groups that have children and were not yet visited. visitedGroups
	 * stops cycles in the hierarchy.
	 */
	private AccountsProto.Account.Group.GroupMember fetchMemberFromSubGroups(String zaid,long zgid, long zuid,Set<Long> visitedGroups) throws IAMException {
		visitedGroups.add(zgid);
		//check direct membership
		AccountsProto.Account.Group.GroupMember member = null;
		// The direct lookup has no role filter, so an external member of zgid itself is found
		// here; the sub-group lookups below exclude external members.
		member = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(zaid, zgid, zuid).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1))
				.build());
		
		//check membership in subgroups 
		if(member == null && Util.GROUPAPI.hasSubGroups(zgid))
		{
			List<Group> groups = Util.GROUPAPI.getSubGroups(zgid);
			for(Group group : groups)
			{
				member = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(zaid, group.getZGID(), zuid).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1)
								.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS, AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue())))
						.build());
				if ( member != null ){
					break;
				}
			}
			//check membership in group hierarchy 
			if( member == null ){
				for(Group group : groups){
					// Recursion returns as soon as a deeper call finds the user; that call has
					// already applied the role downgrade relative to its own group.
					if (Util.GROUPAPI.hasSubGroups(group.getZGID()) && !visitedGroups.contains(group.getZGID())){
						member = fetchMemberFromSubGroups(zaid,group.getZGID(), zuid, visitedGroups);
						if( member != null){
							return member;
						}
					}
				}
			}
		}
		// A moderator-level role (1 or 2) found through another group is reported as 0 for this
		// one: a moderator of sub-group 20, checked against parent 10, comes back with role 0.
		if ( member != null && !member.getParent().getZgid().equals(String.valueOf(zgid)) && (member.getIsModerator() == 1 || member.getIsModerator() == 2))
		{
			member = member.toBuilder().setIsModerator(0).build();
		}
		return member;
	}

	/**
	 * A null group or null ZUID gives null without any lookup.
	 */
	@Override
	public GroupMember getGroupMember(Group group, Long zuid) throws IAMException {
		return group == null || zuid == null ? null : getGroupMember(group.getZGID(), zuid);
	}

	/**
	 * Membership including membership inherited through sub-groups. An invalid ZGID gives G101, an
	 * invalid ZUID U161, a missing user U101, and real status 2 gives U127.
	 */
	@Override
	public GroupMember getGroupMember(long zgid, long zuid) throws IAMException
	{
		if(!IAMUtil.isValidZid(zgid)){
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(!IAMUtil.isValidZid(zuid)){
			throw new IAMException(IAMException.IAMErrorCode.U161);
		}
		User user = Util.USERAPI.getUserFromZUID(String.valueOf(zuid));
		if(user==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if (user.getUserRealStatus() == 2)
		{
			throw new IAMException(IAMException.IAMErrorCode.U127);
		}
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		boolean isAllowed = false;
		// The userInfoAdmin request attribute set to "true" lets users with real status 5 through.
		// Boolean.valueOf(null) is false, so without a request or the attribute such users get
		// U145.
		if(req!=null){
			isAllowed=Boolean.valueOf((String) req.getAttribute("userInfoAdmin"));
		}
		if (!isAllowed && (user.getUserRealStatus() == 5 ))
		{
			throw new IAMException(IAMException.IAMErrorCode.U145);
		}
		
		Group group = Util.GROUPAPI.getGroup(zgid);

		if (group == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		else
		{
			// createdBy is fetched again from the group resource under lazy loading (G104 if it is
			// gone) and taken from the loaded Group's owner otherwise. The result wraps whatever
			// fetchMemberFromSubGroups found; isGroupMember treats a null result as not a member.
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			if(zaid != null) {
				AccountsProto.Account.Group.GroupMember member =  fetchMemberFromSubGroups(group.getZaid(),zgid,zuid, new HashSet<>());
				String createdBy = null;
				if(Util.isEnabledLazyGroupLoading()){
					AccountsProto.Account.Group  iam3Group = (AccountsProto.Account.Group) RestProtoUtil.GET(Accounts.getGroupURI(zaid,group.getZGID()));
					if(iam3Group == null) {
						throw new IAMException(IAMException.IAMErrorCode.G104);
					}
					createdBy = iam3Group.getCreatedBy();
				}
				else{
					createdBy = String.valueOf(group.getGroupOwnerZUID());
				}
				return ProtoToZliteUtil.toGroupMember(createdBy, member);
			}
		}
		return null;
	}
	
	/**
	 * Direct membership only, without sub-groups. Users with real status 2 or 5 are refused with
	 * U145 here, with no admin override, and the user must be in the group's zaid (G104). External
	 * members are excluded by the criteria.
	 */
	public GroupMember getDirectGroupMember(String zgid, String zuid) throws IAMException
	{
		if (!IAMUtil.isValid(zgid) )
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		if(!IAMUtil.isValid(zuid))
		{
			throw new IAMException(IAMException.IAMErrorCode.U161);
		}
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(user==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if ((user.getUserRealStatus() == 2) || (user.getUserRealStatus() == 5 ))
		{
			throw new IAMException(IAMException.IAMErrorCode.U145);
		}

		Group group = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
		if (group == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		
		String zaid = group.getZaid();
		if(zaid != null) {
			if(!user.getZaid().equalsIgnoreCase(zaid)) {
				throw new IAMException(IAMException.IAMErrorCode.G104);
			}
			AccountsProto.Account.Group.GroupMember member = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET( Accounts.getGroupMemberURI(zaid, zgid, zuid).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS, AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()))
					.build());
			return ProtoToZliteUtil.toGroupMember(String.valueOf(group.getGroupOwnerZUID()), member);
		}
		return null;
	}
    /**
     * Paged members: start must be at least 0, and limit from 1 up to the iterator threshold;
     * otherwise U122.
     */
    public List<GroupMember> getGroupMembers(long ZGID, int start,int limit) throws IAMException
    {
    	if(start<0 || limit<=0 || limit>IAMUtil.getIteratorThreshold())
    	{
    		throw new IAMException(IAMErrorCode.U122);
    	}

    	return Util.GROUPAPI.iGetGroupMembers(ZGID,start,limit);
    }
    
    /**
     * Loads one page of members through RestProtoUtil.loadGroupMembers; no zaid or an empty page
     * gives null.
     */
    @Override
    public List<GroupMember> iGetGroupMembers(long ZGID,int start,int limit) throws IAMException
    {
    	try
        {
            String zgid = String.valueOf(ZGID);
            String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
	        if(zaid == null)
	        {
	            return null;
	        }
	    	List<GroupMember> members  = RestProtoUtil.loadGroupMembers(zaid,ZGID, start, limit);
	    	return (members == null || members.isEmpty()) ? null : members;
        }
        catch(IAMException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
    }
   
    /**
     * One page of direct, non-external user members, each converted with the group's createdBy.
     * The U122 for bad paging is caught below and rethrown wrapped in Z101, like every other
     * exception here.
     */
    @Override
    public List<GroupMember> getDirectGroupMembers(long ZGID,int start,int limit) throws IAMException
	{
        try
        {
            if(start<0 || limit<1)
            {
            	throw new IAMException(IAMErrorCode.U122);
            }
    		//check if it is valid group and fetch group information to populate in GroupMember object
    		String zgid=String.valueOf(ZGID);
            String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
            if(zaid == null)
            {
                return null;
            }
    		AccountsProto.Account.Group g = RestProtoUtil.GET(Accounts.getGroupURI(zaid,ZGID));
    		if(g==null)
    		{
    			return null;
    		}
    		Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid,zgid);
    		
    		//set criteria
    		gmuri = (GroupMemberURI) gmuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,0x01).and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR,Criteria.Comparator.NOT_EQUALS,GroupMemberRole.EXTERNAL_MEMBER.getValue()))).build();
    		
    		//fetch data
    		AccountsProto.Account.Group.GroupMember[] gms = RestProtoUtil.getAllMessages(gmuri,start,limit);
    		
    		if(gms == null)
    		{
    			return null;
    		}
    		
    		//populate data
    		List<GroupMember> members = new ArrayList<>(gms.length);
    		for(AccountsProto.Account.Group.GroupMember gm : gms)
    		{
    			members.add(ProtoToZliteUtil.toGroupMember(g.getCreatedBy(),gm));
    		}
    		
            return members;
        }
        catch(Exception ex)
        {
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
	}
    
    /**
     * All direct type-1 non-external members, optionally limited to one role; role -1 means any.
     * An invalid ZGID gives Z101, no zaid O101, and a missing group G101. All pages are read
     * through hasNext and next.
     */
    public List<GroupMember> getDirectGroupMembers(String zgid,int status,int role) throws IAMException
    {
        if(!IAMUtil.isValidZid(zgid))
        {
            throw new IAMException(IAMErrorCode.Z101,"ZGID id should be vaild");
        }
    	
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
        
        if(!IAMUtil.isValidZid(zaid))
        {
            throw new IAMException(IAMErrorCode.O101);
        }
        AccountsProto.Account.Group group = RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
        
        if(group == null)
        {
            throw new IAMException(IAMErrorCode.G101);
            
        }
        
        Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,0x01);
        if(role!=-1)
        {
        	criteria.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR,role));
        }
        
        if("false".equalsIgnoreCase(AccountsConfiguration.getConfiguration("dgm.status.support","false")))
        {
        	status=-1;
        }
        
        GroupMemberURI gmemURI = Accounts.getGroupMemberURI(zaid, zgid);
        gmemURI = gmemURI.getQueryString().setCriteria(criteria.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR,Criteria.Comparator.NOT_EQUALS,GroupMemberRole.EXTERNAL_MEMBER.getValue()))).build();
        
        try
        {
        	List<GroupMember> grpMemsList = new ArrayList<>();
            while(gmemURI.hasNext())
            {
                AccountsProto.Account.Group.GroupMember[] grpMems = gmemURI.next();
                if(grpMems!=null && grpMems.length>0)
                {
                	for(AccountsProto.Account.Group.GroupMember grpMem : grpMems)
                	{
                		grpMemsList.add(ProtoToZliteUtil.toGroupMember(group.getCreatedBy(),grpMem));
                	}
                }
            }
            return grpMemsList.size() > 0 ? grpMemsList : null;
        }
        catch(Exception ex)
        {
            if(ex instanceof IAMException)
            {
                throw (IAMException)ex;
            }
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
    }
    
    /**
     * Direct type-1 rows for the listed ZUIDs, read page by page; external members are not
     * filtered out here.
     */
    public List<GroupMember> _getDirectGroupMembers(String zgid,String [] zuids) throws IAMException
    {
        if(!IAMUtil.isValidZid(zgid))
        {
            throw new IAMException(IAMErrorCode.Z101,"ZGID id should be vaild");
        }
    	
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
        
        if(!IAMUtil.isValidZid(zaid))
        {
            throw new IAMException(IAMErrorCode.O101);
        }
        AccountsProto.Account.Group group = RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
        
        if(group == null)
        {
            throw new IAMException(IAMErrorCode.G101);
            
        }
        
        Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,0x01);
        criteria.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,Criteria.Comparator.IN,(Object[]) zuids));
        
        GroupMemberURI gmemURI = Accounts.getGroupMemberURI(zaid, zgid);
        gmemURI = gmemURI.getQueryString().setCriteria(criteria).build();
        
        try
        {
        	List<GroupMember> grpMemsList = new ArrayList<>();
        	while(gmemURI.hasNext())
            {
                AccountsProto.Account.Group.GroupMember[] grpMems = gmemURI.next();
                if(grpMems!=null && grpMems.length>0)
                {
                	for(AccountsProto.Account.Group.GroupMember grpMem : grpMems)
                	{
                		grpMemsList.add(ProtoToZliteUtil.toGroupMember(group.getCreatedBy(),grpMem));
                	}
                }
            }
            return grpMemsList.size() > 0 ? grpMemsList : null;
        }
        catch(Exception ex)
        {
            if(ex instanceof IAMException)
            {
                throw (IAMException)ex;
            }
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
    }
    
    /**
     * Iterator access is not provided; callers get UnsupportedOperationException.
     */
    public Iterator<Group> getUserGroupsForSharingIterator(long ZUID) throws IAMException
    {
    	throw new UnsupportedOperationException("Iterator is not supported here.");
    	
    }
    
    /**
     * Iterator access is not provided here either.
     */
    @Override
    public Iterator<GroupMember> getGroupMembersIterator(long ZGID) throws IAMException 
	{
		throw new UnsupportedOperationException("Iterator is not supported here.");
	}
	
	/**
	 * Looks up members where some ids point into another group. An entry "<zuid>-g-<zgid>" is
	 * looked up in that zgid and a plain entry in zgid, so ["11", "12-g-40"] gives {zgid=[11],
	 * 40=[12]}. Each batch goes to _getGroupMembers with the same zaid, and the results are
	 * concatenated in map order.
	 */
	public List<GroupMember> _getGroupMembersWithSubGroups(String zaid,long zgid,String [] zIDs) throws IAMException 
    {
    	try
        {
            if(zaid == null)
            {
                return null;
            }
            
     		AccountsProto.Account.Group g = RestProtoUtil.GET(Accounts.getGroupURI(zaid,zgid));
     		
     		if(g == null || zIDs==null || zIDs.length<=0)
    		{
    			return null;
    		}
     		
     		// key is the grp id and value is List of usr ids which belong to that grp
     		HashMap<Long,List<Long>> grp_usrID=new HashMap<Long,List<Long>>();
     		List<GroupMember> list=new ArrayList<GroupMember>(zIDs.length);
     		
     		//grouping the user IDs by the group they belong to ("<zuid>-g-<zgid>" names another group)
     		for (String  zuid : zIDs)
     		{
     			long zgid1=zgid; 
     			String zuid1=zuid;
     			// Only entries with text on both sides of -g- are rerouted. An entry that is then
     			// not a number fails in Long.valueOf and ends as Z101.
     			if(zuid.contains("-g-"))
     			{
     				String[] ug_id=zuid.split("-g-");
     				if(!ug_id[0].isEmpty() && !ug_id[1].isEmpty())
     				{
     					zgid1=Long.parseLong(ug_id[1]);
     					zuid1=ug_id[0];
     				}
     			}
     			if (grp_usrID.containsKey(zgid1)) 
     				grp_usrID.get(zgid1).add(Long.valueOf(zuid1));
     			else
     				grp_usrID.put(zgid1, new ArrayList<Long>(Arrays.asList(Long.valueOf(zuid1))));
     		}
     			
     		for(long Zgid :grp_usrID.keySet())
     		{
     			List<Long> zuids= grp_usrID.get(Zgid);
     			List<GroupMember> gms = _getGroupMembers(zaid,Zgid,zuids.toArray(new Long[zuids.size()]));
     		
     			if(gms!=null && !gms.isEmpty())
     			{
     				list.addAll(gms);
     			}
     		}
     			
        	return list.isEmpty() ? null : list;
        }
        catch(IAMException ex)
        {
        	// API109 gives null.
        	if(IAMErrorCode.API109==ex.getErrorCodeObj())
			{
				return null;
			}    
            throw ex;
        }
        catch(Exception ex)
        {
            throw new IAMException(IAMErrorCode.Z101,ex);
        }
	}
	
	/**
     * Return the GroupMember List for a set of zuids whose member role is not external.
     * @param zgid
     * @return List<GroupMember>
     * @throws IAMException
     */
	public List<GroupMember> getGroupMembers(long zgid,Long[] zuids) throws IAMException
	{
		return _getGroupMembers(RestProtoUtil.getZAIDFromZGID(zgid),zgid,zuids);
	}

	/**
	 * The memberships of the listed users in the group, in the order of the list; a user who is no
	 * member, or a null entry, is left out.
	 */
	@Override
	public List<GroupMember> getGroupMembersInOrder(Long zgid, Long[] memberArr) throws IAMException
	{
		if(zgid == null || memberArr == null)
		{
			return null;
		}
		// Null ZUIDs are dropped before the lookup, and the result is rebuilt in input order. For
		// [7, null, 3, 9] with 9 not a member, the result is [member 7, member 3]; a ZUID repeated
		// in the input repeats in the output.
		Long[] zuids = Arrays.stream(memberArr).filter(zuid -> zuid != null).toArray(Long[]::new);
		List<GroupMember> members = getGroupMembers(zgid, zuids);
		if(members == null)
		{
			return null;
		}
		Map<Long, GroupMember> memberOfZuid = new HashMap<>();
		for(GroupMember member : members)
		{
			memberOfZuid.put(member.getZUID(), member);
		}
		return Arrays.stream(zuids).map(memberOfZuid::get).filter(member -> member != null).collect(Collectors.toList());
	}
	
	/**
	 * Members for a set of ZUIDs in zgid or its sub-groups, with external members excluded. A null
	 * zaid, a missing group, or finding nobody gives null.
	 */
	@Override
	public List<GroupMember> _getGroupMembers(String zaid,long zgid,Long[] zuids) throws IAMException  
	{
		try
        {
            if(zaid == null)
            {
                return null;
            }
            AccountsProto.Account.Group group = RestProtoUtil.GET(Accounts.getGroupURI(zaid, zgid));
        
            if(group==null) // if group is not found, we need to return null.
            {
                return null;
            }
            // A mutable copy is needed because fetchMembersFromSubGroups removes each found ZUID
            // from the list; Arrays.asList alone is fixed-size and throws
            // UnsupportedOperationException on removal.
            List<Long> zuidsList = new ArrayList<Long>(Arrays.asList(zuids));
            List<AccountsProto.Account.Group.GroupMember> members = fetchMembersFromSubGroups(zaid,zgid,zuidsList, new HashSet<Long>());
            List<GroupMember> membersList = new ArrayList<GroupMember>();
            if(members!=null)
            {
            	for(AccountsProto.Account.Group.GroupMember member:members)
            	{
            		// Moderator-level roles found through a sub-group are reported as 0, as in
            		// fetchMemberFromSubGroups.
            		if(!member.getParent().getZgid().equals(String.valueOf(zgid)) && (member.getIsModerator() == 1 ||  member.getIsModerator() == 2))
            		{
            			member = member.toBuilder().setIsModerator(0).build();
            		}
                    membersList.add(ProtoToZliteUtil.toGroupMember(group.getCreatedBy(),member));
            	}
            }
            return membersList.size() > 0 ? membersList : null;
        }
        catch(IAMException ex)
        {
            throw ex;
        }
        catch(Exception ex1)
        {
            throw new IAMException(IAMErrorCode.Z101,ex1);
        }
	}

    /**
     * Direct parents of a group, each loaded under its own zaid. More parents than
     * parentGroups.threshold.limit (15 by default) gives G122, and API109 gives null.
     */
    @Override
	public List<Group> getDirectParentGroups(long zgid) throws IAMException {
		 try
	        {
	            String zgidStr = String.valueOf(zgid);
	            String zaid = RestProtoUtil.getZAIDFromZGID(zgidStr);
	            if(zaid == null)
	            {
	                return null;
	            }
	    		ParentGroupURI pguri = Accounts.getParentGroupURI(zaid,zgidStr);
	    		AccountsProto.Account.Group.ParentGroup[] parentGrps = RestProtoUtil.GETS(pguri);
	    		if(parentGrps==null)
	    		{
	    			return null;
	    		}

	    		List<Group> l = new ArrayList<>();
	    		long maxLimit =  Long.parseLong(AccountsConfiguration.getConfiguration("parentGroups.threshold.limit","15"));
	    		if(parentGrps.length > maxLimit )
	    		{
	    			throw new IAMException(IAMErrorCode.G122);
	    		}
				for (AccountsProto.Account.Group.ParentGroup pGrp : parentGrps) {
					String ZAID = RestProtoUtil.getZAIDFromZGID(pGrp.getParentZgid());
					if (ZAID != null) {
						AccountsProto.Account.Group g = (AccountsProto.Account.Group) RestProtoUtil
								.GET(Accounts.getGroupURI(ZAID, pGrp.getParentZgid()));
						if (g != null) {
							l.add(ProtoToZliteUtil.toGroup(g));
						}
					}
				}
	    		return l.isEmpty() ? null : l;
	        }
	        catch(IAMException ex)
	        {
	        	if(IAMErrorCode.API109==ex.getErrorCodeObj())
				{
					return null;
				}
	            throw ex;
	        }
	        catch(Exception ex)
	        {
	            throw new IAMException(IAMErrorCode.Z101,ex);
	        }
	}
	
	/**
	 * All ancestors: each direct parent, then its ancestors recursively through
	 * Util.GROUPAPI.getAllParentGroups, deduplicated by ZGID in insertion order. More than 100
	 * gives G124, but the catch turns that, and every other exception, into null.
	 */
	@Override
	public List<Group> getAllParentGroups(long zgid) throws IAMException   
	{
		 try
	        {
	            String zgidStr = String.valueOf(zgid);
	            String zaid = RestProtoUtil.getZAIDFromZGID(zgidStr);
	            if(zaid == null)
	            {
	                return null;
	            }

	    		// get immediate parents followed by across the tree parents.
				List<Group> d_parents = Util.GROUPAPI.getDirectParentGroups(zgid);
				LinkedHashMap<String,Group> parentMap = new LinkedHashMap<>();
				for(Group grp : d_parents)
				{
					List<Group> parentGrps= new ArrayList<>();
					if(!parentMap.containsKey(String.valueOf(grp.getZGID())) || parentMap.isEmpty())
					{ 
						parentMap.put(String.valueOf(grp.getZGID()),grp);
						if(isSubGroup(grp.getZGID()))
						{
							parentGrps= Util.GROUPAPI.getAllParentGroups(grp.getZGID());
						}

						if(parentGrps != null && !parentGrps.isEmpty())
						{
							for(Group g :parentGrps)
							{
								parentMap.put(String.valueOf(g.getZGID()),g);
							}
						}
					}
					if(parentMap.size() > 100) // max 100 parents are supported.
					{
						throw new IAMException(IAMErrorCode.G124);
					}
				}
				return parentMap.isEmpty() ? null :new ArrayList<>(parentMap.values());
	        }
	        catch(Exception ex)
	        {
	        	return null;
	        }
	}

	/**
	 * Flattens getAllParentGroups to ZGIDs; null when there are none.
	 */
	@Override
	public List<Long> getAllParentGroupIDs(long zgid) throws IAMException {
		List<Group> parentGroups= Util.GROUPAPI.getAllParentGroups(zgid);
		if(parentGroups== null || parentGroups.isEmpty())
		{
			return null;
		}
		List<Long>parentGroupIDs=new ArrayList<>();
		for(Group grp : parentGroups)
		{
			parentGroupIDs.add(grp.getZGID());
		}
		return parentGroupIDs;
	}

	/**
	 * Collects non-external rows for the ZUIDs still in zuidsList, first in zgid and then
	 * depth-first in unvisited sub-groups. zuidsList is shared with the caller and shrinks as
	 * users are found, so each user is reported from the first group found to contain them.
	 */
	private List<AccountsProto.Account.Group.GroupMember> fetchMembersFromSubGroups(String zaid,long zgid,List<Long> zuidsList,Set<Long> visitedGroups) throws IAMException 
	{
		visitedGroups.add(zgid);
		List<AccountsProto.Account.Group.GroupMember> membersList = new ArrayList<>();
		GroupMemberURI guri = Accounts.getGroupMemberURI(zaid, zgid);
		guri = (GroupMemberURI) guri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,Criteria.Comparator.IN,zuidsList.toArray(new Long[zuidsList.size()])).and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR,Criteria.Comparator.NOT_EQUALS,GroupMemberRole.EXTERNAL_MEMBER.getValue()))).build();
		AccountsProto.Account.Group.GroupMember[] members = RestProtoUtil.getAllMessages(guri);
		if (members != null) {
			for (AccountsProto.Account.Group.GroupMember member : members) {
				membersList.add(member);
				zuidsList.remove(Long.valueOf(member.getZuid()));
			}
		}
		if (zuidsList.size() > 0) {
			// get all subgroups
			List<Group> subGroups = Util.GROUPAPI.getSubGroups(zgid);
			if (subGroups != null && subGroups.size() > 0) {
				for (Group subgroup : subGroups) {

					if (visitedGroups.contains(subgroup.getZGID())) {
						continue;
					} else {
						List<AccountsProto.Account.Group.GroupMember> subGroupMembers = fetchMembersFromSubGroups(zaid, subgroup.getZGID(),zuidsList,visitedGroups);
						if (subGroupMembers != null) {
							for (AccountsProto.Account.Group.GroupMember member : subGroupMembers) {
								membersList.add(member);
								zuidsList.remove(Long.valueOf(member.getZuid()));
							}
							// Returns early once every requested ZUID has been found.
							if (zuidsList.isEmpty()) {
								return membersList;
							}
						}
					}
				}
			}
		}
		return membersList;
	}
	
	/**
	 * Adds a property row. DEPT_ID and NO_OF_DEPT_LEVELS are reserved and give G159; a missing
	 * group, or an invalid name or value, gives false.
	 */
	public boolean addGroupProperty(long ZGID,String propertyName,String propertyValue) throws IAMException 
	{
        String zgid = String.valueOf(ZGID);
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		Group g = Util.GROUPAPI.getGroup(ZGID);
        if(g!=null)
		{
			if(IAMUtil.isValid(propertyName) && IAMUtil.isValid(propertyValue))
			{
				if(!propertyName.equals(GroupPropertiesName.DEPT_ID.getPropName()) && !(propertyName.equals(GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName())))
				{
					GroupPropertiesURI gpuri = Accounts.getGroupPropertiesURI(zaid,zgid);
					AccountsProto.Account.Group.GroupProperties gp = AccountsProto.Account.Group.GroupProperties.newBuilder().setPropName(propertyName).setPropValue(propertyValue).build();
					RestProtoUtil.POST(gpuri,gp);
				}
				else
				{
					throw new IAMException(IAMErrorCode.G159);
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Property value by name, or null when the group or the property is missing.
	 */
	@Override
	public String getGroupProperty(long ZGID, String propName) throws IAMException 
	{
        String zgid = String.valueOf(ZGID);
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
		Group g = Util.GROUPAPI.getGroup(ZGID);
		if(g!=null)
		{
			AccountsProto.Account.Group.GroupProperties grpProp = RestProtoUtil.GET(Accounts.getGroupPropertiesURI(zaid,zgid,propName));
			if(grpProp!=null)
			{
				return grpProp.getPropValue();
			}
		}
		return null;
	}
	
	/**
	 * Writes a property with POSTonPUT. The group must resolve to a zaid (G101) and be active
	 * (G131), and the same reserved names are refused with G159.
	 */
	public boolean updateGroupProperty(long ZGID, String propName, String propValue) throws IAMException 
	{
        String zgid = String.valueOf(ZGID);
        String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
        if(!IAMUtil.isValidZid(zaid))
        {
        	throw new IAMException(IAMErrorCode.G101);
        }
		Group g = Util.GROUPAPI.getGroup(ZGID);
		if(g!=null)
		{
			if(!g.isActive())
			{
               throw new IAMException(IAMErrorCode.G131);
            }
			if(IAMUtil.isValid(propName) && IAMUtil.isValid(propValue))
			{
				if(!propName.equals(GroupPropertiesName.DEPT_ID.getPropName()) && !(propName.equals(GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName())))
				{
					GroupPropertiesURI gpuri = Accounts.getGroupPropertiesURI(zaid,zgid,propName);
					AccountsProto.Account.Group.GroupProperties gp = AccountsProto.Account.Group.GroupProperties.newBuilder().setPropName(propName).setPropValue(propValue).build();
					RestProtoUtil.POSTonPUT(gpuri,gp);
				}
				else
				{
					throw new IAMException(IAMErrorCode.G159);
				}
			}
			else 
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
     * updates the role of the member ZUID in the group ZGID
     *
     * @param ZGID String the group in which the member's role is updated
     * @param ZUID String the member whose role is updated
     * @param role int the role which the member should get
     * @return true if role updation succeeds
     * @throws IAMException
     */
	public boolean updateOrgGroupMemberRole(String ZGID,String ZUID,int role) throws IAMException
    {
        // Parses both strings with IAMUtil.getLong and passes them to Util.GROUPAPI in ZUID, ZGID
        // order.
        return Util.GROUPAPI.updateGroupMemberRole(IAMUtil.getLong(ZUID),IAMUtil.getLong(ZGID),role);
    }
    
    /**
     * Method to delete organization group
     *
     * @param ZGID String
     * @return boolean
     * @throws IAMException
     */
	public boolean deleteOrgGroup(String ZGID) throws IAMException
    {
        // Parses the ZGID and deletes through Util.GROUPAPI.deleteGroup.
        return Util.GROUPAPI.deleteGroup(IAMUtil.getLong(ZGID));
    }
    
    /**
     * Deletes an org group's email address
     * @param ZGID
     * @param email
     * @return boolean true if success false if failed
     * @throws IAMException
     */
	public boolean deleteOrgGroupEmail(String ZGID, String email) throws IAMException
    {
        // Only group emails are deleted; a confirmed address that CSPersistenceAPIImpl reports as
        // hosted in mail is refused with DHE101. The delete uses the current user's zaid rather
        // than one resolved from ZGID. Unknown or non-group emails give false.
        UserEmail ue = Util.USERAPI.getEmail(email);
        if(ue != null)
        {
            if(ue.isGroupEmail())
            {
                if(ue.isConfirmed())
                {
                    //Email is confirmed. Check if it is a hosted one in Mail
                    if(CSPersistenceAPIImpl.isEmailHostedInMail(email))
                    {
                        throw new IAMException(IAMErrorCode.DHE101);
                    }
                }
                Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(IAMUtil.getCurrentUser().getZaid(), ZGID, email);
                return RestProtoUtil.DELETE(emailuri);
            }
        }
        return false;
    }
    
    /**
     * Method to delete member from group
     *
     * @param ZGID String
     * @param ZUID String
     * @return boolean
     * @throws IAMException
     */
	public boolean deleteOrgGroupMember(String ZGID,String ZUID) throws IAMException
    {
        // Arguments are put in the ZUID, ZGID order that deleteMemberFromGroup takes.
        return Util.GROUPAPI.deleteMemberFromGroup(IAMUtil.getLong(ZUID),IAMUtil.getLong(ZGID));
        
    }
    
    /**
     * Update Group displayname and description
     *
     * @param ZGID
     * @param newName New Display Name. null if not to be changed
     * @param description New Description. null if not to be changed
     * @return boolean
     * @throws IAMException
     */
	public boolean updateOrgGroup(String ZGID,String newName,String description) throws IAMException
    {
        // Only non-null fields go into the PUT. The group URI uses the current user's zaid, and no
        // existence or permission check is made here.
        AccountsProto.Account.Group.Builder groupBuilder = AccountsProto.Account.Group.newBuilder();
        if(newName != null)
            groupBuilder.setGroupName(newName);
        if(description != null)
            groupBuilder.setGroupDescription(description);   
        RestProtoUtil.PUT(Accounts.getGroupURI(IAMUtil.getCurrentUser().getZaid(), ZGID), groupBuilder.build());
        return true;
    }

  /**
   * Creates an IAM org group, with its initial moderators and members, in one POST and returns the
   * new resource id. The org must exist (O101) and be under its group quota (G115).
   */
  public String addOrgGroup(String ZOID, String groupName, String description, String[] moderators ,String[] members) throws IAMException
  {
    long longZoid = Util.getLong(ZOID);
    if(Util.ORGAPI.getOrg(longZoid) == null)
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    OrgPolicy policy = Util.ORGAPI.getOrgPolicy(longZoid);
    long count = Util.ORGAPI.getOrgGroupsCount(longZoid);
    if(policy.getMaxAllowedGroups() <= count)
    {
      throw new IAMException(IAMErrorCode.G115);
    }
    try
    {
      List<AccountsProto.Account.Group.GroupMember> groupMembersList = null;
      // Every listed moderator and member must resolve to a zaid equal to ZOID; the first one that
      // does not aborts the call with G130 before anything is posted. Moderators get isModerator 1
      // and members 0, both ACTIVE.
      if(moderators != null)
      {
        int membersCount = members != null ? members.length : 0;
        groupMembersList = new ArrayList<AccountsProto.Account.Group.GroupMember>(moderators.length + membersCount);
        for(String moderator : moderators)
        {
          String zaid = RestProtoUtil.getZAIDFromZUID(moderator);
          if(zaid != null && zaid.equals(ZOID))
          {
            groupMembersList.add(AccountsProto.Account.Group.GroupMember.newBuilder().setIsModerator(1).setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue()).setZuid(moderator).build());
          }
          else
          {
            throw new IAMException(IAMErrorCode.G130);
          }
        }

        if(members != null)
        {
          for(String member : members)
          {
            String zaid = RestProtoUtil.getZAIDFromZUID(member);
            if(zaid != null && zaid.equals(ZOID))
            {
              groupMembersList.add(AccountsProto.Account.Group.GroupMember.newBuilder().setIsModerator(0).setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue()).setZuid(member).build());
            }
            else
            {
              throw new IAMException(IAMErrorCode.G130);
            }
          }
        }
      }
      AccountsProto.Account.Group.Builder group = AccountsProto.Account.Group.newBuilder()
                                                  .setGroupName(groupName)
                                                  .setGroupDescription(description)
                                                  .setGroupType(AccountsConstants.GroupType.IAM.getType());
      if(groupMembersList != null)
      {
        group.addAllGroupMember(groupMembersList);
      }
      return Accounts.getGroupURI(ZOID).POST(group.build()).getResourceInstance();
    }
    catch(Exception e)
    {
      // Failures are logged and rethrown, non-IAM ones as Z101.
      LOGGER.log(Level.WARNING, "@@@ FAILED TO ADD ORG GROUP @@@", e); //No I18N
      if(e instanceof IAMException)
      {
        throw (IAMException)e;
      }
      throw new IAMException(IAMErrorCode.Z101, e);
    }

  }

  /**
   * Reads the logo row under the zaid resolved from ZGID.
   */
  public AccountsProto.Account.Group.GroupLogo getGroupLogo(String ZGID) throws IAMException
  {
    return (AccountsProto.Account.Group.GroupLogo)RestProtoUtil.GET(Accounts.getGroupLogoURI(RestProtoUtil.getZAIDFromZGID(ZGID), ZGID));
  }


  /**
   * Loads several groups. Null or empty input gives null, and more than the iterator threshold
   * gives U122. Ids whose zaid or group cannot be found are skipped, so the list may be shorter
   * than the input. Without lazy loading, the GROUPMEMBER sub-resource is read along with each
   * group.
   */
  @Override
  public List<com.adventnet.iam.Group> _getGroups(Long[] ZGIDs) throws IAMException {
    if(ZGIDs == null || ZGIDs.length < 1)
    {
       return null;
    }
    if(ZGIDs.length > IAMUtil.getIteratorThreshold())
    {
      throw new IAMException(IAMErrorCode.U122);
    }
    try{
         List<com.adventnet.iam.Group> l = new ArrayList<com.adventnet.iam.Group>(ZGIDs.length);
         for(Long ZGID : ZGIDs) {
           String zaid = RestProtoUtil.getZAIDFromZGID(ZGID.longValue());
           if(zaid != null) {
             GroupURI guri = Accounts.getGroupURI(zaid, ZGID);
             if (!Util.isEnabledLazyGroupLoading()) {
               String[] subRes = {Accounts.RESOURCE.GROUPMEMBER.table()};
               guri.setSubResources(new ArrayList<String>(Arrays.asList(subRes)));
             }
             AccountsProto.Account.Group g = (AccountsProto.Account.Group) RestProtoUtil.GET(guri);
             if(g != null) {
               l.add(ProtoToZliteUtil.toGroup(g));
             }
           }
         }
         return l;
       }catch(Exception ex){
       if(ex instanceof IAMException){
       throw (IAMException)ex;
       }else{
       throw new IAMException(IAMErrorCode.Z101,ex);
       }
       }
  }

  /**
   * Counts only the org's groups of types IAM, DEPARTMENT and ADHOC.
   */
  @Override
  public long getOrgGroupsCount(long ZOID) throws IAMException
  {
    Criteria crit = new Criteria(RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, new Integer[]{AccountsConstants.GroupType.IAM.getType(),
                                  AccountsConstants.GroupType.DEPARTMENT.getType(),AccountsConstants.GroupType.ADHOC.getType()});
    return RestProtoUtil.COUNT(Accounts.getGroupURI(RestProtoUtil.getZAIDFromZOID(ZOID)).getQueryString().setCriteria(crit).build());
  }

  /**
   * Per-type counts keyed by the type number as a string. ZOID -1 gives O101 and an empty type
   * list G118; every type is validated first, so an unknown one fails before any count.
   */
  public VOMap<Long> getOrgGroupsCount(long ZOID, List<Integer> types) throws IAMException {
    if(ZOID == -1)
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    if(types == null || types.isEmpty())
    {
      throw new IAMException(IAMErrorCode.G118);
    }

    for(int type : types)
    {
      if(AccountsConstants.GroupType.valueOf(type, true) == null)
      {
        throw new IAMException(IAMErrorCode.G118);
      }
    }

    VOMap<Long> result  = new VOMap<Long>();
    for(int type:types) {
      long count = RestProtoUtil.COUNT(Accounts.getGroupURI(RestProtoUtil.getZAIDFromZOID(ZOID)).getQueryString().setCriteria(new Criteria(RESOURCE.GROUP.GROUP_TYPE, type)).build());
      result.put(String.valueOf(type), count);
    }
    return result;
  }

  /**
   * Iterators are not provided here.
   */
  public Iterator<com.adventnet.iam.Group> getOrgGroupsIterator(long ZOID) throws IAMException
  {
    throw new UnsupportedOperationException("VOIterator is not Supported here."); //No I18N
  }

  public Iterator<com.adventnet.iam.Group> getOrgGroupsIterator(long ZOID, List<Integer> types) throws IAMException
  {
    throw new UnsupportedOperationException("VOIterator is not Supported here."); //No I18N
  }

  /**
   * -1 in the type list stands for all group types, which internalGetOrgGroups expands.
   */
  @Override
  public List<com.adventnet.iam.Group> getOrgGroups(long ZOID, int start, int limit) throws IAMException
  {
    List<Integer> types = new ArrayList<Integer>(1);
    types.add(-1); //All groups
    return Util.GROUPAPI.internalGetOrgGroups(ZOID, types, start, limit);
  }

  /**
   * Validates paging (start 0 or more, limit from 1 up to the iterator threshold) before
   * delegating.
   */
  public List<com.adventnet.iam.Group> getOrgGroups(long ZOID, List<Integer> types, int start, int limit) throws IAMException
  {
    if(start >= 0 && limit > 0 && limit<=IAMUtil.getIteratorThreshold())
    {
      return Util.GROUPAPI.internalGetOrgGroups(ZOID, types, start, limit);
    }
    else
    {
      throw new IAMException(IAMErrorCode.U122);
    }
  }

  /**
   * Single-type form; paging is not validated here.
   */
  public List<com.adventnet.iam.Group> getOrgGroups(long ZOID, int type, int start, int limit) throws IAMException
  {
    List<Integer> types = new ArrayList<Integer>(1);
    types.add(type);
    return Util.GROUPAPI.internalGetOrgGroups(ZOID, types, start, limit);
  }

  /**
   * Lists org groups of the given types. A missing org gives O101, null or empty types give null,
   * and -1 together with other types gives G118.
   */
  @Override
  public List<com.adventnet.iam.Group> internalGetOrgGroups(final long ZOID, final List<Integer> types, int start, int limit) throws IAMException
  {
    if(Util.ORGAPI.getOrg(ZOID) == null)
    { 
      throw new IAMException(IAMErrorCode.O101);
    }
    
    if(types==null || types.isEmpty())
    {
      return null;
    }
    
    final boolean allGroups = types.contains(-1);
    
    if(allGroups && types.size()>1)
    {
      throw new IAMException(IAMErrorCode.G118);
    }
    
    try{
         Accounts.GroupURI groupURI = null;
        // -1 alone expands to IAM, DEPARTMENT and ADHOC, the same set getOrgGroupsCount counts.
        if(allGroups){
          Integer[] groupTypes = {AccountsConstants.GroupType.IAM.getType(),AccountsConstants.GroupType.DEPARTMENT.getType(),
      				  AccountsConstants.GroupType.ADHOC.getType()};
          groupURI = Accounts.getGroupURI(Long.valueOf(ZOID)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypes )).build();
        }
        else {
          groupURI = Accounts.getGroupURI(Long.valueOf(ZOID)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, types.toArray() )).build();
        }
        
       Accounts.GroupURI guri = ProtoToZliteUtil.toOrgGroupURIWithSubResources(groupURI);
       // When start and limit are both other than -1, one page is read; if either is -1, all rows
       // are read.
       AccountsProto.Account.Group[] gs = (AccountsProto.Account.Group[]) ((start != -1 && limit != -1) ? RestProtoUtil.getAllMessages(guri, start, limit) : RestProtoUtil.getAllMessages(guri));

       if(gs == null) {
         return null;
       }
         List<com.adventnet.iam.Group> gList = new ArrayList<com.adventnet.iam.Group>(gs.length);
         for(AccountsProto.Account.Group g : gs){
           gList.add(ProtoToZliteUtil.toGroup(g));
         }
         return gList;
    }catch(Exception ex){
      if(ex instanceof IAMException) {
        throw (IAMException)ex;
      }
      else {
        throw new IAMException(IAMErrorCode.Z101,ex);
      }
    }
  }

  /**
   * First page up to the proxy results threshold, through getOrgGroups.
   */
  @Override
  public List<com.adventnet.iam.Group> getAllOrgGroups(long ZOID) throws IAMException
  {
    return Util.GROUPAPI.getOrgGroups(ZOID, 0, Util.getProxyAPIResultsThreshold());
  }

  /**
   * PUTs each member row separately and returns those whose PUT threw; an empty list means all
   * succeeded. Between 1 and 1000 members are accepted, else U122.
   */
  public List<AccountsProto.Account.Group.GroupMember> updateGroupMembers(String zaid, String zgid,List<AccountsProto.Account.Group.GroupMember> groupMembers) throws IAMException
  {
   if(!Util.isValid(zaid) || zaid == "-1" || !Util.isValid(zgid) || zgid == "-1")
   {
     throw new IAMException(IAMErrorCode.Z103);
   }
   if(groupMembers.size() == 0 || groupMembers.size() > 1000)
    {
      throw new IAMException(IAMErrorCode.U122);
    }
     List<AccountsProto.Account.Group.GroupMember> failedlist = new ArrayList<AccountsProto.Account.Group.GroupMember>();
     for(AccountsProto.Account.Group.GroupMember groupmem : groupMembers)
     {
      try
      {
       Accounts.getGroupMemberURI(zaid,zgid,groupmem.getZuid()).PUT(groupmem);
      } catch (Exception ex)
      {
       failedlist.add(groupmem);
      }
     }
   return failedlist;
  }

  /**
   * Adds an enabled service sync entry. The org must exist (O138), the caller must be in the
   * group's zaid (U123), the service must exist (S101), and the caller must be a group admin, org
   * admin or super admin (ACL01). A missing group gives false.
   */
  public boolean addGroupServiceSyncEntry(long ZGID, long serviceResourceId, int serviceResourceType,int appId) throws IAMException
  {
    User currentUser = IAMUtil.getCurrentUser();
    if(currentUser == null)
    {
      throw new IAMException(IAMErrorCode.ACL01);
    }
    if(!IAMUtil.isValidZid(String.valueOf(serviceResourceId)))
    {
      throw new IAMException(IAMErrorCode.G135);
    }
    String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
    if(!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(ZGID)))
    {
      throw new IAMException(IAMErrorCode.G101);
    }

    String zgid = String.valueOf(ZGID);

    Group group = Util.GROUPAPI.getGroup(ZGID);
    if(group != null)
    {
      if(Util.ORGAPI.getOrg(group.getZOID()) == null) 
      { 
        throw new IAMException(IAMErrorCode.O138); 
      }
      if(!currentUser.getZaid().equals(zaid))
      {
        throw new IAMException(IAMErrorCode.U123);
      }
      if(Util.SERVICEAPI.getService(appId)==null) 
      { 
        throw new IAMException(IAMErrorCode.S101); 
      }
      

      if(group.isGroupAdmin(currentUser.getZUID()) || currentUser.isOrgAdmin() || currentUser.isOrgSuperAdmin())
      {
        GroupSyncServicesURI gpsyncuri = Accounts.getGroupSyncServicesURI(zaid, zgid);
        AccountsProto.Account.Group.GroupSyncServices gp = AccountsProto.Account.Group.GroupSyncServices.newBuilder().setServiceResourceId(serviceResourceId).setServiceResourceType(serviceResourceType).setAppId(Integer.toString(appId)).setIsEnabled(true).build();
        RestProtoUtil.POST(gpsyncuri,gp);
        return true;
      }
      throw new IAMException(IAMErrorCode.ACL01);
    }
    return false;
  }

  /**
   * Groups of the org that hold a sync entry for serviceResourceId, kept only when sync is enabled
   * and the group is active. The caller must belong to the org (U123).
   */
  public List<com.adventnet.iam.Group> getGroupsbyServiceResourceid(long zoid,long serviceResourceId) throws IAMException
  {
    User currentUser = IAMUtil.getCurrentUser();

    if(currentUser == null)
    {
      throw new IAMException(IAMErrorCode.ACL01);
    }
    if(!IAMUtil.isValidZid(String.valueOf(serviceResourceId)))
    {
      throw new IAMException(IAMErrorCode.G135);
    }

    if(!IAMUtil.isValidZid(String.valueOf((zoid))))
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    if(Util.ORGAPI.getOrg(zoid) != null) 
    {
      if(!currentUser.getZaid().equals(String.valueOf(zoid)))
      {
        throw new IAMException(IAMErrorCode.U123);
      }
      try{
      List<com.adventnet.iam.Group> groups = new ArrayList<com.adventnet.iam.Group>();
      GroupURI grpURI = Accounts.getGroupURI(RestProtoUtil.getZAIDFromZOID(zoid),"_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_ID,serviceResourceId)).build();
      AccountsProto.Account.Group[] grpProtos = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(grpURI);
      if(grpProtos == null) {
        return null;
      }
      for(AccountsProto.Account.Group grpProto : grpProtos)
      {
        String zgid = grpProto.getZgid();
        com.adventnet.iam.Group grp = Util.GROUPAPI.getGroup(Long.valueOf(zgid));
        if(grp.isServiceSyncEnabled() && grp.isActive())
        {
        groups.add(grp);
        }
      }

        return groups;
      }catch(Exception ex)
      {
      throw new IAMException(IAMErrorCode.Z101,ex);
      }
    }
    else
    {
      throw new IAMException(IAMErrorCode.O101);
    }
  }

  /**
   * Sync entries of one group for an app. The caller must belong to the org (U123), and the group
   * must be active (G131), belong to that org (G133) and have sync enabled (G134).
   */
  public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid,int appId)throws IAMException
  {
    User currentUser = IAMUtil.getCurrentUser();
    if(currentUser == null)
    {
      throw new IAMException(IAMErrorCode.ACL01);
    }
    
    if(Util.SERVICEAPI.getService(appId)==null)
    {
      throw new IAMException(IAMErrorCode.S101);
    }
    
    if(!IAMUtil.isValidZid(String.valueOf(zoid)))
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    if(Util.ORGAPI.getOrg(zoid) != null) 
    {
      if(!currentUser.getZaid().equals(String.valueOf(zoid)))
      {
        throw new IAMException(IAMErrorCode.U123);
      }
      String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
      if(!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(zgid)))
      {
        throw new IAMException(IAMErrorCode.G101);
      }

      Group group = Util.GROUPAPI.getGroup(zgid);
      
      if(!group.isActive())
      {
        throw new IAMException(IAMErrorCode.G131);
      }

      if(!zaid.equals(RestProtoUtil.getZAIDFromZOID(zoid)))
      {
        throw new IAMException(IAMErrorCode.G133);
      }

      if(!group.isServiceSyncEnabled())
      {
        throw new IAMException(IAMErrorCode.G134);
      }
      try{
      GroupSyncServicesURI grpSyncURI = Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZOID(zoid), String.valueOf(zgid)).getQueryString().setCriteria(new Criteria(RESOURCE.GROUPSYNCSERVICES.APP_ID, Integer.toString(appId))).build();
      AccountsProto.Account.Group.GroupSyncServices[] grpSyncProtos = (AccountsProto.Account.Group.GroupSyncServices[]) RestProtoUtil.getAllMessages(grpSyncURI);
      return ProtoToZliteUtil.toGroupSyncServices(grpSyncProtos);

      }catch(Exception ex) 
      {
        throw new IAMException(IAMErrorCode.Z101,ex);
      }
    }
    else
    {
      throw new IAMException(IAMErrorCode.O101);
    }
  }

  /**
   * As above, further filtered by service resource type.
   */
  public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid, int appId,int serviceResourceType)throws IAMException
  {
    User currentUser = IAMUtil.getCurrentUser();
    if(currentUser == null)
    {
      throw new IAMException(IAMErrorCode.ACL01);
    }
    
    if(Util.SERVICEAPI.getService(appId)==null)
    {
      throw new IAMException(IAMErrorCode.S101);
    }
    
    if(!IAMUtil.isValidZid(String.valueOf(zoid)))
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    if(Util.ORGAPI.getOrg(zoid) != null) 
    {
      if(!currentUser.getZaid().equals(String.valueOf(zoid)))
      {
        throw new IAMException(IAMErrorCode.U123);
      }
      String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
      if(!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(zgid)))
      {
        throw new IAMException(IAMErrorCode.G101);
      }

      Group group = Util.GROUPAPI.getGroup(zgid);
      
      if(!group.isActive())
      {
        throw new IAMException(IAMErrorCode.G131);
      }

      if(!zaid.equals(RestProtoUtil.getZAIDFromZOID(zoid)))
      {
        throw new IAMException(IAMErrorCode.G133);
      }

      if(!group.isServiceSyncEnabled())
      {
        throw new IAMException(IAMErrorCode.G134);
      }
      try{
      GroupSyncServicesURI grpSyncURI = Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZOID(zoid), String.valueOf(zgid)).getQueryString()
                                        .setCriteria(new Criteria(RESOURCE.GROUPSYNCSERVICES.APP_ID, Integer.toString(appId))
                                        .and(new Criteria(RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_TYPE, serviceResourceType))).build();
      AccountsProto.Account.Group.GroupSyncServices[] grpSyncProtos = (AccountsProto.Account.Group.GroupSyncServices[]) RestProtoUtil.getAllMessages(grpSyncURI);
      return ProtoToZliteUtil.toGroupSyncServices(grpSyncProtos);

      }catch(Exception ex) 
      {
        throw new IAMException(IAMErrorCode.Z101,ex);
      }

    }
    else
    {
      throw new IAMException(IAMErrorCode.O101);
    }
  }

  /**
   * As above, but filtered by the enabled flag instead of by app.
   */
  public List<GroupSyncServices> getGroupSyncServiceSettings(long zoid, long zgid,boolean isEnabled) throws IAMException
  {
    User currentUser = IAMUtil.getCurrentUser();
    if(currentUser == null)
    {
      throw new IAMException(IAMErrorCode.ACL01);
    }

    if(!IAMUtil.isValidZid(String.valueOf(zoid)))
    {
      throw new IAMException(IAMErrorCode.O101);
    }

    if(Util.ORGAPI.getOrg(zoid) != null) 
    {
      if(!currentUser.getZaid().equals(String.valueOf(zoid)))
      {
        throw new IAMException(IAMErrorCode.U123);
      }
      String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
      if(!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(zgid)))
      {
        throw new IAMException(IAMErrorCode.G101);
      }

      Group group = Util.GROUPAPI.getGroup(zgid);
      
      if(!group.isActive())
      {
        throw new IAMException(IAMErrorCode.G131);
      }

      if(!zaid.equals(RestProtoUtil.getZAIDFromZOID(zoid)))
      {
        throw new IAMException(IAMErrorCode.G133);
      }

      if(!group.isServiceSyncEnabled())
      {
        throw new IAMException(IAMErrorCode.G134);
      }
      try{
      GroupSyncServicesURI grpSyncURI = Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZOID(zoid), String.valueOf(zgid)).getQueryString().setCriteria(new Criteria(RESOURCE.GROUPSYNCSERVICES.IS_ENABLED, isEnabled)).build();
      AccountsProto.Account.Group.GroupSyncServices[] grpSyncProtos = (AccountsProto.Account.Group.GroupSyncServices[]) RestProtoUtil.getAllMessages(grpSyncURI);
      return ProtoToZliteUtil.toGroupSyncServices(grpSyncProtos);

      }catch(Exception ex) 
      {
        throw new IAMException(IAMErrorCode.Z101,ex);
      }
    }
    else
    {
      throw new IAMException(IAMErrorCode.O101);
    }
  }

	/**
	 * Deletes the sync entries matching both app id and service resource id; the checks are the
	 * same as in addGroupServiceSyncEntry.
	 */
	@Override
	public boolean deleteGroupServiceSyncEntry(long ZGID, int appId, long serviceResourceId) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		if (!IAMUtil.isValidZid(String.valueOf(serviceResourceId))) {
			throw new IAMException(IAMException.IAMErrorCode.G135);
		}

		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);

		if (!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(ZGID))) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		Group group = Util.GROUPAPI.getGroup(ZGID);

		if (group == null) {
			return false;
		} else if (Util.ORGAPI.getOrg(group.getZOID()) == null) {
			throw new IAMException(IAMException.IAMErrorCode.O138);
		} else if (!currentUser.getZaid().equals(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.U123);
		} else if (Util.SERVICEAPI.getService(appId) == null) {
			throw new IAMException(IAMException.IAMErrorCode.S101);
		} else if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin() || currentUser.isOrgSuperAdmin())) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		String zgid = String.valueOf(ZGID);

		@SuppressWarnings("unchecked")
		Accounts.GroupSyncServicesURI gpSyncURI = Accounts.getGroupSyncServicesURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.APP_ID, Integer.valueOf(appId)).and(new Criteria(
				Accounts.RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_ID, Long.valueOf(serviceResourceId)))).build();

		return RestProtoUtil.DELETE(gpSyncURI);
	}

	/**
	 * Sets isEnabled on the matching sync entries with one PUT, after the same checks as the
	 * delete.
	 */
	@Override
	public boolean updateGroupSyncServiceStatus(long ZGID, int appId, long serviceResourceId, boolean isEnabled) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		if (!IAMUtil.isValidZid(String.valueOf(serviceResourceId))) {
			throw new IAMException(IAMException.IAMErrorCode.G135);
		}

		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);

		if (!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(ZGID))) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		Group group = Util.GROUPAPI.getGroup(ZGID);

		if (group == null) {
			return false;
		} else if (Util.ORGAPI.getOrg(group.getZOID()) == null) {
			throw new IAMException(IAMException.IAMErrorCode.O138);
		} else if (!currentUser.getZaid().equals(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.U123);
		} else if (Util.SERVICEAPI.getService(appId) == null) {
			throw new IAMException(IAMException.IAMErrorCode.S101);
		} else if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin() || currentUser.isOrgSuperAdmin())) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		String zgid = String.valueOf(ZGID);

		@SuppressWarnings("unchecked")
		Accounts.GroupSyncServicesURI gpSyncURI = Accounts.getGroupSyncServicesURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPSYNCSERVICES.APP_ID, Integer.valueOf(appId)).and(new Criteria(
				Accounts.RESOURCE.GROUPSYNCSERVICES.SERVICE_RESOURCE_ID, Long.valueOf(serviceResourceId)))).build();

		AccountsProto.Account.Group.GroupSyncServices grpSyncService = AccountsProto.Account.Group.GroupSyncServices.newBuilder().setIsEnabled(isEnabled).build();

		RestProtoUtil.PUT(gpSyncURI, grpSyncService);

		return true;
	}

	/**
	 * All sync entries of a group. The caller must be in the group's zaid (U123), and the group
	 * must be active (G131) and sync-enabled (G134); a missing group gives null.
	 */
	@Override
	public List<GroupSyncServices> getGroupSyncServicesFromZGID(long ZGID) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);

		if (!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(ZGID))) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		if (!currentUser.getZaid().equals(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.U123);
		}
		Group group = Util.GROUPAPI.getGroup(ZGID);
		if (group != null && !group.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.G131);
		} else if (group != null && !group.isServiceSyncEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.G134);
		} else if (group == null) {
			return null;
		}
		AccountsProto.Account.Group.GroupSyncServices[] grpSyncs = (AccountsProto.Account.Group.GroupSyncServices[]) RestProtoUtil.getAllMessages(Accounts.getGroupSyncServicesURI(RestProtoUtil.getZAIDFromZGID(ZGID), String.valueOf(ZGID)));
		return ProtoToZliteUtil.toGroupSyncServices(grpSyncs);
	}

	/**
	 * Turns the group's service sync flag on or off; the caller must be a group admin, org admin
	 * or super admin in the same zaid.
	 */
	@Override
	public boolean updateServiceSyncForGroup(long ZGID, boolean syncStatus) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);

		if (!IAMUtil.isValidZid(zaid) || !IAMUtil.isValidZid(String.valueOf(ZGID))) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		Group group = Util.GROUPAPI.getGroup(ZGID);

		if (group == null) {
			return false;
		} else if (!currentUser.getZaid().equals(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.U123);
		} else if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin() || currentUser.isOrgSuperAdmin())) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		Accounts.GroupURI grpURI = Accounts.getGroupURI(zaid, String.valueOf(ZGID));
		AccountsProto.Account.Group grp = AccountsProto.Account.Group.newBuilder().setIsServiceSyncEnabled(syncStatus).build();

		RestProtoUtil.PUT(grpURI, grp);

		return true;
	}

	/**
	 * Changes the exposure of an org group; other groups give O138 and a null exposure G138. The
	 * caller must be in the group's zaid and be a group admin, org admin or super admin.
	 */
	@Override
	public boolean updateGroupExposure(long ZGID, AccountsConstants.GroupExposure grpExposure) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();

		if (currentUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		if (!IAMUtil.isValidZid(ZGID)) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		if (grpExposure == null) {
			throw new IAMException(IAMException.IAMErrorCode.G138);
		}

		Group group = Util.GROUPAPI.getGroup(ZGID);

		if (group == null) {
			return false;
		} else if (!group.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.G131);
		} else if (!group.isOrgGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.O138);
		} else if (!(currentUser.getZaid().equals(group.getZaid()))) {
			throw new IAMException(IAMException.IAMErrorCode.U123);
		} else if (!group.isGroupAdmin(currentUser.getZUID()) && !(currentUser.isOrgAdmin() || currentUser.isOrgSuperAdmin())) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		Accounts.GroupURI grpURI = Accounts.getGroupURI(group.getZaid(), String.valueOf(ZGID));
		AccountsProto.Account.Group grp = AccountsProto.Account.Group.newBuilder().setExposure(grpExposure.getExposureCode()).build();

		RestProtoUtil.PUT(grpURI, grp);

		return true;
	}

	/**
	 * ZGIDs of the IAM and department groups the user belongs to directly, read page by page from
	 * the user's zaid; null when there are none.
	 */
	@Override
	public List<String> getDirectGroupIds(String zuid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);

		if (zaid == null) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}

		Accounts.GroupURI groupUri = Accounts.getGroupURI(zaid);

		// Only IAM and department groups the user is a member of
		groupUri.setQueryString(groupUri.getQueryString().setCriteria(
				new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid).and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Integer.valueOf(AccountsConstants.GroupType.IAM.getType())).or(Accounts.RESOURCE.GROUP.GROUP_TYPE,
						Integer.valueOf(AccountsConstants.GroupType.DEPARTMENT.getType())))));
		try {
			List<String> groupIDS = new ArrayList<String>();
			AccountsProto.Account.Group[] grps = null;
			while (groupUri.hasNext()) {
				grps = groupUri.next();
				if (grps == null || grps.length <= 0) {
					continue;
				}
				for (AccountsProto.Account.Group grp : grps) {
					groupIDS.add(grp.getZgid());
				}
			}
			return groupIDS.size() > 0 ? groupIDS : null;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			} else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	/**
	 * Groups of an org whose name matches the pattern. Only EQUALS, CONTAINS, NOT_CONTAINS,
	 * STARTS_WITH and ENDS_WITH are accepted (G143); an empty pattern gives Z103 and an unknown
	 * org O101.
	 */
	@Override
	public List<Group> getGroupsByNamesContainingPattern(String zoid, String pattern, Criteria.Comparator comparator) throws IAMException {
		if (IAMUtil.isValid(comparator) && (comparator == Criteria.Comparator.EQUALS || comparator == Criteria.Comparator.CONTAINS || comparator == Criteria.Comparator.NOT_CONTAINS
				|| comparator == Criteria.Comparator.STARTS_WITH || comparator == Criteria.Comparator.ENDS_WITH)) {
			if (!IAMUtil.isValid(pattern)) {
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			if (IAMUtil.isValidZid(zoid)) {
				if (IAMUtil.isValid(Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)))) {
					Accounts.GroupURI groupsURI = Accounts.getGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_NAME, comparator, pattern)).build();
					AccountsProto.Account.Group[] groupsProtoObject = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(groupsURI);
					return ProtoToZliteUtil.toGroups(groupsProtoObject);
				} else {
					throw new IAMException(IAMException.IAMErrorCode.O101);
				}
			} else {
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.G143);
		}

	}

	/**
	 * Adds members (role 0), moderators (role 2) and followers (role 3) in one batch and returns
	 * the ZUIDs that failed canAddMember, or null if none failed. Input with all three lists empty
	 * returns null at once.
	 */
	@Override
	public List<String> addMembersInGroup(long ZGID, String[] moderators, String[] members, String[] followers) throws IAMException {
		int membersLength = members == null ? 0 : members.length;
		int moderatorLength = moderators == null ? 0 : moderators.length;
		int viewersLength = followers == null ? 0 : followers.length;
		if (moderatorLength <= 0 && membersLength <= 0 && viewersLength <= 0) {
			return null;
		}
		List<String> failedZuids = new ArrayList<>();
		Group group = Util.GROUPAPI.getGroup(ZGID);
		if (!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.G101);
		} else if (!group.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.G131);
		}
		boolean isConfirmed = false;
		if (!AccountsConstants.PERSONAL_GROUP_SPACE.equals(group.getZaid()) || group.getType() != AccountsConstants.GroupType.IAM.getType()) {
			isConfirmed = true;
		}
		boolean isNonOrgMembersAllowed = isNonOrgMembersAllowed(group);
		// Later puts win, so a ZUID in several lists takes the last one: followers over moderators
		// over members. Member and moderator entries failing IAMUtil.isValid are skipped; follower
		// entries are put as given and fall out later if Util.getLong gives -1.
		HashMap<String, Integer> map = new HashMap<String, Integer>(membersLength + moderatorLength + viewersLength);
		if (IAMUtil.isValidArray(members)) {
			for (String member : members) {
				if (IAMUtil.isValid(member)) {
					map.put(member, 0);
				}
			}
		}
		if (IAMUtil.isValidArray(moderators)) {
			for (String moderator : moderators) {
				if (IAMUtil.isValid(moderator)) {
					map.put(moderator, 2);
				}
			}
		}
		if (IAMUtil.isValidArray(followers)) {
			for (String viewer : followers) {
				map.put(viewer, 3);
			}
		}
		List<AccountsProto.Account.Group.GroupMember> gmsList = new ArrayList<>();
		List<AccountsProto.Account.Group.GroupInvitation> gisList = new ArrayList<>();
		String memberZUIDStr = null;
		final Iterator mapIter = map.keySet().iterator();
		while (mapIter.hasNext()) {
			memberZUIDStr = (String) mapIter.next();
			final long memberZUID = Util.getLong(memberZUIDStr);
			if (memberZUID == -1) {
				continue;
			}
			final String memberZaid = RestProtoUtil.getZAIDFromZUID(memberZUIDStr);
			// Unlike the two-array batch, exceptions from canAddMember are caught per user and
			// recorded, so the other users still go into the batch write.
			try {
				if (!canAddMember(group, group.getZaid(), isNonOrgMembersAllowed, memberZUIDStr, memberZaid)) {
					continue;
				} else if (isConfirmed) {
					AccountsProto.Account.Group.GroupMember gm = AccountsProto.Account.Group.GroupMember.newBuilder().setZuid(memberZUIDStr).setIsModerator(map.get(memberZUIDStr).intValue())
							.setIsActive(AccountsConstants.GroupMemberStatus.ACTIVE.getValue()).build();
					gmsList.add(gm);
				} else {
					final UserEmail primaryEmail = Util.USERAPI.getPrimaryEmail(memberZUID);
					if (primaryEmail != null) {
						final String emailid = primaryEmail.getEmailId();
						AccountsProto.Account.Group.GroupInvitation gi = AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteZuid(memberZUIDStr).setInviteEmailId(emailid)
								.setInviteStatus(0).build();
						gisList.add(gi);
					}
				}
			} catch (Exception e) {
				failedZuids.add(memberZUIDStr);
			}
		}
		try {
			if (gmsList.size() > 0 || gisList.size() > 0) {
				GroupUtil.addGroupMembers(group.getZaid(), String.valueOf(group.getZGID()), gmsList.toArray(new AccountsProto.Account.Group.GroupMember[gmsList.size()]),
						gisList.toArray(new AccountsProto.Account.Group.GroupInvitation[gisList.size()]));
			}
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			} else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		return IAMUtil.isValidCollection(failedZuids) ? failedZuids : null;
	}

	/**
	 * Groups of a zaid that the user belongs to, optionally filtered by group types and member
	 * roles. A negative start, or a limit below 1 or above 1000, gives Z124; an unknown org gives
	 * O101; an empty zaid or zuid gives null.
	 */
	@Override
	public List<Group> getGroupsBasedOnCriteria(String zaid, String zuid, List<AccountsConstants.GroupType> groupTypes, List<AccountsConstants.GroupMemberRole> memberRoles, int start, int limit) throws IAMException {
		if (!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid)) {
			return null;
		}
		if (start < 0 || limit <= 0 || limit > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.Z124);
		}
		final Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(zaid));
		if (!IAMUtil.isValid(org)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		List<Integer> groupTypeInt = null;
		List<Integer> memberRolesInt = null;

		if (IAMUtil.isValidCollection(groupTypes)) {
			groupTypeInt = groupTypes.stream().map(AccountsConstants.GroupType::getType).collect(Collectors.toList());
		}
		if (IAMUtil.isValidCollection(memberRoles)) {
			memberRolesInt = memberRoles.stream().map(AccountsConstants.GroupMemberRole::getValue).collect(Collectors.toList());
		}
		Criteria c = null;
		if (IAMUtil.isValidCollection(groupTypeInt)) {
			c = new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypeInt.toArray());
		}
		if (IAMUtil.isValidCollection(memberRolesInt)) {
			if (IAMUtil.isValid(c)) {
				c.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.IN, memberRolesInt.toArray()));
			} else {
				c = new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.IN, memberRolesInt.toArray());
			}
		}
		Accounts.GroupURI groupsURI = null;
		// Membership of zuid is required in every case; the type and role filters are added only
		// when given.
		if (IAMUtil.isValid(c)) {
			groupsURI = Accounts.getGroupURI(zaid).getQueryString().setCriteria(c.and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid))).build();
		} else {
			groupsURI = Accounts.getGroupURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)).build();
		}
		AccountsProto.Account.Group[] groupsProtoObject = (AccountsProto.Account.Group[]) RestProtoUtil.getAllMessages(groupsURI, start, limit);
		return ProtoToZliteUtil.toGroups(groupsProtoObject);
	}

	@Override
	public Iterator<Group> getGroupsBasedOnCriteriaIterator(String zaid, String zuid, List<AccountsConstants.GroupType> groupTypes, List<AccountsConstants.GroupMemberRole> memberRoles) throws IAMException {
		throw new UnsupportedOperationException("Iterator is not supported here.");
	}

    /**
     * Turns an org IAM group into a department headed by deptHeadZuid. The group must be an org
     * group (G149) of IAM type (G148). The head must exist (D110), belong to the group's org
     * (D112), and be active and confirmed (D111).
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
        if(IAMUtil.isValid(deptHead.getZoid()) && deptHead.getZoid().equals(group.getZaid()))
        {
            if(deptHead.isActive() && deptHead.isConfirmed())
            {

                Org org = Util.ORGAPI.getOrg(group.getZOID());

                boolean isUserAppRoleOperationAllowed = false;

                AccountMember accountMember = IAMUtil.getCurrentAccountMember();

                if(IAMUtil.isValid(accountMember)){

                    String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());

                    if(IAMUtil.isValid(accountMemberZAID)){

                        // Outside account members must come from the parent account and be partner
                        // admins; holders of the GROUP_MANAGEMENT app role pass.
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

                // Ordinary route: another org needs the parent-org partner admin or a valid
                // distributor, and the caller's own org needs CREATE_ORG_GROUP (G113).
                if(!isUserAppRoleOperationAllowed && currentUser != null)
                {
                    if (group.getZOID() != currentUser.getZOID()) {
                        if (!(currentUser.getZOID() == org.getParentZAID() && currentUser.isPartnerAdmin()))
                        {
                            LOGGER.log(Level.WARNING, "ConvertGroup failed. Current user org id {0} and requested org id {1} equal check failed", new Object[]{currentUser.getZOID(), group.getZOID()});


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

                // Conversion fails with D101 while any non-follower member is also a non-follower
                // in another department.
                List<String> dupUsers = Util.GROUPAPI.getMembersPresentInOtherDeptsAsNonFollowers(zgid);
                if (IAMUtil.isValidCollection(dupUsers))
                {
                    throw new IAMException(IAMException.IAMErrorCode.D101);
                }
                Accounts.GroupURI groupURI = Accounts.getGroupURI(group.getZaid(), zgid);
                // One PUT changes the type to DEPARTMENT and sets the head.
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

    /**
     * Lists non-follower members of an org IAM group who are already non-followers in some
     * department; null when there are none. The group and permission checks are the same as in
     * convertIAMGroupToDept.
     */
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
                // Followers are never reported; every other member is checked with
                // isUserPresentInAnyDeptAsNonFollower.
                if(groupMember.getMemberRole() != AccountsConstants.GroupMemberRole.FOLLOWER.getValue())
                {
                    if(Util.GROUPAPI.isUserPresentInAnyDeptAsNonFollower(String.valueOf(groupMember.getZUID())))
                    {
                        dupUsers.add(String.valueOf(groupMember.getZUID()));
                    }
                }
            }
        }

        return IAMUtil.isValidCollection(dupUsers) ? dupUsers : null;
    }

    /**
     * True when the org user belongs to any DEPARTMENT group with a role other than FOLLOWER. The
     * user must exist (U101) and be an org user (U176); the caller checks follow
     * convertIAMGroupToDept, using the user's org.
     */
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

        Criteria groupCriteria = new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Integer.valueOf(AccountsConstants.GroupType.DEPARTMENT.getType()));

        Criteria groupMemberCriteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)
                .and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS ,Integer.valueOf(AccountsConstants.GroupMemberRole.FOLLOWER.getValue())));

        Accounts.GroupURI groupURI = Accounts.getGroupURI(user.getZaid(), "_@DOUBLE_SLASH@")
                .getQueryString().setCriteria(groupCriteria.and(groupMemberCriteria)).build();

        // A single GET over the filtered group query; any valid result counts as yes.
        if(IAMUtil.isValid(RestProtoUtil.GET(groupURI)))
        {
            return true;
        }
        return false;
    }

    /**
     * One page of members holding one of the given roles. A missing zaid gives G101, and paging
     * outside 0..1000 gives Z124. Null when the group is missing, the roles are empty or nothing
     * is found.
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
                    groupMembersList.add(ProtoToZliteUtil.toGroupMember(group.getCreatedBy(), groupMember));
                }
                return groupMembersList;
            }
        }
        return null;
    }

    /**
     * One page of org groups of the given types. An unknown org gives O101, bad paging Z124, and
     * empty types null.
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
     * Iterator access is not provided here.
     */
    public java.util.Iterator<GroupMember> getGroupMembersBasedOnRoleIterator(String zgid, List<AccountsConstants.GroupMemberRole> memberRoles) throws IAMException {
		throw new UnsupportedOperationException("Iterator is not supported here.");
	}

	
	/**
	 * Iterator access is not provided here.
	 */
	public java.util.Iterator<Group> getGroupsBasedOnGroupTypeIterator(String zoid, List<AccountsConstants.GroupType> groupTypes) throws IAMException {
		throw new UnsupportedOperationException("Iterator is not supported here.");
	}

	/**
	 * Departments of the user's org whose head is zuid. The caller must be logged in, and the user
	 * must exist and be an org user.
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
    
    /**
     * Iterator access is not provided here.
     */
    public java.util.Iterator<com.adventnet.iam.GroupMember> getGroupMembersIrrespectiveOfRoleIterator(String zgid) throws IAMException {
        throw new UnsupportedOperationException("Iterator is not supported here.");
    }

    /**
     * One page of groups under zoid, limited to the given types when any are given; bad paging
     * gives U122. No org existence check is made here.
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

    /**
     * Iterator access is not provided here.
     */
    public java.util.Iterator<Group> getExistingOrgGroupsBasedOnGroupTypeIterator(String zoid, List<AccountsConstants.GroupType> groupTypes) throws IAMException {
		throw new UnsupportedOperationException("Iterator is not supported here.");
    }
    
	/**
	 * Reads a single OWNER-role member row: the first by CREATED_TIME with the order flag true and
	 * a limit of one row. A missing group gives null.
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
			AccountsProto.Account.Group.GroupMember groupMember = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(groupMemberURI);
			return ProtoToZliteUtil.toGroupMember(group.getCreatedBy(),groupMember);
		}
		return null;
	}
}
