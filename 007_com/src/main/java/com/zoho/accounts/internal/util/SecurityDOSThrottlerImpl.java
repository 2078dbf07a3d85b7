/*
 * Decides whether OAuth-related requests may proceed by counting them against fixed-window limits,
 * keyed by a composite key the caller supplies. Each request type carries its limit, window length
 * and an ordered list of scopes. isRequestAllowed tries those scopes in order and admits the
 * request as soon as one scope is under its limit. App-server and service scopes count through
 * AccessInfo locks, with service scope routed to a Redis node chosen by hashing the key. The
 * dynamic scope keeps its own counter in the OAuth memcache pool, and Redis node settings are
 * loaded once per pool into a shared static map.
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

public class SecurityDOSThrottlerImpl
{
	/**
	 * Holds Redis node settings per cache pool name. getCacheConfigurations fills it lazily and
	 * nothing removes entries, so a pool's first load result is reused from then on.
	 */
	private static Map<String,List<CacheConfiguration>> cacheConfigurations = new HashMap<String, List<CacheConfiguration>>();

	private static final Logger LOGGER = Logger.getLogger(SecurityDOSThrottlerImpl.class.getName());
	
	/**
	 * Each constant names a throttled operation. Its key text separates the parts of the composite
	 * throttle key, and constants built with the one-argument constructor keep the field defaults
	 * below.
	 */
	public enum ThrottleRequestName
	{
		GRANT("_g_"),
		REFRESH_TOKEN("_rt_"),
		/**
		 * Allows 30 requests per window. Because its only scope is DYNAMIC, it is counted through
		 * the memcache counter rather than an AccessInfo lock.
		 */
		DEVICE_CODE("_dc_", 30, ScopeOfThrottle.DYNAMIC),
		DEVICE_USER("_du_", 5, ScopeOfThrottle.SERVICE),
		INTROSPECTION_CLIENT("_ic_", 10, "60M", ScopeOfThrottle.SERVICE),
		INTROSPECTION_TOKEN("_it_", 10, "60M", ScopeOfThrottle.SERVICE),
		PHOTO_UPLOAD("_pu_", 20, "1M" , ScopeOfThrottle.APPSERVER);
		
		String throttleKey;
		String windowLength = "10M";
		int throttle_count = 10;
		ThrottlesRule.Windows window = ThrottlesRule.Windows.FIXED;
		/**
		 * isRequestAllowed tries scopes in array order, so the first scope listed is counted
		 * first.
		 */
		ScopeOfThrottle[] scopes = new ScopeOfThrottle[] {ScopeOfThrottle.APPSERVER};
		MemCacheConstants memCacheConstants = MemCacheConstants.OAUTH;
		
		private ThrottleRequestName(String key)
		{
			this.throttleKey = key;
		}
		
		private ThrottleRequestName(String key, int throttle_count, ScopeOfThrottle... scopes)
		{
			this (key);
			this.throttle_count = throttle_count;
			this.scopes = scopes;
		}
		
		private ThrottleRequestName(String key, int throttle_count, String windowLength,  ScopeOfThrottle... scopes)
		{
			this (key);
			this.throttle_count = throttle_count;
			this.scopes = scopes;
			this.windowLength = windowLength;
		}

		public ThrottlesRule.Windows getWindow() 
		{
			return this.window;
		}

		public ScopeOfThrottle[] getScopes()
		{
			return scopes;
		}

		public String getKey() 
		{
			return throttleKey;
		}
	}
	
	public enum ScopeOfThrottle
	{
		APPSERVER(ThrottlesRule.Scopes.APPSERVER),
		SERVICE(ThrottlesRule.Scopes.SERVICE),
		/**
		 * Needs a rule scope because both throttle methods build a ThrottlesRule before switching
		 * on the scope. For DYNAMIC that rule is never used.
		 */
		DYNAMIC(ThrottlesRule.Scopes.APPSERVER);
		
		ScopeOfThrottle(ThrottlesRule.Scopes scopes)
		{
			this.scopes = scopes;
		}
		
		ThrottlesRule.Scopes scopes;
		
		public ThrottlesRule.Scopes getScopes() {
			return scopes;
		}
	}
	
	/**
	 * Returns true when at least one of the type's scopes is still under its limit. Passing -1 as
	 * numberOfRequests uses the type's default count. Scopes after the first one that admits the
	 * request are not counted for this call.
	 */
	public static boolean isRequestAllowed(ThrottleRequestName requestType, int numberOfRequests,String... Keys) throws IAMException
	{
		if (numberOfRequests == -1)
		{
			numberOfRequests = requestType.throttle_count;
		}
		String throttlesKey = "";
		// Joins the keys with the type key placed between them once the accumulated text passes
		// Util.isValid, so the same keys in the same order map to the same counter.
		for(String k : Keys)
		{
			if(Util.isValid(throttlesKey))
			{
				throttlesKey+=requestType.getKey();
			}
			throttlesKey += k;
		}

		for(ScopeOfThrottle scopes : requestType.getScopes())
		{

			if(!isThresholdReached(requestType, scopes, numberOfRequests, throttlesKey))
			{
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns the violated time in milliseconds that the lock reports for this key and scope,
	 * without counting a request. DYNAMIC reaches the default case and yields 0.
	 */
	public static long getViolatedTime(ThrottleRequestName requestType,ScopeOfThrottle scopeOfThrottle,int numberOfRequests,String key) {
		ThrottlesRule throttlesRule = new ThrottlesRule(requestType.window,scopeOfThrottle.getScopes());
		ThrottleRule throttleRule = null;
		switch(requestType.window) {
		case FIXED:
		default:
			throttleRule = new FixedWindowThrottleRule(requestType.windowLength, numberOfRequests);
			throttlesRule.addThrottle(throttleRule);

			AccessInfo accessInfo = null;
			switch(scopeOfThrottle)
			{
			case SERVICE:
				// When caching is off, this case falls through to APPSERVER, so service-scoped
				// limits are then enforced per app server.
				if(BeanProxy.isCacheEnabled())
				{
					accessInfo = AccessInfo.getServiceScopeInstance(key, throttlesRule, getSutableConfigurationForKey(key, requestType.memCacheConstants.getPoolName()));
					break;
				}
			case APPSERVER:
				accessInfo = AccessInfo.getAppServerScopeInstance(key, throttlesRule);
				break;
			default:
				return 0;
			}
			return accessInfo != null ? accessInfo.getLock().getViolatedTimeInMillis() : 0 ;
		}
	}

	/**
	 * Returns true when the key has used up its allowance in the given scope. For lock-backed
	 * scopes, a successful tryLock counts this request and means the limit is not yet reached.
	 */
	private static boolean isThresholdReached(ThrottleRequestName requestType,ScopeOfThrottle scopeOfThrottle,int numberOfRequests,String key) throws IAMException
	{
		ThrottlesRule throttlesRule = new ThrottlesRule(requestType.window,scopeOfThrottle.getScopes());
		ThrottleRule throttleRule = null;
		switch(requestType.window)
		{
		case FIXED:
		default:
			throttleRule = new FixedWindowThrottleRule(requestType.windowLength, numberOfRequests);
			throttlesRule.addThrottle(throttleRule);

			AccessInfo accessInfo = null;
			switch(scopeOfThrottle)
			{
			case SERVICE:
				if(BeanProxy.isCacheEnabled())
				{
					accessInfo = AccessInfo.getServiceScopeInstance(key, throttlesRule, getSutableConfigurationForKey(key, requestType.memCacheConstants.getPoolName()));
					break;
				}
			case APPSERVER:
				accessInfo = AccessInfo.getAppServerScopeInstance(key, throttlesRule);
				break;
			case DYNAMIC:
				// Incrementing here counts the current request; the counter starts at 1 on first
				// use.
				long count = getCountFromCache(requestType, true, key);
				if(count<=numberOfRequests) {
					return false;
				} else {
					// Sends an alert each time the excess reaches a multiple of 100. With
					// DEVICE_CODE's limit of 30, counts 130, 230 and so on trigger mail.
					if((count-numberOfRequests)%100 == 0) {
						OAuth2Util.sendMailForThresholdReach(key, count, requestType.windowLength); // Send email
					}
					// Whether requests over the limit are blocked depends on
					// enable.dynamic.throttling, which defaults to false, so by default the excess
					// is only reported.
					return (Boolean) AccountsConfiguration.getConfigurationTyped("enable.dynamic.throttling", false);
				}
			default:
				break;
			}
			
			if(accessInfo.tryLock() == null)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Undoes one counted request for the same composite key that isRequestAllowed builds. Only
	 * DEVICE_CODE has a counter; other types throw from getCountFromCache.
	 */
	public static void decrementCount(ThrottleRequestName requestType,String... Keys) throws IAMException {
		String throttlesKey = "";
		for(String k : Keys) {
			if(Util.isValid(throttlesKey)) {
				throttlesKey+=requestType.getKey();
			}
			throttlesKey += k;
		}
		getCountFromCache(requestType, false, throttlesKey);
	}

	private static List<CacheConfiguration> getCacheConfigurations(String poolName) 
	{
		if(cacheConfigurations.get(poolName) == null)
		{
			List<CacheConfiguration> configuration = new ArrayList<CacheConfiguration>();
			// Locking on the interned pool name serialises loads for the same pool even when
			// callers hold different String instances.
			synchronized (poolName.intern()) 
			{
				try {
					AppResourceProto.CacheCluster cacheConfig = IAMProxy._getIAMInstance().getCacheAPI().getCacheCluster(poolName, null, IAMProxy.getServiceName(),IAMProxy.getDeploymentName());
					if (cacheConfig != null) {
						List<AppResourceProto.CacheCluster.ClusterNode> clusterNode = cacheConfig.getClusterNodeList();
						for (AppResourceProto.CacheCluster.ClusterNode node : clusterNode) 
						{
							// Keeps only Redis nodes, naming each configuration as the cluster
							// name, an underscore and the node name.
							if(node.getCacheType().equalsIgnoreCase("redis"))
							{
								CacheConfiguration conf = loadCacheConfiguration(node,cacheConfig.getClusterName()+"_"+node.getNodeName());
								configuration.add(conf);
							}
						}
					}
				} catch (IAMException e) {
					// On failure, the list built so far, possibly empty, is still stored below, so
					// later calls for this pool reuse it rather than retrying.
					LOGGER.log(Level.SEVERE,"Exception while loading cache configuration");
				}
			}
			cacheConfigurations.put(poolName, configuration);
		}
		return cacheConfigurations.get(poolName);
	}
	
	/**
	 * Takes database, maxactive and readtimeout from the node's properties when present; otherwise
	 * it uses the configured Redis DB, 20 and 1000 ms.
	 */
	private static CacheConfiguration loadCacheConfiguration(AppResourceProto.CacheCluster.ClusterNode node,String clusterName){
		HostAndPort hostPort = HostAndPort.fromString(node.getServerIpPort());
		CacheConfiguration cacheConfiguration = new CacheConfiguration(clusterName,hostPort.getHost(), hostPort.getPort());
		Properties props = IAMCacheClusterNode.toProps(node.getCacheProperties());
		if(props.containsKey("database"))
		{
			cacheConfiguration.setDb(Integer.parseInt(props.getProperty("database")));
		}
		else
		{
			cacheConfiguration.setDb((Integer) AccountsConfiguration.REDIS_CLUSTER_DB.getValue());
		}
		if(props.containsKey("maxactive"))
		{
			// The maxactive property sets the idle-connection limit.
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
		// Only the first node range is read, so each node needs at least one range.
		AppResourceProto.CacheCluster.ClusterNode.NodeRange noderange = node.getNodeRange(0);
		cacheConfiguration.setRange(Range.createRange(noderange.getStart(),noderange.getEnd(),null));
		return cacheConfiguration;
	}
	/**
	 * Returns the first Redis node whose range holds the absolute murmur hash of the key, which
	 * spreads keys across nodes. Returns null when no range matches.
	 */
	private static CacheConfiguration getSutableConfigurationForKey(String throttlesKey,String poolName) 
	{
		for(CacheConfiguration c : getCacheConfigurations(poolName))
		{
			long hash = Math.abs(HashUtil.murmurHash(throttlesKey).longValue());
			if(c.isInRange(hash))
			{
				return c;
			}
		}
		return null;
	}
	
	/**
	 * With increment true, returns the count including this request. With false, decrements and
	 * returns the new value, or 0 when no counter exists. Only DEVICE_CODE is handled; other types
	 * log and throw IAMException A102.
	 */
	private static long getCountFromCache(ThrottleRequestName requestType,boolean increment,String throttlesKey) throws IAMException {
		MemCacheKey key=null;
		switch (requestType) {
		case DEVICE_CODE:
			key = MemCacheInternalUtil.getOAuthDeviceCodeGenerationCount(throttlesKey);
			if (increment) {
				String count = MemCacheUtil.get(requestType.memCacheConstants, key);
				if (count == null) {
					// The counter expires one window length after the first request, so the fixed
					// window starts when counting starts.
					MemCacheInternalUtil.putString(requestType.memCacheConstants, key, "1",
							com.zoho.security.dos.Util.getTimeInMillis(requestType.windowLength));
					return 1L;
				} else {
					return MemCacheInternalUtil.increment(MemCacheConstants.OAUTH, key);
				}
			} else {
				String count = MemCacheUtil.get(requestType.memCacheConstants, key);
				return count != null ? MemCacheInternalUtil.decrement(MemCacheConstants.OAUTH, key) : 0;
			}
		default:
			LOGGER.log(Level.SEVERE, "Need to implement the caching for case {0} for dynamic throttling",
					requestType.name());
			throw new IAMException(IAMException.IAMErrorCode.A102);
		}
	}
}
