package com.zoho.iam2.rest;

import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.GroupSyncServices;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.ServiceProviderApp;
import com.adventnet.iam.ServiceProviderAppURL;
import com.adventnet.iam.ServiceProviderAttribute;
import com.adventnet.iam.ServiceProviderLogo;
import com.adventnet.iam.ServiceProviderUser;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL;
import com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyMode;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.saml.SAMLUtil;
import com.zoho.accounts.webclient.handlers.account.DPAUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Converts protobuf messages into IAM model objects and back.
public class ProtoToZliteUtil {

	public static InvitationDetails toInvitationDetails(InvitedOrgDetails invitedOrgDetails) {
		// Null input gives null rather than an empty InvitationDetails.
		if (invitedOrgDetails != null) {
			Map map = new HashMap(4);
			map.put("EMAIL_ID", invitedOrgDetails.getEmailId());
			map.put("CREATED_TIME", invitedOrgDetails.getInvitationTime());
			map.put("INVITE_STATUS", invitedOrgDetails.getStatus());
			map.put("ZID", invitedOrgDetails.getOrgId());
			map.put("IS_ACTIVE", invitedOrgDetails.getIsActive());
			map.put("ARGS_DATA", invitedOrgDetails.getArgsData());
			return new InvitationDetails(map);
		}

		return null;
	}

	public static AppServiceTempAccess toAppSerivceTempAccess(ServiceOrgTempAccess temp) {
		if (temp != null) {
			Map<String, Object> map = new HashMap(6);
			map.put("ZID", temp.getZsoid());
			map.put("ORG_TYPE", temp.getSubOrgType());
			map.put("ENABLED_BY", temp.getEnabledBy());
			map.put("EXPIRY_TIME", temp.getExpiryTime());
			map.put("CREATED_TIME", temp.getCreatedTime());
			map.put("MODIFIED_TIME", temp.getModifiedTime());
			return new AppServiceTempAccess(map);
		}
		return null;
	}

	public static void setIndustryData(String industry, Map map) {
		if (IAMUtil.isValid(industry)) {
			// "12-3" gives sector 12 and sub-sector 3. Any other number of parts falls to the else
			// branch, which reads only the first part, so "12-3-4" gives sector 12 alone.
			String[] industryData = industry.split("-");

			if (industryData.length == 2) {
				int industrySectorType = IAMUtil.getInt(industryData[0]);
				int industrySubSectorType = IAMUtil.getInt(industryData[1]);

				map.put("INDUSTRY_SECTOR_TYPE", industrySectorType);
				map.put("INDUSTRY_SUB_SECTOR_TYPE", industrySubSectorType);
				map.put("INDUSTRY_SECTOR", DPAUtil.getIndustrySectorName(industrySectorType));
				map.put("INDUSTRY_SUB_SECTOR", DPAUtil.getIndustrySubSectorName(industrySectorType, industrySubSectorType));
			} else {
				int industrySectorType = IAMUtil.getInt(industryData[0]);

				map.put("INDUSTRY_SECTOR_TYPE", industrySectorType);

				// A sector type of -1 makes the raw industry string the suffix of the message key,
				// instead of looking up a sector name.
				if (industrySectorType == -1 && IAMUtil.isValid(industry)) {
					map.put("INDUSTRY_SECTOR", I18NUtil.getMessage("IAM.PRIVACY.KYC.POPUP.ORG.INDUSTRY." + industry));
				} else {
					map.put("INDUSTRY_SECTOR", DPAUtil.getIndustrySectorName(industrySectorType));
				}
			}
		}
	}
	
	public static ServiceProviderApp toServiceProviderApp(int orgType, String zaid, String zaaid, SAMLSpApp spApp) {
		if (spApp != null) {
			Map<String, Object> map = new HashMap(10);
			map.put("ZAID", zaid);
			map.put("ZAAID", zaaid);
			map.put("ORG_TYPE", orgType);
			map.put("APPID", spApp.getAppId());
			map.put("APP_NAME", spApp.getAppName());
			map.put("DESCRIPTION", spApp.getDescription());
			map.put("APP_TYPE", spApp.getAppType());
			// Booleans are stored as 1 or 0 in the model maps.
			map.put("ENABLED", spApp.getIsEnabled() ? 1 : 0);
			map.put("CREATED_TIME", spApp.getCreatedTime());
			map.put("MODIFIED_TIME", spApp.getModifiedTime());
			return new ServiceProviderApp(map);
		}
		return null;
	}
	public static SAMLServiceProvider toSAMLServiceProvider(int orgType, String zaid, String zaaid, SAMLSpApp spApp) {
		SAMLSpAppInfo spAppInfo;
		// Returns null unless the app has SAMLSpAppInfo, even when spApp itself is non-null.
		if (spApp != null && spApp.hasSAMLSpAppInfo() && (spAppInfo=spApp.getSAMLSpAppInfo())!=null) {
			Map<String, Object> map = new HashMap(25);
			map.put("ORG_TYPE", orgType);
			map.put("ZAID", zaid);
			map.put("ZAAID", zaaid);
			map.put("APPID", spApp.getAppId());
			map.put("APP_NAME", spApp.getAppName());
			map.put("DESCRIPTION", spApp.getDescription());
			map.put("APP_TYPE", spApp.getAppType());
			map.put("ENABLED", spApp.getIsEnabled() ? 1 : 0);
			map.put("IDP_ISSUER", spAppInfo.getIdpIssuer());
			map.put("IDP_PRIVATE_KEY", spAppInfo.getIdpPrivateKey());
			map.put("IDP_PUBLIC_KEY", spAppInfo.getIdpPublicKey());
			map.put("CERTIFICATE_EXPIRY_TIME", spAppInfo.getCertificateExpiryTime());
			map.put("DEFAULT_RELAY_STATE", spAppInfo.getDefaultRelayState());
			map.put("IDP_INITIATED", spAppInfo.getIdpInitiated() ? 1 : 0);
			map.put("SIGN_IN_URL", spAppInfo.getSignInUrl());
			map.put("ENABLE_LOGOUT", spAppInfo.getEnableLogout() ? 1 : 0);
			map.put("LOGOUT_URL", spAppInfo.getLogoutUrl());
			map.put("SP_ISSUER", spAppInfo.getSpIssuer());
			map.put("NAMEID_FORMAT", spAppInfo.getNameidFormat());
			map.put("NAMEID_VALUE", spAppInfo.getNameidValue());
			map.put("SAML_RESPONSE_FORMAT", spAppInfo.getSamlResponseFormat());
			map.put("CREATED_TIME", spAppInfo.getCreatedTime());
			map.put("MODIFIED_TIME", spAppInfo.getModifiedTime());
			// SP_APP_URLS is put only when at least one redirect URL exists, so the key is absent
			// rather than empty otherwise.
			if(spApp.getSPAppRedirectURLCount()>0) {
				List<ServiceProviderAppURL> spAppUrls = new ArrayList<>(spApp.getSPAppRedirectURLCount());	
				for(SPAppRedirectURL spRedirectUrl : spApp.getSPAppRedirectURLList()) {
					spAppUrls.add(toServiceProviderRedirectUrl(spRedirectUrl));	
				}
				map.put("SP_APP_URLS",spAppUrls);				
			}		
			return new SAMLServiceProvider(map);
		}
		return null;
	}
	/**
	 * Only fields that are supplied are copied, so the returned builder can be applied as a
	 * partial update.
	 */
	public static SAMLSpApp.Builder toSAMLServiceProviderBuilder(SAMLServiceProvider spAppInfo) throws IAMException {
		SAMLSpApp.Builder samlAppbuildr = SAMLSpApp.newBuilder();
		if (IAMUtil.isValid(spAppInfo.getAppName())) {
			samlAppbuildr.setAppName(spAppInfo.getAppName());
		}
		if (IAMUtil.isValid(spAppInfo.getDescription())) {
			samlAppbuildr.setDescription(spAppInfo.getDescription());
		}
		// -1 means "not supplied". The flag is left unset on the builder rather than written as
		// false.
		if (spAppInfo.getEnabled() != -1) {
			samlAppbuildr.setIsEnabled(spAppInfo.isEnabled());
		}
		String customNameIdRegex = null;
		// An empty regex is accepted without validation. A non-empty one is kept only when
		// validateSamlNameIdRegex returns non-null for the current user's map. Otherwise the name
		// ID is not set at all.
		if(spAppInfo.getCustomNameIDRegex()!=null && ("".equals(spAppInfo.getCustomNameIDRegex()) || SAMLUtil.validateSamlNameIdRegex(spAppInfo.getCustomNameIDRegex(), SamlProviderUtil.getUserMap(IAMUtil.getCurrentUser()))!=null )) {
			customNameIdRegex = spAppInfo.getCustomNameIDRegex();
		}
		// The flag, off by default, chooses the layout. When it is on, the SAML fields go into a
		// nested SAMLSpAppInfo. When it is off, the same fields are set flat on SAMLSpApp.
		if ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.spnewflow.update", false)) {			
			SAMLSpAppInfo.Builder appInfoBuilder = SAMLSpAppInfo.newBuilder();
			// These string fields are checked only for null, so an empty string is still written.
			// The SP issuer below needs IAMUtil.isValid.
			if (spAppInfo.getIDPIssuer() != null) {
				appInfoBuilder.setIdpIssuer(spAppInfo.getIDPIssuer());

			}
			if (spAppInfo.getDefaultRelayState() != null) {
				appInfoBuilder.setDefaultRelayState(spAppInfo.getDefaultRelayState());
			}
			if (spAppInfo.getSignInURL() != null) {
				appInfoBuilder.setSignInUrl(spAppInfo.getSignInURL());
			}
			if (spAppInfo.getLogoutURL() != null) {
				appInfoBuilder.setLogoutUrl(spAppInfo.getLogoutURL());
			}
			// In the nested layout the SP issuer is stored both in the info and as the app
			// identifier.
			if (IAMUtil.isValid(spAppInfo.getSPIssuer())) {
				appInfoBuilder.setSpIssuer(spAppInfo.getSPIssuer());
				samlAppbuildr.setIdentifier(spAppInfo.getSPIssuer());
			}
			if (spAppInfo.getIDPInitiated() != -1) {
				appInfoBuilder.setIdpInitiated(spAppInfo.isIDPInitiated());
			}
			if (spAppInfo.getLogoutEnabled() != -1) {
				appInfoBuilder.setEnableLogout(spAppInfo.isLogoutEnabled());
			}
			if(customNameIdRegex!=null) {
				appInfoBuilder.setNameidValue(customNameIdRegex);
			}
			if (spAppInfo.getSamlResponseFormat() != null) {
				appInfoBuilder.setSamlResponseFormat(spAppInfo.getSamlResponseFormat().getValue());
			}
			samlAppbuildr.setSAMLSpAppInfo(appInfoBuilder.build());
		} else {		
			if (spAppInfo.getIDPIssuer() != null) {
				samlAppbuildr.setIdpIssuer(spAppInfo.getIDPIssuer());

			}
			if (spAppInfo.getDefaultRelayState() != null) {
				samlAppbuildr.setDefaultRelayState(spAppInfo.getDefaultRelayState());
			}
			if (spAppInfo.getSignInURL() != null) {
				samlAppbuildr.setSignInUrl(spAppInfo.getSignInURL());
			}
			if (spAppInfo.getLogoutURL() != null) {
				samlAppbuildr.setLogoutUrl(spAppInfo.getLogoutURL());
			}
			if (IAMUtil.isValid(spAppInfo.getSPIssuer())) {
				samlAppbuildr.setIdentifier(spAppInfo.getSPIssuer());
			}
			if (spAppInfo.getIDPInitiated() != -1) {
				samlAppbuildr.setIdpModeSupported(spAppInfo.isIDPInitiated());
			}
			if (spAppInfo.getLogoutEnabled() != -1) {
				samlAppbuildr.setEnableLogout(spAppInfo.isLogoutEnabled());
			}
			if(customNameIdRegex!=null) {
				samlAppbuildr.setNameId(customNameIdRegex);
			}			
		}
		return samlAppbuildr;
	}

	public static ServiceProviderUser toServiceProviderUser(SAMLSpUser spUser) {
		if (spUser != null) {
			Map<String, Object> map = new HashMap(5);
			map.put("ZID", spUser.getZid());
			map.put("ZID_TYPE", spUser.getZidType());
			map.put("ENABLED", spUser.getIsEnabled() ? 1 : 0);
			map.put("CREATED_TIME", spUser.getCreatedTime());
			map.put("MODIFIED_TIME", spUser.getModifiedTime());
			return new ServiceProviderUser(map);
		}
		return null;
	}
	public static ServiceProviderAttribute toServiceProviderAttribute(SAMLSpAppAttribute spAppAttribute) {
		if (spAppAttribute != null) {
			Map<String, Object> map = new HashMap(5);
			map.put("ATTRIBUTE_NAME", spAppAttribute.getAttributeName());
			map.put("ATTRIBUTE_VALUE", spAppAttribute.getAttributeValue());
			map.put("CUSTOM_ATTRIBUTE_VALUE", spAppAttribute.getCustomAttributeValue());
			map.put("CREATED_TIME", spAppAttribute.getCreatedTime());
			map.put("MODIFIED_TIME", spAppAttribute.getModifiedTime());
			return new ServiceProviderAttribute(map);
		}
		return null;
	}
	public static ServiceProviderAppURL toServiceProviderRedirectUrl(SPAppRedirectURL spAppRedirectUrl) {
		if (spAppRedirectUrl != null) {
			Map<String, Object> map = new HashMap(5);
			map.put("APP_URL_ID", spAppRedirectUrl.getAppUrlId());
			map.put("REDIRECT_URL", spAppRedirectUrl.getRedirectUrl());
			map.put("IS_DEFAULT", spAppRedirectUrl.getIsDefault()? 1 : 0);			
			map.put("CREATED_TIME", spAppRedirectUrl.getCreatedTime());
			map.put("MODIFIED_TIME", spAppRedirectUrl.getModifiedTime());
			return new ServiceProviderAppURL(map);
		}
		return null;
	}
	
	public static List<SPAppRedirectURL> toServiceProviderURLsList(List<ServiceProviderAppURL> spAppURLs, SAMLSpApp.Builder samlAppbuildr, boolean addDefault) {
		// A null or empty input gives null rather than an empty list, and samlAppbuildr is left
		// untouched.
		if(spAppURLs==null || spAppURLs.isEmpty()) {
			return null;
		}
		String acsURL=null;
		List<SPAppRedirectURL> spRedirectURLs = new ArrayList<>(spAppURLs.size());
		SPAppRedirectURL.Builder spRedrUrlBuildr; 
		boolean isDefault = false;
		 for (ServiceProviderAppURL spAppURL : spAppURLs) {
			 spRedrUrlBuildr = SPAppRedirectURL.newBuilder();
			 // Entries without a valid redirect URL are dropped entirely, so the result can be
			 // empty even when the input is not.
			 if(IAMUtil.isValid(spAppURL.getRedirectURL())) {
				 if(IAMUtil.isValid(spAppURL.getURLId())) {
					 spRedrUrlBuildr.setAppUrlId(spAppURL.getURLId());
				 }
				 spRedrUrlBuildr.setRedirectUrl(spAppURL.getRedirectURL());
				 // Only the first URL flagged default keeps the flag and becomes the ACS URL.
				 // Later flagged URLs are added as plain entries.
				 if(spAppURL.isDefaultURL() && !isDefault) {
					 spRedrUrlBuildr.setIsDefault(true);
					 isDefault=true;
					 acsURL = spAppURL.getRedirectURL();
				 }
				 spRedirectURLs.add(spRedrUrlBuildr.build());
				 }	
		 }
		 // No URL was flagged default, so when addDefault is set the first kept URL is taken out
		 // and appended again at the end as the default. Only its redirect URL and the default
		 // flag are carried over.
		 if(!spRedirectURLs.isEmpty() && addDefault && !isDefault) {
			 SPAppRedirectURL defaultURL = spRedirectURLs.remove(0);		 
			 defaultURL =  SPAppRedirectURL.newBuilder().setRedirectUrl(defaultURL.getRedirectUrl()).setIsDefault(true).build();
			 spRedirectURLs.add(defaultURL);
			 acsURL = defaultURL.getRedirectUrl();
		 }
		// The ACS URL goes on the top-level field. It is also copied into the nested app info when
		// that info is already set, so both flows see it.
		if (IAMUtil.isValid(acsURL)) {
			samlAppbuildr.setAcsUrl(acsURL);
			if(samlAppbuildr.hasSAMLSpAppInfo() && samlAppbuildr.getSAMLSpAppInfo()!=null) {
				samlAppbuildr.setSAMLSpAppInfo(samlAppbuildr.getSAMLSpAppInfo().toBuilder().setAcsUrl(acsURL).build());				
			}
		}
		return spRedirectURLs;
	}
	public static List<SAMLSpAppAttribute> toServiceProviderAttributeList(List<ServiceProviderAttribute> spAppAttributes) {
		if(spAppAttributes==null || spAppAttributes.isEmpty()) {
			return null;
		}
		boolean isValid = false;
		 List<SAMLSpAppAttribute> samlAttributes = new ArrayList<>(spAppAttributes.size());		
		for (ServiceProviderAttribute spAppAttribute : spAppAttributes) {
			if(spAppAttribute!=null && IAMUtil.isValid(spAppAttribute.getAttributeName())){
 				SAMLSpAppAttribute.Builder samlAppAttrBuildr = SAMLSpAppAttribute.newBuilder().setAttributeName(spAppAttribute.getAttributeName());
 				// The assignment inside the condition records whether this attribute carries a
 				// value. A mapped SAML value wins over a custom value.
 				if(isValid = spAppAttribute.getSAMLAttributeValue()!=null) {
 					samlAppAttrBuildr.setAttributeValue(spAppAttribute.getSAMLAttributeValue().getNameID());
 					samlAppAttrBuildr.setCustomAttributeValue(null);
 				}
 				else if(isValid = IAMUtil.isValid(spAppAttribute.getCustomAttributeValue())){
					samlAppAttrBuildr.setCustomAttributeValue(spAppAttribute.getCustomAttributeValue());
					// An attribute value of -1 marks the entry as custom-valued.
					samlAppAttrBuildr.setAttributeValue(-1);
 				}			
 				if(isValid) {
 					samlAttributes.add(samlAppAttrBuildr.build());
 					// Reset so the next attribute starts unvalidated. Attributes with neither kind
 					// of value are skipped, so this can return an empty list even though empty
 					// input returns null.
 					isValid=false;
 				}
 			}
 		}
		return samlAttributes;		
	}

	public static ServiceProviderLogo toServiceProviderLogo(String appid, SAMLSpAppLogo spAppLogo) {
		if (spAppLogo != null) {
			Map map = new HashMap(3);
			map.put("APPID", appid);
			map.put("CREATED_TIME", spAppLogo.getCreatedTime());
			map.put("MODIFIED_TIME", spAppLogo.getModifiedTime());
			return new ServiceProviderLogo(map);
		}
		return null;
	}
	public static GroupSyncServices toGroupSyncService(AccountsProto.Account.Group.GroupSyncServices gsync) throws IAMException {
		if (gsync != null) {
			Map<String,Object> map = new HashMap<>();
			map.put("SERVICE_RESOURCE_ID",gsync.getServiceResourceId());
			map.put("SERVICE_RESOURCE_TYPE",gsync.getServiceResourceType());
			map.put("APP_ID",gsync.getAppId());
			map.put("IS_ENABLED", gsync.getIsEnabled());
			map.put("CREATED_TIME",gsync.getCreatedTime());
			// ZGID and ZOID are read from the parent group, so gsync must carry its parent.
			map.put("ZGID", gsync.getParent().getZgid());
			map.put("ZOID", gsync.getParent().getZaid());
			return new GroupSyncServices(map);
		}
		return null;
	}
	public static List<GroupSyncServices> toGroupSyncServices(AccountsProto.Account.Group.GroupSyncServices[] gsync) throws IAMException {
		List<GroupSyncServices> groupSyncList = new ArrayList<GroupSyncServices>();
		// A null array gives null, not an empty list. A null element adds a null entry, because
		// toGroupSyncService returns null for it.
		if (gsync != null) {
			for (AccountsProto.Account.Group.GroupSyncServices grpSync : gsync) {
				groupSyncList.add(ProtoToZliteUtil.toGroupSyncService(grpSync));
			}
			return groupSyncList;
		}
		return null;
	}
	public static RoutingPolicy toRoutingPolicy(String zaid, com.zoho.accounts.AccountsProto.Account.RoutingPolicy routingPolicy) {
		if (routingPolicy == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("POLICY_ID", routingPolicy.getPolicyId());
		map.put("DISPLAY_NAME", routingPolicy.getDisplayName());
		map.put("ENABLED", routingPolicy.getIsEnabled() ? 1 : 0);
		map.put("APPLIES_TO", routingPolicy.getAppliesTo());
		map.put("IDLE_TIMEOUT", routingPolicy.getIdleTimeout());
		map.put("SESSION_TIMEOUT", routingPolicy.getSessionTimeout());
		map.put("ALLOWED_MODES", routingPolicy.getAllowedModes());
		map.put("ALLOWED_CLIENTS", routingPolicy.getAllowedClients());
		// Starts from the policy's own modified time, or its created time when none is set. Each
		// mode's time is then folded in, so MODIFIED_TIME reflects the policy and its modes
		// together.
		Long modifiedTime = routingPolicy.hasModifiedTime()?routingPolicy.getModifiedTime():routingPolicy.getCreatedTime();
		if (routingPolicy.getRoutingPolicyModeCount()>0) {
			for (RoutingPolicyMode mode : routingPolicy.getRoutingPolicyModeList()) {
				modifiedTime = getLastModifiedTime(modifiedTime, mode.hasModifiedTime()?mode.getModifiedTime():mode.getCreatedTime());
				// A later mode of the same auth type overwrites the earlier IDs. Modes of other
				// types add nothing to the map but still count toward the modified time.
				if (mode.getAuthType() == SignInPrimaryModes.SAML.getPrimaryMode()) {
					map.put("SAML_IDS", mode.getAuthMode());
				} else if (mode.getAuthType() == SignInPrimaryModes.JWT.getPrimaryMode()) {
					map.put("JWT_IDS", mode.getAuthMode());
				} else if (mode.getAuthType() == SignInPrimaryModes.OIDC.getPrimaryMode()) {
					map.put("OIDC_IDS", mode.getAuthMode());
				}
			}
		}
		map.put("CREATED_TIME", routingPolicy.getCreatedTime());
		map.put("MODIFIED_TIME", modifiedTime);
		map.put("ZAID", zaid);

		return new RoutingPolicy(map);
	}

}
