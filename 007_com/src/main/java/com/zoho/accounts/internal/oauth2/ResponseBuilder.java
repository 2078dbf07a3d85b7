package com.zoho.accounts.internal.oauth2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This class builds the introspection response
 * 
 */
public class ResponseBuilder {
	/**
	 * Keys of the introspection JSON. Each setter overwrites an earlier value for its key, and a
	 * null value removes the key.
	 */
	private static final String USERNAME = "username";
	private static final String ORG_ID = "org_id";
	private static final String ACTIVE = "active";
	private static final String EXP = "exp";
	private static final String ORG_INFO = "org_info";
	private static final String SCOPE = "scope";
	private static final String CLIENT_ID = "client_id";
	private static final String APP_VERSION = "app_version";
	private static final String SSO_VERSION = "ssokit_version";

	private JSONObject json = null;

	/**
	 * The constructor initializes the JSONObject
	 */
	public ResponseBuilder() {
		json = new JSONObject();
	}

	/**
	 * Sets the username
	 * @param userName
	 */
	public void setUserName(String userName) {
		json.put(USERNAME, userName);
	}
	/**
	 * Sets the activeness of the token
	 * @param active
	 */
	public void setActive(boolean active) {
		json.put(ACTIVE, active);
	}
	/**
	 * Sets the scopes
	 * @param scope
	 */
	public void setScope(String scope) {
		json.put(SCOPE, scope);
	}
	/**
	 * Sets the information related to orgs for the user
	 * @param array JSONArray consisting org details
	 */
	public void setOrgInfo(JSONArray array) {
		// Replaces any earlier array rather than merging into it.
		json.put(ORG_INFO, array);
	}
	/**
	 * Sets the client id
	 * @param clientId
	 */
	public void setClientId(String clientId) {
		json.put(CLIENT_ID, clientId);
	}

	/**
	 * Sets the expiry time of the token
	 * @param expiry
	 */
	public void setExpiry(long expiry) {
		// Stored as given; no unit conversion happens here.
		json.put(EXP, expiry);
	}

	/**
	 * Sets the app version
	 * @param appVersion
	 */
	public void setAppVersion(String appVersion) {
		json.put(APP_VERSION, appVersion);
	}
	/**
	 * Sets the SDK version
	 * @param ssoVersion
	 */
	public void setSSOVersion(String ssoVersion) {
		json.put(SSO_VERSION, ssoVersion);
	}

	/**
	 * Sets the org id
	 * @param zid
	 */
	public void setOrgId(String zid) {
		// Top-level org_id, separate from the org_id inside each org_info entry.
		json.put(ORG_ID, zid);
	}

	/**
	 * Returns the json
	 * @return JSonObject
	 */
	public JSONObject build() {
		// Returns the live object, so setter calls made after build still change it.
		return json;
	}
}
