/*
 * Handles create, update and delete of SMS-based MFA mobile numbers. Each request goes to the
 * matching MfaICRESTUtil method with the SMS preference, the current request where needed, and the
 * current user. Update and delete take the encrypted mobile value from the URI as their
 * identifier. Create maps errors itself: resource errors become either a field-validation error
 * from MobileNoValidator or a general error that keeps the resource's own code and description.
 * Update and delete leave every failure to Util.getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.announcement.mfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.accounts.internal.util.Util;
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

/**
 * Resource handler used to register, verify and delete mobile numbers for SMS based
 * mfa during pre announcement phase
 * 
 */
public class EnforcedMfaMobileResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(EnforcedMfaMobileResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			return MfaICRESTUtil.create(restURI, resourceObject, IAMUtil.getCurrentRequest(), MFAPreference.SMS,IAMUtil.getCurrentUser());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Error while sending otp", e);
			// The IAMException check sits inside the ResourceException branch, so errorCode is
			// cast to IAMErrorCode only for IAMException instances.
			if(e instanceof ResourceException) {
	            ErrorCode errorCode = ((ResourceException)e).getErrorCodeObj();
	            ICRESTException ie = null;
	            if(e instanceof IAMException) {
	                ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, (IAMException.IAMErrorCode) errorCode);
	            }
	            // When no validator error was produced, the original error code and description
	            // are kept, but the localized message falls back to the general error text.
	            throw ie != null ? ie : new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(errorCode.getErrorCode()).setCustomErrorMessage(errorCode.getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	        }
	        // Exceptions that are not ResourceException are converted by the shared helper, as in
	        // update and delete.
	        throw Util.getICRESTException(e);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedMobile, ResourceObject resourceObject) throws ICRESTException {
		try {
			return MfaICRESTUtil.update(restURI, encryptedMobile, resourceObject, IAMUtil.getCurrentRequest(), MFAPreference.SMS,IAMUtil.getCurrentUser());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Error while registering mfa mobile", e);
			throw Util.getICRESTException(e);
		}		
	}
	
	@Override
	public boolean delete(ICRESTUri uri, String encryptedMobile) throws ICRESTException {
        try {
        	// The encrypted mobile value is passed through as given, without decrypting it first.
        	return MfaICRESTUtil.delete(uri, encryptedMobile, MFAPreference.SMS,IAMUtil.getCurrentUser());
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while deleting mobile in preannouncement : ", e);
			throw Util.getICRESTException(e);
		}
	}
}
