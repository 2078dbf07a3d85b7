/*
 * Records that the current user chose to print their backup codes. It writes three user properties
 * in order: the recovery preference is set to PRINT_CODES, the last-updated time is set to the
 * current epoch milliseconds, and the TFA_BKPCODES_INFO property is deleted. That property holds
 * the browser and OS details that the download handler stores. Any failure is logged and returned
 * as an ICRESTException.
 */
package com.zoho.accounts.webclient.handlers.account.user.backupcodes;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BackupCodesPrintResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(BackupCodesPrintResource.class.getName());
	private static final String TFA_RECOVERY_PREFERENCE = "TFA_RECOVERY_PREFERENCE";
	private static final String TFA_RECOVERY_LAST_UPDATED_TIME = "TFA_RECOVERY_LAST_UPDATED_TIME";
	private static final String TFA_BKPCODES_INFO = "TFA_BKPCODES_INFO";
	/**
	 * The identifier and the resource body are not read; only the current user's properties
	 * change.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException 
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = IAMUtil.getCurrentUser();
		try {
			Accounts.getPropertiesURI(
						user.getZaid(), user.getZuid(), 
						Util.appendIAMPropertyPrefix(TFA_RECOVERY_PREFERENCE)).POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(AccountsInternalConst.TFARecoveryPreference.PRINT_CODES.getValue()).build());
			Accounts.getPropertiesURI(
						user.getZaid(),
						user.getZuid(),
						Util.appendIAMPropertyPrefix(TFA_RECOVERY_LAST_UPDATED_TIME)).POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(System.currentTimeMillis()+"").build());
			// Removing the browser and OS record means it no longer describes a text download once
			// printing is the chosen preference.
			Accounts.getPropertiesURI(
					user.getZaid(),
					user.getZuid(),
					Util.appendIAMPropertyPrefix(TFA_BKPCODES_INFO)).DELETE();
		} 
		catch (Exception e) 
		{
			// The three calls run one after another, so a failure at a later step leaves the
			// earlier property writes in place.
			LOGGER.log(Level.WARNING, "Error while trying to print the backup codes "+user.getZuid(), e);
			// A ResourceException's own error code and description are passed through; any other
			// exception maps to GENERAL_ERROR.
			if (e instanceof ResourceException) 
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
		return new WriteResourceObject(restURI);
	}
}
