package com.zoho.accounts.internal.util;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.ZIDValidator;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class Util{
	
	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
	
	private static List<String> orgInfodisabledServices = null;
	private static List<String> customInfodisabledServices = null;
	
	private static HashMap<String,String> statesListInFormat=null;
	
	private static AccessTokenGenerator campaignsAccesstokenGenerator =null;


	public static String getServiceNameFromSorgForCRMPush(int orgOrgType, String zsoid, int orgType, String serviceName) throws ResourceException {

		// Any value other than exactly "false" turns on the bundle lookup. The default "false"
		// returns the service name unchanged.
		if ("false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false"))) {
			return serviceName;
		}

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration serviceOrgConf = null;
		serviceOrgConf = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AccountsInternalConst.AppServiceConfiguration.BUNDLE_TYPE.getConfigName()).GET();

		int bundleType = -1;
		// A bundle type of -1 means none is configured. In that case the method returns null
		// rather than the given service name, so callers must handle null.
		if (serviceOrgConf != null && (bundleType = IAMUtil.getInt(serviceOrgConf.getConfigValue())) != -1) {

			String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(bundleType, false, false);

			if(!IAMUtil.isValid(customServiceName)) {
				LOGGER.log(Level.WARNING,"@@@CRMData bundle type not valid zsoid:{0} pushed: {1}",new Object[] { zsoid, serviceName });
			}
			
			LOGGER.log(Level.WARNING,"@@@Zsoid {0} Bundle type{1} customServiceName {2} serviceName {3} ",new Object[] { zsoid, bundleType	, customServiceName, serviceName });

			// If the bundle type maps to no valid name, the original service name is kept.
			return serviceName = IAMUtil.isValid(customServiceName) ? customServiceName : serviceName;
		}

		return null;
	}

	public static String getAppNameFromAppAccountForCRMPush(String zaid, String zaaid, int subServiceType, String appName) throws ResourceException {

		if ("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false"))) {
			return appName;
		}

		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration bundleTypeConf = null;
		bundleTypeConf = Accounts.getAppAccountConfigurationURI(zaid, zaaid, subServiceType, AccountsInternalConst.AppServiceConfiguration.BUNDLE_TYPE.getConfigName()).GET();

		int bundleType = -1;
		if (bundleTypeConf != null && (bundleType = IAMUtil.getInt(bundleTypeConf.getConfigValue())) != -1) {
			String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(bundleType, true, false);

			if (!IAMUtil.isValid(customServiceName)) {
				LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zaaid:{0} pushed: {1}", new Object[] { zaaid, appName });
			}

			LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[] { zaaid, bundleType, customServiceName, appName });

			// Same rule as the service-org variant: an unmapped bundle type keeps appName, and a
			// missing bundle type returns null.
			return appName = IAMUtil.isValid(customServiceName) ? customServiceName : appName;
		}

		return null;
	}
	
	public static boolean isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType usecase, String serviceName) {
		switch (usecase) {
		case UPDATE_ORG_INFO :
			if(orgInfodisabledServices == null) {
				String disabledServices = AccountsConfiguration.getConfiguration("crm.push.usecase.update.org.info.disabled.services", "");
				// The list is loaded once and reused until crmDisabledServicesClearCache resets
				// it. "a,b" yields ["a","b"]. An empty setting yields [""], which matches no
				// non-empty service name.
				orgInfodisabledServices = Arrays.asList(disabledServices.split(","));
			}
			return !orgInfodisabledServices.contains(serviceName);
		case UPDATE_CUSTOM_INFO :
			if(customInfodisabledServices == null) {
				String disabledServices = AccountsConfiguration.getConfiguration("crm.push.usecase.update.custom.info.disabled.services", "");
				customInfodisabledServices = Arrays.asList(disabledServices.split(","));
			}
			return !customInfodisabledServices.contains(serviceName);
		}
		// Use cases without a case above are never allowed.
		return false;
	}

	public static void crmDisabledServicesClearCache() {
		customInfodisabledServices = null;
		orgInfodisabledServices = null;
	}
	


	public static String getLogMessage(Object... logs) {
		StringBuilder logMsg = new StringBuilder("");
		
		// Values are joined with single spaces. A null value appears as "null", and no arguments
		// give "".
		for (Object log : logs) {
			if (logMsg.length() != 0) {
				logMsg.append(" ");
			}
			logMsg.append(log);
		}
		return logMsg.toString();
	}

	/**
	 * To get the user IP address in request.<br/>
	 * If the request is federated then check the FEDERATED_USER_IP attribute for
	 * the IP address and, if it is not a valid IP, fall back to
	 * IAMUtil.getRemoteUserIPAddress(request).
	 * 
	 * @param request Servlet request
	 * @return IP address of the user
	 */
	public static String getRemoteUserIPAddress(HttpServletRequest request)
	{
		String remoteHeader = (String)request.getAttribute("FEDERATED_USER_IP"); //NO I18N
    	return IAMUtil.isIP(remoteHeader)?remoteHeader:IAMUtil.getRemoteUserIPAddress(request);
	}

	
	public static synchronized void initializeStatesList() {
		try {
			if (statesListInFormat == null) {
				 HashMap<String,List<String>> countryState=com.adventnet.iam.internal.Util.getCountryVsStateList();
				 HashMap<String,String> temp=new HashMap<String,String>();
				 for(List<String> statesList: countryState.values()) {
					 for(String state: statesList) {
						 // The key is the name with all whitespace removed, lowercased, so "New
						 // York" is stored under "newyork". When two countries share a key, the
						 // later one overwrites the earlier.
						 temp.put(state.replaceAll("\\s","").toLowerCase(),state);
					 }
				 }
				 // The map is filled in a local variable and assigned only when complete, so
				 // readers never see a partial map. If loading throws, the field stays null and
				 // the next call retries.
				 statesListInFormat=temp;
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,null,e);
		}
	}
	
	public static String formatStateToProperCase(String state) {
		if(state==null) {
			return null;
		}
		if(statesListInFormat==null) {
			initializeStatesList();
		}
		
		String formattedState=state.replaceAll("\\s","").toLowerCase();
		if(statesListInFormat!=null && statesListInFormat.containsKey(formattedState)) {
			return statesListInFormat.get(formattedState);
		}
	    // Input that matches no known state is returned exactly as given.
	    return state;
	}
	
	public static boolean isClientPortalUser(User user){
		return isClientPortalUser(user.getZaid());
	}
	
	public static boolean isClientPortalUser(String zaid){
		try{
			return ZIDValidator.isPortalId(zaid);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while checking account associated to a client or not ",e);
		}
		return false;
	}
	
	public static List<UserEmail> getOtherDomainUserEmails(User user) {
		if (user.isOrgUser()) {
			return getOrgUserAlternateUserEmails(user);
		}
		
		List<UserEmail> alternateUserEmailList = new ArrayList<>();
		List<UserEmail> userEmailList = user.getEmails();
		String emailId = null;
		String useremailDomain = null;
		for (UserEmail userEmail : userEmailList) {
			if(userEmail.isEmailId()) {
				emailId = userEmail.getEmailId();
				// Only the part after the first "@" is compared. Non-org users keep every email
				// whose domain is not the blocked domain.
				useremailDomain =  (emailId.split("@")!= null)? emailId.split("@")[1] : "";
				if (!com.adventnet.iam.internal.Util.getBlockedEmailIdDomain().equals(useremailDomain)) {
					alternateUserEmailList.add(userEmail);
				}
			}
		}
		return alternateUserEmailList;
	}

	public static List<UserEmail> getOrgUserAlternateUserEmails(User user) {
		List<UserEmail> alternateUserEmailList = new ArrayList<>();

		if (user.isOrgUser()) {
			boolean isOrgUserHostedDomain = false;
			String emailId = null;
			String userEmailDomain = null;
			OrgDomain orgDomain = null;
			
			List<UserEmail> userEmailList = user.getEmails();
			
			Map<String, Boolean> isDomainHosted = new HashMap<>();
			
			for (UserEmail userEmail : userEmailList) {
				if(userEmail.isEmailId()) {
					emailId = userEmail.getEmailId();
					userEmailDomain = (emailId.split("@") != null) ? emailId.split("@")[1] : "";
					try {
						// Lookups are cached per domain for this call only, so several addresses
						// on one domain cost one org-domain fetch. If the fetch throws, nothing is
						// cached, that email is left out, and the next email on the same domain
						// retries the lookup.
						if(!isDomainHosted.containsKey(userEmailDomain)) {
							orgDomain = IAMProxy._getIAMInstance().getOrgAPI().getOrgDomain(userEmailDomain);
							// A domain counts as hosted only if it is verified, owned by the
							// user's own org, and is either the blocked domain or hosted with
							// mail. Emails on hosted domains are excluded; all others are returned
							// as alternates.
							isOrgUserHostedDomain = orgDomain != null && orgDomain.isVerified() && orgDomain.getZOID() == user.getZOID() && (com.adventnet.iam.internal.Util.getBlockedEmailIdDomain().equals(userEmailDomain) || com.adventnet.iam.internal.Util.isDomainHostedWithMail(orgDomain.getDomainName()));
							isDomainHosted.put(userEmailDomain, isOrgUserHostedDomain);
						} else {
							isOrgUserHostedDomain = isDomainHosted.get(userEmailDomain);
						}
						if (!isOrgUserHostedDomain) {
							alternateUserEmailList.add(userEmail);
						}
					} catch (IAMException e) {
						LOGGER.log(Level.SEVERE, "Exception ocurred while getting the org domain ", e);
					}
				}
			}
		}
		return alternateUserEmailList;
	}
	
	public static List<String> getBlockedDomainEmails(User user) {
		List<String> alternateEmailList = new ArrayList<>();
		List<UserEmail> alternateUserEmailList = getOtherDomainUserEmails(user);
		for (UserEmail userEmail : alternateUserEmailList) {
			// Only confirmed addresses are returned.
			if (userEmail.isConfirmed()) {
				alternateEmailList.add(userEmail.getEmailId());
			}
		}
		return alternateEmailList;
	}
	
	public static String getAsAuthorizeDomainUrl(HttpServletRequest request,String serviceurl){
		return getAsAuthorizeDomainUrl(request,serviceurl,null);
	}
	
	public static String getAsAuthorizeDomainUrl(HttpServletRequest request,String serviceurl,String domain){
		String authorizeUrlPath = getServerURL(request, true) + "/authorize-domain";
		if(Util.isValid(serviceurl) && Util.isValid(domain)) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("serviceurl", serviceurl);
				obj.put("domain", domain);
				// The service URL and domain travel together inside an encrypted digest, so
				// validateAuthorizeRequest can later reject a domain parameter that differs from
				// the one sealed here. If encryption throws, the method falls through to the plain
				// serviceurl form below.
				return authorizeUrlPath + "?digest=" + CryptoUtil.EAREncrypt("iamsecret", obj.toString(), false) + "&domain=" + domain;
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while append encrypted serviceurl param to authorize url::", e);
			}
		}		
		// With no service URL, the IAM URL is used as the target.
		return authorizeUrlPath + "?serviceurl="+encode(IAMUtil.isValid(serviceurl)?serviceurl:com.adventnet.iam.internal.Util.getIAMURL());
	}
	
	public static JSONObject validateAuthorizeRequest(String digest , String domain, String serviceUrl) throws ICRESTException {
		JSONObject resp = null;
		if(IAMUtil.isValid(digest) && IAMUtil.isValid(domain)) {
			String decryptedDigest = null;
			try {
				 decryptedDigest = CryptoUtil.EARDecrypt("iamsecret", digest, false);
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while decrypting serviceurl data from digest::", e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DIGEST"));
			}
			
			 resp = com.adventnet.iam.internal.Util.convertToJson(decryptedDigest);
			
			// The domain from the request must equal the domain inside the decrypted digest. A
			// digest that does not parse to JSON (resp null) is rejected the same way.
			if(!IAMUtil.isValid(domain) || resp == null || !domain.equals(resp.optString("domain"))) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DOMAIN"));
			}
		} else if(IAMUtil.isValid(serviceUrl)) {
			resp = new JSONObject();
			resp.put("serviceurl", serviceUrl);
			// Without a digest the domain is derived from the service URL, so any domain argument
			// passed in is replaced here.
			domain = IAMUtil.getDomain(serviceUrl);
			resp.put("domain", domain);
		}
		
		// This check runs on every path, including when neither a digest nor a service URL is
		// given. In that case resp stays null and is returned as null if the domain itself is
		// valid.
		if(!IAMUtil.isValidDomainName(domain)) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DOMAIN"));
		}
		
		return resp;
	}
	
	public static String getReauthUrlPath() {
		return AccountsConfiguration.getConfiguration("reauth.url.path", "/account/relogin");
	}

	public static Map<String, String> getCampaignsHeaders() throws Exception {

		String clientId = AccountsConfiguration.getConfiguration("campaigns.clientid", null);
		String clientSecret = AccountsConfiguration.getConfiguration("campaigns.clientsecret", null);
		String campaignsAccessToken = null;
		String encRefreshToken = AccountsConfiguration.getConfiguration("campaigns.refresh.token", null);
		// Decryption runs on every call, even when a cached generator exists. A failure here
		// propagates to the caller.
		String refreshToken = CryptoUtil.EARDecrypt("iamsecret", encRefreshToken, true);
		String zuid = AccountsConfiguration.getConfiguration("campaigns.zuid", null);
		String cacheKey = "Campaigns_" + zuid;
		String accessTokenUrl = AccountsConfiguration.getConfiguration("campaigns.access.token.url", null);

		// Generators are cached under "Campaigns_" plus the configured zuid. A new one is built
		// from the refresh token only on a cache miss.
		campaignsAccesstokenGenerator = AccessTokenGenerator.getTokenGenerator(cacheKey);
		if (!IAMUtil.isValid(campaignsAccesstokenGenerator)) {
			campaignsAccesstokenGenerator = AccessTokenGenerator.loadTokenGenerator(clientId, clientSecret, refreshToken, cacheKey, accessTokenUrl);
		}
		if (IAMUtil.isValid(campaignsAccesstokenGenerator)) {
			campaignsAccessToken = campaignsAccesstokenGenerator.getAccessToken();
		}
		if (IAMUtil.isValid(campaignsAccessToken)) {
			Map<String, String> headers = new HashMap<>();
			String authorization = "Zoho-oauthtoken " + campaignsAccessToken;
			headers.put("Authorization", authorization);
			return headers;
		}
		// Null means no access token could be obtained. Callers must not send the request without
		// headers.
		return null;
	}

	public static boolean isPassKey(AccountsProto.Account.User.YubikeyRegistrationData authenticatorKey) {

		WebauthnConst.AuthenticatorKeyType aKeyType = WebauthnConst.AuthenticatorKeyType.getAuthenticatorKeyType(authenticatorKey.getKeyType());
		return (aKeyType != null && aKeyType == WebauthnConst.AuthenticatorKeyType.passkey);

	}

	public static boolean isPassKeyFeatureEnabled() {
		return AccountsConfiguration.getConfigurationTyped("webauthn.passkey.isenabled", false);
	}
	
	public static int getPrimarySigninModeForCRMPush() {
		// Stays -1 when there is no ticket, no primary sign-in mode, or the lookup throws.
		int signinMode = -1;
		String zuid = null;
		try {
			if (IAMUtil.getCurrentUser() instanceof Ticket) {
				Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
				zuid = ticket.getZuid();
				if (IAMUtil.isValid(ticket)) {
					AccountsConstants.SignInPrimaryModes signInPrimaryModes = ticket.getPrimarySignInMode();
					if (IAMUtil.isValid(signInPrimaryModes)) {
						signinMode = signInPrimaryModes.getPrimaryMode();
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occurred while getting signinMode for CRM push , zuid : {0} , Exception : {1} :: ", new Object[] { zuid, e });
		}
		return signinMode;
	}
	
	public static String getUserInvitationCountryCode(HttpServletRequest request, String ZOID,JSONObject argsData) {
		if(argsData != null && argsData.has("r_user.country_code")) {
			// An explicit country code in the arguments wins and is returned without lowercasing.
			// The fallbacks, in order, are the org contact's country, the IP lookup, and the
			// default country, all lowercased.
			return argsData.getString("r_user.country_code");
		}
		String countryCode = null;
		try {
			if (IAMUtil.isValid(ZOID)) {
				Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(ZOID));
				countryCode = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact())).getCountry();
				if (IAMUtil.isValid(countryCode)) {
					return countryCode.toLowerCase();
				}
			}
			countryCode = com.adventnet.iam.internal.Util.getCountryCodeFromRequestUsingIP(request);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while loading country code for Invitation :: ", e);
		}
		return Util.isValid(countryCode) ? countryCode.toLowerCase() : (com.adventnet.iam.internal.Util.getDefaultCountry() != null ? com.adventnet.iam.internal.Util.getDefaultCountry().toLowerCase() : null);
	}

	public static String getCurrentSSOKitReauthRedirectUrl() {
		if(AccountsUtil.getCurrentOAuthToken() != null){
			JSONObject token_details = com.adventnet.iam.internal.Util.convertToJson(com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserSSOKitTempDataKey()));
			JSONObject details = null;
			if(token_details != null && (details = token_details.optJSONObject("reauth")) != null) {
				String oauthClientID = details.optString("IAM_CID", null);
				if(IAMUtil.isValid(oauthClientID) 
						&& AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(AccountsUtil.getCurrentOAuthToken().getClientType()).isInternalMobileClient()) {
					try{
						OAuthResourceProto.OAuthAppGroup.OAuthClient mobileClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(oauthClientID), oauthClientID, false);
						if(mobileClient != null && mobileClient.getOAuthRedirectURLList() != null) {
							String redirectUrl = details != null ? details.optString("redirect_uri", null) : null;
							if (redirectUrl != null) {
								for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL orurl : mobileClient.getOAuthRedirectURLList()) {
									// This is a prefix match. A redirect_uri is returned only if
									// it begins with one of the client's registered redirect URLs,
									// and only for internal mobile clients.
									if (redirectUrl.startsWith(orurl.getRedirectUrl())) {
										return redirectUrl;
									}
								}
							}
						} 
					}catch (Exception e) {
						LOGGER.log(Level.WARNING, "Exception occurred while validate mCID and Get App redirect url :: ", e);
					}
				}
			}
		}
		return null;
	}
	
	public static String constructSorgTemplateDFSFilePath(int orgOrgType, String zsoid, int orgType, long templateID) {
		StringBuilder sb = new StringBuilder();
		// Example: orgOrgType 3, orgType 7 and templateID 42 give "<zsoid>/3_7_42.tpl".
		sb.append(zsoid).append("/").append(orgOrgType).append("_").append(orgType).append("_").append(templateID).append(".tpl");
		return sb.toString();
	}
	
	public static String constructAppAccTemplateDFSFilePath(int orgType, String zaid, String zaaid, long templateID) {
		StringBuilder sb = new StringBuilder();
		// Example: orgType 7 and templateID 42 give "<zaid>/<zaaid>/7_42.tpl".
		sb.append(zaid).append("/").append(zaaid).append("/").append(orgType).append("_").append(templateID).append(".tpl");
		return sb.toString();
	}
}
