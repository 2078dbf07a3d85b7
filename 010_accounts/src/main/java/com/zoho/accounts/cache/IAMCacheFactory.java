package com.zoho.accounts.cache;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.cache.framework.CacheHandlerImpl;
import com.zoho.accounts.cache.impl.IAMRedisClusterNode;
import com.zoho.iam.cache.CacheHandler;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cache of each pool: built on first use from the cluster that the cache handler names for the
 * pool, then kept until cleared. A pool is served by the first enabled node of its cluster.
 */
public class IAMCacheFactory {

	private static final Logger LOGGER = Logger.getLogger(IAMCacheFactory.class.getName());

	/** The service that owns the accounts pools. */
	private static final String ACCOUNTS_CACHE_SERVICE = "AaaServer"; //No I18N

	public enum CacheType {
		REDIS;
	}

	private static final Map<String, IAMCacheClusterNode> CACHES = new ConcurrentHashMap<>();
	private static volatile CacheHandler cacheHandler = new CacheHandlerImpl();

	public static void setCacheHandler(CacheHandler handler) {
		cacheHandler = handler;
	}

	public static CacheHandler getCacheHandler() {
		return cacheHandler;
	}

	/**
	 * The cache of the pool. A pool with no cluster gives null when nullIfAbsent is set, else
	 * CACHE_NOT_INITED.
	 */
	public static IAMCacheClusterNode getCache(String poolName, boolean nullIfAbsent) throws IAMException {
		IAMCacheClusterNode cache = CACHES.get(poolName);
		if (cache == null) {
			synchronized (CACHES) {
				cache = CACHES.get(poolName);
				if (cache == null) {
					cache = createCache(poolName);
					if (cache != null) {
						CACHES.put(poolName, cache);
					}
				}
			}
		}
		if (cache == null && !nullIfAbsent) {
			throw new IAMException(IAMException.IAMErrorCode.CACHE_NOT_INITED, "Cache pool " + poolName + " is not configured"); //No I18N
		}
		return cache;
	}

	/**
	 * Closes the pool's cache, so the next use builds it again from the handler.
	 */
	public static void clearCache(String poolName) {
		IAMCacheClusterNode cache = CACHES.remove(poolName);
		if (cache != null) {
			cache.destroy();
		}
	}

	private static IAMCacheClusterNode createCache(String poolName) {
		CacheHandler handler = cacheHandler;
		JSONObject cluster = handler == null ? null : handler.getCacheCluster(ACCOUNTS_CACHE_SERVICE, poolName, handler.getCurrentDeployment());
		if (cluster == null) {
			return null;
		}
		JSONArray nodes = cluster.optJSONArray("clusterNode"); //No I18N
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			if (!node.optBoolean("is_enabled", true)) { //No I18N
				continue;
			}
			String hostPort = node.getString("server_ip_port"); //No I18N
			int sep = hostPort.lastIndexOf(':');
			Properties props = IAMCacheClusterNode.toProps(node.optString("cache_properties")); //No I18N
			for (IAMCacheClusterNode.PoolProperties prop : IAMCacheClusterNode.PoolProperties.values()) {
				if (prop != IAMCacheClusterNode.PoolProperties.AUTH_CRED && !props.containsKey(prop.getPropName())) {
					props.setProperty(prop.getPropName(), prop.getPropValue());
				}
			}
			String nodeName = node.optString("node_name", hostPort); //No I18N
			LOGGER.log(Level.INFO, "Cache pool {0} served by node {1} at {2}", new Object[]{poolName, nodeName, hostPort}); //No I18N
			return new IAMRedisClusterNode(poolName, nodeName, hostPort.substring(0, sep), Integer.parseInt(hostPort.substring(sep + 1)), props);
		}
		return null;
	}
}
