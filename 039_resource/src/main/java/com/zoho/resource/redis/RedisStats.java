package com.zoho.resource.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.resource.cluster.Node;
import com.zoho.resource.cluster.RedisNode;

/**
 * Counts of the server's calls, kept in the stats pool of Redis: each kind of count a hash
 * ("stats:" and the kind's name), each thing counted a field of it. Without a stats pool nothing
 * is counted.
 */
public class RedisStats {

	private static final Logger LOGGER = Logger.getLogger(RedisStats.class.getName());

	private static final String KEY_PREFIX = "stats:"; //No I18N

	private static final Map<String, RedisStats> INSTANCES = new ConcurrentHashMap<String, RedisStats>();

	private final String key;

	private RedisStats(String name) {
		this.key = KEY_PREFIX + name;
	}

	public static RedisStats getInstance(String name) {
		return INSTANCES.computeIfAbsent(name, RedisStats::new);
	}

	/**
	 * Adds one to the count of field.
	 */
	public void increment(String field) {
		Node node = JedisPoolUtil.getCorrectNode(JedisPoolUtil.Pools.STATS_POOL, key);
		if (!(node instanceof RedisNode)) {
			return;
		}
		try {
			((RedisNode) node).hincrby(key, field, 1);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Stats of " + key + " not counted", e); //No I18N
		}
	}

	/**
	 * Counts a call of the API method (methodId) of className by the service, for the user (or
	 * the failure) named.
	 */
	public static void operationStats(String serviceName, String className, String methodId, String user) {
		getInstance("OPERATION").increment(serviceName + ":" + className + ":" + methodId + ":" + user); //No I18N
	}

	/**
	 * Counts a notification of method sent to destination.
	 */
	public static void notificationStats(String destination, String method) {
		getInstance("NOTIFICATION").increment(destination + ":" + method); //No I18N
	}
}
