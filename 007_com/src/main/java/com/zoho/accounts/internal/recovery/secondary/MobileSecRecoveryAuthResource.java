/*
 * Runs the two steps of account recovery through a stored mobile number: create asks for a
 * one-time code and update checks a code the caller sends back. Both methods do the same work
 * first. They decrypt the encrypted mobile identifier and look it up among the numbers stored for
 * the user in the thread-local "user" slot. They then put the encrypted form on the current
 * request as "e_mobile" and wrap it all in a MobileAuthFactor built with this handler's delivery
 * mode. Every exception, including the handler's own ICRESTExceptions, is routed to
 * RecoveryUtil.handleException, which gets true from create and false from update.
 */
package com.zoho.accounts.internal.recovery.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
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

public class MobileSecRecoveryAuthResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(MobileSecRecoveryAuthResource.class.getName());
    /**
     * Delivery mode given to each MobileAuthFactor. It is SMS unless the one-argument constructor
     * supplies another MFA preference.
     */
    private AccountsConstants.MFAPreference mode = AccountsConstants.MFAPreference.SMS;

    public MobileSecRecoveryAuthResource()
    {
    }

    /**
     * Lets a caller reuse the same decrypt, lookup and factor flow for another MFA preference; the
     * given mode is stored as is.
     */
    public MobileSecRecoveryAuthResource(AccountsConstants.MFAPreference mode)
    {
        this.mode = mode;
    }

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
    {
        MobileAuthFactor factor = null;
        try {
            // The URI's resource identifier carries the encrypted mobile; String.valueOf turns a
            // null identifier into the text "null" instead of failing here.
            String emobile = String.valueOf(restURI.getResourceIdentifer());
            String mobile;
            try {
                // Any decryption failure is reported as INVALID_INPUT with a localized message, so
                // a value that cannot be decrypted is treated as bad input and not as a server
                // error.
                mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, false);
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
            }
            User user = (User) ThreadLocalObjects.getThreadLocal("user");
            // The lookup is scoped to this user's account and user IDs. A missing thread-local
            // user raises a NullPointerException here, which the outer catch handles.
            AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).GET();
            // A number that decrypts but is not stored for this user gets the same INVALID_INPUT
            // error as a failed decrypt.
            if (um == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
            }
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            // Keeps the encrypted form on the request so later code that reads the request can
            // find it under "e_mobile".
            request.setAttribute("e_mobile", emobile);
            factor = new MobileAuthFactor(resourceObject, um, user, request, mode);
            // generateAuthentication receives the factor, the mfa auth type, the OTP-sent status
            // code and its localized message, and its result becomes the response body.
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.generateAuthentication(AccountsInternalConst.AuthType.mfa, factor, restURI, IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS, I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"))));
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while generating OTP for account recovery", e);
            // If the failure came before the factor was built (decrypt, lookup or missing user),
            // an empty MobileAuthFactor is passed, so handleException always gets a non-null
            // factor; true marks the create step.
            factor = factor != null ? factor : new MobileAuthFactor();
            throw RecoveryUtil.handleException(e, factor, AccountsInternalConst.AuthType.mfa, true);
        }
    }

    /**
     * Does the same decrypt and lookup as create, but the encrypted mobile arrives as the path
     * argument, not from the URI. The submitted resource object goes into the factor for
     * RecoveryUtil.verifyAndHandle.
     */
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String emobile, ResourceObject resourceObject) throws ICRESTException
    {
        MobileAuthFactor factor = null;
        try {
            String mobile;
            try {
                mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, false);
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
            }

            User user = (User) ThreadLocalObjects.getThreadLocal("user");
            AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).GET();
            if (um == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
            }
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            request.setAttribute("e_mobile", emobile);
            factor = new MobileAuthFactor(resourceObject, um, user, request, mode);

            // verifyAndHandle gets the user, the auth type, the factor, the request and the URI,
            // and its result is returned as the response body.
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.verifyAndHandle(user, AccountsInternalConst.AuthType.mfa, factor, request, restURI)));
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while verifying OTP in account recovery", e);
            // Same fallback to an empty factor as in create; false marks the verify step for
            // handleException.
            factor = factor != null ? factor : new MobileAuthFactor();
            throw RecoveryUtil.handleException(e, factor, AccountsInternalConst.AuthType.mfa, false);
        }
    }
}
