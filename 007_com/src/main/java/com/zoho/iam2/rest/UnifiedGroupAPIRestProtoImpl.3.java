package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberType;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class UnifiedGroupAPIRestProtoImpl extends Cacheable implements UnifiedGroupInternalAPI {
	
	//Group member API's
	
	/**
	* {@inheritDoc}
	*/
	public boolean addUserToGroup(String zgid, String realmName, String zuid, UnifiedGroupMemberRole memberRole) throws IAMException {
		return Util.unifiedGroupAPI.addGroupMemberCommon(zgid, zuid, realmName, memberRole, false);
	}
	
	/**
	* {@inheritDoc}
	*/
	public Set<String> addUsersToGroup(String zgid, String realmName, Set<String> zuids, UnifiedGroupMemberRole memberRole) throws IAMException {
		// Realm, role and the smart-group check run once for the whole batch. A failure here
		// throws before any member is added.
		if(!IAMUtil.isValid(realmName)) {
			throw new IAMException(IAMException.IAMErrorCode.UGRLM104);
		}
		if(!IAMUtil.isValid(memberRole)) {
			throw new IAMException(IAMException.IAMErrorCode.UGM109);
		}
		if(memberRole == UnifiedGroupMemberRole.SUPERADMIN) {
			throw new IAMException(IAMException.IAMErrorCode.UGM125);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(group.isSmartGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGM119);
		}
		Set<String> missedZuids = null;
		if(IAMUtil.isValidCollection(zuids)) {
			missedZuids = new HashSet<>();
			for(String zuid:zuids) {
				try {
					// Each zuid is added on its own. Any exception, IAMException included, only
					// marks that zuid as missed, so one bad zuid never stops the rest.
					if(!Util.unifiedGroupAPI.addGroupMemberCommon(zgid, zuid, realmName, memberRole, false)) missedZuids.add(zuid);
				}
				catch(Exception e) {
					missedZuids.add(zuid);
				}
			}
		}
		// Returns null rather than an empty set when every zuid was added or none were given.
		// Callers must treat null as full success.
		if(IAMUtil.isValid(missedZuids)) {
			return missedZuids;
		}
		return null;
	}
	
	/**
	* {@inheritDoc}
	*/
	public boolean addExternalUserToGroup(String zgid, String realmName, String zuid) throws IAMException {
		// External users are always added as VIEWER. The role is not a parameter.
		return Util.unifiedGroupAPI.addGroupMemberCommon(zgid, zuid, realmName, UnifiedGroupMemberRole.VIEWER, true);
	}

	/**
	* {@inheritDoc}
	*/
	public boolean updateDepartmentHead(String zgid, String deptHeadZuid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.UG101);
		}
		User currentUser = IAMUtil.getCurrentUser();
		// Only a user of the group's own account, matched by ZAID, may change the department head.
		// This needs a current user to be present.
		if(!group.getZAID().equals(currentUser.getZaid())) {
			throw new IAMException(IAMException.IAMErrorCode.ACL11);
		}
		if(!IAMUtil.isValid(deptHeadZuid)) {
			throw new IAMException(IAMException.IAMErrorCode.D110);
		}
		if(!group.isDept()) {
			throw new IAMException(IAMException.IAMErrorCode.UG148);
		}
		Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(),zgid);
		// The body carries only the department head field for the PUT.
		AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setDepartmentHead(deptHeadZuid);
		RestProtoUtil.PUT(groupURI, groupBuilder.build());
		return true;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public boolean deleteGroupMember(String zgid, String zuid) throws IAMException {
		if(IAMUtil.isValid(zgid) && IAMUtil.isValid(zuid)) {
			UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
			if(IAMUtil.isValid(group)) {
				// Subgroup memberships are removed first, depth-first, and only then this group's
				// own row. If any subgroup delete returns false, UGM124 is thrown and this group's
				// membership stays. Subgroups already handled before the failure stay deleted.
				if(group.isRegulatedIAMGroup()) {
					/*
					 * If group member belongs to an internal group, we must delete it from all its subgroups recursively.
					 */
					List<UnifiedGroupMemberVO> subGroups = Util.unifiedGroupAPI.getGroupMembers(group,  UnifiedGroupMemberType.SUB_GROUP);
					if(IAMUtil.isValid(subGroups)) {
						for(UnifiedGroupMemberVO subGroup:subGroups) {
							if(!deleteGroupMember(subGroup.getZGID(), zuid)) {
								throw new IAMException(IAMException.IAMErrorCode.UGM124);
							}
						}		
					}
				}
				Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@", zuid);
				groupMemberURI.addAttribute("exclude.group.member.status.validation", true); //To allow deleting members irrespective of their status
				return RestProtoUtil.DELETE(groupMemberURI);
			}
		}
		return false;
	}
	
	/**
	* {@inheritDoc}
	*/
	@Override
	public Set<String> deleteGroupMembers(String zgid, Set<String> zuids) throws IAMException{
		if(IAMUtil.isValid(zgid) && IAMUtil.isValidCollection(zuids)) {
			Set<String> missedZuids = new HashSet<>() ;
			for(String zuid:zuids) {
				try {
					// The call goes through Util.unifiedGroupAPI, so each zuid gets that
					// implementation's delete, including its subgroup recursion. Null means all
					// zuids were deleted or the input was invalid.
					if(!Util.unifiedGroupAPI.deleteGroupMember(zgid, zuid)) missedZuids.add(zuid);
				}
				catch(Exception e) {
					missedZuids.add(zuid);
				}
			}
			if(IAMUtil.isValidCollection(missedZuids)) {
				return missedZuids;
			}
		}
		return null;
	}
	
	/**
	* {@inheritDoc}
	*/
	@Override
	public UnifiedGroupMemberVO getGroupMember(String zgid, String zuid) throws IAMException {
		if(IAMUtil.isValid(zuid)  && IAMUtil.isValid(zgid)) {
			UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
			return Util.unifiedGroupAPI.getGroupMember(group, zuid);
		}
		return null;
	}
	
	/**
	* {@inheritDoc}
	*/
	@Override
	public UnifiedGroupMemberVO getGroupMember(UnifiedGroupVO group, String zuid) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		if(!IAMUtil.isValid(zuid)) {
			return null;
		}
        User user =	Util.USERAPI.getUserFromZUID(zuid);
        if(!IAMUtil.isValid(user)) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
		// Only ACTIVE members are returned. An unknown zuid throws U101 before the group is
		// queried, while a missing membership is left to the GET.
		Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@",zuid).getQueryString().
				setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.ACTIVE.getValue())).build();
		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberProtoObject = (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember)RestProtoUtil.GET(groupMemberURI);
		return ProtoToZliteUtil.toUnifiedGroupMemberVO(groupMemberProtoObject);
	}
	
	/**
	* {@inheritDoc}
	*/
	public List<UnifiedGroupMemberVO> getAllMembersInGroup(String zgid, int start, int limit) throws IAMException{
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		Accounts.UnifiedGroupMemberURI membersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),zgid,"_@DOUBLE_SLASH@").getQueryString().
				setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.ACTIVE.getValue())).build();
		return ProtoToZliteUtil.toUnifiedGroupMembersVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[]) RestProtoUtil.getAllMessages
				(membersURI,start,limit));
	}
	
	/**
	* {@inheritDoc}
	*/
	public List<UnifiedGroupMemberVO> getGroupMembers(String zgid, String[] zuids) throws IAMException{
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		if(!IAMUtil.isValidArray(zuids)) {
			return null;
		}
		String[] limitedZUIDs  = zuids;
		int maxFetchLimit = AccountsConfiguration.GET_UNIFIED_GROUP_MEMBERS_BY_ZUIDS_LIMIT.toIntValue();
		// Zuids beyond the configured limit are silently ignored. For example, with a limit of 50
		// and 80 zuids, only the first 50 are looked up.
		if(zuids.length > maxFetchLimit) {
			limitedZUIDs = new String[maxFetchLimit];
			System.arraycopy(zuids, 0, limitedZUIDs, 0, maxFetchLimit);
		}
		List<UnifiedGroupMemberVO> groupMembers = new ArrayList<>();
		for(String zuid:limitedZUIDs) {
			// A failed lookup for one zuid is skipped. The result can be an empty list, but it is
			// never null once the group and array are valid.
			try {
				UnifiedGroupMemberVO groupMember = Util.unifiedGroupAPI.getGroupMember(group,zuid);
				if(IAMUtil.isValid(groupMember)) {
					groupMembers.add(groupMember);
				}
			}
			catch(Exception e) {
			}
		}
		return groupMembers;
	}
	
	/**
	* {@inheritDoc}
	*/
	public List<UnifiedGroupMemberVO> getGroupMembersWithRole(String zgid, UnifiedGroupMemberRole memberRole, int start, int limit) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		// memberRole must be non-null because its value is read here. Matches must have that role
		// and also be ACTIVE.
		Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@").getQueryString().
				setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE, memberRole.getValue()).
						and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.ACTIVE.getValue()))).build();
		return ProtoToZliteUtil.toUnifiedGroupMembersVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[])RestProtoUtil.getAllMessages
				(groupMembersURI, start, limit));
	}
	
	/**
	* {@inheritDoc}
	*/
	@Override
	public UnifiedGroupMemberVO getGroupMemberIrrespectiveOfStatus(UnifiedGroupVO group, String zuid) throws IAMException {
		if(IAMUtil.isValid(group) && IAMUtil.isValid(zuid)) {
			// No status criteria are set, so a member is returned in any status.
			Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@",zuid);
			return ProtoToZliteUtil.toUnifiedGroupMemberVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember)RestProtoUtil.GET(groupMembersURI));
		}
		return null;
	}
	
	/**
	* {@inheritDoc}
	*/
	public long getGroupMembersCount(String zgid, List<UnifiedGroupMemberStatus> memberStatuses, List<UnifiedGroupMemberRole> memberRoles) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			// An unknown group counts as 0 instead of throwing.
			return 0;
		}
		Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),zgid,"_@DOUBLE_SLASH@");
		// Only rows of type MEMBER are counted, so subgroup rows are excluded. A null or empty
		// status or role list adds no filter on that field. For example, statuses [ACTIVE,
		// INACTIVE] become IN on their two integer values.
		Criteria memberCriteria = new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_TYPE, Criteria.Comparator.EQUALS, UnifiedGroupMemberType.MEMBER.getValue());
		if(IAMUtil.isValidCollection(memberStatuses)) {
			List<Integer> statuses = memberStatuses.stream().map(status -> status.getValue()).collect(Collectors.toList());
			memberCriteria = memberCriteria.and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, Criteria.Comparator.IN, statuses.toArray()));
		}
		if(IAMUtil.isValidCollection(memberRoles)) {
			List<Integer> roles = memberRoles.stream().map(role -> role.getValue()).collect(Collectors.toList());
			memberCriteria = memberCriteria.and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE, Criteria.Comparator.IN, roles.toArray()));
		}
		return RestProtoUtil.COUNT(groupMembersURI.getQueryString().setCriteria(memberCriteria).build());
	}
	
	/**
	 * Returns members of a group corresponding to the specified member type.
	 * @param group
	 * @param memberType - type of member such as SubGroup, Member, etc.
	 * @return
	 * @throws IAMException
	 */
	@Override
	public List<UnifiedGroupMemberVO> getGroupMembers(UnifiedGroupVO group, UnifiedGroupMemberType memberType) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		// No status filter and no start or limit are applied, so inactive rows of this type are
		// included.
		Accounts.UnifiedGroupMemberURI subGroupsURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@").getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_TYPE, memberType.getValue())).build();
		return ProtoToZliteUtil.toUnifiedGroupMembersVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[])RestProtoUtil.getAllMessages(subGroupsURI));
	}
	
	/**
	* {@inheritDoc}
	*/
	public boolean updateGroupMemberRole(String zgid, String zuid, UnifiedGroupMemberRole role) throws IAMException{
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.UG101);
		}
		if(!IAMUtil.isValid(role)) {
			throw new IAMException(IAMException.IAMErrorCode.UGM109);
		}
		// SUPERADMIN is refused with the same code as an invalid role, UGM109. This differs from
		// addUsersToGroup, which uses UGM125.
		if(role == UnifiedGroupMemberRole.SUPERADMIN) {
			throw new IAMException(IAMException.IAMErrorCode.UGM109);
		}
		// When Util.unifiedGroupAPI is this class, this lookup sees only ACTIVE members, so a
		// non-active member ends in UGM108.
		UnifiedGroupMemberVO member = Util.unifiedGroupAPI.getGroupMember(zgid, zuid);
		if(!IAMUtil.isValid(member)) {
			throw new IAMException(IAMException.IAMErrorCode.UGM108);
		}
		if(member.isExternalUser()) {
			throw new IAMException(IAMException.IAMErrorCode.UGM113);
		}
		Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@",zuid);
		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder().setMemberRole(role.getValue());
		RestProtoUtil.PUT(groupMembersURI,groupBuilder.build());
		return true;
	}
	
	public boolean updateGroupMemberStatus(String zgid, String zuid, UnifiedGroupMemberStatus status) throws IAMException{
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.UG101);
		}
		// Only ACTIVE and INACTIVE may be set. Null and every other status give UGM126.
		if(status != UnifiedGroupMemberStatus.ACTIVE && status != UnifiedGroupMemberStatus.INACTIVE) {
			throw new IAMException(IAMException.IAMErrorCode.UGM126);
		}
		// When Util.unifiedGroupAPI is this class, this lookup sees only ACTIVE members, so a
		// member who is currently INACTIVE ends in UGM108.
		UnifiedGroupMemberVO member = Util.unifiedGroupAPI.getGroupMember(zgid, zuid);
		if(!IAMUtil.isValid(member)) {
			throw new IAMException(IAMException.IAMErrorCode.UGM108);
		}
		Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@",zuid);
		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder().setMemberStatus(status.getValue());
		RestProtoUtil.PUT(groupMembersURI,groupBuilder.build());
		return true;
	}

	/*
	 * Group policy API's
	 */
	/**
	* {@inheritDoc}
	*/
	public boolean addGroupPolicy(String zgid, UnifiedGroupPolicies ugPolicyEnum, String policyValue) throws IAMException{
		UnifiedGroupVO group = getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.UG101);
		}
		if(!IAMUtil.isValid(ugPolicyEnum) || !IAMUtil.isValid(policyValue)) {
			throw new IAMException(IAMException.IAMErrorCode.UGPLCY2);
		}
		// DEFAULT_POLICY cannot be added through this call.
		if(ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY) {
			throw new IAMException(IAMException.IAMErrorCode.UGPLCY1);
		}
		if(ugPolicyEnum.isSmartGroupPolicy() && !group.isSmartGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGPLCY6);
		}
		// The type check must precede the parseInt below. The check ensures only a value of the
		// policy's declared class reaches parsing.
		if(!IAMUtil.validateJavaClassOfTheStringValue(ugPolicyEnum.getJavaClassOfTheValue(), policyValue)) {
			throw new IAMException(IAMException.IAMErrorCode.UGPLCY5);
		}
		if(ugPolicyEnum.isRoleBasedPolicy()) {
			List<Integer> rolesList = UnifiedGroupMemberRole.getAllRoleIntegers();
			// A role-based policy value must be one of the known role integers. For example, "3"
			// is accepted only if 3 is in getAllRoleIntegers().
			if(!rolesList.contains(Integer.parseInt(policyValue))) {
				throw new IAMException(IAMException.IAMErrorCode.UGPLCY7);
			}
		}
		Accounts.UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(),group.getZGID());
		// A new policy is always stored enabled, with isEnabled set to 1.
		AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy groupPolicyBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy.newBuilder().setPolicyName(ugPolicyEnum.getPolicyName()).setPolicyValue(policyValue).setIsEnabled(1).build();
		try {
			RestProtoUtil.POST(policyURI,groupPolicyBuilder);
		}
		catch(IAMException e) {
			// Z102 from the POST is reported as UGPLCY3. Every other error is rethrown unchanged.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.Z102) {
				throw new IAMException(IAMException.IAMErrorCode.UGPLCY3);
			}
			else {
				throw e;
			}
		}
		return true;
	}
}
