/*
 * Base for auth-domain policy checks: it holds the policy type with the org and user ids, finds
 * the user's highest-priority value for that policy, and keeps the name of the domain that value
 * came from. Subclasses must call fetchHighPriorityAuthPolicyForUser before
 * getHighPriorityAuthDomainName, because only that lookup sets the name.
 */
package com.zoho.accounts.internal.oauth2.authdomain;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;

public abstract class OAuthAuthDomainPolicy<T> {
	
	private AccountsConstants.AuthDomainPolicy policy;
	
	private String highPriorityAuthDomainName;
	protected String zoid, zuid;
	
	public OAuthAuthDomainPolicy(AccountsConstants.AuthDomainPolicy authDomainPolicy, String zoid, String zuid) {
		this.policy = authDomainPolicy;
		this.zoid = zoid;
		this.zuid = zuid;
	}
	
	/*
	 * Finds the high priority AuthDomainPolicy value for the user and policy type,
	 * remembering the name of the auth domain it came from
	 */
	public String fetchHighPriorityAuthPolicyForUser() throws IAMException {
		String[] policyDetails = Util.getHighPriorityAuthDomainPolicy(zuid, getAuthDomainPolicy());
		if (policyDetails != null) {
			// The result is read as a pair: index 0 is the domain name and index 1 is the policy
			// value. On null, the name keeps its earlier value, which is null on a fresh instance.
			this.highPriorityAuthDomainName = policyDetails[0];
			return policyDetails[1];
		}
		return null;
	}

	public String getHighPriorityAuthDomainName() {
		return highPriorityAuthDomainName;
	}

	public AccountsConstants.AuthDomainPolicy getAuthDomainPolicy() {
		return policy;
	}

	public abstract T validatePolicy() throws IAMException;
}
