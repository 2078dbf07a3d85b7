package com.zoho.iam.rest.authorization;

/**
 * The access rule that resources.yml gives a resource for one method: the roles, comma separated,
 * that the URI handler checks before the call reaches the resource handler.
 */
public class AccessControlData {

	private final String roles;

	public AccessControlData(String roles) {
		this.roles = roles;
	}

	public String getRoles() {
		return roles;
	}
}
