/*
 * Starts device-style verification for an install: create() takes the client ID from the root of
 * the request URI and resolves the client. It POSTs an offline device_request token under that
 * client's app group, then reads the issued token and verification code back from the same URI
 * object. The response carries those values, a fixed expiry and a verification URL built at class
 * load. A failed audit is only logged, while a ResourceException from the lookup or the POST
 * becomes a general REST error.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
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

/**
 * In the case of verify install, this acts as the entry point resource to initiate the process and returns the device code along with other fields to the client
 */
public class VerifyInstallInitResource extends ICRESTResourceHandler {
	private static final Logger					LOGGER						= Logger.getLogger(VerifyInstallInitResource.class.getName());
	/**
	 * Sent unchanged as the expires value of every init response.
	 */
	public static final int						APP_VERIFY_TOKEN_EXPIRY		= 600;
	/**
	 * Computed once when the class loads, from the IAM server URL plus a fixed path, and passed to
	 * every response as the verification URL.
	 */
	private static final String					APPVERIFYVERIFICATIONURL	= new StringBuilder(IAMProxy.getIAMServerURL()).append("/installoauthapp/v1/userverify/").toString();

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		OAuthResponse oauthResp = new OAuthResponse();
		String clientId;
		try {
			clientId = (String) uri.getRootResourceIdentifier();
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.Builder oauthBuild = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.newBuilder()
					.setGrantType(AccountsInternalConst.OAuthConstants.OAuthAccessGrantType.device_request.name()).setAccessType(AccountsInternalConst.OAuthConstants.OAuthAccessType.OFFLINE.getValue());
			// The token URI is scoped by the client's parent app group ID and the client ID, so
			// the new token is stored under that client.
			OAuthResource.OAuthDeviceTokenURI accessURI = OAuthResource.getOAuthDeviceTokenURI(client.getParent().getOauthAppGroupId(), clientId);
			OAuthResource.OAuthDeviceTokenURI resp = accessURI.POST(oauthBuild.build());

			// The token and verification code are read from accessURI, not from resp, so they
			// depend on the POST filling these attributes on the URI object it was called on.
			oauthResp.setCode((String) accessURI.getAttribute("Token"));
			oauthResp.setVerificationCode((String) accessURI.getAttribute("VCode"));
			oauthResp.setExpires(APP_VERIFY_TOKEN_EXPIRY);

			// This inner catch keeps an audit failure from cancelling a token that was already
			// created; the caller still receives its codes.
			try {
				OAuth2Util.auditOAuth(client, "DEVICE", null, uri.getRemoteIp(), resp.getResourceInstance(), null, null, uri.getUserAgent(),
						AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.GENERATE_GRANT_TOKEN, System.currentTimeMillis(), null, IAMUtil.getCurrentPortalZAID() != null);
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
			}
		}
		catch (ResourceException e) {
			// Any ResourceException from the client lookup or the POST ends up here and is
			// reported as GENERAL_ERROR, so the real cause appears only in this log.
			LOGGER.log(Level.WARNING, "Exception while creating device token ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
		return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(oauthResp.getAppVerifyDeviceResponse(APPVERIFYVERIFICATIONURL, clientId, 10L)));
	}
}
