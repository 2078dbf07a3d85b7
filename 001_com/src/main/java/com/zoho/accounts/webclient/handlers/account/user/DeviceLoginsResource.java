/*
 * Signs the current user out of devices. delete wraps one user agent ID in a one-element array for
 * deleteMulti, deleteMulti removes a batch of up to 50, and deleteAll removes every device and
 * session. Each one calls SigninUtil, turns a false result into a deletion-failed error, and on
 * success writes a code, a message and localized text on the URI's representation before returning
 * true. Other exceptions are logged with the user's ZUID and converted by Util.getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceLoginsResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger
			.getLogger(DeviceLoginsResource.class.getName());

	@Override
	public boolean delete(ICRESTUri uri, String userAgentID) throws ICRESTException {
		return deleteMulti(uri, new String[] { userAgentID });
	}
	
	public boolean deleteMulti(ICRESTUri uri, String[] userAgentIDs) throws ICRESTException {


		// The user is fetched outside the try so the generic catch can log its ZUID.
		User user = IAMUtil.getCurrentUser();
		try {
			// At most 50 IDs are allowed, so 51 IDs are rejected before anything is deleted. A
			// null array is not stopped by this check.
			if (userAgentIDs != null && userAgentIDs.length > 50) {
				throw new ICRESTException(ICRESTErrorCode.MORE_THAN_MAX_LENGTH)
						.setCustomErrorCode(
								IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_MAX_LENGTH
										.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_MAX_LENGTH
										.getMessage())
						.addCustomData(
								"localized_message",
								I18NUtil.getMessage("IAM.MAXIMUM.LIMIT.EXCEEDS.ERROR"));
			}
			if (!SigninUtil.deleteDevicesAndSessions(user,
					userAgentIDs)) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(
								IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_FAILED
										.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_FAILED
										.getMessage())
						.addCustomData(
								"localized_message",
								I18NUtil.getMessage(
										userAgentIDs.length == 1 ? "IAM.DEVICE.LOGINS.ERROR.DELETE.FAILED"
												: "IAM.MULTIPLE.DEVICE.LOGINS.ERROR.DELETE.FAILED"));
			}
			uri.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_SUCCESS.getCode())
					.setMessage(IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_SUCCESS.getMessage())
					.addCustomProperty("localized_message",  I18NUtil.getMessage(userAgentIDs.length == 1 ? "IAM.DEVICE.LOGINS.SUCCESS.REMOVE"
							: "IAM.MULTIPLE.DEVICE.LOGINS.SUCCESS.REMOVE"));
			return true;
		} catch (ICRESTException e) {
			// Rethrown so the limit and failure codes set above reach the client unchanged.
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while clearing user login devices for the ZUID {0}", user.getZuid());
			throw Util.getICRESTException(e);
		}

	}
	
	public boolean deleteAll(ICRESTUri uri)
			throws ICRESTException {


		User user = IAMUtil.getCurrentUser();

		try {
			// No IDs are given here, so both the failure and the success messages use the plural
			// or all-devices wording.
			if (!SigninUtil.deleteAllDevicesAndSessions(user)) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(
								IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_FAILED
										.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_FAILED
										.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.MULTIPLE.DEVICE.LOGINS.ERROR.DELETE.FAILED"));
			}
			uri.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_SUCCESS.getCode())
					.setMessage(IAMStatusCode.StatusCode.DEVICE_LOGIN_DELETION_SUCCESS.getMessage())
					.addCustomProperty("localized_message",  I18NUtil.getMessage("IAM.ALL.DEVICE.LOGINS.SUCCESS.REMOVE"));
			return true;
		} catch (ICRESTException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while clearing user all login devices for the ZUID {0}", user.getZuid());
			throw Util.getICRESTException(e);
		}

	}
	
	
}
