package com.zoho.scheduler;

import java.lang.reflect.Method;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes what the client sends to the task engine server as JSON text: an object by its getters,
 * a remote call as its method name and arguments. A job or repetition argument goes as its values
 * by name, with its kind under "TYPE".
 */
class Marshaller {

	static JSONObject create(Object object) {
		return new JSONObject(object);
	}

	static String create(Method method, Object[] args) {
		JSONObject call = new JSONObject();
		call.put("method", method.getName());
		JSONArray list = new JSONArray();
		if (args != null) {
			for (Object arg : args) {
				list.put(toJSON(arg));
			}
		}
		call.put("args", list);
		return call.toString();
	}

	private static Object toJSON(Object arg) {
		ValueStore store = arg instanceof Job ? ((Job) arg).valueStore : arg instanceof Repetition ? ((Repetition) arg).valueStore : null;
		if (store != null) {
			return new JSONObject(store.values).put("TYPE", arg.getClass().getSimpleName()); //No I18N
		}
		if (arg instanceof Collection) {
			JSONArray list = new JSONArray();
			for (Object item : (Collection<?>) arg) {
				list.put(toJSON(item));
			}
			return list;
		}
		return arg == null ? JSONObject.NULL : arg;
	}
}
