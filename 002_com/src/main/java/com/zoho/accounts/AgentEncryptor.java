package com.zoho.accounts;

import com.adventnet.iam.IAMSecretKey;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Decrypts with the private key of a key pair (PKCS#8): the texts that a service encrypted with
 * the pair's public key (RSA-OAEP with SHA-256, Base64). Encryptors are kept by key label.
 */
public class AgentEncryptor {

	private static final Map<String, AgentEncryptor> PRIVATE_KEY_PAIR_ENCRYPTORS = new ConcurrentHashMap<>();

	private final IAMSecretKey secretKey;
	private final boolean isPrivateKey;

	public AgentEncryptor(IAMSecretKey secretKey, boolean isPrivateKey) {
		this.secretKey = secretKey;
		this.isPrivateKey = isPrivateKey;
	}

	/** The encryptor kept for the label; null when none is, or when its key has expired. */
	public static AgentEncryptor getPrivateKeyPairEncryptor(String keyLabel) {
		AgentEncryptor encryptor = PRIVATE_KEY_PAIR_ENCRYPTORS.get(keyLabel);
		long expiryTime = encryptor != null ? encryptor.secretKey.getExpiryTime() : -1;
		if (expiryTime > 0 && expiryTime < System.currentTimeMillis()) {
			PRIVATE_KEY_PAIR_ENCRYPTORS.remove(keyLabel);
			return null;
		}
		return encryptor;
	}

	public static void setPrivateKeyPairEncryptor(String keyLabel, AgentEncryptor encryptor) {
		PRIVATE_KEY_PAIR_ENCRYPTORS.put(keyLabel, encryptor);
	}

	/** The plain text of cipherText (standard or URL-safe Base64). */
	public String decryptUsingPrivateKeyPair(String cipherText) throws Exception {
		if (!isPrivateKey) {
			throw new IllegalStateException("Not a private key: " + secretKey.getKeyLabel()); //No I18N
		}
		String algorithm = secretKey.getKeyAlgorithm() != null ? secretKey.getKeyAlgorithm() : "RSA"; //No I18N
		PrivateKey privateKey = KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(secretKey.getSecretKey()));
		Cipher cipher = Cipher.getInstance(Algorithm.CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		String base64 = cipherText.trim().replace('-', '+').replace('_', '/');
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}
}
