/*
 * Verifies a time-based one-time code as the second sign-in factor. The user from the thread-local
 * "user" must first pass the captcha check. The user's stored secret key is then fetched and, if
 * present, a TOTPAuthFactor built from it and the request body is verified through
 * SigninUtil.verifyAndHandleNewSession, whose result is the response body. A user with no secret
 * key gets INVALID_INPUT.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.TOTPAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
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

import javax.servlet.http.HttpServletRequest;

public class TOTPSecAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(TOTPSecAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request=IAMUtil.getCurrentRequest();
		User user=null;
		try {
			user=(User)ThreadLocalObjects.getThreadLocal("user");
			// A non-null captcha status stops the attempt before the secret key is read;
			// HIP_REQUIRED maps to the "required" message and any other status maps to "invalid".
			IAMStatusCode.StatusCode captchaStatus=SigninUtil.checkCaptcha(request, user);
			if(captchaStatus!=null) {
				String i18nKey = IAMStatusCode.StatusCode.HIP_REQUIRED == captchaStatus  ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_FIELD_VALUE, captchaStatus, i18nKey,Util.isClientPortalUser(user));
				return null;
			}
			// The secret key is read by zaid and zuid; a null result skips the factor and falls
			// through to the INVALID_INPUT error after the try block.
			AccountsProto.Account.User.UserSecretKey userSecretKey = (AccountsProto.Account.User.UserSecretKey)RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()));
			if(userSecretKey != null) {
				TOTPAuthFactor loginFactor = new TOTPAuthFactor(resourceObject,user,userSecretKey,request);
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.mfa,loginFactor,IAMUtil.getCurrentRequest(),restURI)));
			}
		}catch (ICRESTException e) {
			throw e;
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while validating totp",e);
			throw (new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
			.addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}
		// Reached only when no secret key exists for the user; no i18n key is passed for this
		// error.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,null,Util.isClientPortalUser(user));
		return null;
	}


	
	
	
}
