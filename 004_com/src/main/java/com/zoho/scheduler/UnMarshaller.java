package com.zoho.scheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the task engine server's answer to a remote call as the method's return type. Jobs and
 * repetitions come as their values by name, with their kind under "TYPE", as Marshaller writes them.
 */
class UnMarshaller {

	/**
	 * The values held as Integer; every other number is a Long (IDs, times, dates).
	 */
	private static final List<String> INT_VALUES = Arrays.asList("TRANSACTION_TIME", "TIME_PERIOD", "SCHEDULE_MODE", "SKIP_FREQUENCY", "FIRST_DAY_OF_WEEK", "TIME_OF_DAY"); //No I18N

	static Object unmarshal(Method method, String response) {
		Class<?> type = method.getReturnType();
		String value = response.trim();
		if (type == void.class) {
			return null;
		} else if (type == String.class) {
			return response;
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(value);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(value);
		} else if (Job.class.isAssignableFrom(type) || Repetition.class.isAssignableFrom(type)) {
			return fromJSON(new JSONObject(value));
		} else if (type == List.class) {
			JSONArray array = new JSONArray(value);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				list.add(item instanceof JSONObject ? fromJSON((JSONObject) item) : item instanceof Number ? ((Number) item).longValue() : item);
			}
			return list;
		}
		throw new IllegalArgumentException("Cannot read a " + type.getName() + " returned by " + method.getName());
	}

	private static Object fromJSON(JSONObject json) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (String key : json.keySet()) {
			Object value = json.get(key);
			if (value instanceof Number) {
				value = INT_VALUES.contains(key) ? (Object) ((Number) value).intValue() : (Object) ((Number) value).longValue();
			} else if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				int[] ints = new int[array.length()];
				for (int i = 0; i < ints.length; i++) {
					ints[i] = array.getInt(i);
				}
				value = ints;
			}
			values.put(key, value);
		}
		String type = (String) values.remove("TYPE");
		if ("PeriodicRepetition".equals(type)) { //No I18N
			return new PeriodicRepetition(values);
		} else if ("CalendarRepetition".equals(type)) { //No I18N
			return new CalendarRepetition(values);
		}
		Job job = "RepetitiveJob".equals(type) ? new RepetitiveJob(0L) : new OneTimeJob(0L); //No I18N
		job.valueStore.values.putAll(values);
		return job;
	}
}
