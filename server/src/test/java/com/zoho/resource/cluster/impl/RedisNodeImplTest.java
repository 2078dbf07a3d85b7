package com.zoho.resource.cluster.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zoho.resource.RedisMessageProto.IAMNotification;
import com.zoho.resource.cluster.ClusterPipeline;
import com.zoho.resource.cluster.RedisNode;
import com.zoho.resource.redis.JedisPoolUtil;
import com.zoho.resource.redis.JedisPoolUtil.Pools;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class RedisNodeImplTest {

	@BeforeClass
	public static void cluster() throws Exception {
		// One range covering all 16384 hash slots places every key on n1.
		JedisPoolUtil.initCluster(Pools.STATS_POOL.getPoolName(), "{\"clusterNode\":[{\"node_name\":\"n1\",\"server_ip_port\":\"127.0.0.1:6379\","
				+ "\"cache_properties\":\"database=9\",\"nodeRange\":[{\"start\":0,\"end\":16383}]}]}");
	}

	@Test
	public void messageTravelsThroughTheNodeOfItsKey() throws Exception {
		RedisNode node = (RedisNode) JedisPoolUtil.getCorrectNode(Pools.STATS_POOL, "notify_1");
		IAMNotification sent = IAMNotification.newBuilder().setSource("accounts").setDestination("crm").setMessage("clear").setHandler("CacheHandler").setMethod("clear").setCreatedtime(1).build();
		node.set("notify_1", sent.toByteArray(), 60);
		assertEquals(sent, IAMNotification.parseFrom(node.get("notify_1".getBytes("UTF-8"))));

		ClusterPipeline pipeline = node.openPipeLine();
		// This del runs on the node directly, clearing members left by an earlier run so that the
		// count after the pipeline is exactly 2.
		node.del("members_1");
		pipeline.sadd("members_1", "a");
		pipeline.sadd("members_1", "b");
		pipeline.commitPipeline();
		assertEquals(2, node.smembers("members_1").size());
	}

	@Test
	public void lrangeReadsCountItemsFromStart() throws Exception {
		RedisNode node = (RedisNode) JedisPoolUtil.getCorrectNode(Pools.STATS_POOL, "list_1");
		node.del("list_1");
		node.rpush("list_1", 60, "a", "b", "c", "d");
		// On a,b,c,d, the arguments 1 and 2 give b and c, and 0 and -1 give the whole list.
		assertEquals(Arrays.asList("b", "c"), node.lrange("list_1", 1, 2));
		// A count of 0 removes every b, which leaves a, c, d in order.
		node.lrem("list_1", 0, "b");
		assertEquals(Arrays.asList("a", "c", "d"), node.lrange("list_1", 0, -1));
	}

	@Test
	public void poolWithoutClusterHasNoNode() {
		// KAFKA_POOL got no cluster here, so no node is found. On the stats node, a missing sorted
		// set gives null rather than an empty result.
		assertNull(JedisPoolUtil.getCorrectNode(Pools.KAFKA_POOL, "k"));
		assertNull(((RedisNode) JedisPoolUtil.getCorrectNode(Pools.STATS_POOL, "k")).getFromSortedSet("z", 0, 0, true));
	}
}
