package com.adventnet.iam.internal;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class Util
{
    public static final Logger logger = Logger.getLogger(Util.class.getName());
    public static ServiceInternalAPI SERVICEAPI = null;
    public static OrgInternalAPI ORGAPI = null;
    public static GroupInternalAPI GROUPAPI = null;
    public static UserInternalAPI USERAPI = null;
    public static CacheInternalAPI cacheInternalAPI = null;
    public static ServiceOrgInternalAPI serviceOrgAPI = null;
    private static HashMap<String, List<String>> countryVsStates = null;
    private static JSONObject regionDetails = new JSONObject();
    private static Map<String, List<String>> countryDetails = new HashMap<>();
    private static Map<String, String> orgModelServiceIdVsServiceName = null;

    public static boolean isVerifiedParentOrgDomain(long ZOID, String serviceName, String serviceUrl)
    {
        try
        {
            String domain = IAMUtil.getDomain(serviceUrl);
            // The configuration is read only when the URL yields a domain; its value is a regex
            // that must match the whole service name.
            String parentOrgServices = isValid(domain) ? AccountsConfiguration.getConfiguration("iam.parentorg.supported.services", null) : null;

            if (isValid(parentOrgServices) && isValid(serviceName))
            {
                Pattern parentOrgServicePattern = Pattern.compile(parentOrgServices);
                if (parentOrgServicePattern.matcher(serviceName).matches())
                {
                    Org org = ORGAPI.getOrg(ZOID);
                    // Only orgs with a parent (ParentZAID not -1) can be trusted through the
                    // parent's verified access domains.
                    if (org != null && org.getParentZAID() != -1)
                    {
                        List<OrgDomain> parentOrgDomains = ORGAPI.getAllOrgDomain(org.getParentZAID(), AccountsConstants.OrgDomainType.ACCESS_DOMAIN);

                        if (parentOrgDomains != null)
                        {
                            for (OrgDomain orgDomain : parentOrgDomains)
                            {
                                // Requires an exact match or a "." boundary, so a domain that only
                                // ends in the same characters as the parent domain does not match.
                                if (domain.equals(orgDomain.getDomainName()) || domain.endsWith("." + orgDomain.getDomainName()))
                                {
                                    if (orgDomain.isVerified())
                                    {
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    }
                }
            }
            return false;
        }
        catch (Exception e)
        {
            // Any failure reports the domain as not trusted.
            logger.log(Level.WARNING, null, e);
        }
        return false;
    }

    /**
     * Lines must split into exactly two parts on "="; other lines, including values containing
     * "=", are skipped. Keys are lowercased, and states are split on "," without trimming.
     */
    public static synchronized void initializeCountryStates()
    {
        try
        {
            if(countryVsStates == null)
            {
                String stateStr = Main.loadAsString(Main.getIAMPath() + "/locale/countries_vs_states.properties");
                String[] states = stateStr.split("\n");
                HashMap<String, List<String>> temp = new HashMap<>();
                for(String state : states)
                {
                    String[] stateArr = state.split("=");
                    if(stateArr.length == 2)
                    {
                        temp.put(stateArr[0].toLowerCase(), Arrays.asList(stateArr[1].split(",")));
                    }

                }
                // The map is published only once it is complete, so getCountryVsStateList never
                // returns a half-filled map.
                countryVsStates = temp;
            }

        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, null, e);
        }
    }

    public static HashMap<String, List<String>> getCountryVsStateList()
    {
        try
        {
            if(countryVsStates == null)
            {
                initializeCountryStates();
            }

            // Stays null if loading failed; the load is retried on the next call.
            return countryVsStates;
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, null, e);
        }
        return null;
    }

    public static boolean isSessionTrustedDomain(String zaid, String zuid, String rawADT, String domain) throws IAMException
    {
        if(IAMUtil.isValid(domain))
        {
            // Any non-null response, whatever its content, counts as a match for the domain.
            Object response = RestProtoUtil.GET(Accounts.getUserBaseDomainTokenURI(zaid, zuid, rawADT).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERBASEDOMAINTOKEN.CREATED_DOMAIN, Criteria.Comparator.EQUALS,domain)).build());
            if(response != null)
            {
                return true;
            }
        }
        return false;
    }

    public static String getIAMNativeCookieName()
    {
        return AccountsConfiguration.getConfiguration("iam.authtoken.cookiename", "IAMAUTHTOKEN");
    }

    public static boolean isNIC() {
        return DataCenterCustomImpl.getCurrentDataCenter() == DataCenterCustomImpl.DataCenter.NIC;
    }

    public static boolean canAudit(String ticket, String serviceName, String ipAddress) {
        try {
            // If the DB value cannot be fetched, the raw ticket is used as the cache key instead.
            ticket = AccountsUtil.getTokenPairDBValue(ticket);
        } catch (IAMException e) {
            logger.log(Level.WARNING, "@@@@AGENTAUDITUPDATER: Exception while fetching DB ticket", e);
        }
        MemCacheKey ticketKey = MemCacheConstants.getTicketAuditKey(ticket);
        String entry = MemCacheConstants.getTicketEntry(new Object[]{serviceName, ipAddress});
        String lastAuditedTime = cacheInternalAPI.getStringFromMap(MemCacheConstants.TICKET, ticketKey, entry);
        // The minutes setting is turned into milliseconds: the default 30 gives 1,800,000 ms and
        // the heavy-app default 1440 gives 86,400,000 ms (one day).
        long intervalInMs = Integer.parseInt(AccountsConfiguration.getConfiguration("ticket.agent.audit.interval", "30")) * 60 * 1000;
        Service serv = SERVICEAPI.getService(serviceName);

        if (serv != null && AccountsConfiguration.AUDIT_VALIDATES_HEAVY_APPS.checkCommaSpearatedList(String.valueOf(serv.getServiceId()), false)) {
            intervalInMs = Integer.parseInt(AccountsConfiguration.getConfiguration("ticket.agent.heavy.audit.interval", "1440")) * 60 * 1000;
        }

        // Audit is due when there is no recorded time for this service and IP pair, or when
        // strictly more than the interval has passed.
        if (!IAMUtil.isValid(lastAuditedTime) || System.currentTimeMillis() - IAMUtil.getLong(lastAuditedTime) > intervalInMs) {
            return true;
        }
        return false;
    }

    /**
     * Adds the new types onto the previous mask without dropping any old bit; types with values 2
     * and 5 set bits 2 and 5, which are then ORed with prevAllowedType's bits.
     */
    public static int getAllowedLoginTypes(int prevAllowedType, AccountsConstants.IdentityProvider.SignInType... newAllowedTypes) {
        BitSet bs = new BitSet();
        for (AccountsConstants.IdentityProvider.SignInType newAllowedType : newAllowedTypes) {
            bs.set(newAllowedType.getValue(), true);
        }

        BitSet prevBitSet = AccountsUtil.toBitSet(prevAllowedType);
        bs.or(prevBitSet);
        return (AccountsUtil.toInt(bs));
    }

    public static boolean isAllowed(int allowedAuthType, AccountsConstants.IdentityProvider.SignInType signinType) {
        // A value of 0 means no explicit set: every sign-in type except SAML and JWT is allowed.
        if (allowedAuthType == 0) {
            return !(signinType == AccountsConstants.IdentityProvider.SignInType.SAML || signinType == AccountsConstants.IdentityProvider.SignInType.JWT);
        }
        BitSet bs = AccountsUtil.toBitSet(allowedAuthType);
        return bs.get(signinType.getValue());
    }

    public static int removeAllowedLoginTypes(int currentAllowedType, AccountsConstants.IdentityProvider.SignInType... toBeRemovedTypes) {
        BitSet bitSet = AccountsUtil.toBitSet(currentAllowedType);
        for (AccountsConstants.IdentityProvider.SignInType toBeRemovedType : toBeRemovedTypes) {
            bitSet.clear(toBeRemovedType.getValue());
        }
        // Clearing every bit returns 0, which isAllowed reads as the default, so removing all
        // types allows everything except SAML and JWT again.
        return bitSet.isEmpty() ? 0 : AccountsUtil.toInt(bitSet);
    }

    public static boolean isUserAllowedByOrgPolicy(User user, String operationName) {
        try {
            return IAMUtil.checkOrgPolicy(user, operationName);
        } catch (IAMException ex) {
            logger.log(Level.WARNING, "@@Util: Exception occured while getting org and org policy of user", ex);
            return false;
        }
    }

    public static boolean isServiceOrgTrustedDomain(long zuid, String serviceName, String serviceurl) {
        if (zuid != -1 && isValid(serviceName)) {
            String serviceDomain = IAMUtil.getDomain(serviceurl);
            if (serviceDomain != null) {
                int sot = IAMUtil.getServiceOrgType(serviceName);
                if (sot != -1) {
                    try {
                        ServiceOrgDomain sod = serviceOrgAPI.getDomain(sot, serviceDomain);
                        // The domain must be verified and be a domain entry, and the user must be
                        // an active member of that service org; any exception gives false.
                        if (sod != null && sod.isVerified() && sod.isDomain()) {
                            ServiceOrgMember member = serviceOrgAPI.getMember(sot, sod.getZSOID(), zuid);
                            if (member != null && member.isActive()) {
                                logger.log(Level.FINE, "Allowed trusted domain from serviceorg domains list, Domain : {0}, Zuid : {1}", new Object[]{serviceDomain, zuid});
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "@@Custom Domain Logs ::: Exception while getting service org domains", e);
                    }
                }
            }
        }
        return false;
    }

    public static boolean isCRMPushEnabledForAppService(AppService appService) {
        if(!IAMUtil.isValid(appService)) {
            return false;
        }
        // An unknown exposed type is treated as NORMAL_ORG.
        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appService.isExposed());
        if(exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }

        // Only top-level app services (parent ZAAID -1) in production or developer environments
        // that are not partner orgs and have the flag set are pushed.
        boolean pushEnabled = appService.getParentZaaid() == -1 && isCRMPushEnabledForOrg(exposedType.getType()) && isCRMPushEnabledForEnvironment(appService.getEnvironment()) && !appService.getIsPartnersOrg() && appService.isCRMPushEnabled();


        return pushEnabled;
    }

    public static boolean isCRMPushCreationEnabledForService(String serviceName) {
        if(!IAMUtil.isValid(serviceName)) {
            return false;
        }

        boolean enabled = "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false"));

        return enabled;
    }

    public static boolean isCRMPushEnabledForService(String serviceName) {
        if(!IAMUtil.isValid(serviceName)) {
            return false;
        }

        // Enabled either by the service's own app setting or by the global key
        // "push.signup.data.to.crm.services.for." followed by the service name.
        boolean enabled = "true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for." + serviceName, "false"));

        return enabled;
    }

    public static boolean isCRMPushEnabledForAppAccount(String zaaid, AppAccount appAccount, String appName, boolean isOrgCreatedByPartner) {
        if(appAccount == null || !IAMUtil.isValid(zaaid)) {
            return false;
        }

        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
        if(exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }


        // Unlike the service org check, only the app's own setting is read here; the global
        // per-service key is not consulted.
        boolean enabled = appAccount.isCRMPushEnabled() && !isOrgCreatedByPartner && appAccount.getParentZaaid() == -1
                && isCRMPushEnabledForOrg(exposedType.getType()) && (appAccount.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccount.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())
                && "true".equals(AppConfiguration.getConfiguration(appName, "push.signup.data.to.crm.services", "false"));

        return enabled;
    }

    public static boolean isCRMPushEnabledForServiceOrg(String zsoid, ServiceOrg serviceOrg, String serviceName, boolean isOrgCreatedByPartner) {
        if(serviceOrg == null || !IAMUtil.isValid(zsoid)) {
            return false;
        }

        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());
        if(exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }


        boolean enabled = serviceOrg.isCRMPushEnabled() && !isOrgCreatedByPartner && serviceOrg.getParentZaaid() == -1
                && isCRMPushEnabledForOrg(exposedType.getType()) && (serviceOrg.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || serviceOrg.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt());

        // After the org checks pass, the service must also be enabled, and either the app setting
        // or the global key is enough.
        if(enabled) {
            return isCRMPushEnabledForService(serviceName);
        }
        return false;
    }

    // Only the org exposed types 1 and 3 push data to CRM
    public static boolean isCRMPushEnabledForOrg(int type) {
        switch(type) {
            case 1:
            case 3: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public static boolean isCRMPushEnabledForEnvironment(int environment) {
        return AccountsConstants.Environment.PRODUCTION.getasInt() == environment || AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt() == environment;
    }

    public static boolean deleteEmail(String emailId, long ZGID, boolean isUnifiedGroup) throws IAMException {
        User apiUser = USERAPI.getUser(emailId);
        if (apiUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        User currentUser = IAMUtil.getCurrentUser();
        boolean isAdmin = false;
        if (isUnifiedGroup) {
            isAdmin = true;
        } else if (ZGID != -1) {
            Group grp = GROUPAPI.getGroup(ZGID);
            if (!IAMUtil.isValid(grp)) {
                throw new IAMException(IAMException.IAMErrorCode.G101);
            }
            isAdmin = grp.isGroupAdmin(currentUser.getZUID());
        }
        // User status 3 is a deleted user; group admins may remove its emails
        if (CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(currentUser, apiUser, true, true) && !(ZGID != -1 && apiUser.getUserStatus() == 3 && isAdmin)) {
            // A status 3 user in a group the caller does not administer still passes with the
            // GROUP_MANAGEMENT app role; every other role failure is rejected with ACL01.
            if (ZGID != -1 && apiUser.getUserStatus() == 3) {
                if (!isUnifiedGroup && !CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
            } else {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        // A confirmed address that is hosted in mail can never be deleted here.
        if (apiUser.getEmail(emailId).isConfirmed() && CSPersistenceAPIImpl.isEmailHostedInMail(emailId)) {
            throw new IAMException(IAMException.IAMErrorCode.DHE101);
        }
        // A primary address may be removed only when the user's status is 3 or 4; any other status
        // gets U140.
        if (apiUser.getEmail(emailId).isPrimary()) {
            if (apiUser.getUserStatus() == 3 || apiUser.getUserStatus() == 4) {
                logger.log(Level.INFO, "Group delete Email for zuid : {0} Status : {1}", new Object[]{apiUser.getZuid(), apiUser.getUserStatus()});
            } else {
                throw new IAMException(IAMException.IAMErrorCode.U140);
            }
        }
        // The OpenID link for the address is removed before the REST delete, and the DELETE result
        // is what gets returned.
        CSPersistenceAPIImpl.deleteOpenIdEmail(apiUser.getZUID(), emailId);
        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(apiUser.getZaid(), apiUser.getZUID(), emailId);
        boolean res = RestProtoUtil.DELETE(emailuri);
        return res;
    }

    public static JSONObject getIAMRegionDetails()
    {
        if(regionDetails.length() == 0)
        {
            initIAMRegionDetails();
        }
        return regionDetails;
    }

    /**
     * Flattens "region: c1, c2" from the YAML into one {region_code, country_code} entry per
     * country, both trimmed.
     */
    private static synchronized void initIAMRegionDetails()
    {
        String ymlFilePath = Main.getIAMPath() + "/locale/regiondetails.yml";
        logger.info("@@@@@@ Gonna initialize Region list file @@@@@@");
        Map<String, String> regionMap = new HashMap<>();

        try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
            Yaml yaml = new Yaml();

            regionMap = (Map) yaml.load(fis);
        } catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception while initializing Region list file \n" + Arrays.deepToString(ex.getStackTrace()) + "\n", ex);
        }
        if (regionMap != null && !regionMap.isEmpty())
        {
            JSONObject regionDetailsJson = new JSONObject();
            JSONArray regionDetailsArray = new JSONArray();
            for(String regionCode : regionMap.keySet())
            {
                String countryCodes = regionMap.get(regionCode);
                String[] countryCodeArray = countryCodes.split(",");
                for(String countryCode : countryCodeArray)
                {
                    JSONObject countryDetail = new JSONObject();
                    countryDetail.put("region_code", regionCode.trim());
                    countryDetail.put("country_code", countryCode.trim());
                    regionDetailsArray.put(countryDetail);
                }
            }
            regionDetailsJson.put("region_details",regionDetailsArray);
            // The new object is assigned only after it is filled, so readers never see a partial
            // list.
            regionDetails = regionDetailsJson;
        }
        else
        {
            // A missing, unreadable or empty file ends in this exception and leaves regionDetails
            // empty, so the next getIAMRegionDetails call tries again.
            throw new RuntimeException("Region list file is empty");
        }
    }

    /**
     * Built once and cached from then on, so later configuration changes are not seen; keys are
     * service ids as strings, and unknown service names are skipped.
     */
    public static Map<String, String> getOrgBasedServices() {
        if (orgModelServiceIdVsServiceName == null) {
            Map<String, String> temp = new HashMap<>();
            try {
                String services = AccountsConfiguration.getConfiguration("org.based.services", "ZohoContacts,ZohoCalendar,VirtualOffice");
                for (String sName : services.split(",")) {
                    Service service = SERVICEAPI.getService(sName);
                    if (service != null) {
                        temp.put("" + service.getServiceId(), service.getServiceName());
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception when initializing org based services", e);
            }
            // Whatever was collected before an exception is still cached.
            orgModelServiceIdVsServiceName = temp;
        }
        return orgModelServiceIdVsServiceName;
    }

    public static String getSupportEmailId()
    {
        User user = IAMUtil.getCurrentUser();
        String dCCountryCode = null;
        // Falls back to the request's IP country, then the default country, only when there is no
        // user or the user's country is not valid, because getDCForCountryCode returns "US" for
        // any valid code it does not list.
        if(
                user == null || (dCCountryCode = getDCForCountryCode(user.getCountry())) == null
        )
        {
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            String countryCode = Util.getDefaultCountry();
            if(request != null)
            {
                try
                {
                    IPInfo ipInfo = IPInfo.getIPInfo(request);
                    countryCode = ipInfo != null ? ipInfo.getCountryCode() : countryCode;
                }
                catch (Exception ex)
                {
                    logger.log(Level.INFO,"Error while getting IP info from user request", ex);
                }
            }
            dCCountryCode = getDCForCountryCode(countryCode);
        }
        return getDcBasedSupportEmail(dCCountryCode);
    }

    public static String getSupportEmailId(User user)
    {
        return getSupportEmailId((user!=null) ? user.getCountry() : null);
    }

    public static String getSupportEmailId(String countryCode)
    {
        return getDcBasedSupportEmail(getDCForCountryCode(countryCode));
    }

    private static String getDcBasedSupportEmail(String dCCountryCode)
    {
        DataHandler dataHandler = DataHandler.getInstance();

        // On a client portal the org's own contact address takes precedence over any DC address.
        if (dataHandler.isClientPortal()) {
            try {
                String orgContact = dataHandler.getOrgContactSupportEmail(null);

                if (Util.isValid(orgContact)) {
                    return orgContact;
                }
            } catch (IAMException e) {
                logger.log(Level.WARNING, "Exception occured while getting portal support email", e);
            }
        }

        if(IAMUtil.isValid(dCCountryCode))
        {
            // The DC code "US" reads the key "us.support.emailid", falling back to the global
            // support address.
            String configName = dCCountryCode.toLowerCase()+".support.emailid";
            return AccountsConfiguration.getConfiguration(configName, AccountsConfiguration.SUPPORT_EMAILID.toStringValue());
        }
        return AccountsConfiguration.SUPPORT_EMAILID.toStringValue();
    }

    public static String getDCForCountryCode(String countryCode)
    {
        // Null or invalid input gives null; a valid code found in no DC list gives "US". Lookup
        // uppercases the code first.
        if(IAMUtil.isValid(countryCode))
        {
            if(countryDetails.size() == 0)
            {
                initIAMCountryDetails();
            }
            for(String dc : countryDetails.keySet())
            {
                List<String> countryCodes = countryDetails.get(dc);
                if(countryCodes.contains(countryCode.toUpperCase()))
                {
                    return dc;
                }
            }
            return "US";
        }
        return null;
    }
}
