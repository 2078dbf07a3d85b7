/*
 * Resolves which client portal a request belongs to and serves portal-level operations from that
 * context. The portal id is a ZAID, or a ZAAID that maps to a ZAID, and is read from the request
 * URI or authorization header together with an org type. initClientPortalThreadLocal and
 * updateClientPortalThreadLocal store these in the ThreadLocalObjects keys IAM_CLIENT_ZAID,
 * IAM_CLIENT_ZAAID and IAM_CLIENT_ORGTYPE, so they must run before any method that reads
 * getCurrentZAID, getCurrentZAAID or getCurrentOrgType. Many methods (redirects, user creation,
 * max-user checks with alert mails, invitation and OTP mails, SMS templates, ACL checks,
 * scheduled-job bookkeeping) then work from that thread state. Process-wide state is limited to
 * lazily built configuration regexes, a YAML properties cache, the accounts URL pattern, the
 * default SMS provider and two in-memory counters used by the older max-user alarm.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMAgentUserUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.LRUCacheMap;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.Main;
import com.adventnet.iam.PartnerAccount;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.ClientUserAPILoginHandler;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.portal.ClientPortalDataHandler;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.mail.Attachment;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.MTSPortalImplementation;
import com.zoho.accounts.phone.MobileTransactionApi;
import com.zoho.accounts.phone.PhoneBridgeImplementation;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateAttribute;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.AppAccountVOAPIRestProtoImpl;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgAPIRestProtoImpl;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;

import freemarker.core.ParseException;
import freemarker.template.Template;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

/**
 * ZAAID - App Account ID
 * ZAID - Account ID
 * IAM Client Portal utility . 
 * provides domain level and sigin time methods. 
 *
 */
public class ClientPortalUtil {
    private static final Logger LOGGER = Logger.getLogger(ClientPortalUtil.class.getName());
    /**
     * Compiled lazily by redirectLogin from "clientportal.accounts.url.pattern" and reused on
     * every later redirect; clearPortalAccountsServerURL sets it back to null so the next redirect
     * recompiles from current configuration. With the empty default, matches() succeeds only for
     * an empty server name, so no host counts as an accounts URL.
     */
    public static Pattern clientPortalAccountsServerURL = null;
    /**
     * Set through setDefaultPortalSmsProvider; while it is null, getPortalSMSProvider skips the
     * ENABLE_PORTAL_SMS branch and falls back to the per-portal MTS implementation.
     */
    private static SMSUtil.SMSProviders defaultPortalProvider = null;

    /**
     * Maps each ClientPortalPattern config name to its compiled regex; initPatterns adds no entry
     * when the configured value is blank and there is no default, so getPattern returns null for
     * that name.
     */
    private static Map<String, Pattern> patterns = null;
    private static boolean isPatternsInited = false;

    /**
     * Keys of the map that validateIAM2APIPortal returns; validateAppAccountForAppPassword reads
     * ACCOUNT_KEY back from it, so renaming a key here changes both sides.
     */
    public static final String ACCOUNT_KEY = "account";
    public static final String IS_ZAAID_MODEL_KEY = "isZaaidModel";
    public static final String APPACCOUNT_KEY = "appAccount";

    /**
     * Each constant pairs a configuration name with an optional default regex, which initPatterns
     * compiles once. Constants built with the one-argument constructor have a null default, so
     * they yield a pattern only when configured. For example, PORTAL_MERGE_ALLOWED_SERVICES
     * defaults to "1003", so without configuration checkServiceAuthorisedForPortalMerge accepts
     * only org type 1003.
     */
    public enum ClientPortalPattern {
        SKIP_USER_CHECK_ORGTYPE("skip.user.check.orgtype"), SKIP_USER_CHECK_ORGTYPE_UPDATEEMAIL_API("skip.user.check.orgtype.updateemail.api"), SKIP_USER_CHECK_ORGTYPE_INVITEUSER_API(
                "skip.user.check.orgtype.inviteuser.api"), SKIP_USER_CHECK_ORGTYPE_RESENDINVITATION_API(
                        "skip.user.check.orgtype.resendinvitation.api"),

        /**
         * Patterns are applied with matches(), which needs the whole string to match, so the
         * default "1013|128" accepts exactly the org types 1013 and 128 and nothing like "11013".
         */
        PORTAL_MERGE_ALLOWED_SERVICES("portal.merge.allowed.services", "1003"), ACL_AGAINST_PORTAL_MEMBER_ALLOWED_ORGTYPES(
                "acl.against.portal.member.allowed.orgtypes", "1013|128"),

        SKIP_PORTAL_MAPPING_CREATEPORTAL_API("skip.portal.mapping.createportal.api", "41"),

        /**
         * Matches property keys such as "client.google.clientid" or "client.apple.scopes": a
         * provider from the listed set followed by one of the four listed fields.
         */
        PORTAL_FEDERATED_IDP_DETAILS("portal.federated.idp.details",
                "^client\\.(zoho|google|azure|facebook|apple|linkedin)\\.(clientid|clientsecret|scopes|extraparams)$"),
        
        /**
         * Has no default, so currentUserMemberCheck-style shortcuts for invited-user signup apply
         * only when this is configured; isInvitedUserSignupAllowed then falls back to the portal
         * configuration.
         */
        CP_INVITED_USER_SIGNUP_ALLOWED_ORGTYPES("cp.invited.user.signup.allowed.orgtypes");

        private String configName;
        private String defaultValue = null;

        ClientPortalPattern(String configName) {
            this.configName = configName;
        }

        ClientPortalPattern(String configName, String defaultValue) {
            this.configName = configName;
            this.defaultValue = defaultValue;
        }

        public String getConfigName() {
            return this.configName;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

    }

    /**
     * Synchronized and guarded by isPatternsInited, so concurrent first callers compile the
     * patterns once; each value comes from AccountsConfiguration.getConfiguration with the
     * constant's default.
     */
    private static synchronized void initPatterns() {
        if (!isPatternsInited) {
            // clearPatterns sets the map to null, so a rebuild after it always starts from a
            // fresh, empty map.
            if (patterns == null) {
                patterns = new HashMap<String, Pattern>();
            }

            for (ClientPortalPattern conf : ClientPortalPattern.values()) {
                String patternStr = AccountsConfiguration.getConfiguration(conf.getConfigName(), conf.getDefaultValue());
                // Blank values are skipped so getPattern returns null for them rather than
                // compiling an empty regex that would match only "".
                if (IAMUtil.isValid(patternStr)) {
                    patterns.put(conf.getConfigName(), Pattern.compile(patternStr));
                }
            }

            isPatternsInited = true;
        }
    }

    /**
     * Resets both fields so that the next getPattern call reruns initPatterns and picks up changed
     * configuration values.
     */
    public static void clearPatterns() {
        patterns = null;
        isPatternsInited = false;
    }

    /**
     * Returns null for a name that has no pattern; checkServiceAuthorisedForPortalMerge and
     * currentUserMemberCheck test for null before matching, treating a missing pattern as "no
     * pattern configured".
     */
    public static Pattern getPattern(String configName) {
        if (!isPatternsInited) {
            initPatterns();
        }

        return patterns.get(configName);
    }

    /**
     * Always returns null; no custom CSS URL is derived from the ZAID here.
     */
    public static String getCustomCssUrl(String zaid) {
        return null;
    }

    /**
     * With a request and a valid ZAID, the portal is served from the request's own server URL;
     * with no request, or a blank ZAID, the configured client-portal domain is returned instead.
     */
    public static String getDomain(HttpServletRequest request, String zaid) {
        if (request != null) {
            String serverName = Util.getServerURL(request, true);
            if (Util.isValid(zaid)) {
                return serverName;
            }

        }
        return getClientPortalDomain();
    }

    public static String getClientPortalDomain() {
        // Reads the configuration key exactly as spelled; when it is absent the fixed default URL
        // is returned.
        return AccountsConfiguration.getConfiguration("clientportal.account.doamin", "https://accounts.portal.example");
    }

    /**
     * Loaded at most once from Accounts/client_properties.yml under the conf path; it stays null
     * when the file is missing, and isClientServer then reports false.
     */
    private static Map<String, Object> clientPropertiesCache = null;
    private static boolean isCacheInited = false;

    /**
     * Synchronized so concurrent callers load the YAML once; after a missing-file warning
     * isCacheInited is still set, so later calls do not try to read the file again.
     */
    public static synchronized void initClientPortalProperties() {
        try {
            if (clientPropertiesCache == null) {
                Yaml yaml = new Yaml();
                clientPropertiesCache = (Map<String, Object>) yaml.load(new FileInputStream(Main.getConfPath() + "/Accounts/client_properties.yml"));
            }
        } catch (FileNotFoundException e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        isCacheInited = true;
    }

    /**
     * On premise, any client portal or ZAID already in thread context makes this a client server.
     * Otherwise the answer comes from the "is_client_app" entry of the YAML cache; a missing file
     * or key gives false, and the value must be a YAML boolean because it is cast to Boolean.
     */
    public static boolean isClientServer() {
        if (com.adventnet.iam.internal.Util.isOnPremise() && (IAMUtil.getCurrentClientPortal() != null || getCurrentZAID() != null)) {
            return true;
        }
        if (!isCacheInited) {
            initClientPortalProperties();
        }
        return (clientPropertiesCache != null && clientPropertiesCache.containsKey("is_client_app") && ((Boolean) clientPropertiesCache.get("is_client_app")));
    }

    public static boolean isSharedClientServer() {
        // True when ACCOUNTS_CLIENT_SERVER holds no valid value, meaning no dedicated client
        // server is configured and client portals share this server.
        return !Util.isValid((String) (AccountsConfiguration.ACCOUNTS_CLIENT_SERVER.getValue()));
    }

    public static boolean isClientDomain(boolean isClientPortal, String zaid, String zuid, String domainName, boolean isMandate) {
        if (isClientPortal && Util.isValid(zaid) && Util.isValid(zuid) && Util.isValid(domainName)) {
            String clientDomain = getClientTrustedDomain(zaid);

            if (clientDomain != null && domainName.equals(clientDomain)) {
                return true;
            }

            return isMandate ? false : !AccountsConfiguration.CLIENT_DOMAIN_VALIDATION_ENABLED.toBooleanValue();
        }

        return false;
    }

    /**
     * Returns the account's "custom.domain.name" configuration value, or null when it is absent or
     * the fetch throws ResourceException.
     */
    public static String getClientTrustedDomain(String zaid) {
        try {
            AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, "custom.domain.name").GET();
            if (conf == null) {
                return null;
            }

            return conf.getConfigValue();
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting domain", e);
            return null;
        }
    }

    // Portal Trusted domain validation
    public static void validatePortalTrustedDomain(HttpServletRequest request, AccountsProto.Account.User user, String serviceurl) throws Exception {
        // Takes the ZAID from the user's parent account and the service name from the
        // "servicename" request parameter, then runs the full check.
        validatePortalTrustedDomain(request, user.getParent().getZaid(), request.getParameter("servicename"), serviceurl);
    }

    /**
     * Same check as above when the caller already has the ZAID instead of a user.
     */
    public static void validatePortalTrustedDomainWithZAID(HttpServletRequest request, String zaid, String serviceurl) throws Exception {
        validatePortalTrustedDomain(request, zaid, request.getParameter("servicename"), serviceurl);
    }

    public static void validatePortalTrustedDomain(HttpServletRequest request, String zaid, String servicename, String serviceurl) throws Exception {
        try {
            // A missing service name falls back to "AaaServer" so that service's app configuration
            // decides whether the trusted-domain check is enforced.
            servicename = Util.isValid(servicename) ? servicename : "AaaServer";//Accounts -> servicename to store configurations
            boolean isTrustedDomainEnabled = ("true"
                    .equalsIgnoreCase(AppConfiguration.getConfiguration(servicename, "enable.trusted.domain.check", "true")));
            // Only a service URL is checked; a null serviceurl passes without any lookup.
            if (serviceurl != null) {
                String domain = IAMUtil.getDomain(serviceurl);
                // A service URL on the same host as the request passes without lookups; only a
                // foreign host goes through validateTrustedDomain.
                if (IAMUtil.isValid(domain) && !request.getServerName().equals(domain)) {
                    boolean isTrusted = validateTrustedDomain(zaid, domain, servicename);
                    if (!isTrusted) {
                        // "enable.trusted.domain.check" defaults to "true", so an untrusted host
                        // normally ends the request with invalid_redirect_uri; when disabled it is
                        // only logged.
                        if (isTrustedDomainEnabled) {
                            LOGGER.log(Level.INFO, "Thrown Invalid trusted domain {0}", new Object[] { domain });
                            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_redirect_uri);
                        } else {
                            LOGGER.log(Level.INFO, "Invalid trusted domain {0}.Trusted domain check not enabled for the service {1}",
                                    new Object[] { domain, servicename });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only the OAuthException is rethrown; any other failure, including lookup errors
            // inside validateTrustedDomain, is logged and the request is allowed to continue.
            if (e instanceof OAuthException) {
                throw e;
            }
            LOGGER.log(Level.WARNING, "Exception occured during trusted domain check for client portal");
        }
    }

    /**
     * Tries sources in order and returns true at the first that accepts: global trusted domains,
     * portal trusted domains, the account's verified domains, the portal parent's verified
     * domains, then the service's "clientportal.trusted.domain" regex. A blank domain is rejected
     * at once and nothing accepting gives false.
     */
    public static boolean validateTrustedDomain(String zaid, String domain, String servicename)
            throws NumberFormatException, IAMException {
        if (!IAMUtil.isValid(domain)) {
            return false;
        }

        if (IAMUtil.isTrustedDomain(domain)) {
            return true;
        }

        if (IAMUtil.isPortalTrustedDomain(domain)) {
            return true;
        }

        AccountsProto.Account.Domain[] orgDomains = (AccountsProto.Account.Domain[]) RestProtoUtil.getAllMessages(Accounts.getDomainURI(zaid));
        if (orgDomains != null) {
            for (AccountsProto.Account.Domain orgDomain : orgDomains) {
                // A verified org domain matches exactly (ignoring case) or as a parent:
                // "app.example.com" is accepted for verified "example.com" because it ends with
                // ".example.com", while "badexample.com" is not. Unverified domains never count.
                if ((domain.equalsIgnoreCase(orgDomain.getDomain()) || domain.endsWith("." + orgDomain.getDomain()))
                        && orgDomain.getIsVerified()) {
                    return true;
                }
            }
        }

        // The account's PORTAL_PARENT_ID configuration names a parent portal whose verified
        // domains are also trusted; it may be a ZAAID, which validateAndGetClientAccount maps to
        // its ZAID.
        AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(
                Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.ClientPortalConfiguration.PORTAL_PARENT_ID.getConfigName()));
        if (conf != null) {
            String parentZaid = conf.getConfigValue();
            // A parent that is not a client account yields null and its domains are not consulted.
            AccountsProto.Account account = validateAndGetClientAccount(parentZaid);
            if (account != null) {
                parentZaid = account.getZaid();
                AccountsProto.Account.Domain[] parentOrgDomains = (AccountsProto.Account.Domain[]) RestProtoUtil.getAllMessages(Accounts.getDomainURI(parentZaid));
                if (parentOrgDomains != null) {
                    for (AccountsProto.Account.Domain orgDomain : parentOrgDomains) {
                        if ((domain.equalsIgnoreCase(orgDomain.getDomain())
                                || domain.endsWith("." + orgDomain.getDomain())) && orgDomain.getIsVerified()) {
                            return true;
                        }
                    }
                }
            }
        }

        // Last, the service's own regex is compiled on each call and matched in full against the
        // lowercased domain; it is skipped when servicename is null or the value is blank.
        if (servicename != null) {
            String trustedDomain = AppConfiguration.getInstance(servicename).getValue("clientportal.trusted.domain");
            if (Util.isValid(trustedDomain)) {
                Pattern trustedDomainPatten = Pattern.compile(trustedDomain);
                if (trustedDomainPatten.matcher(domain.toLowerCase()).matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    // For preview functionality
    public static boolean isPreviewRequest(HttpServletRequest request) {
        // Uses the request URI as it was before any forward to the error page, so a preview
        // request that ended on error.jsp is still recognized.
        String requestUri = getActualRequestURI(request);
        String contextPath = getActualContextPath(request);
        // Preview pages live only under "/accounts/p/" and must end with the context path followed
        // by either the preview sign-in or preview forgot-password URI.
        if (requestUri != null && contextPath != null && requestUri.startsWith("/accounts/p/")) {
            if (requestUri.endsWith(contextPath + com.adventnet.iam.internal.Util.AccountsUIURLs.PREVIEW_SIGNIN.getURI())
                    || requestUri.endsWith(
                            contextPath + com.adventnet.iam.internal.Util.AccountsUIURLs.PREVIEW_FORGOT_PASSWORD.getURI())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the ZAID stored for this thread by setCurrentZAID, or null when no portal context
     * was set up.
     */
    public static String getCurrentZAID() {
        return (String) ThreadLocalObjects.getThreadLocal("IAM_CLIENT_ZAID");
    }

    /**
     * Strips the context path and compares prefixes in a fixed order, returning at the first
     * match, so "/accounts/console/add" is tested before the general "/accounts/console/". URIs
     * that match no prefix, or a null request, return null. Most branches need another "/" after
     * the id segment, since substring with an index of -1 throws.
     */
    public static String getZAIDFromURI(HttpServletRequest request) {
        String uri = null;

        if (request != null) {
            String furi = getActualRequestURI(request);
            String contextPath = getActualContextPath(request);

            if (furi != null && contextPath != null) {
                uri = furi.substring(contextPath.length());
            }
        }

        String devZaid = null;
        // The id is the segment right after "/v2/"; for "/accounts/client/v2/12345/token" the
        // remainder is "12345/token" and the id is "12345".
        if (uri != null && (uri.startsWith("/clientoauth/") || uri.startsWith("/accounts/client/v2"))) {
            int startIndex = uri.indexOf("/v2/");
            String surl = (startIndex != -1) ? uri.substring(startIndex + "/v2/".length(), uri.length()) : uri;
            String zaid = surl.substring(0, surl.indexOf('/'));
            return zaid;
        } else if (uri != null && uri.startsWith("/accounts/p/")) {
            int startIndex = uri.indexOf("/accounts/p/");
            String surl = (startIndex != -1) ? uri.substring(startIndex + "/accounts/p/".length(), uri.length()) : uri;
            String zaid = surl.substring(0, surl.indexOf("/"));
            if (zaid.indexOf("-") != -1) {
                String[] zaidParts = zaid.split("-");
                if (zaidParts.length >= 2) {
                    // When the second part is not a known org type, the parts are read in the
                    // other order, "<orgtype>-<id>": "1003-12345" gives id 12345 and org type
                    // 1003.
                    if (AccountsConstants.OrgType.valueOf(IAMUtil.getInt(zaidParts[1]), true, true, true) != null) {
                        zaid = zaidParts[0];
                        setCurrentOrgType(IAMUtil.getInt(zaidParts[1]));
                    }
                    else {
                        zaid = zaidParts[1];
                        setCurrentOrgType(IAMUtil.getInt(zaidParts[0]));
                    }
                }
            }
            return zaid;
        } else if (uri != null && uri.startsWith("/accounts/pfs/")) {
            int startIndex = uri.indexOf("/accounts/pfs/");
            String surl = (startIndex != -1) ? uri.substring(startIndex + "/accounts/pfs/".length(), uri.length()) : uri;
            String zaid = surl.substring(0, surl.indexOf('/'));
            return zaid;
        } else if (uri != null && uri.startsWith("/accounts/op/")) {
            int startIndex = uri.indexOf("/accounts/op/");
            String surl = (startIndex != -1) ? uri.substring(startIndex + "/accounts/op/".length(), uri.length()) : uri;
            String zaid = surl.substring(0, surl.indexOf('/'));
            return zaid;
        } else if (uri != null && uri.startsWith("/accounts/logout")) {
            String zaid = request.getParameter("zaid");
            return zaid;
        }
        //old console for dev zaid
        else if (uri != null && uri.startsWith("/console/user")) {
            String split[] = uri.split("/");
            String zaid = split[3];
            return zaid;
        } else if (uri != null && uri.startsWith("/accounts/console/user")) {
            String split[] = uri.split("/");
            String zaid = split[4];
            return zaid;
        }

        else if (uri != null && uri.startsWith("/console/add")) {
            devZaid = request.getParameter("cportalid");
            return devZaid;
        } else if (uri != null && uri.startsWith("/accounts/console/add")) {
            devZaid = request.getParameter("cportalid");
            return devZaid;
        }

        else if (uri != null && uri.startsWith("/console/")) {
            String split[] = uri.split("/");
            devZaid = split[2];
            return devZaid;
        }

        else if (uri != null && uri.startsWith("/accounts/console/")) {
            String split[] = uri.split("/");
            devZaid = split[3];
            return devZaid;
        } else if (uri != null && (uri.startsWith("/accounts/oauthorize/callback") || uri.matches("/oauthorize"))) {
            String zaid = request.getParameter("portal");
            return zaid;
        } else if (uri != null && uri.startsWith("/profile/client/")) {
            int startIndex = uri.indexOf("/profile/client/");
            String surl = (startIndex != -1) ? uri.substring(startIndex + "/profile/client/".length(), uri.length()) : uri;
            String zaid = surl.substring(0, surl.indexOf("/"));
            if (zaid.indexOf("-") != -1) {
                String[] zaidParts = zaid.split("-");
                if (zaidParts.length >= 2) {
                    if (AccountsConstants.OrgType.valueOf(IAMUtil.getInt(zaidParts[1]), true, true, true) != null) {
                        zaid = zaidParts[0];
                        setCurrentOrgType(IAMUtil.getInt(zaidParts[1]));
                    }
                    else {
                        zaid = zaidParts[1];
                        setCurrentOrgType(IAMUtil.getInt(zaidParts[0]));
                    }
                }
            }
            return zaid;
        } else {
            return null;
        }
    }

    /**
     * Stored per thread; getCurrentZAAID reads it back, and updateClientPortalThreadLocal sets it
     * only when the id given resolves to a ZAID.
     */
    public static void setCurrentZAAID(String zaaid) {
        ThreadLocalObjects.addToThreadLocal("IAM_CLIENT_ZAAID", zaaid);
    }

    public static void setCurrentZAID(String zaid) {
        ThreadLocalObjects.addToThreadLocal("IAM_CLIENT_ZAID", zaid);
    }

    /**
     * Stored as an Integer; getCurrentOrgType unboxes it and uses -1 to mean "not set".
     */
    public static void setCurrentOrgType(int orgType) {
        ThreadLocalObjects.addToThreadLocal("IAM_CLIENT_ORGTYPE", orgType);
    }

    /**
     * Returns -1 when no org type was stored for this thread.
     */
    public static int getCurrentOrgType() {
        Object orgType = ThreadLocalObjects.getThreadLocal("IAM_CLIENT_ORGTYPE");
        if (orgType != null) {
            return (Integer) orgType;
        }
        return -1;
    }

    /**
     * Chooses the first available source: the thread org type (often set while parsing the URI),
     * the "orgtype" parameter, then the org type of the "servicename" parameter. A non-numeric
     * "orgtype" makes Integer.parseInt throw NumberFormatException; "AaaServer" or no source gives
     * -1.
     */
    public static int getOrgTypeFromReq(HttpServletRequest request) {

        int currentOrgType = getCurrentOrgType();
        if (currentOrgType != -1) {
            return currentOrgType;
        } else if (request != null) {
            String orgType = request.getParameter("orgtype");
            if (Util.isValid(orgType)) {
                return Integer.parseInt(orgType);
            } else {
                String serviceName = request.getParameter("servicename");
                if (Util.isValid(serviceName) && !"AaaServer".equalsIgnoreCase(serviceName)) {
                    return ServiceOrgUtil.getTypeFromServiceName(serviceName, true, true);
                }
            }
        }
        return -1;
    }

    /**
     * Forces redirectLogin to recompile the accounts URL pattern from configuration on its next
     * call.
     */
    public static void clearPortalAccountsServerURL() {
        clientPortalAccountsServerURL = null;
    }

    /**
     * Sends the browser to the right sign-in page for the portal. The id falls back to the thread
     * ZAAID, then the thread ZAID, and nothing is sent when neither exists. Console pages on a
     * host that is not the accounts URL go to the root with the page as serviceurl; every other
     * case builds a sign-in URL carrying the original page.
     */
    public static void redirectLogin(HttpServletRequest request, HttpServletResponse response, String zaid, String loginId) {
        if (zaid == null) {
            zaid = getCurrentZAAID() != null ? getCurrentZAAID() : getCurrentZAID();
        }
        if (zaid != null) {
            boolean isAccountsURL = false;
            // Compiled on first use and cached in the static field; changing the configuration
            // needs clearPortalAccountsServerURL to take effect.
            if (clientPortalAccountsServerURL == null) {
                clientPortalAccountsServerURL = Pattern
                        .compile(AccountsConfiguration.getConfiguration("clientportal.accounts.url.pattern", ""));
            }

            String serverName = request.getServerName();
            if (clientPortalAccountsServerURL.matcher(serverName).matches()) {
                isAccountsURL = true;
            }

            String context = request.getContextPath();
            String furi = request.getRequestURI();
            // The request URI must start with the context path, since its length is cut off to get
            // the app-relative path.
            String uri = furi.substring(context.length());
            String queryString = request.getQueryString();
            String sName = request.getParameter("servicename");
            String sLang = request.getParameter("service_language");
            loginId = loginId != null ? loginId : request.getParameter("LOGIN_ID");

            // Legacy sign-in URL; the new sign-in branch below replaces it entirely, dropping the
            // portal and client_portal parameters.
            String url = "/accounts/signin?portal=" + zaid + "&client_portal=true";
            // The sign-in branch runs for blank paths, non-console paths, or any request on an
            // accounts host; only console pages on other hosts skip it.
            if (!IAMUtil.isValid(uri) || !uri.startsWith("/accounts/console/") || isAccountsURL) {
                String newSigninconf = null;
                try {
                    newSigninconf = com.adventnet.iam.internal.Util.clientPortalAPI
                            .getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_NEW_SIGNIN.getConfigName());
                } catch (IAMException e1) {

                    LOGGER.log(Level.WARNING, null, e1);
                }
                try {
                    // The new sign-in page is used on premise, whenever a ZAAID is in thread
                    // context, or when the portal's ENABLE_NEW_SIGNIN configuration is "true";
                    // LOGIN_ID is then the first query parameter.
                    if (com.adventnet.iam.internal.Util.isOnPremise() || getCurrentZAAID() != null
                            || (newSigninconf != null && "true".equals(newSigninconf))) {
                        url = DataHandler.getInstance().getRequestUriPrefix() + "/signin?";
                        if (loginId != null) {
                            url += "LOGIN_ID=" + URLEncoder.encode(loginId, "UTF-8");
                        }
                    } else {
                        // Only the legacy page defaults the service name to "AaaServer" and can
                        // carry hidetitle and the mobile flags; the new page gets servicename only
                        // when the request has one.
                        sName = sName != null ? sName : "AaaServer";
                        if (request.getParameter("hidetitle") != null && "true".equals(request.getParameter("hidetitle"))) {
                            url += "&hidetitle=true";
                        }
                        if (request.getParameter("newmobilepage") != null) {
                            url += "&newmobilepage=true" + "&load_css=false";
                        }
                    }
                    if (sName != null) {
                        url += "&servicename=" + URLEncoder.encode(sName, "UTF-8");
                    }
                    if (sLang != null) {
                        url += "&service_language=" + URLEncoder.encode(sLang, "UTF-8");
                    }

                    String serviceurl = "";
                    if (request.getParameter("hideidp") != null && "true".equals(request.getParameter("hideidp"))) {
                        url += "&hideidp=true";
                    }

                    String paramName = null, paramValue = null;
                    String[] signinParams = { "css_url", "hide_fp", "hide_fs", "hidezoho", "hidegooglesignin",
                            "hidefbconnect", "hidelinkedin", "hideazure", "hideapple", "hide_change", "darkmode",
                            "email_readonly", "orgtype", "load_iframe" };

                    // Each listed presentation parameter present on the request is copied to the
                    // sign-in URL, URL-encoded, and absent ones are left out.
                    for (String aParamName : signinParams) {
                        paramName = aParamName;
                        paramValue = request.getParameter(paramName);
                        if (paramValue != null) {
                            url += "&" + paramName + "=" + URLEncoder.encode(paramValue, "UTF-8");
                        }
                    }

                    // The service URL starts as the app-relative path (a bare "/" is left out) and
                    // becomes absolute only when there is a query string.
                    if (IAMUtil.isValid(uri) && !uri.equals("/")) {
                        serviceurl = uri;
                    }
                    if (IAMUtil.isValid(queryString)) {
                        String serverURL = request.getScheme() + "://" + request.getServerName();

                        if (request.getServerPort() != 80 && request.getServerPort() != 443) {
                            serverURL += ":" + request.getServerPort();
                        }

                        serviceurl = serverURL + request.getContextPath() + serviceurl + "?" + IAMUtil.removeTicket(queryString);
                    }
                    // A forced logout is passed on by adding "&forcelogout=true" to the service
                    // URL, not to the sign-in URL, and only when the request does not already
                    // carry forcelogout=true.
                    if ("true".equalsIgnoreCase(request.getParameter("flogout"))&& !"true".equalsIgnoreCase(request.getParameter("forcelogout"))) {
                    		serviceurl = serviceurl + "&forcelogout=true";
					}

                    if (IAMUtil.isValid(serviceurl)) {
                        url += "&serviceurl=" + ClientUserAPILoginHandler.encode(serviceurl);
                    }
                    try {
                        // When the portal's PORTAL_LOGIN_AGENT_REDIRECTION configuration is
                        // "true", redirectToPortalLogin sends its own URL and the sign-in URL
                        // built above is discarded; a failure here is logged and the normal
                        // redirect follows.
                        boolean isAgentFlowRedirectionEnabled = "true"
                                .equals(com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaid,
                                        AccountsInternalConst.ClientPortalConfiguration.PORTAL_LOGIN_AGENT_REDIRECTION.getConfigName()));
                        if (isAgentFlowRedirectionEnabled) {
                            redirectToPortalLogin(response, zaid, loginId, serviceurl);
                            return;
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "exception while Redirecting to agent flow ", url);
                    }

                    LOGGER.log(Level.FINE, "Redirecting to IAM server for authentication with the url {0}", url);

                    // The context path is prefixed only now, after the agent check, so the agent
                    // URL never carries it.
                    if (Util.isValid(request.getContextPath())) {
                        url = request.getContextPath() + url;
                    }

                    response.sendRedirect(url);
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "exception while Redirecting.. ", url);
                }
            } else {
                // Console pages on a non-accounts host go to the root of the same host with the
                // page's https URL as an unencoded serviceurl.
                String serviceurl = "https://" + request.getServerName() + uri;
                url = "/?serviceurl=" + serviceurl;
                try {
                    response.sendRedirect(url);
                } catch (IOException e) {

                    LOGGER.log(Level.WARNING, "Exception while redirecting", url);
                }

            }
        }

    }

    /**
     * Builds the agent login URL in one of two shapes chosen by
     * "login.agent.redirection.append.serviceurl", defaulting to the plain shape in the else
     * branch.
     */
    public static void redirectToPortalLogin(HttpServletResponse response, String zaid, String loginId, String serviceurl) throws Exception {
        if ("true".equalsIgnoreCase(
                AccountsConfiguration.getConfiguration("login.agent.redirection.append.serviceurl", "false"))) {
            // With serviceurl S, login x and portal z this yields
            // "/__handlecplogin?serviceurl=S__LOGIN_ID__x__PORTAL_ID__z&LOGIN_ID=x&portal_id=z";
            // without a serviceurl it is just "/__handlecplogin?LOGIN_ID=x&portal_id=z".
            StringBuilder agentURL = new StringBuilder("/__handlecplogin?");
            if (Util.isValid(serviceurl)) {
                agentURL.append("serviceurl=").append(ClientUserAPILoginHandler.encode(serviceurl));
            }
            // The plain parameters are collected separately because the markers appended to the
            // serviceurl value must come before them.
            StringBuilder agentURLParams = new StringBuilder();
            if (loginId != null) {
                String encodedLoginId = URLEncoder.encode(loginId, "UTF-8");
                agentURLParams.append("LOGIN_ID=").append(encodedLoginId).append("&");
                if (Util.isValid(serviceurl)) {
                    agentURL.append("__LOGIN_ID__").append(encodedLoginId);
                }
            }
            agentURLParams.append("portal_id=").append(zaid);
            if (Util.isValid(serviceurl)) {
                agentURL.append("__PORTAL_ID__").append(zaid).append("&");
            }
            agentURL.append(agentURLParams);
            response.sendRedirect(agentURL.toString());
        } else {
            // Plain shape: "/__handlecplogin?portal_id=z&serviceurl=S&LOGIN_ID=x", where each
            // later parameter appears only when valid.
            StringBuilder agentURL = new StringBuilder("/__handlecplogin?portal_id=").append(zaid);
            if (Util.isValid(serviceurl)) {
                agentURL.append("&serviceurl=").append(ClientUserAPILoginHandler.encode(serviceurl));
            }

            if (Util.isValid(loginId)) {
                agentURL.append("&LOGIN_ID=").append(URLEncoder.encode(loginId, "UTF-8"));
            }
            response.sendRedirect(agentURL.toString());
        }
    }

    /**
     * True only when the portal's ALLOW_JWT_AUTO_PROVISION_USER configuration equals "true"
     * ignoring case; a missing value or any exception gives false.
     */
    public static boolean isAutoAddUserAllowedByJWT(String zaid) {
        String value;
        try {
            value = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaid,
                    AccountsInternalConst.ClientPortalConfiguration.ALLOW_JWT_AUTO_PROVISION_USER.getConfigName());
            if (value == null || !"true".equalsIgnoreCase(value)) {
                return false;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "exception while Getting conf.. ", e);
            return false;
        }
        return true;
    }

    /**
     * True only when the OAuth client's JWT_USER_CONFIRMATION property equals "true" ignoring
     * case; a missing value or any exception gives false.
     */
    public static boolean isAutoConfirmAllowedByJWT(String zaid, OAuthResourceProto.OAuthAppGroup.OAuthClient oAuthClient) {
        String value;
        try {
            value = OAuth2Util.getClientPropertyValue(oAuthClient,
                    AccountsInternalConst.OAuthClientPropertiesConstants.JWT_USER_CONFIRMATION.getOAuthClientProperty());
            if (value == null || !"true".equalsIgnoreCase(value)) {
                return false;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "exception while Getting conf.. ", e);
            return false;
        }
        return true;
    }

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; used as the entry lifetime of both maps and as
     * the window that sendUserMaxLimitAlarm checks by hand.
     */
    static int ZAIDMAP_VALIDITY = 24 * 60 * 60 * 1000;

    /**
     * Count of over-limit checks per portal key within the current window; sendUserMaxLimitAlarm
     * writes it together with ZAIDVSTIME.
     */
    public static final LRUCacheMap<String, Long> ZAIDVSREQCOUNT = new LRUCacheMap<>(5000, 500, ZAIDMAP_VALIDITY,
            TimeUnit.MILLISECONDS);
    /**
     * Start time of each portal key's current window; an entry older than ZAIDMAP_VALIDITY
     * restarts the count.
     */
    public static final LRUCacheMap<String, Long> ZAIDVSTIME = new LRUCacheMap<>(5000, 500, ZAIDMAP_VALIDITY,
            TimeUnit.MILLISECONDS);

    /**
     * Reads the ALLOWED_NO_DOMAINS policy; a missing policy, a fetch error or a value of -1 falls
     * back to "default.domain.count", which defaults to 30.
     */
    public static int getThresholdForAccountDomain(String zaid) {
        AccountsProto.Account.Policy policy = null;

        try {
            policy = (AccountsProto.Account.Policy) RestProtoUtil.GET(Accounts.getPolicyURI(zaid, OrgPolicy.Policy.ALLOWED_NO_DOMAINS.getName()));
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "exception while getting account domain threshold", e);
        }

        int policyLimit = -1;
        if (policy != null) {
            policyLimit = IAMUtil.getInt(policy.getPolicyValue());
        }

        return policyLimit != -1 ? policyLimit : (IAMUtil.getInt(AccountsConfiguration.getConfiguration("default.domain.count", "30")));
    }

    /**
     * Throws CP121 when a merge pattern is configured and the org type does not match it; with no
     * pattern every org type is allowed.
     */
    public static void checkServiceAuthorisedForPortalMerge(int orgType) throws IAMException {
        Pattern pattern = getPattern(ClientPortalPattern.PORTAL_MERGE_ALLOWED_SERVICES.getConfigName());
        if (pattern != null && !pattern.matcher(String.valueOf(orgType)).matches()) {
            throw new IAMException(IAMException.IAMErrorCode.CP121);
        }
    }

    /**
     * Collects the limits that apply to the portal: the service's "portal.users.max.limit" under
     * the SERVICE level and the account's MAX_USERS policy under the PORTAL level. A level is
     * present only when its value is not -1, so an empty map means neither limit is set; the zaaid
     * argument is not read.
     */
    public static Map<String, Integer> getThresholdForMaxUsers(int orgType, String zaid, String zaaid) {
        Map<String, Integer> thresholdMap = new HashMap<String, Integer>();

        int threshold = -1;
        String appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
        if (IAMUtil.isValid(appName)) {
            String serviceLimit = AppConfiguration.getInstance(appName).getValue("portal.users.max.limit");
            threshold = IAMUtil.getInt(serviceLimit);
        }

        if (threshold != -1) {
            thresholdMap.put(AccountsInternalConst.PortalUserThreshold.SERVICE.getLevel(), threshold);
        }

        AccountsProto.Account.Policy policy = null;

        try {
            policy = (AccountsProto.Account.Policy) RestProtoUtil.GET(Accounts.getPolicyURI(zaid, OrgPolicy.Policy.MAX_USERS.getName()));
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "exception while Getting Policy.. ", e);
        }

        int policyValue = -1;
        if (policy != null) {
            policyValue = IAMUtil.getInt(policy.getPolicyValue());
        }

        if (policyValue != -1) {
            thresholdMap.put(AccountsInternalConst.PortalUserThreshold.PORTAL.getLevel(), policyValue);
        }

        return thresholdMap;
    }

    public static boolean isUserAllowedForMaxUsers(String reqZAID) {
        return isUserAllowedForMaxUsers(reqZAID, ClientPortalUtil.getCurrentZAAID());
    }

    /**
     * Decides whether one more user may be added to the portal, sending an alert when usage is
     * near or over the limit. Portals on the unbound list always pass; then app-account membership
     * is checked, then the user count is compared against up to three limits at 90%, and only if
     * none leaves room does the alert run and the final verdict come from the last limit read.
     */
    public static boolean isUserAllowedForMaxUsers(String reqZAID, String zaaid) {
        // Comma-separated portal ids without trimming; the ZAAID is compared when given, otherwise
        // the ZAID, and an exact match skips every limit.
        String allowedPortals = AccountsConfiguration.getConfiguration("unbound.max.user.limit.portals", null);
        if (IAMUtil.isValid(allowedPortals)) {
            String reqPortal = IAMUtil.isValid(zaaid) ? zaaid : reqZAID;
            for (String portal : allowedPortals.split(",")) {
                if (portal.equals(reqPortal)) {
                    return true;
                }
            }
        }

        // 10000 is the base user ceiling; it rises to 100000 once an app account with a member
        // limit is below that limit.
        long totalUsers = 0, totalMembers = 0;
        long maxUserLimit = 10000;
        boolean isMemAllowed = true;
        String maxMemberLimit = null;

        // An app account's own MAX_USERS configuration caps its members: at or above the limit the
        // user checks are skipped and the request is denied after alerting. Failing to read or
        // count members denies at once.
        if (Util.isValid(zaaid)) {
            try {
                maxMemberLimit = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaaid,
                        AccountsInternalConst.ClientPortalConfiguration.MAX_USERS.getConfigName());
                if (Util.isValid(maxMemberLimit)) {
                    totalMembers = RestProtoUtil
                            .COUNT(Accounts.getAccountMemberURI(reqZAID, zaaid, getCurrentOrgType()));
                    if (totalMembers >= IAMUtil.getLong(maxMemberLimit)) {
                        isMemAllowed = false;
                    } else {
                        maxUserLimit = 100000;
                    }
                }
            } catch (IAMException e) {
                LOGGER.log(Level.SEVERE, "Exception while checking total members count", e);
                return false;
            }
        }

        // The service name from the current request selects which service limit and which alert
        // recipients apply.
        String appName = DataHandler.getInstance().getServiceName(IAMUtil.getCurrentRequest());
        if (isMemAllowed) {
            try {
                totalUsers = RestProtoUtil.COUNT(Accounts.getUserURI(reqZAID));

                // Each stage passes while usage is below 90% of that stage's limit; with the base
                // 10000, up to 8999 users pass here without reading any configuration.
                if (totalUsers < (maxUserLimit * 0.9)) {
                    return true;
                }

                // The service limit replaces the ceiling: 9500 users against
                // "portal.users.max.limit" 20000 is below 18000, so the user is allowed.
                String serviceLimit = AppConfiguration.getInstance(appName).getValue("portal.users.max.limit");
                if (Util.isValid(serviceLimit)) {
                    maxUserLimit = IAMUtil.getLong(serviceLimit);
                    if (totalUsers < (maxUserLimit * 0.9)) {
                        return true;
                    }
                }

                // The account's MAX_USERS policy replaces the ceiling again, so the policy is the
                // last limit tried and the one used for the final verdict when present.
                AccountsProto.Account.Policy policy = (AccountsProto.Account.Policy) RestProtoUtil
                        .GET(Accounts.getPolicyURI(reqZAID, OrgPolicy.Policy.MAX_USERS.getName()));
                if (policy != null) {
                    maxUserLimit = IAMUtil.getLong(policy.getPolicyValue());
                    if (totalUsers < (maxUserLimit * 0.9)) {
                        return true;
                    }
                }

                // When "enable.prev.max.user.check" is on, an app account with a member limit may
                // also pass while the account's total users stay below that member limit.
                if (Util.isValid(zaaid) && Util.isValid(maxMemberLimit) && ("true".equalsIgnoreCase(
                        AccountsConfiguration.getConfiguration("enable.prev.max.user.check", "false")))) {
                    LOGGER.log(Level.WARNING, "Max users conf is checked for portal zaaid {0}", new Object[] { zaaid });
                    if (totalUsers < IAMUtil.getLong(maxMemberLimit)) {
                        return true;
                    }
                }
            } catch (IAMException e) {
                LOGGER.log(Level.SEVERE, "Exception while checking total users count", e);
                return false;
            }
        }

        // The usage is close to or over the limit, so alert the team
        if (AccountsConfiguration.getConfigurationTyped("enable.max.users.alert.new.flow", false)) {
            sendAlertForMaxUser(reqZAID, zaaid, isMemAllowed, appName, totalUsers, maxUserLimit, totalMembers,
                    maxMemberLimit);
        } else {
            sendUserMaxLimitAlarm(reqZAID, zaaid, isMemAllowed, appName, totalUsers, maxUserLimit, totalMembers,
                    maxMemberLimit);
        }

        // Even after an alert the add is allowed while users stay under the last ceiling read; for
        // example 9500 users against 10000 alerts but returns true. A reached member limit always
        // denies.
        if (isMemAllowed && totalUsers < maxUserLimit) {
            return true;
        }
        return false;
    }

    /**
     * Sends at most one alert per portal and level, with a cooldown, and batches portals that
     * reach 95%. State per portal is kept in the shared cache under the portal's max-users hash
     * key, so it holds across servers; any failure, including a zero limit in the division, is
     * logged and swallowed.
     */
    private static void sendAlertForMaxUser(String reqZAID, String zaaid, boolean isMemAllowed, String appName,
            long totalUsers, long maxUserLimit, long totalMembers, String maxMemberLimit) {
        // When the member limit was what denied the request, the alert reports members against the
        // member limit rather than users against the user limit.
        try {
            if (Util.isValid(zaaid) && !isMemAllowed) {
                maxUserLimit = IAMUtil.getLong(maxMemberLimit);
                totalUsers = totalMembers;
            }
            // Integer division truncates: 9049 users of 10000 gives 90 and triggers, while 9100
            // gives 91 and sends nothing.
            int percent = (int) ((totalUsers * 100) / maxUserLimit);

            // For the accounts service itself only 100% or more is reported.
            boolean isAccountsService = "AaaServer".equalsIgnoreCase(appName);
            if (isAccountsService && percent < 100) {
                return;
            }

            // Alerts are sent only at 90, 95 and 100 or more percent
            if (percent == 90 || percent == 95 || percent >= 100) {
                // The cached hash holds percentReached, lastMailSentTime, coolDownPeriod and, at
                // 100% or more, requestCount; an absent hash starts from empty values.
                String portalId = Util.isValid(zaaid) ? zaaid : reqZAID;
                HashMap<String, String> portalMap = (HashMap<String, String>) MemCacheUtil.getMap(MemCacheConstants.CLIENT,
                        MemCacheConstants.getPortalMaxUsersHashKey(portalId));
                if (!IAMUtil.isValid(portalMap)) {
                    portalMap = new HashMap<String, String>();
                }
                // A portal never mailed reads percentReached 0, so any qualifying percent counts
                // as new.
                int percentReached = Integer.parseInt(portalMap.getOrDefault("percentReached", "0"));
                if (percentReached < percent) {//If mail is not sent already for respective percentage parameters or never sent
                    // Portals at 95% are queued in a per-service set and the mail waits until at
                    // least five are queued; a portal reaching 100% or more is taken out of that
                    // set so it is reported alone.
                    if (percent == 95) {
                        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.CLIENT,
                                MemCacheConstants.getPortalMaxUsersListKey(appName), new String[] { portalId });
                        if (MemCacheUtil.getCountInSet(MemCacheConstants.CLIENT,
                                MemCacheConstants.getPortalMaxUsersListKey(appName)) < 5) {
                            return;
                        }
                    } else if ((percent >= 100) && MemCacheUtil.isInSet(MemCacheConstants.CLIENT,
                            MemCacheConstants.getPortalMaxUsersListKey(appName), portalId)) {
                        MemCacheInternalUtil.removeStringFromSet(MemCacheConstants.CLIENT,
                                MemCacheConstants.getPortalMaxUsersListKey(appName), portalId);
                    }
                } else if (percentReached == percent) { //If mail is already sent respective percentage parameters
                    // The same level was already mailed, so a new mail needs the cooldown to have
                    // passed; at 95% a portal already queued is not queued again.
                    long lastMailSentTime = Long.parseLong(portalMap.getOrDefault("lastMailSentTime", "0"));
                    long coolDownPeriod = Long.parseLong(portalMap.getOrDefault("coolDownPeriod", "0"));
                    if (System.currentTimeMillis() - lastMailSentTime > coolDownPeriod) { //If current time is more than coolDownPeriod
                        if (percent == 95) {
                            if (MemCacheUtil.isInSet(MemCacheConstants.CLIENT, MemCacheConstants.getPortalMaxUsersListKey(appName),
                                    portalId)) {
                                return;
                            }
                            MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.CLIENT,
                                    MemCacheConstants.getPortalMaxUsersListKey(appName), new String[] { portalId });
                            if (MemCacheUtil.getCountInSet(MemCacheConstants.CLIENT,
                                    MemCacheConstants.getPortalMaxUsersListKey(appName)) < 5) {
                                return;
                            }
                        }
                    } else { //If current time is less than coolDownPeriod
                        if (percent == 90 || percent == 95) {
                            return;
                        } else {
                            // Within the cooldown at 100% or more, each call adds one to
                            // requestCount; when it reaches 1000 the code falls through and mails
                            // again, and the new state resets the count to 1.
                            int requestCount = Integer.parseInt(portalMap.getOrDefault("requestCount", "0"));
                            if (requestCount < 1000) {
                                portalMap.put("requestCount", (requestCount + 1) + "");
                                MemCacheInternalUtil.putHashMap(MemCacheConstants.CLIENT,
                                        MemCacheConstants.getPortalMaxUsersHashKey(portalId), portalMap);
                                return;
                            }
                        }
                    }
                } else {
                    // percentReached above the current percent means usage has dropped below a
                    // level already reported, so nothing is sent.
                    return;
                }

                Map<String, Map<String, String>> portalIdsDetails = new HashMap<String, Map<String, String>>();
                List<String> portalIdList = new ArrayList<>();
                // At 95% every queued portal is included and the set is cleared, so each batch is
                // mailed once; other levels report only this portal.
                if (percent == 95) {
                    Iterator<String> portalIdSet = MemCacheUtil.getValuesFromSet(MemCacheConstants.CLIENT,
                            MemCacheConstants.getPortalMaxUsersListKey(appName));
                    if (IAMUtil.isValid(portalIdSet)) {
                        while (portalIdSet.hasNext()) {
                            portalIdList.add(portalIdSet.next());
                        }
                        MemCacheInternalUtil.clear(MemCacheConstants.CLIENT, MemCacheConstants.getPortalMaxUsersListKey(appName));
                    }
                } else {
                    portalIdList.add(portalId);
                }

                // Each reported portal gets fresh state with the time, the level and a cooldown of
                // 86,400,000 ms at 90%, 43,200,000 ms at 95% and 7,200,000 ms at 100% or more.
                for (String pId : portalIdList) {
                    portalMap = new HashMap<>();
                    portalMap.put("lastMailSentTime", System.currentTimeMillis() + "");
                    portalMap.put("percentReached", percent + "");
                    if (percent == 90) {
                        portalMap.put("coolDownPeriod", 24 * 60 * 60 * 1000 + "");//24Hrs
                    } else if (percent == 95) {
                        portalMap.put("coolDownPeriod", 12 * 60 * 60 * 1000 + "");//12Hrs
                    } else if (percent >= 100) {
                        portalMap.put("coolDownPeriod", 2 * 60 * 60 * 1000 + "");//2Hrs
                        portalMap.put("requestCount", "1");
                    }
                    MemCacheInternalUtil.putHashMap(MemCacheConstants.CLIENT, MemCacheConstants.getPortalMaxUsersHashKey(pId),
                            portalMap);
                    Map<String, String> portalDetails = new HashMap<String, String>();
                    String adminEmail = "Unknown";
                    // The portal id may be a ZAAID or a ZAID; when it does not map to a ZAID it is
                    // used as the ZAID itself.
                    String zaidfromPortalId = RestProtoUtil.getZAIDFromZAAID(pId);
                    if (!Util.isValid(zaidfromPortalId)) {
                        zaidfromPortalId = pId;
                    }
                    AccountsProto.Account account = Accounts.getAccountURI(zaidfromPortalId).GET();
                    if (IAMUtil.isValid(account.getCreatedBy())) {
                        String adminZaid = RestProtoUtil.getZAIDFromZUID(account.getCreatedBy());
                        adminEmail = (adminZaid != null) ? Accounts
                                .getUserEmailURI(adminZaid, account.getCreatedBy()).GET().getEmailId() : adminEmail;
                    }

                    // The admin email is the creator's email looked up through the creator's ZAID,
                    // and stays "Unknown" when either is missing.
                    portalDetails.put("adminEmail", adminEmail);
                    String portalName = "Unknown";
                    // A ZAAID is named by its app account display name, a plain ZAID by its org
                    // display name; "Unknown" remains otherwise.
                    if (!pId.equals(zaidfromPortalId)) {
                        AccountsProto.Account.AppAccount appaccount = Accounts.getAppAccountURI(zaidfromPortalId, pId).GET();
                        if (IAMUtil.isValid(appaccount) && Util.isValid(appaccount.getDisplayName())) {
                            portalName = appaccount.getDisplayName();
                        }
                    } else {
                        Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(Long.parseLong(zaidfromPortalId));
                        if (IAMUtil.isValid(org)) {
                            portalName = org.getDisplayName();
                        }
                    }
                    portalDetails.put("portalName", portalName);
                    portalIdsDetails.put(pId, portalDetails);
                }
                if (IAMUtil.isValid(portalIdsDetails) && !portalIdsDetails.isEmpty()) {
                    Map<String, Object> rootMap = new HashMap<>();
                    rootMap.put("percent", percent);
                    rootMap.put("serviceName", appName);
                    rootMap.put("portalId", portalIdsDetails);

                    // FreeMarker template rendered through TemplateLoader; it lists one table row
                    // per reported portal from the portalId map.
                    String tpl = "<p>Hi Team,</p>" + "<p>Current users count of the following portal has reached "
                            + "<strong>${percent}%</strong> of the maximum limit."
                            + "<#if percent lt 100> Once the maximum limit is reached, further sign-up requests will fail."
                            + "<#else> Users can no longer sign up now.</#if>"
                            + "</p><table cellspacing=\"10\" cellpadding=\"5\"><tr><td><strong>ServiceName</strong> </td><td>${serviceName} "
                            + "</td></tr><tr><td><b>PortalID</b></td><td><b>PortalName</td><td><b>AdminEmail</td><td></tr>"
                            + "<#list portalId as key,value><tr class=\"tableBody\"><td>${key}</td> "
                            + "<td>${value[\"portalName\"]}</td><td>${value[\"adminEmail\"]}</td></tr></#list></table>"
                            + "Regards,<br>Example Accounts Team <br></p>";

                    String message = TemplateLoader.loadString("MaxuserAlarm", tpl,
                            Util.getDefaultLanguage(), rootMap);
                    // The service's ALERT_PICKER overrides the global one; the global address is
                    // copied only for a non-accounts service with a different picker, so the same
                    // address is not sent twice.
                    String iamAlertPicker = (String) AccountsConfiguration.ALERT_PICKER.getValue();
                    String alertPicker = AppConfiguration.getConfiguration(appName,
                            AccountsConfiguration.ALERT_PICKER.getConfigName(), iamAlertPicker);
                    String subject = "Current total users reached " + percent
                            + "% of maximum limit for Service " + appName;
                    String cc = (!isAccountsService && !iamAlertPicker.equalsIgnoreCase(alertPicker)) ? iamAlertPicker
                            : null;
                    String from = (String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue();
                    SendMail.sendMAIL(from, alertPicker, cc, from, subject, message);
                } else {
                    LOGGER.log(Level.WARNING, "Alert mail not sent for max users");
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while sending notification email", e);
        }
    }

    /**
     * Older alarm used when "enable.max.users.alert.new.flow" is off; it counts calls in this
     * server's memory only and mails on every thousandth call in a day. Failures are logged and
     * swallowed.
     */
    private static void sendUserMaxLimitAlarm(String reqZAID, String zaaid, boolean isMemAllowed, String appName,
            long totalUsers, long maxUserLimit, long totalMembers, String maxMemberLimit) {
        try {
            if (Util.isValid(zaaid) && !isMemAllowed) {
                maxUserLimit = IAMUtil.getLong(maxMemberLimit);
                totalUsers = totalMembers;
            }
            // Integer division: 9500 users of 10000 gives 95; only values of 100 or more are
            // reported for the accounts service.
            long percent = (totalUsers * 100) / maxUserLimit;

            boolean isAccountsService = "AaaServer".equalsIgnoreCase(appName);
            if (isAccountsService && percent < 100) {
                return;
            }

            long count = 0L;
            long timeOfRequestOrigin = System.currentTimeMillis();
            boolean makeentry = true;
            // Counting is per ZAID while members are allowed and per ZAAID when the member limit
            // was hit, so both limits keep separate counters.
            String cacheKey = isMemAllowed ? reqZAID : zaaid;
            // A window older than one day restarts from zero; a live window resumes its count and
            // keeps its original start time.
            if (ZAIDVSREQCOUNT.containsKey(cacheKey)) {
                if (System.currentTimeMillis() - ZAIDVSTIME.get(cacheKey) > ZAIDMAP_VALIDITY) {
                    ZAIDVSREQCOUNT.remove(cacheKey);
                    ZAIDVSTIME.remove(cacheKey);
                } else {
                    timeOfRequestOrigin = ZAIDVSTIME.get(cacheKey);
                    count = ZAIDVSREQCOUNT.get(cacheKey);
                    makeentry = false;
                }
            }
            if (makeentry) {
                ZAIDVSTIME.put(cacheKey, timeOfRequestOrigin);
            }

            // The stored value is incremented before the check below, which tests the value as it
            // was before this call.
            ZAIDVSREQCOUNT.put(cacheKey, (count + 1));
            // Mails when the previous count is a multiple of 1000: the first call (0), the 1001st
            // (1000) and so on, with calls in between silent.
            if (count % 1000 == 0) {
                AccountsProto.Account account = Accounts.getAccountURI(reqZAID).GET();
                String adminEmail = "Unknown";
                if (IAMUtil.isValid(account.getCreatedBy())) {
                    String adminZaid = RestProtoUtil.getZAIDFromZUID(account.getCreatedBy());
                    adminEmail = (adminZaid != null) ? Accounts
                            .getUserEmailURI(adminZaid, account.getCreatedBy()).GET().getEmailId() : adminEmail;
                }
                String portalId = Util.isValid(zaaid) ? zaaid : reqZAID;
                Map<String, Object> rootMap = new HashMap<>();
                rootMap.put("serviceName", appName);
                rootMap.put("portalID", portalId);
                // The portal name comes from the thread's portal context via getAppDisplayName,
                // not from reqZAID.
                rootMap.put("portalName", getAppDisplayName());
                rootMap.put("count", count);
                rootMap.put("timeOfRequestOrigin", new Date(timeOfRequestOrigin).toString());
                rootMap.put("percent", percent);
                rootMap.put("totalUsers", totalUsers);
                rootMap.put("maxLimit", maxUserLimit);
                rootMap.put("adminEmail", adminEmail);

                String tpl = "<p>Hi Team,</p>" + "<p>Current users count of the following portal has reached "
                        + "<strong>${percent}%</strong> of the maximum limit."
                        + "<#if percent lt 100> Once the maximum limit is reached, further sign-up requests will fail."
                        + "<#else> Users can no longer sign up now.</#if>"
                        + "</p><ul><li><strong>Service Name:</strong> ${serviceName}</li>"
                        + "<li><strong>Portal ID:</strong> ${portalID}</li>"
                        + "<li><strong>Portal Name:</strong> ${portalName}</li>"
                        + "<li><strong>Portal admin:</strong> ${adminEmail}</li>"
                        + "<li><strong>Current users count vs Max limit:</strong> ${totalUsers} / ${maxLimit}</li></ul>"
                        + "<p>Regards,<br>Example Accounts Team</p>";

                String message = TemplateLoader.loadString("MaxuserAlarm", tpl,
                        Util.getDefaultLanguage(), rootMap);
                String iamAlertPicker = (String) AccountsConfiguration.ALERT_PICKER.getValue();
                String alertPicker = AppConfiguration.getConfiguration(appName,
                        AccountsConfiguration.ALERT_PICKER.getConfigName(), iamAlertPicker);
                String subject = "Current total users reached " + percent
                        + "% of maximum limit for portal " + portalId;
                String cc = (!isAccountsService && !iamAlertPicker.equalsIgnoreCase(alertPicker)) ? iamAlertPicker
                        : null;
                String from = (String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue();
                SendMail.sendMAIL(from, alertPicker, cc, from, subject, message);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while sending notification email", e);
        }
    }

    /**
     * True only for accounts whose type is CLIENT; a ZAAID is mapped to its ZAID first, and a
     * blank id or a failed fetch gives false.
     */
    public static boolean isClientAccount(String zaid) {
        try {
            if (!IAMUtil.isValid(zaid)) {
                return false;
            }
            String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
            if (Util.isValid(clientZaid)) {
                zaid = clientZaid;
            }
            AccountsProto.Account acc = Accounts.getAccountURI(zaid).GET();
            if (acc == null || !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(acc.getAccountType())) {
                return false;
            }

            return true;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while verifing client account", e);
            return false;
        }
    }

    /**
     * Same check as isClientAccount but returns the account itself, or null when the id is blank,
     * not a client account, or the fetch fails.
     */
    public static AccountsProto.Account validateAndGetClientAccount(String zaaid) {
        try {
            if (!Util.isValid(zaaid)) {
                return null;
            }

            String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
            if (!Util.isValid(zaid)) {
                zaid = zaaid;
            }

            AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
            if (account == null
                    || !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
                return null;
            }
            return account;
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while verifying client account", e);
            return null;
        }
    }

    /**
     * Validates with checkIsEnabled set, so disabled accounts and app accounts are rejected.
     */
    public static Map<String, Object> validateIAM2APIPortal(int orgType, String portalId) throws IAMException {
        return validateIAM2APIPortal(orgType, portalId, true);
    }

    /**
     * Validates a portal id passed to an API and returns the account, whether it is a ZAAID, and
     * the app account when it is. The id must resolve to a CLIENT account (O101) that is enabled
     * when checkIsEnabled is set (O123).
     */
    public static Map<String, Object> validateIAM2APIPortal(int orgType, String portalId, boolean checkIsEnabled)
            throws IAMException {
        if (!IAMUtil.isValid(portalId)) {
            throw new IAMException(IAMException.IAMErrorCode.CP102);
        }

        // An id that maps to a ZAID is a ZAAID; otherwise it is taken to be the ZAID itself and no
        // app account is looked up.
        boolean isZaaidModel = true;

        String zaid = RestProtoUtil.getZAIDFromZAAID(portalId);
        if (!Util.isValid(zaid)) {
            isZaaidModel = false;
            zaid = portalId;
        }

        AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));

        if (account == null
                || !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }

        if (checkIsEnabled && !account.getIsEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.O123);
        }

        AppAccount appaccount = null;

        boolean isAPIWithoutType = false;
        // The "APIWithoutType" flag is cleared as soon as it is read, so it affects only this one
        // validation on the thread.
        if (ThreadLocalObjects.getThreadLocal("APIWithoutType") != null) {
            isAPIWithoutType = (Boolean) ThreadLocalObjects.getThreadLocal("APIWithoutType");
            ThreadLocalObjects.addToThreadLocal("APIWithoutType", null);
        }

        // Without that flag the org type must convert to a parent org type (AA115), and in the
        // ZAAID model the app account must exist (AA103), not be closed (AA129) and, when checked,
        // be enabled (AA111).
        if (!isAPIWithoutType) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);

            if (orgOrgType == -1) {
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            }

            if (isZaaidModel) {
                appaccount = IAMProxy._getIAMInstance().getAppAccountVOAPI(portalId)
                        .getAppAccount(orgType, Long.parseLong(portalId));

                if (appaccount == null) {
                    throw new IAMException(IAMException.IAMErrorCode.AA103);
                }
                if (appaccount.isClosed()) {
                    throw new IAMException(IAMException.IAMErrorCode.AA129);
                }
                if (checkIsEnabled && !appaccount.isEnabled()) {
                    throw new IAMException(IAMException.IAMErrorCode.AA111);
                }
            }
        }

        Map<String, Object> validatedInputMap = new HashMap<>();
        validatedInputMap.put("account", account);
        validatedInputMap.put("isZaaidModel", isZaaidModel);
        // "appAccount" is present only in the ZAAID model, and its value is null when the
        // APIWithoutType flag skipped the lookup.
        if (isZaaidModel)
            validatedInputMap.put("appAccount", appaccount);

        return validatedInputMap;
    }

    /**
     * Returns the thread ZAID when the given portal id equals the thread ZAAID or ZAID; a mismatch
     * is logged and the id is mapped again through getPortalZaid.
     */
    public static String validateAndGetZaidFromThreadLocal(String portalId) throws IAMException {
        String zaid = getCurrentZAID();
        String zaaid = getCurrentZAAID();
        if (zaid != null && ((zaaid != null && zaaid.equals(portalId)) || (zaid.equals(portalId)))) {
            return zaid;
        }
        String serviceName = com.adventnet.iam.internal.Util.getCurrentService() != null
                ? com.adventnet.iam.internal.Util.getCurrentService().getServiceName()
                : null;
        LOGGER.log(Level.INFO, "Mismatch Current Zaaid - {0} , Passed Zaaid - {1} , ServiceName - {2}",
                new Object[] { zaaid, portalId, serviceName });
        return getPortalZaid(portalId);
    }

    /**
     * Finds a portal user from "<isd>-<number>" or an email address; the ZAID must be a client
     * account. An identity that is neither a valid phone number nor an email gives null.
     */
    public static AccountsProto.Account.User getUserByEmailOrPhoneNumber(String zaid, String identity)
            throws Exception {
        AccountsProto.Account.User user = null;
        if (!isClientAccount(zaid)) {
            throw new Exception("NOT A VALID ZAID");
        } else {
            // A phone identity must have exactly one dash: "91-5550100" splits into ISD "91",
            // mapped to a country code, and number "5550100", and the user is found by both.
            if (Util.isValidPhoneNumber(identity)) {
                String[] split = identity.split("-");
                if (split.length != 2) {
                    throw new Exception("ENTER PHONE NUMBER WITH ISDCODE (LIKE ISDCODE-PHONENUMBER)");
                }

                String countryCode = SMSUtil.getCountryCode(split[0]);
                if (!Util.isValid(countryCode)) {
                    throw new Exception("INVALID ISD CODE");
                }
                identity = split[1];
                user = Accounts.getUserURI(zaid)
                        .getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE, identity).and(
                                new Criteria(Accounts.RESOURCE.USERMOBILE.COUNTRY_CODE, countryCode)))
                        .build().GET();
            }
            // After the phone branch the identity holds only the number, so the email lookup runs
            // only for identities that were email addresses.
            if (Util.isValidEmailId(identity)) {
                user = Accounts.getUserURI(zaid).getQueryString()
                        .setCriteria(
                                new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, identity))
                        .build().GET();
            }
        }
        return user;
    }

    /**
     * Throws U104 when no user matches; otherwise returns the user's tokens of type authtoken with
     * their scope and detail sub-resources.
     */
    public static AccountsProto.Account.User.AuthToken[] getClientPortalUserAuthtokens(String zaid, String identifier) throws Exception {
        final AccountsProto.Account.User user = getUserByEmailOrPhoneNumber(zaid, identifier);
        AccountsProto.Account.User.AuthToken[] authtokens = null;
        if (user != null) {
            authtokens = (AccountsProto.Account.User.AuthToken[]) Accounts.getAuthTokenURI(zaid, user.getZuid())
                    .getQueryString()
                    .setCriteria(new Criteria(
                            Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE,
                            AccountsConstants.TokenType.authtoken.dbValue()))
                    .addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table())
                    .addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table())
                    .build().GETS();
        } else {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        return authtokens;
    }

    /**
     * With isOne false every token of the user in the portal is deleted. With isOne true the token
     * itself names its location: it must have three dot-separated parts, the first two used as the
     * portal and user ids of the URI, so the portalId and userId arguments are not used. Failures
     * return false.
     */
    public static boolean deleteClientPortalAuthtokens(String portalId, String userId, boolean isOne,
            String authtoken) {
        try {
            if (!isOne) {
                return Accounts.getAuthTokenURI(portalId, userId).DELETE();
            } else {
                if (!Util.isValid(authtoken)) {
                    return false;
                }
                final String[] authtokenSplit = authtoken.split("\\.");
                if (authtokenSplit.length != 3) {
                    return false;
                }
                return Accounts
                        .getAuthTokenURI(authtokenSplit[0], authtokenSplit[1], authtoken)
                        .DELETE();
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while deleting token", e);
            return false;
        }
    }

    /**
     * Lists, per OAuth client, how many refresh tokens and API tokens an identity holds in the
     * portal, as {"is_user", "tokenDetails": [...]}, or returns {"error": message}. The identity
     * is first looked up as an email or phone user; failing that, a numeric value is used directly
     * as the id to count for.
     */
    public static JSONObject getClientPortalOAuthTokens(String zaid, String userNameOrAppAccountIdOrPhoneNo)
            throws JSONException, Exception {
        JSONObject tokenTypeToTokenList = new JSONObject();
        JSONArray clientList = null;
        try {
            AccountsProto.Account.User user = null;
            try {
                user = ClientPortalUtil.getUserByEmailOrPhoneNumber(zaid,
                        userNameOrAppAccountIdOrPhoneNo);
            } catch (Exception e) {
                // Errors from the user lookup, such as a non-client ZAID or a bad ISD code, are
                // reported in the JSON instead of thrown.
                return tokenTypeToTokenList.put("error", e.getMessage());
            }
            String zid = "-1";
            boolean is_user = false;
            if (user != null) {
                zid = user.getZuid();
                is_user = true;
            } else {
                // A numeric identifier such as an app account id is counted as is; anything else
                // is "INVALID USER".
                try {
                    zid = "" + (Long.parseLong(userNameOrAppAccountIdOrPhoneNo));
                } catch (NumberFormatException e) {
                    return tokenTypeToTokenList.put("error", "INVALID USER");
                }
            }
            tokenTypeToTokenList.put("is_user", is_user);
            clientList = new JSONArray();
            if (zid != "-1") {
                // Finds the clients holding refresh tokens for this id, then counts that id's
                // refresh tokens per client; each entry is marked with the OAUTH scope type.
                Criteria crtUser = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zid);
                OAuthResourceProto.OAuthAppGroup.OAuthClient[] refTokenClients = OAuthResource.getOAuthClientURI(zaid, "_@DOUBLE_SLASH@")
                        .getQueryString().setCriteria(crtUser).build().GETS();
                if (refTokenClients != null && refTokenClients.length > 0) {
                    for (OAuthResourceProto.OAuthAppGroup.OAuthClient refClient : refTokenClients) {
                        JSONObject refTokenObj = new JSONObject();
                        refTokenObj.put("clientId", refClient.getClientId());
                        refTokenObj.put("clientType", AccountsInternalConst.OAuthConstants.OAuthClientType
                                .getClienType(refClient.getClientType()).name());
                        refTokenObj.put("clientName", refClient.getClientName());
                        refTokenObj.put("token_type", AccountsInternalConst.ScopeType.OAUTH.name());
                        refTokenObj.put("count", OAuthResource.getOAuthRefreshTokenURI(zaid, refClient.getClientId())
                                .getQueryString()
                                .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zid))
                                .build().COUNT());
                        clientList.put(refTokenObj);
                    }
                }
                // Repeats the same listing for API tokens, marking each entry with the APIKEY
                // type, so a client holding both kinds appears twice.
                crtUser = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zid);
                OAuthResourceProto.OAuthAppGroup.OAuthClient[] apiClients = OAuthResource.getOAuthClientURI(zaid, "_@DOUBLE_SLASH@").getQueryString()
                        .setCriteria(crtUser).build().GETS();
                if (apiClients != null && apiClients.length > 0) {
                    for (OAuthResourceProto.OAuthAppGroup.OAuthClient apiClient : apiClients) {
                        JSONObject clientDetails = new JSONObject();
                        clientDetails.put("clientId", apiClient.getClientId());
                        clientDetails.put("clientName", apiClient.getClientName());
                        clientDetails.put("token_type", AccountsInternalConst.ScopeType.APIKEY.name());
                        clientDetails.put("clientType",
                                AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(apiClient.getClientType()).name());
                        clientDetails.put("count", OAuthResource.getOAuthApiTokenURI(zaid, apiClient.getClientId())
                                .getQueryString()
                                .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zid)).build()
                                .COUNT());
                        clientList.put(clientDetails);
                    }
                }
                return tokenTypeToTokenList.put("tokenDetails", clientList);
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting authtokens", e);
            return new JSONObject().put("error", e.getMessage());
        }
        return tokenTypeToTokenList.put("error", "INVALID USER");
    }

    /**
     * Deletes one user's tokens for one client; all three arguments must be valid. The client id
     * must have exactly two dot-separated parts whose first is a client account, and that part is
     * used as the portal of the URI.
     */
    public static boolean deleteOAuthTokens(String clientId, String clientType, String zid) {
        try {

            if (!Util.isValid(clientId) || !Util.isValid(zid) || !Util.isValid(clientType)) {
                return false;
            }

            final String[] clientportalSplit = clientId.split("\\.");
            if (clientportalSplit.length != 2 || !ClientPortalUtil.isClientAccount(clientportalSplit[0])) {
                return false;
            }

            // "OAUTH" deletes refresh tokens and "APIKEY" deletes API tokens for the user; any
            // other type returns false without deleting.
            if (clientType.equals("OAUTH")) {
                return OAuthResource.getOAuthRefreshTokenURI(clientportalSplit[0], clientId).getQueryString()
                        .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zid)).build()
                        .DELETE();
            } else {
                if (!clientType.equals("APIKEY")) {
                    return false;
                }
            }

            return OAuthResource.getOAuthApiTokenURI(clientportalSplit[0], clientId).getQueryString()
                    .setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zid)).build()
                    .DELETE();
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting the tokens", e);
            return false;
        }

    }

    /**
     * Returns true when any granted scope id equals the requested ISC scope or its parent. A
     * non-empty list that matches neither throws, as does any lookup error, and both surface as
     * IAMException Z101; an empty list or an unknown scope returns false.
     */
    public static boolean validateAuthTokenScope(String serviceName, final List<Integer> iscScopeIdList, String requestedISCScopeName) throws IAMException {
        try {
            if ((iscScopeIdList != null) && (iscScopeIdList.size() > 0)) {
                final ISCScope scope = CSPersistenceAPIImpl.getISCScope(ProtoUtil.getServiceId(serviceName), requestedISCScopeName, false);
                if (scope != null) {
                    for (final Integer scopeID : iscScopeIdList) {
                        if ((scopeID.intValue() == scope.scopeID) || (scopeID.intValue() == scope.parentScopeID)) {
                            return true;
                        }
                    }
                    throw new IAMSecurityException("ISCSCOPE_MISMATCH");
                }
            }
        } catch (final Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
        return false;
    }

    /**
     * Returns the portal's own copy of an OAuth client, creating it from the template client on
     * first use, and rewrites params so later steps use the copy. The copy is found by CLIENT_NAME
     * equal to the template's client id, so that name is what links the two.
     */
    public static OAuthResourceProto.OAuthAppGroup.OAuthClient createOrGetDefaultOAuthClient(String zaid, OAuthParams params)
            throws ResourceException {
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuthResource.getOAuthClientURI(zaid).getQueryString().setCriteria(
                new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_NAME, params.getClientId())).build()
                .GET();
        if (client == null) {
            // The template client is read from the group that owns its client id; when it does not
            // exist, null is returned and params are left unchanged.
            OAuthResourceProto.OAuthAppGroup.OAuthClient sklClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(
                    OAuth2Util.getOAuthGroupForClientID(params.getClientId()), params.getClientId(), false);
            if (sklClient != null) {
                OAuthResourceProto.OAuthAppGroup appGrp = (OAuthResourceProto.OAuthAppGroup) RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(zaid));
                // The portal's app group, keyed by the ZAID, is created on demand before the
                // client is added under it.
                if (appGrp == null) {
                    RestProtoUtil.POSTonPUT(
                            OAuthResource.getOAuthAppGroupURI(zaid), OAuthResourceProto.OAuthAppGroup
                                    .newBuilder().setOauthAppGroupId(zaid).setOauthAppGroupName(zaid).setDescription(zaid).build());
                }
                // The copy keeps the template's settings but belongs to this ZAID, with the client
                // ZID and DC details cleared.
                client = OAuthResourceProto.OAuthAppGroup.OAuthClient
                        .newBuilder().mergeFrom(sklClient).setZid(zaid).clearClientZid().clearOAuthDcDetails()
                        .build();
                OAuthResource.OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(zaid);
                URI nuri = RestProtoUtil.POST(oAuthuri, client);
                String clientID = nuri.getResourceInstance();
                client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(zaid, clientID, false);
            }
        } else {
            // An existing copy is fetched again through the internal API so both paths return the
            // same complete form.
            client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(zaid, client.getClientId(),
                    false);
        }

        // The original client id moves to parentClientId and the portal copy's id replaces it, so
        // callers reading params afterwards see the portal client.
        if (client != null) {
            params.setParentClientId(params.getClientId());
            params.setClientId(client.getClientId());
        }
        return client;
    }

    /**
     * Returns the account only when its type is CLIENT, enforced by the query criteria; a blank
     * id, a non-client account or a fetch error returns null.
     */
    public static AccountsProto.Account getClientAccount(String zaid) {
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        try {
            AccountsProto.Account acc = Accounts.getAccountURI(zaid).getQueryString().setCriteria(
                    new Criteria(Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE, AccountsConstants.AccountType.CLIENT.name()))
                    .build().GET();
            return acc;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while verifing client account", e);
            return null;
        }
    }

    /**
     * Returns the ZAAID stored for this thread by setCurrentZAAID, or null when the portal is a
     * plain ZAID or no context was set.
     */
    public static String getCurrentZAAID() {
        return (String) ThreadLocalObjects.getThreadLocal("IAM_CLIENT_ZAAID");
    }

    /**
     * Sends an OTP mail from the template message and user data; the mail is tagged with the
     * thread's ZAID and ZAAID, so portal context must already be set.
     */
    public static boolean sendOTPVerification(String appName, User user, String email, String code, SendMail.MailType mailtype,
            TemplateMessageProto.TemplateMessage templateMessage) throws IAMException {
        JSONObject json = new JSONObject();
        initMailDataJson(json, templateMessage);
        String firstName = user.getFirstName(true);
        // The support email comes from DataHandler with a null org, so the current portal context
        // decides it.
        String supportEmailID = ClientPortalDataHandler.getInstance().getOrgContactSupportEmail(null);
        json.put(MailUtil.MailConstants.FIRST_NAME.toString(), firstName);
        json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
        json.put(MailUtil.MailConstants.VERIFICATION_CODE.toString(), code);
        json.put("OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
        json.put("SUPPORT_EMAIL_ID", supportEmailID);
        String userlanguage = user.getLanguage() != null ? user.getLanguage() : Util.getDefaultLanguage();
        DateFormat df = com.adventnet.iam.internal.Util.getUserDateFormatWithTime(user, userlanguage);
        // The validity time is now plus TMP_TOKEN_VALIDTY minutes: 15 gives 15 * 60 * 1000 =
        // 900,000 ms, formatted in the user's date format and language.
        json.put("VALIDITY_TIME", df.format(new Date(System.currentTimeMillis()
                + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue()) * 60 * 1000)));
        SendMail sendMail = SendMail.getNewInstance(mailtype, email, AccountsConstants.AccountType.CLIENT,
                json);
        sendMail.setIsClientPortalMail(true);
        sendMail.setZaid(ClientPortalUtil.getCurrentZAID());
        sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
        sendMail.setAppName(appName);
        sendMail.setLanguage(userlanguage);
        sendMail.sendOperationMail();
        return true;
    }

    /**
     * Sends a portal invitation mail carrying a confirmation digest and records the invitation,
     * plus per-app-account details when an org type and ZAAID are given. Every failure is logged
     * and swallowed, so callers cannot tell whether the mail went out.
     */
    public static void sendInvitationMail(String emailId, String zaid, String zuid, String appName,
            TemplateMessageProto.TemplateMessage tm, int orgType, String zaaid, String zarid, JSONObject argsData) {
        try {
            JSONObject params = new JSONObject();
            initMailDataJson(params, tm);
            params.put(MailUtil.MailConstants.EMAIL_ID.toString(), emailId);
            params.put(MailUtil.MailConstants.ACCOUNT_NAME.toString(), getAppDisplayName());
            // With a ZUID, the user's name fields come from the user record, ordered by country
            // through IAMAgentUserUtil.
            if (Util.isValid(zuid)) {
                AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
                if (user != null) {
                    params.put(MailUtil.MailConstants.FIRST_NAME.toString(),
                            IAMAgentUserUtil.getCountryBasedFirstName(user.getFirstName(), user.getLastName(),
                                    user.getCountryCode()));
                    params.put(MailUtil.MailConstants.LAST_NAME.toString(), IAMAgentUserUtil.getCountryBasedLastName(
                            user.getFirstName(), user.getLastName(), user.getCountryCode()));
                    params.put("DISPLAY_NAME", user.getDisplayName());
                }
            }

            // argsData is created when null and is written to; a caller's object gains these keys.
            if (argsData == null) {
                argsData = new JSONObject();
            }
            appName = Util.isValid(appName) ? appName : "AaaServer";
            argsData.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailId);
            argsData.put(AccountsConstants.DigestParams.ZAID.dbValue(), zaid);
            if (Util.isValid(zuid)) {
                argsData.put(AccountsConstants.DigestParams.ZUID.dbValue(), zuid);
            }
            argsData.put(AccountsConstants.DigestParams.APP_NAME.dbValue(), appName);
            argsData.put(AccountsConstants.DigestParams.ORG_TYPE.dbValue(), orgType);
            // The digest's zid is the ZAAID when given and the ZAID otherwise, while its zid type
            // stays "account" in both cases.
            String zidType = "account";
            String zid = zaid;
            if (Util.isValid(zaaid)) {
                argsData.put(AccountsConstants.DigestParams.ZAAID.dbValue(), zaaid);
                zid = zaaid;
            }
            if (Util.isValid(zarid)) {
                argsData.put(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue(), zarid);
            }
            argsData.put("Generated_Time", System.currentTimeMillis());

            // Confirmation days come from the INVITE_CONFIRM_DAYS configuration of the ZAAID or
            // ZAID and fall back to CONFIRMATION_PERIOD.
            String confValue = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zid,
                    AccountsInternalConst.ClientPortalConfiguration.INVITE_CONFIRM_DAYS.getConfigName());
            int confirmDays = Util.isValid(confValue) ? Integer.parseInt(confValue)
                    : AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue();

            // 24L makes the product long: 7 days gives 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms
            // after now.
            long resetPeriodinMilliseconds = System.currentTimeMillis() + confirmDays * 24L * 60 * 60 * 1000;

            AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(zid).setExpiryTime(resetPeriodinMilliseconds)
                    .setArgsData(argsData.toString()).setZidType(zidType).setEmailId(emailId).setAppName(appName)
                    .setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());

            // A service URL from the template message becomes the digest's service URL and, below,
            // the invitation's accept URL.
            if (params.has("service_url")) {
                digestBuilder.setServiceUrl(params.getString("service_url"));
            }

            SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.INVITE_PORTAL_ACCOUNT, emailId,
                    AccountsConstants.AccountType.CLIENT, params);
            sendMail.setZaid(zaid).setAppName(appName).setDigestBuilder(digestBuilder).setIsClientPortalMail(true);
            if (IAMUtil.isValid(zaaid)) {
                sendMail.setZaaid(zaaid);
            }
            sendMail.sendOperationMail();

            // Email-update invitations only send the mail; no invitation record is written.
            if (!argsData.optBoolean("IS_EMAIL_UPDATE")) {
                RestProtoUtil.POSTonPUT(Accounts.getInvitationURI(zaid, emailId),
                        AccountsProto.Account.Invitation.newBuilder().setEmailId(emailId).setArgsData(argsData.toString())
                        .setInviteStatus(0).build());

                // Per app account details are updated in place when a row exists for the same
                // ZAAID and app name, and created otherwise, so re-inviting does not add
                // duplicates.
                if (orgType != -1 && Util.isValid(zaaid)) {
                    AccountsProto.Account.Invitation.InvitationDetails.Builder invDetBuilder = AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setZaaid(zaaid)
                            .setAppName(appName).setRoleName(ProtoUtil.getRoleName(appName, zarid))
                            .setArgsData(argsData.toString())
                            .setStatus(1);

                    if (params.has("service_url")) {
                        invDetBuilder.setAcceptUrl(params.getString("service_url"));
                    }

                    AccountsProto.Account.Invitation.InvitationDetails invDet = invDetBuilder.build();

                    AccountsProto.Account.Invitation.InvitationDetails prevInvDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(
                            Accounts.getInvitationDetailsURI(zaid, emailId).getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
                                    .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName))
                            .build());
                    if (prevInvDet != null) {
                        RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid, emailId,
                                prevInvDet.getAppaccountInvitationId()), invDet);
                    } else {
                        RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid, emailId), invDet);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while sending invitation email to portal user", e);
        }
    }

    /**
     * Checks a service-supplied template message in order: present (CP124), service URL trusted
     * for the service (CP116), message present (CP132), parsable (TPL012), and containing a
     * mandatory placeholder (CP133).
     */
    public static void validateTemplateMessage(String serviceName, TemplateMessageProto.TemplateMessage tm,
            SendMail.MailType mailType) throws IAMException {
        if (tm == null) {
            throw new IAMException(IAMException.IAMErrorCode.CP124);
        }

        if (tm.hasServiceurl() && !DataHandler.getInstance().isTrustedDomain(serviceName, tm.getServiceurl())) {
            throw new IAMException(IAMException.IAMErrorCode.CP116);
        }

        if (!tm.hasMessage()) {
            throw new IAMException(IAMException.IAMErrorCode.CP132);
        }
        boolean containsPlaceholder = false;
        List<String> placeholders = null;
        try {
            Template tpl = TemplateLoader.parseTemplate(tm.getMessage());
            Set<String> identifiers = getIdentifiers(tpl);
            // Mandatory placeholders are configured per "templatemessage_" plus the lowercased
            // mail type; when none are configured the message is accepted.
            String templateName = "templatemessage_" + mailType.name().toLowerCase();
            String mandatoryPlaceholders = TemplateAttribute.getMandatoryTplParams(templateName);

            if (mandatoryPlaceholders == null) {
                LOGGER.log(Level.INFO,
                        "Either template or mandatory placeholders not configured for the template {0}",
                        new Object[] { templateName });
                return;
            }

            placeholders = Arrays.asList(mandatoryPlaceholders.split(","));
            // Any one listed placeholder is enough: with "CODE,LINK" configured, a message using
            // only ${LINK} passes.
            containsPlaceholder = placeholders.stream().anyMatch(identifiers::contains);
        } catch (Exception e) {
            // A FreeMarker syntax error maps to TPL012; any other failure, including a missing
            // attribute configuration, maps to TPL001.
            if (e instanceof ParseException) {
                throw new IAMException(IAMException.IAMErrorCode.TPL012, e);
            }
            LOGGER.log(Level.WARNING, "Exception occurred while parsing the freemarker template.", e);
            throw new IAMException(IAMException.IAMErrorCode.TPL001);
        }

        // Reports the alternatives joined by " or ", such as "CODE or LINK"; "cp.tm.error.throw"
        // defaults to "true", so a missing placeholder normally fails the request.
        if (!containsPlaceholder) {
            StringBuilder requiredPlaceholders = new StringBuilder();
            for (int i = 0; i < placeholders.size(); i++) {
                requiredPlaceholders.append(placeholders.get(i));
                if (i < placeholders.size() - 1) {
                    requiredPlaceholders.append(" or ");
                }
            }
            LOGGER.log(Level.INFO, "Required placeholders {0} not sent for mailtype {1} by app {2}",
                    new Object[] { requiredPlaceholders.toString(), mailType, serviceName });
            if ("true".equals(AccountsConfiguration.getConfiguration("cp.tm.error.throw", "true"))) {
                String errorDesc = String.format("This %s Placeholders are Mandatory in HTML content",
                        requiredPlaceholders.toString());
                throw new IAMException(IAMException.IAMErrorCode.CP133, errorDesc);
            }
        }
    }

    /**
     * The names of the values that the template shows (the first name of each ${...}), read from
     * its canonical form.
     */
    private static Set<String> getIdentifiers(Template template) {
        // Reads the names from the template's canonical text, so "${ user.name }" yields "user"
        // and "${x!''}" yields "x"; directives other than ${...} are not scanned.
        Set<String> identifiers = new java.util.HashSet<>();
        java.util.regex.Matcher matcher = Pattern.compile("\\$\\{\\s*([A-Za-z_][A-Za-z0-9_]*)").matcher(template.toString()); //No I18N
        while (matcher.find()) {
            identifiers.add(matcher.group(1));
        }
        return identifiers;
    }

    /**
     * Same placeholder rule as validateTemplateMessage for a stored template, but
     * "cp.ft.error.throw" defaults to "false", so by default a missing placeholder is only logged.
     */
    public static void validateCustomTemplate(Template freeMarkerTemplate, String templateName, SendMail sendMail)
            throws IAMException {
        Set<String> identifiers = getIdentifiers(freeMarkerTemplate);
        String mandatoryPlaceholders = TemplateAttribute.getMandatoryTplParams(templateName);

        if (mandatoryPlaceholders == null) {
            LOGGER.log(Level.INFO,
                    "Either template or mandatory placeholders not configured for the template {0}",
                    new Object[] { templateName });
            return;
        }

        List<String> placeholders = Arrays.asList(mandatoryPlaceholders.split(","));
        boolean containsPlaceholder = placeholders.stream().anyMatch(identifiers::contains);

        if (!containsPlaceholder) {
            StringBuilder requiredPlaceholders = new StringBuilder();
            for (int i = 0; i < placeholders.size(); i++) {
                requiredPlaceholders.append(placeholders.get(i));
                if (i < placeholders.size() - 1) {
                    requiredPlaceholders.append(" or ");
                }
            }
            LOGGER.log(Level.INFO, "Mandatory placeholders {0} not sent for template {1} by app {2}",
                    new Object[] { requiredPlaceholders.toString(), templateName,
                            ((sendMail != null) ? sendMail.getAppName() : "") });
            // When thrown, the error lists the alternatives joined by " or ".
            if ("true".equals(AccountsConfiguration.getConfiguration("cp.ft.error.throw", "false"))) {
                String errorDesc = String.format("This %s Placeholders are Mandatory in HTML content",
                        requiredPlaceholders.toString());
                throw new IAMException(IAMException.IAMErrorCode.CP133, errorDesc);
            }
        }
    }

    /**
     * Copies the template message's optional fields into mail params under the keys SendMail
     * reads: message, subject, sender, reply-to, service_url, plainText and the mail client
     * reference; sendInvitationMail later checks "service_url" here.
     */
    public static void initMailDataJson(JSONObject params, TemplateMessageProto.TemplateMessage tm) {
        if (tm.hasMessage()) {
            params.put("message", tm.getMessage());
        }
        if (tm.hasSubject()) {
            params.put("subject", tm.getSubject());
        }
        if (tm.hasFrom()) {
            params.put("sender", tm.getFrom());
        }

        if (tm.hasReplyto()) {
            params.put("reply-to", tm.getReplyto());
        }

        if (tm.hasServiceurl()) {
            params.put("service_url", tm.getServiceurl());
        }

        // Each attachment is wrapped in an Attachment with its content, name and type and stored
        // in the "ATTACHMENTS" array.
        if ((tm.getAttachmentsList() != null) && (tm.getAttachmentsCount() > 0)) {
            Attachment attachment = null;
            JSONArray jsonArr = new JSONArray();
            List<TemplateMessageProto.TemplateMessage.Attachments> attachmentList = tm.getAttachmentsList();
            for (TemplateMessageProto.TemplateMessage.Attachments attach : attachmentList) {
                attachment = new Attachment(attach.getFilecontent(), attach.getFilename(), attach.getFiletype());
                jsonArr.put(attachment);
            }
            params.put("ATTACHMENTS", jsonArr);
        }        
        if (tm.hasPlaintext()) {
            params.put("plainText", tm.getPlaintext());
        }
        
        if (tm.hasZeptoMailClientReference()) {
            params.put("zeptomailClientReference", tm.getZeptoMailClientReference());
        }
    }

    /**
     * True only when the portal's ALLOW_SIGNUP configuration is "true" ignoring case; a blank id
     * gives false.
     */
    public static boolean isPortalSignupAllowed(String zaid) throws ResourceException {
        if (Util.isValid(zaid)) {
            return "true".equalsIgnoreCase(com.adventnet.iam.internal.Util.clientPortalAPI
                    .getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.ALLOW_SIGNUP.getConfigName()));
        }
        return false;
    }

    /**
     * Sets up the portal context for a request: the id from the URI, or else the ZAID of the
     * single authorization header, then the org type from getOrgTypeFromReq. URI parsing may store
     * an org type first, which getOrgTypeFromReq then returns.
     */
    public static String initClientPortalThreadLocal(HttpServletRequest request) {
        String zid = getZAIDFromURI(request);
        if (zid == null) {
            // The header is used only when it holds exactly one auth header, so the portal is
            // never chosen from several.
            AuthHeaderManager am = AuthHeaderManager.initFromAuthorizationHeader(request);
            if (am != null && am.containsAuthHeader(null) && am.getAuthHeaders().size() == 1) {
                zid = ((AuthHeader) am.getAuthHeaders().get(0)).getZaid();
            }
        }
        zid = ClientPortalUtil.updateClientPortalThreadLocal(zid, getOrgTypeFromReq(request));
        return zid;
    }

    public static String updateClientPortalThreadLocal(String zid) {
        return updateClientPortalThreadLocal(zid, -1);
    }

    /**
     * An id that maps to a ZAID is a ZAAID and both thread values are set; otherwise it is stored
     * as the ZAID. An org type of -1 leaves the stored org type alone; a lookup failure is logged
     * and the input id is returned unchanged.
     */
    public static String updateClientPortalThreadLocal(String zid, int orgType) {
        try {
            if (zid != null) {
                String zaid = RestProtoUtil.getZAIDFromZAAID(zid);
                if (zaid != null) {
                    setCurrentZAAID(zid);
                    setCurrentZAID(zaid);
                } else {
                    setCurrentZAID(zid);
                }
            }

            if (orgType != -1) {
                setCurrentOrgType(orgType);
            }
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, null, e);
        }
        return zid;
    }

    /**
     * Maps a ZAAID to its ZAID; an id with no mapping, or a failed lookup, is returned as given.
     */
    public static String getPortalZaid(String zaid) {
        try {
            String nzaid = RestProtoUtil.getZAIDFromZAAID(zaid);
            if (!Util.isValid(nzaid)) {
                return zaid;
            }
            return nzaid;
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, null, e);
            return zaid;
        }
    }

    /**
     * Builds "<baseURL>/accounts/pfs/<id>/clientidpcallback". When the ZAAID differs from the
     * ZAID, the account's "primary.zaaid" configuration is preferred over the ZAAID; with equal
     * ids the ZAID is used.
     */
    public static String getFederationCallbackURL(String zaid, String zaaid, String baseURL) {
        String uriZaaid = zaid;
        try {
            if (!zaid.equals(zaaid)) {
                AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil
                        .GET(Accounts.getAccountConfigurationURI(zaid, "primary.zaaid"));
                uriZaaid = (conf != null && (Util.isValid(conf.getConfigValue()))) ? conf.getConfigValue()
                        : zaaid;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        String url = baseURL + "/accounts/pfs/" + uriZaaid + "/clientidpcallback";
        return url;
    }

    /**
     * Links a portal ZAID to an app account or service org under its parent org type. An app
     * account without a service org gets one created, with its sub-service and ZAID mapping, in
     * migration mode; otherwise only a ZAID mapping is added. The map from validateZsoidOrZaaid is
     * reused when passed.
     */
    public static boolean addPortalMapping(int orgType, String zaaid, String zaid,
            Map<String, Object> zsoidOrZaaidMap)
            throws IAMException {
        if (zsoidOrZaaidMap == null) {
            zsoidOrZaaidMap = validateZsoidOrZaaid(orgType, zaaid);
        }

        try {
            int parentOrg = (Integer) zsoidOrZaaidMap.get("parentOrgType");
            boolean isAppAccount = (Boolean) zsoidOrZaaidMap.get("isAppAccountType");

            // The service-org lookup uses the ZAAID as the service org id, so an app account and
            // its service org share one id.
            if (isAppAccount
                    && RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(parentOrg, zaaid)) == null) {
                AppAccount appAcc = (AppAccount) zsoidOrZaaidMap.get("appAccount");

                AccountsInternalProto.ServiceOrgType sorgType = (AccountsInternalProto.ServiceOrgType) RestProtoUtil
                        .GET(AccountsInternal.getServiceOrgTypeURI(parentOrg));

                // The service org type row for the parent org type is created first when missing,
                // since the service org is posted under it.
                if (sorgType == null) {
                    AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(parentOrg, false, true, true);
                    RestProtoUtil.POST(
                            AccountsInternal.getServiceOrgTypeURI().addAttribute("__ORG_TYPE__", parentOrg),
                            AccountsInternalProto.ServiceOrgType.newBuilder().setOrgType(parentOrg).setServiceName(sot.getServiceName())
                                    .build());
                }

                AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();

                AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes
                        .getOrgExposedTypes(appAcc.isExposed());
                if (exposedType == null) { // Fall back to NORMAL_ORG when no exposed type matches
                    exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
                }
                int isExposed = exposedType.getType();
                // The environment is normalized to a valid value and applied to both the service
                // org and the sub-service, as is the exposed type.
                int environment = AccountsConstants.Environment.getValidEnvironment(appAcc.getEnvironment());
                serviceOrgB.setOrgName(appAcc.getOrgName()).setDescription(appAcc.getDescription())
                        .setCreatedBy(String.valueOf(appAcc.getCreatedBy())).setIsExposed(isExposed)
                        .setEnvironment(environment)
                        .setZsoid(zaaid);

                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService
                        .newBuilder().setSubOrgType(orgType).setDescription(appAcc.getDescription())
                        .setZuid(String.valueOf(appAcc.getCreatedBy())).setIsExposed(isExposed)
                        .setEnvironment(environment);

                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.Builder sorgZaid = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder()
                        .setZaid(zaid);

                serviceOrgB.addServiceOrgSubService(suborg).addServiceOrgZAID(sorgZaid);
                RestProtoUtil
                        .POST(
                                AccountsInternal.getServiceOrgURI(parentOrg)
                                        .addAttribute(AccountsInternalConst.Attributes.SERVICE_MIGRATION_MODE.getValue(), "true"),
                                serviceOrgB.build())
                        .getResourceInstance();
            } else {
                RestProtoUtil.POST(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid),
                        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(zaid).build());

            }
            return true;
        } catch (Exception e) {
            // Format orgType_zaaid
            try {
                // The failed pair is stored on the ZAID as "<orgType>_<zaaid>", for example
                // "1003_12345"; a failure to store it is only logged and the original exception is
                // rethrown.
                com.adventnet.iam.internal.Util.clientPortalAPI.addClientPortalConfiguration(zaid,
                        AccountsInternalConst.ClientPortalConfiguration.FAILED_ZSOIDORZAAID_MAPPING.getConfigName(), orgType + "_" + zaaid);
            } catch (Exception e1) {
                LOGGER.log(Level.WARNING,
                        "Error while storing failed portal mapping configuration for orgtype: " + orgType
                                + " zsoidOrZaaid: " + zaaid,
                        e1);
            }
            throw e;
        }
    }

    /**
     * Returns a map with parentOrgType and isAppAccountType, plus the enabled appAccount or
     * serviceOrg. An unknown parent gives AA115; a missing or disabled app account gives AA103 or
     * AA111; a missing or disabled service org gives SORG108 or SORG111.
     */
    public static Map<String, Object> validateZsoidOrZaaid(int orgType, String zsoidOrZaaid) throws IAMException {
        int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
        if (parentOrg == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        boolean isAppAccountType = AccountsConstants.OrgType.isAppAccountType(orgType);

        Map<String, Object> validatedMap = new HashMap<>();
        validatedMap.put("parentOrgType", parentOrg);
        validatedMap.put("isAppAccountType", isAppAccountType);

        if (isAppAccountType) {
            AppAccount appAcc = getAppAccount(orgType, IAMUtil.getLong(zsoidOrZaaid));
            if (appAcc == null) {
                throw new IAMException(IAMException.IAMErrorCode.AA103);
            }
            if (!appAcc.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.AA111);
            }
            validatedMap.put("appAccount", appAcc);
            return validatedMap;
        } else {
            ServiceOrgAPIRestProtoImpl serviceOrgAPI = new ServiceOrgAPIRestProtoImpl();
            ServiceOrg sorg = serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoidOrZaaid));

            if (sorg == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
            if (!sorg.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }
            validatedMap.put("serviceOrg", sorg);
            return validatedMap;
        }

    }

    /**
     * Uses the two-argument org type conversion; a ZAAID with no ZAID mapping gives AA103 before
     * any fetch.
     */
    private static AppAccount getAppAccount(int orgType, long zaaid) throws IAMException {
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if (porgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        // The app account URI is built from both the parent and the sub org type; a missing app
        // account comes back through toAppAccount.
        Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(zaid, porgType, zaaid, orgType, null);
        AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);

        return ProtoToZliteUtil.toAppAccount(appAccount);
    }

    /**
     * Chooses the SMS provider in order: PhoneBridge when the portal has a
     * PHONEBRIDGE_ORGID_MAPPING, the default provider when one is set and ENABLE_PORTAL_SMS is
     * "true", otherwise the MTS implementation. A configuration read error also ends in MTS.
     */
    public static MobileTransactionApi getPortalSMSProvider(String zaaid) {
        try {
            String pbOrgId = com.adventnet.iam.internal.Util.clientPortalAPI
                    .getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName());
            if (Util.isValid(pbOrgId)) {
                return new PhoneBridgeImplementation(zaaid);
            }
            if (defaultPortalProvider != null && "true".equalsIgnoreCase(
                    com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaaid,
                            AccountsInternalConst.ClientPortalConfiguration.ENABLE_PORTAL_SMS.getConfigName()))) {
                return defaultPortalProvider.getImplementation();
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while getting SMS provider object", e);
        }
        return new MTSPortalImplementation(zaaid);
    }

    /**
     * True when the portal has either a PhoneBridge org mapping or an MTS app id; false only when
     * both are blank.
     */
    public static boolean isSmsIntegrationEnabled(String portalId) throws IAMException {
        if (!IAMUtil.isValid(com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(portalId,
                AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName()))
                && !IAMUtil.isValid(com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(portalId,
                        AccountsInternalConst.ClientPortalConfiguration.MTS_APP_ID.getConfigName()))) {
            return false;
        }
        return true;
    }

    /**
     * Checks the current user in order: present (AA126), active (U120), confirmed (CP117).
     */
    public static void currentUserCheck() throws IAMException {
        User currentUser = IAMUtil.getCurrentUser();

        if (currentUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA126);
        }

        if (!currentUser.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.U120);
        }

        if (!currentUser.isConfirmed()) {
            throw new IAMException(IAMException.IAMErrorCode.CP117);
        }
    }

    public static void currentUserMemberCheck(int orgType, long zaaidOrZsoid, long portalID) throws IAMException {
        currentUserMemberCheck(orgType, zaaidOrZsoid, portalID, false);
    }

    /**
     * Checks that the current user may act on the app account or service org that the portal
     * belongs to; any path that does not return throws ACL01. An id of -1 is rejected first with
     * AA103 or SORG108, then the user must exist, be confirmed and active.
     */
    public static void currentUserMemberCheck(int orgType, long zaaidOrZsoid, long portalID, boolean isAdminCheckNeeded)
            throws IAMException {
        boolean isAppAccountType = AccountsConstants.OrgType.isAppAccountType(orgType);
        if (zaaidOrZsoid == -1) {
            if (isAppAccountType) {
                throw new IAMException(IAMException.IAMErrorCode.AA103);
            } else {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
        }

        User currUser = IAMUtil.getCurrentUser();
        if (currUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA126);
        }
        if (!currUser.isConfirmed()) {
            throw new IAMException(IAMException.IAMErrorCode.CP117);
        }
        if (!currUser.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.U120);
        }

        boolean isAclAgainstPortalMemberAllowed = "true".equals(
                AccountsConfiguration.getConfiguration("is.acl.against.portal.member.allowed", "true"));
        // Portal users are checked only for org types matching the configured pattern, and then as
        // admin or moderator of the app account identified by portalID, whatever
        // isAdminCheckNeeded says; other portal users fall through to ACL01.
        if (isAclAgainstPortalMemberAllowed && currUser.isClientPortalUser()) {
            Pattern pattern = getPattern(
                    ClientPortalPattern.ACL_AGAINST_PORTAL_MEMBER_ALLOWED_ORGTYPES.getConfigName());
            if (pattern != null && pattern.matcher(String.valueOf(orgType)).matches()) {
                if (isUserAuthorizedInAppAccount(orgType, String.valueOf(portalID), currUser, true)) {
                    return;
                }
            }
        } else {
            // For other users, portalID must be among the ZAIDs mapped to the app account or
            // service org (CP113) before membership is checked.
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            List<Long> zaids = ServiceOrgUtil.getServiceOrgZAIDs(orgType, orgOrgType, zaaidOrZsoid);
            if (zaids == null || !zaids.contains(portalID)) {
                throw new IAMException(IAMException.IAMErrorCode.CP113);
            }

            if (isAppAccountType) {
                if (isUserAuthorizedInAppAccount(orgType, zaaidOrZsoid + "", currUser, isAdminCheckNeeded)) {
                    return;
                }
            } else {
                if (isUserAuthorizedInServiceOrg(orgType, zaaidOrZsoid + "", currUser, isAdminCheckNeeded)) {
                    return;
                }
            }
        }
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }

    /**
     * On the error page the container's javax.servlet.error.request_uri attribute holds the URI
     * that failed, which URI parsing needs instead of the error page's own.
     */
    private static String getActualRequestURI(HttpServletRequest request) {
        if (request != null) {
            String requestUri = request.getRequestURI();
            if ("/v2/ui/unauth/error.jsp".equals(requestUri)) {
                return (String) request.getAttribute("javax.servlet.error.request_uri");
            }
            return requestUri;
        }
        return null;
    }

    /**
     * Pairs with getActualRequestURI: on the error page the context path comes from the forward
     * attribute so both values refer to the same request.
     */
    private static String getActualContextPath(HttpServletRequest request) {
        if (request != null) {
            if ("/v2/ui/unauth/error.jsp".equals(request.getRequestURI())) {
                return (String) request.getAttribute("javax.servlet.forward.context_path");
            }
            return request.getContextPath();
        }
        return null;
    }

    /**
     * A ZAAID reads the app account attribute named configName; a plain ZAID reads the account
     * configuration. Any error returns null.
     */
    public static String getPortalOAuthConfValue(String zaid, String configName) {
        try {
            String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
            if (Util.isValid(clientZaid)) {
                AccountsProto.Account.AppAccount.AccountAttribute attr = (AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil
                        .GET(Accounts.getAccountAttributeURI(clientZaid, zaid, configName));
                return attr != null ? attr.getAttributeValue() : null;
            }

            AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, configName).GET();
            return conf != null ? conf.getConfigValue() : null;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting portal OAuth config value", e);
        }
        return null;
    }

    /**
     * Builds the same "/accounts/pfs/<id>/clientidpcallback" URL on the request's server, or on
     * the client server URL without a request. Unlike getFederationCallbackURL, "primary.zaaid" is
     * consulted whenever a ZAAID is given, even one equal to the ZAID.
     */
    public static String getIDPCallBackURL(String zaid, String zaaid, HttpServletRequest request) {
        String domainURL = IAMProxy.getClientServerURL();
        String uriZaaid = zaid;
        try {
            if (request != null) {
                String serverName = Util.getServerURL(request, true);
                domainURL = serverName;
            }
            if (zaaid != null) {
                AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil
                        .GET(Accounts.getAccountConfigurationURI(zaid, "primary.zaaid"));
                uriZaaid = (conf != null && (Util.isValid(conf.getConfigValue()))) ? conf.getConfigValue()
                        : zaaid;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while forming the IDP login call back URL", e);
        }
        String url = domainURL + "/accounts/pfs/" + uriZaaid + "/clientidpcallback";
        return url;
    }

    /**
     * Issues an org refresh token for the current user, who must be signed in with a ticket
     * (U108). The membership check throws for a missing, disabled or closed org and for a missing
     * or inactive member; resource and OAuth errors are rethrown as IAMException.
     */
    public static String generateInternalOrgRefreshToken(String clientId, String zid, OAuthToken.ZIDType zidType, int orgType,
            String[] scopes, String ipAddress, String userAgent)
            throws IAMException {
        try {
            User user = IAMUtil.getCurrentUser();
            if (user == null || IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET) {
                throw new IAMException(IAMException.IAMErrorCode.U108);
            }

            if (zidType == OAuthToken.ZIDType.APPACCOUNT) {
                isUserAuthorizedInAppAccount(orgType, zid, user, true);
            } else {
                isUserAuthorizedInServiceOrg(orgType, zid, user, true);
            }

            return OAuth2Util.generateInternalOrgRefreshToken(clientId, zid, zidType, orgType, scopes,
                    user.getZaid(), ipAddress, userAgent);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }

    /**
     * Checks a service org: it must exist (SORG108), be enabled (SORG111) and not closed
     * (SORG158), and the user must be an active member (SORG103). With isAdminCheckNeeded only
     * admins and moderators pass and others get ACL01; it never returns false.
     */
    public static boolean isUserAuthorizedInServiceOrg(int orgType, String zsoid, User user,
            boolean isAdminCheckNeeded) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternal.ServiceOrgURI orgURI = AppModelUtil.getServiceOrgURI(orgOrgType, IAMUtil.getLong(zsoid), orgType,
                null);
        AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(orgURI);
        ServiceOrg sorg = ProtoToZliteUtil.toServiceOrg(serviceOrg);

        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!sorg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        if (sorg.isClosed()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG158);
        }

        ServiceOrgMember soMem = ProtoToZliteUtil.toServiceOrgMember(
                (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) RestProtoUtil
                        .GET(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, user.getZuid())));
        if (soMem == null || !soMem.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG103);
        }

        if (isAdminCheckNeeded) {
            if (soMem.isAdmin() || soMem.isModerator()) {
                return true;
            }
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        return true;
    }

    /**
     * Checks an app account: it must exist (AA103), be enabled (AA111) and not closed (AA129), and
     * the user must be an active member (AA123, AA120). Unlike the service-org check, a failed
     * admin check returns false instead of throwing.
     */
    public static boolean isUserAuthorizedInAppAccount(int orgType, String zaaid, User user,
            boolean isAdminCheckNeeded) throws IAMException {
        AppAccount appAccount = getAppAccount(orgType, IAMUtil.getLong(zaaid));
        if (appAccount == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        if (!appAccount.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }

        if (appAccount.isClosed()) {
            throw new IAMException(IAMException.IAMErrorCode.AA129);
        }

        String zaid = appAccount.getZaid();

        // The member is read with its role sub-resource so its role ids are available for the
        // admin check.
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember accountMemberProto = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil
                .GET(Accounts
                        .getAccountMemberURI(zaid, zaaid, orgType, user.getZuid())
                        .getQueryString()
                        .addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build());
        AccountMember accountMember = null;
        if (accountMemberProto != null) {
            accountMember = ProtoToZliteUtil.toAccountMember(accountMemberProto);
        }

        if (accountMember == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA123);
        }

        if (!accountMember.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.AA120);
        }

        if (!isAdminCheckNeeded) {
            return true;
        }

        // The app name also sets the thread org type, since validateAndGetAppNameFromOrgType
        // stores it.
        String appName = validateAndGetAppNameFromOrgType(orgType);
        if (accountMember.getZarids() != null && IAMUtil.isValid(appName)) {
            for (String zarid : accountMember.getZarids()) {
                try {
                    // A role passes when its role type is the ADMIN or MODERATOR value; a role
                    // whose type cannot be read is logged and skipped.
                    String roleType = ProtoUtil.getRoleType(appName, zarid);
                    int roleTypeInt = roleType != null ? Integer.parseInt(roleType) : -1;

                    if (roleTypeInt == AppServiceMember.UserRole.ADMIN.getRoleInt()
                            || roleTypeInt == AppServiceMember.UserRole.MODERATOR.getRoleInt()) {
                        return true;
                    }
                } catch (IAMException e) {
                    LOGGER.log(Level.WARNING, "Exception while getting AccountMember role_type", e);
                }
            }
        }
        return false;
    }

    /**
     * Creates a portal user identified only by a mobile number and returns the new ZUID, or null
     * when the number is not a valid phone number. A ZAAID is mapped to its ZAID and the add must
     * pass the client-account and max-user checks first.
     */
    public static String addMobileUser(String zaaid, String firstName, String lastName, String phoneNumber,
            String countryCode, boolean autoConfirm, int idp) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!Util.isValid(zaid)) {
            zaid = zaaid;
            zaaid = null;
        }
        AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaid);
        if (account == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if (!account.getIsEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.O123);
        }

        boolean isUserAddAllowed = isUserAllowedForMaxUsers(zaid, zaaid);
        if (isUserAddAllowed == false) {
            LOGGER.log(Level.SEVERE, "Maximum user limit reached for the portal zaid : {0}, zaaid : {1}",
                    new Object[] { zaid, zaaid });
            throw new IAMException(IAMException.IAMErrorCode.O116);
        }

        AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();

        if (Util.isValidPhoneNumber(phoneNumber)) {
            // Keeps digits and dots only, so "555-0100" becomes "5550100"; the number must then be
            // valid for the uppercased country code (PH105).
            phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
            if (!PhoneUtil.isValidNumber(phoneNumber, countryCode.toUpperCase())) {
                throw new IAMException(IAMException.IAMErrorCode.PH105);
            }
            if (Util.isValid(firstName)) {
                userBuilder.setFirstName(firstName);
            }
            if (Util.isValid(lastName)) {
                userBuilder.setLastName(lastName);
            }
            userBuilder.setIdp(idp);

            // The mobile screen name is formatted from the ISD code of the country and the cleaned
            // number.
            String screenName = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(countryCode)),
                    phoneNumber);
            AccountsProto.Account.User.MobileScreenName.Builder mobileScreen = AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(screenName);
            AccountsProto.Account.User.UserMobile.Builder userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(phoneNumber)
                    .setCountryCode(countryCode.toUpperCase()).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())
                    .setIsPrimary(true);
            // Auto-confirm marks both the mobile and its screen name as verified; otherwise they
            // stay unverified.
            if (autoConfirm) {
                userMobile.setIsVerified(true);
                mobileScreen.setUserMobileStatus(1);
            }

            userBuilder.addUserMobile(userMobile).addMobileScreenName(mobileScreen);
            String zuid = RestProtoUtil.POST(Accounts.getUserURI(zaid), userBuilder.build())
                    .getResourceInstance();
            return zuid;
        }
        return null;
    }

    /**
     * Adds a user to the portal's app account with the service's default role, returning true only
     * when a member was added. The org type comes from the thread, or else from the service name;
     * "AaaServer" without a thread org type, or no org type at all, gives false.
     */
    public static boolean addPortalAccountMember(String zuid, String zaaid, String serviceName)
            throws IAMException {
        int orgType = getCurrentOrgType();
        if ("AaaServer".equals(serviceName) && orgType == -1) {
            LOGGER.log(Level.INFO, "Default servicename aaaserver is passed");
            return false;
        }
        if (orgType == -1) {
            orgType = ServiceOrgUtil.getTypeFromServiceName(serviceName, true, true);
        }
        if (orgType != -1) {
            boolean isAdded = false;
            // An existing member is left alone and false is returned.
            boolean isMember = com.adventnet.iam.internal.Util.appAccountVOAPI.isMember(orgType,
                    Long.parseLong(zaaid), Long.parseLong(zuid));
            if (!isMember) {
                // Without a default role for the service, AaaServer's default is used and the role
                // id is resolved under AaaServer too.
                String roleName = AppConfiguration.getConfiguration(serviceName,
                        "default.portal.zarid", null);
                if (!Util.isValid(roleName)) {
                    roleName = AppConfiguration.getConfiguration("AaaServer",
                            "default.portal.zarid", null);
                    serviceName = "AaaServer";
                }
                String zarid = ProtoUtil.getZarid(serviceName, roleName, false);
                isAdded = com.adventnet.iam.internal.Util.appAccountVOAPI.addMember(orgType, Long.parseLong(zaaid),
                        Long.parseLong(zuid), zarid);
            }
            return isAdded;
        }
        LOGGER.log(Level.INFO, "Default servicename aaaserver is passed");
        return false;
    }

    /**
     * Returns the service name for an org type and stores the org type on the thread as a side
     * effect. When that service is not a registered app, the current service is returned instead
     * if its "soid.groupname" or "appaccount.groupname" names the same parent org type.
     */
    public static String validateAndGetAppNameFromOrgType(int orgType) throws IAMException {
        setCurrentOrgType(orgType);
        String serviceAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
        if (serviceAppName != null && Util.getApp(serviceAppName) == null) {
            String currentServiceAppName = com.adventnet.iam.internal.Util
                    .getCurrentService() != null
                            ? com.adventnet.iam.internal.Util.getCurrentService().getServiceName()
                            : null;
            if (currentServiceAppName != null) {
                int parentOrgtype = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
                AppConfiguration ac = AppConfiguration.getInstance(currentServiceAppName);
                AppResourceProto.App.Configuration groupConfig = null;
                if (ac != null) {
                    groupConfig = ac.getConfiguration("soid.groupname");
                    if (groupConfig == null) {
                        groupConfig = ac.getConfiguration("appaccount.groupname");
                    }
                }
                String groupName = (groupConfig != null) ? groupConfig.getConfigValue() : null;
                if (groupName != null) {
                    AccountsConstants.OrgType pot = AccountsConstants.OrgType.valueOf(groupName);
                    if (pot != null && pot.getType() == parentOrgtype) {
                        LOGGER.log(Level.INFO, "the serviceName returned {0}", currentServiceAppName);
                        return currentServiceAppName;
                    }
                }
            }
        }
        return serviceAppName;
    }

    /**
     * Creates a portal user with email and/or screen name and returns the new ZUID. The target
     * must be an enabled client account that passes the max-user check, and at least a screen name
     * or a valid email is needed (U104).
     */
    public static String addUser(String zaaid, String emailId, String screenName, String password,
            String firstName,
            String lastName, String displayName, String country, String language, String timezone,
            String ipAddress, String referrer, String userAgent, boolean sendMail, int idp,
            boolean autoConfirmAccount) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!Util.isValid(zaid)) {
            zaid = zaaid;
            zaaid = null;
        }

        AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaid);
        if (account == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if (!account.getIsEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.O123);
        }

        boolean isUserAddAllowed = isUserAllowedForMaxUsers(zaid, zaaid);
        if (isUserAddAllowed == false) {
            LOGGER.log(Level.SEVERE, "Maximum user limit reached for the portal zaid : {0}, zaaid : {1}",
                    new Object[] { zaid, zaaid });
            throw new IAMException(IAMException.IAMErrorCode.O116);
        }

        final boolean isEmailNotNull = IAMUtil.isValid(emailId);

        // Length checks run only when "enable.defaultpassword.len_validation" is "true", against
        // the default minimum (PP101) and maximum (PP106) lengths.
        if (password != null && "true".equals(AccountsConfiguration
                .getConfiguration("enable.defaultpassword.len_validation", "false"))) {
            int userPasswordMinLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength(-1L);
            int userPasswordMaxLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength(-1L);

            if (password.length() < userPasswordMinLen) {
                throw new IAMException(IAMException.IAMErrorCode.PP101,
                        "Password length should not be less than " + userPasswordMinLen + " character");
            }

            if (password.length() > userPasswordMaxLen) {
                throw new IAMException(IAMException.IAMErrorCode.PP106,
                        "Password length should not be greater than " + userPasswordMaxLen + " character");
            }
        }

        if (!(IAMUtil.isValid(screenName)
                || (isEmailNotNull && IAMUtil.isValidEmailId(emailId)))) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }

        // TimeZone.getTimeZone returns "GMT" for unknown ids, so the id round-trip rejects them:
        // "Mars/Base" becomes the default time zone while "Asia/Kolkata" is kept.
        timezone = (IAMUtil.isValid(timezone) && TimeZone.getTimeZone(timezone).getID().equals(timezone))
                ? timezone
                : com.adventnet.iam.internal.Util.getDefaultTimeZoneID();

        AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setDisplayName(displayName).setTimezone(timezone)
                .setUserStatus(1).setReferrer(referrer)
                .setIdp(idp);

        if (IAMUtil.isValid(country)) {
            userBuilder.setCountryCode(country.toLowerCase());
        }

        if (IAMUtil.isValid(firstName)) {
            userBuilder.setFirstName(firstName);
        }

        if (IAMUtil.isValid(lastName)) {
            userBuilder.setLastName(lastName);
        }

        if (IAMUtil.isValid(language)) {
            userBuilder.setLanguageCode(language.toLowerCase());
        }

        if (IAMUtil.isValid(ipAddress)) {
            userBuilder.setRegistrationIpAddress(ipAddress);
        }

        // A null password creates the user without one; an empty string is still set.
        if (password != null) {
            AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
            userBuilder.setPassword(userPass);
        }

        // The email becomes the primary one and is verified only with autoConfirmAccount.
        if (isEmailNotNull) {
            AccountsProto.Account.User.UserEmail.Builder userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(true)
                    .setIsVerified(false);
            if (autoConfirmAccount) {
                userEmail.setIsVerified(true);
            }
            userBuilder.addUserEmail(userEmail.build());
        }

        if (IAMUtil.isValid(screenName)) {
            AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(screenName).setIsLoginName(false)
                    .setIsZohoEmailId(false).build();
            userBuilder.addScreenName(sn);
        }

        // Every user created here gets role 0.
        userBuilder = userBuilder.setUserRole(0);

        Accounts.UserURI usrUri = Accounts.getUserURI(zaid);
        String zuid = RestProtoUtil.POST(usrUri, userBuilder.build()).getResourceInstance();
        return zuid;
    }

    /**
     * Returns the SMS text for a use case, preferring portal and app templates over the use case's
     * own localized message. With no thread ZAAID, templates are read from the portal's "rebrand"
     * app account.
     */
    public static String getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase usecase, Locale locale, String validity,
            int orgType, String accName)
            throws IAMException {
        String zaid = getCurrentZAID();
        String zaaid = getCurrentZAAID();

        try {
            if (!Util.isValid(zaaid)) {
                AppAccount appAcc = com.adventnet.iam.internal.Util.appAccountVOAPI
                        .getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
                zaaid = (appAcc != null) ? appAcc.getZaaid() : null;
            }

            // Templates are looked up by the parent use case, so related use cases share one
            // template.
            usecase = usecase.getParentUseCase();
            AccountsInternalConst.ClientPortalSMS sms = AccountsInternalConst.ClientPortalSMS.getClientPortalSMS(usecase);
            if (sms != null) {
                String smsContent = getCustomSMStemplate(orgType, zaid, zaaid, sms);

                // When the primary template is missing, the fallback SMS template is tried next.
                if (smsContent == null && sms.getFallbackSMS() != null) {
                    smsContent = getCustomSMStemplate(orgType, zaid, zaaid, sms.getFallbackSMS());
                }

                if (smsContent != null) {
                    // MessageFormat treats "'" as quoting, so quotes are doubled first: "Don't
                    // share" becomes "Don''t share" and prints one apostrophe. {0} is the account
                    // name and {1} the validity.
                    smsContent = smsContent.replace("'", "''");
                    return MessageFormat.format(smsContent, accName, validity);
                }
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while fetching sms template", e);
            // A lookup error returns the default message only when
            // RETURN_PORTAL_DEFAULT_SMS_ON_ERROR is on; otherwise it is rethrown.
            if (!AccountsConfiguration.RETURN_PORTAL_DEFAULT_SMS_ON_ERROR.toBooleanValue()) {
                throw e;
            }
        }

        return usecase.getMessage(locale, validity);
    }

    /**
     * Reads the app account's template first, then, for a known org type, the template of that org
     * type's service; null when neither exists.
     */
    private static String getCustomSMStemplate(int orgType, String zaid, String zaaid, AccountsInternalConst.ClientPortalSMS sms)
            throws IAMException {
        String smsContent = null;
        String tplName = sms.getTemplate().getDbName();

        if (zaaid != null) {
            AccountsProto.Account.AppAccount.Template template = (AccountsProto.Account.AppAccount.Template) RestProtoUtil.GET(
                    Accounts.getTemplateURI(zaid, zaaid, tplName));
            if (template != null) {
                smsContent = template.getTemplateHtml();
            }
        }

        if (orgType != -1 && smsContent == null) {
            String appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
            AppResourceProto.App.AppTemplate appTemplate = (AppResourceProto.App.AppTemplate) (Object) RestProtoUtil.GET(AppResource.getAppTemplateURI(appName, tplName));
            if (appTemplate != null) {
                smsContent = appTemplate.getTemplate();
            }
        }
        return smsContent;
    }

    /**
     * Returns the portal's "rebrand" app account for the org type, creating it with the current
     * user as owner when missing.
     */
    public static String getRebrandAppAccountZAAID(int orgType, String zaid) throws IAMException {
        String zaaid = null;
        final AppAccount rebrandApp = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccountByScreenName(
                orgType, Long.parseLong(zaid), "rebrand");
        if (rebrandApp == null) {
            final AppAccount appAccount = new AppAccount();
            appAccount.setZOID(Long.parseLong(zaid));
            appAccount.setScreenName("rebrand");
            appAccount.setOrgType(orgType);
            appAccount.setOrgName("rebrand");
            final User user = IAMUtil.getCurrentUser();
            if (com.adventnet.iam.internal.Util.isValid(user)) {
                appAccount.setOwner(Long.parseLong(user.getZuid()));
            }
            zaaid = String.valueOf(
                    com.adventnet.iam.internal.Util.appAccountVOAPI.addAppAccount(orgType, appAccount));
        } else {
            zaaid = rebrandApp.getZaaid();
        }
        return zaaid;
    }

    /**
     * False for a null or inactive user, or when the thread's app account has this user as an
     * inactive member; a user who is not a member still counts as active.
     */
    public static boolean isUserActive(User user) throws IAMException {
        if (user == null) {
            return false;
        }
        if (!user.isActive()) {
            return false;
        }
        String zaaid = getCurrentZAAID();
        int orgType = getCurrentOrgType();
        if ((zaaid != null) && !(orgType == -1)) {
            AccountMember member = com.adventnet.iam.internal.Util.appAccountVOAPI
                    .getMember(orgType, Long.parseLong(zaaid), Long.parseLong(user.getZuid()));
            if ((member != null) && !member.isActive()) {
                return false;
            }
        }
        return true;
    }

    public static void setDefaultPortalSmsProvider(SMSUtil.SMSProviders provider) {
        defaultPortalProvider = provider;
    }

    public static String getPhotoLoadURL(HttpServletRequest request, User user) {
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        String contactPhotoURL = null;
        if ("true".equals(
                AccountsConfiguration.getConfiguration("portal.home.page.new.photo.url", "false"))) {
            if ((user != null) && (zaid != null)) {
                contactPhotoURL = Util.getServerURL(request, true);
                contactPhotoURL += "/profile/client/" + (zaaid != null ? zaaid : zaid) + "/file";
                String params = "?fs=thumb&t=client&nps=404&ID=" + user.getZuid();
                contactPhotoURL += params;
            }
        }
        return contactPhotoURL;
    }

    /**
     * Prefers the portal ZAID known to IAMUtil, then this class's thread ZAID, else null.
     */
    public static String getPortalZAIDfromThreadLocal() {
        if (IAMUtil.getCurrentPortalZAID() != null) {
            return IAMUtil.getCurrentPortalZAID();
        } else if (ClientPortalUtil.getCurrentZAID() != null) {
            return ClientPortalUtil.getCurrentZAID();
        } else {
            return null;
        }
    }

    /**
     * "//cdn.example.com/x" takes the request scheme, "/path" becomes the request's own host, and
     * other values are parsed as given; the result is the lowercased host, or null when parsing
     * fails or no host is found.
     */
    public static String getDomain(String domain, HttpServletRequest request) {
        String reqDomain = null;
        if (domain.startsWith("//")) {
            reqDomain = request.getScheme() + ":" + domain;
        } else if (domain.startsWith("/")) {
            reqDomain = request.getScheme() + "://" + request.getServerName();
        } else {
            reqDomain = domain;
        }
        try {
            URL url = new URL(reqDomain);
            if (url == null || !IAMUtil.isValid(url.getHost())) {
                return null;
            }
            return url.getHost().toLowerCase();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,
                    new StringBuilder().append("Exception while getting domain for URL :: ").append(domain)
                            .toString(),
                    e);
        }
        return null;
    }

    /**
     * Uses the thread's ZAAID display name when set and non-blank, else the org's display name; no
     * ZAID or any error returns "".
     */
    public static String getAppDisplayName() {
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        try {
            if (!Util.isValid(zaid)) {
                return "";
            }
            if (Util.isValid(zaaid)) {
                AccountsProto.Account.AppAccount appaccount = Accounts.getAppAccountURI(zaid, zaaid).GET();
                if (appaccount != null && Util.isValid(appaccount.getDisplayName())) {
                    return appaccount.getDisplayName();
                }
            }
            Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(Long.parseLong(zaid));
            return org != null ? org.getDisplayName() : "";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting Portal Display Name", e);
        }
        return "";
    }

    /**
     * Checks that the thread portal is a client org and active; a plain ZAID needs org status 1, a
     * ZAAID needs its app account to exist with status 1. Every failure surfaces as
     * IAMSecurityException, unexpected errors as O101.
     */
    public static void validatePortal() throws IAMSecurityException {
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        int orgType = ClientPortalUtil.getCurrentOrgType();
        try {
            Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(Long.parseLong(zaid));
            if (org == null || !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType())) {
                throw new IAMSecurityException(IAMException.IAMErrorCode.O101.getDescription());
            }

            if (!Util.isValid(zaaid)) {
                if (org.getOrgStatus() != 1) {
                    throw new IAMSecurityException(IAMException.IAMErrorCode.O123.getDescription());
                }
            } else {
                AppAccount appaccount = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(orgType,
                        Long.parseLong(zaaid));
                if (appaccount == null) {
                    throw new IAMSecurityException(IAMException.IAMErrorCode.AA103.getDescription());
                }
                if (appaccount.getAccountStatus() != 1) {
                    throw new IAMSecurityException(IAMException.IAMErrorCode.AA111.getDescription());
                }
            }
        } catch (IAMSecurityException ise) {
            throw ise;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while validating portal { zaid : " + zaid + ", zaaid : "
                    + zaaid + ", orgType : " + orgType + "}", e);
            throw new IAMSecurityException(IAMException.IAMErrorCode.O101.getDescription());
        }
    }

    /**
     * Only when the portal allows VERIFY_EMAIL_FOR_VERIFIED_DOMAIN: the part after "@" must be a
     * verified domain of the ZAID. Configuration errors return false.
     */
    public static boolean isEmailDomainVerified(String zaid, String zaaid, String emailId) {
        try {
            boolean isEmailVerificationAllowed = Boolean
                    .parseBoolean(com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(
                            (IAMUtil.isValid(zaaid)) ? zaaid : zaid,
                            AccountsInternalConst.ClientPortalConfiguration.VERIFY_EMAIL_FOR_VERIFIED_DOMAIN.getConfigName()));
            if (!isEmailVerificationAllowed) {
                return false;
            }

            AccountsProto.Account.Domain domainObj = (AccountsProto.Account.Domain) RestProtoUtil.GET(Accounts.getDomainURI(zaid, emailId.split("@")[1]));
            return domainObj != null && domainObj.getIsVerified();
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while verifing email domain", e);
            return false;
        }
    }

    /**
     * Copies each recognized sign-in parameter present on the request as "name=value&", encoding
     * values that need it, then removes the final "&"; null when none are present.
     */
    public static String getNewLoginParams(HttpServletRequest request) {
        final StringBuilder redirectParams = new StringBuilder();
        AccountsInternalConst.SigninParam[] newSigninParams = AccountsInternalConst.SigninParam.values();
        for (final AccountsInternalConst.SigninParam param : newSigninParams) {
            final String paramValue = request.getParameter(param.getParamName());
            if (paramValue != null) {
                if (!param.getIsURLEncode()) {
                    redirectParams.append(param.getParamName()).append("=").append(paramValue)
                            .append("&");
                } else {
                    redirectParams.append(param.getParamName()).append("=")
                            .append(ClientUserAPILoginHandler.encode(paramValue)).append("&");
                }
            }
        }
        if (redirectParams.length() > 0) {
            return redirectParams.deleteCharAt(redirectParams.length() - 1).toString();
        }
        return null;
    }

    /**
     * Decides whether the portal must use the new sign-in page: ENABLE_NEW_SIGNIN forces it,
     * DISABLE_NEW_SIGNIN then rules it out, and otherwise service lists decide.
     */
    public static boolean isEnforcedToNewPage(String zaid, String appName) throws IAMException {
        boolean isEnforced = false;
        // Org level enforcement
        isEnforced = ("true".equalsIgnoreCase(com.adventnet.iam.internal.Util.clientPortalAPI
                .getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_NEW_SIGNIN.getConfigName())));
        if (isEnforced) {
            return true;
        }
        boolean isNewPageDisabled = "true".equalsIgnoreCase(com.adventnet.iam.internal.Util.clientPortalAPI
                .getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.DISABLE_NEW_SIGNIN.getConfigName()));
        if (isNewPageDisabled) {
            return false;
        }

        String excludeServiceNames = AccountsConfiguration.getConfiguration("portal.new.endpoint.excluded.services",
                "");

        // Both lists are checked with case-insensitive substring matching against the app name, so
        // any list text containing the name counts as listed.
        if (!IAMUtil.isValid(excludeServiceNames)) {
            String serviceNames = AccountsConfiguration.getConfiguration("portal.deprecated.url.blocked.services",
                    "ZohoCreator");
            isEnforced = serviceNames.toLowerCase().contains(appName.toLowerCase());
        }

        // service level enforcement
        else {
            // With an exclusion list, every service not found in it is enforced.
            isEnforced = !excludeServiceNames.toLowerCase().contains(appName.toLowerCase());
        }
        return isEnforced;

    }

    /**
     * True when the portal is configured for mobile-only sign-in; a configuration error gives
     * false.
     */
    public static boolean isEmailBlocked() {
        String portalId = (Util.isValid(ClientPortalUtil.getCurrentZAAID()))
                ? ClientPortalUtil.getCurrentZAAID()
                : ClientPortalUtil.getCurrentZAID();
        try {
            return Boolean.parseBoolean(com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(
                    portalId, AccountsInternalConst.ClientPortalConfiguration.SIGNIN_MOBILE_ONLY.getConfigName()));
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting portal configuration", e);
            return false;
        }
    }

    /**
     * True when the portal has no SMS integration or is configured for email-only sign-in; a
     * configuration error gives false.
     */
    public static boolean isMobileBlocked() {
        String portalId = (Util.isValid(ClientPortalUtil.getCurrentZAAID()))
                ? ClientPortalUtil.getCurrentZAAID()
                : ClientPortalUtil.getCurrentZAID();

        try {
            if (!ClientPortalUtil.isSmsIntegrationEnabled(portalId)) {
                return true;
            }

            return Boolean.parseBoolean(com.adventnet.iam.internal.Util.clientPortalAPI
                    .getClientPortalConfiguration(portalId, AccountsInternalConst.ClientPortalConfiguration.SIGNIN_EMAIL_ONLY.getConfigName()));
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting portal configuration", e);
            return false;
        }
    }

    /**
     * Uses the portal's password policy when one exists; a null ZAID, a missing policy or an error
     * falls back to the configured defaults.
     */
    public static PasswordPolicy getPasswordPolicyInfo(String zaid, String configPrefix) {
        if (zaid != null) {
            try {
                new JSONObject();
                PasswordPolicy passwordPolicy = com.adventnet.iam.internal.Util.clientPortalAPI
                        .getPortalPasswordPolicy(zaid);
                if (passwordPolicy != null) {
                    return passwordPolicy;
                }
            } catch (IAMException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting password policy", e);
            }
        }
        return getDefaultPasswordPolicy(configPrefix);
    }

    /**
     * Each setting is read from configPrefix plus a fixed key, so an empty prefix reads the plain
     * keys; defaults are 1 special character, 1 numeric, mixed case on, checks ignored from length
     * 12, and a history of 1.
     */
    public static PasswordPolicy getDefaultPasswordPolicy(String configPrefix) {
        PasswordPolicy pp = new PasswordPolicy();
        pp.setMaximumPasswordLength(com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength());
        pp.setMinimumPasswordLength(com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength());
        pp.setMinimumSpecialChars(IAMUtil.getInt(
                AccountsConfiguration.getConfiguration(configPrefix + "min.password.special.character", "1")));
        pp.setMinimumNumericChars(IAMUtil.getInt(
                AccountsConfiguration.getConfiguration(configPrefix + "min.password.numeric.character", "1")));
        pp.setEnforceMixedCase(
                Boolean.valueOf(AccountsConfiguration.getConfiguration(configPrefix + "enable.password.mixedcase.check", "true")));
        pp.setMinLengthToIgnoreChecks(IAMUtil.getInt(
                AccountsConfiguration.getConfiguration(configPrefix + "min.password.length.ignore.check", "12")));
        pp.setNumberOfPasswordsToRember(IAMUtil.getInt(
                AccountsConfiguration.getConfiguration(configPrefix + "min.password.history", "1")));
        return pp;
    }

    /**
     * Describes each password rule as an object with its error code, localized message and limit,
     * for the client to check passwords before submitting. The config prefix is used only on
     * client portals.
     */
    public static JSONArray getPasswordPolicyJSONArray(String zaid) {

        DataHandler dataHandler = DataHandler.getInstance();
        String configPrefix = dataHandler.isClientPortal() ? dataHandler.getConfigPrefix() : "";
        PasswordPolicy passwordPolicy = getPasswordPolicyInfo(zaid, configPrefix);
        JSONArray passwordInfo = new JSONArray();
        passwordInfo.put(new JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP101)
                .put("message",
                        I18NUtil.getMessage("IAM.ERROR.PASS.LEN", passwordPolicy.getMinimumPasswordLength()))
                .put("minLength", passwordPolicy.getMinimumPasswordLength()));
        passwordInfo.put(new JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP104)
                .put("message", I18NUtil.getMessage("IAM.ERROR.PASS.LOGIN.NAME"))
                .put("ignoreLength", passwordPolicy.getMinLengthToIgnoreChecks())
                .put("containsLoginName", Boolean.parseBoolean(AccountsConfiguration.getConfiguration(
                        configPrefix + "enable.password.emailId.check", "true"))));
        passwordInfo
                .put(new JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP106)
                        .put("message", I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN",
                                passwordPolicy.getMaximumPasswordLength()))
                        .put("maxLength", passwordPolicy.getMaximumPasswordLength()));
        passwordInfo.put(new JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP107)
                .put("message", I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINSPECIALCHAR",
                        passwordPolicy.getMinimumSpecialChars()))
                .put("ignoreLength", passwordPolicy.getMinLengthToIgnoreChecks())
                .put("minSplChar", passwordPolicy.getMinimumSpecialChars()));
        passwordInfo.put(new JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP108)
                .put("message", I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINNUMERICCHAR",
                        passwordPolicy.getMinimumNumericChars()))
                .put("ignoreLength", passwordPolicy.getMinLengthToIgnoreChecks())
                .put("minNUmChar", passwordPolicy.getMinimumNumericChars()));
        passwordInfo.put(new JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP109)
                .put("message", I18NUtil.getMessage("IAM.ERROR.PASS.MIXED.CASE"))
                .put("ignoreLength", passwordPolicy.getMinLengthToIgnoreChecks())
                .put("isEnabled", passwordPolicy.isMixedCaseEnforced()));
        passwordInfo.put(new JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP113)
                .put("message", I18NUtil.getMessage("IAM.ERROR.PASS.CONTINUOUS", passwordPolicy))
                .put("ignoreLength", passwordPolicy.getMinLengthToIgnoreChecks())
                .put("isEnabled", Boolean.parseBoolean(AccountsConfiguration.getConfiguration(
                        configPrefix + "enable.password.continous.character.check", "true"))));
        passwordInfo.put(new JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP109)
                .put("message", I18NUtil.getMessage("IAM.PASSWORD.POLICY.PASS_HISTORY",
                        passwordPolicy.getNumberOfPasswordsToRember()))
                .put("ignoreLength", passwordPolicy.getMinLengthToIgnoreChecks())
                .put("passwordHistory", passwordPolicy.getNumberOfPasswordsToRember()));
        return passwordInfo;
    }

    /**
     * Validate current user with passed OrgType and zaaid
     * possible USER ROLES :<br>
         1 ADMIN <br>
         2 MODERATOR <br>
         0 NORMAL USER <br>
         3 ROLEBASED 
     */
    public static void validateUserByRoles(int orgType, String zaaid, int[] roles)
            throws IAMException {
        // Ignore the check if its Internal call
        if (Boolean.parseBoolean(
                (String) IAMUtil.getCurrentRequest().getAttribute("IGNORE_INTERNAL_ACL_CHECK"))) {
            // A request already marked IGNORE_INTERNAL_ACL_CHECK skips the check; the loop below
            // sets this mark on success, so later calls in the same request pass at once.
            return;
        }
        // Tries roles in the given order and passes at the first satisfied one: 1 or 2 needs the
        // current user to be admin or moderator of the app account, 0 needs the user to be a
        // portal user of it. Only the last admin failure is kept and rethrown; otherwise ACL01.
        IAMException iae = null;

        for (final int role : roles) {
            if (1 == role || 2 == role) {
                try {
                    // The app account is looked up from the given ZAAID, and
                    // currentUserMemberCheck then receives its ZAAID and the given value as the
                    // portal id.
                    AppAccount appAccount = new AppAccountVOAPIRestProtoImpl()
                            .getAppAccountByZAID(orgType, zaaid);
                    currentUserMemberCheck(orgType, IAMUtil.getLong(appAccount.getZaaid()),
                            IAMUtil.getLong(zaaid), true);
                    IAMUtil.getCurrentRequest()
                            .setAttribute("IGNORE_INTERNAL_ACL_CHECK", "true");
                    return;
                } catch (IAMException e) {
                    iae = e;
                }
            } else if (0 == role) {
                User currentUser = IAMUtil.getCurrentUser();
                final User user = (currentUser != null)
                        ? com.adventnet.iam.internal.Util.clientPortalAPI.getUserByZuid(orgType, zaaid,
                                currentUser.getZuid())
                        : null;
                if (user != null) {
                    IAMUtil.getCurrentRequest()
                            .setAttribute("IGNORE_INTERNAL_ACL_CHECK", "true");
                    return;
                }
            }
        }
        if (iae != null) {
            throw iae;
        }
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }

    /**
     * Links an OpenID to the portal user and returns that user. A new OpenID is attached to the
     * user found by email, replacing any earlier OpenID with the same email and IdP. A known
     * OpenID whose email changed moves the user's primary email to the new one. Resource errors
     * are logged and the user found so far is returned.
     */
    public static AccountsProto.Account.User updateOpenIDAndGetUser(String email, String openID, int idp) {
        String zaid = getCurrentZAID();
        AccountsProto.Account.User user = null;
        String zuid = null;
        try {
            user = AuthenticationUtil.getOpenIdUser(zaid, openID);
            if (user == null) {
                user = AuthenticationUtil.getUserWithSubResourceForClient(zaid, email, true);
                if (user != null) {
                    zuid = user.getZuid();
                    AccountsProto.Account.User.OpenId prevOpenID = (AccountsProto.Account.User.OpenId) RestProtoUtil
                            .GET(Accounts
                                    .getOpenIdURI(zaid, zuid)
                                    .getQueryString()
                                    .setCriteria(
                                            new Criteria(
                                                    Accounts.RESOURCE.OPENID.EMAIL_ID,
                                                    email)
                                                            .and(Accounts.RESOURCE.OPENID.IDP,
                                                                    idp)).build());
                    // An earlier OpenID for the same email and IdP is deleted before the new one
                    // is added.
                    if (prevOpenID != null) {
                        RestProtoUtil.DELETE(
                                Accounts.getOpenIdURI(zaid, zuid, prevOpenID.getOpenIdApl()));
                    }
                    RestProtoUtil.POST(Accounts.getOpenIdURI(zaid, zuid),
                            AccountsProto.Account.User.OpenId.newBuilder().setOpenId(openID).setEmailId(email).setIdp(idp).build());
                }
            } else {
                zuid = user.getZuid();
                AccountsProto.Account.User.OpenId openId = user.getOpenId(0);
                if (IAMUtil.isValidEmailId(email)) {
                    // Same email as the OpenID: only makes sure that email is primary, then
                    // returns.
                    if (openId.getEmailId().equalsIgnoreCase(email)) {
                        List<AccountsProto.Account.User.UserEmail> userEmails = user.getUserEmailList();
                        for (AccountsProto.Account.User.UserEmail userEmail : userEmails) {
                            if (userEmail.getEmailId().equalsIgnoreCase(email) && !userEmail.getIsPrimary()) {
                                RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid, zuid, email), AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build());
                                break;
                            }
                        }
                        return user;
                    }

                    // A new email is marked primary if the user already has it, or added as
                    // primary without ACL checks; then the old OpenID email is removed and the
                    // OpenID record updated.
                    boolean isEmailExists = false;
                    List<AccountsProto.Account.User.UserEmail> userEmails = user.getUserEmailList();
                    for (AccountsProto.Account.User.UserEmail userEmail : userEmails) {
                        if (userEmail.getEmailId().equalsIgnoreCase(email)) {
                            isEmailExists = true;
                            if (!userEmail.getIsPrimary()) {
                                RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid, zuid, email), AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build());
                            }
                        }
                    }
                    if (!isEmailExists) {
                        RestProtoUtil.POST(Accounts.getUserEmailURI(zaid, zuid).addAttribute("X--Ignore-ACL", "true"),
                                AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).setIsPrimary(true).build());
                    }
                    RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid, openId.getEmailId()));
                    RestProtoUtil.PUT(Accounts.getOpenIdURI(zaid, zuid, openId.getOpenIdApl()), AccountsProto.Account.User.OpenId.newBuilder().setEmailId(email).build());

                }
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while updating OpenID", e);
            return user;
        }

        return user;
    }

    /**
     * Returns the group user behind an app account for app passwords; the org type must support
     * app passwords (AA121) and the portal must pass validateIAM2APIPortal.
     */
    public static User validateAppAccountForAppPassword(int orgType, String zaaid) throws IAMException {
        if (!IAMUtil.isAppPasswordSupported(orgType)) {
            throw new IAMException(IAMException.IAMErrorCode.AA121);
        }

        Map<String, Object> validatedMap = validateIAM2APIPortal(orgType, zaaid);
        AccountsProto.Account account = (AccountsProto.Account) validatedMap.get(ACCOUNT_KEY);
        String zaid = account.getZaid();

        // The user is fetched with the ZAAID as its id, and it must be a group user (AA124).
        AccountsProto.Account.User userProto = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zaaid));
        User user = ProtoToZliteUtil.toUser(userProto);

        if (user == null || !user.isGroup()) {
            throw new IAMException(IAMException.IAMErrorCode.AA124);
        }

        return user;
    }

    /**
     * Same user checks as currentUserMemberCheck, then requires the current user to be admin or
     * moderator of the app account; anything else throws ACL01.
     */
    public static void validateCurrentUserRoleForAppaccountEmail(int orgType, String zaaid)
            throws IAMException {
        // Check user and zaaid
        User currUser = IAMUtil.getCurrentUser();
        if (currUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA126);
        }
        if (!currUser.isConfirmed()) {
            throw new IAMException(IAMException.IAMErrorCode.CP117);
        }
        if (!currUser.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.U120);
        }

        if (isUserAuthorizedInAppAccount(orgType, zaaid, currUser, true)) {
            return;
        }
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }

    /**
     * Path like "AaaServer/<portalId>/<jobId>/<fileName>", the layout
     * writePortalSchedulerDataToZFS writes to.
     */
    public static String getFilePathToWritePortalSchedulerData(String portalId, String jobId,
            String fileName) {
        return new StringBuilder("AaaServer").append("/").append(portalId).append("/")
                .append(jobId).append("/").append(fileName).toString();
    }

    /**
     * Writes the data as UTF-8 bytes to the scheduler path.
     */
    public static boolean writePortalSchedulerDataToZFS(String portalId, String jobId,
            String schedulerData, String fileName)
            throws Exception {
        String filePath = getFilePathToWritePortalSchedulerData(portalId, jobId, fileName);
        return AccountsSetup.getInstance().addDFile(filePath,
                schedulerData.getBytes("UTF-8"));
    }

    /**
     * True when the account has a non-closed app account of any type other than ACCOUNTS, judged
     * by getAllMessages returning non-null.
     */
    public static boolean isActiveAppAccountExists(String zaid) throws IAMException {
        Criteria serviceTypeCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE,
                Criteria.Comparator.NOT_EQUALS, AccountsConstants.OrgType.ACCOUNTS.getType());
        Criteria statusCrt = AppModelUtil.getCriteriaForNotClosedAppAccountService();
        Accounts.AppAccountURI appAccuri = Accounts.getAppAccountURI(zaid).getQueryString()
                .setCriteria(serviceTypeCrt.and(statusCrt)).build();
        AccountsProto.Account.AppAccount[] appAccs = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appAccuri);
        return appAccs != null;
    }

    /**
     * Records a finished portal job and notifies the service. Status is ERROR when there are
     * errors but no successes, and PROCESSED otherwise, including when both are empty. The result
     * expires after "portal.scheduled.job.data.expiry.days" days; the job's cache key is then
     * deleted and every failure is logged only.
     */
    public static void handlePostSchedulerJob(int orgType, JSONObject successInfo, JSONObject errorInfo,
            String jobId, String appName, String zaid, String zaaid) {
        JSONObject resultInfo = new JSONObject();
        if (successInfo != null && !successInfo.isEmpty()) {
            resultInfo.put("successInfo", successInfo);
        }
        if (errorInfo != null && !errorInfo.isEmpty()) {
            resultInfo.put("errorInfo", errorInfo);
        }

        ByteString resultData = null;
        if (resultInfo.length() > 0) {
            resultData = ByteString.copyFromUtf8(resultInfo.toString());
        }

        // The default 7 days is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms after now; 24L keeps the
        // math in long.
        long expiryTime = System
                .currentTimeMillis() + Integer.parseInt(AccountsConfiguration
                        .getConfiguration("portal.scheduled.job.data.expiry.days", "7")) * 24L * 60 * 60 * 1000;
        AccountsProto.Account.AccountScheduleDetails.Builder schDetails = AccountsProto.Account.AccountScheduleDetails.newBuilder()
                .setJobid(String.valueOf(jobId)).setExpiryTime(expiryTime);
        if ((successInfo == null || successInfo.isEmpty()) && resultData != null) {
            schDetails.setStatus(AccountsInternalConst.SheduledJobStatus.ERROR.getValue());
        } else {
            schDetails.setStatus(AccountsInternalConst.SheduledJobStatus.PROCESSED.getValue());
        }

        if (resultData != null) {
            schDetails.setResultData(resultData);
        }

        try {
            RestProtoUtil.PUT(Accounts.getAccountScheduleDetailsURI(zaid, jobId), schDetails.build());

            Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(appName);
            if (service != null) {
                // The service is notified through its internal handler with the job id, the ZAAID
                // or ZAID, and the org type.
                String url = service.getWebUrl() + "/internal/cphandler/handleaction?action="
                        + AccountsConstants.ClientHandlerOperation.JOB_NOTIFICATION.getOperation() + "&jobid=" + jobId
                        + "&portal_id=" + (zaaid != null ? zaaid : zaid) + "&org_type=" + orgType;
                // The call is signed with the system signature in the ZS-SystemAuthorization
                // header.
                String iscSignature = SecurityUtil.sign();
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
                CSUtil.connectAndPost(url, null, headers);
            }
            com.adventnet.iam.internal.Util.cacheInternalAPI.deleteCache(MemCacheConstants.CLIENT,
                    MemCacheConstants.getZaidJobIdKey(IAMUtil.getLong(jobId)));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while triggering job notification", e);
        }
    }

    /**
     * Starts a one-time client job: the job id is cached against the ZAID, the job record is
     * created as INITED with its operation data, and only then is the job scheduled, so the job
     * can find both when it runs.
     */
    public static String initOneTimeClientJob(String schedulerName, Class schedulerClass, String zaid,
            ByteString operationData) throws Exception {
        long jobId = UniqueIDGenerator.getNextLongID();
        com.adventnet.iam.internal.Util.cacheInternalAPI.upsert(MemCacheConstants.CLIENT,
                MemCacheConstants.getZaidJobIdKey(jobId), zaid);

        RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(zaid),
                AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobId))
                        .setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue())
                        .setOperationData((operationData)).build());
        OneTimeJob.addClientJob(schedulerName, schedulerClass, jobId, "client");
        return String.valueOf(jobId);
    }
    
    /**
     * "/accounts/clienterror" with error, iamexp and info appended in that order: ("E1", "x",
     * true) gives "/accounts/clienterror?error=E1&iamexp=true&info=x". No error gives the bare
     * path, even with info; values are not encoded.
     */
    public static String getClientErrorUrl(String error, String info, boolean isIAMErrorCode) {
		StringBuilder sb = new StringBuilder("/accounts/clienterror");
		if (Util.isValid(error)) {	
			sb.append("?error=").append(error);
			if (isIAMErrorCode) {
				sb.append("&iamexp=true");
			}
			if (Util.isValid(info)) {
				sb.append("&info=").append(info);
			}
		}
	    return sb.toString();
	}

    /**
     * Issues a user refresh token for any ZUID after checking membership in the app account or
     * service org; an unknown ZUID gives U101.
     */
    public static String generateUserInternalRefreshToken(String clientId, long zuid, OAuthToken.ZIDType zidType, int soidType, long zid, boolean isAdminCheckNeeded) throws IAMException {
        try {
        	User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(String.valueOf(zuid));
            if (user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            isUserAuthorizedInAppAccountOrServiceOrg(soidType, String.valueOf(zid), user, isAdminCheckNeeded, zidType);

            return OAuth2Util.generateUserInternalRefreshToken(user, clientId, zid, zidType, soidType,null, null, null);

        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }
    
    /**
     * Variant of generateInternalOrgRefreshToken for a given ZUID rather than the ticket user,
     * always asking for the admin check.
     */
    public static String generateInternalOrgRefreshToken(String clientId, String zid, OAuthToken.ZIDType zidType, int orgType,
            String[] scopes, String zuid)
            throws IAMException {
        try {
            User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(String.valueOf(zuid));
            if (user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            isUserAuthorizedInAppAccountOrServiceOrg(orgType, zid, user, true, zidType);

            
            return OAuth2Util.generateInternalOrgRefreshToken(clientId, zid, zidType, orgType, scopes,
                    user.getZaid(), null, null);
           
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }
    
    /**
     * Runs the app-account or service-org check that matches zidType; a false result or any other
     * zidType throws ACL01.
     */
    public static void isUserAuthorizedInAppAccountOrServiceOrg(int orgType, String zid, User user, boolean isAdminCheckNeeded, OAuthToken.ZIDType zidType) throws IAMException {
        if (zidType == OAuthToken.ZIDType.APPACCOUNT) {
        	if(isUserAuthorizedInAppAccount(orgType, zid, user, isAdminCheckNeeded)) {
        		return;
        	}
        }
        if (zidType == OAuthToken.ZIDType.SERVICEORG) {
        	if(isUserAuthorizedInServiceOrg(orgType, zid, user, isAdminCheckNeeded)) {
        		return;
        	}
        }
       
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }
    
    /**
     * Returns the support email of the thread's portal org; the zaid argument is not used, and an
     * error returns "".
     */
    public static String getPortalAdminEmail(String zaid) {
        String adminEmailId = "";
        try {
            Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(Long.parseLong(ClientPortalUtil.getCurrentZAID()));
            adminEmailId = DataHandler.getInstance().getOrgContactSupportEmail(org);
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception while fetching org details", exp);
        }
        return adminEmailId;
    }
    
    /**
     * Returns confirmation and password status for an active invitation to the thread's portal, or
     * null when there is none. Migrated portals, which have a ZAAID, use the invitation's active
     * flag; others require status 0. Only the first invitation returned is looked at.
     */
    public static JSONObject getInvitedUserInfo(String emailId) throws IAMException {
        String zaid = getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        boolean isMigrated = zaaid != null;
        String portalId = isMigrated ? zaaid : zaid;
        if (!IAMUtil.isValid(portalId)) {
            return null;
        }

        String serviceName = DataHandler.getInstance().getServiceName(IAMUtil.getCurrentRequest());
        List<Invitation> invitations = com.adventnet.iam.internal.Util.clientPortalAPI
                ._getUserInvitations(serviceName, portalId, new String[] { emailId });
        if (invitations == null) {
            return null;
        }

        Invitation invitation = invitations.get(0);
        boolean isInviteActive = isMigrated ? invitation.isActive()
                : invitation.getStatus() == 0;
        if (!isInviteActive) {
            return null;
        }

        JSONObject json = new JSONObject();
        // Without an existing user for the email the JSON is returned empty, which still counts as
        // invited.
        AccountsProto.Account.User.UserEmail userEmail = (AccountsProto.Account.User.UserEmail) RestProtoUtil
                .GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", emailId));
        if (userEmail != null) {
            json.put("isEmailConfirmed", userEmail.getIsVerified());
            String zuid = userEmail.getParent().getZuid();
            json.put("zuid", zuid);
            boolean isPasswordExists = RestProtoUtil.GET(Accounts.getPasswordURI(zaid, zuid)) != null;
            json.put("isPasswordExists", isPasswordExists);
        }
        return json;
    }

    /**
     * Needs a thread ZAAID; then org types matching CP_INVITED_USER_SIGNUP_ALLOWED_ORGTYPES pass,
     * else the portal's ALLOW_INVITED_USER_SIGNUP decides. Errors give false.
     */
    public static boolean isInvitedUserSignupAllowed() {
        try {
            String zaaid = ClientPortalUtil.getCurrentZAAID();
            if (!Util.isValid(zaaid)) {
                return false;
            }

            String orgType = String.valueOf(ClientPortalUtil.getCurrentOrgType());
            Pattern pattern = getPattern(ClientPortalPattern.CP_INVITED_USER_SIGNUP_ALLOWED_ORGTYPES.getConfigName());
            if (pattern != null && pattern.matcher(orgType).matches()) {
                return true;
            }
            
            String zaid = getCurrentZAID();
            return Boolean.parseBoolean(com.adventnet.iam.internal.Util.clientPortalAPI
                        .getClientPortalConfiguration((Util.isValid(zaaid)) ? zaaid : zaid,
                                AccountsInternalConst.ClientPortalConfiguration.ALLOW_INVITED_USER_SIGNUP.getConfigName()));
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while checking invitedUserSignup allowed", e);
            return false;
        }
    }

    /**
     * True only when invited signup is allowed for the portal and an active invitation exists for
     * the email.
     */
    public static boolean isInvitedUser(String emailId) throws IAMException {
        if (ClientPortalUtil.isInvitedUserSignupAllowed()) {
            return getInvitedUserInfo(emailId) != null;
        }
        return false;
    }

    /**
     * Whether the identifier is of a user invited to the portal, who may take the action (such
     * as "signin") as an invited user; a failed lookup denies.
     */
    public static boolean isInvitedUserAllowed(String identifier, String action) {
        // A blank identifier is not invited; lookup errors are logged with the action and deny.
        try {
            return Util.isValid(identifier) && isInvitedUser(identifier);
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while checking invited user for " + action, e); //No I18N
            return false;
        }
    }

	/**
	 * Rejects signup with O121 when there is no ZAID or when the portal's ALLOW_SIGNUP
	 * configuration, read from the ZAAID when valid, is not exactly "true".
	 */
	public static void validateSignupRequest(String zaid,String zaaid) throws Exception 
	{	if(zaid==null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		String spConf = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid)?zaaid:zaid, AccountsConstants.AccountConfiguration.ALLOW_SIGNUP.getConfigName());
		if((!("true".equals(spConf))))
		{
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		
	}

	/**
	 * Returns the thread's portal account as a PartnerAccount, caching the fetched account per
	 * thread under "<zaid>_account". The ids "client" and "client-create-zaid" are not fetched and
	 * give the empty form; a failed fetch caches null, which the null check treats as not cached.
	 */
	public static PartnerAccount getAsPartnerAccount() {
		String zaid = getCurrentZAID();
		boolean isPredefinedZaid = "client".equals(zaid) || "client-create-zaid".equals(zaid);
		AccountsProto.Account acc = null;
		if (Util.isValid(zaid) && !isPredefinedZaid) {
			if (ThreadLocalObjects.getThreadLocal(zaid + "_account") != null) {
				acc = (AccountsProto.Account) ThreadLocalObjects.getThreadLocal(zaid + "_account");
			} else {
				try {
					acc = Accounts.getAccountURI(zaid).GET();
				} catch (ResourceException e) {
					String msg = "Exception while Geeting account " + zaid;
					LOGGER.log(java.util.logging.Level.SEVERE, msg, e);
				}
				ThreadLocalObjects.addToThreadLocal(zaid + "_account", acc);
			}
		}
		return toPartnerAccount(acc);
	}
	
	/**
	 * The account name is used both as ACCOUNT_NAME and PARTNER_DOMAIN; without an account the
	 * ZAID is null and the text fields are empty.
	 */
	private static PartnerAccount toPartnerAccount(AccountsProto.Account acc) {
		Map map = new HashMap<>();
		if(acc != null) {
			map.put("ZAID", acc.getZaid());
			map.put("ACCOUNT_NAME", acc.getAccountName());
			map.put("DISPLAY_NAME", acc.getDisplayName());
			map.put("PARTNER_DOMAIN", acc.getAccountName());
		}else {
			map.put("ZAID", null);
			map.put("ACCOUNT_NAME", "");
			map.put("DISPLAY_NAME", "");
			map.put("PARTNER_DOMAIN", "");
		}
		return new PartnerAccount(map);
	}
}
