/*
 * Closes the current user's account in two REST calls, verified by an SMS code. create checks that
 * the submitted number matches the user's contact mobile, then sends a code. update either resends
 * that code or validates it and deletes the user. Both steps key the code to the current OAuth
 * token's session unique id, so they must come from the same session. update receives its id
 * through the resource identifier.
 */
package com.zoho.accounts.ssokit.handlers.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UserURI;
import com.zoho.accounts.AccountsConstants.Header;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CloseAccountResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(CloseAccountResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		String mobileNo = (String) resourceObject.get("mobile");
		String countryCode = (String) resourceObject.get("country_code");

		/* For mobileno and countrycode invalid */
		if (!IAMUtil.isValidPhoneNumber(mobileNo) || !IAMUtil.isValid(countryCode)) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode())
					.setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.NUMBER.MISMATCH"));
		}
		User user = IAMUtil.getCurrentUser();
		try {
			MobileNoValidator mValidator = MobileNoValidator.getInstance(countryCode, mobileNo, MobileSMSUseCase.close_account, IAMUtil.getCurrentRequest(), user);
			// The validator's IAM-formatted number must equal the stored contact mobile exactly.
			// On a mismatch the try block ends without returning, and the mismatch error after it
			// is thrown.
			if (user.getContactMobile().equals(mValidator.getIAMFormatMobile())) {
				// SMS validation runs before sending, and any failure it throws is mapped in the
				// catch below.
				mValidator.validateSMS();

				String response = OTPUtil.sendVerificationCodeForSSOKit(user,
						AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), mobileNo, countryCode,
						MobileSMSUseCase.close_account, mValidator);

				restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode())
						.setMessage(StatusCode.MOBILE_OTP_SENT.getMessage()).addCustomProperty("localized_message",
								I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS", mobileNo));
				// The string returned by the send call becomes the body of the resource.
				return new WriteResourceObject(restURI, response);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@Exception occured while sending SMS", e);
			// An IAMException is converted by the validator with INVALID_FIELD_VALUE when a
			// mapping exists. Every other exception becomes GENERAL_ERROR.
			if (e instanceof IAMException) {
				IAMException.IAMErrorCode ie = ((IAMException) e).getErrorCodeObj();
				ICRESTException ne = MobileNoValidator.getICRESTException( ICRESTErrorCode.INVALID_FIELD_VALUE, ie );
				if( ne != null ) {
					throw ne;
				}
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		/* For user mobileno and entered mobileno are mismatch */
		throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode())
				.setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message",
						I18NUtil.getMessage("IAM.MOBILE.ERROR.NUMBER.MISMATCH"));
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String closeAccId, ResourceObject resourceObject)
			throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		try {
			// Both resending and validating pass this resend use case. Neither uses the plain
			// close_account value that create used.
			MobileSMSUseCase close_account_resend = MobileSMSUseCase.close_account_resend;
			/* Close Acc Resend the verification code */
			if (resourceObject.getBoolean("is_resend")) {
				OTPUtil.resendVerificationCodeForSSOKit(closeAccId, user,
						AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), close_account_resend);
				restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode())
								.setMessage(StatusCode.MOBILE_OTP_SENT.getMessage())
								.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
				return new WriteResourceObject(restURI);
			}

			/* Validate the verification code for Close Account */
			OTPUtil.validateVerificationCodeForSSOKit(closeAccId, user,
					AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), close_account_resend,
					(String) resourceObject.get("code"));

			UserURI userURI = Accounts.getUserURI(user.getZaid(), user.getZuid());
			// The delete request carries the close-account migration header and an attribute that
			// skips the screen-name call.
			userURI.addHeader(Header.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true");
			userURI.addAttribute("skip.GeoDC.screenname.call", "true");
			// Only a successful delete queues the user database deletion and reports success. A
			// false result falls through to CLOSE_ACCOUNT_FAILED.
			if (RestProtoUtil.DELETE(userURI)) {
				// queue the user db deletion
				String queryString = "&userdb=DELETE";
				UserUpdateDispatcher.enQ(user.getZaid(), IAMUtil.getLong(user.getZuid()), queryString, null, null);

				restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.CLOSE_ACCOUNT_SUCCESS.getCode())
								.setMessage(StatusCode.CLOSE_ACCOUNT_SUCCESS.getMessage())
								.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.SUCCESS.UPDATE"));
				return new WriteResourceObject(restURI);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@Exception occured while Closing Account", e);
			if (e instanceof IAMException) {
				IAMException.IAMErrorCode ie = ((IAMException) e).getErrorCodeObj();
				// This mirrors create's mapping but uses INVALID_IDENTIFIER. Anything unmapped is
				// converted by the shared utility.
				ICRESTException ne = MobileNoValidator.getICRESTException( ICRESTErrorCode.INVALID_IDENTIFIER, ie );
				if( ne != null ) {
					throw ne;
				}
			}
			throw Util.getICRESTException(e);
		}
		// Reached only when the user DELETE call returns false without throwing.
		throw new ICRESTException(ICRESTErrorCode.CLOSE_ACCOUNT_FAILED)
		.setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_FAILED.getCode())
		.setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_FAILED.getMessage())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
}
