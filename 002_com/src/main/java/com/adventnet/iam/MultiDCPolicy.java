package com.adventnet.iam;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A multi-DC policy of an org: whether it invites orgs of other data centres or lets them join,
 * and the orgs that it allows (com.adventnet.iam.MultiDCAllowedOrgInfo in its column map).
 */
public class MultiDCPolicy extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of multi-DC policy, by the number each is stored and cached under.
	 */
	public enum MultiDCPolicyType {
		INVITE_POLICY(1), JOIN_POLICY(2);

		private final int value;

		MultiDCPolicyType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static MultiDCPolicyType getPolicyType(int value) {
			for (MultiDCPolicyType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return null;
		}
	}

	public MultiDCPolicy(Map<String, Object> map) {
		super(map);
	}

	public String getZoid() {
		return getString(data.get("ZAID"));
	}

	public MultiDCPolicyType getPolicyType() {
		return MultiDCPolicyType.getPolicyType(getInteger(data, "POLICY_TYPE", -1));
	}

	@SuppressWarnings("unchecked")
	public List<MultiDCAllowedOrgInfo> getAllowedOrgs() {
		Object list = data.get("com.adventnet.iam.MultiDCAllowedOrgInfo"); //No I18N
		return list instanceof List ? (List<MultiDCAllowedOrgInfo>) list : Collections.<MultiDCAllowedOrgInfo>emptyList();
	}
}
