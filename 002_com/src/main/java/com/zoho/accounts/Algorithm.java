package com.zoho.accounts;

import com.adventnet.iam.IAMException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * A key and the algorithm (JWTConstants.JWTAlgs) that signs and verifies tokens with it. An RSA
 * key also encrypts (with its public key) and decrypts (with its private key) short texts.
 */
public interface Algorithm {

	String CIPHER = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"; //No I18N

	JWTConstants.JWTAlgs getAlgorithm();

	/** Whether the token's signature is this algorithm's signature of its header and payload. */
	boolean verify(DecodedJWT decodedJWT) throws IAMException;

	/** The signature segment of the token of header and payload. */
	String sign(JOSEHeader header, PayLoad payload) throws IAMException;

	/** text encrypted with the RSA public key, in URL-safe Base64. */
	default String encrypt(String text) throws IAMException {
		Key key = this instanceof RSAlgorithm ? ((RSAlgorithm) this).publicKey : null;
		if(key == null) {
			throw new IAMException(IAMException.IAMErrorCode.JWT106);
		}
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return com.zoho.resource.CodecUtil.BASE64_URL_ENCODE(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch(GeneralSecurityException e) {
			throw new IAMException(IAMException.IAMErrorCode.JWT106, e);
		}
	}

	/** The text that encrypt gave encrypted, decrypted with the RSA private key. */
	default String decrypt(String encrypted) throws IAMException {
		Key key = this instanceof RSAlgorithm ? ((RSAlgorithm) this).privateKey : null;
		if(key == null) {
			throw new IAMException(IAMException.IAMErrorCode.JWT106);
		}
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(com.zoho.resource.CodecUtil.BASE64_URL_DECODE(encrypted)), StandardCharsets.UTF_8);
		}
		catch(GeneralSecurityException | IllegalArgumentException e) {
			throw new IAMException(IAMException.IAMErrorCode.JWT101, e);
		}
	}
}
