/*
 * Stores cache entries as records in an accounts data store, addressed by a SHA-512 hex of the
 * pool name and the key, and offers plain values, counters, maps, sets and lists on top of that
 * one record type. Every value is held as a string: maps as JSON objects, sets and lists as JSON
 * arrays, and a null value as the text "null". Expiry is an absolute time in milliseconds kept on
 * the record, where 0 means no expiry. Reads check it and delete expired records. Compound
 * operations read the whole stored value, change it in memory and write it back. Nested calls go
 * through Util.cacheInternalAPI, so the implementation held there serves them.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.CacheDataStoreURI;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsInternalProto.CacheDataStore;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheInternalAPIRestProtoImpl extends Cacheable implements CacheInternalAPI
{
	private static final Logger LOGGER = java.util.logging.Logger.getLogger(CacheInternalAPIRestProtoImpl.class.getName());

	/**
	 * Marker written in place of a null value. The multi-key getCache compares against it when
	 * deciding whether to return an entry.
	 */
	private static final String NULL = "null";
	
	/**
	 * Supplies a fresh empty collection for JSON array parsing: SET gives a HashSet, used by
	 * getSet, and LIST gives an ArrayList, used by getList.
	 */
	private enum COLLECTION_TYPE {
        SET {

            @Override
            public Collection<String> get() {
                return new HashSet<String>();
            }
        },
        LIST {

            @Override
            public Collection<String> get() {
                return new ArrayList<String>();
            }
        };

        public Collection<String> get() {
            return (Collection) new Object();
        }
    }

	/**
	 * Fetches one record by its hashed key and returns its raw string. A stored null comes back as
	 * the text "null". An invalid key, a missing or expired record, or any exception gives null.
	 */
	@Override
	public String getCache(MemCacheConstants poolType, MemCacheKey key)
	{
		try{
		if(!Util.isValid(key)){
			LOGGER.log(Level.WARNING, "key should not be NULL or Empty");
			return null;
		}
		
		CacheDataStoreURI uri = AccountsInternal.getCacheDataStoreURI( IAMUtil.sha512Hex(new String[]{poolType.getPoolName(), key.getKey()}));
		CacheDataStore cache = uri.getQueryString().build().GET();		
		if(cache == null){
			return null;
		}
		// An expiry of 0 means the entry never expires. A past expiry, for example 1000 ms before
		// now, deletes the record before returning null.
		if(cache.getExpiryTime() != 0 && cache.getExpiryTime() < System.currentTimeMillis()){
			Util.cacheInternalAPI.deleteCache(poolType, key);
			return null;
		}
		return cache.getValue();
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while get Cache  ", e);
			return null;
		}
	}
	
	/**
	 * Looks up all keys in one query and returns a map from the caller's key text to the stored
	 * string. An empty or null array gives null. No match or an exception gives an empty map.
	 */
	@Override
	public Map getCache(MemCacheConstants poolType, MemCacheKey [] keys)
	{
		try{
		if(keys == null || keys.length == 0){
			return null;
		}
		
		// Maps each hash back to its MemCacheKey, because the store returns only hashed keys.
		// Duplicate keys collapse to one entry.
		Map<String,MemCacheKey> hasedkeys = new HashMap<String,MemCacheKey>();
		String hashkey;
		for(MemCacheKey mk : keys){
			hashkey = IAMUtil.sha512Hex(new String[]{poolType.getPoolName(), mk.getKey()});
			hasedkeys.put(hashkey,mk);
		}

		CacheDataStoreURI cacheDataStoreURI =   AccountsInternal.getCacheDataStoreURI();
		
		// A single IN criterion over the hashes fetches every record in one GETS call.
		cacheDataStoreURI.getQueryString().setCriteria( new Criteria(RESOURCE.CACHEDATASTORE.KEY, Criteria.Comparator.IN, hasedkeys.keySet()) );
		
		CacheDataStore[] caches = cacheDataStoreURI.GETS();

		if(caches != null){
			Map<String,Object> map = new HashMap<String,Object>();
			MemCacheKey mkey;
			for(CacheDataStore cache : caches){
				mkey = hasedkeys.get(cache.getKey());
				
				if(cache.getExpiryTime() != 0 && cache.getExpiryTime() < System.currentTimeMillis()){
					Util.cacheInternalAPI.deleteCache(poolType, mkey);
				}
				else{
					// A stored "null" is returned only for keys marked null-cacheable. For other
					// keys it is left out of the map.
					if(mkey.isNullCacheable() || (!mkey.isNullCacheable() && !NULL.equals(cache.getValue()))){
						map.put(mkey.getKey(),cache.getValue());
					}
				}
			}
			return map;
		}
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while getmap Cache  ", e);
		}
		return new HashMap<String,Object>();
	}
	
	/**
	 * Reads the current value and writes value+1. For example, a stored "4" is written as "5" and
	 * 5 is returned. A negative parsed value, or a failed write, returns the old value unchanged.
	 * An invalid key or an exception returns -1.
	 */
	@Override
	public long incrementCache(MemCacheConstants poolType, MemCacheKey key)
	{
		try{
		if(!Util.isValid(key)){
			LOGGER.log(Level.WARNING, "key should not be NULL or Empty");
			return -1;
		}
		
		String cache = Util.cacheInternalAPI.getCache(poolType, key);
		if(cache != null){
			long value = IAMUtil.getLong(cache);
			if(value >= 0){
				if(Util.cacheInternalAPI.upsert(poolType, key, String.valueOf(value+1))){
					return value + 1;
				}
			}
			return value;
		}
		else{
			// With no existing record, a new one is created with value "1", a created time and no
			// expiry.
			CacheDataStore.Builder cachedata = CacheDataStore.newBuilder().setKey(IAMUtil.sha512Hex(new String[]{poolType.getPoolName(),key.getKey()})).setValue("1").setCreatedTime(System.currentTimeMillis());
			AccountsInternal.getCacheDataStoreURI().POST(cachedata.build());
			return 1;
		}
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while Increment Cache  ", e);
			return -1;
		}
	}

	/**
	 * Writes a value under the hashed key. A positive expiryTimeInMillis becomes an absolute time,
	 * now plus that amount. Zero or a negative value sets no expiry. It returns false only for an
	 * invalid key, a null pool, or an exception.
	 */
	@Override
	public boolean upsertWithExpiry(MemCacheConstants poolType,MemCacheKey key,String value,long expiryTimeInMillis)
	{
		try{
			if(!Util.isValid(key) || poolType == null ){
				LOGGER.log(Level.WARNING, "key or pool should not be NULL or Empty");
				return false;
			}
			if(value == null){
				value = NULL;
			}
			
			CacheDataStore.Builder cacheBuilder = CacheDataStore.newBuilder().setValue(value);
			
			if(expiryTimeInMillis > 0){
				cacheBuilder.setExpiryTime(System.currentTimeMillis() + expiryTimeInMillis);
			}
			// POSTONPUT is called on the key's own URI, so the same call serves both new and
			// existing keys.
			AccountsInternal.getCacheDataStoreURI( IAMUtil.sha512Hex(new String[]{poolType.getPoolName(), key.getKey()}) ).POSTONPUT(cacheBuilder.build());;

			return true;
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while upsert Cache  ", e);
			return false;
		}
	}
	
	@Override
	public boolean upsert(MemCacheConstants poolType, MemCacheKey key, String value)
	{
		return upsertWithExpiry(poolType, key, value, -1);
	}

	/**
	 * With keepTTL, reads the record's remaining lifetime and writes the new value with that
	 * lifetime. The lifetime is clamped to at least 1 ms, so an expiry already passed still gives
	 * 1 ms. A record with no expiry, a missing record, or a read failure falls through to a write
	 * with no expiry.
	 */
	@Override
	public boolean upsert(MemCacheConstants poolType, MemCacheKey key, String value, boolean keepTTL)
	{
		if(keepTTL && Util.isValid(key) && poolType != null) {
			try{
				CacheDataStore cache = AccountsInternal.getCacheDataStoreURI(IAMUtil.sha512Hex(new String[]{poolType.getPoolName(), key.getKey()})).getQueryString().build().GET();
				if(cache != null && cache.getExpiryTime() != 0) {
					return upsertWithExpiry(poolType, key, value, Math.max(1, cache.getExpiryTime() - System.currentTimeMillis()));
				}
			}catch(Exception e){
				LOGGER.log(Level.WARNING, "Exception occured while reading the expiry of the Cache  ", e);
			}
		}
		return upsert(poolType, key, value);
	}
	/**
	 * Removes the record under the hashed key. It returns true whenever the DELETE call does not
	 * throw, even if no record existed.
	 */
	@Override
	public boolean deleteCache(MemCacheConstants poolType, MemCacheKey key)
	{
		try{
		if(!Util.isValid(key)){
			LOGGER.log(Level.WARNING, "key should not be NULL or Empty");
			return false;
		}

		AccountsInternal.getCacheDataStoreURI(IAMUtil.sha512Hex(new String[]{poolType.getPoolName(), key.getKey()})).DELETE();

		return true;
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while Delete Cache  ", e);
			return false;
		}
	}
	
	//Map Related Methods
	
	@Override
	public String getStringFromMap(MemCacheConstants poolType, MemCacheKey key, String entrykey)
	{
		// Reads the whole stored map and returns one entry. An invalid entry key or an absent map
		// gives null.
		try{
		if(!Util.isValid(entrykey)){
			LOGGER.log(Level.WARNING, "entrykey should not be NULL or Empty");
			return null;
		}
		Map<String,String> map = Util.cacheInternalAPI.getHashMap(poolType, key);
		if(map == null){
			return null;
		}
		return map.get(entrykey);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while getStringFromMap Cache  ", e);
			return null;
		}
	}
	@Override
	public boolean putStringInMap(MemCacheConstants poolType,MemCacheKey key,String entrykey,String value)
	{
		// Passes no expiry.
		return putStringInMap(poolType, key, entrykey, value, -1);
	}
	@Override
	public boolean putStringInMap(MemCacheConstants poolType,MemCacheKey key,String entrykey,String value,int expiryInSec)
	{
		try{
		if(!Util.isValid(entrykey)){
			LOGGER.log(Level.WARNING, "entrykey should not be NULL or Empty");
			return false;
		}
		// Rewrites the whole map with one entry changed.
		HashMap<String,String> map = (HashMap)Util.cacheInternalAPI.getHashMap(poolType, key);
		if(map == null){
			map = new HashMap<String,String>(1);
		}
		map.put(entrykey,value);
		// expiryInSec is passed on unchanged. The default of -1 becomes -1000 ms in putHashMap,
		// which sets no expiry.
		return Util.cacheInternalAPI.putHashMap(poolType, key, map, expiryInSec);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while putStringInMap Cache  ", e);
			return false;
		}
	}
	@Override
	public boolean putHashMap(MemCacheConstants poolType,MemCacheKey key,HashMap<String,String> value)
	{
		try{
			return putHashMap(poolType, key, value, -1);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while putHashMap Cache  ", e);
			return false;
		}
	}
	
	/**
	 * Serializes the map as a JSON object string. A null or empty map deletes the record instead
	 * of storing "{}".
	 */
	@Override
	public boolean putHashMap(MemCacheConstants poolType, MemCacheKey key, HashMap<String, String> value, int expirySec)
	{
		try{
			
			if(value == null || value.isEmpty()){
				return Util.cacheInternalAPI.deleteCache(poolType, key);
			}
		
		 JSONObject json = new JSONObject(value);
		 // The seconds are turned into milliseconds. For example, 60 becomes 60000 ms of lifetime,
		 // while -1 becomes -1000 and sets no expiry.
		 return Util.cacheInternalAPI.upsertWithExpiry(poolType, key, json.toString(), expirySec*1000L);
		 
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while putHashMap  ", e);
			return false;
		}
	}
	
	@Override
	public Map<String,String> getHashMap(MemCacheConstants poolType,MemCacheKey key)
	{
		try{
		String cachevalue = Util.cacheInternalAPI.getCache(poolType, key);
	
	if(cachevalue == null)
	    return null;

	// Parses the stored JSON object. Any value that is not a valid map string ends in the catch
	// block and gives null.
	return (Map<String,String>)convertStringToHashmap(cachevalue);
		
		
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while getHashMap Cache  ", e);
			return null;
		}
	}
	/**
	 * Reads the map, drops the given entry keys and writes the rest back with no expiry. An absent
	 * or empty stored map returns false without writing. A map left empty is deleted.
	 */
	@Override
	public boolean removeFromMap(MemCacheConstants poolType,MemCacheKey key,Set<String> entries)
	{
		try{
		Map<String,String> map = Util.cacheInternalAPI.getHashMap(poolType,key);
		if(map == null || map.isEmpty()){
			return false;
		}
		for(String entryKey : entries){
			map.remove(entryKey);
		}
		if(map.isEmpty()){
			return Util.cacheInternalAPI.deleteCache(poolType, key);
		}
		return Util.cacheInternalAPI.putHashMap(poolType, key, (HashMap)map);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while removing String from HashMap  ", e);
			return false;
		}
	}
	 //Util Methods
    private static HashMap convertStringToHashmap(String value)
    {
		// An invalid string gives null rather than an empty map. JSONObject.getString throws if a
		// value is not a string, so only maps of strings are read back.
		if(IAMUtil.isValid(value)){
		HashMap<String,String> map = new HashMap<String,String>();
		JSONObject jObject = new JSONObject(value);
		Iterator keys = jObject.keys();
		
		while(keys.hasNext())
		{
			String mkey = (String)keys.next();
			map.put(mkey,jObject.getString(mkey));
		}
		return map;
		}
	return null;
    }

	//Set Related Methods
	@Override
	public boolean addToSet(MemCacheConstants poolType,MemCacheKey key,HashSet<String> value)
	{
		try{
			return addToSet(poolType, key, value, -1);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while addToSet ", e);
			return false;
		}
	}

	/**
	 * Merges the stored set into the caller's own set, which is changed in place, and writes the
	 * union as a JSON array. A null or empty input returns true without reading or writing.
	 */
	@Override
	public boolean addToSet(MemCacheConstants poolType, MemCacheKey key, HashSet<String> value, int expirySec)
	{
		if(value == null || value.isEmpty()){
			return true;
		}
		try{
			HashSet<String> set = (HashSet<String>)getSet(poolType,key);

			if(set != null && !set.isEmpty()){
				value.addAll(set);
			}

			 JSONArray jsonArray = new JSONArray(value);
			 return Util.cacheInternalAPI.upsertWithExpiry(poolType, key, jsonArray.toString(), expirySec*1000L);

		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while addToSet ", e);
			return false;
		}
	}
	@Override
	public boolean upsertSet(MemCacheConstants poolType,MemCacheKey key,HashSet<String> value)
	{
		try{
			return upsertSet(poolType, key, value, -1);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while addSet ", e);
			return false;
		}
	}

	/**
	 * Replaces the whole stored set. A null or empty set deletes the record. expirySec is turned
	 * into milliseconds as in putHashMap.
	 */
	@Override
	public boolean upsertSet(MemCacheConstants poolType, MemCacheKey key, HashSet<String> value, int expirySec)
	{
		try{
			if(value == null || value.isEmpty()){
				return Util.cacheInternalAPI.deleteCache(poolType, key);
			}
			 JSONArray jsonArray = new JSONArray(value);
			 return Util.cacheInternalAPI.upsertWithExpiry(poolType, key, jsonArray.toString(), expirySec*1000L);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while addSet ", e);
			return false;
		}
	}
	/**
	 * Adds one string by read, modify and write. It writes through upsertSet with no expiry, so
	 * the caller gives no lifetime here.
	 */
	@Override
	public boolean addToSet(MemCacheConstants poolType, MemCacheKey key, String value)
	{
		try{
		Set<String> set = getSet(poolType, key);
		if (set == null) {
			set = new HashSet<String>(1);
		}
		set.add(value);
		return Util.cacheInternalAPI.upsertSet(poolType, key, (HashSet)set);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while addStringToSet ", e);
			return false;
		}
	}

	@Override
	public Set<String> getSet(MemCacheConstants poolType, MemCacheKey key)
	{ try{
			String value = Util.cacheInternalAPI.getCache(poolType, key);
			// A missing value, or one that is not a JSON array of strings, gives null. Callers
			// then start from an empty set.
			return (Set<String>) convertToCollectionType(value, COLLECTION_TYPE.SET.get());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while getSet  ", e);
			return null;
		}
	    }
	
	/**
	 * Fills the given collection with the array's elements and returns that same collection. A
	 * non-string element throws a ClassCastException, which the catch turns into null.
	 */
	public static Collection<String> convertToCollectionType(String value, Collection<String> col) {
        try {
            if (!IAMUtil.isValid(value)) {
                return null;
            }
            Iterator<Object> iter = new JSONArray(value).iterator();
            while (iter.hasNext()) {
                col.add((String) iter.next());
            }
            return col;
        } catch (Exception e) {
        	LOGGER.log(Level.WARNING, "Exception occured while converting String to Collection  ", e);
            return null;
        }
    }

	/**
	 * Removes the given entries and writes the remainder through upsertSet. An absent or empty
	 * stored set returns false. A set left empty is deleted.
	 */
	@Override
	public boolean removeFromSet(MemCacheConstants poolType,MemCacheKey key,Set<String> entries)
	{
		try{
		Set<String> set = Util.cacheInternalAPI.getSet(poolType,key);
		if(set == null || set.isEmpty()){
			return false;
		}
		for(String entry : entries){
			set.remove(entry);
		}
		if(set.isEmpty()){
			return Util.cacheInternalAPI.deleteCache(poolType, key);
		}
		return Util.cacheInternalAPI.upsertSet(poolType, key, (HashSet)set);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while removeStringFromSet  ", e);
			return false;
		}
	}

	@Override
	public boolean upsertList(MemCacheConstants poolType,MemCacheKey key,ArrayList<String> value)
	{
		try {
			return upsertList(poolType, key, value, -1);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while addList ", e);
			return false;
		}
	}

	/**
	 * Replaces the whole stored list, keeping the order and any duplicates. A null or empty list
	 * deletes the record.
	 */
	@Override
	public boolean upsertList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> value, int expirySec)
	{
		try{
			if(value == null || value.isEmpty()) {
				return Util.cacheInternalAPI.deleteCache(poolType, key);
			}
			JSONArray jsonArray = new JSONArray(value);
			return Util.cacheInternalAPI.upsertWithExpiry(poolType, key, jsonArray.toString(), expirySec*1000L);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while addList ", e);
			return false;
		}
	}

	/**
	 * Appends one string to the end of the stored list. A missing list starts empty. The write
	 * goes through upsertList with no expiry.
	 */
	@Override
	public boolean addToList(MemCacheConstants poolType,MemCacheKey key,String value)
	{
		try{
			List<String> list = Util.cacheInternalAPI.getList(poolType, key);
			if (list == null) {
				list = new ArrayList<String>(1);
			}
			list.add(value);
			return Util.cacheInternalAPI.upsertList(poolType, key, (ArrayList)list);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while addStringToList ", e);
			return false;
		}
	}
	
	@Override
	public List<String> getList(MemCacheConstants poolType,MemCacheKey key) {
		try {
			String value = Util.cacheInternalAPI.getCache(poolType, key);
			return (List<String>) convertToCollectionType(value, COLLECTION_TYPE.LIST.get());
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while getList ", e);
			return null;
		}
	}

	@Override
	public boolean addToList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> value) {
		try {
			return addToList(poolType, key, value, -1);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while addToList ", e);
			return false;
		}
	}

    /**
     * The caller's list is changed in place, with the stored items appended after the new ones.
     * For example, a stored ["a"] plus the input ["b"] is written as ["b","a"]. A null or empty
     * input returns true without writing.
     */
    @Override
    public boolean addToList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> value, int expirySec) {
        try{
			if(value == null || value.isEmpty()){
				return true;
			}
			ArrayList<String> list = (ArrayList<String>) getList(poolType, key);
			if (list != null && !list.isEmpty()) {
				value.addAll(list);
			}
			JSONArray jsonArray = new JSONArray(value);
			return Util.cacheInternalAPI.upsertWithExpiry(poolType, key, jsonArray.toString(), expirySec*1000L);
		}catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception occured while addToList ", e);
			return false;
		}
    }

}
