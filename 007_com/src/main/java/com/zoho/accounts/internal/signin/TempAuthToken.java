/*
 * Wraps an encrypted JWT that binds a session ID and a user ID to a token type for temporary
 * authentication. generateTempToken builds and encrypts such a token from those three values. The
 * constructor parses an existing token through the parent class and caches its sid, zid and type
 * claims, which validate then checks against the user ID and token type taken from the resource
 * URI. tokenDetails is separate state, filled only through setTokenDetails.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.jwt.JSONWebToken;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import org.json.JSONObject;

public class TempAuthToken extends JSONWebEncryption {
	

	/**
	 * Claims are read once in the constructor and cached here, so the getters never go back to the
	 * payload.
	 */
	private String sessionID = null;
	private String zuid = null;
	private String type = null;
	
	private JSONObject tokenDetails=null;
	
	/**
	 * getString throws when a key is absent, so a token missing any of sid, zid or type fails
	 * construction instead of producing null fields.
	 */
	public TempAuthToken(String token) throws Exception{
		super(token);
		this.sessionID= getPayLoad().getString("sid");
		this.zuid=getPayLoad().getString("zid");
		this.type=getPayLoad().getString("type");
	}
	
	/**
	 * Validate TempAuthToken
	 * @param zuidInResURI
	 * @param tokenTypeFromResURI
	 * @return boolean
	 */
	public boolean validate(String zuidInResURI, AccountsConstants.TokenType tokenTypeFromResURI) {
		 // The lookup can yield null for an unrecognised type string, and the null check below
		 // then fails validation.
		 AccountsConstants.TokenType type= getTokenType();
		 // The checks short-circuit left to right, so the time check runs only after the cheap
		 // field checks pass. The user ID must match exactly, and the token type is compared by
		 // enum identity.
		 return IAMUtil.isValid(getSessionId())
				&& IAMUtil.isValid(getZuid()) 
				&& getZuid().equals(zuidInResURI) 
				&& type!=null
				&& tokenTypeFromResURI == type
				&& this.verifyTimeCriteria();
	 }
	
	/**
	 * return session id in jwt 
	 * @return sessionID String
	 * */
	public String getSessionId()	{
		return this.sessionID;
	}
	
	/**
	 * return zuid in jwt 
	 * @return zuid String
	 * */
	public String getZuid() {
		return this.zuid;
	}
	
	public AccountsConstants.TokenType getTokenType() {
		return AccountsConstants.TokenType.getTokenType(this.type);
	}
	
	/**
	 * This will be used to generate a temporary JWT token
	 * @param zid
	 * @param sessId
	 * @param type
	 * @return String : TempAuthToken
	 * @throws Exception
	 */
	public static String generateTempToken(String zid,String sessId,AccountsConstants.TokenType type) throws Exception {
		// If any argument is invalid, no token is produced and an ICRESTException carrying a
		// localized general error is thrown.
		if(IAMUtil.isValid(sessId) && IAMUtil.isValid(zid) && IAMUtil.isValid(type)) {
			JSONObject headerObj = new JSONObject();
			headerObj.put(JSONWebToken.JWTHeader.ENCRYPTION.getValue(), JSONWebEncryption.JWEContentEncryptAlg.ZOHO_A256CBC.getValue());
			headerObj.put(JSONWebToken.JWTHeader.ALGORITHM.getValue(), JSONWebEncryption.JWEKeyEncryptAlg.DIR.getValue());
			headerObj.put(JSONWebToken.JWTHeader.KEY_ID.getValue(), "accounts.ear.secret.label");
			// The type is written to both header and payload, but the constructor reads it back
			// only from the payload "type" claim.
			headerObj.put(JSONWebToken.JWTHeader.TYPE.getValue(), type);
			
			JSONObject payloadJObj =JSONWebToken.getPayLoadInstance( Util.getTempTokenValidity() );
			payloadJObj.put("zid", zid);
			payloadJObj.put("sid", sessId);
			payloadJObj.put("type", type);
			JSONWebEncryption jwe= new JSONWebEncryption(headerObj,payloadJObj);
			return jwe.getToken();
		}
		else {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	/**
	 * Stays null until setTokenDetails is called, because the constructor never fills it.
	 */
	public JSONObject getTokenDetails() {
		return tokenDetails;
	}
	
	public void setTokenDetails(JSONObject data) {
		this.tokenDetails = data;
	}
}
