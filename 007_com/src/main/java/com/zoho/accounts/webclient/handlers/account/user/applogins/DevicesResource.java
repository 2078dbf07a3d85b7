/*
 * Handles REST requests that delete the current user's mobile app sign-in sessions, replying with
 * a status code, a message and a localized message. delete and deleteMulti both hand off to
 * Util.USERAPI.deleteUserMobileAppSessions, passing the current user's ZUID and values taken from
 * the URI, while deleteAll calls OAuth2Util.removeOtherSessions instead. In all three methods, any
 * exception is logged and rethrown as an ICRESTException carrying INVALID_IDENTIFIER and
 * APP_LOGIN_DELETION_FAILED.
 */
package com.zoho.accounts.webclient.handlers.account.user.applogins;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.handlers.account.user.ConnectedAppsResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DevicesResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(ConnectedAppsResource.class.getName());
	
	
    
    @Override
    public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
    	try
    	{
    		// The parent identifier is treated as an encrypted refresh token, or as the literal
    		// "all" in any letter case, which sets the removeAllSessions flag.
    		String encRefreshToken=(String)uri.getParentIdentifier();

    		boolean removeAllSessions="all".equalsIgnoreCase(encRefreshToken); 
    		
    		// A one-element token list is passed only when the parent is not "all" and
    		// IAMUtil.isValid accepts it; otherwise null is passed. For example, parent "ALL"
    		// gives flag true and null, while a valid parent "abc" gives flag false and ["abc"].
    		Util.USERAPI.deleteUserMobileAppSessions(IAMUtil.getCurrentUser().getZuid(), identifier, removeAllSessions, !removeAllSessions && IAMUtil.isValid(encRefreshToken) ?  Arrays.asList(encRefreshToken):null); 
    		// The success reply pairs the APP_LOGIN_DELETION_SUCCESS code with the device-logins
    		// localized message.
    		uri.getRESTRepresentation().addCustomProperty("code", StatusCode.APP_LOGIN_DELETION_SUCCESS.getCode()).setMessage(StatusCode.APP_LOGIN_DELETION_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.DEVICELOGINS.SUCCESS.REMOVE"));
    		return true;
    	}
    	catch(Exception e)
		{
		    LOGGER.log(Level.WARNING,"@@@@Exception while deleting app login",e);
		    // Every failure is reported as INVALID_IDENTIFIER, even when the identifier was not
		    // the cause, so the real cause appears only in the log.
		    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.APP_LOGIN_DELETION_FAILED.getCode()).setCustomErrorMessage(StatusCode.APP_LOGIN_DELETION_FAILED.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.APPLOGINS.FAILURE.REMOVE"));
		}
    }

    @Override
    public boolean deleteMulti(ICRESTUri uri,String[] encDID) throws ICRESTException
	{
		try{
		// Here the parent identifier takes the slot that delete fills with its identifier, the
		// given encDID values become the token list, and the all-sessions flag is fixed to false.
		Util.USERAPI.deleteUserMobileAppSessions(IAMUtil.getCurrentUser().getZuid(), (String)uri.getParentIdentifier(), false/*removeAllSessions*/, Arrays.asList(encDID)); 
		uri.getRESTRepresentation().addCustomProperty("code", StatusCode.DEVICES_LOGIN_DELETE_SUCCESS.getCode()).setMessage(StatusCode.DEVICES_LOGIN_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.DEVICELOGINS.SUCCESS.REMOVE"));
		return true;
		}catch(Exception e)
		{
		    LOGGER.log(Level.SEVERE,"Exception while deleting device session",e);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.APP_LOGIN_DELETION_FAILED.getCode()).setCustomErrorMessage(StatusCode.APP_LOGIN_DELETION_FAILED.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.APPLOGINS.FAILURE.REMOVE"));
		}
	}
    
    @Override
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException
	{ 
    	try {
    		User user=IAMUtil.getCurrentUser();  
			// This works from the current User object alone: neither the URI's parent identifier
			// nor any identifier is read.
			OAuth2Util.removeOtherSessions(user, null, null, true, false, false, false);
			uri.getRESTRepresentation().addCustomProperty("code", StatusCode.DEVICES_LOGIN_DELETE_SUCCESS.getCode()).setMessage(StatusCode.DEVICES_LOGIN_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.DEVICELOGINS.SUCCESS.REMOVE"));
  		    return true;
		} catch (Exception e){
		    LOGGER.log(Level.SEVERE,"Exception while deleting device sessions",e);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.APP_LOGIN_DELETION_FAILED.getCode()).setCustomErrorMessage(StatusCode.APP_LOGIN_DELETION_FAILED.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.APPLOGINS.FAILURE.REMOVE"));
		}
	}
    
    
    

}
