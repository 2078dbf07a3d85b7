/*
 * Decides whether the caller may act on an app-instance resource by finding the OAuth client
 * record that belongs to it, and stores that record in the thread-local "userClient" for later
 * handlers. It reads the calling client's metadata from the thread-local "client", which an
 * earlier step in the same request thread must have set, along with the current user.
 * Org-verifying client types are checked for org membership and then looked up inside the org's
 * OAuth group. Any other type must match the user's ZUID and is searched among the user's own
 * clients. Any path that finds no matching client ends in RESOURCE_NOT_FOUND.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppInstancesAuthorization extends IAMResourceAuthorization {
	
	public static final Logger LOGGER = Logger.getLogger(AppInstancesAuthorization.class.getName());
	
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		
		OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		User user = IAMUtil.getCurrentUser();
		// The resource identifier is read as an org id in the org-verify branch and as the user's
		// ZUID in the other branch.
		String zid = (String) restUri.getResourceIdentifer();
		
		if(oAuthMetaDataClient.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG.getType() || oAuthMetaDataClient.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG_APPLICATION.getType())
		{
			try {
				// Membership is checked only for the kind of org the client's org type names. A
				// non-numeric id makes Long.parseLong throw NumberFormatException, which the catch
				// below does not handle.
				if(oAuthMetaDataClient.getOrgType().isAppAccountType() && !Util.appAccountVOAPI.isMember(oAuthMetaDataClient.getOrgType().getType(), Long.parseLong(zid), user.getZUID())) {
					throw new ICRESTException(ICRESTErrorCode.USER_EXISTS_DIFFERENTORG);
				}
				if(oAuthMetaDataClient.getOrgType().isServiceOrg() && !Util.serviceOrgAPI.isMember(oAuthMetaDataClient.getOrgType().getType(), Long.parseLong(zid), user.getZUID())) {
					throw new ICRESTException(ICRESTErrorCode.USER_EXISTS_DIFFERENTORG);
				}
				
				// The group key is the org type, a hyphen, then the id; for type T and id 42 it is
				// "T-42".
				String oauthGroup = oAuthMetaDataClient.getOrgType().getType()+"-"+zid;
				// Filters the group's clients by client domain equal to the caller's client id,
				// and loads their properties sub-resource with them.
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient) OAuthResource.getOAuthClientURI(oauthGroup).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_DOMAIN, oAuthMetaDataClient.getClientId()))
						.addSubResource(OAuthResource.RESOURCE.OAUTHCLIENTPROPERTIES.table()).build().GET();
				
				// A null result means the group holds no such client, so control falls through to
				// RESOURCE_NOT_FOUND.
				if(client != null) {
					ThreadLocalObjects.addToThreadLocal("userClient", client);
					return;
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.INFO, "Exception while getting client", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
		}
		else
		{
			// Compared case-insensitively; the URI must name the ZUID of the user making the
			// request.
			if(!zid.equalsIgnoreCase(user.getZuid())) {
				LOGGER.log(Level.INFO, "User ticket credentials and user zuid sent in request mismatch");
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER);
			}
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient> userClients = OAuth2Util.getAllUserOAuthClients(user);
			for (OAuthResourceProto.OAuthAppGroup.OAuthClient client : userClients) {
				// The first client whose domain matches the caller's client id, ignoring case,
				// wins.
				if(client.getClientDomain().equalsIgnoreCase(oAuthMetaDataClient.getClientId())) {
					ThreadLocalObjects.addToThreadLocal("userClient", client);
					return;
				}
			}
		}
		throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND);
	}
	
}
