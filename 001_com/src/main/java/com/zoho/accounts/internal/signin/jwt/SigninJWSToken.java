/*
 * Parses a sign-in JWS and reads its email and token ID (jti) claims once, at construction.
 * validateToken runs checks in this order: algorithm, time window, signature, jti presence, email
 * format, user existence and jti reuse. It returns the first failure's StatusCode, or null when
 * all pass. In client-portal mode the user lookup can create the user when JWT auto-add is
 * allowed.
 */
package com.zoho.accounts.internal.signin.jwt;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.jwt.JSONWebSignature;
import com.zoho.accounts.internal.jwt.JSONWebToken;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;

import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SigninJWSToken extends JSONWebSignature {

	private String email = null;
	private String jti = null;
	
	private static final Logger LOGGER = Logger.getLogger(SigninJWSToken.class.getName());
	
	public SigninJWSToken(String jwsToken) {
		
		super(jwsToken);
		email = getPayLoad().optString(JSONWebToken.JWTClaim.EMAIL.getValue());
		jti = getPayLoad().optString(JSONWebToken.JWTClaim.JTI.getValue());
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getJTI() {
		return jti;
	}
	
	
	/**
	 * The algorithm named in the header must be known and equal the configured one. The signature
	 * is verified over the base64 header and payload joined by ".".
	 */
	public StatusCode validateToken(JWTConfiguration jwtConfig) throws Exception {
		
		JWSAlgorithm algorithm = JWSAlgorithm.getAlgorithm(getAlgorithm());
		if(algorithm == null) {
			return StatusCode.INVALID_JWT_ALGORITHM;
		}
		
		if(algorithm.getValue() != jwtConfig.getAlgorithm()) {		
			return StatusCode.INVALID_JWT_ALGORITHM;	// Actual algorithm mismatch
		}
		
		String key = jwtConfig.getKey();
		// Only HS256 keys are stored encrypted and decrypted here; other algorithms use the
		// configured key as is.
		if(algorithm == JWSAlgorithm.HS256) {
			key = CryptoUtil.EARDecrypt("accounts.ear.secret.label", key, false);
		}
		
		if(!verifyTimeCriteria()) {
			return StatusCode.JWT_TIME_VALIDATION_FAILED;
		}
		
		if(!algorithm.verifySignature(key, getSignature(), getBase64Header() + "." + getBase64PayLoad())) {
			return StatusCode.JWT_SIGNATURE_VERIFICATION_FAILED;
		}
		
		if(!IAMUtil.isValid(jti)) {
			return StatusCode.INVALID_JWT_ID;
		}
		
		if(!IAMUtil.isValidEmailId(email)) {
			return StatusCode.INVALID_JWT_EMAILID;
		}
		
		User user = null;
		
		if(DataHandler.getInstance().isClientPortal()) {
			user = validateAndGetClientPortalUser();
		}
		else {
			user = Util.USERAPI.getUser(email);
		}
		
		if(user == null) {
			return StatusCode.JWT_NO_SUCH_USER;
		}
		
		// Any non-empty cached value means this jti was already used by an earlier successful
		// sign-in, which JWTSignInResponse records.
		String expiryTime = Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getSSOUniqueIdKey(jti));
		if(IAMUtil.isValid(expiryTime)) {
			LOGGER.log(Level.INFO, "The JWT uniuqeId {0} already exist, it expiry time {1}", new Object[] { jti, expiryTime});
			return StatusCode.INVALID_JWT_ID;
		}
		
		return null;
	}
	
	/**
	 * Looks up the portal user by email. If there is none and auto-add is allowed, it creates one
	 * with the email as login and email, plus the locale's time zone, the remote address and the
	 * user agent. Auto-confirmation applies only when the configuration value is exactly "true".
	 * The user is then re-read, so null is still possible.
	 */
	public User validateAndGetClientPortalUser() throws Exception {
		
		String zaid = ClientPortalUtil.getCurrentZAID();
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		User user = Util.clientPortalAPI.getUser(zaid, email);
		
		if(user == null) {
			boolean autoAdd = ClientPortalUtil.isAutoAddUserAllowedByJWT(Util.isValid(zaaid) ? zaaid : zaid);
			if(autoAdd) {
				HttpServletRequest request = IAMUtil.getCurrentRequest();
				Locale locale = request.getLocale();
				boolean autoConfirm = "true".equals(Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid) ? zaaid : zaid, AccountsInternalConst.ClientPortalConfiguration.JWT_USER_AUTO_CONFIRMATION.getConfigName()));
				
				ClientPortalUtil.addUser(zaid, email, null, null, null, null, email, null, null, Calendar.getInstance(locale).getTimeZone().getID(), request.getRemoteAddr(), null, com.zoho.accounts.internal.util.Util.getUserAgent(request, 100), false, AccountsConstants.IdentityProvider.JWT.dbValue(), autoConfirm);
				
				user = Util.clientPortalAPI.getUser(zaid, email);
			}
		}
		return user;
	}
}
