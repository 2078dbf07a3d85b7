/*
 * Wraps the REST-backed OAuth validation calls with write-through caching. Each overridden method
 * first forwards to a separately held OAuthAPIRestProtoImpl instance and writes to the cache only
 * after that call returns. The invalid-token paths are the exception: they store a marker token
 * and then rethrow. For a validated token it records the token object, per-service scope data, the
 * set of services the token was checked for, the set of tokens seen for the user ZID and a
 * hash-to-token mapping. These entries link the token to its services and its user so other code
 * can find related cache entries. Device/IP verification results, JWK public keys, JTI validity,
 * ACS tokens, org info and internal client scopes are cached in the same forward-then-store
 * pattern.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.OAuthOrgVO;
import com.adventnet.iam.OAuthScopeVO;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsConstants.OAuthAgentAuditType;
import com.zoho.accounts.AccountsConstants.PushDeviceType;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthAPICacheImpl extends OAuthAPIRestProtoImpl implements OAuthDeprecatedAPI
{
    /**
     * Every override calls this separate instance rather than super, so the inherited state of
     * this object plays no part in validation.
     */
    private OAuthAPIRestProtoImpl oauthAPIRestImpl = new OAuthAPIRestProtoImpl();
    private static final Logger LOGGER = Logger.getLogger(OAuthAPICacheImpl.class.getName());

    @Override
    public OAuthToken validate(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken) throws IAMException
    {
        return validateV1(oauthToken,serviceName,userScope,orgScope,ops,ipaddress,userAgent,mdmToken,true);
    }
    /**
     * The order is: validate via the delegate, cache the token (or an invalid marker), then cache
     * the per-service scopes, the service list, the per-user token set and the hash-to-token
     * lookup. The key is built before the try block so the catch block can also write to it.
     */
    @Override
    public OAuthToken validateV1(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken,boolean auditValidate) throws IAMException {
        OAuthToken oauthTokenObj = null;
        MemCacheKey oauthtokenKey = MemCacheConstants.getOAuthTokenKey(oauthToken);  
        try {
            oauthTokenObj = oauthAPIRestImpl.validateV1(oauthToken,serviceName, userScope, orgScope, ops, ipaddress, userAgent,mdmToken,auditValidate);
        }catch (IAMException e){
            // Only a failure whose description is exactly "INVALID_OAUTHTOKEN" is cached as a
            // negative entry; any other IAMException is rethrown without touching the cache.
            if(e.getErrorDescription().equals("INVALID_OAUTHTOKEN")) {
                // The marker is an OAuthToken built from the error text, stored under the same key
                // a valid token would use. The exception is still rethrown afterwards, so callers
                // see the failure either way.
                OAuthToken obj = new OAuthToken(e.getErrorDescription());
                MemCacheInternalUtil.put(MemCacheConstants.OAUTH,oauthtokenKey,obj);
            }
            throw e;
        }

        // Reached only when the delegate returned normally, so the cached entry is the freshly
        // validated token.
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,oauthtokenKey,oauthTokenObj);

        // The scope and org part of the token is cached separately, keyed by token and service
        // name, so the same token can hold different scope entries for different services.
        OAuthTokenForService scopObj = oauthTokenObj.getOAuthScopeAndOrgInfo();
        MemCacheKey scopeKey = MemCacheConstants.getOAuthTokenScopesKey(oauthToken, serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,scopeKey,scopObj);

        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListKey(oauthToken);
        // Adds the service name to a set keyed by the token; repeated validations for the same
        // service add the same member again.
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,serlistKey,new String[]{serviceName});

        // Indexes the raw token under the user's ZID, giving a per-user set of tokens cached here.
        MemCacheKey hashSetKey = MemCacheConstants.getOAuthServiceHashTokenListKey(oauthTokenObj.getUserZID());
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,hashSetKey,new String[]{oauthToken});

        // The mapping goes from the token's hash back to the raw token, so a lookup holding only
        // the hash can find the cached entries keyed by the raw token.
        String oAuthTokenHash = OAuth2Util.getTokenHash(oauthToken, false);
        MemCacheKey oauthHashkey = MemCacheConstants.getOAuthTokenHashedToOAuthTokenKey(oAuthTokenHash);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH,oauthHashkey,oauthToken);
        return oauthTokenObj;
    }

    @Override
    public OAuthTokenForService validateOAuthTokenForService(String clientZid, String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipAddress, String userAgent) throws IAMException {
        return validateOAuthTokenForServiceV1(clientZid,oauthToken,serviceName,userScope,orgScope,ops,ipAddress,userAgent,true);
    }

    /**
     * Caches only the per-service data through loadServiceData; unlike validateV1 there is no
     * token entry, no user-ZID set and no hash mapping, and nothing is cached when the delegate
     * throws.
     */
    @Override
    public OAuthTokenForService validateOAuthTokenForServiceV1(String clientZid, String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipAddress, String userAgent,boolean auditValidate) throws IAMException {
        OAuthTokenForService serviceToken = oauthAPIRestImpl.validateOAuthTokenForServiceV1(clientZid, oauthToken, serviceName, userScope, orgScope, ops, ipAddress, userAgent,auditValidate);
        loadServiceData(serviceToken,oauthToken,serviceName);
        return serviceToken;
    }

    @Override
    public OAuthToken validateOAuthTokenForCustomService(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, String customScopeData) throws IAMException {
        return validateOAuthTokenForCustomServiceV1(oauthToken,serviceName,userScope,orgScope,ops,ipaddress,userAgent,mdmToken,customScopeData,true);
    }

    @Override
    public OAuthToken validateOAuthTokenForCustomServiceV1(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, String customScopeData,boolean auditValidte) throws IAMException {
        OAuthToken oauthTokenObj = oauthAPIRestImpl.validateOAuthTokenForCustomServiceV1(oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, mdmToken, customScopeData,auditValidte);

        // The "_int" suffix is appended before caching, so both the service-list member and the
        // scope key use e.g. "crm_int" rather than "crm". This keeps these entries apart from
        // those written by validateV1 for the plain name.
        serviceName+="_int";
        loadServiceData(oauthTokenObj.getOAuthScopeAndOrgInfo(),oauthToken,serviceName);
        return oauthTokenObj;
    }

    @Override
    public OAuthTokenForService getChildServiceScopes(String oauthToken, String serviceName, String ipaddress, String userAgent) throws IAMException {
        OAuthTokenForService serviceToken = oauthAPIRestImpl.getChildServiceScopes(oauthToken, serviceName, ipaddress, userAgent);
        // Same "_int" suffix as the custom-service path, so child-service scopes share that key
        // space.
        serviceName+="_int";
        loadServiceData(serviceToken,oauthToken,serviceName);
        return serviceToken;
    }

    /**
     * Shared by the OAuth-token service paths: it records the service in the token's service set
     * and stores the service object under the token-plus-service scope key. It always uses the
     * OAuth key builders; API keys have their own inline equivalent further down.
     */
    private void loadServiceData(OAuthTokenForService serviceToken,String oauthToken,String serviceName){
        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListKey(oauthToken);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,serlistKey,new String[]{serviceName});

        MemCacheKey scopeKey = MemCacheConstants.getOAuthTokenScopesKey(oauthToken, serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,scopeKey,serviceToken);
    }

    @Override
    public String validateRequestForAccess(String oauthToken, String zuid, String mdmToken, String ipAddress) throws IAMException {
        DeviceVerificationMode vMode = IAMUtil.getUserVerificationMode(Util.USERAPI.getUserFromZUID(zuid), ipAddress, mdmToken);
        // Both mismatch modes are reported as Z101 with "IP_NOT_ALLOWED", and this check runs
        // before the generic error-code check below.
        if (vMode == DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH || vMode == DeviceVerificationMode.USER_GEO_LOCATION_MIS_MATCH) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "IP_NOT_ALLOWED");
        }
        // Any other mode that carries its own error code is rejected with that code, so the switch
        // below sees only modes without one.
        if (vMode.getIAMErrorCode() != null) {
            throw new IAMException(vMode.getIAMErrorCode());
        }
        switch(vMode) {
            // An authorized device is remembered by adding the MDM token to a set keyed by the
            // OAuth token.
            case AUTHORIZEDDEVICE: {
                MemCacheKey deviceKey = MemCacheConstants.getOAuthTokenAuthorizedDeviceKey(oauthToken);
                MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,deviceKey,new String[]{mdmToken});
                return DeviceVerificationMode.AUTHORIZEDDEVICE.name();
            }
            // These five modes all cache the caller's IP in a per-token set and all report
            // "IP_ADDRESS". For example, ORG_GEO_LOCATION returns "IP_ADDRESS", not its own name.
            case CLIENT_WHITELISTED:
            case IP_ADDRESS:
            case NO_RESTRICTION:
            case ORG_IP_ADDRESS:
            case ORG_GEO_LOCATION: {
                MemCacheKey ipKey = MemCacheConstants.getOAuthTokenIPListKey(oauthToken);
                MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,ipKey,new String[]{ipAddress});
                return DeviceVerificationMode.IP_ADDRESS.name();
            }
        }
        // Modes without an error code that the switch does not list return their own name, and
        // nothing is cached for them.
        return vMode.name();

    }

    @Override
    public OAuthToken validateApiToken(String apiKey, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException
    {
        return validateApiTokenV1(apiKey,serviceName,userScope,orgScope,ops,ipaddress,userAgent,true);
    }
    /**
     * Same flow as validateV1, but every key is built from the API-key variants of the key
     * builders. The per-user set is the API-token set, while the hash-to-token mapping uses the
     * same builder as OAuth tokens.
     */
    @Override
    public OAuthToken validateApiTokenV1(String apiKey, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent,boolean auditValidate) throws IAMException
    {
        OAuthToken oauthTokenObj = null;
        MemCacheKey oauthtokenKey = MemCacheConstants.getApiTokenKey(apiKey);  
        try
        {
            oauthTokenObj = oauthAPIRestImpl.validateApiTokenV1(apiKey, serviceName, userScope, orgScope, ops, ipaddress, userAgent,auditValidate);
        }catch (IAMException e){
            // As for OAuth tokens, only the exact "INVALID_OAUTHTOKEN" description leads to a
            // negative entry, stored under the API-token key.
            if(e.getErrorDescription().equals("INVALID_OAUTHTOKEN")) {
                OAuthToken obj = new OAuthToken(e.getErrorDescription());
                MemCacheInternalUtil.put(MemCacheConstants.OAUTH,oauthtokenKey,obj);
            }
            throw e;
        }
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,oauthtokenKey,oauthTokenObj);

        OAuthTokenForService scopObj = oauthTokenObj.getOAuthScopeAndOrgInfo();

        MemCacheKey scopeKey = MemCacheConstants.getApiTokenScopesKey(apiKey, serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,scopeKey,scopObj);

        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListApiKey(apiKey);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,serlistKey,new String[]{serviceName});

        MemCacheKey hashSetKey = MemCacheConstants.getOAuthServiceAPITokenListKey(oauthTokenObj.getUserZID());
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,hashSetKey,new String[]{apiKey});

        // The hash is computed the same way as for OAuth tokens, so both kinds of credential share
        // the hash-to-token key space.
        String oAuthTokenHash = OAuth2Util.getTokenHash(apiKey, false);
        MemCacheKey oauthHashkey = MemCacheConstants.getOAuthTokenHashedToOAuthTokenKey(oAuthTokenHash);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH,oauthHashkey,apiKey);
        return oauthTokenObj;
    }

    /**
     * API-key counterpart of loadServiceData, done inline with the API-key service-list and scope
     * key builders. The token object itself is not cached here.
     */
    @Override
    public OAuthTokenForService validateApiTokenForService(String clientZid, String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipAddress, String userAgent) throws IAMException {
        OAuthTokenForService serviceToken = oauthAPIRestImpl.validateApiTokenForService(clientZid, oauthToken, serviceName, userScope, orgScope, ops, ipAddress, userAgent);

        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListApiKey(oauthToken);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,serlistKey,new String[]{serviceName});

        MemCacheKey scopeKey = MemCacheConstants.getApiTokenScopesKey(oauthToken, serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,scopeKey,serviceToken);
        return serviceToken;
    }

    @Override
    public String getClientZid(String clientId) throws IAMException
    {
        // The ZID comes from the delegate and is cached against the client id; a failing lookup
        // throws before anything is stored.
        String clientZid = oauthAPIRestImpl.getClientZid(clientId);
        MemCacheKey key = MemCacheConstants.getOAuthClientZidKey(clientId);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH,key,clientZid);
        return clientZid;
    }

    @Override
    public String validateTokenForOrgInfo(String oauthToken, String serviceName) throws IAMException {
        String orgId = oauthAPIRestImpl.validateTokenForOrgInfo(oauthToken, serviceName);
        // The service-list member here is the ticket-entry form of the service name, not the raw
        // name used by the validate paths.
        String serentry = MemCacheConstants.getTicketEntry(new Object[] {serviceName});
        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListKey(oauthToken);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,serlistKey,new String[]{serentry});
        // The org id is stored as a plain string keyed by token and service.
        MemCacheKey key = MemCacheConstants.getOauthTokenOrgIdForService(oauthToken, serviceName);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH,key,orgId);
        return orgId;
    }

    @Override
    public OAuthOrgVO getTokenOrgInfoForService(String oauthToken, String serviceName, boolean isApiKey, String ipaddress, String userAgent) throws IAMException {
        OAuthOrgVO orgVO = oauthAPIRestImpl.getTokenOrgInfoForService(oauthToken, serviceName, isApiKey, ipaddress, userAgent);
        // Same service-list handling as validateTokenForOrgInfo, but the whole OAuthOrgVO is
        // stored under the "New" org key variant.
        String serentry = MemCacheConstants.getTicketEntry(new Object[] {serviceName});
        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListKey(oauthToken);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,serlistKey,new String[]{serentry});
        MemCacheKey key = MemCacheConstants.getOauthTokenOrgIdForServiceNew(oauthToken, serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,key,orgVO);
        return orgVO;
    }

    /**
     * Caches an issuer's JSON Web Key set in two layers: each key under its own kid key, and the
     * issuer's set holding all the kids.
     */
    public void setJWKPublicKeysToCache(String issuer, Map<String, JWPublicKey> map) {
        MemCacheKey iss = MemCacheConstants.getJWKIssuerKey(issuer);
        // A null map is cached as a set containing the single string "null", which records that
        // the issuer has no keys instead of leaving the entry absent.
        if(map == null)
        {
            MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,iss,new String[]{"null"});
            return;
        }
        List<String> list = new ArrayList<>();
        // Each public key is stored individually so a lookup by kid does not need the issuer
        // entry; the value is cast to VO for the cache call.
        for(String kid : map.keySet()) {
            list.add(kid);
            MemCacheKey kidKey = MemCacheConstants.getJWKPublicKeyCacheKey(kid);
            MemCacheInternalUtil.put(MemCacheConstants.OAUTH,kidKey, (VO) map.get(kid));
        }
        // With an empty map this writes an empty array to the issuer's set, unlike the "null"
        // marker used for a null map.
        String[] keysList = new String[list.size()];
        keysList = list.toArray(keysList);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,iss,keysList);
    }


    @Override
    public OAuthToken validateAcsToken(String acsToken, String serviceName, PushDeviceType pushDeviceType, String ipaddress, String userAgent) throws IAMException {
        // Unlike the OAuth paths, the key includes the push device type name and the entry goes to
        // the OAUTH_ACS region. For example, the same token validated for two device types gives
        // two entries.
        OAuthToken tkn = oauthAPIRestImpl.validateAcsToken(acsToken, serviceName, pushDeviceType, ipaddress, userAgent);
        MemCacheKey key = MemCacheConstants.getOAuthACSTokenKey(acsToken, pushDeviceType.name());
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH_ACS, key, tkn);
        return tkn;
    }

    @Override
    public JWPublicKey getPublicKey(String issuer, String kid) throws IAMException {
        // Reads through the key registry and caches only when the registry has an instance for the
        // issuer.
        JWKeysRegistry instance = JWKeysRegistry.getInstance(issuer,true);
                // Without a registry instance the keys are fetched straight from the issuer and
                // returned uncached.
                if ( instance == null )
                {
                    Map<String, JWPublicKey> keys = JWKeysRegistry.fetchPublicKeyFromIssuer(issuer);
                    return  keys.get(kid);
                }
                JWPublicKey pubKey = instance.getPublicKey(kid);
                // An unknown kid returns null without writing anything.
                if( pubKey== null) {
                    LOGGER.log(Level.INFO,"no such public key in DB");
                    return null;
                }
                else {
                    // Once the kid is found, the issuer's full key set is re-read and cached, and
                    // the returned key comes from that set rather than from pubKey.
                    Map<String, JWPublicKey> publickeys = instance.getAllPublicKeys();
                    if(publickeys == null) {setJWKPublicKeysToCache(issuer,null);
                        return null;}
                    setJWKPublicKeysToCache(issuer, publickeys);
                    return publickeys.get(kid);
                }
    }

    @Override
    public OAuthToken validateOAuthToken(String oauthToken) throws IAMException {
        OAuthToken oauthTokenObj = null;
        MemCacheKey oauthtokenKey = MemCacheConstants.getOAuthTokenKey(oauthToken);
        try {
            oauthTokenObj = oauthAPIRestImpl.validateOAuthToken(oauthToken);
        }catch (IAMException e){
            // The negative entry here depends on error code OA107, not on the description text.
            // The marker still carries "INVALID_OAUTHTOKEN", so cached entries look the same as
            // those from validateV1.
            if(e.getErrorCodeObj() == IAMException.IAMErrorCode.OA107) {
                OAuthToken obj = new OAuthToken("INVALID_OAUTHTOKEN");
                MemCacheInternalUtil.put(MemCacheConstants.OAUTH,oauthtokenKey,obj);
            }
            throw e;
        }

        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,oauthtokenKey,oauthTokenObj);

        MemCacheKey hashSetKey = MemCacheConstants.getOAuthServiceHashTokenListKey(oauthTokenObj.getUserZID());
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,hashSetKey,new String[]{oauthToken});

        String oAuthTokenHash = OAuth2Util.getTokenHash(oauthToken, false);
        MemCacheKey oauthHashkey = MemCacheConstants.getOAuthTokenHashedToOAuthTokenKey(oAuthTokenHash);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH,oauthHashkey,oauthToken);
        return oauthTokenObj;
    }

    @Override
    public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName, String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO) throws IAMException {
        OAuthTokenForService serviceToken = oauthAPIRestImpl.validateOAuthTokenForService(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, deviceId, needScopeVO);
        loadServiceData(serviceToken,oauthToken,serviceName);
        return serviceToken;
    }
    @Override
    public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName, String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId) throws IAMException {
        return validateOAuthTokenForService(oauthToken,clientZid,serviceName,ipaddress,userAgent,vMode,deviceId,false);
    }

    @Override
    public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName, String ipaddress, String userAgent, DeviceVerificationMode vMode) throws IAMException {
        return validateOAuthTokenForService(oauthToken,clientZid,serviceName,ipaddress,userAgent,vMode,null);
    }

    /**
     * Defaults needProto to false and delegates to the full V1 overload.
     */
    @Override
    public OAuthTokenForService validateOAuthTokenForServiceV1(String oauthToken, String clientZid, String serviceName, String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO) throws IAMException {
        return validateOAuthTokenForServiceV1(oauthToken,clientZid,serviceName,ipaddress,userAgent,vMode,deviceId,needScopeVO,false);
    }

    @Override
    public OAuthTokenForService validateOAuthTokenForServiceV1(String oauthToken, String clientZid, String serviceName, String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO, boolean needProto) throws IAMException {
        OAuthTokenForService serviceToken = oauthAPIRestImpl.validateOAuthTokenForServiceV1(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, deviceId, needScopeVO, needProto);
        loadServiceData(serviceToken,oauthToken,serviceName);
        return serviceToken;
    }

    @Override
    public OAuthToken validateAPIKey(String apiKey) throws IAMException {
        OAuthToken oauthTokenObj = null;
        MemCacheKey oauthtokenKey = MemCacheConstants.getApiTokenKey(apiKey);
        try {
            oauthTokenObj = oauthAPIRestImpl.validateAPIKey(apiKey);
        }catch (IAMException e){
            if(e.getErrorDescription().equals("INVALID_OAUTHTOKEN")) {
                OAuthToken obj = new OAuthToken("INVALID_OAUTHTOKEN");
                MemCacheInternalUtil.put(MemCacheConstants.OAUTH,oauthtokenKey,obj);
            }
            throw e;
        }

        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,oauthtokenKey,oauthTokenObj);

        MemCacheKey hashSetKey = MemCacheConstants.getOAuthServiceAPITokenListKey(oauthTokenObj.getUserZID());
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,hashSetKey,new String[]{apiKey});

        String oAuthTokenHash = OAuth2Util.getTokenHash(apiKey, false);
        MemCacheKey oauthHashkey = MemCacheConstants.getOAuthTokenHashedToOAuthTokenKey(oAuthTokenHash);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH,oauthHashkey,apiKey);
        return oauthTokenObj;
    }

    @Override
    public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeExposedType) throws IAMException {
        OAuthTokenForService serviceToken = oauthAPIRestImpl.validateAPIKeyForService(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode, deviceId, needScopeExposedType);

        // The scope VO and proto are cleared before caching, and the cleared object is also what
        // the caller receives.
        serviceToken.clearScopeVO();
        serviceToken.clearScopeProto();


        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListApiKey(apiKey);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,serlistKey,new String[]{serviceName});

        MemCacheKey scopeKey = MemCacheConstants.getApiTokenScopesKey(apiKey, serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,scopeKey,serviceToken);
        return serviceToken;
    }

    @Override
    public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId) throws IAMException {
        return validateAPIKeyForService(apiKey,clientZid,serviceName,ipAddress,userAgent,vMode,deviceId,false);
    }

    @Override
    public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode) throws IAMException {
        return validateAPIKeyForService(apiKey,clientZid,serviceName,ipAddress,userAgent,vMode,null);
    }

    @Override
    public OAuthTokenForService validateAPIKeyForServiceV1(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO) throws IAMException {
        return validateAPIKeyForServiceV1(apiKey,clientZid,serviceName,ipAddress,userAgent,vMode,deviceId,needScopeVO,false);
    }

    /**
     * Same clear-then-cache sequence as validateAPIKeyForService, built on the delegate's V1 call
     * with needScopeVO and needProto forwarded.
     */
    @Override
    public OAuthTokenForService validateAPIKeyForServiceV1(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO, boolean needProto) throws IAMException {
        OAuthTokenForService serviceToken = oauthAPIRestImpl.validateAPIKeyForServiceV1(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode, deviceId, needScopeVO, needProto);

        serviceToken.clearScopeVO();
        serviceToken.clearScopeProto();


        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListApiKey(apiKey);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,serlistKey,new String[]{serviceName});

        MemCacheKey scopeKey = MemCacheConstants.getApiTokenScopesKey(apiKey, serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH,scopeKey,serviceToken);
        return serviceToken;
    }

    @Override
    public boolean isJTIIDValid(String clientZid, String jtiId) throws IAMException {
        boolean isJTIIDValid = oauthAPIRestImpl.isJTIIDValid(clientZid, jtiId);
        MemCacheKey jtiValidKey = MemCacheConstants.getJTIIDValidKey(jtiId);
        // The boolean is stored as the string "1" or "0" under a key built from the JTI id alone;
        // the client ZID is not part of the key.
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH,jtiValidKey,isJTIIDValid?"1":"0");
        return isJTIIDValid;

    }

    @Override
    public void auditServerLessValidates(String serviceName, String clientZid, int clientType, String zuid, String jti_id, OAuthAgentAuditType auditType, String ipaddress, String userAgent, int zidType, DeviceVerificationMode vMode) throws IAMException {
        // The audit goes through the delegate first; the service name is added to a set keyed by
        // the JTI id only after that call returns.
        oauthAPIRestImpl.auditServerLessValidates(serviceName, clientZid, clientType, zuid, jti_id, auditType, ipaddress, userAgent, zidType, vMode);
        MemCacheKey iss = MemCacheConstants.getJWTIDAuditKey(jti_id);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH,iss,new String[]{serviceName});
    }

    @Override
    public List<OAuthScopeVO> getInternalClientScopes(String clientZid, String serviceName) throws IAMException{
        // Scopes are cached as a list of XML strings, one per OAuthScopeVO, keyed by client ZID
        // and service.
        List<OAuthScopeVO> scopeList = oauthAPIRestImpl.getInternalClientScopes(clientZid, serviceName);
        MemCacheKey key = MemCacheConstants.getInternalOAuthTokenForServiceKey(clientZid, serviceName);
        if (scopeList != null && !scopeList.isEmpty()) {
            List<String> scopes = new ArrayList<>(scopeList.size());
            for(OAuthScopeVO idpApp : scopeList){
                scopes.add(idpApp.toXMLString());
            }
            MemCacheInternalUtil.setList(MemCacheConstants.OAUTH,key,scopes);
        }else{
            MemCacheInternalUtil.setList(MemCacheConstants.OAUTH,key,null);
        }
        return scopeList;
    }
}
