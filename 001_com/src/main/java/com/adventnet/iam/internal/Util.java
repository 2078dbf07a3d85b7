/*
 * Static helper hub for an identity and accounts server: handlers and services call it to build
 * IAM URLs, pick locales, date formats and support addresses, send MFA and email-change mails,
 * check paid subscriptions and hosted mailboxes over HTTP, and apply SAML, JWT and sign-in-type
 * rules stored as bit masks. The public static API handles such as SERVICEAPI, USERAPI and ORGAPI
 * start null and must be assigned elsewhere before any method that dereferences them runs. Many
 * lookups (patterns, timezone, country, language and region lists, MX addresses, message
 * templates) are built lazily into static fields on first use. clearCache resets most of them so
 * the next call rebuilds from current configuration. Several methods read per-thread state
 * (current request, user, service, auth tokens) through ThreadLocalObjects or IAMUtil, so they
 * give request-specific answers only on a request thread.
 */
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
import com.adventnet.iam.IAMException;
import com.adventnet.iam.Role;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.csvreader.CsvReader;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.LanguageDetails;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.iam2.rest.ProtoUtil;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Locale;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.adventnet.iam.UserAccount;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AppAccountServiceURI;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserSystemProperties;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.OrgMergeUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.util.RESTUtil;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONArray;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;
import com.zoho.resource.URI;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Objects;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.apache.commons.codec.binary.Hex;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import com.adventnet.iam.OrgPolicy;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.ResourceException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.VO;
import java.net.InetAddress;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;
import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.servlet.SpamMonitor;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.IAMResponse;
import java.io.PrintWriter;
import java.util.Iterator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.servlet.PasswordValidator;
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
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsConstants.MFAPreference;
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
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.iam2.rest.UserAPIRestProtoImpl;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.conf.Configuration;

/**
 * Every member is static; the class is never instantiated and keeps its shared state in the static
 * fields below.
 */
public class Util
{
    /**
     * Filled on the first call to getDefaultPartnerName and getDefaultPartnerDomain and then kept
     * for the life of the JVM; clearCache does not reset either field, so a configuration change
     * to them needs a restart.
     */
    private static String defaultPartnerName = null;
    private static String defaultPartnerDomain = null;

	private static final String DEFAULT_LANG = "en";
    /**
     * Cached result of splitting the supportedauthscopes setting on commas; it stays null while
     * the setting is absent, so the lookup is repeated on every call until a value appears;
     * clearCache nulls it.
     */
    private static String[] supportedAuthScopes = null;
    /**
     * Compiled by isTrustedCSSDomain on first use from trusted.cssdomain.pattern and reused
     * afterwards; clearCache nulls it so a changed pattern is picked up on the next check.
     */
    private static Pattern cssURLDomainPattern = null;
    
    public static final Logger logger = Logger.getLogger(Util.class.getName());
    /**
     * Cached mail template text; getPasswordTemplate fills passwordMailBody lazily, and clearCache
     * sets both bodies back to null so the files are read again.
     */
    public static String confirmMailBody = null;
    public static String passwordMailBody = null;
    
    /**
     * Shared API handles used throughout this class; all start null and are assigned by startup
     * code outside it, so methods such as getIAMURL or getServiceObject throw NullPointerException
     * if called before that happens.
     */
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
	/**
	 * Compiled once by isUserNameBlocked from blocked.user.pattern and reset by clearCache.
	 */
	private static Pattern blockedUsersPattern = null;

    /**
     * Connect timeout of 5,000 ms and read timeout of 60,000 ms, both applied only to the
     * paid-services POST in getUserPaidServices.
     */
    private static int connectionTimeout = 5*1000;
    private static int readTimeout = 60*1000;
    /**
     * Read-only-mode allow list pattern, compiled lazily by isAllowedStatement and nulled by
     * clearCache.
     */
    private static Pattern sqlStatementIDPattern = null;
   
    /**
     * Same text as the key label passed literally to CryptoUtil.encrypt and decrypt in the digest
     * and cookie methods below, so the two must stay equal.
     */
    public static final String IAM_SECRET_KEYLABEL = "iamsecret";
    
    /**
     * Built together by isAdminIP from the admin.ip setting: plain addresses go into the first
     * list, entries containing '-' into the range list; both null means "not built yet", and
     * clearCache nulls both.
     */
    private static List<String> adminIPsCache = null; 
    private static List<String> adminIPsRangeCache = null; 
    /**
     * Matches a lowercase product token, a slash, a version made of digits, dots or underscores,
     * then anything; for example "mozilla/5.0 (x11)" matches while "5.0 mozilla" does not, which
     * gates the rewrite in getUserAgentForSignin.
     */
    private static final Pattern USERAGENTPATTERN =Pattern.compile("[a-z]+/[\\.0-9_]+.*");
    
    public static final String IAM_PROPERTY_PREFIX = "IAM_";
    
    /**
     * Country code to timezone text loaded from countries_timezones.properties; a value can hold
     * several comma-separated timezone IDs, which getCountryCodefromTimeZoneID splits when
     * searching in reverse; clearCache nulls it.
     */
    private static HashMap<String, String> timeZones_Countries =null;
    /**
     * Lower-cased country code to its list of states, loaded once by initializeCountryStates;
     * clearCache does not reset it.
     */
    private static HashMap<String, List<String>> countryVsStates = null;
    
    /**
     * Addresses of the configured mail hosts, the time they were last resolved, a flag that stops
     * overlapping refreshes, and the refresh interval in milliseconds read lazily by
     * isDomainHostedWithMail (default 86,400,000, which is 24 hours).
     */
    public static List<String> mxZohoIPs = null;
    public static long zohoMXIPsLastUpdatedTime = -1L;
	public static boolean isSynchornzingMXIPs = false;
    private static long populatemxipsTimeDifference = -1L;
  
    /**
     * Counter labels passed to AccountsSetup.incrementAuditStats; userAccessDetails increments the
     * first when a sign-in comes from a country other than the registered one.
     */
    public static String numberofsuccessSignInHappenedFromDifferentCountry = "Number of account accessed from different country";
    public static String gettingcountryfromtimezoneforusers = "Getting country from Timezone for users";
	/**
	 * Template name to a pre-filled notification builder, loaded once from redismessage.tpl;
	 * getRedisMessageTemplate hands out the stored builder itself, so the created time it sets
	 * stays on the shared instance.
	 */
	private static HashMap<String, RedisMessageProto.IAMNotification.Builder> templateMap = null;
    
	public static HashMap<String, String> country_code = null;
	/**
	 * Temp token lifetime in seconds, -1 until getTempTokenValidity first computes it; clearCache
	 * does not reset it.
	 */
	private static int tempTokenValidity = -1;

    /**
     * With matches() and the trailing $, the whole trimmed input must be exactly two ASCII
     * letters: "in" and " IN " pass, "IND" and "i1" fail.
     */
    private static final Pattern COUNTRY_CODE_PATTERN = Pattern.compile("[a-zA-Z]{2}$");

	/**
	 * Static resource version string; getVersion fills it lazily and reinitVersion refreshes it
	 * from configuration only.
	 */
	private static String staticVersion = null;

    /**
     * Extra country entries from countries_extra.yml, keyed by code with an "iso3" entry each;
     * loaded once inside getCountryDetailsList under a lock on this map.
     */
    private static Map<String, Map> extraCountriesMap = new HashMap<>();
    /**
     * 5 * 60 * 1000 = 300,000 ms, which is five minutes.
     */
    public static  final int MFA_AUDIT_MEMCACHE_VALIDITY = 5 * 60 * 1000;
	/**
	 * Upper-cased timezone ID to the JDK's own spelling, built once by getFormattedTimezoneID.
	 */
	private static Map<String, String> validTimeZoneIDMapping = null;
    /**
     * Stays empty until getIAMRegionDetails builds it from regiondetails.yml; the empty length is
     * what triggers that build.
     */
    private static JSONObject regionDetails = new JSONObject();
    /**
     * Data-centre key to the list of country codes it serves, filled once from country_details.yml
     * by initIAMCountryDetails.
     */
    private static Map<String, List<String>> countryDetails = new HashMap<>();

    static final int MAX_ENTRIES = 5000;
    static final int EVICTION_BATCH_SIZE = 500;
    static final int AUDIT_CACHE_VALIDITY = 15 * 60 * 1000;
    /**
     * Remembers when each sign-in failure key was last audited, holding at most 5,000 keys,
     * evicting 500 at a time and expiring entries after 15 minutes; passwordVerifyFailureAudit
     * uses it to audit a repeated failure at most once per window.
     */
    private static final LRUCacheMap<String, Long> AUDITHASH = new LRUCacheMap<>(MAX_ENTRIES, EVICTION_BATCH_SIZE, AUDIT_CACHE_VALIDITY, TimeUnit.MILLISECONDS);
    /**
     * Two rows of three captcha sizes filled once by getCaptchaImageSizes; never reset by
     * clearCache.
     */
    private static int[][] captchaSizes;
    /**
     * Service ID text to service name for the org-based services, built lazily by
     * getOrgBasedServices and nulled by clearCache.
     */
    private static Map<String, String> orgModelServiceIdVsServiceName = null;
    /**
     * Mail type chosen most recently by the MFA and TFA notification methods; being static, its
     * value is shared by every thread.
     */
    static SendMail.MailType mailtype = null;
    /**
     * Sorted timezone lists built lazily from timezone_list.yml; an empty list means "not built",
     * and clearCache swaps in new empty lists so the next getter rebuilds them.
     */
    private static ArrayList<TimeZoneDetails> groupedTimeZoneMeta = new ArrayList<>();
    private static ArrayList<TimeZoneDetails> timeZoneDetailsMeta = new ArrayList<>();
    /**
     * Same value as IAM_PROPERTY_PREFIX; appendIAMPropertyPrefix uses the literal rather than
     * either constant.
     */
    public static final String PREFIX = "IAM_";

	public static Service getCurrentService()
	{
		// Returns whatever setCurrentService stored for the current thread, so it only reflects a
		// service set earlier on the same request thread.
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
		// Kept for callers of the old name; it simply returns ClientPortalUtil's current ZAID.
		return ClientPortalUtil.getCurrentZAID();
	}
	
	public static Properties getResponseAsProperties(String url)
	{
		// Uses 30,000 ms for both connect and read timeouts and sends no extra headers.
		return getResponseAsProperties(url,30000,null); // No I18N
	}
	
	public static Properties getResponseAsProperties(String url,int timeout,Map<String,String> headers)
	{
		// The single timeout is used both for connecting and for reading the response.
		return getResponseAsProperties(url,timeout,timeout,headers);
	}
	
	/**
	 * Fetches a URL and parses the response body as Java properties (key=value lines). Any
	 * failure, from a bad URL to a timeout or unreadable body, is logged and the method still
	 * returns a Properties object, possibly empty, never null.
	 */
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
			// Asks the server to close the connection after the response instead of keeping it
			// alive for reuse.
			uc.setRequestProperty("Connection","close"); // No I18N
			if(headers != null && !headers.isEmpty())
			{
				for(String key : headers.keySet()){
					uc.addRequestProperty(key,headers.get(key));
				}	
			}
			uc.setConnectTimeout(timeout);
			// Passing -1 leaves the connection's default read timeout in place.
			if(responseTimeOut != -1) {
				uc.setReadTimeout(responseTimeOut);
			}
			ic = uc.getInputStream();
			// Properties.load reads the stream to its end; if parsing fails halfway, the keys read
			// so far remain in props and are returned.
			props.load(ic);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,null,e);
		}
		finally
		{
			// The stream is closed in finally so it is released on both the success and failure
			// paths; a close failure is only logged.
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
		// The code is lower-cased before the lookup, so "FR" and "fr" give the same answer; a null
		// code throws NullPointerException.
		return I18NUtil.getAllSupportedLanguages().contains(lang.toLowerCase());
	}
	
	/**
	 * Builds a query fragment where every non-null value becomes "&key=value" with the value
	 * URL-encoded and the key left as is; {a:"x y", b:null} gives "&a=x+y". The result always
	 * starts with '&' unless the map is empty, in which case it is "".
	 */
	public static String convertToParams(Map map)
	{
		String params ="";
		Set keys = map.keySet();
		
		for(Object key : keys)
		{
			Object value = map.get(key);
			if(value != null)
			{
				params += "&"+key+"="+encode(value.toString()); // No I18N
			}
		}
		
		return params;
	}
	
	/**
	 * Copies every non-null map value into props as its toString form, overwriting existing keys,
	 * and returns the same props object; map keys must be Strings or the loop variable cast fails.
	 */
	public static Properties copy(Properties props,Map map)
	{
		Set<String> m = map.keySet();
		for (String name : m)
		{
			Object value = map.get(name);
			if(value != null)
			{
				props.setProperty(name,value.toString()); 
			}
			
		}
		return props;
	}
	
	/**
	 * Form-encodes in UTF-8, so "a b&c" becomes "a+b%26c"; a null input yields the literal text
	 * "null", and if encoding throws, the input is returned unencoded.
	 */
	public static String encode(String input)
	{
		try
		{
			return input == null ? "null" : URLEncoder.encode(input,"UTF-8"); // No I18N
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,null,e);
			return input;
		}
	}
	/**
	 * Keeps the last two dot-separated labels of the host: "mail.eu.example.com" gives
	 * "example.com". With only one dot the second lastIndexOf returns -1 and the whole host is
	 * returned, as it is when there is no dot.
	 */
	public static String getSubDomain(String domain)
    {
		 domain = IAMUtil.getDomain(domain);
		 int index = domain.lastIndexOf('.'); // No i18N
         index = index != -1 ? domain.lastIndexOf('.',index-1) : index;
         return index != -1 ? domain.substring(index+1) : domain;
    }
	/**
	 * Returns the registrable domain two URLs have in common, or null. Equal IP hosts return the
	 * IP; otherwise the public-suffix list decides when both hosts sit under a known suffix, and a
	 * naive last-two-labels match is used when they do not or when that check throws. Any other
	 * exception yields null.
	 */
	public static String getMatchedDomainForURLs(String url1,String url2)
    {
		try{
	        String domain = null;
	        if(isValid(url1) && isValid(url2))
	        {
	            url1 = IAMUtil.getDomain(url1);
	            url2 = IAMUtil.getDomain(url2);
	            // Identical IP hosts are treated as a match on their own, since IP addresses have
	            // no public suffix to compare.
	            if( url1.equals(url2) && IAMUtil.isIP(url1)){
	            	return url1;
	            }
	    		try{
	    			// Both hosts must be under a public suffix; then only equal top private
	    			// domains match, so "a.shop.co.uk" and "b.shop.co.uk" give "shop.co.uk" while
	    			// "shop.co.uk" and "other.co.uk" give null.
	    			if(InternetDomainName.from(url1).isUnderPublicSuffix() && InternetDomainName.from(url2).isUnderPublicSuffix())
		    		{
	    				String firstDomain =  InternetDomainName.from(url1).topPrivateDomain().toString();
	    				return firstDomain.equals( InternetDomainName.from(url2).topPrivateDomain().toString()) ? firstDomain : null;
		    		}
	    		}catch(Exception e){
	    			logger.log(Level.WARNING,"Exception while getting matched domain for URLs",e);// No I18N
	    		}
	            // Fallback: take the last two labels of the first host ("a.b.c" gives "b.c"); the
	            // second host must equal it or end with "." plus it. A first host with a single
	            // dot is used whole because the inner lastIndexOf returns -1.
	            int tmpDomainIdx = url1.lastIndexOf('.');
	            if(tmpDomainIdx > 0)
	            {
	                tmpDomainIdx = url1.lastIndexOf('.',tmpDomainIdx-1);
	                domain = url1.substring(tmpDomainIdx+1);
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
		// A value is valid when non-null and not equal to the strings "null" or ""; non-String
		// objects never equal those strings, so any non-null object passes.
		return value != null && !value.equals("null") && !value.equals("");
	}
	public static boolean isValidMap(Map<?, ?> value)
	{
    	 return value != null && !value.isEmpty() ;
	}
	
    /**
     * True only when the text parses as a JSON object; a JSON array or malformed text raises
     * JSONException and returns false.
     */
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
		// Reads the JVM system property, defaulting to "AaaServer", which the service lookups
		// below also use as the fallback service.
		return System.getProperty("com.adventnet.servicename", "AaaServer"); // No I18N
	}

	/**
	 * Loads the password mail template on first use from the password.template setting, defaulting
	 * to template/password.tpl under the IAM path. A load failure leaves the body null and the
	 * load is retried on the next call; clearCache forces a reload.
	 */
	public static String getPasswordTemplate()
	{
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

	/**
	 * With the new announcement flow the prefix comes from DataHandler; otherwise it is fixed, so
	 * announcement "x" gives "/accounts/preannouncement/x/next".
	 */
	public static String getNextPreAnnouncementUrl(String announcementName) {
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
    	Service service = SERVICEAPI.getService(getIAMServiceName());
        return service.getWebUrl();
    }
	
	/**
	 * The serviceurl parameter wins over backtourl; the chosen value and the servicename parameter
	 * then go through getBackToURL to produce the app URL.
	 */
	public static String getReferrer(HttpServletRequest request)
	{
		String referrer  = request.getParameter("serviceurl");
		String serviceName = request.getParameter("servicename");
		referrer =referrer == null ? request.getParameter("backtourl") : referrer;
		return getBackToURL(serviceName,referrer);
	}

    public static String getServerUrl(HttpServletRequest req)
    {
    	return getCurrentIAMServerURL(req);
	}

    public static boolean https()
    {
		// Depends on getIAMURL, so on a client-portal thread without a request the relative
		// fallback makes this false.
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
		// Refreshes the static version from configuration only; the version file is not re-read,
		// and an absent setting keeps the old value.
		reinitVersion();
    	OAuthUserProfile.clearOAuthTrustedUrlPattern();
    	OAuth2Util.clearOAuthNamingPattern();
    	BruteForceController.reinit();
    	com.zoho.accounts.internal.util.Util.initialConfigurations();
		// New empty lists make the size()==0 checks in the timezone getters true again, so the
		// next call rebuilds them from timezone_list.yml.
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
		// Calls getIAMURL, so SERVICEAPI (or, on a client-portal server, the current request) must
		// be available when the cache is cleared.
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
	/**
	 * Appends each element's toString plus the delimiter, then removes one trailing delimiter:
	 * ["a","b"] with ";" gives "a;b". An empty list gives "", a null list gives "", and a null
	 * element throws NullPointerException.
	 */
	public static String getListAsString(List strList, String delim)
	{
		if(strList!=null)
		{
			String listStr = "";
			for(Object tmpName:strList)
			{
				listStr += tmpName.toString()+delim; // No i18N
			}
			return listStr.endsWith(delim) ? listStr.substring(0,listStr.length()-delim.length()): listStr;
		}
		return "";
	}
    /**
     * Builds the grouped timezone list once. The YAML "groups" map has a representative ID per key
     * with its member IDs under "group"; each becomes one TimeZoneDetails. Every ID not grouped
     * and not in "compressed_excluded" is then added alone, and the list is sorted. If the file
     * cannot be read, groups are empty and every JVM ID is listed individually.
     */
    private static synchronized void constructCompressedTimeZoneList() {
        // Checked again inside the synchronized method so a thread that waited for the lock does
        // not append a second copy.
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
                // Members and the representative are added to the exclusion list so the later pass
                // over JVM IDs does not list them a second time.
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
     * Builds the full list once: all JVM timezone IDs minus those under "excluded_list" in
     * timezone_list.yml, sorted; a file read failure means nothing is excluded.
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

    /**
     * Returns fresh TimeZoneDetails copies with localized names so the cached entries keep their
     * original names. The key is "IAM.TIMEZONE.DISPLAYNAME." plus the name with each run of / \ #
     * ? ( ) & or spaces replaced by one dot, upper-cased: "Asia/Kolkata" gives
     * "...DISPLAYNAME.ASIA.KOLKATA". A missing message starts with "???" plus the key, so the
     * original name is kept.
     */
    public static ArrayList<TimeZoneDetails> getCompressedTimeZoneDetailsList(String lan) {
        // The unsynchronized size check keeps the common path lock-free; the synchronized builder
        // repeats the check.
        if (groupedTimeZoneMeta.size() == 0) {
            constructCompressedTimeZoneList();
        }
        // An unsupported or empty language falls back to the first supported language, so the
        // messages are always looked up in a supported locale.
        lan = getSupportedLanguageCode(lan);
        ArrayList<TimeZoneDetails> retArray = new ArrayList();
        for(TimeZoneDetails timezoneDetails : groupedTimeZoneMeta){
            TimeZoneDetails local = new TimeZoneDetails(timezoneDetails.data);
            String disp = I18NUtil.getMessage(I18NUtil.getLocale(lan), "IAM.TIMEZONE.DISPLAYNAME." + timezoneDetails.getDisplayName().replaceAll("[/\\\\#\\?\\s\\(\\)&]+",".").toUpperCase());
            if(!disp.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")) {
                local.setDisplayName(disp);
            }
            retArray.add(local);
        }
        return retArray;
    }

    /**
     * Same localization as the compressed list but over every non-excluded timezone.
     */
    public static ArrayList<TimeZoneDetails> getAllTimeZoneDetailsList(String lan) {
        if (timeZoneDetailsMeta.size() == 0) {
            constructAllTimeZoneList();
        }

        lan = getSupportedLanguageCode(lan);

        ArrayList<TimeZoneDetails> retArray = new ArrayList();
        for(TimeZoneDetails timezoneDetails : timeZoneDetailsMeta){
            // Copies the data map into a new HashMap before wrapping it, so the localized entry
            // has its own map rather than sharing the cached one.
            Map<String, Object> localDataMap = new HashMap();
            localDataMap.putAll(timezoneDetails.data);
            TimeZoneDetails local = new TimeZoneDetails(localDataMap);
            String disp = I18NUtil.getMessage(I18NUtil.getLocale(lan), "IAM.TIMEZONE.DISPLAYNAME." + timezoneDetails.getDisplayName().replaceAll("[/\\\\#\\?\\s\\(\\)&]+",".").toUpperCase());
            if(!disp.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")) {
                local.setDisplayName(disp);
            }
            retArray.add(local);
        }
        return retArray;
    }

    /**
     * Lists every ISO country with lower-case alpha-2 and alpha-3 codes, a name from
     * "IAM.COUNTRY.<CODE>" falling back to the JDK name in the requested language, and its ISD
     * code. Extra countries from the YAML file are appended and the whole list is sorted. Any
     * exception, such as a code with no alpha-3 form, makes the method return null.
     */
    public static ArrayList<CountryDetails> getCountryDetailsList(String lan) {
        ArrayList<CountryDetails> retArray = new ArrayList();
        try {
            Locale language = I18NUtil.getLocale(lan);
            String[] countries = Locale.getISOCountries();

            for (String country : countries) {
                Locale cnLocale = new Locale(lan, country);
                CountryDetails cd = new CountryDetails(cnLocale.getCountry().toLowerCase(), cnLocale.getISO3Country().toLowerCase(), I18NUtil.getMessageOrDefaultWithLocale(language, "IAM.COUNTRY." + cnLocale.getCountry().toUpperCase(),cnLocale.getDisplayCountry(language)),
                        SMSUtil.getISDCode(cnLocale.getCountry().toLowerCase()));
                retArray.add(cd);
            }

            // Double-checked load: the outer test avoids locking once filled, and the inner test
            // stops a second thread from reloading. If the file cannot be read the map stays empty
            // and the load is tried again on the next call.
            if (extraCountriesMap.isEmpty()) {
                synchronized(extraCountriesMap) {
                    if (extraCountriesMap.isEmpty()) {
                        try(InputStream file = new FileInputStream(Main.getIAMPath()+"/locale/countries_extra.yml")) {
                            extraCountriesMap = (Map<String, Map>) new Yaml().load(file);
                        } catch(Exception e) {
                            logger.log(Level.WARNING, "@@@ Exception in Reading countries_extra.yml", e);
                        }
                    }
                }
            }

            for(String iter : extraCountriesMap.keySet()) {
                Map<String, String> map = (Map<String, String>) extraCountriesMap.get(iter);     
                // Extra codes are not among Locale.getISOCountries, so their names come only from
                // the message bundle, without a JDK fallback.
                CountryDetails cd = new CountryDetails(iter.toLowerCase(), map.get("iso3").toLowerCase(), I18NUtil.getMessage(language, "IAM.COUNTRY." + iter.toUpperCase()), SMSUtil.getISDCode(iter));
                retArray.add(cd);
            }
            Collections.sort(retArray);
            return retArray;
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
        return null;
    }

    /**
     * Parses support.languagewithvariant, a comma list of entries
     * "lang[-Name][_variant[-VariantName]]". The key is "lang" or "lang-VARIANT" with the variant
     * upper-cased; the label is the given name or the language's own JDK name, followed by
     * "(VariantName)" or "(variant)". "zh-Chinese_tw-Taiwan" gives key "zh-TW" and label
     * "Chinese(Taiwan)"; "pt_br" gives "pt-BR" and "português(br)". The first entry for a key
     * wins; malformed entries are logged and skipped.
     */
    public static HashMap<String, LanguageDetails> getConfiguredLanguageMap() {
        String countryCode = AccountsConfiguration.getConfiguration("support.languagewithvariant", "");
        if (IAMUtil.isValid(countryCode)) {
            HashMap<String, LanguageDetails> configuedLanguage = new HashMap();
            String[] codes = countryCode.split(",");
            for (String code : codes) {
                if (IAMUtil.isValid(code)) {
                    try {
                        String[] cs = code.split("_");
                        String[] variant = cs.length > 1 ? cs[1].split("-") : null;
                        String[] lString = cs[0].split("-");
                        String lCode = cs.length >= 2 ? lString[0] + "-" + variant[0].toUpperCase() : lString[0];
                        if (!configuedLanguage.containsKey(lCode)) {
                            if (lString.length > 1) {
                                configuedLanguage.put(lCode, new LanguageDetails(lCode, cs.length >= 2 ? lString[1] + "(" + (variant.length > 1 ? variant[1] : variant[0]) + ")" : lString[1]));
                            }
                            else {
                                Locale local = new Locale(cs[0]);
                                configuedLanguage.put(lCode, new LanguageDetails(lCode, cs.length >= 2 ? local.getDisplayLanguage(local) + "(" + (variant.length > 1 ? variant[1] : variant[0]) + ")" : local.getDisplayLanguage(local)));
                            }
                        }
                    } catch(Exception e) {
                        logger.log(Level.WARNING, "Rejected languge code: " + code + " exception : ", e);
                    }
                }
            }
            return configuedLanguage;
        }
        return new HashMap();
    }

    /**
     * Collects languages from the ISO list and then from available JDK locales whose tags pass
     * isValidLanguageTag. Each name comes from "IAM.LANGUAGECODE.<LOCALE>" in that language, and
     * languages other than the default also carry their name in the default language. Tags from
     * iam.excluded.langauges are removed, configured variant languages are added only if absent,
     * and the result is sorted.
     */
    public static ArrayList<LanguageDetails> getLanguageDetails() {
        Locale[] localLangs = Locale.getAvailableLocales();
        String[] isoLangs = Locale.getISOLanguages();
        HashMap<String, LanguageDetails> map = new HashMap();

        for (String lan : isoLangs) {
            Locale loc = new Locale(lan);
            String languageTag = loc.toLanguageTag();
            // ISO languages are added first and later sources never overwrite an existing tag, so
            // for a duplicate tag the earlier entry's names are the ones shown.
            if (!map.containsKey(languageTag)) {
                String languageName = I18NUtil.getMessageOrDefaultWithLocale(loc, "IAM.LANGUAGECODE." + loc.toString().toUpperCase(), loc.getDisplayName(loc));
                map.put(languageTag, loc.getLanguage().equalsIgnoreCase(I18NUtil.getDefaultLanguage())? new LanguageDetails(languageTag, languageName): new LanguageDetails(languageTag, languageName, I18NUtil.getMessageOrDefaultWithLocale(new Locale(I18NUtil.getDefaultLanguage()), "IAM.LANGUAGECODE." + loc.toString().toUpperCase(), loc.getDisplayName())));
            }
        }

        for (Locale loc : localLangs) {
            String languageTag = loc.toLanguageTag();
            if (isValidLanguageTag(languageTag) && !map.containsKey(languageTag)) {
                String languageName = I18NUtil.getMessageOrDefaultWithLocale(loc, "IAM.LANGUAGECODE." + loc.toString().toUpperCase(), loc.getDisplayName(loc));
                map.put(languageTag, loc.getLanguage().equalsIgnoreCase(I18NUtil.getDefaultLanguage())? new LanguageDetails(languageTag, languageName): new LanguageDetails(languageTag, languageName, I18NUtil.getMessageOrDefaultWithLocale(new Locale(I18NUtil.getDefaultLanguage()), "IAM.LANGUAGECODE." + loc.toString().toUpperCase(), loc.getDisplayName())));
            }
        }
        List<String> langExcludeMap = (List<String>) AccountsConfiguration.getConfigurationTyped("iam.excluded.langauges", new ArrayList<String>());
        if(!langExcludeMap.isEmpty()){
            map.keySet().removeAll(langExcludeMap);
        }
        HashMap<String, LanguageDetails> langMap = getConfiguredLanguageMap();
        for (String key : langMap.keySet() ) {
            if(!map.containsKey(key)){
                map.put(key, langMap.get(key));
            }
        }

        ArrayList<LanguageDetails> langList = new ArrayList(map.values());
        Collections.sort(langList);
        return langList;
    }

    /**
     * Accepts a two-letter tag such as "fr" or a five-character tag containing a dash such as
     * "en-US"; "zh-Hant" (seven characters) or "fil" are rejected.
     */
    public static boolean isValidLanguageTag(String languageTag){
        if(IAMUtil.isValid(languageTag)) {
            if(languageTag.length() == 5 && languageTag.contains("-") || languageTag.length() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initializes the map on first use and looks the code up lower-cased; the returned value is
     * the raw text from the file and may list several comma-separated zone IDs. A null code throws
     * NullPointerException.
     */
    public static String countryToTimeZone(String country_Code) {
        if(timeZones_Countries == null){
    	   initCountryToTimeZone();
    	}
        return timeZones_Countries.get(country_Code.toLowerCase());
    }
    
    /**
     * Reads countries_timezones.properties and keeps lines with exactly one '=' as code to
     * timezone text. The map is filled in a local variable and published only at the end, so
     * readers never see a half-built map; a failure leaves the field null and is logged.
     */
    private static synchronized void initCountryToTimeZone() {
    	try {
            if(timeZones_Countries == null){
                String timezone = Main.loadAsString(Main.getIAMPath() + "/locale/countries_timezones.properties");
                String[] timezones = timezone.split("\n");
                HashMap<String,String> temp = new HashMap<String, String>();
                for(String tz : timezones){
                    String[] tt = tz.split("=");
                    if(tt.length == 2){
                        temp.put(tt[0], tt[1]);
                    }
                }
                timeZones_Countries = temp;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
    }
     
    /**
     * Reverse lookup: scans every country's comma-separated zone list and returns the first
     * country whose list contains the ID, ignoring case and surrounding spaces. When a zone is
     * listed under several countries, HashMap iteration order picks the winner. A null ID or load
     * failure returns null.
     */
    public static String getCountryCodefromTimeZoneID(String timeZoneID){
        try{
            if(timeZones_Countries == null){
                initCountryToTimeZone();
            }
            if(timeZones_Countries != null){
                for (Map.Entry<String, String> tzID : timeZones_Countries.entrySet()) {
                    String[] tzIDs =tzID.getValue().split(",");
                    for(String tzid:tzIDs){
                        if(timeZoneID.equalsIgnoreCase(tzid.trim())){
                            return tzID.getKey();
                        }
                    }
                }
            }
        }catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
        return null;
    }

    /**
     * Returns -1 for null, "null", "" or text that is not a whole long number, so callers cannot
     * tell "-1" input apart from invalid input.
     */
    public static long getLong(String str)
    {
        try {
            return isValid(str) ? Long.parseLong(str): -1;
        } catch( NumberFormatException ex){
            return -1;
        }
    }

    public static long ZUID( HttpServletRequest request)
    {
        return Util.getLong( request.getParameter( "IAM_ZUID" ));
    }

    /**
     * The delimiter is a regular expression, so "." or "|" must be escaped by the caller. A null
     * delimiter becomes "", which splits "ab" into ["a","b"]. The result is a mutable ArrayList; a
     * null input string gives null.
     */
    public static List getStringAsList( String roleStr, String delim)
    {
        if( roleStr == null)
        {
            return null;
        }
        delim = delim == null? "": delim;
        String[] rs = roleStr.split( delim );

        List li = new ArrayList( Arrays.asList( rs ));
        return li;
    }

    /**
     * Despite the name this returns the local part: "jo@host" gives "jo", text without '@' is
     * returned whole, and invalid input gives null.
     */
    public static String hostName( String emailId)
    {
        if( !isValid( emailId))
        {
            return null;
        }
        int index = emailId.indexOf('@');
        if( index == -1)
        {
            return emailId;
        }
        return emailId.substring( 0, index);
    }

    public static String getEmailDoamin( String emailId)
    {
        if( !IAMUtil.isValidEmailId( emailId))
        {
            return null;
        }
        int idx = emailId.indexOf('@');
        idx = idx !=-1? idx+1: 0;
        return emailId.substring( idx);
    }

    /**
     * Strips the four dashes from a random UUID, leaving 32 hexadecimal characters, for example
     * "123e4567e89b12d3a456426614174000".
     */
    public static String generateDashFreeUUID()
    {
        String uuid = UUID.randomUUID().toString();
        int dashIndex = uuid.indexOf('-');
        int prevDashIndex = 0;
        StringBuilder sb = new StringBuilder();
        while( dashIndex > -1)
        {
            sb.append( uuid.substring(prevDashIndex, dashIndex));
            prevDashIndex = dashIndex+1;
            dashIndex = uuid.indexOf('-', prevDashIndex);
        }
        // the segment after the last dash
        sb.append( uuid.substring(prevDashIndex));
        return sb.toString();
    }

    /**
     * If no role cache exists yet, initializes roles once and reads the cache again; an
     * initialization failure is logged and the result may still be null.
     */
    public static Map<String, Role> getRoleCache() {
        Map<String, Role> roleCache = ProtoUtil.getRoleCache();
        if (roleCache == null) {
            try {
                ProtoUtil.initRoles();
            } catch (IAMException ex) {
                logger.log(Level.WARNING, null, ex);
            }
            roleCache = ProtoUtil.getRoleCache();
        }
        return roleCache;
    }

    /**
     * Null, blank or unsupported codes fall back to the first entry of the supported-language
     * list, or to "en" if that list is null or empty; a supported code is returned unchanged.
     */
    public static String getSupportedLanguageCode(String language) {
        if(language == null || language.trim().isEmpty() || !isLanguageSupported(language)){
            List<String> list = I18NUtil.getAllSupportedLanguages();
            language = list!= null&&list.size()>0?list.get(0):"en";
        }
        return language;
    }

    public static String getCharacterSet(String language) {
        language = getSupportedLanguageCode(language);
        // The language is normalized first, so only a supported "ja" gets the ISO-2022-JP charset;
        // every other language gets UTF-8.
        if(language.equals("ja")){
            return "ISO-2022-JP";
        }
        return "UTF-8";
    }

    public static Locale getLocale(HttpServletRequest request)
    {
        return getLocale(request, false);
    }
    /**
     * Picks the locale in this order: the service_language parameter as "lang_COUNTRY", then the
     * current user's language and country, then the browser's request locale. Unless isJDK is true
     * the language is replaced by a supported one; "fr_CA" becomes Locale("fr","CA") when French
     * is supported, otherwise the first supported language with "CA".
     */
    public static Locale getLocale(HttpServletRequest request, boolean isJDK)
    {
        String service_language = request.getParameter("service_language");
        String language = "";
        String country = "";
        if(service_language == null ||service_language.equals("null"))
        {
            User user = IAMUtil.getCurrentUser();
            language = user!= null?user.getLanguage():null;
            country = user!=null?user.getCountry():null;
        }
        else
        {
            // Only the first two underscore parts are used, so "zh_TW_x" gives language "zh" and
            // country "TW".
            String[] service_lang = service_language.split("_");
            language = service_lang[0];
            if(service_lang.length>1)
            {
                country=service_lang[1];
            }
        }
        Locale myLocale=null;
        if(language==null || language.trim().isEmpty())
        {
            myLocale = request.getLocale();
            language = myLocale.getLanguage();
            country = myLocale.getCountry();
            language = isJDK?language:getSupportedLanguageCode(language);
            myLocale = new Locale(language, country);
        }
        else
        {     
            language = isJDK?language:getSupportedLanguageCode(language);
            myLocale = new Locale(language, country);
        }
        return myLocale;
    }

    // @deprecated use I18NUtil.getMessage(locale, key, args)
    @Deprecated
    public static String getI18NMsg(HttpServletRequest request, String key, Object... params) {
        // The request argument is ignored; the locale is whatever I18NUtil.getMessage(key, params)
        // chooses.
        return I18NUtil.getMessage(key, params);
    }
    
    // @deprecated use I18NUtil.getMessage(locale, key, args)
    @Deprecated
    public static String getI18NMsg(String language, String key, Object... params)
    {
        return I18NUtil.getMessage(I18NUtil.getLocale(language), key, params);
    }

    public static String getDefaultPartnerName() {
        // An app resource property takes precedence over the configuration value; the chosen name
        // is cached until restart.
        if(defaultPartnerName == null){
            String name = AccountsSetup.getInstance().appResourcesSetProperty("partneraccount.defaultname");
            defaultPartnerName = name != null? name : AccountsConfiguration.getConfiguration("partneraccount.defaultname", "Examplecorp");
        }
        return defaultPartnerName;
    }
    public static String getDefaultPartnerDomain() {
        if(defaultPartnerDomain == null){
            String domain = AccountsConfiguration.getConfiguration("partneraccount.defaultdomain", "examplecorp.example");
            defaultPartnerDomain = domain;
        }
        return defaultPartnerDomain;
    }

    /**
     * Reads the first uploaded file from the MULTIPART_FORM_REQUEST request attribute as text; no
     * upload or any read error gives null.
     */
    public static String getStringFromUploadedFile(HttpServletRequest request) {
        String fileStr = null;
        try {
            ArrayList<UploadedFileItem> filesList = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
            if(filesList != null && filesList.size() > 0) {
                File f= filesList.get(0).getUploadedFile();
                fileStr = SecurityUtil.getFileAsString(f);
            }
        } catch (Exception fue) {
            logger.log(Level.WARNING, null, fue);
        }
        return fileStr;
    }

    /**
     * Opens the first uploaded item whose file still exists on disk. The caller owns the returned
     * stream and must close it; null means no usable upload.
     */
    public static InputStream getUploadedFile(HttpServletRequest request) {
        InputStream is = null;
        try {
            if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                ArrayList<UploadedFileItem> fileitemlist = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
                if (fileitemlist != null) {
                    for (UploadedFileItem uploadedFileItem : fileitemlist) {
                        File f = uploadedFileItem.getUploadedFile();
                        if(f != null && f.exists()){
                            is = new FileInputStream(f);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null,e);
        }
        return is;
    }

    /**
     * Like the overload above, but only items whose form field name equals fileName are
     * considered.
     */
    public static InputStream getUploadedFile(HttpServletRequest request, String fileName) {
        InputStream is = null;
        try {
            if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                ArrayList<UploadedFileItem> fileitemlist = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
                if (fileitemlist != null) {
                    for (UploadedFileItem uploadedFileItem : fileitemlist) {
                        if(uploadedFileItem.getFieldName().equals(fileName)){
                            File f = uploadedFileItem.getUploadedFile();
                            if(f != null && f.exists()){
                                is = new FileInputStream(f);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null,e);
        }
        return is;
    }

    /**
     * Only the first uploaded file that exists is examined. An .xml file is parsed namespace-aware
     * with external entities turned off, and the text of its first xmldsig X509Certificate element
     * is wrapped in PEM BEGIN and END lines. Any other file is read whole and returned as is.
     * Parse or read errors are logged and give null.
     */
    public static String getSAMLPublicKeyFromUploadedFile(HttpServletRequest request) {
        String publickey = null;
        InputStream is= null;
        BufferedReader reader = null;
        try {
            if(request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
                if(filesList != null){
                    for (UploadedFileItem uploadedFileItem : filesList) {
                        File f= uploadedFileItem.getUploadedFile();
                        if(f !=null && f.exists()){
                            String fileName = f.getName();
                            if((fileName != null) && (fileName.endsWith(".xml"))) {
                                Properties dbfFeatures = new Properties();
                                dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
                                dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
                                dbfFeatures.put("http://xml.org/sax/features/namespaces", true);
                                DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
                                is = new FileInputStream(f);
                                Document document = docBuilder.parse(is);
                                NodeList nl = (document != null)?document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","X509Certificate") : null;
                                if(nl != null && !"".equals(nl)) {
                                    Node node = nl.item(0);
                                    if(node!= null && node.getTextContent()!=null && !node.getTextContent().isEmpty()){
                                        publickey = "-----BEGIN CERTIFICATE-----\n" + node.getTextContent() + "\n-----END CERTIFICATE-----";
                                    }
                                }
                                // The loop stops at the first .xml file whether or not a
                                // certificate was found in it.
                                break;
                            }
                            else{
                                // Reads the non-XML file in 1,024-character chunks until read
                                // returns -1, appending each chunk in order.
                                StringBuffer fileData = new StringBuffer(1000);
                                char[] buf = new char[1024];
                                int numRead = 0;
                                reader = new BufferedReader(new FileReader(f));
                                while((numRead=reader.read(buf)) != -1){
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
        } catch(Exception e) {
            logger.log(Level.WARNING,"Exception while parsing the SAML public key file",e);
        }
        finally {
            try {
                if(is != null){
                    is.close();
                }
            } catch (Exception e) {
                logger.log(Level.WARNING,"@@@Util:Exception occured while closing file",e);
            }
            try {
                if(reader != null){
                    reader.close();
                }
            } catch(Exception e) {
                logger.log(Level.WARNING,"@@@Util:Exception occured while closing file",e);
            }
        }

        return publickey;
    }

    /**
     * Escapes the five HTML-significant characters so header text is safe inside an attribute or
     * element: `a"<b>` becomes `a&quot;&lt;b&gt;`. Null becomes "".
     */
    private static String encodeHtml(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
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
     * Turns the CSV header row into HTML option elements with escaped text, so "Name,Email" gives
     * one option for Name and one for Email. A file with no header row gives "Invalid file (Header
     * Not Found)"; a parsing exception gives "".
     */
    public static String getCSVHeaders(String fileStr) {
        String result = "";
        try {
            StringReader fistm = new StringReader(fileStr);
            CsvReader csvreader = new CsvReader(new BufferedReader(fistm));
            if (!csvreader.readHeaders()) {
                result = "Invalid file (Header Not Found)";
            } else {
                String[] headers = csvreader.getHeaders();
                for (String header : headers) {
                    String encoded = encodeHtml(header);
                    result += "<option value=\"" + encoded + "\">" + encoded + "</option>";
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, null, ex);
        }
        return result;
    }

    public static String getCSVHeaders(HttpServletRequest request) {
        String result = "";
        try {
            // Reads the first uploaded file; if there is none, the null text makes StringReader
            // throw and the method returns "".
            String fileStr = Util.getStringFromUploadedFile(request);
            StringReader fistm = new StringReader(fileStr);
            CsvReader csvreader = new CsvReader(new BufferedReader(fistm));
            if (!csvreader.readHeaders()) {
                result = "Invalid file (Header Not Found)";
            } else {
                String[] headers = csvreader.getHeaders();
                for (String header : headers) {
                    String encoded = encodeHtml(header);
                    result += "<option value=\"" + encoded + "\">" + encoded + "</option>";
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, null, ex);
        }
        return result;
    }
	
	/**
	 * Joins the raw, unescaped headers with commas and ends with a newline, so "Name,Email" gives
	 * "Name,Email\n"; an empty header array makes the trimming substring throw, which is caught
	 * and leaves "".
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
	

	public static boolean isZohoDomain(String domain) {
		try {
			// The pattern is compiled from configuration on every call and must match the whole
			// domain; a bad pattern or null domain is logged and gives false.
			Pattern zohoDomainPattern = Pattern.compile(AccountsConfiguration.getConfiguration("zoho.domain.pattern", ".*\\.zoho.com"));
			return zohoDomainPattern.matcher(domain).matches();
		} catch (Exception e) {
			logger.log(Level.WARNING, null, e);
		}
		return false;
	}

	public static String getPartnerName() {
		String partnerName = AccountsSetup.getInstance().appResourcesSetProperty("partner.name");
		// An app resource value takes precedence; either way the name is lower-cased so later
		// comparisons do not depend on case.
		return IAMUtil.isValid(partnerName) ? partnerName.toLowerCase() : AccountsConfiguration.getConfiguration("partner.name", "zoho").toLowerCase();
	}

	public static boolean isZoho() {
		return "zoho".equalsIgnoreCase(getPartnerName());
	}
	
	/**
	 * Set once through setIsOnPremiseBuild and otherwise false.
	 */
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
	 * A null range list means no restriction and returns true; an empty list returns false. The
	 * address is converted to a long once and each range tests that number.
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
	 * Returns the scope ID a service ticket grants for the requested scope. The ticket's scopes
	 * are scanned in order and the first that equals the requested scope or its parent wins;
	 * requested 12 with parent 10 against ticket scopes [10] gives 10. If the ticket has scopes
	 * but none match, ISCSCOPE_MISMATCH is thrown. An unknown requested scope or a ticket without
	 * scopes gives -1.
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
		// Default threshold is 10 service tickets.
		return com.adventnet.iam.IAMUtil.getLong(AccountsConfiguration.getConfiguration("isctickets.threshold", "10"));
	}

	public static long getIAMTicketsThresholdForWebLogin() {
		return com.zoho.accounts.AccountsConfiguration.WEBLOGIN_MAX_THRESHOLD.toLongValue();
	}
	
	public static long getIAMTicketsThresholdForMonitorAccountWebLogin() {
		return com.zoho.accounts.AccountsConfiguration.WEBLOGIN_MAX_MONITORACCOUNT_THRESHOLD.toLongValue();
	}
	
	/**
	 * Users marked by isDisabledUserForAccountAccessAudit get the monitor-account threshold
	 * directly, ignoring org policy. Others start from the web-login threshold, and a valid
	 * MAX_SESSION_ALLOWED auth policy can only lower it: configured 20 and policy "5" give 5,
	 * while policy "50" keeps 20.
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
	 * Finds the identity provider for the current sign-in. The temp auth token data on this thread
	 * is tried first, then the same idp key as a request attribute, and finally the mode of
	 * sign-in stored in the thread's auth token details. Null means no source named a provider.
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
							// The mode of sign-in is dash-separated and only its second part is
							// used, as an integer into SignInPrimaryModes; "1-3" looks up mode 3,
							// and an unknown mode returns null straight away.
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
	 * Builds "ln=<code>" from the current user's language normalized to a supported one, or the
	 * fallback language when no user is on the thread.
	 */
	public static String getErrorQS(){		
		String lang =  IAMUtil.getCurrentUser()!=null?IAMUtil.getCurrentUser().getLanguage():null;	
		String param = "ln="+getSupportedLanguageCode(lang);
		return param;
	}

	/**
	 * Passes the ZID text and the current time in milliseconds to IAMUtil.encrypt, so two calls a
	 * millisecond apart give different tokens; an encryption failure is logged and gives null.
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
	 * Reloads from configuration only; when iam.static.version is absent the previously loaded
	 * value is kept.
	 */
	public static void reinitVersion() {
		String staticVersiontmp = loadVersion(true);
		if(staticVersiontmp != null) {
		staticVersion = staticVersiontmp;
		}
	}
	/**
	 * Returns the cached version; on first use it is read from configuration, then from the
	 * StaticVersion property of blog/zohoaccounts.txt beside the conf directory. If neither
	 * supplies a value, null is cached and the lookup repeats on later calls.
	 */
	public static String getVersion() {
		if(staticVersion != null) {
			return staticVersion;
		}
		staticVersion = loadVersion(false);
		return staticVersion;
	}
	private static String loadVersion(boolean checkOnlyConf) {
		String staticVersiontemp = null;	
		// The second read's "v1" default never applies, because this branch is reached only when
		// the setting is present.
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
			// The version file is consulted only when configuration gave no value; a missing or
			// unreadable file is logged and yields null.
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
	 * Answers false only when the named service exists, the user has an account on it and that
	 * account is disabled. A null name, an unknown service or no account at all counts as enabled.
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
     * Writes each byte as two uppercase hex digits, high nibble first; masking before the shift
     * keeps negative bytes correct, so {0x0A, (byte)0xFF} gives "0AFF".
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
	 * The pattern is compiled once from blocked.user.pattern and must match the whole lower-cased
	 * input; the default empty pattern matches only an empty string. A null input throws
	 * NullPointerException, and clearCache is needed to pick up a new pattern.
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
	 * Scopes are split on commas without trimming, so "a, b" yields "a" and " b";
	 * isAuthScopeSupported would then not match "b".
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
			// Matching ignores case but not spaces; a missing setting means no scope is supported.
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
	 * Casts each byte straight to char, so ASCII bytes map to themselves while bytes above 0x7F
	 * are sign-extended: 0xE9 becomes U+FFE9, not é.
	 */
	public static String B2S(byte[] bytes) {
		StringBuilder stringBuffer = new StringBuilder();
		
		for(byte c : bytes) {
			stringBuffer.append((char)c);
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Lookup order for the terms link: the app's termsurl.<lang>, the app's termsurl, then the
	 * global termsurl.<lang>, and finally the global termsurl whose default is the localized
	 * IAM.TERMS.OFSERVICE.LINK message.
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
	
	/**
	 * Same four-step lookup as the terms link, using privacyurl keys and the IAM.PRIVACY.LINK
	 * message as the last default.
	 */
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
	 * Looks up "<configName>_<lang>" first and then configName itself; null when neither is
	 * configured.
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

	public static String getBackToURL(String serviceName, String serviceURL, boolean useHomeURL) {
		// When useHomeURL is true the given URL is discarded, so the app URL resolver falls back
		// to the app's home address.
		serviceURL = useHomeURL ? null : serviceURL;
		return com.zoho.accounts.internal.util.Util.getAppURL(serviceName, serviceURL);
	}
	
	
	/**
	 * Within a request, the Referer host is used when it starts with "http" and is not matched by
	 * SKIP_REFERRER_DOMAINS; otherwise the service URL host under the same checks; otherwise the
	 * app's default subdomain. The final line repeats the last two fallbacks if the choice is
	 * still invalid, so a skipped service URL can still supply the domain. Without a request only
	 * those fallbacks apply.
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
	
	public static String getTrustedURL(long ZUID, String serviceURL) {
		// Returns the service URL only when the user trusts its domain; otherwise the IAM URL.
		return isTrustedURl(ZUID, serviceURL) ? serviceURL : getIAMURL();
	}

	public static String getTrustedURL(long ZUID, String serviceName, String serviceURL) {
		// The URL is first resolved through getBackToURL for the service, and the trust check
		// applies to that resolved URL.
		serviceURL = getBackToURL(serviceName, serviceURL);
		return IAMUtil.isTrustedDomain(ZUID, serviceURL) ? serviceURL : getIAMURL();
	}

	public static boolean isUserConfirmed(User user) {
		if(user != null && user.isConfirmed()){
			return true;
		}
		return false;
	}
     
    
    
    /**
     * Asks the payments endpoint which paid services a user holds; runs only for a real ZUID with
     * enable.paiduser.check true, else returns null. A 200 reply is read as properties: SERVICES
     * lists paid services, kept only if known here; an empty filtered list becomes null. No
     * SERVICES but ISPAIDUSER present means not paid, also null. A reply with neither sends an
     * alert mail and returns the single-item marker list.
     */
    public static List<String> getUserPaidServices(long ZUID){
        List<String> paidServiceList = null;
        URL url;
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        OutputStream os = null;
        
        if(ZUID != -1 && "true".equals(AccountsConfiguration.getConfiguration("enable.paiduser.check", "false"))){
            try{
                String iscSignature = SecurityUtil.sign();
                String url_str = AccountsConfiguration.getConfiguration("payments.action.url", "https://store.localvendor.example/api/internal/ispaiduser");
                url = new URL(url_str);
                urlConnection=(HttpURLConnection)url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(connectionTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
                // The signature is always sent in the system-authorization header;
                // isParamIscSignatureEnabled also adds it, URL-encoded, to the form body.
                urlConnection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
                os = urlConnection.getOutputStream();
                
                // iscSignature goes in the body only when enabled.
                if(isParamIscSignatureEnabled()) {
	                os.write(("zuid="+ZUID+"&"+"iscsignature="+encode(iscSignature)).getBytes());                
                }
                else {
	                os.write(("zuid="+ZUID).getBytes());                
                }
                os.flush();
                os.close();
                
                //To connect.
                urlConnection.connect();
                String serviceStr = null;
                boolean hasResult = false;
                
                Properties props = new Properties();
                
                // Any status other than 200 leaves props empty, so it falls into the no-result
                // branch and produces the marker list rather than null.
                if(urlConnection.getResponseCode() == 200){
                    is = urlConnection.getInputStream();
                    props.load(is);
                    serviceStr = props.getProperty("SERVICES", null);
                    hasResult = props.getProperty("ISPAIDUSER") != null;
                }
                
                if(serviceStr != null){
                    paidServiceList = new ArrayList<String>();
                    String [] paidServiceArr = serviceStr.split(",");
                    
                    for(String serviceName: paidServiceArr){
                        if (SERVICEAPI.getService(serviceName) != null) {
	                        paidServiceList.add(serviceName);
                        }
                    }
                    if(paidServiceList.isEmpty()){
                        paidServiceList = null;
                    }
                }else if(!hasResult){
                    logger.log(Level.WARNING, "IAM DEBUGGGG - Unable to retrive the proper paid subscription response. ZUID - {0}, API_RESPONSE - {1}", new Object[]{ZUID, props});
                    try {
	                    // The alert mail is sent unless enable.paymentsapi.failure.email is set to
	                    // something other than "true"; failures while sending are logged and do
	                    // not change the result.
	                    if ("true".equals(AccountsConfiguration.getConfiguration("enable.paymentsapi.failure.email", "true"))) {
	                        String subject = "Critical : Paid Subscription API Failed";
	                        String message = "Hi Team,<br><br> There seems to be a problem while calling user's paid subscription API in " + getIAMURL() + "."
	                                    + " User will have difficulties while deletion of an account. Please check the logs for further details.";
	                        message += "<br><br><b>Time :</b> " + new Date() + "<br><br><b>API Response :</b> " + IAMEncoder.encodeHTML(props.toString());
	                        message += "<br><br><br>Thanks,<br>Acme Identity Team.<br><br>This e-mail is generated from Acme Identity.";
	                        com.zoho.accounts.internal.util.Util.sendAlarm(subject, message);
	                        
	                    }                        
                    }
                    catch (Exception e) {
                        logger.log(Level.INFO, "Exception while sending paid subscription api failure notification email", e);
                    }
                    // Marker telling callers that the paid status could not be read.
                    paidServiceList = new ArrayList<String>();
                    paidServiceList.add("UNABLE_TO_RETRIVE_DATA");
                }
            }catch(Exception ex){
                // Network or parsing errors return null, which callers read the same way as "no
                // paid services".
                logger.log(Level.WARNING, null, ex);
                paidServiceList = null;
            }finally{
                
                try {
                    if(is != null){
                        is.close();
                    }
                } catch (IOException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
                
                try {
                    if(os != null){
                        os.close();
                    }
                } catch (IOException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
                
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }
        }
        
        return paidServiceList;
    }
    
    /**
     * Never returns true: any non-null list throws. The marker list throws ZSAPI101, while a real
     * list throws U124 with the services as a JSON array, for example ["ServiceA"]. Only a null
     * list, meaning not paid, check disabled or request failed, returns false.
     */
    public static boolean isUserInPaidSubscription(long ZUID) throws IAMException{
        
        List<String> list = getUserPaidServices(ZUID);
        if(list!=null) {
            if(list.size() == 1 && "UNABLE_TO_RETRIVE_DATA".equals(list.get(0))){
                throw new IAMException(IAMErrorCode.ZSAPI101); 
            }
            throw new IAMException(IAMErrorCode.U124.getErrorCode(), IAMErrorCode.U124.getDescription(), (new JSONArray(list)).toString());
        }
        
        return false;
    }
    
    /**
     * Returns false when enable.org.payment.check is off. Otherwise it loads the org's app account
     * services with ACCOUNT_STATUS 1 other than AaaServer, sends each app name and parent ZAAID to
     * the payment lookup, and returns true if any entry is paid. No services gives false, while a
     * null payment map or any exception ends in ZSAPI101.
     */
    public static boolean isOrgInPaidSubscription(String zaid) throws IAMException {
        try {
            boolean isEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("enable.org.payment.check", false);
            if(!isEnabled) {
	            return false;            	
            }
            
            Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, 1); 
            serviceCrt = serviceCrt.and(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.NOT_EQUALS, "AaaServer");
            
            AppAccountServiceURI appAccountServURI = Accounts.getAppAccountServiceURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt).build();
            AppAccountService[] appAccServices = RestProtoUtil.getAllMessages(appAccountServURI);
            
            if(appAccServices == null) {
	            return false;
            }
            
            JSONArray pServices = new JSONArray();
            for(AppAccountService appAccService : appAccServices) {
                OrgMergeUtil.updatePaymentRequestData(pServices, appAccService.getAppName(), appAccService.getParent().getZaaid());
            }
                        
            JSONObject pMainJson = new JSONObject();
            pMainJson.put("serviceorgs", pServices);
            Map<String, Boolean> zaaidVsPaidStatus = OrgMergeUtil.getServicesPaymentInfo(pMainJson);
            if(zaaidVsPaidStatus != null) {
	            return zaaidVsPaidStatus.values().contains(true);                            	
            }
        }
        catch (JSONException je) {
            logger.log(Level.WARNING, "JSONException while getting payment information ", je);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting payment information ", e);
        }
        
        throw new IAMException(IAMErrorCode.ZSAPI101); 
    }
    
    /**
     * Returns true for every URL while trusted.cssdomain.check is not "true". Otherwise the URL's
     * host must fully match the cached pattern, and a URL with no valid host is rejected.
     */
    public static boolean isTrustedCSSDomain(String completeURL)
    {
        if(!"true".equals(AccountsConfiguration.getConfiguration("trusted.cssdomain.check", "true")))
        {
            return true;
        }
        String cssURLDomain = IAMUtil.getDomain(completeURL);
        if(!isValid(cssURLDomain))
        {
            return false;
        }
        
        if(cssURLDomainPattern == null)
        {
            String str = ".*\\.vendor\\.example|vendor\\.example|.*\\.vendorstatic\\.example|vendorstatic\\.example";
            str = AccountsConfiguration.getConfiguration("trusted.cssdomain.pattern", str);
            cssURLDomainPattern = Pattern.compile(str);
        }
        return cssURLDomainPattern.matcher(cssURLDomain).matches();
    }

	public static String getAuditDS()
	{
		return AccountsConfiguration.getConfiguration("audit.ds", "iamaudit");
	}
	
	public static boolean isMigrationMode()
	{
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("is.migration.mode", "false"));
	}
	
	public static boolean isReadOnlyMode()
	{
		return RESTUtil.isReadOnlyMode();
	}
	
	public static boolean isAllowedRegistration()
	{
		return "true".equals(AccountsConfiguration.getConfiguration("enable.user.registration", "true"));
	}
	/**
	 * Outside read-only mode every statement is allowed. In read-only mode the statement ID must
	 * fully match readonly.mode.allowed.statement.pattern, whose default admits IDs beginning with
	 * systemconfiguration, useraccessaudit or accessaudit.
	 */
	public static boolean isAllowedStatement(String stmtId)
	{
		if(!isReadOnlyMode())
		{
			return true;
		}
		
		if(sqlStatementIDPattern == null)
		{
			String str = "systemconfiguration.*|useraccessaudit.*|accessaudit.*";
			str = AccountsConfiguration.getConfiguration("readonly.mode.allowed.statement.pattern", str);
			sqlStatementIDPattern = Pattern.compile(str);
		}
		return sqlStatementIDPattern.matcher(stmtId).matches();
	}
	
	public static boolean isValidPhone(String phone)
	{
		return IAMUtil.isValidPhoneNumber(phone);
	}
	
	public static boolean isValidCountryCode(String countryCode)
	{
		// Trims before matching, so " in " passes but "IND" or "i1" do not.
		return isValid(countryCode) && COUNTRY_CODE_PATTERN.matcher(countryCode.trim()).matches();
	}

	public static boolean isEnabledUsernameAvailability() 
	{
		return "true".equals(AccountsConfiguration.getConfiguration("username.availability.enabled", "true"));
	}
	
	public static boolean isEnabledSAMLAuthRedirection()
	{
		return "true".equals(AccountsConfiguration.getConfiguration("enable.samlauth.redirection", "true"));
	}
	
	/**
	 * Confirmed users are allowed. An unconfirmed user is also allowed for internal calls while
	 * disable.iscticket.api.check stays "true". In the remaining cases the user is allowed only
	 * within ticket.expiry.days + 1 days of registering: the default 7 gives 8 days, which is
	 * 691,200,000 ms.
	 */
	public static boolean isISCAuthAllowedUser(User user, boolean internal)
	{
		if(user == null)
		{
			return false;
		}
		if(!user.isConfirmed() && (!internal || !"true".equals(AccountsConfiguration.getConfiguration("disable.iscticket.api.check", "true"))))
		{
			// Unconfirmed user allowed only within the ticket expiry period
			int ticketExpiryDays = IAMUtil.getInt(AccountsConfiguration.getConfiguration("ticket.expiry.days", "7"))+1;  // one extra day of margin
			long expiryTime = ticketExpiryDays*24*60*60*1000L;
			return ( (System.currentTimeMillis() - user.getRegisteredTime()) < expiryTime);
		}
		return true;
	}
	
	/**
	 * Calls the configured mailbox API with the current ticket and, when a request is present,
	 * signed client IP and user-agent headers, waiting up to 50 seconds. It returns true only when
	 * status.code is 200 and the first data entry's mailboxAddress equals the given email exactly,
	 * case included; any other reply or exception gives false.
	 */
	public static boolean isMailBoxExistsForZohoEmail(String zohoEmail) {

		try {
			Map<String, String> headers = new HashMap<>();

			headers.put("Authorization", "Zoho-" + AuthHeader.Scheme.ticket + " " + IAMUtil.getCurrentTicket());
			if(IAMUtil.getCurrentRequest() != null) {
				headers.put("Z-SIGNED_REMOTE_USER_IP",IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
				headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
			}

			String apiRespStr = CSUtil.connectAndObtainWithException(AccountsConfiguration.MAIL_BOX_PRIMARY_EMAIL_CHECK_API_URL.getValue(), null, headers, 50000, IAMUtil.getCurrentRequest() != null? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : null, null,Method.GET);

			if (apiRespStr == null) {
				return false;
			}
			JSONObject jsonObj = isValid(apiRespStr) ? new JSONObject(apiRespStr) : null;

			if (jsonObj == null || !jsonObj.has("status")) {
				return false;
			}
			JSONObject statusObj = (JSONObject) jsonObj.get("status");
			if (statusObj == null || statusObj.getInt("code") != 200) {
				return false;
			}

			JSONArray dataArr = (JSONArray) (jsonObj.get("data"));

			if (dataArr.length() > 0) {

				JSONObject data = dataArr.getJSONObject(0);

				return zohoEmail.equals(data.optString("mailboxAddress"));
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Mailbox availability check failed for username email " + zohoEmail, ex);
		}
		return false;
	}
	
	/**
	 * Returns true at once when the user's stored system properties already say a mailbox exists.
	 * Otherwise the org needs a primary domain (none gives false), and the mailbox status API is
	 * called. Its verdict is read from "st" in the second element of the returned array and saved
	 * back to the user properties. A null reply returns true. On any exception the org domain's MX
	 * records decide, and if that also throws the answer is true.
	 */
	public static boolean isMailBoxExists(long ZUID) {
		boolean result = false;
		String orgDomainStr = null;
		try {
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
			UserSystemProperties usd = Accounts.getUserSystemPropertiesURI(zaid, String.valueOf(ZUID)).GET();
			if (usd != null) {
				if(usd.getMailboxExist()) {
					return true;
				}
			}
			 OrgDomain domain = ORGAPI.getPrimaryOrgDomain(Long.parseLong(zaid));
			 if(domain ==null) {
				 return result;
			 }
			 orgDomainStr = domain.getDomainName();
			String emailExistUrl = AccountsConfiguration.getConfigurationValue("mailbox.status.check.apiurl");
			String params = "mode=ismbexist" + "&zuid=" + encode(ZUID+"");
			Map<String, String> headers =null;
			headers = new HashMap<>();
			String iscSignature = SecurityUtil.sign();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
			if(isParamIscSignatureEnabled()) {
				params = params + "&iscsignature=" + iscSignature;
			}
			String apiRespStr = CSUtil.connectAndPost(emailExistUrl, 5000, params, IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()),headers,null);
			if(apiRespStr != null) {
			
			JSONArray jsonArr = isValid(apiRespStr) ? new JSONArray(apiRespStr) : null;
                        // A reply array with fewer than two elements leaves result false and skips
                        // saving, so the next call asks the API again.
                        if(jsonArr != null && jsonArr.length() > 1){
			JSONObject jsonObj = jsonArr.getJSONObject(1);
			String status = jsonObj != null && jsonObj.has("st") ? (String) jsonObj.get("st") : null;
			if(status == null) {
				logger.log(Level.INFO, "@@@@ Hosted Mail Api status return null API RESPONSE: {0}  @@@@ ", jsonObj);
			}
			result = isValid(status) && "true".equalsIgnoreCase(status.trim());
                        Accounts.getUserSystemPropertiesURI(zaid, ZUID+"").POSTONPUT(UserSystemProperties.newBuilder().setMailboxExist(result).build());
                           }
			logger.log(Level.INFO, "@@@@ Hosted Email check with Mail Api finished Email : {0}  @@@@ ", ZUID);
			return result;
			}else {
				return true;
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Mailbox availability check failed for the ZUID "+ ZUID, ex);
			logger.log(Level.WARNING, "Exception while checking for mailbox: ",ex);
			try {
				result = isDomainHostedWithMail(orgDomainStr);
			}catch(Exception ex1) {
				logger.log(Level.WARNING, "", ex);
				result = true;
			}
			return result;
			
		}
	}

    public static int getRecoveryCodeLimit()
    {
        return Integer.parseInt(AccountsConfiguration.getConfiguration("tfa.recoverycode.limit", "5"));
    }
	
	/**
	 * Null users and groups never count as TFA-enabled. For org users where
	 * USERAPI.isTFAPrefOptionEnabled holds, the answer is true unless the preference's TFA status
	 * is 2. Otherwise the preference must be TFA-enabled and the user must also hold the data for
	 * the chosen mode, checked by checkIfUserHasTFASpecificData.
	 */
	public static boolean isTFAEnabled(User user) throws IAMException
	{
		if(user != null)
		{
			if(user.isGroup())
			{
				return false;
			}
			UserPreference up = user.getUserPreference();
			
			if(user.isOrgUser()){
				boolean isTFAEnableduser = Util.USERAPI.isTFAPrefOptionEnabled(user.getZUID());
                                 if(isTFAEnableduser) {
                                       return up == null || up.getUserTFAStatus() != 2;
                                       }

			        }
			if(up != null && up.isTFAEnabled())
			{
				// also requires the user's TFA data to be present
				return checkIfUserHasTFASpecificData(user, up);
			}
		}
                
		return false;
	}
	/**
	 * Org users may turn TFA off only when USERAPI.isTFAPrefOptionEnabled is false for them;
	 * non-org users always may. A null user throws NullPointerException.
	 */
	public static boolean isUserAllowedToDisableTFA(User user) throws IAMException
	{
		
		
		if(user.isOrgUser()){
			
			boolean isTFAEnableduser = Util.USERAPI.isTFAPrefOptionEnabled(user.getZUID());

			return !isTFAEnableduser ;
		}
		return true;
	}
	
	public static String getTFACookieName(long zuid)
	{
		return getTFACookieName(String.valueOf(zuid));
	}
	public static String getTFACookieName(String zuid)
	{
		// Appends the ZUID to the configured cookie name, so with the default name ZUID 123 gives
		// "IAMTFATICKET_123".
		return AccountsConfiguration.getConfiguration("tfa.cookie.name", "IAMTFATICKET")+"_"+zuid;
	}
	
	/**
	 * Missing system properties or any lookup error count as "captcha not entered".
	 */
	public static boolean isCaptchaEntered(Long zuid)
    {
    	try {
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(zuid));
    		UserSystemProperties usp = Accounts.getUserSystemPropertiesURI(zaid, String.valueOf(zuid)).GET();
    		if(usp == null) {
    			return false;
    		}
    		return usp.getCaptchaEnteredStatus();
    	}catch(Exception e) {
    		logger.log(Level.WARNING, "Exception occured while checking user System properties "+ zuid);
    	}
    	return false;
    }

	
	/**
	 * Closes every TFA session the user has, deletes the stored secret key, and, if the user has
	 * any mobile numbers, issues a PUT to the user's mobile resource carrying only the
	 * recovery-number mode. Errors from the persistence calls propagate to the caller.
	 */
	public static void clearTFACredentials(User user) throws IAMException
	{
		// remove all TFA sessions of the user.
		List<UserSession> listSessions = CSPersistenceAPIImpl.getUserTFASession(user.getZUID());
		if(listSessions != null)
		{
			CSPersistenceAPIImpl.closeAllTFASessions(user.getZUID());
		}
		CSPersistenceAPIImpl.deleteUserSecretKey(user);
		UserMobile[] userMobileList = RestProtoUtil.GETS(Accounts.getUserMobileURI(user.getZaid(), user.getZUID()));
		if (userMobileList != null) {
			RestProtoUtil.PUT(Accounts.getUserMobileURI(user.getZaid(), user.getZUID()),
					UserMobile.newBuilder().setMode(UserMobileMode.RECOVERY_NUMBER.getValue()).build());
		}
	}
	/**
	 * Maps a timezone ID in any case to the JDK's own spelling: "asia/kolkata" gives
	 * "Asia/Kolkata", an unknown ID or null gives null. The table is built once with
	 * double-checked locking on DateFormat.class.
	 */
	public static String getFormattedTimezoneID(String timezone) 
    {
        if (validTimeZoneIDMapping == null) 
        {
            synchronized(DateFormat.class) 
            {
            	boolean skip = validTimeZoneIDMapping == null;
                if (skip) 
                {
                	HashMap<String, String> timezoneidMap = new HashMap<>();
	                String[] timezoneID_array = TimeZone.getAvailableIDs();
	                
	                for(String timezoneID : timezoneID_array){
	                    timezoneidMap.put(timezoneID.toUpperCase(), timezoneID);
	                }
	                
	                validTimeZoneIDMapping = timezoneidMap;
                }
            }
        }
        return timezone!=null?validTimeZoneIDMapping.get(timezone.toUpperCase()):null;
    }

	public static DateFormat getDateFormat(boolean mandateTime, boolean isSMSUsecase) throws IAMException
	{
		return getDateFormat(IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), mandateTime, isSMSUsecase);
	}
	@Deprecated
	public static DateFormat getDateFormat(HttpServletRequest request, User user) throws IAMException
	{
		return getDateFormat(request, user, false, false);
	}
	/**
	 * Builds a formatter from the user's preferred pattern or the default (the SMS default for SMS
	 * use), the user's timezone and language. Without a user timezone and with a request, the
	 * timezone comes from IP geolocation and the locale from the browser. When mandateTime is set,
	 * a pattern lacking "HH" or "hh", or lacking "mm", is replaced by the default, so "dd/MM/yyyy"
	 * becomes "MMM d, yyyy HH:mm:ss zzz". Missing timezones fall back to default.timezone.
	 */
	public static DateFormat getDateFormat(HttpServletRequest request, User user, boolean mandateTime, boolean isSMSUsecase) throws IAMException
	{
		String timeZoneID = null;
		String dateformat = isSMSUsecase?getDefaultSMSDateFormat():null;
		Locale locale = null;
		if (user != null) 
		{
			if(dateformat == null)
			{	
				UserPreference upref = user.getUserPreference();
				if(upref != null && isValid(upref.getDateFormat()))
				{
					dateformat = upref.getDateFormat();
				}
				else
				{
					dateformat = getDefaultDateFormat();
				}
			}
			timeZoneID = getFormattedTimezoneID(user.getTimezone());
			locale = I18NUtil.getLocale(I18NUtil.getAccountsI18NSupportedLanguage(user.getLanguageWithVariant()));
		}
		if (request != null) 
		{
			if(!isValid(timeZoneID))
			{
				String ipAddress = IAMUtil.getRemoteUserIPAddress(request);
				if(locale == null)
				{
					// The browser locale is consulted only when no user supplied one; a missing
					// request locale uses I18NUtil's default.
					locale = request.getLocale() != null ? I18NUtil.getLocale(I18NUtil.getAccountsI18NSupportedLanguage(request.getLocale().toString())) :  I18NUtil.getDefaultLocale();
				}
				if (ipAddress != null) 
				{
	                try {
	                	IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);
	                	if(ipinfo != null && ipinfo.getTimeZoneID()!=null){
		                	timeZoneID = getFormattedTimezoneID(ipinfo.getTimeZoneID());
		                }
	                } catch(Exception e){
	                	logger.log(Level.WARNING, "Error while getting ipinfo from  ipaddress so continue with default timezone");
					}
					
				}
			}
		}
		
		if(!isValid(dateformat) || (mandateTime && (!(dateformat.contains("hh") || dateformat.contains("HH")) || !dateformat.contains("mm")))){
			dateformat = getDefaultDateFormat();
		}

		DateFormat df = new SimpleDateFormat(dateformat, locale);
		if(timeZoneID == null)
		{
			timeZoneID = getDefaultTimeZone();
		}
		df.setTimeZone(TimeZone.getTimeZone( timeZoneID ) );
		return df;
	}
	
	public static java.text.DateFormat getDateFormat(String zuid,boolean mandateTime,boolean isSMSUsecase) throws IAMException
	{
		// No request is passed, so there is no IP-based timezone fallback; a missing user uses the
		// default pattern and timezone.
		User u = USERAPI.getUserFromZUID(zuid);
		return getDateFormat(null, u, mandateTime, isSMSUsecase);
	}
	
	/**
	 * The user's language, or default.language, decides the locale, so the passed locale is used
	 * only when both are null. An invalid preferred pattern is logged and replaced by the default
	 * pattern. A null user gives null.
	 */
	public static java.text.DateFormat getDateFormat(Locale locale,User user) throws IAMException
	{
		if(user != null)
		{
			DateFormat  df = null;
			String ulang = user.getLanguageWithVariant() != null ? user.getLanguageWithVariant() : getDefaultLanguage();
			UserPreference upref = user.getUserPreference();
			String udf = (upref != null && isValid(upref.getDateFormat()))? upref.getDateFormat():getDefaultDateFormat();
			locale = ulang != null ? com.zoho.accounts.internal.util.I18NUtil.getLocale(com.zoho.accounts.internal.util.I18NUtil.getAccountsI18NSupportedLanguage(ulang)) : locale;
			String utz = user.getTimezone() != null ? user.getTimezone() : getDefaultTimeZone();
			TimeZone tz = utz != null ? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
			try{
			df= new SimpleDateFormat(udf,locale);
			}
			catch(IllegalArgumentException e){
				logger.log(Level.WARNING,"User {0} has invalid DateFormat {1} So continue with default DateFormat",new Object[]
						{user.getZuid(),udf});  
			df= new SimpleDateFormat(getDefaultDateFormat(),locale);
			}
			df.setTimeZone(tz);
			return df;
		}
		return null;
	}
	
	public static java.text.DateFormat getDateFormat(User user,String userLang)
	{
		// Uses the fixed pattern "dd MMM yyyy hh:mm a", for example "05 Mar 2021 09:30 PM".
		return getDateFormat(user, userLang, "dd MMM yyyy hh:mm a");
	}

	public static java.text.DateFormat getDateFormat(User user, String userLang, String dateFormat)
	{
		// A null language uses the JVM default locale; the user must be non-null, and a missing
		// user timezone falls back to default.timezone.
		Locale locale = userLang != null ? com.zoho.accounts.internal.util.I18NUtil.getLocale(com.zoho.accounts.internal.util.I18NUtil.getAccountsI18NSupportedLanguage(userLang)) : Locale.getDefault();
		String utz = user.getTimezone() != null ? user.getTimezone() : getDefaultTimeZone();
		TimeZone tz = utz != null ? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
		java.text.DateFormat df= new SimpleDateFormat(dateFormat,locale);
		df.setTimeZone(tz);
		return df;
	}

	public static String getServiceName(HttpServletRequest request)
	{
		Service service = getServiceObject(request,null);
		return service.getServiceName();
	}

	/**
	 * The service name comes from the servicename parameter, then the request attribute of the
	 * same name, then the URI's app name; getServiceObject maps an unknown or missing name to the
	 * AaaServer service.
	 */
	public static Service getServiceObject(HttpServletRequest request,URI uri)
	{
		String serviceName = request.getParameter("servicename");
		serviceName = isValid(serviceName) ? serviceName : (String)request.getAttribute("servicename");
		serviceName = isValid(serviceName) ? serviceName : (uri != null ? uri.getAppName() : null);
		return getServiceObject(serviceName);
	}

	/**
	 * Never returns an unknown service: an invalid or unregistered name yields the AaaServer
	 * service, which must itself be registered.
	 */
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

		return SERVICEAPI.getService("AaaServer");
	}

	public static int getServiceId(String serviceName)
	{
		Service service = getServiceObject(serviceName);
		return service.getServiceId();
	}

	/**
	 * Builds and sends the MFA status mail and always returns false; any error after the first
	 * line is logged. A disabled preference sends "activated" false. SMS, hardware key and
	 * authenticator modes outside the MFA flow carry their label and no device. App-based or
	 * MFA-flow mails describe the primary device and may replace tfapref from device settings.
	 */
	public static boolean sendTFAStatusNotificationMail(HttpServletRequest request, User user, boolean isFromMfa) throws JSONException
	{
		
		try
		{	
		JSONObject dataJson = new JSONObject();
		dataJson.put("FIRST_NAME", user.getDisplayName());
		// Reached only after user.getDisplayName above, so a null user has already thrown before
		// this check matters.
		long ZUID = user == null ? -1L : user.getZUID();
		UserPreference userPref =  USERAPI.getUserPreference(ZUID);
		if(userPref == null){
			userPref = new UserPreference();
			userPref.setZUID(ZUID);
		}
		if(userPref.isTFAEnabled()){
			dataJson.put("activated",true);
			dataJson.put("HELP_GUIDE",AccountsConfiguration.MFA_TROUBLESHOOT_HELP_GUIDE.toStringValue());
			if(!userPref.isUsingApp() && ! isFromMfa){
				if(userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.SMS.dbValue()){
					dataJson.put("MFA_TYPE",getI18NMsg(request, "IAM.NEW.MOBILE.OTP"));
					dataJson.put("tfapref",userPref.getTFAPrefOption());
					dataJson.put("has_configured_device",false);
					
				}else if(userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue()){
					dataJson.put("MFA_TYPE",getI18NMsg(request, "IAM.MFA.YUBIKEY"));
					dataJson.put("tfapref",userPref.getTFAPrefOption());
					dataJson.put("has_configured_device",false);
					
				}else if(userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.TOTP.dbValue()){
					dataJson.put("MFA_TYPE",getI18NMsg(request, "IAM.NEW.MFA.AUTHENTICATOR.APP"));
					dataJson.put("tfapref",userPref.getTFAPrefOption());
					dataJson.put("has_configured_device",false);
				}
			}else{
				dataJson.put("MFA_TYPE", getI18NMsg(request, "IAM.ONE.AUTH.APP"));
				dataJson.put("ONEAUTH_APP",getI18NMsg(request, "IAM.NEW.MAIL.MFA.ONEAUTH.APP"));
				URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),user.getZUID());
				deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
				AccountsProto.Account.User.UserDevice userPrimaryDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();
				if(userPrimaryDevice != null)
				{
					dataJson.put("has_configured_device",true);
					// When the device's info and name differ both are shown as "info-name";
					// otherwise the name alone, avoiding a doubled label.
					if(!Objects.equals(userPrimaryDevice.getDeviceInfo(), userPrimaryDevice.getDeviceName())){
						String device_name = userPrimaryDevice.getDeviceInfo()+"-"+userPrimaryDevice.getDeviceName();
						dataJson.put("configured_device_name",device_name);
					}else{
						dataJson.put("configured_device_name",userPrimaryDevice.getDeviceName());
					}
							
		     		// For devices at or above app version 2.0 and an app-mode preference, tfapref
		     		// follows the device's own option: push, scan-QR or TOTP each map to the
		     		// matching MFAPreference value.
		     		if(UserDeviceUtil.isOneAuthAboveRequiredVersion(userPrimaryDevice,"2.0") && (AccountsConstants.MFAPreference.isMyzohoAppMode(userPref.getTFAPrefOption())))
		    		{
		     			if(userPrimaryDevice.getPrefOption()==AccountsInternalConst.DevicePrefOption.push.getValue()){
							dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue());
			 			}else if(userPrimaryDevice.getPrefOption()==AccountsInternalConst.DevicePrefOption.scanqr.getValue()){
			 				dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_SCAN_QR.dbValue());
						}else if(userPrimaryDevice.getPrefOption()==AccountsInternalConst.DevicePrefOption.totp.getValue()){
							dataJson.put("tfapref",AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue());
						}
		    		}
					
				}
				else{
					dataJson.put("has_configured_device",false);
				}

				// This later block overwrites any tfapref set from the device when
				// MFAPreference.isOneAuthAppMode holds; a touch-ID preference is reported as face
				// ID when isFaceIdEnabled says the primary device supports it.
				if(AccountsConstants.MFAPreference.isOneAuthAppMode(userPref.getTFAPrefOption()))
	            {
					if(userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue()){
						if(isFaceIdEnabled(user.getZaid(), user.getZUID())){
							dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_FACE_ID.dbValue());
						}else{
							dataJson.put("tfapref",AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue());
						}
						
					}else{
	            	dataJson.put("tfapref", userPref.getTFAPrefOption());
					}
	             }
			}
		}
		else{
			dataJson.put("activated",false);
		}	
		dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
		String serverLink = AccountsUIURLs.MULTI_TFA_MODE_PAGE.getURL();
		dataJson.put("SERVER_LINK",serverLink);
		dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator+".."+File.separator+"images");
		mailtype =SendMail.MailType.MFA_STATUS_NOTIFICATION;
		String appName = getServiceName(request);
		SendMail sendMail = SendMail.getNewInstance(mailtype, user.getPrimaryEmail(),dataJson);
		sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
		// In client-portal context with a current ZAID, the mail is marked as a portal mail and
		// tied to the current portal ZAAID so portal branding applies.
		if(DataHandler.getInstance().isClientPortal() && isValid(ClientPortalUtil.getCurrentZAID()))
		{
			sendMail.setIsClientPortalMail(true);
			sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID()); 
		}
		sendMail.send();
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"Error while sending mail for ZUID "+user.getZUID(),ex);
		}
		return false;
	}
	
	/**
	 * Validates and lower-cases the address and loads its user; lookup errors are logged and end
	 * in U101 like a missing user. The IAMException raised for SAML orgs is caught by the catch
	 * right after it, logged at SEVERE, and the method goes on to build the link. Errors while
	 * building the link are wrapped as Z101.
	 */
	public static String getResetPassordLink(String emailid,int expiryTimeInHours,String serviceurl) throws IAMException
	{
		if(!isValid(emailid))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		
		emailid = emailid.toLowerCase();
		
		User user = null;
		
		try
		{
			user = USERAPI.getUser(emailid);
		}
		catch(Exception  sqe)
		{
			logger.log(Level.WARNING,"@@@Util :Exception occured while fetching user",sqe);
		}
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		
        try
        {
            Org org = user.isOrgUser() ? ORGAPI.getOrg(user.getZOID()) : null;
            if(org != null && org.isUsingSAMLAuthentication())
            {
                logger.log(Level.FINE, "Password reset request for SAML account. emailId is {0}, SAML is {1}", new Object[]{emailid, org.getChangePasswordURL()});
                throw new IAMException(IAMException.IAMErrorCode.U104, "SAML User");
            }
        }
        catch(IAMException ex)
        {
            logger.log(Level.SEVERE, null, ex);
        }
		try
		{
			// The input may be a login name rather than an address, so the user's primary email is
			// stored in the digest in that case.
			String digestEmail = IAMUtil.isValidEmailId(emailid) ? emailid : user.getPrimaryEmail();

			return getResetPassordLink(user, expiryTimeInHours, serviceurl,digestEmail);
		}
		catch(Exception e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,e);
		}
	}

	public static String getResetPassordLink(User user,int expiryTimeInHours,String serviceurl,String emailid) throws Exception
	{
		return getResetPassordLink(user, expiryTimeInHours, serviceurl, emailid, null);
	}
	
	/**
	 * Creates a reset-password digest valid for expiryTimeInHours (6 hours is 21,600,000 ms) and
	 * returns the recovery page URL carrying it. The service name comes from the request's
	 * servicename parameter, else the IAM service. An untrusted service URL is replaced by the IAM
	 * URL before it is stored, and portal_id, portal_domain and portal_name request parameters are
	 * appended when present.
	 */
	public static String getResetPassordLink(User user,int expiryTimeInHours,String serviceurl,String emailid,HttpServletRequest request) throws Exception
	{
		long expiryinMilliSec = (60 * 60 * 1000 * expiryTimeInHours);
		String serviceName = request != null ? com.zoho.accounts.internal.util.Util.getAppName(request.getParameter("servicename")) :getIAMServiceName();
		serviceurl =(isValid(serviceurl))? serviceurl :getIAMURL();
		try
		{
			long digestExpiry = System.currentTimeMillis()+expiryinMilliSec;
			emailid = isValid(emailid) ? emailid : user.getPrimaryEmail();
			serviceurl = getTrustedURL(user.getZUID(),serviceurl);
			Accounts.DigestURI digestUri =  Accounts.getDigestURI("system").POST(AccountsProto.Account.Digest.newBuilder()
					.setZid(user.getZuid())
					.setServiceUrl(serviceurl)
					.setExpiryTime(digestExpiry)
					.setDigestType(AccountsConstants.DigestType.RESET_PASSWORD.dbValue())
					.setZidType("user")
					.setAppName(serviceName)
					.setEmailId(emailid)
					.build());
			String digest = digestUri.getResourceInstance();
			// The created resource instance is the digest in encrypted form; decrypting with the
			// shared key label yields the token placed in the link.
			digest = CryptoUtil.decrypt("iamsecret", digest);
			
			String url = new StringBuilder(getIAMURL())
				     .append(AccountsUIURLs.RECOVERY_PAGE.getURI())
				     .append("?digest=")
				     .append(digest)
				     .toString();
			if (request != null)
			{
				if (isValid(request.getParameter("portal_id")))
				{
					url = url + "&portal_id=" + request.getParameter("portal_id");
				}
				if (isValid(request.getParameter("portal_domain")))
                {
					url = url + "&portal_domain=" + request.getParameter("portal_domain");
                }
				if (isValid(request.getParameter("portal_name")))
				{
					url = url + "&portal_name=" + request.getParameter("portal_name");
				}
			}
			return url;
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception occured while generating reset password link for the user "+ user.getZuid(),e);
			throw e;
		}
	}
	
	/**
	 * Returns null both for invalid text ("", "null", null) and for text that does not parse,
	 * logging the text in the latter case.
	 */
	public static JSONObject convertToJson(String jsonString)
	{
		try
		{
			if(!isValid(jsonString))
			{
				return null;
			}
			
			return new JSONObject(jsonString);
		}
		catch(Exception ex)
		{
			String message = "JSON String value::" + jsonString;
			logger.log(Level.WARNING, message, ex);
		}
		
		return null;
	}
	
	public static String getCopyRightYear()
	{
		return AccountsConfiguration.getConfiguration("iam.copyright.year", "2010");
	}
	
	public static boolean isAdminIP(String ipAddress)
    {
		try
		{
			if (adminIPsCache == null && adminIPsRangeCache == null)
			{
				String ips = AccountsConfiguration.getConfiguration("admin.ip", ".*");

				if (!isValid(ips) || ".*".equals(ips))
				{
					return true;
				}

				adminIPsCache = new ArrayList<String>();
				adminIPsRangeCache = new ArrayList<String>();

				String[] splits = ips.split("\\|");
				for (String ipStr : splits)
				{
					if (ipStr.indexOf('-') != -1)
					{
						adminIPsRangeCache.add(ipStr);
					}
					else
					{
						adminIPsCache.add(ipStr);
					}
				}
				logger.log(Level.FINE, "Configuration values for admin ip after initialization. requested ipAddress is {0}, adminIPsCache values {1}, adminIPsRangeCache values {2}", new Object[]
                {
					ipAddress, adminIPsCache, adminIPsRangeCache
                });
			}
			if(!isValid(ipAddress))
			{
				return false;
			}
			if (adminIPsCache != null && adminIPsCache.contains(ipAddress))
			{
				return true;
			}
			if(adminIPsRangeCache == null || adminIPsRangeCache.isEmpty())
			{
				return false;
			}
			for (String ipRange : adminIPsRangeCache)
			{
				String[] ipRangeArr = ipRange.split("-");
				if (IPUtil.IS_IP_IN_RANGE(ipAddress, ipRangeArr[0], ipRangeArr[1]))
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Exception occured while checking admin ip for " + ipAddress, e);
			return false;
		}
		return false;
	}
	
	public static int getPasswordDigestExpiryHours()
	{
		int expiryHours = IAMUtil.getInt(AccountsConfiguration.getConfiguration("resetpassword.url.expiry.hours", "6"));
		// The default is 6 hours; a value that does not parse as an integer, which IAMUtil.getInt
		// returns as -1, falls back to 48 hours.
		return expiryHours != -1 ? expiryHours : 48;
	}
	
	public static boolean isEnabledLazyGroupLoading()
	{
		return "true".equals(AccountsConfiguration.getConfiguration("enable.lazyload.group", "true"));
	}
	
	/**
	 * m_redirect=true forces the mobile view; stop_mredirect=true turns detection off. Otherwise a
	 * User-Agent whose device type is MOBILE or TABLET counts as mobile, and a missing header
	 * counts as not mobile.
	 */
	public static boolean isMobileUserAgent(HttpServletRequest request)
	{
		boolean isMobileView = Boolean.parseBoolean(request.getParameter("m_redirect"));
		if(isMobileView)
		{
			return true;
		}
		
		boolean stopMobileRedict = Boolean.parseBoolean(request.getParameter("stop_mredirect"));
		if(!stopMobileRedict && request.getHeader("User-Agent") != null)
		{
			UserAgent userAgent = new UserAgent(SecurityRequestWrapper.getInstance(request),request.getHeader("User-Agent"));  //No I18N
			
			return "MOBILE".equalsIgnoreCase(userAgent.getDeviceType()) || "TABLET".equalsIgnoreCase(userAgent.getDeviceType());  //No I18N
		}
		return false;
	}
	
	/**
	 * Unlike isMobileUserAgent there are no override parameters; the header alone decides.
	 */
	public static boolean isMobileOnlyUserAgent(HttpServletRequest request)
	{
		UserAgent userAgent = new UserAgent(request.getHeader("User-Agent"));  //No I18N
		
		return "MOBILE".equalsIgnoreCase(userAgent.getDeviceType()) || "TABLET".equalsIgnoreCase(userAgent.getDeviceType());  //No I18N
	}
	
	public static String updatePrivateKeyAndPublicKey(String servicename,String type) throws IAMException
	{
		return updatePrivateKeyAndPublicKey(servicename,type,"isc");
			
	}
		
	/**
	 * Creates a new key pair. For the "Local" setup the public key is tagged with "-Local". Type
	 * "key" only returns the public key, unstored. Type "download" stores the public key in the
	 * keystore and the service record, then returns the private key for the caller to hand out.
	 * Any other type returns null.
	 */
	public static String updatePrivateKeyAndPublicKey(String servicename,String type,String defaultsetup) throws IAMException
	{
		String[] keys = generatePrivateKeyAndPublicKey();
		String publicKey = keys[0];
		String privateKey = keys[1];
		String xmlContent =null;
		if(defaultsetup.equals("Local"))
		{
			 publicKey = publicKey+"-"+defaultsetup;
		}
		if(type.equals("key"))
		{
		  xmlContent = publicKey;
		}
		if(type.equals("download"))
		{
		  SERVICEAPI.updateKeyStore(servicename, defaultsetup, publicKey);
		  ServiceAPIRestProtoImpl.updatePublicKey(servicename, publicKey);
		  xmlContent = privateKey;
		}
		return xmlContent;
	}
		
	/**
	 * Generates a 512-bit RSA pair seeded from the SUN provider's SHA1PRNG and returns {public,
	 * private} as hex of their standard encodings (X.509 and PKCS#8); any failure is logged and
	 * gives null.
	 */
	public static String[] generatePrivateKeyAndPublicKey()
	{
		String privateKey = null;
		String publicKey  = null;
		
		Hex hex = new Hex();
		
	    try
	    {
	    	KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");

	    	SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");

	    	keyGen.initialize(512, random);

	    	KeyPair pair = keyGen.generateKeyPair();
	    	PrivateKey priv = pair.getPrivate();
	    	PublicKey pub = pair.getPublic();
	    	
	    	publicKey = Hex.encodeHexString(pub.getEncoded());
	    	privateKey = Hex.encodeHexString(priv.getEncoded());
	    	
	    	return new String[]
	        { publicKey, privateKey };
	    }
	    catch (Exception e)
	    {
	    	logger.log(java.util.logging.Level.WARNING, null, e);
	    }
	    return null;
	}
		
	/**
	 * Wraps the private key in an indented security XML document: a comment with the generation
	 * time and service name, then a security root holding one internalrequest.privatekey property
	 * whose value is the key.
	 */
	public static String getPrivateKeyFileContent(String serviceName,String privatekey)throws IOException,ParserConfigurationException
	{
		StringWriter writer = new StringWriter();
	    String xmlFile = constructXML(serviceName, privatekey,writer);
	    return xmlFile;
	}
		
	private static String constructXML(String serviceName,String privatekey,StringWriter writer) throws IOException,ParserConfigurationException
	{

		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			
		Document document = docBuilder.newDocument();
			
		java.text.SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date currentTime = new Date();
		String timeInMillis = dateFormat.format(currentTime);
		Comment generatedTimeComment = document.createComment(" Generated Time : "+timeInMillis+" & Service Name : "+serviceName+" ");
		document.appendChild(generatedTimeComment);
		Element rootElement = document.createElement("security");
		document.appendChild(rootElement);
			
		rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance"); //No I18N
		rootElement.setAttribute("xsi:noNamespaceSchemaLocation", "security.xsd");  //No I18N
			
		Element propertiesElement = document.createElement("properties");
		Element propertyElement = document.createElement("property");
		propertyElement.setAttribute("name", "internalrequest.privatekey");  //No I18N
		propertyElement.setAttribute("value", privatekey);  //No I18N
			
		propertiesElement.appendChild(propertyElement);
		rootElement.appendChild(propertiesElement);
			
		OutputFormat format = new OutputFormat(document);
		format.setIndenting(true);
			
		XMLSerializer serializer = new XMLSerializer(writer, format);
		serializer.serialize(document);
		return writer.toString();
	}

    /**
     * Sets an encrypted cookie holding the scopes, app name and ticket flag for mobile sign-in
     * @param request
     * @param response
     * @throws ServletException 
     */
    public static void setCookieForMobileSigninAuthToken(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
        IAMUtil.removeCookie(response, "_scp_tmp");
        String scopes[] = request.getParameterValues("scopes");
        boolean setTicketForNativeApps = Boolean.parseBoolean(request.getParameter("getticket"));
        String appName = request.getParameter("appname");
        
        if (!isValid(scopes))
        {
            String scopesArray = (String) request.getAttribute("scopes");
            if (isValid(scopesArray))
            {
                scopes = scopesArray.split(",");
                appName = (String) request.getAttribute("appname");
                // In the attribute path the getticket attribute must be present, because its
                // toString is called without a null check.
                setTicketForNativeApps = Boolean.parseBoolean(request.getAttribute("getticket").toString());
            }
        }
        
        if(isValid(scopes))
        {
            try 
            {
                StringBuilder scopebuilder = new StringBuilder();
                
                for (String scope1 : scopes) {
                    scopebuilder.append(scope1 + ",");
                }
                //Will be having extra "," ,removing the same
                scopebuilder.deleteCharAt(scopebuilder.lastIndexOf(","));
                
                JSONObject jsondata = new JSONObject();
                jsondata.put("getticket", setTicketForNativeApps);
                jsondata.put("scopes", scopebuilder.toString());
                jsondata.put("appname", appName);
                String cookieData = CryptoUtil.encrypt("iamsecret", jsondata.toString());
                
                // Whether the cookie is marked secure depends on the serviceurl parameter as
                // judged by IAMUtil.isSecure.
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
    
    /**
     * -1 means no org type and uses app.password.limit (default 50); any other type uses the group
     * limit configured for the app owning that org type (default 5).
     */
    public static int getAppPasswordsLimit(int orgType)
    {
        if(orgType == -1)
        {
            return Integer.parseInt(AccountsConfiguration.getConfiguration("app.password.limit", "50"));
        }
        String appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, false, true);
        return IAMUtil.getInt(AppConfiguration.getInstance(appName).getValue(AccountsConfiguration.APP_PASSWORD_LIMIT_GROUP.getConfigName(), "5"));
    }

    /**
     * Prefers the login ID and falls back to the primary email when the user has none.
     */
    public static String getLoginIDForDisplay(User user)
    {
        if(user.getZohoID() != null)
        {
            return user.getZohoID();
        }
        return user.getPrimaryEmail();
    }

    /**
     * Sends the TFA or MFA update mail and always returns false, including after a logged failure.
     * tfapref mirrors the stored preference option, a touch-ID preference is reported as face ID
     * when isFaceIdEnabled says so, and an unknown option gives -1. The mail type is the MFA
     * update mail for app users and the TFA update mail otherwise.
     */
    public static boolean sendTFAUpdateNotificationMail(HttpServletRequest request, User user) throws JSONException
    {
        try
        {
            JSONObject dataJson = new JSONObject();
            
            {
                dataJson.put("FIRST_NAME", user.getDisplayName());
                dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
            }
            
            long ZUID = user == null ? -1L : user.getZUID();
            UserPreference userPref = USERAPI.getUserPreference(ZUID);
            if(userPref == null)
            {
                userPref = new UserPreference();
                userPref.setZUID(ZUID);
            }
            
            if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS);
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE);
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_FACEID)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_FACEID);
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_TOUCH_ID)
            {
                if (isFaceIdEnabled(user.getZaid(), user.getZUID())) 
                {
                    dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_FACEID);
                } 
                else 
                {
                    dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_TOUCH_ID);
                }            
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_QR)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_QR);
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_PUSH)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_PUSH);
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_TOTP)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_TOTP);
            }
            else
            {
                dataJson.put("tfapref", -1);
            }
            
            dataJson.put("serverlink", AccountsUIURLs.RESET_PWD_PAGE.getURL());
            String helpDocumentLink = (String)AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
            dataJson.put("helplink", helpDocumentLink);
            // The recovery help link comes from tfa.asp.help.document, with a built-in default
            // page when unset.
            String recoveryDocumentLink = AccountsConfiguration.getConfiguration("tfa.asp.help.document", "https://docs.example/TFA-Recovery-Options.html");
            dataJson.put("recovery_help_link", recoveryDocumentLink);
            dataJson.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
            
            URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()));
            deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
           
            AccountsProto.Account.User.UserDevice userPrimaryDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();
            if (userPrimaryDevice != null) 
            {
                dataJson.put("has_config_device_name", true);
                dataJson.put("configured_device_name", userPrimaryDevice.getDeviceName());
            } 
            else 
            {
                dataJson.put("has_config_device_name", false);
            }

            if(userPref.isUsingApp())
            {
                mailtype = SendMail.MailType.MFA_UPDATE_NOTIFICATION;
            }
            else
            {
                mailtype = SendMail.MailType.TFA_UPDATE_NOTIFICATION;
            }
            String appName = getServiceName(request);
            SendMail sendMail = SendMail.getNewInstance(mailtype, user.getPrimaryEmail(), dataJson);
            sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
            sendMail.send();
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING, "Error while sending mail for ZUID "+user.getZUID(),ex);
            return false;
        }
        return false;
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
            boolean changeProduct = isValid(request.getParameter("scopes"));
            String appName = request.getParameter("appname");
            if (!changeProduct) {
                String cookieData = IAMUtil.getCookie(request, "_scp_tmp");
                if (isValid(cookieData)) {
                    try {
                        cookieData = CryptoUtil.decrypt("iamsecret", cookieData);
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
            if (changeProduct && isValid(appName))
            {
                if (USERAGENTPATTERN.matcher(userAgent).matches()) {
                    userAgent = userAgent.replaceFirst("[a-z]+/[\\.0-9_]", appName);
                }
            }
        }
        return userAgent;
    }
    /**
     * Checks that a user has the data their chosen mode needs: a TFA mobile number for SMS, a
     * verified TOTP secret for smart phone, registration data for the hardware key, nothing extra
     * for EXO. App users need a primary device. Other modes, or no TFA at all, give false.
     */
    @Deprecated
    public static boolean checkIfUserHasTFASpecificData(User user,UserPreference up) throws IAMException
    {
        if(user != null && up != null)
        {
            if(up.isUsingTFA())
            {
                if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS)
                {
                    try
                    {
                        AccountsProto.Account.User.UserMobile mobile = PhoneUtil.getUserTFANumber(user);
                        return mobile != null;
                    }
                    catch(ResourceException e)
                    {
                        // A failure loading the mobile number is converted to Z101 rather than
                        // treated as "no data".
                        throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
                    }
                }
                else if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE)
                {
                    return CSPersistenceAPIImpl.hasVerifiedSecretKey(user, AccountsInternalConst.TotpType.totp);
                }
                else if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_YUBIKEY)
                {
                    try
                    {
                        AccountsProto.Account.User.YubikeyRegistrationData yud = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), Long.valueOf(user.getZUID())).GET();
                        if(yud == null)
                        {
                            return false;
                        }
                        return true;
                    }
                    catch(ResourceException e)
                    {
                        logger.log(Level.WARNING, "Exception occured while fetching Yubikey data", e);
                        return false;
                    }
                }
                else if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_EXO)
                {
                    return true;
                }
                
            }
            else if(up.isUsingApp())
            {
                return RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true)).build()) != null;
            }
        }
        return false;
    }
    
    /**
     * Only for the EXO preference: reads the IAM_EXO_PROPERTY user property and returns true when
     * its value is exactly "true". A user without a ZAID or any other preference gives false.
     */
    public static boolean checkIfUserHasEXOstar(User user,int tfapref) throws IAMException
    {
        if(user != null && tfapref == AccountsConstants.TFAPrefOption.ENABLE_TFA_EXO)
        {
            AccountsProto.Account.User.Properties prop;
            String zaid = user.getZaid();
            if(zaid == null){
                return false;
            }
            Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(user.getZUID()), "IAM_EXO_PROPERTY");
            prop = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(propuri);
            if(isValid(prop)) 
            {
                String tem = prop.getPropValue();
                return tem.equals("true");
            }
        }
        return false;
    }
    
    /**
     * Get the logout url
     * @param request 
     * @param serviceName 
     * @param serviceUrl 
     * @return {@link String}
     */
    public static String getCurrentLogoutURL(HttpServletRequest request, String serviceName, String serviceUrl) {
        StringBuilder logoutURL = new StringBuilder(getCurrentIAMServerURL(request)).append("/logout") //No I18N
                .append("?servicename=").append(serviceName);
        if (IAMUtil.isValid(serviceUrl)) {
            try {
                serviceUrl = URLEncoder.encode(serviceUrl, AccountsConstants.CharacterEncoding.UTF_8.getValue());
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while encoding serviceurl for logout url", e);
            }
            logoutURL.append("&serviceurl=").append(serviceUrl); //No I18N
        }
        return logoutURL.toString();
    }
    
    /**
     * Get the IAM server url based on the data center
     * @param request the server request
     * @return 
     */
    public static String getCurrentIAMServerURL( HttpServletRequest request ) {
        return DataHandler.getInstance().getServerURL(request);
    }
    
    /**
     * Method to get the property values of login alert or login failed attempt alerts
     * @param user current user object
     * @param propName prop name based on login alert or attempt alert
     * @return JSON with alert_enabled and, for org users, admin_enforced
     * @throws ResourceException 
     */
    public static JSONObject isAlertMailEnabled(User user, String propName) throws ResourceException {
        JSONObject userPref = new JSONObject();
        if (user != null) {
            AccountsProto.Account.User.Properties prop;
            boolean propValue;
            boolean isAlertDisabledByAdmin = false;
            if(user.isOrgUser()) {
                AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(
                        Accounts.getAccountConfigurationURI(user.getZaid(),
                                propName.equalsIgnoreCase("mc_alert_enabled") ? "disable.mailfetch.alert"
                                        : "disable.new.signin.alert"));
                if (configuration != null) {
                    if (!Boolean.valueOf(configuration.getConfigValue())) {
                        userPref.put("admin_enforced", true);
                        userPref.put("alert_enabled", true);
                        return  userPref;
                    } else {
                        isAlertDisabledByAdmin = true;
                    }
                }                
                userPref.put("admin_enforced", false);
            }

            prop = Accounts.getPropertiesURI(user.getZaid() , user.getZuid(), propName).GET();
            
            // Example: an org user whose admin set the disable option to "true" and who never set
            // the property gets alert_enabled false.
            propValue = prop != null ? Boolean.parseBoolean(prop.getPropValue()) : (!user.isOrgUser() || !isAlertDisabledByAdmin);

            userPref.put("alert_enabled",propValue);
        }
        return userPref;
    }

    /**
     * Only org users whose org policy turns the reminder on qualify; then the user's own
     * preference decides, defaulting to true when the user has no preference record.
     */
    public static boolean isPasswordExpiryReminderNotificationEnabled() {
        User user = IAMUtil.getCurrentUser();

        if (user != null && user.isOrgUser()) {
            OrgPolicy orgPolicy = null;

            try {
                orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
            } catch (IAMException e) {
                logger.log(Level.WARNING,"Exception while getting Org Policy", e);
            }

            if (orgPolicy != null && orgPolicy.isPasswordExpiryReminderNotificationEnabled()) {
                UserPreference up = user.getUserPreference();

                return up != null ? up.isPasswordExpiryNotificationEnabled() : true;
            }
        }
        return false;
    }

    /**
     * Creates an invitation digest for the user's lower-cased address, valid for
     * CONFIRMATION_PERIOD days (7 days is 604,800,000 ms), whose args hold the email and the
     * generation time. Returns "<IAM URL>/confirm?DIGEST=" plus the decrypted, URL-encoded digest.
     * IAMExceptions pass through unchanged; other errors become Z101.
     */
    public static String getEmailConfirmationLink(String emailid, String serviceURL) throws IAMException{
        if (!isValid(emailid)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        emailid = emailid.toLowerCase();
        User user = USERAPI.getUser(emailid);

        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        long expiryTime = System.currentTimeMillis() + (AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue() * 86400000L);

        try {
            JSONObject json = new JSONObject();
            json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailid);
            json.put("Generated_Time",""+System.currentTimeMillis());
            String argsdata="";
            argsdata=json.toString();

            Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(AccountsProto.Account.Digest.newBuilder().setZid(user.getZUID()+"").setServiceUrl(serviceURL).setDigestType(AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()).setArgsData(argsdata).setExpiryTime(expiryTime).build());
            String digest = digestUri.getResourceInstance();
            digest = CryptoUtil.decrypt("iamsecret", digest);
            String url = getIAMURL() + "/confirm?DIGEST=" + encode(digest);
            return url;
        } catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            logger.log(Level.INFO, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    /**
     * Returns the stored code while its age is within TMP_TOKEN_VALIDTY minutes (10 minutes is
     * 600,000 ms); an older code is deleted and null returned, as is a missing code.
     */
    public static AccountsProto.Account.User.UserVerificationCode getValidUserVerificationCode(String zaid, String zuid, String vcid) throws ResourceException{
        AccountsProto.Account.User.UserVerificationCode oldVcidObj = Accounts.getUserVerificationCodeURI(zaid, zuid, vcid).GET();
        if (null != oldVcidObj) 
        {
            if (System.currentTimeMillis() - oldVcidObj.getCreatedTime() <= (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000)) 
            {
                return oldVcidObj;
            }
            else
            {
                Accounts.getUserVerificationCodeURI(zaid, zuid, vcid).DELETE();
            }
        }
        return null;
    }
    
    /**
     * Sends the OTP mail with the code, its validity in minutes and its expiry time formatted in
     * the user's timezone and language. On a client-portal request the mail takes the portal's
     * ZAID, ZAAID and service name. Returns true once sent; failures throw.
     */
    public static boolean sendMailWithCode(User user, String email, String code) throws ResourceException, IAMException, JSONException{
    
        String firstName = user.getFirstName();
        String supportHelpLink =AccountsConfiguration.getConfiguration("support.help.link", "https://help.example/portal/support");
        String supportEmailID = Util.getSupportEmailId(user);
        
        JSONObject json = new JSONObject();
        json.put(MailUtil.MailConstants.FIRST_NAME.toString(),firstName);
        json.put(MailUtil.MailConstants.EMAIL_ID.toString(),email);
        json.put(MailUtil.MailConstants.VERIFICATION_CODE.toString(),code);
        json.put("OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
        json.put("SUPPORT_HELP_LINK", supportHelpLink);
        json.put("SUPPORT_EMAIL_ID", supportEmailID);
        json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
        String userlanguage=user.getLanguage()!=null?user.getLanguage():Util.getDefaultLanguage();
        DateFormat df = Util.getDateFormat(user,userlanguage);
        json.put("VALIDITY_TIME", df.format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000))));

        SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.OTP_VERIFICATION, email, json);
        DataHandler dataHandler=DataHandler.getInstance();
        if(dataHandler.isClientPortal()){
            sendMail.setIsClientPortalMail(true);
            sendMail.setZaid(ClientPortalUtil.getCurrentZAID());
            sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
            sendMail.setAppName(dataHandler.getServiceName(IAMUtil.getCurrentRequest()));
        }
        sendMail.setLanguage(user.getLanguage());
        sendMail.send();
        return true;
    }
    /**
     * Method to notify the user about an update of an email address
     * @param email the updated email ID
     * @param zuid zuid of the user whose email is changed
     * @return boolean to specify whether the notification has been sent 
     * @throws Exception 
     */
    public static boolean notifyEmailUpdate(String email, String zuid) throws Exception
    {
        JSONObject json = new JSONObject();
        User user = USERAPI.getUser(IAMUtil.getLong(zuid));

        if(user != null) {
            String ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
            String location = "";

            if (!ipAddress.isEmpty()) {
                json.put("IP_ADDRESS", ipAddress);

                IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);

                if (ipinfo != null) {
                    json.put("LOCATION_AVAILABLE", true);
                    location = WebClientUtil.getLocationDetails(ipinfo);
                    json.put("LOCATION", location);
                }else{
                    json.put("LOCATION_AVAILABLE", false);
                }
            }

            boolean isAdmin = false;

            User currentUser = IAMUtil.getCurrentUser();

            // The change counts as made by an admin when another signed-in user is in the same
            // org, or is a partner admin of the user's parent org; that admin's contact email is
            // then included.
            if(user.isOrgUser() && currentUser != null && (!currentUser.getZuid().equals(user.getZuid())) && ((user.getZoid().equals(currentUser.getZoid())) || ( (user.getParentZAID() != null && user.getParentZAID().equals(currentUser.getZoid()) ) && (currentUser.isPartnerAdmin())) )) {
                    isAdmin = true;
                    json.put("ADMIN_MAIL_ID", currentUser.getContactEmail());
                }

            json.put("IS_ADMIN", isAdmin);

            String firstName = user.getFirstName();
            String supportEmailID = getSupportEmailId(user);
            String userlanguage=user.getLanguage()!=null ? user.getLanguage() : Util.getDefaultLanguage();
            DateFormat df = Util.getDateFormat(user, userlanguage);
            json.put("DELETED_TIME", df.format(System.currentTimeMillis()));
            json.put(MailUtil.MailConstants.FIRST_NAME.toString(), firstName);
            json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
            json.put("TERMINATE_SESSIONS", AccountsUIURLs.ACTIVE_SESSIONS.getURL());
            json.put("SUPPORT_EMAIL_ID", supportEmailID);
            json.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");

            // Copies the data before the first send, so the second mail to the contact address
            // gets its own independent JSON object.
            JSONObject newJson = new JSONObject(json, JSONObject.getNames(json));

            SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_UPDATE, email, json);
            sendMail.setLanguage(user.getLanguage());
            sendMail.send();

            String contactId = (user.getContactEmail() != null ? user.getContactEmail() : user.getVerifiedPrimaryEmail());

            if (isValid(contactId)) {
                SendMail sendMailToContactId = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_UPDATE, contactId, newJson);
                sendMailToContactId.setLanguage(user.getLanguage());
                sendMailToContactId.send();
            } 
        }
        
        return true;
    }

    
    /**
     * Sends the email-added mail to contactEmail only when email belongs to a user, using the same
     * admin rule as notifyEmailUpdate; the support address follows that user's country, and the
     * method returns true whether or not a mail was sent.
     */
    public static boolean notifyAddedEmailToContactEmail(String contactEmail, String email, String firstName, String userLanguage) throws ResourceException, IAMException, JSONException {
		JSONObject json = new JSONObject();
        User user = USERAPI.getUser(email);
        if(user != null) {
            String supportEmailID = getSupportEmailId(user.getCountry());
            boolean isAdmin = false;
            User currentUser = IAMUtil.getCurrentUser();
            if(user.isOrgUser() && currentUser != null && !currentUser.getZuid().equals(user.getZuid())) {
                if(user.getZoid().equals(currentUser.getZoid()) || (user.getParentZAID() != null && (user.getParentZAID().equals(currentUser.getZoid()) && currentUser.isPartnerAdmin()))) {
                        isAdmin = true;
                        json.put("ADMIN_MAIL_ID", currentUser.getContactEmail());
                }
            }
            json.put("IS_ADMIN", isAdmin); //NO I18N
            json.put(MailUtil.MailConstants.FIRST_NAME.toString(), firstName);
    		json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
            json.put("SUPPORT_EMAIL_ID", supportEmailID); //NO I18N
    		json.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator +".." + File.separator + "images");
            SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_ADDED, contactEmail, json);
            sendMail.setLanguage(userLanguage);
    		sendMail.send();
        }
		return true;
	}

    public static boolean isReturnTicketForAPIBlocked() {
        return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("api.tfa.ticket.disable", "false"));
    }

    public static int getUserPasswordDefaultMinLength(){
        return getUserPasswordDefaultMinLength(-1L);
    }
    
    /**
     * Starts from iam.user.defaultpassword.minlength under DataHandler's config prefix (default
     * 8). An org password policy can only raise the minimum: policy 6 gives 8, policy 12 gives 12.
     * -1 or a missing policy returns the default, and a lookup error uses a fresh PasswordPolicy's
     * values.
     */
    public static int getUserPasswordDefaultMinLength(long ZOID){
        int defaultPasswordMinLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.minlength", "8"));
        PasswordPolicy pp = null;
        try{
            if(ZOID == -1 || (pp = ORGAPI.getPasswordPolicy(ZOID)) == null){
                return defaultPasswordMinLength;
            }
        }catch (IAMException e){
            pp = new PasswordPolicy();
        }
        
        return (pp.getMinimumPasswordLength() < defaultPasswordMinLength ? defaultPasswordMinLength : pp.getMinimumPasswordLength());
    }
    
    /**
     * Same rule as the ZOID overload, but the policy is the one that applies to the user.
     */
    public static int getUserPasswordDefaultMinLength(String zuid) {
        int defaultPasswordMinLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.minlength", "8"));
        PasswordPolicy pp = null;
        try{
            if(zuid == null || (pp = USERAPI.getPasswordPolicy(zuid)) == null){
                return defaultPasswordMinLength;
            }
        }catch (IAMException e){
            pp = new PasswordPolicy();
        }
        
        return (pp.getMinimumPasswordLength() < defaultPasswordMinLength ? defaultPasswordMinLength : pp.getMinimumPasswordLength());
    }
    
    public static int getUserPasswordDefaultMaxLength(){
        return getUserPasswordDefaultMaxLength(-1L);
    }
    
    /**
     * Starts from iam.user.defaultpassword.maxlength (default 250). An org policy can only lower
     * the maximum: policy 300 gives 250, policy 64 gives 64. -1 or a missing policy returns the
     * default.
     */
    public static int getUserPasswordDefaultMaxLength(long ZOID){
        int defaultPasswordMaxLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.maxlength", "250"));
        PasswordPolicy pp = null;
        try{
            if(ZOID == -1 || (pp = ORGAPI.getPasswordPolicy(ZOID)) == null){
                return defaultPasswordMaxLength;
            }
        }catch (IAMException e){
            pp = new PasswordPolicy();
        }
        
        return (pp.getMaximumPasswordLength() > defaultPasswordMaxLength ? defaultPasswordMaxLength : pp.getMaximumPasswordLength());
    }
    
    /**
     * Same capping rule as the ZOID overload, using the user's applicable policy.
     */
    public static int getUserPasswordDefaultMaxLength(String zuid){
        int defaultPasswordMaxLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.maxlength", "250"));
        PasswordPolicy pp = null;
        try{
            if(zuid == null || (pp = USERAPI.getPasswordPolicy(zuid)) == null){
                return defaultPasswordMaxLength;
            }
        }catch (IAMException e){
            pp = new PasswordPolicy();
        }
        
        return (pp.getMaximumPasswordLength() > defaultPasswordMaxLength ? defaultPasswordMaxLength : pp.getMaximumPasswordLength());
    }

    /**
     * Looks up MX records for a domain with a fresh resolver, the configured timeout and no
     * resolver cache, so every call goes to DNS. A successful lookup returns its records.
     * UNRECOVERABLE and TRY_AGAIN results are retried up to three attempts in all; host-not-found
     * and any other result stop at once. Every failure path, including exceptions, returns null
     * rather than an empty array.
     */
    public static Record[] performNewMXLookup(final String domain) {
        if (domain == null || domain.isEmpty()) {
            return null;
        }
        Record[] EMPTY_MXRECORD = null;
        try {
            logger.log(Level.FINE, "Performing MX lookup....");

            // Up to three attempts; only UNRECOVERABLE and TRY_AGAIN results are retried
            for (int i = 0; i < 3; ++i) {

                final Lookup lookup = new Lookup(domain, Type.MX);
                final Resolver resolver = new SimpleResolver();

                resolver.setTimeout((Integer) AccountsConfiguration.DNS_CALL_TIMEOUT.getValue());
                lookup.setResolver(resolver);
                lookup.setCache(null);

                final Record[] records = lookup.run();

                if (lookup.getResult() == Lookup.SUCCESSFUL) {

                    logger.log(Level.FINE, "Lookup is successful");
                    return records;

                } else if (lookup.getResult() == Lookup.UNRECOVERABLE) {

                    logger.log(Level.WARNING, "Lookup faced data/server error - Lookup.UNRECOVERABLE");

                } else if (lookup.getResult() == Lookup.TRY_AGAIN) {

                    logger.log(Level.WARNING, "Lookup faced network/timeout/badresponse error, Lookup.TRY_AGAIN");

                } else if (lookup.getResult() == Lookup.HOST_NOT_FOUND) {

                    logger.log(Level.FINE, "Lookup faced host not found error - Lookup.HOST_NOT_FOUND");
                    return EMPTY_MXRECORD;

                } else {
                    logger.log(Level.FINE, "Error!");
                    return EMPTY_MXRECORD;
                }

            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
        return EMPTY_MXRECORD;
    }

 

    /**
     * Refreshes the list of mail-host addresses: each host in hosted.domain.mail.ips is resolved
     * to all its addresses, without duplicates. A non-empty result replaces the list, while an
     * empty result keeps the previous one. If there is still no list, the same setting's text
     * split on commas is used as literal addresses. The update time is recorded even then, so the
     * next refresh waits a full interval.
     */
    public static synchronized void populateMxZohoIPs() {

        try {
            // The flag together with the synchronized method stops a nested or repeated refresh
            // while one is running.
            if (!isSynchornzingMXIPs) {
                isSynchornzingMXIPs = true;

                List<String> tmpmxZohoIPs = new ArrayList<>();
                String zohomailIpsConfig = AccountsConfiguration.getConfiguration("hosted.domain.mail.ips","mx.mailhost.example,mx2.mailhost.example,mx3.mailhost.example,mx.vendor.example,mx.vendorcorp.example,mx2.vendor.example,mx2.vendorcorp.example");
                String[] zohoMXHosts = zohomailIpsConfig.split(",");
                for (String zohoMXRec : zohoMXHosts) {
                    InetAddress[] addrArray = null;
                    try{
                        addrArray = InetAddress.getAllByName(zohoMXRec);
                    }
                    catch(Exception e){
                        logger.log(Level.WARNING, "This domain is not a hosted one", e);
                    }
                  if (addrArray != null && addrArray.length > 0) {
                        for (InetAddress addr : addrArray) {
                            String ipAddress = addr.getHostAddress();
                            if (!tmpmxZohoIPs.contains(ipAddress)) {
                                tmpmxZohoIPs.add(ipAddress);
                            }
                        }
                    }
                }
                if (!tmpmxZohoIPs.isEmpty()) {
                    mxZohoIPs = tmpmxZohoIPs;
                }
                if (mxZohoIPs == null) {
                    String mxzohomailIpsConfiguration = AccountsConfiguration.getConfiguration("hosted.domain.mail.ips", "203.0.113.10,203.0.113.11,203.0.113.10,203.0.113.12,203.0.113.13");
                    String[] mailIPs = mxzohomailIpsConfiguration.split(",");
                    mxZohoIPs = new ArrayList<>(Arrays.asList(mailIPs));
                }
                zohoMXIPsLastUpdatedTime = System.currentTimeMillis();//success

            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "exception occured while getting Zoho MX Ips", e);
        }
        // Cleared outside the try so an exception during the refresh cannot leave the flag stuck
        // at true.
        isSynchornzingMXIPs = false;

    }

    /**
     * Returns null unless enable.org.bundle.check is on and bundle services are configured. For
     * each of the org's app accounts in that bundle it asks the app for org data, with the
     * optional purpose. It returns as soon as one app reports data, so the string holds that app's
     * name; null means none did or an error occurred.
     */
    public static String getBundleAppAccountData(String zaid, String purpose) {
        try {
            if (!((Boolean) AccountsConfiguration.getConfigurationTyped("enable.org.bundle.check", false))) {
                return null;
            }
            String config = AccountsConfiguration.BUNDLE_SERVICES.toStringValue();
            if (IAMUtil.isValid(config)) {

                AccountsProto.Account.AppAccount[] appAccounts = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, Criteria.Comparator.IN, (Object[]) config.split(","))).build().GETS();
                StringBuilder sb=new StringBuilder();
                for (AccountsProto.Account.AppAccount appAccount : appAccounts) {

                    boolean status = false;
                    JSONObject reqJson = new JSONObject();
                    JSONArray zidsArray = new JSONArray();
                    zidsArray.put(appAccount.getZaaid());
                    reqJson.put("zids", zidsArray);
                    reqJson.put("zidType", "appaccount");
                    if (purpose != null) {
                        reqJson.put("purpose", purpose);
                    }

                    String data = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, null, null, reqJson, appAccount.getAppName());

                    if (data != null) {
                        status = OrgMergeUtil.appHasData(appAccount.getZaaid(), new JSONObject(data));
                        if (status) {

                            if(sb.length()>0) {
                                sb.append(",");
                            }
                            sb.append(appAccount.getAppName());

                        }
                    }
                    if(sb.length()>0) {
                        return sb.toString();
                    }
                }

            }
            return null;

        } catch (Exception e) {
            logger.log(Level.WARNING, "exception occured while checking for bundle appaccount", e);
            return null;
        }

    }

    /**
     * Asks the services in mailbox.status.check.services (default VirtualOffice) whether they hold
     * data for the domain; a null reply or invalid domain gives false.
     */
    public static boolean isDomainHostedWithZoho(String domain) {
        if (IAMUtil.isValid(domain)) {
            JSONObject reqJson = new JSONObject();
            JSONArray zidsArray = new JSONArray();
            zidsArray.put(domain);
            reqJson.put("zids", zidsArray);
            reqJson.put("zidType", "domain");

            String data = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, null, null, reqJson, AccountsConfiguration.getConfiguration("mailbox.status.check.services", "VirtualOffice"));
            if (data != null) {
                return OrgMergeUtil.appHasData(domain, new JSONObject(data));
            }
        }
        return false;
    }

    /**
     * Decides whether a domain's mail is served by the known mail hosts. It looks up MX records,
     * warning when the lookup takes at least DNS_CALL_THRESHOLD seconds. The known address list is
     * refreshed when missing or older than populatemxips.timedifference, unless a refresh is
     * already running. Each MX target is resolved to one address, and the first address in the
     * known list gives true.
     */
    public static boolean isDomainHostedWithMail(final String domain) {

        if (domain != null && !domain.isEmpty()) {
            long startTime = System.currentTimeMillis();
            final Record[] records = performNewMXLookup(domain);
            final long timeTaken = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime);
            int threshold = (Integer) AccountsConfiguration.DNS_CALL_THRESHOLD.getValue();
            if (timeTaken >= threshold) {
                logger.log(Level.WARNING, "Domain lookup for {0} took {1}seconds", new Object[]{domain, timeTaken});
            }

            if (records != null && records.length > 0) {
                if (populatemxipsTimeDifference == -1) {
                    populatemxipsTimeDifference = Long.valueOf(AccountsConfiguration.getConfiguration("populatemxips.timedifference", "86400000"));
                }
                // When no refresh is running, a stale list is refreshed inline, so this call waits
                // for the DNS work.
                if ((mxZohoIPs == null || (((System.currentTimeMillis() - zohoMXIPsLastUpdatedTime) > populatemxipsTimeDifference)))) {
                    if (!isSynchornzingMXIPs) {
                        populateMxZohoIPs();
                    }
                }
                if (mxZohoIPs == null) {
                    return false;
                }

                for (Record record : records) {
                    if (record instanceof MXRecord) {
                        final MXRecord mxrecord = (MXRecord) record;
                        final String target = mxrecord.getTarget().toString();
                        if (target != null) {
                            InetAddress netaddr = null;
                            try {
                                netaddr = InetAddress.getByName(target);
                                if (netaddr != null) {
                                    String ipaddress = netaddr.getHostAddress();
                                    for (String ip : mxZohoIPs) {
                                        if (ipaddress.equals(ip)) {
                                            return true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                logger.log(Level.WARNING, "error while checking for hosted domain", e);
                            }
                        }
                    }

                }
            } else {
                logger.log(Level.INFO, "Invalid Domain Name");
            }

        }
        return false;
    }

    /**
     * Mails the user's stored recovery codes to the given address. The stored colon-separated
     * string "a:b:c" becomes ["a","b","c"]. Their creation time is formatted with
     * getUserDateFormat in the user's language and timezone, and the request locale is used only
     * when no language is set. Nothing is sent when no codes exist, and errors are logged.
     */
    public static void sendTFABackupCodesMail(final javax.servlet.http.HttpServletRequest request, User user,final String email) {

        try {
            JSONObject dataJson = new JSONObject();

            Map recCodeMap = CSPersistenceAPIImpl.getRecoveryCodes(user);

            if(recCodeMap != null) {
                dataJson.put("sender_email", user.getPrimaryEmail());
                dataJson.put("FIRST_NAME", user.getDisplayName());
                dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
                String codes = (String) recCodeMap.get("RECOVERY_CODES");
                String[] recoveryCodes = codes.split(":");

                //Adding help document link for MFA backup verification codes
                String backupDocumentLink = AccountsConfiguration.getConfiguration("tfa.bkp.help.document","https://help.vendor.example/portal/en/kb/accounts/multi-factor-authentication/articles/mfa-backup-verification-codes#What_are_Backup_Verification_codes");
                dataJson.put("backup_verification_link",backupDocumentLink);

                String helpDocumentLink = (String) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
                dataJson.put("helplink",helpDocumentLink);
                List<String> codesList = new ArrayList<>(recoveryCodes.length);
                for (String recoveryCode : recoveryCodes) {
                    codesList.add(recoveryCode);
                }
                dataJson.put("RECOVERY_CODES", codesList.toArray(new String[0]));
                long createdTimeInMillis = IAMUtil.getLong(recCodeMap.get("CREATED_TIME").toString());
                DateFormat df =null;
                String ulang = (user.getLanguageWithVariant()!=null?user.getLanguageWithVariant():getDefaultLanguage());
                String udf = getUserDateFormat(user);
                Locale locale = ulang != null ?I18NUtil.getLocale(I18NUtil.getAccountsI18NSupportedLanguage(ulang)): request.getLocale();
                String utz = (user.getTimezone() != null ? user.getTimezone() :getDefaultTimeZone());
                TimeZone tz = utz != null ? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
                df = new SimpleDateFormat(udf, locale);
                df.setTimeZone(tz);
                String createdTime = df.format(new Date(createdTimeInMillis));
                dataJson.put("CREATED_TIME", createdTime);
                dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator +".." + File.separator + "images"); //NO I18N
                String appName = getServiceName(request);
                SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.TFA_BACKUP_CODES, email, dataJson);
                sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
                sendMail.send();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "error while sending backup mail", e);
        }
    }
    
    /**
     * "EMAIL" gives "IAM_EMAIL"; invalid names give null.
     */
    public static String appendIAMPropertyPrefix(final String propname) {
        if (isValid(propname)) {
            return "IAM_"+propname;//NO I18N
        }
        return null;
    }
    
    /**
     * POSTs the address to apiurl.hostedemail.availability.check with the system signature header,
     * waiting up to 5 seconds. The reply must be a JSON array whose second element has "st" equal
     * to "true", ignoring case and spaces. A missing URL, short reply, null status or any error
     * gives false.
     */
    public static boolean isEmailHostedInMail(String email){
        try {
            String emailExistUrl = AccountsConfiguration.getConfigurationValue("apiurl.hostedemail.availability.check");
            if (emailExistUrl == null) {
                return false;
            }
            String params = "email=" + Util.encode(email)+"&mode=isemailidexist";//No i18n
            int timeout = 5000;
            logger.log(Level.FINE, "@@@@ Hosted Email check with Mail Api started Email : {0}  @@@@", email); // No I18N
            Map<String, String> headers = new HashMap<String, String>();
            String iscSignature = SecurityUtil.sign();
            headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature); // No I18N
            if(isParamIscSignatureEnabled()){
                params = params+ "&iscsignature=" + iscSignature; //No i18n
            }
            String apiRespStr = CSUtil.connectAndPost(emailExistUrl, timeout, params, null, headers,null);
            if(apiRespStr == null){
                return false;
            }
            JSONArray jsonArr = isValid(apiRespStr) ? new JSONArray(apiRespStr):null;
            if(jsonArr == null || jsonArr.length() <=1){
                return false;
            }
            JSONObject jsonObj = jsonArr.getJSONObject(1);
            String status = jsonObj!=null && jsonObj.has("st") ? (String)jsonObj.get("st") :null;
            if(status == null){
                logger.log(Level.FINE, "@@@@ Hosted Mail Api status return null API RESPONSE: {0}  @@@@ ", jsonObj); // No I18N
            }      
            return isValid(status) && "true".equalsIgnoreCase(status.trim()); //NO I18N
        }
        catch(Exception ex) {
            logger.log(Level.WARNING,"--",ex);
            return false;
        }
    }
    
    /**
     * Returns the path after the REST context: the text is split on resource/accounts/ if present,
     * else on api/accounts/, and the part after the first occurrence is kept, so
     * ".../resource/accounts/abc/def" gives "abc/def". No context gives null. Both context values
     * are treated as regular expressions by split.
     */
    public static String getRestUri(String restUrl){
        String restContext1 = AccountsConfiguration.getConfiguration("accounts.slash.rest.context.constant", "resource/accounts/");
        String restContext2 = AccountsConfiguration.getConfiguration("accounts.slash.iamadmin.rest.context.constant", "api/accounts/");
        String[] resturi = null;
        if(restUrl!=null){
            if(restUrl.contains(restContext1)){
                resturi = restUrl.split(restContext1);
            }else {
                resturi = restUrl.split(restContext2);
            }
        }
        if(resturi != null && resturi.length>1){
            return resturi[1];
        }
        else return null;
    }
    
    public static int getBlockedCountryCountForAddingPhone() {
        // Default is 2 countries.
        return Integer.parseInt(AccountsConfiguration.getConfiguration("tfa.block.countrycount", "2"));
    }
    
      /**
       * Warns the user at their primary address that backup codes were sent to mailSentEmail and
       * links the MFA settings page; failures are logged.
       */
      public static void sendTFABackupWarnMail(final javax.servlet.http.HttpServletRequest request, User user, String mailSentEmail) {
        try {
            
            JSONObject dataJson = new JSONObject();
            dataJson.put("FIRST_NAME", user.getDisplayName());
            dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
            dataJson.put("email", mailSentEmail);
            dataJson.put("tfaurl", AccountsUIURLs.MULTI_TFA_MODE_PAGE.getURL());
            String helpDocumentLink = (String) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
            dataJson.put("helplink", helpDocumentLink);
            dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images"); //NO I18N
            String appName = getServiceName(request);     
            SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.TFA_BACKUP_WARNING_USER, user.getPrimaryEmail(), dataJson);
            sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
            sendMail.send();

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Error while sending backup warn mail for ZUID " + user.getZUID(), ex);
        }
    }
    /**
     * True only when the current partner account's configuration sets hide.headerlinks to "true",
     * ignoring case; no partner account means false.
     */
    public static boolean isHidePartnerHeader() {    	
		
		PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
		VO partnerConfig =  partnerAccount!=null?partnerAccount.getConfigurations():null;
		String headerProperty = partnerConfig!=null?partnerConfig.getProperty("hide.headerlinks"):null; // NO I18N
		return headerProperty!=null && "true".equalsIgnoreCase(headerProperty);
	}
    
    /**
     * Same rule as isHidePartnerHeader, for the hide.services property.
     */
    public static boolean isHidePartnerServices() {    	
		
		PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
		VO partnerConfig =  partnerAccount!=null?partnerAccount.getConfigurations():null;
		String headerProperty = partnerConfig!=null?partnerConfig.getProperty("hide.services"):null; // NO I18N
		return headerProperty!=null && "true".equalsIgnoreCase(headerProperty);
	}

	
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
	  return  Integer.parseInt(AccountsConfiguration.getConfiguration("getusers.api.array.value", "1000"));
	}
	
	
	public static boolean isTFAVoiceCallEnabled(){
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.voice.call", "true"));
	}
	
	/**
	 * Returns the latest of three times: the user record's last change, the password change and
	 * the security question change. -1 means none of them is known, and a failure loading the
	 * password or security data is logged and also gives -1.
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

	/**
	 * Resolves the URL through getBackToURL. A URL the user trusts is returned unchanged;
	 * otherwise the authorize-domain URL for it is returned with the service name appended, so the
	 * user is sent through that flow first.
	 */
	public static String getRedirectURLWithTrustedDomainCheck(long zuid,HttpServletRequest request,
			String serviceName, String return_url) {
		return_url = getBackToURL(serviceName, return_url);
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

	/**
	 * With no roles required any signed-in user passes; otherwise the user's AaaServer role IDs
	 * are looked up and true is returned when any of them names one of the roles. No user or no
	 * role IDs gives false.
	 */
	public static boolean isUserinIAMRole(User currentUser, String[] roles) throws IAMException{
		if(currentUser == null){
			return false;
		}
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
			if(isValid(rid.trim()) && rolesList.contains(SERVICEAPI.getRole(Integer.parseInt(rid)).getRoleName())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies only keys present in src, overwriting any existing values in dest.
	 */
	public static void copyJSONProperties(JSONObject src, JSONObject dest, String[] keys) throws JSONException {
		for(String key : keys){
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
			if (!isValid(currentIpaddress) || IAMUtil.isPrivateIP(currentIpaddress)) {
				logger.log(Level.FINE, "@@@@@UserAccessDetails:Internal ip is coming for the user-zuid:{0}::ipaddress{1}",new Object[]{zuid,currentIpaddress});
				return;
			}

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
				if (!isValid(userRegisteredCountryCode) && isValid(userRegisteredipAdrress) && !IAMUtil.isPrivateIP(userRegisteredipAdrress)) {
						// no stored country, derive it from the registration ip
						userRegisteredIPinfo = IPInfo.getIPInfo(userRegisteredipAdrress);
						userRegisteredCountryCode = userRegisteredIPinfo.getCountryCode();
				}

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
	
	/**
	 * Triggers the template load on first use and returns the loaded names; a failed load returns
	 * an empty or partial set.
	 */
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
		// An unknown template name gives a null lookup and a NullPointerException on
		// setCreatedtime.
		if(templateMap == null){
			initRedisMessageTemplates();
		}
		return templateMap.get(tempName).setCreatedtime(System.currentTimeMillis());
	}
	
	/**
	 * Loads redismessage.tpl once, a JSON object mapping each template name to its handler and
	 * method, with AaaServer as source. If loading fails, the map stays as far as it got and is
	 * not reloaded, because it is no longer null.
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
	 * Splits values into batches of batchSize, keeping order: [1,2,3,4,5] with 2 gives
	 * [[1,2],[3,4],[5]]. When the list fits in one batch the original list itself is wrapped, not
	 * copied. batchSize must be positive once values outnumber it, since it is used as a divisor.
	 */
	public static <T> List<List<T>> splitValues(List<T> values, int batchSize) {
		if(values.size() <= batchSize){
			List<List<T>> list = new ArrayList<List<T>>(1);
			list.add(values);
			return list;
		}else{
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

	/**
	 * The provider equal to IdentityProvider.ZOHO never uses common federated sign-in; every other
	 * provider does unless "<provider>.commonfs.enable" is set to false.
	 */
	public static boolean isCommonFSEnabledFor(String provider) {
		  if(AccountsConstants.IdentityProvider.ZOHO.name().equalsIgnoreCase(provider)) { 
			  return false;
		  }
		  return (boolean) AccountsConfiguration.getConfigurationTyped(provider + ".commonfs.enable", true);
	}

	public static AccountsProto.Account.User.AuthToken getTempAuthTokenFromThreadLocal() {
		return (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
	}

	/**
	 * Returns the details JSON of this thread's temp auth token, or null when there is none or the
	 * details do not parse.
	 */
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

	/**
	 * Converts TMP_TOKEN_VALIDTY from minutes to seconds once (10 gives 600) and caches it for the
	 * life of the JVM.
	 */
	public static int getTempTokenValidity() {
		if (tempTokenValidity == -1) {
			tempTokenValidity = (int) AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60;// in sec
		}
		return tempTokenValidity;
	}

	/**
	 * Removes the _iamtt cookie and deletes its temp token record; a missing cookie does nothing,
	 * and a delete failure is logged at FINE only.
	 */
	public static void clearTempToken(HttpServletRequest request, HttpServletResponse response, AccountsConstants.TokenType tokenType) {
		String digest = IAMUtil.getCookie(request, "_iamtt");
		if (isValid(digest)) {
			IAMUtil.removeCookie(request, response, "_iamtt");
			try {
				CSPersistenceAPIImpl.deleteTempToken((String) digest);
			} catch (Exception e) {
				logger.log(Level.FINE, "@@@@Federated Signin Exception while deleting data from Auth token : ", e);
			}
		}
	}

	public static void clearDigestToken(HttpServletRequest request, IAMResponse response) {
		// Only the _iamoi cookie is removed; no stored record is touched.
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
	
	/**
	 * Mails an alarm for an SMS failure with the app server's address, the time, the mobile
	 * number, the running failure count, the given details and the full stack trace.
	 */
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
	
	/**
	 * Writes a JSON error body with status, cause and the exception as the message value, as
	 * application/json; a failure while writing is only logged.
	 */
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
	
	/**
	 * Writes {"status":"error"} plus code and message when they are valid; the body is JSON,
	 * although the Content-Type header says text/plain.
	 */
	public static void setErrorResponse(HttpServletResponse response, String code, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", "error");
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
	
	/**
	 * Writes {"status":"success"} with redirecturl and message when they are valid, as
	 * application/json.
	 */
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
	
	/**
	 * Creates a temp token and stores it in the _iamtt cookie, marked HttpOnly, Secure and high
	 * priority, with the optional SameSite mode. A positive browserTime is treated as a timestamp
	 * and the remainder until it extends the cookie's max age; browserTime -1 gives rem -1, so max
	 * age equals getTempTokenValidity(). If token creation fails, "" is returned and no cookie is
	 * set.
	 */
	public static String setTempTokenCookie(HttpServletRequest request, IAMResponse response, String userData, AccountsConstants.TokenType tokenType, User user, Long browserTime, IAMCookie.SameSiteCookie sameSiteCookie){
		String tempTicket = "";
		try {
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
			cookie.setMaxAge((rem>0) ? rem+getTempTokenValidity() : getTempTokenValidity());
			response.setCookie(cookie);
		} catch (IAMException e) {
			logger.log(Level.WARNING, "Exception occured while generating and setting temp token cookie : "+userData, e);
		}
		return tempTicket;
	}

	/**
	 * tokenpair.tmptoken.validity is in seconds (default 120), so a token created 90,000 ms ago is
	 * valid and one created 130,000 ms ago is not.
	 */
	public static boolean isTokenPairTempTokenValid(long createdTime) {
		final long time = (IAMUtil.getInt(AccountsConfiguration.getConfiguration("tokenpair.tmptoken.validity", "120")) * 1000);
		return (System.currentTimeMillis() - createdTime) <= time;

	}

	/**
	 * In beta mode, users of listed org IDs who use the app-based method are enabled regardless of
	 * the global switch; an unparsable ID in the list stops that check. Everyone else depends on
	 * enable.mfa being "true".
	 */
	public static boolean isMFAEnabled(User user) {
		if(user != null && Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.mfa.beta", "false"))) {
			final String zoids = AccountsConfiguration.getConfiguration("enable.mfa.zoids", null);
			final UserPreference up = isValid(zoids) ? user.getUserPreference() : null;
			if(up != null && up.isUsingApp()) {
				try {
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
		return "true".equals(AccountsConfiguration.getConfiguration("enable.mfa", "false"));
	}

	/**
	 * Reads the country's unverified sign-up counter from the cache. A missing entry gives -1. A
	 * counter whose window of captcha.monitor.limit.duration.hours (default 3) has run out counts
	 * as 0, and an entry that cannot be deserialized also gives 0.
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
			long timediff = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - initialTime);
			if (timediff >= durationInConfig) {
				count = 0;// it is to return count 0 as limit duration as expired
			}
			return count;
		}
		return count;
	}

	/**
	 * Adjusts the sign-up counter for the requester's IP country and stores it again with an
	 * expiry of the window's remaining hours. With a 3-hour window and 1 hour elapsed, the entry
	 * expires in 2 hours. A missing entry is created with count 1 and the full window, whatever
	 * increaseCount says. Errors are logged only.
	 */
	public static void changeCountrySignupCount(HttpServletRequest request, boolean increaseCount) {

		String countryCode = null;
		try {
			IPInfo ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());

			if (ipInfo != null) {
				countryCode = ipInfo.getCountryCode();
			}

			String countryCodeHitDetails = cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL,
					MemCacheConstants.getCountryCodeSignupThresholdkey(countryCode));
			int count = 1;
			long initialTime = System.currentTimeMillis();
			long durationInConfig = IAMUtil.getInt(AccountsConfiguration
					.getConfiguration("captcha.monitor.limit.duration.hours", "3"));

			SpamMonitor monitor = null;
			if (isValid(countryCodeHitDetails)) {
				monitor = (SpamMonitor) deserializeToObject(countryCodeHitDetails);

				if (IAMUtil.isValid(monitor)) {
					count = monitor.getCount();
					initialTime = monitor.getInitialisedTime();

					long timediff = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - initialTime);

					// An elapsed window resets timediff so the stored entry gets the full duration
					// again.
					if (timediff >= durationInConfig) {
						count = 0;
						timediff = 0;
					}

					if (increaseCount) {
						monitor.incrementCount();
					} else {
						monitor.decrementCount();
					}

					durationInConfig = durationInConfig - timediff;
				}
			} else {
				monitor = new SpamMonitor(count, initialTime);
			}

			cacheInternalAPI.upsertWithExpiry(MemCacheConstants.OPTIONAL_POOL,
					MemCacheConstants.getCountryCodeSignupThresholdkey(countryCode), serializeObject(monitor),
					TimeUnit.HOURS.toMillis(durationInConfig));
		} catch (Exception e) {
			logger.log(Level.WARNING,
					"Exception occured while changing country specific unverified signup count. countryCode:: "
							+ countryCode,
					e);
		}
	}

	/**
	 * Checks whether the given org type is listed as supporting disabled
	 * service orgs being added.
	 */
	public static boolean isAddDisabledServiceOrgSupported(int orgType) {

		// The org type must appear in the comma-separated ADD_DISABLED_SERVICEORG_SUPPORTED_TYPES
		// setting.
		return AccountsConfiguration.ADD_DISABLED_SERVICEORG_SUPPORTED_TYPES.checkCommaSpearatedList(String.valueOf(orgType), false);
	}

	/**
	 * The list comes from the typed SORG_MIGRATE_TO_ORG_SUPPORTED_TYPES setting; the int type is
	 * boxed to Integer for the contains test.
	 */
	public static boolean isMigrateToOrgSupported(int orgType) {
		@SuppressWarnings("unchecked")
		List<Integer> types = (List<Integer>) AccountsConfiguration.SORG_MIGRATE_TO_ORG_SUPPORTED_TYPES.getValue();
		if (types.contains(orgType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same membership test against MIGRATE_TO_ORG_ENABLED_TYPES.
	 */
	public static boolean isConvertToOrgSupported(int orgType) {
		@SuppressWarnings("unchecked")
		List<Integer> types = (List<Integer>) AccountsConfiguration.MIGRATE_TO_ORG_ENABLED_TYPES.getValue();
		if (types.contains(orgType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same membership test against MODERATOR_MIGRATE_ALLOWED_TYPES.
	 */
	public static boolean isModeratorAllowedToMigrate(int orgType) {
		@SuppressWarnings("unchecked")
		List<Integer> types = (List<Integer>) AccountsConfiguration.MODERATOR_MIGRATE_ALLOWED_TYPES.getValue();
		if (types.contains(orgType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same membership test against SORG_MEMBER_RETENTION_ENABLED_SERVICES.
	 */
	public static boolean isMemberRetentionAllowed(int orgType) {
		@SuppressWarnings("unchecked")
		List<Integer> types = (List<Integer>) AccountsConfiguration.SORG_MEMBER_RETENTION_ENABLED_SERVICES.getValue();
		if (types.contains(orgType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether the parent is to be skipped for invites of the given org
	 * type.
	 */
	public static boolean ignoreParentForInvite(int orgType) {
		// The org type must appear in the comma-separated SKIP_PARENT_FOR_INVITE setting.
		return AccountsConfiguration.SKIP_PARENT_FOR_INVITE.checkCommaSpearatedList(String.valueOf(orgType),
				false);
	}

	/**
	 * Returns the user's preferred date pattern if set. Otherwise it uses the JDK's SHORT date
	 * pattern for the user's language, plus country when known: Locale("en","US") gives "M/d/yy".
	 * The default date format is used only when no language is available at all.
	 */
	public static String getUserDateFormat(User user) {
		UserPreference upref = user.getUserPreference();
		String ulang = user.getLanguage() != null ? user.getLanguage() : getDefaultLanguage();
		String ucountry = user.getCountry() != null ? user.getCountry() : null;

		return upref != null && isValid(upref.getDateFormat()) ? upref.getDateFormat()
				: ulang != null
						? ucountry != null
								? ((SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT,
										new Locale(ulang, ucountry))).toPattern()
								: ((SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT,
										new Locale(ulang))).toPattern()
						: getDefaultDateFormat();

	}

	public static boolean isMultiDCSupport() {
		return AccountsConfiguration.IS_OAUTH_MULTI_DC_ENABLED.toBooleanValue();
	}

	public static String multiDcLocations() {

		return (String) AccountsConfiguration.OAUTH_MULTI_DC_LOCATIONS.getValue();

	}

	/**
	 * Clears the thread's cached user, signals a language change with an empty language, and tells
	 * other nodes to drop that user's cached tickets; failures are logged only.
	 */
	public static void clearCurrentUserCache(User user) {
		try {
			TicketManager.clearCurrentUserCache();
			AccountsSetup.getInstance().notifyLanguageChange(String.valueOf(user.getZUID()), "");
			RedisMessageInterface.notifyUserTicketClear(String.valueOf(user.getZUID()));
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while clearing CurrentUser Cache  ", e);
		}
	}

	/**
	 * Java-serializes the object and Base64-encodes the bytes for storage as cache text; the
	 * object must be Serializable, and any failure gives null.
	 */
	public static String serializeObject(Object obj) {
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
			logger.log(Level.WARNING, "@@@serializeObject Exception occured while serializing object to serializing",
					e);
			return null;
		} finally {
			try {
				bos.close();
			} catch (IOException ex) {
				// ignore close exception
			}
		}
	}

	/**
	 * Reverses serializeObject by Base64-decoding and reading one object; invalid text or an
	 * unknown class is logged and gives null.
	 */
	public static Object deserializeToObject(String serializedString) {
		ByteArrayInputStream bis = null;
		ObjectInput in = null;
		try {
			bis = new ByteArrayInputStream(CodecUtil.BASE64_DECODE(serializedString));
			in = new ObjectInputStream(bis);
			Object obj = in.readObject();
			if (obj != null) {
				return obj;
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,
					"@@@deserializeToObject Exception occured while deserializing string to object. Serialized string:: "
							+ serializedString,
					e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				// ignore close exception
			}
		}
	}

	/**
	 * Returns up to limit sign-in records of the given month. For the current
	 * month, missing rows are filled from at most the previous two months.
	 */
	public static List<LoginRecord> getLoginHistory(long zuid, int month, int year, int start, int limit)
			throws IAMException {
		Calendar calendar = Calendar.getInstance();

		List<Integer> operationList = AccountsConstants.AuditOperationConstants.getAuditOperationIDs(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_IN);
		int[] operationArray = new int[operationList.size()];
		for (int i = 0; i < operationArray.length; i++) {
			operationArray[i] = operationList.get(i);
		}

		SelectQuery selectquery = new SelectQueryImpl(
				Table.getTable(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()));

		com.adventnet.ds.query.Criteria c = new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(),
				AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column()), zuid,
				Criteria.Comparator.EQUALS.getOperatorType())
						.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(),
								AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID.column()), operationArray,
								Criteria.Comparator.IN.getOperatorType()));

		selectquery.setCriteria(c);
		selectquery.setRange(new Range(start, limit));
		selectquery.addSortColumn(new SortColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(),
				AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), false));
		selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), "*"));

		selectquery.setGroupByClause(new GroupByClause(Arrays.asList(new Column[] { Column.getColumn(
				AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(),
				AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.TOKEN_DIGEST.column()) })));

		AccountsSetup.getInstance().setindexHint(selectquery);

		String sql = "";
		ResultTableHandler queryResult = null;
		try {

			sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
			String suffix = "";
			if (month == (calendar.get(Calendar.MONTH) + 1) && year == (calendar.get(Calendar.YEAR))) {
				AccountsSetup.getInstance().auditTemplateTableInstanceID();
				TemplateTableInterface tti = (TemplateTableInterface) RESTProperties.getInstance("accounts").getTemplateTableClassMap()
						.get(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table());
				suffix = tti.getInstanceID();
			} else {
				suffix = (month < 10 ? "0" + month : month) + "_" + year;
			}

			String newAuditTableName = AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() + "_" + suffix;
			sql = sql.replace(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), newAuditTableName);
			sql = sql.replace(newAuditTableName + "_ZUIDndx",
					AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() + "_ZUIDndx" + "_" + suffix);
			DataSourceBean dsb = DBUtil.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
			queryResult = (ResultTableHandler) dsb.executeQuery(ResultTableHandler.class, sql);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while fetching signin info for login history", e);
		}
		List<LoginRecord> list = new ArrayList<>();
		if (queryResult != null) {
			list = ProtoToZliteUtil.toLoginRecords(month, year, queryResult, queryResult.rows);
		}
		// For the current month a short result is topped up from earlier monthly tables, each
		// asked for the rows still missing from offset 0. Each pass steps back one month and the
		// loop stops once the month checked is two months back, so at most two earlier tables are
		// read. The start offset applies only to the current month.
		if (month == (calendar.get(Calendar.MONTH) + 1) && year == (calendar.get(Calendar.YEAR))) {
			// This is current month. Fetch from previous month tables, if
			// required.
			while (list.size() < limit) {
				Calendar secondCalendar = Calendar.getInstance();
				secondCalendar.set(Calendar.DAY_OF_MONTH, 1);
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
				List<LoginRecord> additionalList = getLoginHistory(zuid, month, year, 0, limit - list.size());
				if (additionalList != null) {
					list.addAll(additionalList);
				}
			}
		}
		return list;
	}

	/**
	 * Creates a 2048-bit RSA pair and returns two strings: a PEM self-signed certificate and the
	 * Base64 PKCS#8 private key. Any failure gives null.
	 */
	public static List<String> generateCertificate() {
		return generateCertificate("sha-256");
	}

	public static List<String> generateCertificate(String algorithm) {
		List<String> result = new ArrayList<String>();
		try {
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(2048);
			KeyPair keyPair = keyPairGenerator.generateKeyPair();

			String pemCert = Util.getPublicCertificate(keyPair.getPublic(), keyPair.getPrivate(), algorithm);
			StringBuilder certbuilder = new StringBuilder();
			certbuilder.append("-----BEGIN CERTIFICATE-----\n" + pemCert + "\n" + "-----END CERTIFICATE-----");
			pemCert = certbuilder.toString();
			result.add(pemCert);
			result.add(DatatypeConverter.printBase64Binary(keyPair.getPrivate().getEncoded()));
			return result;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while creating certificate ", e);
		}
		return null;
	}

	/**
	 * Self-signs an X.509 v1 certificate with subject and issuer both "CN= A", serial equal to the
	 * current millisecond, valid from one day ago for 3 * 365 days (94,608,000,000 ms). "sha-1"
	 * selects SHA1WithRSA and anything else SHA256WithRSA; the DER bytes are returned as one
	 * Base64 line without PEM markers.
	 */
	public static String getPublicCertificate(PublicKey pubKey, PrivateKey privKey, String algorithm)
			throws CertificateEncodingException, InvalidKeyException, IllegalStateException, NoSuchAlgorithmException,
			SignatureException {
		long validity = (long) 3 * 365 * 24 * 60 * 60 * 1000; // Valid for 3 years
		final long oneDay = 24 * 60 * 60 * 1000; // One day in ms
		Date validityBeginDate = new Date(System.currentTimeMillis() - oneDay);
		Date validityEndDate = new Date(System.currentTimeMillis() + validity);
		X509V1CertificateGenerator certGen = new X509V1CertificateGenerator();
		X500Principal dnName = new X500Principal("CN= A");
		certGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
		certGen.setSubjectDN(dnName);
		certGen.setIssuerDN(dnName); // use the same
		certGen.setNotBefore(validityBeginDate);
		certGen.setNotAfter(validityEndDate);
		certGen.setPublicKey(pubKey);
		certGen.setSignatureAlgorithm(algorithm.equals("sha-1") ? "SHA1WithRSA" : "SHA256WithRSA");
		X509Certificate cert = certGen.generate(privKey);
		byte[] csrCert = cert.getEncoded();

		final Base64.Encoder encoder = Base64.getEncoder();

		return new String(encoder.encode(csrCert));
	}

	/**
	 * True while now is before the certificate's end date; the start date is not checked, and an
	 * unparsable certificate gives false.
	 */
	public static boolean checkCertificateExpiry(String certificate) {
		try {
			X509Certificate cert = SamlSignatureUtil.getCertificate(certificate);
			Date date = new Date();
			if (date.before(cert.getNotAfter())) {
				return true;
			}
		} catch (CertificateException e) {
			logger.log(Level.SEVERE, "Exception when checking for certificate Expiry");
		}
		return false;

	}

	public static void deleteTicket(String ticket) throws IAMException {
		AuthAPIRestProtoImpl impl = new AuthAPIRestProtoImpl();
		impl.deleteTicket(ticket);
	}

	/**
	 * Uses the password policy stored on the current request by the validator to build the
	 * message, falling back to the general error message. A request must be on the thread.
	 */
	public static String getPasswordPolicyErrorMessage(IAMException.IAMErrorCode errorCode) {
		com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = (com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy) IAMUtil
				.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE");
		String errorMessage = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), errorCode,
				passwordPolicy);
		if (isValid(errorMessage)) {
			return errorMessage;
		}
		return getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL");
	}

	public static boolean isSamlSigninUsingDomain(String samlSigninDomain) {
		if (isValid(samlSigninDomain)) {
			Pattern pattern = (Pattern) AccountsConfiguration.IS_SAML_SIGNIN_USING_DOMAIN.getValue();
			return pattern.matcher(samlSigninDomain).matches();
		}
		return false;
	}

	/**
	 * Audits a failed password verification. The IP and user agent default to the current request.
	 * The key combines the email, a SHA-512 hash of the password, the service, IP and user agent;
	 * the same key is audited at most once per 15 minutes. The audit carries SIFA_INVALID_PASSWORD
	 * and the verify-app-password request type; errors are logged at INFO.
	 */
	public static void passwordVerifyFailureAudit(long zuid, String zaid, String emailID, String password,
			String ipAddress, String userAgent, boolean isClientPortal) {
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		ipAddress = isValid(ipAddress) ? ipAddress : IAMUtil.getRemoteUserIPAddress(req);
		userAgent = isValid(userAgent) ? userAgent : getUserAgentForSignin(req);
		String referer = req != null ? req.getHeader("Referer") : null;
		try {
			String pwdHash = CodecUtil.sha512Hex(password);

			String auditKey = MemCacheConstants.getTicketEntry(emailID, pwdHash, InvokerUtil.getRequestServiceName(),
					ipAddress, userAgent);
			boolean canAudit = !AUDITHASH.containsKey(auditKey)
					|| (System.currentTimeMillis() - ((Long) AUDITHASH.get(auditKey)) > (1000 * 60 * 15));

			if (canAudit) {
				long currentTime = System.currentTimeMillis();
				String signinTrackCookie = null;
				String ticket = IAMUtil.getCurrentTicket();
				if (isValid(ticket)) {
					// When a ticket exists, a tracking value is made by encrypting the ticket with
					// "0" and sent with the audit.
					signinTrackCookie = IAMUtil.encrypt(ticket, "0");
				}
				AuditProxy.getAuditAPI().doSignInFailedAudit(emailID, zuid + "", zaid, ipAddress,
						InvokerUtil.getRequestServiceName(), referer, userAgent, System.currentTimeMillis(),
						IAMStatusCode.StatusCode.SIFA_INVALID_PASSWORD.getAuditCode(), signinTrackCookie,
						AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_VERIFY_APPPASSWORD.getValue(),
						isClientPortal);
				AUDITHASH.put(auditKey, currentTime);
			}

		} catch (Exception e1) {
			logger.log(Level.INFO, "Error while auditing password failure verification" + e1);
		}
	}
	
	public static boolean isBruteForceControllerEnabled() {
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.bruteforce.controller","false"));
	}
	
	
	public static boolean isAdvancedBruteForceControllerEnabled() {
		return BeanProxy.isCacheEnabled() && "true".equals(AccountsConfiguration.getConfiguration("enable.advanced.bruteforce.controller","false"));
	}

	/**
	 * Walks the user's auth domains in priority order and returns the first MFA policy whose
	 * enable value is non-zero; null when none is enabled.
	 */
	public static AccountsProto.Account.AuthDomain.MFAPolicy getUserAuthDomainMFAPolicy(User user) throws IAMException{
		ArrayList<AccountsProto.Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
		if(authDomains != null && authDomains.size() > 0) {
			for(AccountsProto.Account.AuthDomain authDomain : authDomains) {
				if(authDomain != null) {
					AccountsProto.Account.AuthDomain.MFAPolicy policy = authDomainAPI.getMFAPolicy(user.getZaid(), authDomain.getDomainName());
					if(policy != null && policy.getEnable()!= 0) {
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
		if(authDomains !=null && authDomains.size() > 0) {
			Account.AuthDomain.MFAPolicy policy = null;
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
	 * time is in seconds. With no recorded reauthentication (-1) verification is always needed.
	 * With time 300 and the last reauthentication 360,000 ms ago, elapsed exceeds 300,000 and
	 * verification is needed.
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
	
	/**
	 * Routes through azure.gadgets.url when set, keeping the service URL otherwise, and appends
	 * the original URL and service name as URL-encoded from_iam_ parameters plus tid when a tenant
	 * ID is given. Errors are logged and the URL built so far is returned.
	 */
	public static String getAzureFSBackToURL(String serviceurl, String fromservice, String tenantId) {
		try{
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

	/**
	 * Looks at the user's primary device info with any trailing "[...]" part removed from the last
	 * '['. It returns true when the remainder contains the model text tested in the code, which
	 * also matches longer model names starting with it. No device or a lookup error gives false.
	 */
	public static boolean isFaceIdEnabled(String zaid, long zuid) {
		boolean isFaceId = false;
		try{
			URI deviceURI = Accounts.getUserDeviceURI(zaid, zuid);
			deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
			UserDevice userPrimaryDevice = (UserDevice)deviceURI.GET();
			if(userPrimaryDevice != null ){
				String parimaryDeviceDetails = userPrimaryDevice.getDeviceInfo();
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
	
	/**
	 * -1 skips the policy lookup, so the default logo path is returned.
	 */
	public static String getOrgLogoURL(HttpServletRequest request, long ZOID) throws IAMException {
		OrgPolicy policy = null;
		if(ZOID != -1) {
			policy = ORGAPI.getOrgPolicy(ZOID);
		}
		return getOrgLogoURL(request, policy);
	}

	/**
	 * Orgs with rebranding get a link to their stored logo on the contacts server, with a nocache
	 * timestamp so browsers fetch a fresh copy each time; all others get the static default logo.
	 */
	public static String getOrgLogoURL(HttpServletRequest request, OrgPolicy policy) {
		if(policy != null && policy.isRebrandSupportNeeded()) 
		{
			return IAMProxy.getContactsServerURL(true) + "/static/file?t=org&ID=" + policy.getZOID()+"&nocache="+System.currentTimeMillis();
		} 
		else 
		{
			final String imgurl = StaticContentLoader.getStaticFilePath("/images/zlogo.png");
			return imgurl;
		}
	}
	
	/**
	 * Reads six comma-separated numbers into a 2-by-3 array, the first three into row 0 and the
	 * rest into row 1: the default gives {{120,320,200},{45,125,75}}. The array is filled once and
	 * kept; while the setting does not have exactly six values it stays null.
	 */
	public static int[][] getCaptchaImageSizes()
	{
		final String captchaImageSizes = AccountsConfiguration.getConfiguration("captcha.image.sizes", "120,320,200,45,125,75");
		final String[] captchaSizesArray = captchaImageSizes.split(",");
		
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
	
	/**
	 * Stores the partner account's domain, lower-cased, for this thread so
	 * getRequestPartnerAccountDomain can read it later; no partner account leaves it unset.
	 */
	public static void setRequestPartnerAccountDomain(HttpServletRequest request) {
		try {
			PartnerAccount partnerAccount = PartnerAccountUtil.getPartnerAccount(request);
			if(partnerAccount != null) {
				ThreadLocalObjects.addToThreadLocal("PARTNER_ACCOUNT_DOMAIN", partnerAccount.getPartnerDomain().toLowerCase());
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while fetching partner domain ", e);
		}
	}
	
	/**
	 * Converts each element with optString, so the output has the same length as the array.
	 */
	public static String[] jsonArrayToStrArray(JSONArray js){
		String[] res = new String[js.length()];
		for(int i =0; i<res.length; i++){
			res[i]=js.optString(i);
		}
		return res;
	}
	
	public static int successfulSigninThresholdPerDay()
	{
		return IAMUtil.getInt(AccountsConfiguration.getConfiguration("successful.signin.threshold","20"));
	}
	
	public static boolean isEnabledAccountLocking(String ZOID, String ZUID)
	{
	      // Delegates to the staged-release rule for successful.account.block.release, with
	      // successful.account.lock.enable.org as the org pattern.
	      if(isUserAllowedForFeature("successful.account.block.release", "successful.account.lock.enable.org", ZOID, ZUID))
	      {
	            return true;
	      }
		  return false;
	}
	
	/**
	 * Reads today's successful sign-in count for the user from the audit cache; the day key is the
	 * date formatted as "dd_MM_YYYY" in the user's timezone, and a missing entry gives 0.
	 */
	public static int getUserSuccessSigninCount(User user)
	{
		String ulang = isValid(user.getLanguage()) ? user.getLanguage() : getDefaultLanguage();
		String count = cacheInternalAPI.getCache(MemCacheConstants.AUDIT, MemCacheConstants.getUserSuccessSigninAuditKey(user.getZuid(), getDateFormat(user, ulang, "dd_MM_YYYY").format(new Date())));
		
		if(isValid(count))
		{
			return IAMUtil.getInt(count);
		}
		
		return 0;
	}
	
	/**
	 * Increments the same per-day key read by getUserSuccessSigninCount; a failure loading the
	 * user is logged and nothing is counted.
	 */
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
	
	/**
	 * For org users, returns the value of the named policy from the first auth domain, in priority
	 * order, that defines it; non-org users, unknown policies or errors give null.
	 */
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
	 * Groups "service/scope" strings by service: ["A/read","A/read","write"] gives {A:[read],
	 * <common key>:[write]}, where a scope without a slash goes under the fixed common-service
	 * key. Duplicates are dropped, only the first two slash parts are used, and a null array gives
	 * an empty map.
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
	 * Finds the SAML configuration that applies to a user. Non-org users get null. Client-portal
	 * users get their portal org's SAML if enabled. When the org inherits its partner's SAML and
	 * the partner's is enabled, excluded users get null; others get the partner's SAML, with its
	 * allowed auth types stored on the request. Otherwise the highest-priority SAML auth domain is
	 * returned.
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
	
	/**
	 * True when the org inherits an enabled partner SAML. Otherwise the org's "saml" auth domain
	 * must allow SAML or JWT sign-in; no such domain gives false.
	 */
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
		return ((ad != null)? (isAllowed(ad.getAllowedAuthTypes(), SignInType.SAML) || isAllowed(ad.getAllowedAuthTypes(), SignInType.JWT)):false);
	}
	
	/**
	 * With multi-auth orgs, every auth domain of the user that allows SAML and has SAML enabled is
	 * collected. Their allowed types are OR-ed into samluser.allowed.authtypes on the current
	 * request, stored as 0 when none qualified. Otherwise the single result of
	 * getSamlAuthDomainForUser is wrapped. Null means no SAML applies.
	 */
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
		return samlList;
	}
	
	/**
	 * A user is excluded from the auth domain when their own user-domain record says so, or when
	 * any group they belong to is excluded.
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
	 * Non-org users may use every sign-in type. With the custom SSO check, multi-auth orgs let
	 * non-super-admins in when any of their auth domains allows the type, else deny. Orgs
	 * inheriting partner SAML defer to the partner's "saml" domain, with excluded users always
	 * allowed. Otherwise the first domain in priority order with a non-zero mask decides, and
	 * users without such a domain are allowed.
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
						if(authDomain.getAllowedAuthTypes() != 0) {
							return Util.isAllowed(authDomain.getAllowedAuthTypes(), signinType);
						}
					}
				}
			}
		}
		return true;
	}
	/**
	 * Checks whether the built-in password sign-in (SignInType.ZOHO) is allowed. Null users, super
	 * admins and non-org users always pass. When SAML applies, or a JWT auth domain exists, the
	 * allowed types stored on the request by those lookups must include it. A request must be on
	 * the thread when either applies.
	 */
	public static boolean isZohoAuthAllowed(User user) throws IAMException {
	    if (user==null || user.isOrgSuperAdmin() || !user.isOrgUser()) 
	    	
	      return true; 
	    HttpServletRequest request = IAMUtil.getCurrentRequest();
	    
		List<Saml> samlList = getAllSAMLAuth(user);
	    
	    if(samlList !=null && !samlList.isEmpty()){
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

	/**
	 * Prefixes the country's dialing code as digits with no '+': code 91 and "9876543210" give
	 * "919876543210". An unknown country (-1) leaves the number unchanged.
	 */
	public static String getPhoneNumberWithDailingCode(String phoneNumber, String countryCode)
	{
		String phoneNo = phoneNumber;
		int dialingCode = 	SMSUtil.getISDCode(countryCode);

		if(dialingCode != -1)
		{
			phoneNo = dialingCode + phoneNo;
		}

		return phoneNo;
	}
	
	/**
	 * Rebuilds the query without the named parameters, dropping any piece that is not exactly
	 * "key=value" (such as "flag" or "a=b=c"): "a=1&b=2&c=3" without b gives "a=1&c=3". If no
	 * piece survives, the original query string is returned unchanged.
	 */
	public static String removeParamsFromQueryString(String queryString, List<String> params) {
		if(!IAMUtil.isValid(queryString) || params == null || params.size() <= 0) {
			return queryString;
		}
		String[] paramArr = queryString.split("&");
		StringBuilder qString = new StringBuilder();
		boolean firstParam = true;
		
		for(String param : paramArr) {
			String[] p = param.split("=");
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
	
	/**
	 * Environment 2 gives "defaultorg_2"; getFromOrgKey reverses it, returning -1 unless the key
	 * has exactly one underscore.
	 */
	public static String getDefaultOrgKey(int environment) {
		StringBuilder db = new StringBuilder();
		db.append("defaultorg");
		db.append("_").append(environment);
		return db.toString();
	}
	
	public static int getFromOrgKey(String key) {
		String[] split = key.split("_");
		if(split.length == 2) {
			return IAMUtil.getInt(split[1]);
		}
		
		return -1;
	}
	
	/**
	 * IP geolocation decides the country. Without it, the browser locale's country is upper-cased,
	 * which may be "" when the locale has none; "US" is used only when there is no request locale
	 * at all.
	 */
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

	/**
	 * Builds one entry per allowed ISD code with display "Name (+91)", the country code, and the
	 * dial code as "+91".
	 */
	public static List<JSONObject> getCountryList()
	{
		List<JSONObject> countryCodesList = new ArrayList<JSONObject>();
		List<SystemResourceProto.ISDCode> countryList = SMSUtil.getAllowedISDCodes();

        if(countryList != null && countryList.size() > 0)
        {
			String countryName = null;
			String countryCode = null;
			String display = null;
			int dialingCode = -1;
			for(SystemResourceProto.ISDCode isdCode : countryList)
			{
				countryName = isdCode.getCountryName();
				countryCode = isdCode.getCountryCode();
				dialingCode = isdCode.getDialingCode();
				display = countryName+" (+"+dialingCode+")";
				countryCodesList.add(new JSONObject()
					.putOpt("display", display)
					.putOpt("code", countryCode)
					.putOpt("dialcode", "+"+dialingCode)
					);
			}
        }

        return countryCodesList;
	}

    /**
     * Records a fresh reauthentication first. An SSO-kit redirect URL gets
     * status=success&usecase=reauth appended. Otherwise, unless disable.reauth.cookie is set, a
     * shared cookie domain between server and service URL lets a reauth token travel in a cookie
     * on the IAM cookie domain, Secure, HttpOnly and SameSite None. Without one, a domain-bound
     * token goes into an authorize URL. The result then passes the trusted-domain check; an
     * invalid result falls back to the server URL.
     */
    public static String addReAuthCookie(HttpServletRequest request, HttpServletResponse response, User user, String serviceUrl, String serviceName, String actionId) throws IAMException
    {
        updateUserLastReauthTime(actionId, serviceName);
       String appUrl = com.zoho.accounts.internal.util.Util.getCurrentSSOKitReauthRedirectUrl();
       if(appUrl == null ){
       if((! (boolean)AccountsConfiguration.getConfigurationTyped("disable.reauth.cookie",false) ) && appUrl == null )
       {
            String cookiedomain = getMatchedDomainForURLs(request.getServerName(), serviceUrl);
            if(cookiedomain == null)
            {
                // PASSWORD_TOKEN_VALIDITY is in seconds and multiplied by 1,000 for the token; 300
                // gives 300,000 ms.
                String token = CSPersistenceAPIImpl.generateDomainSpecificTempToken(request, user, null, true, AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue() * 1000, AccountsConstants.TokenType.reauthtemp.dbValue(), serviceUrl);
                serviceUrl = com.zoho.accounts.internal.util.Util.getReAuthAuthorizeUrl(serviceUrl, token);
            }
            else
            {
                String token = CSPersistenceAPIImpl.generateTempToken(request, user, null, false, AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue()*1000, AccountsConstants.TokenType.reauth.dbValue());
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
        }
        else{
            serviceUrl = appUrl + ( appUrl.contains("?") ? "&" : "?" ) + "status=success&usecase=reauth";
        }
        return IAMUtil.isValid(serviceUrl) ? serviceUrl : getServerUrl(request);
    }

	 /**
	  * Known account-page paths. Each constant also stores getIAMURL() plus its path, computed
	  * once when the enum is first used, so SERVICEAPI must be ready by then and later IAM URL
	  * changes are not reflected by getURL.
	  */
	 public enum AccountsUIURLs
	 {
		DEVICE_LOGINS_PAGE("/home#security/device_logins"),
		RESET_PWD_PAGE("/home#security/security_pwd"),
		APP_PWD_PAGE("/home#security/app_password"),
		CONNECTED_APPS_PAGE("/home#sessions/userconnectedapps"),
		MULTI_TFA_MODE_PAGE("/home#multiTFA/modes"),
		ACTIVE_SESSIONS("/home#sessions/useractivesessions/full_view"),
		CLOSEACCOUNT_PAGE("/home#setting/closeaccount"),
		USER_EMAILS_PAGE("/home#profile/useremails"),
		MYC_PRIVACY_PAGE("/home#privacy/myc"),

		SIGNIN_PAGE("/signin"),
		ASSOCIATE_QRSIGNIN_PAGE("/qrsignin"),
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
		
		//cross dc 
		CROSSDC_FEDSIGNIN_REDIRECT("/crossdc/fsrequest"),
		CROSSDC_QRSIGNIN_REDIRECT("/crossdc/qrsignin"),
		CROSSDC_FEDSIGNUP_INIT("/webclient/v1/fsregister/crossdc/signup"),
		CROSSDC_FEDSIGNUPOTP_INIT("/webclient/v1/fsregister/crossdc/otp"),
		CROSSDC_FEDASSOCIATE_VERIFY("/fsregister/associate/verify"),
		CROSSDC_FEDSIGNIN_INIT("/signin/v2/crossdc/fsrequest"),
		CROSSDC_DEVICEPUSH_INIT("/api/v1/account/self/user/self/device/self/crossdcpushstatus")
		;

		private String uri;
		private String serverURL;

		private AccountsUIURLs(String uri)
		{
			this.uri = uri;
			this.serverURL = Util.getIAMURL() + uri;
		}


		public String getURL()
		{
			return serverURL;
		}

		public String getURI()
		{
			return this.uri;
		}
	}

    /**
     * Staged feature release keyed by the featureConfiguration setting. ALPHA or BETA admits orgs
     * whose ZOID fully matches the alpha pattern. BETA also admits users where ZUID mod range
     * equals the name length mod range; the range defaults to name length / 5. For
     * "successful.account.block.release" (32 characters, range 6, target 2), ZUID 1232 qualifies
     * and 1234 does not. GAMMA admits everyone.
     */
    public static boolean isUserAllowedForFeature(String featureConfiguration ,String alphaConfigurationName, String ZOID, String ZUID)
	{
		String releaseString = AccountsConfiguration.getConfiguration( featureConfiguration, "false");

		if( "ALPHA".equalsIgnoreCase( releaseString ) || "BETA".equalsIgnoreCase( releaseString ) )
		{
			Pattern pattern = Pattern.compile( AccountsConfiguration.getConfiguration( alphaConfigurationName, "456089"));  //No I18n
			if( IAMUtil.isValid( ZOID ) && pattern.matcher( ZOID ).matches() ) 
			{
				return true;
			}
		}
		if( "BETA".equalsIgnoreCase( releaseString ) ) //in case not setup in conf.
        {
            int selectionRange = (int)AccountsConfiguration.getConfigurationTyped( featureConfiguration+".selection.range", featureConfiguration.length()/5 );
			return IAMUtil.getLong( ZUID ) % selectionRange == featureConfiguration.length() % selectionRange ;
		}
		else if( "GAMMA".equalsIgnoreCase( releaseString ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * ALPHA admits only trusted IPs; any value other than "false" admits every address.
	 */
	public static boolean isIPAllowedForFeature( String featureConfiguration ,String ipAddr)
	{
		String releaseString = AccountsConfiguration.getConfiguration( featureConfiguration, "false");

		if( "ALPHA".equalsIgnoreCase( releaseString ) )
		{
			return IAMUtil.isTrustedIP( ipAddr );
		}
		else
		{
			return ! "false".equalsIgnoreCase( releaseString );
		}
	}

	/**
	 * Creates a personal account with one user and returns "SUCCESS:<zuid>:<zaid>". Checks run in
	 * order: username format, email present and valid, blocked email domain, username taken, email
	 * taken. The account is created disabled and named after the email's local part, and the email
	 * is stored as primary and unverified. Without a password the account is created with
	 * send.mail set. Failure to learn both IDs afterwards throws Z101.
	 */
	public static String addPersonalUser(String emailId, String userName, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent) throws IAMException
	{
		if(userName != null && (!IAMUtil.isValidUserName(userName))) {
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		boolean isEmailNotNull = IAMUtil.isValid(emailId);
		if(!isEmailNotNull || !IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(isEmailNotNull && (IAMUtil.isEmailHavingBlockedEmailDomain(emailId) || DCLUtil.isBlockedEmailDomain(emailId))) {
			throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
		}
		if(userName != null && USERAPI.isUserExist(userName.toLowerCase())) {
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}
		if(isEmailNotNull && USERAPI.isEmailExist(emailId.toLowerCase())) {
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}

		fullName = new UserAPIRestProtoImpl().computeFullName(userName, fullName, emailId);
		displayName = (displayName == null) ? fullName : displayName;
		referrer = (referrer == null) ? "" : referrer;

		// TimeZone.getTimeZone returns GMT for unknown IDs, so the equality test keeps only exact
		// JDK IDs: "Asia/Kolkata" stays, "asia/kolkata" falls back to default.timezone.
		timezone = (IAMUtil.isValid(timezone) && TimeZone.getTimeZone(timezone).getID().equals(timezone)) ? timezone : getDefaultTimeZone();
		
		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder()
		.setDisplayName(displayName)
		.setTimezone(timezone)
		.setReferrer(referrer)
		.setUserStatus(1);
		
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
		if(userName != null){
			AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(userName).setIsLoginName(true).setIsZohoEmailId(true).build();
			userBuilder.addScreenName(sn);
		}
		if(password != null){
			AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
			userBuilder.setPassword(userPass);
		}
		if(isEmailNotNull){
			AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder()
			.setEmailId(emailId)
			.setIsPrimary(true)
			.setIsVerified(false)
			.build();
			userBuilder.addUserEmail(userEmail);
		}

		AccountsConstants.AccountType accountType = AccountsConstants.AccountType.PERSONAL;
		String accountDisplayName = emailId.substring(0, emailId.indexOf('@')); /* Default display name*/

		
		AccountsProto.Account.Builder accountB = AccountsProto.Account.newBuilder()
		.setAccountName(accountDisplayName)
		.setDisplayName(accountDisplayName)
		.setIsEnabled(false)
		.addUser(userBuilder.build()) /* the default user */
		.setAccountType(accountType.name());

		Accounts.AccountURI newAccUri = Accounts.getAccountURI();
		if(!Util.isValid(password)) {
			newAccUri.addAttribute("send.mail", "true");
		}
		final String zaid = RestProtoUtil.POST(newAccUri, accountB.build()).getResourceInstance();

		String zuid = null;
		if(zaid != null)
		{
			// The new ZUID is read back through the email lookup; if that cannot see the user yet,
			// the agent resource for the new ZAID is asked instead.
			com.adventnet.iam.User user = USERAPI.getUser(emailId);
			if(user != null)
			{
				zuid = String.valueOf(user.getZUID());
			}
			else
			{
				AgentResourceProto.ZAID.ZUID zUID = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(AgentResource.getZUIDURI(zaid));
				if(zUID != null)
				{
					zuid = zUID.getZuid();
				}
			}
			logger.log(Level.INFO, "Sign up : User object {0}, ZUID : {1}", new Object[]{user,zuid});
		}

		logger.log(Level.INFO, "Sign up : ZAID {0}, ZUID : {1}", new Object[]{zaid, zuid});
		if(!(zaid != null && zuid != null)){
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		logger.log(Level.FINE, "SUCCESS ZUID :: {0}, ZAID :: {1}", new Object[]{zuid, zaid});
		return "SUCCESS"+":"+zuid+":"+zaid;
	}

	/**
	 * Returns the org's parent ZAID, or -1 when ZOID is -1, the account is not found or no parent
	 * is set.
	 */
	public static long getParentZAID( long ZOID ) throws IAMException
	{
		if(ZOID != -1)
		{
			Accounts.AccountURI accUri = Accounts.getAccountURI(ZOID);
			AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(accUri);
			if(account != null) {
				return IAMUtil.isValid(account.getParentZaid()) ? IAMUtil.getLong(account.getParentZaid()) : -1;
			}
		}
		return -1;
	}

	/**
	 * Throws O121 when the ZUID has no ZAID, U101 when the user is missing, and U145 for user
	 * status 2, 5, 9 or 10. Status 0 is only logged, and every other status returns normally.
	 */
	public static void checkUserSpamStatus(long zuid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(!IAMUtil.isValid(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
		if(user == null){
			throw new IAMException(IAMException.IAMErrorCode.U101);
		} else if(user.getUserStatus() == 2 || user.getUserStatus() == 5 || (user.getUserStatus() == 9) || (user.getUserStatus() == 10) )
        {
            logger.log(Level.WARNING, "user with {0} is  having status {1}",new Object[]{zuid, user.getUserStatus()});
            throw new IAMException(IAMException.IAMErrorCode.U145);
        }
        else if(user.getUserStatus() == 0)
        {
            logger.log(Level.WARNING, "user with :: {0} is inactive",zuid);
        }
	}

	/**
	 * Keeps ZUIDs whose user exists and has status other than 2 or 10, in input order; throws U127
	 * when none are left.
	 */
	public static ArrayList<Long> getSpamFilteredZuids(Long[] zuids) throws IAMException
	{
		ArrayList<Long> filteredZuids = new ArrayList<Long>();
		for(long zuid : zuids)
		{
			String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
			if(user != null && user.getUserStatus() != 2 &&  user.getUserStatus() != 10)
			{
				filteredZuids.add(zuid);
			}	
		}
		if(filteredZuids == null| filteredZuids.size() < 1)
		{
			logger.log(Level.WARNING,"all user are closed status");
			throw new IAMException(IAMException.IAMErrorCode.U127);
		}
		return filteredZuids;
	}

    /**
     * Maps the registered app's service to its Services constant, or to the Services.Zoho constant
     * when the name is not registered.
     */
    public static AccountsInternalConst.Services getServiceName(String serviceName)
    {
		Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
        return app!=null?AccountsInternalConst.Services.getService(app.getService()):AccountsInternalConst.Services.Zoho;
	}

	/**
	 * Loads the app account together with its service sub-resources; errors are logged and give
	 * null.
	 */
	public static AccountsProto.Account.AppAccount getOldAppAccount(long zaaid)
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			return (AccountsProto.Account.AppAccount) Accounts.getAppAccountURI(zaid, zaaid).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GET();
		} 
		catch (IAMException e)
		{
			logger.log(Level.WARNING,null,e);
		}
		catch (ResourceException e) 
		{
			logger.log(Level.WARNING,null,e);
		}
		return null;
	}

	public static AppAccount getAppAccount(long zaaid)
	{
		AccountsProto.Account.AppAccount app = getOldAppAccount(zaaid);
		return ProtoToZliteUtil.toAppAccount(app);
	}

	/**
	 * Returns one AppAccount per pair of app account and service, skipping services with status 2
	 * and the AaaServer app, following every page of results. -1 or no results give null.
	 */
	public static List<AppAccount> getAppAccounts(long zaid) throws IAMException
	{
		if(zaid == -1) {
			logger.log(Level.WARNING,"Invalid Account id : {0}",zaid);
			return null;
		}

		Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS, 2).and(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME,Criteria.Comparator.NOT_EQUALS,"AaaServer");
		
		Accounts.AppAccountURI appUri = (Accounts.AppAccountURI) Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(serviceCrt).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).build();
		
		AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(appUri);
		ArrayList<AppAccount> result = new ArrayList<AppAccount>();
		if(appAccounts != null && appAccounts.length > 0)
		{
			for(AccountsProto.Account.AppAccount appAcc : appAccounts)
			{
				List<AccountsProto.Account.AppAccount.AppAccountService> appAccSerives = appAcc.getAppAccountServiceList();
				if(appAccSerives != null && appAccSerives.size() > 0)
				{
					for(AccountsProto.Account.AppAccount.AppAccountService appAccSer : appAccSerives) {
						result.add(ProtoToZliteUtil.toAppAccount(appAcc, appAccSer));
					}
				}
			}

			if(appUri.hasNext())
			{
				while(appUri.hasNext())
				{
					appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.next(appUri);
					for(AccountsProto.Account.AppAccount appAcc : appAccounts)
					{
						List<AccountsProto.Account.AppAccount.AppAccountService> appAccSerives = appAcc.getAppAccountServiceList();
						if(appAccSerives != null && appAccSerives.size() > 0)
						{
							for(AccountsProto.Account.AppAccount.AppAccountService appAccSer : appAccSerives) {
								result.add(ProtoToZliteUtil.toAppAccount(appAcc, appAccSer));
							}
						}
					}
				}
			}
		}

		return (result != null && result.size() > 0) ? result : null;
	}

	public static boolean isDevelopmentSetup()
	{
		return "true".equals( AccountsConfiguration.getConfiguration("is.common.development.mode","false") );
	}

    /**
     * Adds CORS headers only when CrossDomainUtil accepts the request's origin. That origin is
     * echoed back with credentials allowed, POST and OPTIONS, the Content-Type header, and a
     * 172,800-second (48-hour) preflight cache; the origin is also stored as a request attribute
     * for later checks.
     */
    public static void setAccessControlHeaders(HttpServletRequest request, IAMResponse response)
	{
		String origin = CrossDomainUtil.getOriginForCORS(request);
		if(!isValid(origin)){
			return;
		}
		request.setAttribute("zoho_cors_trusted_origin",origin);
		response.addHeader("Access-Control-Allow-Origin",origin);
		response.addHeader("Access-Control-Allow-Headers","Content-Type"); 
		response.addHeader("Access-Control-Allow-Methods","POST, OPTIONS"); 
		response.addHeader("Access-Control-Allow-Credentials","true");
		response.addHeader("Access-Control-Max-Age","172800");
	}
	
	/**
	 * True when the service name fully matches iam.parentorg.supported.services and the service
	 * URL's host equals, or is a subdomain of, a verified domain of the org's parent org. Orgs
	 * without a parent or any error give false.
	 */
	public static boolean isVerifiedParentOrgDomain(long ZOID,String serviceName,String serviceUrl)
	{
		try{
			String domain = IAMUtil.getDomain(serviceUrl);
			String parentOrgServices = isValid(domain) ? AccountsConfiguration.getConfiguration("iam.parentorg.supported.services", null) : null;
			
			if(isValid(parentOrgServices) && isValid(serviceName)) {
				Pattern parentOrgServicePattern = Pattern.compile(parentOrgServices);
				if(parentOrgServicePattern.matcher(serviceName).matches())
				{
					Org org = ORGAPI.getOrg(ZOID);
					if(org != null && org.getParentZAID() != (-1))
					{
						List<OrgDomain> parentOrgDomains = ORGAPI.getAllOrgDomain(org.getParentZAID());
						
						if(parentOrgDomains != null) {
							for(OrgDomain orgDomain: parentOrgDomains) {
								if(domain.equals(orgDomain.getDomainName()) || domain.endsWith("."+ orgDomain.getDomainName())) {
									if(orgDomain.isVerified()) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e) {
			logger.log(Level.WARNING,null,e);
		}
		return false;
	}

	/**
	 * Loads countries_vs_states.properties once; each "code=state1,state2" line becomes a
	 * lower-cased code with its state list, and lines without exactly one '=' are skipped. The map
	 * is published only when complete.
	 */
	public synchronized static void initializeCountryStates()
	{
		try
		{
			if(countryVsStates == null)
			{
				String stateStr = com.adventnet.zoho.Main.loadAsString(com.adventnet.zoho.Main.getIAMPath()+"/locale/countries_vs_states.properties"); //No I18N
				
				String states[] =  stateStr.split("\n"); //No I18N
		
				HashMap<String, List<String>> temp = new HashMap<String, List<String>>();
				for(String state: states)
				{
					String[] stateArr = state.split("=");//No I18N
					if(stateArr.length == 2)
					{
						temp.put(stateArr[0].toLowerCase(), Arrays.asList(stateArr[1].split(",")));
					}
				}
				countryVsStates = temp;
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, null, e);
		}
	}

    public static HashMap<String, List<String>> getCountryVsStateList() {
        try {
            if(countryVsStates == null) {
                initializeCountryStates();
            }
            return countryVsStates;
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, null, ex);
            return null;
        }
    }




    /**
     * True when a base-domain token record exists for rawADT whose created domain equals the given
     * domain exactly; an invalid domain gives false.
     */
    public static boolean isSessionTrustedDomain(String zaid, String zuid, String rawADT, String domain) throws IAMException {
        if (IAMUtil.isValid(domain)) {
            return RestProtoUtil.GET(Accounts.getUserBaseDomainTokenURI(zaid, zuid, rawADT).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERBASEDOMAINTOKEN.CREATED_DOMAIN, Criteria.Comparator.EQUALS, domain)).build()) != null;
        }
        return false;
    }

    public static String getIAMNativeCookieName()
    {
        return AccountsConfiguration.getConfiguration("iam.authtoken.cookiename", "IAMAUTHTOKEN");
    }

    /**
     * Decides whether an agent access should be audited again. The ticket is first mapped to its
     * stored form, keeping the original if that fails. Audits are spaced by
     * ticket.agent.audit.interval minutes (default 30, i.e. 1,800,000 ms), or
     * ticket.agent.heavy.audit.interval (default 1440) for listed heavy services. A last audit
     * inside the interval gives false.
     */
    public static boolean canAudit(String ticket, String serviceName, String ipAddress)
    {
        try {
            ticket = AccountsUtil.getTokenPairDBValue(ticket);
        }
        catch (IAMException ie) {
            logger.log(Level.WARNING,"@@@@AGENTAUDITUPDATER: Exception while fetching DB ticket", ie);
        }
        MemCacheKey ticketKey = MemCacheConstants.getTicketAuditKey(ticket);
        String entry = MemCacheConstants.getTicketEntry(serviceName, ipAddress);
        String lastAuditedTime =(String)cacheInternalAPI.getStringFromMap(MemCacheConstants.TICKET, ticketKey, entry);
        long intervalInMs = Integer.parseInt(AccountsConfiguration.getConfiguration("ticket.agent.audit.interval","30")) * 60 * 1000;
        Service serv = Util.SERVICEAPI.getService(serviceName);
        if (serv != null) {
            if(AccountsConfiguration.AUDIT_VALIDATES_HEAVY_APPS.checkCommaSpearatedList(String.valueOf(serv.getServiceId()), false)) {
                intervalInMs = Integer.parseInt(AccountsConfiguration.getConfiguration("ticket.agent.heavy.audit.interval", "1440")) * 60 * 1000;
            }
        }
        if (IAMUtil.isValid(lastAuditedTime) && (System.currentTimeMillis() - IAMUtil.getLong(lastAuditedTime) <= intervalInMs)) {
            return false;
        }
        return true;
    }


    /**
     * Sets the bit at each new type's value and ORs in the bits already allowed, so adding a type
     * never removes an existing one.
     */
    public static int getAllowedLoginTypes(int prevAllowedType, AccountsConstants.IdentityProvider.SignInType... newAllowedTypes) {
        BitSet bs = new BitSet();

        for(AccountsConstants.IdentityProvider.SignInType newAllowedType: newAllowedTypes) {
            bs.set(newAllowedType.getValue(), true);
        }
        BitSet prevBitSet = AccountsUtil.toBitSet(prevAllowedType);
        bs.or(prevBitSet);
        return AccountsUtil.toInt(bs);
    }

    /**
     * A mask of 0 means no explicit restriction: every sign-in type except SAML and JWT is
     * allowed. A non-zero mask allows exactly the types whose bits are set.
     */
    public static boolean isAllowed(int allowedAuthType, SignInType signinType) {
        if(allowedAuthType == 0) {
            return signinType != SignInType.SAML && signinType != SignInType.JWT;
        }
        BitSet bs = AccountsUtil.toBitSet(allowedAuthType);
        return bs.get(signinType.getValue());
    }

    /**
     * Clears each given type's bit; when nothing is left the result is 0, which isAllowed then
     * treats as the default set rather than as "nothing allowed".
     */
    public static int removeAllowedLoginTypes(int currentAllowedType, SignInType... toBeRemovedTypes) {
        BitSet bitSet = AccountsUtil.toBitSet(currentAllowedType);
        for(SignInType toBeRemovedType: toBeRemovedTypes) {
            bitSet.clear(toBeRemovedType.getValue()); //clear - set the bits to false for particular bit passed
        }
        return bitSet.isEmpty() ? 0 : AccountsUtil.toInt(bitSet);
    }

    /**
     * Any failure reading the org or its policy denies the operation.
     */
    public static boolean isUserAllowedByOrgPolicy(User user, String operationName) {
        try {
            return IAMUtil.checkOrgPolicy(user, operationName);
        } catch (IAMException e) {
            logger.log(Level.WARNING, "@@Util: Exception occured while getting org and org policy of user", e);
        }
        return false;
	}

    /**
     * True when the service maps to a service-org type and any of the user's service orgs of that
     * type holds a verified domain entry for the URL's host. Invalid inputs or lookup errors give
     * false.
     */
    public static boolean isServiceOrgTrustedDomain(long zuid, String serviceName, String serviceurl) {
        String serviceDomain;
        if(zuid != -1 && isValid(serviceName) && (serviceDomain = IAMUtil.getDomain(serviceurl)) != null) {
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.getServiceOrgType(serviceName);
            if(sot != null) {
                try {
                    List<ServiceOrg> serviceOrgList = IAMProxy.getInstance().getServiceOrgAPI().getServiceOrgs(sot.getType(), zuid);
                    if(serviceOrgList != null) {
                        for(ServiceOrg s : serviceOrgList) {
                            ServiceOrgDomain sod = s.getDomain(serviceDomain);
                            if(sod != null && sod.isVerified()) {
                                logger.log(Level.FINE, "Allowed trusted domain from serviceorg domains list, Domain : {0}, Zuid : {1}", new Object[]{serviceDomain, zuid});
                                return true;
                            }
                        }
                    }
                }
                catch(Exception ex) {
                    logger.log(Level.WARNING, "@@Custom Domain Logs ::: Exception while getting service org domains", ex);
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * All conditions must hold: CRM push on for the app account, org not created by a partner, no
     * parent app account (-1), exposed type 1 or 3 (an unknown type counts as NORMAL_ORG),
     * production or developer-account environment, and the app's push.signup.data.to.crm.services
     * set to "true".
     */
    public static boolean isCRMPushEnabledForAppAccount(String zaaid,AppAccount appAccount,String appName, boolean isOrgCreatedByPartner){
        if(appAccount != null && IAMUtil.isValid(zaaid)) {
            AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
            if(exposedType == null) {
                exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
            }
            if((appAccount.isCRMPushEnabled() && !isOrgCreatedByPartner) && (appAccount.getParentZaaid() == -1)
               && (isCRMPushEnabledForOrg(exposedType.getType()))
               && (appAccount.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccount.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())
               && ("true".equals(AppConfiguration.getConfiguration(appName,"push.signup.data.to.crm.services", "false")))
            ){
                return true;
            }
        }
        return false;
    }

    /**
     * Same conditions as the app-account check, except the final switch may come from the app's
     * setting or from the global push.signup.data.to.crm.services.for.<service> setting.
     */
    public static boolean isCRMPushEnabledForServiceOrg(String zsoid,ServiceOrg serviceOrg,String serviceName, boolean isOrgCreatedByPartner){
        if(serviceOrg != null && IAMUtil.isValid(zsoid)) {
            AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());
            if(exposedType == null) {
                exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
            }
            if((serviceOrg.isCRMPushEnabled() && !isOrgCreatedByPartner) && (serviceOrg.getParentZaaid() == -1)
               && (isCRMPushEnabledForOrg(exposedType.getType()))
               && (serviceOrg.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || serviceOrg.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())
               && ("true".equals(AppConfiguration.getConfiguration(serviceName,"push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for."+serviceName, "false")))
            ){
                return true;
            }
        }
        return false;
    }

    /**
     * Requires the sign-up push conditions and also the app's push.close.data.to.crm.services set
     * to "true".
     */
    public static boolean isCRMPushEnabledForAppAccountClose(String zaaid,AppAccount appAccount,String appName, boolean isOrgCreatedByPartner){
        if(isCRMPushEnabledForAppAccount(zaaid,appAccount,appName,isOrgCreatedByPartner)
           && "true".equals(AppConfiguration.getConfiguration(appName,"push.close.data.to.crm.services", "false"))
        ){
            return true;
        }
        return false;
    }

    /**
     * Same as the app-account close check, using the service-org conditions.
     */
    public static boolean isCRMPushEnabledForServiceOrgClose(String zsoid,ServiceOrg serviceOrg,String serviceName, boolean isOrgCreatedByPartner){
        if(isCRMPushEnabledForServiceOrg(zsoid,serviceOrg,serviceName,isOrgCreatedByPartner)
           && "true".equals(AppConfiguration.getConfiguration(serviceName,"push.close.data.to.crm.services", "false"))
        ){
            return true;
        }
        return false;
    }

    public static boolean isCRMPushEnabledForOrg (int type) {
        // Only exposed types 1 and 3 allow CRM push; every other type value is refused.
        switch (type) {
            case 1:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Deletes one of a user's emails. The user must exist (U102), and when role validation is on
     * the caller needs API rights over them, unless a group admin is acting for a status-3 user of
     * group ZGID. A confirmed address hosted in mail gives DHE101. A primary address may only be
     * removed for status 3 or 4 users, else U140. The OpenID link is removed before the email
     * record.
     */
    public static boolean deleteEmail(String emailId,long ZGID) throws IAMException
    {
        User apiUser=Util.USERAPI.getUser(emailId);
        if (apiUser == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        User currentUser=IAMUtil.getCurrentUser();
        if(CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation()){
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(currentUser,apiUser,true, true) && !(ZGID!=-1L && apiUser.getUserStatus()==3 && Util.GROUPAPI.getGroup(ZGID).isGroupAdmin(currentUser.getZUID()))){
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }

        if (apiUser.getEmail(emailId).isConfirmed() && CSPersistenceAPIImpl.isEmailHostedInMail(emailId))
        {
            throw new IAMException(IAMException.IAMErrorCode.DHE101);
        }
        if (apiUser.getEmail(emailId).isPrimary())
        {
            if(apiUser.getUserStatus() == 3 || apiUser.getUserStatus() == 4) {
                logger.log(Level.INFO,"Group delete Email for zuid : {0} Status : {1}",new Object[]{apiUser.getZUID(), apiUser.getUserStatus()});
            }
            else{
                throw new IAMException(IAMException.IAMErrorCode.U140);
            }
        }
        CSPersistenceAPIImpl.deleteOpenIdEmail(apiUser.getZUID(), emailId);
        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(apiUser.getZaid(), apiUser.getZUID(),emailId);
        return RestProtoUtil.DELETE(emailuri);
    }

    /**
     * Builds the data on first use; because the build method does not re-check, two threads
     * arriving while it is empty may each rebuild it.
     */
    public static JSONObject getIAMRegionDetails(){
        if(regionDetails.length() == 0){
            initIAMRegionDetails();
        }
        return regionDetails;
    }
    /**
     * Turns regiondetails.yml, mapping each region code to comma-separated countries, into
     * {"region_details":[{"region_code","country_code"}...]}; "EU: DE,FR" yields two entries. A
     * missing, unreadable or empty file throws RuntimeException, and nothing is cached.
     */
    private static synchronized void initIAMRegionDetails(){
        String ymlFilePath = Main.getIAMPath() + "/locale/regiondetails.yml";
        logger.info("@@@@@@ Gonna initialize Region list file @@@@@@");

        Map<String, String> regionMap = new HashMap<>();
        try {
            try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
                Yaml yaml = new Yaml();
                regionMap = yaml.load(fis);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while initializing Region list file \n" +
                    Arrays.deepToString(ex.getStackTrace()) + "\n", ex);
        }
        if (regionMap == null || regionMap.isEmpty()) {
            throw new RuntimeException("Region list file is empty");
        }
            JSONObject regionDetailsJson = new JSONObject();
            JSONArray regionDetailsArray = new JSONArray();
        for (String regionCode : regionMap.keySet()) {
            String countryCodes = regionMap.get(regionCode);
            String[] countryCodeArray = countryCodes.split(",");
            for (String countryCode : countryCodeArray) {
                 JSONObject countryDetail = new JSONObject();
                 countryDetail.put("region_code", regionCode.trim()); //No I18N
                 countryDetail.put("country_code", countryCode.trim()); //No I18N
                 regionDetailsArray.put(countryDetail);
            }
        }
        regionDetailsJson.put("region_details", regionDetailsArray); //No I18N
        regionDetails = regionDetailsJson;
    }

    /**
     * Maps service ID text to name for each service in org.based.services that is registered;
     * unknown names are skipped and a lookup error leaves a partial map, which is cached until
     * clearCache.
     */
    public static Map<String,String> getOrgBasedServices(){
        if(orgModelServiceIdVsServiceName == null) {
            Map<String,String> temp = new HashMap<>();
            try {
                String services = AccountsConfiguration.getConfiguration("org.based.services", "ZohoContacts,ZohoCalendar,VirtualOffice");
                for(String sName: services.split(",")){
                    Service service = Util.SERVICEAPI.getService(sName);
                    if(service != null) {
                        temp.put(service.getServiceId() + "", service.getServiceName());
                    }  
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception when initializing org based services", ex);
            }
            orgModelServiceIdVsServiceName = temp;
        }
        return orgModelServiceIdVsServiceName;
    }


    private static final String SUPPORTEMAILCONF = ".support.emailid";//NO I18N
    /**
     * Picks the support address for the signed-in user's country. When there is no user, or their
     * country is invalid, the country comes from the current request's IP, falling back to
     * default.country. The address is "<dc>.support.emailid" for that country's data centre, or
     * the global support address.
     */
    public static String getSupportEmailId(){
        User user = IAMUtil.getCurrentUser();
        String dCCountryCode = null;
        if(user == null || (dCCountryCode = getDCForCountryCode(user.getCountry())) == null){
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            String countryCode = getDefaultCountry();
            if(request != null){
                try {
                    IPInfo ipInfo = IPInfo.getIPInfo(request);
                    countryCode = ipInfo != null ? ipInfo.getCountryCode():countryCode;
                }
                catch (Exception ex){
                    logger.log(Level.INFO,"Error while getting IP info from user request" , ex);
                }
            }
            dCCountryCode = getDCForCountryCode(countryCode);
        }
        return getDcBasedSupportEmail(dCCountryCode);
    }
    public static String getSupportEmailId(User user){
        return getSupportEmailId(user != null ? user.getCountry() : null);
    }
    public static String getSupportEmailId(String countryCode){
        return getDcBasedSupportEmail(getDCForCountryCode(countryCode));
    }
    /**
     * A data centre "EU" reads eu.support.emailid; a missing key or no data centre gives
     * SUPPORT_EMAILID.
     */
    private static String getDcBasedSupportEmail(String dCCountryCode){
        if(IAMUtil.isValid(dCCountryCode)) {
            String configName = dCCountryCode.toLowerCase() + SUPPORTEMAILCONF;
            return AccountsConfiguration.getConfiguration(configName, AccountsConfiguration.SUPPORT_EMAILID.toStringValue());
        }
        return AccountsConfiguration.SUPPORT_EMAILID.toStringValue();
    }
    /**
     * Finds the data centre whose list holds the upper-cased country code; a valid code not listed
     * anywhere maps to "US", and only invalid input gives null.
     */
    private static String getDCForCountryCode(String countryCode){
        if(IAMUtil.isValid(countryCode)) {
            if (countryDetails.size() == 0) {
                initIAMCountryDetails();
            }
            for (String dc : countryDetails.keySet()) {
                List<String> countryCodes = countryDetails.get(dc);
                if (countryCodes.contains(countryCode.toUpperCase())) {
                    return dc;
                }
            }
            return "US";
        }
        return null;
    }
    /**
     * Loads country_details.yml once, mapping each data centre to its comma-separated country
     * codes; a blank value becomes an empty list. A missing or empty file throws RuntimeException
     * and the load is retried on the next lookup.
     */
    private static synchronized void initIAMCountryDetails(){
        if(countryDetails.size() == 0){
            Map<String,List<String>> constructCountry = new HashMap<>();
            String ymlFilePath = Main.getIAMPath() + "/locale/country_details.yml";
            logger.info("@@@@@@ Gonna initialize Country details file @@@@@@");

            Map<String, String> countryDCMap = null;
            try {
                try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
                    Yaml yaml = new Yaml();
                    countryDCMap = yaml.load(fis);
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while initializing Country details file \n" +
                        Arrays.deepToString(ex.getStackTrace()) + "\n", ex);
            }
            if (countryDCMap == null || countryDCMap.isEmpty()) {
                throw new RuntimeException("Country details file is empty");
            }
            for(String dc : countryDCMap.keySet()) {
                String countryCodes =  countryDCMap.get(dc);
                String countryCodesArray[] = IAMUtil.isValid(countryCodes) ? countryCodes.split(","):new String[0];
                constructCountry.put(dc, Arrays.asList(countryCodesArray));
            }
            countryDetails = constructCountry;
        }
    }

    /**
     * Sends the sign-up to CRM only when the service's crm.push.potential.for.user.signup setting
     * is "true"; failures are logged and never reach the caller.
     */
    public static void pushUserSignupPotentialToCRM(String serviceName, String zuid, String remoteIp, int primarySigninMode ) {
        try {
            if(IAMUtil.isValid(serviceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.potential.for.user.signup", "false")))
            {
                AuditProxy.getAuditAPI().sendUserSignupNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, serviceName, zuid, remoteIp, primarySigninMode);
            }
        } catch(Exception ex) {
            logger.log(Level.WARNING, "Exception while pushing crm signup data", ex);
        }
    }

    /**
     * When the org enforces a photo view permission (anything other than -1), any other requested
     * permission throws OP114; otherwise the method returns true.
     */
    public static boolean isPhotoViewPermissionAllowed(long zoid, int photoViewPermission) throws IAMException {
        OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(zoid);
        if(policy != null) {
            int enforcedViewPermission = policy.getEnforcedPhotoViewPermission();
            if(enforcedViewPermission != -1 && (enforcedViewPermission != photoViewPermission)) {
                throw new IAMException(IAMException.IAMErrorCode.OP114);
            }
        }
        return true;
    }

    /**
     * Updates the current user's reauth record in the USER_AUX cache: "lrt" is set to now, and a
     * known service with an action ID also gets a per-action hash entry with the same time. The
     * full JSON and a separate plain timestamp are both written.
     */
    public static void updateUserLastReauthTime(String actionId, String serviceName) throws IAMException
    {
        String reauthData = AUTHAPI.getCurrentUserReauthData();
        JSONObject reauthJson = reauthData == null ? new JSONObject() : convertToJson(reauthData);
        reauthJson.put("lrt", System.currentTimeMillis());
        if(isValid(serviceName) && isValid(actionId) && Util.SERVICEAPI.getService(serviceName) != null){
            reauthJson.put(IAMUtil.getReauthActionIdHash(actionId, serviceName), System.currentTimeMillis());
        }
        cacheInternalAPI.upsert(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserReauthDataKey(), reauthJson.toString());
        cacheInternalAPI.upsert(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserReauthTimeKey(), String.valueOf(System.currentTimeMillis()));
    }

    public static boolean isCDNEnabled()
    {
        // Reads the iam.use.cdn system setting, passing the iam.cdn account setting (default
        // "false") as its fallback.
        return Configuration.getBoolean("iam.use.cdn", AccountsConfiguration.getConfiguration("iam.cdn", "false"));
    }

    public static boolean isParamIscSignatureEnabled()
    {
        // When true, callers also put the system signature into request parameters, alongside the
        // signature header.
        return AccountsConfiguration.ENABLE_ISCSIGNATURE_IN_PARAM.toBooleanValue();
    }
}
