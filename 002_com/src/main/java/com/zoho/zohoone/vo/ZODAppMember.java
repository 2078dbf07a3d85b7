/*
 * Types a ZODResourceObject copy of the given JSON, with no members of its own.
 */
package com.zoho.zohoone.vo;

import org.json.JSONObject;

public class ZODAppMember extends ZODResourceObject {

	public ZODAppMember(JSONObject json) {
		super(json);
	}
}
