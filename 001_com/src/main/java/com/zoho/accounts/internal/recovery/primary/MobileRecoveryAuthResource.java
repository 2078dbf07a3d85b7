/*
 * Runs mobile-number checks as the primary factor of account recovery in two REST steps. create
 * takes the typed "mobile", decrypts the encrypted number carried as the resource identifier, and
 * requires the two to match and the org policy to allow recovery by mobile. It then builds a
 * MobileAuthFactor and asks RecoveryUtil.generateAuthentication to send an OTP. update receives
 * the same encrypted number as its identifier, resolves the user's mobile record, rebuilds the
 * factor and passes it to RecoveryUtil.verifyAndHandle to check the OTP. Both methods read the
 * current user from the "user" thread local and store the encrypted number as the "e_mobile"
 * request attribute before building the factor.
 */
package com.zoho.accounts.internal.recovery.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * MobileRecoveryAuthResource Class is used to verify Mobile Authentication as a primary authentication for <br>
 * Account Recovery.
 */

public class MobileRecoveryAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(MobileRecoveryAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		// Declared outside the try so the catch can give RecoveryUtil.handleException the built
		// factor when the failure comes after construction, or an empty MobileAuthFactor when it
		// comes before.
		MobileAuthFactor factor = null;
		
		try {
			String enteredMobile = (String) resourceObject.get("mobile");
			
			// Checked before the decrypted number is compared, so a missing or invalid entry is
			// reported as INVALID_INPUT rather than as a mismatch.
			if (!IAMUtil.isValid(enteredMobile)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
			}
			
			String encryptedMobile = (String) restURI.getResourceIdentifer();
			String mobileNo = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobile, false);

			// This is an exact string comparison, so any difference in formatting between the
			// typed and decrypted numbers fails with INVALID_MOBILE.
			if (!enteredMobile.equals(mobileNo)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.MOBILE.NOT.MATCHED"));
			}

			User user = (User) ThreadLocalObjects.getThreadLocal("user");

			// Runs after the number match, so a mismatched number yields INVALID_MOBILE even when
			// the policy would also refuse.
			if (!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
						.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.POLICY.RESTRICT.MOBILE.RECOVERY"));
			}

			AccountsProto.Account.User.UserMobile userMobile = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), enteredMobile).GET();
	   		
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			// The encrypted form, not the plain number, is what is kept on the request.
			request.setAttribute("e_mobile", encryptedMobile);
			factor = new MobileAuthFactor(resourceObject, userMobile, user, request);
			
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.generateAuthentication(AccountsInternalConst.AuthType.primary, factor, restURI,
					IAMStatusCode.StatusCode.MOBILE_OTP_SENT, I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"))));
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verifying mobile number for recovery.\n", e);
			factor = factor != null ? factor : new MobileAuthFactor();
			// Every exception from the try, including the ICRESTExceptions built above, goes
			// through handleException with the factor; create passes true as the last argument.
			throw RecoveryUtil.handleException(e, factor, AccountsInternalConst.AuthType.primary, true);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String emobile, ResourceObject resourceObject) throws ICRESTException {
		
		MobileAuthFactor factor = null;
		
		try {
			String mobile;
			try{
				mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label",emobile,false);
			}
			catch(Exception e){
				LOGGER.log(Level.WARNING, "Exception while decrypting mobile id", e);
				// A decryption failure becomes INVALID_INPUT here, and that exception then reaches
				// the outer catch and handleException like any other.
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
			}
			
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			AccountsProto.Account.User.UserMobile userMobile = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).GET();

			// A decrypted number with no matching mobile record on the user's account is rejected
			// as INVALID_INPUT.
			if (userMobile == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
			}
			
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			request.setAttribute("e_mobile", emobile);
			factor = new MobileAuthFactor(resourceObject, userMobile, user, request);
			
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.verifyAndHandle(
					user, AccountsInternalConst.AuthType.primary, factor, request, restURI)));
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verifying mobile otp for recovery.\n", e);
			factor = factor != null ? factor : new MobileAuthFactor();
			// Handled the same way as in create, except that false is passed as the last argument.
			throw RecoveryUtil.handleException(e, factor, AccountsInternalConst.AuthType.primary, false);
		}
	}
}
