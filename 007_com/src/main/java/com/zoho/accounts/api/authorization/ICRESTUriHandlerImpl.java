/*
 * Authorizes a REST call by running the checks named in the comma-separated roles of the access
 * control data declared for the requested method. It also resolves dynamic resource identifiers
 * for the current user by reflection. Roles run in listed order and the first failing check
 * throws, so all listed roles must pass. A role name that matches no case is skipped. A method
 * with no access control data gets no role checks.
 */
package com.zoho.accounts.api.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.authorization.DynamicResourceIdentifier;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.ICRESTUriHandler;
import com.zoho.iam.rest.authorization.AccessControlData;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ICRESTUriHandlerImpl extends ICRESTUriHandler 
{
	private static final Logger LOGGER = Logger.getLogger(ICRESTUriHandlerImpl.class.getName());

	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method,	ICRESTRepresentation rr) throws ICRESTException 
	{
		AccessControlData acd = restUri.getRMD().getAccessControlData(method);
		// With no access control data for this method, nothing is checked and the call is allowed.
		if(acd != null) 
		{
			// Roles are matched exactly as split and in order. For example, "sso,device" runs the
			// SSO-kit check and then the device check.
			String []roles = restUri.getRMD().getAccessControlData(method).getRoles().split(",");
			try
			{
				for (String role : roles) 
				{
					switch (role) {
					case "pns":
						new ZAppsAuthorization().authorize(restUri, method, rr);
						break;
					case "sso":
						new IAMSSOKitTokenAuthorization().authorize(restUri, method, rr);
						break;
					case "device":
						new IAMDeviceAuthorization().authorize(restUri, method, rr);	
						break;
					case "device_verify_skip":
						// Allowed only for SSO mobile app clients
						OAuthToken oauth = AccountsUtil.getCurrentOAuthToken();
						// Rejects with OA107 when there is no current OAuth token or its client
						// type does not map to SSO_MOBILEAPP. The client ZID and type are logged,
						// both as null when there is no token.
						if(oauth == null || AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(oauth.getClientType()) != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP) {
							LOGGER.log(Level.INFO, "Calls should only come from Zoho OneAuth Apps, client Zid {0}, client Type {1}", new Object[] {oauth != null ? oauth.getClientZID() : null, oauth != null ? oauth.getClientType() : null});
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(IAMException.IAMErrorCode.OA107.getDescription()).setCustomErrorCode(IAMException.IAMErrorCode.OA107.name());
						}
						break;
					case "extension":
						new ExtensionAuthorization().authorize(restUri, method, rr);
						break;
					}
				}
			}
			catch(Exception e) 
			{
				// This also catches the ICRESTException thrown by a role check, so every failure
				// passes through the shared conversion utility.
				throw Util.getICRESTException(e);
			}
		}
	}
	
	/**
	 * Builds a method name from getCurrentUser plus the identifier, so "Zuid" becomes
	 * getCurrentUserZuid, and invokes that static method on DynamicResourceIdentifier with the
	 * current user. The reflected method's result, even null, is returned as is. With no current
	 * user, or when lookup or invocation throws (for example NoSuchMethodException for an unknown
	 * identifier), the error is logged and the parent's result is returned.
	 */
	@Override
	public String getNodeIdentifier(String identifier) 
	{
		try
		{
			User user = IAMUtil.getCurrentUser();
			if(user != null) 
			{
				String result = null;
				Method method = DynamicResourceIdentifier.class.getDeclaredMethod("getCurrentUser"+identifier, User.class);
				if(method != null)
				{
					result = (String) method.invoke(null, user);	
				}
				return result;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Error while obtaining virtual identifier", e);
		}
		return super.getNodeIdentifier(identifier);
	}
}
