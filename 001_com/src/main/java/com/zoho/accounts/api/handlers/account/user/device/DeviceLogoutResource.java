/*
 * Logs the current device out by deleting its device record through the deleteAll handler. The
 * device comes from the thread-local slot; the user's last remaining device is refused when
 * sign-in restriction is on, and otherwise only non-primary or recovery-mode devices are deleted.
 * Success sets a logout code and localized message on the response, and every other outcome raises
 * an error. All exceptions, including those thrown inside the try, pass through the catch to
 * getICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceLogoutResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceLogoutResource.class.getName());

	public boolean deleteAll(ICRESTUri restURI)  throws ICRESTException
	{
		User user=IAMUtil.getCurrentUser();
		boolean isDeleted = false;
		try
		{
			UserDevice userDeviceLocal = (UserDevice)ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
			Accounts.UserDeviceURI userDeviceCountURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid());
			OneAuthPreference oneAuthPreference;
			// The preference is fetched only when exactly one device is left, so users with
			// several devices skip this lookup.
			if(userDeviceCountURI.COUNT() == 1 && 
					(oneAuthPreference = Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()).GET()) != null 
					&& oneAuthPreference.getRestrictSignin()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA).setCustomErrorCode(StatusCode.RESTRICT_SIGNIN_ENABLED.getCode()).setCustomErrorMessage(StatusCode.RESTRICT_SIGNIN_ENABLED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.RESTRICT.SIGNIN"));
			}
			else if(!userDeviceLocal.getIsPrimary() || userDeviceLocal.getMode() == AccountsInternalConst.DeviceAuthMode.recovery.getIntValue()) 
			{
				isDeleted = UserDeviceUtil.deleteUserDevice(userDeviceLocal);
			}
			// isDeleted stays false both for refused primaries and when deleteUserDevice reports
			// no deletion, and both end in the not-allowed error below.
			if(isDeleted) {
				restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.DEVICE_SESSION_DELETE.getCode())
				.setMessage(StatusCode.DEVICE_SESSION_DELETE.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.DEVICE.LOGOUT"));
				return true;
			}
			// This error and the restriction error above are caught just below, logged as warnings
			// and then converted.
			throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA).setCustomErrorCode(StatusCode.DEVICE_NOT_ALLOWED_TO_DELETE.getCode()).setCustomErrorMessage(StatusCode.DEVICE_NOT_ALLOWED_TO_DELETE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.MFA.ENABLED"));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Error while clearing sessions",e);
			throw Util.getICRESTException(e);
		}
	}

}
