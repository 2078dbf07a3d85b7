/*
 * Sets up a TOTP authenticator as an enforced MFA mode for the current user. create generates a
 * secret through TOTPAuthFactor and returns its JSON with TOTP_KEY_SENT. update checks the
 * submitted code against an encrypted secret key taken from the path. deleteAll removes the
 * configured mode. Each call builds a new TOTPAuthFactor from the body, the current user and the
 * current request, so this class holds no state between calls. Every exception, including the ones
 * thrown here, is logged at SEVERE and converted by Util.getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.announcement.mfa;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.signin.factors.TOTPAuthFactor;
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

import org.json.JSONObject;

public class EnforcedMfaTOTPResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(EnforcedMfaTOTPResource.class.getName());
    
    @Override
    public WriteResourceObject create (ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try {
            TOTPAuthFactor totpModeConfiguration = new TOTPAuthFactor(resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest());
            JSONObject data = totpModeConfiguration.generateForSecondaryModeConfiguration();
            restURI.getRESTRepresentation()
                   .addCustomProperty("code", IAMStatusCode.StatusCode.TOTP_KEY_SENT.getCode())
                   .setMessage(IAMStatusCode.StatusCode.TOTP_KEY_SENT.getMessage());
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@@Exception during secret key generation : ", e);
            throw Util.getICRESTException(e);
        }
    }
    
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String encryptedSecretKey, ResourceObject resourceObject) throws ICRESTException {
        try {
            TOTPAuthFactor totpModeConfiguration = new TOTPAuthFactor(resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest());
            // The factor reports its outcome as a status code rather than a boolean.
            IAMStatusCode.StatusCode statusCode = totpModeConfiguration.verifyForSecondaryModeConfiguration(encryptedSecretKey);
            // Any status other than TOTP_REGISTRATION_SUCCESS is reported as
            // INVALID_VERIFICATION_CODE on the code field. The specific status returned by the
            // factor is therefore not passed to the caller.
            if (IAMStatusCode.StatusCode.TOTP_REGISTRATION_SUCCESS != statusCode) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setErrorColumn("code").setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.PHONE.INVALID.BACKUP.CODE"));
            }
           
            // On success, the status's own code and message are echoed, together with a localized
            // confirmation.
            restURI.getRESTRepresentation()
               .addCustomProperty("code", statusCode.getCode())
               .setMessage(statusCode.getMessage())
               .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MFA.TOTP.SUCCESS.CONFIGURATION"));
           return new WriteResourceObject(restURI);       
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP register: ", e);
            throw Util.getICRESTException(e);
        }
    }
   
    @Override
    public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
        try {
            // Deletion takes no request body, so the factor is built with a null resource object.
            TOTPAuthFactor totpModeConfiguration = new TOTPAuthFactor(null, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest());
            boolean isDeleted = totpModeConfiguration.deleteSecondaryMode();
            // When deleteSecondaryMode returns false, the request fails as INVALID_IDENTIFIER with
            // the TOTP_NOT_EXISTS status.
            if(!isDeleted) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.TOTP_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.TOTP_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.MOBILE.NOT.EXISTS"));
            }
            uri.getRESTRepresentation()
               .addCustomProperty("code", IAMStatusCode.StatusCode.TOTP_DELETE_SUCCESS.getCode())
               .setMessage(IAMStatusCode.StatusCode.TOTP_DELETE_SUCCESS.getMessage())
               .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.PFA.TOTP.SUCCESS.DELETE.AUTHENTICATOR"));
            // The method either returns true or throws, so a caller never receives false from it.
            return true;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP deletion in preannouncement : ", e);
            // The TOTP_NOT_EXISTS exception thrown above also passes through this catch and is
            // converted before it leaves.
            throw Util.getICRESTException(e);
        }
    }
}
