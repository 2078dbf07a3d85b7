/*
 * Removes a connected third-party app's session by deleting the current user's OAuth access grant
 * for the given client zid. A failed delete becomes an invalid session id error; otherwise a
 * localized success message is returned.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TPAppSessionsResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(TPAppSessionsResource.class.getName());

	@Override
	public boolean delete(ICRESTUri uri,String clientZid) throws ICRESTException{
		try {
			User user = IAMUtil.getCurrentUser();
			// A false result from DELETE is reported as INVALID_IDENTIFIER with the invalid
			// session id code.
			if(!Accounts.getOAuthAccessGrantURI(user.getZaid(), user.getZuid(), clientZid).DELETE()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SESSION_ID.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SESSION_ID.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.OAUTH_ACCESS_GRANT_DELETE_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.OAUTH_ACCESS_GRANT_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.TPAPP.SESSION.DELETED"));
			return true;
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while deleting connected app", e);
			throw Util.getICRESTException(e);
		}
	}
}
