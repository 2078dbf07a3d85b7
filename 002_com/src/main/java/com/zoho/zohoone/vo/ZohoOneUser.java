package com.zoho.zohoone.vo;

import org.json.JSONObject;

/**
 * The Zoho One user of a request: the zuid, the role in the org (1 super admin, 2 admin, else a
 * member) and any other property that the request gives (such as "zskey").
 */
public class ZohoOneUser extends ZODResourceObject {

	private static final int SUPER_ADMIN = 1;
	private static final int ADMIN = 2;

	public ZohoOneUser(JSONObject json) {
		super(json);
	}

	public long getZuid() {
		return optLong("zuid", -1L); //No I18N
	}

	public int getUserRole() {
		return optInt("role", -1); //No I18N
	}

	public Object getProperty(String name) {
		return opt(name);
	}

	public boolean isSuperAdminOrAdmin() {
		return getUserRole() == SUPER_ADMIN || getUserRole() == ADMIN;
	}
}
