/*
 * Handles REST deletion of one of the current user's linked sign-in accounts, identified by an
 * encrypted OpenID value. The value is decrypted, the provider name is read for the success
 * message, and the OpenID resource is deleted. A success code is set on the URI's representation,
 * and every failure is thrown as an ICRESTException.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class LinkedAccountsResource extends ICRESTResourceHandler 
{	
	private static final Logger LOGGER = Logger.getLogger(LinkedAccountsResource.class.getName());
	
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException 
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = IAMUtil.getCurrentUser();
		try 
		{			
			// Decryption and the provider lookup both run before the delete, so a failure in
			// either one stops it and falls into the general catch below.
			String openId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, false);			
			// The stored IdP value is read as an integer and mapped to its IdentityProvider
			// constant, whose name fills the success message.
			String providerName = AccountsConstants.IdentityProvider.valueOfInt(IAMUtil.getInt(OpenIDUtil.getOpenId(openId).getIdp())).name();
			if (Accounts.getOpenIdURI(user.getZaid(), user.getZuid(), openId).DELETE()) 
			{
				uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.LINKED_ACCOUNT_DELETION_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.LINKED_ACCOUNT_DELETION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.LINKED.ACCOUNT.SUCESS.REMOVE",providerName));
			} 
			else 
			{
				// A DELETE that returns false is reported as an invalid OpenID.
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_OPEN_ID.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_OPEN_ID.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			return true;
		}
		catch(ICRESTException e) 
		{
			throw e;
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING,"Error Occured while deleting LinkedAccounts",e);
			// A ResourceException keeps its own error code and description; all other failures
			// become the general error.
			if(e instanceof ResourceException) 
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)e).getErrorCodeObj().getDescription()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}	
	}
}
