package com.zoho.accounts;

/**
 * The constants of the server's JSON web tokens: the signing algorithms (stored by number), the
 * kinds of key pair that sign them, and the claims a token's header and payload carry.
 */
public class JWTConstants {

	private JWTConstants() {
	}

	/**
	 * The signing algorithms, by their number and their JCA name. The numbers are those of
	 * JSONWebSignature.JWSAlgorithm, which the JWT sign-in compares them with.
	 */
	public enum JWTAlgs {
		HS256(0, "HmacSHA256"), RS256(1, "SHA256withRSA"), RS384(2, "SHA384withRSA"); //No I18N

		private final int value;
		private final String signatureInstance;

		JWTAlgs(int value, String signatureInstance) {
			this.value = value;
			this.signatureInstance = signatureInstance;
		}

		public int getValue() {
			return value;
		}

		public String getSignatureInstance() {
			return signatureInstance;
		}

		/**
		 * The algorithm of that number; null for any other number (-1 when none is set).
		 */
		public static JWTAlgs valueOfInt(int value) {
			for (JWTAlgs alg : values()) {
				if (alg.value == value) {
					return alg;
				}
			}
			return null;
		}
	}

	/**
	 * The kinds of key pair the server signs tokens with, and how many days a pair is used before
	 * the next one replaces it.
	 */
	public enum OAuthKeyType {
		OAuth(1, 30), AgentKeyPair(2, 30);

		private final int keyType;
		private final int validityInDays;

		OAuthKeyType(int keyType, int validityInDays) {
			this.keyType = keyType;
			this.validityInDays = validityInDays;
		}

		public int getKeyType() {
			return keyType;
		}

		public int getValidityInDays() {
			return validityInDays;
		}

		/**
		 * The algorithm of the key pairs of this type; both kinds are RSA pairs.
		 */
		public String getAlgorithm() {
			return "RSA"; //No I18N
		}

		public static OAuthKeyType getKeyPairType(int keyType) {
			for (OAuthKeyType type : values()) {
				if (type.keyType == keyType) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * The claims of a token's header; the registered ones can't be set as custom claims.
	 */
	public enum HeaderClaims {
		ALGORITHM("alg"), TYPE("typ"), CONTENT_TYPE("cty"), KEY_ID("kid"); //No I18N

		private final String key;

		HeaderClaims(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public static boolean isIntrinsicClaim(String claim) {
			for (HeaderClaims c : values()) {
				if (c.key.equals(claim)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The claims of a token's payload: the registered ones, which can't be set as custom claims,
	 * and those that describe the user.
	 */
	public enum PayloadClaims {
		ISSUER("iss", true), SUBJECT("sub", true), AUDIENCE("aud", true), EXPIRES_AT("exp", true), NOT_BEFORE("nbf", true), //No I18N
		ISSUED_AT("iat", true), JWT_ID("jti", true), //No I18N
		EMAIL("email", false), EMAIL_VERIFIED("email_verified", false), PHONE_NUMBER("phone_number", false), //No I18N
		PHONE_NUMBER_VERIFIED("phone_number_verified", false), COUNTRY_CODE("country_code", false); //No I18N

		private final String key;
		private final boolean intrinsic;

		PayloadClaims(String key, boolean intrinsic) {
			this.key = key;
			this.intrinsic = intrinsic;
		}

		public String getKey() {
			return key;
		}

		public static boolean isIntrinsicClaim(String claim) {
			for (PayloadClaims c : values()) {
				if (c.intrinsic && c.key.equals(claim)) {
					return true;
				}
			}
			return false;
		}
	}
}
