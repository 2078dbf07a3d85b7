/*
 * Holds one SAML service-provider application's settings, read from either a SAMLSpApp record or a
 * SAMLApp record. Both constructors pass their record to initialize, which copies every field from
 * whichever record is non-null. The getters then return those copies, so callers read one shape no
 * matter which record type supplied the data.
 */
package com.zoho.accounts.actions.saml;

import com.zoho.accounts.AccountsProto;

/**
 * {@link SamlSpDetails} class is used to hold SP application informations
 * It wraps & queries values from both {@link AccountsProto.Account.AppAccount.SAMLSpApp} and {@link AccountsProto.Account.SAMLApp}
 *
 */
public class SamlSpDetails {
	
	/**
	 * These defaults are all overwritten, because both constructors run initialize before the
	 * object is returned.
	 */
	private String appId = null, appName= null, acsUrl= null;
	private boolean isSamlEnabled = true, isIdpModeSupported = true, isLogoutEnabled = false;
	private String publicKey = null, privateKey = null;
	private String signInUrl = null, logoutUrl = null;
	private String relayState = null;
	private String identifier = null;
	
	public SamlSpDetails(AccountsProto.Account.AppAccount.SAMLSpApp newSaml) {
		initialize(newSaml,null);
	}
	public SamlSpDetails(AccountsProto.Account.SAMLApp oldSaml) {
		initialize(null,oldSaml);
	}
	
	/**
	 * newSaml wins whenever it is non-null, and oldSaml is then ignored. If newSaml is null,
	 * oldSaml must be non-null. Calling this again replaces every field.
	 */
	public void initialize(AccountsProto.Account.AppAccount.SAMLSpApp newSaml,AccountsProto.Account.SAMLApp oldSaml) {
		appId = newSaml!=null?newSaml.getAppId():oldSaml.getAppId();
		appName = newSaml!=null?newSaml.getAppName():oldSaml.getAppName();
		acsUrl = newSaml!=null?newSaml.getAcsUrl():oldSaml.getAcsUrl();
		isSamlEnabled = newSaml!=null?newSaml.getIsEnabled():oldSaml.getIsEnabled();
		// The SAMLApp record stores this flag as text, so only "true" in any letter case gives
		// true. Values such as "yes" or null give false.
		isIdpModeSupported = newSaml!=null?newSaml.getIdpModeSupported():Boolean.parseBoolean(oldSaml.getIdpModeSupported());
		signInUrl = newSaml!=null?newSaml.getSignInUrl():oldSaml.getSignInUrl();
		publicKey = newSaml!=null?newSaml.getPublicKey():oldSaml.getPublicKey();
		privateKey = newSaml!=null?newSaml.getPrivateKey():oldSaml.getPrivateKey();
		identifier = newSaml!=null?newSaml.getIdentifier():oldSaml.getIdentifier();
		relayState = newSaml!=null?newSaml.getDefaultRelayState():oldSaml.getDefaultRelayState();
		isLogoutEnabled = newSaml!=null?newSaml.getEnableLogout():oldSaml.getEnableLogout();
		logoutUrl = newSaml!=null?newSaml.getLogoutUrl():oldSaml.getLogoutUrl();
	}

	public boolean isIdpModeSupported() {
		return isIdpModeSupported;
	}
	
	public boolean isLogoutEnabled() {
		return isLogoutEnabled;
	}
	
	public boolean isSamlEnabled() {
		return isSamlEnabled;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getSignInUrl() {
		return signInUrl;
	}

	public String getAcsUrl() {
		return acsUrl;
	}

	public String getPublicKey() {
		return publicKey;
	}
	
	public String getPrivateKey() {
		return privateKey;
	}

	public String getIdentifier() {
		return identifier;
	}
	
	public String getRelayState() {
		return relayState;
	}

	/**
	 * Like the other getters, this returns the value exactly as initialize copied it from the
	 * source record.
	 */
	public String getLogoutUrl() {
		return logoutUrl;
	}
}
