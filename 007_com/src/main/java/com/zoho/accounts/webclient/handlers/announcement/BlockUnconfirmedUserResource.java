/*
 * Routes an identifier request to either an email path or a mobile path, choosing by which kind of
 * identifier is valid. create reads the email_id and mobile fields from the request body. update
 * first decrypts the path value with the EAR label and then checks what the plain identifier is. A
 * valid email is handed to a new EmailResource, and a valid phone number goes to
 * EmailMobileICRESTUtil together with the current request and user. Input that fits neither raises
 * INVALID_IDENTIFIER with the INVALID_INPUT status and a localized message. No state is kept
 * between calls.
 */
package com.zoho.accounts.webclient.handlers.announcement;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.EmailMobileICRESTUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.webclient.handlers.account.user.EmailResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BlockUnconfirmedUserResource extends ICRESTResourceHandler {
    
    private static final Logger LOGGER = Logger.getLogger(BlockUnconfirmedUserResource.class.getName());
    
    @Override
    public WriteResourceObject create(ICRESTUri restUri, ResourceObject resourceObject) throws ICRESTException {
        
        // Email is tested first, so a body that carries both a valid email_id and a valid mobile
        // always takes the email path. A field that is missing reaches the validator as null.
        if(IAMUtil.isValidEmailId((String)resourceObject.get("email_id"))) {
        
            // The URI and the whole body are passed on unchanged, so EmailResource's create
            // produces the response.
            ICRESTResourceHandler resourceHandler = new EmailResource();
            return resourceHandler.create(restUri, resourceObject);
            
        }
        else if(IAMUtil.isValidPhoneNumber((String)resourceObject.get("mobile"))) {            
            
            // Uses the add_login_mobile use case with a verification SMS. The screen_name literal
            // and the true flag are passed on exactly as written.
            return EmailMobileICRESTUtil.createMobile(restUri, resourceObject, IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), AccountsInternalConst.MobileSMSUseCase.add_login_mobile, SMS.SMSType.verification_sms, "screen_name", true);
            
        }
        else {
            
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
            
        }
        
    }
    @Override
    public WriteResourceObject update(ICRESTUri restUri, String encryptedData, ResourceObject resourceObject) throws ICRESTException {
        String identifier = null;
        try{
            // Any decryption failure, including a malformed value, is logged and reported to the
            // caller as invalid input rather than as a server error.
            identifier = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedData, false);
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while decrypting encrypted identifier", e);
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
        }
        if(IAMUtil.isValidEmailId(identifier)) {
            ICRESTResourceHandler resourceHandler = new EmailResource();
            // EmailResource receives the original encrypted path value, not the decrypted
            // identifier.
            return resourceHandler.update(restUri, encryptedData, resourceObject);
        }
        else if(IAMUtil.isValidPhoneNumber(identifier)){
            // Uses the add_login_mobile_resend use case here, while create uses add_login_mobile.
            return EmailMobileICRESTUtil.updateMobile(restUri, encryptedData, resourceObject, IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), AccountsInternalConst.MobileSMSUseCase.add_login_mobile_resend, SMS.SMSType.verification_sms, "screen_name", true);
        }
        else {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
        }
    }
}
