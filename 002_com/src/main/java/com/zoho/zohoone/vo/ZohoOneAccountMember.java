/*
 * Types a ZODResourceObject copy of the given JSON, with no added members.
 */
package com.zoho.zohoone.vo;

import org.json.JSONObject;

public class ZohoOneAccountMember extends ZODResourceObject {

	public ZohoOneAccountMember(JSONObject json) {
		super(json);
	}
}
