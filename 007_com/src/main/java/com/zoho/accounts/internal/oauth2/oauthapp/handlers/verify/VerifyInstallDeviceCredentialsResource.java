/*
 * Issues installation-based credentials for one device: a cloned child client, a refresh token,
 * and a client secret derived from that token. The nested authorizer validates device_id and zid
 * in the JSON body and checks the zid against the current OAuth token's user ZID. It then marks
 * the thread with "zid_sanity_checked" and lets the client's helper vet the pair when one exists.
 * create reads the same two fields and clones the parent installable client for the zid. It then
 * removes refresh tokens for that zid and device, generates a new refresh token and secret, and
 * returns them with the child client ID.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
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
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class VerifyInstallDeviceCredentialsResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(VerifyInstallDeviceCredentialsResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
        OAuthResponse oAuthResponse = new OAuthResponse();

        OAuthMetaDataClient parentInstallableClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
        OAuthResourceProto.OAuthAppGroup.OAuthClient parentInstallableClientProto = OAuth2Util.getClientFromClientID(parentInstallableClient.getClientId());
        // These fields are read without null checks; ResourceAuthorization rejects bodies that are
        // missing either one.
        String deviceId = (String) resourceObject.get("device_id");
        String zid = (String) resourceObject.get("zid");
        // Both the converted org type and the raw one are passed to the clone and token calls
        // below.
        int parentOrgType = ServiceOrgUtil.getconvertedOrgType(parentInstallableClient.getOrgType().getType());

        try {
            // Cloning is keyed by zid, with the client type, both org-type forms, the IP and the
            // user agent passed in.
            OAuthResourceProto.OAuthAppGroup.OAuthClient childInstallableClient = OAuthVerifyInstallUtil.cloneOAuthClientForInstallableApp(parentInstallableClientProto,
                parentInstallableClient.getClientTypeEnum(),
                parentInstallableClient.getOrgType().getType(), 
                parentOrgType,
                zid,
                uri.getRemoteIp(),
                uri.getUserAgent());

            // Deletion runs before generation, so the refresh token issued below is not among
            // those removed; the recorded revoke reason is user_revoked.
            OAuth2Util.deleteAllRTsForZid(childInstallableClient, deviceId, zid, AccountsInternalConst.OAuthTokenRevokeReason.user_revoked);
            
           // Generate Refreshtoken
            JSONObject rtJson = OAuthVerifyInstallUtil.generateInstallationBasedRefreshToken(
                childInstallableClient,
                parentOrgType,
                parentInstallableClient.getOrgType(),
                OAuthToken.ZIDType.APPLICATION_BASED,
                deviceId,
                zid,
                null,
                uri.getUserAgent(), 
                uri.getRemoteIp(),
                uri.getUserAgent());
            // Only the refresh_token field of the returned JSON is used.
            String refreshToken = rtJson.getString("refresh_token");

            // Generate client credentials
            String childInstallableClientSecret = OAuthVerifyInstallUtil.generateInstallationBasedSecret(childInstallableClient, refreshToken);

            oAuthResponse.setRefreshToken(refreshToken);
            // No access token is set; the credentials go out as extra claims under the
            // client_credentials token type.
            oAuthResponse.setTokenType(AccountsInternalConst.OAuthConstants.OAuthTokenType.client_credentials);

            JSONObject clientDetails = new JSONObject();
            clientDetails.put("client_id", childInstallableClient.getClientId());
            clientDetails.put("client_secret", childInstallableClientSecret);
            clientDetails.put("device_id", deviceId);
            clientDetails.put("zid", zid);
            oAuthResponse.setExtraClaims(clientDetails);
        } catch (ResourceException re) {
            LOGGER.log(Level.SEVERE, "ResourceException while creating DeviceCredentials", re);
            throw Util.getICRESTException(re);
        }
        return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject((JSONObject) oAuthResponse.getResponseMessage()));
    }

    public static class ResourceAuthorization extends IAMResourceAuthorization {
        private static final Logger LOGGER = Logger.getLogger(ResourceAuthorization.class.getName());

        @Override
        public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
            try {
                // A null representation, or one with no first resource object, is treated as an
                // empty body.
                ResourceObject resourceObject = rr != null ? rr.getResourceObject(0) : null;
                if(resourceObject == null) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_request, "Empty request body");
                }
                String deviceId = (String) resourceObject.get("device_id");
                if(deviceId == null) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_request, "Missing device_id in the request body");
                }
                String zid = (String) resourceObject.get("zid");
                if(zid == null) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_request, "Missing zid in the request body");
                }
                // The body's zid must equal the user ZID of the current OAuth token, ignoring
                // case, so a body zid "ABC" matches a token ZID "abc".
                if(!zid.equalsIgnoreCase(AccountsUtil.getCurrentOAuthToken().getUserZID())) {
                    LOGGER.log(Level.SEVERE, "Zid in the requestbody not matches with one in ApiKey");
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_request, "Inappropriate zid passed");
                }
                // This flag is set only after every body check passes, as a thread-local marker
                // for later code in the same request.
                ThreadLocalObjects.addToThreadLocal("zid_sanity_checked", "true");
                OAuthMetaDataClient parentInstallableClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
                // The helper check is optional, and clients without a class implementation skip
                // it. The first argument here is the client's org type.
                if (parentInstallableClient.getClassImpl() != null) {
                    parentInstallableClient.getClassImpl().checkRequestSanity(parentInstallableClient.getOrgType().getType(), zid, null, deviceId);
                }
            } catch (IAMException | OAuthException e) {
                LOGGER.log(Level.SEVERE, "Exception while creating DeviceCredentials for Installable", e);
                throw Util.getICRESTException(e);
            }
            catch(Exception e)
            {
            	 LOGGER.log(Level.SEVERE, "General Exception while creating DeviceCredentials for Installable", e);
                 throw Util.getICRESTException(e);
            }
        }
    }
}
