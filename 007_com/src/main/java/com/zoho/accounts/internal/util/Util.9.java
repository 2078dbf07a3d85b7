package com.zoho.accounts.internal.util;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.ZIDValidator;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class Util {

    private static final Logger LOGGER = Logger.getLogger(Util.class.getName());

    /**
     * @param zaid                  :zaid of the primary user
     * @param orgType               :product type
     * @param zaaid                 :zaaid
     * @param appName               :customer product type(new product type for xadded products)
     * @param isExposed             :isExposed
     * @param environment           :PRODUCTION/SANDBOX/STAGE/PREPRODUCTION
     * @param parentZaaid            :zaaid of the existing parent account
     * @brief :API to push app account migration info to CRM
     */
    public static void pushAppAccountMigrationToCRM(String zaid, int orgType, String zaaid, String appName, int isExposed, int environment, long parentZaaid) {
        try {
            AccountsProto.Account.AppAccount parentAA = Accounts.getAppAccountURI(zaid, parentZaaid).GET();
            // The parent app account must exist, and every flag, exposure, environment and
            // per-account check must pass before anything is sent.
            if (IAMUtil.isValid(parentAA) && "true".equals(AppConfiguration.getConfiguration(appName, "push.signup.data.to.crm.services", "false"))
                    && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(isExposed)
                    && com.adventnet.iam.internal.Util.isCRMPushEnabledForEnvironment(environment) && isCRMPushEnabled(zaid, zaaid, orgType)) {
                String parentServiceName = getAppNameFromAppAccountForCRMPush(zaid, parentZaaid + "", parentAA.getServiceType(), parentAA.getAppName());
                String serviceName = getAppNameFromAppAccountForCRMPush(zaid, zaaid, orgType, appName);
                // Either name can be null when bundle pushes are on but no bundle type is set. In
                // that case nothing is sent.
                if (IAMUtil.isValid(serviceName) && IAMUtil.isValid(parentServiceName)) {
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.UPDATE_SERVICE_MIGRATION_DATA_TO_CRM, parentServiceName, serviceName, null, zaaid, null, null, Util.getRemoteIpAddress(zaaid));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while updating service migration into CRM", ex);
        }
    }

    /**
     * @param orgType     : product type
     * @param zsoid       : zsoid
     * @param exposedType : isExposed
     * @param environment : PRODUCTION/SANDBOX/STAGE/PREPRODUCTION
     * @param parentOrgType:orgType of the existing parent org account
     * @param parentZaaid:zaaid    of the existing parent org account
     * @brief :API to push org migration info to CRM
     */
    public static void pushServiceOrgMigrationToCRM(int orgType, String zsoid, int exposedType, int environment, int parentOrgType, long parentZaaid) {
        try {
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            String serviceName = sot.getServiceName(true);
            // Any one of the three configuration flags enables the push for this service.
            if (("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for." + serviceName, "false")) || "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false")))
                    && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(exposedType)
                    && com.adventnet.iam.internal.Util.isCRMPushEnabledForEnvironment(environment)
                    && isCRMPushEnabled(orgOrgType, zsoid, orgType)) {
                String parentServiceName = getServiceNameForCDP(parentOrgType, parentZaaid);
                // The default service name is replaced by the bundle's name, or by null when no
                // bundle applies.
                serviceName = getServiceNameFromSorgForCRMPush(orgOrgType, zsoid, orgType, serviceName);
                if (IAMUtil.isValid(serviceName) && IAMUtil.isValid(parentServiceName)) {
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.UPDATE_SERVICE_MIGRATION_DATA_TO_CRM, parentServiceName, serviceName, null, zsoid, null, null, Util.getRemoteIpAddress(zsoid));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while updating service migration into CRM", ex);
        }
    }

    /**
     * @param zaid                 : zaid of the account
     * @param zaaid                : zaaid of the app account to be pushed
     * @param subServiceType       : product type
     * @param appName              : default app name
     * @return app name of the app account with updated value for bundles to be pushed to CRM
     * @throws ResourceException
     * @brief :API to get the correct service name of the app account for CRM push
     */
    public static String getAppNameFromAppAccountForCRMPush(String zaid, String zaaid, int subServiceType, String appName) throws ResourceException {
        if ("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false"))) {
            return appName;
        }
        AppAccount appAccount = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(subServiceType, Long.valueOf(zaaid));
        if (appAccount != null && appAccount.getBundleType() != -1) {
            int bundleType = appAccount.getBundleType();
            String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(bundleType, true, false);
            if (!IAMUtil.isValid(customServiceName)) {
                LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zaaid:{0} pushed: {1}", new Object[]{zaaid, appName});
            }
            LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zaaid, bundleType, customServiceName, appName});
            // If the bundle type maps to no service name, the default app name is kept after
            // logging.
            appName = IAMUtil.isValid(customServiceName) ? customServiceName : appName;
            return appName;
        }
        // Bundle pushes are enabled, but no app account or bundle type was found. Null makes the
        // caller skip the push.
        return null;
    }

    /**
     * @param orgOrgType   : org type
     * @param zsoid        : zsoid of the org to be pushed
     * @param orgType      : product type
     * @param serviceName  : default service name
     * @return service name of the org with updated value for bundles to be pushed to CRM
     * @throws ResourceException
     * @brief :API to get the correct service name of the org for CRM push
     */
    public static String getServiceNameFromSorgForCRMPush(int orgOrgType, String zsoid, int orgType, String serviceName) throws ResourceException {
        if ("false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false"))) {
            return serviceName;
        }
        ServiceOrg serviceOrg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(orgType, Long.valueOf(zsoid));
        if (serviceOrg != null && serviceOrg.getBundleType() != -1) {
            int bundleType = serviceOrg.getBundleType();
            String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(bundleType, false, false);
            if (!IAMUtil.isValid(customServiceName)) {
                LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zsoid:{0} pushed: {1}", new Object[]{zsoid, serviceName});
            }
            LOGGER.log(Level.WARNING, "@@@Zsoid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zsoid, bundleType, customServiceName, serviceName});
            serviceName = IAMUtil.isValid(customServiceName) ? customServiceName : serviceName;
            return serviceName;
        }
        // The same null result as the app account variant, so the caller skips the push.
        return null;
    }

    /**
     * @param usecase: use case
     * @param serviceName: service name of user
     * @return true if the service is not disabled for the use case, false for unsupported use cases
     */
    public static boolean isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType usecase, String serviceName) {
        switch (usecase) {
            case UPDATE_ORG_INFO:
                // The list is read from configuration once and cached until
                // crmDisabledServicesClearCache resets it. An empty setting disables no named
                // service.
                if (orgInfodisabledServices == null) {
                    String disabledServices = AccountsConfiguration.getConfiguration("crm.push.usecase.update.org.info.disabled.services", "");
                    orgInfodisabledServices = Arrays.asList(disabledServices.split(","));
                }
                return !(orgInfodisabledServices.contains(serviceName));
            case UPDATE_CUSTOM_INFO:
                if (customInfodisabledServices == null) {
                    String disabledServices = AccountsConfiguration.getConfiguration("crm.push.usecase.update.custom.info.disabled.services", "");
                    customInfodisabledServices = Arrays.asList(disabledServices.split(","));
                }
                return !(customInfodisabledServices.contains(serviceName));
            // Use cases without a disabled-services list are never allowed.
            default:
                return false;
        }

    }

    /**
     * @brief clear disabled services lists;
     */
    public static void crmDisabledServicesClearCache() {
        // The lists are rebuilt from configuration on the next isServiceAllowedForCRMUseCase call.
        customInfodisabledServices = null;
        orgInfodisabledServices = null;
    }


    private static List<String> orgInfodisabledServices = null;
    private static List<String> customInfodisabledServices = null;

    /**
     * @param logs objects to be printed in log
     * @return joining of all objects with space separated
     */
    public static String getLogMessage(Object... logs) {
        // Items are separated by one space, and nulls print as "null". For example, ("a", 1, null)
        // gives "a 1 null", and no arguments give "".
        StringBuilder logMsg = new StringBuilder("");
        for (Object log : logs) {
            if (logMsg.length() != 0) {
                logMsg.append(" ");
            }
            logMsg.append(log);
        }
        return logMsg.toString();
    }

    /**
     * @param request the HttpServletRequest to extract the user IP Address from.
     * @return the FEDERATED_USER_IP request attribute if it holds an IP address, else the request IP address.
     */
    public static String getRemoteUserIPAddress(HttpServletRequest request) {
        String remoteHeader = (String) request.getAttribute("FEDERATED_USER_IP");
        // The federated attribute is used only when it holds a valid IP. Otherwise the request's
        // own address is used.
        return IAMUtil.isIP(remoteHeader) ? remoteHeader : IAMUtil.getRemoteUserIPAddress(request);
    }

    private static HashMap<String, String> statesListInFormat = null;

    public static synchronized void initializeStatesList() {
        try {
            if (statesListInFormat == null) {
                // The map is built in a local and assigned only at the end, so readers never see a
                // partial map. On failure it stays null and the next call tries again.
                HashMap<String, List<String>> countryState = com.adventnet.iam.internal.Util.getCountryVsStateList();
                HashMap<String, String> temp = new HashMap<>();
                for (List<String> statesList : countryState.values()) {
                    for (String state : statesList) {
                        // The key has all whitespace removed and is lower-cased, so "Tamil Nadu"
                        // and "tamil nadu" both map to "Tamil Nadu". If two countries share a key,
                        // the one read last wins.
                        temp.put(state.replaceAll("\\s", "").toLowerCase(), state);
                    }
                }
                statesListInFormat = temp;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
    }

    /**
     * @param state ex: kerala
     * @return propercase of states (Kerala)
     */
    public static String formatStateToProperCase(String state) {
        if (state == null) {
            return null;
        }
        if (statesListInFormat == null) {
            initializeStatesList();
        }
        String formattedState = state.replaceAll("\\s", "").toLowerCase();
        // The null check is needed because initialization may have failed. Unknown states are
        // returned unchanged.
        if (statesListInFormat != null && statesListInFormat.containsKey(formattedState)) {
            return statesListInFormat.get(formattedState);
        }
        return state;
    }
    /**
     * @param user the User object to be checked
     * @return true if the user's zaid is associated to a client portal, false or unknown otherwise
     */

    public static boolean isClientPortalUser(User user) {
        return isClientPortalUser(user.getZaid());
    }

    /**
     * @param zaid the zaid associated to a user
     * @return true if the zaid is associated to a client, false or unknown otherwise
     */
    public static boolean isClientPortalUser(String zaid) {
        try {
            return ZIDValidator.isPortalId(zaid);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking account associated to a client or not ", e);
        }
        return false;
    }

    /**
     * @param user
     * @return the user's email addresses whose domain is not the blocked email domain
     */
    public static List<UserEmail> getOtherDomainUserEmails(User user) {
        // Org users are filtered by domain hosting rather than by the single blocked domain below.
        if (user.isOrgUser()) {
            return getOrgUserAlternateUserEmails(user);
        }

        List<UserEmail> alternateUserEmailList = new ArrayList<>();
        List<UserEmail> userEmailList = user.getEmails();

        String emailId = null;
        String useremailDomain = null;

        for (UserEmail userEmail : userEmailList) {
            if (userEmail.isEmailId()) {
                emailId = userEmail.getEmailId();
                // The domain is the part after the first '@'.
                useremailDomain = emailId.split("@") != null ? emailId.split("@")[1] : "";

                if (!com.adventnet.iam.internal.Util.getBlockedEmailIdDomain().equals(useremailDomain)) {
                    alternateUserEmailList.add(userEmail);
                }
            }
        }
        return alternateUserEmailList;
    }

    /**
     * @param user
     * @return the org user's email addresses whose domain is not hosted with mail by the user's org
     */
    public static List<UserEmail> getOrgUserAlternateUserEmails(User user) {

        List<UserEmail> alternateUserEmailList = new ArrayList<>();

        if (user.isOrgUser()) {

            boolean isEmailDomainHosted = false;

            String emailId = null;
            String userEmailDomain = null;

            OrgDomain orgDomain = null;

            List<UserEmail> userEmailList = user.getEmails();
            Map<String, Boolean> isDomainHosted = new HashMap<>();

            for (UserEmail userEmail : userEmailList) {
                if (userEmail.isEmailId()) {
                    emailId = userEmail.getEmailId();
                    userEmailDomain = emailId.split("@") != null ? emailId.split("@")[1] : "";
                    try {

                        // Each domain is resolved once per call, and later emails with that domain
                        // reuse the cached answer. If the lookup throws, nothing is cached, so the
                        // next email with that domain tries again.
                        if (!isDomainHosted.containsKey(userEmailDomain)) {
                            // Blocked email domains count as hosted, so their addresses are never
                            // returned as alternates.
                            if (DCLUtil.isBlockedEmailDomain(emailId)) {
                                isEmailDomainHosted = true;
                            } else {
                                orgDomain = IAMProxy._getIAMInstance().getOrgAPI().getOrgDomain(userEmailDomain);
                                // A domain counts as hosted only if it is verified, belongs to
                                // this user's org and is hosted with mail. A domain owned by
                                // another org therefore yields an alternate address.
                                isEmailDomainHosted = (orgDomain != null && orgDomain.isVerified() && (orgDomain.getZOID() == user.getZOID()) && com.adventnet.iam.internal.Util.isDomainHostedWithMail(orgDomain.getDomainName()));
                            }
                            isDomainHosted.put(userEmailDomain, isEmailDomainHosted);
                        } else {
                            isEmailDomainHosted = isDomainHosted.get(userEmailDomain);
                        }

                        if (!isEmailDomainHosted) {
                            alternateUserEmailList.add(userEmail);
                        }

                    } catch (IAMException e) {
                        LOGGER.log(Level.SEVERE, "Exception ocurred while getting the org domain ", e);
                    }
                }
            }
        }

        return alternateUserEmailList;
    }

    /**
     * @param user
     * @return the confirmed addresses among the user's other domain emails
     */
    public static List<String> getBlockedDomainEmails(User user) {
        List<String> alternateEmailList = new ArrayList<>();
        // Only confirmed addresses are kept, drawn from the filtered list, which excludes the
        // blocked or hosted domains.
        for (UserEmail userEmail : getOtherDomainUserEmails(user)) {
            if (userEmail.isConfirmed()) {
                alternateEmailList.add(userEmail.getEmailId());
            }
        }
        return alternateEmailList;
    }

    public static String getAsAuthorizeDomainUrl(HttpServletRequest request, String serviceurl) {
        return getAsAuthorizeDomainUrl(request, serviceurl, null);
    }

    /**
     * Method to get Authorize-Domain URL
     *
     * @param request
     * @param serviceurl
     * @param domain
     * @return
     */
    public static String getAsAuthorizeDomainUrl(HttpServletRequest request, String serviceurl, String domain) {
        String authorizeUrlPath = Util.getServerURL(request, true) + "/authorize-domain";

        if (isValid(serviceurl) && isValid(domain)) {
            //Append serviceurl in encrypted format.
            try {
                JSONObject obj = new JSONObject();
                obj.put("serviceurl", serviceurl);
                obj.put("domain", domain);

                // The domain is also sent in plain text so validateAuthorizeRequest can compare it
                // with the encrypted copy. Both values must be present for this path.
                return authorizeUrlPath + "?digest=" + CryptoUtil.EAREncrypt("iamsecret", obj.toString(), false) + "&domain=" + domain;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occured while append encrypted serviceurl param to authorize url::", e);
            }
        }
        // This is reached when either value is missing or encryption failed. It falls back to a
        // plain serviceurl parameter, which defaults to the IAM URL.
        return authorizeUrlPath + "?serviceurl=" + Util.encode(IAMUtil.isValid(serviceurl) ? serviceurl : com.adventnet.iam.internal.Util.getIAMURL());
    }

    public static JSONObject validateAuthorizeRequest(String digest, String domain, String serviceUrl) throws ICRESTException {
        JSONObject resp = null;

        if (IAMUtil.isValid(digest) && IAMUtil.isValid(domain)) {
            String decryptedDigest = null;
            try {
                // The key name and the false flag must match those used in
                // getAsAuthorizeDomainUrl, or no digest it builds will decrypt. A failure here is
                // reported as an invalid digest, not as a server error.
                decryptedDigest = CryptoUtil.EARDecrypt("iamsecret", digest, false);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while decrypting serviceurl data from digest::", e);
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DIGEST"));
            }

            resp = com.adventnet.iam.internal.Util.convertToJson(decryptedDigest);

            // The decrypted digest must name the same domain as the plain query value, so the
            // domain sent alongside the digest cannot be swapped for another one.
            if (!IAMUtil.isValid(domain) || resp == null || !domain.equals(resp.optString("domain"))) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DOMAIN"));
            }
        } else {
            if (IAMUtil.isValid(serviceUrl)) {
                resp = new JSONObject();
                resp.put("serviceurl", serviceUrl);
                domain = IAMUtil.getDomain(serviceUrl);
                resp.put("domain", domain);
            }
        }

        // This check runs on both paths. With no digest and no service URL, the domain argument is
        // checked as given, and resp stays null if that domain passes.
        if (!IAMUtil.isValidExternalDomainName(domain)) {
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTHORIZE.ERROR.INVALID.DOMAIN"));
        }

        return resp;
    }

    /**
     * Get the URL that have to be redirected from client's home page for re-authentication
     *
     * @return
     */
    public static String getReauthUrlPath() {
        return (String) AccountsConfiguration.REAUTH_URL_PATH.getValue();
    }


    private static AccessTokenGenerator campaignsAccesstokenGenerator = null;

    /**
     * Builds the OAuth authorization header needed to call Campaigns.
     *
     * @return headers holding the Authorization value, or null if no access token could be obtained
     * @throws Exception
     */
    public static Map<String, String> getCampaignsHeaders() throws Exception {

        String clientId = AccountsConfiguration.getConfiguration("campaigns.clientid", null);
        String clientSecret = AccountsConfiguration.getConfiguration("campaigns.clientsecret", null);
        String campaignsAccessToken = null;
        String encRefreshToken = AccountsConfiguration.getConfiguration("campaigns.refresh.token", null);
        String refreshToken = CryptoUtil.EARDecrypt("iamsecret", encRefreshToken, true);
        String zuid = AccountsConfiguration.getConfiguration("campaigns.zuid", null);
        String cacheKey = "Campaigns" + "_" + zuid;
        String accessTokenUrl = AccountsConfiguration.getConfiguration("campaigns.access.token.url", null);
        // Token generators are cached under "Campaigns_<zuid>", so a new one is loaded only on a
        // cache miss.
        campaignsAccesstokenGenerator = AccessTokenGenerator.getTokenGenerator(cacheKey);
        if (!IAMUtil.isValid(campaignsAccesstokenGenerator)) { //Created only when not cached
            campaignsAccesstokenGenerator = AccessTokenGenerator.loadTokenGenerator(clientId, clientSecret, refreshToken, cacheKey, accessTokenUrl);
        }
        if (IAMUtil.isValid(campaignsAccesstokenGenerator)) {
            campaignsAccessToken = campaignsAccesstokenGenerator.getAccessToken();
        }
        if (IAMUtil.isValid(campaignsAccessToken)) {
            Map<String, String> headers = new HashMap<>();
            String authorization = "Zoho-oauthtoken " + campaignsAccessToken;
            headers.put("Authorization", authorization);
            return headers;
        } else {
            // Callers must handle null, which means no access token could be obtained.
            return null;
        }
    }

    public static boolean isPassKey(AccountsProto.Account.User.YubikeyRegistrationData authenticatorKey) {
        WebauthnConst.AuthenticatorKeyType aKeyType = WebauthnConst.AuthenticatorKeyType.getAuthenticatorKeyType(authenticatorKey.getKeyType());
        return aKeyType != null && aKeyType == WebauthnConst.AuthenticatorKeyType.passkey;
    }

    public static boolean isPassKeyFeatureEnabled() {
        // The setting defaults to false when it is absent.
        return (Boolean) AccountsConfiguration.getConfigurationTyped("webauthn.passkey.isenabled", false);
    }

    public static int getPrimarySigninModeForCRMPush() {
        int signinMode = -1;
        String zuid = null;
        try {
            // Only ticket-based sessions carry a primary sign-in mode. For any other caller, or on
            // failure, the result is -1.
            if (IAMUtil.getCurrentUser() instanceof Ticket) {
                Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
                zuid = ticket.getZuid();
                if (IAMUtil.isValid(ticket)) {
                    AccountsConstants.SignInPrimaryModes signInPrimaryModes = ticket.getPrimarySignInMode();
                    if (IAMUtil.isValid(signInPrimaryModes)) {
                        signinMode = signInPrimaryModes.getPrimaryMode();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while getting signinMode for CRM push , zuid : {0} , Exception : {1} :: ", new Object[]{zuid, e}); // No I18N
        }
        return signinMode;
    }

    public static void closeWindow(HttpServletResponse response) throws IOException {
        if (response != null) {
            response.setContentType(Representation.ContentType.HTML.toString());
            HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
            if (currentRequest != null) {
                // The request's CSP nonce is needed so the inline script may run under the page's
                // content security policy.
                String nonce = SecurityRequestWrapper.getInstance(currentRequest).getCSPNonce();
                response.getWriter().append("<html><script nonce=" + nonce + ">");
            } else {
                response.getWriter().append("<html><script>");
            }
            response.getWriter().append("window.close();");
            response.getWriter().append("</script></html>"); // No I18N
        }
    }


    /**
     * @param request
     * @param ZOID
     * @param argsData
     * @return the lower-cased country code from the args, the org contact, the request IP or the default country
     */
    public static String getUserInvitationCountryCode(HttpServletRequest request, String ZOID, JSONObject argsData) {
        // A country code from the args is returned as given, without lower-casing.
        if (argsData != null && argsData.has("r_user.country_code")) {
            return argsData.getString("r_user.country_code");
        } else {
            String countryCode = null;

            try {
                if (IAMUtil.isValid(ZOID)) {
                    Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(ZOID));

                    // The org contact's country takes priority over the request IP.
                    countryCode = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact())).getCountry();

                    if (IAMUtil.isValid(countryCode)) {
                        return countryCode.toLowerCase();
                    }
                }

                // If the org lookup throws, the IP lookup is skipped as well and the default
                // country is used.
                countryCode = com.adventnet.iam.internal.Util.getCountryCodeFromRequestUsingIP(request);

            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occured while loading country code for Invitation :: ", e);
            }

            // The order is: org contact, then request IP, then the default country, then null.
            return isValid(countryCode) ? countryCode.toLowerCase() : (com.adventnet.iam.internal.Util.getDefaultCountry() != null ? com.adventnet.iam.internal.Util.getDefaultCountry().toLowerCase() : null);
        }
    }
}
