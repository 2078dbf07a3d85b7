/*
 * Exchanges a verified device token for installation credentials. The token comes from
 * thread-local storage under "devToken". The request URI names the parent client, which is cloned
 * into a child client for the token's zid type and owner. A refresh token is then generated for
 * the child, and a client secret is derived from that refresh token. The device token is deleted
 * only after all three steps succeed. The response returns the refresh token, the child client id
 * and secret, and the owner zid as extra claims.
 */
package com.zoho.accounts.internal.oauth2.verifyinstall.handlers.verify;

import com.adventnet.iam.OAuthToken.ZIDType;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthDeviceTokenURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.verifyinstall.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthTokenType;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import org.json.JSONObject;

public class VerifyInstallPollResource extends ICRESTResourceHandler{

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		String clientId = (String) uri.getRootResourceIdentifier();
		OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
		OAuthResponse oAuthResponse = new OAuthResponse();
		try {
			OAuthDeviceToken devTok = (OAuthDeviceToken) ThreadLocalObjects.getThreadLocal("devToken");
			String description = (String) resourceObject.get("description");
			// A missing or invalid description falls back to the caller's user agent.
			if(!Util.isValid(description)){
				description = uri.getUserAgent();
			}
			// The zid type stored at verification decides which kind of owner the cloned client
			// gets.
			ZIDType tokenZidType = ZIDType.getzidType(devTok.getZidType());
			// The parent client's zid holds the numeric org type.
			int orgType = Integer.parseInt(client.getZid());
			OAuthClient childClient = OAuthVerifyInstallUtil.cloneOAuthClientForInstallableApp(client, tokenZidType, orgType , devTok.getUserZid(), uri.getRemoteIp(), uri.getUserAgent());
			String refreshToken = OAuthVerifyInstallUtil.generateInstallationBasedrefreshToken(childClient, devTok, orgType, description, uri.getRemoteIp(), uri.getUserAgent());
			// The secret depends on the refresh token, so it must be generated after it.
			String clientSecret = OAuthVerifyInstallUtil.generateInstallationBasedSecret(childClient, refreshToken);
			OAuthDeviceTokenURI accessURI = OAuthResource.getOAuthDeviceTokenURI(devTok.getParent().getOauthAppGroupId(), 
					devTok.getParent().getClientId(), devTok.getDeviceToken());
			// If any earlier step throws ResourceException, this delete is skipped and the device
			// token remains.
			accessURI.DELETE();
			oAuthResponse.setInternalAppStatus(true);
			oAuthResponse.setRefreshToken(refreshToken);
			oAuthResponse.setTokenType(OAuthTokenType.client_credentials);
			JSONObject clientDetails = new JSONObject();
			clientDetails.put("client_id", childClient.getClientId());
			clientDetails.put("client_secret", clientSecret);
			// ZID is the owner stored at verification: the user's zuid for user-type clients, or
			// the zid from the verify request otherwise.
			clientDetails.put("ZID", devTok.getUserZid());
			oAuthResponse.setExtraClaims(clientDetails);
		}catch (ResourceException e) {
			throw Util.getICRESTException(e);
		}
		
		// ResourceException is mapped through Util.getICRESTException, so the caller sees the
		// mapped error rather than a general one.
		return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject((JSONObject) oAuthResponse.getResponseMessage()));
	}

}
