package com.adventnet.iam;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.iam.security.ActionRule;

/**
 * What the rule of a URL says for Accounts beyond the security filter's own attributes: the
 * reauthentication it asks for and the custom OAuth tokens (of other services) that it takes.
 * <ul>
 * <li>reauth-time: the reauthentication window, or "custom" for the handler's rule</li>
 * <li>reauth-response: "code" to answer a needed reauthentication with an error code instead of a redirect</li>
 * <li>custom-oauth-type: custom, child or child_api_key</li>
 * <li>custom-oauth-services: the services whose signed scope headers are taken, joined by ","</li>
 * <li>custom-oauth-scopes: the scopes of those services that are taken, each as
 * "service.scope.OPERATION", joined by ","</li>
 * </ul>
 */
public class AccountsURLRule {

	private final ActionRule rule;

	public AccountsURLRule(ActionRule rule) {
		this.rule = rule;
	}

	public static AccountsURLRule getAccountsURLRule(ActionRule rule) {
		return new AccountsURLRule(rule);
	}

	private String get(String name) {
		return rule == null ? null : rule.getCustomAttribute(name);
	}

	public String getReauthTime() {
		return get("reauth-time"); //No I18N
	}

	public String getReauthResponse() {
		return get("reauth-response"); //No I18N
	}

	/**
	 * The type of custom OAuth that the URL takes; null when it takes none.
	 */
	public DefaultOAuthTokenManager.CustomOAuthAPIType getCustomOAuthType() {
		String type = get("custom-oauth-type"); //No I18N
		return type == null ? null : DefaultOAuthTokenManager.CustomOAuthAPIType.getCustomOAuthAPIType(type);
	}

	public String getallowedCustomOAuthServices() {
		return get("custom-oauth-services"); //No I18N
	}

	public List<String> getAllowedCustomOAuthServicesList() {
		return split(getallowedCustomOAuthServices());
	}

	/**
	 * The allowed scopes by service (in lower case), each with the bits of its allowed operations.
	 */
	public Map<String, Map<String, BitSet>> getAllowedCustomOAuthScopesMap() {
		Map<String, Map<String, BitSet>> serviceScopes = new HashMap<String, Map<String, BitSet>>();
		for (String scope : split(get("custom-oauth-scopes"))) { //No I18N
			int first = scope.indexOf('.');
			int last = scope.lastIndexOf('.');
			if (first <= 0 || last <= first) {
				continue;
			}
			OAuthTokenManager.OAuthScopeOperation ops = OAuthTokenManager.OAuthScopeOperation.getValue(scope.substring(last + 1));
			if (ops == null) {
				continue;
			}
			Map<String, BitSet> scopes = serviceScopes.get(scope.substring(0, first).toLowerCase());
			if (scopes == null) {
				scopes = new HashMap<String, BitSet>();
				serviceScopes.put(scope.substring(0, first).toLowerCase(), scopes);
			}
			String scopeName = scope.substring(first + 1, last).toLowerCase();
			if (!scopes.containsKey(scopeName)) {
				scopes.put(scopeName, new BitSet());
			}
			scopes.get(scopeName).set(ops.getValue());
		}
		return serviceScopes;
	}

	private static List<String> split(String value) {
		if (value == null) {
			return Collections.emptyList();
		}
		List<String> list = new ArrayList<String>();
		for (String item : value.split(",")) {
			if (!item.trim().isEmpty()) {
				list.add(item.trim());
			}
		}
		return list;
	}
}
