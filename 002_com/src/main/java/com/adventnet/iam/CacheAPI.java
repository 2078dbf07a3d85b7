package com.adventnet.iam;

import com.zoho.accounts.AppResourceProto;

/**
 * Extends CacheAPIAgentCache, so every implementation must also supply the stream and pub/sub
 * lookups declared there.
 */
public interface CacheAPI extends CacheAPIAgentCache
{

    /**
     *
     * Returns one of the active cluster configuration for specified zone
     *
     * @param cachename name of cache
     * @param zone
     *
     * @return returns an object of type
     * <code>com.zoho.accounts.AppResourceProto.CacheCluster</code>
     *
     * @exception IAMException Generic error code
     * @see com.zoho.accounts.AppResourceProto.CacheCluster
     *
     */
    @IAMProxy.ProxyThreadLocalStore
    public AppResourceProto.CacheCluster getCacheCluster(String cachename, String zone) throws IAMException;

    /**
     * Each getCacheCluster overload carries its own ProxyThreadLocalStore annotation. A new
     * overload gets it only if it is written on that overload too.
     */
    @IAMProxy.ProxyThreadLocalStore
    public AppResourceProto.CacheCluster getCacheCluster(String cachename, String zone, String service) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    public AppResourceProto.CacheCluster getCacheCluster(String cachename, String zone, String service, String userService) throws IAMException;

    /**
     * The methods from here on carry no ProxyThreadLocalStore annotation, unlike the
     * getCacheCluster overloads above.
     */
    public String getRedisMessagingPatterns(String zone) throws IAMException;

    public VOMap<VOMap<String>> _getAllStreamConfigurations() throws IAMException;

    public VOMap<String> _getPubSubNodes() throws IAMException;

    public VOMap<String> _getActualPoolNames() throws IAMException;

    public VOMap<String> getRedisAuthMap(String clusterServiceName, String accessingServiceName, String deployment);
}
