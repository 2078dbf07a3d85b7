/*
 * Stand-in for the security library's dos.Util (com.zoho.security), which no registry serves:
 * reads a throttle window written as a number and a unit (S, M, H or D, e.g. "10M").
 */
package com.zoho.security.dos;

public class Util {

    public static long getTimeInMillis(String duration) {
        String value = duration.trim().toUpperCase();
        long amount = Long.parseLong(value.substring(0, value.length() - 1));
        switch (value.charAt(value.length() - 1)) {
            case 'S': return amount * 1000L;
            case 'M': return amount * 60 * 1000L;
            case 'H': return amount * 60 * 60 * 1000L;
            case 'D': return amount * 24 * 60 * 60 * 1000L;
            default: throw new IllegalArgumentException("Unknown unit in duration " + duration); //No I18N
        }
    }
}
