/*
 * Adds a redirect-URL check on top of the parent's OIDC app authorization, which runs first and
 * stores the OIDC client in thread-local "oidcClient". The client's ZID is resolved to its OAuth
 * client, and the client type is mapped to an OIDC client type. Device clients are reported as
 * resource not found, while every other type is accepted and stored in thread-local "client".
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OIDCRedirectURLAuthorization extends ManageOIDCAppAuthorization {

	private static final Logger LOGGER = Logger.getLogger(OIDCRedirectURLAuthorization.class.getName());
	
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		super.authorize(restUri, method, rr);
		// Reads the OIDC client that the parent stored when the path carried a valid client id.
		AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp) ThreadLocalObjects.getThreadLocal("oidcClient");
		try {
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientfromClientZID(oidcApp.getClientZid());
			AccountsInternalConst.OAuthConstants.OAuthClientType oauthClientType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType());
			OIDCConstants.OIDCClientType clientType = OIDCConstants.OIDCClientType.getOIDCClientType(oauthClientType, false);
			// Only the device type is refused, so token and any other mapped types can use
			// redirect URLs.
			if(clientType == OIDCConstants.OIDCClientType.device) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND);
			}
			// Stored for later code in the same request under "client".
			ThreadLocalObjects.addToThreadLocal("client", client);
		} catch (IAMException e) {
			LOGGER.log(Level.INFO, "Exception while getting oauth client ", e);
			// IAM failures from the client lookup are logged and converted to a REST exception.
			throw Util.getICRESTException(e);
		}
	}
}
