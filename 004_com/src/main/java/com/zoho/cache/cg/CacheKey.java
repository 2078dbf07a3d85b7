package com.zoho.cache.cg;

/**
 * The key of a coarse-grained cache entry: an ID and a name, joined as the key of the entry's
 * version in the cache database.
 */
public class CacheKey {

	private final long id;
	private final String name;

	public CacheKey(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getKey() {
		return id + "_" + name;
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && getKey().equals(((CacheKey) obj).getKey());
	}
}
