package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Group operations done as REST calls on protobuf resources. Most methods first load the group to
 * get its ZAID, because every group, logo, realm and member URI is built under it.
 */
public class UnifiedGroupAPIRestProtoImpl extends Cacheable implements UnifiedGroupInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(UnifiedGroupAPIRestProtoImpl.class.getName());

	public List<UnifiedGroupVO> getGroupsByNamesContainingPattern(final String zoid, final String pattern, final Criteria.Comparator comparator, final int start, final int limit) throws IAMException {
		// Only these five comparators are accepted for name matching. A null or any other
		// comparator fails with UG113 before the pattern or org is looked at.
		if(!IAMUtil.isValid(comparator) || (comparator != Criteria.Comparator.EQUALS && comparator != Criteria.Comparator.CONTAINS && comparator != Criteria.Comparator.NOT_CONTAINS && comparator != Criteria.Comparator.STARTS_WITH && comparator != Criteria.Comparator.ENDS_WITH)) {
			throw new IAMException(IAMException.IAMErrorCode.UG113);
		}
		// A blank pattern, or an org id that is not valid or not found, gives null rather than an
		// empty list.
		if(!IAMUtil.isValid(pattern)) {
			return null;
		}
		if(!IAMUtil.isValidZid(zoid) || !IAMUtil.isValid(Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)))) {
			return null;
		}
		Accounts.UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_NAME, comparator ,pattern)).build();
		// Paged by start and limit. The criteria match on group name with the caller's comparator.
		AccountsProto.Account.UnifiedGroup[] groupsProtoObject = (AccountsProto.Account.UnifiedGroup[]) RestProtoUtil.getAllMessages(groupsURI,start , limit);
		return  ProtoToZliteUtil.toUnifiedGroupsVO(groupsProtoObject);	
	}

	public boolean updateGroupLogo(final String zgid, final PhotoUtil.Permission permission, final byte[] photo) throws IAMException {
		// Fails only when both permission and photo are missing. Either one alone is enough, and
		// the field not supplied is left unset in the logo message.
		if(!IAMUtil.isValid(permission) && photo == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		Accounts.UnifiedGroupLogoURI unifiedGroupLogoURI = Accounts.getUnifiedGroupLogoURI(group.getZAID(), zgid);
		AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo existingGroupLogo = (AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo) RestProtoUtil.GET(unifiedGroupLogoURI);
		AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo.Builder ugLogoBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo.newBuilder();
		if(IAMUtil.isValid(permission)) {
			ugLogoBuilder.setViewPermission(permission.value);
		}
		if(photo != null) {
			// The logo message stores a 64-bit murmur hash of the photo bytes, not the bytes.
			// Changing the seed changes the value produced for the same photo.
			String photoMurmur = CodecUtil.murmurhash_64A(photo, 12345);
			if(!IAMUtil.isValid(photoMurmur)) {
				throw new IAMException(IAMException.IAMErrorCode.UG114);
			}
			ugLogoBuilder.setGroupLogo(photoMurmur);
		}
		// If a logo record already exists it is updated through its zglrid. Otherwise a new one is
		// posted, so this path keeps at most one record per group.
		if(IAMUtil.isValid(existingGroupLogo)) {
			unifiedGroupLogoURI = Accounts.getUnifiedGroupLogoURI(group.getZAID(), zgid, Long.valueOf(existingGroupLogo.getZglrid()));
			RestProtoUtil.PUT(unifiedGroupLogoURI, ugLogoBuilder.build());
		} else {
			RestProtoUtil.POST(unifiedGroupLogoURI, ugLogoBuilder.build());
		}
		return true;
	}

	@Override
	public boolean isGroupLogoExists(final String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		Accounts.UnifiedGroupLogoURI logoURI = Accounts.getUnifiedGroupLogoURI(group.getZAID(), zgid);
		return RestProtoUtil.GET(logoURI) != null;
	}

	public boolean deleteGroupLogo(final String zgid) throws IAMException {
		try {
			// Deletes the stored photo file only; the logo record read by getGroupLogo is not
			// touched here. ResourceException is wrapped as UG119.
			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(zgid, PhotoUtil.Type.UNIFIEDGROUP));
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.UG119, e);
		}
	}

	public boolean makeGroupPublic(final String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		// Smart IAM groups cannot change exposure in either direction.
		if(group.isSmartIAMGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGSG102);
		}
		// A group that is already public returns true without a write.
		if(group.isPrivateGroup()) {
			if(group.isDept()) {
				throw new IAMException(IAMException.IAMErrorCode.UG141);
			}
			if(!group.isActive()) {
				throw new IAMException(IAMException.IAMErrorCode.UG104);
			}
			// Only immediate parents are checked. A public group must not sit under a private one,
			// so any private parent blocks the change with UG121.
			List<UnifiedGroupVO> parentGroups = Util.unifiedGroupAPI.getImmediateParentGroups(group);
			if(IAMUtil.isValid(parentGroups)) {
				for(UnifiedGroupVO parentGroup : parentGroups) {
					if(parentGroup.isPrivateGroup()) {
						throw new IAMException(IAMException.IAMErrorCode.UG121);
					}
				}
			}
			Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
			// The PUT body carries only the exposure field.
			AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupExposure(AccountsConstants.UnifiedGroupExposure.PUBLIC.getValue());
			RestProtoUtil.PUT(groupURI, groupBuilder.build());
		}
		return true;
	}

	public boolean makeGroupPrivate(final String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(group.isSmartIAMGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGSG102);
		}
		// A group that is already private returns true without a write.
		if(!group.isPrivateGroup()) {
			if(!group.isActive()) {
				throw new IAMException(IAMException.IAMErrorCode.UG104);
			}
			// The mirror of the rule in makeGroupPublic: every subgroup must already be private,
			// or UG122 is thrown before anything is written.
			List<UnifiedGroupMemberVO> subgroups = Util.unifiedGroupAPI.getGroupMembers(group, AccountsConstants.UnifiedGroupMemberType.SUB_GROUP);
			if(IAMUtil.isValid(subgroups)) {
				for(UnifiedGroupMemberVO subgroup : subgroups) {
					UnifiedGroupVO subgroupVO = Util.unifiedGroupAPI.getGroup(subgroup.getZGID());
					if(!subgroupVO.isPrivateGroup()) {
						throw new IAMException(IAMException.IAMErrorCode.UG122);
					}
				}
			}
			Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
			AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupExposure(AccountsConstants.UnifiedGroupExposure.PRIVATE.getValue());
			RestProtoUtil.PUT(groupURI, groupBuilder.build());
		}

		return true;
	}

	@Override
	public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo getGroupLogo(final String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		return (AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo) RestProtoUtil.GET(Accounts.getUnifiedGroupLogoURI(group.getZAID(), zgid));
	}

	public long getOrgGroupsCount(final String zoid, final List<AccountsConstants.UnifiedGroupType> groupTypes, final List<AccountsConstants.UnifiedSmartGroup> smartGroupStatus) throws IAMException {
		List<Integer> groupTypesInt;
		List<Integer> smartGroupStatusInt;
		// Stays null when both lists are empty or null, so the count then covers every group in
		// the org.
		Criteria countCriteria = null;
		if(IAMUtil.isValidCollection(groupTypes)) {
			groupTypesInt = groupTypes.stream().map(AccountsConstants.UnifiedGroupType::getValue).collect(Collectors.toList());
			countCriteria = new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypesInt.toArray());
		}
		if(IAMUtil.isValidCollection(smartGroupStatus)) {
			// With both filters set they are ANDed. For example, types [A, B] and smart status [X]
			// count groups whose type is A or B and whose smart type is X.
			smartGroupStatusInt = smartGroupStatus.stream().map(AccountsConstants.UnifiedSmartGroup::getSmartGroupStatus).collect(Collectors.toList());
			if(countCriteria == null) {
				countCriteria = new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE, Criteria.Comparator.IN, smartGroupStatusInt.toArray());
			} else {
				countCriteria.and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE, Criteria.Comparator.IN, smartGroupStatusInt.toArray()));
			}
		}
		Accounts.UnifiedGroupURI ugURI = Accounts.getUnifiedGroupURI(zoid)
				.getQueryString()
				.setCriteria(countCriteria)
				.build();
		return RestProtoUtil.COUNT(ugURI);
	}

	public boolean addGroupMail(final String zgid, final String groupMailId) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(groupMailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		// Email ids are unique across users, so an address already in use fails with U106 before
		// any write.
		if(Util.USERAPI.isEmailExist(groupMailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		AccountsProto.Account.User.UserEmail userEmailBuilder = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(groupMailId).build();
		// The group mail hangs off a user record whose ZUID is the ZGID.
		User user =Util.USERAPI.getUserFromZUID(zgid);
		if(!IAMUtil.isValid(user)) {
			// No such user yet: one is created as user type GROUP, named after the group, with the
			// mail as its first email.
			AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setZuid(zgid).setDisplayName(group.getGroupName()).setFirstName(group.getGroupName()).setUserStatus(3).setUserType(AccountsConstants.UserType.GROUP.getValue()).addUserEmail(userEmailBuilder);
			RestProtoUtil.POST(Accounts.getUserURI(group.getZAID()), userBuilder.build());
		} else {
			if(!user.isGroup()) {
				LOGGER.log(Level.WARNING, "UnifiedGroup present as a NormalUser in User table. ZUID {0}", new Object[]{zgid});
				throw new IAMException(IAMException.IAMErrorCode.UG101);
			}
			// Status 4 is refused with the same UG101 as a non-group user.
			if(user.getUserStatus() == 4) {
				throw new IAMException(IAMException.IAMErrorCode.UG101);
			}
			RestProtoUtil.POST(Accounts.getUserEmailURI(group.getZAID(), Long.valueOf(user.getZUID())), userEmailBuilder);
		}
		return true;
	}

	public boolean updateGroupMail(final String zgid, final String newMailId, final String oldMailId) throws IAMException {
		// Both ids must be valid email ids, or U104 is thrown.
		if(IAMUtil.isValidEmailId(newMailId) && IAMUtil.isValidEmailId(oldMailId)) {
			if(Util.USERAPI.isEmailExist(newMailId)) {
				throw new IAMException(IAMException.IAMErrorCode.U106);
			}
			User user = Util.USERAPI.getUserFromZUID(zgid);
			if(!user.isGroup()) {
				LOGGER.log(Level.WARNING, "UnifiedGroup present as a NormalUser in User table. ZUID {0}", new Object[]{zgid});
				throw new IAMException(IAMException.IAMErrorCode.UG101);
			}
			if(user.getUserStatus() == 4) {
				throw new IAMException(IAMException.IAMErrorCode.UG101);
			}
			UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
			Accounts.UserEmailURI ueuri = Accounts.getUserEmailURI(group.getZAID(), zgid, oldMailId);
			AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(ueuri);
			// Returns false when the old address is not on the group user, and true once it has
			// been replaced.
			if(ue != null) {
				RestProtoUtil.PUT(ueuri, AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newMailId).build());
				return true;
			}
			return false;
		} else {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
	}

	public boolean deleteGroupMail(final String zgid, String groupMailId) throws IAMException {
		UserEmail ue = Util.USERAPI.getEmail(groupMailId);
		// Only an existing address flagged as a group email is deleted. Anything else returns
		// false.
		if(ue != null && ue.isGroupEmail()) {
			return Util.deleteEmail(groupMailId, (Long.valueOf(zgid)), true);
    	}
		return false;
	}

	public boolean updateGroupStatus(final String zgid, final AccountsConstants.UnifiedGroupStatus groupStatus) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
		AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupStatus(groupStatus.getValue());
		// Added before the PUT so this request carries it. The exposure updates above do not set
		// it.
		groupURI.addAttribute("exclude.group.status.check", true);
		RestProtoUtil.PUT(groupURI, groupBuilder.build());
		return true;
	}

	@Override
	public List<UnifiedGroupVO> getImmediateParentGroups(final UnifiedGroupVO group) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		Accounts.UnifiedParentGroupURI parentGroupURI = Accounts.getUnifiedParentGroupURI(group.getZAID(), group.getZGID());
		AccountsProto.Account.UnifiedGroup.UnifiedParentGroup[] parentGroups = (AccountsProto.Account.UnifiedGroup.UnifiedParentGroup[]) RestProtoUtil.getAllMessages(parentGroupURI);
		// Returns null, not an empty list, when the group has no parent links. Parents that no
		// longer resolve are dropped, so the list can still come back empty.
		if(IAMUtil.isValidArray(parentGroups)) {
			List<UnifiedGroupVO> parentGroupsList = new ArrayList<>();
			for(AccountsProto.Account.UnifiedGroup.UnifiedParentGroup parent : parentGroups) {
				UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parent.getParentZgid());
				if(IAMUtil.isValid(parentGroup)) {
					parentGroupsList.add(parentGroup);
				}
			}
			return parentGroupsList;
		}
		return null;
	}

	@Override
	public UnifiedGroupRealmVO getGroupRealm(final String zgid, final String realmName) throws IAMException {
		// The group is loaded before the realm name is checked.
		UnifiedGroupVO group =  Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(realmName)) {
			return null;
		}
		return getGroupRealm(group, realmName);
	}

	@Override
	public UnifiedGroupRealmVO getGroupRealm(final UnifiedGroupVO group, final String realmName) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		if(!IAMUtil.isValid(realmName)) {
			return null;
		}
		// The realm is looked up by name within the group.
		Accounts.UnifiedGroupRealmURI groupRealmURI = Accounts.getUnifiedGroupRealmURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPREALM.GROUP_REALM_NAME, realmName)).build();
		return ProtoToZliteUtil.toUnifiedGroupRealmVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm) RestProtoUtil.GET(groupRealmURI));
	}

	@Override
	public UnifiedGroupRealmVO getGroupRealmFromZgrid(final String zgid, final String zgrid) throws IAMException {
		UnifiedGroupVO group =  Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		Accounts.UnifiedGroupRealmURI realmURI = Accounts.getUnifiedGroupRealmURI(group.getZAID(), zgid, zgrid);
		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm groupRealmProtoObject = (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm) RestProtoUtil.GET(realmURI);
		return ProtoToZliteUtil.toUnifiedGroupRealmVO(groupRealmProtoObject);
	}

	@Override
	public List<UnifiedGroupMemberVO> getMembersInTheRealm(final UnifiedGroupVO group, final String realmName, final int start, final int limit) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		// Returns null for a blank realm name or an unknown realm. Otherwise returns one page of
		// ACTIVE members only.
		if(IAMUtil.isValid(realmName)) {
			UnifiedGroupRealmVO realm = Util.unifiedGroupAPI.getGroupRealm(group, realmName);
			if(IAMUtil.isValid(realm)) {
				Accounts.UnifiedGroupMemberURI membersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), realm.getZGRID(), "_@DOUBLE_SLASH@")
					.getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue()))
					.build();
				return  ProtoToZliteUtil.toUnifiedGroupMembersVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[]) RestProtoUtil.getAllMessages(membersURI, start, limit));
			}
		}
		return null;
	}

	@Override
	public boolean addGroupMemberCommon(final String zgid, String zuid, final String realmName, final AccountsConstants.UnifiedGroupMemberRole memberRole, final boolean fromExternalUserAdditionAPI) throws IAMException {
		if(!IAMUtil.isValid(realmName)) {
			throw new IAMException(IAMException.IAMErrorCode.UGRLM104);
		}
		if(!IAMUtil.isValid(memberRole)) {
			throw new IAMException(IAMException.IAMErrorCode.UGM109);
        }
		// SUPERADMIN cannot be granted through this method.
		if(memberRole == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN) {
			throw new IAMException(IAMException.IAMErrorCode.UGM125);
		}
		User user =  Util.USERAPI.getUserFromZUID(zuid);
		if(!IAMUtil.isValid(user)) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// Groups cannot be added here as plain members.
		if(user.isGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGM110);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		// Smart groups reject manually added members.
		if(group.isSmartGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGM119);
		}
		// A user from another account can be added only through the external addition path.
		// Through that path, a same-account user returns false and nothing is added.
		if(!(user.getZaid().equals(group.getZAID())) && !fromExternalUserAdditionAPI) {
			throw new IAMException(IAMException.IAMErrorCode.UGM123);
		}
		if((user.getZaid().equals(group.getZAID())) && fromExternalUserAdditionAPI) {
			return false;
		}
		UnifiedGroupRealmVO realm = Util.unifiedGroupAPI.getGroupRealm(zgid, realmName);
		if(!IAMUtil.isValid(realm)) {
			throw new IAMException(IAMException.IAMErrorCode.UGRLM103);
		}
		// Further role and membership checks run before the POST, so a failure here leaves the
		// group unchanged.
		UnifiedGroupUtil.validateUserAdditionToTheGroup(group, user, memberRole);
		Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, realm.getZGRID());
		// Names are copied from the user when the member is added.
		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder().setZuid(zuid).setMemberStatus(AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue()).setMemberRole(memberRole.getValue()).setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue()).setFullName(user.getFullName()).setDisplayName(user.getDisplayName());
		// Members from another account keep a reference to their own account
		if(!user.getZaid().equals(group.getZAID())) {
			groupMemberBuilder.setExternalZaid(user.getZaid());
		}
		RestProtoUtil.POST(groupMemberURI, groupMemberBuilder.build());
		return true;
	}
}
