/*
 * Passes email create and update requests from the enforced primary-factor announcement straight
 * to EmailResource with the same arguments. The caller gets back whatever that handler returns or
 * throws.
 */
package com.zoho.accounts.webclient.handlers.announcement.pfa;

import com.zoho.accounts.webclient.handlers.account.user.EmailResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

public class EnforcedPFAEmailResource extends ICRESTResourceHandler {

	@Override
	public WriteResourceObject create(ICRESTUri restUri, ResourceObject resourceObject) throws ICRESTException {
		
		// A new EmailResource is built for each call, so no instance state is shared between
		// requests.
		ICRESTResourceHandler resourceHandler = new EmailResource();
		return resourceHandler.create(restUri, resourceObject);
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restUri, String encryptedData, ResourceObject resourceObject) throws ICRESTException {
		
		ICRESTResourceHandler resourceHandler = new EmailResource();
		return resourceHandler.update(restUri, encryptedData, resourceObject);
	}
}
