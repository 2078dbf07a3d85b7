package com.adventnet.iam;

/**
 * The audit of an OAuth token that a service's agent validated for a request: what AuditSuccess
 * holds, and the token's own details, each in the column map under the name of its key.
 */
public class OAuthAuditSuccess extends AuditSuccess {

	private static final long serialVersionUID = 1L;

	/**
	 * The token's details that the audit carries.
	 */
	public enum AuditSuccessKeys {
		user_zuid, refresh_token, token, zidType, clientType, vMode, clientZid, DeviceId, type
	}

	/**
	 * The value under the key; null when the audit carries none.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(AuditSuccessKeys key) {
		return data == null ? null : (T) data.get(key.name());
	}
}
