/*
 * Verifies a second-factor code for the ExoStar method as a REST create call. The user comes from
 * thread-local storage, and a pending captcha problem is reported before anything else. The code
 * is checked only when the user has an IAM_EXO_PROPERTY entry. The check itself is done by
 * SigninUtil.verifyAndHandleNewSession with an ExoStarAuthFactor as an mfa step.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.ExoStarAuthFactor;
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

public class ExoStarSecAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(ExoStarSecAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject codeObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = null;
		try {
			user = (User) ThreadLocalObjects.getThreadLocal("user");
			// A non-null status means the captcha is missing or wrong: HIP_REQUIRED selects the
			// captcha-required message, and any other status selects the captcha-invalid one.
			IAMStatusCode.StatusCode code = SigninUtil.checkCaptcha(request, user);
			if (code != null) {
				String i18nKey = code == IAMStatusCode.StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";

				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey, Util.isClientPortalUser(user));
				return null;
			}
			// Without the property the method skips verification and falls to the invalid-input
			// error below, which passes no message key.
			if (Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IAM_EXO_PROPERTY").GET() != null) {
				ExoStarAuthFactor exoStarAuthFactor = new ExoStarAuthFactor(codeObject, user, request);
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.mfa, exoStarAuthFactor, IAMUtil.getCurrentRequest(), restURI)));
			}
		} catch (ICRESTException ex) {
			throw ex;
		} catch (Exception e) {
			// Unlike the device and OTP handlers, this one wraps the original exception with
			// ICRESTException.getInstance before setting ERROR_IN_PROCESS.
			LOGGER.log(Level.WARNING, "Exception while validating totp", e);
			throw ICRESTException.getInstance(e).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null, Util.isClientPortalUser(user));
		return null;
	}
}
