package com.adventnet.iam;

import java.util.List;
import java.util.Map;

/**
 * An ISC ticket: a ticket that a user gives a service to call another one, with the scopes it
 * holds, the name the user gave it, and where and when it was made. It is built from the column
 * map that ProtoToZliteUtil.toISCTicket fills (ZUID, TICKET, SCOPES, DISPLAY_NAME,
 * GENERATED_TIME, IP_ADDRESS, INTERNAL as "true" or "false").
 */
public class ISCTicket extends VO {

	private static final long serialVersionUID = 1L;

	private long ZUID = -1;
	private String ticket = null;
	private List<ISCScope> scopes = null;
	private String displayName = null;
	private long generatedTime = 0L;
	private String ipAddress = null;
	private boolean internal = false;

	public ISCTicket() {
	}

	public ISCTicket(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	/**
	 * A ticket from its parts; internal is "true" or "false", as the INTERNAL column holds it.
	 */
	public ISCTicket(long zuid, String ticket, String displayName, long generatedTime, String internal, List<ISCScope> scopes, String ipAddress) {
		Map<String, Object> map = new java.util.HashMap<String, Object>();
		map.put("ZUID", zuid);
		map.put("TICKET", ticket);
		map.put("DISPLAY_NAME", displayName);
		map.put("GENERATED_TIME", generatedTime);
		map.put("INTERNAL", internal);
		map.put("SCOPES", scopes);
		map.put("IP_ADDRESS", ipAddress);
		initialize(map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Map<String, Object> map) {
		this.ZUID = getLong(map, "ZUID", -1);
		this.ticket = getString(map.get("TICKET"));
		this.scopes = (List<ISCScope>) map.get("SCOPES");
		this.displayName = getString(map.get("DISPLAY_NAME"));
		this.generatedTime = getLong(map, "GENERATED_TIME", 0L);
		this.ipAddress = getString(map.get("IP_ADDRESS"));
		this.internal = getBooleanValue(map, "INTERNAL", false);
		super.initialize(map);
	}

	public long getZUID() {
		return ZUID;
	}

	public String getTicket() {
		return ticket;
	}

	/**
	 * The ticket as it may be shown: its last five characters behind "***", as TicketManager
	 * masks tickets.
	 */
	public String getMaskedTicket() {
		return ticket != null && ticket.length() >= 5 ? "***" + ticket.substring(ticket.length() - 5) : "***"; //No I18N
	}

	public List<ISCScope> getScopes() {
		return scopes;
	}

	public String getDisplayName() {
		return displayName;
	}

	public long getGeneratedTime() {
		return generatedTime;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public boolean internal() {
		return internal;
	}
}
