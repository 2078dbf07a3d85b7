package com.zoho.scheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * The attribute values of a job or a repetition, by name. changedValues holds those set since the
 * object was built, which validation reads to tell what the caller gave.
 */
class ValueStore {

	final Map<String, Object> values = new HashMap<String, Object>();
	final Map<String, Object> changedValues = new HashMap<String, Object>();

	ValueStore() {
	}

	ValueStore(Map<String, Object> map) {
		values.putAll(map);
	}

	void set(String name, Object value) {
		values.put(name, value);
		changedValues.put(name, value);
	}

	Object get(String name) {
		return values.get(name);
	}
}
