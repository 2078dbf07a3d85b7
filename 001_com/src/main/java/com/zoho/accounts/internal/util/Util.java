/*
 * Static helpers for the accounts server, grouped around a few jobs: first-time installation,
 * reloading configuration, building lazy caches, validating and encoding strings and URLs, signing
 * DC CSRF cookies, handling token-pair digests, checking domains through DNS, and handlers that
 * push org and phone changes to a CRM through the audit API. install reserves or aliases data
 * spaces, seeds XML data and DC secrets, then calls clearConfigurations, which runs
 * initAccountsConf and, through it, initAccountsRestConf, so REST properties, Redis pools, space
 * switches and the access controller are rebuilt in that order. Several caches are static fields
 * built on first use and rebuilt after being set back to null: appMap, iamServiceDomains,
 * templateSubjectCache, jscssMap, the two CRM-disabled service lists and statesListInFormat. Many
 * methods log and swallow exceptions, then return null, false or their input unchanged, so callers
 * must handle those results.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
import com.zoho.accounts.mail.SendSMTPMail;
import com.zoho.accounts.phone.PhoneBridgeImplementation;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.CaseInsensitiveKeyMap;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.ExtendedDBFunctionsHandler;

import freemarker.template.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.mail.SendMail;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.JsonFormat;
import freemarker.template.TemplateException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.xml.bind.DatatypeConverter;
import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.InvokerUtil;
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
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Set;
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
import java.security.SecureRandom;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.TokenPairManager;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.zat.guava.common.net.HostAndPort;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.PasswordPolicy;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;
import com.adventnet.iam.internal.CloseAccountHandlerDispatcher;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.dispatcher.UserEmailConfirmationNotificationQueue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.internal.audit.AuditQueue;
import com.zoho.resource.task.TaskExecutor;
import com.adventnet.iam.Org;
import com.adventnet.iam.Ticket;
import com.zoho.accounts.ZIDValidator;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.webauthn.WebauthnConst;

public class Util
{
	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
	/**
	 * Returned by getIpAddress; it starts as "localhost" and only setIpAddress changes it.
	 */
	private static String ipAddress = "localhost";

	/**
	 * Requires the first character to be a letter, combining mark or digit in any script, so
	 * "_name" fails and "name" passes.
	 */
	public static final Pattern STARTS_WITH_PATTERN = Pattern.compile("^[\\p{L}\\p{M}\\p{N}](.)*");
	/**
	 * Mirror of STARTS_WITH_PATTERN for the last character, so "name." fails.
	 */
	public static final Pattern ENDS_WITH_PATTERN = Pattern.compile("(.)*[\\p{L}\\p{M}\\p{N}]$");
	/**
	 * Allows only Unicode letters, marks, digits, underscore and dot, with at least one character;
	 * a space or hyphen fails the whole name.
	 */
	public static final Pattern USERNAME_VALID_CHARS = Pattern.compile("^[\\p{L}\\p{M}\\p{N}_.]+$"); 
	/**
	 * Matches when two characters from the set of dot and underscore stand next to each other
	 * anywhere, for example "a..b", "a._b" or "a__b"; isValidUserName rejects names that match.
	 */
	public static final Pattern CONTINUE_DOTS_PATTERN =  Pattern.compile("(.)*([._][._])+(.)*");
	/**
	 * ASCII-only counterpart of USERNAME_VALID_CHARS; letters outside A to Z do not match.
	 */
	public static final Pattern VALID_CHARS_PATTERN = Pattern.compile("^[A-Za-z0-9_.]+$");
	/**
	 * Matches names made only of ASCII digits, such as "123456", which isValidUserName rejects.
	 */
	public static final Pattern ONLY_NUMBERS_PATTERN = Pattern.compile("^[0-9]+$");
	/**
	 * Like VALID_CHARS_PATTERN but also allows colon and hyphen, for example "ab-1:c.d".
	 */
	public static final Pattern SIMPLE_STRING_PATTERN = Pattern.compile("^([A-Za-z0-9_.:\\-]+)$");

	/**
	 * Filled by initStaticJsCssMap with keys made from the template name plus "_css", "_cssurls",
	 * "_js" or "_jsurls"; the whole map is swapped in at once, and it stays null until the first
	 * successful load.
	 */
	private static Map<String, String> jscssMap = null;
	/**
	 * The $SRC_URL placeholder is replaced with the resolved script URL; initStaticJsCssMap
	 * repeats this markup as a literal, so changing it here alone does not change the output.
	 */
	private static final String JS_TEMPLATE = "<script type='text/javascript' src='$SRC_URL'></script>";
	/**
	 * Stylesheet counterpart of JS_TEMPLATE; initStaticJsCssMap also repeats this markup as a
	 * literal.
	 */
	private static final String CSS_TEMPLATE = "<link href='$SRC_URL' rel='stylesheet' type='text/css' />";
	/**
	 * YAML list key that initStaticJsCssMap reads when the compressed-files configuration is on.
	 */
	public static final String COMPRESSED_FILES = "compressed";
	/**
	 * YAML list key read when compressed files are off.
	 */
	public static final String LOCAL_FILES = "local";
	/**
	 * Top-level key in templates.yml whose map holds template name to mail subject.
	 */
	public static final String MAIL_SUBJECT = "mail_subject";
	/**
	 * Template name to mail subject, loaded once by initTemplateSubjectCache; null means not
	 * loaded yet or the file was missing.
	 */
	private static Map<String, String> templateSubjectCache = null;
	/**
	 * Lower-cased domains of the default subdomains of registered apps; null until
	 * initIAMServiceDoamins finds at least one app, and reset to null by clearConfigurations.
	 */
	private static List<String> iamServiceDomains = null;
	/**
	 * Services excluded from the UPDATE_ORG_INFO CRM push, parsed lazily from configuration and
	 * cleared by crmDisabledServicesClearCache.
	 */
	private static List<String> orgInfodisabledServices = null;
	/**
	 * Services excluded from the UPDATE_CUSTOM_INFO CRM push, cached and cleared like
	 * orgInfodisabledServices.
	 */
	private static List<String> customInfodisabledServices = null;
	/**
	 * Maps a state name with its whitespace removed and lower-cased to its original spelling, for
	 * formatStateToProperCase.
	 */
	private static HashMap<String, String> statesListInFormat = null;
	/**
	 * Holds the token generator from the latest getCampaignsHeaders call; each call overwrites it.
	 */
	private static AccessTokenGenerator campaignsAccesstokenGenerator = null;
	
	/**
	 * Form-style URL encoding in UTF-8, so a space becomes "+" and "&" becomes "%26": "a b&c"
	 * gives "a+b%26c".
	 */
	public static String encode(String ip)
	{
		String outPut = null;
		try
		{
			// A null input yields the four-letter text "null", not a null reference, so the result
			// can be concatenated into a URL without a check.
			outPut = ip == null ? "null" : URLEncoder.encode(ip, "UTF-8");
		}
		catch (Exception e)
		{
			// On an encoding failure the method logs and returns null.
			LOGGER.log(Level.WARNING, null, e);
		}
		return outPut;
	}
	
	/**
	 * Encodes with the Catalina encoder unless the "disable.encode.catalina" configuration is
	 * "true", in which case it falls back to encode and its form-style output.
	 */
	public static String encodeSafe(String ip)
	{
	    if("true".equals(AccountsConfiguration.getConfiguration("disable.encode.catalina", "false")))
	    {
	        return encode(ip);
	    }
		String outPut = null;
		try
		{
			// A fresh encoder instance is built on each call rather than using the shared DEFAULT
			// instance that encodeUnsafeCharacters uses.
			org.apache.catalina.util.URLEncoder unc = new org.apache.catalina.util.URLEncoder();
			// The JVM default charset is used here, so non-ASCII input may encode differently from
			// encode, which always uses UTF-8; null again gives the text "null".
			outPut = ip == null ? "null" : unc.encode(ip,Charset.defaultCharset());
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
		}
		return outPut;
	}
	
	public static String encodeUnsafeCharacters(String str)
	{
		// Uses the shared Catalina DEFAULT encoder with UTF-8; on any failure the input is
		// returned unchanged after a warning, so callers get either encoded or original text.
		try
		{
			return org.apache.catalina.util.URLEncoder.DEFAULT.encode(str, Charset.forName("UTF-8"));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Cannot encode the string: " + str, e);
			return str;
		}
	}
	
	/**
	 * True once install has finished or setInstalled(true) has been called; setInstalled also
	 * turns audit queue consumption on or off.
	 */
	private static boolean installed = false;
	
	/**
	 * Synchronized so that two install calls cannot reserve spaces or seed data at the same time;
	 * the steps below must run in this order because each depends on the spaces and data created
	 * before it.
	 */
	public static synchronized void install(boolean groupResourceSpaces) throws Exception
	{
		// Marks the start in the log; the elapsed time since start is logged at the end.
		LOGGER.info("@@@@@ Going to intall Accounts !!! @@@@@");
		long start = System.currentTimeMillis();
		Collaboration collab = (Collaboration) BeanUtil.lookup("CollaborationBean");
		// In grouped mode the listed resource spaces become aliases of SYSTEM instead of getting
		// their own data spaces, while CLIENT is reserved on its own and the service-org spaces
		// are grouped separately.
		if (groupResourceSpaces)
		{
			String[] resourceSpaces = new String[]{AccountsService.Space.SYSTEM.getDefaultValue(),
					AccountsService.Space.IAMDB.getDefaultValue(),
					AccountsService.Space.AUDIT.getDefaultValue(),
					AccountsService.Space.PERSONALGROUP.getDefaultValue(),
					AccountsService.Space.CLOSEDACCOUNT.getDefaultValue(),
					AccountsService.Space.IAMSUB.getDefaultValue(),
					AccountsService.Space.OAUTH_SPACE.getDefaultValue(),
					AccountsService.Space.OAUTH_DEVICE.getDefaultValue(),
					AccountsService.Space.OAUTH_INTERNAL.getDefaultValue(),
					AccountsService.Space.OAUTH_MOBILEAPP.getDefaultValue(),
					AccountsService.Space.OAUTH_ORG.getDefaultValue(),
					AccountsService.Space.OAUTHZID.getDefaultValue(),
					AccountsService.Space.OAUTHMOBILEUSERDEVICE.getDefaultValue(),
					AccountsService.Space.OAUTHEXTORG.getDefaultValue(),
					AccountsService.Space.OAUTH_CUSTOM_SPACE.getDefaultValue()
					};
			// SYSTEM is both the main space and the first entry of the array, so it is reserved
			// before the others are associated with it.
			createSpace(collab, groupResourceSpaces, AccountsService.Space.SYSTEM.getDefaultValue(), resourceSpaces);
			collab.reserveDataSpace(AccountsService.Space.CLIENT.getDefaultValue());
			
			createServiceOrg(collab, groupResourceSpaces);
		}
		else
		{
			// Without grouping, every Space value is reserved in its own cluster through the
			// one-argument createSpace.
			createSpace(collab);
		}
		// Runs in both modes, after the spaces exist, so that service-org ids can be associated
		// with their resource spaces.
		associateServiceOrg(collab);
		// Makes the personal-group name resolve to the PERSONALGROUP space, and the next line does
		// the same for closed accounts.
		collab.associateDataSpaceName(AccountsService.Space.PERSONALGROUP.getDefaultValue(), AccountsConstants.PERSONAL_GROUP_SPACE, new String[0]);
		collab.associateDataSpaceName(AccountsService.Space.CLOSEDACCOUNT.getDefaultValue(), AccountsConstants.CLOSED_ACCOUNT, new String[0]);
		// Seed XML lives under conf/Accounts/data; each file's parent directory name chooses the
		// data space it is written to.
		File confDir = new File(Main.getConfPath() + "/Accounts/data");
		populateData(confDir);
		// Reloads configuration after seeding so that values written by the XML files take effect
		// before the DC data and keys are created.
		clearConfigurations();
		populateDCDatas();
		
        // Creates RSA key pairs for the default OAuth app group only when none exist yet.
        createRSAKeysForOAuth(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
		
		// Set last, so a failure in any earlier step leaves installed false and audit consumption
		// off.
		setInstalled(true);
		LOGGER.log(Level.INFO, "@@@@@ Accounts installation completed !!! Completed in {0}ms. @@@@@", (System.currentTimeMillis() - start));
	}

	private static void createSpace(Collaboration collab) throws Exception
	{
		// Iterates all Space values and reserves each one in the database of its own cluster.
		for (AccountsService.Space sp : AccountsService.Space.values())
		{
			try
			{
				// Spaces that already exist are skipped, so repeating an install does not reserve
				// them twice.
				if (!collab.dataSpaceExists(sp.getDefaultValue()))
				{
					collab.reserveDataSpace(sp.getDefaultValue(), sp.getClusterName().getDBName());
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception for Dataspace ...."+ sp.getDefaultValue(), e);
				// A failure on a space in the Default cluster aborts install; failures on other
				// clusters are only logged and the loop goes on.
				if(sp.getClusterName() == AccountsService.DBClusters.Default)
				{
					throw e;
				}
			}
		}
	}

	private static void createSpace(Collaboration collab, boolean groupResourceSpaces, String mainSpace, String[] resourceSpaces) throws Exception
	{
		// With grouping, the entry equal to mainSpace (ignoring case) is reserved and every other
		// entry is made an alias of it; without grouping each entry is reserved on its own.
		for(String resourceSpace : resourceSpaces)
		{
			if (groupResourceSpaces && !resourceSpace.equalsIgnoreCase(mainSpace))
			{
				LOGGER.log(Level.INFO, "Associating Dataspace `{0}` with `{1}` ....", new Object[]{resourceSpace, mainSpace});
				collab.associateDataSpaceName(mainSpace, resourceSpace, new String[0]);
			}
			else
			{
				LOGGER.log(Level.INFO, "Creating Dataspace `{0}` ....", resourceSpace);
				collab.reserveDataSpace(resourceSpace);
			}
		}
	}
	
	/**
	 * Reserves the service-org data spaces, grouped under SERVICEORG1 when groupResourceSpaces is
	 * true; install calls associateServiceOrg separately, so the final log line does not mean the
	 * association has happened.
	 */
	public static void createServiceOrg(Collaboration collaboration, boolean groupResourceSpaces) throws Exception
	{
		LOGGER.info("Going to reserve Service Org Dataspaces...");
		List<String> spaces = new ArrayList<String>();
		// Picks only the Space values flagged as service-org spaces, in enum order.
		for(AccountsService.Space sp : AccountsService.Space.values())
		{
			if(sp.isServiceOrg())
			{
				spaces.add(sp.getDefaultValue());
			}
		}
		String[] resourceSpaces = spaces.toArray(new String[spaces.size()]);
		createSpace(collaboration, groupResourceSpaces, AccountsService.Space.SERVICEORG1.getDefaultValue(), resourceSpaces);
		LOGGER.info("Going to associate Service Org ZAIDs to Dataspace...");
	}

	/**
	 * For each org type with details that are not a child org, aliases the org's zaid onto the
	 * resource space of that type; a failure for one type is logged with the zaid and the loop
	 * continues.
	 */
	public static void associateServiceOrg(Collaboration collaboration) throws Exception
	{
		for (AccountsConstants.OrgType sot : AccountsConstants.OrgType.values())
		{
			// Types without details for a db space return null and are skipped.
			AccountsInternalConst.OrgTypeDetail orgDetails = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgTypeForDbSpace(sot);
			if(orgDetails != null)
			{
			    if (!orgDetails.isChildorg())
	            {
	                String zaid = orgDetails.getZaid();
	                try
	                {
	                    collaboration.associateDataSpaceName(ServiceOrgUtil.getResourceSpace(sot.getType()), zaid, new String[0]);
	                }
	                catch (Exception e)
	                {
	                    LOGGER.log(Level.WARNING, zaid, e);
	                }
	            }
			}
		}
		LOGGER.info("Service Org ZAIDs / Dataspace installation completed.");
	}

	/**
	 * Creates the RSA keys for OAuth2 when the space has none yet.
	 * @param spaceId
	 */
	public static void createRSAKeysForOAuth(String spaceId)
	{
		// All failures, including key creation, are logged and swallowed, so install continues
		// without keys if this step fails.
		try
		{
			OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] oauthkeys = OAuthDBUtil.getOAuthKeyPair(spaceId);
			// Any non-null result, even an empty array, counts as keys already present and nothing
			// is created.
			if (oauthkeys != null)
			{
				return;
			}
			// two key pairs, expiring after 30 and 40 days
			for (int i = 0; i < 2; i++)
			{
				// The first factor is computed as int, for example 40 days gives 3,456,000
				// seconds, and multiplying by 1000L moves the math to long; doing the whole
				// product in int would overflow at about 2,147 million, whereas 40 days is
				// 3,456,000,000 ms.
				long expiresIn = (30 + (i * 10)) * 24 * 60 * 60 * 1000L;
				OAuthDBUtil.createRSAKeys(spaceId, expiresIn);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while creating rsa keys for spaces ", e);
		}

	}
	
	/**
	 * Clears cached configuration first so that initAccountsConf reads fresh values, then drops
	 * caches in other classes; appMap and iamServiceDomains are rebuilt lazily on next use, while
	 * the CRM lists and the state list are not reset here.
	 */
	public static void clearConfigurations()
	{
		AuditUtil.setDisableResourcePattern(null);
		CSUtil.clearStatement();
		AccountsConfiguration.clearConfiguration();
		AppConfiguration.clearAllConfiguration();
		// Rebuilds REST properties, cookie domain, bcrypt rounds, static JS and CSS tags,
		// languages and DC configuration from the freshly cleared configuration.
		initAccountsConf();
		SignUp.refreshRegistrationIPS();
		// Forces getApp and getAllApps to reload apps on their next call.
		appMap = null;
		iamServiceDomains = null;
		OAuthScope.clearScopeCache();
		OAuthMobileSSOUtil.clearMobileAudienceCache();
		UserAuditTaskRunnableUpdater.clearDisabledAccountAuditZIDPatternCache();
		AccountsSetup.getInstance().clearCache();
		CSUtil.clearSoidTypeCache();
		MemCacheInternalUtil.initConstants();
		SendSMTPMail.reInitSMTPProperties();
		PhoneBridgeImplementation.clearClientIDCache();
		OAuthUserAction.clearPublicCertificates();
	}
	
	/**
	 * Directory that updateTemplates reads its template files from; the file name is the template
	 * name plus ".tpl".
	 */
	private static File screenDir = null;
	
	/**
	 * Walks root recursively and, from each XML file, posts the configuration rows and roles that
	 * belong to appName; root must be an existing directory, since listFiles returns null
	 * otherwise.
	 */
	public static void populateApp(File root, String appName)
	{
	    File[] files = root.listFiles();
	    for (File f : files)
	    {
	    	if (f.isDirectory())
	    	{
	    		// Subdirectories are walked depth-first before the name check.
	    		populateApp(f, appName);
	    	}
	    	if (f.getName().endsWith(".xml"))
            {
                try
                {
                	// Turns ZID generation suspension on before the XML is converted, so that ids
                	// present in the file are used as written.
                	ZIDGenerationHandler.setSuspension(Boolean.TRUE);
                    DataObject dObj = Xml2DoConverter.transform(f.toURI().toURL(), false);
                    // Takes only configuration rows whose APP_NAME matches appName, so one XML
                    // file may carry data for several apps.
                    Iterator<Row> confRows = dObj.getRows(AppResource.RESOURCE.CONFIGURATION.sqlname(), new Criteria(Column.getColumn(AppResource.RESOURCE.APP.sqlname(), AppResource.RESOURCE.APP.APP_NAME.column()), appName, 0, false));
                    
                    AppResource.ConfigurationURI confURI = AppResource.getConfigurationURI(appName);
                    while (confRows.hasNext())
                    {
                    	Row cnfRow = confRows.next();
	                	try
	                    {
							// Converts the DB row into a Configuration message and posts it; a
							// failing row is logged with its content and does not stop the
							// remaining rows.
							AppResourceProto.App.Configuration.Builder cnB = AppResourceProto.App.Configuration.newBuilder().mergeFrom(DBUtil.getMessage(AppResource.RESOURCE.CONFIGURATION.table(), cnfRow, confURI, null));
	                		confURI.POST(cnB.build());
	                    }
	                    catch (Exception resEx)
	                    {
	                        LOGGER.log(Level.SEVERE, null, resEx);
	                        LOGGER.log(Level.SEVERE, "Exception row :: {0}", cnfRow);
	                    }
                    }
                    
                    // Roles are collected first and posted in one batch after all rows are read.
                    Iterator<Row> appRoleRows = dObj.getRows(AppResource.RESOURCE.ROLE.sqlname(), new Criteria(Column.getColumn(AppResource.RESOURCE.APP.sqlname(), AppResource.RESOURCE.APP.APP_NAME.column()), appName, 0, false));
                    List<AppResourceProto.App.Role> roles = new ArrayList<AppResourceProto.App.Role>();
                    while (appRoleRows.hasNext())
                    {
                    	Row roleRow = appRoleRows.next();
                    	AppResourceProto.App.Role.Builder roleB = AppResourceProto.App.Role.newBuilder();
                    	roleB.setZarid((String)roleRow.get(AppResource.RESOURCE.ROLE.ZARID.column())).setRoleName((String)roleRow.get(AppResource.RESOURCE.ROLE.ROLE_NAME.column()));
                    	roles.add(roleB.build());
                    }
                    // Files with no roles for this app skip the POST.
                    if(roles.size() > 0)
                    {
                    	AppResource.getRoleURI(appName).POST(roles.toArray(new AppResourceProto.App.Role[roles.size()]));
                    }
                }
                catch (Exception e)
                {
                    // A failure while reading or converting a file is logged and the walk
                    // continues with the next file.
                    LOGGER.log(Level.SEVERE, null, e);
                }
            }
	    }
	}

    /**
     * Seeds persistence from XML files under root; a files.list file in the directory replaces the
     * directory listing with its ordered entries, so entries not named there are not processed.
     */
    public static void populateData(File root) throws Exception
    {
        File[] files = root.listFiles();
        for (File f : files)
        {
        	// Any name ending in "files.list" triggers the reordering; the listed paths are
        	// resolved against the directory holding the list and must include at least one name.
        	if(f.getName().endsWith("files.list"))
        	{
        		LOGGER.log(Level.INFO, "Ordered List of Files available : {0}", f.getName());
        		files = getOrderedFileList(f.getAbsolutePath(), f.getParentFile().getAbsolutePath()).toArray(new File[0]);
        	}
        }
        for (File f : files)
        {
            if (f.isDirectory())
            {
                // Directories recurse, and each subdirectory can have its own files.list.
                populateData(f);
            }
            if (f.getName().endsWith(".xml"))
            {
                try
                {
                    DataObject dObj = Xml2DoConverter.transform(f.toURI().toURL(), false);
                    // Wraps the converted object so the extended DB functions and persistence
                    // below work on the accounts data object type.
                    dObj = new AccountsDataObject(dObj);
                    // Suspension is set for the save and always turned off again in the finally
                    // block, even when persistence fails.
                    ZIDGenerationHandler.setSuspension(Boolean.TRUE);
                    // Pre-POST functions run before the write and post-action functions after it,
                    // in the same order a REST POST would use.
                    ExtendedDBFunctionsHandler.applyExtendedDBFunctions(Transferer.Method.POST, dObj);
                    // The parent directory name is the data space, so data/system/a.xml is written
                    // to the "system" space.
                    DBUtil.addToPersistence(f.getParentFile().getName(), dObj);
                    ExtendedDBFunctionsHandler.applyExtendedDBPostActionFunctions(Transferer.Method.POST, dObj, null);
                }
                catch (Exception e)
                {
                    // A failing file is logged and the next file is processed; the method itself
                    // throws only on errors outside this block.
                    LOGGER.log(Level.SEVERE, null, e);
                }
                finally {
                	ZIDGenerationHandler.setSuspension(Boolean.FALSE);
                }
            }
        }

    }
    
    /**
     * Reads a UTF-8 list of relative names and returns them as files under path; returns null when
     * the list yields no names or cannot be read.
     */
    public static List<File> getOrderedFileList(String listFileName, String path)
    {
    	BufferedReader reader = null;
    	FileInputStream fis = null;
    	try
    	{
    		List<File> orderedFileList = new ArrayList<File>();
    		fis = new FileInputStream(listFileName);
    		reader = new BufferedReader(new InputStreamReader(fis, AccountsConstants.CharacterEncoding.UTF_8.getValue()));
    		String line = null;
    		// reading stops at the first empty line
    		while ((line=reader.readLine())!=null && line.length()>0) {
    			orderedFileList.add(new File(path + "/" + line));
    		}
    		
    		if(orderedFileList.size() > 0)
    		{
    			return orderedFileList;
    		}
    	}
    	catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, null, e);
		}
    	finally
		{
			// Both the reader and the underlying stream are closed; close failures are logged at
			// FINE and ignored.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception re)
				{
					LOGGER.log(Level.FINE, null, re);
				}
			}
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception re)
				{
					LOGGER.log(Level.FINE, null, re);
				}
			}
		}
    	return null;
    }
    
    /**
     * Loads all apps and swaps in a new case-insensitive map by name; on failure or a null result
     * appMap keeps its previous value.
     */
    private static void initApps()
    {
    	try
    	{
    		AppResourceProto.App[] apps = (AppResourceProto.App[]) RestProtoUtil.getAllMessages(AppResource.getAppURI());
    		if (apps != null)
    		{
    			// The map is filled completely before it is assigned, so readers see either the
    			// old map or the full new one.
    			CaseInsensitiveKeyMap<String, AppResourceProto.App> map = new CaseInsensitiveKeyMap<String, AppResourceProto.App>(apps.length);
    			for(AppResourceProto.App app : apps)
    			{
    				map.put(app.getAppName(), app);
    			}
    			appMap = map;
    		}
    	}
    	catch(Exception rex)
    	{
    		LOGGER.log(Level.SEVERE, rex.getMessage(), rex);
    	}
    }
    
    /**
     * Case-insensitive app name to App, built by initApps; null means not loaded or cleared by
     * clearConfigurations.
     */
    private static CaseInsensitiveKeyMap<String, AppResourceProto.App> appMap = null;
    /**
     * Template file extension; the template methods use the ".tpl" literal directly.
     */
    private static final String SCREEN_EXTENSION = ".tpl";
    
    /**
     * Returns null for a null name, otherwise looks the app up ignoring case; the first call loads
     * all apps.
     */
    public static AppResourceProto.App getApp(String appName)
    {
    	if (appName == null)
    	{
    		return null;
    	}
    	// This check is not synchronized, so concurrent first callers may each run initApps; each
    	// builds its own map and the last assignment wins.
    	if (appMap == null)
    	{
    		initApps(); 
    	}
    	AppResourceProto.App app = appMap.get(appName);
    	return app;
    }
    
    /**
     * Returns the values view of the current map, loading apps first when needed.
     */
    public static Collection<AppResourceProto.App> getAllApps()
    {
    	if (appMap == null)
    	{
    		initApps(); 
    	}
    	return appMap.values();
    }
    
    /**
     * Synchronized so concurrent first callers do not both build the list; when no apps are
     * returned the field stays null and the next call retries.
     */
    private static synchronized void initIAMServiceDoamins()
    {
    	try
    	{
    		AppResourceProto.App[] apps = (AppResourceProto.App[]) RestProtoUtil.getAllMessages(AppResource.getAppURI());
    		if (apps != null && apps.length > 0)
    		{
    			iamServiceDomains = new ArrayList<String>(apps.length);
    			for (AppResourceProto.App app : apps)
    			{
    				// The domain is taken from each app's default subdomain; null apps and apps
    				// whose domain is empty are skipped.
    				String appDomain = (app != null) ? getDomain(app.getDefaultSubDomain()) : null;
    				if (isValid(appDomain))
    				{
    					iamServiceDomains.add(appDomain.toLowerCase());
    				}
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		LOGGER.log(Level.WARNING, "Exception while initializing IAM service domain", e);
    	}
    }
    
    /**
     * False for a null or empty input; otherwise compares lower-cased, so "Foo.TEST" matches a
     * registered "foo.test".
     */
    public static boolean isIAMRegisteredDomain(String serviceDomain)
    {
    	if(!isValid(serviceDomain))
    	{
    		return false;
    	}
    	// Loads the registered domains on first use; if loading finds nothing, the null check
    	// below makes the answer false.
    	if(iamServiceDomains == null)
    	{
    		initIAMServiceDoamins();
    	}
    	return iamServiceDomains != null && iamServiceDomains.contains(serviceDomain.toLowerCase());
    }
    
    /**
     * Returns appName only when it is non-empty and names a known app; otherwise returns
     * "AaaServer".
     */
    public static String getAppName(String appName)
    {
    	return IAMUtil.isValid(appName) && (getApp(appName) != null) ? appName : "AaaServer";
    }
    
    /**
     * Builds the https URL of the app's home page.
     */
    public static String getAppURL(String appName)
    {
    	return getAppURL(Util.getApp(appName), true);
    }
	
	//////////////////////////Common Utils
	public static String getAppURL(String appName, String redirectUrl)
    {
        // An empty name falls back to "AaaServer", and an unknown name falls back to the AaaServer
        // app below.
        if (!IAMUtil.isValid(appName)) {
			appName = "AaaServer";
		}
        App app=getApp(appName);
        return getAppURL((app!=null ? app : getApp("AaaServer")),redirectUrl); 
    }

    /**
     * An absolute redirect URL starting with http is returned unchanged; a relative one is
     * appended as a path to the app's https URL; an empty one gives the app's home page.
     */
    public static String getAppURL(App app, String redirectUrl)
    {
        if(IAMUtil.isValid(redirectUrl))
        {
            return (AccountsUtil.startsWithHttp(redirectUrl) ? redirectUrl : getAppURL(app, true, redirectUrl ));
        }
        return getAppURL(app, true);
    }
	
	/**
	 * Loads templates.yml once under the class lock and keeps its "mail_subject" section; a
	 * missing file is logged and the cache stays null, so the next call retries.
	 */
	public static synchronized void initTemplateSubjectCache()
    {
        try
        {
            if (templateSubjectCache == null)
            {
                Yaml yaml = new Yaml();
                Map<String, Map<String,String>> templateCache = (Map) yaml.load(new FileInputStream(Main.getConfPath() + "/Accounts/templates.yml"));
                if (templateCache != null)
                {
                    templateSubjectCache = templateCache.get("mail_subject");
                }
            }
        }
        catch (FileNotFoundException e)
        {
            LOGGER.log(Level.WARNING, null, e);
        }
    }
    
    /**
     * Returns the mail subject for a template name, or null when templates.yml is missing or has
     * no entry for it.
     */
    public static String getTemplateSubject(String tplName)
    {        
        if (templateSubjectCache == null)
        {
            initTemplateSubjectCache();            
        }
        if (templateSubjectCache != null)
        {
            return templateSubjectCache.get(tplName);
        }
        return null;
    }
    
    /**
     * Syncs .tpl files into the app's templates: creates those missing and replaces those whose
     * file is newer than the stored copy; names are matched ignoring case.
     */
    public static void populateCustomTemplates (File[] files, String appName)
    {
        try
        {
            // Existing templates are indexed by lower-cased name, so "Welcome.tpl" matches a
            // stored "welcome".
            App.AppTemplate[] tplArray = AppResource.getAppTemplateURI(appName).GETS();
            Map<String, App.AppTemplate> tplList = new HashMap();
            if (tplArray != null)
            {
                for (App.AppTemplate tpl : tplArray)
                {
                    tplList.put(tpl.getTemplateName().toLowerCase(), tpl);
                }
            }
            // The whole loop is inside one try, so an exception on one file stops processing of
            // the files after it.
            for (File f : files)
            {
                String tplName = f.getName();
                if (tplName.endsWith(".tpl"))
                {
                    // Strips the extension: "Welcome.tpl" becomes "Welcome", looked up as
                    // "welcome".
                    tplName = tplName.substring(0, tplName.lastIndexOf(".tpl"));
                    App.AppTemplate tpl = tplList.get(tplName.toLowerCase());
                    if (tpl == null)
                    {
                        String html = loadAsString(f.getPath());
                        App.AppTemplate.Builder templateBuilder = App.AppTemplate.newBuilder().setTemplate(html).setTemplateName(tplName);
                        String templateSubject = getTemplateSubject(tplName);
                        // A template with a subject in templates.yml is stored as a mail template
                        // with that subject; others are stored without a type.
                        if(isValid(templateSubject))
                        {
                            templateBuilder.setTemplateType(AccountsInternalConst.Template.MAIL.getTemplateType())
                                            .setMailTemplateProps(App.AppTemplate.MailTemplateProps.newBuilder().setSubject(templateSubject));
                        }
                        LOGGER.log(Level.INFO, "Creating a new template TemplateName : {0} FilePath : {1}", new Object[]{tplName, f.getPath()});
                        AppResource.getAppTemplateURI(appName).POST(templateBuilder.build());
                    }
                    else
                    {
						// Updates only when the file's modification time in milliseconds is later
						// than the stored modified time, so unchanged files cost no write.
						if( f.lastModified() > tpl.getModifiedTime())
						{
                            String html = loadAsString(f.getPath());
                            App.AppTemplate.Builder template = App.AppTemplate.newBuilder().setTemplate(html).setTemplateName(tplName);
                            String templateSubject = getTemplateSubject(tplName);
                            App.AppTemplate.MailTemplateProps.Builder mailTemplateBuilder = App.AppTemplate.MailTemplateProps.newBuilder();
                            if(isValid(templateSubject))
                            {
                                mailTemplateBuilder.setSubject(templateSubject);
                                template.setTemplateType(AccountsInternalConst.Template.MAIL.getTemplateType());
                            }
                            LOGGER.log(Level.INFO, "Updating the template TemplateName : {0} FilePath : {1}", new Object[]{tplName, f.getPath()});
                            AppResource.getAppTemplateURI(appName, tplName).PUT(template.build());
                            // The mail properties are always written on update, with an empty
                            // builder when no subject exists for the template.
                            AppResource.getMailTemplatePropsURI(appName, tplName).PUT(mailTemplateBuilder.build());
						}
                    }
                }
                else
                {
                    // Files without the .tpl extension are logged and skipped.
                    LOGGER.log(Level.WARNING, "Invalid file extension : {0}", tplName);
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Error in updating template ::: ", e);
        }
    }
    
    /**
     * Syncs one template file from screenDir into the reference account: creates it when missing,
     * replaces it when the file is newer than the stored copy; errors are logged.
     */
    public static void updateTemplates (String templateName)
    {
        try
        {
            File file = new File(screenDir+"/"+templateName+".tpl");
			// The template is looked up by name under fixed reference account and zaaid ids.
			AccountsProto.Account.AppAccount.Template tpl = Accounts.getTemplateURI("referenceaccount", "referencezaaid", templateName).GET();
            if (tpl == null)
            {
                String html = loadAsString(file.getPath());
                tpl = AccountsProto.Account.AppAccount.Template.newBuilder().setTemplateHtml(html).setTemplateName(templateName).build();
                LOGGER.log(Level.FINE,"Creating a new template TemplateName : {0} FilePath : {1}", new Object[]{templateName,file.getPath()});
				Accounts.getTemplateURI("referenceaccount", "referencezaaid").POST(tpl);
            }
			else
			{
				// Compares the file's modification time with the stored modified time, as
				// populateCustomTemplates does.
				if( file.lastModified() > tpl.getModifiedTime())
				{
					LOGGER.log(Level.INFO,"Template updated...");
					String html = loadAsString(file.getPath());
					tpl = AccountsProto.Account.AppAccount.Template.newBuilder().setTemplateHtml(html).setTemplateName(templateName).build();
					LOGGER.log(Level.FINE,"Updating the template TemplateName : {0} FilePath : {1}", new Object[]{templateName, file.getPath()});
					Accounts.getTemplateURI("referenceaccount", "referencezaaid", tpl.getTemplateName()).PUT(tpl);
				}
			}
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Error in updating template ::: ", e);
        }
	} 
    
    /**
     * Loads DC secret keys and listeners from conf/Accounts/dc_data.json when its Result is
     * "success", then generates a certificate pair whether or not that file exists; every failure
     * is logged and swallowed.
     */
    private static void populateDCDatas()
    {
        try
        {
            File jsonFile = new File(Main.getConfPath()+"/Accounts/"+"dc_data.json");
            if(jsonFile.exists())
            {
                JSONObject job = new JSONObject(Util.loadAsString(Main.getConfPath()+"/Accounts/"+"dc_data.json"));
                // Any other Result value, or a missing one, skips both arrays.
                if(job.has("Result") && "success".equals(job.getString("Result")))
                {
                    if(job.has("Secret_Key"))
                    {
                        try
                        {
                            // Each entry is a JSON string merged into a SecretKey builder and
                            // stored under the system space by its key label; a bad entry is
                            // logged and the rest still load.
                            JSONArray skjarr = job.getJSONArray("Secret_Key");
                            for(int j=0;j<skjarr.length();j++)
                            {
                                try
                                {
                                    AccountsProto.Account.SecretKey.Builder sk = AccountsProto.Account.SecretKey.newBuilder();
                                    JsonFormat.merge(skjarr.getString(j), sk);
                                    Accounts.getSecretKeyURI("system", sk.getKeyLabel()).POSTONPUT(sk.build());
                                }
                                catch(Exception e) 
                                { 
                                    LOGGER.log(Level.WARNING,null,e);
                                }
                            }
                        }   
                        catch(Exception e)
                        {
                            LOGGER.log(Level.WARNING,null,e);
                        }
                    }
                    
                    // The key is spelled "Listner" in the file format read here; each entry
                    // becomes a Listener stored under its name.
                    if(job.has("Listner"))
                    {
                        try
                        {
                            JSONArray skjarr = job.getJSONArray("Listner");
                            for(int j=0;j<skjarr.length();j++)
                            {
                                try
                                {
                                    SystemResourceProto.Listener.Builder sk = SystemResourceProto.Listener.newBuilder();
                                    JsonFormat.merge(skjarr.getString(j), sk);
                                    SystemResource.getListenerURI(sk.getName()).POSTONPUT(sk.build());
                                }
                                catch(Exception e) 
                                { 
                                    LOGGER.log(Level.WARNING,null,e);
                                }
                            }
                        }   
                        catch(Exception e)
                        {
                            LOGGER.log(Level.WARNING,null,e);
                        }
                    }
                }
            }
            else
            {
                LOGGER.log(Level.INFO,"Null DC data");
            }
            ///////////zac cert genrate
            try{
                // The returned list holds the public key at index 0 and the private key at index
                // 1.
                List<String> certKeys = com.adventnet.iam.internal.Util.generateCertificate();
                String pubkey = certKeys.get(0),prikey = certKeys.get(1);
                // The public key is stored as the secret key labeled ZAC_SECRET_KEY, with validity
                // period -1 and algorithm "EXPORTED".
                AccountsProto.Account.SecretKey s = AccountsProto.Account.SecretKey.newBuilder().setKeyLabel("ZAC_SECRET_KEY").setValidityPeriod(-1).setSecretKey(ByteString.copyFrom(pubkey.getBytes())).setKeyLength(256).setKeyAlgorithm("EXPORTED").build();
                // The X-Migration-Mode header is sent with this POST.
                RestProtoUtil.POST(Accounts.getSecretKeyURI("referenceaccount").addHeader("X-Migration-Mode", "true"),s);
                try
                {
                    String outPath = Main.getConfPath()+"/Accounts/zac_communicationkey.der";
                    // The private key text is Base64-decoded and written as raw bytes to
                    // zac_communicationkey.der in the configuration directory, replacing any
                    // existing file.
                    Files.write(Paths.get(outPath),  DatatypeConverter.parseBase64Binary(prikey) );
                } catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            catch(Exception e) 
            { 
                LOGGER.log(Level.WARNING,null,e);
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,null,e);
        }
    }

	/**
	 * Reads a whole file into one buffer and decodes it as UTF-8; open and read errors propagate
	 * to the caller, while close errors are logged at FINE.
	 */
	public static String loadAsString(String filePath) throws Exception
    {
        FileChannel fc = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(filePath);
            fc = fis.getChannel();
            // The channel size is cast to int, so files must be smaller than 2 GB.
            ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
            fc.read(bb);
            return (new String(bb.array(), AccountsConstants.CharacterEncoding.UTF_8.getValue()));
        }
        finally
        {
            try
            {
                if(fis!=null)
                {
                    fis.close();
                }
            }
            catch(Exception ioe)
            {
                LOGGER.log(Level.FINE, null, ioe);
            }

            try
            {
                if(fc!=null)
                {
                    fc.close();
                }
            }
            catch(Exception ioe)
            {
                LOGGER.log(Level.FINE, null, ioe);
            }
        }
    }
    
    /**
     * Same reading steps as loadAsString but returns the raw bytes without decoding.
     */
    public static byte[] loadAsBytes(String filePath) throws Exception
    {
        FileChannel fc = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(filePath);
            fc = fis.getChannel();
            ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
            fc.read(bb);
            return (bb.array());
        }
        finally
        {
            try
            {
                if(fis!=null)
                {
                    fis.close();
                }
            }
            catch(Exception ioe)
            {
                LOGGER.log(Level.FINE, null, ioe);
            }

            try
            {
                if(fc!=null)
                {
                    fc.close();
                }
            }
            catch(Exception ioe)
            {
                LOGGER.log(Level.FINE, null, ioe);
            }
        }
    }
	
	/**
	 * Joins the parts with the platform separator: on Unix (true, "a", "b") builds "/a/b/" and
	 * drops the final separator to give "/a/b"; a null array returns null.
	 */
	public static String getAsSystemFilePath(boolean fromRoot,String ... strings)
    {
        if(strings==null)
        {
            return null;
        }
        String filePath = (fromRoot ? File.separator : "");
        for(String iter:strings)
        {
            filePath = filePath+iter+File.separator;
        }
        // Removing the last character requires at least one part when fromRoot is false; with
        // fromRoot true and no parts the result is the empty string.
        return filePath.substring(0, filePath.length()-1);
    }
    
    /**
     * Renders templateName from directory filePath with json as the data model; returns null for
     * null or empty json, an empty path, or a template or IO failure.
     */
    public static String renderTemplate(Configuration config, JSONObject json, String filePath, String templateName)
    {
        if(json==null || json.length()==0 || !isValid(filePath))
        {
            return null;
        }
        try
        {
            // This changes the template directory of the caller's Configuration, and the setting
            // stays after the call.
            config.setDirectoryForTemplateLoading(new File(filePath));
            StringWriter sw = new StringWriter();
            config.getTemplate(templateName).process(json, sw);
            return sw.toString();
        }
        catch(IOException | TemplateException e)
        {
            LOGGER.log(Level.WARNING,null,e);
        }
        return null;
    }

    /**
     * Converts an Integer (1 is true), a String ("1" or "true") or a Boolean to a boolean;
     * returns defaultValue for null.
     */
    public static boolean getBoolean(Object b, boolean defaultValue)
    {
        // Worked cases: Integer 2 gives false, "TRUE" gives true, Long 1 falls to
        // parseBoolean("1") and gives false, and Boolean.FALSE gives false.
        if (b == null) {
            return defaultValue;
        }
        if (b instanceof Integer) {
            int i = (Integer)b;
            return i == 1;
        } else if(b instanceof String && ( b.toString().equals("1") ||  b.toString().equalsIgnoreCase("true") )) {
            return true;
        } else if (b instanceof Boolean) {
            return (Boolean)b;
        } else {
            // Objects of other types are judged by their toString text, so only text equal to
            // "true" ignoring case gives true.
            return Boolean.parseBoolean(b.toString());
        }
    }
    
    /**
     * Fixed service name used throughout this class as the fallback app.
     */
    public static String getIAMServiceName()
    {
        return "AaaServer";
    }
    
    /**
     * Returns the key unchanged; no lookup happens here.
     */
    public static String getLocalizedValueForI18nKey(String string)
    {
        return string;
    }
    
    /**
     * Only null and "" are invalid; whitespace such as "  " counts as valid.
     */
    public static boolean isValid(String valid)
    {
        if((valid != null && !valid.isEmpty()))
        {
            return true;
        }
        return false;
    }

	/**
	 * Rejects null, blank after trimming, and the exact text "null"; "NULL" passes because the
	 * comparison is case-sensitive.
	 */
	public static boolean isValidString(String valid)
	{
		return (valid != null && !valid.trim().isEmpty() && !"null".equals(valid));
	}
    
    /**
     * Upper-case hex digits, so output uses "A" to "F".
     */
    private static char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    /**
     * Returns two upper-case hex digits per byte, for example {0x0A, (byte)0xFF} gives "0AFF", and
     * null for a null array.
     */
    public static String bytesToHexaDecimal(byte[] message)
    {
        if(message == null)
        {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<message.length;i++)
        {
            // Masking with 0xff turns a negative byte such as -1 into 255; without it, -1 >> 4
            // stays -1 and the table index would be out of range.
            int curByte = message[i] & 0xff;
            buffer.append(hexChars[curByte >> 4]);
            buffer.append(hexChars[curByte&0x0F]);
        }
        return buffer.toString();
    }
    
    /**
     * Casts each byte to a char; a negative byte such as (byte)0xE9 sign-extends to U+FFE9, so the
     * result matches the bytes only for ASCII input.
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder stringBuffer= new StringBuilder();
        for (byte c : bytes) {
            stringBuffer.append((char) c);
        }
        return stringBuffer.toString();
    }
	
	/**
	 * Splits on commas with no trimming: "a, b" gives "a" and " b", "a,b," gives two items because
	 * trailing empty strings are dropped, and null gives an empty array.
	 */
	public static Object[] getArray(String stringWithCommas)
	{
		if(stringWithCommas != null)
		{
			return stringWithCommas.split(",");
		}
		return new Object[0];
	}
	/**
	 * Reads UTF-8 lines and joins them with no separator, stopping at the first empty line, so
	 * "a\nb\n\nc" gives "ab"; an IO error returns null.
	 */
	public static String getAsString(InputStream is)
    {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(is, AccountsConstants.CharacterEncoding.UTF_8.getValue()));
            for(String eachLine = reader.readLine();eachLine!=null && !"".equals(eachLine);eachLine = reader.readLine())	
            {
                sb.append(eachLine);
            }
            return sb.toString();
        }	
        catch(IOException ex)
        {
            LOGGER.log(Level.WARNING, null,ex);
        }
        finally
        {
            // Closing the reader also closes the stream passed in, so the caller cannot reuse it.
            if (reader != null)
            {
                try 
                {
                    reader.close();
                } 
                catch (IOException ex) 
                {
                    LOGGER.log(Level.FINE, null,ex);
                }
            }
        }
        return null;
    }

	public static String getDomain(String completeURL)
    {
        return IAMUtil.getDomain(completeURL);
    }
	
	/**
	 * Mails an alarm to the configured alert picker, if one is set.
	 */
	public static void sendAlarm(String subject, String info)
	{
		// The mail goes from the configured admin address to the alert picker, with the subject
		// followed by " ALARM @ " and the domain of the IAM URL.
		String alertPicker = (String) AccountsConfiguration.ALERT_PICKER.getValue();
		if(alertPicker == null || "".equals(alertPicker))
		{
			return;
		}
		
		String url = IAMUtil.getDomain(com.adventnet.iam.internal.Util.getIAMURL());
		SendMail.sendMAIL((String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(), alertPicker, subject+" ALARM @ "+url, info);
	}
	
	/**
	 * Mails an alert about an unauthorised API call, choosing recipients from the service's alert
	 * picker, its IAMServiceAdmin users and the support address, and returns without mailing when
	 * no recipient can be found.
	 */
	public static void sendUnAuthorizedAPIAccessAlert(boolean isBlocked, String sig, boolean isOurAgent) throws ResourceException 
	{
		String currentService = InvokerUtil.getRequestServiceName();
		// For calls through our own agent, the alert targets the AaaServer service and copies
		// support; otherwise it targets the calling service and copies the global alert picker.
		String serviceName = isOurAgent ? "AaaServer" : currentService;
		String message = null;
		String subject = null;
		
		String support = (String) AccountsConfiguration.INTERNAL_SUPPORT_EMAILID.getValue();
		String cc = isOurAgent ? support : (String) AccountsConfiguration.ALERT_PICKER.getValue();
		
		// The alert picker configured for the target service is the first choice of recipient.
		String to = AppConfiguration.getConfiguration(serviceName, AccountsConfiguration.ALERT_PICKER.getConfigName(), null);
		String serviceAdmins = "";
		
		// Users holding the IAMServiceAdmin system role on the target service are gathered as
		// additional recipients.
		AppResourceProto.App.AppSystemRole.UserSystemRoles[] roles = AppResource.getUserSystemRolesURI(serviceName, "IAMServiceAdmin").GETS();
		if(roles != null && roles.length > 0) {
			ArrayList<Long> arrayList = new ArrayList<Long>();
			for(AppResourceProto.App.AppSystemRole.UserSystemRoles role : roles) {
				arrayList.add(IAMUtil.getLong(role.getZuid()));
			}
			List<UserEmail> primaryEmails = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmails(arrayList.toArray(new Long[0]));
			if(primaryEmails != null && primaryEmails.size() > 0) {
				for(UserEmail ue : primaryEmails) {
					// Only the local part of each primary email is kept, with the staff mail
					// domain appended and a trailing comma; null entries add nothing.
					serviceAdmins += ue != null ? ue.getEmailId().split("@")[0]+"@staff.example,":"";
				}
				// drop the trailing comma
				if(!serviceAdmins.isEmpty()) {
					serviceAdmins = serviceAdmins.substring(0, serviceAdmins.length()-1);
				}
			}
		}
		
		// Resolution: with admins and a configured recipient, admins join the copy list; with
		// admins only, they become the recipient; with neither, the copy list moves to the
		// recipient. Example: to unset, admins "a,b", cc "x" gives to "a,b" and cc "x"; to "t",
		// admins "a", cc "x" gives to "t" and cc "x,a".
		if(isValid(serviceAdmins)) {
			if(isValid(to)) {
				cc += IAMUtil.isValid(cc) ? ","+serviceAdmins : serviceAdmins;
			}
			else {
				to = serviceAdmins;
			}
		}
		else if(!isValid(to)){
			to = cc;
			cc = "";
		}

		// Nothing is sent when no recipient remains; the problem is logged with the method
		// signature.
		if(!IAMUtil.isValid(to)) {
			LOGGER.log(Level.WARNING, "Problem while sending alert mail to {0} Service about UnAuthorised IAM API access due to inValid mail TO address - API Invoked from {1} service. Method Signature :: {2}, isBlocked ? {3}", new Object[]{serviceName, currentService, sig, isBlocked});
			return;
		}
		
		String deploString = null;
		// The deployment name from configuration is used when set; otherwise the upper-cased DC
		// location is.
		if((deploString = AccountsConfiguration.getConfiguration("localzoho.deployment.name", null)) == null) {
			deploString = DCLUtil.getLocation().toUpperCase();
		}
		
		// Blocked calls get a "has been blocked" subject and body, and, for calls not made through
		// our agent, support is added to the copy list.
		if(isBlocked) {
			subject = "[IAM-ALERT] UnAuthorised IAM API has been blocked for "+currentService+(isOurAgent ? " service using our IAM-Instance in " : " service in ")+deploString+" DC";
			
			message = "Hi Team,<br><br> We have blocked the api with this(<b>"+sig+"</b>) signature for <b>"+currentService+(isOurAgent ? "</b> service <b>using our IAM-Instance</b>." : "</b> service.");
			
			message += isOurAgent ? "<br><b>IAM Cart team</b>, kindly co-ordinate with developer that <b>mentioned signature</b> is used in <b>IAM Agent</b>. If used, then <b>allow this method</b> via <b>Accounts-AOC panel</b> for <b>AAAserver</b> Service.<br><br>Note: If not used in our code base, then service team might be using <b>IAM-Instance</b> need to check with them." : "<br>Please send a mail to <a href=\"mailto:"+support+"\">IAM support</a> or reply to this mail with below detail."
			+ "<br>what's the usecase of yours to use the above metioned api.";
			
			message += "<br><br>Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is auto-generated from Zoho Accounts.<br><br>";
			
			if(!isOurAgent) {
				cc += IAMUtil.isValid(cc) ? ","+support : support;
			}
		}
		else {
			subject = "[IAM-ALERT] UnAuthorised IAM API access from "+currentService+(isOurAgent ? " service using our IAM-Instance in " : " service in ")+deploString+" DC";
			message = "Hi Team,<br><br> We have noticed that, api with this(<b>"+sig+"</b>) signature is been used from <b>"+currentService+(isOurAgent ? "</b> service <b>using our IAM-Instance</b>." : "</b> service.");

			message += isOurAgent ? "<br><b>IAM Cart team</b>, kindly co-ordinate with developer that <b>mentioned signature</b> is used in <b>IAM Agent</b>. If used, then <b>allow this method</b> via <b>Accounts-AOC panel</b> for <b>AAAserver</b> Service.<br><br>Note: If not used in our code base, then service team might be using <b>IAM-Instance</b> need to check with them." : "<br>Please send a mail to <a href=\"mailto:"+support+"\">IAM support</a> or reply to this mail with below detail."
			+ "<br>what's the usecase of yours to use the above metioned api.";

			message += "<br><br>Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is auto-generated from Zoho Accounts.<br><br>";
		}

		// In a named local deployment the staff mail domain in both lists is swapped for the staff
		// test domain, so alerts do not reach production inboxes.
		if((String) AccountsConfiguration.getConfiguration("localzoho.deployment.name", null) != null) {
			to = to.replace("staff.example", "stafftest.example");
			cc = cc.replace("staff.example", "stafftest.example");
		}
		LOGGER.log(Level.INFO, "Sending alert mail to {0} Service about UnAuthorised IAM API access - API Invoked from {1} service. Method Signature :: {2}, isBlocked ? {3}.", new Object[]{serviceName, currentService, sig, isBlocked});
		// Sent from the configured admin address, with support passed as the fourth address
		// argument.
		SendMail.sendMAIL((String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(), to, cc, support, subject, message);
	}
	
	/**
	 * Returns the local host's IP address as text, or "localhost" when the host name cannot be
	 * resolved.
	 */
	public static String getLocalHost()
	{
		String localhost = null;
		try
		{
			localhost = InetAddress.getLocalHost().getHostAddress();	// No I18N
			
		}
		catch(UnknownHostException ex)
		{
			LOGGER.log(Level.FINE, null, ex);
			localhost = "localhost";	// No I18N
		}
		return localhost;
	}
	
	/**
	 * Reads the configured default language on each call; nothing is cached here.
	 */
	public static String getDefaultLanguage()
	{
		return (String) AccountsConfiguration.DEFAULT_LANGUAGE.getValue();
	}
	
	/**
	 * Creates or updates the system-space "verify" key as 128-bit AES with a validity period of
	 * 30.
	 */
	public static void addIAM3Data() throws ResourceException
	{
		Accounts.getSecretKeyURI("system",  "verify").POSTONPUT(AccountsProto.Account.SecretKey.newBuilder().setKeyLabel("verify").setKeyAlgorithm("AES").setKeyLength(128).setValidityPeriod(30).build());
	}

	/**
	 * Pages through uri until it has no next page or a page is null and collects every message;
	 * returns null when nothing was read.
	 */
	public static <T extends Message> T[] fetchAll(URI uri) throws  ResourceException
	{
		List<T> list = new ArrayList<T>();
		while(uri.hasNext())
		{
			T[] msg = (T[]) uri.next();
			if(msg == null)
			{
				break;
			}
			Collections.addAll(list, msg);
		}
		// The array type comes from the runtime class of the first message, so every collected
		// message must be of that class.
		return list.isEmpty()?null:(T[])list.toArray((T[]) java.lang.reflect.Array.newInstance(list.get(0).getClass(), list.size()));
	}
	
	/**
	 * Reads the app.readonly.mode system property on each call; any value other than "true",
	 * ignoring case, means false.
	 */
	public static boolean isReadOnlyMode() {
		return "true".equalsIgnoreCase(System.getProperty("app.readonly.mode", "false"));
	}


	/**
	 * Applies accounts configuration to the shared "Accounts" REST properties; where a
	 * configuration key is absent, the current property value is used as the default, so an unset
	 * key keeps the earlier state.
	 */
	public static void initAccountsRestConf() {

		// The value must be numeric or Long.valueOf throws; -1 means the result table processor
		// keeps its own limit.
		long maxAllowedCells = Long.valueOf(AccountsConfiguration.getConfiguration("max.allowed.result.table.cells", "-1"));

		if(maxAllowedCells != -1) {
			ResultTableProcessor.setMaxAllowedCells(maxAllowedCells);
		}
		boolean enabledGetHandler = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.get.handler", "false"));	// No I18N
		boolean enabledURILog = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.uri.log", "false"));	// No I18N
		long uriLogTimeThreshold = Long.parseLong(AccountsConfiguration.getConfiguration("urilog.time.threshold","5000"));	// No I18N
		
		RESTProperties rp = RESTProperties.getInstance("Accounts");	// No I18N
		rp.setEnableGetHandler(enabledGetHandler);
		rp.setEnableURILog(enabledURILog);
		rp.setURILogTimeThreshold(uriLogTimeThreshold);
		// The maximum row count for REST queries defaults to 30000.
		rp.setMaxRowsAllowed(Integer.parseInt(AccountsConfiguration.getConfiguration("rest.query.max.rows.allowed","30000")));
		
		rp.setThrowPostActionException("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("throw.post.action.exception",String.valueOf(rp.throwPostActionException()))));	// No I18N	
		// The read-only resource pattern falls back to whatever RESTProperties already holds.
		String resRegex = AccountsConfiguration.getConfiguration("readonly.resource.pattern",rp.getReadOnlyResourcePattern());	
		rp.setReadOnlyResourcePattern(resRegex);

		boolean agentEnabled = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("agent.transferer.enable", ""+rp.isAgentEnabled())); // No I18N
		rp.enableAgentTransferer(agentEnabled);
		rp.setAgentDisabledResources(AccountsConfiguration.getConfiguration("agent.disable.resource", ""+rp.getAgentDisabledResources().toString())); // No I18N

		String memCacheAudit = AccountsConfiguration.getConfigurationValue("enable.memcacheaudit"); // No I18N
		String compareWithDB = AccountsConfiguration.getConfigurationValue("memcache.comparewithdb"); // No I18N
		// Memcache audit and DB comparison change only when their keys exist; otherwise earlier
		// settings stay.
		if(memCacheAudit != null) {
			rp.setMemcacheAudit("true".equals(memCacheAudit));
		}
		if(compareWithDB != null) {
			rp.setCompareWithDB("true".equals(compareWithDB));
		}

		rp.setMemcacheDisabledResources(AccountsConfiguration.getConfiguration("resource.disable.memcache", null));

		//RedisCache initialization
		try {
			//Tarantool
			rp.setTaratoolCacheEnabled("true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_TARANTOOL_STATUS.getName(),rp.getTarantoolCacheEnabledProperty() + "")));

			// Pools are set up before the Redis switch is read because Redis is enabled only when
			// at least two pools were initialized.
			int totalpools = initRedisPools(rp);		
			
			//Redis
			boolean isRedisCacheEnabled = ("true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_REDIS_STATUS.getName(), rp.getRedisCacheEnabledProperty() + "")));
			// Example: Redis enabled in configuration but only one pool found means Redis stays
			// disabled for both RESTProperties and the cluster transferer.
			if(isRedisCacheEnabled && totalpools >= 2) {
				rp.setRedisKeyVersion(AccountsConfiguration.getConfiguration("iam3.redis.key.version", rp.getRedisKeyVersion()));
				rp.setIsRedisLocking("true".equals(AccountsConfiguration.getConfiguration("iam3.redis.locking", rp.isRedisLockOn()+"")));
				rp.setSleepTime(Integer.valueOf(AccountsConfiguration.getConfiguration("iam3.redis.sleeptime", rp.getSleepTime()+"")));
				rp.setExcludeResourcesArray(AccountsConfiguration.getConfiguration("redis.exclude.resources.comma",""));
				rp.setPopulateUncanonicalizedURI("true".equals(AccountsConfiguration.getConfiguration("rediscache.populate.uncanonicalized", "false")));
				AbstractClusterTransferer.setExcludedResources(rp.getExcludeResourcesArray());

				// Defaults to "auditdb*"; the pattern goes into RESTProperties only when non-empty
				// but is always passed to the cluster transferer.
				String configuration = AccountsConfiguration.getConfiguration("redis.exclude.resourcespace.pattern", "auditdb*");
				if(configuration != null && !configuration.isEmpty()) {
					rp.setExcludePattern(configuration);
				}
				AbstractClusterTransferer.setExcludedResourceSpacesPattern(configuration);

				rp.setCompareRedisWithDB("true".equals(AccountsConfiguration.getConfiguration("redis.comparision.enable", rp.isCompareRedisWithDBEnabled()+"")));
				rp.setRedisVsMemcacheComparisionEnabled("true".equals(AccountsConfiguration.getConfiguration("redis.memcache.performance.comparision.enable", rp.isRedisVsMemcacheComparisionEnabled()+"")));
				rp.setCompareDisabledFields(AccountsConfiguration.getConfiguration("redis.comparision.disabled.fields", rp.getCompareDisabledFields()));
				rp.setDelKeyLogLimit(Integer.valueOf(AccountsConfiguration.getConfiguration("redis.delkeylog.limit", ""+rp.getDelKeyLogLimit())));

				rp.setClusterStatus("true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_CLUSTER_STATUS.getName(), rp.isCacheClusterEnabled()+"")));

				rp.setWhiteListStatus((boolean)AccountsConfiguration.getConfigurationTyped("redis.count.whitelisting.status", false));
				rp.setWhiteListResources((String)AccountsConfiguration.getConfigurationTyped("redis.count.whitelisted.resources", ""));
				// Cluster sync requires both the Tarantool setting and the iam3.cluster.sync flag.
				rp.setClusterSyncStatus(rp.getTarantoolCacheEnabledProperty() && (boolean)AccountsConfiguration.getConfigurationTyped("iam3.cluster.sync", false));

				rp.setRedisCacheEnabled(true);
				AbstractClusterTransferer.setStatus(true);
			}
			else {
				rp.setRedisCacheEnabled(false);
				AbstractClusterTransferer.setStatus(false);
			}
			//taratool-redis both intialized
			//primary storage
			rp.setDeployment(DeploymentSpecificConfiguration.getDeployment());
			boolean isPrimaryStorageEnabled = (boolean)AccountsConfiguration.getConfigurationTyped("primary.storage.enable", false);
			
			// Primary storage swaps the local transferer for the cache storage transferer;
			// otherwise a plain LocalTransferer is installed.
			rp.setLocalTransferer(isPrimaryStorageEnabled ? CacheStorageTransferer.getNewInstance() : new LocalTransferer());
			if(isPrimaryStorageEnabled) {
				rp.setPrimaryStorageAllowedResources((String)AccountsConfiguration.getConfigurationTyped("primary.storage.resources", rp.getPrimaryStorageAllowedResources()));
				rp.setPrimaryStorageCustomIdentifiers((String) AccountsConfiguration.getConfigurationTyped("primary.storage.custom.identifier", "authtoken.token_id"));
				rp.setPrimaryStorageDeleteEnabled((boolean)AccountsConfiguration.getConfigurationTyped("primary.storage.delete.data", true));
			}
			//redis primary storage
			boolean isRedisEnabled = (boolean)AccountsConfiguration.getConfigurationTyped("redis.primary.storage.enable", false);
			// Redis primary storage is set up only when both primary storage and its Redis flag
			// are on.
			if(isPrimaryStorageEnabled && isRedisEnabled) {
				AccountsSetup.getInstance().setRedisPrimaryCacheStorage();
			}
			inititalizeRuntimeConfigMap(rp);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"Unable to initialize RedisCache",e);
		}

		// Any configuration named "restproperty.x" sets resource property "x", so
		// "restproperty.foo.bar" sets "foo.bar" to its value.
		Map<String, AppResourceProto.App.Configuration> allConfigurationMap = AccountsConfiguration.getAllConfigurations();	// fetch all configuration.
		if(allConfigurationMap != null) {
			List<AppResourceProto.App.Configuration> confList = new ArrayList<AppResourceProto.App.Configuration>(allConfigurationMap.values());
			for (AppResourceProto.App.Configuration conf : confList) {
				if(conf.getConfigName() != null && conf.getConfigName().startsWith("restproperty.")) {
					String configName = conf.getConfigName().substring("restproperty.".length());
					rp.setResourceProperty(configName, conf.getConfigValue());
				}
			}
		}
		// Space switches, REST thread-local storage and the access controller are set last, after
		// the cache and property values above.
		initAccountsSpaces(); 
		StorageTransferer.enableRESTThreadLocalStorage((boolean)AccountsConfiguration.getConfigurationTyped("enable.rest.threadlocal", false));
		initAccessController();
	}


	/**
	 * Installs the access controller class named in configuration, defaulting to
	 * AccountsRoleAccessController, when enable.api.auth.check is "true"; otherwise clears it.
	 */
	public static void initAccessController() {
		if("true".equals(AccountsConfiguration.getConfiguration("enable.api.auth.check", "false"))) {
			try {
				AccessController.setAccessController(
						(AccessController) Class.forName(AccountsConfiguration.getConfiguration("access.controller.classname", AccountsRoleAccessController.class.getName())).newInstance()
						);
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				// A class that cannot be loaded or built is logged and the previously set
				// controller stays in place.
				LOGGER.log(Level.SEVERE, "Exception while setting Access Controller", e);
			}
		}
		else {
			AccessController.setAccessController(null);
		}
	}
	
	/**
	 * Splits on commas without trimming, so "a, b" gives "a" and " b"; null gives an empty list.
	 */
	public static ArrayList<String> parseRedisConfig(String commaSeparated) {
		ArrayList<String> list = new ArrayList<>();
		if(commaSeparated != null) {
			for (String entity : commaSeparated.split(",")) {
				list.add(entity);
			}
		}
		return list;
	}
	/**
	 * Copies every configuration named "runtime.config.x" into RESTProperties as "x", for example
	 * "runtime.config.redis.instrument" becomes "redis.instrument".
	 */
	private static void inititalizeRuntimeConfigMap(RESTProperties rp) {
		Map tmpMap = new HashMap();
		Map allConfig = AccountsConfiguration.getAllConfigurations();
		Set<String> keyset = allConfig.keySet();
		int trimLength = "runtime.config.".length();
		for(String id : keyset) {
			if (id.startsWith("runtime.config."))
			{
				tmpMap.put(id.substring(trimLength), AccountsConfiguration.getConfigurationValue(id));
			}
		}
		// initAccountsRestConf calls this after initRedisPools, so the redis.instrument value that
		// initRedisPools reads is the one set by an earlier load.
		rp.checkAndSetRuntimeConfig(tmpMap);
	}

	/*
	 * Method to initialize Redis-Pools.
	 * Returns the total number of pools initialized.
	 */
	private static int initRedisPools(RESTProperties rp) throws Exception {
		// Reads cache clusters with their nodes and ranges, bypassing memcache and Redis so that
		// configuring the cache does not read from the cache itself.
		int total = 0;
		HashMap<String, AppResourceProto.CacheCluster> poolsMap = new HashMap<String, AppResourceProto.CacheCluster>();
		URI uri = AppResource.getCacheClusterURI().addSubResource(AppResource.RESOURCE.CLUSTERNODE.table()).addSubResource(AppResource.RESOURCE.NODERANGE.table()).addHeader(RESTConstants.HTTPHeader.IGNORE_MEMCACHE, "true").addHeader(RESTConstants.HTTPHeader.IGNORE_REDISCACHE, "true");	// No I18N
		AppResourceProto.CacheCluster[] cachePools = uri.GETS();

		// Instrumentation is turned on when the runtime configuration has redis.instrument set to
		// "true"; it is not turned off here.
		if(rp != null && "true".equalsIgnoreCase((String) rp.getRuntimeConfig("redis.instrument", "false"))) { // No I18N
			JedisPoolUtil.setInstrument(true);
		}

		if(cachePools != null) {
			for (AppResourceProto.CacheCluster cachePool : cachePools) {
				poolsMap.put(cachePool.getClusterName(), cachePool);
			}

			// Each known pool first looks for a cluster named pool name plus the deployment's
			// cachepool_suffix, then for the plain pool name; pool P with suffix S tries "PS"
			// before "P".
			for (JedisPoolUtil.Pools pool : JedisPoolUtil.Pools.values()) {
				AppResourceProto.CacheCluster rcluster = poolsMap.get(pool.getPoolName()+DeploymentSpecificConfiguration.getConfiguration("cachepool_suffix", ""));
				rcluster = rcluster == null ? poolsMap.get(pool.getPoolName()) : rcluster;
				if (rcluster != null) {
					JedisPoolUtil.initCluster(pool.getPoolName(), Representation.toJSONString(rcluster));
					total++;
				}
			}
		}
		// The count feeds the two-pool requirement in initAccountsRestConf.
		return total;
	}
    /**
     * Reloads REST properties first, then cookie domain, bcrypt rounds, static asset tags,
     * languages and DC settings, and finally chooses the audit API.
     */
    public static void initAccountsConf(){
        initAccountsRestConf();
    	// Cookie name and domain are read from configuration on each reload.
    	AuthHeader.initCookieDomain((String) AccountsConfiguration.IAM_COOKIE_NAME.getValue() ,(String) AccountsConfiguration.COOKIE_DOMAIN.getValue());		
        CodecUtil.setBCryptLogRounds(AccountsConfiguration.BCRYPT_LOG_ROUNDS.toIntValue());
        
        String contactsURL = "contacts.server.url";
        AccountsConfiguration.getConfiguration(contactsURL, "http://localhost:8080");
        
        //initialize jsCss map
        initStaticJsCssMap();

        // App configuration is cleared again after the static map is built, so later app lookups
        // reload from storage.
        AppConfiguration.clearAllConfiguration();
        
        I18NUtil.initSupportedLanguages();
        DCLUtil.reinitConfigurations();
        // The audit API bean is looked up only when the separate audit server setting is off;
        // otherwise the proxy field is cleared.
        if(!AccountsConfiguration.USE_ARM_SERVRE.toBooleanValue()) {
            IAMProxy.serv_auditAPI = (AuditAPI)com.adventnet.zoho.BeanUtil.lookup("auditapi");
        }
        else {
    		IAMProxy.serv_auditAPI = null;
    	}
    }
    
    /**
     * Registers each Space's default name against its configured value so the REST layer can
     * switch to the right space.
     */
    public static void initAccountsSpaces() {
        RESTProperties rp = RESTProperties.getInstance("Accounts");
        AccountsService.Space[] spaces = AccountsService.Space.values();
        
        for (AccountsService.Space space : spaces) {
            rp.setSwitchSpace(space.getDefaultValue(), space.getValue());
        }
    }
    
    public static String getIpAddress() {
        return ipAddress;
    }

    
    /**
     * Replaces the address returned by getIpAddress; no validation is done.
     */
    public static void setIpAddress(String aIpAddress) {
        ipAddress = aIpAddress;
    }
    
	public static boolean isInstalled() 
	{
		return installed;
	}

	
	/**
	 * Also starts or stops audit queue consumption, so audits are processed only while installed
	 * is true.
	 */
	public static void setInstalled(boolean aInstalled) 
	{
		installed = aInstalled;
		ProcessAuditQueue.setStartConsume(aInstalled);
	}

	public static boolean isValidEmailId(String email) {
		return IAMUtil.isValidEmailId(email);
	}

	public static boolean isValidPhoneNumber(String phone) {
		return IAMUtil.isValidPhoneNumber(phone);
	}
	
	/**
	 * Strips everything but digits and dots before validating against the upper-cased country; "+1
	 * (555) 010-0000" becomes "15550100000"; an empty country code returns false.
	 */
	public static boolean isValidPhoneNumber(String phone, String countryCode) {
		if(isValid(countryCode)) {
			phone = phone.replaceAll("[^\\d.]", "");
			return PhoneUtil.isValidNumber(phone, countryCode.toUpperCase());
		}
		return false;
	}
	
	/**
	 * Falls back to the country derived from the request's IP when none is given.
	 */
	public static String getValidCountryCode(HttpServletRequest request, String countryCode) {
		if(!isValid(countryCode)) {
			countryCode = com.adventnet.iam.internal.Util.getCountryCodeFromRequestUsingIP(request);
		}
		return countryCode;
	}

	/**
	 * With phone sign-up on, any valid phone number passes; otherwise length and character rules
	 * apply, so "user.one" passes while "user..one", "_user", "123456" and, with checkLength, a
	 * five-letter name fail.
	 */
	public static boolean isValidUserName(String username, boolean checkLength) {
		if(AccountsConfiguration.SIGNUP_PHONENUMBER_REQUIRED.toBooleanValue() && isValidPhoneNumber(username)) {
			return true;
		}
		if(checkLength) 
		{
			if(!isValid(username)) {return false;}
			// A configured minimum of -1 means unset and becomes 6; the maximum is 30 characters,
			// so a 31-character name fails.
			int minLength = AccountsConfiguration.MIN_USERNAME_LENGTH.toIntValue();
			if(minLength == -1)
			{
				minLength = 6;
			}
			if(username.length()<minLength || username.length() > 30) {return false;}
		}

		// All five checks must hold: allowed characters, letter or digit at both ends, not only
		// digits and no adjacent dots or underscores.
		return USERNAME_VALID_CHARS.matcher(username).matches() && STARTS_WITH_PATTERN.matcher(username).matches() && ENDS_WITH_PATTERN.matcher(username).matches()
		        && !ONLY_NUMBERS_PATTERN.matcher(username).matches() && !CONTINUE_DOTS_PATTERN.matcher(username).matches();
	}

	/**
	 * Applies the length limits as well as the character rules.
	 */
	public static boolean isValidUserName(String username)
	{
		return isValidUserName(username, true);
	}
	
	/**
	 * Returns true if the current request runs in the accounts context. Feeds requests always return false.
	 */
	public static boolean isIAM3Context() {
		// Two request sources are consulted: the IAM current request decides the feeds case, and
		// the security filter's request decides the accounts case.
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		if(currentRequest != null && currentRequest.getRequestURI().contains("/feeds")) {
			return false;
		}
		HttpServletRequest request  = SecurityUtil.getCurrentRequest();
		if(request != null) {
			String currentURI = SecurityUtil.getRequestURI(request);
			// The check is a plain substring test for "accounts" anywhere in the URI.
			if(currentURI.contains("Accounts".toLowerCase())) {
				return true;
			}
		} 
		return false;
	}
	
	/**
	 * Fetches url and parses the body as Java properties; timeout is in milliseconds and is set as
	 * the connect timeout; any failure is logged at FINE and an empty or partly filled Properties
	 * is returned.
	 */
	public static Properties getResponseAsProperties(String url ,int timeout) {
        Properties props = new Properties();
        InputStream is = null;
        LOGGER.log(Level.FINE, "The url in sendRequest is {0}", url );
        try {
        	URL u = new URL(url);
			URLConnection uc = u.openConnection();								
			uc.setRequestProperty("Connection", "close");
			uc.setConnectTimeout(timeout);
			is = uc.getInputStream();
			props.load(is);
			LOGGER.log(Level.FINE, "Response : {0}" , props);
        } catch (Exception e)
        {
        	LOGGER.log( Level.FINE, null, e );
        }
        finally
        {
        	// The stream is closed through the REST helper whether or not loading succeeded.
        	RESTUtil.safeClose(is);
        }
        LOGGER.log(Level.FINE, "The response received is {0}" ,props);
        return props;
    }
		
	/**
	 * Appends "/accounts" to the version reported by the internal util.
	 */
	public static String getZSVersion() {
		String version = com.adventnet.iam.internal.Util.getVersion();
		return version+"/accounts";
	}

	public static boolean isMultiAccountDisabled() {
		return AccountsConfiguration.DISABLE_MULTIACCOUNT.toBooleanValue();
	}
	
	/**
	 * Smart ticket caching needs SMART_TICKET_DELETE and then either the IAM2 memcache flag or,
	 * when that flag is off, memcache enabled in the default REST properties.
	 */
	public static boolean isSmartTicketCachingEnabled() {
		return (AccountsConfiguration.SMART_TICKET_DELETE.toBooleanValue()) && 
				(
				AccountsConfiguration.SMART_TICKET_DELETE_USE_IAM2_MC.toBooleanValue() ||
				(!AccountsConfiguration.SMART_TICKET_DELETE_USE_IAM2_MC.toBooleanValue() && RESTProperties.getDefaultInstance().isMemcacheEnabled())				
				);
    
	}
	
	/**
	 * Reloads security filter properties for the webapps named by reinit.webapps, defaulting to
	 * "ROOT"; nothing happens when no instance exists for that name.
	 */
	public static void reinitSecurityFilterProperties() throws Exception {

        String webapps = AccountsConfiguration.getConfiguration("reinit.webapps", "ROOT");
        LOGGER.log(Level.INFO, "@@@ Reinitialize security filter props for webapps \"{0}\"", webapps);
        SecurityFilterProperties secFilterProps = SecurityFilterProperties.getInstance(webapps);
        if(secFilterProps != null) {
        	long currentTime = System.currentTimeMillis();
        	LOGGER.log(Level.INFO, "@@@ Reinitializing security filter properties for webapps \"{0}\" , LastUpdatedTime - {1}, currentTime - {2}", new Object[]{webapps,secFilterProps.getLastUpdatedTime(),currentTime});
        	secFilterProps.reInit(currentTime);
        	LOGGER.info("@@@ Security filter properties reinited");
        }
    }
	/**
	 * Chooses, in order, the redirect_uri parameter, the serviceurl parameter, then the app URL of
	 * the servicename parameter, which defaults to AaaServer.
	 */
	public static String getRedirectUri(HttpServletRequest request)
	{
		String redirectUri = request.getParameter("redirect_uri");
		String serviceName = isValid(request.getParameter("servicename"))?request.getParameter("servicename"):"AaaServer";
		return isValid(redirectUri)?redirectUri:isValid(request.getParameter("serviceurl"))?request.getParameter("serviceurl"):getAppURL(serviceName);
	}
	
	/**
	 * True when more than the confirmation period has passed since timeInMillis; 7 days gives
	 * 604,800,000 ms, and exactly that age still counts as not expired.
	 */
	public static boolean isTimeExpired(String zaid,long timeInMillis)
	{
		int expiryDays=MailUtil.getConfirmationPeriod(zaid);
        long expiryTime=expiryDays * 24 * 60 * 60 *1000L; 
        if(System.currentTimeMillis()-timeInMillis <= expiryTime)
        {
        	return false;
        }
        return true;
	}
	
	/**
	 * Returns the comma-separated paths of the template's scripts, or null when the map or key is
	 * absent.
	 */
	public static String getJSFiles(String templateName) {
		if(jscssMap != null) {
			return jscssMap.get(templateName+"_jsurls");
		}
		return null;
	}

	/**
	 * Stylesheet counterpart of getJSFiles.
	 */
	public static String getCSSFiles(String templateName) {
		if (jscssMap != null) {
			return jscssMap.get(templateName + "_cssurls");
		}
		return null;
	}
	/**
	 * Unlike getJSFiles, missing data gives an empty string, so the result can be written into a
	 * page directly.
	 */
	public static String getJsContents(String templateName) {
		if(jscssMap != null) {
			String jsCondent = jscssMap.get(templateName+"_js");
			if(jsCondent != null) {
				return jsCondent;
			}
		}
		return "";
	}
	/**
	 * Stylesheet counterpart of getJsContents.
	 */
	public static String getCssContents(String templateName) {
		if(jscssMap != null) {
			String cssCondent = jscssMap.get(templateName+"_css");
			if(cssCondent != null) {
				return cssCondent;
			}
		}
		return "";
	}
	/**
	 * Builds script and link tags plus path lists per template from cssjsConfig.yml; the map
	 * replaces jscssMap only when the whole file is processed, so any exception keeps the previous
	 * map.
	 */
	public static void initStaticJsCssMap() {
		boolean isCompressed = AccountsConfiguration.USE_STATIC_COMPRESSEDFILES.toBooleanValue();
		String cssFilePath = Main.getConfPath() + "/Accounts/static/cssjsConfig.yml";
		String cssserver_url = "/accounts";
		String jsserver_url = "/accounts";
		String contextPath = AccountsConfiguration.IAM_CONTEXT_PATH.toStringValue();
		// The base path is "/accounts" and gets the context path as a prefix when one is set, for
		// example "/ctx/accounts".
		if (isValid(contextPath)) {
			cssserver_url = "/" + contextPath + cssserver_url;
			jsserver_url =	"/" + contextPath + jsserver_url;
		}
		FileInputStream cssFis = null;
		Map<String, String> staticMap = new HashMap<>();
		try {		
			cssFis = new FileInputStream(cssFilePath);
			Yaml yaml = new Yaml();
			Map<String, Object> cssjsConfigFileMap = (Map<String, Object>) yaml.load(cssFis);
			if(cssjsConfigFileMap != null) {
				Map staticFilesMap = (Map) cssjsConfigFileMap.get("templates");
				String temp_cssserver_url = cssserver_url;
				String temp_jsserver_url = jsserver_url;
				for( Object key: staticFilesMap.keySet()) {
					String templateName = (String) key;
					// A template's own "path" replaces the base, still prefixed by the context
					// path; templates without one go back to the saved default, so an override
					// does not leak to the next template.
					String root_css_js_server_url = (String)((Map)staticFilesMap.get(key)).get("path");
					if(root_css_js_server_url != null) {
						cssserver_url = isValid(contextPath)? "/" + contextPath +  root_css_js_server_url : root_css_js_server_url;
						jsserver_url = isValid(contextPath)? "/" + contextPath + root_css_js_server_url : root_css_js_server_url;
					} else {
						cssserver_url = temp_cssserver_url;
						jsserver_url = temp_jsserver_url;
					}
					Map staicTemplateMap = (Map)staticFilesMap.get(templateName);
					if(staicTemplateMap != null) {
						Map cssTemplateMap = (Map) staicTemplateMap.get("css");
						if(cssTemplateMap != null) {
							StringBuffer cssSb = new StringBuffer();
							StringBuffer cssURLsSB = new StringBuffer();
							List<String> cssfileList;
							// The compressed or local list is chosen by configuration; a template
							// missing the chosen list makes the loop throw, which keeps the
							// previous map.
							if(isCompressed) {
								cssfileList = (List)cssTemplateMap.get("compressed");
							} else {
								cssfileList = (List)cssTemplateMap.get("local");
							}

							for(String fileName : cssfileList) {
								String tpcss_filepath = "/css/";
								// Files whose name contains "tp_pkg" are listed with "/" instead
								// of "/css/" in the path list.
								if (fileName.contains("tp_pkg")) {
									tpcss_filepath = "/";
								}

								// URLs already absolute or protocol-relative are used as given;
								// others become base + "/css/" + name, so "main.css" with base
								// "/ctx/accounts" gives "/ctx/accounts/css/main.css" before the
								// static file resolver runs.
								String url =  fileName.matches("^(//|http:|https:).*")?fileName:cssserver_url+"/css/"+fileName;
								url = StaticContentLoader.getStaticFilePath(url, "https");
								String cssUrl = "<link href='$SRC_URL' rel='stylesheet' type='text/css' />".replace("$SRC_URL", url);
								cssSb.append(cssUrl);
								cssURLsSB.append(tpcss_filepath+fileName).append(',');
							}
							// Removes the comma left after the last path.
							if(cssURLsSB.length() > 0) {
								cssURLsSB.deleteCharAt(cssURLsSB.length()-1);
							}
							staticMap.put(templateName+"_css", cssSb.toString());
							staticMap.put(templateName+"_cssurls", cssURLsSB.toString());
						}
						Map jsTemplateMap = (Map) staicTemplateMap.get("js");
						if(jsTemplateMap != null) {
							StringBuffer jsSb = new StringBuffer();
							StringBuffer jsURLsSB = new StringBuffer();
							List<String> jsfileList;
							if(isCompressed) {
								jsfileList = (List)jsTemplateMap.get("compressed");
							} else {
								jsfileList = (List)jsTemplateMap.get("local");
							}

							for(String fileName : jsfileList) {
								String tpjs_filepath = "/js/";
								if (fileName.contains("tp_pkg")) {
									tpjs_filepath = "/";
								}

								// Same URL rule as for stylesheets, using "/js/" as the folder.
								String url =  fileName.matches("^(//|http:|https:).*")?fileName:jsserver_url+"/js/"+fileName;
								url = StaticContentLoader.getStaticFilePath(url, "https");
								String jsUrl = "<script type='text/javascript' src='$SRC_URL'></script>".replace("$SRC_URL", url);
								jsSb.append(jsUrl);
								jsURLsSB.append(tpjs_filepath+fileName).append(','); 
							}
							if(jsURLsSB.length() > 0) {
								jsURLsSB.deleteCharAt(jsURLsSB.length()-1);
							}
							staticMap.put(templateName+"_js", jsSb.toString());
							staticMap.put(templateName+"_jsurls", jsURLsSB.toString());
						}
					}
				}
			}
			jscssMap = staticMap;
		} catch ( Exception ex) {
			LOGGER.log(Level.WARNING, "Error while initialising Js Css yaml", ex);
		} finally {
			if ( cssFis != null) {
				try {
					cssFis.close();
				} catch (IOException ex) {
					LOGGER.log(Level.WARNING, null, ex);
				}
			}			
		}		
	}

	/**
	 * Returns a SHA-512 hex digest over the zaid, the account name (defaulting to "account"), the
	 * current time and a random long.
	 */
	public static String generateACPSecret(String zaid, String accountName) throws Exception {
	    if (accountName == null) {
	        accountName = "account";
        }
        // random component keeps the secret unpredictable
        return CodecUtil.sha512Hex(new String[]{zaid, accountName, String.valueOf(System.currentTimeMillis()), String.valueOf(new SecureRandom().nextLong())});
    }
	/**
	 * Includes the context path.
	 */
	public static String getServerURL(HttpServletRequest request, boolean withScheme) {
	    return getServerURL(request,withScheme,true);//return with context path
	}
	public static String getServerURL(HttpServletRequest request, boolean withScheme, boolean withContext) {
	    StringBuilder sb = new StringBuilder();
	    if (withScheme) {
	        sb.append(request.getScheme()).append(':');
        }
	    sb.append("//");
	    // A host name with a colon is treated as an IPv6 literal and wrapped in brackets.
	    sb = request.getServerName().contains(":")?sb.append("[").append(request.getServerName()).append("]"):sb.append(request.getServerName());
	    int port = request.getServerPort();
	    if(port != 80 && port != 443)
	    {
	        sb.append(':').append(port);
	    }
	    if (withContext) {
	        sb.append(request.getContextPath());
        }
	    return sb.toString();
	}
	
	/**
	 * Uses the email's local part when no screen name is given.
	 */
	public static String computeUserName(String userName,String emailId)
        {
            return computeUserName(userName,emailId, null);
        }
	
	/**
	 * Returns userName unchanged when it is valid; otherwise, given an email or screen name, tries
	 * up to ten rounds to find a free generated name and returns null when none is found.
	 */
	public static String computeUserName(String userName,String emailId, String screenName)
	{
		try 
		{
			int maxTries = 10, tries=0;
			if(!isValid(userName) && (isValid(emailId) || isValid(screenName)) ) {
				userName = null;
				SecureRandom random = new SecureRandom();
				int randomMax = 100, count = 0;
				List<String> userNameList = new ArrayList<String>();
				while(userName == null && tries<maxTries) 
				{
					count += 1;
					String randomNumber = String.valueOf(random.nextInt(randomMax));
                    String newUserName;
                    // With "username.randomid.disable" at its default "true", candidates look like
                    // "UN" + nanoTime + "R" + random + "ID"; otherwise they are the screen name or
                    // email local part plus the random number, with non-alphanumerics removed.
                    if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("username.randomid.disable", "true"))) {
                      newUserName = "UN" + System.nanoTime() + "R" + randomNumber + "ID";
                    }
                    else{
                        String firstPart = null;
					if (isValid(screenName))
					{
						firstPart = screenName;
					}
					else
					{
						firstPart = emailId.substring(0, emailId.indexOf('@'));
					}
					newUserName = firstPart + randomNumber;
					newUserName = newUserName.replaceAll("[^A-Za-z0-9]", "");
                    }
					//Bulk username check
					if(count == 5) 
					{
						count = 0;
						if(userNameList.size() > 0) 
						{
							AgentResourceProto.ZAID.ZUID.UserName[] names = AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@" ).getQueryString().setCriteria(new com.zoho.resource.Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME,com.zoho.resource.Criteria.Comparator.IN, userNameList)).build().GETS();
							if(names != null) {
								for(AgentResourceProto.ZAID.ZUID.UserName name : names) {
									userNameList.remove(name.getUserName());
								}
							}
							if(userNameList.size() > 0) {
								userName = userNameList.get(0);
							}
						}
					} else if(IAMUtil.isValidUserName(newUserName))
					{
						userNameList.add(newUserName);
					}
					// The random range triples each round: 100, 300, 900 and so on, making repeats
					// less likely.
					randomMax *= 3;
					tries++;
				}
			}
		}
		catch (ResourceException e) 
		{
			// A query failure is logged and whatever name was found so far, usually null, is
			// returned.
			LOGGER.log(Level.INFO, null, e);
		}
		return userName;
	}
	
	/**
	 * Lower-cases the user agent and checks it for each pipe-separated device word from
	 * configuration, so a user agent containing "Android" matches "android".
	 */
	public static boolean isMobileUserAgent(String userAgent) 
	{
	   String useragentList = AccountsConfiguration.getConfiguration("mobile.useragent.list", "blackberry|iphone|ipod|ipad|android|symbian|nokia|motorola|samsung|blazer|htc|sony|windows phone");
	   userAgent = userAgent.toLowerCase();
	   String[] devices = useragentList.split("\\|");
	   for(String device : devices) 
	   {
	       if(userAgent.contains(device)) 
	       {
	           return true;
           }
        }
	   return false;
	}

	/**
	 * To check whether user is marked as spam for the service
	 * @param serviceName name of the service to check
	 * @param zaid zaid of the user to be checked
	 * @param zuid zuid of the user to be checked
	 * @return true if spam for the service else false
	 */
	public static boolean isUserSpamForService(String serviceName, String zaid, String zuid) {
		// All three ids must be non-empty, otherwise the answer is false.
		if(isValid(serviceName) && isValid(zaid) && isValid(zuid)) {
			AccountsProto.Account.User.UserSystemProperties userSystemProperties = null;
			try {
				userSystemProperties = Accounts.getUserSystemPropertiesURI(zaid, zuid).GET();
			} catch (ResourceException e) {
				// A failed lookup is logged and treated as not spam.
				LOGGER.log(Level.WARNING, "Exception while getting user old SPAM status", e);
			}
			if(userSystemProperties != null && isValid(userSystemProperties.getSpamCheckStatus())) {
				IAMSpamStatus spamStatus = new IAMSpamStatus(userSystemProperties.getSpamCheckStatus(), true);
				if(spamStatus != null) {
					List<String> blockedServices = spamStatus.getBlockedServicesAsList();
					// The blocked list is compared with the lower-cased service name.
					if(blockedServices != null && blockedServices.contains(serviceName.toLowerCase())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * To check whether the email id belongs to a domain in the IAM blocked domain list
	 * @param email email Id of the user
	 * @return true if the email domain is blocked else false
	 */
	public static boolean isBlockedEmailDomain(String email) {
		return IAMUtil.isEmailHavingBlockedEmailDomain(email);
	}

	/**
	 * Whole-string match of ASCII letters and digits, the listed punctuation, whitespace and any
	 * character outside Basic Latin; "<", ">", double quote, ";" and "=" are not allowed, and the
	 * empty string fails.
	 */
	private static final Pattern SAFE_STRING_PATTERN = Pattern.compile("[0-9a-zA-Z_\\-\\.\\$@\\?\\,\\:\\'\\/\\!\\P{InBasicLatin}\\s]+");
	/**
	 * A null value makes matcher throw, which is caught, so null returns false.
	 */
	public static boolean isSafeString(String value) {
		try {
			return SAFE_STRING_PATTERN.matcher(value).matches();
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, "Safe string check",e);
		}
		return false;
	}
        
        /**
         * Pattern used by getFormattedTimeZone, which repeats it as a literal.
         */
        private static final String TIMEZONE_FORMAT = "(GMT %s%d:%02d) %s (%s)";

   /**
   * Builds the oauthorize url on the host of the given service url.
   * @param serviceurl service url
   * @return the url
   */
  public static String getOAuthorizeUrl(String serviceName, String serviceurl,
      String contextPath) {

    // Starts empty, so a serviceurl not starting with http yields a relative URL such as
    // "/oauthorize?state=...".
    String returnurl = "";

    if (AccountsUtil.startsWithHttp(serviceurl)) {
      int hashIndex = serviceurl.indexOf('/', 8);
      int paramIndex = -1;
      if (hashIndex != -1) {
        returnurl = serviceurl.substring(0, hashIndex);
      }
      else if ((paramIndex = serviceurl.indexOf('?', 8)) != -1) {
        returnurl = serviceurl.substring(0, paramIndex);
      }
      else {
        returnurl = serviceurl;
      }
    }

    if (isValid(contextPath)) {
      returnurl = URI.trim_slash(returnurl) + (contextPath.startsWith("/")
          ? contextPath : "/" + contextPath);
    }

    // An app with custom.oauthorize.url set to "true" uses the "/~oauthrize~" path instead of
    // "/oauthorize".
    if ("true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName,"custom.oauthorize.url","false"))) {
      returnurl = URI.trim_slash(returnurl) + "/~oauthrize~";
    }
    else {
      returnurl = URI.trim_slash(returnurl) + "/oauthorize";
    }
    // The full original serviceurl travels in the state parameter, encoded, so it can be restored
    // after authorization.
    String state = AccountsUtil.encode(serviceurl);
    returnurl = IAMUtil.appendParam(returnurl, "state", state);
    if (isValid(serviceName)) {
      returnurl = IAMUtil.appendParam(returnurl, "servicename", serviceName);
    }
    return returnurl;
  }

  /**
   * Cuts serviceurl to its scheme and host in the same way as getOAuthorizeUrl, then adds
   * "/reauth/authorize" with the ticket and the encoded full serviceurl.
   */
  public static String getReAuthAuthorizeUrl(String serviceurl, String ticket) {
    String returnurl = "";
  
    if (AccountsUtil.startsWithHttp(serviceurl)) {
      
      int hashIndex = serviceurl.indexOf('/', 8);
      int paramIndex = -1;
      if (hashIndex != -1) {
        returnurl = serviceurl.substring(0, hashIndex);
      }
      else if ((paramIndex = serviceurl.indexOf('?', 8)) != -1) {
        returnurl = serviceurl.substring(0, paramIndex);
      }
      else {
        returnurl = serviceurl;
      }
    }
  
    returnurl = URI.trim_slash(returnurl) + "/reauth/authorize";
    returnurl = IAMUtil.appendParam(returnurl, "reauthtoken", ticket);
    returnurl = IAMUtil.appendParam(returnurl, "serviceurl",
        AccountsUtil.encode(serviceurl));
  
    return returnurl;
  }


  /**
   * True when either a token pair or a client user is in play.
   */
  public static boolean isOAuthorizeEnabled(boolean isTokenPair, boolean isCientUser) {

    return isTokenPair || isCientUser;
  }

  /**
   * Defaults to enabled for any named service; a null service name gives false.
   */
  public static boolean isClientTokenPairEnabled(String serviceName) {
    if ((serviceName != null)) {
      return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName,"enable.client.tokenpair","true"));
    }
    return false;
  }

  /**
   * HTML-encodes data through the IAM encoder.
   */
  public static String getEncodedCharacter(String data)
  {

    return IAMEncoder.encodeHTML(data);
  }

  /**
   * Gets the time zones of the country that the given IP info belongs to,
   * sorted by raw offset.
   *
   * @param request
   *          Servlet object of HttpServletRequest class.
   * @return the time zones, or null if none are known.
   */
  public static ArrayList<TimeZone> getTimeZones(HttpServletRequest request,
      IPInfo ipInfo)
  {
    // The IP info's own time zone only gates the lookup ("-" means unknown); the zones returned
    // come from the IP info's country.
    if (ipInfo != null && isValid(ipInfo.getTimeZone())
        && !"-".equals(ipInfo.getTimeZone())) {

      ArrayList<TimeZone> timeZoneList = new ArrayList<TimeZone>();

      String countryCode = ipInfo.getCountryCode();
      String tzId = com.adventnet.iam.internal.Util.countryToTimeZone(countryCode);

      if (tzId != null) {
        // The country's zone ids come as one comma-separated string and are trimmed one by one.
        ArrayList<String> fileList = new ArrayList<String>(Arrays.asList(tzId.split(",")));

        if (fileList.size() > 0) {

          TreeMap<Integer, TimeZone> timeZoneMap = new TreeMap<Integer, TimeZone>();

          for (String s : fileList) {
            s = s.trim();
            // Keyed by raw offset, so zones sharing one offset keep only the last listed, and the
            // TreeMap returns them sorted from west to east; unknown ids resolve to GMT.
            timeZoneMap.put(TimeZone.getTimeZone(s).getRawOffset(),
                TimeZone.getTimeZone(s));
          }

          timeZoneList.addAll(timeZoneMap.values());
          return timeZoneList;
        }
      }
    }
    return null;
  }

  /**
   * Returns the ids in list order.
   */
  public static ArrayList<String> getTimeZoneIdsAsString(ArrayList<TimeZone> tzList) {

    ArrayList<String> timeZoneString = new ArrayList<String>();

    for (TimeZone tz : tzList) {
      timeZoneString.add(tz.getID());
    }

    return timeZoneString;
  }

  public static String getFormattedTimeZone(String tzone)
  {
    // Unknown ids resolve to GMT, so the result is formatted from GMT offsets.
    TimeZone tz = TimeZone.getTimeZone(tzone);

    if (tz != null) {
      long currentTime = System.currentTimeMillis();
      // The current offset includes daylight saving, so the label changes with the season.
      int offset = tz.getOffset(currentTime);
      boolean isInDST = tz.inDaylightTime(new Date(currentTime));

      // The i18n key is built from the long display name with separators turned into dots and
      // upper-cased, so "India Standard Time" looks up
      // "IAM.TIMEZONE.DISPLAYNAME.INDIA.STANDARD.TIME".
      String displayName = I18NUtil.getMessage(
          I18NUtil.getDefaultLocale(), "IAM.TIMEZONE.DISPLAYNAME." + tz.getDisplayName(isInDST, TimeZone.LONG).replaceAll("[/\\\\#\\?\\s\\(\\)&]+", ".").toUpperCase());

      // A result starting with "???" means the key is missing, and the raw display name is used
      // instead.
      if (displayName.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")) {
        displayName = tz.getDisplayName(isInDST, TimeZone.LONG);
      }

      // a negative hour value already carries its minus sign
      return String.format("(GMT %s%d:%02d) %s (%s)", offset < 0 ? "" : "+",
          offset / (60 * 60 * 1000), Math.abs((offset / (60 * 1000)) % 60), displayName,
          tz.getID());

    }

    return tzone;
  }

  /**
   * MD5 over zaid, zuid, the current time and a random code; a null id is hashed as the text
   * "null".
   */
  public static String generateMD5Ticket(String zaid,String zuid) throws Exception {

    return CodecUtil.md5(new String[] {zaid + "",zuid + "",String.valueOf(System.currentTimeMillis()),MailUtil.Generator.RandomCode.generate()});
  }

  /**
   * SHA-512 hex version of the same input layout, with generic inputs.
   */
  public static String generateSHA512Ticket(String inp1, String inp2) throws Exception {

    return CodecUtil.sha512Hex(new String[] {inp1 + "",inp2 + "",String.valueOf(System.currentTimeMillis()),MailUtil.Generator.RandomCode.generate()});
  }

  /**
   * Returns the current epoch milliseconds; the configured zone is set on the calendar, but
   * getTimeInMillis does not depend on it.
   */
  public static long getDCStandardTimeStamp() {

    Calendar calendar = Calendar.getInstance();
    TimeZone tz = TimeZone.getTimeZone(
        AccountsConfiguration.getConfiguration("iam.multidc.timezone",
            "America/Los_Angeles"));
    calendar.setTimeZone(tz);

    return calendar.getTimeInMillis();
  }

  public static String generateDCCsrfCookie(String email) {

    // Dividing by 100000 gives a slot number per 100 seconds, for example 1,700,000,050,000 ms
    // becomes slot 17,000,000.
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

    // With the default window of 2, slots t-2 to t+2 are tried, five in all, so a cookie made
    // about 200 to 300 seconds earlier or later still validates.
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
   * Verifies a SHA1withRSA signature over the ISO-8859-1 bytes of digest using the public key of
   * location; any failure, including a missing key, is logged and returns false.
   */
  public static boolean validateDCSignature(String digest, SystemResourceProto.DCLocation location, String signature) {
    try {
      PublicKey key = DCLUtil.getPublicKey(location);

      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(key);
      sig.update(digest.getBytes("ISO-8859-1"));

      // Spaces are turned back into "+" before Base64 decoding, since a "+" in a form-decoded
      // value arrives as a space.
      return sig.verify(IAMUtil.BASE64_DECODE(signature.replaceAll(" ", "+")));
    }
    catch (Exception e) {
      LOGGER.log(Level.WARNING, "cant validate signed content", e);
    }
    return false;
  }

  /**
   * Signs plainText with this DC's private key using SHA1withRSA and returns it Base64-encoded, or
   * null after logging when signing fails.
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

  /**
   * Delegates to the setup singleton.
   */
  public static String getServerHome() {

    return AccountsSetup.getInstance().getServerHome();
  }

  /**
   * Picks the app-account role for an org role: 1 maps to Admin and 2 to SuperAdmin; a user
   * holding the plain User role is promoted, while a user with any other existing role keeps it.
   */
  public static String getAppAccountRoleForOrgRole(int userRole, String appName, String zarid)
      throws IAMException {

    // With role sync off for the app, the configured default role is used whatever the org role.
    if (!isAppAccountRoleSyncNeeded(appName)) {
      return getDefaultZarid(appName);
    }

    String newzarid = null;

    // Check if user has to be promoted/demoted
    if (1 == userRole) {

      // Admin;
      newzarid = ProtoUtil.getZarid(appName, "Admin"); // No I18N
    }
    else if (2 == userRole) {
      // SuperAdmin
      newzarid = ProtoUtil.getZarid(appName, "SuperAdmin"); // No I18N
    }

    if (newzarid != null) {

      String userZarid = ProtoUtil.getZarid(appName, "User", true); // No I18N

      // Example: for org role 1 with current role User, the Admin role is returned; with current
      // role SuperAdmin, SuperAdmin is kept; with no current role, Admin is returned.
      if (zarid != null && zarid.equals(userZarid)) {
        return newzarid;
      }
      else {
        if (zarid != null) {
          return zarid;
        }
        return newzarid;
      }
    }
    else {
      // Org roles other than 1 and 2 map to User.
      return ProtoUtil.getZarid(appName, "User", true); // No I18N

    }

  }
  
  /**
   * Same mapping without a current role: 1 gives Admin, 2 gives SuperAdmin, others give User.
   */
  public static String getAppAccountRoleForOrgRole(int userRole, String appName)
      throws IAMException {

    if (!isAppAccountRoleSyncNeeded(appName)) {
      return getDefaultZarid(appName);
    }

    // Check if user has to be promoted/demoted
    if (1 == userRole) {

      // Admin;
      return ProtoUtil.getZarid(appName, "Admin"); // No I18N
    }
    else if (2 == userRole) {
      // SuperAdmin
      return ProtoUtil.getZarid(appName, "SuperAdmin"); // No I18N
    }

    return ProtoUtil.getZarid(appName, "User", true);
  }

  /**
   * Finds the role name of zarid in zaridAppName and returns the role with that name in appName.
   */
  public static String getAppAccountRoleForAnotherAppRole(String zarid, String zaridAppName, String appName)
      throws IAMException {

    if (!isAppAccountRoleSyncNeeded(appName)) {
      return getDefaultZarid(appName);
    }
    String roleName = ProtoUtil.getRoleName(zaridAppName, zarid);

    return ProtoUtil.getZarid(appName, roleName);

  }

  /**
   * Role sync defaults to enabled unless the app sets sync.allroles to something other than
   * "true".
   */
  public static boolean isAppAccountRoleSyncNeeded(String appName) {
    return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.allroles", "true"));
  }

  /**
   * Role updates default to enabled.
   */
  public static boolean isAppAccountRoleUpdateNeeded(String appName) {
    return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.roles", "true"));
  }

  /**
   * The default.role app setting defaults to "user".
   */
  private static String getDefaultZarid(String appName) throws IAMException {
    return ProtoUtil.getZarid(appName, AppConfiguration.getConfiguration(appName, "default.role", "user"), true);
  }

  /**
   * Status updates default to enabled.
   */
  public static boolean isAppAccountStatusUpdateNeeded(String appName) {
    return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.status", "true"));
  }
  
  
  /**
   * Org roles 1 and 2 collapse to service-org role 1; anything else becomes 0, so 3 gives 0.
   */
  public static int getSorgRoleFromSorg(int role) {

    return (role != 1 && role != 2) ? 0 : 1;
  }
  
  /**
  * Gets Actual Sorg Org Role values from Service Org Account Roles
  */
 public static int getSorgRoleFromAppAccount(String zarid, String zaridAppName, String appName)
     throws IAMException {

   // With role sync off, the app's default role is mapped instead of the actual role.
   if (!isSorgRoleSyncNeeded(appName)) {
     return getDefaultSorgRole(appName);
   }
   String roleName = ProtoUtil.getRoleName(zaridAppName, zarid);

   return getSorgRole(roleName);

 }

 /**
  * Checks if Role And Status Sync is needed for Sorg Orgs
  */
 public static boolean isSorgRoleSyncNeeded(String appName) {
   // Reads the same sync.allroles setting as isAppAccountRoleSyncNeeded.
   return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.allroles", "true"));
 }

 /**
  * Checks if Role Update is needed for Sorg
  */
 public static boolean isSorgRoleUpdateNeeded(String appName) {
   // Reads the same sync.update.roles setting as isAppAccountRoleUpdateNeeded.
   return "true".equalsIgnoreCase(AppConfiguration.getConfiguration(appName, "sync.update.roles", "true"));
 }
 
 /**
  * Maps the app's default.role setting, "user" when unset, so the result is 0 unless it names an
  * admin role.
  */
 private static int getDefaultSorgRole(String appName) {
   String confValue = AppConfiguration.getConfiguration(appName, "default.role", "user");
   return getSorgRole(confValue);
 }

 /**
  * Role names are compared ignoring case; both SuperAdmin and Admin give 1, so "admin" also gives
  * 1.
  */
 private static int getSorgRole(String roleName) {
   if ("SuperAdmin".equalsIgnoreCase(roleName))
     return 1;
   else if ("Admin".equalsIgnoreCase(roleName))
     return 1;
   return 0;
 }
 
 /**
  * True only for ORG and PARTNER account types; null gives false.
  */
 public static boolean isOrgAccount(String accountType) {
   if(!(AccountsConstants.AccountType.ORG.name().equals(accountType)
      || AccountsConstants.AccountType.PARTNER.name().equals(accountType))) {
     return false;
   }
   return true;
 }
 
 /**
  * Returns the first mobile that is both primary and verified, or null when none is.
  */
 public static AccountsProto.Account.User.UserMobile getUserPrimaryMobileNo(String zaid, String zuid) throws ResourceException {
   
   AccountsProto.Account.User.UserMobile[] userMobileList = Accounts.getUserMobileURI(zaid, zuid).GETS();
   
   for(AccountsProto.Account.User.UserMobile um : userMobileList) {
     if(um.getIsPrimary() && um.getIsVerified()) {
       return um;
     }
   }
   return null;
 }
 
 /**
  * Decrypts the ADT token, which holds zuid and digest joined by "-", stores zuid and its zaid on
  * the header and returns the digest part; "123-abc" sets zuid "123" and returns "abc".
  */
 public static String getDigestADTFromTokenPair(TokenPairManager.TokenPairAuthHeader tokenPairAuth)
  {
    if(tokenPairAuth != null)
    {
      try {
        
        String rawAdtToken = com.adventnet.iam.CryptoUtil.decrypt("iamsecret", tokenPairAuth.getAdtToken());
          String[] ids = rawAdtToken.split("-");
          // A token without a "-" yields null and leaves the header untouched.
          if(ids.length <= 1)
          {
            return null;
          }
          String zuid = ids[0];
          // The header is changed before the zaid lookup, so a failing lookup leaves zuid set but
          // zaid unset.
          tokenPairAuth.setZuid(zuid);
          
          String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
          tokenPairAuth.setZaid(zaid);
          return ids[1];
      }
      catch (Exception e) {
        LOGGER.log(Level.WARNING,
            "@@@@TOKENPAIR: Exception while getting the digest adt token from token pair",
            e);
      }
    }
    return null;
  }
  
  /**
   * SHA-512 hex over the raw ADT and BDT tokens; null after logging on failure.
   */
  public static String getDigestBDTFromTokenPair(String rawAdt, String bdtToken)
  {
    try {
      String digestBDToken = CodecUtil.sha512Hex(new String[]{rawAdt, bdtToken});
      return digestBDToken;
    }
    catch (Exception e) {
      LOGGER.log(Level.WARNING,
          "@@@@TOKENPAIR: Exception while getting digest bdt from token pairr ", e);
    }
    return null;
  }
  
  /**
   * A ticket that parses as a token-pair header is replaced by its ADT token; otherwise the ticket
   * itself is taken as the ADT.
   */
  public static boolean deleteTokenPairDBTicket(User user, String ticket) throws ResourceException {
    TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket, null, false);
    if (header != null) {
      ticket = header.getAdtToken();
    }
    return Util.deleteTokenPairADTToken(user, ticket);
  }

  /**
   * Deletes one ADT token of the user and records the sign-out type RTO for audit; the remote IP
   * is set only when given.
   */
  public static boolean deleteTokenPairADTToken(User user, String rawADT,
      String ipAddress) throws ResourceException {

    Accounts.UserAllDomainsTokenURI adtURI = Accounts.getUserAllDomainsTokenURI(
        user.getZaid(), Long.valueOf(user.getZUID()), rawADT);

    if (ipAddress != null) {
      adtURI.setRemoteIp(ipAddress);
    }

    adtURI.addAttribute("signout_type",
        AccountsConstants.AuditOperation.RTO.dbValue());

    return adtURI.DELETE();
  }

  /**
   * Deletes the user's ADT tokens: all but excludedADT when it is given,
   * otherwise the ones in tobeDeletedADTs.
   */
  public static boolean deleteTokenPairADTToken(User user, String excludedADT,
      List<String> tobeDeletedADTs, String ipAddress) throws ResourceException {

    // When excludedADT is given it wins and tobeDeletedADTs is ignored.
    com.zoho.resource.Criteria c = null;

    if (excludedADT != null) {
      c = new com.zoho.resource.Criteria(
          Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, com.zoho.resource.Criteria.Comparator.NOT_EQUALS,
          excludedADT);
    }
    else {
      c = new com.zoho.resource.Criteria(
          Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, com.zoho.resource.Criteria.Comparator.IN,
          tobeDeletedADTs);
    }

    Accounts.UserAllDomainsTokenURI adtURI = Accounts
        .getUserAllDomainsTokenURI(user.getZaid(), user.getZuid()).getQueryString()
        .setCriteria(c).build();

    // Unlike the single-token form, the remote IP is set even when null.
    adtURI.setRemoteIp(ipAddress);

    adtURI.addAttribute("signout_type",
        AccountsConstants.AuditOperation.RTO.dbValue());

    return adtURI.DELETE();
  }

  /**
   * Deletes without a remote IP.
   */
  public static boolean deleteTokenPairADTToken(User user, String rawADT)
      throws ResourceException {

    return deleteTokenPairADTToken(user, rawADT, null);
  }
  
  /**
   * Fills the zaid from the zuid when the API-token header does not carry one; a null header is
   * returned as null.
   */
  public static TokenPairManager.TokenPairAuthHeader getInstanceForAPITokenWithZAID(String apiToken, String domain, boolean isClientUser)
      throws IAMException {
    TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstanceForAPIToken(apiToken, domain, isClientUser);
    if (header != null) {

      if (header.getZaid() == null) {
        header.setZaid(RestProtoUtil.getZAIDFromZUID(header.getZuid()));
      }
    }
    return header;
  }
  
  /**
   * Reads the User-Agent header and truncates it to strSize.
   */
  public static String getUserAgent(HttpServletRequest request, int strSize) {
    
    String userAgent = request.getHeader("User-Agent");
    
    return getUserAgent(userAgent, strSize);
  }

  /**
   * A 300-character agent with strSize 255 keeps its first 255 characters; null stays null.
   */
  public static String getUserAgent(String userAgent, int strSize) {

    if (userAgent != null && userAgent.length() > strSize) {
      userAgent = userAgent.substring(0, strSize);
    }

    return userAgent;
  }
  
  
  /**
   * Empty domains are not blocked; others are checked against the configured comma-separated list.
   */
  public static boolean isBlockedUserRegisteredEmailDomain(String domain) {
    if (isValid(domain)) {
      return AccountsConfiguration.USER_BLOCKED_EMAIL_DOMAINS.checkCommaSpearatedList(domain, false);
    }
    else {
      return false;
    }
  }

  /**
   * Joins the given strings with commas.
   *
   * @param strArr the strings to join
   * @return the joined string, or null if strArr is null
   */
  public static String toCommaSperated(String[] strArr) {
    // An empty array gives "", and null elements are written as "null": {"a", null} gives
    // "a,null".
    if (strArr == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (String s : strArr) {
      if (sb.length() > 0) {
        sb.append(",");
      }
      sb.append(s);
    }
    return sb.toString();
  }

  //ip is a list of app servers
  public static List<String> clearCache(String[] ip, String csmode) throws Exception
  {
    // With no servers given, only localhost is cleared.
    if (ip == null || ip.length < 1) {
      ip = new String[1];
      ip[0] = "localhost"; // No I18N
    }
    List<String> res = new ArrayList<String>();
    for (String i : ip) {

      String actionurl = "internal/clearcache.jsp"; // No I18N
      // A fresh system signature is made per server and sent in the ZS-SystemAuthorization header,
      // and also as a query parameter when that mode is enabled.
      String iscSignature = SecurityUtil.sign();

      Map<String, String> headers = new HashMap<String,String>();
      headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature); // No I18N
      if (com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
        actionurl += "?iscsignature="+iscSignature;
      }
      // The csmode parameter joins with "&" when a query already exists, otherwise with "?".
      if(csmode != null) {
        actionurl += (actionurl.contains("?") ? "&" : "?") + "csmode="+csmode;
      }
      i = i.trim();

      if (i.endsWith("/")) {
        i = i.substring(0, i.length() - 1);
      }

      // A trailing slash is removed and port 8080 added when none is given, so "app1/" becomes
      // "app1:8080/" and "app1:9090" keeps its port.
      HostAndPort hostPort = HostAndPort.fromString(i).withDefaultPort(8080);
      i = hostPort.toString() + "/";
      // Plain http with a timeout of 10; each server's properties are converted to text and
      // collected in input order.
      Properties pro = com.adventnet.iam.internal.Util.getResponseAsProperties("http://" + i + actionurl,
              10, headers);

      String resp = pro.toString();

      LOGGER.log(Level.INFO, "Clear Cache AppServer IP ::{0} and Response ::{1}", new Object[]{i,resp});

      res.add(resp);
    }
    return res;
  }
  
  /**
   * Same request steps as clearCache against the template table endpoint, without csmode.
   */
  public static List<String> clearTemplateTableIDs(String[] ip) throws Exception
  {
    if (ip == null || ip.length < 1) {
      ip = new String[1];
      ip[0] = "localhost"; // No I18N
    }
    List<String> res = new ArrayList<String>();
    for (String i : ip) {

      String actionurl = "internal/clearTemplateTableID.jsp"; // No I18N
      String iscSignature = SecurityUtil.sign();
      Map<String, String> headers = new HashMap<String,String>();
      headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature); // No I18N
      if (com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
        actionurl += "?iscsignature="+iscSignature;
      }
      i = i.trim();

      if (i.endsWith("/")) {
        i = i.substring(0, i.length() - 1);
      }

      HostAndPort hostPort = HostAndPort.fromString(i).withDefaultPort(8080);
      i = hostPort.toString() + "/";
      // This overload takes two timeout values of 10.
      Properties pro = com.adventnet.iam.internal.Util.getResponseAsProperties("http://" + i + actionurl,
              10, 10, headers);

      String resp = pro.toString();

      LOGGER.log(Level.INFO, "Clear template ids AppServer IP ::{0} and Response ::{1}", new Object[]{i,resp});

      res.add(resp);
    }
    return res;
  }
	/**
	 * Fetches the queue status page of each server and returns the raw responses keyed by host
	 * name; an empty list queries localhost.
	 */
	public static Map<String,String> getQueuesStatusOfAllServers(List<String> ipList) throws Exception
	{
		String[]ip =ipList.toArray(new String[0]);
		if(ip==null || ip.length < 1)
		{
			ip=new String[1];
			ip[0] = "localhost";
		}
		Map<String,String> res = new HashMap<String,String>();
		for(String i: ip)
		{
			String actionurl= "internal/queueStatusInternal.jsp";
			String iscSignature= SecurityUtil.sign();
			Map<String,String> headers= new HashMap<String,String>();
			headers.put("ZS-SystemAuthorization","SystemAuth "+iscSignature);
			if(com.adventnet.iam.internal.Util.isParamIscSignatureEnabled())
			{
				actionurl+="?iscsignature="+iscSignature;
			}
			i=i.trim();
			if(i.endsWith("/"))
			{
				i=i.substring(0,i.length()-1);
			}
			HostAndPort hostPort = HostAndPort.fromString(i).withDefaultPort(8080);
			// After HostAndPort the text always carries a port, for example "app1:8080".
			i=hostPort.toString();
			String resp= CSUtil.connectAndGet("http://"+i+"/"+actionurl,headers);
			LOGGER.log(Level.INFO, "Queue Status AppServer IP ::{0} and Response ::{1}", new Object[]{i, resp});
			// The key is the text before the first colon, so two entries for the same host on
			// different ports overwrite each other.
			res.put(i.substring(0,i.indexOf(":")),resp);
		}
		return res;
	}
	
	//a prefixed digest has at least one '-' separated prefix
	public static boolean hasPrefixInDigest(String digest)
	{
		// Trailing dashes do not count because split drops trailing empty parts: "a-b" and "-a"
		// give true, "ab" and "a-" give false.
		if(digest.split("-").length>1)
		{
			return true;
		}
		return false;
	}
	/**
	 * Looks up in the "system" space.
	 */
	public static Accounts.DigestURI getDigestUri(String digest, com.zoho.resource.Criteria criteria) throws Exception {
		return getDigestUri("system",digest,criteria);
	}
	
	
	public static Accounts.DigestURI getDigestUri(String space, String digest, com.zoho.resource.Criteria criteria) throws Exception 
	{
		// Digests without a prefix are not looked up and give null; prefixed ones are encrypted
		// with the iamsecret key to form the lookup id.
		if(Util.hasPrefixInDigest(digest))
		{
			Accounts.DigestURI digestURI = Accounts.getDigestURI(space,com.adventnet.iam.CryptoUtil.encrypt("iamsecret", digest));
			return criteria != null ? digestURI.getQueryString().setCriteria(criteria).build() : digestURI;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Looks up in the "system" space.
	 */
	public static AccountsProto.Account.Digest getDigest(String digest, com.zoho.resource.Criteria criteria) throws Exception
	{
		return Util.getDigest("system", digest, criteria);
	}

	/**
	 * Returns null without a lookup when getDigestUri rejects the digest.
	 */
	public static AccountsProto.Account.Digest getDigest(String space, String digest, com.zoho.resource.Criteria criteria) throws Exception
	{
		Accounts.DigestURI digestURI = Util.getDigestUri(space,digest,criteria);
		return digestURI!=null?digestURI.GET():null;
	}
	
	/**
	 * Reloads service caches, the EAR setup and country states, then sets the https.cipherSuites
	 * system property process-wide from configuration, with the listed suites as the default.
	 */
	public static void initialConfigurations()
	{
		ServiceAPIRestProtoImpl.reinitServiceCache();
		AccountsSetup.getInstance().initializeEAR();
		com.adventnet.iam.internal.Util.initializeCountryStates();
		System.setProperty("https.cipherSuites", AccountsConfiguration.getConfiguration("https.cipherSuites","TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA,TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_DSS_WITH_AES_256_CBC_SHA,TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_128_CBC_SHA,TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA,TLS_ECDH_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_DSS_WITH_AES_128_CBC_SHA,TLS_EMPTY_RENEGOTIATION_INFO_SCSV,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,TLS_DHE_RSA_WITH_AES_128_GCM_SHA256"));
	}

	/**
	 * Always throws: an IAMException is rethrown as is, Z102 stays Z102, INPUT_ERROR_101 becomes
	 * IN159 with the special-characters message, and anything else is wrapped as Z101.
	 */
	public static void throwIAMException(ResourceException exception) throws IAMException
	{
		if(exception instanceof IAMException)
		{
			throw (IAMException) exception;
		}
		else if(exception.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z102,exception.toString());
		}
		else if(exception.getErrorCodeObj() == ResourceException.ResourceErrorCode.INPUT_ERROR_101)
		{
			// The localized message is written into the original exception before it is wrapped.
			throw new IAMException(IAMException.IAMErrorCode.IN159,exception.setLocalizedMessage(I18NUtil.getMessage("IAM.USER.ERROR.SPECIAL.CHARACTERS.NOT.ALLOWED")));
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,exception);
		}
	}
	
	/**
	 * <p>
	 * Get {@code ICRESTException} type exception object based on the exception thrown.
	 * </p>
	 * 
	 * @param exception
	 * 			exception object.
	 * 
	 * @return {@code ICRESTException} object.
	 */
	public static ICRESTException getICRESTException(Exception exception)
	{
		// Checked first so an ICRESTException passes through unchanged.
		if(exception instanceof ICRESTException)
		{
			return (ICRESTException) exception;
		}
		
		else if(exception instanceof ResourceException)
		{
			//special handling for IAM errors 
			if(exception instanceof IAMException)
			{
				// An IAMException with a known status code reports that code and message with the
				// generic localized message; one without a code falls through to the
				// ResourceException mapping below.
				IAMStatusCode.StatusCode code = IAMStatusCode.getStatusCode((IAMException) exception);
				if(code != null)
				{
					//overriding default localized_message for IAMException.
					return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(code.getCode())
							.setCustomErrorMessage(code.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}
			
			ResourceException ex = (ResourceException) exception;
			
			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(ex.getErrorCodeObj().getErrorCode())
					.setCustomErrorMessage(ex.getErrorCodeObj().getDescription())
					.addCustomData("localized_message",IAMUtil.isValid(ex.getLocalizedMessage())?ex.getLocalizedMessage():I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Exceptions of other types all map to the general error code and message.
		return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
	
	/**
	 * Appends the request's servicename and encoded serviceurl to redirecturl, giving for example
	 * "servicename=S&serviceurl=https%3A%2F%2Fapp.test"; servicename is not encoded, and a null
	 * redirecturl is returned unchanged.
	 */
	public static String appendServiceParams(String redirecturl, HttpServletRequest request){
		
        if(redirecturl!=null){
            StringBuilder sb = new StringBuilder();
            String servicename = request.getParameter("servicename");
            if(IAMUtil.isValid(servicename)){
                sb.append("servicename=")
                .append(servicename);
            }
            String serviceurl = request.getParameter("serviceurl");
            if(IAMUtil.isValid(serviceurl)){
                if(sb.length()!=0)
                    sb.append('&');
                sb.append("serviceurl=").append(encode(serviceurl));
            }
            return RESTUtil.addParams(redirecturl,sb.toString());
        }
        return redirecturl;
    }


	/**
	 * Returns the org user's allowed MFA mode ids from the auth-domain policy, split on commas
	 * without trimming; null for personal users or when no policy is set.
	 */
	public static List<String> getUserAuthDomainMFAPolicyModesList(User user) throws IAMException {
		List<String> list = null;
		if(user!=null && user.isOrgUser()) {
			String allowedModes = com.adventnet.iam.internal.Util.getUserAuthDomainMFAPolicyModes(user);
			if (IAMUtil.isValid(allowedModes)) {
				list = Arrays.asList(allowedModes.split(","));
			}
		}
		return list;
	}

	/**
	 * Personal users may use any mode; org users may when their policy is absent or empty or lists
	 * the mode; a null user or empty mode gives false.
	 */
	public static boolean isUserAllowedForMfa(User user, String mfaMode) throws IAMException {
		if(user != null && IAMUtil.isValid(mfaMode)) {
			if(!user.isOrgUser()) {
				return true;
			}
			List<String> allowedModes = getUserAuthDomainMFAPolicyModesList(user);
			if (allowedModes == null || allowedModes.isEmpty() || allowedModes.contains(mfaMode)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Changes and returns the list passed in, so it must be modifiable; a mode missing from the
	 * policy is removed only when enforced data exists for the user.
	 */
	public static List<AccountsConstants.MFAPreference> getAllowedMFAModes(User user, List<AccountsConstants.MFAPreference> mfaModesList) throws IAMException, ResourceException {
		List<String> userAllowedMFAModeList = Util.getUserAuthDomainMFAPolicyModesList(user);
		List<AccountsConstants.MFAPreference> removeList = new ArrayList<AccountsConstants.MFAPreference>();
		if (userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty()) {

			boolean enforcedDataLoaded = false;
			boolean enforcedDataExists = false;
			for (AccountsConstants.MFAPreference mfaMode : mfaModesList) {
				// Modes are compared by their database value as text, for example 3 against "3".
				if (!userAllowedMFAModeList.contains(mfaMode.dbValue() + "")) {
					// Enforced data is loaded once, on the first disallowed mode, and the result
					// is reused for the remaining modes.
					if(!enforcedDataLoaded && !enforcedDataExists) {
						SignInModes modes = new SignInModes(user, IAMUtil.getCurrentRequest());
						AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.mfa,
								modes.getPreference(AccountsInternalConst.AuthType.mfa), IAMUtil.getCurrentRequest());
						enforcedDataExists = modes.loadEnforcedData(modesManager, userAllowedMFAModeList);
						enforcedDataLoaded = true;
					}
					if(enforcedDataExists) {
						removeList.add(mfaMode);
					}
				}
			}
			if (!removeList.isEmpty()) {
				mfaModesList.removeAll(removeList);
			}
		}
		return mfaModesList;
	}
	
	/**
	 * Blocks deletion only when the mode is configured with value 1, is in the policy, and no
	 * other policy mode is configured. Example: policy 1,2 and configured {1:1} forbids deleting
	 * 1; configured {1:1, 2:0} allows it.
	 */
	public static boolean isUserAllowedToDeleteMFAMode(User user, Map<Integer, Integer> configuredModes, int mfaMode) throws IAMException {
		boolean allowedToDelete = true;
		if (configuredModes != null && configuredModes.containsKey(mfaMode) && configuredModes.get(mfaMode) == 1) {
			List<String> allowedModeList = getUserAuthDomainMFAPolicyModesList(user);
			if (allowedModeList != null && !allowedModeList.isEmpty() && allowedModeList.contains(String.valueOf(mfaMode))) {
				allowedToDelete = false;
				for (String allowedMode : allowedModeList) {
					int mode = IAMUtil.getInt(allowedMode);
					if ((mfaMode != mode) && configuredModes.containsKey(mode)) {
						allowedToDelete = true;
						break;
					}
				}
			}
		}
		return allowedToDelete;
	}
	  
	/**
	 * Get the password policy for the given user
	 * 
	 * @param user user object
	 * @return password policy of the user's auth domain
	 * @throws IAMException in case of error
	 */
	public static PasswordPolicy getPasswordPolicy(User user) throws IAMException {
		// Personal users and users with no auth domains get null.
		if(user != null && user.isOrgUser()) {
			ArrayList<AccountsProto.Account.AuthDomain> ads = IAMUtil.getUserAuthDomainsInOrder(user);
			if(ads == null || ads.size() == 0) {
				return null;
			}
			AccountsProto.Account.AuthDomain ad = null;
			int i = 0;
			// Walks the auth domains in order until one has a password policy; when none has one,
			// the last domain is still passed to toPasswordPolicy.
			do {
			   ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(user.getZaid(), ads.get(i).getDomainName()));
			   i++;
			} while(!ad.hasPasswordPolicy()  && (i<ads.size()));
			return ad!=null ? ProtoToZliteUtil.toPasswordPolicy(user.getZaid(), ad) : null;

		}
		return null;
	}
	
	public static boolean isDomainMatchingWithExcludePattern(String domainName)
	{
		// The pattern is compiled on each call from domain.exclude.pattern and must match the
		// whole name.
		Pattern pattern = Pattern.compile(AccountsConfiguration.getConfiguration("domain.exclude.pattern", ".*\\.zoho\\.com"));
		return pattern.matcher(domainName).matches();
	}
	
	/**
	 * True when domainName is a strict subdomain of a verified name: "a.b.test" under "b.test" is
	 * true, while "b.test" itself and "xb.test" are false.
	 */
	public static boolean isParentDomainVerified(String domainName, List<String> verified)
	{
		if(IAMUtil.isValid(domainName) && verified != null && !verified.isEmpty())
		{
			for(String verifiedDomainName : verified)
			{
				if(domainName.endsWith("."+verifiedDomainName))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getDigestADT(String zaid, String zuid, String tpCookieOrAPITicket)
	{
		try
		{
			// Token-pair cookies are replaced by the digest from their decrypted ADT; token-pair
			// API tickets by their parent token from storage; other values are returned unchanged.
			if(AccountsUtil.isTokenPairCookie(tpCookieOrAPITicket))
			{
				TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(tpCookieOrAPITicket, null, false);
				if(header != null)
				{
					tpCookieOrAPITicket = Util.getDigestADTFromTokenPair(header);
				}
			}
			else if(AccountsUtil.isTokenPairAPI(tpCookieOrAPITicket))
			{
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tokenPairAuthToken = Accounts.getTokenPairAuthTokenURI(zaid, zuid, "_@DOUBLE_SLASH@", tpCookieOrAPITicket).GET();
				if(tokenPairAuthToken != null)
				{
					tpCookieOrAPITicket = tokenPairAuthToken.getParent().getToken();
				}
			}
		}
		catch(Exception e)
		{
			// On failure the input is returned unchanged, since reassignment happens only after
			// each step succeeds.
			LOGGER.log(Level.WARNING,"Exception while fetching DB ADT token",e);
		}
		return tpCookieOrAPITicket;
	}
	
	/**
	 * Converts the configured ticket expiry days into seconds.
	 */
	public static int getTicketExpiryInSeconds()
	{
		return AccountsConfiguration.TICKET_EXPIRY_DAYS.daysToSeconds();
	}
	
	/**
	 * Uses the app's home page as the path.
	 */
	public static String getAppURL(AppResourceProto.App app, boolean https)
	{
		return getAppURL(app, https, app.getHomePage());
	}

	public static String getAppURL(AppResourceProto.App app, boolean https, String path)
	{
		String appUrl=null;
		// A path without a leading slash gets one: "home" becomes "/home".
		path = ((path!=null && !path.startsWith("/")) ? "/"+path : path);
		String subdomain = null;
		// For AaaServer during a request the current server URL is used, so links follow the host
		// the user reached.
		if(app.getAppName().equalsIgnoreCase("AaaServer") && IAMUtil.getCurrentRequest()!=null)
		{
			subdomain = com.adventnet.iam.internal.Util.getServerUrl(IAMUtil.getCurrentRequest());
		}
		else
		{
			// Other apps use their read-only subdomain in read-only mode when one exists, else
			// their default subdomain.
			subdomain = (app.hasDefaultRoSubDomain() && RESTUtil.isReadOnlyMode()) ? app.getDefaultRoSubDomain() : app.getDefaultSubDomain();
		}
		// Only subdomains starting with http produce a URL, upgraded to https when requested;
		// otherwise null is passed to the partner URL step.
		if(subdomain.startsWith("http"))
		{
			appUrl = (https ? AccountsUtil.toHTTPS(subdomain) : subdomain) + path;
		}
		return AccountsUtil.getPartnerURL(appUrl);
	} 
	
	public static boolean verifyDomainUsingTXTRecord(String domainName, String textRecord) throws IAMException, TextParseException {
		// Uses the dnsjava lookup; a failed or empty lookup returns null records and the method
		// returns false.
		Lookup lk = new Lookup(domainName, Type.TXT);
		Record[] records = lk.run();
		if (records != null) {
			for (Record record : records) {
				String txtRecordFromResponse=record.rdataToString();
				// A multi-string record such as "\"a\" \"b\"" becomes "a b" after the quotes are
				// removed.
				txtRecordFromResponse=txtRecordFromResponse.replaceAll("\"", "");//TXT record from the DNS server will have extra quotes present in it.Form string without it for comparison
				// The expected text is compared ignoring case with each record.
				if (textRecord.equalsIgnoreCase(txtRecordFromResponse)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean verifyDomainUsingCNAMERecord(String domainCname, String cnameDestination) throws TextParseException {
		Lookup lk = new Lookup(domainCname, Type.CNAME);
		Record[] records = lk.run();
		if (records != null) {
			for (Record record : records) {
				/*
				 * rdataToString() returns the CNAME target as an absolute name with a trailing ".",
				 * so the destination is compared with a "." appended.
				 */
				if ((cnameDestination + ".").equals(record.rdataToString())) {
					return true;
				}
			}
		}
		return false;
	}
	public static List<OrgDomain> getAllDomains(long zoid) throws IAMException 
	{
		// Excluded domains are removed from the list returned by the org API itself; null or empty
		// input gives null, but a list emptied by the filter is returned empty.
		List<OrgDomain> domains=com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(zoid);
		if(domains!=null&&!domains.isEmpty())
		{
			domains.removeIf((d)->isDomainMatchingWithExcludePattern(d.getDomainName()));//remove domains matching the exclude pattern
			return domains;
		}
		return null;
	}
	
	/**
	 * Verified domains and their subdomains for the org.
	 */
	public static List<OrgDomain> getVerfiedOrgDomains(long zoid) throws IAMException {
		return getVerifiedDomains(getAllDomains(zoid));
	}
	
	public static List<OrgDomain> getVerifiedDomains(List<OrgDomain> allDomains) throws IAMException 
	{
		// Adds each verified domain, then each domain that is a subdomain of a verified one; null
		// or empty input gives null.
		if(allDomains!=null&&!allDomains.isEmpty())
		{
			List<OrgDomain> verified=new ArrayList<>();
	        List<String> verifiedDomainsString=new ArrayList<>();
			allDomains.stream().filter((d)->d.isVerified()).forEach((d)->{
			verified.add(d);//collect verified Domain
			verifiedDomainsString.add(d.getDomainName());});
			allDomains.stream().filter((d)-> isParentDomainVerified(d.getDomainName(),verifiedDomainsString)).forEach(verified::add);//collect child Domain when parent Domain is verified
			return verified;
		}
		return null;
	}
	
	/**
	 * Runs getAllDomains once and subtracts the verified ones from that same list.
	 */
	public static List<OrgDomain> getUnVerfiedDomains(long zoid) throws IAMException {
		List<OrgDomain> allDomains=getAllDomains(zoid);
		List<OrgDomain> verified=getVerifiedDomains(allDomains);
		return getUnVerfiedDomains(allDomains,verified);
	}

    public static List<OrgDomain> getExpiredAndExpiringDomains(long zoid) throws ResourceException
    {
        // The cutoff is now plus the grace period in days; 30 days adds 2,592,000,000 ms, and the
        // multiplication uses a long literal so it does not overflow.
        long expiryDate = System.currentTimeMillis() + (AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue()  * 86400000L);

        // Matches verified domains with a set expiry above 0 and below the cutoff, which also
        // includes domains already expired.
        com.zoho.resource.Criteria criteria = new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.IS_VERIFIED, com.zoho.resource.Criteria.Comparator.EQUALS, true)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.NOT_EQUALS, (Long) null)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.GREATER_THAN, 0)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.LESS_THAN, expiryDate))));

        AccountsProto.Account.Domain[] ds = Accounts.getDomainURI(zoid).getQueryString().setCriteria(criteria).build().GETS();

        if (ds != null)
        {
            List<OrgDomain> orgDmnList = new ArrayList<OrgDomain>(ds.length);
            for(AccountsProto.Account.Domain d: ds)
            {
                // When portal domain data is populated the exclude pattern is not applied.
                if(AccountsConfiguration.PORTAL_DOMAINS_DATA_POPULATED.toBooleanValue() || !isDomainMatchingWithExcludePattern(d.getDomain()))
                {
                    orgDmnList.add(ProtoToZliteUtil.toOrgDomain(d));
                }
            }
            return orgDmnList;
        }

        return null;
    }

    public static boolean hasExpiredOrExpiringDomains(String zoid) throws ResourceException
    {
        long expiryDate = System.currentTimeMillis() + (AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * 86400000L);

        com.zoho.resource.Criteria criteria = new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.IS_VERIFIED, com.zoho.resource.Criteria.Comparator.EQUALS, true)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.NOT_EQUALS, (Long) null)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.GREATER_THAN, 0)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.LESS_THAN, expiryDate))));

        if(AccountsConfiguration.PORTAL_DOMAINS_DATA_POPULATED.toBooleanValue())
        {
            // With portal data populated a count query is enough; otherwise domains are fetched so
            // the exclude pattern can be applied in code.
            return Accounts.getDomainURI(zoid).getQueryString().setCriteria(criteria).build().COUNT() > 0;
        }
        else
        {
            AccountsProto.Account.Domain[] ds = Accounts.getDomainURI(zoid).getQueryString().setCriteria(criteria).build().GETS();
            if (ds != null)
            {
                for(AccountsProto.Account.Domain d: ds)
                {
                    if(!isDomainMatchingWithExcludePattern(d.getDomain()))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Removes the verified domains from allDomains in place using OrgDomain equality and returns
     * that same list; null or empty input gives null.
     */
    public static List<OrgDomain> getUnVerfiedDomains(List<OrgDomain> allDomains, List<OrgDomain> verifiedDomains) throws IAMException
    {
        if(allDomains == null   || allDomains.isEmpty())
        {
            return null;
        }
        if(verifiedDomains != null  && !verifiedDomains.isEmpty())
        {
            allDomains.removeAll(verifiedDomains);
        }
        return allDomains;
    }

    /**
     * Sizes keyed by class simple name, plus the user accounts executor and the audit storage
     * executors, whose keys may overwrite earlier ones.
     */
    public static Map<String,Long> getAuditQueueSize()
    {
        Map<String,Long> auditQueues = new HashMap<String,Long>();
        auditQueues.put(UserAuditTaskRunnableUpdater.class.getSimpleName(), UserAuditTaskRunnableUpdater.getQueueSize());
        auditQueues.put(AuditQueue.class.getSimpleName(), AuditQueue.getQueueSize());
        auditQueues.put(UserEmailConfirmationNotificationQueue.class.getSimpleName(), UserEmailConfirmationNotificationQueue.getQueueSize());
        auditQueues.put(UserUpdateDispatcher.class.getSimpleName(), UserUpdateDispatcher.getQueueSize());
        auditQueues.put(TaskExecutor.ExecutorConstants.UserAccountsExecutor.name(), TaskExecutor.getQueueSize(TaskExecutor.ExecutorConstants.UserAccountsExecutor));
        auditQueues.putAll(InternalAuditUtil.AuditStorage.getAllExecutorQueueSize());
        return auditQueues;
    }

    /**
     * Also covers the close-account dispatcher, which getAuditQueueSize does not.
     */
    public static JSONObject getAllQueueInfo()
    {
        JSONObject obj = new JSONObject();
        obj.put(UserAuditTaskRunnableUpdater.class.getSimpleName(), UserAuditTaskRunnableUpdater.getQueueInfo());
        obj.put(AuditQueue.class.getSimpleName(), AuditQueue.getQueueInfo());
        obj.put(UserEmailConfirmationNotificationQueue.class.getSimpleName(), UserEmailConfirmationNotificationQueue.getQueueInfo());
        obj.put(UserUpdateDispatcher.class.getSimpleName(), UserUpdateDispatcher.getQueueInfo());
        obj.put(CloseAccountHandlerDispatcher.class.getSimpleName(), CloseAccountHandlerDispatcher.getQueueInfo());
        obj.put(TaskExecutor.ExecutorConstants.UserAccountsExecutor.name(), TaskExecutor.getQueueInfo(TaskExecutor.ExecutorConstants.UserAccountsExecutor));
        Map<String,JSONObject> auditStorageExeInfo = InternalAuditUtil.AuditStorage.getAllExecutorQueueInfo();
        for (String k : auditStorageExeInfo.keySet()) {
            obj.put(k, auditStorageExeInfo.get(k));
        }
        return obj;
    }

    public static boolean isCRMPushEnabled(int orgOrgType, String zsoid, int orgType) throws Exception {
        boolean push = true;
        // Only the partner-org and account-type settings are fetched, through an IN criteria.
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration confs[] =
                AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType)
                        .getQueryString()
                        .setCriteria(new com.zoho.resource.Criteria(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.CONFIG_NAME, com.zoho.resource.Criteria.Comparator.IN, new Object[]{AccountsInternalConst.AppServiceConfiguration.IS_PARTNERS_ORG.getConfigName(), AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName()}))
                        .build()
                        .GETS();
        // With neither setting present the push stays enabled.
        if (confs != null && confs.length > 0) {
            // Partner orgs and orgs with any account type configured are not pushed
            for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf : confs) {
                if ((conf.getConfigName().equals(AccountsInternalConst.AppServiceConfiguration.IS_PARTNERS_ORG.getConfigName()) && "true".equals(conf.getConfigValue())) ||
                        conf.getConfigName().equals(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName())) {
                    push = false;
                }
            }
        }
        return push;
    }

    public static boolean isCRMPushEnabled(String zaid, String zaaid, int orgType) throws Exception {
        boolean push = true;
        // Same rules as the service-org overload, reading the app account's service configuration.
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration confs[] =
                Accounts.getAppAccountConfigurationURI(zaid, zaaid, orgType)
                        .getQueryString()
                        .setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME, com.zoho.resource.Criteria.Comparator.IN, new Object[]{AccountsInternalConst.AppServiceConfiguration.IS_PARTNERS_ORG.getConfigName(), AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName()}))
                        .build()
                        .GETS();
        if (confs != null && confs.length > 0) {
            // Partner orgs and orgs with any account type configured are not pushed
            for (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf : confs) {
                if ((conf.getConfigName().equals(AccountsInternalConst.AppServiceConfiguration.IS_PARTNERS_ORG.getConfigName()) && "true".equals(conf.getConfigValue())) ||
                        conf.getConfigName().equals(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName())) {
                    push = false;
                }
            }
        }
        return push;
    }

    /**
     * Runs for an app account service update: pushes service-creation data to the CRM when the
     * exposed type moves from non-pushable to pushable and the account is top-level, in production
     * or developer environment, and its app opts in.
     */
    public static void pushAppAccountDataToCRM(HandlerInfo handlerInfo)
    {
        AccountsDataObject.IAMAppAccount appAccount = null;
        try{
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMAppAccountService appAccountService = new AccountsDataObject.IAMAppAccountService(row);
            AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
            // Rows are walked from the service row up to its app account and then to the account.
            Row appAccRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
            appAccount = new AccountsDataObject.IAMAppAccount(appAccRow);
            Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accRow);
            AccountsProto.Account.AppAccount.AppAccountService oldObj = (AccountsProto.Account.AppAccount.AppAccountService) handlerInfo.getOldMessage();
            AccountsConstants.OrgExposedTypes oldExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(oldObj.getIsExposed());
            AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());
            
            // Push only when the exposed type changes from non-pushable to pushable
            if(!com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(oldExposedType.getType()) && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(account.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType()))
            {   
                // A parent zaaid of -1 means the app account has no parent.
                if(IAMUtil.getInt(appAccount.getParentZaaid()) == -1 && (appAccount.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccount.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()))
                {
                    if("true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false")))
                    {
                        String serviceName = appAccount.getAppName();
                        // Bundle apps are reported under their bundle's service name; null means
                        // the bundle type is unset or invalid, and the push is skipped.
                        serviceName = getAppNameFromAppAccountForCRMPush(account.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType(), appAccount.getAppName());
                        if(IAMUtil.isValid(serviceName))
                        {
                            AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, serviceName, appAccount.getDisplayName(), appAccount.getZaaid(), appAccount.getZuid(), new JSONObject(), getRemoteIpAddress(appAccount.getZaaid()));

                            LOGGER.log(Level.FINE, getLogMessage("@@@@CRM PUSH : Exposed type change, data sent to ARM account", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getDisplayName(), "serviceName", serviceName));
                        }
                        else{
                            LOGGER.log(Level.FINE, getLogMessage("@@@@CRM PUSH : Skipped due to bundle type", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getDisplayName(), "serviceName", serviceName));
                        }
                    }
                }
            }
        }
        catch(Exception e)
    {
            // Any failure is logged with the app account details.
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating exposed type to crm sales account zaaid : " + appAccount.getZaaid() + " orgName : " + appAccount.getDisplayName() + " serviceName : " + appAccount.getAppName(), e);
        }
    }

    /**
     * Runs for an app account update: when the display name changes and the same CRM gates pass,
     * sends the new name as an org-info update.
     */
    public static void pushOrgNameToCRM(HandlerInfo handlerInfo)
    {
        AccountsDataObject.IAMAppAccount appAccount = null;
        try {
            Row row = handlerInfo.getRow();
            appAccount = new AccountsDataObject.IAMAppAccount(row);
            AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
            Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
            AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(accRow);
            AccountsProto.Account.AppAccount oldAppAccount = (AccountsProto.Account.AppAccount) handlerInfo.getOldMessage();
            // Services listed as disabled for the org-info use case return before any further
            // lookup.
            if(!isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, appAccount.getAppName()))
            {
                return;
            }

            if(!oldAppAccount.getDisplayName().equals(appAccount.getDisplayName()))
            {
                // The current service record supplies the exposed type and sub-service type for
                // the gates.
                AccountsProto.Account.AppAccount.AppAccountService appAccountService = Accounts.getAppAccountServiceURI(iamAccount.getZaid(), appAccount.getZaaid()).GET();
                if(appAccountService != null) {
                    AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());

                    if (com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(iamAccount.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType())) {
                        if (IAMUtil.getInt(appAccount.getParentZaaid()) == -1 && (appAccount.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccount.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())) {
                            if ("true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false"))) {
                                String serviceName = appAccount.getAppName();
                                serviceName = getAppNameFromAppAccountForCRMPush(iamAccount.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType(), appAccount.getAppName());
                                if (IAMUtil.isValid(serviceName)) {
                                    // The phone argument is null because only the name changed.
                                    AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(appAccount.getZaaid(), serviceName, appAccount.getDisplayName(), null, appAccount.getZuid(), getRemoteIpAddress(appAccount.getZaaid()));

                                    final String msg = "@@@@CRM PUSH : Org name update data sent to ARM zaaid : " + appAccount.getZaaid() + " orgName : " + appAccount.getDisplayName() + " serviceName : " + serviceName;
                                    LOGGER.log(Level.FINE, msg);
                                } else {
                                    LOGGER.log(Level.FINE, getLogMessage("@@@@CRM PUSH : Skipped due to bundle type", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getDisplayName(), "serviceName", serviceName));
                                }
                            }
                        }
                    }
                }
            }
            else{
                final String msg = "@@@@CRM PUSH : Org name not changed data push skipped zaaid : " + appAccount.getZaaid() + " orgName : " + appAccount.getDisplayName() + " serviceName : " + appAccount.getAppName();
                LOGGER.log(Level.WARNING, msg);
            }
        }
    catch(Exception e)
    {
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating app Account name to crm sales account zaaid : " + appAccount.getZaaid() + " orgName : " + appAccount.getDisplayName() + " serviceName : " + appAccount.getAppName(), e);
        }
    }
	/**
	 * Runs for an app account address write: on PUT an unchanged phone is skipped, while POST
	 * always goes ahead; the new phone is sent as an org-info update with a null name.
	 */
	public static void pushPhoneNumberToCRM(HandlerInfo handlerInfo){
		AccountsDataObject.IAMAppAccount appAccount =null;
	      try {
	        Row row = handlerInfo.getRow();
	        AccountsDataObject.IAMAppAccountAddress appAccountAddresss = new AccountsDataObject.IAMAppAccountAddress(row);
	        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
	        Row appRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
	        appAccount = new AccountsDataObject.IAMAppAccount(appRow);
	        Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appRow);
	        AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(accRow);
	        if(isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, appAccount.getAppName()))
	        {
	          if( handlerInfo.getOperationType() == Transferer.Method.PUT){
	            AccountsProto.Account.AppAccount.AppAccountAddress oldAppAccountAddress=    (AccountsProto.Account.AppAccount.AppAccountAddress) handlerInfo.getOldMessage();
	            if(oldAppAccountAddress != null && appAccountAddresss.getPhone().equals(oldAppAccountAddress.getPhone()))
	            {
	              String msg = "@@@@CRM PUSH : Phone number not changed data push skipped zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName() +" serviceName : "+appAccount.getAppName();
	              LOGGER.log(Level.WARNING,msg);
	              return;
	            }
	          }
	          AccountsProto.Account.AppAccount.AppAccountService appAccountService= (AccountsProto.Account.AppAccount.AppAccountService) Accounts.getAppAccountServiceURI(iamAccount.getZaid(), appAccount.getZaaid()).GET();
	          if(appAccountService!= null)
	          {
	            AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());
	            // All CRM gates are combined in one condition: pushable exposed type, push enabled
	            // in configuration, no parent, production or developer environment, and app
	            // opt-in.
	            if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(iamAccount.getZaid(), appAccount.getZaaid(),  appAccountService.getSubServiceType()) && IAMUtil.getInt(appAccount.getParentZaaid()) == -1 && (appAccount.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() ||appAccount.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && "true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false"))){
	              String serviceName= appAccount.getAppName();
	              serviceName = getAppNameFromAppAccountForCRMPush(iamAccount.getZaid(), appAccount.getZaaid(),  appAccountService.getSubServiceType(), appAccount.getAppName());
	              if(IAMUtil.isValid(serviceName)) {	                  
	                AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(appAccount.getZaaid(), serviceName, null, appAccountAddresss.getPhone(), appAccount.getZuid(),getRemoteIpAddress(appAccount.getZaaid()));
	                String msg = "@@@@CRM PUSH : Phone number update data sent to ARM zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName() +" serviceName : "+serviceName;
	                LOGGER.log(Level.FINE,msg);
	              }
	              else{	                 
	                 LOGGER.log(Level.FINE,getLogMessage("@@@@CRM PUSH : Skipped due to bundle type", "zaaid",appAccount.getZaaid(),"orgName",appAccount.getDisplayName(),"serviceName",serviceName));
	              }
	            }
	          }
	        }
	      }
	      catch (Exception e) {
	        LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating app account address phone no name to crm sales account zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName() +" serviceName : "+appAccount.getAppName(),e);
	      }
	  }
    /**
     * Service-org form of pushPhoneNumberToCRM; the org type comes from the data object and is
     * replaced by the URI's ORG_TYPE attribute when that attribute parses as a number.
     */
    public static void pushPhoneNumberToCRMServiceOrg(HandlerInfo handlerInfo){
        
        AccountsDataObject.IAMServiceOrg serviceOrg =null;
        String serviceName = null;
        try {
        	 Row row = handlerInfo.getRow();
        	 AccountsDataObject.IAMServiceOrgAddress serviceOrgAddresss = new AccountsDataObject.IAMServiceOrgAddress(row);
             AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
             Row appRow = adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), row);
             serviceOrg = new AccountsDataObject.IAMServiceOrg(appRow);
             Integer orgType = adO.getIAMServiceOrgType().getOrgType();
             if(handlerInfo.getURI().hasAttribute("ORG_TYPE"))
             {
               try
               {
                 orgType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
               }
               catch (Exception e) {
                 // An unparseable attribute is logged and the data object's type is kept.
                 LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ",new Object[]{serviceOrg.getZsoid(),e});
               }
             }
             AccountsConstants.OrgType sot=AccountsConstants.OrgType.valueOf(orgType,false,false);
             serviceName = sot.getServiceName();
             // The converted org-org type addresses the service-org resources, while the sub type
             // names the service.
             int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
             if(isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO,serviceName))
             {
               if( handlerInfo.getOperationType() == Transferer.Method.PUT){
            	   AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress oldAddress=    (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress) handlerInfo.getOldMessage();
                 if(oldAddress != null && serviceOrgAddresss.getPhone().equals(oldAddress.getPhone()))
                 {
                    String msg = "@@@@CRM PUSH : Phone number not changed data push skipped zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
                    LOGGER.log(Level.WARNING,msg);
                    return;
                 }
               }
               AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serOrgService = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, serviceOrg.getZsoid()).GET();
               AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.getIsExposed());
               // The exposed type here comes from the service org row, and the opt-in may come
               // either from the app setting or from the global
               // "push.signup.data.to.crm.services.for." + service name setting.
               if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(orgOrgType, serviceOrg.getZsoid(), serOrgService.getSubOrgType()) && IAMUtil.getInt(serviceOrg.getParentZaaid()) == -1 && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && (serviceOrg.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || serviceOrg.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && ("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for."+serviceName,"false")))){
            	   serviceName = getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), serOrgService.getSubOrgType(), serviceName);
            	   if(IAMUtil.isValid(serviceName)) {
	                // The service org's creator is sent as the user.
	                AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(serviceOrg.getZsoid(), serviceName, null, serviceOrgAddresss.getPhone(),serviceOrg.getCreatedBy(),getRemoteIpAddress(serviceOrg.getZsoid()));
	                String msg = "@@@@CRM PUSH : Service org address phone no, data sent to ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
	                LOGGER.log(Level.FINE,msg);
            	   }
            	   else {
            		   String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
                       LOGGER.log(Level.FINE,msg);
            	   }
               }
             }
           }
           catch (Exception e) {
             LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating service org address phone no name to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName,e);
           }
      
    }
    
    /**
     * Service-org form of pushOrgNameToCRM; the org type is resolved as in
     * pushPhoneNumberToCRMServiceOrg.
     */
    public static void pushOrgNameToCRMServiceOrg(HandlerInfo handlerInfo){
        
        AccountsDataObject.IAMServiceOrg serviceOrg =null;
        String serviceName = null;
        try {
        	 Row row = handlerInfo.getRow();
        	 serviceOrg = new AccountsDataObject.IAMServiceOrg(row);
             AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
             Integer orgType = adO.getIAMServiceOrgType().getOrgType();
             if(handlerInfo.getURI().hasAttribute("ORG_TYPE"))
             {
               try
               {
                 orgType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
               }
               catch (Exception e) {
                 LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ",new Object[]{serviceOrg.getZsoid(),e});
               }
             }
             int orgOrgType= ServiceOrgUtil.getconvertedOrgType(orgType);
             AccountsConstants.OrgType sot=AccountsConstants.OrgType.valueOf(orgType,false,false);
             serviceName = sot.getServiceName();
             if(!isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO,serviceName))
             {
               return;
             }
             AccountsInternalProto.ServiceOrgType.ServiceOrg sorg =  (AccountsInternalProto.ServiceOrgType.ServiceOrg) handlerInfo.getOldMessage();
             // Compares the old message's name with the new row; equal names only log a warning.
             if(!(sorg.getOrgName().equals(serviceOrg.getOrgName())))
             {
               AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serOrgService = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, serviceOrg.getZsoid()).GET();
               // Here the exposed type is read from the sub-service record.
               AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serOrgService.getIsExposed());
               if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(orgOrgType, serviceOrg.getZsoid(), serOrgService.getSubOrgType()) && IAMUtil.getInt(serviceOrg.getParentZaaid()) == -1 && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && (serviceOrg.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() ||  serviceOrg.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && ("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for."+serviceName,"false"))))
               {
            	   serviceName = getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), serOrgService.getSubOrgType(), serviceName);
            	   if(IAMUtil.isValid(serviceName)) {
	                 AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(serviceOrg.getZsoid(), serviceName ,serviceOrg.getOrgName(),  null , serviceOrg.getCreatedBy(),getRemoteIpAddress(serviceOrg.getZsoid()));
	                 String msg = "@@@@CRM PUSH : Service org name, data sent to ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
	                 LOGGER.log(Level.FINE,msg);
            	   }
            	   else {
            		   String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
                       LOGGER.log(Level.FINE,msg);
            	   }
               }
             }
             else {
	                String msg = "@@@@CRM PUSH : Org name not changed data push skipped zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
	                LOGGER.log(Level.WARNING,msg);
             }
           }
           catch (Exception e) {
             LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating service org name to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName,e);
           }
      
    }
    
    /**
     * Returns the current request's user IP only when it is valid and not private; otherwise logs
     * with the given id and returns null.
     */
    public static String getRemoteIpAddress(String zaaidOrZsoid) {
    	if(IAMUtil.getCurrentRequest() != null) {
	    	String remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
	    	if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
	    		return remoteIP;
	    	}
	    	LOGGER.log(Level.INFO, "Current IP invalid or private for zaaid/zsoid {0} ip {1}", new Object[] {zaaidOrZsoid,remoteIP});
    	}
    	else {
    		LOGGER.log(Level.INFO, "Current request not found while creating zaaid/zsoid {0}", zaaidOrZsoid);
    	}
    	return null;
    }
    
    /**
     * Runs for a service-org sub-service update: pushes service-creation data when the exposed
     * type moves from non-pushable to pushable and the same gates as the other service-org pushes
     * pass.
     */
    public static void pushServiceOrgDataToCRM(HandlerInfo handlerInfo){
        
      AccountsDataObject.IAMServiceOrg serviceOrg =null;
      String serviceName = null;
      try {
        Row row = handlerInfo.getRow();
       AccountsDataObject.IAMServiceOrgSubService serOrgService =new AccountsDataObject.IAMServiceOrgSubService(row);
        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
        serviceOrg = adO.getIAMServiceOrg();
        // The org type is taken straight from the service-org type here, while the service name
        // comes from the sub-service's org type.
        Integer orgOrgType = adO.getIAMServiceOrgType().getOrgType();
        AccountsConstants.OrgType sot=AccountsConstants.OrgType.valueOf(serOrgService.getSubOrgType(),false,false);
               serviceName = sot.getServiceName();
               AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService oldSubService = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getOldMessage();
               AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serOrgService.getIsExposed());
               AccountsConstants.OrgExposedTypes oldExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(oldSubService.getIsExposed());
               if(!com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(oldExposedType.getType()) && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(orgOrgType,serviceOrg.getZsoid(),serOrgService.getSubOrgType()) && IAMUtil.getInt(serviceOrg.getParentZaaid()) == -1 && (serviceOrg.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() ||  serviceOrg.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && ("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for."+serviceName,"false")))){
                serviceName = getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), serOrgService.getSubOrgType(), serviceName);
                if(IAMUtil.isValid(serviceName)) {
                 AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,null,serviceName,serviceOrg.getOrgName(),serviceOrg.getZsoid(),serviceOrg.getCreatedBy(),(new JSONObject()),getRemoteIpAddress(serviceOrg.getZsoid()));
                 String msg = "@@@@CRM PUSH : Updating exposed type,Data sent ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
                 LOGGER.log(Level.FINE,msg);
                }
                else {
                   String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
                   LOGGER.log(Level.FINE,msg);
            	  }
              }
      }
      catch (Exception e) {
        LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating exposed type to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName,e);
      }
      
    }


	/**
	 * Returns serviceName unchanged unless the app sets push.crm.is.bundle to a value other than
	 * "false"; bundle apps get the name of their BUNDLE_TYPE setting, or null when that setting is
	 * missing or -1.
	 */
	public static String getServiceNameFromSorgForCRMPush(int orgOrgType, String zsoid, int orgType, String serviceName) throws ResourceException {

		if ("false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false"))) {
			return serviceName;
		}

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration serviceOrgConf = null;
		serviceOrgConf = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AccountsInternalConst.AppServiceConfiguration.BUNDLE_TYPE.getConfigName()).GET();

		int bundleType = -1;
		if (serviceOrgConf != null && (bundleType = IAMUtil.getInt(serviceOrgConf.getConfigValue())) != -1) {

			String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(bundleType, false, false);

			if(!IAMUtil.isValid(customServiceName)) {
				LOGGER.log(Level.WARNING,"@@@CRMData bundle type not valid zsoid:{0} pushed: {1}",new Object[] { zsoid, serviceName });
			}
			
			LOGGER.log(Level.WARNING,"@@@Zsoid {0} Bundle type{1} customServiceName {2} serviceName {3} ",new Object[] { zsoid, bundleType	, customServiceName, serviceName });

			// An unknown bundle type is logged and the original service name is kept.
			return serviceName = IAMUtil.isValid(customServiceName) ? customServiceName : serviceName;
		}

		return null;
	}

	/**
	 * App-account form of getServiceNameFromSorgForCRMPush; the first flag passed to the name
	 * lookup is true here.
	 */
	public static String getAppNameFromAppAccountForCRMPush(String zaid, String zaaid, int subServiceType, String appName) throws ResourceException {

		if ("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false"))) {
			return appName;
		}

		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration bundleTypeConf = null;
		bundleTypeConf = Accounts.getAppAccountConfigurationURI(zaid, zaaid, subServiceType, AccountsInternalConst.AppServiceConfiguration.BUNDLE_TYPE.getConfigName()).GET();

		int bundleType = -1;
		if (bundleTypeConf != null && (bundleType = IAMUtil.getInt(bundleTypeConf.getConfigValue())) != -1) {
			String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(bundleType, true, false);

			if (!IAMUtil.isValid(customServiceName)) {
				LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zaaid:{0} pushed: {1}", new Object[] { zaaid, appName });
			}

			LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[] { zaaid, bundleType, customServiceName, appName });

			return appName = IAMUtil.isValid(customServiceName) ? customServiceName : appName;
		}

		return null;
	}
	
	/**
	 * Matching is exact and case-sensitive with no trimming, so "a, b" disables "a" and " b"; the
	 * default empty setting disables nothing; use cases other than the two listed give false.
	 */
	public static boolean isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType usecase, String serviceName) {
		switch (usecase) {
		case UPDATE_ORG_INFO :
			if(orgInfodisabledServices == null) {
				String disabledServices = AccountsConfiguration.getConfiguration("crm.push.usecase.update.org.info.disabled.services", "");
				orgInfodisabledServices = Arrays.asList(disabledServices.split(","));
			}
			return !orgInfodisabledServices.contains(serviceName);
		case UPDATE_CUSTOM_INFO :
			if(customInfodisabledServices == null) {
				String disabledServices = AccountsConfiguration.getConfiguration("crm.push.usecase.update.custom.info.disabled.services", "");
				customInfodisabledServices = Arrays.asList(disabledServices.split(","));
			}
			return !customInfodisabledServices.contains(serviceName);
		}
		return false;
	}

	/**
	 * The lists are rebuilt from configuration on the next check.
	 */
	public static void crmDisabledServicesClearCache() {
		customInfodisabledServices = null;
		orgInfodisabledServices = null;
	}
	


	/**
	 * Joins the values with single spaces, writing null as "null": ("x", "zaaid", 5) gives "x
	 * zaaid 5"; a leading empty value adds no space.
	 */
	public static String getLogMessage(Object... logs) {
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
	 * To get the user IP address in request.<br/>
	 * If the request is federated then check the FEDERATED_USER_IP attribute for
	 * the IP address and, if it is not a valid IP, fall back to
	 * IAMUtil.getRemoteUserIPAddress(request).
	 * 
	 * @param request Servlet request
	 * @return IP address of the user
	 */
	public static String getRemoteUserIPAddress(HttpServletRequest request)
	{
		String remoteHeader = (String)request.getAttribute("FEDERATED_USER_IP"); //NO I18N
    	return IAMUtil.isIP(remoteHeader)?remoteHeader:IAMUtil.getRemoteUserIPAddress(request);
	}

	
	/**
	 * Synchronized and built once; the same state name in two countries maps to the spelling seen
	 * last.
	 */
	public static synchronized void initializeStatesList() {
		try {
			if (statesListInFormat == null) {
				 HashMap<String,List<String>> countryState=com.adventnet.iam.internal.Util.getCountryVsStateList();
				 HashMap<String,String> temp=new HashMap<String,String>();
				 for(List<String> statesList: countryState.values()) {
					 for(String state: statesList) {
						 // The key drops all whitespace and lower-cases, so "New York" is stored
						 // under "newyork".
						 temp.put(state.replaceAll("\\s","").toLowerCase(),state);
					 }
				 }
				 statesListInFormat=temp;
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,null,e);
		}
	}
	
	/**
	 * Returns the stored spelling for a case- and space-insensitive match, so "new  york" gives
	 * "New York"; unknown names come back unchanged, and null gives null.
	 */
	public static String formatStateToProperCase(String state) {
		if(state==null) {
			return null;
		}
		if(statesListInFormat==null) {
			initializeStatesList();
		}
		
		String formattedState=state.replaceAll("\\s","").toLowerCase();
		if(statesListInFormat!=null && statesListInFormat.containsKey(formattedState)) {
			return statesListInFormat.get(formattedState);
		}
	    return state;
	}
	
	/**
	 * Delegates with the user's zaid.
	 */
	public static boolean isClientPortalUser(User user){
		return isClientPortalUser(user.getZaid());
	}
	
	/**
	 * Validator failures are logged and treated as not a portal account.
	 */
	public static boolean isClientPortalUser(String zaid){
		try{
			return ZIDValidator.isPortalId(zaid);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while checking account associated to a client or not ",e);
		}
		return false;
	}
	
	/**
	 * Org users are handled by getOrgUserAlternateUserEmails; for others, email entries whose
	 * domain differs from the blocked email domain are returned.
	 */
	public static List<UserEmail> getOtherDomainUserEmails(User user) {
		if (user.isOrgUser()) {
			return getOrgUserAlternateUserEmails(user);
		}
		
		List<UserEmail> alternateUserEmailList = new ArrayList<>();
		List<UserEmail> userEmailList = user.getEmails();
		String emailId = null;
		String useremailDomain = null;
		for (UserEmail userEmail : userEmailList) {
			if(userEmail.isEmailId()) {
				emailId = userEmail.getEmailId();
				useremailDomain =  (emailId.split("@")!= null)? emailId.split("@")[1] : "";
				if (!com.adventnet.iam.internal.Util.getBlockedEmailIdDomain().equals(useremailDomain)) {
					alternateUserEmailList.add(userEmail);
				}
			}
		}
		return alternateUserEmailList;
	}

	/**
	 * For org users, returns email entries whose domain is not hosted by the user's own org; other
	 * users get an empty list.
	 */
	public static List<UserEmail> getOrgUserAlternateUserEmails(User user) {
		List<UserEmail> alternateUserEmailList = new ArrayList<>();

		if (user.isOrgUser()) {
			boolean isOrgUserHostedDomain = false;
			String emailId = null;
			String userEmailDomain = null;
			OrgDomain orgDomain = null;
			
			List<UserEmail> userEmailList = user.getEmails();
			
			Map<String, Boolean> isDomainHosted = new HashMap<>();
			
			for (UserEmail userEmail : userEmailList) {
				if(userEmail.isEmailId()) {
					emailId = userEmail.getEmailId();
					userEmailDomain = (emailId.split("@") != null) ? emailId.split("@")[1] : "";
					try {
						// The hosted answer is cached per domain for this call, so several
						// addresses on one domain cost one lookup.
						if(!isDomainHosted.containsKey(userEmailDomain)) {
							orgDomain = IAMProxy._getIAMInstance().getOrgAPI().getOrgDomain(userEmailDomain);
							// A domain counts as hosted when it is verified, belongs to the user's
							// org and is either the blocked email domain or hosted with mail.
							isOrgUserHostedDomain = orgDomain != null && orgDomain.isVerified() && orgDomain.getZOID() == user.getZOID() && (com.adventnet.iam.internal.Util.getBlockedEmailIdDomain().equals(userEmailDomain) || com.adventnet.iam.internal.Util.isDomainHostedWithMail(orgDomain.getDomainName()));
							isDomainHosted.put(userEmailDomain, isOrgUserHostedDomain);
						} else {
							isOrgUserHostedDomain = isDomainHosted.get(userEmailDomain);
						}
						if (!isOrgUserHostedDomain) {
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
	 * Returns the confirmed addresses among those chosen by getOtherDomainUserEmails.
	 */
	public static List<String> getBlockedDomainEmails(User user) {
		List<String> alternateEmailList = new ArrayList<>();
		List<UserEmail> alternateUserEmailList = getOtherDomainUserEmails(user);
		for (UserEmail userEmail : alternateUserEmailList) {
			if (userEmail.isConfirmed()) {
				alternateEmailList.add(userEmail.getEmailId());
			}
		}
		return alternateEmailList;
	}
	
	/**
	 * Uses the serviceurl form with no domain.
	 */
	public static String getAsAuthorizeDomainUrl(HttpServletRequest request,String serviceurl){
		return getAsAuthorizeDomainUrl(request,serviceurl,null);
	}
	
	public static String getAsAuthorizeDomainUrl(HttpServletRequest request,String serviceurl,String domain){
		// The path is the server URL with context followed by "/authorize-domain".
		String authorizeUrlPath = getServerURL(request, true) + "/authorize-domain";
		// With both values, a JSON of serviceurl and domain is encrypted into the digest parameter
		// and the domain is added in clear text, unencoded.
		if(Util.isValid(serviceurl) && Util.isValid(domain)) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("serviceurl", serviceurl);
				obj.put("domain", domain);
				return authorizeUrlPath + "?digest=" + CryptoUtil.EAREncrypt("iamsecret", obj.toString(), false) + "&domain=" + domain;
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while append encrypted serviceurl param to authorize url::", e);
			}
		}		
		// Without both values, or when encryption fails, the encoded serviceurl is sent,
		// defaulting to the IAM URL.
		return authorizeUrlPath + "?serviceurl="+encode(IAMUtil.isValid(serviceurl)?serviceurl:com.adventnet.iam.internal.Util.getIAMURL());
	}
	
	public static JSONObject validateAuthorizeRequest(String digest , String domain, String serviceUrl) throws ICRESTException {
		JSONObject resp = null;
		// With digest and domain, the decrypted JSON must name the same domain; with only a
		// service URL, the domain is derived from it; with neither, the result stays null and only
		// the domain check below applies.
		if(IAMUtil.isValid(digest) && IAMUtil.isValid(domain)) {
			String decryptedDigest = null;
			try {
				 decryptedDigest = CryptoUtil.EARDecrypt("iamsecret", digest, false);
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while decrypting serviceurl data from digest::", e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DIGEST"));
			}
			
			 resp = com.adventnet.iam.internal.Util.convertToJson(decryptedDigest);
			
			if(!IAMUtil.isValid(domain) || resp == null || !domain.equals(resp.optString("domain"))) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DOMAIN"));
			}
		} else if(IAMUtil.isValid(serviceUrl)) {
			resp = new JSONObject();
			resp.put("serviceurl", serviceUrl);
			domain = IAMUtil.getDomain(serviceUrl);
			resp.put("domain", domain);
		}
		
		// Runs on every path, so even a matching digest fails when its domain is not a valid
		// domain name.
		if(!IAMUtil.isValidDomainName(domain)) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DOMAIN"));
		}
		
		return resp;
	}
	
	/**
	 * Defaults to "/account/relogin".
	 */
	public static String getReauthUrlPath() {
		return AccountsConfiguration.getConfiguration("reauth.url.path", "/account/relogin");
	}

	/**
	 * Builds an "Authorization: Zoho-oauthtoken <token>" header from a refresh-token generator
	 * cached under "Campaigns_" + zuid; returns null when no access token is obtained.
	 */
	public static Map<String, String> getCampaignsHeaders() throws Exception {

		String clientId = AccountsConfiguration.getConfiguration("campaigns.clientid", null);
		String clientSecret = AccountsConfiguration.getConfiguration("campaigns.clientsecret", null);
		String campaignsAccessToken = null;
		String encRefreshToken = AccountsConfiguration.getConfiguration("campaigns.refresh.token", null);
		// The refresh token is decrypted on each call, even when a cached generator is then used.
		String refreshToken = CryptoUtil.EARDecrypt("iamsecret", encRefreshToken, true);
		String zuid = AccountsConfiguration.getConfiguration("campaigns.zuid", null);
		String cacheKey = "Campaigns_" + zuid;
		String accessTokenUrl = AccountsConfiguration.getConfiguration("campaigns.access.token.url", null);

		campaignsAccesstokenGenerator = AccessTokenGenerator.getTokenGenerator(cacheKey);
		if (!IAMUtil.isValid(campaignsAccesstokenGenerator)) {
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
		}
		return null;
	}

	public static boolean isPassKey(AccountsProto.Account.User.YubikeyRegistrationData authenticatorKey) {

		// Unknown key types map to null and give false.
		WebauthnConst.AuthenticatorKeyType aKeyType = WebauthnConst.AuthenticatorKeyType.getAuthenticatorKeyType(authenticatorKey.getKeyType());
		return (aKeyType != null && aKeyType == WebauthnConst.AuthenticatorKeyType.passkey);

	}

	public static boolean isPassKeyFeatureEnabled() {
		// Defaults to false.
		return AccountsConfiguration.getConfigurationTyped("webauthn.passkey.isenabled", false);
	}
	
	/**
	 * Returns -1 unless the current user is a Ticket that carries a primary sign-in mode; failures
	 * are logged with the zuid.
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
			LOGGER.log(Level.WARNING, "Exception occurred while getting signinMode for CRM push , zuid : {0} , Exception : {1} :: ", new Object[] { zuid, e });
		}
		return signinMode;
	}
	
	public static String getUserInvitationCountryCode(HttpServletRequest request, String ZOID,JSONObject argsData) {
		// A country code in the invitation data wins and is returned without lower-casing.
		if(argsData != null && argsData.has("r_user.country_code")) {
			return argsData.getString("r_user.country_code");
		}
		String countryCode = null;
		try {
			// Next comes the country of the org's contact user, then the request's IP country; a
			// failure in these lookups skips straight to the default country.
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
		// The result is lower-cased, falling back to the lower-cased default country, or null when
		// none is set.
		return Util.isValid(countryCode) ? countryCode.toLowerCase() : (com.adventnet.iam.internal.Util.getDefaultCountry() != null ? com.adventnet.iam.internal.Util.getDefaultCountry().toLowerCase() : null);
	}

	public static String getCurrentSSOKitReauthRedirectUrl() {
		// Works only with a current OAuth token whose cached SSO data holds a "reauth" object
		// naming a client id of an internal mobile client.
		if(AccountsUtil.getCurrentOAuthToken() != null){
			JSONObject token_details = com.adventnet.iam.internal.Util.convertToJson(com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserSSOKitTempDataKey()));
			JSONObject details = null;
			if(token_details != null && (details = token_details.optJSONObject("reauth")) != null) {
				String oauthClientID = details.optString("IAM_CID", null);
				if(IAMUtil.isValid(oauthClientID) 
						&& AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(AccountsUtil.getCurrentOAuthToken().getClientType()).isInternalMobileClient()) {
					try{
						OAuthResourceProto.OAuthAppGroup.OAuthClient mobileClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(oauthClientID), oauthClientID, false);
						if(mobileClient != null && mobileClient.getOAuthRedirectURLList() != null) {
							String redirectUrl = details != null ? details.optString("redirect_uri", null) : null;
							if (redirectUrl != null) {
								for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL orurl : mobileClient.getOAuthRedirectURLList()) {
									// The redirect_uri is accepted when it starts with one of the
									// client's registered redirect URLs; the first match is
									// returned, and otherwise the method returns null.
									if (redirectUrl.startsWith(orurl.getRedirectUrl())) {
										return redirectUrl;
									}
								}
							}
						} 
					}catch (Exception e) {
						LOGGER.log(Level.WARNING, "Exception occurred while validate mCID and Get App redirect url :: ", e);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds zsoid/orgOrgType_orgType_templateID.tpl, for example "S1/3_7_42.tpl".
	 */
	public static String constructSorgTemplateDFSFilePath(int orgOrgType, String zsoid, int orgType, long templateID) {
		StringBuilder sb = new StringBuilder();
		sb.append(zsoid).append("/").append(orgOrgType).append("_").append(orgType).append("_").append(templateID).append(".tpl");
		return sb.toString();
	}
	
	/**
	 * Builds zaid/zaaid/orgType_templateID.tpl, for example "A1/B2/7_42.tpl".
	 */
	public static String constructAppAccTemplateDFSFilePath(int orgType, String zaid, String zaaid, long templateID) {
		StringBuilder sb = new StringBuilder();
		sb.append(zaid).append("/").append(zaaid).append("/").append(orgType).append("_").append(templateID).append(".tpl");
		return sb.toString();
	}
}
