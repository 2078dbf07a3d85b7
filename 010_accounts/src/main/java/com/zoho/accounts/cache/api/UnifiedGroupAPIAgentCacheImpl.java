/*
 * Fills the UnifiedGroupAPIAgentCache contract without reading any cache. Every method, whatever
 * its arguments, throws IAMException with AGENT_CACHE_MISS_404 and never looks at its parameters.
 * So no group, member, invitation, policy, property, smart formula, logo, count or sync setting is
 * ever returned from here, and each call reports a cache miss to its caller.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.UnifiedGroupAPIAgentCache;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupPrivateInvitationVO;
import com.adventnet.iam.UnifiedGroupPropsVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupSyncServicesVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;

import java.util.List;

public class UnifiedGroupAPIAgentCacheImpl implements UnifiedGroupAPIAgentCache {
	@Override
	public UnifiedGroupVO getGroup(String zgid) throws IAMException {
		// The zgid is not checked or used, so null or empty ids raise the same cache miss as valid
		// ones.
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupVO> getAllGroupsInOrg(String zoid, int start, int limit) throws IAMException {
		// The start and limit paging values are never read, so out-of-range values produce no
		// separate error.
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupVO> getGroups(String zoid, String[] zgids) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupVO> getGroupsByName(String zoid, String groupName, int start, int limit) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupVO> getAllGroupsOfUser(String zoid, String zuid, int start, int limit) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupVO> getGroupsByNamesContainingPattern(String zoid, String pattern, Criteria.Comparator pattComparator,
		int start, int limit) throws IAMException {
		// The pattern and its comparator are ignored, so no pattern match is ever attempted here.
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public boolean isGroupLogoExists(String zgid) throws IAMException {
		// This boolean check never answers true or false: it always signals a cache miss instead.
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo getGroupLogo(String ZGID) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public long getOrgGroupsCount(String ZOID, List<AccountsConstants.UnifiedGroupType> group_type, List<AccountsConstants.UnifiedSmartGroup> smartgrouptype) throws IAMException {
		// The count is never computed, not even as zero, because the call always throws.
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public UnifiedGroupPrivateInvitationVO getPrivateInvitation(String ZGID, String invite_mail, String added_by) throws IAMException {
		// The invite mail and the added-by value are not consulted, so there is no per-invitation
		// lookup.
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupPrivateInvitationVO> getPrivateInvitationsForGroup(String ZGID) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupMemberVO> getInvitedMembers(String ZGID) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public UnifiedGroupRealmVO getGroupRealm(String ZGID, String addon_service) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public UnifiedGroupMemberVO getGroupMember(String ZGID, String ZUID) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupMemberVO> getAllMembersInGroup(String zgid, int start, int limit) throws IAMException {
		// Member listings, whether paged, filtered by role or status, or picked by ZUID, all end
		// in this same miss.
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupMemberVO> getGroupMembers(String ZGID, String[] ZUIDs) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupMemberVO> getGroupMembersWithRole(String ZGID, AccountsConstants.UnifiedGroupMemberRole role_type, int start, int limit) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupMemberVO> getGroupMemberBasedOnStatusAndRole(String zgid, AccountsConstants.UnifiedGroupMemberStatus member_status, AccountsConstants.UnifiedGroupMemberRole member_role, int start, int limit) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupMemberVO> getGroupMemberBasedOnRoles(String zgid, List<AccountsConstants.UnifiedGroupMemberRole> member_roles, int start, int limit) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public UnifiedGroupPolicyVO getGroupPolicy(String zgid, UnifiedGroupPolicyVO.UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
		// The policy enum is not read, so every policy kind gives the same miss.
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupPolicyVO> getAllGroupPolicies(String zgid) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupPropsVO> getAllPropsInAGroup(String zgid) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public UnifiedGroupPropsVO getProperty(String zgid, String key) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public UnifiedGroupSmartFormulaVO getSmartFormula(String zgid, String zgsmid) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(String ZGID) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupMemberVO> getManualMembersOfSmartGroup(String zgid, int start, int limit) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public long getGroupMembersCount(String ZGID, List<AccountsConstants.UnifiedGroupMemberStatus> member_status, List<AccountsConstants.UnifiedGroupMemberRole> member_role) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupVO> getGroupsbyServiceResourceid(String zoid, long serviceResourceId) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, int groupType) throws IAMException {
		// All three getGroupSyncServiceSettings overloads behave alike, whatever the group type,
		// service resource type or allServices flag.
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, int groupType, int serviceResourceType) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, boolean allServices) throws IAMException {
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	@Override
	public List<UnifiedGroupVO> getImmediateParentGroups(String zgid) throws IAMException {
		// Parent-group lookups also raise the cache miss and never return a list, not even an
		// empty one.
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}
}
