package com.zoho.accounts.cache;

/**
 * Turns a key into the hash that picks its node in a cache cluster.
 */
public interface IAMClusterHash {

	long getHash(String key);
}
