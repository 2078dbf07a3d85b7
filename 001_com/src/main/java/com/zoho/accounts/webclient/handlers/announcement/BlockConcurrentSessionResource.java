package com.zoho.accounts.webclient.handlers.announcement;

import com.zoho.accounts.api.handlers.account.user.WebSessionsResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;

/**
 * Used to end the concurrent web sessions by delegating to WebSessionsResource.
 *
 */
public class BlockConcurrentSessionResource extends ICRESTResourceHandler {

	/**
	 * Each call uses a new WebSessionsResource and returns its result unchanged.
	 */
	public boolean deleteAll(ICRESTUri restUri) throws ICRESTException {
		return new WebSessionsResource().deleteAll(restUri);
	}
}
