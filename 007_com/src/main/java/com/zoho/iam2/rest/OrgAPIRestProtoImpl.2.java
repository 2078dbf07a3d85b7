package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsDigestQueue;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.interdc.multidc.MultiDCUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {
    private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

    @Override
    public boolean deleteOrg(long ZOID, boolean skipACLCheck) throws IAMException {
        // -1 is rejected with O111, before any ACL check or fetch runs.
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O111);
        }
        if (!skipACLCheck) {
            validateCurrentUserRoleForAPIAccess(ZOID, "deleteOrg",true, true);
        }
        String zaid = String.valueOf(ZOID);
        AgentResourceProto.ZAID zAID = (AgentResourceProto.ZAID) RestProtoUtil.GET(AgentResource.getZAIDURI(zaid));
        if (zAID == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if (MultiDCUtil.hasMultidcCloneAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O146);
        }
        // The paid-subscription check is skipped whenever the "bypass_subscription" thread local
        // holds any non-null value.
        if(ThreadLocalObjects.getThreadLocal("bypass_subscription") == null) {
            if (Util.isOrgInPaidSubscription(zAID.getZaid())) {
                throw new IAMException(IAMException.IAMErrorCode.O124);
            }
        }

        String bundleServices = null;
        if ((bundleServices = Util.getBundleAppAccountData(zaid, "deleteorg")) != null) {
            throw new IAMException(IAMException.IAMErrorCode.O128, "Organization has bundled services:" + bundleServices);
        }
        AccountsProto.Account.User closedusr[] = ProtoToZliteUtil.toUsersWithAllSubResources(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 2)).build());
        if (closedusr != null && closedusr.length > 0) {
            // A failure to copy status 2 users is logged and swallowed, so org deletion still goes
            // ahead.
            try {
                Accounts.UserURI usrURI = (Accounts.UserURI) Accounts.getUserURI(AccountsConstants.CLOSED_ACCOUNT).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("skip.GeoDC.screenname.call", "true");
                RestProtoUtil.POST(usrURI, closedusr);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while posting user to closed account space", e);
            }
        }
        // Fetched before the account is deleted, because afterwards the users can no longer be
        // listed under this ZAID. Users with status 6, 7 or 2 are left out; status 2 users were
        // already copied to the CLOSED_ACCOUNT space above.
        AccountsProto.Account.User usrs[] = ProtoToZliteUtil.toUsersWithAllSubResources(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, 6).and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, 7)).and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, 2))).build());
        // The account and its app accounts are read here, before the DELETE on the next line
        // removes them; the closing record built further down depends on this snapshot.
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid).addSubResource(Accounts.RESOURCE.APPACCOUNT.table()).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()));
        RestProtoUtil.DELETE(Accounts.getAccountURI(zaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("skip.GeoDC.screenname.call", "true"));
        if (usrs != null && usrs.length > 0) {
            for (AccountsProto.Account.User usr : usrs) {
                // Status 3 users are deleted outright. Every other user is moved into a new
                // personal account of their own.
                if (usr.getUserStatus() == 3) {
                    RestProtoUtil.DELETE(AgentResource.getZUIDURI(zaid, usr.getZuid()));
                } else {
                    // A role only has meaning inside the org being deleted, so it is reset to 0
                    // before the user moves to the personal account.
                    if (usr.getUserRole() != 0) {
                        AccountsProto.Account.User.Builder userB = usr.toBuilder();
                        userB.setUserRole(0);
                        usr = userB.build();
                    }
                    // A photo visible only to org users is set to NONE, because that audience no
                    // longer exists once the org is gone.
                    if (usr.hasUserPhoto() && usr.getUserPhoto().getViewPermission() == PhotoUtil.Permission.ORG_USERS.value) {
                        usr = usr.toBuilder().setUserPhoto(usr.getUserPhoto().toBuilder().setViewPermission(PhotoUtil.Permission.NONE.value).build()).build();
                    }
                    Accounts.AccountURI accUri = (Accounts.AccountURI) Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("skip.GeoDC.screenname.call", "true");
                    // The personal account is named after the user's first name and keeps the
                    // org's created time, taken from the snapshot fetched before deletion.
                    AccountsProto.Account.Builder accB = AccountsProto.Account.newBuilder().setAccountName(usr.getFirstName()).setIsEnabled(true).setCreatedTime(acc.getCreatedTime()).setModifiedTime(System.currentTimeMillis()).addUser(usr).setAccountType(AccountsConstants.AccountType.PERSONAL.toString());
                    RestProtoUtil.POST(accUri, accB.build());

                    // Notification failures are logged at FINE and do not stop the loop, so the
                    // remaining users are still migrated.
                    try {
                        AccountsSetup.getInstance().notifyLanguageChange(usr.getZuid(), "");
                        NotificationUtil.notifyUserTicketClear(usr.getZuid());
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINE, null, ex);
                    }
                }
            }
            // The current user's cached data is cleared once users have moved out of the org.
            TicketManager.clearCurrentUserCache();
        }
        // The logo and the UP auth tokens are removed while the ZAID still exists, and the ZAID
        // itself is deleted last.
        deleteOrgLogo(ZOID);
        CSPersistenceAPIImpl.deleteAllOrgUPAuthToken(ZOID);
        boolean result = RestProtoUtil.DELETE(AgentResource.getZAIDURI(zAID.getZaid()));
        // A disabled account with the same ZAID, name, type and creator is posted after the org is
        // removed, as a closed-account record.
        AccountsProto.Account.Builder builder = AccountsProto.Account.newBuilder().setZaid(zaid).setIsEnabled(false).setAccountType(acc.getAccountType()).setAccountName(acc.getAccountName()).setCreatedBy(acc.getCreatedBy());
        if (acc.getAppAccountList() != null && acc.getAppAccountList().size() > 0) {
            for (AccountsProto.Account.AppAccount app : acc.getAppAccountList()) {
                int orgType = app.getServiceType();
                // App accounts of services that support org conversion are left out of the closing
                // record.
                if (Util.isOrgConversionSupportedService(orgType)) {
                    continue;
                }
                // Each app account, and each of its services, is written with account status 2.
                AccountsProto.Account.AppAccount.Builder appBuilder = AccountsProto.Account.AppAccount.newBuilder().setAppName(app.getAppName()).setScreenName(app.getScreenName()).setZaaid(app.getZaaid()).setAccountStatus(2).setZuid(app.getZuid());
                for (AccountsProto.Account.AppAccount.AppAccountService appService : app.getAppAccountServiceList()) {
                    AccountsProto.Account.AppAccount.AppAccountService.Builder appServiceBuilder = AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setAppName(appService.getAppName()).setZuid(appService.getZuid()).setAccountStatus(2).setSubServiceType(appService.getSubServiceType());
                    appBuilder.addAppAccountService(appServiceBuilder);
                }
                builder.addAppAccount(appBuilder);
            }
        }
        RestProtoUtil.POST(Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true"), builder.build());
        if (result) {
            try {
                AccountsDigestQueue.enQ(5, ZOID);
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "IAM INFOOO - Org invitation digest removal initiated in queue for the ZOID {0}", ZOID);
            }
        }
        return result;
    }

    @Override
    public boolean deleteOrgDomain(String domainName) throws IAMException {
        // If no ZAID is found for the domain name, false is returned instead of an exception being
        // thrown.
        String ZOID = RestProtoUtil.getZAIDFromAccountName(domainName);
        if (ZOID != null) {
            return deleteOrgDomain(Long.parseLong(ZOID), domainName);
        }
        return false;
    }

    @Override
    public boolean deleteOrgDomain(long ZOID, String domainName) throws IAMException {
        return deleteOrgDomain(String.valueOf(ZOID), domainName);
    }

    @Override
    public boolean deleteOrgDomain(String ZOID, String domainName) throws IAMException {
        if(IAMUtil.isValidZid(domainName) && IAMUtil.isValidZid(ZOID)){
            OrgDomain domain = Util.ORGAPI.getOrgDomain(ZOID,domainName);
            if(domain != null) {
                // Unverified domains are deleted without the DOMAIN_MANAGEMENT role check that
                // verified domains need.
                if(!domain.isVerified()){
                    return RestProtoUtil.DELETE(Accounts.getDomainURI(ZOID, domainName));
                }
                if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, true, null, AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT)) {
                    LOGGER.log(Level.WARNING, "domain deletion done without user calling service :{0}", Util.getCurrentService().getServiceName());
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
                if (!domain.getDomainType().isSharedDomain() && domain.isVerified()) {
                    Util.isDomainHostedWithZoho(domainName);
                    String baseDomainName = com.zoho.accounts.internal.util.Util.getBaseDomain(domainName);
                    // Only a base domain can have child domains that were verified through it, so
                    // the child check runs only when the name is its own base.
                    if(domainName.equals(baseDomainName)) {
                        List<OrgDomain> allDomains = Util.ORGAPI.getAllOrgDomain(IAMUtil.getLong(ZOID), AccountsConstants.OrgDomainType.ALL);
                        if (allDomains != null && !allDomains.isEmpty()) {
                            List<String> childDomains = new ArrayList<>();
                            for (OrgDomain orgDomain : allDomains) {
                                // The leading dot keeps unrelated names out. For base
                                // "example.com", "mail.example.com" matches but "myexample.com"
                                // does not.
                                if (orgDomain.isVerifiedByBaseDomain() && orgDomain.getDomainName().endsWith("." + baseDomainName)) {
                                    childDomains.add(orgDomain.getDomainName());
                                }
                            }
                            if (!childDomains.isEmpty()) {
                                Util.validateZohoHostedDomain(childDomains);
                            }
                        }
                    }
                }
                return RestProtoUtil.DELETE(Accounts.getDomainURI(ZOID, domainName));
            }
            return false;
        }
        return false;
    }

    public boolean deleteOrgLocation(long ZOID, String locationName)throws IAMException{
        if (ZOID == -1) {
            return false;
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(Long.valueOf(ZOID));
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
        // A missing or disabled account raises O101, while ZOID -1 returns false above.
        if(acc != null && acc.getIsEnabled()) {
            // Locations are addressed by the permalink computed from the name, not by the raw
            // name.
            String locationPermaLink = AccountsUtil.computeAutoPermaLink(locationName);
            return RestProtoUtil.DELETE(Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(ZOID), locationPermaLink));
        }
        throw new IAMException(IAMException.IAMErrorCode.O101);
    }
    public boolean deleteOrgLogo(String ZOID) throws IAMException {
        try {
            // An invalid ZOID returns false without touching the photo store.
            if(!IAMUtil.isValidZid(ZOID)){
                return false;
            }
            // A ResourceException from the photo store is rethrown as an IAMException with code
            // Z101.
            return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(ZOID, PhotoUtil.Type.ACCOUNT));
        } catch (ResourceException ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    @Override
    public boolean deleteOrgLogo(long ZOID) throws IAMException {
        if (ZOID == -1) {
            return false;
        }
        return deleteOrgLogo(String.valueOf(ZOID));
    }

    public List<OrgDomain> _getMissedOrgDomainsFromType(long ZOID, List<Integer> types) throws IAMException {
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
        }
        try {
            Accounts.DomainURI duri = Accounts.getDomainURI(RestProtoUtil.getZAIDFromZOID(ZOID)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN_TYPE, Criteria.Comparator.IN, types.toArray())).build();
            AccountsProto.Account.Domain ds[] = (AccountsProto.Account.Domain[]) RestProtoUtil.getAllMessages(duri);
            // A null backend result is returned as null, not as an empty list.
            if (ds == null) {
                return null;
            }
            Set<String> verifiedBaseDomainsName  = new HashSet<>();
            List<OrgDomain> orgDmnList = new ArrayList<>(ds.length);
            boolean isUnverfiedDomainExists = false;
            // Single pass: an unverified domain is marked verified only when its verified base
            // domain came earlier in the result. Every other unverified domain sets the flag, so
            // the second pass can catch it.
            for (AccountsProto.Account.Domain d : ds) {
                String domain = d.getDomain();
                OrgDomain orgDomain = ProtoToZliteUtil.toOrgDomain(d,false);
                String baseDomain = com.zoho.accounts.internal.util.Util.getBaseDomain(domain);
                if(d.getIsVerified()){
                    if(domain.equals(baseDomain)) {
                        verifiedBaseDomainsName.add(domain);
                    }
                }
                else if (!verifiedBaseDomainsName.isEmpty() && verifiedBaseDomainsName.contains(baseDomain)){
                    // The OrgDomain's own data map is changed in place, so the object added to the
                    // list below already carries the flag.
                    HashMap<String,Object> hm = ((HashMap<String,Object>) orgDomain.getData());
                    hm.put("IS_VERIFIED",1);
                    hm.put("IS_VERIFIED_BY_BASE_DOMAIN",true);
                }
                else if(!isUnverfiedDomainExists){
                    isUnverfiedDomainExists = true;
                }
                orgDmnList.add(orgDomain);
            }
            // Unverified domains listed before their verified base domain are marked in a second pass
            if(isUnverfiedDomainExists && !verifiedBaseDomainsName.isEmpty()){
                for(OrgDomain d : orgDmnList){
                    if(!d.isVerified() && IAMUtil.isValid(d.getDomainName())){
                        String baseDomain = com.zoho.accounts.internal.util.Util.getBaseDomain(d.getDomainName());
                        if(verifiedBaseDomainsName.contains(baseDomain)){
                            HashMap<String,Object> hm = ((HashMap<String,Object>) d.getData());
                            hm.put("IS_VERIFIED",1);
                            hm.put("IS_VERIFIED_BY_BASE_DOMAIN",true);
                            orgDmnList.set(orgDmnList.lastIndexOf(d),new OrgDomain(hm));
                        }
                    }
                }
            }
            return orgDmnList;
        } catch (Exception ex) {
            // An IAMException is rethrown unchanged; any other exception is wrapped as Z101 with
            // the cause attached.
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    @Override
    public List<OrgDomain> getAllOrgDomain(long ZOID,AccountsConstants.OrgDomainType domainType) throws IAMException {
        return _getMissedOrgDomainsFromType(ZOID, domainType.getAllowedTypes());
    }

    @Override
    public List<OrgDomain> getAllOrgDomain(long ZOID) throws IAMException {
        // With no type given, only the domain types allowed by OrgDomainType.DEFAULT are returned.
        return getAllOrgDomain(ZOID,AccountsConstants.OrgDomainType.DEFAULT);
    }
    @Override
    public List<OrgLocation> getAllOrgLocation(long ZOID) throws IAMException{
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
        }
        try {
            Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(ZOID));
            AccountsProto.Account.Location ls[] = (AccountsProto.Account.Location[]) RestProtoUtil.GETS(luri);
            if(ls == null){
                return null;
            }
            List<OrgLocation> lList = new ArrayList<>(ls.length);
            for(AccountsProto.Account.Location l: ls) {
                lList.add(ProtoToZliteUtil.toOrgLocation(ZOID,l));
            }
            return lList;
        }catch(Exception ex){
            if(ex instanceof IAMException){
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    @Override
    public Org getOrg(long ZOID) throws IAMException {
        try {
            if (ZOID == -1) {
                return null;
            }
            // Only the primary domain is loaded as a sub-resource of the org.
            Accounts.AccountURI uri = (Accounts.AccountURI) Accounts.getAccountURI(RestProtoUtil.getZAIDFromZOID(ZOID))
                    .addSubResource(Accounts.RESOURCE.DOMAIN.table(), new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY, 1));

            return ProtoToZliteUtil.toOrg(uri);
        } catch (Exception ex) {
            if(ex instanceof IAMException){
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    @Override
    public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID, String authDomain) throws IAMException{
        try {
            if (!Util.isValid(ZOID) || !Util.isValid(authDomain)) {
                return null;
            }
            AccountsProto.Account.AuthDomain.Saml saml = (AccountsProto.Account.AuthDomain.Saml) RestProtoUtil.GET(Accounts.getSamlURI(ZOID, authDomain));
            return saml;
        } catch (IAMException ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    @Override
    public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID) throws IAMException {
        // Delegates through Util.ORGAPI using the auth domain name "saml", so whichever
        // implementation is registered there handles the call.
        return Util.ORGAPI.getSaml(ZOID, "saml");
    }

    @Override
    public List<AccountsProto.Account.AuthDomain.Saml.SAMLParams> getSAMLParams(String zoid, String authDomain) throws IAMException{
        if (IAMUtil.isValid(zoid) && IAMUtil.isValid(authDomain)) {
            // Reads the SAML params at index 0. Invalid input and an empty result both return
            // null, never an empty list.
            AccountsProto.Account.AuthDomain.Saml.SAMLParams[] samlParams = (AccountsProto.Account.AuthDomain.Saml.SAMLParams[]) RestProtoUtil.GETS(Accounts.getSAMLParamsURI(zoid, authDomain, 0));
            if (samlParams != null) {
                return Arrays.asList(samlParams);
            }
        }
        return null;
    }

    @Override
    public Org getOrg(String screenName) throws IAMException {
        try {
            // The account is found through the domain path, and only the domain equal to
            // screenName is loaded with it.
            URI uri = Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.DOMAIN.table(), screenName)
                    .addSubResource(Accounts.RESOURCE.DOMAIN.table(), new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, screenName));
            return ProtoToZliteUtil.toOrg(uri);
        } catch (Exception ex) {
            if(ex instanceof IAMException){
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    public OrgDomain fetchOrgDomain(String orgdomain) throws IAMException {
        return getOrgDomain(orgdomain);
    }

    @Override
    public OrgDomain getOrgDomain(String orgdomain) throws IAMException {
        // When no ZAID is found for the domain, zoid is null and the validity check in the
        // two-argument overload returns null.
        String zoid = RestProtoUtil.getZAIDFromAccountName(orgdomain);
        return getOrgDomain(zoid,orgdomain);
    }

    @Override
    public OrgDomain getOrgDomain(String zoid, String orgdomain) throws IAMException {
        if (!IAMUtil.isValid(zoid, orgdomain)) {
            return null;
        }
        AccountsProto.Account.Domain d = (AccountsProto.Account.Domain) RestProtoUtil.GET(Accounts.getDomainURI(zoid,orgdomain));
        if (d != null) {
            return ProtoToZliteUtil.toOrgDomain(d);
        }
        return null;
    }

}
