package com.adventnet.iam;

import java.util.HashMap;

/**
 * An IP range that an OAuth client may be used from, as the numbers of its first and last
 * address; a range with no last address is the first address alone.
 */
public class OAuthClientAccessIp extends VO {

	private static final long serialVersionUID = 1L;

	private final long fromIp;
	private final long toIp;

	public OAuthClientAccessIp(long fromIp, long toIp) {
		this.data = new HashMap<String, Object>(2);
		this.data.put("FROM_IP", fromIp); //No I18N
		this.data.put("TO_IP", toIp); //No I18N
		this.fromIp = fromIp;
		this.toIp = toIp;
	}

	public long getFromIp() {
		return fromIp;
	}

	public long getToIp() {
		return toIp;
	}

	public boolean isInRange(long ip) {
		return toIp == -1 ? ip == fromIp : ip >= fromIp && ip <= toIp;
	}
}
