package com.adventnet.iam;

import java.util.HashMap;

/**
 * An OAuth client as an app account's OpenID Connect app shows it: the client's name, id, zid and
 * secret, its OpenID Connect client type, its server redirect URLs and JavaScript domains (each
 * joined by commas), and whether it is enabled and the app's primary client.
 */
public class OAuthClientVO extends VO {

	private static final long serialVersionUID = 1L;

	public OAuthClientVO(String clientName, String clientId, String clientZid, String clientSecret, String clientType, String redirectUrls) {
		this.data = new HashMap<String, Object>();
		data.put("CLIENT_NAME", clientName); //No I18N
		data.put("CLIENT_ID", clientId); //No I18N
		data.put("CLIENT_ZID", clientZid); //No I18N
		data.put("CLIENT_SECRET", clientSecret); //No I18N
		data.put("CLIENT_TYPE", clientType); //No I18N
		data.put("REDIRECT_URLS", redirectUrls); //No I18N
	}

	public String getClientName() {
		return getString(data.get("CLIENT_NAME"));
	}

	public String getClientId() {
		return getString(data.get("CLIENT_ID"));
	}

	public String getClientZid() {
		return getString(data.get("CLIENT_ZID"));
	}

	public String getClientSecret() {
		return getString(data.get("CLIENT_SECRET"));
	}

	public String getClientType() {
		return getString(data.get("CLIENT_TYPE"));
	}

	public String getRedirectUrls() {
		return getString(data.get("REDIRECT_URLS"));
	}

	public String getJSDomainString() {
		return getString(data.get("JS_DOMAINS"));
	}

	public void setJSDomainString(String jsDomains) {
		data.put("JS_DOMAINS", jsDomains); //No I18N
	}

	public boolean isEnabled() {
		return getBoolean(data.get("IS_ENABLED"));
	}

	public void setEnabled(boolean enabled) {
		data.put("IS_ENABLED", enabled); //No I18N
	}

	public boolean isPrimary() {
		return getBoolean(data.get("IS_PRIMARY"));
	}

	public void setPrimary(boolean primary) {
		data.put("IS_PRIMARY", primary); //No I18N
	}
}
