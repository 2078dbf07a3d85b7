package com.adventnet.iam.internal;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.servlet.SpamMonitor;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static  final Logger logger=Logger.getLogger(Util.class.getName());

	/**
	 * These stay null until assigned, and the methods that use them fail before that.
	 */
	public static ServiceInternalAPI SERVICEAPI = null;
	public static UserInternalAPI USERAPI = null;
	public static CacheInternalAPI cacheInternalAPI = null;
	/**
	 * This text is also the audit stat key, so changing it starts a new counter.
	 */
	public static String numberofsuccessSignInHappenedFromDifferentCountry = "Number of account accessed from different country";

	
	public static boolean isPartnerLogoExists(){
		PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
		return partnerAccount != null && PartnerAccountUtil.isPartnerLogoExists(partnerAccount.getPartnerID());
	}
	
	public static String getCurrentPartnerId() {
		PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
		return partnerAccount != null ? partnerAccount.getPartnerID() + "" : null;
	}

	public static String getBlockedEmailIdDomain() {
			return AccountsConfiguration.getConfiguration("block.emailiddomain","mailhost.example");
	}

	public static int getUsersThreshold()
	{
	  // A non-numeric configured value makes Integer.parseInt throw NumberFormatException.
	  return  Integer.parseInt(AccountsConfiguration.getConfiguration("getusers.api.array.value", "1000"));
	}
	
	
	public static boolean isTFAVoiceCallEnabled(){
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.voice.call", "true"));
	}
	
	/**
	 * Returns the latest of the user, password and security Q&A modified times. Returns -1 when
	 * none is set or when a ResourceException occurs.
	 */
	public static long getUserLastModifiedTime(User user) 
	{
		long userlastModifiedTime = -1;
		long passModifiedTime = -1;
		long securityqaModifiedTime = -1;
		try 
		{
			if(user.getLastModifiedTime()!= -1 )
			{
				userlastModifiedTime = user.getLastModifiedTime();
			}
			AccountsProto.Account.User.Password passwordUri = Accounts.getPasswordURI(user.getZaid(), user.getZUID()).GET();
			if(passwordUri !=null)
			{
				passModifiedTime = passwordUri.getModifiedTime();
				userlastModifiedTime = (passModifiedTime>userlastModifiedTime)?passModifiedTime:userlastModifiedTime;
			}
			AccountsProto.Account.User.SecurityQA securityqaUri = Accounts.getSecurityQAURI(user.getZaid(), user.getZUID()).GET();
			if(securityqaUri !=null)
			{
				securityqaModifiedTime = securityqaUri.getModifiedTime();
				userlastModifiedTime = (securityqaModifiedTime>userlastModifiedTime)?securityqaModifiedTime:userlastModifiedTime;
			}
			if(userlastModifiedTime == -1)
			{
				return -1;
			}
			return userlastModifiedTime;
		}
		catch (ResourceException e) {
			logger.log(Level.WARNING,"Exception occured while getting the user password uri"+user.getZUID(), e);
			return -1;
		}
	}

	public static int getProxyAPIResultsThreshold() {
		return Integer.parseInt(AccountsConfiguration.getConfiguration("proxy.api.results.threshold", "5000"));
	}

	public static void redirectToTrustedSite(long zuid,HttpServletRequest request, HttpServletResponse response, String serviceName, String return_url) throws IOException {
		String url = getRedirectURLWithTrustedDomainCheck(zuid,request, serviceName, return_url);
		response.sendRedirect(url);
	}

	public static String getRedirectURLWithTrustedDomainCheck(long zuid,HttpServletRequest request,
			String serviceName, String return_url) {
		return_url = getBackToURL(serviceName, return_url);
		// A trusted return URL is used as is. Any other URL is wrapped in the authorize-domain
		// URL, with servicename appended.
		if (IAMUtil.isTrustedDomain(zuid,return_url)) {
			return return_url;
		}
		String authorizeUrl = com.zoho.accounts.internal.util.Util.getAsAuthorizeDomainUrl(request, return_url);
		authorizeUrl = IAMUtil.appendParam(authorizeUrl, "servicename", serviceName);
		return authorizeUrl;
	}

	/**
	 * get the referer if available. 
	 * Else get the service url from servicename (or) service_url params. If its available get it.
	 * If nothing is available, then get application's home uri as referer
	 * @param request
	 * @return the last visited url.
	 */
	public static String getRefererURL(HttpServletRequest request) {
		String refererUrl = request.getHeader("Referer");
		// Preference order: trusted referer, then trusted service URL, then the localized home
		// link.
		if(refererUrl != null && IAMUtil.isTrustedDomain(refererUrl)) {
			return refererUrl;
		}
		String serviceUrl = getBackToURL(request.getParameter("servicename"), request.getParameter("serviceurl"));
		if(serviceUrl != null && IAMUtil.isTrustedDomain(serviceUrl)) {
			return serviceUrl;
		}
		String homeUrl = getI18NMsg(request, "IAM.HOME.LINK");
		homeUrl = homeUrl.startsWith("https://") ? homeUrl.substring(5) : homeUrl.substring(4);
		homeUrl = request.getScheme() + homeUrl;
		return homeUrl;//This application baseurl
	}

	public static boolean isUserinIAMRole(User currentUser, String[] roles) throws IAMException{
		if(currentUser == null){
			return false;
		}
		// Empty roles grant access, but only after the null-user check, so a null user is always
		// refused.
		if(roles.length == 0){//no roles given, so no role check is needed
			return true;
		}
		
		String roleIds = ProtoUtil.getUserRoleIds(currentUser, SERVICEAPI.getService("AaaServer").getServiceName());
		if(!IAMUtil.isValid(roleIds)){
			return false;
		}
		String[] rs = roleIds.split(",");
		List<String> rolesList = Arrays.asList(roles);
		for (String rid : rs) {
			// Role names are matched case-sensitively against the roles of the "AaaServer"
			// service. The first match returns true.
			if(isValid(rid.trim()) && rolesList.contains(SERVICEAPI.getRole(Integer.parseInt(rid)).getRoleName())){
				return true;
			}
		}
		return false;
	}
	
	public static void copyJSONProperties(JSONObject src, JSONObject dest, String[] keys) throws JSONException {
		for(String key : keys){
			// Keys missing in src are skipped, not removed from dest. Keys present in src
			// overwrite values already in dest.
			if(src.has(key)){
				dest.put(key, src.get(key));
			}
		}
	}
	/***
	 * 
	 * @param zuid
	 * @param currentIpaddress
	 * @param userAgent
	 * @param login_status
	 * @param request_type
	 *            request_type 1-browser 2-api verify password 3-api verify
	 *            apppassword
	 */
	@SuppressWarnings("unused")
	public static void userAccessDetails(String zuid, String currentIpaddress, String userAgent,
			String login_status, int request_type) {

		String currentCountryCode = null;
		String userRegisteredCountryCode = null;
		String userRegisteredipAdrress = null;
		String protocol = null;
		IPInfo userRegisteredIPinfo = null;
		try {
			// Missing or private addresses end the method before any user lookup.
			if (!isValid(currentIpaddress) || IAMUtil.isPrivateIP(currentIpaddress)) {
				logger.log(Level.FINE, "@@@@@UserAccessDetails:Internal ip is coming for the user-zuid:{0}::ipaddress{1}",new Object[]{zuid,currentIpaddress});
				return;
			}

			// Values other than 1, 2 and 3 also leave protocol null.
			if (request_type != -1) {// -1 skips the protocol detection
				switch (request_type) {
				case 1:
					protocol = "web";
					break;
				case 2:
					protocol = "api_verify_password";
					break;
				case 3:
					protocol = "api_verify_apppassword";
					break;
				}
			}
			if (isValid(zuid)) {
				User user = USERAPI.getUser(Long.valueOf(zuid));
				userRegisteredipAdrress = user.getProperty("IP_ADDRESS");
				userRegisteredCountryCode = user.getCountry();
				IPInfo currentipinfo = IPInfo.getIPInfo(currentIpaddress);
				if (currentipinfo != null) {
					currentCountryCode = currentipinfo.getCountryCode();
				}
				// The country is taken from the registration address only when no country is
				// stored and that address is public.
				if (!isValid(userRegisteredCountryCode) && isValid(userRegisteredipAdrress) && !IAMUtil.isPrivateIP(userRegisteredipAdrress)) {
						// no stored country, derive it from the registration ip
						userRegisteredIPinfo = IPInfo.getIPInfo(userRegisteredipAdrress);
						userRegisteredCountryCode = userRegisteredIPinfo.getCountryCode();
				}

				// Countries are compared case-insensitively, and only the audit counter is
				// incremented.
				if (isValid(userRegisteredCountryCode) && isValid(currentCountryCode)
						&& !currentCountryCode.equalsIgnoreCase(userRegisteredCountryCode)) {
					
					AccountsSetup.getInstance().incrementAuditStats(numberofsuccessSignInHappenedFromDifferentCountry);
					
					logger.log(Level.FINE, "@@@@@UserAccessDetails:Notified antispam-zuid:{0}::ipaddress{1}",new Object[]{zuid,currentIpaddress});
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "@@@@@UserAccessDetails: Exception while notifying antispam  :: {0}", e);
		}
	}
	
	public static Collection<String> getRedisMessageTemplates(){
		if(templateMap == null){
			initRedisMessageTemplates();
		}
		return templateMap.keySet();
	}
	
	/**
	 * @param tempName template name
	 * @return the pre-initialised builder of the given template, with its created time set to now.
	 */
	public static RedisMessageProto.IAMNotification.Builder getRedisMessageTemplate(String tempName){
		if(templateMap == null){
			initRedisMessageTemplates();
		}
		// tempName must be a key loaded from the template file, because HashMap.get returns null
		// for any other name. The returned builder is the stored one, so setting its created time
		// also changes the shared template.
		return templateMap.get(tempName).setCreatedtime(System.currentTimeMillis());
	}
	
	/**
	 * This map is assigned before the template file is read. A failed or partial load therefore
	 * leaves it non-null and is never retried, and lookups see only the keys loaded before the
	 * failure.
	 */
	private static HashMap<String,RedisMessageProto.IAMNotification.Builder> templateMap = null;
	
	/**
	 * Synchronized, with a second null check, so that callers racing past the unsynchronized
	 * checks still load the template file only once.
	 */
	private static synchronized void initRedisMessageTemplates(){
		if(templateMap == null){
			try{
				templateMap = new HashMap<String, RedisMessageProto.IAMNotification.Builder>();
				String templatePath = Main.getIAMPath()+"/template/redismessage.tpl";
				JSONObject obj = new JSONObject(Main.loadAsString(templatePath));
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
					JSONObject conf = obj.getJSONObject(key);
					builder.setHandler(conf.getString("handler"));
					builder.setMethod(conf.getString("method"));
					builder.setSource("AaaServer");
					templateMap.put(key,builder);
				}
			}catch(Exception e){
				logger.log(Level.WARNING,"Error in loading redis message templates");
			}
		}
	}

	/**
	 * For sending message to other servers in cluster 
	 * @param serviceName destination when broadcast is disabled
	 * @param param parameter to be sent to nodes in cluster
	 * @param isBroadCast is broadcast enabled
	 * @return result of sending the message
	 */
	public static long notifyViaRedisMessage(String serviceName, String param, boolean isBroadCast) {
		String dest = serviceName;
		// Broadcast replaces the service name with "GLOBAL". The method is always clearCache.
		if(isBroadCast) {
			dest = "GLOBAL"; 
		}
		RedisMessageProto.IAMNotification.Builder msg = RedisMessageProto.IAMNotification.newBuilder();
		msg.setCreatedtime(System.currentTimeMillis());
		msg.setDestination(dest);
		msg.setSource(IAMProxy.getAPITicketDomain());
		msg.setMethod("clearCache");
		msg.setHandler("com.zoho.accounts.messaging.RedisMessageHandler");
		msg.setMessage(param);
		return RedisMessageInterface.sendMessageHelper(dest, msg.build());
	}

	/**
	 * Splits into consecutive chunks of batchSize, keeping order. For example, 5 values with batch
	 * size 2 give [a,b],[c,d],[e]. A list no longer than batchSize, including an empty one, is
	 * returned as the same list object inside a one-element list.
	 */
	public static <T> List<List<T>> splitValues(List<T> values, int batchSize) {
		if(values.size() <= batchSize){
			List<List<T>> list = new ArrayList<List<T>>(1);
			list.add(values);
			return list;
		}else{
			// The initial capacity is only a sizing hint. 5/2 gives 2, yet three chunks are
			// produced.
			List<List<T>> splittedValues = new ArrayList<List<T>>(values.size()/batchSize);
			List<T> tmpZSOIDs = new ArrayList<T>(batchSize);
			
			for (T value : values) {
				if(tmpZSOIDs.size() == batchSize){//batch is full, start a new chunk
					splittedValues.add(tmpZSOIDs);
					tmpZSOIDs = new ArrayList<T>(batchSize);
				}
				tmpZSOIDs.add(value);
			}
			if(!tmpZSOIDs.isEmpty()){
				splittedValues.add(tmpZSOIDs);
			}
			
			return splittedValues;
		}
	}

	public static boolean isCommonFSEnabledFor(String provider) {
		  // This provider constant is matched case-insensitively and always reports false. Other
		  // providers default to true.
		  if(AccountsConstants.IdentityProvider.ZOHO.name().equalsIgnoreCase(provider)) { 
			  return false;
		  }
		  return (boolean) AccountsConfiguration.getConfigurationTyped(provider + ".commonfs.enable", true);
	}

	public static AccountsProto.Account.User.AuthToken getTempAuthTokenFromThreadLocal() {
		return (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
	}

	public static JSONObject getTempAuthTokenDataFromThreadLocal() {
		try {
			AccountsProto.Account.User.AuthToken at = getTempAuthTokenFromThreadLocal();
			if(at != null && at.hasAuthTokenDetails()) {
				return new JSONObject(at.getAuthTokenDetails().getDetails());
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"Error while getting user data from threadlocal :: ", e);
		}
		return null;
	}

	public static int getTempTokenValidity() {
		if (tempTokenValidity == -1) {
			// The configured value is in minutes and is cached as seconds, so 5 becomes 300. It is
			// read once, and later configuration changes are not picked up.
			tempTokenValidity = (int) AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60;// in sec
		}
		return tempTokenValidity;
	}
	
	private static int tempTokenValidity = -1;

	public static void clearTempToken(HttpServletRequest request, HttpServletResponse response, AccountsConstants.TokenType tokenType) {
		String digest = IAMUtil.getCookie(request, "_iamtt");
		if (isValid(digest)) {
			// The cookie is removed before the stored token is deleted. A failing delete, which is
			// only logged, still clears the browser side.
			IAMUtil.removeCookie(request, response, "_iamtt");
			try {
				CSPersistenceAPIImpl.deleteTempToken((String) digest);
			} catch (Exception e) {
				logger.log(Level.FINE, "@@@@Federated Signin Exception while deleting data from Auth token : ", e);
			}
		}
	}

	public static void clearDigestToken(HttpServletRequest request, IAMResponse response) {
		response.removeCookie("_iamoi");
		
	}
	
	public static boolean isRebrandSupported(String serviceName)
	{
		if(serviceName !=null)
		{
			return AccountsConfiguration.SEND_IAM3_MAIL_TEMPLATES.checkCommaSpearatedList(serviceName, false);
		}
		return false;
	}
	
	public static void sendExceptionAlert(Exception e, String mobileno, int count,String smsInfo) {
		
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter( writer );
		e.printStackTrace( printWriter );
		printWriter.flush();
		String message="Hello team,<br><br> An Exception has occurred in the app server: <b>"+com.zoho.accounts.internal.util.Util.getIpAddress()
				+"</b> on <b>"+new Date(System.currentTimeMillis())+"</b> while sending SMS to the mobile number: <b>"+mobileno+"</b>.<br><br>Total Exception Count: <b>"+count+"</b>.<br>"+ smsInfo+"<br><br>";
		message+="<b>Exception Trace</b> : <br>Exception in SMSQueue "+ writer.toString();
		message+="<br><br>Thanks,<br>Northwind Identity Team.<br><br>This e-mail is generated from Northwind Identity.<br><br>";
		
		com.zoho.accounts.internal.util.Util.sendAlarm("[IAM - Alert] Error while sending SMS", message);
	}
	
	public static void sendThreadHungAlert( String smsInfo) {
		
		String message="Hello team,<br><br> While trying to send SMS, a thread got hung. The thread has been terminated now.<br><br>";
		message+="<b>Related details:</b><br>App server: <b>"+com.zoho.accounts.internal.util.Util.getIpAddress()+"</b><br>Time of hang: <b>"
				+new Date(System.currentTimeMillis())+"</b><br>"+smsInfo+"<br><br>";
		message+="Regards,<br>Northwind Identity Team.<br><br>This e-mail is generated from Northwind Identity.<br><br>";
		com.zoho.accounts.internal.util.Util.sendAlarm("[IAM - Alert] Thread hung while sending SMS", message);
	}
	
	public static void sendJsonExceptionErrorResponse(HttpServletResponse response,Exception e){
		try{
			JSONObject jsonresp=new JSONObject();
			jsonresp.put("status", "error");
			jsonresp.put("cause","exception");
			jsonresp.put("message",e);
			response.setContentType("application/json");
			response.getWriter().print(jsonresp);
		}catch(Exception exception){
			logger.log(Level.WARNING,"Exception occured when sending json exception error response ::", exception);
		}
	}
	
	public static void setErrorResponse(HttpServletResponse response, String message) {
		setErrorResponse(response, null, message);
	}
	
	public static void setErrorResponse(HttpServletResponse response, String code, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", "error");
			// Code and message are added only when isValid accepts them. The body is JSON sent as
			// text/plain, and no HTTP status is set.
			if (isValid(code)) {
				json.put("code", code);
			}
			if (isValid(message)) {
				json.put("message", message);
			}
			response.setHeader("Content-Type", "text/plain");
			response.getWriter().print(json.toString());
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while setting error response. message: " + message, e);
		}
	}
	
	public static void setSuccessResponse(HttpServletResponse response, String redirecturl, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", "success");
			if(isValid(redirecturl)) {
				json.put("redirecturl", redirecturl);
			}
			if(isValid(message)) {
				json.put("message", message);
			}
			// Unlike setErrorResponse, this response is labelled application/json.
			response.setContentType("application/json");
			response.getWriter().print(json.toString());
		} catch (Exception e) {
			logger.log(Level.WARNING, "JSONException occured while setting error response. redirecturl : " +redirecturl + "message: "+ message, e);
		}
	}

	public static String setTempTokenCookie(HttpServletRequest request, HttpServletResponse response, String userData, AccountsConstants.TokenType tokenType, User user){
		return setTempTokenCookie(request, response, userData, tokenType, user, Long.valueOf(-1));
	}
	
	public static String setTempTokenCookie(HttpServletRequest request, HttpServletResponse response, String userData, AccountsConstants.TokenType tokenType, User user, Long browserTime)
	{
		return setTempTokenCookie(request, new IAMResponse(response), userData, tokenType, user, browserTime);
	}
	
	public static String setTempTokenCookie(HttpServletRequest request, IAMResponse response, String userData, AccountsConstants.TokenType tokenType, User user, Long browserTime){
		return setTempTokenCookie(request, response, userData, tokenType, user, browserTime, null);
	}
	
	public static String setTempTokenCookie(HttpServletRequest request, IAMResponse response, String userData, AccountsConstants.TokenType tokenType, User user, Long browserTime, IAMCookie.SameSiteCookie sameSiteCookie){
		String tempTicket = "";
		try {
			// The offset is browserTime minus the server clock and is used only when browserTime
			// is positive. The default of -1 makes rem -1, so max age falls back to the plain
			// validity.
			final int rem = (browserTime.longValue() > 0) ? (int) (browserTime.longValue() - System.currentTimeMillis()) 
					: browserTime.intValue();
			tempTicket = CSPersistenceAPIImpl.generateTempToken(request, user, userData, true, getTempTokenValidity(), tokenType.name());
			IAMCookie cookie = new IAMCookie("_iamtt", tempTicket);
			cookie.setHttpOnly(true);
			if(sameSiteCookie != null) {
				cookie.setSameSiteCookie(sameSiteCookie);
			}
			cookie.setSecure(true);
			cookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
			// Max age is validity plus the offset when the offset is positive. For example, a
			// validity of 300 and an offset of 40 give 340.
			cookie.setMaxAge((rem>0) ? rem+getTempTokenValidity() : getTempTokenValidity());
			response.setCookie(cookie);
		} catch (IAMException e) {
			logger.log(Level.WARNING, "Exception occured while generating and setting temp token cookie : "+userData, e);
		}
		return tempTicket;
	}

	public static boolean isTokenPairTempTokenValid(long createdTime) {
		// The configured value is in seconds and becomes milliseconds, so the default 120 gives
		// 120000. The boundary is inclusive.
		final long time = (IAMUtil.getInt(AccountsConfiguration.getConfiguration("tokenpair.tmptoken.validity", "120")) * 1000);
		return (System.currentTimeMillis() - createdTime) <= time;

	}

	public static boolean isMFAEnabled(User user) {
		if(user != null && Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.mfa.beta", "false"))) {
			// Beta MFA needs the beta flag, a configured ZOID list, a user preference with
			// isUsingApp, and the user's ZOID in that list. Every other case falls through to the
			// global flag.
			final String zoids = AccountsConfiguration.getConfiguration("enable.mfa.zoids", null);
			final UserPreference up = isValid(zoids) ? user.getUserPreference() : null;
			if(up != null && up.isUsingApp()) {
				try {
					// A non-numeric entry throws, which ends the scan and skips any entries after
					// it.
					final String[] zoidArray = zoids.split(",");
					for (String zoid : zoidArray) {
						if(Long.parseLong(zoid) == user.getZOID()) {
							return true;
						}
					}
				} catch(Exception ex) {
					logger.log(Level.WARNING, "Exception while checking user MFA status", ex);
				}
			}
		}
		// Unlike the beta flag read with parseBoolean, this compares exactly, so only lowercase
		// "true" enables MFA.
		return "true".equals(AccountsConfiguration.getConfiguration("enable.mfa", "false"));
	}

	/**
	 * Returns -1 when no cache entry exists. Returns 0 when the window has expired or the cached
	 * monitor is not valid. Otherwise returns the stored count.
	 */
	public static int getUnverifiedCountryBasedSignupCount(String countryCode) {
		int count = 0;
		String countryCodeHitCount = cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL,
				MemCacheConstants.getCountryCodeSignupThresholdkey(countryCode));
		long initialTime = -1;
		if (!isValid(countryCodeHitCount)) {
			return -1;
		}
		SpamMonitor monitor = (SpamMonitor) deserializeToObject(countryCodeHitCount);
		if (IAMUtil.isValid(monitor)) {
			count = monitor.getCount();
			initialTime = monitor.getInitialisedTime();
			int durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("captcha.monitor.limit.duration.hours", "3"));
			// toHours truncates, so with the default of 3 an elapsed time of 2h59m still counts as
			// inside the window.
			long timediff = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - initialTime);
			if (timediff >= durationInConfig) {
				count = 0;// it is to return count 0 as limit duration as expired
			}
			return count;
		}
		return count;
	}
}
