/*
 * Holds the details of an OAuth grant token as a JSON object, plus one cached field per key, so
 * the same data can be read through getters and written back out as JSON. The string constructor
 * parses JSON and copies each known key into its field. setValue updates the JSON and the matching
 * field together. toString returns that JSON, which the string constructor can read back.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.internal.Util;

import org.json.JSONObject;

public class OAuthGrantTokenInfo {

	/**
	 * Each constant maps to the short key used inside details. Renaming a key stops strings
	 * produced earlier by toString from filling that field.
	 */
	public static enum OAuthGrantTokenKeys{
		LAUNCH_PARAM("l"),
		RAW_ADT("ra"),
		ENC_ADT("enc_adt"),
		DEVICE_ID("d_i"),
		SECRET_KEY("s_k"),
		HASH("h"),
		SCOPES("s"),
		DESCRIPTION("d"),
		CODE_CHALLENGE("c_c"),
		CODE_CHALLENGE_MEETHOD("c_c_m"),
		NONCE("m"),
		REMOTE_IP("ip");
		
		String jsonKeyName = null;
		private OAuthGrantTokenKeys(String keyName)
		{
			this.jsonKeyName = keyName;
		}
		public String getJSONKeyName()
		{
			return this.jsonKeyName;
		}
	}
	
	public static enum PKCEVerifierType{
		PLAIN,
		S256;
		
		/**
		 * Matches the name ignoring case and falls back to PLAIN for an unknown or null name, so
		 * "s256" gives S256 and "sha" gives PLAIN.
		 */
		public static PKCEVerifierType getVerifierType(String name) {
			for( PKCEVerifierType vType : PKCEVerifierType.values()) {
				if(vType.name().equalsIgnoreCase(name)) {
					return vType;
				}
			}
			return PKCEVerifierType.PLAIN;
		}
	}
	
	private String launchContextParam = null;
	private String rawAdt = null;
	private String encAdt = null;
	private String deviceId = null;
	private String secretKey = null;
	private String hash = null;
	private String scopes = null;
	private String description = null;
	
	private String code_challenge= null;
	private String code_challenge_method= null;
	private String nonce= null;
	private String remoteIP= null;
	private JSONObject details = null;
	public OAuthGrantTokenInfo ()
	{
		details = new JSONObject();
	}
	/**
	 * When grantInfo fails Util.isValid, details starts empty and every field stays null. JSON
	 * that is not well formed makes the JSONObject constructor throw.
	 */
	public OAuthGrantTokenInfo (String grantInfo)
	{
		if(Util.isValid(grantInfo))
		{
			details = new JSONObject(grantInfo);
			launchContextParam = getValue(OAuthGrantTokenKeys.LAUNCH_PARAM);
			rawAdt = getValue(OAuthGrantTokenKeys.RAW_ADT);
			encAdt = getValue(OAuthGrantTokenKeys.ENC_ADT);
			deviceId = getValue(OAuthGrantTokenKeys.DEVICE_ID);
			description = getValue(OAuthGrantTokenKeys.DESCRIPTION);
			secretKey = getValue(OAuthGrantTokenKeys.SECRET_KEY);
			hash = getValue(OAuthGrantTokenKeys.HASH);
			scopes = getValue(OAuthGrantTokenKeys.SCOPES);
			
			code_challenge = getValue(OAuthGrantTokenKeys.CODE_CHALLENGE);
			code_challenge_method = getValue(OAuthGrantTokenKeys.CODE_CHALLENGE_MEETHOD);
			nonce = getValue(OAuthGrantTokenKeys.NONCE);
			remoteIP = getValue(OAuthGrantTokenKeys.REMOTE_IP);
		}
		else
		{
			details =  new JSONObject();
		}
	}
	/**
	 * Keeps details and the cached field in step. Writing through this method is what makes a
	 * value show up in toString.
	 */
	public void setValue (OAuthGrantTokenKeys key, String value)
	{
		details.put(key.getJSONKeyName(), value);
		switch (key) {
			case LAUNCH_PARAM:
				launchContextParam = value;
				break;
			case RAW_ADT:
				rawAdt = value;
				break;
			case ENC_ADT:
				encAdt = value;
				break;
			case DEVICE_ID:
				deviceId = value;
				break;
			case SECRET_KEY:
				secretKey = value;
				break;
			case DESCRIPTION:
				description = value;
				break;
			case SCOPES:
				scopes = value;
				break;
			case HASH:
				hash = value;
				break;
			case CODE_CHALLENGE:
				code_challenge = value;
				break;
			case CODE_CHALLENGE_MEETHOD:
				code_challenge_method = value;
				break;
			case NONCE:
				nonce = value;
				break;
			case REMOTE_IP:
				remoteIP = value;
				break;
			default:
				break;
		}
	}
	public String getLaunchContextParam() {
		return launchContextParam;
	}
	/**
	 * Changes only the field, not details, so toString still returns the old value.
	 */
	public void setLaunchContextParam(String launchContextParam) {
		this.launchContextParam = launchContextParam;
	}
	public String getRawAdt() {
		return rawAdt;
	}
	public String getEncAdt() {
		return encAdt;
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

    /**
     * Changes only the field, not details, so toString still returns the old value.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * True only when details holds at least one key. After the no-argument constructor, it stays
     * false until setValue is called.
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
	
	private String getValue(OAuthGrantTokenKeys grntKey)
	{
		// A missing key gives null rather than an exception.
		return details.has(grntKey.getJSONKeyName()) ? details.getString(grntKey.getJSONKeyName()) : null;
	}
	
	public String getNonce() {
		return nonce;
	}
	@Override
	public String toString() {
		return details.toString();
	}
	public String getRemoteIP() {
		return remoteIP;
	}
}
