/*
 * Issues installation credentials when a verify-install poll arrives. It reads the parent client
 * metadata and the device token that earlier request handling placed in thread-local storage. It
 * then picks the zid and app id from the device token's org entries, clones the parent OAuth
 * client into a child client for that zid, and issues an installation-based refresh token and a
 * secret derived from it. After that it deletes the device token and returns the child client's id
 * and secret as extra claims of a client_credentials response.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import com.adventnet.iam.OAuthToken;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDeviceAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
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

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class VerifyInstallPollResource extends ICRESTResourceHandler {
	public static final Logger LOGGER = Logger.getLogger(VerifyInstallPollResource.class.getName());

	/**
	 * The URI's root identifier is the parent client id. The thread-locals "client" and "devToken"
	 * must already be set for this request, because both are used without checks.
	 */
	public com.zoho.iam.rest.representation.WriteResourceObject create(ICRESTUri icRestUri,
			ResourceObject resourceObject) throws ICRESTException {
		String clientId = (String) icRestUri.getRootResourceIdentifier();
		OAuthMetaDataClient parentClientMeta = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
		OAuthResponse oAuthResponse = new OAuthResponse();
		try {
			OAuthDeviceToken devTok = (OAuthDeviceToken) ThreadLocalObjects.getThreadLocal("devToken");
			String description = (String) resourceObject.get("description");
			// A missing or invalid description falls back to the caller's user agent.
			if (!Util.isValid(description))
				description = icRestUri.getUserAgent();
			// The client's zid field is parsed as the numeric org type. A non-numeric value throws
			// NumberFormatException, which the ResourceException handler below does not catch.
			int orgType = Integer.parseInt(client.getZid());
			int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			String zid = devTok.getUserZid();
			String appId = null;
			// For APP_VERIFY_ORG_USER clients, zid becomes the zid of the org entry whose org type
			// matches the parent client's, and appId is the device token's user zid. Otherwise zid
			// stays the user zid, and appId is the zid of the last APPLICATION_BASED entry, or
			// null if there is none.
			if (parentClientMeta.getClientTypeEnum()
					== AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG_USER) {
				for (OAuthDeviceToken.OAuthDeviceTokenOrgInfo inf : devTok.getOAuthDeviceTokenOrgInfoList()) {
					if (inf.getOrgType() == parentClientMeta.getOrgType().getType())
						zid = inf.getZid();
					appId = devTok.getUserZid();
				}
			} else {
				for (OAuthDeviceToken.OAuthDeviceTokenOrgInfo inf : devTok.getOAuthDeviceTokenOrgInfoList()) {
					if (inf.getZidtype() == OAuthToken.ZIDType.APPLICATION_BASED.getZidTypeAsInt())
						appId = inf.getZid();
				}
			}

			OAuthResourceProto.OAuthAppGroup.OAuthClient childClient = OAuthVerifyInstallUtil
					.cloneOAuthClientForInstallableApp(client, parentClientMeta.getClientTypeEnum(), orgType,
							parentOrgType, zid, icRestUri.getRemoteIp(), icRestUri.getUserAgent());
			JSONObject tokenInfo = OAuthVerifyInstallUtil.generateInstallationBasedRefreshToken(childClient, devTok,
					orgType, parentOrgType, description, icRestUri.getRemoteIp(), icRestUri.getUserAgent());
			// The refresh token must be issued first because the child secret is generated from
			// it.
			String refreshToken = tokenInfo.getString("refresh_token");
			String clientSecret = OAuthVerifyInstallUtil.generateInstallationBasedSecret(childClient, refreshToken);
			// The device token record is deleted only after the child client, refresh token and
			// secret have been created.
			OAuthResource
					.getOAuthDeviceTokenURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(),
							devTok.getDeviceToken())
					.DELETE();
			// The refresh token's rt_aid is linked only when the parent's implementation class
			// implements OAuthDeviceAppInterface.
			if (parentClientMeta.getClassImpl() instanceof OAuthDeviceAppInterface) {
				((OAuthDeviceAppInterface) parentClientMeta.getClassImpl()).associateRefreshToken(parentOrgType, zid,
						appId, tokenInfo.getString("rt_aid"));
			}
			oAuthResponse.setInternalAppStatus(true);
			oAuthResponse.setRefreshToken(refreshToken);
			oAuthResponse.setTokenType(AccountsInternalConst.OAuthConstants.OAuthTokenType.client_credentials);
			JSONObject clientDetails = new JSONObject();
			clientDetails.put("client_id", childClient.getClientId());
			clientDetails.put("client_secret", clientSecret);
			// "ZID" carries the device token's user zid even when zid was replaced by an org zid
			// above.
			clientDetails.put("ZID", devTok.getUserZid());
			oAuthResponse.setExtraClaims(clientDetails);
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE,
					"VerifyInstallPollResource: Exception occurred while Child Client,RT creation in Poll call", e);
			throw Util.getICRESTException(e);
		}
		return new WriteResourceObject(icRestUri)
				.setResourceObject(new DefaultResourceObject((JSONObject) oAuthResponse.getResponseMessage()));
	}

}
