/*
 * Changes a user device's setup mode through the REST layer, taking the account, user and device
 * IDs from the URI and the new status code from the identifier. The device is read first, and a
 * new setup mode is written back only when the checks below pass. On success a code is added to
 * the response, and any failure is logged and rethrown as an ICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.internal.util.UserDeviceUtil.DeviceStatus;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceStatusResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceStatusResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resObject) throws ICRESTException {

		String zaId = (String) uri.getResourceIdentifer("account");
		String zuId = (String) uri.getResourceIdentifer("user");
		String devAPL = (String) uri.getResourceIdentifer("device");

		try {
			// A non-numeric identifier makes Integer.valueOf throw, which the catch below turns
			// into an ICRESTException; the null check on enumObject stops the update when no
			// status is resolved.
			DeviceStatus enumObject = DeviceStatus.getDeviceStatus(Integer.valueOf(identifier));
			UserDevice userDevice = (UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(zaId, zuId, devAPL));
			if (userDevice != null) {
				String appVersion = userDevice.getAppVersion();
				// Devices with no app version, or with version "1.0", are left unchanged and get
				// no success code.
				if (appVersion != null && !appVersion.equals("1.0")) {
					int currentSetupMode = userDevice.getSetupMode();
					// A device whose setup mode is already the INACTIVE code is never changed,
					// whatever status is requested.
					if (currentSetupMode != DeviceStatus.INACTIVE.getDeviceStatusCode() && enumObject != null) { // NOPMD
						// The message sent holds only the setup mode field; no other field is
						// copied from the device that was read.
						userDevice = UserDevice.newBuilder().setSetupMode(enumObject.getDeviceStatusCode()).build();
						RestProtoUtil.PUT(Accounts.getUserDeviceURI(zaId, zuId, devAPL), userDevice);
						uri.getRESTRepresentation().addCustomProperty("code", StatusCode.DEVICE_UPDATE_SUCCESS.getCode()).setMessage(StatusCode.DEVICE_UPDATE_SUCCESS.getMessage());
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception updating device status to inactive", e);
			// Every exception in the block, parse errors included, leaves the method through this
			// conversion.
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		// This is returned whether or not the device was updated; only the added "code" property
		// shows that an update took place.
		return new WriteResourceObject(uri);
	}

}
