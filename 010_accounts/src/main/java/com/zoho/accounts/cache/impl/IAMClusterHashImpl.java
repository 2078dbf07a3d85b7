/*
 * Hashes a key's bytes with 64-bit MurmurHash64A (seed 0) and returns the absolute value.
 */
package com.zoho.accounts.cache.impl;

import com.zoho.accounts.cache.IAMClusterHash;
import com.zoho.jedis.v320.util.MurmurHash;

public class IAMClusterHashImpl implements IAMClusterHash {

	@Override
	public long getHash(String key) {
		return  Math.abs(MurmurHash.hash64A(key.getBytes(), 0));
	}

}
