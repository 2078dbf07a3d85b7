/*
 * Serves configuration values that can differ per data center. It fetches the values that other
 * data centers hold for one app and falls back to the local app configuration. getInstance keeps
 * one lazily loaded instance per lower-cased app name. Loading asks every remote location, meaning
 * all locations except the local one, for every GeoDCConfiguration name, and retries once for
 * locations that did not answer. GeoDCConfiguration.getConfigValue decides when a remote value is
 * wanted. clearCache drops all loaded state so the next getInstance fetches again.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to get data center specific configurations
 */

public class DataCenterConfiguration {

    public static final Logger LOGGER = Logger.getLogger(DataCenterConfiguration.class.getName());

    /**
     * Entries are never removed, only emptied by clearCache.
     */
    private static final Map<String, DataCenterConfiguration> INSTANCES = new HashMap<>();
    /**
     * Computed on the first load and shared by all instances until clearCache.
     */
    private static Set<String> geoDCLocationNames = null;
    public static final String ALL_DCS = "all"; //No i18N

    private String appName;
    private Map<String, Map<String, String>> dcConfigurationsMap;
    private boolean inited = false;

    private DataCenterConfiguration(String appName) {
        this.appName = appName;
    }

    /**
     * Check whether initialized or not
     * @return inited
     */
    public boolean isInited() {
        return inited;
    }

    /**
     * Get value of configuration
     * @param location - location of the data center
     * @param configuration - GeoDCConfiguration
     * @return value of configuration
     */
    private String getValue(String location, GeoDCConfiguration configuration) {
        // The remote value is returned only after a successful load and only when that location
        // sent this config name. Otherwise, including for a location missing from the fetch, the
        // local app value is used.
        if(isInited() && dcConfigurationsMap != null && dcConfigurationsMap.containsKey(location)) {
            Map<String, String> configurationMapForDC = dcConfigurationsMap.get(location);
            if(configurationMapForDC != null && configurationMapForDC.containsKey(configuration.getConfigName())) {
                return configurationMapForDC.get(configuration.getConfigName());
            }
        }
        return configuration.getAppConfigValue(appName);
    }

    /**
     *  Initialize dcConfigurationsMap
     */
    private void initConfigurationValues() {
        // inited is checked again under the instance lock, so concurrent first callers fetch only
        // once per instance.
        synchronized (this) {
            if(!isInited()) {
                fetchAndLoadConfigurationValues();
            }
        }
    }

    /**
     * Fetch configurations from the target DCs; a partial response is merged into prevResponse
     */
    private Map<String, Map<String, String>> fetchConfigurations(String[] configNames, Set<String> targetDCs, Map<String, Map<String, String>> prevResponse) {

        try {
            String targetDCsString = String.join(",", targetDCs);//No i18N
            Map<String, Map<String, String>> response = GeoDCHandler.getConfigurationsFromOtherDCs(appName, configNames, targetDCsString);
            // A non-empty response covering fewer locations than requested is merged into
            // prevResponse. With no previous result, the response is returned as is, even if it is
            // null or empty. An exception is logged, and prevResponse comes back unchanged.
            if(response != null && !response.isEmpty() && response.size() < targetDCs.size()) {

                if(prevResponse == null) {
                    prevResponse = new HashMap<>();
                }
                prevResponse.putAll(response);
                LOGGER.log(Level.WARNING, "@@@ DCSpecificConfigurations API fetch for AppName: {0}, success for DCs: {1}", new Object[]{appName,prevResponse.keySet()});//No i18N

            } else if(prevResponse == null) {
                prevResponse = response;
            }
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "@@@ DCSpecificConfigurations API fetch for AppName: {0} failed", new Object[]{appName});//No i18N
            LOGGER.log(Level.WARNING, "@@@ DCSpecificConfigurations Exception details: ", e);//No i18N
        }

        return prevResponse;
    }

    /**
     * Load configurationValues map
     */
    private void fetchAndLoadConfigurationValues() {
        // The local location is excluded because getConfigValue reads local values from app
        // configuration.
        if(geoDCLocationNames == null) {
            geoDCLocationNames = new HashSet<>(DCLUtil.getDCLocationNames());
            geoDCLocationNames.remove(DCLUtil.getLocation());
        }
        GeoDCConfiguration[] configurations = GeoDCConfiguration.values();
        // With no remote locations nothing is fetched and inited stays false, so every getInstance
        // for this app repeats this check.
        if(configurations.length > 0 && geoDCLocationNames != null && geoDCLocationNames.size() > 0) {
            String[] configNames = new String[configurations.length];
            int i=0;
            for(GeoDCConfiguration configuration: configurations) {
                configNames[i++] = configuration.getConfigName();
            }
            Map<String, Map<String, String>> tempDCConfigurationsMap = fetchConfigurations(configNames, geoDCLocationNames, null);
            Set<String> failureDCs = null;
            boolean partialFailure = false;

            // Example: with remotes {a, b, c}, a first answer for {a, b} is a partial failure with
            // failureDCs {c}, and the retry asks only c and merges into the first result. A null
            // first answer retries all locations. There is at most one retry.
            if(tempDCConfigurationsMap!= null && tempDCConfigurationsMap.size() < geoDCLocationNames.size()) {
                partialFailure = true;
                failureDCs = new HashSet<>(geoDCLocationNames);
                failureDCs.removeAll(tempDCConfigurationsMap.keySet());
            }
            if(tempDCConfigurationsMap == null || partialFailure) {
                tempDCConfigurationsMap = fetchConfigurations(configNames, partialFailure ? failureDCs : geoDCLocationNames, tempDCConfigurationsMap);
            }
            // A null result after the retry leaves inited false, so loading is attempted again on
            // the next getInstance.
            if(tempDCConfigurationsMap != null) {
                LOGGER.log(Level.INFO, "@@@ DCSpecificConfigurations loaded succesfully for AppName: {0}", appName);
                dcConfigurationsMap = tempDCConfigurationsMap;
                inited = true;
            }
        }
    }

    /**
     * Clear configurationValues Map for the DataCenterConfiguration instance
     */
    private void clearConfiguration() {
        dcConfigurationsMap = null;
        inited = false;
    }

    /**
     * Get instance of DataCenterconfiguration to get GeoDCConfiguration
     * @param appName - appName of the request or service name
     * @return instance of DataCenterConfiguration
     */
    public static DataCenterConfiguration getInstance(String appName) {
        // An invalid name falls back to AaaServer. Lower-casing makes names that differ only in
        // case share one instance.
        if (!IAMUtil.isValid(appName)) {
            appName = "AaaServer";//No i18N
        }

        appName = appName.toLowerCase();

        DataCenterConfiguration dataCenterConfiguration = INSTANCES.get(appName);
        if(dataCenterConfiguration == null) {
            dataCenterConfiguration = new DataCenterConfiguration(appName);
            INSTANCES.put(appName, dataCenterConfiguration);
        }
        // Instances whose load failed, or whose values were cleared, are reloaded here on lookup.
        if(!dataCenterConfiguration.isInited()) {
            dataCenterConfiguration.initConfigurationValues();
        }
        return dataCenterConfiguration;
    }

    /**
     * Clear cache of geoDCLocationNames and the configurations of all instances
     */
    public static void clearCache() {
        // Nulling the location set makes the next load recompute it from DCLUtil.
        geoDCLocationNames = null;
        for(Map.Entry<String, DataCenterConfiguration> e : INSTANCES.entrySet()) {
            e.getValue().clearConfiguration();
        }
    }

    /**
     * Every constant's name is requested in each fetch, and all constants currently have a null
     * default.
     */
    public enum GeoDCConfiguration {

        FEDERATED_SIGNUP_MODE("federated.signup.mode", null),
        FEDERATED_SIGNUP_ENABLED_MODE("federated.signup.enabled.mode", null),
        PRE_SETUP_SERVER_URL("pre.setup.server.url", null),
        SUPPORTED_RESOURCE_FIELD_IN_FEDERATED_SIGNUP("supported.resource.fields.in.federated.signup", null);
        private String configName;
        private String defaultValue;

        GeoDCConfiguration(String configName, String defaultValue) {
            this.configName = configName;
            this.defaultValue = defaultValue;
        }

        public String getConfigName() {
            return configName;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getConfigValue() {
            return getConfigValue(null, null);
        }

        public String getConfigValue(String location) {
            return getConfigValue(location, null);
        }

        public String getConfigValue(String location, String servicename) {
            // The remote path is taken only in a multi-DC setup, for a location other than the
            // local one (compared ignoring case), and while enable.geo.dc.configuration.fetch is
            // on, which defaults to true. A null location always gives the local value.
            if(!DCLUtil.isStandAloneDC() && location != null && !location.equalsIgnoreCase(DCLUtil.getLocation()) && (Boolean) AccountsConfiguration.getConfigurationTyped("enable.geo.dc.configuration.fetch", true)) {
                DataCenterConfiguration dcConfiguration = DataCenterConfiguration.getInstance(servicename);
                return dcConfiguration.getValue(location, this);
            }
            return getAppConfigValue(servicename);
        }

        /**
         * Local lookup for the given service that falls back to this constant's default.
         */
        private String getAppConfigValue(String servicename) {
            return AppConfiguration.getConfiguration(servicename, configName, defaultValue);
        }
    }
}
