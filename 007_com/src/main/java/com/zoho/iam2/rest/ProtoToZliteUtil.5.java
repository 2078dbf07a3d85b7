package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgKYC;
import com.adventnet.iam.ServiceOrgKYCContact;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.KYCDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Conversion helpers that turn protocol messages into client model objects, such as
 * service org members, KYC records, domains, addresses, invitations, login records
 * and app accounts.
 */
public class ProtoToZliteUtil
{
	public static ServiceOrgMember toServiceOrgMember(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member) {
		if(member == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>(5);
		// The parent's ZSOID arrives as a string and is parsed to a Long, so a non-numeric value
		// throws NumberFormatException instead of returning null.
		map.put("ZSOID", Long.parseLong(member.getParent().getZsoid()));
		map.put("ORG_TYPE", member.getParent().getSubOrgType());
		
		if(member.hasZuid()) {
			map.put("ZUID", member.getZuid());
		}
		if(member.hasIsActive()) {
			map.put("IS_ACTIVE", member.getIsActive());
		}
		if(member.hasUserRole()) {
			map.put("USER_ROLE", member.getUserRole());
		}
		// USER_ROLES is added only when at least one role exists. The role ids are joined with
		// commas, so roles "a" and "b" become "a,b".
		if(member.getServiceOrgMemberRoleCount() > 0) {
			String userRoles = member.getServiceOrgMemberRoleList().stream().map(roleData -> roleData.getZarid()).collect(Collectors.joining(","));
			map.put("USER_ROLES", userRoles);
		}
		if(member.hasUserType()) {
			map.put("USER_TYPE", member.getUserType());
		}
		if(member.hasModifiedTime()) {
			map.put("MODIFIED_TIME", member.getModifiedTime());
		}
		if(member.hasCreatedTime()) {
			map.put("CREATED_TIME", member.getCreatedTime());
		}
		
		return new ServiceOrgMember(map);
	}
	
	public static ServiceOrgKYC toServiceOrgKYC(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgKYc) {
		if(sorgKYc == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>();
		// Here ZSOID stays the string from the message. toServiceOrgMember parses it to a Long
		// instead.
		map.put("ZSOID", sorgKYc.getParent().getZsoid());
		map.put("ORG_TYPE", sorgKYc.getParent().getOrgType());
		if(sorgKYc.hasZuid()) {
			map.put("ZUID", sorgKYc.getZuid());
		}
		if(sorgKYc.hasEmployeeCount()) {
			map.put("EMPLOYEE_COUNT", sorgKYc.getEmployeeCount());
		}
		if(sorgKYc.hasIndustry()) {
			setIndustryData(sorgKYc.getIndustry(),map);
		}
		return new ServiceOrgKYC(map);
	}
	
	/**
	 * Copies only EMAIL_ID, and only when it is set. toServiceOrgKYCContact fills the full
	 * contact.
	 */
	public static ServiceOrgKYCContact toServiceOrgKYCContact1(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact) {
		if(contact == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>();
		if(contact.hasEmailId()) {
			map.put("EMAIL_ID", contact.getEmailId());
		}
		
		return new ServiceOrgKYCContact(map);
	}
	
	/**
	 * Fields are read without presence checks. Unset protobuf fields therefore come through as
	 * their defaults, such as an empty string or 0, rather than as missing keys.
	 */
	public static KYCDetails toServiceOrgKYCDetails(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgKYc, Address address) {
		if(sorgKYc == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>();
		
		map.put("ZID", sorgKYc.getParent().getZsoid());
		map.put("ORG_TYPE", sorgKYc.getParent().getOrgType());
		map.put("ZUID", sorgKYc.getZuid());
		map.put("ORGANISATION_NAME", sorgKYc.getOrganisationName());
		setIndustryData(sorgKYc.getIndustry(),map);
		
		map.put("EMPLOYEE_COUNT", sorgKYc.getEmployeeCount());
		map.put("EMAIL_ID", sorgKYc.getOrgContactEmailid());
		map.put("FIRST_NAME", sorgKYc.getFirstName());
		map.put("LAST_NAME", sorgKYc.getLastName());
		map.put("MOBILE_NUMBER", sorgKYc.getMobileNumber());
		map.put("DESIGNATION", sorgKYc.getDesignation());
		
		// A KYC record with no contacts yields an empty list, never a missing CONTACTS key.
		List<KYCContact> contacts = new ArrayList<KYCContact>();
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact : sorgKYc.getServiceOrgKYCContactList()) {
			contacts.add(toServiceOrgKYCContact(contact));
		}
		map.put("CONTACTS", contacts);
		// The address is stored exactly as passed and may be null.
		map.put("ADDRESS", address);
		return new KYCDetails(map);
	}
	
	/**
	 * Mirrors toServiceOrgKYCDetails for account KYC. The id goes under ZOID and there is no
	 * ORG_TYPE.
	 */
	public static KYCDetails toOrgKYC(AccountsProto.Account.AccountKYC orgKYc, Address address) {
		if(orgKYc == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>();
		
		map.put("ZOID", orgKYc.getParent().getZaid());
		map.put("ZUID", orgKYc.getZuid());
		map.put("ORGANISATION_NAME", orgKYc.getOrganisationName());
		setIndustryData(orgKYc.getIndustry(),map);
		
		map.put("EMPLOYEE_COUNT", orgKYc.getEmployeeCount());
		map.put("EMAIL_ID", orgKYc.getOrgContactEmailid());
		map.put("FIRST_NAME", orgKYc.getFirstName());
		map.put("LAST_NAME", orgKYc.getLastName());
		map.put("MOBILE_NUMBER", orgKYc.getMobileNumber());
		map.put("DESIGNATION", orgKYc.getDesignation());
		
		List<KYCContact> contacts = new ArrayList<KYCContact>();
		for(AccountsProto.Account.AccountKYC.AccountKYCContact contact : orgKYc.getAccountKYCContactList()) {
			contacts.add(toOrgKYCContact(contact));
		}
		map.put("CONTACTS", contacts);
		map.put("ADDRESS", address);
		
		return new KYCDetails(map);
	}
	
	/**
	 * The contact must not be null, because there is no null check. The result is built as a
	 * ServiceOrgKYCContact even though the declared type is KYCContact.
	 */
	public static KYCContact toServiceOrgKYCContact(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact) {
		Map<String, Object> map = new HashMap<>();
		
		map.put("EMAIL_ID", contact.getEmailId());
		map.put("FIRST_NAME", contact.getFirstName());
		map.put("LAST_NAME", contact.getLastName());
		map.put("DPO", contact.getDataProtectionOfficer());
		map.put("PR", contact.getPrivacyRepresentative());
		map.put("ADR", contact.getAccountDisputeResolution());
		map.put("BN", contact.getBreachNotification());
		map.put("SPN", contact.getSubprocessorNotification());
		// A non-numeric parent ZSOID throws NumberFormatException here.
		map.put("ZID", Long.parseLong(contact.getParent().getZsoid()));
		map.put("ORG_TYPE", contact.getParent().getOrgType());
		
		return new ServiceOrgKYCContact(map);
	}
	
	public static KYCContact toOrgKYCContact(AccountsProto.Account.AccountKYC.AccountKYCContact contact) {
		Map<String, Object> map = new HashMap<>();
		
		map.put("EMAIL_ID", contact.getEmailId());
		map.put("FIRST_NAME", contact.getFirstName());
		map.put("LAST_NAME", contact.getLastName());
		map.put("DPO", contact.getDataProtectionOfficer());
		map.put("PR", contact.getPrivacyRepresentative());
		map.put("ADR", contact.getAccountDisputeResolution());
		map.put("BN", contact.getBreachNotification());
		map.put("SPN", contact.getSubprocessorNotification());
		// A non-numeric parent ZAID throws NumberFormatException here.
		map.put("ZID", Long.parseLong(contact.getParent().getZaid()));
		
		return new KYCContact(map);
	}
	
	public static ServiceOrgDomain toServiceOrgDomain(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain) {
		if(domain == null) {
			return null;
		}
		
		// ORG_TYPE is always present. Every other key appears only when its field is set on the
		// message.
		Map<String, Object> map = new HashMap<>(5);
		map.put("ORG_TYPE", domain.getParent().getOrgType());
		
		if(domain.hasZsoid()) {
			map.put("ZSOID", domain.getZsoid());
		}
		if(domain.hasDomain()) {
			map.put("DOMAIN", domain.getDomain());
		}
		if(domain.hasIsPrimary()) {
			map.put("IS_PRIMARY", domain.getIsPrimary());
		}
		if(domain.hasIsVerified()) {
			map.put("IS_VERIFIED", domain.getIsVerified());
		}
		if(domain.hasDomainType()) {
			map.put("DOMAIN_TYPE", domain.getDomainType());
		}
		if(domain.hasEnvironment()) {
			map.put("ENVIRONMENT", domain.getEnvironment());
		}
		if(domain.hasModifiedTime()) {
			map.put("MODIFIED_TIME", domain.getModifiedTime());
		}
		if(domain.hasCreatedTime()) {
			map.put("CREATED_TIME", domain.getCreatedTime());
		}
		
		return new ServiceOrgDomain(map);
	}
	
	/**
	 * A null array gives null and an empty array gives an empty Properties. An entry is kept only
	 * when both its name and value pass Util.isValid. A repeated name overwrites the earlier
	 * value.
	 */
	public static Properties convertToJavaProperties(AccountsProto.Account.User.Properties[] properties) {
		if(properties != null) {
			Properties prop = new Properties();
			for(AccountsProto.Account.User.Properties property : properties) {
				if(Util.isValid(property.getPropName()) && Util.isValid(property.getPropValue())) {
					prop.put(property.getPropName(), property.getPropValue());
				}
			}
			return prop;
		}
		return null;
	}
	
	/**
	 * ZOID comes from the argument and ZAID from the user's parent, so the two can differ.
	 */
	public static UserLite toUserLite(long zoid, AccountsProto.Account.User user) {
		if( user != null) {
			HashMap<String,Object> map = new HashMap<String,Object>(15);
			map.put("ZUID",user.getZuid());
			map.put("FIRST_NAME",user.getFirstName());
			map.put("LAST_NAME",user.getLastName());
			// The first email entry is taken as the primary one. With no email entries,
			// PRIMARY_EMAIL is left out.
			if(user.getUserEmailCount() > 0) {
				String pemail = user.getUserEmail(0).getEmailId();
				map.put("PRIMARY_EMAIL",pemail);
			}
			map.put("DISPLAY_NAME",user.getDisplayName());
			map.put("TIMEZONE",user.getTimezone());
			map.put("LANGUAGE",user.getLanguageCode());
			map.put("ZAID",user.getParent().getZaid());
			map.put("ZOID",zoid);
			map.put("USER_ROLE",user.getUserRole());
			map.put("COUNTRY",user.getCountryCode());
			int userStatus = user.getUserStatus();
			// statuses 5, 6 and 7 are reported as 0
			map.put("USER_STATUS",( (userStatus == 5) || (userStatus == 7) || (userStatus == 6) ? 0 : userStatus));
			UserLite u = new UserLite(map);
	      
			return u;
		}
		return null;
	}

	/**
	 * Each null field is skipped because protobuf builder setters throw NullPointerException on
	 * null. A null address gives null.
	 */
	public static AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress toServiceOrgAddress(int addressType,Address address)
	{
		if(address != null ) {
			
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress.Builder addrB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress.newBuilder()
					.setAddressType(addressType);
			
			if(address.getStreetAddr() != null) {
				addrB.setStreetAddress(address.getStreetAddr());
			}
			if(address.getState() != null) {
				addrB.setState(address.getState());
			}
			if(address.getCity() != null) {
				addrB.setCity(address.getCity());
			}
			if(address.getCountry() != null) {
				addrB.setCountry(address.getCountry());
			}
			if(address.getPostalCode() != null) {
				addrB.setPostalCode(address.getPostalCode());
			}
			if(address.getPoBox() != null) {
				addrB.setPostBox(address.getPoBox());
			}
			if(address.getCompanyName() != null) {
				addrB.setName(address.getCompanyName());
			}
			if(address.getPhone() != null) {
				addrB.setPhone(address.getPhone());
			}
			if(address.getFax() != null) {
				addrB.setFax(address.getFax());
			}
			if(address.getMobile() != null) {
				addrB.setMobile(address.getMobile());
			}
			if(address.getTimezone() != null) {
				addrB.setTimezone(address.getTimezone());
			}
			if(address.getLanguage() != null) {
				addrB.setLanguage(address.getLanguage());
			}
			if(address.getWebsiteUrl() != null) {
				addrB.setWebsiteUrl(address.getWebsiteUrl());
			}
			if(address.getBlogUrl() != null) {
				addrB.setBlogUrl(address.getBlogUrl());
			}
			if(address.getLinkedinUrl() != null) {
				addrB.setLinkedinUrl(address.getLinkedinUrl());
			}
			if(address.getFlickrUrl() != null) {
				addrB.setFlickrUrl(address.getFlickrUrl());
			}
			if(address.getDeliciousUrl() != null) {
				addrB.setDeliciousUrl(address.getDeliciousUrl());
			}
			if(address.getAmazonUrl() != null) {
				addrB.setAmazonUrl(address.getAmazonUrl());
			}
			
			return addrB.build();
		}
		
		return null;
	}
	
	public static AccountsProto.Account.Invitation toInvitation(AccountsInternalProto.InvitedUserDetails invDetails) {
		if(invDetails == null) {
			return null;
		}
		
		AccountsProto.Account.Invitation.Builder invB = AccountsProto.Account.Invitation.newBuilder();
		
		if(invDetails.hasEmailId()) {
			invB.setEmailId(invDetails.getEmailId());
		}
		if(invDetails.hasOrgId()) {
			AccountsProto.Account.Invitation.Parent.Builder parent = AccountsProto.Account.Invitation.Parent.newBuilder().setZaid(invDetails.getOrgId());
			invB.setParent(parent);
		}
		if(invDetails.hasStatus()) {
			invB.setInviteStatus(invDetails.getStatus());
		}
		else {
			invB.setInviteStatus(1);
		}
		if(invDetails.hasArgsData()) {
			invB.setArgsData(invDetails.getArgsData());
		}
		if(invDetails.hasInvitationTime()) {
			invB.setCreatedTime(invDetails.getInvitationTime());
		}
		
		return invB.build();
	}
	
	public static List<LoginRecord> toLoginRecords(AuditResourceProto.WebSignInFailedAudit[] aas) {
		
		if(aas != null)
		{
			// Sized to the input, but nothing is stored in this map.
			Map mpzaid_zoid = new HashMap(aas.length);
			
			Boolean excludePrivateIP= (Boolean) AccountsConfiguration.LOGINRECORDS_EXCLUDE_PRIVATEIPS.getValue();
			List<LoginRecord> loginRecords  = new ArrayList<>(aas.length);

			for(AuditResourceProto.WebSignInFailedAudit aa : aas) {
				// A record is dropped only when its IP passes Util.isValid, exclusion is
				// configured on, and the address is private. Private addresses that are kept are
				// reported as "Private" in place of the real IP.
				boolean isPrivateIp = IAMUtil.isPrivateIP(aa.getIpAddress());
				if(Util.isValid(aa.getIpAddress()) && excludePrivateIP && isPrivateIp) {
                    continue;
                }
				Map<String,Object> map = new HashMap(5);
				// SERVICE_NAME and REFERRER are not part of the audit, so they are filled with
				// empty strings.
				map.put("SERVICE_NAME", "");
				map.put("IP_ADDRESS", (isPrivateIp ? "Private" : aa.getIpAddress()));
				map.put("USER_AGENT", aa.getUserAgent());
				map.put("REFERRER", "");
				map.put("ERROR_CODE", aa.getErrorCode());
				map.put("START_TIME", aa.getCreatedTime());

				LoginRecord lr = new LoginRecord(map);
				loginRecords.add(lr);
			}
			return loginRecords;
		}
		return null;
	}
	
	public static ServiceOrg toServiceOrg(AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg,
										  AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService subServiceOrg)
	{
		// Both messages are required; if either is null the result is null.
		if(subServiceOrg != null && serviceOrg != null) {
			Map<String,Object> map = new HashMap(6);

			map.put("ORG_TYPE", subServiceOrg.getSubOrgType());

			if(serviceOrg.hasZsoid())
			{
				map.put("ZSOID",Long.parseLong(serviceOrg.getZsoid()));
			}
			if(serviceOrg.hasOrgName())
			{
				map.put("ORG_NAME",serviceOrg.getOrgName());
			}
			// The sub-service description wins, and the service org's description is used only
			// when the sub-service has none.
			if(subServiceOrg.hasDescription())
			{
				map.put("DESCRIPTION", subServiceOrg.getDescription());
			}
			else if(serviceOrg.hasDescription())
			{
				map.put("DESCRIPTION", serviceOrg.getDescription());
			}

			if(subServiceOrg.hasAccountStatus()) {
				// IS_ENABLED is true only for account status 1. Any other status, for example 2,
				// gives false.
				map.put("IS_ENABLED",(subServiceOrg.getAccountStatus() == 1));
				map.put("ACCOUNT_STATUS",subServiceOrg.getAccountStatus());
			}
			if(subServiceOrg.hasZuid() && IAMUtil.isValid(subServiceOrg.getZuid())) {
				map.put("CREATED_BY",subServiceOrg.getZuid());
			}
			if(serviceOrg.hasCreatedBy() && IAMUtil.isValid(serviceOrg.getCreatedBy())) {
				map.put("CREATOR",serviceOrg.getCreatedBy());
			}
			if(subServiceOrg.hasMigratedToOrg()) {
				map.put("MIGRATED_TO_ORG",subServiceOrg.getMigratedToOrg());
			}
			if(subServiceOrg.hasParentZaaid()) {
				String parentZaaid = subServiceOrg.getParentZaaid();
				// The same key holds either the string id or the Long -1 when the id fails
				// IAMUtil.isValid, so readers must handle both types.
				map.put("PARENT_ZAAID",(IAMUtil.isValid(parentZaaid)? parentZaaid:Long.valueOf(-1)));
			}
			if(subServiceOrg.hasDirectoryZaaid())
			{
				String directoryZaaid = subServiceOrg.getDirectoryZaaid();
				map.put("DIRECTORY_ZAAID",(IAMUtil.isValid(directoryZaaid)? directoryZaaid:Long.valueOf(-1)));
			}
			if(subServiceOrg.hasParentOrgType())
			{
				map.put("PARENT_ORG_TYPE",subServiceOrg.getParentOrgType());
			}
			if(subServiceOrg.hasCreatedTime())
			{
				map.put("CREATED_TIME",subServiceOrg.getCreatedTime());
			}
			if(subServiceOrg.hasModifiedTime())
			{
				map.put("MODIFIED_TIME",subServiceOrg.getModifiedTime());
			}
			if(subServiceOrg.hasIsExposed())
			{
				map.put("IS_EXPOSED",subServiceOrg.getIsExposed());
			}
			if(subServiceOrg.hasEnvironment())
			{
				map.put("ENVIRONMENT",subServiceOrg.getEnvironment());
			}

			// Each configuration entry is checked against every AppServiceConfiguration constant.
			// Only constants marked isRequiredInVO are copied, under their VO key, and when two
			// entries share a name the later one wins.
			if(subServiceOrg.getServiceOrgConfigurationCount() > 0)
			{
				for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf : subServiceOrg.getServiceOrgConfigurationList())
				{
					for(AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values())
					{
						if(appConf.isRequiredInVO() && appConf.getConfigName().equals(conf.getConfigName()))
						{
							map.put(appConf.getVOKey(),conf.getConfigValue());
						}
					}
				}
			}

			if(subServiceOrg.hasServiceOrgSubServiceInfo()) {
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo subServiceInfo = subServiceOrg.getServiceOrgSubServiceInfo();
				if(subServiceInfo.hasIsPayloadEncrypted()) {
					map.put("IS_PAYLOAD_ENCRYPTED",subServiceInfo.getIsPayloadEncrypted());
				}
				// PAYLOAD_ENCRYPTION_HASH is always put, with null when the hash fails
				// IAMUtil.isValid, so the key exists even without a hash.
				map.put("PAYLOAD_ENCRYPTION_HASH",(IAMUtil.isValid(subServiceInfo.getPayloadEncryptionHash()))? subServiceInfo.getPayloadEncryptionHash(): null);

				if(subServiceInfo.hasPartnerZid()) {
					map.put("PARTNER_ZOID",subServiceInfo.getPartnerZid());
				}
				if(subServiceInfo.hasAccountType()) {
					map.put("ACCOUNT_TYPE",subServiceInfo.getAccountType());
				}
				if(subServiceInfo.hasBundleType()) {
					map.put("BUNDLE_TYPE",subServiceInfo.getBundleType());
				}
				if(subServiceInfo.hasProductionZid()) {
					map.put("PROD_ZID",subServiceInfo.getProductionZid());
				}
				// These two keys are put without presence checks, so unset values arrive as
				// protobuf defaults.
				map.put("IS_TRACKING_ENABLED",subServiceInfo.getTrackingStatus());
				map.put("INVITE_MANDATE",subServiceInfo.getInviteMandate());
				if(subServiceInfo.hasPremiumGridName()) {
					map.put("PREMIUM_GRID_NAME",subServiceInfo.getPremiumGridName());
				}
			}

			return new ServiceOrg(map);
		}

		return null;
	}

	/**
	 * Same as the boolean overload with isPortal false.
	 */
	public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount)
	{
		return toAppAccount(appAccount, false);
	}

	/**
	 * Uses the given service and sets isPortal to false.
	 */
	public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount, AccountsProto.Account.AppAccount.AppAccountService appAccountService)
	{
		return toAppAccount(appAccount,appAccountService,false);
	}

	public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount, boolean isPortal) {
		if(appAccount != null) {
			// Only the first service is used. An account with no services, like a null account,
			// gives null.
			if(appAccount.getAppAccountServiceCount() >= 1) {
				AccountsProto.Account.AppAccount.AppAccountService appAccountService = appAccount.getAppAccountService(0);
				return toAppAccount(appAccount,appAccountService,isPortal);
            }

		}
		return null;
	}
}
