/*
 * Issues credentials for one installation of an installable app. The parent client named by the
 * root URI identifier is cloned into a child client. An installation-based refresh token is
 * generated for the child, and a client secret is derived from the child and that token. The
 * result is an OAuthResponse of type client_credentials whose extra claims hold the child's
 * client_id, client_secret and zid. The parent client type decides whether the token belongs to an
 * org zid from the body or to the current user.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthTokenType;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import org.json.JSONObject;

/**
 * This class helps in Creating Application based tokens of Installable Apps
 *
 */
public class VerifyInstallAppCredentialsResource extends ICRESTResourceHandler {
    
    @Override
    public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
        OAuthResponse oAuthResponse = new OAuthResponse();
        String parentClientId = (String) uri.getRootResourceIdentifier();
        OAuthClient parentClient = OAuth2Util.getClientFromClientID(parentClientId);
        // The parent client's metadata comes from the thread-local "client" and supplies the org
        // type and the client-type enum used below.
        OAuthMetaDataClient parentClientMeta = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
        try {
            String zid = null;
            String orgZid = null;
            String appId = null;
            String description = null;
            ZIDType zidType = null;
            OrgType orgType = parentClientMeta.getOrgType();
            // The converted org type is passed to both the clone and the token generation,
            // alongside the raw org type.
            int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType.getType());
            OAuthClientType clientType = OAuthClientType.getClienType(parentClient.getClientType());
            // The body is optional; with no body, zid, app_id and description all stay null.
            if(resourceObject != null) {
                orgZid = (String) resourceObject.get("zid");
                appId = (String) resourceObject.get("app_id");
                description = (String) resourceObject.get("description");
            }
            
            // A missing or invalid description falls back to the request's user agent.
            if(!Util.isValid(description)) {
                description = uri.getUserAgent();
            }
            
            // For org-based verify types the token zid is the body's zid, typed APPACCOUNT for
            // app-account orgs or SERVICEORG otherwise. For all other types it is the current
            // user's zuid with type USER, though orgZid is still passed to token generation in
            // both cases.
            if(clientType.isAppVerifyOrgBased()) {
                zidType = orgType.isAppAccountType() ? ZIDType.APPACCOUNT : ZIDType.SERVICEORG;
                zid = orgZid;
            }else {
                zidType = ZIDType.USER;
                zid = IAMUtil.getCurrentUser().getZuid();
            }
            
            // The child client must exist first, because both the refresh token and the secret are
            // generated against it.
            OAuthClient childClient = OAuthVerifyInstallUtil.cloneOAuthClientForInstallableApp(parentClient,
                    parentClientMeta.getClientTypeEnum(), orgType.getType(), parentOrgType, zid, uri.getRemoteIp(), uri.getUserAgent());
            JSONObject refreshTokenJSON = OAuthVerifyInstallUtil.generateInstallationBasedRefreshToken(childClient, parentOrgType, orgType, zidType, zid, orgZid, appId, description, uri.getRemoteIp(), uri.getUserAgent());
            String refreshToken = refreshTokenJSON.getString("refresh_token");
            // The secret is derived from the refresh token, so it can only be generated after the
            // token.
            String clientSecret = OAuthVerifyInstallUtil.generateInstallationBasedSecret(childClient, refreshToken);

            // The response is flagged as an internal app response and carries the refresh token as
            // a client_credentials token.
            oAuthResponse.setInternalAppStatus(true);
            oAuthResponse.setRefreshToken(refreshToken);
            oAuthResponse.setTokenType(OAuthTokenType.client_credentials);
            JSONObject clientDetails = new JSONObject();
            clientDetails.put("client_id", childClient.getClientId());
            clientDetails.put("client_secret", clientSecret);
            clientDetails.put("zid", zid);
            oAuthResponse.setExtraClaims(clientDetails);
        }catch(ResourceException e) {
            throw Util.getICRESTException(e);
        }
        // The response body is the OAuthResponse message cast to a JSONObject, and it is built
        // only when the try block completed.
        return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject((JSONObject)oAuthResponse.getResponseMessage()));
    }
}
