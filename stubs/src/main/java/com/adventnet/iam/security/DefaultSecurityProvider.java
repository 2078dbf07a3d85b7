/*
 * Stand-in for the security filter library's DefaultSecurityProvider (com.adventnet.iam.security),
 * which no registry serves: the hooks through which the filter asks the web application about its
 * rules, throttles, trusted origins and payload encryption. Each gives the library's default; the
 * program's provider overrides what it needs.
 */
package com.adventnet.iam.security;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

import com.zoho.security.cache.CacheConfiguration;

public class DefaultSecurityProvider {

    /**
     * The key that identifies the URL for throttling: the request URI within the web application.
     */
    public String getURLUniqueString(HttpServletRequest request, ActionRule rule) {
        return SecurityUtil.getRequestURI(request);
    }

    /**
     * The web application firewall settings; none by default.
     */
    public Properties getWAFProperties() {
        return new Properties();
    }

    public ActionRule getActionRule(SecurityFilterProperties securityFilterProperties, Element el) {
        return new ActionRule(securityFilterProperties, el);
    }

    /**
     * By default only the request's own origin (scheme, host and port) is trusted, for every
     * feature.
     */
    public boolean isTrusted(HttpServletRequest request, String origin, int type) {
        if (origin == null) {
            return false;
        }
        try {
            URI uri = new URI(origin);
            int port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80); //No I18N
            return request.getScheme().equalsIgnoreCase(uri.getScheme()) && request.getServerName().equalsIgnoreCase(uri.getHost())
                    && request.getServerPort() == port;
        } catch (java.net.URISyntaxException e) {
            return false;
        }
    }

    /**
     * The key of a dynamic throttle; by default there is none, and the throttle does not apply.
     */
    public String getDynamicThrottlesKey(HttpServletRequest request, ActionRule rule, ThrottlesRule throttles, String throttlesName) {
        return null;
    }

    public String getDynamicThrottlesKey(HttpServletRequest request, ActionRule rule, ThrottlesRule throttles, String keyName, ThrottlesRule.KeyType keyType) {
        return null;
    }

    /**
     * The throttle rules made for this request; none by default.
     */
    public List<ThrottleRule> getDynamicThrottleRuleList(HttpServletRequest request, ActionRule actionRule, ThrottlesRule throttlesRule, String throttlesName) {
        return new ArrayList<>();
    }

    /**
     * The caches that hold service-wide throttle counts; null when there are none and counts stay
     * on this server.
     */
    public List<CacheConfiguration> getCacheConfigurations() {
        return null;
    }

    public boolean isEnabledPayloadEncryption(HttpServletRequest request, String paramName) {
        return false;
    }

    /**
     * The id of the key that encrypts payloads of the scope; null when none is set.
     */
    public String getPayloadEncryptionKeyId(HttpServletRequest request, String scope) {
        return null;
    }
}
