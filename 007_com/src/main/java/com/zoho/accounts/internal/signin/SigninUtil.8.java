package com.zoho.accounts.internal.signin;

import com.adventnet.iam.AbstractTokenManager;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

/**
 * Sign-in helpers that handle MDM token lookup, ARM risk-score auditing, trusted
 * location and user-agent data, and sign-in parameter recovery from temp tokens.
 */
public class SigninUtil {

	private static final Logger LOGGER = Logger.getLogger(SigninUtil.class.getName());

	private static Map<String, String> zohoAllowedSigninModeKeys = null;

	public static String getMDMTokenForSignin(HttpServletRequest request) {
		
		String token = request.getParameter("token");//No I18N
		
		// The header is read only when the request parameter is missing or invalid, so the
		// parameter wins when both are sent.
		token = !IAMUtil.isValid( token ) ? request.getHeader("X-MDM-Token") : token;//No I18N
		
		if( IAMUtil.isValid( token ) ) {
			
			// Tokens already in this form are returned without any lookup or conversion.
			if (token.startsWith("mdmtoken-")) {//no i18n
				return token;
			}
			
			if (token.startsWith("mdm-")) {//No I18N
				token = OAuth2Util.getMDMTokenFromDigest(token.substring("mdm-".length()));//No I18N
			}
			// Everything after the last colon is taken as the secret. A token with no colon is
			// measured whole.
			String encSecret = token.substring(token.lastIndexOf(":") + 1);
			if (encSecret.length() > 20) {//No I18N
				// Checked again because the digest lookup for an "mdm-" token can return a value
				// that carries this prefix.
				if (token.startsWith("mdmtoken-")) {//no i18n
					return token;
				}
				else if((boolean) AccountsConfiguration.getConfigurationTyped("block.cbc.mdmtoken", false))
				{
					return null;
				}
				return token;
			} else {
				// Short secrets are upgraded to GCM form unless only MDM-secret validation is
				// allowed, in which case the token is refused.
				if (AbstractTokenManager.isOnlyMDMSecretValidationEnabled()) {
					return null;
				}
				return OAuth2Util.getGCMEncryptionForMDMToken(token);
			}
		}
		return null;
	}
	
	private static boolean checkPortalSetHostOnlyCookieEnabledForService(SignInParams params) {
		boolean setCPHostOnlyCookie = false;
		try {
			String serviceName = params.getServiceName();
			// When no valid service name is given, the app name is derived from the org type. An
			// org type of -1 means there is nothing to derive.
			serviceName = Util.isValid(serviceName) ? serviceName : params.getOrgType() != -1 ? ClientPortalUtil.validateAndGetAppNameFromOrgType(params.getOrgType()) : null;

			// AaaServer never gets the host-only cookie setting, whatever its configuration says.
			if(serviceName!=null && !"AaaServer".equalsIgnoreCase(serviceName))
			{
				setCPHostOnlyCookie = "true".equals(AppConfiguration.getConfiguration(serviceName, AccountsInternalConst.ServiceSpecificConfigurations.SET_CP_HOST_ONLY_COOKIE.getConfigName(), "false"));//No I18N
			}
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception while fetching the servciename for portal", e);
		}

		return setCPHostOnlyCookie;
	}

	public static void auditARMScore(User user, SignInParams params,String sessionId,String ipAddr, String userAgent, long time, String trustedData) {
		try
		{
			String url = AccountsConfiguration.ARM_DOMAIN_URL.toStringValue();
			url+="/v1/amfa/getscore";//no i18n
			StringBuilder param=new StringBuilder();

			param.append("zuid=").append(user.getZuid()).append("&zaid=").append(user.getZaid()).append("&scoretype=EXTRA_VERIFICATION").append("&sessionid=").append(sessionId);//no i18n

			JSONObject amfaData = new JSONObject();
			amfaData.put("auditedtime",time); //no i18n
			amfaData.put("useragent", userAgent); //no i18n
			if(params!=null)
			{
				amfaData.put("spmode", ""+params.getPrimarySignInMode().getPrimaryMode()); //no i18n
				amfaData.put("identifier", params.getSigninIdentifier()); //no i18n
			}
			
			if(IAMUtil.isValid(ipAddr))
			{
				amfaData.put("ipaddress", ipAddr); //no i18n
				org.json.JSONObject location = getLocation(ipAddr);//No I18N
				if(location != null) {
					amfaData.put("latitude", location.get("latitude"));//No I18N
					amfaData.put("longitude", location.get("longitute"));//No I18N
					amfaData.put("country", location.get("country"));//No I18N
					amfaData.put("zipcode", location.get("zip_code"));//No I18N
					amfaData.put("city", location.get("city"));//No I18N
					amfaData.put("region", location.get("state"));//No I18N
				}
			}
			// The audit JSON is URL-encoded so it can travel as one form field.
			String encodedAmfaData = URLEncoder.encode(amfaData.toString(),"UTF-8");
			param.append("&auditdata=").append(encodedAmfaData);
			if(IAMUtil.isValid(trustedData)) {
				String encodedTrustedData = URLEncoder.encode(trustedData,"UTF-8");
				param.append("&trustedData=").append(encodedTrustedData);
			}
			Map<String,String> headers=new HashMap<>();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());//No I18N
			// The read timeout is configurable and defaults to 3000.
			int readTimeOut = (int) AccountsConfiguration.getConfigurationTyped("arm.amfa.score.integration.read.timeout", 3000);//No I18N
			String armResponse = CSUtil.connectAndPost(url, readTimeOut, param.toString(), ipAddr, headers, null);
			String risk = null;
			String additionalInfo = null;
			// An empty reply from ARM ends the method without writing an audit entry.
			if(IAMUtil.isValid(armResponse)) {
				JSONObject response = Util.convertToJson(armResponse);
				if(response == null) {
					LOGGER.log(Level.INFO, "ARM response is null for the user {0}", user.getZuid());
					return;
				}
				// On a non-SUCCESS status, risk stays null and the ERROR text is audited instead.
				// A SUCCESS without RESPONSE is audited with both null.
				if("SUCCESS".equalsIgnoreCase(response.optString("STATUS"))) {//No I18N
					JSONObject armRes = response.optJSONObject("RESPONSE");//No I18N
					if(armRes != null) {
						risk = armRes.optString("risk");//No I18N
						additionalInfo = armRes.optString("IndividualRisk");//No I18N
					}
				}
				else {
					additionalInfo = response.optString("ERROR");//No I18N
				}
			}
			else {
				LOGGER.log(Level.INFO, "ARM response is null for the user {0}", user.getZuid());
				return;
			}

			AuditProxy.getAuditAPI().doFeatureStatisticsAudit(user.getZaid(), user.getZuid(), AccountsAuditConstants.FeatureStatisticsAudit.AMFAARMScoreAudit.getAsInt(), -1, null, ipAddr, userAgent, sessionId, System.currentTimeMillis(), AccountsAuditConstants.SigninRequestType.PRIMARYAUTH.getType(), params.getPrimarySignInMode().getPrimaryMode(), 0, risk, additionalInfo, ClientPortalUtil.isClientServer());
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while invoking ARM API for the user "+user.getZuid(), e);
		}
	}

	// Extracts the user agent and location information from stored Resource
	private static String getTrustedLocationAndUserAgentData(User user) throws ResourceException {
		Accounts.UserSigninLocationURI uri = Accounts.getUserSigninLocationURI(user.getZaid(), user.getZuid());
		uri = (Accounts.UserSigninLocationURI) uri.addSubResource(Accounts.RESOURCE.USERSIGNINUSERAGENT.table())
				.getQueryString()
				.build();

		AccountsProto.Account.User.UserSigninLocation[] userLocations = uri.GETS();
		// The looked-up array is stored for the thread before the null check, so later readers may
		// see null.
		ThreadLocalObjects.addToThreadLocal("trusted_location", userLocations);
		if (userLocations != null) {
			JSONObject trustedData = new JSONObject();
			Set<String> cities = new HashSet<>();
			// Sets drop repeats, so each value appears once however many sign-ins recorded it.
			Set<String> states = new HashSet<>();
			Set<String> countries = new HashSet<>();
			Set<String> userAgents = new HashSet<>();

			for (AccountsProto.Account.User.UserSigninLocation ul : userLocations) {
				String locationInDB = ul.getLocation();
				locationInDB = stripPrefixAndGetLocation(locationInDB);
				// Only entries that split into exactly three ", " parts are counted. For example,
				// "Austin, Texas, US" gives a city, state and country. Other shapes add no
				// location, but their user agents are still collected.
				String[] locationInDBArr = locationInDB.split(", ");
				if (locationInDBArr.length == 3) {
					if (IAMUtil.isValid(locationInDBArr[0]))
						cities.add(locationInDBArr[0]);
					if (IAMUtil.isValid(locationInDBArr[1]))
						states.add(locationInDBArr[1]);
					if (IAMUtil.isValid(locationInDBArr[2]))
						countries.add(locationInDBArr[2]);
				}

				List<AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent> userAgentInDB = ul.getUserSigninUserAgentList();
				for (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent ua : userAgentInDB) {
					if (IAMUtil.isValid(ua.getUserAgent()))
						userAgents.add(ua.getUserAgent());
				}
			}

			trustedData.put("USERAGENT", userAgents);// No I18N
			trustedData.put("LOCATION_CITY", cities);// No I18N
			trustedData.put("LOCATION_STATE", states);// No I18N
			trustedData.put("LOCATION_COUNTRY", countries);// No I18N

			return trustedData.toString();
		}

		return null;
	}

	private static String getConfigurationKey(String mode) {
		return zohoAllowedSigninModeKeys.get(mode);
	}

	public static boolean isCurrentModeAllowedForSignin(AccountsConstants.AuthModes mode) {
		// A mode with no configured value is allowed.
		return (boolean) AccountsConfiguration.getConfigurationTyped(getConfigurationKey(mode.name()), true);
	}
	
	/**
	 * Generate a temporary authentication token for use during sign in the
	 * specified user
	 * 
	 * @param request      - the active request
	 * @param user         - the user for whom to generate token
	 * @param cacheDetails - the details stored along with the token
	 * @param type         - the token type
	 * @return the token that can be used in another servlet request
	 * @throws Exception if an error occurs
	 */
	public static String generateTempAuthToken(HttpServletRequest request, User user,JSONObject cacheDetails,AccountsConstants.TokenType type)
			throws Exception {
		 String sessionId = CSPersistenceAPIImpl.generateRedisTempToken(user,request,cacheDetails,type);
			
		 // Session ids made of three dot-separated parts are EAR-encrypted. All others are wrapped
		 // as a TempAuthToken bound to the user's ZUID.
		 if(sessionId.split("\\.").length==3) //No I18N
		 {
		 	 return CryptoUtil.EAREncrypt("accounts.ear.secret.label",sessionId, true);//No I18N
		 }

		 return TempAuthToken.generateTempToken(user.getZuid(), sessionId, type);
	}
	
	public static SignInParams getSigninParamsFromTempToken()
	{
		// This reads the detail already placed on the current thread. The pre-announcement variant
		// fetches it directly instead.
		JSONObject cacheDetails = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
		return getSigninParamsFromJSON(cacheDetails);
	}

	public static SignInParams getSigninParamsFromTempTokenForPreAnnouncement()
	{
		JSONObject details =CSPersistenceAPIImpl.getTempTokenDetail();
		if(details!=null)
		{
			if(details.has("params") && !(details.optString("params") ==null))
			{
				return new SignInParams(new JSONObject(details.optString("params")));
			}
		}
		return null;
	}
	
	public static SignInParams getSigninParamsFromJSON(JSONObject json)
	{
		String sp=json!=null ?json.optString("params"):null;
		// Returns null when there is no JSON or its "params" entry is missing or empty.
		SignInParams params = IAMUtil.isValid(sp)?new SignInParams(new JSONObject(sp)):null;
		return params;
	}
	
	public static boolean isServiceOrgTrustedEnabled(String serviceName) {
		String config = AccountsConfiguration.getConfiguration("custom.domain.validation.phase", "false");//No I18N
		// A BETA or GAMMA phase turns this on for every service. Otherwise only services with
		// their own flag set get it.
		return "BETA".equalsIgnoreCase(config) || "GAMMA".equalsIgnoreCase(config) || Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName, "trust.serviceorg.custom.domain", "false"));//No I18N
	}
}
