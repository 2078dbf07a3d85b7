package com.adventnet.iam.internal;

import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.AuditInternalAPI;
import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.CacheAPI;
import com.adventnet.iam.ClientPortalAPI;
import com.adventnet.iam.ConditionalPolicyAPI;
import com.adventnet.iam.CryptoAPI;
import com.adventnet.iam.EventAPI;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PushAPI;
import com.adventnet.iam.RoutingPolicyAPI;
import com.adventnet.iam.SearchAPI;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.XMLData;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.api.internal.ClientPortalInternalAPI;
import com.adventnet.iam.api.internal.OAuthInternalAPI;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.servlet.UserAction;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.TimeZoneDetails;
import com.zoho.accounts.ZIDValidator;
import com.zoho.accounts.actions.oauth2.OAuthUserProfile;
import com.zoho.accounts.filter.internal.HttpMethodValidationFilter;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.audit.SignInHistoryUtil;
import com.zoho.accounts.internal.fs.HandleADPData;
import com.zoho.accounts.internal.oauth2.JWKKeys;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PaidServiceInfo;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.scheduler.OAuthTokenCleaner;
import com.zoho.accounts.scheduler.UnverifiedDomainCleaner;
import com.zoho.accounts.templateengine.AppI18NDirectiveModel;
import com.zoho.accounts.templateengine.AppTemplateLoader;
import com.zoho.accounts.templateengine.ClientPortalMailTemplateLoader;
import com.zoho.accounts.templateengine.ClientPortalTemplateLoader;
import com.zoho.accounts.templateengine.I18NDirectiveModel;
import com.zoho.accounts.templateengine.RebrandDirectiveModel;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.TemplateTableInterface;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.zat.guava.common.net.InternetDomainName;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONException;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class Util
{
    private static String defaultPartnerName = null;
    private static String defaultPartnerDomain = null;

	private static final String DEFAULT_LANG = "en";
    private static String[] supportedAuthScopes = null;
    private static Pattern cssURLDomainPattern = null;
    
    public static final Logger logger = Logger.getLogger(Util.class.getName());
    public static String confirmMailBody = null;
    public static String passwordMailBody = null;
    
    public static ServiceInternalAPI SERVICEAPI  = null;
    public static OrgInternalAPI ORGAPI = null;
    public static GroupInternalAPI GROUPAPI = null;
    public static UserInternalAPI USERAPI =  null;
	public static CacheInternalAPI cacheInternalAPI = null;
	public static CacheAPI cacheAPI = null;
	public static AuthInternalAPI AUTHAPI =  null;
	public static CryptoAPI CRYPTOAPI =  null;
	public static EventAPI EVENTAPI =  null;
	public static SearchAPI SEARCHAPI =  null;
	public static ServiceOrgAPI serviceOrgAPI = null;
	public static AuthDomainAPI authDomainAPI = null;
	public static AppAccountInternalAPI appAccountAPI = null;
	public static AppAccountVOAPI appAccountVOAPI = null;
	public static ClientPortalAPI clientPortalAPI = null;
	public static ClientPortalInternalAPI clientPortalInternalAPI = null;
	public static OAuthDeprecatedAPI oauthAPI = null;
	public static AuditInternalAPI auditAPI = null;
	public static OAuthInternalAPI oAuthInternalAPI = null;
	public static PushAPI pushAPI = null;
	public static RoutingPolicyAPI routingPolicyAPI = null;
	public static ConditionalPolicyAPI conditionalPolicyAPI = null;
	private static Pattern blockedUsersPattern = null;

    /**
     * 5000 ms to connect and 60000 ms to read.
     */
    private static int connectionTimeout = 5*1000;
    private static int readTimeout = 60*1000;
    private static Pattern sqlStatementIDPattern = null;
   
    public static final String IAM_SECRET_KEYLABEL = "iamsecret";
    
    private static List<String> adminIPsCache = null; 
    private static List<String> adminIPsRangeCache = null; 
    /**
     * Lowercase name, "/", then a version of digits, dots or underscores, such as "curl/7.68.0";
     * anything may follow.
     */
    private static final Pattern USERAGENTPATTERN =Pattern.compile("[a-z]+/[\\.0-9_]+.*");
    
    public static final String IAM_PROPERTY_PREFIX = "IAM_";
    
    private static HashMap<String, String> timeZones_Countries =null;
    private static HashMap<String, List<String>> countryVsStates = null;
    
    public static List<String> mxZohoIPs = null;
    public static long zohoMXIPsLastUpdatedTime = -1L;
	public static boolean isSynchornzingMXIPs = false;
    private static long populatemxipsTimeDifference = -1L;
  
    public static String numberofsuccessSignInHappenedFromDifferentCountry = "Number of account accessed from different country";
    public static String gettingcountryfromtimezoneforusers = "Getting country from Timezone for users";
	private static HashMap<String, RedisMessageProto.IAMNotification.Builder> templateMap = null;
    
	public static HashMap<String, String> country_code = null;
	private static int tempTokenValidity = -1;

    private static final Pattern COUNTRY_CODE_PATTERN = Pattern.compile("[a-zA-Z]{2}$");

	private static String staticVersion = null;

    private static Map<String, Map> extraCountriesMap = new HashMap<>();
    /**
     * 5 * 60 * 1000 = 300000 ms, that is five minutes.
     */
    public static  final int MFA_AUDIT_MEMCACHE_VALIDITY = 5 * 60 * 1000;
	private static Map<String, String> validTimeZoneIDMapping = null;
    private static JSONObject regionDetails = new JSONObject();
    private static Map<String, List<String>> countryDetails = new HashMap<>();

    static final int MAX_ENTRIES = 5000;
    static final int EVICTION_BATCH_SIZE = 500;
    static final int AUDIT_CACHE_VALIDITY = 15 * 60 * 1000;
    /**
     * Entries expire after 15 * 60 * 1000 = 900000 ms, with at most 5000 held and eviction done in
     * batches of 500.
     */
    private static final LRUCacheMap<String, Long> AUDITHASH = new LRUCacheMap<>(MAX_ENTRIES, EVICTION_BATCH_SIZE, AUDIT_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
    private static int[][] captchaSizes;
    private static Map<String, String> orgModelServiceIdVsServiceName = null;
    static SendMail.MailType mailtype = null;
    private static ArrayList<TimeZoneDetails> groupedTimeZoneMeta = new ArrayList<>();
    private static ArrayList<TimeZoneDetails> timeZoneDetailsMeta = new ArrayList<>();
    public static final String PREFIX = "IAM_";

	public static Service getCurrentService()
	{
		// Scoped to the current thread, so this is null on any thread where setCurrentService was
		// not called.
		return (Service)ThreadLocalObjects.getThreadLocal("CURRENT_SERVICE");
	}
	
	public static void setCurrentService(Service service)
	{
		ThreadLocalObjects.addToThreadLocal("CURRENT_SERVICE",service);
	}
	
	/**
	 * Get current client portal OrganisationID(ZAID).
	 * @return current client portal ZAID
	 */
	@Deprecated
	public static String getCurrentClientPortalZAID()
	{
		return ClientPortalUtil.getCurrentZAID();
	}
	
	public static Properties getResponseAsProperties(String url)
	{
		// 30000 ms is used for both the connect and the read timeout.
		return getResponseAsProperties(url,30000,null); // No I18N
	}
	
	public static Properties getResponseAsProperties(String url,int timeout,Map<String,String> headers)
	{
		return getResponseAsProperties(url,timeout,timeout,headers);
	}
	
	public static Properties getResponseAsProperties(String url,int timeout, int responseTimeOut,Map<String,String> headers)
	{
		
		Properties props = new Properties();
		InputStream ic = null;
		logger.log(Level.FINE,"The url in sendRequest is {0}",url); // No I18N
		try
		{
			URL u = new URL(url);
			
			URLConnection uc = null; 
			uc = u.openConnection();
			uc.setRequestProperty("Connection","close"); // No I18N
			if(headers != null && !headers.isEmpty())
			{
				for(String key : headers.keySet()){
					uc.addRequestProperty(key,headers.get(key));
				}	
			}
			uc.setConnectTimeout(timeout);
			// Passing -1 leaves the connection's own read timeout in place.
			if(responseTimeOut != -1) {
				uc.setReadTimeout(responseTimeOut);
			}
			ic = uc.getInputStream();
			props.load(ic);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,null,e);
		}
		finally
		{
			if(ic != null)
			{
				try
				{
					ic.close();
				}
				catch(Exception e)
				{
					logger.log(Level.WARNING,"@@Util: Exception occured while closing closing Input stream",e);
				}
			}
		}
		
		logger.log(Level.FINE,"The response received is {0}",props);
		return props;
	}
	
	public static boolean isLanguageSupported(String lang)
	{
		// lang must be non-null; it is lowercased before the lookup.
		return I18NUtil.getAllSupportedLanguages().contains(lang.toLowerCase());
	}
	
	public static String convertToParams(Map map)
	{
		String params ="";
		Set keys = map.keySet();
		
		for(Object key : keys)
		{
			Object value = map.get(key);
			if(value != null)
			{
				// Every pair starts with "&", so a non-empty result begins with "&". Only values
				// are URL-encoded; keys go in as they are, and null values are skipped.
				params += "&"+key+"="+encode(value.toString()); // No I18N
			}
		}
		
		return params;
	}
	
	public static Properties copy(Properties props,Map map)
	{
		Set<String> m = map.keySet();
		for (String name : m)
		{
			Object value = map.get(name);
			if(value != null)
			{
				// Writes into the given Properties and returns that same object. Keys must be
				// Strings, and entries with null values are skipped.
				props.setProperty(name,value.toString()); 
			}
			
		}
		return props;
	}
	
	public static String encode(String input)
	{
		try
		{
			// A null input becomes the literal text "null". On an encoding error the raw input is
			// returned unencoded.
			return input == null ? "null" : URLEncoder.encode(input,"UTF-8"); // No I18N
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,null,e);
			return input;
		}
	}
	public static String getSubDomain(String domain)
    {
		 domain = IAMUtil.getDomain(domain);
		 int index = domain.lastIndexOf('.'); // No i18N
         // Keeps only the last two labels: "a.b.example.com" gives "example.com". With one dot or
         // none, the whole domain comes back unchanged.
         index = index != -1 ? domain.lastIndexOf('.',index-1) : index;
         return index != -1 ? domain.substring(index+1) : domain;
    }
	public static String getMatchedDomainForURLs(String url1,String url2)
    {
		try{
	        String domain = null;
	        if(isValid(url1) && isValid(url2))
	        {
	            url1 = IAMUtil.getDomain(url1);
	            url2 = IAMUtil.getDomain(url2);
	            // Two equal IP hosts match each other directly; IPs have no domain labels to
	            // compare.
	            if( url1.equals(url2) && IAMUtil.isIP(url1)){
	            	return url1;
	            }
	    		try{
	    			// Only when both hosts sit under a known public suffix are their registrable
	    			// domains compared, and then a mismatch returns null at once. If this check
	    			// throws, the two-label fallback below still runs.
	    			if(InternetDomainName.from(url1).isUnderPublicSuffix() && InternetDomainName.from(url2).isUnderPublicSuffix())
		    		{
	    				String firstDomain =  InternetDomainName.from(url1).topPrivateDomain().toString();
	    				return firstDomain.equals( InternetDomainName.from(url2).topPrivateDomain().toString()) ? firstDomain : null;
		    		}
	    		}catch(Exception e){
	    			logger.log(Level.WARNING,"Exception while getting matched domain for URLs",e);// No I18N
	    		}
	            int tmpDomainIdx = url1.lastIndexOf('.');
	            // A dot at index 0 or no dot at all skips the two-label logic. A dotless host such
	            // as "localhost" matches only when both hosts are identical.
	            if(tmpDomainIdx > 0)
	            {
	                tmpDomainIdx = url1.lastIndexOf('.',tmpDomainIdx-1);
	                domain = url1.substring(tmpDomainIdx+1);
	                // The leading "." makes the match fall on a label boundary, so "myexample.com"
	                // does not match "example.com"; only the exact domain or its subdomains pass.
	                if(isValid(domain) && (url2.endsWith("."+domain) || url2.equals(domain)))
	                {
	                    return domain;
	                }
	                return null;
	            }
	            else if(url1.equals(url2))
	            {
	                return url1;
	            }           
	        }
	        return null;
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,null,e);
			return null;
		}
    }	

	public static boolean isValid(Object value)
	{
		// Beyond null, the text "null" and the empty string also count as invalid; other object
		// types fail only on null.
		return value != null && !value.equals("null") && !value.equals("");
	}
	public static boolean isValidMap(Map<?, ?> value)
	{
    	 return value != null && !value.isEmpty() ;
	}
	
    public static boolean isValidJSON(String json) 
    {
    	try {
    		new JSONObject(json);
    	}
		catch (JSONException e) {
			return false;
		}
    	return true;
	}

	public static <T> boolean isValidCollection(Collection<T> value)
	{
		return value != null && !value.isEmpty() && value.size()>0;
	}

	public static String getIAMServiceName()
	{
		// Falls back to "AaaServer" when the system property is unset.
		return System.getProperty("com.adventnet.servicename", "AaaServer"); // No I18N
	}

	public static String getPasswordTemplate()
	{
		// Loaded lazily and kept until clearCache. A failed load leaves it null, so the next call
		// tries again.
		if(passwordMailBody == null)
		{
			try
			{
				String defaultTpl = Main.getIAMPath()+"/template/password.tpl";
				String passwordtemplate = AccountsConfiguration.getConfiguration("password.template", defaultTpl); // No I18N
				passwordMailBody = Main.loadAsString(passwordtemplate);
			}
			catch(Exception e)
			{
				logger.log(Level.WARNING,null,e);
			}
		}
		return passwordMailBody;
	}
	
	public static String getAdminEmailId() {
		return (String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue();
	}

	public static String getNextPreAnnouncementUrl(String announcementName) {
		// With new announcements enabled, the request URI prefix is used instead of the fixed
		// "/accounts".
		if ( Announcement.isNewAnnouncementEnabled()) {
			return new StringBuilder(DataHandler.getInstance().getRequestUriPrefix()).append( AccountsUIURLs.PREANNOUNCEMENT.getURI()).append("/").append(announcementName).append("/next").toString(); // No I18N
		}
		return new StringBuilder("/accounts").append( AccountsUIURLs.PREANNOUNCEMENT.getURI()).append("/").append(announcementName).append("/next").toString(); // No I18N
	}
	
	
    /**
     * Gets the current IAM URL
     * @return String
     */
    public static String getIAMURL()
    {
    	// On a client portal server the URL is built from the current request's scheme and host,
    	// with "portal" as the portal ID when none is set. Without a request, only a relative path
    	// can be returned.
    	if(ClientPortalUtil.isClientServer())
    	{
    		String poratlID = "portal";
    		if(isValid(IAMUtil.getCurrentClientPortal()))
        	{
    			poratlID = IAMUtil.getCurrentClientPortal();
        	}
    		HttpServletRequest req = IAMUtil.getCurrentRequest();
    		if(req != null) {
    			return req.getScheme()+"://"+IAMUtil.getDomain(req.getRequestURL().toString())+"/accounts/"+poratlID; // No I18N
    		}
    		
    		return "/accounts/"+poratlID+"/home";
    	}
    	// Needs SERVICEAPI to be assigned before the first call.
    	Service service = SERVICEAPI.getService(getIAMServiceName());
        return service.getWebUrl();
    }
	
	public static String getReferrer(HttpServletRequest request)
	{
		String referrer  = request.getParameter("serviceurl");
		String serviceName = request.getParameter("servicename");
		// "serviceurl" wins over "backtourl" when both are given.
		referrer =referrer == null ? request.getParameter("backtourl") : referrer;
		return getBackToURL(serviceName,referrer);
	}

    public static String getServerUrl(HttpServletRequest req)
    {
    	return getCurrentIAMServerURL(req);
	}

    public static boolean https()
    {
		// This is false for the relative path returned on a client portal server with no current
		// request.
		return getIAMURL().startsWith("https://"); // No I18N
	}
    
    /**
	 * Clears Cache while reinitializing a service/user/etc...
	 */
		
	public static void clearCache()
    {
    	confirmMailBody =null;
    	passwordMailBody = null;
    	CSPersistenceAPIImpl.clearCache();
    	IAMUtil.trustedPartnerDomainPattern = null;
    	IAMUtil.trustedPortalDomainPattern = null;
    	cssURLDomainPattern = null;
    	supportedAuthScopes = null;
    	blockedUsersPattern = null;
    	EnterpriseUtil.clearEnterpriseCache();
    	XMLData.clearKeys();
    	sqlStatementIDPattern = null;
    	adminIPsCache = null;
    	adminIPsRangeCache = null;
    	Announcement.clearCache();
    	PartnerAccountUtil.clearPartnerAccountCache();
    	timeZones_Countries = null;
        SMSUtil.clearCache();
        SignInHistoryUtil.clearSpaceDBMap();
		reinitVersion();
    	OAuthUserProfile.clearOAuthTrustedUrlPattern();
    	OAuth2Util.clearOAuthNamingPattern();
    	BruteForceController.reinit();
    	com.zoho.accounts.internal.util.Util.initialConfigurations();
		// New empty lists make the time zone builders rebuild on their next use.
		groupedTimeZoneMeta = new ArrayList<>();
        timeZoneDetailsMeta = new ArrayList<>();
		ServiceOrgUtil.clearServiceOrgMappingCache();
		HandleADPData.clearKeyManagerFactoryCache();
		I18NDirectiveModel.clearCache();
		RebrandDirectiveModel.clearCache();
		SignupUtil.initSignupThrottleRule(true);
		RedisMessageInterface.initStreamConfigurations();
		ClientPortalUtil.clearPortalAccountsServerURL();
		AppI18NDirectiveModel.clearCache();
		SigninUtil.clearCache();
		AppTemplateLoader.clearCache();
		AccountsInternalConst.CertificateType.clearCache();
		com.zoho.accounts.internal.util.Util.crmDisabledServicesClearCache();
		ClientPortalMailTemplateLoader.clearAppTemplateCache();
		// The issuer key comes from getIAMURL, so this needs the same setup as that method.
		JWKKeys.clearCacheForIssuer(Util.getIAMURL());
		ClientPortalTemplateLoader.clearAppTemplateCache();
		UserAction.clearCache();
		IAMGeoDetails.clearCache();
		HandlerUtil.clearCache();
		WebClientUtil.clearCache();
		I18NUtil.initSupportedLanguages();
		ZIDValidator.clearUniqueIdSequences();
		HttpMethodValidationFilter.clearbitSetMap();
		OAuthTokenCleaner.clearOAuthTokenThreadPoolingCache();
		PaidServiceInfo.clearCache();
		orgModelServiceIdVsServiceName = null;
		mxZohoIPs = null;
		UnverifiedDomainCleaner.clearCache();
    }
	
	/**
	 * clear & re-initialise the InstanceID of the template tables and clear the RESTReourceMetadata
	 */
	public static void clearTemplateTableIDandRMD() {
	    // One try covers the whole loop. A failure stops at that table, so later tables keep their
	    // old instance IDs and the RMD update is skipped.
	    try
        {
            Map<String, TemplateTableInterface> templateTableClassMap = RESTProperties.getInstance("accounts").getTemplateTableClassMap(); // No I18N
            for(String tableName: templateTableClassMap.keySet())
            {
                TemplateTableInterface ttClass = templateTableClassMap.get(tableName);
                ttClass.reInitInstanceID();
                logger.log(Level.INFO, "instance id updated for {0} - {1}", new Object[]{tableName,ttClass.getInstanceID()});
            }

            ResourceMetaDataUtil.updateRMDTableName("accounts");
            logger.log(Level.INFO, "RMD for temp tables updated");
        }
        catch (Exception e) {
            logger.log(Level.WARNING,"exception in clearing tt IDs and RMDs ",e);
        }
	}
		
	public static String getListAsString(List strList)
	{
		return getListAsString(strList,";");
	}
	public static String getListAsString(List strList, String delim)
	{
		if(strList!=null)
		{
			String listStr = "";
			for(Object tmpName:strList)
			{
				listStr += tmpName.toString()+delim; // No i18N
			}
			// Drops the trailing delimiter: ["a","b"] gives "a;b". A null list gives "", and
			// elements must be non-null.
			return listStr.endsWith(delim) ? listStr.substring(0,listStr.length()-delim.length()): listStr;
		}
		return "";
	}
    /**
     * Built once and reused while the list is non-empty; clearCache swaps in a new empty list to
     * force a rebuild. Each key under "groups" becomes one entry for its "group" sub-list. That
     * key, its sub-list and "compressed_excluded" are then dropped from the JVM's zone IDs, and
     * every remaining ID gets its own entry.
     */
    private static synchronized void constructCompressedTimeZoneList() {
        if(groupedTimeZoneMeta.size() == 0) {

            Map<String, Map> groups ;
            ArrayList<String> array;
            try (InputStream fis = new FileInputStream(Main.getIAMPath() + "/locale/timezone_list.yml")) {
                Map<String, Map> foo = (Map) new Yaml().load(fis);
                groups = foo.get("groups");
                array = (ArrayList<String>) foo.get("compressed_excluded");
            } catch (Exception e) {
                Util.logger.log(Level.WARNING, "@@@ Exception while Reading compressed list yml", e);
                Map<String, Map> foo = new HashMap<>();
                groups = new HashMap<>();
                array = new ArrayList<>();
            }
            for(String iter : groups.keySet())
            {
                List<String> subList = (List<String>) groups.get(iter).get("group");
                TimeZoneDetails temp = TimeZoneDetails.getTimeZoneDetailsFromId(iter, subList);
                groupedTimeZoneMeta.add(temp);
                array.addAll(subList);
                array.add(iter);
            }
            ArrayList<String> bar = new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));
            bar.removeAll(array);
            for(String iter : bar)
            {
                groupedTimeZoneMeta.add(TimeZoneDetails.getTimeZoneDetailsFromId(iter));
            }
            Collections.sort(groupedTimeZoneMeta);
        }
    }

    /**
     * Same build-once rule as the compressed list, but here only "excluded_list" is removed from
     * the JVM's zone IDs. If the file cannot be read, every available ID is kept.
     */
    private static synchronized void constructAllTimeZoneList() {
        if (timeZoneDetailsMeta.size() == 0) {
            ArrayList<String> array;
            try (InputStream file = new FileInputStream(Main.getIAMPath() + "/locale/timezone_list.yml")) {
                Map<String, Map> yamlMap = (Map) new Yaml().load(file);
                array = (ArrayList<String>) yamlMap.get("excluded_list");
            } catch (Exception e) {
                Util.logger.log(Level.WARNING, "@@@ Exception i n Rea ding timezone_list.yml", e);
                array = new ArrayList<>();
            }
            ArrayList<String> bar = new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));
            bar.removeAll(array);
            for (String iter : bar) {
                timeZoneDetailsMeta.add(TimeZoneDetails.getTimeZoneDetailsFromId(iter));
            }
            Collections.sort(timeZoneDetailsMeta);
        }
    }
}
