/*
 * Puts a per-user check for the WHATSAPP_OTP preference in front of the mobile recovery steps,
 * then hands each step to a new MobileSecRecoveryAuthResource built with that mode. create and
 * update run the same check. If Util.isUserAllowedForMfa rejects the user, they throw an
 * INVALID_USER error that carries USER_NOT_ALLOWED_FOR_MFA plus the mode's display name. An
 * IAMException from the check is logged and converted by Util.getICRESTException. Only after the
 * check passes does the delegate decrypt the mobile, send or verify the code and apply its own
 * error handling.
 */
package com.zoho.accounts.internal.recovery.secondary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WAMobileSecRecoveryAuthResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(WAMobileSecRecoveryAuthResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException
    {
        try {
            User user = (User) ThreadLocalObjects.getThreadLocal("user");
            // The user comes from the same thread-local slot the delegate reads later, so both the
            // check and the recovery step act on one user.
            if (!Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.WHATSAPP_OTP)) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage() + " : " + AccountsConstants.MFAPreference.WHATSAPP_OTP.getDisplayName()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.MODE.NOT.ALLOWED"));
            }
        }
        catch (ICRESTException ie) {
            // Rethrown unchanged, so the not-allowed error built above keeps its custom code,
            // message and localized text.
            throw ie;
        }
        catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while checking whether mode is allowed. ", e);
            // Errors from the permission check become REST errors here, before any decryption or
            // lookup takes place.
            throw Util.getICRESTException(e);
        }
        // A new delegate is built per call, so no mode state is shared between requests. The
        // delegate's own catch then handles any failure in sending the code.
        return new MobileSecRecoveryAuthResource(AccountsConstants.MFAPreference.WHATSAPP_OTP).create(uri, resourceObject);
    }

    /**
     * Runs the same permission check as create before a code is verified, so a user without this
     * preference can neither request nor confirm a code this way.
     */
    @Override
    public WriteResourceObject update(ICRESTUri uri, String emobile, ResourceObject resourceObject) throws ICRESTException
    {
        try {
            User user = (User) ThreadLocalObjects.getThreadLocal("user");
            if (!Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.WHATSAPP_OTP)) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage() + " : " + AccountsConstants.MFAPreference.WHATSAPP_OTP.getDisplayName()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.MODE.NOT.ALLOWED"));
            }
        }
        catch (ICRESTException ie) {
            throw ie;
        }
        catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while checking whether mode is allowed. ", e);
            throw Util.getICRESTException(e);
        }
        // The encrypted mobile from the path is passed on untouched; the delegate decrypts it and
        // checks it against the user's stored numbers.
        return new MobileSecRecoveryAuthResource(AccountsConstants.MFAPreference.WHATSAPP_OTP).update(uri, emobile, resourceObject);
    }

}
