package com.zoho.iam.rest;

import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

/**
 * The handler that resources.yml names for a group of URIs: it authorizes each call before the
 * resource handler runs, and resolves a virtual identifier ("self") in a path.
 */
public abstract class ICRESTUriHandler {

	public abstract void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation representation) throws ICRESTException;

	/** By default the configured ICRESTHandler resolves it. */
	public String getNodeIdentifier(String identifier) {
		ICRESTHandler handler = ICRESTConfiguration.getICRESTHandler();
		return handler != null ? handler.getNodeIdentifier(identifier) : null;
	}
}
