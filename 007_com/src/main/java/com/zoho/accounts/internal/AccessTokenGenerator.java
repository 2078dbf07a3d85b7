/*
 * Fetches OAuth access tokens with a refresh-token grant and caches them per key, both locally and
 * in the shared memcache AUDIT namespace. loadTokenGenerator creates one generator per key and
 * keeps it in the ACCESSTOKENS LRU cache; the two static lookups build the key and supply the
 * credentials. getAccessToken returns the held token until it expires, then reads cached data
 * through the inherited getValue. The overrides fetchValue, generate and updateValue supply that
 * data: they read the shared entry, post the grant, and store a new token. The cached data is a
 * JSON object holding the token and its expiry in epoch milliseconds.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.LRUCacheMap;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.RedisLockAndFetch;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.resource.RedisMessageProto;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AccessTokenGenerator extends RedisLockAndFetch {

	private String clientId = null;
	private String clientSecret = null;
	private String refreshToken = null;
	private String accessToken = null;
	private String url = null;
	private long expiry = -1;
	/**
	 * The token is treated as expiring 300 s before the server's stated lifetime.
	 */
	public static final long ACCESSTOKENEXPIRYINSECONDS = 300; // 5 Minutes
	private static final String TOKENKEYNAME = "token";
	private static final String EXPIRYNAME = "expiry";
	private static final Logger LOGGER = Logger.getLogger(AccessTokenGenerator.class.getName());

	static final int MAX_ENTRIES = 5000;
	static final int EVICTION_BATCH_SIZE = 500;
	/**
	 * 3,000,000 ms is 50 minutes. It is passed to the cache below together with a capacity of 5000
	 * and an eviction batch of 500.
	 */
	static final int CACHE_VALIDITY = 3000000; // 50 minutes
	static final LRUCacheMap<String, AccessTokenGenerator> ACCESSTOKENS = new LRUCacheMap<>(MAX_ENTRIES,
																							EVICTION_BATCH_SIZE,
																							CACHE_VALIDITY,
																							TimeUnit.MILLISECONDS);

	public static AccessTokenGenerator getTokenGenerator(String key) {
		return ACCESSTOKENS.get(key);
	}

	@RedisMessageHandle
	public static void clearTokenGenerator(RedisMessageProto.IAMNotification notification) {
		ACCESSTOKENS.remove(notification.getMessage());
	}

	public static void clearAccessToken(String key) {
		// Removes only the shared memcache entry. Any local generator keeps its token until it
		// expires.
		MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, new MemCacheKey(key));
	}

	public static String geAccessTokenForkey(String appName, String authenticationTokenName, String accessTokenURL) {
		// Key is appName_tokenName. Returns null when the app has no such tokens or anything
		// throws, and logs a warning in the throwing case.
		String cacheKey = appName+"_"+authenticationTokenName;
		AccessTokenGenerator actObj = ACCESSTOKENS.get(cacheKey);
		String accessToken = null;
		if(actObj != null && Util.isValid(actObj.getAccessToken())){
			accessToken = actObj.getAccessToken();
		}
		else {
			try{
				AppResourceProto.App.AuthenticationTokens at = AppResource.getAuthenticationTokensURI(appName, authenticationTokenName).GET();
				if(at != null) {
					String refreshToken = CryptoUtil.EARDecrypt("iamsecret", at.getTokenValue(), true);
			        String clientSecret = CryptoUtil.EARDecrypt("iamsecret", at.getClientSecret(), true);
					// If a generator for the key already exists but had no valid token,
					// loadTokenGenerator returns that same generator. The credentials just
					// decrypted are then not used, and getAccessToken refreshes with the stored
					// ones.
					AccessTokenGenerator tokenGen = loadTokenGenerator(at.getClientId(),clientSecret,refreshToken,cacheKey,accessTokenURL);
					accessToken = tokenGen.getAccessToken();
				}
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while getting Authentication Tokens of app - {0} , ex - {1}", new Object[]{appName, e});
			}
		}
		return accessToken;
	}

	public static String getAccessTokenForPortalIntegration(String authenticationTokenName,String accessTokenURL,String zaid, String encRefreshToken, String clientId) {
		// Key is tokenName_zaid. The client secret comes from the OAuth client record, and only
		// the refresh token is decrypted.
		String cacheKey = authenticationTokenName+"_"+zaid;
		AccessTokenGenerator actObj = getTokenGenerator(cacheKey);
		String accessToken = null;
		if(actObj != null && Util.isValid(actObj.getAccessToken())){
			accessToken = actObj.getAccessToken();
		}
		else {
			try{
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
				String clientSecret = oauthClient.getClientSecret();
				String refreshToken = CryptoUtil.EARDecrypt("iamsecret", encRefreshToken, true);
				AccessTokenGenerator tokenGen = loadTokenGenerator(clientId,clientSecret,refreshToken,cacheKey,accessTokenURL);
				accessToken = tokenGen.getAccessToken();
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while getting Authentication Tokens of portal - {0} , ex - {1}", new Object[]{zaid, e});
			}
		}
		return accessToken;
	}

	public static AccessTokenGenerator loadTokenGenerator(String clientId, String clientSecret, String refreshToken,
														  String key, String accessTokenURL) {
		AccessTokenGenerator atg = getTokenGenerator(key);
		if (atg == null) {
			// Interned strings give one lock object per distinct key. The second lookup stops two
			// threads from each creating a generator for the same key.
			synchronized (key.intern()) {
				atg = getTokenGenerator(key);
				if (atg == null) {
					atg = new AccessTokenGenerator(clientId, clientSecret, refreshToken, key, accessTokenURL);
					ACCESSTOKENS.put(key, atg);
				}
			}
		}
		return atg;
	}

	public AccessTokenGenerator(String clientId, String clientSecret, String refreshToken, String key) {
		this(clientId, clientSecret, refreshToken, key, null);
	}
	
	public AccessTokenGenerator(String clientId, String clientSecret, String refreshToken, String key, String accessTokenURL) {
		super(key);
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.refreshToken = refreshToken;
		this.url = accessTokenURL;
	}
	
	private String getAccessTokenURL() {
		if(url == null) {
			// With no URL given, the configured token endpoint is used.
			return AccountsConfiguration.getConfiguration("accounts.access.token.url", "https://accounts.example/oauth/v2/token");
		}
		return url;
	}

	public AccessTokenGenerator setAccessTokenURL(String url) {
		this.url = url;
		return this;
	}

	private boolean isExpired() {
		// expiry starts at -1, so a new generator counts as expired and its first getAccessToken
		// call fetches a token.
		return System.currentTimeMillis() > expiry;
	}

	private String getRefreshToken() {
		return this.refreshToken;
	}

	private String getClientId() {
		return this.clientId;
	}

	private String getClientSecret() {
		return this.clientSecret;
	}

	private long getCacheExpiry()
	{
		// Remaining lifetime in ms, used as the memcache TTL. Example: expires_in 3600 sets expiry
		// to now + 3,300,000, so the TTL is 3,300,000.
		return (expiry - System.currentTimeMillis());
	}

	@Override
	protected Object fetchValue() {
		return MemCacheUtil.get(MemCacheConstants.AUDIT, getCacheKey());
	}

	@Override
	protected String generate() {
		// Builds a form body for a refresh_token grant by plain concatenation.
		String requestParams = "";
		requestParams += "refresh_token=" + getRefreshToken();
		requestParams += "&client_id=" + getClientId();
		requestParams += "&client_secret=" + getClientSecret();
		requestParams += "&grant_type=refresh_token";

		String responseObj = null;
		try {
			responseObj = CSUtil.connectAndPost(getAccessTokenURL(), requestParams);
			JSONObject jsonResponse = Util.convertToJson(responseObj);
			this.accessToken = jsonResponse.getString("access_token");
			long expiryinsec = jsonResponse.optLong("expires_in_sec", -1);
			// Prefers expires_in_sec. Without it, expires_in is required and its absence throws,
			// which the catch below handles.
			expiryinsec = (expiryinsec != -1) ? expiryinsec : jsonResponse.getLong("expires_in");
			// Example: a lifetime of 3600 s gives an expiry of now + (3600 - 300) * 1000 = now +
			// 3,300,000 ms.
			this.expiry = System.currentTimeMillis() + (expiryinsec - ACCESSTOKENEXPIRYINSECONDS)*1000;
		}
		catch(Exception e)
		{
			String msg = "Exception when generating new Accesstoken for sync. Response : "+responseObj;
			LOGGER.log(Level.SEVERE,msg,e);
			// On failure the token is cleared and expiry is left as it was. Putting a null into
			// the JSON drops the token key, so getAccessToken ignores that data.
			this.accessToken = null;
		}
		return getCacheData();
	}

	private String getCacheData() {
		JSONObject job = new JSONObject();
		job.put(TOKENKEYNAME, accessToken);
		job.put(EXPIRYNAME, expiry);
		return job.toString();
	}

	@Override
	protected void updateValue() {
		// Only a successfully fetched token is written to the shared cache.
		if(accessToken != null) {
			MemCacheInternalUtil.putString(MemCacheConstants.AUDIT, getCacheKey(), getCacheData(), getCacheExpiry());
		}
	}

	public synchronized String getAccessToken() {
		// The class-wide lock makes token refreshes one at a time across all generators, not just
		// this instance.
		synchronized (AccessTokenGenerator.class) {
			if(isExpired() || this.accessToken == null) {
				String data = (String) getValue();
				if(data != null) {
					JSONObject job = Util.convertToJson(data);
					// Data missing either field is ignored, so the old token, or null, is
					// returned.
					if(job.has(TOKENKEYNAME) && job.has(EXPIRYNAME)) {
						this.accessToken = job.getString(TOKENKEYNAME);
						this.expiry = job.getLong(EXPIRYNAME);
					}
				}
			}
		}
		return this.accessToken;
	}

}
