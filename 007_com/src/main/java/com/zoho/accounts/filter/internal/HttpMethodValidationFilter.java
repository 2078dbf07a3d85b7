/*
 * A servlet filter that checks calls from other services by HTTP method and by IAM3 resource
 * before passing them down the filter chain. The method comes from the X-HTTP-Method-Override
 * header when present, otherwise from the request, and HEAD requests skip every check. Per-service
 * method limits are read from configuration as a BitSet and cached in a static map until
 * clearbitSetMap replaces it. Then the caller's service name is checked for validity and against
 * the service name in the ISC signature, and last the requested resource type and sub-resources
 * are matched against the service's allowed set for that method.
 */
package com.zoho.accounts.filter.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.URI;
import com.zoho.resource.internal.RESTServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class HttpMethodValidationFilter implements Filter {
    private static final Logger LOGGER = Logger.getLogger(HttpMethodValidationFilter.class.getName());
    /**
     * Keyed by request service name and shared by every request. Entries are added lazily in
     * doFilter and dropped only when clearbitSetMap swaps in a new map.
     */
    private static HashMap<String, BitSet> bitSetMap = new HashMap<>();

    /**
     * A fresh map makes the next request for each service re-read its method restriction from
     * configuration.
     */
    public static void clearbitSetMap() {
        bitSetMap = new HashMap<>();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain fc) throws IOException, ServletException {

        try {
            // The override header wins, so a POST sent with the header value PUT is checked as a
            // PUT.
            String httpMethod = ((HttpServletRequest) request).getHeader("X-HTTP-Method-Override");
            if (httpMethod == null) {
                httpMethod = ((HttpServletRequest) request).getMethod();
            }
            if (!httpMethod.equalsIgnoreCase("HEAD")) {
                // An empty map or a missing entry both leave bitset null, which triggers loading
                // below.
                BitSet bitset = bitSetMap.isEmpty() ? null : bitSetMap.get(InvokerUtil.getRequestServiceName());
                if (bitset == null) {
                    // The setting iam3.http.method.restriction defaults to "7" and is stored under
                    // the service name, so later requests for that service skip the configuration
                    // read.
                    bitset = AccountsUtil.toBitSet(IAMUtil.getInt(AppConfiguration.getConfiguration(InvokerUtil.getRequestServiceName(), "iam3.http.method.restriction", "7").toString()));
                    bitSetMap.put(InvokerUtil.getRequestServiceName(), bitset);
                }
                // A set bit blocks the method: 0 POST, 1 PUT, 2 DELETE, 3 GET
                switch (httpMethod) {
                    case "POST":
                        if (bitset.get(0)) {
                            throw new IOException("Current Service Not allowed to access this http method");
                        }
                        break;
                    case "PUT":
                        if (bitset.get(1)) {
                            throw new IOException("Current Service Not allowed to access this http method");
                        }
                        break;
                    case "DELETE":
                        if (bitset.get(2)) {
                            throw new IOException("Current Service Not allowed to access this http method");
                        }
                        break;
                    case "GET":
                        if (bitset.get(3)) {
                            throw new IOException("Current Service Not allowed to access this http method");
                        }
                        break;
                    // Methods outside these four, such as PATCH, are not blocked here. They are
                    // only logged, and the remaining checks still run.
                    default:
                        LOGGER.log(Level.WARNING, "Unhadled http method : {0}", httpMethod);
                }
                HttpServletRequest servletRequest = (HttpServletRequest) request;
                String serviceName = InvokerUtil.getRequestServiceName();
                // With the default of true, an invalid service name rejects the request. If the
                // setting is false, it is only logged and the checks go on.
                if (!IAMUtil.isValid(serviceName)) {
                    boolean exploitIfUnknownServiceName = AccountsConfiguration.getConfigurationTyped("block.request.from.unknown.remoteservicename", true);
                    if (exploitIfUnknownServiceName) {
                        throw new IOException("unknown remote service name");
                    } else {
                        LOGGER.log(Level.WARNING, "!!!Request URI for unknown servicename : {0} ", servletRequest.getRequestURI());
                    }
                }
                String iscServiceName = SecurityUtil.getServiceNameFromISCSignature(servletRequest);
                // A null service name counts as a mismatch only when the signature carries a name.
                // Otherwise the names are compared ignoring case, and a null signature name never
                // matches a non-null service name.
                if (serviceName == null ? iscServiceName != null : !serviceName.equalsIgnoreCase(iscServiceName)) {
                    boolean exploitIfUnmatchingISCName = AccountsConfiguration.getConfigurationTyped("block.iscservicename.differring.remoteservicename", true);
                    if (exploitIfUnmatchingISCName) {
                        throw new IOException("ISC signature exploitation");
                    }
                    String msg = "ISC signature mismatching with remote service name iscservice : " + iscServiceName + " remoteservicename : " + serviceName;
                    LOGGER.log(Level.WARNING, msg);
                }
                // Without a service name or an AppConfiguration for it, the resource checks are
                // skipped and the request is allowed.
                AppConfiguration appConfiguration = serviceName != null ? AppConfiguration.getInstance(serviceName) : null;
                if (appConfiguration != null) {
                    Set<String> resourceList = appConfiguration.getAllowedIAM3Resources(httpMethod);
                    String uniqueResourceName = URI.decodeResourceValues(RESTServlet.getRestAPIUrl(servletRequest));
                    String contextPath = servletRequest.getContextPath();
                    // Drops the leading slash so RESTProperties is looked up by the bare web app
                    // name. For example, "/accounts" becomes "accounts", and an empty root context
                    // stays empty.
                    contextPath = contextPath.isEmpty() ? contextPath : contextPath.substring(1);
                    RESTProperties rp = RESTProperties.getInstanceByWebApp(contextPath);
                    URI uri = URI.setPath(rp.getLocalContext(), uniqueResourceName).setQueryString(servletRequest.getQueryString());
                    String resourceType = uri.getResourceType();
                    // A null allowed set is treated like a set that lacks the type. Whether the
                    // request is then blocked depends on the action configured in
                    // restrictedResourceAccessAction.
                    if (resourceList == null || !resourceList.contains(resourceType)) {
                        restrictedResourceAccessAction(serviceName, httpMethod, resourceType, null);
                    } else {
                        List<String> subResources = uri.getSubResources();

                        // Sub-resources are checked only after the top-level type passes. Every
                        // disallowed one is collected, so a single log line or exception lists
                        // them all. For example, allowed {user, email} with sub-resources [email,
                        // phone] gives [phone].
                        if (subResources != null && !subResources.isEmpty()) {
                            List<String> blockedResources = null;

                            for (String subResource : subResources) {
                                if (!resourceList.contains(subResource)) {
                                    if (blockedResources == null) {
                                        blockedResources = new ArrayList<>();
                                    }
                                    blockedResources.add(subResource);
                                }
                            }

                            if (blockedResources != null) {
                                restrictedResourceAccessAction(serviceName, httpMethod, resourceType, blockedResources);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while validating http method", e);
            // Everything is logged first. IOExceptions from the checks pass through unchanged, and
            // any other exception is wrapped, so a failure during validation also blocks the
            // request.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException("Unable to validate http method", e);
        }
        // Reached only when no check threw an exception.
        fc.doFilter(request, response);
    }

    @Override
    public void init(FilterConfig fc) throws ServletException {
    }

    /**
     * The action comes from the service's iam3.restricted.resources.action setting, defaulting to
     * LOG, and is trimmed but compared case-sensitively. LOG only warns, RESTRICT warns and
     * throws, and any other value does nothing, so the request proceeds.
     */
    private void restrictedResourceAccessAction(String serviceName, String httpMethod, String resourceType, List<String> blockedSubResources) throws IOException {

        String actionType = AppConfiguration.getConfiguration(serviceName, "iam3.restricted.resources.action", "LOG").trim();

        switch (actionType) {

            case "LOG":

                String msg = "IAM3 Restricted Resource : " + serviceName + "," + httpMethod + "," + resourceType;

                if (blockedSubResources != null) {

                    msg = msg + "," + blockedSubResources.toString();
                }

                LOGGER.log(Level.WARNING, msg);

                break;

            case "RESTRICT":

                String restrictMsg = "IAM3 Blocked Resource : " + serviceName + "," + httpMethod + "," + resourceType;

                if (blockedSubResources != null) {

                    restrictMsg = restrictMsg + "," + blockedSubResources.toString();
                }

                LOGGER.log(Level.WARNING, restrictMsg);

                throw new IOException("Current Service Not allowed to access this resource : " + resourceType + " with this http method type : " + httpMethod);
        }
    }
}
