package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupSyncServicesVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.resource.Criteria;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements UnifiedGroupInternalAPI by sending REST proto calls. Every iterator method here
 * throws UnsupportedOperationException, so callers needing iteration must use another
 * implementation.
 */
public class UnifiedGroupAPIRestProtoImpl extends Cacheable implements UnifiedGroupInternalAPI {

    /**
     * Returns the service sync settings (e.g. Email, showing in Contacts) of a group
     * that match the given enabled state.
     * @param zgid : ZGID of the group
     * @param isEnabled : whether to fetch the enabled or the disabled settings
     * @return the matching settings, or null if the ZGID is invalid
     */
    public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings (String zgid, boolean isEnabled) throws IAMException {
        // An invalid ZGID returns null, not an empty list.
        if(IAMUtil.isValidZid(zgid)) {
            UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
            // URI
            Accounts.UnifiedGroupSyncServicesURI groupSyncURI = Accounts.getUnifiedGroupSyncServicesURI(group.getZAID(), zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.IS_ENABLED, (isEnabled)?1:0)).build();

            // GET Call
            return ProtoToZliteUtil.toUnifiedGroupSyncServicesVO(RestProtoUtil.getAllMessages(groupSyncURI));
        }
        return null;
    }

    /**
     * Tenant to enable Email or showing in Contacts for a group
     * are set using this API.
     * @param zgid : ZGID of the group
     * @param syncStatus : whether service sync is enabled for the group
     * @return true
     */
    public boolean updateServiceSyncForGroup (String zgid, boolean syncStatus) throws IAMException {
        // An invalid ZGID skips the PUT, yet the method still returns true.
        if(IAMUtil.isValidZid(zgid)) {
            UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
            // URI
            Accounts.UnifiedGroupURI ugURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);

            // PUT Body
            AccountsProto.Account.UnifiedGroup ugBuilder = AccountsProto.Account.UnifiedGroup.newBuilder()
                .setIsServiceSyncEnabled((syncStatus)?1:0).build();
            // PUT Call
            RestProtoUtil.PUT(ugURI, ugBuilder);
        }
        return true;
    }

    /*
     *   Subgroup related APIs
     *
     */

    /**
     * Creates a public IAM sub group under the given parent group
     * @param parentZGID : ZGID of parent group
     * @param superAdmin : ZUID of Super admin user
     * @param name : Name of the Group
     * @param description : Short description about group
     * @param syncStatus : whether service sync is enabled for the group
     */
    public String addPublicIAMSubGroup (String parentZGID, String superAdmin, String name, String description, boolean syncStatus) throws IAMException {

        UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parentZGID);
        // A public subgroup may not sit under a private parent (UG139).
        if(parentGroup.getGroupExposure() == AccountsConstants.UnifiedGroupExposure.PRIVATE)
            throw new IAMException(IAMException.IAMErrorCode.UG139);
        
        // Validate Sub Groups Level and Hierarchy Count
        UnifiedGroupUtil.validateIAMGroupLevelAndHierarchy(parentGroup);
        String subGroupZGID = null;
        // The catch only logs and rethrows the same exception. A group created before a failed
        // link stays in place.
        try {
            // Create Sub Group
            subGroupZGID = createPublicGroup(parentGroup.getZAID(), superAdmin, name, description, syncStatus);
            // Link the newly created sub group with parent group
            UnifiedGroupUtil.linkSubGroupToGroup(parentGroup, Util.unifiedGroupAPI.getGroup(subGroupZGID));
            return subGroupZGID;
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Exception while creating a public IAM sub group");
            throw e;
        }
    }

    /**
     * Creates a private IAM sub group under the given parent group
     * @param parentZGID : ZGID of parent group
     * @param superAdmin : ZUID of Super admin user
     * @param name : Name of the Group
     * @param description : Short description about group
     * @param syncStatus : whether service sync is enabled for the group
     */
    public String addPrivateIAMSubGroup (String parentZGID, String superAdmin, String name, String description, boolean syncStatus) throws IAMException {

        // No exposure check here, so a private subgroup may be created under a public or private
        // parent.
        UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parentZGID);
        
        // Validate Sub Groups Level and Hierarchy Count
        UnifiedGroupUtil.validateIAMGroupLevelAndHierarchy(parentGroup);
        String subGroupZGID = null;
        try {
            // Create Sub Group
            subGroupZGID = createPrivateGroup(parentGroup.getZAID(), superAdmin, name, description, syncStatus);
            // Link the newly created sub group with parent group
            UnifiedGroupUtil.linkSubGroupToGroup(parentGroup, Util.unifiedGroupAPI.getGroup(subGroupZGID));
            return subGroupZGID;
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Exception while creating a private IAM sub group");
            throw e;
        }
    }

    /**
     * Creates a public regulated IAM sub group under the given parent group
     * @param parentZGID : ZGID of parent group
     * @param superAdmin : ZUID of Super admin user
     * @param name : Name of the Group
     * @param description : Short description about group
     * @param syncStatus : whether service sync is enabled for the group
     */
    public String addPublicRegulatedIAMSubGroup (String parentZGID, String superAdmin, String name, String description, boolean syncStatus) throws IAMException {
        // An unresolvable ZUID falls back to the current user, but only for validation. The raw
        // superAdmin string is still passed to the create call.
        User superAdminUser = Util.USERAPI.getUserFromZUID(superAdmin);
        if(!IAMUtil.isValid(superAdminUser))
            superAdminUser = IAMUtil.getCurrentUser();

        UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parentZGID);
        if(parentGroup.getGroupExposure() == AccountsConstants.UnifiedGroupExposure.PRIVATE)
            throw new IAMException(IAMException.IAMErrorCode.UG139);

        // Validate Sub Groups Level and Hierarchy Count
        UnifiedGroupUtil.validateRegulatedGroupLevelAndHierarchy(parentGroup, superAdminUser);
        String subGroupZGID = null;
        try {
            // Create Sub Group
            subGroupZGID = createRegulatedPublicGroup(parentGroup.getZAID(), superAdmin, name, description, syncStatus);
            // Link sub group with Parent group 
            UnifiedGroupUtil.linkSubGroupToGroup(parentGroup, Util.unifiedGroupAPI.getGroup(subGroupZGID));
            return subGroupZGID;
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Exception while creating a public REGULATED IAM sub group");
            throw e;
        }
    }

    /**
     * Creates a private regulated IAM sub group under the given parent group
     * @param parentZGID : ZGID of parent group
     * @param superAdmin : ZUID of Super admin user
     * @param name : Name of the Group
     * @param description : Short description about group
     * @param syncStatus : whether service sync is enabled for the group
     */
    public String addPrivateRegulatedIAMSubGroup (String parentZGID, String superAdmin, String name, String description, boolean syncStatus) throws IAMException {

        User superAdminUser = Util.USERAPI.getUserFromZUID(superAdmin);
        if(!IAMUtil.isValid(superAdminUser))
            superAdminUser = IAMUtil.getCurrentUser();
        
        UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parentZGID);

        // Validate Sub Groups Level and Hierarchy Count
        UnifiedGroupUtil.validateRegulatedGroupLevelAndHierarchy(parentGroup, superAdminUser);
        String subGroupZGID = null;
        try {
            // Create Sub Group
            subGroupZGID = createRegulatedPrivateGroup(parentGroup.getZAID(), superAdmin, name, description, syncStatus);
            // Link the newly created sub group with parent group
            UnifiedGroupUtil.linkSubGroupToGroup(parentGroup, Util.unifiedGroupAPI.getGroup(subGroupZGID));
            return subGroupZGID;
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Exception while creating a Private REGULATED IAM sub group");
            throw e;
        }
    }

    /**
     * Used to create department sub group
     * @param parentZGID : ZGID of parent group
     * @param superAdmin : ZUID of Super admin user
     * @param name : Name of the Group
     * @param description : Short description about group
     * @param deptHead : ZUID of the department head
     * @param syncStatus : whether service sync is enabled for the group
     */
    public String addDepartmentSubGroup (String parentZGID, String superAdmin, String name, String description, String deptHead, boolean syncStatus) throws IAMException {

        UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parentZGID);
        if(parentGroup.getGroupType() != AccountsConstants.UnifiedGroupType.DEPARTMENT)
            throw new IAMException(IAMException.IAMErrorCode.UG140);

        User superAdminUser = Util.USERAPI.getUserFromZUID(superAdmin);
        if(!IAMUtil.isValid(superAdminUser))
            superAdminUser = IAMUtil.getCurrentUser();

        // super admin for other department shouldn't be allowed
        String deptId = UnifiedGroupUtil.getDeptIdFromUserExtendedInfo(superAdminUser);
        if(IAMUtil.isValidZid(deptId)) {
            throw new IAMException(IAMException.IAMErrorCode.UG134);
        }

        OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(parentGroup.getZAID()));
        // Without a valid org policy, both the per-level and hierarchy limits are skipped.
        if(IAMUtil.isValid(policy)){
            // Validate sub group count per level and department count in hierarchy
            UnifiedGroupUtil.validateMaximumAllowedSubGroupsPerLevel(parentGroup, policy.getMaxAllowedParentDepartmentsGroupsPerLevel());
            int maxGroupCountInHierarchy = UnifiedGroupUtil.getGroupParentHierarchyCount(parentGroup, 0, 0, null);
            // Uses >=, so a count equal to the policy maximum is already rejected. The null type
            // argument counts groups of every type.
            if (maxGroupCountInHierarchy >= policy.getMaxAllowedDepartmentsInHierarchy()) {
                throw new IAMException(IAMException.IAMErrorCode.UG124);
            }
        }

        String subGroupZGID = null;
        try {
            // Create Sub Group
            subGroupZGID = createDepartmentGroup(parentGroup.getZAID(), superAdminUser.getZuid(), name, description, deptHead, syncStatus);
            // Link the newly created sub group with parent group
            UnifiedGroupUtil.linkSubGroupToGroup(parentGroup, Util.unifiedGroupAPI.getGroup(subGroupZGID));
            return subGroupZGID;
        } catch(Exception e	) {
            LOGGER.log(Level.WARNING, "Exception while creating a Private REGULATED IAM sub group");
            throw e;
        }
    }

    
    /**
     * Used to link already created sub group to a parent group
     * @param parentZGID
     * @param childZGID
     * @return whether the sub group was linked
     * @throws IAMException
     */
    public boolean linkSubGroupToGroup (String parentZGID, String childZGID) throws IAMException {
	// An invalid or unknown child returns false. The parent is passed on without its own validity
	// check here.
	if(IAMUtil.isValidZid(childZGID)) {	    
	    UnifiedGroupVO childGroup = Util.unifiedGroupAPI.getGroup(childZGID);
            if(IAMUtil.isValid(childGroup)) {
		return UnifiedGroupUtil.validateAndLinkSubGroupToGroup(Util.unifiedGroupAPI.getGroup(parentZGID), childGroup);
	    }
	}
	return false;
    }
    
    /**
     * Used to add list of groups as a child to a paraent group
     * @param parentZGID
     * @param childZGIDs
     * @return true
     * @throws IAMException
     */
    public boolean linkSubGroupsToGroup (String parentZGID, String[] childZGIDs) throws IAMException {
        // A missing or empty array fails with UG107 before the parent is fetched.
        if(!IAMUtil.isValidArray(childZGIDs)) {
            throw new IAMException(IAMException.IAMErrorCode.UG107);
        }
        UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parentZGID);
        for(String childZGID : childZGIDs ) {
            // Entries that are not valid ZIDs are skipped silently. Links made for earlier entries
            // remain if a later entry throws.
            if(IAMUtil.isValidZid(childZGID)) {
                UnifiedGroupVO childGroup = Util.unifiedGroupAPI.getGroup(childZGID);
                if(!IAMUtil.isValid(childGroup)){
                    throw new IAMException(IAMException.IAMErrorCode.UG101); 
                }
                // Parent and child must share a ZAID, otherwise UG131.
                if(!parentGroup.getZAID().equals(childGroup.getZAID())) {
                    throw new IAMException(IAMException.IAMErrorCode.UG131);
                }
                // The link result is ignored, so the method returns true once the loop finishes.
                UnifiedGroupUtil.validateAndLinkSubGroupToGroup(parentGroup, childGroup);
            }
        }
        return true;
    }
    
    /**
     * Used to add list of existing groups as a same child to different parents
     * @param zaid
     * @param parentZGIDs
     * @param childZGID
     * @throws IAMException
     */
    @Override
    public boolean linkSubGroupToMultipleParents (String zaid, String[] parentZGIDs, String childZGID) throws IAMException {
        // An invalid child ZGID or an empty parent array fails with UG107.
        if(IAMUtil.isValidZid(childZGID) && IAMUtil.isValidArray(parentZGIDs)) {
            UnifiedGroupVO childGroup = Util.unifiedGroupAPI.getGroup(childZGID);
            try {
                // If the child group is not valid, nothing is linked and the method still returns
                // true.
                if(IAMUtil.isValid(childGroup)) {
                    for(String parentZGID : parentZGIDs) {
                        if(IAMUtil.isValidZid(parentZGID)) {
                            UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parentZGID);
                            if(!IAMUtil.isValid(parentGroup)){
                                throw new IAMException(IAMException.IAMErrorCode.UG101); 
                            }
                            // Each parent is compared with the supplied zaid, not with the child's
                            // ZAID.
                            if(!parentGroup.getZAID().equals(zaid)) {
                                throw new IAMException(IAMException.IAMErrorCode.UG131);
                            }
                            UnifiedGroupUtil.validateAndLinkSubGroupToGroup(parentGroup, childGroup);
                        }
                    }
                }
                return true;
            } catch(Exception e) {
                LOGGER.log(Level.WARNING, "Exception while linking a group to multiple parents");
                throw e;
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.UG107);
        }
    }

    /**
     * Used to unlink a sub group from a parent group
     * @param parentZGID
     * @param childZGID
     * @return whether the sub group was unlinked
     * @throws IAMException
     */
    public boolean unlinkSubGroupFromGroup (String parentZGID, String childZGID) throws IAMException {
        try {
            // An invalid child ZGID or unknown child group returns false instead of throwing.
            if(!IAMUtil.isValidZid(childZGID)) {
                return false;
            }
            UnifiedGroupVO childGroup = Util.unifiedGroupAPI.getGroup(childZGID);
            if(!IAMUtil.isValid(childGroup)) {
                return false;
            }
            return UnifiedGroupUtil.unlinkSubGroupFromGroup(Util.unifiedGroupAPI.getGroup(parentZGID), childGroup);
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Exception while Unlinking a group to a parent");
            throw e;
        } 
    }
    
    public boolean convertDepartmentToPublicIAMGroup(String zgid) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        // Only DEPARTMENT groups convert (UG144). Only immediate subgroups are checked below.
        if(group.getGroupType() != AccountsConstants.UnifiedGroupType.DEPARTMENT){
            throw new IAMException(IAMException.IAMErrorCode.UG144);
        }
        List<UnifiedGroupMemberVO> immediateChilds = Util.unifiedGroupAPI.getGroupMembers(group, AccountsConstants.UnifiedGroupMemberType.SUB_GROUP );
        if(IAMUtil.isValidCollection(immediateChilds)) {
            for(UnifiedGroupMemberVO immediateChild : immediateChilds) {
                // The member's ZUID field holds the subgroup's ZGID for SUB_GROUP members.
                UnifiedGroupVO childGroup = Util.unifiedGroupAPI.getGroup( immediateChild.getZuid());
                if(IAMUtil.isValid(childGroup)) {
                    // Departments or regulated groups as direct children block the conversion with
                    // UG145.
                    if(childGroup.getGroupType() == AccountsConstants.UnifiedGroupType.DEPARTMENT || childGroup.getGroupType() == AccountsConstants.UnifiedGroupType.REGULATED_IAMGROUP){
                        throw new IAMException(IAMException.IAMErrorCode.UG145); 
                    }
                }
            }
        }
        return UnifiedGroupUtil.validateHierarchyAndconvertDepartmentToGroup(group);
    }
    
    public boolean convertDepartmentToPrivateIAMGroup(String zgid) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if(group.getGroupType() != AccountsConstants.UnifiedGroupType.DEPARTMENT){
            throw new IAMException(IAMException.IAMErrorCode.UG144);
        }
        List<UnifiedGroupMemberVO> immediateChilds = Util.unifiedGroupAPI.getGroupMembers(group, AccountsConstants.UnifiedGroupMemberType.SUB_GROUP );
        if(IAMUtil.isValidCollection(immediateChilds)) {
            for(UnifiedGroupMemberVO immediateChild : immediateChilds) {
                UnifiedGroupVO childGroup = Util.unifiedGroupAPI.getGroup( immediateChild.getZuid());
                if(IAMUtil.isValid(childGroup)) {		    
                    if(childGroup.getGroupType() == AccountsConstants.UnifiedGroupType.DEPARTMENT || childGroup.getGroupType() == AccountsConstants.UnifiedGroupType.REGULATED_IAMGROUP){
                        throw new IAMException(IAMException.IAMErrorCode.UG145); 
                    }else if(childGroup.getGroupExposure() == AccountsConstants.UnifiedGroupExposure.PUBLIC){
                        throw new IAMException(IAMException.IAMErrorCode.UG139); 
                    }
                }
            }
        }
        return UnifiedGroupUtil.validateHierarchyAndconvertDepartmentToGroup(group);
    }
    
    public boolean convertIAMGroupToDepartment(String zgid) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        // Only IAMGROUP types can be converted. Anything else fails with UG146.
        if(group.getGroupType() != AccountsConstants.UnifiedGroupType.IAMGROUP){
            throw new IAMException(IAMException.IAMErrorCode.UG146);
        }
        List<UnifiedGroupVO> immediateParents = Util.unifiedGroupAPI.getImmediateParentGroups(group);
        if(IAMUtil.isValidCollection(immediateParents)) {
            for(UnifiedGroupVO immediateParent : immediateParents) {
                // Any immediate parent that is still a plain IAM group blocks the conversion with
                // UG140.
                if(immediateParent.getGroupType() == AccountsConstants.UnifiedGroupType.IAMGROUP){
                    throw new IAMException(IAMException.IAMErrorCode.UG140);
                }
            }
        }
        OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(group.getZAID()));
        if(IAMUtil.isValid(policy)){
            // Department counts above and below the group are summed. Reaching the policy limit
            // already fails. For example, with a limit of 4, a parent count of 1 plus a child
            // count of 3 is rejected.
            int totalGroupsInParentHierarchy = UnifiedGroupUtil.getGroupParentHierarchyCount(group, 0, 0, AccountsConstants.UnifiedGroupType.DEPARTMENT);
            int totalGroupsInChildHierarchy = UnifiedGroupUtil.getGroupChildHierarchyCount(group, 0, 0, AccountsConstants.UnifiedGroupType.DEPARTMENT);
            if (totalGroupsInParentHierarchy+totalGroupsInChildHierarchy >= policy.getMaxAllowedDepartmentsInHierarchy()) {
                throw new IAMException(IAMException.IAMErrorCode.UG124);
            }
        }
        // The search starts at VIEWER, so viewers still count as candidates. If the group has no
        // members, the head stays null.
        int highestRole = AccountsConstants.UnifiedGroupMemberRole.VIEWER.getValue();
        long oldestCreatedTime = Long.MAX_VALUE;
        String oldestMemberInHighestRole = null;
        // Picks the department head: the member with the highest role value, ties broken by the
        // earliest created time. A higher role resets the oldest time, so an earlier member with a
        // lower role never wins. Example: viewer at t=10, then a higher role at t=50 (reset, picks
        // t=50), then the same higher role at t=30 (replaces it). The result is the t=30 member.
        Iterator<UnifiedGroupMemberVO> allMembersInGroup = Util.unifiedGroupAPI.getGroupMembersIterator(group.getZGID());
        while(allMembersInGroup.hasNext()){
            UnifiedGroupMemberVO unifiedGroupMember = allMembersInGroup.next();
            if(unifiedGroupMember.getMemberRole().getValue() >= highestRole){
                // A higher role starts a new search for the oldest member
                if(unifiedGroupMember.getMemberRole().getValue() > highestRole){
                    oldestCreatedTime = Long.MAX_VALUE;
                }
                highestRole = unifiedGroupMember.getMemberRole().getValue();
                if(unifiedGroupMember.getCreatedTime() < oldestCreatedTime){
                    oldestCreatedTime = unifiedGroupMember.getCreatedTime() ;
                    oldestMemberInHighestRole = unifiedGroupMember.getZuid();
                }
            }
            // Runs in the first pass, before any write, so a member who already belongs to a
            // department rejects the conversion (UG116) with nothing changed.
            User user = Util.USERAPI.getUser(IAMUtil.getLong(unifiedGroupMember.getZuid()));
            if(IAMUtil.isValid(user) && IAMUtil.isValid(UnifiedGroupUtil.getDeptIdFromUserExtendedInfo(user))) {
                throw new IAMException(IAMException.IAMErrorCode.UG116); 
            }
        }
        Set<String> externalMembers = null;
        // The first pass consumed its iterator, so a fresh one is fetched for the write pass.
        allMembersInGroup = Util.unifiedGroupAPI.getGroupMembersIterator(group.getZGID());
        while(allMembersInGroup.hasNext()){
            UnifiedGroupMemberVO groupMember = allMembersInGroup.next();
            String zuid = groupMember.getZuid();
            // Every member who is not a viewer gets this group's ZGID as their department id. The
            // write uses the group's ZAID even for members from another ZAID.
            if( groupMember.getMemberRole() != AccountsConstants.UnifiedGroupMemberRole.VIEWER ) {
                Accounts.UserExtendedInfoURI userExtendedInfoURI = Accounts.getUserExtendedInfoURI(group.getZAID(), zuid);
                AccountsProto.Account.User.UserExtendedInfo.Builder userExtendedInfoBuilder = AccountsProto.Account.User.UserExtendedInfo.newBuilder().setDeptId(group.getZGID());
                RestProtoUtil.PUT(userExtendedInfoURI, userExtendedInfoBuilder.build());
            }
            // Members whose ZAID differs from the group's are collected and removed after the
            // loop. Their department ids may already have been written above.
            if(!groupMember.getZAID().equals(group.getZAID())) {
                if(!IAMUtil.isValidCollection(externalMembers)) {
                    externalMembers = new HashSet<>();
                }
                externalMembers.add(groupMember.getZuid());
            }
        }
        // A non-empty result from deleteGroupMembers aborts with UG115. Department ids written in
        // the loop stay in place.
        if(IAMUtil.isValidCollection(externalMembers) && IAMUtil.isValidCollection(Util.unifiedGroupAPI.deleteGroupMembers(zgid, externalMembers))) {
            throw new IAMException(IAMException.IAMErrorCode.UG115);
        }
        Accounts.UnifiedGroupURI unifiedGroupURI = Accounts.getUnifiedGroupURI(group.getZAID(), group.getZGID());
        // The group type and head change last, only after every check and member update has
        // passed.
        AccountsProto.Account.UnifiedGroup unifiedGroupbuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupType(AccountsConstants.UnifiedGroupType.DEPARTMENT.getValue()).setDepartmentHead(oldestMemberInHighestRole).build();
        RestProtoUtil.PUT(unifiedGroupURI, unifiedGroupbuilder);
        return true;
    }
    
    /**
     * The REST proto layer offers no iterators, so every iterator method throws.
     */
    public Iterator<UnifiedGroupVO> getOrgGroupsIterator(String zoid) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<UnifiedGroupVO> getGroupsByNameIterator(String zoid, String groupName) throws IAMException {
         throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<UnifiedGroupVO> getUserGroupsIterator(String zoid, String zuid) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<UnifiedGroupVO> getGroupsByNamePatternIterator(String zoid, String pattern, Criteria.Comparator comparator) throws IAMException{
         throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<UnifiedGroupMemberVO> getRealmMembersIterator(UnifiedGroupVO group, String realmName) throws IAMException {
         throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    @Override
    public Iterator<UnifiedGroupMemberVO> getGroupMembersIterator(String zgid) throws IAMException {
         throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<UnifiedGroupMemberVO> getGroupMembersWithRoleIterator(String zgid,AccountsConstants.UnifiedGroupMemberRole memberRole) throws IAMException {
         throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    @Override
    public Iterator<UnifiedGroupMemberVO> getSmartGroupManualMembersIterator(String zgid) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }
    
    private static final Logger LOGGER = Logger.getLogger(UnifiedGroupAPIRestProtoImpl.class.getName());
}
