package com.zoho.cache.cg;

import com.adventnet.sas.ds.SASThreadLocal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A segment of the coarse-grained cache. What a segment caches for a user is valid while the
 * user's version of the segment in the cache database stays the same; invalidate moves that
 * version on, on every server at once.
 */
public class CGCache {

	private static final Logger LOGGER = Logger.getLogger(CGCache.class.getName());

	private static final Map<String, CGCache> SEGMENTS = new ConcurrentHashMap<>();

	private static CGCacheWrapper cacheDB;

	private final String segmentName;

	private CGCache(String segmentName) {
		this.segmentName = segmentName;
	}

	public static CGCache getInstance(String segmentName) {
		return SEGMENTS.computeIfAbsent(segmentName, CGCache::new);
	}

	/**
	 * Makes the segment's cached data of the thread's user stale.
	 */
	public void invalidate() throws Exception {
		Long userId = SASThreadLocal.getUserId();
		if (userId == null) {
			throw new IllegalStateException("No user is set for this thread; segment " + segmentName); //No I18N
		}
		CGCacheWrapper db = getCacheDB();
		if (db.isCacheDBEnabled()) {
			db.updateCacheVersionNum(new CacheKey(userId, segmentName));
			LOGGER.log(Level.FINE, "Segment {0} invalidated for user {1}", new Object[]{segmentName, userId}); //No I18N
		}
	}

	/**
	 * The grid's cache database (Redis), connected on first use.
	 */
	static synchronized CGCacheWrapper getCacheDB() throws Exception {
		if (cacheDB == null) {
			CGCacheWrapper redis = new RedisWrapper();
			redis.initialize();
			cacheDB = redis;
		}
		return cacheDB;
	}
}
