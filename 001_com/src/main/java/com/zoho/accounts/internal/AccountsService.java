/*
 * Boots the Accounts service inside its host framework and holds its configuration. create()
 * copies ServiceProperties rows into APP_CONFIGURATIONS. start() subscribes this object to
 * "startupNotification" and, unless read-only admin mode is on, starts the REST layer and Main.
 * onMessage() does the rest of initialization when that notification arrives and sets
 * isInitialized before the readiness check that can abort startup. getServiceConfiguration prefers
 * AccountsConfiguration values over APP_CONFIGURATIONS; Space resolves database space names
 * through it, and DBClusters lets an optional db-mapping.yml override cluster names.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.ClientPortalBeanProxy;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.messaging.RedisMessageHandler;
import com.zoho.conf.Configuration;
import com.zoho.iam.rest.ICRESTConfiguration;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.URI;
import com.zoho.resource.cluster.RedisConstants;
import com.zoho.resource.internal.RESTService;
import com.zoho.resource.internal.audit.ProcessAuditQueue;
import com.zoho.resource.redis.ClusterTransferer;
import com.zoho.resource.util.RESTUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class AccountsService implements Service, MessageListener {
		private static final Logger LOGGER = java.util.logging.Logger.getLogger(AccountsService.class.getName());

			/**
			 * To hold all properties configuration of service
			 */
			public static final Properties APP_CONFIGURATIONS = new Properties();
		
		/**
		 * To hold whether service is initialized or not
		 */
		private static boolean isInitialized=false;
		/**
		 * Cached result of isReadyToServe(): once it becomes true it is never recomputed.
		 */
		private static boolean isReadyToServe = false;

	/**
	 * Named database clusters whose dbName is only the fallback; the override key is built from
	 * the constant name, so SeviceOrg looks up "SeviceOrg.db.cluster" but falls back to
	 * "ServiceOrg".
	 */
	public enum DBClusters {
		Default("Default"), ClientPortal("ClientPortal"), SeviceOrg("ServiceOrg"), Audit("Audit"), OAuth("OAuth");

		String dbName;
		/**
		 * Loaded lazily per constant on its first getDBName call and then kept, so later edits to
		 * the file are not seen; an empty map from a missing file is cached too.
		 */
		Map<String, String> configMap = null;

		DBClusters(String dbname) {
			this.dbName = dbname;
		}

		public String getDBName() {
			if (configMap == null) {
				configMap = initDBspacesFromFile();
			}
			// Example: if db-mapping.yml holds "OAuth.db.cluster: oauth2", OAuth.getDBName()
			// returns "oauth2"; without that key it returns "OAuth".
			if (configMap.containsKey(this.name() + ".db.cluster")) {
				return configMap.get(this.name() + ".db.cluster");
			}
			return this.dbName;
		}
	}

	/**
	 * Reads <conf path>/Accounts/db-mapping.yml as a YAML map of override keys to cluster names; a
	 * missing file or a read or parse error yields an empty map, so every cluster keeps its
	 * built-in name.
	 */
	public static Map<String, String> initDBspacesFromFile() {
		String filePath = com.adventnet.zoho.Main.getConfPath() + "/Accounts/db-mapping.yml";
		File f = new File(filePath);
		if(f.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filePath);
				return new Yaml().load(fis);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, null, ex);
			} finally {
				// Runs on both the success and the failure path; a failed close is only logged,
				// and the loaded map is still returned.
				if(fis!=null) {
					try {
						fis.close();
					} catch (IOException ex) {
						LOGGER.log(Level.WARNING, null, ex);
					}
				}
			}
		}else {
			LOGGER.log(Level.INFO, "DB mapping File Doesn't exist");
		}
		return new HashMap<>();
	}
	
	//Accounts db-mapping.yml will support multiple DB Cluster mapping
	public enum Space{	
		/**
		 * Each space pairs a configuration key with a default space name, a service-org flag and
		 * the cluster it lives in; getValue() resolves the name at call time.
		 */
		SYSTEM("system.db.name","system",false, DBClusters.Default),	
		
		//Accounts DB Tables.
		IAMDB("signup.db.name","iamdb",false, DBClusters.Default),
		AUDIT("audit.db.name","auditdb",false, DBClusters.Audit),
		PERSONALGROUP("personalgroup.db.name","personalgroupdb",false, DBClusters.Default),
		CLOSEDACCOUNT("closedaccount.db.name","closedaccountdb",false, DBClusters.Default),
		CLIENT("clientusers.db.name","client",false, DBClusters.ClientPortal),
		IAMSUB("iamsub.db.name","iamsub",false, DBClusters.Default),
		
		//Oauth DB Tables.
		OAUTH_SPACE("iamoauth.db.name","oauth",false, DBClusters.OAuth),
		/**
		 * Shares the key "iamoauthorg.db.name" with OAUTH_ORG, so one configured value sets both;
		 * only their defaults differ.
		 */
		OAUTH_INTERNAL("iamoauthorg.db.name","oauthinternal",false, DBClusters.OAuth),
		OAUTH_MOBILEAPP("iamoauthmobile.db.name","oauthmobileapp",false, DBClusters.OAuth),
		OAUTH_ORG("iamoauthorg.db.name","oauthorg",false, DBClusters.OAuth),
		OAUTH_DEVICE("device","oauthdevice",false, DBClusters.OAuth),
		OAUTHZID("oauthzid.db.name","oauthzid",false, DBClusters.OAuth),
		OAUTHMOBILEUSERDEVICE("oauthmobileuserdevice.db.name","oauthmobileuserdevice",false, DBClusters.OAuth),
		OAUTHEXTORG("oauthexternalorg.db.name","oauthextorg",false, DBClusters.OAuth),
		OAUTH_CUSTOM_SPACE("oauthcustomspace.db.name","oauthcustomspace",false, DBClusters.OAuth),
		
		//ResourceDB for ServiceOrgs.
		SERVICEORG1("serviceorg1.db.name","serviceorgdb1",true, DBClusters.SeviceOrg),
		SERVICEORG2("serviceorg2.db.name","serviceorgdb2",true, DBClusters.SeviceOrg),
		SERVICEORG3("serviceorg3.db.name","serviceorgdb3",true, DBClusters.SeviceOrg),
		SERVICEORG4("serviceorg4.db.name","serviceorgdb4",true, DBClusters.SeviceOrg),
		SERVICEORG5("serviceorg5.db.name","serviceorgdb5",true, DBClusters.SeviceOrg),
		SERVICEORG6("serviceorg6.db.name","serviceorgdb6",true, DBClusters.SeviceOrg),
		SERVICEORG7("serviceorg7.db.name","serviceorgdb7",true, DBClusters.SeviceOrg),
		SERVICEORG8("serviceorg8.db.name","serviceorgdb8",true, DBClusters.SeviceOrg),
		SERVICEORG9("serviceorg9.db.name","serviceorgdb9",true, DBClusters.SeviceOrg),
		SERVICEORG10("serviceorg10.db.name","serviceorgdb10",true, DBClusters.SeviceOrg),
		SERVICEORG11("serviceorg11.db.name","serviceorgdb11",true, DBClusters.SeviceOrg),
		SERVICEORG12("serviceorg12.db.name","serviceorgdb12",true, DBClusters.SeviceOrg),
		SERVICEORG13("serviceorg13.db.name","serviceorgdb13",true, DBClusters.SeviceOrg),
		SERVICEORG14("serviceorg14.db.name","serviceorgdb14",true, DBClusters.SeviceOrg),
		SERVICEORG15("serviceorg15.db.name","serviceorgdb15",true, DBClusters.SeviceOrg),
		SERVICEORG16("serviceorg16.db.name","serviceorgdb16",true, DBClusters.SeviceOrg),
		SERVICEORG17("serviceorg17.db.name","serviceorgdb17",true, DBClusters.SeviceOrg),
		SERVICEORG18("serviceorg18.db.name","serviceorgdb18",true, DBClusters.SeviceOrg),
		SERVICEORG19("serviceorg19.db.name","serviceorgdb19",true, DBClusters.SeviceOrg),
		SERVICEORG20("serviceorg20.db.name","serviceorgdb20",true, DBClusters.SeviceOrg),
		SERVICEORG21("serviceorg21.db.name","serviceorgdb21",true, DBClusters.SeviceOrg),
		SERVICEORG22("serviceorg22.db.name","serviceorgdb22",true, DBClusters.SeviceOrg),
		SERVICEORG23("serviceorg23.db.name","serviceorgdb23",true, DBClusters.SeviceOrg),
		SERVICEORG24("serviceorg24.db.name","serviceorgdb24",true, DBClusters.SeviceOrg),
		SERVICEORG25("serviceorg25.db.name","serviceorgdb25",true, DBClusters.SeviceOrg),
		SERVICEORG26("serviceorg26.db.name","serviceorgdb26",true, DBClusters.SeviceOrg),
		SERVICEORG27("serviceorg27.db.name","serviceorgdb27",true, DBClusters.SeviceOrg),
		SERVICEORG28("serviceorg28.db.name","serviceorgdb28",true, DBClusters.SeviceOrg),
		SERVICEORG29("serviceorg29.db.name","serviceorgdb29",true, DBClusters.SeviceOrg),
		SERVICEORG30("serviceorg30.db.name","serviceorgdb30",true, DBClusters.SeviceOrg),
		SERVICEORG31("serviceorg31.db.name","serviceorgdb31",true, DBClusters.SeviceOrg),
		SERVICEORG32("serviceorg32.db.name","serviceorgdb32",true, DBClusters.SeviceOrg),
		SERVICEORG33("serviceorg33.db.name","serviceorgdb33",true, DBClusters.SeviceOrg),
		SERVICEORG34("serviceorg34.db.name","serviceorgdb34",true, DBClusters.SeviceOrg),
		SERVICEORG35("serviceorg35.db.name","serviceorgdb35",true, DBClusters.SeviceOrg),
		SERVICEORG36("serviceorg36.db.name","serviceorgdb36",true, DBClusters.SeviceOrg),
		SERVICEORG37("serviceorg37.db.name","serviceorgdb37",true, DBClusters.SeviceOrg),
		
		//ResourceDB for app accounts.
	    APPACCOUNT1("appaccount1.db.name","appaccountorgdb1",true, DBClusters.SeviceOrg),
	    APPACCOUNT2("appaccount2.db.name","appaccountorgdb2",true, DBClusters.SeviceOrg),
	    APPACCOUNT3("appaccount3.db.name","appaccountorgdb3",true, DBClusters.SeviceOrg);
	    
	    private final String key, defValue;
	    private boolean serviceOrg;
	    private DBClusters clusterName;
	    private Space(String key,String defValue, boolean serviceOrg, DBClusters clustername){
	        this.key=key;
	        this.defValue=defValue;
	        this.serviceOrg=serviceOrg;
	        this.clusterName = clustername;
		}
	        
	    public String getKey(){
	        return this.key;
	    }
	    public String getValue(){
	        // Example: SYSTEM.getValue() returns the "system.db.name" value from
	        // AccountsConfiguration, else the one from APP_CONFIGURATIONS, else "system".
	        return getServiceConfiguration(this.key, this.defValue);
	    }
	    public String getDefaultValue()	{
	    	return this.defValue;
	    }
	    public boolean isServiceOrg() {
	    	return this.serviceOrg;
	    }
	    public DBClusters getClusterName() {
	    	return this.clusterName;
	    }
	}
	
	/**
	 * If two rows have the same PROPERTY, the later row's VALUE wins. A null PROPERTY or VALUE
	 * throws NullPointerException from toString and stops the copy.
	 */
	public void create(DataObject serviceDO) throws Exception{
		Iterator<Row> rows=( (DataObject) serviceDO ).getRows("ServiceProperties");          
        while(rows.hasNext()){            
            Row r=rows.next();
            APP_CONFIGURATIONS.setProperty(r.get("PROPERTY").toString(), r.get("VALUE").toString());
        }
        // Records the local host address for later use by Util.
        Util.setIpAddress(Util.getLocalHost());
	}
	
	public void start() throws Exception{
		// Subscribed first, because the rest of initialization runs in onMessage when this
		// notification arrives.
		Messenger.subscribe("startupNotification", this,true, null);
		// Runs before the read-only check, so conf.dir is set in both modes.
		setConfPath();
		boolean isROAdminMode = Boolean.getBoolean("app.readonlyadmin.mode");
		// In read-only admin mode the REST setup and Main are skipped entirely.
		if(isROAdminMode)
		{
			return;
		}

		RESTUtil.setIsTemplateInitialized(true);
		RESTService.init("Accounts");
		ICRESTConfiguration.initRESTConfig(Main.getConfPath() + "/Accounts/rest/resources.yml");
		// A client-portal server runs Main with the zoholite-client.properties file, and can also
		// install the bean proxy class when enabled by configuration.
		if(ClientPortalUtil.isClientServer())
		{
			Main.main(Main.getIAMPath()+"/zoholite-client.properties");
			if(Configuration.getBoolean("enable.clientportal.bean.proxy", "false"))//No i18n
			{
			     // Class.forName loads and initializes ClientPortalBeanProxy and stores its Class
			     // object for IAMProxy.
			     IAMProxy.clientPortalProxyInstance = Class.forName(ClientPortalBeanProxy.class.getName());			     
			}
		}
		else
		{
			Main.main();
		}
	}

	public void destroy() throws Exception
	{		
		boolean isCompleted = true;
		int maxSleep = 20000;
		int startsleep = 0;
		int interval = 5000;
		while (isCompleted)
		{
			// An empty map, or one where every queue reports zero, counts as drained: the sizes
			// are logged and shutdown proceeds at once.
			Map<String, Long> auditQueue = Util.getAuditQueueSize();
			for (long value : auditQueue.values())
			{
				if (value > 0)
				{
					isCompleted = false;
					break ;
				}
			}
			if(isCompleted)
			{
				LOGGER.log(Level.SEVERE, "All Queues consumed before shutdown {0}", new Object[] { auditQueue.toString() });
				break ;
			}
			
			if (startsleep + interval >= maxSleep)
			{
				LOGGER.log(Level.SEVERE, "maxSleep triggered. Current values before shutdown {0}", new Object[] { auditQueue.toString() });
				isCompleted = false;
				continue ;
			}
			Thread.sleep(interval);
			startsleep = startsleep + interval;
		}
		LOGGER.log(Level.SEVERE, "Shutting down Accounts");
	}
		
	public void stop() throws Exception{}
	
	/**
	 * Handles the startupNotification subscribed in start(). It sets the service name and
	 * read-only system properties before any other step, so the later steps see them.
	 */
	public void onMessage(Object message) {
		System.setProperty("service.name","AaaServer");		
		System.setProperty("accounts.readonly.mode","" + RESTUtil.isReadOnlyMode());
		URI.setCurrentAppName("AaaServer");
		boolean isROAdminMode = Boolean.getBoolean("app.readonlyadmin.mode");
		if(isROAdminMode)
		{
			return;
		}
		try {
			// A cold start runs the full install, passing whether za.group.resourcespaces is
			// "true" (its default). Otherwise the service is marked installed and the REST
			// handler, memcache constants and deployment settings are loaded.
			if (PersistenceInitializer.isColdStart()) {
				Util.install(System.getProperty("za.group.resourcespaces", "true").equals("true"));
			} else {
				Util.setInstalled(true);
				RESTProperties.getInstance("accounts").initRESTHandler();
				MemCacheInternalUtil.publishMemCacheConstants();
				DeploymentSpecificConfiguration.initDeploymentConfigurations();
			}
			Util.initialConfigurations();
			AccountsSetup.getInstance().createTemplateTables();
		} catch(Exception e) {
			// Failures in installation or template-table creation are only logged; startup
			// continues to the queue, Redis and readiness steps.
			LOGGER.log(Level.WARNING, null, e);
		}
		
		ProcessAuditQueue.startDeque();
		RedisMessageHandler.createInstance();
		IAMProxy.createRedisStatsThread();
		
		// Set even if the block above failed, so readiness then depends only on the cache settings
		// matching.
		isInitialized = true;
		try {
			if(ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) {
				IAMProxy.serv_clientOAuthApi = com.adventnet.iam.internal.Util.oauthAPI ; 
				IAMProxy.serv_clientAuthApi = com.adventnet.iam.internal.Util.AUTHAPI ; 
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		if(!isReadyToServe()) {
			// Aborting here means the access controller and brute-force use cases below are never
			// registered.
			throw new RuntimeException("Server startup properties are not intialized.Hence quitting the server!!!!!!");
		}
		Util.initAccessController();
		if(com.adventnet.iam.internal.Util.isAdvancedBruteForceControllerEnabled()) {
			// Each use case is registered with the request fields it tracks, for example signin by
			// username and ipaddr.
			BruteForceController.register(AccountsInternalConst.AdvanceBruteForceControllerUsecases.signin.name(), new String[] {"username", "ipaddr"});//No i18n
			BruteForceController.register(AccountsInternalConst.AdvanceBruteForceControllerUsecases.newsignin.name(), new String[] {"username", "ipaddr", "zuid", "lookup"});    //No I18n
			BruteForceController.register(AccountsInternalConst.AdvanceBruteForceControllerUsecases.userTn.name(), new String[] {"zid"});    //No I18n
			BruteForceController.register(AccountsInternalConst.AdvanceBruteForceControllerUsecases.recovery.name(), new String[] {"ipaddr"});//No i18n			
		}
		
	}

	/**
	 * To get service specific configuration. 
	 * @param key Name of the property from which the value has to obtained
	 * @param defaultValue The default value of this property
	 * @return The value of this property if present, else default value is returned
	 */
	public static String getServiceConfiguration(String key, String defaultValue) {
		// Example: if AccountsConfiguration is inited and has "system.db.name", its value wins.
		// Otherwise the ServiceProperties value is used, and if neither exists the default is
		// returned.
		if(AccountsConfiguration.isInited()) {
			String value = AccountsConfiguration.getConfigurationValue(key);
			if(value != null) {
				return value;
			}
		}
		return APP_CONFIGURATIONS.getProperty(key, defaultValue);
	}
	
	public static boolean isReadyToServe() {
		// Recomputed only while still false, so a failed check is retried on the next call.
		// Readiness needs isInitialized and both cache flags to agree with configuration; equality
		// means both disabled also passes.
		if(!isReadyToServe) {
			RESTProperties rp = RESTProperties.getInstance("accounts");
			isReadyToServe = isInitialized && rp.isMemcacheEnabled() == AccountsConfiguration.USE_MEMCACHE.toBooleanValue() && rp.getRedisCacheEnabledProperty() == ClusterTransferer.isEnabled();
			if(!isReadyToServe) {
				String message = "Service Not ready to serve the request, isInitialized :: {0}, RESTProperties isMemCacheEnabled :: {1}, Memcache Enabled Conf :: {2}" + ", Redis RP :: {3} , Redis AC :: {4}"; 	 //No i18n
				LOGGER.log(Level.INFO, message, new Object[]{isInitialized, rp.isMemcacheEnabled(), AccountsConfiguration.USE_MEMCACHE.toBooleanValue(), rp.isCacheClusterEnabled(), AccountsConfiguration.getConfigurationTyped(RedisConstants.RedisConstant.IAM3_CLUSTER_STATUS.getName(), false)});

			}
		}
		return isReadyToServe;
	}
	
	public void setConfPath() {
        // conf.dir becomes <server home>/conf, for example "/opt/app/conf" when the server home is
        // "/opt/app".
        String sh=Util.getServerHome();
        System.setProperty("conf.dir", sh+"/conf");//No i18n
    }
}
