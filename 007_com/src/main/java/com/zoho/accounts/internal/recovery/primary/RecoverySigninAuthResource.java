/*
 * Completes account recovery by signing the user in, once the recovery state shows that password
 * verification is done. create reads the recovery map "ar_data", the user and "sid" from
 * thread-local storage. It requires "pwd" to be "1" and the option to be "signin", then removes
 * the cached recovery entry and hands the user to SigninUtil.validateAndHandleSession. Any
 * exception is logged, converted to an ICRESTException, audited as a failure with its custom error
 * code, and rethrown.
 */
package com.zoho.accounts.internal.recovery.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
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

public class RecoverySigninAuthResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(RecoverySigninAuthResource.class.getName());
	
	/**
	 * Redirect to handling session
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject)throws ICRESTException 
	{
		try
		{
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			@SuppressWarnings("unchecked")
			HashMap<String,String> arData = (HashMap<String,String>)ThreadLocalObjects.getThreadLocal("ar_data") ;
			// Only the exact string "1" passes; a missing "pwd" key gives null, which also fails
			// the check.
			if(!"1".equals(arData.get("pwd")))
			{
				throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(StatusCode.PASSWORD_VERIFICATION_NOT_COMPLETED.getCode()).setCustomErrorMessage(StatusCode.PASSWORD_VERIFICATION_NOT_COMPLETED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.REFRESH.TRY.AGAIN"));
			}
			String optionSelected = (String) resourceObject.get("option");
			if(!"signin".equals(optionSelected))
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
			}
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			// Removes the recovery cache entry under the same key that PasswordResource and
			// ResetIPResource write to: the user's ZUID plus the SHA-512 hex of the thread-local
			// sid. This runs before sign-in, so the entry is gone even if sign-in then fails.
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),MemCacheConstants.getAccountRecoveryKey(user.getZuid(),CodecUtil.sha512Hex((String)ThreadLocalObjects.getThreadLocal("sid"))));
			
			//do audit
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RECOVERY_SIGNIN.getType(), AccountsConstants.RecoveryAuditData.RECOVERY_SIGNIN.getMode(),1);
			
			// Passes the recovery login id to the sign-in code through the request attribute
			// "signinIdentifier".
			request.setAttribute("signinIdentifier", arData.get("loginid"));
			JSONObject signinJson  = SigninUtil.validateAndHandleSession(user, new SignInParams(request), request,new IAMResponse(restURI), AccountsConstants.UserOperation.RECOVERY,AccountsConstants.SignInPrimaryModes.PASSWORD,false, null);
			// Success requires a non-null result that contains "redirect_uri"; anything else is
			// turned into an error.
			if(signinJson == null || !signinJson.has("redirect_uri"))
			{
				// Falls back to GENERAL_ERROR when there is no result or no "status_code". For
				// example, a result of {"status_code": X} yields X's code and message, plus a
				// localized policy text for X.
				StatusCode code = signinJson == null || !signinJson.has("status_code") ? StatusCode.GENERAL_ERROR : (StatusCode) signinJson.get("status_code");
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage()).addCustomData("localized_message",RecoveryUtil.getI18NKeyForPolicyError(request, code, user, null));
			}
			//do audit
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RECOVERY_SIGNIN.getType(), AccountsConstants.RecoveryAuditData.RECOVERY_SIGNIN.getMode(),1);
			// The sign-in JSON, including its redirect_uri, is returned to the caller as is.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(signinJson));
			
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while redirecting to handling session from account recovery",e);
			// Every exception, including the ICRESTExceptions thrown above, goes through this
			// conversion, so the failure audit always gets a custom error code.
			ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RECOVERY_SIGNIN.getType(), AccountsConstants.RecoveryAuditData.RECOVERY_SIGNIN.getMode(),0,ie.getCustomErrorCode());
			throw ie;
		}
	}
}
