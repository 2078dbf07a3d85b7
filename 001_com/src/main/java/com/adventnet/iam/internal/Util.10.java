package com.adventnet.iam.internal;
import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.UserDomain;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;

// This file shows one portion of the Util class: the helpers for sign-in, SAML and
// authentication-domain policy, plus some request and string utilities.
// Members used here but declared in other parts of the class:
//   public static boolean isValid(Object value)
//   public static String getDefaultLanguage()
//   public static DateFormat getDateFormat(User user, String userLang, String dateFormat)
//   public static boolean isUserAllowedForFeature(String featureConfiguration, String alphaConfigurationName, String ZOID, String ZUID)
//   public static long getParentZAID(long ZOID) throws IAMException
//   public static boolean isAllowed(int allowedAuthType, AccountsConstants.IdentityProvider.SignInType signinType)
public class Util
{
	public static final Logger logger = Logger.getLogger(Util.class.getName());
	
	public static OrgInternalAPI ORGAPI = null;
	public static UserInternalAPI USERAPI = null;
	public static CacheInternalAPI cacheInternalAPI = null;
	public static AuthInternalAPI AUTHAPI = null;
	public static AuthDomainAPI authDomainAPI = null;
	private static int[][] captchaSizes = null;
	
	@Deprecated
	public static String getUserAuthDomainMFAPolicyModes(User user) throws IAMException {
		String modes = null;
		ArrayList<Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
		if(authDomains !=null && authDomains.size() > 0) {
			Account.AuthDomain.MFAPolicy policy = null;
			// The first domain in priority order with an enabled policy wins. An empty modes value
			// there means every MFA mode is allowed.
			for(Account.AuthDomain authDomain : authDomains) {
				if(authDomain == null) {
					continue;
				}
				
				policy = authDomainAPI.getMFAPolicy(user.getZaid(), authDomain.getDomainName());
				if(policy != null && policy.getEnable() != 0) {
					modes = policy.getAllowedModes();
					if(!IAMUtil.isValid(modes)) {
						modes = MFAPreference.getAllMFAModes();
					}
					break;
				}
			}
		}
		return Util.isValid(modes) ? modes : null;
   }
	
	/**
	 * time is in seconds and must not be null. 300 allows 300000 ms since the last reauth. A
	 * result of -1 means no reauth is on record, so verification is always needed.
	 */
	public static boolean isPwdVerificationNeeded(Long time) throws IAMException {
		long lastReauthTime = AUTHAPI.getLastReauthTimeUsingActionID(null);
		
		if(lastReauthTime != -1 ) {
			if((System.currentTimeMillis() - lastReauthTime) > (time * 1000)) return true;
		}
		else {
			return true;
		}
		return false;
	}
	
	public static String getAzureFSBackToURL(String serviceurl, String fromservice, String tenantId) {
		try{
			// The incoming URL is kept before serviceurl is replaced by the configured gadget URL,
			// then passed along as a parameter. If an exception occurs, the partly built URL is
			// returned.
			String redirectUrl = serviceurl;
			serviceurl = AccountsConfiguration.getConfiguration("azure.gadgets.url", serviceurl);
			serviceurl = IAMUtil.appendParam(serviceurl, "from_iam_redirectUrl", IAMEncoder.encodeURL(redirectUrl));
			serviceurl = IAMUtil.appendParam(serviceurl, "from_iam_servicename", IAMEncoder.encodeURL(fromservice));
			serviceurl = IAMUtil.isValid(tenantId) ? IAMUtil.appendParam(serviceurl, "tid", tenantId) : serviceurl;
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception while getting Azure FS service URL",e );
		}
		return serviceurl;
	}

	public static boolean isFaceIdEnabled(String zaid, long zuid) {
		boolean isFaceId = false;
		try{
			URI deviceURI = Accounts.getUserDeviceURI(zaid, zuid);
			deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
			UserDevice userPrimaryDevice = (UserDevice)deviceURI.GET();
			if(userPrimaryDevice != null ){
				String parimaryDeviceDetails = userPrimaryDevice.getDeviceInfo();
				// Text from the last '[' onward is removed before matching the model name. Any
				// lookup failure reports false.
				String primaryDeviceInfo = parimaryDeviceDetails != null && parimaryDeviceDetails.contains("[")? parimaryDeviceDetails.substring(0, parimaryDeviceDetails.lastIndexOf('[')) : parimaryDeviceDetails;
				isFaceId = primaryDeviceInfo != null && primaryDeviceInfo.contains("iPhone X");
			}
		}
		catch(ResourceException e)
		{
			logger.log(Level.WARNING,"Exception while getting faceID Status", e );
		}
		return isFaceId;
	}
	
	public static String getOrgLogoURL(HttpServletRequest request, long ZOID) throws IAMException {
		OrgPolicy policy = null;
		// -1 means no org, which falls through to the default logo.
		if(ZOID != -1) {
			policy = ORGAPI.getOrgPolicy(ZOID);
		}
		return getOrgLogoURL(request, policy);
	}

	public static String getOrgLogoURL(HttpServletRequest request, OrgPolicy policy) {
		if(policy != null && policy.isRebrandSupportNeeded()) 
		{
			// The timestamp makes each URL unique, so a cached copy of an older logo is not
			// reused.
			return IAMProxy.getContactsServerURL(true) + "/static/file?t=org&ID=" + policy.getZOID()+"&nocache="+System.currentTimeMillis();
		} 
		else 
		{
			final String imgurl = StaticContentLoader.getStaticFilePath("/images/zlogo.png");
			return imgurl;
		}
	}
	
	public static int[][] getCaptchaImageSizes()
	{
		final String captchaImageSizes = AccountsConfiguration.getConfiguration("captcha.image.sizes", "120,320,200,45,125,75");
		final String[] captchaSizesArray = captchaImageSizes.split(",");
		
		// The sizes are parsed only once and kept for the process; later changes to the
		// configuration are ignored. A value without exactly six entries leaves the result null.
		// The default gives {{120,320,200},{45,125,75}}.
		if(captchaSizes == null && captchaSizesArray.length == 6)
		{
			captchaSizes = new int[2][3];
            
            for(int i = 0; i < 6; i++)
            {
                if(i < 3)
                {
                    captchaSizes[0][i%3] = IAMUtil.getInt(captchaSizesArray[i]);
                }
                else
                {
                    captchaSizes[1][i%3] = IAMUtil.getInt(captchaSizesArray[i]);
                }
            }
		}
		return captchaSizes;
	}
	
	public static String getRequestPartnerAccountDomain() {
		return (String) ThreadLocalObjects.getThreadLocal("PARTNER_ACCOUNT_DOMAIN");
	}
	
	public static void setRequestPartnerAccountDomain(HttpServletRequest request) {
		try {
			PartnerAccount partnerAccount = PartnerAccountUtil.getPartnerAccount(request);
			if(partnerAccount != null) {
				// The domain is lowercased so that comparisons with the thread-local value do not
				// depend on case. Failures are logged, and no value is stored.
				ThreadLocalObjects.addToThreadLocal("PARTNER_ACCOUNT_DOMAIN", partnerAccount.getPartnerDomain().toLowerCase());
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while fetching partner domain ", e);
		}
	}
	
	public static String[] jsonArrayToStrArray(JSONArray js){
		String[] res = new String[js.length()];
		for(int i =0; i<res.length; i++){
			// optString turns missing or null entries into "" and other values into their string
			// form.
			res[i]=js.optString(i);
		}
		return res;
	}
	
	public static int successfulSigninThresholdPerDay()
	{
		// The default is 20 when the setting is absent.
		return IAMUtil.getInt(AccountsConfiguration.getConfiguration("successful.signin.threshold","20"));
	}
	
	public static boolean isEnabledAccountLocking(String ZOID, String ZUID)
	{
	      if(isUserAllowedForFeature("successful.account.block.release", "successful.account.lock.enable.org", ZOID, ZUID))
	      {
	            return true;
	      }
		  return false;
	}
	
	public static int getUserSuccessSigninCount(User user)
	{
		String ulang = isValid(user.getLanguage()) ? user.getLanguage() : getDefaultLanguage();
		// The key holds the day's date, so the count starts over each day.
		// setUserSuccessSigninCount builds the key with the same pattern so that both methods hit
		// one entry.
		String count = cacheInternalAPI.getCache(MemCacheConstants.AUDIT, MemCacheConstants.getUserSuccessSigninAuditKey(user.getZuid(), getDateFormat(user, ulang, "dd_MM_YYYY").format(new Date())));
		
		if(isValid(count))
		{
			return IAMUtil.getInt(count);
		}
		
		return 0;
	}
	
	public static void setUserSuccessSigninCount(String ZUID)
	{
		try 
		{
			User user = USERAPI.getUserFromZUID(ZUID);
			String ulang = user.getLanguage() != null ? user.getLanguage() : getDefaultLanguage();
			cacheInternalAPI.incrementCache(MemCacheConstants.AUDIT, MemCacheConstants.getUserSuccessSigninAuditKey(ZUID, getDateFormat(user, ulang, "dd_MM_YYYY").format(new Date())));
		} 
		
		catch (IAMException e) 
		{
			logger.log(Level.WARNING,"Exception while fetching the user in set successful signin count",e);
		}
	}
	
	public static String getHighPriorityAuthPolicy(String zuid, String policyName){
		try{
			if(isValid(policyName)){
				User user = USERAPI.getUser(IAMUtil.getLong(zuid));
				if(user != null && user.isOrgUser()){
					List<Account.AuthDomain> authDomainsInOrder = IAMUtil.getUserAuthDomainsInOrder(user);
					if(authDomainsInOrder != null){
						for(Account.AuthDomain authDomain : authDomainsInOrder){
							Map<String, String> policies = authDomainAPI.getAuthDomainPolicyValue(user.getZOID(), authDomain.getDomainName());
							if(policies != null && policies.containsKey(policyName)){
								return policies.get(policyName);
							}
						}
					}
				}
			}
		}catch(Exception e){
			logger.log(Level.WARNING,"Exception while fetching user authdomains with policy", e );
		}
		return null;
	}
	
	/**
	 * Scopes are grouped by service, with duplicates dropped. ["svc/read","read","svc/read"] gives
	 * {svc:[read], ZohoCommonService:[read]}. A null array gives an empty map.
	 */
	public static Map<String, List<String>> geAuthtokenScopeDetails(String[] scopelist) {
		Map<String, List<String>> scopeMap = new HashMap<String, List<String>>();
		if(scopelist == null) {
			return scopeMap;
		}
		
		for(String scope : scopelist) {
			if(scope != null) {
				String serviceName = null;
				String scopename = null;
				// split drops trailing empty strings, so "svc/" yields one part and is filed as
				// scope "svc" under ZohoCommonService. Anything after a second slash is ignored.
				String[] strs = scope.split("/");
				if(strs.length == 1) {
					serviceName = "ZohoCommonService";
					scopename = strs[0];
				}
				else {
					serviceName = strs[0];
					scopename = strs[1];
				}

				List<String> serviceScopeLists = scopeMap.get(serviceName);
				if(serviceScopeLists == null) {
					List<String> scopeLists = new ArrayList<>();
					scopeLists.add(scopename);
					scopeMap.put(serviceName, scopeLists);
				}
				else if(!serviceScopeLists.contains(scopename)) {
					serviceScopeLists.add(scopename);
					scopeMap.put(serviceName, serviceScopeLists);
				}
			}
		}
		return scopeMap;
	}
	
	/**
	 * Client-portal users use only their own account's SAML. Other users get the partner's SAML
	 * when the org inherits it, unless they are excluded. Otherwise the highest-priority SAML
	 * domain is used.
	 */
	public static Saml getSamlAuthDomainForUser(User user) throws IAMException {
		if(user == null || !user.isOrgUser()) {
			return null;
		}
		
		if(user.isClientPortalUser()) {
			Account.AuthDomain.Saml saml = ORGAPI.getSaml(user.getZaid());
			if(saml != null && saml.getIsSamlEnabled()) {
				return saml;
			}
			return null;
		}
		
		OrgPolicy orgPolicy = ORGAPI.getOrgPolicy(user.getZOID());
		if(orgPolicy != null && orgPolicy.isPartnerSamlConfigInherited()) {
			long PartnerZAID = Util.getParentZAID(user.getZOID());
			if(PartnerZAID != -1) {
				Saml PartnerSAML = ORGAPI.getSaml(String.valueOf(PartnerZAID));
				if(PartnerSAML != null && PartnerSAML.getIsSamlEnabled()){
					if(isSAMLExcludedUser(user, "saml")){
						return null;
					}
					
					HttpServletRequest req = IAMUtil.getCurrentRequest();
					if(req != null) {
						Account.AuthDomain ad = (Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(PartnerZAID, "saml"));
						if(ad != null) { 
							// This records the partner domain's allowed types for
							// isZohoAuthAllowed to read later in the same request.
							req.setAttribute("samluser.allowed.authtypes", ad.getAllowedAuthTypes());
						}
					}
					
					return PartnerSAML;
				}
			}
		}
		Saml samlAuthDomain = CSPersistenceAPIImpl.getHighPrioritySAMLAuthDomain(user);
		return samlAuthDomain;
	}
	
	public static boolean isIDPEnabledInDefault(String zoid) throws IAMException {
		OrgPolicy orgPolicy = ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid));
		if(orgPolicy != null && orgPolicy.isPartnerSamlConfigInherited()) {
			long PartnerZAID = Util.getParentZAID(IAMUtil.getLong(zoid));
			if(PartnerZAID != -1) {
				Saml PartnerSAML = ORGAPI.getSaml(String.valueOf(PartnerZAID));
				if(PartnerSAML != null && PartnerSAML.getIsSamlEnabled()){
					return true;
				}
			}
		}
		Account.AuthDomain ad = (Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zoid, "saml"));
		// Either SAML or JWT being allowed counts as an enabled IdP.
		return ((ad != null)? (isAllowed(ad.getAllowedAuthTypes(), SignInType.SAML) || isAllowed(ad.getAllowedAuthTypes(), SignInType.JWT)):false);
	}
	
	public static List<Saml> getAllSAMLAuth(User user) throws IAMException {
		if(user == null || !user.isOrgUser()) {
			return null;
		}
		
		OrgPolicy orgPolicy = null;
		List<Saml> samlList = null;
		
		if((orgPolicy = ORGAPI.getOrgPolicy(user.getZOID())) != null && orgPolicy.isMultiAuthEnabled()) 
		{
			List<Account.AuthDomain> authDomains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(user.getZuid());
			if(authDomains != null) 
			{
				// The allowed-type bits of every SAML-enabled domain are ORed together, so a type
				// allowed by any one of them counts as allowed.
				BitSet allowedType = new BitSet();
				for(Account.AuthDomain authDomain : authDomains) 
				{
					if(isAllowed(authDomain.getAllowedAuthTypes(), SignInType.SAML)) 
					{
						Saml saml = ORGAPI.getSaml(user.getZaid(), authDomain.getDomainName());
						if(saml != null && saml.getIsSamlEnabled()) 
						{
							if(samlList == null) 
							{
								samlList = new ArrayList<Account.AuthDomain.Saml>();
							}
							samlList.add(saml);
							allowedType.or(AccountsUtil.toBitSet(authDomain.getAllowedAuthTypes()));
						}
					}
				}
				HttpServletRequest req = IAMUtil.getCurrentRequest();
				if(req != null) {
					req.setAttribute("samluser.allowed.authtypes", AccountsUtil.toInt(allowedType));
				}
			}
		}
		else 
		{
			Saml saml = null;
			if((saml = getSamlAuthDomainForUser(user)) != null) 
			{
				samlList = new ArrayList<Account.AuthDomain.Saml>(1);
				samlList.add(saml);
			}
		}
		// This is null, never an empty list, when no SAML domain applies.
		return samlList;
	}
	
	/**
	 * A direct exclusion of the user is checked first. After that, exclusion through any one of
	 * the user's groups is enough.
	 */
	public static boolean isSAMLExcludedUser(User user, String authdomain) throws IAMException{
		if(user != null){
			UserDomain userDomain = (UserDomain) RestProtoUtil.GET(Accounts.getUserDomainURI(user.getZOID(), authdomain, user.getZuid()));
			if((userDomain != null) && userDomain.getIsExcluded()){
				return true;
			}
			List<Group> groups = USERAPI.getUserGroups(user.getZUID());
			if(groups!=null && groups.size()>0){
				for(Group g : groups){
					userDomain = (UserDomain) RestProtoUtil.GET(Accounts.getUserDomainURI(user.getZOID(), authdomain, g.getZGID()));
					boolean isExcludedUser = userDomain != null ? userDomain.getIsExcluded() : false;
					if(isExcludedUser){
						return isExcludedUser;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Super admins and non-org users are always allowed. With multi-auth, any one of the user's
	 * domains that permits the type is enough. Otherwise the first domain in priority order whose
	 * allowed types are non-zero decides.
	 */
	public static boolean isAllowedAuthType(User user, SignInType signinType, boolean includeCustomSSOCheck) throws IAMException {
		if(user != null && user.isOrgUser()) {
			if(includeCustomSSOCheck) {
				
				OrgPolicy orgPolicy = ORGAPI.getOrgPolicy(user.getZOID());
				if(orgPolicy != null) {
					if(orgPolicy.isMultiAuthEnabled()) {
						if(!user.isOrgSuperAdmin()) {
							List<AuthDomain> authDomains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(user.getZuid());
							if(authDomains != null) {
								for(AuthDomain authDomain : authDomains) {
									if(Util.isAllowed(authDomain.getAllowedAuthTypes(), signinType)) {
										return true;
									}
								}
								return false;
							}
						}
					}
					else{
						if (orgPolicy.isPartnerSamlConfigInherited()) {
							long PartnerZAID = Util.getParentZAID(user.getZOID());
							if(PartnerZAID != -1) {
								if(isSAMLExcludedUser(user, "saml")){
									// A user excluded from the partner's SAML domain keeps every
									// sign-in type.
									return true;
								}
								Account.AuthDomain ad = (Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(PartnerZAID, "saml"));
								return ad != null && isAllowed(ad.getAllowedAuthTypes(), signinType);
							}
						}
					}
				}
			}
			
			if(!user.isOrgSuperAdmin()) {
				List<Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
				if(authDomains != null) {
					for(AuthDomain authDomain : authDomains) {
						// Zero allowed types means the domain sets no restriction, so the search
						// moves on to the next domain.
						if(authDomain.getAllowedAuthTypes() != 0) {
							return Util.isAllowed(authDomain.getAllowedAuthTypes(), signinType);
						}
					}
				}
			}
		}
		return true;
	}
	public static boolean isZohoAuthAllowed(User user) throws IAMException {
	    if (user==null || user.isOrgSuperAdmin() || !user.isOrgUser()) 
	    	
	      return true; 
	    HttpServletRequest request = IAMUtil.getCurrentRequest();
	    
		List<Saml> samlList = getAllSAMLAuth(user);
	    
	    if(samlList !=null && !samlList.isEmpty()){
		    // This reads the attribute that getAllSAMLAuth, called just above, stores on the
		    // request, so that call has to stay before this read.
		    int samlAllowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("samluser.allowed.authtypes")));
			if(!Util.isAllowed(samlAllowedType, SignInType.ZOHO))
				return false; 
	    } 

		if(JWTUtil.getHighPriorityJWTAuthDomain(user) != null) {
		    int jwtallowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("jwtuser.allowed.authtypes")));
			if(!Util.isAllowed(jwtallowedType, SignInType.ZOHO))
				return false; 
		}
		
	    return true;
	}

	public static String getPhoneNumberWithDailingCode(String phoneNumber, String countryCode)
	{
		String phoneNo = phoneNumber;
		int dialingCode = 	SMSUtil.getISDCode(countryCode);

		if(dialingCode != -1)
		{
			// The code is prepended with no '+' or separator: 44 and "2071234567" give
			// "442071234567". An unknown country (-1) leaves the number unchanged.
			phoneNo = dialingCode + phoneNo;
		}

		return phoneNo;
	}
	
	public static String removeParamsFromQueryString(String queryString, List<String> params) {
		if(!IAMUtil.isValid(queryString) || params == null || params.size() <= 0) {
			return queryString;
		}
		String[] paramArr = queryString.split("&");
		StringBuilder qString = new StringBuilder();
		boolean firstParam = true;
		
		for(String param : paramArr) {
			String[] p = param.split("=");
			// Only pairs with exactly one '=' are kept. Removing b from "a=1&b=2&c" gives "a=1".
			if(p.length == 2 && !params.contains(p[0])) {
				if(!firstParam) {
					qString.append("&");
				}
				qString.append(p[0]).append("=").append(p[1]);
				firstParam = false;
			}
		}
		return (firstParam ? queryString : qString.toString());
	}
	
	public static String getDefaultOrgKey(int environment) {
		StringBuilder db = new StringBuilder();
		db.append("defaultorg");
		db.append("_").append(environment);
		return db.toString();
	}
	
	/**
	 * This reverses getDefaultOrgKey: "defaultorg_3" gives 3. A key with any other number of
	 * underscores gives -1.
	 */
	public static int getFromOrgKey(String key) {
		String[] split = key.split("_");
		if(split.length == 2) {
			return IAMUtil.getInt(split[1]);
		}
		
		return -1;
	}
	
	public static String getCountryCodeFromRequestUsingIP(HttpServletRequest request) {
		String default_country = null;
		IPInfo ipInfo = null;
		/*
		 * Try and get Country Code using IPInfo's API
		 */
		try{
			ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
		} catch(Exception e) {
			logger.log(Level.INFO, "Exception while fetching ipinfo", e);
		}
		// When the lookup succeeds, its country code is used even if it is null. The browser
		// locale is used only when the lookup failed. "US" is used only when no locale country is
		// available.
		if(ipInfo != null) {
			default_country = ipInfo.getCountryCode();
		} else {
			/*
			 * Get Country Code using default mechanism that uses Locale of the browser
			 */
			default_country = (request.getLocale() != null && request.getLocale().getCountry() != null? request.getLocale().getCountry().toUpperCase() : "US");
		}
		return default_country;
	}
}
