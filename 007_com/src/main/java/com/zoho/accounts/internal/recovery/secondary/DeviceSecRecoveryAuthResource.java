/*
 * Sends a push to a registered device for secondary recovery (create) and verifies the device's
 * answer (update). Both methods decrypt the device token from the request, look up the matching
 * device of the user held in the thread-local "user" slot, store the token re-encrypted as the
 * request attribute "mdigest", and build a DeviceAuthFactor with the requested device preference.
 * create passes the factor to RecoveryUtil.generateAuthentication and update passes it to
 * RecoveryUtil.verifyAndHandle. Any failure in either method goes through
 * RecoveryUtil.handleException, with the last flag true for create and false for update.
 */
package com.zoho.accounts.internal.recovery.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DeviceSecRecoveryAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceSecRecoveryAuthResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI,ResourceObject resourceObject) throws ICRESTException{
		// Declared outside the try so the catch block can hand whatever factor was built to
		// handleException; it stays null when failure comes before construction.
		DeviceAuthFactor factor = null;
		try {
			String deviceToken = null;
			// The encrypted token is the URI's resource identifier; String.valueOf turns a null
			// identifier into the text "null", which then goes through decryption like any other
			// value.
			String edeviceToken = String.valueOf(restURI.getResourceIdentifer());
			try {
				// A decryption failure becomes INVALID_IDENTIFIER with the INVALID_INPUT codes,
				// but the outer catch still receives it and rethrows through handleException.
				deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, false);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}
			// A missing thread-local user makes getZaid throw, and the outer catch handles that
			// like any other failure.
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			// The lookup key is the perma link computed from the decrypted token, scoped to this
			// user's zaid and zuid, so a token for another account's device yields null and the
			// request is rejected.
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if (device == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			request.setAttribute("mdigest", CryptoUtil.EAREncrypt("accounts.ear.secret.label", deviceToken, true));
			
			// A missing "devicepref" becomes "null", and DevicePrefOption.valueOf throws
			// IllegalArgumentException for any name that is not a constant, which ends in the
			// catch block.
			String devicePref = String.valueOf(resourceObject.get("devicepref"));
			factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user, request);
			
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(
					RecoveryUtil.generateAuthentication(AccountsInternalConst.AuthType.mfa, factor, restURI, IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS, I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.PUSH.SENT"))));
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating device push", e);
			// A no-argument factor is substituted when failure came before construction, so
			// handleException is never given null.
			factor = factor != null ? factor : new DeviceAuthFactor();
			throw RecoveryUtil.handleException(e, factor, AccountsInternalConst.AuthType.mfa, true);
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException {
		DeviceAuthFactor factor = null;
		try {
			String deviceToken = null;
			try {
				deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, false);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			// The preference is read here, but it is converted to the enum only when the factor is
			// built, after the device check.
			String devicePref = String.valueOf(resourceObject.get("devicepref"));
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if (device == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user, request);
			// In update the factor is built before "mdigest" is set, whereas create sets the
			// attribute first.
			request.setAttribute("mdigest", CryptoUtil.EAREncrypt("accounts.ear.secret.label", deviceToken, true));
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(
					RecoveryUtil.verifyAndHandle(user, AccountsInternalConst.AuthType.mfa, factor, request, restURI)));
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifing Device", e);
			factor = factor != null ? factor : new DeviceAuthFactor();
			throw RecoveryUtil.handleException(e, factor, AccountsInternalConst.AuthType.mfa, false);
		}
	}
}
