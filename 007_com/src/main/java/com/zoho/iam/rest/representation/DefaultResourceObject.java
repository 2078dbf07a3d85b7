package com.zoho.iam.rest.representation;

import com.zoho.iam.rest.ICRESTConfiguration;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A resource held as JSON: what a handler builds from its result, or from a data message through
 * the configured ICRESTHandler.
 */
public class DefaultResourceObject extends ResourceObject {

	public DefaultResourceObject() {
		super(null);
	}

	public DefaultResourceObject(JSONObject json) {
		super(json);
	}

	/** The resource of a data message, as ICRESTHandler.deserialize turns it into JSON. */
	public static DefaultResourceObject getInstatnceFromMessage(Object message) throws ICRESTException {
		return new DefaultResourceObject(ICRESTConfiguration.getICRESTHandler().deserialize(message));
	}

	public DefaultResourceObject putOpt(String key, Object value) {
		json.putOpt(key, value);
		return this;
	}

	/**
	 * The resource with only the fields that a request asks for. With fields named, only those and
	 * the identifier stay. With none, every plain field stays and a sub-resource (an object or a
	 * list) only when includes names it.
	 */
	public DefaultResourceObject filterResource(List<String> fields, List<String> includes, String identifier) {
		JSONObject filtered = new JSONObject();
		for(String key : json.keySet()) {
			Object value = json.get(key);
			boolean keep;
			if(fields != null && !fields.isEmpty()) {
				keep = fields.contains(key) || key.equals(identifier);
			}
			else if(value instanceof JSONObject || value instanceof JSONArray) {
				keep = includes != null && containsIgnoreCase(includes, key);
			}
			else {
				keep = true;
			}
			if(keep) {
				filtered.put(key, value);
			}
		}
		return new DefaultResourceObject(filtered);
	}

	private static boolean containsIgnoreCase(List<String> names, String name) {
		for(String n : names) {
			if(n.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
