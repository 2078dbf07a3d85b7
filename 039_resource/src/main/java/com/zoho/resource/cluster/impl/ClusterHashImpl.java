package com.zoho.resource.cluster.impl;

import com.zoho.jedis.v320.util.MurmurHash;
import com.zoho.resource.cluster.ClusterHash;

/**
 *
 * ClusterHashImpl is the implementation for hashing mechanism to find the cluster for the given key.
 * It uses Murmur Hash for deriving hashcode
 *
 */
public class ClusterHashImpl implements ClusterHash{
		
	/**
	 * This method will calculate Murmur Hash code for the given key.
	 * @param key The key to calculate Hash code
	 */
	@Override
	public long getHash(String key) {
		// Seed 0 and the platform default charset fix which cluster a key maps to, so changing
		// either moves existing keys.
		return Math.abs(MurmurHash.hash64A(key.getBytes(),0));
	}

}
