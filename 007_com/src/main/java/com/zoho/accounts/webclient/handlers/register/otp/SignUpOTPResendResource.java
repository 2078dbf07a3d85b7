package com.zoho.accounts.webclient.handlers.register.otp;

import com.adventnet.iam.IAMStatusCode;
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

/**
 * {@code SignUpOTPResendResource} resends the signup OTP to the provided email or mobile number.
 * It handles exceptions, logs errors, and returns appropriate success or failure responses.
 *
 */
public class SignUpOTPResendResource extends ICRESTResourceHandler
{
	/** The Logger object LOGGER is used for logging the messages apt to support debugging and auditing. */
	private static final Logger LOGGER = Logger.getLogger(SignUpOTPResendResource.class.getName());
	
	/**
	 * Resends the signup OTP to the provided email or mobile number. Handles exceptions and logs any errors.
	 * Returns a success response with the appropriate custom properties or an error response with a relevant message.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		
		try
		{
			// Any failure while sending, of any type, ends in the generic ERROR_IN_PROCESS error
			// below.
			SignupUtil.sendSignupOtp(request, null, null, null, true);
			
			// The success code and message are set on the representation shared through restURI.
			// The returned object carries only an empty DefaultResourceObject.
			restURI.getRESTRepresentation()
			.addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getMessage());

			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject());
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while sending otp ", e);
			// The client never sees the specific cause, which is only logged. It gets a fixed
			// code, a fixed message and a localized general message.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
