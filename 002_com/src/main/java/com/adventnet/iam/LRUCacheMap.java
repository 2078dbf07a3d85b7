package com.adventnet.iam;

import java.util.concurrent.TimeUnit;

/**
 * The in-memory cache of the model's callers: at most maxSize entries, an entry idle for idleTime
 * is gone, and a full cache drops the evictionBatchSize least recently used entries at once. It
 * is the security filter library's cache under the model's package.
 */
public class LRUCacheMap<K, V> extends com.adventnet.iam.security.LRUCacheMap<K, V> {

	public LRUCacheMap(int maxSize, int evictionBatchSize, long idleTime, TimeUnit unit) {
		super(maxSize, evictionBatchSize, idleTime, unit);
	}
}
