/*
 * Creates an OAuth client inside an organization's OAuth group and returns only the new
 * "client_zid". The group id is built from the converted org type and the "manage" zid. The group
 * is checked with checkOrgOAuthSpaceInit before anything else runs. The request body supplies the
 * client name, an optional OIDC client type (default code), an optional org-based flag (default
 * false), redirect URIs and an optional custom scope service. These become a client proto whose
 * stored type comes from the OIDC type together with the org-based flag. A group may hold only one
 * client_credentials client. After the POST, the created record is read back to get its
 * server-assigned zid.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.oidcapp.manage;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link OrgOAuthClientCreationResource} handles operation to create an org
 * oauth client
 * 
 *
 */
public class OrgOAuthClientCreationResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(OrgOAuthClientCreationResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resobj) throws ICRESTException {
		// The root identifier is the org type as a numeric string; parsing happens outside the try
		// block, so a NumberFormatException is not turned into a REST error here.
		int oType = Integer.parseInt((String) uri.getRootResourceIdentifier());
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(oType);
		String zid = (String) uri.getResourceIdentifer("manage");
		// Example: converted org type 5 and zid "123" give group "5-123"; the count query and the
		// POST below both use this group.
		String groupId = orgOrgType + "-" + zid;
		try {
			OAuthDBUtil.checkOrgOAuthSpaceInit(groupId, oType);
			User user = IAMUtil.getCurrentUser();
			OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder clientBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder();
			clientBuilder.setClientName((String) resobj.get("client_name"));
			clientBuilder.setCreatedBy(user.getZuid());
			clientBuilder.setZid(zid);
			AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(oType, false, true, true);
			// App-account org types get zid type 2 and all other org types get 6.
			int zidType = orgType.isAppAccountType() ? 2 : 6;
			clientBuilder.setZidType(zidType);
			OIDCConstants.OIDCClientType clientType = resobj.has("client_type") ? OIDCConstants.OIDCClientType.getClientType((String) resobj.get("client_type")) : OIDCConstants.OIDCClientType.code;
			boolean isOrgBased = resobj.has("is_org_oauth") ? resobj.getBoolean("is_org_oauth") : false;
			AccountsInternalConst.OAuthConstants.OAuthClientType cType = clientType.getOAuthClientType(isOrgBased);
			// A null result means the chosen OIDC type has no client type for this org-based flag;
			// the request fails with OA108 before anything is written.
			if(cType == null) {
				throw new IAMException(IAMException.IAMErrorCode.OA108);
			}
			
			// restricting to only 1 client creation for the org for client credential flow
			if(clientType == OIDCConstants.OIDCClientType.client_credentials) {
				Criteria criteria = new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_TYPE, cType.getType());
				// Counts the clients in the group that already have this client type, so a count
				// of 1 or more rejects the request with MORE_THAN_ALLOWED_LIMIT.
				long count = OAuthResource.getOAuthClientURI(groupId).getQueryString().setCriteria(criteria).build().COUNT();
				
				if(count >=1) {
					throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT);
				}
			
			}

			clientBuilder.setClientType(cType.getType());

			JSONArray redirect_uris = (JSONArray) resobj.get("redirect_uris");

			// client credentials clients don't have redirect urls
			if (redirect_uris != null && !cType.isClientCredentialsSupported()) {

				// Runs only when a list is supplied and the client type does not support client
				// credentials; each URL is stored as a SERVER redirect, together with an auto
				// permalink computed from it.
				for (int i = 0; i < redirect_uris.length(); i++) {
					String url = redirect_uris.getString(i);
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(url)
							.setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(url));
					redirectURLBuilder.setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue());
					clientBuilder.addOAuthRedirectURL(redirectURLBuilder);
				}

			}

			String customScopeService = (String) resobj.get("custom_scope_service");
			// The property is added only when the value is non-empty and names a service that the
			// service API resolves; otherwise the value is silently ignored.
			if (Util.isValid(customScopeService) && com.adventnet.iam.internal.Util.SERVICEAPI.getService(customScopeService) != null) {
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.Builder propBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder()
						.setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.FETCH_SCOPES_FROM_SERVICE.getOAuthClientProperty())
						.setPropValue(customScopeService);
				clientBuilder.addOAuthClientProperties(propBuilder.build());
			}

			OAuthResource.OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(groupId);
			// The POST returns the URI of the new record, and it is read back because the client
			// zid returned in the response is assigned on creation.
			URI nuri = RestProtoUtil.POST(oAuthuri, clientBuilder.build());
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient) RestProtoUtil.GET(nuri);
			JSONObject respJson = new JSONObject();
			respJson.put("client_zid", client.getClientZid());
			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(respJson));

		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while creating org oauth client ", e);
			// Resource errors are logged at INFO and converted into the matching REST exception.
			throw Util.getICRESTException(e);
		}

	}
}
