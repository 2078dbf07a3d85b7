/*
 * Issues and checks an encrypted token that names a stored sign-in user agent by id. Generation
 * puts the id under uid in a payload whose lifetime comes from the trusted-cookie validity.
 * Validation decrypts the token and looks the id up among the user's stored agents. It accepts
 * only when device and browser match the current client, and then queues a refresh of that record.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.jwt.JSONWebToken;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TrustedJWEToken extends JSONWebEncryption {

	private static final Logger LOGGER = Logger.getLogger(TrustedJWEToken.class.getName());

	private String useragentID = null;
	
	public TrustedJWEToken(String token) throws Exception {
		super(token);
		// getString throws when uid is absent, so such a token fails to construct; the static
		// validate turns that failure into false.
		this.useragentID = getPayLoad().getString("uid");
	}
	
	public boolean validate(User user, JSONObject ua) throws ResourceException {
		// All three must hold before any lookup: a valid id, a user, and the inherited time check.
		if(IAMUtil.isValid(this.getUserAgentID()) && user != null && this.verifyTimeCriteria())
		{
			// Fetched by ZAID, ZUID, the fixed "_@DOUBLE_SLASH@" segment and the agent id; a null
			// result rejects the token.
			AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent useragentData = Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@", this.getUserAgentID()).GET();
			// SigninUtil derives the device string from the client JSON, and the browser value is
			// compared as given.
			if(useragentData != null && SigninUtil.getDeviceDetails(ua).equals(useragentData.getDevice())  && ua.optString("browser").equals(useragentData.getBrowser()))
			{
				// A match queues an asynchronous PUT for this agent, and the method returns
				// without waiting for it.
				UserSigninDeviceUpdater.enqueue(user, IAMUtil.getLong(this.getUserAgentID()), Transferer.Method.PUT);
				return true;
			}
		}
		return false;
	}
	
	public String getUserAgentID() {
		return this.useragentID;
	}
	
	public static String generateTrustedJWTToken(String userAgentId) {
		if(IAMUtil.isValid(userAgentId)) {
			JSONObject header = new JSONObject();
			header.put(JSONWebToken.JWTHeader.ENCRYPTION.getValue(), JSONWebEncryption.JWEContentEncryptAlg.ZOHO_A256CBC.getValue());
			header.put(JSONWebToken.JWTHeader.ALGORITHM.getValue(), JSONWebEncryption.JWEKeyEncryptAlg.DIR.getValue());
			header.put(JSONWebToken.JWTHeader.KEY_ID.getValue(), "accounts.ear.secret.label");
			
			// Lifetime in seconds is the configured day count times 86400; for example, 30 days
			// gives 2592000.
			JSONObject payload = JSONWebToken.getPayLoadInstance((AccountsConfiguration.TRUSTED_COOKIE_VALIDITY.toIntValue()*24*60*60));
			payload.put("uid", userAgentId);
			try {
				JSONWebEncryption jwe = new JSONWebEncryption(header, payload);
				return jwe.getToken();
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while generating trusted jwt token ",e);
			}
		}
		// Null for an invalid id or when encryption fails.
		return null;
	}
	
	public static boolean validate(String token, User user, JSONObject ua) {
		try {
			TrustedJWEToken tokenObj = new TrustedJWEToken(token);
			return tokenObj.validate(user, ua);
			
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while validating trusted jwt token ",e);
			return false;
		}
	}
	
	
}
