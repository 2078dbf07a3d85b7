package com.adventnet.iam;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * An OpenID Connect identity provider of an org: the client registered with it, the scopes asked
 * for, its authorization, token, user info and logout URLs, how the client authenticates at the
 * token URL, and the attributes that map its claims to user fields. It is built from the column
 * map that ProtoToZliteUtil.toOIDCAuthentication fills, or from a provider's own configuration.
 */
public class OIDCAuthentication extends IdentityProviderApp {

	private static final long serialVersionUID = 1L;

	private static final String SCOPE_SEPARATOR = " "; //No I18N

	/**
	 * How the client authenticates at the token URL, by its OpenID Connect name.
	 */
	public enum TokenAuthMethod {
		CLIENT_SECRET_BASIC("client_secret_basic"), //No I18N
		CLIENT_SECRET_POST("client_secret_post"); //No I18N

		private final String type;

		TokenAuthMethod(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		/**
		 * The method of the name, CLIENT_SECRET_BASIC (the OpenID Connect default) for none.
		 */
		public static TokenAuthMethod getTokenAuthMethod(String type) {
			for (TokenAuthMethod method : values()) {
				if (method.type.equalsIgnoreCase(type) || method.name().equalsIgnoreCase(type)) {
					return method;
				}
			}
			return CLIENT_SECRET_BASIC;
		}
	}

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String clientId;
	private String clientSecret;
	private String scopes;
	private String authorizationURL;
	private String tokenURL;
	private String tokenAuthMethod;
	private String userinfoURL;
	private String logoutURL;
	private List<OIDCCustomAttribute> attributes;

	public OIDCAuthentication(Map<String, Object> map) {
		super(map);
	}

	/**
	 * A provider of the product's own configuration (no stored identifier).
	 */
	public OIDCAuthentication(String displayName, String clientId, String clientSecret, String authorizationURL, String tokenURL, List<String> scopes) {
		setDisplayName(displayName);
		setEnabled(true);
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.authorizationURL = authorizationURL;
		this.tokenURL = tokenURL;
		this.scopes = scopes == null ? null : String.join(SCOPE_SEPARATOR, scopes);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.clientId = getString(map.get("CLIENT_ID"));
		this.clientSecret = getString(map.get("CLIENT_SECRET"));
		this.scopes = getString(map.get("SCOPES"));
		this.authorizationURL = getString(map.get("AUTHORIZATION_URL"));
		this.tokenURL = getString(map.get("TOKEN_URL"));
		this.tokenAuthMethod = getString(map.get("TOKEN_AUTH_METHOD"));
		this.userinfoURL = getString(map.get("USERINFO_URL"));
		this.logoutURL = getString(map.get("LOGOUT_URL"));
	}

	public String getOidcId() {
		return getIdentifier();
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getOIDCScopesAsString() {
		return scopes;
	}

	/**
	 * The scopes, split at white space; null when there are none.
	 */
	public List<String> getOIDCScopesList() {
		return IAMUtil.isValid(scopes) ? Arrays.asList(scopes.trim().split("\\s+")) : null; //No I18N
	}

	public String getAuthorizationURL() {
		return authorizationURL;
	}

	public String getTokenURL() {
		return tokenURL;
	}

	public TokenAuthMethod getTokenAuthMethod() {
		return TokenAuthMethod.getTokenAuthMethod(tokenAuthMethod);
	}

	public String getUserinfoURL() {
		return userinfoURL;
	}

	public void setUserinfoURL(String userinfoURL) {
		this.userinfoURL = userinfoURL;
	}

	public String getLogoutURL() {
		return logoutURL;
	}

	/**
	 * The attributes that map the provider's claims to user fields, read from the routing policy
	 * once; a provider of the product's own configuration has none.
	 */
	public List<OIDCCustomAttribute> getOIDCAttributeList() throws IAMException {
		if (this.attributes == null && IAMUtil.isValid(getIdentifier()) && IAMUtil.isValid(getZaid())) {
			this.attributes = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getAllOIDCJITAttribute(getZaid(), getIdentifier());
		}
		return this.attributes;
	}
}
