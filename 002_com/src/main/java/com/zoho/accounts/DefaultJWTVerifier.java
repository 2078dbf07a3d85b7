package com.zoho.accounts;

import com.adventnet.iam.IAMException;

import java.util.logging.Logger;

/**
 * The checks of a token's header and claims that JWT.verify runs around its signature check:
 * a supported algorithm, and a token that has not expired and is already valid. Subclasses add
 * the checks of their kind of token.
 */
public class DefaultJWTVerifier {

	protected static final Logger LOGGER = Logger.getLogger(DefaultJWTVerifier.class.getName());

	/** Seconds of clock difference allowed between the issuer and this server. */
	private static final long CLOCK_SKEW = 60L;

	public void validateHeaderClaims(JOSEHeader header) throws IAMException {
		if(header.getAlgorithm() == null) {
			throw new IAMException(IAMException.IAMErrorCode.JWT117);
		}
	}

	public void validatePayloadClaims(PayLoad payload) throws IAMException {
		long now = System.currentTimeMillis() / 1000L;
		if(payload.getExpiresAt() != 0 && payload.getExpiresAt() + CLOCK_SKEW < now) {
			throw new IAMException(IAMException.IAMErrorCode.JWT105);
		}
		if(payload.getNotBefore() != 0 && payload.getNotBefore() - CLOCK_SKEW > now) {
			throw new IAMException(IAMException.IAMErrorCode.JWT113);
		}
		if(payload.getIssuedAt() - CLOCK_SKEW > now) {
			throw new IAMException(IAMException.IAMErrorCode.JWT104);
		}
	}
}
