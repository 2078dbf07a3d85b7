/*
 * Caches each close-account request's paid-app entries as a string map in memcache, keyed by the
 * request ID. The key comes from MemCacheConstants.getCloseAccountSubscriptionDetails, and both
 * reads and writes go through getPoolType, so they use the same pool. Writes are skipped unless
 * Util.isValidMap accepts the map.
 */
package com.zoho.accounts.internal.ca;

import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CADataStore {
  
  /**
   * Three days is 259,200,000 ms, which fits in an int (the limit is about 2.1 billion), so the
   * cast loses nothing.
   */
  private final static int CACHE_EXPIRY_MILLIS = (int) TimeUnit.DAYS.toMillis(3);//3 Days
  
  public static Map<String,String> getPaidAppsDataMap(String reqID) {
    MemCacheKey key = MemCacheConstants.getCloseAccountSubscriptionDetails(reqID);
    return MemCacheUtil.getMap(getPoolType(),key);          
  }
  
  /**
   * Each value is expected to be one app's JSON text. The entry expires CACHE_EXPIRY_MILLIS after
   * this write.
   */
  public static void updatePaidAppsData(String reqID,HashMap<String,String> paidApps) {
    if(Util.isValidMap(paidApps)) {
      MemCacheKey key = MemCacheConstants.getCloseAccountSubscriptionDetails(reqID);
      MemCacheInternalUtil.putHashMap(getPoolType(), key, paidApps, CACHE_EXPIRY_MILLIS);
    }
  }

  public static MemCacheConstants getPoolType() {
    return MemCacheConstants.OPTIONAL_POOL;
  } 
  
}
