package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map of value objects (or plain values) by name or id, as the APIs hand them over. It is itself
 * a value object: its entries are its column map, so that it travels (XMLData) and is cached like
 * any other value object, under the element name of this class.
 */
public class VOMap<T> extends VO {

	private static final long serialVersionUID = 1L;

	public VOMap() {
		data = new HashMap<>();
	}

	public VOMap(Map<String, ? extends T> map) {
		this();
		putAll(map);
	}

	/**
	 * Takes the entries of a map read back from its serialized form.
	 */
	@Override
	public void initialize(Map<String, Object> map) {
		data = new HashMap<>();
		if (map != null) {
			data.putAll(map);
		}
	}

	/**
	 * The entries, as a plain map (the map this one holds, not a copy).
	 */
	@SuppressWarnings("unchecked")
	public Map<String, T> getAllData() {
		return (Map<String, T>) (Map<String, ?>) data;
	}

	@SuppressWarnings("unchecked")
	public T get(Object key) {
		return (T) data.get(key);
	}

	@SuppressWarnings("unchecked")
	public T put(String key, T value) {
		return (T) data.put(key, value);
	}

	/**
	 * Adds the entries of the map and gives back this one.
	 */
	public VOMap<T> putAll(Map<String, ? extends T> map) {
		if (map != null) {
			data.putAll(map);
		}
		return this;
	}

	public boolean containsKey(Object key) {
		return data.containsKey(key);
	}

	public Set<String> keySet() {
		return getAllData().keySet();
	}

	public Set<Map.Entry<String, T>> entrySet() {
		return getAllData().entrySet();
	}

	public int size() {
		return data.size();
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	@Override
	public String toString() {
		return String.valueOf(data);
	}
}
