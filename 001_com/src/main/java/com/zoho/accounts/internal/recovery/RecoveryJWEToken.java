package com.zoho.accounts.internal.recovery;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.jwt.JSONWebToken;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import org.json.JSONObject;

/**
 * {@code RecoveryJWEToken} class represents the encrypted JWT token and handles its generation and validation.
 * @See JSONWebToken
 * @See JSONWebEncryption
 *
 */
public class RecoveryJWEToken extends JSONWebEncryption {
	private String sessionID = null;
	private String zuid = null;
	private String type = null;

	/**
	 * Parses the token and reads the session id, zuid and recovery type from its payload.
	 *
	 * @param token Token
	 * @throws Exception Response for invalid token that cannot be parsed
	 */
	public RecoveryJWEToken(String token) throws Exception {
		// Each of sid, zid and type must be in the payload; org.json getString throws for a
		// missing key, so the constructor fails rather than leaving a field null.
		super(token);
		this.sessionID = this.getPayLoad().getString("sid");
		this.zuid = this.getPayLoad().getString("zid");
		this.type = this.getPayLoad().getString("type");
	}

	/**
	 * Validates the token against the given zuid and its time criteria
	 *
	 * @param zuid User ZUID
	 *
	 */
	public boolean validate(String zuid) {

		// Needs a session id, a zuid equal to the caller's (case-sensitive), and passing time
		// criteria. Recovery type is not checked here; use validateType.
		if (IAMUtil.isValid(this.getSessionId()) && IAMUtil.isValid(this.getZuid())
				&& this.getZuid().equals(zuid)) {
			if (this.verifyTimeCriteria()) {
				return true;
			}
		}
		return false;
	}
		
	public boolean validateType(AccountsInternalConst.RecoveryType type)
	{
		if(this.getRecoveryType().equals(type))
		{
			return true;
		}
			return false ;
	}

	/**
	 * This Method returns Sessionid
	 *
	 * @return SessionID
	 */
	public String getSessionId() {
		return sessionID;
	}

	/**
	 * This Method returns zuid
	 *
	 * @return ZUID
	 */
	public String getZuid() {
		return zuid;
	}
	
	/**
	 * This method will return recovery type associated with the JWE token
	 * 
	 * @return recovery type
	 */
	public AccountsInternalConst.RecoveryType getRecoveryType() {
		// valueOf throws IllegalArgumentException when the stored type is not a RecoveryType
		// constant name.
		return AccountsInternalConst.RecoveryType.valueOf(this.type);
	}
	
	
	/**
	 * This method is used to generate recovery completed token.
	 *
	 * @param zid zuid
	 * @param sid session id
	 * @param type recovery type
	 * @return token, or null if zid or sid is invalid
	 */
	public static String generateRecoveryJWTToken(String zid, String sid, AccountsInternalConst.RecoveryType type) throws Exception {
		// Returns null instead of throwing when either id is invalid, so callers must check.
		if(IAMUtil.isValid(sid) && IAMUtil.isValid(zid)) {
			JSONObject header = new JSONObject();
			header.put(JSONWebToken.JWTHeader.ENCRYPTION.getValue(),JSONWebEncryption.JWEContentEncryptAlg.ZOHO_A256CBC.getValue());
			header.put(JSONWebToken.JWTHeader.ALGORITHM.getValue(),JSONWebEncryption.JWEKeyEncryptAlg.DIR.getValue());
			header.put(JSONWebToken.JWTHeader.KEY_ID.getValue(), "accounts.ear.secret.label");

			JSONObject payload = JSONWebToken.getPayLoadInstance(Util.getTempTokenValidity());
			payload.put("zid", zid);
			payload.put("sid", sid);
			// Read back through valueOf, so the stored value must match the enum constant name.
			payload.put("type", type);
			JSONWebEncryption jwe = new JSONWebEncryption(header, payload);
			return jwe.getToken();
		}
		return null;
	}
	
}
