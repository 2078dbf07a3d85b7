/*
 * Completes account recovery by signing the user in after the old password was confirmed. create
 * requires the "pwd" entry of the "ar_data" thread-local map to be "1" and the body's "option" to
 * be "signin". It then deletes the recovery cache entry for this user and hashed session id,
 * audits, and calls SigninUtil.validateAndHandleSession with RECOVERY as the operation and
 * PASSWORD as the primary mode. The resulting JSON is returned only when it contains a
 * "redirect_uri"; otherwise it is turned into an error.
 */
package com.zoho.accounts.internal.recovery.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * RecoverySigninAuthResource Class is used to verify and handle session for <br>
 * Account Recovery.
 */
public class RecoverySigninAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(RecoverySigninAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			
			// A missing entry, a "0" from a failed password check, or a null value all fail this
			// test, and the error asks the user to refresh and try again.
			if (!"1".equals(arData.get("pwd"))) {
				throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES)
						.setCustomErrorCode(IAMStatusCode.StatusCode.PASSWORD_VERIFICATION_NOT_COMPLETED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.PASSWORD_VERIFICATION_NOT_COMPLETED.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.REFRESH.TRY.AGAIN"));
			}

			String optionSelected = (String) resourceObject.get("option");
			// "signin" is the only option accepted; any other value, or a missing one, is reported
			// as INVALID_INPUT.
			if (!"signin".equals(optionSelected)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
			}

			User user = (User) ThreadLocalObjects.getThreadLocal("user");

			String sid = CodecUtil.sha512Hex((String) ThreadLocalObjects.getThreadLocal("sid"));

			// The cache entry is deleted before the session is created, so the recorded password
			// result is gone even if the sign-in below fails.
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(user.getZuid(), sid));

			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RECOVERY_SIGNIN.getType(),
					AccountsConstants.RecoveryAuditData.RECOVERY_SIGNIN.getMode(), 1);
			
			JSONObject signinJson = SigninUtil.validateAndHandleSession(user, new SignInParams(request), request, new IAMResponse(restURI),
					AccountsConstants.UserOperation.RECOVERY, AccountsConstants.SignInPrimaryModes.PASSWORD, false, null);

			if (signinJson == null || !signinJson.has("redirect_uri")) {
				// The error code is taken from the response's "status_code" when present: a null
				// response gives GENERAL_ERROR, while a response that has a status_code but no
				// redirect_uri reports that status.
				IAMStatusCode.StatusCode code = signinJson != null && signinJson.has("status_code") ? (IAMStatusCode.StatusCode) signinJson.get("status_code") : IAMStatusCode.StatusCode.GENERAL_ERROR;
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage())
						.addCustomData("localized_message", RecoveryUtil.getI18NKeyForPolicyError(request, code, user, null));
			}

			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RECOVERY_SIGNIN.getType(),
					AccountsConstants.RecoveryAuditData.RECOVERY_SIGNIN.getMode(), 1);
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(signinJson));
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while redirecting to handling session from account recovery", e);
			// Every exception, including the ones built above, is converted to an ICRESTException,
			// audited with result 0 and its custom error code, and then rethrown.
			ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RECOVERY_SIGNIN.getType(),
					AccountsConstants.RecoveryAuditData.RECOVERY_SIGNIN.getMode(), 0, ie.getCustomErrorCode());
			throw ie;
		}
	}
}
