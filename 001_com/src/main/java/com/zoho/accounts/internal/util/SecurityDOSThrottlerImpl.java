/*
 * Decides whether requests tied to a key fit a rate limit, with rules per request type.
 * isRequestAllowed joins the keys into one throttle key and checks it in each scope of the type.
 * APPSERVER and SERVICE scopes use fixed-window throttle rules through AccessInfo. The SERVICE
 * scope may pick a redis node configuration by hashing the key, and node lists are cached per
 * pool. The DYNAMIC scope keeps its own counter in the OAuth memcache, which decrementCount lowers
 * again.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.security.AccessInfo;
import com.adventnet.iam.security.FixedWindowThrottleRule;
import com.adventnet.iam.security.ThrottleRule;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.cache.IAMCacheClusterNode;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.security.api.Range;
import com.zoho.security.cache.CacheConfiguration;
import com.zoho.security.util.HashUtil;
import com.zoho.zat.guava.common.net.HostAndPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityDOSThrottlerImpl {
	private static Map<String, List<CacheConfiguration>> cacheConfigurations = new HashMap<>();
	private static final Logger LOGGER = Logger.getLogger(SecurityDOSThrottlerImpl.class.getName());

	/**
	 * Unless a constructor sets them, every type has a 10M fixed window, a limit of 10 requests,
	 * the APPSERVER scope and the OAUTH cache pool. The key string is the separator placed between
	 * joined keys.
	 */
	public static enum ThrottleRequestName {
		/**
		 * DEVICE_CODE gets a limit of 30 with only the DYNAMIC scope, and DEVICE_USER gets 5 with
		 * only the SERVICE scope.
		 */
		GRANT("_g_"), REFRESH_TOKEN("_rt_"), DEVICE_CODE("_dc_", 30, ScopeOfThrottle.DYNAMIC),DEVICE_USER("_du_",5,ScopeOfThrottle.SERVICE);

		String throttleKey;
		String windowLength = "10M";
		int throttle_count = 10;
		ThrottlesRule.Windows window = ThrottlesRule.Windows.FIXED;
		ScopeOfThrottle[] scopes = { ScopeOfThrottle.APPSERVER };
		MemCacheConstants memCacheConstants = MemCacheConstants.OAUTH;

		private ThrottleRequestName(String key) {
			this.throttleKey = key;
		}

		private ThrottleRequestName(String key, int throttle_count, ScopeOfThrottle... scopes) {
			this(key);
			this.throttle_count = throttle_count;
			this.scopes = scopes;
		}

		public ThrottlesRule.Windows getWindow() {
			return window;
		}

		public ScopeOfThrottle[] getScopes() {
			return scopes;
		}


		public String getKey() {
			return throttleKey;
		}
	}

	/**
	 * DYNAMIC maps to the APPSERVER rule scope, but isThresholdReached handles it on its own with
	 * a cache counter.
	 */
	public enum ScopeOfThrottle {
		APPSERVER(ThrottlesRule.Scopes.APPSERVER), SERVICE(ThrottlesRule.Scopes.SERVICE),DYNAMIC(ThrottlesRule.Scopes.APPSERVER);

		ThrottlesRule.Scopes scopes;

		ScopeOfThrottle(ThrottlesRule.Scopes scopes) {
			this.scopes = scopes;
		}

		public ThrottlesRule.Scopes getScopes() {
			return this.scopes;
		}
	}

	/**
	 * A numberOfRequests of -1 means the type's own throttle_count. The method returns true as
	 * soon as isThresholdReached returns false for any one scope, and false only when it returns
	 * true for every scope.
	 */
	public static boolean isRequestAllowed(ThrottleRequestName requestType, int numberOfRequests,String... keys) throws IAMException {

		if (numberOfRequests == -1) {
			numberOfRequests = requestType.throttle_count;
		}
		// The separator goes before each key once the key built so far passes Util.isValid. For
		// GRANT, the keys "a" and "b" give "a_g_b".
		String throttlesKey = "";
		for(String k : keys)
		{
			if(Util.isValid(throttlesKey)){
				throttlesKey = throttlesKey + requestType.getKey();
			}
			throttlesKey = throttlesKey + k;
		}
		for (ScopeOfThrottle scopes : requestType.getScopes()) {
			if (!isThresholdReached(requestType,scopes,numberOfRequests,throttlesKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a fixed-window rule from windowLength and numberOfRequests. FIXED and default share
	 * one branch, so every window type goes this way. It returns false when tryLock gives null,
	 * and true otherwise.
	 */
	private static boolean isThresholdReached(ThrottleRequestName requestType, ScopeOfThrottle scopeOfThrottle, int numberOfRequests,String key) throws IAMException
	{
		ThrottlesRule throttlesRule = new ThrottlesRule(requestType.window, scopeOfThrottle.getScopes());
		ThrottleRule throttleRule = null;

		switch (requestType.window) {
		case FIXED:
		default:
			throttleRule = new FixedWindowThrottleRule(requestType.windowLength, numberOfRequests);

			throttlesRule.addThrottle(throttleRule);

			AccessInfo accessInfo = null;
			switch (scopeOfThrottle) {
			case APPSERVER:
				accessInfo = AccessInfo.getAppServerScopeInstance(key, throttlesRule);
				break;
			case SERVICE:
				// With caching enabled, the service-scope instance gets the redis node whose hash
				// range contains the key; otherwise this falls back to the app server scope.
				accessInfo = BeanProxy.isCacheEnabled() ? AccessInfo.getServiceScopeInstance(key, throttlesRule, getSutableConfigurationForKey(key,requestType.memCacheConstants.getPoolName())) : AccessInfo.getAppServerScopeInstance(key, throttlesRule);
				break;
			//Taking count manually and throttle it dynamically.
			case DYNAMIC:
				// Every check adds one to the counter. Up to the limit the method returns true at
				// once, without calling tryLock.
				long count = getCountFromCache(requestType,true,key);
				if(count <= numberOfRequests)
				{
					//less hits comes here, so no need to verify each and every time
					return true;
				}
				else
				{
					// For a limit of 30, mail goes out at counts 130, 230 and so on, that is every
					// 100 requests past the limit.
					if((count - numberOfRequests) % 100 ==0)
					{
						//sending some mail
						OAuth2Util.sendMailForThresholdReach(key, count, requestType.windowLength);
					}

					// Past the limit, the result is the enable.dynamic.throttling setting, which
					// defaults to false.
					return AccountsConfiguration.getConfigurationTyped("enable.dynamic.throttling", false);

				}
			}
			if(accessInfo.tryLock() == null)
			{
				return false;
			}
			return true;
		}

	}

	/**
	 * Builds the throttle key exactly as isRequestAllowed does, so a decrement hits the same
	 * counter. Only DEVICE_CODE has a counter; other types throw A102.
	 */
	public static void decrementCount(ThrottleRequestName requestType, String... keys) throws IAMException
	{
		String throttlesKey = "";

		for(String k : keys)
		{
			if(Util.isValid(throttlesKey)){
				throttlesKey = throttlesKey + requestType.getKey();
			}
			throttlesKey = throttlesKey + k;
		}
		getCountFromCache(requestType,false,throttlesKey); 


	}

	/**
	 * The cache is filled per pool name. A check-then-put on a plain HashMap is only locked around
	 * the fetch, on the interned pool name, so two threads can both fetch the same pool.
	 */
	private static List<CacheConfiguration> getCacheConfigurations(String poolName) {
		if (cacheConfigurations.get(poolName) == null) {
			List<CacheConfiguration> configuration = new ArrayList<>();
			synchronized (poolName.intern()) {
				try {
					AppResourceProto.CacheCluster cacheConfig = IAMProxy._getIAMInstance().getCacheAPI().getCacheCluster(poolName,
							IAMProxy.getServiceName());
					if (cacheConfig != null) {
						List<AppResourceProto.CacheCluster.ClusterNode> clusterNode = cacheConfig.getClusterNodeList();
						for (AppResourceProto.CacheCluster.ClusterNode node : clusterNode) {
							if (node.getCacheType().equalsIgnoreCase("redis")) {
								configuration.add(loadCacheConfiguration(node,
										cacheConfig.getClusterName() + "_" + node.getNodeName()));
							}
						}
					}
				} catch (IAMException e) {
					LOGGER.log(Level.SEVERE, "Exception while loading cache configuration");
				}
			}
			// An empty list is stored too, after an IAMException or with no redis nodes, so that
			// pool is not fetched again.
			cacheConfigurations.put(poolName, configuration);
		}
		return cacheConfigurations.get(poolName);
	}


	/**
	 * Node properties override the defaults: db from REDIS_CLUSTER_DB, min idle 8, max idle 20 and
	 * a read timeout of 1000 ms. The name is the cluster name and node name joined by "_".
	 */
	private static CacheConfiguration loadCacheConfiguration(AppResourceProto.CacheCluster.ClusterNode node, String clusterName) {
		HostAndPort hostPort = HostAndPort.fromString(node.getServerIpPort());
		CacheConfiguration cacheConfiguration = new CacheConfiguration(clusterName, hostPort.getHost(),
				hostPort.getPort());
		
		Properties props  = IAMCacheClusterNode.toProps(node.getCacheProperties());
		
		if(props.containsKey("database"))
		{
			cacheConfiguration.setDb(Integer.parseInt(props.getProperty("database")));
		}
		else
		{
			cacheConfiguration.setDb((int)(AccountsConfiguration.REDIS_CLUSTER_DB).getValue());
		}
		
		if(props.containsKey("minidle"))
		{
			cacheConfiguration.setMinIdle(Integer.parseInt(props.getProperty("minidle")));
		}
		else
		{
			cacheConfiguration.setMinIdle(8);
		}
		
		if(props.containsKey("maxactive"))
		{
			// The maxactive property sets max idle, not a max-active value.
			cacheConfiguration.setMaxIdle(Integer.parseInt(props.getProperty("maxactive")));
		}
		else
		{
			cacheConfiguration.setMaxIdle(20);
		}
		
		if(props.containsKey("readtimeout"))
		{
			cacheConfiguration.setReadTimeoutInMilliSeconds(Integer.parseInt(props.getProperty("readtimeout")));
		}
		else
		{
			cacheConfiguration.setReadTimeoutInMilliSeconds(1000);
		}

		// Only the first node range is used, and a node must have at least one.
		AppResourceProto.CacheCluster.ClusterNode.NodeRange noderange = node.getNodeRange(0);
		cacheConfiguration.setRange(Range.createRange(noderange.getStart(), noderange.getEnd(), null));

		return cacheConfiguration;
	}
	
	/**
	 * Takes the absolute value of the key's murmur hash and returns the first configuration whose
	 * range contains it, or null if none does.
	 */
	private static CacheConfiguration getSutableConfigurationForKey(String throttlesKey,String poolName) {
		
		for (CacheConfiguration c : getCacheConfigurations(poolName)) {
				long hash = Math.abs(HashUtil.murmurHash(throttlesKey).longValue());
				if (c.isInRange(hash)) {
					return c;
				}
		}
		
		return null;
	}
	
	
	/**
	 * Increments or decrements the DEVICE_CODE counter for the key and returns the new count.
	 */
	private static long getCountFromCache(ThrottleRequestName requestType,boolean increment,String throttlesKey) throws IAMException
	{
		MemCacheKey key = null;

		switch(requestType)
		{
		case DEVICE_CODE :
			key = MemCacheInternalUtil.getOAuthDeviceCodeGenerationCount(throttlesKey);
			if(increment)
			{
				String count = MemCacheUtil.get(requestType.memCacheConstants, key);

				if(count == null)
				{
					// The first hit stores "1" with a lifetime equal to the window length, so the
					// count resets when the window ends.
					MemCacheInternalUtil.putString(requestType.memCacheConstants, key, "1",com.zoho.security.dos.Util.getTimeInMillis(requestType.windowLength));
					return 1;
				}
				else
				{
					return MemCacheInternalUtil.increment(MemCacheConstants.OAUTH, key);

				}
			}
			else
			{
				String count = MemCacheUtil.get(requestType.memCacheConstants, key);
				// A missing counter is not created; 0 is returned.
				return count != null ? MemCacheInternalUtil.decrement(MemCacheConstants.OAUTH, key) : 0 ;
				
			}
		// Types with no counter log and throw A102.
		default:
			LOGGER.log(Level.SEVERE, "Need to implement the caching for case {0} for dynamic throttling",requestType.name());
			throw new IAMException(IAMException.IAMErrorCode.A102);

		}


	}



}
