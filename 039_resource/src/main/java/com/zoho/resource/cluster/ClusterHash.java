package com.zoho.resource.cluster;

/**
 * Turns a key into the hash that picks its node in a cluster.
 */
public interface ClusterHash {

	long getHash(String key);
}
