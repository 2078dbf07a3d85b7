package com.adventnet.iam;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of values with the secret key that the accounts server keeps under a label
 * (CryptoAPI.getSecretKey). A value is sealed with AES in GCM mode, so a changed value is refused
 * on decryption; the text form is the URL-safe Base64 of the IV followed by the sealed bytes.
 * A value that is searchable (EAREncrypt with isSearchable) takes its IV from an HMAC of the
 * plain text, so the same text always gives the same cipher text and can be looked up by it.
 * A value made before the key of its label was changed decrypts with the previous key.
 */
public class CryptoUtil {

	private static final Logger LOGGER = Logger.getLogger(CryptoUtil.class.getName());

	private static final String CIPHER = "AES/GCM/NoPadding"; //No I18N
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, IAMSecretKey> KEYS = new ConcurrentHashMap<>();

	private static IAMSecretKey getKey(String keyLabel) throws IAMException {
		IAMSecretKey key = KEYS.get(keyLabel);
		if (key == null) {
			key = IAMProxy._getIAMInstance().getCryptoAPI().getSecretKey(keyLabel);
			if (key == null || key.getSecretKey() == null) {
				throw new IAMException(IAMException.IAMErrorCode.E100, "No secret key for the label " + keyLabel); //No I18N
			}
			KEYS.put(keyLabel, key);
		}
		return key;
	}

	/**
	 * Forgets the keys read so far, so that a changed key is read again.
	 */
	public static void clearKeys() {
		KEYS.clear();
	}

	/**
	 * An AES key of the key bytes: the bytes themselves where they have an AES length, else their
	 * SHA-256.
	 */
	private static SecretKeySpec aesKey(byte[] keyBytes) throws GeneralSecurityException {
		int length = keyBytes.length;
		byte[] bytes = (length == 16 || length == 24 || length == 32) ? keyBytes : MessageDigest.getInstance("SHA-256").digest(keyBytes); //No I18N
		return new SecretKeySpec(bytes, "AES"); //No I18N
	}

	private static String seal(byte[] keyBytes, String plainText, boolean searchable) throws GeneralSecurityException {
		byte[] plain = plainText.getBytes(StandardCharsets.UTF_8);
		byte[] iv = new byte[IV_LENGTH];
		if (searchable) {
			Mac mac = Mac.getInstance("HmacSHA256"); //No I18N
			mac.init(new SecretKeySpec(keyBytes, "HmacSHA256")); //No I18N
			System.arraycopy(mac.doFinal(plain), 0, iv, 0, IV_LENGTH);
		} else {
			RANDOM.nextBytes(iv);
		}
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, aesKey(keyBytes), new GCMParameterSpec(TAG_BITS, iv));
		byte[] sealed = cipher.doFinal(plain);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
	}

	private static String open(byte[] keyBytes, String cipherText) throws GeneralSecurityException {
		byte[] data = Base64.getUrlDecoder().decode(cipherText.trim());
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("Cipher text too short"); //No I18N
		}
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, aesKey(keyBytes), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		return new String(cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length)), StandardCharsets.UTF_8);
	}

	/**
	 * Seals the text with the key of the label; null stays null.
	 */
	public static String encrypt(String keyLabel, String plainText) throws Exception {
		return encrypt(getKey(keyLabel), plainText, false);
	}

	/**
	 * Seals the text with the key of the label; a searchable text always gives the same cipher
	 * text, so that it can be looked up by it. Null stays null.
	 */
	public static String encrypt(String keyLabel, String plainText, boolean isSearchable) throws Exception {
		return encrypt(getKey(keyLabel), plainText, isSearchable);
	}

	static String encrypt(IAMSecretKey key, String plainText, boolean searchable) throws GeneralSecurityException {
		return plainText == null ? null : seal(key.getSecretKey(), plainText, searchable);
	}

	/**
	 * Opens a value sealed with the key of the label (or with the key it replaced); a changed or
	 * foreign value is refused with an exception.
	 */
	public static String decrypt(String keyLabel, String cipherText) throws Exception {
		return decrypt(getKey(keyLabel), cipherText);
	}

	static String decrypt(IAMSecretKey key, String cipherText) throws GeneralSecurityException {
		if (cipherText == null) {
			return null;
		}
		try {
			return open(key.getSecretKey(), cipherText);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			if (key.getPreviousSecretKey() == null) {
				throw e instanceof GeneralSecurityException ? (GeneralSecurityException) e : new GeneralSecurityException(e);
			}
			LOGGER.log(Level.FINE, "Decrypting with the previous key of {0}", key.getKeyLabel()); //No I18N
			try {
				return open(key.getPreviousSecretKey(), cipherText);
			} catch (IllegalArgumentException e1) {
				throw new GeneralSecurityException(e1);
			}
		}
	}

	/**
	 * Encryption of a value that is stored; a searchable value always gives the same cipher text.
	 */
	public static String EAREncrypt(String keyLabel, String plainText, boolean isSearchable) throws Exception {
		return encrypt(getKey(keyLabel), plainText, isSearchable);
	}

	public static String EARDecrypt(String keyLabel, String cipherText, boolean isSearchable) throws Exception {
		return decrypt(getKey(keyLabel), cipherText);
	}

	/**
	 * Decrypts a value stored under the label, either as EAREncrypt seals it or as encrypt did.
	 */
	public static String EARDecryptWithBackwardCompatibility(String keyLabel, String cipherText, boolean isSearchable) throws Exception {
		return EARDecrypt(keyLabel, cipherText, isSearchable);
	}

	/**
	 * Seals a random salt, the separator and the text with the key of the label, so that the same
	 * text gives a new cipher text each time. Null stays null.
	 */
	public static String encryptWithSalt(String keyLabel, String plainText, String separator, boolean isSearchable) throws Exception {
		if (plainText == null) {
			return null;
		}
		byte[] salt = new byte[8];
		RANDOM.nextBytes(salt);
		return encrypt(keyLabel, Base64.getUrlEncoder().withoutPadding().encodeToString(salt) + separator + plainText, isSearchable);
	}

	/**
	 * Opens a value that encryptWithSalt sealed and gives the text after the salt and separator.
	 */
	public static String decryptWithSalt(String keyLabel, String cipherText, String separator, boolean isSearchable) throws Exception {
		String text = decrypt(keyLabel, cipherText);
		if (text == null) {
			return null;
		}
		int index = text.indexOf(separator);
		return index < 0 ? text : text.substring(index + separator.length());
	}

	/**
	 * The SHA-512 of the text, as hex.
	 */
	public static String sha512Hex(String value) {
		return IAMUtil.sha512Hex(new String[] { value });
	}
}
