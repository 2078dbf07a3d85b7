/*
 * Converts one of the current user's phone numbers into the MFA mobile through
 * WebClientUtil.convertToMfaMobile. On success it returns a localized success message and a JSON
 * body holding the user's session termination tokens. Every exception is logged with the number
 * and converted through Util.getICRESTException, and a false result from the conversion ends in a
 * general error.
 */
package com.zoho.accounts.webclient.handlers.account.user.phone;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PhoneMakeMFAResource extends ICRESTResourceHandler {

	private static final Logger LOGGER=Logger.getLogger(PhoneMakeMFAResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException
	{
		String phonenumber = (String) uri.getParentIdentifier();
		try
		{
			// The user lookup sits inside the try, so a failure here is logged and converted like
			// any other.
			User user = IAMUtil.getCurrentUser();

			// Only a true result counts as success; false skips this block and falls through to
			// the general error after the try.
			if(WebClientUtil.convertToMfaMobile(phonenumber,user))
			{
				uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_REGISTRATION_SUCCESS.getCode())
					 							 .setMessage(IAMStatusCode.StatusCode.MOBILE_REGISTRATION_SUCCESS.getMessage())
					 							 .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.CONFIGURATION"));
				// The body is a JSON object whose sess_term_tokens key holds the list returned for
				// this user by CSPersistenceAPIImpl.
				return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(new JSONObject().put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user))));
			}

		}catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "ERROR WHILE setting mobile number ::: "+phonenumber+" as MFA ::::", e);
			// ICRESTException is caught here as well, so errors of every type go through the same
			// converter.
			throw Util.getICRESTException(e);
		}
		
		// Reached only when convertToMfaMobile returned false without throwing.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
         		 .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
         		 .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
         		 .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}

}
