/*
 * Closes a user's web sessions through REST. delete decrypts the identifier from the request and
 * removes the matching token pair of the current user, and deleteAll closes every session of that
 * user by zuid. Failures in either method are logged and converted with Util.getICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WebSessionsResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(WebSessionsResource.class.getName());
	

	@Override
	public boolean delete(ICRESTUri request, String identifier) throws ICRESTException {
		
		try {
			
			// A missing identifier, or a decryption that returns null, is reported as an invalid
			// session id.
			String ticket = Util.isValid(identifier) ? CryptoUtil.EARDecrypt("iamsecret", identifier, true) : null;
			if(ticket == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SESSION_ID.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SESSION_ID.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			
			User currentUser = IAMUtil.getCurrentUser();
			// The value from the first decryption is tried first. Only when that deletion returns
			// false is the identifier decrypted again with the flag false and tried. The error is
			// raised only if both deletions return false.
			if(!com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(currentUser, ticket) && !com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(currentUser, CryptoUtil.EARDecrypt("iamsecret", identifier, false))) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SESSION_ID.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SESSION_ID.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			
			// The success message repeats the identifier as the client sent it, not the decrypted
			// value.
			request.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SESSION_CLOSED_SUCCESS.getCode())
									.setMessage(IAMStatusCode.StatusCode.SESSION_CLOSED_SUCCESS.getMessage()+" ticket : "+identifier)
									.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.WEB.SESSION.DELETED"));
			return true;
		} 
		
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@@Error while deleting session", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
		
		// Looked up outside the try, so a failure here skips the logging and conversion below.
		User currentUser = IAMUtil.getCurrentUser();
		
		try {
			// The zuid is converted with IAMUtil.getLong before all of the user's sessions are
			// closed.
			Util.USERAPI.closeAllSessions(IAMUtil.getLong(currentUser.getZuid()));
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SESSION_CLOSED_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.SESSION_CLOSED_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MZA.WEBSESSIONS.SUCCESS.ALL.CLOSED"));
			return true;
		}
		
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@@Error while clearing all sessions ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		
	}
}
