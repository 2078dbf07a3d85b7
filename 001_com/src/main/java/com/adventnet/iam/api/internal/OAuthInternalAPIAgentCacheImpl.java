/*
 * Reads OAuth data from the agent cache under the OAUTH namespace: refresh tokens, clients, OpenID
 * claims, implicit grants, device verification flags, per-client request limits and JWT signing
 * keys. Each lookup builds a MemCacheKey from its inputs and then reads a message, a string, a
 * set, a map field or a VO. Invalid input usually gives null, false or a default. Several cache
 * misses throw AGENT_CACHE_MISS_404 instead, so callers can tell a miss apart from a negative
 * answer. The four-argument getRefreshToken checks set membership first and then delegates to the
 * two-argument form.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.oauth2.JWKKeys;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * These APIs are useful for retrieving OAuth Client related details from a cache
 *
 */
public class OAuthInternalAPIAgentCacheImpl implements OAuthInternalAPIAgentCache
{
    private static final Logger LOGGER = Logger.getLogger(OAuthInternalAPIAgentCacheImpl.class.getName());

    /**
     * Returns null without touching the cache when the hash fails Util.isValid.
     */
    public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken getRefreshToken(String refreshTokenHash, boolean isHashed) throws IAMException
    {
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken oauthrefreshtoken = null;
        if (Util.isValid(refreshTokenHash))
        {
            if (!isHashed)
            {
                // Hashing here means the cache key is always built from the token hash, whichever
                // form the caller passed.
                refreshTokenHash = OAuth2Util.getTokenHash(refreshTokenHash, true);
            }
            MemCacheKey refTokenKey = MemCacheConstants.getOAuthRefreshTokenKey(refreshTokenHash);
            Message reftoken = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.OAUTH, refTokenKey);
            // The cached message is cast straight to OAuthRefreshToken; a miss leaves null, and a
            // message of another type would throw ClassCastException.
            oauthrefreshtoken = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken) reftoken;
        }
        return oauthrefreshtoken;
    }

    public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken getRefreshToken(String groupId, String clientId, String refreshToken, boolean isHashed) throws IAMException
    {
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken oauthrefreshtoken = null;
        if (Util.isValid(refreshToken) && Util.isValid(clientId) && Util.isValid(groupId))
        {
            if (!isHashed)
            {
                refreshToken = OAuth2Util.getTokenHash(refreshToken, true);
            }
            MemCacheKey clientZidKey = MemCacheConstants.getOAuthClientIdToRefreshTokenKey(clientId);
            // The token must appear in the set kept under the client's key, so a token cached
            // under a different client id counts as a miss and throws.
            if (!MemCacheUtil.isInSet(MemCacheConstants.OAUTH, clientZidKey, refreshToken))
            {
                throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
            // Passes true because the token was already hashed above; passing isHashed through
            // would hash a raw token a second time.
            oauthrefreshtoken = getRefreshToken(refreshToken, true);
        }
        return oauthrefreshtoken;
    }

    public OAuthResourceProto.OAuthAppGroup.OAuthClient getOAuthClient(String appgroupId, String clientId, boolean isclientzid) throws IAMException
    {
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
        // appgroupId is only checked for validity; the cache keys below are built from the client
        // id alone.
        if (Util.isValid(appgroupId) && Util.isValid(clientId))
        {
            Message oauthclient = null;
            // A client zid is first resolved to the actual client id with a separate string
            // lookup, and a miss there returns null rather than throwing.
            if (isclientzid)
            {
                MemCacheKey clientZidKey = MemCacheConstants.getOAuthClientZidKey(clientId);
                String actualclientId = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, clientZidKey);
                if (actualclientId == null)
                {
                    return null;
                }
                clientId = actualclientId;
            }
            MemCacheKey clientKey = MemCacheConstants.getOAuthClientKey(clientId);
            oauthclient = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.OAUTH, clientKey);
            client = (OAuthResourceProto.OAuthAppGroup.OAuthClient)oauthclient;
        }
        return client;
    }

    @Override
    public int getRPMClientConfig(String clientID) throws IAMException
    {
        if (Util.isValid(clientID))
        {
            // A zero from the local OAuth2Util store means no value is held there, so the agent
            // cache is tried next.
            int rpmcount = OAuth2Util.getOAuthRPM(clientID);
            if(rpmcount != 0){
                return rpmcount;
            }
            MemCacheKey clientRPMKey = MemCacheInternalUtil.getOAuthClientRPMKey(clientID);
            String rpm =  MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, clientRPMKey);
            if(Util.isValid(rpm)){
                // Example: a cached "120" gives 120, which is saved into the local store so later
                // calls return without a cache read; non-numeric text would throw
                // NumberFormatException.
                rpmcount = Integer.parseInt(rpm);
                OAuth2Util.updateOAuthRPM(clientID, rpmcount);
                return rpmcount;
            }
        }
        // Reached when the client id is invalid or neither store has a value, so the configured
        // default applies.
        return (int) AccountsConfiguration.OAUTH_CLIENT_DEFAULT_RPM.getValue();
    }
    
    
    public String getOAuthOpenIdClaim(String appgroupId, String clientZid, String userZuid) throws IAMException
    {
        if (Util.isValid(appgroupId) && Util.isValid(clientZid) && Util.isValid(userZuid))
        {
            // The key uses only the client zid and the user zuid; appgroupId is only required to
            // be valid.
            MemCacheKey clientZidKey = MemCacheInternalUtil.getOAuthOpenIdClaim(clientZid, userZuid);
            return MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, clientZidKey);
        }
        
        return null;
    }
    public String isImplicitGranted(User user, String ticket, String clientZid) throws IAMException
    {
       
        if (Util.isValid(user) && Util.isValid(ticket) && Util.isValid(clientZid))
        {
            try
            {
                // The ticket is looked up by its SHA-512 hex digest; a hashing failure is logged
                // and raised as Z101.
                ticket = CodecUtil.sha512Hex(ticket);
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.SEVERE,"Exception while getting implicit grant details ",ex);
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
            MemCacheKey key = MemCacheConstants.getOAuthImplicitGrantedKeys(ticket);
            // Reads the clientZid field from the map stored under the hashed ticket; a missing or
            // invalid value throws a cache miss below.
            String value = MemCacheUtil.getStringFromMap(MemCacheConstants.OAUTH, key, clientZid);
            if (Util.isValid(value))
            {
                return value;
            }
            else
            {
                throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
        }
         // Invalid user, ticket or client id gives the JSON string {"status":false} instead of an
         // exception.
         JSONObject sessiongrantdetails = new JSONObject();
         sessiongrantdetails.put("status", false);
         return sessiongrantdetails.toString();
    }

    @Override
    public boolean isDeviceVerified(String deviceVerifyToken, String deviceType, String appid, String clientId, String rtHash) throws IAMException
    {
       
        // Only rtHash is used; an invalid hash and a missing cache value both end in the
        // cache-miss exception below.
        if (Util.isValid(rtHash))
        {
            
            MemCacheKey key = MemCacheConstants.getOAuthMobileSessionVerifiedStatus(rtHash);
            String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, key);
            if (Util.isValid(value))
            {
                // parseBoolean yields true only for "true" in any letter case; any other cached
                // text counts as not verified.
                return Boolean.parseBoolean(value);
            }
            
        }
        throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
    }

    @Override
    public boolean isDeviceVerified(String rtHash) throws IAMException {

        if (Util.isValid(rtHash)) {

            String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, MemCacheConstants.getOAuthMobileSessionVerifiedStatus(rtHash));
            if (Util.isValid(value)) {
                return Boolean.parseBoolean(value);
            }

        }
          // Unlike the five-argument form, this variant treats an invalid hash or a cache miss as
          // not verified instead of throwing.
          return false;
    }

    @Override
    public JWPrivateKey getRandomPrivateKey(String zuidForOurs) throws IAMException
    {
        // Seconds, so the chosen index changes at most once per second.
        long currentTime = System.currentTimeMillis() / 1000;
        if (zuidForOurs == null)
        {
            // With no org id, the choice is made from the server's own keys held by JWKKeys, keyed
            // by key id.
            Map<String, JWPrivateKey> privKeyMapping = JWKKeys.getAccountsPrivateKeys();
            List<String> keys = new ArrayList<>(privKeyMapping.keySet());
            // Example: at second 1000 with three keys, 1000 % 3 = 1, so the key at index 1 is
            // returned; an empty map makes the modulo throw ArithmeticException.
            String winningKeyId = keys.get((int) (currentTime % keys.size()));
            return privKeyMapping.get(winningKeyId);
        }
        MemCacheKey privateKeysKey = MemCacheConstants.getJWKPrivateKey(zuidForOurs);
        // The org's key ids are read as a set, and the same time-based modulo picks one, so the
        // set must not be empty.
        List<String> keys = MemCacheUtil.getSetForAgentCache(MemCacheConstants.OAUTH, privateKeysKey);
        String winningKeyId = keys.get((int) (currentTime % keys.size()));
        MemCacheKey kidKey = MemCacheConstants.getJWKPrivateKeyCacheKey(winningKeyId);
        // A second cache read fetches the JWPrivateKey VO stored under the chosen key id.
        return (JWPrivateKey) MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, kidKey);
    }
}
