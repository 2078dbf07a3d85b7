/*
 * Keeps a static registry that maps lists of stream names to RedisStream clients built from a JSON
 * cluster description. addCluster parses each node's address and pool properties, fills in pool
 * defaults through createInstance, and registers the client, optionally as the default. Readers
 * and writers look up their stream with optCorrectStream, which falls back to that default.
 * clearStream drops a registration.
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

	
	private static final Logger LOGGER = Logger.getLogger(IAMStreamUtil.class.getName());
	
	/**
	 * Keyed by the list itself, so lookup uses list equality; a list must not change after it is
	 * registered.
	 */
	private static Map<List<String>,RedisStream> streamsMap = new HashMap<List<String>,RedisStream>();
	private static List<List<String>> streamsList = new ArrayList<>();
	private static RedisStream defaultStream = null;
	private static boolean isInited =false;
	
	@Deprecated
	private static void initCluster(String serviceName, String json, boolean isProducer) {
		if(!isInited) {
			try {
				List<String> streamNames = new ArrayList<>();
				streamNames.add(serviceName);
				RedisStream stream = addCluster(streamNames, json, isProducer, false);
				if(defaultStream == null) {
					defaultStream = stream;
				}
				isInited= true;
			}catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception in initing Redis Streams ", e);
			}
			LOGGER.log(Level.INFO,"Inited {0} Streams",streamsMap.size());
		}
	}
	
	public static RedisStream addCluster(List<String> streamNames, String json, boolean isProducer, boolean isDefaultStream) throws Exception {
		
		JSONObject jobj = new JSONObject(json);
		JSONArray nodes = jobj.getJSONArray("clusterNode");
		// Auth is added only when is_sync_enabled_for_get is true and sync_cluster_name is
		// non-empty.
		boolean isAuthRequired = jobj.optBoolean("is_sync_enabled_for_get");
		String authCred =  jobj.optString("sync_cluster_name");
		RedisStream stream = null;
		for(int i = 0; i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			Properties props = toProps(node.optString("cache_properties"));
			HostAndPort hostPort = HostAndPort.fromString(node.getString("server_ip_port"));
			if(isAuthRequired && authCred !=null && !authCred.isEmpty()) {
				props.put(PoolProperties.AUTH_CRED.getPropName(), authCred);
			}
			// Node i takes the name at index i, so streamNames needs at least as many names as
			// there are nodes. Each node registers the same list again, so the map keeps the last
			// node's client. That client is returned, or null when there are no nodes.
			stream = createInstance(streamNames.get(i), hostPort, props, isProducer);
			streamsList.add(streamNames);
			streamsMap.put(streamNames, stream);
			if(isDefaultStream) {
				defaultStream = stream;
			}
		}
		return stream;
	}
	
	@Deprecated
	private static synchronized void reInitCluster(String serviceName, String json, boolean isProducer) {
		// defaultStream is not reset here, so initCluster keeps any earlier default.
		streamsList.clear();
		streamsMap.clear();
		isInited = false;
		initCluster(serviceName, json, isProducer);
	}
	public static synchronized void clearStream(String streamName) {
		for(List<String> list : streamsList) {
			if(list.contains(streamName)) {
				streamsList.remove(list);
				streamsMap.remove(list);
				// Stopping after the first removal also keeps the for-each iterator from failing
				// on the changed list.
				break;
			}
		}
	}
	
	public static boolean isInited() {
		return isInited;
	}
	
	/**
	 * Parses comma-separated key=value pairs. "a=1,b=2" gives a to 1 and b to 2, while "c" or
	 * "d=1=2" is skipped because it does not split into exactly two parts. Null gives empty
	 * Properties.
	 */
	public static Properties toProps(String propStr) {
		Properties props = new Properties();
		if(propStr != null) {
			for(String prop : propStr.split(",")) {
				String[] components = prop.split("=");
				if(components.length == 2) {
					props.setProperty(components[0], components[1]);
				}
			}
		}
		return props;
	}
	
	private static RedisStream createInstance(String serviceName, HostAndPort hostPort, Properties props, boolean isProducer) {
		
		// Non-empty props only get their missing keys. MAX_ACTIVE defaults to 8 for producers and
		// 4 for consumers, and AUTH_CRED is never added here. For example, a node with no
		// cache_properties but with auth holds only the auth key, so it takes this branch and not
		// the full defaults.
		if(props!=null && !props.isEmpty()) {
			if(!props.containsKey(PoolProperties.TIMEOUT.getPropName())) {
				props.setProperty(PoolProperties.TIMEOUT.getPropName(), PoolProperties.TIMEOUT.getPropValue());
			}
			if(!props.containsKey(PoolProperties.MAX_ACTIVE.getPropName())) {
				props.setProperty(PoolProperties.MAX_ACTIVE.getPropName(), isProducer?"8":"4");
			}
			if(!props.containsKey(PoolProperties.DB.getPropName())) {
				props.setProperty(PoolProperties.DB.getPropName(), PoolProperties.DB.getPropValue());
			}
			if(!props.containsKey(PoolProperties.MAX_WAIT_MILLIS.getPropName())) {
				props.setProperty(PoolProperties.MAX_WAIT_MILLIS.getPropName(), PoolProperties.MAX_WAIT_MILLIS.getPropValue());
			}
			if(!props.containsKey(PoolProperties.READ_TIMEOUT.getPropName())) {
				props.setProperty(PoolProperties.READ_TIMEOUT.getPropName(), PoolProperties.READ_TIMEOUT.getPropValue());
			}
			if(!props.containsKey(PoolProperties.MIN_IDLE.getPropName())) {
				props.setProperty(PoolProperties.MIN_IDLE.getPropName(), PoolProperties.MIN_IDLE.getPropValue());
			}
			if(!props.containsKey(PoolProperties.MAX_IDLE.getPropName())) {
				props.setProperty(PoolProperties.MAX_IDLE.getPropName(), PoolProperties.MAX_IDLE.getPropValue());
			}
		}
		else {
			// Empty or null props take every enum default, including MAX_ACTIVE 10 and AUTH_CRED.
			props = PoolProperties.getDefaultProps();
		}
		serviceName += "_STREAM";
		return new RedisStreamImpl(serviceName, hostPort.getHost(), hostPort.getPort(), props);
	}
	
	public static RedisStream optCorrectStream(String streamName) {
		RedisStream stream = getCorrectStream(streamName);
		// Null when the name is unregistered and no default has been set.
		stream = stream == null ? defaultStream : stream;
		return stream;
	}
	
	public static RedisStream getCorrectStream(String streamName) {
			
		if (streamsList != null && !streamsList.isEmpty()) {
			// Linear scan; the first registered list that holds the name wins.
			for (List<String> streams : streamsList) {
				if (streams.contains(streamName)) {
					return streamsMap.get(streams);
				}
			}
		}
		return null;
	}
	
	
	public static enum PoolProperties {
		TIMEOUT("timeout","1000"),
		MAX_ACTIVE("maxactive","10"),
		DB("database","-1"),
		MAX_WAIT_MILLIS("maxwaitmillis","1000"),
		READ_TIMEOUT("readtimeout","1000"),
		MIN_IDLE("minidle","1"),
		MAX_IDLE("maxidle","8"),
		AUTH_CRED("auth","default:@:null");
		private String propName = null;
		private String propValue = null;
		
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
		
		public static Properties getDefaultProps() {
			Properties props = new Properties();
			for(PoolProperties prop : PoolProperties.values()) {
				props.setProperty(prop.propName, prop.propValue);
			}
			return props;
		}
		
		/**
		 *
		 * @return the first two parts of value split by delim, or nulls when value equals the default value
		 */
		public  String[] compareSplit(String value, String delim){
			String[] response = {null, null};
			// value.split treats delim as a regular expression. A null value, or one with fewer
			// than two parts, throws inside the try and yields two nulls; "a,b,c" with "," yields
			// a and b.
			if(!this.propValue.equalsIgnoreCase(value)){
				try{
					String[] data = value.split(delim);
					response[0] = data[0];
					response[1] = data[1];
				} catch (Exception e){
					LOGGER.log(Level.WARNING, "Exception while splitting auth", e);
					response[0] = null;
					response[1] = null;
				}
			}
			return response;
		}
	}

	/**
	 * Prints as "+", the Redis token for the highest stream ID, for use as a range bound.
	 */
	public static final StreamEntryID MAXID = new StreamEntryID() {
		public String toString() { return "+";}
	};
	
	/**
	 * Prints as "-", the Redis token for the lowest stream ID.
	 */
	public static final StreamEntryID MINID = new StreamEntryID() {
		public String toString() { return "-";}
	};
}
