package com.adventnet.iam.internal;
import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.servlet.SpamMonitor;
import com.adventnet.zoho.Main;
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
import com.zoho.resource.util.ThreadLocalObjects;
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

/*
 * Helpers for user access checks, Redis message templates and notifications,
 * temp token cookies, country based signup counters, error and success JSON
 * responses, and org-type support checks.
 */
public class Util
{
	public static final Logger logger  =   Logger.getLogger(Util.class.getName());

    	public static ServiceInternalAPI SERVICEAPI  = null;
	public static UserInternalAPI USERAPI  = null;

	public static CacheInternalAPI cacheInternalAPI =  null;

    	public static String numberofsuccessSignInHappenedFromDifferentCountry = "Number of account accessed from different country";

	/**
	 * A null user never matches, and an empty roles array matches any other user. Role ids come
	 * from the user's roles in the AaaServer service and are compared to roles by name.
	 */
	public static boolean isUserinIAMRole(User currentUser, String[] roles) throws IAMException{
		if(currentUser == null) { return false; }
		if(roles.length == 0) { return true;}
		String roleIds = ProtoUtil.getUserRoleIds(currentUser,SERVICEAPI.getService("AaaServer").getServiceName());
		if(!IAMUtil.isValid(roleIds))
		{
			return false;
		}
		String[] rs = roleIds.split(",");
		List<String> rolesList = Arrays.asList(roles);
		for(String rid: rs)
		{
			if(isValid(rid.trim())&&rolesList.contains(SERVICEAPI.getRole(Integer.parseInt(rid)).getRoleName())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Keys missing from src are skipped. Keys present in both overwrite the value in dest.
	 */
	public static void copyJSONProperties(JSONObject src, JSONObject dest, String[] keys) throws JSONException {
		for(String key : keys) {
			if(src.has(key)) {
				dest.put(key, src.get(key));
			}
		}
	}
	/**
	 * Only counts a sign-in whose country differs from the user's registered country. Empty or
	 * private IPs are ignored, and every exception is logged and swallowed.
	 */
	public static void userAccessDetails(String zuid, String currentIpaddress, String userAgent, String login_status, int request_type)
	{
		String currentCountryCode=null;
		String userRegisteredCountryCode=null;
		String userRegisteredipAdrress=null;
		String protocol=null;
          IPInfo currentipinfo = null;
		IPInfo userRegisteredIPinfo = null;
		try
		{
		if(!isValid(currentIpaddress)||IAMUtil.isPrivateIP(currentIpaddress))
		{
			if(logger.isLoggable(Level.FINE))
			{logger.log(Level.FINE,"@@@@@UserAccessDetails:Internal ip is coming for the user-zuid:{0}::ipaddress{1}",new Object[]{zuid,currentIpaddress});
			}
			return ;
		}
		if(request_type != -1)
		{
			// Codes other than 1 to 3, including -1, leave protocol null.
			switch (request_type)
			{
				case 1:
					protocol ="web";
					break;
				case 2:
					protocol ="api_verify_password";
					break;
				case 3:
					protocol ="api_verify_apppassword";
					break;	
			}
		}
		if(isValid(zuid)){
		User  user = USERAPI.getUser(Long.valueOf(zuid));
		userRegisteredipAdrress= user.getProperty("IP_ADDRESS");
		userRegisteredCountryCode = user.getCountry();
		currentipinfo  = IPInfo.getIPInfo(currentIpaddress);
		if(currentipinfo!=null)
		{
			currentCountryCode=currentipinfo.getCountryCode();
		}
		// The registration IP is used as a fallback only when the profile has no country and that
		// IP is public.
		if(!isValid(userRegisteredCountryCode) && isValid(userRegisteredipAdrress) && !IAMUtil.isPrivateIP(userRegisteredipAdrress))
		{
			userRegisteredIPinfo =IPInfo.getIPInfo(userRegisteredipAdrress);
			if(userRegisteredIPinfo!=null)
			{
				userRegisteredCountryCode=userRegisteredIPinfo.getCountryCode();
			}
		}
		// The comparison ignores case. If either country is unknown, nothing is counted.
		if(isValid(userRegisteredCountryCode)&&isValid(currentCountryCode)&&!currentCountryCode.equalsIgnoreCase(userRegisteredCountryCode))
		{
			AccountsSetup.getInstance().incrementAuditStats(Util.numberofsuccessSignInHappenedFromDifferentCountry);
			if(logger.isLoggable(Level.FINE))
			{logger.log(Level.FINE,"@@@@@UserAccessDetails:Notified antispam-zuid:{0}::ipaddress{1}",new Object[]{zuid,currentIpaddress});
			}
		}
		}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"@@@@@UserAccessDetails: Exception while notifying antispam  :: {0}", e);
		}
	}
	//---- Methods for Redis Message ----
	private static HashMap<String,RedisMessageProto.IAMNotification.Builder> templateMap = null; 
	public static Collection<String> getRedisMessageTemplates(){
		if(templateMap == null){
			initRedisMessageTemplates();
		}
		return templateMap.keySet();
	}
	public static RedisMessageProto.IAMNotification.Builder getRedisMessageTemplate(String tempName){
		if(templateMap == null){
			initRedisMessageTemplates();
		}
		// Callers get the shared template builder, not a copy. Each call stamps its created time
		// with the current time.
		return templateMap.get(tempName).setCreatedtime(System.currentTimeMillis());
	}

	/**
	 * Callers check templateMap without the lock, so the check is repeated here. A thread that
	 * waited on the lock then returns if the map is already loaded.
	 */
	private static synchronized void initRedisMessageTemplates(){
		if(templateMap != null){
			return;
		}
		try{
			// The map is assigned before the file is read. A failed or partial load leaves this
			// map in place, and loading is not tried again.
			templateMap = new HashMap<String,RedisMessageProto.IAMNotification.Builder>();
			String templatePath = Main.getIAMPath() + "/template/redismessage.tpl";
			JSONObject obj = new JSONObject(Main.loadAsString(templatePath));
			Iterator<String> keys = obj.keys();
			while(keys.hasNext()){
				String key = keys.next();
				RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
				JSONObject conf = obj.getJSONObject(key);
				// getString throws when handler or method is missing. The catch then ends the
				// load, keeping only the templates added so far.
				builder.setHandler(conf.getString("handler"));
				builder.setMethod(conf.getString("method"));
				builder.setSource("AaaServer");
				templateMap.put(key, builder);
			}
		}catch(Exception e){
			logger.log(Level.WARNING, "Error in loading redis message templates");
		}
	}

	/**
	 * A broadcast goes to GLOBAL instead of the named service. The method is always clearCache.
	 */
	public static long notifyViaRedisMessage(String serviceName, String param, boolean isBroadCast) {
		String dest = serviceName;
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
	 * Splits values into consecutive batches, for example 5 values with batchSize 2 give
	 * [[a,b],[c,d],[e]]. A list no longer than batchSize comes back as the same list object,
	 * wrapped. A batchSize of 0 with a non-empty list throws ArithmeticException at the capacity
	 * division.
	 */
	public static <T> List<List<T>> splitValues(List<T> values, int batchSize) {
		if (values.size() <= batchSize) {
			List<List<T>> list = new ArrayList<>(1);
			list.add(values);
			return list;
		}

		List<List<T>> splittedValues = new ArrayList<>((values.size() / batchSize));
		List<T> tmpZSOIDs = new ArrayList<>(batchSize);
		for (T value : values) {
			// A full batch is stored only when the next value arrives, so the last batch has to be
			// added after the loop.
			if (tmpZSOIDs.size() == batchSize) {
				splittedValues.add(tmpZSOIDs);
				tmpZSOIDs = new ArrayList<>(batchSize);
			}
			tmpZSOIDs.add(value);
		}
		if (!tmpZSOIDs.isEmpty()) {
			splittedValues.add(tmpZSOIDs);
		}
		return splittedValues;
	}

	public static boolean isCommonFSEnabledFor(String provider){
		if(provider != null) {
			if(AccountsConstants.IdentityProvider.ZOHO.name().equalsIgnoreCase(provider)) {
				return false;
			}
			// The ZOHO provider is always false. Other providers read
			// "<provider>.commonfs.enable", which defaults to false.
			return (Boolean) AccountsConfiguration.getConfigurationTyped(provider.toLowerCase()+".commonfs.enable", false);
		}
		return false;
	}

	public static AccountsProto.Account.User.AuthToken getTempAuthTokenFromThreadLocal() {
		Object token = ThreadLocalObjects.getThreadLocal("temp_authtoken");
		if(token instanceof AccountsProto.Account.User.AuthToken) {
			return (AccountsProto.Account.User.AuthToken) token;
		}
		return null;
	}

	public static JSONObject getTempAuthTokenDataFromThreadLocal() {
		try {
			AccountsProto.Account.User.AuthToken at = getTempAuthTokenFromThreadLocal();
			if(at == null || !at.hasAuthTokenDetails()) {
				return null;
			}
			return new JSONObject(at.getAuthTokenDetails().getDetails());
		}catch(Exception e) {
			logger.log(Level.WARNING, "Error while getting user data from threadlocal :: ", e);
		}
		return null;
	}

	private static int tempTokenValidity = -1;
	public static int getTempTokenValidity() {
		if((tempTokenValidity == -1)) {
			// The configured minutes are converted to seconds, so 10 becomes 600. The value -1
			// means not yet loaded.
			tempTokenValidity = AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60;
		}
		return tempTokenValidity;
	}
	
	
	
	public static void clearTempToken(HttpServletRequest request, HttpServletResponse response, AccountsConstants.TokenType tokenType) {
		String digest = IAMUtil.getCookie(request, "_iamtt");
		if(isValid(digest)) {
			// The cookie is removed before the stored token is deleted. A deletion failure is only
			// logged at FINE, and the cookie stays removed.
			IAMUtil.removeCookie(request, response, "_iamtt");
			try {
				CSPersistenceAPIImpl.deleteTempToken(digest);
			}catch(Exception e) {
				logger.log(Level.FINE, "@@@@Federated Signin Exception while deleting data from Auth token : ", e);
			}
		}
	}

	public static void clearDigestToken(HttpServletRequest request, IAMResponse response) {
		response.removeCookie("_iamoi");
	}

	public static boolean isRebrandSupported(String serviceName) {
		if(serviceName != null) {
			return AccountsConfiguration.SEND_IAM3_MAIL_TEMPLATES.checkCommaSpearatedList(serviceName, false);
		}
		return false;
	}

	public static void sendExceptionAlert(Exception e, int count, String smsInfo) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// The stack trace is written into the HTML mail body.
		e.printStackTrace(printWriter);
		printWriter.flush();	
		
		String message = "Hello team,<br><br> An Exception has occurred in the app server: <b>"+ com.zoho.accounts.internal.util.Util.getIpAddress() +"</b> on <b>"+new Date(System.currentTimeMillis())+"</b> while sending SMS."
		+"<br><br>Total Exception Count: <b>"+count+"</b>."
		+"<br>"+smsInfo
		+"<br><br>";	
		message+="<b>Exception Trace</b> : <br>Exception in SMSQueue "+writer.toString();
		message+="<br><br>Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is generated from Zoho Accounts.<br><br>";
		com.zoho.accounts.internal.util.Util.sendAlarm("[IAM - Alert] Error while sending SMS",message);
	}

	public static void sendThreadHungAlert(String smsInfo) {
		String message = "Hello team,<br><br> While trying to send SMS, a thread got hung. The thread has been terminated now.<br><br>";
		message+="<b>Related details:</b><br>App server: <b>"+ com.zoho.accounts.internal.util.Util.getIpAddress() +"</b><br>Time of hang: <b>"+ new Date(System.currentTimeMillis())+"</b><br>"+smsInfo+"<br><br>";
		message+="Regards,<br>Zoho Accounts Team.<br><br>This e-mail is generated from Zoho Accounts.<br><br>";		
		com.zoho.accounts.internal.util.Util.sendAlarm("[IAM - Alert] Thread hung while sending SMS",message);
	}
	public static void sendJsonExceptionErrorResponse(HttpServletResponse response, Exception e){	
		try {
			JSONObject jsonresp = new JSONObject();	
			jsonresp.put("status", "error");	
			jsonresp.put("cause", "exception");	
			jsonresp.put("message", e);	
			response.setContentType("application/json");	
			response.getWriter().print(jsonresp);
		}catch (Exception exception) {	
			logger.log(Level.WARNING,"Exception occured when sending json exception error response ::",exception);	
		}	
	}
	
	public static void setErrorResponse(HttpServletResponse response, String message) {
		setErrorResponse(response, null, message, new JSONObject());
	}

	public static void setErrorResponse(HttpServletResponse response, String code, String message) {
		setErrorResponse(response, code, message, new JSONObject());
	}
	/**
	 * The given json is modified in place. Its status becomes error, and an empty code or message
	 * is left out.
	 */
	public static void setErrorResponse(HttpServletResponse response, String code, String message, JSONObject json) {
		try {
			json.put("status", "error");
			if(isValid(code)) {
				json.put("code", code);
			}
			if(isValid(message)) {
				json.put("message", message);
			}
			// Error responses go out as text/plain, while success responses use application/json.
			response.setHeader("Content-Type", "text/plain");
			response.getWriter().print(json.toString());
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception occured while setting error response. message: " + message, e);
		}
	}

	public static void setSuccessResponse(HttpServletResponse response, JSONObject json) {
		setSuccessResponse(response, null, null, json);
	}

	public static void setSuccessResponse(HttpServletResponse response, String redirecturl, String message) {
		setSuccessResponse(response, redirecturl, message, new JSONObject());
	}
	public static void setSuccessResponse(HttpServletResponse response, String redirecturl, String message, JSONObject json) {
		try {
			json.put("status", "success");
			if(isValid(redirecturl)) {
				json.put("redirecturl", redirecturl);
			}
			if(isValid(message)) {
				json.put("message", message);
			}
			response.setContentType("application/json");
			response.getWriter().print(json.toString());
		} catch (Exception e) {
			logger.log(Level.WARNING,"JSONException occured while setting error response. redirecturl : "+redirecturl+"message: " + message, e);
		}
	}

	public static String setTempTokenCookie(HttpServletRequest request, HttpServletResponse response, String userData, AccountsConstants.TokenType tokenType, User user) {
		return setTempTokenCookie(request, response, userData, tokenType, user, Long.valueOf(-1));
	}
	public static String setTempTokenCookie(HttpServletRequest request, HttpServletResponse response, String userData, AccountsConstants.TokenType tokenType, User user, Long browserTime) {
		return setTempTokenCookie(request, new IAMResponse(response), userData, tokenType, user, browserTime);
	}
	public static String setTempTokenCookie(HttpServletRequest request, IAMResponse response, String userData, AccountsConstants.TokenType tokenType, User user, Long browserTime) {
		return setTempTokenCookie(request, response, userData, tokenType, user, browserTime, null);
	}
	public static String setTempTokenCookie(HttpServletRequest request, IAMResponse response, String userData, AccountsConstants.TokenType tokenType, User user, Long browserTime, IAMCookie.SameSiteCookie sameSiteCookie) {
		// Stays empty, and no cookie is set, when token generation throws IAMException.
		String tempTicket = "";
		try {
			// A positive browserTime gives its distance from now in milliseconds. Otherwise
			// browserTime itself is used, and the default of -1 makes rem -1.
			int rem = browserTime.longValue() > 0 ? (int)(browserTime - System.currentTimeMillis()) : browserTime.intValue();

			tempTicket = CSPersistenceAPIImpl.generateTempToken(request, user, userData, true, getTempTokenValidity(), tokenType.name());
			IAMCookie cookie = new IAMCookie("_iamtt", tempTicket);
			// HttpOnly keeps the cookie from page scripts, and Secure limits it to HTTPS.
			cookie.setHttpOnly(true);
			if(sameSiteCookie != null) {
				cookie.setSameSiteCookie(sameSiteCookie);
			}
			cookie.setSecure(true);
			cookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
			// The extra lifetime is added only when rem is positive. With the default browserTime
			// of -1 and a validity of 600, max age is 600.
			cookie.setMaxAge(rem > 0 ? rem+getTempTokenValidity() : getTempTokenValidity());
			response.setCookie(cookie);
		}catch (IAMException e) {
			logger.log(Level.WARNING,"Exception occured while generating and setting temp token cookie : " + userData, e);
		}
		return tempTicket;
	}

	public static boolean isTokenPairTempTokenValid(long createdTime) {
		// The configuration is in seconds, so the default 120 gives 120000 ms. A token exactly at
		// the limit still counts as valid.
		long time = IAMUtil.getInt(AccountsConfiguration.getConfiguration("tokenpair.tmptoken.validity", "120")) * 1000;
		if(System.currentTimeMillis() - createdTime <= time) {
			return true;
		}
		return false;
	}

	/**
	 * The beta path returns true only for users who use the app and whose ZOID is in the
	 * configured list. A non-numeric entry stops the scan. Every other case falls back to the
	 * global enable.mfa flag.
	 */
	public static boolean isMFAEnabled(User user) {
		if(user != null && Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.mfa.beta", "false"))) {
			String zoids = AccountsConfiguration.getConfiguration("enable.mfa.zoids", null);
			UserPreference up = isValid(zoids) ? user.getUserPreference() : null;
			if(up != null && up.isUsingApp()) {
				try {
					String[] zoidArray = zoids.split(",");
					for(String zoid : zoidArray) {
						if(Long.parseLong(zoid) == user.getZOID()) {
							return true;
						}
					}
				}catch(Exception ex) {
					logger.log(Level.WARNING,"Exception while checking user MFA status", ex);
				}
			}
		}
		return "true".equals(AccountsConfiguration.getConfiguration("enable.mfa", "false"));
	}
	
	/**
	 * Returns -1 when there is no cache entry, so callers can tell it apart from a real count of
	 * 0.
	 */
	public static int getUnverifiedCountryBasedSignupCount(String countryCode) {
		int count = 0;
		String countryCodeHitCount=	cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCountryCodeSignupThresholdkey(countryCode));
		long initialTime = -1;
		if(!isValid(countryCodeHitCount)) {
			return -1;
		}
		SpamMonitor monitor = (SpamMonitor)deserializeToObject(countryCodeHitCount);
		if(IAMUtil.isValid(monitor))
		{
			count = monitor.getCount();
			initialTime = monitor.getInitialisedTime();
			int durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("captcha.monitor.limit.duration.hours","3"));
			long timediff  =  TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis()-initialTime); 
			// Once the window has passed, 0 is reported, but the cached entry itself is left
			// unchanged.
			if(timediff >= durationInConfig)
			{
				count = 0; // reset the count 
			}
		}
		return count;
	}
	
	public static void changeCountrySignupCount(HttpServletRequest request, boolean increaseCount) {
		String countryCode = null;
		try {
			IPInfo ipInfo=IPInfo.getIPInfo(request.getRemoteAddr());
			if(ipInfo!=null) {
				countryCode=ipInfo.getCountryCode();
			}	
			String countryCodeHitDetails =	cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCountryCodeSignupThresholdkey(countryCode));
			int count = 1;
			long initialTime = System.currentTimeMillis();
			long durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("captcha.monitor.limit.duration.hours","3"));
			SpamMonitor monitor = null;
			if(isValid(countryCodeHitDetails)) {
				monitor = (SpamMonitor)deserializeToObject(countryCodeHitDetails);
				if(IAMUtil.isValid(monitor)) {
					count = monitor.getCount();
					initialTime = monitor.getInitialisedTime();
					// toHours truncates, so 1 hour 50 minutes counts as 1 hour elapsed.
					long timediff  =  TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis()-initialTime); 
					if(timediff >= durationInConfig) {
						count = 0;  // reset the count 
						timediff = 0;
					}
					if(increaseCount) {
						monitor.incrementCount();
					}else {
						monitor.decrementCount();
					}
					// The cache expiry is set to whatever is left of the original window. For a 3
					// hour window with 1 hour elapsed, the entry expires in 2 hours. After a
					// reset, timediff is 0, so the full duration applies.
					durationInConfig = durationInConfig - timediff; // config - time taken previously
				}
			}else {
				// A first entry starts at count 1 with the current time, whatever increaseCount
				// is.
				monitor = new SpamMonitor(count, initialTime);
			}
			cacheInternalAPI.upsertWithExpiry(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCountryCodeSignupThresholdkey(countryCode), serializeObject(monitor), TimeUnit.HOURS.toMillis(durationInConfig));
		}catch(Exception e) {
			logger.log(Level.WARNING,"Exception occured while changing country specific unverified signup count. countryCode:: " + countryCode, e);
		}
	}
	public static boolean isAddDisabledServiceOrgSupported(int orgType) {
		// orgType is matched by its decimal string against the comma separated configuration.
		return AccountsConfiguration.ADD_DISABLED_SERVICEORG_SUPPORTED_TYPES.checkCommaSpearatedList(String.valueOf(orgType), false);
	}
	
	public static boolean isOrgConversionSupportedService(int orgtype) {
		return isMigrateToOrgSupported(orgtype) || isConvertToOrgSupported(orgtype);
	}
	
	public static boolean isMigrateToOrgSupported(int orgType) {
		// The configured value is cast without a check, and orgType is boxed to Integer. Only
		// Integer elements in the list can match.
		List<Integer> types =  (List<Integer>) AccountsConfiguration.SORG_MIGRATE_TO_ORG_SUPPORTED_TYPES.getValue();
		if(types.contains(orgType)) {
			return true;
		}
		return false;
	}
	
	public static boolean isConvertToOrgSupported(int orgType) {
		List<Integer> types =  (List<Integer>) AccountsConfiguration.MIGRATE_TO_ORG_ENABLED_TYPES.getValue();
		if(types.contains(orgType)) {
			return true;
		}
		return false;
	}
	
	public static boolean isUpdateAdminRoleSupported(int orgType) {
		List<Integer> types =  (List<Integer>) AccountsConfiguration.UPDATE_ADMIN_ROLE_SYNC_SUPPORTED_TYPES.getValue();
		if(types.contains(orgType)) {
			return true;
		}
		return false;
	}
	
	public static boolean isModeratorAllowedToMigrate(int orgType) {
		List<Integer> types =  (List<Integer>) AccountsConfiguration.MODERATOR_MIGRATE_ALLOWED_TYPES.getValue();
		if(types.contains(orgType)) {
			return true;
		}
		return false;
	}
}
