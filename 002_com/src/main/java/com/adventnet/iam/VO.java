package com.adventnet.iam;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the value objects: holds the column map that a value object is built from (in XMLData,
 * which also writes and reads it for the API calls) and reads typed values out of such maps. A subclass reads its fields in initialize and gives the map
 * back from getData.
 */
public class VO extends XMLData implements Serializable {

	private static final long serialVersionUID = 1L;

	public VO() {
	}

	public VO(Map<String, Object> data) {
		initialize(data);
	}

	public void initialize(Map<String, Object> data) {
		this.data = data == null ? null : new HashMap<>(data);
	}

	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * The column map as text, for the log of an API call that takes the value object; null when
	 * the value object holds no map.
	 */
	public Map<String, String> getLoggableData() {
		Map<String, Object> map = getData();
		if (map == null) {
			return null;
		}
		Map<String, String> loggable = new HashMap<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() != null) {
				loggable.put(entry.getKey(), getString(entry.getValue()));
			}
		}
		return loggable;
	}

	/**
	 * The text of the named entry of the column map; null when there is none.
	 */
	public String getProperty(String name) {
		Map<String, Object> map = getData();
		return map == null ? null : getString(map.get(name));
	}

	public static String getString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * The int of a number or of its text; -1 when there is none.
	 */
	public static int getInteger(Object value) {
		return IAMUtil.getInt(value);
	}

	public static int getInteger(Map<String, Object> map, String key, int defaultValue) {
		Object value = map == null ? null : map.get(key);
		return IAMUtil.isValid(value) ? IAMUtil.getInt(value) : defaultValue;
	}

	public static int getIntValue(Object value) {
		return IAMUtil.getInt(value);
	}

	public static long getLong(Object value) {
		return IAMUtil.getLong(value);
	}

	public static long getLong(Map<String, Object> map, String key, long defaultValue) {
		Object value = map == null ? null : map.get(key);
		return IAMUtil.isValid(value) ? IAMUtil.getLong(value) : defaultValue;
	}

	public static long getLongValue(Object value) {
		return IAMUtil.getLong(value);
	}

	public static long getLongValue(Map<String, Object> map, String key, long defaultValue) {
		return getLong(map, key, defaultValue);
	}

	public static double getDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return IAMUtil.isValid(value) ? Double.parseDouble(value.toString().trim()) : -1;
	}

	/**
	 * True for Boolean.TRUE, the text "true", a non-zero number and a positive numeric text
	 * (columns keep flags as 0 and 1).
	 */
	public static boolean getBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue() != 0;
		}
		if (!IAMUtil.isValid(value)) {
			return false;
		}
		String str = value.toString().trim();
		return "true".equalsIgnoreCase(str) || IAMUtil.getLong(str) > 0; //No I18N
	}

	public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue) {
		return getBooleanValue(map, key, defaultValue);
	}

	public static boolean getBooleanValue(Map<String, Object> map, String key, boolean defaultValue) {
		Object value = map == null ? null : map.get(key);
		return IAMUtil.isValid(value) ? getBoolean(value) : defaultValue;
	}

	/**
	 * The values' texts joined by the separator, a null value as "null".
	 */
	public static String concat(String separator, Object... values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public static String concatList(String separator, Collection<?> values) {
		return values == null ? null : concat(separator, values.toArray());
	}
}
