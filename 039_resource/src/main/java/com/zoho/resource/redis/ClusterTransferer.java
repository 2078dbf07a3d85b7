package com.zoho.resource.redis;

import com.zoho.resource.URI;
import com.zoho.resource.cluster.AbstractClusterTransferer;
import com.zoho.resource.cluster.RedisNode;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The transferer that caches the rows of the resources in the Redis cluster, when the cluster
 * cache is on (AbstractClusterTransferer.setStatus).
 */
public class ClusterTransferer extends AbstractClusterTransferer {

	private static final Logger LOGGER = Logger.getLogger(ClusterTransferer.class.getName());

	/**
	 * Drops the rows cached for uri (kept under its URI string) from the node of the cluster that
	 * holds them, so that the next read of uri goes to the store.
	 */
	public void handleClearance(URI uri) throws Exception {
		String key = uri.toString();
		RedisNode node = (RedisNode) JedisPoolUtil.getCorrectNode(JedisPoolUtil.Pools.OPT_POOL, key);
		if (node != null) {
			node.del(key);
			LOGGER.log(Level.FINE, "Cleared the cluster cache of {0}", key); //No I18N
		}
	}
}
