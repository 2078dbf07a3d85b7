/*
 * Handles TOTP MFA setup for the current user through MfaICRESTUtil with the TOTP preference.
 * Create forwards the request body and current request. Update does the same with the encrypted
 * secret key taken from the URI as its identifier, and deleteAll asks the util to delete TOTP for
 * the user. Each method logs any exception at SEVERE and rethrows the ICRESTException that
 * Util.getICRESTException builds from it.
 */
package com.zoho.accounts.webclient.handlers.announcement.mfa;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resource handler used for generating/storing secret keys of TOTP based mfa
 * when enforcing mfa for users (pre announcement). Also deletes the user's
 * TOTP configuration
 * 
 */

public class EnforcedMfaTOTPResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(EnforcedMfaTOTPResource.class.getName());
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			return MfaICRESTUtil.create(restURI, resourceObject, IAMUtil.getCurrentRequest(), MFAPreference.TOTP,IAMUtil.getCurrentUser());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception during secret key generation : ", e);
			throw Util.getICRESTException(e);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedSecretKey, ResourceObject resourceObject) throws ICRESTException {
		try {
			// The identifier is handed over still encrypted.
			return MfaICRESTUtil.update(restURI, encryptedSecretKey, resourceObject, IAMUtil.getCurrentRequest(), MFAPreference.TOTP,IAMUtil.getCurrentUser());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP register: ", e);
			throw Util.getICRESTException(e);
		}
	}

	/**
	 * A collection-level delete has no item identifier, so null is passed as the identifier to
	 * MfaICRESTUtil.delete along with the TOTP preference.
	 */
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
		try {
        	return MfaICRESTUtil.delete(uri,null, MFAPreference.TOTP,IAMUtil.getCurrentUser());
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP deletion in preannouncement : ", e);
            throw Util.getICRESTException(e);
		}
    }
}
