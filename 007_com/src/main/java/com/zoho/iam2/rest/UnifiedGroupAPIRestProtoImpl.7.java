package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupSyncServicesVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SmartGroupFormulaProto;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.protobuf.JsonFormat;
import com.zoho.resource.Criteria;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unified-group operations carried out as REST calls with protobuf bodies. Every method that takes
 * a zgid loads the group first, so a group lookup failure surfaces before any request is sent.
 */
public class UnifiedGroupAPIRestProtoImpl extends Cacheable implements UnifiedGroupInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(UnifiedGroupAPIRestProtoImpl.class.getName());

	/**
	 * Swaps a smart group's super admin through a fixed sequence of requests. The group VO is read
	 * once at the start, so every later group.getSuperAdmin() still returns the outgoing super
	 * admin's ZUID, even after the final PUT.
	 */
	@Override
	public boolean updateSmartGroupSuperAdmin(String zgid, String newSuperAdminZUID, AccountsConstants.UnifiedGroupMemberRole existingSuperAdminsNewRole) throws IAMException 
	{
		// The outgoing super admin may be demoted to any role except SUPERADMIN. A null role is
		// allowed and selects the smart-formula path below.
		if(IAMUtil.isValid(existingSuperAdminsNewRole) && existingSuperAdminsNewRole == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN)
		{
			throw new IAMException(IAMException.IAMErrorCode.UGM116);
		}

		User newSuperAdminUser = Util.USERAPI.getUserFromZUID(newSuperAdminZUID);
		if (!IAMUtil.isValidZid(newSuperAdminZUID) || !IAMUtil.isValid(newSuperAdminUser))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGM104);
		}
		else if (!newSuperAdminUser.isActive() || !newSuperAdminUser.isConfirmed())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGM107);
		}
		
		// The checks below run in this order and stop at the first failure: not a smart group,
		// same super admin, group locked.
		UnifiedGroupVO group = this.getGroup(zgid);
		if (!group.isSmartGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG105);
		}
		else if (group.getSuperAdmin().equals(newSuperAdminZUID))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGM117);
		}
		else if (!UnifiedGroupUtil.isSmartGroupUnlocked(group))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG101);
		}

		// Any existing membership of the new super admin, whatever its status, is deleted first.
		// This way the POST below creates their only membership record.
		UnifiedGroupMemberVO newSuperAdminsGroupMemberObject = Util.unifiedGroupAPI.getGroupMemberIrrespectiveOfStatus(group, newSuperAdminZUID);
		if (IAMUtil.isValid(newSuperAdminsGroupMemberObject))
		{	
			Accounts.UnifiedGroupMemberURI newSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, "_@DOUBLE_SLASH@", newSuperAdminZUID);
			newSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
			newSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
			RestProtoUtil.DELETE(newSuperAdminURI);
		}
		
		UnifiedGroupRealmVO manualMembersRealm = Util.unifiedGroupAPI.getGroupRealm(group, "MANUAL_MEMBERS_REALM");
		// The new super admin always goes into the manual members realm as an ACTIVE MEMBER-type
		// SUPERADMIN, with names copied from the user record.
		Accounts.UnifiedGroupMemberURI newSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, manualMembersRealm.getZGRID());
		newSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
		newSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);

		
		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder newSuperAdminBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
				.setZuid(newSuperAdminZUID).setMemberStatus(AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue())
				.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue()).setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue())
				.setFullName(newSuperAdminUser.getFullName())
				.setDisplayName(newSuperAdminUser.getDisplayName());
		RestProtoUtil.POST(newSuperAdminURI, newSuperAdminBuilder.build());

		// Loaded before the old membership is deleted, because the names are needed if that user
		// is re-added below.
		User currentSuperAdminUser = Util.USERAPI.getUserFromZUID(group.getSuperAdmin());

		// The outgoing super admin's membership is removed only after the new one has been posted.
		Accounts.UnifiedGroupMemberURI currentSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, "_@DOUBLE_SLASH@", group.getSuperAdmin());
		currentSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
		currentSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
		RestProtoUtil.DELETE(currentSuperAdminURI);

		// With a role given, the outgoing super admin is re-added to the manual members realm with
		// that role.
		if(IAMUtil.isValid(existingSuperAdminsNewRole))
		{
			currentSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, manualMembersRealm.getZGRID());

			AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
					.setZuid(group.getSuperAdmin()).setMemberStatus(AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue())
					.setMemberRole(existingSuperAdminsNewRole.getValue()).setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue())
					.setFullName(currentSuperAdminUser.getFullName()).setDisplayName(currentSuperAdminUser.getDisplayName());
			
			currentSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
			currentSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);

			RestProtoUtil.POST(currentSuperAdminURI, groupMemberBuilder.build());
		}
		else
		{
			// Checking if the current super admin has a matching smart formula. If so add him to default realm.
			UnifiedGroupSmartFormulaVO matchingSmartFormula = UnifiedGroupUtil.checkIfUserMatchesGroupsSmartFormula(currentSuperAdminUser, group);
			
			// With no role given, the outgoing super admin stays in the group only if a smart
			// formula matches them. In that case they go into the default realm with the formula's
			// role. Otherwise they are left out of the group entirely.
			if(IAMUtil.isValid(matchingSmartFormula))
			{
				UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(group, "DEFAULTREALM");
				currentSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, defaultRealm.getZGRID());

				// The membership is credited to whoever last modified the formula, falling back to
				// the formula's creator.
				String membersAddedBy = IAMUtil.isValid(matchingSmartFormula.getModifiedBy()) ? matchingSmartFormula.getModifiedBy() : matchingSmartFormula.getAddedBy();

				AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
						.setZuid(group.getSuperAdmin()).setMemberStatus(AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue())
						.setMemberRole(matchingSmartFormula.getMemberRole()).setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue())
						.setFullName(currentSuperAdminUser.getFullName()).setDisplayName(currentSuperAdminUser.getDisplayName())
						.setAddedBy(membersAddedBy);

				currentSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
				currentSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
				// This header is sent only on this formula-driven re-add.
				currentSuperAdminURI.addHeader("X-User-Migration-Mode", "true");
				RestProtoUtil.POST(currentSuperAdminURI, groupMemberBuilder.build());
			}
		}
		
		// The group's super admin field is updated last, after the membership changes.
		Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
		groupURI.addAttribute("exclude.group.super.admin.validation", true);
		groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
		
		AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setSuperAdminZuid(newSuperAdminZUID);
		RestProtoUtil.PUT(groupURI, groupBuilder.build());
		return true;
		
	}
	
	@Override
	public boolean isSmartGroupUnlocked(String zgid) throws IAMException 
	{
		return UnifiedGroupUtil.isSmartGroupUnlocked(zgid);
	}
	
	@Override
	public List<UnifiedGroupVO> getAllIAMSmartGroupsInTheOrg(String zaid) throws IAMException
	{
		// Fails with O101 both for a malformed zaid and for an org that does not exist.
		if(!IAMUtil.isValidZid(zaid) || Util.ORGAPI.getOrg(Util.getLong(zaid)) == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		Accounts.UnifiedGroupURI groupsURI =  Accounts.getUnifiedGroupURI(zaid);
		// Limits the listing to groups whose smart group type is SMART_IAM_GROUP.
		groupsURI = groupsURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE, Integer.valueOf(AccountsConstants.UnifiedSmartGroup.SMART_IAM_GROUP.getSmartGroupStatus()))).build();
		
		AccountsProto.Account.UnifiedGroup[] groupsProto = (AccountsProto.Account.UnifiedGroup[]) RestProtoUtil.getAllMessages(groupsURI);

		return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProto);
	}
	
	/**
	 * Returns null, rather than throwing, for a non-smart group, an invalid formula, or a failed
	 * JSON conversion. Only the conversion failure is logged. Errors from the group lookup still
	 * propagate.
	 */
	public String convertSmartFormulaJSON(String zgid, SmartGroupFormulaProto.SmartGroupFormula smartFormulaProto) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if (!group.isSmartGroup()) {
			return null;
		}
		if (!IAMUtil.isValid(smartFormulaProto)) {
			return null;
		}
		try {
			String smartFormula = JsonFormat.printToString(smartFormulaProto);
			return smartFormula;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while converting SmartFormula Byte Array to JSON.", e);
		}
		return null;
	}

	@Override
	public UnifiedGroupSmartFormulaVO getSmartFormula(String zgid, String zgsfid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if (!group.isSmartGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG105);
		}
		if (!IAMUtil.isValid(zgsfid))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG128);
		}
		Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid, zgsfid);

		AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula smartFormulaProto = (AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula) RestProtoUtil.GET(smartFormulaURI);
		return ProtoToZliteUtil.toUnifiedSmartGroupFormulaVO(smartFormulaProto);
	}

	/**
	 * Goes through Util.unifiedGroupAPI to the VO overload, which repeats the smart-group check.
	 */
	@Override
	public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(String zgid) throws IAMException 
	{
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if (!group.isSmartGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG105);
		}
		return Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);
	}

	@Override
	public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(UnifiedGroupVO group) throws IAMException 
	{
		// UG101 for a missing group is checked before UGSG105 for a non-smart group.
		if (!IAMUtil.isValid(group))
		{
			throw new IAMException(IAMException.IAMErrorCode.UG101);
		}
		if (!group.isSmartGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG105);
		}
		Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@");

		AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula[] smartFormulaProto = (AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula[]) RestProtoUtil.GETS(smartFormulaURI);
		return ProtoToZliteUtil.toUnifiedSmartGroupFormulaeVO(smartFormulaProto);
	}

	/**
	 * start and limit are passed unchanged to the realm member listing.
	 */
	public List<UnifiedGroupMemberVO> getManualMembersOfSmartGroup(String zgid, int start, int limit) throws IAMException 
	{
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if (!group.isSmartGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG105);
		}
		return Util.unifiedGroupAPI.getMembersInTheRealm(group, "MANUAL_MEMBERS_REALM", start, limit);
	}
	
	public boolean addGroupServiceSyncEntry(String zgid, long serviceResourceId, int serviceResourceType, int appId) throws IAMException 
	{
		// Checks run in this order, so with several bad inputs the first code wins: resource type,
		// then resource id, then service.
		if(!IAMUtil.isValid(Integer.valueOf(serviceResourceType)))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSSYNC103);
		}
		if(!IAMUtil.isValid(Long.valueOf(serviceResourceId)))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSSYNC102);
		}

		Service service = Util.SERVICEAPI.getService(appId);
		if(!IAMUtil.isValid(service))
		{
			throw new IAMException(IAMException.IAMErrorCode.S101);
		}
		else if (Util.getCurrentService().getServiceId() == service.getServiceId())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSSYNC104);
		}
		
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid); 
	
		Accounts.UnifiedGroupSyncServicesURI groupSyncURI = Accounts.getUnifiedGroupSyncServicesURI(group.getZAID(),group.getZGID());

		AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices groupSync = AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.newBuilder()
				.setServiceResourceId(serviceResourceId).setServiceResourceType(serviceResourceType)
				.setAppId(appId).setIsEnabled(1)
				.build();
		RestProtoUtil.POST(groupSyncURI, groupSync);
		return true;
	}
	
	public boolean deleteGroupServiceSyncEntry(String zgid, int appId, long serviceResourceId) throws IAMException
	{
		if (!IAMUtil.isValid(Long.valueOf(serviceResourceId)))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSSYNC102);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		
		if(!IAMUtil.isValid(Util.SERVICEAPI.getService(appId)))
		{
			throw new IAMException(IAMException.IAMErrorCode.S101);
		}
		
		// Matches on both appId and serviceResourceId. Every entry matching both is deleted.
		Accounts.UnifiedGroupSyncServicesURI groupSyncURI = Accounts.getUnifiedGroupSyncServicesURI(group.getZAID(), group.getZGID()).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.APP_ID, Integer.valueOf(appId)).and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_ID, Long.valueOf(serviceResourceId))))
				.build();
		RestProtoUtil.DELETE(groupSyncURI);
		
		return true;
	}
	
	public boolean updateGroupSyncServiceStatus(String zgid, int appId, long serviceResourceId, boolean isEnabled) throws IAMException
	{
		if (!IAMUtil.isValid(Long.valueOf(serviceResourceId)))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSSYNC102);
		}
		if(!IAMUtil.isValid(Util.SERVICEAPI.getService(appId)))
		{
			throw new IAMException(IAMException.IAMErrorCode.S101);
		}
		
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		Accounts.UnifiedGroupSyncServicesURI groupSyncURI = Accounts.getUnifiedGroupSyncServicesURI(group.getZAID(), group.getZGID()).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.APP_ID, Integer.valueOf(appId)).and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_ID, Long.valueOf(serviceResourceId))))
				.build();
		// The flag is stored as 1 or 0, and only that field is sent in the update.
		RestProtoUtil.PUT(groupSyncURI, AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.newBuilder().setIsEnabled(isEnabled ? 1 : 0).build());
		return true;
	}
	
	public List<UnifiedGroupVO> getGroupsbyServiceResourceid(String zoid, long serviceResourceId) throws IAMException
	{
		// Invalid input returns null instead of throwing.
		if(!IAMUtil.isValidZid(zoid) || !IAMUtil.isValid(Long.valueOf(serviceResourceId)) ||!IAMUtil.isValid(Long.valueOf(serviceResourceId)))
		{
			return null;
		}
		// Groups are filtered by a column of the sync-services resource, so a group matches when
		// it has a sync entry with this resource id.
		Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_ID, Long.valueOf(serviceResourceId))).build();
		return ProtoToZliteUtil.toUnifiedGroupsVO((AccountsProto.Account.UnifiedGroup[]) RestProtoUtil.getAllMessages(groupURI));
	}
	
	public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, int appId) throws IAMException
	{
		// Returns null, not an empty list, when the zgid, appId or service is invalid.
		if(!IAMUtil.isValidZid(zgid) || !IAMUtil.isValid(Integer.valueOf(appId)) || !IAMUtil.isValid(Util.SERVICEAPI.getService(appId)))
		{
			return null;
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		Accounts.UnifiedGroupSyncServicesURI groupSyncURI = Accounts.getUnifiedGroupSyncServicesURI(group.getZAID(), zgid).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.APP_ID, Integer.valueOf(appId))).build();
		return ProtoToZliteUtil.toUnifiedGroupSyncServicesVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices[]) RestProtoUtil.getAllMessages(groupSyncURI));
	}
	
	/**
	 * Same as the two-argument overload, narrowed to one resource type. Invalid input again
	 * returns null.
	 */
	public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, int appId, int serviceResourceType) throws IAMException
	{
		if (!IAMUtil.isValidZid(zgid) || !IAMUtil.isValid(Integer.valueOf(serviceResourceType)) || !IAMUtil.isValid(Integer.valueOf(appId)) || !IAMUtil.isValid(Util.SERVICEAPI.getService(appId)))
		{
			return null;
		}
		
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		Accounts.UnifiedGroupSyncServicesURI groupSyncURI = Accounts.getUnifiedGroupSyncServicesURI(group.getZAID(),zgid).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.APP_ID, Integer.valueOf(appId)).and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_TYPE, Integer.valueOf(serviceResourceType))))
				.build();
		return ProtoToZliteUtil.toUnifiedGroupSyncServicesVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices[]) RestProtoUtil.getAllMessages(groupSyncURI));
	}
	
}
