/*
 * Sends and checks OTPs for the contact mobile already on the current user's account, selected by
 * an otp_type field that names a MobileSMSUseCase. create sends the OTP and returns a value that
 * identifies it. update receives that value and either resends the OTP or checks the code. Both
 * calls use the session unique ID of the current OAuth token, so they have to run within one
 * session, and a failed user check in either method ends in INVALID_OAUTHTOKEN.
 */
package com.zoho.accounts.ssokit.handlers.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.OAuthSuperToken;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Endpoint handler to send and verify the OTP
 * sent to the contact mobile of the current user.
 * The OTP can be resent or validated by using the update method
 *
 */
public class OTPResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(OTPResource.class.getName());

	public OTPResource() {
		super();
	}

	 /**
     * Method to send OTP
     * @param restURI - relative uri
     * @param resourceObject - OTP resource object
     * @return WriteResourceObject of OTP resource
     * @throws ICRESTException
     */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		User currentUser = IAMUtil.getCurrentUser();
		// create needs a valid user, while update below only checks for null.
		if (Util.isValid(currentUser)) {
			try {
				// An unknown or missing otp_type gives null; the exception is raised inside the
				// try, so the catch block below also handles it.
				AccountsInternalConst.MobileSMSUseCase useCase = AccountsInternalConst.MobileSMSUseCase.getMobileSMSUseCase((String) resourceObject.get("otp_type"));
				if (useCase == null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_OTP_TYPE.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_OTP_TYPE.getMessage());
				}
				// The contact mobile is split into a dialing code and a number, and the dialing
				// code is mapped back to a country code because the validator and OTPUtil take a
				// country code.
				UserPhone userphone = new UserPhone(currentUser.getContactMobile());
				String countrycode = SMSUtil.getCountryCode(userphone.getDialingCode());
				MobileNoValidator validator = MobileNoValidator.getInstance(countrycode, userphone.getPhoneNumber(), useCase, IAMUtil.getCurrentRequest(), currentUser);
				// Validation runs before sending, so a rejected number or use case throws before
				// any SMS goes out.
				validator.validateSMS();
				String eMobile = OTPUtil.sendVerificationCodeForSSOKit(currentUser, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), userphone.getPhoneNumber(), countrycode, useCase, validator);
				restURI.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
					.setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
					.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS", currentUser.getLoginName()))
				;
				return new WriteResourceObject(restURI, eMobile);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@@Exception occured while sending SMS", e);
				if (e instanceof IAMException) {
					IAMException.IAMErrorCode ex = ((IAMException) e).getErrorCodeObj();
					// The helper may return null for error codes it does not map, and then the
					// general error below is used.
					ICRESTException exception = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, ex);
					if (exception != null) {
						throw exception;
					}
				}
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"))
				;
			}
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_OAUTHTOKEN);
	}

	/**
     * Method to resend or validate OTP
     * @param restURI - relative uri
     * @param identifier - encrypted mobile returned when the OTP was sent
     * @param resourceObject - OTP resource object
     * @return WriteResourceObject of OTP resource
     * @throws ICRESTException
     */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {

		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser != null) {
			try {
				AccountsInternalConst.MobileSMSUseCase useCase = AccountsInternalConst.MobileSMSUseCase.getMobileSMSUseCase((String) resourceObject.get("otp_type"));
				if (useCase == null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_OTP_TYPE.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_OTP_TYPE.getMessage());
				}
				// A resend uses the identifier only to send the OTP again; no code is read.
				if (resourceObject.getBoolean("is_resend")) {
					OTPUtil.resendVerificationCodeForSSOKit(identifier, currentUser, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), useCase);
					restURI.getRESTRepresentation()
						.addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
						.setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
						.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
					return new WriteResourceObject(restURI);
				} else {
					// Throws if the code is wrong; only when it returns does the use case decide
					// what happens next.
					OTPUtil.validateVerificationCodeForSSOKit(identifier, currentUser, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), useCase, (String) resourceObject.get("code"));
					switch (useCase) {
						case verify_mobile:
							// For verify_mobile, a correct code marks the device behind the
							// current token's refresh token as verified; the cast requires the
							// current token to be an OAuthSuperToken.
							Util.oAuthInternalAPI.updateDeviceVerificationstatus(((OAuthSuperToken) AccountsUtil.getCurrentOAuthToken()).getRefreshToken());
							restURI.getRESTRepresentation()
								.addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_VERIFICATION_SUCCESS.getCode())
								.setMessage(IAMStatusCode.StatusCode.DEVICE_VERIFICATION_SUCCESS.getMessage());
							return new WriteResourceObject(restURI);
						default:
							break;
					}
				}
				// Reached only when a correct code was sent with a use case other than
				// verify_mobile, which this endpoint does not act on.
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_OTP_TYPE.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_OTP_TYPE.getMessage());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@@Exception occured while verifying OTP", e);
				if (e instanceof IAMException) {
					IAMException.IAMErrorCode ex = ((IAMException) e).getErrorCodeObj();
					// Uses INVALID_IDENTIFIER rather than INVALID_FIELD_VALUE, so failures during
					// check or resend are reported against the identifier.
					ICRESTException exception = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, ex);
					if (exception != null) {
						throw exception;
					}
				}
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_OAUTHTOKEN);
	}
}
