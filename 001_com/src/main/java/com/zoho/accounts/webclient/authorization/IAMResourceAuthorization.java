package com.zoho.accounts.webclient.authorization;

import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

/**
 * The check that ICRESTUriHandlerImpl runs for an access-controlled resource before its handler:
 * it returns to let the call through and throws an ICRESTException to refuse it. A new instance is
 * made for each request, so implementations keep no state between calls.
 */
public abstract class IAMResourceAuthorization {

	public abstract void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation representation) throws ICRESTException;
}
