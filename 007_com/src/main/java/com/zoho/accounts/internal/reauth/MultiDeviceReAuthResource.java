/*
 * Handles reauthentication against all of a user's MZA devices at once as a batch push: create
 * sends one challenge to the devices returned by SignInModes.getMZADevicesData, and update
 * verifies the answer. Both steps check whether
 * AccountsConfiguration.BATCH_PUSH_ENABLED_OPERATIONS lists the REAUTH operation.
 * isValidMFADetails reads the temporary MFA details cached under the SHA-512 hex of the current
 * API ticket and puts the cache key and value on the request; DeviceReauthResource uses the same
 * cache key and the public constants declared here. Errors become ERROR_IN_PROCESS or go through
 * SigninUtil.incrementCaptchaAndThrowError.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MultiDeviceReAuthResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(MultiDeviceReAuthResource.class.getName());
	/**
	 * Field names inside the cached JSON: a valid entry has an object under DETAILS that contains
	 * the key DEVICE_AUTH.
	 */
	public static final String DETAILS = "temp_mfa_details";
	public static final String DEVICE_AUTH = "device_auth";
	public static final String STATUS_KEY = "reauth_status";
	/**
	 * Request attribute names that carry the cache key and the raw cached JSON to later code in
	 * the same request.
	 */
	public static final String REAUTH_CACHE_KEY = "ra_dev_mckey";
	public static final String REAUTH_CACHE_VALUE = "ra_dev_data";
	
	/**
	 * Returns true only when the cache holds an entry for this API ticket whose "temp_mfa_details"
	 * object contains "device_auth"; it stores the key and raw value on the request whenever
	 * IAMUtil.isValid accepts the cached text, even if the check then fails.
	 */
	public static boolean isValidMFADetails(HttpServletRequest request)
	{
		String encryptedAPITicket = CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth());
		
		MemCacheKey cacheKey = MemCacheConstants.getReauthTempDataKey(encryptedAPITicket);
		
		String cacheValue = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, cacheKey);

		if(IAMUtil.isValid(cacheValue))
		{
			request.setAttribute(REAUTH_CACHE_KEY, cacheKey);
			request.setAttribute(REAUTH_CACHE_VALUE, cacheValue);
			
			JSONObject details = new JSONObject(cacheValue);
			return (details != null && details.has(DETAILS) && details.optJSONObject(DETAILS).has(DEVICE_AUTH)); //No I18N
		}
		
		return false;
	}
	
	@Override
    public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException 
    {
		User user = IAMUtil.getCurrentUser();
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		
		AccountsProto.Account.User.UserDevice[] userDevicesArray = null;

		
		// Devices are fetched only when batch push is enabled for REAUTH; otherwise the array
		// stays null for the check below.
		if(AccountsConfiguration.BATCH_PUSH_ENABLED_OPERATIONS.checkCommaSpearatedList(AccountsConstants.UserOperation.REAUTH.getName(), false))
		{
			userDevicesArray = new SignInModes(user, request).getMZADevicesData(user);
		}

		if(IAMUtil.isValidArray(userDevicesArray))
		{
			// Checks that mzadevice is an allowed reauth mode for this user before any push is
			// generated.
			ReauthUtil.validateUserReAuthMode(AccountsConstants.AuthModes.mzadevice, user);
			
			List<AccountsProto.Account.User.UserDevice> userDevices = Arrays.asList(userDevicesArray);
			// A missing "devicepref" becomes the text "null", and the valueOf call below then
			// throws IllegalArgumentException, which the IAMException handler does not catch.
			String devicePref = String.valueOf(resourceObject.get("devicepref"));
			
			try
			{
				IAMStatusCode.StatusCode code = IAMStatusCode.StatusCode.REAUTH_PUSH_SENT_SUCCESS;
				DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, userDevices, AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user,request);

				JSONObject rslt = factor.generateForReAuthentication();

				// A null result is not an error here; control falls through to the invalid-device
				// error after the if block.
				if(rslt != null) 
				{
					uri.getRESTRepresentation().addCustomProperty("code", code.getCode()).
							setMessage(code.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.PUSH.SENT"));
					
					return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(rslt));
				}
			} 
			catch (IAMException e) {
				LOGGER.log(Level.WARNING,"Exception While Generating Device Batch Push Notification", e);
				
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).
						setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}	
		}
		
		
		// Reached when the device array fails the validity check or no challenge data was
		// produced.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,"IAM.SIGNIN.ERROR.INVALID.EDEVICE", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
		return null;
	 }
		
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException 
	{
		User user = IAMUtil.getCurrentUser();
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		
		if(!AccountsConfiguration.BATCH_PUSH_ENABLED_OPERATIONS.checkCommaSpearatedList(AccountsConstants.UserOperation.REAUTH.getName(), false))
		{
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,"IAM.SIGNIN.ERROR.INVALID.EDEVICE", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
		}
		
		// Parsed before the cache check, so a missing or unknown "devicepref" throws
		// IllegalArgumentException from valueOf outside the try block below.
		AccountsInternalConst.DevicePrefOption defaultPreference = AccountsInternalConst.DevicePrefOption.valueOf(String.valueOf(resourceObject.get("devicepref")));
		
		boolean isValidMfaDetails = false;
		
		// Short-circuit: with a TOTP preference isValidMFADetails never runs, so the cache is read
		// and its request attributes set only for other preferences.
		isValidMfaDetails = ((defaultPreference == AccountsInternalConst.DevicePrefOption.totp) || isValidMFADetails(request));
		
		if(!isValidMfaDetails)
		{
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_AUTHTOKEN, IAMStatusCode.StatusCode.INVALID_TOKEN, "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN", true, false, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
		}
		
		try
		{
			// The auth type comes from UserDeviceUtil.getAuthType for the user rather than from
			// the user's default sign-in preference.
			AccountsInternalConst.AuthType authType  = UserDeviceUtil.getAuthType(user);

			// No device list is given to the factor; the cast picks the constructor that takes a
			// List, since a bare null would be ambiguous with the single-device constructor.
			DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, (List<AccountsProto.Account.User.UserDevice>)null, defaultPreference, user,request);

			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(ReauthUtil.verifyAndHandleReauthSession(user,factor,authType,request,restURI)));
		}
		catch (ResourceException e) 
		{
			LOGGER.log(Level.WARNING,"Exception While Getting Authentication Type",e);
				
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).
			setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}	
	}	
}
