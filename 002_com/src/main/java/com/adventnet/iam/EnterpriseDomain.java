package com.adventnet.iam;

import java.util.Map;

/**
 * A domain registered with an API key for enterprise sign-in, as ProtoToZliteUtil.toEnterpriseDomain
 * fills it: DOMAIN_NAME, API_KEY, OWNER_ZUID, IPRANGE_LIST, IPID, IS_INTERNAL, SERVICE_NAME,
 * IS_ACTIVE, CREATED_TIME and MODIFIED_TIME.
 */
public class EnterpriseDomain extends VO {

	private static final long serialVersionUID = 1L;

	private String domainName = null;
	private String apiKey = null;
	private String serviceName = null;

	public EnterpriseDomain(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.domainName = getString(map.get("DOMAIN_NAME"));
		this.apiKey = getString(map.get("API_KEY"));
		this.serviceName = getString(map.get("SERVICE_NAME"));
		super.initialize(map);
	}

	public String getDomainName() {
		return domainName;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getServiceName() {
		return serviceName;
	}
}
