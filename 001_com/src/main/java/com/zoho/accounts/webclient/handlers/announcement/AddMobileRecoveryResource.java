/*
 * Handles REST create and update calls that register a mobile number for the current user under
 * the "recovery_mobile" target, delegating to EmailMobileICRESTUtil with the verify_mobile SMS
 * use-case and a verification SMS. Create checks the plain number in the request body, while
 * update first decrypts the identifier and checks the result. Both push feature-tracker data for
 * the user's ZAID and ZUID before delegating, and both answer an invalid number with the same
 * INVALID_IDENTIFIER error carrying an INVALID_INPUT code and localized message.
 */
package com.zoho.accounts.webclient.handlers.announcement;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.AccountsSetup;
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
 * Used to create/update the recovery mobile of the current user.
 *
 */

public class AddMobileRecoveryResource extends ICRESTResourceHandler {
	
	/**
	 * Only update writes to this logger, logging decryption failures at SEVERE with the exception
	 * attached.
	 */
	private static final Logger LOGGER = Logger.getLogger(BlockUnconfirmedUserResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restUri, ResourceObject resObj) throws ICRESTException {
		// The "mobile" body field is cast to String, so a non-String value fails with
		// ClassCastException before validation. Only a number accepted by
		// IAMUtil.isValidPhoneNumber reaches the tracker and the delegate.
		if (IAMUtil.isValidPhoneNumber((String) resObj.get("mobile"))) {
			AccountsSetup.getInstance().pushFeatureTrackerData(IAMUtil.getCurrentRequest(), IAMUtil.getLong(IAMUtil.getCurrentUser().getZaid()), IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid()));
			// The false flag and the "recovery_mobile" target set this handler apart from the
			// login-mobile handlers in this package, which pass true and "screen_name".
			return EmailMobileICRESTUtil.createMobile(restUri, resObj, IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), AccountsInternalConst.MobileSMSUseCase.verify_mobile, SMS.SMSType.verification_sms, "recovery_mobile", false);
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
	}

	@Override
	public WriteResourceObject update(ICRESTUri restUri, String identifier, ResourceObject resObj) throws ICRESTException {
		String mobile = null;
		try {
			// Any decryption failure, including a malformed identifier, becomes the same
			// invalid-input error that the validation path throws, so the caller cannot tell the
			// two cases apart.
			mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, false);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while decrypting encrypted identifier", e);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}
		if (IAMUtil.isValidPhoneNumber(mobile)) {
			AccountsSetup.getInstance().pushFeatureTrackerData(IAMUtil.getCurrentRequest(), IAMUtil.getLong(IAMUtil.getCurrentUser().getZaid()), IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid()));
			// The decrypted number is used only for the validity check; updateMobile still
			// receives the encrypted identifier as given.
			return EmailMobileICRESTUtil.updateMobile(restUri, identifier, resObj, IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), AccountsInternalConst.MobileSMSUseCase.verify_mobile, SMS.SMSType.verification_sms, "recovery_mobile", false);
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
	}
}
