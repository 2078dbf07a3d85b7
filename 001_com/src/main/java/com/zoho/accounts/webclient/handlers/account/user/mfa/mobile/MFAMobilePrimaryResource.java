/*
 * REST update handler that makes one of the current user's SMS MFA numbers the primary one through
 * MfaICRESTUtil.makePrimary. On success the status code and both messages are placed on the URI's
 * representation, and the URI is returned; a false result or any exception ends in an
 * ICRESTException.
 */
package com.zoho.accounts.webclient.handlers.account.user.mfa.mobile;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p> Class to handle user request to make the mobile number as primary for receiving SMS </p> 
 */
public class MFAMobilePrimaryResource extends ICRESTResourceHandler {
    
	
	private static final Logger LOGGER = Logger.getLogger(MFAMobilePrimaryResource.class.getName());

	/**
	 * makes the input mobile number as primary for receiving sms
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {

		// The mobile number is read from the parent identifier of the URI, not from the identifier
		// or the body.
		String mobile = (String) uri.getParentIdentifier();

		try {
			if(MfaICRESTUtil.makePrimary(mobile, AccountsConstants.MFAPreference.SMS, IAMUtil.getCurrentUser())){
				uri.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_PRIMARY_CHANGE_SUCCESS.getCode()).setMessage(StatusCode.MOBILE_PRIMARY_CHANGE_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.MAKE.PRIMARY")); //No I18N
				return new WriteResourceObject(uri);
			}
		}catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Error while changing primary mobile number",exception);
			// Exceptions are converted by Util.getICRESTException, so only a false result from
			// makePrimary reaches the general error below.
			throw Util.getICRESTException(exception);

		}

		// Reached only when makePrimary returns false without throwing.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); //No I18N
	}
    	
}
