package com.adventnet.iam;

import java.io.Serializable;

/**
 * A user's membership in an app account: the org type (service) of the account and its zaaid.
 * AppAccountVOInternalAPI.getAppAccounts(List) returns the app accounts of such memberships.
 */
public class UserMembershipInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int orgType;
	private final long zaaid;

	public UserMembershipInfo(int orgType, long zaaid) {
		this.orgType = orgType;
		this.zaaid = zaaid;
	}

	public int getOrgType() {
		return orgType;
	}

	public long getZaaid() {
		return zaaid;
	}
}
