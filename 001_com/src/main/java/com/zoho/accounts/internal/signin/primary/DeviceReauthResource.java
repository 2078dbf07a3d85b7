/*
 * Handles the device step of re-authentication for a signed-in user, as a REST resource whose
 * identifier is an encrypted device token. create asks the device factor to send a push, and
 * update verifies the response through the shared re-auth session handling. Both methods first
 * pass the request through the re-auth DoS check and decrypt the token under the same label. Both
 * then find the user's device by a permalink derived from the decrypted token and put the
 * encrypted token on the request as mdigest. Invalid or unmatched input ends in
 * SigninUtil.incrementCaptchaAndThrowError.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.DosControllerUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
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
    
    /**
     * Starts device re-authentication. Device is accepted only when it is the user's primary way
     * in: either the ticket's primary sign-in mode is DEVICE or the stored default sign-in
     * preference is device. On success it returns the factor's JSON with the push-sent code and
     * localized message. Every other path ends in an invalid-device error call.
     */
    @Override
    public WriteResourceObject create(ICRESTUri uri, ResourceObject representation) throws ICRESTException
    {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        // Called before any decryption or lookup, so the check also covers requests whose token
        // later proves invalid.
        DosControllerUtil.validateReauthRequest(request);
        String edeviceToken = String.valueOf(uri.getResourceIdentifer());
        User user = IAMUtil.getCurrentUser();
        Ticket ticket = null;
        // Only a Ticket carries a primary sign-in mode; for any other User the ticket stays null
        // and the decision rests on the stored preference.
        if (user instanceof Ticket)
        {
            ticket = (Ticket) user;
        }
        String deviceToken = null;
        try
        {
            //check if the device is the primary auth factor of the user
             boolean isUserNameValidate = ticket != null && ticket.getPrimarySignInMode() == AccountsConstants.SignInPrimaryModes.DEVICE;
             // The preference GET is skipped by short-circuit when the ticket already shows
             // DEVICE. An exception from it lands in the outer catch, and control then reaches the
             // final error call.
             if(!isUserNameValidate &&  Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()).GET().getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue())
             {
                 isUserNameValidate = true;
             }
                
            if (isUserNameValidate)
            {
                try{
                    // A decryption failure is reported as an invalid device identifier rather than
                    // as a general error.
                    deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
                }
                catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while decrypting device token request parameter", e);
                    SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true,false, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN);
                    return null;
                }

                try
                {
                    // A token that decrypts but whose permalink matches no device of this user
                    // yields null and falls to the error call after this try.
                    AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),
                            AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
                    if (device != null)
                    {
                        // Any exception from reading devicepref, mapping it to a DevicePrefOption
                        // or building the factor is handled by the catch below.
                        String devicePref = String.valueOf(representation.get("devicepref"));
                        DeviceAuthFactor factor = new DeviceAuthFactor(representation, device, AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user, request);
                        // The encrypted token is placed on the request before the push is
                        // generated, so anything reading the request during generation sees it.
                        request.setAttribute("mdigest", edeviceToken);
                        JSONObject data = factor.generateForReAuthentication();
                        // A null result from the factor is treated like an unknown device and ends
                        // in the invalid-device error call.
                        if (data != null)
                        {
                            uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.REAUTH_PUSH_SENT_SUCCESS.getCode())
                            .setMessage(IAMStatusCode.StatusCode.REAUTH_PUSH_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.PUSH.SENT"));
                            return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(data));
                        }
                    }
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while generating device push", e);
                    // Exceptions from lookup, factor setup or push generation become a general
                    // ERROR_IN_PROCESS error with the localized general message.
                    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
                            .setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
                }
                SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true,false, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN);
                return null;
            }
        }
        catch (Exception e)
        {
            //Exception is logged and ignored
            LOGGER.log(Level.WARNING, "Exception while getting user default signin preference", e);
        }

        // Reached when device is not the user's primary mode, and after any exception logged by
        // the catch above. Unlike the calls inside the try, this one also passes whether the user
        // is a client portal user.
        SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true,false,
                com.zoho.accounts.internal.util.Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN);
        return null;
    }
    
    /**
     * Verifies the device response for re-authentication. For any preference other than totp, it
     * first requires cached temporary MFA details keyed by the SHA-512 hex of the current ticket,
     * and their temp_mfa_details object must contain device_auth. It then decrypts the token,
     * finds the device and returns what ReauthUtil.verifyAndHandleReauthSession yields for a
     * primary-type factor.
     */
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject representation) throws ICRESTException
    {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        DosControllerUtil.validateReauthRequest(request);
        User user = IAMUtil.getCurrentUser();
        String devicePref = String.valueOf(representation.get("devicepref"));
        boolean isValidMfaDetails = false;
        // devicepref is mapped here outside any try, so an exception from that mapping is not
        // converted into an ICRESTException by this method.
        if( AccountsInternalConst.DevicePrefOption.totp != AccountsInternalConst.DevicePrefOption.valueOf(devicePref)) 
        {
        	// validate mfa factor		
            String mfaKeyString = com.adventnet.iam.CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket());
            // An absent or invalid cached value leaves isValidMfaDetails false.
            String mfaDetails = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getReauthTempDataKey(mfaKeyString));
            if(IAMUtil.isValid(mfaDetails))
            {
            	JSONObject details = new JSONObject(mfaDetails);
            	if(details != null && details.has("temp_mfa_details") && details.getJSONObject("temp_mfa_details").has("device_auth"))
            	{
            		isValidMfaDetails = true;
            	}
            }
        }
        // The totp test is repeated because isValidMfaDetails stays false for totp; without it
        // every totp request would be rejected here.
        if( !isValidMfaDetails && AccountsInternalConst.DevicePrefOption.totp != AccountsInternalConst.DevicePrefOption.valueOf(devicePref))
        {
        	 SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_AUTHTOKEN, IAMStatusCode.StatusCode.INVALID_TOKEN, "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN", true,false, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN);
        	 return null;
        }
        //No need captcha validation

        String deviceToken = null;
        try
        {
            // Decryption comes after the MFA check, so a request without cached details gets the
            // invalid-token error before its device token is examined.
            deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while decrypting mobile request paramenter", e);
            SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true,false, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN);
            return null;
        }

        try
        {
          AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),
                    AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
            if(device != null)
            {
                request.setAttribute("mdigest", edeviceToken);
                DeviceAuthFactor factor = new DeviceAuthFactor(representation, device, AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user, request);
                return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(com.zoho.accounts.internal.reauth.ReauthUtil.verifyAndHandleReauthSession(user, factor, AccountsInternalConst.AuthType.primary, request, restURI)));
            }
        }
        catch (ICRESTException ex)
        {
            // ICRESTExceptions from verification keep their own code; only other exceptions become
            // the general error below.
            throw ex;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while verifing device", e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
        // Reached when the decrypted token matches no device of this user.
        SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true,false, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN);
        return null;
    }
}
