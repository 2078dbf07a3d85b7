/*
 * Handles REST calls on the current user's MFA devices: listing every device, making one device
 * the primary authenticator under the MYZOHO_APP preference, and deleting one. Each call acts on
 * the user from IAMUtil.getCurrentUser(), and update and delete log unexpected failures before
 * converting them through Util.getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.account.user.mfa;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MFADeviceResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(MFADeviceResource.class.getName());

	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
		// Arrays.asList wraps the returned device array as a fixed-size list, and restURI is not
		// used to filter it.
		return Arrays.asList(WebClientUtil.fetchAllDeviceDetails());
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI,String encryptedDeviceToken,ResourceObject resourceObject) throws ICRESTException {
		try{
			// The identifier from the URI is treated as an encrypted device token.
			if(MfaICRESTUtil.makePrimary(encryptedDeviceToken, AccountsConstants.MFAPreference.MYZOHO_APP, IAMUtil.getCurrentUser())){
				// On success, the code, message and localized text are written onto the request's
				// own representation, which the WriteResourceObject then wraps.
				restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_PRIMARY_CHANGE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICE_PRIMARY_CHANGE_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MFA.DEVICE.SUCCESS.PRIMARY.CHANGE"));
				return new WriteResourceObject(restURI);
			}
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@Exception occured while decryting the device token: ",e);
			throw Util.getICRESTException(e);
		}

		// This is reached only when makePrimary returns false without throwing.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));

	}

	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		try {
			return DeviceAuthFactor.deleteOneAuthMode(IAMUtil.getCurrentUser(), identifier);
		} catch (ICRESTException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@Exception during device deleting : ",e);
			throw Util.getICRESTException(e);
		}
	}

}
