/*
 * Lets the current user add or re-verify either an email address or a login mobile number through
 * one REST resource, choosing the path by which kind of value passes validation. Create reads
 * plain values from the request body, while update decrypts the identifier and classifies the
 * result. Email is always tested first, so a value passing both checks takes the email route.
 * Every delegate call passes true as its final flag, and input that matches neither check ends in
 * an INVALID_IDENTIFIER error with an INVALID_INPUT code.
 */
package com.zoho.accounts.webclient.handlers.announcement;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.EmailMobileICRESTUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to create/update emails or login mobile numbers of the current user.
 *
 */
public class BlockUnconfirmedUserResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(BlockUnconfirmedUserResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restUri, ResourceObject resObj) throws ICRESTException {
		// If "email_id" is valid, the "mobile" field is never read, even when both are sent. Each
		// field is cast to String, so a non-String value throws ClassCastException.
		if (IAMUtil.isValidEmailId((String) resObj.get("email_id"))) {
			return EmailMobileICRESTUtil.createEmail(restUri, resObj, IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), true);
		} else if (IAMUtil.isValidPhoneNumber((String) resObj.get("mobile"))) {
			// Create uses the add_login_mobile SMS use-case, while update below uses
			// add_login_mobile_resend for the same "screen_name" target.
			return EmailMobileICRESTUtil.createMobile(restUri, resObj, IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), AccountsInternalConst.MobileSMSUseCase.add_login_mobile, SMS.SMSType.verification_sms, "screen_name", true);
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restUri, String identifier, ResourceObject resObj) throws ICRESTException {
		String inputValue = null;
		try {
			// For example, an identifier that decrypts to an email address goes to updateEmail,
			// and one that decrypts to a phone number goes to updateMobile. Both calls still
			// receive the encrypted identifier, not inputValue.
			inputValue = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, false);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while decrypting encrypted identifier", e);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}

		if (IAMUtil.isValidEmailId(inputValue)) {
			return EmailMobileICRESTUtil.updateEmail(restUri, identifier, resObj, IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), true);
		} else if (IAMUtil.isValidPhoneNumber(inputValue)) {
			return EmailMobileICRESTUtil.updateMobile(restUri, identifier, resObj, IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), AccountsInternalConst.MobileSMSUseCase.add_login_mobile_resend, SMS.SMSType.verification_sms, "screen_name", true);
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
	}
}
