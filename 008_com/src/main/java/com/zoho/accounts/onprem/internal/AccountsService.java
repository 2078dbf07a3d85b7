/*
 * Starts the on-premise accounts service and keeps its database in step with YAML files under the
 * conf directory. start sets up the on-premise beans and proxies before loading the REST resource
 * file. onMessage lets the parent handle the message, then starts a thread that watches
 * onpremise_configurations.yml, and loads app configurations, new services and OAuth clients,
 * scopes and mobile apps in that order, creating the org admin on a cold start. updateDB serves
 * both startup and the watcher, and it and addServiceConfigurations call generateKeyPair to write
 * per-service private key files. Each loader logs and swallows its exceptions, so a failing entry
 * ends that loader's pass without stopping startup.
 */
package com.zoho.accounts.onprem.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.OnpremiseAPI;
import com.adventnet.iam.OnpremiseIAMProxy;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.zoho.BeanUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.onprem.util.OnPremiseUtil;
import com.zoho.accounts.onpremise.OnPremProxyApiUtil;
import com.zoho.accounts.onpremise.OnpremClientBean;
import com.zoho.iam.rest.ICRESTConfiguration;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Extends the internal AccountsService and overrides start and onMessage to add the on-premise
 * setup and the YAML-to-database sync on top of the parent's behaviour.
 */
public class AccountsService extends com.zoho.accounts.internal.AccountsService {

    private static final Logger LOGGER = Logger.getLogger(AccountsService.class.getName());

    private static String separator = File.separator;
    /**
     * A relative path, resolved against the process working directory, so on Unix it reads
     * "../conf/" and every file path below is built from it.
     */
    public static String iamOP_APPCONF_DIR = ".." + separator + "conf" + separator;
    // The EAR master key and IV, kept where LocalKEKProvider looks for them by default.
    public static final String MASTER_KEY_FILE = iamOP_APPCONF_DIR + "KMS" + separator + "MasterKey";
    /**
     * Holds the IV that goes with MASTER_KEY_FILE, in the same KMS folder.
     */
    public static final String MASTER_KEY_IV_FILE = iamOP_APPCONF_DIR + "KMS" + separator + "MasterIv";
    /**
     * A bare file name, not a path, because fileMonitor compares it with the relative name a
     * WatchEvent reports.
     */
    private static String iamOP_APPCONF_FILE_TO_MONITOR = "onpremise_configurations.yml";
    private static String iamOP_APPCONF_FILE = iamOP_APPCONF_DIR + iamOP_APPCONF_FILE_TO_MONITOR;

    /**
     * A fixed value set as the signature on every mobile device record that
     * updateOAuthConfigurations creates.
     */
    private static final String SIGNATURE  = "4510236911298436";
    private static String iamOP_OAUTHCONF_FILE_NAME = "oauth_configurations.yml";
    private static String iamOP_OAUTHCONF_FILE = iamOP_APPCONF_DIR + iamOP_OAUTHCONF_FILE_NAME;

    //IAM-ONPREMISE: populating service configuration into DB
    private static String iamOP_SERVICE_CONF_FILE = iamOP_APPCONF_DIR + "service_configurations.yml";
    /**
     * The org admin definition, read only on a cold start by populateData.
     */
    public static String iam_ORG_ADMIN_FILE = iamOP_APPCONF_DIR + "Accounts" + separator + "orgadmin.yml";
    
    /**
     * The on-premise flag is set before super.start() so it is already set for the parent's
     * startup. BeanUtil must be initialized from the properties file before setUpBeans and the
     * "onpremiseapi" lookup.
     */
    @Override
    public void start() throws Exception {

        Util.setIsOnPremiseBuild(true);
    	super.start();

        // The properties file is found under the IAM path, while the REST resource file below
        // comes from the conf path.
        String conffile = Main.getIAMPath() + "/zoholite-onpremise.properties";
        BeanUtil.initialize(conffile);

        OnPremProxyApiUtil.initClientPortalInstance();
        BeanUtil.setUpBeans();
        // The bean looked up here becomes the shared OnpremiseAPI, which later calls reach through
        // OnpremiseIAMProxy.getIAMInstance().getOnpremiseAPI().
        OnpremiseIAMProxy.onpremiseAPI = (OnpremiseAPI) BeanUtil.lookup("onpremiseapi");
        OnPremProxyApiUtil.updateProxyInstances();

        // Stores the Class object of OnpremClientBean, not an instance, as the client portal
        // proxy.
        IAMProxy.clientPortalProxyInstance = Class.forName(OnpremClientBean.class.getName());

        ICRESTConfiguration.initRESTConfig(Main.getConfPath() + "/Accounts/rest/resources-onpremsignin.yml");

    }

    /**
     * After the parent handles the message, starts the config-file watcher and then syncs the
     * database from the three YAML files. Services are added before OAuth configurations are
     * loaded, since scope handling looks up each app's Service by name.
     */
    @Override
    public void onMessage(Object ob) {
        LOGGER.info("###Going to Start AccountsOnPremiseService###");

        super.onMessage(ob);

        // This try covers only creating and starting the thread; anything thrown later inside
        // fileMonitor happens on the new thread and is handled there.
        try {

            /**
             * INFO : This thread is for monitoring the iamOP_APPCONF_FILE
             * property file. If any changes are detected in this file it will
             * be synchronized with DB Automatically.
             */
            Thread propFileMonitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LOGGER.info("IAMOP_APPCONF_FILE###  : " + iamOP_APPCONF_FILE);
                    fileMonitor(iamOP_APPCONF_DIR, iamOP_APPCONF_FILE_TO_MONITOR);
                }
            });
            // The watcher blocks in WatchService.take() for the life of the directory
            // registration, so this thread keeps running after onMessage returns.
            propFileMonitorThread.start();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,null,e);
        }

        //Updating the onpremise config. parameters into DB
        updateDB(iamOP_APPCONF_FILE);

        // IAM-ONPREMISE : Populating service configurations into DB
        addServiceConfigurations(iamOP_SERVICE_CONF_FILE);
        //To update OAuth scopes and clients to DB.
        updateOAuthConfigurations(iamOP_OAUTHCONF_FILE);
        // The org admin is created only when persistence reports a cold start.
        populateData();
        LOGGER.info("###AccountsOnPremiseService Started###");
    }

    /**
     * Reads a YAML map keyed by app name, in which each app may have "system.configurations",
     * "url" and "templates" sections. Every value is passed through decryptConfigurationValue
     * before use. A configuration is written only when it is missing or differs from the stored
     * value. Called at startup and again by fileMonitor each time the file changes.
     */
    public static void updateDB(String iamOpConfFile) {
        InputStream fis = null;
        try {
            fis = new FileInputStream(iamOpConfFile);
            Yaml yaml = new Yaml();
            Map<String, Object> appPropsMap = (Map<String, Object>) yaml.load(fis);
            Iterator<Map.Entry<String, Object>> itr = appPropsMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Object> entry = itr.next();
                String appName = entry.getKey();
                Map<String, Object> values = (Map<String, Object>) entry.getValue();
                if (values.containsKey("system.configurations")) {
                    Map<String, Object> configs = (Map<String, Object>) values.get("system.configurations");
                    Iterator<Map.Entry<String, Object>> citr = configs.entrySet().iterator();
                    while (citr.hasNext()) {
                        Map.Entry<String, Object> centry = citr.next();
                        String configName = centry.getKey();
                        // String.valueOf turns YAML scalars into text, so a boolean true becomes
                        // "true" and a number 30 becomes "30" before the comparison with the
                        // stored value.
                        String configValue = String.valueOf(centry.getValue());
                        configValue = OnPremiseUtil.decryptConfigurationValue(configValue);
                        AppResourceProto.App.Configuration configuration = AppResource.getConfigurationURI(appName, configName).GET();
                        // Skipping equal values keeps repeated reloads from rewriting the database
                        // and from regenerating key pairs.
                        if (configuration == null || !configuration.getConfigValue().equals(configValue)) {
                            LOGGER.info("Going to update " + configName);
                            AppResource.getConfigurationURI(appName, configName).POSTONPUT(AppResourceProto.App.Configuration.newBuilder().setConfigValue(configValue).build());
                            LOGGER.info(configName + " is updated ");

                            // Regenerates the key pair for any app except aaaserver, either on a
                            // cold start or when generate.privatepublic.keypair has just changed
                            // to "true". For example, if the stored value is "false" and the file
                            // now says true, the value differs, it is posted, and generateKeyPair
                            // runs; on the next reload the values match, so it does not run again.
                            if (!("aaaserver".equals(appName)) && (PersistenceInitializer.isColdStart() || ("generate.privatepublic.keypair".equals(configName) && "true".equals(configValue)))) {
                                generateKeyPair(appName);
                            }
                        }
                    }
                }

                //IAM-ONPREMISE add the app url to Database
                if (values.containsKey("url")) {
                    String url = (String) values.get("url");
                    url = OnPremiseUtil.decryptConfigurationValue(url);
                    // Only apps that already exist get their URL updated; a missing app is skipped
                    // here rather than created.
                    AppResourceProto.App app = AppResource.getAppURI(appName).GET();

                    if ((app != null) && (!app.getDefaultSubDomain().equals(url))) {
                        LOGGER.info("Going to update " + appName + " with the url " + url);
                        AppResource.getAppURI(appName).PUT(AppResourceProto.App.newBuilder().setDefaultSubDomain(url).build());
                        LOGGER.info(appName + " is updated with the url " + url);
                    }
                }

                //add i18n files and html templates of the app for onpremise
                if (values.containsKey("templates")) {
                    Map<String, Object> configs = (Map<String, Object>) values.get("templates");
                    Iterator<Map.Entry<String, Object>> citr = configs.entrySet().iterator();
                    while (citr.hasNext()) {
                        Map.Entry<String, Object> centry = citr.next();
                        String configName = centry.getKey();

                        // The section names are matched case-insensitively, so "I18NFiles" and
                        // "i18nfiles" are both accepted.
                        if (configName.equalsIgnoreCase("i18nfiles")) {
                            String configValue = String.valueOf(centry.getValue());
                            configValue = OnPremiseUtil.decryptConfigurationValue(configValue);
                            OnPremiseUtil.populatei18nFiles(appName, configValue);
                        }

                        //add html response file paths
                        if (configName.equalsIgnoreCase("htmlfiles")) {
                            String configValue = String.valueOf(centry.getValue());
                            configValue = OnPremiseUtil.decryptConfigurationValue(configValue);
                            OnPremiseUtil.populateServiceSpecificTemplates(appName, configValue);
                        }
                    }
                }
                // These steps are inside the per-app loop, so caches are cleared and the proxy is
                // reset once per app entry, after that app's changes.
                LOGGER.info("OnPremise Configurations updation completed!!!");
                Util.clearCache();
                LOGGER.info("ClearCache completed!!!");
                IAMProxy.resetIAMProxyInstance();
                LOGGER.info("IAM Proxy Reset successfully !!!");

            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,null,ex);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE,null,e);
            }
        }
    }

    /**
     * Adds the oauth clients, scopes and mobile apps configured in the given file.
     *
     * @param oauthConfFile
     */
    public static void updateOAuthConfigurations(String oauthConfFile) {
        InputStream fis = null;
        try {
            fis = new FileInputStream(oauthConfFile);
            Yaml yaml = new Yaml();
            Map<String, Object> oauthConfMap = (Map<String, Object>) yaml.load(fis);

            // An empty document or empty map ends the method here; the finally block still closes
            // the stream.
            if (oauthConfMap == null || oauthConfMap.isEmpty()) {
                return;
            }
            Iterator<Map.Entry<String, Object>> itr = oauthConfMap.entrySet().iterator();

            while (itr.hasNext()) {
                Map.Entry<String, Object> entry = itr.next();
                String appName = entry.getKey();
                Map<String, Object> values = (Map<String, Object>) entry.getValue();
                if (values.containsKey("client_details")) {
                    Map<String, Map<String, Object>> clientDetails = (Map<String, Map<String, Object>>) values.get("client_details");
                    for (String clientName : clientDetails.keySet()) {
                        Map<String, Object> clientMap = clientDetails.get(clientName);
                        String clientId = (String) clientMap.get("client_id");
                        String clientSecret = (String) clientMap.get("client_secret");
                        String clientDomain = (String) clientMap.get("client_domain");
                        String redirectUrl = (String) clientMap.getOrDefault("redirect_urls", "");
                        String[] redirectUrls = redirectUrl.split(",");
                        int clientType = (Integer) clientMap.get("client_type");
                        int zidType = (Integer) clientMap.get("zid_type");
                        String zid = String.valueOf(clientMap.get("zid"));
                        String createdBy = String.valueOf(clientMap.get("created_by"));
                        // The app group that receives the client is derived from the client ID,
                        // not from the app name key.
                        String appGroupID = OAuth2Util.getOAuthGroupForClientID(clientId);

                        OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder clientBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder()
                        		.setClientId(clientId)
                                .setClientSecret(clientSecret)
                                .setClientDomain(clientDomain)
                                .setClientName(clientName)
                                .setClientType(clientType)
                                .setZidType(zidType)
                                .setZid(zid)
                                .setCreatedBy(createdBy);
                        
                        for (String redirectUrll : redirectUrls) {
                            if (Util.isValid(redirectUrll)) {

                                // Each redirect URL is stored together with its auto permalink
                                // computed by AccountsUtil.
                                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.Builder redUrlBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder()
                                .setRedirectUrl(redirectUrll)
                                .setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(redirectUrll));
                                clientBuilder.addOAuthRedirectURL(redUrlBuilder);
                            }
                        }
                        
                        OAuthResource.OAuthClientURI oauthClientUri = OAuthResource.getOAuthClientURI(appGroupID);
                        // Both headers go on the request that posts the client, once per client
                        // entry.
                        oauthClientUri.addHeader("X-OAuth-Sync", "true");
                        oauthClientUri.addHeader("X-OAuth-unified-secret", "true");
                        oauthClientUri.POST(clientBuilder.build());
                    }
                }

                
                if (values.containsKey("oauthscopes")) {
                    Map<String, Map<String, Object>> scopes = (Map<String, Map<String, Object>>) values.get("oauthscopes");

                    for (String scope : scopes.keySet()) {
                        Map<String, Object> scopeObj = scopes.get(scope);
                        String operations = (String) scopeObj.get("operations");
                        // operations is a comma-separated list of operation names, each resolved
                        // through OAuthScopeOperation.getValue.
                        List<String> oplist = Arrays.asList(operations.split(","));
                        List<OAuthTokenManager.OAuthScopeOperation> operationList = new ArrayList<>();
                        BitSet allowedOperations = new BitSet();

                        for (String op : oplist) {
                            OAuthTokenManager.OAuthScopeOperation ops = OAuthTokenManager.OAuthScopeOperation.getValue(op);

                            // A name that resolves and is XML-configurable is kept and sets its
                            // bit at getValue() in the mask. A name that does not resolve is
                            // logged as a warning. A name that resolves but is not
                            // XML-configurable is dropped with no log.
                            if (ops != null) {
                                if (ops.isXmlConfigurable()) {
                                    operationList.add(ops);
                                    allowedOperations.set(ops.getValue());
                                }
                            }
                            else{
                            	LOGGER.log(Level.WARNING, "Invalid operation provided for scope {0} operation {1}", new Object[]{scope, op});
                            }
                        }
                        
                        int internal = (Integer) scopeObj.get("type");
                        // Every scope from this file is stored with isExposed set to 1 and an
                        // empty description argument.
                        int isExposed = 1;
                        boolean isApiKey = internal == AccountsInternalConst.ScopeType.APIKEY.getScopeAsInt();
                        String scpID = "";
                        
                       // An existing scope for this app and name is updated under its group ID;
                       // otherwise a new one is created. Either call returns the scope ID that the
                       // subscope and description calls below use.
                       OAuthScope scp = OAuthScope.getOAuthScope(appName, scope, isApiKey);
                       Service service = Util.SERVICEAPI.getService(appName);                       
                        
                       if (scp != null) {
                    	   scpID = CSPersistenceAPIImpl.updateScope(service.getServiceId(), scp.getGroupID(), scope, "", internal, isExposed, AccountsUtil.toInt(allowedOperations));
                       } else {
                           scpID = CSPersistenceAPIImpl.createScope(service.getServiceId(), scope, "", internal, isExposed, AccountsUtil.toInt(allowedOperations));
                       }

                       // Clearing the cache lets later getOAuthScope lookups, including the
                       // subscope lookups in updateSubscopes, see the scope just written.
                       OAuthScope.clearScopeCache(); 
               
                       // group scopes get their subscopes from the "subscopes" section
                       if(internal == 4){
                    	   if(values.containsKey("subscopes")) {
                    		   Map<String,String> subscopesMap = (Map<String, String>) values.get("subscopes");
                    		   
                    		   if(subscopesMap.containsKey(scope)) {
                    			   // Subscope names come from the app-level "subscopes" map, keyed
                    			   // by the group scope's name, as one comma-separated string.
                    			   String[] subscopes = subscopesMap.get(scope).split(",");	
                    			   updateSubscopes(appName,scpID,subscopes);
                    		   }	
                    		   else {
                    			   LOGGER.warning("No subscopes found for group scope: " + scope);
                    		   }
                    	   }
                    	   else {
                    		   LOGGER.warning("No Subscopes found under service:" + appName);
                    	   }
                       }
                       
                        // Combined descriptions are upserted for ALL, WRITE and CREATE-UPDATE when
                        // the operation list qualifies, each taking its text from the scope entry
                        // under that label or "" if the label is absent.
                        if(OAuthTokenManager.OAuthScopeOperation.isAllOperationType(operationList)){
                            String description = scopeObj.containsKey("ALL")?(String) scopeObj.get("ALL"):"";
                            AppResourceProto.App.Scope.ScopeDescriptions.Builder scbDesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(description).setOperationType("ALL").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(),scpID,"ALL").POSTONPUT(scbDesc.build());
                        }
                        
                        if(OAuthTokenManager.OAuthScopeOperation.isWriteOperationType(operationList)){
                            String description = scopeObj.containsKey("WRITE")?(String) scopeObj.get("WRITE"):"";
                            AppResourceProto.App.Scope.ScopeDescriptions.Builder scbDesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(description).setOperationType("WRITE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(),scpID,"WRITE").POSTONPUT(scbDesc.build());
                        }
                        
                        if( operationList.contains(OAuthTokenManager.OAuthScopeOperation.CREATE) && operationList.contains(OAuthTokenManager.OAuthScopeOperation.UPDATE) ){
                            String description = scopeObj.containsKey("CREATE-UPDATE")?(String) scopeObj.get("CREATE-UPDATE"):"";
                            AppResourceProto.App.Scope.ScopeDescriptions.Builder scbDesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(description).setOperationType("CREATE-UPDATE").setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(),scpID,"CREATE-UPDATE").POSTONPUT(scbDesc.build());
                        }
                        
                       
                        // Each kept operation also gets its own description row. The text is read
                        // from the key op.name(), but the row is stored under op.getDescription().
                        for (OAuthTokenManager.OAuthScopeOperation op : operationList) {
                            String description = scopeObj.containsKey(op.name())?(String) scopeObj.get(op.name()):"";
                            AppResourceProto.App.Scope.ScopeDescriptions.Builder scbDesc = AppResourceProto.App.Scope.ScopeDescriptions.newBuilder().setDescription(description).setOperationType(op.getDescription()).setIsI18N(false);
                            AppResource.getScopeDescriptionsURI(service.getServiceName(),scpID,op.getDescription()).POSTONPUT(scbDesc.build());
                        }
                    }
                }
                
                // For each mobile app entry, the service, the app name, the OAuth client and the
                // device record are each created only if missing, in that order, so a rerun adds
                // nothing already present.
                if(values.containsKey("oauthmobileapp")) {
              	  Map<String, Map<String, Object>> mobileAppsConfigured = (Map<String, Map<String, Object>>) values.get("oauthmobileapp");
              	  for(String app : mobileAppsConfigured.keySet()) {
              		  Map<String, Object> mobileApp = mobileAppsConfigured.get(app);
              		  String serviceName = (String) mobileApp.get("serviceName");
              		  String name = (String) mobileApp.get("mobileAppName");
              		  String packageName = (String) mobileApp.get("package_name");
              		  // client_type defaults to 1 when absent, while app_type has no default.
              		  int clientType = mobileApp.containsKey("client_type")?(int)mobileApp.get("client_type") : 1;
              		  int appType = (int) mobileApp.get("app_type");  
              		  String urlScheme = (String) mobileApp.get("url_scheme"); 
              		  String clientId = (String) mobileApp.get("client_id");
              		  
              		  OAuthResourceProto.OAuthMobileAppService service = OAuthResource.getOAuthMobileAppServiceURI(serviceName).GET();
              		  if(service == null) {
              			  OAuthResource.getOAuthMobileAppServiceURI(serviceName).POST(OAuthResourceProto.OAuthMobileAppService.newBuilder().setServiceName(serviceName).build()); 
              		  }
              		  
              		  OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName mobileAppName = OAuthResource.getOAuthMobileAppNameURI(serviceName,name).GET();
              		  if(mobileAppName == null) {
              			  OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName oauthmobileappName = OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.newBuilder()
                    			.setDescription(serviceName).setAppType(0).setDisplayName(name).setAppType(0).setMobileAppName(name).build();
              			  OAuthResource.getOAuthMobileAppNameURI(serviceName,name).POST(oauthmobileappName);
              		  }
              			  
              		  String groupID = OAuth2Util.getOAuthGroupForClientID(clientId);
              		  OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = null;
              		  // OA105 is swallowed and leaves oauthClient null, which the next block
              		  // treats as "client not found". Any other IAMException is rethrown to the
              		  // method's outer catch.
              		  try {
              			   oauthClient = Util.oAuthInternalAPI.getOAuthClient(groupID, clientId, false);
                  	    }
                  	   catch(IAMException e) {
                  		   if (e.getErrorCodeObj() != IAMException.IAMErrorCode.OA105) {
          						LOGGER.log(Level.SEVERE, "Exception while getting client ", e);
          						throw e;
          					}
                  	   } 
              		  
              		  // Creates a mobile-app client whose only redirect URL is the configured
              		  // url_scheme, then reads it back, because the device record below needs the
              		  // client ZID assigned on creation.
              		  if(oauthClient == null) {
              			 OAuthResource.OAuthClientURI clientURI = (OAuthResource.OAuthClientURI) OAuthResource.getOAuthClientURI(groupID).addHeader("X-OAuth-Sync", "true");
              			 OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder client = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder()
                              .setClientDomain(appName+".zoho.com")
                              .setClientName(clientId)
                              .setClientType(AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP.getType())
                              .setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt())
                              .setClientId(clientId)
                              .setZid("System");
              			 
              			 OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL redirect = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(urlScheme).build();
              			 client.addOAuthRedirectURL(redirect);
              			 clientURI.POST(client.build());
              			 oauthClient = Util.oAuthInternalAPI.getOAuthClient(groupID, clientId,false);
              		  }
              		  
              		  // The device record is keyed by service, app name and client ID, and is
              		  // posted only when the lookup finds none.
              		  OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices mobileDevice = OAuthResource.getOAuthMobileDevicesURI(serviceName,name,clientId).GET();
              		  if(mobileDevice == null) {
              			  OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.Builder mobileDeviceBuilder =  OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.newBuilder()
              					  .setPackageName(packageName)
              					  .setClientType(clientType)
              					  .setAppType(appType)
              					  .setOauthClientId(clientId)
              					  .setClientZid(oauthClient.getClientZid())
              					  .setSignature(SIGNATURE);
              			  OAuthResource.getOAuthMobileDevicesURI(serviceName,name).POST(mobileDeviceBuilder.build());
              		  }
              	  }
                }
            }
            LOGGER.info("OnPremise Configurations updation completed!!!");

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,null,e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE,null,e);
            }
        }
    }

	/**
	 * Links each named subscope to the group scope scopeId. Blank names are skipped, unknown names
	 * are logged, and a ResourceException for one subscope is logged so the remaining ones are
	 * still tried. The scope cache is cleared once at the end.
	 */
	private static void updateSubscopes(String appName, String scopeId, String[] subscopes) throws OAuthException {
		for(String subscope : subscopes) {
			 try {
				 if (Util.isValid(subscope)) {
					 OAuthScope scp = OAuthScope.getOAuthScope(appName, subscope,false);
					 if(scp != null) {
       		 			// The link stores the subscope's group ID as the subscope ID under the
       		 			// parent scope's resource.
       		 			RestProtoUtil.POST(AppResource.getSubScopesURI(appName,scopeId), AppResourceProto.App.Scope.SubScopes.newBuilder().setScopeId(scp.getGroupID()).build());     	   					
					 }
					 else {
						 LOGGER.warning("Subscope not defined: "+ subscope);
					 }
				 }						 
			 }
			 catch(ResourceException e) {
				 LOGGER.warning("Exception while adding subscopes: "+ e);
			 }
		}     	   	
		OAuthScope.clearScopeCache();
	} 

    /**
     * Watches fileDir, without subfolders, for modify events and reloads through updateDB whenever
     * the changed entry's name equals filePath. The reload always reads iamOP_APPCONF_FILE, not a
     * path built from the arguments. The loop runs until the thread is interrupted or the watch
     * key becomes invalid.
     */
    public static void fileMonitor(String fileDir, String filePath) {
        try {
            WatchService watcher = FileSystems.getDefault().newWatchService();
            Path dir = Paths.get(fileDir);
            dir.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY);
            LOGGER.info("File Monitor Service registered for dir: " + dir.getFileName());

            boolean valid;
            do {
                WatchKey watchKey;

                try {
                    watchKey = watcher.take();
                } catch (InterruptedException ex) {
                    // An interrupt ends monitoring by returning, which ends the thread started in
                    // onMessage.
                    return;
                }

                for (WatchEvent<?> event : watchKey.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();
                    @SuppressWarnings("unchecked")
                    WatchEvent<Path> ev = (WatchEvent<Path>) event;
                    Path fileName = ev.context();
                    LOGGER.info(kind.name() + ": " + fileName);
                    // ev.context() is the name relative to the watched directory, so filePath must
                    // be a bare file name. One save can raise several modify events, and each one
                    // triggers a full reload.
                    if (kind == StandardWatchEventKinds.ENTRY_MODIFY && fileName.toString().equals(filePath)) {
                        LOGGER.info("OnPremise IAM Prop file has changed  : " + filePath);
                        updateDB(iamOP_APPCONF_FILE);
                    }
                }
                // The key must be reset to receive further events; reset returns false once the
                // directory can no longer be watched, which ends the loop.
                valid = watchKey.reset();
            } while (valid);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE,null,ex);
        }
    }

    /**
     * If server.home is unset, string concatenation makes conf.dir "null/conf".
     */
    public void setConfPath() {
        String serverHome = System.getProperty("server.home");
        System.setProperty("conf.dir", serverHome + "/conf");
    }
    
    private static void populateData() {
        if (PersistenceInitializer.isColdStart()) {
            OnPremiseUtil.createOrgAdmin(iam_ORG_ADMIN_FILE);
        }
    }

    /**
     * Each top-level key is an app name. A service is added only when Util.SERVICEAPI has none by
     * that name, using the fields in its "service.configurations" section, and a key pair is then
     * generated for it. Existing services are left unchanged.
     */
    public static void addServiceConfigurations(String filePath) {
        InputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            Yaml yaml = new Yaml();
            Map<String, Object> serviceConfMap = (Map<String, Object>) yaml.load(fis);

            if (serviceConfMap == null || serviceConfMap.isEmpty()) {
                return;
            }

            Iterator<Map.Entry<String, Object>> itr = serviceConfMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Object> entry = itr.next();
                String appName = (String) entry.getKey();
                Service service = Util.SERVICEAPI.getService(appName);
                if (service == null) {
                    Map<String, Object> values = (Map<String, Object>) entry.getValue();
                    if (values.containsKey("service.configurations")) {
                        Map<String, Object> serviceMap = (Map<String, Object>) values.get("service.configurations");
                        String servicename = (String) serviceMap.get("service.name");
                        String displayname = (String) serviceMap.get("service.displayname");
                        String servicedesc = (String) serviceMap.get("service.description");
                        String url = (String) serviceMap.get("service.url");
                        String homepage = (String) serviceMap.get("service.homepage.url:");
                        // The integer fields are unboxed from the YAML values, so each must be
                        // written as a plain number in the file.
                        int servicetype = (Integer) serviceMap.get("servicetype");
                        String rourl = (String) serviceMap.get("rourl");
                        int orgmodel = (Integer) serviceMap.get("orgmodel");
                        int orgtype = (Integer) serviceMap.get("orgtype");
                        int serviceorgtype = (Integer) serviceMap.get("serviceorgtype");
                        String appcode = (String) serviceMap.get("appcode");
                        int servicevalue = (Integer) serviceMap.get("servicevalue");
                        
                        OnpremiseIAMProxy.getIAMInstance().getOnpremiseAPI().addService(servicename, displayname, servicedesc, url, homepage, servicetype, rourl, orgmodel, orgtype, serviceorgtype, appcode, servicevalue);
                        LOGGER.log(Level.SEVERE, "Service Added Successfully: {0}  ", servicename);
                        generateKeyPair(appName);
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "Service Already Exists: {0}  ", appName);

                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,null,e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE,null,e);
			}
		}
    }
    
    /**
     * Method to get the yaml file, update the system configuration property and dump it to the yaml file
     * @param configsToBeUpdated
     */
    public static void upsertSystemConfiguration(Map<String, Object> configsToBeUpdated) {
    	InputStream inputStream = null;
        FileWriter writer = null;
    	try {
	        inputStream = new FileInputStream(new File(iamOP_APPCONF_FILE));
	        DumperOptions options = new DumperOptions();
	        options.setIndent(2);
	        options.setPrettyFlow(true);
	        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
	        Yaml yaml = new Yaml(options);

	        LinkedHashMap<String, LinkedHashMap<String, Object>> data = (LinkedHashMap<String, LinkedHashMap<String, Object>>) yaml.load(inputStream);
	        
	        // "AaaServer".toLowerCase() is "aaaserver", the same app key that updateDB excludes
	        // from key pair generation.
	        LinkedHashMap<String, Object> appConfigs = data.get("AaaServer".toLowerCase());
	        LinkedHashMap<String, Object> sysConfigs = (LinkedHashMap<String, Object>) appConfigs.get("system.configurations");
	        
	        sysConfigs.putAll(configsToBeUpdated);
	        
	        appConfigs.put("system.configurations", sysConfigs);
	        
	        data.put("AaaServer".toLowerCase(), appConfigs);
	        // Opening the FileWriter empties the file, which is why the whole document is loaded
	        // into data before this step.
	        writer = new FileWriter(new File(iamOP_APPCONF_FILE));
            yaml.dump(data, writer);
    	}
    	catch(Exception e) {
        	LOGGER.log(Level.SEVERE, "Exception while updating system configuration: ", e);
        }
        finally {
        	try {
				if (writer != null) {
					writer.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Exception while closing writer and inputstream", e);
			}
        }
    }

    /**
     * Fetches the service's ISC private key through the on-premise API, wraps it with
     * Util.getPrivateKeyFileContent, and writes it as UTF-8 to
     * ../conf/securityprivatekey/<servicename>/security-privatekey.xml. For a service named "crm"
     * on Unix that is ../conf/securityprivatekey/crm/security-privatekey.xml. Failures are logged,
     * not thrown.
     */
    public static void generateKeyPair(String servicename) {
        FileOutputStream fos = null;
        try {
            String privateKey = OnpremiseIAMProxy.getIAMInstance().getOnpremiseAPI().getISCPrivateKey(servicename);
            LOGGER.log(Level.SEVERE, "Private Key generated Successfully and populated in security-privatekey.xml.");
            String iamOP_PRIVATE_KEY_FILE = iamOP_APPCONF_DIR + "securityprivatekey" +separator+ servicename + separator + "security-privatekey.xml";
            String privateKeyFileContent = Util.getPrivateKeyFileContent(servicename, privateKey);
            File f = new File(iamOP_PRIVATE_KEY_FILE);
            // mkdirs creates the per-service folder on first use. createNewFile does nothing if
            // the file exists, and FileOutputStream then replaces the old content.
            f.getParentFile().mkdirs();
            f.createNewFile();
            fos = new FileOutputStream(f);
            byte bytes[] = privateKeyFileContent.getBytes(AccountsConstants.CharacterEncoding.UTF_8.getValue());
            fos.write(bytes, 0, bytes.length);
            fos.flush();
        } catch (Exception e) {
        	LOGGER.log(Level.SEVERE,null,e);
        } finally {
			try {
				if(fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE,null,e);
			}
        }
    }

}
