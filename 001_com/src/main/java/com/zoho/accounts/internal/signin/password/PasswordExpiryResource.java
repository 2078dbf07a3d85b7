/*
 * Sets a new password for a user whose sign-in stopped on password expiry, using the user and
 * temporary token placed in thread-local slots earlier in the request. Only a token of type
 * passexp is accepted. Sign-in parameters stored as JSON inside the token's details carry a flag
 * saying whether the password was already changed. After the new password is stored, that flag is
 * set and written back into the token, so a second call with the same token is rejected.
 * PasswordExpirySessionTerminateResource later requires the same flag before it ends the old
 * sessions.
 */
package com.zoho.accounts.internal.signin.password;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PasswordExpiryResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(PasswordExpiryResource.class.getName());
	/**
	 * Error order: no user gives INVALID_USER at the end; a missing or non-passexp token gives
	 * INVALID_AUTHTOKEN. A reused token, an empty password and failures while storing each map to
	 * their own ICRESTException.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		AccountsProto.Account.User.AuthToken at = null;
		User user = (User)ThreadLocalObjects.getThreadLocal("user");
		if(user!=null) {
			at = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
			try {
				// Checked before any other use of at, since the details lookup below would fail on
				// a null token.
				if(at==null || !AccountsConstants.TokenType.passexp.name().equals(at.getTokenType())) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_AUTH_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_AUTH_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
				}
				JSONObject atDetails = null;
				SignInParams params = null;
				// The "params" entry is itself a JSON string inside the details JSON, so it is
				// parsed a second time into SignInParams.
				if(at.hasAuthTokenDetails() && com.adventnet.iam.internal.Util.isValid(at.getAuthTokenDetails().getDetails())) {
					atDetails = new JSONObject(at.getAuthTokenDetails().getDetails());
					if(atDetails.has("params")) {
						params = new SignInParams(new JSONObject(atDetails.optString("params")));
					}
				}
				// Fallbacks give the flag update and put at the end an object to work on. Without
				// stored params, they are read from the current HTTP request instead.
				atDetails = atDetails == null ? new JSONObject() : atDetails;
				params = params == null ? new SignInParams(IAMUtil.getCurrentRequest()) : params;
				
				// The flag is set only after a successful change, so this blocks a second password
				// change with the same temporary token.
				if(params.isExpiryPasswordUpdated()) {
					// already updated
					throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_AUTH_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_AUTH_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
				}
				// Trimmed before the check, so "   " becomes empty and fails with PASS_NOT_EMPTY.
				String newPassword = (String) resourceObject.get("newpwd");
				if(newPassword!=null) {
					newPassword = newPassword.trim();
				}
				if(!Util.isValid(newPassword)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_PASSWORD).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.PASSWORD.ERROR.PASS_NOT_EMPTY"));
				}
				
				Accounts.PasswordURI passuri = Accounts.getPasswordURI(user.getZaid(), user.getZuid());
				// Both the one-time and the expired flags are cleared along with the new value.
				AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newPassword).setIsOneTimePassword(false).setIsPasswordExpired(false).build();
				RestProtoUtil.PUT(passuri, p);

				// A user whose identity provider value is not ZOHO is switched to ZOHO after the
				// password is stored.
				if(user.getIDP()!=AccountsConstants.IdentityProvider.ZOHO.dbValue()) {
					Util.USERAPI.changeIdentityProvider(user.getZUID(), AccountsConstants.IdentityProvider.ZOHO.dbValue());
				}
				
				// Marking the params and saving them into the token is what the session-terminate
				// step checks for.
				params.setIsExpiryPasswordUpdated(true);
				atDetails.put("params", params.toString());
				CSPersistenceAPIImpl.updateTempTokenDetails(user, at.getToken(), atDetails.toString());
				JSONObject resJson = new JSONObject();

				resJson.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));
				resJson.put("status", "success");
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(resJson));
			}catch (ICRESTException ex) {
				throw ex;
			}catch (Exception e) {
				// An IAMException with a password-policy message becomes INVALID_FIELD_VALUE
				// carrying that message. Any other exception is logged and reported as
				// ERROR_IN_PROCESS.
				if(e instanceof IAMException) {
					IAMException ie = (IAMException) e;
					String i18nMsg = com.adventnet.iam.internal.Util.getPasswordPolicyErrorMessage(ie.getErrorCodeObj());
					if(i18nMsg!=null) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage()).addCustomData("localized_message", i18nMsg);
					}
				}
				LOGGER.log(Level.WARNING, "Exception while resetting expired password",e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}	 
		}
		// Reached only when no user is in the thread-local slot.
		throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMException.IAMErrorCode.U101.getErrorCode()).setCustomErrorMessage(IAMException.IAMErrorCode.U101.getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
	}

}
