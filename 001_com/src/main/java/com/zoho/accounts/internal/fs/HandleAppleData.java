/*
 * Signs a user in with Apple. getResponseFromProvider posts the authorization request to the token
 * URL, reads the returned id_token, and checks its RSA signature against Apple's published key
 * set. It then merges any first and last name from the "user" request parameter into the verified
 * claims, and getDataMap maps those claims onto the shared field names. Verification keys are held
 * in a static cache keyed by kid, shared by every instance and filled on demand. The client secret
 * is built separately as an ES256-signed JWT from a configured EC private key.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ES256SignatureUtil;
import com.zoho.resource.CodecUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleAppleData extends FSConsumerInterface {
	public static final Logger LOGGER = Logger.getLogger(HandleAppleData.class.getName());

	@Override
	public Map<String, String> getDataMap(String responseDoc) {
		// The provider entry is added before any parsing, so null or broken input still yields a
		// map holding at least the provider.
		Map<String, String> userDetailsMap = new HashMap<String,String>();
		JSONObject userInfo = Util.convertToJson(responseDoc);
		userDetailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.APPLE.name());
		try {
			if(userInfo != null) {
				String email = userInfo.optString("email");
				if(Util.isValid(email))
					userDetailsMap.put("email", email);
				// Only an explicit true claim sets both email_verified and verified; a missing or
				// false claim leaves both keys out.
				boolean isVerified = userInfo.optBoolean("email_verified", false);
				if(isVerified){
					userDetailsMap.put("email_verified", "true");
					userDetailsMap.put("verified", Boolean.TRUE.toString());
				}
				// The first name also becomes "name"; the last name is never folded into it.
				String firstName = userInfo.optString("first_name");
				if(Util.isValid(firstName)){
					userDetailsMap.put("first_name", firstName);
					userDetailsMap.put("name", firstName);
				}
				String lastName = userInfo.optString("last_name");
				if(Util.isValid(lastName))
					userDetailsMap.put("last_name", lastName);
				// getString throws JSONException when sub is absent; the catch below only logs, so
				// the map built so far is returned without a uid.
				userDetailsMap.put("uid", userInfo.getString("sub"));
			}

		} catch (JSONException e) {
			LOGGER.log(Level.SEVERE, "Errors while fetching data for Apple");
		}
		return userDetailsMap;
	}

	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) throws IAMException {
		// The "user" request parameter is passed as raw JSON text and is null when absent, which
		// skips the name merge.
		return getResponseFromProvider(accessTokenUrl, requestParams, request.getParameter("user"));
	}

	public String getResponseFromProvider(String accessTokenUrl, String requestParams, String userInfo) throws IAMException  {
		// A response without id_token makes getString throw JSONException, which is logged with
		// the raw response and rethrown as Z101.
		String responseObj = CSUtil.connectAndPost(accessTokenUrl, requestParams);
		JSONObject jsonResponse = Util.convertToJson(responseObj);
		try {
			String jwtString = jsonResponse.getString("id_token");
			// getJsonFromJWT either returns signature-checked claims or throws an IAMException,
			// which passes to the caller unchanged.
			JSONObject dataJson = getJsonFromJWT(jwtString);
			try {
				if(dataJson != null && userInfo != null) {
					// Expects an object such as {"name":{"firstName":"A","lastName":"B"}}, which
					// adds first_name "A" and last_name "B" to the claims; optString yields "" for
					// an absent part.
					JSONObject job = new JSONObject(userInfo);
					JSONObject name = job.optJSONObject("name");
					if(name != null) {
						String firstName = name.optString("firstName");
						String lastName = name.optString("lastName");
						dataJson.put("first_name", firstName);
						dataJson.put("last_name", lastName);
					}
				}
			}catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while getting Apple user info from json",e);
			}
			return dataJson.toString();
		} catch (JSONException e) {
			LOGGER.log(Level.INFO, "Response got from Apple::{0}", responseObj);
			LOGGER.log(Level.SEVERE, "Exception while getting Apple id_token from json",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}
	@Override
	public String getClientSecret(String zService, String serviceName) {
		// The client ID is resolved from the service names through the inherited getClientID, and
		// the signing material then comes from configuration.
		return getClientSecret(getClientID(zService, serviceName));
	}
	/**
	 * Gets the client secret.
	 *
	 * @param clientID the client ID
	 * @return the client secret
	 */
	public static String getClientSecret(String clientID) {
		// The three settings are the base64 PKCS#8 EC private key, its key id and the issuer
		// placed in the token.
		return getClientSecret(clientID, AccountsConfiguration.getConfigurationValue("apple.oauth2.clientsecret"), AccountsConfiguration.getConfigurationValue("apple.oauth2.kid"), AccountsConfiguration.getConfigurationValue("apple.oauth2.iss"));
	}
	/**
	 * Gets the client secret.
	 *
	 * @param clientID the client ID
	 * @param secret the secret
	 * @param kid the key ID
	 * @param iss the iss
	 * @return the client secret
	 */
	public static String getClientSecret(String clientID, String secret, String kid, String iss) {
		//Validity of the generated JWT (days * hours * minutes * seconds * milliseconds)
		final long JWT_EXPIRY_TIME = 10 * 24 * 60 * 60 * 1000l;

		// The header names ES256 and the key id, so the receiving side can pick the matching
		// public key.
		JSONObject headerjob = new JSONObject();
		headerjob.put("alg", "ES256");
		headerjob.put("kid", kid);
		try {
			// Each JWT segment is base64url-encoded without padding, as the compact JWT form
			// requires.
			String ench = new String(Base64.getUrlEncoder().withoutPadding().encode(headerjob.toString().getBytes("UTF-8")));
			JSONObject body = new JSONObject();
			body.put("iss", iss);
			body.put("aud", "https://appleid.apple.com");
			long before = System.currentTimeMillis()/1000;
			// iat and exp are in seconds. The validity is 10*24*60*60*1000 = 864,000,000 ms, so
			// exp is about iat + 864,000.
			long after = (System.currentTimeMillis()+JWT_EXPIRY_TIME)/1000;
			body.put("iat", before);
			body.put("exp", after);
			body.put("sub", clientID);
			String encb = new String(Base64.getUrlEncoder().withoutPadding().encode(body.toString().getBytes("UTF-8")));
			String signPayLoad = ench+"."+encb;
			KeyFactory kf = KeyFactory.getInstance("EC");
			// The configured secret is base64-decoded and read as a PKCS#8 EC key; a malformed key
			// throws and ends in a null return.
			KeySpec keySpec = new PKCS8EncodedKeySpec(CodecUtil.BASE64_DECODE(secret));
			PrivateKey key = kf.generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA256withECDSA");
			signature.initSign(key, new SecureRandom());
			signature.update(signPayLoad.getBytes(StandardCharsets.UTF_8));
			// SHA256withECDSA returns a DER-encoded signature, which is passed through
			// ES256SignatureUtil.derDecode before base64url-encoding it as the third segment.
			byte[] derEncoded = signature.sign();
			byte[] signbyte = ES256SignatureUtil.derDecode(derEncoded);
			String sign = new String(Base64.getUrlEncoder().withoutPadding().encode(signbyte));
			return signPayLoad+"."+sign;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating  Client Secret",e);
		} 
		// Any failure is logged and yields null instead of an exception, so callers must handle a
		// null secret.
		return null;
	}
	/**
	 * Gets the json object from jwt string.
	 *
	 * @param jwtString the jwt string
	 * @return the json from jwt
	 * @throws IAMException the IAM exception
	 */
	public static JSONObject getJsonFromJWT(String jwtString) throws IAMException {
		try {
			// String.split takes a regex, so the dot is quoted; an unquoted "." would match every
			// character.
			String[] pieces = jwtString.split(Pattern.quote("."));
			// Exactly three segments are required; for example "a.b" fails with Z106 before
			// anything is decoded.
			if(pieces.length != 3 ) {
				throw new IAMException(IAMException.IAMErrorCode.Z106);
			}
			byte[] decodedJsonHeader = CodecUtil.BASE64_DECODE(pieces[0]);
			String jsonHeaderStr = new String(decodedJsonHeader, "UTF-8");
			JSONObject jsonHeader = new JSONObject(jsonHeaderStr);
			// Without kid, no verification key can be chosen, so the token is rejected.
			if(!jsonHeader.has("kid")) {
				LOGGER.log(Level.WARNING, "Kid from Apple not found {0}", new Object[] {jsonHeaderStr});
				throw new IAMException(IAMException.IAMErrorCode.Z106);
			}
			String pubKeyId = jsonHeader.getString("kid");
			byte[] decodedJsonPayLoad = CodecUtil.BASE64_DECODE(pieces[1]);
			String jsonPayloadStr = new String(decodedJsonPayLoad, "UTF-8");
			JSONObject jsonPayLoad = new JSONObject(jsonPayloadStr);
			// The signature is checked over the first two segments exactly as received, joined by
			// a dot. The payload is parsed first, so a malformed payload gives Z101 before any key
			// is fetched.
			boolean isSignatureVerified = verifySignature(pubKeyId, pieces[2], pieces[0]+"."+pieces[1]);
			if(!isSignatureVerified)
			{
				throw new IAMException(IAMException.IAMErrorCode.OA104);
			}
			return jsonPayLoad;
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.WARNING, "Exception while getting from JWT",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		} catch (org.json.JSONException e) {
			LOGGER.log(Level.WARNING, "Exception while getting from JWT", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}
	/**
	 * Verify signature.
	 *
	 * @param pubKeyId the public key ID
	 * @param sign the sign
	 * @param jwsPayloadWithHeader the jws payload with header
	 * @return true, if successful
	 */
	public static boolean verifySignature(String pubKeyId, String sign, String jwsPayloadWithHeader){
		try {
			PublicKey publicKey = getPublickey(pubKeyId);
			// RSA with SHA-256 matches the RSA keys built by getPublickey from the key set's
			// modulus and exponent.
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initVerify(publicKey);
			sig.update(jwsPayloadWithHeader.getBytes());
			byte[] sigToVerify = CodecUtil.BASE64_DECODE(sign);
			if(!sig.verify(sigToVerify)){
				return false;
			}

		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while verifying public key",ex );
			return false;
		}
		return true;
	}

	/**
	 * Maps each kid to its RSA public key. It is filled by getPublickey and static, so all
	 * instances share it.
	 */
	private static Map<String, PublicKey> applePublicKeyCache = new HashMap<String, PublicKey>();

	/**
	 * Gets the public key.
	 *
	 * @param pubKeyId the public key ID
	 * @return the public key
	 */
	public static PublicKey getPublickey(String pubKeyId) {
		try {
			// A cache miss fetches the whole key set and adds or overwrites every key in it. A kid
			// still absent afterwards returns null, and each later lookup of that kid fetches
			// again.
			if (!applePublicKeyCache.containsKey(pubKeyId)) {
				String appleCertificateUrl = AccountsConfiguration.getConfiguration("apple.certifcate.url", "https://appleid.apple.com/auth/keys");
				LOGGER.log(Level.INFO, "Loading certificate from {0}", new Object[] {appleCertificateUrl});
				String jsonCertString = CSUtil.connectAndGet(appleCertificateUrl);
				JSONObject jsonKeys = new JSONObject(jsonCertString);
				JSONArray arr = jsonKeys.getJSONArray("keys");
				for (int i = 0; i < arr.length();i++) {
					JSONObject json =  arr.getJSONObject(i);
					String keyId = json.getString("kid");
					String keyValue = json.getString("n");
					String keyValue2 = json.getString("e");
					KeyFactory kf = KeyFactory.getInstance("RSA");
					// n and e hold base64-encoded big-endian magnitudes; signum 1 keeps a set high
					// bit from making the value negative.
					BigInteger modulus = new BigInteger(1,  CodecUtil.BASE64_DECODE(keyValue));
					BigInteger exponent = new BigInteger(1, CodecUtil.BASE64_DECODE(keyValue2));
					PublicKey pub = kf.generatePublic(new RSAPublicKeySpec(modulus, exponent));
					applePublicKeyCache.put(keyId, pub);
				}

			}
			return applePublicKeyCache.get(pubKeyId);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while verifying public key",ex );
		}
		// On any failure null is returned, which makes verifySignature return false.
		return null;
	}
}
