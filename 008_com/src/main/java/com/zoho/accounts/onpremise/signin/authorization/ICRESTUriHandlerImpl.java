/*
 * Authorizes REST requests by handing the URI, method and representation to a new
 * PrimaryFactorAuthorization. An ICRESTException it throws passes through unchanged; any other
 * exception is wrapped as a GENERAL_ERROR ICRESTException, so callers see only one exception type.
 */
package com.zoho.accounts.onpremise.signin.authorization;

import com.zoho.accounts.webclient.authorization.PrimaryFactorAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.ICRESTUriHandler;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

public class ICRESTUriHandlerImpl extends ICRESTUriHandler
{
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException 
	{
		try {
			new PrimaryFactorAuthorization().authorize(restUri, method, rr);
		} catch(ICRESTException e) {
			throw e;
		} catch (Exception e) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR, e);
		}
	}
}
