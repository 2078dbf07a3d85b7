/*
 * Declares the lookups of unified groups: groups by id, name, name pattern, user or service
 * resource, and their members, invitations, realms, policies, properties, smart formulas, logos,
 * sync settings, counts and parent groups. List calls that take start and limit return one page of
 * results; every call reports failure by throwing IAMException.
 */
package com.adventnet.iam;

import com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup;
import com.zoho.resource.Criteria;
import java.util.List;

/**
 * The unified group calls that the agent cache (UnifiedGroupAPIAgentCacheImpl) answers from the
 * cache; UnifiedGroupAPI holds the rest.
 */
public interface UnifiedGroupAPIAgentCache {


    UnifiedGroupVO getGroup(String zgid) throws IAMException;

	public List<UnifiedGroupVO> getAllGroupsInOrg(String zoid, int start, int limit) throws IAMException;

	/**
	 * Takes several group ids of one org at once, with no paging.
	 */
	public List<UnifiedGroupVO> getGroups(String zoid, String[] zgids) throws IAMException;

	public List<UnifiedGroupVO> getGroupsByName(String zoid, String groupName, int start, int limit) throws IAMException;

	public List<UnifiedGroupVO> getAllGroupsOfUser(String zoid, String zuid, int start, int limit) throws IAMException;

	/**
	 * pattComparator sets how pattern is compared with the group names.
	 */
	public List<UnifiedGroupVO> getGroupsByNamesContainingPattern(String zoid, String pattern, Criteria.Comparator pattComparator, int start, int limit) throws IAMException;

    boolean isGroupLogoExists(final String zgid) throws IAMException;

    /**
     * The logo comes back as the protobuf UnifiedGroupLogo message; isGroupLogoExists asks only
     * whether one is there.
     */
    AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo getGroupLogo(final String zgid) throws IAMException;

	/**
	 * The two lists narrow the count by group type and by smart group kind.
	 */
	public long getOrgGroupsCount(String ZOID, List<AccountsConstants.UnifiedGroupType> group_type, List<AccountsConstants.UnifiedSmartGroup> smartgrouptype) throws IAMException;

	/**
	 * Finds one invitation by group, invited mail and the member who added it.
	 */
	public UnifiedGroupPrivateInvitationVO getPrivateInvitation(String ZGID, String invite_mail, String added_by) throws IAMException;

	public List<UnifiedGroupPrivateInvitationVO> getPrivateInvitationsForGroup(String ZGID) throws IAMException;

	public List<UnifiedGroupMemberVO> getInvitedMembers(String ZGID) throws IAMException;

    UnifiedGroupRealmVO getGroupRealm(final String zgid, final String realmName) throws IAMException;

    UnifiedGroupMemberVO getGroupMember(String zgid, String zuid) throws IAMException;

	public List<UnifiedGroupMemberVO> getAllMembersInGroup(String zgid, int start, int limit) throws IAMException;

	public List<UnifiedGroupMemberVO> getGroupMembers(String ZGID, String[] ZUIDs) throws IAMException;

	public List<UnifiedGroupMemberVO> getGroupMembersWithRole(String ZGID, AccountsConstants.UnifiedGroupMemberRole role_type, int start, int limit) throws IAMException;

	/**
	 * Narrows by one status and one role together, unlike getGroupMemberBasedOnRoles, which takes
	 * a list of roles.
	 */
	public List<UnifiedGroupMemberVO> getGroupMemberBasedOnStatusAndRole(String zgid, AccountsConstants.UnifiedGroupMemberStatus member_status, AccountsConstants.UnifiedGroupMemberRole member_role, int start, int limit) throws IAMException;

	public List<UnifiedGroupMemberVO> getGroupMemberBasedOnRoles(String zgid, List<AccountsConstants.UnifiedGroupMemberRole> member_roles, int start, int limit) throws IAMException;

    /**
     * ugPolicyEnum names the policy to read; UnifiedGroupPolicies also holds the value each policy
     * has while the group stores none.
     */
    UnifiedGroupPolicyVO getGroupPolicy(String zgid, UnifiedGroupPolicies ugPolicyEnum) throws IAMException;

	public List<UnifiedGroupPolicyVO> getAllGroupPolicies(String zgid) throws IAMException;

	public List<UnifiedGroupPropsVO> getAllPropsInAGroup(String zgid) throws IAMException;

	public UnifiedGroupPropsVO getProperty(String zgid, String key) throws IAMException;

    UnifiedGroupSmartFormulaVO getSmartFormula(String zgid, String zgsfid) throws IAMException;

    List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(String zgid) throws IAMException;

	public List<UnifiedGroupMemberVO> getManualMembersOfSmartGroup(String zgid, int start, int limit) throws IAMException;

	/**
	 * Counts the members of one group, narrowed by the given lists of statuses and roles.
	 */
	public long getGroupMembersCount(String ZGID, List<AccountsConstants.UnifiedGroupMemberStatus> member_status, List<AccountsConstants.UnifiedGroupMemberRole> member_role) throws IAMException;

	public List<UnifiedGroupVO> getGroupsbyServiceResourceid(String zoid, long serviceResourceId) throws IAMException;

	/**
	 * Three overloads read a group's sync settings: by group type, by group type and service
	 * resource type, or with the allServices flag in place of any type.
	 */
	public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, int groupType) throws IAMException;

	public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, int groupType, int serviceResourceType) throws IAMException;

	public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, boolean allServices) throws IAMException;

	/**
	 * Returns the groups that zgid is linked under, whose ids linkSubGroupToMultipleParents takes
	 * as parentZGIDs.
	 */
	public List<UnifiedGroupVO> getImmediateParentGroups(String zgid) throws IAMException;
}
