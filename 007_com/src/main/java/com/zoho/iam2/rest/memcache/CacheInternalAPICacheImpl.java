/*
 * Exposes memcache operations on strings, hashes, sets and lists as methods that take a pool and a
 * key, reading through MemCacheUtil and writing through MemCacheInternalUtil. Write methods return
 * true once the underlying call returns. The hash, set and list methods catch exceptions, log
 * them, and return false or null, while the plain string get, put, increment and delete calls let
 * exceptions propagate. The upsert variants for sets and lists delete the key first and then
 * write, so they replace contents rather than merge them, and the two steps are separate calls.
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

	public String getCache(MemCacheConstants poolType, MemCacheKey key) {
		return MemCacheUtil.get(poolType, key);
	}
	
	/**
	 * Multi-key read; the map's key and value types are whatever MemCacheUtil.get returns for the
	 * key array.
	 */
	public Map getCache(MemCacheConstants poolType, MemCacheKey[] key) {
		return MemCacheUtil.get(poolType, key);
	}
	
	public long incrementCache(MemCacheConstants poolType, MemCacheKey key) {
		return MemCacheInternalUtil.increment(poolType, key);
	}

	/**
	 * Always returns true, because putString's outcome is not checked; failures surface only as
	 * exceptions.
	 */
	public boolean upsertWithExpiry(MemCacheConstants poolType, MemCacheKey key, String value, long expiryTimeInMillis) {
		MemCacheInternalUtil.putString(poolType, key, value, expiryTimeInMillis);
		return true;
	}

	public boolean upsert(MemCacheConstants poolType, MemCacheKey key, String value) {
		MemCacheInternalUtil.putString(poolType, key, value);
		return true;
	}
	
	public boolean upsert(MemCacheConstants poolType, MemCacheKey key, String value, boolean keepTTL) {
		MemCacheInternalUtil.putString(poolType, key, value,keepTTL);
		return true;
	}

	public boolean deleteCache(MemCacheConstants poolType, MemCacheKey key) {
		MemCacheInternalUtil.clear(poolType, key);
		return true;
	}

	public String getStringFromMap(MemCacheConstants poolType, MemCacheKey key, String entrykey) {
		return MemCacheUtil.getStringFromMap(poolType,key,entrykey);
	}

	public boolean putStringInMap(MemCacheConstants poolType, MemCacheKey key, String entrykey, String value) {
		MemCacheInternalUtil.putStringInMap(poolType,key,entrykey,value);
		return true;
	}

	public boolean putStringInMap(MemCacheConstants poolType, MemCacheKey key, String entrykey, String value, int expiryInSec) {
		MemCacheInternalUtil.putStringInMap(poolType,key,entrykey,value,expiryInSec);
		return true;
	}

	public boolean putHashMap(MemCacheConstants poolType, MemCacheKey key, HashMap<String, String> value) {
		MemCacheInternalUtil.putHashMap(poolType,key,value);
		return true;
	}

	public boolean putHashMap(MemCacheConstants poolType, MemCacheKey key, HashMap<String, String> value, int expirySec) {
		MemCacheInternalUtil.putHashMap(poolType,key,value,expirySec);
		return true;
	}

	public Map<String, String> getHashMap(MemCacheConstants poolType, MemCacheKey key) {
		try {
			// A failed read is logged and returned as null, so callers cannot tell an error from a
			// missing key.
			return MemCacheUtil.getMapForAgentCache(poolType,key);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while getHashMap Cache  ", e);
		}
		return null;
	}

	public boolean removeFromMap(MemCacheConstants poolType, MemCacheKey key, Set<String> entries) {
		try {
			// A null entries set throws inside the try, so it is logged and returns false.
			MemCacheInternalUtil.removeFromHashMap(poolType,key,entries.toArray(new String[entries.size()]));
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while removeStrigFromMap Cache  ", e);
		}
		return false;
	}

	public boolean addToSet(MemCacheConstants poolType, MemCacheKey key, HashSet<String> value){
		try {
			// The overloads without an expiry pass -1 to the expiring version, which also does its
			// own exception handling.
			return addToSet(poolType,key,value,-1);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while addToSet Cache  ", e);
		}
		return false;	
	}

	public boolean addToSet(MemCacheConstants poolType, MemCacheKey key, HashSet<String> value, int expirySec){
		try {
			// A null or empty set is a no-op that still reports success, and the existing key is
			// left unchanged.
			if(value==null || value.isEmpty()) {return true;}
			MemCacheInternalUtil.putStringsIntoSet(poolType,key,expirySec,value.toArray(new String[value.size()]));
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while addToSet Cache  ", e);
		}
		return false;	
	}

	public boolean upsertSet(MemCacheConstants poolType,MemCacheKey key, HashSet<String> value) {
		try {
			return upsertSet(poolType,key,value,-1);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while addSet Cache  ", e);
		}
		return false;	
	}

	public boolean upsertSet(MemCacheConstants poolType,MemCacheKey key, HashSet<String> value, int expirySec){
		try {
			// The delete happens before the empty check, so upserting an empty or null set leaves
			// the key removed, and a failure after the delete also leaves it removed.
			deleteCache(poolType,key);
			if(value==null || value.isEmpty()) {return true;}
			MemCacheInternalUtil.putStringsIntoSet(poolType,key,expirySec,value.toArray(new String[value.size()]));
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while addSet Cache  ", e);
		}
		return false;	
	}

	public Set<String> getSet(MemCacheConstants poolType, MemCacheKey key){
		try {
			List<String> list=MemCacheUtil.getSetForAgentCache(poolType,key);
			// Turning the list into a HashSet drops any order and duplicates from the stored set.
			return list == null ? null : new HashSet<String>(list);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while getSet ",e);
		}
		return null;	
	}

	public boolean addToSet(MemCacheConstants poolType, MemCacheKey key, String value){
		try {
				// Single-value add uses the overload without an expiry argument, unlike the
				// collection version, which passes -1.
				MemCacheInternalUtil.putStringsIntoSet(poolType,key,new String[]{value});
				return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while addStringToSet ", e);
		}
		return false;	
	}

	public boolean removeFromSet(MemCacheConstants poolType, MemCacheKey key, Set<String> entries) {
		try {
			MemCacheInternalUtil.removeFromSet(poolType,key,entries.toArray(new String[entries.size()]));
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while removeStringFromSet  ", e);
		}
		return false;
	}

	public boolean addToList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> list) {
		try {
			return addToList(poolType,key,list,-1);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while addToList Cache  ", e);
		}
		return false;	
	}

	public boolean addToList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> value, int expirySec) {
		try {
			if(value==null || value.isEmpty()) {return true;}
			MemCacheInternalUtil.addToList(poolType,key,expirySec,value);
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while addToList Cache  ", e);
		}
		return false;	
	}

	public boolean upsertList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> list) {
		try {
			return upsertList(poolType,key,list,-1);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while addList Cache  ", e);
		}
		return false;	
	}

	public boolean upsertList(MemCacheConstants poolType, MemCacheKey key, ArrayList<String> value, int expirySec){
		try {
			// Same replace semantics as upsertSet: the list is cleared first, so an empty input
			// simply deletes the key.
			deleteCache(poolType,key);
			if(value==null || value.isEmpty()) {return true;}
			MemCacheInternalUtil.addToList(poolType,key,expirySec,value);
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while addList Cache  ", e);
		}
		return false;	
	}

	public List<String> getList(MemCacheConstants poolType, MemCacheKey key){
		try {
			return MemCacheUtil.getList(poolType,key);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while getList Cache  ", e);
		}
		return null;	
	}

	public boolean addToList(MemCacheConstants poolType, MemCacheKey key, String value){
		try {
			// Wraps the single value in a one-element list, because MemCacheInternalUtil.addToList
			// takes a list.
			List<String> list=new ArrayList<>(1);
			list.add(value);
			MemCacheInternalUtil.addToList(poolType,key,list);
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured while addStringToList Cache ", e);
		}
		return false;	
	}
}
