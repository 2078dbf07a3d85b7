/*
 * Resolves a named setting either from the local app configuration or, when a different data
 * center's location is asked for, from values fetched from the other data centers and cached per
 * app. GeoDCConfiguration.getConfigValue picks the path, and the remote path goes through
 * getInstance, which creates the per-app instance and loads it. The load asks the other data
 * centers for every enum setting name and retries once, and the instance is marked inited only
 * when a map comes back. clearCache resets the shared location set and each instance, so the next
 * getInstance loads again.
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

public class DataCenterConfiguration {
	public static final Logger LOGGER = Logger.getLogger(DataCenterConfiguration.class.getName());
	
	/**
	 * Keyed by the lower-cased app name, so "AaaServer" and "aaaserver" share one instance.
	 */
	private static final Map<String, DataCenterConfiguration> INSTANCES = new HashMap<>();
	/**
	 * Shared by all instances: every known location name except the local one, computed on first
	 * load; null means it is computed again.
	 */
	private static Set<String> geoDCLocationNames = null;
	public static final String ALL_DCS = "all";
	
	private String appName;
	/**
	 * Maps a location to its own map of setting name to value; set only by a load that returned a
	 * map.
	 */
	private Map<String, Map<String, String>> dcConfigurationsMap;
	private boolean inited = false;
	
	public enum GeoDCConfiguration {
		FEDERATED_SIGNUP_MODE("federated.signup.mode", null),
		FEDERATED_SIGNUP_ENABLED_MODE("federated.signup.enabled.mode", null),
		PRE_SETUP_SERVER_URL("pre.setup.server.url", null);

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
			// The remote path needs three things: a non-standalone setup, a location other than
			// the local one (case ignored) and the fetch toggle, which defaults to true.
			if (DCLUtil.isStandAloneDC() == false && location != null && !location.equalsIgnoreCase(DCLUtil.getLocation())
				&& (Boolean) AccountsConfiguration.getConfigurationTyped("enable.geo.dc.configuration.fetch", true)) {
				DataCenterConfiguration dcConfiguration = DataCenterConfiguration.getInstance(servicename);
				return dcConfiguration.getValue(location, this);
			}
			return getAppConfigValue(servicename);
		}
		
		private String getAppConfigValue(String servicename) {
			return AppConfiguration.getConfiguration(servicename, this.configName, this.defaultValue);
		}
	}
	
	private DataCenterConfiguration(String appName) {
		this.appName = appName;
	}
	
	public boolean isInited() {
		return this.inited;
	}

	private String getValue(String location, GeoDCConfiguration configuration) {
		
		// Falls back to the app level value when no DC specific value is loaded for the location.
		if (isInited() && this.dcConfigurationsMap != null && this.dcConfigurationsMap.containsKey(location)) {
			Map<String, String> configurationMapForDC = this.dcConfigurationsMap.get(location);
			if (configurationMapForDC != null && configurationMapForDC.containsKey(configuration.getConfigName())) {
				return configurationMapForDC.get(configuration.getConfigName());
			}
		}
		return configuration.getAppConfigValue(this.appName);
	}
	
	private void initConfigurationValues() {
		synchronized(this) {
			// Checked again under the lock because getInstance tests isInited without it, so two
			// threads can both get here but only the first one loads.
			if (isInited() == false) {
				fetchAndLoadConfigurationValues();
			}
		}
	}
	
	/**
	 * Fetches the configurations from other DCs and returns the response. If any exception occurs, the prevResponse is returned.
	 * @param configNames
	 * @param targetDCs
	 * @param prevResponse
	 * @return <code>Map<String, Map<String, String>></code> response
	 */
	private Map<String, Map<String, String>> fetchConfigurations(String[] configNames, Set<String> targetDCs, Map<String, Map<String, String>> prevResponse) {
		try {
			String targetDCsString = String.join(",", targetDCs);
			Map<String, Map<String, String>> response = GeoDCHandler.getConfigurationsFromOtherDCs(appName,
					configNames, targetDCsString);
			// Example: three data centers are asked and two answer, so those two are merged into
			// prevResponse (created if needed) and the warning lists them. A full answer, or an
			// empty or null one, takes the branches below instead.
			if (response != null && !response.isEmpty() && response.size() < targetDCs.size()) {
				if (prevResponse == null) {
					prevResponse = new HashMap<String, Map<String,String>>();
				}
				prevResponse.putAll(response);
				LOGGER.log(Level.WARNING, "@@@ DCSpecificConfigurations API fetch for AppName: {0}, success for DCs: {1}", new Object[]{appName, prevResponse.keySet()});
			}else if (prevResponse == null) {
				prevResponse = response;
			} else if (response != null) {
				prevResponse.putAll(response);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@ DCSpecificConfigurations API fetch for AppName: {0} failed", new Object[]{appName});
			LOGGER.log(Level.WARNING, "@@@ DCSpecificConfigurations Exception details: ", e);
		}
		// When an exception is thrown, prevResponse comes back unchanged, which is null on the
		// first attempt and so triggers a second full fetch.
		return prevResponse;
	}
	
	private void fetchAndLoadConfigurationValues() {
		if (geoDCLocationNames == null) {
			geoDCLocationNames = new HashSet<>(DCLUtil.getDCLocationNames());
			geoDCLocationNames.remove(DCLUtil.getLocation());
		}
		GeoDCConfiguration[] configurations = GeoDCConfiguration.values();
		// With no other data centers nothing loads and inited stays false, so every later
		// getInstance call tries again.
		if (configurations.length > 0 && geoDCLocationNames != null && geoDCLocationNames.size() > 0) {
			String[] configNames = new String[configurations.length];
			int i = 0;
			for (GeoDCConfiguration configuration : configurations) {
				configNames[i++] = configuration.getConfigName();
			}

			// Fetch from all other DCs first
			Map<String, Map<String, String>> tempDCConfigurationsMap = fetchConfigurations(configNames, geoDCLocationNames, null);
			
			boolean partialFailure = false;
			Set<String> failureDCs = null;
			// Example: locations {a, b, c} and only a answered, so the second fetch targets {b, c}
			// and merges into the first map.
			if (tempDCConfigurationsMap != null && tempDCConfigurationsMap.size() < geoDCLocationNames.size()) {
				// If any one fetch is failed, we will be making one more try with the failed DCs.
				partialFailure = true;
				failureDCs = new HashSet<>(geoDCLocationNames);
				//Removing success DCs
				failureDCs.removeAll(tempDCConfigurationsMap.keySet());
			}
			
			if (tempDCConfigurationsMap == null || partialFailure) {
				tempDCConfigurationsMap = fetchConfigurations(configNames, partialFailure ? failureDCs : geoDCLocationNames, tempDCConfigurationsMap);
			}
			
			// Even an empty map counts as loaded; a null result leaves the instance uninitialised
			// so that a later lookup retries.
			if (tempDCConfigurationsMap != null) {
				LOGGER.log(Level.INFO, "@@@ DCSpecificConfigurations loaded succesfully for AppName: {0}", appName);
				this.dcConfigurationsMap = tempDCConfigurationsMap;
				this.inited = true;
			}
		}
	}
	
	private void clearConfiguration() {
		this.dcConfigurationsMap = null;
		this.inited = false;
	}
	
	public static DataCenterConfiguration getInstance(String appName) {
		// An invalid name falls back to "AaaServer", which is lower-cased on the next line like
		// any other name.
		if(!IAMUtil.isValid(appName)) {
			appName = "AaaServer";
		}
		appName = appName.toLowerCase();
		DataCenterConfiguration dataCenterConfiguration = INSTANCES.get(appName);
		if(dataCenterConfiguration == null) {
			dataCenterConfiguration = new DataCenterConfiguration(appName);
			INSTANCES.put(appName, dataCenterConfiguration);
		}
		// The instance is stored before it is loaded, so a failed load is retried on later calls
		// for the same app.
		if (dataCenterConfiguration.isInited() == false) {
			dataCenterConfiguration.initConfigurationValues();
		}
		return dataCenterConfiguration;
	}
	
	public static void clearCache() {
		// Clearing the location set too means a reload picks up changes to the data center list.
		geoDCLocationNames = null;
		for(Map.Entry<String, DataCenterConfiguration> e : INSTANCES.entrySet()) {
			e.getValue().clearConfiguration();
		}
	}
}
