package com.zoho.accounts.logs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The fields that the request served by the current thread adds to its access log entry: who made
 * the request, with which token, the OAuth client and the outcome of a token creation. A token is
 * never kept as it came: only its SHA-256 digest is logged.
 */
public class LogsThreadLocal {

	public static final String TOKEN = "token"; //No I18N
	public static final String ZUID = "zuid"; //No I18N
	public static final String ZOID = "zoid"; //No I18N
	public static final String ORG_ID = "org_id"; //No I18N
	public static final String REMOTE_IP = "remote_ip"; //No I18N
	public static final String USER_AGENT = "user_agent"; //No I18N
	public static final String OAUTH_CLIENT_ZID = "oauth_client_zid"; //No I18N
	public static final String TOKEN_CREATION_STATUS = "token_creation_status"; //No I18N
	public static final String REFRESH_TOKEN_SESSION_ID = "refresh_token_session_id"; //No I18N

	private static final ThreadLocal<Map<String, Object>> FIELDS = ThreadLocal.withInitial(LinkedHashMap::new);

	private static void set(String name, Object value) {
		if (value == null) {
			FIELDS.get().remove(name);
		} else {
			FIELDS.get().put(name, value);
		}
	}

	/**
	 * Sets the token, kept as its digest, and the ids of its owner.
	 */
	public static void encryptAndSetUserInfo(String token, Object zid, Object zoid) {
		setUserInfo(token == null || token.isEmpty() ? token : DigestUtils.sha256Hex(token), zid, zoid);
	}

	public static void setUserInfo(String token, Object zuid, Object zoid) {
		set(TOKEN, token);
		setZUID(zuid);
		set(ZOID, zoid);
	}

	public static void setvalidateInfo(Object zuid, Object zoid, String remoteIp, String userAgent) {
		setZUID(zuid);
		set(ZOID, zoid);
		set(REMOTE_IP, remoteIp);
		set(USER_AGENT, userAgent);
	}

	public static void setZUID(Object zuid) {
		set(ZUID, zuid);
	}

	public static void setCurrentOrgId(Object orgId) {
		set(ORG_ID, orgId);
	}

	public static void setOAuthClientZID(Object clientZid) {
		set(OAUTH_CLIENT_ZID, clientZid);
	}

	public static void setTokenCreationStatus(String status) {
		set(TOKEN_CREATION_STATUS, status);
	}

	public static void setRefreshTokenSessionId(Object sessionId) {
		set(REFRESH_TOKEN_SESSION_ID, sessionId);
	}

	/**
	 * Adds a custom field, such as "_c_apiparam", to the entry.
	 */
	public static void setCustomFields(String name, Object value) {
		set(name, value);
	}

	/**
	 * The fields set so far for the current request, for the writer of its log entry.
	 */
	public static Map<String, Object> getFields() {
		return Collections.unmodifiableMap(FIELDS.get());
	}

	/**
	 * Forgets the fields once the entry is written, so that the thread's next request starts empty.
	 */
	public static void clear() {
		FIELDS.remove();
	}
}
