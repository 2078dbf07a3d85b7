/*
 * Serves two sign-in steps of the verify-install flow. fetch tells the caller which data centre
 * holds an email's account. create issues child client credentials for a signed-in device user
 * under the current app account. create follows the same sequence as the poll handler: it clones
 * the parent client, issues an installation refresh token, derives the secret from that token,
 * optionally associates the token, and then builds a client_credentials response. It differs in
 * using the app account's zaaid as the child's zid and the USER zid type.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDeviceAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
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

public class VerifyInstallSignInResource extends ICRESTResourceHandler {

	@SuppressWarnings("static-access")
	public ResourceObject fetch(ICRESTUri icRestUri, String primaryId) throws ICRESTException {
		// The resource's primary id is treated as the user's email.
		String userEmail = primaryId;
		JSONObject response = new JSONObject();
		try {
			User user = Util.USERAPI.getUser(userEmail);
			// When no local user exists, the geo DC lookup decides the outcome. No location raises
			// U102; a found location returns error "other_dc" with that location. A local user
			// gets the current DC's location and no error key.
			if (user == null) {
				DataHandler dataHandler = DataHandler.getInstance();
				SystemResourceProto.DCLocation location = dataHandler.getGeoDCLocation(primaryId);
				if (location == null) {
					throw new IAMException(IAMException.IAMErrorCode.U102);
				}
				response.put("error", "other_dc");
				response.put("location", location.getLocation());
			}

			else
				response.put("location", DCLUtil.getLocation());

		} catch (IAMException e) {
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		return new DefaultResourceObject(response);
	}

	public com.zoho.iam.rest.representation.WriteResourceObject create(ICRESTUri icRestUri,
			ResourceObject resourceObject) throws ICRESTException {
		// Requires the thread-locals "client" and "deviceuser" and a current app account; none of
		// them is null-checked.
		OAuthMetaDataClient client = (com.zoho.accounts.internal.oauth2.OAuthMetaDataClient) ThreadLocalObjects
				.getThreadLocal("client");
		User deviceUser = (User) ThreadLocalObjects.getThreadLocal("deviceuser");
		AppAccount appAccount = IAMUtil.getCurrentAppAccount();
		OAuthResourceProto.OAuthAppGroup.OAuthClient parentClient = OAuth2Util
				.getClientFromClientID(client.getClientId());
		// The parent org type is converted from the client's raw org type; both values are passed
		// on below.
		int parentOrgType = ServiceOrgUtil.getconvertedOrgType(client.getOrgType().getType());
		OAuthResponse oAuthResponse = new OAuthResponse();
		try {
			// The child client is keyed on the app account's zaaid rather than on a user or org
			// zid.
			OAuthResourceProto.OAuthAppGroup.OAuthClient childClient = OAuthVerifyInstallUtil
					.cloneOAuthClientForInstallableApp(parentClient, client.getClientTypeEnum(),
							client.getOrgType().getType(), parentOrgType, appAccount.getZaaid(),
							icRestUri.getRemoteIp(), icRestUri.getUserAgent());
			// The refresh token is issued with ZID type USER for the device user's zuid within the
			// app account.
			JSONObject refreshTokenJSON = OAuthVerifyInstallUtil.generateInstallationBasedRefreshToken(childClient,
					parentOrgType, client.getOrgType(), OAuthToken.ZIDType.USER, deviceUser.getZuid(),
					appAccount.getZaaid(), null, icRestUri.getUserAgent(), icRestUri.getRemoteIp(),
					icRestUri.getUserAgent());
			String refreshToken = refreshTokenJSON.getString("refresh_token");
			String clientSecret = OAuthVerifyInstallUtil.generateInstallationBasedSecret(childClient, refreshToken);
			// Linking happens only when the client's implementation class implements
			// OAuthDeviceAppInterface; it passes the app account's zid and the device user's zuid.
			if (client.getClassImpl() != null && client.getClassImpl() instanceof OAuthDeviceAppInterface) {
				((OAuthDeviceAppInterface) client.getClassImpl()).associateRefreshToken(parentOrgType,
						appAccount.getZid(), deviceUser.getZuid(), refreshTokenJSON.getString("rt_aid"));
			}
			oAuthResponse.setInternalAppStatus(true);
			oAuthResponse.setRefreshToken(refreshToken);
			oAuthResponse.setTokenType(AccountsInternalConst.OAuthConstants.OAuthTokenType.client_credentials);
			JSONObject clientDetails = new JSONObject();
			clientDetails.put("client_id", childClient.getClientId());
			clientDetails.put("client_secret", clientSecret);
			// This handler uses the lowercase key "zid", while the poll handler uses "ZID".
			clientDetails.put("zid", deviceUser.getZuid());
			oAuthResponse.setExtraClaims(clientDetails);
		} catch (ResourceException e) {
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		return new WriteResourceObject(icRestUri)
				.setResourceObject(new DefaultResourceObject((JSONObject) oAuthResponse.getResponseMessage()));
	}
}
