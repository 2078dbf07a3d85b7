/*
 * Decrypts request payloads with a hybrid scheme: RSA-OAEP with SHA-256 unwraps an AES-256 key and
 * IV, optionally prefixed by an 8-byte timestamp and '-', and AES-GCM then decrypts the data. The
 * server RSA key pair is cached in static fields as Base64 strings and loaded lazily from the
 * SYSTEM OAuth app group's key-pair store, or generated and stored there on first use. The wrapped
 * key comes from the Waf-Encryption-Key header or from the payload's third dash-separated field.
 * The same cached pair backs getPublicKey for clients and getServerPrivateKey for
 * PayloadEncryptionKeyManager callers. Some OAuth clients get a separate device key pair instead.
 */
package com.zoho.iam.security;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.PayloadEncryptionKeyManager;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAMPayloadEncryptionProvider implements PayloadEncryptionKeyManager {
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(IAMPayloadEncryptionProvider.class.getName());
	/**
	 * These static fields hold Base64 of the PKCS#8 private and X.509 public encodings, shared by
	 * every instance. They are set only by getOrGenerateKeyPair and reset by
	 * clearPayloadEncryptionKeyPair.
	 */
	private static String privatekey = null;
	private static String publickey  = null;
	private static final String WAF_ENCRYPTION_HEADER = "Waf-Encryption-Key";
	public static final String DEVICE_CLIENT_RSA_KEY_PAIR = "DeviceClientRSAKeyPair";
	
	/**
	 * Without the header, the value is split on '-': field 2 is the wrapped key and IV, and field
	 * 3 is the AES data, as in "a-b-KEY-DATA". Any failure other than an ENC101 time check returns
	 * paramValue unchanged.
	 */
	public String decrypt(HttpServletRequest request, ActionRule rule, String keyId, String paramValue) throws Exception {
		try {
			setEncryptedValueInRequestAttr(request, paramValue);
			String encryptedKeyIv =null;
			String encryptedData =null;
			if(Util.isValid(IAMUtil.getCurrentRequest().getHeader(WAF_ENCRYPTION_HEADER))) {
				encryptedKeyIv = IAMUtil.getCurrentRequest().getHeader(WAF_ENCRYPTION_HEADER);
				encryptedData = paramValue;
			}else {
				String[] payloadData = paramValue.split("-");
				encryptedKeyIv = payloadData[2];
				encryptedData = payloadData[3];
			}
			// If loading the key pair fails, privatekey stays null, the decode below throws, and
			// the catch returns paramValue.
			if(!Util.isValid(privatekey)) {
				getOrGenerateKeyPair();
			}
			byte[] encodedPrivateKeyBytes=java.util.Base64.getDecoder().decode(privatekey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedPrivateKeyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
			OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), PSource.PSpecified.DEFAULT);
			cipher.init(Cipher.DECRYPT_MODE, privateKey,oaepParams);
			byte[] decryptedKeyIv = cipher.doFinal(java.util.Base64.getDecoder().decode(encryptedKeyIv));
			// With the time check enabled, a '-' at index 8 marks bytes 0-7 as a big-endian
			// millisecond timestamp; those 9 bytes are stripped before the key is split out.
			if (isEncryptionTimeCriteriaEnabled() && decryptedKeyIv[8] == '-') {
				// with timestamp
				byte [] timestampbytes = Arrays.copyOfRange(decryptedKeyIv, 0, 8);
				verifyTimeCriteria(timestampbytes);
				decryptedKeyIv = Arrays.copyOfRange(decryptedKeyIv, 9, decryptedKeyIv.length);
			}

			// The first 32 bytes form the AES-256 key, and every remaining byte becomes the IV.
			// Example: 44 unwrapped bytes give a 32-byte key and a 12-byte IV.
			byte[] key = Arrays.copyOfRange(decryptedKeyIv, 0, 32);
			byte[] iv = Arrays.copyOfRange(decryptedKeyIv, 32, decryptedKeyIv.length);
			byte[] data = java.util.Base64.getDecoder().decode(encryptedData);
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The tag is 128 bits; if the data or tag was altered, doFinal throws, so the caller
			// receives paramValue back.
			GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), gcmParameterSpec);
			byte[] decryptedBytes = cipher.doFinal(data, 0, data.length);
			String decryptedData = new String(decryptedBytes, StandardCharsets.UTF_8);
			return decryptedData;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting", e);
			// An expired payload (ENC101) is rethrown instead of being passed through as raw
			// input.
			if(IAMException.IAMErrorCode.ENC101.getErrorCode().equals(e.getMessage())) {
				throw e;
			}
			return paramValue;
		}
	}

	/**
	 * The method is synchronized and re-checks both fields, so callers that queued behind the
	 * first load return without another store lookup. It either loads the fixed key id from the
	 * SYSTEM group or generates a pair of the configured size (default 2048) and stores it. On
	 * error it logs and leaves the fields unchanged.
	 */
	private static synchronized  void getOrGenerateKeyPair() {
		if (Util.isValid(privatekey) && Util.isValid(publickey)) {
			return;
		}
		try {
			ByteString privkey;
			ByteString pubkey;
			String keyId = "PayloadEncryptionRSAKeyPair";
			String groupId=OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID();
			OAuthResourceProto.OAuthAppGroup.OAuthKeyPair oauthKeyPair=OAuthResource.getOAuthKeyPairURI(groupId, keyId).GET();
			if (!Util.isValid(oauthKeyPair)) {
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
				SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
				keyGen.initialize(Integer.parseInt(AccountsConfiguration.getConfiguration("payload.encryption.key.size", "2048")), random);
				KeyPair keyPair = keyGen.generateKeyPair();
				privkey=com.zoho.protobuf.ByteString.copyFrom(keyPair.getPrivate().getEncoded());
				pubkey=com.zoho.protobuf.ByteString.copyFrom(keyPair.getPublic().getEncoded());				
				OAuthResourceProto.OAuthAppGroup oauthAppGroup=OAuthResource.getOAuthAppGroupURI(groupId).GET();
				// The key pair is stored under the app group, so the group is created first if it
				// does not exist.
				if(oauthAppGroup == null) {
					OAuthResource.getOAuthAppGroupURI(groupId).POST(OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupName("System").setOauthAppGroupId(groupId).setDescription("for default data used by system").build());
				}
				OAuthResource.getOAuthKeyPairURI(groupId).POST(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair.newBuilder().setKeyId(keyId).setAlgorithm("RSA").setPrivateKey(privkey).setPublicKey(pubkey).build());					
			}else {
				privkey=oauthKeyPair.getPrivateKey();
				pubkey=oauthKeyPair.getPublicKey();
			}
			// Both cached fields are assigned only after the pair was loaded or stored without
			// error.
			privatekey=java.util.Base64.getEncoder().encodeToString(privkey.toByteArray());
			publickey=java.util.Base64.getEncoder().encodeToString(pubkey.toByteArray());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to generate keypair", e);
		}
	}

	private static void setEncryptedValueInRequestAttr(HttpServletRequest request, String encryptedValue) {
		// This opt-in setting keeps the raw encrypted value on the request as
		// "encrypted_payload_value".
		if((Boolean) AccountsConfiguration.getConfigurationTyped("set.enctypted.value.request.attr", false)){
			request.setAttribute("encrypted_payload_value",  encryptedValue);	
		}
	}

	/**
	 * After this call, the next use reloads the pair from the store.
	 */
	public static void clearPayloadEncryptionKeyPair() {
		privatekey = null;
		publickey = null;
	}

	/**
	 * With isSystemTimeNeeded, this returns JSON with the key, the server clock in milliseconds
	 * and the encryption flag. Otherwise it returns the configured key id (default "0") followed
	 * by "-v1-" and the Base64 public key.
	 */
	public static Object getPublicKey(boolean isSystemTimeNeeded) {
		if (!Util.isValid(publickey)) {
			getOrGenerateKeyPair();
		}
		if (isSystemTimeNeeded) {
			JSONObject publicKey = new JSONObject();
			publicKey.put("publicKey", publickey);
			publicKey.put("currentTime", System.currentTimeMillis());
			publicKey.put("isPayloadEncryptionEnabled",Util.isPayloadEncryptionEnabled());
			return publicKey;
		}else {
			return AccountsConfiguration.getConfiguration("payload.encryption.keyId", "0")+"-v1-" + publickey;			
		}
	}

	@Override
	public String getClientPublicKey(HttpServletRequest request, String keyId, JSONObject keyMetaData) throws Exception {
		return null;
	}

	@Override
	public JSONArray getServerKeyMeta(HttpServletRequest request) throws Exception {
		return null;
	}

	@Override
	public String getServerPrivateKey(HttpServletRequest request, String keyId, JSONObject keyMetaData) throws Exception {
		// A keyId of the form "DeviceOAuth-<clientId>" returns the device key when that client
		// exists and allows getting the public key. In every other case, including a missing
		// device key, it falls back to the payload private key.
		if(Util.isValid(keyId)) {
			String[] keyIds=keyId.split("-");
			if("DeviceOAuth".equals(keyIds[0])) {
				String groupID=OAuth2Util.getOAuthGroupForClientID(keyIds[1]);
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(groupID, keyIds[1],false);
				if(Util.isValid(oauthClient) && "true".equalsIgnoreCase(OAuth2Util.getClientPropertyValue(oauthClient, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOW_TO_GET_PUBLIC_KEY.getOAuthClientProperty()))) {
					String deviceClientPrivateKey = getDeviceClientPrivateKey();
					if(Util.isValid(deviceClientPrivateKey)){
						return deviceClientPrivateKey;
					}
				}		
			}		
		}
		if (!Util.isValid(privatekey)) {
			getOrGenerateKeyPair();
		} 
		return privatekey;				
	}

	@Override
	public String getServerPublicKey(HttpServletRequest request, String keyId, JSONObject keyMetaData) throws Exception {
		return null;
	}

	@Override
	public String storeClientPublicKey(HttpServletRequest request, String keyId, String clientPublicKey, String serverKeyId, int keyIndex, JSONObject keyMetaData) throws Exception {
		return null;
	}

	@Override
	public String getProviderName() {
		return null;
	}

	public static boolean isEncryptionTimeCriteriaEnabled(){
		return (boolean) AccountsConfiguration.getConfigurationTyped("encryption.based.time.stamp", false);
	}

	/**
	 * The 8 bytes are read as a big-endian long. The window is the configured minutes, default 2,
	 * or 120000 ms, and is measured as an absolute difference, so future timestamps are limited
	 * too. Example: a 150000 ms gap exceeds 120000 and throws ENC101.
	 */
	public static void verifyTimeCriteria(byte [] timestamp){
		long payloadTime = ByteBuffer.wrap(timestamp).getLong();
		String expiryTimeinMins = AccountsConfiguration.getConfiguration("payload.encryption.expiry.time.in.mins", "2");
		long expiryTimeInMillis = Long.parseLong(expiryTimeinMins) * 60 * 1000;

		long diffTime = Math.abs(System.currentTimeMillis() - payloadTime);
		if(diffTime > expiryTimeInMillis){
			LOGGER.log(Level.SEVERE, "WAF Encryption key is expired. Generated Time : \"{0}\" Expiry Time : \"{1}\" Diff Time : \"{2}\"", new Object[]{payloadTime, expiryTimeInMillis, diffTime});
			throw new IAMSecurityException(IAMException.IAMErrorCode.ENC101.getErrorCode());
		}
	}
	
	/**
	 * Reads the DeviceClientRSAKeyPair from the SYSTEM group on each call without caching or
	 * generating one, and returns null when it is absent or the lookup throws.
	 */
	private static String getDeviceClientPrivateKey() {
		try {
				ByteString privkey;
				String groupId=OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID();
				OAuthResourceProto.OAuthAppGroup.OAuthKeyPair oauthKeyPair=OAuthResource.getOAuthKeyPairURI(groupId, DEVICE_CLIENT_RSA_KEY_PAIR).GET();
				if (!Util.isValid(oauthKeyPair)) {
					return null;
				}else {
					privkey=oauthKeyPair.getPrivateKey();
					return java.util.Base64.getEncoder().encodeToString(privkey.toByteArray());				
				}					
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to generate keypair", e);
			return null;
		}

	}
	
	/**
	 * Unlike decrypt, the value is first Base64-decoded to text before the header or dash split.
	 * On failure, with encryption.error.handling on, an IAMSecurityException such as ENC101 is
	 * rethrown and any other error becomes ENC102; with it off, paramValue is returned.
	 */
	public static String getDecryptedData(String paramValue) throws Exception {
		try {
			byte[] dataByteArr = java.util.Base64.getDecoder().decode(paramValue);
			String encryptedData = new String(dataByteArr, StandardCharsets.UTF_8);
			String encryptedKeyIv =null;
			if(Util.isValid(IAMUtil.getCurrentRequest().getHeader(WAF_ENCRYPTION_HEADER))) {
				encryptedKeyIv = IAMUtil.getCurrentRequest().getHeader(WAF_ENCRYPTION_HEADER);
			}else {
				String[] payloadData = encryptedData.split("-");
				encryptedKeyIv = payloadData[2];
				encryptedData = payloadData[3];
			}
			if(!Util.isValid(privatekey)) {
				getOrGenerateKeyPair();
			}
			byte[] encodedPrivateKeyBytes=java.util.Base64.getDecoder().decode(privatekey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedPrivateKeyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
			OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), PSource.PSpecified.DEFAULT);
			cipher.init(Cipher.DECRYPT_MODE, privateKey,oaepParams);
			byte[] decryptedKeyIv = cipher.doFinal(java.util.Base64.getDecoder().decode(encryptedKeyIv));

			if (isEncryptionTimeCriteriaEnabled() && decryptedKeyIv[8] == '-') {
				// with timestamp
				byte [] timestampbytes = Arrays.copyOfRange(decryptedKeyIv, 0, 8);
				verifyTimeCriteria(timestampbytes);
				decryptedKeyIv = Arrays.copyOfRange(decryptedKeyIv, 9, decryptedKeyIv.length);
			}
			
			byte[] key = Arrays.copyOfRange(decryptedKeyIv, 0, 32);
			// The IV is exactly the 12 bytes after the key, and any further unwrapped bytes are
			// ignored.
			byte[] iv = Arrays.copyOfRange(decryptedKeyIv, key.length, key.length + 12);
			// With the header present, encryptedData is the text already decoded from paramValue,
			// and it is Base64-decoded a second time here.
			byte[] data = java.util.Base64.getDecoder().decode(encryptedData);
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), gcmParameterSpec);
			byte[] decryptedBytes = cipher.doFinal(data, 0, data.length);
			String decryptedData = new String(decryptedBytes, StandardCharsets.UTF_8);
			return decryptedData;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting", e);
			if(isEncryptionErrorHandlingEnabled()){ //This block will execute if "encryption.error.handling" flag is true.
				if (e instanceof IAMSecurityException) {
					throw e;
				}else{
					throw new IAMException(IAMException.IAMErrorCode.ENC102.getErrorCode());
				}
			}else{ //This block will execute if "encryption.error.handling" flag is false.
				return paramValue;
			}
		}
	}
	
	public static boolean isEncryptionErrorHandlingEnabled(){
		return (boolean) AccountsConfiguration.getConfigurationTyped("encryption.error.handling", false);
	}

}
