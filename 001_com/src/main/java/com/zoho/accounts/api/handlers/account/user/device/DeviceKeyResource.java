/*
 * Stores a public key sent by the current device as a user app key-store entry. The create handler
 * checks the current user and the publickey field, then reads the device held in the thread-local
 * CURRENT_USER_DEVICE slot. It writes a record labelled with that device's token under the user's
 * account and user IDs, tagged with the service ID of a fixed service name. Storage errors become
 * a general REST error carrying the underlying error code and message.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceKeyResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(DeviceKeyResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject representation) throws ICRESTException {
		try {
			User user = IAMUtil.getCurrentUser();
			// Rejects the request with U101 before any lookup when no valid user is bound to it.
			if(!IAMUtil.isValid(user)) throw new IAMException(IAMException.IAMErrorCode.U101,IAMException.IAMErrorCode.U101.getDescription());

			String serviceName = "AaaServer";

			Service service = Util.SERVICEAPI.getService(serviceName);

			int appID = service.getServiceId();

			String token= (String)representation.get("publickey");
			if(!IAMUtil.isValid(token)) throw new IAMException(IAMException.IAMErrorCode.IPK001,IAMException.IAMErrorCode.IPK001.getDescription());
			// The key is labelled with the device token, so each device of a user maps to its own
			// key-store entry.
			AccountsProto.Account.User.UserDevice userDevice = (AccountsProto.Account.User.UserDevice)ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
			AccountsProto.Account.User.UserAppKeyStore.Builder userAppKSBldr = AccountsProto.Account.User.UserAppKeyStore.newBuilder()
					.setLabel(userDevice.getDeviceTokenApl())
					.setPublicKey(token)
					.setAppId(appID);
			// Writes the built entry at the URI keyed by the user's account ID, user ID and the
			// same device token used as the label.
			RestProtoUtil.POSTonPUT(Accounts.getUserAppKeyStoreURI(user.getZaid(), user.getZuid(), userDevice.getDeviceTokenApl()), userAppKSBldr.build());
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Error while adding device challenge",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(e.getErrorCodeObj().getErrorCode()).setCustomErrorMessage(e.getMessage());
		}

		// Reached only when the write did not throw; the response carries the success code and
		// message rather than a resource body.
		restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.OPERATION_SUCCESS.getCode())
		.setMessage(IAMStatusCode.StatusCode.OPERATION_SUCCESS.getMessage());
		return new WriteResourceObject(restURI);
	}
}
