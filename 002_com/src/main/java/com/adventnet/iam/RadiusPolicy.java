package com.adventnet.iam;

import java.util.Map;

/**
 * A RADIUS policy of an app account: the attributes sent back to the RADIUS client when a user it
 * applies to signs in. It holds its id, name, state, whom it applies to and, for a change of the
 * policies' order, the policy it goes before. It is built from the column map that
 * ProtoToZliteUtil.toRadiusPolicy fills.
 */
public class RadiusPolicy extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The RADIUS attributes (RFC 2865, 2868) by their type code and name.
	 */
	public enum RadiusAttribute {
		USER_NAME(1, "User-Name"), //No I18N
		USER_PASSWORD(2, "User-Password"), //No I18N
		NAS_IP_ADDRESS(4, "NAS-IP-Address"), //No I18N
		SERVICE_TYPE(6, "Service-Type"), //No I18N
		FILTER_ID(11, "Filter-Id"), //No I18N
		REPLY_MESSAGE(18, "Reply-Message"), //No I18N
		CLASS(25, "Class"), //No I18N
		SESSION_TIMEOUT(27, "Session-Timeout"), //No I18N
		IDLE_TIMEOUT(28, "Idle-Timeout"), //No I18N
		CALLED_STATION_ID(30, "Called-Station-Id"), //No I18N
		CALLING_STATION_ID(31, "Calling-Station-Id"), //No I18N
		TUNNEL_TYPE(64, "Tunnel-Type"), //No I18N
		TUNNEL_MEDIUM_TYPE(65, "Tunnel-Medium-Type"), //No I18N
		TUNNEL_PRIVATE_GROUP_ID(81, "Tunnel-Private-Group-ID"); //No I18N

		private final int code;
		private final String name;

		RadiusAttribute(int code, String name) {
			this.code = code;
			this.name = name;
		}

		public int getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public static RadiusAttribute fromCode(int code) {
			for (RadiusAttribute attribute : values()) {
				if (attribute.code == code) {
					return attribute;
				}
			}
			return null;
		}
	}

	public RadiusPolicy(Map<String, Object> map) {
		super(map);
	}

	public String getPolicyId() {
		return getString(data.get("POLICY_ID"));
	}

	public String getName() {
		return getString(data.get("NAME"));
	}

	public int getStatus() {
		return getInteger(data, "STATUS", -1);
	}

	public RadiusUtil.AppliesTo getAppliesTo() {
		return RadiusUtil.AppliesTo.getAppliesTo(data.get("APPLIES_TO"));
	}

	/**
	 * The policy that this one goes before when the order changes; null for the end.
	 */
	public String getNextPolicyId() {
		return getString(data.get("NEXT_POLICY_ID"));
	}

	public long getCreatedTime() {
		return getLong(data, "CREATED_TIME", -1);
	}

	public long getModifiedTime() {
		return getLong(data, "MODIFIED_TIME", -1);
	}
}
