package com.adventnet.iam;

import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Model class to represent IP Range
 */
public class IPRange extends VO
{
	/**
	 * Every numeric field uses -1 for "not set".
	 */
	private long IPID = -1;
	private long fromIp = -1;
	private long toIp = -1;
	private long createdTime = -1;
	private String name = null;
	private String userAgent = null;
	/**
	 * Creates IPRange instance using the given map.
	 *
	 * @param map for the IPRange object.
	 */
	public IPRange(Map<String, Object> map)
	{
		initialize(map);
	}

	public IPRange()
	{

	}

	/**
	 * Creates IPRange instance using the given range name, initial IP and final IP.
	 * The name is descriptive one.
	 *
	 * @param ipName range name
	 * @param fromIp starting IP address
	 * @param toIp ending IP address
	 */
	/**
	 * An unnamed range from the initial IP to the final IP.
	 */
	public IPRange(String fromIp, String toIp)
	{
		this(null, fromIp, toIp);
	}

	public IPRange(String ipName, String fromIp, String toIp)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("FROM_IP", IAMUtil.isValid(fromIp) ? IPUtil.IP_LONG(fromIp) : -1L);
		map.put("TO_IP", IAMUtil.isValid(toIp) ? IPUtil.IP_LONG(toIp) : -1L);
		map.put("NAME", ipName);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map)
	{
		super.initialize(map);
		// A missing IPID keeps the current value, while the other fields fall back to -1 or null.
		IPID = getLong(map, "IPID", IPID); // No I18N
		fromIp = getLong(map, "FROM_IP", -1L); // No I18N
		toIp = getLong(map, "TO_IP", -1L); // No I18N
		createdTime = getLong(map, "CREATED_TIME", -1L); // No I18N
		this.name = (String) map.get("NAME");
		this.userAgent = (String) map.get("USER_AGENT");
	}

	/**
	 * True when the range may be used by the client app: its ALLOWED_CLIENTS bits hold the app,
	 * or it names none (-1).
	 */
	public boolean isAllowedFor(ConditionalPolicy.ClientApp clientApp) {
		int allowedClients = getInteger(data, "ALLOWED_CLIENTS", -1);
		return allowedClients == -1 || AccountsUtil.toBitSet(allowedClients).get(clientApp.getValue());
	}

	/**
	 * The client apps the range may be used by, as isAllowedFor tells them.
	 */
	public List<ConditionalPolicy.ClientApp> getAllowedClientsList() {
		List<ConditionalPolicy.ClientApp> apps = new ArrayList<ConditionalPolicy.ClientApp>();
		for (ConditionalPolicy.ClientApp app : ConditionalPolicy.ClientApp.values()) {
			if (isAllowedFor(app)) {
				apps.add(app);
			}
		}
		return apps;
	}

	/**
	 * When the range stops applying, in milliseconds; 0 (as stored for a range without one) or -1
	 * when it never does.
	 */
	public long getExpiryTime() {
		return getLong(data, "EXPIRY_TIME", -1L); // No I18N
	}

	public boolean isExpired() {
		long expiryTime = getExpiryTime();
		return expiryTime > 0 && expiryTime < System.currentTimeMillis();
	}

	/**
	 * The kind of the range as stored in IP_TYPE; -1 when none is stored.
	 */
	public int getIPType() {
		return getInteger(data, "IP_TYPE", -1); // No I18N
	}

	/**
	 * The ranges that the client app may use; null for no ranges.
	 */
	public static List<IPRange> filterMathcingIPRanges(List<IPRange> ranges, ConditionalPolicy.ClientApp clientApp) {
		if (ranges == null) {
			return null;
		}
		List<IPRange> matching = new ArrayList<IPRange>(ranges.size());
		for (IPRange range : ranges) {
			if (range != null && range.isAllowedFor(clientApp)) {
				matching.add(range);
			}
		}
		return matching;
	}

	/**
	 * The ranges that the client app may use; null when there are none.
	 */
	public static List<IPRange> getAllowedIPRangesIfPresent(List<IPRange> ranges, ConditionalPolicy.ClientApp clientApp) {
		List<IPRange> matching = filterMathcingIPRanges(ranges, clientApp);
		return matching == null || matching.isEmpty() ? null : matching;
	}

	/**
	 * Does the given IP Address is within this IP range. Here the IP Address is a 64 bit value.
	 *
	 * @param ip IP Address
	 *
	 * @return true or false
	 */
	public boolean isWithinRange(long ip)
	{
		// A range with only a start address (toIp left at -1) still matches that exact address.
		// The range test below would reject it, because ip is greater than -1.
		if(ip == getFromIP())
			return true;
		return ip <= getToIP() && ip >= getFromIP();
	}

	/**
	 * Does the given IP Address, in its text form, is within this IP range.
	 *
	 * @param ip IP Address
	 *
	 * @return true or false
	 */
	public boolean isWithinRange(String ip)
	{
		// An address that is no IPv4 address lies in no range.
		long value = IPUtil.IP_LONG(ip);
		return value != -1 && isWithinRange(value);
	}

	/**
	 * Returns the 64 bit value of the from IP Address.
	 *
	 * @return IP Address
	 */
	public long getFromIP()
	{
		return this.fromIp;
	}

	/**
	 * Returns the String representation of the from IP Address.
	 *
	 * @return IP Address
	 */
	public String getFromIPAsString()
	{
		return IPUtil.IP_STRING(this.fromIp);
	}

	public void setFromIP(long from)
	{
		this.fromIp = from;
	}

	/**
	 * Returns the String representation of the to IP Address.
	 *
	 * @return IP Address
	 */
	public String getToIPAsString()
	{
		// An unset end address gives null, whereas getFromIPAsString formats -1 without this
		// check.
		if(this.toIp == -1L)
			return null;

		return IPUtil.IP_STRING(this.toIp);
	}

	/**
	 * Returns the 64 bit value of the to IP Address.
	 *
	 * @return IP Address
	 */
	public long getToIP()
	{
		return this.toIp;
	}

	public void setToIP(long to)
	{
		this.toIp = to;
	}

	/**
	 * Returns the unique ID of the IPRange object.
	 *
	 * @return IPRange ID
	 */
	public long getIPID()
	{
		return this.IPID;
	}

	public String getStrIPID()
	{
		return String.valueOf(getIPID());
	}

	/**
	 * Returns the timestamp at which the object is created.
	 *
	 * @return Timestamp in milliseconds
	 */
	public long getCreatedTime()
	{
		return this.createdTime;
	}

	/**
	 * Returns the name of the IP Range.
	 *
	 * @return IP Range name
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Returns the user-agent header
	 *
	 * @return UserAgent
	 */
	public String getUserAgent()
	{
		return this.userAgent;
	}
}
