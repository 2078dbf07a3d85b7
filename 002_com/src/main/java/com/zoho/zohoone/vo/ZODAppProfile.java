/*
 * Types a ZODResourceObject copy of the given JSON; no fields or methods added.
 */
package com.zoho.zohoone.vo;

import org.json.JSONObject;

public class ZODAppProfile extends ZODResourceObject {

	public ZODAppProfile(JSONObject json) {
		super(json);
	}
}
