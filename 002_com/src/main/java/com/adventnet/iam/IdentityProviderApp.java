package com.adventnet.iam;

import java.util.Map;

/**
 * An identity provider that an org signs its users in with: a SAML, JWT or OIDC configuration,
 * with its identifier, display name, state and times. It is built from the column map that
 * ProtoToZliteUtil.toIdentityProviderApp fills.
 */
public class IdentityProviderApp extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of identity provider, by the number each is stored under.
	 */
	public enum IDPAuthType {
		SAML(1), JWT(2), OIDC(3);

		private final int authType;

		IDPAuthType(int authType) {
			this.authType = authType;
		}

		public int getAuthType() {
			return authType;
		}

		public static IDPAuthType getIDPAuthType(int authType) {
			for (IDPAuthType type : values()) {
				if (type.authType == authType) {
					return type;
				}
			}
			return null;
		}
	}

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String zaid;
	private String identifier;
	private String displayName;
	private int enabled;
	private long createdTime;
	private long modifiedTime;
	private int authType;

	public IdentityProviderApp() {
		this.enabled = -1;
		this.createdTime = -1;
		this.modifiedTime = -1;
		this.authType = -1;
	}

	public IdentityProviderApp(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zaid = getString(map.get("ZAID"));
		this.identifier = getString(map.get("IDENTIFIER"));
		this.displayName = getString(map.get("DISPLAY_NAME"));
		this.enabled = getInteger(map, "ENABLED", -1);
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
		this.authType = getInteger(map, "AUTH_TYPE", -1);
	}

	public String getZaid() {
		return zaid;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * 1 when enabled, 0 when not, -1 when not set.
	 */
	public int getEnabled() {
		return enabled;
	}

	public boolean isEnabled() {
		return enabled == 1;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled ? 1 : 0;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public IDPAuthType getAuthType() {
		return IDPAuthType.getIDPAuthType(authType);
	}
}
