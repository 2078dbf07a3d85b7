package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.InvokerUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsRoleAccessController;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;
import com.zoho.accounts.mail.SendMail;
import com.zoho.data.ResultTableProcessor;
import com.zoho.protobuf.Message;
import com.zoho.resource.AccessController;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.cluster.AbstractClusterTransferer;
import com.zoho.resource.cluster.RedisConstants;
import com.zoho.resource.internal.CacheStorageTransferer;
import com.zoho.resource.internal.LocalTransferer;
import com.zoho.resource.internal.StorageTransferer;
import com.zoho.resource.redis.JedisPoolUtil;
import com.zoho.resource.util.RESTConstants;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Util {

	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
	
	public static void sendUnAuthorizedAPIAccessAlert(boolean isBlocked, String sig, boolean isOurAgent) throws ResourceException 
	{
		String currentService = InvokerUtil.getRequestServiceName();
		// Agent calls are reported against the AaaServer service's alert picker and admins rather
		// than the calling service's.
		String serviceName = isOurAgent ? "AaaServer" : currentService;
		String message = null;
		String subject = null;
		
		String support = (String) AccountsConfiguration.INTERNAL_SUPPORT_EMAILID.getValue();
		// The starting CC is support for agent calls, else the global alert picker.
		String cc = isOurAgent ? support : (String) AccountsConfiguration.ALERT_PICKER.getValue();
		
		String to = AppConfiguration.getConfiguration(serviceName, AccountsConfiguration.ALERT_PICKER.getConfigName(), null);
		String serviceAdmins = "";
		
		AppResourceProto.App.AppSystemRole.UserSystemRoles[] roles = AppResource.getUserSystemRolesURI(serviceName, "IAMServiceAdmin").GETS();
		if(roles != null && roles.length > 0) {
			ArrayList<Long> arrayList = new ArrayList<Long>();
			for(AppResourceProto.App.AppSystemRole.UserSystemRoles role : roles) {
				arrayList.add(IAMUtil.getLong(role.getZuid()));
			}
			List<UserEmail> primaryEmails = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmails(arrayList.toArray(new Long[0]));
			if(primaryEmails != null && primaryEmails.size() > 0) {
				for(UserEmail ue : primaryEmails) {
					serviceAdmins += ue != null ? ue.getEmailId().split("@")[0]+"@staff.example,":"";
				}
				// drop the trailing comma
				if(!serviceAdmins.isEmpty()) {
					serviceAdmins = serviceAdmins.substring(0, serviceAdmins.length()-1);
				}
			}
		}
		
		// Recipient rules: if admins exist and a TO is configured, the admins join CC. If admins
		// exist but there is no TO, the admins become TO. If neither exists, CC is promoted to TO
		// and cleared.
		if(isValid(serviceAdmins)) {
			if(isValid(to)) {
				cc += IAMUtil.isValid(cc) ? ","+serviceAdmins : serviceAdmins;
			}
			else {
				to = serviceAdmins;
			}
		}
		else if(!isValid(to)){
			to = cc;
			cc = "";
		}

		// With no usable TO after the fallbacks, the alert is only logged and no mail is sent.
		if(!IAMUtil.isValid(to)) {
			LOGGER.log(Level.WARNING, "Problem while sending alert mail to {0} Service about UnAuthorised IAM API access due to inValid mail TO address - API Invoked from {1} service. Method Signature :: {2}, isBlocked ? {3}", new Object[]{serviceName, currentService, sig, isBlocked});
			return;
		}
		
		String deploString = null;
		// The deployment name is used when configured, otherwise the upper-cased DC location. It
		// only appears in the subject.
		if((deploString = AccountsConfiguration.getConfiguration("localzoho.deployment.name", null)) == null) {
			deploString = DCLUtil.getLocation().toUpperCase();
		}
		
		if(isBlocked) {
			subject = "[IAM-ALERT] UnAuthorised IAM API has been blocked for "+currentService+(isOurAgent ? " service using our IAM-Instance in " : " service in ")+deploString+" DC";
			
			message = "Hi Team,<br><br> We have blocked the api with this(<b>"+sig+"</b>) signature for <b>"+currentService+(isOurAgent ? "</b> service <b>using our IAM-Instance</b>." : "</b> service.");
			
			message += isOurAgent ? "<br><b>IAM Cart team</b>, kindly co-ordinate with developer that <b>mentioned signature</b> is used in <b>IAM Agent</b>. If used, then <b>allow this method</b> via <b>Accounts-AOC panel</b> for <b>AAAserver</b> Service.<br><br>Note: If not used in our code base, then service team might be using <b>IAM-Instance</b> need to check with them." : "<br>Please send a mail to <a href=\"mailto:"+support+"\">IAM support</a> or reply to this mail with below detail."
			+ "<br>what's the usecase of yours to use the above metioned api.";
			
			message += "<br><br>Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is auto-generated from Zoho Accounts.<br><br>";
			
			// In the agent case, CC already starts as support, so support is added only for other
			// services.
			if(!isOurAgent) {
				cc += IAMUtil.isValid(cc) ? ","+support : support;
			}
		}
		else {
			subject = "[IAM-ALERT] UnAuthorised IAM API access from "+currentService+(isOurAgent ? " service using our IAM-Instance in " : " service in ")+deploString+" DC";
			message = "Hi Team,<br><br> We have noticed that, api with this(<b>"+sig+"</b>) signature is been used from <b>"+currentService+(isOurAgent ? "</b> service <b>using our IAM-Instance</b>." : "</b> service.");

			message += isOurAgent ? "<br><b>IAM Cart team</b>, kindly co-ordinate with developer that <b>mentioned signature</b> is used in <b>IAM Agent</b>. If used, then <b>allow this method</b> via <b>Accounts-AOC panel</b> for <b>AAAserver</b> Service.<br><br>Note: If not used in our code base, then service team might be using <b>IAM-Instance</b> need to check with them." : "<br>Please send a mail to <a href=\"mailto:"+support+"\">IAM support</a> or reply to this mail with below detail."
			+ "<br>what's the usecase of yours to use the above metioned api.";

			message += "<br><br>Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is auto-generated from Zoho Accounts.<br><br>";
		}

		// This runs after every CC addition, so with a local deployment name set, all
		// staff.example addresses in TO and CC become stafftest.example. The support address
		// passed separately is not rewritten.
		if((String) AccountsConfiguration.getConfiguration("localzoho.deployment.name", null) != null) {
			to = to.replace("staff.example", "stafftest.example");
			cc = cc.replace("staff.example", "stafftest.example");
		}
		LOGGER.log(Level.INFO, "Sending alert mail to {0} Service about UnAuthorised IAM API access - API Invoked from {1} service. Method Signature :: {2}, isBlocked ? {3}.", new Object[]{serviceName, currentService, sig, isBlocked});
		SendMail.sendMAIL((String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(), to, cc, support, subject, message);
	}
	
	public static String getLocalHost()
	{
		String localhost = null;
		try
		{
			// Returns the IP address text, or the literal "localhost" if the host cannot be
			// resolved.
			localhost = InetAddress.getLocalHost().getHostAddress();	// No I18N
			
		}
		catch(UnknownHostException ex)
		{
			LOGGER.log(Level.FINE, null, ex);
			localhost = "localhost";	// No I18N
		}
		return localhost;
	}
	
	public static String getDefaultLanguage()
	{
		return (String) AccountsConfiguration.DEFAULT_LANGUAGE.getValue();
	}
	
	public static void addIAM3Data() throws ResourceException
	{
		// Writes the "verify" secret key for account "system" with AES, key length 128 and
		// validity period 30.
		Accounts.getSecretKeyURI("system",  "verify").POSTONPUT(AccountsProto.Account.SecretKey.newBuilder().setKeyLabel("verify").setKeyAlgorithm("AES").setKeyLength(128).setValidityPeriod(30).build());
	}

	public static <T extends Message> T[] fetchAll(URI uri) throws  ResourceException
	{
		List<T> list = new ArrayList<T>();
		// Paging stops at the end of the URI or at the first null page, whichever comes first.
		while(uri.hasNext())
		{
			T[] msg = (T[]) uri.next();
			if(msg == null)
			{
				break;
			}
			Collections.addAll(list, msg);
		}
		// Returns null rather than an empty array when nothing was fetched. The array type comes
		// from the first element's class, so every element must be of that class or toArray throws
		// ArrayStoreException.
		return list.isEmpty()?null:(T[])list.toArray((T[]) java.lang.reflect.Array.newInstance(list.get(0).getClass(), list.size()));
	}
	
	public static boolean isReadOnlyMode() {
		// Case-insensitive; absent means false.
		return "true".equalsIgnoreCase(System.getProperty("app.readonly.mode", "false"));
	}


	public static void initAccountsRestConf() {

		// -1 means the ResultTableProcessor limit is left as it is. A non-numeric value throws
		// NumberFormatException here, outside the cache try block.
		long maxAllowedCells = Long.valueOf(AccountsConfiguration.getConfiguration("max.allowed.result.table.cells", "-1"));

		if(maxAllowedCells != -1) {
			ResultTableProcessor.setMaxAllowedCells(maxAllowedCells);
		}
		boolean enabledGetHandler = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.get.handler", "false"));	// No I18N
		boolean enabledURILog = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.uri.log", "false"));	// No I18N
		long uriLogTimeThreshold = Long.parseLong(AccountsConfiguration.getConfiguration("urilog.time.threshold","5000"));	// No I18N
		
		RESTProperties rp = RESTProperties.getInstance("Accounts");	// No I18N
		rp.setEnableGetHandler(enabledGetHandler);
		rp.setEnableURILog(enabledURILog);
		rp.setURILogTimeThreshold(uriLogTimeThreshold);
		rp.setMaxRowsAllowed(Integer.parseInt(AccountsConfiguration.getConfiguration("rest.query.max.rows.allowed","30000")));
		
		// Most settings default to rp's current value, so an absent key keeps the existing
		// setting.
		rp.setThrowPostActionException("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("throw.post.action.exception",String.valueOf(rp.throwPostActionException()))));	// No I18N	
		String resRegex = AccountsConfiguration.getConfiguration("readonly.resource.pattern",rp.getReadOnlyResourcePattern());	
		rp.setReadOnlyResourcePattern(resRegex);

		boolean agentEnabled = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("agent.transferer.enable", ""+rp.isAgentEnabled())); // No I18N
		rp.enableAgentTransferer(agentEnabled);
		rp.setAgentDisabledResources(AccountsConfiguration.getConfiguration("agent.disable.resource", ""+rp.getAgentDisabledResources().toString())); // No I18N

		String memCacheAudit = AccountsConfiguration.getConfigurationValue("enable.memcacheaudit"); // No I18N
		String compareWithDB = AccountsConfiguration.getConfigurationValue("memcache.comparewithdb"); // No I18N
		// Only overridden when configured. The comparison here is case-sensitive, unlike the flags
		// above.
		if(memCacheAudit != null) {
			rp.setMemcacheAudit("true".equals(memCacheAudit));
		}
		if(compareWithDB != null) {
			rp.setCompareWithDB("true".equals(compareWithDB));
		}

		rp.setMemcacheDisabledResources(AccountsConfiguration.getConfiguration("resource.disable.memcache", null));

		//RedisCache initialization
		try {
			//Tarantool
			rp.setTaratoolCacheEnabled("true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_TARANTOOL_STATUS.getName(),rp.getTarantoolCacheEnabledProperty() + "")));

			int totalpools = initRedisPools(rp);		
			
			//Redis
			boolean isRedisCacheEnabled = ("true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_REDIS_STATUS.getName(), rp.getRedisCacheEnabledProperty() + "")));
			// Redis caching is switched on only when configured true and at least two pools
			// initialized. Otherwise it is switched off both in rp and in
			// AbstractClusterTransferer.
			if(isRedisCacheEnabled && totalpools >= 2) {
				rp.setRedisKeyVersion(AccountsConfiguration.getConfiguration("iam3.redis.key.version", rp.getRedisKeyVersion()));
				rp.setIsRedisLocking("true".equals(AccountsConfiguration.getConfiguration("iam3.redis.locking", rp.isRedisLockOn()+"")));
				rp.setSleepTime(Integer.valueOf(AccountsConfiguration.getConfiguration("iam3.redis.sleeptime", rp.getSleepTime()+"")));
				rp.setExcludeResourcesArray(AccountsConfiguration.getConfiguration("redis.exclude.resources.comma",""));
				rp.setPopulateUncanonicalizedURI("true".equals(AccountsConfiguration.getConfiguration("rediscache.populate.uncanonicalized", "false")));
				AbstractClusterTransferer.setExcludedResources(rp.getExcludeResourcesArray());

				// The default pattern is "auditdb*". AbstractClusterTransferer receives the value
				// even when empty, rp only when non-empty.
				String configuration = AccountsConfiguration.getConfiguration("redis.exclude.resourcespace.pattern", "auditdb*");
				if(configuration != null && !configuration.isEmpty()) {
					rp.setExcludePattern(configuration);
				}
				AbstractClusterTransferer.setExcludedResourceSpacesPattern(configuration);

				rp.setCompareRedisWithDB("true".equals(AccountsConfiguration.getConfiguration("redis.comparision.enable", rp.isCompareRedisWithDBEnabled()+"")));
				rp.setRedisVsMemcacheComparisionEnabled("true".equals(AccountsConfiguration.getConfiguration("redis.memcache.performance.comparision.enable", rp.isRedisVsMemcacheComparisionEnabled()+"")));
				rp.setCompareDisabledFields(AccountsConfiguration.getConfiguration("redis.comparision.disabled.fields", rp.getCompareDisabledFields()));
				rp.setDelKeyLogLimit(Integer.valueOf(AccountsConfiguration.getConfiguration("redis.delkeylog.limit", ""+rp.getDelKeyLogLimit())));

				rp.setClusterStatus("true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_CLUSTER_STATUS.getName(), rp.isCacheClusterEnabled()+"")));

				rp.setWhiteListStatus((boolean)AccountsConfiguration.getConfigurationTyped("redis.count.whitelisting.status", false));
				rp.setWhiteListResources((String)AccountsConfiguration.getConfigurationTyped("redis.count.whitelisted.resources", ""));
				// Cluster sync also requires the Tarantool cache to be enabled.
				rp.setClusterSyncStatus(rp.getTarantoolCacheEnabledProperty() && (boolean)AccountsConfiguration.getConfigurationTyped("iam3.cluster.sync", false));

				rp.setRedisCacheEnabled(true);
				AbstractClusterTransferer.setStatus(true);
			}
			else {
				rp.setRedisCacheEnabled(false);
				AbstractClusterTransferer.setStatus(false);
			}
			//taratool-redis both intialized
			//primary storage
			rp.setDeployment(DeploymentSpecificConfiguration.getDeployment());
			boolean isPrimaryStorageEnabled = (boolean)AccountsConfiguration.getConfigurationTyped("primary.storage.enable", false);
			
			// Primary storage selects CacheStorageTransferer, otherwise a plain LocalTransferer.
			rp.setLocalTransferer(isPrimaryStorageEnabled ? CacheStorageTransferer.getNewInstance() : new LocalTransferer());
			if(isPrimaryStorageEnabled) {
				rp.setPrimaryStorageAllowedResources((String)AccountsConfiguration.getConfigurationTyped("primary.storage.resources", rp.getPrimaryStorageAllowedResources()));
				rp.setPrimaryStorageCustomIdentifiers((String) AccountsConfiguration.getConfigurationTyped("primary.storage.custom.identifier", "authtoken.token_id"));
				rp.setPrimaryStorageDeleteEnabled((boolean)AccountsConfiguration.getConfigurationTyped("primary.storage.delete.data", true));
			}
			//redis primary storage
			boolean isRedisEnabled = (boolean)AccountsConfiguration.getConfigurationTyped("redis.primary.storage.enable", false);
			// Redis primary storage requires primary storage to be on as well.
			if(isPrimaryStorageEnabled && isRedisEnabled) {
				AccountsSetup.getInstance().setRedisPrimaryCacheStorage();
			}
			inititalizeRuntimeConfigMap(rp);
		}
		catch(Exception e) {
			// Any failure in the cache block above ends here, keeping whatever was already set.
			// The restproperty, space and access controller steps below still run.
			LOGGER.log(Level.WARNING,"Unable to initialize RedisCache",e);
		}

		Map<String, AppResourceProto.App.Configuration> allConfigurationMap = AccountsConfiguration.getAllConfigurations();	// fetch all configuration.
		if(allConfigurationMap != null) {
			List<AppResourceProto.App.Configuration> confList = new ArrayList<AppResourceProto.App.Configuration>(allConfigurationMap.values());
			for (AppResourceProto.App.Configuration conf : confList) {
				if(conf.getConfigName() != null && conf.getConfigName().startsWith("restproperty.")) {
					// "restproperty.foo" is stored as resource property "foo".
					String configName = conf.getConfigName().substring("restproperty.".length());
					rp.setResourceProperty(configName, conf.getConfigValue());
				}
			}
		}
		initAccountsSpaces(); 
		StorageTransferer.enableRESTThreadLocalStorage((boolean)AccountsConfiguration.getConfigurationTyped("enable.rest.threadlocal", false));
		initAccessController();
	}


	public static void initAccessController() {
		// When the check is off, any controller is cleared. When it is on but the class cannot be
		// loaded or instantiated, the error is logged and the existing controller stays.
		if("true".equals(AccountsConfiguration.getConfiguration("enable.api.auth.check", "false"))) {
			try {
				AccessController.setAccessController(
						(AccessController) Class.forName(AccountsConfiguration.getConfiguration("access.controller.classname", AccountsRoleAccessController.class.getName())).newInstance()
						);
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				LOGGER.log(Level.SEVERE, "Exception while setting Access Controller", e);
			}
		}
		else {
			AccessController.setAccessController(null);
		}
	}
	
	public static ArrayList<String> parseRedisConfig(String commaSeparated) {
		ArrayList<String> list = new ArrayList<>();
		if(commaSeparated != null) {
			// No trimming is done. "a,,b" gives ["a", "", "b"], "" gives [""], and null gives an
			// empty list.
			for (String entity : commaSeparated.split(",")) {
				list.add(entity);
			}
		}
		return list;
	}
	private static void inititalizeRuntimeConfigMap(RESTProperties rp) {
		Map tmpMap = new HashMap();
		Map allConfig = AccountsConfiguration.getAllConfigurations();
		Set<String> keyset = allConfig.keySet();
		int trimLength = "runtime.config.".length();
		for(String id : keyset) {
			if (id.startsWith("runtime.config."))
			{
				// "runtime.config.x" is stored under key "x".
				tmpMap.put(id.substring(trimLength), AccountsConfiguration.getConfigurationValue(id));
			}
		}
		rp.checkAndSetRuntimeConfig(tmpMap);
	}

	/*
	 * Method to initialize Redis-Pools.
	 * Returns the total number of pools initialized.
	 */
	private static int initRedisPools(RESTProperties rp) throws Exception {
		int total = 0;
		HashMap<String, AppResourceProto.CacheCluster> poolsMap = new HashMap<String, AppResourceProto.CacheCluster>();
		// These headers ask the fetch to skip the memcache and Redis lookups.
		URI uri = AppResource.getCacheClusterURI().addSubResource(AppResource.RESOURCE.CLUSTERNODE.table()).addSubResource(AppResource.RESOURCE.NODERANGE.table()).addHeader(RESTConstants.HTTPHeader.IGNORE_MEMCACHE, "true").addHeader(RESTConstants.HTTPHeader.IGNORE_REDISCACHE, "true");	// No I18N
		AppResourceProto.CacheCluster[] cachePools = uri.GETS();

		if(rp != null && "true".equalsIgnoreCase((String) rp.getRuntimeConfig("redis.instrument", "false"))) { // No I18N
			JedisPoolUtil.setInstrument(true);
		}

		if(cachePools != null) {
			for (AppResourceProto.CacheCluster cachePool : cachePools) {
				// If two clusters share a name, the later one replaces the earlier.
				poolsMap.put(cachePool.getClusterName(), cachePool);
			}

			for (JedisPoolUtil.Pools pool : JedisPoolUtil.Pools.values()) {
				// The suffixed cluster name is preferred, falling back to the plain pool name. For
				// pool "p" with suffix "_x", "p_x" is tried, then "p". Each matched pool counts
				// once.
				AppResourceProto.CacheCluster rcluster = poolsMap.get(pool.getPoolName()+DeploymentSpecificConfiguration.getConfiguration("cachepool_suffix", ""));
				rcluster = rcluster == null ? poolsMap.get(pool.getPoolName()) : rcluster;
				if (rcluster != null) {
					JedisPoolUtil.initCluster(pool.getPoolName(), Representation.toJSONString(rcluster));
					total++;
				}
			}
		}
		return total;
	}
}
