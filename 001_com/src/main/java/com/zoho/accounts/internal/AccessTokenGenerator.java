/*
 * Obtains OAuth access tokens by trading a refresh token, client id and client secret at a token
 * endpoint, and keeps one generator per key in a static LRU map. geAccessTokenForkey and
 * loadTokenGenerator find or create the generator for a key. getAccessToken reuses the in-memory
 * token until it expires and otherwise calls the inherited getValue. The class supplies
 * fetchValue, generate and updateValue, which read, mint and store a token-and-expiry JSON in the
 * AUDIT memcache namespace under the generator's cache key.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.RedisLockAndFetch;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AccessTokenGenerator extends RedisLockAndFetch{
	private String clientId = null;
	private String clientSecret = null;
	private String refreshToken = null;
	private String accessToken = null;
	private String url = null;
	/**
	 * Absolute epoch millis after which the in-memory token counts as stale; starting at -1 makes
	 * a new instance expired at once, so its first getAccessToken always goes to getValue.
	 */
	private long expiry = -1;
	/**
	 * Safety margin taken off the lifetime the endpoint reports, so a token is replaced 300
	 * seconds before it really lapses.
	 */
	public static final long ACCESSTOKENEXPIRYINSECONDS = 5*60; 		//5 mins
	
	private static final String TOKENKEYNAME = "token";
	private static final String EXPIRYNAME = "expiry";
	
	private static final Logger LOGGER = Logger.getLogger(AccessTokenGenerator.class.getName());
	
	static final int MAX_ENTRIES = 5000;
	static final int EVICTION_BATCH_SIZE = 500;
	static final int CACHE_VALIDITY = 50*60*1000; //50 mins
	/**
	 * Process-wide generator cache built with a 5000-entry limit, an eviction batch of 500 and a
	 * 50-minute validity; geAccessTokenForkey rebuilds a dropped generator from the stored
	 * credentials.
	 */
	static final LRUCacheMap<String, AccessTokenGenerator> ACCESSTOKENS = new LRUCacheMap<>(MAX_ENTRIES , EVICTION_BATCH_SIZE , CACHE_VALIDITY , TimeUnit.MILLISECONDS);
	
	public static AccessTokenGenerator getTokenGenerator(String key) {
		return ACCESSTOKENS.get(key);
	}
	
	public static String geAccessTokenForkey(String appName, String authenticationTokenName) {
        // The key joins app and token name with an underscore, e.g. app "app1" and token "sync"
        // give "app1_sync"; loadTokenGenerator caches under the same key.
        String cacheKey = appName+"_"+authenticationTokenName;
        AccessTokenGenerator actObj = ACCESSTOKENS.get(cacheKey);
        String accessToken = null;
        // A cached generator whose token passes Util.isValid answers directly; otherwise the
        // stored credentials are read and a generator is found or created. Any failure, including
        // decryption or the GET, is logged and null is returned, as it is when no token record
        // exists.
        if( actObj != null && Util.isValid(actObj.getAccessToken()) ) {
            accessToken = actObj.getAccessToken();
        }
        else {
            try {
                AppResourceProto.App.AuthenticationTokens at = AppResource.getAuthenticationTokensURI(appName, authenticationTokenName).GET();
                if( at != null) {
                    String refreshToken = CryptoUtil.EARDecrypt( "iamsecret", at.getTokenValue(), true );
                    String clientSecret = CryptoUtil.EARDecrypt( "iamsecret", at.getClientSecret(), true );
                    // If another thread has already registered a generator for cacheKey, that one
                    // is returned and these decrypted credentials are not applied; the null URL
                    // means the configured endpoint is used.
                    AccessTokenGenerator tokenGen = AccessTokenGenerator.loadTokenGenerator( at.getClientId(), clientSecret, refreshToken, cacheKey, null);
                    accessToken = tokenGen.getAccessToken();
                }
            }catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while getting Authentication Tokens of app - {0} , ex - {1}", new Object[]{appName, e});
            }
        }
        return accessToken;
    }
	
	public static AccessTokenGenerator loadTokenGenerator(String clientId, String clientSecret, String refreshToken, String key, String accessTokenURL) {
		AccessTokenGenerator atg = getTokenGenerator(key);
		if(atg == null) {
			// Locking on the interned key lets only one thread per key build a generator; the
			// second lookup inside the lock finds one created while this thread waited.
			synchronized (key.intern()) {
				atg = getTokenGenerator(key);
				if(atg == null) {
					atg = new AccessTokenGenerator(clientId, clientSecret, refreshToken, key, accessTokenURL);
					ACCESSTOKENS.put(key, atg);
				}
			}
		}
		return atg;
	}
	
	public AccessTokenGenerator(String clientId, String clientSecret, String refreshToken, String key) {
		this(clientId,clientSecret,refreshToken, key, null);
	}
	
	public AccessTokenGenerator(String clientId, String clientSecret, String refreshToken, String key, String accessTokenURL) {
		super(key);
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.refreshToken = refreshToken;
		this.url = accessTokenURL;
	}

	private String getAccessTokenURL() {
		if( url == null ) {
			// With no explicit URL, the endpoint comes from configuration, with a built-in
			// default.
			return AccountsConfiguration.getConfiguration("accounts.access.token.url", "https://accounts.zoho.com/oauth/v2/token");
		}
		else {
			return url;
		}
	}
	
	public AccessTokenGenerator setAccessTokenURL( String url ) {
		this.url = url;
		return this;
	}
	
	private boolean isExpired() {
		return System.currentTimeMillis() > expiry;
	}
	
	private String getRefreshToken() {
		return refreshToken;
	}
	
	private String getClientId() {
		return clientId;
	}
	private String getClientSecret() {
		return clientSecret;
	}

	private long getCacheExpiry() {
		// Remaining lifetime in millis, passed as the memcache expiry; an expiry 3,300,000 ms
		// ahead of now gives 3,300,000.
		return expiry - System.currentTimeMillis();
	}
	
	@Override
	protected Object fetchValue() {
		return MemCacheUtil.get(MemCacheConstants.AUDIT, getCacheKey());
	}

	@Override
	protected String generate() {
		// Builds a form-encoded refresh_token grant; values are appended as they are, with no URL
		// encoding.
		String requestParams ="";
		requestParams += "refresh_token="+ getRefreshToken() ;
		requestParams += "&client_id="+ getClientId() ;
		requestParams += "&client_secret="+ getClientSecret();
		requestParams += "&grant_type=refresh_token";
		String responseObj = null;
		try {
			responseObj = CSUtil.connectAndPost(getAccessTokenURL(), requestParams);
			JSONObject jsonResponse = Util.convertToJson(responseObj);
			accessToken = jsonResponse.getString("access_token");
			// expires_in_sec is preferred. When it is absent the code reads expires_in, and
			// getLong throws if that is missing too, which lands in the catch. E.g. expires_in
			// 3600 gives expiry = now + (3600 - 300) * 1000, i.e. 55 minutes ahead.
			long expiryinsec = jsonResponse.optLong("expires_in_sec", -1);
			expiryinsec = expiryinsec != -1 ? expiryinsec : jsonResponse.getLong("expires_in");
			expiry = System.currentTimeMillis()+ (expiryinsec-ACCESSTOKENEXPIRYINSECONDS)*1000; //expire in 5 minutes before
		}
		catch(Exception e) {
			String msg = "Exception when generating new Accesstoken for sync. Response : "+responseObj;
			LOGGER.log(Level.SEVERE, msg, e );
			// On failure the token is cleared but expiry keeps its old value. org.json's put drops
			// a key whose value is null, so the returned JSON then has no token key and
			// getAccessToken ignores it.
			accessToken=null;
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
		// Only a successfully generated token is written to memcache.
		if(accessToken!=null){
			MemCacheInternalUtil.putString(MemCacheConstants.AUDIT, getCacheKey(), getCacheData(), getCacheExpiry());
		}
	}
	
	public synchronized String getAccessToken() {
		// The class-level lock serializes token refresh across all generators, not just this
		// instance.
		synchronized(AccessTokenGenerator.class){
			if( isExpired() || accessToken ==null ) {
				String data= (String) getValue();
				if(data!=null){
					JSONObject job = Util.convertToJson(data);
				    // Cached JSON that lacks either key leaves the fields untouched, so the method
				    // can return null or the stale token.
				    if(job.has(TOKENKEYNAME) && job.has(EXPIRYNAME)){
				    	accessToken = job.getString(TOKENKEYNAME);
				    	expiry = job.getLong(EXPIRYNAME);
				    }
				}
			}
		}
		return this.accessToken;
	}
	
}
