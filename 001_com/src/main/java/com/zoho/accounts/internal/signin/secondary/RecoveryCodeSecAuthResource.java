/*
 * Verifies a recovery code as the second sign-in factor. After the same captcha gate used by the
 * other secondary resources, it builds a RecoveryCodeAuthFactor from the request body and user. It
 * then returns the result of SigninUtil.verifyAndHandleNewSession for AuthType.mfa. Unlike the
 * TOTP and passphrase handlers, it loads no stored record first, so the factor receives only the
 * body, the user and the request.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.RecoveryCodeAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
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

public class RecoveryCodeSecAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(RecoveryCodeSecAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request=IAMUtil.getCurrentRequest();
		User user=null;
		try {
			user=(User)ThreadLocalObjects.getThreadLocal("user");
			// A non-null status ends the attempt; HIP_REQUIRED picks the "required" message and
			// any other status picks the "invalid" one, both sent as INVALID_FIELD_VALUE.
			IAMStatusCode.StatusCode captchaStatus=SigninUtil.checkCaptcha(request, user);
			if(captchaStatus!=null) {
				String i18nKey = IAMStatusCode.StatusCode.HIP_REQUIRED == captchaStatus  ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_FIELD_VALUE, captchaStatus, i18nKey,Util.isClientPortalUser(user));
				return null;
			}
			// Every path past the captcha check goes into verification, so there is no
			// fall-through INVALID_INPUT error as in the other handlers.
			RecoveryCodeAuthFactor loginFactor = new RecoveryCodeAuthFactor(resourceObject,user,request);
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.mfa,loginFactor,IAMUtil.getCurrentRequest(),restURI)));
			
		}catch (ICRESTException e) {
			throw e;
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while validating totp",e);
			throw (new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}
	}


	
	
	
}
