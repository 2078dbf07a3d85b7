/*
 * Wraps a second OAuthInternalAPIRestProtoImpl instance with memcache writes in the OAUTH
 * namespace. Most lookups call the delegate and then store what it returns. The two validate
 * methods instead read the cache first and fall back to the delegate only on a miss. Refresh-token
 * lookups hash raw tokens first, then cache the token message by hash and add that hash to a
 * per-client set. Private-key selection can save an organisation's keys to the cache and picks one
 * key from the current second modulo the key count.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.oauth2.JWKKeys;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OAuthInternalAPICacheImpl extends OAuthInternalAPIRestProtoImpl implements OAuthInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(OAuthInternalAPICacheImpl.class.getName());
	/**
	 * Every override below calls through this instance, not super; its class is the parent, so
	 * these calls never re-enter the caching overrides.
	 */
	OAuthInternalAPIRestProtoImpl oauthApi = new OAuthInternalAPIRestProtoImpl();


	@Override
    public OAuthRefreshToken getRefreshToken(String refreshTokenHash, boolean isHashed) throws IAMException
    {
	if (Util.isValid (refreshTokenHash)) {
	    // Raw tokens are hashed here so that the delegate call (made with isHashed true) and both
	    // cache keys all use the same hashed form.
	    if (!isHashed) {
		refreshTokenHash = OAuth2Util.getTokenHash(refreshTokenHash, true);
	    }
	    OAuthRefreshToken token = null;
	    token = oauthApi.getRefreshToken(refreshTokenHash, true);
	    if(token != null) {
		// The hash is recorded in the set keyed by the token's parent client id before the token
		// itself is stored under its own hash key.
		MemCacheKey clientKey = MemCacheConstants.getOAuthClientIdToRefreshTokenKey(token.getParent().getClientId());
		MemCacheInternalUtil.putStringsIntoSet (MemCacheConstants.OAUTH, clientKey, new String[] {refreshTokenHash});
		MemCacheKey key = MemCacheConstants.getOAuthRefreshTokenKey(refreshTokenHash);
		MemCacheInternalUtil.putMessage (MemCacheConstants.OAUTH, key, token);
		return token;
	    }

	}
	// Reached when the hash is invalid or the delegate finds no token; nothing is cached in either
	// case.
	return null;
    }

    @Override
    public OAuthRefreshToken getRefreshToken(String groupId, String clientId, String refreshToken, boolean isHashed) throws IAMException
    {
	// All three ids must be valid; otherwise the method returns null without calling the delegate.
	if (Util.isValid (refreshToken) && Util.isValid (clientId) && Util.isValid (groupId)) {
	    if (!isHashed) {
		refreshToken = OAuth2Util.getTokenHash(refreshToken, true);
	    }
	    OAuthRefreshToken token = null;
	    token = oauthApi.getRefreshToken(groupId, clientId, refreshToken, true);
	    if(token != null) {
		// Unlike the single-argument overload, the set key comes from the clientId argument rather
		// than from the token's parent.
		MemCacheKey clientKey = MemCacheConstants.getOAuthClientIdToRefreshTokenKey(clientId);
		MemCacheInternalUtil.putStringsIntoSet (MemCacheConstants.OAUTH, clientKey, new String[] {refreshToken});
		MemCacheKey key = MemCacheConstants.getOAuthRefreshTokenKey(refreshToken);
		MemCacheInternalUtil.putMessage (MemCacheConstants.OAUTH, key, token);
		return token;
	    }

	}
	return null;
    }

    @Override
	public OAuthSuperToken validate (String oauthToken, String serviceName, String ipaddress, String userAgent) throws IAMException
	{
		MemCacheKey key = MemCacheConstants.getOAuthTokenKey(oauthToken);
		VO vo = MemCacheUtil.getVO(MemCacheConstants.OAUTH, key);
		// A null VO means a cache miss, and the delegate's result is returned without being cached
		// here. A stored null marker is a cached negative result and returns null without a
		// delegate call.
		if(vo == null) {
			return oauthApi.validate(oauthToken, serviceName, ipaddress, userAgent);
		}
		else if (MemCacheUtil.isNullValue (vo)) {
		    return null;
		}
		return new OAuthSuperToken((OAuthToken) vo);
	}

	@Override
    	public OAuthClient getOAuthClient(String appgroupId, String clientId, boolean isclientzid) throws IAMException
    	{
	    	if (Util.isValid(appgroupId) && Util.isValid(clientId)) {
		    	OAuthClient oauthclient = oauthApi.getOAuthClient(appgroupId, clientId, isclientzid);
		    	if (oauthclient != null) {
				// Two entries are written: the client message by client id, and a zid-to-client-id
				// string so a zid lookup can resolve the id.
				MemCacheKey clientKey = MemCacheConstants.getOAuthClientKey(oauthclient.getClientId());
				MemCacheInternalUtil.putMessage (MemCacheConstants.OAUTH, clientKey, oauthclient);
				MemCacheKey clientzidKey = MemCacheConstants.getOAuthClientZidKey(oauthclient.getClientZid());
				MemCacheInternalUtil.putString (MemCacheConstants.OAUTH, clientzidKey, oauthclient.getClientId());
				return oauthclient;
		    	}
		    	else {
		    		// The negative entry goes under the key type that matches how clientId was
		    		// interpreted: a zid key when isclientzid is true, otherwise a client key.
		    		if(isclientzid) {
						MemCacheKey clientzidKey = MemCacheConstants.getOAuthClientZidKey(clientId);
						MemCacheInternalUtil.putString (MemCacheConstants.OAUTH, clientzidKey, null);
				    	}
				    	else {
						MemCacheKey clientKey = MemCacheConstants.getOAuthClientKey(clientId);
						MemCacheInternalUtil.putMessage (MemCacheConstants.OAUTH, clientKey, (Message) null);
			    		}
				}
	    	}
		return null;
    	}

	@Override
	public int getRPMClientConfig(String clientID) throws IAMException{
		// There is no validity check on clientID. The limit is cached as its decimal string, for
		// example 60 becomes "60", and is also passed to OAuth2Util.
		int rpm = oauthApi.getRPMClientConfig(clientID);
		MemCacheKey clientRPMKey = MemCacheInternalUtil.getOAuthClientRPMKey(clientID);
		MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, clientRPMKey, Integer.toString(rpm));
		OAuth2Util.updateOAuthRPM(clientID, rpm);
		return rpm;		
	}

	@Override
	public OAuthSuperToken validateOAuthAPIKey(String apiKey, String serviceName, String ipAddress, String userAgent) throws IAMException{
		MemCacheKey key = MemCacheConstants.getApiTokenKey(apiKey);
		// Reads through getVOForAgentCache rather than getVO but keeps the same miss, null-marker
		// and hit handling as validate.
		VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.OAUTH, key);
		if(vo == null) {
			return oauthApi.validateOAuthAPIKey(apiKey, serviceName, ipAddress, userAgent);
		} else if (MemCacheUtil.isNullValue (vo)) {
			return null;
		}
		return new OAuthSuperToken((OAuthToken)vo);
	}

    @Override
    public String getOAuthOpenIdClaim(String appgroupId, String clientZid, String userZuid) throws IAMException {
		String openIdClaim =  oauthApi.getOAuthOpenIdClaim(appgroupId, clientZid, userZuid);
		// A null claim is not cached, so later calls reach the delegate again.
		if(openIdClaim != null) {
			MemCacheKey clientZidKey = MemCacheInternalUtil.getOAuthOpenIdClaim(clientZid,userZuid);
			MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, clientZidKey, openIdClaim);
		}
	return openIdClaim;
    }

	@Override
	public String isImplicitGranted(User user, String ticket, String clientZid) throws IAMException{
		String isimplicitgrant;
		if (Util.isValid (user) && Util.isValid (ticket) && Util.isValid (clientZid)) {
			try {
				isimplicitgrant = oauthApi.isImplicitGranted(user, ticket, clientZid);

				// The ticket is stored as its SHA-512 hex digest in the key. Each clientZid
				// becomes a field in that ticket's map, so grants for several clients share one
				// key.
				MemCacheKey key = MemCacheConstants.getOAuthImplicitGrantedKeys(CodecUtil.sha512Hex(ticket));
				MemCacheInternalUtil.putStringInMap(MemCacheConstants.OAUTH, key, clientZid, isimplicitgrant);
				return isimplicitgrant;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while getting implicit grant details ", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
		}
		else {
			// Invalid input yields the JSON text {"status":false} without a delegate call or cache
			// write.
			JSONObject sessiongrantdetails = new JSONObject();
			sessiongrantdetails.put("status", false);
			return sessiongrantdetails.toString();
		}
	}

	@Override
	public boolean isDeviceVerified(String deviceVerifyToken,String deviceType,String appid , String clientId, String rtHash) {
		boolean isVerified = oauthApi.isDeviceVerified(deviceVerifyToken, deviceType, appid, clientId, rtHash);
		// The result is cached only when rtHash is valid. The expiry 24*60*60*1000 is 86,400,000,
		// one day if read as milliseconds.
		if (Util.isValid(rtHash)) {
			MemCacheKey key = MemCacheConstants.getOAuthMobileSessionVerifiedStatus(rtHash);
			MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, key, String.valueOf(isVerified), 24 * 60 * 60 * 1000L);
		}
		return isVerified;
	}

	@Override
	public void updateDeviceVerificationstatus(String rthash) throws IAMException {
		if (Util.isValid(rthash)) {
			MemCacheKey key = MemCacheConstants.getOAuthMobileSessionVerifiedStatus(rthash);
			// Writes "true" directly with the same expiry and never consults the delegate.
			MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, key,"true", 24 * 60 * 60 * 1000L);
		}
	}

	/**
	 * saves the private key information in memcache
	 */
	private void savePrivateKeyInRedis(String orgId, Map<String, JWPrivateKey> privKeyMappings) {
		MemCacheKey iss = MemCacheConstants.getJWKPrivateKey(orgId);
		String[] keysList = new String[privKeyMappings.keySet().size()];
		int i = 0;
		// Each private key is stored under its own kid key. The collected kids are then added to
		// the organisation's set, so the set lists exactly the kids written here.
		for(String kid : privKeyMappings.keySet()) {
			MemCacheKey kidKey = MemCacheConstants.getJWKPrivateKeyCacheKey(kid);
			MemCacheInternalUtil.put(MemCacheConstants.OAUTH, kidKey, privKeyMappings.get(kid));
			keysList[i++] = kid;
		}
		MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.OAUTH, iss, keysList);
	}
	
	/**
	 * returns a key from the list of private keys available for the issuer, chosen by the current time in seconds
	 * @return JWPrivateKey object which will contain kid id public key and private key
	 */

	@Override
	public JWPrivateKey getRandomPrivateKey(String orgId) throws IAMException {
		Map<String, JWPrivateKey> privKeyMapping = null;
		// Whole seconds, so the chosen key changes at most once per second.
		Long currentTime = System.currentTimeMillis()/1000;
		// A null orgId uses the accounts keys and skips the cache save. Otherwise the
		// organisation's keys are checked or generated and then saved.
		if(orgId == null) {
			 privKeyMapping = JWKKeys.getAccountsPrivateKeys();
		}else {
			privKeyMapping = JWKKeys.checkAndGeneratePrivateKeySanity(orgId);
			savePrivateKeyInRedis(orgId, privKeyMapping);
		}
		List<String> keys = new ArrayList<String>(privKeyMapping.keySet());
		// For example, at second 1000 with three keys, 1000 % 3 = 1 selects the second kid in the
		// map's iteration order.
		return privKeyMapping.get(keys.get((int)(currentTime % keys.size())));
	}


   
}
