/*
 * Guards a REST resource for federated sign-up OTP requests and forwards its create and update
 * calls to a FederatedSignUpOTPResource built with true. authorize reads the Z-Authorization
 * header and checks it with validateRedisTempToken for the fs token type. On success it stores the
 * returned JSON under "temp_authtoken" in thread-local storage, where later code on the same
 * request thread can read it.
 */
package com.zoho.accounts.webclient.handlers.fsregister.crossdc;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.webclient.handlers.fsregister.FederatedSignUpOTPResource;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.ThreadLocalObjects;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CrossDCFederatedSignUpOTPResource extends ICRESTResourceHandler{

	public void authorize(ICRESTUri uri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String token = request.getHeader("Z-Authorization");
		if(IAMUtil.isValid(token)) {
			JSONObject tempToken = CSPersistenceAPIImpl.validateRedisTempToken(token, AccountsConstants.TokenType.fs.name());
			// A null result means the token did not validate, so control falls through to the same
			// error raised for a missing or blank header.
			if(tempToken != null) {
				ThreadLocalObjects.addToThreadLocal("temp_authtoken", tempToken);
				return;
			}
		}
		// Both failure paths end here, raising INVALID_AUTHTOKEN with the INVALID_TOKEN status
		// code and message as custom fields.
		throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
		.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
		.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
	}
	

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		// A new delegate is built on each call, so nothing is kept between requests.
		return new FederatedSignUpOTPResource(true).create(uri, resourceObject);
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)
			throws ICRESTException {
		return new FederatedSignUpOTPResource(true).update(uri, identifier, resourceObject);
	}
}
