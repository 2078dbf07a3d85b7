package com.adventnet.iam;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.zoho.accounts.AccountsConfiguration;

/**
 * The entry to the accounts APIs. On the accounts server com.adventnet.zoho.Main.start sets the
 * serv_* fields to the implementations, and the getters hand those out; elsewhere a getter hands
 * out a proxy of the API interface whose calls go through the default proxy handler
 * (com.adventnet.zoho.BeanProxy). The calls of a client portal go through the handler class in
 * clientPortalProxyInstance, made for the portal's zaid.
 * The URLs, domains and names of the deployment are read from the accounts configuration.
 */
public class IAMProxy {

	private static final Logger LOGGER = Logger.getLogger(IAMProxy.class.getName());

	/**
	 * The result of a call to a method so marked is kept for the rest of the request; the
	 * instance names the thread's own object that such a result stands for.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface ProxyThreadLocalStore {
		ThreadLocalInstances threadLocalInstance() default ThreadLocalInstances.NONE;
	}

	/**
	 * The calls of a method so marked go to the service that "switchService" names, where its
	 * switch URL is configured ("switchService.switch.service.url").
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface SwitchRemoteService {
		String switchService();
	}

	/**
	 * The objects of the current thread that a ProxyThreadLocalStore result may stand for. NONE
	 * marks a method whose result stands for no such object.
	 */
	public enum ThreadLocalInstances {
		NONE, USER_WITH_ZUID, USER_WITH_EMAIL, USER_WITH_TICKET, APPACCOUNT, ACCOUNTMEMBER, SERVICEORG, SERVICEORGMEMBER
	}

	/**
	 * The cache-backed implementations of the agent cache APIs, made once by name from
	 * com.zoho.accounts.cache.api (com.zoho.accounts.cache.jvm.api for those that live in the JVM).
	 */
	public enum AgentCacheImpl {
		UserAPIAgentCache, OrgAPIAgentCache, GroupAPIAgentCache, ServiceAPIAgentCache(true), CacheAPIAgentCache(true), AuthAPIAgentCache, AuthDomainAPIAgentCache, AuthDomainVOAPIAgentCache,
		OAuthAPIAgentCache, ClientPortalAPIAgentCache, ServiceOrgAPIAgentCache, AppAccountVOAPIAgentCache, AppAccountAPIAgentCache, AppServiceAPIAgentCache, RadiusVOAPIAgentCache,
		ConditionalPolicyAgentCache, RoutingPolicyAPIAgentCache, UnifiedGroupAPIAgentCache, BulkUserAPIAgentCache, DirectoryAPIAgentCache, CryptoAPIAgentCache, MultiDCAPIAgentCache;

		private final boolean jvm;
		private volatile Object instance;

		AgentCacheImpl() {
			this(false);
		}

		AgentCacheImpl(boolean jvm) {
			this.jvm = jvm;
		}

		/**
		 * Whether the implementation lives in the JVM.
		 */
		public boolean isJVM() {
			return jvm;
		}

		public Object getInstance() {
			if (instance == null) {
				synchronized (this) {
					if (instance == null) {
						String className = (jvm ? "com.zoho.accounts.cache.jvm.api." : "com.zoho.accounts.cache.api.") + name() + "Impl"; //No I18N
						try {
							instance = Class.forName(className).getDeclaredConstructor().newInstance();
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException("No agent cache implementation " + className, e); //No I18N
						}
					}
				}
			}
			return instance;
		}
	}

	public static ServiceAPI serv_serviceAPI = null;
	public static OrgAPI serv_orgAPI = null;
	public static GroupAPI serv_groupAPI = null;
	public static UserAPI serv_userAPI = null;
	public static AuthAPI serv_authAPI = null;
	public static ServiceOrgAPI serv_serviceOrgAPI = null;
	public static AuthDomainAPI serv_authDomainAPI = null;
	public static AuthDomainVOAPI serv_authDomainVOAPI = null;
	public static ClientPortalAPI serv_clientPortalAPI = null;
	public static OAuthAPI serv_oauthAPI = null;
	public static AuditAPI serv_auditAPI = null;
	public static AppAccountVOAPI serv_appAccountVOAPI = null;
	public static AppServiceAPI serv_appServiceAPI = null;
	public static PushAPI serv_pushAPI = null;
	public static RoutingPolicyAPI serv_routingPolicyAPI = null;
	public static ConditionalPolicyAPI serv_conditionalPolicyAPI = null;
	public static CacheAPI serv_cacheAPI = null;
	public static CryptoAPI serv_cryptoAPI = null;
	public static EventAPI serv_eventAPI = null;
	public static SearchAPI serv_searchAPI = null;
	public static AppAccountAPI serv_appAccountAPI = null;
	public static UnifiedGroupAPI serv_unifiedGroupAPI = null;
	public static BulkUserAPI serv_bulkUserAPI = null;
	public static RadiusVOAPI serv_radiusVOAPI = null;
	public static MultiDCAPI serv_multiDCAPI = null;
	public static DirectoryAPI serv_directoryAPI = null;
	/** The OAuth and auth APIs that the calls of a client portal use on the accounts server. */
	public static OAuthAPI serv_clientOAuthApi = null;
	public static AuthAPI serv_clientAuthApi = null;

	/** The InvocationHandler class, with a constructor taking the portal's zaid, of client portal calls. */
	public static Class<?> clientPortalProxyInstance = null;

	private static volatile IAMProxy iamInstance = null;

	private final Map<Class<?>, Object> proxies = new ConcurrentHashMap<>();
	private final Map<String, Object> portalProxies = new ConcurrentHashMap<>();

	public static IAMProxy getInstance() {
		if (iamInstance == null) {
			synchronized (IAMProxy.class) {
				if (iamInstance == null) {
					iamInstance = new IAMProxy();
				}
			}
		}
		return iamInstance;
	}

	public static IAMProxy _getIAMInstance() {
		return getInstance();
	}

	/**
	 * Drops the proxies made so far, so that the next calls see the handlers and fields set since.
	 */
	public static void resetIAMProxyInstance() {
		synchronized (IAMProxy.class) {
			iamInstance = null;
		}
	}

	public static boolean isIAMInited() {
		return iamInstance != null;
	}

	/**
	 * The handler of the proxies that run the calls here: com.adventnet.zoho.BeanProxy, which finds
	 * the implementation registered for the method.
	 */
	public InvocationHandler getDefaultProxyHandler() {
		return (InvocationHandler) newInstance("com.adventnet.zoho.BeanProxy", null); //No I18N
	}

	private static Object newInstance(String className, String zaid) {
		try {
			Class<?> handlerClass = zaid == null ? Class.forName(className) : (clientPortalProxyInstance != null ? clientPortalProxyInstance : Class.forName(className));
			return zaid == null ? handlerClass.getDeclaredConstructor().newInstance() : handlerClass.getDeclaredConstructor(String.class).newInstance(zaid);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Unable to create the proxy handler " + className, e); //No I18N
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T api(T server, Class<T> type) {
		if (server != null) {
			return server;
		}
		return (T) proxies.computeIfAbsent(type, t -> Proxy.newProxyInstance(IAMProxy.class.getClassLoader(), new Class<?>[] { t }, getDefaultProxyHandler()));
	}

	/**
	 * The API of the client portal with the given zaid; the API of the accounts server itself when
	 * no zaid is given.
	 */
	@SuppressWarnings("unchecked")
	private <T> T portalAPI(String zaid, T server, Class<T> type) {
		if (!IAMUtil.isValid(zaid)) {
			return api(server, type);
		}
		return (T) portalProxies.computeIfAbsent(type.getName() + ":" + zaid, k -> Proxy.newProxyInstance(IAMProxy.class.getClassLoader(), new Class<?>[] { type }, (InvocationHandler) newInstance("com.adventnet.zoho.ClientPortalBeanProxy", zaid))); //No I18N
	}

	public ServiceAPI getServiceAPI() {
		return api(serv_serviceAPI, ServiceAPI.class);
	}

	public OrgAPI getOrgAPI() {
		return api(serv_orgAPI, OrgAPI.class);
	}

	public OrgAPI getOrgAPI(String zaid) {
		return portalAPI(zaid, serv_orgAPI, OrgAPI.class);
	}

	public GroupAPI getGroupAPI() {
		return api(serv_groupAPI, GroupAPI.class);
	}

	public UserAPI getUserAPI() {
		return api(serv_userAPI, UserAPI.class);
	}

	public UserAPI getUserAPI(String zaid) {
		return portalAPI(zaid, serv_userAPI, UserAPI.class);
	}

	public AuthAPI getAuthAPI() {
		return api(serv_authAPI, AuthAPI.class);
	}

	public AuthAPI getAuthAPI(String zaid) {
		return IAMUtil.isValid(zaid) && serv_clientAuthApi != null ? serv_clientAuthApi : portalAPI(zaid, serv_authAPI, AuthAPI.class);
	}

	public ServiceOrgAPI getServiceOrgAPI() {
		return api(serv_serviceOrgAPI, ServiceOrgAPI.class);
	}

	public ServiceOrgAPI getServiceOrgAPI(String zaid) {
		return portalAPI(zaid, serv_serviceOrgAPI, ServiceOrgAPI.class);
	}

	public AuthDomainAPI getAuthDomainAPI() {
		return api(serv_authDomainAPI, AuthDomainAPI.class);
	}

	public AuthDomainVOAPI getAuthDomainVOAPI() {
		return api(serv_authDomainVOAPI, AuthDomainVOAPI.class);
	}

	public ClientPortalAPI getClientPortalAPI(String zaid) {
		return portalAPI(zaid, serv_clientPortalAPI, ClientPortalAPI.class);
	}

	public OAuthAPI getOAuthAPI() {
		return api(serv_oauthAPI, OAuthAPI.class);
	}

	public OAuthAPI getOAuthAPI(String zaid) {
		return IAMUtil.isValid(zaid) && serv_clientOAuthApi != null ? serv_clientOAuthApi : portalAPI(zaid, serv_oauthAPI, OAuthAPI.class);
	}

	public AuditAPI getAuditAPI() {
		return api(serv_auditAPI, AuditAPI.class);
	}

	public AppAccountVOAPI getAppAccountVOAPI() {
		return api(serv_appAccountVOAPI, AppAccountVOAPI.class);
	}

	public AppAccountVOAPI getAppAccountVOAPI(String zaid) {
		return portalAPI(zaid, serv_appAccountVOAPI, AppAccountVOAPI.class);
	}

	public AppServiceAPI getAppServiceAPI() {
		return api(serv_appServiceAPI, AppServiceAPI.class);
	}

	public AppServiceAPI getAppServiceAPI(String zaid) {
		return portalAPI(zaid, serv_appServiceAPI, AppServiceAPI.class);
	}

	public PushAPI getPushAPI() {
		return api(serv_pushAPI, PushAPI.class);
	}

	public RoutingPolicyAPI getRoutingPolicyAPI() {
		return api(serv_routingPolicyAPI, RoutingPolicyAPI.class);
	}

	public ConditionalPolicyAPI getConditionalPolicyAPI() {
		return api(serv_conditionalPolicyAPI, ConditionalPolicyAPI.class);
	}

	public CacheAPI getCacheAPI() {
		return api(serv_cacheAPI, CacheAPI.class);
	}

	public CryptoAPI getCryptoAPI() {
		return api(serv_cryptoAPI, CryptoAPI.class);
	}

	public EventAPI getEventAPI() {
		return api(serv_eventAPI, EventAPI.class);
	}

	public SearchAPI getSearchAPI() {
		return api(serv_searchAPI, SearchAPI.class);
	}

	public AppAccountAPI getAppAccountAPI() {
		return api(serv_appAccountAPI, AppAccountAPI.class);
	}

	public UnifiedGroupAPI getUnifiedGroupAPI() {
		return api(serv_unifiedGroupAPI, UnifiedGroupAPI.class);
	}

	public BulkUserAPI getBulkUserAPI() {
		return api(serv_bulkUserAPI, BulkUserAPI.class);
	}

	public RadiusVOAPI getRadiusVOAPI() {
		return api(serv_radiusVOAPI, RadiusVOAPI.class);
	}

	public MultiDCAPI getMultiDCAPI() {
		return api(serv_multiDCAPI, MultiDCAPI.class);
	}

	public DirectoryAPI getDirectoryAPI() {
		return api(serv_directoryAPI, DirectoryAPI.class);
	}

	public RarnAPI getRarnAPI() {
		return api(null, RarnAPI.class);
	}

	/**
	 * The contacts service's API: no server implementation stands here, so its calls go to that
	 * service (ContactAPI's SwitchRemoteService).
	 */
	public ContactAPI getContactAPI() {
		return api(null, ContactAPI.class);
	}

	/**
	 * The address of the user behind the request.
	 */
	public String getRemoteIPAddr(HttpServletRequest request) {
		return IAMUtil.getRemoteUserIPAddress(request);
	}

	public String getCurrentServiceName() {
		return getServiceName();
	}

	// ---- the deployment, from the accounts configuration ----

	public static String getProperty(String name, String defaultValue) {
		return AccountsConfiguration.getConfiguration(name, defaultValue);
	}

	/**
	 * The name of this service: "iam.service.name" (the accounts server's own, "AaaServer" when
	 * not set).
	 */
	private static Thread redisStatsThread;

	/**
	 * Starts, once, the daemon thread that logs the connection statistics of the Redis pools every
	 * ten minutes.
	 */
	public static synchronized void createRedisStatsThread() {
		if (redisStatsThread != null) {
			return;
		}
		redisStatsThread = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(java.util.concurrent.TimeUnit.MINUTES.toMillis(10));
					LOGGER.log(Level.INFO, "Redis connection stats: {0}", com.zoho.cache.cg.RedisConnectionTracer.getRedisConnStats()); //No I18N
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Redis connection stats not read", e); //No I18N
				}
			}
		}, "RedisStats"); //No I18N
		redisStatsThread.setDaemon(true);
		redisStatsThread.start();
	}

	public static String getServiceName() {
		return getProperty("iam.service.name", "AaaServer"); //No I18N
	}

	public static boolean isAccountsService() {
		return "AaaServer".equalsIgnoreCase(getServiceName()); //No I18N
	}

	/**
	 * The id of the current service; -1 when the accounts server does not know it.
	 */
	public static int getCurrentServiceId() {
		try {
			Service service = _getIAMInstance().getServiceAPI().getService(getServiceName());
			return service == null ? -1 : service.getServiceId();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to get the service id of " + getServiceName(), e); //No I18N
			return -1;
		}
	}

	/**
	 * Whether the current service keeps its orgs as service orgs (else as app accounts); false
	 * when the accounts server does not know the service.
	 */
	public boolean isServiceOrgEnabled() throws IAMException {
		Service service = getServiceAPI().getService(getServiceName());
		return service != null && service.isServiceOrgEnabled();
	}

	/**
	 * The org type of the current service's service orgs; -1 when the service is not known.
	 */
	public int getServiceOrgType() throws IAMException {
		Service service = getServiceAPI().getService(getServiceName());
		return service == null ? -1 : service.getParentServiceOrgType();
	}

	/**
	 * The org type of the current service's app accounts; -1 when the service is not known.
	 */
	public int getAppAccountType() throws IAMException {
		Service service = getServiceAPI().getService(getServiceName());
		return service == null ? -1 : service.getParentAppAccountOrgType();
	}

	public static int getAccountsServiceId() {
		try {
			Service service = _getIAMInstance().getServiceAPI().getService("AaaServer"); //No I18N
			return service == null ? -1 : service.getServiceId();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to get the service id of the accounts server", e); //No I18N
			return -1;
		}
	}

	public static String getIAMServerURL() {
		return getProperty("iam.server.url", null); //No I18N
	}

	public static String getClientServerURL() {
		return getProperty("client.server.url", getIAMServerURL()); //No I18N
	}

	/**
	 * The URL of the contacts (photo) server, with the scheme asked for.
	 */
	public static String getContactsServerURL(boolean secure) {
		String url = getProperty("contacts.server.url", null); //No I18N
		if (url == null) {
			return null;
		}
		return secure ? IAMUtil.toHTTPS(url) : url;
	}

	public static String getProfileServerURL() {
		return getProperty("photo.server.url", getContactsServerURL(true)); //No I18N
	}

	public static String getIAMCookieDomain() {
		return getProperty("iam.cookie.domain", null); //No I18N
	}

	public static String getAPITicketDomain() {
		return getProperty("api.ticket.domain", getIAMCookieDomain()); //No I18N
	}

	public static String getIAMCookieName() {
		return getProperty("iam.cookie.name", null); //No I18N
	}

	public static String getIAMNativeCookieName() {
		return getProperty("iam.authtoken.cookiename", null); //No I18N
	}

	public static String getMailDomain() {
		return getProperty("iam.mail.domain", null); //No I18N
	}

	public static String getDeploymentName() {
		return getProperty("iam.server.location", "us"); //No I18N
	}

	public static int getConnectionTimeout() {
		return IAMUtil.getInt(getProperty("connection.timeout", "3000")); //No I18N
	}

	public static int getReadTimeout() {
		return IAMUtil.getInt(getProperty("read.timeout", "10000")); //No I18N
	}

	public static boolean isLookupCacheEnabled() {
		return Boolean.parseBoolean(getProperty("lookup.cache.enabled", "false")); //No I18N
	}

	public static String ENCODE(String value) {
		return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	// ---- switched services ----

	public static SwitchRemoteService getSwitchService(Method method) {
		return method == null ? null : method.getAnnotation(SwitchRemoteService.class);
	}

	/**
	 * Where the service asked for sends the calls of remoteSS's service.
	 */
	public static SwitchService getSwitchService(String serviceName, SwitchRemoteService remoteSS) {
		return _getIAMInstance().getServiceAPI().getSwitchService(serviceName, remoteSS.switchService());
	}

	/**
	 * A switch URL is valid when it is an http or https URL ("false" or nothing turns it off).
	 */
	public static boolean isValidSwitchUrl(SwitchService switchService) {
		if (switchService == null || !IAMUtil.isValid(switchService.getURL())) {
			return false;
		}
		String url = switchService.getURL().trim().toLowerCase();
		return url.startsWith("http://") || url.startsWith("https://"); //No I18N
	}

	// ---- the request's store of results ----

	/**
	 * A result is kept for the request when its method is marked ProxyThreadLocalStore; one that
	 * stands for a user is kept only while the request has a current user.
	 */
	public static boolean isThreadLocalStoreApplicableForCurrentUser(Method method, Object[] args) {
		ProxyThreadLocalStore store = method.getAnnotation(ProxyThreadLocalStore.class);
		if (store == null) {
			return false;
		}
		switch (store.threadLocalInstance()) {
		case USER_WITH_ZUID:
		case USER_WITH_EMAIL:
		case USER_WITH_TICKET:
			return IAMUtil.getCurrentUser() != null;
		default:
			return true;
		}
	}
}
