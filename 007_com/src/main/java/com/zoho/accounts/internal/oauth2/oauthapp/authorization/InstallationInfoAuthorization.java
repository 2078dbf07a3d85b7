/*
 * Authorizes a REST call on an OAuth client's installation info. It checks that the current OAuth
 * token, cast to a super token, belongs to the client named by the URI root identifier, that this
 * client has zid type 5, and that the token's refresh token can be loaded. On success it stores
 * the client and refresh token in thread-local storage under "client" and "refreshToken" for code
 * running later on the same thread. Each failed check throws an ICRESTException.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallationInfoAuthorization extends IAMResourceAuthorization{
	
	public static final Logger LOGGER = Logger.getLogger(InstallationInfoAuthorization.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {

		String clientId = (String) restUri.getRootResourceIdentifier();
		// The cast requires the current token to be an OAuthSuperToken; any other token type fails
		// with ClassCastException.
		OAuthSuperToken superToken = (OAuthSuperToken)AccountsUtil.getCurrentOAuthToken();
		
		// The comparison ignores case, so a token client "ABC" matches "abc" in the URI; any other
		// mismatch is rejected as UNAUTHORIZED before the client is looked up.
		if(!superToken.getClientID().equalsIgnoreCase(clientId))
		{
			LOGGER.log(Level.INFO, "Current oauth token client and client id sent in request do not match, client Id in request {0}; client Id from Token {1}",new Object[] {clientId,superToken.getClientID()});
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED);
		}
		
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
		// only clients of zid type 5 are supported
		if(client.getZidType() != 5)
		{
			LOGGER.log(Level.INFO, "This API is not supported for this client, client zidType {0}; supported zidType {1}",new Object[] {client.getZidType(),5});
			throw new ICRESTException(ICRESTErrorCode.INVALID_OAUTHCLIENT);
		}
		
		try {
			// The lookup is keyed by the client's parent app group id, the client id and the
			// refresh token carried by the super token.
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refreshToken = Util.oAuthInternalAPI.getRefreshToken(client.getParent().getOauthAppGroupId(), client.getClientId(), superToken.getRefreshToken(), true);
			if(refreshToken == null)
			{
				LOGGER.log(Level.INFO, "Refresh token is invalid, should not happen");
				throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED);
			}
			
			// These values are stored only after every check has passed, so their presence means
			// the request was authorized.
			ThreadLocalObjects.addToThreadLocal("client", client);
			ThreadLocalObjects.addToThreadLocal("refreshToken", refreshToken);
			
		} catch (IAMException e) {
			LOGGER.log(Level.INFO, "Exception while getting refresh token from dB",e);
			// Database errors are converted into the REST exception that matches the IAMException
			// instead of leaking it.
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		
		
	}

}
