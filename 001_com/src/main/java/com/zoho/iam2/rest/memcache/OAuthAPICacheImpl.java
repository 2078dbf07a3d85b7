/*
 * Wraps a REST-backed OAuth validator with a write-through memcache layer. Each override first
 * calls a separate validator instance, then stores its result under OAUTH keys (OAUTH_ACS for ACS
 * tokens). If that call throws, the exception propagates and nothing is stored, except that an
 * invalid-token outcome caches a marker object under the token's key before rethrowing. Successful
 * token validations also record several things: which services each token was checked for,
 * per-service scope objects, each user's tokens, and a hash-to-raw-token mapping. JWK public keys
 * are cached as a per-issuer set of key ids plus one entry per key id.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.oauth2.JWKKeys;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p> This class <code>OAuthAPICacheImpl</code> used to implement the OAuth Caching APIs.</p>
 *
 *
 */
public class OAuthAPICacheImpl extends OAuthAPIRestProtoImpl implements OAuthDeprecatedAPI
{
    /**
     * A separate instance of the parent type does the real validation, and its results are then
     * cached here. Its runtime class is OAuthAPIRestProtoImpl, so calls made through it never
     * re-enter the caching overrides of this class.
     */
    private OAuthAPIRestProtoImpl oauthAPIRestImpl = new OAuthAPIRestProtoImpl();
    
    private static final Logger LOGGER = Logger.getLogger(OAuthAPICacheImpl.class.getName());

    /**
     * Converts each scope array to a list, with null staying null, and calls the List overload on
     * this object so that overload's caching runs.
     */
    @Override
    public OAuthToken validate(String oauthToken, String serviceName, String[] userScope, String[] orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String invokeMethod) throws IAMException {
    	return validate(oauthToken, serviceName, (userScope != null ? Arrays.asList(userScope) : null), (orgScope != null ? Arrays.asList(orgScope) : null), ops, ipaddress, userAgent, invokeMethod);
    }
    
    /**
     * Same array-to-list conversion, routed to the caching List overload of
     * validateOAuthTokenForService.
     */
    @Override
    public OAuthTokenForService validateOAuthTokenForService(String clientZid,String oauthToken, String serviceName, String[] userScope, String[] orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipAddress, String userAgent) throws IAMException {
    	return validateOAuthTokenForService(clientZid, oauthToken, serviceName, (userScope != null ? Arrays.asList(userScope) : null), (orgScope != null ? Arrays.asList(orgScope) : null), ops, ipAddress, userAgent);
    }
    
    /**
     * Array-to-list conversion for API keys, routed to the caching List overload of
     * validateApiToken.
     */
    @Override
    public OAuthToken validateApiToken(String apiKey, String serviceName, String[] userScope, String[] orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String invokeMethod) throws IAMException {
    	return validateApiToken(apiKey, serviceName, (userScope != null ? Arrays.asList(userScope) : null), (orgScope != null ? Arrays.asList(orgScope) : null), ops, ipaddress, userAgent);
    }
    
    /**
     * Array-to-list conversion, routed to the caching List overload of validateApiTokenForService.
     */
    @Override
    public OAuthTokenForService validateApiTokenForService(String clientZid,String apiToken, String serviceName, String[] userScope, String[] orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {
    	return validateApiTokenForService(clientZid, apiToken, serviceName, (userScope != null ? Arrays.asList(userScope) : null), (orgScope != null ? Arrays.asList(orgScope) : null), ops, ipaddress, userAgent);
    }
    
    /**
     * On success, writes five cache entries in this order: token to OAuthToken, (token, service)
     * to scope info, token's service set, the user's token set, and token hash to raw token.
     */
    @Override
    public OAuthToken validate(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken) throws IAMException
    {
        // The key is built before the remote call so the catch block can use it for the
        // invalid-token marker.
        MemCacheKey oauthtokenKey = MemCacheConstants.getOAuthTokenKey(oauthToken);
        OAuthToken oauthTokenObj;
        try
        {
            oauthTokenObj=oauthAPIRestImpl.validate(oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, mdmToken);
        }
        catch (IAMException e)
        {
            // Only the exact description "INVALID_OAUTHTOKEN" is cached; any other IAMException is
            // rethrown with nothing written.
            if(e.getErrorDescription().equals("INVALID_OAUTHTOKEN"))
            {
                OAuthToken obj = new OAuthToken(e.getErrorDescription());
                MemCacheInternalUtil.put(MemCacheConstants.OAUTH, oauthtokenKey, obj);
            }
            throw e;
        }
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH, oauthtokenKey, oauthTokenObj);
        
        // Scope and org info come from the validated token and are stored per (token,
        // serviceName), so one token checked for two services yields two scope entries.
        OAuthTokenForService scopObj = oauthTokenObj.getOAuthScopeAndOrgInfo();	
        MemCacheKey scopeKey = MemCacheConstants.getOAuthTokenScopesKey(oauthToken,serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH, scopeKey, scopObj);
        
        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListKey(oauthToken);
        // Adds serviceName to the set of services this token has been validated for.
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, serlistKey, serviceName);

        MemCacheKey oauthHashkey;
        // Groups every validated token under its user's ZID.
        MemCacheKey hashSetKey = MemCacheConstants.getOAuthServiceHashTokenListKey(oauthTokenObj.getUserZID());
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, hashSetKey, oauthToken);
        // Hashes the token with getTokenHash(token, false) and maps that hash back to the raw
        // token, so a holder of only the hash can find the cached token.
        String oAuthTokenHash = OAuth2Util.getTokenHash(oauthToken, false);
        oauthHashkey = MemCacheConstants.getOAuthTokenHashedToOAuthTokenKey(oAuthTokenHash);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, oauthHashkey, oauthToken);

        return oauthTokenObj;
    }

    /**
     * Delegates, then records the service and its scope object against the token through
     * loadServiceData; the token-to-OAuthToken entry is not written here.
     */
    @Override
    public OAuthTokenForService validateOAuthTokenForService(String clientZid,String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipAddress, String userAgent) throws IAMException {
        OAuthTokenForService serviceToken=oauthAPIRestImpl.validateOAuthTokenForService(clientZid,oauthToken, serviceName, userScope, orgScope, ops, ipAddress, userAgent);
        loadServiceData(serviceToken, oauthToken, serviceName);
        return serviceToken;
    }

    @Override
    public OAuthToken validateOAuthTokenForCustomService(String oauthToken, String serviceName, List<String> userScope,List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops,String ipaddress, String userAgent, String mdmToken, String customScopeData)
            throws IAMException {
        OAuthToken oauthTokenObj =oauthAPIRestImpl.validateOAuthTokenForCustomService(oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, mdmToken,customScopeData);
        // Scope data for custom services is cached under serviceName plus "_int"; for example,
        // "crm" is stored as "crm_int" in both the service set and the scope key.
        serviceName += "_int";
        loadServiceData(oauthTokenObj.getOAuthScopeAndOrgInfo(), oauthToken, serviceName);
        return oauthTokenObj;
    }

    @Override
    public OAuthTokenForService getChildServiceScopes(String oauthToken, String serviceName, String ipaddress,String userAgent) throws IAMException {
        OAuthTokenForService serviceToken=oauthAPIRestImpl.getChildServiceScopes(oauthToken, serviceName, ipaddress, userAgent);
        // Child-service scopes also go under the "_int" suffixed name, matching the custom-service
        // path.
        serviceName+="_int";
		loadServiceData(serviceToken, oauthToken, serviceName);
        return serviceToken;
    }

	/**
	 * Shared by the OAuth token service paths; it adds serviceName to the token's service set,
	 * then stores the scope object under (token, serviceName). API-key paths use their own keys
	 * and do not call this.
	 */
	private void loadServiceData(OAuthTokenForService serviceToken, String oauthToken,
			String serviceName) {
		MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListKey(oauthToken);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, serlistKey, serviceName);
        MemCacheKey scopeKey = MemCacheConstants.getOAuthTokenScopesKey(oauthToken,serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH, scopeKey, serviceToken);
	}

    @Override
    public String validateRequestForAccess(String oauthToken, String zuid, String mdmToken, String ipAddress) throws IAMException
    {
        // Same verification as the proto implementation, caching whatever it allows.
        String mode=oauthAPIRestImpl.validateRequestForAccess(oauthToken, zuid, mdmToken, ipAddress);
        AccountsConstants.DeviceVerificationMode vMode=null;
        // Resolves the returned mode string to an enum constant by exact name match, leaving vMode
        // null if none matches.
        for(AccountsConstants.DeviceVerificationMode m : AccountsConstants.DeviceVerificationMode.values())
        {
            if(m.name().equals(mode))
            {
                vMode=m;
                break;
            }
        }
        // A mode that is null or names no DeviceVerificationMode constant is returned unchanged,
        // and nothing is cached.
        if(vMode==null)
        {
            return mode;
        }
        switch (vMode)
        {
            case AUTHORIZEDDEVICE:
                // For authorized-device mode, the mdmToken is added to the token's
                // authorized-device set.
                MemCacheKey deviceKey = MemCacheConstants.getOAuthTokenAuthorizedDeviceKey(oauthToken);
                MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, deviceKey, mdmToken);
                return AccountsConstants.DeviceVerificationMode.AUTHORIZEDDEVICE.name();
            // These five modes all cache the caller's IP in the token's IP set and report
            // IP_ADDRESS. For example, a mode of "ORG_GEO_LOCATION" adds ipAddress to the set and
            // returns "IP_ADDRESS".
            case CLIENT_WHITELISTED:
            case IP_ADDRESS:
            case NO_RESTRICTION:
            case ORG_IP_ADDRESS:
            case ORG_GEO_LOCATION:
                MemCacheKey ipKey = MemCacheConstants.getOAuthTokenIPListKey(oauthToken);
                MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, ipKey, ipAddress);
                return AccountsConstants.DeviceVerificationMode.IP_ADDRESS.name();
            // Any other recognised mode is returned by name without caching.
            default:
                return vMode.name();
        }
    }

    /**
     * Mirrors validate but uses API-key keys: getApiTokenKey, getApiTokenScopesKey,
     * getOAuthServiceListApiKey and the user's API-token set. The hash-to-raw mapping shares
     * getOAuthTokenHashedToOAuthTokenKey with OAuth tokens.
     */
    @Override
    public OAuthToken validateApiToken(String apiKey, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException
    {
        MemCacheKey oauthtokenKey = MemCacheConstants.getApiTokenKey(apiKey);
        OAuthToken oauthTokenObj;
        try 
        {
            oauthTokenObj=oauthAPIRestImpl.validateApiToken(apiKey, serviceName, userScope, orgScope, ops, ipaddress, userAgent);
        }
        catch (IAMException e)
        {
            // As in validate, only the exact "INVALID_OAUTHTOKEN" description leaves a marker
            // under the API-key key before rethrowing.
            if(e.getErrorDescription().equals("INVALID_OAUTHTOKEN"))
            {
                OAuthToken obj = new OAuthToken(e.getErrorDescription());
                MemCacheInternalUtil.put(MemCacheConstants.OAUTH, oauthtokenKey, obj);
            }
            throw e;
        }
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH, oauthtokenKey, oauthTokenObj);
        
        OAuthTokenForService scopObj = oauthTokenObj.getOAuthScopeAndOrgInfo();
        MemCacheKey scopeKey = MemCacheConstants.getApiTokenScopesKey(apiKey,serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH, scopeKey, scopObj);
        
        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListApiKey(apiKey);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, serlistKey, serviceName);

        MemCacheKey oauthHashkey;
        MemCacheKey hashSetKey = MemCacheConstants.getOAuthServiceAPITokenListKey(oauthTokenObj.getUserZID());
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, hashSetKey, apiKey);
        String oAuthTokenHash = OAuth2Util.getTokenHash(apiKey, false);
        oauthHashkey = MemCacheConstants.getOAuthTokenHashedToOAuthTokenKey(oAuthTokenHash);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, oauthHashkey, apiKey);

        return oauthTokenObj;
    }


    
    /**
     * Caches API-key service data inline with the API-key service-list and scope keys instead of
     * using loadServiceData, which writes OAuth-token keys.
     */
    @Override
    public OAuthTokenForService validateApiTokenForService(String clientZid,String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipAddress, String userAgent) throws IAMException {
        OAuthTokenForService serviceToken=oauthAPIRestImpl.validateApiTokenForService(clientZid,oauthToken, serviceName, userScope, orgScope, ops, ipAddress, userAgent);
        
        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListApiKey(oauthToken);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, serlistKey, serviceName);
        
        MemCacheKey scopeKey = MemCacheConstants.getApiTokenScopesKey(oauthToken,serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH, scopeKey, serviceToken);
        
        return serviceToken;
    }
    


    /**
     * Caches the clientId-to-clientZid string after the remote lookup returns.
     */
    @Override
    public String getClientZid(String clientId) throws IAMException {
        String clientZid=oauthAPIRestImpl.getClientZid(clientId);
        
        MemCacheKey key = MemCacheConstants.getOAuthClientZidKey(clientId);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, key, clientZid);
        return clientZid;
    }
    
    @Override
    public String validateTokenForOrgInfo(String oauthToken, String serviceName) throws IAMException {
        String orgId=oauthAPIRestImpl.validateTokenForOrgInfo(oauthToken, serviceName);
        
        // The token's service set receives getTicketEntry(serviceName) here rather than the bare
        // service name.
        String serentry=MemCacheConstants.getTicketEntry(serviceName);
        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListKey(oauthToken);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, serlistKey, serentry);
        
        // The org id is stored per (token, serviceName).
        MemCacheKey key = MemCacheConstants.getOauthTokenOrgIdForService(oauthToken, serviceName);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, key, orgId);
        
        return orgId;
    }
    
    /**
     * A null map is recorded as a set holding the literal string "null" under the issuer key.
     * Otherwise each key id is stored with its key object, and all ids go into the issuer's set.
     */
    public void setJWKPublicKeysToCache(String issuer,Map<String,JWPublicKey> map)
    {
        MemCacheKey iss=MemCacheConstants.getJWKIssuerKey(issuer);
        if(map==null){
            MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, iss, "null");
            return;
        }
        
        List<String> list=new ArrayList<>();
        
        // For each kid, the kid is collected for the issuer set and its JWPublicKey is stored
        // under a per-kid key; a kid mapped to null stores null.
        for (String kid : map.keySet())
        {
            list.add(kid);
            MemCacheKey kidKey=MemCacheConstants.getJWKPublicKeyCacheKey(kid);
            MemCacheInternalUtil.put(MemCacheConstants.OAUTH, kidKey,map.get(kid));
        }
        
        // The kid list is copied into an array so it can be written to the issuer set in a single
        // call; an empty map passes an empty array.
        String[] keysList=new String[list.size()];
        keysList = list.toArray(keysList);
        
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, iss, keysList);
    }
    
    /**
     * pushDeviceType must be non-null, because its name is part of the cache key and is read only
     * after the remote validation has run.
     */
    @Override
    public OAuthToken validateAcsToken(String acsToken, String serviceName,AccountsConstants.PushDeviceType pushDeviceType,String ipaddress,String userAgent) throws IAMException {
        OAuthToken tkn=oauthAPIRestImpl.validateAcsToken(acsToken, serviceName, pushDeviceType, ipaddress, userAgent);
        MemCacheKey key = MemCacheConstants.getOAuthACSTokenKey(acsToken, pushDeviceType.name());
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH_ACS, key, tkn);
        return tkn;
    }
    
    /**
     * Resolution order: when the issuer has no keys, cache the null marker; when the kid is known,
     * cache all keys; else for the IAM server's own issuer force a refetch; otherwise cache the
     * kid as absent. Only the kid-found paths return a key.
     */
    @Override
    public JWPublicKey getPublicKey(String issuer, String kid) throws IAMException
    {
        // Keys come from JWKKeys for the issuer, not from the delegate instance.
        Map<String,JWPublicKey> publickeys = JWKKeys.getKey(issuer);
        if(publickeys==null){
            setJWKPublicKeysToCache(issuer, null);
            return null;
        }
        // On a hit, the issuer's whole key map is cached, not just the requested kid.
        if(publickeys.containsKey(kid))
        {
            setJWKPublicKeysToCache(issuer, publickeys);
            return publickeys.get(kid);
        }
        // Reaching this point means the issuer has keys but none under this kid.
        LOGGER.log(Level.SEVERE, "Clearance logic needs to be changed, Should not come here at all, details: issuer {0} kid {1} ", new Object[]{issuer,kid});
        //Try forced sync keys
        if(issuer.equals(IAMProxy.getIAMServerURL()))
        {
          // A forced refetch is tried only when the issuer equals the IAM server URL; other
          // issuers go straight to the absent-kid entry.
          publickeys = JWKKeys.forceFetchAccountsKeys();
          if(publickeys.containsKey(kid))
          {
              setJWKPublicKeysToCache(issuer, publickeys);
              return publickeys.get(kid);
          }
        }
        // add it back to not to check again
        publickeys.put(kid, null);
        // The kid is now cached with a null key, so later lookups find the entry and get null.
        setJWKPublicKeysToCache(issuer, publickeys);
        return null;
    }
    
    
    /**
     * Token-only validation tests the error code OA107 rather than the description, and caches a
     * marker built from "INVALID_OAUTHTOKEN". On success it writes the token entry, the user's
     * token set and the hash mapping, but no service or scope entries.
     */
    @Override
    public OAuthToken validateOAuthToken(String oauthToken) throws IAMException
    {
        MemCacheKey oauthtokenKey = MemCacheConstants.getOAuthTokenKey(oauthToken);
        OAuthToken oauthTokenObj;
        try
        {
            oauthTokenObj=oauthAPIRestImpl.validateOAuthToken(oauthToken);
        }
        catch (IAMException e)
        {
            if(e.getErrorCodeObj()==IAMException.IAMErrorCode.OA107)
            {
                OAuthToken obj = new OAuthToken("INVALID_OAUTHTOKEN");
                MemCacheInternalUtil.put(MemCacheConstants.OAUTH, oauthtokenKey, obj);
            }
            throw e;
        }
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH, oauthtokenKey, oauthTokenObj);
        MemCacheKey oauthHashkey;
        MemCacheKey hashSetKey = MemCacheConstants.getOAuthServiceHashTokenListKey(oauthTokenObj.getUserZID());
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, hashSetKey, oauthToken);
        String oAuthTokenHash = OAuth2Util.getTokenHash(oauthToken, false);
        oauthHashkey = MemCacheConstants.getOAuthTokenHashedToOAuthTokenKey(oAuthTokenHash);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, oauthHashkey, oauthToken);

        return oauthTokenObj;

    }
    
    /**
     * Delegates with the given verification mode, then caches service data exactly as the
     * List-based service validation does.
     */
    @Override
    public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName, String ipaddress, String userAgent, AccountsConstants.DeviceVerificationMode vMode) throws IAMException
    {
        OAuthTokenForService serviceToken=oauthAPIRestImpl.validateOAuthTokenForService(oauthToken,clientZid, serviceName, ipaddress, userAgent, vMode);
		loadServiceData(serviceToken, oauthToken, serviceName);
        return serviceToken;
    }
    
    
    /**
     * API-key counterpart of validateOAuthToken: it uses the description check, writes the API-key
     * entry, the user's API-token set and the hash mapping, and writes no service data.
     */
    @Override
    public OAuthToken validateAPIKey(String apiKey) throws IAMException
    {
    	  MemCacheKey oauthtokenKey = MemCacheConstants.getApiTokenKey(apiKey);
          OAuthToken oauthTokenObj;
          try 
          {
              oauthTokenObj=oauthAPIRestImpl.validateAPIKey(apiKey);
          }
          catch (IAMException e)
          {
              if(e.getErrorDescription().equals("INVALID_OAUTHTOKEN"))
              {
                  OAuthToken obj = new OAuthToken(e.getErrorDescription());
                  MemCacheInternalUtil.put(MemCacheConstants.OAUTH, oauthtokenKey, obj);
              }
              throw e;
          }
          MemCacheInternalUtil.put(MemCacheConstants.OAUTH, oauthtokenKey, oauthTokenObj);
          
          MemCacheKey oauthHashkey;
          MemCacheKey hashSetKey = MemCacheConstants.getOAuthServiceAPITokenListKey(oauthTokenObj.getUserZID());
          MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, hashSetKey, apiKey);
          String oAuthTokenHash = OAuth2Util.getTokenHash(apiKey, false);
          oauthHashkey = MemCacheConstants.getOAuthTokenHashedToOAuthTokenKey(oAuthTokenHash);
          MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, oauthHashkey, apiKey);

          return oauthTokenObj;
    }
    
    /**
     * After delegation, adds serviceName to the key's service set and stores the scope object per
     * (apiKey, serviceName).
     */
    @Override
    public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, AccountsConstants.DeviceVerificationMode vMode) throws IAMException {
        OAuthTokenForService serviceToken=oauthAPIRestImpl.validateAPIKeyForService(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode);        
        MemCacheKey serlistKey = MemCacheConstants.getOAuthServiceListApiKey(apiKey);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, serlistKey, serviceName);       
        MemCacheKey scopeKey = MemCacheConstants.getApiTokenScopesKey(apiKey,serviceName);
        MemCacheInternalUtil.put(MemCacheConstants.OAUTH, scopeKey, serviceToken);
        return serviceToken;
    }
    
    @Override
    public boolean isJTIIDValid(String clientZid, String jtiId) throws IAMException {
        boolean isJTIIDValid=oauthAPIRestImpl.isJTIIDValid(clientZid, jtiId);
        
        MemCacheKey jtiValidKey = MemCacheConstants.getJTIIDValidKey(jtiId);
        // The result is cached as the string "1" for valid or "0" for invalid, keyed by jtiId
        // alone, so clientZid is not part of the key.
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, jtiValidKey, isJTIIDValid ? "1" : "0");
        
        return isJTIIDValid;
    }
    
    /**
     * The audit call runs first; only if it returns normally is serviceName added to the set kept
     * for this jti_id.
     */
    @Override
    public void auditServerLessValidates(String serviceName, String clientZid,int clientType, String zuid, String jti_id,AccountsConstants.OAuthAgentAuditType auditType, String ipaddress, String userAgent, int zidType, AccountsConstants.DeviceVerificationMode vMode) throws IAMException {
        oauthAPIRestImpl.auditServerLessValidates(serviceName, clientZid, clientType, zuid, jti_id, auditType, ipaddress, userAgent, zidType, vMode);
        
        MemCacheKey iss = MemCacheConstants.getJWTIDAuditKey(jti_id);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, iss, serviceName);
    }
    
    
}
