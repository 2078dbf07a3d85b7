package com.zoho.accounts.internal.dos;

import com.adventnet.iam.LRUCacheMap;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheKey;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FixedWindowThrottler implements AccountsThrottler{
	
	/**
	 * Shared by all instances and keyed by key.getKey(). Each entry holds the count under r_c and
	 * the window end, in epoch seconds, under r_t. It is created lazily.
	 */
	static LRUCacheMap<String, Map<String, String>> access_info = null;
	/** redisCacheEnabled - Checks if Cache is enabled & configuration "enable.throttling.via.redis" is set to true
	 * 						If all conditions meet, Redis is used for throttling */
	private static boolean redisCacheEnabled = ((boolean)AccountsConfiguration.getConfigurationTyped("enable.throttling.via.redis", true) && BeanProxy.isCacheEnabled()) ? true : false;
	private static final String REQUEST_COUNT = "r_c";
	private static final String RESET_TIME = "r_t";
	private MemCacheKey key;
	private long windowSize;
	private int currentCount;
	private long resetTime;
	private long currentTime;
	private Map<String, String> requestMap = null;

	public FixedWindowThrottler(MemCacheKey key, long windowSize) {
		this.key = key;
		this.windowSize = windowSize;
	}

	/**
	 * Synchronized with a null check so that threads racing on first use create only one map.
	 */
	private static synchronized void initLRUCacheMap(){
		if(access_info == null) {
			access_info = new LRUCacheMap<String, Map<String, String>>(1000, 100, 3600, TimeUnit.SECONDS);
		}
		
	}

	/**
	 * Checks if the request is allowed based on the current count and configured request count.
	 * @return true if the request is allowed, false otherwise.
	 */
	public boolean isRequestAllowed() {
		// Time is in seconds, so windowSize is in seconds too. For example, now = 1000 and
		// windowSize = 60 give resetTime 1060.
		currentTime = System.currentTimeMillis()/1000;
		this.currentCount = 0;
		this.resetTime = currentTime + windowSize;
		
		/** Bypass local throttling if redis is enabled, as redis is used for throttling then */
		if(redisCacheEnabled) {
			// Returns before the map is read, so currentCount stays 0 and access_info may stay
			// null. incrementAndSetCount then skips its put.
			return true;
		}
		if(access_info == null) {
			initLRUCacheMap();
		}
		requestMap = access_info.get(key.getKey());
		
		if(requestMap != null)
		{
			this.currentCount = Integer.parseInt(requestMap.get(REQUEST_COUNT));
			this.resetTime = Long.parseLong(requestMap.get(RESET_TIME));
			// An expired window starts over at 0. Otherwise a stored -1 marks a key already over
			// its limit, and it stays refused until r_t passes.
			if(resetTime < currentTime) {
				this.currentCount = 0;
				this.resetTime = currentTime + windowSize;
			}
			else if(currentCount == -1)
				return false;
		}
		return true;
	}
	
	/**
	 * Increments the count of the request and stores the count in the local LRU cache.
	 * @param configuredRequestCount The configured request count of the resource.
	 */
	public void incrementAndSetCount(int configuredRequestCount) {
		
		// A refused key is neither counted nor stored again, so its window end is not pushed back.
		if(currentCount == -1) {
			return;
		}
		this.currentCount += 1;
		if(requestMap == null)
		{
			requestMap = new HashMap<String, String>();
		}
		// Once the count passes the limit, -1 is stored instead. With a limit of 5, the sixth call
		// stores -1.
		if(this.currentCount > configuredRequestCount) {
			requestMap.put(REQUEST_COUNT,"-1");
		}
		else {
			requestMap.put(REQUEST_COUNT,String.valueOf(this.currentCount));
		}
		
		requestMap.put(RESET_TIME,String.valueOf(this.resetTime));
		
		if(!redisCacheEnabled) {
			access_info.put(key.getKey(), requestMap);
		}
	}
	
	public long getResetTime() {
		// Seconds left in the window, e.g. 1060 - 1000 = 60.
		return (this.resetTime - this.currentTime);
	}
}
