/*
 * Builds the Content-Security-Policy and report-only header values for client portal requests from
 * the directive map loaded by the base class. The no-argument forms keep directives flagged for
 * client portal whose report-only flag matches the requested mode, then join them into a header
 * string. The request forms prefer a non-empty custom value from DataHandler. Otherwise they use a
 * default string that is built once and cached in static fields, and then they substitute
 * placeholders. clear() drops both cached defaults, so the next request-based call rebuilds them
 * from the current directives.
 */
package com.zoho.accounts.internal;

import com.zoho.accounts.internal.signin.DataHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class ClientPortalCSPHeader extends ContentSecurityPolicyHeader {
    /**
     * Cached enforcing header built on the first request-based call that has no custom value. It
     * is kept until clear(), even if the directives change.
     */
    private static String defaultCSPHeaderValue = null;
    /**
     * Report-only counterpart of defaultCSPHeaderValue, with the same caching and reset rules.
     */
    private static String defaultReportOnlyCSPHeaderValue = null;

    private static volatile ClientPortalCSPHeader instance = null;

    private ClientPortalCSPHeader() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ClientPortalCSPHeader getInstance() {
        if (instance == null) {
            instance = new ClientPortalCSPHeader();
        }
        return instance;
    }

    @Override
    public String getHeaderValue() {
        return getHeaderValue(false);
    }

    @Override
    public String getReportOnlyHeaderValue() {
        return getHeaderValue(true);
    }

    /**
     * Gets the headerValue of Content-Security-Policy or Content-Security-Policy-Report-Only
     * 
     * @param isReportOnly true to get Content-Security-Policy-Report-Only headerValue, false to get Content-Security-Policy headerValue
     * 
     * @return String containing the headerValue
     */
    public String getHeaderValue(boolean isReportOnly) {
        Map<ContentSecurityPolicyHeader.CSP_DIRECTIVE_NAME, Set<String>> directivesToApply = new HashMap<>();
        for (Map.Entry<ContentSecurityPolicyHeader.CSP_DIRECTIVE_NAME, ContentSecurityPolicyHeader.CSPDirective> entry : directives.entrySet()) {
            CSPDirective directive = entry.getValue();
            // Example: a directive with report-only "true" and applicable-for-client-portal "true"
            // appears only when isReportOnly is true, and one without the client portal flag never
            // appears.
            if (directive.isReportOnly() == isReportOnly && directive.isApplicableForClientPortal()) {
                directivesToApply.put(entry.getKey(), directive.getValues());
            }
        }

        // Directives whose values are null or empty are dropped by the base builder, so an empty
        // map yields "".
        return getHeaderValue(directivesToApply);
    }

    @Override
    public String getHeaderValue(HttpServletRequest request) {
        String headerValue = null;
        // false asks for the enforcing custom header; the report-only method passes true.
        String customCSPHeaderValue = DataHandler.getInstance().getCustomCSPHeader(request, false);
        if (customCSPHeaderValue != null && !customCSPHeaderValue.isEmpty()) {
            headerValue = customCSPHeaderValue;
        } else {
            // Built once and reused, so any CE-configuration values read in getValues are also
            // frozen until clear().
            if (defaultCSPHeaderValue == null) {
                defaultCSPHeaderValue = getHeaderValue(false);
            }
            headerValue = defaultCSPHeaderValue;
        }

        // Placeholders are replaced after caching, so the cached default keeps ${csp_nonce}
        // literally and each request gets its own nonce.
        return replacePlaceHolders(headerValue, request);
    }

    @Override
    public String getReportOnlyHeaderValue(HttpServletRequest request) {
        String headerValue = null;
        String customCSPHeaderValue = DataHandler.getInstance().getCustomCSPHeader(request, true);
        if (customCSPHeaderValue != null && !customCSPHeaderValue.isEmpty()) {
            headerValue = customCSPHeaderValue;
        } else {
            if (defaultReportOnlyCSPHeaderValue == null) {
                defaultReportOnlyCSPHeaderValue = getHeaderValue(true);
            }
            headerValue = defaultReportOnlyCSPHeaderValue;
        }

        return replacePlaceHolders(headerValue, request);
    }
    
	/**
	 * Resets both caches without touching the directives map.
	 */
	public static void clear() {
        defaultCSPHeaderValue = null;
        defaultReportOnlyCSPHeaderValue = null;
    }

}
