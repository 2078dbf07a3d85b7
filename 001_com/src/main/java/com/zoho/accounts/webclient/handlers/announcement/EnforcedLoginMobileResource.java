/*
 * Adds or updates the current user's login mobile under the "screen_name" target through
 * EmailMobileICRESTUtil. It sends verification SMS with the add_login_mobile use-case on create
 * and add_login_mobile_resend on update. Create only validates the plain "mobile" body field.
 * Update works out the final boolean flag for updateMobile from the request and the user's
 * existing verified mobile screen name, and decrypts the identifier only when it must compare
 * numbers.
 */
package com.zoho.accounts.webclient.handlers.announcement;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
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
 * Used to create/update the login mobile of the current user.
 *
 */
public class EnforcedLoginMobileResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(EnforcedLoginMobileResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resObj) throws ICRESTException {
		if (IAMUtil.isValidPhoneNumber((String) resObj.get("mobile"))) {
			return EmailMobileICRESTUtil.createMobile(restURI, resObj, IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), AccountsInternalConst.MobileSMSUseCase.add_login_mobile, SMS.SMSType.verification_sms, "screen_name", true);
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resObj) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		// A request carrying "code" is treated as a verification step; a null resObj counts as not
		// a verification.
		boolean isVerification = resObj != null && resObj.has("code");
		// The flag starts false only when verifying a code while the user already has a verified
		// mobile screen name. A plain resend, a missing screen name or an unverified one all make
		// it true.
		boolean isMobileScreenName = !isVerification || user.getMobileScreenName() == null || !user.hasVerifiedMobileScreenName();

		if (!isMobileScreenName) {
			String oldMobile = user.getMobileScreenName().getEmailId();
			// The stored value is normalised through UserPhone so that it can be compared with the
			// decrypted identifier by exact string equality.
			oldMobile = new UserPhone(oldMobile).getPhoneNumber();
			String newMobile = null;
			try {
				newMobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, false);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while decrypting encrypted mobile", e);
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
			}
			// For example, if the user's verified number equals the decrypted identifier, the flag
			// stays false. Any other number sets it to true, which is the same as for a fresh
			// login mobile.
			if (!oldMobile.equals(newMobile)) {
				isMobileScreenName = true;
			}
		}
		return EmailMobileICRESTUtil.updateMobile(restURI, identifier, resObj, IAMUtil.getCurrentRequest(), user, AccountsInternalConst.MobileSMSUseCase.add_login_mobile_resend, SMS.SMSType.verification_sms, "screen_name", isMobileScreenName);
	}
}
