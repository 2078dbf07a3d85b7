/*
 * Types a ZODResourceObject copy of the given JSON, adding no members of its own.
 */
package com.zoho.zohoone.vo;

import org.json.JSONObject;

public class ZODAppRole extends ZODResourceObject {

	public ZODAppRole(JSONObject json) {
		super(json);
	}
}
