package com.zoho.resource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes and encodings of the resource framework.
 */
public class CodecUtil {

	/**
	 * The SHA-512 digest of the value's UTF-8 bytes, as 128 lowercase hex digits.
	 */
	public static String sha512Hex(String value) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-512").digest(value.getBytes(StandardCharsets.UTF_8)); //No I18N
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder hex = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}
}
