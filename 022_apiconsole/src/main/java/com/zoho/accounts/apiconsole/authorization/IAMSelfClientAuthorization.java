/*
 * Authorizes self-client operations in the API console, denying by throwing ICRESTException. Both
 * checks run after the console restriction and user checks. Creating a SelfClient is refused with
 * RESOURCE_ALREADY_EXISTS when any of the caller's OAuth clients already has the self-client type.
 * Creating a GrantToken requires the parent client to exist, to be a self client and to have been
 * created by the caller. Other resource and method pairs pass.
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
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMSelfClientAuthorization extends IAMResourceAuthorization {
	
	private static final Logger LOGGER = Logger.getLogger(IAMSelfClientAuthorization.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		if(APIConsoleUtil.isClientCreationRestricted()){
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage(APIConsoleException.ErrorCode.restricted.getErrorMessage());
		}
		User user = IAMUtil.getCurrentUser();
		if(!APIConsoleUtil.isUserAllowed(user))
		{
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage(APIConsoleException.ErrorCode.unconfirmed_user.getErrorMessage());
		}
		String resourceName = restUri.getRMD().getResourceName();
		if(resourceName.equalsIgnoreCase("SelfClient") && method.equals(ICRESTConstants.Method.POST)){
			try {
				// All of the caller's OAuth clients are scanned; a null list counts as having
				// none.
				List<OAuthResourceProto.OAuthAppGroup.OAuthClient> clients = OAuth2Util.getAllUserOAuthClients(user);
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
				if(clients != null){
					// The loop keeps the last self client it finds; only whether one exists
					// matters.
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient cli : clients){
						if(cli.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SELF_CLIENT.getType()){
							client = cli;
						}
					}
				}
				if(client != null){
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode("selfclient is present already");
				}
			} catch (ICRESTException e) {
				// Rethrown as-is so the already-exists error is not turned into GENERAL_ERROR by
				// the catch below.
				throw e;
			} catch (Exception e) {
				// Any other failure while listing clients is logged and reported as a general
				// error.
				LOGGER.log(Level.WARNING, "Exception occured in selfclient validation", e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
			}
		}
		
		
		if(resourceName.equalsIgnoreCase("GrantToken") && method.equals(ICRESTConstants.Method.POST)){
			try {
				// The grant token is a child resource, so the client ID comes from the parent
				// identifier, not the root.
				String clientId = (String) restUri.getParentIdentifier();
				if(!Util.isValid(clientId))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
				}
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId,false);
				// A missing client and a client of another type are both reported as an invalid
				// identifier.
				if(!Util.isValid(client) || client.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SELF_CLIENT.getType()){
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
				}
				String createdBy = client.getCreatedBy();
				// A self client with no recorded creator is reported as an invalid client rather
				// than a permission failure.
				if(!Util.isValid(createdBy)){
					throw new ICRESTException(ICRESTErrorCode.INVALID_OAUTHCLIENT);
				}
				if(!createdBy.equals(user.getZuid())){
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
				}
			} catch (IAMException e) {
				// Only IAMException is caught here; the ICRESTException denials above propagate
				// unchanged.
				LOGGER.log(Level.WARNING, "Exception occured in selfclient validation", e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
			}
		}
	}
}
