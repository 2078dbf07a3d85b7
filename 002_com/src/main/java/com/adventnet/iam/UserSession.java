package com.adventnet.iam;

import java.util.Map;

/**
 * A signed-in session of a user: its ticket, the address and browser it was started from, when
 * it started, and the API token that goes with it. It is built from the column map that
 * ProtoToZliteUtil.toUserSession fills (ZUID, TICKET, IP_ADDRESS, GENERATED_TIME, USER_AGENT,
 * API_TOKEN).
 */
public class UserSession extends VO {

	private static final long serialVersionUID = 1L;

	private long ZUID = -1;
	private String ticket = null;
	private String fromIP = null;
	private long startTime = 0L;
	private String userAgent = null;
	private String apiToken = null;

	public UserSession() {
	}

	public UserSession(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.ZUID = getLong(map, "ZUID", -1);
		this.ticket = getString(map.get("TICKET"));
		this.fromIP = getString(map.get("IP_ADDRESS"));
		this.startTime = getLong(map, "GENERATED_TIME", 0L);
		this.userAgent = getString(map.get("USER_AGENT"));
		this.apiToken = getString(map.get("API_TOKEN"));
		super.initialize(map);
	}

	public long getZUID() {
		return ZUID;
	}

	public String getTicket() {
		return ticket;
	}

	public String getFromIP() {
		return fromIP;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getAPIToken() {
		return apiToken;
	}
}
