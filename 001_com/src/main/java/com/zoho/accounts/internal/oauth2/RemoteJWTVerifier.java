/*
 * Checks a remote issuer's JWT payload by running the inherited basic claim checks and then
 * stricter ones: a lifetime of at most ten minutes, a verified email or phone, and a first
 * audience that matches the current portal. Each failed check throws an IAMException with its own
 * error code.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.DefaultJWTVerifier;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.PayLoad;
import com.zoho.accounts.internal.util.ClientPortalUtil;

public class RemoteJWTVerifier extends DefaultJWTVerifier {
    
    private static final long JWT_EXPIRY_TIME = 10 * 60 * 1000L;    // 10 minutes

    @Override
    public void validatePayloadClaims(PayLoad payload) throws IAMException {
        super.validatePayloadClaims(payload); // validate all the basic payload claims
        long iat = payload.getIssuedAt();
        long exp = payload.getExpiresAt();
        long nbf = payload.getNotBefore();
        if (iat == 0 && nbf == 0) {
            throw new IAMException(IAMException.IAMErrorCode.JWT104);
        } else if(nbf != 0 ? exp - nbf > JWT_EXPIRY_TIME : exp - iat > JWT_EXPIRY_TIME){
            throw new IAMException(IAMException.IAMErrorCode.JWT103);
        }
        // A missing claim defaults to false, so a token with neither flag fails.
        if (!(Boolean) payload.getClaim(JWTConstants.PayloadClaims.EMAIL_VERIFIED.getKey(),false) && !(Boolean) payload.getClaim(JWTConstants.PayloadClaims.PHONE_NUMBER_VERIFIED.getKey(),false)){
            throw new IAMException(IAMException.IAMErrorCode.U121);
        }
        // An empty audience skips this check, and only the first entry is compared, ignoring case.
        if(!payload.getAudience().isEmpty() && !((String) payload.getAudience().get(0)).equalsIgnoreCase(ClientPortalUtil.getCurrentZAID()) && !((String) payload.getAudience().get(0)).equalsIgnoreCase(ClientPortalUtil.getCurrentZAAID())){
            throw new IAMException(IAMException.IAMErrorCode.CP102);
        }
    }
}
