/*
 * Caches configuration records for each app, which are loaded lazily over REST, and also holds two
 * per-app lookups: allowed service methods and allowed IAM3 resource types per HTTP method.
 * getInstance keeps one instance per lowercased app name in a static map. The first configuration
 * lookup calls loadConfiguration. checkConfigValue picks the value to return, and prefers the
 * read-only value in read-only mode. clearConfiguration resets every cache so the next access
 * reloads. It is triggered for one app by a Redis message and for all apps by
 * clearAllConfiguration.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.cache.jvm.api.ServiceAPIAgentCacheImpl;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.resource.Criteria;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.util.RESTUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppConfiguration {
	private static final Logger LOGGER = Logger.getLogger(AppConfiguration.class.getName());
	/**
	 * Keys are always lowercased app names, because getInstance is the only place that writes to
	 * this map.
	 */
	private static final Map<String, AppConfiguration> INSTANCES = new HashMap<String, AppConfiguration>();

	private String appName;
	private Map<String, AppResourceProto.App.Configuration> configurationMap;

	/**
	 * Set after the first build of allowedResourceTypeMap, even if the build finds nothing, so the
	 * map is not rebuilt until clearConfiguration.
	 */
	boolean isAllowedResourceTypeLoaded = false;
	
	/**
	 * Maps an HTTP method name such as "GET" to the resource types allowed for it.
	 */
	private Map<String, Set<String> > allowedResourceTypeMap =  new HashMap<String,Set<String>>(0);

	/**
	 * A null value means the methods are not loaded yet; getAllowedMethod loads them on first use.
	 */
	private Map<String, AppResourceProto.App.AppAllowedMethods> allowedMethods;

	/**
	 * Becomes true only after a load without a ResourceException; a failed load leaves it false,
	 * so the next access retries.
	 */
	private boolean configLoaded;

	/**
	 * Caches converted values by config name; a null value records that the config is absent, so
	 * the default is returned without looking it up again.
	 */
	private Map<String,Object> typedConfigMap =  null;

	/**
	 * Configuration with default value
	 */
	public enum Config {
		SIGNUP_PASSWORD_REQUIRED ("za.signup.password.required", "true"),
		SIGNUP_CAPTCHA_REQUIRED ("za.signup.captcha.required", "true"),
		SIGNUP_NEWSLETTER_REQUIRED ("za.signup.newsletter.required", "true"),
		SIGNUP_TERMSOF_SERVICE_REQUIRED ("za.signup.tos.required", "true"),
		SIGNUP_EMAIL_REQUIRED ("za.signup.email.required", "true"),
		CLIENT_SIGNUP_EMAIL_REQUIRED ("za.client.signup.email.required", "true"),
		CLIENT_SIGNUP_PASSWORD_REQUIRED ("za.client.signup.password.required", "false"),
		CLIENT_SIGNUP_CAPTCHA_REQUIRED ("za.client.signup.captcha.required", "false"),
		SIGNUP_DC_SWICH_REQUIRED ("za.signup.datacenter.required", "false"),
		/**
		 * Entries with a null default make getValue(Config) return null when the app has no such
		 * config.
		 */
		SIGNUP_DEFAULT_MODE ("za.signup.default.mode", null),
		SIGNUP_COUNTRY_SWICH_REQUIRED ("za.signup.country.change.required", "true"),
		SEND_OTP ("za.send.otp", "false"),
		GOOGLE_OAUTH_CLIENT_SECRET ("google.oauth.clientsecret", null),
		GOOGLE_OAUTH_CLIENT_ID ("google.oauth.clientid", null),
		APP_DOWNLOAD_CONTENT ("app.download.content", null),
		SIGNIN_ON_RECOVERY_REQUIRED ("za.signin.on.recovery.required", "true"),
		MAGIC_LINK_SIGNIN_REQUIRED ("za.magic.link.signin.required", "false"),
		ENABLE_SPLITFIELD_SIGNUP ("enable.splitField.signup", "false"),
		DISABLE_OLD_FLOW_USER_REGISTRATION ("disable.oldflow.user.registration", "true"),
		SIGNUP_URL ("za.signup.url", null),
		THROW_ERROR_SORGSPACE_UNRESERVED_APPACCOUNT ("throw.error.sorgspace.unreserved.appaccount", "false"),
		APPSERVICE_TEMP_ACCESS_EXPIRY_DAYS ("appservice.temp.access.expiry.days", "10"),
		SERVICE_SUPPORT_EMAIL ("service.support.email", null),
		CUSTOM_CNAME_DOMAIN ("custom.cname.domain", null),
		RESTRICT_CLOSE_APPSERVICE_OPERATION ("restrict.close.appservice.operation", AccountsConstants.ConfigLevels.LOG.getLevelAsString());

		private final String configName;
		private final String defaultValue;

		Config(String configName, String defaultValue) {
			this.configName = configName;
			this.defaultValue = defaultValue;
		}

		public String getConfigName() {
			return this.configName;
		}
		public String getDefaultValue() {
			return this.defaultValue;
		}
	}

	private AppConfiguration(String appName) {
		this.appName = appName;
	}

	/**
	 * To get instanceof appName or {@link AppConfiguration}
	 * @param appName
	 * @return
	 */
	public static AppConfiguration getInstance(String appName) {
		// An invalid name falls back to "AaaServer", which is stored as "aaaserver".
		if(!IAMUtil.isValid(appName)) appName = "AaaServer";
		// Lowercasing makes "CRM" and "crm" share one instance and one cache.
		appName = appName.toLowerCase();
		AppConfiguration ac = INSTANCES.get(appName);
		if (ac == null) {
			ac = new AppConfiguration(appName);
			INSTANCES.put(appName, ac);
		}
		return ac;
	}

	/**
	 * To get appName
	 * @return
	 */

	public String getAppName() {
		return appName;
	}
	/**
	 * To check whether app configuration loaded or not.
	 * @return
	 */
	public boolean isConfigLoaded() {
		return this.configLoaded;
	}
	/**
	 * To set {@link AppConfiguration#configLoaded}.
	 * @return
	 */
	public AppConfiguration setConfigLoaded(boolean configLoaded) {
		this.configLoaded = configLoaded;
		return this;
	}

	/**
	 * To load app specific configuration form getconfiguration
	 * @return
	 */
	public AppConfiguration loadConfiguration() {
		// The check is repeated under the lock, so threads that were waiting do not load a second
		// time once one load has finished.
		synchronized (this) {
			if (this.isConfigLoaded()) return this;
			try {
				AppResource.ConfigurationURI configUri =  AppResource.getConfigurationURI(this.appName);
				// GETS returns the first page; the hasNext/next loop below fetches any further
				// pages into the same map.
				AppResourceProto.App.Configuration[] configurations = configUri.GETS();
				Map<String, AppResourceProto.App.Configuration> map = null;
				if(configurations != null) {
					// appName is already lowercase, so only the case-insensitive compare can match
					// "AaaServer"; no other app applies overrides.
					List<String> configOverrideList = "AaaServer".equalsIgnoreCase(appName) ? getAppServerOverrideConfigList() : null;
					map = new HashMap<String, AppResourceProto.App.Configuration>(configurations.length);
					for(AppResourceProto.App.Configuration c : configurations) {
						if(configOverrideList != null && configOverrideList.contains(c.getConfigName())) c = overrideAppServerConfig(c);
						// If a config name appears twice, the record read later replaces the
						// earlier one.
						map.put(c.getConfigName(), c);
					}
					while(configUri.hasNext()) {
						configurations = configUri.next();
						for(AppResourceProto.App.Configuration c : configurations) {
							if(configOverrideList != null && configOverrideList.contains(c.getConfigName())) c = overrideAppServerConfig(c);
							map.put(c.getConfigName(), c);
						}
					}
				}
				// When GETS returns null, the map stays null but the config is still marked
				// loaded; every lookup then gives null or the default until the cache is cleared.
				configurationMap = map;
				setConfigLoaded(true);
			} catch (ResourceException e) {
				// configLoaded stays false and the previous configurationMap is kept, so the next
				// call tries the load again.
				LOGGER.log(Level.WARNING, null, e);
			}
			return this;
		}
	}

       /**
        * To return {@link AppConfiguration} value for given key if value are null return from {@link AccountsConfiguration}.
        * @param config 
        * @return
        */
	public String getAccountsValueIfNull(Config config) {
		return getAccountsValueIfNull(config.getConfigName(), config.getDefaultValue());
	}

       /**
        * To return {@link AppConfiguration} value for given key if value are null return from {@link AccountsConfiguration}.
        * @param configName
        * @param defaultValue
        * @return
        */
	public String getAccountsValueIfNull(String configName, String defaultValue) {
		// Looks in three places in order: the app's own config, then AccountsConfiguration, then
		// the default. For example, a name the app lacks but AccountsConfiguration has returns the
		// AccountsConfiguration value.
		AppResourceProto.App.Configuration conf = getConfiguration(configName);
		if(conf == null) {
			conf = AccountsConfiguration.getConfiguration(configName);
		}
		return conf != null ? checkConfigValue(conf) : defaultValue;
	}
	/**
	 * To return {@link AppConfiguration} value for given key if value are null return defaultValue.
	 * @param configName
	 * @param defaultValue
	 * @return
	 */
	public String getValue(String configName, String defaultValue) {
		AppResourceProto.App.Configuration configuration = getConfiguration(configName);
		return configuration != null ? checkConfigValue(configuration) : defaultValue;
	}
	/**
	 * To return {@link AppConfiguration} typed value if exist. otherwise parse and add typed hashmap and return.
	 * @param <T>
	 * @param configName
	 * @param defaultValue
	 * @return
	 */
       @SuppressWarnings({"unchecked"})
	public <T>T getValueTyped(String configName, T defaultValue) {
		if(typedConfigMap == null)  {
			typedConfigMap =  new HashMap<>();
		} else if(typedConfigMap.containsKey(configName)) {
			// A cached null means the config was absent last time, so the caller's default is
			// returned.
			return typedConfigMap.get(configName) == null ? defaultValue : (T) typedConfigMap.get(configName);
		}
		AppResourceProto.App.Configuration config =  getConfiguration(configName);
		// The raw configValue is trimmed and used directly, so the read-only value from
		// checkConfigValue plays no part in typed lookups.
		String value =  config == null ? null : config.getConfigValue().trim(); 
		if(value != null)  {
			// The converted value is cached, so later calls return it without parsing again until
			// clearConfiguration.
			typedConfigMap.put(configName, AccountsConfiguration.convertValue(value, defaultValue));
			return (T)typedConfigMap.get(configName);
		} else {
			typedConfigMap.put(configName, null);
			return defaultValue;
		}
	}
	/**
	 * To get ReadOnly value if read only mode, other wise actual value.
	 * @param conf
	 * @return
	 */
	public static String checkConfigValue(AppResourceProto.App.Configuration conf) {
		return checkConfigValue(conf.getConfigValue(), conf.getConfigRoValue());
	}
	/**
	 * To get ReadOnly value if read only mode, other wise actual value.
	 * @param confValue
	 * @param confRoValue
	 * @return
	 */
	public static String checkConfigValue(String confValue, String confRoValue) {
		// In read-only mode with confRoValue "x" and confValue "y" the result is "x"; if
		// confRoValue is not valid, it is "y".
		return RESTUtil.isReadOnlyMode() && com.adventnet.iam.internal.Util.isValid(confRoValue) ? confRoValue : confValue;
	}

	/**
	 * To return {@link AppConfiguration} value for given key.
	 * @param configName
	 * @return
	 */
	public String getValue(String configName) {
		return getValue(configName, null);
	}
	/**
	 * To return {@link AppConfiguration} value for Config key.
	 * @param config
	 * @return
	 */
	public String getValue(Config config) {
		return getValue(config.getConfigName(), config.getDefaultValue());
	}
	/**
	 * To retun {@link AppResourceProto.App.Configuration} for given configName
	 * @param configName
	 * @return
	 */
	public AppResourceProto.App.Configuration getConfiguration(String configName) {
		if(!isConfigLoaded()) loadConfiguration();
		return configurationMap != null && 
				configurationMap.containsKey(configName) ? configurationMap.get(configName) : null;
	}

	/**
	 * To get all configurations from AppResource.ConfigurationURI
	 * @return
	 */
	public Map<String, AppResourceProto.App.Configuration> getAllConfigurations() {
		if(!isConfigLoaded()) {
			loadConfiguration();
		}
		// An empty map is returned as null, so callers must handle null even after a successful
		// load.
		return configurationMap != null && !configurationMap.isEmpty() ? configurationMap : null;
	}
	/**
	 * To clear {@link AppConfiguration} so that the latest one is loaded on next access.
	 * @return
	 */
	public AppConfiguration clearConfiguration() {
		this.configurationMap = null;
		typedConfigMap = null;
		this.allowedMethods = null;
		// The map is cleared in place rather than replaced, so the object that
		// getAllowedIAM3Resources locks on stays the same across this call.
		allowedResourceTypeMap.clear();
		isAllowedResourceTypeLoaded = false;
		this.setConfigLoaded(false);
		return this;
	}

	@RedisMessageHandle()
	public static void clearLauncherCache(RedisMessageProto.IAMNotification msg) {
		String appName = msg.getMessage();
		// The message text is used as the key without lowercasing, so it matches only when the
		// sender used the lowercase app name.
		if(INSTANCES.containsKey(appName)) INSTANCES.get(appName).clearConfiguration();
		// The launcher info cache is cleared even when no instance exists for the app.
		ServiceAPIAgentCacheImpl.clearLauncherInfoCache(msg);
	}

	public static void clearAllConfiguration() {
		for(Map.Entry<String, AppConfiguration> e : INSTANCES.entrySet()) {
			e.getValue().clearConfiguration();
		}
	}

	/**
	 * To Get Configuration value for Given app name and with {@link Config}.
	 * @param appName
	 * @param config
	 * @return
	 */
	public static String getConfiguration(String appName, Config config) {
		return getConfiguration(appName, config.getConfigName(), config.getDefaultValue());
	}

	/**
	 * To Get Configuration value for Given app name and with {@link Config} and default value.
	 * @param appName
	 * @param configName
	 * @param defaultValue
	 * @return
	 */
	public static String getConfiguration(String appName, String configName, String defaultValue) {
		AppConfiguration conf = getInstance(appName);
		return conf != null ? conf.getValue(configName, defaultValue) : defaultValue;
	}
	/**
	 * To get all allowed methods from App specific service
	 * @return
	 */

	public Map<String, AppResourceProto.App.AppAllowedMethods> loadAllowedMethods(){
		try {
			// The list comes from the service API for this app; each entry is keyed by its method
			// name below.
			List<AppResourceProto.App.AppAllowedMethods> allowedMethods =  IAMProxy._getIAMInstance().getServiceAPI()._getAppAllowedMethods(appName);
			Map<String, AppResourceProto.App.AppAllowedMethods> allowedMethodMap = new HashMap<String, AppResourceProto.App.AppAllowedMethods>();
			if(allowedMethods != null) {
				for(AppResourceProto.App.AppAllowedMethods allowedMethod : allowedMethods) {
					allowedMethodMap.put(allowedMethod.getMethodName(), allowedMethod);
				}
			}
			// The field is replaced only when the fetch succeeds; after a ResourceException the
			// old value, or null, is returned and the next call tries again.
			this.allowedMethods = allowedMethodMap;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Error while initialize service allowed methods", e);
		}
		return this.allowedMethods;
	}

	public AppResourceProto.App.AppAllowedMethods getAllowedMethod(String uniqueMethodId) {
		// Reading the field once into a local keeps the lookup consistent if clearConfiguration
		// sets the field to null meanwhile; the second check under the lock stops a double load.
		Map<String, AppResourceProto.App.AppAllowedMethods> allowedMethodsCopy = this.allowedMethods;
		if(allowedMethodsCopy == null) {
			synchronized(this) {
				allowedMethodsCopy = this.allowedMethods;
				if(allowedMethodsCopy == null) {
					allowedMethodsCopy = loadAllowedMethods();
				}
			}
		}
		return (allowedMethodsCopy != null && allowedMethodsCopy.containsKey(uniqueMethodId)) ? allowedMethodsCopy.get(uniqueMethodId) : null;
	}

	/**
	 * To get set of allowed resource types for given httpMethod
	 * @param httpMethod
	 * @return
	 */
	public Set<String> getAllowedIAM3Resources(String httpMethod){
		if(!isAllowedResourceTypeLoaded && allowedResourceTypeMap.isEmpty()) {
			synchronized(allowedResourceTypeMap) {
				if(!isAllowedResourceTypeLoaded && allowedResourceTypeMap.isEmpty()) {
					HashMap<String,Set<String> > map =  new HashMap<String,Set<String> >(6);
					Transferer.Method[] methods =  Transferer.Method.values();
					for(Transferer.Method method : methods) {
						// HEAD is never given an entry, so getAllowedIAM3Resources("HEAD") returns
						// null.
						if(method != Transferer.Method.HEAD) {
							// Reads keys such as "iam3.resourcetype.allowed.for.GET". A value
							// "a,b" becomes the set {a, b}, and the parts are not trimmed, so "a,
							// b" keeps " b" with its space.
							String allowedResourceType = getValue("iam3.resourcetype.allowed.for." + method.name());
							if(IAMUtil.isValid(allowedResourceType )) {
								try {
									String[] arr = allowedResourceType.split(","); 
									Set<String> set =  new HashSet<>(Arrays.asList(arr));
									map.put(method.name(), set);	
								} catch (Exception e) {
									LOGGER.log(Level.SEVERE, "!!!Error while initialize service specific allowedIAM3Resources" , e);
								}
							}
						}
					}
					allowedResourceTypeMap =  map;
					isAllowedResourceTypeLoaded = true;
				}
			}
		}
		// Returns null for any method without a configured list.
		return allowedResourceTypeMap.get(httpMethod);
	}

	public static List<String> getAppServerOverrideConfigList() {
		try {
			// Reads the single config "appserver.config.override.list" for AaaServer; a value
			// "x,y" becomes the list [x, y].
			AppResourceProto.App.Configuration config = AppResource.getConfigurationURI("AaaServer").getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_NAME, Criteria.Comparator.EQUALS, "appserver.config.override.list")).build().GET();
			if(config == null || !com.adventnet.iam.internal.Util.isValid(config.getConfigValue())) return null;
			return Arrays.asList(config.getConfigValue().split(","));
		}
		catch(Exception e) {
			// Any failure gives null, which loadConfiguration treats as having no overrides.
			LOGGER.log(Level.SEVERE, "!!!Error while initialize appserver override config list", e);
		}
		return null;
	}

	public static AppResourceProto.App.Configuration overrideAppServerConfig(AppResourceProto.App.Configuration conf) {
		if(conf != null) {
			// A null property value leaves the record unchanged.
			String propertyValue = AccountsSetup.getInstance().appResourcesSetProperty(conf.getConfigName());
			if(propertyValue != null) {
				// Builds a new record with the property value in the read-only field in read-only
				// mode, and in the normal field otherwise.
				if(RESTUtil.isReadOnlyMode()) conf = conf.toBuilder().setConfigRoValue(propertyValue).build();
				else conf = conf.toBuilder().setConfigValue(propertyValue).build();
			}
		}
		return conf;
	}

}
