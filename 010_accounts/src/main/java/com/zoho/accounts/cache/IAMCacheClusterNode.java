/*
 * Describes a cache node to its subclasses: the constructor fixes cluster, node, address and pool
 * properties, and the hyper* fields wait for a subclass to fill them. Two static helpers turn a
 * comma-separated "key=value" string into Properties and back, and PoolProperties names each pool
 * setting with its default, splitting the auth credential through compareSplit. Nearly every cache
 * operation is abstract; the few concrete ones (getZCount and the long-score putIntoSortedSet)
 * only convert their arguments and call an abstract method, so a subclass supplies all the real
 * cache traffic.
 */
package com.zoho.accounts.cache;

import com.zoho.jedis.v448.resps.Tuple;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One node of a cache cluster: the pool it serves, its address and its pool settings, and the
 * operations that every kind of cache node answers. The cluster's nodes are built by
 * IAMCacheFactory from the cluster's configuration.
 */
public abstract class IAMCacheClusterNode {

	/**
	 * Shared by all nodes; only compareSplit logs through it here.
	 */
	private static final Logger LOGGER = Logger.getLogger(IAMCacheClusterNode.class.getName());

	/**
	 * Pool settings read from a node's cache properties, with the value used when none is given.
	 */
	public static enum PoolProperties {
		/**
		 * Defaults are strings, like everything read from Properties; the reader of a setting
		 * parses it to a number itself.
		 */
		TIMEOUT("timeout", "1000"), //No I18N
		READ_TIMEOUT("readtimeout", "1000"), //No I18N
		MAX_ACTIVE("maxactive", "10"), //No I18N
		MIN_IDLE("minidle", "1"), //No I18N
		MAX_IDLE("maxidle", "8"), //No I18N
		MAX_WAIT_MILLIS("maxwaitmillis", "1000"), //No I18N
		DB("database", "-1"), //No I18N
		/**
		 * compareSplit treats a value equal to this default, in any case, as no credentials at
		 * all.
		 */
		AUTH_CRED("auth", "default:@:null"); //No I18N

		private final String propName;
		private final String propValue;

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

		/**
		 * The user and password of the node, then those of its read cluster, split from value by
		 * delim: "u:@:p" gives {u, p, null, null}. The default value gives four nulls.
		 */
		public String[] compareSplit(String value, String delim) {
			// Four slots so callers can read indexes 0 to 3 without a length check; any slot that
			// value does not fill stays null.
			String[] response = {null, null, null, null};
			// Null is handled like the default: no split, four nulls returned.
			if (value != null && !propValue.equalsIgnoreCase(value)) {
				// delim is a regular expression for String.split, and trailing empty pieces are
				// dropped: with delim ":@:", "u:@:" gives only {"u"} and so fails the check below.
				String[] data = value.split(delim);
				// Fewer than two pieces is logged and answered with four nulls rather than a user
				// without a password.
				if (data.length < 2) {
					LOGGER.log(Level.WARNING, "Invalid {0} property of a cache node", propName); //No I18N
					return response;
				}
				// Pieces past the fourth are ignored: "a:@:b:@:c:@:d:@:e" gives {a, b, c, d}.
				for (int i = 0; i < data.length && i < response.length; i++) {
					response[i] = data[i];
				}
			}
			return response;
		}
	}

	protected String clusterName;
	protected String nodeName;
	protected String ip;
	protected int port;
	/**
	 * The caller's Properties object itself, not a copy, so later changes to it show through
	 * getProperties.
	 */
	protected Properties props;
	/**
	 * Not set by the constructor; null or 0 until a subclass assigns them.
	 */
	protected String hyperIp;
	protected int hyperPort;
	protected String hyperUserName;
	protected String hyperPassword;

	public IAMCacheClusterNode(String cluster, String node, String ip, int port, Properties props) {
		this.clusterName = cluster;
		this.nodeName = node;
		this.ip = ip;
		this.port = port;
		this.props = props;
	}

	public String getClusterName() {
		return clusterName;
	}

	public String getNodeName() {
		return nodeName;
	}

	/**
	 * The cluster and node names joined with "_", the name the node's pools are kept under.
	 */
	public String getClusterNodeName() {
		// With cluster "c1" and node "n2" this gives "c1_n2".
		return clusterName + "_" + nodeName; //No I18N
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public Properties getProperties() {
		return props;
	}

	/**
	 * "a=1,b=2" gives a=1 and b=2; pieces without exactly one '=' are dropped. Null gives empty
	 * properties.
	 */
	public static Properties toProps(String propStr) {
		Properties properties = new Properties();
		if (propStr != null) {
			// Spaces around key and value are trimmed: "a = 1, b, c=2=3" gives only a=1, since "b"
			// has one piece and "c=2=3" three; a repeated key keeps its last value.
			for (String prop : propStr.split(",")) {
				String[] components = prop.split("=");
				if (components.length == 2) {
					properties.setProperty(components[0].trim(), components[1].trim());
				}
			}
		}
		return properties;
	}

	/**
	 * The reverse of toProps: "a=1,b=2".
	 */
	public static String getPropertiesAsString(Properties properties) {
		StringBuilder sb = new StringBuilder();
		// stringPropertyNames has no set order, so the pieces may come out in another order than
		// toProps read them; empty properties give an empty string, and a key or value holding ','
		// or '=' would not read back the same.
		for (String name : properties.stringPropertyNames()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(name).append('=').append(properties.getProperty(name));
		}
		return sb.toString();
	}

	/**
	 * Count of the sorted set's members scored from min to max.
	 */
	public Long getZCount(MemCacheKey key, long min, long max) throws IAMCacheException {
		// Both bounds become decimal strings so that the two overloads end in the same abstract
		// zcount.
		return zcount(key, String.valueOf(min), String.valueOf(max));
	}

	/**
	 * The same with the bounds as Redis takes them ("-inf", "+inf", "(100" or a number).
	 */
	public Long getZCount(MemCacheKey key, String min, String max) throws IAMCacheException {
		return zcount(key, min, max);
	}

	public abstract void destroy();
	public abstract void remove(List<MemCacheKey> keys) throws IAMCacheException;
	public abstract boolean exists(MemCacheKey key) throws IAMCacheException;
	public abstract long expire(MemCacheKey key, long expiry) throws IAMCacheException;
	public abstract void remove(MemCacheKey key) throws IAMCacheException;
	public abstract void put(MemCacheKey key, String value) throws IAMCacheException;
	public abstract void put(MemCacheKey key, String value, long validity) throws IAMCacheException;
	public abstract void put(MemCacheKey key, String value, boolean keepTTL) throws IAMCacheException;
	public abstract byte[] getBytes(MemCacheKey key) throws IAMCacheException;
	public abstract Object get(MemCacheKey key) throws IAMCacheException;
	public abstract void put(MemCacheKey key, byte[] value) throws IAMCacheException;
	public abstract void put(MemCacheKey key, byte[] value, int expirySec) throws IAMCacheException;
	/**
	 * putMulti, getMulti and getMultiBytes declare no IAMCacheException, so an implementation must
	 * deal with a cache failure itself or throw an unchecked exception.
	 */
	public abstract void putMulti(HashMap<MemCacheKey, String> keyValues);
	public abstract Map<String, Object> getMulti(MemCacheKey[] keys);
	public abstract Map<String, byte[]> getMultiBytes(MemCacheKey[] keys);
	public abstract void putInHashMap(MemCacheKey key, String field, byte[] value) throws IAMCacheException;
	public abstract void putInHashMap(MemCacheKey key, String field, String value) throws IAMCacheException;
	public abstract void putInHashMap(MemCacheKey key, String field, String value, int expirySec) throws IAMCacheException;
	public abstract void removeFromHashMap(MemCacheKey key, String... fields) throws IAMCacheException;
	public abstract Object getFromHashMap(MemCacheKey key, String field) throws IAMCacheException;
	public abstract Map<String, String> getMap(MemCacheKey key) throws IAMCacheException;
	public abstract Map<String, String> getMultiFromHashMap(MemCacheKey key, String... fields) throws IAMCacheException;
	public abstract Iterator<Map.Entry<String, String>> getMultiFromHashMap(MemCacheKey key, int count, String pattern) throws IAMCacheException;
	public abstract byte[] getBytesFromHashMap(MemCacheKey key, String field) throws IAMCacheException;
	public abstract Iterator<Map.Entry<String, String>> getHashMap(MemCacheKey key) throws IAMCacheException;
	public abstract long addToSet(MemCacheKey key, String... values) throws IAMCacheException;
	public abstract long addToSet(MemCacheKey key, int expirySec, String... values) throws IAMCacheException;
	public abstract Set<String> fetchAndRemoveFromSet(MemCacheKey key, int count) throws IAMCacheException;
	public abstract long getCountInSet(MemCacheKey key) throws IAMCacheException;
	public abstract boolean removeFromSet(MemCacheKey key, String... values) throws IAMCacheException;
	public abstract Iterator<String> getSet(MemCacheKey key) throws IAMCacheException;
	public abstract boolean isInSet(MemCacheKey key, String value) throws IAMCacheException;
	/**
	 * Like the multi operations, these three sorted set reads declare no checked exception.
	 */
	public abstract List<String> getFromSortedSet(MemCacheKey key, long start, long limit, boolean isAsc);
	public abstract List<Tuple> getSortedSetWithScore(MemCacheKey key, long start, long limit, boolean isAsc);
	public abstract Double getScore(MemCacheKey key, String field);
	public abstract void putIntoSortedSet(MemCacheKey key, String member, Double score) throws IAMCacheException;
	public abstract long putIntoSortedSet(MemCacheKey key, Map<String, Double> map) throws IAMCacheException;

	/**
	 * Adds the member with a whole-number score, such as a time in milliseconds.
	 */
	public void putIntoSortedSet(MemCacheKey key, String member, long score) throws IAMCacheException {
		// Widening to Double is exact up to 2^53 (about 9.0e15), far above millisecond times such
		// as 1.7e12; larger scores can lose their lowest digits.
		putIntoSortedSet(key, member, Double.valueOf(score));
	}

	public abstract Double incrSortedSet(MemCacheKey key, String field, Double increment) throws IAMCacheException;
	public abstract long getCountinSortedSet(MemCacheKey key) throws IAMCacheException;
	public abstract long increment(MemCacheKey key) throws IAMCacheException;
	public abstract long increment(MemCacheKey key, int expirySec) throws IAMCacheException;
	public abstract long decrement(MemCacheKey key) throws IAMCacheException;
	public abstract void putHashMap(MemCacheKey key, HashMap<String, String> hash) throws IAMCacheException;
	public abstract void putHashMap(MemCacheKey key, HashMap<String, String> hash, int expirySec) throws IAMCacheException;
	public abstract void addToList(MemCacheKey key, List<String> values) throws IAMCacheException;
	public abstract void addToList(MemCacheKey key, int expirySec, List<String> values) throws IAMCacheException;
	public abstract List<String> getList(MemCacheKey key) throws IAMCacheException;
	public abstract List<String> getList(MemCacheKey key, int start, int limit) throws IAMCacheException;
	public abstract Map<String, Long> getMultiWithRankFromSortedSet(MemCacheKey key, List<String> elements) throws IAMCacheException;
	public abstract void setList(MemCacheKey key, List<String> values) throws IAMCacheException;
	public abstract void setList(MemCacheKey key, int expirySec, List<String> values) throws IAMCacheException;
	/**
	 * Takes the string bounds that getZCount passes straight through, or builds from longs.
	 */
	public abstract Long zcount(MemCacheKey key, String minRank, String maxRank) throws IAMCacheException;
	public abstract void putIntoSortedSetWithExpiry(MemCacheKey key, String member, Double score, long validity) throws IAMCacheException;
	public abstract long getMapSize(MemCacheKey key) throws IAMCacheException;
	/**
	 * retry and syncHyperMem also declare no checked exception, so callers get no
	 * IAMCacheException from them.
	 */
	public abstract void retry(MemCacheKey key);
	public abstract void retry(MemCacheConstants.Operation operation, Object cacheEntry);
	public abstract void syncHyperMem(String... keys);
	public abstract long getKeyExpiry(MemCacheKey key) throws IAMCacheException;
	public abstract long incrementHashFieldSetExpiry(MemCacheKey key, String field,long expirySec) throws IAMCacheException;
}
