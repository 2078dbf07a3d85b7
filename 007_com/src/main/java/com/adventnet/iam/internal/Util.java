package com.adventnet.iam.internal;

import com.adventnet.iam.AuditInternalAPI;
import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.AuthDomainVOAPI;
import com.adventnet.iam.BulkUserAPI;
import com.adventnet.iam.ClientPortalAPI;
import com.adventnet.iam.ConditionalPolicyAPI;
import com.adventnet.iam.CryptoAPI;
import com.adventnet.iam.EventAPI;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LRUCacheMap;
import com.adventnet.iam.MultiDCAPI;
import com.adventnet.iam.PushAPI;
import com.adventnet.iam.RadiusVOAPI;
import com.adventnet.iam.RoutingPolicyAPI;
import com.adventnet.iam.SearchAPI;
import com.adventnet.iam.Service;
import com.adventnet.iam.XMLData;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.api.CacheDeprecatedAPI;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.api.UnifiedGroupInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.api.internal.ClientPortalInternalAPI;
import com.adventnet.iam.api.internal.OAuthInternalAPI;
import com.adventnet.iam.internal.filter.ClientPortalFilter;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.iam.servlet.UserAction;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.TimeZoneDetails;
import com.zoho.accounts.ZIDValidator;
import com.zoho.accounts.actions.oauth2.OAuthUserProfile;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.filter.internal.HttpMethodValidationFilter;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;
import com.zoho.accounts.internal.TaskQueue;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.audit.SignInHistoryUtil;
import com.zoho.accounts.internal.fs.HandleADPData;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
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
import com.zoho.accounts.templateengine.AppI18NDirectiveModel;
import com.zoho.accounts.templateengine.AppTemplateLoader;
import com.zoho.accounts.templateengine.ClientPortalMailTemplateLoader;
import com.zoho.accounts.templateengine.ClientPortalTemplateLoader;
import com.zoho.accounts.templateengine.I18NDirectiveModel;
import com.zoho.accounts.templateengine.RebrandDirectiveModel;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.conf.Configuration;
import com.zoho.iam.security.IAMPayloadEncryptionProvider;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.TemplateTableInterface;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.zat.guava.common.net.InternetDomainName;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    private static String defaultPartnerName = null;
    private static String defaultPartnerDomain = null;
    private static String defaultOneauthName = null;
    private static final String DEFAULT_LANG = "en";
    private static String[] supportedAuthScopes = null;

    private static Pattern cssURLDomainPattern = null;

    public static final Logger logger = Logger.getLogger(Util.class.getName());

    public static String confirmMailBody = null;
    public static String passwordMailBody = null;

    public static ServiceInternalAPI SERVICEAPI = null;
    public static OrgInternalAPI ORGAPI = null;
    public static GroupInternalAPI GROUPAPI = null;
    public static UserInternalAPI USERAPI = null;
    public static CacheInternalAPI cacheInternalAPI = null;
    public static CacheDeprecatedAPI cacheAPI = null;
    public static AuthInternalAPI AUTHAPI = null;
    public static CryptoAPI CRYPTOAPI = null;
    public static EventAPI EVENTAPI = null;
    public static SearchAPI SEARCHAPI = null;
    public static ServiceOrgInternalAPI serviceOrgAPI = null;
    public static AuthDomainAPI authDomainAPI = null;
    public static AppAccountInternalAPI appAccountAPI = null;
    public static AppAccountVOInternalAPI appAccountVOAPI = null;
    public static ClientPortalAPI clientPortalAPI = null;
    public static ClientPortalInternalAPI clientPortalInternalAPI = null;
    public static OAuthDeprecatedAPI oauthAPI = null;
    public static AuditInternalAPI auditAPI = null;
    public static OAuthInternalAPI oAuthInternalAPI = null;
    public static PushAPI pushAPI = null;
    public static RoutingPolicyAPI routingPolicyAPI = null;
    public static ConditionalPolicyAPI conditionalPolicyAPI = null;
    public static AuthDomainVOAPI authDomainVOAPI = null;
    public static UnifiedGroupInternalAPI unifiedGroupAPI = null;
    public static BulkUserAPI bulkUserAPI = null;
    public static RadiusVOAPI radiusVOAPI = null;
    public static MultiDCAPI multiDCAPI = null;

    private static Pattern blockedUsersPattern = null;

    private static int connectionTimeout = 5000;
    private static int readTimeout = 60000;
    private static Pattern sqlStatementIDPattern = null;

    public static final String IAM_SECRET_KEYLABEL = "iamsecret";

    private static List<String> adminIPsCache = null;
    private static List<String> adminIPsRangeCache = null;

    private static final Pattern USERAGENTPATTERN = Pattern.compile("[a-z]+/[\\.0-9_]+.*");

    public static final String IAM_PROPERTY_PREFIX = "IAM_";

    private static HashMap<String, String> timeZones_Countries = null;

    private static HashMap<String, List<String>> countryVsStates = null;

    public static Set<String> mxZohoIPs = null;

    public static Set<String> allDcMxIPs = null;

    public static long zohoMXIPsLastUpdatedTime = -1;

    public static boolean isSynchornzingMXIPs = false;

    private static long populatemxipsTimeDifference = -1;

    public static String numberofsuccessSignInHappenedFromDifferentCountry = "Number of account accessed from different country";
    public static String gettingcountryfromtimezoneforusers = "Getting country from Timezone for users";

    private static HashMap<String, RedisMessageProto.IAMNotification.Builder> templateMap = null;

    public static HashMap<String, String> country_code = null;
    private static int tempTokenValidity = -1;

    private static final Pattern COUNTRY_CODE_PATTERN = Pattern.compile("[a-zA-Z]{2}$");

    private static Map<String, Map> extraCountriesMap = new HashMap<>();

    /**
     * 1000 * 60 * 5 = 300000 ms, which is five minutes.
     */
    public final static int MFA_AUDIT_MEMCACHE_VALIDITY = 1000 * 60 * 5;

    private static Map<String, String> validTimeZoneIDMapping = null;

    private static JSONObject regionDetails = new JSONObject();

    private static Map<String, List<String>> countryDetails = new HashMap<>();

    static final int MAX_ENTRIES = 5000;
    static final int EVICTION_BATCH_SIZE = 500;
    static final int AUDIT_CACHE_VALIDITY = 900000;

    /**
     * The arguments equal MAX_ENTRIES, EVICTION_BATCH_SIZE and AUDIT_CACHE_VALIDITY, and 900000 ms
     * is 15 minutes.
     */
    private static final LRUCacheMap<String, Long> AUDITHASH = new LRUCacheMap(5000, 500, 900000, TimeUnit.MILLISECONDS);

    private static int[][] captchaSizes;

    private static Map<String, String> orgModelServiceIdVsServiceName = null;

    static SendMail.MailType mailtype = null;

    private static ArrayList<TimeZoneDetails> groupedTimeZoneMeta = new ArrayList<>();
    private static ArrayList<TimeZoneDetails> timeZoneDetailsMeta = new ArrayList<>();
    private static HashMap<String, String> oldToNewTimeZoneMap = new HashMap<>();

    public static final String CT1 = "CT1";
    public static final String CT2 = "CT2";
    public static final String PREFIX = "IAM_";

    /**
     * The value is stored per thread, so it is null on any thread where setCurrentService has not
     * run.
     */
    public static Service getCurrentService()
    {
        return (Service)ThreadLocalObjects.getThreadLocal("CURRENT_SERVICE");
    }

    public static void setCurrentService(Service service)
    {
        ThreadLocalObjects.addToThreadLocal("CURRENT_SERVICE", service);
    }

    public static void setCurrentSwitchService(Service service)
    {
        ThreadLocalObjects.addToThreadLocal("CURRENT_SWITCH_SERVICE", service);
    }

    public static Service getCurrentSwitchService()
    {
        return (Service)ThreadLocalObjects.getThreadLocal("CURRENT_SWITCH_SERVICE");
    }

    @Deprecated
    public static String getCurrentClientPortalZAID()
    {
        return ClientPortalUtil.getCurrentZAID();
    }

    public static Properties getResponseAsProperties(String url)
    {
        // 30000 ms is used for both the connect and read timeouts, with no extra headers.
        return getResponseAsProperties(url, 30000, null);
    }

    public static Properties getResponseAsProperties(String url, int timeout, Map<String, String> headers)
    {
        return getResponseAsProperties(url, timeout, timeout, headers);
    }

    /**
     * Failures are logged and never thrown. The caller always gets a Properties object, which is
     * empty, or partly filled if loading broke midway. A responseTimeOut of -1 keeps the
     * connection's default read timeout.
     */
    public static Properties getResponseAsProperties(String url, int timeout, int responseTimeOut, Map<String, String> headers)
    {
        Properties props = new Properties();
        InputStream ic = null;
        logger.log(Level.FINE, "The url in sendRequest is {0}", url);
        try
        {
            URL u = new URL(url);
            URLConnection uc = null;
            uc = u.openConnection();
            // This is set before the caller's headers. Because those are added with
            // addRequestProperty, a "Connection" entry in headers is added alongside this value
            // rather than replacing it.
            uc.setRequestProperty("Connection", "close");
            if (headers != null && !headers.isEmpty())
            {
                for (String key : headers.keySet())
                {
                    uc.addRequestProperty(key, headers.get(key));
                }
            }
            uc.setConnectTimeout(timeout);
            if (responseTimeOut != -1)
            {
                uc.setReadTimeout(responseTimeOut);
            }
            ic = uc.getInputStream();
            props.load(ic);
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, null, e);
        }
        finally
        {
            if (ic != null)
            {
                try
                {
                    ic.close();
                }
                catch (Exception e)
                {
                    logger.log(Level.WARNING, "@@Util: Exception occured while closing closing Input stream", e);
                }
            }
        }
        logger.log(Level.FINE, "The response received is {0}", props);
        return props;
    }

    public static boolean isLanguageSupported(String lang)
    {
        // Matching is done on the lowercased code, so "EN" and "en" give the same result. A null
        // lang throws.
        return I18NUtil.getAllSupportedLanguages().contains(lang.toLowerCase());
    }

    /**
     * To convert map to param url.
     * To avoid encoding issues, value is encoded here.
     * @param map
     */
    public static String convertToParams(Map map)
    {
        String params = "";
        Set keys = map.keySet();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext())
        {
            Object key = iterator.next();
            Object value = map.get(key);
            if (value != null)
            {
                params = params + "&" + key + "=" + encode(value.toString());
            }
        }
        return params;
    }

    /**
     * This fills and returns the same props instance and skips null values. Map keys must be
     * Strings, since each key is cast while iterating.
     */
    public static Properties copy(Properties props, Map map)
    {
        Set<String> m = map.keySet();
        for (String name : m)
        {
            Object value = map.get(name);
            if (value != null)
            {
                props.setProperty(name, value.toString());
            }
        }
        return props;
    }

    public static String encode(String input)
    {
        try
        {
            // A null input becomes the literal text "null", not an empty string. If encoding
            // fails, the raw input is returned unencoded.
            return input == null ? "null" : java.net.URLEncoder.encode(input, "UTF-8");
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, null, e);
            return input;
        }
    }

    // Returns the domain shared by both URLs, or null when they have none in common.
    public static String getMatchedDomainForURLs(String url1, String url2)
    {
        try
        {
            String domain = null;
            if (isValid(url1) && isValid(url2))
            {
                url1 = IAMUtil.getDomain(url1);
                url2 = IAMUtil.getDomain(url2);
                if (isValid(url1) && isValid(url2))
                {
                    if (url1.equals(url2) && IAMUtil.isIP(url1))
                    {
                        return url1;
                    }
                    try {
                        // When both hosts sit under a known public suffix, the answer is decided
                        // here with no fallback. For example, "a.example.co.uk" and
                        // "b.example.co.uk" give "example.co.uk", and different registrable
                        // domains give null.
                        if(InternetDomainName.from(url1).isUnderPublicSuffix() && InternetDomainName.from(url2).isUnderPublicSuffix())
                        {
                            String firstDomain = InternetDomainName.from(url1).topPrivateDomain().toString();
                            return firstDomain.equals(InternetDomainName.from(url2).topPrivateDomain().toString()) ? firstDomain : null;
                        }
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Exception while getting matched domain for URLs", e);
                    }
                    // This fallback applies when either host is not under a public suffix, or the
                    // check above threw. It takes the last two labels of url1: "x.y.corp.local"
                    // gives "corp.local", and "corp.local" itself gives "corp.local" because the
                    // second search finds no dot and substring(0) keeps the whole host.
                    int tmpDomainIdx = url1.lastIndexOf('.');
                    if (tmpDomainIdx > 0)
                    {
                        tmpDomainIdx = url1.lastIndexOf('.', (tmpDomainIdx - 1));
                        domain = url1.substring(tmpDomainIdx + 1);
                        // url2 matches only on a whole-label boundary, so "badcorp.local" does not
                        // match "corp.local".
                        if (isValid(domain) && (url2.endsWith("." + domain) || url2.equals(domain)))
                        {
                            return domain;
                        }
                        else
                        {
                            return null;
                        }
                    }
                    else if (url1.equals(url2))
                    {
                        return url1;
                    }
                }
            }
            return null;
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, null, e);
        }
        return null;
    }

    public static boolean isLocal()
    {
        String deployment = DeploymentSpecificConfiguration.getDeployment();
        if (IAMUtil.isValid(deployment) && (deployment.equalsIgnoreCase(CT1) || deployment.equals(CT2)))
        {
            return true;
        }
        return false;
    }

    public static boolean isProduction()
    {
        return Configuration.getBoolean("production");
    }

    /**
     * The text "null" in any case, even with surrounding spaces, counts as invalid, as do null and
     * "". A whitespace-only string such as " " passes, because only the "null" comparison trims.
     */
    public static boolean isValid(Object value)
    {
        return value != null && !value.toString().trim().equalsIgnoreCase("null") && !value.equals("");
    }

    public static boolean isValidMap(Map<?, ?> value)
    {
        return value != null && !value.isEmpty();
    }

    public static boolean isValidJSON(String json)
    {
        // Only a JSON object passes, so a valid JSON array such as "[1]" returns false.
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    public static <T> boolean isValidCollection(Collection<T> value)
    {
        return value != null && !value.isEmpty() && value.size() > 0;
    }

    public static String getIAMServiceName()
    {
        // "AaaServer" is used when the system property is unset.
        return System.getProperty("com.adventnet.servicename", "AaaServer");
    }

    public static String getPasswordTemplate()
    {
        // The template is loaded once and cached until clearCache resets it. If loading fails, the
        // field stays null and the next call tries again.
        if (passwordMailBody == null)
        {
            try
            {
                String defaultTpl = Main.getIAMPath() + "/template/password.tpl";
                String passwordtemplate = AccountsConfiguration.getConfiguration("password.template", defaultTpl);
                passwordMailBody = Main.loadAsString(passwordtemplate);
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, null, e);
            }
        }
        return passwordMailBody;
    }

    public static String getAdminEmailId()
    {
        return (String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue();
    }

    public static String getNextPreAnnouncementUrl(String announcementName)
    {
        return new StringBuilder(DataHandler.getInstance().getRequestUriPrefix()).append(AccountsUIURLs.PREANNOUNCEMENT.getURI()).append("/").append(announcementName).append("/next").toString();
    }

    public static String getIAMURL()
    {
        // Client portal servers build the URL from the current portal, or "portal" when none is
        // set. Outside a request there is no scheme or host, so the result is the relative path
        // "/accounts/<portal>/home".
        if (ClientPortalUtil.isClientServer())
        {
            String poratlID = "portal";
            if (isValid(IAMUtil.getCurrentClientPortal()))
            {
                poratlID = IAMUtil.getCurrentClientPortal();
            }
            HttpServletRequest req = IAMUtil.getCurrentRequest();
            if (req != null)
            {
                return req.getScheme() + "://" + IAMUtil.getDomain(req.getRequestURL().toString()) + "/accounts/" + poratlID;
            }
            return "/accounts/" + poratlID + "/home";
        }
        Service service = SERVICEAPI.getService(getIAMServiceName());
        return service.getWebUrl();
    }

    public static String getReferrer(HttpServletRequest request)
    {
        String referrer = request.getParameter("serviceurl");
        String serviceName = request.getParameter("servicename");
        // serviceurl takes precedence, and backtourl is read only when serviceurl is absent.
        referrer = referrer == null ? request.getParameter("backtourl") : referrer;
        return getBackToURL(serviceName, referrer);
    }

    public static String getServerUrl(HttpServletRequest req)
    {
        return getCurrentIAMServerURL(req);
    }

    public static boolean https()
    {
        // This is false for the relative client-portal URL that getIAMURL returns outside a
        // request.
        return getIAMURL().startsWith("https://");
    }

    public static void clearCache()
    {
        // Most entries here are reset to null or reinitialised so that later use reloads current
        // configuration. For example, passwordMailBody being null makes getPasswordTemplate read
        // the template file again.
        confirmMailBody = null;
        passwordMailBody = null;
        CSPersistenceAPIImpl.clearCache();
        IAMUtil.trustedPartnerDomainPattern = null;
        IAMUtil.trustedPortalDomainPattern = null;
        cssURLDomainPattern = null;
        supportedAuthScopes = null;
        blockedUsersPattern = null;
        DCLUtil.clearCache();
        EnterpriseUtil.clearEnterpriseCache();
        XMLData.clearKeys();
        sqlStatementIDPattern = null;
        adminIPsCache = null;
        adminIPsRangeCache = null;
        Announcement.clearCache();
        timeZones_Countries = null;

        SMSUtil.clearCache();
        SignInHistoryUtil.clearSpaceDBMap();
        OAuthUserProfile.clearOAuthTrustedUrlPattern();
        OAuth2Util.clearOAuthNamingPattern();
        BruteForceController.reinit();
        com.zoho.accounts.internal.util.Util.initialConfigurations();
        groupedTimeZoneMeta = new ArrayList<>();
        timeZoneDetailsMeta = new ArrayList<>();
        ServiceOrgUtil.clearServiceOrgMappingCache();
        HandleADPData.clearKeyManagerFactoryCache();
        I18NDirectiveModel.clearCache();
        RebrandDirectiveModel.clearCache();
        SignupUtil.CaptchaUsecase.reInitThrottleRule();
        RedisMessageInterface.initStreamConfigurations();
        ClientPortalUtil.clearPortalAccountsServerURL();
        AppI18NDirectiveModel.clearCache();
        SigninUtil.clearCache();
        AppTemplateLoader.clearCache();
        AccountsInternalConst.CertificateType.clearCache();
        com.zoho.accounts.internal.util.Util.crmDisabledServicesClearCache();
        ClientPortalMailTemplateLoader.clearAppTemplateCache();
        JWKeysRegistry.clearCacheForGroupId(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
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
        orgModelServiceIdVsServiceName=null;
        mxZohoIPs = null;
        allDcMxIPs=null;
        PasswordValidator.clearDictionaryWords();
        com.zoho.accounts.internal.util.Util.clearTempSessionTokenCriteria();
        DCLUtil.clearDCBasedServices();
        oldToNewTimeZoneMap.clear();
        IAMPayloadEncryptionProvider.clearPayloadEncryptionKeyPair();

        // The freemarker error handling mode is reinitialized only for non on-premise setups.
        if(!isOnPremise()) {
            initFreemarkerErrorHandlingMode();
        }

        ClientPortalFilter.clearPatterns();
        ClientPortalUtil.clearPatterns();
    }

    public static void onRequestCompletion()
    {
        // -1 is passed as the start time when the caller has none.
        onRequestCompletion(-1L);
    }

    public static void onRequestCompletion(long requestStartedAt)
    {
        CacheInternalUtil.syncAgentCache();
        TaskQueue.processAllTasks();
        NotificationUtil.publishNotifications(requestStartedAt);
    }

    /**
     * Each template table gets a new instance ID, and then the RMD table names for "accounts" are
     * updated. An exception in any table stops the loop, skips the RMD update, and is only logged.
     */
    public static void clearTemplateTableIDandRMD(){
        try{
            Map<String, TemplateTableInterface> templateTableClassMap = RESTProperties.getInstance("accounts").getTemplateTableClassMap();
            for(String tableName: templateTableClassMap.keySet()){
                TemplateTableInterface ttClass = templateTableClassMap.get(tableName);
                ttClass.reInitInstanceID();
                logger.log(Level.INFO, "instance id updated for {0} - {1}",new Object[]{tableName, ttClass.getInstanceID()});
            }
            ResourceMetaDataUtil.updateRMDTableName("accounts");
            logger.log(Level.INFO, "RMD for temp tables updated");
        } catch (Exception e){
            logger.log(Level.WARNING, "exception in clearing tt IDs and RMDs ", e);
        }
    }

    public static String getListAsString(List strList) {
        return getListAsString(strList, ";");
    }

    /**
     * The trailing delimiter is removed, so ["a","b"] gives "a;b". A null list gives "", and a
     * null element throws when toString is called on it.
     */
    public static String getListAsString(List strList, String delim) {
        if (strList != null) {
            String listStr = "";
            Iterator itr = strList.iterator();
            while (itr.hasNext()) {
                String tmpName = itr.next().toString();
                listStr += tmpName + delim;
            }
            return listStr.endsWith(delim) ? listStr.substring(0, listStr.length()-delim.length()) : listStr;
        }
        return "";
    }
}
