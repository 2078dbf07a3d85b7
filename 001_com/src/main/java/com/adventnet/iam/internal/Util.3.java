package com.adventnet.iam.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.csvreader.CsvReader;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;

public class Util {

	private static String[] supportedAuthScopes = null;
	public static final Logger logger = Logger.getLogger(com.adventnet.iam.internal.Util.class.getName());

	public static ServiceInternalAPI SERVICEAPI = null;
	public static UserInternalAPI USERAPI = null;
	private static Pattern blockedUsersPattern = null;
	private static String staticVersion = null;
	
	/**
	 * Returns the header row joined by commas with a trailing newline, e.g. "a,b\n". Any exception
	 * is logged, and whatever was built so far, usually "", is returned.
	 */
	public static String getCSVHeadersWithNoTags(String fileStr) {
		String result = "";
		try {
			StringReader stringReader = new StringReader(fileStr);
			CsvReader csvreader = new CsvReader(new BufferedReader(stringReader));
			if (!csvreader.readHeaders()) {
				result = "Invalid file (Header Not Found)";
			} else {
				String[] headers = csvreader.getHeaders();
				for (String header : headers) {
					result += header + ",";
				}
				result = result.substring(0, result.length() - 1) + "\n";
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, null, ex);
		}
		return result;
	}
	

	/**
	 * The pattern is compiled on every call, so configuration changes apply at once. matches()
	 * requires the whole domain to fit the pattern. A null domain ends in the catch block and
	 * returns false.
	 */
	public static boolean isZohoDomain(String domain) {
		try {
			Pattern zohoDomainPattern = Pattern.compile(AccountsConfiguration.getConfiguration("zoho.domain.pattern", ".*\\.zoho.com"));
			return zohoDomainPattern.matcher(domain).matches();
		} catch (Exception e) {
			logger.log(Level.WARNING, null, e);
		}
		return false;
	}

	/**
	 * The app resource property takes priority over the configuration value, which defaults to
	 * "zoho". The result is always lower-cased.
	 */
	public static String getPartnerName() {
		String partnerName = AccountsSetup.getInstance().appResourcesSetProperty("partner.name");
		return IAMUtil.isValid(partnerName) ? partnerName.toLowerCase() : AccountsConfiguration.getConfiguration("partner.name", "zoho").toLowerCase();
	}

	public static boolean isZoho() {
		return "zoho".equalsIgnoreCase(getPartnerName());
	}
	
	private static boolean isOnPremiseBuild = false ;
	
	public static String getCustomCssUrl(String zaid) {
		return null;
	}
	
	public static void setIsOnPremiseBuild(boolean value) {
		isOnPremiseBuild = value ;
	}
	
    public static boolean isOnPremise(){
		logger.log(Level.FINE, "@@@ Returing Onprem status ::: {0}", isOnPremiseBuild);
		return isOnPremiseBuild;
	}

	public static boolean isArattai() {
		return "arattai".equalsIgnoreCase(getPartnerName());
	}

	/**
	 * A null list means no restriction and allows every address. An empty list allows none.
	 */
	public static boolean isIPInRange(java.util.List<com.adventnet.iam.IPRange> ipRanges, String ipAddress) throws com.adventnet.iam.IAMException {
		if (ipRanges == null) {
			return true;
		}
		long ipInLong = com.adventnet.iam.security.IPUtil.IP_LONG(ipAddress);
		for (com.adventnet.iam.IPRange ipRange : ipRanges) {
			if (ipRange.isWithinRange(ipInLong)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns -1 when the scope name is unknown for the service or the ticket carries no scopes.
	 * It throws only when the ticket has scopes but none equals the requested scope or its parent.
	 * The first ticket scope that matches either one wins, so ticket order decides which ID is
	 * returned.
	 */
	public static int getAllowedScopeIDForISCTicket(String iscTicket, int serviceID, String requestedISCScopeName, boolean internal) throws com.adventnet.iam.IAMException {
		int scopeID = -1;
		com.adventnet.iam.ISCScope requestedISCScope = CSPersistenceAPIImpl.getISCScope(serviceID, requestedISCScopeName, internal);
		java.util.List<com.adventnet.iam.ISCScope> iscTicketScopes = requestedISCScope != null ? CSPersistenceAPIImpl.getISCTicketScopes(iscTicket) : null;
		if (iscTicketScopes != null && !iscTicketScopes.isEmpty()) {
			int requestedScopeID = requestedISCScope.scopeID;
			int requestedScopeParentID = requestedISCScope.parentScopeID;
			for (com.adventnet.iam.ISCScope ticketScope : iscTicketScopes) {
				int ticketScopeID = ticketScope.scopeID;
				if (ticketScopeID == requestedScopeID) {
					scopeID = requestedScopeID;
					break;
				} else if (ticketScopeID == requestedScopeParentID) {
					scopeID = requestedScopeParentID;
					break;
				}
			}

			if (scopeID == -1) {
				throw new com.adventnet.iam.security.IAMSecurityException("ISCSCOPE_MISMATCH");
			}
			return scopeID;
		}
		return scopeID;
	}

	public static long getISCTicketsThreshold() {
		return com.adventnet.iam.IAMUtil.getLong(AccountsConfiguration.getConfiguration("isctickets.threshold", "10"));
	}

	public static long getIAMTicketsThresholdForWebLogin() {
		return com.zoho.accounts.AccountsConfiguration.WEBLOGIN_MAX_THRESHOLD.toLongValue();
	}
	
	public static long getIAMTicketsThresholdForMonitorAccountWebLogin() {
		return com.zoho.accounts.AccountsConfiguration.WEBLOGIN_MAX_MONITORACCOUNT_THRESHOLD.toLongValue();
	}
	
	/**
	 * Monitored accounts get their own limit, and no policy is applied to them. Other users get
	 * the smaller of the web-login limit and any MAX_SESSION_ALLOWED policy. For example, a limit
	 * of 20 with a policy of 5 gives 5.
	 */
	public static long getUserWebSessionThreshold(String zuid) {
		long webThresh = -1;
		if(UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuid)) {
			webThresh = getIAMTicketsThresholdForMonitorAccountWebLogin();
			return webThresh;
		}
		else {
			webThresh =  getIAMTicketsThresholdForWebLogin();
		}
		String polThresh = getHighPriorityAuthPolicy(zuid,"MAX_SESSION_ALLOWED");
		if(IAMUtil.isValid(polThresh)) {
			webThresh = Math.min(webThresh, IAMUtil.getLong(polThresh));
		}
		return webThresh;
	}
	
	public static boolean isValidPartnerEmailId(String emailId, String provider) {
		return com.adventnet.iam.IdentityProvider.isValidIDPEmailID(emailId, provider);
	}

	/**
	 * The IDP is looked up in this order: the thread-local temp token, then the request attribute,
	 * then the sign-in mode stored with the thread's auth token. The first valid name stops the
	 * search.
	 */
	public static com.zoho.accounts.AccountsConstants.IdentityProvider getIDP(HttpServletRequest request) {
		String idpname = null;
		//check for temp token in threadlocal
		org.json.JSONObject fsJson = com.zoho.accounts.internal.fs.FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
		if(fsJson !=null) {
			idpname = fsJson.optString("zoho.idp");
		}
		if(!isValid(idpname)) {
			idpname = (String) request.getAttribute("zoho.idp");
			if(!isValid(idpname)) {
				//fall back to the mode of sign-in stored with the thread's auth token
				com.zoho.accounts.AccountsProto.Account.User.AuthToken authToken = (com.zoho.accounts.AccountsProto.Account.User.AuthToken) com.zoho.resource.util.ThreadLocalObjects.getThreadLocal("token");
				if(authToken != null) {
					String details = authToken.getAuthTokenDetails().getDetails();
					org.json.JSONObject json = new org.json.JSONObject(details);
					if(json.has("params") && json.optString("params")!=null) {
						String mos = new com.zoho.accounts.internal.signin.SignInParams(new org.json.JSONObject(json.optString("params"))).getModeOfSigninV1();
						if(IAMUtil.isValid(mos)) {
							// The second dash-separated part is read as the numeric primary
							// sign-in mode. Its IDP is returned directly, so an unknown code gives
							// null rather than falling through to the later checks.
							String[] mosArray = mos.split("-");
							if(mosArray.length > 1) {
								com.zoho.accounts.AccountsConstants.SignInPrimaryModes sininMode = com.zoho.accounts.AccountsConstants.SignInPrimaryModes.valueOfInt(IAMUtil.getSafeInt(mosArray[1]));
								return sininMode !=null ? sininMode.getIDP() : null;
							}
						}
					}
				}
			}
		}
		if(isValid(idpname)) {
			return com.zoho.accounts.AccountsConstants.IdentityProvider.valueOfString(idpname);
		}
		return null;
	}
	
	/**
	 * The current user's language, or the supported default when no user is present, gives
	 * "ln=<code>".
	 */
	public static String getErrorQS(){		
		String lang =  IAMUtil.getCurrentUser()!=null?IAMUtil.getCurrentUser().getLanguage():null;	
		String param = "ln="+getSupportedLanguageCode(lang);
		return param;
	}

	/**
	 * The current time is encrypted with the ZID as key, so two calls give different tokens.
	 * Returns null if encryption fails.
	 */
	public static String generateUniqueToken(long ZID) {
		try {
			long time = System.currentTimeMillis();
			String secretValue = IAMUtil.encrypt(ZID + "", time + "");
			return secretValue;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, null, ex);
		}
		return null;
	}
	/**
	 * Only the configuration is re-read here. If the key is absent, the cached version is kept.
	 */
	public static void reinitVersion() {
		String staticVersiontmp = loadVersion(true);
		if(staticVersiontmp != null) {
		staticVersion = staticVersiontmp;
		}
	}
	/**
	 * A null result is not cached, so the next call loads again.
	 */
	public static String getVersion() {
		if(staticVersion != null) {
			return staticVersion;
		}
		staticVersion = loadVersion(false);
		return staticVersion;
	}
	/**
	 * A configured iam.static.version wins. Otherwise StaticVersion is read from zohoaccounts.txt.
	 * A read failure returns null.
	 */
	private static String loadVersion(boolean checkOnlyConf) {
		String staticVersiontemp = null;	
		if(AccountsConfiguration.getConfiguration("iam.static.version") != null) {
			staticVersiontemp = AccountsConfiguration.getConfiguration("iam.static.version", "v1");
		}
		if(checkOnlyConf) {
			return staticVersiontemp;
		}
		java.io.FileInputStream fis = null;
		try {
			if(staticVersiontemp == null) {
			Properties properties = new Properties();
			fis = new java.io.FileInputStream(com.adventnet.zoho.Main.getConfPath()+"/../blog/zohoaccounts.txt");
			properties.load(fis);
			staticVersiontemp = (String)properties.get("StaticVersion");			
		}
		}catch (Exception ex) {
			logger.log(Level.WARNING, null, ex);
			return staticVersiontemp;
		}
		finally
		{
			com.zoho.resource.util.RESTUtil.safeClose(fis);	
		}
		return staticVersiontemp;
	}
	

	public static boolean isEnabledPartnerAccountStatic(com.adventnet.iam.VO partnerAccountConfiguration) {
		return partnerAccountConfiguration != null && "true".equalsIgnoreCase(partnerAccountConfiguration.getProperty("enable.partnerdomain.iamstatic"));
	}
	
	/**
	 * Returns false only when the user has an account in that service and it is disabled. A null
	 * name, an unknown service or a missing account all count as enabled.
	 */
	public static boolean isAccountEnabled(long ZUID, String serviceName) throws com.adventnet.iam.IAMException {
		if(serviceName != null) {
			Service service = SERVICEAPI.getService(serviceName);
			if(service != null) {
		        UserAccount ua = USERAPI.getAccount(ZUID, service.getServiceId());
		        if(ua != null && !ua.isEnabled()) {
		            return false;
		        }
			}
		}
        return true;
    }
	public static final char [] hexChars= {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    /**
     * Each byte becomes two uppercase hex digits, with the high nibble first. For example, 0x3C
     * gives "3C" and 0xFF gives "FF". Masking before the shift keeps a negative byte from
     * producing a negative index.
     */
    public static String  toHexString(byte [] bytes) {
		StringBuilder buf = new StringBuilder();
        int len = bytes.length;
        int high = 0;
        int low = 0;
        for(int i=0;i<len;i++) {
            high = ( bytes[i] & 0xf0)>>4;
            low = (int)bytes[i] & 0x0f;
			buf.append(hexChars[high]);
			buf.append(hexChars[low]);
		}
		return buf.toString();
	}
	
	/**
	 * The pattern is compiled once on first use, so later configuration changes are not picked up.
	 * The input is lower-cased and must match in full. A null input throws.
	 */
	public static boolean isUserNameBlocked(String usernameORemail ){
		if(blockedUsersPattern  == null ){
			String blockedUserName = AccountsConfiguration.getConfiguration("blocked.user.pattern", "");
			blockedUsersPattern = Pattern.compile(blockedUserName);
		}
		return blockedUsersPattern.matcher(usernameORemail.toLowerCase()).matches();
	}

	public static String getDefaultDateFormat(){
		return AccountsConfiguration.getConfiguration("default.dateformat", "MMM d, yyyy HH:mm:ss zzz");
	}

	public static String getDefaultSMSDateFormat(){
		return AccountsConfiguration.getConfiguration("default.sms.dateformat", "MMM d, HH:mm");
	}
	
	public static String getDefaultLanguage(){
		return AccountsConfiguration.getConfiguration("default.language", "en");
	}
	
	public static String getDefaultCountry(){
		return AccountsConfiguration.getConfiguration("default.country", null);
	}
	
	public static String getDefaultTimeZone(){
		return AccountsConfiguration.getConfiguration("default.timezone", TimeZone.getDefault().getID());		
	}

	public static String getBlockedEmailDomain(){
		return (String) AccountsConfiguration.BLOCKED_EMAIL_DOMAIN.getValue();		
	}
	
	/**
	 * The array is cached once the key is found. Until then, each call reads the configuration
	 * again. Entries are not trimmed, so spaces after commas stay part of a scope name.
	 */
	public static String[] getSupportedAuthScopes(){
		if(supportedAuthScopes == null){
			String tmpAuthScopes = AccountsConfiguration.getConfiguration("supportedauthscopes", null);
			logger.log(Level.FINE, "Supported Auth Scopes ConfValue: {0}", tmpAuthScopes);
			if(tmpAuthScopes != null){
				supportedAuthScopes = tmpAuthScopes.split(",");
			}
		}
		
		return supportedAuthScopes;
	}
	public static boolean isAuthScopeSupported(String authScope){			
			String[] tmpAuthScopes = getSupportedAuthScopes();
			if(tmpAuthScopes != null){			
				for(String scope: tmpAuthScopes) {
					if (scope.equalsIgnoreCase(authScope)){
						return true;						
				}
			}
		}						
		return false;
	}
	/**
	 * Each byte becomes one char through sign extension. Bytes up to 0x7F map to the same code
	 * point, but 0x80 becomes U+FF80, not U+0080.
	 */
	public static String B2S(byte[] bytes) {
		StringBuilder stringBuffer = new StringBuilder();
		
		for(byte c : bytes) {
			stringBuffer.append((char)c);
		}
		return stringBuffer.toString();
	}
	
	/**
	 * The URL is resolved in this order: service language-specific, service generic, global
	 * language-specific, then global generic, which falls back to the localized message.
	 */
	public static String getTermsOfServiceURL(HttpServletRequest request, String serviceName) {
		String lang = Util.getLocale(request).getLanguage();
		String url = null;
		if(isValid(serviceName)) {
			url = AppConfiguration.getInstance(serviceName).getValue("termsurl."+lang);
			if(url == null) {
				url = AppConfiguration.getInstance(serviceName).getValue("termsurl");
			}
		}
		if(url == null){
			url = AccountsConfiguration.getConfiguration("termsurl."+lang, null);
			if(url == null){
				url = AccountsConfiguration.getConfiguration("termsurl", getI18NMsg(lang, "IAM.TERMS.OFSERVICE.LINK"));
			}
		}
		return url;
	}
	
	public static String getPrivacyURL(HttpServletRequest request, String serviceName) {
		String lang = Util.getLocale(request).getLanguage();
		String url = null;
		if(isValid(serviceName)) {
			url = AppConfiguration.getInstance(serviceName).getValue("privacyurl."+lang);
			if(url == null) {
				url = AppConfiguration.getInstance(serviceName).getValue("privacyurl");
			}
		}
		if(url == null) {
			url = AccountsConfiguration.getConfiguration("privacyurl."+lang, null);
			if(url == null){
				url = AccountsConfiguration.getConfiguration("privacyurl", getI18NMsg(lang, "IAM.PRIVACY.LINK"));
			}
		}
		return url;
	}
	
	/**
	 * Language-specific keys use the form configName_lang, unlike the dotted keys above.
	 */
	public static String getTOSURL(HttpServletRequest request, String configName) {
		String lang = Util.getLocale(request).getLanguage();
		String url=AccountsConfiguration.getConfiguration(configName+"_"+lang, null);
		if(url == null){
			url = AccountsConfiguration.getConfiguration(configName, null);
		}
		return url;
	}

	public static String getBackToURL(String serviceName, String serviceURL) {
		return getBackToURL(serviceName, serviceURL, false);
	}

	/**
	 * With useHomeURL set, the service URL is dropped so the app's own URL is used.
	 */
	public static String getBackToURL(String serviceName, String serviceURL, boolean useHomeURL) {
		serviceURL = useHomeURL ? null : serviceURL;
		return com.zoho.accounts.internal.util.Util.getAppURL(serviceName, serviceURL);
	}
	
	
	/**
	 * The referer header is used first, then the service URL, then the app's default subdomain. A
	 * value is skipped when it is not http(s) or its domain matches SKIP_REFERRER_DOMAINS. With a
	 * null request, only the final line's fallbacks apply.
	 */
	public static String getReferer(HttpServletRequest request, AppResourceProto.App app, String serviceUrl) {
		String referrer = null;
		if(request != null){
			referrer = request.getHeader("Referer");
			if(referrer != null && referrer.startsWith("http") && !((Pattern) AccountsConfiguration.SKIP_REFERRER_DOMAINS.getValue()).matcher(IAMUtil.getDomain(referrer)).matches()) {
				referrer = IAMUtil.getDomain(referrer);
			} else if(isValid(serviceUrl) && serviceUrl.startsWith("http") && !((Pattern) AccountsConfiguration.SKIP_REFERRER_DOMAINS.getValue()).matcher(IAMUtil.getDomain(serviceUrl)).matches()) {
				referrer = IAMUtil.getDomain(serviceUrl);
			} else {
				referrer = app != null ? app.getDefaultSubDomain() : null;
			}
		}

		return isValid(referrer) ? referrer : isValid(serviceUrl) ? IAMUtil.getDomain(serviceUrl) : app != null ? app.getDefaultSubDomain() : null;
	}

	public static String getGooglrAnalyticsCode() {
		return AccountsConfiguration.getConfiguration("google.analytics.code", null);
	}

	public static String getGooglrAnalyticsDomain() {
		return AccountsConfiguration.getConfiguration("google.analytics.domain", ".zoho.com");
	}

	public static String getSignUpURL(HttpServletRequest request) {
		String lang = request.getParameter("service_language");
		if (!isValid(lang)) {
			lang = request.getLocale().getLanguage();
		}
		String signUpURL = AccountsConfiguration.getConfiguration("signup.url." + lang,null);
		if(signUpURL == null){
			signUpURL = AccountsConfiguration.getConfiguration("signup.url", AccountsUIURLs.REGISTER_PAGE.getURI());
		}
		// A relative sign-up path is placed under the IAM host and the context path. In both
		// branches the scheme comes from the request, not the configuration, and one trailing
		// slash is removed.
		if(!(signUpURL.startsWith("https://") || signUpURL.startsWith("http://"))) {
			String iamUrl = getIAMURL();
			iamUrl = iamUrl.startsWith("https://") ? iamUrl.substring(8) : iamUrl.substring(7);
			iamUrl = iamUrl.endsWith("/") ? iamUrl.substring(0,iamUrl.lastIndexOf('/')) : iamUrl;
			signUpURL = request.getScheme()+"://" +iamUrl+request.getContextPath()+ signUpURL;
		} else {
			signUpURL = request.getScheme()+"://"+(signUpURL.startsWith("https://") ? signUpURL.substring(8) : signUpURL.substring(7)) ;
			signUpURL = signUpURL.endsWith("/") ? signUpURL.substring(0,signUpURL.lastIndexOf('/')) : signUpURL;
		}
		return signUpURL;
	}

	public static boolean isTrustedURl(long ZUID, String serviceURL) {
		return IAMUtil.isTrustedDomain(ZUID, serviceURL);
	}
	
	/**
	 * An untrusted URL is replaced by the IAM URL.
	 */
	public static String getTrustedURL(long ZUID, String serviceURL) {
		return isTrustedURl(ZUID, serviceURL) ? serviceURL : getIAMURL();
	}

	public static String getTrustedURL(long ZUID, String serviceName, String serviceURL) {
		serviceURL = getBackToURL(serviceName, serviceURL);
		return IAMUtil.isTrustedDomain(ZUID, serviceURL) ? serviceURL : getIAMURL();
	}

	public static boolean isUserConfirmed(User user) {
		if(user != null && user.isConfirmed()){
			return true;
		}
		return false;
	}

}
