package com.zoho.cache.cg;

/**
 * The cache database that holds the version of each coarse-grained cache entry. Every server keeps
 * its own copy of an entry with the version it was built at; moving the version on in the cache
 * database makes every copy stale.
 */
public abstract class CGCacheWrapper {

	/**
	 * Connects to the cache database; throws CacheDBNotConfiguredException when there is none.
	 */
	abstract void initialize() throws Exception;

	public abstract boolean isCacheDBEnabled();

	/**
	 * Adds versionNum to the entry's version and returns the new version, or null when the cache
	 * database could not be reached.
	 */
	public abstract Long addAndFetchCacheVersion(CacheKey key, long versionNum) throws Exception;

	/**
	 * The entry's version, or null when it has none or the cache database could not be reached.
	 */
	public abstract Long getCacheVersionNum(CacheKey key);

	public abstract void updateCacheVersionNum(CacheKey key) throws Exception;

	abstract String flushAll() throws Exception;
}
