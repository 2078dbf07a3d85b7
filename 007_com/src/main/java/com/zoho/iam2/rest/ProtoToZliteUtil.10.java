package com.zoho.iam2.rest;
import com.adventnet.iam.AppPassword;
import com.adventnet.iam.Designation;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Password;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupPropsVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupSyncServicesVO;
import com.adventnet.iam.UserDevice;
import com.adventnet.iam.UserPhoto;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupProps;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormula;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.accounts.internal.util.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Converts Accounts protobuf records into the map-backed value objects. Each map is keyed by
 * RESOURCE column names or fixed field keys.
 */
public class ProtoToZliteUtil {
	
    private static final Logger LOGGER = Logger.getLogger(ProtoToZliteUtil.class.getName());
	
	/**
	 * Builds a member value object, including the ids of its parent realm, group and account.
	 * Returns null when the proto fails IAMUtil.isValid.
	 */
	public static UnifiedGroupMemberVO toUnifiedGroupMemberVO(UnifiedGroupMember groupMemberProtoObject) {
		if(IAMUtil.isValid(groupMemberProtoObject)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.ZUID.column(), groupMemberProtoObject.getZuid());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.EXTERNAL_ZAID.column(), groupMemberProtoObject.getExternalZaid());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS.column(), groupMemberProtoObject.getMemberStatus());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE.column(), groupMemberProtoObject.getMemberRole());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_TYPE.column(), groupMemberProtoObject.getMemberType());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.FULL_NAME.column(), groupMemberProtoObject.getFullName());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.DISPLAY_NAME.column(), groupMemberProtoObject.getDisplayName());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.ADDED_BY.column(), groupMemberProtoObject.getAddedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.MODIFIED_BY.column(), groupMemberProtoObject.getModifiedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.CREATED_TIME.column(), groupMemberProtoObject.getCreatedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.MODIFIED_TIME.column(), groupMemberProtoObject.getModifiedTime());
			
			// The parent ids are copied so the member can be traced to its realm, group and
			// account without the proto.
			fieldsMap.put(RESOURCE.UNIFIEDGROUPREALM.ZGRID.column(), groupMemberProtoObject.getParent().getZgrid());
			fieldsMap.put(RESOURCE.UNIFIEDGROUP.ZGID.column(), groupMemberProtoObject.getParent().getZgid());
			fieldsMap.put(RESOURCE.ACCOUNT.ZAID.column(), groupMemberProtoObject.getParent().getZaid());
			// isSmartlyAdded is true only when the parent group is a smart group and the realm
			// found by its zgrid is named DEFAULTREALM. Every other outcome stores false, so the
			// key is always present.
			try {
				if(IAMUtil.isValid(Util.unifiedGroupAPI.getGroup(groupMemberProtoObject.getParent().getZgid()).isSmartGroup())) {
					UnifiedGroupRealmVO realm = Util.unifiedGroupAPI.getGroupRealmFromZgrid(groupMemberProtoObject.getParent().getZgid(), String.valueOf(groupMemberProtoObject.getParent().getZgrid()));
					if("DEFAULTREALM".equals(realm.getRealmName())) {
						fieldsMap.put("isSmartlyAdded", true);
					}
					else {
						fieldsMap.put("isSmartlyAdded", false);
					}
				}
				else {
					fieldsMap.put("isSmartlyAdded", false);
				}
			}
			catch (Exception e) {
				fieldsMap.put("isSmartlyAdded", false);
			}
			return new UnifiedGroupMemberVO(fieldsMap);
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when the array fails IAMUtil.isValidArray. The result keeps
	 * the input order.
	 */
	public static List<UnifiedGroupMemberVO> toUnifiedGroupMembersVO(UnifiedGroupMember[] groupMembersProtoObject) {
		if(IAMUtil.isValidArray(groupMembersProtoObject)) {
			List<UnifiedGroupMemberVO> groupMembers = new ArrayList<UnifiedGroupMemberVO>();
			for(UnifiedGroupMember groupMember : groupMembersProtoObject) {
				// An element that fails the validity check becomes a null entry in the list rather
				// than being dropped.
				groupMembers.add(toUnifiedGroupMemberVO(groupMember));
			}
			return groupMembers;
		}
		return null;
	}
	
	/**
	 * Returns null when the proto fails IAMUtil.isValid.
	 */
	public static UnifiedGroupPropsVO toUnifiedGroupPropVO(UnifiedGroupProps groupPropsProtoObject) {
		if(IAMUtil.isValid(groupPropsProtoObject)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_NAME.column(), groupPropsProtoObject.getPropertyName());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_VALUE.column(), groupPropsProtoObject.getPropertyValue());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.ADDED_BY.column(), groupPropsProtoObject.getAddedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.MODIFIED_BY.column(), groupPropsProtoObject.getModifiedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.CREATED_TIME.column(), groupPropsProtoObject.getCreatedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.MODIFIED_TIME.column(), groupPropsProtoObject.getModifiedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.SOURCE_SERVICE.column(), groupPropsProtoObject.getSourceService());
			return new UnifiedGroupPropsVO(fieldsMap);
		}
		return null;
	}
	
	/**
	 * Returns null when the array fails IAMUtil.isValidArray. Invalid elements appear as null
	 * entries.
	 */
	public static List<UnifiedGroupPropsVO> toUnifiedGroupPropsVO(UnifiedGroupProps[] groupPropsProtoObject) {
		if(IAMUtil.isValidArray(groupPropsProtoObject)) {
			List<UnifiedGroupPropsVO> groupProps = new ArrayList<UnifiedGroupPropsVO>();
			for(UnifiedGroupProps groupProp : groupPropsProtoObject) {
				groupProps.add(toUnifiedGroupPropVO(groupProp));
			}
			return groupProps;
		}
		return null;
	}
	
	/**
	 * Returns null when the proto fails IAMUtil.isValid.
	 */
	public static UnifiedGroupSyncServicesVO toUnifiedGroupSyncServiceVO(UnifiedGroupSyncServices groupSyncProtoObject) throws IAMException {
		if(IAMUtil.isValid(groupSyncProtoObject)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_ID.column(), groupSyncProtoObject.getServiceResourceId());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_TYPE.column(), groupSyncProtoObject.getServiceResourceType());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.APP_ID.column(), groupSyncProtoObject.getAppId());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.IS_ENABLED.column(), groupSyncProtoObject.getIsEnabled());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.ADDED_BY.column(), groupSyncProtoObject.getAddedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.MODIFIED_BY.column(), groupSyncProtoObject.getModifiedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.CREATED_TIME.column(), groupSyncProtoObject.getCreatedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.MODIFIED_TIME.column(), groupSyncProtoObject.getModifiedTime());
			return new UnifiedGroupSyncServicesVO(fieldsMap);
		}
		return null;
	}
	
	/**
	 * Returns null when the array fails IAMUtil.isValidArray. Invalid elements appear as null
	 * entries.
	 */
	public static List<UnifiedGroupSyncServicesVO> toUnifiedGroupSyncServicesVO(UnifiedGroupSyncServices[] groupSyncsProtoObject) throws IAMException {
		if(IAMUtil.isValidArray(groupSyncsProtoObject)) {
			List<UnifiedGroupSyncServicesVO> groupSyncs = new ArrayList<UnifiedGroupSyncServicesVO>();
			for(UnifiedGroupSyncServices groupSyncProto : groupSyncsProtoObject) {
				groupSyncs.add(toUnifiedGroupSyncServiceVO(groupSyncProto));
			}
			return groupSyncs;
		}
		return null;
	}
	
	/**
	 * Returns null when the proto fails IAMUtil.isValid.
	 */
	public static UnifiedGroupPolicyVO toUnifiedGroupPolicyVO(UnifiedGroupPolicy groupPolicyProto) throws IAMException {
		if(IAMUtil.isValid(groupPolicyProto)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.POLICY_NAME.column(), groupPolicyProto.getPolicyName());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.POLICY_VALUE.column(), groupPolicyProto.getPolicyValue());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.IS_ENABLED.column(), groupPolicyProto.getIsEnabled());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.ADDED_BY.column(), groupPolicyProto.getAddedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.MODIFIED_BY.column(), groupPolicyProto.getModifiedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.CREATED_TIME.column(), groupPolicyProto.getCreatedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.MODIFIED_TIME.column(), groupPolicyProto.getModifiedTime());
			return new UnifiedGroupPolicyVO(fieldsMap);
		}
		return null;
	}
	
	/**
	 * Returns null when the array fails IAMUtil.isValidArray. Invalid elements appear as null
	 * entries.
	 */
	public static List<UnifiedGroupPolicyVO> toUnifiedGroupPoliciesVO(UnifiedGroupPolicy[] groupPoliciesProto) throws IAMException {
		if(IAMUtil.isValidArray(groupPoliciesProto)) {
			List<UnifiedGroupPolicyVO> groupPolicies = new ArrayList<UnifiedGroupPolicyVO>();
			for(UnifiedGroupPolicy groupPolicyProto : groupPoliciesProto) {
				groupPolicies.add(toUnifiedGroupPolicyVO(groupPolicyProto));
			}
			return groupPolicies;
		}
		return null;
	}
	
	public static UnifiedGroupPolicyVO toUnifiedGroupPolicyVO(String policyName, String policyValue, int isEnabled) {
		// Returns null unless both strings pass IAMUtil.isValid and isEnabled is exactly 0 or 1.
		// Audit fields are not set here.
		if(IAMUtil.isValid(policyName) && IAMUtil.isValid(policyValue) && (isEnabled == 1 || isEnabled == 0)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.POLICY_NAME.column(), policyName);
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.POLICY_VALUE.column(), policyValue);
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.IS_ENABLED.column(), isEnabled);
			return new UnifiedGroupPolicyVO(fieldsMap);
		}
		return null;
	}
	
	/**
	 * Returns null when the proto fails IAMUtil.isValid. The stored formula bytes are turned back
	 * into a SmartGroupFormula object.
	 */
	public static UnifiedGroupSmartFormulaVO toUnifiedSmartGroupFormulaVO(UnifiedGroupSmartFormula smartFormulaProtoObject) throws IAMException {
		if(IAMUtil.isValid(smartFormulaProtoObject)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.ZGSFID.column(), smartFormulaProtoObject.getZgsfid());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.MEMBER_ROLE.column(), smartFormulaProtoObject.getMemberRole());
			SmartGroupFormula smartFormula = null;
			// A formula that cannot be deserialized is logged and stored as null under
			// SMART_FORMULA. The rest of the record still converts.
			try {
				smartFormula = UnifiedGroupUtil.deserializeCriteriaObject(smartFormulaProtoObject.getSmartFormula().toByteArray());
			}
			catch (Exception e) {
				smartFormula = null;
				LOGGER.log(Level.SEVERE, "Error while parsing SmartFormula Byte Array from DB to SmartFormula Proto wrapper.", e);
			}
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.SMART_FORMULA.column(), smartFormula);
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.SOURCE_SERVICE.column(), smartFormulaProtoObject.getSourceService());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.FORMULA_NAME.column(), smartFormulaProtoObject.getFormulaName());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.ADDED_BY.column(), smartFormulaProtoObject.getAddedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.MODIFIED_BY.column(), smartFormulaProtoObject.getModifiedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.CREATED_TIME.column(), smartFormulaProtoObject.getCreatedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.MODIFIED_TIME.column(), smartFormulaProtoObject.getModifiedTime());
			return new UnifiedGroupSmartFormulaVO(fieldsMap);
		}
		return null;
	}
	
	/**
	 * Returns null when the array fails IAMUtil.isValidArray. Invalid elements appear as null
	 * entries.
	 */
	public static List<UnifiedGroupSmartFormulaVO> toUnifiedSmartGroupFormulaeVO(UnifiedGroupSmartFormula[] smartFormulaeProtoObject) throws IAMException {
		if(IAMUtil.isValidArray(smartFormulaeProtoObject)) {
			List<UnifiedGroupSmartFormulaVO> smartGroupFormulae = new ArrayList<UnifiedGroupSmartFormulaVO>();
			for(UnifiedGroupSmartFormula groupFormulaProto : smartFormulaeProtoObject) {
				smartGroupFormulae.add(toUnifiedSmartGroupFormulaVO(groupFormulaProto));
			}
			return smartGroupFormulae;
		}
		return null;
	}
	
	/**
	 * Returns null for a null device. The token is encrypted before it goes into the map.
	 */
	public static UserDevice toUserDevice(AccountsProto.Account.User.UserDevice userDevice) {
        if (userDevice != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("DEVICE_NAME", userDevice.getDeviceName());
            map.put("DEVICE_INFO", userDevice.getDeviceInfo());
            try {
            	// while sending deviceToken back to client encrypt it
                map.put("DEVICE_TOKEN", CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), true));
            }
            catch (Exception e) {
            	LOGGER.log(Level.INFO, "Exception occured while ecrypting device token ", e);
            	/* device token wount be sent if any exception encounterd*/
            }
            map.put("APP_VERSION", userDevice.getAppVersion());
            map.put("DEVICE_TYPE", userDevice.getDeviceType());
            map.put("DEVICE_OS_VERSION", userDevice.getDeviceOsVersion());
            map.put("SETUP_MODE", userDevice.getSetupMode());
            map.put("IS_PRIMARY", userDevice.getIsPrimary());
            map.put("PREF_OPTION", userDevice.getPrefOption());
            map.put("CREATED_TIME", userDevice.getCreatedTime());
            return new UserDevice(map);
        }
        return null;
    }
	
	/**
	 * Returns null for a null record. The key label is exposed under APP_NAME.
	 */
	public static AppPassword toAppPassword(AccountsProto.Account.User.AppPassword appPassword) {
        if (appPassword != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("PASSWORD_ID", appPassword.getPasswordId());
            // APP_NAME is filled from the key label, not from a separate name field.
            map.put("APP_NAME", appPassword.getKeyLabel());
            map.put("IP_ADDRESS", appPassword.getIpAddress());
            try {
            	// build the location from the ip audit info
                if (appPassword.getIpAuditInfo() != null) {
                	JSONObject locationJson = new JSONObject(appPassword.getIpAuditInfo());
                	StringBuilder location = new StringBuilder();
        			location.append(locationJson.optString("REGION")).append("~");
        			location.append(locationJson.optString("CITY")).append("~");
        			location.append(locationJson.optString("COUNTRY_NAME"));
        			map.put("LOCATION", location.toString());
                }
            }
            catch (Exception e) {
            	LOGGER.log(Level.INFO, "Exception occured while fetching location", e);
            }
            map.put("CREATED_TIME", appPassword.getCreatedTime());
            return new AppPassword(map);
        }
        return null;
    }
	
	/**
	 * Unlike the other converters, this has no null check, so the caller must pass a non-null
	 * photo.
	 */
	public static UserPhoto toUserPhoto(AccountsProto.Account.User.UserPhoto photo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("VIEW_PERMISSION", photo.getViewPermission());
		// The boolean is stored as 1 or 0.
		map.put("IS_PHOTO_EXISTS", photo.getIsPhotoExists() ? 1 : 0);
		map.put("LAST_MODIFIED_TIME", photo.getModifiedTime());
		return new UserPhoto(map);
	}
	
	/**
	 * Returns null for a null record. ZAID comes from the parent account.
	 */
	public static Password toPassword(AccountsProto.Account.User.Password password) {
		if(password != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ZAID", password.getParent().getZaid());
			// Only whether a valid password value exists is recorded, as 1 or 0. The password
			// value itself is not copied into the map.
			map.put("IS_PASSWORD_EXISTS", IAMUtil.isValid(password.getPassword()) ? 1 : 0);
			map.put("IS_ONE_TIME_PASSWORD", password.getIsOneTimePassword() ? 1 : 0);
			map.put("LAST_MODIFIED_TIME", password.getModifiedTime());
			return new Password(map);
		}
		return null;
	}
	
	/**
	 * Returns null for a null record. The map keys DID, DNAME and cT are used as they stand.
	 */
	public static Designation toDesignation(AccountsProto.Account.Designations designation){
		if(designation!= null){
			Map<String,Object> map = new HashMap<>();
			map.put("DID",designation.getDesignationId());
			map.put("DNAME",designation.getDisplayName());
			map.put("cT",designation.getCreatedTime());
			return new Designation(map);
		}
		return null;
	}
	
	/**
	 * Converts each non-null designation in input order.
	 */
	public static List<Designation> toAllDesignations(AccountsProto.Account.Designations[] designations){ 
		if(designations != null){
			List<Designation> designationList = new ArrayList<>();
			for(AccountsProto.Account.Designations des : designations){
				// Null entries are skipped, so the result can be shorter than the input. A null
				// array gives null, and an empty array gives an empty list.
				if(des != null){
					designationList.add(toDesignation(des));
				}
			}
			return designationList;
		}
		return null;
	}
	
	
}
