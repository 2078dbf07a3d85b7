package com.zoho.zohoone.vo;

import org.json.JSONObject;

/**
 * An org of Zoho One as its requests and its API give it: its id, the bundle that it belongs
 * to, the type of its account and whether it is a directory org.
 */
public class ZohoOneOrg extends ZODResourceObject {

	public ZohoOneOrg(JSONObject json) {
		super(json);
	}

	public long getOrgId() {
		return optLong("org_id", -1L); //No I18N
	}

	public long getBundleId() {
		return optLong("bundle_id", -1L); //No I18N
	}

	public String getAccountType() {
		return optString("account_type", null); //No I18N
	}

	public boolean isDirectory() {
		return optBoolean("is_directory"); //No I18N
	}
}
