/*
 * Manages SMS mobile as an enforced MFA method for the current user. create starts registration,
 * update works on an encrypted mobile taken from the path, and delete removes the mobile. All
 * three delegate to MfaICRESTUtil with MFAPreference.SMS and the current user, so this class
 * mostly translates errors. Only create has special handling: for HIP failures it attaches a fresh
 * CAPTCHA digest under cdigest, and it maps resource error codes to REST errors.
 */
package com.zoho.accounts.webclient.handlers.announcement.mfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EnforcedMfaMobileResource extends ICRESTResourceHandler {
    
    private static final Logger LOGGER = Logger.getLogger(EnforcedMfaMobileResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try {
            return (MfaICRESTUtil.create(restURI, resourceObject, IAMUtil.getCurrentRequest(), AccountsConstants.MFAPreference.SMS, IAMUtil.getCurrentUser()));
        }
        catch (ICRESTException ie) {
            // Only HIP_REQUIRED and INVALID_HIP failures get a CAPTCHA. It is generated at the sms
            // use-case level and attached to the same exception, which is then rethrown. If
            // generating the CAPTCHA throws, that failure is converted and thrown in place of the
            // original error.
            if (ie.getCustomErrorCode().equals(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode()) || ie.getCustomErrorCode().equals(IAMStatusCode.StatusCode.INVALID_HIP.getCode())) {
                try {
					throw  ie.addCustomData("cdigest",Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.sms.getLevel()));
				} catch (IAMException e) {
					throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
				}
            }
            // Any other ICRESTException passes through unchanged. This catch precedes the general
            // one, so such errors are not wrapped again.
            throw ie;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@@Error while sending otp", e);
            // An exception that is also an IAMException is mapped by MobileNoValidator using its
            // IAMErrorCode. Otherwise, or when that mapping returns null, a GENERAL_ERROR is built
            // from the error code's own code and description.
            if(e instanceof ResourceException) {
                ErrorCode errorCode = ((ResourceException)e).getErrorCodeObj();
                
                ICRESTException ie = null;
                
                if(e instanceof IAMException) {
                    ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, (IAMException.IAMErrorCode) errorCode);
                }
                
                throw ie != null ? ie : new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(errorCode.getErrorCode()).setCustomErrorMessage(errorCode.getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            // Exceptions that are not ResourceExceptions go to the shared converter.
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
    }

    @Override
    public WriteResourceObject update(ICRESTUri restURI, String encryptedMobile, ResourceObject resourceObject) throws ICRESTException {
        try {
            return (MfaICRESTUtil.update(restURI, encryptedMobile, resourceObject, IAMUtil.getCurrentRequest(), AccountsConstants.MFAPreference.SMS, IAMUtil.getCurrentUser()));
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@@Error while registering mfa mobile", e);
            // update and delete have no CAPTCHA or error-code mapping, so every failure goes
            // straight to getICRESTException.
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
    }
    
    @Override
    public boolean delete(ICRESTUri uri, String encryptedMobile) throws ICRESTException {
        try {
            return MfaICRESTUtil.delete(uri, encryptedMobile, AccountsConstants.MFAPreference.SMS, IAMUtil.getCurrentUser());
        } 
        catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Error while deleting mobile in preannouncement : ", e);
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
    }
    
}
