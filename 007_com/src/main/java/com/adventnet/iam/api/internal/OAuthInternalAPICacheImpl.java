/*
 * Puts a write-through memcache layer over the REST/proto OAuth lookups: each overridden method
 * asks a plain OAuthInternalAPIRestProtoImpl instance for the answer, stores that answer in the
 * OAUTH memcache namespace under a key built from the inputs, and returns it. Refresh tokens are
 * cached by token hash and also added to a per-client set of hashes. Clients are cached by id with
 * a link from zid to id, and misses are cached as null entries. Device and mobile-app verification
 * results are cached as "true" or "false" strings with a one-day expiry.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OAuthInternalAPICacheImpl extends OAuthInternalAPIRestProtoImpl implements OAuthInternalAPI
{
    private static final Logger LOGGER = Logger.getLogger(OAuthInternalAPICacheImpl.class.getName());
    
    /**
     * A separate base-class instance, so lookups run the REST/proto implementation directly
     * instead of re-entering these caching overrides.
     */
    OAuthInternalAPIRestProtoImpl oauthApi = new OAuthInternalAPIRestProtoImpl ();

    @Override
    public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken getRefreshToken(String hash, boolean isHashed) throws IAMException
    {
        if (Util.isValid(hash))
        {
            if(!isHashed){
                // Cache keys use the hash, so a raw token is hashed first; the fetch is then told
                // the value is already hashed.
                hash = OAuth2Util.getTokenHash(hash, true);
            }
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refreshToken = oauthApi.getRefreshToken(hash,true);
            if(refreshToken != null)
            {
                // Adding the hash to the client's set links each cached refresh token to its
                // client id.
                MemCacheKey clientKey = MemCacheConstants.getOAuthClientIdToRefreshTokenKey(refreshToken.getParent().getClientId());//client id to refresh token mapping
                MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, clientKey, new String[] {hash});
                MemCacheKey key = MemCacheConstants.getOAuthRefreshTokenKey(hash);
                MemCacheInternalUtil.putMessage(MemCacheConstants.OAUTH, key, refreshToken);
                return refreshToken;
            }
        }        
        return null;
    }
    
    @Override
    public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken getRefreshToken(String group, String clientid, String hash, boolean isHashed) throws IAMException
    {
        if (Util.isValid(hash) && Util.isValid(clientid) && Util.isValid(group))
        {
            if(!isHashed){
                hash = OAuth2Util.getTokenHash(hash, true);
            }
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refreshToken = oauthApi.getRefreshToken(group, clientid, hash,true);
            if(refreshToken != null)
            {
                // Unlike the single-hash variant, the set key here comes from the caller's
                // clientid rather than from the token's parent.
                MemCacheKey clientKey = MemCacheConstants.getOAuthClientIdToRefreshTokenKey(clientid);//client id to refresh token mapping
                MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, clientKey, new String[] {hash});
                MemCacheKey key = MemCacheConstants.getOAuthRefreshTokenKey(hash);
                MemCacheInternalUtil.putMessage(MemCacheConstants.OAUTH, key, refreshToken);
                return refreshToken;
            }
        }        
        return null;
    }
    
    @Override
    public OAuthResourceProto.OAuthAppGroup.OAuthClient getOAuthClient(String appGroup, String Client, boolean isClinetZid) throws IAMException
    {
        if (Util.isValid(appGroup) && Util.isValid(Client))
        {
            OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = oauthApi.getOAuthClient(appGroup, Client, isClinetZid);
            if(oauthclient != null)
            {
                MemCacheKey clientKey = MemCacheConstants.getOAuthClientKey(oauthclient.getClientId());
                MemCacheInternalUtil.putMessage(MemCacheConstants.OAUTH, clientKey, oauthclient);
                MemCacheKey clientzidKey = MemCacheConstants.getOAuthClientZidKey(oauthclient.getClientZid());
                MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, clientzidKey, oauthclient.getClientId());
                return oauthclient;
            }
            else
            {
                // Nothing was found, so a null entry is cached under the key the caller looked up
                // by, client zid or client id, and null is returned.
                if(isClinetZid)
                {
                    MemCacheKey clientzidKey = MemCacheConstants.getOAuthClientZidKey(Client);
                    MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, clientzidKey, null);
                }
                else
                {
                    MemCacheKey clientKey = MemCacheConstants.getOAuthClientKey(Client);
                    MemCacheInternalUtil.putMessage(MemCacheConstants.OAUTH, clientKey, (Message)null);  
                }                
            }
        }        
        return null;
    }

    @Override
    public int getRPMClientConfig(String clientId) throws IAMException
    {
        int rpm = oauthApi.getRPMClientConfig(clientId);
        // The limit is cached as decimal text, and OAuth2Util is also given the new value.
        MemCacheKey key = MemCacheInternalUtil.getOAuthClientRPMKey(clientId);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, key, Integer.toString(rpm));
        OAuth2Util.updateOAuthRPM(clientId,rpm);
        return rpm;
    }

    @Override
    public String getOAuthOpenIdClaim(String appgrpzid, String clientzid, String zuid) throws IAMException
    {
        String OpenIdClaim = oauthApi.getOAuthOpenIdClaim(appgrpzid, clientzid, zuid);
        // A null claim is not cached.
        if(OpenIdClaim != null)
        {
            MemCacheKey key = MemCacheInternalUtil.getOAuthOpenIdClaim(clientzid, zuid);
            MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, key, OpenIdClaim);
        }   
        
        return OpenIdClaim;
    }

    @Override
    public String isImplicitGranted(User user, String scope, String clientId) throws IAMException 
    {
        if(Util.isValid(user) && Util.isValid(scope) && Util.isValid(clientId))
        {
            try 
            {
                String imprep = oauthApi.isImplicitGranted(user, scope, clientId);
                // Hashing the scope gives a fixed-length key, and within it the answer is stored
                // per client id.
                MemCacheKey key = MemCacheConstants.getOAuthImplicitGrantedKeys(CodecUtil.sha512Hex(scope));
                MemCacheInternalUtil.putStringInMap(MemCacheConstants.OAUTH, key, clientId, imprep);
                return imprep;
            } 
            catch (Exception ex) 
            {
                LOGGER.log(Level.SEVERE, "Exception while getting implicit grant details ", ex);
                // Any failure in fetching or caching comes out as IAMException Z101, and the cause
                // is only logged.
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
        }
        // An invalid user, scope or client id skips both the lookup and the cache and yields the
        // JSON text {"status":false}.
        JSONObject sessiongrantdetails = new JSONObject();
        sessiongrantdetails.put("status", false);
        return  sessiongrantdetails.toString();
    }
    

    	@Override
	public boolean isDeviceVerified(String device_verify_token, String device_verify_pural, String device_verify_master, String clientId, String rthash, String currentuserZuid) 
	{
		// The lookup always runs; only the caching depends on rthash.
		boolean deviceVerified = oauthApi.isDeviceVerified(device_verify_token, device_verify_pural, device_verify_master, clientId, rthash, currentuserZuid);
		if(Util.isValid(rthash))
		{
			MemCacheKey key = MemCacheConstants.getOAuthMobileSessionVerifiedStatus(rthash);
			// 86400000 ms is 24 hours.
			MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, key, String.valueOf(deviceVerified), 86400000L);
		}
		return deviceVerified;
	}

    	@Override
	public void updateDeviceVerificationstatus(String rthash) throws IAMException
	{
		if(Util.isValid(rthash))
		{
			MemCacheKey key = MemCacheConstants.getOAuthMobileSessionVerifiedStatus(rthash);
			// There is no lookup here: the verified state is written straight into the cache for
			// 24 hours.
			MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, key, "true", 86400000L);
		}
	}

	@Override
	public boolean verifyMobileApp(String pural, String master, String clientId, String rthash, String currentuserZuid) 
	{
		boolean isVerified = oauthApi.verifyMobileApp(pural, master, clientId, rthash, currentuserZuid);
		// A failed check is still cached as "false" when pural is valid; with no pural and no
		// success, nothing is stored.
		if(Util.isValid(rthash) && (isVerified || Util.isValid(pural)))
		{
			MemCacheKey key = MemCacheConstants.getOAuthMobileAppVerifiedStatus(rthash);
			// The request must carry a Long device_verify_time attribute; without one, the
			// unboxing throws NullPointerException.
			long time= (Long)IAMUtil.getCurrentRequest().getAttribute("device_verify_time");
			// The expiry counts 24 hours from device_verify_time, not from now: if that was
			// 600,000 ms ago, timeout is 86,400,000 - 600,000 = 85,800,000 ms.
			long timeout = 86400000L - (System.currentTimeMillis()- time);
			MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, key, String.valueOf(isVerified), timeout);
		}
		return isVerified;
	}
    }
