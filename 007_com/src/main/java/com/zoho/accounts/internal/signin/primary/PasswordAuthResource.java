/*
 * Checks a password as the primary sign-in factor. create reads the current user from the
 * thread-local "user" slot and checks captcha first. It then loads the user's stored password
 * record and hands a PasswordAuthFactor, built from that record and the request body, to
 * SigninUtil.verifyAndHandleNewSession, whose JSON result becomes the response body. A failed
 * captcha or a missing password record ends through SigninUtil.incrementCaptchaAndThrowError.
 * handleResponse passes each response through the current integration under PASSWORD_AUTH.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.auth.AuthIntegrationManager;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.PasswordAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTConstants;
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

import org.json.JSONObject;

public class PasswordAuthResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(PasswordAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			IAMStatusCode.StatusCode code = SigninUtil.checkCaptcha(request, user);
			// A null status or HIP_VERIFIED lets the password check run. HIP_REQUIRED is reported
			// with the captcha-required message, and any other status with the captcha-invalid
			// one.
			if (code != null && code != IAMStatusCode.StatusCode.HIP_VERIFIED) {
				String i18nKey = code == IAMStatusCode.StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,
						ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey, Util.isClientPortalUser(user));
				// Reached only if the helper returns instead of throwing.
				return null;

			} else {
				AccountsProto.Account.User.Password p = RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
				// A user with no stored password record is rejected as INVALID_INPUT with no i18n
				// key, and the rejection counts toward captcha like a wrong identifier.
				if (p != null) {

					PasswordAuthFactor factor = new PasswordAuthFactor(resourceObject, p, user, request, true);
					// The request passed to the verify call is fetched again from IAMUtil rather
					// than reusing the local request variable.
					return new WriteResourceObject(restURI)
							.setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user,
									AccountsInternalConst.AuthType.primary, factor, IAMUtil.getCurrentRequest(), restURI)));
				} else {
					SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,
							ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null,
							Util.isClientPortalUser(user));
					return null;
				}
			}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while signin lookup", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message",
							com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(),
									"IAM.ERROR.GENERAL"));
		}
	}


	@Override
	public JSONObject handleResponse(ICRESTUri icrestUri, ICRESTConstants.Method method, JSONObject response) throws ICRESTException {
		 // The integration receives the PASSWORD_AUTH action with the URI, method and response,
		 // and the JSONObject it returns is what this handler returns.
		 return AuthIntegrationManager.getIntegration().handleResponse(AuthIntegrationManager.AuthAction.PASSWORD_AUTH, icrestUri, method, response);
	}
}
