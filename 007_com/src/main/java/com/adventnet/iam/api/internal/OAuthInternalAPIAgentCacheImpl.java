/*
 * Serves OAuth lookups from the agent cache in the OAUTH namespace. Each method builds a key from
 * MemCacheConstants or MemCacheInternalUtil, reads a string, set, map or message, and converts it.
 * Methods differ in how they report absence: several throw IAMException with AGENT_CACHE_MISS_404
 * so the caller can treat it as a miss, while others return null, false or a default. The
 * two-argument-plus refresh-token lookup checks the client's token set and then reuses the
 * single-hash lookup. No state is held besides the logger; the per-client count is also stored
 * back through OAuth2Util.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OAuthInternalAPIAgentCacheImpl implements OAuthInternalAPIAgentCache {

    private static final Logger LOGGER = java.util.logging.Logger.getLogger(OAuthInternalAPIAgentCacheImpl.class.getName());

    /**
     * Returns null when the hash is not valid; otherwise hashes a raw token when isHashed is
     * false, reads the cached message and throws AGENT_CACHE_MISS_404 for an empty entry.
     */
    @Override
    public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken getRefreshToken(String refreshTokenHash,boolean isHashed) throws IAMException{

        if (Util.isValid(refreshTokenHash)) {
            if (!isHashed) {
                //Hash refreshToken
                refreshTokenHash = OAuth2Util.getTokenHash(refreshTokenHash,true);
            }
            MemCacheKey key = MemCacheConstants.getOAuthRefreshTokenKey(refreshTokenHash);

            Message refToken = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.OAUTH, key);
            // An empty auto id marks an empty message, meaning nothing is cached for this hash, so
            // it is reported as a miss rather than returned.
            if(!IAMUtil.isValid(((OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken)refToken).getOauthRefreshTokenAutoId()))
            {
                throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
            }
            // The cast assumes the entry under this key holds an OAuthRefreshToken message, as the
            // check above already did.
            return  ((OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken)refToken);
        }
        return null;
    }

    /**
     * All three arguments must be valid, but groupId is only checked and plays no part in any key.
     */
    @Override
    public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken getRefreshToken(String groupId,String clientId,String refreshToken, boolean isHashed) throws IAMException{

        if (Util.isValid(refreshToken) && Util.isValid(clientId) && Util.isValid(groupId)) {
            if(!isHashed)
            {
                //Hash refreshToken
                refreshToken = OAuth2Util.getTokenHash(refreshToken,true);
            }

            MemCacheKey clientKey= MemCacheConstants.getOAuthClientIdToRefreshTokenKey(clientId);
            if(MemCacheUtil.isInSet(MemCacheConstants.OAUTH, clientKey, refreshToken))     //Only read the token if it is in the client's token set
            {
                // Passes true so the inner lookup does not hash the value a second time; it can
                // still throw a miss if the token's own entry is empty.
                return getRefreshToken(refreshToken,true);
            }
            // A token absent from the client's set is a miss even when its own entry is cached,
            // which ties each token to the client it was looked up for.
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }
        return null;
    }

    /**
     * Returns null for invalid arguments or an unknown client zid; a client id given directly is
     * read without that check and the message is cast and returned as is.
     */
    @Override
    public OAuthResourceProto.OAuthAppGroup.OAuthClient getOAuthClient(String appgroupId, String clientId, boolean isclientzid) throws IAMException {

        if (Util.isValid(appgroupId) && Util.isValid(clientId)) {
            Message  oauthclient = null;
            //Got clientzid convert into clientid
            if (isclientzid) {
                // When isclientzid is true, clientId holds a zid that is first mapped to the
                // client id through its own cache entry.
                MemCacheKey clientzidKey = MemCacheConstants.getOAuthClientZidKey(clientId);
                String actualclientId = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, clientzidKey);
                if(actualclientId==null) {
                    return null;
                }
                clientId=actualclientId;
            }
            MemCacheKey clientKey= MemCacheConstants.getOAuthClientKey(clientId);
            oauthclient =  MemCacheUtil.getMessageForAgentCache(MemCacheConstants.OAUTH, clientKey);
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient)oauthclient;
        }
        return null;
    }

    /**
     * Looks the value up in three tiers: the one held by OAuth2Util, then the agent cache, then
     * the configured default. For example, with nothing in OAuth2Util and "50" cached, it returns
     * 50 and stores it so the next call stops at the first tier.
     */
    @Override
    public int getRPMClientConfig(String clientID) throws IAMException {
        if (Util.isValid(clientID)) {
            int rpmcount=OAuth2Util.getOAuthRPM(clientID);
            // Zero counts as not stored, so a client whose stored value is 0 always falls through
            // to the cache.
            if (rpmcount!=0) {
                return rpmcount;
            }

            MemCacheKey clientRPMKey = MemCacheInternalUtil.getOAuthClientRPMKey(clientID);
            String rpm = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, clientRPMKey);

            if (Util.isValid(rpm)) {
                // A cached value that is not a number makes parseInt throw NumberFormatException,
                // which is not an IAMException.
                rpmcount= Integer.parseInt(rpm);
                OAuth2Util.updateOAuthRPM(clientID,rpmcount);
                return rpmcount;
            }
        }

        // Reached for an invalid client id or when neither tier holds a value; the cast assumes
        // the configuration value is an Integer.
        return (Integer) AccountsConfiguration.OAUTH_CLIENT_DEFAULT_RPM.getValue();
    }

    @Override
    public String getOAuthOpenIdClaim(String appgroupId, String clientZid, String userZuid) throws IAMException
    {
        // appgroupId is only checked; the key is built from clientZid and userZuid alone.
        if (Util.isValid(appgroupId) && Util.isValid(clientZid) && Util.isValid(userZuid)) {

            MemCacheKey clientZidKey = MemCacheInternalUtil.getOAuthOpenIdClaim(clientZid,userZuid);
            return MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH,clientZidKey);
        }
        return null;
    }

    /**
     * Unlike the other lookups, invalid input yields a JSON string with status false instead of
     * null, and a valid but uncached ticket throws a miss.
     */
    @Override
    public String isImplicitGranted(User user, String ticket, String clientZid) throws IAMException
    {
        if (Util.isValid(user) && Util.isValid(ticket) && Util.isValid(clientZid)) {

            try {
                // The raw ticket is never used as a key; its SHA-512 hex digest is, and the client
                // zid picks a field in the map stored under it.
                ticket = CodecUtil.sha512Hex(ticket);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while getting implicit grant details ", e);
                // Any hashing failure is logged and rethrown as Z101, so callers only ever see
                // IAMException.
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }

            MemCacheKey key = MemCacheConstants.getOAuthImplicitGrantedKeys(ticket);
            String value = MemCacheUtil.getStringFromMap(MemCacheConstants.OAUTH,key,clientZid);
            if(Util.isValid(value))
            {
                return value;
            }
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }
        JSONObject sessiongrantdetails = new JSONObject();
        sessiongrantdetails.put("status", false);
        return sessiongrantdetails.toString();
    }

    /**
     * Only rtHash is used and the other five arguments are ignored; an invalid rtHash or an empty
     * cached value is reported as a cache miss.
     */
    @Override
    public boolean isDeviceVerified(String deviceVerifyToken, String deviceType, String appid, String clientId, String rtHash, String zuid)  throws IAMException {

        if(Util.isValid(rtHash))
        {
            MemCacheKey key = MemCacheConstants.getOAuthMobileSessionVerifiedStatus(rtHash);
            String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH,key);
            if(Util.isValid(value))
            {
                // parseBoolean gives true only for "true" in any letter case, so any other cached
                // text counts as not verified.
                return Boolean.parseBoolean(value);
            }
        }
        throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
    }

    /**
     * Reads the same key as the six-argument form but answers false instead of throwing, so a miss
     * cannot be told apart from an unverified device.
     */
    @Override
    public boolean isDeviceVerified(String rtHash) throws IAMException
    {

        if(Util.isValid(rtHash))
        {
            String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH,MemCacheConstants.getOAuthMobileSessionVerifiedStatus(rtHash));
            if(Util.isValid(value))
            {
                return Boolean.parseBoolean(value);
            }
        }
        return false;
    }


    /**
     * Reads the app verification key, not the session key used by isDeviceVerified; only rtHash is
     * used and a miss or invalid hash throws AGENT_CACHE_MISS_404.
     */
    @Override
    public boolean verifyMobileApp(String deviceVerifyToken, String appid, String clientId, String rtHash, String zuid, ManagedDeviceDetails deviceDetails) throws IAMException{

        if(Util.isValid(rtHash))
        {
            MemCacheKey key = MemCacheConstants.getOAuthMobileAppVerifiedStatus(rtHash);
            String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH,key);
            if(Util.isValid(value))
            {
                return Boolean.parseBoolean(value);
            }
        }
        throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
    }

     /**
     * Reads the status of an OAuth client version from the agent cache.
     *
     * @param clientId the OAuth client id
     * @param versionId the version id
     * @return the cached status of the version, <br>`false` if it is not cached or the arguments are invalid
     */
    @Override
    public boolean getOAuthClientVersionStatus(String clientId,String versionId) throws IAMException {
        if(Util.isValid(versionId) && Util.isValid(clientId)) {
            MemCacheKey key = MemCacheConstants.getOAuthVersionStatusKey(clientId, versionId);
            String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.OAUTH, key);
            if (Util.isValid(value))
                return Boolean.parseBoolean(value);
        }
        return false;
    }

    /**
     * Reads the services vs version scope map of an OAuth client version from the agent cache.
     *
     * @param clientId the OAuth client id
     * @param versionId the version id
     * @return a map object of services vs its scopes, <br>`null` if nothing is cached or the arguments are invalid
     */
    @Override
    public Map<String,JSONArray> getOAuthClientVersionScopesMap(String clientId, String versionId) throws IAMException {

        if(Util.isValid(versionId) && Util.isValid(clientId)){
            MemCacheKey oauthScopeVersionkey = MemCacheConstants.getOAuthServiceVsVersionScpKey(clientId, versionId);
            Map<String, String> scpMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.OAUTH, oauthScopeVersionkey);

            // An empty map is handled like a missing one and yields null, not an empty result.
            if (scpMap != null && !scpMap.isEmpty()) {
                Map<String, JSONArray> versionScopeMap = new HashMap<>(scpMap.size());
                try {
                    for (Map.Entry<String, String> entry : scpMap.entrySet()) {
                        String serviceName = entry.getKey();
                        String versionScpString = entry.getValue();
                        // Services whose value is empty are skipped rather than mapped to an empty
                        // array.
                        if (IAMUtil.isValid(versionScpString)) {
                            JSONArray jsonArr = new JSONArray(versionScpString);
                            versionScopeMap.put(serviceName, jsonArr);
                        }
                    }
                } catch (Exception e) {
                    // One value that does not parse ends the loop, so entries after it are dropped
                    // while those already parsed are still returned; the iteration order of the
                    // cached map decides which survive.
                    LOGGER.log(Level.SEVERE, "Exception while parsing string to json array in oauth client version scope Map", e);
                }
                return versionScopeMap;
            }
        }

        return null;
    }
}
