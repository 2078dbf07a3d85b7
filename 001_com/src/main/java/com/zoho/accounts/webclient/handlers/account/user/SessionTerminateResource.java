/*
 * Ends the current user's sessions and tokens according to four boolean flags in the request body.
 * The user comes from the current request, falling back to the thread-local "user" value. Web
 * sessions are closed first, then client tokens are deleted, then ISC tickets when API tokens are
 * included. Success is written onto the uri's representation, and any failure is converted through
 * getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionTerminateResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(SessionTerminateResource.class.getName());
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException
	 {
		boolean removeWebSessions=resourceObject.getBoolean("rmwebses");
		boolean deleteAllAppsSessions=resourceObject.getBoolean("rmappses");
		boolean includeOneauth=resourceObject.getBoolean("inconeauth");
		boolean removeApiTokens=resourceObject.getBoolean("rmapitok");
			
		User user=IAMUtil.getCurrentUser();
		if(user==null){
			user=(User)ThreadLocalObjects.getThreadLocal("user");
		}
		try 
		{
		if(removeWebSessions){
			// With a valid ticket as the current token, that ticket is kept and only other
			// sessions close, so the caller stays signed in; otherwise every session closes.
			if(IAMUtil.isValid(IAMUtil.getCurrentTicket()) && IAMUtil.TokenType.TICKET == IAMUtil.getCurrentTokenType()){
				Util.USERAPI.closeOtherSessions(user.getZUID(), IAMUtil.getCurrentTicket());
				}
			 else{
				Util.USERAPI.closeAllSessions(user.getZUID());
			}
		}
			// Runs on every call; the three flags decide which client tokens are removed, even
			// when web sessions are kept.
			OAuth2Util.deleteClientTokens(user,deleteAllAppsSessions,includeOneauth,removeApiTokens);
			if(removeApiTokens) {
				Util.AUTHAPI.deleteAllISCTicket(user.getZUID(), false);
			}
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SESSION_CLOSED_SUCCESS.getCode())
									   .setMessage(IAMStatusCode.StatusCode.SESSION_CLOSED_SUCCESS.getMessage())
									   .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.PASSWORD.QUITSESSIONS.SUCCESS_MSG"));
			WriteResourceObject resourceobject =new WriteResourceObject(uri);
			
		   return resourceobject;	
		}
		
		catch (Exception e) {
			// Any failure is logged with the user's ZUID and converted to the caller's REST error.
			LOGGER.log(Level.WARNING, "Exception occurred while terminating old sessions for the ZUID "+user.getZuid(), e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	 }
}
