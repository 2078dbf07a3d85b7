package com.zoho.iam.utils.codec;

/**
 * The hash algorithms by the names that the settings give them.
 */
public class HashTypes {

	/** The HMAC algorithms of the JDK's Mac. */
	public enum HMAC {
		HMACSHA1("HmacSHA1"), //No I18N
		HMACSHA256("HmacSHA256"), //No I18N
		HMACSHA512("HmacSHA512"); //No I18N

		private final String algorithm;

		HMAC(String algorithm) {
			this.algorithm = algorithm;
		}

		/** The name of the algorithm for javax.crypto.Mac. */
		public String getAlgorithm() {
			return algorithm;
		}

		/**
		 * The HMAC of a name such as HmacSHA256, or SHA256 as an otpauth URI gives it, in any
		 * case; an unknown name throws IllegalArgumentException.
		 */
		public static HMAC getHMAC(String name) {
			for(HMAC hmac : values()) {
				if(hmac.algorithm.equalsIgnoreCase(name) || hmac.algorithm.substring(4).equalsIgnoreCase(name)) {
					return hmac;
				}
			}
			throw new IllegalArgumentException("Unknown HMAC algorithm " + name); //No I18N
		}
	}
}
