package com.zoho.accounts.internal.util;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.ds.query.Column;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.actions.unauth.SignUp;
import com.zoho.accounts.handler.ZIDGenerationHandler;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.mail.CustomSMTPViaMail360;
import com.zoho.accounts.mail.SendSMTPMail;
import com.zoho.accounts.phone.PhoneBridgeImplementation;
import com.zoho.conf.Configuration;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.CaseInsensitiveKeyMap;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.ExtendedDBFunctionsHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.JsonFormat;
import freemarker.core.TemplateClassResolver;
import freemarker.template.TemplateException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import javax.xml.bind.DatatypeConverter;
import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.InvokerUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsRoleAccessController;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;
import com.zoho.data.ResultTableProcessor;
import com.zoho.protobuf.Message;
import com.zoho.resource.AccessController;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.cluster.AbstractClusterTransferer;
import com.zoho.resource.cluster.RedisConstants;
import com.zoho.resource.internal.CacheStorageTransferer;
import com.zoho.resource.internal.LocalTransferer;
import com.zoho.resource.internal.StorageTransferer;
import com.zoho.resource.redis.JedisPoolUtil;
import com.zoho.resource.util.RESTConstants;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import com.adventnet.iam.AuditAPI;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.internal.audit.ProcessAuditQueue;
import com.zoho.resource.util.RESTUtil;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.TokenPairManager;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.zat.guava.common.net.HostAndPort;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;
import com.adventnet.iam.ConditionalAccessLite;
import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.ConditionalPolicyLite;
import com.adventnet.iam.IAMStatusCode;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.internal.CloseAccountHandlerDispatcher;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.zoho.accounts.dispatcher.UserEmailConfirmationNotificationQueue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.internal.audit.AuditQueue;
import com.zoho.resource.task.TaskExecutor;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.adventnet.iam.Org;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.ZIDValidator;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import javax.servlet.http.HttpServletResponse;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.xss.XSSUtil;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.internal.signin.DataHandler;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

public class Util {

    /**
     * Apps keyed by app name, looked up without regard to case. initApps fills it on first use and
     * clearConfigurations sets it back to null so the next getApp reloads it. It stays null when
     * the app resource returns nothing or the load fails.
     */
    private static CaseInsensitiveKeyMap<String, AppResourceProto.App> appMap = null;
    private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
    /**
     * The address reported by getIpAddress; it stays "localhost" until setIpAddress is called.
     */
    private static String ipAddress = "localhost";

    // Pre-compiled regex patterns for input validation
    public static final Pattern STARTS_WITH_PATTERN = Pattern.compile("^[\\p{L}\\p{M}\\p{N}](.)*");
    /**
     * The last character must be a Unicode letter, combining mark or digit. Together with
     * STARTS_WITH_PATTERN this makes isValidUserName reject names such as "_ann" or "ann." while
     * accepting "a_n.n".
     */
    public static final Pattern ENDS_WITH_PATTERN = Pattern.compile("(.)*[\\p{L}\\p{M}\\p{N}]$");
    /**
     * The whole name may use only Unicode letters, marks, digits, underscore and dot. Non-Latin
     * names like "élan_9" pass, while a space or a hyphen anywhere makes the match fail.
     */
    public static final Pattern USERNAME_VALID_CHARS = Pattern.compile("^[\\p{L}\\p{M}\\p{N}_.]+$");
    /**
     * Matches any string that holds two separators in a row from the set of dot and underscore,
     * for example "a..b", "a_.b" or "a__b"; isValidUserName rejects a name when this matches.
     */
    public static final Pattern CONTINUE_DOTS_PATTERN = Pattern.compile("(.)*([._][._])+(.)*");
    /**
     * ASCII-only counterpart of USERNAME_VALID_CHARS: the letters A to Z in either case, digits,
     * underscore and dot, at least one character.
     */
    public static final Pattern VALID_CHARS_PATTERN = Pattern.compile("^[A-Za-z0-9_.]+$");
    /**
     * Matches names made only of digits. isValidUserName rejects these, so "123456" is refused
     * even though each of its characters is allowed on its own.
     */
    public static final Pattern ONLY_NUMBERS_PATTERN = Pattern.compile("^[0-9]+$");
    /**
     * One or more ASCII letters, digits, underscores, dots, colons or hyphens; an empty string
     * does not match.
     */
    public static final Pattern SIMPLE_STRING_PATTERN = Pattern.compile("^([A-Za-z0-9_.:\\-]+)$");
    // Matches strings containing $ or # followed by arithmetic operations (e.g., ${123+456}, #{100-20}, etc.)
    public static final Pattern ARITHMETIC_EXPRESSIONS_PATTERN = Pattern
            .compile("[\\$#]\\{\\s*\\d+(\\s*[\\+\\-\\*\\/\\%]\\s*\\d+)*\\s*\\}");
    /**
     * Rendered static tags and URL lists per template, built by initStaticJsCssMap under keys of
     * the form name_css, name_cssurls, name_js and name_jsurls. The builder fills a new map and
     * assigns it at the end, so readers see either the old map or the complete new one.
     */
    private static Map<String, String> jscssMap = null;
    private static final String JS_TEMPLATE = "<script type='text/javascript' src='$SRC_URL'></script>";
    private static final String CSS_TEMPLATE = "<link href='$SRC_URL' rel='stylesheet' type='text/css' />";
    /**
     * Name of the file list read from a css or js section of the static YAML when compressed
     * static files are enabled; LOCAL_FILES names the list read otherwise.
     */
    public static final String COMPRESSED_FILES = "compressed";
    public static final String LOCAL_FILES = "local";
    /**
     * Top-level key of templates.yml whose map gives the mail subject for each template name.
     */
    public static final String MAIL_SUBJECT = "mail_subject";
    /**
     * Template name to mail subject, loaded once from templates.yml. It stays null while the file
     * is missing, so each lookup tries the load again.
     */
    private static Map<String, String> templateSubjectCache = null;
    /**
     * Lowercased domains of the registered apps' default sub domains, loaded by
     * initIAMServiceDoamins and set back to null by clearConfigurations.
     */
    private static List<String> iamServiceDomains = null;
    /**
     * Services for which the UPDATE_ORG_INFO CRM push is switched off, read lazily from
     * configuration and cleared by crmDisabledServicesClearCache.
     */
    private static List<String> orgInfodisabledServices = null;
    /**
     * Same as orgInfodisabledServices, for the UPDATE_CUSTOM_INFO use case.
     */
    private static List<String> customInfodisabledServices = null;
    /**
     * Maps a state name, with whitespace removed and lowercased, to its stored spelling;
     * formatStateToProperCase reads it.
     */
    private static HashMap<String, String> statesListInFormat = null;
    /**
     * Criteria matching temporary session tokens, built once by getTempSessionTokenCriteria and
     * dropped by clearTempSessionTokenCriteria.
     */
    private static Criteria tempSessionTokenCriteria = null;
    /**
     * Lowercased reserved usernames. An empty set means the file has not been loaded yet, so if
     * the file yields no names every isReservedUsername call tries to load it again.
     */
    private static Set<String> reservedUsernames = new HashSet<>(0);
    /**
     * The token generator last used by getCampaignsHeaders; each call takes it afresh from the
     * generator cache or loads a new one.
     */
    private static AccessTokenGenerator campaignsAccesstokenGenerator = null;
    /**
     * URL of the linked accounts page, built once from the first request that asks for it and
     * reused for every later request.
     */
    private static String linkedAccountsUrl = null;
    private static final String OLD_IAMTMT = "_iamtmt";

    /**
     * Form-style URL encoding in UTF-8, so "a b&c" becomes "a+b%26c". A null input gives the
     * four-letter text "null" rather than null, and if encoding throws, the error is logged and
     * null is returned.
     */
    public static String encode(String input) {
        String outPut = null;
        try {
            outPut = (input == null) ? "null" : URLEncoder.encode(input, "UTF-8");
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return outPut;
    }

    /**
     * Same contract as encode, but unless disable.encode.catalina is "true" it uses a new Catalina
     * URLEncoder with the JVM default charset. The two paths can differ in which characters are
     * escaped and in the charset used for non-ASCII text, so switching the setting can change
     * generated URLs.
     */
    public static String encodeSafe(String input) {
        if ("true".equals(AccountsConfiguration.getConfiguration("disable.encode.catalina", "false"))) {
            return encode(input);
        }
        String outPut = null;
        try {
            org.apache.catalina.util.URLEncoder unc = new org.apache.catalina.util.URLEncoder();
            outPut = (input == null) ? "null" : unc.encode(input, Charset.defaultCharset());
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return outPut;
    }

    /*
     * Encodes the string with Catalina's default URL encoder; returns the input
     * unchanged if encoding fails.
     */
    public static String encodeUnsafeCharacters(String input) {
        // DEFAULT is Catalina's shared encoder, and UTF-8 is fixed here, unlike encodeSafe, which
        // takes the JVM default charset.
        try {
            return org.apache.catalina.util.URLEncoder.DEFAULT.encode(input,Charset.forName("UTF-8"));
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot encode the string: " + input, e);
            return input;
        }

    }
    
    /**
     * Set by setInstalled at the end of install; setInstalled also starts or stops audit queue
     * consumption with the same value.
     */
    private static boolean installed = false;

    /**
     * Synchronized so two installs never interleave. With groupResourceSpaces, SYSTEM is reserved
     * and the other listed spaces are associated to it, CLIENT is reserved on its own, and the
     * service-org and OAuth spaces are grouped under their own main spaces. Without it every Space
     * is reserved separately on its cluster database. Seed data, the configuration reload, DC data
     * and keys follow, and the installed flag is set only after all of them.
     */
    public static synchronized void install(boolean groupResourceSpaces) throws Exception {
        LOGGER.info("@@@@@ Going to intall Accounts !!! @@@@@");
        long start = System.currentTimeMillis();
        Collaboration collab = (Collaboration) BeanUtil.lookup("CollaborationBean");
        if (groupResourceSpaces) {
            String[] resourceSpaces = new String[] { AccountsService.Space.SYSTEM.getDefaultValue(), AccountsService.Space.IAMDB.getDefaultValue(), AccountsService.Space.AUDIT.getDefaultValue(), AccountsService.Space.ARMAGENTFAILEDDATA.getDefaultValue(), AccountsService.Space.PERSONALGROUP.getDefaultValue(), AccountsService.Space.CLOSEDACCOUNT.getDefaultValue(), AccountsService.Space.IAMSUB.getDefaultValue() };
            createSpace(collab, groupResourceSpaces, AccountsService.Space.SYSTEM.getDefaultValue(), new ArrayList(Arrays.asList(resourceSpaces)));
            collab.reserveDataSpace(AccountsService.Space.CLIENT.getDefaultValue());
            createServiceOrg(collab, groupResourceSpaces);
            createOAuthSpace(collab);
        }
        else {
            createSpace(collab);
        }
        associateServiceOrg(collab);
        collab.associateDataSpaceName(AccountsService.Space.PERSONALGROUP.getDefaultValue(), AccountsConstants.PERSONAL_GROUP_SPACE, new String[] {});
        collab.associateDataSpaceName(AccountsService.Space.CLOSEDACCOUNT.getDefaultValue(), AccountsConstants.CLOSED_ACCOUNT, new String[] {});
        File confDir = new File(Main.getConfPath() + "/Accounts/data");
        // Only for a production cloud setup: the seeded admin password in system/org.xml is
        // replaced before populateData reads that file, so the default value never reaches the
        // database.
        if(!com.adventnet.iam.internal.Util.isOnPremise() && Configuration.getBoolean("production")) {
            updateAdminPasswordOnCloud(confDir.getAbsolutePath());
        }
        // Seed data is persisted before clearConfigurations so that the configuration caches it
        // rebuilds read the freshly loaded rows.
        populateData(confDir);
        clearConfigurations();
        // Runs after the configuration reload; it stores secret keys and listeners and writes a
        // key file under the conf directory.
        populateDCDatas();
        // Creates OAuth RSA key pairs for the OAuth space only when none are stored yet, so a
        // reinstall keeps the existing keys.
        createRSAKeysForOAuth(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
        // The IAM service's key of internal calls ("isc"), made as each service's is: its public
        // key is kept in the app's key store.
        com.adventnet.iam.internal.Util.updatePrivateKeyAndPublicKey(getIAMServiceName(), "download");
        // Set last, because setInstalled(true) also lets the audit queue start consuming, which
        // should happen only once data and keys are in place.
        setInstalled(true);
        LOGGER.log(Level.INFO, "@@@@@ Accounts installation completed !!! Completed in {0}ms. @@@@@", System.currentTimeMillis() - start);
    }
    
    /**
     * Finds the elements whose password attribute contains the default value, changes only the
     * first match to a 16-character random string, and rewrites org.xml in place. A second copy is
     * written to adminPassword under the user's home directory so the new value can be read after
     * install. Any failure is logged and the file keeps its default password.
     */
    private static void updateAdminPasswordOnCloud(String absolutePath) throws Exception {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(absolutePath + "/system/org.xml"));
            XPath xpath = XPathFactory.newInstance().newXPath();
            NodeList nodes = (NodeList) xpath.evaluate("//*[contains(@password, 'admin@123')]", doc, XPathConstants.NODESET);
            if (nodes.getLength() > 0) {
                Node node = nodes.item(0).getAttributes().getNamedItem("password");
                if (node != null) {
                    node.setNodeValue(getSecureRandomString());
                    Transformer xformer = TransformerFactory.newInstance().newTransformer();
                    xformer.transform(new DOMSource(doc), new StreamResult(new File(absolutePath +"/system/org.xml")));

                    // Save admin password in a specific folder
                    File saveToPath = new File(System.getProperty("user.home")+"/adminPassword");
                    saveToPath.mkdir();
                    xformer.transform(new DOMSource(doc), new StreamResult(new File(saveToPath +"/org.xml")));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@@@ Admin Password is not updated to a random one. Will remain as the default", e);
        }
    }
    
    /**
     * Builds a 16-character string, each character picked uniformly by SecureRandom from the
     * characters listed below.
     */
    private static String getSecureRandomString() {
        SecureRandom random = new SecureRandom();
        String characters = "abcdefghijklmnopqrstuv0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder randomString = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            randomString.append(characters.charAt(random.nextInt(characters.length())));
        }
        return randomString.toString();
    }

    /**
     * Reserves each Space enum value that does not exist yet, on the database of the space's
     * cluster. A failure is logged and skipped for spaces on other clusters, but rethrown for
     * spaces on the Default cluster, which aborts install.
     */
    private static void createSpace(Collaboration collab) throws Exception {
        for (AccountsService.Space sp : AccountsService.Space.values()) {
            try {
                if (!collab.dataSpaceExists(sp.getDefaultValue())) {
                    collab.reserveDataSpace(sp.getDefaultValue(), sp.getClusterName().getDBName());
                }
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception for Dataspace ...." + sp.getDefaultValue(), e);
                if (sp.getClusterName() == AccountsService.DBClusters.Default) {
                    throw e;
                }
            }
        }
    }

    /**
     * Reserves mainSpace and, when grouping, associates every other listed space with it,
     * comparing names without regard to case. mainSpace is reserved only if it appears in
     * resourceSpaces; install's list puts SYSTEM first, so it exists before the others are
     * associated. Without grouping, every listed space is reserved on its own.
     */
    private static void createSpace(Collaboration collab, boolean groupResourceSpaces, String mainSpace, List<String> resourceSpaces) throws Exception {
        for (String resourceSpace : resourceSpaces) {
            if (groupResourceSpaces && !resourceSpace.equalsIgnoreCase(mainSpace)) {
                LOGGER.log(Level.INFO, "Associating Dataspace `{0}` with `{1}` ....", new Object[] { resourceSpace, mainSpace });
                collab.associateDataSpaceName(mainSpace, resourceSpace, new String[] {});
            }
            else {
                LOGGER.log(Level.INFO, "Creating Dataspace `{0}` ....", resourceSpace);
                collab.reserveDataSpace(resourceSpace);
            }
        }
    }

    /**
     * Collects the spaces flagged as service-org spaces and groups them under SERVICEORG1. The
     * ZAID association mentioned in the second log line is done by associateServiceOrg, which
     * install calls after this and createOAuthSpace.
     */
    public static void createServiceOrg(Collaboration collaboration, boolean groupResourceSpaces) throws Exception {
        LOGGER.info("Going to reserve Service Org Dataspaces...");
        List<String> spaces = new ArrayList<>();
        for (AccountsService.Space sp : AccountsService.Space.values()) {
            if (sp.isServiceOrg()) {
                spaces.add(sp.getDefaultValue());
            }
        }
        createSpace(collaboration, groupResourceSpaces, AccountsService.Space.SERVICEORG1.getDefaultValue(), spaces);
        LOGGER.info("Going to associate Service Org ZAIDs to Dataspace...");
    }

    /**
     * Groups every space on the OAuth cluster under OAUTH_SPACE. Grouping is forced on here
     * whatever flag install was given.
     */
    public static void createOAuthSpace(Collaboration collaboration) throws Exception {
        LOGGER.info("Going to reserve OAuth Dataspaces...");
        List<String> spaces = new ArrayList<>();
        for (AccountsService.Space sp : AccountsService.Space.values()) {
            if (sp.getClusterName().equals(AccountsService.DBClusters.OAuth)) {
                spaces.add(sp.getDefaultValue());
            }
        }
        createSpace(collaboration, true, AccountsService.Space.OAUTH_SPACE.getDefaultValue(), spaces);
        LOGGER.info("Going to associate all OAuth spaces to oauth external Dataspace...");
    }
    
    /**
     * For each org type whose details exist and are not a child org, associates that type's ZAID
     * with its resource space. A failure for one type is logged with the ZAID and the loop goes
     * on.
     */
    public static void associateServiceOrg(Collaboration collaboration) throws Exception {
        for (AccountsConstants.OrgType sot : AccountsConstants.OrgType.values()) {
            AccountsInternalConst.OrgTypeDetail orgDetails = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgTypeForDbSpace(sot);
            if (orgDetails != null && !orgDetails.isChildorg()) {
                String zaid = orgDetails.getZaid();
                try {
                    collaboration.associateDataSpaceName(ServiceOrgUtil.getResourceSpace(sot.getType()), zaid, new String[] {});
                }
                catch (Exception e) {
                    LOGGER.log(Level.WARNING, zaid, e);
                }
            }
        }
        LOGGER.info("Service Org ZAIDs / Dataspace installation completed.");
    }

    /**
     * Returns at once when a key-pair list is stored for the space. Otherwise it creates two pairs
     * with different lifetimes, so one is still valid when the other expires; any failure is only
     * logged.
     */
    public static void createRSAKeysForOAuth(String spaceId) {
        try {
            List<OAuthResourceProto.OAuthAppGroup.OAuthKeyPair> oauthkeys = OAuthDBUtil.getOAuthKeyPair(spaceId);
            if (oauthkeys != null) {
                return;
            }
            for (int i = 0; i < 2; i++) {
                // i = 0 gives 30 days, 2,592,000,000 ms, and i = 1 gives 40 days, 3,456,000,000
                // ms; the trailing 1000L makes the last multiplication long.
                long expiresIn = ((30 + (i * 10)) * 24 * 60 * 60 * 1000L);
                OAuthDBUtil.createRSAKeys(spaceId, expiresIn);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while creating rsa keys for spaces ", e);
        }
    }

    /**
     * Drops cached configuration and rebuilds the derived settings. The AccountsConfiguration and
     * AppConfiguration caches are cleared before initAccountsConf so it reads fresh values, and
     * the caches cleared after it are reloaded on next use. appMap and iamServiceDomains are set
     * to null here for the same reason.
     */
    public static void clearConfigurations() {
        AuditUtil.setDisableResourcePattern(null);
        CSUtil.clearStatement();
        AccountsConfiguration.clearConfiguration();
        AppConfiguration.clearAllConfiguration();
        initAccountsConf();
        // re-init registration ips
        SignUp.refreshRegistrationIPS();
        appMap = null;
        iamServiceDomains = null;
        OAuthScope.clearScopeCache();
        OAuthMobileSSOUtil.clearMobileAudienceCache();
        UserAuditTaskRunnableUpdater.clearDisabledAccountAuditZIDPatternCache();
        AccountsSetup.getInstance().clearCache();
        CSUtil.clearSoidTypeCache();
        IAMUtil.clearOrgTypeCache();
        MemCacheInternalUtil.initConstants();
        SendSMTPMail.reInitSMTPProperties();
        PhoneBridgeImplementation.clearClientIDCache();
        OAuthUserAction.clearPublicCertificates();
        CustomSMTPViaMail360.clearClientIDCache();
    }

    private static File screenDir = null;

    /**
     * Walks root recursively and, for each .xml file, posts the Configuration rows and then the
     * Role rows of the app named appName into the app resource. ZID generation is suspended before
     * each file is read. A failing configuration row is logged together with the row and the other
     * rows continue; any other failure skips the rest of that file only.
     */
    public static void populateApp(File root, String appName) {
        File[] files = root.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                populateApp(f, appName);
            }
            if (f.getName().endsWith(".xml")) {
                try {
                    ZIDGenerationHandler.setSuspension(Boolean.TRUE);
                    // re populating configuration
                    DataObject dObj = Xml2DoConverter.transform(f.toURI().toURL(), false);
                    // Only rows tied to appName are taken; rows of other apps in the same file are
                    // ignored.
                    Iterator<Row> confRows = dObj.getRows(AppResource.RESOURCE.CONFIGURATION.sqlname(), new com.adventnet.ds.query.Criteria(Column.getColumn(AppResource.RESOURCE.APP.sqlname(), AppResource.RESOURCE.APP.APP_NAME.column()), appName, 0, false));
                    AppResource.ConfigurationURI confURI = AppResource.getConfigurationURI(appName);
                    while (confRows.hasNext()) {
                        Row cnfRow = confRows.next();
                        try {
                            // Each row is turned into a Configuration message through DBUtil and
                            // posted on its own, so one bad row does not stop the others.
                            AppResourceProto.App.Configuration.Builder cnB = AppResourceProto.App.Configuration.newBuilder().mergeFrom(DBUtil.getMessage(AppResource.RESOURCE.CONFIGURATION.table(), cnfRow, confURI, null));
                            confURI.POST(cnB.build());
                        }
                        catch (Exception resEx) {
                            LOGGER.log(Level.SEVERE, null, resEx);
                            LOGGER.log(Level.SEVERE, "Exception row :: {0}", cnfRow);
                        }
                    }
                    Iterator<Row> appRoleRows = dObj.getRows(AppResource.RESOURCE.ROLE.sqlname(), new com.adventnet.ds.query.Criteria(Column.getColumn(AppResource.RESOURCE.APP.sqlname(), AppResource.RESOURCE.APP.APP_NAME.column()), appName, 0, false));
                    List<AppResourceProto.App.Role> roles = new ArrayList<>();
                    while (appRoleRows.hasNext()) {
                        Row roleRow = appRoleRows.next();
                        AppResourceProto.App.Role.Builder roleB = AppResourceProto.App.Role.newBuilder();
                        roleB.setZarid((String) roleRow.get(AppResource.RESOURCE.ROLE.ZARID.column())).setRoleName((String) roleRow.get(AppResource.RESOURCE.ROLE.ROLE_NAME.column()));
                        roles.add(roleB.build());
                    }
                    // All roles of the file are posted together in one call, and only when the
                    // file held at least one role for the app.
                    if (roles.size() > 0) {
                        AppResource.getRoleURI(appName).POST(roles.toArray(new AppResourceProto.App.Role[roles.size()]));
                    }
                }
                catch (Exception e) {
                    LOGGER.log(Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Loads every .xml file under root into persistence, recursing into directories. When the
     * directory holds a file whose name ends with files.list, only the entries listed there are
     * processed, in that order, and the other files of the directory are skipped. Each file is
     * stored in the data space named after its parent directory.
     */
    public static void populateData(File root) throws Exception {
        File[] files = root.listFiles();
        for (File f : files) {
            // The listed order replaces the directory listing because seed files can depend on
            // rows from earlier files, while the order of a directory listing is unspecified.
            if (f.getName().endsWith("files.list")) {
                LOGGER.log(Level.INFO, "Ordered List of Files available : {0}", f.getName());
                files = getOrderedFileList(f.getAbsolutePath(), f.getParentFile().getAbsolutePath()).toArray(new File[0]);
            }
        }
        for (File f : files) {
            if (f.isDirectory()) {
                populateData(f);
            }
            if (f.getName().endsWith(".xml")) {
                try {
                    // For each file the data object is wrapped as an AccountsDataObject, ZID
                    // generation is suspended, the extended POST functions are applied, the rows
                    // are persisted and the post-action functions run. A failure is logged and the
                    // next file still loads; the finally block always resumes ZID generation.
                    DataObject dObj = Xml2DoConverter.transform(f.toURI().toURL(), false);
                    dObj = new AccountsDataObject(dObj);
                    ZIDGenerationHandler.setSuspension(Boolean.TRUE);
                    ExtendedDBFunctionsHandler.applyExtendedDBFunctions(Transferer.Method.POST, dObj);
                    DBUtil.addToPersistence(f.getParentFile().getName(), dObj);
                    ExtendedDBFunctionsHandler.applyExtendedDBPostActionFunctions(Transferer.Method.POST, dObj, null);
                }
                catch (Exception e) {
                    LOGGER.log(Level.SEVERE, null, e);
                }
                finally {
                    ZIDGenerationHandler.setSuspension(Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Reads listFileName as UTF-8, one relative path per line, and resolves each against path:
     * lines "system" and "org.xml" give path/system and path/org.xml. Reading stops at the first
     * empty line or at end of file. Returns null if the file cannot be read or its first line is
     * empty; both streams are closed either way.
     */
    public static List<File> getOrderedFileList(String listFileName, String path) {
        BufferedReader reader = null;
        FileInputStream fis = null;
        try {
            List<File> orderedFileList = new ArrayList<>();
            fis = new FileInputStream(listFileName);
            reader = new BufferedReader(new InputStreamReader(fis, AccountsConstants.CharacterEncoding.UTF_8.getValue()));
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                orderedFileList.add(new File(path + "/" + line));
            }
            if (orderedFileList.size() > 0) {
                return orderedFileList;
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, null, e);
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (Exception re) {
                LOGGER.log(Level.FINE, null, re);
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (Exception re) {
                LOGGER.log(Level.FINE, null, re);
            }
        }
        return null;
    }
	
	/**
	 * Loads all apps and builds a fresh map before assigning it, so a reader never sees a
	 * half-filled map. On a null result or an error, appMap is left as it was.
	 */
	private static void initApps() {
		try {
			AppResourceProto.App[] apps = (AppResourceProto.App[]) RestProtoUtil.getAllMessages(AppResource.getAppURI());
			if (apps != null) {
				CaseInsensitiveKeyMap<String, AppResourceProto.App> map = new CaseInsensitiveKeyMap<>(apps.length);
				for (AppResourceProto.App app : apps) {
					map.put(app.getAppName(), app);
				}
				appMap = map;
			}
		}
		catch (Exception rex) {
			LOGGER.log(Level.SEVERE, rex.getMessage(), rex);
		}
	}
	/**
	 * Extension of the template files read by populateCustomTemplates and updateTemplates; it is
	 * cut from the file name to give the template name.
	 */
	private static final String SCREEN_EXTENSION = ".tpl";

	/**
	 * A null name gives null without loading anything. The map ignores case, so "aaaserver" finds
	 * the app stored as "AaaServer"; an unknown name gives null.
	 */
	public static AppResourceProto.App getApp(String appName) {
		if (appName == null) {
			return null;
		}
		if (appMap == null) {
			initApps();
		}
		AppResourceProto.App app = appMap.get(appName);
		return app;
	}

	/**
	 * Returns the values view of the map cached at the time of the call; a later reload builds a
	 * new map, which this view does not reflect.
	 */
	public static Collection<AppResourceProto.App> getAllApps() {
		if (appMap == null) {
			initApps();
		}
		return appMap.values();
	}

	/**
	 *  Fetch the registered domains from App resource table
	 */
	private static synchronized void initIAMServiceDoamins() {
		// Each app's default sub domain is reduced to its domain and lowercased, and apps whose
		// domain is null or empty are skipped. When the app list is null or empty, the field stays
		// null and the next isIAMRegisteredDomain call loads again.
		try {
			AppResourceProto.App[] apps = (AppResourceProto.App[]) RestProtoUtil.getAllMessages(AppResource.getAppURI());
			if (apps != null && apps.length > 0) {
				iamServiceDomains = new ArrayList<>(apps.length);
				for (AppResourceProto.App app : apps) {
					String appDomain = app != null ? getDomain(app.getDefaultSubDomain()) : null;
					if(isValid(appDomain)) {
						iamServiceDomains.add(appDomain.toLowerCase());						// No I18N
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while initializing IAM service domain", e);
		}
	}

	/**
	 * Checks if the given service domain is registered in IAM
	 * @param serviceDomain
	 * @return boolean
	 */
	public static boolean isIAMRegisteredDomain(String serviceDomain) {
		if (!isValid(serviceDomain)) {
			return false;
		}
		if (iamServiceDomains == null) {
			initIAMServiceDoamins();
		}
		// Both sides are lowercased and matched exactly, so a sub domain of a registered domain is
		// not counted as registered.
		return iamServiceDomains != null && iamServiceDomains.contains(serviceDomain.toLowerCase());
	}

	/**
	 * @param appName
	 * @return the given name if it is a registered app, else AaaServer
	 */
	public static String getAppName(String appName) {
		return IAMUtil.isValid(appName) && getApp(appName) != null ? appName : "AaaServer";
	}
	
	/**
	 * No fallback here: the name is looked up as given and the app's home page becomes the path,
	 * with https conversion requested.
	 */
	public static String getAppURL(String appName) {
		return getAppURL(getApp(appName), true);
	}

	/**
	 * An invalid or unknown app name falls back to the AaaServer app before the URL is built.
	 */
	public static String getAppURL(String appName, String redirectUrl) {
		if( ! IAMUtil.isValid(appName)) {
			appName = "AaaServer";
		}
		AppResourceProto.App app = getApp(appName);
		return getAppURL(app != null ? app : getApp("AaaServer"), redirectUrl);
	}


	/**
	 * An absolute http(s) redirect is returned unchanged, a relative one is used as the path under
	 * the app's base URL, and an empty one gives the app's home page. For "settings" the
	 * three-argument getAppURL adds the leading slash, giving the base plus "/settings".
	 */
	public static String getAppURL(AppResourceProto.App app, String redirectUrl) {
		if (IAMUtil.isValid(redirectUrl)) {
			return AccountsUtil.startsWithHttp(redirectUrl) ? redirectUrl : getAppURL(app, true, redirectUrl);
		}
		return getAppURL(app, true);
	}
	
	/**
	 * An absolute signupUrl is returned as is and a relative one is placed under the service's app
	 * URL. Without one, the service's za.signup.url setting is used, and null is returned when
	 * that is not set either.
	 */
	public static String getSignupURL(String serviceName, String signupUrl) {
		if(IAMUtil.isValid(signupUrl)) {
			return AccountsUtil.startsWithHttp(signupUrl)	? signupUrl : getAppURL(getApp(serviceName), true, signupUrl);
		}
		signupUrl = AppConfiguration.getConfiguration(serviceName, "za.signup.url", null);					// No I18N
		return IAMUtil.isValid(signupUrl) ? signupUrl : null;
	}

	
	/**
	 * Loads templates.yml once and keeps only its mail_subject map. The null check sits inside the
	 * synchronized method, so concurrent first calls load the file once. A missing file is logged
	 * and the cache stays null.
	 */
	public static synchronized void initTemplateSubjectCache() {
		try {
	        if (templateSubjectCache == null) {
				Yaml yaml = new Yaml();
				Map<String, Map<String, String>> templateCache = (Map<String, Map<String, String>>) yaml.load(new FileInputStream(Main.getConfPath() + "/Accounts/templates.yml"));
				if (templateCache != null) {
					templateSubjectCache = templateCache.get("mail_subject");
				}
	        }
		}
		catch (FileNotFoundException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
	}
	
	/**
	 * Null when the file could not be loaded or holds no subject for tplName.
	 */
	public static String getTemplateSubject(String tplName) {
		if (templateSubjectCache == null) {
			initTemplateSubjectCache();
		}
		if(templateSubjectCache != null) {
			return templateSubjectCache.get(tplName);
		}
		return null;
		
	}
		
	/**
	 * Syncs .tpl files into the app's templates. Stored templates are indexed by lowercased name,
	 * so "Welcome.tpl" matches a stored "welcome". A file with no stored template is posted, typed
	 * as a mail template with its subject when templates.yml gives one; a stored template is
	 * updated only when the file is newer than its modified time. Other extensions are logged and
	 * skipped, and any exception stops the remaining files.
	 */
	public static void populateCustomTemplates(File[] files, String appName) {
		try {
			String tplName = null;
			File f = null;
			AppResourceProto.App.AppTemplate[] tplArray = AppResource.getAppTemplateURI(appName).GETS();
			Map<String, AppResourceProto.App.AppTemplate> tplList = new HashMap<>();
			if(tplArray != null) {
				for(AppResourceProto.App.AppTemplate tpl : tplArray) {
					tplList.put(tpl.getTemplateName().toLowerCase(), tpl);
				}
			}
			for (int i = 0; i < files.length; i++) {
				f = files[i];
				tplName = f.getName();
				if (tplName.endsWith(SCREEN_EXTENSION)) {
					tplName = tplName.substring(0, tplName.lastIndexOf(SCREEN_EXTENSION));
					AppResourceProto.App.AppTemplate tpl = tplList.get(tplName.toLowerCase());
					// A null tpl means the app has no template of this name yet, so it is created
					// instead of updated.
					if (tpl == null) {
						String html = loadAsString(f.getPath());
						AppResourceProto.App.AppTemplate.Builder templateBuilder = AppResourceProto.App.AppTemplate.newBuilder()
							.setTemplate(html)
							.setTemplateName(tplName);
						String templateSubject = getTemplateSubject(tplName);
						if(isValid(templateSubject)) {
							templateBuilder.setTemplateType(AccountsInternalConst.Template.MAIL.getTemplateType())
										   .setMailTemplateProps(AppResourceProto.App.AppTemplate.MailTemplateProps.newBuilder().setSubject(templateSubject));	
						}	
						LOGGER.log(Level.INFO, "Creating a new template TemplateName : {0} FilePath : {1}", new Object[]{tplName, f.getPath()});
						AppResource.getAppTemplateURI(appName).POST(templateBuilder.build());
					}
					else {
						if (f.lastModified() > tpl.getModifiedTime()) {
							String html = loadAsString(f.getPath());
							AppResourceProto.App.AppTemplate.Builder template =  AppResourceProto.App.AppTemplate.newBuilder()
								.setTemplate(html)
								.setTemplateName(tplName);
							String templateSubject = getTemplateSubject(tplName);
							AppResourceProto.App.AppTemplate.MailTemplateProps.Builder mailTemplateBuilder = AppResourceProto.App.AppTemplate.MailTemplateProps.newBuilder();
							if(isValid(templateSubject)) {
								mailTemplateBuilder.setSubject(templateSubject);
								template.setTemplateType(AccountsInternalConst.Template.MAIL.getTemplateType());
							}								
							LOGGER.log(Level.INFO, "Updating the template TemplateName : {0} FilePath : {1}", new Object[]{tplName, f.getPath()});
							// The template and its mail properties are updated by two separate
							// PUTs; when no subject is found, the properties PUT sends an empty
							// builder.
							AppResource.getAppTemplateURI(appName, tplName).PUT(template.build());
							AppResource.getMailTemplatePropsURI(appName, tplName).PUT(mailTemplateBuilder.build());
						}
					}
				}
				else {
					LOGGER.log(Level.WARNING, "Invalid file extension : {0}", tplName);
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error in updating template ::: ", e);
		}
	}

	/**
	 * Keeps the reference account's copy of one template in step with its .tpl file under
	 * screenDir. It creates the template when the GET finds none and updates it only when the file
	 * is newer than the stored modified time. Errors, such as a missing file, are logged and
	 * ignored.
	 */
	public static void updateTemplates(String templateName){
		try {
			File file = new File(screenDir + "/" + templateName + SCREEN_EXTENSION);
			AccountsProto.Account.AppAccount.Template tpl = Accounts.getTemplateURI("referenceaccount", "referencezaaid", templateName).GET();
			if (tpl == null) {
				String html = loadAsString(file.getPath());
				tpl = AccountsProto.Account.AppAccount.Template.newBuilder()
					.setTemplateHtml(html)
					.setTemplateName(templateName)
					.build();
				LOGGER.log(Level.FINE, "Creating a new template TemplateName : {0} FilePath : {1}", new Object[]{templateName, file.getPath()});
				Accounts.getTemplateURI("referenceaccount", "referencezaaid").POST(tpl);
			}
			else {
				if(file.lastModified() > tpl.getModifiedTime()) {
					LOGGER.log(Level.INFO, "Template updated...");
					String html = loadAsString(file.getPath());
					tpl = AccountsProto.Account.AppAccount.Template.newBuilder()
						.setTemplateHtml(html)
						.setTemplateName(templateName)
						.build();
					LOGGER.log(Level.FINE, "Updating the template TemplateName : {0} FilePath : {1}", new Object[]{templateName, file.getPath()});
					Accounts.getTemplateURI("referenceaccount", "referencezaaid", tpl.getTemplateName()).PUT(tpl);
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error in updating template ::: ", e);
		}
	}
	/**
	 * Loads data-center data from dc_data.json when present, but only if its Result field is
	 * "success". Each Secret_Key element is a JSON string parsed into a SecretKey and saved under
	 * the system space by its label; each Listner element, spelled as in the file, becomes a
	 * Listener saved by name. A bad element is logged and the rest still load. The certificate
	 * step below runs whether or not the file exists.
	 */
	private static void populateDCDatas() {
		try {
			File jsonFile = new File(Main.getConfPath() + "/Accounts/dc_data.json");
			if (jsonFile.exists()) {
				JSONObject job = new JSONObject(loadAsString(Main.getConfPath() + "/Accounts/dc_data.json"));
				if (job.has("Result") && "success".equals(job.getString("Result"))) {
					if(job.has("Secret_Key")) {
						try {
							JSONArray skjarr = job.getJSONArray("Secret_Key");
							for (int j = 0; j < skjarr.length(); j++) {
								try {
									AccountsProto.Account.SecretKey.Builder sk = AccountsProto.Account.SecretKey.newBuilder();
									JsonFormat.parser().merge(skjarr.getString(j), sk);
									Accounts.getSecretKeyURI("system", sk.getKeyLabel()).POSTONPUT(sk.build());
								}
								catch (Exception e) {
									LOGGER.log(Level.WARNING, null, e);
								}
							}
						}
						catch (Exception e) {
							LOGGER.log(Level.WARNING, null, e);
						}
					}
					if(job.has("Listner")) {
						try {
							JSONArray skjarr = job.getJSONArray("Listner");
							for (int j = 0; j < skjarr.length(); j++) {
								try {
									SystemResourceProto.Listener.Builder sk = SystemResourceProto.Listener.newBuilder();
									JsonFormat.parser().merge(skjarr.getString(j), sk);
									SystemResource.getListenerURI(sk.getName()).POSTONPUT(sk.build());
								}
								catch (Exception e) {
									LOGGER.log(Level.WARNING, null, e);
								}
							}
						}
						catch (Exception e) {
							LOGGER.log(Level.WARNING, null, e);
						}
					}
				}
			}
			else {
				LOGGER.log(Level.INFO,"Null DC data");
			}
			try {
				// The first entry of the generated pair is stored as the ZAC_SECRET_KEY value of
				// the reference account in migration mode; the second is Base64-decoded and
				// written to zac_communicationkey.der under the conf directory.
				List<String> certKeys = com.adventnet.iam.internal.Util.generateCertificate();
				String pubkey = certKeys.get(0);
				String prikey = certKeys.get(1);
				AccountsProto.Account.SecretKey s = AccountsProto.Account.SecretKey.newBuilder()
					                                    .setKeyLabel("ZAC_SECRET_KEY")
					                                    .setValidityPeriod(-1)
					                                    .setSecretKey(ByteString.copyFrom(pubkey.getBytes()))
					                                    .setKeyLength(256)
					                                    .setKeyAlgorithm("EXPORTED")
					                                    .build();
				RestProtoUtil.POST(Accounts.getSecretKeyURI("referenceaccount").addAttribute(AccountsInternalConst.Attributes.MIGRATION_MODE.getValue(), "true"), s);
				try {
					String outPath = Main.getConfPath() + "/Accounts/zac_communicationkey.der";
					Files.write(Paths.get(outPath), DatatypeConverter.parseBase64Binary(prikey));
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, null, e);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
	}

	
	
	/**
	 * Reads the whole file with one channel read into a buffer sized to the file and decodes it as
	 * UTF-8. A missing or unreadable file throws to the caller; the stream and channel are closed
	 * in every case.
	 */
	public static String loadAsString(String filePath) throws Exception {
		FileChannel fc = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			fc = fis.getChannel();
			ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
			fc.read(bb);
			return new String(bb.array(), AccountsConstants.CharacterEncoding.UTF_8.getValue());
		}
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
			}
			catch (Exception ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
			try {
				if (fc != null) {
					fc.close();
				}
			}
			catch (Exception ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
		}
	}

	/**
	 * Same read as loadAsString, returning the raw bytes without decoding.
	 */
	public static byte[] loadAsBytes(String filePath) throws Exception {
		FileChannel fc = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			fc = fis.getChannel();
			ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
			fc.read(bb);
			return bb.array();
		}
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
			}
			catch (Exception ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
			try {
				if (fc != null) {
					fc.close();
				}
			}
			catch (Exception ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
		}
	}

	/**
	 * Joins the parts with the platform separator, adding a leading one when fromRoot is set:
	 * (true, "a", "b") gives "/a/b" on Unix and (false, "a") gives "a". The trailing separator
	 * left by the loop is cut at the end, and a null array gives null.
	 */
	public static String getAsSystemFilePath(boolean fromRoot, String... strings) {
		if (strings == null) {
			return null;
		}
		String filePath = fromRoot ? File.separator : "";// No I18N
		for (String iter : strings) {
			filePath += iter + File.separator;
		}
		return filePath.substring(0, (filePath.length() - 1));
	}

	/**
	 * Renders templateName from filePath with json as the data model. The passed Configuration is
	 * changed in place (template directory, class resolver, number format), so those settings stay
	 * for later users of the same object. Returns null when json is null or empty, when filePath
	 * is empty, or when loading or processing fails.
	 */
	public static String renderTemplate(freemarker.template.Configuration config, JSONObject json, String filePath, String templateName) {
		if (json != null  && json.length() != 0 && isValid(filePath)) {
			try {
				// Sets the template directory path where templates has to be loaded from
				config.setDirectoryForTemplateLoading(new File(filePath));
				// Templates may not resolve any Java class through the new built-in
				config.setNewBuiltinClassResolver(TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
				// Computer number format, so numbers are rendered without grouping separators
				config.setNumberFormat("c");// No I18N
				StringWriter sw = new StringWriter();
				freemarker.template.Template temp = config.getTemplate(templateName);
				// Write rendered data into Writer object
				temp.process(json, sw);
				return sw.toString();
			}
			catch (IOException | TemplateException e) {
				LOGGER.log(Level.WARNING, null, e);
			}
		}
		return null;
	}
	
	/**
	 * Reads loose boolean values. Null gives defaultValue; an Integer is true only when 1; a
	 * String is true for "1" or "true" in any case and false for anything else; a Boolean is used
	 * as is. Other types go through Boolean.parseBoolean of toString, so a Long 1 gives false,
	 * because "1" does not parse as true.
	 */
	public static boolean getBoolean(Object b, boolean defaultValue) {
		try {
			if(b == null) {
				return defaultValue;
			}
			if(b instanceof Integer) {
				int i = ((Integer)b).intValue();
				return i == 1;
			}
			if(b instanceof String) {
				String s = ((String) b);
				return s.equals("1") || s.equalsIgnoreCase("true");
			}
			return (b instanceof Boolean) ? (Boolean) b : Boolean.parseBoolean(b.toString());
		}
		catch (Exception e) {
			LOGGER.log(Level.FINE, "Exception while parsing value to boolean", e);
		}
		return defaultValue;
	}
	
	/**
	 * Fixed name of the accounts server's own app, used across this class as the fallback app and
	 * service name.
	 */
	public static String getIAMServiceName() {
		return "AaaServer";
	}
	
	/**
	 * Returns the key unchanged; no message lookup happens here.
	 */
	public static String getLocalizedValueForI18nKey(String string) {
		return string;
	}
	
	/**
	 * True for any non-null, non-empty string. Whitespace counts, so " " is valid; isValidString
	 * is the stricter check.
	 */
	public static boolean isValid(String valid){
		if( ( valid != null )  && ( ! valid.isEmpty()) ){
			return true;
		}
		return false;
	}
	
	/**
	 * Stricter than isValid: blank strings and the literal text "null" are rejected as well, so "
	 * " and "null" give false.
	 */
	public static boolean isValidString(String valid) {
		return valid != null && !valid.trim().isEmpty() && !"null".equals(valid);// No I18N
	}

	/**
	 * Upper-case hex digits, indexed by a 4-bit value.
	 */
	private static char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Two upper-case hex digits per byte, high nibble first. Masking with 0xff turns a negative
	 * byte into 0 to 255 before shifting, so (byte) -1 gives "FF" and {10, 255} gives "0AFF". Null
	 * gives null and an empty array gives an empty string.
	 */
	public static String bytesToHexaDecimal(byte[] message) {
		if (message == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < message.length; i++) {
			int curByte = (int) (message[i] & 0xff);
			buffer.append(hexChars[curByte >> 4]);
			buffer.append(hexChars[curByte & 0xf]);
		}
		return buffer.toString();
	}

	/**
	 * Casts each byte straight to char with no charset, so only ASCII bytes keep their meaning; a
	 * byte from 0x80 up is sign-extended to a char between U+FF80 and U+FFFF.
	 */
	public static String bytesToString(byte[] bytes) {
		StringBuilder stringBuffer = new StringBuilder();
		for (byte c : bytes) {
			stringBuffer.append((char) c);
		}
		return stringBuffer.toString();
	}

	/**
	 * Splits on commas with String.split, which drops trailing empty parts: "a,b," gives [a, b],
	 * "a,,b" keeps the empty middle part and "" gives one empty string. Parts are not trimmed, and
	 * null gives an empty array.
	 */
	public static Object[] getArray(String stringWithCommas) {
		if (stringWithCommas != null) {
			return stringWithCommas.split(",");
		}
		return new Object[0];
	}

	/**
	 * Reads UTF-8 lines and joins them with no separator, stopping at the first empty line, so
	 * lines a, b, an empty line and c give "ab". An IOException is logged and null returned;
	 * closing the reader also closes the stream.
	 */
	public static String getAsString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, AccountsConstants.CharacterEncoding.UTF_8.getValue()));
			String eachLine = reader.readLine();
			while (eachLine != null && !"".equals(eachLine)) {
				sb.append(eachLine);
				eachLine = reader.readLine();
				}
			return sb.toString();
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, null, ex);
		}
		finally {
			try {
				if (reader != null) {
					reader.close();
				}
			}
			catch (IOException ex) {
				LOGGER.log(Level.FINE, null, ex);
			}
		}
		return null;
	}
	
	public static String getDomain(String completeURL) {
		return IAMUtil.getDomain(completeURL);
	}
	
	/**
	 * Mails only when an alert picker address is configured. The subject gets " ALARM @ " and the
	 * domain of the IAM URL appended, and the mail is sent from the admin address.
	 */
	public static void sendAlarm(String subject, String info){
		String url = null;
		String alertPicker = (String) AccountsConfiguration.ALERT_PICKER.getValue();
		if(alertPicker != null && !"".equals(alertPicker)) {
			url = IAMUtil.getDomain(com.adventnet.iam.internal.Util.getIAMURL());
			SendMail.sendMAIL((String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(), alertPicker, subject + " ALARM @ " + url, info);
		}
	}

	/**
	 * Mails an alert about an unauthorised IAM API call, or its blocking, by the current service.
	 * The to address is the service's own alert picker, AaaServer's for calls through our agent.
	 * The cc address is the support address for agent calls and the global alert picker otherwise.
	 * Admins holding IAMServiceAdmin on the service join cc when to is set and become to when it
	 * is not; with no admins and no to, cc moves to to. With no address left, the alert is only
	 * logged.
	 */
	public static void sendUnAuthorizedAPIAccessAlert(boolean isBlocked,String sig,boolean isOurAgent,String initialRemainderTime,String blockTime) throws ResourceException {
		String currentService = InvokerUtil.getRequestServiceName();
		String serviceName = isOurAgent ? "AaaServer" : currentService;
		String message = null;
		String subject = null;
		String support = (String) AccountsConfiguration.INTERNAL_SUPPORT_EMAILID.getValue();
		String cc = isOurAgent ? support : (String) AccountsConfiguration.ALERT_PICKER.getValue();
		String to = AppConfiguration.getConfiguration(serviceName,
				AccountsConfiguration.ALERT_PICKER.getConfigName(), null);
		String serviceAdmins = "";
		AppResourceProto.App.AppSystemRole.UserSystemRoles[] roles = AppResource.getUserSystemRolesURI(serviceName, "IAMServiceAdmin").GETS();
		if (roles != null && roles.length > 0) {
			ArrayList<Long> arrayList = new ArrayList<>();
			for (AppResourceProto.App.AppSystemRole.UserSystemRoles role : roles) {
				arrayList.add(IAMUtil.getLong(role.getZuid()));
			}
			List<UserEmail> primaryEmails = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmails(arrayList.toArray(new Long[0]));
			if (primaryEmails != null && primaryEmails.size() > 0) {
				for(UserEmail ue : primaryEmails) {
					// Only the local part of each admin's primary address is kept, with the fixed
					// corporate mail domain appended; null entries add nothing.
					serviceAdmins += ((ue != null ? ue.getEmailId().split("@")[0]+"@corp.example," : ""));
				}
				// drop the trailing comma
				if (!serviceAdmins.isEmpty()) {
					serviceAdmins = serviceAdmins.substring(0, serviceAdmins.length() - 1);
				}
			}
		}
		// Example, not our agent: a service picker P with admins A and B gives to = P and cc = the
		// global picker, A and B; when the call is blocked, support is added to cc as well.
		if(isValid(serviceAdmins)) {
			if(isValid(to))
				cc += (IAMUtil.isValid(cc) ? ","+serviceAdmins : serviceAdmins);
			else to = serviceAdmins;
		}
		else if(!isValid(to)) {
			to = cc;
			cc = "";
		}
		if(!IAMUtil.isValid(to)) {
			LOGGER.log(Level.WARNING, "Problem while sending alert mail to {0} Service about UnAuthorised IAM API access due to inValid mail TO address - API Invoked from {1} service. Method Signature :: {2}, isBlocked ? {3}",
					new Object[] {serviceName,currentService,sig,isBlocked});
			return;
		}
		// The deployment label in the subject is the local deployment name when one is configured,
		// else the upper-cased DC location.
		String deploString;
		if((deploString = AccountsConfiguration.getConfiguration("localzoho.deployment.name", null)) == null)
			deploString = DCLUtil.getLocation().toUpperCase();
		if(isBlocked) {
			subject = "[IAM-ALERT] UnAuthorised IAM API has been blocked for "+currentService+(isOurAgent ? " service using our IAM-Instance in " : " service in ")+deploString+" DC";
			message = "Hi Team,<br><br>" + " We have blocked the api with this(<b>" + sig + "</b>) signature for <b>"+currentService+(isOurAgent ? "</b> service <b>using our IAM-Instance</b>." : "</b> service.");
			if(!isOurAgent)
				cc += (IAMUtil.isValid(cc) ? ","+support : support);
		}
		else {
			subject = "[IAM-ALERT] UnAuthorised IAM API access from "+currentService+(isOurAgent ? " service using our IAM-Instance in " : " service in ")+deploString+" DC";
			message = "Hi Team,<br><br>" + " We have noticed that, api with this(<b>" + sig + "</b>) signature is been used from <b>"+currentService+(isOurAgent ? "</b> service <b>using our IAM-Instance</b>." : "</b> service.");
		}
		message += isOurAgent ? "<br><b>IAM Cart team</b>, kindly co-ordinate with developer that <b>mentioned signature</b> is used in <b>IAM Agent</b>. If used, then <b>allow this method</b>"
				+ " via <b>Accounts-AOC panel</b> for <b>AAAserver</b> Service.<br><br>Note: If not used in our code base, then service team might be using <b>IAM-Instance</b> need to check with them."
				: "<br>Please send a mail to <a href=\"mailto:"+support+"\">IAM support</a> or Kindly "
				+ "fill this <a href=\"https://forms.example/iam-request/#Form:IAM_API_Approval\">"
				+ "approval form</a> to get access for the above mentioned API. If the form is not accessible, reply to this mail with below detail.<br>"
				+ "what's the usecase of yours to use the above metioned api.";
		message +=  "<br><br><Strong>Info:</Strong><br> "+(IAMUtil.isValid(initialRemainderTime) ? "API Alert Initial Remainder time : <Strong>"+initialRemainderTime+"</Strong>" : "")
				+ (IAMUtil.isValid(blockTime) ? "<br>API blocked from : <Strong>"+blockTime+"</Strong>" : "");
		message += "<br><br>Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is auto-generated from Zoho Accounts.<br><br>";
		// On a local deployment the corporate mail domain in to and cc is swapped for the test
		// domain, so alerts stay inside test mail.
		if(AccountsConfiguration.getConfiguration("localzoho.deployment.name", null) != null) {
			to = to.replace("corp.example", "test.example");
			cc = cc.replace("corp.example", "test.example");
		}
		LOGGER.log(Level.INFO, "Sending alert mail to {0} Service about UnAuthorised IAM API access - API Invoked from {1} service. Method Signature :: {2}, isBlocked ? {3}.",
				new Object[] {serviceName,currentService,sig,isBlocked});
		SendMail.sendMAIL(
				(String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(),
				to, cc, support, subject,
				message);
	}
	/**
	 * IP address of the local host, or "localhost" when the host name cannot be resolved.
	 */
	public static String getLocalHost()
	{
		String localhost = null;
		try {
			localhost = InetAddress.getLocalHost().getHostAddress();
		}catch(UnknownHostException ex)
		{
			LOGGER.log(Level.FINE, null,ex);
			localhost="localhost";
		}
		return localhost;
	}
	
	public static String getDefaultLanguage()
	{
		return (String)AccountsConfiguration.DEFAULT_LANGUAGE.getValue();
	}
	
	/**
	 * Saves the "verify" key under the system space, AES with 128-bit length and validity period
	 * 30, through POSTONPUT as populateDCDatas does for its keys.
	 */
	public static void addIAM3Data() throws ResourceException {
		Accounts.getSecretKeyURI("system", "verify").POSTONPUT(AccountsProto.Account.SecretKey.newBuilder()
		.setKeyLabel("verify").setKeyAlgorithm("AES").setKeyLength(128).setValidityPeriod(30).build());	
	}
	  
    /**
     * Collects every page from uri until hasNext is false or a page is null. Returns null when
     * nothing was found; otherwise the array's element type is the runtime class of the first
     * message, which lets callers cast the result to their concrete message array type.
     */
    public static <T extends Message> T[] fetchAll(URI uri) throws ResourceException {
		List<T> list = new ArrayList<T>();
		while (uri.hasNext()) {
			Message[] msg = uri.next();
			if (msg == null) {
				break;
			}
			Collections.addAll(list, (T[]) msg);
		}
		return list.isEmpty() ? null : (T[]) list.toArray((T[]) Array.newInstance(list.get(0).getClass(), list.size()));
    }
	
	/**
	 * Reads the JVM property app.readonly.mode, true only for "true" in any case. getAppURL uses
	 * RESTUtil.isReadOnlyMode instead of this.
	 */
	public static boolean isReadOnlyMode()
	{
		return "true".equalsIgnoreCase(System.getProperty("app.readonly.mode", "false"));
	}
	
	/**
	 * Copies configuration into the Accounts RESTProperties and related statics. Most settings
	 * pass rp's current value as the default, so an absent key leaves that setting as it is. The
	 * numeric keys parsed outside the try block are not guarded: a non-numeric value throws out of
	 * this method and the later settings are not applied.
	 */
	public static void initAccountsRestConf() {

		// -1, the default, leaves ResultTableProcessor's limit untouched; any other value is set.
		long maxAllowedCells = Long.valueOf(AccountsConfiguration.getConfiguration("max.allowed.result.table.cells", "-1"));
		if(maxAllowedCells != -1) {
			ResultTableProcessor.setMaxAllowedCells(maxAllowedCells);
		}
		
		boolean enabledGetHandler = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.get.handler", "false"));
		boolean enabledURILog = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.uri.log", "false"));
		long uriLogTimeThreshold = Long.parseLong(AccountsConfiguration.getConfiguration("urilog.time.threshold", "5000"));
		// Every setting goes to the RESTProperties instance named Accounts, the same instance
		// initAccountsSpaces updates.
		RESTProperties rp = RESTProperties.getInstance("Accounts");
		rp.setEnableGetHandler(enabledGetHandler);
		rp.setEnableURILog(enabledURILog);
		rp.setURILogTimeThreshold(uriLogTimeThreshold);
		rp.setMaxRowsAllowed(Integer.parseInt(AccountsConfiguration.getConfiguration("rest.query.max.rows.allowed", "30000")));
		rp.setThrowPostActionException("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("throw.post.action.exception", String.valueOf(rp.throwPostActionException()))));	
		
		String mpResRegex = AccountsConfiguration.getConfiguration("readonly.resource.pattern", rp.getReadOnlyResourcePattern());
		rp.setReadOnlyResourcePattern(mpResRegex);

		boolean agentEnabled = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("agent.transferer.enable", rp.isAgentEnabled() + ""));
		rp.enableAgentTransferer(agentEnabled);
		rp.setAgentDisabledResources(AccountsConfiguration.getConfiguration("agent.disable.resource", rp.getAgentDisabledResources().toString()));
		// These two are applied only when their key exists; an absent key keeps rp's current
		// memcache audit and compare settings.
		String memCacheAudit  = AccountsConfiguration.getConfigurationValue("enable.memcacheaudit");
		String compareWithDB  = AccountsConfiguration.getConfigurationValue("memcache.comparewithdb");

		if(memCacheAudit != null) {
			rp.setMemcacheAudit("true".equals(memCacheAudit));
		}
	
		if(compareWithDB != null) {
			rp.setCompareWithDB("true".equals(compareWithDB));
		}

		rp.setMemcacheDisabledResources(AccountsConfiguration.getConfiguration("resource.disable.memcache", null));

		try
		{
			// The Redis, storage and runtime-config settings share one try. A failure logs a
			// warning and skips the rest of the group, but the restproperty copying, the space
			// mapping and the access controller below still run.
			rp.setTaratoolCacheEnabled("true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_TARANTOOL_STATUS.getName(), rp.getTarantoolCacheEnabledProperty()+"")));						
			int totalpools = initRedisPools(rp);
			boolean isRedisCacheEnabled = "true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_REDIS_STATUS.getName(), rp.getRedisCacheEnabledProperty()+""));
			// Redis caching is turned on only when its status key is true and at least two of the
			// known pools were found and initialised; otherwise it is turned off both in rp and in
			// AbstractClusterTransferer.
			if(isRedisCacheEnabled && totalpools >= 2)
			{
				rp.setRedisKeyVersion(AccountsConfiguration.getConfiguration("iam3.redis.key.version",rp.getRedisKeyVersion()));
				rp.setIsRedisLocking("true".equals(AccountsConfiguration.getConfiguration("iam3.redis.locking",rp.isRedisLockOn()+"")));
				rp.setSleepTime(Integer.valueOf(AccountsConfiguration.getConfiguration("iam3.redis.sleeptime",rp.getSleepTime()+"")));
				rp.setExcludeResourcesArray(AccountsConfiguration.getConfiguration("redis.exclude.resources.comma",""));
				rp.setPopulateUncanonicalizedURI("true".equals(AccountsConfiguration.getConfiguration("rediscache.populate.uncanonicalized","false")));
				AbstractClusterTransferer.setExcludedResources(rp.getExcludeResourcesArray());
				// Resource spaces matching this pattern are left out of the cluster cache, and the
				// default leaves out the audit spaces. The value is also handed to
				// AbstractClusterTransferer as it is, even when empty.
				String configuration = AccountsConfiguration.getConfiguration("redis.exclude.resourcespace.pattern",
						"auditdb*");
				if (configuration != null && !configuration.isEmpty()) {
					rp.setExcludePattern(configuration);
				}
				AbstractClusterTransferer.setExcludedResourceSpacesPattern(configuration);
				rp.setCompareRedisWithDB("true".equals(AccountsConfiguration.getConfiguration("redis.comparision.enable",rp.isCompareRedisWithDBEnabled()+"")));
				rp.setRedisVsMemcacheComparisionEnabled("true".equals(AccountsConfiguration.getConfiguration("redis.memcache.performance.comparision.enable",rp.isRedisVsMemcacheComparisionEnabled()+"")));
				rp.setCompareDisabledFields(AccountsConfiguration.getConfiguration("redis.comparision.disabled.fields",rp.getCompareDisabledFields()));
				rp.setDelKeyLogLimit(Integer.valueOf(AccountsConfiguration.getConfiguration("redis.delkeylog.limit",rp.getDelKeyLogLimit()+"")));
				rp.setClusterStatus("true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_CLUSTER_STATUS.getName(), rp.isCacheClusterEnabled()+"")));
				rp.setWhiteListStatus((boolean) AccountsConfiguration.getConfigurationTyped("redis.count.whitelisting.status",false));
				rp.setWhiteListResources((String) AccountsConfiguration.getConfigurationTyped("redis.count.whitelisted.resources",""));
				// Cluster sync needs the Tarantool cache property on as well as iam3.cluster.sync.
				rp.setClusterSyncStatus(rp.getTarantoolCacheEnabledProperty() && (boolean) AccountsConfiguration.getConfigurationTyped("iam3.cluster.sync",false));
				rp.setRedisCacheEnabled(true);
				AbstractClusterTransferer.setStatus(true);
			}
			else
			{
				rp.setRedisCacheEnabled(false);
				AbstractClusterTransferer.setStatus(false);
			}
			
			rp.setDeployment(DeploymentSpecificConfiguration.getDeployment());
			boolean isPrimaryStorageEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("primary.storage.enable",false);
			// With primary storage on, the local transferer becomes a cache-storage one; otherwise
			// a plain LocalTransferer is set, replacing any earlier choice.
			rp.setLocalTransferer(isPrimaryStorageEnabled ? CacheStorageTransferer.getNewInstance() : new LocalTransferer());
			if(isPrimaryStorageEnabled) {
				rp.setPrimaryStorageAllowedResources((String) AccountsConfiguration.getConfigurationTyped("primary.storage.resources",rp.getPrimaryStorageAllowedResources()));
				rp.setPrimaryStorageCustomIdentifiers((String) AccountsConfiguration.getConfigurationTyped("primary.storage.custom.identifier","authtoken.token_id"));
				rp.setPrimaryStorageDeleteEnabled((boolean) AccountsConfiguration.getConfigurationTyped("primary.storage.delete.data",true));
			}
			boolean isRedisEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("redis.primary.storage.enable",false);
			// Redis is made the primary cache storage only when primary storage and
			// redis.primary.storage.enable are both true.
			if(isPrimaryStorageEnabled && isRedisEnabled) {
				AccountsSetup.getInstance().setRedisPrimaryCacheStorage();
			}
			// This runs after initRedisPools, so the redis.instrument value initRedisPools reads
			// from the runtime config is the one set by the previous call of this method.
			inititalizeRuntimeConfigMap(rp);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to initialize RedisCache", e);
		}
		
		Map<String, AppResourceProto.App.Configuration> allConfigurationMap = AccountsConfiguration.getAllConfigurations();
		if(allConfigurationMap != null)
		{
			List<AppResourceProto.App.Configuration> confList = new ArrayList<AppResourceProto.App.Configuration>(allConfigurationMap.values());
			for (AppResourceProto.App.Configuration conf : confList) 
			{
				// Keys under restproperty. are passed on with the prefix removed:
				// "restproperty.foo" with value v becomes setResourceProperty("foo", v).
				if (conf.getConfigName() != null && conf.getConfigName().startsWith("restproperty.")) 
				{
					String configName = conf.getConfigName().substring("restproperty.".length());
					rp.setResourceProperty(configName, conf.getConfigValue());
				}
			}
		}
		// The space mapping, thread-local storage and access controller are set last and outside
		// the Redis try, so they are applied even when cache setup fails.
		initAccountsSpaces();
		StorageTransferer.enableRESTThreadLocalStorage((boolean) AccountsConfiguration.getConfigurationTyped("enable.rest.threadlocal", false));
		initAccessController();
	}
	
	/**
	 * With enable.api.auth.check set to "true", creates the class named by
	 * access.controller.classname (AccountsRoleAccessController by default) through its
	 * no-argument constructor and installs it. If the class cannot be found or created, the error
	 * is logged and the current controller stays. Otherwise the controller is set to null.
	 */
	public static void initAccessController() {
		if("true".equals(AccountsConfiguration.getConfiguration("enable.api.auth.check", "false"))) {
			try {
				AccessController.setAccessController((AccessController) Class
						.forName(AccountsConfiguration.getConfiguration("access.controller.classname", AccountsRoleAccessController.class.getName())).newInstance());
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				LOGGER.log(Level.SEVERE, "Exception while setting Access Controller", e);
			}
		}
		else {
			AccessController.setAccessController(null);
		}
	}
	
	/**
	 * Splits on commas without trimming, so "a, b" gives ["a", " b"]; null gives an empty list.
	 */
	public static ArrayList<String> parseRedisConfig(String commaSeparated) {
		ArrayList<String> list = new ArrayList<String>();
		if (commaSeparated != null) {
			for (String entity : commaSeparated.split(",")) {
				list.add(entity);
			}
		}
		return list;
	}
	/**
	 * All the keys containing the prefix runtime.config. from AccountsConfiguration are loaded, without the prefix, into a new map
	 * that is handed to RESTProperties as its runtime config.
	 * @param rp the REST properties to update
	 */
	private static void inititalizeRuntimeConfigMap(RESTProperties rp) {
		Map tmpMap = new HashMap();
		Map allConfig = AccountsConfiguration.getAllConfigurations();
		Set<String> keyset = allConfig.keySet();
		// The prefix is 15 characters long, so "runtime.config.redis.instrument" is stored under
		// "redis.instrument", the key initRedisPools reads.
		int trimLength = "runtime.config.".length();
		for(String id:keyset) {
			if(id.startsWith("runtime.config.")) {
				tmpMap.put(id.substring(trimLength), AccountsConfiguration.getConfigurationValue(id));
			}
		}
		rp.checkAndSetRuntimeConfig(tmpMap);
		
	}
	
	/**
	 * Reads the cache clusters with their nodes and ranges, asking the lookup to bypass memcache
	 * and Redis. Each known pool is matched by name against the clusters: in production with a
	 * deployment name, a pool p is looked up as p_deployment, otherwise as p. Returns how many
	 * pools were initialised; initAccountsRestConf needs at least two.
	 */
	private static int initRedisPools(RESTProperties rp) throws Exception {
		
		int total = 0;
		HashMap <String, AppResourceProto.CacheCluster> poolsMap =  new HashMap <String, AppResourceProto.CacheCluster>();
				
		URI uri = AppResource.getCacheClusterURI()
							.addSubResource(AppResource.RESOURCE.CLUSTERNODE.table())
							.addSubResource(AppResource.RESOURCE.NODERANGE.table())
							.addHeader(RESTConstants.HTTPHeader.IGNORE_MEMCACHE, "true")
							.addHeader(RESTConstants.HTTPHeader.IGNORE_REDISCACHE, "true");
		AppResourceProto.CacheCluster[] cachePools = (AppResourceProto.CacheCluster[]) uri.GETS();
		if(rp != null && "true".equalsIgnoreCase((String) rp.getRuntimeConfig("redis.instrument", "false"))) {
			JedisPoolUtil.setInstrument(true);
		}
		// Redis auth is set before any pool is initialised so the pools are created with it; a
		// failure while reading the auth settings is logged and pool setup continues.
		try {
		String serviceName = "AaaServer";
		AppResourceProto.App.Configuration authEnabled = AppResource.getConfigurationURI(serviceName, MemCacheConstants.RedisAuth.AUTH_ENABLED.getConfigName()).GET();
		// User and password come from AaaServer configurations prefixed with the deployment name
		// and an underscore; auth is set only when both exist.
		if (authEnabled != null && "true".equalsIgnoreCase(authEnabled.getConfigValue())) {
			String datacenter = DeploymentSpecificConfiguration.getDeployment();
			AppResourceProto.App.Configuration authUser = AppResource.getConfigurationURI(serviceName, datacenter+"_"+MemCacheConstants.RedisAuth.AUTH_USER.getConfigName()).GET();
			AppResourceProto.App.Configuration authPass = AppResource.getConfigurationURI(serviceName, datacenter+"_"+MemCacheConstants.RedisAuth.AUTH_PASS.getConfigName()).GET();
			if (authUser != null && authPass != null) {
				JedisPoolUtil.setAuth(authUser.getConfigValue(), authPass.getConfigValue());
			}
		}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while setting redis auth",e);
		}

		if(cachePools != null) {
			
			for(AppResourceProto.CacheCluster cachePool : cachePools){
				// Cluster names are lowercased here and pool names at lookup, so the match ignores
				// case.
				poolsMap.put(cachePool.getClusterName().toLowerCase(), cachePool);
			}
			
			String dep = DeploymentSpecificConfiguration.getDeployment();
			if(dep != null && com.adventnet.iam.internal.Util.isProduction()) {
				dep = "_" + dep;
			}
			else {
				dep = "";
			}

			// Pool names come from JedisPoolUtil.Pools; a pool with no matching cluster is not
			// initialised and not counted.
			for(JedisPoolUtil.Pools pool : JedisPoolUtil.Pools.values()) {
				String poolName = pool.getPoolName() + dep;
				AppResourceProto.CacheCluster rcluster = poolsMap.get(poolName.toLowerCase());
				if(rcluster != null) {
					JedisPoolUtil.initCluster(pool.getPoolName(),Representation.toJSONString(rcluster));
					total++;
				}
			}
		}
		
		return total;
	}
	/**
	 * Rebuilds the settings that derive from configuration: REST and cache settings first, then
	 * the cookie domain, bcrypt rounds, static JS/CSS tags, supported languages and DC
	 * configuration. AppConfiguration is cleared again after initStaticJsCssMap, so app settings
	 * are read fresh on next use. The audit API bean is looked up only when the ARM server is not
	 * used; otherwise it is cleared.
	 */
	public static void initAccountsConf()
	{
		initAccountsRestConf();
		AuthHeader.initCookieDomain((String)AccountsConfiguration.IAM_COOKIE_NAME.getValue(),(String) AccountsConfiguration.COOKIE_DOMAIN.getValue());
		CodecUtil.setBCryptLogRounds(AccountsConfiguration.BCRYPT_LOG_ROUNDS.toIntValue());
		AccountsConfiguration.getConfiguration("contacts.server.url", "http://localhost:8080");
		Util.initStaticJsCssMap();
		AppConfiguration.clearAllConfiguration();
		I18NUtil.initSupportedLanguages();
		DCLUtil.reinitConfigurations();
		if(!AccountsConfiguration.USE_ARM_SERVRE.toBooleanValue())
		{
			IAMProxy.serv_auditAPI = (AuditAPI) com.adventnet.zoho.BeanUtil.lookup("auditapi");
		}
		else
		{
			IAMProxy.serv_auditAPI = null;
		}
	}

	/**
	 * Maps each space's default name to its configured value, so REST calls addressed to the
	 * default name go to the configured space.
	 */
	public static void initAccountsSpaces()
	{
		RESTProperties rp = RESTProperties.getInstance("Accounts");
		AccountsService.Space[] spaces = AccountsService.Space.values();
		for(AccountsService.Space space : spaces)
		{
			rp.setSwitchSpace(space.getDefaultValue(), space.getValue());
		}
	}

	public static String getIpAddress() {
		return ipAddress;
	}

	public static void setIpAddress(String aIpAddress) {
		ipAddress = aIpAddress;
	}
	
	public static boolean isInstalled() {
		return installed;
	}

	/**
	 * Also starts or stops audit queue consumption, so the installed flag and consumption always
	 * change together.
	 */
	public static void setInstalled(boolean aInstalled) {
		installed = aInstalled;
		ProcessAuditQueue.setStartConsume(aInstalled);
	}

	public static boolean isValidEmailId(String email) {
		return IAMUtil.isValidEmailId(email);
	}
	public static boolean isValidPhoneNumber(String phone)
	{
		return IAMUtil.isValidPhoneNumber(phone);
	}
	/**
	 * Drops every character except digits and dots before checking the number against the
	 * upper-cased country code, so "+1 (555) 010-9999" is checked as "15550109999". Without a
	 * country code the number is treated as invalid.
	 */
	public static boolean isValidPhoneNumber(String phone,String countryCode)
	{
		if(isValid(countryCode))
		{
		phone= phone.replaceAll("[^\\d.]", "");
		return PhoneUtil.isValidNumber(phone,countryCode.toUpperCase());
		}
		return false;
	}
	/**
	 * Keeps a given code; only an empty or null one is replaced by the code found from the request
	 * IP.
	 */
	public static String getValidCountryCode(HttpServletRequest request,String countryCode)
	{
		if(!isValid(countryCode))
		{
			countryCode = com.adventnet.iam.internal.Util.getCountryCodeFromRequestUsingIP(request);
		}
		return countryCode;
	}

	/**
	 * When phone sign-up is on, a valid phone number is accepted before any other rule. With
	 * checkLength the name must be non-empty and between the configured minimum (6 when that is
	 * -1) and 30 characters long. It must then use only allowed characters, start and end with a
	 * letter, mark or digit, not be all digits, and not hold two dots or underscores in a row:
	 * "john.doe" passes, while "john..doe", "_john" and "123456" fail.
	 */
	public static boolean isValidUserName(String username, boolean checkLength) {
		if (AccountsConfiguration.SIGNUP_PHONENUMBER_REQUIRED.toBooleanValue()) {
			if (isValidPhoneNumber(username)) {
				return true;
			}
		}
		if (checkLength) {
			if (!isValid(username)) {
				return false;
			}
			int minLength = AccountsConfiguration.MIN_USERNAME_LENGTH.toIntValue();
			minLength = minLength == -1 ? 6 : minLength;
			if (username.length() < minLength || username.length() > 30) {
				return false;
			}
		}
		return USERNAME_VALID_CHARS.matcher(username).matches() && STARTS_WITH_PATTERN.matcher(username).matches()
				&& ENDS_WITH_PATTERN.matcher(username).matches() && !ONLY_NUMBERS_PATTERN.matcher(username).matches()
				&& !CONTINUE_DOTS_PATTERN.matcher(username).matches();
	}

	public static boolean isValidUserName(String username) {
		return isValidUserName(username, true);
	}

	/**
	 * False for requests whose URI contains "/feeds". Otherwise true when the security layer's
	 * current request URI contains the lowercase text "accounts" (the match is case-sensitive),
	 * and false when there is no such request.
	 */
	public static boolean isIAM3Context() {
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		if (currentRequest != null && currentRequest.getRequestURI().contains("/feeds")) {
			return false;
		}

		HttpServletRequest request = SecurityUtil.getCurrentRequest();
		if (request != null) {
			String currentURI = SecurityUtil.getRequestURI(request);
			if (currentURI.contains("Accounts".toLowerCase())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * GETs url with Connection: close and the given connect timeout, and parses the body as a
	 * Properties file. Errors are logged at FINE only, so the caller always gets a Properties
	 * object, empty or partly filled when the call fails.
	 */
	public static Properties getResponseAsProperties(String url, int timeout) {
		Properties props = new Properties();
		InputStream is = null;

		LOGGER.log(Level.FINE, "The url in sendRequest is {0}", url);
		try {
			URL u = new URL(url);
			URLConnection uc = u.openConnection();
			uc.setRequestProperty("Connection", "close");
			uc.setConnectTimeout(timeout);
			is = uc.getInputStream();
			props.load(is);
			LOGGER.log(Level.FINE, "Response : {0}", props);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, null, e);
		} finally {
			RESTUtil.safeClose(is);
		}
		LOGGER.log(Level.FINE, "The response received is {0}", props);
		return props;
	}

	public static boolean isMultiAccountDisabled() {
		return AccountsConfiguration.DISABLE_MULTIACCOUNT.toBooleanValue();
	}

	/**
	 * Equivalent to SMART_TICKET_DELETE && (SMART_TICKET_DELETE_USE_IAM2_MC || memcache enabled):
	 * with the delete flag on, either the IAM2 memcache flag or an enabled default memcache turns
	 * caching on.
	 */
	public static boolean isSmartTicketCachingEnabled() {
		return AccountsConfiguration.SMART_TICKET_DELETE.toBooleanValue() && //
				(AccountsConfiguration.SMART_TICKET_DELETE_USE_IAM2_MC.toBooleanValue()//
						|| (!AccountsConfiguration.SMART_TICKET_DELETE_USE_IAM2_MC.toBooleanValue()//
								&& RESTProperties.getDefaultInstance().isMemcacheEnabled()));
	}

	/**
	 * Reinitialises the security filter properties of the webapps named by reinit.webapps (ROOT by
	 * default), passing the current time; nothing happens when no properties exist for that name.
	 */
	public static void reinitSecurityFilterProperties() throws Exception {
		String webapps = AccountsConfiguration.getConfiguration("reinit.webapps", "ROOT");

		LOGGER.log(Level.INFO, "@@@ Reinitialize security filter props for webapps \"{0}\"", webapps);

		SecurityFilterProperties secFilterProps = SecurityFilterProperties.getInstance(webapps);

		if (secFilterProps == null) {
			return;
		}

		long currentTime = System.currentTimeMillis();

		LOGGER.log(Level.INFO, "@@@ Reinitializing security filter properties for webapps \"{0}\" , LastUpdatedTime - {1}, currentTime - {2}", new Object[] { webapps, secFilterProps.getLastUpdatedTime(), currentTime });

		secFilterProps.reInit(currentTime);

		LOGGER.info("@@@ Security filter properties reinited");
	}

	/**
	 * Picks the target in order: redirect_uri, then serviceurl, then the app URL of servicename,
	 * using AaaServer when servicename is absent.
	 */
	public static String getRedirectUri(HttpServletRequest request) {
		String redirectUri = request.getParameter("redirect_uri");
		String serviceName = isValid(request.getParameter("servicename")) ? request.getParameter("servicename") : "AaaServer";
		return isValid(redirectUri) ? redirectUri : isValid(request.getParameter("serviceurl")) ? request.getParameter("serviceurl") : getAppURL(serviceName);
	}

	/**
	 * Expired once more than the account's confirmation period in days has passed since
	 * timeInMillis. Seven days give 604,800,000 ms, and an age exactly equal to the period is not
	 * expired.
	 */
	public static boolean isTimeExpired(String zaid, long timeInMillis) {
		int expiryDays = MailUtil.getConfirmationPeriod(zaid);
		long expiryTime = expiryDays * 24 * 60 * 60 * 1000L;
		if ((System.currentTimeMillis() - timeInMillis) <= expiryTime) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Comma-separated JS paths for the template, or null when none were built or the map is not
	 * loaded.
	 */
	public static String getJSFiles(String templateName) {
		if (jscssMap != null) {
			return jscssMap.get(templateName + "_jsurls");
		}
		return null;
	}

	public static String getCSSFiles(String templateName) {

		if (jscssMap != null) {
			return jscssMap.get(templateName + "_cssurls");
		}
		return null;
	}

	/**
	 * Script tags for the template. The result is an empty string rather than null when absent, so
	 * callers can insert it straight into a page.
	 */
	public static String getJsContents(String templateName) {
		if (jscssMap != null) {
			String jsCondent = jscssMap.get(templateName + "_js");
			if (jsCondent != null) {
				return jsCondent;
			}
		}
		return "";
	}

	public static String getCssContents(String templateName) {
		if (jscssMap != null) {
			String cssCondent = jscssMap.get(templateName + "_css");
			if (cssCondent != null) {
				return cssCondent;
			}
		}
		return "";
	}

	/**
	 * Builds JS and CSS tags per template from cssjsConfig.yml. The compressed setting picks each
	 * section's compressed or local list. The default base is /accounts, prefixed with
	 * /contextPath when one is configured, and a template's own path key overrides the base for
	 * that template only. Any exception, such as a section missing its chosen list, abandons the
	 * rebuild and keeps the previous map.
	 */
	public static void initStaticJsCssMap() {
		boolean isCompressed = AccountsConfiguration.USE_STATIC_COMPRESSEDFILES.toBooleanValue();
		String cssFilePath = Main.getConfPath() + "/Accounts/static/cssjsConfig.yml";
		String cssserver_url = "/accounts";
		String jsserver_url = "/accounts";
		
		String contextPath = AccountsConfiguration.IAM_CONTEXT_PATH.toStringValue();
		if(isValid(contextPath)) {
			cssserver_url = "/"+contextPath+cssserver_url;
			jsserver_url = "/"+contextPath+jsserver_url;
		}
		
		FileInputStream cssFis = null;
		Map<String, String> staticMap = new HashMap<String, String>();

		try {
			cssFis = new FileInputStream(cssFilePath);

			Yaml yaml = new Yaml();
			Map<String, Object> cssjsConfigFileMap = (Map<String, Object>) yaml.load(cssFis);

			if(cssjsConfigFileMap != null)
			{
				Map staticFilesMap = (Map) cssjsConfigFileMap.get("templates");
				
				// The defaults are kept aside so a template with its own path does not change the
				// base for the templates after it.
				String temp_cssserver_url = cssserver_url;
				String temp_jsserver_url = jsserver_url;
				for (Object key : staticFilesMap.keySet()) {

					String templateName = (String) key;
					String root_css_js_server_url = (String) ((Map) staticFilesMap.get(key)).get("path"); 

					if(root_css_js_server_url != null) {
						cssserver_url =isValid(contextPath)? "/"+contextPath+root_css_js_server_url : root_css_js_server_url;
						jsserver_url =isValid(contextPath)? "/"+contextPath+root_css_js_server_url : root_css_js_server_url;
					} else {
						cssserver_url = temp_cssserver_url;
						jsserver_url = temp_jsserver_url;
					}
					
					Map staicTemplateMap = (Map) staticFilesMap.get(templateName);

					if (staicTemplateMap != null)
					{
						// For css files
						Map cssTemplateMap = (Map) staicTemplateMap.get("css");
						if (cssTemplateMap != null)
						{
							StringBuffer cssSb = new StringBuffer();
							StringBuffer cssURLsSB = new StringBuffer();

							List<String> cssfileList;
							if (isCompressed) {
								cssfileList = (List<String>) cssTemplateMap.get("compressed");
							} else {
								cssfileList = (List<String>) cssTemplateMap.get("local");
							}

							for (String fileName : cssfileList)
							{   
								// The URL-list entry uses /css/ for ordinary files and / for files
								// inside tp_pkg, while the tag always uses the server base.
								String tpcss_filepath=fileName.contains("tp_pkg")?"/":"/css/";
								// Names starting with //, http: or https: are used as absolute
								// URLs, and others go under the base plus /css/. With context ctx
								// and file a.css the href is built from /ctx/accounts/css/a.css
								// before StaticContentLoader adjusts it.
								String url = fileName.matches("^(//|http:|https:).*") ? fileName : cssserver_url + "/css/" + fileName;
                                                url=StaticContentLoader.getStaticFilePath(url,"https");
								String cssUrl = "<link href='$SRC_URL' rel='stylesheet' type='text/css' />".replace("$SRC_URL", url);
								cssSb.append(cssUrl);
								cssURLsSB.append(tpcss_filepath+fileName).append(',');
							}

							// The loop leaves a trailing comma, removed here, so [a.css, b.css]
							// gives "/css/a.css,/css/b.css".
							if (cssURLsSB.length() > 0)
							{
								cssURLsSB.deleteCharAt(cssURLsSB.length() - 1);
							}
							staticMap.put(templateName + "_css", cssSb.toString());
							staticMap.put(templateName + "_cssurls", cssURLsSB.toString());
						}

						// For JS files
						Map jsTemplateMap = (Map) staicTemplateMap.get("js");
						if (jsTemplateMap != null) {
							StringBuffer jsSb = new StringBuffer();
							StringBuffer jsURLsSB = new StringBuffer();

							List<String> jsfileList;
							if (isCompressed) {
								jsfileList = (List<String>) jsTemplateMap.get("compressed");
							} else {
								jsfileList = (List<String>) jsTemplateMap.get("local");
							}

							// Same rules as the CSS loop, with /js/ in place of /css/.
							for (String fileName : jsfileList) {
								String tpjs_filepath=fileName.contains("tp_pkg")?"/":"/js/";
								String url = fileName.matches("^(//|http:|https:).*") ? fileName : jsserver_url + "/js/" + fileName;
                                                                url=StaticContentLoader.getStaticFilePath(url,"https");
								String jsUrl = "<script type='text/javascript' src='$SRC_URL'></script>".replace("$SRC_URL", url);
								jsSb.append(jsUrl);
								jsURLsSB.append(tpjs_filepath+fileName).append(',');
							}

							if (jsURLsSB.length() > 0) {
								jsURLsSB.deleteCharAt(jsURLsSB.length() - 1);
							}
							staticMap.put(templateName + "_js", jsSb.toString());
							staticMap.put(templateName + "_jsurls", jsURLsSB.toString());
						}
					}
				}
			}
			// Assigned only after every template is processed, so a failure never leaves a partial
			// map.
			jscssMap = staticMap;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Error while initialising Js Css yaml", ex);
		} finally {
			if (cssFis != null) {
				try {
					cssFis.close();
				} catch (IOException ex) {
					LOGGER.log(Level.WARNING, null, ex);
				}
			}
		}
	}

	/**
	 * SHA-512 hex over zaid, the account name ("account" when null) and the current time in ms, so
	 * each call gives a different value.
	 */
	public static String generateACPSecret(String zaid, String accountName) throws Exception {
		if (accountName == null) {
			accountName = "account";
		}
		return CodecUtil.sha512Hex(zaid, accountName, String.valueOf(System.currentTimeMillis()));
	}

	public static String getServerURL(HttpServletRequest request, boolean withScheme)
	{
		return getServerURL(request,withScheme,true);
	}
	public static String getServerURL(HttpServletRequest request, boolean withScheme,boolean withContext) {
		StringBuilder sb = new StringBuilder();
		if (withScheme) {
			sb.append(request.getScheme()).append(':');
		}
		sb.append("//");
		sb = request.getServerName().contains(":") ? sb.append("[").append(request.getServerName()).append("]")
				: sb.append(request.getServerName());
		int port = request.getServerPort();
		if (port != 80 && port != 443) {
			sb.append(':').append(port);
		}
		if(withContext) {
			sb.append(request.getContextPath());
		}
		return sb.toString();
	}

	public static String computeUserName(String userName, String emailId) {
		return computeUserName(userName, emailId, null);
	}

	/**
	 * Returns userName unchanged unless it is empty and an email or screen name is given.
	 * Otherwise up to 10 candidates are made, and those from tries 1 to 4 that pass
	 * IAMUtil.isValidUserName are collected. On try 5, and again on try 10, that try's own
	 * candidate is dropped, collected names already taken are removed, and the first free one is
	 * chosen. If none is free after 10 tries the result is null, and a lookup error also gives
	 * null.
	 */
	public static String computeUserName(String userName, String emailId, String screenName) {
		try {
			int tries = 0;
			int maxTries = 10;
			if (!isValid(userName) && (isValid(emailId) || isValid(screenName)))
			{
				userName = null;
				SecureRandom random = new SecureRandom();
				int count = 0;
				List<String> userNameList = new ArrayList<>();
				int randomMax = 100;
				for(;(userName == null && tries < maxTries);tries++)
				{
					count++;
					String randomNumber = String.valueOf(random.nextInt(randomMax));
					String newUserName;
					// With username.randomid.disable at its default "true", a name of the form UN,
					// nanotime, R, random number, ID is made. Otherwise the screen name or the
					// email's local part is joined with the random number and non-alphanumerics
					// are removed, so screen name jo.hn with 42 gives "john42".
					if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("username.randomid.disable", "true"))) {
						newUserName = "UN" + System.nanoTime() + "R" + randomNumber + "ID";
					} else {
						String firstPart = null;
						if (isValid(screenName)) {
							firstPart = screenName;
						} else {
							firstPart = emailId.substring(0, emailId.indexOf('@'));
						}
						newUserName = firstPart + randomNumber;
						newUserName = newUserName.replaceAll("[^A-Za-z0-9]", "");
					}
					if(count==5)
					{
						count = 0;
						if(userNameList.size() > 0)
						{
							// One IN query checks all collected names at once; every name it
							// returns already exists and is removed from the candidates.
							AgentResourceProto.ZAID.ZUID.UserName[] names = AgentResource.getUserNameURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME,Criteria.Comparator.IN,userNameList)).build().GETS();
							if(names != null)
							{
								for(AgentResourceProto.ZAID.ZUID.UserName name : names)
								{
									userNameList.remove(name.getUserName());
								}
							}
							if(userNameList.size() > 0)
							{
								userName = userNameList.get(0);
							}
						}
					}
					else
					{
						if(IAMUtil.isValidUserName(newUserName))
						{
							userNameList.add(newUserName);
						}
					}
					// The random range grows threefold each try, 100, 300, 900 and so on, which
					// makes repeated numbers less likely.
					randomMax = randomMax*3;
				}
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, null, e);
		}
		return userName;
	}

	/**
	 * Lowercases the user agent and looks for any of the configured pipe-separated device words as
	 * a substring, so any agent containing "ipad" counts as mobile.
	 */
	public static boolean isMobileUserAgent(String userAgent) {
		String useragentList = AccountsConfiguration.getConfiguration("mobile.useragent.list", "blackberry|iphone|ipod|ipad|android|symbian|nokia|motorola|samsung|blazer|htc|sony|windows phone");
		userAgent = userAgent.toLowerCase();
		String[] devices = useragentList.split("\\|");
		for (String device : devices) {
			if (userAgent.contains(device)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when all three ids are given, the user's system properties hold a spam status, and
	 * that status lists the lowercased service name among its blocked services. A failed lookup is
	 * logged and counts as not spam.
	 */
	public static boolean isUserSpamForService(String serviceName, String zaid, String zuid) {
		if (isValid(serviceName) && isValid(zaid) && isValid(zuid)) {
			AccountsProto.Account.User.UserSystemProperties userSystemProperties = null;
			try {
				userSystemProperties = Accounts.getUserSystemPropertiesURI(zaid, zuid).GET();
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception while getting user old SPAM status", e);
			}
			if (userSystemProperties != null && isValid(userSystemProperties.getSpamCheckStatus())) {
				IAMSpamStatus spamStatus = new IAMSpamStatus(userSystemProperties.getSpamCheckStatus(), true);
				if (spamStatus != null) {
					List<String> blockedServices = spamStatus.getBlockedServicesAsList();
					if (blockedServices != null && blockedServices.contains(serviceName.toLowerCase())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isBlockedEmailDomain(String email) {
		return IAMUtil.isEmailHavingBlockedEmailDomain(email);
	}

	/**
	 * Safe characters of a search query string:
	 * <ul>
	 * <li>Alphanumeric. - Includes unicode characters.</li>
	 * <li>Whitespace</li>
	 * <li>Special characters - $ _ - . ? , : ' / ! @</li>
	 * </ul>
	 * isSafeString returns true only if the whole value consists of these characters.
	 */
	private static final Pattern SAFE_STRING_PATTERN = Pattern.compile("[0-9a-zA-Z_\\-\\.\\$@\\?\\,\\:\\'\\/\\!\\P{InBasicLatin}\\s]+");

	/**
	 * The whole value must match, and \P{InBasicLatin} lets in every non-ASCII character. "Café
	 * 1!" passes while "a<b" and "50%" fail, and an empty string fails because at least one
	 * character is needed. A null value throws inside the matcher and gives false.
	 */
	public static boolean isSafeString(String value) {
		try {
			return SAFE_STRING_PATTERN.matcher(value).matches();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Safe string check", e);
			return false;
		}
	}

	/**
	 * Sign, hours, minutes, display name and zone id, for example "(GMT -08:00) Pacific Standard
	 * Time (America/Los_Angeles)"; getFormattedTimeZone builds the same shape.
	 */
	public static final String TIMEZONE_FORMAT = "(GMT %s%02d:%02d) %s (%s)";
	
	/**
	 * Gets Redirect URL
	 * 
	 * @param serviceName
	 * @param serviceurl
	 * @param contextPath
	 * @param portalID
	 * @return
	 */
	public static String getOAuthorizeUrl(String serviceName, String serviceurl, String contextPath, String portalID)
	{
		String returnurl = getServiceUrlHost(serviceurl);
		if(isValid(contextPath))
		{
			returnurl = URI.trim_slash(returnurl)+(contextPath.startsWith("/")?contextPath:"/"+contextPath);
		}
		if("true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, "custom.oauthorize.url", "false")))
		{
			returnurl = URI.trim_slash(returnurl)+"/~oauthrize~";	
		}
		else
		{
			returnurl = URI.trim_slash(returnurl)+"/oauthorize";
		}
		String state = com.zoho.accounts.AccountsUtil.encode(serviceurl);
		returnurl = IAMUtil.appendParam(returnurl, "state", state);
		if(isValid(serviceName))
		{
			returnurl = IAMUtil.appendParam(returnurl, "servicename", serviceName);
		}
        returnurl = IAMUtil.appendParam(returnurl, "portal", portalID);
		return returnurl;
	}

	/**
	 * The scheme, host and port of serviceurl. If serviceurl does not start with http, this is
	 * empty and the callers build the URL only from the context path and the endpoint.
	 */
	private static String getServiceUrlHost(String serviceurl)
	{
		String returnurl = "";
		if(AccountsUtil.startsWithHttp(serviceurl))
		{
			int slashIdx = serviceurl.indexOf('/',8);
			if(slashIdx != -1)
			{
				returnurl = serviceurl.substring(0, slashIdx);
			}
			else if((slashIdx = serviceurl.indexOf('?',8)) != -1)
			{
				returnurl = serviceurl.substring(0, slashIdx);
			}
			else
			{
				returnurl = serviceurl;
			}
		}
		return returnurl;
	}

	/**
	 * The reauth authorize URL on the host of serviceurl, carrying the reauth token and the
	 * encoded serviceurl.
	 */
	public static String getReAuthAuthorizeUrl(String serviceurl, String ticket)
	{
		String returnurl = getServiceUrlHost(serviceurl);
		returnurl = URI.trim_slash(returnurl)+"/reauth/authorize"; //No I18N
		returnurl = IAMUtil.appendParam(returnurl, "reauthtoken", ticket); //No I18N
		return IAMUtil.appendParam(returnurl, "serviceurl", AccountsUtil.encode(serviceurl)); //No I18N
	}

	/**
	 * tokenpair and resident user flow are needed
	 * 
	 * @param isTokenPair
	 * @param isCientUser
	 * @return
	 */
	public static boolean isOAuthorizeEnabled(boolean isTokenPair, boolean isCientUser)
	{
		// True when either flag is set.
		if(isTokenPair || isCientUser)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * tokenpair is enabled or not for this service
	 * 
	 * @param serviceName
	 * @return
	 */
	public static boolean isClientTokenPairEnabled(String serviceName)
	{
		if(serviceName != null)
		{
			// Per-app setting enable.client.tokenpair, on unless it is set to something other than
			// "true"; a null service name gives false.
			return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, "enable.client.tokenpair", "true"));
		}
		return false;
	}
	
	public static String getEncodedCharacter(String data)
	{
		return IAMEncoder.encodeHTML(data);
	}
	
	/**
	 * Zones for the country of ipInfo, sorted by raw UTC offset. Returns null when ipInfo is null,
	 * when its time zone is empty or "-", or when the country has no zone list. Zones that share a
	 * raw offset collapse into one entry, the last one listed, because the TreeMap is keyed by
	 * offset; an unknown id resolves to GMT.
	 */
	public static ArrayList<TimeZone> getTimeZones(HttpServletRequest request, IPInfo ipInfo) 
	{
		ArrayList<String> fileList;
		if(ipInfo != null)
		{
			if(!isValid(ipInfo.getTimeZone()) || "-".equals(ipInfo.getTimeZone())){//No i18N
				return null;
			}
			ArrayList<TimeZone> timeZoneList = new ArrayList<TimeZone>();
			String countryCode = ipInfo.getCountryCode();

			String tzId=com.adventnet.iam.internal.Util.countryToTimeZone(countryCode);
			if(tzId==null)
			{
				return null;
			}
			fileList = new ArrayList<String>(Arrays.asList(tzId.split(",")));//No i18N
			if(fileList!=null && fileList.size() > 0)
			{
				TreeMap<Integer, TimeZone> timeZoneMap = new TreeMap<Integer, TimeZone>();
				for(String s:fileList)
				{
					s = s.trim();
					timeZoneMap.put(TimeZone.getTimeZone(s).getRawOffset(), TimeZone.getTimeZone(s));
				}
				timeZoneList.addAll(timeZoneMap.values());
				return timeZoneList;
			
			}
		}
		return null;
	}
	
	/**
	 * 1 January, 00:00:00.000, of the year holding timeStamp, in the JVM's default time zone.
	 */
	public static long getYearStartingTime(long timeStamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(timeStamp);
		calendar.set(Calendar.MONTH,0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 31 December, 23:59:59.999, of the year holding timeStamp, in the JVM's default time zone.
	 */
	public static long getYearEndingTime(long timeStamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(timeStamp);
		calendar.set(Calendar.MONTH,11);
		calendar.set(Calendar.DAY_OF_MONTH, 31);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTimeInMillis();
	}
	public static ArrayList<String> getTimeZoneIdsAsString(ArrayList<TimeZone> tzList)
	{
		ArrayList<String> timeZoneString = new ArrayList<String>();
		for(TimeZone tz : tzList)
		{
			timeZoneString.add(tz.getID());
		}
		return timeZoneString;
	}
	
	/**
	 * Formats the zone with its offset right now, so daylight time is counted. The display name is
	 * looked up as IAM.TIMEZONE.DISPLAYNAME. plus the name, with runs of slash, backslash, #, ?,
	 * whitespace, brackets and & turned into dots and upper-cased: "Pacific Daylight Time" becomes
	 * PACIFIC.DAYLIGHT.TIME. A missing message, shown with a ??? prefix, falls back to the raw
	 * name. An offset of -9,000,000 ms prints "-02:30".
	 */
	public static String getFormattedTimeZone(String tzone)
	{
		TimeZone tz = TimeZone.getTimeZone(tzone);
		if(tz != null)
		{
			long currentTime = System.currentTimeMillis();
			int offset = tz.getOffset(currentTime);
			boolean isInDST = tz.inDaylightTime(new Date(currentTime));
			String displayName = I18NUtil.getMessage(I18NUtil.getDefaultLocale(),"IAM.TIMEZONE.DISPLAYNAME."+tz.getDisplayName(isInDST, TimeZone.LONG).replaceAll("[/\\\\#\\?\\s\\(\\)&]+", ".").toUpperCase());
			if(displayName.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")){//No I18N
				displayName = tz.getDisplayName(isInDST, TimeZone.LONG);
			}
			return String.format("(GMT %s%02d:%02d) %s (%s)",offset < 0 ? "-" : "+", Math.abs(offset /(60*60*1000)),Math.abs((offset/(60*1000))%60), displayName, tz.getID());
		}
		return tzone;
	}
	
	/**
	 * MD5 over zaid, zuid, the current time and a random code, so each call gives a new ticket.
	 */
	public static String generateMD5Ticket(String zaid,String zuid) throws Exception{
		return CodecUtil.md5(new String[]{zaid+"",zuid+"",System.currentTimeMillis()+"",MailUtil.Generator.RandomCode.generate()});//No I18N
	}
	
	public static String generateSHA512Ticket(String inp1,String inp2) throws Exception{
		return CodecUtil.sha512Hex(new String[]{inp1+"",inp2+"",System.currentTimeMillis()+"",MailUtil.Generator.RandomCode.generate()});//No I18N
	}
	
	/**
	 * Epoch milliseconds do not depend on a calendar's time zone, so the value is the current
	 * instant whatever iam.multidc.timezone says. Every DC therefore gets the same number at the
	 * same moment, and the DC CSRF slots below are computed from it.
	 */
	public static long getDCStandardTimeStamp()
	{
		Calendar calendar = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone(AccountsConfiguration.getConfiguration("iam.multidc.timezone","America/Los_Angeles")); //No I18N
		calendar.setTimeZone(tz);
		return calendar.getTimeInMillis();
	}
	
	public static String getServerHome()
	{
		return AccountsSetup.getInstance().getServerHome();
	}
	
	/**
	 * Gets the zarid corresponding to inputted org role.
	 * An existing zarid is kept unless it is the user role zarid.
	 * 
	 * @param userRole
	 * @param appName
	 * @param zarid
	 * @return
	 * @throws IAMException
	 */
	public static String getAppAccountRoleForOrgRole(int userRole, String appName, String zarid) throws IAMException
	{
		// Without role sync the app's default role is returned. Otherwise org role 1 maps to Admin
		// and 2 to SuperAdmin. When that role exists, a current zarid equal to the User role is
		// promoted to it, any other current zarid is kept, and a missing zarid gets the mapped
		// role; role 1 with the User zarid gives the Admin zarid. Other roles, or a missing mapped
		// role, give the User zarid even when zarid was set.
		if(!Util.isAppAccountRoleSyncNeeded(appName))
		{
			return getDefaultZarid(appName);
		}
		String newzarid = null;
		if(1 == userRole)
		{
			newzarid = ProtoUtil.getZarid(appName, "Admin");
		}
		else if(2 == userRole)
		{
			newzarid = ProtoUtil.getZarid(appName, "SuperAdmin");
		}
			
		if(newzarid != null)
		{
			String userZarid = ProtoUtil.getZarid(appName, "User",true);
			if(zarid != null && zarid.equals(userZarid))
			{
				return newzarid;
			}
			else if(zarid != null)
			{
				return zarid;
			}
			else
			{
				return newzarid;
			}
		}
		return ProtoUtil.getZarid(appName, "User",true);
	}
	
	/**
	 * 
	 * Gets the zarid corresponding to inputted org role.
	 * 
	 * @param userRole
	 * @param appName
	 * @return
	 * @throws IAMException
	 */
	public static String getAppAccountRoleForOrgRole(int userRole, String appName) throws IAMException
	{
		// Without role sync this gives the default role; otherwise 1 gives Admin, 2 gives
		// SuperAdmin and anything else User.
		if(!Util.isAppAccountRoleSyncNeeded(appName))
		{
			return getDefaultZarid(appName);
		}
		if(1 == userRole)
		{
			return ProtoUtil.getZarid(appName, "Admin");
		}
		else if(2 == userRole)
		{
			return ProtoUtil.getZarid(appName, "SuperAdmin");
		}
		else
		{
			return ProtoUtil.getZarid(appName, "User",true);
		}
	}
	
	/**
	 * Gets the App Account Role zarid for another App Account Role zarid of different service
	 * 
	 * @param zarid
	 * @param zaridAppName
	 * @param appName
	 * @return
	 * @throws IAMException
	 */
	public static String getAppAccountRoleForAnotherAppRole(String zarid, String zaridAppName, String appName) throws IAMException
	{
		if(!Util.isAppAccountRoleSyncNeeded(appName))
		{
			return getDefaultZarid(appName);
		}
		// The role's name in the source app picks the role of the same name in appName.
		String roleName = ProtoUtil.getRoleName(zaridAppName, zarid);
		return ProtoUtil.getZarid(appName, roleName);
	}
	
	public static boolean isAppAccountRoleSyncNeeded(String appName)
	{
		// sync.allroles is also read by isSorgRoleSyncNeeded, so one setting governs both
		// app-account and service-org role sync.
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.allroles", "true"));
	}
	
	public static boolean isAppAccountRoleUpdateNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.roles", "true"));
	}
	
	/**
	 * The role named by default.role, "user" when unset.
	 */
	private static String getDefaultZarid(String appName) throws IAMException
	{
		return ProtoUtil.getZarid(appName, AppConfiguration.getConfiguration(appName, "default.role","user"),true);
	}
	
	public static boolean isAppAccountStatusUpdateNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.status", "true"));
	}
	
	public static boolean isServiceOrgRoleUpdateNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.sorg.roles", "true"));
	}
	
	public static boolean isServiceOrgStatusUpdateNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.sorg.status", "true"));
	}
	
	public static boolean isUserTypeUpdateNeeded(String appName) 
	{
		// Unlike the other sync flags, this one is off unless set to "true".
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.sorg.usertype", "false"));
	}

	/**
	 * Corresponding Sorg Role of Org Role (admin and super admin as sorg admin, rest as member)
	 * 
	 * @param role
	 * @return
	 */
	public static int getSorgRoleFromSorg(int role)
	{
		if(role == 1 || role == 2)
		{
			return 1;
		}
		return 0;
	}
	
	/**
	 * Without sync the default.role setting decides. Otherwise the role's name in zaridAppName is
	 * mapped: SuperAdmin or Admin give 1, and every other name gives 0.
	 */
	public static int getSorgRoleFromAppAccount(String zarid, String zaridAppName, String appName) throws IAMException
	{
		if(!Util.isSorgRoleSyncNeeded(appName))
		{
			return getDefaultSorgRole(appName);
		}
		String roleName = ProtoUtil.getRoleName(zaridAppName, zarid);
		return getSorgRole(roleName);
	}
	
	public static boolean isSorgRoleSyncNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.allroles", "true"));
	}
	
	public static boolean isSorgRoleUpdateNeeded(String appName)
	{
		return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.roles", "true"));
	}

	private static int getDefaultSorgRole(String appName)
	{
		String confValue = AppConfiguration.getConfiguration(appName, "default.role","user");
		return getSorgRole(confValue);
	}
	
	/**
	 * Compared without regard to case; null and unknown names give 0.
	 */
	private static int getSorgRole(String roleName)
	{
		if("SuperAdmin".equalsIgnoreCase(roleName))
		{
			return 1;
		}
		else if("Admin".equalsIgnoreCase(roleName))
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
	/**
	 * True for the ORG and PARTNER account type names, matched exactly, case included.
	 */
	public static boolean isOrgAccount(String accountType) {
		if(!AccountsConstants.AccountType.ORG.name().equals(accountType) && !AccountsConstants.AccountType.PARTNER.name().equals(accountType))
		{
			return false;
		}
		return true;
	}

	/**
	 * The first mobile entry that is both primary and verified; null when there is none.
	 */
	public static AccountsProto.Account.User.UserMobile getUserPrimaryMobileNo(String zaid, String zuid) throws ResourceException {
		AccountsProto.Account.User.UserMobile[] userMobileList =  Accounts.getUserMobileURI(zaid,zuid).GETS();
		for(AccountsProto.Account.User.UserMobile um:userMobileList)
		{
			if(um.getIsPrimary() && um.getIsVerified())
			{
				return um;
			}
		}
		return null;
	}

	/**
	 * Decrypts the header's ADT, expected in the form zuid-digest. On success it writes the zuid,
	 * and the zaid looked up from it, into the header and returns the digest part. A value with no
	 * dash returns null and leaves the header alone, and parts after the second are ignored.
	 * Decryption or lookup errors are logged and give null.
	 */
	public static String getDigestADTFromTokenPair(TokenPairManager.TokenPairAuthHeader tokenPairAuth)
	{
		if(tokenPairAuth != null)
		{
			try 
			{
				String rawAdtToken = CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", tokenPairAuth.getAdtToken(), true);
				String ids[] = rawAdtToken.split("-");
                if(ids.length <= 1)
                {
                    return null;
                }
				String zuid = ids[0];
				tokenPairAuth.setZuid(zuid);
				String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
				tokenPairAuth.setZaid(zaid);
				return ids[1];
			} 
			catch (Exception e) {
				LOGGER.log(Level.WARNING,"@@@@TOKENPAIR: Exception while getting the digest adt token from token pair: adt "+tokenPairAuth.getAdtToken(),e);
			} 
		}
		return null;
	}
	
	/**
	 * SHA-512 hex over the raw ADT followed by the BDT token; null on failure.
	 */
	public static String getDigestBDTFromTokenPair(String rawAdt, String bdtToken)
	{
		try 
		{
			String digestBDToken =  CodecUtil.sha512Hex(new String[] {rawAdt,bdtToken});
			return digestBDToken;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"@@@@TOKENPAIR: Exception while getting digest bdt from token pairr ",e);
		}
		return null;
	}
	
    /**
     * If ticket parses as a token-pair header its ADT is deleted; otherwise ticket is used as the
     * ADT itself. The deletion is audited as RTO with no remote IP.
     */
    public static boolean deleteTokenPairDBTicket(User user, String ticket) throws ResourceException 
    {
		TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket,null,false);
		if(header != null)
		{
			ticket = header.getAdtToken();
		}
		return deleteTokenPairADTToken(user,ticket);
	}
    
    /**
	 * delete the given adt token of the user
	 * @param user
	 * @param rawADT adt token needed to be deleted
	 * @param ipAddress
	 * @param auditOperation Operation using which the signout should be audited
	 * @return
	 * @throws ResourceException
	 */
	public static boolean deleteTokenPairADTToken(User user, String rawADT,String ipAddress, AccountsConstants.AuditOperation auditOperation) throws ResourceException
	{
        Accounts.UserAllDomainsTokenURI adtURI = Accounts.getUserAllDomainsTokenURI(user.getZaid(),Long.valueOf(user.getZUID()),rawADT);
        // The remote IP is set only when given; signout_type carries the operation's database
        // value so the sign-out is audited under that operation.
        if(ipAddress !=null)
        {
        	adtURI.setRemoteIp(ipAddress);
        }
		adtURI.addAttribute("signout_type".toString(), auditOperation.dbValue());  // set the operation through which the sign out happens..
		return adtURI.DELETE();
	}
	
	/**
	 * delete all adt tokens of the user except excludedADT, or, if it is null, the tokens in tobeDeletedADTs
	 * @param user
	 * @param excludedADT adt token needed to be excluded and should not be deleted
	 * @param tobeDeletedADTs tokens to be deleted when excludedADT is null
	 * @param ipAddress remote ip
	 * @return
	 * @throws ResourceException
	 */
	public static boolean deleteTokenPairADTToken(User user, String excludedADT, List<String> tobeDeletedADTs, String ipAddress) throws ResourceException
	{
		Criteria c = null;
		// excludedADT wins when both are given: tobeDeletedADTs is then ignored, and every token
		// except excludedADT is deleted.
		if(excludedADT != null)
		{
			c = new Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, Criteria.Comparator.NOT_EQUALS, excludedADT);
		}
		else
		{
			c = new Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, Criteria.Comparator.IN, tobeDeletedADTs);
		}
        Accounts.UserAllDomainsTokenURI adtURI = Accounts.getUserAllDomainsTokenURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(c).build();
        // Unlike the single-token overload, the IP is set even when null, and the audit operation
        // is always RTO.
        adtURI.setRemoteIp(ipAddress);
		adtURI.addAttribute("signout_type".toString(), AccountsConstants.AuditOperation.RTO.dbValue());  // set the operation through which the sign out happens..
		return adtURI.DELETE();
	}

	/**
	 * delete the given adt token of the user
	 * @param user
	 * @param rawADT adt token needed to be deleted
	 * @return
	 * @throws ResourceException
	 */
	public static boolean deleteTokenPairADTToken(User user,String rawADT) throws ResourceException{
    	return deleteTokenPairADTToken(user, rawADT, null,AccountsConstants.AuditOperation.RTO);
    }
    
	/**
	 * Fills in the zaid from the zuid when the header has none.
	 */
	public static TokenPairManager.TokenPairAuthHeader getInstanceForAPITokenWithZAID(String apiToken, String domain, boolean isClientUser)
			throws IAMException
	{
		TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstanceForAPIToken(apiToken, domain, isClientUser);
		if(header != null && header.getZaid() == null)
		{
			header.setZaid(RestProtoUtil.getZAIDFromZUID(header.getZuid()));
		}
		return header;
	}

	public static String getUserAgent(HttpServletRequest request,int strSize) {
		String userAgent = request.getHeader("User-Agent"); //No I18N
		return getUserAgent(userAgent, strSize);
	}

	/**
	 * Cuts the agent to at most strSize characters, so strSize 10 turns "Mozilla/5.0 (X11)" into
	 * "Mozilla/5."; null passes through.
	 */
	public static String getUserAgent(String userAgent,int strSize) {
		if(userAgent != null && userAgent.length() > strSize)
		{
			userAgent = userAgent.substring(0,strSize);
		}
		return userAgent;
	}
	
	/**
	 * False for an empty domain; otherwise the configured blocked-domain list decides.
	 */
	public static boolean isBlockedUserRegisteredEmailDomain(String domain) {
		boolean isBlockedDomain = false;
		if(isValid(domain))
		{
			isBlockedDomain = AccountsConfiguration.USER_BLOCKED_EMAIL_DOMAINS.checkCommaSpearatedList(domain,false);
		}
		return isBlockedDomain;
	}

	/**
	 * Joins with commas, and null elements print as "null". A separator is added only once some
	 * text exists, so leading empty strings add nothing: ["", "a"] gives "a" while ["a", ""] gives
	 * "a,". A null array gives null.
	 */
	public static String toCommaSperated(String[] strArr) {
		if(strArr == null){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(String s : strArr){
			if(sb.length() > 0){
				sb.append(","); //No I18N
			}
			sb.append(s);
		}
		return sb.toString();
	}


	/**
	 * Asks each given app server (localhost if none) to clear its cache.
	 * 
	 * @param ip
	 * @param csmode
	 * @param usecases
	 * @return
	 * @throws Exception
	 */
	public static List<String> clearCache(String[] ip, final String csmode,final String usecases) throws Exception{

		// Each target is trimmed, loses a trailing slash and gets port 8080 when it has none.
		// internal/clearcache.jsp is then requested over http with a fresh system signature header
		// per server, and csmode and usecases become query parameters when present. Responses are
		// returned in input order, and a malformed host throws out of the loop.
		if(ip == null || ip.length < 1)
		{
			ip = new String[1];
			ip[0] = "localhost";
		}

		List<String> res = new ArrayList<String>();

		for(String i:ip){
			String actionurl = "internal/clearcache.jsp";//No I18N

			String iscSignature = SecurityUtil.sign();
			Map<String,String> headers = new HashMap<String, String>();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);//No I18N
			String params ="";
			if(csmode!=null)
			{
				params+="csmode="+csmode;

			}
			if(IAMUtil.isValid(usecases))
			{
				params+="&usecases="+usecases;
			}

			if(IAMUtil.isValid(params))
			{
				params="?"+params;
				actionurl+=params;
			}
			i=i.trim();
			if(i.endsWith("/"))//No I18N
			{
				i=i.substring(0,i.length()-1);
			}
			HostAndPort hostPort = HostAndPort.fromString(i).withDefaultPort(8080);
			i=hostPort.toString()+"/";//No I18N
			String resp = com.adventnet.iam.internal.Util.getResponseAsProperties("http://"+i+actionurl,10,headers).toString();//No I18N
			LOGGER.log(Level.INFO,"Clear Cache AppServer IP ::{0} and Response ::{1}",new Object[]{i,resp});//No I18N
			res.add(resp);
		}
		return res;
	}

	/**
	 * 
	 * @param ip server id
	 * @return 
	 * @throws Exception
	 */
	public static List<String> clearTemplateTableIDs(String[] ip) throws Exception { 
	
		// Same flow as clearCache, for internal/clearTemplateTableID.jsp and with no query
		// parameters.
		if(ip == null || ip.length < 1)
		{
			ip = new String[1];
			ip[0] = "localhost";
		}
	
		List<String> res = new ArrayList<String>();
	
		for(String i:ip){
			String actionurl = "internal/clearTemplateTableID.jsp";//No I18N
	
			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
			
			String servId = i.trim();
			
			if(servId.endsWith("/"))//No I18N
			{
				servId = servId.substring(0,servId.length()-1);
			}
			HostAndPort hostPort = HostAndPort.fromString(servId).withDefaultPort(8080);
			servId = hostPort.toString() + "/";//No I18N
			String resp = com.adventnet.iam.internal.Util.getResponseAsProperties("http://"+servId+actionurl, 10, 10, headers).toString();//No I18N
			LOGGER.log(Level.INFO,"Clear template ids AppServer IP ::{0} and Response ::{1}",new Object[]{servId, resp});//No I18N
			res.add(resp);
		}
		return res;
	}
	
	/**
	 * Asks each server for its queue status and keys each answer by the host part before the port.
	 * An empty list queries localhost. Two servers on one host with different ports share a key,
	 * and the later answer wins.
	 */
	public static Map<String, String> getQueuesStatusOfAllServers( List<String> ipList ) throws Exception {

		String[] ip = ipList.toArray(new String[0]);
		if(ip == null || ip.length < 1)
		{
			ip = new String[1];
			ip[0] = "localhost";
		}

		Map<String,String> res = new HashMap<String, String>();
		for(String i:ip){
			String actionurl = "internal/queueStatusInternal.jsp";//No I18N

			String iscSignature = SecurityUtil.sign();
			Map<String,String> headers = new HashMap<String, String>();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);//No I18N

			i=i.trim();
			if(i.endsWith("/"))//No I18N
			{
				i=i.substring(0,i.length()-1);
			}
			HostAndPort hostPort = HostAndPort.fromString(i).withDefaultPort(8080);
			i=hostPort.toString();//No I18N
			String resp = CSUtil.connectAndGet("http://"+i+"/"+actionurl,headers);//No I18N
			LOGGER.log(Level.INFO,"Queue Status AppServer IP ::{0} and Response ::{1}",new Object[]{i,resp});//No I18N
			res.put(i.substring(0, i.indexOf(":")), resp);
		}
		return res;
	}

	/**
	 * True when splitting on dashes gives more than one part: "a-b" and "-a" count as prefixed,
	 * while "abc" and "abc-" do not, because split drops trailing empty parts.
	 */
	public static boolean hasPrefixInDigest(String digest) {
		if(digest.split("-").length > 1)
		{
			return true;
		}
		return false;
	}

	public static Accounts.DigestURI getDigestUri(String digest, Criteria criteria) throws Exception {
		return getDigestUri("system", digest, criteria); //no i18n
	}

	/**
	 * Only prefixed digests are looked up; others give null. The digest is EAR-encrypted to form
	 * the key. When EAR-only mode is off, the EAR URI is checked with a GET, and if nothing is
	 * stored there, the URI for the older encryption is returned without a further check. The
	 * criteria, when given, are applied to whichever URI is returned.
	 */
	public static Accounts.DigestURI getDigestUri(String space, String digest, Criteria criteria) throws Exception {
		Accounts.DigestURI digestURI = null;
		if(Util.hasPrefixInDigest(digest)) {
			digestURI = Accounts.getDigestURI(space, CryptoUtil.EAREncrypt("iamsecret", digest, true));
			digestURI = criteria != null ? digestURI.getQueryString().setCriteria(criteria).build() : digestURI;
			if (!(Boolean) AccountsConfiguration.getConfigurationTyped("enable.digest.ear.encryption", false) && digestURI != null && digestURI.GET() == null) { //falls back to the digest stored with the older encryption
				digestURI = Accounts.getDigestURI(space, com.adventnet.iam.CryptoUtil.encrypt("iamsecret", digest, true));
				return criteria != null ? digestURI.getQueryString().setCriteria(criteria).build() : digestURI;
			}
			return digestURI;
		}
		return null;
	}	

	public static AccountsProto.Account.Digest getDigest(String digest, Criteria criteria) throws Exception {
		return getDigest("system", digest, criteria);
	}
	
	/**
	 * A second GET on the chosen URI; null for unprefixed digests or when nothing is stored.
	 */
	public static AccountsProto.Account.Digest getDigest(String space, String digest, Criteria criteria) throws Exception {
		Accounts.DigestURI digestURI = getDigestUri(space,digest, criteria);
		return digestURI != null ? digestURI.GET() : null;
	}
		
	/**
	 * Refreshes the service cache and EAR setup, loads country states, and sets the JVM property
	 * https.cipherSuites from configuration. JSSE reads that property for HttpsURLConnection
	 * sockets, so connections made afterwards use the list.
	 */
	public static void initialConfigurations() {
		ServiceAPIRestProtoImpl.reinitServiceCache();
		AccountsSetup.getInstance().initializeEAR();
		com.adventnet.iam.internal.Util.initializeCountryStates();
		System.setProperty("https.cipherSuites", AccountsConfiguration.getConfiguration("https.cipherSuites", "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_DSS_WITH_AES_256_CBC_SHA,TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_128_CBC_SHA,TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA,TLS_ECDH_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_DSS_WITH_AES_128_CBC_SHA,TLS_EMPTY_RENEGOTIATION_INFO_SCSV,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,TLS_DHE_RSA_WITH_AES_128_GCM_SHA256"));
	}

	/**
	 * Throws an {@link IAMException} with appropriate {@link IAMException.IAMErrorCode}
	 * @param e ResourceException to be thrown as IAMException
	 * @throws IAMException Exception with {@link IAMException.IAMErrorCode}
	 */
	public static void throwIAMException(ResourceException e) throws IAMException {
		// Always throws. An IAMException is rethrown as is; Z102 and A102 keep their codes,
		// INPUT_ERROR_101 becomes IN159 with the special-characters message, and any other code is
		// wrapped as Z101.
		if(e instanceof IAMException) {
			throw ((IAMException) e);
		} else if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
			throw new IAMException(IAMException.IAMErrorCode.Z102,e.toString());
		} else if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.A102) {
			throw new IAMException(IAMException.IAMErrorCode.A102,e.toString());
		}else if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.INPUT_ERROR_101) {
			throw new IAMException(IAMException.IAMErrorCode.IN159,e.setLocalizedMessage(I18NUtil.getMessage("IAM.USER.ERROR.SPECIAL.CHARACTERS.NOT.ALLOWED")));
		} else {
			throw new IAMException(IAMException.IAMErrorCode.Z101,e);
		}
	}
	
	/**
	 * Gets an {@link ICRESTException} for the passed exception
	 * @param e Exception
	 * @return ICRESTException
	 */
	public static ICRESTException getICRESTException(Exception e) {
		// The checks run in this order because IAMException is a ResourceException. An
		// IAMException with a known status code uses that code and message; one without falls into
		// the general ResourceException branch, which uses the error code object and the
		// exception's localized message, or the generic one. An OAuthException uses its own code
		// and I18N key, and anything else gets the generic error.
		if (e instanceof ICRESTException) {
			return (ICRESTException) e;
		}
		if (e instanceof ResourceException) {
			if (e instanceof IAMException) {
				IAMStatusCode.StatusCode statusCode = IAMStatusCode.getStatusCode((IAMException) e);
				if (statusCode != null) {
					return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(statusCode.getCode())
							.setCustomErrorMessage(statusCode.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}
			ResourceException re = (ResourceException) e;
			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(re.getErrorCodeObj().getErrorCode())
					.setCustomErrorMessage(re.getErrorCodeObj().getDescription())
					.addCustomData("localized_message", IAMUtil.isValid(re.getLocalizedMessage()) ? re.getLocalizedMessage() : I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		if (e instanceof OAuthException) {
			OAuthException oe = (OAuthException) e;
			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(oe.getErrorCode().getIAMErrorCode())
					.setCustomErrorMessage(oe.getErrorCode().getDescription())
					.addCustomData("localized_message", I18NUtil.getMessage(OAuth2Util.getI18nKeyForOAuthErrorCode(oe.getErrorCode())));
		}
		return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
	/**
	* this method is used append servicename and serviceurl to given redirect url
	* @param redirecturl where to redirect
	* @param request http request
	* @return appended redirect url
	*/
    public static String appendServiceParams(String redirecturl, HttpServletRequest request) {
		// servicename is appended as given and serviceurl URL-encoded through encode; a null
		// redirecturl comes back null without the request being read.
		if (redirecturl != null) {
			String servicename = request.getParameter("servicename");
			String serviceurl = request.getParameter("serviceurl");
			redirecturl = IAMUtil.isValid(servicename) ? IAMUtil.appendParam(redirecturl, "servicename", servicename) : redirecturl;
			redirecturl = IAMUtil.isValid(serviceurl) ? IAMUtil.appendParam(redirecturl, "serviceurl", encode(serviceurl)) : redirecturl;
		}
		return redirecturl;
	}

	/**
	* Returns the MFA modes allowed by the conditional access policy that applies to the current request,
	* and sets the trusted MFA validity of that policy as a request attribute.
	* @param user
	* @param request
	* @param sp
	* @return list of mode values, or null if no MFA policy applies
	* @throws com.adventnet.iam.IAMException
	*/
    public static List<String> getCurrentRequestMFAModeList(User user, HttpServletRequest request, SignInParams sp) throws IAMException {
        // An mdm- token is a digest that is resolved to the real MDM token, an mdmtoken- token is
        // used whole, and any other value is ignored.
        String token = sp != null ? sp.getMdmToken() : null;
        String mdmToken = null;
        if (IAMUtil.isValid(token)) {
            if (token.startsWith("mdm-")) {
                mdmToken = OAuth2Util.getMDMTokenFromDigest(token.substring("mdm-".length()));
            } else if (token.startsWith("mdmtoken-")) {
                mdmToken = token;
            }
        }
        ConditionalAccessLite cconal = ConditionalAccessUtil.getConditionalAccessLite(user, request, mdmToken);
        // Only a policy that allows access with MFA yields modes, and the attribute set below
        // carries its trusted MFA lifetime to the rest of the request. A policy found with no
        // modes returns an empty list, not null.
        if (cconal != null && ConditionalPolicy.AccessControl.ALLOW_WITH_MFA == cconal.getAccessControl()) {
            ConditionalPolicy conditionalPolicy = com.adventnet.iam.internal.Util.conditionalPolicyAPI.getConditionalPolicy(user.getZaid(), cconal.getConditionalId());
            if (conditionalPolicy != null) {
                request.setAttribute("trust.mfa.validity", String.valueOf(conditionalPolicy.getMfaLifeTime()));
                List<String> list = new ArrayList<>();
                if (conditionalPolicy.getMFAModes() != null) {
                    List<AccountsConstants.MFAPreference> allowedModes = new ArrayList<>();
                    long removeSMSMillis = (long) AccountsConfiguration.getConfigurationTyped("remove.default.sms.mfa.mode.millis", -1L);
                    // When an SMS cut-off time is configured and the policy names no explicit
                    // modes, the defaults are every enabled mode that is the recovery code or not
                    // a fallback option, leaving out SMS for policies created at or after the
                    // cut-off.
                    if (removeSMSMillis != -1L && !IAMUtil.isValid(conditionalPolicy.getAllowedModes())) {
                        for (AccountsConstants.MFAPreference modes : AccountsConstants.MFAPreference.values()) {
                            if (!modes.isEnabled()) {
                                continue;
                            }
                            if (modes == AccountsConstants.MFAPreference.RECOVERY_CODE || !modes.isFallBackOption()) {
                                if (modes == AccountsConstants.MFAPreference.SMS && conditionalPolicy.getCreatedTime() >= removeSMSMillis) {
                                    continue;
                                }
                                allowedModes.add(modes);
                            }
                        }
                    } else {
                        allowedModes = conditionalPolicy.getMFAModes();
                    }
                    for (AccountsConstants.MFAPreference tfa : allowedModes) {
                        list.add("" + tfa.dbValue());
                    }
                }
                return list;
            }
        }
        return null;
    }

    /**
     * Return the user allowed TFA modes from ICP  - Service Level Policy
     *
     * @param user
     * @return
     * @throws IAMException
     */
    public static List<String> getConditionalPolicyMFAModeList(final User user) throws IAMException {
        AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = getConditionalPolicyMFAMode(user);
        if (mfaPolicy != null) {
            // Splits the policy's comma-separated modes; null when no MFA policy applies.
            return new ArrayList<>(Arrays.asList(mfaPolicy.getAllowedModes().split(",")));
        }
        return null;
    }

    /**
     * Return the user allowed TFA modes from ICP  - Service Level Policy
     *
     * @param zaid
     * @param zuid
     * @param clientApp
     * @return
     * @throws IAMException
     */
    public static List<String> getConditionalPolicyMFAModeList(final String zaid, final String zuid, ConditionalPolicy.ClientApp clientApp) throws IAMException {
        AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = getConditionalPolicyMFAMode(zaid, zuid, clientApp);
        if (mfaPolicy != null) {
            return new ArrayList<>(Arrays.asList(mfaPolicy.getAllowedModes().split(",")));
        }
        return null;
    }

    /**
     * Return the user allowed TFA modes from ICP  - Service Level Policy
     *
     * @param user
     * @return
     * @throws IAMException
     */
    public static AccountsProto.Account.AuthDomain.MFAPolicy getConditionalPolicyMFAMode(final User user) throws IAMException {
        // Uses the web client as the client app.
        return getConditionalPolicyMFAMode(user.getZaid(), user.getZuid(), ConditionalPolicy.ClientApp.WEBCLIENT);
    }

    /**
     * Return the user allowed TFA modes from ICP  - Service Level Policy
     *
     * @param zaid
     * @param zuid
     * @param clientApp
     * @return
     * @throws IAMException
     */
    public static AccountsProto.Account.AuthDomain.MFAPolicy getConditionalPolicyMFAMode(final String zaid, final String zuid, ConditionalPolicy.ClientApp clientApp) throws IAMException {
        // The con_pol entry of the policy modified-time map is passed to the allowed-policy
        // lookup; without it no policy is read. The policies kept are enabled, allow access with
        // MFA and cover clientApp. Their modes are united and the longest MFA lifetime wins:
        // {TOTP, recovery code} with 30 and {SMS} with 60 give modes TOTP and SMS, lifetime 60 and
        // restrictBackup false.
        Map<String, String> conditionMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(zaid);
        String modifiedTimeStr;
        if (conditionMap != null && (modifiedTimeStr = conditionMap.get("con_pol")) != null && IAMUtil.isValid(modifiedTimeStr)) {
            long modifiedTime = IAMUtil.getLong(modifiedTimeStr);
            List<String> policyIds = com.adventnet.iam.internal.Util.conditionalPolicyAPI.getAllowedConditionalPolicy(zaid, zuid, modifiedTime);
            if (policyIds != null && !policyIds.isEmpty()) {
                List<String> cpolicyIds = new ArrayList<>();
                for (String cPolicyId : policyIds) {
                    ConditionalPolicyLite policyLite = ConditionalPolicyLite.parseLiteString(cPolicyId);
                    if (policyLite != null && ConditionalPolicy.AccessControl.ALLOW_WITH_MFA.getValue() == policyLite.getAccessControl().getValue()) {
                        cpolicyIds.add(policyLite.getConditionalId());
                    }
                }
                if (cpolicyIds.isEmpty()) {
                    return null;
                }
                List<ConditionalPolicy> policies = com.adventnet.iam.internal.Util.conditionalPolicyAPI.getConditionalPolicyList(zaid, cpolicyIds);
                if (policies != null && !policies.isEmpty()) {
                    Set<AccountsConstants.MFAPreference> allowedModes = new HashSet<>();
                    int mfaLifeTime = -1;
                    for (ConditionalPolicy policy : policies) {
                        // The SMS cut-off is compared with each policy's own created time, so
                        // within one union SMS can come from an older policy while a newer policy
                        // leaves it out.
                        if (policy.isEnabled() && policy.getAccessControl() == ConditionalPolicy.AccessControl.ALLOW_WITH_MFA && policy.getClientApps().contains(clientApp)) {
                            long removeSMSMillis = (long) AccountsConfiguration.getConfigurationTyped("remove.default.sms.mfa.mode.millis", -1L);
                            if (removeSMSMillis != -1L && !IAMUtil.isValid(policy.getAllowedModes())) {
                                for (AccountsConstants.MFAPreference modes : AccountsConstants.MFAPreference.values()) {
                                    if (!modes.isEnabled()) {
                                        continue;
                                    }
                                    if (modes == AccountsConstants.MFAPreference.RECOVERY_CODE || !modes.isFallBackOption()) {
                                        if (modes == AccountsConstants.MFAPreference.SMS && policy.getCreatedTime() >= removeSMSMillis) {
                                            continue;
                                        }
                                        allowedModes.add(modes);
                                    }
                                }
                            } else {
                                allowedModes.addAll(policy.getMFAModes());
                            }
                            if (policy.getMfaLifeTime() > mfaLifeTime) {
                                mfaLifeTime = policy.getMfaLifeTime();
                            }
                        }
                    }
                    if (!allowedModes.isEmpty()) {
                        // The recovery code is taken out of the mode list and expressed as
                        // restrictBackup instead, which is true when no policy allowed it. The
                        // mode order follows the HashSet and is not stable.
                        boolean restrictCode = !allowedModes.remove(AccountsConstants.MFAPreference.RECOVERY_CODE);
                        StringBuilder builder = new StringBuilder();
                        for (AccountsConstants.MFAPreference tfa : allowedModes) {
                            builder.append(tfa.dbValue()).append(",");
                        }
                        builder.deleteCharAt(builder.length() - 1);
                        return AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder()
                                .setEnable(1)
                                .setTrustMfaSessionValidity(mfaLifeTime)
                                .setRestrictBackup(restrictCode)
                                .setAllowedModes(builder.toString())
                                .build();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Return the user allowed TFA modes list .
     * 1) If the ICP is enabled , we will pick the mfa modes directly from ICP flow.
     * 2) Otherwise, for org users, the modes come from the user's auth domain MFA policy.
     *
     * @param user
     * @return list of string with mode values
     * @throws IAMException
     */
    public static List<String> getUserAuthDomainMFAPolicyModesList(final User user) throws IAMException {
        // The routing flag must be exactly "true" to use the conditional-policy path. Otherwise
        // only org users get a list, taken from their auth-domain policy, and everyone else gets
        // null.
        if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
            return getConditionalPolicyMFAModeList(user);
        }
        List<String> list = null;
        if (user != null && user.isOrgUser()) {
            String allowedModes = com.adventnet.iam.internal.Util.getUserAuthDomainMFAPolicyModes(user);
            if (IAMUtil.isValid(allowedModes)) {
                list = new ArrayList<>(Arrays.asList(allowedModes.split(",")));
            }
        }

        return list;
    }

    /**
     * Check whether the mfa mode is permitted to the user.
     *
     * @param user
     * @param mfaPref
     * @return
     * @throws IAMException
     */
    public static boolean isUserAllowedForMfa(final User user, final AccountsConstants.MFAPreference mfaPref) throws IAMException {
        // False for a null user, a null mode or a disabled mode; otherwise the mode's database
        // value must be among the user's allowed modes.
        if (user != null && mfaPref != null && mfaPref.isEnabled()) {
            return getUserAllowedMfaModes(user).contains(String.valueOf(mfaPref.dbValue()));
        }
        return false;
    }

    /**
     * get all allowed mfa modes for the user
     *
     * @param user
     * @return
     * @throws IAMException
     */
    public static List<String> getUserAllowedMfaModes(final User user) throws IAMException {
        // Never returns null. An org user whose policy lists modes gets those that are enabled.
        // One whose policy lists none gets every enabled mode, without SMS when a cut-off is set
        // and the policy's parent auth domain was created at or after it. Users without a policy,
        // and non-org users, get the enabled modes that were already enabled at their registration
        // time.
        List<String> allowedModesList = new ArrayList<>();
        if(user != null) {
            if(user.isOrgUser()) {
                AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) ?
                        getConditionalPolicyMFAMode(user) : com.adventnet.iam.internal.Util.getUserAuthDomainMFAPolicy(user);
                if(mfaPolicy != null) {
                    String enforcedModes = mfaPolicy.getAllowedModes();
                    if(IAMUtil.isValid(enforcedModes)) {
                        for (String mfaMode : enforcedModes.split(",")) {
                            if(AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getInt(mfaMode)).isEnabled()) {
                                allowedModesList.add(mfaMode);
                            }
                        }
                    } else {
                        boolean allowSMSMode = true;
                        long removeSMSMillis = (long) AccountsConfiguration.getConfigurationTyped("remove.default.sms.mfa.mode.millis", -1L);
                        if (removeSMSMillis != -1L && mfaPolicy.hasParent()) {
                            String domainName = mfaPolicy.getParent().getDomainName();
                            if (IAMUtil.isValid(domainName)) {
                                try {
                                    AccountsProto.Account.AuthDomain ad = Accounts.getAuthDomainURI(user.getZaid(), domainName).GET();
                                    if (ad!= null && ad.getCreatedTime() >= removeSMSMillis) {
                                        allowSMSMode = false;
                                    }
                                } catch (ResourceException e) {
                                    LOGGER.log(Level.WARNING, "Exception while checking if SMS mode is allowed in default policy ",e);
                                }
                            }
                        }
                        for (AccountsConstants.MFAPreference mode : AccountsConstants.MFAPreference.getAllEnabledMFAModesList()) {
                            if (mode == AccountsConstants.MFAPreference.SMS && !allowSMSMode){
                                 continue;
                             }
                            allowedModesList.add(String.valueOf(mode.dbValue()));
                        }
                    }
                    return allowedModesList;
                }
            }
            for (AccountsConstants.MFAPreference mode : AccountsConstants.MFAPreference.getAllEnabledMFAModesList()) {
                if(mode.isEnabledAtTime(user.getRegisteredTime())) {
                    allowedModesList.add(String.valueOf(mode.dbValue()));
                }
            }
        }
        return allowedModesList;
    }

    /**
     * Like the last branch of getUserAllowedMfaModes, ignoring any policy; a null user gives null.
     */
    public static List<String> getAllMfaModesAllowedForUser(final User user) throws IAMException {
        if(user != null) {
            List<String> allowedModesList = new ArrayList<>();
            for (AccountsConstants.MFAPreference mode : AccountsConstants.MFAPreference.getAllEnabledMFAModesList()) {
                if(mode.isEnabledAtTime(user.getRegisteredTime())) {
                    allowedModesList.add(String.valueOf(mode.dbValue()));
                }
            }
            return allowedModesList;
        }
        return null;
    }

    /**
     * Removes from the given list the mfa modes that the user's policy does not allow,
     * when enforced data exists for the user.
     *
     * @param user
     * @param mfaModesList
     * @return the filtered list
     * @throws IAMException
     * @throws ResourceException
     */
    public static List<AccountsConstants.MFAPreference> getAllowedMFAModes(final User user, List<AccountsConstants.MFAPreference> mfaModesList) throws IAMException, ResourceException {
        // Changes and returns the given list. Enforced data is loaded once, at the first mode
        // missing from the policy list. When that data exists, every missing mode is removed; when
        // it does not, the list is returned as it was.
        List<String> userAllowedMFAModeList = getUserAuthDomainMFAPolicyModesList(user);
        List<AccountsConstants.MFAPreference> removeList = new ArrayList<>();
        if (userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty()) {
            boolean enforcedDataLoaded = false, enforcedDataExists = false;
            for(AccountsConstants.MFAPreference mfaMode : mfaModesList) {
                if(!userAllowedMFAModeList.contains(""+mfaMode.dbValue())) {
                    if(!enforcedDataLoaded && !enforcedDataExists) {
                        SignInModes modes = new SignInModes(user, IAMUtil.getCurrentRequest());
                        AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.mfa, modes.getPreference(AccountsInternalConst.AuthType.mfa), IAMUtil.getCurrentRequest());
                        enforcedDataExists = modes.loadEnforcedData(modesManager,userAllowedMFAModeList);
                        enforcedDataLoaded = true;
                    }
                    if(enforcedDataExists) {
                        removeList.add(mfaMode);
                    }
                }
            }
            if(!removeList.isEmpty()) {
                mfaModesList.removeAll(removeList);
            }
        }
        return mfaModesList;
    }

    /**
     * Check whether the user is permisted to delete the mfa mode.
     * If the requested mode is not in the allowed modes then user is permitted to delete .
     * If the requested mode is in the allowed modes list and another configured mode is in the allowed modes then allow.
     * Otherwise, not allow.
     *
     * @param user
     * @param configuredModes
     * @param mfaMode
     * @return
     * @throws IAMException
     */
    public static boolean isUserAllowedToDeleteMFAMode(final User user, Map<Integer, Integer> configuredModes, int mfaMode) throws IAMException {
        final boolean allowedToDelete = true;
        // Only a configured mode with value 1 can be refused. With mfa.mode.mandated on, the last
        // configured mode cannot be deleted. If the policy list holds the mode, deletion needs
        // another listed mode to be configured: with modes {1, 2} configured and policy [1, 2],
        // mode 1 may be deleted, but with {1} configured and policy [1, 3] it may not.
        if(configuredModes != null && configuredModes.containsKey(mfaMode) && configuredModes.get(mfaMode) == 1) {
            if((boolean)AccountsConfiguration.getConfigurationTyped("mfa.mode.mandated", false) && configuredModes.size() == 1) {
                return false;
            }
            List<String> allowedModeList = getUserAuthDomainMFAPolicyModesList(user);
            if(allowedModeList != null && !allowedModeList.isEmpty() && allowedModeList.contains(String.valueOf(mfaMode))) {
                for(String allowedMode : allowedModeList) {
                    int mode = IAMUtil.getInt(allowedMode);
                    if(mfaMode != mode && configuredModes.containsKey(mode)){
                        return true;
                    }
                }
                return false;
            }
        }
        return allowedToDelete;
    }

	public static PasswordPolicy getPasswordPolicy(User user) throws IAMException{
		PasswordPolicy policy = null;
		// Walks the org user's auth domains in order, fetching each, until one has a password
		// policy; if none has one, the last fetched domain is used. Non-org users and users
		// without domains give null.
		if(user!=null && user.isOrgUser()) {
			ArrayList<AccountsProto.Account.AuthDomain> ads = IAMUtil.getUserAuthDomainsInOrder(user);
			if(ads!=null && ads.size()!=0) {
				AccountsProto.Account.AuthDomain ad = null;
				int i=0;
				do {
					ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(user.getZaid(), ads.get(i).getDomainName()));
					i++;
				}
				while(!ad.hasPasswordPolicy() && i<ads.size());
				
				policy = ad!=null?ProtoToZliteUtil.toPasswordPolicy(user.getZaid(),ad):null;
				}
			}
		return policy;
		}

	public static boolean isDomainMatchingWithExcludePattern(String domainName) {
		// The pattern is read and compiled on every call and must match the whole domain name.
		String patternString = AccountsConfiguration.getConfiguration("domain.exclude.pattern", ".*\\.zoho\\.com");
		Pattern pattern = Pattern.compile(patternString);
		return pattern.matcher(domainName).matches();
	}
	
	/**
	 * This util method checks if given domainName's parent domain is verified.
	 * @param domainName
	 * @param verifiedDomains
	 * @return boolean
	 */
	public static boolean isParentDomainVerified(String domainName,List<String> verifiedDomains) {
		if(IAMUtil.isValid(domainName) && verifiedDomains != null && !verifiedDomains.isEmpty() ) {
			for(String verifiedDomainName:verifiedDomains) {
				// The leading dot keeps suffix matching on label boundaries: "a.parent.test"
				// counts as under "parent.test", while "myparent.test" and "parent.test" itself do
				// not.
				if(domainName.endsWith("."+verifiedDomainName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns {token, createdTime}. A token-pair cookie is turned into its digest ADT with
	 * createdTime -1, and a token-pair API ticket is replaced by its parent token and its created
	 * time. Other values pass through with -1. On an error the values reached so far are returned.
	 */
	public static String[] getAuditDigestADT(String zaid, String zuid,String tpCookieOrAPITicket) {
		String[] tokenTime=new String[2];
		long createdTime = -1;
		try {
			if(AccountsUtil.isTokenPairCookie(tpCookieOrAPITicket)) {
				TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(tpCookieOrAPITicket,null, false);
				if(header!=null) {
					tpCookieOrAPITicket = getDigestADTFromTokenPair(header);
					}
				}
			else if(AccountsUtil.isTokenPairAPI(tpCookieOrAPITicket)) {
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tokenPairAuthToken = Accounts.getTokenPairAuthTokenURI(zaid, zuid, "_@DOUBLE_SLASH@", tpCookieOrAPITicket).GET();
				if(tokenPairAuthToken!=null) {
					tpCookieOrAPITicket = tokenPairAuthToken.getParent().getToken();
					createdTime = tokenPairAuthToken.getCreatedTime();
					}
				}
			}
		catch(Exception e) {
			LOGGER.log( Level.WARNING, "Exception while fetching DB ADT token", e);
			}
		tokenTime[0] = tpCookieOrAPITicket;
		tokenTime[1] = String.valueOf(createdTime);
		return tokenTime;
		}
	
	/**
	 * The configured ticket expiry, converted from hours to seconds.
	 */
	public static int getTicketExpiryInSeconds() {
		return AccountsConfiguration.TICKET_EXPIRY_HOURS.hoursToSeconds();
	}
	
	/**
	 * This method returns the app url built from the app's subdomain and its home page. If https is set on a server whose URL (iam.server.url) is not http,
	 * AccountsUtil#toHTTPS is applied to the subdomain, else it is used as it is.
	 * @param app
	 * @param https
	 * @return app url, or null if the subdomain does not start with http
	 */
	public static String getAppURL(AppResourceProto.App app, boolean https) {
		return getAppURL(app, https, app.getHomePage());
	}
	
	/**
	 * This method returns the app url built from the app's subdomain and the given path. If https is set on a server whose URL (iam.server.url) is not http,
	 * AccountsUtil#toHTTPS is applied to the subdomain, else it is used as it is. A path without a leading "/" gets one.
	 * @param app
	 * @param https
	 * @param defaultPath
	 * @return app url, or null if the subdomain does not start with http
	 */
	public static String getAppURL(AppResourceProto.App app, boolean https,String defaultPath) {
		String url=null;
		String homepage = null;
		// A path without a leading slash gets one, so "home" and "/home" give the same URL.
		defaultPath = defaultPath!=null && !defaultPath.startsWith("/") ? "/"+defaultPath : defaultPath;
		String subdomain =null;
		// For AaaServer during a request the base URL comes from the request, so links follow the
		// host the user reached. Other apps use their read-only sub domain when they have one and
		// REST is in read-only mode.
		if(app.getAppName().equalsIgnoreCase("AaaServer") && IAMUtil.getCurrentRequest()!=null) {
			subdomain = com.adventnet.iam.internal.Util.getServerUrl(IAMUtil.getCurrentRequest());
			}
		else {
			subdomain = app.hasDefaultRoSubDomain() && RESTUtil.isReadOnlyMode() ? app.getDefaultRoSubDomain() : app.getDefaultSubDomain();
			}
		if(subdomain.startsWith("http")) {
			homepage = https && !String.valueOf(com.adventnet.iam.IAMProxy.getIAMServerURL()).startsWith("http://") ? AccountsUtil.toHTTPS(subdomain) : subdomain; //No I18N
			url = homepage+defaultPath;
			}
		return url;
		}

	/**
	 * This method verify domain details with txt record details
	 * @param domainName
	 * @param textRecord
	 * @return true if a TXT record of the domain matches the given text
	 * @throws IAMException
	 * @throws TextParseException
	 */
	public static boolean verifyDomainUsingTXTRecord(String domainName, String textRecord) throws IAMException,TextParseException
	{
		// Uses dnsjava with its default resolver, and a null result from a failed lookup or no
		// records gives false. Quotes are stripped from each record, which is then compared
		// without regard to case.
		Lookup lk = new Lookup( domainName, Type.TXT );
		Record[] records = lk.run();
		if( records!=null )
		{
			for( Record record: records)
			{
				String txtRecordFromResponse = record.rdataToString();
				txtRecordFromResponse = txtRecordFromResponse.replaceAll("\"", "");
				if(textRecord.equalsIgnoreCase(txtRecordFromResponse))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Verify domain details with CNAME details
	 * @param domainCname
	 * @param cnameDestination
	 * @return true if a CNAME record of the domain points to the given destination
	 * @throws TextParseException
	 */
	public static boolean verifyDomainUsingCNAMERecord(String domainCname, String cnameDestination) throws TextParseException
	{
		Lookup lk = new Lookup( domainCname, Type.CNAME );
		Record[] records = lk.run();
		if( records!=null )
		{
			for( Record record: records)
			{
				// rdataToString gives an absolute name ending in a dot, so a dot is added to the
				// expected destination; the comparison is case-sensitive.
				String destination = cnameDestination+".";
				if(destination.equals(record.rdataToString()))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This util method returns verified domains of given org.
	 * @param zoid
	 * @return List<OrgDomain>
	 * @throws IAMException
	 */
	public static List<OrgDomain> getVerfiedOrgDomains(long zoid) throws IAMException {
		List<OrgDomain> orgDomains = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(zoid);
		return getVerifiedDomains(orgDomains);
	}

	/**
	 * Null or empty input gives null; otherwise the verified domains outside the exclude pattern,
	 * which can be an empty list.
	 */
	public static List<OrgDomain> getVerifiedDomains(List<OrgDomain> allDomains) throws IAMException {
		if (allDomains!=null && !allDomains.isEmpty()) {
			List<OrgDomain> verifiedDomains = new ArrayList<>(allDomains.size());
			for(OrgDomain d : allDomains) {
				if(d.isVerified() && !isDomainMatchingWithExcludePattern(d.getDomainName())) {
					verifiedDomains.add(d);
				}
			}
			return verifiedDomains;
		}
		else {
			return null;
		}
	}
	
	/**
	 * This util method returns unverified domains of given org.
	 * @param zoid
	 * @return List<OrgDomain>
	 * @throws IAMException
	 */
	public static List<OrgDomain> getUnVerfiedDomains(long zoid) throws IAMException {
		List<OrgDomain> orgDomains = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(zoid);
		return getUnVerifiedDomains(orgDomains);
	}	
	/**
	 * This util method returns Expired and Expiring( expiry date less than REPURCHASE_DOMAIN_GRACE_PERIOD) domains from the given org domains
	 * @param orgDomains
	 * @return List<OrgDomain>
	 * @throws IAMException
	 */
	public static List<OrgDomain> getExpiredAndExpiringDomains(List<OrgDomain> orgDomains) throws IAMException {
		if (orgDomains!=null && !orgDomains.isEmpty()) {
			// The cut-off is now plus the grace period in days. The long cast keeps the product
			// from overflowing int, so 30 days add 2,592,000,000 ms. Domains already expired
			// qualify too, since their expiry falls before the cut-off.
			long expiryDate = System.currentTimeMillis() + (AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() *  (long)24 * 60 * 60 * 1000L);
			List<OrgDomain> filteredDomains = new ArrayList<>(orgDomains.size());
			for(OrgDomain orgDomain : orgDomains) {
				// Keeps verified domains whose expiry is set and falls before the cut-off; the
				// exclude pattern is applied only while portal domain data is not populated.
				if(orgDomain.isVerified() && orgDomain.getExpiryDate()>0 && orgDomain.getExpiryDate()<expiryDate && (AccountsConfiguration.PORTAL_DOMAINS_DATA_POPULATED.toBooleanValue() || !isDomainMatchingWithExcludePattern(orgDomain.getDomainName()))) {
					filteredDomains.add(orgDomain);
				}
			}
			return filteredDomains;
		}
		else {
			return null;
		}
	}
	
	/**
	 * The same filter as getExpiredAndExpiringDomains, applied in the query. With portal data
	 * populated a COUNT is enough; otherwise the matching domains are fetched so the exclude
	 * pattern can be checked on each.
	 */
	public static boolean hasExpiredOrExpiringDomains(String zoid) throws ResourceException {
			long expiryDate = System.currentTimeMillis() + (AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() *  (long)24 * 60 * 60 * 1000L);
			Criteria criteria = new Criteria(Accounts.RESOURCE.DOMAIN.IS_VERIFIED,Criteria.Comparator.EQUALS, true)
					.and(new Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE,Criteria.Comparator.NOT_EQUALS, (Long)null)
							.and(new Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE,Criteria.Comparator.GREATER_THAN, 0)
									.and(new Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE,Criteria.Comparator.LESS_THAN, expiryDate))
									));
			if(AccountsConfiguration.PORTAL_DOMAINS_DATA_POPULATED.toBooleanValue()) {
				return Accounts.getDomainURI(zoid).getQueryString().setCriteria(criteria).build().COUNT()>0;
				}
			else {
				AccountsProto.Account.Domain[] ds= Accounts.getDomainURI(zoid).getQueryString().setCriteria(criteria).build().GETS();
				if(ds!=null) {
					for(AccountsProto.Account.Domain d:ds) {
						if(!isDomainMatchingWithExcludePattern(d.getDomain())) {
							return true;
						}
					}
				}
					return false;
				}
	}

	/**
	 * This util method returns unverified domains from the given list
	 * @param allDomains
	 * @return List<OrgDomain>
	 * @throws IAMException
	 */
	public static List<OrgDomain> getUnVerifiedDomains(List<OrgDomain> allDomains) throws IAMException {
		if (allDomains!=null && !allDomains.isEmpty()) {
			List<OrgDomain> unverifiedDomains = new ArrayList<>(allDomains.size());
			for(OrgDomain d : allDomains) {
				if(!d.isVerified() && !isDomainMatchingWithExcludePattern(d.getDomainName())) {
					unverifiedDomains.add(d);
				}
			}
			return unverifiedDomains;
		}
		else {
			return null;
		}
	}
	
	/**
	 * In this method we obtain the queue size of each executor used and store them in a map. 
	 * @return map of queue name to queue size
	 */
	public static Map<String, Long>getAuditQueueSize() {
		// Keys are simple class names or executor names. The audit storage executors are added
		// last and replace any key of the same name.
		Map<String,Long>auditQueues= new HashMap<String,Long>();
		auditQueues.put(UserAuditTaskRunnableUpdater.class.getSimpleName(), UserAuditTaskRunnableUpdater.getQueueSize());
		auditQueues.put(AuditQueue.class.getSimpleName(), AuditQueue.getQueueSize());
		auditQueues.put(UserEmailConfirmationNotificationQueue.class.getSimpleName(), UserEmailConfirmationNotificationQueue.getQueueSize());
		auditQueues.put(UserUpdateDispatcher.class.getSimpleName(), UserUpdateDispatcher.getQueueSize());
		auditQueues.put(TaskExecutor.ExecutorConstants.UserAccountsExecutor.name(), TaskExecutor.getQueueSize(TaskExecutor.ExecutorConstants.UserAccountsExecutor));
		auditQueues.putAll(InternalAuditUtil.AuditStorage.getAllExecutorQueueSize());
		return auditQueues;
		
	}
	/**
	 * In this method we store the queue info of each executor used in a JSON object.
	 * @return JSON object of queue name to queue info
	 */
	public static JSONObject getAllQueueInfo() {
		// Holds the same queues as getAuditQueueSize, plus CloseAccountHandlerDispatcher.
		JSONObject obj = new JSONObject();
		obj.put(UserAuditTaskRunnableUpdater.class.getSimpleName(), UserAuditTaskRunnableUpdater.getQueueInfo());
		obj.put(AuditQueue.class.getSimpleName(), AuditQueue.getQueueInfo());
		obj.put(UserEmailConfirmationNotificationQueue.class.getSimpleName(), UserEmailConfirmationNotificationQueue.getQueueInfo());
		obj.put(UserUpdateDispatcher.class.getSimpleName(), UserUpdateDispatcher.getQueueInfo());
		obj.put(CloseAccountHandlerDispatcher.class.getSimpleName(), CloseAccountHandlerDispatcher.getQueueInfo());
		obj.put(TaskExecutor.ExecutorConstants.UserAccountsExecutor.name(), TaskExecutor.getQueueInfo(TaskExecutor.ExecutorConstants.UserAccountsExecutor));
		Map<String, JSONObject> auditStorageExeInfo = InternalAuditUtil.AuditStorage.getAllExecutorQueueInfo();
		for(String k : auditStorageExeInfo.keySet()) {
			obj.put(k, auditStorageExeInfo.get(k));
		}
		return obj;
	}
	
	/**
	 * True only when the service org of type orgType and id zsoid exists, has CRM push enabled and
	 * has account type -1.
	 */
	public static boolean isCRMPushEnabled(int orgOrgType, String zsoid, int orgType) throws Exception {
		ServiceOrg serviceOrg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(orgType,IAMUtil.getLong(zsoid));
		if(serviceOrg == null ) {
			return false;
		}
		if(serviceOrg.isCRMPushEnabled() && serviceOrg.getAccountType() == -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * The same check, on the app account of type orgType and id zaaid.
	 */
	public static boolean isCRMPushEnabled(String zaid, String zaaid, int orgType) throws Exception {
		AppAccount appAccount = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(orgType,IAMUtil.getLong(zaaid));
		if(appAccount == null) {
			return false;
		}
		if(appAccount.isCRMPushEnabled() && appAccount.getAccountType() == -1 ) {
			return true;
		}
		return false;
	}
	/**
	 * Runs on an app account service change and sends a service-creation notification only when
	 * the exposed type moves from not pushable to pushable. It also needs a push-enabled app
	 * account with account type -1, no parent account, a production or developer environment, and
	 * push.signup.data.to.crm.services set for the app. A bundle app with no resolvable name is
	 * skipped, and every error is logged.
	 */
	public static void pushAppAccountDataToCRM(HandlerInfo handlerInfo) {
		AccountsDataObject.IAMAppAccount appAccount = null;
		try {
			Row row = handlerInfo.getRow();
			AccountsDataObject.IAMAppAccountService appAccountService = new AccountsDataObject.IAMAppAccountService(row);
			AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
			Row appAccRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
			appAccount = new AccountsDataObject.IAMAppAccount(appAccRow);
			Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accRow);
			AccountsProto.Account.AppAccount.AppAccountService oldObj = (AccountsProto.Account.AppAccount.AppAccountService)handlerInfo.getOldMessage();
			AccountsConstants.OrgExposedTypes oldExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(oldObj.getIsExposed());
			AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());
			if(!com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(oldExposedType.getType()) && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType())) {
				if(isCRMPushEnabled(account.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType().intValue()) && IAMUtil.getInt(appAccount.getParentZaaid()) == -1 && (appAccount.getEnvironment().intValue() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccount.getEnvironment().intValue() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && "true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false"))) {
					String serviceName = appAccount.getAppName();
					serviceName = getAppNameFromAppAccountForCRMPush(account.getZaid(), appAccount.getZaaid(), (appAccountService.getSubServiceType()), appAccount.getAppName());
					if(IAMUtil.isValid(serviceName)) {
						AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,null,serviceName, appAccount.getDisplayName(),appAccount.getZaaid(),appAccount.getZuid(),new JSONObject(),getRemoteIpAddress(appAccount.getZaaid()));
						LOGGER.log(Level.FINE, Util.getLogMessage("@@@@CRM PUSH : Exposed type change, data sent to ARM account","zaaid",appAccount.getZaaid(),"orgName",appAccount.getDisplayName(),"serviceName",serviceName));
					}
					else {
						LOGGER.log(Level.FINE, Util.getLogMessage("@@@@CRM PUSH : Skipped due to bundle type","zaaid",appAccount.getZaaid(),"orgName",appAccount.getDisplayName(),"serviceName",serviceName));
    				}
				}
                    
			}	
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"@@@@CRM PUSH : Exception while updating exposed type to crm sales account zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+appAccount.getAppName(),e);
		}
	}
	
	/**
	 * Sends the new org name when an app account's display name changes. ORG_TYPE on the URI
	 * overrides the service type used to find the account service. Services disabled for
	 * UPDATE_ORG_INFO are skipped, and the same exposed-type, push, parent, environment and
	 * app-setting checks as in the other app account pushes apply.
	 */
	public static void pushOrgNameToCRM(HandlerInfo handlerInfo) {
		AccountsDataObject.IAMAppAccount appAccount = null;
		try {
			Row row = handlerInfo.getRow();
			appAccount = new AccountsDataObject.IAMAppAccount(row);
			AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
			Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
			AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(accRow);
			AccountsProto.Account.AppAccount oldAppAccount = (AccountsProto.Account.AppAccount)handlerInfo.getOldMessage();
			int orgType = appAccount.getServiceType();
			if(handlerInfo.getURI().hasAttribute("ORG_TYPE")) {
				try {
					orgType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
				}
				catch(Exception e) {
					LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ", new Object[]{appAccount.getZaaid() , e});
				}
			}
			if(!Util.isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, appAccount.getAppName())) {
				return;
			}
			if(!oldAppAccount.getDisplayName().equals(appAccount.getDisplayName())) {
				AccountsProto.Account.AppAccount.AppAccountService appAccountService = Accounts.getAppAccountServiceURI(iamAccount.getZaid(),appAccount.getZaaid(),orgType).GET();
				if(appAccountService != null) {
					AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());
					if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType())) {
						if(isCRMPushEnabled(iamAccount.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType()) && IAMUtil.getInt(appAccountService.getParentZaaid()) == -1 && (appAccountService.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccountService.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && "true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false"))) {
							String serviceName = appAccount.getAppName();
							serviceName = getAppNameFromAppAccountForCRMPush(iamAccount.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType(), appAccount.getAppName());
							if(IAMUtil.isValid(serviceName)) {
								AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(appAccount.getZaaid(),serviceName, appAccount.getDisplayName(),null, appAccountService.getZuid(), getRemoteIpAddress(appAccount.getZaaid()));
								String msg = "@@@@CRM PUSH : Org name update data sent to ARM zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+serviceName;
								LOGGER.log(Level.FINE, msg);
							}
							else {
                            	LOGGER.log(Level.FINE, Util.getLogMessage("@@@@CRM PUSH : Skipped due to bundle type","zaaid",appAccount.getZaaid(),"orgName",appAccount.getDisplayName(),"serviceName",serviceName));
								return;
							}
						}
					}
					return;
				}
			}
			else {
				String msg = "@@@@CRM PUSH : Org name not changed data push skipped zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+appAccount.getAppName();
				LOGGER.log(Level.WARNING, msg);
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"@@@@CRM PUSH : Exception while updating app Account name to crm sales account zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+appAccount.getAppName(),e);
		}
	}
	
	/**
	 * Pushes a changed service org name to CRM.
	 * @param handlerInfo
	 */
	public static void pushOrgNameToCRMServiceOrg(HandlerInfo handlerInfo)
	{
	    AccountsDataObject.IAMServiceOrg serviceOrg = null;
        String serviceName = null;
		try
        {
            Row row = handlerInfo.getRow();
            serviceOrg = new AccountsDataObject.IAMServiceOrg(row);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            // The sub service type comes from the data object unless ORG_TYPE on the URI overrides
            // it; an unparsable ORG_TYPE is logged and the data object's value is kept.
            Integer subServiceType = adO.getIAMServiceOrgType().getOrgType();
            if(handlerInfo.getURI().hasAttribute("ORG_TYPE"))
            {
                try
                {
                    subServiceType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ",new Object[]{serviceOrg.getZsoid(),e});
                }
            }
            int serviceType = ServiceOrgUtil.getconvertedOrgType(subServiceType);
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(subServiceType, false,false);
            serviceName = sot.getServiceName(true);
            
            if(isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, serviceName))
            {
                AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) handlerInfo.getOldMessage();
                if(!sorg.getOrgName().equals(serviceOrg.getOrgName()))
                {
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serOrgService = AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(serviceType), serviceOrg.getZsoid(), subServiceType).GET();
                    AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serOrgService.getIsExposed());
                    // Sent only for a pushable exposed type, a push-enabled service org with no
                    // parent, and a production or developer environment, and only when any of the
                    // three per-service push settings is "true".
                    if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) &&
                        isCRMPushEnabled(serviceType, serviceOrg.getZsoid(), serOrgService.getSubOrgType())
                        && IAMUtil.getInt(serOrgService.getParentZaaid()) == -1 && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()))
                    {
                        if(serOrgService.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || serOrgService.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())
                        {
                            if("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false"))||"true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for." + serviceName, "false")) || "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false")))
                            {
                                serviceName = getServiceNameFromSorgForCRMPush(serviceType,serviceOrg.getZsoid(),serOrgService.getSubOrgType(),serviceName);
                                if(IAMUtil.isValid(serviceName)){
                                    AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(serviceOrg.getZsoid(), serviceName, serviceOrg.getOrgName(), null, serviceOrg.getCreatedBy(), getRemoteIpAddress(serviceOrg.getZsoid()));
                                    String msg = "@@@@CRM PUSH : Service org name, data sent to ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                                    LOGGER.log(Level.FINE, msg);
                                }
                                else
                                {
                                    String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                                    LOGGER.log(Level.FINE, msg);
                                }
                            }
                        }
                    }
                }
                else
                {
                    String msg = "@@@@CRM PUSH : Org name not changed data push skipped zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                    LOGGER.log(Level.WARNING, msg);
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating service org name to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName,e );
        }
	}
    
    /**
     * Sends the new phone number of an app account address. On PUT an unchanged phone is skipped,
     * while other operations always go on. The account service, found with the URI's ORG_TYPE when
     * present, must pass the same push checks, and only the phone is sent, not the org name.
     */
    public static void pushPhoneNumberToCRM(HandlerInfo handlerInfo)
    {
        AccountsDataObject.IAMAppAccount appAccount = null;
        try
        {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMAppAccountAddress appAccountAddresss = new AccountsDataObject.IAMAppAccountAddress(row);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            Row appRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
            
            appAccount = new AccountsDataObject.IAMAppAccount(appRow);
    
            Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appRow);
            AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(accRow);
            Integer serviceType = appAccount.getServiceType();
            if(handlerInfo.getURI().hasAttribute("ORG_TYPE"))
            {
                try
                {
                    serviceType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ",new Object[]{appAccount.getZaaid(),e});
                }
            }
            if(isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, appAccount.getAppName()))
            {   
            	if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
            		AccountsProto.Account.AppAccount.AppAccountAddress oldAppAccountAddress = (AccountsProto.Account.AppAccount.AppAccountAddress) handlerInfo.getOldMessage();
                    
                    if(oldAppAccountAddress != null && appAccountAddresss.getPhone().equals(oldAppAccountAddress.getPhone()))
                    {
                        String msg = "@@@@CRM PUSH : Phone number not changed data push skipped zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+appAccount.getAppName();
                        LOGGER.log(Level.WARNING, msg);
                        return;
                    }
            	}
                AccountsProto.Account.AppAccount.AppAccountService appAccountService = Accounts.getAppAccountServiceURI(iamAccount.getZaid(), appAccount.getZaaid(), serviceType).GET();
                if(appAccountService != null)
                {
                    AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());

                    if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(iamAccount.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType()) && IAMUtil.getInt(appAccountService.getParentZaaid()) == -1 && (appAccountService.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccountService.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()))
                    {
                        if("true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false")))
                        {
                            String serviceName = appAccount.getAppName();
                            serviceName = getAppNameFromAppAccountForCRMPush(iamAccount.getZaid(),appAccount.getZaaid(),appAccountService.getSubServiceType(),appAccount.getAppName());
                            if(IAMUtil.isValid(serviceName)){
                                AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(appAccount.getZaaid(), serviceName, null, appAccountAddresss.getPhone(), appAccountService.getZuid(), getRemoteIpAddress(appAccount.getZaaid()));
                                String msg = "@@@@CRM PUSH : Phone number update data sent to ARM zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+serviceName;
                                LOGGER.log(Level.FINE, msg);
                            }
                            else
                            {
                                LOGGER.log(Level.FINE,getLogMessage("@@@@CRM PUSH : Skipped due to bundle type","zaaid",appAccount.getZaaid(),"orgName",appAccount.getDisplayName(),"serviceName",serviceName));
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating app account address phone no name to crm sales account zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+appAccount.getAppName(), e);
        }
    }
    
    /**
     * Service-org counterpart of pushPhoneNumberToCRM, taking the service name from the org type
     * and using the three per-service push settings.
     */
    public static void pushPhoneNumberToCRMServiceOrg(HandlerInfo handlerInfo)
    {
        AccountsDataObject.IAMServiceOrg serviceOrg = null;
        String serviceName = null;
        try
        {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMServiceOrgAddress serviceOrgAddresss = new AccountsDataObject.IAMServiceOrgAddress(row);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            Row appRow = adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), row);
            
            serviceOrg = new AccountsDataObject.IAMServiceOrg(appRow);
        
            Integer subServiceType = adO.getIAMServiceOrgType().getOrgType();
            if(handlerInfo.getURI().hasAttribute("ORG_TYPE"))
            {
                try
                {
                    subServiceType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ",new Object[]{serviceOrg.getZsoid(),e});
                }
            }
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(subServiceType, false,false);
            serviceName = sot.getServiceName(true);
            int serviceType = ServiceOrgUtil.getconvertedOrgType(subServiceType);
            if(isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, serviceName))
            {
            	if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
            		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress oldAddress = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress) handlerInfo.getOldMessage();
                    if(oldAddress != null && serviceOrgAddresss.getPhone().equals(oldAddress.getPhone()))
                    {
                        String msg = "@@@@CRM PUSH : Phone number not changed data push skipped zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                        LOGGER.log(Level.WARNING, msg);
                        return;
                    }
            	}

                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serOrgService = AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(serviceType), serviceOrg.getZsoid(), subServiceType).GET();
                AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serOrgService.getIsExposed());
                if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(serviceType, serviceOrg.getZsoid(), serOrgService.getSubOrgType()) && IAMUtil.getInt(serOrgService.getParentZaaid()) == -1 && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()))
                {
                    if(serOrgService.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || serOrgService.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())
                    {
                        if("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false"))||"true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for." + serviceName, "false")) || "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false")))
                        {
                            serviceName = getServiceNameFromSorgForCRMPush(serviceType,serviceOrg.getZsoid(),serOrgService.getSubOrgType(),serviceName);
                            if(IAMUtil.isValid(serviceName)){
                                AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(serviceOrg.getZsoid(), serviceName, null, serviceOrgAddresss.getPhone(), serviceOrg.getCreatedBy(), getRemoteIpAddress(serviceOrg.getZsoid()));
                                String msg = "@@@@CRM PUSH : Service org address phone no, data sent to ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                                LOGGER.log(Level.FINE, msg);
                            }
                            else
                            {
                                String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                                LOGGER.log(Level.FINE, msg);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating service org address phone no name to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName,e );
        }
    }

    /**
     * Get remote IP address of the current request.
     * @param zaaidOrZsoid
     * @return Remote IP address. Null value if there is no current request or the IP is invalid or private.
     */
    public static String getRemoteIpAddress(String zaaidOrZsoid)
    {
    	// zaaidOrZsoid is used only in the log lines.
    	if(IAMUtil.getCurrentRequest() != null) {
    		String remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
    		if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
    			return remoteIP;
    		} else {
                LOGGER.log(Level.INFO, "Current IP invalid or private for zaaid/zsoid {0} ip {1}",new Object[]{zaaidOrZsoid,remoteIP});
            }
    	} else {
            LOGGER.log(Level.INFO, "Current request not found while creating zaaid/zsoid {0}",zaaidOrZsoid);
        }
    	return null;
    }
    
    /**
     * Runs on a service-org sub service change and sends a service-creation notification when the
     * exposed type moves from not pushable to pushable. Parent and environment are read from the
     * service org itself, not from the sub service.
     */
    public static void pushServiceOrgDataToCRM(HandlerInfo handlerInfo)
    {
        AccountsDataObject.IAMServiceOrg serviceOrg = null;
        String serviceName = null;
        try
        {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMServiceOrgSubService serOrgService = new AccountsDataObject.IAMServiceOrgSubService(row);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            serviceOrg = adO.getIAMServiceOrg();
            Integer serviceType = adO.getIAMServiceOrgType().getOrgType();
            
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(serOrgService.getSubOrgType().intValue(), false,false);
            serviceName = sot.getServiceName(true);
            
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService oldSubService = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getOldMessage();
            
            AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serOrgService.getIsExposed());
            AccountsConstants.OrgExposedTypes oldExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(oldSubService.getIsExposed());
                
            if(!com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(oldExposedType.getType()) && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType())
                    && isCRMPushEnabled(serviceType.intValue(), serviceOrg.getZsoid(), serOrgService.getSubOrgType().intValue()) && IAMUtil.getInt(serviceOrg.getParentZaaid()) == -1 && (serviceOrg.getEnvironment().intValue() == AccountsConstants.Environment.PRODUCTION.getasInt() || serviceOrg.getEnvironment().intValue() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()))
            {
                if("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false"))||"true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for." + serviceName, "false")) || "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false")))
                {
                    serviceName = getServiceNameFromSorgForCRMPush(serviceType,serviceOrg.getZsoid(),serOrgService.getSubOrgType(),serviceName);
                    if(IAMUtil.isValid(serviceName)){
                        AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,null,serviceName, serviceOrg.getOrgName(), serviceOrg.getZsoid(), serviceOrg.getCreatedBy(), new JSONObject(),getRemoteIpAddress(serviceOrg.getZsoid()));
                        String msg = "@@@@CRM PUSH : Updating exposed type,Data sent ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                        LOGGER.log(Level.FINE, msg);
                    }
                    else
                    {
                        String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                        LOGGER.log(Level.FINE, msg);
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating exposed type to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName,e);
        }
    }
    
    /**
     * Used by getServiceNameForCDP for app-account types; a default type keeps its value when the
     * app account cannot be found.
     */
    private static AccountsConstants.OrgType getOrgType(int orgType, long zaaid) throws IAMException
    {
        // A default type takes the org type of the app account
        if(orgType == AccountsConstants.OrgType.DEFAULT.getType())
        {
            AppAccount parentAA = CSUtil.getAppAccountSkippedType(zaaid);
            if(parentAA != null)
            {
                orgType = parentAA.getOrgType();
            }
        }
        return AccountsConstants.OrgType.valueOf(orgType, false,true);
    }
    
    /**
     * Service name for the parent of a migration. App-account types go through the app-account
     * bundle lookup and other types through the service-org one, with the converted org type. Null
     * means a bundle without a resolvable name.
     */
    private static String getServiceNameForCDP(int orgType, long zaaid) throws ResourceException
    {
        String parentServiceName = null;
        AccountsConstants.OrgType psot = AccountsConstants.OrgType.isAppAccountType(orgType)?getOrgType(orgType, zaaid):AccountsConstants.OrgType.valueOf(orgType, false,false);
        if(AccountsConstants.OrgType.isAppAccountType(orgType))
        {
            parentServiceName = getAppNameFromAppAccountForCRMPush(RestProtoUtil.getZAIDFromZAAID(zaaid), zaaid+"", orgType,psot.getServiceName());
        }
        else
        {
            int parentOrgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            parentServiceName = getServiceNameFromSorgForCRMPush(parentOrgOrgType, zaaid+"",orgType,psot.getServiceName());
        }
        return parentServiceName;
    }

    /**
     * @param zaid                  :zaid of the primary user
     * @param orgType               :product type
     * @param zaaid                 :zaaid
     * @param appName               :customer product type(new product type for xadded products)
     * @param isExposed             :isExposed
     * @param environment           :PRODUCTION/SANDBOX/STAGE/PREPRODUCTION
     * @param parentZaaid            :zaaid of the existing parent account
     * @brief :API to push app account migration info to CRM
     */
    public static void pushAppAccountMigrationToCRM(String zaid, int orgType, String zaaid, String appName, int isExposed, int environment, long parentZaaid) {
        try {
            // Sent only when the parent account exists, the app's push.signup.data.to.crm.services
            // is "true", exposure and environment allow pushes, and the account is push enabled;
            // both service names must also resolve.
            AccountsProto.Account.AppAccount parentAA = Accounts.getAppAccountURI(zaid, parentZaaid).GET();
            if (IAMUtil.isValid(parentAA) && "true".equals(AppConfiguration.getConfiguration(appName, "push.signup.data.to.crm.services", "false"))
                    && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(isExposed)
                    && com.adventnet.iam.internal.Util.isCRMPushEnabledForEnvironment(environment) && isCRMPushEnabled(zaid, zaaid, orgType)) {
                String parentServiceName = getAppNameFromAppAccountForCRMPush(zaid, parentZaaid + "", parentAA.getServiceType(), parentAA.getAppName());
                String serviceName = getAppNameFromAppAccountForCRMPush(zaid, zaaid, orgType, appName);
                if (IAMUtil.isValid(serviceName) && IAMUtil.isValid(parentServiceName)) {
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.UPDATE_SERVICE_MIGRATION_DATA_TO_CRM, parentServiceName, serviceName, null, zaaid, null, null, Util.getRemoteIpAddress(zaaid));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while updating service migration into CRM", ex);
        }
    }

    /**
     * @param orgType     : product type
     * @param zsoid       : zsoid
     * @param exposedType : isExposed
     * @param environment : PRODUCTION/SANDBOX/STAGE/PREPRODUCTION
     * @param parentOrgType:orgType of the existing parent org account
     * @param parentZaaid:zaaid    of the existing parent org account
     * @brief :API to push org migration info to CRM
     */
    public static void pushServiceOrgMigrationToCRM(int orgType, String zsoid, int exposedType, int environment, int parentOrgType, long parentZaaid) {
        try {
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            String serviceName = sot.getServiceName(true);
            // Any of the three per-service push settings enables it; the parent name can come from
            // an app account or a service org, depending on parentOrgType.
            if (("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for." + serviceName, "false")) || "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false")))
                    && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(exposedType)
                    && com.adventnet.iam.internal.Util.isCRMPushEnabledForEnvironment(environment)
                    && isCRMPushEnabled(orgOrgType, zsoid, orgType)) {
                String parentServiceName = getServiceNameForCDP(parentOrgType, parentZaaid);
                serviceName = getServiceNameFromSorgForCRMPush(orgOrgType, zsoid, orgType, serviceName);
                if (IAMUtil.isValid(serviceName) && IAMUtil.isValid(parentServiceName)) {
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.UPDATE_SERVICE_MIGRATION_DATA_TO_CRM, parentServiceName, serviceName, null, zsoid, null, null, Util.getRemoteIpAddress(zsoid));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while updating service migration into CRM", ex);
        }
    }

    /**
     * @param zaid                 : zaid of the account
     * @param zaaid                : zaaid of the app account to be pushed
     * @param subServiceType       : product type
     * @param appName              : default app name
     * @return app name of the app account with updated value for bundles to be pushed to CRM
     * @throws ResourceException
     * @brief :API to get the correct service name of the app account for CRM push
     */
    public static String getAppNameFromAppAccountForCRMPush(String zaid, String zaaid, int subServiceType, String appName) throws ResourceException {
        // Any value other than exactly "false" marks the app as a bundle, so "FALSE" does too. For
        // a bundle, the account's bundle type names the service, falling back to appName when it
        // names none. An account without a bundle type, or no account at all, gives null, which
        // callers log as skipped.
        if ("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false"))) {
            return appName;
        }
        AppAccount appAccount = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(subServiceType, Long.valueOf(zaaid));
        if (appAccount != null && appAccount.getBundleType() != -1) {
            int bundleType = appAccount.getBundleType();
            String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(bundleType, true, false);
            if (!IAMUtil.isValid(customServiceName)) {
                LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zaaid:{0} pushed: {1}", new Object[]{zaaid, appName});
            }
            LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zaaid, bundleType, customServiceName, appName});
            appName = IAMUtil.isValid(customServiceName) ? customServiceName : appName;
            return appName;
        }
        return null;
    }

    /**
     * @param orgOrgType   : org type
     * @param zsoid        : zsoid of the org to be pushed
     * @param orgType      : product type
     * @param serviceName  : default service name
     * @return service name of the org with updated value for bundles to be pushed to CRM
     * @throws ResourceException
     * @brief :API to get the correct service name of the org for CRM push
     */
    public static String getServiceNameFromSorgForCRMPush(int orgOrgType, String zsoid, int orgType, String serviceName) throws ResourceException {
        // Same rules as getAppNameFromAppAccountForCRMPush, using the service org's bundle type.
        if ("false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false"))) {
            return serviceName;
        }
        ServiceOrg serviceOrg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(orgType, Long.valueOf(zsoid));
        if (serviceOrg != null && serviceOrg.getBundleType() != -1) {
            int bundleType = serviceOrg.getBundleType();
            String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(bundleType, false, false);
            if (!IAMUtil.isValid(customServiceName)) {
                LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zsoid:{0} pushed: {1}", new Object[]{zsoid, serviceName});
            }
            LOGGER.log(Level.WARNING, "@@@Zsoid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zsoid, bundleType, customServiceName, serviceName});
            serviceName = IAMUtil.isValid(customServiceName) ? customServiceName : serviceName;
            return serviceName;
        }
        return null;
    }

    /**
     * @param usecase: use case
     * @param serviceName: service name of user
     * @return true if the service is not disabled for the use case, false for unsupported use cases
     */
    public static boolean isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType usecase, String serviceName) {
        // The lists are loaded on first use and match exact, case-sensitive names. With the
        // default empty setting a list holds only "", so every named service is allowed. Use cases
        // other than these two give false. The lists stay until crmDisabledServicesClearCache
        // runs.
        switch (usecase) {
            case UPDATE_ORG_INFO:
                if (orgInfodisabledServices == null) {
                    String disabledServices = AccountsConfiguration.getConfiguration("crm.push.usecase.update.org.info.disabled.services", "");
                    orgInfodisabledServices = Arrays.asList(disabledServices.split(","));
                }
                return !(orgInfodisabledServices.contains(serviceName));
            case UPDATE_CUSTOM_INFO:
                if (customInfodisabledServices == null) {
                    String disabledServices = AccountsConfiguration.getConfiguration("crm.push.usecase.update.custom.info.disabled.services", "");
                    customInfodisabledServices = Arrays.asList(disabledServices.split(","));
                }
                return !(customInfodisabledServices.contains(serviceName));
            default:
                return false;
        }

    }

    /**
     * @brief clear disabled services lists;
     */
    public static void crmDisabledServicesClearCache() {
        customInfodisabledServices = null;
        orgInfodisabledServices = null;
    }

    /**
     * @param logs objects to be printed in log
     * @return joining of all objects with space separated
     */
    public static String getLogMessage(Object... logs) {
        // Joins the values with single spaces, printing nulls as "null": ("zaaid", 5) gives "zaaid
        // 5".
        StringBuilder logMsg = new StringBuilder("");
        for (Object log : logs) {
            if (logMsg.length() != 0) {
                logMsg.append(" ");
            }
            logMsg.append(log);
        }
        return logMsg.toString();
    }

    /**
     * @param request the HttpServletRequest to extract the user IP Address from.
     * @return the FEDERATED_USER_IP request attribute if it holds an IP address, else the request IP address.
     */
    public static String getRemoteUserIPAddress(HttpServletRequest request) {
        // The attribute is used only when it holds an IP address; otherwise the usual
        // request-based lookup decides.
        String remoteHeader = (String) request.getAttribute("FEDERATED_USER_IP");
        return IAMUtil.isIP(remoteHeader) ? remoteHeader : IAMUtil.getRemoteUserIPAddress(request);
    }

    /**
     * Builds the map once under the class lock. "Tamil Nadu" is stored under "tamilnadu", and a
     * name shared by two countries keeps the last one seen. On failure the map stays null and the
     * next call tries again.
     */
    public static synchronized void initializeStatesList() {
        try {
            if (statesListInFormat == null) {
                HashMap<String, List<String>> countryState = com.adventnet.iam.internal.Util.getCountryVsStateList();
                HashMap<String, String> temp = new HashMap<>();
                for (List<String> statesList : countryState.values()) {
                    for (String state : statesList) {
                        temp.put(state.replaceAll("\\s", "").toLowerCase(), state);
                    }
                }
                statesListInFormat = temp;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
    }

    /**
     * @param state ex: kerala
     * @return propercase of states (Kerala)
     */
    public static String formatStateToProperCase(String state) {
        if (state == null) {
            return null;
        }
        if (statesListInFormat == null) {
            initializeStatesList();
        }
        // The lookup key is made the same way, so "tamil nadu" and "TamilNadu" both give "Tamil
        // Nadu"; unknown states come back unchanged.
        String formattedState = state.replaceAll("\\s", "").toLowerCase();
        if (statesListInFormat != null && statesListInFormat.containsKey(formattedState)) {
            return statesListInFormat.get(formattedState);
        }
        return state;
    }
    /**
     * @param user the User object to be checked
     * @return true if the user's zaid is associated to a client portal, false or unknown otherwise
     */

    public static boolean isClientPortalUser(User user) {
        return isClientPortalUser(user.getZaid());
    }

    /**
     * @param zaid the zaid associated to a user
     * @return true if the zaid is associated to a client, false or unknown otherwise
     */
    public static boolean isClientPortalUser(String zaid) {
        try {
            return ZIDValidator.isPortalId(zaid);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking account associated to a client or not ", e);
        }
        return false;
    }

    /**
     * @param user
     * @return the user's email addresses whose domain is not the blocked email domain
     */
    public static List<UserEmail> getOtherDomainUserEmails(User user) {
        // Org users are handled by getOrgUserAlternateUserEmails. For other users, email entries
        // are kept when their domain is not the blocked email domain; the comparison is exact and
        // case-sensitive.
        if (user.isOrgUser()) {
            return getOrgUserAlternateUserEmails(user);
        }

        List<UserEmail> alternateUserEmailList = new ArrayList<>();
        List<UserEmail> userEmailList = user.getEmails();

        String emailId = null;
        String useremailDomain = null;

        for (UserEmail userEmail : userEmailList) {
            if (userEmail.isEmailId()) {
                emailId = userEmail.getEmailId();
                useremailDomain = emailId.split("@") != null ? emailId.split("@")[1] : "";

                if (!com.adventnet.iam.internal.Util.getBlockedEmailIdDomain().equals(useremailDomain)) {
                    alternateUserEmailList.add(userEmail);
                }
            }
        }
        return alternateUserEmailList;
    }

    /**
     * @param user
     * @return the org user's email addresses whose domain is not hosted with mail by the user's org
     */
    public static List<UserEmail> getOrgUserAlternateUserEmails(User user) {

        List<UserEmail> alternateUserEmailList = new ArrayList<>();

        if (user.isOrgUser()) {

            boolean isEmailDomainHosted = false;

            String emailId = null;
            String userEmailDomain = null;

            OrgDomain orgDomain = null;

            List<UserEmail> userEmailList = user.getEmails();
            // Per-domain results are cached for the loop, so each domain is looked up once. A
            // domain counts as hosted when it is the blocked email domain, or when it is a
            // verified domain of the user's own org that is hosted with mail. A lookup failure
            // drops that email from the result.
            Map<String, Boolean> isDomainHosted = new HashMap<>();

            for (UserEmail userEmail : userEmailList) {
                if (userEmail.isEmailId()) {
                    emailId = userEmail.getEmailId();
                    userEmailDomain = emailId.split("@") != null ? emailId.split("@")[1] : "";
                    try {

                        if (!isDomainHosted.containsKey(userEmailDomain)) {
                            if (DCLUtil.isBlockedEmailDomain(emailId)) {
                                isEmailDomainHosted = true;
                            } else {
                                orgDomain = IAMProxy._getIAMInstance().getOrgAPI().getOrgDomain(userEmailDomain);
                                isEmailDomainHosted = (orgDomain != null && orgDomain.isVerified() && (orgDomain.getZOID() == user.getZOID()) && com.adventnet.iam.internal.Util.isDomainHostedWithMail(orgDomain.getDomainName()));
                            }
                            isDomainHosted.put(userEmailDomain, isEmailDomainHosted);
                        } else {
                            isEmailDomainHosted = isDomainHosted.get(userEmailDomain);
                        }

                        if (!isEmailDomainHosted) {
                            alternateUserEmailList.add(userEmail);
                        }

                    } catch (IAMException e) {
                        LOGGER.log(Level.SEVERE, "Exception ocurred while getting the org domain ", e);
                    }
                }
            }
        }

        return alternateUserEmailList;
    }

    /**
     * @param user
     * @return the confirmed addresses among the user's other domain emails
     */
    public static List<String> getBlockedDomainEmails(User user) {
        // Keeps only the confirmed addresses from getOtherDomainUserEmails.
        List<String> alternateEmailList = new ArrayList<>();
        for (UserEmail userEmail : getOtherDomainUserEmails(user)) {
            if (userEmail.isConfirmed()) {
                alternateEmailList.add(userEmail.getEmailId());
            }
        }
        return alternateEmailList;
    }

    public static String getAsAuthorizeDomainUrl(HttpServletRequest request, String serviceurl) {
        return getAsAuthorizeDomainUrl(request, serviceurl, null);
    }

    /**
     * Method to get Authorize-Domain URL
     *
     * @param request
     * @param serviceurl
     * @param domain
     * @return
     */
    public static String getAsAuthorizeDomainUrl(HttpServletRequest request, String serviceurl, String domain) {
        // With both serviceurl and domain given, they are put in a JSON object that is
        // EAR-encrypted into digest, and domain is also appended in clear;
        // validateAuthorizeRequest reverses this. If encryption fails, or either value is missing,
        // an encoded serviceurl is sent instead, defaulting to the IAM URL.
        String authorizeUrlPath = Util.getServerURL(request, true) + "/authorize-domain";

        if (isValid(serviceurl) && isValid(domain)) {
            //Append serviceurl in encrypted format.
            try {
                JSONObject obj = new JSONObject();
                obj.put("serviceurl", serviceurl);
                obj.put("domain", domain);

                return authorizeUrlPath + "?digest=" + CryptoUtil.EAREncrypt("iamsecret", obj.toString(), false) + "&domain=" + domain;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occured while append encrypted serviceurl param to authorize url::", e);
            }
        }
        return authorizeUrlPath + "?serviceurl=" + Util.encode(IAMUtil.isValid(serviceurl) ? serviceurl : com.adventnet.iam.internal.Util.getIAMURL());
    }

    /**
     * With digest and domain, the digest is decrypted, a failure giving an invalid-digest error,
     * and its domain must equal the given one. Without them, a given serviceUrl is turned into a
     * response carrying its own domain. In every case the final domain must be a valid external
     * domain, so with neither digest nor serviceUrl the result is null once that check passes.
     */
    public static JSONObject validateAuthorizeRequest(String digest, String domain, String serviceUrl) throws ICRESTException {
        JSONObject resp = null;

        if (IAMUtil.isValid(digest) && IAMUtil.isValid(domain)) {
            String decryptedDigest = null;
            try {
                decryptedDigest = CryptoUtil.EARDecrypt("iamsecret", digest, false);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while decrypting serviceurl data from digest::", e);
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DIGEST"));
            }

            resp = com.adventnet.iam.internal.Util.convertToJson(decryptedDigest);

            if (!IAMUtil.isValid(domain) || resp == null || !domain.equals(resp.optString("domain"))) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DOMAIN"));
            }
        } else {
            if (IAMUtil.isValid(serviceUrl)) {
                resp = new JSONObject();
                resp.put("serviceurl", serviceUrl);
                domain = IAMUtil.getDomain(serviceUrl);
                resp.put("domain", domain);
            }
        }

        if (!IAMUtil.isValidExternalDomainName(domain)) {
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DOMAIN"));
        }

        return resp;
    }

    /**
     * Get the URL that have to be redirected from client's home page for re-authentication
     *
     * @return
     */
    public static String getReauthUrlPath() {
        return (String) AccountsConfiguration.REAUTH_URL_PATH.getValue();
    }

    /**
     * Builds the OAuth authorization header needed to call Campaigns.
     *
     * @return headers holding the Authorization value, or null if no access token could be obtained
     * @throws Exception
     */
    public static Map<String, String> getCampaignsHeaders() throws Exception {

        // The refresh token is stored encrypted and is decrypted on every call before the cache is
        // checked, so a bad stored value throws even when a generator is cached. Generators are
        // cached under Campaigns_ plus the zuid. Returns null when no access token is obtained.
        String clientId = AccountsConfiguration.getConfiguration("campaigns.clientid", null);
        String clientSecret = AccountsConfiguration.getConfiguration("campaigns.clientsecret", null);
        String campaignsAccessToken = null;
        String encRefreshToken = AccountsConfiguration.getConfiguration("campaigns.refresh.token", null);
        String refreshToken = CryptoUtil.EARDecrypt("iamsecret", encRefreshToken, true);
        String zuid = AccountsConfiguration.getConfiguration("campaigns.zuid", null);
        String cacheKey = "Campaigns" + "_" + zuid;
        String accessTokenUrl = AccountsConfiguration.getConfiguration("campaigns.access.token.url", null);
        campaignsAccesstokenGenerator = AccessTokenGenerator.getTokenGenerator(cacheKey);
        if (!IAMUtil.isValid(campaignsAccesstokenGenerator)) { //Created only when not cached
            campaignsAccesstokenGenerator = AccessTokenGenerator.loadTokenGenerator(clientId, clientSecret, refreshToken, cacheKey, accessTokenUrl);
        }
        if (IAMUtil.isValid(campaignsAccesstokenGenerator)) {
            campaignsAccessToken = campaignsAccesstokenGenerator.getAccessToken();
        }
        if (IAMUtil.isValid(campaignsAccessToken)) {
            Map<String, String> headers = new HashMap<>();
            String authorization = "Zoho-oauthtoken " + campaignsAccessToken;
            headers.put("Authorization", authorization);
            return headers;
        } else {
            return null;
        }
    }

    /**
     * True when the key's stored type maps to the passkey type; unknown types give false.
     */
    public static boolean isPassKey(AccountsProto.Account.User.YubikeyRegistrationData authenticatorKey) {
        WebauthnConst.AuthenticatorKeyType aKeyType = WebauthnConst.AuthenticatorKeyType.getAuthenticatorKeyType(authenticatorKey.getKeyType());
        return aKeyType != null && aKeyType == WebauthnConst.AuthenticatorKeyType.passkey;
    }

    public static boolean isPassKeyFeatureEnabled() {
        return (Boolean) AccountsConfiguration.getConfigurationTyped("webauthn.passkey.isenabled", false);
    }

    /**
     * Primary sign-in mode of the current ticket user, or -1 when the current user is not a
     * ticket, has no mode, or the read fails.
     */
    public static int getPrimarySigninModeForCRMPush() {
        int signinMode = -1;
        String zuid = null;
        try {
            if (IAMUtil.getCurrentUser() instanceof Ticket) {
                Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
                zuid = ticket.getZuid();
                if (IAMUtil.isValid(ticket)) {
                    AccountsConstants.SignInPrimaryModes signInPrimaryModes = ticket.getPrimarySignInMode();
                    if (IAMUtil.isValid(signInPrimaryModes)) {
                        signinMode = signInPrimaryModes.getPrimaryMode();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while getting signinMode for CRM push , zuid : {0} , Exception : {1} :: ", new Object[]{zuid, e}); // No I18N
        }
        return signinMode;
    }

    /**
     * Writes an HTML page whose script closes the window. During a request the script carries the
     * request's CSP nonce, so nonce-based policies let it run; without a request the script has no
     * nonce.
     */
    public static void closeWindow(HttpServletResponse response) throws IOException {
        if (response != null) {
            response.setContentType(Representation.ContentType.HTML.toString());
            HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
            if (currentRequest != null) {
                String nonce = SecurityRequestWrapper.getInstance(currentRequest).getCSPNonce();
                response.getWriter().append("<html><script nonce=" + nonce + ">");
            } else {
                response.getWriter().append("<html><script>");
            }
            response.getWriter().append("window.close();");
            response.getWriter().append("</script></html>"); // No I18N
        }
    }


    /**
     * @param request
     * @param ZOID
     * @param argsData
     * @return the lower-cased country code from the args, the org contact, the request IP or the default country
     */
    public static String getUserInvitationCountryCode(HttpServletRequest request, String ZOID, JSONObject argsData) {
        // The args value is returned as given, without lower-casing. Otherwise the org contact's
        // country is tried, then the request IP's country, then the default country, each
        // lower-cased. Both lookups share one try, so a failure in the org lookup also skips the
        // IP lookup.
        if (argsData != null && argsData.has("r_user.country_code")) {
            return argsData.getString("r_user.country_code");
        } else {
            String countryCode = null;

            try {
                if (IAMUtil.isValid(ZOID)) {
                    Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(ZOID));

                    countryCode = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact())).getCountry();

                    if (IAMUtil.isValid(countryCode)) {
                        return countryCode.toLowerCase();
                    }
                }

                countryCode = com.adventnet.iam.internal.Util.getCountryCodeFromRequestUsingIP(request);

            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occured while loading country code for Invitation :: ", e);
            }

            return isValid(countryCode) ? countryCode.toLowerCase() : (com.adventnet.iam.internal.Util.getDefaultCountry() != null ? com.adventnet.iam.internal.Util.getDefaultCountry().toLowerCase() : null);
        }
    }



    public static String getOrgContactEmailId(User user) throws IAMException {
        if(user.isOrgUser()) {
            return getOrgContactEmailId(user.getZoid());
        }
        return null;
    }

    public static String getOrgContactEmailId(String zoid) throws IAMException {
        // Support email of the org contact, as given by DataHandler.
        return DataHandler.getInstance().getOrgContactSupportEmail(com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)));
    }

    /**
     * True for org super admins, and for users who are admins of any of their service orgs.
     */
    public static boolean isOrgSuperAdminOrServiceAdmin(User user) throws IAMException {
        if(user.isOrgSuperAdmin()) {
            return true;
        }
        List<ServiceOrg> serviceOrgs = ServiceOrgUtil.getUserServiceOrgs(user.getZUID());
        if(serviceOrgs != null) {
            for(ServiceOrg sorg : serviceOrgs) {
                ServiceOrgMember member = com.adventnet.iam.internal.Util.serviceOrgAPI.getMember(sorg.getOrgType(), sorg.getZSOID(), user.getZUID());
                if(member.isAdmin()) {
                    return true;
                }
            }
        }
        return false;
    }

	public static void clearTempSessionTokenCriteria() {
		tempSessionTokenCriteria = null;
	}

	public static Criteria getTempSessionTokenCriteria() {
		// Double-checked under the class lock. Matches one-time tokens, the mfaauth, passexp and
		// pa token types, and the types named in user.temp.session.tokenlist; unknown names map to
		// none and are skipped. Call clearTempSessionTokenCriteria after that list changes.
		if(tempSessionTokenCriteria == null) {
			synchronized (Util.class) {
				boolean initNeeded = tempSessionTokenCriteria == null ;
				if(initNeeded) {
					Criteria criteria = new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true);
					criteria.or(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.mfaauth.name()));
					criteria.or(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.passexp.name()));
					criteria.or(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.pa.name()));
					List<String> tempSessionTokenName = AccountsConfiguration.<List<String>>getConfigurationTyped("user.temp.session.tokenlist",new ArrayList<String>());
					if (tempSessionTokenName.size() > 0) {
						for (String tokenName : tempSessionTokenName) {
							AccountsConstants.TokenType tokenType = AccountsConstants.TokenType.getTokenType(tokenName);
							if(tokenType != AccountsConstants.TokenType.none) {
								criteria.or(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, tokenType.name()));
							}
						}
					}
					tempSessionTokenCriteria = criteria;
				}
			}
		}
		return tempSessionTokenCriteria;
	}
	
	/**
	 * Truncated SHA-512 of the zuid and the window start, so every call within one window gives
	 * the same token and the token changes at each boundary. With a 600,000 ms window, calls at
	 * 10:03 and 10:09 UTC share the 10:00 start. Windows align to the epoch, so a token made near
	 * a boundary goes stale soon after.
	 */
	public static String getReverseSigninTokenForZuid(String zuid) throws Exception {
		long currentTime = System.currentTimeMillis();
		currentTime = currentTime - (currentTime % AccountsConfiguration.REVERSE_SIGNIN_TOKEN_EXPIRY_MILLIS.toLongValue());//truncate to the start of the current expiry window
		return CodecUtil.getTruncatedSHA512Hash(zuid, 32, currentTime+"", zuid);
	}
	
	public static String getBaseDomain(String domain) {
		try {
			// Wildcard base domain from IAMUtil; null when that call throws.
			return IAMUtil.getWildCardDomain(domain);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "!!!Exception while seperating base domain from a domain name",e);
			return null;			
		}
	}
	
	/**
	 * Filters inputHtml with the named XSS filter of the current web app and returns UTF-8 bytes.
	 * A null input, missing filter properties or an unknown filter give null.
	 */
	public static byte[] getXssFilteredPureContent(String inputHtml, String filterName) throws IAMException {
		if(inputHtml != null) {
			SecurityFilterProperties fp=SecurityFilterProperties.getInstance(SecurityUtil.getCurrentWebApp());
			XSSUtil xssUtil = null;
			if(fp != null && (xssUtil = fp.getXSSUtil(filterName)) != null) {
				return xssUtil.filterXSS(inputHtml).getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	public static String getMdmEAREncLabel() {
		return AccountsInternalConst.AccountsEARLabel.MDM_ENC_SECRET_LABEL.getLabel();
	}
	
	/**
	 * Confirmed addresses joined with commas; null when there are none.
	 */
	public static String getUserConfirmedEmails(User user) {
		ArrayList<UserEmail> userEmailList = user.getConfirmedEmailIds();
		if(IAMUtil.isValidCollection(userEmailList)) {
	        StringBuilder userEmails = new StringBuilder();
	        for(UserEmail userEmail : userEmailList) {
	            if(userEmails.length() > 0) {
	                userEmails.append(',');
	            }
	            userEmails.append(userEmail.getEmailId());
	        }
	        return userEmails.length() > 0 ? userEmails.toString() : null;
	    }
        return null;
	}
	
	/**
	 * Checked only when both IPs are given and differ, sign-in location info exists, and
	 * IP-location logout is on for the user. Each configured field (country, state, city) is
	 * compared, ignoring case, with the request IP's data, and the first mismatch gives true;
	 * other field names are skipped. A field missing from the sign-in info reads as "" and
	 * therefore mismatches. Unknown request IP data gives false.
	 */
	public static boolean isIPLocationMismatch(User user, String signinIpAddress, JSONObject signInpInfo, String requestIpAddress) throws IAMException {
	    if(isValid(signinIpAddress) && isValid(requestIpAddress) &&
                signInpInfo != null && signInpInfo.length() > 0 &&
                !signinIpAddress.equals(requestIpAddress) &&
                IAMSuspiciousValidation.SuspiciousAttributes.IP_LOCATION.isLogoutEnabled(user)) {
	        List<String> locationFields = AccountsConfiguration.ALLOWED_IP_LOCATION_FIELDS.getPartitionedValueAsList();
	        if(locationFields != null && !locationFields.isEmpty()) {
                IPInfo requestIPInfo = IPInfo.getIPInfoWithoutException(requestIpAddress);
                if(requestIPInfo != null) {
                    boolean match = true;
                    for(String field : locationFields) {
                        String fieldValue = signInpInfo.optString(field);
                        switch (field) {
                            case "country":
                                match = fieldValue.equalsIgnoreCase(requestIPInfo.getCountryCode());
                                break;
                            case "state":
                                match = fieldValue.equalsIgnoreCase(requestIPInfo.getRegion());
                                break;
                            case "city":
                                match = fieldValue.equalsIgnoreCase(requestIPInfo.getCity());
                                break;
                            default:
                                break;
                        }
                        if(!match) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any auth mode other than ALL_OTHER populates the location; ALL_OTHER does so only for zaids
     * in the configured list.
     */
    public static boolean populateGeoLocationBasedOnAuthMode(AccountsConstants.AuthMode authMode, String zaid) {
	    return AccountsConstants.AuthMode.ALL_OTHER != authMode || AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false);
    }
	
	/**
	 * Checks run in order: a ZID list is present, a role is present, the org type is not -1, and
	 * there are at most 200 ZIDs; the first failing check throws.
	 */
	public static void validateMYCInputs(int orgType , String[] zids , KYCContact.MYCDataRole role) throws IAMException {
	    if(zids==null || zids.length==0) {
			LOGGER.log(Level.WARNING,"Invalid ZIDS has passed ZIDS:{0}",zids);
			throw new IAMException(IAMException.IAMErrorCode.Z233,"ZID list should not be null or empty");
		}
		else if(role==null) {
			LOGGER.log(Level.WARNING,"Invalid MYC Data role has passed :{0}",role);
			throw new IAMException(IAMException.IAMErrorCode.Z233,"Invalid MYC ROLE passed ROLE");
		}
		else if(orgType==-1) {
			LOGGER.log(Level.WARNING,"Invalid OrgType has passed : {0}",orgType);
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		else if(zids.length>200) {
			LOGGER.log(Level.WARNING,"Exceeded the Threshold limit passed the size : {0} ",zids.length);
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
	}	
	
	/**
	 * Throws U103 for an empty name. Entries are stored lowercased and the lookup uses username as
	 * given, so callers pass a lowercased name to get a match.
	 */
	public static boolean isReservedUsername(String username) throws IAMException {
		if(!IAMUtil.isValid(username)) {
			throw new IAMException(IAMException.IAMErrorCode.U103); //No I18N
		}
		if(reservedUsernames.size()==0) { 
			loadReservedUsernames();
		}
		return reservedUsernames.contains(username);
	}
		
	/**
	 * Double-checked load of reserved-usernames.txt, one name per line split on newline
	 * characters, with empty lines skipped and names lowercased. The filled set replaces the field
	 * only once it is complete; a read error is logged and the set stays empty.
	 */
	private static void loadReservedUsernames() {
		if(reservedUsernames.size()==0) {
			synchronized(reservedUsernames) {
				if(reservedUsernames.size()==0) {
					String reservedUsernamesFileDir = Main.getConfPath()+"/Accounts/reserved-usernames.txt";
					try {
					String reservedUsernamesString = loadAsString(reservedUsernamesFileDir);
					if(reservedUsernamesString!=null) {
						String[] reservedUsernamesArray = reservedUsernamesString.split("\n");
						Set<String> tempReservedUsernames = new HashSet<String>(reservedUsernamesArray.length+1,1);//load factor 1 so the set is sized to hold every entry
						for(String username : reservedUsernamesArray) {
							if(!username.isEmpty()) {
								tempReservedUsernames.add(username.toLowerCase());
							}
						}
						reservedUsernames = tempReservedUsernames;
					}
					}catch(Exception e) {
						LOGGER.log(Level.SEVERE, "@@@Exception while reading reserved Usernames from the dir : {0}",reservedUsernamesFileDir);
						LOGGER.log(Level.WARNING, "@@@Exception while reading reserved Username ",e);
					}
				}
			}
		}
	}
	
	/**
	 * The first request's server URL fixes the host for every later caller, whatever host they
	 * came in on.
	 */
	public static String getLinkedAccountsUrl(HttpServletRequest request) {
		if(linkedAccountsUrl==null) { 
			initLinkedAccountsUrl(request);
		}
		return linkedAccountsUrl;
	}
	
	private static synchronized void initLinkedAccountsUrl(HttpServletRequest request) {
		if(linkedAccountsUrl==null) {
			StringBuilder homeUrl = new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(request));
			homeUrl.append(com.adventnet.iam.internal.Util.AccountsUIURLs.LINKED_ACCOUNTS.getURI());
			linkedAccountsUrl = homeUrl.toString();
		}
	}
	/**
	 * Pushes a primary email change to the CRM and campaigns sync. It skips client accounts,
	 * resources other than user emails, and PUTs where the old email was already primary. The
	 * user's country, user_country property and confirmation status are sent with the email list.
	 */
	public static void notifyEmailChangeToCRMPush(HandlerInfo handlerInfo) {
		try {
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(),		handlerInfo.getRow());
			AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(userRow);
	        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
			if(AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
				return;
			}
			if(!Accounts.RESOURCE.USEREMAIL.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				return;
			}	
			if(handlerInfo.getOperationType()==Transferer.Method.PUT){
				AccountsProto.Account.User.UserEmail email = (AccountsProto.Account.User.UserEmail)handlerInfo.getOldMessage();
				if(IAMUtil.isValid(email)&&email.getIsPrimary()) {
					// the email was already primary, so there is no change to push
					return ;
				}
			}
			Row userEmailRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USEREMAIL.sqlname(),handlerInfo.getRow());
			AccountsDataObject.IAMUserEmail userEmail = new AccountsDataObject.IAMUserEmail(userEmailRow);
			
			if(!IAMUtil.isValid(iamUser) || !IAMUtil.isValid(userEmail)) {
				return;
			}
				User user= com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(iamUser.getZuid());
			if(IAMUtil.isValid(user)) {	

				String billingcountry= user.getUserProperty("user_country");
				String status = user.isConfirmed()? "Confirmed": "Unconfirmed";
				HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.UPDATE_PRIMARY_EMAIL_CRM_SYNC, userEmail.getEmailId(),user.getEmailIds(), null, user.getCountry(), billingcountry, status);
			}
		}catch (Exception e) {
	        LOGGER.log(Level.WARNING, "Exception when pushing primary email change to CRM",e);
		}
		
	}

    public static String getLogoutURL(HttpServletRequest request, String serviceName, String serviceUrl) throws IAMException {
        return new StringBuilder(DataHandler.getInstance().getServerURL(request)).append(IAMUtil.getLogoutURIWithParams(serviceName, serviceUrl)).toString();
    }
    
    /**
     * Uses the __Secure- name when the current request carries that cookie, else the plain name.
     */
    public static String getTMTCookieName() {
    	HttpServletRequest request = IAMUtil.getCurrentRequest();
    	if(request != null && IAMUtil.isValid(IAMUtil.getCookie(request, "__Secure-iamtmt"))) {
    		return "__Secure-iamtmt";
    	}
    	return "_iamtmt";
    }
    
    /**
     * Matches ${...} or #{...} holding only integers joined by + - * / %, such as "${ 2 * 3 }".
     * Found expressions are always logged but replaced only when
     * enable.replace.arithmetic.expressions is on; with the empty replacement, "Total ${1+2}" then
     * becomes "Total ".
     */
    public static String replaceArithmeticExpressions(String templateContent, String replaceValue) {
    	if(IAMUtil.isValid(templateContent)) {
    		Matcher matcher = ARITHMETIC_EXPRESSIONS_PATTERN.matcher(templateContent);
    		if(matcher.find()) {
    			LOGGER.log(Level.INFO, "ARITHMETIC EXPRESSIONS FOUND : {0}", templateContent);	
    			if(AccountsConfiguration.<Boolean>getConfigurationTyped("enable.replace.arithmetic.expressions", false)) {
	    			return matcher.replaceAll(replaceValue);	    				
    			}
    		}
    	}
    	return templateContent;
    }
    
    /**
     * Throws TPL013 when an expression is found and the same setting is on; with the setting off,
     * the content is only logged.
     */
    public static void validateArithmeticExpressions(String templateContent) throws IAMException {
    	if(IAMUtil.isValid(templateContent)) {
    		Matcher matcher = ARITHMETIC_EXPRESSIONS_PATTERN.matcher(templateContent);
    		if(matcher.find()) {
    			LOGGER.log(Level.INFO, "ARITHMETIC EXPRESSIONS FOUND : {0}", templateContent);    	
    			if(AccountsConfiguration.<Boolean>getConfigurationTyped("enable.replace.arithmetic.expressions", false)) {
    				throw new IAMException(IAMException.IAMErrorCode.TPL013);
    			}
    		}
    	}
    }
    
    
    public static String replaceArithmeticExpressions(String templateContent) {
    	return replaceArithmeticExpressions(templateContent, "");
    }
    
    /**
     * Repeats a cycle: fetch the org's active users (status 1 or 0) whose time zone differs, PUT
     * the new zone to those zuids with profile sync disabled, count the updated messages, and
     * fetch again. Updated users no longer match the criteria, so each fetch returns the next
     * batch, and the loop ends when none are left.
     */
    public static int updateTimeZoneForOrg(String zoid, String timeZone) throws IAMException {
		Criteria criteria = new Criteria(Accounts.RESOURCE.USER.TIMEZONE, Criteria.Comparator.NOT_EQUALS, timeZone)
				.and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 1).or(Accounts.RESOURCE.USER.USER_STATUS, 0));

		Accounts.UserURI userURI = Accounts.getUserURI(zoid).getQueryString().setCriteria(criteria).build();

		AccountsProto.Account.User updateUser = AccountsProto.Account.User.newBuilder().setTimezone(timeZone).build();

		int count = 0;
		Accounts.UserURI updateUserURI = null;
		List<String> zuids = new ArrayList<>();

		AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.GETS(userURI);
		while (users != null && users.length > 0) {
			for (AccountsProto.Account.User u : users) {
				zuids.add(u.getZuid());
			}
			updateUserURI = (Accounts.UserURI) Accounts.getUserURI(zoid).addAttribute("profile_data_sync_disable", "true")
					.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, zuids.toArray())
							.and(criteria))
					.build();

			RestProtoUtil.PUT(updateUserURI, updateUser);

			count += updateUserURI.getUpdatedMessages(false).size();
			zuids.clear();
			users = (AccountsProto.Account.User[]) RestProtoUtil.GETS(userURI);
		}
		return count;
	}


	/**
	 * The time now moved by days (negative for the past), in milliseconds.
	 */
	public static long addDay(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}

	/**
	 * The start (00:00:00.000) of the day of time, in the server's time zone.
	 */
	public static long getDayStartingTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The date of time as text, such as "14 December 2026".
	 */
	public static String getDateAsText(long time) {
		// Month names follow the JVM default locale, so the text changes with it.
		return new SimpleDateFormat("dd MMMM yyyy").format(new Date(time)); //No I18N
	}

    public static boolean isParamIscSignatureEnabled()
    {
        return com.adventnet.iam.internal.Util.isParamIscSignatureEnabled();
    }

    public static String getUserAgentForSignin(HttpServletRequest request)
    {
        return com.adventnet.iam.internal.Util.getUserAgentForSignin(request);
    }

    /**
     * The user's sign-up country code, else the country of the current request's IP address; null
     * when neither is known.
     */
    public static String getSignupCountryOrCurrent(User user)
    {
        if(isValid(user.getCountry()))
        {
            return user.getCountry();
        }
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        try
        {
            // IP lookup errors are logged and give null rather than propagating; without a current
            // request the result is null.
            IPInfo ipInfo = request != null ? IPInfo.getIPInfo(request) : null;
            return ipInfo != null ? ipInfo.getCountryCode() : null;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to find the country of the request", e); //No I18N
            return null;
        }
    }

  public static String generateDCCsrfCookie(String email) {

    // The slot number is the current time in ms divided by 100,000, so 250,000 ms falls in slot 2.
    return generateDCCsrfCookie(email, (getDCStandardTimeStamp() / (100000))); // time slot of 100 seconds
  }

  /**
   * Hashes the email and time slot with SHA-512 and signs the hash
   * with the DC private key.
   * @param email
   * @param timeStamp
   * @return the signature, or null if signing fails
   */
  public static String generateDCCsrfCookie(String email, long timeStamp) {

    // The hashed text is the email, an underscore and the slot number, so slot 2 gives the email
    // followed by "_2".
    return getDCSignature(IAMUtil.sha512Hex(new String[] {email + "_" + timeStamp})); // csrf cookie;
  }

  /**
   * Checks the signature against the hash of the email for every time slot
   * within the configured window, using the public key of the given location.
   * @param email
   * @param dcdigest
   * @param location
   * @return true if one of the time slots matches
   */
  public static boolean validateDCCsrfCookie(String email, String dcdigest, String location) {

    // With the default window of 2, slots time-2 to time+2 are tried, five in all, so a cookie
    // stays valid for roughly 200 seconds either side of its slot. Each try is one RSA
    // verification with the public key of the given location.
    long time = (getDCStandardTimeStamp() / (100000));
    int window = (Integer) AccountsConfiguration.getConfigurationTyped(
        "iam.multidc.window", 2);
    for (int i = -window; i <= window; i++) {
      if (validateDCSignature(
          IAMUtil.sha512Hex(new String[] {email + "_" + (time + i)}),
          DCLUtil.getDCLocation(location), dcdigest)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Signs the ISO-8859-1 bytes of plainText with SHA1withRSA and this DC's private key, then
   * Base64-encodes the result; null on any failure.
   */
  public static String getDCSignature(String plainText) {
    try {
      PrivateKey priv = DCLUtil.getPrivateKey();

      Signature signature = Signature.getInstance("SHA1withRSA");
      signature.initSign(priv);
      signature.update(plainText.getBytes("ISO-8859-1"));

      return IAMUtil.BASE64_ENCODE(signature.sign(), true);
    }
    catch (Exception e) {
      LOGGER.log(Level.WARNING, "cant sign content", e);
    }
    return null;
  }

  public static boolean validateDCSignature(String digest, SystemResourceProto.DCLocation location, String signature) {
    try {
      PublicKey key = DCLUtil.getPublicKey(location);

      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(key);
      sig.update(digest.getBytes("ISO-8859-1"));

      // Spaces are turned back into + before decoding, since a Base64 value passed through form or
      // URL decoding can have its + signs changed to spaces. Any failure gives false.
      return sig.verify(IAMUtil.BASE64_DECODE(signature.replaceAll(" ", "+")));
    }
    catch (Exception e) {
      LOGGER.log(Level.WARNING, "cant validate signed content", e);
    }
    return false;
  }

  /**
   * The form of a screen name that tells apart names which differ only in case or dots:
   * lowercase, with the dots left out ("A.lice" and "alice" share "alice").
   */
  public static String normalizeScreenName(String screenName) {
    return screenName == null ? null : screenName.toLowerCase().replace(".", ""); //No I18N
  }
}
