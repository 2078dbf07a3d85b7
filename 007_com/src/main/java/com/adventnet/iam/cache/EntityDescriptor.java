package com.adventnet.iam.cache;

/**
 * A kind of object that the servers keep in memory: its cache, and the removal of keys from it
 * (as another server asks for when the objects change).
 */
public interface EntityDescriptor {

	BaseJVMCacheFactory<?, ?> getInstance();

	/**
	 * Drops the comma separated keys.
	 */
	void remove(String keys);
}
