/*
 * Types a ZODResourceObject copy of the given JSON and adds no members of its own.
 */
package com.zoho.zohoone.vo;

import org.json.JSONObject;

public class ZODAppDepartment extends ZODResourceObject {

	public ZODAppDepartment(JSONObject json) {
		super(json);
	}
}
