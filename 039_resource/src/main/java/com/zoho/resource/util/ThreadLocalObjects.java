package com.zoho.resource.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values kept for the current thread, so that the steps of one request can hand values to
 * each other. clear() drops them when the request ends.
 */
public class ThreadLocalObjects {

	private static final ThreadLocal<Map<String, Object>> VALUES = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	public static void addToThreadLocal(String key, Object value) {
		VALUES.get().put(key, value);
	}

	/**
	 * The value kept under key, null when there is none.
	 */
	public static Object getThreadLocal(String key) {
		return VALUES.get().get(key);
	}

	/**
	 * The value kept under key, or defaultValue when there is none.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T optThreadLocal(String key, T defaultValue) {
		Object value = VALUES.get().get(key);
		return value == null ? defaultValue : (T) value;
	}

	public static void clear() {
		VALUES.remove();
	}
}
