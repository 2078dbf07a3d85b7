package com.zoho.accounts;

import com.zoho.accounts.JWTConstants.PayloadClaims;
import com.zoho.resource.CodecUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The claims of a JSON web token. Times are in seconds since the epoch, 0 when absent.
 */
public class PayLoad {

	private final JSONObject claims;

	/** The segment that the claims were read from, kept so that it is verified as signed. */
	private final String encoded;

	public PayLoad(JSONObject claims) {
		this(claims, null);
	}

	PayLoad(JSONObject claims, String encoded) {
		this.claims = claims;
		this.encoded = encoded;
	}

	/**
	 * The claim under name as the type of defaultValue (JSON objects and arrays as maps and
	 * lists); defaultValue when the token has no such claim.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getClaim(String name, T defaultValue) {
		return (T) JWTUtil.getCliam(claims.opt(name), defaultValue);
	}

	public String getIssuer() {
		return claims.optString(PayloadClaims.ISSUER.getKey(), null);
	}

	public String getSubject() {
		return claims.optString(PayloadClaims.SUBJECT.getKey(), null);
	}

	public String getAuthorizedParty() {
		return claims.optString("azp", null); //No I18N
	}

	public String getJWTID() {
		return claims.optString(PayloadClaims.JWT_ID.getKey(), null);
	}

	/** The audience, one value or a list of them in the token. */
	public List<String> getAudience() {
		List<String> audience = new ArrayList<String>();
		Object aud = claims.opt(PayloadClaims.AUDIENCE.getKey());
		if(aud instanceof JSONArray) {
			for(Object value : (JSONArray) aud) {
				audience.add(String.valueOf(value));
			}
		}
		else if(aud != null) {
			audience.add(String.valueOf(aud));
		}
		return audience;
	}

	public long getIssuedAt() {
		return claims.optLong(PayloadClaims.ISSUED_AT.getKey(), 0L);
	}

	public long getExpiresAt() {
		return claims.optLong(PayloadClaims.EXPIRES_AT.getKey(), 0L);
	}

	public long getNotBefore() {
		return claims.optLong(PayloadClaims.NOT_BEFORE.getKey(), 0L);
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
