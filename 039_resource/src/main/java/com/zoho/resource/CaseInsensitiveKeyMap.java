package com.zoho.resource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A HashMap whose String keys are matched ignoring case: keys are kept in lower case, so put,
 * get, containsKey and remove with "App" and "app" reach the same entry.
 */
public class CaseInsensitiveKeyMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public CaseInsensitiveKeyMap() {
		super();
	}

	public CaseInsensitiveKeyMap(int initialCapacity) {
		super(initialCapacity);
	}

	private Object fold(Object key) {
		return key instanceof String ? ((String) key).toLowerCase(Locale.ENGLISH) : key;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V put(K key, V value) {
		return super.put((K) fold(key), value);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public V get(Object key) {
		return super.get(fold(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(fold(key));
	}

	@Override
	public V remove(Object key) {
		return super.remove(fold(key));
	}
}
