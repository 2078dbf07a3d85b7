/*
 * Handles REST create, update and delete of redirect URLs for one OAuth client. It follows the
 * same pattern as the JavaScript domain handler. The client comes from the thread-local slot
 * "client", set earlier in the same request. The store is addressed by the client's parent app
 * group id and client id, plus an identifier for update and delete. Create and update build an
 * OAuthRedirectURL message from the request's "redirect_url" string. Storage failures are logged
 * at INFO and turned into ICRESTException for the REST layer.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.oidcapp.manage.app.client;

import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ManageRedirectUrlResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(ManageRedirectUrlResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		
		// The OAuthClient must already be in the thread-local slot; its group and client ids
		// decide where the URL is stored.
		OAuthClient client = (OAuthClient) ThreadLocalObjects.getThreadLocal("client");
		
		// The cast requires "redirect_url" to be a String; any other type fails here before the
		// store is touched.
		String redirectUrl = (String) resourceObject.get("redirect_url");
		
		OAuthRedirectURL oauthUrl = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder()
				.setRedirectUrl(redirectUrl)
				.build();
		
		try {
			// POST without an identifier adds a new redirect URL to the client's collection.
			OAuthResource.getOAuthRedirectURLURI(client.getParent().getOauthAppGroupId(), client.getClientId()).POST(oauthUrl);
			
			return new WriteResourceObject(uri);
		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while adding redirect url {0}, exception {1}", new Object[] {redirectUrl, e});
			// The failure is logged with the submitted URL first, then converted so the caller
			// gets a REST error.
			throw Util.getICRESTException(e);
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)
			throws ICRESTException {
		
		OAuthClient client = (OAuthClient) ThreadLocalObjects.getThreadLocal("client");
		
		String redirectUrl = (String) resourceObject.get("redirect_url");
		
		OAuthRedirectURL oauthUrl = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder()
				.setRedirectUrl(redirectUrl)
				.build();
		
		try {
			// The identifier names the existing redirect URL entry that this PUT replaces.
			OAuthResource.getOAuthRedirectURLURI(client.getParent().getOauthAppGroupId(), client.getClientId(), identifier).PUT(oauthUrl);
			
			return new WriteResourceObject(uri);
		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while adding redirect url {0}, exception {1}", new Object[] {redirectUrl, e});
			throw Util.getICRESTException(e);
		}
	}
	
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		
		try {
			// Here the client is read inside the try block, but only ResourceException is caught,
			// so other errors still propagate unlogged.
			OAuthClient client = (OAuthClient) ThreadLocalObjects.getThreadLocal("client");
			// The result of DELETE is returned as is, as the handler's success flag.
			return OAuthResource.getOAuthRedirectURLURI(client.getParent().getOauthAppGroupId(), client.getClientId(), identifier).DELETE();
		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while deleting redirect url {0}, exception {1}", new Object[] {identifier, e});
			throw Util.getICRESTException(e);
		}
	} 
}
