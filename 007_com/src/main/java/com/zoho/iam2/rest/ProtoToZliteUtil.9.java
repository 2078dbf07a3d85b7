package com.zoho.iam2.rest;

import com.adventnet.iam.AuthDomain;
import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.GeoLocation;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.IdentityProviderApp;
import com.adventnet.iam.LauncherInfo;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.UnifiedGroupRealmPolicyVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

// Conversion helpers between protobuf account messages and IAM value objects.
public class ProtoToZliteUtil {

	/**
	 * A null policy gives null. The zaid is stored on the policy and passed to every converted
	 * condition.
	 */
	public static ConditionalPolicy toConditionalPolicy(String zaid, Account.ConditionalPolicy conditionalPolicy) {
		if(conditionalPolicy == null){
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("CONDITION_ID", conditionalPolicy.getConditionId()); //No I18N
		map.put("DISPLAY_NAME", conditionalPolicy.getDisplayName()); //No I18N
		// The enabled flag is stored as 1 or 0, not as a boolean.
		map.put("ENABLED", conditionalPolicy.getIsEnabled() ? 1 : 0); //No I18N
		map.put("APPLIES_TO", conditionalPolicy.getAppliesTo()); //No I18N
		map.put("MFA_LIFETIME", conditionalPolicy.getMfaLifetime()); //No I18N
		map.put("CONDITION_MATCH", conditionalPolicy.getConditionMatch()); //No I18N
		map.put("ALLOWED_MODES", conditionalPolicy.getAllowedMfaModes()); //No I18N
		map.put("ALLOWED_CLIENTS", conditionalPolicy.getAllowedClients()); //No I18N
		map.put("ACCESS_CONTROL", conditionalPolicy.getAccessControl()); //No I18N
		if(conditionalPolicy.getConditionalAccessCount() > 0) {
			// Each condition type value is used as a bit index, so types 1 and 3 set bits 1 and 3.
			// BitSet.set throws IndexOutOfBoundsException for a negative type.
			BitSet bit = new BitSet();
			List<ConditionalAccess> conditionList = new ArrayList<>();
			// With a single condition there is nothing to order, so the map and the declared-type
			// pass are skipped. That condition is kept even if its type is not one of the declared
			// ConditionType values.
			if(conditionalPolicy.getConditionalAccessCount() == 1) {
				Account.ConditionalPolicy.ConditionalAccess access = conditionalPolicy.getConditionalAccess(0);
				bit.set(access.getConditionType());
				conditionList.add(toConditionalAccess(zaid, access));
			} else {
				// Collect by type, then emit in the order of the declared condition types
				Map<Integer, ConditionalAccess> conditionMap = new HashMap<>();
				for(Account.ConditionalPolicy.ConditionalAccess access: conditionalPolicy.getConditionalAccessList()) {
					bit.set(access.getConditionType());
					conditionMap.put(access.getConditionType(), toConditionalAccess(zaid,access));
				}
				for(ConditionalAccess.ConditionType type: ConditionalAccess.ConditionType.values()) {
					ConditionalAccess access = conditionMap.get(type.getValue());
					if(access != null) {
						conditionList.add(access);
					}
				}
			}
			// ALLOWED_CONDITIONS and CONDITION_LIST are put only when at least one condition
			// exists. With none, both keys are absent from the map rather than zero or empty.
			map.put("ALLOWED_CONDITIONS", AccountsUtil.toInt(bit));
			map.put("CONDITION_LIST", conditionList);
		}
		map.put("ZAID", zaid); //No I18N
		map.put("CREATED_TIME", conditionalPolicy.getCreatedTime()); //No I18N
		// An unset modified time falls back to the created time, so MODIFIED_TIME is always
		// filled.
		map.put("MODIFIED_TIME", conditionalPolicy.hasModifiedTime() ? conditionalPolicy.getModifiedTime() : conditionalPolicy.getCreatedTime()); //No I18N
		return new ConditionalPolicy(map);
	}
	
	public static ConditionalAccess toConditionalAccess(String zaid, Account.ConditionalPolicy.ConditionalAccess condition) {
		if(condition == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("CONDITION_TYPE", condition.getConditionType()); //No I18N
		map.put("CONDITION_CRITERIA", condition.getConditionCriteria()); //No I18N
		map.put("CONDITION_VALUE", condition.getConditionValue()); //No I18N
		// Same fallback as the policy: without a modified time, the created time is used.
		map.put("MODIFIED_TIME", condition.hasModifiedTime() ? condition.getModifiedTime() : condition.getCreatedTime()); //No I18N
		return new ConditionalAccess(map);
	}
	
	/**
	 * Capacity 7 matches the seven keys put below. ENABLED is stored as 1 or 0.
	 */
	private static IdentityProviderApp getIdentityProviderApp(String zaid, String identifier, String displayName, boolean isEnabled, long createdTime, long modifiedTime, int authType) {
		Map<String, Object> map = new HashMap<>(7);
		map.put("ZAID", zaid); //No I18N
		map.put("IDENTIFIER", identifier); //No I18N
		map.put("DISPLAY_NAME", displayName); //No I18N
		map.put("ENABLED", isEnabled ? 1 : 0); //No I18N
		map.put("CREATED_TIME", createdTime); //No I18N
		map.put("MODIFIED_TIME", modifiedTime); //No I18N
		map.put("AUTH_TYPE", authType); //No I18N
		return new IdentityProviderApp(map);
	}
	
	/**
	 * Reverse direction: -1 or null on the value object means "not set", and those fields keep the
	 * protobuf default. Conditions, zaid, ids and times are not copied here. The policy must be
	 * non-null.
	 */
	public static Account.ConditionalPolicy toConditionalPolicy(ConditionalPolicy conditionalPolicy) {
		Account.ConditionalPolicy.Builder policyBuilder = Account.ConditionalPolicy.newBuilder();
		if(Util.isValid(conditionalPolicy.getDisplayName())) {
			policyBuilder.setDisplayName(conditionalPolicy.getDisplayName());
		}
		if(conditionalPolicy.getEnabled() != -1) {
			policyBuilder.setIsEnabled(conditionalPolicy.isEnabled());
		}
		if(conditionalPolicy.getAppliesTo() != -1) {
			policyBuilder.setAppliesTo(conditionalPolicy.getAppliesTo());
		}
		if(conditionalPolicy.getAccessControl() != null) {
			policyBuilder.setAccessControl(conditionalPolicy.getAccessControl().getValue());
		}
		if(conditionalPolicy.getConditionMatch() != null) {
			policyBuilder.setConditionMatch(conditionalPolicy.getConditionMatch().getValue());
		}
		if(conditionalPolicy.getMfaLifeTime() != -1) {
			policyBuilder.setMfaLifetime(conditionalPolicy.getMfaLifeTime());
		}
		if(conditionalPolicy.getAllowedModes() != null) {
			policyBuilder.setAllowedMfaModes(conditionalPolicy.getAllowedModes());
		}
		if(conditionalPolicy.getAllowedClients() != null) {
			policyBuilder.setAllowedClients(conditionalPolicy.getAllowedClients());
		}
		return policyBuilder.build();
	}
	
	public static Account.ConditionalPolicy.ConditionalAccess toConditionalAccess(ConditionalAccess condition) {
		Account.ConditionalPolicy.ConditionalAccess.Builder accessBuilder = Account.ConditionalPolicy.ConditionalAccess.newBuilder();
		accessBuilder.setConditionType(condition.getConditionType().getValue());
		accessBuilder.setConditionCriteria(condition.getConditionCriteria().getValue());
		// Condition values are joined with commas, so ["a", "b"] becomes "a,b". Type, criteria and
		// the values list must all be non-null.
		accessBuilder.setConditionValue(String.join(",",condition.getConditionValues()));
		return accessBuilder.build();
	}
	
	public static Account.ConditionalPolicy.ConditionalUser toConditionalUser(PolicyUser policyUser) {
		Account.ConditionalPolicy.ConditionalUser.Builder policyUserBuilder = Account.ConditionalPolicy.ConditionalUser.newBuilder();
		policyUserBuilder.setZid(policyUser.getZid());
		policyUserBuilder.setZidType(policyUser.getZidType());
		policyUserBuilder.setIsExcluded(policyUser.isExcluded());
		return policyUserBuilder.build();
	}
	
	/**
	 * A null address gives null. The string id is turned into a long by IAMUtil.getLong, and the
	 * last argument is passed as null.
	 */
	public static IPRange toIPRange(AccountsProto.Account.IpAddress ipAddress) {
		if(ipAddress != null){
			return toIPRange(IAMUtil.getLong(ipAddress.getIpId()), ipAddress.getFromIp(), ipAddress.getToIp(), ipAddress.getCreatedTime(), ipAddress.getIpName(), null);
		}
		return null;
	}
	
	/**
	 * The id comes from the caller, not from the range. The created time is not copied.
	 */
	public static AccountsProto.Account.IpAddress toIpAddress(String ipId, IPRange ipRange) {
		AccountsProto.Account.IpAddress.Builder ipBuilder = AccountsProto.Account.IpAddress.newBuilder();
		ipBuilder.setFromIp(ipRange.getFromIPAsString());
		ipBuilder.setToIp(ipRange.getToIPAsString());
		ipBuilder.setIpName(ipRange.getName());
		ipBuilder.setIpId(ipId);
		return ipBuilder.build();
	}
	
	public static LauncherInfo toLauncherInfo(String displayName, String description, String linkDescription, String learnLink) {
		Map<String, Object> map = new HashMap<>();
		map.put("DISPLAY_NAME", displayName); //No I18N
		map.put("DESCRIPTION", description); //No I18N
		map.put("LINK_DESCRIPTION", linkDescription); //No I18N
		map.put("LEARN_MORE_LINK", learnLink);
		return new LauncherInfo(map);
	}
	
	public static GeoLocation toGeoLocation(AccountsProto.Account.User.GeoLocation geoLocation){
		Map<String, Object> map = new HashMap<>();
		map.put("NAME", geoLocation.getLocationName()); //No I18N
		map.put("AUTH_MODES", geoLocation.getAuthModes()); //No I18N
		map.put("LOCATION_TYPE", geoLocation.getLocationType()); //No I18N
		map.put("COUNTRY", geoLocation.getCountry()); //No I18N
		map.put("STATE", geoLocation.getState()); //No I18N
		map.put("CITY", geoLocation.getCity()); //No I18N
		map.put("CREATED_TIME", geoLocation.getCreatedTime()); //No I18N
		map.put("MODIFIED_TIME", geoLocation.getModifiedTime()); //No I18N
		// The geolocation id is stored as a string, unlike the numeric times.
		map.put("GEO_LOC_ID", String.valueOf(geoLocation.getGeolocationId())); //No I18N
		return new GeoLocation(map);
	}

	public static AuthDomain toAuthDomain(AccountsProto.Account.AuthDomain authdomain) {
		if(authdomain !=null){
			Map<String, Object> map = new HashMap<>();
			// ZAID is taken from the parent account message. IS_ENABLED is stored as 1 or 0.
			map.put("ZAID", authdomain.getParent().getZaid()); //No I18N
			map.put("DOMAIN_NAME", authdomain.getDomainName()); //No I18N
			map.put("DISPLAY_NAME", authdomain.getDisplayName()); //No I18N
			map.put("ALLOWED_AUTH_TYPES", authdomain.getAllowedAuthTypes()); //No I18N
			map.put("CONFIGURED_AUTH_TYPES", authdomain.getConfiguredAuthTypes()); //No I18N
			map.put("IS_ENABLED", (authdomain.getIsEnabled() ? 1 : 0)); //No I18N
			map.put("LOGIN_FAILED_ATTEMPTS", authdomain.getAllowedFailedLoginAttempts()); //No I18N
			map.put("LOCK_PERIOD", authdomain.getLockPeriod()); //No I18N
			map.put("DURATION", authdomain.getDuration()); //No I18N
			map.put("CREATED_TIME", authdomain.getCreatedTime()); //No I18N
			map.put("MODIFIED_TIME", authdomain.getModifiedTime()); //No I18N
			return new AuthDomain(map);
		}
		return null;
	}

	public static UnifiedGroupVO toUnifiedGroupVO(Account.UnifiedGroup groupProtoObject) {

		// Returns null unless IAMUtil.isValid accepts the group. ZAID comes from the parent
		// account, not from the group itself.
		if(IAMUtil.isValid(groupProtoObject)){
			groupProtoObject.getParent().getZaid();
			Map<String, Object> fieldsMap = new HashMap<>();
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.ZGID.column(), groupProtoObject.getZgid());
			fieldsMap.put(Accounts.RESOURCE.ACCOUNT.ZAID.column(),groupProtoObject.getParent().getZaid());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_STATUS.column(), groupProtoObject.getGroupStatus());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.SUPER_ADMIN_ZUID.column(),groupProtoObject.getSuperAdminZuid());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.DEPARTMENT_HEAD.column(),groupProtoObject.getDepartmentHead());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_NAME.column(),groupProtoObject.getGroupName());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_DESCRIPTION.column(),groupProtoObject.getGroupDescription());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_TYPE.column(),groupProtoObject.getGroupType());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_EXPOSURE.column(),groupProtoObject.getGroupExposure());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.SOURCE_SERVICE.column(),groupProtoObject.getSourceService());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.IS_SERVICE_SYNC_ENABLED.column(),groupProtoObject.getIsServiceSyncEnabled());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE.column(),groupProtoObject.getSmartGroupType());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.ADDED_BY.column(),groupProtoObject.getAddedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.MODIFIED_BY.column(),groupProtoObject.getModifiedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.CREATED_TIME.column(),groupProtoObject.getCreatedTime());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.MODIFIED_TIME.column(),groupProtoObject.getModifiedTime());
			return new UnifiedGroupVO(fieldsMap);
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when the array fails IAMUtil.isValidArray.
	 */
	public static List<UnifiedGroupVO> toUnifiedGroupsVO(Account.UnifiedGroup[] groupsProtoObject){
		if(IAMUtil.isValidArray(groupsProtoObject)){
			Arrays.stream(groupsProtoObject).filter(IAMUtil::isValid).toArray(Account.UnifiedGroup[]::new);
			return Arrays.stream(groupsProtoObject).map(ProtoToZliteUtil::toUnifiedGroupVO).collect(Collectors.toList());
		}
		return null;
	}

	public static UnifiedGroupRealmVO toUnifiedGroupRealmVO(Account.UnifiedGroup.UnifiedGroupRealm groupRealmProtoObject) {

		if(IAMUtil.isValid(groupRealmProtoObject)){
			Map<String, Object> fieldsMap = new HashMap<>();
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.GROUP_REALM_NAME.column(),groupRealmProtoObject.getGroupRealmName());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.IS_ENABLED.column(),groupRealmProtoObject.getIsEnabled());
			// ZGID is read from the parent group, so the realm must be reached through its group.
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.ZGID.column(), groupRealmProtoObject.getParent().getZgid());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.ADDED_BY.column(),groupRealmProtoObject.getAddedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.MODIFIED_BY.column(),groupRealmProtoObject.getModifiedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.CREATED_TIME.column(),groupRealmProtoObject.getCreatedTime());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.MODIFIED_TIME.column(),groupRealmProtoObject.getModifiedTime());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.ZGRID.column(),groupRealmProtoObject.getZgrid());
			return new UnifiedGroupRealmVO(fieldsMap);
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when the array fails IAMUtil.isValidArray. Input order is
	 * kept, and an element failing IAMUtil.isValid becomes a null entry.
	 */
	public static List<UnifiedGroupRealmVO> toUnifiedGroupRealmsVO(Account.UnifiedGroup.UnifiedGroupRealm[] groupRealmsProtoObject){
		if(IAMUtil.isValidArray(groupRealmsProtoObject)){
			List<UnifiedGroupRealmVO> groupRealms = new ArrayList<>();
			for(AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm groupRealm : groupRealmsProtoObject){
				groupRealms.add(toUnifiedGroupRealmVO(groupRealm));
			}
			return groupRealms;
		}
		return null;
	}

	public static UnifiedGroupRealmPolicyVO toUnifiedGroupRealmPolicyVO(Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy groupRealmPolicyProtoObject) {

		if(IAMUtil.isValid(groupRealmPolicyProtoObject)){
			Map<String, Object> fieldsMap = new HashMap<>();
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.REALM_POLICY_NAME.column(),groupRealmPolicyProtoObject.getRealmPolicyName());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.REALM_POLICY_VALUE.column(),groupRealmPolicyProtoObject.getRealmPolicyValue());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.IS_ENABLED.column(),groupRealmPolicyProtoObject.getIsEnabled());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.ADDED_BY.column(),groupRealmPolicyProtoObject.getAddedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.MODIFIED_BY.column(),groupRealmPolicyProtoObject.getModifiedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.CREATED_TIME.column(),groupRealmPolicyProtoObject.getCreatedTime());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.MODIFIED_TIME.column(),groupRealmPolicyProtoObject.getModifiedTime());
			return new UnifiedGroupRealmPolicyVO(fieldsMap);
		}
		return null;
	}

	/**
	 * Same contract as the realm list: null when the array fails the check, input order kept, and
	 * a null entry for each element that fails IAMUtil.isValid.
	 */
	public static List<UnifiedGroupRealmPolicyVO> toUnifiedGroupRealmPoliciesVO(Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy[] groupRealmPoliciesProtoObject){
		if(IAMUtil.isValidArray(groupRealmPoliciesProtoObject)){
			List<UnifiedGroupRealmPolicyVO> groupPolicies = new ArrayList<>();
			for(AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy groupRealmPolicy : groupRealmPoliciesProtoObject){
				groupPolicies.add(toUnifiedGroupRealmPolicyVO(groupRealmPolicy));
			}
			return groupPolicies;
		}
		return null;
	}

}
