package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants.ScopeExposedType;

/**
 * A scope granted to a token: its lower-case name, the operations allowed on it (the value that
 * OAuthScopeOperation values add up to, as text) and how the scope is exposed.
 */
public class OAuthScopeVO extends VO {

	private static final long serialVersionUID = 1L;

	private final String scopeName;
	private final String allowedOperations;
	private final int scopeExposedType;

	public OAuthScopeVO(String scopeName, String allowedOperations, int scopeExposedType) {
		this.scopeName = scopeName;
		this.allowedOperations = allowedOperations;
		this.scopeExposedType = scopeExposedType;
	}

	public String getScopeName() {
		return scopeName;
	}

	public String getAllowedOperations() {
		return allowedOperations;
	}

	public ScopeExposedType getScopeExposedTypeEnum() {
		return ScopeExposedType.getScopeExposedType(scopeExposedType);
	}
}
