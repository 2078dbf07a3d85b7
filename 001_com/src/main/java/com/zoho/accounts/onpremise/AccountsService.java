/*
 * Runs an accounts service for on-premise deployments by reading YAML files from the conf
 * directory and writing their values into the app, configuration, OAuth client, scope and
 * mobile-app resources. When the start message arrives, the default file is applied first. A
 * watcher thread is then started on the conf directory so that later edits to the main file are
 * applied again through updateDB. After that, the main file and the OAuth file are each applied
 * once. Both loaders read a top-level YAML map keyed by app name and log failures instead of
 * throwing them. The only shared state is the static path and constant fields.
 */
package com.zoho.accounts.onpremise;

import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.AppResourceProto.App.Configuration;
import com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions;
import com.zoho.accounts.AppResourceProto.App.Scope.SubScopes;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScopeType;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.nio.file.WatchEvent.Kind;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class AccountsService extends com.zoho.accounts.internal.AccountsService
{
	private static final Logger LOGGER = Logger.getLogger(AccountsService.class.getName());
	
	private static String separator = File.separator;
	/**
	 * Relative path, so it resolves against the process working directory; on Unix it reads
	 * "../conf/".
	 */
	private static String iamOP_APPCONF_DIR = ".." + separator + "conf" + separator;
	
	/**
	 * Compared against the bare file name carried by watch events, so it must not contain a
	 * directory part.
	 */
	private static String iamOP_APPCONF_FILE_TO_MONITOR = "onpremise_configurations.yml";
	
	private static String iamOP_APPCONF_FILE = iamOP_APPCONF_DIR + iamOP_APPCONF_FILE_TO_MONITOR;
	
	/**
	 * Fixed value stored as the signature on every mobile device record that
	 * updateOAuthConfigurations creates.
	 */
	private static final String SIGNATURE = "4510236911298436";
	
	private static String iamOP_APPCONF_DEFAULT_FILE_TO_UPDATE = "onpremisedefault_configurations.yml";
	/**
	 * Applied once at startup, before the main file. It is not watched.
	 */
	private static String iamOP_APPCONF_DEAFULT_FILE = iamOP_APPCONF_DIR + iamOP_APPCONF_DEFAULT_FILE_TO_UPDATE;
	
	private static String iamOP_OAUTHCONF_FILE_NAME = "oauth_configurations.yml";
	/**
	 * Applied once at startup only. Edits made to it later are not picked up by the watcher.
	 */
	private static String iamOP_OAUTHCONF_FILE = iamOP_APPCONF_DIR + iamOP_OAUTHCONF_FILE_NAME;
	
	/**
	 * Runs the base start first, then sets the process-wide on-premise flag in Util.
	 */
	@Override
	public void start() throws Exception 
	{
		super.start();
		Util.setIsOnPremiseBuild(true);
	}

	/**
	 * The base handling runs first, then the files are applied in a fixed order: defaults, watcher
	 * start, main file, OAuth file.
	 */
	@Override
	public void onMessage(Object message)
	{
		LOGGER.info("###Going to Start AccountsOnPremiseService###");
        super.onMessage(message);
        
        // Applied before the main file. updateDB writes only values that differ from what is
        // stored, so a key set in both files ends with the main file's value.
        updateDB(iamOP_APPCONF_DEAFULT_FILE);
        
        try 
		{
			// The watcher loops forever on a blocking take, so it gets its own thread and
			// onMessage can go on to apply the files.
			Thread propFileMonitorThread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					LOGGER.info("IAMOP_APPCONF_FILE###  : " + iamOP_APPCONF_FILE);
					fileMonitor(iamOP_APPCONF_DIR, iamOP_APPCONF_FILE_TO_MONITOR);
				}
			});
			propFileMonitorThread.start();
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,null,e);
		}
        
        // Applied after the watcher starts, so an edit made while this runs still triggers another
        // pass.
        updateDB(iamOP_APPCONF_FILE);
        
        updateOAuthConfigurations(iamOP_OAUTHCONF_FILE);
        
        LOGGER.info("###AccountsOnPremiseService Started###");
	}

	
	
	/**
	 * For each app, values under "system.configurations", "url" and "templates" go through
	 * OnPremiseUtil.decryptConfigurationValue and are then written. A configuration is written
	 * only when it is missing or changed, so running again on an unchanged file writes nothing
	 * new. The first exception stops all remaining apps.
	 */
	public static void updateDB(String iamOpConfFile) 
	{
		
		FileInputStream fis = null;
		try 
		{
			fis = new FileInputStream(iamOpConfFile);
			
			// The casts expect a mapping at the top level and a mapping under each app. Any other
			// shape throws ClassCastException, which the catch below logs.
			Map<String, Object> appPropsMap = (Map<String, Object>) new Yaml().load(fis);
			
			Iterator<Entry<String,Object>> itr = appPropsMap.entrySet().iterator();
			
			while(itr.hasNext()) 
			{
				Entry<String, Object> entry = itr.next();
				
				String appName = entry.getKey();
				
				Map<String, Object> values = (Map<String, Object>) entry.getValue();
				
				if(values.containsKey("system.configurations"))
				{
					Map<String, Object> configs = (Map<String, Object>) values.get("system.configurations");
					Iterator<Map.Entry<String,Object>> citr = configs.entrySet().iterator();
					while(citr.hasNext()) 
					{
						Map.Entry<String,Object> centry = citr.next();
						String configName = centry.getKey();
						// String.valueOf turns YAML numbers and booleans into text before they are
						// compared; for example, 30 becomes "30" and true becomes "true".
						String configValue = String.valueOf(centry.getValue());
						
						configValue = OnPremiseUtil.decryptConfigurationValue(configValue);
						
						Configuration configuration = AppResource.getConfigurationURI(appName, configName).GET();
						// A stored value is compared as text, so "30" in the store matches 30 in
						// YAML and causes no write.
						if(configuration == null || !(configuration.getConfigValue().equals(configValue)))
						{
							LOGGER.info("Going to update " + configName + " with the value " + configValue);
							AppResource.getConfigurationURI(appName, configName).POSTONPUT(Configuration.newBuilder().setConfigValue(configValue).build());
							LOGGER.info(configName + " is updated with the value " + configValue);
						}
					}
				}
				
				if(values.containsKey("url"))
				{
					String url = (String) values.get("url");
					url = OnPremiseUtil.decryptConfigurationValue(url);
					
					com.zoho.accounts.AppResourceProto.App app = AppResource.getAppURI(appName).GET();
					// The URL is only changed for an app that already exists; a missing app is
					// skipped and not created. The PUT carries only the default sub-domain.
					if(app != null && !(app.getDefaultSubDomain().equals(url)))
					{
						LOGGER.info("Going to update " + appName + " with the url " + url);
						AppResource.getAppURI(appName).PUT(App.newBuilder().setDefaultSubDomain(url).build());
						LOGGER.info(appName + " is updated with the url " + url);
					}
				}
				
				if(values.containsKey("templates"))
				{
					Map<String, Object> configs = (Map<String, Object>) values.get("templates");
					Iterator<Map.Entry<String,Object>> citr = configs.entrySet().iterator();
					while(citr.hasNext()) 
					{
						Map.Entry<String,Object> centry = citr.next();
						String configName = centry.getKey();
						// Only the keys i18nfiles and htmlfiles are acted on, matched without
						// regard to case; other template keys are ignored.
						if(configName.equalsIgnoreCase("i18nfiles"))
						{
							String configValue = String.valueOf(centry.getValue());
							
							configValue = OnPremiseUtil.decryptConfigurationValue(configValue);
							
							OnPremiseUtil.populatei18nFiles(appName, configValue);
						}
						
						if(configName.equalsIgnoreCase("htmlfiles"))
						{
							String configValue = String.valueOf(centry.getValue());
							
							configValue = OnPremiseUtil.decryptConfigurationValue(configValue);
							
							OnPremiseUtil.populateServiceSpecificTemplates(appName, configValue);
						}
					}
				}
				
				// This is inside the per-app loop, so the cache clear and proxy reset run once for
				// each app entry, after that app's writes.
				LOGGER.info("OnPremise Configurations updation completed!!!");
				
				Util.clearCache();
				
				LOGGER.info("ClearCache completed!!!");
				
				IAMProxy.resetIAMProxyInstance();
				
				LOGGER.info("IAM Proxy Reset successfully !!!");
			}
		} 
		catch (Exception ex) 
		{
			// The error is logged and not rethrown, so neither startup nor the watcher thread
			// stops on a bad file.
			LOGGER.log(Level.SEVERE,null,ex);
		}
		finally 
		{
			try 
			{
				fis.close();
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE,null,e);
			}
		}
	}
	
	/**
	 * Reads optional "client_details", "oauthscopes", "subscopes" and "oauthmobileapp" sections
	 * for each app. Any cast or unboxing failure, or a rethrown IAMException, ends processing of
	 * the rest of the file through the outer catch.
	 */
	public static void updateOAuthConfigurations(String oauthConfFile) 
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(oauthConfFile);
			
			Map<String, Object> oauthConfMap = (Map<String, Object>) new Yaml().load(fis);
			
			Iterator<Entry<String,Object>> itr = oauthConfMap.entrySet().iterator();
			
			while(itr.hasNext()) 
			{
				Entry<String, Object> entry = itr.next();
				
				String appName = entry.getKey();
				
				Map<String, Object> values = (Map<String, Object>) entry.getValue();
				
				if(values.containsKey("client_details")) 
				{
					Map<String, Map<String, Object>> clientDetails = (Map<String, Map<String, Object>>) values.get("client_details");
					for(String clientName : clientDetails.keySet()) 
					{
						Map<String,Object> clientMap = clientDetails.get(clientName);
						String clientId = (String) clientMap.get("client_id");
						String clientSecret = (String) clientMap.get("client_secret");
						String clientDomain = (String) clientMap.get("client_domain");
						String[] redirectUrls = ((String) clientMap.getOrDefault("redirect_urls","")).split(",");
						// These must be YAML integers. A missing key or a non-integer value throws
						// during the cast or unboxing.
						int clientType = (int) clientMap.get("client_type");
						int zidType = (int) clientMap.get("zid_type");
						// String.valueOf gives text for a numeric zid. A missing key gives the
						// text "null".
						String zid = String.valueOf(clientMap.get("zid"));
						String createdBy = String.valueOf(clientMap.get("created_by"));
						
						// The client is posted under the group derived from its own client ID.
						String appGroupID = OAuth2Util.getOAuthGroupForClientID(clientId);
						OAuthClient.Builder clientBuilder = OAuthClient.newBuilder()
								.setClientId(clientId).setClientSecret(clientSecret).setClientDomain(clientDomain)
								.setClientName(clientName).setClientType(clientType).setZidType(zidType).setZid(zid)
								.setCreatedBy(createdBy);
						
						for(String redirectUrl : redirectUrls) 
						{
							if(Util.isValid(redirectUrl)) {
								OAuthRedirectURL.Builder redUrlBuilder = OAuthRedirectURL.newBuilder().setRedirectUrl(redirectUrl)
												.setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(redirectUrl));
								
								clientBuilder.addOAuthRedirectURL(redUrlBuilder);
							}
						}
						
						OAuthClientURI oauthClientUri = OAuthResource.getOAuthClientURI(appGroupID);
						oauthClientUri.addHeader("X-OAuth-Sync", "true");
						oauthClientUri.addHeader("X-OAuth-unified-secret", "true");
						
						// Posted on every run. Unlike the mobile-app section, nothing checks first
						// whether the client already exists.
						oauthClientUri.POST(clientBuilder.build());
					}
				}
				
				if(values.containsKey("oauthscopes")) 
				{
					Map<String, Map<String, Object>> scopes = (Map<String, Map<String, Object>>) values.get("oauthscopes");
					for(String scope : scopes.keySet()) 
					{
						Map<String, Object> scopeObj = scopes.get(scope);
						
						String operations = (String) scopeObj.get("operations");
						
						// The value is a comma-separated list of operation names. Unknown names
						// are logged and skipped. Known names whose getIsOpeartion is false are
						// dropped without a log. Each kept operation sets the bit at its value,
						// and AccountsUtil.toInt folds those bits into the stored integer.
						List<String> oplist = Arrays.asList(operations.split(","));
						
						List<OAuthScopeOperation> operationList = new ArrayList<>();
						BitSet allowedOperations = new BitSet();
						
						for (String op : oplist) 
						{
							OAuthScopeOperation ops = OAuthScopeOperation.getValue(op);
							if (ops != null) 
							{
								if (ops.getIsOpeartion())
								{
									operationList.add(ops);
									allowedOperations.set(ops.getValue());
								}
							} 
							else 
							{
								LOGGER.log(Level.WARNING, "Invalid operation provided for scope {0} operation {1}", new Object[] { scope, op });
							}
						}
						
						// The integer type decides both the API-key lookup below and the
						// group-scope branch. isExposed is always 1 and the description passed is
						// always empty.
						int internal = (int) scopeObj.get("type");
						int isExposed = 1;
						boolean isApiKey = internal == ScopeType.APIKEY.getScopeAsInt();
						String scpID = "";
						// An existing scope is updated through its group ID; otherwise a new one
						// is created. Either call returns the scope ID, which the subscope and
						// description writes below use.
						OAuthScope scp = OAuthScope.getOAuthScope(appName, scope, isApiKey);
						Service service = Util.SERVICEAPI.getService(appName);
						if (scp != null) 
						{
							scpID = CSPersistenceAPIImpl.updateScope(service.getServiceId(), scp.getGroupID(), scope, "",
									internal, isExposed, AccountsUtil.toInt(allowedOperations));
						} 
						else 
						{
							scpID = CSPersistenceAPIImpl.createScope(service.getServiceId(), scope, "", internal,
									isExposed, AccountsUtil.toInt(allowedOperations));
						}
						
						// Cleared right after the write, so the lookups in updateSubscopes and
						// later scopes see this one.
						OAuthScope.clearScopeCache();
						
						// scope type 4 is a group scope made up of subscopes
						if(internal == 4) 
						{
							// The subscopes map sits at app level. It is keyed by group scope name
							// and holds a comma-separated list, for example {GroupScope: "a,b"}.
							if(values.containsKey("subscopes")) 
							{
								Map<String, String> subscopesMap = (Map<String, String>) values.get("subscopes");
								
								if(subscopesMap.containsKey(scope)) 
								{
									String[] subscopes = subscopesMap.get(scope).split(",");
									updateSubscopes(appName, scpID, subscopes);
								}
								else 
								{
									LOGGER.warning("No subscopes found for group scope: "+scope);
								}
							}
							else 
							{
								LOGGER.warning("No Subscopes found under service:"+appName);
							}
						}
						
						// Combined descriptions for ALL, WRITE and CREATE-UPDATE are written when
						// the operation list qualifies. Then one description is written per
						// operation. Each text comes from the scope entry under the matching key,
						// or is empty. POSTONPUT makes a rerun overwrite instead of duplicate.
						if(OAuthScopeOperation.isAllOperationType(operationList)) 
						{
							String description = scopeObj.containsKey("ALL") ? (String) scopeObj.get("ALL") : "";
							ScopeDescriptions.Builder scbDesc = ScopeDescriptions.newBuilder().setDescription(description)
									.setOperationType("ALL").setIsI18N(false);
							
							AppResource.getScopeDescriptionsURI(service.getServiceName(), scpID, "ALL").POSTONPUT(scbDesc.build());
						}
						
						if(OAuthScopeOperation.isWriteOperationType(operationList)) 
						{
							String description = scopeObj.containsKey("WRITE") ? (String) scopeObj.get("WRITE") : "";
							ScopeDescriptions.Builder scbDesc = ScopeDescriptions.newBuilder().setDescription(description)
									.setOperationType("WRITE").setIsI18N(false);
							
							AppResource.getScopeDescriptionsURI(service.getServiceName(), scpID, "WRITE").POSTONPUT(scbDesc.build());
						}
						
						if(operationList.contains(OAuthScopeOperation.CREATE) && operationList.contains(OAuthScopeOperation.UPDATE)) 
						{
							String description = scopeObj.containsKey("CREATE-UPDATE") ? (String) scopeObj.get("CREATE-UPDATE") : "";
							ScopeDescriptions.Builder scbDesc = ScopeDescriptions.newBuilder().setDescription(description)
									.setOperationType("CREATE-UPDATE").setIsI18N(false);
							
							AppResource.getScopeDescriptionsURI(service.getServiceName(), scpID, "CREATE-UPDATE").POSTONPUT(scbDesc.build());
						}
						
						for(OAuthScopeOperation op : operationList) 
						{
							// The YAML key is the enum name, while the stored operation type is
							// op.getDescription(); the two can differ.
							String description = scopeObj.containsKey(op.name()) ? (String) scopeObj.get(op.name()) : "";
							ScopeDescriptions.Builder scbDesc = ScopeDescriptions.newBuilder().setDescription(description)
									.setOperationType(op.getDescription()).setIsI18N(false);
							
							AppResource.getScopeDescriptionsURI(service.getServiceName(), scpID, op.getDescription()).POSTONPUT(scbDesc.build());
						}
					}
				}
				
				// Each record here (service, app name, client, device) is created only when a
				// lookup finds it missing, so rerunning the same file adds nothing. client_type
				// defaults to 1; app_type is required.
				if(values.containsKey("oauthmobileapp")) 
				{
					Map<String, Map<String, Object>> mobileAppsConfigured = (Map<String, Map<String, Object>>) values.get("oauthmobileapp");
					for(String app : mobileAppsConfigured.keySet()) 
					{
						Map<String, Object> mobileApp = mobileAppsConfigured.get(app);
						String serviceName = (String) mobileApp.get("serviceName");
						String name = (String) mobileApp.get("mobileAppName");
						String packageName = (String) mobileApp.get("package_name");
						int clientType = mobileApp.containsKey("client_type") ? (int) mobileApp.get("client_type") : 1;
						int appType = (int) mobileApp.get("app_type");
						String urlScheme = (String) mobileApp.get("url_scheme");
						String clientId = (String) mobileApp.get("client_id");
						
						OAuthMobileAppService service = OAuthResource.getOAuthMobileAppServiceURI(serviceName).GET();
						if(service == null) 
						{
							OAuthResource.getOAuthMobileAppServiceURI(serviceName).POST(OAuthMobileAppService.newBuilder().setServiceName(serviceName).build());
						}
						
						OAuthMobileAppName mobileAppName = OAuthResource.getOAuthMobileAppNameURI(serviceName, name).GET();
						if(mobileAppName == null) 
						{
							OAuthMobileAppName oauthmobileappName = OAuthMobileAppService.OAuthMobileAppName.newBuilder()
									.setDescription(serviceName)
									.setAppType(0)
									.setDisplayName(name)
									.setAppType(0)
									.setMobileAppName(name)
									.build();
							OAuthResource.getOAuthMobileAppNameURI(serviceName, name).POST(oauthmobileappName);
						}
						
						String groupID = OAuth2Util.getOAuthGroupForClientID(clientId);
						OAuthClient oauthClient = null;
						try
						{
							oauthClient = Util.oAuthInternalAPI.getOAuthClient(groupID, clientId, false);
						}
						catch (IAMException e)
						{
							// Only error code OA105 is swallowed, which leaves oauthClient null so
							// the client is created below. Any other IAMException is rethrown.
							if(e.getErrorCodeObj() != IAMErrorCode.OA105)
							{
								LOGGER.log(Level.SEVERE, "Exception while getting client ", e);
								throw e;
							}
						}
						if(oauthClient == null) 
						{
							// The created client uses the URL scheme as its redirect and "System"
							// as its zid. It is fetched again after the POST so that its client
							// ZID can be stored on the device record.
							OAuthClientURI clientURI = (OAuthClientURI) OAuthResource.getOAuthClientURI(groupID).addHeader("X-OAuth-Sync", "true");
							OAuthClient.Builder client = OAuthClient.newBuilder()
									.setClientDomain(appName+".zoho.com")
									.setClientName(clientId)
									.setClientType(OAuthClientType.MOBILE_APP.getType())
									.setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt())
									.setClientId(clientId)
									.setZid("System");
							
							OAuthRedirectURL redirect = OAuthRedirectURL.newBuilder().setRedirectUrl(urlScheme).build();
							client.addOAuthRedirectURL(redirect);
							clientURI.POST(client.build());
							
							oauthClient = Util.oAuthInternalAPI.getOAuthClient(groupID, clientId, false);
						}
						
						// The lookup is keyed by client ID under the service and app name. The new
						// device is posted to the collection URI, which has no client ID.
						OAuthMobileDevices mobileDevice = OAuthResource.getOAuthMobileDevicesURI(serviceName, name, clientId).GET();
						if(mobileDevice == null) 
						{
							OAuthMobileDevices.Builder mobileDeviceBuilder = OAuthMobileDevices.newBuilder()
										.setPackageName(packageName)
										.setClientType(clientType)
										.setAppType(appType)
										.setOauthClientId(clientId)
										.setClientZid(oauthClient.getClientZid())
										.setSignature(SIGNATURE);
										
							OAuthResource.getOAuthMobileDevicesURI(serviceName, name).POST(mobileDeviceBuilder.build());
						}
					}
				}
			}
			
			LOGGER.info("OnPremise Configurations updation completed!!!");
			
		}
		catch (Exception e)
		{
			// Logged only, so a failure here does not stop the service starting.
			LOGGER.log(Level.SEVERE,null,e);
		}
		finally
		{
			try 
			{
				if(fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e) 
			{
				LOGGER.log(Level.SEVERE,null,e);
			}
		}
		
	}

	/**
	 * Each non-blank name is looked up as a non-API-key scope and linked to the group scope
	 * through its group ID. Unknown names are logged. A ResourceException on one entry is logged
	 * and the loop goes on; other OAuthExceptions reach the caller. The cache is cleared once at
	 * the end.
	 */
	private static void updateSubscopes(String appName, String scopeId, String[] subscopes) throws OAuthException
	{
		for(String subscope : subscopes) 
		{
			try
			{
				if(Util.isValid(subscope)) 
				{
					OAuthScope scp = OAuthScope.getOAuthScope(appName, subscope, false);
					if(scp != null) 
					{
						RestProtoUtil.POST(AppResource.getSubScopesURI(appName, scopeId), SubScopes.newBuilder().setScopeId(scp.getGroupID()).build());
					}
					else 
					{
						LOGGER.warning("Subscope not defined: "+subscope);
					} 
				}
			}
			catch (ResourceException e)
			{
				LOGGER.warning("Exception while adding subscopes: "+e);
			}
		}
		
		OAuthScope.clearScopeCache();
	}

	/**
	 * Registers fileDir for modify events and blocks until events arrive. An event whose bare file
	 * name equals filePath causes iamOP_APPCONF_FILE to be applied again. One save can produce
	 * several modify events; because updateDB skips unchanged values, the repeats write nothing
	 * new. Interruption returns at once, and an IOException during setup is logged and ends the
	 * method.
	 */
	public static void fileMonitor(String fileDir, String filePath) 
	{
		try 
		{
			WatchService watcher = FileSystems.getDefault().newWatchService();
			Path dir = Paths.get(fileDir);
			dir.register(watcher, ENTRY_MODIFY);
			LOGGER.info("File Monitor Service registered for dir: " + dir.getFileName());

			while (true) 
			{
				WatchKey watchKey;
				try
				{
					watchKey = watcher.take();
				}
				catch (InterruptedException ex) 
				{
					return;
				}

				List<WatchEvent<?>> events = watchKey.pollEvents();
				for (WatchEvent<?> event : events) 
				{
					Kind<?> kind = event.kind();

					@SuppressWarnings("unchecked")
					WatchEvent<Path> ev = (WatchEvent<Path>) event;
					Path fileName = ev.context();

					LOGGER.info(kind.name() + ": " + fileName);

					if (kind == ENTRY_MODIFY && fileName.toString().equals(filePath)) 
					{
						LOGGER.info("OnPremise IAM Prop file has changed  : " + filePath);
						
						updateDB(iamOP_APPCONF_FILE);
					}
				}

				// The key must be reset to receive further events. False means the key is no
				// longer valid, for example because the directory was removed, and monitoring
				// stops.
				boolean valid = watchKey.reset();
				if (!valid)
				{
					break;
				}

			}
		}
		catch (IOException ex) 
		{
			LOGGER.log(Level.SEVERE,null,ex);
		}
	
	}

	/**
	 * Points conf.dir at server.home plus "/conf"; for example, "/opt/app" gives "/opt/app/conf".
	 * If server.home is unset, the concatenation gives "null/conf".
	 */
	@Override
	public void setConfPath()
	{

		String serverHome = System.getProperty("server.home");
		System.setProperty("conf.dir",serverHome+"/conf");
	}
}
