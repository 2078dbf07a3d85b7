/*
 * Keeps one lazily filled cache per application of its configuration entries and allowed API
 * methods, fetched from the accounts resource layer. getInstance lowercases the app name and hands
 * back a shared object. Value lookups go through getConfiguration, which loads the whole paged
 * configuration set on first use and then answers from the map. A value resolves to its read-only
 * variant when the server runs read-only and that variant is valid. clearConfiguration and
 * clearAllConfiguration drop the cached maps so that the next lookup fetches them again.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResource.ConfigurationURI;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This util class is used to fetch the Application Configurations.
 * This util returns the configurations from local buffer if already loaded, else from DB.
 */
public class AppConfiguration
{
	private static final Logger LOGGER = Logger.getLogger(AppConfiguration.class.getName());
	/**
	 * Registry keyed by the lowercased app name; getInstance adds entries and nothing here removes
	 * them, since clearing only empties each instance's cache.
	 */
	private static final Map<String, AppConfiguration> INSTANCES =  new HashMap<String, AppConfiguration>();
	
	/**
	 * Stays null until a load succeeds, and also when the fetch returned no array; lookups then
	 * fall back to the caller's default.
	 */
	private Map<String, App.Configuration> configurationMap;
	private Map<String, App.AppAllowedMethods> allowedMethods;
	
	private String appName;
	
	
	/**
	 * Set only after a successful load, so a ResourceException leaves it false and the next lookup
	 * retries the fetch.
	 */
	private boolean configLoaded;

	
	
	/**
	 * Known configuration keys, each paired with the value getValue(Config) returns when the app
	 * has no entry; a null default means an absent setting yields null.
	 */
	public static enum Config
	{
		SIGNUP_PASSWORD_REQUIRED("za.signup.password.required","true"),
		SIGNUP_CAPTCHA_REQUIRED("za.signup.captcha.required","true"),
		SIGNUP_NEWSLETTER_REQUIRED("za.signup.newsletter.required","true"),
		SIGNUP_TERMSOF_SERVICE_REQUIRED("za.signup.tos.required","true"),
		SIGNUP_EMAIL_REQUIRED("za.signup.email.required", "true"),
		CLIENT_SIGNUP_EMAIL_REQUIRED("za.client.signup.email.required", "true"),
		CLIENT_SIGNUP_PASSWORD_REQUIRED("za.client.signup.password.required", "false"),
		CLIENT_SIGNUP_CAPTCHA_REQUIRED("za.client.signup.captcha.required", "false"),
		SEND_OTP("za.send.otp", "false"),
		GOOGLE_OAUTH_CLIENT_SECRET("google.oauth.clientsecret",null),
		GOOGLE_OAUTH_CLIENT_ID("google.oauth.clientid",null),
		APP_DOWNLOAD_CONTENT("app.download.content",null),
		SIGNUP_DC_SWICH_REQUIRED("za.signup.datacenter.required", "false"),
		SIGNIN_ON_RECOVERY_REQUIRED("za.signin.on.recovery.required", "true"),
		SIGNUP_DEFAULT_MODE("za.signup.default.mode", null),
		SIGNUP_COUNTRY_SWICH_REQUIRED("za.signup.country.change.required", "true"),
		;
		
		private final String configName;
		private final String defaultValue;
		private Config(String name, String def)
		{
			configName = name;
			defaultValue = def;
		}
		public String getConfigName()
		{
			return configName;
		}
		public String getDefaultValue()
		{
			return defaultValue;
		}
	}
	
	
	private AppConfiguration(String appName)
	{
		this.appName = appName;
	}
	
	public static AppConfiguration getInstance(String appName)
	{
		// Names that IAMUtil.isValid rejects fall back to "AaaServer", which is then lowercased
		// like any other name, so getInstance("CRM") and getInstance("crm") return the same
		// object.
		if(!IAMUtil.isValid(appName))
		{
			appName = "AaaServer";
		}
		appName = appName.toLowerCase();
		AppConfiguration ac = INSTANCES.get(appName);
		if(ac == null)
		{
			ac = new AppConfiguration(appName);
			INSTANCES.put(appName, ac);
		}
		return ac;
	}
	
	public String getAppName()
	{
		return appName;
	}

	public boolean isConfigLoaded()
	{
		return configLoaded;
	}

	public AppConfiguration setConfigLoaded(boolean configLoaded)
	{
		this.configLoaded = configLoaded;
		return this;
	}
	
	/**
	 * Loads the configurations from database to object cache.
	 * @return this instance
	 */
	public AppConfiguration loadConfiguration()
	{
		// Locking the instance keeps concurrent first lookups from fetching twice; the re-check
		// inside returns early once another thread has finished loading.
		synchronized(this)
		{
			if(isConfigLoaded())
			{
				return this;
			}
			try
			{
				ConfigurationURI configUri = AppResource.getConfigurationURI(appName);
				App.Configuration[] configurations = configUri.GETS();
				Map<String, App.Configuration> map = null;
				if(configurations != null)
				{
					map = new HashMap<String, App.Configuration>(configurations.length);
					for(App.Configuration c : configurations)
					{
						/*This can overflow a single page result.*/
						map.put(c.getConfigName(), c);
					}
					// GETS returned only the first page; this loop drains the remaining pages, and
					// a later entry with the same config name overwrites an earlier one.
					while(configUri.hasNext())
					{
						configurations = configUri.next();
						for(App.Configuration c : configurations)
						{
							map.put(c.getConfigName(), c);
						}
					}
				}
				// The map is assigned only after every page has been read, and the loaded flag is
				// set after it, so a failure mid-way leaves the old state untouched.
				configurationMap = map;
				setConfigLoaded(true);
			}
			catch (ResourceException e)
			{
				LOGGER.log(Level.WARNING, null, e);
			}

			return this;
		}
	}
	
	/**
	 * Falls back to the accounts-wide configuration of the same name when this app has none, and
	 * only after both are missing to defaultValue.
	 */
	public String getAccountsValueIfNull(String configName, String defaultValue)
	{
		App.Configuration conf = getConfiguration(configName);
		if(conf == null)
		{
			conf = AccountsConfiguration.getConfiguration(configName);
		}
		return conf != null ? checkConfigValue(conf) : defaultValue;
	}
	
	public String getValue(String configName, String defaultValue)
	{
		App.Configuration conf = this.getConfiguration(configName);
		return conf != null ? checkConfigValue(conf) : defaultValue;
	}
	
	public static String checkConfigValue(App.Configuration conf)
	{
		return checkConfigValue(conf.getConfigValue(), conf.getConfigRoValue());
	}
	
	/**
	 * Example: in read-only mode with a valid read-only value "x", the result is "x"; outside
	 * read-only mode, or when that value is not valid, confValue is returned even if it is null.
	 */
	public static String checkConfigValue(String confValue, String confRoValue)
	{
		return (RESTUtil.isReadOnlyMode() && com.adventnet.iam.internal.Util.isValid(confRoValue)) ? confRoValue : confValue;
	}
	
	public String getValue(String configName)
	{
		return getValue(configName, null);
	}

	public String getValue(Config conf)
	{
		return getValue(conf.getConfigName(), conf.getDefaultValue());
	}
	
	public App.Configuration getConfiguration(String configName)
	{
		if(!isConfigLoaded())
		{
			loadConfiguration();
		}
		// A null map means either that no load has succeeded or that the fetch returned no array;
		// both cases give null.
		return configurationMap != null && configurationMap.containsKey(configName) ? configurationMap.get(configName) : null;
	}

	/**
	 * Gets all the configuration for this app, if not present null will be returned.
	 * @return all the configurations for this app
	 */
	public Map<String, App.Configuration> getAllConfigurations()
	{
		if(!isConfigLoaded())
		{
			loadConfiguration();
		}
		// An empty map is also reported as null, so callers see a single "nothing configured"
		// result; otherwise the cached map itself is returned.
		return configurationMap != null && !configurationMap.isEmpty() ? configurationMap : null;
	}
	
	/**
	 * Clears this app Configuration from the buffer.
	 * @return this instance
	 */
	public AppConfiguration clearConfiguration()
	{
		configurationMap = null;
		// The allowed methods are reset too, so getAllowedMethod loads them again on its next
		// call.
		allowedMethods = null;
		setConfigLoaded(false);
		return this;
	}
	
	/**
	 * Clears all the Configuration from buffer.
	 */
	public static void clearAllConfiguration()
	{
		for (Entry<String, AppConfiguration> e : INSTANCES.entrySet())
		{
			e.getValue().clearConfiguration();
		}
	}
	
	/**
	 * Returns the configuration value for the given config and app.
	 * @param appName
	 * @param config
	 * @return configuration value
	 */
	public static String getConfiguration(String appName, Config config)
	{
		return getConfiguration(appName, config.getConfigName(), config.getDefaultValue());
	}

	/**
	 * Returns the configuration value for the given config and app.
	 * @param appName
	 * @param configName
	 * @param defaultValue as String
	 * @return configuration value
	 */
	public static String getConfiguration(String appName, String configName, String defaultValue)
	{
		AppConfiguration conf = getInstance(appName);
		return conf != null ? conf.getValue(configName, defaultValue) : defaultValue;
	}
	
	/**
	 * Replaces the whole method map in one assignment; on ResourceException the field keeps its
	 * previous value, which is still null on first use, so getAllowedMethod tries again later.
	 */
	public void loadAllowedMethods()
	{
		try
		{
			List<App.AppAllowedMethods> allowedMethods = IAMProxy._getIAMInstance().getServiceAPI()._getAppAllowedMethods(appName);
			Map<String, App.AppAllowedMethods> allowedMethodMap = new HashMap<>();
			if(allowedMethods != null)
			{
				for (App.AppAllowedMethods allowedMethod : allowedMethods)
				{
					allowedMethodMap.put(allowedMethod.getMethodName(), allowedMethod);
				}
			}
			this.allowedMethods = allowedMethodMap;
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE, "Error while initialize service allowed methods", e);
		}
	}
	
	public App.AppAllowedMethods getAllowedMethod(String uniqueMethodId)
	{
		// Checked once outside the lock as a fast path and again inside it, so only one thread
		// runs the load.
		if(allowedMethods == null)
		{
			synchronized (this)
			{
				if(allowedMethods == null)
				{
					loadAllowedMethods();
				}
			}
		}
		return (allowedMethods != null && allowedMethods.containsKey(uniqueMethodId)) ? allowedMethods.get(uniqueMethodId) : null;
	}
	
	
}
