/*
 * Serves both halves of a push-based device check in primary account recovery: create sends a push
 * to one of the recovering user's registered devices, and update verifies that device's reply.
 * Both take the device token, which arrives encrypted as the URI identifier, and decrypt it. They
 * then look the device up under the thread-local "user", store an encrypted digest of the token as
 * the request attribute "mdigest", and hand a DeviceAuthFactor built for push to RecoveryUtil.
 * Update only proceeds when the thread-local "ar_data" map already holds that digest as a key.
 */
package com.zoho.accounts.internal.recovery.primary;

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

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DeviceRecoveryAuthResource extends ICRESTResourceHandler{
	
	private static final Logger LOGGER =Logger.getLogger(DeviceRecoveryAuthResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// The identifier arrives encrypted and is only usable after EARDecrypt succeeds below.
		String edeviceToken = (String) restURI.getResourceIdentifer();
		DeviceAuthFactor factor = null;
		
		try {
			String deviceToken = null;
			try{
				// A decryption failure is reported as an invalid device identifier with the
				// invalid-device message rather than as a general error.
				deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, false);
			}catch(Exception e){
				LOGGER.log(Level.SEVERE,"Exception while decrypting device token",e);
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData(
						"localized_message", I18NUtil.getMessage( "IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}
			
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			
			// The device record is keyed by a permalink derived from the decrypted token and
			// scoped to the current user's zaid and zuid; a null result means the token matches no
			// device of this user.
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if(device == null) {//If device is null, then its invalid identifier
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage( "IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}
			
			HttpServletRequest request = IAMUtil.getCurrentRequest();		
			// Puts the encrypted digest of the token on the request for the factor to use; update
			// recomputes the same digest and looks it up in ar_data.
			request.setAttribute("mdigest",CryptoUtil.EAREncrypt("accounts.ear.secret.label", deviceToken, true));	
			
			// The push preference option is fixed here for every request.
			factor = new DeviceAuthFactor(resourceObject, device,
					AccountsInternalConst.DevicePrefOption.push, user, request);
			
			// On success the response body is the JSON from generateAuthentication, tagged with
			// the push-sent status code and localized message.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.generateAuthentication(AccountsInternalConst.AuthType.primary, factor, restURI, IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS,I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.PUSH.SENT"))));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while generation push",e);
			// If the failure happened before the factor was built, an empty DeviceAuthFactor is
			// passed instead, so handleException never receives null.
			factor = (factor != null) ? factor : new DeviceAuthFactor();
			// The true flag marks the send path; update passes false.
			throw RecoveryUtil.handleException( e, factor, AccountsInternalConst.AuthType.primary, true);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException {
		
		// ar_data holds recovery state for the current request; without it the call is rejected as
		// an invalid temporary token before any decryption.
		HashMap<String, String> details = (HashMap<String, String>) ThreadLocalObjects
		.getThreadLocal("ar_data");
		DeviceAuthFactor factor = null;
		try {
			if(details==null){			
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
			}
			String deviceToken = null;
			try{
				deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, false);
			}catch(Exception e){
				LOGGER.log(Level.WARNING,"Exception while decrypting device token paramenter",e);
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData(
						"localized_message", I18NUtil.getMessage( "IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}
			
			// This digest serves both as the ar_data key checked below and as the mdigest request
			// attribute, so it must be computed the same way as in create.
			String mdigest = CryptoUtil.EAREncrypt("accounts.ear.secret.label", deviceToken, true);
			// A token that decrypts but whose digest is absent from ar_data is treated as an
			// invalid temporary token, not as an invalid device.
			if(!details.containsKey(mdigest)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
			}
			
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if(device == null) {//If device is null, then its invalid identifier
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage( "IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}
			
			HttpServletRequest request = IAMUtil.getCurrentRequest();		
			request.setAttribute("mdigest", mdigest);	
			
			factor = new DeviceAuthFactor(resourceObject, device,
					AccountsInternalConst.DevicePrefOption.push, user, request);
			
			// Verification and the resulting response are left to RecoveryUtil.verifyAndHandle,
			// using the same factor setup as create.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.verifyAndHandle(user, AccountsInternalConst.AuthType.primary, factor, request, restURI)));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while verifing device",e);
			factor = (factor != null) ? factor : new DeviceAuthFactor();
			throw RecoveryUtil.handleException( e, factor, AccountsInternalConst.AuthType.primary, false);
		}
	}
}
