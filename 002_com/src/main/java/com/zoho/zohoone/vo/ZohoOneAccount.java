/*
 * Types a ZODResourceObject copy of the given JSON and declares nothing else.
 */
package com.zoho.zohoone.vo;

import org.json.JSONObject;

public class ZohoOneAccount extends ZODResourceObject {

	public ZohoOneAccount(JSONObject json) {
		super(json);
	}
}
