package com.zoho.accounts.cache;

import java.nio.charset.StandardCharsets;

/**
 * A key of the cache: its text and the suffix constant of its kind, whose flags say whether keys of
 * that kind are cached, logged and deleted with DEL.
 */
public class MemCacheKey {

	private final String key;
	private final MemCacheConstants.MemCacheSuffixConstants suffix;

	public MemCacheKey(String key) {
		this(key, null);
	}

	public MemCacheKey(String key, MemCacheConstants.MemCacheSuffixConstants suffix) {
		this.key = key;
		this.suffix = suffix;
	}

	public String getKey() {
		return key;
	}

	/**
	 * The kind of the key, or null for a key of no kind.
	 */
	public MemCacheConstants.MemCacheSuffixConstants getSuffix() {
		return suffix;
	}

	/**
	 * The suffix of the key's kind, or null for a key of no kind.
	 */
	public String getSuffixStr() {
		return suffix != null ? suffix.getSuffix() : null;
	}

	public byte[] getBytes() {
		return key.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The key as a cache cluster stores it: prefixed with the name of the cluster.
	 */
	public String getKeyWithPoolPrefix(String poolName) {
		return poolName + "_" + key;
	}

	public boolean isCacheable() {
		return suffix == null || suffix.isCacheable();
	}

	public boolean isNullCacheable() {
		return suffix == null || suffix.isNullCacheable();
	}

	public boolean isCacheKeyLogEnabled() {
		return suffix != null && suffix.isCacheKeyLogEnabled();
	}

	public boolean isNullCacheKeyLogEnabled() {
		return suffix != null && suffix.isNullCacheKeyLogEnabled();
	}

	public boolean isDeleteCacheKeyLogEnabled() {
		return suffix != null && suffix.isDeleteCacheKeyLogEnabled();
	}

	public boolean isDataCacheKeyLogEnabled() {
		return suffix != null && suffix.isDataCacheKeyLogEnabled();
	}

	public boolean isExpireCacheKey() {
		return suffix != null && suffix.isExpiryCacheKey();
	}

	public boolean useDeleteCommand() {
		return suffix != null && suffix.useDeleteCommand();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MemCacheKey && key.equals(((MemCacheKey) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
