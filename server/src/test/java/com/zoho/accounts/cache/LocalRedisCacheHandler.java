package com.zoho.accounts.cache;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.zoho.iam.cache.CacheHandler;

/** Every cache pool of the tests in one database of the Redis server on this machine. */
public class LocalRedisCacheHandler extends CacheHandler {

	private final int database;

	public LocalRedisCacheHandler(int database) {
		this.database = database;
	}

	@Override
	public JSONObject getCacheCluster(String serviceName, String poolName, String deployment) {
		// Each call builds a single cluster node whose cache properties select the database; for
		// example, 12 gives "database=12".
		return new JSONObject("{\"clusterNode\":[{\"server_ip_port\":\"127.0.0.1:6379\",\"cache_properties\":\"database=" + database + "\"}]}"); //No I18N
	}

	@Override
	public String getCurrentDeployment() {
		return null;
	}

	@Override
	public boolean isInstrumentationEnabled() {
		return false;
	}

	@Override
	public Map<String, String> getCacheHandlers() {
		return null;
	}

	@Override
	public String getNodeName(String cluster, List<String> nodes, String shardName) {
		return null;
	}
}
