/*
 * Tightens the default JWT checks for assertions. The header must name a key ID and use RS384. The
 * payload must have subject, issuer and audience, and the subject must equal the issuer. The
 * parent's checks run after each of these passes.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.DefaultJWTVerifier;
import com.zoho.accounts.JOSEHeader;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.PayLoad;

import java.util.logging.Level;

public class JWTAssertionVerifier extends DefaultJWTVerifier {

	@Override
	public void validateHeaderClaims(JOSEHeader header) throws IAMException
	{
		if(!Util.isValid(header.getKeyId()))
		{
			throw new IAMException(IAMException.IAMErrorCode.JWT115);
		}

		if(!Util.isValid(header.getAlgorithm()))
		{
			throw new IAMException(IAMException.IAMErrorCode.JWT115);
		}

		// The algorithm is compared by reference, so any constant other than RS384 is rejected
		// with JWT116.
		if(header.getAlgorithm() != JWTConstants.JWTAlgs.RS384)
		{
			throw new IAMException(IAMException.IAMErrorCode.JWT116);
		}
		super.validateHeaderClaims(header);
	}

	@Override
	public void validatePayloadClaims(PayLoad payload) throws IAMException
	{
		if(!Util.isValid(payload.getSubject()))
		{
			throw new IAMException(IAMException.IAMErrorCode.JWT109);
		}

		if(!Util.isValid(payload.getIssuer()))
		{
			throw new IAMException(IAMException.IAMErrorCode.JWT110);
		}

		if(!Util.isValid(payload.getAudience()))
		{
			throw new IAMException(IAMException.IAMErrorCode.JWT111);
		}

		// Subject is compared to issuer only after both are known to be valid, so equals here
		// never sees null.
		if(!payload.getSubject().equals(payload.getIssuer()))
		{
			LOGGER.log(Level.INFO, "Issuer and subject do not match {0}", new Object[] {payload.toString()});
			throw new IAMException(IAMException.IAMErrorCode.JWT101);
		}
		super.validatePayloadClaims(payload);
	}

}
