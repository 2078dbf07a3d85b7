/*
 * Thin adapter that maps the CacheInternalAPI operations onto the shared memcache utilities: reads
 * go through MemCacheUtil and writes, deletes and increments through MemCacheInternalUtil, with
 * the pool and key passed straight through. Most set, list and map methods catch any exception,
 * log it at WARNING and return false or null, while the plain string, increment, delete and
 * map-write methods let exceptions propagate and report true once the call returns. Overloads
 * without an expiry forward to their expiring counterparts with -1, and the upsert variants delete
 * the key before writing so the stored collection is replaced rather than merged.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.CacheInternalAPIRestProtoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheInternalAPICacheImpl extends CacheInternalAPIRestProtoImpl {

    private static final Logger LOGGER = Logger.getLogger(CacheInternalAPICacheImpl.class.getName());

    /**
     * Single-key read; the value is passed back unchanged, with no exception handling.
     */
    @Override
    public String getCache(MemCacheConstants poolType, MemCacheKey key) {
        return MemCacheUtil.get(poolType, key);
    }

    /**
     * Bulk read of several keys in one call; the returned map is raw-typed as given by
     * MemCacheUtil.
     */
    @Override
    public Map getCache(MemCacheConstants poolType, MemCacheKey[] key) {
        return MemCacheUtil.get(poolType, key);
    }

    /**
     * Returns the counter value reported by the utility; failures are not caught.
     */
    @Override
    public long incrementCache(MemCacheConstants poolType, MemCacheKey key){
        return MemCacheInternalUtil.increment(poolType, key);
    }
    
    /**
     * Always reports true once the put returns; a failure surfaces only as an exception from the
     * utility.
     */
    @Override
    public boolean upsertWithExpiry(MemCacheConstants poolType, MemCacheKey key, String value, long expiryTimeInMillis) {
        MemCacheInternalUtil.putString(poolType, key, value,expiryTimeInMillis);
        return true;
    }

    @Override
    public boolean upsert(MemCacheConstants poolType, MemCacheKey key, String value) {
        MemCacheInternalUtil.putString(poolType, key, value);
        return true;
    }

    /**
     * upsertSet and upsertList rely on this to clear the old collection before writing the new
     * one.
     */
    @Override
    public boolean deleteCache(MemCacheConstants poolType, MemCacheKey key) {
        MemCacheInternalUtil.clear(poolType, key);
        return true;
    }

    @Override
    public String getStringFromMap(MemCacheConstants poolType, MemCacheKey key, String entrykey) {
        return MemCacheUtil.getStringFromMap(poolType, key, entrykey);
    }

    @Override
    public boolean putStringInMap(MemCacheConstants poolType, MemCacheKey key, String entrykey, String value) {
        MemCacheInternalUtil.putStringInMap(poolType, key, entrykey, value);
        return true;
    }

    @Override
    public boolean putHashMap(MemCacheConstants poolType, MemCacheKey key, HashMap<String, String> value) {
        MemCacheInternalUtil.putHashMap(poolType, key, value);
        return true;
    }

    @Override
    public boolean putHashMap(MemCacheConstants poolType, MemCacheKey key, HashMap<String, String> value, int expirySec) {
        MemCacheInternalUtil.putHashMap(poolType, key, value, expirySec);
        return true;
    }

    /**
     * Any failure, including a missing pool or key error thrown by the utility, is logged and
     * turned into null, so callers cannot tell an error from an absent map.
     */
    @Override
    public Map<String, String> getHashMap(MemCacheConstants poolType, MemCacheKey key) {
        try {
            return MemCacheUtil.getMapForAgentCache(poolType, key);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while getHashMap Cache  ", e);
            return null;
        }
    }

    /**
     * A null entries set throws inside the try and is reported as false.
     */
    @Override
    public boolean removeFromMap(MemCacheConstants poolType, MemCacheKey key, Set<String> entries) {
        try {
            MemCacheInternalUtil.removeFromHashMap(poolType, key, entries.toArray(new String[entries.size()]));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while removeStrigFromMap Cache  ", e);
            return false;
        }
    }

    /**
     * Passes -1 as the expiry; the inner overload already catches its own exceptions, so this
     * catch only guards the call itself.
     */
    @Override
    public boolean addToSet(MemCacheConstants poolType, MemCacheKey key, HashSet<String> value) {
        try {
            return addToSet(poolType, key, value, -1);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while addToSet Cache  ", e);
            return false;
        }
    }

    @Override
    public boolean addToSet(MemCacheConstants poolType, MemCacheKey key, HashSet<String> value, int expirySec) {
        try {
            // Null or empty input counts as success without touching the cache.
            if(value == null || value.isEmpty()){
                return true;
            }
            MemCacheInternalUtil.putStringsIntoSet(poolType, key, expirySec, value.toArray(new String[value.size()]));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while addToSet Cache  ", e);
            return false;
        }
    }

    @Override
    public boolean upsertSet(MemCacheConstants poolType, MemCacheKey key, HashSet<String> value) {
        try {
            return upsertSet(poolType, key, value, -1);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while addSet Cache  ", e);
            return false;
        }
    }

    /**
     * Delete-then-add replaces the whole set: with value {"a"} over a stored {"a","b"}, the result
     * is {"a"}. A null or empty value leaves the key deleted, and a delete failure is caught and
     * returns false.
     */
    @Override
    public boolean upsertSet(MemCacheConstants poolType, MemCacheKey key, HashSet<String> value, int expirySec) {
        try {
            deleteCache(poolType, key);
            if(value == null || value.isEmpty()){
                return true;
            }
            MemCacheInternalUtil.putStringsIntoSet(poolType, key, expirySec, value.toArray(new String[value.size()]));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while addSet Cache  ", e);
            return false;
        }
    }

    @Override
    public Set<String> getSet(MemCacheConstants poolType, MemCacheKey key) {
        try {
            List<String> list = MemCacheUtil.getSetForAgentCache(poolType, key);
            // The stored list is copied into a HashSet, so duplicates and order are dropped.
            return list == null ? null : new HashSet<>(list);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while getSet ", e);
        }
        return null;
    }

    /**
     * Adds one string using the utility's overload without an expiry argument.
     */
    @Override
    public boolean addToSet(MemCacheConstants poolType, MemCacheKey key, String value) {
        try {
            MemCacheInternalUtil.putStringsIntoSet(poolType, key, new String[]{value});
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while addStringToSet ", e);
            return false;
        }
    }

    /**
     * Like removeFromMap, a null entries set ends in the catch and returns false.
     */
    @Override
    public boolean removeFromSet(MemCacheConstants poolType, MemCacheKey key, Set<String> entries) {
        try {
            MemCacheInternalUtil.removeFromSet(poolType, key, entries.toArray(new String[entries.size()]));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while removeStringFromSet  ", e);
            return false;
        }
    }

    /**
     * Forwards with expiry -1, matching the set overloads.
     */
    @Override
    public boolean addToList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> list) {
        try {
            return addToList(poolType, key, list, -1);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while addToList Cache  ", e);
            return false;
        }
    }

    @Override
    public boolean addToList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> value, int expirySec) {
        try {
            // Null or empty input is treated as success and nothing is written.
            if(value == null || value.isEmpty()){
                return true;
            }
            MemCacheInternalUtil.addToList(poolType, key, expirySec, value);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while addToList Cache  ", e);
            return false;
        }
    }

    @Override
    public boolean upsertList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> list) {
        try {
            return upsertList(poolType, key, list, -1);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while addList Cache  ", e);
            return false;
        }
    }

    /**
     * Deletes first so the list is replaced, not appended to: writing ["x"] over ["a","b"] leaves
     * ["x"]. Null or empty input leaves the key removed.
     */
    @Override
    public boolean upsertList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> value, int expirySec) {
        try {
            deleteCache(poolType, key); 
            if(value == null || value.isEmpty()){
                return true;
            }
            MemCacheInternalUtil.addToList(poolType, key, expirySec, value);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while addList Cache  ", e);
            return false;
        }
    }

    /**
     * Errors are logged and mapped to null, which callers cannot tell apart from a missing list.
     */
    @Override
    public List<String> getList(MemCacheConstants poolType, MemCacheKey key) {
        try {
            return MemCacheUtil.getList(poolType, key);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while getList Cache  ", e);
            return null;
        }
    }

    /**
     * Wraps the single value in a one-element list and uses the addToList overload without expiry;
     * on failure control falls through to return false.
     */
    @Override
    public boolean addToList(MemCacheConstants poolType, MemCacheKey key, String value) {
        try {
            List<String> list = new ArrayList<String>(1);
            list.add(value);
            MemCacheInternalUtil.addToList(poolType, key, list);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while addStringToList Cache ", e);
        }
        return false;
    }
}
