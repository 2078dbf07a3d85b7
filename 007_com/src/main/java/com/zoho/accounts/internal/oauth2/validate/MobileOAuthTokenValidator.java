/*
 * Validator for mobile clients that runs no client checks. For client-portal requests it takes
 * scopes from a skeleton client looked up by this client's name instead of from the token.
 * Otherwise it sends MOBILE_APP types to refresh-token scopes and continues with the default flow.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthScopeProto.OAuthScopePro;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MobileOAuthTokenValidator extends DefaultOAuthTokenValidator {
	
	public static final Logger LOGGER = Logger.getLogger(MobileOAuthTokenValidator.class.getName());
	
	public MobileOAuthTokenValidator(OAuthClient client) throws IAMException, OAuthException {
		super(client);
	}

	/**
	 * Left empty, so building this validator runs none of the default client checks.
	 */
	@Override
	public void validateClient() throws IAMException, OAuthException {
		
	}
	
	@Override
	public OAuthTokenForService constructOAuthTokenForService() throws IAMException, OAuthException {
		if(isClientPortal) {
			OAuthTokenForService serviceToken = new OAuthTokenForService();
			// The client's name is used both to find the app group and as the client id of the
			// skeleton client; if none is found, invalid_client is thrown.
			OAuthClient skeletonClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(client.getClientName()),client.getClientName(), false);
			if(skeletonClient == null) {
				throw new OAuthException(OAuthErrorCode.invalid_client);
			}
			List<OAuthClientScopes> clientScopes = skeletonClient.getOAuthClientScopesList();
			
			Map<String,Object> scopeMap = new HashMap<String, Object>();
			List<OAuthScopePro> scopeProtoList = new ArrayList<>();
			// A skeleton client with no scopes fails as invalid_scope, and so do scopes that yield
			// nothing for this service.
			if(clientScopes != null && !clientScopes.isEmpty() ) {
				OAuthTokenValidatorHelper.setScopesFromClient(clientScopes, scopeMap, scopeProtoList, getService().getServiceName());
			}else {
				LOGGER.log(Level.INFO, "No scopes configured under client {0}",new Object[] {skeletonClient.getClientId()});
				throw new OAuthException(OAuthErrorCode.invalid_scope);
			}
			
			if(scopeMap.isEmpty() || scopeProtoList.isEmpty()) {
				LOGGER.log(Level.INFO, "No scope configured to the client for the service, clientId {0}, serviceName {1} ", new Object[] {client.getClientId(),getService().getServiceName()});
				throw new OAuthException(OAuthErrorCode.invalid_scope);
			}
			
			// The portal path returns without org info or a role string.
			serviceToken.setScope(scopeMap);
			serviceToken.setScopeProto(scopeProtoList);
			return serviceToken;
		}
		if(clientType == OAuthClientType.MOBILE_APP) {
			// The default step may still set the client flag, which the base checks first.
			fetchScopesFromRefreshToken = true;
		}
		return super.constructOAuthTokenForService();
	}
}
