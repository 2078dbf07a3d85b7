package com.adventnet.iam;

import java.util.Map;

/**
 * An org of another data centre that a multi-DC policy lets in: the data centre, the org, its
 * display name, how it joins, who configured it, its state and times. It is built from the policy
 * record's column map.
 */
public class MultiDCAllowedOrgInfo extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * How the other org joins: invited by this org's admin, or by its own request.
	 */
	public enum MultiDCJoinType {
		INVITE(1), REQUEST(2);

		private final int value;

		MultiDCJoinType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static MultiDCJoinType getJoinType(int value) {
			for (MultiDCJoinType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * The state of an allowed org in the policy.
	 */
	public enum MultiDCPolicyStatus {
		PENDING(0), ACTIVE(1), INACTIVE(2);

		private final int value;

		MultiDCPolicyStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static MultiDCPolicyStatus getStatus(int value) {
			for (MultiDCPolicyStatus status : values()) {
				if (status.value == value) {
					return status;
				}
			}
			return null;
		}
	}

	public MultiDCAllowedOrgInfo(Map<String, Object> map) {
		super(map);
	}

	public String getDCName() {
		return getString(data.get("DC_NAME"));
	}

	public String getTargetZoid() {
		return getString(data.get("TARGET_ZOID"));
	}

	public String getDisplayName() {
		return getString(data.get("DISPLAY_NAME"));
	}

	public MultiDCJoinType getJoinType() {
		return MultiDCJoinType.getJoinType(getInteger(data, "JOIN_TYPE", -1));
	}

	public String getConfiguredBy() {
		return getString(data.get("CONFIGURED_BY"));
	}

	public MultiDCPolicyStatus getStatus() {
		return MultiDCPolicyStatus.getStatus(getInteger(data, "STATUS", -1));
	}

	public long getCreatedTime() {
		return getLong(data, "CREATED_TIME", -1);
	}

	public long getModifiedTime() {
		return getLong(data, "MODIFIED_TIME", -1);
	}
}
