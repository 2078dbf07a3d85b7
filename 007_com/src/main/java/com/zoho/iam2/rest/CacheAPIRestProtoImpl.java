/*
 * Looks up cache cluster definitions in the app resource store for a deployment and prepares them
 * for the calling service. It attaches per-deployment auth credentials and, when enabled, overlays
 * service-level node properties. It also serves lazily filled lookups of stream configurations,
 * pub/sub node names and pool names. These lookups, and the auth map, live in static fields shared
 * by every instance; reInitCacheConfigs resets them so the next call reads the store again.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.CacheDeprecatedAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResource.CacheClusterURI;
import com.zoho.accounts.AppResource.RESOURCE;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.AppResourceProto.App.Configuration;
import com.zoho.accounts.AppResourceProto.CacheCluster;
import com.zoho.accounts.cache.IAMCacheClusterNode;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheConstants.RedisAuth;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class contains the implementation of the CacheAPI.
 */

public class CacheAPIRestProtoImpl implements CacheDeprecatedAPI {
    
	private static final Logger LOGGER = Logger.getLogger(CacheAPIRestProtoImpl.class.getName());
	
	/**
	 * Flag read from the configuration of the service that owns the cluster; only when it parses
	 * as true does getServiceSpecificCacheCluster overlay the accessing service's properties onto
	 * the nodes.
	 */
	private static final String ENABLE_SERVICE_SPECIFIC_CACHE_POOL = "enable.service.specific.cache.pool";

    /**
     * A null serviceToBeCached makes the four-argument overload fetch the AaaServer-owned cluster.
     */
    @Override
    public AppResourceProto.CacheCluster getCacheCluster(String clusterName, String serviceName) throws IAMException {
        return getCacheCluster(clusterName, null, serviceName);
    }
    @Override
    public AppResourceProto.CacheCluster getCacheCluster(String clusterName, String serviceToBeCached, String serviceName) throws IAMException {
        return getCacheCluster(clusterName, serviceToBeCached, serviceName, null);

    }
    /**
     * Resolves the deployment, builds the cluster identifier, fetches the cluster with its nodes
     * and ranges, then decides which service owns and which service accesses it. Credentials and
     * service-specific node properties are layered on only when the fetch returned a cluster;
     * otherwise null is returned.
     */
    @Override
    public AppResourceProto.CacheCluster getCacheCluster(String clusterName, String serviceToBeCached, String serviceName, String dataCenter) throws IAMException{
        AppResourceProto.CacheCluster cache = null;
        String cachepoolSuffix = "";
        try {
    		String dep = null;
    		// A null or unrecognised dataCenter falls back to the current deployment, so dep is
    		// null only if that lookup returns null.
    		if(dataCenter !=null ) {
    			if(DeploymentSpecificConfiguration.isValidDeployment(dataCenter)) {
    				dep = dataCenter;
    			}else {
    				LOGGER.log(Level.INFO, "Invalid value other than possible deploymnet: {0}, hence going with IAM Deployment", dataCenter);
    				dep = IAMProxy.getDeploymentName();
    			}
    		}else {
    			LOGGER.log(Level.INFO, "Got null for Datacenter : {0}, hence going with IAM Deployment", dataCenter);
    			dep = IAMProxy.getDeploymentName();
    		}

    		// The deployment suffix is added only in production, e.g. cluster "P" with dep "d"
    		// gives identifier "P_d"; outside production the identifier is just "P".
    		if(dep != null && Util.isProduction())
    			cachepoolSuffix = cachepoolSuffix+"_"+dep;
    		
            String identifier = clusterName + cachepoolSuffix ;
            CacheClusterURI uri = null;
            // A service other than AaaServer prefixes the identifier, e.g. "S_P_d". Otherwise the
            // plain identifier is used and serviceToBeCached is set to AaaServer so the auth
            // lookup below reads AaaServer's configuration.
            if (IAMUtil.isValid(serviceToBeCached) && !"AaaServer".equalsIgnoreCase(serviceToBeCached)) {
                uri = AppResource.getCacheClusterURI(serviceToBeCached + "_" + identifier);
            } 
            else {
                uri = AppResource.getCacheClusterURI(identifier);
                serviceToBeCached = "AaaServer";
            }
            // Both sub-resources must be requested so the returned cluster carries its node list,
            // which getServiceSpecificCacheCluster reads.
            uri.addSubResource(RESOURCE.CLUSTERNODE.table());
            uri.addSubResource(RESOURCE.NODERANGE.table());
            cache = uri.GET();
            if (cache != null) {
            	// For these pools the credentials are read from the ZohoContacts service's
            	// configuration, whatever the service named in the request.
            	if(clusterName.equalsIgnoreCase(MemCacheConstants.CONTACTS.getPoolName()) || clusterName.equals(MemCacheConstants.CONTACTS_SORTEDSET.getPoolName())
            			|| clusterName.equals(MemCacheConstants.ZC_CACHE_POOL.getPoolName()) || clusterName.equals(MemCacheConstants.ZC_PHOTO.getPoolName())) {
            		serviceToBeCached = "ZohoContacts";
            	}
            	// For the stats pool the accessor is treated as AaaServer, so it gets owner
            	// credentials only when AaaServer also owns the cluster.
            	if (clusterName.equalsIgnoreCase(MemCacheConstants.STATSPOOL.getPoolName())){
            		serviceName = "AaaServer";
            	}
            	 //we are using write config for the below flow
            	if(serviceName != null && !serviceName.equalsIgnoreCase(serviceToBeCached)) {
            		String configName = serviceName.toLowerCase()+"."+clusterName.toLowerCase()+".writecache";
                	if("true".equals(AppConfiguration.getConfiguration(serviceToBeCached, configName, null))){
                		serviceName = serviceToBeCached;
                	}
            	}
        		VOMap<String> redisAuthMap = getRedisAuthMap(serviceToBeCached, serviceName, dep != null ? dep : IAMProxy.getDeploymentName());
        		// An empty map means auth is disabled or no entries exist for this deployment, so
        		// the cluster is left as fetched.
        		if(!redisAuthMap.isEmpty()){
        			String userName = redisAuthMap.get(RedisAuth.AUTH_USER.getConfigName());
        			String pwd = redisAuthMap.get(RedisAuth.AUTH_PASS.getConfigName());
        			// Credentials travel in the sync cluster name as "user:@:pwd", or
        			// "user:@:pwd:@:h" when a hyper-auth value exists; the sync flags are set
        			// alongside.
        			String data = userName+":@:"+pwd;
        			String hyperAuth = redisAuthMap.get(RedisAuth.HYPER_AUTH_PROP.getConfigName());
        			if(hyperAuth != null) {
        				data = data + ":@:" + hyperAuth;
        			}
        			// The fetched message is copied into a builder because built protobuf messages
        			// cannot be changed in place.
        			CacheCluster.Builder builder = AppResourceProto.CacheCluster.newBuilder().mergeFrom(cache);
    	            builder.setIsSyncEnabled(false); 
    	            builder.setIsSyncEnabledForGet(true);
    	            builder.setSyncClusterName(data);
    	            cache = builder.build();
        		}

        		cache = getServiceSpecificCacheCluster(clusterName, serviceToBeCached, serviceName, 
        				dep != null ? dep : IAMProxy.getDeploymentName(), cache);
            }
        } catch (ResourceException e) {
            // Store failures are handed to the shared utility so the caller sees the declared
            // IAMException type.
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
        }

        return cache;
        
    }

    @Override
    public String getRedisMessagingPatterns(String serviceName) throws IAMException {
        // Returns the service's "messaging.patterns" value, or null when the service has no such
        // configuration.
        AppResourceProto.App.Configuration appconfig = AppConfiguration.getInstance(serviceName).getConfiguration("messaging.patterns");
        return appconfig == null ? null : appconfig.getConfigValue();
    }
    
    
    /**
     * Clears the shared caches so the next lookups reload them. The auth map is replaced with an
     * empty map rather than null because getRedisAuthMap uses it without a null check. Pool names
     * are kept because they come from the enum.
     */
    public static void reInitCacheConfigs(){
    	redisStreamConfigurations = null;
    	pubsubNodes = null;
    	redisAuthMap = new VOMap<VOMap<String>>();
    }

    /**
     * Lowercased app name to (config name to value); stays null until a fetch succeeds.
     */
    private static VOMap<VOMap<String>> redisStreamConfigurations = null;
    @Override
    public VOMap<VOMap<String>> _getAllStreamConfigurations() throws IAMException {
        // Fetches only the two named configurations across all apps; an app gets an entry only if
        // it has at least one match. On a store error the failure is logged and the previous cache
        // is returned, which is null if nothing was ever loaded.
        VOMap<VOMap<String>> temp = new VOMap<VOMap<String>>();

        if (redisStreamConfigurations == null) {
            try {
                Criteria crit = new Criteria(RESOURCE.CONFIGURATION.CONFIG_NAME, "redis.streams.size").or(new Criteria(RESOURCE.CONFIGURATION.CONFIG_NAME, AccountsConfiguration.BLOCK_INVALID_UNIQUEID.getConfigName()));
                App[] apps = AppResource.getAppURI().addSubResource(RESOURCE.CONFIGURATION.table(), crit).GETS();
                if (apps != null && apps.length > 0) {
                    for (App app : apps) {
                        String appName = app.getAppName().toLowerCase();
                        if (app.getConfigurationCount() > 0) {
                            temp.put(appName, new VOMap<String>());
                            for (Configuration conf : app.getConfigurationList()) {
                                temp.get(appName).put(conf.getConfigName(), AppConfiguration.checkConfigValue(conf));
                            }
                        }
                    }
                }
                redisStreamConfigurations = temp;
            } catch (ResourceException e) {
            	LOGGER.log(Level.WARNING, "Exception when fetching service confs", e);
            }
        }

        return redisStreamConfigurations;
    }

    /**
     * When the current request names a service, that name, lowercased, replaces the argument.
     * Otherwise the argument is used as given, and since cache keys are lowercased, it matches
     * only if it is lowercase. A missing service or config name yields defaultValue.
     */
    public String getRedisStreamConfiguration(String serviceName, String configName, String defaultValue) throws IAMException {
        if (IAMUtil.isValid(serviceName)) {
			if(InvokerUtil.getRequestServiceName() != null) {
				serviceName = InvokerUtil.getRequestServiceName().toLowerCase();
			}
            if (redisStreamConfigurations == null) {
                redisStreamConfigurations = _getAllStreamConfigurations();
            }

            if (redisStreamConfigurations.containsKey(serviceName)) {
                String val = redisStreamConfigurations.get(serviceName).get(configName);
                return ( val == null ? defaultValue : val );
            }
        }

        return defaultValue;
    }

    /**
     * App name to pub/sub node value, filled once by _getPubSubNodes; null until a fetch succeeds.
     */
    private static VOMap<String> pubsubNodes = null;
    @Override
    public VOMap<String> _getPubSubNodes() throws IAMException {
        if(pubsubNodes == null) {
            VOMap<String> temp = new VOMap<String>();
            try {
                // Reads the "pubsub.node.name" configuration for every app that defines it; each
                // entry's parent gives the app name.
                AppResourceProto.App.Configuration[] confs = AppResource.getConfigurationURI("_@DOUBLE_SLASH@", "pubsub.node.name").GETS();
                if (confs != null) {
                    for (AppResourceProto.App.Configuration conf : confs) {
                        String confVal = AppConfiguration.checkConfigValue(conf);
                        String appName = conf.getParent().getAppName();
                        // Store the node under several cases of the app name.
                        temp.put(appName.toLowerCase(), confVal);
                        temp.put(appName, confVal);
                        temp.put(appName.toUpperCase(), confVal);
                    }
                }
                pubsubNodes = temp;
            } catch(ResourceException re) {
                LOGGER.log(Level.WARNING, "Exception when fetching pubsub confs", re);
            }
        }

        return pubsubNodes;
    }

    /**
     * Loads the map on first use and checks again inside the lock so two threads asking for the
     * same service name do not both fetch. The lookup is by lowercased name, which _getPubSubNodes
     * always stores.
     */
    public String getPubSubNode(String serviceName) throws IAMException {
        if(IAMUtil.isValid(serviceName)) {
            if(pubsubNodes == null) {
                synchronized(serviceName.intern()) {
                    if(pubsubNodes == null) {
                        pubsubNodes = _getPubSubNodes();
                    }
                }
            }
            return pubsubNodes.get(serviceName.toLowerCase());
        }

        return null;
    }

	/**
	 * Enum constant name to its pool name, built once from MemCacheConstants and left untouched by
	 * reInitCacheConfigs.
	 */
	private static VOMap<String> cachePoolNames = null;
    public VOMap<String> _getActualPoolNames() throws IAMException {
        if(cachePoolNames == null) {
        	VOMap<String> temp = new VOMap<String>();
        	for(MemCacheConstants mc : MemCacheConstants.values()) {
        		temp.put(mc.name(), mc.getPoolName());
        	}
        	cachePoolNames = temp;
        }

        return cachePoolNames;
    }

    /**
     * Cluster-owning service name, exactly as passed, to its auth entries keyed by lowercased
     * config name. An entry is stored even when empty, so a service with auth disabled is not
     * re-read until reInitCacheConfigs.
     */
    private static VOMap<VOMap<String>> redisAuthMap = new VOMap<VOMap<String>>();
    @Override
    public VOMap<String> getRedisAuthMap(String clusterServiceName, String accessingServiceName, String deployment){
    	
    	if(!IAMUtil.isValid(clusterServiceName))
    		clusterServiceName = "AaaServer";
    	
    	boolean isAgent = false;
    	if(!clusterServiceName.equalsIgnoreCase(accessingServiceName))
    		isAgent=true;
    	
    	if(!redisAuthMap.containsKey(clusterServiceName)){
    		VOMap<String> temp = new VOMap<String>();
    		AppConfiguration configs = AppConfiguration.getInstance(clusterServiceName);
    		// Entries are collected only when the owner's auth-enabled configuration is "true";
    		// otherwise an empty map is cached.
    		if(configs != null && "true".equalsIgnoreCase(configs.getValue(RedisAuth.AUTH_ENABLED.getConfigName(), RedisAuth.AUTH_ENABLED.getDefaultValue()))){
    			Map<String, Configuration> configMap = configs.getAllConfigurations();
    			// Keeps every config whose name ends with one of the five auth suffixes, so
    			// deployment-prefixed names such as "d_" plus the user suffix are all kept.
    			for(String configName : configMap.keySet()){
    				if(configName.endsWith(RedisAuth.AUTH_USER.getConfigName())){
    					temp.put(configName.toLowerCase(), configs.getValue(configName, RedisAuth.AUTH_USER.getDefaultValue()));
    				}
    				else if(configName.endsWith(RedisAuth.AUTH_PASS.getConfigName())){
    					temp.put(configName.toLowerCase(), configs.getValue(configName, RedisAuth.AUTH_PASS.getDefaultValue()));
    				}
    				else if(configName.endsWith(RedisAuth.AUTH_AGENT_USER.getConfigName())){
    					temp.put(configName.toLowerCase(), configs.getValue(configName, RedisAuth.AUTH_AGENT_USER.getDefaultValue()));
    				}
    				else if(configName.endsWith(RedisAuth.AUTH_AGENT_PASS.getConfigName())){
    					temp.put(configName.toLowerCase(), configs.getValue(configName, RedisAuth.AUTH_AGENT_PASS.getDefaultValue()));
    				}
					else if (configName.endsWith(RedisAuth.HYPER_AUTH_PROP.getConfigName())) {
						temp.put(configName.toLowerCase(), configs.getValue(configName, RedisAuth.HYPER_AUTH_PROP.getDefaultValue()));
					}
    			}
    		}
    		redisAuthMap.put(clusterServiceName, temp);
    	}
    	
    	VOMap<String> serviceMap = redisAuthMap.get(clusterServiceName);
    	VOMap<String> response = new VOMap<String>();
    	
    	// Keys are rebuilt as deployment + "_" + suffix, lowercased, matching how entries were
    	// stored; deployment "D" looks up "d_" plus each suffix.
    	if(!serviceMap.isEmpty() && deployment != null){
    		String userKey = (deployment +"_"+RedisAuth.AUTH_USER.getConfigName()).toLowerCase();
            String passKey = (deployment +"_"+RedisAuth.AUTH_PASS.getConfigName()).toLowerCase();
            String agentKey = (deployment +"_"+RedisAuth.AUTH_AGENT_USER.getConfigName()).toLowerCase();
            String agentPassKey = (deployment +"_"+RedisAuth.AUTH_AGENT_PASS.getConfigName()).toLowerCase();
			String hyperAuth = (deployment + "_" + RedisAuth.HYPER_AUTH_PROP.getConfigName()).toLowerCase();
    		
    		// An agent gets credentials only if an agent password exists for the deployment;
    		// without one, no user or password is returned.
    		if(isAgent){
    			if(serviceMap.containsKey(agentPassKey)){
    				String encryptedPwd = serviceMap.get(agentPassKey);
    				try {
    					response.put(RedisAuth.AUTH_USER.getConfigName(), serviceMap.get(agentKey));
						response.put(RedisAuth.AUTH_PASS.getConfigName(), encryptedPwd);
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Exception while processing agent auth hence switching to default user", e);
						response.put(RedisAuth.AUTH_USER.getConfigName(), RedisAuth.AUTH_AGENT_USER.getDefaultValue());
						response.put(RedisAuth.AUTH_PASS.getConfigName(), RedisAuth.AUTH_AGENT_PASS.getDefaultValue());
					}
    			}
    		}
    		else if(serviceMap.containsKey(passKey)){
    			String encryptedPwd = serviceMap.get(passKey);
    			try {
    				response.put(RedisAuth.AUTH_USER.getConfigName(), serviceMap.get(userKey));
					response.put(RedisAuth.AUTH_PASS.getConfigName(), encryptedPwd);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while processing agent auth hence switching to default user", e);
					response.put(RedisAuth.AUTH_USER.getConfigName(), RedisAuth.AUTH_USER.getDefaultValue());
					response.put(RedisAuth.AUTH_PASS.getConfigName(), RedisAuth.AUTH_PASS.getDefaultValue());
				}
    		}

			// The hyper-auth value is added for agents and owners alike, independent of the
			// credentials above.
			if (serviceMap.containsKey(hyperAuth)) {
				try {
					response.put(RedisAuth.HYPER_AUTH_PROP.getConfigName(), serviceMap.get(hyperAuth));
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while processing hyper auth hence switching to default user", e);
				}
			}
    	}
    	return response;
    }

	/**
	 * Rebuilds the cluster with the accessing service's properties merged into every node. The
	 * properties come from the accessing service's configuration, e.g. deployment "d", owner "S",
	 * cluster "P" gives "d_s.p.cache.properties". Any missing input, a disabled flag, absent
	 * properties or no nodes returns the cluster unchanged.
	 */
	private CacheCluster getServiceSpecificCacheCluster(String clusterName, String clusterServiceName, String accessingServiceName,
			String deployment, CacheCluster cache) {

		if(!IAMUtil.isValid(clusterName) || !IAMUtil.isValid(clusterServiceName) || !IAMUtil.isValid(accessingServiceName)
				|| !IAMUtil.isValid(deployment) || cache == null) {
			//Since cache nodes properties and clusterName not available
			return cache;
		}
		
		boolean isEnabled = Boolean.parseBoolean(
				AppConfiguration.getConfiguration(clusterServiceName, ENABLE_SERVICE_SPECIFIC_CACHE_POOL, "false"));
		if (!isEnabled) {
			return cache;
		}
		String configName = deployment + "_" + clusterServiceName + "." + clusterName + ".cache.properties";
		String serviceLevelProps = AppConfiguration.getConfiguration(accessingServiceName, configName.toLowerCase(),
				null);

		if (serviceLevelProps == null || serviceLevelProps.isEmpty()) {
			//Since cache properties are not available
			return cache;
		}

		List<CacheCluster.ClusterNode> clusterNodeList = cache.getClusterNodeList();
		if (clusterNodeList == null || clusterNodeList.size() == 0) {
			//Since cluster node list is null or empty
			return cache;
		}

		Properties cacheProps = IAMCacheClusterNode.toProps(serviceLevelProps);
		CacheCluster.Builder cacheBuilder = CacheCluster.newBuilder(cache);
		// Nodes are cleared and re-added in their original order, so the node count and order stay
		// the same.
		cacheBuilder.clearClusterNode();
		for (CacheCluster.ClusterNode clusterNode : clusterNodeList) {
			String props = clusterNode.getCacheProperties();
			Properties nodeLevelProps = IAMCacheClusterNode.toProps(props);
			// Service-level values overwrite node-level ones with the same key; for example, node
			// b=2 and service b=9 gives b=9, while node-only keys survive.
			nodeLevelProps.putAll(cacheProps);
			String cacheProperties  = IAMCacheClusterNode.getPropertiesAsString(nodeLevelProps);
			
			CacheCluster.ClusterNode tempNode = CacheCluster.ClusterNode.newBuilder(clusterNode)
					.setCacheProperties(cacheProperties).build();
			cacheBuilder.addClusterNode(tempNode);
		}
		return cacheBuilder.build();
	}

}
