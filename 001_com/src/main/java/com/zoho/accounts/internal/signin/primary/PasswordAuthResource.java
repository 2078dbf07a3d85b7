/*
 * Handles a submitted password for primary sign-in. It reads the user that an earlier step stored
 * under the thread-local key "user" and checks the captcha before anything else. It then loads
 * that user's stored password record and passes the request body and the record to a password
 * factor, which SigninUtil verifies before building a new session. A failed captcha or a missing
 * password record goes through SigninUtil's error path, and an IAMException becomes a generic REST
 * error.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.PasswordAuthFactor;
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

public class PasswordAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(PasswordAuthResource.class.getName());


	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();

		try {
			// The user must already be set by an earlier step, because it is dereferenced with no
			// null check, first by the captcha check and then through getZaid/getZuid.
			User user = (User) ThreadLocalObjects.getThreadLocal("user");

			// A non-null status means the captcha check failed, and null lets the sign-in continue
			// to the password lookup.
			IAMStatusCode.StatusCode code = SigninUtil.checkCaptcha(request, user);

			if(code != null) {
				// Only HIP_REQUIRED selects the "required" message, and any other non-null status
				// selects the "invalid" message.
				String i18nKey =  code == IAMStatusCode.StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";

				// The return null below is reached only if this call returns normally.
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey, Util.isClientPortalUser(user));
				return null;
			}

			// The password record is fetched by the user's zaid and zuid, and null is treated as
			// the user having no password to check against.
			AccountsProto.Account.User.Password p = (AccountsProto.Account.User.Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));

			if(p != null) {
				PasswordAuthFactor factor = new PasswordAuthFactor(resourceObject, p, user, request);

				// AuthType.primary marks this as the first factor, and the verifier's result
				// becomes the response body.
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.primary, factor, IAMUtil.getCurrentRequest(), restURI)));
			}
			else {
				// A missing password record is reported as INVALID_IDENTIFIER with INVALID_INPUT
				// and no i18n key, using the same captcha-counting path as a failed captcha.
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null, Util.isClientPortalUser(user));
				return null;
			}
		}
		catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while signin lookup", e);
			// The client gets only the ERROR_IN_PROCESS code and message plus the localized
			// IAM.ERROR.GENERAL text, while the exception detail goes only to the log.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(),"IAM.ERROR.GENERAL"));
		}
	}
}
