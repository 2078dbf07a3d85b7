/*
 * Handles delete requests for app-based MFA devices by passing the identifier, the MYZOHO_APP
 * preference and the current user to MfaICRESTUtil.delete and returning its boolean result. Any
 * exception is logged at SEVERE and rethrown as the ICRESTException built by
 * Util.getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.announcement.mfa;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resource handler used to delete mfa app devices during pre announcement phase
 *
 */
public class EnforcedMfaDeviceResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(EnforcedMfaDeviceResource.class.getName());
    @Override 
    public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
    	try {
    		return MfaICRESTUtil.delete(uri, identifier, MFAPreference.MYZOHO_APP,IAMUtil.getCurrentUser());
    	}catch (Exception e) {
    		LOGGER.log(Level.SEVERE, "@@Exception during device deletion in preannouncement : ", e);
            throw Util.getICRESTException(e);
        }
    }
}
