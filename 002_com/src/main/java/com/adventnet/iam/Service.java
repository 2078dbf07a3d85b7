package com.adventnet.iam;

import java.net.URI;
import java.util.Map;

/**
 * A service (app) known to accounts: its name, alias, URLs and whether its users belong to app
 * accounts or service orgs. It is built from the column map that ProtoToZliteUtil.toService
 * fills.
 */
public class Service extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether a user may hold one org (account) of the service or several.
	 */
	public enum OrgModel {
		SINGLE(0),
		MULTIPLE(1);

		private final int value;

		OrgModel(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Which kinds of org a service keeps its users in; the value of both kinds is the sum of the
	 * two.
	 */
	public enum OrgType {
		NONE(0),
		SERVICEORG(1),
		APPACCOUNT(2),
		APPACCOUNT_SERVICEORG(3);

		private final int value;

		OrgType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * The kind of the value; NONE for a value that names none.
		 */
		public static OrgType getType(int value) {
			for (OrgType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return NONE;
		}
	}

	private int serviceId = -1;
	private String serviceName = null;
	private String displayName = null;
	private String description = null;
	private String aliasName = null;
	private String service = null;
	private int serviceType = -1;
	private String homePage = null;
	private String webUrl = null;
	private String roUrl = null;
	private boolean isPublic = false;
	private boolean serviceOrgEnabled = false;
	private boolean appAccountEnabled = false;
	private int parentServiceOrgType = -1;
	private int parentAppAccountOrgType = -1;
	private String publicKey = null;

	public Service() {
	}

	public Service(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.serviceId = getInteger(map, "SERVICE_ID", -1);
		this.serviceName = getString(map.get("SERVICE_NAME"));
		this.displayName = getString(map.get("DISPLAY_NAME"));
		this.description = getString(map.get("DESCRIPTION"));
		this.aliasName = getString(map.get("ALIAS_NAME"));
		this.service = getString(map.get("SERVICE"));
		this.serviceType = getInteger(map, "SERVICE_TYPE", -1);
		this.homePage = getString(map.get("HOME_PAGE"));
		this.webUrl = getString(map.get("WEB_URL"));
		// A service with no read-only URL is read from its own URL.
		this.roUrl = map.get("RO_WEB_URL") != null ? getString(map.get("RO_WEB_URL")) : webUrl;
		this.isPublic = getBooleanValue(map, "IS_PUBLIC", false);
		this.serviceOrgEnabled = getBooleanValue(map, "SOID_SERVICE", false);
		this.appAccountEnabled = getBooleanValue(map, "APPACCOUNT_SERVICE", false);
		this.parentServiceOrgType = getInteger(map, "PARENT_SORG_TYPE", -1);
		this.parentAppAccountOrgType = getInteger(map, "PARENT_APP_TYPE", -1);
		this.publicKey = getString(map.get("PUBLIC_KEY"));
		super.initialize(map);
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * The display name, the service name when there is none.
	 */
	public String getDisplayName() {
		return IAMUtil.isValid(displayName) ? displayName : serviceName;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The alias the service is also looked up by, its name when it has none.
	 */
	public String getAliasName() {
		return IAMUtil.isValid(aliasName) ? aliasName : serviceName;
	}

	/**
	 * The division (product family) of the service, its name when none is set.
	 */
	public String getService() {
		return IAMUtil.isValid(service) ? service : serviceName;
	}

	public int getServiceType() {
		return serviceType;
	}

	public String getHomePage() {
		return homePage;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getRoUrl() {
		return roUrl;
	}

	/**
	 * The host of the service URL with its port when the URL names one ("host:8443").
	 */
	public String getHostNameWithPort() {
		if (webUrl == null) {
			return null;
		}
		try {
			URI uri = new URI(webUrl.trim());
			if (uri.getHost() == null) {
				return webUrl;
			}
			return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort(); //No I18N
		} catch (Exception e) {
			return webUrl;
		}
	}

	public boolean isPublic() {
		return isPublic;
	}

	public boolean isServiceOrgEnabled() {
		return serviceOrgEnabled;
	}

	public boolean isAppAccountEnabled() {
		return appAccountEnabled;
	}

	public int getParentServiceOrgType() {
		return parentServiceOrgType;
	}

	public int getParentAppAccountOrgType() {
		return parentAppAccountOrgType;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
}
