package com.zoho.iam2.rest;
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.Role;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.ServiceOrgProps;
import com.adventnet.iam.UserInfo;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONObject;

/**
 * Converts protobuf account and service-org messages into the map-backed IAM value objects, and
 * one address back into its protobuf form. Map keys are the names the value-object constructors
 * read. Most keys are put only when the proto field is set, so an absent key means "not sent"
 * rather than a default value.
 */
public class ProtoToZliteUtil {
    /**
     * Returns null if either argument is null. ZOID is filled only when the parent has a zaid.
     * With isPortal, ZAID is also filled from the parent, even when no zaid is set, in which case
     * it gets the proto default.
     */
    public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount, AccountsProto.Account.AppAccount.AppAccountService appAccountService, boolean isPortal) {
        if(appAccount == null || appAccountService == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(6);
        map.put("ORG_TYPE", appAccountService.getSubServiceType());

        if (appAccount.getParent().hasZaid()) {
            map.put("ZOID", appAccount.getParent().getZaid());
        }
        if (isPortal) {
            map.put("ZAID", appAccount.getParent().getZaid());
        }
        if (appAccount.hasZaaid()) {
            map.put("ZAAID", appAccount.getZaaid());
        }
        if (appAccount.hasDisplayName()) {
            map.put("ORG_NAME", appAccount.getDisplayName());
        }
        if (appAccount.hasScreenName()) {
            map.put("SCREEN_NAME", appAccount.getScreenName());
        }

        if (appAccountService.hasDescription()) {
            map.put("DESCRIPTION", appAccountService.getDescription());
        }
        if (appAccountService.hasAccountStatus()) {
            map.put("ACCOUNT_STATUS", appAccountService.getAccountStatus());
        }
        // CREATED_BY comes from the service's zuid and CREATOR below from the account's zuid. Each
        // is put only when IAMUtil.isValid accepts it.
        if (appAccountService.hasZuid() && IAMUtil.isValid(appAccountService.getZuid())) {
            map.put("CREATED_BY", appAccountService.getZuid());
        }
        if (appAccount.hasZuid() && IAMUtil.isValid(appAccount.getZuid())) {
            map.put("CREATOR", appAccount.getZuid());
        }
        if (appAccountService.hasParentZaaid()) {
            String parentZaaid = appAccountService.getParentZaaid();
            // A valid parent zaaid is stored as a String, but the fallback is a Long -1, so
            // readers of PARENT_ZAAID must accept both types.
            map.put("PARENT_ZAAID", IAMUtil.isValid(parentZaaid) ? parentZaaid : -1L);
        }
        if (appAccountService.hasDirectoryZaaid()) {
            String directoryZaaid = appAccountService.getDirectoryZaaid();
            // Same mixed String / Long -1 typing as PARENT_ZAAID.
            map.put("DIRECTORY_ZAAID", IAMUtil.isValid(directoryZaaid) ? directoryZaaid : -1L);
        }
        if(appAccountService.hasParentOrgType()) {
            map.put("PARENT_ORG_TYPE",appAccountService.getParentOrgType());
        }
        if(appAccountService.hasCreatedTime()) {
            map.put("CREATED_TIME",appAccountService.getCreatedTime());
        }
        if(appAccountService.hasModifiedTime()) {
            map.put("MODIFIED_TIME",appAccountService.getModifiedTime());
        }
        if(appAccountService.hasIsExposed()) {
            map.put("IS_EXPOSED",appAccountService.getIsExposed());
        }
        if(appAccountService.hasEnvironment()) {
            map.put("ENVIRONMENT",appAccountService.getEnvironment());
        }
        // The service-level app name takes precedence, and the account-level one is used only when
        // the service has none.
        if(appAccountService.hasAppName()) {
            map.put("APP_NAME",appAccountService.getAppName());
        }
        else if(appAccount.hasAppName()) {
            map.put("APP_NAME",appAccount.getAppName());
        }
        // Only configurations whose name matches an AppServiceConfiguration flagged as required in
        // the VO are copied, under that entry's VO key. Unknown names are dropped. If the list
        // repeats a name, the later entry overwrites the earlier one.
        if(appAccountService.getAppAccountConfigurationCount()>0){
            for(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf :appAccountService.getAppAccountConfigurationList()) {
                for(AccountsInternalConst.AppServiceConfiguration appConf: AccountsInternalConst.AppServiceConfiguration.values()) {
                    if(appConf.isRequiredInVO() && appConf.getConfigName().equals(conf.getConfigName())) {
                        map.put(appConf.getVOKey(),conf.getConfigValue());
                    }
                }
            }
        }
        if(appAccountService.hasAppAccountServiceInfo()){
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo accountServiceInfo=appAccountService.getAppAccountServiceInfo();
            if(accountServiceInfo.hasIsPayloadEncrypted()) {
            	map.put("IS_PAYLOAD_ENCRYPTED",accountServiceInfo.getIsPayloadEncrypted());
            }
            // This key is always written when service info exists, holding null when the hash is
            // not valid, so its presence does not imply a hash.
            map.put("PAYLOAD_ENCRYPTION_HASH",IAMUtil.isValid(accountServiceInfo.getPayloadEncryptionHash())? accountServiceInfo.getPayloadEncryptionHash():null);
            if(accountServiceInfo.hasPartnerZid()){
                map.put("PARTNER_ZOID",accountServiceInfo.getPartnerZid());
            }
            if(accountServiceInfo.hasAccountType()) {
                map.put("ACCOUNT_TYPE",accountServiceInfo.getAccountType());
            }
            if(accountServiceInfo.hasBundleType()) {
                map.put("BUNDLE_TYPE",accountServiceInfo.getBundleType());
            }
            if(accountServiceInfo.hasProductionZid()) {
                map.put("PROD_ZID",accountServiceInfo.getProductionZid());
            }
            if(accountServiceInfo.hasPremiumGridName()) {
                map.put("PREMIUM_GRID_NAME", accountServiceInfo.getPremiumGridName());
            }
            // Written whenever service info exists, so an unset tracking status yields the proto
            // default rather than a missing key.
            map.put("IS_TRACKING_ENABLED", accountServiceInfo.getTrackingStatus());
        }
        return new AppAccount(map);
    }

    /**
     * ZAAID, ZAID and ORG_TYPE always come from the parent service. Roles are read in list order:
     * for zarids "11" and "12", USER_ROLE is "11" and USER_ROLES is "11,12". With no roles,
     * neither key is set.
     */
    public static AccountMember toAccountMember(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member) {
        if (member == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        map.put("ZAAID", member.getParent().getZaaid());
        map.put("ZAID", member.getParent().getZaid());
        map.put("ORG_TYPE", member.getParent().getSubServiceType());
        if (member.hasZid()) {
            map.put("ZUID", member.getZid());
        }
        if (member.hasIsActive()) {
            map.put("IS_ACTIVE", member.getIsActive());
        }
        if (member.getAccountMemberRoleCount() > 0) {
        	map.put("USER_ROLE", member.getAccountMemberRole(0).getZarid());
        	String userRoles = member.getAccountMemberRoleList().stream().map(role -> role.getZarid()).collect(Collectors.joining(","));
        	map.put("USER_ROLES", userRoles);
        }
        if(member.hasUserType()) {
        	map.put("USER_TYPE", member.getUserType());
        }
        if (member.hasModifiedTime()) {
            map.put("MODIFIED_TIME", member.getModifiedTime());
        }
        if (member.hasCreatedTime()) {
            map.put("CREATED_TIME", member.getCreatedTime());
        }
        return new AccountMember(map);
    }
    
    /**
     * Service-org variant: ZAAID takes the parent's zsoid, no ZAID is set, and only the joined
     * USER_ROLES is filled, never the single USER_ROLE.
     */
    public static AccountMember toAccountMember(
    		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member) {
        if (member == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        map.put("ZAAID", member.getParent().getZsoid());
        map.put("ORG_TYPE", member.getParent().getSubOrgType());
        if (member.hasZuid()) {
            map.put("ZUID", member.getZuid());
        }
        if (member.hasIsActive()) {
            map.put("IS_ACTIVE", member.getIsActive());
        }
        if (member.getServiceOrgMemberRoleCount() > 0) {
            String userRoles = member.getServiceOrgMemberRoleList().stream().map(role -> role.getZarid()).collect(Collectors.joining(","));
            map.put("USER_ROLES", userRoles);
        }
        if(member.hasUserType()) {
            map.put("USER_TYPE", member.getUserType());
        }
        if (member.hasModifiedTime()) {
            map.put("MODIFIED_TIME", member.getModifiedTime());
        }
        if (member.hasCreatedTime()) {
            map.put("CREATED_TIME", member.getCreatedTime());
        }
        return new AccountMember(map);
    }

    /**
     * Returns null for a null address. Each field is copied only when non-null, because protobuf
     * builder setters throw NullPointerException on null. The address type is always set, and the
     * company name goes into the proto's name field.
     */
    public static AccountsProto.Account.AppAccount.AppAccountAddress toAppAccountAddress(int addressType, Address address) {
        if(address != null){
            AccountsProto.Account.AppAccount.AppAccountAddress.Builder addrB = AccountsProto.Account.AppAccount.AppAccountAddress.newBuilder().setAddressType(addressType);
            Map<String, Object> map = new HashMap<>(20);
            if(address.getStreetAddr() != null){
                addrB.setStreetAddress(address.getStreetAddr());
            }
            if(address.getState() != null){
                addrB.setState(address.getState());
            }
            if(address.getCity() != null){
                addrB.setCity(address.getCity());
            }
            if(address.getCountry() != null){
                addrB.setCountry(address.getCountry());
            }
            if(address.getPostalCode() != null){
                addrB.setPostalCode(address.getPostalCode());
            }
            if(address.getPoBox() != null){
                addrB.setPostBox(address.getPoBox());
            }
            if(address.getCompanyName() != null){
                addrB.setName(address.getCompanyName());
            }
            if(address.getLocationName() != null){
                addrB.setLocationName(address.getLocationName());
            }
            if(address.getPhone() != null){
                addrB.setPhone(address.getPhone());
            }
            if(address.getFax() != null){
                addrB.setFax(address.getFax());
            }
            if(address.getMobile() != null){
                addrB.setMobile(address.getMobile());
            }
            if(address.getTimezone() != null){
                addrB.setTimezone(address.getTimezone());
            }
            if(address.getLanguage() != null){
                addrB.setLanguage(address.getLanguage());
            }
            if(address.getWebsiteUrl() != null){
                addrB.setWebsiteUrl(address.getWebsiteUrl());
            }
            if(address.getBlogUrl() != null){
                addrB.setBlogUrl(address.getBlogUrl());
            }
            if(address.getLinkedinUrl() != null){
                addrB.setLinkedinUrl(address.getLinkedinUrl());
            }
            if(address.getFlickrUrl() != null){
                addrB.setFlickrUrl(address.getFlickrUrl());
            }
            if(address.getDeliciousUrl() != null){
                addrB.setDeliciousUrl(address.getDeliciousUrl());
            }
            if(address.getAmazonUrl() != null){
                addrB.setAmazonUrl(address.getAmazonUrl());
            }
            return addrB.build();
        }
        return null;
    }


    /**
     * Every field is put unconditionally, so unset proto fields arrive as their default values
     * rather than null. The location name is stored under "LN", the address type under "AT", and
     * "AK" is always the APPACCOUNT kind.
     */
    public static Address toAddress(AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress) {
        if (appAccountAddress != null) {
            Map<String, Object> map = new HashMap<>(25);
            map.put("streetAddr", appAccountAddress.getStreetAddress());
            map.put("state", appAccountAddress.getState());
            map.put("postalCode", appAccountAddress.getPostalCode());
            map.put("phone", appAccountAddress.getPhone());
            map.put("fax", appAccountAddress.getFax());
            map.put("mobile", appAccountAddress.getMobile());
            map.put("city", appAccountAddress.getCity());
            map.put("country", appAccountAddress.getCountry());
            map.put("websiteUrl", appAccountAddress.getWebsiteUrl());
            map.put("blogUrl", appAccountAddress.getBlogUrl());
            map.put("poBox", appAccountAddress.getPostBox());
            map.put("linkedinUrl", appAccountAddress.getLinkedinUrl());
            map.put("flickrUrl", appAccountAddress.getFlickrUrl());
            map.put("deliciousUrl", appAccountAddress.getDeliciousUrl());
            map.put("timezone", appAccountAddress.getTimezone());
            map.put("language", appAccountAddress.getLanguage());
            map.put("amazonUrl", appAccountAddress.getAmazonUrl());
            map.put("companyname", appAccountAddress.getName());
            map.put("LN", appAccountAddress.getLocationName());
            map.put("AT", appAccountAddress.getAddressType());
            map.put("AK",AccountsConstants.AddressKind.APPACCOUNT.getIntKind());


            return new Address(map);
        } else {
            return null;
        }
    }


    /**
     * Converts {@link AppResourceProto.App.Role} to {@link Role}.
     */
    public static Role toRole(AppResourceProto.App.Role ar, int type) {
        if (ar != null) {
            // SERVICE_ID is looked up from the parent app's name, and IS_DEFAULT is the caller's
            // type argument as given. ROLE_OPERATIONS is the comma-joined operation list, put only
            // when there is at least one operation.
            Map map = new HashMap<>(5);
            map.put("ZARID", ar.getZarid());
            map.put("ROLE_NAME", ar.getRoleName());
            map.put("SERVICE_ID", ProtoUtil.getServiceId(ar.getParent().getAppName()));
            map.put("ROLE_DESCRIPTION", ar.getRoleName());
            map.put("IS_DEFAULT", type);
            if (ar.getAppRoleOperationsCount() > 0) {
                String roleOperationList = ar.getAppRoleOperationsList().stream().map(rp -> rp.getOperation()).collect(Collectors.joining(","));
                map.put("ROLE_OPERATIONS", roleOperationList);
            }
            return new Role(map);
        }
        return null;
    }

    /**
     * Returns null when the account is null or has no service, and only the first service is read.
     * A zaaid that is not a decimal long makes Long.parseLong throw NumberFormatException.
     */
    public static ServiceOrg toServiceOrg(AccountsProto.Account.AppAccount appAccount) {
        if (appAccount != null && appAccount.getAppAccountServiceCount() > 0) {
            AccountsProto.Account.AppAccount.AppAccountService appAccountService = appAccount.getAppAccountService(0);
            Map<String, Object> map = new HashMap<>(6);
            map.put("ORG_TYPE", appAccountService.getSubServiceType());
            if (appAccount.hasZaaid()) {
                map.put("ZSOID", Long.parseLong(appAccount.getZaaid()));
            }
            if (appAccount.getParent().hasZaid()) {
                map.put("ZAID", appAccount.getParent().getZaid());
            }
            if (appAccount.hasDisplayName()) {
                map.put("ORG_NAME", appAccount.getDisplayName());
            }
            if (appAccount.hasScreenName()) {
                map.put("SCREEN_NAME", appAccount.getScreenName());
            }

            if (appAccountService.hasDescription()) {
                map.put("DESCRIPTION", appAccountService.getDescription());
            }
            if (appAccountService.hasAccountStatus()) {
                // Enabled only when the account status is exactly 1; any other status maps to
                // false.
                map.put("IS_ENABLED", appAccountService.getAccountStatus() == 1);
            }
            if (appAccountService.hasZuid() && IAMUtil.isValid(appAccountService.getZuid())) {
                map.put("CREATED_BY", appAccountService.getZuid());
            }
            if (appAccountService.hasParentZaaid()) {
                String parentZaaid = appAccountService.getParentZaaid();
                map.put("PARENT_ZAAID", IAMUtil.isValid(parentZaaid) ? parentZaaid : -1L);
            }
            if (appAccountService.hasDirectoryZaaid()) {
                String directoryZaaid = appAccountService.getDirectoryZaaid();
                map.put("DIRECTORY_ZAAID", IAMUtil.isValid(directoryZaaid) ? directoryZaaid : -1L);
            }
            if(appAccountService.hasParentOrgType()) {
                map.put("PARENT_ORG_TYPE",appAccountService.getParentOrgType());
            }
            if(appAccountService.hasCreatedTime()) {
                map.put("CREATED_TIME",appAccountService.getCreatedTime());
            }
            if(appAccountService.hasModifiedTime()) {
                map.put("MODIFIED_TIME",appAccountService.getModifiedTime());
            }
            if(appAccountService.hasIsExposed()) {
                map.put("IS_EXPOSED",appAccountService.getIsExposed());
            }
            if(appAccountService.hasEnvironment()) {
                map.put("ENVIRONMENT",appAccountService.getEnvironment());
            }
            return new ServiceOrg(map);
        }
        return null;
    }

    /**
     * Returns null for a null member. ZSOID is parsed as a long, so a non-numeric parent zaaid
     * throws NumberFormatException.
     */
    public static ServiceOrgMember toServiceOrgMember(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member) throws IAMException {
        if (member == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        map.put("ZSOID", Long.parseLong(member.getParent().getZaaid()));
        map.put("ORG_TYPE", member.getParent().getSubServiceType());
        if (member.hasZid()) {
            map.put("ZUID", member.getZid());
        }
        if (member.hasIsActive()) {
            map.put("IS_ACTIVE", member.getIsActive());
        }
        // The first listed role wins. The member's own zarid is used only when the role list is
        // empty.
        String zarid = member.getAccountMemberRoleCount() > 0 ? member.getAccountMemberRole(0).getZarid() : member.getZarid();
        if (IAMUtil.isValid(zarid)) {
        	// The role zarid is resolved to a role name through the app that owns the parent's
        	// sub-service type. Only "SuperAdmin" and "Admin" are mapped, to ADMIN and MODERATOR
        	// respectively, and any other name gives 0. USER_ROLE is left unset when the zarid is
        	// not valid.
        	String appName = ServiceOrgUtil.getServiceNameFromOrgType(member.getParent().getSubServiceType(), true, true);
        	String roleName = ProtoUtil.getRoleName(appName, zarid);
        	
            int role = 0;
            if ("SuperAdmin".equals(roleName)) {
                role = AppServiceMember.UserRole.ADMIN.getRoleInt();
            } else if ("Admin".equals(roleName)) {
                role = AppServiceMember.UserRole.MODERATOR.getRoleInt();
            }
            map.put("USER_ROLE", role);
        }
        if(member.hasUserType()) {
        	map.put("USER_TYPE", member.getUserType());
        }
        if (member.hasModifiedTime()) {
            map.put("MODIFIED_TIME", member.getModifiedTime());
        }
        if (member.hasCreatedTime()) {
            map.put("CREATED_TIME", member.getCreatedTime());
        }
        return new ServiceOrgMember(map);
    }

    /**
     * Only mappings of type "DOMAIN" are converted, and every other mapping type returns null. The
     * mapping value is copied as-is into IS_PRIMARY.
     */
    public static ServiceOrgDomain toServiceOrgDomain(AccountsProto.Account.ClientPortalOrgType.PortalMapping mapping) {
        if (mapping != null && mapping.getMappingType().equals("DOMAIN")) {
            Map<String, Object> map = new HashMap<>(5);
            map.put("ORG_TYPE", mapping.getParent().getOrgType());
            if (mapping.hasZaaid()) {
                map.put("ZSOID", mapping.getZaaid());
            }
            if (mapping.hasMappingKey()) {
                map.put("DOMAIN", mapping.getMappingKey());
            }
            if (mapping.hasMappingValue()) {
                map.put("IS_PRIMARY", mapping.getMappingValue());
            }
            if (mapping.hasModifiedTime()) {
                map.put("MODIFIED_TIME", mapping.getModifiedTime());
            }
            if (mapping.hasCreatedTime()) {
                map.put("CREATED_TIME", mapping.getCreatedTime());
            }
            return new ServiceOrgDomain(map);
        }
        return null;
    }

    public static ServiceOrgProps toServiceOrgProperty(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties serviceOrgProp) {
        // Returns null when IAMUtil.isValid rejects the message. Otherwise all four fields are
        // put, even if unset.
        if (IAMUtil.isValid(serviceOrgProp)) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("PROP_NAME", serviceOrgProp.getPropName());
            map.put("PROP_VALUE", serviceOrgProp.getPropValue());
            map.put("CREATED_TIME", serviceOrgProp.getCreatedTime());
            map.put("MODIFIED_TIME", serviceOrgProp.getModifiedTime());
            return new ServiceOrgProps(map);
        }
        return null;
    }

    public static UserInfo toUserInfo(AccountsProto.Account.User.UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        // Only STATE is carried over.
        Map<String, Object> map = new HashMap<>(1);
        if (userInfo.hasState()) {
            map.put("STATE", userInfo.getState());
        }
        return new UserInfo(map);
	}

    public static Invitation toInvitation(
    		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv) {
        if (inv != null) {
        	Map map = new HashMap<>(4);
        	map.put("EMAIL_ID", inv.getEmailId());
        	map.put("CREATED_TIME", inv.getCreatedTime());
        	map.put("INVITE_STATUS", inv.getStatus());
        	// Both status keys hold the same proto status value.
        	map.put("INVITATION_STATUS", inv.getStatus());
        	map.put("IDP", inv.getIdp());
        	map.put("FIRST_NAME", inv.getFirstName());
        	map.put("LAST_NAME", inv.getLastName());
        	map.put("ZAAID", inv.getParent().getZsoid());
        	map.put("ACCEPT_URL", inv.getAcceptUrl());
        	map.put("REJECT_URL", inv.getRejectUrl());
        	map.put("INVITED_BY", inv.getInvitedBy());
        	map.put("IS_ACTIVE", inv.getIsActive());
        	map.put("ARGS_DATA", inv.getArgsData());
        	map.put("ORG_ROLE", inv.getUserRole());
        	map.put("USER_TYPE", inv.getUserType());
        	// The configured confirmation period is written first as the default, so the ARGS_DATA
        	// value below can override it.
        	map.put("EXPIRY_DAYS", AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue());
        	map.put("INVITE_RESEND_COUNT", inv.getResendLimit());
        	map.put("INVITE_REJECT_COUNT", inv.getRejectedCount());
            // ARGS_DATA must be a JSON object when valid, or the JSONObject constructor throws
            // JSONException. getInt throws when EXPIRY_DAYS or member_addition_mode is present but
            // not numeric. The raw ARGS_DATA string stays in the map alongside the extracted keys.
            if (IAMUtil.isValid(inv.getArgsData())) {
            	JSONObject argsDataJSON = new JSONObject(inv.getArgsData());
            	if (argsDataJSON.has("EXPIRY_DAYS")) {
                	map.put("EXPIRY_DAYS", argsDataJSON.getInt("EXPIRY_DAYS"));
                }
            	if (argsDataJSON.has("invitation_language")) {
            		map.put("INVITATION_LANGUAGE", argsDataJSON.getString("invitation_language"));
            	}
            	if (argsDataJSON.has("member_addition_mode")) {
            		map.put("MEMBER_ADD_MODE", argsDataJSON.getInt("member_addition_mode"));
            	}
            }
        	map.put("EXPIRY_TIME", inv.getExpiryTime());
        	return new Invitation(map);
        }
        return null;
    }
}
