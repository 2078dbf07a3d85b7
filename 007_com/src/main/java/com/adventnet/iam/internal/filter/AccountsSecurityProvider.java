/*
 * Supplies the accounts-specific hooks that the security filter calls through
 * DefaultSecurityProvider: per-URL uniqueness strings, WAF properties, action rules, origin trust
 * checks, dynamic throttle keys and rules, cache configurations and payload encryption settings.
 * The throttle key methods build a bucket key from request parameters, cookies, headers, the JSON
 * body or the current user, choosing the source by throttle or key name. They return null when no
 * key applies. getCacheConfigurations builds three cache configurations from the first node of one
 * cache cluster and stores the rolling one in a static field. getCaptchaRollingConfig therefore
 * returns null until that method succeeds.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.DbCacheRollingAccessInfo;
import com.adventnet.iam.security.DefaultSecurityProvider;
import com.adventnet.iam.security.FixedWindowThrottleRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.ThrottleRule;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.iam.security.ZSecConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.cache.IAMCacheFactory;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.oauthapp.CloneMobileSessionInfo;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.conf.Configuration;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTUtil;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.security.api.Range;
import com.zoho.security.cache.CacheConfiguration;
import com.zoho.security.util.RangeUtil;
import com.zoho.zat.guava.common.net.HostAndPort;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class AccountsSecurityProvider extends DefaultSecurityProvider {

    /**
     * Separator placed between the request URI and the _iamtt cookie value in getURLUniqueString,
     * so two different cookies on the same URI give different strings.
     */
    public static final String TFA_TAG = "_TFA_";
    /**
     * Written only by getCacheConfigurations and read by getCaptchaRollingConfig. It stays null in
     * read-only admin mode or outside production, and when the cluster lookup fails before the
     * assignment.
     */
    private static CacheConfiguration rollingConfig = null;

    private static final Logger LOGGER = Logger.getLogger(AccountsSecurityProvider.class.getName());

    @Override
    public String getURLUniqueString(HttpServletRequest request, ActionRule rule) {
        String uri = request.getRequestURI();
        String cPath = request.getContextPath();
        // Strips the context path by its length, so the cases below match whatever the deployment
        // path is. This relies on the URI beginning with the context path.
        String url = uri.substring(cPath.length());

        switch (url) {
            case "/tfa/resend":
            case "/p/setup":
            case "/p/resend":
                String cookieData = IAMUtil.getCookie(request, "_iamtt");
                if (cookieData != null) {
                    return request.getRequestURI() + TFA_TAG + cookieData;
                }
                return super.getURLUniqueString(request, rule);

            case "/device/push/resend":
                // String concatenation turns a missing devicetoken parameter into the text null.
                return request.getRequestURI() + request.getParameter("devicetoken");

            default:
                return "";
        }
    }

    @Override
    public Properties getWAFProperties(){
        Properties prop = new Properties();
        try {
            // Boolean.getBoolean reads a JVM system property, not the accounts configuration.
            boolean isROAdminMode = Boolean.getBoolean("app.readonlyadmin.mode");
            // The conditions are evaluated left to right, so the cache lookup runs only when the
            // first three are false. If that lookup throws IAMException, the production check is
            // never reached and the empty Properties is returned.
            if (Util.isOnPremise() || RESTUtil.isReadOnlyMode() || isROAdminMode || ( IAMCacheFactory.getCache(
                MemCacheConstants.AUDIT.getPoolName(), true) == null) || (!Configuration.getBoolean("production"))) {
                prop.put("convert.service.scope.throttles.into.appserver.scope", Boolean.TRUE.toString());
            }
        } catch (IAMException e1) {
            LOGGER.log(Level.WARNING, "Exception while getting redis cluster data ",e1);
        }
        return prop;
    }

    @Override
    public ActionRule getActionRule(SecurityFilterProperties securityFilterProperties, Element el) {
        return new AccountsActionRule(securityFilterProperties, el);
    }

    @Override
    public boolean isTrusted(HttpServletRequest request, String origin, int type) {
        if (ZSecConstants.TRUSTED_FEATURES.IFRAME.value == type) {
            // When this flag is off, which is the default, any origin may frame the page.
            if ((Boolean) AccountsConfiguration.getConfigurationTyped("block.signup.iframe.for.untrusted.domain", false)) {
                // Origins that CrossDomainUtil already trusts skip the pattern checks.
                if (!CrossDomainUtil.isTrustedOrigin(request, origin)) {
                    String originDomain = IAMUtil.getDomain(origin);
                    if (!IAMUtil.isValid(originDomain)) {
                        LOGGER.log(
                            Level.WARNING,
                            "Iframe is restricted due to invalid origin. Origin : {0}",
                            new Object[] {
                                origin
                            });
                        return false;
                    }

                    String trustedDomainPattern = AccountsConfiguration.getConfigurationValue("trusted.domain.pattern");
                    // The origin passes if the domain from IAMUtil.getDomain matches the trusted
                    // CORS pattern, or if trusted.domain.pattern is set and matches the full
                    // origin string. The first test uses the extracted domain and the second uses
                    // the whole origin.
                    if ((!((Pattern) AccountsConfiguration.TRUSTED_CORS_DOMAINS.getValue()).matcher(originDomain).matches())
                        && (!(IAMUtil.isValid(trustedDomainPattern) && Pattern.compile(trustedDomainPattern).matcher(origin).matches())))
                    {
                        LOGGER.log(
                            Level.WARNING,
                            "Iframe is restricted due to untrusted origin. Origin : {0}",
                            new Object[] {
                                origin
                            });
                        return false;
                    }
                }
            }
            return true;
        } else if (ZSecConstants.TRUSTED_FEATURES.CORS.value == type) {
            if (!CrossDomainUtil.isTrustedOrigin(request, origin)) {
                String originDomain = IAMUtil.getDomain(origin);
                // Rejects the request when an Origin header is present but no domain could be
                // extracted, when no trusted CORS pattern is configured, or when the domain fails
                // that pattern.
                if ((originDomain == null && request.getHeader("Origin") != null) || (!AccountsConfiguration.TRUSTED_CORS_DOMAINS.hasValue())
                    || (!((Pattern) AccountsConfiguration.TRUSTED_CORS_DOMAINS.getValue()).matcher(originDomain).matches()))
                {
                    throw new IAMSecurityException(IAMException.IAMErrorCode.CP114.getDescription());
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public String getDynamicThrottlesKey(HttpServletRequest request, ActionRule rule, ThrottlesRule throttles, String throttlesName) {
        try {
            if (rule.getPath().endsWith("/self/user/self")
                && Boolean.parseBoolean(AccountsConfiguration.getConfiguration("audit.loginhistory.throttle.enable", "true"))
                && request.getParameter("include").contains("LoginHistory"))
            {
                return "_LoginHistory";
            }
            else
            if(throttlesName.endsWith("_tc_resend_verify")) {
                // Reads the whole body as a string. An empty body becomes an empty JSONObject, so
                // the optJSONObject lookups below return null instead of throwing.
                String jsonStr = AccountsUtil.convertToString(request.getInputStream());
                JSONObject json = IAMUtil.isValid(jsonStr) ? new JSONObject(jsonStr) : new JSONObject();
                // Narrows the body to the nested object for this flow, and unlisted names keep the
                // top-level object. For add_login_mobile, enforcedloginmobile is preferred over
                // mobile.
                switch(throttlesName) {
                    case "add_login_mobile_tc_resend_verify":
                        json = json.has("enforcedloginmobile") ? json.optJSONObject("enforcedloginmobile") : json.optJSONObject("mobile");
                        break;
                    case "block_unconfirmed_user_tc_resend_verify" :
                        json = json.optJSONObject("blockunconfirmeduser");
                        break;
                    case "enforced_mfa_mobile_tc_resend_verify":
                        json = json.optJSONObject("enforcedmfamobile");
                        break;
                    case "add_recovery_pre_announcement_tc_resend_verify":
                        json = json.optJSONObject("addmobilerecovery");
                        break;
                }
                String cookie = IAMUtil.getCookie(request, "_iamtt");
                // Only the first half of the cookie is used. For example, a 10-character cookie
                // contributes its first 5 characters, and a missing cookie gives an empty suffix.
                cookie = IAMUtil.isValid(cookie) ? cookie.substring(0, cookie.length() / 2) : "";
                // Code submissions and resend requests count in separate buckets, CODE or RESEND
                // followed by the cookie half.
                if(json != null && json.has("code")) {
                    return "CODE" + cookie;
                }
                return "RESEND" + cookie;
            }
            else if(throttlesName.endsWith("_resend_verify")) {
                String jsonStr = AccountsUtil.convertToString(request.getInputStream());
                JSONObject json = IAMUtil.isValid(jsonStr) ? new JSONObject(jsonStr) : new JSONObject();
                switch(throttlesName) {
                    case "mfa_otp_signin_resend_verify":
                        json = json.optJSONObject("otpsecauth");
                        break;
                    case "mfa_setup_resend_verify" :
                        json = json.optJSONObject("mfamobile");
                        break;
                    case "profile_add_email_resend_verify" :
                        json = json.optJSONObject("email");
                        break;
                    case "profile_add_phoneno_resend_verify":
                        json = json.optJSONObject("phone");
                        break;
                    case "email_detach_action_resend_verify" :
                        json = json.optJSONObject("emaildetachaction");
                        break;
                }
                // The same CODE/RESEND split as above, but the key carries no cookie part.
                if(json != null && json.has("code")) {
                    return "CODE";
                }
                return "RESEND";
            }
            else if (throttlesName.endsWith("_z_digest")) {
                String digest = request.getParameter("digest");
                // Prefers the digest parameter and falls back to DIGEST, which may itself be null.
                return IAMUtil.isValid(digest) ? digest : request.getParameter("DIGEST");
            }
            else if (throttlesName.endsWith("_ssokit_token")) {
                String tempToken = request.getParameter("temp_token");
                // The temp_token parameter takes priority over the cookie. Half of the chosen
                // value is appended to the URI, as in the other token branches.
                tempToken = IAMUtil.isValid(tempToken) ? tempToken :
                        IAMUtil.getCookie(request, com.zoho.accounts.internal.util.Util.getTMTCookieName());
                return request.getRequestURI() + (IAMUtil.isValid(tempToken) ? tempToken.substring(0, tempToken.length() / 2) : "");
            }
            else if (throttlesName.endsWith("_z_header")) {
                String headervalue = request.getHeader("Z-Authorization");
                // Keys by the URI plus the first half of the Z-Authorization header, or the URI
                // alone without it.
                return request.getRequestURI() + (IAMUtil.isValid(headervalue) ? headervalue.substring(0, headervalue.length() / 2) : "");
            }
            else if (throttlesName.endsWith("_temp_token")) {
                String cookie = IAMUtil.getCookie(request, "_iamtt");
                return request.getRequestURI() + (IAMUtil.isValid(cookie) ? cookie.substring(0, cookie.length() / 2) : "");
            }
            else if (throttlesName.endsWith("_auth_zuid_or_temp_cookie")) {
                // Signed-in users are keyed by zuid. Anonymous requests fall back to the URI plus
                // half of the _iamtt cookie.
                if (IAMUtil.getCurrentUser() != null) {
                    return IAMUtil.getCurrentUser().getZuid();
                }

                String cookie = IAMUtil.getCookie(request, "_iamtt");
                return request.getRequestURI() + (IAMUtil.isValid(cookie) ? cookie.substring(0, cookie.length() / 2) : "");
            }
            else if ("linkaccount".equals(throttlesName)) {
                return request.getParameter("provider");
            }
            else if ("reauth".equals(throttlesName)) {
                String dynamicThrottleKey = null;
                // A reauth API ticket takes precedence. Every key in this branch is a SHA-512 hex
                // hash rather than the raw value.
                if (ReauthUtil.getCurrentAPITicketForReauth() != null) {
                    return CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth());
                }

                String cookie = IAMUtil.getCookie(request, com.zoho.accounts.internal.util.Util.getTMTCookieName());
                // Uses the cookie first, then the decrypted temp_token parameter, and returns null
                // when neither exists.
                if (IAMUtil.isValid(cookie)) {
                    dynamicThrottleKey = cookie;
                }
                else if (IAMUtil.isValid(request.getParameter("temp_token"))) {
                    dynamicThrottleKey = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt(
                        "accounts.ear.secret.label",
                        request.getParameter("temp_token"),
                        false);
                }

                if (dynamicThrottleKey != null) {
                    return CryptoUtil.sha512Hex(dynamicThrottleKey);
                }
                return null;
            }
            else if ("websession".equals(throttlesName)) {
                String dynamicThrottleKey = request.getParameter("temp_token");
                // Keyed by the hash of temp_token; no temp_token means no key.
                if (dynamicThrottleKey != null) {
                    return CryptoUtil.sha512Hex(dynamicThrottleKey);
                }
                return null;
            }
            else if (throttlesName.endsWith("_signup_ssokit")) {
                // Returns an empty key when the User-Agent is not captcha-capable, and null when
                // it is.
                if (!Util.isCaptchaSupportedForSDK(request.getHeader("User-Agent"), true)) {
                    return "";
                }
                return null;
            }
            else if (throttlesName.endsWith("_rev_token")) {
                String jsonStr = AccountsUtil.convertToString(request.getInputStream());
                JSONObject json = IAMUtil.isValid(jsonStr) ? new JSONObject(jsonStr) : new JSONObject();
                // Reads the token from devicerevauth or devicerevverify depending on the name.
                // Other _rev_token names read token from the top level, and a missing token gives
                // null.
                switch(throttlesName) {
                    case "auth_rev_token" :
                        json = json.optJSONObject("devicerevauth");
                        break;
                    case "otp_verify_rev_token" :
                        json = json.optJSONObject("devicerevverify");
                        break;
                }
                if (json != null) {
                    return json.optString("token", null);
                }
               return null;
            }
            else if ("samlidpauth".equalsIgnoreCase(throttlesName)) {
                String appID = request.getParameter("appid");
                // A missing appid maps to an empty key, not null.
                return (appID == null)? "" : appID;
            }
            else if ("invitation_digest".equals(throttlesName)) {
                // Lowercasing makes case variants of the same URI share one bucket.
                return request.getRequestURI().toLowerCase();
            }
            else if ("z_signed_remote_user_ip".equals(throttlesName))
            {
                return IAMUtil.getRemoteUserIPAddress(request);
            }
            else if("digest_url_throttle".equalsIgnoreCase(throttlesName) && IAMUtil.isValid(request.getParameter("digest"))) {
                return "digest";
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in the request:- ", e);
        }
        return null;
    }

    @Override
    public String getDynamicThrottlesKey(
        HttpServletRequest request,
        ActionRule rule,
        ThrottlesRule throttles,
        String keyName,
        ThrottlesRule.KeyType keyType)
    {
        if (rule.getPath().contains("/oauth/")
            && Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("oauth.security.throttle.enable")))
        {
            if (rule.getPath().equals("/oauth/v2/token")) {
                if (keyName.equalsIgnoreCase("OATthrottlekey")) {
                    // Keys by refresh_token or client_id according to grant_type; other grant
                    // types give null.
                    if ((request.getParameter("grant_type")).equalsIgnoreCase("refresh_token")) {
                        return request.getParameter("refresh_token");
                    }
                    else if (request.getParameter("grant_type").equalsIgnoreCase("client_credentials")) {
                        return request.getParameter("client_id");
                    }
                }
            }
            else if (
                (rule.getPath().equals("/oauth/v2/auth")
                    || rule.getPath().equals("/oauth/v2/org/auth"))
                    && keyName.equalsIgnoreCase("zuid")
                    && IAMUtil.getCurrentUser() != null)
            {
                return IAMUtil.getCurrentUser().getZuid();
            }
            else if (keyName.equalsIgnoreCase("introspectionkey")) {
                if (Util.isValid(request.getParameter("token"))) {
                    return OAuth2Util.getTokenHash(request.getParameter("token"), false);
                }
            }
            else if (keyName.equalsIgnoreCase("noncekey")) {
                   // Reads the Authorization header from the thread's current request, not the
                   // request argument.
                   AuthHeader header = AuthenticationProviderImpl.getAuthrizationHeader(IAMUtil.getCurrentRequest());
                   return OAuth2Util.getTokenHash(header.getAuthtoken(), false);
            }
        }
        else if (keyName.equalsIgnoreCase("Sessionthrottlekey")) {
            String requestUri = request.getRequestURI();
            String[] uriSplit = requestUri.split("/");
            // The session token is the last path segment; for example, /x/session/abc123 gives
            // abc123.
            String sessionId = uriSplit[uriSplit.length - 1];
            try {
                CloneMobileSessionInfo sessionInfo = OAuthVerifyInstallUtil.getCloneSessionFromSessionToken(sessionId);
                // The lookup result is stored in the thread-local map under sessionInfo before it
                // is checked.
                ThreadLocalObjects.addToThreadLocal("sessionInfo", sessionInfo);
                // Unknown sessions all share the BLOCKED key, unverified sessions get no key, and
                // verified sessions are keyed by their own token.
                if(sessionInfo == null) {
                    return "BLOCKED";
                }

                if (!sessionInfo.isVerified()) {
                    return null;
                }
                return sessionId;

            }
            catch (ResourceException e) {
                // After a lookup failure the method continues to the final return null.
                LOGGER.log(Level.INFO, "Exception while getting session Info ", e);
            }
        }
        else if (keyName.equalsIgnoreCase("decrypt_path")) {
            String requestUri = request.getRequestURI();
            try {
                if(Util.isPayloadEncryptionEnabled()) {
                    String mode = request.getParameter("mode");
                    String path = rule.getPath();
                    // Decryption applies only to these lookup paths, and three of them also need a
                    // specific mode value. Every other case returns the lowercased URI.
                    if ((path.equals("/signin/v2/lookup/${ciphertext_or_email}") && "primary".equalsIgnoreCase(mode))
                            || (path.equals("/password/v2/lookup/${ciphertext_or_email}")&& "primary".equalsIgnoreCase(mode))
                            || (path.equals("/resetip/v1/lookup/${ciphertext_or_email}") && "resetip".equalsIgnoreCase(mode))
                            ||path.equals("/password/v2/lookup/${ciphertext_or_email}/captcha")
                            ||path.equals("/resetip/v1/lookup/${ciphertext_or_email}/captcha")
                            ||path.equals("/contactadmin/v1/lookup/${ciphertext_or_email}")){

                        // The rule prefix is removed with replaceAll, so it is treated as a regex.
                        // Example: prefix /api and URI /api/signin/v2/lookup/XYZ split into "",
                        // signin, v2, lookup and XYZ, so index 4 selects XYZ. That segment is
                        // replaced by its decrypted value and the result lowercased, so encrypted
                        // and plain lookups share a key.
                        String[] uriSplit = requestUri.replaceAll(rule.getPrefix(), "").split("/");
                        String encryptedData = uriSplit[Integer.parseInt(rule.getCustomAttribute("encrypted-data-index"))];
                        String decryptedData = Util.getDecryptedValue(encryptedData);
                        return requestUri.replace(encryptedData, decryptedData).toLowerCase();
                    }
                }
                return requestUri.toLowerCase();
            }
            catch (Exception e){
                // Any failure, such as a missing or non-numeric encrypted-data-index, gives null.
                return null;
            }

        }
        return null;
    }

    @Override
    public List<ThrottleRule> getDynamicThrottleRuleList(
        HttpServletRequest request,
        ActionRule actionRule,
        ThrottlesRule throttlesRule,
        String throttlesName)
    {
        List<ThrottleRule> throttleRuleList = new ArrayList<>();

        if (actionRule.getPath().contains("/oauth/")
            && Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("oauth.security.throttle.enable")))
        {
            int rpm = (Integer) AccountsConfiguration.OAUTH_CLIENT_DEFAULT_RPM.getValue();
            try {
                 // client_id is lowercased before the lookup, so ids that differ only in case
                 // share one limit. On IAMException the OAUTH_CLIENT_DEFAULT_RPM value set above
                 // is kept.
                 rpm = Util.oAuthInternalAPI.getRPMClientConfig(request.getParameter("client_id").toLowerCase());
            }
            catch (IAMException e) {
                LOGGER.log(Level.WARNING, "Exception while getting oauth throttle ", e);
            }
            ThrottleRule throttle = new FixedWindowThrottleRule(
                AccountsConfiguration.getConfiguration("oauth.fixed.window.duration", "10M"),
                rpm);

            throttleRuleList.add(throttle);
        }
        return throttleRuleList;
    }

    @Override
    public List<CacheConfiguration> getCacheConfigurations() {
        if ((Boolean.getBoolean("app.readonlyadmin.mode")) || (!Configuration.getBoolean("production"))) {
            return null;
        }
        try {
            String clusterName = MemCacheConstants.AUDIT.getPoolName();
            AppResourceProto.CacheCluster cluster = Util.SERVICEAPI.getCacheCluster(
                clusterName,
                null,
                IAMProxy.getServiceName(),
                IAMProxy.getDeploymentName());
            if ((cluster == null) || (cluster.getClusterNode(0) == null)) {
                return null;
            }
            AppResourceProto.CacheCluster.ClusterNode node = cluster.getClusterNode(0);
            HostAndPort ip = HostAndPort.fromString(node.getServerIpPort());
            CacheConfiguration hipConfig = new CacheConfiguration("HIP", ip.getHost(), ip.getPort());
            // The range is parsed from start-end text; for example, start 0 and end 100 give 0-100
            // as a Long range.
            Range<Long> range = RangeUtil.createRange(
                node.getNodeRange(0).getStart() + "-" + node.getNodeRange(0).getEnd(),
                Long.class.getSimpleName());
            hipConfig.setRange(range);
            // The HIP configuration is also registered statically here, before the list is
            // returned.
            DbCacheRollingAccessInfo.setRedisCacheConfigurationOfHip(hipConfig);
            rollingConfig = new CacheConfiguration("ROLLING", ip.getHost(), ip.getPort());
            rollingConfig.setRange(range);
            CacheConfiguration fixedconfig = new CacheConfiguration("FIXED", ip.getHost(), ip.getPort());
            fixedconfig.setRange(range);
            List<CacheConfiguration> cacheConfig = new ArrayList<>();
            cacheConfig.add(hipConfig);
            cacheConfig.add(rollingConfig);
            cacheConfig.add(fixedconfig);
            return cacheConfig;

        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while initialising Redis properties for Securiry captcha throttling", e);
            return null;
        }
    }

    /**
     * Returns null until getCacheConfigurations has reached its assignment of rollingConfig.
     */
    public static CacheConfiguration getCaptchaRollingConfig() {
        return rollingConfig;
    }

    @Override
    public boolean isEnabledPayloadEncryption(HttpServletRequest request, String paramName) {
        return Util.isPayloadEncryptionEnabled();
    }

    @Override
    public String getPayloadEncryptionKeyId(HttpServletRequest request, String scope) {
        return AccountsConfiguration.getConfiguration("payload.encryption.keyId", "0");
    }
}
