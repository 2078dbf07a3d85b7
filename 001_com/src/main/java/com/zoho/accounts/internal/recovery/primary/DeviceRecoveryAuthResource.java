/*
 * Handles device-push primary authentication for account recovery. create decrypts the encrypted
 * device token from the resource identifier, finds this user's device through a permalink computed
 * from the plain token, and asks RecoveryUtil to start push authentication. update first requires
 * that the same encrypted token be a key in the thread-local "ar_data" map, then repeats the
 * lookup and has RecoveryUtil verify the submitted data. Both methods read the user from the
 * thread-local "user" slot and set the encrypted token as the "mdigest" request attribute before
 * the DeviceAuthFactor is built. Every failure is logged and converted by
 * RecoveryUtil.handleException.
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

public class DeviceRecoveryAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(DeviceRecoveryAuthResource.class.getName());
	@Override
	public WriteResourceObject create(ICRESTUri restURI,ResourceObject resourceObject) throws ICRESTException {		
		// The identifier arrives encrypted; this encrypted form, not the decrypted token, is what
		// is later stored as "mdigest".
		String edeviceToken = (String)restURI.getResourceIdentifer();	
		// Declared outside the try so the catch block can hand a factor that was already built to
		// handleException.
		DeviceAuthFactor factor = null;
		try {		
			//EAR decryption
			String deviceToken = null;
			try 
			{
				// A decryption failure becomes an INVALID_IDENTIFIER error with INVALID_INPUT
				// codes. That error is thrown inside the outer try, so it still passes through
				// handleException.
				deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while decrypting device token", e);
				
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}		
			
			User user = (User) ThreadLocalObjects.getThreadLocal("user");		
			// The device lookup is scoped to this user's zaid and zuid, using the permalink
			// computed from the decrypted token as the device key.
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI( user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();		
			
			// An unknown device produces the same error and message as a token that failed to
			// decrypt.
			if (device == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			request.setAttribute("mdigest", edeviceToken);
			// The preference option is fixed to push, so this resource only starts push-based
			// device authentication.
			factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.push, user, request);
			// The response body is whatever generateAuthentication builds for the primary auth
			// type, with the push-sent status code and localized message.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.generateAuthentication(AccountsInternalConst.AuthType.primary, factor, restURI, IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS, I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.PUSH.SENT"))));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while generation push", e);
			// If the failure came before the factor was built, an empty DeviceAuthFactor is passed
			// so handleException never gets null.
			factor = factor != null ? factor : new DeviceAuthFactor();
			// create passes true as the last argument, while update passes false.
			throw RecoveryUtil.handleException(e,factor,AccountsInternalConst.AuthType.primary,true);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException {
		
		HashMap<String,String> details = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
		DeviceAuthFactor factor = null;
		try {
			// Precondition: update only proceeds when the encrypted token is already a key in
			// "ar_data". A missing map or a missing key fails with INVALID_TOKEN and the
			// temp-token message before any decryption happens.
			if(details==null || !details.containsKey(edeviceToken))
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
			}

			//EAR decryption
			String deviceToken = null;
			try 
			{
				deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while decrypting device token paramenter", e);
				
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}		
			
			User user = (User) ThreadLocalObjects.getThreadLocal("user");		
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI( user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();		
			
			if (device == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
			}

			HttpServletRequest request = IAMUtil.getCurrentRequest();
			request.setAttribute("mdigest", edeviceToken);
			factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.push, user, request);
			
			// The submitted resourceObject, wrapped in the factor, is checked by verifyAndHandle,
			// and its result becomes the response body.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.verifyAndHandle(user, AccountsInternalConst.AuthType.primary, factor, request, restURI)));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifing device", e);
			factor = factor != null ? factor : new DeviceAuthFactor();
			// The false flag here differs from create's true, so changing either call changes how
			// the two steps report errors.
			throw RecoveryUtil.handleException(e,factor,AccountsInternalConst.AuthType.primary,false);
		}
	}	
}
