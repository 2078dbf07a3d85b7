/*
 * Holds the details of an OAuth grant token as a JSON object with short key names, and mirrors
 * each value in a typed field. The string constructor parses stored JSON and fills the fields from
 * it. setValue writes to both the JSON and the matching field, so toString serializes exactly what
 * was set. isValid reports whether the JSON holds any key.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.internal.Util;

import org.json.JSONObject;

public class OAuthGrantTokenInfo
{
	/**
	 * Each constant maps a grant token property to the short key used in the serialized JSON, so
	 * changing a key name stops existing JSON from being read back into that field.
	 */
	public enum OAuthGrantTokenKeys
	{
		LAUNCH_PARAM("l"), RAW_ADT("ra"),DEVICE_ID("d_i"),SECRET_KEY("s_k"),HASH("h"),SCOPES("s"),DESCRIPTION("d"),CODE_CHALLENGE("c_c"),CODE_CHALLENGE_MEETHOD("c_c_m");
		
		String jsonKeyName = null;
		OAuthGrantTokenKeys(String keyName) {
			jsonKeyName = keyName;
		}
		
		public String getJSONKeyName() {
			return jsonKeyName;
		}
	}

	public enum PKCEVerifierType {
		PLAIN,S256;

		/**
		 * Matches the name case-insensitively, so "s256" gives S256; a null or unrecognized name
		 * such as "xyz" falls back to PLAIN.
		 */
		public static PKCEVerifierType getVerifierType(String name) {
			for(PKCEVerifierType vType : PKCEVerifierType.values()) {
				if(vType.name().equalsIgnoreCase(name)){
					return vType;					
				}				
			}
			return PLAIN;
		}
	}
	
	private String launchContextParam = null; 
	private String rawAdt = null;
	private String deviceId = null;
	private String secretKey = null;
	private String hash = null;
	private String scopes= null;
	private String description = null;
	private String code_challenge = null;
	private String code_challenge_method = null;
	private JSONObject details = null;
	public OAuthGrantTokenInfo()
	{
		details = new JSONObject();
	}
	/**
	 * An empty or invalid string yields an empty JSON object, so isValid returns false; otherwise
	 * each listed field is filled from its key and stays null when the key is absent.
	 */
	public OAuthGrantTokenInfo(String grantInfo)
	{
		if(Util.isValid(grantInfo))
		{
			details = new JSONObject(grantInfo);
			this.launchContextParam = getValue(OAuthGrantTokenKeys.LAUNCH_PARAM);
			this.rawAdt = getValue(OAuthGrantTokenKeys.RAW_ADT);
			this.deviceId = getValue(OAuthGrantTokenKeys.DEVICE_ID);
			this.secretKey = getValue(OAuthGrantTokenKeys.SECRET_KEY);
			this.hash = getValue(OAuthGrantTokenKeys.HASH);
			this.scopes = getValue(OAuthGrantTokenKeys.SCOPES);
			this.code_challenge = getValue(OAuthGrantTokenKeys.CODE_CHALLENGE);
			this.code_challenge_method = getValue(OAuthGrantTokenKeys.CODE_CHALLENGE_MEETHOD);
		}
		else
		{
			details = new JSONObject();
		}
	}
	
	public void setValue(OAuthGrantTokenKeys key,String value)
	{
		// Writes the JSON first; in org.json, putting a null value removes the key rather than
		// storing it.
		details.put(key.getJSONKeyName(), value);
		
		// Keeps the typed field in step with the JSON entry; every enum constant has its own case.
		switch(key)
		{
			case LAUNCH_PARAM: this.launchContextParam = value;
			                   break;
			case RAW_ADT: this.rawAdt = value;
	                   break;
			case DEVICE_ID: this.deviceId = value;
	                   break;
			case SECRET_KEY: this.secretKey = value;
	                   break;
			case DESCRIPTION: this.description = value;
			       break;
			case SCOPES: this.scopes = value;
	                   break;
			case HASH: this.hash = value;
			break;
			case CODE_CHALLENGE : this.code_challenge = value;
			break;
			case CODE_CHALLENGE_MEETHOD : this.code_challenge_method = value;
			break;
			
                  
		}
	}
	public String getLaunchContextParam() {
		return launchContextParam;
	}
	/**
	 * Changes only the field and not the JSON, so toString and isValid do not reflect it;
	 * setDescription behaves the same way.
	 */
	public void setLaunchContextParam(String launchContextParam) {
		this.launchContextParam = launchContextParam;
	}
	public String getRawAdt() {
		return rawAdt;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getSecretKey() {
		return secretKey;
	}
	public String getHash() {
		return hash;
	}
	public String getScopes() {
		return scopes;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * True once the JSON holds at least one key, for example after parsing non-empty JSON or after
	 * any setValue call with a non-null value.
	 */
	public boolean isValid()
	{
		return details.length() > 0;
	}
	
	public String getCode_challenge() 
	{
		return code_challenge;
	}
	
	public String getCode_challenge_method() 
	{
		return code_challenge_method;
	}
	
	/**
	 * Returns null for an absent key instead of letting getString throw.
	 */
	private String getValue(OAuthGrantTokenKeys grntKey)
	{
		return details.has(grntKey.getJSONKeyName()) ? details.getString(grntKey.getJSONKeyName()) : null;
	}
	@Override
	public String toString() {
		return details.toString();
	}
	
}
