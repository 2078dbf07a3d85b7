/*
 * Updates the current user's backup-codes status from the "status" field of the request body,
 * using `WebClientUtil.updateCurrentUserBackupCodesStatus`. It returns a success code and message
 * when that call returns true.
 */
package com.zoho.accounts.webclient.handlers.account.user.backupcodes;

import com.adventnet.iam.IAMStatusCode;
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

public class BackupCodesStatusResource extends ICRESTResourceHandler {

	private static final Logger LOGGER=Logger.getLogger(BackupCodesStatusResource.class.getName());	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject)
			throws ICRESTException
	{
		try
		{
			// The status value is cast to String and passed unchanged; only a true result produces
			// the success response.
			if(WebClientUtil.updateCurrentUserBackupCodesStatus((String) resourceObject.get("status")))
			{
				return 	new WriteResourceObject(restURI).addCustomProperty("code", IAMStatusCode.StatusCode.BACKUPCODES_STATUS_UPDATE_SUCCESS.getCode()).addCustomProperty("message", IAMStatusCode.StatusCode.BACKUPCODES_STATUS_UPDATE_SUCCESS.getMessage());
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Error occured while updating status of backup codes :::: ",e);
			// Exceptions from reading the body or from the update are converted by
			// `Util.getICRESTException` rather than mapped here.
			throw Util.getICRESTException(e);
		}
		// Reached when the update returns false without throwing, and reported as GENERAL_ERROR
		// with a localized message.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));		
	}
}
