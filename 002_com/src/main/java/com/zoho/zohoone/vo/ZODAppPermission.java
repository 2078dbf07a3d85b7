/*
 * Types a ZODResourceObject copy of the given JSON and adds nothing beyond it.
 */
package com.zoho.zohoone.vo;

import org.json.JSONObject;

public class ZODAppPermission extends ZODResourceObject {

	public ZODAppPermission(JSONObject json) {
		super(json);
	}
}
