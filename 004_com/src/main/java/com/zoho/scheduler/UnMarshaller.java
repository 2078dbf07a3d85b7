package com.zoho.scheduler;

import java.lang.reflect.Method;

/**
 * Reads the task engine server's answer to a remote call as the method's return type.
 */
class UnMarshaller {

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
		}
		throw new IllegalArgumentException("Cannot read a " + type.getName() + " returned by " + method.getName());
	}
}
