package com.adventnet.iam.api;

import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
	 * API to create/update the REDIS, keeping the key's remaining expiry when keepTTL is true
	 */
	boolean upsert(MemCacheConstants source, MemCacheKey key, String value, boolean keepTTL);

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
     * API to put a string in a map for a feild key, the map expiring after the given time
     * @param cacheConstants - the source of the key
     * @param key - key of the value
     * @param field - field key
     * @param value - the value to be cached
     * @param expiryInSec - the expire time for the map in seconds
     * @return
     */
    boolean putStringInMap(MemCacheConstants cacheConstants, MemCacheKey key, String field, String value, int expiryInSec);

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

    /**
     * API to remove the given entries from a HashMap in REDIS
     */
    boolean removeFromMap(MemCacheConstants cacheConstants, MemCacheKey key, Set<String> entries);

    /**
     * APIs to add entries to a Set in REDIS, replace it, read it and remove entries from it;
     * expirySec -1 keeps it without expiry
     */
    boolean addToSet(MemCacheConstants cacheConstants, MemCacheKey key, HashSet<String> value);

    boolean addToSet(MemCacheConstants cacheConstants, MemCacheKey key, HashSet<String> value, int expirySec);

    boolean addToSet(MemCacheConstants cacheConstants, MemCacheKey key, String value);

    boolean upsertSet(MemCacheConstants cacheConstants, MemCacheKey key, HashSet<String> value);

    boolean upsertSet(MemCacheConstants cacheConstants, MemCacheKey key, HashSet<String> value, int expirySec);

    Set<String> getSet(MemCacheConstants cacheConstants, MemCacheKey key);

    boolean removeFromSet(MemCacheConstants cacheConstants, MemCacheKey key, Set<String> entries);

    /**
     * APIs to replace a List in REDIS, add to it and read it; expirySec -1 keeps it without expiry
     */
    boolean upsertList(MemCacheConstants cacheConstants, MemCacheKey key, ArrayList<String> value);

    boolean upsertList(MemCacheConstants cacheConstants, MemCacheKey key, ArrayList<String> value, int expirySec);

    boolean addToList(MemCacheConstants cacheConstants, MemCacheKey key, String value);

    boolean addToList(MemCacheConstants cacheConstants, MemCacheKey key, ArrayList<String> value);

    boolean addToList(MemCacheConstants cacheConstants, MemCacheKey key, ArrayList<String> value, int expirySec);

    List<String> getList(MemCacheConstants cacheConstants, MemCacheKey key);
}
