/*
 * Starts an app-verification device flow for the client named by the request URI. It creates a
 * device-request grant with offline access under that client's app group, then returns the new
 * token, its verification code, an expiry, a poll interval and two server URLs. The audit record
 * of the new grant is best-effort, so a failure there only logs a warning. A failure to create the
 * token becomes a general REST error.
 */
package com.zoho.accounts.internal.oauth2.verifyinstall.handlers.verify;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthDeviceTokenURI;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VerifyInstallInitResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(VerifyInstallInitResource.class.getName());
	/**
	 * Reported to the caller as the expiry of the new code; nothing in this class checks it.
	 */
	public static final int APP_VERIFY_TOKEN_EXPIRY = 600;
	public static final int APP_VERIFY_POLL_INTERVAL = 10;
	/**
	 * Both URLs are built once at class load from IAMProxy.getIAMServerURL(): for a server URL X
	 * this one is X + "/applicense/verify", and the next is X + "/applicense/verify/SetCode".
	 */
	private static final String APPVERIFYVERIFICATIONURL = new StringBuilder(IAMProxy.getIAMServerURL())
			.append("/applicense/verify").toString();
	private static final String APPVERIFYCOMPURL = new StringBuilder(IAMProxy.getIAMServerURL())
			.append("/applicense/verify/SetCode").toString();

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		OAuthResponse oauthResp = new OAuthResponse();
		try{
			
			// The client id is the root identifier of the URI, so the client is always taken from
			// the path, not the request body.
			String clientId = (String) uri.getRootResourceIdentifier();
			OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
			OAuthDeviceToken.Builder oauthBuild = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken
					.newBuilder()
					.setGrantType(OAuthAccessGrantType.device_request.name())
					.setAccessType(OAuthAccessType.OFFLINE.getValue());
			// The token URI is scoped by the client's parent app group and the client id, so the
			// token is created under that client.
			OAuthDeviceTokenURI accessURI = OAuthResource.getOAuthDeviceTokenURI(client.getParent().getOauthAppGroupId(), clientId);
			
			// The generated token and verification code are read back as attributes of accessURI
			// after the POST, while resp supplies the resource instance that is audited.
			OAuthDeviceTokenURI resp = accessURI.POST(oauthBuild.build());
			oauthResp.setCode((String) accessURI.getAttribute("Token") );
			oauthResp.setVerificationCode((String) accessURI.getAttribute("VCode"));
			oauthResp.setExpires(APP_VERIFY_TOKEN_EXPIRY);
			// Auditing has its own catch so that a failure only logs a warning and the created
			// token is still returned.
			try {
				OAuth2Util.auditOAuth(client, "DEVICE", null, uri.getRemoteIp(), resp.getResourceInstance(),
						null, uri.getUserAgent(), OAuthAuditOpeation.GENERATE_GRANT_TOKEN, System.currentTimeMillis(), null, IAMUtil.getCurrentPortalZAID() == null);
			}catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
			}
			
		}catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while creating device token ", e);
			// Only ResourceException is converted; the cause is logged here but not passed on in
			// the REST error.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
		// Reached only after a successful POST, since any ResourceException above has already been
		// rethrown.
		return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(oauthResp.getAppVerifyDeviceResponse(APPVERIFYVERIFICATIONURL, APPVERIFYCOMPURL, APP_VERIFY_POLL_INTERVAL)));

	}
	
}
