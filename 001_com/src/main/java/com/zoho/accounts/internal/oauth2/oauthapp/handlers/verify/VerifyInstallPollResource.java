/*
 * Exchanges a verified device token for installation-specific credentials. The parent client is
 * looked up from the URI's root identifier, and the device token is read from a thread-local
 * value. A child client is cloned from the parent for this installation, and a refresh token and
 * then a client secret are generated for that child. The device token is then deleted, and the
 * refresh token plus the child's client id, secret and ZID are returned in an OAuth-style
 * response.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import com.adventnet.iam.OAuthToken.ZIDType;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import org.json.JSONObject;

public class VerifyInstallPollResource extends ICRESTResourceHandler {

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {

		// The root resource identifier of the URI is treated as the parent client's id.
		String clientId = (String) uri.getRootResourceIdentifier();
		OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
		OAuthResponse oAuthResponse = new OAuthResponse();
		try {
				
			OAuthDeviceToken devTok = (OAuthDeviceToken) ThreadLocalObjects.getThreadLocal("devToken");

			String description = (String) resourceObject.get("description");
			// An empty or missing description falls back to the caller's User-Agent.
			if (!Util.isValid(description)) {
				description = uri.getUserAgent();
			}

			ZIDType tokenZidType = ZIDType.getzidType(devTok.getZidType());

			// The parent client's zid holds a numeric org type. ServiceOrgUtil converts it to a
			// second value, and both are passed to the clone and to token generation.
			int orgType = Integer.parseInt(client.getZid());
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

			// The order matters: the child client must exist before its refresh token is made, and
			// the secret is derived from that refresh token.
			OAuthClient childClient = OAuthVerifyInstallUtil.cloneOAuthClientForInstallableApp(client,tokenZidType, orgType, orgOrgType, devTok.getUserZid(),uri.getRemoteIp(),uri.getUserAgent());
											
			String refreshToken = OAuthVerifyInstallUtil.generateInstallationBasedrefreshToken(childClient,devTok,orgType,orgOrgType,description,uri.getRemoteIp(),uri.getUserAgent());

			String clientSecret = OAuthVerifyInstallUtil.generateInstallationBasedSecret(childClient, refreshToken);

			//Delete the device-token after refreshtoken gets generated
			OAuthResource.getOAuthDeviceTokenURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(),devTok.getDeviceToken()).DELETE();

			oAuthResponse.setInternalAppStatus(true);
			oAuthResponse.setRefreshToken(refreshToken);
			oAuthResponse.setTokenType(AccountsInternalConst.OAuthConstants.OAuthTokenType.client_credentials);

			JSONObject clientDetails = new JSONObject();
			clientDetails.put("client_id", childClient.getClientId());
			clientDetails.put("client_secret", clientSecret);
			// ZID echoes the device token's user zid. The verify handler sets this either to the
			// user's zuid or to the request zid, depending on client type.
			clientDetails.put("ZID", devTok.getUserZid());
			oAuthResponse.setExtraClaims(clientDetails);
		} catch (ResourceException e) {
			throw Util.getICRESTException(e);
		}
		return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject((JSONObject) oAuthResponse.getResponseMessage()));
	}

}
