package com.zoho.sas.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * Addresses of the servers of the grid.
 */
public class NetworkUtil {

	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)"); //No I18N
	private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*"); //No I18N

	/**
	 * The IP address (IPv4, or IPv6 with or without brackets) in its standard form; throws
	 * IllegalArgumentException for anything else, a host name included.
	 */
	public static String validateAndNormalize(String address) {
		String ip = address == null ? "" : address.trim();
		if (ip.startsWith("[") && ip.endsWith("]")) {
			ip = ip.substring(1, ip.length() - 1);
		}
		if (IPV4.matcher(ip).matches() || IPV6.matcher(ip).matches()) {
			try {
				return InetAddress.getByName(ip).getHostAddress();
			} catch (UnknownHostException e) {
				// falls through to the error below
			}
		}
		throw new IllegalArgumentException("Not an IP address: " + address); //No I18N
	}
}
