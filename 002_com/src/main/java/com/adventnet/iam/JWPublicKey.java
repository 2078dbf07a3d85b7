package com.adventnet.iam;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import com.zoho.accounts.JWTUtil;
import com.zoho.protobuf.ByteString;

/**
 * One RSA public key of a JSON web key set: the key (X.509 bytes of a stored key pair, or the
 * modulus and exponent of a key that an issuer publishes), its key id, expiry and use. The values
 * stay in the VO data map, so the key can be cached as a VO; the PublicKey object is made on first
 * use.
 */
public class JWPublicKey extends VO {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(JWPublicKey.class.getName());

	private transient PublicKey pubKey;

	public JWPublicKey(Map<String, Object> values) {
		super(values);
	}

	/**
	 * A key of a stored key pair, as X.509 bytes.
	 */
	public JWPublicKey(ByteString publicKey, String keyId, long expiryTime) {
		this(publicKey, keyId, expiryTime, JWTUtil.OAuthKeyUse.SIGNATURE);
	}

	public JWPublicKey(ByteString publicKey, String keyId, long expiryTime, JWTUtil.OAuthKeyUse keyUse) {
		this.data = new HashMap<>();
		this.data.put("pub_key", Base64.getEncoder().encodeToString(publicKey.toByteArray())); //No I18N
		put(keyId, expiryTime, keyUse);
	}

	/**
	 * A key that an issuer publishes, by its base64url exponent and modulus. It does not expire.
	 */
	public JWPublicKey(String exponent, String modulus, String keyId) {
		this(exponent, modulus, keyId, JWTUtil.OAuthKeyUse.SIGNATURE);
	}

	public JWPublicKey(String exponent, String modulus, String keyId, JWTUtil.OAuthKeyUse keyUse) {
		this.data = new HashMap<>();
		this.data.put("e", exponent); //No I18N
		this.data.put("n", modulus); //No I18N
		put(keyId, Long.MAX_VALUE, keyUse);
	}

	private void put(String keyId, long expiryTime, JWTUtil.OAuthKeyUse keyUse) {
		this.data.put("keyId", keyId); //No I18N
		this.data.put("expiry_time", expiryTime); //No I18N
		this.data.put("key_use", (keyUse == null ? JWTUtil.OAuthKeyUse.SIGNATURE : keyUse).name()); //No I18N
	}

	public String getKeyId() {
		return getString(data.get("keyId"));
	}

	public long getExpiryTime() {
		return getLong(data.get("expiry_time"));
	}

	public JWTUtil.OAuthKeyUse getKeyUse() {
		return JWTUtil.OAuthKeyUse.valueOf(getString(data.get("key_use")));
	}

	/**
	 * The RSA key; null (logged) when the values make none.
	 */
	public PublicKey getPublicKey() {
		if (pubKey == null) {
			try {
				KeyFactory kf = KeyFactory.getInstance("RSA"); //No I18N
				if (data.get("pub_key") != null) {
					pubKey = kf.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(getString(data.get("pub_key"))))); //No I18N
				} else {
					BigInteger n = new BigInteger(1, Base64.getUrlDecoder().decode(getString(data.get("n")))); //No I18N
					BigInteger e = new BigInteger(1, Base64.getUrlDecoder().decode(getString(data.get("e")))); //No I18N
					pubKey = kf.generatePublic(new RSAPublicKeySpec(n, e));
				}
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "Exception while creating public key {0}", ex); //No I18N
			}
		}
		return pubKey;
	}

	/**
	 * The key as a JSON web key: type, use, algorithm, key id, modulus and exponent.
	 */
	public JSONObject getAsJSON() {
		JSONObject jwk = new JSONObject();
		RSAPublicKey key = (RSAPublicKey) getPublicKey();
		jwk.put("kty", "RSA"); //No I18N
		jwk.put("use", getKeyUse().getClaimValue()); //No I18N
		jwk.put("alg", "RS256"); //No I18N
		jwk.put("kid", getKeyId()); //No I18N
		if (key != null) {
			jwk.put("n", Base64.getUrlEncoder().withoutPadding().encodeToString(unsigned(key.getModulus()))); //No I18N
			jwk.put("e", Base64.getUrlEncoder().withoutPadding().encodeToString(unsigned(key.getPublicExponent()))); //No I18N
		}
		return jwk;
	}

	private static byte[] unsigned(BigInteger value) {
		byte[] bytes = value.toByteArray();
		if (bytes.length > 1 && bytes[0] == 0) {
			byte[] rest = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, rest, 0, rest.length);
			return rest;
		}
		return bytes;
	}
}
