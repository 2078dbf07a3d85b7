/*
 * REST handler that sets a password for the signed-in user as a primary sign-in factor. It first
 * checks that the user may configure PASSWORD as a primary mode. It then posts a Password proto
 * with the body's newpassword to the user's password URI through RestProtoUtil. After that it
 * resets a non-zero identity provider to 0. Errors are split three ways: ICRESTExceptions pass
 * through unchanged, password-policy failures become INVALID_PASSWORD with a policy message, and
 * everything else becomes a general error.
 */
package com.zoho.accounts.webclient.handlers.announcement.pfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EnforcedPFAPasswordResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(EnforcedPFAPasswordResource.class.getName());
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try {
            User user = IAMUtil.getCurrentUser();
            // The permission check runs before anything is written, so a refused user's password
            // is never changed.
            if(!AuthFactorUtil.isUserAllowedToConfigurePFA(user, AccountsConstants.SignInPrimaryModes.PASSWORD)){
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                        .setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_PFA.getCode())
                        .setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_PFA.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.PFA.ERROR.USER.CANNOT.ENABLE", AccountsConstants.SignInPrimaryModes.PASSWORD.name()));
            }
            String newpassword = (String) resourceObject.get("newpassword");
            // The password URI is addressed by the user's zaid and zuid, both taken from the
            // current user.
            Accounts.PasswordURI uri = Accounts.getPasswordURI(user.getZaid(), user.getZuid());
            AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newpassword).build();
            RestProtoUtil.POST(uri, p);
            // This runs only after the POST has succeeded. If storing the password throws, the
            // identity provider is left as it was.
            if (user.getIDP() != 0) {
                Util.USERAPI.changeIdentityProvider(user.getZUID(), 0);
            }
            restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.PASSWORD_CREATION_SUCCESS.getCode())
                    .setMessage(StatusCode.PASSWORD_CREATION_SUCCESS.getMessage())
                    .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.PASSWORD.SUCCESS.CREATE"));
            return new WriteResourceObject(restURI);
        } catch (ICRESTException e) {
            // Rethrowing keeps the not-allowed error intact instead of letting the generic handler
            // below replace it.
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error while creating the password in announcement", e);
            if (e instanceof IAMException) {
                IAMException ie = (IAMException) e;
                // This Util is com.adventnet.iam.internal.Util, not the accounts Util used by the
                // other handlers. A null result means the IAM error is not one it maps to a policy
                // message, so control falls through to the general error.
                String i18nMsg = Util.getPasswordPolicyErrorMessage(ie.getErrorCodeObj());
                if (i18nMsg != null){
                    throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                            .setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode())
                            .setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage())
                            .addCustomData("localized_message", i18nMsg);
                }
            }
            // Anything left over, including IAMExceptions with no policy message, is reported as
            // GENERAL_ERROR.
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                    .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }
}
