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

public class Util
{
	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
	private static String ipAddress = "localhost";

	public static final Pattern STARTS_WITH_PATTERN = Pattern.compile("^[\\p{L}\\p{M}\\p{N}](.)*");
	public static final Pattern ENDS_WITH_PATTERN = Pattern.compile("(.)*[\\p{L}\\p{M}\\p{N}]$");
	public static final Pattern USERNAME_VALID_CHARS = Pattern.compile("^[\\p{L}\\p{M}\\p{N}_.]+$"); 
	/**
	 * Matches any two adjacent '.' or '_' characters, for example "a._b" or "a__b".
	 */
	public static final Pattern CONTINUE_DOTS_PATTERN =  Pattern.compile("(.)*([._][._])+(.)*");
	/**
	 * ASCII-only counterpart of USERNAME_VALID_CHARS.
	 */
	public static final Pattern VALID_CHARS_PATTERN = Pattern.compile("^[A-Za-z0-9_.]+$");
	public static final Pattern ONLY_NUMBERS_PATTERN = Pattern.compile("^[0-9]+$");
	/**
	 * Like VALID_CHARS_PATTERN, but also allows ':' and '-'.
	 */
	public static final Pattern SIMPLE_STRING_PATTERN = Pattern.compile("^([A-Za-z0-9_.:\\-]+)$");

	private static Map<String, String> jscssMap = null;
	private static final String JS_TEMPLATE = "<script type='text/javascript' src='$SRC_URL'></script>";
	private static final String CSS_TEMPLATE = "<link href='$SRC_URL' rel='stylesheet' type='text/css' />";
	public static final String COMPRESSED_FILES = "compressed";
	public static final String LOCAL_FILES = "local";
	public static final String MAIL_SUBJECT = "mail_subject";
	private static Map<String, String> templateSubjectCache = null;
	private static List<String> iamServiceDomains = null;
	private static List<String> orgInfodisabledServices = null;
	private static List<String> customInfodisabledServices = null;
	private static HashMap<String, String> statesListInFormat = null;
	private static AccessTokenGenerator campaignsAccesstokenGenerator = null;
	
	public static String encode(String ip)
	{
		String outPut = null;
		try
		{
			// Null becomes the literal text "null". An encoding failure returns null.
			outPut = ip == null ? "null" : URLEncoder.encode(ip, "UTF-8");
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
		}
		return outPut;
	}
	
	public static String encodeSafe(String ip)
	{
	    // This setting switches to the JDK encoder above, which always encodes as UTF-8.
	    if("true".equals(AccountsConfiguration.getConfiguration("disable.encode.catalina", "false")))
	    {
	        return encode(ip);
	    }
		String outPut = null;
		try
		{
			org.apache.catalina.util.URLEncoder unc = new org.apache.catalina.util.URLEncoder();
			// This uses the platform default charset, so for non-ASCII input the result can differ
			// from encode().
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
		try
		{
			return org.apache.catalina.util.URLEncoder.DEFAULT.encode(str, Charset.forName("UTF-8"));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Cannot encode the string: " + str, e);
			// On failure the input is returned unencoded.
			return str;
		}
	}
	
	private static boolean installed = false;
	
	/**
	 * Synchronized so two installs cannot reserve the same dataspaces at once. If any step throws,
	 * the exception propagates and the installed flag is never set.
	 */
	public static synchronized void install(boolean groupResourceSpaces) throws Exception
	{
		LOGGER.info("@@@@@ Going to intall Accounts !!! @@@@@");
		long start = System.currentTimeMillis();
		Collaboration collab = (Collaboration) BeanUtil.lookup("CollaborationBean");
		if (groupResourceSpaces)
		{
			// SYSTEM comes first in this list and is also the main space, so it is reserved before
			// the remaining entries are associated with it as aliases.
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
			createSpace(collab, groupResourceSpaces, AccountsService.Space.SYSTEM.getDefaultValue(), resourceSpaces);
			// CLIENT is reserved on its own, outside the SYSTEM group.
			collab.reserveDataSpace(AccountsService.Space.CLIENT.getDefaultValue());
			
			createServiceOrg(collab, groupResourceSpaces);
		}
		else
		{
			createSpace(collab);
		}
		// Association runs in both branches, after the dataspaces exist.
		associateServiceOrg(collab);
		collab.associateDataSpaceName(AccountsService.Space.PERSONALGROUP.getDefaultValue(), AccountsConstants.PERSONAL_GROUP_SPACE, new String[0]);
		collab.associateDataSpaceName(AccountsService.Space.CLOSEDACCOUNT.getDefaultValue(), AccountsConstants.CLOSED_ACCOUNT, new String[0]);
		File confDir = new File(Main.getConfPath() + "/Accounts/data");
		// Data is loaded before the caches are cleared, so the caches rebuild from the newly
		// loaded rows.
		populateData(confDir);
		clearConfigurations();
		populateDCDatas();
		
        createRSAKeysForOAuth(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
		
		// Set last, so it is only true once every step above has succeeded.
		setInstalled(true);
		LOGGER.log(Level.INFO, "@@@@@ Accounts installation completed !!! Completed in {0}ms. @@@@@", (System.currentTimeMillis() - start));
	}

	/**
	 * Reserves each Space on its own cluster and skips any that already exist. A failure is
	 * rethrown only for spaces on the Default cluster. Failures on other clusters are logged and
	 * the loop continues.
	 */
	private static void createSpace(Collaboration collab) throws Exception
	{
		for (AccountsService.Space sp : AccountsService.Space.values())
		{
			try
			{
				if (!collab.dataSpaceExists(sp.getDefaultValue()))
				{
					collab.reserveDataSpace(sp.getDefaultValue(), sp.getClusterName().getDBName());
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception for Dataspace ...."+ sp.getDefaultValue(), e);
				if(sp.getClusterName() == AccountsService.DBClusters.Default)
				{
					throw e;
				}
			}
		}
	}

	/**
	 * An entry equal to mainSpace (ignoring case) is reserved. When grouping, every other entry
	 * becomes an alias of mainSpace instead of its own space. Without grouping, every entry is
	 * reserved.
	 */
	private static void createSpace(Collaboration collab, boolean groupResourceSpaces, String mainSpace, String[] resourceSpaces) throws Exception
	{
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
	
	public static void createServiceOrg(Collaboration collaboration, boolean groupResourceSpaces) throws Exception
	{
		LOGGER.info("Going to reserve Service Org Dataspaces...");
		List<String> spaces = new ArrayList<String>();
		for(AccountsService.Space sp : AccountsService.Space.values())
		{
			if(sp.isServiceOrg())
			{
				spaces.add(sp.getDefaultValue());
			}
		}
		String[] resourceSpaces = spaces.toArray(new String[spaces.size()]);
		// The service-org spaces are grouped under SERVICEORG1, in the enum's declaration order.
		createSpace(collaboration, groupResourceSpaces, AccountsService.Space.SERVICEORG1.getDefaultValue(), resourceSpaces);
		LOGGER.info("Going to associate Service Org ZAIDs to Dataspace...");
	}

	public static void associateServiceOrg(Collaboration collaboration) throws Exception
	{
		for (AccountsConstants.OrgType sot : AccountsConstants.OrgType.values())
		{
			AccountsInternalConst.OrgTypeDetail orgDetails = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgTypeForDbSpace(sot);
			if(orgDetails != null)
			{
			    // Child orgs get no dataspace association of their own. A failure for one ZAID is
			    // logged and the remaining org types are still processed.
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
		try
		{
			// Any existing key pair set (non-null) means the space is already provisioned, so
			// nothing is added.
			OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] oauthkeys = OAuthDBUtil.getOAuthKeyPair(spaceId);
			if (oauthkeys != null)
			{
				return;
			}
			// two key pairs, expiring after 30 and 40 days
			for (int i = 0; i < 2; i++)
			{
				// The 1000L makes the product long. For i = 1: 40 * 86,400 = 3,456,000, then *
				// 1000 = 3,456,000,000 ms. That is past Integer.MAX_VALUE (2,147,483,647), so int
				// arithmetic would overflow.
				long expiresIn = (30 + (i * 10)) * 24 * 60 * 60 * 1000L;
				OAuthDBUtil.createRSAKeys(spaceId, expiresIn);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while creating rsa keys for spaces ", e);
		}

	}
	
	public static void clearConfigurations()
	{
		AuditUtil.setDisableResourcePattern(null);
		CSUtil.clearStatement();
		AccountsConfiguration.clearConfiguration();
		AppConfiguration.clearAllConfiguration();
		initAccountsConf();
		SignUp.refreshRegistrationIPS();
		// The next getApp/getAllApps call reloads this lazily.
		appMap = null;
		// The next isIAMRegisteredDomain call reloads this lazily.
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
	
	private static File screenDir = null;
	
	public static void populateApp(File root, String appName)
	{
	    // listFiles returns null when root is not a readable directory, so root must be one.
	    // Subdirectories are searched recursively.
	    File[] files = root.listFiles();
	    for (File f : files)
	    {
	    	if (f.isDirectory())
	    	{
	    		populateApp(f, appName);
	    	}
	    	if (f.getName().endsWith(".xml"))
            {
                try
                {
                	ZIDGenerationHandler.setSuspension(Boolean.TRUE);
                    DataObject dObj = Xml2DoConverter.transform(f.toURI().toURL(), false);
                    // Only CONFIGURATION rows whose APP_NAME matches appName are posted. A row
                    // that fails is logged and the remaining rows are still posted.
                    Iterator<Row> confRows = dObj.getRows(AppResource.RESOURCE.CONFIGURATION.sqlname(), new Criteria(Column.getColumn(AppResource.RESOURCE.APP.sqlname(), AppResource.RESOURCE.APP.APP_NAME.column()), appName, 0, false));
                    
                    AppResource.ConfigurationURI confURI = AppResource.getConfigurationURI(appName);
                    while (confRows.hasNext())
                    {
                    	Row cnfRow = confRows.next();
	                	try
	                    {
							AppResourceProto.App.Configuration.Builder cnB = AppResourceProto.App.Configuration.newBuilder().mergeFrom(DBUtil.getMessage(AppResource.RESOURCE.CONFIGURATION.table(), cnfRow, confURI, null));
	                		confURI.POST(cnB.build());
	                    }
	                    catch (Exception resEx)
	                    {
	                        LOGGER.log(Level.SEVERE, null, resEx);
	                        LOGGER.log(Level.SEVERE, "Exception row :: {0}", cnfRow);
	                    }
                    }
                    
                    Iterator<Row> appRoleRows = dObj.getRows(AppResource.RESOURCE.ROLE.sqlname(), new Criteria(Column.getColumn(AppResource.RESOURCE.APP.sqlname(), AppResource.RESOURCE.APP.APP_NAME.column()), appName, 0, false));
                    List<AppResourceProto.App.Role> roles = new ArrayList<AppResourceProto.App.Role>();
                    while (appRoleRows.hasNext())
                    {
                    	Row roleRow = appRoleRows.next();
                    	AppResourceProto.App.Role.Builder roleB = AppResourceProto.App.Role.newBuilder();
                    	roleB.setZarid((String)roleRow.get(AppResource.RESOURCE.ROLE.ZARID.column())).setRoleName((String)roleRow.get(AppResource.RESOURCE.ROLE.ROLE_NAME.column()));
                    	roles.add(roleB.build());
                    }
                    // Roles are posted in one batch, and only when at least one matched.
                    if(roles.size() > 0)
                    {
                    	AppResource.getRoleURI(appName).POST(roles.toArray(new AppResourceProto.App.Role[roles.size()]));
                    }
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, null, e);
                }
            }
	    }
	}

    public static void populateData(File root) throws Exception
    {
        File[] files = root.listFiles();
        for (File f : files)
        {
        	// A "files.list" file replaces the directory listing with its ordered entries. If
        	// several match, the last one found wins.
        	if(f.getName().endsWith("files.list"))
        	{
        		LOGGER.log(Level.INFO, "Ordered List of Files available : {0}", f.getName());
        		files = getOrderedFileList(f.getAbsolutePath(), f.getParentFile().getAbsolutePath()).toArray(new File[0]);
        	}
        }
        for (File f : files)
        {
            // A directory is recursed into, and the .xml check below still applies to its name.
            if (f.isDirectory())
            {
                populateData(f);
            }
            if (f.getName().endsWith(".xml"))
            {
                try
                {
                    DataObject dObj = Xml2DoConverter.transform(f.toURI().toURL(), false);
                    dObj = new AccountsDataObject(dObj);
                    // Suspension is turned on only for this file's insert and always reset in the
                    // finally block, even when the insert fails.
                    ZIDGenerationHandler.setSuspension(Boolean.TRUE);
                    ExtendedDBFunctionsHandler.applyExtendedDBFunctions(Transferer.Method.POST, dObj);
                    // The parent directory's name is passed as the first argument, so where a file
                    // sits determines what that argument is.
                    DBUtil.addToPersistence(f.getParentFile().getName(), dObj);
                    ExtendedDBFunctionsHandler.applyExtendedDBPostActionFunctions(Transferer.Method.POST, dObj, null);
                }
                catch (Exception e)
                {
                    // A failing file is logged and skipped, so one bad file does not stop the rest
                    // of the load.
                    LOGGER.log(Level.SEVERE, null, e);
                }
                finally {
                	ZIDGenerationHandler.setSuspension(Boolean.FALSE);
                }
            }
        }

    }
    
    /**
     * Each non-empty line is a name relative to path, read as UTF-8. Returns null when the file
     * cannot be read or its first line is empty.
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
    
    private static void initApps()
    {
    	try
    	{
    		AppResourceProto.App[] apps = (AppResourceProto.App[]) RestProtoUtil.getAllMessages(AppResource.getAppURI());
    		if (apps != null)
    		{
    			// Keys are case-insensitive, so getApp("X") and getApp("x") return the same app.
    			// The map is only replaced when apps were returned.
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
    
    private static CaseInsensitiveKeyMap<String, AppResourceProto.App> appMap = null;
    private static final String SCREEN_EXTENSION = ".tpl";
    
    public static AppResourceProto.App getApp(String appName)
    {
    	if (appName == null)
    	{
    		return null;
    	}
    	if (appMap == null)
    	{
    		initApps(); 
    	}
    	// The lookup ignores case. An unknown name returns null.
    	AppResourceProto.App app = appMap.get(appName);
    	return app;
    }
    
    public static Collection<AppResourceProto.App> getAllApps()
    {
    	if (appMap == null)
    	{
    		initApps(); 
    	}
    	return appMap.values();
    }
    
    private static synchronized void initIAMServiceDoamins()
    {
    	try
    	{
    		AppResourceProto.App[] apps = (AppResourceProto.App[]) RestProtoUtil.getAllMessages(AppResource.getAppURI());
    		// An empty or failed load leaves the list null, so the next call retries.
    		if (apps != null && apps.length > 0)
    		{
    			iamServiceDomains = new ArrayList<String>(apps.length);
    			for (AppResourceProto.App app : apps)
    			{
    				// Apps whose default subdomain yields no valid domain are left out. Stored
    				// domains are lowercased to match the lowercased lookup.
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
    
    public static boolean isIAMRegisteredDomain(String serviceDomain)
    {
    	if(!isValid(serviceDomain))
    	{
    		return false;
    	}
    	if(iamServiceDomains == null)
    	{
    		initIAMServiceDoamins();
    	}
    	// False when the domain list could not be loaded.
    	return iamServiceDomains != null && iamServiceDomains.contains(serviceDomain.toLowerCase());
    }
    
    public static String getAppName(String appName)
    {
    	// Invalid or unregistered names fall back to "AaaServer".
    	return IAMUtil.isValid(appName) && (getApp(appName) != null) ? appName : "AaaServer";
    }
    
    public static String getAppURL(String appName)
    {
    	return getAppURL(Util.getApp(appName), true);
    }
}
