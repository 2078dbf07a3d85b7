package com.adventnet.iam;

import java.util.Map;

/**
 * A policy of a unified group's realm: its name, value and whether it is enabled. It is built from
 * the column map that ProtoToZliteUtil.toUnifiedGroupRealmPolicyVO fills, whose name and value
 * columns are REALM_POLICY_NAME and REALM_POLICY_VALUE.
 */
public class UnifiedGroupRealmPolicyVO extends UnifiedGroupPolicyVO {

	private static final long serialVersionUID = 1L;

	public UnifiedGroupRealmPolicyVO(Map<String, Object> map) {
		super(map);
	}

	@Override
	protected String columnPrefix() {
		return "REALM_"; //No I18N
	}
}
