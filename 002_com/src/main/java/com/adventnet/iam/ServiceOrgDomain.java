package com.adventnet.iam;

import java.util.Map;

/**
 * A domain of a service org, as ProtoToZliteUtil.toServiceOrgDomain fills it: ORG_TYPE, ZSOID,
 * DOMAIN, IS_PRIMARY, IS_VERIFIED, DOMAIN_TYPE, ENVIRONMENT, CREATED_TIME and MODIFIED_TIME.
 */
public class ServiceOrgDomain extends VO {

	private static final long serialVersionUID = 1L;

	private String zsoid = null;
	private String domain = null;
	private boolean primary = false;
	private boolean verified = false;
	private int domainType = -1;
	private String environment = null;

	public ServiceOrgDomain() {
	}

	public ServiceOrgDomain(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.zsoid = getString(map.get("ZSOID"));
		this.domain = getString(map.get("DOMAIN"));
		this.primary = getBooleanValue(map, "IS_PRIMARY", false);
		this.verified = getBooleanValue(map, "IS_VERIFIED", false);
		this.domainType = getInteger(map, "DOMAIN_TYPE", -1);
		this.environment = getString(map.get("ENVIRONMENT"));
		super.initialize(map);
	}

	public String getZsoid() {
		return zsoid;
	}

	public long getZSOID() {
		return IAMUtil.getLong(zsoid);
	}

	public String getDomain() {
		return domain;
	}

	public boolean isPrimary() {
		return primary;
	}

	public boolean isVerified() {
		return verified;
	}

	public int getDomainType() {
		return domainType;
	}

	/**
	 * Whether the entry is a plain domain: of the default type 0, or stored with no type.
	 */
	public boolean isDomain() {
		return domainType <= 0;
	}

	public String getEnvironment() {
		return environment;
	}
}
