/*
 * Keeps one cached registry per OAuth app group that holds the group's JSON web keys, and fetches
 * an outside issuer's public keys through its OpenID configuration. getInstance maps an issuer URL
 * or a group id to a registry in a shared LRU cache. Each registry loads its public keys (signing
 * and encryption) and its private keys, per key use, from OAuthDBUtil on first need, and reloads
 * once when a requested key id is missing. Picking a private key creates new RSA key pairs when
 * the group has none, or when all of them are old for the token validity. A Redis notification
 * carrying a group id evicts that registry.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.api.internal.JWPrivateKey;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.JWTUtil.OAuthKeyUse;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthKeyPair;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.accounts.scheduler.KeyPairRotationJob;
import com.zoho.resource.RedisMessageProto.IAMNotification;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JWKeysRegistry {
	
	public static final Logger LOGGER = Logger.getLogger(JWKeysRegistry.class.getName());
	/**
	 * Cache size, read from configuration with 100 as the default. A tenth of it is also passed to
	 * the cache.
	 */
	private static final int MAX_ENTRIES = (Integer)AccountsConfiguration.getConfigurationTyped("jwt.keys.max.entries", 100);
	public static final String OPENIDCONFIGURATION = "/.well-known/openid-configuration";
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), passed to the instance cache as
	 * its time value.
	 */
	public static final long KEYS_EXPIRY_TRADE_OFF = 24 * 60 * 60 * 1000L;
	public static final String JWKS_URI = "jwks_uri";
	
	public static Map<String, JWPublicKey> fetchPublicKeyFromIssuer(String issuer){
		issuer = issuer.startsWith("https://") ? issuer : issuer.startsWith("http://") ? AccountsUtil.toHTTPS(issuer) : "https://"+issuer ;
		String iss = issuer + OPENIDCONFIGURATION;
		// A null response ends the lookup with null. A response without jwks_uri makes getString
		// throw JSONException.
		String resp = CSUtil.connectAndGet(iss);
		if(resp == null) {
			return null;
		}
		JSONObject jobj = new JSONObject(resp);
		String jwksUri = jobj.getString(JWKS_URI);
		
		return fetchPublicKeyFromKeysUrl(jwksUri);
	}
	
	public static Map<String, JWPublicKey> fetchPublicKeyFromKeysUrl(String jwksUri){
		String jwks = CSUtil.connectAndGet(jwksUri);
		if(jwks == null) {
			return null;
		}
		JSONObject webKeys = new JSONObject(jwks);
		JSONArray keys = webKeys.getJSONArray("keys");
		Map<String, JWPublicKey> publicKey = new HashMap<>(keys.length()) ;
		for(int i =0; i < keys.length() ; i++) {
			JSONObject key = keys.getJSONObject(i);
			// Each key must carry e, n and kid, or getString throws. The use field is read with
			// optString, so a missing use does not throw. A repeated kid replaces the earlier
			// entry.
			JWPublicKey pubKey = new JWPublicKey(key.getString("e"), key.getString("n"), key.getString("kid"), OAuthKeyUse.getOAuthKeyUseByClaimValue(key.optString("use")));
			publicKey.put(key.getString("kid"), pubKey);
		}
		return publicKey;
	}

	/**
	 * With isUri the issuer is converted to a group id; otherwise it is taken as the group id
	 * itself. A missing entry is created under the class lock with a second check, so concurrent
	 * callers do not each add a new registry.
	 */
	public static JWKeysRegistry getInstance(String issuer, boolean isUri) {
		String groupId ;
		if(isUri) {
			groupId = getGroupFromIssuer(issuer);
		}
		else {
			groupId = issuer;
		}
		if(groupId == null) {
			return null;
		}
		if (instances == null) {
			initInstances();
		}
		if (!instances.containsKey(groupId)) {
			synchronized (JWKeysRegistry.class) {
				if (!instances.containsKey(groupId)) {
					JWKeysRegistry jwkKeys = new JWKeysRegistry(groupId);
					instances.put(groupId, jwkKeys);
				}
			}
		}
		return instances.get(groupId);
	}
	
	private static String getGroupFromIssuer(String issuer) {
		// The server URL itself maps to the OAUTH_SPACE group. A longer issuer must be the server
		// URL followed by "/oauthapp/<id>": "/oauthapp/abc" splits into "", "oauthapp" and "abc",
		// which gives group "abc". Any other form yields null.
		if(issuer.equals(IAMProxy.getIAMServerURL())){
			return OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
		}
		else if(issuer.startsWith(IAMProxy.getIAMServerURL())) {
			String uri = issuer.substring(IAMProxy.getIAMServerURL().length());
			String uriSplit[] = uri.split("/");
			if(uriSplit.length > 2 && "oauthapp".equals(uriSplit[1])) {
				return uri.split("/")[2];
			}
		}
		return null;
	}

	private static synchronized void initInstances() {
		if (instances == null) {
			// Built once under the class lock, with MAX_ENTRIES, a tenth of it (10 for the default
			// 100) and the one-day value cast to int milliseconds.
			instances = new LRUCacheMap<String, JWKeysRegistry>(MAX_ENTRIES, MAX_ENTRIES / 10, (int) KEYS_EXPIRY_TRADE_OFF, TimeUnit.MILLISECONDS);
		}
	}

	public JWKeysRegistry(String groupId) {
		this.groupId = groupId;
	}

	private static volatile LRUCacheMap<String, JWKeysRegistry> instances = null;
	private String groupId;
	private Map<String, JWPublicKey> publicKeys;

	public JWPublicKey getPublicKey(String kid) {
		// A reload on a miss is allowed only when the keys were already cached. Keys loaded by
		// this same call are fresh, so a miss then returns null.
		boolean refetchKeys = true;
		if (this.publicKeys == null) {
			getAllPublicKeys();
			refetchKeys = false;
		}
		if (this.publicKeys.containsKey(kid)) {
			return this.publicKeys.get(kid);
		}
		// The second check under the lock catches a reload done by another thread. Otherwise the
		// map is cleared and rebuilt once from storage, and a kid that is still absent yields
		// null.
		synchronized (this) {
			if (this.publicKeys.containsKey(kid)) {
				return this.publicKeys.get(kid);
			}
			if (refetchKeys) {
				this.publicKeys = null;
				getAllPublicKeys();
			}
		}

		return this.publicKeys.get(kid);
	}

	public Map<String, JWPublicKey> getAllPublicKeys() {
		if (this.publicKeys != null) {
			return publicKeys;
		} else {
			synchronized (this) {
				if (this.publicKeys != null) {
					return publicKeys;
				}
				// Signing keys go in first, so an encryption key with the same key id replaces the
				// signing entry. Missing or failed lookups add nothing, and the map stored here is
				// an empty map rather than null, which getPublicKey relies on.
				Map<String, JWPublicKey> signKeys = initForGroupId(groupId, OAuthKeyUse.SIGNATURE);
				Map<String, JWPublicKey> encKeys = initForGroupId(groupId, OAuthKeyUse.ENCRYPTION);
				Map<String, JWPublicKey> publicKey = new HashMap<>();
				if(signKeys!=null && !signKeys.isEmpty()){
					publicKey.putAll(signKeys);
				}
				if(encKeys!=null && !encKeys.isEmpty()){
					publicKey.putAll(encKeys);
				}
				this.publicKeys = publicKey;
			}
		}
		return this.publicKeys;
	}

	private Map<String, JWPublicKey> initForGroupId(String groupId, JWTUtil.OAuthKeyUse keyUse) {
		try {
			List<OAuthKeyPair> keyPairs = OAuthDBUtil.getOAuthKeyPair(groupId, keyUse);
			if (keyPairs == null) {
				return null;
			}
			Map<String, JWPublicKey> mapping = new HashMap<>();
			for (OAuthKeyPair kp : keyPairs) {
				// The stored expiry time is passed unchanged here, while initPrivateKeys divides
				// it by 1000.
				JWPublicKey jwPublicKey = new JWPublicKey(kp.getPublicKey(), kp.getKeyId(), kp.getExpiryTime(), JWTUtil.OAuthKeyUse.getOAuthKeyUse(kp.getUse()));
				mapping.put(kp.getKeyId(), jwPublicKey);
			}
			return mapping;
		} catch (ResourceException e) {
			// A storage error is logged and treated as if there were no keys for this use.
			LOGGER.log(Level.SEVERE, "Exception while getting key pair from dB", e);
			return null;
		}
	}

	@RedisMessageHandle
	public static void clearCache(IAMNotification msg) {
		// The message body is the group id. Evicting that registry makes the next getInstance
		// build a new one, which reloads all its keys from storage.
		String groupId = msg.getMessage();
		clearCacheForGroupId(groupId);
	}

	public static void clearCacheForGroupId(String groupId) {
		if (groupId != null && instances != null) {
			if(instances.containsKey(groupId)){
				instances.remove(groupId);
			}
		}
	}

	/**
	 * Private keys per key use, filled by initPrivateKeys. A use with no entry has not been loaded
	 * yet.
	 */
	private Map<JWTUtil.OAuthKeyUse, List<JWPrivateKey>> privateKeys = null;

	/**
	 * A random one of the group's encryption public keys, picked as getRandomPrivateKey picks;
	 * null when the group has none.
	 */
	public JWPublicKey getRandomPublicKey() {
		List<JWPublicKey> encKeys = new ArrayList<JWPublicKey>();
		for (JWPublicKey pubKey : getAllPublicKeys().values()) {
			if (pubKey.getKeyUse() == OAuthKeyUse.ENCRYPTION) {
				encKeys.add(pubKey);
			}
		}
		// The index is the current time in milliseconds modulo the list size; for example, 1001 ms
		// with three keys picks index 2.
		return encKeys.isEmpty() ? null : encKeys.get((int) (System.currentTimeMillis() % encKeys.size()));
	}

	/**
	 * Return a random private key of the given use that is not old for the given token validity
	 */
	public JWPrivateKey getRandomPrivateKey(JWTUtil.OAuthKeyUse keyUse, long tokenValidity) throws ResourceException {
		// Loads this use's keys on first need.
		if(this.privateKeys == null || !this.privateKeys.containsKey(keyUse)){
			initPrivateKeys(keyUse);
		}
		List<JWPrivateKey> applicableKeys = null;
		for (JWPrivateKey privKey : privateKeys.get(keyUse)) {
			//if the key is not old, add it to applicable keys
			if (!privKey.isOld(tokenValidity)) {
				if (applicableKeys == null) {
					applicableKeys = new ArrayList<JWPrivateKey>();
				}
				applicableKeys.add(privKey);
			}
		}
		//if applicable keys are available, return random one, else generate new keys and retry
		if (applicableKeys != null) {
			return applicableKeys.get((int) (System.currentTimeMillis() % applicableKeys.size()));
		} else {
			// When every cached key is old for this validity, the keys are reloaded and new ones
			// are created until one is usable, and then the pick is retried.
			checkAndGenerateNewKeys(keyUse, tokenValidity);
			return getRandomPrivateKey(keyUse, tokenValidity);
		}
	}

	public synchronized void initPrivateKeys(JWTUtil.OAuthKeyUse keyUse) throws ResourceException {
		if(this.privateKeys == null){
			this.privateKeys = new HashMap<JWTUtil.OAuthKeyUse, List<JWPrivateKey>>();
		}
		if(this.privateKeys.containsKey(keyUse)){
			return;
		}
		List<JWPrivateKey> keyUseBasedPrivateKeys = null;
		List<OAuthKeyPair> keyPair = OAuthDBUtil.getOAuthKeyPair(groupId, keyUse);
		if (keyPair == null || keyPair.isEmpty()){
			//generate new keys and then call this method again to get the keys.
			generateNewKeys(keyUse, KeyPairRotationJob.OAUTHKEYSEXPIRYTIME, KeyPairRotationJob.OAUTHKEYSEXPIRYTIME + KeyPairRotationJob.OAUTHKEYSEXPIRYTIME/2);
			initPrivateKeys(keyUse);
			return;
		}
		//add keys to private key class variable
		for (OAuthKeyPair kp : keyPair) {
			if(keyUseBasedPrivateKeys == null){
				keyUseBasedPrivateKeys = new ArrayList<JWPrivateKey>();
			}
			// The stored expiry is divided by 1000 before it is passed to JWPrivateKey.
			JWPrivateKey privKey = new JWPrivateKey(kp.getPrivateKey(), kp.getKeyId(), kp.getExpiryTime()/1000, keyUse);
			keyUseBasedPrivateKeys.add(privKey);
		}
		this.privateKeys.put(keyUse, keyUseBasedPrivateKeys);
	}

	/**
	 * generate new key pair for the given time duration
	 *
	 * @param expiryTimes time durations
	 */
	private void generateNewKeys(JWTUtil.OAuthKeyUse keyUse, long... expiryTimes) {
		for (long expTime : expiryTimes) {
			try {
				// Each requested expiry time creates one RSA key pair. A failure is logged, and
				// the remaining times are still tried.
				OAuthDBUtil.createRSAKeys(groupId, expTime, keyUse);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while creating RSA Keys for group Id {0}, exception {1}", new Object[]{groupId, e});
			}
		}
	}

	/**
	 * reload the keys and generate new keys unless one of them is not old
	 */
	private void checkAndGenerateNewKeys(JWTUtil.OAuthKeyUse keyUse, long tokenValidity) throws ResourceException {
		// Dropping the cached list forces initPrivateKeys to read this use's keys from storage
		// again.
		if (this.privateKeys != null) {
			this.privateKeys.remove(keyUse);
		}
		initPrivateKeys(keyUse);
		List<JWPrivateKey> privKeys = privateKeys.get(keyUse);
		for (JWPrivateKey key : privKeys) {
			if (!key.isOld(tokenValidity)) {
				return;
			}
		}
		// All keys are old, so one new pair with the standard expiry is created, and the check
		// repeats with a fresh reload.
		generateNewKeys(keyUse, KeyPairRotationJob.OAUTHKEYSEXPIRYTIME);
		checkAndGenerateNewKeys(keyUse, tokenValidity);
	}

	public JWPrivateKey getPrivateKey(JWTUtil.OAuthKeyUse keyUse, String keyId) throws ResourceException {
		boolean refechRequired = true;
		// Keys loaded in this call are fresh, so a missing key id then returns null instead of
		// triggering a reload.
		if(this.privateKeys == null || !this.privateKeys.containsKey(keyUse)) {
			initPrivateKeys(keyUse);
			refechRequired = false;
		}
		for(JWPrivateKey privKey : privateKeys.get(keyUse)){
			if(privKey.getKeyId().equals(keyId)){
				return privKey;
			}
		}
		//reload privateKeys and check again
		if(refechRequired){
			// Clears the private keys of every use, not only this one, and retries once. The retry
			// loads fresh keys, so it does not reload a second time.
			this.privateKeys = null ;
			return getPrivateKey(keyUse, keyId);
		}
		return null;
	}

}
