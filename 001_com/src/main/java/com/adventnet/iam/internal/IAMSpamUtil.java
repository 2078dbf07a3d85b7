/*
 * Runs anti-spam checks for account events and turns the service's replies into IAMSpamStatus
 * objects. The getASResponse overloads and getAccountCreationASpamResponse gather user, request
 * and admin details into a JSON parameter object, filling gaps from the User and the current
 * request. They pass it to getResponseFromAntiSpam with the event name chosen by AntiSpamEvent.
 * That method builds the activity URL, authenticates with either an OAuth token cached by
 * getOrgOauthToken or a system signature, posts, stores the raw reply on the current request and
 * parses it. isBlockedService and getASErrorCodeForDomainRegistration interpret results
 * afterwards.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.URI;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class IAMSpamUtil {
	private static final Logger LOGGER = Logger.getLogger(IAMSpamUtil.class.getName());

	/**
	 * Process-wide OAuth token cache shared with getOrgOauthToken; the getResponseFromAntiSpam
	 * local of the same name shadows it.
	 */
	private static String accessToken = null;
	/**
	 * Time in System.currentTimeMillis terms after which getOrgOauthToken fetches a new token; the
	 * starting value of 0 forces a fetch on first use.
	 */
	private static long accessTokenExpiryTime = 0;
	
	/**
	 * The set of anti spam events.
	 */
	public enum AntiSpamEvent {

		/**
		 * Each constant carries the event name sent as the event query parameter.
		 */
		ACCOUNT_REGISTRATION("signup"), USERNAME_REGISTRATION("usernameupdate"),DOMAIN_REGISTRATION ("domainadd"),
		ADD_EMAIL_ADDRESS("emailupdate"), ADD_PHONE_NUMBER("phonenumberupdate"), UPDATE_FULL_NAME("fullnamechange"),UPDATE_DISPLAY_NAME("displaynamechange");

		private String eventName;

		AntiSpamEvent(String eventName) {
			this.eventName = eventName;
		}

		public String getEventName() {
			return this.eventName;
		}
		
		/**
		 * Only ACCOUNT_REGISTRATION with a non-null, non-PERSONAL type changes the name: it
		 * becomes the type's lower-cased name, with "signup" appended for PARTNER only. For
		 * example PARTNER gives "partnersignup", while PERSONAL or a null type keeps "signup".
		 */
		public String getEventName(AccountsConstants.AccountType accountType)
		{
			if(this == ACCOUNT_REGISTRATION && accountType != null && accountType != AccountsConstants.AccountType.PERSONAL)
			{
				return accountType.name().toLowerCase()+(accountType==AccountsConstants.AccountType.PARTNER? "signup" : "");
			}
			return this.getEventName();	
		}
	}

	/**
	 * get IAMSpamStatus of the request.
	 * 
	 * @param event event type
	 * @param eventParams param object
	 * @return an IAMSpamStatus
	 */
	public static IAMSpamStatus getResponseFromAntiSpam(String event, JSONObject eventParams) {
		try {
			// Returns null when enable.antispam.check is not "true", when the event is invalid,
			// when no current request exists after the post, or on any exception, which is logged.
			// Callers must therefore treat null as no verdict.
			if (!"true".equals(AccountsConfiguration.getConfiguration("enable.antispam.check", "false")) || !Util.isValid(event)) {
				return null;
			}
			String iscSignature = null;
			// This local shadows the static cache and is filled only from getOrgOauthToken.
			String accessToken = null;
			HashMap<String, String> headers = null;
			String jsonResp = null;
			IAMSpamStatus spamStatus = null;
			StringBuilder antispamURL = new StringBuilder();
			antispamURL.append(AccountsConfiguration.getConfiguration("antispam.action.url","https://antispam.example/")).append("api/v1/project-apps/");
			antispamURL.append(AccountsConfiguration.getConfiguration("antispam.project.key","YOUR_PROJECT_KEY")).append("/activity");
			StringBuilder params = new StringBuilder();
			params.append("?event=").append(event);
			// event_params carries the URL-encoded JSON text of eventParams, while the event name
			// is appended as given.
			params.append("&event_params=").append(URLEncoder.encode(eventParams.toString()));
			params.append("&oncall_result=true");
			// A failed token fetch is only logged and leaves accessToken null, so the request
			// falls back to the signed internal endpoint below.
			if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("antispam.oauth.enabled","false")))
			{
				try
				{
					accessToken = getOrgOauthToken();
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING,"Exception occured while generating oauth token",e );
				}
			}
			headers = new HashMap<String, String>();
			if(accessToken!= null)
			{
				headers.put("Authorization", "Zoho-oauthtoken "+accessToken);
			}
			else
			{
				// Without a token, the /internal suffix is added to the path and the signature
				// goes in the ZS-SystemAuthorization header. The signature is also added to the
				// query when Util.isParamIscSignatureEnabled is true.
				iscSignature = SecurityUtil.sign();
				antispamURL.append("/internal");
				headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
				if(Util.isParamIscSignatureEnabled())
				{
					params.append("&iscsignature="+iscSignature);
				}
			}
			// The query string is appended last so that it follows any /internal suffix, e.g.
			// ".../activity/internal?event=signup&...".
			antispamURL.append(params.toString());
			
			// The read timeout comes from antispam.read.timeout, default 5000. The user's IP is
			// passed only when a current request exists.
			jsonResp = CSUtil.connectAndPost(antispamURL.toString(),
					      (int) AccountsConfiguration.getConfigurationTyped("antispam.read.timeout", 5000),
					      null, (IAMUtil.getCurrentRequest() != null) ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : null,
					      headers);
			// The post is still sent when there is no current request, but the reply is then
			// dropped and null is returned.
			if (IAMUtil.getCurrentRequest() == null) {
				return null;
			}
			// The raw reply is kept on the request under SPAM-XMLRESP.
			IAMUtil.getCurrentRequest().setAttribute("SPAM-XMLRESP", jsonResp);
			LOGGER.log(Level.FINE, "Anti Spam Response :: ", jsonResp);
			// The reply is parsed as JSON by the String constructor, which applies the score
			// thresholds.
			spamStatus = new IAMSpamStatus(jsonResp);
			return spamStatus;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
		}
		return null;
	}

	/**
	 * checks whether a service is blocked in the user's spam status
	 * format of services :eg "business,genie,learn"
	 * 
	 * @param serviceName service name to be checked
	 * @param services blocked services
	 * @return true if the service is blocked
	 */
	public static boolean isBlockedService(String serviceName, List<String> services) {
		// The list is expected in the lower-cased form built by getBlockedServicesAsList. "none"
		// is checked before "all", so ["none","all"] returns false. Otherwise "all" blocks every
		// service, and a list without either marker must contain the lower-cased serviceName,
		// which then must be non-null.
		if (services == null || services.contains("none")) {
			return false;
		}
		if (services != null && services.contains("all")) {
			return true;
		}
		if (services.contains(serviceName.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * getAccountCreationASpamResponse will get the {@link IAMSpamStatus}
	 * response while registration.
	 * 
	 * @param emailId
	 *            email address of the user.
	 * @param userName
	 *            account name specified by the user.
	 * @param accountType
	 *            account type of the registration.
	 * @param idpType
	 *            identity provider type.
	 * @param serviceName
	 *            service name of the flow.
	 * @return {@link IAMSpamStatus} which has the spam details of user.
	 */
	public static IAMSpamStatus getAccountCreationASpamResponse(String emailId, String userName, String zaid,
			String fullName, String displayName, String accountType, String adminEmailId, String phoneNumber,
			String idpType, String serviceName, String serviceURL, String adminRegisterIpAddress) {
		// These defaults apply when URI.getCurrentRequest() is null; otherwise all three values
		// come from the request.
		String userAgent = "Unknown";
		String referrer = "";
		String remoteUserIP = "";
		
		if(URI.getCurrentRequest() != null) {
			userAgent = IAMUtil.getUserAgent(URI.getCurrentRequest());
			referrer = Util.getReferer(URI.getCurrentRequest(),
					com.zoho.accounts.internal.util.Util.getApp(serviceName), serviceURL);
			remoteUserIP = com.zoho.accounts.internal.util.Util.getRemoteUserIPAddress(URI.getCurrentRequest());

		}
		// Sends emailId as the primary email with no new email and no zuid, and with
		// isExistingAccount false. The event name then depends on accountType through
		// getEventName.
		return getASResponse(AntiSpamEvent.ACCOUNT_REGISTRATION, 
				serviceName, userName, emailId, null, remoteUserIP,referrer,userAgent, accountType, zaid,null, false,
				fullName, displayName, null, phoneNumber, adminEmailId, adminRegisterIpAddress, idpType);
	}

	/**
	 * Explicit arguments win. A non-null user fills userName, fullName and displayName only when
	 * they are null, and always supplies zaid, zuid and the primary email; the request fills the
	 * user agent, Referer header and IP in the same way. newEmailID is sent as ASSOCIATE_EMAILID,
	 * and the admin fields and idpType are sent as null.
	 */
	public static IAMSpamStatus getASResponse(AntiSpamEvent eventType,String serviceName,String userName,String newEmailID,String ipAddress,String referrer,
			String userAgent,String accountType,boolean isExistingAccount,String fullName,String displayName,String domainName, String newPhoneNumber, HttpServletRequest request, User user) {
		String zuid = null;
		String zaid = null;
		String emailId = null;
		
		if(user!=null) {
			zaid = user.getZaid();
			zuid = user.getZuid();
			emailId = user.getPrimaryEmail();
			userName = userName!=null?userName:user.getLoginName();
			fullName = fullName!=null?fullName:user.getFullName();
			displayName = displayName!=null?displayName:user.getDisplayName();
		}
		
		if(request!=null) {
			userAgent = userAgent!=null?userAgent:request.getHeader("User-Agent");
			referrer = referrer!=null?referrer:request.getHeader("Referer");
			ipAddress = ipAddress!=null?ipAddress:IAMUtil.getRemoteUserIPAddress(request);
		}
		
		return getASResponse(eventType, serviceName, userName, emailId, newEmailID, ipAddress, referrer, userAgent,
				accountType, zaid, zuid, isExistingAccount, fullName, displayName, domainName, newPhoneNumber, null, null, null);
	}

	/**
	 * getASResponse will get the {@link IAMSpamStatus} response for various
	 * event of user.
	 * 
	 * @param eventType
	 *            {@link AntiSpamEvent} which has already available events as
	 *            enum values.
	 * @param serviceName
	 *            service name of the flow.
	 * @param userName
	 *            account name of the user.
	 * @param fullName
	 *            name specified by user.
	 * @param idpType
	 *            identity provider type.
	 * @return {@link IAMSpamStatus} which has the spam details of user.
	 */
	public static IAMSpamStatus getASResponse(AntiSpamEvent eventType,String serviceName,String userName,String emailId,String newEmailID,String ipAddress,String referrer,
			String userAgent,String accountType,String zaid,String zuid,boolean isExistingAccount,String fullName,String displayName,String domainName, String newPhoneNumber, 
			String adminEmailId, String adminRegisterIpAddress, String idpType) {
		// Each value is added only when Util.isValid accepts it, so absent values are left out of
		// the request instead of being sent empty.
		JSONObject params = new JSONObject();
		if(Util.isValid(userName)) {
			params.put("USER_NAME", userName);
		}
		if(Util.isValid(emailId)) {
			params.put("EMAIL",emailId);
		}
		if(Util.isValid(ipAddress)) {
			params.put("IP",ipAddress);
		}
		if(Util.isValid(referrer)) {
			params.put("REFERER_URL",referrer);
		}
		if (Util.isValid(userAgent)) {
			params.put("USERAGENT", userAgent);
		}
		if (Util.isValid(fullName)) {
			params.put("FULL_NAME", fullName);
		}
		if(Util.isValid(newEmailID)) {
			params.put("ASSOCIATE_EMAILID", newEmailID);
		}
		if(Util.isValid(displayName)) {
			params.put("DISPLAY_NAME", displayName);
		}
		if(Util.isValid(accountType))
		{
			params.put("ACCOUNT_TYPE", accountType);
		}
		if(Util.isValid(zaid)) {
			params.put("ZOID", zaid);
		}
		// USER_ID falls back in order from zuid to emailId to newPhoneNumber; for example, a
		// signup with no zuid yet uses the email address.
		if(Util.isValid(zuid)) {
			params.put("USER_ID", zuid);
		}else if(Util.isValid(emailId)) {
			params.put("USER_ID", emailId);
		}else if(Util.isValid(newPhoneNumber)) {
			params.put("USER_ID", newPhoneNumber);
		}
		
		if (Util.isValid(domainName)) {
			params.put("HOSTDOMAIN", domainName);
		}
		if (Util.isValid(adminEmailId)) {
			params.put("ADMIN_EMAILID", adminEmailId);
		}
		if (Util.isValid(adminRegisterIpAddress)) {
			params.put("ADMIN_IP", adminRegisterIpAddress);
		}
		if (Util.isValid(newPhoneNumber)) {
		params.put("PHONE", newPhoneNumber);
		}
		if (Util.isValid(idpType)) {
			params.put("IDP-TYPE", idpType);
			}
		// The device id comes from the _zcsrdt cookie, read only when a current request exists.
		String deviceId = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCookie(IAMUtil.getCurrentRequest(),"_zcsrdt") : null;
		if(Util.isValid(deviceId)) {
			params.put("DEVICE-ID", deviceId);
		}
		// ISEXISTINGACCOUNT is always sent, as the string "true" or "false".
		params.put("ISEXISTINGACCOUNT", isExistingAccount+"");
		// The account type string is mapped through AccountType.getAccountType so that
		// getEventName can choose a type-specific signup event.
		return IAMSpamUtil.getResponseFromAntiSpam(eventType.getEventName(AccountsConstants.AccountType.getAccountType(accountType)), params);
	}

	/**
	 * getASErrorCodeForDomainRegistration will get the error code
	 * which matches spamResult for domain registration.
	 * 
	 * @param serviceName
	 *            service name of the flow.
	 * @param spamResult
	 *            result string which contains the error code
	 * @return the matching error code, or null
	 */
	public static String getASErrorCodeForDomainRegistration(String serviceName, String spamResult) {
		// The service-level domain.antispam.pattern takes precedence over the global one. Its
		// comma-separated entries are neither trimmed nor case-folded: with "SPAM,JUNK", a result
		// of "JUNK" returns "JUNK", while "junk" returns null.
		String spamPatterStr = AppConfiguration.getConfiguration(serviceName, "domain.antispam.pattern", null);
		if(spamPatterStr == null)
		{
			spamPatterStr = AccountsConfiguration.getConfiguration("domain.antispam.pattern", null);
		}
		if (spamPatterStr == null) {
			return null;
		}
		if (spamResult == null) {
			return null;
		}
		String result = null;
		for (String pattern : spamPatterStr.split(",")) {
			if (pattern.equals(spamResult)) {
				result = spamResult;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Refreshes the token when the expiry has passed or nothing is cached, using the refresh-token
	 * grant with the client id and secret from configuration. Without a configured refresh token
	 * it returns whatever is cached, possibly null. A reply lacking access_token returns null but
	 * leaves the old cache in place. Exceptions from the post or from JSON parsing propagate to
	 * getResponseFromAntiSpam, which logs them and uses the signature instead.
	 */
	private static String getOrgOauthToken() throws Exception
	{
		if((System.currentTimeMillis())> accessTokenExpiryTime || accessToken == null)
		{
			String clientID = AccountsConfiguration.getConfiguration("antispam.oauth.clientid", null);
			String clientSecret = AccountsConfiguration.getConfiguration("antispam.oauth.clientsecret", null);
			String refreshToken = AccountsConfiguration.getConfiguration("antispam.oauth.refreshtoken", null);
			String oauthURL = AccountsConfiguration.getConfiguration("access.token.url.for.antispam", null);
			JSONObject accessTokenResp = null;
			if(refreshToken != null)
			{
				StringBuilder urlBuilder = new StringBuilder(oauthURL);
				urlBuilder.append("?refresh_token=").append(refreshToken);
				urlBuilder.append("&client_id=").append(clientID);
				urlBuilder.append("&client_secret=").append(clientSecret);
				urlBuilder.append("&grant_type=refresh_token");
				accessTokenResp = new JSONObject(CSUtil.connectAndPost(urlBuilder.toString()));
				if(!accessTokenResp.has("access_token"))
				{
					return null;
				}
				accessToken = accessTokenResp.getString("access_token");
				// The new expiry is the current time plus expires_in, added as returned.
				accessTokenExpiryTime = System.currentTimeMillis()+accessTokenResp.getLong("expires_in");
			}
		}		
		return accessToken;
	}
	
}
