/*
 * Stand-in for the security filter library's SecurityFilterProperties, which no registry serves.
 * Written from its callers: one set of properties a web application (or named configuration),
 * holding the named regexes, the URL rules, the security provider and the authenticator that
 * SecurityUtil.initSecurityConfiguration loads.
 */
package com.adventnet.iam.security;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.iam.xss.XSSUtil;

public class SecurityFilterProperties {

    private static final Map<String, SecurityFilterProperties> INSTANCES = new ConcurrentHashMap<>();

    private final Map<String, Pattern> regexes = new ConcurrentHashMap<>();
    private final Map<String, XSSUtil> xssUtils = new ConcurrentHashMap<>();
    private final Map<String, List<ResponseHeaderRule>> responseHeaderRules = new ConcurrentHashMap<>();
    private volatile PayloadEncryptionKeyManager payloadEncryptionKeyManager;
    private final Map<String, String> properties = new ConcurrentHashMap<>();
    private volatile String[] files;
    private volatile long lastUpdatedTime = System.currentTimeMillis();
    private final List<URLRule> urlRules = new CopyOnWriteArrayList<>();
    private volatile DefaultSecurityProvider securityProvider = new DefaultSecurityProvider();
    private volatile Authenticator authenticator;

    /**
     * A URL rule with the pattern of the request URIs it serves and the methods it takes (all of
     * them when the set is empty).
     */
    private static final class URLRule {
        private final ActionRule rule;
        private final Pattern pattern;
        private final Set<String> methods;

        URLRule(ActionRule rule, Pattern pattern, Set<String> methods) {
            this.rule = rule;
            this.pattern = pattern;
            this.methods = methods;
        }
    }

    public static SecurityFilterProperties getInstance(String name) {
        return INSTANCES.computeIfAbsent(name, n -> new SecurityFilterProperties());
    }

    void addRegex(String name, String regex) {
        regexes.put(name, Pattern.compile(regex));
    }

    /**
     * The properties of the request's web application (its context path without the leading
     * '/', "ROOT" for the root context).
     */
    public static SecurityFilterProperties getInstance(HttpServletRequest request) {
        String context = request.getContextPath();
        return getInstance(context == null || context.isEmpty() ? "ROOT" : context.substring(1)); //No I18N
    }

    void addURLRule(ActionRule rule, Pattern pattern, Set<String> methods) {
        urlRules.add(new URLRule(rule, pattern, methods));
    }

    /**
     * The first URL rule, in the order of the configuration, whose pattern matches the URI of
     * the request within its web application and which takes the request's method; null when
     * none does.
     */
    ActionRule getURLActionRule(HttpServletRequest request) {
        String uri = SecurityUtil.getRequestURI(request);
        String method = request.getMethod() == null ? null : request.getMethod().toUpperCase();
        for (URLRule urlRule : urlRules) {
            if ((urlRule.methods.isEmpty() || urlRule.methods.contains(method)) && urlRule.pattern.matcher(uri).matches()) {
                return urlRule.rule;
            }
        }
        return null;
    }

    void setSecurityProvider(DefaultSecurityProvider provider) {
        securityProvider = provider;
    }

    /**
     * The web application's security provider, which builds its URL rules; the library's default
     * when the configuration names none.
     */
    DefaultSecurityProvider getSecurityProvider() {
        return securityProvider;
    }

    void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    /**
     * The web application's authenticator, or null when the configuration names none.
     */
    Authenticator getAuthenticator() {
        return authenticator;
    }

    void addResponseHeaderRule(String group, ResponseHeaderRule rule) {
        responseHeaderRules.computeIfAbsent(group, g -> new CopyOnWriteArrayList<>()).add(rule);
    }

    /**
     * The response headers configured under the group name; an empty list when none are.
     */
    public List<ResponseHeaderRule> getSafeResponseHeaderRules(String group) {
        return responseHeaderRules.getOrDefault(group, Collections.emptyList());
    }

    void setPayloadEncryptionKeyManager(PayloadEncryptionKeyManager manager) {
        payloadEncryptionKeyManager = manager;
    }

    /**
     * The web application's decrypter of encrypted payloads, or null when none is configured.
     */
    PayloadEncryptionKeyManager getPayloadEncryptionKeyManager() {
        return payloadEncryptionKeyManager;
    }

    void addXSSUtil(String name, XSSUtil xssUtil) {
        xssUtils.put(name, xssUtil);
    }

    /**
     * The XSS filter configured under the name, or null when none is.
     */
    public XSSUtil getXSSUtil(String name) {
        return xssUtils.get(name);
    }

    /**
     * The regex registered under the name, or null when none is.
     */
    public Pattern getRegexPattern(String name) {
        return regexes.get(name);
    }

    void addProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * Whether the web application runs in test mode (property "test.mode" is true), where checks
     * meant for people, such as captchas, are left out.
     */
    public boolean isTestMode() {
        return "true".equals(properties.get("test.mode")); //No I18N
    }

    /**
     * The request parameters that are never logged, lowercased: the comma-separated value of the
     * property "secret.request.params" (an empty list when it is not set).
     */
    public List<String> getSecretRequestParamsFromProperty() {
        List<String> params = new java.util.ArrayList<>();
        for (String param : properties.getOrDefault("secret.request.params", "").split(",")) { //No I18N
            if (!param.trim().isEmpty()) {
                params.add(param.trim().toLowerCase());
            }
        }
        return params;
    }

    void setFiles(String[] files) {
        this.files = files;
    }

    /**
     * When the properties were last loaded.
     */
    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    /**
     * Reads the files that the properties were loaded from again, in place of what they gave
     * before, and notes the time.
     */
    public void reInit(long time) throws Exception {
        String[] loaded = files;
        for (Map.Entry<String, SecurityFilterProperties> entry : INSTANCES.entrySet()) {
            if (entry.getValue() == this && loaded != null) {
                regexes.clear();
                urlRules.clear();
                xssUtils.clear();
                responseHeaderRules.clear();
                properties.clear();
                SecurityUtil.initSecurityConfiguration(loaded, entry.getKey());
            }
        }
        lastUpdatedTime = time;
    }
}
