/*
 * Verifies the signed-in user's password for re-authentication in a single create call, with no
 * separate challenge step. It loads the user's stored password record and builds a
 * PasswordAuthFactor from it and the request body. It then lets
 * ReauthUtil.verifyAndHandleReauthSession check the password as a primary auth step, and returns
 * that method's JSON.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.PasswordAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/*
 * 
 * This Class is handle password re-authentication for user with Zoho Authentication API
 * 
 */
public class PasswordReauthResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(PasswordReauthResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resObj) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = IAMUtil.getCurrentUser();

        try {
            // A null result, meaning the user has no password record, skips verification and goes
            // to the failure call below.
            AccountsProto.Account.User.Password permanentPasswordDetails = RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
            if (permanentPasswordDetails != null) {
                PasswordAuthFactor passwordAuthFactor = new PasswordAuthFactor(resObj, permanentPasswordDetails, user, request);
                // Checking the submitted password and handling the reauth session both happen
                // inside ReauthUtil; this method only wraps the returned JSON.
                JSONObject reauthObj = ReauthUtil.verifyAndHandleReauthSession(user, passwordAuthFactor, AccountsInternalConst.AuthType.primary, request, restURI);

                return (new WriteResourceObject(restURI)).setResourceObject(new DefaultResourceObject(reauthObj));
            }
            // Records a failed web relogin for a user who has no password to check.
            SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, null, true, Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while verify password in reauth::", e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
                    .setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); // No I18N
        }
        // Reached only if the failure call returns normally.
        return null;
    }
}
