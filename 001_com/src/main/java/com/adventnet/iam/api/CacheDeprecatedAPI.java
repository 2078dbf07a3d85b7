package com.adventnet.iam.api;

import com.adventnet.iam.CacheAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AppResourceProto;

public interface CacheDeprecatedAPI extends CacheAPI
{
	/**
	 * This API is deprecated.
	 */
	@IAMProxy.ProxyThreadLocalStore
	@Deprecated
	public AppResourceProto.CacheCluster getCacheCluster(String clusterName, String resType) throws IAMException;

	/**
	 * This API is deprecated.
	 */
	@IAMProxy.ProxyThreadLocalStore
	@Deprecated
	public AppResourceProto.CacheCluster getCacheCluster(String clusterName, String resType, String region) throws IAMException;

	/**
	 * @param clusterName - Name of the cluster for which the cache connection detail is acquired.
	 * @param cacheType - Type of the cache persistence.
	 * @param penv - Pod environment of the resource.
	 * @return map of the redis connection details.
	 */
	public VOMap<String> getRedisAuthMap(String clusterName, String cacheType, String penv);
}
