/*
 * Runs the Accounts service through its lifecycle and resolves its database names. create() copies
 * the ServiceProperties rows into APP_CONFIGURATIONS, start() sets up REST and the main runtime
 * and subscribes this object to "startupNotification", and onMessage() then installs or loads
 * data, starts background workers and fails startup if isReadyToServe() is false. Space and
 * DBClusters look up names through getServiceConfiguration(), which checks AccountsConfiguration
 * first and then APP_CONFIGURATIONS, and through the YAML file read by initDBspacesFromFile(). The
 * static isInitialized and isReadyToServe flags link the startup message to the readiness check.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class AccountsService implements Service, MessageListener {

    private static final java.util.logging.Logger LOGGER = Logger.getLogger(AccountsService.class.getName());
    /**
     * Filled by create() from the service DataObject and used as the second source in
     * getServiceConfiguration(), after AccountsConfiguration.
     */
    public static final Properties APP_CONFIGURATIONS = new Properties();
    /**
     * Set to true only near the end of onMessage(); isReadyToServe() cannot become true before
     * then.
     */
    private static boolean isInitialized = false;

    /**
     * Once true it is never reset, so isReadyToServe() stops re-checking the cache settings.
     */
    private static boolean isReadyToServe = false;

    @Override
    public void create(DataObject serviceDO) throws Exception {
        // Each row gives one PROPERTY/VALUE pair; if two rows share a PROPERTY, the later row
        // overwrites the earlier one in the Properties table.
        Iterator<Row> rows = serviceDO.getRows("ServiceProperties");
        while (rows.hasNext()) {
            Row r = rows.next();
            APP_CONFIGURATIONS.setProperty(r.get("PROPERTY").toString(), r.get("VALUE").toString());
        }
        Util.setIpAddress(Util.getLocalHost());
    }

    public void start() throws Exception {
        // The startup notification makes the messenger call onMessage(), which does the data
        // install and readiness check after start() has returned.
        Messenger.subscribe("startupNotification", this, true, null); //No I18N
        // conf.dir is set before anything else, so code reading that property during REST init
        // already sees it.
        setConfPath();
        // Boolean.getBoolean is true only when the system property's value is "true", ignoring
        // case. In read-only admin mode REST and Main initialisation are skipped, and onMessage()
        // also returns early.
        boolean isROAdminMode = Boolean.getBoolean("app.readonlyadmin.mode");
        if (isROAdminMode) {
            return;
        }
        RESTUtil.setIsTemplateInitialized(true);
        RESTService.init("Accounts"); //No I18N
        // The REST resource definitions are loaded from the Accounts/rest/resources.yml file under
        // the configured conf path.
        ICRESTConfiguration.initRESTConfig(Main.getConfPath() + "/Accounts/rest/resources.yml");

        // A client server starts Main with its own properties file from the IAM path; any other
        // server uses the no-argument Main.main().
        if (ClientPortalUtil.isClientServer()) {
            Main.main(Main.getIAMPath() + "/zoholite-client.properties");
            // The bean proxy class is installed only if the configuration flag is set, and the
            // flag defaults to "false".
            if (Configuration.getBoolean("enable.clientportal.bean.proxy", "false")) {
                IAMProxy.clientPortalProxyInstance = Class.forName(ClientPortalBeanProxy.class.getName());
            }
        } else {
            Main.main();
        }
    }

    public void stop() throws Exception {

    }

    @Override
    public void destroy() throws Exception {
        // Times are in milliseconds, as Thread.sleep takes them.
        boolean isCompleted = true;
        int maxSleep = 20000;
        int startsleep = 0;
        int interval = 5000;
        while (isCompleted) {
            // re-evaluated on every poll so the wait continues until queues drain or maxSleep is hit
            isCompleted = true;
            // A queue counts as pending whenever its reported size is above zero; one such entry
            // is enough to mark the drain as not complete.
            Map<String, Long> auditQueue = Util.getAuditQueueSize();
            for (long value : auditQueue.values()) {
                if (value > 0) {
                    isCompleted = false;
                    break;
                }
            }
            if(isCompleted) {
                LOGGER.log(Level.SEVERE, "All Queues consumed before shutdown {0}", new Object[] {auditQueue.toString()});
                break;
            } else if (startsleep + interval >= maxSleep) {
                LOGGER.log(Level.SEVERE, "maxSleep triggered. Current values before shutdown {0}", new Object[] {auditQueue.toString()});
                isCompleted = false;
                break;
            } else {
                Thread.sleep(interval);
                startsleep = startsleep + interval;
            }
        }
        LOGGER.log(Level.SEVERE, "Shutting down Accounts");
    }

    @Override
    public void onMessage(Object message) {
        // These process-wide properties and the current app name are set before the read-only
        // check, so they apply even when the rest of the startup is skipped.
        System.setProperty("service.name", "AaaServer");
        System.setProperty("accounts.readonly.mode", String.valueOf(RESTUtil.isReadOnlyMode()));
        URI.setCurrentAppName("AaaServer");

        boolean isROAdminMode = Boolean.getBoolean("app.readonlyadmin.mode");
        if (isROAdminMode) {
            return;
        }

        try {
            // A cold start runs the full install, then sets up the REST handler as every start
            // does. Otherwise the data is taken as installed and only the REST handler, cache
            // constants and deployment configuration are initialised.
            if (PersistenceInitializer.isColdStart()) {
                String groupzaproperty = System.getProperty("za.group.resourcespaces", "true"); // No I18N
                // The za.group.resourcespaces property defaults to "true"; any other value, such
                // as "false", passes false to Util.install.
                Util.install(groupzaproperty.equals("true"));
                RESTProperties.getInstance("accounts").initRESTHandler();  //No I18N
            } else {
                Util.setInstalled(true);
                RESTProperties.getInstance("accounts").initRESTHandler();  //No I18N
                MemCacheInternalUtil.publishMemCacheConstants();
                DeploymentSpecificConfiguration.initDeploymentConfigurations();
            }
            // Runs after both branches; an exception here or in either branch is only logged, so
            // startup still goes on to the readiness check.
            Util.initialConfigurations();
            AccountsSetup.getInstance().createTemplateTables();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        // Audit queue processing, the message handler, the stats thread and the failover consumer
        // start even if the install block above failed.
        ProcessAuditQueue.startDeque();
        RedisMessageHandler.createInstance();
        IAMProxy.createRedisStatsThread();
        // Must be set before isReadyToServe() is called below, or the readiness check fails and
        // startup throws.
        isInitialized = true;
        AccountsSetup.getInstance().createCacheFailOverConsumer();
        try {
            // On a client or shared client server, IAMProxy gets the OAuth and auth API objects
            // held in the internal Util class; an error here is logged and does not stop startup.
            if (ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) {
                IAMProxy.serv_clientOAuthApi = com.adventnet.iam.internal.Util.oauthAPI;
                IAMProxy.serv_clientAuthApi = com.adventnet.iam.internal.Util.AUTHAPI;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }

        // The RuntimeException stops this startup handler, so the access controller and brute
        // force setup below never run on a server whose cache settings disagree.
        if (!AccountsService.isReadyToServe()) {
            throw new RuntimeException("Server startup properties are not intialized.Hence quitting the server!!!!!!"); //No I18N
        }

        Util.initAccessController();
        if (com.adventnet.iam.internal.Util.isAdvancedBruteForceControllerEnabled()) {
            // Each use case is registered with the request fields it is tracked by; for example
            // signin is keyed by username and ipaddr, and reauth by sessionid alone.
            BruteForceController.register(AccountsInternalConst.AdvanceBruteForceControllerUsecases.signin.name(), new String[]{"username", "ipaddr"}); // NO I18N
            BruteForceController.register(AccountsInternalConst.AdvanceBruteForceControllerUsecases.newsignin.name(), new String[]{"username", "ipaddr", "zuid", "lookup"}); // NO I18N
            BruteForceController.register(AccountsInternalConst.AdvanceBruteForceControllerUsecases.userTn.name(), new String[]{"zid"}); // NO I18N
            BruteForceController.register(AccountsInternalConst.AdvanceBruteForceControllerUsecases.recovery.name(), new String[]{"ipaddr"}); // NO I18N
            BruteForceController.register(AccountsInternalConst.AdvanceBruteForceControllerUsecases.reauth.name(), new String[]{"sessionid"}); // NO I18N
        }

        // Freemarker error handling mode is set only when the server is not on premise.
        if(!com.adventnet.iam.internal.Util.isOnPremise()) {
            com.adventnet.iam.internal.Util.initFreemarkerErrorHandlingMode();
        }
    }

    /**
     * Lookup order: AccountsConfiguration if it has been initialised and holds a non-null value,
     * then APP_CONFIGURATIONS, then defaultValue. For example, a key missing from both sources
     * returns the supplied default.
     */
    public static String getServiceConfiguration(String key, String defaultValue) {
        if (AccountsConfiguration.isInited()) {
            String value = AccountsConfiguration.getConfigurationValue(key);
            if (value != null) {
                return value;
            }
        }

        return APP_CONFIGURATIONS.getProperty(key, defaultValue);
    }

    /**
     * Unlike getServiceConfiguration(), this never looks in APP_CONFIGURATIONS. The cast to T is
     * unchecked, so a value of another type only fails where the caller uses it; with a null
     * default and no configured value it returns null.
     */
    public static <T> T getServiceConfigurationTyped(String key, T defaultValue) {
        if (AccountsConfiguration.isInited()) {
            T value = (T) AccountsConfiguration.getConfigurationTyped(key, defaultValue);
            if (value != null) {
                return value;
            }
        }

        return defaultValue;
    }

    /**
     * While the flag is false every call re-checks it; once it turns true the result is cached.
     */
    public static boolean isReadyToServe() {
        if (!isReadyToServe) {
            RESTProperties rp = RESTProperties.getInstance("accounts"); //No I18N

            // Ready means initialised, the REST memcache flag matching the USE_MEMCACHE setting,
            // and the REST cache property matching ClusterTransferer.isEnabled(). A match with
            // both sides false also counts, so a server with both caches off can still be ready.
            isReadyToServe = (isInitialized && rp.isMemcacheEnabled() == AccountsConfiguration.USE_MEMCACHE.toBooleanValue()) &&
                             (rp.getRedisCacheEnabledProperty() == ClusterTransferer.isEnabled());

            if (!isReadyToServe) {
                LOGGER.log(Level.INFO, "Service Not ready to serve the request, isInitialized :: {0}, RESTProperties isMemCacheEnabled :: {1}, Memcache Enabled Conf :: {2}, Redis RP :: {3} , Redis AC :: {4}", new Object[]{isInitialized, rp.isMemcacheEnabled(), AccountsConfiguration.USE_MEMCACHE.toBooleanValue(), rp.isCacheClusterEnabled(), AccountsConfiguration.getConfigurationTyped(RedisConstants.RedisConstant.IAM3_CLUSTER_STATUS.getName(), Boolean.valueOf(false))});
            }
        }

        return isReadyToServe;
    }

    /**
     * Each constant's own name is the default database cluster name, and the YAML mapping file may
     * override it.
     */
    public enum DBClusters {
        Default("Default"), ClientPortal("ClientPortal"), ServiceOrg("ServiceOrg"), Audit("Audit"), OAuth("OAuth");
        String dbName;
        /**
         * Held separately by each constant, so the mapping file is read once for every constant
         * that calls getDBName().
         */
        Map<String, String> configMap = null;

        DBClusters(String dbname) {
            dbName = dbname;
        }

        public String getDBName() {
            if (configMap == null) {
                configMap = AccountsService.initDBspacesFromFile();
            }
            // The override key is the constant's name plus ".db.cluster"; for example, if the file
            // maps ServiceOrg.db.cluster to "orgs", ServiceOrg returns "orgs", and otherwise
            // "ServiceOrg".
            if (configMap.containsKey(this.name() + ".db.cluster")) {
                return configMap.get(this.name() + ".db.cluster");
            }
            return this.dbName;
        }
    }

    /**
     * Reads Accounts/db-mapping.yml under the conf path with SnakeYAML and returns the top-level
     * mapping with a raw cast. A missing file or a load error gives an empty map, so every cluster
     * keeps its default name.
     */
    public static Map<String, String> initDBspacesFromFile() {
        String filePath = Main.getConfPath() + "/Accounts/db-mapping.yml";
        File f = new File(filePath);
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                Yaml configuration = new Yaml();
                return (Map) configuration.load(fis);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, null, ex);
            } finally {
                // The stream is closed in finally on success and on failure; a close error is
                // logged and does not change the returned map.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        LOGGER.log(Level.WARNING, null, ex);
                    }
                }
            }
        } else {
            LOGGER.log(Level.INFO, "DB mapping File Doesn't exist");
        }
        return new HashMap<>();
    }

    /**
     * Each constant holds a configuration key for its database name, a default name, a service-org
     * flag and the cluster it belongs to, plus an optional default set of earlier names.
     */
    public enum Space {
        
        SYSTEM("system.db.name", "system", false, DBClusters.Default),
        IAMDB("signup.db.name", "iamdb", false, DBClusters.Default, new HashSet(Arrays.asList("iamdb"))),
        AUDIT("audit.db.name", "auditdb", false, DBClusters.Audit), //No i18n
        ARMAGENTFAILEDDATA("armagentfaileddata.db.name", "armagent", false, DBClusters.Audit), //No i18n
        PERSONALGROUP("personalgroup.db.name", "personalgroupdb", false, DBClusters.Default), //No i18n
        CLOSEDACCOUNT("closedaccount.db.name", "closedaccountdb", false, DBClusters.Default), //No i18n
        CLIENT("clientusers.db.name", "client", false, DBClusters.ClientPortal), //No i18n
        IAMSUB("iamsub.db.name", "iamsub", false, DBClusters.Default),
        OAUTH_SPACE("iamoauth.db.name", "oauth", false, DBClusters.OAuth), //No i18n
        OAUTH_INTERNAL("iamoauthorg.db.name", "oauthinternal", false, DBClusters.OAuth), //No i18n
        OAUTH_MOBILEAPP("iamoauthmobile.db.name", "oauthmobileapp", false, DBClusters.OAuth), //No i18n
        OAUTH_ORG("iamoauthorg.db.name", "oauthorg", false, DBClusters.OAuth), //No i18n
        OAUTH_DEVICE("device", "oauthdevice", false, DBClusters.OAuth),

        OAUTHZID("oauthzid.db.name", "oauthzid", false, DBClusters.OAuth), //No i18n
        OAUTHMOBILEUSERDEVICE("oauthmobileuserdevice.db.name", "oauthmobileuserdevice", false, DBClusters.OAuth), //No i18n
        OAUTHEXTORG("oauthexternalorg.db.name", "oauthextorg", false, DBClusters.OAuth), //No i18n
        OAUTH_CUSTOM_SPACE("oauthcustomspace.db.name", "oauthcustomspace", false, DBClusters.OAuth), //No I18N

        OA_EXT_AUDIT("oauth.external.audit.db.name", "oaextaudit", false, DBClusters.OAuth), //No i18n
        OA_INT_AUDIT("oauth.internal.audit.db.name", "oaintaudit", false, DBClusters.OAuth), //No i18n
        OA_MAPP_AUDIT("oauth.mobileapp.audit.db.name", "oamappaudit", false, DBClusters.OAuth), //No i18n
        OA_INTORG_AUDIT("oauth.int.org.audit.db.name", "oaintorgaudit", false, DBClusters.OAuth), //No i18n
        OA_DEV_AUDIT("oauth.device.audit.db.name", "oadevaudit", false, DBClusters.OAuth),
        OA_EXTORG_AUDIT("oauth.ext.org.audit.db.name", "oaextorgaudit", false, DBClusters.OAuth), //No i18n
        OA_CUSTOM_SPACE_AUDIT("oauth.custom.audit.db.name", "oacustomaudit", false, DBClusters.OAuth), //No I18N

        SERVICEORG1("serviceorg1.db.name", "serviceorgdb1", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG2("serviceorg2.db.name", "serviceorgdb2", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG3("serviceorg3.db.name", "serviceorgdb3", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG4("serviceorg4.db.name", "serviceorgdb4", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG5("serviceorg5.db.name", "serviceorgdb5", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG6("serviceorg6.db.name", "serviceorgdb6", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG7("serviceorg7.db.name", "serviceorgdb7", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG8("serviceorg8.db.name", "serviceorgdb8", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG9("serviceorg9.db.name", "serviceorgdb9", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG10("serviceorg10.db.name", "serviceorgdb10", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG11("serviceorg11.db.name", "serviceorgdb11", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG12("serviceorg12.db.name", "serviceorgdb12", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG13("serviceorg13.db.name", "serviceorgdb13", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG14("serviceorg14.db.name", "serviceorgdb14", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG15("serviceorg15.db.name", "serviceorgdb15", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG16("serviceorg16.db.name", "serviceorgdb16", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG17("serviceorg17.db.name", "serviceorgdb17", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG18("serviceorg18.db.name", "serviceorgdb18", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG19("serviceorg19.db.name", "serviceorgdb19", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG20("serviceorg20.db.name", "serviceorgdb20", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG21("serviceorg21.db.name", "serviceorgdb21", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG22("serviceorg22.db.name", "serviceorgdb22", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG23("serviceorg23.db.name", "serviceorgdb23", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG24("serviceorg24.db.name", "serviceorgdb24", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG25("serviceorg25.db.name", "serviceorgdb25", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG26("serviceorg26.db.name", "serviceorgdb26", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG27("serviceorg27.db.name", "serviceorgdb27", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG28("serviceorg28.db.name", "serviceorgdb28", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG29("serviceorg29.db.name", "serviceorgdb29", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG30("serviceorg30.db.name", "serviceorgdb30", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG31("serviceorg31.db.name", "serviceorgdb31", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG32("serviceorg32.db.name", "serviceorgdb32", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG33("serviceorg33.db.name", "serviceorgdb33", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG34("serviceorg34.db.name", "serviceorgdb34", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG35("serviceorg35.db.name", "serviceorgdb35", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG36("serviceorg36.db.name", "serviceorgdb36", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG37("serviceorg37.db.name", "serviceorgdb37", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG38("serviceorg38.db.name", "serviceorgdb38", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG39("serviceorg39.db.name", "serviceorgdb39", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG40("serviceorg40.db.name", "serviceorgdb40", true, DBClusters.ServiceOrg), //No i18n
        SERVICEORG41("serviceorg41.db.name", "serviceorgdb41", true, DBClusters.ServiceOrg), //No i18n

        APPACCOUNT1("appaccount1.db.name", "appaccountorgdb1", true, DBClusters.ServiceOrg), //No i18n
        APPACCOUNT2("appaccount2.db.name", "appaccountorgdb2", true, DBClusters.ServiceOrg), //No i18n
        APPACCOUNT3("appaccount3.db.name", "appaccountorgdb3", true, DBClusters.ServiceOrg), //No i18n
        APPACCOUNT4("appaccount4.db.name", "appaccountorgdb4", true, DBClusters.ServiceOrg), //No i18n
        APPACCOUNT5("appaccount5.db.name", "appaccountorgdb5", true, DBClusters.ServiceOrg), //No i18n
        ;
        /**
         * Configuration key whose value, if set, replaces defValue in getValue().
         */
        private final String key;
        private final String defValue;
        private boolean serviceOrg;
        /**
         * Set only by the five-argument constructor, which IAMDB alone uses; for all other
         * constants the default is null.
         */
        private Set<String> spaceHistory;
        private DBClusters clusterName;

        Space(String key, String defValue, boolean serviceOrg, DBClusters clustername) {
            this.key = key;
            this.defValue = defValue;
            this.serviceOrg = serviceOrg;
            this.clusterName = clustername;
        }

        Space(String key, String defValue, boolean serviceOrg, DBClusters clustername, Set<String> spaceHistory) {
            this.key = key;
            this.defValue = defValue;
            this.serviceOrg = serviceOrg;
            this.clusterName = clustername;
            this.spaceHistory = spaceHistory;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * For example, IAMDB's history key is "signup.db.name.history".
         */
        public String getSpaceHistoryKey() {
            return this.key + ".history";
        }

        /**
         * For example, AUDIT gives "auditdb" unless "audit.db.name" is configured in
         * AccountsConfiguration or APP_CONFIGURATIONS.
         */
        public String getValue() {
            return AccountsService.getServiceConfiguration(this.key, this.defValue);
        }

        public Set<String> getSpaceHistory() {
            // A configured history set wins; without one IAMDB falls back to {"iamdb"} and the
            // other constants to null.
            return AccountsService.<Set<String>>getServiceConfigurationTyped(this.getSpaceHistoryKey(),this.spaceHistory);
        }

        public String getDefaultValue() {
            return this.defValue;
        }

        public boolean isServiceOrg() {
            return serviceOrg;
        }

        public DBClusters getClusterName() {
            return clusterName;
        }

        /**
         * For a constant with a history set, only the history entries are added and its current
         * getValue() is not; for example, IAMDB with no configured history adds "iamdb".
         * Duplicates across constants collapse in the set.
         */
        public static Set<String> getAllSpaceValues() {
            Set<String> spaceValuesSet = new HashSet<>();
            for (Space space : values()) {
                if (space.getSpaceHistory() != null) {
                    spaceValuesSet.addAll(space.getSpaceHistory());
                } else {
                    spaceValuesSet.add(space.getValue());
                }
            }
            return spaceValuesSet;
        }
    }

    /**
     * Derives conf.dir from the server home, for example "/srv/app" gives "/srv/app/conf".
     */
    public void setConfPath() {

        String serverHome = Util.getServerHome();

        System.setProperty("conf.dir", serverHome + "/conf");   //No I18N
    }

}
