/*
 * Handles a REST update that sets a user device's setup mode from the numeric status code given as
 * the resource identifier. The account, user and device come from the URI, but a valid
 * `device_token` request parameter overrides the device segment. The stored device is read first.
 * The new mode is written only if that device has an app version other than "1.0" and its setup
 * mode is not already the inactive code. Any failure is logged and rethrown as a REST exception.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class DeviceStatusResource extends ICRESTResourceHandler {

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(DeviceStatusResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		String zaid = (String) uri.getResourceIdentifer("account");
		String zuid = (String) uri.getResourceIdentifer("user");
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// Query parameter wins over the path segment, so the same handler serves callers that pass
		// the token either way.
		String deviceTokenApl = IAMUtil.isValid(request.getParameter("device_token")) ? request.getParameter("device_token") : (String) uri.getResourceIdentifer("device");
		try {
			// A non-numeric identifier makes Integer.valueOf throw, which the catch below turns
			// into a REST error; an unknown code may yield null, which is handled at the inner
			// check.
			UserDeviceUtil.DeviceStatus deviceStatus = UserDeviceUtil.DeviceStatus.getDeviceStatus(Integer.valueOf(identifier));
			AccountsProto.Account.User.UserDevice userDevice = RestProtoUtil.GET(Accounts.getUserDeviceURI(zaid, zuid, deviceTokenApl));
			// A missing device, a null app version, version "1.0", or an already-inactive setup
			// mode all skip the write silently.
			if (userDevice != null && userDevice.getAppVersion() != null && !userDevice.getAppVersion().equals("1.0") && userDevice.getSetupMode() != UserDeviceUtil.DeviceStatus.INACTIVE.getDeviceStatusCode()) {
				if (deviceStatus != null) {
					// The PUT body carries only the setup mode field, so other device fields are
					// left out of the request.
					RestProtoUtil.PUT(Accounts.getUserDeviceURI(zaid, zuid, deviceTokenApl), AccountsProto.Account.User.UserDevice.newBuilder().setSetupMode(deviceStatus.getDeviceStatusCode()).build());
					uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_UPDATE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICE_UPDATE_SUCCESS.getMessage());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception updating device status to inactive", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		// The same response object is returned whether or not a write happened; the success code
		// is only attached when the PUT ran.
		return new WriteResourceObject(uri);
	}

}
