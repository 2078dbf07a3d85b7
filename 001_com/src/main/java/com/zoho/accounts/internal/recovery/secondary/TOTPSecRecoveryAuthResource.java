/*
 * Checks a TOTP code in one call as a secondary account-recovery step, with no send step first. It
 * loads the thread-local user's secret key, builds a TOTPAuthFactor from the request body and that
 * key, and returns the result of RecoveryUtil.verifyAndHandle. Any failure is logged and rethrown
 * through RecoveryUtil.handleException on its verification path.
 */
package com.zoho.accounts.internal.recovery.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.TOTPAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TOTPSecRecoveryAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(TOTPSecRecoveryAuthResource.class.getName());

	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		TOTPAuthFactor factor = null;
        try {

            User user = (User) ThreadLocalObjects.getThreadLocal("user");
            // Fetches the user's single secret key record; a user without one gets INVALID_INPUT
            // with the general error message instead of an identifier-specific one.
            UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()));
            if(usk == null) {
            	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            factor = new TOTPAuthFactor(resourceObject, user, usk, IAMUtil.getCurrentRequest());

            // Although this is create, the submitted code is verified at once, as the update
            // methods of the other recovery resources do.
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.verifyAndHandle(user, AuthType.mfa, factor, IAMUtil.getCurrentRequest(), restURI)));

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while validating totp for account recovery", e);
            factor = factor != null ? factor : new TOTPAuthFactor();
            // FALSE is passed even from create, because this method verifies rather than sends.
            throw RecoveryUtil.handleException(e, factor, AuthType.mfa, Boolean.FALSE);
        }    
	
	}

}
