package com.adventnet.iam.cache;

import com.adventnet.iam.IAMException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps objects in this server's memory: get builds the key of its arguments (constructKey) and
 * loads the object of a key that it does not hold yet (load); remove drops a key, so that the
 * object is loaded again when next asked for.
 */
public abstract class BaseJVMCacheFactory<K, V> {

	private final Map<K, V> cache = new ConcurrentHashMap<K, V>();

	public abstract K constructKey(Object... objects);

	/**
	 * The object of the arguments; null when there is none.
	 */
	public abstract V load(Object... objects) throws IAMException;

	public V get(Object... objects) throws IAMException {
		K key = constructKey(objects);
		V value = cache.get(key);
		if (value == null) {
			value = load(objects);
			if (value != null) {
				V held = cache.putIfAbsent(key, value);
				value = held != null ? held : value;
			}
		}
		return value;
	}

	public void remove(Object key) {
		cache.remove(key);
	}
}
