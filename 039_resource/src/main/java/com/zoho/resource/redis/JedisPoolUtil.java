package com.zoho.resource.redis;

import com.zoho.resource.cluster.ClusterHash;
import com.zoho.resource.cluster.Node;
import com.zoho.resource.cluster.impl.ClusterHashImpl;
import com.zoho.resource.cluster.impl.RedisNodeImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Redis clusters of the resource framework, one a pool. A cluster is built from the JSON of
 * its cache cluster: each enabled node with its server_ip_port, cache_properties ("a=1,b=2") and
 * hash ranges. A key goes to the node whose range holds its hash, taken modulo the end of the
 * highest range plus one.
 */
public class JedisPoolUtil {

	private static final Logger LOGGER = Logger.getLogger(JedisPoolUtil.class.getName());

	public static enum Pools {
		OPT_POOL("opt"), //No I18N
		OPT_POOL_RO("opt_ro"), //No I18N
		STATS_POOL("stats"), //No I18N
		DCL_POOL("dcl"), //No I18N
		KAFKA_POOL("kafka"); //No I18N

		private final String poolName;

		private Pools(String poolName) {
			this.poolName = poolName;
		}

		public String getPoolName() {
			return poolName;
		}
	}

	private static final class Slot {
		final long start;
		final long end;
		final Node node;

		Slot(long start, long end, Node node) {
			this.start = start;
			this.end = end;
			this.node = node;
		}
	}

	private static final Map<String, List<Slot>> CLUSTERS = new ConcurrentHashMap<String, List<Slot>>();
	private static final ClusterHash HASH = new ClusterHashImpl();
	private static volatile boolean instrument = false;
	private static volatile String authUser;
	private static volatile String authPass;

	public static void setInstrument(boolean enabled) {
		instrument = enabled;
	}

	public static boolean isInstrumentEnabled() {
		return instrument;
	}

	/**
	 * Only kept: the pools of RedisNodeImpl connect without credentials.
	 */
	public static void setAuth(String user, String password) {
		authUser = user;
		authPass = password;
	}

	/**
	 * The database a node uses when its properties name none.
	 */
	public static int getDefaultDatabase() {
		return Integer.parseInt(Node.PoolProperties.DB.getPropValue());
	}

	/**
	 * Builds the nodes of the pool, replacing and closing the ones it had.
	 */
	public static void initCluster(String poolName, String json) throws Exception {
		JSONObject cluster = new JSONObject(json);
		JSONArray nodes = cluster.getJSONArray("clusterNode"); //No I18N
		List<Slot> slots = new ArrayList<Slot>();
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			if (!node.optBoolean("is_enabled", true)) { //No I18N
				continue;
			}
			String[] hostPort = node.getString("server_ip_port").split(":"); //No I18N
			Properties props = new Properties();
			for (String prop : node.optString("cache_properties").split(",")) { //No I18N
				String[] kv = prop.split("=");
				if (kv.length == 2) {
					props.setProperty(kv[0].trim(), kv[1].trim());
				}
			}
			for (Node.PoolProperties prop : Node.PoolProperties.values()) {
				if (!props.containsKey(prop.getPropName())) {
					props.setProperty(prop.getPropName(), prop.getPropValue());
				}
			}
			RedisNodeImpl rnode = new RedisNodeImpl(node.optString("node_name", hostPort[0]), hostPort[0], Integer.parseInt(hostPort[1]), props); //No I18N
			rnode.setClusterName(poolName);
			JSONArray ranges = node.optJSONArray("nodeRange"); //No I18N
			if (ranges == null || ranges.length() == 0) {
				slots.add(new Slot(0, Long.MAX_VALUE - 1, rnode));
			} else {
				for (int j = 0; j < ranges.length(); j++) {
					JSONObject range = ranges.getJSONObject(j);
					slots.add(new Slot(range.getLong("start"), range.getLong("end"), rnode)); //No I18N
				}
			}
		}
		List<Slot> old = CLUSTERS.put(poolName, slots);
		if (old != null) {
			for (Slot slot : old) {
				slot.node.destroy();
			}
		}
		LOGGER.log(Level.INFO, "Redis cluster {0} has {1} nodes", new Object[] { poolName, nodes.length() }); //No I18N
	}

	/**
	 * Returns null when the pool has no cluster or no range holds the key.
	 */
	public static Node getCorrectNode(Pools pool, String key) {
		List<Slot> slots = CLUSTERS.get(pool.getPoolName());
		if (slots == null || slots.isEmpty()) {
			return null;
		}
		long size = 0;
		for (Slot slot : slots) {
			size = Math.max(size, slot.end + 1);
		}
		long slotNo = Math.floorMod(HASH.getHash(key), size);
		for (Slot slot : slots) {
			if (slotNo >= slot.start && slotNo <= slot.end) {
				return slot.node;
			}
		}
		return null;
	}
}
