/*
 * Wraps a signed sign-in JWT, copying its email, ID and name claims out of the payload when
 * constructed and checking them in validateToken. Validation runs the claim checks first, then a
 * replay check against a shared cache keyed by the token ID. It then records the ID there, and
 * only after that compares the algorithm with the supplied configuration and verifies the
 * signature over header and payload.
 */
package com.zoho.accounts.internal.signin.jwt;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.jwt.JSONWebSignature;
import com.zoho.accounts.internal.jwt.JSONWebToken.JWTClaim;
import com.zoho.accounts.internal.util.AccountsInternalConst.AccountsEARLabel;
import com.zoho.accounts.internal.util.CryptoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * To store and provide valid SSO JWS
 */
public class SigninJWSToken extends JSONWebSignature
{
	private String email = null;
	private String jti = null;
	private String firstName = null;
	private String lastName = null;
	private String displayName = null;
	
	private static final Logger LOGGER = Logger.getLogger(SigninJWSToken.class.getName());
	
	public SigninJWSToken(String jwsToken)
	{
		super(jwsToken);
		this.email = getPayLoad().optString(JWTClaim.EMAIL.getValue());
		this.jti = getPayLoad().optString(JWTClaim.JTI.getValue());
		this.firstName = getPayLoad().optString(JWTClaim.FIRST_NAME.getValue());
		this.lastName = getPayLoad().optString(JWTClaim.LAST_NAME.getValue());
		this.displayName = getPayLoad().optString(JWTClaim.DISPLAY_NAME.getValue());
	}
	
	public String getEmail() 
	{
		return email;
	}
	
	public String getJTI()
	{
		return jti;
	}
	
	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Returns null when every check passes, and otherwise the status code of the first check that
	 * fails. Order matters: the ID is written to the cache before the configuration and signature
	 * checks, so any later call for the same ID fails with INVALID_JWT_ID.
	 */
	public StatusCode validateToken(JWTAuthentication jwtConfig) throws Exception
	{	
		if(!IAMUtil.isValid(this.jti))
		{
			return StatusCode.INVALID_JWT_ID;
		}
		if(!IAMUtil.isValidEmailId(this.email))
		{
			return StatusCode.INVALID_JWT_EMAILID;
		}
		JSONWebSignature.JWSAlgorithm algorithm = JSONWebSignature.JWSAlgorithm.getAlgorithm(this.getAlgorithm());
		if(algorithm == null)
		{
			return StatusCode.INVALID_JWT_ALGORITHM;
		}
		if(!verifyTimeCriteria())
		{
			return StatusCode.JWT_TIME_VALIDATION_FAILED;
		}
		// A cached value for this ID means a token with the same ID already passed the time checks
		// here, so the token is rejected as a replay.
		String expiryTime= Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getSSOUniqueIdKey(this.jti));
		if(IAMUtil.isValid(expiryTime))
		{
			LOGGER.log(Level.INFO, "The JWT uniuqeId {0} already exist, it expiry time {1}", new Object[]{this.jti, expiryTime});
			return StatusCode.INVALID_JWT_ID;
		}
		// Without an expiry claim, the ID is kept for the allowed clock drift after issue. Issued
		// at 1000 s with a drift of 5 minutes gives 1300 s, then 1,300,000 ms, and the cache
		// lifetime is that value minus the current time in milliseconds.
		long expirytime = this.getExpiryTime() == 0L ? this.getIssuedAt()+(AccountsConfiguration.JWT_MAX_CLOCK_DRIFT.toIntValue()*60) : this.getExpiryTime();
		expirytime = expirytime*1000;
		Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), MemCacheConstants.getSSOUniqueIdKey(this.jti), String.valueOf(expirytime), expirytime-System.currentTimeMillis());
		if(jwtConfig != null && jwtConfig.isEnabled())
		{
			if(algorithm.getValue() != jwtConfig.getAlgorithm().getValue())
			{
				return StatusCode.INVALID_JWT_ALGORITHM;
			}
			String key = jwtConfig.getSecretKey();
			// Only for HS256 is the configured key decrypted before verifying; other algorithms
			// use the configured key as it is.
			if(algorithm == JSONWebSignature.JWSAlgorithm.HS256)
			{
				key = CryptoUtil.EARDecryptWithBackwardCompatibility(AccountsEARLabel.JWT_AUTH_KEY_SECRET_LABEL.getLabel(), AccountsEARLabel.ACCOUNTS_EAR_SECRET_LABEL_V2.getLabel(), key, false);
			}
			if(!algorithm.verifySignature(key, this.getSignature(), this.getBase64Header()+"."+this.getBase64PayLoad()))
			{
				return StatusCode.JWT_SIGNATURE_VERIFICATION_FAILED;
			}
		}
		else
		{
			return StatusCode.JWT_NOT_ENABLED;
		}
		return null;
	}
}
