package com.adventnet.iam.api;

import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * External interface to set/retrieve cache information from accounts redis server.
 *
 */
public interface CacheInternalAPI {

    /**
     * API to get the correponding value of the given key
     * @param source - the source of the key at the time of generation
     * @param key - the key
     * @return
     */
    String getCache(MemCacheConstants source, MemCacheKey key);

    /**
     * Batch form of getCache. It returns a raw Map, unlike the single-key form, which returns a
     * String, so the compiler checks neither key nor value types at the call site and each caller
     * must cast.
     */
    Map getCache(MemCacheConstants source, MemCacheKey[] key);

    /**
     * Takes no amount and no expiry, unlike upsertWithExpiry, and returns a long instead of the
     * boolean that the upsert methods return.
     */
    long incrementCache(MemCacheConstants source, MemCacheKey key);

	/**
	 * API to upsert with expiry to REDIS.
	 * 
	 * @param source
	 *            - the source of the key
	 * @param key
	 *            - the key for the respective source
	 * @param value
	 *            - the value to be cached
	 * @param expiry
	 *            - expiry time
	 * @return
	 */
	boolean upsertWithExpiry(MemCacheConstants source,
							 MemCacheKey key,
							 String value,
							 long expiry);

	/**
	 * API to create/update the REDIS
	 * @param source -  the source of the key
	 * @param key - the key for the respctive source
	 * @param value - the value to be cached
	 * @return
	 */
	boolean upsert(MemCacheConstants source,
				   MemCacheKey key,
				   String value);

    /**
     * API to delete the cache key from the REDIS
     * @param source - the source of the key
     * @param key - the key of the respective source
     * @return
     */
    boolean deleteCache(MemCacheConstants source, MemCacheKey key);

    /**
     * API to get the correponding value of the given key for a particular field from a HashMap stored in REDIS
     * @param cacheConstants - the source of the key at the time of generation
     * @param key - the key
     * @param field - the field
     * @return
     */
    String getStringFromMap(MemCacheConstants cacheConstants, MemCacheKey key, String field);

    /**
     * API to put a string in a map for a feild key
     * @param cacheConstants - the source of the key
     * @param key - key of the value
     * @param field - field key
     * @param value - the value to be cached
     * @return
     */
    boolean putStringInMap(MemCacheConstants cacheConstants, MemCacheKey key, String field, String value);

    /**
     * API to put a HashMap in REDIS
     * @param cacheConstants - the source of the key
     * @param key - hashmap key
     * @param hashValue - the hashmap to be cached
     * @return
     */
    boolean putHashMap(MemCacheConstants cacheConstants, MemCacheKey key, HashMap<String, String> hashValue);

    /**
     * API to put a HashMap in REDIS with expire time for the particular key
     * @param cacheConstants - the source of the key
     * @param key - hashmap key
     * @param hashValue - the hashmap to be cached
     * @param timeInSeconds - the expire time for the key in seconds
     * @return
     */
    boolean putHashMap(MemCacheConstants cacheConstants, MemCacheKey key, HashMap<String, String> hashValue, int timeInSeconds);

    /**
     * API to get a HashMap from REDIS
     * @param cacheConstants - the source of the key at the time of generation
     * @param key - hashmap key
     * @return
     */
    Map<String,String> getHashMap(MemCacheConstants cacheConstants, MemCacheKey key);
}
