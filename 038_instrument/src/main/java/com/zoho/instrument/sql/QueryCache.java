/*
 * A two-generation set of QueryKey values. The contains method checks the new generation first and
 * copies hits from the old generation into the new one. retireOldCache discards the old generation
 * and starts an empty new one, so a key that is not added or looked up between two retirements is
 * forgotten.
 */
package com.zoho.instrument.sql;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class QueryCache {

	private Map<QueryKey, Boolean> oldCache;
	private Map<QueryKey, Boolean> newCache;
	private static Logger logger = Logger.getLogger(QueryCache.class.getName());
	
	public QueryCache(){
		newCache = new ConcurrentHashMap<>();
		oldCache = new ConcurrentHashMap<>();
	}
	
	public boolean contains(QueryKey key){
		Object obj = newCache.get(key);
		if(obj != null){
			return true;
		}
		return checkAndMoveToNew(key);
	}
	
	private boolean checkAndMoveToNew(QueryKey key) {
		Boolean obj = oldCache.get(key);
		if(obj != null){
			newCache.putIfAbsent(key,obj);
			return true;
		}
		return false;
	}

	public boolean add(QueryKey key){
		// Returns true when the key was already in the new generation and false when this call
		// added it; the old generation is not checked.
		Object obj = newCache.putIfAbsent(key, true);
		return obj != null;
		
	}
	
	public void addAll(QueryCache cache){
		newCache.putAll(cache.newCache);
	}

	public void retireOldCache(){
		oldCache = newCache;
		newCache = new ConcurrentHashMap<>();
	}	
	
	public void printCacheMetrics(){
		logger.info("Size of cache: newCache:"+newCache.size()+"oldCache:"+oldCache.size());
	}
}
