/*
 * Serves the allowed-IP REST resource by passing create, single delete and multi-delete calls,
 * with their URI and arguments unchanged, to the webclient handler of the same simple name. It
 * returns that handler's result and lets its ICRESTException propagate.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

public class AllowedIPResource extends ICRESTResourceHandler {
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		// Each call builds a new delegate, so this class keeps no state between requests.
		ICRESTResourceHandler resourceHandler = new com.zoho.accounts.webclient.handlers.account.user.AllowedIPResource();
		return resourceHandler.create(restURI, resourceObject);
	}
	
	@Override
	public boolean delete(ICRESTUri restURI, String identifier) throws ICRESTException {
			
		ICRESTResourceHandler resourceHandler = new com.zoho.accounts.webclient.handlers.account.user.AllowedIPResource();
		return resourceHandler.delete(restURI, identifier);
	}
	
	@Override
	public boolean deleteMulti(ICRESTUri restURI, String[] identifier) throws ICRESTException {
		
		ICRESTResourceHandler resourceHandler = new com.zoho.accounts.webclient.handlers.account.user.AllowedIPResource();
		return resourceHandler.deleteMulti(restURI, identifier);
	}
	
}
