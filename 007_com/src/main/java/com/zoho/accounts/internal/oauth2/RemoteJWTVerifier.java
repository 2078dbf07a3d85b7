/*
 * Tightens JWT claim checks for remotely issued tokens: after the base verifier's checks it
 * demands an iat or nbf claim and caps the lifetime. It also requires a verified email or phone
 * claim and, when an audience is present, matches its first entry against the current portal IDs.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.DefaultJWTVerifier;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.PayLoad;
import com.zoho.accounts.internal.util.ClientPortalUtil;

/**
 * 
 * This class verifies the JWT token
 * 
 */
public class RemoteJWTVerifier extends DefaultJWTVerifier {
	private static final long JWT_EXPIRY_TIME = 10 * 60;

	@Override
	public void validatePayloadClaims(PayLoad payload) throws IAMException {
		super.validatePayloadClaims(payload);
		long iat = payload.getIssuedAt();
		long exp = payload.getExpiresAt();
		long nbf = payload.getNotBefore();

		// iat or nbf is mandatory for remote tokens
		if (iat == 0 && nbf == 0) {
			throw new IAMException(IAMException.IAMErrorCode.JWT104);
		}
		
		// Lifetime counts from nbf when set, else from iat; e.g. iat=1000, nbf=0, exp=1700 gives
		// 700, which exceeds 600.
		long tokenExpiry = nbf != 0 ? exp - nbf : exp - iat;

		// allowed maximum 10 mins
		if (tokenExpiry > JWT_EXPIRY_TIME) {
			throw new IAMException(IAMException.IAMErrorCode.JWT103);
		}
		
		// Absent claims default to false, so at least one verified flag must be present and true.
		if(!(boolean)payload.getClaim(JWTConstants.PayloadClaims.EMAIL_VERIFIED.getKey(), false) && !(boolean)payload.getClaim(JWTConstants.PayloadClaims.PHONE_NUMBER_VERIFIED.getKey(), false)){
			throw new IAMException(IAMException.IAMErrorCode.U121);
		}
		
		// An empty audience skips this check; only the first entry is compared, ignoring case,
		// against either current ID.
		if(!payload.getAudience().isEmpty() && !((String) payload.getAudience().get(0)).equalsIgnoreCase(ClientPortalUtil.getCurrentZAID()) 
				&& !((String) payload.getAudience().get(0)).equalsIgnoreCase(ClientPortalUtil.getCurrentZAAID())){
			throw new IAMException(IAMException.IAMErrorCode.CP102);
		}
	}
}
