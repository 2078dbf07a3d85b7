/*
 * Verifies a submitted recovery code as the second factor. create builds a RecoveryCodeAuthFactor
 * from the resource, the thread-local user and the current request. It then returns the JSON from
 * RecoveryUtil.verifyAndHandle as the written resource.
 */
package com.zoho.accounts.internal.recovery.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.RecoveryCodeAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class RecoveryCodeSecRecoveryAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(RecoveryCodeSecRecoveryAuthResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException{
		// Fetched before the try, so a failure here is not turned into the generic error below.
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			RecoveryCodeAuthFactor factor = new RecoveryCodeAuthFactor(resourceObject, user, request);
			JSONObject resp = RecoveryUtil.verifyAndHandle(user, AccountsInternalConst.AuthType.mfa, factor, request, restURI);
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(resp));
		}
		catch(ICRESTException e) {
			// REST errors raised during verification are rethrown unchanged so their specific
			// codes reach the client.
			throw e;
		}
		catch(Exception e) {
			// Every other failure, for example a missing thread-local user, reaches the client
			// only as ERROR_IN_PROCESS with the general localized message.
			LOGGER.log(Level.WARNING, "Exception while validating Recovery codes", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message",
							I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
