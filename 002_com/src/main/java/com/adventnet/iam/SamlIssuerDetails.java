package com.adventnet.iam;

import java.util.HashMap;

/**
 * What a SAML service provider needs of the accounts server as the identity provider of an app
 * account's SAML app: the sign-in URL, the issuer, the public key (certificate), the logout URL and
 * the certificate's fingerprint.
 */
public class SamlIssuerDetails extends VO {

	private static final long serialVersionUID = 1L;

	public SamlIssuerDetails(String loginURL, String issuer, String publicKey, String logoutURL, String fingerPrint) {
		this.data = new HashMap<String, Object>(5);
		data.put("LOGIN_URL", loginURL); //No I18N
		data.put("ISSUER", issuer); //No I18N
		data.put("PUBLIC_KEY", publicKey); //No I18N
		data.put("LOGOUT_URL", logoutURL); //No I18N
		data.put("FINGER_PRINT", fingerPrint); //No I18N
	}

	public String getLoginURL() {
		return getString(data.get("LOGIN_URL"));
	}

	public String getIssuer() {
		return getString(data.get("ISSUER"));
	}

	public String getPublicKey() {
		return getString(data.get("PUBLIC_KEY"));
	}

	public String getLogoutURL() {
		return getString(data.get("LOGOUT_URL"));
	}

	public String getFingerPrint() {
		return getString(data.get("FINGER_PRINT"));
	}
}
