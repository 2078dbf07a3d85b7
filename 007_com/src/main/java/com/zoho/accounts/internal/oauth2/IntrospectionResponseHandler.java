/*
 * Builds parts of a token-introspection response through a ResponseBuilder. Subclasses set the
 * subject and any additional info for access and refresh tokens. The shared setScopes overloads
 * choose the scope source by the client's category: an INTERNAL client reports every scope
 * registered on the client, and any other category reports the scopes stored on the token. Each
 * scope is written as its full name with its allowed operations, and scopes are separated by
 * single spaces.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.RefreshTokenKeys;
import com.zoho.resource.ResourceException;

import java.util.List;

public abstract class IntrospectionResponseHandler {

	public abstract void setSubject(ResponseBuilder responseBuilder, OAuthAccessToken accessToken) throws IAMException;
	public abstract void setSubject(ResponseBuilder responseBuilder, OAuthRefreshToken refreshToken) throws IAMException;

	public void setScopes(ResponseBuilder responseBuilder, OAuthAccessToken accessToken, OAuthClient client) throws IAMException {
		// The stored client type is mapped to an OAuthClientType and then to a category. Only
		// INTERNAL has its own branch; every other category goes to default.
		OAuthClientType clientType = OAuthClientType.getClienType(client.getClientType());
		OAuthClientCategory oAuthCategory = OAuthClientCategory.getOAuthClientCategory(clientType.getType());
		StringBuilder scopeBuilder = new StringBuilder();
		switch (oAuthCategory) {
		case INTERNAL:
			// Each client scope is looked up by id, expanded with its allowed operations and
			// followed by a space. The trim below removes the trailing space, so scopes X and Y
			// give "X Y".
			for(OAuthClientScopes  scopes : client.getOAuthClientScopesList()) {
				OAuthScope scope = OAuthScope.getOAuthScope(scopes.getScopeId());
				scopeBuilder.append(OAuth2Util.getFullScopeNameFromScopeObject(scope, scopes.getAllowedOperations(), " ")).append(" ");
			}
			String scopeString = scopeBuilder.toString();
			responseBuilder.setScope(scopeString.trim());
			break;
		default:
			List<OAuthAccessTokenScopes> accessTokenScopes = accessToken.getOAuthAccessTokenScopesList();
			StringBuilder accessScopeBuilder = null;
			if(accessTokenScopes != null) {
				accessScopeBuilder = new StringBuilder();
				for(OAuthAccessTokenScopes accessTokenScope : accessTokenScopes) {
					OAuthScope scopeObj = OAuthScope.getOAuthScope(accessTokenScope.getScopeId());
					String scopeStr = OAuth2Util.getFullScopeNameFromScopeObject(scopeObj, accessTokenScope.getAllowedOperations(), " ");
					// When no full name can be built, the raw scope id is used, so an unknown
					// scope still appears in the list.
					scopeStr = scopeStr != null ? scopeStr : accessTokenScope.getScopeId();
					accessScopeBuilder.append(scopeStr).append(" ");
				}
			}
			// A null scope list gives a null scope. An empty list gives an empty string after the
			// trim.
			String scopes = accessScopeBuilder == null ? null : accessScopeBuilder.toString();
			responseBuilder.setScope(scopes != null ? scopes.trim() : null);
			break;
		}
	}

	/**
	 * Chooses the branch by category in the same way as the access-token overload. The
	 * non-INTERNAL branch reads the refresh token's key list and scope list instead.
	 */
	public void setScopes(ResponseBuilder responseBuilder, OAuthRefreshToken refreshToken, OAuthClient client) throws IAMException {
		OAuthClientType clientType = OAuthClientType.getClienType(client.getClientType());
		OAuthClientCategory oAuthCategory = OAuthClientCategory.getOAuthClientCategory(clientType.getType());
		StringBuilder scopeBuilder = new StringBuilder();
		switch (oAuthCategory) {
		case INTERNAL:
			for(OAuthClientScopes  scopes : client.getOAuthClientScopesList()) {
				OAuthScope scope = OAuthScope.getOAuthScope(scopes.getScopeId());
				scopeBuilder.append(OAuth2Util.getFullScopeNameFromScopeObject(scope, scopes.getAllowedOperations(), " ")).append(" ");
			}
			String scopeString = scopeBuilder.toString();
			responseBuilder.setScope(scopeString.trim());
			break;
		default:
			// A stored key whose name matches REFRESH_TOKEN_SCOPES, ignoring case, supplies a
			// scope string directly, and only the first match is used. The scope list below then
			// calls setScope again whenever that list is not null.
			List<OAuthRefreshTokenKey> refreshTokenKeys = refreshToken.getOAuthRefreshTokenKeyList();
			if(refreshTokenKeys != null) {
				for(OAuthRefreshTokenKey refreshTokenKey : refreshTokenKeys) {
					if(refreshTokenKey.getKeyName().equalsIgnoreCase(RefreshTokenKeys.REFRESH_TOKEN_SCOPES.getKeyName())) {
						responseBuilder.setScope(refreshTokenKey.getKeyValue());
						break;
					}
				}
			}
			List<OAuthRefreshTokenScopes> refreshTokenScopes = refreshToken.getOAuthRefreshTokenScopesList();
			StringBuilder accessScopeBuilder = null;
			if(refreshTokenScopes != null) {
				accessScopeBuilder = new StringBuilder();
				for(OAuthRefreshTokenScopes refreshTokenScope : refreshTokenScopes) {
					OAuthScope scopeObj = OAuthScope.getOAuthScope(refreshTokenScope.getScopeId());
					String scopeStr = OAuth2Util.getFullScopeNameFromScopeObject(scopeObj, refreshTokenScope.getAllowedOperations(), " ");
					scopeStr = scopeStr != null ? scopeStr : refreshTokenScope.getScopeId();
					accessScopeBuilder.append(scopeStr).append(" ");
				}
			}
			String scopes = accessScopeBuilder == null ? null : accessScopeBuilder.toString();
			responseBuilder.setScope(scopes != null ? scopes.trim() : null);
			break;
		}
	}

	public abstract void setAdditionalInfo(ResponseBuilder responseBuilder, OAuthAccessToken accessToken, OAuthClient client) throws ResourceException;
	public abstract void setAdditionalInfo(ResponseBuilder responseBuilder, OAuthRefreshToken refreshToken, OAuthClient client) throws ResourceException;

}
