/*
 * Handles a REST create request that registers a per-organization child client of an installable
 * OAuth app and returns its credentials. The parent client is looked up by the client id in the
 * URI's root resource. The org type comes from an OAuthMetaDataClient that must already be stored
 * under the thread-local key "client" before create runs. The cloned client's id and secret, plus
 * the requested orgId, are returned as extra claims of a client_credentials-typed OAuthResponse.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.customapp;

import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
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

public class ClientRegisterResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(ClientRegisterResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		// The root resource identifier is taken as the parent app's client id, and the cast
		// assumes the URI layer yields a String.
		String clientId = (String) uri.getRootResourceIdentifier();
		OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
		// The org type is read from the thread-local metadata, not from the looked-up client. If
		// nothing was stored under "client", this line throws NullPointerException outside the try
		// block, so that failure is not logged here.
		int orgType = oAuthMetaDataClient.getOrgType().getType();
		int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// orgId comes from the request body and is passed unchanged both into the clone and back
		// to the caller as ZID.
		String orgId = (String) resourceObject.get("orgId");
		try {
			OAuthResourceProto.OAuthAppGroup.OAuthClient childClient = OAuthVerifyInstallUtil.cloneOAuthClientForInstallableApp(client,
					oAuthMetaDataClient.getClientTypeEnum(), orgType, parentOrgType, orgId, uri.getRemoteIp(),
					uri.getUserAgent());
			OAuthResponse oAuthResponse = new OAuthResponse();
			oAuthResponse.setTokenType(AccountsInternalConst.OAuthConstants.OAuthTokenType.client_credentials);
			JSONObject clientDetails = new JSONObject();
			clientDetails.put("client_id", childClient.getClientId());
			clientDetails.put("client_secret", childClient.getClientSecret());
			clientDetails.put("ZID", orgId);
			oAuthResponse.setExtraClaims(clientDetails);
			return new WriteResourceObject(uri)
					.setResourceObject(new DefaultResourceObject((JSONObject) oAuthResponse.getResponseMessage()));
		} catch (ResourceException e) {
			// Only a ResourceException from cloning or building the response is caught here; it is
			// logged and mapped to an ICRESTException.
			LOGGER.log(Level.SEVERE, "Exception while getting creating client",e);
			throw Util.getICRESTException(e);
		}
	}

}
