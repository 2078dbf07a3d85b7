/*
 * Resends the signup OTP, driven entirely by the current request. The other three arguments to
 * sendSignupOtp are null. On success, the SIGNUP_OTP_SENT_SUCCESS code and message are written
 * onto the response representation and an empty resource object is returned. Any exception is
 * logged at SEVERE level and replaced by a GENERAL_ERROR, so the client sees only the
 * ERROR_IN_PROCESS code, its message and a localized general error text.
 */
package com.zoho.accounts.webclient.handlers.register.otp;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SignUpOTPResendResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger
			.getLogger(SignUpOTPResendResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI,
			ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			SignupUtil.sendSignupOtp(request, null, null, null);
			// The status code and message go on the representation, not in the returned resource
			// object, which stays empty.
			restURI.getRESTRepresentation()
					.addCustomProperty(
							"code",
							com.adventnet.iam.IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS
									.getCode())
					.setMessage(
							com.adventnet.iam.IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS
									.getMessage());
			return new WriteResourceObject(restURI)
					.setResourceObject(new DefaultResourceObject());
		}

		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while sending otp ", e);
			// The thrown exception does not wrap the caught one, so the failure detail survives
			// only in the log line above.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(
							com.adventnet.iam.IAMStatusCode.StatusCode.ERROR_IN_PROCESS
									.getCode())
					.setCustomErrorMessage(
							com.adventnet.iam.IAMStatusCode.StatusCode.ERROR_IN_PROCESS
									.getMessage())
					.addCustomData("localized_message",
							I18NUtil.getMessage("IAM.ERROR.GENERAL"));

		}

	}

}
