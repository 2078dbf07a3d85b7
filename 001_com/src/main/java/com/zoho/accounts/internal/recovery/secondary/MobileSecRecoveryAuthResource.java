/*
 * Runs the mobile OTP step of secondary account recovery: create sends an OTP to one of the user's
 * registered numbers, and update verifies the OTP the user submits. Both decrypt the encrypted
 * mobile identifier and fetch the matching UserMobile for the thread-local user. They then record
 * the encrypted value on the request as e_mobile and wrap everything in a MobileAuthFactor. create
 * hands the factor to RecoveryUtil.generateAuthentication with the OTP-sent status, and update
 * hands it to verifyAndHandle. Any exception is logged and rethrown through
 * RecoveryUtil.handleException, with TRUE for create and FALSE for update.
 */
package com.zoho.accounts.internal.recovery.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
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

public class MobileSecRecoveryAuthResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(MobileSecRecoveryAuthResource.class.getName());

    /**
     * The encrypted mobile comes from the URI's resource identifier, and the request body is
     * passed to MobileAuthFactor as it is.
     */
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

        MobileAuthFactor factor = null;
        try {
            String emobile = String.valueOf(restURI.getResourceIdentifer());
            String mobile = null;

            try {
                // Decrypts with Boolean.FALSE as the third argument, where the device resource
                // passes true. Failure is reported with the invalid-emobile message rather than a
                // generic one.
                mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, Boolean.FALSE);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
            }

            User user = (User) ThreadLocalObjects.getThreadLocal("user");

            // The decrypted number is used directly as the key, with no permalink step. A number
            // not registered under this user's ids gives null and the same error as a decryption
            // failure.
            UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).GET();
            if(um == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
            }

            HttpServletRequest request = IAMUtil.getCurrentRequest();
            // Stores the encrypted value, not the plain number, and does so before the factor is
            // built, so the request already carries it when MobileAuthFactor receives the request.
            request.setAttribute("e_mobile", emobile);
            factor = new MobileAuthFactor(resourceObject, um, user, request);

            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.generateAuthentication(AuthType.mfa, factor, restURI, StatusCode.SIGNIN_OTP_SENT_SUCCESS, I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"))));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while generating OTP for account recovery", e);
            factor = factor != null ? factor : new MobileAuthFactor();
            // Falls back to a no-argument MobileAuthFactor when the failure came before
            // construction; TRUE marks the OTP-sending path.
            throw RecoveryUtil.handleException(e, factor, AuthType.mfa, Boolean.TRUE);
        }
    }

    /**
     * The encrypted mobile is a path argument here. It must decrypt and match a registered number
     * exactly as in create before the submitted OTP is checked.
     */
    public WriteResourceObject update(ICRESTUri restURI, String emobile, ResourceObject resourceObject) throws ICRESTException {

        MobileAuthFactor factor = null;
        try {
            String mobile = null;
            try {
                mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, Boolean.FALSE);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
            }

            User user = (User) ThreadLocalObjects.getThreadLocal("user");
            UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).GET();

            if(um == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
            }

            HttpServletRequest request = IAMUtil.getCurrentRequest();
            // Set before the factor is constructed, matching create's order.
            request.setAttribute("e_mobile", emobile);

            factor = new MobileAuthFactor(resourceObject, um, user, request);
            // verifyAndHandle receives the same request that carries e_mobile, and its result
            // becomes the response body.
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.verifyAndHandle(user, AuthType.mfa, factor, request, restURI)));

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while verifying OTP in account recovery", e);
            factor = factor != null ? factor : new MobileAuthFactor();
            // FALSE marks the verification path for handleException; an INVALID_INPUT raised above
            // also lands here rather than propagating directly.
            throw RecoveryUtil.handleException(e, factor, AuthType.mfa, Boolean.FALSE);
        }
    }
}
