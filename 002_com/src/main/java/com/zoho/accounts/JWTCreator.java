package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.JWTConstants.HeaderClaims;
import com.zoho.accounts.JWTConstants.PayloadClaims;

import org.json.JSONObject;

/**
 * A JSON web token ready to sign: its header and claims, made by a Builder.
 */
public class JWTCreator {

	private final JSONObject header;
	private final JSONObject payload;

	private JWTCreator(JSONObject header, JSONObject payload) {
		this.header = header;
		this.payload = payload;
	}

	public PayLoad getPayload() {
		return new PayLoad(payload);
	}

	/**
	 * The token in its compact form, signed by alg, whose algorithm the header must name.
	 */
	public String sign(Algorithm alg) throws IAMException {
		JOSEHeader joseHeader = new JOSEHeader(header);
		PayLoad claims = new PayLoad(payload);
		return joseHeader.getEncodedString() + "." + claims.getEncodedString() + "." + alg.sign(joseHeader, claims);
	}

	/**
	 * Sets a token's header and claims. On build the token is issued now, less the issued-at
	 * leeway, and expires after the leeway (in seconds) when one is set.
	 */
	public static class Builder {

		private final JSONObject header = new JSONObject();
		private final JSONObject payload = new JSONObject();
		private long leeway = 0L;
		private long issuedAtLeeway = 0L;

		Builder() {
			header.put(HeaderClaims.ALGORITHM.getKey(), JWTConstants.JWTAlgs.RS256.name());
			// Issued by this server, whose discovery document names it the issuer, unless the caller
			// sets another (an org's or a portal's).
			payload.put(PayloadClaims.ISSUER.getKey(), IAMProxy.getIAMServerURL());
		}

		public Builder setType(String type) {
			header.put(HeaderClaims.TYPE.getKey(), type);
			return this;
		}

		public Builder setAlgorithm(JWTConstants.JWTAlgs alg) {
			header.put(HeaderClaims.ALGORITHM.getKey(), alg.name());
			return this;
		}

		public Builder setKID(String kid) {
			header.put(HeaderClaims.KEY_ID.getKey(), kid);
			return this;
		}

		public Builder setHeaderClaims(String name, Object value) {
			header.put(name, value);
			return this;
		}

		public Builder setHeaderClaims(java.util.Map<String, Object> claims) {
			for (java.util.Map.Entry<String, Object> claim : claims.entrySet()) {
				header.put(claim.getKey(), claim.getValue());
			}
			return this;
		}

		public Builder setLeeway(long leeway) {
			this.leeway = leeway;
			return this;
		}

		public Builder setIssuedAtLeeway(long issuedAtLeeway) {
			this.issuedAtLeeway = issuedAtLeeway;
			return this;
		}

		public Builder setIssuer(String issuer) {
			payload.put(PayloadClaims.ISSUER.getKey(), issuer);
			return this;
		}

		public Builder setSubject(String subject) {
			payload.put(PayloadClaims.SUBJECT.getKey(), subject);
			return this;
		}

		public Builder setAudience(Object audience) {
			payload.put(PayloadClaims.AUDIENCE.getKey(), audience);
			return this;
		}

		public Builder setAuthorizedParty(String azp) {
			payload.put("azp", azp); //No I18N
			return this;
		}

		public Builder setJWTID(String jti) {
			payload.put(PayloadClaims.JWT_ID.getKey(), jti);
			return this;
		}

		public Builder setEmail(String email) {
			payload.put(PayloadClaims.EMAIL.getKey(), email);
			return this;
		}

		public Builder setEmailVerified(boolean verified) {
			payload.put(PayloadClaims.EMAIL_VERIFIED.getKey(), verified);
			return this;
		}

		public Builder setPhoneNumber(String phoneNumber) {
			payload.put(PayloadClaims.PHONE_NUMBER.getKey(), phoneNumber);
			return this;
		}

		public Builder setPhNoVerified(boolean verified) {
			payload.put(PayloadClaims.PHONE_NUMBER_VERIFIED.getKey(), verified);
			return this;
		}

		public Builder setClaims(java.util.Map<String, Object> claims) {
			for (java.util.Map.Entry<String, Object> claim : claims.entrySet()) {
				payload.put(claim.getKey(), claim.getValue());
			}
			return this;
		}

		public Builder setClaims(String name, Object value) {
			payload.put(name, value);
			return this;
		}

		public JWTCreator build() {
			long now = System.currentTimeMillis() / 1000L;
			JSONObject claims = new JSONObject(payload.toMap());
			claims.put(PayloadClaims.ISSUED_AT.getKey(), now - issuedAtLeeway);
			if(leeway > 0) {
				claims.put(PayloadClaims.EXPIRES_AT.getKey(), now + leeway);
			}
			return new JWTCreator(new JSONObject(header.toMap()), claims);
		}
	}
}
