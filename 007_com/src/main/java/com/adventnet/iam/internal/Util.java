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
import com.adventnet.iam.AppServiceAPI;
import com.adventnet.iam.DirectoryAPI;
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
import com.adventnet.iam.IAMException;
import com.adventnet.iam.Role;
import com.adventnet.iam.User;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.LanguageDetails;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.iam2.rest.ProtoUtil;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import org.yaml.snakeyaml.Yaml;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.VO;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.csvreader.CsvReader;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AppConfiguration;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.SubscriptionInfo;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.OrgMergeUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;
import com.zoho.resource.util.RESTUtil;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import org.json.JSONArray;
import com.adventnet.iam.Org;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.UserSession;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.resource.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.AccountsConstants.TFAPrefOption;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.resource.ResourceException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.apache.commons.codec.binary.Hex;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.mail.MailUtil;
import java.net.InetAddress;
import java.time.Duration;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import com.zoho.accounts.CrossDomainUtil;
import org.xbill.DNS.MXRecord;
import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.adventnet.iam.servlet.SpamMonitor;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.IAMResponse;
import java.io.PrintWriter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.TicketManager;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.AuthAPIRestProtoImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.internal.ResultTableHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Calendar;
import javax.security.auth.x500.X500Principal;
import javax.xml.bind.DatatypeConverter;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import com.adventnet.iam.Group;
import com.adventnet.iam.Ticket;
import com.zoho.accounts.AccountsConstants.AuthDomainPolicy;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.UserDomain;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import java.util.BitSet;
import com.adventnet.iam.AppAccount;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.UserAPIRestProtoImpl;
import com.adventnet.iam.AppService;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.UserPhone;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.internal.Version;
import com.zoho.accounts.logs.LogsThreadLocal;
import freemarker.patched.BuiltIn;
import java.util.regex.Matcher;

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
    public static DirectoryAPI directoryAPI = null;
    public static AppServiceAPI appServiceAPI = null;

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

    public static String addReAuthCookie(HttpServletRequest request, HttpServletResponse response, User user, String serviceUrl) throws IAMException
    {
        return addReAuthCookie(request, response, user, serviceUrl, null, null);
    }

    /**
     * Records the reauth time. A validated SSO kit redirect URL then gets the status parameters
     * and no token. Otherwise, unless reauth cookies are disabled, the reauth token goes in a
     * cookie when this host and serviceUrl share a domain, else in the reauth authorize URL.
     */
    public static String addReAuthCookie(HttpServletRequest request, HttpServletResponse response, User user, String serviceUrl, String serviceName, String actionId) throws IAMException
    {
        ReauthUtil.updateUserLastReauthTime(actionId, serviceName);
        String appUrl = ReauthUtil.getCurrentSSOKitReauthRedirectUrl();
        if(appUrl != null)
        {
            return appUrl + (appUrl.contains("?") ? "&" : "?") + "status=success&usecase=reauth"; //No I18N
        }
        if(!(boolean) AccountsConfiguration.getConfigurationTyped("disable.reauth.cookie", false)) //No I18N
        {
            if(getMatchedDomainForURLs(request.getServerName(), serviceUrl) == null)
            {
                String token = CSPersistenceAPIImpl.generateDomainSpecificTempToken(request, user, null, true, AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue() * 1000, AccountsConstants.TokenType.reauthtemp.dbValue(), serviceUrl);
                serviceUrl = com.zoho.accounts.internal.util.Util.getReAuthAuthorizeUrl(serviceUrl, token);
            }
            else
            {
                String token = CSPersistenceAPIImpl.generateTempToken(request, user, null, false, AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue() * 1000, AccountsConstants.TokenType.reauth.dbValue());
                IAMCookie reauthCookie = new IAMCookie(AccountsConfiguration.REAUTH_COOKIE_NAME.getValue().toString(), token);
                reauthCookie.setMaxAge(AccountsConfiguration.PASSWORD_COOKIE_TOKEN_VALIDITY.toIntValue());
                reauthCookie.setSecure(true);
                reauthCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
                reauthCookie.setHttpOnly(true);
                reauthCookie.setDomain(IAMProxy.getIAMCookieDomain());
                reauthCookie.setCookiePriority(IAMCookie.CookiePriority.MEDIUM);
                IAMUtil.addCookie(response, reauthCookie);
            }
            serviceUrl = getRedirectURLWithTrustedDomainCheck(user.getZUID(), request, null, serviceUrl);
        }
        return IAMUtil.isValid(serviceUrl) ? serviceUrl : getServerUrl(request);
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
  private static void constructCompressedTimeZoneList()
  {
    
    synchronized(groupedTimeZoneMeta){
      // This is checked again under the lock because callers test the size without it. Once the
      // list is filled it is never rebuilt.
      if ( groupedTimeZoneMeta.size() == 0 )
      {
        Map<String, Map> groups;
        ArrayList<String> array;
        try(InputStream fis = new FileInputStream(Main.getIAMPath()+"/locale/timezone_list.yml")) {
           Yaml reader = new Yaml();
           Map<String, Map> foo = (Map<String, Map>) reader.load(fis);
           groups = foo.get("groups");
           array = (ArrayList<String>) foo.get("excluded_list");
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING, "@@@ Exception while Reading compressed list yml", e);
          new HashMap<String, List<String>>();
          groups = new HashMap<String, Map>();
          array = new ArrayList<String>();
        }
        // Every zone in a group, and the group id itself, is added to the exclusion list so it
        // does not also appear again as a separate entry below.
        for ( String iter : groups.keySet() )
        {
          List<String> subList = (List<String>) groups.get(iter).get("group");
          TimeZoneDetails temp = TimeZoneDetails.getTimeZoneDetailsFromId(iter, subList);
          groupedTimeZoneMeta.add(temp);
          array.addAll(subList);
          array.add(iter);
        }
       // Every JDK zone id that is not excluded and not grouped becomes its own entry. If the YAML
       // read failed, groups and exclusions are empty and every JDK id is listed.
       ArrayList<String> bar = new ArrayList<String>(Arrays.asList(TimeZone.getAvailableIDs()));
       bar.removeAll(array);
       for (String iter : bar)
         groupedTimeZoneMeta.add(TimeZoneDetails.getTimeZoneDetailsFromId(iter));
       Collections.sort(groupedTimeZoneMeta);
      }
    }
  }
  
  private static void constructAllTimeZoneList()
  {
    
    synchronized(timeZoneDetailsMeta){
      // This is checked again under the lock because callers test the size without it. If the read
      // fails, every JDK zone id is used.
      if ( timeZoneDetailsMeta.size() == 0 )
      {
        
        ArrayList<String> array;
        try (InputStream file = new FileInputStream(Main.getIAMPath()+"/locale/timezone_list.yml")){
           Yaml reader = new Yaml();
           Map<String, Map> yamlMap = (Map<String, Map>) reader.load(file);
           array = (ArrayList<String>) yamlMap.get("excluded_list");
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING, "@@@ Exception i n Rea ding timezone_list.yml", e);
          array = new ArrayList<String>();
        }
        ArrayList<String> bar = new ArrayList(Arrays.asList(TimeZone.getAvailableIDs()));
        bar.removeAll(array);
       for (String iter : bar)
         timeZoneDetailsMeta.add(TimeZoneDetails.getTimeZoneDetailsFromId(iter));
       Collections.sort(timeZoneDetailsMeta);
      }
    }
  }
  
  public static ArrayList<TimeZoneDetails> getCompressedTimeZoneDetailsList(String lan)
  {
    if ( groupedTimeZoneMeta.size() == 0 )
      constructCompressedTimeZoneList();
    ArrayList<TimeZoneDetails> retArray;
    lan = getSupportedLanguageCode(lan); 
    retArray = new ArrayList<TimeZoneDetails>();
    for ( TimeZoneDetails timezoneDetails : groupedTimeZoneMeta )
    {
      // Each call builds new TimeZoneDetails from the cached entry, so the localized name is set
      // on the new object rather than the cached one.
      TimeZoneDetails local = new TimeZoneDetails (timezoneDetails.data);
      // The lookup key is the display name with each run of slashes, backslashes, '#', '?',
      // whitespace, parentheses or '&' turned into one dot, then upper-cased. For example,
      // "America/New York (EST)" gives "IAM.TIMEZONE.DISPLAYNAME.AMERICA.NEW.YORK.EST.".
      String disp = I18NUtil.getMessage(I18NUtil.getLocale(lan), "IAM.TIMEZONE.DISPLAYNAME." + timezoneDetails.getDisplayName().replaceAll("[/\\\\#\\?\\s\\(\\)&]+", ".").toUpperCase());
      // A result that starts with "???" plus the key prefix counts as no translation, and the
      // stored display name is kept.
      if (!disp.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")) {
        local.setDisplayName(disp);
      }
      retArray.add(local);
    }

   return retArray;
  }
  
  public static ArrayList<TimeZoneDetails> getAllTimeZoneDetailsList(String lan)
  {
    if ( timeZoneDetailsMeta.size() == 0 )
      constructAllTimeZoneList();
    ArrayList<TimeZoneDetails> retArray;
    lan = getSupportedLanguageCode(lan); 
    retArray = new ArrayList<TimeZoneDetails>();
    for ( TimeZoneDetails timezoneDetails : timeZoneDetailsMeta )
    {
      // The data map is copied into a fresh HashMap before it is wrapped.
      Map<String, Object> localDataMap = new HashMap<>();
      localDataMap.putAll(timezoneDetails.data);
      TimeZoneDetails local = new TimeZoneDetails (localDataMap);
      String disp = I18NUtil.getMessage(I18NUtil.getLocale(lan), "IAM.TIMEZONE.DISPLAYNAME." + timezoneDetails.getDisplayName().replaceAll("[/\\\\#\\?\\s\\(\\)&]+", ".").toUpperCase());
      if (!disp.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")) {
        local.setDisplayName(disp);
      }
      retArray.add(local);
    }

   return retArray;
  }
  
  public static ArrayList<CountryDetails> getCountryDetailsList(String lan)
  {
   try
    {
     HashMap<String, List<String>> cS = getCountryVsStateList();
      ArrayList<CountryDetails> retArray = new ArrayList<CountryDetails>();
      Locale language = I18NUtil.getLocale(lan);
      String[] countries = Locale.getISOCountries();
      Set<String> excludedCountries = (Set<String>) AccountsConfiguration.getConfigurationTyped("iam.excluded.countries", new HashSet<String>());
      for (String country : countries)
      {
        Locale cnLocale = new Locale(lan, country);
        String cc = cnLocale.getCountry().toLowerCase();
        // Exclusions are matched against the lower-case two-letter country code.
        if(!excludedCountries.contains(cc)) {
          CountryDetails cd = new CountryDetails(cc,
              cnLocale.getISO3Country().toLowerCase(),
              I18NUtil.getMessageOrDefaultWithLocale(language, "IAM.COUNTRY." + cnLocale.getCountry().toUpperCase(), cnLocale.getDisplayCountry(language)),
              SMSUtil.getISDCode(cc), cS.get(cc)
              );
  
          retArray.add(cd);
        }
     }
      // The extra countries are loaded once. If the read fails, the map stays empty and the file
      // is tried again on the next call.
      if(extraCountriesMap.isEmpty()) {
        synchronized(extraCountriesMap){
          if(extraCountriesMap.isEmpty()) {
            try (InputStream file = new FileInputStream(Main.getIAMPath()+"/locale/countries_extra.yml")){
              Yaml reader = new Yaml();
              extraCountriesMap = (Map<String, Map>) reader.load(file);
            }
            catch (Exception e)
            {
              logger.log(Level.WARNING, "@@@ Exception in Reading countries_extra.yml", e);
            }
          }
        }
      }
      // Each extra entry must have an "iso3" value. Its name comes only from the message bundle,
      // with no JDK fallback.
      for(String iter : extraCountriesMap.keySet()) {
        Map<String, String> map = (Map<String, String>) extraCountriesMap.get(iter);
        CountryDetails cd = new CountryDetails(iter.toLowerCase(),
            map.get("iso3").toLowerCase(),
            I18NUtil.getMessage (language, "IAM.COUNTRY." + iter.toUpperCase()),
            SMSUtil.getISDCode(iter), cS.get(iter.toLowerCase()));
            retArray.add(cd);
        
      }
      Collections.sort(retArray);
      return retArray;
    }
    catch (Exception e)
    {
      logger.log(Level.WARNING, null, e);
    }
    // Any failure while building the list makes the method return null, not a partial list.
    return null;
  }
  
  public static HashMap<String, LanguageDetails> getConfiguredLanguageMap()
  {
    String countryCode = AccountsConfiguration.getConfiguration("support.languagewithvariant", "");
    if(IAMUtil.isValid(countryCode))
    {
      HashMap<String, LanguageDetails> configuedLanguage = new HashMap<String,LanguageDetails>();
      String[] codes = countryCode.split(",");
      for(String code : codes)
      {
        if(IAMUtil.isValid(code))
        {
          try
          {
            String cs[] = code.split("_");
            String[] variant = null;
            variant = (cs.length > 1) ? cs[1].split("-") : null; 
            String[] lString = cs[0].split("-");
            // A code has the form lang[-Name][_VARIANT[-VariantName]]. For example,
            // "fr-French_CA-Canada" gives key "fr-CA" with name "French(Canada)", and "de_AT"
            // gives key "de-AT" with the JDK name of "de" plus "(AT)".
            String lCode = (cs.length >= 2) ? lString[0] + "-" + variant[0].toUpperCase() : lString[0];
            // The first entry for a key wins, and later duplicates in the configured list are
            // ignored.
            if(!configuedLanguage.containsKey(lCode))
            {
              if(lString.length > 1)
              {
                configuedLanguage.put(lCode, new LanguageDetails(lCode,(cs.length >= 2) ? lString[1]+"("+((variant.length > 1) ? variant[1] : variant[0])+")" : lString[1]));
              }
              else
              {
                Locale local = new Locale(cs[0]);
                configuedLanguage.put(lCode, new LanguageDetails(lCode,( cs.length >= 2 ) ? local.getDisplayLanguage(local)+"("+((variant.length > 1) ? variant[1] : variant[0])+")" : local.getDisplayLanguage(local)));
              }
            }
          }
          catch(Exception e)
          {
            // A malformed entry is logged and skipped, and the other codes are still processed.
            logger.log(Level.WARNING, "Rejected languge code: "+code+" exception : ", e);
          }
        }
      }
      return configuedLanguage;
    }
    return new HashMap<String, LanguageDetails>();
  }
  
  public static ArrayList<LanguageDetails> getLanguageDetails()
  {
    Locale[] localLangs = null;
    String[] isoLangs = null;
    List<String> allowedLangList = (List<String>) AccountsConfiguration.getConfigurationTyped("iam.allowed.languages", new ArrayList<String>());
    // When allowed languages are configured, only those codes are used and the JDK locale list is
    // skipped.
    if (!allowedLangList.isEmpty()) {
      isoLangs = allowedLangList.toArray(new String[0]);
      localLangs = new Locale[0];
    }else {
      localLangs = Locale.getAvailableLocales();
      isoLangs = Locale.getISOLanguages();
    } 
    HashMap<String, LanguageDetails> map = new HashMap<String, LanguageDetails>();
    for(String lan : isoLangs)
    {
      Locale loc = new Locale(lan);
      String languageTag = loc.toLanguageTag();
      if(!map.containsKey(languageTag))
      {
        String languageName = I18NUtil.getMessageOrDefaultWithLocale(loc, "IAM.LANGUAGECODE." + loc.toString().toUpperCase() , loc.getDisplayName(loc));
        // A third name in the default language is added only when the language is not the default
        // one.
        map.put(languageTag, loc.getLanguage().equalsIgnoreCase(I18NUtil.getDefaultLanguage()) ? new LanguageDetails(languageTag, languageName) : new LanguageDetails(languageTag, languageName, I18NUtil.getMessageOrDefaultWithLocale(new Locale(I18NUtil.getDefaultLanguage()), "IAM.LANGUAGECODE." + loc.toString().toUpperCase(), loc.getDisplayName())));
      }
    }
    for(Locale loc : localLangs)
    {
      String languageTag = loc.toLanguageTag();
      if(isValidLanguageTag(languageTag))//accepts a plain language tag or one with a country, e.g. "en-IN"
      {
        if(!map.containsKey(languageTag))
        {
          String languageName = I18NUtil.getMessageOrDefaultWithLocale(loc, "IAM.LANGUAGECODE." + loc.toString().toUpperCase() , loc.getDisplayName(loc));
          map.put(languageTag, loc.getLanguage().equalsIgnoreCase(I18NUtil.getDefaultLanguage()) ? new LanguageDetails(languageTag, languageName) : new LanguageDetails(languageTag, languageName, I18NUtil.getMessageOrDefaultWithLocale(new Locale(I18NUtil.getDefaultLanguage()), "IAM.LANGUAGECODE." + loc.toString().toUpperCase(),loc.getDisplayName())));
        }
      }
    }
    // Exclusions are matched against language tags such as "en" or "en-IN".
    List<String> langExcludeMap = (List<String>) AccountsConfiguration.getConfigurationTyped("iam.excluded.langauges", new ArrayList<String>());
    if(!langExcludeMap.isEmpty()) {
      map.keySet().removeAll(langExcludeMap);
    }
    HashMap<String, LanguageDetails> langMap = getConfiguredLanguageMap();
    // Configured variants are only added when missing, so they never replace a name already built
    // above.
    for(String key:langMap.keySet())
    {
      if(!map.containsKey(key))
      {
        map.put(key,langMap.get(key));
      }
    }
    ArrayList<LanguageDetails> langList = new ArrayList<LanguageDetails>(map.values());
    Collections.sort(langList);
    return langList;
  }
  
  public static boolean isValidLanguageTag(String languageTag)
  {
    // Only a two-letter code or a five-character code with a dash passes, so three-letter
    // languages and longer tags are rejected.
    if(IAMUtil.isValid(languageTag) && (((languageTag.length() == 5) && languageTag.contains("-")) || languageTag.length() == 2))
    {
      return true;
    }
    return false;
  }
  public static String updateToLatestTimeZone( String oldTimeZone ) {
        if (IAMUtil.isValid(oldTimeZone)) {
        try {
          HashMap<String, String> latestTimeZoneMap = getOldToNewTimeZoneMap();
          // An id with no mapping is returned unchanged. Null is returned for invalid input or
          // when the lookup throws.
          return (latestTimeZoneMap.containsKey(oldTimeZone.toLowerCase())) ? latestTimeZoneMap.get( oldTimeZone.toLowerCase() ) : oldTimeZone;
        }
        catch (Exception e) {
          logger.log(Level.WARNING, "Exception while getting latest timezone ", e);
        }
        return null;
        }
        else {
            return null;
        }
    }
    private static HashMap<String, String> getOldToNewTimeZoneMap() {
        if(oldToNewTimeZoneMap.isEmpty()) {
          synchronized(oldToNewTimeZoneMap){
            // This is checked again under the lock. The keys in "latest_timezones" must be
            // lower-case, because lookups lower-case the old id.
            if(oldToNewTimeZoneMap.isEmpty()) {
              try (InputStream fis = new FileInputStream( Main.getIAMPath()+"/locale/timezone_list.yml" )) {
                oldToNewTimeZoneMap = (HashMap<String, String>) ((HashMap) new Yaml().load(fis)).get( "latest_timezones" );
               
              }
              catch (Exception e) {
                logger.log(Level.SEVERE,"Exception while loading latest timezones ", e);
                oldToNewTimeZoneMap = new HashMap<String, String>();
              }
            }
          }
        }
        return oldToNewTimeZoneMap;
    }

    
    public static String countryToTimeZone (String country_Code)
    {
      if (timeZones_Countries == null)
        initCountryToTimeZone();        
        // The country code is lower-cased before the lookup, so the file keys must be lower-case.
        // The whole comma-separated zone value is returned.
        return timeZones_Countries.get(country_Code.toLowerCase() );
    }
    
    private static synchronized void initCountryToTimeZone (){
      try {
      if(timeZones_Countries == null) {
                String timezone = Main.loadAsString(Main.getIAMPath()+"/locale/countries_timezones.properties");
                // Each line is country=zone list. Lines that do not split into exactly two parts
                // on '=' are skipped.
                String[] timezones = timezone.split("\n");
                HashMap<String,String> temp = new HashMap<String, String>();
                for ( String tz : timezones ) {
                    String tt[] = tz.split("=");
                    if(tt.length ==2)
                        temp.put(tt[0], tt[1]);
                }
                timeZones_Countries = temp;
      }
      }catch(Exception e){
          logger.log(Level.WARNING,null,e);
      }
    } 

    public static String getCountryCodefromTimeZoneID(String timeZoneID){
      try{
       if(timeZones_Countries == null) {
         initCountryToTimeZone();
       }
        if (timeZones_Countries != null){
          // The match is case-insensitive against each trimmed id in a country's comma-separated
          // value. The first match in map iteration order is returned.
          for (Map.Entry<String, String> tzID : timeZones_Countries.entrySet()) {
          final String[] tzIDs = tzID.getValue().split(",");
          for (String tzid : tzIDs) {
            if (timeZoneID.equalsIgnoreCase(tzid.trim())) {
              return tzID.getKey();
            }
          }
        }
      }
      return null;
      }catch(Exception e){
          logger.log(Level.WARNING,null,e);
      }
      return null;
    }
    
    public static long getLong(String value) {
        try {
            // Both invalid and unparseable input give -1, so a caller cannot tell them apart from
            // a real value of -1.
            return isValid(value)? Long.parseLong(value) : -1;
        }
        catch(NumberFormatException ex) {
            return -1;
        }
    }
    
    public static long ZUID( HttpServletRequest request ) {
        return getLong(request.getParameter("IAM_ZUID"));
    }
    
    /**
     * 
     * @param roleStr
     * @param delim set null for an empty delimiter
     * @return 
     */
    public static List getStringAsList( String roleStr, String delim ) {
        if( roleStr == null ) {
            return null;
        }
        else {
            // The delimiter is a regular expression. An empty delimiter splits into single
            // characters, so "ab" gives ["a", "b"].
            delim = delim == null ? "" : delim;
            String[] rs = roleStr.split( delim );
            // A mutable ArrayList is returned so callers can add or remove items.
            return new ArrayList( Arrays.asList( rs ) );
        }
    }
    
     public static String hostName( String emailId ) {
        if(  ! isValid( emailId ) ) {
            return null;
        }
        
        int index = emailId.indexOf( '@' );
        
        return index == -1 ? emailId : emailId.substring( 0, index );
    }
    public static String getEmailDoamin(String emailId) {
        if(!IAMUtil.isValidEmailId(emailId)) {
            return null;
        }
      int idx = emailId.indexOf('@');
      idx = idx != -1 ? idx + 1 : 0;
      // This returns everything after the first '@'.
      return emailId.substring (idx);
    }
    
    public static String getZodoorMailBoxAddress(String emailId){
      // Only the part before the first '@' is kept when the domain is rewritten.
      String userName = emailId.split("@")[0];
      if(isLocal() || !isProduction()){
        emailId = userName+"@test.example";
      }
      else if (emailId.contains("zodoor")) {
        emailId=userName+"@corp.example";
      }
      return emailId;
    }
  /*
   * Generates the UUID without the hyphens
   * For example "b8b1d47d-1c20-4e56-9863-d008c714564f" will be converted to "b8b1d47d1c204e569863d008c714564f"
   */
    public static String generateDashFreeUUID() {
        String uuid = UUID.randomUUID().toString();
        int dashIndex = uuid.indexOf('-');
        int prevDashIndex = 0;
        StringBuilder sb = new StringBuilder();
        // The text between dashes is appended, so the 36-character UUID becomes 32 hex characters.
        for(; dashIndex > -1; prevDashIndex = dashIndex+1, dashIndex = uuid.indexOf('-', prevDashIndex)) {
            sb.append( uuid.substring(prevDashIndex, dashIndex) );
        }
        sb.append( uuid.substring(prevDashIndex) );
        return sb.toString();
    }
    
    public static Map<String, Role> getRoleCache() {
        Map<String, Role> roleCache = ProtoUtil.getRoleCache();
        if(roleCache == null) {
            try {
                com.zoho.iam2.rest.ProtoUtil.initRoles();
            }
            catch(IAMException ex) {
                logger.log(Level.WARNING, null, ex);
            }
            // If initRoles throws, the error is only logged, and this can still return null.
            roleCache = ProtoUtil.getRoleCache();
        }
        
        return roleCache;
    }
    
    public static String getSupportedLanguageCode(String language){
        if(language == null || language.trim().isEmpty() || !isLanguageSupported(language)){
            List<String> list = I18NUtil.getAllSupportedLanguages();
            // Missing or unsupported codes fall back to the first supported language, or to "en"
            // if the list is empty.
            language = list != null && list.size() > 0 ? list.get(0) : "en";
        }
        return language;
    }
    
    public static String getCharacterSet(String language){
        language=getSupportedLanguageCode(language);
        // Only Japanese, after normalization, gets ISO-2022-JP. Every other language gets UTF-8.
        if(language.equals("ja")){
            return "ISO-2022-JP";
        }
        return "UTF-8";
    }
    public static Locale getLocale(HttpServletRequest request){
        return getLocale(request,false);
    }
    
    public static Locale getLocale(HttpServletRequest request, boolean isJDK)
    {
        String service_language=request.getParameter("service_language");
        String language="";
        String country="";
        // A literal "null" parameter is treated as absent, and the user's stored language and
        // country are used instead.
        if(service_language==null || (service_language!=null&&service_language.equals("null")))
        {
            User user = IAMUtil.getCurrentUser();
            language=(user!=null) ? user.getLanguage() : null ;
            country=(user!=null) ? user.getCountry() : null ;
        }
        else
        {
            // A value like "fr_CA" gives language "fr" and country "CA".
            String[] service_lang=service_language.split("_");
            language=service_lang[0];
            country= "";
            if(service_lang.length>1)
            {
                country=service_lang[1];
            }
        }
        Locale myLocale=null;
        if(language!=null && !language.trim().isEmpty())
        {
            // When isJDK is true, the raw language is kept instead of being normalized to a
            // supported code.
            language = isJDK ? language : getSupportedLanguageCode(language);
            myLocale =new Locale(language,country);
        }
        else
        {
            // With no language from the parameter or the user, the request's Accept-Language
            // locale is used.
            myLocale = request.getLocale();
            language = myLocale.getLanguage();
            country = myLocale.getCountry();
            language = isJDK ? language : getSupportedLanguageCode(language);
            myLocale = new Locale(language,country);
        }
        return myLocale;
    }

  @Deprecated
    public static String getI18NMsg( HttpServletRequest request, String key, Object... params) {
      return I18NUtil.getMessage(key, params);
    }

   
  @Deprecated
    public static String getI18NMsg( String language,  String key, Object... params)
    {
      return I18NUtil.getMessage(I18NUtil.getLocale(language),key, params );
    }
    
    public static String getDefaultPartnerName(){
        if(DataHandler.getInstance().isClientPortal())
        {
          String appName=ClientPortalUtil.getAppDisplayName();
          return Util.isValid(appName) ? IAMEncoder.encodeHTML(appName):appName;
        }
      // Outside client portals, the first value found is cached for the life of the class.
      if(defaultPartnerName==null)
      {
        String name=AccountsSetup.getInstance().appResourcesSetProperty("partneraccount.defaultname");
        defaultPartnerName=(name!=null)?name:AccountsConfiguration.getConfiguration("partneraccount.defaultname", "Example");
      }
      return defaultPartnerName;
    }
    public static String getDefaultPartnerDomain()
    {
      if(DataHandler.getInstance().isClientPortal())
      {
        // Client portals use the partner name as the domain.
        return getDefaultPartnerName();
      }
      if(defaultPartnerDomain==null)
      {
        String name=AccountsSetup.getInstance().appResourcesSetProperty("partneraccount.defaultdomain");
        defaultPartnerDomain=(name!=null)?name:AccountsConfiguration.getConfiguration("partneraccount.defaultdomain", "app.example");
      }
      return defaultPartnerDomain;
    }
    public static String getDefaultOneauthName() {
      if(defaultOneauthName==null)
      {
        String name=AccountsSetup.getInstance().appResourcesSetProperty("partneraccount.oneauthname");
        // This falls back to the partner name and is cached after the first call.
        defaultOneauthName=(name!=null)?name:AccountsConfiguration.getConfiguration("partneraccount.oneauthname", getDefaultPartnerName());
      }
      return defaultOneauthName;
    }

    public static String getStringFromUploadedFile(HttpServletRequest request) {
        String fileStr = null;
        try {
            // Only the first uploaded item is read. A missing or empty list, or any exception,
            // yields null.
            ArrayList<UploadedFileItem> filesList=(ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");  
            if (filesList != null && filesList.size() > 0) {
				UploadedFileItem uploadedFileItem = filesList.get(0);
				fileStr=SecurityUtil.getFileAsString(uploadedFileItem.getUploadedFile());
            }
        }
        catch(Exception fue){
          logger.log(Level.WARNING, null, fue); 
        }
        return fileStr;
    }
    /**
     * Returns a stream on the first item whose file exists. The caller must close it.
     */
    public static InputStream getUploadedFile(HttpServletRequest request){
        InputStream is = null;
        try{
            if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null){
				ArrayList<UploadedFileItem> filesList=(ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
				if(filesList!=null){
					Iterator iterator = filesList.iterator();
					while (iterator.hasNext()) {
						UploadedFileItem uploadedFileItem = (UploadedFileItem) iterator.next();
						File f =uploadedFileItem.getUploadedFile(); 
						if(f!=null && f.exists()){
							is = new FileInputStream(f);
							break;
						}
					}
				}
			}
        }
        catch(Exception e){
            logger.log(Level.WARNING, null, e);
        }
        return is;
    }
    /**
     * The field name must match exactly. Returns a stream the caller must close, or null.
     */
    public static InputStream getUploadedFile(HttpServletRequest request,String fileName){
        InputStream is = null;
        try{
			if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null){
				ArrayList<UploadedFileItem> filesList=(ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
				if(filesList!=null){
					for(UploadedFileItem uploadedFileItem:filesList){
						if(uploadedFileItem.getFieldName().equals(fileName)){
							File f =uploadedFileItem.getUploadedFile();  
							if(f!=null && f.exists()){
							    is = new FileInputStream(f);
							    return is ;
							}
						} 
					}
				}
			}
        }
        catch(Exception e){
            logger.log(Level.WARNING, null, e);
        }
        return is;
    }
	
	/**
	 * Only the first uploaded file that exists is used. An .xml file has its X509Certificate text
	 * wrapped in PEM markers; any other file is returned verbatim. Any failure returns null rather
	 * than partial content.
	 */
	public static String getSAMLPublicKeyFromUploadedFile(HttpServletRequest request) {
		String publickey = null;
		InputStream is = null;
        BufferedReader reader = null;
		try {
			if(null!=request.getAttribute("MULTIPART_FORM_REQUEST")){
				ArrayList<UploadedFileItem> filesList=(ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
				if(filesList!=null){
					Iterator iterator = filesList.iterator();
					while (iterator.hasNext()) {
						UploadedFileItem uploadedFileItem = (UploadedFileItem) iterator.next();
						File f =uploadedFileItem.getUploadedFile(); 
						if(f!=null && f.exists()){
							String fileName = f.getName();
							if (fileName != null && fileName.endsWith(".xml")) {
								Properties dbfFeatures = new Properties();
								// External entities are turned off so that parsing the uploaded
								// XML does not pull in outside content. Namespace awareness stays
								// on because getElementsByTagNameNS finds nothing without it.
								dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
								dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
								dbfFeatures.put("http://xml.org/sax/features/namespaces", true);
								DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
								is = new FileInputStream(f);
								Document document = docBuilder.parse(is);
								NodeList nl = document != null ? document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate") : null;
								if (nl != null && !"".equals(nl)) {
									Node node = nl.item(0);
									if (node != null && node.getTextContent() != null && !node.getTextContent().isEmpty()) {
										publickey = "-----BEGIN CERTIFICATE-----\n"+node.getTextContent()+"\n-----END CERTIFICATE-----";
									}
								}
							} else {
								StringBuffer fileData = new StringBuffer(1000);
								char[] buf = new char[1024];
								int numRead = 0;
								reader = new BufferedReader(new FileReader(f));
								while ((numRead = reader.read(buf)) != -1) {
									String readData = String.valueOf(buf, 0, numRead);
									fileData.append(readData);
									buf = new char[1024];
								}
								publickey = fileData.toString();
							}
							break;
						}
					}
				}
			}
		} catch(Exception e){
            logger.log(Level.WARNING, "Exception while parsing the SAML public key file", e);
			return null;
        } finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "@@@Util:Exception occured while closing file", e);
			}
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "@@@Util:Exception occured while closing file", e);
			}
		}
		return publickey;
	}

    /**
     * Escapes the five HTML-significant characters so that header text can sit in both an
     * attribute value and element text. For example, a<b becomes a&lt;b. Null becomes an empty
     * string.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds one option element per CSV header. For headers name,email this gives two options.
     * Returns a message string when there is no header row, and "" if parsing throws.
     */
    public static String getCSVHeaders(String fileStr){
        String result="";
        try{
            StringReader fistm=new StringReader(fileStr);
            CsvReader csvreader=new CsvReader(new BufferedReader(fistm));
            if(!csvreader.readHeaders()){
                result="Invalid file (Header Not Found)";
            }
            else{
                String[] headers=csvreader.getHeaders();
                for(String header:headers){
                    String encodedHeader=escapeHtml(header);
                    result+="<option value=\""+encodedHeader+"\">"+encodedHeader+"</option>";
                }
            }
        }catch(Exception ex){
             logger.log(Level.WARNING, null, ex);
        }
        return result;
    }
    public static String getCSVHeaders(HttpServletRequest request){
        String result="";
        try{
            // If nothing was uploaded this is null. The StringReader then throws, and the method
            // returns "".
            String fileStr=getStringFromUploadedFile(request);
            StringReader fistm=new StringReader(fileStr);
            CsvReader csvreader=new CsvReader(new BufferedReader(fistm));
            if(!csvreader.readHeaders()){
                result="Invalid file (Header Not Found)";
            }
            else{
                String[] headers=csvreader.getHeaders();
                for(String header:headers){
                    String encodedHeader=escapeHtml(header);
                    result+="<option value=\""+encodedHeader+"\">"+encodedHeader+"</option>";
                }
            }
        }catch(Exception ex){
             logger.log(Level.WARNING, null, ex);
        }
        return result;
    }
    /**
     * Joins the headers with commas and ends the line with a newline, so headers a,b give "a,b\n".
     * The substring drops the trailing comma.
     */
    public static String getCSVHeadersWithNoTags(String fileStr){
        String result="";
        try{
            StringReader fistm=new StringReader(fileStr);
            CsvReader csvreader=new CsvReader(new BufferedReader(fistm));
            if(!csvreader.readHeaders()){
                result="Invalid file (Header Not Found)";
            }
            else{
                String[] headers=csvreader.getHeaders();
                for(String header:headers){
                    result+=header+",";
                }
                result=result.substring(0,result.length()-1)+"\n";
            }
        }catch(Exception ex){
             logger.log(Level.WARNING, null, ex);
        }
        return result;
    }
    public static boolean isZohoDomain(String domain){
         try{
            // The pattern is compiled on every call and must match the whole domain. A null domain
            // throws inside the try and gives false.
            Pattern zohoDomainPattern=Pattern.compile(AccountsConfiguration.getConfiguration("zoho.domain.pattern",".*\\.zoho.com"));
            return zohoDomainPattern.matcher(domain).matches();
         }
         catch(Exception e){
            logger.log(Level.WARNING, null, e);
         }
         return false;
    }
    public static Set<String> getPublicDomainList(){
		// Entries are split on commas and not trimmed, so a space after a comma stays part of the
		// next entry. Returns null when the setting is blank.
		String publicDomains= AccountsConfiguration.getConfiguration("common.email.domains","gmail.com,outlook.com,live.com,hotmail.com,zoho.com,zohomail.com,mail.ru,zohotest.com,zohomail.eu,zohomail.com.au,zohomail.cn,zoho.cn,zoho.au,zoho.in,zoho.eu,zoho.jp,localzoho.com");
		if(IAMUtil.isValid(publicDomains)){
			return new HashSet<String>(Arrays.asList(publicDomains.split(",")));
		}
		return null;
	}
    
	public static String getPartnerName(){ 
    	// The app resource value wins over configuration. Either way the name is lowercased, so
    	// the isXxx checks below compare against lowercase names.
    	String partnerName = AccountsSetup.getInstance().appResourcesSetProperty("partner.name");
    	return IAMUtil.isValid(partnerName) ? partnerName.toLowerCase() : AccountsConfiguration.getConfiguration("partner.name", "zoho").toLowerCase();
    }
 	
    public static boolean isZoho(){
        return "zoho".equalsIgnoreCase(getPartnerName());
    }
	
	public static String getCustomCssUrl(String zaid){
		return null;
	}
	
	/**
	 * Stays false until a caller sets it at startup.
	 */
	private static boolean isOnPremiseBuild = false;
	public static void setIsOnPremiseBuild(boolean value){
		isOnPremiseBuild = value;
	}
	public static boolean isOnPremise(){
		logger.log(Level.FINE, "@@@ Returing Onprem status ::: {0}", isOnPremiseBuild);
		return isOnPremiseBuild;
	}

	public static boolean isArattai(){
        return "arattai".equalsIgnoreCase(getPartnerName());
    }

	/**
	 * Sign-in with an Arattai OTP: on the Arattai server, for users not on the excluded list
	 * (those sign in with their backup codes instead).
	 */
	public static boolean isArattaiOTPAllowed(User user){
        return user != null && isArattai() && !AccountsConfiguration.ARATTAI_OTP_EXCLUDED_ZUIDS.checkCommaSpearatedList(user.getZuid(), false);
    }

	public static boolean isCharm(){
        return "charm".equalsIgnoreCase(getPartnerName());
    }

	public static boolean isZohoCN(){
        return "baihui".equalsIgnoreCase(getPartnerName());
	}
	
	/**
	 * A null list means no restriction and allows every address. An empty list allows none.
	 */
	public static boolean isIPInRange(List<IPRange> ipRanges, String ipAddress) throws IAMException {
		if (ipRanges == null) {
			return true;
		}
		for (IPRange ipRange : ipRanges) {
			if (ipRange.isWithinRange(ipAddress)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the requested scope ID if the ticket holds it, or the parent ID if the ticket holds
	 * the parent. The first match in ticket order wins. Returns -1 when the requested scope is
	 * unknown or the ticket has no scopes. Throws ISCSCOPE_MISMATCH only when the ticket has
	 * scopes but none of them match.
	 */
	public static int getAllowedScopeIDForISCTicket(String iscTicket, int serviceID, String requestedISCScopeName, boolean internal) throws IAMException{
			int scopeID=-1;
			ISCScope requestedISCScope=CSPersistenceAPIImpl.getISCScope(serviceID, requestedISCScopeName, internal);
			List<ISCScope> iscTicketScopes= requestedISCScope!=null ? CSPersistenceAPIImpl.getISCTicketScopes(iscTicket): null;
			if(iscTicketScopes!=null && !iscTicketScopes.isEmpty()){
					int requestedScopeID = requestedISCScope.scopeID;
					int requestedScopeParentID = requestedISCScope.parentScopeID;
					for(ISCScope ticketScope: iscTicketScopes){
							int ticketScopeID = ticketScope.scopeID;
							if(ticketScopeID==requestedScopeID){
								scopeID = requestedScopeID;
								break;
							}
							else if(ticketScopeID== requestedScopeParentID){
								scopeID= requestedScopeParentID;
								break;
							}
					}
					if(scopeID==-1){
						throw new IAMSecurityException("ISCSCOPE_MISMATCH");
					}
				return scopeID;
			}
			return scopeID;
	}
	public static long getISCTicketsThreshold(){
			return IAMUtil.getLong(AccountsConfiguration.getConfiguration("isctickets.threshold","10")); 
	}

	public static long getIAMTicketsThresholdForWebLogin(){
		return AccountsConfiguration.WEBLOGIN_MAX_THRESHOLD.toLongValue();
	}
	public static long getIAMTicketsThresholdForMonitorAccountWebLogin(){
		return AccountsConfiguration.WEBLOGIN_MAX_MONITORACCOUNT_THRESHOLD.toLongValue();
	}

	/**
	 * Monitored accounts get their own cap and ignore the domain policy. Other accounts take the
	 * lower of the web-login cap and the policy, so a policy can only tighten the limit. For
	 * example, a cap of 20 and a policy of 5 gives 5.
	 */
	public static long getUserWebSessionThreshold(String zuid) {
		long webThresh = -1;
		if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuid)) {
			webThresh = getIAMTicketsThresholdForMonitorAccountWebLogin();
		} else {
			webThresh = getIAMTicketsThresholdForWebLogin();
            String polThresh = getHighPriorityAuthPolicy(zuid, AccountsConstants.AuthDomainPolicy.MAX_SESSION_ALLOWED);
            if(IAMUtil.isValid(polThresh)) {
				webThresh = Math.min(webThresh, IAMUtil.getLong(polThresh));
			}
		}
		return webThresh;
	}

	/**
	 * The IDP is looked up in this order: the thread-local temp token data, then the request
	 * attribute, then the sign-in mode. A mode such as "a-3" yields primary mode 3, and that
	 * result is returned directly without going through valueOfDomain.
	 */
	public static AccountsConstants.IdentityProvider getIDP(HttpServletRequest request){
		String idpname = null;
		JSONObject fsJson = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
		if(fsJson != null){
			idpname = fsJson.optString("zoho.idp");
		}
		if(!isValid(idpname)) {
			idpname = (String)request.getAttribute("zoho.idp");
			if(!isValid(idpname)) {
				SignInParams sp = SigninUtil.getSigninParamsFromTempToken();
				if(sp != null) {
					String mos = sp.getModeOfSigninV1();
					if(IAMUtil.isValid(mos)) {
						String[] mosArray = mos.split("-");
						if(mosArray.length > 1) {
							AccountsConstants.SignInPrimaryModes sininMode = AccountsConstants.SignInPrimaryModes.valueOfInt(IAMUtil.getSafeInt(mosArray[1]));
							return sininMode != null ? sininMode.getIDP() : null;
						}
					}
				}
			}
		}
		if(isValid(idpname)){
			return AccountsConstants.IdentityProvider.valueOfDomain(idpname); 
		}
		return null;
	}
	
	public static String getErrorQS(){
		String lang = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getLanguage() : null;
		String param = "ln=" + getSupportedLanguageCode(lang); 
		return param;
	}
	
	/**
	 * The current time in milliseconds goes into encrypt along with the ZID, so the output depends
	 * on when it is called. Returns null on failure.
	 */
	public static String generateUniqueToken(long ZID){
		try{

		long time = System.currentTimeMillis();
		String secretValue = IAMUtil.encrypt(""+ZID, ""+time);

        return secretValue;
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
        return null;
	}
	
	public static boolean isEnabledPartnerAccountStatic(VO partnerAccountConfiguration) {
  	  return (partnerAccountConfiguration != null && "true".equalsIgnoreCase(partnerAccountConfiguration.getProperty("enable.partnerdomain.iamstatic")));
  }
	/**
	 * Returns false only when the service exists, the user has an account in it, and that account
	 * is disabled. An unknown service or a missing account counts as enabled.
	 */
	public static boolean isAccountEnabled(long ZUID,String serviceName) throws IAMException {

		if (serviceName != null) {
			Service service = SERVICEAPI.getService(serviceName);
			if (service != null) {
				UserAccount ua = USERAPI.getAccount(ZUID, service.getServiceId());
				if (ua != null) {
					if (!ua.isEnabled()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static final char[] hexChars = { '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first. The masks undo sign
	 * extension, so byte -81 (0xAF) gives high 10 and low 15, which is "AF".
	 */
	public static String toHexString (byte[] bytes)
	{
		StringBuilder buf= new StringBuilder();

		int len=bytes.length;
		int high=0;
		int low=0;
		for (int i=0; i<len; i++)
		{
			high=((bytes[i] & 0xf0)>>4);
			low=(bytes[i] & 0x0f);

			buf.append(hexChars[high]);
			buf.append(hexChars[low]);
		}
		return buf.toString();
	}

	public static boolean isUserNameBlocked(String usernameORemail){
		// Compiled once on first use, so later config changes are ignored. Input is lowercased
		// before a whole-string match, so the pattern must be written in lowercase. Null input
		// throws.
		if(blockedUsersPattern == null){
			String blockedUserName=AccountsConfiguration.getConfiguration("blocked.user.pattern","");
			blockedUsersPattern = Pattern.compile(blockedUserName);
		}
		return blockedUsersPattern.matcher(usernameORemail.toLowerCase()).matches();
	}

	public static String getDefaultDateFormat(){
		return AccountsConfiguration.getConfiguration("default.dateformat","MMM d, yyyy HH:mm ('GMT' XXX)");
	}
	public static String getDefaultSMSDateFormat(){
		return AccountsConfiguration.getConfiguration("default.sms.dateformat","MMM d, HH:mm");
	}
	public static String getDefaultLanguage(){
        return AccountsConfiguration.getConfiguration("default.language","en");
	}
	public static String getDefaultCountry(){
		return AccountsConfiguration.getConfiguration("default.country",null);
	}
	public static String getDefaultTimeZoneID(){
		// A configured value wins. Otherwise the JVM zone ID is passed through
		// updateToLatestTimeZone.
		return AccountsConfiguration.getConfiguration("default.timezone",updateToLatestTimeZone(TimeZone.getDefault().getID()));
	}
	public static TimeZone getDefaultTimeZone(){

		//Note: Returns GMT TimeZone, if the TimeZone is not valid.
		return TimeZone.getTimeZone(getDefaultTimeZoneID());
	}
	
	public static String getBlockedEmailDomain(){
        return (String) AccountsConfiguration.BLOCKED_EMAIL_DOMAIN.getValue();
	}
	
    public static String[] getSupportedAuthScopes(){
        // Cached after the first non-null read. While the setting is absent it stays null and is
        // read again on each call.
        if(supportedAuthScopes == null) {
            String tmpAuthScopes= AccountsConfiguration.getConfiguration("supportedauthscopes", null);
            logger.log(java.util.logging.Level.FINE, "Supported Auth Scopes ConfValue: {0}", tmpAuthScopes);
            if(tmpAuthScopes != null) {
                supportedAuthScopes = tmpAuthScopes.split(",");
            }
        }
        return supportedAuthScopes;
    }
	
    public static boolean isAuthScopeSupported(String authScope){
        String[] tmpAuthScopes= getSupportedAuthScopes();
        if(tmpAuthScopes != null) {
            for(String str : tmpAuthScopes){
                // The match ignores case but does not trim the entries.
                if(str.equalsIgnoreCase(authScope)){
                    return true;
                }
            }
        }
        return false;
    }

    public static String B2S(byte[] bytes){
		StringBuilder stringBuffer= new StringBuilder();

		for(byte c: bytes){
			stringBuffer.append((char)c);
		}
		return stringBuffer.toString();
	}

	/**
	 * Lookup order is the service setting for the language, then the service default, then the
	 * global setting for the language, then the global default, then the localized message.
	 */
	public static String getTermsOfServiceURL(HttpServletRequest request, String serviceName){
		String lang=getLocale(request).getLanguage();
		String url= null;
		if (isValid(serviceName)) {
			url = AppConfiguration.getInstance(serviceName).getValue("termsurl." + lang);
			if (url == null) {
				url = AppConfiguration.getInstance(serviceName).getValue("termsurl");
			}
		}
		if(url == null) {
			url= AccountsConfiguration.getConfiguration("termsurl."+lang,null);
	        if(url==null) {
				url =  AccountsConfiguration.getConfiguration("termsurl", getI18NMsg(lang, "IAM.TERMS.OFSERVICE.LINK"));
			}
		}
		return url;
	}
	
	public static String getPrivacyURL(HttpServletRequest request, String serviceName){
		String lang=getLocale(request).getLanguage();
		String url = null;
		if (isValid(serviceName)) {
			url = AppConfiguration.getInstance(serviceName).getValue("privacyurl."+lang);
			if (url == null) {
				url = AppConfiguration.getInstance(serviceName).getValue("privacyurl");
			}
		}
		if (url == null) {
            url = AccountsConfiguration.getConfiguration("privacyurl."+lang,null);
            if (url == null) {
                url = AccountsConfiguration.getConfiguration("privacyurl", getI18NMsg(lang, "IAM.PRIVACY.LINK"));
            }
		}
		return url;
	}
	
	public static String getTOSURL(HttpServletRequest request, String configName){
		String lang= getLocale(request).getLanguage();
		// The key joins name and language with an underscore, so "x" and "fr" look up "x_fr". The
		// methods above use a dot instead.
		String url= AccountsConfiguration.getConfiguration(configName+"_"+lang, null);
		if(url==null){
			url= AccountsConfiguration.getConfiguration(configName,null);
		}
		return url;
	}
	
	public static String getBackToURL(String serviceName, String serviceURL){
		return getBackToURL(serviceName, serviceURL, false);
	}

	public static String getBackToURL(String serviceName,String serviceURL,boolean useHomeURL){
		// With useHomeURL set, the service URL is dropped and null is passed on.
		serviceURL=useHomeURL?null:serviceURL;
		return com.zoho.accounts.internal.util.Util.getAppURL(serviceName,serviceURL);
	}
	
    public static String getReferer(HttpServletRequest request, AppResourceProto.App app, String serviceUrl){
        String referrer = null;
	    if(request != null) {
		    referrer = getReferrer(request.getHeader("Referer"), app, serviceUrl);
	    }
        // Falls back from the referrer to the domain of serviceUrl, then to the domain of the
        // app's default subdomain, then to null.
        return isValid(referrer) ? referrer : (isValid(serviceUrl) ? IAMUtil.getDomain(serviceUrl) : (app != null ? IAMUtil.getDomain(app.getDefaultSubDomain()) : null));
    }

    public static String getReferrer(String referrer, AppResourceProto.App app, String serviceUrl) {
        // Fallback order: the given referrer, then serviceUrl, then the app's default subdomain. A
        // candidate is skipped when it does not start with "http" or its domain matches
        // SKIP_REFERRER_DOMAINS.
        if(referrer == null || !referrer.startsWith("http") || ((Pattern) AccountsConfiguration.SKIP_REFERRER_DOMAINS.getValue()).matcher(IAMUtil.getDomain(referrer)).matches()) {
            if(isValid(serviceUrl) && serviceUrl.startsWith("http") && !((Pattern) AccountsConfiguration.SKIP_REFERRER_DOMAINS.getValue()).matcher(IAMUtil.getDomain(serviceUrl)).matches()) {
                referrer = serviceUrl;
            } else {
                // With no app this passes null on to getDomain.
                referrer = app != null ? app.getDefaultSubDomain() : null;
            }
        }
        return IAMUtil.getDomain(referrer);
    }

     /**
      * Method is used to gets the Google analytics code which is defined in accounts.conf
      *
      * @return google analytics code , will be null when not defined
      */
    public static String getGooglrAnalyticsCode() {
        return AccountsConfiguration.getConfiguration("google.analytics.code", null); // No I18N
    }
    /**
     * Method is used to gets the Google analytics domain which is defined in accounts.conf
     *
     * @return google analytics domain, default as ".zoho.com"  // No I18N
     */
    public static String getGooglrAnalyticsDomain() {
        return AccountsConfiguration.getConfiguration("google.analytics.domain", ".zoho.com"); // No I18N
    }

    /**
     * The login URL with the request's servicename and serviceurl, where it has them, added to
     * its query.
     */
    public static String setValuesToLoginUrl(HttpServletRequest request, String loginUrl) {
        for (String name : new String[] {"servicename", "serviceurl"}) { // No I18N
            if (isValid(request.getParameter(name))) {
                loginUrl = IAMUtil.appendParam(loginUrl, name, encode(request.getParameter(name)));
            }
        }
        return loginUrl;
    }

    /**
     * To get the sign up URL for the current request.
     * If signup.url is configured as relative path, it will take the configuration from {@link AccountsUIURLs} and constructs a complete URI by appending the context path
     * Otherwise it returns the absolute URL as it is,  It can be configured language wise.
     * To configure language wise,
     * <pre>Eg., signup.url.ja_JP=/register</pre>
     *
     * @param request HttpServletRequest
     * @return signUpURL
     */
    public static String getSignUpURL(HttpServletRequest request){
        String lang = request.getParameter("service_language");// No I18N
        if(!isValid(lang)){
            lang = request.getLocale().getLanguage();
        }
        String  signUpURL = null;
        // A language-specific key is tried first. It is keyed by service_language if given, else
        // by the locale language only; for a Japanese locale that is "signup.url.ja", not
        // "signup.url.ja_JP".
        signUpURL = AccountsConfiguration.getConfiguration("signup.url."+lang, null);
        if(signUpURL == null){
            signUpURL = AccountsConfiguration.getConfiguration("signup.url", AccountsUIURLs.REGISTER_PAGE.getURI());
        }
        if(signUpURL.startsWith("https://") || signUpURL.startsWith("http://")){// No I18N
            signUpURL = request.getScheme() + "://" + (signUpURL.startsWith("https://")?signUpURL.substring(8):signUpURL.substring(7));  // No I18N
            signUpURL = signUpURL.endsWith("/")?signUpURL.substring(0,signUpURL.lastIndexOf('/')):signUpURL;
        } else {
            String iamUrl = getIAMURL();
            iamUrl = iamUrl.startsWith("https://")?iamUrl.substring(8):iamUrl.substring(7); // No I18N
            iamUrl = iamUrl.endsWith("/")?iamUrl.substring(0,iamUrl.lastIndexOf('/')):iamUrl;  // No I18N
            signUpURL = request.getScheme() + "://" + iamUrl + request.getContextPath()+signUpURL;  // No I18N
        }
        return signUpURL;
    }

    /**
     * This method will check the redirectURL against the ZUID. Redirection will happens only if it is Trusted Domain for the user
     *
     * @param ZUID zuid
     * @param serviceURL servive url
     * @return the trust status
     */
    public static boolean isTrustedURl(long ZUID, String serviceURL){
        return IAMUtil.isTrustedDomain(ZUID, serviceURL);
    }
    /**
     * Returns the valid and safe URL.
     *
     * @param ZUID zuid
     * @param serviceURL service url
     * @return the service url if trusted, otherwise the IAM url
     */
    public static String getTrustedURL(long ZUID, String serviceURL){
        return isTrustedURl(ZUID, serviceURL)?serviceURL:getIAMURL();
    }

  public static String getTrustedURL(long ZUID, String serviceName , String serviceURL){
        // The back-to URL is resolved first, so DataHandler validates the rewritten URL rather
        // than the raw one.
        serviceURL = getBackToURL(serviceName, serviceURL);
        return DataHandler.getInstance().validateAndGetTrustedUrl(ZUID, serviceName, serviceURL);
    }
    public static String getTrustedURL(HttpServletRequest request,long ZUID, String serviceName , String serviceURL){
        serviceURL = getBackToURL(serviceName, serviceURL);
        return DataHandler.getInstance().validateAndGetTrustedUrl(request,ZUID, serviceName, serviceURL);
    }
  
    public static boolean isAccountsURL(String url) {
        if(IAMUtil.isValid(url)) {
            String domain = IAMUtil.getDomain(url);
            // The extracted domain must match the trusted pattern in full; a URL with no domain is
            // never an accounts URL.
            return IAMUtil.isValid(domain) ? ((Pattern) AccountsConfiguration.ACCOUNTS_URL_TRUSTED_PATTERNS.getValue()).matcher(domain).matches() : false;
        }
        return false;
    }
    public static boolean isUserConfirmed(User user){
        if(user != null && user.isConfirmed()) {
            return true;
        }
        return false;
    }
    /**
     * Gets the list of paid service of a user. Can return null in the following scenarios,
     * 1. enable.paiduser.check is false.
     * 2. IOException while calling payment api.
     *
     * @param ZUID zuid
     * @return list of paid service, can be null
     */
    public static List<String> getUserPaidServices(long ZUID){
        // -1 marks a missing user, and the remote call is made only when enable.paiduser.check is
        // "true".
        if(ZUID != -1L && "true".equals(AccountsConfiguration.getConfiguration("enable.paiduser.check", "false"))) {  // No I18N
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                String iscSignature = SecurityUtil.sign();                
                String url = AccountsConfiguration.getConfiguration("payments.action.url", "https://store.example/api/internal/ispaiduser"); // No I18N
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST"); // No I18N
                urlConnection.setConnectTimeout(connectionTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"); // No I18N
                urlConnection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth "+iscSignature); // No I18N
                os = urlConnection.getOutputStream();
                os.write(("zuid="+ ZUID).getBytes(  ) );  // No I18N
                os.flush();
                // The request body is closed before connect(). The finally block closes it again,
                // which has no further effect once closed.
                os.close();

                urlConnection.connect();
                String serviceStr = null;
                boolean hasResult = false;
                Properties props = new Properties();
                // A non-200 response leaves props empty, so neither key is found and the call ends
                // in the failure branch below, which raises the alarm and returns the sentinel
                // list.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    is = urlConnection.getInputStream();
                    props.load(is);
                     serviceStr = props.getProperty("SERVICES", null); // No I18N
                    hasResult = props.getProperty("ISPAIDUSER") != null; //No i18N
}
                if(serviceStr != null){
                    List<String> paidServiceList = new ArrayList<String>();
                    for (String serviceName : serviceStr.split(",")){  //No I18N
                        if(SERVICEAPI.getService(serviceName) != null) {
                            paidServiceList.add(serviceName);
                        }
                    }
                    // Names that SERVICEAPI does not know are dropped; if none remain, null is
                    // returned, which callers read as "no paid service".
                    return paidServiceList.isEmpty() ? null : paidServiceList;
                } else if(hasResult){
                    return null;
                } else {
                    logger.log(Level.WARNING, "IAM DEBUGGGG - Unable to retrive the proper paid subscription response. ZUID - {0}, API_RESPONSE - {1}", new Object[]{ZUID,props});
                    try {
                        if("true".equals(AccountsConfiguration.getConfiguration("enable.paymentsapi.failure.email", "true"))){//No I18N
                            String subject = "Critical : Paid Subscription API Failed";
                            String message = "Hi Team," + "<br>" +"<br> There seems to be a problem while calling user's paid subscription API in " + getIAMURL() + ". User will have difficulties while deletion of an account. Please check the logs for further details.";
                            message = message + "<br>" + "<br>"+ "<b>Time :</b> "+ new Date();
                            message = message + "<br>" + "<br>"+ "<b>API Response :</b> "+IAMEncoder.encodeHTML(props.toString());
                            message = message + "<br>" + "<br>"+ "<b>Thread Info :</b> "+IAMEncoder.encodeHTML(Thread.currentThread().getName());
                            message = message + "<br>"+"<br>"+"<br>" + "Thanks,"+"<br>"+"Zoho Accounts Team."+"<br>" +"<br>"+"This e-mail is generated from Zoho Accounts.";
                            com.zoho.accounts.internal.util.Util.sendAlarm(subject, message);
                        }
                    } catch(Exception e) {
                        logger.log(Level.INFO,"Exception while sending paid subscription api failure notification email", e);
                    }
                    // Sentinel list checked by isUserInPaidSubscription; callers must compare
                    // against this exact string.
                    List<String> paidServiceList = new ArrayList<String>();
                    paidServiceList.add("UNABLE_TO_RETRIVE_DATA"); // No i18N
                    return paidServiceList;
                }
            } catch(Exception ex) {
                // Any exception, including a connection or read timeout, falls through to return
                // null, the same result as "no paid service".
                logger.log(Level.WARNING, null, ex);
            } finally {
                try {
                    if(is != null) {
                        is.close();
                    }
                } catch(IOException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
                try {
                    if(os != null) {
                        os.close();
                    }
                } catch(IOException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
                if(urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * @param ZUID
     * @return true if user in any paid subscription. false if user has trial account
     * @throws IAMException if unable to retrive the payment related data
     */
    public static boolean isUserInPaidSubscription(long ZUID) throws IAMException {
        List<String> list = getUserPaidServices(ZUID);
        if(list != null) {
            // A non-null list never yields true: the single "UNABLE_TO_RETRIVE_DATA" entry becomes
            // ZSAPI101, and any other list becomes U124 carrying the service names as a JSON
            // array. Only a null list (check disabled, call failed, or no known paid service)
            // returns false.
            if (list.size() == 1 && "UNABLE_TO_RETRIVE_DATA".equals(list.get(0))) { // No i18N
                throw new IAMException(IAMException.IAMErrorCode.ZSAPI101);
            }
            throw new IAMException(IAMException.IAMErrorCode.U124.getErrorCode(),IAMException.IAMErrorCode.U124.getDescription(), new JSONArray(list).toString());
        }
        return false;
    }

    /**
     * Method to fetch appaccount service subscription is paid or trial 
     * @param orgType
     * @param zid
     * @return  true if service in any paid subscription. false if service has trial account
     * @throws IAMException if unable to retrive the payment related data
     */
    public static boolean isAppServiceInPaidSubscription(int orgType, String zid) throws IAMException {
    	SubscriptionInfo subscriptionInfo =  getAppServiceSubscriptionInfo(orgType, zid);
    	if(subscriptionInfo != null) {
    		return subscriptionInfo.isPaid();
    	}
    	return false;
    }
    
    /**
     * Method to fetch appaccount service subscription info
     * @param orgType
     * @param zid
     * @return  subscriptionInfo instance, if no info found we return null
     * @throws IAMException if unable to retrive the payment related data
     */
    public static SubscriptionInfo getAppServiceSubscriptionInfo(int orgType, String zid) throws IAMException {
    	 // The SORG101 thrown below is also caught by the generic handler, so callers always see
    	 // ZSAPI101 for every failure, an unknown org type included.
    	 try {
             JSONArray pServices = new JSONArray();
             AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, true, true, true);
             if(ot == null) {
                 throw new IAMException(IAMException.IAMErrorCode.SORG101);
             }
             OrgMergeUtil.updatePaymentRequestData(pServices, ot.getServiceName(), zid);

             JSONObject pMainJson = new JSONObject();
             pMainJson.put("serviceorgs",pServices); // No i18N
             
             Map<String, SubscriptionInfo> subscriptionMap = OrgMergeUtil.getServicesPaymentInfo(pMainJson);
             
             // Null when the payment response has no entries or none keyed by this zid.
             if(IAMUtil.isValidMap(subscriptionMap)) {
            	 return subscriptionMap.get(zid);
             }
             return null;
         }catch (JSONException je){
             logger.log(Level.WARNING,"JSONException while getting payment information ",je);
         } catch (Exception ex) {
             logger.log(Level.WARNING,"Exception while getting payment information ",ex);
         }
         throw new IAMException(IAMException.IAMErrorCode.ZSAPI101);
    }
    /**
     * @param zaid
     * @return  true if org is in any paid subscription. false if user has trial account
     * @throws IAMException if unable to retrive the payment related data
     */
    public static boolean isOrgInPaidSubscription(String zaid) throws IAMException {
    	Map<String, SubscriptionInfo> appAccountsSubscriptionInfos = getPaidSubscriptionDetailsForOrg(zaid);
    	if(IAMUtil.isValidMap(appAccountsSubscriptionInfos)) {
    		for(SubscriptionInfo subscriptionInfo:  appAccountsSubscriptionInfos.values()) {
    			if(subscriptionInfo.isPaid()) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
    /**
     * @param zaid
     * @return Map with appaccount service name and its corresponding SubscriptionInfo
     * @throws IAMException
     */
    public static Map<String, SubscriptionInfo> getPaidSubscriptionDetailsForOrg(String zaid) throws IAMException {
        try {
            // With the check disabled this returns null, and isOrgInPaidSubscription then reports
            // false.
            if (!(Boolean) AccountsConfiguration.getConfigurationTyped("enable.org.payment.check", false)) {
                return null;
            }
            
            // Only services with status 1 are sent for payment lookup, and AaaServer is always
            // left out.
            Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Integer.valueOf(1))
                                        .and(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.NOT_EQUALS, "AaaServer");
           
            Accounts.AppAccountServiceURI appAccountServURI =Accounts.getAppAccountServiceURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt).build();
            AccountsProto.Account.AppAccount.AppAccountService[] appAccServices = (AccountsProto.Account.AppAccount.AppAccountService[]) RestProtoUtil.getAllMessages(appAccountServURI);
            
            if(appAccServices == null) {
            	return null;
            }
            
            JSONArray pServices = new JSONArray();
            for (AccountsProto.Account.AppAccount.AppAccountService appAccService : appAccServices) {
                OrgMergeUtil.updatePaymentRequestData(pServices, appAccService.getAppName(), appAccService.getParent().getZaaid());
            }

            JSONObject pMainJson = new JSONObject();
            pMainJson.put("serviceorgs", pServices); // No i18N
            
           return OrgMergeUtil.getServicesPaymentInfo(pMainJson);
        } catch (JSONException je) {
            logger.log(Level.WARNING, "JSONException while getting payment information ", je);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting payment information ", e);
        }
        // Reached only from the catch blocks; every failure is reported as ZSAPI101.
        throw new IAMException(IAMException.IAMErrorCode.ZSAPI101);
    }
    public static boolean isTrustedCSSDomain(String completeURL){
        if(!"true".equals(AccountsConfiguration.getConfiguration("trusted.cssdomain.check", "true"))){  //No I18N
            // With the check turned off every URL passes, including one with no parsable domain.
            return true; // Skipping the validation
        }
        String cssURLDomain = IAMUtil.getDomain(completeURL);
        if(!isValid(cssURLDomain)){
            return false;
        }
        // Compiled once and cached for the life of the class, so later changes to
        // trusted.cssdomain.pattern are not picked up. matches() requires the whole domain to
        // match.
        if(cssURLDomainPattern == null){
            String cssDomainRegex = ".*\\.zoho\\.com|zoho\\.com|.*\\.zohostatic\\.com|zohostatic\\.com"; //No I18N
            cssDomainRegex = AccountsConfiguration.getConfiguration("trusted.cssdomain.pattern", cssDomainRegex); //No I18N
            cssURLDomainPattern = Pattern.compile(cssDomainRegex);
        }
        return cssURLDomainPattern.matcher(cssURLDomain).matches();
    }
    
     public static String getAuditDS() {
        return AccountsConfiguration.getConfiguration("audit.ds","iamaudit");  //No I18N
    }
    
    public static boolean isMigrationMode(){
        return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("is.migration.mode", "false")); // No I18N
    }

    public static boolean isReadOnlyMode() {
        return RESTUtil.isReadOnlyMode();
    }
    public static boolean isAllowedStatement(String stmtId){
        // Outside read-only mode every statement is allowed and the pattern is never compiled.
        if (!isReadOnlyMode()) {
            return true;
        }
        // Same lazy caching as the CSS domain pattern. matches() means the whole statement id must
        // fit, so an id of "systemconfiguration_get" passes and "get_systemconfiguration" does
        // not.
        if (sqlStatementIDPattern == null) {
            String statementPattern =  "systemconfiguration.*|useraccessaudit.*|accessaudit.*";
            statementPattern = AccountsConfiguration.getConfiguration("readonly.mode.allowed.statement.pattern", statementPattern);
            sqlStatementIDPattern = Pattern.compile(statementPattern);

        }
        return sqlStatementIDPattern.matcher(stmtId).matches();
        
    }
    public static boolean isValidPhone(String phone)
    {
        return IAMUtil.isValidPhoneNumber(phone);
    }
    public static boolean isValidCountryCode(String countryCode) {
        return isValid(countryCode) && COUNTRY_CODE_PATTERN.matcher(countryCode.trim()).matches();
    }
  
    public static boolean isEnabledUsernameAvailability() {
        return "true".equals(AccountsConfiguration.getConfiguration("username.availability.enabled", "true")); // No I18N
    }
    
   public static boolean isEnabledSAMLAuthRedirection() {
        return "true".equals(AccountsConfiguration.getConfiguration("enable.samlauth.redirection", "true")); // No I18N
    }
  
    
    public static boolean isISCAuthAllowedUser(User user, boolean internal){
        if (user == null) {
            return false;
        }
        // Unconfirmed users are limited to a time window unless the call is internal and
        // disable.iscticket.api.check is "true", which is the default.
        if(!user.isConfirmed() && (!internal || !"true".equals(AccountsConfiguration.getConfiguration("disable.iscticket.api.check", "true")))){
            // One day is added to the configured expiry: with the default "7", the window is 8
            // days, i.e. 8*86400*1000 = 691,200,000 ms after registration.
            int ticketExpiryDays = IAMUtil.getInt(AccountsConfiguration.getConfiguration("ticket.expiry.days","7"))+1;
            // The product days*86400 stays in int arithmetic until the multiplication by 1000L, so
            // it fits only up to 24855 days.
            long expiryTime = ticketExpiryDays*24*60*60*1000L;
            return System.currentTimeMillis()-user.getRegisteredTime() < expiryTime;
        }else{
            return true;
        }
    }
 public static boolean isMailBoxExistsForZohoEmail(String zohoEmail) {

 try {
     Map<String, String> headers = new HashMap<String, String>();
     headers.put("Authorization", "Zoho-" + AuthHeader.Scheme.ticket + " " + IAMUtil.getCurrentTicket());
     // The signed remote IP and user agent headers are sent only when a current request is bound
     // to the thread.
     if(IAMUtil.getCurrentRequest() != null) {
         headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
         headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
     }
     String apiRespStr = CSUtil.connectAndObtainWithException((String) AccountsConfiguration.MAIL_BOX_PRIMARY_EMAIL_CHECK_API_URL.getValue(), null, headers, 50000, IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : null, null, Transferer.Method.GET, null);
     if(apiRespStr == null) {
         return false;
     }
     JSONObject jsonObj = (isValid(apiRespStr)) ? new JSONObject(apiRespStr) : null;
     if (jsonObj == null || !jsonObj.has("status")) {
         return false;
     }
     JSONObject statusObj = (JSONObject)jsonObj.get("status");
     // Only code 200 counts. After that the first data entry's mailboxAddress must equal the given
     // email exactly, case included.
     if(statusObj == null || statusObj.getInt("code") != 200) {
         return false;
     }
     JSONArray dataArr = (JSONArray) jsonObj.get("data"); 
     if(dataArr.length() <= 0 ){
         return false;
     }
     JSONObject data = dataArr.getJSONObject(0);
     return zohoEmail.equals(data.optString("mailboxAddress"));
 } catch(Exception ex) {
     logger.log(Level.WARNING,"Mailbox availability check failed for username email "+(zohoEmail),ex);
     return false;
 }
}   
    
public static boolean isMailBoxExists(long ZUID) {
  
    boolean result = false;
    String orgDomainStr = null;
  
    try {
      
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        AccountsProto.Account.User.UserSystemProperties usd = Accounts.getUserSystemPropertiesURI(zaid, String.valueOf(ZUID)).GET();
        // A stored true flag skips the remote call. A stored false does not, so the mail API is
        // asked again.
        if(usd != null && usd.getMailboxExist()){
            return true;
        }
      OrgDomain domain = ORGAPI.getPrimaryOrgDomain(Long.parseLong(zaid));
      if( domain == null ){
          // No primary org domain means no mailbox is assumed.
          return result;
      }
      orgDomainStr = domain.getDomainName();
      String emailExistUrl = AccountsConfiguration.getConfigurationValue("mailbox.status.check.apiurl");
      String params = "mode=ismbexist&zuid="+Util.encode(""+ZUID);
      Map<String, String> headers = new HashMap<String, String>();
      String iscSignature = SecurityUtil.sign();
      headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
      String apiRespStr = CSUtil.connectAndPost(emailExistUrl, 5000, params, IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()), headers,null);
      // A null reply from the mail API is treated as "mailbox exists".
      if(apiRespStr == null) {
          return true;
      }
     
      JSONArray jsonArr = (isValid(apiRespStr)) ? new JSONArray(apiRespStr) : null;
      // The status is read from the second element of the reply array. A shorter array leaves
      // result false and stores nothing.
      if( jsonArr != null && jsonArr.length() > 1){
          JSONObject jsonObj = jsonArr.getJSONObject(1);
          String status = (jsonObj != null && jsonObj.has("st")) ? (String)jsonObj.get("st") : null;
          if(status == null){
             logger.log(Level.INFO, "@@@@ Hosted Mail Api status return null API RESPONSE: {0}  @@@@ ",jsonObj);  //No I18N
          }
          
          result = isValid(status) ? "true".equalsIgnoreCase(status.trim()) : false;
          // The fresh answer, true or false, is stored so that a later true short-circuits above.
          Accounts.getUserSystemPropertiesURI(zaid , "" + ZUID).POSTONPUT(AccountsProto.Account.User.UserSystemProperties.newBuilder().setMailboxExist(result).build());
      }
     
      logger.log(Level.INFO, "@@@@ Hosted Email check with Mail Api finished Email : {0}  @@@@ ",ZUID);
    
      return result;
    } catch (Exception ex) {
        logger.log(Level.WARNING,"Mailbox availability check failed for the ZUID "+(ZUID),ex);
        logger.log(Level.WARNING,"Exception while checking for mailbox: ", ex); //No I18N
      // On any failure the answer falls back to whether the org domain is hosted with mail.
      // orgDomainStr is still null if the failure came before the domain lookup. If this fallback
      // also throws, the mailbox is assumed to exist.
      try {
        result = isDomainHostedWithMail(orgDomainStr);
      } catch (Exception ex1) {
        logger.log(Level.WARNING, "", ex);
        result = true;
      }
    }
    return result;
}

public static int getRecoveryCodeLimit() {
    // Defaults to 5. A non-numeric setting throws NumberFormatException to the caller.
    return Integer.parseInt(AccountsConfiguration.getConfiguration("tfa.recoverycode.limit",String.valueOf(5)));
}

    public static boolean isTFAEnabled(User user) throws IAMException
    {
        if(user != null)
        {
            // Group accounts never count as TFA-enabled. A null user also yields false.
            if(user.isGroup())
            {
                return false;
            }
            UserPreference up = user.getUserPreference();         
            if(user.isOrgUser())
            {
                boolean isTFAEnableduser= USERAPI.isTFAPrefOptionEnabled(user.getZUID());
                if(isTFAEnableduser)
                {
                    // An org-enforced option counts as on when the user has no preference. With a
                    // preference, only status 2 turns it off.
                    return up == null ? true : up.getUserTFAStatus() != 2;
                }
            }
            
            // Reached for non-org users, or when the org option is off. The user's own flag alone
            // is not enough; TFA-specific data must also exist.
            if(up != null && up.isTFAEnabled())
            {
                return checkIfUserHasTFASpecificData(user, up);
            }
        }
        return false;
    }

    /**
     * Org users whose org enforces the TFA option may not disable it. user must be non-null.
     */
    public static boolean isUserAllowedToDisableTFA(User user) throws IAMException {
        if (user.isOrgUser()){
            boolean isTFAEnabledUser = USERAPI.isTFAPrefOptionEnabled(user.getZUID());
            if (isTFAEnabledUser){
                return false;
            }
        }
        return true;
    }
    

    /**
     * Returns false when the properties are missing or any lookup fails. Only the zuid is logged,
     * not the exception.
     */
    public static boolean isCaptchaEntered(Long zuid){
        try
        {    
            String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(zuid));
            AccountsProto.Account.User.UserSystemProperties currUsp = Accounts.getUserSystemPropertiesURI(zaid,String.valueOf(zuid)).GET();
            if (currUsp == null)
            {
                return false;
            }
            return currUsp.getCaptchaEnteredStatus();
        }
        catch (Exception e){
            logger.log(Level.WARNING, "Exception occured while checking user System properties "+zuid);
            return false;
        }
    }


    public static void clearTFACredentials(User user) throws IAMException
    {
        List<UserSession> listSessions = CSPersistenceAPIImpl.getUserTFASession(user.getZUID());
        // An empty but non-null list still triggers closeAllTFASessions.
        if(listSessions != null)   // close tfa session
        {
            CSPersistenceAPIImpl.closeAllTFASessions(user.getZUID());
        }
        
        // Order: close TFA sessions, delete the secret key, then update the mobile resource.
        // Numbers are switched to recovery mode, not deleted.
        CSPersistenceAPIImpl.deleteUserSecretKey(user);
        
        AccountsProto.Account.User.UserMobile[] userMobileList = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil.GETS(Accounts.getUserMobileURI(user.getZaid(),Long.valueOf(user.getZUID())));
        if(userMobileList != null)
        {
            RestProtoUtil.PUT(Accounts.getUserMobileURI(user.getZaid(),Long.valueOf(user.getZUID())), AccountsProto.Account.User.UserMobile.newBuilder().setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build());
        }
    }
    /**
     * Case-insensitive lookup returning the canonical ID, e.g. "ASIA/KOLKATA" gives
     * "Asia/Kolkata". Unknown or null input returns null.
     */
    public static String getFormattedTimezoneID(String timezone)
    {
        if (validTimeZoneIDMapping == null) {
            synchronized (DateFormat.class) {
                // Re-checked under the lock so threads that raced past the outer check do not
                // rebuild the map. The map is filled locally and assigned once.
                boolean skip = validTimeZoneIDMapping == null;
                if(skip)
                {
                    //Mapping between uppercase timezone ID to timezone ID
                    HashMap<String, String> timezoneidMap = new HashMap<String, String>(); //No I18N
                    String[] timezoneID_array = TimeZone.getAvailableIDs();
                    for (String timezoneID : timezoneID_array) 
                    {
                        timezoneidMap.put(timezoneID.toUpperCase(), timezoneID);
                    }
                    validTimeZoneIDMapping = timezoneidMap;
                }
            }
        }
        return timezone != null ? validTimeZoneIDMapping.get(timezone.toUpperCase()) : null;
    }  
    
    /**
     * Uses the current request and user from IAMUtil.
     */
    public static DateFormat getDateFormat(boolean mandateTime, boolean isSMSUsecase, String language) throws IAMException{
        return getDateFormat(IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), mandateTime, isSMSUsecase, language);
    }
    
    @Deprecated
    public static DateFormat getDateFormat(HttpServletRequest request, User user) throws IAMException{
        // No time requirement and no SMS handling.
        return getDateFormat(request, user, false, false);
    }
    
    public static DateFormat getDateFormat(HttpServletRequest request, User user, boolean mandateTime, boolean isSMSUsecase) throws IAMException{
        return getDateFormat(request, user, mandateTime, isSMSUsecase, null);
    }
    
    public static DateFormat getDateFormat(HttpServletRequest request, User user, boolean mandateTime, boolean isSMSUsecase, String language) throws IAMException{
        // For SMS the SMS default format wins over the user's preference.
        String dateformat = isSMSUsecase ? Util.getDefaultSMSDateFormat() : null;
        Locale locale = null;
        if(user != null)
        {
            if(dateformat == null)
            {
                UserPreference upref = user.getUserPreference();
                dateformat = (upref != null && isValid(upref.getDateFormat())) ? upref.getDateFormat() : Util.getDefaultDateFormat();
            }

            // Language precedence: the explicit argument, then the user's language with variant,
            // then the request locale.
            if(!IAMUtil.isValid(language))
            {
                language = user.getLanguageWithVariant();
            }
            locale = isSMSUsecase ? SMSUtil.getSMSSupportedLocale(language) : I18NUtil.getAccountsI18NSupportedLocale(language);
        }
        // Without a user, or when the user's language resolves to no locale, the request locale is
        // tried. It is used only if no language was given.
        if(locale == null)
        {
            if(!IAMUtil.isValid(language) && request != null)
            {
                language = request.getLocale().toString();
            }
            locale = isSMSUsecase ? SMSUtil.getSMSSupportedLocale(language) : I18NUtil.getAccountsI18NSupportedLocale(language);
        }

        //dateFormat should contain hh or HH along with mm when mandateTime is true
        if((!isValid(dateformat)) || mandateTime && (!(dateformat.contains("hh") || dateformat.contains("HH")) || !(dateformat.contains("mm"))))
        {
            dateformat = Util.getDefaultDateFormat();
        }
        DateFormat df = new SimpleDateFormat(dateformat, locale);
        df.setTimeZone(Util.getNotificationTimeZone(user, request));
        
        return df;
    }
    
    public static DateFormat getDateFormat(String zuid, boolean mandateTime, boolean isSMSUsecase) throws IAMException{
        User u = USERAPI.getUserFromZUID(zuid);
        return getDateFormat(null, u, mandateTime, isSMSUsecase);
    }
    
    /**
     * Returns null for a null user.
     */
    public static DateFormat getDateFormat( Locale locale, User user) throws IAMException
    {
        if(user != null)
        {
            DateFormat df = null;
            // The locale argument is used only when neither the user language nor the default
            // language is available.
            String ulang = user.getLanguageWithVariant() != null ? user.getLanguageWithVariant() : Util.getDefaultLanguage();
            
            UserPreference upref = user.getUserPreference();
            String udf = (upref != null && isValid(upref.getDateFormat())) ? upref.getDateFormat() : Util.getDefaultDateFormat();
            
            locale = ulang != null ? I18NUtil.getAccountsI18NSupportedLocale(ulang) : locale;
            
            TimeZone tz = getNotificationTimeZone(user, null);
            try
            {
                df = new SimpleDateFormat(udf,locale);
            }
            catch (IllegalArgumentException e)
            {
                logger.log(Level.WARNING, "User {0} has invalid DateFormat {1} So continue with default DateFormat", new Object[]{user.getZuid(), udf}); //No I18N
                df = new SimpleDateFormat(Util.getDefaultDateFormat(),locale);
            }
            df.setTimeZone(tz);
            
            return df;
        }
        return null;
    }
    
    public static DateFormat getUserDateFormatWithTime(User user, String userLang)
    {
        // user must be non-null. The preferred format is kept only if it has an hour and mm.
        UserPreference upref = user.getUserPreference();
        String dateformat = upref != null ? upref.getDateFormat() : null;
        //dateFormat should contain hh or HH along with mm
        if((!isValid(dateformat)) || !((dateformat.contains("hh") || dateformat.contains("HH")) && dateformat.contains("mm")))
        {
            dateformat = Util.getDefaultDateFormat();
            if(dateformat.contains("XXX"))
            {
                TimeZone tz = getNotificationTimeZone(user, null);
                // The offset is sampled once, at construction. In a zone that is at zero offset
                // now, the literal +00:00 stays in this formatter even after a daylight-saving
                // change.
                if(tz.getOffset(System.currentTimeMillis()) == 0)
                {
                    // For a zero offset XXX would print "Z", so use an explicit +00:00 offset
                    dateformat = dateformat.replaceFirst("XXX", "+00:00"); //No I18N
                }
            }
        }        
        return getDateFormat(user, userLang, dateformat);
    }
    
    public static DateFormat getDateFormat(User user, String userLang, String dateFormat)
    {
        // Without userLang the JVM default locale is used.
        Locale locale = userLang != null ? I18NUtil.getAccountsI18NSupportedLocale(userLang) : Locale.getDefault();
        TimeZone tz = getNotificationTimeZone(user, null);
        DateFormat df = null;
        try{
                df = new SimpleDateFormat(dateFormat, locale);
        }
        catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, "User {0} has invalid DateFormat {1}, so continuing with default DateFormat", new Object[]{user.getZuid(), dateFormat}); // No I18N
            dateFormat = Util.getDefaultDateFormat();
            if(dateFormat.contains("XXX") && tz.getOffset(System.currentTimeMillis()) == 0) // No I18N
            {
                // For a zero offset XXX would print "Z", so use an explicit +00:00 offset
                dateFormat = dateFormat.replaceFirst("XXX", "+00:00"); // No I18N
            }
            df = new SimpleDateFormat(dateFormat, locale);
        }
        df.setTimeZone(tz);
        return df;
    }


    /**
     * Precedence: the configured notification.time.zone overrides everything, then the user's
     * timezone, then the request IP's geolocated zone, then the default. Any exception falls to
     * the default.
     */
    public static TimeZone getNotificationTimeZone(User user, HttpServletRequest request)
    {
        try
        {
            // Getting the enforced timezone from configuration
            String enforcedTZ = AccountsConfiguration.getConfiguration("notification.time.zone", (String)null);
            if(IAMUtil.isValid(enforcedTZ))
            {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise.
                return TimeZone.getTimeZone(enforcedTZ);
            }
            if(user != null && user.getTimezone() != null)
            {
                return TimeZone.getTimeZone(user.getTimezone());
            }
            if(request != null)
            {
                String ipAddress = IAMUtil.getRemoteUserIPAddress(request);
                if(ipAddress != null)
                {
                    IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);
                    if(ipinfo != null && ipinfo.getTimeZoneID() != null)
                    {
                        return TimeZone.getTimeZone(Util.getFormattedTimezoneID(ipinfo.getTimeZoneID()));
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Error while getting notification timezone so continue with default timezone", e); //No I18N
        }

        return Util.getDefaultTimeZone();
    }
    
    public static String getServiceName(HttpServletRequest request)
    {
        Service service = getServiceObject(request, null);
        return service.getServiceName();
    }
    
    public static Service getServiceObject(HttpServletRequest request, URI uri)
    {
        String serviceName = request.getParameter("servicename"); //No I18N
        // Service name precedence: request parameter, then request attribute, then the URI's app
        // name.
        serviceName =  isValid(serviceName) ? serviceName : (String) request.getAttribute("servicename"); //No I18N
        serviceName =  isValid(serviceName) ? serviceName : (uri != null ? uri.getAppName() : null);
        return getServiceObject(serviceName);
    }
    
    public static Service getServiceObject(String serviceName)
    {
        if(isValid(serviceName))
        {
            Service service = SERVICEAPI.getService(serviceName);
            if(service != null)
            {
                return service;
            }
        }
        // Invalid or unknown names fall back to AaaServer.
        return SERVICEAPI.getService("AaaServer"); //No I18N
    }    
    
    public static int getServiceId(String serviceName)
    {
        Service service = getServiceObject(serviceName);
        return service.getServiceId();
    }
    
    public static boolean sendTFAStatusNotificationMail(HttpServletRequest request, User user, boolean isFromMfa) throws JSONException {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("FIRST_NAME", user.getDisplayName()); //No I18N
            long ZUID = user == null ? -1 : user.getZUID();
            UserPreference userPref = USERAPI.getUserPreference(ZUID);
            // Without a stored preference a blank one carrying only the ZUID is used.
            if (userPref == null){
                userPref = new UserPreference();
                userPref.setZUID(ZUID);
            }
            if (userPref.isTFAEnabled()){
                dataJson.put("activated", true); //No I18N
                dataJson.put("HELP_GUIDE",AccountsConfiguration.MFA_TROUBLESHOOT_HELP_GUIDE.toStringValue()); //NO I18N
                // Only SMS, hardware key and TOTP set MFA_TYPE here. Any other option leaves
                // MFA_TYPE and tfapref unset.
                if (!userPref.isUsingApp() &&  !isFromMfa) {
                    if (userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.SMS.dbValue()){
                        dataJson.put("MFA_TYPE", getI18NMsg(request, "IAM.NEW.MOBILE.OTP")); //No I18N
                        dataJson.put("tfapref", userPref.getTFAPrefOption()); //No I18N
                        dataJson.put("has_configured_device", false);
                    }
                    else if (userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue()){
                        dataJson.put("MFA_TYPE", getI18NMsg(request, "IAM.MFA.YUBIKEY")); //No I18N
                        dataJson.put("tfapref", userPref.getTFAPrefOption()); //No I18N
                        dataJson.put("has_configured_device", false);
                    }
                    else if (userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.TOTP.dbValue()){
                        dataJson.put("MFA_TYPE", getI18NMsg(request, "IAM.NEW.SIGNIN.VERIFY.VIA.AUTHENTICATOR")); //No I18N
                        dataJson.put("tfapref", userPref.getTFAPrefOption()); //No I18N
                        dataJson.put("has_configured_device", false);
                    }
                }
                else {
                    dataJson.put("MFA_TYPE", getI18NMsg(request, "IAM.NEW.SIGNIN.VERIFY.VIA.ONEAUTH")); //No I18N
                    dataJson.put("ONEAUTH_APP",getI18NMsg(request, "IAM.NEW.MAIL.MFA.ONEAUTH.APP")); //No I18N
                    URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZUID());
                    deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, Boolean.valueOf(true)));
                    AccountsProto.Account.User.UserDevice userPrimaryDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();
                    if(userPrimaryDevice != null)
                    {
                        dataJson.put("has_configured_device", true); //No I18N
                        String configuredDeviceName;
                        // Both present and different gives "info - name", e.g. "X" and "Y" become
                        // "X - Y". Otherwise whichever is present is used, or "UNKNOWN".
                        if(userPrimaryDevice.getDeviceInfo() != null && userPrimaryDevice.getDeviceName() != null)
                        {
                            if (!userPrimaryDevice.getDeviceInfo().equals(userPrimaryDevice.getDeviceName()))
                            {
                                configuredDeviceName = userPrimaryDevice.getDeviceInfo() + " - " + userPrimaryDevice.getDeviceName(); //No I18N
                            }
                            else
                            {
                                configuredDeviceName = userPrimaryDevice.getDeviceName();
                            }
                        }
                        else if(userPrimaryDevice.getDeviceInfo() != null)
                        {
                            configuredDeviceName = userPrimaryDevice.getDeviceInfo();
                        }
                        else if(userPrimaryDevice.getDeviceName() != null)
                        {
                            configuredDeviceName = userPrimaryDevice.getDeviceName();
                        }
                        else
                        {
                            configuredDeviceName = "UNKNOWN"; //No I18N
                        }
                        dataJson.put("configured_device_name", configuredDeviceName); //NO I18N

                        // The device's own pref option replaces tfapref only when OneAuth is at
                        // least version 2.0 and the preference is in app mode.
                        if(UserDeviceUtil.isOneAuthAboveRequiredVersion(userPrimaryDevice, "2.0") && AccountsConstants.MFAPreference.isMyzohoAppMode(userPref.getTFAPrefOption())) {
                            if (userPrimaryDevice.getPrefOption() == AccountsInternalConst.DevicePrefOption.push.getValue()){
                                dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue());
                            }
                            else if (userPrimaryDevice.getPrefOption() == AccountsInternalConst.DevicePrefOption.scanqr.getValue()){
                                dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_SCAN_QR.dbValue());
                            }
                            else if (userPrimaryDevice.getPrefOption() == AccountsInternalConst.DevicePrefOption.totp.getValue()){
                                dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue());
                            }
                        }
                    }
                    else
                    {
                        dataJson.put("has_configured_device", false);//No I18N
                    }

                    // This put runs after the device mapping above and overwrites tfapref for
                    // OneAuth app modes. A Touch ID preference is reported as Face ID when Face ID
                    // is enabled.
                    if (AccountsConstants.MFAPreference.isOneAuthAppMode(userPref.getTFAPrefOption()))
                    {
                        if (userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue()){
                            if (isFaceIdEnabled(user.getZaid(), user.getZUID())){
                                dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_FACE_ID.dbValue()); //No I18N
                            }
                            else {
                                dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue()); //No I18N
                            }
                        }else
                            dataJson.put("tfapref", userPref.getTFAPrefOption());
                    }
                }
                dataJson.put("SUBJECT_TYPE", "ENABLED"); //No I18N
            }
            else{
                dataJson.put("activated", false); //No I18N
                dataJson.put("SUBJECT_TYPE", "DISABLED"); //No I18N
            }
            dataJson.put("SUPPORT_EMAIL", Util.getSupportEmailId(user)); //No I18N
            String serverLink = AccountsUIURLs.MULTI_TFA_MODE_PAGE.getURL();
            dataJson.put("SERVER_LINK", serverLink); //No I18N
            dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".."+ File.separator + "images"); //No I18N
            mailtype = SendMail.MailType.MFA_STATUS_NOTIFICATION;
            String appName = DataHandler.getInstance().getServiceName(request);
            SendMail sendMail = SendMail.getNewInstance(mailtype, user.getPrimaryEmail(), dataJson);
            sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
                    
            // Marked as a client portal mail only when the current ZAID is valid.
            if(DataHandler.getInstance().isClientPortal() && Util.isValid(ClientPortalUtil.getCurrentZAID())){
                sendMail.setIsClientPortalMail(true);
                sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());   
            }
            sendMail.send(); //No I18N
            // Returns false on every path, whether the mail was sent or an exception was logged.
            return false;
        }
        catch(Exception ex) {
            logger.log(Level.WARNING,"Error while sending mail for ZUID " + user.getZuid() , ex); //No I18N
        }
        return false;
    }

    public static String getResetPassordLink(String emailid, int expiryTimeInHours, String serviceurl) 
    throws IAMException
    {
        // An empty or invalid emailid fails with U104 before any lookup.
        if(!isValid(emailid))
        {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        // Lower-cased before lookup. A lookup exception is logged and treated as no such user,
        // which gives U101.
        emailid = emailid.toLowerCase();
        User user = null;
        try {
            user = USERAPI.getUser(emailid);
        } catch (Exception sqe) {
            logger.log(Level.WARNING, "@@@Util :Exception occured while fetching user", sqe); //No I18N
        }
        if ( user == null )
        {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        Org org = null;
        try {
            org = user.isOrgUser() ? ORGAPI.getOrg(user.getZOID()):null;
            if (org != null && org.isUsingSAMLAuthentication()) {
                logger.log(Level.FINE, "Password reset request for SAML account. emailId is {0}, SAML is {1}", new Object[]{emailid, org.getChangePasswordURL()}); //No I18N
                throw new IAMException(IAMException.IAMErrorCode.U104,"SAML User");
            }
        } catch (IAMException ex) {
            // The throw just above lands in this catch and is only logged, so the check after this
            // block is the one that actually rejects SAML users. If getOrg throws, org stays null
            // and the user is handled as non-SAML.
            logger.log(Level.SEVERE, null, ex);
        }
        // Repeats the SAML test outside the try so the U104 "SAML User" error reaches the caller.
        if (org != null && org.isUsingSAMLAuthentication()) {
            throw new IAMException(IAMException.IAMErrorCode.U104,"SAML User");
        }
        try
        {
            // If the input is not a well-formed email address, the user's primary email is used
            // for the digest.
            String digestEmail = IAMUtil.isValidEmailId(emailid) ? emailid : user.getPrimaryEmail(); 
            return getResetPassordLink(user,expiryTimeInHours, serviceurl, digestEmail);
        }
        catch (Exception e)
        {
            // Any other failure is wrapped as Z101.
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    public static String getResetPassordLink(User user, int expiryTimeInHours, String serviceurl, String emailid) 
    throws Exception
    {
        return getResetPassordLink( user, expiryTimeInHours, serviceurl, emailid, null );
    }

    public static String getResetPassordLink(User user, int expiryTimeInHours, String serviceurl, String emailid,
            HttpServletRequest request) throws Exception {
        long expiryinMilliSec = 60L * 60 * 1000 * expiryTimeInHours;
        String serviceName = request != null ? com.zoho.accounts.internal.util.Util.getAppName(request.getParameter("servicename")) : getIAMServiceName();
        serviceurl = isValid(serviceurl) ? serviceurl : getIAMURL();
        try {
            long digestExpiry = System.currentTimeMillis() + expiryinMilliSec;
            emailid = isValid(emailid) ? emailid : user.getPrimaryEmail();

            serviceurl = getTrustedURL(user.getZUID(), serviceurl);
            Accounts.DigestURI digestUri = Accounts.getDigestURI("system")
                    .POST(AccountsProto.Account.Digest.newBuilder()
                    .setZid(user.getZuid())
                    .setServiceUrl(serviceurl)
                    .setExpiryTime(digestExpiry)
                    .setDigestType(AccountsConstants.DigestType.RESET_PASSWORD.dbValue())
                    .setZidType("user")
                    .setAppName(serviceName)
                    .setEmailId(emailid)
                    .build());

            String digest = digestUri.getResourceInstance();
            digest = CryptoUtil.EARDecrypt("iamsecret", digest, true);
            String url = String.join("", getIAMURL(), AccountsUIURLs.RECOVERY_PAGE.getURI(), "?digest=", digest);
            if (request != null) {
                if (isValid(request.getParameter("portal_id"))) {
                    url = url + "&" + "portal_id=" + request.getParameter("portal_id");
                }
                if (isValid(request.getParameter("portal_domain"))) {
                    url = url + "&" + "portal_domain=" + request.getParameter("portal_domain");
                }
                if (isValid(request.getParameter("portal_name"))) {
                    url = url + "&" + "portal_name=" + request.getParameter("portal_name");
                }
            }
            return url;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while generating reset password link for the user " + user.getZuid(), e);
            throw e;
        }

    }

    public static JSONObject convertToJson(String jsonString) {
        try {
            if (!isValid(jsonString)) {
                return null;
            }
            return new JSONObject(jsonString);
        } catch (Exception ex) {
            String message = "JSON String value::" + jsonString;
            logger.log(Level.WARNING, message, ex);
        }
        return null;
    }

    public static String getCopyRightYear() {
        return AccountsConfiguration.getConfiguration("iam.copyright.year", "2010");
    }

    public static boolean isAdminIP(String ipAddress) {
        try {
            if (!isValid(ipAddress)) {
                return true;
            }

            if (adminIPsCache == null && adminIPsRangeCache == null) {
                String ips = (String) AccountsConfiguration.getConfiguration("admin.ip", ".*");
                if (!isValid(ips) || ".*".equals(ips)) {
                    return true;
                }
                adminIPsCache = new ArrayList<>();
                adminIPsRangeCache = new ArrayList<>();
                for (String ipStr : ips.split("\\|")) {
                    if (ipStr.indexOf('-') != -1) {
                        adminIPsRangeCache.add(ipStr);
                    } else {
                        adminIPsCache.add(ipStr);
                    }
                }
                logger.log(Level.FINE, "Configuration values for admin ip after initialization. requested ipAddress is {0}, adminIPsCache values {1}, adminIPsRangeCache values {2}", new Object[]{ipAddress, adminIPsCache, adminIPsRangeCache});
            }

            if (adminIPsCache != null && adminIPsCache.contains(ipAddress)) {
                return true;
            }

            if (adminIPsRangeCache != null && !adminIPsRangeCache.isEmpty()) {
                for (String ipRange : adminIPsRangeCache) {
                    String[] ipRangeArr = ipRange.split("-");
                    if (IPUtil.IS_IP_IN_RANGE(ipAddress, ipRangeArr[0], ipRangeArr[1])) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while checking admin ip for " + ipAddress, e);
        }

        //In case of exception, treat the IP as an admin IP.
        return true;
    }

    public static int getPasswordDigestExpiryHours() {
        int expiryHours = IAMUtil.getInt(AccountsConfiguration.getConfiguration("resetpassword.url.expiry.hours", "6"));

        return (expiryHours != -1) ? expiryHours : 48;
    }

    public static boolean isEnabledLazyGroupLoading() {
        return ("true".equals((String) AccountsConfiguration.getConfiguration("enable.lazyload.group", "true")));
    }

    public static boolean isMobileUserAgent(HttpServletRequest request) {
        boolean isMobileView = Boolean.parseBoolean(request.getParameter("m_redirect"));

        if (isMobileView) {
            return true;
        } else {
            boolean stopMobileRedict = Boolean.parseBoolean(request.getParameter("stop_mredirect"));
            if (!stopMobileRedict && request.getHeader("User-Agent") != null) {
                UserAgent userAgent = new UserAgent(SecurityRequestWrapper.getInstance(request), request.getHeader("User-Agent"));
                return "MOBILE".equalsIgnoreCase(userAgent.getDeviceType()) || "TABLET".equalsIgnoreCase(userAgent.getDeviceType());
            }
        }

        return false;
    }

    public static boolean isMobileOnlyUserAgent(HttpServletRequest request) {
            UserAgent userAgent = new UserAgent(request.getHeader("User-Agent"));
            return "MOBILE".equalsIgnoreCase(userAgent.getDeviceType()) || "TABLET".equalsIgnoreCase(userAgent.getDeviceType());
        
    }

    public static String updatePrivateKeyAndPublicKey(String servicename, String type) throws IAMException {
        return updatePrivateKeyAndPublicKey(servicename, type, "isc");
    }

    public static String updatePrivateKeyAndPublicKey(String servicename, String type, String defaultsetup) throws IAMException {
        String[] keys = generatePrivateKeyAndPublicKey();
        String publicKey = keys[0];
        String privateKey = keys[1];
        String xmlContent = null;

        if (defaultsetup.equals("Local")) {
            publicKey = publicKey + "-" + defaultsetup;
        }
        if (type.equals("key")) {
            xmlContent = publicKey;
        } else if (type.equals("download")) {
            SERVICEAPI.updateKeyStore(servicename, defaultsetup, publicKey);
            xmlContent = privateKey;
        }
        return xmlContent;
    }

    public static String[] generatePrivateKeyAndPublicKey() throws IAMException {
        String privateKey = null;
        String publicKey = null;

        new Hex();
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
            int keySize = AccountsConfiguration.ISC_SIGNATIRE_KEY_SIZE.toIntValue();
            List<Integer> allowedKeySizes = Arrays.asList(512, 1024, 2048, 3072, 4096);
            if (isValid(keySize) && !allowedKeySizes.contains(keySize)) {
                throw new IAMException(IAMException.IAMErrorCode.Z107);
            }
            keyGen.initialize(keySize, random);
            KeyPair pair = keyGen.generateKeyPair();
            PrivateKey priv = pair.getPrivate();
            PublicKey pub = pair.getPublic();
            publicKey = Hex.encodeHexString(pub.getEncoded());
            privateKey = Hex.encodeHexString(priv.getEncoded());
            return new String[]{publicKey, privateKey};
        } catch (IAMException e) {
            logger.log(Level.WARNING, null, e);
            throw e;
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
            throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
        }
    }

    public static String getPrivateKeyFileContent(String serviceName, String privatekey) throws IOException,
            ParserConfigurationException {
        StringWriter writer = new StringWriter();
        String xmlFile = constructXML(serviceName, privatekey, writer);
        return xmlFile;
    }

    private static String constructXML(String serviceName, String privatekey, StringWriter writer)
            throws IOException, ParserConfigurationException {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        Document document = docBuilder.newDocument();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date currentTime = new Date();
        String timeInMillis = dateFormat.format(currentTime);
        Comment generatedTimeComment = document.createComment(" Generated Time : " + timeInMillis
                + " & " + "Service Name : " + serviceName + " ");
        document.appendChild(generatedTimeComment);

        Element rootElement = document.createElement("security");
        document.appendChild(rootElement);
        rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        rootElement.setAttribute("xsi:noNamespaceSchemaLocation", "security.xsd");
        Element propertiesElement = document.createElement("properties");
        Element propertyElement = document.createElement("property");
        propertyElement.setAttribute("name", "internalrequest.privatekey");
        propertyElement.setAttribute("value", privatekey);
        propertiesElement.appendChild(propertyElement);
        rootElement.appendChild(propertiesElement);

        OutputFormat format = new OutputFormat(document);
        format.setIndenting(true);
        XMLSerializer serializer = new XMLSerializer(writer, format);
        serializer.serialize(document);
        return writer.toString();
    }

    public static int getAppPasswordsLimit(int orgType, String zaid, String zuid, long existingAppPasswordCount) {
        int maxAppPassLimit = -1;
        if (orgType == -1) {
            maxAppPassLimit = Integer.parseInt((String) AccountsConfiguration.getConfiguration("app.password.limit", "50"));
        } else {
            String appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, false, true);
            maxAppPassLimit = IAMUtil.getInt(AppConfiguration.getInstance(appName).getValue(AccountsConfiguration.APP_PASSWORD_LIMIT_GROUP.getConfigName(), "5"));
        }

        if (existingAppPasswordCount < maxAppPassLimit) {
            return maxAppPassLimit;
        }

        if (orgType != -1 && IAMUtil.isValid(new Object[]{zaid, zuid})) {
            try {
                AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(zaid, zuid, AccountsInternalConst.AccountsInternalPolicy.MAX_APP_PASSWORD_LIMIT.getPolicyName()));
                if (prop != null) {
                    int orgSpecificPasswordLimit = IAMUtil.getInt(prop.getPropValue());
                    if (orgSpecificPasswordLimit > maxAppPassLimit) {
                        maxAppPassLimit = orgSpecificPasswordLimit;
                    }
                }

            } catch (IAMException ex) {
                logger.log(Level.WARNING, "Exception while getting `MAX_APP_PASSWORD_LIMIT`", ex);
            }
        }

        return maxAppPassLimit;
    }

    public static String getLoginIDForDisplay(User user) {
        if (user.getZohoID() != null) {
            return user.getZohoID();
        } else {
            return user.getPrimaryEmail();
        }
    }

    public static boolean sendTFAUpdateNotificationMail(HttpServletRequest request, User user) throws JSONException {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("FIRST_NAME", user.getDisplayName());
            dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
            long ZUID = (user == null) ? -1l : user.getZUID();
            UserPreference userPref = USERAPI.getUserPreference(ZUID);
            if (userPref == null) {
                userPref = new UserPreference();
                userPref.setZUID(ZUID);
            }

            if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_SMS) {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS);
            } else if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_SMART_PHONE) {
                dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_SMART_PHONE);
            } else if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_FACEID) {
                dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_FACEID);
            } else if ( userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_TOUCH_ID ) {
                if(isFaceIdEnabled(user.getZaid(), user.getZUID())) {
                    dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_FACEID);
                }
                else {
                    dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_TOUCH_ID);
                }
            } else if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_QR) {
                dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_QR);
            } else if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_PUSH) {
                dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_PUSH);
            } else if (userPref.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_TOTP) { 
                dataJson.put("tfapref", TFAPrefOption.ENABLE_TFA_TOTP);
            } else {
                dataJson.put("tfapref", -1); //no known TFA option, -1 is an invalid value
            }

            dataJson.put("serverlink", AccountsUIURLs.RESET_PWD_PAGE.getURL());
            String helpDocumentLink = (String) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
            dataJson.put("helplink", helpDocumentLink);
            String recoveryDocumentLink = (String) AccountsConfiguration.getConfiguration("tfa.asp.help.document", "https://docs.example/TFA-Recovery-Options.html");
            dataJson.put("recovery_help_link", recoveryDocumentLink);
            dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
            //has configured device name available or not
            URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZUID());
            deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
            AccountsProto.Account.User.UserDevice userPrimaryDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();
            if (userPrimaryDevice != null) {
                dataJson.put("has_config_device_name", true);
                dataJson.put("configured_device_name", userPrimaryDevice.getDeviceName());
            } else {
                dataJson.put("has_config_device_name", false);
            }

            if (userPref.isUsingApp()) {
                mailtype = SendMail.MailType.MFA_UPDATE_NOTIFICATION;
            } else {
                mailtype = SendMail.MailType.TFA_UPDATE_NOTIFICATION;
            }
            String appName = getServiceName(request);
            SendMail sendMail = SendMail.getNewInstance(mailtype, user.getPrimaryEmail(), dataJson);
            sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
            sendMail.send();
            return false;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Error while sending mail for ZUID " + user.getZuid(), ex);
            return false;
        }
    }

    @Deprecated
    public static boolean checkIfUserHasTFASpecificData(User user, UserPreference up) throws IAMException {
        if (user == null || up == null) {
            return false;
        } else if (up.isUsingTFA()) {
            if (up.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_SMS) {
                try {
                    AccountsProto.Account.User.UserMobile mobile = PhoneUtil.getUserTFANumber(user);
                    return (mobile != null);
                } catch (ResourceException e) {
                    throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
                }
            } else if (up.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_SMART_PHONE || up.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_TOTP) {
                return CSPersistenceAPIImpl.hasVerifiedSecretKey(user, AccountsInternalConst.TotpType.totp);
            } else if (up.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_YUBIKEY) {
                try {
                    AccountsProto.Account.User.YubikeyRegistrationData yud = (AccountsProto.Account.User.YubikeyRegistrationData) Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZUID()).GET();
                    if (yud == null) {
                        return false;
                    }
                    return true;
                } catch (ResourceException e) {
                    logger.log(Level.WARNING, "Exception occured while fetching Yubikey data", e);
                }
                return false;
            } else if (up.getTFAPrefOption() == TFAPrefOption.ENABLE_TFA_EXO) {
                return true;
            }
            return false;
        } else if (up.isUsingApp()) {
            AccountsProto.Account.User.UserDevice deviceData = (AccountsProto.Account.User.UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true)).build());
            if (deviceData != null) {
                return true;
            }
        }

        return false;
    }

    public static boolean checkIfUserHasEXOstar(User user, int tfapref) throws IAMException {
        if (user == null) {
            return false;
        }
        if (tfapref == TFAPrefOption.ENABLE_TFA_EXO) {
            String zaid = user.getZaid();
            if (zaid == null) {
                return false;
            }
            Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(zaid, user.getZUID(), "IAM_EXO_PROPERTY");
            AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(propuri);
            if (isValid(prop)) {
                String tem = prop.getPropValue();
                return tem.equals("true");
            }
        }
        return false;
    }

    public static String getCurrentLogoutURL(HttpServletRequest request, String serviceName, String serviceUrl) {
        StringBuilder logoutURL = new StringBuilder(request.getServerName().startsWith("accounts-sac")
                ? (String) AccountsConfiguration.ACCOUNTS_SERVER_URL.getValue()
                : getCurrentIAMServerURL(request)
        ).append("/logout?servicename=").append(serviceName);

        if (IAMUtil.isValid(serviceUrl)) {
            try {
                serviceUrl = URLEncoder.encode(serviceUrl, AccountsConstants.CharacterEncoding.UTF_8.getValue());
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while encoding serviceurl for logout url", e);
            }
            logoutURL.append("&serviceurl=").append(serviceUrl);
        }

        return logoutURL.toString();
    }

	public static String getCurrentIAMServerURL(HttpServletRequest request)
	{
		return DataHandler.getInstance().getServerURL(request);
	}

	public static String getShowErrorPageURL(HttpServletRequest request, String serviceName, IAMStatusCode.StatusCode statuscode)
	{
		return new StringBuilder(getCurrentIAMServerURL(request)).append(AccountsUIURLs.SHOW_ERROR_PAGE.getURI()).append("?servicename=").append(serviceName).append("&statuscode=").append(statuscode.getCode()).toString();
	}

	/**
	 * Returns an object with "alert_enabled", plus "admin_enforced" for org users. The object is
	 * empty when user is null.
	 */
	public static JSONObject isAlertMailEnabled(User user, String propName) throws ResourceException
	{
		JSONObject userPref = new JSONObject();
		if (user != null)
		{
			boolean isAlertDisabledByAdmin = false;
			if (user.isOrgUser())
			{	
				// A propName of "mc_alert_enabled" (any case) reads the mail-fetch disable config.
				// Every other propName reads the new-sign-in disable config.
				AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(user.getZaid(), propName.equalsIgnoreCase("mc_alert_enabled") ? "disable.mailfetch.alert" : "disable.new.signin.alert"));
				if(configuration != null)
				{
					// Admin has enforced the alert unless the disable config is true
					if(! Boolean.valueOf(configuration.getConfigValue()))
					{
						userPref.put("admin_enforced", true);
						userPref.put("alert_enabled", true);
						return userPref;
					}
					isAlertDisabledByAdmin = true;
				}
				// Reached only when the org has no such config or it is set to "true". In both
				// cases the user's own setting decides.
				userPref.put("admin_enforced", false);
			}
			AccountsProto.Account.User.Properties prop = Accounts.getPropertiesURI(user.getZaid(),user.getZuid(),propName).GET();
			// A stored property always wins. Without one, the alert is on unless the org admin
			// turned it off. A user outside an org therefore defaults to on.
			boolean propValue = prop != null ? Boolean.parseBoolean(prop.getPropValue()) : !(user.isOrgUser() && isAlertDisabledByAdmin);
			userPref.put("alert_enabled", propValue);
		}
		return userPref;
	}

	/**
	 * True only for an org user whose org policy enables the reminder. A failed policy fetch
	 * counts as disabled.
	 */
	public static boolean isPasswordExpiryReminderNotificationEnabled()
	{
		User user = IAMUtil.getCurrentUser();
		if(user != null && user.isOrgUser())
		{
			OrgPolicy orgPolicy = null;
			try
			{
				orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
			}
			catch (IAMException e1)
			{
				logger.log(Level.WARNING, "Exception while getting Org Policy",e1);
			}
			if(orgPolicy != null && orgPolicy.isPasswordExpiryReminderNotificationEnabled())
			{
				UserPreference up = user.getUserPreference();
				// A user with no preference record gets the reminder.
				return up != null ? up.isPasswordExpiryNotificationEnabled():true;
			}
		}
		return false;
	}

	public static String getEmailConfirmationLink(String emailid, String serviceURL) throws IAMException
	{
		if (!isValid(emailid) )
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		// The lowercase address is used both for the lookup and inside the digest.
		emailid = emailid.toLowerCase();
		User user = Util.USERAPI.getUser(emailid);
		if (user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// The day count becomes milliseconds through the long literal. For example, 3 days gives
		// 3*86,400,000 = 259,200,000 ms.
		long expiryTime = System.currentTimeMillis() + (AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue()*24*60*60*1000l);
		try
		{

			JSONObject json = new JSONObject();
			json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailid);
			json.put("Generated_Time", "" + System.currentTimeMillis());
			json.put("ZAID", user.getZaid());
			String argsdata = json.toString();
			Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(AccountsProto.Account.Digest.newBuilder()
					.setZid(user.getZuid())
					.setEmailId(emailid)
					.setServiceUrl(serviceURL)
					.setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue())
					.setArgsData(argsdata)
					.setExpiryTime(expiryTime)
					.build());
			String digest = digestUri.getResourceInstance();
			// The resource instance returned by POST is decrypted before it is URL-encoded into
			// the link.
			digest = CryptoUtil.EARDecrypt("iamsecret", digest, true);
			String url = getIAMURL() + "/signupconfirm?digest="+encode(digest);
			return url;
		}
		catch (Exception ex)
		{
			// An IAMException passes through unchanged. Any other failure is logged and wrapped as
			// Z101.
			if (ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			logger.log(Level.INFO, null, ex);
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}

	}

	/**
	 * Returns the code only while it is within its validity window, otherwise null. An expired
	 * code is deleted as a side effect.
	 */
	public static AccountsProto.Account.User.UserVerificationCode getValidUserVerificationCode(String zaid, String zuid, String vcid) throws ResourceException
	{
		AccountsProto.Account.User.UserVerificationCode oldVcidObj = Accounts.getUserVerificationCodeURI(zaid, zuid, vcid).GET();
		if(oldVcidObj != null)
		{
			// The window is inclusive and in minutes. A validity of 15 gives 15*60*1000 = 900,000
			// ms.
			if(System.currentTimeMillis() - oldVcidObj.getCreatedTime() <= (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue()*60*1000))
			{
				return oldVcidObj;
			}
			else
			{
				// Expired code is removed
				Accounts.getUserVerificationCodeURI(zaid, zuid, vcid).DELETE();
			}
		}
		return null;
	}

	public static boolean sendMailWithCode(User user, String email, String code) throws ResourceException, IAMException, JSONException
	{
		return sendMailWithCode(user, email, code, SendMail.MailType.OTP_VERIFICATION);
	}

	public static boolean sendMailWithCode(User user, String email, String code, SendMail.MailType mailType) throws ResourceException, IAMException, JSONException
	{	
		String supportHelpLink = AccountsConfiguration.getConfiguration("support.help.link","https://help.examplecorp.example/portal/examplecorp");
		String supportEmailID = Util.getSupportEmailId(user);

		JSONObject json = new JSONObject();
		json.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
		json.put(MailUtil.MailConstants.LAST_NAME.toString(), user.getLastName(true));
		json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
		json.put(MailUtil.MailConstants.VERIFICATION_CODE.toString(), code);
		json.put("OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
		json.put("SUPPORT_HELP_LINK", supportHelpLink);
		json.put("SUPPORT_EMAIL_ID", supportEmailID);
		json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");
		String userlanguage = user.getLanguage()!=null?user.getLanguage():getDefaultLanguage();
		DateFormat df = Util.getUserDateFormatWithTime(user, userlanguage);
		// The validity shown in the mail counts from now, not from when the code was created. It
		// is formatted in the user's language, or the default when unset.
		json.put("VALIDITY_TIME", df.format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000))));

		String digest = null;
		UserEmail userEmail = user.getEmail(email);
		// An unconfirmed address gets a detach digest, except when this mail is itself the detach
		// action.
		if(userEmail != null && !userEmail.isConfirmed() && mailType != SendMail.MailType.EMAIL_DETACH_ACTION)
		{
			json.put("IS_EMAIL_DETACH_REQUIRED", true);
			digest = MailUtil.getEmailDetachDigest(email, user.getZuid());
		}
		else if(mailType == SendMail.MailType.EMAIL_DETACH_ACTION)
		{
			// The caller must have set the request attribute "action" to an Integer. A missing
			// attribute fails on unboxing.
			int action = (int) IAMUtil.getCurrentRequest().getAttribute("action");
			json.put("EMAIL_DETACH_ACTION", action);
			json.put("subject", I18NUtil.getMessage(action == AccountsInternalConst.DetachEmailAction.CLOSE_ACCOUNT.getType() ? "IAM.MAIL.EMAIL.DETACH.DELETE.SUB" : "IAM.MAIL.EMAIL.DETACH.REMOVE.SUB"));
			// The thread-local "temp_authtoken" must hold a JSONObject. A missing "expiry_time"
			// yields 0, which is the epoch.
			long expiryTime = ((JSONObject)ThreadLocalObjects.getThreadLocal("temp_authtoken")).optLong("expiry_time");
			json.put("SESSION_VALIDITY", new Date(expiryTime).toString());
		}

		SendMail sendMail = SendMail.getNewInstance(mailType,email,json);
		// The digest stays null unless the unconfirmed-address branch ran.
		sendMail.setDigest(digest);
		DataHandler dataHandler = DataHandler.getInstance();
		if(dataHandler.isClientPortal())
		{
			sendMail.setIsClientPortalMail(true);
			sendMail.setZaid(ClientPortalUtil.getCurrentZAID());
			sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
			sendMail.setAppName(dataHandler.getServiceName(IAMUtil.getCurrentRequest()));
		}
		sendMail.setLanguage(user.getLanguage());
		sendMail.send();
		return true;
	}

	public static boolean notifyEmailUpdate(String email, String zuid, boolean isExpiredDomainEmailCleanup) throws Exception
	{
		JSONObject json = new JSONObject();
		User user = Util.USERAPI.getUser(IAMUtil.getLong(zuid));
		if(user != null)
		{
			String ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
			String location = "";
			// The IP must be non-null. An empty IP leaves out both the IP and the location keys.
			if(!ipAddress.isEmpty())
			{
				json.put("IP_ADDRESS", ipAddress);
				IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);
				if(ipinfo != null)
				{
					json.put("LOCATION_AVAILABLE",true);
					location = WebClientUtil.getLocationDetails(ipinfo);
					json.put("LOCATION", location);
				}
				else
				{
					json.put("LOCATION_AVAILABLE",false);
				}
			}

			boolean isAdmin = false;
			User currentUser = IAMUtil.getCurrentUser();
			// Another user of the same org, or a partner admin of the parent org, made the change
			if(user.isOrgUser() && currentUser != null && ! currentUser.getZuid().equals(user.getZuid()))
			{
				// The change counts as an admin action when the actor is in the same org, or is a
				// partner admin of the user's parent org.
				if(user.getZoid().equals(currentUser.getZoid()) || (user.getParentZAID() != null && user.getParentZAID().equals(currentUser.getZoid()) && currentUser.isPartnerAdmin()))
				{
					isAdmin = true;
					json.put("ADMIN_MAIL_ID", currentUser.getContactEmail());
				}
			}
			json.put("IS_ADMIN", isAdmin);

			String supportEmailID = Util.getSupportEmailId(user);
			String userlanguage = user.getLanguage()!=null?user.getLanguage():getDefaultLanguage();
			DateFormat df = Util.getUserDateFormatWithTime(user, userlanguage);
			json.put("DELETED_TIME", df.format(System.currentTimeMillis()));
			json.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
			json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
			json.put("TERMINATE_SESSIONS", AccountsUIURLs.ACTIVE_SESSIONS.getURL());
			json.put("SUPPORT_EMAIL_ID", supportEmailID);
			json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");
			json.put("IS_EXPIRED_DOMAIN_EMAIL_CLEANUP", isExpiredDomainEmailCleanup);
			// The email must contain '@', or indexing the split result throws.
			json.put("DOMAIN_NAME", email.split("@")[1]);
			// This copy has the same keys and is taken before the first send. The contact mail
			// uses it, so the two mails never share one JSONObject.
			JSONObject newJson = new JSONObject(json, JSONObject.getNames(json));

			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_UPDATE, email, json);
			sendMail.setLanguage(user.getLanguage());
			sendMail.send();

			// The contact email is preferred, falling back to the verified primary. The second
			// mail is sent only when that address is valid.
			String contactId = user.getContactEmail()!=null?user.getContactEmail():user.getVerifiedPrimaryEmail();
			if(isValid(contactId))
			{

				SendMail sendMailToContactId = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_UPDATE, contactId, newJson);
				sendMailToContactId.setLanguage(user.getLanguage());
				sendMailToContactId.send();
			}
		}
		return true;
	}

	public static boolean notifyAddedEmailToContactEmail(String contactEmail, String email, String firstName, String userLanguage) throws ResourceException, IAMException, JSONException
	{
		JSONObject json = new JSONObject();
		User user = Util.USERAPI.getUser(email);
		if(user != null)
		{
			// The support address here is chosen by the user's country, not by the user object.
			String supportEmailID = Util.getSupportEmailId(user.getCountry());

			boolean isAdmin = false;
			User currentUser = IAMUtil.getCurrentUser();
			if(user.isOrgUser() && currentUser != null && ! currentUser.getZuid().equals(user.getZuid()))
			{
				if(user.getZoid().equals(currentUser.getZoid()) || (user.getParentZAID() != null && user.getParentZAID().equals(currentUser.getZoid()) && currentUser.isPartnerAdmin()))
				{
					isAdmin = true;
					json.put("ADMIN_MAIL_ID", currentUser.getContactEmail());
				}
			}
			json.put("IS_ADMIN", isAdmin);

			json.put(MailUtil.MailConstants.FIRST_NAME.toString(), firstName);
			json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
			json.put("SUPPORT_EMAIL_ID", supportEmailID);
			json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");

			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_ADDED, contactEmail, json);
			sendMail.setLanguage(userLanguage);
			sendMail.send();
		}
		return true;
	}

	public static boolean isReturnTicketForAPIBlocked()
	{
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("api.tfa.ticket.disable", "false"));
	}

	public static int  getUserPasswordDefaultMinLength() {
		return getUserPasswordDefaultMinLength(-1L);
	}

	public static int  getUserPasswordDefaultMinLength(long ZOID) {

		// The configured floor defaults to 8. A ZOID of -1 means no org, so only the floor
		// applies.
		int defaultPasswordMinLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.minlength", "8"));
		PasswordPolicy pp = null;
		try {
			if (ZOID == -1L || (pp = ORGAPI.getPasswordPolicy(ZOID)) == null) {
				return defaultPasswordMinLength;
			}
		} catch (IAMException e) {
			// When the policy fetch fails, a fresh PasswordPolicy's minimum is compared against
			// the floor.
			pp = new PasswordPolicy();
		}
		// A policy can raise the minimum but never lower it below the floor. With a floor of 8, a
		// policy of 6 gives 8 and a policy of 12 gives 12.
		return pp.getMinimumPasswordLength() < defaultPasswordMinLength ? defaultPasswordMinLength : pp.getMinimumPasswordLength();
	}

	public static int  getUserPasswordDefaultMinLength(String zuid) {

		int defaultPasswordMinLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.minlength", "8"));
		PasswordPolicy pp = null;
		try {
			// A null zuid, or a user with no policy, gets the configured floor.
			if (zuid == null || (pp = USERAPI.getPasswordPolicy(zuid)) == null) {
				return defaultPasswordMinLength;
			}
		} catch (IAMException e) {
			pp = new PasswordPolicy();
		}
		return pp.getMinimumPasswordLength() < defaultPasswordMinLength ? defaultPasswordMinLength : pp.getMinimumPasswordLength();
	}

	public static int  getUserPasswordDefaultMaxLength() {
		return getUserPasswordDefaultMaxLength(-1L);
	}

	public static int  getUserPasswordDefaultMaxLength(long ZOID) {

		int defaultPasswordMaxLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.maxlength", "250"));
		PasswordPolicy pp = null;
		try {
			if (ZOID == -1L || (pp = ORGAPI.getPasswordPolicy(ZOID)) == null) {
				return defaultPasswordMaxLength;
			}
		} catch (IAMException e) {
			pp = new PasswordPolicy();
		}
		// A policy can lower the maximum but never raise it above the configured cap. With a cap
		// of 250, a policy of 100 gives 100 and a policy of 500 gives 250.
		return pp.getMaximumPasswordLength() > defaultPasswordMaxLength ? defaultPasswordMaxLength : pp.getMaximumPasswordLength();
	}

	public static int  getUserPasswordDefaultMaxLength(String zuid) {

		int defaultPasswordMaxLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.maxlength", "250"));
		PasswordPolicy pp = null;
		try {
			if (zuid == null || (pp = USERAPI.getPasswordPolicy(zuid)) == null) {
				return defaultPasswordMaxLength;
			}
		} catch (IAMException e) {
			pp = new PasswordPolicy();
		}
		// The result is the same clamp as for the org policy, applied to the user's policy.
		return pp.getMaximumPasswordLength() > defaultPasswordMaxLength ? defaultPasswordMaxLength : pp.getMaximumPasswordLength();
	}

	/**
	 * Returns the MX records on success. Returns null for empty input, a missing host, other
	 * results, exhausted retries or an exception.
	 */
	public static Record[] performNewMXLookup(String domain)

	{
		if(domain!=null && !domain.isEmpty()){
			// The "empty" result is null, so callers cannot tell a failed lookup from empty input.
			Record[] EMPTY_MXRECORD = null;
			try
			{
				logger.log(Level.FINE, "Performing MX lookup....");
				// Up to three attempts; only TRY_AGAIN and UNRECOVERABLE results are retried
				for (int i = 0; i < 3; i++)
				{
					Lookup lookup = new Lookup(domain, Type.MX);
					// Each attempt builds a new resolver and applies the configured timeout, in
					// seconds.
					Resolver resolver = new SimpleResolver();
					int timeoutInSeconds = (int) AccountsConfiguration.DNS_CALL_TIMEOUT.getValue();
					resolver.setTimeout(Duration.ofSeconds(timeoutInSeconds));
					lookup.setResolver(resolver);
					// Without the shared default cache, a retry queries again instead of reusing a
					// cached failure.
					lookup.setCache(null);
					Record[] records = lookup.run();
					if (lookup.getResult() == Lookup.SUCCESSFUL)
					{
						logger.log(Level.FINE, "Lookup is successful");
						return records;
					}
					else if (lookup.getResult() == Lookup.UNRECOVERABLE)
					{
						logger.log(Level.WARNING, "Lookup faced data/server error - Lookup.UNRECOVERABLE");
					}
					else if (lookup.getResult() == Lookup.TRY_AGAIN)
					{
						logger.log(Level.WARNING, "Lookup faced network/timeout/badresponse error, Lookup.TRY_AGAIN");
					}
					else if (lookup.getResult() == Lookup.HOST_NOT_FOUND)
					{
						logger.log(Level.FINE, "Lookup faced host not found error - Lookup.HOST_NOT_FOUND");
						// A missing host is final and is not retried.
						return EMPTY_MXRECORD;
					}
					else
					{
						logger.log(Level.FINE,"Error!");
						return EMPTY_MXRECORD;
					}
				}
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, null, e);
			}
			return EMPTY_MXRECORD;
		}
		return null;
	}

	/**
	 * Synchronized so that only one thread builds the set. The set is built only while allDcMxIPs
	 * is null.
	 */
	public static synchronized void populateAllDcsMXZohoIPs()
	{
		try
		{
			if (allDcMxIPs == null)
			{
				// The set is filled locally and published only when non-empty. Readers never see a
				// half-built set, and an empty result leaves allDcMxIPs null so a later call tries
				// again.
				Set<String> tmpmxZohoIPs = new HashSet<String>();
				String zohomailIpsConfig = AccountsConfiguration.MAIL_HOSTED_MX_DOMAINS_ALL_DCS.toStringValue();

				// Resolve the configured MX hosts to their IPs
				if (IAMUtil.isValid(zohomailIpsConfig))
				{
					String[] zohoMXHosts = zohomailIpsConfig.split(",");
					for (String zohoMXRec : zohoMXHosts)
					{
						InetAddress[] addrArray = null;
						try
						{
							// A host that fails to resolve is logged and skipped. The remaining
							// hosts are still used.
							addrArray = InetAddress.getAllByName(zohoMXRec);
						}
						catch(Exception e)
						{
							logger.log(Level.WARNING, "Exception while fetching Inet address from record",e);
						}

						if (addrArray != null && addrArray.length > 0)
						{
							for (InetAddress addr : addrArray)
							{
								tmpmxZohoIPs.add(addr.getHostAddress());
							}
						}
					}
				}
				if (!tmpmxZohoIPs.isEmpty())
				{
					allDcMxIPs = tmpmxZohoIPs;
				}

				// Fall back to the configured IP list
				if (allDcMxIPs == null)
				{
					String mxzohomailIpsConfiguration = AccountsConfiguration.MAIL_HOSTED_IPS_ALL_DCS.toStringValue();
					if (IAMUtil.isValid(mxzohomailIpsConfiguration))
					{
						// Entries are added exactly as split, without trimming, so spaces around
						// commas stay in the IPs.
						String[] mailIPs = mxzohomailIpsConfiguration.split(",");
						for (String ip : mailIPs)
						{
							tmpmxZohoIPs.add(ip);
						}
						if (!tmpmxZohoIPs.isEmpty())
						{
							allDcMxIPs = tmpmxZohoIPs;
						}
					}
				}

			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "exception occured while getting all DCs Examplecorp MX Ips", e);
		}
	}

    public static synchronized void populateMxZohoIPs() {
        try {
            if(!isSynchornzingMXIPs) {
                isSynchornzingMXIPs = true;
                // Built in a temporary set and swapped in whole, so readers of mxZohoIPs never see
                // a partly filled set.
                Set<String> tmpmxZohoIPs = new HashSet<String>();
                String zohomailIpsConfig = AccountsConfiguration.getConfiguration("hosted.domain.mail.ips","mx.mailhost.example,mx2.mailhost.example,mx3.mailhost.example,mx.vendor.example,mx.vendorcorp.example,mx2.vendor.example,mx2.vendorcorp.example");
                String zohoMXHosts[] = zohomailIpsConfig.split(",");
                for(String zohoMXRec : zohoMXHosts){
                    InetAddress addrArray[] = null;
                    try
                    {
                        // Every address of every configured host is collected. A host that fails
                        // to resolve is logged and skipped.
                        addrArray = InetAddress.getAllByName(zohoMXRec);
                    }
                    catch (Exception e)
                    {
                        logger.log(Level.WARNING, "This domain is not a hosted one", e);
                    }

                    if(addrArray!=null && addrArray.length>0) {
                        for(InetAddress addr : addrArray) {
                            String ipAddress = addr.getHostAddress();
                            tmpmxZohoIPs.add(ipAddress);
                        }
                    }
                }
                // An empty result keeps the previous set. A failed DNS round does not wipe known
                // addresses.
                if(!tmpmxZohoIPs.isEmpty()) {
                    mxZohoIPs = tmpmxZohoIPs;
                }
                // Runs only when no set has ever been built. It reads the same key as above, so
                // the literal-IP default applies only when that key is absent.
                if(mxZohoIPs == null) {
                    String mxzohomailIpsConfiguration = AccountsConfiguration.getConfiguration("hosted.domain.mail.ips","203.0.113.10,203.0.113.11,203.0.113.12");
                    String mailIPs[] = mxzohomailIpsConfiguration.split(",");
                    for(String ip : mailIPs){
                        tmpmxZohoIPs.add(ip);
                    }
                    if(!tmpmxZohoIPs.isEmpty()) {
                        mxZohoIPs = tmpmxZohoIPs;
                    }
                }
                // Stamped even when nothing resolved. A non-null set then waits a full interval
                // before the next attempt, while a null set is retried on the next call.
                zohoMXIPsLastUpdatedTime = System.currentTimeMillis();
            }
        }
        catch(Exception e) {
            logger.log(Level.WARNING,"exception occured while getting Zoho MX Ips",e);
        }
        // Reset after the catch so an exception inside the block does not leave the flag set.
        isSynchornzingMXIPs = false;
    }

    public static String getBundleAppAccountData(String zaid,String purpose) {
        try {
            // Null when the check is disabled, no bundle services are configured, no app accounts
            // match, or none has data.
            if(!(Boolean) AccountsConfiguration.getConfigurationTyped("enable.org.bundle.check", false)){
                return null;
            }
            String config = AccountsConfiguration.BUNDLE_SERVICES.toStringValue();
            if(IAMUtil.isValid(config))
            {
                // The configured comma-separated app names become an IN criterion on the app name.
                AccountsProto.Account.AppAccount[] appAccounts = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, Criteria.Comparator.IN, (Object[])config.split(","))).build().GETS();
                StringBuilder sb = new StringBuilder();
                if( appAccounts == null ){
                    return null;
                }
                for( AccountsProto.Account.AppAccount appAccount : appAccounts ){
                    boolean status = false;
                    JSONObject reqJson = new JSONObject();
                    JSONArray zidsArray = new JSONArray();
                    zidsArray.put(appAccount.getZaaid());
                    reqJson.put("zids", zidsArray);
                    reqJson.put("zidType", "appaccount");
                    // purpose is added only when given.
                    if(purpose != null){
                        reqJson.put("purpose", purpose);
                    }
                    String data = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, null, null, reqJson, appAccount.getAppName());
                    if(data!=null) {
                        status = OrgMergeUtil.appHasData(appAccount.getZaaid(), new JSONObject(data));
                        if(status) {
                            if(sb.length() > 0){
                                sb.append(",");
                            }
                            sb.append(appAccount.getAppName()+" - "+appAccount.getZaaid());
                        }
                    }
                    // Returns as soon as one app account reports data, so the result names at most
                    // one "AppName - zaaid" entry.
                    if(sb.length()>0) {
                        return sb.toString();
                    }
                }
            }
        }catch(Exception e) {
            logger.log(Level.WARNING,"exception occured while checking for bundle appaccount",e);
        }
        return null;
    }

    public static void isDomainHostedWithZoho(String domain) throws IAMException {
        // An invalid or empty domain is a no-op and never throws.
        if(IAMUtil.isValid(domain)) {
            List<String> domainList = new ArrayList<>(1);
            domainList.add(domain);
            validateZohoHostedDomain(domainList);
        }
    }

    public static void validateZohoHostedDomain(List<String> domainNames) throws IAMException {
        if(domainNames != null && !domainNames.isEmpty()) {
            JSONObject reqJson = new JSONObject();
            JSONArray zidsArray = new JSONArray(domainNames);
            reqJson.put("zids", zidsArray);
            reqJson.put("zidType", "domain");
            // The service queried defaults to "VirtualOffice" unless configured.
            String data = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, null, null, reqJson, AccountsConfiguration.getConfiguration("mailbox.status.check.services", "VirtualOffice"));
            if(data != null) {
                JSONObject orgDataJson = new JSONObject(data);
                // The parsed result is discarded. The outcome reaches callers only through whether
                // this call throws.
                OrgMergeUtil.getResponseData(orgDataJson);
            }
            else if ("true".equals(AccountsConfiguration.getConfiguration("throw.exception.invalid.api.response", "true"))) {
                // Thrown only when the service gives no response and the flag is "true", which is
                // the default. Callers treat API119 as "unknown" rather than "hosted".
                throw new IAMException(IAMException.IAMErrorCode.API119);
            }
        }
    }

    public static boolean isDomainHostedWithMail(String domain){
        if(populatemxipsTimeDifference == -1){
            // Read once and cached in milliseconds (86400000 = 24 hours), so later config changes
            // are not picked up. A non-numeric value throws NumberFormatException to the caller.
            populatemxipsTimeDifference = Long.valueOf(AccountsConfiguration.getConfiguration("populatemxips.timedifference","86400000"));//default 24hours
        }
        if(mxZohoIPs == null || (System.currentTimeMillis() - zohoMXIPsLastUpdatedTime) > populatemxipsTimeDifference) { //After this threshold time it should reset the mxzohoip
            // Concurrent callers skip the refresh and use the current set. While that set is still
            // null the check returns false.
            if(!isSynchornzingMXIPs) {
                populateMxZohoIPs();
            }
        }
        return isDomainHostedWithMail(domain, mxZohoIPs);
    }

    /**
     * Checks if the given domain is hosted with mail or not
     *
     * @param domain The domain name
     * @return Returns true if it is one of the hosted domain, else false
     */
    public static boolean isDomainHostedWithZohoMail(String domain) {
        boolean mailResult = false;
        try {
            isDomainHostedWithZoho(domain);
        } catch (Exception e){
            if(e instanceof IAMException) {
                // Any IAMException other than API119 counts as hosted. API119 (no usable API
                // response), other exception types, or a normal return all fall through to the MX
                // lookup.
                if(IAMException.IAMErrorCode.API119 != ((IAMException) e).getErrorCodeObj()) {
                    mailResult = true;
                }
            }
            logger.log(Level.WARNING, "Exception while fetching domain info from Mail API", e);
        }

        if(!mailResult){
            mailResult = isDomainHostedWithMail(domain);
            if(mailResult){
                // Logged at INFO only when enable.amfa.info.logs is true, otherwise at FINE.
                logger.log(((Boolean) AccountsConfiguration.getConfigurationTyped("enable.amfa.info.logs", false)) ? Level.INFO : Level.FINE, "Domain is not hosted in mail based on mail API reponse, but it's hosted based on MX lookps", domain);
            }
        }
        return mailResult;
    }

    /**
     * True when any MX target of the domain resolves into zohoIps. An invalid domain, a null set
     * or no MX records give false.
     */
    public static boolean isDomainHostedWithMail(String domain, Set<String> zohoIps) {
        if(IAMUtil.isValidDomainName(domain) && zohoIps != null) {

            long startTime = System.currentTimeMillis();

            Record[] records = performNewMXLookup(domain);

            // Truncated to whole seconds before the threshold check, so 2999 ms counts as 2.
            long timeTaken = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()-startTime);

            int threshold = (Integer) AccountsConfiguration.DNS_CALL_THRESHOLD.getValue();
            if(timeTaken >= threshold) {
                logger.log(Level.WARNING,"Domain lookup for {0} took {1}seconds",new Object[]{domain, timeTaken});
            }
            
            if(records != null && records.length > 0) {
                MXRecord mx;
                for (Record record : records)
                {
                    if(record instanceof MXRecord) {
                        mx = (MXRecord) record;
                        String target = mx.getTarget().toString();
                        if(target!=null)
                        {
                            InetAddress netaddr = null;
                            try{
                                // getByName yields one address per MX target. A domain matches
                                // only if that address is in the set.
                                netaddr = InetAddress.getByName(target);
                                if(netaddr!=null){
                                    String ipaddress = netaddr.getHostAddress();
                                    if(zohoIps.contains(ipaddress)) {
                                        return true;
                                    }
                                }
                            }catch (Exception e){
                                logger.log(Level.WARNING, "error while checking for hosted domain", e);
                            }
                        }
                    }
                }
            }
            else
            {
                logger.log(Level.INFO, "Invalid Domain Name");
            }
        }
        return false;
    }
    
    
    /**
     * Same decision as isDomainHostedWithZohoMail, but the MX fallback checks the all-DC address
     * set.
     */
    public static boolean isDomainUnderDCMigration(String domain) {
        boolean mailResult = false;
        try {
            isDomainHostedWithZoho(domain);
        } catch (Exception e){
            if(e instanceof IAMException) {
                if(IAMException.IAMErrorCode.API119 != ((IAMException) e).getErrorCodeObj()) {
                    mailResult = true;
                }
            }
            logger.log(Level.WARNING, "Exception while fetching domain info from Mail API", e);
        }

        if(!mailResult){
            // Loaded only while null and never refreshed by time here. If it stays null, the MX
            // check returns false.
            if(allDcMxIPs == null) {
                populateAllDcsMXZohoIPs();
            }
            mailResult = isDomainHostedWithMail(domain, allDcMxIPs);
            if(mailResult){
                logger.log(((Boolean) AccountsConfiguration.getConfigurationTyped("enable.amfa.info.logs", false)) ? Level.INFO : Level.FINE, "Domain is not hosted in mail based on mail API reponse, but it's hosted based on MX lookps", domain);
            }
            
        }
        return mailResult;
    }

    public static void sendTFABackupCodesMail(HttpServletRequest request, User user, String email) {
        try {
            JSONObject dataJson = new JSONObject();
            Map recCodeMap = CSPersistenceAPIImpl.getRecoveryCodes(user);
            // Nothing is sent when the user has no recovery codes. Failures are only logged.
            if(recCodeMap != null) {
                dataJson.put("sender_email", user.getPrimaryEmail());
                dataJson.put("FIRST_NAME", user.getDisplayName());
                dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
                String codes = (String) recCodeMap.get("RECOVERY_CODES");
                // Codes are stored colon-separated: "a:b:c" gives three entries.
                String recoveryCodes[] = codes.split(":");
                String backupDocumentLink = AccountsConfiguration.getConfiguration("tfa.bkp.help.document", "https://help.vendor.example/portal/en/kb/accounts/multi-factor-authentication/articles/mfa-backup-verification-codes#What_are_Backup_Verification_codes");
                dataJson.put("backup_verification_link", backupDocumentLink);
                String helpDocumentLink = (String) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
                dataJson.put("helplink", helpDocumentLink);
                List<String> codesList = new ArrayList<>(recoveryCodes.length);
                for (String recoveryCode : recoveryCodes)
                {
                    codesList.add(recoveryCode);
                }
                dataJson.put("RECOVERY_CODES", codesList.toArray(new String[0]));
                long createdTimeInMillis = IAMUtil.getLong(recCodeMap.get("CREATED_TIME").toString());
                DateFormat df = null;
                String ulang = user.getLanguageWithVariant() != null ? user.getLanguageWithVariant() : getDefaultLanguage();
                String udf = getUserDateFormat(user);
                // The request locale is used only when both the user's language and the default
                // language are null.
                Locale locale = ulang != null ? I18NUtil.getAccountsI18NSupportedLocale(ulang) : request.getLocale();
                TimeZone tz = user.getTimezone() != null ? TimeZone.getTimeZone(user.getTimezone()) : getDefaultTimeZone();
                // Built per call because SimpleDateFormat is not thread-safe and must not be
                // shared.
                df = new SimpleDateFormat(udf, locale);
                df.setTimeZone(tz);
                String createdTime = df.format(new Date(createdTimeInMillis));
                dataJson.put("CREATED_TIME", createdTime);
                dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
                String appName = getServiceName(request);
                SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.TFA_BACKUP_CODES, email, dataJson);
                // The mail language uses getLanguage, while the date format above uses the
                // language with variant.
                sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
                sendMail.send();
            }
        } catch(Exception e) {
            logger.log(Level.WARNING, "error while sending backup mail", e);
        }
    }

    public static String appendIAMPropertyPrefix(String propname) {
        if(isValid(propname)) {
            // Null for an invalid name, never a bare prefix.
            return "IAM_" + propname;
        }
        return null;
    }

    public static boolean isEmailHostedInMail(String email) {
        try {
            String emailExistUrl = AccountsConfiguration.getConfigurationValue("apiurl.hostedemail.availability.check");
            if (emailExistUrl == null) {
                return false;
            }
            String params = "email=" + encode(email) + "&mode=isemailidexist";
            int timeout = 5000;
            logger.log(Level.FINE, "@@@@ Hosted Email check with Mail Api started Email : {0}  @@@@",email);
            Map<String,String> headers = new HashMap<String,String>();
            // A fresh system signature is sent with every request in the ZS-SystemAuthorization
            // header.
            String iscSignature = SecurityUtil.sign();
            headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
            String apiRespStr = CSUtil.connectAndPost(emailExistUrl, timeout, params, null, headers, null);
            if (apiRespStr == null) {
                return false;
            }
            JSONArray jsonArr = isValid(apiRespStr) ? new JSONArray(apiRespStr) : null;
            // The status is taken from the second array element, so anything shorter than two
            // elements counts as not hosted.
            if (jsonArr == null || jsonArr.length() <= 1) {
                return false;
            }
            JSONObject jsonObj = jsonArr.getJSONObject(1);
            // A non-string "st" value (e.g. a JSON boolean) makes this cast throw
            // ClassCastException, which the catch turns into false.
            String status = jsonObj != null && jsonObj.has("st") ? (String) jsonObj.get("st") : null;
            if (status == null) {
                logger.log(Level.FINE, "@@@@ Hosted Mail Api status return null API RESPONSE: {0}  @@@@ ", jsonObj);
            }
            return isValid(status) && "true".equalsIgnoreCase(status.trim());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "--", ex);
            return false;
        }
    }

    public static String getRestUri(String restUrl) {
        String restContext1 = AccountsConfiguration.getConfiguration("accounts.slash.rest.context.constant","resource/accounts/");
        String restContext2 = AccountsConfiguration.getConfiguration("accounts.slash.iamadmin.rest.context.constant","api/accounts/");
        String resturi[] = null;
        if(restUrl!=null)
        {
            if(restUrl.contains(restContext1))
            {
                resturi = restUrl.split(restContext1);
            }
            else
            {
                resturi = restUrl.split(restContext2);
            }
        }
        // Null when restUrl is null or contains neither context.
        if(resturi != null && resturi.length>1)
        {
            return resturi[1];
        }
        return null;
    }

    public static int getBlockedCountryCountForAddingPhone(){

        // A non-numeric config value throws NumberFormatException.
        return Integer.parseInt(AccountsConfiguration.getConfiguration("tfa.block.countrycount", "2"));
    }

    public static void sendTFABackupWarnMail(HttpServletRequest request, User user, String mailSentEmail) {
        try{
            JSONObject dataJson = new JSONObject();
            dataJson.put("FIRST_NAME", user.getDisplayName());
            dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
            dataJson.put("email", mailSentEmail);
            dataJson.put("tfaurl", AccountsUIURLs.MULTI_TFA_MODE_PAGE.getURL());
            String helpDocumentLink = (String) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
            dataJson.put("helplink", helpDocumentLink);
            dataJson.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
            String appName = getServiceName(request);
             SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.TFA_BACKUP_WARNING_USER, user.getPrimaryEmail(), dataJson);
             sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
             sendMail.send();
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING,"Error while sending backup warn mail for ZUID "+user.getZuid(),ex);
        }
    }

    public static String getBlockedEmailIdDomain(){
        return AccountsConfiguration.getConfiguration("block.emailiddomain", "vendor.example");
    }

    public static int getUsersThreshold(){
        return AccountsConfiguration.GETUSERS_API_ARRAY_VALUE.toIntValue();
    }

    public static boolean isTFAVoiceCallEnabled(){
        return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.voice.call", "true"));
    }

    public static long getUserLastModifiedTime(User user){
        long userlastModifiedTime = -1;
        long passModifiedTime = -1;
        long securityqaModifiedTime = -1;
        try{
            if(user.getLastModifiedTime() != -1){
                userlastModifiedTime = user.getLastModifiedTime();
            }
            AccountsProto.Account.User.Password passwordUri = Accounts.getPasswordURI(user.getZaid(), user.getZUID()).GET();
            if(passwordUri != null){
                passModifiedTime = passwordUri.getModifiedTime();
                // Keeps the largest of the user, password and security QA modified times.
                userlastModifiedTime = passModifiedTime > userlastModifiedTime ? passModifiedTime : userlastModifiedTime;
            }
            AccountsProto.Account.User.SecurityQA securityqaUri = Accounts.getSecurityQAURI(user.getZaid(), user.getZUID()).GET();
            if(securityqaUri != null){
                securityqaModifiedTime = securityqaUri.getModifiedTime();
                userlastModifiedTime = securityqaModifiedTime > userlastModifiedTime ? securityqaModifiedTime : userlastModifiedTime;
            }
            // -1 when none of the three sources gave a time.
            if(userlastModifiedTime == -1){
                return -1;
            }
            return userlastModifiedTime;
        } catch (ResourceException e) {
            logger.log(Level.WARNING, "Exception occured while getting the user password uri"+ user.getZuid(), e);
            return -1;
        }
    }

    public static int getProxyAPIResultsThreshold(){
        return Integer.parseInt(AccountsConfiguration.getConfiguration("proxy.api.results.threshold", "5000"));
    }

    public static void redirectToTrustedSite(long zuid, HttpServletRequest request, HttpServletResponse response, String serviceName, String return_url) throws IOException {
        String url = getRedirectURLWithTrustedDomainCheck(zuid, request, serviceName, return_url);
        response.sendRedirect(url);
    }

    public static String getRedirectURLWithTrustedDomainCheck(long zuid, HttpServletRequest request, String serviceName, String return_url) {
        return getRedirectURLWithTrustedDomainCheck(zuid, request, serviceName, return_url, null);
    }

    public static String getRedirectURLWithTrustedDomainCheck(long zuid, HttpServletRequest request, String serviceName, String return_url, String iam_ovtt) {
        return_url = getBackToURL(serviceName, return_url);
        // A return URL trusted for this zuid is used as is. Otherwise it is wrapped in the
        // authorize-domain URL carrying servicename and iam_ovtt.
        if (IAMUtil.isTrustedDomain(zuid, return_url)) {
            return return_url;
        }
        String authorizeUrl = com.zoho.accounts.internal.util.Util.getAsAuthorizeDomainUrl(request, return_url);
        authorizeUrl = IAMUtil.appendParam(authorizeUrl, "servicename", serviceName);
        authorizeUrl = IAMUtil.appendParam(authorizeUrl, "iam_ovtt", iam_ovtt);
        return authorizeUrl;
    }

    public static String getRefererURL(HttpServletRequest request) {
        String refererUrl = request.getHeader("Referer");
        // Priority: trusted Referer header, then trusted serviceurl, then the localized home link.
        if (refererUrl != null && IAMUtil.isTrustedDomain(refererUrl)) {
            return refererUrl;
        }
        String serviceUrl = getBackToURL(request.getParameter("servicename"), request.getParameter("serviceurl"));
        if (serviceUrl != null && IAMUtil.isTrustedDomain(serviceUrl)) {
            return serviceUrl;
        }
        String homeUrl = getI18NMsg(request, "IAM.HOME.LINK");
        homeUrl = homeUrl.startsWith("https://") ? homeUrl.substring(5) : homeUrl.substring(4);
        homeUrl = request.getScheme() + homeUrl;
        return homeUrl;
    }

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
		// with the current time; a template that is not configured gives null, as callers check.
		RedisMessageProto.IAMNotification.Builder template = templateMap.get(tempName);
		return template != null ? template.setCreatedtime(System.currentTimeMillis()) : null;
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

    public static boolean isMemberRetentionAllowed(int bits) {
        List<Integer> types = ((List<Integer>) AccountsConfiguration.SORG_MEMBER_RETENTION_ENABLED_SERVICES.getValue());
        if (types.contains(bits)) {
            return true;
        }
        return false;
    }

    /**
     * Method to check if current Service Type has to be skipped from Invitation Status Check even when Invitation Status
     * is Active
     *
     * @param bits Service Type
     * @return true if the service has to be skipped
     */
    public static boolean toSkipInvitationStatusCheck(int bits) {
        List<Integer> types = ((List<Integer>) AccountsConfiguration.SORG_INVITATION_STATUS_CHECK_SKIP_TYPES.getValue());
        if (types.contains(bits)) {
            return true;
        }
        return false;
    }

    /**
     * Method to check if accepted invite has to be deleted.
     *
     * @param type Service Type
     * @return true if delete has to be enabled
     */
    public static boolean toDeleteAcceptInvitation(int type) {
        List<Integer> types = ((List<Integer>) AccountsConfiguration.DELETE_ACCEPT_INVITATION.getValue());
        if (types.contains(type)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Determines whether to skip the parent relationship validation
     * between user org and invited org during sub-org invitation
     *
     * @param type Service Type
     * @return true if the service supports skipping parent relationship validation
     */
    public static boolean toSkipParentValidation(int type) {
        List<Integer> types = ((List<Integer>) AccountsConfiguration.SKIP_PARENT_VALIDATION.getValue());
        if (types.contains(type)) {
            return true;
        }else {
            return false;
        }
    }

    public static boolean supportsForcedInvitationDeletion(int type) {
        List<Integer> types = ((List<Integer>) AccountsConfiguration.FORCE_DELETE_ALL_INVITATIONS.getValue());
        if (types.contains(type)) {
            return true;
        }else {
            return false;
        }
    }

    // ignore parent org relation for invite member.
    public static boolean ignoreParentForInvite(int type){
        return AccountsConfiguration.SKIP_PARENT_FOR_INVITE.checkCommaSpearatedList(String.valueOf(type), false);
    }
    public static boolean isTempAccessParentValidationEnabled(int orgType){
    	return AccountsConfiguration.TEMP_ACCESS_PARENT_VALIDATION_ENABLED_SERVICES.checkCommaSpearatedList(String.valueOf(orgType), false);
    }

    public static String getUserDateFormat(User user) {

        UserPreference upref = user.getUserPreference();
        String ulang = user.getLanguage() != null ? user.getLanguage() : getDefaultLanguage();
        String ucountry = user.getCountry() != null ? user.getCountry() : null;

        return  (upref != null && isValid(upref.getDateFormat())) ?  upref.getDateFormat() : (ulang != null) ? (ucountry != null) ? ( ( (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, new Locale(ulang, ucountry))).toPattern() )  : ( ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, new Locale(ulang))).toPattern() ) : getDefaultDateFormat();
    }

    public static boolean isMultiDCSupport(){
        return AccountsConfiguration.IS_OAUTH_MULTI_DC_ENABLED.toBooleanValue();
    }

    public static String multiDcLocations(){
        return (String) AccountsConfiguration.OAUTH_MULTI_DC_LOCATIONS.getValue();
    }

    public static void clearCurrentUserCache(User user) {
        notifyUserClearCache(user.getZuid());
    }

    public static void notifyUserClearCache(String zuid) {
        try {
            TicketManager.clearCurrentUserCache();
            AccountsSetup.getInstance().notifyLanguageChange(zuid, "") ;
            NotificationUtil.notifyUserTicketClear(zuid);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while clearing CurrentUser Cache "+" for User : "+zuid, e);
        }
    }

    public static void clearUserCache(String zuid) {
        if(!isValid(zuid)){
            return;
        }
        try {											
            TicketManager.deleteTickets(Long.valueOf(zuid));
            IAMUtil.clearBeanProxyThreadLocal();
            AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
            NotificationUtil.notifyUserTicketClear(zuid);
            if(IAMUtil.getCurrentRequest()!=null) {
            	IAMUtil.getCurrentRequest().setAttribute(AccountsInternalConst.Attributes.USER_CACHE_CLEARED.getValue(), "true");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while clearing User Cache - "+zuid, e);
        }
    }
    
    public static void enhancedClearUserCache(String zuid, URI uri) {
        try {
            if(IAMUtil.getCurrentRequest()!=null && IAMUtil.getCurrentRequest().getAttribute(AccountsInternalConst.Attributes.USER_CACHE_CLEARED.getValue())!=null && Boolean.valueOf(IAMUtil.getCurrentRequest().getAttribute(AccountsInternalConst.Attributes.USER_CACHE_CLEARED.getValue()).toString())) {
                if(uri == null || !HandlerUtil.isUserMigration(uri)) {
                    return;
                }                   
            }
            Util.clearUserCache(zuid);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while clearing User Cache - "+zuid, e);
        }
    }
	public static String serializeObject(Object obj){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        byte[] yourBytes = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            out.flush();
            yourBytes = bos.toByteArray();
            return CodecUtil.BASE64_ENCODE(yourBytes);
        } catch (Exception e) {
            logger.log(Level.WARNING, "@@@serializeObject Exception occured while serializing object to serializing", e);
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
	             // ignore close exception
	        }
        }
        return null;
	}
	public static Object deserializeToObject(String serializedString) {
		ByteArrayInputStream bis = null;
		ObjectInput in = null;
        try {
        	bis = new ByteArrayInputStream(CodecUtil.BASE64_DECODE(serializedString));
            in = new ObjectInputStream(bis);
            Object obj = in.readObject(); 
            if(obj != null){
            	return obj;
            }
            return null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "@@@deserializeToObject Exception occured while deserializing string to object. Serialized string:: "+serializedString, e);
        } finally {
          try {
            if (in != null) {
              in.close();
            }
          } catch (IOException ex) {
        	  // ignore close exception
          }
        }
		return null;
	}
	public static List<LoginRecord> getLoginHistory(long zuid, int month, int year, int start, int limit) throws IAMException{
		Calendar calendar = Calendar.getInstance();
		ResultTableHandler queryResult = null;
		List<Integer> operationList = AccountsConstants.AuditOperationConstants.getAuditOperationIDs(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_IN);
		int[] operationArray = new int[operationList.size()];
	    for(int i=0; i<operationArray.length; i++){
	    	operationArray[i] = operationList.get(i).intValue();
	    }
		SelectQuery selectquery = new SelectQueryImpl(Table.getTable(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()));
		com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column()),
	    		zuid, 
	    		Criteria.Comparator.EQUALS.getOperatorType()).and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID.column()), operationArray, Criteria.Comparator.IN.getOperatorType()));						
		selectquery.setCriteria(criteria);
		selectquery.setRange(new Range(start, limit));
		selectquery.addSortColumn(new SortColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), false));
		selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), "*"));
		selectquery.setGroupByClause(new GroupByClause(Arrays.asList(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.TOKEN_DIGEST.column()))));
		AccountsSetup.getInstance().setindexHint(selectquery);
		String sql = ""; 
		try
    	{
    		sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
    		String suffix = "";
    		if(month == calendar.get(Calendar.MONTH)+1 && year == calendar.get(Calendar.YEAR)){
    			AccountsSetup.getInstance().auditTemplateTableInstanceID();
    			TemplateTableInterface tti = (TemplateTableInterface)RESTProperties.getInstance("accounts").getTemplateTableClassMap().get(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table());    			
    			suffix = tti.getInstanceID();
    		}
    		else{
    			suffix = (month<10 ? "0"+month : month)+"_"+year;
    		}
    		String newAuditTableName = AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()+"_"+suffix;
            sql = sql.replace(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), newAuditTableName);
            sql = sql.replace(newAuditTableName+"_ZUIDndx", AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()+"_ZUIDndx"+"_"+suffix);
    		DataSourceBean dsb = DBUtil.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
			queryResult = dsb.executeQuery(ResultTableHandler.class, sql);
    	}catch (Exception e) {
    		logger.log(Level.WARNING, "Exception while fetching signin info for login history", e);
            
        }
		List<LoginRecord> list = new ArrayList<LoginRecord>();
		if(queryResult != null){
			list = ProtoToZliteUtil.toLoginRecords(month, year, queryResult, queryResult.rows);
		}
		if(month == calendar.get(Calendar.MONTH)+1 && year == calendar.get(Calendar.YEAR))	{
			while (list.size() < limit) {					
				Calendar secondCalendar = Calendar.getInstance();
				secondCalendar.set(Calendar.DATE, 1);
				secondCalendar.set(Calendar.MONTH, month - 1);
				secondCalendar.set(Calendar.YEAR, year);
				
				int diff = calendar.get(Calendar.MONTH) - secondCalendar.get(Calendar.MONTH);
				if (diff < 0) {
					diff = 12 + diff;
				}
				if (diff >= 2) {
					return list;
				}
				
				secondCalendar.add(Calendar.MONTH, -1);
				
				month = secondCalendar.get(Calendar.MONTH) + 1;
				year = secondCalendar.get(Calendar.YEAR);
				
				List<LoginRecord> additionalList = getLoginHistory(zuid, month, year, 0, limit-list.size());
				if(additionalList!=null){
					list.addAll(additionalList);
				}
			}
		}
		return list;
	}

	 public static List<String> generateCertificate() {
        return generateCertificate("sha-256");
    }

	public static List<String> generateCertificate(String algorithm) {
		List<String> result = new ArrayList<String>();
		try{
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(2048);
			KeyPair keyPair = keyPairGenerator.generateKeyPair();
			String pemCert = getPublicCertificate(keyPair.getPublic(), keyPair.getPrivate(), algorithm);
			StringBuilder certbuilder = new StringBuilder(); 
			certbuilder.append("-----BEGIN CERTIFICATE-----\n" + pemCert + "\n-----END CERTIFICATE-----");
			pemCert = certbuilder.toString();
            result.add(pemCert);
            result.add(DatatypeConverter.printBase64Binary(keyPair.getPrivate().getEncoded()));
			return result;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while creating certificate ", e);
			return null;
        }
	}
	
	public static String getPublicCertificate(PublicKey pubKey, PrivateKey privKey, String algorithm) throws CertificateEncodingException, InvalidKeyException, IllegalStateException, NoSuchAlgorithmException,SignatureException {
        long validity = 3 * 365 * 24 * 60 * 60 * 1000L; 
        long oneDay = 1 * 24 * 60 * 60 * 1000L;
        Date validityBeginDate = new Date(System.currentTimeMillis() - oneDay);
        Date validityEndDate = new Date(System.currentTimeMillis() + validity);
		X509V1CertificateGenerator certGen = new X509V1CertificateGenerator();
		X500Principal dnName = new X500Principal("CN="+" A");
		certGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
		certGen.setSubjectDN(dnName);				
		certGen.setIssuerDN(dnName); 
		certGen.setNotBefore(validityBeginDate);
		certGen.setNotAfter(validityEndDate);
		certGen.setPublicKey(pubKey);
		certGen.setSignatureAlgorithm("sha-1".equals(algorithm) ? "SHA1WithRSA" : "SHA256WithRSA");
		X509Certificate cert = certGen.generate(privKey);
		byte[] csrCert = cert.getEncoded(); 
		return new String(Base64.getEncoder().encode(csrCert));
	}
	
	public static boolean checkCertificateExpiry(String certificate) {
		try {
			X509Certificate cert = SamlSignatureUtil.getCertificate(certificate);
			Date date = new Date();
			if (date.before(cert.getNotAfter())) {
				return true;	
			}
		} catch (CertificateException e) {
			logger.log(Level.SEVERE, "Exception when checking for certificate Expiry");
            return false;
		}
        return false;	
	}
	public static void deleteTicket(String ticket) throws IAMException {
		AuthAPIRestProtoImpl authAPIRestProtoImpl = new AuthAPIRestProtoImpl();
		authAPIRestProtoImpl.deleteTicket(ticket);			
	}

	public static String getPasswordPolicyErrorMessage(IAMException.IAMErrorCode errorCode){
        AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = (AccountsProto.Account.AuthDomain.PasswordPolicy) IAMUtil.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE"); // No I18N
        String errorMessage = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), errorCode, passwordPolicy);
        if (isValid(errorMessage)) {
            return errorMessage;
        } else {
            return getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL");
        }
    }
	public static boolean isSamlSigninUsingDomain(String samlSigninDomain) {
		if (isValid(samlSigninDomain)) {
			Pattern pattern = (Pattern) AccountsConfiguration.IS_SAML_SIGNIN_USING_DOMAIN.getValue();
			return pattern.matcher(samlSigninDomain).matches();
		}
		return false;
	}

	/**
         * Audits password failure. The same emailID, password(hash), Service Name, ipAddress and userAgent
         * combination is audited at most once in 15 minutes.
         */
        public static void passwordVerifyFailureAudit(long zuid, String zaid, String emailID, String password, String ipAddress, String userAgent, boolean isClientPortal) {
            HttpServletRequest req = IAMUtil.getCurrentRequest();
            ipAddress       = (isValid(ipAddress)) ? ipAddress : IAMUtil.getRemoteUserIPAddress(req);
            userAgent  = (isValid(userAgent))  ? userAgent : IAMUtil.getUserAgent(req);
            String referer = (req != null) ? req.getHeader("Referer") : null;
            try{
                String pwdHash = CodecUtil.sha512Hex(password);
                String auditKey = MemCacheConstants.getTicketEntry(new Object[] { emailID, pwdHash, InvokerUtil.getRequestServiceName(), ipAddress, userAgent });
                boolean canAudit = (!AUDITHASH.containsKey(auditKey)) || ((System.currentTimeMillis() - AUDITHASH.get(auditKey)) > (15 * 60 * 1000));
                if(canAudit){
                    long currentTime = System.currentTimeMillis();
                    String signinTrackCookie = null;
                    String ticket = IAMUtil.getCurrentTicket();
                    if(isValid(ticket)){
                        signinTrackCookie = IAMUtil.encrypt(ticket, "0");
                    }
                    AuditProxy.getAuditAPI().doSignInFailedAudit(emailID, zuid+"", zaid, ipAddress, InvokerUtil.getRequestServiceName(), referer , userAgent, System.currentTimeMillis(), IAMStatusCode.StatusCode.SIFA_INVALID_PASSWORD.getAuditCode(), signinTrackCookie, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_VERIFY_APPPASSWORD.getValue(), null, isClientPortal, AccountsConstants.IdentityProvider.ZOHO);
                    AUDITHASH.put(auditKey, currentTime);
                }
            }
            catch(Exception e){
                logger.log(Level.INFO,"Error while auditing password failure verification"+e); // No I18N
            }
        }

	public static boolean isBruteForceControllerEnabled() {
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.bruteforce.controller","false"));
	}
	public static boolean isAdvancedBruteForceControllerEnabled() {
        return (BeanProxy.isCacheEnabled() && "true".equals(AccountsConfiguration.getConfiguration("enable.advanced.bruteforce.controller","false")));
	}

    public static AccountsProto.Account.AuthDomain.MFAPolicy getUserAuthDomainMFAPolicy(User user) throws IAMException {
        ArrayList<AccountsProto.Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
        if (authDomains != null && authDomains.size() > 0) {
            for(AccountsProto.Account.AuthDomain auth : authDomains) {
                if(auth != null){
                    AccountsProto.Account.AuthDomain.MFAPolicy policy = authDomainAPI.getMFAPolicy(user.getZaid(), auth.getDomainName());
                    if(policy != null && policy.getEnable() != 0) {
                        return policy;
                    }
                }
            }
        }
        return null;
    }

	@Deprecated
	public static String getUserAuthDomainMFAPolicyModes(User user) throws IAMException {
		String modes = null;
		ArrayList<Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
		if (authDomains != null && authDomains.size() > 0) {
			for (Account.AuthDomain authDomain : authDomains) {
				if (authDomain != null) {
					Account.AuthDomain.MFAPolicy policy = authDomainAPI.getMFAPolicy(user.getZaid(),
							authDomain.getDomainName());
					// Domains are tried in the user's order. One with no policy, or a disabled
					// policy, is skipped, and the first enabled policy decides the result (see the
					// break below).
					if (policy == null || policy.getEnable() == 0) {
						continue;
					}
					modes = policy.getAllowedModes();
					List<String> allowedModesList = new ArrayList<String>();
					if (!IAMUtil.isValid(modes)) {
						long removeSMSMillis = (long) AccountsConfiguration
								.getConfigurationTyped("remove.default.sms.mfa.mode.millis", -1L);
						// if no mode is enabled in authdomain policy we are adding all allowed modes.
						for (AccountsConstants.MFAPreference mode : AccountsConstants.MFAPreference
								.getAllEnabledMFAModesList()) {

							// SMS is dropped only when a cutoff is configured (not -1) and the
							// domain was created at or after it. Domains created earlier still get
							// SMS.
							if (mode == AccountsConstants.MFAPreference.SMS && removeSMSMillis != -1
									&& authDomain.getCreatedTime() >= removeSMSMillis) {
								continue;
							}
							allowedModesList.add(String.valueOf(mode.dbValue()));
						}
					} else {
						String[] allowedModes = modes.split(",");
						for (String mfaMode : allowedModes) {
							// Configured modes are kept only while that mode is still enabled
							// globally.
							if (AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getInt(mfaMode)).isEnabled()) {
								allowedModesList.add(mfaMode);
							}
						}
					}
					modes = String.join(",", allowedModesList);
					break;
				}
			}
		}
		// An empty mode list, for example when every configured mode is disabled, becomes null.
		return isValid(modes) ? modes : null;
	}

	/**
	 * 
	 * @param reauthInterval - in seconds
	 */
	public static boolean isReauthRequired(long reauthInterval, boolean iam2API) throws IAMException {
		try {
			if (AccountsUtil.getCurrentOAuthToken() != null
					&& AccountsUtil.getCurrentOAuthToken().isCurrentScopeReAuthInsensitive()) { // this scopes are allowed to access irrespective of reauth time.
				return false;
			}
			if (IAMUtil.getCurrentUser() == null) {
				if (iam2API) {
					throw new IAMException(IAMException.IAMErrorCode.ACL01,
							"Current User should exist for invoking this operation");
				} else {
					return false;
				}
			} else if (IAMUtil.getCurrentUser().isClientPortalUser()) {
				return false;
			}
			long lastReauthTime = -1;
			if (IAMUtil.getCurrentUser() instanceof Ticket) {
				Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
				lastReauthTime = ticket != null ? ticket.getCreatedTime() : -1L;
			}
			// An interval of -1 disables re-authentication. A ticket created within the interval
			// also skips it; for example, 300 seconds allows 300000 ms since the ticket was
			// created. A non-ticket user keeps -1 here, so the check always falls through to the
			// stored re-auth time.
			if (reauthInterval == -1 || System.currentTimeMillis() - lastReauthTime <= reauthInterval * 1000) {
				return false;
			}
			// This is the last re-authentication recorded by action. Re-auth is required only once
			// that time plus the interval has passed.
			lastReauthTime = AUTHAPI.getLastReauthTimeUsingActionID(null);
			if (System.currentTimeMillis() > lastReauthTime + reauthInterval * 1000) {
				return true;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while getting current user last reauth time :: ", e);
			// Callers see only IAMSecurityException; an IAMException is rethrown with its error
			// code kept.
			if (e instanceof IAMException) {
				throw new IAMSecurityException(((IAMException) e).getErrorCode());
			}
			throw (IAMSecurityException) e;
		}
		return false;
	}

	public static boolean isFaceIdEnabled(String zaid, long zuid) {
		boolean isFaceId = false;
		try {
			URI deviceURI = Accounts.getUserDeviceURI(zaid, zuid);
			deviceURI.getQueryString().setCriteria(
					new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
			UserDevice userPrimaryDevice = (UserDevice)deviceURI.GET();			
			if (userPrimaryDevice != null) {
				String parimaryDeviceDetails = userPrimaryDevice.getDeviceInfo();
				// Text from the last '[' onward is cut off, so "iPhone X [info]" becomes "iPhone X
				// ". The match is a substring test, so any name containing "iPhone X", such as
				// "iPhone XR", also counts.
				String primaryDeviceInfo = parimaryDeviceDetails != null && parimaryDeviceDetails.contains("[")
						? parimaryDeviceDetails.substring(0, parimaryDeviceDetails.lastIndexOf('['))
						: parimaryDeviceDetails;
				isFaceId = (primaryDeviceInfo != null && primaryDeviceInfo.contains("iPhone X"));
			}
		} catch (ResourceException e) {
			// A lookup failure is reported as Face ID disabled.
			logger.log(Level.WARNING, "Exception while getting faceID Status", e);
		}
		return isFaceId;
	}

	public static String getOrgLogoURL(HttpServletRequest request, long ZOID) throws IAMException {
		// A ZOID of -1 means no org, so the default logo is used.
		OrgPolicy policy = ZOID != -1 ? ORGAPI.getOrgPolicy(ZOID) : null;
		return getOrgLogoURL(request, policy);
	}

	public static String getOrgLogoURL(HttpServletRequest request, OrgPolicy policy) {
		if (policy != null && policy.isRebrandSupportNeeded()) {
			// The timestamp makes every URL different, so a cached older logo is not reused.
			return IAMProxy.getContactsServerURL(true) + "/static/file?t=org&ID="
					+ policy.getZOID() + "&nocache="
					+ System.currentTimeMillis();
		}
		String imgurl;
		imgurl = StaticContentLoader.getStaticFilePath("/v2/components/images/newZoho_logo.svg", true);
		return imgurl;
	}

	/**
	 * The sizes are parsed once, on the first call whose configuration has exactly six values, and
	 * later configuration changes are not picked up. Until then the result is null. The first
	 * three values fill row 0 and the last three fill row 1; the default gives {120,320,200} and
	 * {45,125,75}.
	 */
	public static int[][] getCaptchaImageSizes() {
		String captchaImageSizes = AccountsConfiguration.getConfiguration("captcha.image.sizes",
				"120,320,200,45,125,75");
		String captchaSizesArray[] = captchaImageSizes.split(",");
		if (captchaSizes == null && captchaSizesArray.length == 6) {
			captchaSizes = new int[2][3];
			for (int i = 0; i < 6; i++) {
				if (i < 3) {
					captchaSizes[0][i % 3] = IAMUtil.getInt(captchaSizesArray[i]);
				} else {
					captchaSizes[1][i % 3] = IAMUtil.getInt(captchaSizesArray[i]);
				}
			}
		}
		return captchaSizes;
	}

	/**
	 * This method can use for revert your JSON Array to String Array
	 */
	public static String[] jsonArrayToStrArray(JSONArray js) {
		String[] res = new String[js.length()];
		for (int i = 0; i < res.length; i++) {
			res[i] = js.optString(i);
		}
		return res;
	}
	
	public static int successfulSigninThresholdPerDay() {
		return IAMUtil.getInt(AccountsConfiguration.getConfiguration("successful.signin.threshold","20"));
	}
	
	public static boolean isEnabledAccountLocking(String ZOID, String ZUID) {
		if (isUserAllowedForFeature("successful.account.block.release", "successful.account.lock.enable.org", ZOID, ZUID)) {
			return true;
		}
		return false;
	}
	
	public static int getUserSuccessSigninCount(User user) {
		String ulang = isValid(user.getLanguage()) ? user.getLanguage() : getDefaultLanguage();
		// The counter key is per user and per formatted day, so each day starts a new count. A
		// missing entry reads as 0.
		String count = cacheInternalAPI.getCache(MemCacheConstants.AUDIT,
				MemCacheConstants.getUserSuccessSigninAuditKey(user.getZuid(),
						getDateFormat(user, ulang, "dd_MM_YYYY").format(new Date())));
		if (isValid(count)) {
			return IAMUtil.getInt(count);
		}
		return 0;
	}

	public static void setUserSuccessSigninCount(String ZUID) {
		try {
			User user = USERAPI.getUserFromZUID(ZUID);
			String ulang = user.getLanguage() != null ? user.getLanguage() : getDefaultLanguage();
			cacheInternalAPI.incrementCache(MemCacheConstants.AUDIT, MemCacheConstants.getUserSuccessSigninAuditKey(ZUID,
							getDateFormat(user, ulang, "dd_MM_YYYY").format(new Date())));
		} catch (IAMException e) {
			logger.log(Level.WARNING, "Exception while fetching the user in set successful signin count", e);
		}

	}
	
	/**
	 * The first auth domain, in the user's order, that defines this policy supplies the value. Any
	 * exception returns null, the same as "not set".
	 */
	public static String getHighPriorityAuthPolicy(String zuid, AuthDomainPolicy policy) {
		String[] policyDetails = getHighPriorityAuthDomainPolicy(zuid, policy);
		return policyDetails != null ? policyDetails[1] : null;
	}

	/**
	 * As getHighPriorityAuthPolicy, with the name of the auth domain that supplies the value:
	 * {domain name, value}.
	 */
	public static String[] getHighPriorityAuthDomainPolicy(String zuid, AuthDomainPolicy policy) {
		try {
			if (policy != null) {
				User user = USERAPI.getUser(IAMUtil.getLong(zuid));
				if (user != null && user.isOrgUser()) {
					List<Account.AuthDomain> authDomainsInOrder = IAMUtil.getUserAuthDomainsInOrder(user);
					if (authDomainsInOrder != null) {
						for (Account.AuthDomain authDomain : authDomainsInOrder) {
							Map<String,String> policies = authDomainAPI.getAuthDomainPolicyValue(user.getZOID(), authDomain.getDomainName());
							if(policies != null && policies.containsKey(policy.getPolicyName())) {
								return new String[] {authDomain.getDomainName(), policies.get(policy.getPolicyName())};
							}
						}
					}
				}
			}
			return null;			
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while fetching user authdomains with policy", e);
			return null;
		}
	}
	
	public static Map<String, List<String>> geAuthtokenScopeDetails(String[] scopelist) {
		Map<String, List<String>> scopeMap = new HashMap<String, List<String>>();
		if (scopelist == null) {
			return scopeMap;
		} 
		for (String scope : scopelist) {
			if (scope != null) {
				String serviceName = null;
				String scopename = null;
				// Text without "/" goes to "ZohoCommonService", and anything after a second "/" is
				// ignored. Duplicates within a service are dropped. For example,
				// ["ReadOnly","Mail/read","Mail/read"] gives {ZohoCommonService=[ReadOnly],
				// Mail=[read]}.
				String[] strs = scope.split("/");
				if (strs.length == 1) {
					serviceName = "ZohoCommonService";
					scopename = strs[0];
				} else {
					serviceName = strs[0];
					scopename = strs[1];
				}			
				List<String> serviceScopeLists  = scopeMap.get(serviceName);
				if(serviceScopeLists != null && !serviceScopeLists.contains(scopename)) {
					serviceScopeLists.add(scopename);
					scopeMap.put(serviceName, serviceScopeLists);					
				}
				else if (serviceScopeLists == null) {				
					List<String> scopeLists = new ArrayList<String>();
					scopeLists.add(scopename);
					scopeMap.put(serviceName, scopeLists);								
				}
			}
		}
		return scopeMap;
	}
	
	public static Saml getSamlAuthDomainForUser(User user) throws IAMException {
		if(user != null && user.isOrgUser()) {
			if(!user.isClientPortalUser()) {
				OrgPolicy orgPolicy = ORGAPI.getOrgPolicy(user.getZOID());
				// With inherited partner SAML, an enabled parent config overrides the user's own
				// domains. An excluded user then gets null and never falls back to their own
				// domains. If there is no parent (-1) or the parent SAML is off, the user's own
				// highest-priority SAML domain is used.
				if(orgPolicy != null && orgPolicy.isPartnerSamlConfigInherited()) {
					long parentZAID = getParentZAID(user.getZOID());
					if(parentZAID != -1) {
						Saml parentSAML = ORGAPI.getSaml(parentZAID+"");
						if( parentSAML != null && parentSAML.getIsSamlEnabled()) {
							if(!isSAMLExcludedUser(user, "saml")) {
								//Check for Allowed Auth Type and set attribute accordingly.
								HttpServletRequest req = IAMUtil.getCurrentRequest();
								if(req != null) {
									AuthDomain ad = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(parentZAID, "saml"));
									if(ad != null) {
										// isZohoAuthAllowed reads this attribute to decide whether
										// password sign-in remains allowed.
										req.setAttribute("samluser.allowed.authtypes", ad.getAllowedAuthTypes());
									}
								}
								return parentSAML;
							}
							return null;
						}
					}
				}
				Saml samlAuthDomain = CSPersistenceAPIImpl.getHighPrioritySAMLAuthDomain(user);
				return samlAuthDomain;
			} else {
				// Client portal users use only the SAML config of their own zaid.
				Saml saml = ORGAPI.getSaml(user.getZaid());
				if(saml != null && saml.getIsSamlEnabled()) {
					return saml;
				}
				return null;
			}
		}
		return null;
	}
	
	public static boolean isIDPEnabledInDefault(String zoid) throws IAMException {
		OrgPolicy orgPolicy = ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid));
		if(orgPolicy != null && orgPolicy.isPartnerSamlConfigInherited()) {
			long parentZAID = getParentZAID(IAMUtil.getLong(zoid));
			if(parentZAID != -1) {
				Saml parentSAML = ORGAPI.getSaml(parentZAID+"");
				if( parentSAML != null && parentSAML.getIsSamlEnabled()) {
					return true;
				}
			}
		}
		// Without an enabled parent config, the org's own "saml" domain counts as enabled if it
		// allows either SAML or JWT.
		AuthDomain ad = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zoid, "saml"));
		if(ad != null) {
			if (isAllowed(ad.getAllowedAuthTypes(), SignInType.SAML) || isAllowed(ad.getAllowedAuthTypes(), SignInType.JWT))
				return true;
		}
		return false;	
	}
	
	public static List<Saml> getAllSAMLAuth(User user) throws IAMException {
		if(user != null && user.isOrgUser()) {
			OrgPolicy orgPolicy = null;
			List<Saml> samlList = null;
			// With multi-auth, every enabled SAML config from domains that allow SAML is
			// collected. Their allowed types are OR-ed together, so the request attribute holds
			// the union.
			if((orgPolicy = ORGAPI.getOrgPolicy(user.getZOID())) != null && orgPolicy.isMultiAuthEnabled()) {
				List<Account.AuthDomain> authDomains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(user.getZuid());
				if(authDomains != null) {
					BitSet allowedType = new BitSet();
					for(AuthDomain authDomain:authDomains) {
						if(isAllowed(authDomain.getAllowedAuthTypes(), SignInType.SAML)) {
							Saml saml = ORGAPI.getSaml(user.getZaid(), authDomain.getDomainName());
							if(saml != null && saml.getIsSamlEnabled()) {
								if(samlList == null) {
									samlList = new ArrayList<Saml>();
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
			} else {
				Saml saml;
				if((saml = getSamlAuthDomainForUser(user)) != null) {
					samlList = new ArrayList<Saml>(1);
					samlList.add(saml);
				}
			}
			// The result is null, never an empty list, when no SAML config applies.
			return samlList;
		}	
		return null;
	}

	// check for exclude users in saml
	/**
	 * The name of the auth domain whose SAML signs the user in; null when no SAML domain does.
	 */
	public static String getSAMLAuthDomainNameForUser(User user) throws IAMException {
		AccountsProto.Account.AuthDomain.Saml saml = CSPersistenceAPIImpl.getHighPrioritySAMLAuthDomain(user);
		return saml != null ? saml.getParent().getDomainName() : null;
	}

	public static boolean isSAMLExcludedUser(User user, String authdomain) throws IAMException {
		if(user != null) {
			// Exclusion is checked for the user first, then for each of the user's groups;
			// exclusion through any one group is enough.
			UserDomain userDomain = (UserDomain) RestProtoUtil.GET(Accounts.getUserDomainURI(user.getZOID(), authdomain, user.getZuid()));
			if(userDomain != null && userDomain.getIsExcluded()) {
				return true;
			}

			List<Group> groups = USERAPI.getUserGroups(user.getZUID());
			if(groups != null && groups.size() > 0) {
				for (Group g : groups) {
					userDomain = (UserDomain) RestProtoUtil.GET(Accounts.getUserDomainURI(user.getZOID(), authdomain, g.getZGID()));
					boolean isExcludedUser = userDomain != null ? userDomain.getIsExcluded() : false;
					if(isExcludedUser) {
						return isExcludedUser;
					}
				}
			}
		}

		return false;
	}


	public static boolean isAllowedAuthType(User user, SignInType signinType, boolean includeCustomSSOCheck) throws IAMException {
		if(user != null && user.isOrgUser()) {
			if(includeCustomSSOCheck) {
				OrgPolicy orgPolicy = ORGAPI.getOrgPolicy(user.getZOID());
				if(orgPolicy != null) {
					if(orgPolicy.isMultiAuthEnabled()) {
						// Super admins skip every domain check below and are always allowed. Under
						// multi-auth, any one domain allowing the type is enough; a null domain
						// list falls through to the ordered check.
						if(!user.isOrgSuperAdmin()) {
							List<Account.AuthDomain> authDomains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(user.getZuid());
							if(authDomains != null) {
								for(AuthDomain authDomain:authDomains) {
									if(isAllowed(authDomain.getAllowedAuthTypes(), signinType)) {
										return true;
									}
								}
								return false;
							}
						}
					} else {
						if(orgPolicy.isPartnerSamlConfigInherited()) {
							long parentZAID = getParentZAID(user.getZOID());
							if(parentZAID != -1) {
								if(!isSAMLExcludedUser(user,"saml")) {
									AuthDomain ad = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(parentZAID, "saml"));
									return ad != null && isAllowed(ad.getAllowedAuthTypes(), signinType);
								}
								// A user excluded from inherited partner SAML is not restricted.
								return true;
							}
						}
					}
				}
			}
			if(!user.isOrgSuperAdmin()) {
				List<Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
				if(authDomains != null) {
					for(AuthDomain authDomain:authDomains) {
						// A domain with allowed types 0 places no restriction and is skipped. The
						// first domain with a nonzero value decides.
						if(authDomain.getAllowedAuthTypes() != 0) {
							return isAllowed(authDomain.getAllowedAuthTypes(), signinType);
						}
					}
				}
			}
		}
		return true;
	}
	
	public static boolean isZohoAuthAllowed(User user) throws IAMException {
		if(user != null && !user.isOrgSuperAdmin() && user.isOrgUser()) {
			// This call must come before the attribute is read, because it is what stores
			// "samluser.allowed.authtypes" on the request.
			List<Saml> samlList = getAllSAMLAuth(user);
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			if(samlList != null && !samlList.isEmpty()) {
				int samlAllowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("samluser.allowed.authtypes")));
				if (!isAllowed(samlAllowedType, SignInType.ZOHO)) {
					return false;
				}
			}
			if(JWTUtil.getHighPriorityJWTAuthDomain(user) != null) {
				int jwtallowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("jwtuser.allowed.authtypes")));
				if(!isAllowed(jwtallowedType, SignInType.ZOHO)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Appends dailing code to a phone number
	 * 
	 * @param phoneNumber  - phone number to which dailing code has to be appended
	 * @param countryCode - ISO 2-alpha country code
	 * @return phone number with dailing code appended
	 */
	public static String getPhoneNumberWithDailingCode(String phoneNumber, String countryCode) {
		String phoneNo = phoneNumber;
		int dialingCode = SMSUtil.getISDCode(countryCode);
		// -1 means the country code is unknown, and the number is returned unchanged. The code is
		// prefixed with no "+" or separator; for example, 91 and "9876543210" give "919876543210".
		if (dialingCode != -1) {
			phoneNo = dialingCode + phoneNo;
		}
		return phoneNo;
	}

	public static String removeParamsFromQueryString(String queryString, List<String> params) {
		if (IAMUtil.isValid(queryString) && params != null && params.size() > 0) {
			String[] paramArr = queryString.split("&");
			StringBuilder qString = new StringBuilder();
			boolean firstParam=true;
			for (String param : paramArr) {
				String[] p = param.split("=");
				// Only exact "key=value" pairs are rebuilt. Pieces like "flag" or "a=b=c" are
				// dropped, so "a=1&b=2&c" with [b] removed gives "a=1".
				if (p.length == 2 && !params.contains(p[0])) {
					if (!firstParam) {
						qString.append("&");
					}
					qString.append(p[0]).append("=").append(p[1]);
					firstParam = false;
				}
			}
			// If no pair was kept, the original string is returned unchanged, even when every pair
			// was meant to be removed.
			return firstParam ? queryString : qString.toString();
		}
		return queryString;
	}

	/**
	 * For example, environment 2 gives "defaultorg_2".
	 */
	public static String getDefaultOrgKey(int environment) {
		StringBuilder db = new StringBuilder();
		db.append("defaultorg");
		db.append("_").append(environment);
		return db.toString();
	}

		/**
		 * Returns the int after the underscore only when the key has exactly one underscore:
		 * "x_42" gives 42, while "x" and "a_b_c" give -1. A null key throws.
		 */
		public static int getFromOrgKey(String key) {
			String[] split = key.split("_");
			if(split.length == 2){
				return IAMUtil.getInt(split[1]);
			}
			return -1;
		}
		
		public static String getCountryCodeFromRequestUsingIP(HttpServletRequest request){
	    	String default_country = null;
	    	IPInfo ipInfo = null;
	    	try {
	    		ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
			} catch (Exception e) {
	    		logger.log(Level.INFO, "Exception while fetching ipinfo", e);			}
	    	if(ipInfo != null){
	    		default_country = ipInfo.getCountryCode();
	    	}
	    	else{
	    		// Used only when the IP lookup fails or yields nothing. It tries the request
	    		// locale's country in upper case, then "US". A found IPInfo with no country code
	    		// returns null.
	    		default_country = request.getLocale() != null && request.getLocale().getCountry() != null ? request.getLocale().getCountry().toUpperCase() : "US";
	    	}
	    	return default_country;
	    }
		
		public static List<JSONObject> getCountryList(){
		List<JSONObject> countryCodesList = new ArrayList<JSONObject>();
		List<SystemResourceProto.ISDCode> countryDialingList = SMSUtil.getAllowedISDCodes();	 	
		Locale locale = I18NUtil.getLocale();		  						
		Map<String, CountryDetails> countryDetailsMap = IAMGeoDetails.getInstance(locale.getLanguage()).getCountryDetailsMap();
		if (countryDetailsMap == null) {
			countryDetailsMap = new HashMap<>();
		}
		if(countryDialingList != null && countryDialingList.size() > 0 )
		{	
            String countryName = null;
            String countryCode = null;
            String display = null;
            int dialingCode = -1;
            CountryDetails cd = null;
            for(SystemResourceProto.ISDCode  isdCode :countryDialingList)
            {            
               countryCode = isdCode.getCountryCode();                
               dialingCode = isdCode.getDialingCode();
           	   // Geo details are keyed by lower-case code. Without an entry, the name comes from
           	   // the "IAM.COUNTRY.<code>" message, defaulting to the ISD record's name. Dialing
           	   // code 91 gives "<name> (+91)" and dialcode "+91".
           	   cd = countryDetailsMap.get(countryCode.toLowerCase());
           	   countryName = (cd != null)? cd.getDisplayName():I18NUtil.getMessageOrDefaultWithLocale(locale, "IAM.COUNTRY."+countryCode, isdCode.getCountryName());
               display = countryName + " (+" + dialingCode + ")" ;
               countryCodesList.add(new JSONObject().putOpt("display", display).putOpt("code",countryCode ).putOpt("dialcode","+"+dialingCode));
            }                        
		}
		                      
		return countryCodesList;
		
	}
		

		public enum AccountsUIURLs {

			DEVICE_LOGINS_PAGE("/home#security/device_logins"),
			RESET_PWD_PAGE("/home#security/security_pwd"),
			APP_PWD_PAGE("/home#security/app_password"),
			CONNECTED_APPS_PAGE("/home#sessions/userconnectedapps"),
			MULTI_TFA_MODE_PAGE("/home#multiTFA/modes"),
			ACTIVE_SESSIONS("/home#sessions/useractivesessions/full_view"),
			ACTIVE_SESSIONS_PAGE("/home#sessions/useractivesessions"),
			CLOSEACCOUNT_PAGE("/home#setting/closeaccount"),
			USER_EMAILS_PAGE("/home#profile/useremails"),
			MYC_PRIVACY_PAGE("/home#privacy/myc"),
			SIGNIN_PAGE("/signin"),
			ASSOCIATE_QRSIGNIN_PAGE("/qrsignin"),
			MULTIDC_ORIGINDC_PAGE("/multidc/origindc/signin"),
			MULTIDC_CLONEDC_PAGE("/multidc/clonedc/signin"),
			USER_MULTIDC_INFO_PAGE("/u/multidc/info"),
			MULTIDC_INVITATION_PAGE("/invitation/multidc/user/"),
			RECOVERY_PAGE("/password"),
			RESET_IP("/resetip"),
			REGISTER_PAGE("/register"),
			REGISTER_SCRIPT_PAGE("/register/script"),
			REGISTER_SESSION_PAGE("/register/session"),
			PREANNOUNCEMENT("/preannouncement"),
			POSTANNOUNCEMENT("/announcement"),
			CLIENTPORTAL_ERROR("/accounts/clienterror"),
			PREVIEW_SIGNIN("/preview/signin"),
			PREVIEW_FORGOT_PASSWORD("/preview/password"),
			FEDERATED_ASSOCIATE_PAGE("/fsregister/associate"),
			LINKED_ACCOUNTS("/home#setting/linkedaccounts"),
			SHOW_ERROR_PAGE("/showerrorpage"),
			CROSSDC_FEDSIGNIN_REDIRECT("/crossdc/fsrequest"),
			CROSSDC_QRSIGNIN_REDIRECT("/crossdc/qrsignin"),
			CROSSDC_FEDSIGNUP_INIT("/webclient/v1/fsregister/crossdc/signup"),
			CROSSDC_FEDSIGNUPOTP_INIT("/webclient/v1/fsregister/crossdc/otp"),
			CROSSDC_FEDASSOCIATE_VERIFY("/fsregister/associate/verify"),
			CROSSDC_FEDSIGNIN_INIT("/signin/v2/crossdc/fsrequest"),
			CROSSDC_DEVICEPUSH_INIT("/api/v1/account/self/user/self/device/self/crossdcpushstatus"),
			INVOKER("/invoker/"),
			MULTIDC_ORIGIN_VALIDATE_SIGNIN("/interdc/v1/multidc/originvalidate"),
			MULTIDC_IMPORT_ICREST_ENDPOINT("/interdc/v1/multidc/import/"),
			MULTIDC_LOGOUT("/interdc/v1/multidc/logout"),
			SAML_PRE_HOOK_URL("/jit/saml/prehook"),
			SAML_POST_HOOK_URL("/jit/saml/posthook"),
			OIDC_PRE_HOOK_URL("/jit/oidc/prehook"),
			OIDC_POST_HOOK_URL("/jit/oidc/posthook")
			;
			

			private String uri;
			private String serverURL;

			private AccountsUIURLs(String uri) {
				this.uri = uri;
				// Captured once when the enum is initialized, so later changes to the IAM URL are
				// not seen. On a client server the URL is instead built per call from the current
				// request.
				this.serverURL = ClientPortalUtil.isClientServer() ? null : (Util.getIAMURL() + uri);
			}

			public String getURL() {
				if(ClientPortalUtil.isClientServer()) {
			        return  DataHandler.getInstance().getServerURL(IAMUtil.getCurrentRequest()) + uri;
			    }
			    return serverURL;
			}

			public String getURI(){
				return uri;
			}
		}

		public enum ExtensionModes{

			OneAuthDevice(0),
			UserThirdPartySecretKeys(1);
			private int mode;

			private ExtensionModes(int mode){
				this.mode = mode;
			}

			public int getExtensionMode(){
				return mode;
			}
			/**
			 * Returns null for an unknown mode, so mode numbers must stay unique.
			 */
			public static ExtensionModes valueOfInt(int extensionPrefOption) {
				for(ExtensionModes extension: ExtensionModes.values()){
					if(extension.getExtensionMode() == extensionPrefOption){
						return extension;
					}
				}
				return null;
			}
		}

		
		public static boolean isUserAllowedForFeature (String featureConfiguration, String alphaConfigurationName, String zaid, String zuid ) {
			return isUserAllowedForFeature(featureConfiguration, alphaConfigurationName, null, zaid, zuid);
		}
		
		public static boolean isUserAllowedForFeature (String featureConfiguration, String alphaConfigurationName, String partnerAdminConfiguration, String zaid, String zuid ) {

			String releaseString = AccountsConfiguration.getConfiguration(featureConfiguration, "false");
			
			/**
			 * Handling Alpha mode
			 */
			
			if("ALPHA".equalsIgnoreCase(releaseString) || "BETA".equalsIgnoreCase(releaseString))
			{
				Pattern pattern= Pattern.compile(AccountsConfiguration.getConfiguration(alphaConfigurationName, "456089"));
				if(IAMUtil.isValid(zaid) && pattern.matcher(zaid).matches() )//ALPHA user allowed
				{
					return true;
				}
				
				// Partner path: the org's parent ZAID is tested against the same pattern. Any
				// failure in the lookup is logged and treated as not allowed, and ORGAPI must be
				// assigned before this runs.
				if( (Boolean)AccountsConfiguration.getConfigurationTyped(partnerAdminConfiguration, false))
				{
					try {
						Org apiOrg = ORGAPI.getOrg(IAMUtil.getLong(zaid));
						return (apiOrg != null && pattern.matcher(String.valueOf(apiOrg.getParentZAID())).matches());
					} catch (Exception ex) {
						logger.log(Level.WARNING, "Exception occured while fetching org", ex);
					}
				}
			}
			/**
			 * Handling Beta mode
			 */

			if ("BETA".equalsIgnoreCase(releaseString)) {
				// BETA buckets each user by (zuid + rotateWindow) % 1000 and admits buckets
				// 0..selectionRange inclusive, so range r admits r+1 of 1000 buckets. For a
				// 9-character feature key the default range is 90 and the rotation 900: zuid 1150
				// gives 2050 % 1000 = 50 and is admitted, zuid 1234 gives 134 and is not. Keys of
				// different lengths rotate differently, so they select different zuid slices.
				int selectionRange = (Integer)AccountsConfiguration.getConfigurationTyped(featureConfiguration + ".selection.range", featureConfiguration.length()*10);
				int rotateWindow= (featureConfiguration.length() % 10) *100;
				return ((IAMUtil.getLong(zuid) + rotateWindow ) % 1000 <= selectionRange);
			}

			/* ALPHA and BETA users didn't pass through the feature check,
			 *  it means other users are not allowed, hence returning false except for GAMMA release mode*/
			if ("GAMMA".equalsIgnoreCase(releaseString)) {
				return true;
			}
			
			return false;
		}
		
		public static boolean isIPAllowedForFeature(String featureConfiguration, String ipAddr) {
			String releaseString = AccountsConfiguration.getConfiguration(featureConfiguration, "false");
			// ALPHA limits the feature to trusted IPs. Every value other than "false" (BETA, GAMMA
			// or anything else) allows every IP.
			return "ALPHA".equalsIgnoreCase(releaseString) ? IAMUtil.isTrustedIP(ipAddr) : !"false".equalsIgnoreCase(releaseString);
		}

        	
	public static  String addPersonalUser(String emailId,String userName,String password ,String fullName , String displayName,String country, String language,String timezone, String ipAddress, String referrer, String userAgent) throws IAMException{
        
		// Checks run in this order, so the first failure decides the error code: U103 bad user
		// name, U104 missing or invalid email, U112 blocked domain, U105 name taken, U106 email
		// taken. Email is required, so every later isEmailNotNull check is true.
		if(userName != null && !IAMUtil.isValidUserName(userName))
		{
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		boolean isEmailNotNull = IAMUtil.isValid(emailId);
		if(!(isEmailNotNull && IAMUtil.isValidEmailId(emailId)))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(isEmailNotNull && (IAMUtil.isEmailHavingBlockedEmailDomain(emailId) || DCLUtil.isBlockedEmailDomain(emailId))){
			throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern()+" mail id cannot be added");
		}   
		// Existence is checked on the lower-cased name, but the screen name is stored as given.
		if(userName != null && USERAPI.isUserExist(userName.toLowerCase()))
		{
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}
		if( isEmailNotNull && USERAPI.isEmailExist(emailId.toLowerCase()))
		{
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		fullName = new UserAPIRestProtoImpl().computeFullName(userName, fullName, emailId);
		displayName = displayName == null ? fullName : displayName;
		referrer = referrer == null ? "":referrer;
		// A time zone is kept only if TimeZone returns the same ID. Unknown IDs come back as
		// "GMT", so they fall to the default.
		timezone = IAMUtil.isValid(timezone) && TimeZone.getTimeZone(timezone).getID().equals(timezone)? timezone:getDefaultTimeZoneID();
		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setDisplayName(displayName).setTimezone(timezone).setReferrer(referrer).setUserStatus(1);
		RestProtoUtil.setName(userBuilder,fullName);
		if(IAMUtil.isValid(country)){
			userBuilder.setCountryCode(country.toLowerCase());
		}
		if(IAMUtil.isValid(language)){
			userBuilder.setLanguageCode(language.toLowerCase());
		}
		if(IAMUtil.isValid(ipAddress)){
			userBuilder.setRegistrationIpAddress(ipAddress);
		}
		
		if(userName != null)
		{
			AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(userName).setIsLoginName(true).setIsZohoEmailId(true).build();
			userBuilder.addScreenName(sn);
		}
		if(password != null){
			AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
			userBuilder.setPassword(userPass);
		}
		if(isEmailNotNull)
		{
			AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(true).setIsVerified(false).build();
			userBuilder.addUserEmail(userEmail);
		}
		
		AccountsConstants.AccountType accountType = AccountsConstants.AccountType.PERSONAL;
		// Safe to cut at '@' only because the email was validated above. The account is created
		// disabled, and the email unverified.
		String accountDisplayName = emailId.substring(0, emailId.indexOf('@'));
		AccountsProto.Account.Builder accountB = AccountsProto.Account.newBuilder().setAccountName(accountDisplayName).setDisplayName(accountDisplayName).setIsEnabled(false).addUser(userBuilder.build()).setAccountType(accountType.name());
		Accounts.AccountURI newAccUri = Accounts.getAccountURI();
		
        if(!isValid(password))
               newAccUri.addAttribute("send.mail","true");
		String zaid = RestProtoUtil.POST(newAccUri, accountB.build()).getResourceInstance();
		String zuid= null;
		// ZUID is looked up by email first, then by ZAID. The result looks like
		// "SUCCESS:1001:2002" (zuid then zaid), and Z101 is thrown if either is missing.
		if(zaid != null )
		{
			User user = USERAPI.getUser(emailId);
			if( user != null)
			{
			    zuid = user.getZuid();
			}
			else
			{
				AgentResourceProto.ZAID.ZUID zUID = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(AgentResource.getZUIDURI(zaid));
				if(zUID != null)
				{
				    zuid = zUID.getZuid(); 
				}
			}
			logger.log(Level.INFO, "Sign up : User object {0}, ZUID : {1}", new Object[]{user, zuid});
		}
		logger.log(Level.INFO, "Sign up : ZAID {0}, ZUID : {1}", new Object[]{zaid, zuid});
		if((zaid != null) && (zuid !=null))
		{
			logger.log(Level.FINE, "SUCCESS ZUID :: {0}, ZAID :: {1}", new Object[]{zuid, zaid});
			return "SUCCESS:"+zuid+":"+zaid;
		}
		throw new IAMException(IAMException.IAMErrorCode.Z101);
		
	}
	
	public static long getParentZAID(long ZOID) throws IAMException {
		if(ZOID != -1) {
			AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(ZOID));
			if(account != null) {
				return IAMUtil.isValid(account.getParentZaid()) ? IAMUtil.getLong(account.getParentZaid()) : -1 ;
			}
		}
		return -1;
	}
	
	public static void checkUserSpamStatus(long zuid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid,zuid));
		if(user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// Statuses 2, 5, 9 and 10 are rejected with U145. Status 0 is only logged and still
		// passes.
		if(user.getUserStatus() == 2 || user.getUserStatus() == 5 || user.getUserStatus() == 9 || user.getUserStatus() == 10) {
			logger.log(Level.WARNING, "user with {0} is  having status {1}",new Object[]{zuid,user.getUserStatus()});
			throw new IAMException(IAMException.IAMErrorCode.U145);
		}
		if(user.getUserStatus() == 0) {
			logger.log(Level.WARNING, "user with :: {0} is inactive",new Object[]{zuid});
		}
	}
	
	public static ArrayList<Long> getSpamFilteredZuids(Long[] zuids) throws IAMException{
		
		ArrayList<Long> filteredZuids = new ArrayList<Long>();
        // Any exception from validation drops that zuid. Survivors keep their input order.
        for (long zuid : zuids) {
			try {
				getValidatedUser(String.valueOf(zuid),  true, false);
			} catch(Exception e) {
				logger.log(Level.WARNING, "Exception while adding Members to serviceOrg. ZUID {0} :: EX {1}", new Object[]{zuid,e.getMessage()});
				continue;
			}
			filteredZuids.add(zuid);
		}
		return filteredZuids;
	}
	
	public static AccountsInternalConst.Services getServiceName(String serviceName) {
		Service app= IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
		// An unknown service name maps to Services.Zoho rather than null.
		return app != null ? AccountsInternalConst.Services.getService(app.getService()) : AccountsInternalConst.Services.Zoho;
	}
        
        /**
         * Returns null both for an unresolvable zaid and when the lookup throws.
         */
        public static AccountsProto.Account.AppAccount getOldAppAccount(long zaaid) {
		try {
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(!isValid(zaid)) {
				return null;
			}
			AccountsProto.Account.AppAccount app = AccountsProto.Account.AppAccount.class.cast(Accounts.getAppAccountURI(zaid, zaaid).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GET());
			return app;
		} catch (IAMException e) {
			logger.log(Level.WARNING, null, e);
		}
		catch (ResourceException e) {
			logger.log(Level.WARNING, null, e);
		}
		return null;
		
	}
	
	public static AppAccount getAppAccount(long zaaid) {
		AccountsProto.Account.AppAccount app = getOldAppAccount(zaaid);
		return ProtoToZliteUtil.toAppAccount(app);
	}
	
	public static List<AppAccount> getAppAccounts(long zaid) throws IAMException {
		if(zaid == -1) {
			logger.log(Level.WARNING, "Invalid Account id : {0}", new Object[]{zaid});
			return null;
		}
		// Skips closed services and the "AaaServer" app.
		Criteria serviceCrt = AppModelUtil.getCriteriaForNotClosedAppAccountService().and(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.NOT_EQUALS, "AaaServer");
		Accounts.AppAccountURI appUri = (Accounts.AppAccountURI) Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(serviceCrt).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICEINFO.table()).build();
		AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(appUri);
		List<AppAccount> result = new ArrayList<>();
		if(appAccounts != null && appAccounts.length > 0) {
			for(AccountsProto.Account.AppAccount appAcc : appAccounts) {
				List<AccountsProto.Account.AppAccount.AppAccountService> appAccSerives =  appAcc.getAppAccountServiceList();
				if(appAccSerives != null && appAccSerives.size() > 0) {
					// One entry per service, so an app account with two services appears twice.
					for(AccountsProto.Account.AppAccount.AppAccountService appAccSer :appAccSerives) {
						result.add(ProtoToZliteUtil.toAppAccount(appAcc,appAccSer));
					}
				}
			}
			// Further pages are fetched until the URI reports no next page.
			if(appUri.hasNext()) {
				while(appUri.hasNext()) {
					appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.next(appUri);
					for(AccountsProto.Account.AppAccount appAcc : appAccounts) {
						List<AccountsProto.Account.AppAccount.AppAccountService> appAccSerives =  appAcc.getAppAccountServiceList();
						if(appAccSerives != null && appAccSerives.size() > 0) {
							for(AccountsProto.Account.AppAccount.AppAccountService appAccSer :appAccSerives) {
								result.add(ProtoToZliteUtil.toAppAccount(appAcc,appAccSer));
							}
						}
					}
				}	
			}
		}
		// Returns null instead of an empty list, as it also does for zaid -1.
		return result != null && result.size() > 0 ? result : null; 
	}
	public static boolean isDevelopmentSetup(){
		// Only the exact lower-case "true" enables development mode.
		return "true".equals(AccountsConfiguration.getConfiguration("is.common.development.mode", "false"));
	}

    public static boolean isVerifiedParentOrgDomain(long ZOID, String serviceName, String serviceUrl)
    {
        try
        {
            String domain = IAMUtil.getDomain(serviceUrl);
            // The configuration is read only when the URL yields a domain; its value is a regex
            // that must match the whole service name.
            String parentOrgServices = isValid(domain) ? AccountsConfiguration.getConfiguration("iam.parentorg.supported.services", null) : null;

            if (isValid(parentOrgServices) && isValid(serviceName))
            {
                Pattern parentOrgServicePattern = Pattern.compile(parentOrgServices);
                if (parentOrgServicePattern.matcher(serviceName).matches())
                {
                    Org org = ORGAPI.getOrg(ZOID);
                    // Only orgs with a parent (ParentZAID not -1) can be trusted through the
                    // parent's verified access domains.
                    if (org != null && org.getParentZAID() != -1)
                    {
                        List<OrgDomain> parentOrgDomains = ORGAPI.getAllOrgDomain(org.getParentZAID(), AccountsConstants.OrgDomainType.ACCESS_DOMAIN);

                        if (parentOrgDomains != null)
                        {
                            for (OrgDomain orgDomain : parentOrgDomains)
                            {
                                // Requires an exact match or a "." boundary, so a domain that only
                                // ends in the same characters as the parent domain does not match.
                                if (domain.equals(orgDomain.getDomainName()) || domain.endsWith("." + orgDomain.getDomainName()))
                                {
                                    if (orgDomain.isVerified())
                                    {
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    }
                }
            }
            return false;
        }
        catch (Exception e)
        {
            // Any failure reports the domain as not trusted.
            logger.log(Level.WARNING, null, e);
        }
        return false;
    }

    /**
     * Lines must split into exactly two parts on "="; other lines, including values containing
     * "=", are skipped. Keys are lowercased, and states are split on "," without trimming.
     */
    public static synchronized void initializeCountryStates()
    {
        try
        {
            if(countryVsStates == null)
            {
                String stateStr = Main.loadAsString(Main.getIAMPath() + "/locale/countries_vs_states.properties");
                String[] states = stateStr.split("\n");
                HashMap<String, List<String>> temp = new HashMap<>();
                for(String state : states)
                {
                    String[] stateArr = state.split("=");
                    if(stateArr.length == 2)
                    {
                        temp.put(stateArr[0].toLowerCase(), Arrays.asList(stateArr[1].split(",")));
                    }

                }
                // The map is published only once it is complete, so getCountryVsStateList never
                // returns a half-filled map.
                countryVsStates = temp;
            }

        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, null, e);
        }
    }

    public static HashMap<String, List<String>> getCountryVsStateList()
    {
        try
        {
            if(countryVsStates == null)
            {
                initializeCountryStates();
            }

            // Stays null if loading failed; the load is retried on the next call.
            return countryVsStates;
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, null, e);
        }
        return null;
    }

    public static boolean isSessionTrustedDomain(String zaid, String zuid, String rawADT, String domain) throws IAMException
    {
        if(IAMUtil.isValid(domain))
        {
            // Any non-null response, whatever its content, counts as a match for the domain.
            Object response = RestProtoUtil.GET(Accounts.getUserBaseDomainTokenURI(zaid, zuid, rawADT).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERBASEDOMAINTOKEN.CREATED_DOMAIN, Criteria.Comparator.EQUALS,domain)).build());
            if(response != null)
            {
                return true;
            }
        }
        return false;
    }

    public static String getIAMNativeCookieName()
    {
        return AccountsConfiguration.getConfiguration("iam.authtoken.cookiename", "IAMAUTHTOKEN");
    }

    public static boolean isNIC() {
        return DataCenterCustomImpl.getCurrentDataCenter() == DataCenterCustomImpl.DataCenter.NIC;
    }

    public static boolean canAudit(String ticket, String serviceName, String ipAddress) {
        try {
            // If the DB value cannot be fetched, the raw ticket is used as the cache key instead.
            ticket = AccountsUtil.getTokenPairDBValue(ticket);
        } catch (IAMException e) {
            logger.log(Level.WARNING, "@@@@AGENTAUDITUPDATER: Exception while fetching DB ticket", e);
        }
        MemCacheKey ticketKey = MemCacheConstants.getTicketAuditKey(ticket);
        String entry = MemCacheConstants.getTicketEntry(new Object[]{serviceName, ipAddress});
        String lastAuditedTime = cacheInternalAPI.getStringFromMap(MemCacheConstants.TICKET, ticketKey, entry);
        // The minutes setting is turned into milliseconds: the default 30 gives 1,800,000 ms and
        // the heavy-app default 1440 gives 86,400,000 ms (one day).
        long intervalInMs = Integer.parseInt(AccountsConfiguration.getConfiguration("ticket.agent.audit.interval", "30")) * 60 * 1000;
        Service serv = SERVICEAPI.getService(serviceName);

        if (serv != null && AccountsConfiguration.AUDIT_VALIDATES_HEAVY_APPS.checkCommaSpearatedList(String.valueOf(serv.getServiceId()), false)) {
            intervalInMs = Integer.parseInt(AccountsConfiguration.getConfiguration("ticket.agent.heavy.audit.interval", "1440")) * 60 * 1000;
        }

        // Audit is due when there is no recorded time for this service and IP pair, or when
        // strictly more than the interval has passed.
        if (!IAMUtil.isValid(lastAuditedTime) || System.currentTimeMillis() - IAMUtil.getLong(lastAuditedTime) > intervalInMs) {
            return true;
        }
        return false;
    }

    /**
     * Adds the new types onto the previous mask without dropping any old bit; types with values 2
     * and 5 set bits 2 and 5, which are then ORed with prevAllowedType's bits.
     */
    public static int getAllowedLoginTypes(int prevAllowedType, AccountsConstants.IdentityProvider.SignInType... newAllowedTypes) {
        BitSet bs = new BitSet();
        for (AccountsConstants.IdentityProvider.SignInType newAllowedType : newAllowedTypes) {
            bs.set(newAllowedType.getValue(), true);
        }

        BitSet prevBitSet = AccountsUtil.toBitSet(prevAllowedType);
        bs.or(prevBitSet);
        return (AccountsUtil.toInt(bs));
    }

    public static boolean isAllowed(int allowedAuthType, AccountsConstants.IdentityProvider.SignInType signinType) {
        // A value of 0 means no explicit set: every sign-in type except SAML and JWT is allowed.
        if (allowedAuthType == 0) {
            return !(signinType == AccountsConstants.IdentityProvider.SignInType.SAML || signinType == AccountsConstants.IdentityProvider.SignInType.JWT);
        }
        BitSet bs = AccountsUtil.toBitSet(allowedAuthType);
        return bs.get(signinType.getValue());
    }

    public static int removeAllowedLoginTypes(int currentAllowedType, AccountsConstants.IdentityProvider.SignInType... toBeRemovedTypes) {
        BitSet bitSet = AccountsUtil.toBitSet(currentAllowedType);
        for (AccountsConstants.IdentityProvider.SignInType toBeRemovedType : toBeRemovedTypes) {
            bitSet.clear(toBeRemovedType.getValue());
        }
        // Clearing every bit returns 0, which isAllowed reads as the default, so removing all
        // types allows everything except SAML and JWT again.
        return bitSet.isEmpty() ? 0 : AccountsUtil.toInt(bitSet);
    }

    public static boolean isUserAllowedByOrgPolicy(User user, String operationName) {
        try {
            return IAMUtil.checkOrgPolicy(user, operationName);
        } catch (IAMException ex) {
            logger.log(Level.WARNING, "@@Util: Exception occured while getting org and org policy of user", ex);
            return false;
        }
    }

    public static boolean isServiceOrgTrustedDomain(long zuid, String serviceName, String serviceurl) {
        if (zuid != -1 && isValid(serviceName)) {
            String serviceDomain = IAMUtil.getDomain(serviceurl);
            if (serviceDomain != null) {
                int sot = IAMUtil.getServiceOrgType(serviceName);
                if (sot != -1) {
                    try {
                        ServiceOrgDomain sod = serviceOrgAPI.getDomain(sot, serviceDomain);
                        // The domain must be verified and be a domain entry, and the user must be
                        // an active member of that service org; any exception gives false.
                        if (sod != null && sod.isVerified() && sod.isDomain()) {
                            ServiceOrgMember member = serviceOrgAPI.getMember(sot, sod.getZSOID(), zuid);
                            if (member != null && member.isActive()) {
                                logger.log(Level.FINE, "Allowed trusted domain from serviceorg domains list, Domain : {0}, Zuid : {1}", new Object[]{serviceDomain, zuid});
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "@@Custom Domain Logs ::: Exception while getting service org domains", e);
                    }
                }
            }
        }
        return false;
    }

    public static boolean isCRMPushEnabledForAppService(AppService appService) {
        if(!IAMUtil.isValid(appService)) {
            return false;
        }
        // An unknown exposed type is treated as NORMAL_ORG.
        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appService.isExposed());
        if(exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }

        // Only top-level app services (parent ZAAID -1) in production or developer environments
        // that are not partner orgs and have the flag set are pushed.
        boolean pushEnabled = appService.getParentZaaid() == -1 && isCRMPushEnabledForOrg(exposedType.getType()) && isCRMPushEnabledForEnvironment(appService.getEnvironment()) && !appService.getIsPartnersOrg() && appService.isCRMPushEnabled();


        return pushEnabled;
    }

    public static boolean isCRMPushCreationEnabledForService(String serviceName) {
        if(!IAMUtil.isValid(serviceName)) {
            return false;
        }

        boolean enabled = "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false"));

        return enabled;
    }

    public static boolean isCRMPushEnabledForService(String serviceName) {
        if(!IAMUtil.isValid(serviceName)) {
            return false;
        }

        // Enabled either by the service's own app setting or by the global key
        // "push.signup.data.to.crm.services.for." followed by the service name.
        boolean enabled = "true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for." + serviceName, "false"));

        return enabled;
    }

    public static boolean isCRMPushEnabledForAppAccount(String zaaid, AppAccount appAccount, String appName, boolean isOrgCreatedByPartner) {
        if(appAccount == null || !IAMUtil.isValid(zaaid)) {
            return false;
        }

        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
        if(exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }


        // Unlike the service org check, only the app's own setting is read here; the global
        // per-service key is not consulted.
        boolean enabled = appAccount.isCRMPushEnabled() && !isOrgCreatedByPartner && appAccount.getParentZaaid() == -1
                && isCRMPushEnabledForOrg(exposedType.getType()) && (appAccount.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccount.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())
                && "true".equals(AppConfiguration.getConfiguration(appName, "push.signup.data.to.crm.services", "false"));

        return enabled;
    }

    public static boolean isCRMPushEnabledForServiceOrg(String zsoid, ServiceOrg serviceOrg, String serviceName, boolean isOrgCreatedByPartner) {
        if(serviceOrg == null || !IAMUtil.isValid(zsoid)) {
            return false;
        }

        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());
        if(exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }


        boolean enabled = serviceOrg.isCRMPushEnabled() && !isOrgCreatedByPartner && serviceOrg.getParentZaaid() == -1
                && isCRMPushEnabledForOrg(exposedType.getType()) && (serviceOrg.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || serviceOrg.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt());

        // After the org checks pass, the service must also be enabled, and either the app setting
        // or the global key is enough.
        if(enabled) {
            return isCRMPushEnabledForService(serviceName);
        }
        return false;
    }

    // Only the org exposed types 1 and 3 push data to CRM
    public static boolean isCRMPushEnabledForOrg(int type) {
        switch(type) {
            case 1:
            case 3: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public static boolean isCRMPushEnabledForEnvironment(int environment) {
        return AccountsConstants.Environment.PRODUCTION.getasInt() == environment || AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt() == environment;
    }

    public static boolean deleteEmail(String emailId, long ZGID, boolean isUnifiedGroup) throws IAMException {
        User apiUser = USERAPI.getUser(emailId);
        if (apiUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        User currentUser = IAMUtil.getCurrentUser();
        boolean isAdmin = false;
        if (isUnifiedGroup) {
            isAdmin = true;
        } else if (ZGID != -1) {
            Group grp = GROUPAPI.getGroup(ZGID);
            if (!IAMUtil.isValid(grp)) {
                throw new IAMException(IAMException.IAMErrorCode.G101);
            }
            isAdmin = grp.isGroupAdmin(currentUser.getZUID());
        }
        // User status 3 is a deleted user; group admins may remove its emails
        if (CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(currentUser, apiUser, true, true) && !(ZGID != -1 && apiUser.getUserStatus() == 3 && isAdmin)) {
            // A status 3 user in a group the caller does not administer still passes with the
            // GROUP_MANAGEMENT app role; every other role failure is rejected with ACL01.
            if (ZGID != -1 && apiUser.getUserStatus() == 3) {
                if (!isUnifiedGroup && !CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
            } else {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        // A confirmed address that is hosted in mail can never be deleted here.
        if (apiUser.getEmail(emailId).isConfirmed() && CSPersistenceAPIImpl.isEmailHostedInMail(emailId)) {
            throw new IAMException(IAMException.IAMErrorCode.DHE101);
        }
        // A primary address may be removed only when the user's status is 3 or 4; any other status
        // gets U140.
        if (apiUser.getEmail(emailId).isPrimary()) {
            if (apiUser.getUserStatus() == 3 || apiUser.getUserStatus() == 4) {
                logger.log(Level.INFO, "Group delete Email for zuid : {0} Status : {1}", new Object[]{apiUser.getZuid(), apiUser.getUserStatus()});
            } else {
                throw new IAMException(IAMException.IAMErrorCode.U140);
            }
        }
        // The OpenID link for the address is removed before the REST delete, and the DELETE result
        // is what gets returned.
        CSPersistenceAPIImpl.deleteOpenIdEmail(apiUser.getZUID(), emailId);
        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(apiUser.getZaid(), apiUser.getZUID(), emailId);
        boolean res = RestProtoUtil.DELETE(emailuri);
        return res;
    }

    public static JSONObject getIAMRegionDetails()
    {
        if(regionDetails.length() == 0)
        {
            initIAMRegionDetails();
        }
        return regionDetails;
    }

    /**
     * Flattens "region: c1, c2" from the YAML into one {region_code, country_code} entry per
     * country, both trimmed.
     */
    private static synchronized void initIAMRegionDetails()
    {
        String ymlFilePath = Main.getIAMPath() + "/locale/regiondetails.yml";
        logger.info("@@@@@@ Gonna initialize Region list file @@@@@@");
        Map<String, String> regionMap = new HashMap<>();

        try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
            Yaml yaml = new Yaml();

            regionMap = (Map) yaml.load(fis);
        } catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception while initializing Region list file \n" + Arrays.deepToString(ex.getStackTrace()) + "\n", ex);
        }
        if (regionMap != null && !regionMap.isEmpty())
        {
            JSONObject regionDetailsJson = new JSONObject();
            JSONArray regionDetailsArray = new JSONArray();
            for(String regionCode : regionMap.keySet())
            {
                String countryCodes = regionMap.get(regionCode);
                String[] countryCodeArray = countryCodes.split(",");
                for(String countryCode : countryCodeArray)
                {
                    JSONObject countryDetail = new JSONObject();
                    countryDetail.put("region_code", regionCode.trim());
                    countryDetail.put("country_code", countryCode.trim());
                    regionDetailsArray.put(countryDetail);
                }
            }
            regionDetailsJson.put("region_details",regionDetailsArray);
            // The new object is assigned only after it is filled, so readers never see a partial
            // list.
            regionDetails = regionDetailsJson;
        }
        else
        {
            // A missing, unreadable or empty file ends in this exception and leaves regionDetails
            // empty, so the next getIAMRegionDetails call tries again.
            throw new RuntimeException("Region list file is empty");
        }
    }

    /**
     * Built once and cached from then on, so later configuration changes are not seen; keys are
     * service ids as strings, and unknown service names are skipped.
     */
    public static Map<String, String> getOrgBasedServices() {
        if (orgModelServiceIdVsServiceName == null) {
            Map<String, String> temp = new HashMap<>();
            try {
                String services = AccountsConfiguration.getConfiguration("org.based.services", "ZohoContacts,ZohoCalendar,VirtualOffice");
                for (String sName : services.split(",")) {
                    Service service = SERVICEAPI.getService(sName);
                    if (service != null) {
                        temp.put("" + service.getServiceId(), service.getServiceName());
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception when initializing org based services", e);
            }
            // Whatever was collected before an exception is still cached.
            orgModelServiceIdVsServiceName = temp;
        }
        return orgModelServiceIdVsServiceName;
    }

    public static String getSupportEmailId()
    {
        User user = IAMUtil.getCurrentUser();
        String dCCountryCode = null;
        // Falls back to the request's IP country, then the default country, only when there is no
        // user or the user's country is not valid, because getDCForCountryCode returns "US" for
        // any valid code it does not list.
        if(
                user == null || (dCCountryCode = getDCForCountryCode(user.getCountry())) == null
        )
        {
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            String countryCode = Util.getDefaultCountry();
            if(request != null)
            {
                try
                {
                    IPInfo ipInfo = IPInfo.getIPInfo(request);
                    countryCode = ipInfo != null ? ipInfo.getCountryCode() : countryCode;
                }
                catch (Exception ex)
                {
                    logger.log(Level.INFO,"Error while getting IP info from user request", ex);
                }
            }
            dCCountryCode = getDCForCountryCode(countryCode);
        }
        return getDcBasedSupportEmail(dCCountryCode);
    }

    public static String getSupportEmailId(User user)
    {
        return getSupportEmailId((user!=null) ? user.getCountry() : null);
    }

    public static String getSupportEmailId(String countryCode)
    {
        return getDcBasedSupportEmail(getDCForCountryCode(countryCode));
    }

    private static String getDcBasedSupportEmail(String dCCountryCode)
    {
        DataHandler dataHandler = DataHandler.getInstance();

        // On a client portal the org's own contact address takes precedence over any DC address.
        if (dataHandler.isClientPortal()) {
            try {
                String orgContact = dataHandler.getOrgContactSupportEmail(null);

                if (Util.isValid(orgContact)) {
                    return orgContact;
                }
            } catch (IAMException e) {
                logger.log(Level.WARNING, "Exception occured while getting portal support email", e);
            }
        }

        if(IAMUtil.isValid(dCCountryCode))
        {
            // The DC code "US" reads the key "us.support.emailid", falling back to the global
            // support address.
            String configName = dCCountryCode.toLowerCase()+".support.emailid";
            return AccountsConfiguration.getConfiguration(configName, AccountsConfiguration.SUPPORT_EMAILID.toStringValue());
        }
        return AccountsConfiguration.SUPPORT_EMAILID.toStringValue();
    }

    public static String getDCForCountryCode(String countryCode)
    {
        // Null or invalid input gives null; a valid code found in no DC list gives "US". Lookup
        // uppercases the code first.
        if(IAMUtil.isValid(countryCode))
        {
            if(countryDetails.size() == 0)
            {
                initIAMCountryDetails();
            }
            for(String dc : countryDetails.keySet())
            {
                List<String> countryCodes = countryDetails.get(dc);
                if(countryCodes.contains(countryCode.toUpperCase()))
                {
                    return dc;
                }
            }
            return "US";
        }
        return null;
    }

    /**
     * Loads only while the map is empty, and fills a local map that replaces the field in one
     * assignment, so readers never see a half-built map. Being synchronized, concurrent first
     * callers load the file once.
     */
    private static synchronized void initIAMCountryDetails() {
        if (countryDetails.size() == 0) {
            Map<String, List<String>> constructCountry = new HashMap<>();
            String ymlFilePath = Main.getIAMPath() + "/locale/country_details.yml";
            logger.info("@@@@@@ Gonna initialize Country details file @@@@@@");
            Map<String, String> countryDCMap = null;
            try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
                Yaml yaml = new Yaml();
                countryDCMap = yaml.load(fis);
            }
            catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while initializing Country details file \n"+Arrays.deepToString(ex.getStackTrace())+"\n", ex);
            }
            // A read failure is only logged above, so a missing or unreadable file leaves the map
            // null and ends up here as a RuntimeException.
            if (countryDCMap == null || countryDCMap.isEmpty()) {
                throw new RuntimeException("Country details file is empty");
            }
            // Each key maps to a comma-separated list, so "IN,US" becomes ["IN", "US"].
            for(String dc : countryDCMap.keySet()) {
                String countryCodes = countryDCMap.get(dc);
                String[] countryCodesArray = IAMUtil.isValid(countryCodes) ? countryCodes.split(",") : null;
                constructCountry.put(dc, Arrays.asList(countryCodesArray));
            }
            countryDetails = constructCountry;
        }
    }

	public static void pushUserSignupPotentialToCRM(String serviceName, String zuid, String remoteIp, int primarySigninMode) {
		try {
			// Runs only when the service has this flag set to "true". Any failure is logged, never
			// thrown, so the caller's flow goes on.
			if (IAMUtil.isValid(serviceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.potential.for.user.signup", "false"))) {
				AuditProxy.getAuditAPI().sendUserSignupNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, serviceName, zuid, remoteIp, primarySigninMode);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while pushing crm signup data", ex);
		}
	}

	/**
	 * Never returns false: either true or OP114. The caller needs the profile photo policy, and
	 * then any permission passes when there is no org policy or the enforced value is -1.
	 * Otherwise the value must equal the enforced one.
	 */
	public static boolean isPhotoViewPermissionAllowed(long zoid, int photoViewPermission) throws IAMException {
        OrgPolicy orgPolicy = null;
        int enforcedPhotoViewPermission = -1;
        if(IAMUtil.isCurrentUserAllowed(Policy.CHANGE_PROFILE_PHOTO.getName()) && 
        		((orgPolicy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(zoid)) == null ||
        			((enforcedPhotoViewPermission = orgPolicy.getEnforcedPhotoViewPermission()) == -1 ||
        				enforcedPhotoViewPermission == photoViewPermission)
    			)
        	) 
        {
        	return true;
        }
        throw new IAMException(IAMErrorCode.OP114);
    }
    
    public static boolean isCDNEnabled() {
    	return Configuration.getBoolean("iam.use.cdn", AccountsConfiguration.getConfiguration("iam.cdn", "false"));
    }

    public static User getValidatedUser(String zuid) throws IAMException {
        return getValidatedUser(zuid, false, false);
    }

    public static User getValidatedUser(User user) throws IAMException {
        return getValidatedUser(user, false, false);
    }

    public static User getValidatedUser(String zuid, boolean skipInactive, boolean skipClosed) throws IAMException {
        return getValidatedUser(zuid, skipInactive, skipClosed, false);
    }

    public static User getValidatedUser(String zuid, boolean skipInactive, boolean skipClosed, boolean skipDCMigrated) throws IAMException {
        if (IAMUtil.isValidZid(zuid)) {
            return getValidatedUser(USERAPI.getUserFromZUID(zuid), skipInactive, skipClosed, skipDCMigrated);
        } else {
            throw new IAMException(IAMErrorCode.U101);
        }
    }

    public static User getValidatedUser(User user, boolean skipInactive, boolean skipClosed) throws IAMException {
        return getValidatedUser(user, skipInactive, skipClosed, false);
    }

    /**
     * Order decides the error for a user matching several states: U145 first, then U172, then
     * U120. Real status 5 and status 10 are refused whatever the skip flags; real status 2 and
     * status 9 only unless skipClosed or skipDCMigrated.
     */
    public static User getValidatedUser(User user, boolean skipInactive, boolean skipClosed, boolean skipDCMigrated) throws IAMException {
        if (user != null) {
            if ((!skipClosed && user.getUserRealStatus() == 2) || user.getUserRealStatus() == 5 || (!skipDCMigrated && user.getUserStatus() == 9) || user.getUserStatus() == 10) {
                throw new IAMException(IAMErrorCode.U145);
            }
            else if (user.getUserStatus() == 11) {
                throw new IAMException(IAMErrorCode.U172);
            }
            else if (!skipInactive && (user.getUserStatus() == 0 || user.getUserRealStatus() == 8)) {
                throw new IAMException(IAMErrorCode.U120);
            } else {
                return user;
            }
        } else {
            throw new IAMException(IAMErrorCode.U101);
        }
    }

    public static Org getValidatedOrg(String ZOID) throws IAMException {
        if (!IAMUtil.isValidZid(ZOID)) {
            throw new IAMException(IAMErrorCode.O101);
        }
        Org org = ORGAPI.getOrg(IAMUtil.getLong(ZOID));
        // With this flag off, the org is returned unchecked and may be null.
        if ("true".equals(AppConfiguration.getConfiguration("AaaServer", "enable.org.validation", "true"))) {
            if(org == null) {
                throw new IAMException(IAMErrorCode.O101);
            }
            // Accepts CLIENT accounts or any account type that reports isOrg().
            if (!org.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()) && !AccountType.getAccountType(org.getAccountType()).isOrg()) {
                throw new IAMException(IAMErrorCode.O101);
            }
            if (!org.isActive()) {
                throw new IAMException(IAMErrorCode.O123);
            }
        }
        return org;
    }

    /**
     * Returns -1 when there is no location for the caller's IP, no user agent, or on any error.
     * Otherwise it returns what addTrustedDevice returns.
     */
    public static long addTrustedLocation(User user) {
        try {
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            JSONObject location = SigninUtil.getLocation(com.zoho.accounts.internal.util.Util.getRemoteUserIPAddress(request));

            if (location == null) {
                return -1;
            }

            String userAgent = IAMUtil.getUserAgent(request);
            if (!isValid(userAgent)) {
                return -1;
            }

            JSONObject userAgentJson = SigninUtil.getUserAgentDetails(request, userAgent);
            return SigninUtil.addTrustedDevice(user.getZaid(), user.getZuid(), location, userAgentJson, userAgent);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding user trusted location details", e);
            return -1;
        }
    }

    public static String getUserPropertyValue(String zuid, String propName) throws IAMException {
        if(!IAMUtil.isValidZid(zuid) || !IAMUtil.isValid(propName)) {
            return null;
        }
        List<AccountsProto.Account.User.Properties> userProps = USERAPI.getUserProperties(IAMUtil.getLong(zuid));
        if (userProps == null || userProps.size() < 1) {
            return null;
        }
        // Returns the value of the first property whose name matches exactly.
        for(AccountsProto.Account.User.Properties userProp : userProps) {
            if(userProp.getPropName().equals(propName)) {
                return userProp.getPropValue();
            }
        }
        return null;
    }

    public static int generateRandomSeed(){
        SecureRandom random = new SecureRandom();
        // Always four digits: nextInt(9000) gives 0..8999, so the result is 1000..9999.
        return random.nextInt(9000) + 1000;
    }

    public static boolean isPayloadEncryptionEnabled(){
        return (boolean) AccountsConfiguration.getConfigurationTyped("enable.payload.encryption", false);
    }

    public static String getSensitiveParamValue(HttpServletRequest request, String paramName) {
        if (isPayloadEncryptionEnabled()) {
            SecurityRequestWrapper secRequest = SecurityRequestWrapper.getInstance(request);
            return secRequest.getDecryptedParameter(paramName);
        }
        return request.getParameter(paramName);
    }
    
    public static void initFreemarkerErrorHandlingMode() {

        try {
            String mode = AccountsConfiguration.getConfiguration("blocked.freemarker.builtin.handling.mode",
                "throw_exception").toUpperCase();
            // The value is upper-cased to match the enum constant name. An unknown value throws,
            // gets logged, and leaves the current mode as it was.
            BuiltIn.setErrorHandlingMode(BuiltIn.ErrorHandlingMode.valueOf(mode));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while initing freemarker error handling mode.");
        }
    }

    public static boolean isCaptchaSupportedForSDK(String userAgent, boolean isLoginAPI) {

        if (!IAMUtil.isValid(userAgent)) {
            return false;
        }

        String allowedVersion = null, version = null;
        // Group 1 holds the SDK version and group 2 the platform. When either appears more than
        // once, the last match wins.
        Matcher matcher =  Pattern.compile("Z_IAMSDK/([\\d.]+)|(iOS|Android)/[\\d.]+").matcher(userAgent);
        
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                version = matcher.group(1);
            } else {
				// Builds keys such as "android.captcha.supported.sdk.version", or
				// "ios.apis.captcha.supported.sdk.version" for non-login APIs. With no key set,
				// the result is false.
				allowedVersion = (String) AccountsConfiguration.getConfigurationTyped(
						matcher.group(2).toLowerCase() + (isLoginAPI ? "" : ".apis") + ".captcha.supported.sdk.version",
						null);
            }
        }

        return version != null && allowedVersion != null && Version.parse(version).compareTo(Version.parse(allowedVersion)) >= 0;
    }
    
    public static void validateOrgAndMaximumCountPolicy(String zoid, int size) throws IAMException {
        if(!isValid(zoid)) {
          throw new IAMException(IAMErrorCode.O101);
        }
        long ZOID = IAMUtil.getLong(zoid);
        Org org = ORGAPI.getOrg(ZOID);
        
        if(org == null) {
          throw new IAMException(IAMErrorCode.O101);
        }
        if(org.getOrgStatus() != 1) {
          throw new IAMException(IAMErrorCode.O123);
        }
        OrgPolicy policy = ORGAPI.getOrgPolicy(ZOID);
        long count = ORGAPI.getOrgUsersCount(ZOID, 1);
        count += size;
        // Rejected once the active users plus the new ones reach the limit. With a limit of 10, 7
        // active users and size 3, the count is 10 and O116 is thrown.
        if(policy.getMaxAllowedUsers() <= count) {
          throw new IAMException(IAMErrorCode.O116);
        }
    }

    public static boolean isPanelMovedToAOC(String resource) {
        return (boolean) AccountsConfiguration.getConfigurationTyped("aoc." + resource + ".redirect", false);
    }

    /**
     * Returns null when signing fails, so callers must check before use.
     */
    public static HashMap<String, String> getSystemAuthHeader() {
        try {
            HashMap<String, String> header = new HashMap<>(1);
            header.put("ZS-SystemAuthorization", "SystemAuth "+ SecurityUtil.sign());
            return header;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while generating ISC signature.", e);
        }        
        return null;
    }

    public static void validateServiceMilestone(String serviceName, String agentMilestone) throws IAMException {
        try {
            if(!(boolean) AccountsConfiguration.getConfigurationTyped(AccountsConfiguration.VALIDATE_AGENT_MILESTONES.getConfigName(), false)) {
              return;
            }

            Long requiredAccountsMilestone = getMilestoneInFormat((String) AccountsConfiguration.MINIMUM_REQUIRED_MILESTONE.getValue());
            Long agentCurrentMilestone = getAgentMilestone(serviceName, agentMilestone);

            // An agent with no readable milestone (-1) skips the check only while
            // "skip.least.required.milestone.validation" is true, which is the default. Otherwise
            // -1 is below any required milestone.
            if((agentCurrentMilestone != -1L) || !(boolean) AccountsConfiguration.getConfigurationTyped("skip.least.required.milestone.validation", true)) {
                if(requiredAccountsMilestone != -1L && agentCurrentMilestone < requiredAccountsMilestone) {
                    // A per-service epoch-millisecond time. Until then an outdated agent is let
                    // through.
                    long exclusionDateInMillis= IAMUtil.getLong(AppConfiguration.getConfiguration(serviceName, "milestone.validation.exclusion","-1"));
                    if(exclusionDateInMillis != -1L && System.currentTimeMillis() < exclusionDateInMillis){
                      return;
                    }
                    throw new IAMException(IAMErrorCode.SU102, IAMErrorCode.SU102.getDescription() + " : " + requiredAccountsMilestone);
                }
            }
        }
        catch (IAMException e) {
            throw e;
        }
        catch (ResourceException e) {
            logger.log(Level.WARNING, "Exception while validating milestone", e);
        }
    }

    private static Long getAgentMilestone(String serviceName, String agentMilestone) {
      if(IAMUtil.isValid(serviceName) && !(serviceName.equals("AaaServer")) && IAMUtil.isValid(agentMilestone)) {
          // Keeps the text after the last colon, so "agent:M12_3" becomes "M12_3". AaaServer
          // itself and a blank value give -1.
          agentMilestone = agentMilestone.substring(agentMilestone.lastIndexOf(":")+1);
          return getMilestoneInFormat(agentMilestone);
      }
      return -1L;
    }
    
    /**
     * Strips the leading "M", underscores and dots, then right-pads with zeros to six digits.
     * "M12_3.4" becomes "1234", then "123400". Values without a leading "M" give -1.
     */
    private static Long getMilestoneInFormat(String milestone) {
      if(IAMUtil.isValid(milestone) && (milestone.startsWith("M"))) {
          milestone = milestone.substring(1).replace("_", "").replace(".", "");
          while(milestone.length() < 6) {
             milestone = milestone + "0";
          }
          return IAMUtil.getLong(milestone);
      }
      return -1L;
    }

    public static String getAccountsRedirectUrlForSAC(HttpServletRequest request, boolean isSignin) {
        StringBuilder redirectUrl = new StringBuilder(getIAMURL()).append(request.getContextPath()).append(isSignin ? "/signin" : "/logout").append("?servicename=").append(getIAMServiceName());
        String serviceUrl = request.getParameter("serviceurl");
        if (IAMUtil.isValid(serviceUrl)) {
            try {
                // A relative serviceurl is prefixed with the current server URL. If it cannot be
                // parsed, it is kept as given.
                if (!new java.net.URI(serviceUrl).isAbsolute()) {
                    serviceUrl = getCurrentIAMServerURL(request) + serviceUrl;
                }
            } catch (Exception e) {
                logger.log(Level.FINE, "", e);
            }
            redirectUrl.append("&serviceurl=").append(encode(serviceUrl));
        }
        return redirectUrl.toString();
    }

    public static boolean deleteUserMobileScreenName(User user, String mobileNumber) throws IAMException {
        boolean isMobileDeleted = false;
        try {
            if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
                throw new IAMException(IAMErrorCode.OP117);
            }	

            // Only the user's login mobile can be removed here. Any other number, or none, ends in
            // Z103.
            UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber).GET());
            if(up != null) {
                boolean isLoginMobile = user.getMobileScreenName() != null ? up.getIAMFormatMobile().equals(user.getMobileScreenName().getEmailId()) : false;
                if (isLoginMobile) {
                    // With routing policy flows on, a recovery number cannot be removed if mobile
                    // OTP is an enforced primary mode and the user has no other primary mode.
                    if (up.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue() && AuthFactorUtil.isRoutingPolicyFlowEnabled()) {
                        boolean isUserAllowedToDeleteThisPFAMode = true;
                        List<SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
                        if(primaryModes != null && !primaryModes.isEmpty() && primaryModes.contains(SignInPrimaryModes.MOBILE_OTP)) {
                            isUserAllowedToDeleteThisPFAMode = AuthFactorUtil.isUserHasOtherPFAMode(user, SignInPrimaryModes.MOBILE_OTP, primaryModes);
                        }
                        if(!isUserAllowedToDeleteThisPFAMode) {
                            throw new IAMException(IAMErrorCode.U416);
                        }
                    }
                        
                    if (!WebClientUtil.hasOtherLoginOptions(user, up.getIAMFormatMobile())) {
                        throw new IAMException(IAMErrorCode.MOB503);
                    }
                    // Set before the follow-up deletes, so the finally block clears the user cache
                    // even if one of them fails.
                    isMobileDeleted = Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid(), up.getIAMFormatMobile()).DELETE();
                    // An unverified number is removed completely. A verified recovery number is
                    // removed too for org users whose org disallows password recovery.
                    if(!up.isVerified()) {
                        Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber).DELETE();
                    }
                    else if(up.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue() && user.isOrgUser() && !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName())) {
                        Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber).DELETE();
                    }
                    return true;
                }
            }
            throw new IAMException(IAMErrorCode.Z103, "Invalid Input");
        } 
        catch (IAMException e) {
            throw e;
        } 
        catch (ResourceException e) {
            logger.log(Level.SEVERE, "Exception while deleting user screen name & user mobile", e);
            throw new IAMException(IAMErrorCode.Z101, "Exception while deleting user login number");
        }
        finally {
            if(isMobileDeleted) {
                clearCurrentUserCache(user);
            }
        }
    }

    public static String getDecryptedValue(String identfierValue) throws Exception {
        if (Util.isPayloadEncryptionEnabled()) {
            try {
                // Cached once per thread: later calls return the first decrypted value, whatever
                // identifier they pass.
                if (ThreadLocalObjects.getThreadLocal("decryptedURI") != null) {
                    return (String) ThreadLocalObjects.getThreadLocal("decryptedURI");
                }

                String decryptedData = IAMPayloadEncryptionProvider.getDecryptedData(identfierValue);
                // Only the log field gets the full URI with the identifier replaced by its
                // decrypted form.
                String decryptedURI = IAMUtil.getCurrentRequest().getRequestURI().replace(identfierValue, decryptedData);
                ThreadLocalObjects.addToThreadLocal("decryptedURI", decryptedData);
                LogsThreadLocal.setCustomFields("_c_decrypted_uri", decryptedURI);
                return decryptedData;
            } catch (Exception e) {
                throw e;
            }
        }

        return identfierValue;
    }

    /**
     * How an org user's password stands against the first of the user's password policies:
     * PASSWORD_EXPIRED past the policy's expiry (when checkExpiry is set); when the policy has
     * changed since the password was last checked, PASSWORD_AUTHDOMAIN_MISMATCH for a given
     * password that is weak under it, or PASSWORD_REQUIRED_FOR_AUTHDOMAIN_VALIDATION when no
     * password is given; null otherwise. A null passwordObj is read from the user's record.
     */
    public static IAMStatusCode.StatusCode validatePasswordWithPasswordPolicy(User user, String password, AccountsProto.Account.User.Password passwordObj, boolean checkExpiry) throws IAMException {
        if (user == null || !user.isOrgUser()) {
            return null;
        }
        ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(user.getZaid(), user.getZuid());
        if (passwordObj == null) {
            passwordObj = (AccountsProto.Account.User.Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
        }
        if (pps == null || pps.isEmpty() || passwordObj == null) {
            return null;
        }
        AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = pps.get(0);
        if (checkExpiry) {
            try {
                com.zoho.accounts.internal.AuthUtil.getRemainingDaysOfPasswordExpiry(passwordObj.hasModifiedTime() ? passwordObj.getModifiedTime() : user.getRegisteredTime(), passwordPolicy.getPassExpiry());
            } catch (IAMException e) {
                if (e.getErrorCodeObj() == IAMErrorCode.PP105) {
                    return IAMStatusCode.StatusCode.PASSWORD_EXPIRED;
                }
                throw e;
            }
        }
        if (PasswordValidator.verifyPasswordPolicyHash(passwordPolicy, getUserPropertyValue(user.getZuid(), "_iam_hpp"))) {//No I18N
            return null;
        }
        if (password == null) {
            return IAMStatusCode.StatusCode.PASSWORD_REQUIRED_FOR_AUTHDOMAIN_VALIDATION;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("user", user);//No I18N
        data.put("skip_current_password_history", true);//No I18N
        data.put("skip_minimum_password_age", true);//No I18N
        return new PasswordValidator(password, passwordPolicy, data).isPasswordWeak() ? IAMStatusCode.StatusCode.PASSWORD_AUTHDOMAIN_MISMATCH : null;
    }

    /**
     * The identifier as the lookups take it: decrypted when payload encryption is on, then
     * trimmed and lower-cased.
     */
    public static String normalizeDecryptedIdentifier(String identifier) throws Exception {
        String decrypted = getDecryptedValue(identifier);
        return decrypted == null ? null : decrypted.trim().toLowerCase();
    }

    public static boolean isParamIscSignatureEnabled()
    {
        return AccountsConfiguration.ENABLE_ISCSIGNATURE_IN_PARAM.toBooleanValue();
    }

	public static String getTFACookieName(long zuid)
	{
		return getTFACookieName(String.valueOf(zuid));
	}

	public static String getTFACookieName(String zuid)
	{
		// With the default name, zuid 12345 gives "IAMTFATICKET_12345".
		return AccountsConfiguration.getConfiguration("tfa.cookie.name", "IAMTFATICKET")+"_"+zuid;
	}

     /**
     * This method is used to get user agent for various sign in.
     * @param request
     * @return User-Agent 
     */
    public static String getUserAgentForSignin(HttpServletRequest request)
    {
        String userAgent = request.getHeader("User-Agent");
        if (isValid(userAgent)) {
            userAgent = userAgent.toLowerCase();
            // A scopes parameter takes priority over the cookie. The cookie's appname is used only
            // when that parameter is absent.
            boolean changeProduct = isValid(request.getParameter("scopes"));
            String appName = request.getParameter("appname");
            if (!changeProduct) {
                String cookieData = IAMUtil.getCookie(request, "_scp_tmp");
                if (isValid(cookieData)) {
                    try {
                        cookieData = com.adventnet.iam.CryptoUtil.decrypt("iamsecret", cookieData);
                        JSONObject jsonobj = convertToJson(cookieData);
                        if (jsonobj != null && IAMUtil.isValid(jsonobj.optString("scopes"))) {
                            changeProduct = true;
                            appName = jsonobj.optString("appname");
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
            // The product token is swapped only when the lowercased agent matches the name/version
            // pattern.
            if (changeProduct && isValid(appName))
            {
                if (USERAGENTPATTERN.matcher(userAgent).matches()) {
                    userAgent = userAgent.replaceFirst("[a-z]+/[\\.0-9_]", appName);
                }
            }
        }
        // A missing User-Agent header is returned as null.
        return userAgent;
    }

    /**
     * Sets an encrypted cookie holding the scopes, app name and ticket flag for mobile sign-in
     * @param request
     * @param response
     * @throws ServletException 
     */
    public static void setCookieForMobileSigninAuthToken(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
        // The previous cookie is dropped first, so scopes from an earlier sign-in do not survive a
        // request that carries none.
        IAMUtil.removeCookie(response, "_scp_tmp");
        String scopes[] = request.getParameterValues("scopes");
        boolean setTicketForNativeApps = Boolean.parseBoolean(request.getParameter("getticket"));
        String appName = request.getParameter("appname");
        
        // Without a scopes parameter, request attributes are used instead. There scopes is one
        // comma-separated string, and appname and getticket also come from attributes, replacing
        // the parameter values. The getticket attribute must then be set, since it is read with
        // toString().
        if (!isValid(scopes))
        {
            String scopesArray = (String) request.getAttribute("scopes");
            if (isValid(scopesArray))
            {
                scopes = scopesArray.split(",");
                appName = (String) request.getAttribute("appname");
                setTicketForNativeApps = Boolean.parseBoolean(request.getAttribute("getticket").toString());
            }
        }
        
        if(isValid(scopes))
        {
            try 
            {
                StringBuilder scopebuilder = new StringBuilder();
                
                // For example, scopes {"A","B"} build "A,B," and the trailing-comma removal leaves
                // "A,B".
                for (String scope1 : scopes) {
                    scopebuilder.append(scope1 + ",");
                }
                //Will be having extra "," ,removing the same
                scopebuilder.deleteCharAt(scopebuilder.lastIndexOf(","));
                
                JSONObject jsondata = new JSONObject();
                jsondata.put("getticket", setTicketForNativeApps);
                jsondata.put("scopes", scopebuilder.toString());
                jsondata.put("appname", appName);
                // The JSON keys getticket, scopes and appname, and the "iamsecret" key, must match
                // what getUserAgentForSignin decrypts and reads from the same cookie.
                String cookieData = com.adventnet.iam.CryptoUtil.encrypt("iamsecret", jsondata.toString());
                
                // Whether the cookie is marked secure depends on the serviceurl parameter, not on
                // the current request.
                boolean isSecure = IAMUtil.isSecure(-1L, request.getParameter("serviceurl"));
                IAMUtil.addCookie(response, "_scp_tmp", cookieData, null, -1, isSecure, true);        
            } 
            catch(Exception e) 
            {
                logger.log(Level.SEVERE,"Error while encrypting cookie for mobile signin : ",e);
                throw new ServletException(e);
            }
        }
    }

    public static void setAccessControlHeaders(HttpServletRequest request, IAMResponse response)
	{
		String origin = CrossDomainUtil.getOriginForCORS(request);
		if(!isValid(origin)){
			return;
		}
		// Stores the accepted origin on the request for later handlers.
		request.setAttribute("zoho_cors_trusted_origin",origin);
		response.addHeader("Access-Control-Allow-Origin",origin);
		response.addHeader("Access-Control-Allow-Headers","Content-Type"); 
		response.addHeader("Access-Control-Allow-Methods","POST, OPTIONS"); 
		response.addHeader("Access-Control-Allow-Credentials","true");
		// 172800 seconds lets browsers cache the preflight for 48 hours.
		response.addHeader("Access-Control-Max-Age","172800");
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

	public static DateFormat getDateFormat(boolean mandateTime, boolean isSMSUsecase) throws IAMException
	{
		return getDateFormat(IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), mandateTime, isSMSUsecase);
	}

	public static java.text.DateFormat getDateFormat(User user,String userLang)
	{
		return getDateFormat(user, userLang, "dd MMM yyyy hh:mm a");
	}
}
