/*
 * Second step after an expired password has been changed: ends the user's other sessions, then
 * deletes the temporary token. It accepts only a passexp token whose stored sign-in params already
 * show the password as updated, so it must run after PasswordExpiryResource succeeds with the same
 * token. The termination itself is delegated to SessionTerminateResource.update with the same URI,
 * identifier and body. Only its status is returned.
 */
package com.zoho.accounts.internal.signin.password;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.handlers.account.user.SessionTerminateResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PasswordExpirySessionTerminateResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(PasswordExpirySessionTerminateResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject)
			throws ICRESTException {
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		if (user != null) {
			AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
			// A missing token or any other token type falls through to INVALID_AUTHTOKEN below.
			if (at != null && AccountsConstants.TokenType.passexp.name().equals(at.getTokenType())) {
				try {
					SignInParams params = null;
					if (at.hasAuthTokenDetails() && Util.isValid(at.getAuthTokenDetails().getDetails())) {
						JSONObject authTokenDetails = new JSONObject(at.getAuthTokenDetails().getDetails());
						if (authTokenDetails.has("params")) {
							params = new SignInParams(new JSONObject(authTokenDetails.optString("params")));
						}
					}
					// No details, no params entry, or the flag still false all give
					// PASSWORD_UPDATION_FAILED, so calling before the password change fails.
					if (params == null || !params.isExpiryPasswordUpdated()) {
						throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES)
								.setCustomErrorCode(IAMStatusCode.StatusCode.PASSWORD_UPDATION_FAILED.getCode())
								.setCustomErrorMessage(IAMStatusCode.StatusCode.PASSWORD_UPDATION_FAILED.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
					}
					// The token is deleted only after termination returns. If the delegate throws,
					// deleteTempToken is not reached and the token stays in place.
					WriteResourceObject wro = new SessionTerminateResource().update(restURI, identifier, resourceObject);
					CSPersistenceAPIImpl.deleteTempToken(at.getToken());
					// The delegate's resource object is replaced by a plain status body.
					return wro.setResourceObject(new DefaultResourceObject(new JSONObject().put("status", "success")));
				} catch (Exception exception) {
					LOGGER.log(Level.WARNING,"Exception occurred while terminating old sessions for the ZUID " + user.getZuid(), exception);
					throw com.zoho.accounts.internal.util.Util.getICRESTException(exception);
				}
			}
			throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_AUTH_TOKEN.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_AUTH_TOKEN.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
				.setCustomErrorCode(IAMException.IAMErrorCode.U101.getErrorCode())
				.setCustomErrorMessage(IAMException.IAMErrorCode.U101.getDescription())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
	}

}
