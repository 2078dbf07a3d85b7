/*
 * Stand-in for the security filter library's XSS filter (com.adventnet.iam.xss), which no registry
 * serves. Written from its callers: filterXSS gives the HTML back without the elements and
 * attributes that run script (script, style, iframe, object, embed, event handler attributes and
 * javascript: or vbscript: or data: URLs).
 */
package com.adventnet.iam.xss;

import java.util.regex.Pattern;

public class XSSUtil {

    private static final Pattern ACTIVE_ELEMENTS = Pattern.compile(
            "<\\s*(script|style|iframe|frame|object|embed|applet|meta|link|base)\\b[^>]*>(.*?<\\s*/\\s*\\1\\s*>)?", //No I18N
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern EVENT_ATTRIBUTES = Pattern.compile(
            "\\s+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE); //No I18N
    private static final Pattern SCRIPT_URLS = Pattern.compile(
            "(\\s(?:href|src|action|formaction|xlink:href)\\s*=\\s*[\"']?)\\s*(?:javascript|vbscript|data)\\s*:", //No I18N
            Pattern.CASE_INSENSITIVE);

    public String filterXSS(String html) {
        if (html == null) {
            return null;
        }
        String out = ACTIVE_ELEMENTS.matcher(html).replaceAll("");
        out = EVENT_ATTRIBUTES.matcher(out).replaceAll("");
        return SCRIPT_URLS.matcher(out).replaceAll("$1#"); //No I18N
    }
}
