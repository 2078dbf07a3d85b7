package com.zoho.cp;

import java.util.EnumMap;
import java.util.Map;

/**
 * A snapshot of counters, one for each constant of the enum E.
 */
public class Metrics<E extends Enum<E>> {

	private final Map<E, Integer> values;

	public Metrics(Class<E> type) {
		values = new EnumMap<E, Integer>(type);
	}

	public void set(E key, int value) {
		values.put(key, value);
	}

	public int get(E key) {
		Integer value = values.get(key);
		return value == null ? 0 : value;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
