/*
 * Changes the current user's password over REST. update reads newP, oldP, rWS and rAS.
 * CSPersistenceAPIImpl.changePassword checks the old password and sets the new one, and rWS is
 * passed on as its web-session flag. When rAS is true, the user's ISC tickets with INTERNAL 0 are
 * then deleted and all API sessions are removed. A wrong current password (U110) or a
 * password-policy error becomes INVALID_PASSWORD, any other IAMException keeps its own code, and
 * all other failures become a general error.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResetPasswordResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(ResetPasswordResource.class.getName());
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)
			throws ICRESTException {
		
		// These are read before the try, so an exception here, such as the NullPointerException
		// from unboxing a null rWS or rAS, reaches the caller without the mapping below.
		String newPassword = (String)resourceObject.get("newP");
		String oldPassword = (String)resourceObject.get("oldP");
		boolean clearWebSessions = (boolean) resourceObject.get("rWS");
		boolean clearDeviceSessions = (boolean) resourceObject.get("rAS");
		try {
			User user = IAMUtil.getCurrentUser();
			// A false result gives a general error; it is an ICRESTException, so the first catch
			// rethrows it unchanged.
			if (! CSPersistenceAPIImpl.changePassword(user, oldPassword, newPassword, clearWebSessions))
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			
			// Device sessions are cleared only after the password change has succeeded.
			if (clearDeviceSessions) {
				// The criteria limits the delete to this user's tickets whose INTERNAL value is 0.
				AgentResource.ISCTicketURI redirect = AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", user.getZuid());
			    redirect.getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, 0));
			    RestProtoUtil.DELETE(redirect);
			    OAuth2Util.removeAllApiSessions(IAMUtil.getCurrentUser());
			}
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PASSWORD_RESET_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.PASSWORD_RESET_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.PASSWORD.RESET"));
			return new WriteResourceObject(uri);
		}
		catch (ICRESTException ex1) {
			// Rethrown as is so errors raised on purpose are not remapped below.
			throw ex1; 
		}
		catch(Exception e) { 
            LOGGER.log(Level.WARNING, "Error while updating the password ",e);
            if (e instanceof IAMException) {
            	IAMException ie = (IAMException) e;
            	// U110 is checked first and gives the invalid-current-password message.
            	if (ie.getErrorCodeObj() == IAMException.IAMErrorCode.U110) {
            		throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
            			.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode())
            			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage())
            			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.CURRENTPASS"));
            	}
            	// A null message means the code is not a password-policy error, so handling falls
            	// through.
            	String i18nErrorMessage = com.adventnet.iam.internal.Util.getPasswordPolicyErrorMessage(ie.getErrorCodeObj());
            	if(i18nErrorMessage != null) {
            		   throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
            			.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode())
            			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage())
            			.addCustomData("localized_message", i18nErrorMessage);
            	}
            	
            	// Other IAMExceptions keep their own code and description but get the generic
            	// localized message.
            	throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
            		.setCustomErrorCode(ie.getErrorCodeObj().getErrorCode())
                    .setCustomErrorMessage(ie.getErrorCodeObj().getDescription())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            
             
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
            		.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
	}
}
