/*
 * Handles a REST update that makes the mobile number named by the parent path segment an MFA
 * mobile for the logged-in user. It replies with a registration-success code and a localized
 * message, or with an error.
 */
package com.zoho.accounts.webclient.handlers.announcement.mfa.mobile;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EnforcedMobileMakeMfaResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(EnforcedMobileMakeMfaResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)
			throws ICRESTException {

		// The number comes from the parent identifier; the identifier argument is never read.
		String phonenumber = (String) uri.getParentIdentifier();
		// Read before the try, so an exception while getting the current user is neither logged
		// nor converted by this method.
		User user = IAMUtil.getCurrentUser();
		try {
			if (WebClientUtil.convertToMfaMobile(phonenumber, user)) {
				// The success reply carries both the status code and a localized configuration
				// message.
				uri.getRESTRepresentation()
						.addCustomProperty("code", StatusCode.MOBILE_REGISTRATION_SUCCESS.getCode())
						.setMessage(StatusCode.MOBILE_REGISTRATION_SUCCESS.getMessage())
                           .addCustomProperty("localized_message",
                                   I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.CONFIGURATION"));
				return new WriteResourceObject(uri);
			}
		} catch (Exception e) {
			// The phone number is included in the log text to identify which conversion failed.
			LOGGER.log(Level.WARNING,
					"Error while setting mobile number ::: " + phonenumber + " as MFA in preannouncement::::", e);
			throw Util.getICRESTException(e);
		}
		// Reached only when convertToMfaMobile returned false without throwing.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}

}
