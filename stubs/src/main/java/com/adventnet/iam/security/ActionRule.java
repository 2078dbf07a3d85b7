/*
 * Stand-in for the security filter library's ActionRule (com.adventnet.iam.security), which no
 * registry serves. Written from its callers: one <url> element of the security configuration,
 * read from its attributes (path, prefix, authentication="required|optional", authtype and roles,
 * oauthscope and org-oauthscope as comma-separated lists, api, operation-type); any other
 * attribute is a custom attribute. Its <throttles name window="fixed|rolling"
 * scope="appserver|service"> children, each holding <throttle duration="10M" threshold="5"
 * lock="hip|block"/> elements, are the throttles DoSController applies; its <inputstream> child
 * is the rule of the request body, and partial-payload-encryption="true" marks a body that holds
 * encrypted values. public-url="true" marks a URL whose responses may be cached, with the
 * cache headers named in disable-cache-headers (comma-separated, "all" for every one) left
 * out; dc-system-auth="true" marks a URL that a call from another data center reaches only
 * with the system's own authentication.
 */
package com.adventnet.iam.security;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActionRule {

    private final Element element;
    private final String path;
    private final String prefix;
    private final boolean authenticationRequired;
    private final List<String> authTypes;
    private final String[] roles;
    private final List<String> oauthScopes;
    private final List<String> orgOAuthScopes;
    private final boolean api;
    private final String operationType;
    private final List<ThrottlesRule> throttlesRules = new ArrayList<>();
    private final ParameterRule inputStreamRule;
    private final boolean partialPayloadEncryption;

    public ActionRule(SecurityFilterProperties securityFilterProperties, Element el) {
        this.element = el;
        this.path = el.getAttribute("path"); //No I18N
        this.prefix = el.hasAttribute("prefix") ? el.getAttribute("prefix") : ""; //No I18N
        this.authenticationRequired = "required".equalsIgnoreCase(el.getAttribute("authentication")); //No I18N
        this.authTypes = list(el.getAttribute("authtype")); //No I18N
        this.roles = list(el.getAttribute("roles")).toArray(new String[0]); //No I18N
        this.oauthScopes = list(el.getAttribute("oauthscope")); //No I18N
        this.orgOAuthScopes = list(el.getAttribute("org-oauthscope")); //No I18N
        this.api = Boolean.parseBoolean(el.getAttribute("api")); //No I18N
        this.operationType = el.hasAttribute("operation-type") ? el.getAttribute("operation-type") : null; //No I18N
        NodeList inputStreams = el.getElementsByTagName("inputstream"); //No I18N
        this.inputStreamRule = inputStreams.getLength() > 0 ? new ParameterRule((Element) inputStreams.item(0)) : null;
        this.partialPayloadEncryption = Boolean.parseBoolean(el.getAttribute("partial-payload-encryption")); //No I18N
        NodeList throttlesList = el.getElementsByTagName("throttles"); //No I18N
        for (int i = 0; i < throttlesList.getLength(); i++) {
            Element throttlesEl = (Element) throttlesList.item(i);
            boolean rolling = "rolling".equalsIgnoreCase(throttlesEl.getAttribute("window")); //No I18N
            ThrottlesRule throttles = new ThrottlesRule(rolling ? ThrottlesRule.Windows.ROLLING : ThrottlesRule.Windows.FIXED,
                    "service".equalsIgnoreCase(throttlesEl.getAttribute("scope")) ? ThrottlesRule.Scopes.SERVICE : ThrottlesRule.Scopes.APPSERVER); //No I18N
            throttles.setName(throttlesEl.hasAttribute("name") ? throttlesEl.getAttribute("name") : null); //No I18N
            NodeList throttleList = throttlesEl.getElementsByTagName("throttle"); //No I18N
            for (int j = 0; j < throttleList.getLength(); j++) {
                Element throttleEl = (Element) throttleList.item(j);
                String duration = throttleEl.getAttribute("duration"); //No I18N
                int threshold = Integer.parseInt(throttleEl.getAttribute("threshold").trim()); //No I18N
                throttles.addThrottle(rolling
                        ? new RollingWindowThrottleRule(duration, threshold, "hip".equalsIgnoreCase(throttleEl.getAttribute("lock"))) //No I18N
                        : new FixedWindowThrottleRule(duration, threshold));
            }
            throttlesRules.add(throttles);
        }
    }

    List<ThrottlesRule> getThrottlesRules() {
        return throttlesRules;
    }

    private static List<String> list(String value) {
        List<String> out = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                out.add(item.trim());
            }
        }
        return Collections.unmodifiableList(out);
    }

    public String getPath() {
        return path;
    }

    /**
     * The part of the request URI before the rule's path ("" when none is set).
     */
    public String getPrefix() {
        return prefix;
    }

    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    /**
     * The first of the rule's auth types, or null when it names none.
     */
    public String getAuthType() {
        return authTypes.isEmpty() ? null : authTypes.get(0);
    }

    public List<String> getAuthTypeList() {
        return authTypes;
    }

    public String[] getRoles() {
        return roles.clone();
    }

    public List<String> getOAuthScopeList() {
        return oauthScopes;
    }

    public List<String> getOrgOAuthScopeList() {
        return orgOAuthScopes;
    }

    public boolean isAPI() {
        return api;
    }

    public String getOperationType() {
        return operationType;
    }

    /**
     * The value of any attribute of the rule's element, or null when it has none of that name.
     */
    public String getCustomAttribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public boolean hasInputStream() {
        return inputStreamRule != null;
    }

    /**
     * The rule of the request body, or null when the rule takes none.
     */
    public ParameterRule getInputStreamRule() {
        return inputStreamRule;
    }

    public boolean isRequestPartialPayloadEncryptionEnabled() {
        return partialPayloadEncryption;
    }

    public boolean isPublicURL() {
        return Boolean.parseBoolean(element.getAttribute("public-url")); //No I18N
    }

    /**
     * The cache headers that the URL's responses leave out, or null when it names none.
     */
    public List<String> getDisabledCacheHeaders() {
        return element.hasAttribute("disable-cache-headers") ? list(element.getAttribute("disable-cache-headers")) : null; //No I18N
    }

    public boolean isDCSystemAuthRequired() {
        return Boolean.parseBoolean(element.getAttribute("dc-system-auth")); //No I18N
    }
}
