/*
 * REST handler that registers an email address as a primary sign-in factor in two requests. create
 * builds an EmailAuthFactor from the body's email_id and the current user and request, has it
 * generate a code, and returns the JSON it produced. That JSON's encrypted_data value is the
 * identifier the client passes back to update. update then either checks a submitted code or
 * resends one. Both methods report the outcome through the code, message and localized_message
 * properties of the REST representation, and every failure leaves as an ICRESTException.
 */
package com.zoho.accounts.webclient.handlers.announcement.pfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
import com.zoho.accounts.internal.util.EmailValidator;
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

public class EnforcedPFAEmailResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(EnforcedPFAEmailResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restUri, ResourceObject resourceObject) throws ICRESTException {
        try {
            // The address comes from the body's email_id field, and the same field is read again
            // in the catch so that email-specific errors can name it.
            EmailAuthFactor emailModeConfiguration = new EmailAuthFactor(resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest(),(String) resourceObject.get("email_id"));
            JSONObject data = emailModeConfiguration.generateForPrimaryModeConfiguration();
            // Without an encrypted_data value that IAMUtil.isValid accepts, the client has nothing
            // to send to update, so the request is refused as invalid input. The exception is
            // thrown inside the try, so it is caught below and goes through
            // Util.getICRESTException rather than straight to the caller.
            if(!IAMUtil.isValid(data.optString("encrypted_data"))){
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                        .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
                        .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
            }
            // Success is always reported as EMAIL_SENT_SUCCESS. The generated JSON, including
            // encrypted_data, becomes the response body on the next line.
            restUri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.EMAIL_SENT_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.EMAIL_SENT_SUCCESS.getMessage())
                    .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
            return new WriteResourceObject(restUri).setResourceObject(new DefaultResourceObject(data));
        } catch (Exception e) {
            // Every failure is logged with its stack trace, including the invalid-input exception
            // raised above.
            LOGGER.log(Level.WARNING, "Exception occured while sending user verification code", e);
            // For an IAMException, EmailValidator is asked first for an email-specific error built
            // from the status code, the IAM error code and the address. Only if it returns null is
            // a general error thrown, carrying the IAM code and description.
            if(e instanceof IAMException) {
                IAMException.IAMErrorCode iamErrCode = ((IAMException) e).getErrorCodeObj();
                IAMStatusCode.StatusCode statusCode = IAMStatusCode.getStatusCode((IAMException) e);
                ICRESTException ie = EmailValidator.getICRESTException(statusCode, iamErrCode, (String)resourceObject.get("email_id"));
                if(ie != null) {
                    throw ie;
                }
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(iamErrCode.getErrorCode())
                        .setCustomErrorMessage(iamErrCode.getDescription())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            // Any other exception, including an ICRESTException raised in the try, is converted by
            // Util.getICRESTException.
            throw Util.getICRESTException(e);
        }
    }

    @Override
    public WriteResourceObject update(ICRESTUri restUri, String encryptedData, ResourceObject resourceObject) throws ICRESTException {
        // Whether a code field is present decides the branch. For example, {"code":"123456"}
        // verifies the code, while {} or a null body asks for a resend.
        boolean isVerification = (resourceObject != null && resourceObject.has("code"));
        try {
            // The path identifier is the encrypted_data value returned by create. No address is
            // passed, and the success message reads it back from the factor through getEmail().
            EmailAuthFactor emailModeConfiguration = new EmailAuthFactor(resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest(), null, null, encryptedData);
            StatusCode statusCode = isVerification ? emailModeConfiguration.verifyForPrimaryModeConfiguration() : emailModeConfiguration.resendForPrimaryModeConfiguration();
            // Both success statuses are accepted on either branch. Any other status becomes an
            // invalid-input error, which is caught below like any other exception.
            if(StatusCode.EMAIL_VERIFIED_SUCCESS != statusCode && StatusCode.EMAIL_SENT_SUCCESS != statusCode) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                        .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
                        .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
            }
            // A verified code gets a message naming the address as the updated primary email, and
            // a resend gets the generic code-sent message.
            String i18nMessage = StatusCode.EMAIL_VERIFIED_SUCCESS == statusCode ? I18NUtil.getMessage("IAM.EMAIL.SUCCESS.PRIMARY.UPDATED", emailModeConfiguration.getEmail()) : I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS");
            restUri.getRESTRepresentation().addCustomProperty("code", statusCode.getCode()).setMessage(statusCode.getMessage())
                    .addCustomProperty("localized_message", i18nMessage);
            // update returns no resource body, only the status properties set above.
            return new WriteResourceObject(restUri);
        } catch (Exception e) {
            String logMsg = isVerification ? "Exception occured while verifying user verification code" : "Exception occured while resending user verification code";
            LOGGER.log(Level.WARNING, logMsg, e);
            // Unlike create, there is no IAMException-specific mapping here, so every failure goes
            // through Util.getICRESTException.
            throw Util.getICRESTException(e);
        }
    }
}
