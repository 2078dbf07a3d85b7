/*
 * Handles primary OTP sign-in as a REST resource whose identifier is an encrypted login ID, either
 * an email address or a mobile number. create sends an OTP and update verifies it. Both take the
 * user from the thread-local "user" slot and decrypt the identifier. They build an EmailAuthFactor
 * when the ID is a valid email address the user owns, or a MobileAuthFactor when the user has that
 * mobile. Only update checks captcha, and only create cross-checks the email against the sign-in
 * digest. A failed decryption or an ID the user does not own ends in an invalid OTP identifier
 * error that carries the user's support email and client-portal flag.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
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
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Represents OTP resource.
 *
 */
public class OTPAuthResource extends ICRESTResourceHandler
{
    private static final Logger LOGGER = Logger.getLogger(OTPAuthResource.class.getName());
    
    /**
     * Sends an OTP to the decrypted login ID and returns the factor's JSON with the OTP-sent code
     * and localized message. A null JSON, or an ID the user does not own, falls through to the
     * invalid-identifier error at the end.
     */
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject representation) throws ICRESTException
    {
        User user = (User) ThreadLocalObjects.getThreadLocal("user");
        String eLoginId = String.valueOf(restURI.getResourceIdentifer());
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        // Fetched before decryption because every invalid-identifier error call below passes it.
        String supportEmail = Util.getSupportEmailId(user);
        String loginId = null;
        try
        {
            // A decryption failure is reported as an invalid OTP identifier rather than as a
            // general error.
            loginId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eLoginId, false);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
            SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), supportEmail);
            return null;
        }
        
        try
        {
            AuthFactor factor = null;
            if (IAMUtil.isValidEmailId(loginId))
            {
                // The digest request parameter is decrypted and split on colons, and the fourth
                // field gives the identifier type. For example, a digest that decrypts to a:b:c:d
                // gives data.length 4 and identifier d. One with three fields gives null and skips
                // the check below.
                String decDigest = CryptoUtil.EARDecrypt("accounts.ear.secret.label",request.getParameter("digest"), false);
                String[] data = decDigest.split(":");
                String identifier = data.length >= 4 ? data[3] : null;
                if (identifier != null
                        && AccountsInternalConst.SigninIdentifierType.findIdententifierType(identifier) == AccountsInternalConst.SigninIdentifierType.USERNAME)
                {
                    String emailId = (String) representation.get("email_id");
                    if (!IAMUtil.isValidEmailId(emailId))
                    {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
                                .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.ENTER.VALID.EMAIL"));
                    }
                    if (!loginId.equals(emailId))
                    {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                                .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
                                .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                                .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.MAILID.MISMATCHING"));
                    }
                }
                
                // If the email does not belong to this user, factor stays null and the request
                // ends in the invalid-identifier error.
                UserEmail userEmail = user.getEmail(loginId);
                if (userEmail != null)
                {
                    factor = new EmailAuthFactor(representation, user, request, loginId);
                }
            }
            else
            {
                // Any ID that is not a valid email address is treated as a mobile number and
                // looked up among the user's mobiles.
                AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), loginId).GET();
                if (um != null)
                {
                    factor = new MobileAuthFactor(representation, um, user, request);
                }
            }
            
            if (factor != null)
            {
                JSONObject eVCID = factor.generateForPrimaryAuthentication();
                if (eVCID != null)
                {
                    restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS.getCode())
                            .setMessage(IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS.getMessage())
                            .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));
                    return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(eVCID));
                }
            }
        }
        catch (ICRESTException ex)
        {
            // ICRESTExceptions, such as those from the email checks above, are logged and rethrown
            // unchanged.
            LOGGER.log(Level.WARNING, "Exception while checking login ID", ex);
            throw ex;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while generating OTP", e);
            // An IAMException with code AS115 is reported with its own error code and description
            // and the mail-send-limit message. Any other exception becomes ERROR_IN_PROCESS with
            // the general message.
            if (e instanceof IAMException
                    && IAMException.IAMErrorCode.AS115.getErrorCode().equals(((IAMException) e).getErrorCode()))
            {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(((IAMException) e).getErrorCodeObj().getErrorCode())
                        .setCustomErrorMessage(((IAMException) e).getErrorCodeObj().getDescription())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.MAIL.SEND.LIMIT.EXCEEDED"));
            }
            else
            {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
                        .setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }
        // Reached when the user owns no matching email or mobile, or when the factor returned no
        // JSON.
        SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), supportEmail);
        return null;
    }
    
    /**
     * Verifies the OTP submitted for the decrypted login ID. It returns the result of
     * SigninUtil.verifyAndHandleNewSession for a primary-type factor. Unlike create, it checks
     * captcha first and does not compare the ID against the digest.
     */
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String emobile, ResourceObject representation) throws ICRESTException
    {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = (User)ThreadLocalObjects.getThreadLocal("user");
        String supportEmail = Util.getSupportEmailId(user);
        String loginId = null;
        try
        {
            loginId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, false);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
            SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), supportEmail);
            return null;
        }
        
        try
        {
            // A null code lets verification proceed. HIP_REQUIRED selects the captcha-required
            // message and any other code the captcha-invalid one, and the code itself is passed as
            // the status.
            IAMStatusCode.StatusCode code = SigninUtil.checkCaptcha(request, user);
            if (code != null)
            {
                String i18nKey = code == IAMStatusCode.StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
                SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey, com.zoho.accounts.internal.util.Util.isClientPortalUser(user));
                return null;
            }

            AuthFactor factor = null;
            // Factor choice matches create: an email the user owns gives an EmailAuthFactor, and
            // anything that is not a valid email is tried as one of the user's mobiles.
            if (IAMUtil.isValidEmailId(loginId))
            {
                UserEmail userEmail = user.getEmail(loginId);
                if (userEmail != null)
                {
                    factor = new EmailAuthFactor(representation, user, request, loginId);
                }
            }
            else
            {
                // Here the mobile is fetched through RestProtoUtil.GET and cast, whereas create
                // calls GET on the URI directly.
                AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), loginId));
                if (um != null)
                {
                    factor = new MobileAuthFactor(representation, um, user, request);
                }
            }
            if (factor != null)
            {
                return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.primary, factor, request, restURI)));
            }
        }
        catch (ICRESTException e)
        {
            // ICRESTExceptions pass through unchanged and, unlike in create, without being logged.
            throw e;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while verifying OTP", e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
        // Reached when the login ID matches no email or mobile of this user.
        SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), supportEmail);
        return null;
    }
}
