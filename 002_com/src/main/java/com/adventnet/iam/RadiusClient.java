package com.adventnet.iam;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A RADIUS client (a network device such as a Wi-Fi controller) of an app account: its id and
 * name, its IP addresses, the shared secret (encrypted for the agent), the EAP protocols it may use
 * (as bits), whether MFA is asked for, its state, whom it applies to and when it was last used. It
 * is built from the column map that ProtoToZliteUtil.toRadiusClient fills.
 */
public class RadiusClient extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The EAP protocols, by the bit each sets in EAP_PROTOCOLS.
	 */
	public enum EAPProtocol {
		PAP(1), EAP_TTLS(2), EAP_TLS(4);

		private final int value;

		EAPProtocol(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * The position of the protocol's bit: PAP 0, EAP_TTLS 1, EAP_TLS 2.
		 */
		public int getBitPosition() {
			return Integer.numberOfTrailingZeros(value);
		}
	}

	/**
	 * Whether the client asks for a second factor.
	 */
	public enum RadiusMFAStatus {
		DISABLED(0), ENABLED(1);

		private final int status;

		RadiusMFAStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}

	public RadiusClient(Map<String, Object> map) {
		super(map);
	}

	public String getRadiusId() {
		return getString(data.get("RADIUS_ID"));
	}

	public String getName() {
		return getString(data.get("NAME"));
	}

	/**
	 * The IP addresses; null when there are none.
	 */
	public List<String> getIPAddressList() {
		String list = getString(data.get("IP_ADDRESS_LIST"));
		return IAMUtil.isValid(list) ? Arrays.asList(list.split("\\s*,\\s*")) : null; //No I18N
	}

	public String[] getIPAddresses() {
		List<String> list = getIPAddressList();
		return list == null ? new String[0] : list.toArray(new String[list.size()]);
	}

	@SuppressWarnings("unchecked")
	public List<RadiusClientIP> getRadiusClientIPs() {
		Object list = data.get("com.adventnet.iam.RadiusClientIP"); //No I18N
		return list instanceof List ? (List<RadiusClientIP>) list : Collections.<RadiusClientIP>emptyList();
	}

	public String getSharedSecret() {
		return getString(data.get("SHARED_SECRET"));
	}

	/**
	 * The EAP protocols as bits; 0 when none.
	 */
	public int getEAPProtocols() {
		return getInteger(data, "EAP_PROTOCOLS", 0);
	}

	/**
	 * The protocols (bits) that an update takes away.
	 */
	public int getRemoveProtocols() {
		return getInteger(data, "REMOVE_PROTOCOLS", 0);
	}

	public Set<EAPProtocol> getEAPProtocolSet() {
		Set<EAPProtocol> set = EnumSet.noneOf(EAPProtocol.class);
		int bits = getEAPProtocols();
		for (EAPProtocol protocol : EAPProtocol.values()) {
			if ((bits & protocol.value) != 0) {
				set.add(protocol);
			}
		}
		return set;
	}

	public int getMFAStatus() {
		return getInteger(data, "MFA_STATUS", -1);
	}

	public int getStatus() {
		return getInteger(data, "STATUS", -1);
	}

	public RadiusUtil.AppliesTo getAppliesTo() {
		return RadiusUtil.AppliesTo.getAppliesTo(data.get("APPLIES_TO"));
	}

	public long getCreatedTime() {
		return getLong(data, "CREATED_TIME", -1);
	}

	public long getModifiedTime() {
		return getLong(data, "MODIFIED_TIME", -1);
	}

	public long getLastAccessedTime() {
		return getLong(data, "LAST_ACCESSED_TIME", -1);
	}

	public void setLastAccessedTime(long lastAccessedTime) {
		data.put("LAST_ACCESSED_TIME", lastAccessedTime); //No I18N
	}
}
