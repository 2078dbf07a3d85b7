/*
 * Adds an allowed IP for a user in account recovery, and hands the actual creation to
 * AllowedIPResource. The user comes from thread-local state set earlier in the request; if there
 * is no user, the request fails with a user-not-found error. Success is audited as an IP-addition
 * recovery event with status 1 and failure with status 0, each with a status code. On success the
 * delegate's response body is replaced by a plain success status.
 */
package com.zoho.accounts.internal.recovery.reset;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.handlers.account.user.AllowedIPResource;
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

import org.json.JSONObject;

public class AddAuthorizedIPResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(AddAuthorizedIPResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// The user is read before the try block, but the null check sits inside it, so a missing
		// user is logged and audited as a failure too.
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		try {
			if (user == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
				.setCustomErrorCode(IAMException.IAMErrorCode.U101.getErrorCode())
				.setCustomErrorMessage(IAMException.IAMErrorCode.U101.getDescription())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
			}
			
			// The "ignore_api_acl" thread-local flag is set to the string "true" before the
			// delegated call, and it is not cleared in this method.
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());			
			WriteResourceObject wro = new AllowedIPResource().create(restURI, resourceObject);
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.ADDIP.getType(), AccountsConstants.RecoveryAuditData.IP_ADDITION.getMode(), 1, IAMStatusCode.StatusCode.IP_ADDITION_SUCCESS.getCode());
			// Whatever body the delegate set on its result is overwritten with
			// {"status":"success"}.
			return wro.setResourceObject(new DefaultResourceObject(new JSONObject()
					.put("status", "success")
			));
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Error while adding the details of the IPs", e);
			// Any exception is turned into an ICRESTException by the shared converter, and its
			// custom error code is what the failure audit records.
			ICRESTException ie = Util.getICRESTException(e);
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.ADDIP.getType(), AccountsConstants.RecoveryAuditData.IP_ADDITION.getMode(), 0, ie.getCustomErrorCode());
			throw ie;
		}
	}
}
