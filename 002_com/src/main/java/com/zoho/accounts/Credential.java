package com.zoho.accounts;

import com.adventnet.iam.AppAccount;

/**
 * What a signed in user's credential gives access to: the app accounts of one type that the user
 * is a member of, as AuthHeaderManager keeps them for the ticket.
 */
public class Credential {

	private final long zuid;
	private final AppAccount[] appAccounts;

	public Credential(long zuid, AppAccount[] appAccounts) {
		this.zuid = zuid;
		this.appAccounts = appAccounts;
	}

	public long getZUID() {
		return zuid;
	}

	public AppAccount[] getAppAccounts() {
		return appAccounts;
	}
}
