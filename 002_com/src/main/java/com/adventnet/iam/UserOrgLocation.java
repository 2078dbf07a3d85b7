package com.adventnet.iam;

import java.util.Map;

/**
 * The work location of an org that a user is placed at: the location, as OrgLocation holds it,
 * and the user (ZUID).
 */
public class UserOrgLocation extends OrgLocation {

	private static final long serialVersionUID = 1L;

	public UserOrgLocation(Map<String, Object> map) {
		super(map);
	}

	public String getZuid() {
		return getString(data.get("ZUID"));
	}

	public String getZoid() {
		return getString(data.get("ZOID"));
	}
}
