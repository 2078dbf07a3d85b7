package com.adventnet.iam.internal;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.conf.Configuration;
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
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class Util {

    public static final Logger logger = Logger.getLogger(Util.class.getName());


    public static ServiceInternalAPI SERVICEAPI = null;

    public static GroupInternalAPI GROUPAPI = null;


    public static UserInternalAPI USERAPI = null;

    public static CacheInternalAPI cacheInternalAPI = null;

    public static AuthInternalAPI AUTHAPI = null;

    private static HashMap<String, List<String>> countryVsStates = null;
    private static JSONObject regionDetails = new JSONObject();
    private static Map<String,List<String>> countryDetails = new HashMap<>();

    public static HashMap<String, List<String>> getCountryVsStateList() {
        try {
            if(countryVsStates == null) {
                initializeCountryStates();
            }
            return countryVsStates;
        }
        catch (Exception ex) {
            // Any failure during init is logged and reported as null.
            logger.log(Level.WARNING, null, ex);
            return null;
        }
    }




    public static boolean isSessionTrustedDomain(String zaid, String zuid, String rawADT, String domain) throws IAMException {
        if (IAMUtil.isValid(domain)) {
            // Any stored token whose created domain equals this one makes the session trusted. An
            // invalid domain skips the query.
            return RestProtoUtil.GET(Accounts.getUserBaseDomainTokenURI(zaid, zuid, rawADT).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERBASEDOMAINTOKEN.CREATED_DOMAIN, Criteria.Comparator.EQUALS, domain)).build()) != null;
        }
        return false;
    }

    public static String getIAMNativeCookieName()
    {
        return AccountsConfiguration.getConfiguration("iam.authtoken.cookiename", "IAMAUTHTOKEN");
    }

    public static boolean canAudit(String ticket, String serviceName, String ipAddress)
    {
        // If the token pair lookup fails, the ticket is used as passed in, so the cache key falls
        // back to the raw value.
        try {
            ticket = AccountsUtil.getTokenPairDBValue(ticket);
        }
        catch (IAMException ie) {
            logger.log(Level.WARNING,"@@@@AGENTAUDITUPDATER: Exception while fetching DB ticket", ie);
        }
        MemCacheKey ticketKey = MemCacheConstants.getTicketAuditKey(ticket);
        String entry = MemCacheConstants.getTicketEntry(serviceName, ipAddress);
        String lastAuditedTime =(String)cacheInternalAPI.getStringFromMap(MemCacheConstants.TICKET, ticketKey, entry);
        // The product is computed in int before it is widened to long, so a configured interval
        // must stay at or below 35791 minutes. The default 30 gives 1,800,000 ms.
        long intervalInMs = Integer.parseInt(AccountsConfiguration.getConfiguration("ticket.agent.audit.interval","30")) * 60 * 1000;
        Service serv = Util.SERVICEAPI.getService(serviceName);
        if (serv != null) {
            if(AccountsConfiguration.AUDIT_VALIDATES_HEAVY_APPS.checkCommaSpearatedList(String.valueOf(serv.getServiceId()), false)) {
                // Heavy services listed by id get their own interval. The default 1440 minutes
                // gives 86,400,000 ms, one audit a day per ticket, service and IP.
                intervalInMs = Integer.parseInt(AccountsConfiguration.getConfiguration("ticket.agent.heavy.audit.interval", "1440")) * 60 * 1000;
            }
        }
        // No stored time, or one still inside the interval, decides the result. A missing entry
        // allows the audit, and an entry younger than the interval blocks it.
        if (IAMUtil.isValid(lastAuditedTime) && (System.currentTimeMillis() - IAMUtil.getLong(lastAuditedTime) <= intervalInMs)) {
            return false;
        }
        return true;
    }


    /**
     * The new types are OR-ed onto the previous mask, so duplicates and types already present
     * change nothing. With no new types, the previous value comes back.
     */
    public static int getAllowedLoginTypes(int prevAllowedType, AccountsConstants.IdentityProvider.SignInType... newAllowedTypes) {
        BitSet bs = new BitSet();

        for(AccountsConstants.IdentityProvider.SignInType newAllowedType: newAllowedTypes) {
            bs.set(newAllowedType.getValue(), true);
        }
        BitSet prevBitSet = AccountsUtil.toBitSet(prevAllowedType);
        bs.or(prevBitSet);
        return AccountsUtil.toInt(bs);
    }

    public static boolean isAllowed(int allowedAuthType, SignInType signinType) {
        // Zero means nothing was ever recorded. Every type is then allowed except SAML and JWT,
        // which need an explicit bit.
        if(allowedAuthType == 0) {
            return signinType != SignInType.SAML && signinType != SignInType.JWT;
        }
        BitSet bs = AccountsUtil.toBitSet(allowedAuthType);
        return bs.get(signinType.getValue());
    }

    public static int removeAllowedLoginTypes(int currentAllowedType, SignInType... toBeRemovedTypes) {
        BitSet bitSet = AccountsUtil.toBitSet(currentAllowedType);
        for(SignInType toBeRemovedType: toBeRemovedTypes) {
            bitSet.clear(toBeRemovedType.getValue()); //clear - set the bits to false for particular bit passed
        }
        // An empty set is returned as 0, which isAllowed treats as the default. Removing every
        // type therefore re-enables all types except SAML and JWT.
        return bitSet.isEmpty() ? 0 : AccountsUtil.toInt(bitSet);
    }

    public static boolean isUserAllowedByOrgPolicy(User user, String operationName) {
        try {
            return IAMUtil.checkOrgPolicy(user, operationName);
        } catch (IAMException e) {
            logger.log(Level.WARNING, "@@Util: Exception occured while getting org and org policy of user", e);
        }
        return false;
	}

    public static boolean isServiceOrgTrustedDomain(long zuid, String serviceName, String serviceurl) {
        String serviceDomain;
        // -1 means no user. Without a service name or a parsable domain, the answer is false with
        // no lookup.
        if(zuid != -1 && isValid(serviceName) && (serviceDomain = IAMUtil.getDomain(serviceurl)) != null) {
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.getServiceOrgType(serviceName);
            if(sot != null) {
                try {
                    List<ServiceOrg> serviceOrgList = IAMProxy.getInstance().getServiceOrgAPI().getServiceOrgs(sot.getType(), zuid);
                    if(serviceOrgList != null) {
                        for(ServiceOrg s : serviceOrgList) {
                            ServiceOrgDomain sod = s.getDomain(serviceDomain);
                            // Only a verified domain in one of the user's service orgs counts. Any
                            // lookup error counts as untrusted.
                            if(sod != null && sod.isVerified()) {
                                logger.log(Level.FINE, "Allowed trusted domain from serviceorg domains list, Domain : {0}, Zuid : {1}", new Object[]{serviceDomain, zuid});
                                return true;
                            }
                        }
                    }
                }
                catch(Exception ex) {
                    logger.log(Level.WARNING, "@@Custom Domain Logs ::: Exception while getting service org domains", ex);
                    return false;
                }
            }
        }
        return false;
    }
    public static boolean isCRMPushEnabledForAppAccount(String zaaid,AppAccount appAccount,String appName, boolean isOrgCreatedByPartner){
        if(appAccount != null && IAMUtil.isValid(zaaid)) {
            // An exposed value with no matching type is treated as a normal org.
            AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
            if(exposedType == null) {
                exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
            }
            // Pushing needs the flag set on a top-level account (parent -1) not created by a
            // partner, in production or a developer account. The app's config must be exactly
            // "true".
            if((appAccount.isCRMPushEnabled() && !isOrgCreatedByPartner) && (appAccount.getParentZaaid() == -1)
               && (isCRMPushEnabledForOrg(exposedType.getType()))
               && (appAccount.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccount.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())
               && ("true".equals(AppConfiguration.getConfiguration(appName,"push.signup.data.to.crm.services", "false")))
            ){
                return true;
            }
        }
        return false;
    }

    public static boolean isCRMPushEnabledForServiceOrg(String zsoid,ServiceOrg serviceOrg,String serviceName, boolean isOrgCreatedByPartner){
        if(serviceOrg != null && IAMUtil.isValid(zsoid)) {
            AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());
            if(exposedType == null) {
                exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
            }
            if((serviceOrg.isCRMPushEnabled() && !isOrgCreatedByPartner) && (serviceOrg.getParentZaaid() == -1)
               && (isCRMPushEnabledForOrg(exposedType.getType()))
               && (serviceOrg.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || serviceOrg.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())
               && ("true".equals(AppConfiguration.getConfiguration(serviceName,"push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for."+serviceName, "false")))
            ){
                return true;
            }
        }
        return false;
    }

    public static boolean isCRMPushEnabledForAppAccountClose(String zaaid,AppAccount appAccount,String appName, boolean isOrgCreatedByPartner){
        // Closure data is pushed only when signup push would also be allowed.
        if(isCRMPushEnabledForAppAccount(zaaid,appAccount,appName,isOrgCreatedByPartner)
           && "true".equals(AppConfiguration.getConfiguration(appName,"push.close.data.to.crm.services", "false"))
        ){
            return true;
        }
        return false;
    }

    public static boolean isCRMPushEnabledForServiceOrgClose(String zsoid,ServiceOrg serviceOrg,String serviceName, boolean isOrgCreatedByPartner){
        if(isCRMPushEnabledForServiceOrg(zsoid,serviceOrg,serviceName,isOrgCreatedByPartner)
           && "true".equals(AppConfiguration.getConfiguration(serviceName,"push.close.data.to.crm.services", "false"))
        ){
            return true;
        }
        return false;
    }

    /**
     * Only types 1 and 3 qualify.
     */
    public static boolean isCRMPushEnabledForOrg (int type) {
        switch (type) {
            case 1:
            case 3:
                return true;
            default:
                return false;
        }
    }

    public static boolean deleteEmail(String emailId,long ZGID) throws IAMException
    {
        User apiUser=Util.USERAPI.getUser(emailId);
        if (apiUser == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        User currentUser=IAMUtil.getCurrentUser();
        if(CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation()){
            // Role validation runs only when enabled. A group admin may still delete the email
            // when a group id is given and the user's status is 3.
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(currentUser,apiUser,true, true) && !(ZGID!=-1L && apiUser.getUserStatus()==3 && Util.GROUPAPI.getGroup(ZGID).isGroupAdmin(currentUser.getZUID()))){
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }

        // A confirmed address hosted in mail is never deleted here, whatever the caller's role.
        if (apiUser.getEmail(emailId).isConfirmed() && CSPersistenceAPIImpl.isEmailHostedInMail(emailId))
        {
            throw new IAMException(IAMException.IAMErrorCode.DHE101);
        }
        if (apiUser.getEmail(emailId).isPrimary())
        {
            // A primary address can be removed only for users in status 3 or 4. Every other status
            // fails with U140.
            if(apiUser.getUserStatus() == 3 || apiUser.getUserStatus() == 4) {
                logger.log(Level.INFO,"Group delete Email for zuid : {0} Status : {1}",new Object[]{apiUser.getZUID(), apiUser.getUserStatus()});
            }
            else{
                throw new IAMException(IAMException.IAMErrorCode.U140);
            }
        }
        // The OpenID email is removed before the REST delete, so it is gone even if the later
        // delete fails.
        CSPersistenceAPIImpl.deleteOpenIdEmail(apiUser.getZUID(), emailId);
        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(apiUser.getZaid(), apiUser.getZUID(),emailId);
        return RestProtoUtil.DELETE(emailuri);
    }

    public static JSONObject getIAMRegionDetails(){
        // This check is unsynchronized, so several threads may run the init at once. The finished
        // object is swapped in only at the end, and readers see either the empty object or a
        // complete one.
        if(regionDetails.length() == 0){
            initIAMRegionDetails();
        }
        return regionDetails;
    }
    private static synchronized void initIAMRegionDetails(){
        String ymlFilePath = Main.getIAMPath() + "/locale/regiondetails.yml";
        logger.info("@@@@@@ Gonna initialize Region list file @@@@@@");

        Map<String, String> regionMap = new HashMap<>();
        try {
            try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
                Yaml yaml = new Yaml();
                regionMap = yaml.load(fis);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while initializing Region list file \n" +
                    Arrays.deepToString(ex.getStackTrace()) + "\n", ex);
        }
        if (regionMap == null || regionMap.isEmpty()) {
            // A missing or unreadable file leaves the map empty and ends here. regionDetails stays
            // empty, so every later call tries the file again.
            throw new RuntimeException("Region list file is empty");
        }
            JSONObject regionDetailsJson = new JSONObject();
            JSONArray regionDetailsArray = new JSONArray();
        for (String regionCode : regionMap.keySet()) {
            String countryCodes = regionMap.get(regionCode);
            // Each value is a comma list. "IN, LK" under one region yields two entries, with codes
            // trimmed. A null value throws at split.
            String[] countryCodeArray = countryCodes.split(",");
            for (String countryCode : countryCodeArray) {
                 JSONObject countryDetail = new JSONObject();
                 countryDetail.put("region_code", regionCode.trim()); //No I18N
                 countryDetail.put("country_code", countryCode.trim()); //No I18N
                 regionDetailsArray.put(countryDetail);
            }
        }
        regionDetailsJson.put("region_details", regionDetailsArray); //No I18N
        regionDetails = regionDetailsJson;
    }

    public static Map<String,String> getOrgBasedServices(){
        if(orgModelServiceIdVsServiceName == null) {
            Map<String,String> temp = new HashMap<>();
            try {
                String services = AccountsConfiguration.getConfiguration("org.based.services", "ZohoContacts,ZohoCalendar,VirtualOffice");
                for(String sName: services.split(",")){
                    Service service = Util.SERVICEAPI.getService(sName);
                    if(service != null) {
                        // Keys are service ids as strings, mapped to service names. Names not
                        // found are skipped.
                        temp.put(service.getServiceId() + "", service.getServiceName());
                    }  
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception when initializing org based services", ex);
            }
            // The map is cached even when empty or partial after an error, and it is never rebuilt
            // afterwards.
            orgModelServiceIdVsServiceName = temp;
        }
        return orgModelServiceIdVsServiceName;
    }
    private static Map<String,String> orgModelServiceIdVsServiceName = null;


    private static final String SUPPORTEMAILCONF = ".support.emailid";//NO I18N
    public static String getSupportEmailId(){
        User user = IAMUtil.getCurrentUser();
        String dCCountryCode = null;
        // The request fallback runs only when there is no user or the user's country is not valid.
        // A valid but unlisted country already resolves to US.
        if(user == null || (dCCountryCode = getDCForCountryCode(user.getCountry())) == null){
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            String countryCode = getDefaultCountry();
            if(request != null){
                try {
                    IPInfo ipInfo = IPInfo.getIPInfo(request);
                    // The IP country replaces the default only when the lookup returns data.
                    // Errors keep the default.
                    countryCode = ipInfo != null ? ipInfo.getCountryCode():countryCode;
                }
                catch (Exception ex){
                    logger.log(Level.INFO,"Error while getting IP info from user request" , ex);
                }
            }
            dCCountryCode = getDCForCountryCode(countryCode);
        }
        return getDcBasedSupportEmail(dCCountryCode);
    }
    public static String getSupportEmailId(User user){
        return getSupportEmailId(user != null ? user.getCountry() : null);
    }
    public static String getSupportEmailId(String countryCode){
        return getDcBasedSupportEmail(getDCForCountryCode(countryCode));
    }
    private static String getDcBasedSupportEmail(String dCCountryCode){
        if(IAMUtil.isValid(dCCountryCode)) {
            // A DC of "US" reads the key "us.support.emailid" and falls back to the global support
            // address.
            String configName = dCCountryCode.toLowerCase() + SUPPORTEMAILCONF;
            return AccountsConfiguration.getConfiguration(configName, AccountsConfiguration.SUPPORT_EMAILID.toStringValue());
        }
        return AccountsConfiguration.SUPPORT_EMAILID.toStringValue();
    }
    private static String getDCForCountryCode(String countryCode){
        if(IAMUtil.isValid(countryCode)) {
            if (countryDetails.size() == 0) {
                initIAMCountryDetails();
            }
            // HashMap order is unspecified, so a country listed under two DCs may match either.
            for (String dc : countryDetails.keySet()) {
                List<String> countryCodes = countryDetails.get(dc);
                if (countryCodes.contains(countryCode.toUpperCase())) {
                    return dc;
                }
            }
            // Any valid code not listed maps to US, so null is returned only for an invalid code.
            return "US";
        }
        return null;
    }
    private static synchronized void initIAMCountryDetails(){
        // This is checked again under the lock, so only the first waiting thread builds the map.
        if(countryDetails.size() == 0){
            Map<String,List<String>> constructCountry = new HashMap<>();
            String ymlFilePath = Main.getIAMPath() + "/locale/country_details.yml";
            logger.info("@@@@@@ Gonna initialize Country details file @@@@@@");

            Map<String, String> countryDCMap = null;
            try {
                try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
                    Yaml yaml = new Yaml();
                    countryDCMap = yaml.load(fis);
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while initializing Country details file \n" +
                        Arrays.deepToString(ex.getStackTrace()) + "\n", ex);
            }
            if (countryDCMap == null || countryDCMap.isEmpty()) {
                throw new RuntimeException("Country details file is empty");
            }
            for(String dc : countryDCMap.keySet()) {
                String countryCodes =  countryDCMap.get(dc);
                // Entries are not trimmed. The lookup uppercases only the input, so the file's
                // codes must be uppercase with no spaces around commas.
                String countryCodesArray[] = IAMUtil.isValid(countryCodes) ? countryCodes.split(","):new String[0];
                constructCountry.put(dc, Arrays.asList(countryCodesArray));
            }
            countryDetails = constructCountry;
        }
    }

    public static void pushUserSignupPotentialToCRM(String serviceName, String zuid, String remoteIp, int primarySigninMode ) {
        try {
            if(IAMUtil.isValid(serviceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.potential.for.user.signup", "false")))
            {
                AuditProxy.getAuditAPI().sendUserSignupNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, serviceName, zuid, remoteIp, primarySigninMode);
            }
        } catch(Exception ex) {
            logger.log(Level.WARNING, "Exception while pushing crm signup data", ex);
        }
    }

    public static boolean isPhotoViewPermissionAllowed(long zoid, int photoViewPermission) throws IAMException {
        OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(zoid);
        if(policy != null) {
            int enforcedViewPermission = policy.getEnforcedPhotoViewPermission();
            // -1 means no enforced value. A mismatch throws instead of returning false, so this
            // method never returns false.
            if(enforcedViewPermission != -1 && (enforcedViewPermission != photoViewPermission)) {
                throw new IAMException(IAMException.IAMErrorCode.OP114);
            }
        }
        return true;
    }

    public static void updateUserLastReauthTime(String actionId, String serviceName) throws IAMException
    {
        String reauthData = AUTHAPI.getCurrentUserReauthData();
        JSONObject reauthJson = reauthData == null ? new JSONObject() : convertToJson(reauthData);
        // "lrt" is refreshed on every call. The per-action entry is added only for a known service
        // with both ids valid.
        reauthJson.put("lrt", System.currentTimeMillis());
        if(isValid(serviceName) && isValid(actionId) && Util.SERVICEAPI.getService(serviceName) != null){
            reauthJson.put(IAMUtil.getReauthActionIdHash(actionId, serviceName), System.currentTimeMillis());
        }
        cacheInternalAPI.upsert(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserReauthDataKey(), reauthJson.toString());
        // This takes its own clock reading, so it can differ by a few ms from the times in the
        // JSON.
        cacheInternalAPI.upsert(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserReauthTimeKey(), String.valueOf(System.currentTimeMillis()));
    }

    public static boolean isCDNEnabled()
    {
        // The "iam.use.cdn" setting wins. The accounts setting "iam.cdn" only supplies the
        // default.
        return Configuration.getBoolean("iam.use.cdn", AccountsConfiguration.getConfiguration("iam.cdn", "false"));
    }

    public static boolean isParamIscSignatureEnabled()
    {
        return AccountsConfiguration.ENABLE_ISCSIGNATURE_IN_PARAM.toBooleanValue();
    }
}
