/*
 * Handles a REST update that sets the logged-in user's backup-code status from the request body's
 * "status" field during an MFA pre-announcement, replying with a success code and message or with
 * an error.
 */
package com.zoho.accounts.webclient.handlers.announcement.mfa.backupcodes;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EnforcedBackupCodesStatusResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(EnforcedBackupCodesStatusResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {

		try {
			// The status is cast to String, so a non-string value throws ClassCastException into
			// the catch below; only a true result returns here, and false falls through to the
			// general error after the try.
			if (WebClientUtil.updateCurrentUserBackupCodesStatus((String) resourceObject.get("status"))) {

				restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.BACKUPCODES_STATUS_UPDATE_SUCCESS.getCode())
						.setMessage(StatusCode.BACKUPCODES_STATUS_UPDATE_SUCCESS.getMessage());
				return new WriteResourceObject(restURI);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occured while updating status of backup codes in preannouncement :::: ", e);
			// Any exception, including one from the cast, is logged and converted by
			// Util.getICRESTException, so the general error below is not thrown in that case.
			throw Util.getICRESTException(e);
		}
		// Reached only when the status update returned false without throwing; the reply carries
		// the general error code, its message and a localized text.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
}
