package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UnifiedGroupURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.UnifiedGroupExposure;
import com.zoho.accounts.AccountsConstants.UnifiedGroupStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupType;
import com.zoho.accounts.AccountsConstants.UnifiedSmartGroup;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.Builder;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the internal group API by building UnifiedGroup proto messages and sending them
 * through RestProtoUtil; reads go through the same REST layer and are converted to UnifiedGroupVO.
 */
public class UnifiedGroupAPIRestProtoImpl extends Cacheable implements UnifiedGroupInternalAPI {
	
	private static final Logger LOGGER = Logger.getLogger(UnifiedGroupAPIRestProtoImpl.class.getName());
	
	public String createPublicGroup(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus) throws IAMException {
		return createGroup(zoid, UnifiedGroupType.IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PUBLIC, serviceSyncStatus);
	}

	public String createPrivateGroup(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus) throws IAMException {
		return createGroup(zoid, UnifiedGroupType.IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PRIVATE, serviceSyncStatus);
	}
	
	public Map<String, Set<String>> createPublicGroupWithMembers(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus, Set<String> adminZuids, Set<String> moderatorZuids, Set<String> memberZuids, Set<String> viewerZuids) throws IAMException {
		return createGroupWithMembers(zoid, UnifiedGroupType.IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PUBLIC, serviceSyncStatus, adminZuids, moderatorZuids, memberZuids, viewerZuids);
	}

	public Map<String, Set<String>> createPrivateGroupWithMembers(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus, Set<String> adminZuids, Set<String> moderatorZuids, Set<String> memberZuids, Set<String> viewerZuids) throws IAMException {
		return createGroupWithMembers(zoid, UnifiedGroupType.IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PRIVATE, serviceSyncStatus, adminZuids, moderatorZuids, memberZuids, viewerZuids);
	}

	public String createDepartmentGroup(String zoid, String superAdmin, String name, String description, String deptHead, boolean serviceSyncStatus) throws IAMException {
		return createGroup(zoid, UnifiedGroupType.DEPARTMENT, superAdmin, name, description, deptHead, UnifiedGroupExposure.PRIVATE, serviceSyncStatus);
	}

	public Map<String, Set<String>> createDepartmentGroupWithMembers(String zoid, String superAdmin, String name, String description, String deptHead, boolean serviceSyncStatus, Set<String> adminZuids, Set<String> moderatorZuids, Set<String> memberZuids, Set<String> viewerZuids) throws IAMException {
		return createGroupWithMembers(zoid, UnifiedGroupType.DEPARTMENT, superAdmin, name, description, deptHead, UnifiedGroupExposure.PRIVATE, serviceSyncStatus, adminZuids, moderatorZuids, memberZuids, viewerZuids);
	}

	public String createRegulatedPublicGroup(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus) throws IAMException {
		return createGroup(zoid, UnifiedGroupType.REGULATED_IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PUBLIC, serviceSyncStatus);
	}

	public String createRegulatedPrivateGroup(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus) throws IAMException {
		return createGroup(zoid, UnifiedGroupType.REGULATED_IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PRIVATE, serviceSyncStatus);
	}

	public Map<String, Set<String>> createRegulatedPublicGroupWithMembers(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus, Set<String> adminZuids, Set<String> moderatorZuids, Set<String> memberZuids, Set<String> viewerZuids) throws IAMException {
		return createGroupWithMembers(zoid, UnifiedGroupType.REGULATED_IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PUBLIC, serviceSyncStatus, adminZuids, moderatorZuids, memberZuids, viewerZuids);
	}

	public Map<String, Set<String>> createRegulatedPrivateGroupWithMembers(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus, Set<String> adminZuids, Set<String> moderatorZuids, Set<String> memberZuids, Set<String> viewerZuids) throws IAMException {
		return createGroupWithMembers(zoid, UnifiedGroupType.REGULATED_IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PRIVATE, serviceSyncStatus, adminZuids, moderatorZuids, memberZuids, viewerZuids);
	}

	/**
	 * Checks run in this order: name, then description, then source service, then super admin,
	 * then department membership. A bad name fails before any lookup is made.
	 */
	@Override
	public String createGroup(String zoid, UnifiedGroupType type, String superAdmin, String name, String description, String deptHead, UnifiedGroupExposure exposure, boolean serviceSyncStatus) throws IAMException {
		
		if(!IAMUtil.isValid(name))
			throw new IAMException(IAMErrorCode.UG105);					//Group Name is Invalid
		
		// A name must be non-empty and at most 100 characters; a 101-character name is rejected
		// with UG112.
		if(name.length() > 100)
			throw new IAMException(IAMErrorCode.UG112);
		
		// The description is optional; only a non-empty one is length-checked.
		if(IAMUtil.isValid(description) && description.length() > 200)
			throw new IAMException(IAMErrorCode.UG109);					//Group Description cannot be more than 200 characters

		// Get the current service; fall back to the IAM service.
		Service currentService = Util.getCurrentService();
		
		// Both branches below overwrite this, so -1 is never sent.
		int sourceServiceId = -1;
		
		if(!IAMUtil.isValid(currentService)) {
			LOGGER.log(Level.WARNING, "Current service could not be fetched properly. IAM service name set for the Group");
			Service iamServiceObject = Util.SERVICEAPI.getService(Util.getIAMServiceName());
			sourceServiceId = iamServiceObject.getServiceId();
		}
		else {
			sourceServiceId = currentService.getServiceId();
		}
		

		// If the given ZUID does not resolve to a valid user, the group is owned by the current
		// user instead, so the superAdmin argument can be silently replaced.
		User superAdminUser = Util.USERAPI.getUserFromZUID(superAdmin);
		if(!IAMUtil.isValid(superAdminUser))
			superAdminUser = IAMUtil.getCurrentUser();
		
		// Applies to whichever user was picked above, including the current-user fallback.
		if(!superAdminUser.isActive() || !superAdminUser.isConfirmed())
			throw new IAMException(IAMErrorCode.UGM107);

		// A user can head only one department: creating a department fails if the super admin
		// already has a department id.
		if(type == UnifiedGroupType.DEPARTMENT ) {
			
			String deptIdOfSuperAdmin = UnifiedGroupUtil.getDeptIdFromUserExtendedInfo(superAdminUser); 
			
			if(IAMUtil.isValidZid(deptIdOfSuperAdmin))
				throw new IAMException(IAMErrorCode.UG116 );			//User is already a member of a department
		}

		// Defaults are applied after the department check, so a null type becomes IAMGROUP and
		// never triggers that check.
		type = IAMUtil.isValid(type) ? type : UnifiedGroupType.IAMGROUP;
		exposure = IAMUtil.isValid(exposure) ? exposure : UnifiedGroupExposure.PRIVATE;
		
		UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zoid);
		
		groupURI.addAttribute("exclude.group.super.admin.validation", true);
		
		Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder()
											.setGroupType(type.getValue())
											.setSuperAdminZuid(superAdminUser.getZuid())
											.setGroupName(name)
											.setGroupDescription(description)
											.setGroupExposure(exposure.getValue())
											.setSourceService(sourceServiceId)
											.setIsServiceSyncEnabled(serviceSyncStatus ? 1 : 0)
											.setSmartGroupType(UnifiedSmartGroup.DISABLED.getSmartGroupStatus())
											.setGroupStatus(UnifiedGroupStatus.ACTIVE.getValue());

		if(type == UnifiedGroupType.DEPARTMENT) { 
			// With no valid head given, the super admin becomes the department head.
			deptHead = IAMUtil.isValid( deptHead ) ? deptHead : superAdminUser.getZuid();
			groupBuilder.setDepartmentHead( deptHead );
		}

		// The new group's id is the resource instance returned by the POST.
		String zgid = RestProtoUtil.POST(groupURI, groupBuilder.build()).getResourceInstance();

		return zgid;
	
	}

	@Override
	public Map<String, Set<String>> createGroupWithMembers(String zoid, UnifiedGroupType type, String superAdmin, String name, String description, String deptHead, UnifiedGroupExposure exposure, boolean serviceSyncStatus, Set<String> adminZuids, Set<String> moderatorZuids, Set<String> memberZuids, Set<String> viewerZuids) throws IAMException {
		
		// The group is created before any member is added, so a failure here adds nobody. A
		// failure while adding members leaves the group in place.
		String zgid = Util.unifiedGroupAPI.createGroup(zoid, type, superAdmin, name, description, deptHead, exposure, serviceSyncStatus);
		
		Set<String> visitedZUIDs = new HashSet<String>();
		Set<String> missedZUIDs = new HashSet<String>();
		
		// Roles are added in the order admin, moderator, member, viewer. A ZUID that appears in
		// several sets is submitted once for each set.
		if(IAMUtil.isValidCollection(adminZuids)) {
			Set<String> missedUsers = addUsersToGroup(zgid, "DEFAULTREALM", adminZuids, AccountsConstants.UnifiedGroupMemberRole.ADMIN);
			// Missed users are merged into one set, so a ZUID missed in two roles is reported
			// once.
			if(IAMUtil.isValidCollection(missedUsers))
				missedZUIDs.addAll(missedUsers);
			visitedZUIDs.addAll(adminZuids);
		}
		
		if(IAMUtil.isValidCollection(moderatorZuids)) {
			Set<String> missedUsers = addUsersToGroup(zgid, "DEFAULTREALM", moderatorZuids, AccountsConstants.UnifiedGroupMemberRole.MODERATOR);
			if(IAMUtil.isValidCollection(missedUsers))
				missedZUIDs.addAll(missedUsers);
			visitedZUIDs.addAll(moderatorZuids);
		}
		
		if(IAMUtil.isValidCollection(memberZuids)) {
			Set<String> missedUsers = addUsersToGroup(zgid, "DEFAULTREALM", memberZuids, AccountsConstants.UnifiedGroupMemberRole.MEMBER);
			if(IAMUtil.isValidCollection(missedUsers))
				missedZUIDs.addAll(missedUsers);
		}
		
		if(IAMUtil.isValidCollection(viewerZuids)) {
			Set<String> missedUsers = addUsersToGroup(zgid, "DEFAULTREALM", viewerZuids, AccountsConstants.UnifiedGroupMemberRole.VIEWER);
			if(IAMUtil.isValidCollection(missedUsers))
				missedZUIDs.addAll(missedUsers);
		}
		
		// Maps the new group's id to the users that could not be added
		Map<String, Set<String>> returnMap = new HashMap<String, Set<String>>();
		// The map always has exactly one entry, keyed by the new group id; an empty set means
		// every user was added.
		returnMap.put(String.valueOf(zgid), missedZUIDs);
		return returnMap;
	}
	
	/*
	 * Creates a department headed by the current user.
	 * If the current user already belongs to a department, the department is created without a super admin.
	 */
	@Override
	public String createDepartmentWithoutSuperAdmin(String zoid, String name, String description, String deptHead, boolean serviceSyncStatus) throws IAMException {
		if(!IAMUtil.isValid(name))
			throw new IAMException(IAMErrorCode.UG105);					//Group Name is Invalid
		
		if(name.length() > 100)
			throw new IAMException(IAMErrorCode.UG112);
		
		if(IAMUtil.isValid(description) && description.length() > 200)
			throw new IAMException(IAMErrorCode.UG109);					//Group Description cannot be more than 200 characters

		// Get the current service; fall back to the IAM service.
		Service currentService = Util.getCurrentService();
		
		int sourceServiceId = -1;
		
		if(!IAMUtil.isValid(currentService)) {
			LOGGER.log(Level.WARNING, "Current service could not be fetched properly. IAM service name set for the Group");
			Service iamServiceObject = Util.SERVICEAPI.getService(Util.getIAMServiceName());
			sourceServiceId = iamServiceObject.getServiceId();
		}
		else {
			sourceServiceId = currentService.getServiceId();
		}
		
		// The current user always becomes department head. Only the super admin role depends on
		// this flag.
		boolean addSuperAdmin = true;

		User superAdminUser = IAMUtil.getCurrentUser();
		
		if(!superAdminUser.isActive() || !superAdminUser.isConfirmed())
			throw new IAMException(IAMErrorCode.UGM107);

		String deptIdOfSuperAdmin = UnifiedGroupUtil.getDeptIdFromUserExtendedInfo(superAdminUser); 
		
		if(IAMUtil.isValidZid(deptIdOfSuperAdmin))
			addSuperAdmin = false;
		
		UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zoid);
		
		groupURI.addAttribute("exclude.group.super.admin.validation", true);
		
		Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder()
											.setGroupType(UnifiedGroupType.DEPARTMENT.getValue())
											.setGroupName(name)
											.setGroupDescription(description)
											.setGroupExposure(UnifiedGroupExposure.PRIVATE.getValue())
											.setSourceService(sourceServiceId)
											.setIsServiceSyncEnabled(serviceSyncStatus ? 1 : 0)
											.setSmartGroupType(UnifiedSmartGroup.DISABLED.getSmartGroupStatus())
											.setGroupStatus(UnifiedGroupStatus.ACTIVE.getValue())
											.setDepartmentHead( superAdminUser.getZuid() );
		
		// Instead of a super admin, the request carries a flag marking super admin addition as
		// disabled.
		if(addSuperAdmin)
			groupBuilder.setSuperAdminZuid(superAdminUser.getZuid());
		else
			groupURI.addAttribute("super.admin.addition.disabled", true);

		String zgid = RestProtoUtil.POST(groupURI, groupBuilder.build()).getResourceInstance();

		return zgid;
	
	}

	public boolean updateGroupName(String zgid, String name) throws IAMException {
		if(!IAMUtil.isValid(name))
			throw new IAMException(IAMErrorCode.UG105);					//Group Name is Invalid
		
		if(name.length() > 100)
			throw new IAMException(IAMErrorCode.UG112);
		
		// The stored group is fetched only to get its ZAID, which the URI needs together with the
		// zgid.
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		
		UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);

		// Only the name is set, so only that field is sent in the update.
		Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder()
											.setGroupName(name);

		RestProtoUtil.PUT(groupURI, groupBuilder.build());
		return true;

	}

	public boolean updateGroupDescription(String zgid, String description) throws IAMException {
		// Unlike creation, a null or empty description is rejected here, so this method cannot
		// clear a description.
		if(!IAMUtil.isValid(description))
			throw new IAMException(IAMErrorCode.UG105);
		
		if(description.length() > 200)
			throw new IAMException(IAMErrorCode.UG109);

		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
				
		UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);

		Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder()
											.setGroupDescription(description);

		RestProtoUtil.POSTonPUT(groupURI, groupBuilder.build());

		return true;
	}

	public boolean deleteGroup(String zgid) throws IAMException {
		
		// Unlink parents
		// Delete Sub groups
				
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		
		// Smart groups are refused before anything is unlinked, so a rejected call changes
		// nothing.
		if(group.isSmartGroup()) {
			throw new IAMException(IAMErrorCode.UGSG139);
		}
			
		// Parents are unlinked and sub groups deleted before the group's own DELETE is sent.
		UnifiedGroupUtil.unlinkParentsAndDeleteSubGroups(group);
				
		UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
		
		groupURI.addAttribute("is.scheduler.or.cleaner.running", true);
		
		RestProtoUtil.DELETE(groupURI);
	
		return true;
	}
	
	@Override
	public UnifiedGroupVO getGroup(String zgid) throws IAMException {
		// Returns null without any remote call when the zgid is invalid or no valid ZAID can be
		// derived from it.
		if(IAMUtil.isValid(zgid)) {
			String zaid = RestProtoUtil.getZAIDFromZGID(zgid);
			
			if(IAMUtil.isValidZid(zaid)) {
				UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zaid, zgid);
				
				UnifiedGroup groupProtoObject = (UnifiedGroup) RestProtoUtil.GET(groupURI);
								
				return ProtoToZliteUtil.toUnifiedGroupVO(groupProtoObject);
			}
			return null;
		}
		return null;
	}

	public List<UnifiedGroupVO> getAllGroupsInOrg(String zoid, int start, int limit) throws IAMException {
		// An unknown or invalid org yields null, not an empty list; callers must check for null.
		if(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null) {
		
			UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@");
			
			UnifiedGroup[] groupsProtoObject = (UnifiedGroup[]) RestProtoUtil.getAllMessages(groupsURI, start, limit);
			
			return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProtoObject);
			
		}		
		return null;
	}

	public List<UnifiedGroupVO> getGroups(String zoid, String[] zgids) throws IAMException {
		if(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null) {
			
			if(IAMUtil.isValidArray(zgids)) {
				String[] limitedZGIDs = zgids;
				
				// Ids beyond the configured limit are dropped without error. For example, with a
				// limit of 50 and 70 ids, only the first 50 are looked up.
				int maxFetchLimit =  AccountsConfiguration.GET_UNIFIED_GROUPS_BY_ZGIDS_LIMIT.toIntValue();
				
				if(zgids.length > maxFetchLimit) {
					limitedZGIDs = new String[maxFetchLimit];
					// Just get only first limit number of elements from input array;
					System.arraycopy(zgids, 0, limitedZGIDs, 0, maxFetchLimit);
				}
				
				List<UnifiedGroupVO> groups = new ArrayList<UnifiedGroupVO>();
				
				for(String zgid : limitedZGIDs) {
					// Each lookup is isolated: any exception or invalid result skips that id. The
					// list can therefore be shorter than the input, while keeping the input order.
					try {
						UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
						
						if(IAMUtil.isValid(group)) {
							groups.add(group);
						}
					}
					catch(Exception e) {
						continue;
					}
				}
				
				// Empty when no id resolved. Null is returned only for a bad org or an empty id
				// array.
				return groups;
			}
			return null;
			
		}
		return null;
	}

	public List<UnifiedGroupVO> getGroupsByName(String zoid, String groupName, int start, int limit) throws IAMException {
		
		if(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null) {
			// A null or empty name returns null rather than every group.
			if(IAMUtil.isValid(groupName)) {
			
				UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@")
													.getQueryString()
													.setCriteria(new Criteria(RESOURCE.UNIFIEDGROUP.GROUP_NAME, groupName))
													.build();

				UnifiedGroup[] groupsProtoObject = (UnifiedGroup[]) RestProtoUtil.getAllMessages(groupsURI, start, limit);
				
				return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProtoObject);
				
			}
			return null;
			
		}
		return null;
	}

	public List<UnifiedGroupVO> getAllGroupsOfUser(String zoid, String zuid,  int start, int limit) throws IAMException {

		if(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null) {
			
			User user = Util.USERAPI.getUserFromZUID(zuid);
			
			// An unknown user returns null before any group query is made.
			if(!IAMUtil.isValid(user))
				return null;
			
			// Filters groups by the member's ZUID, so the user need not own the groups.
			UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@")
					.getQueryString()
					.setCriteria(new Criteria(RESOURCE.UNIFIEDGROUPMEMBER.ZUID, zuid))
					.build();

			UnifiedGroup[] groupsProtoObject = (UnifiedGroup[]) RestProtoUtil.getAllMessages(groupsURI, start, limit);
			
			return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProtoObject);
						
		}		
		return null;
	}
}
