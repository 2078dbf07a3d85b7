/*
 * Looks up OAuth records (refresh tokens, clients, per-user OpenID values, session grants, client
 * versions and their scopes) through URI-based resource GET and POST calls, and checks whether a
 * mobile device or app is genuine. Each lookup first checks its inputs with Util.isValid and
 * returns null or false when any is invalid. A ResourceException is logged and turned into an
 * IAMException with code Z101. Several methods go back through Util.oAuthInternalAPI rather than
 * this, so the client lookup they use is whatever that shared field holds. Device checks pick a
 * verifier by MobileDevicesType, and verifyMobileApp also reads and writes a stored verification
 * status and puts a validity time on the current request.
 */
package com.adventnet.iam.api.internal;

import static com.zoho.accounts.Accounts.getOAuthSessionGrantURI;
import static com.zoho.accounts.Accounts.getTokenPairAuthTokenURI;
import static com.zoho.accounts.OAuthResource.getOAuthClientURI;
import static com.zoho.accounts.OAuthResource.getOAuthOpenIdURI;
import static com.zoho.accounts.OAuthResource.getOAuthRefreshTokenURI;
import static com.zoho.accounts.actions.oauth2.OAuthDCHandling.toOAuthWithAllSubResources;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OAuthVersionScopeType;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.OAuthAgentConstants.MobileDevicesType;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientVersion;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientVersion.OAuthClientVersionScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.oauth2.GoogleInstanceIDTokenVerifier;
import com.zoho.accounts.internal.oauth2.IntegrityTokenVerifier;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.phone.MTSImplementation;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no instance fields, so each call works only from its arguments, the resource layer and,
 * for verifyMobileApp, the current request.
 */
public class OAuthInternalAPIRestProtoImpl extends Cacheable implements OAuthInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(OAuthInternalAPIRestProtoImpl.class.getName());

    /**
     * Hashes a raw token unless the caller says it is already hashed, because records are keyed by
     * the hash, which also picks the OAuth group holding the record. Returns null for an invalid
     * token; otherwise it returns the GET result, which may be null when no record matches.
     */
    @Override
    public OAuthRefreshToken getRefreshToken(String refToken, boolean isHashedToken) throws IAMException {
        String           refreshToken     = refToken;
        OAuthRefreshToken oAuthRefreshToken = null;

        if (Util.isValid(refreshToken)) {
            OAuthRefreshTokenURI tokenuri;
    
            try {
                refreshToken = isHashedToken ? refreshToken : OAuth2Util.getTokenHash(refreshToken, true);
                tokenuri = getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(refreshToken), "__DOUBLE_SLASH_", refreshToken);
                // Attaches four sub-resources (scopes, org info, internal token, key) so the
                // returned token carries them from one fetch; callers that read those parts depend
                // on this chain.
                tokenuri.addSubResource(RESOURCE.OAUTHREFRESHTOKENSCOPES.table()).addSubResource(RESOURCE.OAUTHREFRESHTOKENORGINFO.table()).addSubResource(RESOURCE.OAUTHINTERNALTOKEN.table()).addSubResource(RESOURCE.OAUTHREFRESHTOKENKEY.table());
                oAuthRefreshToken = tokenuri.GET();
            }
            catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting ref token from db", e);
                throw new IAMException(IAMErrorCode.Z101);
            }
            return oAuthRefreshToken;
        }
        return null;
    }
    
    /**
     * Adds a client check to the plain lookup: the token is returned only when its parent client's
     * id equals clientId, ignoring case, and null is returned otherwise or when any argument is
     * invalid.
     */
    @Override
    public OAuthRefreshToken getRefreshToken(String groupZid,String clientId, String refToken, boolean isHashedToken) throws IAMException {
        String           refreshToken     = refToken;
        OAuthRefreshToken oAuthRefreshToken = null;

        if (Util.isValid(refreshToken) && Util.isValid(clientId) && Util.isValid(groupZid)) {
            try {
                oAuthRefreshToken = getRefreshToken(refToken, isHashedToken);
                // getParent() gives the owning OAuthClient; the case-insensitive match means "ABC"
                // and "abc" are treated as the same client.
                if(oAuthRefreshToken != null && oAuthRefreshToken.getParent().getClientId().equalsIgnoreCase(clientId)){
                    return oAuthRefreshToken;
                }
            }
            catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting ref token from db", e);
                throw new IAMException(IAMErrorCode.Z101);
            }
            return null;
        }
        return null;
    }

    /**
     * With iszidvalue true, clientId is taken as a client ZID: the app group is derived from it
     * and the client is found by a CLIENT_ZID criteria query. Otherwise clientId is the client id
     * and addresses the client directly. Both paths expand all sub-resources through
     * toOAuthWithAllSubResources before fetching.
     */
    @Override
    public OAuthClient getOAuthClient(String appgroupId,String clientId, boolean iszidvalue) throws IAMException {
        OAuthClient oauthclient = null;
        if(Util.isValid(clientId) && Util.isValid(appgroupId)){
            try {
                if(iszidvalue){
                    OAuthClientURI clienturi = getOAuthClientURI(OAuth2Util.getAppGroupIDFromClientZID(clientId));
                    clienturi.getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_ZID, clientId));
                    clienturi = (OAuthClientURI) toOAuthWithAllSubResources(clienturi);
                    // A null result leaves oauthclient null, so an unknown ZID returns null
                    // instead of throwing.
                    if(clienturi.GET()!=null){
                         oauthclient = clienturi.GET();
                    }
                }else{
                    URI clientURI = getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(clientId), clientId);
                    clientURI = toOAuthWithAllSubResources(clientURI);
                    oauthclient = (OAuthClient) clientURI.GET();
                }
            }
            catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting client {0} from db", clientId);
                // An IAMException raised inside the resource layer is rethrown unchanged and keeps
                // its own error code; any other resource failure becomes Z101.
                if(e instanceof IAMException){
                    throw (IAMException) e;
                }
                throw new IAMException(IAMErrorCode.Z101);
            }
        }
        return oauthclient;
    }

    /**
     * Returns a per-user, per-client OpenID value and creates it on first request. clientId is a
     * client ZID here and is resolved to the client first. The stored value is read under the
     * resolved client id, and if none exists a new one is built and POSTed.
     */
    @Override
    public String getOAuthOpenIdClaim(String appgroupId,String clientId, String userid) throws IAMException {
        OAuthClient oauthclient = null;
        String openIdClaim = null;
        if(Util.isValid(appgroupId) && Util.isValid(clientId) && Util.isValid(userid)){
            try {
                oauthclient = Util.oAuthInternalAPI.getOAuthClient(appgroupId, clientId, true);
                if(oauthclient == null){
                    LOGGER.log(Level.INFO, "Invalid client Zid {0}", clientId);
                    return null;
                }
                OAuthOpenId userOpenId = getOAuthOpenIdURI(appgroupId, oauthclient.getClientId(), userid).GET();
                if(userOpenId != null){
                    return userOpenId.getOpenId();
                }
                // The claim is the user id, a dot, then the next id from UniqueIDGenerator; for
                // example, user "100" with generated id 42 gives "100.42".
                openIdClaim = userid + "." + UniqueIDGenerator.getNextLongID();
                OAuthOpenId openId =OAuthOpenId.newBuilder().setOpenId(openIdClaim).setZid(userid).build();
                // The value returned is the one just stored, so later calls for the same user and
                // client read it back through the GET branch above.
                getOAuthOpenIdURI(appgroupId, oauthclient.getClientId(), userid).POST(openId);
                return openIdClaim;
            }catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting the openId ", e);
                throw new IAMException(IAMErrorCode.Z101);
            }
        }
        return null;
    } 
    
    /**
     * Always returns a JSON string, never null: {"status":true}, plus "orgInfo" when present, if
     * the user's session holds a grant for clientId; otherwise {"status":false}. The ticket finds
     * a token-pair auth token, whose parent token then keys the session grant lookup.
     */
    @Override
    public String isImplicitGranted(User user, String ticket, String clientId) throws IAMException {
    	JSONObject sessiongrantdetails = new JSONObject();
        if(Util.isValid(user) && Util.isValid(ticket) && Util.isValid(clientId)){
            try {
            	TokenPairAuthToken tokenPairAuthToken  = getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), "__DOUBLE_SLASH_", ticket).GET();
            	if(tokenPairAuthToken != null){
            		OAuthSessionGrant sessiongrant = getOAuthSessionGrantURI(user.getZaid(), user.getZuid(), tokenPairAuthToken.getParent().getToken(), clientId).GET();
            		if(sessiongrant != null){
            			sessiongrantdetails.put("status", true);
            			// orgInfo is added only when it is valid, so callers must treat that key
            			// as optional.
            			if(Util.isValid(sessiongrant.getOrgInfo())){
            				sessiongrantdetails.put("orgInfo", sessiongrant.getOrgInfo());
            			}
            			return sessiongrantdetails.toString();
            		}
            	}
            }catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting implicit grant details ", e);
                throw new IAMException(IAMErrorCode.Z101);
            }
        }
        sessiongrantdetails.put("status", false);
        return sessiongrantdetails.toString();
    }

    /**
     * Checks a device token with the service chosen by deviceType, which is parsed as an integer,
     * with null meaning 0. iOS goes through MTSImplementation and Android through
     * GoogleInstanceIDTokenVerifier with the client's app details. Any other type, a missing
     * token, or any exception, including a non-numeric deviceType, gives false. No stored status
     * is read or written here.
     */
    @Override
    public boolean isDeviceVerified(String deviceVerifyToken, String deviceType,String appid,String clientId, String refreshTokenHash, String zuid) {
        IntegrityTokenVerifier verifier = null;
        if (Util.isValid(deviceVerifyToken)) {
            try {
                int dtype = deviceType != null ? Integer.parseInt(deviceType) : 0;
                MobileDevicesType type = MobileDevicesType.getDeviceType(dtype);
                switch (type) {
                    case IOS:
                        try {
                            // Only the device token is URL-encoded; appid and zuid are added as
                            // given, and apnsmode is fixed to PRD.
                            String param = "device_token=" + Util.encode(deviceVerifyToken) + "&app_name=" + appid + "&apnsmode=PRD&zuid=" + zuid;
                            return MTSImplementation.class.newInstance().verifyDevice(param);
                        }catch(Exception e) {
                            LOGGER.log(Level.WARNING,"exception while handling device verification through MTS",e);
                            return false;
                        }
                    case ANDROID:
                        OAuthMobileDetails mobileDetails = OAuthMobileSSOUtil.getAppDetails(clientId);
                        verifier = new GoogleInstanceIDTokenVerifier();
                        return verifier.verifyToken(deviceVerifyToken, clientId, mobileDetails);
                    default:
                        return false;
                }
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while verifying Device ", e);

            }
        }
        return false;
    }

    /**
     * Delegates with isPlayIntgVerified false, so a stored Android status counts without the
     * integrity flag.
     */
    @Override
    public boolean verifyMobileApp(String deviceVerifyToken, String appid,String clientId, String refreshTokenHash, String zuid, ManagedDeviceDetails deviceDetails) {
        return verifyMobileApp(deviceVerifyToken, appid, clientId, refreshTokenHash, zuid, deviceDetails, false);
    }
    /**
     * Device type comes from the client's registered app details, or NONE when there are none, not
     * from the caller. The result starts from the stored status for clientId and refreshTokenHash.
     * It is then replaced by true for managed device details and, when a token is given, by a
     * fresh check, and each replacement is written back. validityRefTime starts at the current
     * time, takes the stored verification time, and becomes -1 for managed devices.
     */
    @Override
    public boolean verifyMobileApp(String deviceVerifyToken, String appid, String clientId, String refreshTokenHash, String zuid, ManagedDeviceDetails deviceDetails, boolean isPlayIntgVerified) {
        boolean verifyStatus=false;
        long validityRefTime=System.currentTimeMillis();
        try {
            OAuthMobileDetails details = OAuthMobileSSOUtil.getAppDetails(clientId);
            MobileDevicesType deviceType = MobileDevicesType.NONE;
            if (details != null) {
                deviceType = MobileDevicesType.getDeviceType(details.getDevice().getAppType());
            }
            String deviceVerifyStatus=OAuthDBUtil.fetchMobileVerifyStatusfromdB(clientId, refreshTokenHash);
            if(deviceVerifyStatus!=null){
                JSONObject deviceVerifyDetails=new JSONObject(deviceVerifyStatus);
                verifyStatus=deviceVerifyDetails.getBoolean("device_verified_status");
                validityRefTime=deviceVerifyDetails.getLong("device_verified_time");
                // When integrity checking is asked for on an Android app, a stored true status
                // also needs is_play_integrity_verified to be true; a record without that key
                // counts as unverified.
                if(isPlayIntgVerified && deviceType == MobileDevicesType.ANDROID && verifyStatus){
                    verifyStatus = deviceVerifyDetails.has("is_play_integrity_verified")?deviceVerifyDetails.getBoolean("is_play_integrity_verified") : false;
                }
            }
            if(deviceDetails != null) {
                // Managed device details force a true status and a -1 validity, whatever the
                // stored record said.
                verifyStatus = true;
                validityRefTime = -1;
                OAuthDBUtil.updateMobileVerifyStatus(verifyStatus);
            }
            // A fresh token check replaces any earlier result. For NONE the default branch keeps
            // the previous status, but it is still written back. For iOS, an exception from MTS
            // also leaves the previous status in place.
            if(Util.isValid(deviceVerifyToken)){
                switch (deviceType) {
                case IOS:
                    try {
                        String params = "device_token=" + Util.encode(deviceVerifyToken) + "&app_name=" + appid + "&apnsmode=PRD&zuid=" + zuid;
                        verifyStatus = MTSImplementation.class.newInstance().verifyDevice(params);
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Exception while handling device verification through MTS", e);
                    }
                    break;
                case ANDROID:
                    OAuthMobileDetails mobileDetails = OAuthMobileSSOUtil.getAppDetails(clientId);
                    IntegrityTokenVerifier verifier = new GoogleInstanceIDTokenVerifier();
                    verifyStatus = verifier.verifyToken(deviceVerifyToken, clientId, mobileDetails);
                    break;
                default:
                    break;
                }
                OAuthDBUtil.updateMobileVerifyStatus(verifyStatus);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while verifying mobile application : ", e);
        }
        // Set after the try block, so callers get a validity time even when verification threw.
        // This line needs IAMUtil.getCurrentRequest() to return a request.
        IAMUtil.getCurrentRequest().setAttribute("device_verify_validity", validityRefTime);
        return verifyStatus;
    }

    /**
     * Looks the client up by client id through the shared Util.oAuthInternalAPI and reads its
     * request-per-minute property. A converted value of -1 falls back to
     * AccountsConfiguration.OAUTH_CLIENT_DEFAULT_RPM; for example, a stored 120 returns 120.
     */
    @Override
    public int getRPMClientConfig(String clientId) throws IAMException 
    {
        OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId),clientId, false);
        int configValue = IAMUtil.getInt(OAuth2Util.getClientPropertyValue(client, OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty()));
        return configValue != -1 ? configValue : ((Integer) AccountsConfiguration.OAUTH_CLIENT_DEFAULT_RPM.getValue()).intValue();
    }
    
    /**
     * True only when the version record exists for the client and is enabled. Invalid inputs or a
     * missing record give false, and a lookup failure throws Z101.
     */
    @Override
	public boolean getOAuthClientVersionStatus(String clientId, String versionId) throws IAMException {
		if(Util.isValid(clientId) && Util.isValid(versionId)) {
			try{
				OAuthClientVersion clientVersion=OAuthResource.getOAuthClientVersionURI(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,  versionId).GET();
				if(clientVersion == null){
					return false;
				}
				return clientVersion.getIsEnabled();
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Failed to retrieve oauth client version for versionID {0} from client {1}", new Object[] {versionId, clientId});
				throw new IAMException(IAMErrorCode.Z101);
			}
		}
		return false;
	}
    
    /**
     * Groups a client version's scopes into JSON arrays keyed by the owning app's name in lower
     * case, with IAM2 method scopes under "IAM2Scopes". Each entry holds scope_id, ops and
     * scope_type. Returns null for invalid input or a null GETS result; an empty array gives an
     * empty map.
     */
    @Override
	public Map<String, JSONArray> getOAuthClientVersionScopesMap(String clientId, String versionId) throws IAMException {
		if(Util.isValid(clientId) && Util.isValid(versionId)) {
			try{
				OAuthClientVersionScopes clientVersionScopes[]=OAuthResource.getOAuthClientVersionScopesURI(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,  versionId).GETS();
				if(clientVersionScopes == null){
					return null;
				}
				
				Map<String, JSONArray> versionScopeMap = new HashMap<>();
				for(OAuthClientVersionScopes scp : clientVersionScopes) {
					String key = null;
					if(scp.getScopeType() == OAuthVersionScopeType.IAM2_METHOD.getScopeType()) {
					    key = "IAM2Scopes";
					}
					else {
	                    OAuthScope isc = OAuthScope.getOAuthScope(scp.getScopeId());
	                    // A scope id that OAuthScope.getOAuthScope cannot resolve gives a null
	                    // key, and that scope is left out of the map.
	                    key = (isc != null) ? isc.getAppName().toLowerCase() : null;
					}
					if(key != null) {
					    // computeIfAbsent creates the array for the first scope of an app, so two
					    // scopes from an app named "Mail" both end up under "mail".
					    JSONArray arr = versionScopeMap.computeIfAbsent(key, k -> new JSONArray());
					    arr.put(new JSONObject().put("scope_id", scp.getScopeId()).put("ops", scp.getAllowedOperations()).put("scope_type", scp.getScopeType()));
					}
				}
				return versionScopeMap;
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Failed to retrieve oauth client version scopes for version {0} from client {1}", new Object[] {versionId, clientId});
				throw new IAMException(IAMErrorCode.Z101);
			}
		}
		return null;
	}
}
