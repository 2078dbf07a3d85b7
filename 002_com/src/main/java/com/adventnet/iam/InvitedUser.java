package com.adventnet.iam;

import java.util.Map;

/**
 * A user that a service adds to an app account's directory or to a service org
 * (AppAccountVOAPI.addUserToDirectory, ServiceOrgAPI.addUserToAssociatedServiceOrg): the column
 * map the calling service hands over.
 */
public class InvitedUser extends VO {

	private static final long serialVersionUID = 1L;

	public InvitedUser() {
	}

	public InvitedUser(Map<String, Object> map) {
		super(map);
	}
}
