/*
 * Lets the signed-in user end sessions of a mobile app. delete removes one session, named by an
 * encrypted identifier under a parent client id. deleteAll asks OAuth2Util.removeOtherSessions to
 * clear the sessions other than the caller's own refresh token. Both methods first read the access
 * token of the app making the call. Success is reported by writing a status code and a localized
 * message onto the REST representation, and any failure is logged and converted through
 * Util.getICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user.zohoapps;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ZohoAppSessionsResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(ZohoAppSessionsResource.class.getName());

	
	
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		try {
			// The parent URI segment gives the OAuth client whose session is targeted, while the
			// identifier carries the session id in encrypted form.
			String clientId = (String)uri.getParentIdentifier();	
			
			// The decrypted value is the refresh token that serves as the session id, used both in
			// the self-check and in the deletion below; a decrypt failure ends in the catch block.
			String sessionId = CryptoUtil.decrypt("iamsecret",identifier);
			
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken tokenObject = OAuth2Util.getAccessTokenForMFAApp();
			// If the target equals the caller's own refresh token, the request would end the
			// session making it, so it is refused; when no current token is found, this check is
			// skipped.
			if(tokenObject !=null && tokenObject.getRefreshToken().equals(sessionId)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SESSION_ID.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SESSION_ID.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.DELETE.CURRENT.SESSION"));
			}
			
			// A false result means no such session could be removed for this client, reported as
			// INVALID_SESSION_ID with a generic message.
			if(!OAuth2Util.deleteMobileRefreshToken(clientId, sessionId)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SESSION_ID.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SESSION_ID.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICES_LOGIN_DELETE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICES_LOGIN_DELETE_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.ZOHOAPP.SESSION.DELETED"));
			return true;
		}
		catch (Exception e) {
			// ICRESTExceptions thrown above also land here, so they are logged and passed through
			// Util.getICRESTException like any other failure.
			LOGGER.log(Level.WARNING, "Error while deleting Zohoapps",e);
			throw Util.getICRESTException(e);
		}
	
	}
	
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException{
		try {
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accessTokenObj = OAuth2Util.getAccessTokenForMFAApp();
			if(accessTokenObj != null) {
				// The current token's client id and refresh token mark the session to keep; the
				// three boolean flags are passed as they stand.
				OAuth2Util.removeOtherSessions(IAMUtil.getCurrentUser(), accessTokenObj.getParent().getClientId(), accessTokenObj.getRefreshToken(), true, false, false);
			}
			else {
				// Without a current token there is no session to exclude, so nothing is removed
				// and the request fails.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_FAILED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_FAILED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.ZOHOAPP.SESSION.DELETED"));	
					
			return true;
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while deleting Zohoapps",e);
			throw Util.getICRESTException(e);
		}
	}
	
	
	
}
