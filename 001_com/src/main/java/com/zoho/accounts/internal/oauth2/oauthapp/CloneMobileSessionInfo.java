/*
 * Holds a cloned mobile session as a JSON object keyed by short names and mirrors each known key
 * in a typed field. A session is either parsed from a JSON string or built empty and filled
 * through setValue, which writes both the JSON and the matching field. toString yields that JSON.
 * The device refresh token and client id live only in fields and are not part of the JSON.
 */
package com.zoho.accounts.internal.oauth2.oauthapp;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;

import org.json.JSONObject;

public class CloneMobileSessionInfo {
	
	/**
	 * Each constant maps a session attribute to the short key used inside the JSON; for example,
	 * EXPIRY_TIME maps to "exp".
	 */
	public enum CloneMobileSessionKeys {
		UNIQUE_ID("u"),
		EXPIRY_TIME("exp"),
		USER_MOBILE_TOKEN("mt"),
		USER_MOBILE_CLIENT("mc"),
		SESSION_VALIDITY("sv"),
		USER_ZUID("z"),
		APP_CLIENT_ID("mac");
		
		String keyName = null;
		
		CloneMobileSessionKeys(String key){
			this.keyName = key;
		}
		
		public String getKeyName(){
			return keyName;
		}
	}
		
	private JSONObject sessionInfo = null;
	public static final String REFRESH_TOKEN_SESSION_KEY = "session_info";
	private String uniqueId;
	private long expiryTime;
	private String mobile_refresh_token;
	private String mobile_client_id;
	private long sessionValidity;
	private String zuid;
	private String app_client_id;
	private String deviceRefreshToken;
	private String clientId;
	
	/**
	 * An input that Util.isValid rejects gives an empty session whose string fields stay null and
	 * whose long fields stay 0. A parsed string that lacks a key yields null or -1 for it instead.
	 */
	public CloneMobileSessionInfo(String sessionInfoStr){

		if(Util.isValid(sessionInfoStr)){
			this.sessionInfo = new JSONObject(sessionInfoStr); 
			this.uniqueId = this.getValue(CloneMobileSessionKeys.UNIQUE_ID);
			this.expiryTime = this.getLongValue(CloneMobileSessionKeys.EXPIRY_TIME);
			this.mobile_client_id = this.getValue(CloneMobileSessionKeys.USER_MOBILE_CLIENT);
			this.mobile_refresh_token = this.getValue(CloneMobileSessionKeys.USER_MOBILE_TOKEN);
			this.sessionValidity = this.getLongValue(CloneMobileSessionKeys.SESSION_VALIDITY);
			this.zuid = this.getValue(CloneMobileSessionKeys.USER_ZUID);
			this.app_client_id = this.getValue(CloneMobileSessionKeys.APP_CLIENT_ID);
		} else {
			this.sessionInfo = new JSONObject();
		}
	}
	
	public CloneMobileSessionInfo() {
		this.sessionInfo = new JSONObject();
	}
	
	public void setValue(CloneMobileSessionKeys key, Object value){
		this.sessionInfo.put(key.getKeyName(), value);
		
		// The value's type must match the key: EXPIRY_TIME and SESSION_VALIDITY need a Long and
		// the other keys a String. Otherwise a ClassCastException is thrown after the JSON has
		// already been updated.
		switch (key) {
			case EXPIRY_TIME: this.expiryTime = (long) value;
							break;
			case SESSION_VALIDITY: this.sessionValidity = (long) value;
							break;
			case UNIQUE_ID: this.uniqueId = (String) value;
							break;
			case USER_MOBILE_CLIENT: this.mobile_client_id = (String) value;
							break;
			case USER_MOBILE_TOKEN: this.mobile_refresh_token = (String) value;
							break;
			case USER_ZUID: this.zuid = (String) value;
							break;
			case APP_CLIENT_ID : this.app_client_id = (String) value;
		}
	}
	
	public String getUniqueId(){
		return this.uniqueId;
	}
	
	public long getExpiryTime(){
		return this.expiryTime;
	}
	
	public String getMobileRefreshToken(){
		return this.mobile_refresh_token;
	}
	
	public String getMobileClientId(){
		return this.mobile_client_id;
	}
	
	public long getSessionValidity(){
		return this.sessionValidity;
	}
	
	/**
	 * A session counts as verified once it holds a zuid that IAMUtil.isValid accepts.
	 */
	public boolean isVerified() {
		return IAMUtil.isValid(this.zuid);
	}
	
	public String getAppClientId() {
		return this.app_client_id;
	}
	
	private String getValue(CloneMobileSessionKeys key){
		return this.sessionInfo.has(key.getKeyName()) ? this.sessionInfo.getString(key.getKeyName()) : null;
	}

	private long getLongValue(CloneMobileSessionKeys key){
		if(this.sessionInfo.has(key.getKeyName())){
			Object value = this.sessionInfo.get(key.getKeyName());
			// Accepts either a stored Long or any value whose text parses as a long, so "120" and
			// 120 both give 120; other text throws NumberFormatException.
			return value instanceof Long ? (long) value : Long.parseLong(value.toString());
		}
		
		// -1 marks a key that is absent from the JSON.
		return -1L;
	}

	@Override
	public String toString() {
		return this.sessionInfo.toString();
	}

	public String getDeviceRefreshToken() {
		return deviceRefreshToken;
	}

	public void setDeviceRefreshToken(String deviceRefreshToken) {
		this.deviceRefreshToken = deviceRefreshToken;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getZuid() {
		return this.zuid;
	}
}
