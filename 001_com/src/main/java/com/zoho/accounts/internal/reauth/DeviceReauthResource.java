/*
 * Drives device-based reauthentication for the signed-in user over REST in two steps. create
 * resolves the device from the encoded token in the URI and checks that the device's mode is
 * allowed for the user's reauthentication. It then has a DeviceAuthFactor send a push and returns
 * the factor's JSON. For preferences other than TOTP, update first requires temporary MFA details
 * with a device_auth entry in the cache, keyed by a hash of the current reauth API ticket; it then
 * rebuilds the factor and hands it to ReauthUtil.verifyAndHandleReauthSession. Both calls first
 * pass the request through DosControllerUtil.validateReauthRequest and store the device token on
 * the request as the mdigest attribute.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.DosControllerUtil;
import com.zoho.accounts.AccountsAuditConstants.SignInFailedRequestType;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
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

/**
 * REST resource for device reauthentication.
 */
public class DeviceReauthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceReauthResource.class.getName());

	/**
	 * Generates a push notification for the given device.
	 *
	 * @param restURI REST URI containing the encoded device token
	 * @param resourceObject request data containing the device preference
	 * @return response containing the push status
	 * @throws ICRESTException if validation or push generation fails
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		// Runs first, ahead of the device lookup and push generation.
		DosControllerUtil.validateReauthRequest(req);
		// Concatenating with an empty string turns a null identifier into the text "null" rather
		// than a null reference, so the lookup below always receives a non-null string.
		String edeviceToken = restURI.getResourceIdentifer() + "";
		User user = IAMUtil.getCurrentUser();
		// Never reassigned, so the failure report below always passes false for this flag.
		boolean isMFAEnabled = false;
		try {
			try {
				AccountsProto.Account.User.UserDevice userDevice = DeviceAuthFactor.validateAndGetUserDevice(req, user, edeviceToken);
				if(userDevice != null) {
					// Only a device registered in the mfa mode maps to mzadevice; any other mode
					// passes null, leaving ReauthUtil.validateUserReAuthMode to judge a null mode
					// for this user.
					AuthModes mode = userDevice.getMode() == DeviceAuthMode.mfa.getIntValue() ? AuthModes.mzadevice : null;
					ReauthUtil.validateUserReAuthMode(mode, user);
					// String.valueOf on a missing key yields "null", and Enum.valueOf throws
					// IllegalArgumentException for any name that is not a constant; the catch
					// below turns that into a general error.
					String devicePref = String.valueOf((Object) resourceObject.get("devicepref"));
					DeviceAuthFactor df = new DeviceAuthFactor(resourceObject, userDevice, DevicePrefOption.valueOf(devicePref), user, req);
					// Stored on the request before the factor generates, so code reading mdigest
					// from the request during generation sees this token.
					req.setAttribute("mdigest", edeviceToken);
					StatusCode statusCode = StatusCode.REAUTH_PUSH_SENT_SUCCESS;
					JSONObject data = df.generateForReAuthentication();
					 // A null result sends no success response; control falls through to the
					 // invalid-device report below, as it does for a null device.
					 if (data != null) {
						restURI.getRESTRepresentation().addCustomProperty("code", statusCode.getCode()).setMessage(statusCode.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.PUSH.SENT"));
						WriteResourceObject writeRO = new WriteResourceObject(restURI);
						return writeRO.setResourceObject(new DefaultResourceObject(data));
					}
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while generating device push", e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			// Reached when the device lookup returns null or the factor returns no data; the
			// failure is reported against the user's zaid and zuid with the invalid-device
			// message.
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true, isMFAEnabled, SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, IdentityProvider.ZOHO);
			return null;
		}
		catch(Exception e) {
			// Unlike the report above, this one passes whether the user is a client-portal user
			// instead of the fixed false flag.
			LOGGER.log(Level.WARNING, "Exception while getting user default signin preference", e);
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true, Util.isClientPortalUser(user), SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, IdentityProvider.ZOHO);
			return null;
		}
	}

	/**
	 * Verifies the device authentication and completes reauthentication.
	 *
	 * @param restURI REST URI of the request
	 * @param edeviceToken encoded device token
	 * @param resourceObject request data containing the device preference
	 * @return response containing the reauthentication session result
	 * @throws ICRESTException if verification fails
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		DosControllerUtil.validateReauthRequest(req);
		User user = IAMUtil.getCurrentUser();
		// The same String.valueOf and Enum.valueOf conversion is repeated below, but here it sits
		// outside any try block, so an unknown preference name throws IllegalArgumentException
		// straight out of update.
		String devicePref = String.valueOf((Object) resourceObject.get("devicepref"));
		boolean isValidMfaDetails = false;
		
		// No need to validate temp MFA details if the user uses TOTP.
		if (DevicePrefOption.totp != DevicePrefOption.valueOf(devicePref))
		{
			// The cache key is the SHA-512 hex of the current reauth API ticket, so temporary
			// details are found only when this ticket hashes to the stored key.
			String mfaKeyString = CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth());
			String mfaDetails = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,MemCacheConstants.getReauthTempDataKey(mfaKeyString));
			
			if(IAMUtil.isValid(mfaDetails))
			{
				// A cached value that is not valid JSON throws from this constructor outside any
				// try block, so it leaves update as that exception rather than as the
				// invalid-token report.
				JSONObject details = new JSONObject(mfaDetails);
				if(details != null && details.has("temp_mfa_details"))
					if(details.getJSONObject("temp_mfa_details").has("device_auth"))
						isValidMfaDetails = true;
			}
		}
		
		// Non-TOTP preferences without a device_auth entry under temp_mfa_details end here with
		// the invalid temporary token message.
		if(!isValidMfaDetails && DevicePrefOption.totp != DevicePrefOption.valueOf(devicePref))
		{
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_AUTHTOKEN, StatusCode.INVALID_TOKEN, "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN", true, false, SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, IdentityProvider.ZOHO);
			return null;
		}
		
		try {
			AccountsProto.Account.User.UserDevice userDevice = DeviceAuthFactor.validateAndGetUserDevice(req, user, edeviceToken);
			if(userDevice != null) {
				req.setAttribute("mdigest", edeviceToken);
				DeviceAuthFactor df = new DeviceAuthFactor(resourceObject, userDevice, DevicePrefOption.valueOf(devicePref), user, req);
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(ReauthUtil.verifyAndHandleReauthSession(user, df, req, restURI)));
			}
		} catch(ICRESTException e) {
			// ICRESTException from the factor or session handling passes through unchanged so its
			// specific error code reaches the client; other exceptions become a general error.
			throw e;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifing device", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached only when the device token resolves to no device.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true, false, SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, IdentityProvider.ZOHO);
		return null;
	}

}
