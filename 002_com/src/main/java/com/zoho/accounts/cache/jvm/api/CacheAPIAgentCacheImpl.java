/*
 * Keeps JVM-wide maps of stream configurations and pub-sub nodes, loaded from the cache API on
 * first use. clearCacheConfigs drops both maps so that the next call reloads them.
 */
package com.zoho.accounts.cache.jvm.api;

import com.adventnet.iam.CacheAPIAgentCache;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VOMap;

public class CacheAPIAgentCacheImpl implements CacheAPIAgentCache {
	
	/**
	 * Outer key is the lowercased service name; the inner map goes from config name to value.
	 */
	private static VOMap<VOMap<String>> redisStreamConfigurations = null;

	@Override
	public String getRedisStreamConfiguration(String serviceName, String configName, String defaultValue) throws IAMException {
		if(IAMUtil.isValid(serviceName)) {
			serviceName = serviceName.toLowerCase();
			if(redisStreamConfigurations == null) {
				redisStreamConfigurations = IAMProxy._getIAMInstance().getCacheAPI()._getAllStreamConfigurations();
			}
			if(redisStreamConfigurations != null && redisStreamConfigurations.containsKey(serviceName)) {
				 String val = redisStreamConfigurations.get(serviceName).get(configName);
				 // A service that is known but has no value for configName also gets the default.
				 return val == null? defaultValue : val;
			}
		}
		return defaultValue;
	}

	public static void clearCacheConfigs() {
		redisStreamConfigurations = null;
		pubsubNodes = null;
	}

	private static VOMap<String> pubsubNodes = null;
	
	@Override
	public String getPubSubNode(String serviceName) throws IAMException {
		if(IAMUtil.isValid(serviceName)) {
			if(pubsubNodes == null) {
				// The null check is repeated inside the lock so that a thread that waited does not
				// load again.
				synchronized(serviceName.intern()) {
					if(pubsubNodes == null) {
						pubsubNodes = IAMProxy._getIAMInstance().getCacheAPI()._getPubSubNodes();
					}
				}
			}
			// Lookup uses the lowercased name, matching how node entries are keyed here.
			return pubsubNodes.get(serviceName.toLowerCase());
		}
		return null;
	}
}
