/*
 * Handles the REST create and update calls of a mobile OTP flow for the signed-in user. create
 * checks the org SMS policy and the requested otp_type, validates the user's contact mobile
 * through captcha, screen-name or setup checks, sends the code, and returns the string OTPUtil
 * gives back. update takes an identifier and either resends the code or validates a submitted one;
 * for verify_mobile it also marks the current token's device as verified. Both pass the current
 * OAuth token's session unique ID to OTPUtil along with the user and use case, and both report
 * failures as ICRESTException.
 */
package com.zoho.accounts.ssokit.handlers.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.CaptchaUsecases;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.OAuthSuperToken;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class OTPResource extends ICRESTResourceHandler
{
    private static final Logger LOGGER = Logger.getLogger(OTPResource.class.getName());
	/**
	 * Needs a valid current user, else INVALID_OAUTHTOKEN. The body supplies otp_type and, when
	 * captcha applies, cdigest and captcha.
	 */
	@Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
    {
		User currentUser = IAMUtil.getCurrentUser();
		if (Util.isValid(currentUser)) 
        {
        	try 
        	{
        		// This check runs first, so a user whose org forbids SMS operations gets
        		// NO_PERMISSION with SMS_OPERATIONS_NOT_ALLOWED even when otp_type is also bad.
        		if(!IAMUtil.checkOrgPolicy(currentUser, Policy.ALLOW_SMS_OPERATIONS.getName()))
            	{
            		throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
            		.setCustomErrorCode(StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getCode())
            		.setCustomErrorMessage(StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getMessage())
            		.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.OP121"));
            	}
        		// An otp_type that MobileSMSUseCase does not recognise yields null here and ends
        		// in INVALID_OTP_TYPE.
        		MobileSMSUseCase mst = MobileSMSUseCase.getMobileSMSUseCase((String)resourceObject.get("otp_type"));
        		if(mst == null)
        		{
                    throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                    .setCustomErrorCode(StatusCode.INVALID_OTP_TYPE.getCode())
                    .setCustomErrorMessage(StatusCode.INVALID_OTP_TYPE.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        		}
				else
				{
					// The number is the user's stored contact mobile, not one from the body. Its
					// dialing code is turned into the country code that the validator and the
					// sender both need.
					final UserPhone userphone = new UserPhone(currentUser.getContactMobile());
					final String countrycode = SMSUtil.getCountryCode(userphone.getDialingCode());

					final HttpServletRequest request = IAMUtil.getCurrentRequest();
					final MobileNoValidator validator = MobileNoValidator.getInstance(countrycode, userphone.getPhoneNumber(), mst, request, currentUser);
					// Captcha is checked only for user agents that Util reports as
					// captcha-capable. If the check throws an ICRESTException with HIP_REQUIRED or
					// INVALID_HIP, the handler below attaches a fresh captcha digest.
					if (Util.isCaptchaSupportedForSDK(request.getHeader("User-Agent"), false)) 
					{
						validator.doCaptchaCheck(request, (String)resourceObject.get("cdigest"), (String)resourceObject.get("captcha"));
					}
					// Screen-name setup takes precedence over the general setup check. Use cases
					// that are neither skip mobile validation.
					if (mst.isMobileScreenNameSetupCase()) 
					{
						validator.validateMobileScreenName();
					}
					else if (mst.isSetupOperation())
					{
						validator.validateUserMobile();
					}
					// Sending happens only after every check above has passed. The returned string
					// becomes the resource body.
					String eMobile = OTPUtil.sendVerificationCodeForSSOKit(currentUser, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), userphone.getPhoneNumber(), countrycode, mst);
					
					// The success code, the message and a localized text with the login name go on
					// the shared representation, not on the returned object.
					restURI.getRESTRepresentation()
					.addCustomProperty("code",StatusCode.MOBILE_OTP_SENT.getCode())
					.setMessage(StatusCode.MOBILE_OTP_SENT.getMessage())
					.addCustomProperty("localized_message", I18NUtil.getUnencodedMessage("IAM.GENERAL.OTP.SUCCESS", currentUser.getLoginName()));
					
					return new WriteResourceObject(restURI, eMobile);
				}
			} 
			catch (ICRESTException ie) 
			{
                // ICRESTExceptions from the try, including the policy and otp_type ones above, end
                // up here instead of in the general catch. For the two captcha codes, a new digest
                // is generated at the sms captcha level and added as data.cdigest; any other code
                // is rethrown unchanged.
                if(ie.getCustomErrorCode().equals(StatusCode.HIP_REQUIRED.getCode()) || ie.getCustomErrorCode().equals(StatusCode.INVALID_HIP.getCode()))
                {
                    try 
                    {
                        throw ie.addCustomData("data", new JSONObject().put("cdigest", Util.AUTHAPI.generateCAPTCHA(CaptchaUsecases.sms.getLevel())));
                    } 
                    catch (IAMException e) 
                    {
                        // If captcha generation fails, its converted IAMException replaces the
                        // original error.
                        throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
                    }
                }
                throw ie;
            } 
        	catch (Exception e) 
        	{
        		// Any other failure is logged. IAMExceptions that MobileNoValidator can map become
        		// that error under INVALID_FIELD_VALUE, and everything else becomes GENERAL_ERROR.
        		LOGGER.log(Level.WARNING, "@@@@Exception occured while sending SMS", e);
        		if(e instanceof IAMException)
        		{
        			IAMErrorCode ex = ((IAMException)e).getErrorCodeObj();
        			ICRESTException exception = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE,ex);
        			if(exception != null)
        			{
        				throw exception;
        			}
        		}
	            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
	            .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
	            .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
	            .addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
	        }
        }
        else
        {
        	throw new ICRESTException(ICRESTErrorCode.INVALID_OAUTHTOKEN);
        }
    }

    /**
     * The identifier is passed straight to OTPUtil for both paths. is_resend selects a resend;
     * otherwise the body's code is validated against the otp_type.
     */
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException
    {
        User currentUser = IAMUtil.getCurrentUser();
        if(currentUser != null)
        {
        	try 
        	{
        		MobileSMSUseCase mst = MobileSMSUseCase.getMobileSMSUseCase((String)resourceObject.get("otp_type"));
				if (mst != null) 
				{
					if (resourceObject.getBoolean("is_resend")) 
					{
						OTPUtil.resendVerificationCodeForSSOKit(identifier, currentUser, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), mst);
						
						restURI.getRESTRepresentation()
						.addCustomProperty("code",StatusCode.MOBILE_OTP_SENT.getCode())
						.setMessage(StatusCode.MOBILE_OTP_SENT.getMessage())
						.addCustomProperty("localized_message", I18NUtil.getUnencodedMessage("IAM.GENERAL.OTP.SUCCESS"));
						
						return new WriteResourceObject(restURI);
					} 
					else 
					{
						OTPUtil.validateVerificationCodeForSSOKit(identifier, currentUser, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), mst, (String)resourceObject.get("code"));
						// If trusted device case, then set that device as trusted
						switch (mst) 
						{
							case verify_mobile: 
							{
								// The current token is cast to OAuthSuperToken to reach the
								// refresh token that identifies the device to mark as verified.
								OAuthSuperToken oauthToken = (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();
								Util.oAuthInternalAPI.updateDeviceVerificationstatus(oauthToken.getRefreshToken());
								restURI.getRESTRepresentation()
								.addCustomProperty("code",StatusCode.DEVICE_VERIFICATION_SUCCESS.getCode())
								.setMessage(StatusCode.DEVICE_VERIFICATION_SUCCESS.getMessage())
								.addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.REAUTH.APPROVED"));
								return new WriteResourceObject(restURI);
							}
							default:
								break;
						}
					}
				}
				// Reached when otp_type is unrecognised, and also after a successful validation
				// for any use case other than verify_mobile.
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                  .setCustomErrorCode(StatusCode.INVALID_OTP_TYPE.getCode())
                  .setCustomErrorMessage(StatusCode.INVALID_OTP_TYPE.getMessage())
                  .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			} 
        	catch (Exception e) 
        	{
        		// Failures are logged. IAMExceptions that MobileNoValidator maps become that error
        		// under INVALID_IDENTIFIER, and anything else goes through the shared Util
        		// conversion.
        		LOGGER.log(Level.WARNING, "@@@@Exception occured while verifying OTP", e);
        		if(e instanceof IAMException)
        		{
        			IAMErrorCode ex = ((IAMException)e).getErrorCodeObj();
        			ICRESTException exception = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER,ex);
        			if(exception != null)
        			{
        				throw exception;
        			}
        		}
        		throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
        }
        // Reached only when there is no current user.
        throw new ICRESTException(ICRESTErrorCode.INVALID_OAUTHTOKEN);
    }
}
