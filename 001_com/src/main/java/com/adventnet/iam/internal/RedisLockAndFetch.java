package com.adventnet.iam.internal;

import com.zoho.accounts.cache.MemCacheKey;

public abstract class  RedisLockAndFetch {

	private MemCacheKey key;
	private MemCacheKey lockKey;
	private static final String LOCKSUFFIX = "_lock"; //No I18N
	
	public RedisLockAndFetch(String keyName) {
		this.key = new MemCacheKey(keyName);
		this.lockKey = new MemCacheKey(keyName+LOCKSUFFIX);
	}
	
	protected abstract Object generate();
	
	protected abstract void updateValue();
	
	protected abstract Object fetchValue();
	
	protected MemCacheKey getCacheKey() {
		return this.key;
	}
	
	private MemCacheKey getLockKey() {
		return lockKey;
	}
	
	/**
	 * The interned lock key string serializes callers across instances that share a key name in
	 * this JVM. generate runs only when fetchValue returns null.
	 */
	protected synchronized Object getValue(){

		synchronized (lockKey.getKey().intern()) {
			lock();
				Object val = fetchValue();
				if(val==null) {
					val = generate();
					updateValue();
				}
			release();
			return val;
		}
	}
	
	// Distributed locking is not implemented; this is a no-op
	private void lock() {
	}
	
	// Distributed locking is not implemented; this is a no-op
	private void release() {
	}
	
}
