/*
 * Routes app-service calls for an org type and a ZID to one of two lazily created delegates, one
 * for app accounts and one for service orgs, and adds validation before delegating. The choice
 * depends on the org type and on whether the ZID marks a client portal request; some operations
 * reject client portal requests outright. A few operations do their own work through REST calls:
 * creating a customer account under a partner, creating a system user email, and resolving a
 * user's default app service. Relation and super-account changes set the validated app service as
 * the resource app service through AppModelUtil only for the delegate call, then clear it. The two
 * cached delegates are the only state shared between calls.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceAPI;
import com.adventnet.iam.AppServiceFinancialSettings;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.AppServicePreference;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AppServiceInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Generic facade over AppServiceInternalAPI; K and V are cast from the untyped delegate results,
 * so callers must use the types that match the org type they pass.
 */
public class AppServiceAPIRestProtoImpl<K extends AppService, V extends AppServiceMember> extends Cacheable
        implements AppServiceInternalAPI<K, V> {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(AppServiceAPIRestProtoImpl.class.getName());


    /**
     * Delegate for app account org types and for every client portal request; created on first use
     * and reused afterwards.
     */
    private AppServiceInternalAPI<AppAccount, AccountMember> appAccountAPI;
    /**
     * Delegate for non-app-account org types outside client portal requests; created on first use
     * like appAccountAPI.
     */
    private AppServiceInternalAPI<ServiceOrg, ServiceOrgMember> serviceOrgAPI;

    /**
     * Public entry point that guards against app-service API use with a portal ZID on the accounts
     * server, then routes with client portal support allowed.
     */
    public AppServiceInternalAPI getInstance(int orgType, String zid) throws IAMException {

        if (AppModelUtil.isPortalZidAndAccountsServer(zid)) {
            // Falls back to a fixed server name when the invoker's service name is not valid, so
            // the config lookup and log message still have a service.
            String serviceName = (IAMUtil.isValid(InvokerUtil.getActualServiceName())) ? InvokerUtil.getActualServiceName() : "AaaServer";
            /* Checking for Invalid AppAPI Usage logging */
            String message = "###LOKI :: WARNING :: Invalid AppService API Usage by service " + serviceName + ", ZID - " + zid;
            // The configured level defaults to SERVER_LOG when unset, so misuse is logged rather
            // than blocked unless a service sets THROW.
            String configValue = AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("block.invalid.appserviceapi.usage", AccountsConstants.ConfigLevels.SERVER_LOG.getLevelAsString());
            // A new Exception is passed only to capture the caller's stack trace in the log; any
            // other config value lets the call proceed silently.
            if (configValue.equals(AccountsConstants.ConfigLevels.SERVER_LOG.getLevelAsString())) {
                LOGGER.log(Level.INFO, message, new Exception());
            }
            /* Throwing Exception when invalid usage is configured to be blocked */
            else if (configValue.equals(AccountsConstants.ConfigLevels.THROW.getLevelAsString())) {
                throw new IAMException(IAMException.IAMErrorCode.Z121);
            }

        }

        // Always passes true, so client portal requests are allowed on this path; methods that
        // must refuse them call the private overload with false.
        return getInstance(orgType, zid, true);
    }

    /**
     * Rejects client portal requests with UnsupportedOperationException when the calling method
     * cannot serve them, otherwise routes by org type.
     */
    private AppServiceInternalAPI getInstance(int orgType, String zid,boolean isMethodSupportedForClientPortal) throws IAMException{
      boolean isClientServerReq =  AppModelUtil.isClientPortalRequest(zid);

      if(isClientServerReq && !isMethodSupportedForClientPortal){
          throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
      }

      return getInstance(orgType,isClientServerReq);
    }


    public AppServiceInternalAPI getInstance(int orgType,boolean isClientServerReq) throws IAMException {
        // An unrecognised org type yields null here and is reported as AA115 instead of reaching a
        // delegate.
        AccountsConstants.OrgType type = AccountsConstants.OrgType.valueOf(orgType, true, true,true);
        if (type == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        // Client portal requests always go to the app account delegate, whatever the org type
        // says.
        if (isClientServerReq || type.isAppAccountType()) {
            // Double-checked creation: the outer check skips locking once the delegate exists, and
            // the inner check stops a second instance when two threads race past the first.
            if (appAccountAPI == null) {
                synchronized (AppAccountAppAPIRestProtoImpl.class) {
                    if (appAccountAPI == null) {
                        appAccountAPI = new AppAccountAppAPIRestProtoImpl();
                    }
                }
            }
            return appAccountAPI;
        } else {
            // Same lazy, once-only creation as above, locked on the service org implementation
            // class.
            if(serviceOrgAPI ==  null) {
                synchronized (ServiceOrgAppAPIRestProtoImpl.class){
                    if(serviceOrgAPI==null) {
                        serviceOrgAPI = new ServiceOrgAppAPIRestProtoImpl();
                    }
                }
            }
            return serviceOrgAPI;
        }

    }


    @Override
    public Map<Integer, List<String>> getChildAppServices(int orgType, String bundleZid) throws IAMException {
        // Passes false, so asking for child app services of a client portal bundle throws
        // UnsupportedOperationException.
        return getInstance(orgType, bundleZid,false).getChildAppServices(orgType, bundleZid);
    }

    @Override
    public K getAppServiceFromZID(int orgType, String zid) throws IAMException {
        return (K) getInstance(orgType, zid).getAppServiceFromZID(orgType, zid);
    }

    @Override
    public String getZAIDFromZID(int orgType, String zid) throws IAMException {
        // Invalid ZIDs return null before routing, so no delegate or portal check runs for them.
        if (!IAMUtil.isValid(zid)) {
            return null;
        }
        return getInstance(orgType, zid).getZAIDFromZID(orgType, zid);
    }


    /**
     * Thin alias: forwards every argument unchanged to addAppServiceToPartner.
     */
    public String addAppAccountToDistributor(int orgType, String distZid, String orgName, String orgDisplayName, String screenName, String domain, String userEmailId, String password, String firstName, String lastName, boolean isOnetimePassword, String zarid) throws IAMException {
        return addAppServiceToPartner(orgType, distZid, orgName, orgDisplayName, screenName, domain, userEmailId, password, firstName, lastName, isOnetimePassword, zarid);
    }

    /**
     * Uses the org name as screen name and passes no domain, so the domain checks in
     * addAppServiceToPartner are skipped.
     */
    public String addServiceOrgToPartner(int orgType, String partnerZid, String orgName, String orgDisplayName, @IAMAPIAccessHandler.secret String emailID, @IAMAPIAccessHandler.secret String password, @IAMAPIAccessHandler.secret String firstName, @IAMAPIAccessHandler.secret String lastName, boolean isOnetimePassword, String zarid) throws IAMException {
        return addAppServiceToPartner(orgType, partnerZid, orgName, orgDisplayName, orgName, null, emailID, password, firstName, lastName, isOnetimePassword, zarid);
    }

    @Override
    public String addAppServiceToPartner(int orgType, String partnerZid, String orgName, String orgDisplayName, String screenName, String domain, final String userEmailId, final String password, final String firstName, final String lastName, final boolean isOnetimePassword, final String zarid) throws IAMException {
        // Resolves the delegate first so client portal partners are rejected before any validation
        // or account creation.
        final AppServiceInternalAPI api = getInstance(orgType, partnerZid,false);
        final String appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
        if (appName == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        // A null zarid skips role validation entirely and reaches the delegate as null.
        String roleId = zarid;
        if (roleId != null) {
            // Short codes "0", "1" and "2" are translated to the org type's equivalent role ID
            // before validation; any other value is validated as given.
            if (roleId.equals("0") || roleId.equals("1") || roleId.equals("2")) {
                roleId = ServiceOrgUtil.getEquivalentZARID(orgType, IAMUtil.getInt(roleId));
            }
            if (!ServiceOrgUtil.isValidRole(orgType, roleId, true)) {
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
        }

        AppService distApp = AppModelUtil.validateAndGetAppServiceFromZID(orgType, partnerZid, true);
        if (distApp == null) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        // Switches to the current app service instance with -1, and the account-type check below
        // runs on that instance rather than the one looked up by ZID.
        distApp = AppModelUtil.getCurrentAppService(orgType, -1, distApp);// Get the current appservice instance
        if (distApp == null || !AccountsConstants.AppServiceAccountType.isValidAccountType(distApp.getAccountType())) {
            throw new IAMException(IAMException.IAMErrorCode.ZP108);// Throw error if the account is not a super account
        }
        // Derives the relation from the partner's account type, for example type 3 gives D2C and
        // type 1 gives P2C; any other valid account type leaves -1 and fails with ZP104.
        int relation = -1;
        if (distApp.getAccountType() == 2 || distApp.getAccountType() == 3) {// If a distributor or reseller is adding a customer
            relation = AccountsConstants.ZIDRelationType.D2C.getType();
        }
        if (distApp.getAccountType() == 1) {// If partner admin is adding customer
            relation = AccountsConstants.ZIDRelationType.P2C.getType();
        }
        if (relation == -1) {
            throw new IAMException(IAMException.IAMErrorCode.ZP104);
        }
        String emailDomain = IAMUtil.getDomainFromEmail(userEmailId);
        if (IAMUtil.isValid(domain) && "true".equals(AccountsConfiguration.getConfiguration("enable.partner.domaincheck", "false")) && emailDomain.equalsIgnoreCase(domain)) { // Organization's domain must be different from the domain of email id
            throw new IAMException(IAMException.IAMErrorCode.U133);
        }
        // Domains under the projects suffix bypass format checks; those under the business suffix
        // have the suffix removed and the rest checked as a subdomain; all others must be valid
        // external domain names.
        if (IAMUtil.isValid(domain) && !domain.endsWith(".projects.zoho.com")) {
            if (domain.endsWith(".business.zoho.com")) {
                // sub domain needs to be checked
                String subdomian = domain.replaceAll(".business.zoho.com", "");
                if (!IAMUtil.isValidSubDomainName(subdomian)) {
                    throw new IAMException(IAMException.IAMErrorCode.O104);
                }
            } else {
                if (!IAMUtil.isValidExternalDomainName(domain)) {
                    throw new IAMException(IAMException.IAMErrorCode.O104);
                }
            }

        }
        // A null or non-standard email fails with U104 here, after the domain checks.
        if (userEmailId == null || !IAMUtil.isStandardEmailId(userEmailId)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        // The lowercased email is used for the blocked-domain checks, the new user record and the
        // later lookup by email.
        String email = userEmailId.toLowerCase();
        if (IAMUtil.isEmailHavingBlockedEmailDomain(email) || DCLUtil.isBlockedEmailDomain(email)) { // Preventing users with blocked email domains from being added
            throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
        }
        // An email already registered to any user fails with U106, so the new account never reuses
        // an existing user.
        if (Util.USERAPI.isEmailExist(userEmailId.toLowerCase())) {
            throw new IAMException(IAMException.IAMErrorCode.U106);
        }
        // The new admin user is built with fixed status and role values; its email is primary and
        // unverified.
        AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setUserStatus(1)
                .setUserRole(2);

        AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email)
                .setIsPrimary(true).setIsVerified(false).build();
        userBuilder.addUserEmail(userEmail);
        if (IAMUtil.isValid(firstName)) {
            userBuilder.setFirstName(firstName);
        }
        if (IAMUtil.isValid(lastName)) {
            userBuilder.setLastName(lastName);
        }
        // The password is optional; when given, it must satisfy the password policy of the
        // partner's org, or of the owner's org when the partner has no ZOID (-1).
        if (Util.isValid(password)) {
            long zoid = distApp.getZOID();
            // A missing owner user makes the policy check impossible, so the call fails with O101.
            if (zoid == -1) {
                User owner = Util.USERAPI.getUserFromZUID(String.valueOf(distApp.getOwner()));
                if (owner == null) {
                    throw new IAMException(IAMException.IAMErrorCode.O101);
                }
                zoid = owner.getZOID();
            }
            // If the owner also has no ZOID, the policy check is skipped and the password is
            // accepted.
            if (zoid != -1 && !CSPersistenceAPIImpl.isPasswordPolicyMatches(zoid, password)) {
                throw new IAMException(IAMException.IAMErrorCode.PP100);
            }
            AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOnetimePassword).build();
            userBuilder.setPassword(userPass);
        }
        // New account is an enabled ORG account that holds the user built above.
        AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName)
                .setDisplayName(orgDisplayName).setAccountType(AccountsConstants.AccountType.ORG.name())
                .setIsEnabled(true);
        // A supplied domain is attached as the primary domain with a fresh dash-free verification
        // code.
        if (IAMUtil.isValid(domain)) {
            String verCode = Util.generateDashFreeUUID();
            AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(domain).setIsRegisteredByZoho(0).setVerificationCode(verCode).setIsPrimary(1).build();
            ab.addDomain(d);
        }

        ab.addUser(userBuilder);
        // The send.mail attribute is set to true on the account creation request, and the returned
        // URI's resource instance carries the new account's ID.
        URI ouri = RestProtoUtil.POST(Accounts.getAccountURI()
                        .addAttribute("send.mail", Boolean.TRUE.toString()),
                ab.build());
        String zoid = ouri.getResourceInstance();
        // No account ID means creation produced nothing usable, so null is returned and no partner
        // relation is created.
        if (zoid == null) {
            return null;
        }
        String zuid = null;
        // Looks up the new user by email first, and only if that fails reads the ZUID from the new
        // account's agent resource.
        User user = Util.USERAPI.getUser(email);
        if (user != null) {
            zuid = user.getZuid();
        } else {
            AgentResourceProto.ZAID.ZUID zUID = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(AgentResource.getZUIDURI(zoid));
            if (zUID != null) {
                zuid = zUID.getZuid();
            }
        }
        LOGGER.log(Level.INFO, "New Distributor added : User object {0}, ZUID : {1}", new Object[]{user, zuid});
        // Without a ZUID the account exists but is not linked to the partner; null is returned.
        if (zuid == null) {
            return null;
        }
        // Positional slots named domain, userEmailId, password and firstName carry the new account
        // ID, the user's ZUID, the service name and the relation code; the delegate receives them
        // in that order.
        return api.addAppServiceToPartner(orgType, partnerZid, orgName, orgDisplayName, screenName, zoid, zuid, appName, String.valueOf(relation), null, isOnetimePassword, roleId);
    }

    @Override
    public boolean associateRelation(int orgType, String zid, String parentZid, int relType) throws IAMException {
        // Resolving the delegate first rejects client portal requests before validation.
        AppServiceInternalAPI api = getInstance(orgType, zid,false);
        // ## VALIDATION TO UPDATE DISTRIBUTOR RELATION
        AppService app = AppModelUtil.associateRelation(orgType, zid, orgType, parentZid, relType);
        AppModelUtil.setResourceAppService(app);
        try {
            return api.associateRelation(orgType, zid, parentZid, relType);
        } finally {
            // Clearing in finally keeps the resource app service from carrying over to later calls
            // even when the delegate throws.
            AppModelUtil.setResourceAppService(null);
        }
    }

    @Override
    public boolean disassociateRelation(int orgType, String zid) throws IAMException {
        AppServiceInternalAPI api = getInstance(orgType, zid,false);
        // ## VALIDATION TO UPDATE DISTRIBUTOR RELATION
        AppService app = AppModelUtil.validateDissociateRelation(orgType, zid);
        // When validation returns no app service the delegate is never called and false is
        // returned.
        if (app != null) {
            AppModelUtil.setResourceAppService(app);
            try {
                return api.disassociateRelation(orgType, zid);
            } finally {
                AppModelUtil.setResourceAppService(null);
            }
        }
        return false;
    }

    @Override
    public boolean assignAsSuperAccount(int orgType, String zid, int accountType) throws IAMException {
        AppServiceInternalAPI api = getInstance(orgType, zid,false);
        // Checks the requested type before the lookup, then fails with SORG151 if the app service
        // already has a valid super-account type, so an existing super account is not reassigned
        // here.
        if (!AccountsConstants.AppServiceAccountType.isValidAccountType(accountType)) {
            throw new IAMException(IAMException.IAMErrorCode.SORG150);
        }
        AppModelUtil.validateDistributor(orgType, accountType);
        AppService app = AppModelUtil.validateAndGetAppServiceFromZID(orgType, zid, true);
        if (AccountsConstants.AppServiceAccountType.isValidAccountType(app.getAccountType())) {
            throw new IAMException(IAMException.IAMErrorCode.SORG151);
        }
        AppModelUtil.setResourceAppService(app);
        try {
            return api.assignAsSuperAccount(orgType, zid, accountType);
        } finally {
            AppModelUtil.setResourceAppService(null);
        }
    }

    @Override
    public boolean removeSuperAccount(int orgType, String zid) throws IAMException {
        AppServiceInternalAPI api = getInstance(orgType, zid,false);
        // The lookup goes through Util.appServiceAPI, and validateAppService checks the result
        // before its account type is read.
        AppService app = Util.appServiceAPI.getAppServiceFromZID(orgType, zid);
        AppModelUtil.validateAppService(app);
        // An app service that is not a super account returns false rather than throwing.
        if (!AccountsConstants.AppServiceAccountType.isValidAccountType(app.getAccountType())) {
            return false;
        }
        AppModelUtil.validateDistributor(orgType, app.getAccountType());
        if (AppModelUtil.hasChildAccounts(orgType, zid)) {
            // throwing an Exception to avoid downgrading a partner whose customers are not disassociated properly
            throw new IAMException(IAMException.IAMErrorCode.APSER112);
        }
        AppModelUtil.setResourceAppService(app);
        try {
            return api.removeSuperAccount(orgType, zid);
        } finally {
            AppModelUtil.setResourceAppService(null);
        }
    }

    /**
     * Partner customers are the P2C relations of the given ZID.
     */
    public Map<String, String> getAllAppServiceForPartner(int orgType, String partnerZid) throws IAMException {
        return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.P2C.getType());
    }

    public Map<String, String> getRelatedZids(int orgType, String partnerZaid, int relType) throws IAMException {
        // Called only for its checks (client portal rejection, unknown org type); the delegate is
        // not used.
        getInstance(orgType, partnerZaid,false);
        if (AccountsConstants.ZIDRelationType.getRelationType(relType) == null) {
            throw new IAMException(IAMException.IAMErrorCode.APSER111);
        }
        // Keys and values of the map come from AppModelUtil; an unknown relation type never
        // reaches it because of APSER111 above.
        return AppModelUtil.getRelatedZids(orgType, partnerZaid, relType);
    }

    @Override
    public Map<String, String> getDirectCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
        return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2C.getType());
    }

    @Override
    public Map<String, String> getSubDistributors(int orgType, String partnerZid) throws IAMException {
        return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2D.getType());
    }

    /**
     * Collects customers one level below sub-distributors: for a type 2 distributor with customer
     * C1 and sub-distributor S1 whose customer is C2, the map holds C1, S1 and C2.
     */
    public Map<String, String> getAllCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
        getInstance(orgType, partnerZid,false);
        AppServiceAPI<AppService, AppServiceMember> api = Util.appServiceAPI;
        AppService app = api.getAppServiceFromZID(orgType, partnerZid);
        // Only account types 2 and 3 have customers here; any other type or a missing app service
        // gives null.
        if (app == null || !(app.getAccountType() == 2 || app.getAccountType() == 3)) {
            return null;
        }
        Map<String, String> result = api.getDirectCustomersForDistributor(orgType, partnerZid);
        // Type 3 stops at direct customers, which may be null.
        if (app.getAccountType() == 3) {
            return result;
        }
        if (result == null) {
            result = new HashMap<String, String>(); // if customers are null
        }
        Map<String, String> subResult = api.getSubDistributors(orgType, partnerZid);
        if (subResult == null) {
            return result;
        }
        // Sub-distributors are added as entries too; a ZID seen twice keeps the entry put last.
        result.putAll(subResult);
        // Only direct customers of each sub-distributor are added; deeper levels are not walked.
        for (String zid : subResult.keySet()) {
            Map<String, String> child = api.getDirectCustomersForDistributor(orgType, zid);
            if (child == null) {
                continue;
            }
            result.putAll(child);
        }
        return result;
    }

    @Override
    public List<K> _getAppServicesFromZid(int orgType, String[] zids) throws IAMException {
        // Null or empty input returns null rather than an empty list.
        if (zids == null || zids.length < 1) {
            return null;
        }
        /** segregating client portal ZID from zoho's ZIDs **/
        List<String> clientZids = new ArrayList<String>();
        List<String> zohoIds = new ArrayList<String>();
        // Each ZID is sent to the client portal delegate when it falls in the portal ID range,
        // otherwise to the regular route.
        for (String zid : zids) {
            if (IAMUtil.isValidPortalIdRange(zid)) {
                clientZids.add(zid);
            } else {
                zohoIds.add(zid);
            }
        }
        // Results are grouped, client portal ones first, so they do not follow the input order.
        List<K> result = new ArrayList<K>();

        if (!clientZids.isEmpty()) {  // Segregation of client portal ZIDs
            List<K> clientResults = getInstance(orgType, true)._getAppServicesFromZid(orgType, clientZids.toArray(new String[clientZids.size()]));
            if (clientResults != null) {
                result.addAll(clientResults);
            }
        }
        if (!zohoIds.isEmpty()) { // Segregation of Zoho ZIDs
            List<K> zohoResults = getInstance(orgType, false)._getAppServicesFromZid(orgType, zohoIds.toArray(new String[zohoIds.size()]));
            if(zohoResults != null) {
                result.addAll(zohoResults);
            }
        }

        // A mix of both kinds is served but logged as a warning with a stack trace and the
        // invoker's service name.
        if (!clientZids.isEmpty() && !zohoIds.isEmpty()) {
            String msg = "###LOKI :: WARNING :: Invalid API Usage combination of ZIDS :: ServiceName=\"" + InvokerUtil.getActualServiceName() + "\"";
            LOGGER.log(Level.WARNING, msg, new Exception());
        }

        // An empty combined result is returned as null, matching the empty-input case.
        return result.isEmpty() ? null : result;
    }

    @Override
    public List<K> getAllAppServicesForUser(int orgType, String zuid) throws IAMException {
        return getInstance(orgType, zuid).getAllAppServicesForUser(orgType, zuid);
    }

    public List<K> getAppServicesForUser(int orgType, String zuid) throws IAMException {
        // Unlike getAllAppServicesForUser, keeps only enabled app services and returns null when
        // none remain.
        List<K> appAccList = getInstance(orgType, zuid).getAllAppServicesForUser(orgType, zuid);
        if (appAccList == null) {
            return null;
        }
        List<K> activeAppAccounts = new ArrayList<K>();
        for (K app : appAccList) {
            if (app.isEnabled()) {
                activeAppAccounts.add(app);
            }
        }
        return !activeAppAccounts.isEmpty() ? activeAppAccounts : null;

    }

    /**
     * Alias for _getAppServicesFromZid with the same null-for-empty behaviour.
     */
    public List<K> getAppServicesFromZid(int orgType, String[] zids) throws IAMException {
        return _getAppServicesFromZid(orgType, zids);
    }

    @Override
    public K getDefaultAppService(int orgType, String zuid) throws IAMException {

        // Defaults to the production environment.
        return getDefaultAppService(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
    }

    @Override
    public K getDefaultAppService(int orgType, String zuid, int environment) throws IAMException {
        // An invalid ZUID returns null before any lookup.
        if (!IAMUtil.isValidZid(zuid)) {
            return null;
        }
        // The environment is normalised before it selects the lookup path.
        environment = AccountsConstants.Environment.getValidEnvironment(environment);
        // No service app ID for the org type fails with AA115.
        String appID = CSUtil.getServiceAppID(orgType);
        if (appID == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String defaultZid = null;
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        // reads the default app account from user service details once migrated
        if (environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {
            AccountsProto.Account.User.UserServiceDetails userServiceDetails = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
            if (userServiceDetails != null && userServiceDetails.hasDefaultAppAccount() && Util.isValid(userServiceDetails.getDefaultAppAccount())) {
                defaultZid = userServiceDetails.getDefaultAppAccount();
            }
        } else { // gets default Zid based on environment
            String key = Util.getDefaultOrgKey(environment);
            AccountsProto.Account.User.UserServiceDetails.UserServicePreference preference = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(appID), key));
            if (preference != null && Util.isValid(preference.getPreferenceValue())) {
                defaultZid = preference.getPreferenceValue();
            }
        }
        // The default is returned only if the app service has account status 1 and the user is an
        // active member; otherwise null, even when a default ZID was stored.
        if (IAMUtil.isValidZid(defaultZid)) {
            AppServiceAPI<AppService, AppServiceMember> api = Util.appServiceAPI;
            AppService appService = api.getAppServiceFromZID(orgType, defaultZid);
            if (appService != null && appService.getAccountStatus() == 1) {
                AppServiceMember member = api.getAppServiceMember(orgType, appService.getZid(), zuid);
                if (member != null && member.isActive()) {
                    return (K) appService;
                }
            }
        }
        return null;
    }

    @Override
    public V getAppServiceMember(int orgType, String zid, String zuid) throws IAMException {
        return (V) getInstance(orgType, zid).getAppServiceMember(orgType, zid, zuid);
    }

    /**
     * Adds the email without a password.
     */
    public boolean addAppServiceEmail(int orgType, String zid, String emailID) throws IAMException {
        return addAppServiceEmail(orgType, zid, emailID, null);
    }

    public boolean addAppServiceEmail(int orgType, String zid, String emailID, String password) throws IAMException {
        // Invalid ZID or email returns false; a malformed or already registered email throws
        // instead.
        if (!IAMUtil.isValidZid(zid) || !IAMUtil.isValid(emailID)) {
            return false;
        }

        if (!IAMUtil.isStandardEmailId(emailID)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        if (Util.USERAPI.isEmailExist(emailID)) {
            throw new IAMException(IAMException.IAMErrorCode.U106);
        }

        // The app service is validated, then the caller's role is checked for this API before
        // anything is written.
        AppService appService = AppModelUtil.validateAndGetAppServiceFromZID(orgType, zid, true);
        // The service name comes from the converted org type and is sent as SERVICE_NAME on the
        // write request.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        String serviceName = ProtoUtil.getServiceNameByType(orgOrgType);

        validateUserRoleForAPIAccess(appService, "addAppServiceEmail");
        String zaid = getResourceZaid(appService);
        Service service = Util.SERVICEAPI.getService(serviceName);
        String referrer = null;
        // The referrer is the service's external domain for the app's premium grid, or the IAM URL
        // when the service is unknown.
        if (service != null) {
            referrer = IAMUtil.getServiceDomain(service, AccountsConstants.ServerDomainType.EXTERNAL_DOMAIN, appService.getPremiumGridName(), service.getWebUrl());
        } else {
            referrer = Util.getIAMURL();
        }
        AccountsProto.Account.User.UserEmail userEmailBuilder = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailID).build();
        // The app service ZID is looked up as a user ZUID; if none exists, a group user with that
        // ZUID, the org name and the email is created.
        User user = Util.USERAPI.getUserFromZUID(zid); // If User already exists. adding an user email
        if (user == null) {
            AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setZuid(zid)
                    .setDisplayName(appService.getOrgName())
                    .setFirstName(appService.getOrgName())
                    .setAboutMe("Type : " + appService.getOrgType())
                    .setUserStatus(3)
                    .setUserType(AccountsConstants.UserType.GROUP.getValue())
                    .setReferrer(referrer)
                    .addUserEmail(userEmailBuilder);
            if (password != null) {
                AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
                userBuilder.setPassword(p);
            }
            try {
                RestProtoUtil.POST(Accounts.getUserURI(zaid).addAttribute("SERVICE_NAME", serviceName), userBuilder.build());
            } catch (Exception e) {
                if (e instanceof IAMException) {
                    throw e;
                } else {
                    String errorMessage = "Exception occured while creating user object for zid " + zid;
                    LOGGER.log(Level.WARNING, errorMessage, e);
                    return false;
                }
            }
        } else {
            // An existing user with this ZUID must be a group user, and a supplied password must
            // match it, before the email is added.
            if (!user.isGroup()) {
                throw new IAMException(IAMException.IAMErrorCode.U107);
            }

            if (password != null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password)) {
                throw new IAMException(IAMException.IAMErrorCode.U110);
            }

            try {
                RestProtoUtil.POST(Accounts.getUserEmailURI(zaid, user.getZuid()).addAttribute("SERVICE_NAME", serviceName), userEmailBuilder);
            } catch (Exception e) {
                if (e instanceof IAMException) {
                    throw e;
                } else {
                    String errorMessage = "Exception occured while creating user email for zid " + zid;
                    LOGGER.log(Level.WARNING, errorMessage, e);
                    return false;
                }
            }
        }
        return true;
    }


    public String createSystemUser(int orgType, String zid) throws IAMException {
        // An org type of -1 or an invalid ZID returns null without touching configuration.
        if (orgType == -1 || !IAMUtil.isValidZid(zid)) {
            return null;
        }
        String serviceName = ProtoUtil.getServiceNameByType(orgType);
        String domain = AccountsConfiguration.getConfigurationValue("systemuser.domain.pattern");
        if (!IAMUtil.isValid(domain)) {
            throw new IAMException(IAMException.IAMErrorCode.SORG166);
        }
        String emailPattern = AppConfiguration.getConfiguration(serviceName, "systemuser.email.pattern", null);
        if (!IAMUtil.isValid(emailPattern)) {
            throw new IAMException(IAMException.IAMErrorCode.SORG165);
        }
        String emailId = emailPattern + "@" + domain;
        try {
            String systemUserEmail = emailId.replace("**", zid);
            boolean result = addAppServiceEmail(orgType, zid, systemUserEmail, null);
            if (!result) {
                return null;
            }
            return systemUserEmail;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while trying to create systemuser for zid {0}. Exception: {1}", new Object[]{zid, e});
        }
        return null;
    }


    @Override
    public String getResourceZaid(AppService appservice) throws IAMException {
        // A null app service fails with APSER101; otherwise the call is routed by the app
        // service's own org type and ZID.
        if (appservice == null) {
            throw new IAMException(IAMException.IAMErrorCode.APSER101);
        }
        return getInstance(appservice.getOrgType(), appservice.getZid()).getResourceZaid(appservice);
    }

    @Override
    public void validateUserRoleForAPIAccess(AppService appservice, String apiName) throws IAMException {
        // Same null check and routing as getResourceZaid; the delegate does the role check.
        if (appservice == null) {
            throw new IAMException(IAMException.IAMErrorCode.APSER101);
        }
        getInstance(appservice.getOrgType(), appservice.getZid()).validateUserRoleForAPIAccess(appservice, apiName);
    }

    @Override
    public AppServicePreference getAppServicePreference(int orgType, String zid) throws IAMException {
        return getInstance(orgType, zid).getAppServicePreference(orgType, zid);
    }

    @Override
    public boolean updateAppServicePreference(int orgType, String zid, AppServicePreference appServicePreference) throws IAMException {
        // Each preference field is validated only when set (a positive number or a valid string),
        // so unset fields pass through to the delegate.
        if (IAMUtil.isPositiveInt(appServicePreference.getWeekStartsOn()) && !AccountsConstants.WeekStartsOn.isValidWeekStartsOn(appServicePreference.getWeekStartsOn())) {
            throw new IAMException(IAMException.IAMErrorCode.APSER120.getErrorCode());
        }
        if (IAMUtil.isPositiveInt(appServicePreference.getNameFormat()) && !AccountsConstants.NameFormat.isValidFormat(appServicePreference.getNameFormat())) {
            throw new IAMException(IAMException.IAMErrorCode.APSER119.getErrorCode());
        }
        if (IAMUtil.isPositiveInt(appServicePreference.getDateSeparator()) && !AccountsConstants.DateFormatSeparator.isValidDateSeperator(appServicePreference.getDateSeparator())) {
            throw new IAMException(IAMException.IAMErrorCode.APSER117.getErrorCode());
        }
        if (IAMUtil.isValid(appServicePreference.getDateFormat()) && !AccountsConstants.DateFormat.isValidFormat(appServicePreference.getDateFormat())) {
            throw new IAMException(IAMException.IAMErrorCode.APSER118.getErrorCode());
        }
        return getInstance(orgType, zid).updateAppServicePreference(orgType, zid, appServicePreference);
    }

    @Override
    public boolean updateAppServiceFinancialSettings(int orgType, String zid, AppServiceFinancialSettings appServiceFinancialSettings) throws IAMException {
        // Fiscal start day must be 1 to 31 and month 1 to 12 when set, e.g. month 13 fails with
        // APSER115.
        if (IAMUtil.isPositiveInt(appServiceFinancialSettings.getFiscalYearStartDate())) {
            int start = appServiceFinancialSettings.getFiscalYearStartDate();
            if (start < 1 || start > 31) {
                throw new IAMException(IAMException.IAMErrorCode.APSER114.getErrorCode());
            }
        }

        if (IAMUtil.isPositiveInt(appServiceFinancialSettings.getFiscalYearStartMonth())) {
            int month = appServiceFinancialSettings.getFiscalYearStartMonth();
            if (month < 1 || month > 12) {
                throw new IAMException(IAMException.IAMErrorCode.APSER115.getErrorCode());
            }
        }
        // The display format is checked only when positive, then the settings are passed to the
        // delegate for the ZID.
        if (IAMUtil.isPositiveInt(appServiceFinancialSettings.getFiscalYearDisplayFormat()) && !AccountsConstants.FiscalYearDisplayFormat.isValidFiscalYear(appServiceFinancialSettings.getFiscalYearDisplayFormat())) {
            throw new IAMException(IAMException.IAMErrorCode.APSER116.getErrorCode());
        }
        return getInstance(orgType, zid).updateAppServiceFinancialSettings(orgType, zid, appServiceFinancialSettings);
    }

    @Override
    public AppServiceFinancialSettings getAppServiceFinancialSettings(int orgType, String zid) throws IAMException {
        return getInstance(orgType, zid).getAppServiceFinancialSettings(orgType, zid);
    }

}
