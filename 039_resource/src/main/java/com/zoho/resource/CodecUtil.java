package com.zoho.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.generators.OpenBSDBCrypt;

/**
 * Hashes and encodings of the resource framework.
 */
public class CodecUtil {

	private static final SecureRandom RANDOM = new SecureRandom();

	private static volatile int bCryptLogRounds = 10;

	/**
	 * The SHA-512 digest of the values' UTF-8 bytes, joined (nulls left out), as 128 lowercase
	 * hex digits.
	 */
	public static String sha512Hex(String... values) {
		return hex(hash(digest("SHA-512"), values)); //No I18N
	}

	/**
	 * The cost (log2 of the rounds) of the bcrypt hashes that bCrypt(String) makes.
	 */
	public static void setBCryptLogRounds(int logRounds) {
		bCryptLogRounds = logRounds;
	}

	/**
	 * The bcrypt hash of the password, with a new random salt, in the modular crypt form
	 * ($2y$cost$salt+hash).
	 */
	public static String bCrypt(String password) {
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		return OpenBSDBCrypt.generate(password.toCharArray(), salt, bCryptLogRounds);
	}

	/**
	 * Whether the password is the one that the bcrypt hash was made of; false for a value that is
	 * no bcrypt hash.
	 */
	public static boolean bCrypt(String password, String hash) {
		if (password == null || hash == null) {
			return false;
		}
		try {
			return OpenBSDBCrypt.checkPassword(hash, password.toCharArray());
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * The hash types that stored hashes name (getHashType is the stored name).
	 */
	public enum HashTypes {
		MD5("md5"), //No I18N
		SHA1("sha1"), //No I18N
		SHA256("sha256"), //No I18N
		SHA512("sha512"), //No I18N
		BCRYPT("bcrypt"); //No I18N

		private final String hashType;

		HashTypes(String hashType) {
			this.hashType = hashType;
		}

		public String getHashType() {
			return hashType;
		}
	}

	/**
	 * Keyed hashes.
	 */
	public enum HMAC {
		SHA1("HmacSHA1"), //No I18N
		SHA256("HmacSHA256"), //No I18N
		SHA512("HmacSHA512"); //No I18N

		private final String algorithm;

		HMAC(String algorithm) {
			this.algorithm = algorithm;
		}

		public String getAlgorithm() {
			return algorithm;
		}

		public byte[] hash(byte[] key, byte[] data) throws GeneralSecurityException {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
			return mac.doFinal(data);
		}
	}

	/**
	 * RSA signatures.
	 */
	public enum RSA {
		SHA256("SHA256withRSA"); //No I18N

		private final String algorithm;

		RSA(String algorithm) {
			this.algorithm = algorithm;
		}

		/**
		 * Whether signature is the signature of data's UTF-8 bytes by the key whose X.509 encoding
		 * is publicKey.
		 */
		public boolean verifySignature(byte[] publicKey, byte[] signature, String data) throws GeneralSecurityException {
			Signature verifier = Signature.getInstance(algorithm);
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey))); //No I18N
			verifier.update(data.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(signature);
		}
	}

	private static MessageDigest digest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static MessageDigest getSafeMD5Instance() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5"); //No I18N
	}

	public static MessageDigest getSafeSHA1Instance() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA-1"); //No I18N
	}

	public static MessageDigest getSafeSHA256Instance() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA-256"); //No I18N
	}

	/**
	 * The digest of the values' UTF-8 bytes, one after the other.
	 */
	private static byte[] hash(MessageDigest md, String... values) {
		for (String value : values) {
			if (value != null) {
				md.update(value.getBytes(StandardCharsets.UTF_8));
			}
		}
		return md.digest();
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}

	/**
	 * The MD5 digest of the values joined, as lowercase hex.
	 */
	public static String md5(String... values) {
		return hex(hash(digest("MD5"), values)); //No I18N
	}

	/**
	 * The SHA-1 digest of the values joined, as lowercase hex.
	 */
	public static String sha1Hex(String... values) {
		return hex(hash(digest("SHA-1"), values)); //No I18N
	}

	/**
	 * The SHA-512 digest of the values joined, in URL-safe Base64 without padding.
	 */
	public static String sha512UsingBase64(String... values) {
		return BASE64_URL_ENCODE(hash(digest("SHA-512"), values)); //No I18N
	}

	/**
	 * The SHA-512 digest of salt (when not null) and the values, in URL-safe Base64, cut to length
	 * characters.
	 */
	public static String getTruncatedSHA512Hash(String salt, int length, String... values) {
		return truncate(sha512UsingBase64(concat(salt, values)), length);
	}

	/**
	 * The SHA-512 digest of salt (when not null) and the values, in lowercase hex, cut to length
	 * characters.
	 */
	public static String getTruncatedSHA512HashUsingBase16(String salt, int length, String... values) {
		return truncate(hex(hash(digest("SHA-512"), concat(salt, values))), length); //No I18N
	}

	private static String[] concat(String salt, String[] values) {
		String[] all = new String[values.length + 1];
		all[0] = salt;
		System.arraycopy(values, 0, all, 1, values.length);
		return all;
	}

	private static String truncate(String s, int length) {
		return s.length() > length ? s.substring(0, length) : s;
	}

	/**
	 * Reads standard, MIME (line-broken) and URL-safe (JWT) Base64, padded or not.
	 */
	public static byte[] BASE64_DECODE(String value) {
		return Base64.getMimeDecoder().decode(value.replace('-', '+').replace('_', '/'));
	}

	public static String BASE64_ENCODE(byte[] value) {
		return Base64.getEncoder().encodeToString(value);
	}

	/**
	 * padded: standard Base64 with padding; otherwise URL-safe Base64 without padding.
	 */
	public static String BASE64_ENCODE(byte[] value, boolean padded) {
		return padded ? BASE64_ENCODE(value) : BASE64_URL_ENCODE(value);
	}

	public static String BASE64_URL_ENCODE(byte[] value) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
	}

	public static byte[] BASE64_URL_DECODE(String value) {
		return Base64.getUrlDecoder().decode(value.trim());
	}

	private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"; //No I18N

	/**
	 * Base32 (RFC 4648 alphabet) without padding.
	 */
	public static String BASE32_ENCODE(byte[] value) {
		StringBuilder sb = new StringBuilder((value.length * 8 + 4) / 5);
		int buffer = 0;
		int bits = 0;
		for (byte b : value) {
			buffer = (buffer << 8) | (b & 0xFF);
			bits += 8;
			while (bits >= 5) {
				sb.append(BASE32_ALPHABET.charAt((buffer >> (bits - 5)) & 0x1F));
				bits -= 5;
			}
		}
		if (bits > 0) {
			sb.append(BASE32_ALPHABET.charAt((buffer << (5 - bits)) & 0x1F));
		}
		return sb.toString();
	}

	/**
	 * Reads Base32 (any case, padding and spaces ignored).
	 */
	public static byte[] BASE32_DECODE(String value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (char c : value.toUpperCase().toCharArray()) {
			int v = BASE32_ALPHABET.indexOf(c);
			if (v < 0) {
				if (c == '=' || Character.isWhitespace(c)) {
					continue;
				}
				throw new IllegalArgumentException("Not Base32: " + c); //No I18N
			}
			buffer = (buffer << 5) | v;
			bits += 5;
			if (bits >= 8) {
				out.write((buffer >> (bits - 8)) & 0xFF);
				bits -= 8;
			}
		}
		return out.toByteArray();
	}

	/**
	 * MurmurHash64A of value's UTF-8 bytes with seed, as unsigned hex.
	 */
	public static String murmurhash_64A(String value, int seed) {
		return murmurhash_64A(value.getBytes(StandardCharsets.UTF_8), seed);
	}

	/**
	 * MurmurHash64A of the bytes with seed, as unsigned hex.
	 */
	public static String murmurhash_64A(byte[] data, int seed) {
		final long m = 0xc6a4a7935bd1e995L;
		final int r = 47;
		long h = (seed & 0xffffffffL) ^ (data.length * m);
		int blocks = data.length / 8;
		for (int i = 0; i < blocks; i++) {
			long k = 0;
			for (int j = 7; j >= 0; j--) {
				k = (k << 8) | (data[i * 8 + j] & 0xFF);
			}
			k *= m;
			k ^= k >>> r;
			k *= m;
			h ^= k;
			h *= m;
		}
		int rest = data.length & 7;
		if (rest > 0) {
			for (int j = rest - 1; j >= 0; j--) {
				h ^= (long) (data[blocks * 8 + j] & 0xFF) << (8 * j);
			}
			h *= m;
		}
		h ^= h >>> r;
		h *= m;
		h ^= h >>> r;
		return Long.toHexString(h);
	}

	/**
	 * Raw DEFLATE (no zlib header) of value in charset at the given level.
	 */
	public static byte[] deflate(String value, int level, Charset charset) {
		Deflater deflater = new Deflater(level, true);
		try {
			deflater.setInput(value.getBytes(charset));
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished()) {
				out.write(buf, 0, deflater.deflate(buf));
			}
			return out.toByteArray();
		} finally {
			deflater.end();
		}
	}

	/**
	 * Reads raw DEFLATE data (as deflate writes it) as UTF-8 text.
	 */
	public static String inflate(byte[] value) throws IOException, DataFormatException {
		Inflater inflater = new Inflater(true);
		try {
			inflater.setInput(value);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			inflater.end();
		}
	}

	public static byte[] compressWithGzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(data);
		}
		return out.toByteArray();
	}

	public static byte[] decompressWithGzip(byte[] data) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
