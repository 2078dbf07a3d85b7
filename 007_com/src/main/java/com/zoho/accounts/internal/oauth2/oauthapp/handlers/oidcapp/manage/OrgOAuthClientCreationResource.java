/*
 * Creates an OAuth client owned by an organization. The group id comes from the URI's org type and
 * zid, and the org's OAuth space is checked and initialised first. An OAuthClient protobuf is then
 * built from the request body: name, creator, zid type, client type, redirect URLs and an optional
 * custom scope service property. The client is POSTed under the group, read back, and audited as
 * CREATE_OAUTH_CLIENT. Only the new client_zid is returned, and a ResourceException is logged and
 * converted to an ICRESTException.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.oidcapp.manage;

import static com.adventnet.iam.internal.Util.SERVICEAPI;
import static com.zoho.accounts.OAuthResource.getOAuthClientURI;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthRedirectType;
import com.zoho.accounts.internal.util.OIDCConstants.OIDCClientType;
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
 * This class helps in creating an oauth client for org
 */
public class OrgOAuthClientCreationResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(OrgOAuthClientCreationResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {

        // The root identifier must be a numeric string, and parseInt runs before the try block, so
        // a bad value escapes the catch below.
        int oType = Integer.parseInt((String) uri.getRootResourceIdentifier());
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(oType);
        String zid = (String) uri.getResourceIdentifer("manage");
        // The group id joins the converted org type and the zid, so converted type 5 and zid "123"
        // give "5-123".
        String groupId = orgOrgType + "-" + zid;

        try{
            // This runs before the count query and the POST, both of which address the same group.
            OAuthDBUtil.checkOrgOAuthSpaceInit(groupId, oType);
            User user = IAMUtil.getCurrentUser();
            OAuthClient.Builder clientBuilder = OAuthClient.newBuilder();
            clientBuilder.setClientName((String)resourceObject.get("client_name"));
            clientBuilder.setCreatedBy(user.getZuid());
            clientBuilder.setZid(zid);
            OrgType orgType = AccountsConstants.OrgType.valueOf(oType, false, true, true);
            // App-account org types get zid type 2 and all others get 6.
            clientBuilder.setZidType(orgType.isAppAccountType() ? 2 : 6);

            // When client_type is absent the client defaults to the code type, and is_org_oauth
            // defaults to false.
            OIDCClientType clientType = resourceObject.has("client_type") ? OIDCClientType.getClientType((String) resourceObject.get("client_type")) : OIDCClientType.code;
            boolean isOrgBased = resourceObject.has("is_org_oauth") && resourceObject.getBoolean("is_org_oauth");
            OAuthClientType cType = clientType.getOAuthClientType(isOrgBased);
            // A null result means the chosen OIDC type has no OAuth client type for this org-based
            // flag, and the request fails with OA108.
            if(cType == null) {
                throw new IAMException(IAMException.IAMErrorCode.OA108);
            }
            
            // Each group may hold only one client_credentials client. The code counts existing
            // clients of the same type, so a count of 1 already rejects a second one with
            // MORE_THAN_ALLOWED_LIMIT.
            if(clientType == OIDCClientType.client_credentials) {
                Criteria criteria = new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_TYPE, Integer.valueOf(cType.getType()));
                long count = getOAuthClientURI(groupId).getQueryString().setCriteria(criteria).build().COUNT();
                if(count >= 1) {
                    throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT);
                }
            }
            
            clientBuilder.setClientType(cType.getType());

            JSONArray redirect_uris = (JSONArray) resourceObject.get("redirect_uris");
            // Redirect URLs are stored only for types that do not support client credentials;
            // otherwise they are ignored without an error.
            if(redirect_uris != null && !cType.isClientCredentialsSupported()) {
                for(int i=0; i<redirect_uris.length(); i++) {
                    String url = redirect_uris.getString(i);
                    // Each URL is stored with its auto permalink and marked as a SERVER redirect
                    // type.
                    OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder = OAuthClient.OAuthRedirectURL.newBuilder()
                            .setRedirectUrl(url)
                            .setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(url));
                    redirectURLBuilder.setRedirectUrlType(OAuthRedirectType.SERVER.getValue());
                    clientBuilder.addOAuthRedirectURL(redirectURLBuilder);
                }
            }

            //add custom fetch scope service
            String customScopeService = (String) resourceObject.get("custom_scope_service");
            // The property is added only when the name is valid and the service lookup returns a
            // service, so an unknown name is skipped without an error.
            if(Util.isValid(customScopeService) && SERVICEAPI.getService(customScopeService) != null) {
                OAuthClientProperties.Builder propBuilder = OAuthClientProperties.newBuilder()
                        .setPropName(OAuthClientPropertiesConstants.FETCH_SCOPES_FROM_SERVICE.getOAuthClientProperty())
                        .setPropValue(customScopeService);
                clientBuilder.addOAuthClientProperties(propBuilder.build());
            }

            OAuthClientURI oAuthuri = getOAuthClientURI(groupId);
            // POST returns the URI of the new record, and the GET that follows reads it back to
            // obtain the client zid assigned on creation.
            URI nuri = RestProtoUtil.POST(oAuthuri, clientBuilder.build());

            OAuthClient client = (OAuthClient) RestProtoUtil.GET(nuri);

            // The audit takes the caller's IP address and user agent from the current request.
            OAuth2Util.auditOAuth(client, user.getZuid(), user.getZaid(), IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()), null, null, null, IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()), OAuthAuditOpeation.CREATE_OAUTH_CLIENT, System.currentTimeMillis(),  null);
            JSONObject respJson = new JSONObject();
            respJson.put("client_zid", client.getClientZid());
            return  new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(respJson));
        }
        catch(ResourceException e)
        {
        	// Resource failures are logged at INFO before conversion.
        	LOGGER.log(Level.INFO, "Exception while creating org oauth client ", e);
			throw Util.getICRESTException(e);
        }
    }


}
