/*
 * Declares the calls for reading service-wide configuration, such as services, roles, cache
 * clusters, geo data, stream and pub/sub settings, launcher info and id ranges, plus a few
 * updates. It extends ServiceAPIAgentCache. Most methods report failure by throwing IAMException.
 * Annotations mark which calls use the proxy's thread-local store and which carry an access role
 * configuration.
 */
package com.adventnet.iam;

import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.ZIDRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ServiceAPI extends ServiceAPIAgentCache
{
    Collection<Service> _getAllServices();
    
    @IAMProxy.ProxyThreadLocalStore
    Collection<Role> getRoles(int serviceType);

    ArrayList<Service> getAllServicesByOrder();

    VO getSystemConfiguration(String tableName) throws IAMException;

    ArrayList<AppResourceProto.App.Configuration> getAccountsConfigurations() throws IAMException;


    String getL7IPsConfiguration() throws IAMException;


    /**
     * The three overloads narrow the lookup step by step, adding first a cluster and then a route
     * to the app and service.
     */
    @IAMProxy.ProxyThreadLocalStore
    AppResourceProto.CacheCluster getCacheCluster(String app, String service) throws IAMException;
    @IAMProxy.ProxyThreadLocalStore
    AppResourceProto.CacheCluster getCacheCluster(String app, String service, String cluster) throws IAMException;
    @IAMProxy.ProxyThreadLocalStore
    AppResourceProto.CacheCluster getCacheCluster(String app, String service, String cluster, String route) throws IAMException;

    String getAgentCacheExcludeMethods(String app, String env) throws IAMException;
    
    Collection<Role> getAllRoles();

    boolean updateAccountsBuildLabelofService(String serviceName, String buildType, String buildLabel) throws IAMException;

    String getServicePublicKey(String app, String env) throws IAMException;

    ArrayList<VO> _getGeoCodeDetailsData(String filterType, IAMGeoDetails.GEOType type);

    Collection<Role> getAllServiceRoles(String serviceName, int type) throws IAMException;

    VO getFriewallSystemConfiguration(String tableName) throws IAMException;

    List<AppResourceProto.App.AppAllowedMethods> _getAppAllowedMethods(String apptype) throws IAMException;
    
    String getRedisMessagingPatterns(String serviceName) throws IAMException;

    VOMap<VOMap<String>> _getAllStreamConfigurations() throws IAMException;

    boolean validateServiceAllowedMethods(String serviceName, boolean isLive);

    VOMap<String> _getPubSubNodes() throws IAMException;

    SwitchService getSwitchService(String  serviceName, String eventType);

    /**
     * Uses role "restrict" with validateACL set to false, while the two launcher methods below
     * give only the role.
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", validateACL = false)
    VOMap<ZIDRange> getUniqueIdRanges() throws IAMException;

    @IAMAPIAccessHandler.RoleConfig("restrict")
    Map<String, LauncherInfo> _getAllLauncherInfo() throws IAMException;

    @IAMAPIAccessHandler.RoleConfig("restrict")
    boolean updateLauncherInfo(String hostName, LauncherInfo launcherInfo) throws IAMException;

	/**
	 * Unlike most members here, this and the next two methods declare no checked exception.
	 */
	public int getRoleId(String roleName);

	public String getRoleIds(String[] roles, int serviceId);

	public String getSwitchServiceURL(String serviceName, String apiSwitchingService);
}
