package com.zoho.accounts;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The claims of the server's OAuth tokens, the uses of its signing keys, and the reading of a
 * claim as a Java value.
 */
public class JWTUtil {

	private JWTUtil() {
	}

	/**
	 * The claims that the server's OAuth tokens carry beside the registered ones.
	 */
	public enum OAuthJWTConstants {
		CLIENT_TYPE("client_type"), ZID_TYPE("zid_type"), ORG_TYPE("org_type"), SCOPES("scopes"), //No I18N
		SCOPESINFO("scopes_info"), USER_ORG_INFO("user_org_info"), APPLICATION_BASED("app_based"), //No I18N
		ORG_USER_ORG_TYPE("org_user_org_type"), ORG_USER_ZID_TYPE("org_user_zid_type"), ORG_USER_ZID("org_user_zid"), //No I18N
		REF_SESS_ID("ref_sess_id"), DEVICE_VERIFICATION_MODE("device_verification_mode"), USER_TICKET("user_ticket"), //No I18N
		USER_AGENT("user_agent"), IP_ADDRESS("ip_address"); //No I18N

		private final String name;

		OAuthJWTConstants(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * What a key pair is for: its stored number and its "use" in a JSON web key.
	 */
	public enum OAuthKeyUse {
		SIGNATURE(1, "sig"), ENCRYPTION(2, "enc"); //No I18N

		private final int keyUse;
		private final String claimValue;

		OAuthKeyUse(int keyUse, String claimValue) {
			this.keyUse = keyUse;
			this.claimValue = claimValue;
		}

		public int getKeyUse() {
			return keyUse;
		}

		public String getClaimValue() {
			return claimValue;
		}

		public static OAuthKeyUse getOAuthKeyUse(int keyUse) {
			for(OAuthKeyUse use : values()) {
				if(use.keyUse == keyUse) {
					return use;
				}
			}
			return null;
		}

		/** A key that names no use is a signing key. */
		public static OAuthKeyUse getOAuthKeyUseByClaimValue(String claimValue) {
			for(OAuthKeyUse use : values()) {
				if(use.claimValue.equals(claimValue)) {
					return use;
				}
			}
			return SIGNATURE;
		}
	}

	/**
	 * A claim's JSON value as a Java value: objects as maps, arrays as lists, and numbers as the
	 * number type of defaultValue. defaultValue when there is no value.
	 */
	public static Object getCliam(Object value, Object defaultValue) {
		if(value == null || value == JSONObject.NULL) {
			return defaultValue;
		}
		if(value instanceof JSONObject) {
			return ((JSONObject) value).toMap();
		}
		if(value instanceof JSONArray) {
			return ((JSONArray) value).toList();
		}
		if(value instanceof Number) {
			Number number = (Number) value;
			if(defaultValue instanceof Long) {
				return number.longValue();
			}
			if(defaultValue instanceof Integer) {
				return number.intValue();
			}
			if(defaultValue instanceof Double) {
				return number.doubleValue();
			}
			if(defaultValue instanceof String) {
				return number.toString();
			}
		}
		if(value instanceof String && defaultValue instanceof Boolean) {
			return Boolean.valueOf((String) value);
		}
		return value;
	}
}
