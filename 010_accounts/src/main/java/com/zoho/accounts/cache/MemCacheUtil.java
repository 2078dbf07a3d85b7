package com.zoho.accounts.cache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.VO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads of the pooled cache. A cached absence is stored as a marker ("null", NULLBYTE, NULLMAP or
 * NULL_LIST), so it can be told apart from a miss. The plain reads log a failure and give null,
 * like a miss. The reads for the agent caches throw AGENT_CACHE_MISS_404 on a miss or a failure,
 * so that the agent goes to the server, and give null for a cached absence.
 */
public class MemCacheUtil {

	public static final Logger LOGGER = Logger.getLogger(MemCacheUtil.class.getName());

	private static final String NULL = "null"; //No I18N
	public static final byte[] NULLBYTE = NULL.getBytes();
	public static final HashMap<String, String> NULLMAP = new HashMap<>(Collections.singletonMap(NULL, NULL));
	public static final List<String> NULL_LIST = Collections.singletonList(NULL);
	public static final VO NULL_VO = new VO();

	/**
	 * The cache of the pool; CACHE_NOT_INITED when the pool has no cluster.
	 */
	public static IAMCacheClusterNode getCache(MemCacheConstants poolType) throws IAMException {
		return IAMCacheFactory.getCache(poolType.getPoolName(), false);
	}

	public static void cacheNotInited(IAMException e) {
		LOGGER.log(Level.INFO, e.getMessage());
	}

	private static void readFailed(MemCacheKey key, Exception e) {
		if (e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
			cacheNotInited((IAMException) e);
		} else {
			LOGGER.log(Level.WARNING, "Exception while reading " + getMorphedMemCacheKey(key) + " from cache", e); //No I18N
		}
	}

	private static IAMException agentCacheMiss() {
		return new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	public static boolean canPutNull(MemCacheKey key) {
		return key.isNullCacheable();
	}

	/**
	 * Whether the value is the marker of a cached absence.
	 */
	public static boolean isNullValue(Object value) {
		if (value instanceof String) {
			return NULL.equals(value);
		}
		if (value instanceof byte[]) {
			return Arrays.equals(NULLBYTE, (byte[]) value);
		}
		if (value instanceof Map) {
			return NULLMAP.equals(value);
		}
		if (value instanceof List) {
			return NULL_LIST.equals(value);
		}
		return value != null && value == NULL_VO;
	}

	/**
	 * The key as written in logs, as keys may hold tokens: the first half of the text before the
	 * kind's suffix, the rest masked with '*', then the suffix. "1004_identityprovider" gives
	 * "10**_identityprovider".
	 */
	public static String getMorphedMemCacheKey(MemCacheKey key) {
		if (key == null) {
			return null;
		}
		String suffix = key.getSuffixStr() != null ? key.getSuffixStr() : "";
		String text = key.getKey();
		String head = text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
		int visible = head.length() / 2;
		return head.substring(0, visible) + head.substring(visible).replaceAll(".", "*") + text.substring(head.length()); //No I18N
	}

	public static String getMorphedMemCacheKey(MemCacheKey[] keys) {
		StringBuilder sb = new StringBuilder();
		for (MemCacheKey key : keys) {
			sb.append(sb.length() > 0 ? "," : "").append(getMorphedMemCacheKey(key)); //No I18N
		}
		return sb.toString();
	}

	public static boolean isCacheKeyExistsInCollection(Collection<MemCacheKey> keys, MemCacheKey key) {
		return getExistingKeyFromCollection(keys, key) != null;
	}

	/**
	 * The key of the collection with the same text as the given key, or null.
	 */
	public static MemCacheKey getExistingKeyFromCollection(Collection<MemCacheKey> keys, MemCacheKey key) {
		for (MemCacheKey k : keys) {
			if (k.getKey().equals(key.getKey())) {
				return k;
			}
		}
		return null;
	}

	/**
	 * The ids of the comma separated list from start, at most limit of them (all for a limit
	 * below 1).
	 */
	public static List<Long> getZIDs(String zids, int start, int limit) {
		List<Long> result = new ArrayList<>();
		if (zids == null || zids.isEmpty() || isNullValue(zids)) {
			return result;
		}
		String[] ids = zids.split(",");
		int end = limit < 1 ? ids.length : (int) Math.min(ids.length, (long) Math.max(start, 0) + limit);
		for (int i = Math.max(start, 0); i < end; i++) {
			result.add(Long.parseLong(ids[i].trim()));
		}
		return result;
	}

	public static String get(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return (String) getCache(poolType).get(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	/**
	 * The cached values of the keys, by key text; keys not cached are left out. The values are
	 * strings.
	 */
	@SuppressWarnings("unchecked")
	public static <V> Map<String, V> get(MemCacheConstants poolType, MemCacheKey[] keys) {
		try {
			return (Map<String, V>) (Map<String, ?>) getCache(poolType).getMulti(keys);
		} catch (Exception e) {
			readFailed(null, e);
		}
		return new HashMap<>();
	}

	public static byte[] getBytes(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getBytes(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	public static Map<String, String> getMap(MemCacheConstants poolType, MemCacheKey key) {
		try {
			Map<String, String> map = getCache(poolType).getMap(key);
			return map != null ? new HashMap<>(map) : null;
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	public static long getMapSize(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getMapSize(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return 0;
	}

	public static List<String> getList(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getList(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	public static Iterator<String> getValuesFromSet(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getSet(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	public static Iterator<Map.Entry<String, String>> getValuesFromMap(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getHashMap(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	public static String getStringFromMap(MemCacheConstants poolType, MemCacheKey key, String field) {
		try {
			return (String) getCache(poolType).getFromHashMap(key, field);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return null;
	}

	/**
	 * The cached fields of the hash; fields not cached are left out.
	 */
	public static Map<String, String> getMultiFromMap(MemCacheConstants poolType, MemCacheKey key, String... fields) {
		try {
			return getCache(poolType).getMultiFromHashMap(key, fields);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return new HashMap<>();
	}

	public static boolean isInSet(MemCacheConstants poolType, MemCacheKey key, String value) {
		try {
			return getCache(poolType).isInSet(key, value);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return false;
	}

	public static long getCountInSet(MemCacheConstants poolType, MemCacheKey key) {
		try {
			return getCache(poolType).getCountInSet(key);
		} catch (Exception e) {
			readFailed(key, e);
		}
		return 0;
	}

	public static String getStringForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		String value;
		try {
			value = (String) getCache(poolType).get(key);
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (value == null) {
			throw agentCacheMiss();
		}
		return isNullValue(value) ? null : value;
	}

	public static Map<String, String> getMapForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		Map<String, String> map;
		try {
			map = getCache(poolType).getMap(key);
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (map == null || map.isEmpty()) {
			throw agentCacheMiss();
		}
		return isNullValue(map) ? null : map;
	}

	/**
	 * The members of the set; an absent set is a miss, and a set of the marker alone is a cached
	 * absence.
	 */
	public static List<String> getSetForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		List<String> members = new ArrayList<>();
		try {
			Iterator<String> it = getCache(poolType).getSet(key);
			while (it != null && it.hasNext()) {
				members.add(it.next());
			}
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (members.isEmpty()) {
			throw agentCacheMiss();
		}
		return isNullValue(members) ? null : members;
	}

	public static List<String> getListForAgentCache(MemCacheConstants poolType, MemCacheKey key) throws IAMException {
		List<String> list;
		try {
			list = getCache(poolType).getList(key);
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (list == null || list.isEmpty()) {
			throw agentCacheMiss();
		}
		return isNullValue(list) ? null : list;
	}

	public static String getStringFromMapForAgentCache(MemCacheConstants poolType, MemCacheKey key, String field) throws IAMException {
		String value;
		try {
			value = (String) getCache(poolType).getFromHashMap(key, field);
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (value == null) {
			throw agentCacheMiss();
		}
		return isNullValue(value) ? null : value;
	}

	/**
	 * The cached fields of the hash; a miss when none of them is cached.
	 */
	public static Map<String, String> getMultiFromMapForAgentCache(MemCacheConstants poolType, MemCacheKey key, String... fields) throws IAMException {
		Map<String, String> values;
		try {
			values = getCache(poolType).getMultiFromHashMap(key, fields);
		} catch (Exception e) {
			readFailed(key, e);
			throw agentCacheMiss();
		}
		if (values == null || values.isEmpty()) {
			throw agentCacheMiss();
		}
		return values;
	}
}
