/*
 * Finishes a password reset by ending the user's old sessions through SessionTerminateResource. It
 * then deletes the account-recovery cache entry keyed by the user's zuid and the SHA-512 hex of
 * the thread-local sid. The response replaces the delegate's body with a success status and a
 * sign-in redirect URL. Both outcomes are audited as session-termination events under the reset
 * request type.
 */
package com.zoho.accounts.internal.recovery.reset;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.webclient.handlers.account.user.SessionTerminateResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ResetPasswordSessionTerminateResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(ResetPasswordSessionTerminateResource.class.getName());
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		try {
			WriteResourceObject wro = new SessionTerminateResource().update(restURI, identifier, resourceObject);
			// The recovery cache entry is removed only after session termination returns normally.
			// If termination throws, the entry stays in the cache.
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex(new String[]{(String) ThreadLocalObjects.getThreadLocal("sid")})));
			String redirectURL = SigninUtil.getSigninURLWithParams();
			JSONObject data = new JSONObject();
			data.put("redirect_url", redirectURL);
			data.put("status", "success");
			
			// The success audit runs only after the cache delete and the redirect URL lookup have
			// both finished without an exception.
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RESET.getType(), AccountsConstants.RecoveryAuditData.TERMINATE_SESSION.getMode(), 1, IAMStatusCode.StatusCode.SESSION_CLOSED_SUCCESS.getCode());
			return wro.setResourceObject(new DefaultResourceObject(data));
		}
		catch(Exception exception) {
			LOGGER.log(Level.WARNING, "Exception occurred while terminating old sessions", exception);
			// An exception from the delegate, the cache delete or the URL lookup becomes an
			// ICRESTException, and its custom code is audited with status 0 before it is rethrown.
			ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(exception);
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RESET.getType(), AccountsConstants.RecoveryAuditData.TERMINATE_SESSION.getMode(), 0, ie.getCustomErrorCode());
			throw ie;
		}
	}
}
