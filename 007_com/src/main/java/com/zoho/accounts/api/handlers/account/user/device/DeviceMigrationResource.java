/*
 * Finishes a device's move after an account migration, as a REST update. It reads the current user
 * and the device held in a thread-local, and sets the device back to its earlier auth mode when it
 * is in one of the two migrated modes. It then answers with a success code, the user's previous
 * zuid (decrypted from a stored property), the current zuid and location metadata. Any failure is
 * logged and rethrown as an ICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DeviceMigrationResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(DeviceMigrationResource.class.getName());


	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		
		try {
		
			User user = IAMUtil.getCurrentUser();
			// The device must already be stored under this thread-local key on the current thread;
			// this method only reads it.
			AccountsProto.Account.User.UserDevice current_device = (AccountsProto.Account.User.UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
			
			// Restore the pre-migration auth mode of a device flagged as DC-migrated
			AccountsInternalConst.DeviceAuthMode authMode = current_device.getMode() == AccountsInternalConst.DeviceAuthMode.dcmigrated.getIntValue() ? 
			AccountsInternalConst.DeviceAuthMode.mfa : (current_device.getMode() == AccountsInternalConst.DeviceAuthMode.recovery_dcmigrated.getIntValue() ? AccountsInternalConst.DeviceAuthMode.recovery : null);
			
			// For any other mode, authMode is null and nothing is written, yet the response below
			// still reports success.
			if(authMode != null) {
				// The device is addressed by zaid, zuid and its own device token, and only the
				// mode is set on the sent object.
				RestProtoUtil.PUT(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), current_device.getDeviceTokenApl()), AccountsProto.Account.User.UserDevice.newBuilder().setMode(authMode.getIntValue()).build());
			}
			
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_MIGATION_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICE_MIGATION_SUCCESS.getMessage());

			JSONObject userdetails = new JSONObject();
			
			AccountsProto.Account.User.Properties props = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "user_migrated_zuid"));
			// Without the "user_migrated_zuid" property, old_zuid is left out of the response.
			if(props != null) {
				userdetails.put("old_zuid", CryptoUtil.EARDecrypt(AccountsInternalConst.AccountsEARLabel.CROSSDC_ACCOUNTS_EAR_SECRET_LABEL.getLabel(), props.getPropValue(), false));				
			}
			userdetails.put("new_zuid", user.getZuid());
			userdetails.put("dc_locations", DCLUtil.getLocationMetaDataV2());
			
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(userdetails));
				
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while device migration update ",e);
			// Errors from any step, including the lookups and the decryption, end here and are
			// converted.
			throw Util.getICRESTException(e);
		}
	}
	
}
