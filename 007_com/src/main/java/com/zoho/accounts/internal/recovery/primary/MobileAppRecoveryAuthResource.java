/*
 * Handles primary account recovery through a push to a mobile app: create sends the push and
 * update verifies it. Both read a service name from the URI identifier and the user from the
 * thread-local "user". They build a MobileAppAuthFactor from these together with the current
 * request and request body, then delegate to RecoveryUtil. Any exception, including ones raised
 * here, is logged and rethrown through RecoveryUtil.handleException, with true on the send path
 * and false on the verify path.
 */
package com.zoho.accounts.internal.recovery.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.MobileAppAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MobileAppRecoveryAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(MobileAppRecoveryAuthResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException { 
		
		MobileAppAuthFactor factor = null;		
		try {
			// The identifier is a plain service string, passed to the factor without decryption or
			// checks here.
			String service = (String) restURI.getResourceIdentifer();						
			User user  = (User) ThreadLocalObjects.getThreadLocal("user");						
			HttpServletRequest request = IAMUtil.getCurrentRequest();	
			factor = new MobileAppAuthFactor(user, request, resourceObject,service);
			JSONObject response =  RecoveryUtil.generateAuthentication(AccountsInternalConst.AuthType.primary, factor, restURI, IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS,I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.PUSH.SENT"));
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while generating PNS push for account recovery.",e);
			// Falls back to an empty factor when construction itself failed, so handleException
			// always gets a factor.
			factor = (factor != null) ? factor : new MobileAppAuthFactor();
			throw RecoveryUtil.handleException( e, factor, AccountsInternalConst.AuthType.primary, true);
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String service, ResourceObject resourceObject) throws ICRESTException { 
		
		// Unlike create, verification requires the thread-local ar_data map; a missing map is
		// rejected as an invalid temporary token.
		HashMap<String, String> data = (HashMap<String, String>) ThreadLocalObjects
		.getThreadLocal("ar_data");
		MobileAppAuthFactor factor = null;		
		try {			
			if(data==null){			
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
			}						
			User user  = (User) ThreadLocalObjects.getThreadLocal("user");						
			HttpServletRequest request = IAMUtil.getCurrentRequest();	
			factor = new MobileAppAuthFactor(user, request, resourceObject,service);
			// The map's contents are not read here; the factor and request carry what
			// verifyAndHandle receives.
			JSONObject response =  RecoveryUtil.verifyAndHandle(user, AccountsInternalConst.AuthType.primary, factor, request, restURI);
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while verifing push",e);
			factor = (factor != null) ? factor : new MobileAppAuthFactor();
			throw RecoveryUtil.handleException( e, factor, AccountsInternalConst.AuthType.primary, false);
		}
	}
	
}
