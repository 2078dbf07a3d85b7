package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.InvokerUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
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
import java.lang.reflect.Array;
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

public class Util 
{

	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());

	/**
	 * Builds and sends the alert mail about an unauthorised API call. When isOurAgent is set, the
	 * alert targets "AaaServer" and support goes in cc; otherwise the configured alert picker is
	 * cc'd.
	 */
	public static void sendUnAuthorizedAPIAccessAlert(boolean isBlocked,String sig,boolean isOurAgent,String initialRemainderTime,String blockTime) throws ResourceException {
		String currentService = InvokerUtil.getRequestServiceName();
		String serviceName = isOurAgent ? "AaaServer" : currentService;
		String message = null;
		String subject = null;
		String support = (String) AccountsConfiguration.INTERNAL_SUPPORT_EMAILID.getValue();
		String cc = isOurAgent ? support : (String) AccountsConfiguration.ALERT_PICKER.getValue();
		String to = AppConfiguration.getConfiguration(serviceName,
				AccountsConfiguration.ALERT_PICKER.getConfigName(), null);
		String serviceAdmins = "";
		AppResourceProto.App.AppSystemRole.UserSystemRoles[] roles = AppResource.getUserSystemRolesURI(serviceName, "IAMServiceAdmin").GETS();
		if (roles != null && roles.length > 0) {
			ArrayList<Long> arrayList = new ArrayList<>();
			for (AppResourceProto.App.AppSystemRole.UserSystemRoles role : roles) {
				arrayList.add(IAMUtil.getLong(role.getZuid()));
			}
			List<UserEmail> primaryEmails = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmails(arrayList.toArray(new Long[0]));
			if (primaryEmails != null && primaryEmails.size() > 0) {
				for(UserEmail ue : primaryEmails) {
					// Only the local part of each admin's primary address is kept and is joined
					// with the fixed corporate domain. Null entries are skipped.
					serviceAdmins += ((ue != null ? ue.getEmailId().split("@")[0]+"@corp.example," : ""));
				}
				// drop the trailing comma
				if (!serviceAdmins.isEmpty()) {
					serviceAdmins = serviceAdmins.substring(0, serviceAdmins.length() - 1);
				}
			}
		}
		// Admins go to cc when a configured TO address exists; otherwise they become TO. With no
		// admins and no TO, the cc list is promoted to TO.
		if(isValid(serviceAdmins)) {
			if(isValid(to))
				cc += (IAMUtil.isValid(cc) ? ","+serviceAdmins : serviceAdmins);
			else to = serviceAdmins;
		}
		else if(!isValid(to)) {
			to = cc;
			cc = "";
		}
		// Without any valid TO address, the alert is only logged and no mail is sent.
		if(!IAMUtil.isValid(to)) {
			LOGGER.log(Level.WARNING, "Problem while sending alert mail to {0} Service about UnAuthorised IAM API access due to inValid mail TO address - API Invoked from {1} service. Method Signature :: {2}, isBlocked ? {3}",
					new Object[] {serviceName,currentService,sig,isBlocked});
			return;
		}
		String deploString;
		// The deployment label is the configured local deployment name if set, else the DCL
		// location in upper case.
		if((deploString = AccountsConfiguration.getConfiguration("localzoho.deployment.name", null)) == null)
			deploString = DCLUtil.getLocation().toUpperCase();
		if(isBlocked) {
			subject = "[IAM-ALERT] UnAuthorised IAM API has been blocked for "+currentService+(isOurAgent ? " service using our IAM-Instance in " : " service in ")+deploString+" DC";
			message = "Hi Team,<br><br>" + " We have blocked the api with this(<b>" + sig + "</b>) signature for <b>"+currentService+(isOurAgent ? "</b> service <b>using our IAM-Instance</b>." : "</b> service.");
			// For a block, support is added to cc for other services; for our agent it is already
			// there.
			if(!isOurAgent)
				cc += (IAMUtil.isValid(cc) ? ","+support : support);
		}
		else {
			subject = "[IAM-ALERT] UnAuthorised IAM API access from "+currentService+(isOurAgent ? " service using our IAM-Instance in " : " service in ")+deploString+" DC";
			message = "Hi Team,<br><br>" + " We have noticed that, api with this(<b>" + sig + "</b>) signature is been used from <b>"+currentService+(isOurAgent ? "</b> service <b>using our IAM-Instance</b>." : "</b> service.");
		}
		message += isOurAgent ? "<br><b>IAM Cart team</b>, kindly co-ordinate with developer that <b>mentioned signature</b> is used in <b>IAM Agent</b>. If used, then <b>allow this method</b>"
				+ " via <b>Accounts-AOC panel</b> for <b>AAAserver</b> Service.<br><br>Note: If not used in our code base, then service team might be using <b>IAM-Instance</b> need to check with them."
				: "<br>Please send a mail to <a href=\"mailto:"+support+"\">IAM support</a> or Kindly "
				+ "fill this <a href=\"https://forms.example/iam-request/#Form:IAM_API_Approval\">"
				+ "approval form</a> to get access for the above mentioned API. If the form is not accessible, reply to this mail with below detail.<br>"
				+ "what's the usecase of yours to use the above metioned api.";
		message +=  "<br><br><Strong>Info:</Strong><br> "+(IAMUtil.isValid(initialRemainderTime) ? "API Alert Initial Remainder time : <Strong>"+initialRemainderTime+"</Strong>" : "")
				+ (IAMUtil.isValid(blockTime) ? "<br>API blocked from : <Strong>"+blockTime+"</Strong>" : "");
		message += "<br><br>Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is auto-generated from Zoho Accounts.<br><br>";
		// In a local deployment, the corporate mail domain in TO and cc is replaced with the test
		// domain. The support address passed separately is not rewritten.
		if(AccountsConfiguration.getConfiguration("localzoho.deployment.name", null) != null) {
			to = to.replace("corp.example", "test.example");
			cc = cc.replace("corp.example", "test.example");
		}
		LOGGER.log(Level.INFO, "Sending alert mail to {0} Service about UnAuthorised IAM API access - API Invoked from {1} service. Method Signature :: {2}, isBlocked ? {3}.",
				new Object[] {serviceName,currentService,sig,isBlocked});
		SendMail.sendMAIL(
				(String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(),
				to, cc, support, subject,
				message);
	}
	/**
	 * Returns the local IP address as text, or the literal "localhost" when the host cannot be
	 * resolved.
	 */
	public static String getLocalHost()
	{
		String localhost = null;
		try {
			localhost = InetAddress.getLocalHost().getHostAddress();
		}catch(UnknownHostException ex)
		{
			LOGGER.log(Level.FINE, null,ex);
			localhost="localhost";
		}
		return localhost;
	}
	
	public static String getDefaultLanguage()
	{
		return (String)AccountsConfiguration.DEFAULT_LANGUAGE.getValue();
	}
	
	public static void addIAM3Data() throws ResourceException {
		// Creates the "verify" AES key for "system": 128-bit, validity period 30.
		Accounts.getSecretKeyURI("system", "verify").POSTONPUT(AccountsProto.Account.SecretKey.newBuilder()
		.setKeyLabel("verify").setKeyAlgorithm("AES").setKeyLength(128).setValidityPeriod(30).build());	
	}
	  
    public static <T extends Message> T[] fetchAll(URI uri) throws ResourceException {
		List<T> list = new ArrayList<T>();
		// Paging stops when the URI reports no further page or when a page comes back null.
		while (uri.hasNext()) {
			Message[] msg = uri.next();
			if (msg == null) {
				break;
			}
			Collections.addAll(list, (T[]) msg);
		}
		// Returns null rather than an empty array when no page yields messages. The array's
		// runtime element type is taken from the first message's class, so two pages of 3 and 2
		// messages give a 5-element array of that class.
		return list.isEmpty() ? null : (T[]) list.toArray((T[]) Array.newInstance(list.get(0).getClass(), list.size()));
    }
	
	public static boolean isReadOnlyMode()
	{
		// This reads a JVM system property, not AccountsConfiguration. Only "true", in any case,
		// enables it.
		return "true".equalsIgnoreCase(System.getProperty("app.readonly.mode", "false"));
	}
	
	public static void initAccountsRestConf() {

		// The value -1 leaves the processor's own limit in place. A non-numeric value throws out
		// of this method.
		long maxAllowedCells = Long.valueOf(AccountsConfiguration.getConfiguration("max.allowed.result.table.cells", "-1"));
		if(maxAllowedCells != -1) {
			ResultTableProcessor.setMaxAllowedCells(maxAllowedCells);
		}
		
		boolean enabledGetHandler = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.get.handler", "false"));
		boolean enabledURILog = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.uri.log", "false"));
		long uriLogTimeThreshold = Long.parseLong(AccountsConfiguration.getConfiguration("urilog.time.threshold", "5000"));
		RESTProperties rp = RESTProperties.getInstance("Accounts");
		rp.setEnableGetHandler(enabledGetHandler);
		rp.setEnableURILog(enabledURILog);
		rp.setURILogTimeThreshold(uriLogTimeThreshold);
		rp.setMaxRowsAllowed(Integer.parseInt(AccountsConfiguration.getConfiguration("rest.query.max.rows.allowed", "30000")));
		// Each default falls back to rp's current value, so an unset key leaves that setting
		// unchanged.
		rp.setThrowPostActionException("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("throw.post.action.exception", String.valueOf(rp.throwPostActionException()))));	
		
		String mpResRegex = AccountsConfiguration.getConfiguration("readonly.resource.pattern", rp.getReadOnlyResourcePattern());
		rp.setReadOnlyResourcePattern(mpResRegex);

		boolean agentEnabled = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("agent.transferer.enable", rp.isAgentEnabled() + ""));
		rp.enableAgentTransferer(agentEnabled);
		rp.setAgentDisabledResources(AccountsConfiguration.getConfiguration("agent.disable.resource", rp.getAgentDisabledResources().toString()));
		String memCacheAudit  = AccountsConfiguration.getConfigurationValue("enable.memcacheaudit");
		String compareWithDB  = AccountsConfiguration.getConfigurationValue("memcache.comparewithdb");

		// These two settings change only when their key exists. Any value other than exactly
		// "true" (case-sensitive) turns them off.
		if(memCacheAudit != null) {
			rp.setMemcacheAudit("true".equals(memCacheAudit));
		}
	
		if(compareWithDB != null) {
			rp.setCompareWithDB("true".equals(compareWithDB));
		}

		rp.setMemcacheDisabledResources(AccountsConfiguration.getConfiguration("resource.disable.memcache", null));

		try
		{
			rp.setTaratoolCacheEnabled("true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_TARANTOOL_STATUS.getName(), rp.getTarantoolCacheEnabledProperty()+"")));						
			int totalpools = initRedisPools(rp);
			boolean isRedisCacheEnabled = "true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_REDIS_STATUS.getName(), rp.getRedisCacheEnabledProperty()+""));
			// The Redis cache is switched on only when its status flag is "true" and at least two
			// pools were set up. Otherwise it is switched off on both RESTProperties and
			// AbstractClusterTransferer, so the two always agree.
			if(isRedisCacheEnabled && totalpools >= 2)
			{
				rp.setRedisKeyVersion(AccountsConfiguration.getConfiguration("iam3.redis.key.version",rp.getRedisKeyVersion()));
				rp.setIsRedisLocking("true".equals(AccountsConfiguration.getConfiguration("iam3.redis.locking",rp.isRedisLockOn()+"")));
				rp.setSleepTime(Integer.valueOf(AccountsConfiguration.getConfiguration("iam3.redis.sleeptime",rp.getSleepTime()+"")));
				rp.setExcludeResourcesArray(AccountsConfiguration.getConfiguration("redis.exclude.resources.comma",""));
				rp.setPopulateUncanonicalizedURI("true".equals(AccountsConfiguration.getConfiguration("rediscache.populate.uncanonicalized","false")));
				AbstractClusterTransferer.setExcludedResources(rp.getExcludeResourcesArray());
				String configuration = AccountsConfiguration.getConfiguration("redis.exclude.resourcespace.pattern",
						"auditdb*");
				if (configuration != null && !configuration.isEmpty()) {
					rp.setExcludePattern(configuration);
				}
				// The pattern is handed to AbstractClusterTransferer even when it is empty.
				// RESTProperties only receives it when it is non-empty.
				AbstractClusterTransferer.setExcludedResourceSpacesPattern(configuration);
				rp.setCompareRedisWithDB("true".equals(AccountsConfiguration.getConfiguration("redis.comparision.enable",rp.isCompareRedisWithDBEnabled()+"")));
				rp.setRedisVsMemcacheComparisionEnabled("true".equals(AccountsConfiguration.getConfiguration("redis.memcache.performance.comparision.enable",rp.isRedisVsMemcacheComparisionEnabled()+"")));
				rp.setCompareDisabledFields(AccountsConfiguration.getConfiguration("redis.comparision.disabled.fields",rp.getCompareDisabledFields()));
				rp.setDelKeyLogLimit(Integer.valueOf(AccountsConfiguration.getConfiguration("redis.delkeylog.limit",rp.getDelKeyLogLimit()+"")));
				rp.setClusterStatus("true".equals(AccountsConfiguration.getConfiguration(RedisConstants.RedisConstant.IAM3_CLUSTER_STATUS.getName(), rp.isCacheClusterEnabled()+"")));
				rp.setWhiteListStatus((boolean) AccountsConfiguration.getConfigurationTyped("redis.count.whitelisting.status",false));
				rp.setWhiteListResources((String) AccountsConfiguration.getConfigurationTyped("redis.count.whitelisted.resources",""));
				// Cluster sync is on only when the cache-enabled property read back from rp is
				// true and "iam3.cluster.sync" is true.
				rp.setClusterSyncStatus(rp.getTarantoolCacheEnabledProperty() && (boolean) AccountsConfiguration.getConfigurationTyped("iam3.cluster.sync",false));
				rp.setRedisCacheEnabled(true);
				AbstractClusterTransferer.setStatus(true);
			}
			else
			{
				rp.setRedisCacheEnabled(false);
				AbstractClusterTransferer.setStatus(false);
			}
			
			rp.setDeployment(DeploymentSpecificConfiguration.getDeployment());
			boolean isPrimaryStorageEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("primary.storage.enable",false);
			rp.setLocalTransferer(isPrimaryStorageEnabled ? CacheStorageTransferer.getNewInstance() : new LocalTransferer());
			if(isPrimaryStorageEnabled) {
				rp.setPrimaryStorageAllowedResources((String) AccountsConfiguration.getConfigurationTyped("primary.storage.resources",rp.getPrimaryStorageAllowedResources()));
				rp.setPrimaryStorageCustomIdentifiers((String) AccountsConfiguration.getConfigurationTyped("primary.storage.custom.identifier","authtoken.token_id"));
				rp.setPrimaryStorageDeleteEnabled((boolean) AccountsConfiguration.getConfigurationTyped("primary.storage.delete.data",true));
			}
			boolean isRedisEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("redis.primary.storage.enable",false);
			if(isPrimaryStorageEnabled && isRedisEnabled) {
				AccountsSetup.getInstance().setRedisPrimaryCacheStorage();
			}
			inititalizeRuntimeConfigMap(rp);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to initialize RedisCache", e);
		}
		
		Map<String, AppResourceProto.App.Configuration> allConfigurationMap = AccountsConfiguration.getAllConfigurations();
		if(allConfigurationMap != null)
		{
			List<AppResourceProto.App.Configuration> confList = new ArrayList<AppResourceProto.App.Configuration>(allConfigurationMap.values());
			for (AppResourceProto.App.Configuration conf : confList) 
			{
				// For example, "restproperty.foo" sets resource property "foo". This runs outside
				// the try block, so it applies even when cache setup failed.
				if (conf.getConfigName() != null && conf.getConfigName().startsWith("restproperty.")) 
				{
					String configName = conf.getConfigName().substring("restproperty.".length());
					rp.setResourceProperty(configName, conf.getConfigValue());
				}
			}
		}
		initAccountsSpaces();
		StorageTransferer.enableRESTThreadLocalStorage((boolean) AccountsConfiguration.getConfigurationTyped("enable.rest.threadlocal", false));
		initAccessController();
	}
	
	public static void initAccessController() {
		// API auth checks are opt-in. When they are off, the controller is cleared. The class
		// named in config is loaded by reflection through its no-arg constructor; if that fails,
		// the error is logged and the controller is left as it was.
		if("true".equals(AccountsConfiguration.getConfiguration("enable.api.auth.check", "false"))) {
			try {
				AccessController.setAccessController((AccessController) Class
						.forName(AccountsConfiguration.getConfiguration("access.controller.classname", AccountsRoleAccessController.class.getName())).newInstance());
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				LOGGER.log(Level.SEVERE, "Exception while setting Access Controller", e);
			}
		}
		else {
			AccessController.setAccessController(null);
		}
	}
	
	/**
	 * A null input gives an empty list. Entries are not trimmed, and empty middle entries are
	 * kept: "a,,b" gives [a, "", b], while "a,b," gives [a, b].
	 */
	public static ArrayList<String> parseRedisConfig(String commaSeparated) {
		ArrayList<String> list = new ArrayList<String>();
		if (commaSeparated != null) {
			for (String entity : commaSeparated.split(",")) {
				list.add(entity);
			}
		}
		return list;
	}
	/**
	 * All the keys containing the prefix runtime.config. from AccountsConfiguration are loaded, without the prefix, into a new map
	 * that is handed to RESTProperties as its runtime config.
	 * @param rp the REST properties to update
	 */
	private static void inititalizeRuntimeConfigMap(RESTProperties rp) {
		// For example, "runtime.config.redis.instrument" becomes "redis.instrument". Each value is
		// re-read through getConfigurationValue rather than taken from the map.
		Map tmpMap = new HashMap();
		Map allConfig = AccountsConfiguration.getAllConfigurations();
		Set<String> keyset = allConfig.keySet();
		int trimLength = "runtime.config.".length();
		for(String id:keyset) {
			if(id.startsWith("runtime.config.")) {
				tmpMap.put(id.substring(trimLength), AccountsConfiguration.getConfigurationValue(id));
			}
		}
		rp.checkAndSetRuntimeConfig(tmpMap);
		
	}
	
	/**
	 * Returns how many JedisPoolUtil pools found a matching cache cluster. In production with a
	 * deployment set, a pool named "cache" in deployment "US" is looked up as "cache_us";
	 * otherwise it is looked up as "cache". Matching ignores case, and initCluster always gets the
	 * unsuffixed name.
	 */
	private static int initRedisPools(RESTProperties rp) throws Exception {
		
		int total = 0;
		HashMap <String, AppResourceProto.CacheCluster> poolsMap =  new HashMap <String, AppResourceProto.CacheCluster>();
				
		URI uri = AppResource.getCacheClusterURI()
							.addSubResource(AppResource.RESOURCE.CLUSTERNODE.table())
							.addSubResource(AppResource.RESOURCE.NODERANGE.table())
							.addHeader(RESTConstants.HTTPHeader.IGNORE_MEMCACHE, "true")
							.addHeader(RESTConstants.HTTPHeader.IGNORE_REDISCACHE, "true");
		// Both cache layers are bypassed here, so the cluster definitions are read without going
		// through the caches being configured.
		AppResourceProto.CacheCluster[] cachePools = (AppResourceProto.CacheCluster[]) uri.GETS();
		// This reads the runtime config as it stands before inititalizeRuntimeConfigMap refreshes
		// it later in initAccountsRestConf.
		if(rp != null && "true".equalsIgnoreCase((String) rp.getRuntimeConfig("redis.instrument", "false"))) {
			JedisPoolUtil.setInstrument(true);
		}
		// A failure while reading auth settings is only logged. The pools are still initialised,
		// just without credentials.
		try {
		String serviceName = "AaaServer";
		AppResourceProto.App.Configuration authEnabled = AppResource.getConfigurationURI(serviceName, MemCacheConstants.RedisAuth.AUTH_ENABLED.getConfigName()).GET();
		if (authEnabled != null && "true".equalsIgnoreCase(authEnabled.getConfigValue())) {
			String datacenter = DeploymentSpecificConfiguration.getDeployment();
			// Credentials are per data center: the config names are prefixed with the deployment
			// and "_". Both values must exist for auth to be set.
			AppResourceProto.App.Configuration authUser = AppResource.getConfigurationURI(serviceName, datacenter+"_"+MemCacheConstants.RedisAuth.AUTH_USER.getConfigName()).GET();
			AppResourceProto.App.Configuration authPass = AppResource.getConfigurationURI(serviceName, datacenter+"_"+MemCacheConstants.RedisAuth.AUTH_PASS.getConfigName()).GET();
			if (authUser != null && authPass != null) {
				JedisPoolUtil.setAuth(authUser.getConfigValue(), authPass.getConfigValue());
			}
		}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while setting redis auth",e);
		}

		if(cachePools != null) {
			
			for(AppResourceProto.CacheCluster cachePool : cachePools){
				poolsMap.put(cachePool.getClusterName().toLowerCase(), cachePool);
			}
			
			String dep = DeploymentSpecificConfiguration.getDeployment();
			if(dep != null && com.adventnet.iam.internal.Util.isProduction()) {
				dep = "_" + dep;
			}
			else {
				dep = "";
			}

			for(JedisPoolUtil.Pools pool : JedisPoolUtil.Pools.values()) {
				String poolName = pool.getPoolName() + dep;
				AppResourceProto.CacheCluster rcluster = poolsMap.get(poolName.toLowerCase());
				if(rcluster != null) {
					JedisPoolUtil.initCluster(pool.getPoolName(),Representation.toJSONString(rcluster));
					total++;
				}
			}
		}
		
		return total;
	}
	
}
