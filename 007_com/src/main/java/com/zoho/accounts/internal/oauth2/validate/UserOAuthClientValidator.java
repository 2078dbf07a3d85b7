/*
 * Checks that the user who created an OAuth client is still active before the client is used.
 * Clients whose zid is "system", and clients whose primary data centre differs from the current
 * location, skip the check. If the creator is missing or inactive, the client record is updated to
 * status 2 and inactive_client is thrown, even when that update fails and is only logged.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.cache.IAMJVMDataFactory;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserOAuthClientValidator extends AbstractOAuthClientValidator {


	static final Logger LOGGER = Logger.getLogger(UserOAuthClientValidator.class.getName());

	public UserOAuthClientValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws OAuthException, IAMException {
		super(client);
	}

	@Override
	public void validateClient() throws OAuthException, IAMException {

		if("system".equalsIgnoreCase(client.getZid())) {
			return;
		}
		// validate the client dc location
		if (client.hasPrimaryDc()
				&& !DCLUtil.getLocation().equalsIgnoreCase(client.getPrimaryDc())) {
			return;
		}
		
		User createdUser = IAMJVMDataFactory.getUser(client.getZid());
		if (createdUser == null || !createdUser.isActive()) {
			try {
				// Builds a client message with only the status field set and sends it with PUT to
				// the client's resource under its app group.
				OAuthResourceProto.OAuthAppGroup.OAuthClient updatedClient = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build();
				OAuthResource
							.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(client.getClientId()),
									client.getClientId())
							.PUT(updatedClient);
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Error while making oauth client inactive ", e);
			}
			throw new OAuthException(OAuthException.OAuthErrorCode.inactive_client);
		}
	}
}
