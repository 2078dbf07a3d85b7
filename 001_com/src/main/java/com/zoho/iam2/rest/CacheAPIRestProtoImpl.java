/*
 * Resolves cache cluster definitions and caches Redis stream and pub/sub node settings that it
 * reads through the AppResource REST layer. getCacheCluster builds a cluster identifier from the
 * cluster name, a data-center or deployment suffix and a read-only-mode suffix, then fetches the
 * cluster together with its nodes and node ranges. Stream configurations and pub/sub nodes are
 * held in two static maps shared by all instances. Each map is loaded from the server on first use
 * and reused until reInitCacheConfigs sets both to null, so the next lookup reloads them.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.CacheAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheAPIRestProtoImpl implements CacheAPI
{
    private static final Logger LOGGER = Logger.getLogger(CacheAPIRestProtoImpl.class.getName());
    
    /**
     * Delegates with no cluster-owning service and no data center, so the identifier is built from
     * clusterName and the configured suffixes alone.
     */
    public AppResourceProto.CacheCluster getCacheCluster(String clusterName, String serviceName) throws IAMException
    {
        return getCacheCluster(clusterName, null, serviceName);
    }


    public AppResourceProto.CacheCluster getCacheCluster(String clusterName, String clusterServiceName, String accessingServiceName) throws IAMException
    {
        return getCacheCluster(clusterName, clusterServiceName, accessingServiceName, null);
    }

    /**
     * The identifier is clusterName + suffix + read-only suffix; for example, clusterName "c1"
     * with data center resolving to "dc" and an empty "ro_mode_pool_suffix_c1" gives "c1_dc", and
     * clusterServiceName "svc" turns it into "svc_c1_dc". A ResourceException goes to
     * Util.throwIAMException, and null is returned only if that helper does not throw.
     */
    public AppResourceProto.CacheCluster getCacheCluster(String clusterName, String clusterServiceName, String accessingServiceName, String dataCenter) throws IAMException
    {
        AppResource.CacheClusterURI uri;
        AppResourceProto.CacheCluster cache = null;
        String cachepoolSuffix=null;
        try 
        {
            if(IAMUtil.isValid(dataCenter))
            {
                // An explicit data center overrides the deployment's "cachepool_suffix"; if it
                // does not resolve, the code falls through to that configured suffix.
                dataCenter = DeploymentSpecificConfiguration.valueOf(dataCenter);
                if(dataCenter != null)
                {
                    cachepoolSuffix = "_" + dataCenter;
                }
                else
                {
                    LOGGER.log(Level.INFO,"Got wrong value for Datacenter : {0}, hence going to take entry from DEP file",dataCenter);
                }
            }
            if(cachepoolSuffix==null)
            {
                cachepoolSuffix = DeploymentSpecificConfiguration.getConfiguration("cachepool_suffix", "");
            }
            String roModeSuffix = AccountsConfiguration.getConfiguration("ro_mode_pool_suffix_"+clusterName, "");
            String identifier = clusterName+cachepoolSuffix+roModeSuffix;
            
            // "AaaServer" (any case) and blank service names are treated as the default owner and
            // get no service prefix.
            if(IAMUtil.isValid(clusterServiceName) && !"AaaServer".equalsIgnoreCase(clusterServiceName))
            {
                uri = AppResource.getCacheClusterURI(clusterServiceName+"_"+identifier);
            }
            else
            {
                uri = AppResource.getCacheClusterURI(identifier);
            }
            // Both sub-resources are requested so the single GET returns the cluster with its node
            // list and node ranges filled in.
            uri.addSubResource(AppResource.RESOURCE.CLUSTERNODE.table());
            uri.addSubResource(AppResource.RESOURCE.NODERANGE.table());
            cache = uri.GET();
        } 
        catch (ResourceException e) 
        {
            Util.throwIAMException(e);
        } 
        return cache;
    }
    
    public String getRedisMessagingPatterns(String serviceName) throws IAMException
    {
        // Yields null when the service has no "messaging.patterns" configuration.
        com.zoho.accounts.AppResourceProto.App.Configuration appconfig = AppConfiguration.getInstance( serviceName ).getConfiguration("messaging.patterns");
        return appconfig==null ? null : appconfig.getConfigValue();
    }
    
    /**
     * Clears both static caches; the following getRedisStreamConfiguration or getPubSubNode call
     * reloads them from the server.
     */
    public static void reInitCacheConfigs()
    {
        redisStreamConfigurations = null;
        pubsubNodes = null;
    }
    
    private static VOMap<VOMap<String>> redisStreamConfigurations = null;
    /**
     * Loads, once, a map of lowercased app name to that app's matching configuration names and
     * values. Only apps holding at least one "redis.streams.size" or block-invalid-unique-ID
     * configuration get an entry. On a ResourceException the warning is logged and the static
     * field keeps its previous value.
     */
    public VOMap<VOMap<String>> _getAllStreamConfigurations() throws IAMException
    {
        VOMap<VOMap<String>> temp = new VOMap();
        try
        {
            if(redisStreamConfigurations==null)
            {
                Criteria crit = new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_NAME, "redis.streams.size").or(new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_NAME, AccountsConfiguration.BLOCK_INVALID_UNIQUEID.getConfigName()));
                AppResourceProto.App[] apps = (AppResourceProto.App[])AppResource.getAppURI().addSubResource(AppResource.RESOURCE.CONFIGURATION.table(), crit).GETS();
                if(apps!=null && apps.length > 0)
                {
                    for(AppResourceProto.App app : apps)
                    {
                        String appName = app.getAppName().toLowerCase();
                        if(app.getConfigurationCount() > 0)
                        {
                            temp.put(appName, new VOMap());
                            for(AppResourceProto.App.Configuration conf : app.getConfigurationList())
                            {
                                temp.get(appName).put(conf.getConfigName(), AppConfiguration.checkConfigValue(conf));
                            }
                        }
                    }
                }
                // Published only after the whole map is built, so readers never see a partly
                // filled map.
                redisStreamConfigurations = temp;
            }
        }
        catch (ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Exception when fetching service confs", e);
        }
        return redisStreamConfigurations;
    }

    @Override
    public String getRedisStreamConfiguration(String serviceName, String configName, String defaultValue) throws IAMException {
        if(IAMUtil.isValid(serviceName))
        {
            if(redisStreamConfigurations==null)
            {
                redisStreamConfigurations =  _getAllStreamConfigurations();
            }
            if(redisStreamConfigurations.containsKey(serviceName))
            {
                String val = redisStreamConfigurations.get(serviceName).get(configName);
                return val==null ? defaultValue : val;
            }
        }
        return defaultValue;
        
    }
    
    private static VOMap<String> pubsubNodes = null;
    /**
     * Builds a map from app name to its "pubsub.node.name" value. Each app is stored under
     * lowercase, original and uppercase spellings of its name. On a ResourceException the field
     * stays null.
     */
    public VOMap<String> _getPubSubNodes() throws IAMException
    {
        if(pubsubNodes == null)
        {
            VOMap<String> temp = new VOMap();
            try
            {
                AppResourceProto.App.Configuration[] confs  =(AppResourceProto.App.Configuration[])AppResource.getConfigurationURI("_@DOUBLE_SLASH@", "pubsub.node.name").GETS();
                if(confs != null)
                {
                    for(AppResourceProto.App.Configuration conf : confs)
                    {
                        String confVal = AppConfiguration.checkConfigValue(conf);
                        String appName = conf.getParent().getAppName();
                        temp.put(appName.toLowerCase(), confVal);
                        temp.put(appName, confVal);
                        temp.put(appName.toUpperCase(), confVal);
                    }
                }
                pubsubNodes = temp;
            }
            catch (ResourceException re)
            {
                LOGGER.log(Level.WARNING, "Exception when fetching pubsub confs", re);
            }
        }
        return pubsubNodes;
    }

    /**
     * Uses a check-lock-check pattern, so concurrent first calls with the same service name load
     * the node map only once. The lookup lowercases the name, which matches the lowercase key
     * stored for every app.
     */
    public String getPubSubNode(String serviceName) throws IAMException 
    {
        if(IAMUtil.isValid(serviceName))
        {
            if(pubsubNodes == null)
            {
                synchronized(serviceName.intern())
                {
                    if(pubsubNodes == null)
                    {
                        pubsubNodes = _getPubSubNodes();
                    }
                }
            }
            return pubsubNodes.get(serviceName.toLowerCase());
        }
        return null;
    }
}
