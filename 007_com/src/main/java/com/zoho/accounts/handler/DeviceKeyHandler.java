/*
 * Keeps a user's app key store entry, addressed by a device's DeviceTokenApl value, in line with
 * device changes. An update relabels the entry found under the old token with the new token. A
 * delete removes the entry for the deleted device's token. IAMException from these REST calls is
 * logged as a warning and not rethrown, while other exceptions propagate.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;

public class DeviceKeyHandler {
	
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(DeviceKeyHandler.class.getName());

	public static void updateDeviceKey(HandlerInfo handlerInfo) throws Exception {
		
		AccountsDataObject.IAMUserDevice newdevice = new AccountsDataObject.IAMUserDevice(handlerInfo.getRow());
		// The old message supplies the zaid, zuid and previous token that locate the existing key
		// entry.
		AccountsProto.Account.User.UserDevice od = (AccountsProto.Account.User.UserDevice) handlerInfo.getOldMessage();
		
		try {
			Accounts.UserAppKeyStoreURI deviceKeyURI = Accounts.getUserAppKeyStoreURI(od.getParent().getZaid(), od.getParent().getZuid(), od.getDeviceTokenApl());
			// Writes only when an entry exists under the old token, and sets its label to the new
			// token.
			if(RestProtoUtil.GET(deviceKeyURI) != null) {
				deviceKeyURI = Accounts.getUserAppKeyStoreURI(od.getParent().getZaid(), od.getParent().getZuid(), od.getDeviceTokenApl());
				RestProtoUtil.PUT(deviceKeyURI, AccountsProto.Account.User.UserAppKeyStore.newBuilder().setLabel(newdevice.getDeviceTokenApl()).build()
						);
			}
		}
		catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception occured while updating device key", e);
		}
	}

	public static void deleteDeviceKey(HandlerInfo handlerInfo) throws Exception  {
		
		AccountsProto.Account.User.UserDevice ud = (AccountsProto.Account.User.UserDevice) handlerInfo.getMessage();
		try {
			RestProtoUtil.DELETE(Accounts.getUserAppKeyStoreURI(ud.getParent().getZaid(), ud.getParent().getZuid(), ud.getDeviceTokenApl()));
		}
		catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception occured while deleting device key", e);
		}
	}
}
