/*
 * Extends the contract inherited from UnifiedGroupAPI with lookups that take a group value object
 * or a string id and return members, realms, policies, smart formulae or groups, plus one exposure
 * update; every method reports failure through IAMException.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.UnifiedGroupAPI;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.zoho.accounts.AccountsConstants;

import java.util.List;

public interface UnifiedGroupInternalAPI extends UnifiedGroupAPI {

	UnifiedGroupMemberVO getGroupMember(UnifiedGroupVO group, String user) throws IAMException;
	UnifiedGroupMemberVO getGroupMemberIrrespectiveOfStatus(UnifiedGroupVO group, String user) throws IAMException;
	UnifiedGroupRealmVO getGroupRealmFromZgrid(String zgrid, String department) throws IAMException;
	UnifiedGroupRealmVO getGroupRealm(UnifiedGroupVO group, String department) throws IAMException;
	/**
	 * offset and count are plain ints passed to the implementation, which decides how zero or
	 * negative values behave.
	 */
	List<UnifiedGroupMemberVO> getMembersInTheRealm(UnifiedGroupVO group, String department, int offset, int count) throws IAMException;

	public UnifiedGroupPolicyVO getGroupPolicy(UnifiedGroupVO unifiedGroup, UnifiedGroupPolicyVO.UnifiedGroupPolicies policyName) throws IAMException;
	/**
	 * Takes the same parameters as getGroupPolicy, so nothing in the signature separates the two.
	 */
	public UnifiedGroupPolicyVO getGroupPolicyFromDB(UnifiedGroupVO group, UnifiedGroupPolicyVO.UnifiedGroupPolicies policyName) throws IAMException;
	/**
	 * Identifies the group by string id rather than UnifiedGroupVO and returns only a boolean
	 * outcome.
	 */
	public boolean updateSmartGroupExposure(String zgId, AccountsConstants.UnifiedGroupExposure exposure) throws IAMException;
	public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(UnifiedGroupVO group) throws IAMException;
	public List<UnifiedGroupVO> getAllIAMSmartGroupsInTheOrg(String orgId) throws IAMException;

}
