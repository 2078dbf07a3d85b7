/*
 * Guards WhatsApp OTP reauthentication: create and update each first check that the current user
 * may use the WhatsApp OTP MFA mode, then hand the request to an OTPReauthResource built for that
 * mode. A refused user gets an INVALID_USER error carrying the USER_NOT_ALLOWED_FOR_MFA code, the
 * mode's display name and a localized message. An IAMException raised during the check is logged
 * and converted to an ICRESTException.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WAOTPReauthResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(WAOTPReauthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject)throws ICRESTException 
	{
		try 
		{
			if(!Util.isUserAllowedForMfa(IAMUtil.getCurrentUser(), AccountsConstants.MFAPreference.WHATSAPP_OTP))
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage()+" : "+AccountsConstants.MFAPreference.WHATSAPP_OTP.getDisplayName()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.MODE.NOT.ALLOWED"));
			}
		}
		catch(ICRESTException ie)
		{
			// The refusal built above is rethrown unchanged, so it reaches the caller without
			// being logged or converted the way an IAMException is.
			throw ie;
		}
		catch (IAMException e) 
		{
			LOGGER.log(Level.WARNING,"Exception while checking whether mode is allowed. ",e);
			throw Util.getICRESTException(e);
		}
		// Delegation happens only after the check passes, and a new OTPReauthResource is created
		// for each call with the WhatsApp OTP mode.
		OTPReauthResource resource = new OTPReauthResource(AccountsConstants.MFAPreference.WHATSAPP_OTP); 
		return resource.create(uri, resourceObject);
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri ruri, String identifier,
			ResourceObject userResource) throws ICRESTException
	{
		try 
		{
			// The same check repeats here, so an update is refused for a user not allowed this
			// mode just as a create is.
			if(!Util.isUserAllowedForMfa(IAMUtil.getCurrentUser(), AccountsConstants.MFAPreference.WHATSAPP_OTP))
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage()+" : "+AccountsConstants.MFAPreference.WHATSAPP_OTP.getDisplayName()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.MODE.NOT.ALLOWED"));
			}
		}
		catch(ICRESTException ie)
		{
			throw ie;
		}
		catch (IAMException e) 
		{
			LOGGER.log(Level.WARNING,"Exception while checking whether mode is allowed. ",e);
			throw Util.getICRESTException(e);
		}
		OTPReauthResource resource = new OTPReauthResource(AccountsConstants.MFAPreference.WHATSAPP_OTP); 
		return resource.update(ruri, identifier, userResource);
	}
}
