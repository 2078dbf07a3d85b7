/*
 * Lets the thread-local user use mobile-based recovery only when the WHATSAPP_OTP MFA preference
 * is allowed for them. create and update run the same check through Util.isUserAllowedForMfa. A
 * refusal throws INVALID_USER with USER_NOT_ALLOWED_FOR_MFA. An IAMException raised by the check
 * is logged and converted. When the check passes, the request goes with unchanged arguments to a
 * new MobileRecoveryAuthResource built for WHATSAPP_OTP.
 */
package com.zoho.accounts.internal.recovery.primary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WAMobileRecoveryAuthResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(WAMobileRecoveryAuthResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException
	{
		try
		{
			User user = (User)ThreadLocalObjects.getThreadLocal("user");
			if(!Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.WHATSAPP_OTP))
			{
				// The message is the status message, then " : ", then the mode's display name, for
				// example "<USER_NOT_ALLOWED_FOR_MFA message> : <WHATSAPP_OTP display name>".
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage()+" : "+AccountsConstants.MFAPreference.WHATSAPP_OTP.getDisplayName()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.MODE.NOT.ALLOWED"));
			}
		}
		catch(ICRESTException ie)
		{
			// Rethrown unchanged, so the caller gets the custom code and localized message set
			// just above.
			throw ie;
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING,"Exception while checking whether mode is allowed. ",e);
			// IAMExceptions from the allowance check are logged at WARNING level and mapped to an
			// ICRESTException by Util.getICRESTException.
			throw Util.getICRESTException(e);
		}
		// Delegation sits outside the try, so exceptions from the delegate are neither caught nor
		// logged here.
		return new MobileRecoveryAuthResource(AccountsConstants.MFAPreference.WHATSAPP_OTP).create(uri, resourceObject);
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String emobile, ResourceObject resourceObject) throws ICRESTException
	{
		try
		{
			User user = (User)ThreadLocalObjects.getThreadLocal("user");
			if(!Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.WHATSAPP_OTP))
			{
				// Same refusal as in create, so update cannot skip the mode check.
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage()+" : "+AccountsConstants.MFAPreference.WHATSAPP_OTP.getDisplayName()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.MODE.NOT.ALLOWED"));
			}
		}
		catch(ICRESTException ie)
		{
			throw ie;
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING,"Exception while checking whether mode is allowed. ",e);
			throw Util.getICRESTException(e);
		}
		// emobile is passed through as the identifier of the delegated update, with the same
		// WHATSAPP_OTP mode.
		return new MobileRecoveryAuthResource(AccountsConstants.MFAPreference.WHATSAPP_OTP).update(uri,emobile,resourceObject);
	}
}
