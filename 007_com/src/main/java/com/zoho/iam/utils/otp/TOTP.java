package com.zoho.iam.utils.otp;

import com.zoho.iam.utils.codec.HashTypes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passwords (RFC 6238): an HOTP (RFC 4226) of the number of time periods since
 * the epoch.
 */
public class TOTP {

	private static final int[] POWERS_OF_TEN = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

	/**
	 * Whether code is the TOTP of the key at the current time period or at up to tryRange periods
	 * before or after it. The code's length gives the number of digits.
	 */
	public static boolean verifyTOTP(byte[] key, HashTypes.HMAC hmac, int tryRange, int timePeriod, String code) throws GeneralSecurityException {
		if(code == null || code.isEmpty() || code.length() >= POWERS_OF_TEN.length) {
			return false;
		}
		long step = (System.currentTimeMillis() / 1000) / timePeriod;
		byte[] given = code.getBytes(StandardCharsets.UTF_8);
		boolean matched = false;
		for(int i = -tryRange; i <= tryRange; i++) {
			byte[] expected = generateTOTP(key, hmac, step + i, code.length()).getBytes(StandardCharsets.UTF_8);
			matched |= MessageDigest.isEqual(expected, given);
		}
		return matched;
	}

	/**
	 * The TOTP of the key for the given time step (seconds since the epoch divided by the
	 * period), with the given number of digits.
	 */
	public static String generateTOTP(byte[] key, HashTypes.HMAC hmac, long timeStep, int digits) throws GeneralSecurityException {
		Mac mac = Mac.getInstance(hmac.getAlgorithm());
		mac.init(new SecretKeySpec(key, hmac.getAlgorithm()));
		byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeStep).array());
		int offset = hash[hash.length - 1] & 0xf;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		StringBuilder otp = new StringBuilder(Integer.toString(binary % POWERS_OF_TEN[digits]));
		while(otp.length() < digits) {
			otp.insert(0, '0');
		}
		return otp.toString();
	}
}
