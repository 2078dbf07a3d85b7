/*
 * Handles REST create, update and delete of JavaScript domains for one OAuth client. Each call
 * takes the client from the thread-local slot "client", which earlier request handling must have
 * filled. It then addresses the domain store by the client's parent app group id and client id.
 * Create and update wrap the request's "js_domain" string in an OAuthJavaScriptDomains message
 * before writing it. Any ResourceException is logged at INFO and rethrown as an ICRESTException.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.oidcapp.manage.app.client;

import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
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

public class ManageJSDomainsResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(ManageJSDomainsResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		
		// Nothing here checks that the slot holds a client, so a missing one surfaces only when
		// its ids are read below.
		OAuthClient client = (OAuthClient) ThreadLocalObjects.getThreadLocal("client");
		
		// The cast requires "js_domain" to be a String; any other type fails here before anything
		// is written.
		String jsDom = (String) resourceObject.get("js_domain");
		
		OAuthJavaScriptDomains jsDomain = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder()
				.setDomain(jsDom)
				.build();
		
		try {
			// POST goes to the client's domain collection with no identifier, so it adds an entry
			// rather than replacing one.
			OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(), client.getClientId()).POST(jsDomain);
			// The response carries the request URI, not an identifier for the new domain.
			return new WriteResourceObject(uri);
		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while adding js Domain {0}, exception {1}", new Object[] {jsDom, e});
			throw Util.getICRESTException(e);
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)
			throws ICRESTException {
		
		OAuthClient client = (OAuthClient) ThreadLocalObjects.getThreadLocal("client");
		
		String jsDom = (String) resourceObject.get("js_domain");
		
		OAuthJavaScriptDomains jsDomain = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder()
				.setDomain(jsDom)
				.build();
		
		try {
			// The identifier picks the existing domain entry that the PUT overwrites with the new
			// value.
			OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(), client.getClientId(), identifier).PUT(jsDomain);
			return new WriteResourceObject(uri);
		}
		catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while updating js Domain {0}, exception {1}", new Object[] {jsDom, e});
			throw  Util.getICRESTException(e);
		}
	}
	
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		OAuthClient client = (OAuthClient) ThreadLocalObjects.getThreadLocal("client");
		
		try {
			// The boolean from DELETE is passed straight back as the handler's result.
			return OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(), client.getClientId(), identifier).DELETE();
		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while deleting js domain", e);
			throw Util.getICRESTException(e);
		}
	}
	
}
