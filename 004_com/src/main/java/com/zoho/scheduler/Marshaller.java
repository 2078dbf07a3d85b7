package com.zoho.scheduler;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes what the client sends to the task engine server as JSON text: an object by its getters,
 * a remote call as its method name and arguments.
 */
class Marshaller {

	static JSONObject create(Object object) {
		return new JSONObject(object);
	}

	static String create(Method method, Object[] args) {
		JSONObject call = new JSONObject();
		call.put("method", method.getName());
		call.put("args", args == null ? new JSONArray() : new JSONArray(args));
		return call.toString();
	}
}
