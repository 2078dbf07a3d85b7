/*
 * Revokes the OAuth grant the signed-in user gave to one app, identified by the path identifier
 * used as the client ZID. A false result from the revoke becomes a deletion-failed error. Success
 * writes a code, a message and localized text onto the URI's representation and returns true.
 * Other exceptions are logged and mapped to a general error.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ConnectedAppsResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger
			.getLogger(ConnectedAppsResource.class.getName());

	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			String clientZid = identifier;
			User user = IAMUtil.getCurrentUser();

			// The identifier is passed on without any check in this method, and the grant lookup
			// is scoped to the current user. A false result, such as an unknown client, is
			// reported as a failure rather than as an exception.
			if (!OAuth2Util.deleteOAuthGrant(user, clientZid)) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_FAILED.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_FAILED.getMessage())
						.addCustomData("localized_message",
								Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}

			uri.getRESTRepresentation()
					.addCustomProperty("code",
							IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_SUCCESS.getCode())
					.setMessage(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_SUCCESS.getMessage())
					.addCustomProperty("localized_message",
							Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.CONNECTEDAPPS.SUCCESS.REMOVE"));
			
			return true;

		} catch (ICRESTException e1) {
			// Rethrowing keeps the deletion-failed code from being overwritten by the generic
			// handler below.
			throw e1;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(
							IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(
							IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message",
							Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}


	}

}
