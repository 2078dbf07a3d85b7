package com.adventnet.iam;

import java.util.Map;

/**
 * The KYC details of a service org, as ProtoToZliteUtil.toServiceOrgKYC fills them: ZSOID,
 * ORG_TYPE, ZUID, EMPLOYEE_COUNT and the industry's columns.
 */
public class ServiceOrgKYC extends VO {

	private static final long serialVersionUID = 1L;

	public ServiceOrgKYC() {
	}

	public ServiceOrgKYC(Map<String, Object> map) {
		super(map);
	}
}
