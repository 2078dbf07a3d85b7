/*
 * Handles the mobile-number step of secondary sign-in over REST: the resource identifier is an
 * encrypted mobile number that is decrypted and looked up among the current user's mobiles.
 * `create` sends an OTP to that number. `update` either verifies a submitted code, after a captcha
 * check, or sends the OTP again. Both methods read the request from `IAMUtil` and the user from
 * the thread-local "user" slot. Both build a `MobileAuthFactor` from the request body, the matched
 * `UserMobile` and that user.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.Util;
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

import org.json.JSONObject;

/**
 * Only `create` and `update` are overridden; results go back either as a `WriteResourceObject` or
 * as custom properties on the URI's REST representation.
 */
public class MobileSecAuthResource extends ICRESTResourceHandler {
    
    private static final Logger LOGGER = Logger.getLogger(MobileSecAuthResource.class.getName());
    
    /**
     * Starts OTP delivery; on success it returns the JSON from
     * `generateForSecondaryAuthentication` as the resource body.
     */
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
    {
        // `String.valueOf` turns a null identifier into the text "null", which then fails
        // decryption instead of raising a NullPointerException here.
        String emobile = String.valueOf(restURI.getResourceIdentifer());
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = (User) ThreadLocalObjects.getThreadLocal("user");
        String mobile;
        try
        {
            mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, false);
        }
        catch(Exception e)
        {
            LOGGER.log (Level.WARNING,"Exception while decrypting mobile request parameter", e);
            // A value that cannot be decrypted is reported the same way as an unknown number:
            // invalid identifier with the invalid-mobile message. This step also goes through the
            // captcha-counting path.
            SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EMOBILE", Util.isClientPortalUser(user));
            return null;
        }
        
        try
        {
            // The lookup is scoped by the user's `zaid` and `zuid`, so a decrypted number only
            // matches mobiles registered to this user.
            UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).GET();
            if(um != null)
            {
                MobileAuthFactor factor = new MobileAuthFactor(resourceObject, um, user, request);
                JSONObject evcid = factor.generateForSecondaryAuthentication();
                // A null result from generation falls through to the invalid-identifier error at
                // the end, just as an unmatched mobile does.
                if(evcid != null)
                {
                    restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.SIGNIN_OTP_SENT_SUCCESS.getCode())
                                                    .setMessage(StatusCode.SIGNIN_OTP_SENT_SUCCESS.getMessage())
                                                    .addCustomProperty("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.SUCCESS.OTP.SENT"));
    
                    return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(evcid));   
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Exception while generating OTP",e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
            .setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
        }
    
        // This is reached when no mobile matched or no OTP payload was produced. The `return null`
        // only runs if this call returns normally.
        SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EMOBILE", Util.isClientPortalUser(user));
        return null;
    }
    
    /**
     * `emobile` arrives as a parameter here instead of being read from the URI, but it is
     * decrypted with the same label and flag as in `create`.
     */
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String emobile,ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = (User) ThreadLocalObjects.getThreadLocal("user");
        
        try {
            // Decryption sits inside the try, so a bad identifier here ends in the general error
            // below, not the invalid-identifier error that `create` gives.
            String mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, false);
            UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).GET();
            if(um != null) {
                // The presence of a "code" field picks the branch: with it the request verifies,
                // without it the OTP is sent again.
                if(resourceObject.has("code")) {
                    // The captcha check runs before any verification. A non-null status stops the
                    // request, so a code is not checked while a captcha is pending or wrong.
                    StatusCode code = SigninUtil.checkCaptcha(request, user);
                    if(code != null) {
                        // `HIP_REQUIRED` maps to the "captcha required" message; any other
                        // non-null status maps to "captcha invalid".
                        String i18nKey = code == StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
                        SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey, Util.isClientPortalUser(user));
                        return null;
                    }
                    MobileAuthFactor factor = new MobileAuthFactor(resourceObject, um, user, request);
                    // Verification and session handling are delegated with auth type `mfa`;
                    // whatever that returns becomes the response body.
                    return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.mfa, factor, IAMUtil.getCurrentRequest(), restURI)));
                }
                // This resend path repeats the generation and success response used in `create`.
                MobileAuthFactor factor = new MobileAuthFactor(resourceObject, um, user, request);
                JSONObject evcid = factor.generateForSecondaryAuthentication();
                if(evcid != null) {
                    restURI.getRESTRepresentation().addCustomProperty("code",  StatusCode.SIGNIN_OTP_SENT_SUCCESS.getCode())
                                                    .setMessage(StatusCode.SIGNIN_OTP_SENT_SUCCESS.getMessage())
                                                    .addCustomProperty("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.SUCCESS.OTP.SENT"));
                    return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(evcid));
                }
            }
        } catch(ICRESTException e) {
            throw e;
        } catch(Exception e) {
            LOGGER.log(Level.WARNING,"Exception while verifying OTP",e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
                                        .setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message",com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
        }
        
        // This is reached when the mobile is not found, or when resending produced no payload.
        SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EMOBILE", Util.isClientPortalUser(user));
        
        return null;
    }
}
