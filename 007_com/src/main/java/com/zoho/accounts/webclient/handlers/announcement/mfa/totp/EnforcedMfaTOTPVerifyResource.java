/*
 * Checks a TOTP code submitted by the signed-in user in a REST create call and reports either
 * success or a structured error. The code is read from the "code" field. If the code is rejected,
 * the call fails with a field error on "code". On success the status code and a localized message
 * are written onto the response representation, and the returned WriteResourceObject carries no
 * resource body. Any other failure is logged at SEVERE and turned into a general error.
 */
package com.zoho.accounts.webclient.handlers.announcement.mfa.totp;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EnforcedMfaTOTPVerifyResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(EnforcedMfaTOTPVerifyResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		try {
			String code = (String) resourceObject.get("code");
			// IAMUtil.isValid runs first, so verifyTOTP is only reached with a code that passed
			// that check. A code that fails either check gets the same field error, so the client
			// cannot tell which check rejected it.
			if (!IAMUtil.isValid(code) || !CSPersistenceAPIImpl.verifyTOTP(IAMUtil.getCurrentUser(), code, AccountsInternalConst.TotpType.totp)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setErrorColumn("code")
								.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getCode())
								.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.INVALID.BACKUP.CODE"));
			}
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.TOTP_REGISTRATION_SUCCESS.getCode())
							.setMessage(IAMStatusCode.StatusCode.TOTP_REGISTRATION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MFA.TOTP.SUCCESS.CONFIGURATION"));
			
			return new WriteResourceObject(restURI);
		} catch (ICRESTException iex) {
			// Rethrown unchanged so the field error built above is not replaced by the general
			// error in the next catch.
			throw iex;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception while verifying MFA TOTP in announcement : ", e);
			// Any other failure ends here, including a ClassCastException when "code" is not a
			// String. The cause appears only in the log, not in the response.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
