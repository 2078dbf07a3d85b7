/*
 * Adds a check to the default client validation: the client's OIDC app must exist and be enabled.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OIDCOAuthTokenValidator extends DefaultOAuthTokenValidator {

	private OIDCAppVO oidcApp;
	public static final Logger LOGGER = Logger.getLogger(OIDCOAuthTokenValidator.class.getName());

	public OIDCOAuthTokenValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws IAMException, OAuthException {
		super(client);
		// The group id must split on "-" into at least two parts with a numeric first part. For
		// example, "3-abc" gives org type 3 and zaaid "abc", and anything else fails at the index
		// or at parseInt.
		String[] spaceSplit = client.getParent().getOauthAppGroupId().split("-");
		String orgType = spaceSplit[0];
		String zaaid = spaceSplit[1];
		oidcApp = Util.appAccountVOAPI.getOIDCApp(Integer.parseInt(orgType),zaaid,client.getZid());
	}

	@Override
	public void validateClient() throws IAMException, OAuthException
	{
		super.validateClient();
		// The default client checks run first, and then a missing or disabled OIDC app ends in
		// access_denied.
		if(oidcApp==null || !oidcApp.isEnabled())
		{
			LOGGER.log(Level.SEVERE,"Saml App is disabled : appId : {0}",client.getZid());
			throw new OAuthException(OAuthErrorCode.access_denied);
		}	
	}

}
