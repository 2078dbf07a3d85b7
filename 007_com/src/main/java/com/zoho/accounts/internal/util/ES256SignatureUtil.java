package com.zoho.accounts.internal.util;

/**
 * Turns an ECDSA P-256 signature from its DER form (what java.security.Signature gives) into the
 * 64 bytes R || S that a JWS ES256 signature is (RFC 7518, section 3.4).
 */
public class ES256SignatureUtil {

	private static final int PART_LENGTH = 32;

	public static byte[] derDecode(byte[] der) {
		// SEQUENCE { INTEGER r, INTEGER s }; the sequence length takes one or two bytes
		int offset = 2;
		if (der[0] != 0x30) {
			throw new IllegalArgumentException("Not a DER encoded ECDSA signature"); //No I18N
		}
		if ((der[1] & 0x80) != 0) {
			offset += der[1] & 0x7f;
		}
		byte[] raw = new byte[2 * PART_LENGTH];
		offset = copyInteger(der, offset, raw, 0);
		copyInteger(der, offset, raw, PART_LENGTH);
		return raw;
	}

	/** Copies the INTEGER at offset right-aligned into PART_LENGTH bytes of raw; gives the offset after it. */
	private static int copyInteger(byte[] der, int offset, byte[] raw, int rawOffset) {
		if (der[offset] != 0x02) {
			throw new IllegalArgumentException("Not a DER encoded ECDSA signature"); //No I18N
		}
		int length = der[offset + 1] & 0xff;
		int start = offset + 2;
		int end = start + length;
		// skip the sign bytes that DER adds to a value whose top bit is set
		while (end - start > PART_LENGTH && der[start] == 0) {
			start++;
		}
		if (end - start > PART_LENGTH) {
			throw new IllegalArgumentException("Not an ES256 signature"); //No I18N
		}
		System.arraycopy(der, start, raw, rawOffset + PART_LENGTH - (end - start), end - start);
		return end;
	}
}
