/*
 * Signs and verifies tokens with an HMAC keyed by one shared secret. Both sign and verify go
 * through mac over the "header.payload" text, so the two sides only agree when they hold the same
 * secret string.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.zoho.resource.CodecUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A shared secret that signs and verifies tokens with an HMAC (HS256).
 */
public class HSAlgorithm implements Algorithm {

	private final byte[] secret;

	public HSAlgorithm(String secret) {
		this.secret = secret.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public JWTConstants.JWTAlgs getAlgorithm() {
		return JWTConstants.JWTAlgs.HS256;
	}

	private byte[] mac(String signingInput) throws IAMException {
		try {
			Mac mac = Mac.getInstance(getAlgorithm().getSignatureInstance());
			mac.init(new SecretKeySpec(secret, getAlgorithm().getSignatureInstance()));
			// The segments are Base64url text, so US-ASCII gives one byte per character.
			return mac.doFinal(signingInput.getBytes(StandardCharsets.US_ASCII));
		}
		catch(GeneralSecurityException e) {
			throw new IAMException(IAMException.IAMErrorCode.JWT106, e);
		}
	}

	@Override
	public boolean verify(DecodedJWT decodedJWT) throws IAMException {
		// MessageDigest.isEqual compares the whole arrays rather than stopping at the first
		// differing byte.
		return MessageDigest.isEqual(mac(decodedJWT.getPayloadWithHeader()), CodecUtil.BASE64_DECODE(decodedJWT.getSignature()));
	}

	@Override
	public String sign(JOSEHeader header, PayLoad payload) throws IAMException {
		// A header naming another algorithm is refused, so a signed token never claims an
		// algorithm other than the one that signed it.
		if(header.getAlgorithm() != getAlgorithm()) {
			throw new IAMException(IAMException.IAMErrorCode.JWT102);
		}
		return CodecUtil.BASE64_URL_ENCODE(mac(header.getEncodedString() + "." + payload.getEncodedString()));
	}
}
