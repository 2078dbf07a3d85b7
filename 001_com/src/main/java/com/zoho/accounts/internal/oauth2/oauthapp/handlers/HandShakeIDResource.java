/*
 * Activates a token named by the request identifier when the body's "toactivate" flag is true, and
 * reports "Active" or "Inactive" in the "token_status" property. The token is loaded with its
 * details, and the "client_id" stored in those details is used to find the OAuth client. The
 * client's zid and a reduced form of the token make a key, which is used to find and activate
 * either an internal API token or a refresh token, depending on the client type. IAMException
 * errors keep their own description and code in the REST error; any other failure is wrapped
 * generically.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * 
 * {@code update} method is used to activate a token.
 *
 */
public class HandShakeIDResource  extends ICRESTResourceHandler  {
	private static final Logger LOGGER = Logger.getLogger(HandShakeIDResource.class.getName());

	/**
	 * {@link ResourceObject} is constructed from the JSON document specified in the request body.
	 * Returns {@link WriteResourceObject} holding the resulting token status.
	 *
	 * */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resobj) throws ICRESTException
	{
		WriteResourceObject wro = new WriteResourceObject(uri);
		try
		{
			// When the flag is false, nothing is looked up or changed and the response only
			// reports "Inactive".
			if(resobj.getBoolean("toactivate"))
			{
				String handshakeId = identifier;
				// The identifier serves as the handshake id, and the details sub-resource is
				// requested so that getAuthTokenDetails below has content to read.
				AccountsProto.Account.User.AuthToken auth=(AccountsProto.Account.User.AuthToken)RestProtoUtil.getAuthTokenURI(handshakeId).addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table()).GET();
				
				if(!Util.isValid(auth))
				{
					throw new IAMException(IAMException.IAMErrorCode.OA125);
				}
				// The token details are a JSON string; its "client_id" both selects the app group
				// and identifies the client within it.
				JSONObject jsonUserTempData = new JSONObject(auth.getAuthTokenDetails().getDetails());
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(jsonUserTempData.getString("client_id")), jsonUserTempData.getString("client_id"), false);

				if(!Util.isValid(client))
				{
					throw new IAMException(IAMException.IAMErrorCode.OA113);

				}
				// Runs before any mapping lookup, so a rejected request leaves the mapped tokens
				// untouched.
				OAuth2Util.validateInactiveTokenRequest(client.getClientZid());
				// Example: client zid "100" and reduced handshake id "abc" give "100_abc"; the
				// same key is used for the lookup and passed to activation.
				String mapped_inc_token = client.getClientZid()+ "_" + OAuth2Util.getReducedhandshakeID(auth.getToken(), false);

				// Only clients of the internal API token type take this branch; every other client
				// type goes through the refresh token path.
				if(client.getClientType()==AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN.getType()) {
					String apiToken = OAuthKeyUtil.getInternalApiTokenMappedToHandshakeId(mapped_inc_token, client);
					OAuthKeyUtil.activateapiToken(IAMUtil.getCurrentRequest(), apiToken, auth.getToken(), mapped_inc_token,null,true);
				}else {
					String refreshToken = OAuth2Util.getInternalTokenMappedToHandshakeId(mapped_inc_token, client);
					OAuth2Util.activateToken(IAMUtil.getCurrentRequest(), refreshToken,auth.getToken(), mapped_inc_token,null,true);
				}
				// Reached only when the activation call returned without throwing.
				wro.addCustomProperty("token_status", "Active");
			}
			else {
				wro.addCustomProperty("token_status", "Inactive");
			}
			return wro;
		} 
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING,"Exception while activating authentication token",e);

			// The IAM error description and code are copied into the REST error, so callers see
			// the specific error, such as OA125 for an invalid token or OA113 for an invalid
			// client.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(e.getErrorDescription()).setCustomErrorCode(e.getErrorCode());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while activating authentication token",e);

			// Covers any other failure, such as the stored details lacking "client_id".
			throw ICRESTException.getInstance(e);
		}

	}
}
