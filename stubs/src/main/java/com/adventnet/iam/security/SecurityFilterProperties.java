/*
 * Stand-in for the security filter library's SecurityFilterProperties, which no registry serves.
 * Written from its callers: one set of properties a web application (or named configuration),
 * holding the named regexes that SecurityUtil.initSecurityConfiguration loads.
 */
package com.adventnet.iam.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class SecurityFilterProperties {

    private static final Map<String, SecurityFilterProperties> INSTANCES = new ConcurrentHashMap<>();

    private final Map<String, Pattern> regexes = new ConcurrentHashMap<>();

    public static SecurityFilterProperties getInstance(String name) {
        return INSTANCES.computeIfAbsent(name, n -> new SecurityFilterProperties());
    }

    void addRegex(String name, String regex) {
        regexes.put(name, Pattern.compile(regex));
    }

    /**
     * The regex registered under the name, or null when none is.
     */
    public Pattern getRegexPattern(String name) {
        return regexes.get(name);
    }
}
