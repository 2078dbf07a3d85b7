/*
 * Runs mobile verification for primary-factor setup through MobileAuthFactor, using the current
 * user and request. create asks the factor to start configuration and returns its JSON, which must
 * contain encrypted_data, as the response body. update takes the encrypted mobile value from the
 * URI and then does one of two things: it verifies a submitted code or resends the OTP. When a
 * captcha is required or was wrong, create attaches a new captcha digest to the error.
 * IAMException failures in create go through MobileNoValidator's field mapping before falling back
 * to a general error.
 */
package com.zoho.accounts.webclient.handlers.announcement.pfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class EnforcedPFAMobileResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(EnforcedPFAMobileResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			MobileAuthFactor mobileAuthFactor=new MobileAuthFactor(resourceObject,IAMUtil.getCurrentUser(),IAMUtil.getCurrentRequest());
			JSONObject data=mobileAuthFactor.generateForPrimaryModeConfiguration();
			// The factor's result must carry a non-empty encrypted_data. Without it the request
			// fails as invalid input, and no OTP-sent status is reported.
			if(!IAMUtil.isValid(data.optString("encrypted_data"))){
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
			}
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
			.setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
			// The whole JSON from the factor becomes the response body, not only encrypted_data.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
		}catch (ICRESTException ex) {
			// Applies to both HIP_REQUIRED and INVALID_HIP. The original exception is rethrown
			// with a newly generated sms-level captcha added as cdigest, so the client has a fresh
			// challenge to answer on retry.
			if (ex.getCustomErrorCode().equals(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode()) || ex.getCustomErrorCode().equals(IAMStatusCode.StatusCode.INVALID_HIP.getCode())) {
				try {
					throw ex.addCustomData("cdigest", Util.AUTHAPI.
						generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.sms.getLevel()));
				} catch (IAMException e) {
					// If generating the captcha fails, that failure replaces the original
					// exception.
					throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
				}
			
			}
		    // Any other ICRESTException passes through with its codes untouched.
		    throw ex;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while sending user verification code", e);
			// MobileNoValidator may map the IAMException's error code to a field-level error. When
			// it returns null, the error code and description of the IAMException are sent on
			// under GENERAL_ERROR.
			if (e instanceof IAMException) {
				IAMException.IAMErrorCode errorCode = ((IAMException)e).getErrorCodeObj();
				ICRESTException ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, errorCode);
				if (ie != null) {
					throw ie;
				}
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(errorCode.getErrorCode())
						                                                .setCustomErrorMessage(errorCode.getDescription())
						                                                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			// Exceptions that are not IAMException are converted by the shared utility.
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}

	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedMobile, ResourceObject resourceObject) throws ICRESTException {
		
		// A "code" field selects verification. A body without it, or a null body, makes update
		// resend the OTP instead.
		boolean isVerification = resourceObject != null && resourceObject.has("code");
		try {
			
			MobileAuthFactor mobileAuthFactor=new MobileAuthFactor(resourceObject,IAMUtil.getCurrentUser(),encryptedMobile,IAMUtil.getCurrentRequest());
			IAMStatusCode.StatusCode statusCode = null;
			statusCode = isVerification ? mobileAuthFactor.verifyForPrimaryModeConfiguration() : mobileAuthFactor.resendForPrimaryModeConfiguration();
			// Only MOBILE_SCREENNAME_CONFIGURED and MOBILE_OTP_SENT count as success, whichever
			// branch ran. Any other status, even after a resend, is reported as an invalid
			// verification code.
			if (IAMStatusCode.StatusCode.MOBILE_SCREENNAME_CONFIGURED != statusCode && IAMStatusCode.StatusCode.MOBILE_OTP_SENT != statusCode) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setErrorColumn("code")
								.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getCode())
								.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.INVALID.BACKUP.CODE"));
			}
			// MOBILE_SCREENNAME_CONFIGURED gets the screen-name configuration message, and
			// MOBILE_OTP_SENT gets the general OTP success message.
			String i18nMessage =  IAMStatusCode.StatusCode.MOBILE_SCREENNAME_CONFIGURED == statusCode ? 
					I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.SUCCESS.SCREENNAME.CONFIGURATION") : I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS");
			restURI.getRESTRepresentation().addCustomProperty("code", statusCode.getCode())
            .setMessage(statusCode.getMessage()).addCustomProperty("localized_message", i18nMessage);
			return new WriteResourceObject(restURI);
		} catch (Exception e) {
			String logMsg = isVerification ? "Exception occured while verifying user verification code" : "Exception occured while resending user verification code";
			LOGGER.log(Level.WARNING, logMsg, e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}

	}
}
