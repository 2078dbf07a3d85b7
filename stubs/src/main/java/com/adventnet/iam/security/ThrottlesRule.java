/*
 * Stand-in for the security filter library's ThrottlesRule (com.adventnet.iam.security), which no
 * registry serves: the throttle rules that apply together to one key, by their duration, with
 * their window kind and scope (this server, or all servers of the service).
 */
package com.adventnet.iam.security;

import java.util.LinkedHashMap;
import java.util.Map;

public class ThrottlesRule {

    public enum Windows {
        FIXED, ROLLING
    }

    public enum Scopes {
        APPSERVER, SERVICE
    }

    /**
     * What a dynamic throttle's key is made of, as the provider reads it.
     */
    public enum KeyType {
        IP, USER, URL, PARAM
    }

    private final Windows window;
    private final Scopes scope;
    private final Map<Long, ThrottleRule> throttleRules = new LinkedHashMap<>();
    private String name;

    public ThrottlesRule(Windows window, Scopes scope) {
        this.window = window;
        this.scope = scope;
    }

    public void addThrottle(ThrottleRule rule) {
        throttleRules.put(rule.getDurationInMillis(), rule);
    }

    /**
     * The rules by their duration in milliseconds, in the order they were added.
     */
    public Map<Long, ThrottleRule> getThrottleRuleMap() {
        return throttleRules;
    }

    /**
     * The name the throttles are configured under (ActionRule), or null when they were made in
     * code.
     */
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    Scopes getScope() {
        return scope;
    }
}
