package com.zoho.iam.utils.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.iam.utils.codec.HashTypes;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** TOTP against the test vectors of RFC 6238, appendix B (8 digits, 30 second periods). */
public class TOTPTest {

	private static final byte[] SHA1_KEY = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] SHA256_KEY = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] SHA512_KEY = "1234567890123456789012345678901234567890123456789012345678901234".getBytes(StandardCharsets.US_ASCII);

	private static final long[] TIMES = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
	private static final String[] SHA1 = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
	private static final String[] SHA256 = {"46119246", "68084774", "67062674", "91819424", "90698825", "77737706"};
	private static final String[] SHA512 = {"90693936", "25091201", "99943326", "93441116", "38618901", "47863826"};

	@Test
	public void rfc6238Vectors() throws Exception {
		for(int i = 0; i < TIMES.length; i++) {
			long step = TIMES[i] / 30;
			assertEquals(SHA1[i], TOTP.generateTOTP(SHA1_KEY, HashTypes.HMAC.getHMAC("HmacSHA1"), step, 8));
			assertEquals(SHA256[i], TOTP.generateTOTP(SHA256_KEY, HashTypes.HMAC.getHMAC("HmacSHA256"), step, 8));
			assertEquals(SHA512[i], TOTP.generateTOTP(SHA512_KEY, HashTypes.HMAC.getHMAC("SHA512"), step, 8));
		}
	}

	@Test
	public void verifiesTheCurrentCodeWithinTheRange() throws Exception {
		HashTypes.HMAC hmac = HashTypes.HMAC.getHMAC("hmacsha1");
		if (System.currentTimeMillis() / 1000 % 30 > 25) {
			Thread.sleep(5000); // not across a step's end while the codes are checked
		}
		long step = System.currentTimeMillis() / 1000 / 30;
		assertTrue(TOTP.verifyTOTP(SHA1_KEY, hmac, 1, 30, TOTP.generateTOTP(SHA1_KEY, hmac, step, 6)));
		assertTrue(TOTP.verifyTOTP(SHA1_KEY, hmac, 1, 30, TOTP.generateTOTP(SHA1_KEY, hmac, step - 1, 6)));
		assertFalse(TOTP.verifyTOTP(SHA1_KEY, hmac, 1, 30, TOTP.generateTOTP(SHA1_KEY, hmac, step - 5, 6)));
		assertFalse(TOTP.verifyTOTP(SHA1_KEY, hmac, 1, 30, ""));
	}
}
