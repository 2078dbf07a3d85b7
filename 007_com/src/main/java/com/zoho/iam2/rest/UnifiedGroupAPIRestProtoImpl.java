/*
 * Implements the unified-group API by turning each call into protobuf messages sent over REST with
 * RestProtoUtil, and turning the replies back into value objects with ProtoToZliteUtil. Many
 * operations first load the group to learn its account id (ZAID), then build the matching Accounts
 * URI from that id and the group id. They attach request attributes named after server-side
 * checks, then issue a GET, POST, PUT or DELETE. Many calls go back through the shared
 * Util.unifiedGroupAPI handle instead of calling methods here directly. Smart-group creation and
 * formula updates wrap their writes in an AccountsTransactionManager transaction and start a sync
 * task after commit. Several Iterator methods throw UnsupportedOperationException.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.UnifiedGroupPrivateInvitationVO;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.PhotoUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import java.util.stream.Collectors;
import com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberType;
import static com.adventnet.iam.IAMUtil.isValid;
import static com.adventnet.iam.IAMUtil.isValidArray;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupPropsVO;
import com.zoho.accounts.Accounts.UnifiedGroupPolicyURI;
import com.zoho.accounts.Accounts.UnifiedGroupPropsURI;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupProps;
import java.util.Arrays;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.zoho.accounts.AccountsConstants.SmartGroupFormulaChangeType;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormulaRoleMapper;
import com.zoho.accounts.internal.tasks.SyncExistingOrgUsersToSmartGroup;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.RemoteRequest;
import com.zoho.resource.internal.AccountsTransactionManager;
import com.zoho.resource.task.TaskExecutor;
import java.util.Iterator;
import com.adventnet.iam.UnifiedGroupSyncServicesVO;
import com.zoho.accounts.SmartGroupFormulaProto;
import com.zoho.protobuf.JsonFormat;
import com.adventnet.iam.OrgPolicy;

/**
 * Declares no instance fields of its own. Context comes from parameters, the current request
 * (current user, current service, remote request) and the static handles on Util, so methods can
 * be called in any order without setup.
 */
public class UnifiedGroupAPIRestProtoImpl extends Cacheable implements UnifiedGroupInternalAPI {
	
	private static final Logger LOGGER = Logger.getLogger(UnifiedGroupAPIRestProtoImpl.class.getName());
	
	/**
	 * The create* wrappers below fix the group type and exposure and pass null for the department
	 * head. The department variants are the exception: they pass deptHead through and are always
	 * PRIVATE. All validation, source-service resolution and defaults live in createGroup and
	 * createGroupWithMembers.
	 */
	public String createPublicGroup(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus) throws IAMException {
		return createGroup(zoid, UnifiedGroupType.IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PUBLIC, serviceSyncStatus);
	}

	public String createPrivateGroup(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus) throws IAMException {
		return createGroup(zoid, UnifiedGroupType.IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PRIVATE, serviceSyncStatus);
	}
	
	/**
	 * Returns the one-entry map built by createGroupWithMembers: the new ZGID mapped to the ZUIDs
	 * that could not be added.
	 */
	public Map<String, Set<String>> createPublicGroupWithMembers(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus, Set<String> adminZuids, Set<String> moderatorZuids, Set<String> memberZuids, Set<String> viewerZuids) throws IAMException {
		return createGroupWithMembers(zoid, UnifiedGroupType.IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PUBLIC, serviceSyncStatus, adminZuids, moderatorZuids, memberZuids, viewerZuids);
	}

	public Map<String, Set<String>> createPrivateGroupWithMembers(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus, Set<String> adminZuids, Set<String> moderatorZuids, Set<String> memberZuids, Set<String> viewerZuids) throws IAMException {
		return createGroupWithMembers(zoid, UnifiedGroupType.IAMGROUP, superAdmin, name, description, null, UnifiedGroupExposure.PRIVATE, serviceSyncStatus, adminZuids, moderatorZuids, memberZuids, viewerZuids);
	}

	/**
	 * Department groups are created PRIVATE. createGroup additionally rejects the call when the
	 * resolved super admin already has a department id.
	 */
	public String createDepartmentGroup(String zoid, String superAdmin, String name, String description, String deptHead, boolean serviceSyncStatus) throws IAMException {
		return createGroup(zoid, UnifiedGroupType.DEPARTMENT, superAdmin, name, description, deptHead, UnifiedGroupExposure.PRIVATE, serviceSyncStatus);
	}

	public Map<String, Set<String>> createDepartmentGroupWithMembers(String zoid, String superAdmin, String name, String description, String deptHead, boolean serviceSyncStatus, Set<String> adminZuids, Set<String> moderatorZuids, Set<String> memberZuids, Set<String> viewerZuids) throws IAMException {
		return createGroupWithMembers(zoid, UnifiedGroupType.DEPARTMENT, superAdmin, name, description, deptHead, UnifiedGroupExposure.PRIVATE, serviceSyncStatus, adminZuids, moderatorZuids, memberZuids, viewerZuids);
	}

	/**
	 * Regulated groups differ from plain IAM groups only in the type value stored here. Later
	 * behaviour, such as recursive member deletion in deleteGroupMember, keys off that type.
	 */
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
	 * Shared creation path for plain, regulated and department groups. It validates the text
	 * fields, resolves the source service and super admin, applies the department rule and fills
	 * defaults for a null type or exposure. It then POSTs one UnifiedGroup message to the org's
	 * group collection, and the returned resource instance is the new group id. Members are not
	 * added here; createGroupWithMembers adds them afterwards.
	 */
	@Override
	public String createGroup(String zoid, UnifiedGroupType type, String superAdmin, String name, String description, String deptHead, UnifiedGroupExposure exposure, boolean serviceSyncStatus) throws IAMException {
		
		// A name failing IAMUtil.isValid is refused with UG105 first, which also keeps the length
		// check below from running on a null name.
		if(!IAMUtil.isValid(name))
			throw new IAMException(IAMErrorCode.UG105);					//Group Name is Invalid
		
		// The limit is inclusive: a 100-character name passes, and 101 characters raises UG112.
		if(name.length() > 100)
			throw new IAMException(IAMErrorCode.UG112);
		
		// The description is optional for validation. When it fails isValid, the 200-character
		// limit is skipped and the value is still handed to setGroupDescription as given.
		if(IAMUtil.isValid(description) && description.length() > 200)
			throw new IAMException(IAMErrorCode.UG109);					//Group Description cannot be more than 200 characters

		// Get the current service; fall back to the IAM service.
		Service currentService = Util.getCurrentService();
		
		// -1 is only a starting value; both branches below replace it with a real service id
		// before the builder uses it.
		int sourceServiceId = -1;
		
		// When the calling service cannot be determined, the group is attributed to the IAM
		// service itself. A warning is logged so such creations can be spotted.
		if(!IAMUtil.isValid(currentService)) {
			LOGGER.log(Level.WARNING, "Current service could not be fetched properly. IAM service name set for the Group");
			Service iamServiceObject = Util.SERVICEAPI.getService(Util.getIAMServiceName());
			sourceServiceId = iamServiceObject.getServiceId();
		}
		else {
			sourceServiceId = currentService.getServiceId();
		}
		

		// superAdmin is a ZUID string. An unknown or missing id falls back to the current
		// request's user instead of failing, so passing null makes the caller the super admin.
		User superAdminUser = Util.USERAPI.getUserFromZUID(superAdmin);
		if(!IAMUtil.isValid(superAdminUser))
			superAdminUser = IAMUtil.getCurrentUser();
		
		// The check applies to whichever user was chosen, fallback included, so an inactive or
		// unconfirmed current user blocks creation with UGM107.
		if(!superAdminUser.isActive() || !superAdminUser.isConfirmed())
			throw new IAMException(IAMErrorCode.UGM107);

		// This compares the type as passed in, before the null default a few lines down. A null
		// type therefore never triggers the department rule, even though it is stored as IAMGROUP.
		if(type == UnifiedGroupType.DEPARTMENT ) {
			
			// A super admin whose extended info already holds a valid department id cannot found
			// another department; the call fails with UG116.
			String deptIdOfSuperAdmin = UnifiedGroupUtil.getDeptIdFromUserExtendedInfo(superAdminUser); 
			
			if(IAMUtil.isValidZid(deptIdOfSuperAdmin))
				throw new IAMException(IAMErrorCode.UG116 );			//User is already a member of a department
		}

		// Defaults are applied after the checks above: a null type becomes IAMGROUP and a null
		// exposure becomes PRIVATE, so the builder never receives null enums.
		type = IAMUtil.isValid(type) ? type : UnifiedGroupType.IAMGROUP;
		exposure = IAMUtil.isValid(exposure) ? exposure : UnifiedGroupExposure.PRIVATE;
		
		// No group id exists yet, so the URI targets the org-level group collection built from
		// zoid alone.
		UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zoid);
		
		// The attribute is attached to this freshly built URI, so it rides on this POST only.
		// createSmartIAMGroup and createDepartmentWithoutSuperAdmin attach the same flag to their
		// own create requests.
		groupURI.addAttribute("exclude.group.super.admin.validation", true);
		
		// Groups made here start ACTIVE with smart grouping DISABLED. Enums are stored by their
		// integer values, and the sync boolean is stored as 1 or 0.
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

		// Department groups need a head. A missing deptHead defaults to the resolved super admin,
		// so createDepartmentGroup(..., null, ...) called by user U makes U both super admin and
		// head. Other types leave the field unset.
		if(type == UnifiedGroupType.DEPARTMENT) { 
			deptHead = IAMUtil.isValid( deptHead ) ? deptHead : superAdminUser.getZuid();
			groupBuilder.setDepartmentHead( deptHead );
		}

		// The POST result's resource instance is the new ZGID, which callers pass to the later
		// calls.
		String zgid = RestProtoUtil.POST(groupURI, groupBuilder.build()).getResourceInstance();

		return zgid;
	
	}

	/**
	 * Creates the group first, then adds members one role set at a time into DEFAULTREALM through
	 * addUsersToGroup. A failure while creating the group propagates before any member is touched.
	 * Failures while adding members do not undo the group; they are collected and returned.
	 * Example: with admins {a, b} and members {c}, if b cannot be added the result is {zgid: {b}}.
	 */
	@Override
	public Map<String, Set<String>> createGroupWithMembers(String zoid, UnifiedGroupType type, String superAdmin, String name, String description, String deptHead, UnifiedGroupExposure exposure, boolean serviceSyncStatus, Set<String> adminZuids, Set<String> moderatorZuids, Set<String> memberZuids, Set<String> viewerZuids) throws IAMException {
		
		// Creation goes through Util.unifiedGroupAPI, so the implementation held by that handle
		// performs the validation.
		String zgid = Util.unifiedGroupAPI.createGroup(zoid, type, superAdmin, name, description, deptHead, exposure, serviceSyncStatus);
		
		Set<String> visitedZUIDs = new HashSet<String>();
		Set<String> missedZUIDs = new HashSet<String>();
		
		// Role sets are processed in the order admin, moderator, member, viewer. A ZUID listed in
		// two sets is submitted once per set, in that order.
		if(IAMUtil.isValidCollection(adminZuids)) {
			Set<String> missedUsers = addUsersToGroup(zgid, "DEFAULTREALM", adminZuids, AccountsConstants.UnifiedGroupMemberRole.ADMIN);
			// addUsersToGroup returns null when nobody was missed, hence the guard before addAll.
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
		// The map has a single entry keyed by the new group id. Its value is an empty set, not
		// null, when every user was added.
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
		
		// Unlike createGroup, this method takes the super admin from the current user. A
		// department the user already belongs to is not an error here: the department is still
		// created, but without a super admin.
		boolean addSuperAdmin = true;

		// The current user is used directly, with no lookup by ZUID and no fallback, and it must
		// be active and confirmed.
		User superAdminUser = IAMUtil.getCurrentUser();
		
		if(!superAdminUser.isActive() || !superAdminUser.isConfirmed())
			throw new IAMException(IAMErrorCode.UGM107);

		String deptIdOfSuperAdmin = UnifiedGroupUtil.getDeptIdFromUserExtendedInfo(superAdminUser); 
		
		// A valid department id in the user's extended info only flips addSuperAdmin to false;
		// createGroup throws UG116 for the same situation.
		if(IAMUtil.isValidZid(deptIdOfSuperAdmin))
			addSuperAdmin = false;
		
		UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zoid);
		
		groupURI.addAttribute("exclude.group.super.admin.validation", true);
		
		// Type and exposure are fixed to DEPARTMENT and PRIVATE. The head is set to the current
		// user on both branches below.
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
		
		// Exactly one of two outcomes: the super admin field is set on the message, or the request
		// carries super.admin.addition.disabled and the field stays unset.
		if(addSuperAdmin)
			groupBuilder.setSuperAdminZuid(superAdminUser.getZuid());
		else
			groupURI.addAttribute("super.admin.addition.disabled", true);

		String zgid = RestProtoUtil.POST(groupURI, groupBuilder.build()).getResourceInstance();

		return zgid;
	
	}

	/**
	 * Applies the same name rules as createGroup: required, at most 100 characters. The group is
	 * loaded only to learn its ZAID for the URI. The PUT body sets only the name field.
	 */
	public boolean updateGroupName(String zgid, String name) throws IAMException {
		if(!IAMUtil.isValid(name))
			throw new IAMException(IAMErrorCode.UG105);					//Group Name is Invalid
		
		if(name.length() > 100)
			throw new IAMException(IAMErrorCode.UG112);
		
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		
		UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);

		Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder()
											.setGroupName(name);

		RestProtoUtil.PUT(groupURI, groupBuilder.build());
		return true;

	}

	/**
	 * Stricter than creation: a description failing isValid is refused with UG105, so this call
	 * cannot clear a description. Length is capped at 200 as in createGroup. The body sets only
	 * the description and is sent with RestProtoUtil.POSTonPUT.
	 */
	public boolean updateGroupDescription(String zgid, String description) throws IAMException {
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

	/**
	 * Smart groups are refused with UGSG139; deleteSmartGroup handles them. For other groups,
	 * UnifiedGroupUtil.unlinkParentsAndDeleteSubGroups detaches the hierarchy first, then the
	 * group itself is deleted. The two are separate calls with no transaction, so a failing DELETE
	 * leaves the hierarchy changes in place.
	 */
	public boolean deleteGroup(String zgid) throws IAMException {
		
		// Unlink parents
		// Delete Sub groups
				
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		
		if(group.isSmartGroup()) {
			throw new IAMException(IAMErrorCode.UGSG139);
		}
			
		UnifiedGroupUtil.unlinkParentsAndDeleteSubGroups(group);
				
		UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
		
		// The flag is set on this delete request only; deleteSmartGroup sends the same flag on its
		// own delete.
		groupURI.addAttribute("is.scheduler.or.cleaner.running", true);
		
		RestProtoUtil.DELETE(groupURI);
	
		return true;
	}
	
	/**
	 * Derives the owning account from the group id itself, so callers need only the ZGID. Returns
	 * null instead of throwing for an invalid id, or when no valid ZAID can be derived from it.
	 * Otherwise the single GET result is converted to a UnifiedGroupVO.
	 */
	@Override
	public UnifiedGroupVO getGroup(String zgid) throws IAMException {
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

	/**
	 * Lists one page of the org's groups; start and limit go straight to getAllMessages. Returns
	 * null when zoid is not a valid id or names no existing org.
	 */
	public List<UnifiedGroupVO> getAllGroupsInOrg(String zoid, int start, int limit) throws IAMException {
		if(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null) {
		
			UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@");
			
			UnifiedGroup[] groupsProtoObject = (UnifiedGroup[]) RestProtoUtil.getAllMessages(groupsURI, start, limit);
			
			return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProtoObject);
			
		}		
		return null;
	}

	/**
	 * Bulk lookup by id, capped at AccountsConfiguration.GET_UNIFIED_GROUPS_BY_ZGIDS_LIMIT. Each
	 * id is fetched separately, and ids that fail or resolve to nothing are skipped, so the list
	 * may be shorter than the input or empty. Null is returned for an invalid org or an empty id
	 * array.
	 */
	public List<UnifiedGroupVO> getGroups(String zoid, String[] zgids) throws IAMException {
		if(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null) {
			
			if(IAMUtil.isValidArray(zgids)) {
				String[] limitedZGIDs = zgids;
				
				int maxFetchLimit =  AccountsConfiguration.GET_UNIFIED_GROUPS_BY_ZGIDS_LIMIT.toIntValue();
				
				// Excess ids are dropped, not paged. With a limit of 50 and 60 ids, the first 50
				// are looked up and the last 10 are ignored without any error.
				if(zgids.length > maxFetchLimit) {
					limitedZGIDs = new String[maxFetchLimit];
					// Just get only first limit number of elements from input array;
					System.arraycopy(zgids, 0, limitedZGIDs, 0, maxFetchLimit);
				}
				
				List<UnifiedGroupVO> groups = new ArrayList<UnifiedGroupVO>();
				
				for(String zgid : limitedZGIDs) {
					try {
						UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
						
						if(IAMUtil.isValid(group)) {
							groups.add(group);
						}
					}
					catch(Exception e) {
						// An exception for one id does not abort the batch; it is discarded and
						// the loop moves on to the next id.
						continue;
					}
				}
				
				return groups;
			}
			return null;
			
		}
		return null;
	}

	/**
	 * Name search within one org, paged by start and limit. It uses the two-argument Criteria on
	 * GROUP_NAME; getGroupsByNamesContainingPattern is the variant that takes an explicit
	 * comparator. Returns null for an invalid org or a name failing isValid.
	 */
	public List<UnifiedGroupVO> getGroupsByName(String zoid, String groupName, int start, int limit) throws IAMException {
		
		if(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null) {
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

	/**
	 * Finds the org's groups that list the given user, by placing a UNIFIEDGROUPMEMBER.ZUID
	 * criterion on the group collection URI. An unknown user or an invalid org yields null instead
	 * of an exception.
	 */
	public List<UnifiedGroupVO> getAllGroupsOfUser(String zoid, String zuid,  int start, int limit) throws IAMException {

		if(IAMUtil.isValidZid(zoid) && Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) != null) {
			
			User user = Util.USERAPI.getUserFromZUID(zuid);
			
			if(!IAMUtil.isValid(user))
				return null;
			
			UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@")
					.getQueryString()
					.setCriteria(new Criteria(RESOURCE.UNIFIEDGROUPMEMBER.ZUID, zuid))
					.build();

			UnifiedGroup[] groupsProtoObject = (UnifiedGroup[]) RestProtoUtil.getAllMessages(groupsURI, start, limit);
			
			return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProtoObject);
						
		}		
		return null;
	}

	/**
	 * Name search with a caller-chosen comparator. The comparator is checked first, so a null or
	 * unsupported one throws UG113 even when the pattern is empty. Supported comparators are
	 * EQUALS, CONTAINS, NOT_CONTAINS, STARTS_WITH and ENDS_WITH. An invalid pattern or org then
	 * returns null.
	 */
	public List<UnifiedGroupVO> getGroupsByNamesContainingPattern(final String zoid, final String pattern, final Criteria.Comparator comparator, final int start, final int limit) throws IAMException {
		if(!IAMUtil.isValid(comparator) || (comparator != Criteria.Comparator.EQUALS && comparator != Criteria.Comparator.CONTAINS && comparator != Criteria.Comparator.NOT_CONTAINS && comparator != Criteria.Comparator.STARTS_WITH && comparator != Criteria.Comparator.ENDS_WITH)) {
			throw new IAMException(IAMException.IAMErrorCode.UG113);
		}
		if(!IAMUtil.isValid(pattern)) {
			return null;
		}
		if(!IAMUtil.isValidZid(zoid) || !IAMUtil.isValid(Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)))) {
			return null;
		}
		Accounts.UnifiedGroupURI groupsURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_NAME, comparator ,pattern)).build();
		AccountsProto.Account.UnifiedGroup[] groupsProtoObject = (AccountsProto.Account.UnifiedGroup[]) RestProtoUtil.getAllMessages(groupsURI,start , limit);
		return  ProtoToZliteUtil.toUnifiedGroupsVO(groupsProtoObject);	
	}

	/**
	 * Creates or updates the logo record, and needs at least one of permission or photo (Z103
	 * otherwise). The photo bytes themselves are not put in the message; only their murmurhash_64A
	 * digest goes in the groupLogo field. If a logo row exists it is PUT at its own zglrid;
	 * otherwise a new one is POSTed.
	 */
	public boolean updateGroupLogo(final String zgid, final PhotoUtil.Permission permission, final byte[] photo) throws IAMException {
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
			// The hash takes a fixed seed, so the same bytes give the same digest. A digest
			// failing isValid is refused with UG114.
			String photoMurmur = CodecUtil.murmurhash_64A(photo, 12345);
			if(!IAMUtil.isValid(photoMurmur)) {
				throw new IAMException(IAMException.IAMErrorCode.UG114);
			}
			ugLogoBuilder.setGroupLogo(photoMurmur);
		}
		// Example: a permission-only call on a group that already has a logo PUTs a message whose
		// only set field is the view permission.
		if(IAMUtil.isValid(existingGroupLogo)) {
			unifiedGroupLogoURI = Accounts.getUnifiedGroupLogoURI(group.getZAID(), zgid, Long.valueOf(existingGroupLogo.getZglrid()));
			RestProtoUtil.PUT(unifiedGroupLogoURI, ugLogoBuilder.build());
		} else {
			RestProtoUtil.POST(unifiedGroupLogoURI, ugLogoBuilder.build());
		}
		return true;
	}

	/**
	 * True when a logo record exists for the group, judged by a non-null GET result on the logo
	 * URI.
	 */
	@Override
	public boolean isGroupLogoExists(final String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		Accounts.UnifiedGroupLogoURI logoURI = Accounts.getUnifiedGroupLogoURI(group.getZAID(), zgid);
		return RestProtoUtil.GET(logoURI) != null;
	}

	/**
	 * Deletes through SavePhoto with a photo request for the group id and type UNIFIEDGROUP, not
	 * through the REST logo URI that updateGroupLogo writes. A ResourceException is rewrapped as
	 * UG119 with the original as its cause.
	 */
	public boolean deleteGroupLogo(final String zgid) throws IAMException {
		try {
			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(zgid, PhotoUtil.Type.UNIFIEDGROUP));
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.UG119, e);
		}
	}

	/**
	 * Public exposure requires a non-smart, non-department, active group, and none of its
	 * immediate parents may be private (UG121). An already public group passes only the smart
	 * check and returns true without a request.
	 */
	public boolean makeGroupPublic(final String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(group.isSmartIAMGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGSG102);
		}
		if(group.isPrivateGroup()) {
			if(group.isDept()) {
				throw new IAMException(IAMException.IAMErrorCode.UG141);
			}
			if(!group.isActive()) {
				throw new IAMException(IAMException.IAMErrorCode.UG104);
			}
			// Only immediate parents are examined. A null result means no parent links and lets
			// the change through.
			List<UnifiedGroupVO> parentGroups = Util.unifiedGroupAPI.getImmediateParentGroups(group);
			if(IAMUtil.isValid(parentGroups)) {
				for(UnifiedGroupVO parentGroup : parentGroups) {
					if(parentGroup.isPrivateGroup()) {
						throw new IAMException(IAMException.IAMErrorCode.UG121);
					}
				}
			}
			Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
			AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupExposure(AccountsConstants.UnifiedGroupExposure.PUBLIC.getValue());
			RestProtoUtil.PUT(groupURI, groupBuilder.build());
		}
		return true;
	}

	/**
	 * Mirror of makeGroupPublic: a group going private must have no public subgroup, so each
	 * immediate subgroup must already be private (UG122). Smart groups are refused first. An
	 * already private group returns true with no request.
	 */
	public boolean makeGroupPrivate(final String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(group.isSmartIAMGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGSG102);
		}
		if(!group.isPrivateGroup()) {
			if(!group.isActive()) {
				throw new IAMException(IAMException.IAMErrorCode.UG104);
			}
			// Subgroups are stored as group members of type SUB_GROUP; each one is resolved to its
			// group to read its exposure.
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

	/**
	 * Returns the logo proto message itself, without conversion, read from the same URI
	 * isGroupLogoExists uses.
	 */
	@Override
	public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo getGroupLogo(final String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		return (AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo) RestProtoUtil.GET(Accounts.getUnifiedGroupLogoURI(group.getZAID(), zgid));
	}

	/**
	 * Counts the org's groups with optional filters. Each non-empty list becomes an IN criterion
	 * on integer values. For groupTypes [IAMGROUP, DEPARTMENT] and smartGroupStatus [DISABLED],
	 * the filter is GROUP_TYPE IN those two values, joined with SMART_GROUP_TYPE IN DISABLED's
	 * value. With both lists empty, countCriteria stays null and is passed to setCriteria as is.
	 */
	public long getOrgGroupsCount(final String zoid, final List<AccountsConstants.UnifiedGroupType> groupTypes, final List<AccountsConstants.UnifiedSmartGroup> smartGroupStatus) throws IAMException {
		List<Integer> groupTypesInt;
		List<Integer> smartGroupStatusInt;
		Criteria countCriteria = null;
		if(IAMUtil.isValidCollection(groupTypes)) {
			// The enums are mapped to the integers stored in the group record before the criterion
			// is built.
			groupTypesInt = groupTypes.stream().map(AccountsConstants.UnifiedGroupType::getValue).collect(Collectors.toList());
			countCriteria = new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypesInt.toArray());
		}
		if(IAMUtil.isValidCollection(smartGroupStatus)) {
			smartGroupStatusInt = smartGroupStatus.stream().map(AccountsConstants.UnifiedSmartGroup::getSmartGroupStatus).collect(Collectors.toList());
			// The smart-status criterion becomes the whole filter when no type filter exists;
			// otherwise it is joined to the type criterion with and().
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

	/**
	 * Gives the group a mail address by treating the group id as a ZUID in the user table. The
	 * address must pass isValid and not be in use (U106). With no user row for the id, a
	 * GROUP-type user is created with status 3, names copied from the group name, and the address.
	 * Otherwise the existing row must be a group user not in status 4, and the address is added to
	 * it.
	 */
	public boolean addGroupMail(final String zgid, final String groupMailId) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(groupMailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(Util.USERAPI.isEmailExist(groupMailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		AccountsProto.Account.User.UserEmail userEmailBuilder = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(groupMailId).build();
		// The lookup uses the group's own id, since the user row carrying a group's mail has the
		// ZGID as its ZUID, as the setZuid(zgid) below shows.
		User user =Util.USERAPI.getUserFromZUID(zgid);
		if(!IAMUtil.isValid(user)) {
			AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setZuid(zgid).setDisplayName(group.getGroupName()).setFirstName(group.getGroupName()).setUserStatus(3).setUserType(AccountsConstants.UserType.GROUP.getValue()).addUserEmail(userEmailBuilder);
			RestProtoUtil.POST(Accounts.getUserURI(group.getZAID()), userBuilder.build());
		} else {
			// A non-group user row under this id is logged and refused with UG101, the same code
			// returned for a status-4 row.
			if(!user.isGroup()) {
				LOGGER.log(Level.WARNING, "UnifiedGroup present as a NormalUser in User table. ZUID {0}", new Object[]{zgid});
				throw new IAMException(IAMException.IAMErrorCode.UG101);
			}
			if(user.getUserStatus() == 4) {
				throw new IAMException(IAMException.IAMErrorCode.UG101);
			}
			// The address is posted to the user-email collection of the existing group user,
			// within the group's account.
			RestProtoUtil.POST(Accounts.getUserEmailURI(group.getZAID(), Long.valueOf(user.getZUID())), userEmailBuilder);
		}
		return true;
	}

	/**
	 * Replaces oldMailId with newMailId on the group's user row. Both must be valid email ids
	 * (U104 otherwise), the new one must be unused (U106), and the row must be a group user not in
	 * status 4 (UG101). Returns false without error when the old address is not stored for this
	 * group, and true after the PUT.
	 */
	public boolean updateGroupMail(final String zgid, final String newMailId, final String oldMailId) throws IAMException {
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
			// The old address is named directly in the URI; a null GET result means it is not one
			// of this group's addresses, and nothing is written.
			AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(ueuri);
			if(ue != null) {
				RestProtoUtil.PUT(ueuri, AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newMailId).build());
				return true;
			}
			return false;
		} else {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
	}

	/**
	 * Deletes only addresses that exist and are marked as group emails; anything else returns
	 * false without a request. zgid is parsed with Long.valueOf, so a non-numeric id throws
	 * NumberFormatException.
	 */
	public boolean deleteGroupMail(final String zgid, String groupMailId) throws IAMException {
		UserEmail ue = Util.USERAPI.getEmail(groupMailId);
		if(ue != null && ue.isGroupEmail()) {
			return Util.deleteEmail(groupMailId, (Long.valueOf(zgid)), true);
    	}
		return false;
	}

	/**
	 * Sets the status with a PUT whose only field is the status. exclude.group.status.check is
	 * attached; updateSmartGroupStatus attaches the same flag to its own status PUT.
	 */
	public boolean updateGroupStatus(final String zgid, final AccountsConstants.UnifiedGroupStatus groupStatus) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
		AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupStatus(groupStatus.getValue());
		groupURI.addAttribute("exclude.group.status.check", true);
		RestProtoUtil.PUT(groupURI, groupBuilder.build());
		return true;
	}

	/**
	 * Convenience overload: a null from getGroup flows into the overload below, which returns
	 * null.
	 */
	@Override
	public List<UnifiedGroupVO> getImmediateParentGroups(String zgid) throws IAMException {
		return getImmediateParentGroups(getGroup(zgid));
	}

	/**
	 * Reads the group's parent-link records and resolves each parent id through getGroup, skipping
	 * links whose group cannot be resolved. Returns null, not an empty list, for an invalid group
	 * or no parent links, so callers guard with isValid before looping.
	 */
	@Override
	public List<UnifiedGroupVO> getImmediateParentGroups(final UnifiedGroupVO group) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		Accounts.UnifiedParentGroupURI parentGroupURI = Accounts.getUnifiedParentGroupURI(group.getZAID(), group.getZGID());
		AccountsProto.Account.UnifiedGroup.UnifiedParentGroup[] parentGroups = (AccountsProto.Account.UnifiedGroup.UnifiedParentGroup[]) RestProtoUtil.getAllMessages(parentGroupURI);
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

	/**
	 * The group is fetched before realmName is checked, so an invalid realm name still costs one
	 * group lookup before null is returned.
	 */
	@Override
	public UnifiedGroupRealmVO getGroupRealm(final String zgid, final String realmName) throws IAMException {
		UnifiedGroupVO group =  Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(realmName)) {
			return null;
		}
		return getGroupRealm(group, realmName);
	}

	/**
	 * Finds a realm by name through a GROUP_REALM_NAME criterion on the group's realm collection
	 * and converts the single GET result. Returns null for an invalid group or name.
	 */
	@Override
	public UnifiedGroupRealmVO getGroupRealm(final UnifiedGroupVO group, final String realmName) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		if(!IAMUtil.isValid(realmName)) {
			return null;
		}
		Accounts.UnifiedGroupRealmURI groupRealmURI = Accounts.getUnifiedGroupRealmURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPREALM.GROUP_REALM_NAME, realmName)).build();
		return ProtoToZliteUtil.toUnifiedGroupRealmVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm) RestProtoUtil.GET(groupRealmURI));
	}

	/**
	 * Direct lookup by realm id (ZGRID) instead of by name. Returns null when the group cannot be
	 * resolved.
	 */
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

	/**
	 * Pages through the ACTIVE members of one named realm. The realm is resolved by name first to
	 * get its ZGRID. A missing group, invalid name or unknown realm yields null.
	 * getManualMembersOfSmartGroup calls this with MANUAL_MEMBERS_REALM.
	 */
	@Override
	public List<UnifiedGroupMemberVO> getMembersInTheRealm(final UnifiedGroupVO group, final String realmName, final int start, final int limit) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			return null;
		}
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

	/**
	 * Single-member add, which addUserToGroup, addUsersToGroup, addExternalUserToGroup and
	 * confirmGroupMembership reach through Util.unifiedGroupAPI. The flag and the user's account
	 * pick the path. Same account with flag false adds an internal member. Other account with flag
	 * false throws UGM123. Other account with flag true adds an external member. Same account with
	 * flag true returns false without adding.
	 */
	@Override
	public boolean addGroupMemberCommon(final String zgid, String zuid, final String realmName, final AccountsConstants.UnifiedGroupMemberRole memberRole, final boolean fromExternalUserAdditionAPI) throws IAMException {
		if(!IAMUtil.isValid(realmName)) {
			throw new IAMException(IAMException.IAMErrorCode.UGRLM104);
		}
		if(!IAMUtil.isValid(memberRole)) {
			throw new IAMException(IAMException.IAMErrorCode.UGM109);
        }
		// SUPERADMIN cannot be granted through member addition (UGM125). In the shown code the
		// super admin is set at creation or through updateSmartGroupSuperAdmin.
		if(memberRole == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN) {
			throw new IAMException(IAMException.IAMErrorCode.UGM125);
		}
		User user =  Util.USERAPI.getUserFromZUID(zuid);
		if(!IAMUtil.isValid(user)) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// A user row of group type cannot be added as an ordinary member (UGM110); nesting goes
		// through the subgroup link methods.
		if(user.isGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGM110);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		// Smart groups take members through addUserToSmartGroup and are refused here with UGM119.
		if(group.isSmartGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGM119);
		}
		if(!(user.getZaid().equals(group.getZAID())) && !fromExternalUserAdditionAPI) {
			throw new IAMException(IAMException.IAMErrorCode.UGM123);
		}
		// An internal user arriving through the external API gets a quiet false, not an error, so
		// bulk callers record the user as missed.
		if((user.getZaid().equals(group.getZAID())) && fromExternalUserAdditionAPI) {
			return false;
		}
		// The realm must already exist in the group. An unknown name is UGRLM103, while an invalid
		// name was UGRLM104 at the top.
		UnifiedGroupRealmVO realm = Util.unifiedGroupAPI.getGroupRealm(zgid, realmName);
		if(!IAMUtil.isValid(realm)) {
			throw new IAMException(IAMException.IAMErrorCode.UGRLM103);
		}
		// Remaining group-specific rules are delegated to
		// UnifiedGroupUtil.validateUserAdditionToTheGroup, after the realm lookup and before any
		// write.
		UnifiedGroupUtil.validateUserAdditionToTheGroup(group, user, memberRole);
		Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, realm.getZGRID());
		// New members are written ACTIVE with type MEMBER, the requested role, and the user's
		// current full and display names copied into the record.
		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder().setZuid(zuid).setMemberStatus(AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue()).setMemberRole(memberRole.getValue()).setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue()).setFullName(user.getFullName()).setDisplayName(user.getDisplayName());
		// Members from another account keep a reference to their own account
		if(!user.getZaid().equals(group.getZAID())) {
			groupMemberBuilder.setExternalZaid(user.getZaid());
		}
		RestProtoUtil.POST(groupMemberURI, groupMemberBuilder.build());
		return true;
	}
	
	/**
	 * Accepts a private invitation. The group and the invited user, looked up by email, must
	 * exist, and an invitation for that email sent by addedBy must be stored; otherwise false is
	 * returned. The member is added to DEFAULTREALM with the invited role. Only on success is the
	 * invitation marked ACCEPTED with the user's ZUID.
	 */
	@Override
	public boolean confirmGroupMembership(String zgid, String role, String emailId, String addedBy) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		User user = Util.USERAPI.getUser(emailId);
		if(!IAMUtil.isValid(group) || !IAMUtil.isValid(user)) {
			return false;
		}
		Accounts.UnifiedGroupPrivateInvitationURI invitationURI = Accounts.getUnifiedGroupPrivateInvitationURI(group.getZAID(), zgid, emailId).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.ADDED_BY, addedBy)).build();
		if(RestProtoUtil.GET(invitationURI) == null) {
			return false;
		}
		// A user of another account joins through the external path.
		boolean added = Util.unifiedGroupAPI.addGroupMemberCommon(zgid, user.getZuid(), "DEFAULTREALM", UnifiedGroupMemberRole.valueOf(role), !user.getZaid().equals(group.getZAID())); //No I18N
		if(added) {
			// The PUT reuses invitationURI, so it targets the invitation matched by email and
			// addedBy above.
			RestProtoUtil.PUT(invitationURI, AccountsProto.Account.UnifiedGroup.UnifiedGroupPrivateInvitation.newBuilder().setInviteStatus(AccountsConstants.UnifiedGroupInvitationStatus.ACCEPTED.getValue()).setInviteZuid(IAMUtil.getLong(user.getZuid())).build());
		}
		return added;
	}

	//Group member API's
	
	/**
	* {@inheritDoc}
	*/
	public boolean addUserToGroup(String zgid, String realmName, String zuid, UnifiedGroupMemberRole memberRole) throws IAMException {
		// Internal path: a user from another account is refused with UGM123 inside
		// addGroupMemberCommon.
		return Util.unifiedGroupAPI.addGroupMemberCommon(zgid, zuid, realmName, memberRole, false);
	}
	
	/**
	* {@inheritDoc}
	*/
	public Set<String> addUsersToGroup(String zgid, String realmName, Set<String> zuids, UnifiedGroupMemberRole memberRole) throws IAMException {
		// Bulk add with shared preconditions. Realm, role and smart-group checks run once and
		// throw; per-user problems are collected instead. Each user goes through
		// addGroupMemberCommon with the internal flag, which repeats those checks and reloads the
		// group per user. A false result or any exception marks the ZUID as missed. Example: {a,
		// b, c} with b from another account yields {b}, since b's UGM123 is caught.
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
					// Both a false return and an exception count as a miss, so callers get one set
					// and no per-user error codes.
					if(!Util.unifiedGroupAPI.addGroupMemberCommon(zgid, zuid, realmName, memberRole, false)) missedZuids.add(zuid);
				}
				catch(Exception e) {
					missedZuids.add(zuid);
				}
			}
		}
		if(IAMUtil.isValid(missedZuids)) {
			return missedZuids;
		}
		return null;
	}
	
	/**
	* {@inheritDoc}
	*/
	public boolean addExternalUserToGroup(String zgid, String realmName, String zuid) throws IAMException {
		// External path with the role fixed to VIEWER. A user of the group's own account gets
		// false back instead of being added.
		return Util.unifiedGroupAPI.addGroupMemberCommon(zgid, zuid, realmName, UnifiedGroupMemberRole.VIEWER, true);
	}

	/**
	* {@inheritDoc}
	*/
	public boolean updateDepartmentHead(String zgid, String deptHeadZuid) throws IAMException {
		// Changes a department's head. The group must exist, belong to the current user's account
		// (ACL11 otherwise) and be a department (UG148). The new head id must pass isValid (D110).
		// The PUT body carries only the head.
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.UG101);
		}
		User currentUser = IAMUtil.getCurrentUser();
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
		AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setDepartmentHead(deptHeadZuid);
		RestProtoUtil.PUT(groupURI, groupBuilder.build());
		return true;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public boolean deleteGroupMember(String zgid, String zuid) throws IAMException {
		// Removes a user from a group; empty ids or an unknown group give false. For a regulated
		// group, each immediate subgroup is handled recursively first, and a false from any of
		// them aborts with UGM124 before this group is touched. Example: regulated R, regulated
		// child S, plain grandchild P: the user is removed from P, then S, then R. A plain
		// subgroup's own subgroups are not visited.
		if(IAMUtil.isValid(zgid) && IAMUtil.isValid(zuid)) {
			UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
			if(IAMUtil.isValid(group)) {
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
				// Returns RestProtoUtil.DELETE's own boolean, which deleteGroupMembers counts as
				// success or as a miss.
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
		// Bulk delete; each ZUID that returns false or throws is collected. Returns the missed
		// set, or null when the inputs are invalid or every delete succeeded. Deletions done
		// before a failure are kept.
		if(IAMUtil.isValid(zgid) && IAMUtil.isValidCollection(zuids)) {
			Set<String> missedZuids = new HashSet<>() ;
			for(String zuid:zuids) {
				try {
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
		// Loads the group and delegates to the group-based overload, which returns null for a null
		// group.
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
		// Fetches one ACTIVE membership of a user. Invalid input returns null, but a ZUID unknown
		// to the user table throws U101. The lookup puts the ZUID in the member path and adds
		// MEMBER_STATUS = ACTIVE, so memberships in other statuses come back as null.
		// getGroupMemberIrrespectiveOfStatus omits that filter.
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
		Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@",zuid).getQueryString().
				setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.ACTIVE.getValue())).build();
		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberProtoObject = (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember)RestProtoUtil.GET(groupMemberURI);
		return ProtoToZliteUtil.toUnifiedGroupMemberVO(groupMemberProtoObject);
	}
	
	/**
	* {@inheritDoc}
	*/
	public List<UnifiedGroupMemberVO> getAllMembersInGroup(String zgid, int start, int limit) throws IAMException{
		// Pages through the group's ACTIVE members; memberships in other statuses are left out.
		// Returns null when the group cannot be loaded.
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
		// Per-ZUID lookups through getGroupMember, capped at
		// GET_UNIFIED_GROUP_MEMBERS_BY_ZUIDS_LIMIT as getGroups is. With a limit of 100 and 120
		// ids, the last 20 are ignored. Missing or failing ids are skipped, so the list may be
		// shorter than the input or empty.
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		if(!IAMUtil.isValidArray(zuids)) {
			return null;
		}
		String[] limitedZUIDs  = zuids;
		int maxFetchLimit = AccountsConfiguration.GET_UNIFIED_GROUP_MEMBERS_BY_ZUIDS_LIMIT.toIntValue();
		if(zuids.length > maxFetchLimit) {
			limitedZUIDs = new String[maxFetchLimit];
			System.arraycopy(zuids, 0, limitedZUIDs, 0, maxFetchLimit);
		}
		List<UnifiedGroupMemberVO> groupMembers = new ArrayList<>();
		for(String zuid:limitedZUIDs) {
			try {
				// Exceptions here, including U101 for an unknown ZUID, are swallowed by the empty
				// catch below, and the loop continues.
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
		// Lists ACTIVE members holding exactly the given role, paged. memberRole must be non-null,
		// since its value is read while building the criterion.
		UnifiedGroupVO group = getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@").getQueryString().
				setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE, memberRole.getValue()).
						and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.ACTIVE.getValue()))).build();
		return ProtoToZliteUtil.toUnifiedGroupMembersVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[])RestProtoUtil.getAllMessages
				(groupMembersURI, start, limit));
	}
	
	/**
	 * Same as getGroupMembersWithRole, but the caller picks the status, so inactive or unverified
	 * members can be listed by role. Both enums must be non-null.
	 */
	@Override
	public List<UnifiedGroupMemberVO> getGroupMemberBasedOnStatusAndRole(String zgid, UnifiedGroupMemberStatus memberStatus, UnifiedGroupMemberRole memberRole, int start, int limit) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@").getQueryString().
				setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE, memberRole.getValue()).
						and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, memberStatus.getValue()))).build();
		return ProtoToZliteUtil.toUnifiedGroupMembersVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[])RestProtoUtil.getAllMessages
				(groupMembersURI, start, limit));
	}

	/**
	 * Lists ACTIVE members whose role is any of the given roles, through an IN criterion on the
	 * roles' integer values. Returns null for an unknown group or an empty role list.
	 */
	@Override
	public List<UnifiedGroupMemberVO> getGroupMemberBasedOnRoles(String zgid, List<UnifiedGroupMemberRole> memberRoles, int start, int limit) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if(!IAMUtil.isValid(group) || !IAMUtil.isValidCollection(memberRoles)) {
			return null;
		}
		List<Integer> roles = memberRoles.stream().map(role -> role.getValue()).collect(Collectors.toList());
		Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@").getQueryString().
				setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE, Criteria.Comparator.IN, roles.toArray()).
						and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.ACTIVE.getValue()))).build();
		return ProtoToZliteUtil.toUnifiedGroupMembersVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[])RestProtoUtil.getAllMessages
				(groupMembersURI, start, limit));
	}

	/**
	 * The members invited to the group who have not joined yet: those still unverified.
	 */
	@Override
	public List<UnifiedGroupMemberVO> getInvitedMembers(String zgid) throws IAMException {
		// Not paged: every UNVERIFIED membership is fetched in one getAllMessages call.
		UnifiedGroupVO group = getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@").getQueryString().
				setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS, UnifiedGroupMemberStatus.UNVERIFIED.getValue())).build();
		return ProtoToZliteUtil.toUnifiedGroupMembersVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[])RestProtoUtil.getAllMessages(groupMembersURI));
	}

	/**
	 * The group's private invitation to that mail address, sent by addedBy when it is given.
	 */
	@Override
	public UnifiedGroupPrivateInvitationVO getPrivateInvitation(String zgid, String inviteMail, String addedBy) throws IAMException {
		// Filters by invite email, plus addedBy when it passes isValid. Returns the first match in
		// the order the server returns them, or null when there is none.
		UnifiedGroupVO group = getGroup(zgid);
		if(!IAMUtil.isValid(group) || !IAMUtil.isValid(inviteMail)) {
			return null;
		}
		Criteria criteria = new Criteria(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.INVITE_EMAIL_ID, inviteMail);
		if(IAMUtil.isValid(addedBy)) {
			criteria = criteria.and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.ADDED_BY, addedBy));
		}
		// toPrivateInvitationsVO returns an empty list for a null array, so the isEmpty check
		// below covers the no-result case.
		List<UnifiedGroupPrivateInvitationVO> invitations = toPrivateInvitationsVO(zgid, (AccountsProto.Account.UnifiedGroup.UnifiedGroupPrivateInvitation[])RestProtoUtil.getAllMessages(
				Accounts.getUnifiedGroupPrivateInvitationURI(group.getZAID(), zgid).getQueryString().setCriteria(criteria).build()));
		return invitations.isEmpty() ? null : invitations.get(0);
	}

	@Override
	public List<UnifiedGroupPrivateInvitationVO> getPrivateInvitationsForGroup(String zgid) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		// Returns all invitations of the group, unfiltered and unpaged; null only when the group
		// cannot be loaded.
		return toPrivateInvitationsVO(zgid, (AccountsProto.Account.UnifiedGroup.UnifiedGroupPrivateInvitation[])RestProtoUtil.getAllMessages(Accounts.getUnifiedGroupPrivateInvitationURI(group.getZAID(), zgid)));
	}

	/**
	 * Builds one UnifiedGroupPrivateInvitationVO per message from a map keyed by column names. The
	 * ZGID comes from the parameter, not from the message. A null array yields an empty list,
	 * never null.
	 */
	private static List<UnifiedGroupPrivateInvitationVO> toPrivateInvitationsVO(String zgid, AccountsProto.Account.UnifiedGroup.UnifiedGroupPrivateInvitation[] invitations) {
		List<UnifiedGroupPrivateInvitationVO> invitationVOs = new ArrayList<>();
		if(invitations != null) {
			for(AccountsProto.Account.UnifiedGroup.UnifiedGroupPrivateInvitation invitation : invitations) {
				Map<String, Object> fieldsMap = new HashMap<String, Object>();
				fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.ZGID.column(), zgid);
				fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.INVITE_EMAIL_ID.column(), invitation.getInviteEmailId());
				fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.INVITE_ZUID.column(), invitation.getInviteZuid());
				fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.INVITE_STATUS.column(), invitation.getInviteStatus());
				fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.ROLE.column(), invitation.getRole());
				fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.REINVITE_COUNT.column(), invitation.getReinviteCount());
				fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.REJECTION_COUNT.column(), invitation.getRejectionCount());
				fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.ADDED_BY.column(), invitation.getAddedBy());
				fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.CREATED_TIME.column(), invitation.getCreatedTime());
				fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.MODIFIED_TIME.column(), invitation.getModifiedTime());
				invitationVOs.add(new UnifiedGroupPrivateInvitationVO(fieldsMap));
			}
		}
		return invitationVOs;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public UnifiedGroupMemberVO getGroupMemberIrrespectiveOfStatus(UnifiedGroupVO group, String zuid) throws IAMException {
		// Same path as getGroupMember, but with no MEMBER_STATUS criterion, so inactive and
		// unverified memberships are returned too. Unlike getGroupMember, it does not check the
		// user table.
		if(IAMUtil.isValid(group) && IAMUtil.isValid(zuid)) {
			Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),group.getZGID(),"_@DOUBLE_SLASH@",zuid);
			return ProtoToZliteUtil.toUnifiedGroupMemberVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember)RestProtoUtil.GET(groupMembersURI));
		}
		return null;
	}
	
	/**
	* {@inheritDoc}
	*/
	public long getGroupMembersCount(String zgid, List<UnifiedGroupMemberStatus> memberStatuses, List<UnifiedGroupMemberRole> memberRoles) throws IAMException {
		// Counts memberships of type MEMBER only, so subgroup entries are excluded, with optional
		// status and role IN filters joined by and(). Returns 0 for an unknown group. Example:
		// statuses [ACTIVE] and roles [ADMIN, MODERATOR] count the active admins and moderators.
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			return 0;
		}
		Accounts.UnifiedGroupMemberURI groupMembersURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(),zgid,"_@DOUBLE_SLASH@");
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
		// Lists every membership of one type, such as SUB_GROUP, with no status filter and no
		// paging; null for an invalid group.
		if(!IAMUtil.isValid(group)) {
			return null;
		}
		Accounts.UnifiedGroupMemberURI subGroupsURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@").getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_TYPE, memberType.getValue())).build();
		return ProtoToZliteUtil.toUnifiedGroupMembersVO((AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[])RestProtoUtil.getAllMessages(subGroupsURI));
	}
	
	/**
	* {@inheritDoc}
	*/
	public boolean updateGroupMemberRole(String zgid, String zuid, UnifiedGroupMemberRole role) throws IAMException{
		// SUPERADMIN is refused with UGM109, the same code as a null role. The member is found
		// through getGroupMember, so it must be an ACTIVE membership, and external members cannot
		// change role (UGM113). The PUT body carries only the role.
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.UG101);
		}
		if(!IAMUtil.isValid(role)) {
			throw new IAMException(IAMException.IAMErrorCode.UGM109);
		}
		if(role == UnifiedGroupMemberRole.SUPERADMIN) {
			throw new IAMException(IAMException.IAMErrorCode.UGM109);
		}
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
	
	/**
	 * Only ACTIVE and INACTIVE may be set, any other status (including null) gives UGM126. The
	 * member must exist (UGM108), and the PUT body carries only the status.
	 */
	public boolean updateGroupMemberStatus(String zgid, String zuid, UnifiedGroupMemberStatus status) throws IAMException{
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.UG101);
		}
		if(status != UnifiedGroupMemberStatus.ACTIVE && status != UnifiedGroupMemberStatus.INACTIVE) {
			throw new IAMException(IAMException.IAMErrorCode.UGM126);
		}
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
		// Stores an explicit policy value. DEFAULT_POLICY is refused, smart-group policies need a
		// smart group, and the value must parse as the policy's Java class. Role-based values must
		// also name a known role. The record is created enabled.
		UnifiedGroupVO group = getGroup(zgid);
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMException.IAMErrorCode.UG101);
		}
		if(!IAMUtil.isValid(ugPolicyEnum) || !IAMUtil.isValid(policyValue)) {
			throw new IAMException(IAMException.IAMErrorCode.UGPLCY2);
		}
		if(ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY) {
			throw new IAMException(IAMException.IAMErrorCode.UGPLCY1);
		}
		if(ugPolicyEnum.isSmartGroupPolicy() && !group.isSmartGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.UGPLCY6);
		}
		if(!IAMUtil.validateJavaClassOfTheStringValue(ugPolicyEnum.getJavaClassOfTheValue(), policyValue)) {
			throw new IAMException(IAMException.IAMErrorCode.UGPLCY5);
		}
		if(ugPolicyEnum.isRoleBasedPolicy()) {
			List<Integer> rolesList = UnifiedGroupMemberRole.getAllRoleIntegers();
			// For role-based policies the value is a role integer. A value of "2" parses to 2 and
			// must appear in getAllRoleIntegers, or UGPLCY7 is thrown.
			if(!rolesList.contains(Integer.parseInt(policyValue))) {
				throw new IAMException(IAMException.IAMErrorCode.UGPLCY7);
			}
		}
		Accounts.UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(),group.getZGID());
		AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy groupPolicyBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy.newBuilder().setPolicyName(ugPolicyEnum.getPolicyName()).setPolicyValue(policyValue).setIsEnabled(1).build();
		try {
			RestProtoUtil.POST(policyURI,groupPolicyBuilder);
		}
		catch(IAMException e) {
			// Z102 from the POST is rethrown as UGPLCY3; other error codes pass through unchanged.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.Z102) {
				throw new IAMException(IAMException.IAMErrorCode.UGPLCY3);
			}
			else {
				throw e;
			}
		}
		return true;
	}
	

	/**
	 * Applies the same value checks as addGroupPolicy, minus the smart-group check, and also
	 * requires a stored record (UGPLCY4). The PUT addresses the policy by name and carries only
	 * the value.
	 */
	public boolean updateGroupPolicyValue(String zgid, UnifiedGroupPolicies ugPolicyEnum, String policyValue) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if(!isValid(group))
		{
			throw new IAMException(IAMErrorCode.UG101);
		}
		if(!isValid(ugPolicyEnum) || !isValid(policyValue))
		{
			throw new IAMException(IAMErrorCode.UGPLCY2);
		}
		if(ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY)
		{
			throw new IAMException(IAMErrorCode.UGPLCY1);
		}
		if (IAMUtil.validateJavaClassOfTheStringValue(ugPolicyEnum.getJavaClassOfTheValue(), policyValue) == false) 
		{
			throw new IAMException(IAMErrorCode.UGPLCY5);
		}
		if(ugPolicyEnum.isRoleBasedPolicy())
		{
			List<Integer> rolesList = UnifiedGroupMemberRole.getAllRoleIntegers();
			if(rolesList.contains(Integer.parseInt(policyValue)) == false)
			{
				throw new IAMException(IAMErrorCode.UGPLCY7);
			}
		}
		if(!isValid(Util.unifiedGroupAPI.getGroupPolicyFromDB(group, ugPolicyEnum)))
		{
			throw new IAMException(IAMErrorCode.UGPLCY4);
		}
		UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
		UnifiedGroupPolicy groupPolicyBuilder = UnifiedGroupPolicy.newBuilder().setPolicyValue(policyValue).build();
		RestProtoUtil.PUT(policyURI, groupPolicyBuilder);	
		return true;
	}
	
	/**
	 * Toggles a stored policy, which must already exist (UGPLCY4). The boolean is stored as 1 or
	 * 0. While disabled, getGroupPolicy falls back to the enum default.
	 */
	public boolean updateGroupPolicyStatus(String zgid, UnifiedGroupPolicies ugPolicyEnum, boolean isEnabled) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if(!isValid(group))
		{
			throw new IAMException(IAMErrorCode.UG101);
		}
		if(!isValid(ugPolicyEnum))
		{
			throw new IAMException(IAMErrorCode.UGPLCY2);
		}
		if(ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY)
		{
			throw new IAMException(IAMErrorCode.UGPLCY1);
		}
		if(!isValid(Util.unifiedGroupAPI.getGroupPolicyFromDB(group, ugPolicyEnum)))
		{
			throw new IAMException(IAMErrorCode.UGPLCY4);
		}
		UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
		UnifiedGroupPolicy groupPolicyBuilder = UnifiedGroupPolicy.newBuilder().setIsEnabled(isEnabled == true?1:0).build();
		RestProtoUtil.PUT(policyURI, groupPolicyBuilder);	
		return true;
	}

	/**
	 * Deletes the stored record for the policy and returns RestProtoUtil.DELETE's boolean.
	 * Afterwards getGroupPolicy reports the default value.
	 */
	public boolean deleteGroupPolicy(String zgid, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if(!isValid(group))
		{
			throw new IAMException(IAMErrorCode.UG101);
		}
		if(!isValid(ugPolicyEnum))
		{
			throw new IAMException(IAMErrorCode.UGPLCY2);
		}
		if(ugPolicyEnum == UnifiedGroupPolicies.DEFAULT_POLICY)
		{
			throw new IAMException(IAMErrorCode.UGPLCY1);
		}
		UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
		return RestProtoUtil.DELETE(policyURI);
	}

	/**
	 * Loads the group and delegates to the group-based getGroupPolicy, so the result is the
	 * effective policy, default included.
	 */
	@Override
	public UnifiedGroupPolicyVO getGroupPolicy(String zgid, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!isValid(group))
		{
			return null;
		}
		return Util.unifiedGroupAPI.getGroupPolicy(group, ugPolicyEnum);
	}
	
	/**
	 * Raw stored record, enabled or not; null when there is none. The update and status methods
	 * use it to check existence.
	 */
	@Override
	public UnifiedGroupPolicyVO getGroupPolicyFromDB(UnifiedGroupVO group, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
		if(!isValid(group))
		{
			return null;
		}
		if(!isValid(ugPolicyEnum))
		{
			return null;
		}
		UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID(), ugPolicyEnum.getPolicyName());
		UnifiedGroupPolicy groupPolicyFromDB = (UnifiedGroupPolicy) RestProtoUtil.GET(policyURI);
		return ProtoToZliteUtil.toUnifiedGroupPolicyVO(groupPolicyFromDB);
	}

	/**
	 * Effective policy: the stored record when it exists and is enabled, otherwise the enum's
	 * default value marked enabled. Example: a stored but disabled record yields the default.
	 * Returns null only when group or enum is invalid.
	 */
	@Override
	public UnifiedGroupPolicyVO getGroupPolicy(UnifiedGroupVO group, UnifiedGroupPolicies ugPolicyEnum) throws IAMException {
		if(isValid(group) && isValid(ugPolicyEnum))
		{
			UnifiedGroupPolicyVO groupPolicyFromDB = Util.unifiedGroupAPI.getGroupPolicyFromDB(group, ugPolicyEnum);
			if(isValid(groupPolicyFromDB) && groupPolicyFromDB.isEnabled())
			{
				return groupPolicyFromDB;
			}
			// No stored or enabled policy: fall back to the policy's default value
			return ProtoToZliteUtil.toUnifiedGroupPolicyVO(ugPolicyEnum.getPolicyName(), ugPolicyEnum.getValue(), 1);
		}
		return null;
	}
	
	/**
	 * Merges the stored policies with the defaults of the enum. Every enum policy except
	 * DEFAULT_POLICY appears once. The stored ones are returned as stored, disabled ones included,
	 * and come after the defaults. Example: enum {A, B, C} and stored {B} give [A default, C
	 * default, B stored].
	 */
	public List<UnifiedGroupPolicyVO> getAllGroupPolicies(String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!isValid(group))
		{
			return null;
		}
		UnifiedGroupPolicyURI policyURI = Accounts.getUnifiedGroupPolicyURI(group.getZAID(), group.getZGID());
		UnifiedGroupPolicy[] groupPolicies = (UnifiedGroupPolicy[]) RestProtoUtil.getAllMessages(policyURI);
		List<UnifiedGroupPolicyVO> results = new ArrayList<>();
		List<UnifiedGroupPolicies> allPolicies = Arrays.asList(UnifiedGroupPolicies.values());
		// With no stored policies at all, the result is just the list of defaults.
		if(!isValidArray(groupPolicies))
		{
			for(UnifiedGroupPolicies policy :allPolicies)
			{
				if(policy == UnifiedGroupPolicies.DEFAULT_POLICY)
				{
					continue;
				}
				results.add(ProtoToZliteUtil.toUnifiedGroupPolicyVO(policy.getPolicyName(), policy.getValue(), 1));
			}
			return results;
		}
		Set<String> existingPolicyNames = new HashSet<>();
		for(UnifiedGroupPolicy policy:groupPolicies)
		{
			existingPolicyNames.add(policy.getPolicyName());
		}
		// Policies not stored for the group are listed with their default values
		for(UnifiedGroupPolicies policy :allPolicies)
		{
			if(policy == UnifiedGroupPolicies.DEFAULT_POLICY || existingPolicyNames.contains(policy.getPolicyName()))
			{
				continue;
			}
			results.add(ProtoToZliteUtil.toUnifiedGroupPolicyVO(policy.getPolicyName(), policy.getValue(), 1));
		}
		results.addAll(ProtoToZliteUtil.toUnifiedGroupPoliciesVO(groupPolicies));
		return results;
	}

	/**
	 * Adds a property scoped to the calling service, whose id is stored as the source. Name and
	 * value are each limited to 100 characters. Unlike createGroup there is no IAM-service
	 * fallback: with no current service the call fails with S101.
	 */
	public boolean addGroupProperty(String zgid, String propertyName, String propertyValue) throws IAMException {
		if(!isValid(propertyName) || !isValid(propertyValue))
		{
			throw new IAMException(IAMErrorCode.UGPR101);
		}
		if(propertyName.length() > 100)
		{
			throw new IAMException(IAMErrorCode.UGPR103);
		}
		if(propertyValue.length() > 100)
		{
			throw new IAMException(IAMErrorCode.UGPR104);
		}
		Service currentService = Util.getCurrentService();
		if(!isValid(currentService))
		{
			throw new IAMException(IAMErrorCode.S101);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		UnifiedGroupPropsURI groupPropURI = Accounts.getUnifiedGroupPropsURI(group.getZAID(), zgid);
		UnifiedGroupProps groupPropBuilder = UnifiedGroupProps.newBuilder().setPropertyName(propertyName)
				.setPropertyValue(propertyValue).setSourceService(currentService.getServiceId()).build();
		RestProtoUtil.POST(groupPropURI, groupPropBuilder);
		return true;
		
	}

	/**
	 * Updates only the property with this name owned by the calling service, using a name plus
	 * SOURCE_SERVICE criterion on the PUT. The new value is limited to 100 characters.
	 */
	public boolean updateGroupPropertyValue(String zgid, String propertyName, String newPropertyValue) throws IAMException {
		if(!isValid(propertyName) || !isValid(newPropertyValue))
		{
			throw new IAMException(IAMErrorCode.UGPR101);
		}
		if(newPropertyValue.length() > 100)
		{
			throw new IAMException(IAMErrorCode.UGPR104);
		}
		Service currentService = Util.getCurrentService();
		if(!isValid(currentService))
		{
			throw new IAMException(IAMErrorCode.S101);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		UnifiedGroupPropsURI groupPropURI = Accounts.getUnifiedGroupPropsURI(group.getZAID(), zgid)
				.getQueryString()
				.setCriteria(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_NAME,propertyName)
				.and(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.SOURCE_SERVICE,currentService.getServiceId()))).build();
		UnifiedGroupProps groupPropBuilder = UnifiedGroupProps.newBuilder().setPropertyValue(newPropertyValue).build();
		RestProtoUtil.PUT(groupPropURI, groupPropBuilder);
		return true;
	}
	
	/**
	 * Deletes the caller's own property of this name, selected like updateGroupPropertyValue. The
	 * result of DELETE is not consulted; true is returned.
	 */
	public boolean deleteGroupProperty(String zgid, String propertyName) throws IAMException {
		if(!isValid(propertyName))
		{
			throw new IAMException(IAMErrorCode.UGPR101);
		}
		Service currentService = Util.getCurrentService();
		if(!isValid(currentService))
		{
			throw new IAMException(IAMErrorCode.S101);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		UnifiedGroupPropsURI groupPropURI = Accounts.getUnifiedGroupPropsURI(group.getZAID(), zgid)
				.getQueryString()
				.setCriteria(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_NAME,propertyName)
				.and(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.SOURCE_SERVICE,currentService.getServiceId()))).build();
		RestProtoUtil.DELETE(groupPropURI);
		return true;
	}

	/**
	 * Returns properties from every source service, unlike getProperty, which sees only the
	 * caller's own.
	 */
	public List<UnifiedGroupPropsVO> getAllPropsInAGroup(String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		
		UnifiedGroupPropsURI groupPropURI = Accounts.getUnifiedGroupPropsURI(group.getZAID(), zgid);
		UnifiedGroupProps[] groupProps = (UnifiedGroupProps[]) RestProtoUtil.getAllMessages(groupPropURI);
		return ProtoToZliteUtil.toUnifiedGroupPropsVO(groupProps);
	}

	/**
	 * Returns null for an invalid name, but throws S101 when the calling service is unknown. The
	 * lookup is restricted to the caller's own property.
	 */
	public UnifiedGroupPropsVO getProperty(String zgid, String propertyName) throws IAMException {
		if(!isValid(propertyName))
		{
			return null;
		}
		Service currentService = Util.getCurrentService();
		if(!isValid(currentService))
		{
			throw new IAMException(IAMErrorCode.S101);
		}
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		UnifiedGroupPropsURI groupPropURI = Accounts.getUnifiedGroupPropsURI(group.getZAID(), zgid)
				.getQueryString()
				.setCriteria(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_NAME,propertyName)
				.and(new Criteria(RESOURCE.UNIFIEDGROUPPROPS.SOURCE_SERVICE,currentService.getServiceId()))).build();
		UnifiedGroupProps groupProp = (UnifiedGroupProps) RestProtoUtil.GET(groupPropURI);
		return ProtoToZliteUtil.toUnifiedGroupPropVO(groupProp);
	}

	/**
	 * Creates a private IAM smart group with its role-mapped formulas in one transaction: the
	 * group POST, then one POST per formula, then commit. After commit,
	 * SyncExistingOrgUsersToSmartGroup fills the group from existing org users. IAMException
	 * failures roll back, except UGSG115, which is raised after commit, so the group and its
	 * formulas stay.
	 */
	@Override
	public String createSmartIAMGroup(String zoid, String superAdmin, String name, String description, boolean serviceSyncStatus, List<SmartGroupFormulaRoleMapper> roleAndSmartFormulaProtoMappers) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();

		if(!IAMUtil.isValid(currentUser))
		{
			// Unlike createGroup, a missing current user is an explicit U101 here; it is also the
			// fallback super admin further down.
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(!IAMUtil.isValid(name))
		{
			throw new IAMException(IAMErrorCode.UG105);
		}

		if(name.length() > 100) {
			throw new IAMException(IAMErrorCode.UG112);
		}
		
		if(IAMUtil.isValid(description) && description.length() > 200) {
			throw new IAMException(IAMErrorCode.UG109);
		}

		Service currentService = Util.getCurrentService();
		int sourceServiceId = -1;
		if(!IAMUtil.isValid(currentService)) 
		{
			LOGGER.log(Level.WARNING, "Current service could not be fetched properly. IAM service name set for the SmartGroup");
			Service iamServiceObject = Util.SERVICEAPI.getService(Util.getIAMServiceName());
			sourceServiceId = iamServiceObject.getServiceId();	
		}
		else 
		{
			sourceServiceId = currentService.getServiceId();
		}

		User superAdminUser = Util.USERAPI.getUserFromZUID(superAdmin);

		if(!IAMUtil.isValid(superAdminUser))
		{
			superAdminUser = currentUser;
		}

		if (!superAdminUser.isActive() || !superAdminUser.isConfirmed())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGM107);
		}
		
		if(!IAMUtil.isValidCollection(roleAndSmartFormulaProtoMappers))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG103);
		}

		// The formula count must not exceed the org policy limit. With a limit of 3, four mappers
		// fail with UGSG122 before anything is written.
		if (roleAndSmartFormulaProtoMappers.size() > Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid)).getMaxAllowedSmartFormulaeInASmartGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGSG122);
		}

		// Each mapper is validated against the org's per-formula attribute limit, with POST as the
		// change type, before the transaction starts.
		int maxComponentsCount = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid)).getMaxAllowedAttributesForASmartFormula();

		for (SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers)
		{
			UnifiedGroupUtil.validateSmartGroupFormulaRoleMapperProto(zoid, sfAndRoleMapper, maxComponentsCount, AccountsConstants.SmartGroupFormulaChangeType.POST);
		}

		try
		{
			try
			{
				// A failure to open the transaction surfaces as ATXN04 and reaches the outer catch
				// like any other IAMException.
				AccountsTransactionManager.beginNewTransaction();
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE,"TRANSACTION EXCEPTION",e);
				throw new IAMException(IAMErrorCode.ATXN04, e.getMessage());
			}
	
			Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zoid);
	
			groupURI.addAttribute("exclude.group.super.admin.validation", true);

			// The group type is IAMGROUP; the smart nature is carried by SMART_IAM_GROUP in the
			// smart-group type field. Exposure is fixed to PRIVATE.
			UnifiedGroup.Builder groupBuilder = UnifiedGroup.newBuilder()
					.setGroupType(AccountsConstants.UnifiedGroupType.IAMGROUP.getValue())
					.setSuperAdminZuid(superAdminUser.getZuid())
					.setGroupName(name).setGroupDescription(description)
					.setGroupExposure(AccountsConstants.UnifiedGroupExposure.PRIVATE.getValue())
					.setSourceService(sourceServiceId)
					.setIsServiceSyncEnabled(serviceSyncStatus ? 1 : 0)
					.setSmartGroupType(AccountsConstants.UnifiedSmartGroup.SMART_IAM_GROUP.getSmartGroupStatus());
			// The attribute is spelled exclue in this class wherever it is used, and the same key
			// is repeated on every smart-group write.
			groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);

			// The new ZGID is needed to build the formula URI, so the group POST must come first.
			String zgid = RestProtoUtil.POST(groupURI, groupBuilder.build()).getResourceInstance();
	
			Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(zoid, zgid);
	
			for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers)
			{
				// Each formula is serialized to bytes and stored as a ByteString, together with
				// the member role it grants and a formula name.
				byte[] serializedSmartFormulaProto = UnifiedGroupUtil.serializeSmartFormulaProtoObject(sfAndRoleMapper.getSmartFormula());
		
				// The mapper's role enum is converted to AccountsConstants.UnifiedGroupMemberRole
				// by name before its integer value is stored.
				UnifiedGroupSmartFormula smartFormulaBuilder = UnifiedGroupSmartFormula.newBuilder()
						.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfAndRoleMapper.getMemberRole().name()).getValue())
						.setSmartFormula(ByteString.copyFrom(serializedSmartFormulaProto))
						.setSourceService(sourceServiceId)
						.setFormulaName(sfAndRoleMapper.getSmartFormulaName())
						.build();

				smartFormulaURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
				RestProtoUtil.POST(smartFormulaURI, smartFormulaBuilder);
			}
	
			try
			{
				// A commit failure becomes ATXN05, and the outer catch rolls the transaction back.
				AccountsTransactionManager.commitTransaction();
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE,"TRANSACTION EXCEPTION",e);
				throw new IAMException(IAMErrorCode.ATXN05, e.getMessage());
			}


			try {

				// Fetching the app name from the current Remote Request.
				RemoteRequest remoteRequest = AuthHeader.getRemoteRequest();

				// The app name is taken from the current remote request when there is one,
				// otherwise null is passed to the task.
				SyncExistingOrgUsersToSmartGroup bgTask = new SyncExistingOrgUsersToSmartGroup(zoid, zgid, IAMUtil.isValid(remoteRequest) ? remoteRequest.getAppName() : null);

				// With unified.smart.groups.art.testing at its default of "false", the sync is
				// queued on its executor and the call returns at once. Any other value runs it
				// inline before returning.
				if ("false".equals(AccountsConfiguration.getConfiguration("unified.smart.groups.art.testing", "false"))) {

					TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SyncExistingOrgUsersToSmartGroupExecutor).submitTask(bgTask);
				}
				else {
					bgTask.runTask();
				}

				return zgid;

			} catch(Exception e){
				// Failures here occur after commit, so they are wrapped as UGSG115, the one code
				// the catch below does not roll back.
				throw new IAMException(IAMErrorCode.UGSG115, e.getMessage());
			}
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while Creating smart group.");
			// Rollback is skipped for UGSG115 because the transaction has already been committed.
			if (e.getErrorCodeObj() != IAMErrorCode.UGSG115) {
				AccountsTransactionManager.rollbackTransaction();
			}
			throw e;
		}
	}

	/**
	 * Applies a batch of POST, PUT and DELETE formula changes to an unlocked smart IAM group. Each
	 * change is validated and counted first. The resulting formula count must stay between 1 and
	 * the org limit. The changes are applied in one transaction, the user sync runs as in
	 * createSmartIAMGroup, and the reloaded formula list is returned.
	 */
	@Override
	public List<UnifiedGroupSmartFormulaVO> updateSmartIAMGroupFormualae(String zgid, List<SmartGroupFormulaRoleMapper> roleAndSmartFormulaProtoMappers) throws IAMException
	{
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);

		if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG130);
		}

		if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}

		if(!IAMUtil.isValidCollection(roleAndSmartFormulaProtoMappers)) {
			throw new IAMException(IAMErrorCode.UGSG103);
		}

		Service currentService = Util.getCurrentService();
		int sourceServiceId = -1;
		if(!IAMUtil.isValid(currentService)) 
		{
			LOGGER.log(Level.WARNING, "Current service could not be fetched properly. IAM service name set for the Formula updation. ZGID: {0}", zgid);
			Service iamServiceObject = Util.SERVICEAPI.getService(Util.getIAMServiceName());
			sourceServiceId = iamServiceObject.getServiceId();	
		}
		else 
		{
			sourceServiceId = currentService.getServiceId();
		}

		// A smart group with no stored formulas cannot be edited this way (UGSG129).
		List<UnifiedGroupSmartFormulaVO> existingSmartFormulaeInTheGroup = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);

		if(!IAMUtil.isValidCollection(existingSmartFormulaeInTheGroup)) {
			throw new IAMException(IAMErrorCode.UGSG129);
		}
		
		int noOfPost = 0;
		int noOfDelete = 0;

		int maxComponentsCount = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(group.getZAID())).getMaxAllowedAttributesForASmartFormula();

		for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers)
		{
			// The change type passed to validation is null, unlike creation, which passes POST.
			UnifiedGroupUtil.validateSmartGroupFormulaRoleMapperProto(group.getZAID(), sfAndRoleMapper, maxComponentsCount, null);

			// The mapper's change-type enum is compared with SmartGroupFormulaChangeType by name,
			// so the two enum types only need matching constant names.
			String formulaChangeType = sfAndRoleMapper.getSmartFormulaChangeType().name();

			if(formulaChangeType.equals(SmartGroupFormulaChangeType.PUT.name()) || formulaChangeType.equals(SmartGroupFormulaChangeType.DELETE.name()))
			{
				// PUT and DELETE must reference a formula id (ZGSFID) that exists in this group,
				// otherwise UGSG117 is thrown before any write.
				boolean isPresent = existingSmartFormulaeInTheGroup.stream().anyMatch(smartFormulae -> smartFormulae.getZGSFID().equals(sfAndRoleMapper.getSmartFormulaId()));
				if(!isPresent) {
					throw new IAMException(IAMException.IAMErrorCode.UGSG117);
				}
			}
			
			if(formulaChangeType.equals(SmartGroupFormulaChangeType.POST.name()))
			{
				noOfPost++;
			}
			else if(formulaChangeType.equals(SmartGroupFormulaChangeType.DELETE.name()))
			{
				noOfDelete++;
			}
		}

		int maxSmartFormulaeForAGroup = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(group.getZAID())).getMaxAllowedSmartFormulaeInASmartGroup();

		// Example with a limit of 5: 3 existing formulas plus 3 POST minus 1 DELETE gives 5 and
		// passes, while 4 POST gives 6 and fails. A group already holding more than 5 fails even
		// if the batch only deletes. PUT changes neither count.
		if (existingSmartFormulaeInTheGroup.size() > maxSmartFormulaeForAGroup ||
				existingSmartFormulaeInTheGroup.size() + noOfPost - noOfDelete > maxSmartFormulaeForAGroup)
		{
			throw new IAMException(IAMErrorCode.UGSG122);
		}

		// A batch may not remove the last formula. With 2 existing and 2 DELETE, the result is 0
		// and UGSG107 is thrown.
		if ((existingSmartFormulaeInTheGroup.size() + noOfPost - noOfDelete) <= 0) 
		{
			throw new IAMException(IAMErrorCode.UGSG107);
		}

		try
		{
			try
			{
				AccountsTransactionManager.beginNewTransaction();
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE,"TRANSACTION EXCEPTION",e);
				throw new IAMException(IAMErrorCode.ATXN04, e.getMessage());
			}

			for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers)
			{

				// Changes are applied in list order, inside the transaction opened above.
				switch(SmartGroupFormulaChangeType.getChangeTypeEnum(sfAndRoleMapper.getSmartFormulaChangeType().name()))
				{
					case POST:
						// POST adds a new formula just as createSmartIAMGroup does, with the
						// resolved source service.
						Accounts.UnifiedGroupSmartFormulaURI smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid);
		
						byte[] serializedSmartFormulaProto = UnifiedGroupUtil.serializeSmartFormulaProtoObject(sfAndRoleMapper.getSmartFormula());
		
						UnifiedGroupSmartFormula smartFormulaBuilder = UnifiedGroupSmartFormula.newBuilder()
								.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfAndRoleMapper.getMemberRole().name()).getValue())
								.setSmartFormula(ByteString.copyFrom(serializedSmartFormulaProto))
								.setSourceService(sourceServiceId)
								.setFormulaName(sfAndRoleMapper.getSmartFormulaName())
								.build();
		
						smartFormulaURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
						RestProtoUtil.POST(smartFormulaURI, smartFormulaBuilder);
						break;
					case DELETE:
						// DELETE removes the formula by id. This request carries no exclue
						// attribute.
						smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid, sfAndRoleMapper.getSmartFormulaId());
						RestProtoUtil.DELETE(smartFormulaURI);
						break;
					case PUT:
						// PUT is a delete followed by a re-create with the same ZGSFID. The stored
						// formula is read first, because its created time and addedBy must be
						// copied before the DELETE removes them.
						UnifiedGroupSmartFormulaVO smartFormulaFromDB = Util.unifiedGroupAPI.getSmartFormula(zgid, sfAndRoleMapper.getSmartFormulaId());
						smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid, sfAndRoleMapper.getSmartFormulaId());
						serializedSmartFormulaProto = UnifiedGroupUtil.serializeSmartFormulaProtoObject(sfAndRoleMapper.getSmartFormula());

						smartFormulaURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
						RestProtoUtil.DELETE(smartFormulaURI);

						smartFormulaURI = Accounts.getUnifiedGroupSmartFormulaURI(group.getZAID(), zgid);
						smartFormulaURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);

						// These flags go with the re-created formula: migration mode, no
						// modified-time change, and no id generation, so the supplied ZGSFID is
						// kept.
						smartFormulaURI.addHeader("X-User-Migration-Mode", "true");
						smartFormulaURI.addAttribute("exclude.modifiedtime.change", "true");
						smartFormulaURI.addAttribute("skip.zgsfid.generation", true);

						// Here a new object is being created for PUT. Since the ZGSFID of updated formula has to be maintained, we need
						// to create a new object with the same ZGSFID as attributes.
						smartFormulaBuilder = UnifiedGroupSmartFormula.newBuilder()
								.setFormulaName(sfAndRoleMapper.getSmartFormulaName())
								.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfAndRoleMapper.getMemberRole().name()).getValue())
								.setSmartFormula(ByteString.copyFrom(serializedSmartFormulaProto))
								.setSourceService(sourceServiceId)
								.setCreatedTime(smartFormulaFromDB.getCreatedTime())
								.setModifiedTime(System.currentTimeMillis())
								.setAddedBy(smartFormulaFromDB.getAddedBy())
								.setModifiedBy(IAMUtil.getCurrentUser().getZuid())
								.setZgsfid(Long.valueOf(sfAndRoleMapper.getSmartFormulaId()))
								.build();

						// The re-created record sets the modifier to the current user and the
						// modified time to now, and keeps the original creator and created time.
						RestProtoUtil.POST(smartFormulaURI, smartFormulaBuilder);
						break;
				}
			}

			try
			{
				AccountsTransactionManager.commitTransaction();
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE,"TRANSACTION EXCEPTION",e);
				throw new IAMException(IAMErrorCode.ATXN05, e.getMessage());
			}


			try {

				// Fetching the app name from the current Remote Request.
				RemoteRequest remoteRequest = AuthHeader.getRemoteRequest();

				SyncExistingOrgUsersToSmartGroup bgTask = new SyncExistingOrgUsersToSmartGroup(group.getZAID(), zgid, IAMUtil.isValid(remoteRequest) ? remoteRequest.getAppName() : null);

				if ("false".equals(AccountsConfiguration.getConfiguration("unified.smart.groups.art.testing", "false"))) {

					TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SyncExistingOrgUsersToSmartGroupExecutor).submitTask(bgTask);
				}
				else {
					bgTask.runTask();
				}

			} catch(Exception e){
				throw new IAMException(IAMErrorCode.UGSG115, e.getMessage());
			}

			// The list is reloaded after the sync was started, so it reflects the committed
			// changes.
			existingSmartFormulaeInTheGroup = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);
			
			return existingSmartFormulaeInTheGroup;
		}

		catch (IAMException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while Smart Group Formula updation.");
			// Same rollback rule as createSmartIAMGroup: every IAMException except UGSG115 rolls
			// back.
			if (e.getErrorCodeObj() != IAMErrorCode.UGSG115) {
				AccountsTransactionManager.rollbackTransaction();
			}
			throw e;
		}
	}

	@Override
	public boolean addUserToSmartGroup(String zgid, String zuid, AccountsConstants.UnifiedGroupMemberRole memberRole) throws IAMException {
		
		// Manual members of a smart group may take any role except SUPERADMIN; null is refused
		// with UGM109 too.
		if(!IAMUtil.isValid(memberRole) || memberRole == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN) {
			throw new IAMException(IAMErrorCode.UGM109);
		}

		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}

		if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}

		// getGroupPolicy falls back to the policy's default when nothing enabled is stored. Manual
		// additions proceed only when the effective value is exactly "true"; any other value gives
		// UGSG123.
		UnifiedGroupPolicyVO manualMembersAdditionPolicy = Util.unifiedGroupAPI.getGroupPolicy(zgid, UnifiedGroupPolicies.MANUAL_MEMBERS_ALLOWED_IN_SMART_GROUP);
		if(IAMUtil.isValid(manualMembersAdditionPolicy) && !"true".equals(manualMembersAdditionPolicy.getPolicyValue())) {
			throw new IAMException(IAMErrorCode.UGSG123);
		}

		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(!IAMUtil.isValid(user)) {
			throw new IAMException(IAMErrorCode.U101);
		}
		
		if(user.isGroup()) {
			throw new IAMException(IAMErrorCode.UGM110);
		}

		// Users from another account may join only as VIEWER (UGM111). Same-account users may take
		// any allowed role.
		if(!(user.getZaid().equals(group.getZAID()))) {
			if(!(memberRole == AccountsConstants.UnifiedGroupMemberRole.VIEWER)) {
				//only viewer access is allowed.
				throw new IAMException(IAMErrorCode.UGM111);
			}
		}
		// The write itself is done by UnifiedGroupUtil.addUserManuallyToSmartGroup, whose boolean
		// is returned as is.
		return UnifiedGroupUtil.addUserManuallyToSmartGroup(group, user, memberRole);
	}
    
    /**
     * Bulk form of addUserToSmartGroup. Role, group, lock and policy checks run once and throw.
     * Per-user failures are collected: unknown users, group users, and other-account users with a
     * non-VIEWER role are rejected without a write attempt. The list holds every failed id,
     * internal or external. Returns null when the array is empty or everyone was added.
     */
    public List<String> addUsersToSmartGroup(String zgid, String[] userZABsArray, UnifiedGroupMemberRole groupMemberRole) throws IAMException {
    	if(!IAMUtil.isValid(groupMemberRole) || groupMemberRole == UnifiedGroupMemberRole.SUPERADMIN) {
    		// Super Admin will not be added as the manually added smart group member
    		throw new IAMException(IAMErrorCode.UGM109);
    	}
    	UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
        	throw new IAMException(IAMErrorCode.UGSG105);
        }
        
        if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
        	throw new IAMException(IAMErrorCode.UGSG101);
        }
		UnifiedGroupPolicyVO unifiedGroupPolicy = Util.unifiedGroupAPI.getGroupPolicy(zgid, UnifiedGroupPolicyVO.UnifiedGroupPolicies.MANUAL_MEMBERS_ALLOWED_IN_SMART_GROUP);
		
		if(IAMUtil.isValid(unifiedGroupPolicy) && !"true".equals(unifiedGroupPolicy.getPolicyValue())) {
			throw new IAMException(IAMErrorCode.UGSG123);
		}
		
        if (IAMUtil.isValidArray(userZABsArray)) {
            List<String> failedExternalUserIDs = new ArrayList<>();
            
            for (String userZAB : userZABsArray) {
            	User user = Util.USERAPI.getUserFromZUID(userZAB);
                if (!IAMUtil.isValid(user) || user.isGroup() || (!(user.getZaid().equals(group.getZAID())) && (groupMemberRole != UnifiedGroupMemberRole.VIEWER))) {
                    failedExternalUserIDs.add(userZAB);
                	continue;
                }
            	try {
                    if (!UnifiedGroupUtil.addUserManuallyToSmartGroup(group, user, groupMemberRole)) {
                        failedExternalUserIDs.add(userZAB);
                    }
                    
                } catch (Exception e) {
                    failedExternalUserIDs.add(userZAB);
                }
            }
            
            if (IAMUtil.isValidCollection(failedExternalUserIDs)) {
                return failedExternalUserIDs;
            }
        }
        return null;
	}
    
    /**
     * Sets a smart IAM group's status with both exclude flags. Unlike the member and formula
     * operations, it does not check whether the group is unlocked.
     */
    public boolean updateSmartGroupStatus(String zgid, UnifiedGroupStatus groupStatus) throws IAMException {
        if (!IAMUtil.isValid(groupStatus)) {
            throw new IAMException(IAMErrorCode.UG106);
        }
        UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
        Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
        groupURI.addAttribute("exclude.group.status.check", true);
        groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupStatus(groupStatus.getValue());
        RestProtoUtil.PUT(groupURI, groupBuilder.build());
        return true;
    }
	
    /**
     * Changes a smart IAM group's exposure. The group must be active. A null exposure is refused
     * with UG105. Unlike makeGroupPublic and makeGroupPrivate, parent and subgroup exposure are
     * not examined.
     */
    @Override
	public boolean updateSmartGroupExposure(String zgid, UnifiedGroupExposure groupExposure) throws IAMException {
		if (!IAMUtil.isValid(groupExposure)) {
			throw new IAMException(IAMErrorCode.UG105);
		}
		UnifiedGroupVO group = getGroup(zgid);
		if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
		if(!group.isActive()) {
			throw new IAMException(IAMErrorCode.UG104);
		}
		Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), zgid);
		groupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
		AccountsProto.Account.UnifiedGroup.Builder groupBuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupExposure(groupExposure.getValue());
		RestProtoUtil.PUT(groupURI, groupBuilder.build());
		return true;
	}
    
    /**
     * Changes the role of a manually added member of an unlocked smart IAM group. SUPERADMIN
     * cannot be assigned. Formula-added members cannot be edited (UGSG118), nor can external
     * members (UGM113) or the current super admin (UGM102). Returns false when the user holds no
     * ACTIVE membership.
     */
    public boolean updateManuallyAddedSmartGroupMemberRole(String zgid, String memberZuid, UnifiedGroupMemberRole memberRole) throws IAMException {
    	if(!IAMUtil.isValid(memberRole) || memberRole == UnifiedGroupMemberRole.SUPERADMIN) {
    		// Manually added smart group members cannot be given the Super Admin role
    		throw new IAMException(IAMErrorCode.UGM109);
    	}
    	
    	UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
        	throw new IAMException(IAMErrorCode.UGSG105);
        }
        
        if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
        User member = Util.USERAPI.getUserFromZUID(memberZuid);
        
        if (!IAMUtil.isValid(member)) {
			throw new IAMException(IAMErrorCode.U101);
		}
		// Found through getGroupMember, so only ACTIVE memberships are seen; other statuses lead
		// to false below.
		UnifiedGroupMemberVO groupMemberVO = getGroupMember(zgid, memberZuid);
        
        if (IAMUtil.isValid(groupMemberVO)) {
        	if(!groupMemberVO.isSmartlyAddedMember()) {
        		if(groupMemberVO.isExternalUser()) {
        			throw new IAMException(IAMErrorCode.UGM113);
        		} else if(groupMemberVO.getMemberRole() == UnifiedGroupMemberRole.SUPERADMIN) {
        			throw new IAMException(IAMErrorCode.UGM102);
        		}

        		Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid , "_@DOUBLE_SLASH@",memberZuid);
        		groupMemberURI.addAttribute("exclude.group.super.admin.validation", true);
        		groupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder().setMemberRole(memberRole.getValue()).build();
        		RestProtoUtil.PUT(groupMemberURI, groupMemberBuilder);
        		return true;
        	}
        	throw new IAMException(IAMErrorCode.UGSG118);
        }
        return false;
    }
    
    /**
     * Changes the status of a manually added member. The lookup ignores the member's current
     * status, so an inactive manual member can be made active again. Formula-added members give
     * UGSG118; a user with no membership gives false.
     */
    public boolean updateManuallyAddedSmartGroupMemberStatus(String zgid, String memberZuid, UnifiedGroupMemberStatus memberStatus) throws IAMException {
    	if(!IAMUtil.isValid(memberStatus)) {
    		throw new IAMException(IAMErrorCode.UGM115);
    	}
    	
    	UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
        	throw new IAMException(IAMErrorCode.UGSG105);
        }
        
        if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
        User member = Util.USERAPI.getUserFromZUID(memberZuid);
        if (!IAMUtil.isValid(member)) {
			throw new IAMException(IAMErrorCode.U101);
		}
		UnifiedGroupMemberVO groupMemberVO = Util.unifiedGroupAPI.getGroupMemberIrrespectiveOfStatus(group, memberZuid);
        
        if (IAMUtil.isValid(groupMemberVO)) {
        	if(!groupMemberVO.isSmartlyAddedMember()) {
        		Accounts.UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid , "_@DOUBLE_SLASH@",memberZuid);
        		// The member-status flag lets the PUT proceed whatever the member's current status
        		// is.
        		groupMemberURI.addAttribute("exclude.group.member.status.validation", true);
        		groupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
        		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder().setMemberStatus(memberStatus.getValue()).build();
        		RestProtoUtil.PUT(groupMemberURI, groupMemberBuilder);
        		return true;
        	}
        	throw new IAMException(IAMErrorCode.UGSG118);
        }
        return false;
    }
    
    /**
     * Deletes a smart IAM group directly. There is no unlock check and no UnifiedGroupUtil
     * hierarchy step as in deleteGroup; only the scheduler-or-cleaner flag is sent with the
     * delete.
     */
    public boolean deleteSmartGroup(String zgid) throws IAMException {
        UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
		Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), group.getZGID());
		groupURI.addAttribute("is.scheduler.or.cleaner.running",true);
		RestProtoUtil.DELETE(groupURI);
		return true;
    }
    
	/**
	 * Behaves exactly as deleteSmartGroup; both names exist on the interface.
	 */
	public boolean deleteSmartGroupFromNonUserThreads(String zgid) throws IAMException {
		return deleteSmartGroup(zgid);
	}

    /**
     * Removes one manually added member of an unlocked smart IAM group. The rules about which
     * members qualify live in UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember.
     */
    public boolean deleteManuallyAddedSmartGroupMember(String zgid, String memberZuid) throws IAMException {
    	UnifiedGroupVO group = getGroup(zgid);
        if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
        
        if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
        return UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember(group, memberZuid);
    }

	public boolean deleteManuallyAddedSmartGroupMemberFromNonUserThread(String zgid, String memberZuid)
			throws IAMException {
		// Delegates unchanged, so the same type and lock checks apply.
		return deleteManuallyAddedSmartGroupMember(zgid, memberZuid);
	}
	
	/**
	 * Bulk removal of manual members. Each id that returns false or throws is collected. Returns
	 * null for an empty array or when every removal succeeded.
	 */
	public List<String> deleteManuallyAddedSmartGroupmembers(String zgid, String[] zuids) throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
		
		if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
		if (IAMUtil.isValidArray(zuids)) {
			List<String> failedZUIDs = new ArrayList<>();
			for (String zuid : zuids) {
				try {
					if (!UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember(group, zuid)) {
						failedZUIDs.add(zuid);
					}
				} catch (Exception e) {
					failedZUIDs.add(zuid);
				}
			}
			if (IAMUtil.isValidCollection(failedZUIDs)) {
				return failedZUIDs;
			}
		}
		return null;
	}
	
	/**
	 * Removes every manual member of an unlocked smart group. The type check uses isSmartGroup,
	 * broader than the isSmartIAMGroup used by the per-member variants. Returns null when there
	 * are no manual members, and an empty list when every one was handled.
	 */
	public List<String> deleteAllManuallyAddedSmartGroupMembers(String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if (!group.isSmartGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
		if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
		Iterator<UnifiedGroupMemberVO> allManualMembersIterator = Util.unifiedGroupAPI.getSmartGroupManualMembersIterator(zgid);
		List<String> missedZUIDs = null;

		if (allManualMembersIterator.hasNext()) {
			missedZUIDs = new ArrayList<>();
			UnifiedGroupMemberVO manualMem = null;
			while (allManualMembersIterator.hasNext()) {
				manualMem = allManualMembersIterator.next();
				try {
					// The super admin's entry is skipped and not reported as missed; other members
					// that return false or throw are reported.
					if (!manualMem.isSuperAdmin() && !UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember(group, manualMem.getZuid())) {
						missedZUIDs.add(manualMem.getZuid());
					}
				} catch (Exception e) {
					missedZUIDs.add(manualMem.getZuid());
				}
			}
		}
		return missedZUIDs;
	}
	
	/**
	 * Same logic as deleteManuallyAddedSmartGroupmembers, with the same group, lock and per-id
	 * handling.
	 */
	public List<String> deleteManuallyAddedSmartGroupmembersFromNonUserThread(String zgid, String[] zuids)
			throws IAMException {
		UnifiedGroupVO group = getGroup(zgid);
		if (!group.isSmartIAMGroup()) {
			throw new IAMException(IAMErrorCode.UGSG105);
		}
		
		if (!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
			throw new IAMException(IAMErrorCode.UGSG101);
		}
		if (IAMUtil.isValidArray(zuids)) {
			List<String> failedZUIDs = new ArrayList<>();
			for (String zuid : zuids) {
				try {
					if (!UnifiedGroupUtil.deleteManuallyAddedSmartGroupMember(group, zuid)) {
						failedZUIDs.add(zuid);
					}
				} catch (Exception e) {
					failedZUIDs.add(zuid);
				}
			}
			if (IAMUtil.isValidCollection(failedZUIDs)) {
				return failedZUIDs;
			}
		}
		return null;
	}

	/**
	 * Moves the super-admin role of an unlocked smart group to another user. The new user's
	 * existing membership is removed, then they are posted as SUPERADMIN in MANUAL_MEMBERS_REALM,
	 * and the old super admin's membership is deleted. The old super admin is then re-added with a
	 * given role, or by a matching formula. Last, the group record's super-admin field is updated.
	 * These are separate requests with no transaction.
	 */
	@Override
	public boolean updateSmartGroupSuperAdmin(String zgid, String newSuperAdminZUID, AccountsConstants.UnifiedGroupMemberRole existingSuperAdminsNewRole) throws IAMException 
	{
		// SUPERADMIN is the only refused role (UGM116). A null role selects the formula-based
		// branch further down.
		if(IAMUtil.isValid(existingSuperAdminsNewRole) && existingSuperAdminsNewRole == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN)
		{
			throw new IAMException(IAMException.IAMErrorCode.UGM116);
		}

		User newSuperAdminUser = Util.USERAPI.getUserFromZUID(newSuperAdminZUID);
		// The user is looked up before the id format check; an invalid id or an unknown user both
		// give UGM104. The new super admin must also be active and confirmed (UGM107).
		if (!IAMUtil.isValidZid(newSuperAdminZUID) || !IAMUtil.isValid(newSuperAdminUser))
		{
			throw new IAMException(IAMException.IAMErrorCode.UGM104);
		}
		else if (!newSuperAdminUser.isActive() || !newSuperAdminUser.isConfirmed())
		{
			throw new IAMException(IAMException.IAMErrorCode.UGM107);
		}
		
		// Checked in order: a smart group, not already led by this user (UGM117), and unlocked
		// (UGSG101).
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

		// The new super admin's prior membership, in any status, is deleted before the SUPERADMIN
		// entry is posted.
		UnifiedGroupMemberVO newSuperAdminsGroupMemberObject = Util.unifiedGroupAPI.getGroupMemberIrrespectiveOfStatus(group, newSuperAdminZUID);
		if (IAMUtil.isValid(newSuperAdminsGroupMemberObject))
		{	
			Accounts.UnifiedGroupMemberURI newSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, "_@DOUBLE_SLASH@", newSuperAdminZUID);
			newSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
			newSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
			RestProtoUtil.DELETE(newSuperAdminURI);
		}
		
		UnifiedGroupRealmVO manualMembersRealm = Util.unifiedGroupAPI.getGroupRealm(group, "MANUAL_MEMBERS_REALM");
		Accounts.UnifiedGroupMemberURI newSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, manualMembersRealm.getZGRID());
		newSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
		newSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);

		
		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder newSuperAdminBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
				.setZuid(newSuperAdminZUID).setMemberStatus(AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue())
				.setMemberRole(AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue()).setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue())
				.setFullName(newSuperAdminUser.getFullName())
				.setDisplayName(newSuperAdminUser.getDisplayName());
		RestProtoUtil.POST(newSuperAdminURI, newSuperAdminBuilder.build());

		// The outgoing super admin's User is read before their membership is deleted.
		// group.getSuperAdmin() keeps returning the old id throughout, because group was loaded
		// once at the start.
		User currentSuperAdminUser = Util.USERAPI.getUserFromZUID(group.getSuperAdmin());

		Accounts.UnifiedGroupMemberURI currentSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, "_@DOUBLE_SLASH@", group.getSuperAdmin());
		currentSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
		currentSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
		RestProtoUtil.DELETE(currentSuperAdminURI);

		// With a role given, the old super admin returns as an ACTIVE manual member with that
		// role. Without one, they return only when they match one of the group's smart formulas,
		// then in DEFAULTREALM with that formula's role; otherwise they leave the group.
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
			
			if(IAMUtil.isValid(matchingSmartFormula))
			{
				UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(group, "DEFAULTREALM");
				currentSuperAdminURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), zgid, defaultRealm.getZGRID());

				// Attribution follows the formula: its last modifier when set, else its creator. A
				// formula added by X and modified by Y records Y.
				String membersAddedBy = IAMUtil.isValid(matchingSmartFormula.getModifiedBy()) ? matchingSmartFormula.getModifiedBy() : matchingSmartFormula.getAddedBy();

				AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.Builder groupMemberBuilder = AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember.newBuilder()
						.setZuid(group.getSuperAdmin()).setMemberStatus(AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue())
						.setMemberRole(matchingSmartFormula.getMemberRole()).setMemberType(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue())
						.setFullName(currentSuperAdminUser.getFullName()).setDisplayName(currentSuperAdminUser.getDisplayName())
						.setAddedBy(membersAddedBy);

				currentSuperAdminURI.addAttribute("exclude.group.super.admin.validation", true);
				currentSuperAdminURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
				// The X-User-Migration-Mode header is also sent by the PUT branch of
				// updateSmartIAMGroupFormualae, where stored fields are supplied explicitly as
				// here.
				currentSuperAdminURI.addHeader("X-User-Migration-Mode", "true");
				RestProtoUtil.POST(currentSuperAdminURI, groupMemberBuilder.build());
			}
		}
		
		// The super-admin field on the group record is updated last, after the membership changes;
		// a failure before this point leaves the earlier steps applied.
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
	
	/**
	 * Unlike getAllGroupsInOrg, an invalid or unknown org throws O101 instead of returning null.
	 * The result is filtered on the SMART_IAM_GROUP value and is not paged.
	 */
	@Override
	public List<UnifiedGroupVO> getAllIAMSmartGroupsInTheOrg(String zaid) throws IAMException
	{
		if(!IAMUtil.isValidZid(zaid) || Util.ORGAPI.getOrg(Util.getLong(zaid)) == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		Accounts.UnifiedGroupURI groupsURI =  Accounts.getUnifiedGroupURI(zaid);
		groupsURI = groupsURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE, Integer.valueOf(AccountsConstants.UnifiedSmartGroup.SMART_IAM_GROUP.getSmartGroupStatus()))).build();
		
		AccountsProto.Account.UnifiedGroup[] groupsProto = (AccountsProto.Account.UnifiedGroup[]) RestProtoUtil.getAllMessages(groupsURI);

		return ProtoToZliteUtil.toUnifiedGroupsVO(groupsProto);
	}
	
	/**
	 * Renders a smart-formula proto as JSON with the protobuf JsonFormat printer. zgid serves only
	 * to confirm that the group is a smart group. A non-smart group, an invalid proto or a
	 * printing failure returns null; printing failures are logged.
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
			String smartFormula = JsonFormat.printer().print(smartFormulaProto);
			return smartFormula;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while converting SmartFormula Byte Array to JSON.", e);
		}
		return null;
	}

	/**
	 * Fetches one formula by ZGSFID from a smart group. A non-smart group is UGSG105 and an
	 * invalid id is UGSG128.
	 */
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
	 * Loads the group, rejects non-smart groups, and delegates to the group-based overload through
	 * Util.unifiedGroupAPI.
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

	/**
	 * Unlike the other list reads in this class, it uses RestProtoUtil.GETS instead of
	 * getAllMessages. An invalid group throws UG101 instead of returning null.
	 */
	@Override
	public List<UnifiedGroupSmartFormulaVO> getAllSmartFormulaeInTheGroup(UnifiedGroupVO group) throws IAMException 
	{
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
	 * Manual members are those in MANUAL_MEMBERS_REALM. Through getMembersInTheRealm only ACTIVE
	 * ones are returned, paged by start and limit.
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
	
	/**
	 * Registers a sync entry linking the group to another service's resource. The resource type
	 * and id must pass isValid. appId must name a known service other than the calling one
	 * (UGSSYNC104). The entry is created enabled.
	 */
	public boolean addGroupServiceSyncEntry(String zgid, long serviceResourceId, int serviceResourceType, int appId) throws IAMException 
	{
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
	
	/**
	 * Deletes the sync entry matched by both app id and service resource id. The app must still be
	 * a known service, and the DELETE result is not consulted.
	 */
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
		
		Accounts.UnifiedGroupSyncServicesURI groupSyncURI = Accounts.getUnifiedGroupSyncServicesURI(group.getZAID(), group.getZGID()).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.APP_ID, Integer.valueOf(appId)).and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_ID, Long.valueOf(serviceResourceId))))
				.build();
		RestProtoUtil.DELETE(groupSyncURI);
		
		return true;
	}
	
	/**
	 * Enables or disables the sync entry matched by app id and resource id; the flag is stored as
	 * 1 or 0.
	 */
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
		RestProtoUtil.PUT(groupSyncURI, AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices.newBuilder().setIsEnabled(isEnabled ? 1 : 0).build());
		return true;
	}
	
	/**
	 * Finds groups linked to a service resource id, by placing a UNIFIEDGROUPSYNCSERVICES
	 * criterion on the org's group URI. Returns null for an invalid zoid or resource id.
	 */
	public List<UnifiedGroupVO> getGroupsbyServiceResourceid(String zoid, long serviceResourceId) throws IAMException
	{
		if(!IAMUtil.isValidZid(zoid) || !IAMUtil.isValid(Long.valueOf(serviceResourceId)) ||!IAMUtil.isValid(Long.valueOf(serviceResourceId)))
		{
			return null;
		}
		Accounts.UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(zoid, "_@DOUBLE_SLASH@").getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_ID, Long.valueOf(serviceResourceId))).build();
		return ProtoToZliteUtil.toUnifiedGroupsVO((AccountsProto.Account.UnifiedGroup[]) RestProtoUtil.getAllMessages(groupURI));
	}
	
	/**
	 * Lists the group's sync entries for one app. Returns null when the id, the app id or the
	 * service lookup fails validation.
	 */
	public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings(String zgid, int appId) throws IAMException
	{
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
	 * Same as the two-argument form, further narrowed to one service resource type with and().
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

    /**
     * Returns the service sync settings (e.g. Email, showing in Contacts) of a group
     * that match the given enabled state.
     * @param zgid : ZGID of the group
     * @param isEnabled : whether to fetch the enabled or the disabled settings
     * @return the matching settings, or null if the ZGID is invalid
     */
    public List<UnifiedGroupSyncServicesVO> getGroupSyncServiceSettings (String zgid, boolean isEnabled) throws IAMException {
        // Returns null for an invalid ZGID. Otherwise it filters on IS_ENABLED as 1 or 0, matching
        // how the entries are stored.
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
        // An invalid ZGID skips the update but still returns true. The PUT body carries only the
        // sync flag, stored as 1 or 0.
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

        // The parent must not be private (UG139), the same rule makeGroupPublic applies. The level
        // and hierarchy limits are checked before anything is created.
        UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parentZGID);
        if(parentGroup.getGroupExposure() == AccountsConstants.UnifiedGroupExposure.PRIVATE)
            throw new IAMException(IAMException.IAMErrorCode.UG139);
        
        // Validate Sub Groups Level and Hierarchy Count
        UnifiedGroupUtil.validateIAMGroupLevelAndHierarchy(parentGroup);
        String subGroupZGID = null;
        // Creation and linking are separate steps; the catch only logs and rethrows, so a subgroup
        // created before a linking failure remains.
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

        // No exposure check on the parent here: a private subgroup may sit under a public or a
        // private parent.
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
        // The super admin is resolved with the same fallback as createGroup, only to validate the
        // regulated hierarchy. The raw superAdmin string is passed to createRegulatedPublicGroup,
        // which repeats that resolution.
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

        // Same pattern as the public regulated variant, minus the parent exposure check.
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

        // The parent must be a department (UG140). The resolved super admin must not already
        // belong to a department (UG134); this check runs before createGroup's own UG116 check for
        // the same condition.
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

        // With no org policy, the limits below are skipped.
        OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(parentGroup.getZAID()));
        if(IAMUtil.isValid(policy)){
            // Validate sub group count per level and department count in hierarchy
            UnifiedGroupUtil.validateMaximumAllowedSubGroupsPerLevel(parentGroup, policy.getMaxAllowedParentDepartmentsGroupsPerLevel());
            // At a count equal to the limit the new subgroup is refused: a limit of 5 and a count
            // of 5 give UG124.
            int maxGroupCountInHierarchy = UnifiedGroupUtil.getGroupParentHierarchyCount(parentGroup, 0, 0, null);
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
	// Returns false for an invalid child id or an unresolvable child. The parent lookup result is
	// handed to UnifiedGroupUtil.validateAndLinkSubGroupToGroup as is.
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
        // Links several children in turn. Invalid ids are skipped; an unresolvable child (UG101)
        // or one from another account (UG131) stops the loop. Children linked before the failure
        // stay linked. The link call's boolean is not consulted.
        if(!IAMUtil.isValidArray(childZGIDs)) {
            throw new IAMException(IAMException.IAMErrorCode.UG107);
        }
        UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parentZGID);
        for(String childZGID : childZGIDs ) {
            if(IAMUtil.isValidZid(childZGID)) {
                UnifiedGroupVO childGroup = Util.unifiedGroupAPI.getGroup(childZGID);
                if(!IAMUtil.isValid(childGroup)){
                    throw new IAMException(IAMException.IAMErrorCode.UG101); 
                }
                if(!parentGroup.getZAID().equals(childGroup.getZAID())) {
                    throw new IAMException(IAMException.IAMErrorCode.UG131);
                }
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
        // Links one child under several parents. Each parent must resolve (UG101) and belong to
        // zaid (UG131); invalid parent ids are skipped. Links made before a failure stay. An
        // invalid child id or an empty parent array throws UG107.
        if(IAMUtil.isValidZid(childZGID) && IAMUtil.isValidArray(parentZGIDs)) {
            UnifiedGroupVO childGroup = Util.unifiedGroupAPI.getGroup(childZGID);
            try {
                if(IAMUtil.isValid(childGroup)) {
                    for(String parentZGID : parentZGIDs) {
                        if(IAMUtil.isValidZid(parentZGID)) {
                            UnifiedGroupVO parentGroup = Util.unifiedGroupAPI.getGroup(parentZGID);
                            if(!IAMUtil.isValid(parentGroup)){
                                throw new IAMException(IAMException.IAMErrorCode.UG101); 
                            }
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
        // Returns false for an invalid or unresolvable child. Otherwise the result comes from
        // UnifiedGroupUtil.unlinkSubGroupFromGroup; exceptions are logged and rethrown.
        try {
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
    
    /**
     * Only departments qualify (UG144), and no immediate subgroup may be a department or regulated
     * group (UG145). The conversion itself is done by
     * UnifiedGroupUtil.validateHierarchyAndconvertDepartmentToGroup.
     */
    public boolean convertDepartmentToPublicIAMGroup(String zgid) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if(group.getGroupType() != AccountsConstants.UnifiedGroupType.DEPARTMENT){
            throw new IAMException(IAMException.IAMErrorCode.UG144);
        }
        List<UnifiedGroupMemberVO> immediateChilds = Util.unifiedGroupAPI.getGroupMembers(group, AccountsConstants.UnifiedGroupMemberType.SUB_GROUP );
        if(IAMUtil.isValidCollection(immediateChilds)) {
            for(UnifiedGroupMemberVO immediateChild : immediateChilds) {
                // Subgroup entries are resolved through their ZUID field here. Entries whose group
                // cannot be resolved are skipped.
                UnifiedGroupVO childGroup = Util.unifiedGroupAPI.getGroup( immediateChild.getZuid());
                if(IAMUtil.isValid(childGroup)) {
                    if(childGroup.getGroupType() == AccountsConstants.UnifiedGroupType.DEPARTMENT || childGroup.getGroupType() == AccountsConstants.UnifiedGroupType.REGULATED_IAMGROUP){
                        throw new IAMException(IAMException.IAMErrorCode.UG145); 
                    }
                }
            }
        }
        return UnifiedGroupUtil.validateHierarchyAndconvertDepartmentToGroup(group);
    }
    
    /**
     * Same as the public conversion, and additionally no immediate subgroup may be public (UG139),
     * because a private group cannot have public subgroups.
     */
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
    
    /**
     * Turns a plain IAM group into a department. No immediate parent may be an IAM group (UG140).
     * Departments in the parent and child hierarchies together must stay under the org limit: with
     * a limit of 5, 2 plus 3 is refused. No member may already belong to a department (UG116). The
     * oldest member with the highest role becomes head, non-viewers get this group as their
     * department, and other-account members are removed.
     */
    public boolean convertIAMGroupToDepartment(String zgid) throws IAMException {
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if(group.getGroupType() != AccountsConstants.UnifiedGroupType.IAMGROUP){
            throw new IAMException(IAMException.IAMErrorCode.UG146);
        }
        List<UnifiedGroupVO> immediateParents = Util.unifiedGroupAPI.getImmediateParentGroups(group);
        if(IAMUtil.isValidCollection(immediateParents)) {
            for(UnifiedGroupVO immediateParent : immediateParents) {
                if(immediateParent.getGroupType() == AccountsConstants.UnifiedGroupType.IAMGROUP){
                    throw new IAMException(IAMException.IAMErrorCode.UG140);
                }
            }
        }
        OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(group.getZAID()));
        if(IAMUtil.isValid(policy)){
            int totalGroupsInParentHierarchy = UnifiedGroupUtil.getGroupParentHierarchyCount(group, 0, 0, AccountsConstants.UnifiedGroupType.DEPARTMENT);
            int totalGroupsInChildHierarchy = UnifiedGroupUtil.getGroupChildHierarchyCount(group, 0, 0, AccountsConstants.UnifiedGroupType.DEPARTMENT);
            if (totalGroupsInParentHierarchy+totalGroupsInChildHierarchy >= policy.getMaxAllowedDepartmentsInHierarchy()) {
                throw new IAMException(IAMException.IAMErrorCode.UG124);
            }
        }
        // Search state for the head, starting from the VIEWER value, so members whose role value
        // is below VIEWER's are never picked.
        int highestRole = AccountsConstants.UnifiedGroupMemberRole.VIEWER.getValue();
        long oldestCreatedTime = Long.MAX_VALUE;
        String oldestMemberInHighestRole = null;
        Iterator<UnifiedGroupMemberVO> allMembersInGroup = Util.unifiedGroupAPI.getGroupMembersIterator(group.getZGID());
        while(allMembersInGroup.hasNext()){
            UnifiedGroupMemberVO unifiedGroupMember = allMembersInGroup.next();
            // A higher role resets the oldest time, and an equal role competes on created time.
            // Members A (role 2, time 100), B (role 3, time 300) and C (role 3, time 200) give A,
            // then B after the reset, then C as head.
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
            User user = Util.USERAPI.getUser(IAMUtil.getLong(unifiedGroupMember.getZuid()));
            // The department check happens inside the first pass, so the error can be raised after
            // some members have been scanned, but before any write.
            if(IAMUtil.isValid(user) && IAMUtil.isValid(UnifiedGroupUtil.getDeptIdFromUserExtendedInfo(user))) {
                throw new IAMException(IAMException.IAMErrorCode.UG116); 
            }
        }
        Set<String> externalMembers = null;
        allMembersInGroup = Util.unifiedGroupAPI.getGroupMembersIterator(group.getZGID());
        while(allMembersInGroup.hasNext()){
            UnifiedGroupMemberVO groupMember = allMembersInGroup.next();
            String zuid = groupMember.getZuid();
            // Every non-viewer, external ones included, gets this ZGID written as the department
            // id in their extended info. This happens before external members are removed and
            // before the type change.
            if( groupMember.getMemberRole() != AccountsConstants.UnifiedGroupMemberRole.VIEWER ) {
                Accounts.UserExtendedInfoURI userExtendedInfoURI = Accounts.getUserExtendedInfoURI(group.getZAID(), zuid);
                AccountsProto.Account.User.UserExtendedInfo.Builder userExtendedInfoBuilder = AccountsProto.Account.User.UserExtendedInfo.newBuilder().setDeptId(group.getZGID());
                RestProtoUtil.PUT(userExtendedInfoURI, userExtendedInfoBuilder.build());
            }
            if(!groupMember.getZAID().equals(group.getZAID())) {
                if(!IAMUtil.isValidCollection(externalMembers)) {
                    externalMembers = new HashSet<>();
                }
                externalMembers.add(groupMember.getZuid());
            }
        }
        // If any external member cannot be removed, UG115 is thrown. The department ids written
        // above are not reverted, and the group keeps its old type.
        if(IAMUtil.isValidCollection(externalMembers) && IAMUtil.isValidCollection(Util.unifiedGroupAPI.deleteGroupMembers(zgid, externalMembers))) {
            throw new IAMException(IAMException.IAMErrorCode.UG115);
        }
        Accounts.UnifiedGroupURI unifiedGroupURI = Accounts.getUnifiedGroupURI(group.getZAID(), group.getZGID());
        // The type change and head assignment are one PUT, sent after the member steps succeed.
        AccountsProto.Account.UnifiedGroup unifiedGroupbuilder = AccountsProto.Account.UnifiedGroup.newBuilder().setGroupType(AccountsConstants.UnifiedGroupType.DEPARTMENT.getValue()).setDepartmentHead(oldestMemberInHighestRole).build();
        RestProtoUtil.PUT(unifiedGroupURI, unifiedGroupbuilder);
        return true;
    }
    
    /**
     * The Iterator-returning lookups below throw UnsupportedOperationException, except
     * getGroupMembersIterator(group, memberType).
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

    /**
     * Wraps the list from getGroupMembers; a null list becomes an empty iterator, so callers may
     * loop without a null check.
     */
    @Override
    public Iterator<UnifiedGroupMemberVO> getGroupMembersIterator(UnifiedGroupVO group, UnifiedGroupMemberType memberType) throws IAMException {
        List<UnifiedGroupMemberVO> members = getGroupMembers(group, memberType);
        return members == null ? Collections.emptyIterator() : members.iterator();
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
}
