package com.zoho.iam.cache;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the program gives the cache clusters: where a pool's cluster is, this deployment, the
 * handlers of the pools and the node that holds a shard.
 */
public abstract class CacheHandler {

	/** The cluster of the service's pool in the deployment, or null. */
	public abstract JSONObject getCacheCluster(String serviceName, String poolName, String deployment);

	public abstract String getCurrentDeployment();

	public abstract boolean isInstrumentationEnabled();

	/** The handler class of each pool, by pool name, or null. */
	public abstract Map<String, String> getCacheHandlers();

	/** The node of the cluster that holds the shard, or null to leave the choice to the caller. */
	public abstract String getNodeName(String cluster, List<String> nodes, String shardName);
}
