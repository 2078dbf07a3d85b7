package com.zoho.accounts;

import com.zoho.resource.CodecUtil;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The header of a JSON web token: its type, signing algorithm, key id and any other claims.
 */
public class JOSEHeader {

	private final JSONObject claims;

	/** The segment that the claims were read from, kept so that it is verified as signed. */
	private final String encoded;

	public JOSEHeader(JSONObject claims) {
		this(claims, null);
	}

	JOSEHeader(JSONObject claims, String encoded) {
		this.claims = claims;
		this.encoded = encoded;
	}

	/** The signing algorithm; null when the header names none or one that isn't supported. */
	public JWTConstants.JWTAlgs getAlgorithm() {
		String alg = claims.optString(JWTConstants.HeaderClaims.ALGORITHM.getKey(), null);
		for(JWTConstants.JWTAlgs value : JWTConstants.JWTAlgs.values()) {
			if(value.name().equals(alg)) {
				return value;
			}
		}
		return null;
	}

	public String getKeyId() {
		return claims.optString(JWTConstants.HeaderClaims.KEY_ID.getKey(), null);
	}

	public String getType() {
		return claims.optString(JWTConstants.HeaderClaims.TYPE.getKey(), null);
	}

	/** The claims as the token's URL-safe Base64 segment. */
	public String getEncodedString() {
		return encoded != null ? encoded : CodecUtil.BASE64_URL_ENCODE(claims.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String toString() {
		return claims.toString();
	}
}
