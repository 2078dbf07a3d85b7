/*
 * Guards REST operations on a single OAuth client and its child resources, denying by throwing
 * ICRESTException. After the console restriction and user checks, it takes the client ID from the
 * root of the URI. Reads, updates and deletes of a client or of a child collection, and POSTs to
 * MultiDC or Properties, require an existing client that the caller created and whose zid is not
 * "system". Updates are further refused for app-verification clients. Requests matching neither
 * branch pass without client checks.
 */
package com.zoho.accounts.apiconsole.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.apiconsole.exception.APIConsoleException;
import com.zoho.accounts.apiconsole.util.APIConsoleUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMOAuthResourceAuthorization extends IAMResourceAuthorization 
{
	private static final Logger LOGGER = Logger.getLogger(IAMOAuthResourceAuthorization.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException 
	{
		if(APIConsoleUtil.isClientCreationRestricted()){
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage(APIConsoleException.ErrorCode.restricted.getErrorMessage());
		}
		User user = IAMUtil.getCurrentUser();
		if(!APIConsoleUtil.isUserAllowed(user))
		{
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage(APIConsoleException.ErrorCode.unconfirmed_user.getErrorMessage());
		}
		String clientId = (String) restUri.getRootResourceIdentifier();
		// Resource name from the URI metadata; it selects the POST branch below.
		String resourceName = restUri.getRMD().getResourceName();
		
		// A non-collection URI is the client itself; a collection URI with a parent is a child
		// collection under the client, so both are checked against the root client ID.
		if((method.equals(ICRESTConstants.Method.PUT)||method.equals(ICRESTConstants.Method.DELETE) || method.equals(ICRESTConstants.Method.GET))&& (!restUri.isCollectonURI() || restUri.getRMD().getParent() !=null )){
			try {
				if(!Util.isValid(clientId))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
				}
				// The client is read from the group derived from its own ID, so no account
				// identifier from the URI is needed.
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId,false);
				if(!Util.isValid(client))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
				}
				// App-verification clients can still be read or deleted by their creator, but
				// never modified.
				if(isAppVerifyClient(client) && method.equals(ICRESTConstants.Method.PUT)) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
				}
				if(!client.getCreatedBy().equals(user.getZuid()))
				{
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
				}
				// Clients whose zid is "system" are refused even to the user recorded as creator.
				if(client.getZid().equalsIgnoreCase("system")){
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
				}
				
			} catch (IAMException e) {
				// Store errors are logged and reported as a general error without the cause.
				LOGGER.log(Level.WARNING, "Exception occured in client validation", e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
			}
		}
		// Creating MultiDC or Properties entries under a client repeats the existence, ownership
		// and system checks; the app-verification rule does not apply here.
		if(("MultiDC".equalsIgnoreCase(resourceName) || "Properties".equalsIgnoreCase(resourceName)) && method.equals(ICRESTConstants.Method.POST) )
		{
			try {
				if(!Util.isValid(clientId))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
				}
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId,false);
				if(!Util.isValid(client))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
				}
				if(!client.getCreatedBy().equals(user.getZuid()))
				{
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
				}
				if(client.getZid().equalsIgnoreCase("system")){
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
				}
			} catch (Exception e) {
				// Unlike the branch above, every exception, including the denials thrown inside
				// this try, is logged and passed to ICRESTException.getInstance.
				LOGGER.log(Level.WARNING, "Exception occured in client validation", e);
				throw ICRESTException.getInstance(e);
			}
		}
	}

	// client types 22 and 23 are app verification self clients
	private boolean isAppVerifyClient(OAuthResourceProto.OAuthAppGroup.OAuthClient client) {
		return client.getClientType() == 22 || client.getClientType() == 23;
	}
}
