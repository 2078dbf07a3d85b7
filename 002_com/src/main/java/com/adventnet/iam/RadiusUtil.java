package com.adventnet.iam;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the RADIUS server support shares: the RADIUS entities of an app account (clients, SSIDs,
 * policies) with the keys their lists and modified times are cached under, whom an entity applies
 * to, the outcome of a RADIUS authentication and its audit code, and the checks of a member, an
 * SSID and a client for a RADIUS request.
 */
public class RadiusUtil {

	/**
	 * The account name type that a RADIUS client's IP address is registered under for its app
	 * account.
	 */
	public static final int radiusAccountType = 3;

	private static final int MAX_SSID_LENGTH = 32;

	/**
	 * The RADIUS entities of an app account: the field of the cached list of their ids and the
	 * field of their last modified time.
	 */
	public enum RadiusEntity {
		CLIENT("radius_clients", "radius_client_mt"), //No I18N
		SSID("radius_ssids", "radius_ssid_mt"), //No I18N
		POLICY("radius_policies", "radius_policy_mt"); //No I18N

		private final String keyName;
		private final String modifiedTimeKey;

		RadiusEntity(String keyName, String modifiedTimeKey) {
			this.keyName = keyName;
			this.modifiedTimeKey = modifiedTimeKey;
		}

		public String getKeyName() {
			return keyName;
		}

		public String getModifiedTimeKey() {
			return modifiedTimeKey;
		}
	}

	/**
	 * Whom a RADIUS entity applies to: every member of the app account, or the members it lists.
	 */
	public enum AppliesTo {
		ALL_APP_ACCOUNT_MEMBERS("0"), SELECTED_MEMBERS("1"); //No I18N

		private final String value;

		AppliesTo(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public static AppliesTo getAppliesTo(Object value) {
			for (AppliesTo appliesTo : values()) {
				if (appliesTo.value.equals(String.valueOf(value)) || appliesTo.name().equals(String.valueOf(value))) {
					return appliesTo;
				}
			}
			return null;
		}
	}

	/**
	 * The outcome of a RADIUS authentication: accepted, rejected, or waiting for the user to
	 * approve a push on the mobile app.
	 */
	public enum AuthStatus {
		SUCCESS, FAILURE, SEND_PUSH;

		/**
		 * The code the status is cached under: its position, SUCCESS 0, FAILURE 1, SEND_PUSH 2.
		 */
		public int getStatus() {
			return ordinal();
		}

		/**
		 * The status of a cached code; FAILURE for a code no status has.
		 */
		public static AuthStatus fromCode(int code) {
			return code >= 0 && code < values().length ? values()[code] : FAILURE;
		}
	}

	/**
	 * The member must be an active member of the app account; ACL01 else.
	 */
	public static void validateAccountMember(AccountMember member) throws IAMException {
		if (member == null || !member.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
	}

	/**
	 * An SSID is 1 to 32 characters.
	 */
	public static boolean isValidSSID(String ssid) {
		return IAMUtil.isValid(ssid) && ssid.length() <= MAX_SSID_LENGTH;
	}

	/**
	 * The audit status of an authentication: that of its error when it failed with one that has a
	 * status, else sign-in success, push sent or server error.
	 */
	public static IAMStatusCode.StatusCode getStatusCode(AuthStatus status, IAMException exception) {
		IAMStatusCode.StatusCode code = exception != null && exception.getErrorCodeObj() != null ? IAMStatusCode.getStatusCode(exception) : null;
		if (code != null) {
			return code;
		}
		if (exception == null && status == AuthStatus.SUCCESS) {
			return IAMStatusCode.StatusCode.SIGIN_SUCCESS;
		}
		return exception == null && status == AuthStatus.SEND_PUSH ? IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS : IAMStatusCode.StatusCode.ERROR_IN_PROCESS;
	}

	/**
	 * The request's attributes as the audit keeps them, less the password.
	 */
	public static JSONArray getAuditRadiusAttributes(Map<String, String> attributes) {
		JSONArray array = new JSONArray();
		if (attributes != null) {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				if (!RadiusPolicy.RadiusAttribute.USER_PASSWORD.getName().equals(entry.getKey())) {
					array.put(new JSONObject().put(entry.getKey(), entry.getValue()));
				}
			}
		}
		return array;
	}

	/**
	 * The RADIUS client of the request's IP that the user may authenticate through; RADIUS001
	 * when no allowed client has the IP.
	 */
	public static RadiusClient getAllowedRadiusClientForUser(int orgType, String zaaid, String zuid, String radiusClientIP, RadiusVOAPIAgentCache radiusVOAPI, Map<RadiusEntity, Long> modifiedTimes) throws IAMException {
		Long modifiedTime = modifiedTimes == null ? null : modifiedTimes.get(RadiusEntity.CLIENT);
		List<String> clientIds = radiusVOAPI.getAllowedRadiusEntityForUser(orgType, zaaid, zuid, RadiusEntity.CLIENT, modifiedTime == null ? -1 : modifiedTime);
		if (clientIds != null) {
			for (String clientId : clientIds) {
				RadiusClient client = radiusVOAPI.getRadiusClient(orgType, zaaid, clientId);
				if (client != null && client.getIPAddressList() != null && client.getIPAddressList().contains(radiusClientIP)) {
					return client;
				}
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.RADIUS001);
	}

	/**
	 * The allowed entry for the value: an SSID entry is "id:ssid" and is found by its SSID, any
	 * other entry by itself; null when none is allowed.
	 */
	public static String getAllowedRadiusEntity(List<String> allowed, String value, RadiusEntity entity) {
		if (allowed != null && value != null) {
			for (String entry : allowed) {
				String name = entity == RadiusEntity.SSID && entry.indexOf(':') >= 0 ? entry.substring(entry.indexOf(':') + 1) : entry;
				if (value.equals(name)) {
					return entry;
				}
			}
		}
		return null;
	}
}
