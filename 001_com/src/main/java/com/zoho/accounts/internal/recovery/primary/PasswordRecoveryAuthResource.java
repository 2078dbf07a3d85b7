/*
 * Verifies the account's current password as a step in account recovery, and records the outcome
 * rather than throwing on a wrong password. create refuses to run when the "ar_data" thread-local
 * map already holds a "pwd" entry. Otherwise it loads the user's password record and asks
 * PasswordAuthFactor.verifyPrimaryAuthentication for a status. The outcome is written as "pwd" =
 * "1" or "0" into the cached map under the recovery key for this user and hashed session id,
 * audited, and returned as {"status":"success"} or {"status":"failure"}.
 */
package com.zoho.accounts.internal.recovery.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.PasswordAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * PasswordRecoveryAuthResource Class is used to verify Password Authentication as a primary authentication for <br>
 * Account Recovery.
 */

public class PasswordRecoveryAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(PasswordRecoveryAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		try {	
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");	
			// Any existing "pwd" entry blocks the call whatever its value, so once ar_data carries
			// a result, this step cannot be repeated.
			if(arData.containsKey("pwd")) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
				.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_VERIFY_PASSWORD.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_VERIFY_PASSWORD.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.REFRESH.TRY.AGAIN"));
			}
			
			User user = (User)ThreadLocalObjects.getThreadLocal("user");
			AccountsProto.Account.User.Password p = (AccountsProto.Account.User.Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(),user.getZuid()));
			// A user with no password record is rejected as INVALID_INPUT before any verification.
			if(p == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.PASSWORD"));
			}
			
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			PasswordAuthFactor factor = new PasswordAuthFactor(resourceObject, p, user, request);
			IAMStatusCode.StatusCode code = factor.verifyPrimaryAuthentication();
			JSONObject data = new JSONObject();
			
			// The session id is hashed with SHA-512 and hex-encoded before it becomes part of the
			// cache key; RecoverySigninAuthResource applies the same hashing when it deletes that
			// key.
			String sid = CodecUtil.sha512Hex((String) ThreadLocalObjects.getThreadLocal("sid"));
			// A null status means the password matched; any non-null status is treated as a wrong
			// password and still returns normally with a failure body instead of throwing.
			if(code == null) {
				data.put("status", "success");
				
				//set success for pwd verified as old for this user and sid
				Util.cacheInternalAPI.putStringInMap(MemCacheConstants.getOptionalPool(), 
						MemCacheConstants.getAccountRecoveryKey(user.getZuid(), sid), "pwd", "1");
				RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RECOVERY_SIGNIN.getType(), 
										AccountsConstants.RecoveryAuditData.OLD_PWD_AUTH.getMode(), 1);
			}
			else {
				// set failure for pwd verification
				Util.cacheInternalAPI.putStringInMap(MemCacheConstants.getOptionalPool(), 
						MemCacheConstants.getAccountRecoveryKey(user.getZuid(), sid), "pwd", "0");
				
				data.put("status", "failure");
				// Failures are audited with result 0 and the RECOVERY_OLD_INVALID_PASSWORD code,
				// whichever status the factor returned.
				RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RECOVERY_SIGNIN.getType(), 
										AccountsConstants.RecoveryAuditData.OLD_PWD_AUTH.getMode(), 0, IAMStatusCode.StatusCode.RECOVERY_OLD_INVALID_PASSWORD.getCode());
			}
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in Account Recovery password verification", e);
			// Any exception, including the NO_PERMISSION and INVALID_INPUT errors above, is
			// converted to an ICRESTException so that its custom error code can be audited before
			// it is rethrown.
			ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RECOVERY_SIGNIN.getType(), 
					AccountsConstants.RecoveryAuditData.OLD_PWD_AUTH.getMode(), 0, ie.getCustomErrorCode());			
			throw ie;
		}
	}
}
