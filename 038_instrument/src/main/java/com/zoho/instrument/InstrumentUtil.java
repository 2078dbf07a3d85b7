package com.zoho.instrument;

import java.util.regex.Pattern;

public class InstrumentUtil {

	private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})"); //No I18N

	/**
	 * True for dotted IPv4 text such as "10.0.0.1"; host names give false.
	 */
	public static boolean checkIsIP(String host) {
		return host != null && IPV4.matcher(host).matches();
	}

	/**
	 * The four octets as one int, first octet highest: "1.2.3.4" gives 16909060.
	 */
	public static int getIpAsInteger(String ip) {
		int value = 0;
		for (String octet : ip.split("\\.")) {
			value = (value << 8) | Integer.parseInt(octet);
		}
		return value;
	}
}
