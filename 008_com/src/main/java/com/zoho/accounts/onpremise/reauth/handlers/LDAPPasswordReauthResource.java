/*
 * Re-authenticates the signed-in user by checking a password against their LDAP settings, as the
 * create action of a REST resource. It takes the current request and user, and calls
 * DosControllerUtil on the request before any settings are read. It then loads the user's LDAP
 * settings and stops with an input error if they are incomplete. Otherwise it builds an LDAP
 * factor from the password in the request body and returns the result of ReauthUtil's primary
 * reauth check as a resource object.
 */
package com.zoho.accounts.onpremise.reauth.handlers;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.DosControllerUtil;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.LDAPAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class LDAPPasswordReauthResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(LDAPPasswordReauthResource.class.getName());
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject obj) throws ICRESTException {
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		DosControllerUtil.validateReauthRequest(request); 
		User userObj = IAMUtil.getCurrentUser(); 

		try {
			Map<String, String> ldapAuthConfigs = LDAPAuthFactor.getLDAPAuthConfigurations(userObj);
			// The null test comes first so size and containsValue never run on a null map.
			// Settings count as usable only with exactly three entries and no null value, so a map
			// with two entries is rejected.
			if(ldapAuthConfigs == null || ldapAuthConfigs.size() != 3 || ldapAuthConfigs.containsValue(null)) {
				SigninUtil.incrementCaptchaAndThrowError(null,userObj.getZaid(),userObj.getZuid(),request, ICRESTErrorCode.INVALID_FIELD_VALUE, IAMStatusCode.StatusCode.INVALID_INPUT, SigninUtil.getI18NKeyForPolicyErrors(IAMStatusCode.StatusCode.AD_SIGNIN_CONF_NOT_ADDED, userObj),Util.isClientPortalUser(userObj));
				// Reached only if the error call returns instead of throwing; the caller then gets
				// no resource object.
				return null;
			}
			// If the body has no password field, null is passed to the factor.
			LDAPAuthFactor factor = new LDAPAuthFactor(ldapAuthConfigs, (String)obj.get("password"));
			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(ReauthUtil.verifyAndHandleReauthSession(userObj, factor, AccountsInternalConst.AuthType.primary, request, uri)));

		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while verify LDAP password in reauth::",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

}
