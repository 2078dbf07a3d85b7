/*
 * Wraps cache pool writes, removals and expiry so that cache failures are logged instead of
 * thrown, and keeps some per-thread state. When AccountsCacheTransaction reports a transaction
 * inited, the clear calls only queue keys per pool in a thread-local map. syncThreadLocalCacheKeys
 * later removes those keys in batches of 100 and resets the map. A second thread-local collects
 * keys per server and database through addToHyperSync, and syncAgentCache hands them to
 * AccountsSetup and then resets it. Each thread-local stays set until it is reset, so the sync
 * calls must run on the same thread that filled it.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.Arg;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsSetup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheInternalUtil {

	/**
	 * Per-thread queue of keys to remove, grouped by pool. LinkedHashMap keeps pools in the order
	 * they were first queued, so syncThreadLocalCacheKeys clears them in that order. Null means
	 * nothing is queued.
	 */
	private static final ThreadLocal<LinkedHashMap<MemCacheConstants, Set<MemCacheKey>>> CACHE_THREAD_LOCAL_MAP = new ThreadLocal<>();

	/**
	 * Per-thread user, set and read only through setMigratingUser and getMigratingUser; it stays
	 * set until it is set to null.
	 */
	private static final ThreadLocal<User> MIGRATING_USER = new ThreadLocal<>();

    /**
     * Per-thread keys gathered by addToHyperSync, keyed by server and database. It is null until
     * the first add and again after syncHyperMem.
     */
    private static final ThreadLocal<Map<String, Set<String>>> HYPERMEM_THREAD_LOCAL = new ThreadLocal<>();

    private static final Logger LOGGER = Logger.getLogger(CacheInternalUtil.class.getName());

    /**
     * Query for a cluster's public, master, slave and secondary slave addresses. It ends at the
     * where clause, so the caller appends the public address to match. The secondary slave tables
     * are left-joined, so SSIP is null for a cluster without one.
     */
    public static final String SLAVE_SQL_QUERY = "SELECT publicAddress.ADDRESS AS CIP, masterAddress.ADDRESS AS MIP, slaveAddress.ADDRESS AS SIP, secSlaveAddress.ADDRESS AS SSIP FROM RedisCluster INNER JOIN GridAccount AS publicAccount ON publicAccount.ACCOUNTID = RedisCluster.CLUSTERID INNER JOIN GridAddress AS publicAddress ON publicAddress.ADDRESSID = publicAccount.ADDRESSID INNER JOIN GridAccount AS masterAccount ON masterAccount.ACCOUNTID = RedisCluster.MASTERID INNER JOIN GridAddress AS masterAddress ON masterAddress.ADDRESSID = masterAccount.ADDRESSID INNER JOIN GridAccount AS slaveAccount ON slaveAccount.ACCOUNTID = RedisCluster.SLAVEID INNER JOIN GridAddress AS slaveAddress ON slaveAddress.ADDRESSID = slaveAccount.ADDRESSID LEFT JOIN GridAccount AS secSlaveAccount ON secSlaveAccount.ACCOUNTID = RedisCluster.SECSLAVEID LEFT JOIN GridAddress AS secSlaveAddress ON secSlaveAddress.ADDRESSID = secSlaveAccount.ADDRESSID where publicAddress.ADDRESS = ";

    /**
     * Value holder for one cache operation on a key, with an optional value and validity.
     */
    public static class CacheAction {

		public String key;

		public MemCacheKey cacheKey;

		public String value;

		/**
		 * -1 means no explicit validity, the same marker putString uses to choose the default
		 * expiry.
		 */
		public long validity = -1;

		public MemCacheConstants.Operation operation;

		public CacheAction(MemCacheConstants.Operation op, MemCacheKey cacheKey, String cacheValue) {
			this(op, cacheKey, cacheValue, -1L);
		}

		public CacheAction(MemCacheConstants.Operation op, MemCacheKey cacheKey, String cacheValue, long validity) {
			this.operation = op;
			// The string key is read from cacheKey once here, so cacheKey must not be null.
			this.key = cacheKey.getKey();
			this.cacheKey = cacheKey;
			this.value = cacheValue;
			this.validity = validity;
		}

		public String getKey() {
			return this.key;
		}

		public MemCacheKey getMemCacheKey() {
			return this.cacheKey;
		}

		public String getCacheValue() {
			return this.value;
		}

		public long getValidity() {
			return this.validity;
		}

		public MemCacheConstants.Operation getOperation() {
			return this.operation;
		}
	}

    private static void syncHyperMem() {

        // May be null if addToHyperSync never ran on this thread; it is passed on as is.
        Map<String, Set<String>> hyperMap = HYPERMEM_THREAD_LOCAL.get();

        AccountsSetup.getInstance().syncHyperMem(hyperMap);

        // The reset runs only after the sync returns. If the sync throws, the collected keys stay
        // for the next sync on this thread.
        HYPERMEM_THREAD_LOCAL.set(null);
    }

    public static void addToHyperSync(String ip, int port, int db, String... keys) {

        Map<String, Set<String>> hyperMap = HYPERMEM_THREAD_LOCAL.get();

        if (hyperMap == null) {

            hyperMap = new HashMap<>();
            HYPERMEM_THREAD_LOCAL.set(hyperMap);
        }

        // Keys are grouped per server and database as "ip:port:db"
        String mapKey = ip + ":" + port + ":" + db;

        // Example: port 6379 and db 2 give the mapKey "<ip>:6379:2". A key added twice under it is
        // stored once, because the set drops duplicates.
        Set<String> keySet = hyperMap.computeIfAbsent(mapKey, set -> new HashSet<>());

        for (String key : keys) {

            keySet.add(key);
        }
    }

    /**
     * Public entry point; it only flushes the HyperMem keys gathered on this thread.
     */
    public static void syncAgentCache() {

        syncHyperMem();
    }

	public static void syncThreadLocalCacheKeys() {
		try {
			LOGGER.log(Level.FINE, "CacheInternalUtil syncThreadLocalCacheKeys has been called");
			// Null when no clear ran inside a cache transaction on this thread, so there is
			// nothing to send.
			LinkedHashMap<MemCacheConstants, Set<MemCacheKey>> clearanceMap = CACHE_THREAD_LOCAL_MAP.get();
			if (clearanceMap == null) {
				return;
			}
			// One list is reused for every pool. The flush after each pool's loop leaves it empty
			// before the next pool starts.
			List<MemCacheKey> clearList = new ArrayList<>();
			try {
					for (Map.Entry<MemCacheConstants, Set<MemCacheKey>> entry : clearanceMap.entrySet()) {

						MemCacheConstants poolName = entry.getKey();

						Set<MemCacheKey> cacheData = entry.getValue();
						LOGGER.log(Level.INFO, "{0} - cache key present in the threadlocal pool  for the pool {1}", new Object[]{ cacheData.size() , poolName.getPoolName() });
						for (MemCacheKey key : cacheData) {
						
							clearList.add(key);

							// Keys are removed in batches of 100; processClear empties the list
							if (clearList.size() >= 100) {

								processClear(poolName, clearList);
							}
						}

						// Sends the remainder. Example: 250 keys in one pool go out as 100, then
						// 100, then 50 here.
						if (clearList.size() > 0) {

							processClear(poolName, clearList);
						}
					}
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception occured while sync threadlocal cache ", e);
				}
				// Runs even when the loop above threw, so any keys not yet removed are dropped
				// with the map rather than retried.
				clearCacheThreadLocal();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured ", e);
		}
	}

	/**
	 * Removes all given keys from the pool in one call and logs, rather than throws, any failure;
	 * an uninitialised cache is logged at INFO. The finally always empties the list, which the
	 * batching in syncThreadLocalCacheKeys relies on.
	 */
	private static void processClear(MemCacheConstants poolType, List<MemCacheKey> keys) {

		try {
			MemCacheUtil.getCache(poolType).remove(keys);
		} catch (IAMException e) {
			if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				LOGGER.log(Level.INFO, e.getMessage());
			} else {
				LOGGER.log(Level.WARNING, "Exception occured while clearing bulk keys :: ex - {0}", e);
			}
		} catch (Exception e) {
			MemCacheUtil.LOGGER.log(Level.FINE, "No such keys {0} to clear  in the pool {1}",
					new Object[] { keys, poolType.getPoolName() });
		} finally {
			keys.clear();
		}
	}

	/**
	 * Writes every entry with one putMulti call and logs any failure. The finally empties the
	 * caller's map, so putMulti callers get it back empty.
	 */
	private static void processSet(MemCacheConstants poolType, HashMap<MemCacheKey, String> data) {

		try {
			MemCacheUtil.getCache(poolType).putMulti(data);
		} catch (IAMException e) {
			if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				LOGGER.log(Level.INFO, e.getMessage());
			} else {
				LOGGER.log(Level.WARNING, "Exception occured while putMulti :: ex - {0}", e);
			}
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Error while put multi in redis {0} keys in pool {1} :: ex - {2}",
					new Object[] { data.size(), poolType.getPoolName(), e });
		} finally {
			data.clear();
		}
	}

	/**
	 * Queues one key; the set drops a key that is already queued for the same pool.
	 */
	private static void addCacheKeyToThreadLocal(MemCacheConstants poolName, MemCacheKey key) {
		LinkedHashMap<MemCacheConstants, Set<MemCacheKey>> hashMap = getCacheThreadLocal();
		Set<MemCacheKey> actionMap = hashMap.computeIfAbsent(poolName, k -> new HashSet<>());
		actionMap.add(key);
	}

	private static void addAllClearCacheKeyToThreadLocal(MemCacheConstants poolName, List<MemCacheKey> keys) {
		LinkedHashMap<MemCacheConstants, Set<MemCacheKey>> hashMap = getCacheThreadLocal();
		Set<MemCacheKey> actionMap = hashMap.computeIfAbsent(poolName, k -> new HashSet<>());

		for (MemCacheKey key : keys) {
			actionMap.add(key);
		}
	}

	/**
	 * Creates and stores the map on first use, so callers can add to it without a null check.
	 */
	private static LinkedHashMap<MemCacheConstants, Set<MemCacheKey>> getCacheThreadLocal() {
		LinkedHashMap<MemCacheConstants, Set<MemCacheKey>> threadLocalMap = CACHE_THREAD_LOCAL_MAP.get();
		if (threadLocalMap == null) {
			threadLocalMap = new LinkedHashMap<>();
			CACHE_THREAD_LOCAL_MAP.set(threadLocalMap);
		}
		return threadLocalMap;
	}

	public static void clearCacheThreadLocal() {
		CACHE_THREAD_LOCAL_MAP.set(null);
	}

	public static void setMigratingUser(User user) {
		MIGRATING_USER.set(user);
	}

	public static User getMigratingUser() {
		return MIGRATING_USER.get();
	}

	public static void put(MemCacheConstants poolType, MemCacheKey key, VO vo, boolean ignoreServerPool) {
		put(poolType, key, vo, -1, ignoreServerPool);
	}

	public static void put(MemCacheConstants poolType, MemCacheKey key, VO vo, long validity, boolean ignoreServerPool) {
		if (key == null || "".equals(key.getKey())) {
			return;
		}
		// A null vo becomes the string "null", not a null value, so the canPutNull check in
		// putString does not apply to it.
		String xmlString = vo == null ? "null" : new Arg(0, vo).toXMLString();
		putString(poolType, key, xmlString, validity, ignoreServerPool);
	}

	public static void putString(MemCacheConstants poolType, MemCacheKey key, String value, long validity, boolean ignoreServerPool) {
		if (key == null || "".equals(key.getKey())) {
			return;
		}
		try {
			// A null value is dropped unless the key allows null. When null is allowed, the
			// literal string "null" is stored.
			if (value == null && !MemCacheUtil.canPutNull(key)) {
				return;
			}
			value = value == null ? "null" : value;
			// -1 means no validity was given. Keys marked for expiry that hold "null" get the
			// configured timeout, and everything else goes through the pool's plain put.
			if (validity == -1) {
				if (key.isExpireCacheKey() && "null".equals(value)) {
					MemCacheUtil.getCache(poolType).put(key, value, AccountsConfiguration.IAM2_REDIS_CACHE_EXPIRE_TIMEOUT.toLongValue());
				} else {
					MemCacheUtil.getCache(poolType).put(key, value);
				}
			} else {
				// Any other validity, including 0, is passed through unchanged.
				MemCacheUtil.getCache(poolType).put(key, value, validity);
			}
		} catch (IAMException e) {
			if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				LOGGER.log(Level.INFO, e.getMessage());
			} else {
				LOGGER.log(Level.WARNING, "Exception occured while put string :: ex - {0}", e);
			}
		} catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while putting String in redis", e);
        }
	}

	public static void putMulti(MemCacheConstants poolType, HashMap<MemCacheKey, String> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		processSet(poolType, data);
	}

	public static void clear(MemCacheConstants poolType, List<MemCacheKey> keys) {
		if (keys == null || keys.isEmpty()) {
			return;
		}
		// Inside a cache transaction the keys are only queued and removed later by
		// syncThreadLocalCacheKeys. Otherwise they are removed now, and processClear empties the
		// caller's list.
		if (AccountsCacheTransaction.isAccountsCacheTransactionInited()) {
			addAllClearCacheKeyToThreadLocal(poolType, keys);
		} else {
			processClear(poolType, keys);
		}
	}

	public static void clear(MemCacheConstants poolType, MemCacheKey key) {
		String keyStr = key == null ? null : key.getKey();
		// Unlike the list overload, this one also skips a blank key made only of spaces.
		if (keyStr == null || keyStr.trim().length() == 0) {
			return;
		}
		if (AccountsCacheTransaction.isAccountsCacheTransactionInited()) {
			addCacheKeyToThreadLocal(poolType, key);
		} else {
			try {
				MemCacheUtil.getCache(poolType).remove(key);
			} catch (IAMException e) {
				if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
					LOGGER.log(Level.INFO, e.getMessage());
				} else {
					LOGGER.log(Level.WARNING, "Exception occured while clear cache :: ex - {0}", e);
				}
			} catch (Exception e) {
				LOGGER.log(Level.FINE, "No such key {0} to clear  in the pool {1}",
						new Object[] { key, poolType.getPoolName() });
			}
		}
	}

	/**
	 * Returns the cache's result, or -1 for a null or blank key and for any failure, so -1 alone
	 * does not tell these cases apart.
	 */
	public static long expire(MemCacheConstants poolType, MemCacheKey memCacheKey, long expiry) {
		String key = memCacheKey == null ? null : memCacheKey.getKey();
		if (key == null || key.trim().length() == 0) {
			return -1;
		}
		try {
			return MemCacheUtil.getCache(poolType).expire(memCacheKey, expiry);
		} catch (IAMException e) {
			if (e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED) {
				MemCacheUtil.LOGGER.log(Level.INFO, e.getMessage());
			} else {
				MemCacheUtil.LOGGER.log(Level.WARNING, "", e);
			}
		} catch (Exception e) {
			MemCacheUtil.LOGGER.log(Level.FINE, "Exception while expire key {0} to in the pool {1}",
					new Object[] { key, poolType.getPoolName() });
		}
		return -1;
	}
}
