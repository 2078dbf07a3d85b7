/*
 * Accepts update requests on this resource and hands them to a new DevicePushStatusResource,
 * returning its result as is, so both resources share one update path.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

public class CrossDCPushStatusResource extends ICRESTResourceHandler {
	@Override
	public WriteResourceObject update(ICRESTUri icrestUri, String id, ResourceObject obj) throws ICRESTException {
		return new DevicePushStatusResource().update(icrestUri, id, obj);
	}
}
