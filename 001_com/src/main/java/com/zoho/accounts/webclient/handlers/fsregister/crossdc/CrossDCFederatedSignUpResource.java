/*
 * Handles create for cross-DC federated sign-up by building a fresh FederatedSignUpResource with
 * true and returning its result unchanged. Operations not overridden here keep the
 * ICRESTResourceHandler behaviour.
 */
package com.zoho.accounts.webclient.handlers.fsregister.crossdc;

import com.zoho.accounts.webclient.handlers.fsregister.FederatedSignUpResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

public class CrossDCFederatedSignUpResource extends ICRESTResourceHandler{

	@Override
    public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		
		ICRESTResourceHandler resourceHandler = new FederatedSignUpResource(true);
		return resourceHandler.create(uri, resourceObject);
	}
}
