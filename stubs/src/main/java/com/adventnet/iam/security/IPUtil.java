/*
 * Stand-in for the security filter library's IPUtil (com.adventnet.iam.security), which no
 * registry serves. Written from its callers: IPv4 addresses as numbers and back, IPv6 addresses in
 * their full form, and range checks over both.
 */
package com.adventnet.iam.security;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class IPUtil {

    private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})"); //No I18N

    /**
     * The IPv4 address as a number, or -1 when the text is no IPv4 address.
     */
    public static long IP_LONG(String ip) {
        if (ip == null || !IPV4.matcher(ip.trim()).matches()) {
            return -1;
        }
        long value = 0;
        for (String part : ip.trim().split("\\.")) {
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return -1;
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    /**
     * The dotted form of an IPv4 address given as a number, or null for a number out of range.
     */
    public static String IP_STRING(long ip) {
        if (ip < 0 || ip > 0xFFFFFFFFL) {
            return null;
        }
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF); //No I18N
    }

    /**
     * The address in its canonical dotted form, leading zeros dropped (null if it is no IPv4
     * address).
     */
    public static String IP_STRING(String ip) {
        return IP_STRING(IP_LONG(ip));
    }

    /**
     * The IPv6 address with all eight groups written out in four lower-case hex digits, so that
     * two such forms compare as text in address order; null when it is no IPv6 address.
     */
    public static String toIpv6FormattedAddress(String ip) {
        byte[] bytes = ipv6Bytes(ip);
        if (bytes == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(39);
        for (int i = 0; i < 16; i += 2) {
            if (i > 0) {
                out.append(':');
            }
            out.append(String.format("%02x%02x", bytes[i], bytes[i + 1])); //No I18N
        }
        return out.toString();
    }

    /**
     * True when the first IPv6 address is not above the second.
     */
    public static boolean compareIpv6Address(String fromIp, String toIp) {
        String from = toIpv6FormattedAddress(fromIp);
        String to = toIpv6FormattedAddress(toIp);
        return from != null && to != null && from.compareTo(to) <= 0;
    }

    /**
     * True when the address lies between the two bounds, both included; IPv4 and IPv6.
     */
    public static boolean IS_IP_IN_RANGE(String ip, String fromIp, String toIp) {
        long value = IP_LONG(ip);
        if (value >= 0) {
            long from = IP_LONG(fromIp);
            long to = IP_LONG(toIp);
            return from >= 0 && to >= 0 && from <= value && value <= to;
        }
        String address = toIpv6FormattedAddress(ip);
        return address != null && compareIpv6Address(fromIp, address) && compareIpv6Address(address, toIp);
    }

    private static byte[] ipv6Bytes(String ip) {
        if (ip == null || !ip.contains(":")) {
            return null;
        }
        String literal = ip.trim();
        if (literal.startsWith("[") && literal.endsWith("]")) {
            literal = literal.substring(1, literal.length() - 1);
        }
        if (!literal.matches("[0-9a-fA-F:.]+")) { // no host name look-up
            return null;
        }
        try {
            byte[] bytes = InetAddress.getByName(literal).getAddress();
            if (bytes.length == 4) { // an IPv4-mapped address
                byte[] mapped = new byte[16];
                mapped[10] = (byte) 0xFF;
                mapped[11] = (byte) 0xFF;
                System.arraycopy(bytes, 0, mapped, 12, 4);
                return mapped;
            }
            return bytes;
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
