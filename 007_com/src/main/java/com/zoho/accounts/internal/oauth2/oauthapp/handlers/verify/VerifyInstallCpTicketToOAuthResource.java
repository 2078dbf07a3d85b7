/*
 * Exchanges a client-portal session for a Bearer access token tied to a freshly created child
 * OAuth client. The handler resolves the parent client from the root URI identifier and its
 * metadata from the "client" thread-local. It then creates a child client for the current portal,
 * issues an access token for it, and returns the token with a "zid" claim. The nested authorizer
 * requires the old client-portal model, where the current org type is -1. It also requires the
 * current user's zaid to equal the current portal's ZAID, ignoring case.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class VerifyInstallCpTicketToOAuthResource extends ICRESTResourceHandler {
    public static final Logger LOGGER = Logger.getLogger(VerifyInstallCpTicketToOAuthResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
        OAuthResponse oAuthResponse = new OAuthResponse();
        // The root identifier is the parent client ID; its stored client record supplies the
        // client type that decides whether the token is bound to a user.
        String parentClientId = (String) uri.getRootResourceIdentifier();
        OAuthResourceProto.OAuthAppGroup.OAuthClient parentClient = OAuth2Util.getClientFromClientID(parentClientId);
        OAuthMetaDataClient parentClientMeta = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");

        try {
            String zid = null;
            OAuthToken.ZIDType zidType = null;
            String portalId = ClientPortalUtil.getCurrentZAID();
            AccountsInternalConst.OAuthConstants.OAuthClientType clientType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(parentClient.getClientType());
            // Only user-based verify types bind the token to a user, with zidType USER and zid set
            // to the caller's zuid. For any other type both stay null and are passed on as null.
            if (clientType.isAppVerifyUserBased()) {
                zidType = OAuthToken.ZIDType.USER;
                zid = IAMUtil.getCurrentUser().getZuid();
            }
            // Each call creates a new child client keyed to the current portal. The request IP and
            // user agent are recorded under the VERIFY_INSTALL_CREATE_OAUTH_CLIENT audit
            // operation.
            OAuthResourceProto.OAuthAppGroup.OAuthClient childClient = OAuth2Util.createChildClientForCP(parentClient, parentClientMeta.getOrgType().getType(), portalId, uri.getRemoteIp(), uri.getUserAgent(), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VERIFY_INSTALL_CREATE_OAUTH_CLIENT);
            String accessToken = OAuthVerifyInstallUtil.generateAccessTokenForInstallable(childClient, parentClientMeta.getOrgType(), zidType, zid, uri.getRemoteIp(), uri.getUserAgent());
            oAuthResponse.setAccessToken(accessToken);
            oAuthResponse.setTokenType(AccountsInternalConst.OAuthConstants.OAuthTokenType.Bearer);
            JSONObject clientDetails = new JSONObject();
            // In org.json, putting a null value removes the key, so for types that are not
            // user-based the response has no zid claim at all rather than a null one.
            clientDetails.put("zid",zid);
            oAuthResponse.setExtraClaims(clientDetails);
        } catch (ResourceException re) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting cp_ticket to access_token");
            // Only ResourceException is caught here, and it is logged without its stack trace
            // before being wrapped.
            throw Util.getICRESTException(re);
        }
        // The response body is the OAuthResponse message cast to JSONObject, holding the access
        // token, the Bearer token type and the extra claims.
        return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject((JSONObject) oAuthResponse.getResponseMessage()));

    }

    public static class ResourceAuthorization extends IAMResourceAuthorization {

        private static final Logger LOGGER = Logger.getLogger(ResourceAuthorization.class.getName());

        @Override
        public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
            try {
                // if it's cp oauth, only allow with old client portal model
                if (ClientPortalUtil.getCurrentOrgType() != -1) {
                    LOGGER.log(Level.SEVERE, "Only supported for old CP model");
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_request);
                }
                // The signed-in user's zaid is compared with the portal ZAID ignoring case; a
                // mismatch is reported as CP107.
                if (!IAMUtil.getCurrentUser().getZaid().equalsIgnoreCase(ClientPortalUtil.getCurrentZAID())) {
                    LOGGER.log(Level.SEVERE, "Current user, portalId mismatch");
                    throw new IAMException(IAMException.IAMErrorCode.CP107);
                }
            } catch (ResourceException | OAuthException re) {
                // Both caught exception kinds are logged with their stack trace and wrapped into
                // ICRESTException.
                LOGGER.log(Level.SEVERE, "Exception while creating AT", re);
                throw Util.getICRESTException(re); 
            }
        }
       
    }
}
