/*
 * Supplies the cache framework with its settings. getCacheCluster asks the IAM service API for the
 * CacheCluster proto matching pool, target service, this service's name and deployment, and
 * returns it as JSON. The instrumentation flag comes from configuration and defaults to false,
 * while deployment, handler map and node name lookups return null.
 */
package com.zoho.accounts.cache.framework;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.iam.cache.CacheHandler;
import com.zoho.protobuf.JsonFormat;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CacheHandlerImpl extends CacheHandler {
	private static final Logger LOGGER = Logger.getLogger(CacheHandlerImpl.class.getName());
	@Override
	public JSONObject getCacheCluster(String serviceName, String poolName, String deployment) {
		try {
			AppResourceProto.CacheCluster cluster = IAMProxy._getIAMInstance().getServiceAPI().getCacheCluster(poolName, serviceName, IAMProxy.getServiceName(), deployment);
			// preservingProtoFieldNames keeps the field names as declared in the proto instead of
			// JSON lowerCamelCase names.
			return new JSONObject(JsonFormat.printer().preservingProtoFieldNames().print(cluster));
		} catch(Exception e) {
			// Any failure in the lookup or conversion is logged and swallowed, so callers get
			// null.
			LOGGER.log(Level.SEVERE, "Exception when fetching cluster {0} for servicename {1}, exception : {2}", new Object[] {poolName, serviceName, e});
		}
		return null;
	}

	@Override
	public String getCurrentDeployment() {
		return null;
	}

	@Override
	public boolean isInstrumentationEnabled() {
		return (boolean) AccountsConfiguration.getConfigurationTyped("iam.cache.cluster.instrument", false);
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
