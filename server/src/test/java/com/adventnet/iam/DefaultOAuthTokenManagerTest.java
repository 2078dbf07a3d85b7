package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import com.adventnet.iam.security.IAMSecurityException;

public class DefaultOAuthTokenManagerTest {

	@Test
	public void scopeIsCheckedWithItsOperations() {
		OAuthToken token = new OAuthToken(new HashMap<String, Object>());
		Map<String, Object> scope = new HashMap<String, Object>();
		scope.put("zohocontacts.contacts", 1L << OAuthTokenManager.OAuthScopeOperation.READ.getValue()); //No I18N
		token.setScope(scope);

		DefaultOAuthTokenManager.checkForAllowedScopes(token, "ZohoContacts.contacts", null, OAuthTokenManager.OAuthScopeOperation.READ); //No I18N
		try {
			DefaultOAuthTokenManager.checkForAllowedScopes(token, "ZohoContacts.contacts", null, OAuthTokenManager.OAuthScopeOperation.CREATE); //No I18N
			Assert.fail();
		} catch (IAMSecurityException e) {
			Assert.assertEquals("INVALID_OAUTHSCOPE", e.getErrorCode()); //No I18N
		}
		// A token of the JWT form carries the operations as their number in text.
		scope.put("zohocontacts.contacts", String.valueOf(1L << OAuthTokenManager.OAuthScopeOperation.CREATE.getValue())); //No I18N
		token.setScope(scope);
		DefaultOAuthTokenManager.checkForAllowedScopes(token, "ZohoContacts.contacts", null, OAuthTokenManager.OAuthScopeOperation.CREATE); //No I18N
	}
}
