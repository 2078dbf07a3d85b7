/*
 * Supports app install verification for OAuth clients. It loads a YAML map of metadata clients
 * once, clones a parent client per org or user, and issues a refresh token from a device token's
 * user and org details. It also encrypts the client secret with a fresh key pair whose private
 * half is filed under the refresh token, and keeps clone-session records as refresh-token keys.
 * The only shared state is the static client map, filled under a lock. Callers clone the client
 * first, then create the refresh token, then pass that token to the secret generator.
 */
package com.zoho.accounts.internal.oauth2.oauthapp;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.api.internal.JWPrivateKey;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.internal.oauth2.JWKKeys;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

import static com.zoho.accounts.OAuthResource.getOAuthAppGroupURI;
import static com.zoho.accounts.OAuthResource.getOAuthClientURI;
import static com.zoho.accounts.OAuthResource.getOAuthRefreshTokenKeyURI;

public class OAuthVerifyInstallUtil {
    private static final Logger LOGGER = Logger.getLogger(OAuthVerifyInstallUtil.class.getName());
    /**
     * Stays null until a config load fully succeeds, so a failed load leaves it null and the next
     * lookup tries the file again.
     */
    private static Map<String, OAuthMetaDataClient> verifyInstallClientsMapping = null;

    /**
     * Returns the configured metadata client only when it exists and reports itself sane; a
     * missing id, an insane entry or an unreadable config file all give null.
     */
    public static OAuthMetaDataClient getClientMapping(final String clientName) {
        // The unlocked null check avoids taking the lock on every call once the map is loaded; the
        // locked method checks again before loading.
        if (verifyInstallClientsMapping == null) {
            initClientConfigMapping();
        }
        // Checked again because initialization catches its own errors and may leave the map null.
        if (verifyInstallClientsMapping == null) {
            return null;
        }

        OAuthMetaDataClient metaDataClient = verifyInstallClientsMapping.get(clientName);
        if (metaDataClient != null && metaDataClient.isClientSane()) {
            return metaDataClient;
        }
        return null;
    }

    private static synchronized void initClientConfigMapping() {
        // Re-checked under the lock so two threads arriving together do not both parse the file.
        if (verifyInstallClientsMapping == null) {
            String filePath = Main.getConfPath() + "/Accounts/appverify-clients.yml";
            FileInputStream fis = null;
            // Entries go into a local map that is assigned to the field only after every client is
            // built, so a failure partway leaves the field null rather than half filled.
            Map<String, OAuthMetaDataClient> clientMapping = new HashMap();
            try {
                fis = new FileInputStream(filePath);
                // The document's top level must map each client id to a settings map; a different
                // shape, or an empty file, fails in the cast or the loop and lands in the catch
                // below.
                Map<String, Map<String, Object>> configMap = (Map<String, Map<String, Object>>) new Yaml().load(fis);
                for (String clientId : configMap.keySet()) {
                    Map<String, Object> cC = configMap.get(clientId);
                    OAuthMetaDataClient client = new OAuthMetaDataClient(clientId, cC);
                    clientMapping.put(clientId, client);
                }
                verifyInstallClientsMapping = clientMapping;
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, null, ex);
            } finally {
                // Closed in finally so the stream is released whether parsing succeeded or not; a
                // close failure is only logged.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        LOGGER.log(Level.WARNING, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Returns the per-installation child of parentClient, creating it only when none exists. A
     * repeat install for the same org or user and the same client domain reuses the earlier child.
     * Org types and USER store children differently, and any other zid type is rejected with A101.
     */
    public static OAuthClient cloneOAuthClientForInstallableApp(OAuthClient parentClient, ZIDType zidType, int orgType, int orgOrgType, String zid, String remoteIp, String userAgent) throws ResourceException {
        String oauthGroup;
        OAuthClient client = null;
        switch (zidType) {
            case APPACCOUNT:
            case SERVICEORG:
                // Org clients live in a group named from the org type and zid, e.g. orgOrgType 3
                // and zid "9001" give group "3-9001".
                oauthGroup = orgOrgType + "-" + zid;
                // Looks for a client in that group with the parent's client domain; a hit is
                // returned as is.
                client = getOAuthClientURI(oauthGroup).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_DOMAIN, parentClient.getClientDomain())).build().GET();
                if (client == null) {
                    OAuthAppGroup appGrp = (OAuthAppGroup) RestProtoUtil.GET(getOAuthAppGroupURI(oauthGroup));
                    // The group is created only when absent, carrying orgType as its org type, so
                    // later installs for the same org reuse it.
                    if (appGrp == null) {
                        RestProtoUtil.POSTonPUT(getOAuthAppGroupURI(oauthGroup), OAuthAppGroup.newBuilder().setOauthAppGroupId(oauthGroup).setOauthAppGroupName(oauthGroup).setDescription(oauthGroup).setOrgType(orgType).build());
                    }

                    // Copies every field of the parent, then points the copy at this zid and marks
                    // it as zid type 5. The client zid is cleared so the stored child does not
                    // carry the parent's.
                    OAuthClient childClient = OAuthClient.newBuilder().mergeFrom(parentClient).setZid(zid).setZidType(5).clearClientZid().build();
                    OAuthClientURI oAuthuri = getOAuthClientURI(oauthGroup);
                    URI nuri = RestProtoUtil.POST(oAuthuri, childClient);
                    // The created record is read back so the returned client holds the values the
                    // store assigned.
                    client = (OAuthClient) nuri.GET();
                    OAuth2Util.auditOAuth(client, zid, String.valueOf(orgType), remoteIp, null, null, null, userAgent, OAuthConstants.OAuthAuditOpeation.VERIFY_INSTALL_CREATE_OAUTH_CLIENT, System.currentTimeMillis(), null);
                }
                return client;
            case USER:
                // Lists the user's OAuth apps, looked up by the account id derived from the user's
                // zid.
                AccountsProto.Account.User.UserOAuthApps[] allUserOAuthApps = Accounts.getUserOAuthAppsURI(RestProtoUtil.getZAIDFromZUID(zid), zid).GETS();
                if (allUserOAuthApps != null) {
                    for (AccountsProto.Account.User.UserOAuthApps app : allUserOAuthApps) {
                        OAuthClient oauthclient = OAuth2Util.getClientfromClientZID(app.getAppClientZid());
                        // A match needs the parent's client domain and zid type 5, the type every
                        // clone above is given.
                        if (parentClient.getClientDomain().equals(oauthclient.getClientDomain()) && oauthclient.getZidType() == 5) {
                            client = oauthclient;
                            break;
                        }
                    }
                }
                if (client == null) {
                    // User clones also record the user as creator and are stored in the shared
                    // OAUTH_SPACE group rather than a per-user group.
                    OAuthClient childClient = OAuthClient.newBuilder().mergeFrom(parentClient).setZid(zid).setCreatedBy(zid).setZidType(5).clearClientZid().build();
                    OAuthClientURI oAuthuri = getOAuthClientURI(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
                    URI nuri = RestProtoUtil.POST(oAuthuri, childClient);
                    client = (OAuthClient) nuri.GET();
                    OAuth2Util.auditOAuth(client, zid, String.valueOf(orgType), remoteIp, null, null, null, userAgent, OAuthConstants.OAuthAuditOpeation.VERIFY_INSTALL_CREATE_OAUTH_CLIENT, System.currentTimeMillis(), null);
                }
                return client;
            default:
                throw new IAMException(IAMException.IAMErrorCode.A101);
        }
    }

    /**
     * Builds a refresh token for the device token's user and zid type, named by description, and
     * records the client as approved for that user or org before storing the token. It returns the
     * plain token string read from the request after the POST.
     */
    public static String generateInstallationBasedrefreshToken(OAuthClient client, OAuthDeviceToken devToken, int orgType, int orgOrgType, String description, String remoteIp, String userAgent) throws ResourceException {

        OAuthRefreshToken.Builder refBuilder = OAuthRefreshToken.newBuilder().setUserZid(devToken.getUserZid()).setZidType(devToken.getZidType());
        refBuilder.setDeviceName(description);
        
        List<OAuthDeviceToken.OAuthDeviceTokenOrgInfo> orgInfoList = devToken.getOAuthDeviceTokenOrgInfoList();
        // Each org entry of the device token is copied field by field, so the refresh token lists
        // the same org zids, types and services.
        if (orgInfoList != null && !orgInfoList.isEmpty()) {
            for (OAuthDeviceToken.OAuthDeviceTokenOrgInfo orgInfo : orgInfoList) {
                OAuthRefreshTokenOrgInfo.Builder oInfo = OAuthRefreshTokenOrgInfo.newBuilder().setZid(orgInfo.getZid()).setZidtype(orgInfo.getZidtype()).setServiceName(orgInfo.getServiceName()).setOrgType(orgInfo.getOrgType());
                refBuilder.addOAuthRefreshTokenOrgInfo(oInfo);
            }
        }
        
        // Approval goes to the account org for APPACCOUNT, to the service org for SERVICEORG, and
        // otherwise to the user's approved scopes.
        switch (ZIDType.getzidType(devToken.getZidType())) {
            case APPACCOUNT:
                refBuilder.setOrgType(orgType);
                // The account id is derived from the app account id held as the device token's
                // user zid.
                OAuthDBUtil.addAccountOrgApprovedClients(RestProtoUtil.getZAIDFromZAAID(devToken.getUserZid()), devToken.getUserZid(), orgType, client.getClientZid(), remoteIp, userAgent, null);
                break;
            case SERVICEORG:
                refBuilder.setOrgType(orgType);
                OAuthDBUtil.addServiceOrgApprovedClients(orgOrgType, orgType, devToken.getUserZid(), client.getClientZid(), remoteIp, userAgent, null);
                break;
            default:
                OAuth2Util.addApprovedScopeToUser(Util.USERAPI.getUserFromZUID(devToken.getUserZid()), client.getClientZid(), null, remoteIp, userAgent);
                break;
        }

        OAuthRefreshTokenURI refreshURI = OAuthResource.getOAuthRefreshTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId());
        OAuthRefreshTokenURI resp = refreshURI.POST(refBuilder.build());
        // The audit id joins the group id and the numeric RT_AID set on the request after the
        // POST, e.g. group "3-9001" and RT_AID 42 give "3-9001.42".
        String oauthRT_AID = client.getParent().getOauthAppGroupId() + '.' + (long) refreshURI.getAttribute("RT_AID");
        OAuth2Util.auditOAuth(client, devToken.getUserZid(), String.valueOf(orgType), remoteIp, resp.getResourceInstance(), devToken.getDeviceToken(), oauthRT_AID, userAgent, OAuthConstants.OAuthAuditOpeation.VERIFY_INSTALL_CREATE_REFRESH_TOKEN, System.currentTimeMillis(), null);

        return (String) refreshURI.getAttribute("Token");
    }

    /**
     * Makes a fresh key pair and returns the client secret encrypted with its public half. The
     * Base64 private half is stored under the hash of refreshToken, so only a holder of that same
     * token can lead back to the key that decrypts the secret.
     */
    public static String generateInstallationBasedSecret(OAuthClient client, String refreshToken) throws ResourceException {
        KeyPair keyPair = OAuth2Util.getCertificate();
        String privateKey = CodecUtil.BASE64_ENCODE(keyPair.getPrivate().getEncoded());
        String publicKey = CodecUtil.BASE64_ENCODE(keyPair.getPublic().getEncoded());
        String selfEncrypedclientSecret = OAuth2Util.encrypt(client.getClientSecret(), publicKey);
        //Store PrivateKey.
        OAuthRefreshTokenKey encKey = OAuthRefreshTokenKey.newBuilder().setKeyName(OAuthConstants.RefreshTokenKeys.ENCRYPTION_KEY_NAME.getKeyName()).setKeyValue(privateKey).build();
        getOAuthRefreshTokenKeyURI(client.getParent().getOauthAppGroupId(), client.getClientId(), OAuth2Util.getTokenHash(refreshToken, false)).POST(encKey);
        return selfEncrypedclientSecret;
    }

    /**
     * Adds the scopes allowed for the given service to the access token.
     */
    public static OAuthClient.OAuthAccessToken setScopesForAppVerify(OAuthAccessToken accToken, OAuthMetaDataClient licClient, String serviceName) {
        // The service's scope map gives each scope id its allowed operations. Each entry is
        // appended to a copy of the token, so existing scopes stay and a repeated scope id is
        // added again rather than replaced.
        Map<String, Integer> serviceScopeMap = licClient.getScopeMap(serviceName);
        OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().mergeFrom(accToken);
        for (String scopeId : serviceScopeMap.keySet()) {
            OAuthAccessToken.OAuthAccessTokenScopes.Builder authScope = OAuthAccessToken.OAuthAccessTokenScopes.newBuilder().setScopeId(scopeId).setAllowedOperations(serviceScopeMap.get(scopeId));
            accBuilder.addOAuthAccessTokenScopes(authScope);
        }
        return accBuilder.build();
    }


    /**
     * Each constant carries the integer code used to store a device's status.
     */
    public enum OAuthInstallableDeviceStatus {
        DISABLED(0),
        TEMPORARY_DISABLED(1),
        ENABLED(2);

        private int status;

        OAuthInstallableDeviceStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Finds the constant with the given code. An unknown code throws Z103 unless isSilent is
         * set, in which case it is treated as ENABLED, e.g. code 7 with isSilent true gives
         * ENABLED.
         */
        public static OAuthInstallableDeviceStatus getDeviceStatus(int status, boolean isSilent) throws IAMException {
            for (OAuthInstallableDeviceStatus ms : OAuthInstallableDeviceStatus.values()) {
                if (ms.getStatus() == status) {
                    return ms;
                }
            }
            if (!isSilent) {
                throw new IAMException(IAMException.IAMErrorCode.Z103);
            } else {
                return ENABLED;
            }
        }

    }

    /**
     * Returns the clone session stored for this refresh token while it is unexpired and
     * unverified. An unexpired verified session makes the call fail with OACS100, while an expired
     * or missing one is replaced by a new session.
     */
    public static CloneMobileSessionInfo checkAndGenerateTokenForSessionCloning(OAuthClient client, String refToken) throws ResourceException {
        CloneMobileSessionInfo sessionInfo = getCloneSessionInfo(client.getParent().getOauthAppGroupId(), client.getClientId(), refToken);
        if (sessionInfo != null) {
            // Expiry is kept in seconds, so the current time is converted from milliseconds before
            // comparing.
            if (sessionInfo.getExpiryTime() < (System.currentTimeMillis() / 1000)) {
                sessionInfo = null;
            }
            if (sessionInfo != null && sessionInfo.isVerified()) {
                throw new IAMException(IAMException.IAMErrorCode.OACS100);
            }
        }
        if (sessionInfo == null) {
            // The new session gets a 10-character random unique id that later session tokens must
            // carry.
            String uniqueKey = MailUtil.Generator.RandomCode.generate(10);
            sessionInfo = new CloneMobileSessionInfo();
            sessionInfo.setValue(CloneMobileSessionInfo.CloneMobileSessionKeys.UNIQUE_ID, uniqueKey);
            //24hrs
            sessionInfo.setValue(CloneMobileSessionInfo.CloneMobileSessionKeys.EXPIRY_TIME, (System.currentTimeMillis() + 24 * 60 * 60 * 1000) / 1000);
            // update key info
            OAuthRefreshTokenKey tokenKey = OAuthRefreshTokenKey.newBuilder().setKeyName(OAuthConstants.RefreshTokenKeys.CLONE_SESSION_INFO.getKeyName()).setKeyValue(sessionInfo.toString()).build();
            // Stored under the raw refresh token and the clone-session key name, the same address
            // getCloneSessionInfo reads, and written so an expired record is overwritten.
            getOAuthRefreshTokenKeyURI(client.getParent().getOauthAppGroupId(), client.getClientId(), refToken, OAuthConstants.RefreshTokenKeys.CLONE_SESSION_INFO.getKeyName()).POSTONPUT(tokenKey);
        }
        return sessionInfo;
    }

    /**
     * Returns null when no clone-session key is stored; otherwise the stored string is parsed back
     * into a session object.
     */
    public static CloneMobileSessionInfo getCloneSessionInfo(String appGroupId, String clientId, String refreshToken) throws ResourceException {
        OAuthRefreshTokenKey refKey = getOAuthRefreshTokenKeyURI(appGroupId, clientId, refreshToken, OAuthConstants.RefreshTokenKeys.CLONE_SESSION_INFO.getKeyName()).GET();
        if (refKey != null) {
            return new CloneMobileSessionInfo(refKey.getKeyValue());
        }
        return null;
    }

    /**
     * The token is "keyId:ciphertext". The key id selects a mobile-app group private key that
     * decrypts the rest.
     */
    public static CloneMobileSessionInfo getCloneSessionFromSessionToken(String encryptedToken) throws ResourceException {
        String[] keyIdVsToken = encryptedToken.split(":");
        String keyId = keyIdVsToken[0];
        // Everything after the first colon is kept, so the ciphertext may itself contain colons. A
        // token with no colon makes the start index pass the end and throws.
        String actualToken = encryptedToken.substring(keyId.length() + 1, encryptedToken.length());
        JWPrivateKey privKey = JWKKeys.getInstance(OAuth2Util.OAuthAppGroup.OAUTH_MOBILEAPP.getOAuthAppGroupID(), false).getPrivateKey(keyId);
        Algorithm alg = new RSAlgorithm(privKey.getPrivateKey());
        String decryptedToken = alg.decrypt(actualToken);
        // The decrypted text is "uniqueId_clientId_refreshToken"; only the first three
        // underscore-separated parts are read, and fewer than three throws.
        String[] tokenInfo = decryptedToken.split("_");
        String uniqueId = tokenInfo[0];
        String clientId = tokenInfo[1];
        String refreshToken = tokenInfo[2];
        // The app group is derived from the client id, so the session is read from the same
        // address the cloning call wrote it to.
        CloneMobileSessionInfo sessionInfo = getCloneSessionInfo(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, refreshToken);
        if (sessionInfo == null) {
            throw new IAMException(IAMException.IAMErrorCode.A102);
        }
        // The unique id inside the token must equal the stored one, so a token made for an earlier
        // session of the same refresh token is rejected.
        if (!sessionInfo.getUniqueId().equals(uniqueId)) {
            LOGGER.log(Level.WARNING, "No such unique id in db. received unique id {0}. DB value {1} ", new Object[]{uniqueId, sessionInfo.getUniqueId()});
            throw new IAMException(IAMException.IAMErrorCode.OACS101);
        }
        // The decrypted refresh token and client id are filled in on the returned object for the
        // caller's use.
        sessionInfo.setDeviceRefreshToken(refreshToken);
        sessionInfo.setClientId(clientId);
        return sessionInfo;
    }

    /**
     * Returns the zid of the first org entry whose service name matches case-insensitively and
     * whose zid type is APPLICATION_BASED, or null when none matches or the list is null.
     */
    public static String getApplicationId(List<OAuthRefreshToken.OAuthRefreshTokenOrgInfo> orgInfo, String serviceName) {

        if (orgInfo != null) {
            for (OAuthRefreshToken.OAuthRefreshTokenOrgInfo info : orgInfo) {
                if (info.getServiceName().equalsIgnoreCase(serviceName) && info.getZidtype() == ZIDType.APPLICATION_BASED.getZidTypeAsInt()) {
                    return info.getZid();
                }
            }
        }
        return null;
    }

}
