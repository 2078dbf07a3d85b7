package com.zoho.resource.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zoho.accounts.AgentResource;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.URI;
import com.zoho.resource.cluster.RedisNode;
import com.zoho.resource.redis.JedisPoolUtil.Pools;

import org.junit.Test;

/**
 * The clearance that AccountHandler asks for when an account's parent changes: the cluster's cached
 * copy of a sibling's parent URI goes, and the next read falls to the store.
 */
public class ClusterTransfererTest {

	@Test
	public void theCachedCopyOfAURIIsCleared() throws Exception {
		JedisPoolUtil.initCluster(Pools.OPT_POOL.getPoolName(), "{\"clusterNode\":[{\"node_name\":\"n1\",\"server_ip_port\":\"127.0.0.1:6379\"," //No I18N
				+ "\"cache_properties\":\"database=9\",\"nodeRange\":[{\"start\":0,\"end\":16383}]}]}"); //No I18N
		URI uri = AgentResource.getParentZAIDURI("9401", "9400"); //No I18N
		RedisNode node = (RedisNode) JedisPoolUtil.getCorrectNode(Pools.OPT_POOL, uri.toString());
		node.set(uri.toString(), "cached"); //No I18N
		assertEquals("cached", node.get(uri.toString())); //No I18N
		RESTProperties.getDefaultInstance().getClusterTransferer().handleClearance(uri);
		assertNull(node.get(uri.toString()));
	}
}
