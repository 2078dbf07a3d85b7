/*
 * Supplies the RSA keys used to verify and sign tokens, cached in static fields. getKey picks the
 * key source from the issuer. The server's own URL uses the cached OAUTH_SPACE group keys, and any
 * expired key triggers a refetch. A URL under the server's URL uses the app account's keys from
 * the database when OIDC is enabled. Any other issuer goes through its discovery document and
 * JWKS. Private signing keys are loaded lazily, generated when none is usable, and reloaded when
 * any is old. A Redis notification naming the server's URL drops both caches.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.api.internal.JWPrivateKey;
import com.adventnet.iam.internal.filter.OIDCFilter;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.accounts.scheduler.KeyPairRotationJob;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JWKKeys {
	
	public static final Logger LOGGER = Logger.getLogger(JWKKeys.class.getName());
	
	/**
	 * Public keys keyed by key ID; null means not loaded yet, and it is set back to null to force
	 * a reload.
	 */
	private static Map<String,JWPublicKey> keyMappings = null;

	public static final String OPENIDCONFIGURATION = "/.well-known/openid-configuration";

	public static final String JWKS_URI = "jwks_uri";


	public static Map<String,JWPublicKey>  getKey(String issuer)
	{
		if(issuer.equals(IAMProxy.getIAMServerURL()))
		{
			if(keyMappings == null)
			{
				initKeyMappings();
			}
			for(JWPublicKey pubKey :  keyMappings.values())
			{
				// One expired key is enough to clear the public certificates and reload the whole
				// map from the database.
				if(pubKey.getExpiryTime() < System.currentTimeMillis() )
				{
					OAuthUserAction.clearPublicCertificates();
					forceFetchAccountsKeys();
				}
			}
			return keyMappings;
		}
		else if(issuer.startsWith(IAMProxy.getIAMServerURL()))
		{
			// For sub-issuers the keys come from the app account of the current request, not from
			// the issuer string itself.
			String appAccountId = OIDCFilter.getAppAccountId();
			if(!OAuth2Util.checkOIDCEnabled(appAccountId))
			{
				return null;
			}
			return initForAccountsInstance(appAccountId);
		}
		return fetchPublicKey(issuer);
	}
	
	public static Map<String,JWPublicKey> forceFetchAccountsKeys()
	{
		// Clearing first makes the null check in initKeyMappings pass, so the reload always runs.
		keyMappings = null;
		synchronized (JWKKeys.class)
		{
			initKeyMappings();
		}
		return keyMappings;
	}

	private static synchronized void initKeyMappings()
	{
		if(keyMappings == null)
		{
			keyMappings = new HashMap<String,JWPublicKey>();
			// The empty map set on the line before is replaced at once; if the database read
			// fails, this leaves null.
			keyMappings = initForAccountsInstance(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
			return;
		}
	}


	private static Map<String, JWPublicKey> fetchPublicKey(String issuer)
	{
		// The issuer is joined to the well-known path; its JSON must hold jwks_uri, or getString
		// throws.
		String iss = issuer + OPENIDCONFIGURATION;
		String resp = CSUtil.connectAndGet(iss);
		if(resp == null)
		{
			return null;
		}
		JSONObject jobj = new JSONObject(resp);
		String jwksUri = jobj.getString(JWKS_URI);
		String jwks = CSUtil.connectAndGet(jwksUri);
		if(jwks == null)
		{
			return null;
		}
		JSONObject webKeys = new JSONObject(jwks);
		JSONArray keys = webKeys.getJSONArray("keys");
		Map<String, JWPublicKey> publicKey = new HashMap<String,JWPublicKey>(keys.length());
		for(int i = 0;i<keys.length();i++)
		{
			JSONObject key = keys.getJSONObject(i);
			// Each JWKS entry must carry e, n and kid; if two entries share a kid, the later one
			// wins.
			JWPublicKey pubKey = new JWPublicKey(key.getString("e"),key.getString("n"),key.getString("kid"));
			publicKey.put(key.getString("kid"), pubKey);
		}
		return publicKey;
	}
	
	public static Map<String,JWPublicKey> initForAccountsInstance(String  groupId)
	{
		try {
			// A ResourceException here is logged and gives null, which getKey passes straight to
			// its caller.
			List<OAuthResourceProto.OAuthAppGroup.OAuthKeyPair> keyPairs = OAuthDBUtil.getOAuthKeyPair(groupId);
			Map<String,JWPublicKey> mapping = new HashMap<String,JWPublicKey>();
			for(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair kp : keyPairs)
			{
				JWPublicKey jwPublicKey = new JWPublicKey(kp.getPublicKey(), kp.getKeyId(), kp.getExpiryTime());
				mapping.put(kp.getKeyId(), jwPublicKey);
			}
			return mapping;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting key pair from dB",e);
		}
		return null;
	}
	
	/**
	 * Signing keys for OAUTH_SPACE keyed by key ID, with the same null-means-reload rule as
	 * keyMappings.
	 */
	private static Map<String, JWPrivateKey> privKeyMappings = null;

	public static Map<String, JWPrivateKey> getAccountsPrivateKeys() 
	{
		if(privKeyMappings == null)
		{
			synchronized (JWKKeys.class)
			{
				// Checked again inside the lock, so only the first of several threads that find
				// null does the load.
				if(privKeyMappings == null)
				{
					privKeyMappings = checkAndGeneratePrivateKeySanity(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
				}
			}
		}
		
		for(String key : privKeyMappings.keySet())
		{
			JWPrivateKey privKey = privKeyMappings.get(key);
			if(privKey.isOld())
			{
				synchronized (JWKKeys.class)
				{
					// Any one old key makes the whole map reload for the group.
					privKeyMappings = checkAndGeneratePrivateKeySanity(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
				}
			}
		}
		return privKeyMappings;			            
	}
	
	public static Map<String,JWPrivateKey> checkAndGeneratePrivateKeySanity(String oauthgroupId) 
	{
		// Locking on the interned group ID serializes callers for the same group while other
		// groups proceed.
		synchronized(oauthgroupId.intern())
		{
			try
			{
				Map<String,JWPrivateKey> privKeyMapping = getPrivateKeyMap(oauthgroupId);
				// Empty means no stored pair outlives the two-hour window, for example when the
				// only key expires 90 minutes from now.
				if(privKeyMapping.isEmpty())
				{
					generatePrivateKeys(oauthgroupId);
				}
				// Re-read so the newly created pairs pass through the same expiry filter.
				return getPrivateKeyMap(oauthgroupId);
			}
			catch (ResourceException e) 
			{
				LOGGER.log(Level.SEVERE, "Exception while getting private key mapping",e);
			}
		}
		return null;
	}
	
	private static Map<String,JWPrivateKey> getPrivateKeyMap(String oauthgroupId) throws ResourceException
	{
		Map<String,JWPrivateKey> privKeyMapping = new HashMap<String,JWPrivateKey>();
		List<OAuthResourceProto.OAuthAppGroup.OAuthKeyPair> keyPairs = OAuthDBUtil.getOAuthKeyPair(oauthgroupId);
		if(keyPairs == null)
		{
			return privKeyMapping;
		}
		for(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair key : keyPairs)
		{
			// only keys valid for at least two more hours are used for signing
			if(key.getExpiryTime() > System.currentTimeMillis()+(1000*60*120))
			{
				// 1000*60*120 is 7,200,000 ms.
				JWPrivateKey privKey = new JWPrivateKey(key.getPrivateKey(), key.getKeyId(), key.getExpiryTime(), JWTUtil.OAuthKeyUse.SIGNATURE);
				privKeyMapping.put(key.getKeyId(), privKey);
			}
		}
		return privKeyMapping;
	}
	
	public static void generatePrivateKeys(String groupId)
	{
		try
		{
			List<OAuthResourceProto.OAuthAppGroup.OAuthKeyPair> keyPair = OAuthDBUtil.getOAuthKeyPair(groupId);
			if(keyPair != null)
			{
				for(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair kp : keyPair)
				{
					// Only pairs already past expiry are deleted; pairs close to expiry are kept.
					if(kp.getExpiryTime() < System.currentTimeMillis())
					{
						OAuthResource.getOAuthKeyPairURI(groupId, kp.getKeyId()).DELETE();
					}
				}
			}
			// Two new pairs are created, each with expiry KeyPairRotationJob.OAUTHKEYSEXPIRYTIME.
			OAuthDBUtil.createRSAKeys(groupId, KeyPairRotationJob.OAUTHKEYSEXPIRYTIME);
			OAuthDBUtil.createRSAKeys(groupId, KeyPairRotationJob.OAUTHKEYSEXPIRYTIME);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while creating rsa Keys");
		}
	}
	
	@RedisMessageHandle
	public static void clearCache(RedisMessageProto.IAMNotification msg)
	{
		// The notification body is taken as the issuer URL.
		String issuer = msg.getMessage();
		clearCacheForIssuer(issuer);
	}

	public static void clearCacheForIssuer(String issuer)
	{
		// Nothing is cleared until private keys have been loaded, or when the issuer is anything
		// but the server's own URL.
		if(issuer != null && privKeyMappings != null)
		{
			if(issuer.equals(IAMProxy.getIAMServerURL()))
			{
				privKeyMappings = null;
				keyMappings = null;
				OAuthUserAction.clearPublicCertificates();
				return;
			}
		}
	}


}
