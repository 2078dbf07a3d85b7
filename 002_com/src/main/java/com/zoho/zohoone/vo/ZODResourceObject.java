/*
 * A JSON object built from the top-level keys of the given one; null or empty input gives an empty
 * object.
 */
package com.zoho.zohoone.vo;

import org.json.JSONObject;

public class ZODResourceObject extends JSONObject {

	public ZODResourceObject(JSONObject json) {
		// getNames returns null for an object with no keys, so both null checks are needed before
		// copying.
		super(json, json == null ? new String[0] : JSONObject.getNames(json) == null ? new String[0] : JSONObject.getNames(json));
	}
}
