package com.adventnet.iam.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.UnifiedGroupAPI;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface UnifiedGroupInternalAPI extends UnifiedGroupAPI {

	/**
	 * Internal API used to create a unified group.
	 * @param groupName String
	 * @param groupType UnifiedGroupType
	 * @param dcID String
	 * @param service String
	 * @param description String
	 * @param email String
	 * @param exposure UnifiedGroupExposure
	 * @param mandatoryJoin boolean
	 * @return String
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.EnableTransaction
	public String createGroup(String groupName, AccountsConstants.UnifiedGroupType groupType, String dcID, String service, String description,
			String email, AccountsConstants.UnifiedGroupExposure exposure, boolean mandatoryJoin) throws IAMException;

	/**
	 * Internal API used to create a unified group with its members.
	 * @param groupName String
	 * @param groupType UnifiedGroupType
	 * @param dcID String
	 * @param service String
	 * @param description String
	 * @param email String
	 * @param exposure UnifiedGroupExposure
	 * @param mandatoryJoin boolean
	 * @return Map<String,Set<String>>
	 * @throws IAMException
	 */
	public Map<String,Set<String>> createGroupWithMembers(String groupName, AccountsConstants.UnifiedGroupType groupType, String dcID, String service, String description,
			String email, AccountsConstants.UnifiedGroupExposure exposure, boolean mandatoryJoin, Set<String> owners, Set<String> admins, Set<String> members, Set<String> moderators) throws IAMException;
	/**
	 * It is used to create department without creating super admin.(Helpful in migration scenario)
	 * @param departmentName
	 * @param orgId
	 * @param service
	 * @param description
	 * @param isMandatoryJoin
	 * @return
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.EnableTransaction
	public String createDepartmentWithoutSuperAdmin(String departmentName, String orgId, String service,
			String description, boolean isMandatoryJoin) throws IAMException;

	/**
	 * It retrieves the parents for the given group
	 * @param childGroup
	 * @throws IAMException
	 * @return List<UnifiedGroupVO>
	 */
	public List<UnifiedGroupVO> getImmediateParentGroups(UnifiedGroupVO childGroup) throws IAMException;

	/**
	 * Adds a member to the unified group. Every group have an owner, admin and members with different privileges.
	 * @param groupId String
	 * @param zuid String
	 * @param memberZaid
	 * @param role UnifiedGroupMemberRole
	 * @param mandatoryJoinRequested boolean
	 * @return boolean
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.EnableTransaction
	public boolean addGroupMemberCommon(String groupId, String zuid, String memberZaid, AccountsConstants.UnifiedGroupMemberRole role,
			boolean mandatoryJoinRequested) throws IAMException;

	/**
	 * Accepts the private invitation that addedBy sent to emailId: adds that email's user to the group with the role and marks the invitation accepted.
	 * @return false when the group, the user or the invitation is none
	 */
	@IAMAPIAccessHandler.EnableTransaction
	public boolean confirmGroupMembership(String zgid, String role, String emailId, String addedBy) throws IAMException;

	/**
	 * Returns the member belonging to the group.
	 * @param unifiedGroupVO UnifiedGroupVO
	 * @param zuid String
	 * @return UnifiedGroupMemberVO
	 * @throws IAMException
	 */
	public UnifiedGroupMemberVO getGroupMember(UnifiedGroupVO unifiedGroupVO, String zuid) throws IAMException;
	/**
	 * This API is used to fetch the group member irrespective of the status.
	 * @param group
	 * @param memberZaid
	 * @return
	 * @throws IAMException
	 */
	public UnifiedGroupMemberVO getGroupMemberIrrespectiveOfStatus(UnifiedGroupVO group, String memberZaid) throws IAMException;
	/**
	 * It is used to fetch the realm details for the given zgrid
	 * @param zgrid
	 * @param dcID
	 * @return
	 * @throws IAMException
	 */
	public UnifiedGroupRealmVO getGroupRealmFromZgrid(String zgrid,String dcID) throws IAMException;
	/**
	 * Returns the realm of the group with the given realm id
	 * @param unifiedGroup UnifiedGroupVO
	 * @param realmId String
	 * @return UnifiedGroupRealmVO
	 * @throws IAMException
	 */
	public UnifiedGroupRealmVO getGroupRealm(UnifiedGroupVO unifiedGroup, String realmId) throws IAMException;

	/**
	 * Returns the members in the realm.
	 * @param unifiedGroup UnifiedGroupVO
	 * @param realmId String
	 * @param offset int
	 * @param limit int
	 * @return List<UnifiedGroupMemberVO>
	 * @throws IAMException
	 */
	public List<UnifiedGroupMemberVO> getMembersInTheRealm(UnifiedGroupVO unifiedGroup, String realmId,
			int offset, int limit) throws IAMException;

	/**
	 * API to link a sub group. Supports single as well as multi parent linking
	 * @param zuid
	 * @param parentGroupIds
	 * @param subGroupId
	 * @return
	 */
	@IAMAPIAccessHandler.RoleConfig(allowedOrgRoles="0,1,2")
	@IAMAPIAccessHandler.UnifiedGroupRoleConfig(apiType=AccountsConstants.UnifiedGroupACLValidationAPIType.SUB_GROUP_CREATION_API,
				orgPolicies={OrgPolicy.Policy.ADD_UNIFIED_SUB_GROUP},groupPolicies={UnifiedGroupPolicyVO.UnifiedGroupPolicies.ADD_UNIFIED_SUB_GROUP},
				supportedIAMRoles= {"IAMAdmininistrator", "IAMSupportAdmin"}
			)
	@IAMAPIAccessHandler.EnableTransaction
	public boolean linkSubGroupToMultipleParents(@IAMAPIAccessHandler.zaid String zuid,String[] parentGroupIds, String subGroupId) throws IAMException;
	
	/**
	 * This API is used to fetch the sub group members of the given group with the given zgpmtype.
	 * @param group
	 * @param zgpmType
	 * @return
	 * @throws IAMException
	 */
	public List<UnifiedGroupMemberVO> getGroupMembers(UnifiedGroupVO group, AccountsConstants.UnifiedGroupMemberType zgpmType) throws IAMException;

	/**
	 * The members of a group of the given member type (members or sub groups), one by one.
	 */
	public Iterator<UnifiedGroupMemberVO> getGroupMembersIterator(UnifiedGroupVO group, AccountsConstants.UnifiedGroupMemberType zgpmType) throws IAMException;
	/**
     * API to fetch a policy for a group. If a policy is not configured, then the policy is prescribed from the org policy that is configured for the group.  
     * @param group
     * @param policy
     * @return
     * @throws IAMException
     */
    public UnifiedGroupPolicyVO getGroupPolicy(UnifiedGroupVO group, UnifiedGroupPolicyVO.UnifiedGroupPolicies policy) throws IAMException;
    /**
     * This API is used to fetch the policy details for the given group and policy from db only.
     * @param group
     * @param policy
     * @return
     * @throws IAMException
     */
    public UnifiedGroupPolicyVO getGroupPolicyFromDB(UnifiedGroupVO group, UnifiedGroupPolicyVO.UnifiedGroupPolicies policy) throws IAMException;
	/**
	 * This API is used to update the smart group exposure(Public/Private only)
	 * @param groupId
	 * @param exposure
	 * @return
	 * @throws IAMException
	 */
	public boolean updateSmartGroupExposure(String groupId, AccountsConstants.UnifiedGroupExposure exposure) throws IAMException;
	/**
	 * Fetches all the smart formulae in the particular group. 
	 * Whether the account has zgpmacl perm or not can be checked in the frontend
	 * @param unifiedGroupVO
	 * @return
	 * @throws IAMException
	 */
	public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(UnifiedGroupVO unifiedGroupVO) throws IAMException;
	
	/**
	 * Fetches all smart groups in the org. Assumes that access check has to be bypassed
	 * @param zoid
	 * @return
	 * @throws IAMException
	 */
	public List<UnifiedGroupVO> getAllIAMSmartGroupsInTheOrg(String zoid) throws IAMException ;
	
	
	

}
