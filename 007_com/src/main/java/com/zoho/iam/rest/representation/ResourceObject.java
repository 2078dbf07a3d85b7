package com.zoho.iam.rest.representation;

import org.json.JSONObject;

/**
 * One resource as a request carries it or a handler gives it back: its fields, read as the JSON
 * that holds them (a nested object is a JSONObject, a list a JSONArray, a JSON null is null).
 */
public abstract class ResourceObject {

	protected final JSONObject json;

	protected ResourceObject(JSONObject json) {
		this.json = json != null ? json : new JSONObject();
	}

	/**
	 * The field as the type the caller takes it as. No array is Comparable, so an argument of an
	 * overloaded call such as String.valueOf(get(key)) takes the Object form, not valueOf(char[]).
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T extends Object & Comparable> T get(String key) {
		Object value = json.opt(key);
		return value == JSONObject.NULL ? null : (T) value;
	}

	public boolean has(String key) {
		return json.has(key) && !json.isNull(key);
	}

	public String optString(String key) {
		return json.optString(key);
	}

	/** The field as a boolean; false when absent. A "true" string counts as true. */
	public boolean getBoolean(String key) {
		return json.optBoolean(key);
	}

	/** The field as an int; 0 when absent. */
	public int getInt(String key) {
		return json.optInt(key);
	}

	/** The field as a long; 0 when absent. */
	public long getLong(String key) {
		return json.optLong(key);
	}

	public JSONObject toJSONObject() {
		return json;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
