/*
 * Sets a new password for the user in recovery, updates the recovery state held in the cache, and
 * returns tokens for ending the user's other sessions. It relies on three thread-local values set
 * by earlier steps: the "ar_data" recovery map, the "user" and the "sid". The map is marked with
 * "rec.update" and written back under a key built from the user's zuid and a SHA-512 hex of the
 * sid. Every outcome is audited as a password-reset event, and failures become REST errors, with
 * password-policy errors given a localized message.
 */
package com.zoho.accounts.internal.recovery.reset;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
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
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PasswordResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(PasswordResource.class.getName());

	@SuppressWarnings("unchecked")
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		try {
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");

			// The value is trimmed before the validity check, so surrounding spaces are never
			// stored. A null value skips the trim and goes straight to the check.
			String newpassword = (String) resourceObject.get("newpassword");
			if(newpassword != null) {
				newpassword = newpassword.trim();
			}
			if (!Util.isValid(newpassword)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_PASSWORD).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.PASSWORD.ERROR.PASS_NOT_EMPTY"));
			}

			User user = (User) ThreadLocalObjects.getThreadLocal("user");		
			
			Accounts.PasswordURI uri = Accounts.getPasswordURI(user.getZaid(), user.getZuid());
			// The stored password is marked as neither one-time nor expired.
			AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newpassword).setIsOneTimePassword(false).setIsPasswordExpired(false).build();

			RestProtoUtil.POSTonPUT(uri, p);
			
			// The flag is put into the same map object that is written back on the next line, so
			// the cached copy carries it.
			arData.put("rec.update", "true");
			Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex(new String[]{(String) ThreadLocalObjects.getThreadLocal("sid")})), arData);
			// A nonzero identity provider on the user is reset to 0 once the password is set.
			if(user.getIDP() != 0) {
				Util.USERAPI.changeIdentityProvider(user.getZUID(), 0);
			}
			
			// Changing the status of the email alias if it is unverified case.
			if(arData.containsKey("rec.unconf.email")) {
				AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build();
				// The update is triggered only by the presence of the "rec.unconf.email" key, and
				// the alias it names is the one marked verified.
				RestProtoUtil.PUT(Accounts.getUserEmailURI(user.getZaid(), user.getZuid(), arData.get("rec.unconf.email")), userEmail);
			}
			// Tokens for terminating the user's sessions after the reset
			JSONObject data = new JSONObject();
			data.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));
			data.put("status", "success");
			
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RESET.getType(), AccountsConstants.RecoveryAuditData.PASSWORD_RESET.getMode(), 1, IAMStatusCode.StatusCode.PASSWORD_RESET_SUCCESS.getCode());
			// The success code, message and localized message go on the REST representation, while
			// the body carries the tokens and the status.
			restURI.getRESTRepresentation()
			.addCustomProperty("code", IAMStatusCode.StatusCode.PASSWORD_RESET_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.PASSWORD_RESET_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.RESETPASSWORD.SUCCESS.RESET"));
			return new WriteResourceObject(restURI)
			.setResourceObject(new DefaultResourceObject(data));
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Error while updating the password in Account Recovery", e);
			ICRESTException iexp = null;
			String responseCode = null;
			// For an IAMException, a password-policy message for its error code turns the error
			// into an invalid-password error with that message. Without one, it becomes a general
			// error that keeps the IAM code and description. In both cases the IAM error code is
			// what gets audited.
			if (e instanceof IAMException) {
				IAMException ie = (IAMException) e;
				String i18nMsg = Util.getPasswordPolicyErrorMessage(ie.getErrorCodeObj());
				if(i18nMsg != null) {
					iexp = new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage())
							.addCustomData("localized_message", i18nMsg);
				} else {
					iexp = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(ie.getErrorCodeObj().getErrorCode())
						.setCustomErrorMessage(ie.getErrorCodeObj().getDescription())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
				responseCode = ie.getErrorCodeObj().getErrorCode();
			} else {
				// Any other exception, including the ICRESTException thrown above for an invalid
				// password, goes through the shared converter, and its custom error code is
				// audited.
				iexp = com.zoho.accounts.internal.util.Util.getICRESTException(e);
				responseCode = iexp.getCustomErrorCode();
			}
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RESET.getType(), AccountsConstants.RecoveryAuditData.PASSWORD_RESET.getMode(), 0, responseCode);
			throw iexp;
		}
	}
}
