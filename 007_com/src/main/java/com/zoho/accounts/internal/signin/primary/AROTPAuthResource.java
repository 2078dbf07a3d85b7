/*
 * Guards the ARATTAI_OTP sign-in mode. Both create and update read the current user from the
 * thread-local "user" slot and check Util.isArattaiOTPAllowed. A user who passes has the unchanged
 * URI and body handed to a new OTPAuthResource built with that mode, so sending and verifying run
 * the same logic as the other OTP modes. A user who is refused gets INVALID_USER with the
 * USER_SIGNIN_MODE_NOT_ALLOWED code and a localized message.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AROTPAuthResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(AROTPAuthResource.class.getName());

	@SuppressWarnings("rawtypes")
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		try {
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			if (!Util.isArattaiOTPAllowed(user)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.USER_SIGNIN_MODE_NOT_ALLOWED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_SIGNIN_MODE_NOT_ALLOWED.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.USER.NOT.ALLOWED"));
			}
		} catch (ICRESTException ie) {
			// The refusal built just above is itself an ICRESTException, so it is rethrown
			// unchanged instead of being logged and rewrapped by the generic handler below.
			throw ie;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while checking whether arattai otp is allowed. ", e);
			// Any other failure of the permission check is logged and converted to a REST error by
			// the shared helper.
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}

		// A fresh delegate is built for each call. The mode passed here is what OTPAuthResource
		// hands on to every MobileAuthFactor it builds.
		return new OTPAuthResource(AccountsConstants.SignInPrimaryModes.ARATTAI_OTP).create(restURI, resourceObject);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String eloginid, ResourceObject resourceObject) throws ICRESTException {
		try {
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			if (!Util.isArattaiOTPAllowed(user)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.USER_SIGNIN_MODE_NOT_ALLOWED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_SIGNIN_MODE_NOT_ALLOWED.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.USER.NOT.ALLOWED"));
			}
		} catch (ICRESTException ie) {
			throw ie;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while checking whether arattai otp is allowed. ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		// The eloginid path segment is passed through still encrypted, because the delegate does
		// the decryption.
		return new OTPAuthResource(AccountsConstants.SignInPrimaryModes.ARATTAI_OTP).update(restURI, eloginid, resourceObject);
	}
}
