package com.zoho.iam.rest;

import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.List;

import org.json.JSONObject;

/**
 * The handler of one resource of resources.yml. ICRESTManager calls the method that the request's
 * method and identifiers ask for: GET fetch or fetchAll, POST create or createAll, PUT update,
 * DELETE delete, deleteMulti or deleteAll. A method that a handler does not serve answers
 * UNSUPPORTED_OPERATION.
 */
public abstract class ICRESTResourceHandler {

	/**
	 * The resource's own check of a call, after the URI handler's and before the method runs: it
	 * returns to let the call through and throws to refuse it. None by default.
	 */
	public void authorize(ICRESTUri uri, ICRESTConstants.Method method, ICRESTRepresentation representation) throws ICRESTException {
	}

	public ResourceObject fetch(ICRESTUri uri, String identifier) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public List<WriteResourceObject> createAll(ICRESTUri uri, List<ResourceObject> resourceObjects) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public boolean deleteMulti(ICRESTUri uri, String[] identifiers) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
	}

	/** The last look at the response JSON before it is written; as it is by default. */
	public JSONObject handleResponse(ICRESTUri uri, ICRESTConstants.Method method, JSONObject response) throws ICRESTException {
		return response;
	}
}
