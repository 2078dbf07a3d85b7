/*
 * Handles device-based reauthentication over REST in two steps: create sends a push challenge to
 * one user device named by the encrypted token in the URI, and update verifies the user's answer
 * for that device. Both steps resolve the device through
 * DeviceAuthFactor.validateAndGetUserDevice, set the request attribute "mdigest" to the token, and
 * build a DeviceAuthFactor from the body's "devicepref". For any preference other than TOTP,
 * update accepts the answer only when temporary MFA details are cached under the SHA-512 hex of
 * the current API ticket. Failures end in a general ERROR_IN_PROCESS error or in
 * SigninUtil.incrementCaptchaAndThrowError with an invalid-device or invalid-token code.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DeviceReauthResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(DeviceReauthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException 
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// String.valueOf turns a missing identifier into the text "null", which then goes to
		// device validation like any other token.
		String edeviceToken = String.valueOf(uri.getResourceIdentifer());
		User user = IAMUtil.getCurrentUser();
		
		try
		{
			try
			{		
				// When no device comes back, the push is skipped and control falls through to the
				// invalid-device error after this block.
				AccountsProto.Account.User.UserDevice device = DeviceAuthFactor.validateAndGetUserDevice(request, user, edeviceToken);

				if(device != null) 
				{
					// Only devices whose stored mode equals the MFA device-mode value count as the
					// mzadevice reauth mode; any other mode passes null, and
					// ReauthUtil.validateUserReAuthMode judges that for this user.
					AccountsConstants.AuthModes mode = (device.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()) ? AccountsConstants.AuthModes.mzadevice : null; 	
					ReauthUtil.validateUserReAuthMode(mode,user);
					
					// A missing "devicepref" becomes the string "null", and
					// DevicePrefOption.valueOf throws IllegalArgumentException for it or any
					// unknown name; the catch below turns that into the general error.
					String devicePref = String.valueOf(resourceObject.get("devicepref"));
					
					DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user,request);	
					// Exposes the token to later code in this request under the attribute
					// "mdigest".
					request.setAttribute("mdigest", edeviceToken);

					IAMStatusCode.StatusCode code = IAMStatusCode.StatusCode.REAUTH_PUSH_SENT_SUCCESS;
					JSONObject data = factor.generateForReAuthentication();

					// A null result from generateForReAuthentication is not treated as an error
					// here; it falls through to the invalid-device error below, the same end as a
					// missing device.
					if(data != null)
					{
						uri.getRESTRepresentation().addCustomProperty("code", code.getCode()).
								setMessage(code.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.PUSH.SENT"));
						
						return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(data));
					}
				}
			} 
			catch (Exception e) {
				
				// Every exception inside the inner block, including one from mode validation,
				// reaches the client as the same general ERROR_IN_PROCESS error with a localized
				// message; the cause is only logged.
				LOGGER.log(Level.WARNING,"Exception while generating device push",e);
			
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).
						setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			
			// Reached when no device was resolved or no challenge data was produced.
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true, false, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
			return null;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while getting user default signin preference",e);
			// Unlike the other error calls in this file, this one passes whether the user is a
			// client-portal user instead of a fixed false.
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true, Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
			return null;
		}
	}	

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException
	{			
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = IAMUtil.getCurrentUser();

		// A missing "devicepref" becomes "null"; DevicePrefOption.valueOf below runs outside any
		// try block, so an unknown preference leaves this method as an IllegalArgumentException.
		String devicePref = String.valueOf(resourceObject.get("devicepref"));
		
		boolean isValidMfaDetails = false;
		
		// TOTP answers skip the cache check; every other preference needs the temporary MFA
		// details cached under the SHA-512 hex of the current API ticket.
		if(!(AccountsInternalConst.DevicePrefOption.totp == AccountsInternalConst.DevicePrefOption.valueOf(devicePref)))
		{
			MemCacheKey deviceDetailsMemcacheKey = MemCacheConstants.getReauthTempDataKey(CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth()));
			String mfaDetails = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, deviceDetailsMemcacheKey);
			
			if(IAMUtil.isValid(mfaDetails))
			{
				// The raw cache value and its key are stored on the request under attribute names
				// defined in MultiDeviceReAuthResource, even when the JSON checked below lacks the
				// device section.
				request.setAttribute(MultiDeviceReAuthResource.REAUTH_CACHE_VALUE, mfaDetails);
				request.setAttribute(MultiDeviceReAuthResource.REAUTH_CACHE_KEY, deviceDetailsMemcacheKey);
				JSONObject details = new JSONObject(mfaDetails);	
				
				// The entry counts only if it holds a "temp_mfa_details" object containing
				// "device_auth"; getJSONObject throws JSONException when "temp_mfa_details" is
				// present but not an object.
				if(details != null && details.has(MultiDeviceReAuthResource.DETAILS)
						&& details.getJSONObject(MultiDeviceReAuthResource.DETAILS).has(MultiDeviceReAuthResource.DEVICE_AUTH))
				{
					isValidMfaDetails = true;				
				}
			}
			
		}
		
		
		// A non-TOTP preference with no valid cache entry leaves isValidMfaDetails false and goes
		// to the invalid-temp-token error, while TOTP goes straight to verification.
		if(isValidMfaDetails || (AccountsInternalConst.DevicePrefOption.totp == AccountsInternalConst.DevicePrefOption.valueOf(devicePref)))
		{
			try 
			{
				AccountsProto.Account.User.UserDevice device = DeviceAuthFactor.validateAndGetUserDevice(request, user, edeviceToken);

				if(device != null)
				{			
					request.setAttribute("mdigest", edeviceToken);
					DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user,request);

					AccountsInternalConst.AuthType authType  = null;
					// A default sign-in preference equal to device makes verification run as the
					// primary factor; a null preference or any other default runs it as mfa.
					AccountsProto.Account.User.SigninPreference preference = Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()).GET();

					if(preference != null && preference.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue()) 
					{
						authType = AccountsInternalConst.AuthType.primary;
					}
					else
					{
						authType = AccountsInternalConst.AuthType.mfa;
					}

					// The JSON returned by ReauthUtil.verifyAndHandleReauthSession becomes the
					// response body unchanged.
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(ReauthUtil.verifyAndHandleReauthSession(user,factor,authType,request, restURI)));
				}
			} 
			catch (ICRESTException ex) {
				// ICRESTExceptions are rethrown as they are so their own codes reach the client
				// instead of the general error below.
				throw ex;
			}
			catch (Exception e) {

				LOGGER.log(Level.WARNING,"Exception while verifing device",e);

				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).
				setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
		else
		{
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_AUTHTOKEN, IAMStatusCode.StatusCode.INVALID_TOKEN, "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN", true, false, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
			return null;
		}
		
		// Reached only when validateAndGetUserDevice returns null, giving the invalid-device error
		// rather than the invalid-temp-token one above.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true, false, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
		return null;
	}
}
