/*
 * Builds and keeps one RedisStream client per cluster node, read from a JSON description, and
 * routes a stream name to the node that lists it. Setup goes through reInitCluster, which clears
 * the maps and calls initCluster. initCluster fills streamsList and streamsMap together and sets
 * isInited only when parsing finishes. getCorrectStream then searches those lists. Stream names
 * that no node lists fall back to the first node parsed. createInstance fills pool settings that
 * are missing from a node's properties with defaults from PoolProperties.
 */
package com.zoho.accounts.notification;

import com.zoho.accounts.notification.impl.RedisStreamImpl;
import com.zoho.jedis.v390.StreamEntryID;
import com.zoho.zat.guava.common.net.HostAndPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAMStreamUtil {
	private static final Logger LOGGER = Logger.getLogger(IAMStreamUtil.class.getClass().getName());
	/**
	 * The key is a node's list of stream names, and lists compare by content. Two nodes with equal
	 * lists, such as two with no nodeStreams, share one key, and the later node's client wins.
	 */
	private static Map<List<String>, RedisStream> streamsMap = new HashMap<>();
	private static List<List<String>> streamsList = new ArrayList<>();
	private static RedisStream defaultStream = null;
	private static boolean isInited = false;

	private static void initCluster(String serviceName, String json, boolean isProducer) {
		// On a parse failure isInited stays false, but the nodes added before the failure remain
		// in the maps.
		if(!isInited) {
			try {
				JSONObject jobj = new JSONObject(json);
				JSONArray nodes = jobj.getJSONArray("clusterNode");
				for (int i = 0; i < nodes.length(); i++) {
					JSONObject node = nodes.getJSONObject(i);
					// optString gives an empty string for a missing key. toProps turns that into
					// empty properties, and createInstance then uses the full defaults.
					Properties props = toProps(node.optString("cache_properties"));

					HostAndPort hostPort = HostAndPort.fromString(node.getString("server_ip_port"));
					RedisStream stream = createInstance(serviceName, hostPort, props, isProducer);
					// The first node parsed becomes the default. reInitCluster does not clear
					// defaultStream, so with several nodes a default set by an earlier init is
					// kept.
					if(nodes.length() == 1 || defaultStream == null) {
						defaultStream = stream;
					}
					List<String> streamNames = new ArrayList<>();
					if(node.has("nodeStreams")) {
						JSONArray streamArray = node.getJSONArray("nodeStreams");
						for (int j = 0; j < streamArray.length(); j++) {
							JSONObject range = streamArray.getJSONObject(j);
							String streamName = range.getString("streamName");
							streamNames.add(streamName);
						}
					} else {
						LOGGER.log(Level.INFO, "Node Streams not present {0}", node.getString("node_name"));
					}
					streamsList.add(streamNames);
					streamsMap.put(streamNames, stream);

				}
				isInited = true;

			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception in initing Redis Streams ", e);
			}
			// The count is the number of distinct stream lists, which can be lower than the number
			// of nodes.
			LOGGER.log(Level.INFO, "Inited {0} Streams",streamsMap.size());
		}
	}

	public static synchronized void reInitCluster(String serviceName, String json, boolean isProducer) {
		streamsList.clear();
		streamsMap.clear();
		isInited = false;
		initCluster(serviceName, json, isProducer);
	}

	public static boolean isInited() {
		return isInited;
	}

	/**
	 * Splits pairs on commas and each pair on '='. For example, "timeout=500,minidle=2" gives two
	 * properties. A piece such as "x" or "a=b=c" is dropped.
	 */
	public static Properties toProps(String propStr) {
		Properties props = new Properties();
		if (propStr != null) {
			for (String prop : propStr.split(",")) {
				String[] components = prop.split("=");
				if (components.length == 2) {
					props.setProperty(components[0], components[1]);
				}
			}
		}
		return props;
	}

	/**
	 * For a node that gives some properties, maxactive defaults to 8 for a producer and 4 for a
	 * consumer. A node with none gets getDefaultProps, where maxactive is 10.
	 */
	private static RedisStream createInstance(String serviceName, HostAndPort hostPort, Properties props, boolean isProducer) {
		if (props != null && !props.isEmpty()) {
			if (!props.containsKey(PoolProperties.TIMEOUT.getPropName())) {
				props.setProperty(PoolProperties.TIMEOUT.getPropName(), PoolProperties.TIMEOUT.getPropValue());
			}
			if (!props.containsKey(PoolProperties.MAX_ACTIVE.getPropName())) {
				props.setProperty(PoolProperties.MAX_ACTIVE.getPropName(), isProducer ? "8" : "4");
			}
			if (!props.containsKey(PoolProperties.DB.getPropName())) {
				props.setProperty(PoolProperties.DB.getPropName(), PoolProperties.DB.getPropValue());
			}
			if (!props.containsKey(PoolProperties.MAX_WAIT_MILLIS.getPropName())) {
				props.setProperty(PoolProperties.MAX_WAIT_MILLIS.getPropName(), PoolProperties.MAX_WAIT_MILLIS.getPropValue());
			}
			if (!props.containsKey(PoolProperties.READ_TIMEOUT.getPropName())) {
				props.setProperty(PoolProperties.READ_TIMEOUT.getPropName(), PoolProperties.READ_TIMEOUT.getPropValue());
			}
			if (!props.containsKey(PoolProperties.MIN_IDLE.getPropName())) {
				props.setProperty(PoolProperties.MIN_IDLE.getPropName(), PoolProperties.MIN_IDLE.getPropValue());
			}
		} else {
			props = PoolProperties.getDefaultProps();
		}
		// For example, service "AUTH" builds clients named "AUTH_STREAM".
		serviceName = serviceName + "_STREAM";
		return new RedisStreamImpl(serviceName, hostPort.getHost(), hostPort.getPort(), props);
	}

	/**
	 * Pairs each pool property name with its default value as a string.
	 */
	public static enum PoolProperties {
		TIMEOUT("timeout", "1000"), MAX_ACTIVE("maxactive", "10"), DB("database", "-1"), MAX_WAIT_MILLIS("maxwaitmillis", "1000"),READ_TIMEOUT("readtimeout", "1000"), MIN_IDLE("minidle", "1");

		private PoolProperties(String propName, String propValue) {
			this.propName = propName;
			this.propValue = propValue;
		}

		public String getPropName() {
			return propName;
		}

		public String getPropValue() {
			return propValue;
		}

		private String propName = null;
		private String propValue;
		
		public static Properties getDefaultProps() {
			Properties props = new Properties();
			for(PoolProperties prop : PoolProperties.values()) {
				props.setProperty(prop.getPropName(), prop.getPropValue());
			}
			return props;
		}
	}

	/**
	 * The first node list that contains the name wins. An unlisted name gets defaultStream, which
	 * is null before any init.
	 */
	public static RedisStream getCorrectStream(String streamName) {
		if(streamsList != null && !streamsList.isEmpty()) {
			for(List<String> streams : streamsList) {
				if(streams.contains(streamName)) {
					return streamsMap.get(streams);
				}
			}
		} 
		// stream not mapped to any node: use the default one
		return defaultStream;
	}

	/**
	 * toString gives "+" and "-", the Redis markers for the greatest and smallest stream ID, for
	 * use as xrange bounds.
	 */
	public static final StreamEntryID MAXID = new StreamEntryID() {
		@Override
		public String toString() {
			return "+";

		}
	};

	public static final StreamEntryID MINID = new StreamEntryID() {
		@Override
		public String toString() {
			return "-";

		}
	};
}
