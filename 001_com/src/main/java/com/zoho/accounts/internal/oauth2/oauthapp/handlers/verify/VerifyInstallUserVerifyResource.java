/*
 * Records the signed-in user's approve or reject decision on a device token that is pending
 * verification. update() takes the device token and the client from thread-locals named "devToken"
 * and "client", so earlier code in the same request thread must have set both. The boolean "allow"
 * field selects the VERIFIED or REJECTED status. That status, the user's ZUID and the USER zid
 * type are PUT onto that exact token, and the action is then audited. The numeric status is
 * returned as JSON.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * FlowA - Updating user & verification status into the device token entity
 */
public class VerifyInstallUserVerifyResource extends ICRESTResourceHandler {
	private static final Logger	LOGGER	=	Logger.getLogger(VerifyInstallUserVerifyResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		User user				=	IAMUtil.getCurrentUser();
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken devTok	=	(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken) ThreadLocalObjects.getThreadLocal("devToken");
		OAuthMetaDataClient client = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		
		// If "allow" is absent and get returns null, unboxing throws a NullPointerException before
		// any update happens.
		boolean allow	=	(Boolean)(resourceObject.get("allow"));
		int verificationStatus;
		if(allow) {
			verificationStatus	=	AccountsInternalConst.DeviceVerificationStatus.VERIFIED.getDeviceVerificationStatus();
		}
		else {
			verificationStatus	=	AccountsInternalConst.DeviceVerificationStatus.REJECTED.getDeviceVerificationStatus();
		}
		try {
			// Setting the zid type to USER ties the token to the approving user's ZUID, whether
			// the decision is approve or reject.
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.Builder licBuilder	=	OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.newBuilder().setUserZid(user.getZuid()).setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt()).setVerificationStatus(verificationStatus);
			// The app group ID and client ID come from the token's own parent, and the token
			// string selects the single record to update.
			OAuthResource.OAuthDeviceTokenURI uri1 = OAuthResource.getOAuthDeviceTokenURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(), devTok.getDeviceToken());
			uri1.PUT(licBuilder.build());

			try {
				// The client ID from the thread-local is resolved again into a full client record
				// for the audit, and the IP and User-Agent are read from the live request.
				OAuth2Util.auditOAuth(OAuth2Util.getClientFromClientID(client.getClientId()), user.getZuid(), user.getZaid(), IAMUtil.getCurrentRequest().getRemoteAddr(), devTok.getDeviceToken(), 
						null , null, IAMUtil.getCurrentRequest().getHeader("User-Agent"), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.UPDATE_VERIFY, System.currentTimeMillis(), null, false );
			}
			catch (Exception e) {
				// An audit failure is logged only and does not undo the PUT that already
				// succeeded.
				LOGGER.log(Level.INFO, "Exception while auditing device token verification", e);
			}
		}
		catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while updating device token", e);
			throw Util.getICRESTException(e);
		}
		// The caller receives the numeric status code, for example the VERIFIED value when allow
		// is true.
		return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(new JSONObject().put("status", verificationStatus)));
	}
}
