/*
 * REST handler that registers a mobile number as a primary sign-in factor in two requests. create
 * lets MobileAuthFactor read the number from the request body, send an OTP, and return JSON whose
 * encrypted_data value identifies the pending setup. update receives that value as its path
 * identifier. It verifies the OTP when the body has a code field, and otherwise resends it.
 * Outcomes are reported through the code, message and localized_message properties on the REST
 * representation, and every failure is turned into an ICRESTException.
 */
package com.zoho.accounts.webclient.handlers.announcement.pfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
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

public class EnforcedPFAMobileResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(EnforcedPFAMobileResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try {
            // Unlike the email handler, no number is passed in. The factor takes whatever it needs
            // from resourceObject along with the current user and request.
            MobileAuthFactor mobileAuthFactor = new MobileAuthFactor(resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest());
            JSONObject data = mobileAuthFactor.generateForPrimaryModeConfiguration();
            // A missing or invalid encrypted_data would leave update without an identifier, so the
            // request is refused. This exception is caught below and converted by
            // Util.getICRESTException.
            if(!IAMUtil.isValid(data.optString("encrypted_data"))){
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                        .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
                        .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
            }
            // Success is reported as MOBILE_OTP_SENT, and the factor's JSON is returned as the
            // body.
            restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode()).setMessage(StatusCode.MOBILE_OTP_SENT.getMessage())
                    .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while sending user verification code", e);
            // For an IAMException, MobileNoValidator may supply a number-specific
            // INVALID_FIELD_VALUE error. If it returns null, a general error carries the IAM error
            // code and description instead.
            if(e instanceof IAMException) {
                IAMException.IAMErrorCode errorCode = ((IAMException) e).getErrorCodeObj();
                ICRESTException ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, errorCode);
                if(ie != null) {
                    throw ie;
                }
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(errorCode.getErrorCode())
                        .setCustomErrorMessage(errorCode.getDescription())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            // Exceptions that are not IAMExceptions, including ICRESTExceptions raised in the try,
            // go through Util.getICRESTException.
            throw Util.getICRESTException(e);
        }
    }

    @Override
    public WriteResourceObject update(ICRESTUri restURI, String encryptedMobile, ResourceObject resourceObject) throws ICRESTException {
        // A body containing code means verify, and a null body or one without code means resend.
        boolean isVerification = (resourceObject != null && resourceObject.has("code"));
        try {
            // Here the encrypted value from the path is passed in its own constructor position,
            // between the user and the request.
            MobileAuthFactor mobileAuthFactor = new MobileAuthFactor(resourceObject, IAMUtil.getCurrentUser(), encryptedMobile, IAMUtil.getCurrentRequest());
            StatusCode statusCode = null;
            statusCode = isVerification ? mobileAuthFactor.verifyForPrimaryModeConfiguration() : mobileAuthFactor.resendForPrimaryModeConfiguration();
            // Either MOBILE_SCREENNAME_CONFIGURED or MOBILE_OTP_SENT counts as success on both
            // branches. Any other status is reported as an invalid verification code against the
            // code column, even on the resend branch.
            if(StatusCode.MOBILE_SCREENNAME_CONFIGURED != statusCode && StatusCode.MOBILE_OTP_SENT != statusCode){
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setErrorColumn("code")
                        .setCustomErrorCode(StatusCode.INVALID_VERIFICATION_CODE.getCode())
                        .setCustomErrorMessage(StatusCode.INVALID_VERIFICATION_CODE.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.INVALID.BACKUP.CODE"));
            }
            // A configured number gets the configuration success message, and a resend gets the
            // generic OTP-sent message.
            String i18nMessage = StatusCode.MOBILE_SCREENNAME_CONFIGURED == statusCode ? I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.SUCCESS.SCREENNAME.CONFIGURATION") : I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS");
            restURI.getRESTRepresentation().addCustomProperty("code", statusCode.getCode()).setMessage(statusCode.getMessage())
                    .addCustomProperty("localized_message", i18nMessage);
            return new WriteResourceObject(restURI);
        } catch (Exception e) {
            String logMsg = isVerification ? "Exception occured while verifying user verification code" : "Exception occured while resending user verification code";
            LOGGER.log(Level.WARNING, logMsg, e);
            // Every failure, including the invalid-code exception above, is logged and converted
            // by Util.getICRESTException without any mobile-specific mapping.
            throw Util.getICRESTException(e);
        }
    }
}
