/*
 * Builds Content-Security-Policy header values from the inherited directives, as a single shared
 * instance. The boolean method keeps only directives whose report-only flag matches and that apply
 * here, and the base class formats them. Per-request methods prefer a custom header from
 * DataHandler; otherwise they use a default built once and kept in static fields. In both cases,
 * placeholders are then filled from the request and the report URI is attached. clear() empties
 * those cached defaults so the next request rebuilds them.
 */
package com.zoho.accounts.internal;

import com.zoho.accounts.internal.signin.DataHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class ZohoCSPHeader extends ContentSecurityPolicyHeader {

  private static String defaultCSPHeaderValue = null;
  private static String defaultReportOnlyCSPHeaderValue = null;
  /**
   * getInstance is synchronized, so concurrent first calls still create only one instance.
   */
  private static volatile ZohoCSPHeader instance = null;

  private ZohoCSPHeader() {}

  public synchronized static ZohoCSPHeader getInstance() {
    if(instance == null) {
      instance = new ZohoCSPHeader();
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
   * @param reportOnly - </br>
   *   <code>true</code> if the header is Content-Security-Policy-Report-Only </br>
   *   <code>false</code> if the header is Content-Security-Policy
   * @return the CSP header value as String
   */
  public String getHeaderValue(boolean reportOnly) {
    // A new map is built on each call, so the shared directives map is only read.
    Map<CSP_DIRECTIVE_NAME, Set<String>> _directives = new HashMap<>();
    for (Map.Entry<CSP_DIRECTIVE_NAME, CSPDirective> entry : directives.entrySet()) {
      //Only include the directives applicable
      CSPDirective directive = entry.getValue();
      // For example, a report-only directive is included when reportOnly is true and left out of
      // the enforced header.
      if(directive.isReportOnly() == reportOnly && directive.isApplicableForZoho()) {
        _directives.put(entry.getKey(), directive.getValues());
      }
    }
    return getHeaderValue(_directives);
  }

  @Override
  public String getHeaderValue(HttpServletRequest request) {
    String headerValue = null;
    String customCSPHeaderValue = DataHandler.getInstance().getCustomCSPHeader(request, false);
    // An empty custom header counts as absent and falls back to the default.
    if (customCSPHeaderValue != null && !customCSPHeaderValue.isEmpty()) {
      //Load Custom Header if exists
      headerValue = customCSPHeaderValue;
    }
    else {
      //Cache the Default CSP Header Value
      if(defaultCSPHeaderValue == null) {
        // The cached default is request-independent because placeholders are replaced only after
        // it is stored.
        defaultCSPHeaderValue = getHeaderValue(false);
      }
      headerValue = defaultCSPHeaderValue;
    }
    headerValue = replacePlaceHolders(headerValue, request);
    return attachReportURI(headerValue);
  }

  @Override
  public String getReportOnlyHeaderValue(HttpServletRequest request) {
    String headerValue = null;
    String customCSPHeaderValue = DataHandler.getInstance().getCustomCSPHeader(request, true);
    if (customCSPHeaderValue != null && !customCSPHeaderValue.isEmpty()) {
      //Load Custom Header if exists
      headerValue = customCSPHeaderValue;
    }
    else {
      //Cache the Default CSP Header Value
      if(defaultReportOnlyCSPHeaderValue == null) {
        // The report-only default is cached separately, with the same rule as the enforced header.
        defaultReportOnlyCSPHeaderValue = getHeaderValue(true);
      }
      headerValue = defaultReportOnlyCSPHeaderValue;
    }
    headerValue = replacePlaceHolders(headerValue, request);
    return attachReportURI(headerValue);
  }

  /**
   * Clears the Cached CSP Header Value
   */
  public static void clear() {
    // After clearing, the next per-request call recomputes each default from the current
    // directives.
    defaultCSPHeaderValue = null;
    defaultReportOnlyCSPHeaderValue = null;
  }

}
