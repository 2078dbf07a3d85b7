package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of value objects (or plain values) by name or id, as the APIs hand them over.
 */
public class VOMap<T> extends HashMap<String, T> {

	private static final long serialVersionUID = 1L;

	public VOMap() {
		super();
	}

	public VOMap(Map<String, ? extends T> map) {
		super(map);
	}

	/**
	 * The entries, as a plain map.
	 */
	public Map<String, T> getAllData() {
		return this;
	}

	/**
	 * Adds the entries of a map read back from its serialized form.
	 */
	@SuppressWarnings("unchecked")
	public void initialize(Map<String, Object> data) {
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			put(entry.getKey(), (T) entry.getValue());
		}
	}
}
