/*
 * Checks the password again for a user who is already signed in. Unlike primary sign-in, it first
 * runs a reauth request check, takes the user from IAMUtil's current user, skips the captcha check
 * and hands the password factor to ReauthUtil. A missing password record is logged for audit as a
 * web relogin failure. A ResourceException while loading or verifying becomes a generic REST
 * error.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.DosControllerUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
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

public class PasswordReauthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(PasswordReauthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
	
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		
		// This check runs before the user lookup and outside the try block, so anything it throws
		// is not converted by this method.
		DosControllerUtil.validateReauthRequest(request);
		
		// The current session's user is used here rather than the thread-local user, and it has no
		// null check before getZaid/getZuid.
		User user = IAMUtil.getCurrentUser();
		
		try {
			AccountsProto.Account.User.Password p = (AccountsProto.Account.User.Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
			
			if(p != null) {

				PasswordAuthFactor factor = new PasswordAuthFactor(resourceObject, p, user, request);
				
				// ReauthUtil takes the factor before the auth type, which is the reverse of
				// SigninUtil.verifyAndHandleNewSession, so keep this order if the call is edited.
				return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(com.zoho.accounts.internal.reauth.ReauthUtil.verifyAndHandleReauthSession(user, factor, AccountsInternalConst.AuthType.primary, request, uri)));
			}
			else {
				// Compared with the sign-in path, this passes an extra true flag and the
				// FAILURE_VIA_WEB_RELOGIN request type, so the failure is recorded as a relogin
				// failure.
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null, true, Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN);
				return null;
			}
		} 
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while verify password in reauth::", e);

			// The message is resolved through I18NUtil, with no request passed in, unlike the
			// sign-in resource.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
