/*
 * Stand-in for the security library's RangeUtil (com.zoho.security), which no registry serves:
 * reads a range written "start-end" into values of the named type (Long, Integer or String).
 */
package com.zoho.security.util;

import com.zoho.security.api.Range;

public class RangeUtil {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Comparable<? super T>> Range<T> createRange(String range, String typeName) {
        int dash = range.indexOf('-', 1);
        if (dash < 0) {
            throw new IllegalArgumentException("Not a range: " + range); //No I18N
        }
        String start = range.substring(0, dash).trim();
        String end = range.substring(dash + 1).trim();
        switch (typeName) {
            case "Long": return (Range) Range.createRange(Long.valueOf(start), Long.valueOf(end), null); //No I18N
            case "Integer": return (Range) Range.createRange(Integer.valueOf(start), Integer.valueOf(end), null); //No I18N
            case "String": return (Range) Range.createRange(start, end, null); //No I18N
            default: throw new IllegalArgumentException("Unknown range type " + typeName); //No I18N
        }
    }
}
