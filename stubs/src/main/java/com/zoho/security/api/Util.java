/*
 * Stand-in for the security library's api.Util (com.zoho.security), which no registry serves:
 * a URL fit for the logs, its query values and user information masked.
 */
package com.zoho.security.api;

public class Util {

    /**
     * The URL with each query parameter's value and any user:password@ part replaced by "*****".
     */
    public static String getMaskedUrl(String url) {
        if (url == null) {
            return null;
        }
        String masked = url.replaceFirst("^([a-zA-Z][a-zA-Z0-9+.-]*://)[^/@?#]*@", "$1*****@"); //No I18N
        int query = masked.indexOf('?');
        if (query < 0) {
            return masked;
        }
        int fragment = masked.indexOf('#', query);
        String params = fragment < 0 ? masked.substring(query + 1) : masked.substring(query + 1, fragment);
        StringBuilder out = new StringBuilder(masked.substring(0, query + 1));
        String[] pairs = params.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                out.append('&');
            }
            int eq = pairs[i].indexOf('=');
            out.append(eq < 0 ? pairs[i] : pairs[i].substring(0, eq + 1) + "*****"); //No I18N
        }
        return out.toString();
    }
}
