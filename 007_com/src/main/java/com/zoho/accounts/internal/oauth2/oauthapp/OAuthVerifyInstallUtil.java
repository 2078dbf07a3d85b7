/*
 * Gives each installation of an installable or verify-install app its own OAuth client and
 * credentials. Client metadata is read once from a YAML file into a shared static map, and each
 * lookup goes through getClientMapping. cloneOAuthClientForInstallableApp finds or creates a
 * per-zid copy of a parent client. The generateInstallationBased* methods then issue a refresh
 * token on that copy and record the approval, and they build a secret whose private key is stored
 * beside the refresh token. Access tokens get their scopes from the metadata. Clone-mobile-session
 * state is kept as a key on a refresh token and is later found again from an encrypted session
 * token.
 */
package com.zoho.accounts.internal.oauth2.oauthapp;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.api.internal.JWPrivateKey;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto.Account.User.UserOAuthApps;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class OAuthVerifyInstallUtil {
    
    private static final Logger LOGGER = Logger.getLogger(OAuthVerifyInstallUtil.class.getName());

    /**
     * Maps client ids from the YAML file's top-level keys to their metadata. Only
     * initClientConfigMapping writes it, and only after a complete parse. It stays null until a
     * load succeeds, so each later lookup tries the load again.
     */
    private static Map<String, OAuthMetaDataClient> verifyInstallClientsMapping= null;

    /**
     * Numeric device states; getDeviceStatus maps a stored int back to a constant.
     */
    public enum OAuthInstallableDeviceStatus {
        DISABLED(0),TEMPORARY_DISABLED(1), ENABLED(2);

        private int status;

        OAuthInstallableDeviceStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Scans the constants for a matching code, for example 1 gives TEMPORARY_DISABLED. An
         * unknown code such as 7 throws Z103, unless isSilent is true, in which case it falls back
         * to ENABLED.
         */
        public static OAuthInstallableDeviceStatus getDeviceStatus(int status, boolean isSilent) throws IAMException {
            for(OAuthInstallableDeviceStatus deviceStatus : OAuthInstallableDeviceStatus.values()) {
                if(deviceStatus.getStatus() == status) {
                    return deviceStatus;
                }
            }
            if(!isSilent) {
                throw new IAMException(IAMErrorCode.Z103);
            }
            else {
                return ENABLED;
            }
        }
    }

    public enum OAuthInstallableDeviceTypes {
        PSEUDO_USER(0x0001);

        int deviceType;

        OAuthInstallableDeviceTypes(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getDeviceType() {
            return deviceType;
        }
    }

    
/**
 * Returns the metadata for the name, or null when the name is not in the file or isClientSane() is
 * false. Callers in this class pass a client domain as the name.
 */
public static OAuthMetaDataClient getClientMapping(String clientName) {
		// This check is taken without the lock, so the file is only loaded by the first callers
		// that find the map empty; the synchronized initializer checks again.
		if(verifyInstallClientsMapping == null) {
			initClientConfigMapping();
		}
		OAuthMetaDataClient metaDataClient = verifyInstallClientsMapping.get(clientName);
		if(metaDataClient!=null && metaDataClient.isClientSane()) {
			return metaDataClient;
		}
		else {
			return null;
		}
}


    /**
     * Reads Accounts/appverify-clients.yml under the configuration path and turns each top-level
     * entry into an OAuthMetaDataClient keyed by that entry's name. Any exception, including a
     * missing file or a wrongly shaped document, is logged and leaves the field null.
     */
    private synchronized static void initClientConfigMapping() {
        // Checked again under the lock so callers that were waiting on it do not reload a map that
        // another thread has already published.
        if(verifyInstallClientsMapping == null) {
            String filePath = null;
			FileInputStream fis = null;
			filePath = com.adventnet.zoho.Main.getConfPath() + "/Accounts/appverify-clients.yml";
			Map<String, OAuthMetaDataClient> clientMapping = new HashMap<>();
			try {
				fis = new FileInputStream(filePath);
				Yaml yaml = new Yaml();
				// The unchecked cast expects a mapping of mappings. Any other shape fails inside
				// the try and is only logged.
				Map<String,Map<String, Object>> configMap = (Map<String, Map<String, Object>>) yaml.load(fis);
				for(String clientId : configMap.keySet()) {
					Map<String, Object> clientConfig = configMap.get(clientId);
					OAuthMetaDataClient aClient = new OAuthMetaDataClient(clientId, clientConfig);
					clientMapping.put(clientId, aClient);
				}
				// Assigned only after every entry is built, so other threads never see a partly
				// filled map.
				verifyInstallClientsMapping = clientMapping;
			}catch (Exception ex) {
				LOGGER.log(Level.WARNING, null, ex);
			}
			finally {
				// Closes the stream whether or not parsing succeeded; an error while closing is
				// logged, not thrown.
				if(fis != null) {
					try {
						fis.close();
					}catch (IOException ex) {
						LOGGER.log(Level.WARNING, null, ex);
					}
				}
			}
        }
    }

	/**
	 * Returns the child client for zid, reusing one that already exists and creating it otherwise.
	 * Org-based types look it up by the parent's client domain inside an app group named after the
	 * parent org type and zid. User types look through the user's OAuth apps for a zid-type-5
	 * client with the same domain. Any other client type throws A101.
	 */
	@SuppressWarnings("deprecation")
	public static OAuthClient cloneOAuthClientForInstallableApp(OAuthClient parentClient, OAuthClientType clientType, int orgType, int parentOrgType, String zid, String remoteIp, String userAgent) throws ResourceException {
		OAuthClient client = null;
		switch(clientType) {
			case APP_VERIFY_ORG : case AGENT_USER_APP : case APP_VERIFY_ORG_APPLICATION : case APP_VERIFY_ORG_USER	:
				// Group id example: parentOrgType 3 and zid "42" give "3-42".
				String oauthGroup = parentOrgType + "-" + zid;
				client = OAuthResource.getOAuthClientURI(oauthGroup).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_DOMAIN, parentClient.getClientDomain())).build().GET();
				if(client == null) {
					OAuthAppGroup appGrp = (OAuthAppGroup) RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(oauthGroup));
					// The app group is created on first use, with orgType, before a client can be
					// posted under it.
					if(appGrp == null) {
						RestProtoUtil.POSTonPUT(OAuthResource.getOAuthAppGroupURI(oauthGroup), OAuthAppGroup.newBuilder().setOauthAppGroupId(oauthGroup).setOauthAppGroupName(oauthGroup).setDescription(oauthGroup).setOrgType(orgType).build());
					}
					// mergeFrom copies every field of the parent, then the owner zid and zid type
					// 5 are overridden and the client zid is cleared, so the copy does not carry
					// the parent's client zid.
					OAuthClient childClient = OAuthClient.newBuilder().mergeFrom(parentClient).setZid(zid).setZidType(5).clearClientZid().build();
					OAuthResource.OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(oauthGroup);
					URI nuri = RestProtoUtil.POST(oAuthuri, childClient);
					// The stored client is read back through the URI the POST returned, and that
					// stored copy is what gets audited and returned.
					client = (OAuthClient) nuri.GET();
					OAuth2Util.auditOAuth(client, zid, String.valueOf(orgType), remoteIp, null, null, null, userAgent, OAuthConstants.OAuthAuditOpeation.VERIFY_INSTALL_CREATE_OAUTH_CLIENT, System.currentTimeMillis(), null);
				}
				break;
			case APP_VERIFY_USER : case APP_VERIFY_USER_APPLICATION :
				// The user's account id is derived from the zid, and the zid is used as the user
				// id.
				UserOAuthApps[] allUserOAuthApps = Accounts.getUserOAuthAppsURI(RestProtoUtil.getZAIDFromZUID(zid), zid).GETS();
				if(allUserOAuthApps != null) {
					for(UserOAuthApps app : allUserOAuthApps) {
						OAuthClient oauthclient = OAuth2Util.getClientfromClientZID(String.valueOf(app.getAppClientZid()));
						// The zid type 5 test matches the type given to clones made by this
						// method, so other clients that share the domain are skipped.
						if(parentClient.getClientDomain().equals(oauthclient.getClientDomain()) && oauthclient.getZidType() == 5) {
							client = oauthclient;
							break;
						}
					}
				}
				if(client == null) {
					OAuthClient childClient = OAuthClient.newBuilder().mergeFrom(parentClient).setZid(zid).setCreatedBy(zid).setZidType(5).clearClientZid().build();
					// User-based clones are stored in the shared OAUTH_SPACE group rather than a
					// per-org group, and they also record zid as creator.
					OAuthResource.OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
					URI nuri = RestProtoUtil.POST(oAuthuri, childClient);
					client = (OAuthClient) nuri.GET();
					OAuth2Util.auditOAuth(client, zid, String.valueOf(orgType), remoteIp, null, null, null, userAgent,OAuthConstants.OAuthAuditOpeation.VERIFY_INSTALL_CREATE_OAUTH_CLIENT, System.currentTimeMillis(), null);
				}
				break;
			default : throw new IAMException(IAMErrorCode.A101);
		}
		return client;
	}
    

    /**
     * Builds a refresh token for the child client from a device token. It copies the device
     * token's user zid, zid type and each org info entry. Approval is recorded according to that
     * zid type before the token is posted. Returns JSON holding the token text and an id that
     * combines the app group and RT_AID.
     */
    @SuppressWarnings("deprecation")
    public static JSONObject generateInstallationBasedRefreshToken(OAuthClient childClient, OAuthClient.OAuthDeviceToken devToken, int orgType, int parentOrgType, String description, String remoteIp, String userAgent) throws ResourceException {
        OAuthClient.OAuthRefreshToken.Builder refBuilder = OAuthClient.OAuthRefreshToken.newBuilder().setUserZid(devToken.getUserZid()).setZidType(devToken.getZidType());
        refBuilder.setDeviceName(description);
        List<OAuthDeviceTokenOrgInfo> orgInfoList = devToken.getOAuthDeviceTokenOrgInfoList();
        if(orgInfoList != null && !orgInfoList.isEmpty()) {
            for(OAuthDeviceTokenOrgInfo orgInfo : orgInfoList) {
                OAuthRefreshTokenOrgInfo.Builder oInfo = OAuthRefreshTokenOrgInfo.newBuilder().setZid(orgInfo.getZid()).setZidtype(orgInfo.getZidtype()).setServiceName(orgInfo.getServiceName()).setOrgType(orgInfo.getOrgType());
                refBuilder.addOAuthRefreshTokenOrgInfo(oInfo);
            }
        }
        // SERVICEORG and APPACCOUNT tokens also carry orgType and record an org-level approval.
        // Any other zid type is treated as a user and gets an approved scope on that user.
        switch(ZIDType.getzidType(devToken.getZidType())) {
            case SERVICEORG : {
                    refBuilder.setOrgType(orgType);
                    OAuthDBUtil.addServiceOrgApprovedClients(parentOrgType, orgType, devToken.getUserZid(), childClient.getClientZid(), remoteIp, userAgent, null);
            } 
            break;
            case APPACCOUNT : {
                refBuilder.setOrgType(orgType);
                // For app accounts the account id is derived from the device token's user zid.
                OAuthDBUtil.addAccountOrgApprovedClients(RestProtoUtil.getZAIDFromZAAID(devToken.getUserZid()), devToken.getUserZid(), orgType, childClient.getClientZid(), remoteIp, userAgent, null);
            }
            break;
            default : OAuth2Util.addApprovedScopeToUser(Util.USERAPI.getUserFromZUID(devToken.getUserZid()), childClient.getClientZid(), null, remoteIp, userAgent);
        }
        
        OAuthResource.OAuthRefreshTokenURI refreshURI = OAuthResource.getOAuthRefreshTokenURI(childClient.getParent().getOauthAppGroupId(), childClient.getClientId());
        OAuthResource.OAuthRefreshTokenURI resp = refreshURI.POST(refBuilder.build());
        // Example: group "3-42" with RT_AID 1001 gives "3-42.1001". The attribute is read from
        // refreshURI after the POST and is unboxed as a long.
        String oauthRT_AID = childClient.getParent().getOauthAppGroupId() + '.' + (long) refreshURI.getAttribute("RT_AID");
        OAuth2Util.auditOAuth(childClient, devToken.getUserZid(), String.valueOf(orgType), remoteIp, resp.getResourceInstance(), devToken.getDeviceToken(), oauthRT_AID, userAgent, OAuthAuditOpeation.VERIFY_INSTALL_CREATE_REFRESH_TOKEN, System.currentTimeMillis(), null);
        JSONObject jobj = new JSONObject();
        jobj.put("refresh_token", (String) refreshURI.getAttribute("Token"));
        jobj.put("rt_aid", oauthRT_AID);
        return jobj;
    }

    /**
     * Same flow as the device-token overload, but the owner comes from zid and zidType. Org
     * approvals are recorded against orgZid, while user approval uses zid. Org info entries are
     * built from orgZid and appId instead of copied, and the audit has no device token.
     */
    @SuppressWarnings("deprecation")
    public static JSONObject generateInstallationBasedRefreshToken(OAuthClient childClient, int parentOrgType, OrgType orgType, ZIDType zidType, String zid, String orgZid, String appId, String description, String remoteIp, String userAgent) throws ResourceException {
        OAuthClientType clientType = OAuthClientType.getClienType(childClient.getClientType());
        OAuthClient.OAuthRefreshToken.Builder refBuilder = OAuthClient.OAuthRefreshToken.newBuilder().setDeviceName(description).setZidType(zidType.getZidTypeAsInt()).setUserZid(zid);
        switch(zidType) {
            case SERVICEORG : {
                    refBuilder.setOrgType(orgType.getType());
                    OAuthDBUtil.addServiceOrgApprovedClients(parentOrgType, orgType.getType(), orgZid, childClient.getClientZid(), remoteIp, userAgent, null);
            } 
            break;
            case APPACCOUNT : {
                refBuilder.setOrgType(orgType.getType());
                OAuthDBUtil.addAccountOrgApprovedClients(RestProtoUtil.getZAIDFromZAAID(orgZid), orgZid, orgType.getType(), childClient.getClientZid(), remoteIp, userAgent, null);
            }
            break;
            default : OAuth2Util.addApprovedScopeToUser(Util.USERAPI.getUserFromZUID(zid), childClient.getClientZid(), null, remoteIp, userAgent);
        }
        // Adds orgZid as org info only when the client type is not app-verify-org based and orgZid
        // is valid. The thread-local zid_sanity_checked must also parse as true;
        // Boolean.parseBoolean gives false for null or any text other than a case-insensitive
        // "true".
        if(!clientType.isAppVerifyOrgBased() && IAMUtil.isValid(orgZid) && Boolean.parseBoolean((String)ThreadLocalObjects.getThreadLocal("zid_sanity_checked"))) {
            // The org entry's zid type follows the org type: APPACCOUNT for app-account types,
            // SERVICEORG for all others.
            int orgZidType = orgType.isAppAccountType()	? ZIDType.APPACCOUNT.getZidTypeAsInt() : ZIDType.SERVICEORG.getZidTypeAsInt();
            OAuthRefreshTokenOrgInfo.Builder orgInfo = OAuthRefreshTokenOrgInfo.newBuilder().setZid(orgZid).setZidtype(orgZidType).setServiceName(orgType.getServiceName()).setOrgType(orgType.getType());
            refBuilder.addOAuthRefreshTokenOrgInfo(orgInfo);
        }
        // A valid appId is recorded as an APPLICATION_BASED entry; getApplicationId reads it back.
        if(IAMUtil.isValid(appId)) {
            OAuthRefreshTokenOrgInfo.Builder orgInfo = OAuthRefreshTokenOrgInfo.newBuilder().setZid(appId).setZidtype(ZIDType.APPLICATION_BASED.getZidTypeAsInt()).setServiceName(orgType.getServiceName()).setOrgType(orgType.getType());
            refBuilder.addOAuthRefreshTokenOrgInfo(orgInfo);

        }
        
        OAuthResource.OAuthRefreshTokenURI refreshURI = OAuthResource.getOAuthRefreshTokenURI(childClient.getParent().getOauthAppGroupId(), childClient.getClientId());
        OAuthResource.OAuthRefreshTokenURI resp = refreshURI.POST(refBuilder.build());
        String oauthRT_AID = childClient.getParent().getOauthAppGroupId() + '.' + (long) refreshURI.getAttribute("RT_AID");
        OAuth2Util.auditOAuth(childClient, zid, String.valueOf(orgType.getType()), remoteIp, resp.getResourceInstance(), null, oauthRT_AID, userAgent, OAuthAuditOpeation.VERIFY_INSTALL_CREATE_REFRESH_TOKEN, System.currentTimeMillis(), null);
        JSONObject jobj = new JSONObject();
        jobj.put("refresh_token", (String) refreshURI.getAttribute("Token"));
        jobj.put("rt_aid", oauthRT_AID);
        return jobj;		
    }
    
    /**
     * Encrypts the client secret with the public half of a key pair from OAuth2Util.getCertificate
     * and returns the result. The Base64 private key is stored as the encryption key on the
     * refresh token, addressed by the hash of refreshToken. The public key is not stored.
     */
    public static String generateInstallationBasedSecret(OAuthClient client, String refreshToken) throws ResourceException {
        KeyPair keyPair = OAuth2Util.getCertificate();
        String privateKey = CodecUtil.BASE64_ENCODE(keyPair.getPrivate().getEncoded());
        String publicKey = CodecUtil.BASE64_ENCODE(keyPair.getPublic().getEncoded());
        String selfEncrypedclientSecret = OAuth2Util.encrypt(client.getClientSecret(), publicKey);
        OAuthRefreshToken.OAuthRefreshTokenKey encKey = OAuthRefreshToken.OAuthRefreshTokenKey.newBuilder().setKeyName(OAuthConstants.RefreshTokenKeys.ENCRYPTION_KEY_NAME.getKeyName()).setKeyValue(privateKey).build();
        OAuthResource.getOAuthRefreshTokenKeyURI(client.getParent().getOauthAppGroupId(), client.getClientId(), OAuth2Util.getTokenHash(refreshToken, false)).POST(encKey);
        return selfEncrypedclientSecret;
    }

    /**
     * Issues an access token on an installable child client, carrying the scopes that the client's
     * mapping gives the org type's service. A user-based token belongs to the given zid; without
     * one, the token belongs to the child client's own zid, as an app account or service org by the
     * org type.
     */
    public static String generateAccessTokenForInstallable(OAuthClient childClient, OrgType orgType, ZIDType zidType, String zid, String remoteIp, String userAgent) throws ResourceException {
        // With no zidType the token belongs to the child client itself, for example an app-account
        // org type gives zid = childClient.getZid() with type APPACCOUNT.
        if(zidType == null) {
            zid = childClient.getZid();
            zidType = orgType.isAppAccountType() ? ZIDType.APPACCOUNT : ZIDType.SERVICEORG;
        }
        OAuthAccessToken accToken = OAuthAccessToken.newBuilder().setUserZid(zid).setZidType(zidType.getZidTypeAsInt()).build();
        // Scopes come from the metadata entry keyed by the child client's domain, filtered to the
        // org type's service name.
        accToken = setScopesForAppVerify(accToken, getClientMapping(childClient.getClientDomain()), orgType.getServiceName());
        OAuthResource.OAuthAccessTokenURI accessURI = OAuthResource.getOAuthAccessTokenURI(childClient.getParent().getOauthAppGroupId(), childClient.getClientId());
        OAuthResource.OAuthAccessTokenURI resp = accessURI.POST(accToken);
        OAuth2Util.auditOAuth(childClient, zid, String.valueOf(orgType.getType()), remoteIp, resp.getResourceInstance(), null, userAgent, OAuthAuditOpeation.GENERATE_ACCESS_TOKEN, System.currentTimeMillis(), null);
        // The token text is read from accessURI after the POST, not from resp.
        return (String) accessURI.getAttribute("Token");
    }

    /**
     * Returns a copy of accToken with one scope entry added per scope id in the service's map,
     * keeping any scopes it already had. For example {"s1": 3} adds scope s1 with allowed
     * operations 3.
     */
    @SuppressWarnings("deprecation")
    public static OAuthAccessToken setScopesForAppVerify(OAuthAccessToken accToken, OAuthMetaDataClient licClient, String serviceName) {
        Map<String, Integer> serviceScopeMap = licClient.getScopeMap(serviceName);
        OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().mergeFrom(accToken);
        for(String scopeId: serviceScopeMap.keySet()) {
            OAuthAccessTokenScopes.Builder authScope = OAuthAccessTokenScopes.newBuilder().setScopeId(scopeId).setAllowedOperations(serviceScopeMap.get(scopeId));
            accBuilder.addOAuthAccessTokenScopes(authScope);
        }
        return accBuilder.build();
    }

    /**
     * Returns the clone-session info stored on refToken, or creates and stores a new one. An
     * expired record is treated as absent. An unexpired record that is already verified throws
     * OACS100, and an unexpired unverified one is returned unchanged.
     */
    public static CloneMobileSessionInfo checkAndGenerateTokenForSessionCloning(OAuthClient client, String refToken) throws ResourceException {
		CloneMobileSessionInfo sessionInfo = getCloneSessionInfo(client.getParent().getOauthAppGroupId(), client.getClientId(), refToken);
		if (sessionInfo != null) {
			// Expiry is in seconds, so the current time is divided by 1000. Example: expiry 1000
			// and now 1001 s means expired, so a new record replaces it.
			if(sessionInfo.getExpiryTime() < System.currentTimeMillis()/1000) {
				sessionInfo = null;
			}
			if(sessionInfo != null && sessionInfo.isVerified()) {
				throw new IAMException(IAMErrorCode.OACS100);
			}
		}
		if(sessionInfo == null) {
			// The new record gets a 10-character random unique id that
			// getCloneSessionFromSessionToken later compares.
			String uniqueKey = MailUtil.Generator.RandomCode.generate(10);
			sessionInfo = new CloneMobileSessionInfo();
			sessionInfo.setValue(CloneMobileSessionInfo.CloneMobileSessionKeys.UNIQUE_ID, uniqueKey);
			// 86400000 ms is 24 hours, added before dividing so the stored expiry is in seconds.
			sessionInfo.setValue(CloneMobileSessionInfo.CloneMobileSessionKeys.EXPIRY_TIME, (System.currentTimeMillis()+86400000)/1000);
			OAuthRefreshToken.OAuthRefreshTokenKey tokenKey = OAuthRefreshToken.OAuthRefreshTokenKey.newBuilder().setKeyName(OAuthConstants.RefreshTokenKeys.CLONE_SESSION_INFO.getKeyName()).setKeyValue(sessionInfo.toString()).build();
			// POSTONPUT is used so that an expired record under the same key name gets a new value
			// instead of a second entry.
			OAuthResource.getOAuthRefreshTokenKeyURI(client.getParent().getOauthAppGroupId(), client.getClientId(), refToken, OAuthConstants.RefreshTokenKeys.CLONE_SESSION_INFO.getKeyName()).POSTONPUT(tokenKey);
		}
		return sessionInfo;
	}
	
	/**
	 * Returns null when the refresh token has no clone-session key; otherwise it parses the stored
	 * key value into session info.
	 */
	public static CloneMobileSessionInfo getCloneSessionInfo(String appGroupId, String clientId, String refreshToken) throws ResourceException {
		OAuthRefreshToken.OAuthRefreshTokenKey refKey = OAuthResource.getOAuthRefreshTokenKeyURI(appGroupId, clientId, refreshToken, OAuthConstants.RefreshTokenKeys.CLONE_SESSION_INFO.getKeyName()).GET();
		if (refKey != null) {
			return new CloneMobileSessionInfo(refKey.getKeyValue());
		}
		return null;
	}
	
	public static CloneMobileSessionInfo getCloneSessionFromSessionToken(String encryptedToken) throws ResourceException {
		// Token format: <keyId>:<encrypted "uniqueId_clientId_refreshToken">
		String[] keyIdVsToken = encryptedToken.split(":");// No I18N
		// The key id is the text before the first colon. substring keeps everything after it, so
		// "k1:abc:def" gives the key id "k1" and the token "abc:def".
		String keyId = keyIdVsToken[0];
		String actualToken = encryptedToken.substring(keyId.length() + 1, encryptedToken.length());
		// The private key is looked up for encryption use in the OAUTH_MOBILEAPP group's key
		// registry; an unknown key id throws JWT106.
		JWPrivateKey privKey = JWKeysRegistry.getInstance(OAuth2Util.OAuthAppGroup.OAUTH_MOBILEAPP.getOAuthAppGroupID(), false).getPrivateKey(JWTUtil.OAuthKeyUse.ENCRYPTION, keyId);
		if (privKey == null) {
			throw new IAMException(IAMErrorCode.JWT106);
		}
		Algorithm alg = new RSAlgorithm(privKey.getPrivateKey());
		String decryptedToken = alg.decrypt(actualToken);
		// Only the first three underscore-separated pieces are read, as unique id, client id and
		// refresh token.
		String[] tokenInfo = decryptedToken.split("_");// No I18N
		String uniqueId = tokenInfo[0];
		String clientId = tokenInfo[1];
		String refreshToken = tokenInfo[2];
		// The app group is found from the client id, since the token carries only the client id.
		CloneMobileSessionInfo sessionInfo = getCloneSessionInfo(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, refreshToken);
		if (sessionInfo == null) {
			throw new IAMException(IAMErrorCode.A102);
		}

		// A stored record whose unique id differs from the token's is logged with both values and
		// rejected with OACS101.
		if (!sessionInfo.getUniqueId().equals(uniqueId)) {
			LOGGER.log(Level.WARNING, "No such unique id in db. received unique id {0}. DB value {1} ", new Object[] {uniqueId, sessionInfo.getUniqueId()});
			throw new IAMException(IAMErrorCode.OACS101);
		}
		// The refresh token and client id are attached only after every check has passed.
		sessionInfo.setDeviceRefreshToken(refreshToken);
		sessionInfo.setClientId(clientId);
		return sessionInfo;
	}

    /**
     * Returns the zid of the first APPLICATION_BASED entry that matches orgType, or null for a
     * null list or when nothing matches. The use.orginfo.orgtype setting (default false) decides
     * the matching: by org type number, or by service name ignoring case.
     */
    public static String getApplicationId(List<OAuthRefreshTokenOrgInfo> orgInfo, OrgType orgType) {
        if(orgInfo != null) {
            for(OAuthRefreshTokenOrgInfo info : orgInfo) {
                if(info.getZidtype() == ZIDType.APPLICATION_BASED.getZidTypeAsInt()) {
                    if((Boolean) AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype", false)) {
                        // A non-matching org type moves on to the next entry instead of returning.
                        if(info.getOrgType() == orgType.getType())
                        return info.getZid();
                    }	
                    else {
                        if(info.getServiceName().equalsIgnoreCase(orgType.getServiceName())) {
                            return info.getZid();
                        }
                    }
                }
            }
        }
        return null;

    }
}
