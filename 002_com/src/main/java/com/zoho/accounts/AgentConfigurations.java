package com.zoho.accounts;

import com.adventnet.iam.IAMProxy;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Configurations that an app sets for its agent (its App configuration rows), read by the agent
 * with the server-wide configuration of the same name as the fallback.
 */
public enum AgentConfigurations {

	BLOCK_INVALID_UNIQUEID(AccountsConfiguration.BLOCK_INVALID_UNIQUEID.getConfigName());

	private static final Logger LOGGER = Logger.getLogger(AgentConfigurations.class.getName());

	private final String configName;

	AgentConfigurations(String configName) {
		this.configName = configName;
	}

	public String getConfigName() {
		return configName;
	}

	/** The app's value; else the server-wide configuration; else defaultValue. */
	public String getConfigValue(String serviceName, String defaultValue) {
		String fallback = AccountsConfiguration.getConfiguration(configName, defaultValue);
		try {
			return IAMProxy._getIAMInstance().getCacheAPI().getRedisStreamConfiguration(serviceName, configName, fallback);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to read the agent configuration " + configName + " of " + serviceName, e); //No I18N
			return fallback;
		}
	}
}
