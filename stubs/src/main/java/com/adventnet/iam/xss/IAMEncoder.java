/*
 * Stand-in for the security filter library's output encoder (com.adventnet.iam.xss), which no
 * registry serves. Written from its callers: escapes a value for the place it is written to (HTML
 * text, an HTML attribute, JavaScript, a URL, a response header, a SQL LIKE/regex literal).
 * encoder() hands the same encoder to templates.
 */
package com.adventnet.iam.xss;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class IAMEncoder {

    private static final IAMEncoder ENCODER = new IAMEncoder();

    /**
     * The encoder as an object, for template data models that call its methods by name.
     */
    public static IAMEncoder encoder() {
        return ENCODER;
    }

    public static String encodeHTML(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break; //No I18N
                case '>': out.append("&gt;"); break; //No I18N
                case '&': out.append("&amp;"); break; //No I18N
                case '"': out.append("&quot;"); break; //No I18N
                case '\'': out.append("&#x27;"); break; //No I18N
                case '/': out.append("&#x2f;"); break; //No I18N
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Every character but letters, digits, ',', '.', '-' and '_' becomes a numeric reference, so
     * the value stays inside a quoted or unquoted attribute.
     */
    public static String encodeHTMLAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ',' || c == '.' || c == '-' || c == '_') {
                out.append(c);
            } else {
                out.append("&#x").append(Integer.toHexString(c)).append(';'); //No I18N
            }
        }
        return out.toString();
    }

    /**
     * Every character but letters, digits, ',', '.' and '_' becomes a \\xHH or \\uHHHH escape, so
     * the value stays inside a JavaScript string.
     */
    public static String encodeJavaScript(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == ',' || c == '.' || c == '_') {
                out.append(c);
            } else if (c < 256) {
                out.append(String.format("\\x%02X", (int) c)); //No I18N
            } else {
                out.append(String.format("\\u%04X", (int) c)); //No I18N
            }
        }
        return out.toString();
    }

    /**
     * encodeJavaScript that gives "" for a null value.
     */
    public static String safeEncodeJavaScript(String value) {
        return value == null ? "" : encodeJavaScript(value);
    }

    public static String encodeURL(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20"); //No I18N
    }

    /**
     * Drops carriage returns and line feeds, so the value can't split a response header.
     */
    public static String encodeHeader(String value) {
        return value == null ? null : value.replaceAll("[\\r\\n]", ""); //No I18N
    }

    /**
     * Escapes the characters that have a meaning in a SQL string literal or pattern: quotes,
     * backslash and the wildcards '%' and '_'.
     */
    public static String encodeSQL(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                out.append("''"); //No I18N
            } else {
                if (c == '\\' || c == '%' || c == '_' || c == '"') {
                    out.append('\\');
                }
                out.append(c);
            }
        }
        return out.toString();
    }
}
