/*
 * Validates OAuth clients that belong to an OIDC app. The constructor splits the client's app
 * group id into an org type and zaaid and loads the OIDC app once, and both checks reuse that
 * state. validateClient replaces the parent's org-status check without calling it and accepts only
 * a loaded, enabled app. isClientAccessibleToUser separately checks whether a given user may use
 * the app.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OIDCOAuthClientValidator extends OrgOAuthClientValidator {

	public static final Logger LOGGER = Logger.getLogger(OIDCOAuthClientValidator.class.getName());
	
	private OIDCAppVO oidcApp;
	private int orgType;
	private String zaaid;
	
	
	public OIDCOAuthClientValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws OAuthException, IAMException {
		super(client);
		
		// The group id must hold the org type before the first hyphen and the zaaid after it, e.g.
		// "5-123" gives orgType 5 and zaaid "123"; without a hyphen, indexing throws
		// ArrayIndexOutOfBoundsException.
		String[] spaceSplit = client.getParent().getOauthAppGroupId().split("-");
		this.orgType = Integer.parseInt(spaceSplit[0]);
		this.zaaid = spaceSplit[1];
		
		oidcApp = Util.appAccountVOAPI.getOIDCApp(orgType, zaaid, client.getZid());
	}

	@Override
	public void validateClient() throws OAuthException, IAMException {

		// A missing app counts the same as a disabled one, so both end in access_denied.
		if ((oidcApp != null) && (oidcApp.isEnabled())) { return; }
		
		LOGGER.log(Level.SEVERE, "Saml App is disabled : appId : {0}", client.getZid());
		throw new OAuthException(OAuthException.OAuthErrorCode.access_denied);
	}

	public void isClientAccessibleToUser(User user) throws IAMException, OAuthException {
		boolean isAccessible;
		try {
			// A lookup failure becomes IAMException Z101, while a plain denial becomes
			// restricted_client.
			isAccessible = OAuth2Util.isOIDCAppAccessableToUser(orgType, zaaid, client.getZid(), user);
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while validating clientAccessibility to User ", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		
		if(!isAccessible) { throw new OAuthException(OAuthException.OAuthErrorCode.restricted_client); }
	}

}
