package com.zoho.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.zoho.resource.internal.LocalTransferer;
import com.zoho.resource.redis.ClusterTransferer;

/**
 * The settings of a service's resources (one instance a service, its name compared ignoring
 * case): among them the transferer that keeps the service's rows.
 */
public class RESTProperties {

	private static final String DEFAULT_REST_CONTEXT = "accounts"; //No I18N

	private static final Map<String, RESTProperties> INSTANCES = new ConcurrentHashMap<String, RESTProperties>();

	private volatile Transferer localTransferer = new LocalTransferer();
	private final ClusterTransferer clusterTransferer = new ClusterTransferer();
	private volatile boolean uriLogEnabled;
	private volatile long uriLogTimeThreshold;
	private volatile boolean getHandlerEnabled;
	private volatile int maxRowsAllowed;
	private volatile boolean throwPostActionException = true;
	private volatile String readOnlyResourcePattern = ""; //No I18N
	private volatile boolean agentEnabled;
	private volatile List<String> agentDisabledResources = new ArrayList<String>();
	private volatile boolean memcacheAudit;
	private volatile boolean compareWithDB;
	private volatile String memcacheDisabledResources;
	private volatile boolean tarantoolCacheEnabled;
	private volatile boolean redisCacheEnabled;
	private volatile String redisKeyVersion = "1"; //No I18N
	private volatile boolean redisLocking;
	private volatile int sleepTime = 10;
	private volatile String excludeResources = ""; //No I18N
	private volatile boolean populateUncanonicalizedURI;
	private volatile String excludePattern;
	private volatile boolean compareRedisWithDB;
	private volatile boolean redisVsMemcacheComparision;
	private volatile String compareDisabledFields = ""; //No I18N
	private volatile int delKeyLogLimit = 100;
	private volatile boolean clusterEnabled;
	private volatile boolean whiteListStatus;
	private volatile String whiteListResources = ""; //No I18N
	private volatile boolean clusterSyncStatus;
	private volatile String deployment;
	private volatile String primaryStorageAllowedResources = ""; //No I18N
	private volatile String primaryStorageCustomIdentifiers;
	private volatile boolean primaryStorageDeleteEnabled = true;
	private final Map<String, String> switchSpaces = new ConcurrentHashMap<String, String>();
	private final Map<String, Object> runtimeConfig = new ConcurrentHashMap<String, Object>();
	private final Map<String, TemplateTableInterface> templateTables = new ConcurrentHashMap<String, TemplateTableInterface>();

	/**
	 * The REST handler of each service that has one, by service name.
	 */
	private static final Map<String, String> HANDLERS = java.util.Collections.singletonMap("accounts", "com.zoho.accounts.internal.AccountsRESTHandlerImpl"); //No I18N

	/**
	 * The resources whose requests a handler of their own serves instead of the store (the XXX_
	 * tables of the resource holders keep no rows), by resource name: the handler's class.
	 */
	private static final Map<String, String> RESOURCE_HANDLERS = java.util.Collections.singletonMap("register", "com.zoho.accounts.internal.SignUpHandler"); //No I18N

	/**
	 * The resources of the default service kept in template tables, by table name: the class of
	 * their TemplateTableInterface. The audit readers (AuditUtil.getEvents, the login history) and
	 * IAMAuditTemplateCleaner name these two tables with the audit template instance id.
	 */
	private static final Map<String, String> TEMPLATE_TABLES = java.util.Map.of("accountaudittemplate", "com.zoho.accounts.internal.AuditTemplateTableInterface", //No I18N
			"resourceaudittemplate", "com.zoho.accounts.internal.AuditTemplateTableInterface"); //No I18N

	private final String serviceName;
	private volatile RESTHandler restHandler;
	private final Map<String, Transferer> resourceHandlers = new ConcurrentHashMap<String, Transferer>();

	private RESTProperties(String serviceName) {
		this.serviceName = serviceName;
		for (Map.Entry<String, String> template : DEFAULT_REST_CONTEXT.equals(serviceName) ? TEMPLATE_TABLES.entrySet() : java.util.Collections.<Map.Entry<String, String>>emptySet()) {
			try {
				templateTables.put(template.getKey(), (TemplateTableInterface) Class.forName(template.getValue()).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static RESTProperties getInstance(String serviceName) {
		return INSTANCES.computeIfAbsent(serviceName.toLowerCase(), RESTProperties::new);
	}

	/**
	 * The settings of the service served under the web application's context path (its name
	 * without the leading slash).
	 */
	public static RESTProperties getInstanceByWebApp(String contextPath) {
		for (RESTProperties rp : INSTANCES.values()) {
			if (rp.getLocalContext().equalsIgnoreCase(contextPath)) {
				return rp;
			}
		}
		return contextPath == null || contextPath.isEmpty() ? getDefaultInstance() : getInstance(contextPath);
	}

	/**
	 * The REST context of the service's own resources: its name.
	 */
	public String getLocalContext() {
		return serviceName;
	}

	/**
	 * The REST context the server's resources are served under unless a URI names another.
	 */
	public static String getDefaultRestContext() {
		return DEFAULT_REST_CONTEXT;
	}

	public static RESTProperties getDefaultInstance() {
		return getInstance(DEFAULT_REST_CONTEXT);
	}

	/**
	 * The transferer that keeps the service's rows (the database, unless set otherwise).
	 */
	public Transferer getLocalTransferer() {
		return localTransferer;
	}

	/**
	 * The transferer that serves the requests of the resource: its own handler (a
	 * ResourceHandler) when it has one, else the local transferer.
	 */
	public Transferer getTransferer(String resourceType) throws ReflectiveOperationException {
		String className = resourceType == null ? null : RESOURCE_HANDLERS.get(resourceType.toLowerCase());
		if (className == null) {
			return localTransferer;
		}
		Transferer handler = resourceHandlers.get(className);
		if (handler == null) {
			handler = (ResourceHandler) Class.forName(className).getDeclaredConstructor().newInstance();
			resourceHandlers.put(className, handler);
		}
		return handler;
	}

	public void setLocalTransferer(Transferer localTransferer) {
		this.localTransferer = localTransferer;
	}

	/**
	 * The transferer of the rows cached in the Redis cluster (on while isCacheClusterEnabled()).
	 */
	public ClusterTransferer getClusterTransferer() {
		return clusterTransferer;
	}

	/**
	 * Whether the requests of the service's URIs are logged (those that take the URI log time
	 * threshold or longer).
	 */
	public boolean isURILogEnabled() {
		return uriLogEnabled;
	}

	public void setEnableURILog(boolean enable) {
		this.uriLogEnabled = enable;
	}

	public long getURILogTimeThreshold() {
		return uriLogTimeThreshold;
	}

	public void setURILogTimeThreshold(long millis) {
		this.uriLogTimeThreshold = millis;
	}

	/**
	 * The resources kept in template tables, by their table name (the lower-case resource name):
	 * their rows go to the table of the instance that the TemplateTableInterface names.
	 */
	public Map<String, TemplateTableInterface> getTemplateTableClassMap() {
		return templateTables;
	}

	/**
	 * Whether the resources' GET handlers run on the rows read.
	 */
	public boolean isGetHandlerEnabled() {
		return getHandlerEnabled;
	}

	public void setEnableGetHandler(boolean enable) {
		this.getHandlerEnabled = enable;
	}

	public void setMaxRowsAllowed(int maxRowsAllowed) {
		this.maxRowsAllowed = maxRowsAllowed;
	}

	/**
	 * Whether a failing post action fails the request.
	 */
	public boolean throwPostActionException() {
		return throwPostActionException;
	}

	public void setThrowPostActionException(boolean throwPostActionException) {
		this.throwPostActionException = throwPostActionException;
	}

	public String getReadOnlyResourcePattern() {
		return readOnlyResourcePattern;
	}

	public void setReadOnlyResourcePattern(String readOnlyResourcePattern) {
		this.readOnlyResourcePattern = readOnlyResourcePattern;
	}

	public boolean isAgentEnabled() {
		return agentEnabled;
	}

	public void enableAgentTransferer(boolean enable) {
		this.agentEnabled = enable;
	}

	/**
	 * The resources the agent transferer leaves out; set from their comma separated names.
	 */
	public List<String> getAgentDisabledResources() {
		return agentDisabledResources;
	}

	public void setAgentDisabledResources(String resources) {
		this.agentDisabledResources = splitList(resources);
	}

	private static List<String> splitList(String commaSeparated) {
		String list = commaSeparated == null ? "" : commaSeparated.trim(); //No I18N
		if (list.startsWith("[") && list.endsWith("]")) { //No I18N
			list = list.substring(1, list.length() - 1);
		}
		List<String> values = new ArrayList<String>();
		for (String value : list.split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values;
	}

	public void setMemcacheAudit(boolean memcacheAudit) {
		this.memcacheAudit = memcacheAudit;
	}

	public void setCompareWithDB(boolean compareWithDB) {
		this.compareWithDB = compareWithDB;
	}

	public void setMemcacheDisabledResources(String resources) {
		this.memcacheDisabledResources = resources;
	}

	public boolean getTarantoolCacheEnabledProperty() {
		return tarantoolCacheEnabled;
	}

	public void setTaratoolCacheEnabled(boolean enabled) {
		this.tarantoolCacheEnabled = enabled;
	}

	public boolean getRedisCacheEnabledProperty() {
		return redisCacheEnabled;
	}

	public void setRedisCacheEnabled(boolean enabled) {
		this.redisCacheEnabled = enabled;
	}

	public String getRedisKeyVersion() {
		return redisKeyVersion;
	}

	public void setRedisKeyVersion(String redisKeyVersion) {
		this.redisKeyVersion = redisKeyVersion;
	}

	public boolean isRedisLockOn() {
		return redisLocking;
	}

	public void setIsRedisLocking(boolean redisLocking) {
		this.redisLocking = redisLocking;
	}

	public int getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	/**
	 * The resources the Redis cache leaves out, from their comma separated names.
	 */
	public String[] getExcludeResourcesArray() {
		return splitList(excludeResources).toArray(new String[0]);
	}

	public void setExcludeResourcesArray(String commaSeparated) {
		this.excludeResources = commaSeparated == null ? "" : commaSeparated; //No I18N
	}

	public void setPopulateUncanonicalizedURI(boolean populate) {
		this.populateUncanonicalizedURI = populate;
	}

	/**
	 * The pattern of the resource spaces the Redis cache leaves out.
	 */
	public String getExcludeListPattern() {
		return excludePattern;
	}

	public void setExcludePattern(String excludePattern) {
		this.excludePattern = excludePattern;
	}

	public boolean isCompareRedisWithDBEnabled() {
		return compareRedisWithDB;
	}

	public void setCompareRedisWithDB(boolean compare) {
		this.compareRedisWithDB = compare;
	}

	public boolean isRedisVsMemcacheComparisionEnabled() {
		return redisVsMemcacheComparision;
	}

	public void setRedisVsMemcacheComparisionEnabled(boolean enabled) {
		this.redisVsMemcacheComparision = enabled;
	}

	public String getCompareDisabledFields() {
		return compareDisabledFields;
	}

	public void setCompareDisabledFields(String fields) {
		this.compareDisabledFields = fields;
	}

	public int getDelKeyLogLimit() {
		return delKeyLogLimit;
	}

	public void setDelKeyLogLimit(int limit) {
		this.delKeyLogLimit = limit;
	}

	public boolean isCacheClusterEnabled() {
		return clusterEnabled;
	}

	public void setClusterStatus(boolean enabled) {
		this.clusterEnabled = enabled;
	}

	public void setWhiteListStatus(boolean status) {
		this.whiteListStatus = status;
	}

	public void setWhiteListResources(String resources) {
		this.whiteListResources = resources;
	}

	public void setClusterSyncStatus(boolean status) {
		this.clusterSyncStatus = status;
	}

	public void setDeployment(String deployment) {
		this.deployment = deployment;
	}

	public String getPrimaryStorageAllowedResources() {
		return primaryStorageAllowedResources;
	}

	public void setPrimaryStorageAllowedResources(String resources) {
		this.primaryStorageAllowedResources = resources;
	}

	public void setPrimaryStorageCustomIdentifiers(String identifiers) {
		this.primaryStorageCustomIdentifiers = identifiers;
	}

	public void setPrimaryStorageDeleteEnabled(boolean enabled) {
		this.primaryStorageDeleteEnabled = enabled;
	}

	public String getPrimaryStorageCustomIdentifiers() {
		return primaryStorageCustomIdentifiers;
	}

	public boolean isPrimaryStorageDeleteEnabled() {
		return primaryStorageDeleteEnabled;
	}

	/**
	 * Names the space that stands in place of the space defaultSpace (the configured name of a
	 * database space whose default name is defaultSpace).
	 */
	public void setSwitchSpace(String defaultSpace, String space) {
		if (space == null) {
			switchSpaces.remove(defaultSpace);
		} else {
			switchSpaces.put(defaultSpace, space);
		}
	}

	/**
	 * A setting given by the configuration (restproperty.name), kept as a runtime setting.
	 */
	public void setResourceProperty(String name, String value) {
		if (value == null) {
			runtimeConfig.remove(name);
		} else {
			runtimeConfig.put(name, value);
		}
	}

	/**
	 * Takes the runtime settings of config in place of those held.
	 */
	public void checkAndSetRuntimeConfig(Map<?, ?> config) {
		for (Map.Entry<?, ?> entry : config.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				runtimeConfig.put(entry.getKey().toString(), entry.getValue());
			}
		}
	}

	/**
	 * The runtime setting name, or defaultValue when there is none.
	 */
	public Object getRuntimeConfig(String name, Object defaultValue) {
		Object value = runtimeConfig.get(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * Whether the service's rows are cached in memcache (restproperty.memcache.enabled).
	 */
	public boolean isMemcacheEnabled() {
		return Boolean.parseBoolean(String.valueOf(getRuntimeConfig("memcache.enabled", "false"))); //No I18N
	}

	/**
	 * The data space that keeps the rows of table (restproperty.resourcespace.TABLE), the
	 * service's own space unless set.
	 */
	public String getResourceSpace(String table) {
		return getResourceSpace(table, serviceName);
	}

	public String getResourceSpace(String table, String defaultSpace) {
		Object space = getRuntimeConfig("resourcespace." + table.toLowerCase(), defaultSpace); //No I18N
		return space == null ? null : String.valueOf(space);
	}

	/**
	 * Whether the resource may not be changed for an account that moved to another data centre
	 * (restproperty.dcmigrated.restricted.resources, a comma separated list of resource names).
	 */
	public Boolean isResourceRestrictedForDCMigratedAccount(String resourceName) {
		List<String> restricted = splitList(String.valueOf(getRuntimeConfig("dcmigrated.restricted.resources", ""))); //No I18N
		for (String resource : restricted) {
			if (resource.equalsIgnoreCase(resourceName)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * The root resource whose rows segment the data (restproperty.segment.resource), Account
	 * unless set.
	 */
	public String getSegmentResource() {
		return String.valueOf(getRuntimeConfig("segment.resource", "Account")); //No I18N
	}

	/**
	 * The resources whose changes are not audited, comma separated
	 * (restproperty.resource.exclude.audit).
	 */
	public String getResourceExcludeAudit() {
		return String.valueOf(getRuntimeConfig("resource.exclude.audit", "")); //No I18N
	}

	/**
	 * Creates the service's REST handler and readies it; the requests of the service's resources
	 * pass through it from then on.
	 */
	public void initRESTHandler() throws ReflectiveOperationException {
		String className = HANDLERS.get(serviceName);
		if (className == null) {
			return;
		}
		RESTHandler handler = (RESTHandler) Class.forName(className).getDeclaredConstructor().newInstance();
		handler.init();
		restHandler = handler;
	}

	public void setRESTHandler(RESTHandler handler) {
		this.restHandler = handler;
	}

	/**
	 * The service's REST handler, null when there is none.
	 */
	public RESTHandler getRESTHandler() {
		return restHandler;
	}
}
