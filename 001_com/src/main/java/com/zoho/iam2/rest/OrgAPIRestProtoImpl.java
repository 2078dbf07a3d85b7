/*
 * Implements the organization API on top of the account resource store. Each method builds an
 * Accounts or AgentResource URI, reads or writes protobuf messages through RestProtoUtil or the
 * URI's own GET, PUT, POST and DELETE calls, and turns results into IAM objects with
 * ProtoToZliteUtil. Many long-ID overloads reject -1 and call validateCurrentUserRoleForAPIAccess
 * before passing to a String-ID overload that does the work, so the access check lives on the long
 * path. Lookups that go through Util.ORGAPI or Util.USERAPI use whatever implementation is
 * installed there rather than this instance. Membership changes such as deleteOrg and
 * removeUserFromOrg repost users as personal accounts in migration mode, then send language-change
 * and ticket-clear notifications.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AccountURI;
import com.zoho.accounts.Accounts.UserURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.AddressType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsDigestQueue;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.accounts.scheduler.UnverifiedDomainCleaner;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.iam.OrgLocation;
import com.zoho.accounts.AccountsUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.Service;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.Accounts.DomainURI;
import com.zoho.accounts.Accounts.InvitationURI;
import com.zoho.accounts.Accounts.LocationURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.UserName;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.IPUtil;
import com.adventnet.iam.OrgIPRange;
import com.adventnet.iam.PasswordPolicy;
import com.zoho.resource.RedisMessageProto;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import com.zoho.accounts.internal.saml.SAMLConstants;
import org.json.JSONArray;
import com.adventnet.iam.Group;
import com.adventnet.iam.UserLite;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.resource.QueryString;
import java.util.Iterator;
import java.util.regex.Pattern;
import com.adventnet.iam.CentralOrgData;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgData;
import com.adventnet.iam.internal.CentralOrgUtil;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.mail.SendMail;
import java.util.Date;
import com.adventnet.iam.VOMap;
import java.util.Set;
import org.json.JSONException;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetailsUsers;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.internal.PartnerAccountUtil;
import java.util.TimeZone;

/**
 * Holds no mutable instance fields, only a static logger and the screen-name marker, so callers
 * share no per-instance state through this class.
 */
public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI  {
    private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());
    /**
     * Verification code stored on a domain row to mark it as the org's screen name. addOrg writes
     * it, and updateOrgScreenName finds the row by the same literal "__SN__" together with the
     * primary and registered flags.
     */
    public static final String SCREEN_NAME_IDENTIFIER = "__SN__";
    
    /**
     * Bulk-updates the status of an org's users. It returns false without writing when the account
     * is missing or its type is not an org type.
     */
    @Override
    public boolean activateOrgUsers(long ZOID, boolean status) throws IAMException {
        // -1 is rejected as an org ID with O101 before any ZAID lookup.
        if(ZOID == -1){
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
        }
        AccountURI auri = Accounts.getAccountURI(RestProtoUtil.getZAIDFromZOID(ZOID));
        Account account = RestProtoUtil.GET(auri);
        // The stored account type string is mapped through AccountType and must report isOrg, so a
        // personal account is never touched here.
        if (account!=null && AccountType.getAccountType(account.getAccountType()).isOrg()) {
            
            // With status true, users at status 0, 5, 6 or 7 are selected; with false, users at
            // status 1 are selected. One criteria-filtered PUT on the user collection then writes
            // booleanToInt(status) to every selected user.
            Criteria statusCri = null;
            if(status){
                statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(0))
                        .or(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(5))
                        .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(7)))
                        .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(6)));
            }else{
                statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(1));
            }
            RestProtoUtil.PUT(Accounts.getUserURI(String.valueOf(ZOID)).getQueryString().setCriteria(statusCri).build(), Account.User.newBuilder().setUserStatus(ProtoConverterUtil.booleanToInt(status)).build());
            return true;
        }
        return false;
    }

    /**
     * Creates an org from a name, display name and optional screen name, and returns the new
     * account's ID as the ZOID.
     */
    public long addOrg(String orgName, String displayName, String screenName) throws IAMException {

        // A null screen name skips this validation; a non-null one must pass isValidScreenName or
        // O102 is thrown.
        if(screenName!=null && !IAMUtil.isValidScreenName(screenName) ){
            throw new IAMException(IAMException.IAMErrorCode.O102);
        }
        Account.Builder ab =  Account.newBuilder().setAccountName(orgName).setDisplayName(displayName).setAccountType(AccountType.ORG.name()).setIsEnabled(true);
        // When the screen name is also a valid domain name, it is stored as the primary domain row
        // marked with SCREEN_NAME_IDENTIFIER, which is how updateOrgScreenName finds it later.
        if(IAMUtil.isValidDomainName(screenName)){
                Account.Domain d = Account.Domain.newBuilder().setDomain(screenName).setIsRegisteredByZoho(1).setVerificationCode(SCREEN_NAME_IDENTIFIER).setIsPrimary(1).build();
                ab.addDomain(d);
        }
        // The new account's ID is the resource instance of the URI returned by the POST, parsed as
        // a long.
        URI ouri =  RestProtoUtil.POST(Accounts.getAccountURI(), ab.build());
        return Long.valueOf(ouri.getResourceInstance());
    }

    /**
     * CAPTCHA-gated wrapper. Digest and text must both pass Util.isValid and verifyCAPTCHA before
     * the org is created, and any failure throws HIP01.
     */
    public long addOrg(String orgName, String displayName, String screenName, String hipDigest, String hipImageText) throws IAMException {
        LOGGER.log(Level.FINE, "Check HIP {0} text {1} ", new Object[]{hipDigest, hipImageText});
        if (Util.isValid(hipDigest) && Util.isValid(hipImageText) && Util.AUTHAPI.verifyCAPTCHA(hipDigest, hipImageText)) {
            return addOrg(orgName, displayName, screenName);
        }
        throw new IAMException(IAMException.IAMErrorCode.HIP01);
    }

    /**
     * Creates an org whose contact is contactZUID, in one of two ways. If the user's current
     * account exists and holds exactly one user, that account is converted in place: it is retyped
     * ORG, the user becomes creator and gets role 2, and the ZOID equals the old ZAID. Otherwise a
     * fresh ORG account is posted and assignUserToOrg moves the user into it with role 2.
     */
    @Override
    public long addOrg(String orgName, String displayName, long contactZUID) throws IAMException {
        User contactUser = Util.USERAPI.getUser(contactZUID);
        // The contact must exist, must not already be an org user and must be active; the checks
        // throw U101, O113 and U120 in that order.
        if (contactUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        if (contactUser.isOrgUser()) {
            throw new IAMException(IAMException.IAMErrorCode.O113);
        }
        if (!contactUser.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.U120);
        }
        long zoid = -1;
        boolean isUserCacheCleared = false;
        String zuid = String.valueOf(contactZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        // A ZAID equal to CLOSED_ACCOUNT, compared case-insensitively, is never converted and
        // falls through to the new-account path.
        if (zaid != null && !AccountsConstants.CLOSED_ACCOUNT.equalsIgnoreCase(zaid)) {
            Account account = RestProtoUtil.GET(Accounts.getAccountURI(zaid));
            if (account != null && RestProtoUtil.COUNT(Accounts.getUserURI(zaid)) == 1) {
                // mergeFrom keeps the stored account fields and the setters replace name, display
                // name, type, creator and enabled flag; the update is sent with the ignore.rac
                // attribute.
                RestProtoUtil.PUT(Accounts.getAccountURI(zaid).addAttribute("ignore.rac", "true"),
                        Account.newBuilder().mergeFrom(account)
                        .setAccountName(orgName)
                        .setDisplayName(displayName)
                        .setAccountType(AccountType.ORG.toString())
                        .setCreatedBy(zuid)
                        .setIsEnabled(true)
                        .build());
                RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid), 
                        Account.User.newBuilder()
                        .setUserRole(2)
                        .build());
                // Setting zoid here skips the new-account block below. The current user cache is
                // cleared because the user's org changed.
                zoid = IAMUtil.getLong(account.getZaid());
                TicketManager.clearCurrentUserCache();
            }
        }
        // Reached when no conversion happened, for example when the user's account holds two
        // users: a new ORG account is posted and its resource instance parsed as the ZOID.
        if (zoid == -1) {
            Account newAccount = Account.newBuilder()
                    .setAccountName(orgName)
                    .setDisplayName(displayName)
                    .setAccountType(AccountType.ORG.toString())
                    .setCreatedBy(zuid)
                    .setIsEnabled(true).build();
            zaid = RestProtoUtil.POST(Accounts.getAccountURI(), newAccount).getResourceInstance();
            if (zaid != null) {
                zoid = Long.parseLong(zaid);
                // assignUserToOrg reports whether it already cleared the user's cache, and that
                // result decides whether the notifications below run.
                isUserCacheCleared = Util.USERAPI.assignUserToOrg(contactZUID, zoid, 2, false);
            }
        }
        // Runs after an in-place conversion, where the flag stays false, or when assignUserToOrg
        // did not clear the cache. Notification failures are logged at FINE and do not undo the
        // org creation.
        if (!isUserCacheCleared) {
            try {
                AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
                RedisMessageInterface.notifyUserTicketClear(zuid);
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
            }
        }
        // Stays -1 only when neither path produced an ID, that is, when the POST returned no
        // resource instance.
        return zoid;
    }

    /**
     * Same CAPTCHA gate as the screen-name overload, but with plain null checks in place of
     * Util.isValid.
     */
    public long addOrg(String orgName, String displayName, long contactZUID, String hipDigest, String hipImageText) throws IAMException {
        LOGGER.log(Level.FINE, "Check HIP {0} text {1} ", new Object[]{hipDigest, hipImageText});
        if (hipDigest != null && hipImageText !=null && Util.AUTHAPI.verifyCAPTCHA(hipDigest, hipImageText)) {
            return addOrg(orgName, displayName, contactZUID);
        }
        throw new IAMException(IAMException.IAMErrorCode.HIP01);
    }

    /**
     * Adds a domain to an org and returns the stored row read back by name. The org must exist
     * with a status other than 0, the domain must be a valid external name, and no verified parent
     * domain of another org may have domain restriction on. The role check either throws or only
     * logs, depending on configuration.
     */
    public OrgDomain addOrgDomain(String ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho, long expirydate) throws IAMException {
        Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(ZOID));
        // A missing org or one with status 0 returns null rather than throwing.
        if (org == null || org.getOrgStatus() == 0) {
            return null;
        }

        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), IAMUtil.getLong(ZOID), true, null)) {
            // The config default is "true", so by default a failed role check only logs the
            // calling service's name at WARNING and the addition continues; only the value "false"
            // makes it throw ACL01.
            if ("false".equals(AccountsConfiguration.getConfiguration("exclude.throw.exception", "true"))) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            } else {
                LOGGER.log(Level.WARNING, "domain addition done without user calling service :{0}", Util.getCurrentService().getServiceName());
            }
        }

        // Blank or invalid external names throw O104 before any lookup.
        if (!Util.isValid(orgDomain) || !IAMUtil.isValidExternalDomainName(orgDomain)) {
            throw new IAMException(IAMException.IAMErrorCode.O104);
        }
        //check if domain is already restricted by any other Org
        int lastindex = orgDomain.lastIndexOf('.');
        while (lastindex > 0) {
            lastindex = orgDomain.lastIndexOf('.', lastindex - 1);
            if (lastindex > 0) {
                String domain = orgDomain.substring(lastindex+1);
                OrgDomain orgdomain = Util.ORGAPI.getOrgDomain(domain);
                // A parent domain blocks this one only when it belongs to another org, is
                // verified, and that org's policy has restricted org domain set; such a case
                // throws OP112.
                if (orgdomain != null && orgdomain.getZOID() != IAMUtil.getLong(ZOID) && orgdomain.isVerified()) {
                    OrgPolicy orgpolicy = Util.ORGAPI.getOrgPolicy(orgdomain.getZOID());
                    if (orgpolicy != null && orgpolicy.isRestricteOrgDomain()) {
                        throw new IAMException(IAMException.IAMErrorCode.OP112);
                    }
                }
            }
        }
        
        // isVerified copies the registration flag, so a domain added as registered is stored as
        // already verified. The primary and registration flags are written as 1 or 0.
        Account.Domain.Builder d =  Account.Domain.newBuilder()
                .setDomain(orgDomain)
                .setIsVerified(isRegisteredByZoho)
                .setIsPrimary(isPrimary ? 1 : 0)
                .setIsRegisteredByZoho( isRegisteredByZoho ? 1 : 0);
        // Domains matching the exclude pattern get the PORTAL_DOMAIN marker as their expiry. Other
        // domains get the caller's expiry only when registered and the value is positive, so the
        // -1 passed by the short overloads leaves it unset.
        if(!com.zoho.accounts.internal.util.Util.isDomainMatchingWithExcludePattern(orgDomain)){
            if (isRegisteredByZoho && expirydate > 0) {
                d.setExpiryDate(expirydate);
            }
        }
        else{
            d.setExpiryDate(UnverifiedDomainCleaner.DomainLookupResponse.PORTAL_DOMAIN.dbValue());
        }
        // The row is posted under the ZOID string, then re-read by domain name so the returned
        // OrgDomain reflects what was stored, including any defaults.
        RestProtoUtil.POST(Accounts.getDomainURI(ZOID), d.build());
        return ProtoToZliteUtil.toOrgDomain(RestProtoUtil.GET(Accounts.getDomainURI(ZOID, orgDomain)));
    }

    /**
     * Adds aliasedDomain as a non-primary domain that points at parentDomain and carries a fresh
     * dash-free UUID as its verification code. Checks run in order: parent present (O119); alias
     * present, not under the two reserved hosted suffixes, and a valid external name (O104 each);
     * then the role check (ACL01).
     */
    public boolean addOrgAliasedDomain(long ZOID, String parentDomain, String aliasedDomain, boolean isRegisteredByZoho) throws IAMException {
        if (!Util.isValid(parentDomain)) {
            throw new IAMException(IAMException.IAMErrorCode.O119);
        }
        // The ZAID is resolved before validation but is used only by the final POST.
        String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
        if (!Util.isValid(aliasedDomain)) {
            throw new IAMException(IAMException.IAMErrorCode.O104);
        }
        if (aliasedDomain.endsWith(".projects.zoho.com") || aliasedDomain.endsWith(".business.zoho.com")) {
            throw new IAMException(IAMException.IAMErrorCode.O104);
        }
        if (!IAMUtil.isValidExternalDomainName(aliasedDomain)) {
            throw new IAMException(IAMException.IAMErrorCode.O104);
        }
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, false, null)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        String verCode = Util.generateDashFreeUUID();
        Account.Domain d =  Account.Domain.newBuilder()
                .setDomain(aliasedDomain)
                .setParentDomain(parentDomain)
                .setIsVerified(isRegisteredByZoho)
                .setIsPrimary(0)
                .setIsRegisteredByZoho(isRegisteredByZoho ? 1 : 0)
                .setVerificationCode(verCode)
                .build();
        // Returns true once the POST call returns; the stored row is not read back.
        RestProtoUtil.POST(Accounts.getDomainURI(zaid), d);
        return true;
    }

    /**
     * Adds the location as non-primary.
     */
    public boolean addOrgLocation(long ZOID, String locationName, Address address) throws IAMException {
        return addOrgLocation(ZOID, locationName, address, false);
    }

    /**
     * Stores a new location row for an enabled org. Each address field is copied only when
     * IAMUtil.isValid accepts it, so blank fields stay unset rather than stored empty.
     */
    public boolean addOrgLocation(long ZOID, String locationName, Address address, boolean isPrimary) throws IAMException {
        // -1 returns false, while a missing or disabled account further down throws O101.
        if (ZOID == -1) {
            return false;
        }
        // A blank location name throws O107, because the name is what the row is later found by.
        if(!IAMUtil.isValid(locationName)){
            throw new IAMException(IAMException.IAMErrorCode.O107);
        }
        AccountURI auri = Accounts.getAccountURI(ZOID);
        Account acc = RestProtoUtil.GET(auri);
        if(acc!=null && acc.getIsEnabled()){
            Account.Location.Builder lb = Account.Location.newBuilder();
            // replaceAll takes a regex, so the dollar sign is escaped; "HQ$North" is stored as "HQ
            // North". updateOrgLocationName applies the same replacement, while get, update and
            // delete find rows by computeAutoPermaLink of the name.
            locationName = locationName.replaceAll("\\$", " ");
            lb.setLocationName(locationName);
            if(IAMUtil.isValid(address.getPoBox())){
                lb.setPostBox(address.getPoBox());
            }
            if(IAMUtil.isValid(address.getState())){
            lb.setState(address.getState());
            }
            if(IAMUtil.isValid(address.getStreetAddr())){
            lb.setStreetAddress(address.getStreetAddr());
            }
            if(IAMUtil.isValid(address.getCity())){
            lb.setCity(address.getCity());
            }
            if(IAMUtil.isValid(address.getCountry())){
            lb.setCountry(address.getCountry());
            }
            if(IAMUtil.isValid(address.getPostalCode())){
            lb.setPostalCode(address.getPostalCode())
                    .setPhone(address.getPhone());
            }
            if(IAMUtil.isValid(address.getMobile())){
                lb.setMobile(address.getMobile());
                }
            if(IAMUtil.isValid(address.getFax())){
                lb.setFax(address.getFax());
            }
            if(IAMUtil.isValid(address.getBlogUrl())){
                lb.setBlogUrl(address.getBlogUrl());
                }
            if(IAMUtil.isValid(address.getDeliciousUrl())){
                lb.setDeliciousUrl(address.getDeliciousUrl());
                }
            if(IAMUtil.isValid(address.getFlickrUrl())){
                lb.setFlickrUrl(address.getFlickrUrl());
                }
            if(IAMUtil.isValid(address.getLinkedinUrl())){
                lb.setLinkedinUrl(address.getLinkedinUrl());
                }
            if(IAMUtil.isValid(address.getWebsiteUrl())){
                lb.setWebsiteUrl(address.getWebsiteUrl());
                }
            if(IAMUtil.isValid(address.getAmazonUrl())){
                lb.setAmazonUrl(address.getAmazonUrl());
                }
            if(IAMUtil.isValid(address.getLanguage())){
            lb.setLanguage(address.getLanguage());
                }
            if(IAMUtil.isValid(address.getTimezone())){
            lb.setTimezone(address.getTimezone());
                }
            
            // The modified time comes from the clock here. The address type defaults to WORK when
            // the Address carries none.
            lb.setModifiedTime(System.currentTimeMillis());
            int is_Primary = isPrimary ? 1 : 0 ;
            lb.setIsPrimary(is_Primary);
            lb.setAddressType(address.getAddressType()!=null ? address.getAddressType().getIntType() : AddressType.WORK.getIntType());
            // The row is posted under the ZAID resolved from the ZOID rather than under the ZOID
            // itself.
            RestProtoUtil.POST((Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(ZOID))), lb.build());
            return true;
        }    
        throw  new IAMException(IAMException.IAMErrorCode.O101);
    }

    /**
     * Deletes with the role check enabled.
     */
    @Override
    public boolean deleteOrg(long ZOID) throws IAMException {
        return deleteOrg(ZOID, false);
    }

    /**
     * Dissolves an org. Users at status 2 move to the closed-account space, the account is
     * deleted, the remaining users are reposted as personal accounts, and the logo, org auth
     * tokens and ZAID record are removed. A disabled account shell carrying the app accounts at
     * status 2 is then posted back. A paid subscription (O124) or bundled services (O128) stop it
     * before any change.
     */
    @Override
    public boolean deleteOrg(long ZOID, boolean skipACLCheck) throws IAMException {

        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O111);
        }

        if (!skipACLCheck) {
            // With the fourth argument true, the role check also admits the support-admin role.
            validateCurrentUserRoleForAPIAccess(ZOID, "deleteOrg", false, true);
        }

        String zaid = String.valueOf(ZOID);
        // The AgentResource ZAID record must exist; its ZAID feeds the subscription check and the
        // final delete.
        AgentResourceProto.ZAID zAID = RestProtoUtil.GET(AgentResource.getZAIDURI(zaid));
        if (zAID == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if (Util.isOrgInPaidSubscription(zAID.getZaid())) {
            throw new IAMException(IAMException.IAMErrorCode.O124);
        }
        String bundleServices = null;
        // getBundleAppAccountData returns a non-null description when bundled services exist, and
        // that text is put into the O128 message.
        if ((bundleServices = Util.getBundleAppAccountData(zaid, "deleteorg")) != null) {
            throw new IAMException(IAMException.IAMErrorCode.O128, "Organization has bundled services:" + bundleServices);
        }

        // Status-2 users are loaded with all their sub-resources before the account is deleted,
        // because the delete below removes the org's user rows.
        AccountsProto.Account.User[] closedusrs = ProtoToZliteUtil.toUsersWithAllSubResources(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(2))).build());
        if (closedusrs != null && closedusrs.length > 0) {
            // Copied into the CLOSED_ACCOUNT user space in migration mode with the geo screen-name
            // call skipped. A failure is logged at SEVERE and the deletion goes on.
            try {
                UserURI usrURI = (UserURI) Accounts.getUserURI(AccountsConstants.CLOSED_ACCOUNT).
                        addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").
                        addAttribute("skip.GeoDC.screenname.call", "true");
                RestProtoUtil.POST(usrURI, closedusrs);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while posting user to closed account space", e);
            }
        }

        //moving the remaining users of the org to personal accounts of their own
        Account.User[] usrs = ProtoToZliteUtil.toUsersWithAllSubResources(Accounts.getUserURI(zaid).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, Integer.valueOf(6))
                        .and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, Integer.valueOf(7)))
                        .and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, Integer.valueOf(2)))).build());

        // The remaining-users query above excludes status 2, 6 and 7, so users at 6 or 7 fall in
        // neither set and are handled only by the account deletion. The account is read with its
        // app accounts and their services before the delete, because the shell posted at the end
        // copies them.
        Account acc = RestProtoUtil.GET(Accounts.getAccountURI(zaid).addSubResource(Accounts.RESOURCE.APPACCOUNT.table()).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()));

        // Deleted in migration mode with the geo screen-name call skipped. From here on, the org's
        // users exist only in the arrays loaded above.
        AccountURI deleteaccount = (AccountURI) Accounts.getAccountURI(zaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true")
                .addAttribute("skip.GeoDC.screenname.call", "true");
        RestProtoUtil.DELETE(deleteaccount);

        if (usrs != null && usrs.length > 0) {
            Account.User.Builder userB;
            for (Account.User usr : usrs) {
                // Status-3 users are not migrated; their ZUID record under this ZAID is deleted
                // instead.
                if (usr.getUserStatus() == 3) {
                    RestProtoUtil.DELETE(AgentResource.getZUIDURI(zaid, usr.getZuid()));
                } else {
                    // Other users lose their org role, which is reset to 0, and a photo visible to
                    // ORG_USERS is changed to NONE before the user is reposted.
                    if (usr.getUserRole() != 0) {
                        userB = usr.toBuilder();
                        userB.setUserRole(0);
                        usr = userB.build();
                    }
                    if (usr.hasUserPhoto() && usr.getUserPhoto().getViewPermission() == PhotoUtil.Permission.ORG_USERS.value) {
                        usr = usr.toBuilder().setUserPhoto(usr.getUserPhoto().toBuilder().setViewPermission(PhotoUtil.Permission.NONE.value).build()).build();
                    }
                    // Each remaining user gets a new PERSONAL account named after their first name
                    // and keeping the org's created time. It is posted with the same
                    // migration-mode and skip attributes as the delete.
                    AccountURI accUri = (AccountURI) Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("skip.GeoDC.screenname.call", "true");
                    Account.Builder accB = Account.newBuilder()
                            .setAccountName(usr.getFirstName())
                            .setIsEnabled(true)
                            .setCreatedTime(acc.getCreatedTime())
                            .setModifiedTime(System.currentTimeMillis())
                            .addUser(usr)
                            .setAccountType(AccountType.PERSONAL.toString());
                    RestProtoUtil.POST(accUri, accB.build());
                    // Notification failures for one user are logged at FINE and do not stop the
                    // loop.
                    try {
                        AccountsSetup.getInstance().notifyLanguageChange(usr.getZuid(), "");
                        RedisMessageInterface.notifyUserTicketClear(usr.getZuid());
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINE, null, ex);
                    }
                }
            }
            // Cleared once after the loop, and only when there were users to migrate.
            TicketManager.clearCurrentUserCache();
        }
        // Removes the ACCOUNT photo file stored for this ID, then the org's UP auth tokens.
        deleteOrgLogo(ZOID);

        CSPersistenceAPIImpl.deleteAllOrgUPAuthToken(ZOID);

        // This ZAID delete is the method's result. Steps before it have already changed data even
        // when it returns false.
        boolean result = RestProtoUtil.DELETE(AgentResource.getZAIDURI(zAID.getZaid()));

        // A disabled account with the same ZAID, type, name and creator is posted back under the
        // close-account migration header. Every app account and each of its services is copied
        // with account status 2.
        Account.Builder builder = Account.newBuilder()
                .setZaid(zaid)
                .setIsEnabled(false)
                .setAccountType(acc.getAccountType())
                .setAccountName(acc.getAccountName())
                .setCreatedBy(acc.getCreatedBy());

        if (acc.getAppAccountList() != null && acc.getAppAccountList().size() > 0) {
            for (AppAccount app : acc.getAppAccountList()) {
                AppAccount.Builder appBuilder = AppAccount.newBuilder()
                        .setAppName(app.getAppName())
                        .setScreenName(app.getScreenName())
                        .setZaaid(app.getZaaid())
                        .setAccountStatus(2)
                        .setZuid(app.getZuid());
                for (AppAccountService appService : app.getAppAccountServiceList()) {
                    AppAccountService.Builder appServiceBuilder = AppAccountService.newBuilder()
                            .setAppName(appService.getAppName())
                            .setZuid(appService.getZuid())
                            .setAccountStatus(2)
                            .setSubServiceType(appService.getSubServiceType());
                    appBuilder.addAppAccountService(appServiceBuilder);
                }
                builder.addAppAccount(appBuilder);
            }
        }

        RestProtoUtil.POST(Accounts.getAccountURI().addHeader(AccountsConstants.Header.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true"), builder.build());

        // The digest queue entry of type 5 is added only when the ZAID delete succeeded. A queue
        // failure is logged at FINE and the result is still returned.
        if (result) {
            try {
                AccountsDigestQueue.enQ(5, ZOID);
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "IAM INFOOO - Org invitation digest removal initiated in queue for the ZOID {0}", ZOID);
            }
        }
        return result;
    }

	/**
	 * Resolves the org from the domain name through getZAIDFromAccountName and returns false when
	 * no org is found.
	 */
	@Override
	public boolean deleteOrgDomain (String domainName) throws IAMException
	{
		String ZOID = RestProtoUtil.getZAIDFromAccountName (domainName);

		if(ZOID != null)
		{
			return deleteOrgDomain(Long.parseLong(ZOID), domainName);
		}

		return false;
	}

	@Override
	public boolean deleteOrgDomain (long ZOID, String domainName) throws IAMException
	{
		return deleteOrgDomain (String.valueOf(ZOID), domainName);
	}

	/**
	 * Deletes a domain row. An unverified domain is removed from whichever org holds it, with no
	 * role check. A verified one needs the role check and is refused with O127 while it is hosted.
	 * Invalid IDs or an unknown domain return false.
	 */
	@Override
	public boolean deleteOrgDomain (String ZOID, String domainName) throws IAMException
	{
		if (!IAMUtil.isValidZid (domainName) || !IAMUtil.isValidZid (ZOID))
		{
			return false;
		}

		OrgDomain domain = Util.ORGAPI.getOrgDomain (domainName);

		if(domain == null)
		{
			return false;
		}

		if(!domain.isVerified ())
		{
			// The URI uses domain.getZOID() rather than the ZOID argument, so the unverified row
			// is removed from the org that stores it.
			return RestProtoUtil.DELETE (Accounts.getDomainURI (domain.getZOID (), domainName));
		}

		// Unlike addOrgDomain, a failed role check here throws ACL01 after logging the calling
		// service, whatever the configuration.
		if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole (IAMUtil.getCurrentUser (), IAMUtil.getLong (ZOID), true, null))
		{
			LOGGER.log (Level.WARNING, "domain deletion done without user calling service :{0}", Util.getCurrentService ().getServiceName ());
			throw new IAMException (IAMException.IAMErrorCode.ACL01);
		}

		// The domain is known non-null and verified at this point, so the hosting check alone
		// decides between O127 and deletion.
		if (domain != null && domain.isVerified () && Util.isDomainHostedWithZoho (domainName))
		{
			throw new IAMException (IAMException.IAMErrorCode.O127.getErrorCode ());
		}
		else
		{
			return RestProtoUtil.DELETE (Accounts.getDomainURI (ZOID, domainName));
		}
	}

	/**
	 * Locations are found by the permalink computed from the name, so the name must match the one
	 * the row was stored under. -1 returns false; a missing or disabled org throws O101.
	 */
	public boolean deleteOrgLocation (long ZOID, String locationName) throws IAMException
	{
		if (ZOID == -1)
		{
			return false;
		}

		Accounts.AccountURI auri = Accounts.getAccountURI (ZOID);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET (auri);

		if (acc != null && acc.getIsEnabled ())
		{
			String locationPermaLink = AccountsUtil.computeAutoPermaLink (locationName);

			return RestProtoUtil.DELETE(Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID (ZOID), locationPermaLink));
		}
		else
		{
			throw new IAMException (IAMException.IAMErrorCode.O101);
		}
	}

	/**
	 * An invalid ID returns false without touching storage; a ResourceException from the photo
	 * store is wrapped as Z101.
	 */
	public boolean deleteOrgLogo (String ZOID) throws IAMException
	{
		try 
		{
			if(!IAMUtil.isValidZid (ZOID))
			{
				return false;
			}

			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo (ZOID, PhotoUtil.Type.ACCOUNT));
		}
		catch (ResourceException ex) 
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * -1 returns false; any other ID goes to the String overload.
	 */
	public boolean deleteOrgLogo (long ZOID) throws IAMException
	{
		if (ZOID == -1)
		{
			return false;
		}
		else
		{
			return deleteOrgLogo(String.valueOf(ZOID));
		}
	}

	/**
	 * Returns null when the store yields no array, otherwise one OrgDomain per row. IAMExceptions
	 * pass through and other exceptions are wrapped as Z101, the same pattern getAllOrgLocation
	 * and getOrg use.
	 */
	@Override
	public List<OrgDomain> getAllOrgDomain (long ZOID) throws IAMException
	{
		if(ZOID == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101,"Org ID cannot be -1");
		}
			
		try
		{
			Accounts.DomainURI duri = Accounts.getDomainURI(RestProtoUtil.getZAIDFromZOID (ZOID));	

			AccountsProto.Account.Domain[] ds = (AccountsProto.Account.Domain[])RestProtoUtil.getAllMessages(duri);

			if(ds == null)
			{
				return null;
			}

			List<OrgDomain> orgDmnList = new ArrayList<>(ds.length);

			for(AccountsProto.Account.Domain d : ds)
			{
				orgDmnList.add(ProtoToZliteUtil.toOrgDomain(d));
			}

			return orgDmnList;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	/**
	 * Reads with GETS rather than getAllMessages, and converts each location with the long ZOID
	 * that was asked for.
	 */
	@Override
	public List<OrgLocation> getAllOrgLocation (long ZOID) throws IAMException
	{
		if(ZOID == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101,"Org ID cannot be -1");
		}

		try
		{
			Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID (ZOID));

			AccountsProto.Account.Location[] ls = (AccountsProto.Account.Location[])RestProtoUtil.GETS(luri);

			if(ls == null)
			{
				return null;
			}

			List<OrgLocation> lList = new ArrayList< OrgLocation>(ls.length);

			for(AccountsProto.Account.Location l : ls)
			{
				lList.add(ProtoToZliteUtil.toOrgLocation(ZOID, l));
			}

			return lList;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	/**
	 * Reads the account with only its primary domain rows attached, so the Org built by toOrg
	 * carries the primary domain. -1 returns null.
	 */
	@Override
	public Org getOrg(long ZOID) throws IAMException
	{
		try
		{
			if(ZOID == -1)
			{
				return null;
			}

			Accounts.AccountURI uri = (Accounts.AccountURI) Accounts.getAccountURI(RestProtoUtil.getZAIDFromZOID (ZOID)).addSubResource(Accounts.RESOURCE.DOMAIN.table(), new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY,1));

			Org org = ProtoToZliteUtil.toOrg(uri);

			return org;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	/**
	 * Invalid IDs return null. An IAMException from the read is rewrapped, so callers see Z101
	 * with the original as the cause.
	 */
	@Override
	public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID, String authDomain) throws IAMException
	{
		try
		{
			if(!Util.isValid(ZOID) || !Util.isValid(authDomain))
			{
				return null;
			}

			AccountsProto.Account.AuthDomain.Saml saml = (AccountsProto.Account.AuthDomain.Saml)RestProtoUtil.GET(Accounts.getSamlURI(ZOID, authDomain));

			return saml;
		}
		catch(IAMException ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Shorthand for the auth domain named "saml", routed through Util.ORGAPI.
	 */
	@Override
	public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID) throws IAMException
	{
		return Util.ORGAPI.getSaml(ZOID, "saml");
	}

	/**
	 * Uses the same 0 index in the SAML params URI that updateOrgSamlParams uses. Returns null for
	 * invalid arguments or no rows, otherwise a fixed-size list view of the array.
	 */
	@Override
	public List<AccountsProto.Account.AuthDomain.Saml.SAMLParams> getSAMLParams(String zoid, String authDomain) throws IAMException
	{

		if (!IAMUtil.isValid (zoid) || !IAMUtil.isValid (authDomain))
		{
			return null;
		}

		AccountsProto.Account.AuthDomain.Saml.SAMLParams samlParams[] = (AccountsProto.Account.AuthDomain.Saml.SAMLParams[])RestProtoUtil.GETS(Accounts.getSAMLParamsURI(zoid, authDomain, 0));

		if (samlParams != null)
		{
			return Arrays.asList (samlParams);
		}
		
		return null;
	}

	/**
	 * Looks the org up through the combined account.domain path keyed by the screen name,
	 * attaching only the domain row that matches it.
	 */
	@Override
	public Org getOrg(String screenName) throws IAMException
	{
		try
		{
			URI uri = Accounts.setPath(new Object[] {Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.DOMAIN.table(),screenName}).addSubResource(Accounts.RESOURCE.DOMAIN.table(), new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN,screenName)); 

			Org org = ProtoToZliteUtil.toOrg(uri);

			return org;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	/**
	 * Reads a domain row through the account.domain path, using the domain name both to find the
	 * owning account and as the row key; a blank name returns null.
	 */
	public OrgDomain fetchOrgDomain(String orgdomain) throws IAMException
	{
		try
		{
			if(!Util.isValid(orgdomain))
			{
				return null;
			}
			
			AccountsProto.Account.Domain o = (AccountsProto.Account.Domain) RestProtoUtil.GET(Accounts.setPath(new Object[] {Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.DOMAIN.table(),orgdomain,Accounts.RESOURCE.DOMAIN.table(),orgdomain})); 

			OrgDomain domain = ProtoToZliteUtil.toOrgDomain(o);

			return domain;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public OrgDomain getOrgDomain(String orgdomain) throws IAMException
	{
		return fetchOrgDomain(orgdomain);
	}

	/**
	 * Fetches several domains of one org in a single IN query. No matches give an empty list
	 * rather than null, and a ResourceException is rethrown with its own code and message.
	 */
	public List<OrgDomain> _getOrgDomains(long zoid, List<String> domains) throws IAMException
	{
		List<OrgDomain> orgDomains = new ArrayList<>(); 
		Criteria crit = new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Criteria.Comparator.IN, (Object[])domains.toArray(new String[domains.size()]));

		try
		{
			AccountsProto.Account.Domain[] ods = (AccountsProto.Account.Domain[]) RestProtoUtil.getAllMessages(Accounts.getDomainURI(zoid).getQueryString().setCriteria(crit).build());

			if (ods != null && ods.length > 0)
			{
				for(AccountsProto.Account.Domain o : ods)
				{
					orgDomains.add(ProtoToZliteUtil.toOrgDomain(o));
				}
				
			}

			return orgDomains;

		}
		catch (ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}

	/**
	 * Group counting lives in the group API.
	 */
	@Override
	public long getOrgGroupsCount(long ZOID) throws IAMException
	{
		return Util.GROUPAPI.getOrgGroupsCount(ZOID);
	}

	/**
	 * -1 asks getOrgUsersCountByStatus for the default status set.
	 */
	@Override
	public long getOrgUsersCount(long ZOID) throws IAMException
	{
		return Util.ORGAPI.getOrgUsersCountByStatus(String.valueOf(ZOID), -1);
	}

	@Override
	public long getOrgUsersCount(String ZOID) throws IAMException
	{
		return Util.ORGAPI.getOrgUsersCountByStatus(ZOID, -1);
	}

	/**
	 * Counts an org's users under a status filter. -1 means the default set 0, 1, 5, 6, 7 and 9; 0
	 * widens to 0, 5, 6 and 7; any other value matches only itself. Example: status 3 counts only
	 * status-3 users, while status 0 also counts users at 5, 6 and 7.
	 */
	@Override
	public long getOrgUsersCountByStatus(String ZOID, int userStatus) throws IAMException
	{
		// An invalid ID counts as 0 rather than throwing.
		if (!IAMUtil.isValidZid (ZOID))
		{
			return 0;
		}

		Accounts.UserURI uuri = Accounts.getUserURI(RestProtoUtil.getZAIDFromZOID (IAMUtil.getLong(ZOID)));

		if(userStatus != -1)
		{
			Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS,userStatus);

			if(userStatus == 0)
			{
				statusCri = statusCri.or(Accounts.RESOURCE.USER.USER_STATUS, 5).or((new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7))).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6));
			}

			uuri = uuri.getQueryString().setCriteria(statusCri).build();
		}
		else 
		{
			Criteria cri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 1).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 0)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 5)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 9));

			uuri = uuri.getQueryString().setCriteria(cri).build();
		}

		return RestProtoUtil.COUNT(uuri);
	}

	/**
	 * Long-ID form of the status count.
	 */
	@Override
	public long getOrgUsersCount(long ZOID, int userStatus) throws IAMException
	{
		return getOrgUsersCountByStatus(String.valueOf(ZOID), userStatus);
	}

	/**
	 * Finds the location by the permalink of its name. An invalid ID or a missing row returns
	 * null, and non-IAM errors are wrapped as Z101.
	 */
	public OrgLocation getOrgLocation(String ZOID, String locationName) throws IAMException
	{
		try
		{
			if (!IAMUtil.isValidZid (ZOID))
			{
				return null;
			}

			long zoid = IAMUtil.getLong (ZOID);

			String locationPermaLink = AccountsUtil.computeAutoPermaLink(locationName);

			Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID (zoid), locationPermaLink);

			AccountsProto.Account.Location l =  (AccountsProto.Account.Location) RestProtoUtil.GET(luri);

			OrgLocation loc = null;

			if(l == null)
			{
				return null;
			}

			loc = ProtoToZliteUtil.toOrgLocation(zoid, l);

			return loc;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public OrgLocation getOrgLocation(long ZOID, String locationName) throws IAMException
	{
		return getOrgLocation(String.valueOf(ZOID), locationName);
	}

	/**
	 * -1 selects the default status set in internalGetOrgUsers.
	 */
	@Override
	public Collection<User> getOrgUsers(long ZOID) throws IAMException
	{
		return Util.ORGAPI.getOrgUsers(ZOID, -1);
	}

	/**
	 * Starts at offset 0 and is capped at the proxy API results threshold; the paged overloads
	 * take an explicit start and limit instead.
	 */
	@Override
	public Collection<User> getOrgUsers(long ZOID, int userStatus) throws IAMException
	{
		return Util.ORGAPI.internalGetOrgUsers(ZOID,userStatus,0,Util.getProxyAPIResultsThreshold());
	}

	/**
	 * A domain counts as existing when the Util.ORGAPI lookup returns non-null; orgDomainExist
	 * below is the same check.
	 */
	public boolean isOrgDomainExist(String orgdomain) throws IAMException
	{
		return Util.ORGAPI.getOrgDomain(orgdomain) == null? false:true;
	}

	public boolean orgDomainExist(String orgdomain) throws IAMException
	{
		return Util.ORGAPI.getOrgDomain(orgdomain) == null? false:true;
	}

	/**
	 * Screen names are resolved through getOrg(String), so this checks the account.domain path.
	 */
	public boolean isOrgScreenNameExist(String screenName) throws IAMException
	{
		return Util.ORGAPI.getOrg(screenName) == null? false:true;
	}

	/**
	 * The -1 guard runs before the read; the String overload below guards only against null.
	 */
	@Override
	public boolean isOrgLogoExist(long ZOID) throws IAMException
	{
		return ZOID != -1 && RestProtoUtil.GET(Accounts.getLogoURI(RestProtoUtil.getZAIDFromZOID (ZOID)))  != null ? true:false;
	}
 
	public boolean isOrgLogoExist(String ZOID) throws IAMException
	{
		return ZOID != null && RestProtoUtil.GET(Accounts.getLogoURI(RestProtoUtil.getZAIDFromZOID (IAMUtil.getLong (ZOID))))  != null ? true:false;
	}

	/**
	 * Alias for changeToPrimaryDomain.
	 */
	public boolean setAsPrimaryDomain(String domainName, boolean isPrimary) throws IAMException
	{
		return changeToPrimaryDomain(domainName, isPrimary);
	}

	/**
	 * Writes only the primary flag on this domain's row, resolving the org from the domain name.
	 * No other domain row is changed by this method.
	 */
	public boolean changeToPrimaryDomain(String domainName, boolean isPrimary) throws IAMException
	{
		if (!IAMUtil.isValidDomainName (domainName))
		{
			return false;
		}

		String zaid = RestProtoUtil.getZAIDFromAccountName (domainName);

		AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setIsPrimary(ProtoConverterUtil.toInt(isPrimary)).build();

		RestProtoUtil.PUT(Accounts.getDomainURI(zaid,domainName),d);

		return true;
	}

	/**
	 * Alias that leaves the expiry unset.
	 */
	public boolean updateDomainVerification(String domainName, boolean isVerified, long verifiedByZUID) throws IAMException
	{
		return changeDomainVerification(domainName, isVerified, verifiedByZUID);
	}

	/**
	 * The caller must be the verifying user, else PH107, and must hold one of the three listed IAM
	 * roles for the org. An invalid name, an unresolved org or a missing row returns false. The
	 * stored row is merged with the new verified flag and verifier, and the expiry is written only
	 * when verifying with a value other than -1.
	 */
	public boolean changeDomainVerification(String domainName, boolean isVerified, long verifiedByZUID, long expiryDate) throws IAMException
	{		
		if (!IAMUtil.isValidDomainName (domainName))
		{
			return false;
		}

		if(IAMUtil.getCurrentUser () != null && IAMUtil.getCurrentUser ().getZUID () == verifiedByZUID)
		{
			String ZAID = RestProtoUtil.getZAIDFromAccountName (domainName);

			long zaid = IAMUtil.getLong (ZAID);

			if (zaid == -1)
			{
				return false;
			}

			String[] roles = {"IAMAdmininistrator","IAMDomainAdmin","IAMSupportAdmin"};

			if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole (IAMUtil.getCurrentUser (), zaid, true, roles))
			{
				throw new IAMException (IAMException.IAMErrorCode.ACL01);
			}

			Accounts.DomainURI duri = Accounts.getDomainURI(zaid, domainName);

			AccountsProto.Account.Domain d = (AccountsProto.Account.Domain)RestProtoUtil.GET(duri);

			if(d == null)
			{
				return false;
			}
			else
			{
				AccountsProto.Account.Domain.Builder dB = AccountsProto.Account.Domain.newBuilder().mergeFrom(d).setIsVerified(isVerified).setVerifiedBy(String.valueOf(verifiedByZUID));

				if(isVerified && expiryDate != -1)
				{
					dB.setExpiryDate(expiryDate);
				}

				RestProtoUtil.PUT(duri, dB.build());

				return true;
			}
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.PH107);	
		}
	}

	/**
	 * Passes -1 as the expiry, which leaves it unchanged.
	 */
	public boolean changeDomainVerification(String domainName, boolean isVerified, long verifiedByZUID) throws IAMException
	{		
		return changeDomainVerification(domainName, isVerified, verifiedByZUID, -1);
	}

	/**
	 * Makes zuid the org's recorded creator and gives it role 2. When a different creator was
	 * recorded, that user drops to role 1, or is set to 2 in a CENTRALORG account, so a central
	 * org's old contact keeps role value 2. The account is read with a ZUID criterion, and a null
	 * result returns false without any write.
	 */
	public boolean updateOrgContact(String zaid, String zuid) throws IAMException
	{	
		if(!IAMUtil.isValidZid (zaid) || !IAMUtil.isValidZid (zuid))
		{
			return false;
		}

		Accounts.AccountURI auri = Accounts.getAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, zuid)).build();

		AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET (auri);

		if (account != null)
		{
			RestProtoUtil.PUT (auri, AccountsProto.Account.newBuilder ().setCreatedBy (zuid).build ());	
			
			// The previous owner loses the owner role
			if (IAMUtil.isValid (account.getCreatedBy ()) && !account.getCreatedBy ().equals (zuid))
			{
				int oldOwnerRole = 1;
				
				AccountsConstants.AccountType at = AccountsConstants.AccountType.getAccountType (account.getAccountType ());
				
				if (at == AccountsConstants.AccountType.CENTRALORG)
				{
					oldOwnerRole = 2;
				}
				
				Util.USERAPI.changeUserRole (Long.parseLong (account.getCreatedBy ()), oldOwnerRole);
			}
			
			Util.USERAPI.changeUserRole (IAMUtil.getLong (zuid), 2);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Runs the role check with partner admins and support admins allowed, then the String
	 * overload.
	 */
	@Override
	public boolean updateOrgContact (long ZOID, long ZUID) throws IAMException
	{
		if (ZOID == -1)
		{
			return false;
		}

		validateCurrentUserRoleForAPIAccess (ZOID, "updateOrgContact", true, true);

		return updateOrgContact (String.valueOf (ZOID), String.valueOf (ZUID));
	}

	/**
	 * Updates only the display name. A missing or disabled org returns false and nothing else is
	 * validated.
	 */
	public boolean updateOrgDisplayName(String ZOID, String displayName) throws IAMException
	{
		if(!IAMUtil.isValidZid (ZOID))
		{
			return false;
		}

		Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);

		if(acc == null || !acc.getIsEnabled ())
		{
			return false;
		}

		RestProtoUtil.PUT(auri,AccountsProto.Account.newBuilder().setDisplayName(displayName).build());

		return true;
	}

	/**
	 * -1 returns false; the role check admits partner admins.
	 */
	public boolean updateOrgDisplayName(long ZOID, String displayName) throws IAMException
	{
		if (ZOID == -1)
		{
			return false;
		}

		validateCurrentUserRoleForAPIAccess (ZOID, "updateOrgDisplayName", true);

		return updateOrgDisplayName(String.valueOf(ZOID),displayName);
	}

	/**
	 * Updates name and display name, and optionally contact and screen name. A contact of -1
	 * leaves the contact alone. Otherwise the user must belong to this org, or the contact part is
	 * skipped while the method still goes on and returns true. A valid orgDomain also renames the
	 * screen-name domain, and that call's result is returned.
	 */
	public boolean updateOrg(long orgId, String orgDomain, String orgName, String companyName, long orgContactZUID)
			throws IAMException {
		if (orgId == -1) {
			return false;
		}

		validateCurrentUserRoleForAPIAccess(orgId, "updateOrg", false);

		AccountURI auri = Accounts.getAccountURI(orgId);

		AccountsProto.Account org = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if (org == null || !AccountType.getAccountType(org.getAccountType()).isOrg()) {
			return false;
		}

		if (orgContactZUID == -1) {
			AccountsProto.Account orgUpdate = AccountsProto.Account.newBuilder().setAccountName(orgName)
					.setDisplayName(companyName).build();
			RestProtoUtil.PUT(auri, orgUpdate);
		} else {
			User user = IAMProxy._getIAMInstance().getUserAPI().getUser(orgContactZUID);

			if (user != null && user.getZOID() == orgId) {

				AccountsProto.Account orgUpdate = AccountsProto.Account.newBuilder().setAccountName(orgName)
						.setDisplayName(companyName).setCreatedBy(String.valueOf(orgContactZUID)).build();

				RestProtoUtil.PUT(auri, orgUpdate);

				// the previous contact loses the contact role, the new one gets it
				long currentOrgContact = Util.getLong(org.getCreatedBy());
				// The previous contact drops to role 1 only when one was recorded and it differs
				// from the new contact.
				if (currentOrgContact != -1 && currentOrgContact != orgContactZUID) {
					Util.USERAPI.changeUserRole(currentOrgContact, 1);
				}

				Util.USERAPI.changeUserRole(orgContactZUID, 2);
			}
		}

		if (IAMUtil.isValid(orgDomain)) {
			return updateOrgScreenName(orgId, orgDomain);
		}

		return true;
	}

	/**
	 * Renames the primary domain row that carries the screen-name marker and the registered flag,
	 * through a criteria-filtered PUT on the org's domain collection. Invalid screen names throw
	 * O102 after the role check.
	 */
	public boolean updateOrgScreenName(long orgId, String screenName) throws IAMException {
		validateCurrentUserRoleForAPIAccess(orgId, "updateOrgScreenName", false);
		if (!IAMUtil.isValidScreenName(screenName)) {
			throw new IAMException(IAMErrorCode.O102);
		}

		DomainURI domainURI = Accounts.getDomainURI(orgId);

		Criteria criteria = new Criteria(RESOURCE.DOMAIN.IS_PRIMARY, "1");
		criteria.and(new Criteria(RESOURCE.DOMAIN.VERIFICATION_CODE, "__SN__"));
		criteria.and(new Criteria(RESOURCE.DOMAIN.IS_REGISTERED_BY_ZOHO, "1"));

		Account.Domain domain = Account.Domain.newBuilder().setDomain(screenName).build();

		RestProtoUtil.PUT(domainURI.getQueryString().setCriteria(criteria).build(), domain);

		return true;
	}

	/**
	 * Writes only the valid address fields onto the location found by the permalink of
	 * locationName, through POSTonPUT. The name, primary flag and address type are not touched. A
	 * missing or disabled org throws O101.
	 */
	public boolean updateOrgLocation(long orgId, String locationName, Address address) throws IAMException {
		if (orgId == -1) {
			return false;
		}

		validateCurrentUserRoleForAPIAccess(orgId, "updateOrgLocation", true);

		AccountURI auri = Accounts.getAccountURI(orgId);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if (acc == null || !acc.getIsEnabled()) {
			throw new IAMException(IAMErrorCode.O101);
		}

		String locationPermaLink = AccountsUtil.computeAutoPermaLink(locationName);
		LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(orgId), locationPermaLink);

		AccountsProto.Account.Location.Builder locationBuilder = AccountsProto.Account.Location.newBuilder();

		if (IAMUtil.isValid(address.getPoBox())) {
			locationBuilder.setPostBox(address.getPoBox());
		}
		if (IAMUtil.isValid(address.getStreetAddr())) {
			locationBuilder.setStreetAddress(address.getStreetAddr());
		}
		if (IAMUtil.isValid(address.getCity())) {
			locationBuilder.setCity(address.getCity());
		}
		if (IAMUtil.isValid(address.getState())) {
			locationBuilder.setState(address.getState());
		}
		if (IAMUtil.isValid(address.getCountry())) {
			locationBuilder.setCountry(address.getCountry());
		}
		if (IAMUtil.isValid(address.getPostalCode())) {
			locationBuilder.setPostalCode(address.getPostalCode());
		}
		if (IAMUtil.isValid(address.getPhone())) {
			locationBuilder.setPhone(address.getPhone());
		}
		if (IAMUtil.isValid(address.getMobile())) {
			locationBuilder.setMobile(address.getMobile());
		}
		if (IAMUtil.isValid(address.getFax())) {
			locationBuilder.setFax(address.getFax());
		}
		if (IAMUtil.isValid(address.getBlogUrl())) {
			locationBuilder.setBlogUrl(address.getBlogUrl());
		}
		if (IAMUtil.isValid(address.getDeliciousUrl())) {
			locationBuilder.setDeliciousUrl(address.getDeliciousUrl());
		}
		if (IAMUtil.isValid(address.getFlickrUrl())) {
			locationBuilder.setFlickrUrl(address.getFlickrUrl());
		}
		if (IAMUtil.isValid(address.getLinkedinUrl())) {
			locationBuilder.setLinkedinUrl(address.getLinkedinUrl());
		}
		if (IAMUtil.isValid(address.getWebsiteUrl())) {
			locationBuilder.setWebsiteUrl(address.getWebsiteUrl());
		}
		if (IAMUtil.isValid(address.getAmazonUrl())) {
			locationBuilder.setAmazonUrl(address.getAmazonUrl());
		}
		if (IAMUtil.isValid(address.getLanguage())) {
			locationBuilder.setLanguage(address.getLanguage());
		}
		if (IAMUtil.isValid(address.getTimezone())) {
			locationBuilder.setTimezone(address.getTimezone());
		}
		RestProtoUtil.POSTonPUT(luri, locationBuilder.build());
		return true;
	}

	/**
	 * The row is found by the old name's permalink and given the new name with '$' replaced by
	 * spaces, as in addOrgLocation. Example: renaming to "HQ$2" stores "HQ 2".
	 */
	public boolean updateOrgLocationName(long orgId, String oldLocationName, String newLocationName)
			throws IAMException {
		if (orgId == -1) {
			return false;
		}

		validateCurrentUserRoleForAPIAccess(orgId, "updateOrgLocationName", true);

		AccountURI auri = Accounts.getAccountURI(orgId);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if (acc == null || !acc.getIsEnabled()) {
			throw new IAMException(IAMErrorCode.O101);
		}

		newLocationName = newLocationName.replaceAll("\\$", " ");

		String oldLocationNamePermaLink = AccountsUtil.computeAutoPermaLink(oldLocationName);
		LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(orgId), oldLocationNamePermaLink);

		AccountsProto.Account.Location location = AccountsProto.Account.Location.newBuilder()
				.setLocationName(newLocationName).build();

		RestProtoUtil.PUT(luri, location);
		return true;
	}

	/**
	 * Sets the primary flag of one location as 1 or 0. No other location is changed, and no role
	 * check runs in this String overload.
	 */
	public boolean updateOrgLocationPrimary(String orgId, String locationName, boolean isPrimary)
			throws IAMException {
		if (!IAMUtil.isValidZid(orgId)) {
			return false;
		}

		AccountURI auri = Accounts.getAccountURI(orgId);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if (acc == null || !acc.getIsEnabled()) {
			throw new IAMException(IAMErrorCode.O101);
		}

		String locationNamePermaLink = AccountsUtil.computeAutoPermaLink(locationName);
		LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(orgId)),
				locationNamePermaLink);
		int is_Primary = isPrimary ? 1 : 0;
		AccountsProto.Account.Location location = AccountsProto.Account.Location.newBuilder().setIsPrimary(is_Primary)
				.build();

		RestProtoUtil.PUT(luri, location);
		return true;
	}

	/**
	 * Runs the role check under the updateOrgLocationName label before the String overload.
	 */
	public boolean updateOrgLocationPrimary(long orgId, String locationName, boolean isPrimary) throws IAMException {
		if (orgId == -1) {
			return false;
		}

		validateCurrentUserRoleForAPIAccess(orgId, "updateOrgLocationName", true);

		return updateOrgLocationPrimary(String.valueOf(orgId), locationName, isPrimary);
	}

	/**
	 * Enables or disables an org account. It throws for -1 and returns false for a missing or
	 * non-org account.
	 */
	@Override
	public boolean updateOrgStatus(long orgId, int status) throws IAMException {
		if (orgId == -1) {
			throw new IAMException(IAMErrorCode.O101, "Org ID cannot be -1");
		}

		// intToBoolean turns the int status into the enabled flag compared below.
		boolean active = ProtoConverterUtil.intToBoolean(status);

		AccountURI auri = Accounts.getAccountURI(RestProtoUtil.getZAIDFromZOID(orgId));
		AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if (account == null || !AccountType.getAccountType(account.getAccountType()).isOrg()) {
			return false;
		}

		// write only when the enabled state actually changes
		if ((account.getIsEnabled() || active) && (!account.getIsEnabled() || !active)) {
			RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setIsEnabled(active).build());
		}

		return true;
	}

	/**
	 * This String overload validates the ID only and does not call
	 * validateCurrentUserRoleForAPIAccess, unlike the long overload.
	 */
	public void inviteUser(String ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress)
			throws IAMException {
		if (!IAMUtil.isValidZid(ZOID)) {
			throw new IAMException(IAMErrorCode.O101);
		}

		inviteUserCommon(IAMUtil.getLong(ZOID), emailId, sendMail, fromurl, ipAddress);
	}

	@Override
	public void inviteUser(long ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress)
			throws IAMException {
		if (ZOID == -1) {
			throw new IAMException(IAMErrorCode.O101);
		}

		validateCurrentUserRoleForAPIAccess(ZOID, "inviteUser", true);

		inviteUserCommon(ZOID, emailId, sendMail, fromurl, ipAddress);
	}

	/**
	 * Creates a new invitation row at status 0, or, when one already exists for the user or email,
	 * resets it to status 0 through changeInvitationStatus. An existing user already in this org
	 * is refused with O114, and an address with no user must at least be a valid email (U104).
	 */
	private void inviteUserCommon(long ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress)
			throws IAMException {
		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(ZOID));
		if (acc == null || !acc.getIsEnabled()) {
			throw new IAMException(IAMErrorCode.O101);
		}

		User user = Util.USERAPI.getUser(emailId);
		if (user == null) {
			if (!IAMUtil.isValidEmailId(emailId)) {
				throw new IAMException(IAMErrorCode.U104);
			}
		} else {
			if (user.isOrgUser() && user.getZOID() == ZOID) {
				throw new IAMException(IAMErrorCode.O114);
			}
		}

		OrgInvitation invitation = null;

		// Known users are looked up by ZUID, which tries each of their addresses and their user
		// name; unknown addresses are looked up by the email itself.
		if (user != null) {
			invitation = Util.ORGAPI.getUserInvitation(ZOID, user.getZUID());
		} else {
			invitation = Util.ORGAPI.getUserInvitation(ZOID, emailId);
		}

		String serviceDispName = null;

		// a non-URL fromurl is taken as a service name
		if (Util.isValid(fromurl) && !fromurl.startsWith("http://") && !fromurl.startsWith("https://")) {
			// An unknown service name falls back to the IAM URL as fromurl; a known one supplies
			// its web URL and display name.
			Service service = Util.SERVICEAPI.getService(fromurl);
			if (service == null) {
				fromurl = Util.getIAMURL();
			} else {
				fromurl = service.getWebUrl();
				serviceDispName = service.getDisplayName();
			}
		}

		if (invitation == null) {
			URI inviteUri = Accounts.getInvitationURI(ZOID);

			AccountsProto.Account.Invitation.Builder invBuilder = AccountsProto.Account.Invitation.newBuilder()
					.setEmailId(emailId).setInviteStatus(0).setSendMail(sendMail);

			// IP and from URL are stored only when present. When mail is requested, send.mail is
			// also added as a URI attribute next to the message flag.
			if (ipAddress != null) {
				invBuilder.setIpAddress(ipAddress);
			}
			if (Util.isValid(fromurl)) {
				invBuilder.setFromUrl(fromurl);
			}

			if (sendMail) {
				inviteUri = inviteUri.addAttribute("send.mail", "true");
			}

			RestProtoUtil.POST(inviteUri, invBuilder.build());
		} else {
			// The existing row keeps its stored email; only the status and the mail attribute are
			// applied.
			this.changeInvitationStatus(ZOID, emailId, 0, sendMail);
		}
	}

	/**
	 * Sends one address at a time through the long overload, so the role check repeats for each
	 * email and the first failure stops the remaining ones.
	 */
	public void inviteUsers(long ZOID, String[] arrEmailIds, boolean sendMail, String fromurl, String ipAddress)
			throws IAMException {
		for (String email : arrEmailIds) {
			inviteUser(ZOID, email, sendMail, fromurl, ipAddress);
		}
	}

	/**
	 * Returns the org's invitations converted to OrgInvitation, or null when there are none.
	 * Conversion errors other than IAMException are logged at SEVERE and wrapped as Z101.
	 */
	@Override
	public List<OrgInvitation> getUserInvitations(long orgId) throws IAMException {
		InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(orgId));
		Criteria inviteStatuCriteria = new Criteria(RESOURCE.INVITATION.INVITE_STATUS, 0);
		inviteUri.getQueryString().setCriteria(inviteStatuCriteria);
		AccountsProto.Account.Invitation[] invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil
				.GETS(inviteUri);
		if (invitations == null || invitations.length == 0) {
			return null;
		}
		List<OrgInvitation> inviteList;
		try {
			inviteList = new ArrayList<>(invitations.length);
			for (AccountsProto.Account.Invitation invite : invitations) {
				inviteList.add(ProtoToZliteUtil._toOrgInvitation(String.valueOf(orgId), invite));
			}
		} catch (Exception ex) {
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			LOGGER.log(Level.SEVERE, null, ex);
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
		return inviteList;

	}

	/**
	 * Returns null for -1 or for a missing or disabled org. Otherwise the row keyed by the email,
	 * possibly null, is handed to _toOrgInvitation.
	 */
	@Override
	public OrgInvitation getUserInvitation(long orgId, String email) throws IAMException {
		if (orgId == -1) {
			return null;
		}

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(orgId));
		if (acc == null || !acc.getIsEnabled()) {
			return null;
		}

		AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil
				.GET(Accounts.getInvitationURI(orgId, email));
		return ProtoToZliteUtil._toOrgInvitation(String.valueOf(orgId), inv);
	}

	/**
	 * Finds an invitation for a user by trying each of their email addresses in turn and returning
	 * the first hit. Failing that, it tries the user name followed by the blocked email domain;
	 * for user name "dev" and domain suffix S the key is "dev" + S. Both IDs reject -1 with O101
	 * and U101.
	 */
	@Override
	public OrgInvitation getUserInvitation(long orgId, long userId) throws IAMException {
		if (orgId == -1) {
			throw new IAMException(IAMErrorCode.O101, "Org ID cannot be -1");
		}

		if (userId == -1) {
			throw new IAMException(IAMErrorCode.U101, "ZUID cannot be -1");
		}

		String zuid = String.valueOf(userId);

		// The placeholder string fills the ZAID slot of the email URI and the ZUID picks the
		// user's addresses.
		AgentResourceProto.ZAID.ZUID.Email[] emails = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.GETS(
				AgentResource.getEmailURI("_@DOUBLE_SLASH@", zuid));

		if (emails != null && emails.length > 0) {
			for (AgentResourceProto.ZAID.ZUID.Email email : emails) {
				OrgInvitation invitation = Util.ORGAPI.getUserInvitation(orgId, email.getEmailId());
				if (invitation != null) {
					return invitation;
				}
			}
		}

		UserName userName = (UserName) RestProtoUtil.GET(AgentResource.getUserNameURI("_@DOUBLE_SLASH@", zuid));

		if (userName != null) {
			String userNameEmail = userName.getUserName() + Util.getBlockedEmailDomain();
			return Util.ORGAPI.getUserInvitation(orgId, userNameEmail);
		}

		return null;
	}

	/**
	 * Joins a user to the org named by an invitation. The user must exist and not belong to
	 * another org (O113), and the org must exist. The invitation is looked up by ZUID, then by the
	 * given email. The user is assigned with role 0 only when not already a member, and the row is
	 * deleted under the email it was stored with, which can differ from emailId.
	 */
	@Override
	public void acceptInvitation(long orgId, String emailId) throws IAMException {
		User u = Util.USERAPI.getUser(emailId);
		if (u == null) {
			throw new IAMException(IAMErrorCode.U101);
		}

		if (u.getZOID() != -1 && u.getZOID() != orgId) {
			throw new IAMException(IAMErrorCode.O113);
		}

		if (Util.ORGAPI.getOrg(orgId) == null) {
			throw new IAMException(IAMErrorCode.O101);
		}

		OrgInvitation invitation = Util.ORGAPI.getUserInvitation(orgId, u.getZUID());
		if (invitation == null) {
			invitation = Util.ORGAPI.getUserInvitation(orgId, emailId);
		}
		if (invitation == null) {
			throw new IAMException(IAMErrorCode.Z101, "No `such invitation");
		}

		if (orgId != u.getZOID()) {
			Util.USERAPI.assignUserToOrg(u.getZUID(), orgId, 0, false);
		}

		RestProtoUtil.DELETE(Accounts.getInvitationURI(String.valueOf(orgId), invitation.getEmailId()));

	}

	/**
	 * Rejection is a status change to 2 without mail.
	 */
	@Override
	public void rejectInvitation(long orgId, String emailId) throws IAMException {
		changeInvitationStatus(orgId, emailId, 2);
	}

	@Override
	public void changeInvitationStatus(long orgId, String emailId, int inviteStatus) throws IAMException {
		changeInvitationStatus(orgId, emailId, inviteStatus, false);
	}

	/**
	 * Looks the invitation up by email and, failing that, treats the address as a secondary email
	 * and retries with the owning ZUID. The PUT targets the row's stored email, so a secondary
	 * address still updates the right row; a missing org throws O101.
	 */
	private void changeInvitationStatus(long orgId, String emailId, int inviteStatus, boolean sendMail)
			throws IAMException {
		if (Util.ORGAPI.getOrg(orgId) == null) {
			throw new IAMException(IAMErrorCode.O101);
		}

		OrgInvitation invitation = Util.ORGAPI.getUserInvitation(orgId, emailId);
		if (invitation == null) { // is it a secondary email?
			UserEmail userEmail = Util.USERAPI.getEmail(emailId);
			invitation = userEmail != null ? Util.ORGAPI.getUserInvitation(orgId, userEmail.getZUID()) : null;
		}

		if (invitation == null) {
			throw new IAMException(IAMErrorCode.Z101, "No such invitation");
		}

		URI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(orgId), invitation.getEmailId());
		if (sendMail) {
			inviteUri = inviteUri.addAttribute("send.mail", "true");
		}
		RestProtoUtil.PUT(inviteUri, AccountsProto.Account.Invitation.newBuilder().setInviteStatus(inviteStatus).build());
	}

	/**
	 * Deletes by the given email directly, with no existence or role check.
	 */
	public void deleteInvitation(long orgId, String emailId) throws IAMException {
		InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(orgId), emailId);

		RestProtoUtil.DELETE(inviteUri);
	}

    /**
     * Moves a user out of an org into a new personal account. The caller must pass the role check
     * with partner and support admins allowed. The user must belong to this org and must not be
     * its contact (O112). The user is read with all sub-resources, deleted from the org in
     * migration mode, and reposted as a PERSONAL account whose system properties record no
     * mailbox.
     */
    public void removeUserFromOrg(long ZUID, long ZOID) throws IAMException {
        try {
            if (ZOID == -1) {
                throw new IAMException(IAMErrorCode.O111);
            }
            validateCurrentUserRoleForAPIAccess(ZOID, "removeUserFromOrg", Boolean.TRUE, Boolean.TRUE);

            User u = Util.USERAPI.getUser(ZUID);
            if (u == null) {
                throw new IAMException(IAMErrorCode.U101);
            }
            if (u.getZOID() != ZOID) {
                throw new IAMException(IAMErrorCode.O111, "The User is not part of the organization");
            }
            Org exOrg = Util.ORGAPI.getOrg(u.getZOID());
            if (exOrg != null && exOrg.getOrgContact() == ZUID) {
                throw new IAMException(IAMErrorCode.O112);
            }
            String zaid = String.valueOf(ZOID);
            String zuid = String.valueOf(ZUID);
            // The full user record is read before deletion because the personal account is built
            // from it.
            AccountsProto.Account.User usr = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(zaid, zuid));
            if (usr != null) {
                // The personal account is built only when the delete reports success; a photo
                // visible to ORG_USERS becomes NONE first.
                if (RestProtoUtil.DELETE(Accounts.getUserURI(RestProtoUtil.getZAIDFromZOID(ZOID), zuid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"))) { //NO I18N
                    if (usr.hasUserPhoto() && usr.getUserPhoto().getViewPermission() == PhotoUtil.Permission.ORG_USERS.value) {
                        usr = usr.toBuilder().setUserPhoto(usr.getUserPhoto().toBuilder().setViewPermission(PhotoUtil.Permission.NONE.value).build()).build();
                    }
                    AccountsProto.Account.Builder aB = AccountsProto.Account.newBuilder().setAccountName(usr.getFirstName()).setIsEnabled(true).addUser(usr).setAccountType(AccountsConstants.AccountType.PERSONAL.toString());
                    URI newAccountURI = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), aB.build()); //NO I18N
                    String newZaid;
                    try
                    {
                        AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
                        RedisMessageInterface.notifyUserTicketClear(zuid);
                    }catch(Exception ex)
                    {
                        LOGGER.log(Level.FINE, null, ex);
                    }
                    // The new account's ZAID comes from the POST's resource instance and keys the
                    // system-properties write.
                    newZaid = newAccountURI.getResourceInstance();
                    AccountsProto.Account.User.UserSystemProperties userSysProps = AccountsProto.Account.User.UserSystemProperties.newBuilder().setMailboxExist(false).build();
                    Accounts.getUserSystemPropertiesURI(newZaid, ZUID).POSTONPUT(userSysProps);
                }
            }
            // These notifications run whether or not the user record was found. The removal is
            // also broadcast to the GLOBAL destination with a JSON body such as
            // {"ZUID":5,"OLD_ZOID":9}, and failures are logged at FINE.
            try {
                AccountsSetup.getInstance().notifyLanguageChange(String.valueOf(ZUID), "");
                RedisMessageInterface.notifyUserTicketClear(String.valueOf(ZUID));
                
                RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
                builder.setCreatedtime(System.currentTimeMillis());
                builder.setHandler("com.zoho.accounts.messaging.RedisMessageHandler"); //NO I18N
                builder.setMethod("handleRemoveUserFromOrg"); //NO I18N
                builder.setSource(IAMProxy.getServiceName());
                builder.setDestination("GLOBAL"); //NO I18N
                JSONObject jobj = new JSONObject();
                jobj.put("ZUID", ZUID); //NO I18N
                jobj.put("OLD_ZOID", ZOID); //NO I18N
                builder.setMessage(jobj.toString());
                RedisMessageInterface.sendMessageHelper(builder.getDestination(), builder.build());
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
            }
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new IAMException(IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Writes each entry of orgPolicy.getData() as its own policy row and skips the ZOID key. A
     * valid value goes through POSTonPUT, while an empty or invalid one deletes that row. A
     * missing or disabled org throws O101 after the role check.
     */
    @Override
    public boolean updateOrgPolicy(long ZOID, OrgPolicy orgPolicy) throws IAMException {
        if (ZOID == -1) {
            return false;
        }
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, true, null)) {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(Long.valueOf(ZOID));
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
        if (acc != null && acc.getIsEnabled()) {
            Map<String, Object> map = orgPolicy.getData();
            String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
            if (map != null) {
                try {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if ("ZOID".equalsIgnoreCase(entry.getKey())) {
                            continue;
                        }
                        Accounts.PolicyURI puri = Accounts.getPolicyURI(zaid, entry.getKey());
                        if (IAMUtil.isValid(entry.getValue())) {
                            RestProtoUtil.POSTonPUT(puri, AccountsProto.Account.Policy.newBuilder().setPolicyKey(entry.getKey()).setPolicyValue(entry.getValue().toString()).build());
                        } else {
                            RestProtoUtil.DELETE(puri);
                        }
                    }
                    // The TFA preference is mirrored into the MFA policy of the default auth
                    // domain, creating that auth domain first if it is missing. A value that
                    // parses to true stores 1; anything else stores 0.
                    if (map.containsKey(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName())) {
                        AccountsProto.Account.AuthDomain authDomain = Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET(); //NO I18N
                        if (authDomain == null) {
                            Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true").POST(AccountsProto.Account.AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).build()); //NO I18N
                        }
                        RestProtoUtil.POSTonPUT(Accounts.getMFAPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true"), AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder().setEnable(Boolean.parseBoolean(map.get(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName()).toString()) ? 1 : 0).build()); //NO I18N
                    }
                    return true;
                } catch (Exception ex) {
                    if (ex instanceof IAMException) {
                        throw (IAMException) ex;
                    }
                    throw new IAMException(IAMErrorCode.Z101, ex);
                }
            }
        } else {
            throw new IAMException(IAMErrorCode.O101);
        }
        // Reached only when the policy map is null: the org is enabled but nothing was written.
        return false;
    }

    /**
     * Builds key-to-value pairs from the org's policy rows and returns null when no array comes
     * back. For the TFA key, the MFA policy's enable flag wins: 1 gives "true", any other value
     * "false". The stored value is used only when no MFA policy exists.
     */
    public Map<String, String> getOrgPolicyMap(long ZOID) throws Exception {
        String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
        AccountsProto.Account.Policy[] policies = (AccountsProto.Account.Policy[]) RestProtoUtil.GETS(Accounts.getPolicyURI(zaid));
        if (policies != null) {
            Map<String, String> map = new HashMap<>(policies.length);
            for (AccountsProto.Account.Policy policy : policies) {
                if (policy.getPolicyKey().equals(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName())) {
                    AccountsProto.Account.AuthDomain.MFAPolicy mfa = Util.authDomainAPI.getMFAPolicy(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
                    if (mfa != null){
                        String value = "1".equals(String.valueOf(mfa.getEnable())) ? "true" : "false";
                        map.put(policy.getPolicyKey(), value);
                    }
                    else {
                        map.put(policy.getPolicyKey(), policy.getPolicyValue());
                    }
                } else {
                    map.put(policy.getPolicyKey(), policy.getPolicyValue());
                }
            }
            return map;
        }
        return null;
    }

    /**
     * Returns null for -1 or a missing account. A disabled account, or policies that convert to
     * null, yield an empty OrgPolicy.
     */
    @Override
    public OrgPolicy getOrgPolicy(long ZOID) throws IAMException {
        if (ZOID == -1) {
            return null;
        }
        String zaid = String.valueOf(ZOID);
        OrgPolicy op = null;
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
        if (acc == null) {
            return null;
        }
        if (acc.getIsEnabled()) {
            AccountsProto.Account.Policy[] ps = (AccountsProto.Account.Policy[]) RestProtoUtil.GETS(Accounts.getPolicyURI(zaid));
            op = ProtoToZliteUtil.toOrgPolicy(zaid, ps);
        }
        return op == null ? new OrgPolicy() : op;
    }

    /**
     * Selects the domain row whose primary flag is 1; null when none. Non-IAM errors are wrapped
     * as Z101.
     */
    @Override
    public OrgDomain getPrimaryOrgDomain(long ZOID) throws IAMException {
        try {
            Accounts.DomainURI duri = Accounts.getDomainURI(RestProtoUtil.getZAIDFromZOID(ZOID)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY, 1)).build();
            AccountsProto.Account.Domain d = (AccountsProto.Account.Domain) RestProtoUtil.GET(duri);
            if (d == null) {
                return null;
            }
            return ProtoToZliteUtil.toOrgDomain(d);
        }catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMErrorCode.Z101, ex);
        }
    }

    /**
     * True when both users exist, both have a ZOID other than -1, the ZOIDs match, and the admin's
     * role is 1 or 2.
     */
    @Override
    public boolean isAdminUser(long adminZUID, long userZUID) throws IAMException {
        User admin = Util.USERAPI.getUser(adminZUID);
        User user = Util.USERAPI.getUser(userZUID);
        if (admin == null || user == null || admin.getZOID() == -1 || user.getZOID() == -1) {
            return false;
        }

        if (admin.getZOID() != user.getZOID()) {
            return false;
        }

        if (admin.getUserRole() != 2 && admin.getUserRole() != 1) {
            return false;
        }
        return true;
    }

    public boolean isUserInDomain(long ZUID, String domainName) throws IAMException {

        return IAMUtil.isUserInDomain(String.valueOf(ZUID), domainName);
    }

    /**
     * A single address is stored as a range with no upper end, for role ID -1.
     */
    public boolean addAllowedIP(long ZOID, String ipAddress) throws IAMException {
        return addAllowedIPRange(ZOID, -1, ipAddress, null);
    }

    public boolean addAllowedIPRange(long ZOID, String fromIpRange, String toIpRange) throws IAMException {
        return addAllowedIPRange(ZOID, -1, fromIpRange, toIpRange);
    }

    public boolean addAllowedIP(long ZOID, int roleId, String ipAddress) throws IAMException {
        return addAllowedIPRange(ZOID, roleId, ipAddress, null);
    }

    /**
     * Adds an allowed IP or range to the auth domain whose name getUserRole returns for roleId; a
     * null name returns false. Both ends are normalised through IP_LONG and IP_STRING, and a start
     * numerically above the end throws IP102. If that auth domain exists the range is posted under
     * it, otherwise a new auth domain holding the range is created.
     */
    public boolean addAllowedIPRange(long ZOID, int roleId, String fromIpRange, String toIpRange) throws IAMException {
        validateCurrentUserRoleForAPIAccess(ZOID, "addAllowedIPRange", false);
        String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
        if (acc != null && acc.getIsEnabled()) {
            String userRole = ProtoConverterUtil.getUserRole(roleId);
            if (userRole != null) {
                long fromIpRangeInLong = IPUtil.IP_LONG(fromIpRange);
                // A missing upper end becomes -1, which skips the order check and leaves toIp
                // unset.
                long toIpRangeInLong = Util.isValid(toIpRange) ? IPUtil.IP_LONG(toIpRange) : -1;
                if (toIpRangeInLong != -1 && fromIpRangeInLong > toIpRangeInLong) {
                    throw new IAMException(IAMErrorCode.IP102, "Invalid start range IP");
                }
                fromIpRange = IPUtil.IP_STRING(fromIpRangeInLong);
                AccountsProto.Account.AuthDomain.AuthorizedIp.Builder aipBuilder = AccountsProto.Account.AuthDomain.AuthorizedIp.newBuilder().setFromIp(fromIpRange);
                if (toIpRangeInLong != -1) {
                    toIpRange = IPUtil.IP_STRING(toIpRangeInLong);
                    aipBuilder.setToIp(toIpRange);
                }
                AccountsProto.Account.AuthDomain ad = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, userRole));
                if (ad != null) {
                    RestProtoUtil.POST(Accounts.getAuthorizedIpURI(zaid, userRole), aipBuilder.build());
                } else {
                    ad = AccountsProto.Account.AuthDomain.newBuilder().setDomainName(userRole).addAuthorizedIp(aipBuilder.build()).build();
                    RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), ad);
                }
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Returns one OrgIPRange per auth domain whose name is in AuthDomain.names(), or a single
     * empty OrgIPRange when none has rows. Returns null when the org is missing or its status is
     * not 1.
     */
    @Override
    public List<OrgIPRange> getAllowedIPsForOrg(long ZOID) throws IAMException {
        try {
            Org org = Util.ORGAPI.getOrg(ZOID);
            if (org == null || org.getOrgStatus() != 1) {
                return null;
            }
            String zoidStr = String.valueOf(ZOID);
            URI uri = Accounts.getAuthDomainURI(Long.valueOf(ZOID)).addSubResource(Accounts.RESOURCE.AUTHORIZEDIP.table());
            uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME, Criteria.Comparator.IN, AccountsConstants.AuthDomain.names()));
            AccountsProto.Account.AuthDomain[] ads = (AccountsProto.Account.AuthDomain[]) RestProtoUtil.GETS(uri);
            ArrayList<OrgIPRange> ipList = null;
            if (ads != null && ads.length > 0) {
                ipList = new ArrayList<>(ads.length);
                for (AccountsProto.Account.AuthDomain ad : ads) {
                    ipList.add(ProtoToZliteUtil.toOrgIPRange(zoidStr, ad.getDomainName(), ad.getAuthorizedIpList()));
                }
            }
            if (ipList == null) {
                ipList = new ArrayList<>(1);
                ipList.add(ProtoToZliteUtil.toOrgIPRange(zoidStr, null, null));
            }
            return ipList;
        }catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Collects the IP ranges that apply to one role from the org's list and returns null when the
     * org has no list.
     */
    @Override
    public List<IPRange> getAllowedIPsForOrgRole(long ZOID, int roleId) throws IAMException {
        List<OrgIPRange> orgIPRanges = Util.ORGAPI.getAllowedIPsForOrg(ZOID);
        ArrayList<IPRange> ipRange = null;
        if (orgIPRanges != null) {
            for (OrgIPRange range : orgIPRanges) {
                // A range is kept when its role equals roleId, or when a specific roleId is asked
                // for and the range has role -1. Example: roleId 3 keeps ranges of role 3 and role
                // -1, while roleId -1 keeps only role -1 ranges.
                if (range.getRoleId() != roleId && (roleId == -1 || range.getRoleId() != -1)) {
                    continue;
                }
                if (range.getIPRanges() != null && range.getIPRanges().size() > 0) {
                    if (ipRange == null) {
                        ipRange = new ArrayList<>();
                    }
                    ipRange.addAll(range.getIPRanges());
                }
            }
        } else {
            return null;
        }
        // Null when no kept range held IPs, even if the org has ranges for other roles.
        return ipRange;
    }

    /**
     * Stores a password policy in the default auth domain of an enabled org; otherwise O101. Lock
     * settings go on the auth domain row and the other limits on its password policy row, both
     * through POSTonPUT.
     */
    public boolean addPasswordPolicy(String ZOID, PasswordPolicy pp) throws IAMException {
        if(!IAMUtil.isValidZid(ZOID)){
            return false;
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
        if (acc != null && acc.getIsEnabled()) {
            // With enable.defaultpassword.len_validation set to "true", lengths are clamped to the
            // configured defaults, and the PasswordPolicy passed in is changed in place. Example:
            // with a default minimum of 8, a requested minimum of 6 becomes 8.
            if ("true".equals(AccountsConfiguration.getConfiguration("enable.defaultpassword.len_validation", "false"))) {
                int defaultPasswordMinLength = Util.getUserPasswordDefaultMinLength();
                int defaultPasswordMaxLength = Util.getUserPasswordDefaultMaxLength();
                if (pp.getMinimumPasswordLength() < defaultPasswordMinLength) {
                    pp.setMinimumPasswordLength(defaultPasswordMinLength);
                }
                if (pp.getMaximumPasswordLength() > defaultPasswordMaxLength) {
                    pp.setMaximumPasswordLength(defaultPasswordMaxLength);
                }
            }
            AccountsProto.Account.AuthDomain.PasswordPolicy.Builder pb = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
            pb.setMaxLen(pp.getMaximumPasswordLength()).setMinLen(pp.getMinimumPasswordLength());
            pb.setMinNumericChars(pp.getMinimumNumericChars()).setMinSpecialChars(pp.getMinimumSpecialChars());
            pb.setPassExpiry(pp.getPasswordExpiryDays()).setMixedCase(ProtoConverterUtil.booleanToInt(pp.isMixedCaseEnforced()));
            pb.setPasswordHistory(pp.getNumberOfPasswordsToRember());
            // Minimum age is in milliseconds. The config default 2592000000 equals 30 days, and a
            // larger value throws PP118. With an expiry set, the expiry in milliseconds must
            // exceed the minimum age: 7 days is 604800000 ms, so a minimum age of 604800000 or
            // more throws PP117.
            if (pp.getPasswordMinAge() > Long.parseLong(AccountsConfiguration.getConfiguration("maximum.password.age.value", "2592000000"))) {
                throw new IAMException(IAMErrorCode.PP118);
            } else if (pp.getPasswordExpiryDays() != -1 && TimeUnit.DAYS.toMillis(pp.getPasswordExpiryDays()) <= pp.getPasswordMinAge()) {
                throw new IAMException(IAMErrorCode.PP117);
            }
            pb.setPasswordMinimumAge(pp.getPasswordMinAge());
            AccountsProto.Account.AuthDomain.Builder adb = AccountsProto.Account.AuthDomain.newBuilder().setAllowedFailedLoginAttempts(pp.getMaxInvalidLoginAttempts()).setLockPeriod(pp.getAccountLockPeriod());
            RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(ZOID, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), adb.build());
            RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), pb.build());
            return true;
        } else {
            throw new IAMException(IAMErrorCode.O101);
        }
    }

    /**
     * -1 returns false; the role check here does not admit partner admins.
     */
    public boolean addPasswordPolicy(long ZOID, PasswordPolicy pp) throws IAMException {
        if(ZOID == -1) {
            return false;
        }
        validateCurrentUserRoleForAPIAccess(ZOID, "addPasswordPolicy", false);
        return addPasswordPolicy(String.valueOf(ZOID), pp);
    }

    /**
     * Returns null for an invalid ID or when the default auth domain has no password policy.
     */
    public PasswordPolicy getPasswordPolicy(String zaid) throws IAMException {
        if (!IAMUtil.isValidZid(zaid)) {
            return null;
        }
        AccountsProto.Account.AuthDomain ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
        return ad != null && ad.hasPasswordPolicy() ? ProtoToZliteUtil.toPasswordPolicy(zaid, ad) : null;
    }

    @Override
    public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException {
        return getPasswordPolicy(String.valueOf(ZOID));
    }

    public boolean isPasswordPolicyExists(long ZOID) throws IAMException {
        return Util.ORGAPI.getPasswordPolicy(ZOID) != null;
    }

    /**
     * Deletes through the placeholder auth domain segment rather than the default auth domain name
     * used when adding.
     */
    public boolean deletePasswordPolicy(long ZOID) throws IAMException {
        validateCurrentUserRoleForAPIAccess(ZOID,"deletePasswordPolicy",false);
        return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(RestProtoUtil.getZAIDFromZOID(ZOID), "_@DOUBLE_SLASH@"));
    }

    /**
     * Ordered by first name in the requested direction; start and limit are passed as -1. -1 ZOID
     * returns null.
     */
    @Override
    public Collection<User> getOrgUsersByName(long ZOID, boolean ascending) throws IAMException {
        try {
            if (ZOID == -1){
                return null;
            }
            String zaid = String.valueOf(ZOID);
            Accounts.UserURI uuri = (Accounts.UserURI) Accounts.getUserURI(zaid).getQueryString().setOrderBy(Accounts.RESOURCE.USER.FIRST_NAME.column(), ascending).build();
            return ProtoToZliteUtil.toUsers(ZOID, uuri, -1, -1);
        } catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMErrorCode.Z101, ex);
        }
    }
	/**
	 * Sorts the org's email rows by address, then loads users for the collected ZUIDs through
	 * getUsersInternal. A user with several email rows contributes that many ZUID entries.
	 */
	@Override
	public Collection<User> getOrgUsersByEmail(long ZOID, boolean ascending) throws IAMException {
		try {
			AgentResource.EmailURI euri = AgentResource.getEmailURI(ZOID, "_@DOUBLE_SLASH@").getQueryString().setOrderBy(AgentResource.RESOURCE.EMAIL.EMAIL_ID.column(), ascending).build();
			AgentResourceProto.ZAID.ZUID.Email[] emailObj = RestProtoUtil.getAllMessages(euri);
			String zaid = String.valueOf(ZOID);
			if(emailObj == null) {
				return null;
			}
			List<String> zuids = new ArrayList<>(emailObj.length);
			for (AgentResourceProto.ZAID.ZUID.Email e : emailObj) {
				zuids.add(e.getZuid());
			}
			return Util.USERAPI.getUsersInternal(zaid, zuids);
		} catch (Exception e) {
			if (e instanceof IAMException) {
				throw (IAMException) e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	/**
	 * Deletes all authorized IPs under the placeholder auth domain segment after the role check. A
	 * missing or disabled org throws O101.
	 */
	@Override
    public boolean deleteAllAllowedIPRangeForOrg(long ZOID) throws IAMException {
		if (ZOID == -1) {
			return false;
		}
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, false, null)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
		Account acc = RestProtoUtil.GET(auri);
		if (acc != null && acc.getIsEnabled()) {
			return RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(ZOID, "_@DOUBLE_SLASH@"));
		}
		throw new IAMException(IAMException.IAMErrorCode.O101);
	}

	/**
	 * Deletes the authorized IPs of one role's auth domain. -1 or an unmapped role returns false.
	 */
	public boolean deleteAllAllowedIPRangeForOrgUserRole(long ZOID, int roleId) throws IAMException {
		if (ZOID != -1) {
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, false, null)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			String userRole = ProtoConverterUtil.getUserRole(roleId);
			if(userRole != null) {
				return RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(ZOID, userRole));
			}
		}
		return false;
	}

	/**
	 * Deletes an authorized IP found by its start address. With an end address other than -1, the
	 * delete is narrowed to rows with that end and that IP ID.
	 */
	public boolean deleteAllowedIPRange(long zoid, long ipid, Long fromIpRange, Long toIpRange) throws IAMException {
		if( zoid != -1 ) {
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, false, null)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			Accounts.AuthorizedIpURI uaipuri = Accounts.getAuthorizedIpURI(String.valueOf(zoid), "_@DOUBLE_SLASH@", IPUtil.IP_STRING(fromIpRange));
			
			if(toIpRange != null && toIpRange != -1 ) {
				uaipuri = uaipuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHORIZEDIP.TO_IP,IPUtil.IP_STRING(toIpRange)).and(new Criteria(Accounts.RESOURCE.AUTHORIZEDIP.IPID, ipid))).build();
			}
			return RestProtoUtil.DELETE(uaipuri);
		}
		return false;
	}

	/**
	 * New SAML setups are saved enabled, with logout off and not domainless.
	 */
	@Override
	public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL,
			String publicKey, String algorithm) throws IAMException {
		return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, false, true, false);
	}

	/**
	 * Same as above, with the logout flag chosen by the caller.
	 */
	public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL,
	                              String publicKey, String algorithm, boolean isSamlLogoutEnabled) throws IAMException {
	    return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, true, false);
    }

	/**
	 * Update overloads fill unspecified flags from the current Org; when the org is missing they
	 * default to logout off, SAML on and not domainless.
	 */
	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL,
			String publicKey, String algorithm) throws IAMException {
		Org org = Util.ORGAPI.getOrg(ZOID);
		boolean isSamlLogoutEnabled = org != null ? org.getIsSamlLogoutEnabled() : false;
		boolean isSamlEnabled = org != null ? org.getIsSamlEnabled() : true;
		boolean isDomainless = org != null ? org.getIsDomainless() : false;
		return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless);
	}

	/**
	 * Takes the caller's logout flag and reads the rest from the Org.
	 */
	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled) throws IAMException {
	    Org org = Util.ORGAPI.getOrg(ZOID);
	    boolean isSamlEnabled = org != null ? org.getIsSamlEnabled() : true;
	    boolean isDomainless = org != null ? org.getIsDomainless() : false;
		return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless);
	}

    /**
     * Takes the caller's logout and enabled flags; the domainless flag comes from the Org.
     */
    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled) throws IAMException {
	    Org org = Util.ORGAPI.getOrg(ZOID);
	    boolean isDomainless = org != null ? org.getIsDomainless() : false;
        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless);
    }

    /**
     * Adds the Org's current SAML service name.
     */
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless) throws IAMException {
	    Org org = Util.ORGAPI.getOrg(ZOID);
	    String servicename = org != null ? org.getSamlService() : null;
        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename);
    }
    
    /**
     * Adds the issuer stored in the "saml" auth domain's config, or null when there is none.
     */
    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename) throws IAMException {
        Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(String.valueOf(ZOID), "saml");
        String issuer = saml != null ? saml.getIssuer() : null;
        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

     /**
      * Pins the auth domain name to "saml".
      */
     public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer) throws IAMException {
        return updateOrgSAMLAuth(ZOID, "saml", samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

    /**
     * Takes the flags and service from the named auth domain's SAML config rather than from the
     * Org, with the same defaults when no config exists.
     */
    public boolean updateOrgSAMLAuth(long zoid, String authDomain, String samlLoginURL, String samlLogoutURL,                           String changePasswordURL, String publicKey, String algorithm, String issuer) throws IAMException {
        Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(String.valueOf(zoid), authDomain);
        boolean isSamlLogoutEnabled = saml != null ? saml.getIsSamlLogoutEnabled() : false;
        boolean isSamlEnabled = saml != null ? saml.getIsSamlEnabled() : true;
        boolean isDomainless = saml != null ? saml.getIsDomainless() : false;
        String servicename = saml != null ? saml.getSamlService() : null;
        return updateOrgSAMLAuth(zoid, authDomain, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

    /**
     * Forwards with no JIT attributes.
     */
    @Override
    public boolean updateOrgSAMLAuth(long zoid, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer)throws IAMException {
        return updateOrgSAMLAuth(zoid, authDomain, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer, null);
    }

    /**
     * Writes a SAML config for an auth domain. The org must exist (O101) and not be at status 0
     * (O123), and the caller passes the role check under the addOrgSAMLAuth label. A blank
     * change-password URL falls back to the login URL. Without the auth domain, a new one is
     * posted with SAML as its allowed and configured login types; otherwise the SAML row is
     * written through POSTonPUT.
     */
    @Override
	public boolean updateOrgSAMLAuth(long zoid, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer, JSONObject jitattributes) throws IAMException {
	    Org org = Util.ORGAPI.getOrg(zoid);
		if (org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(org.getOrgStatus()== 0) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
	    validateCurrentUserRoleForAPIAccess(zoid, "addOrgSAMLAuth", true);
		Account.AuthDomain.Saml.Builder s = Account.AuthDomain.Saml.newBuilder().setAlgorithm(algorithm)
				.setSamlLoginUrl(samlLoginURL).setSamlLogoutUrl(samlLogoutURL)
				.setSamlPasswordUrl(IAMUtil.isValid(changePasswordURL)?changePasswordURL:samlLoginURL)
				.setPublicKey(publicKey).setIsSamlLogoutEnabled(isSamlLogoutEnabled)
				.setIsSamlEnabled(isSamlEnabled).setIsDomainless(isDomainless).setSamlService(servicename).setIssuer(issuer);
		if (Util.isValid(jitattributes)) {
		    s.setJitAttributes(jitattributes.toString());
		}

		Account.AuthDomain ad = RestProtoUtil.GET(Accounts.getAuthDomainURI(zoid, authDomain).addSubResource(Accounts.RESOURCE.SAML.table()));
		if(ad == null) {
			// The new-config marker is set only on first creation, of the auth domain or of its
			// SAML row; an existing SAML row is written without it.
			s.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
			// getAllowedLoginTypes combines a starting value of 0 with the SAML sign-in type; the
			// result is stored as both allowed and configured types.
			int allowedAuthType = Util.getAllowedLoginTypes(0, AccountsConstants.IdentityProvider.SignInType.SAML);
			RestProtoUtil.POST(Accounts.getAuthDomainURI(zoid), Account.AuthDomain.newBuilder().setDomainName(authDomain).setAllowedAuthTypes(allowedAuthType).setConfiguredAuthTypes(allowedAuthType).setSaml(s.build()).build());
		} else {
			if (!ad.hasSaml()) {
				s.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
			}
			RestProtoUtil.POSTonPUT(Accounts.getSamlURI(Long.valueOf(zoid), authDomain, Integer.valueOf(0)), s.build());
		}
		return true;
	}

	/**
	 * Variant with bindings, name identifier, signature and SP certificate options. The algorithm
	 * is fixed to RSA. Bindings and name identifier are set only when non-negative, so -1 leaves
	 * them unset. The generate.sp.certificate attribute goes on whichever request writes the
	 * config, and login and logout request parameters are then applied from the two JSON objects.
	 */
	@Override
	public boolean updateOrgSAMLAuth(long zoid, String authDomain, String samlLoginURL, int samlLoginBinding, String samlLogoutURL,
			int samlLogoutBinding, int nameIdentifier, String publicKey, boolean enableSignature, boolean generateSpCert,
			boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless,
			String servicename, String issuer, JSONObject jitattributes, JSONObject signinParams, JSONObject signoutParams) throws IAMException {
		Org org = Util.ORGAPI.getOrg(zoid);
		if (org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(org.getOrgStatus()== 0) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		validateCurrentUserRoleForAPIAccess(zoid, "updateOrgSAMLAuth", true);
		com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.Builder s = AccountsProto.Account.AuthDomain.Saml.newBuilder()
				.setSamlLoginUrl(samlLoginURL)
				.setSamlLogoutUrl(samlLogoutURL)
				.setPublicKey(publicKey)
				.setIsSignatureEnabled(enableSignature)
				.setIsSamlLogoutEnabled(isSamlLogoutEnabled)
				.setIsSamlEnabled(isSamlEnabled)
				.setIsDomainless(isDomainless)
				.setSamlService(servicename)
				.setIssuer(issuer)
				.setAlgorithm("RSA");

		if (samlLoginBinding >= 0) {
			s.setLoginBinding(samlLoginBinding);
		}

		if (samlLogoutBinding >= 0) {
			s.setLogoutBinding(samlLogoutBinding);
		}

		if (nameIdentifier >= 0) {
			s.setNameIdentifier(nameIdentifier);
		}
		
		// Unlike the other overload, any non-null JIT object is stored, without the Util.isValid
		// check.
		if (jitattributes != null) {
		    s.setJitAttributes(jitattributes.toString());
		}
		
		Account.AuthDomain ad = RestProtoUtil.GET(Accounts.getAuthDomainURI(zoid, authDomain).addSubResource(Accounts.RESOURCE.SAML.table()));
		if(ad == null) {
	        int allowedAuthType = Util.getAllowedLoginTypes(0, AccountsConstants.IdentityProvider.SignInType.SAML);
	        s.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
			RestProtoUtil.POST(Accounts.getAuthDomainURI(zoid).addAttribute("generate.sp.certificate", generateSpCert), Account.AuthDomain.newBuilder().setDomainName(authDomain).setAllowedAuthTypes(allowedAuthType).setConfiguredAuthTypes(allowedAuthType).setSaml(s.build()).build());
		} else {
	        if (!ad.hasSaml()) {
	            s.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
            }
			RestProtoUtil.POSTonPUT(Accounts.getSamlURI(Long.valueOf(zoid), authDomain, Integer.valueOf(0)).addAttribute("generate.sp.certificate", generateSpCert), s.build());
		}
        updateOrgSamlParams(zoid, authDomain, SAMLConstants.SAMLRequestType.LOGIN_REQUEST, signinParams);
        updateOrgSamlParams(zoid, authDomain, SAMLConstants.SAMLRequestType.LOGOUT_REQUEST, signoutParams);
		return true;
	}

	/**
	 * Applies a change set of SAML request parameters for one request type. to_be_added entries
	 * are posted together; to_be_updated entries are PUT one by one, matched on request type and
	 * parameter value; to_be_deleted names are removed in one IN delete. A null object does
	 * nothing.
	 */
	private static void updateOrgSamlParams(long zoid, String authDomain, SAMLConstants.SAMLRequestType samlRequestType, JSONObject paramsObj) throws IAMException {
        if (paramsObj != null) {
            Account.AuthDomain.Saml.SAMLParams[] toBeAdded = convertJsonToSamlParams(samlRequestType, paramsObj.optJSONObject("to_be_added"));
            if (toBeAdded != null) {
                RestProtoUtil.POST(Accounts.getSAMLParamsURI(Long.valueOf(zoid), authDomain, Integer.valueOf(0)), toBeAdded);
            }
            Account.AuthDomain.Saml.SAMLParams[] toBeUpdated = convertJsonToSamlParams(samlRequestType, paramsObj.optJSONObject("to_be_updated"));
            if (toBeUpdated != null) {
                for (Account.AuthDomain.Saml.SAMLParams samlParams : toBeUpdated) {
                    RestProtoUtil.PUT(Accounts.getSAMLParamsURI(zoid, authDomain, 0).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLPARAMS.REQUEST_TYPE, samlRequestType.getValue()).and(new Criteria(Accounts.RESOURCE.SAMLPARAMS.PARAM_VALUE, samlParams.getParamValue()))).build(), samlParams);
                }
            }
            JSONArray toBeDeletedJson = paramsObj.optJSONArray("to_be_deleted");
            if (toBeDeletedJson != null && toBeDeletedJson.length() != 0) {
                String[] toBeDeleted = (String[]) toBeDeletedJson.toList().stream().toArray(String[]::new);
                RestProtoUtil.DELETE(Accounts.getSAMLParamsURI(zoid, authDomain, 0).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLPARAMS.REQUEST_TYPE, samlRequestType.getValue()).and(new Criteria(Accounts.RESOURCE.SAMLPARAMS.PARAM_NAME, Criteria.Comparator.IN, toBeDeleted))).build());
            }
        }
    }

	/**
	 * Each JSON key becomes the parameter value and its string the parameter name. Example:
	 * {"RelayState":"relay"} gives name "relay" and value "RelayState". Entries whose name fails
	 * Util.isValid are dropped, and an empty result is null so the caller skips the request.
	 */
	private static Account.AuthDomain.Saml.SAMLParams[] convertJsonToSamlParams(SAMLConstants.SAMLRequestType samlRequestType, JSONObject samlParamsObj) {
        if (samlParamsObj == null || samlParamsObj.length() == 0) {
            return null;
        }
        List<Account.AuthDomain.Saml.SAMLParams> samlParamsArr = new ArrayList<>();
        for (String paramValue : samlParamsObj.keySet()) {
            String paramName = samlParamsObj.getString(paramValue);
            if (Util.isValid(paramName)) {
                Account.AuthDomain.Saml.SAMLParams samlParam = Account.AuthDomain.Saml.SAMLParams.newBuilder()
                        .setRequestType(samlRequestType.getValue())
                        .setParamName(paramName)
                        .setParamValue(paramValue)
                        .build();
                samlParamsArr.add(samlParam);
            }
        }
        return samlParamsArr.isEmpty() ? null : samlParamsArr.toArray(new Account.AuthDomain.Saml.SAMLParams[0]);
    }

	/**
	 * Deletes the "saml" auth domain's SAML row after checking that the org exists and its status
	 * is not 0; this overload runs no role check.
	 */
	public boolean deleteOrgSAMLAuth(String zoid) throws IAMException {
	    long ZOID = IAMUtil.getLong(zoid);
		Org org = Util.ORGAPI.getOrg(ZOID);
		if (org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (org.getOrgStatus() == 0) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		return RestProtoUtil.DELETE(Accounts.getSamlURI(RestProtoUtil.getZAIDFromZOID(ZOID), "saml"));
	}

	/**
	 * Long form of the "saml" delete.
	 */
	@Override
	public boolean deleteOrgSAMLAuth(long ZOID) throws IAMException {
		return deleteOrgSAMLAuth(String.valueOf(ZOID));
	}
	
	/**
	 * Deletes the SAML row of any named auth domain after the role check with partner admins
	 * allowed.
	 */
	public boolean deleteOrgSAMLAuth(long zoid, String authdomain) throws IAMException {
		validateCurrentUserRoleForAPIAccess(zoid, "deleteOrgSAMLAuth", true);
		return RestProtoUtil.DELETE(Accounts.getSamlURI(RestProtoUtil.getZAIDFromZOID(zoid), authdomain));
	}
	
    /**
     * Issuer-only variant. A blank issuer is stored as null, and the flags and service come from
     * the current Org.
     */
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, String issuer) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        boolean isSamlLogoutEnabled = org != null ? org.getIsSamlLogoutEnabled() : false;
        boolean isSamlEnabled = org != null ? org.getIsSamlEnabled() : true;
        boolean isDomainless = org != null ? org.getIsDomainless() : false;
        String serviceName = org != null ? org.getSamlService() : null;
        issuer = Util.isValid(issuer) ? issuer : null;
        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, serviceName, issuer);
    }

    /**
     * Allowed search text for partner listings: 1 to 62 characters of letters, digits, underscore,
     * whitespace, dot or hyphen, matched against the whole string.
     */
    private static final Pattern SEARCHDOMAINPATTERN = Pattern.compile("[a-zA-Z0-9_\\s\\.-]{1,62}");
	/**
	 * Lists a partner's child orgs, paged by startIndx and limit. limit may not exceed
	 * api.partnerorg.limt, whose default is 25; a configured -1 removes the cap. With search text,
	 * children are filtered by account name containing it and ordered by that name.
	 */
	public List<com.adventnet.iam.Org> getPartnersOrgs(long partnerZOID,String domainString,int startIndx,int limit) throws IAMException
	{
		if(domainString != null && !SEARCHDOMAINPATTERN.matcher(domainString).matches())
		{
			throw new IAMException(IAMException.IAMErrorCode.O104);
		}

		int maximumreturnOrg = IAMUtil.getInt(AccountsConfiguration.getConfiguration("api.partnerorg.limt", "25"));
		if(maximumreturnOrg!=-1 && limit > maximumreturnOrg)
		{
			throw new IAMException(IAMException.IAMErrorCode.O120);
		}


		String parentzaid = String.valueOf(partnerZOID);
		List<com.adventnet.iam.Org> childOrg = new ArrayList<com.adventnet.iam.Org>();
		Criteria criteria = new Criteria(AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID, parentzaid);
		AgentResource.ZAIDURI childZaidsURI = AgentResource.getZAIDURI();
		if(domainString != null)
		{
			// The search text is wrapped for a LIKE match; "acme" becomes "*acme*".
			criteria.and(new Criteria(AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME, Criteria.Comparator.LIKE, "*"+domainString+"*"));
			childZaidsURI.getQueryString()
				.setOrderBy(AgentResource.RESOURCE.ACCOUNTNAME.table(), AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME.column(), true)
				.addSubResource(AgentResource.RESOURCE.ACCOUNTNAME.table())
				.build();
		}		
		
		try
		{
			AgentResourceProto.ZAID[] childZaids = (AgentResourceProto.ZAID[]) childZaidsURI.getQueryString()
				.setCriteria(criteria)
				.setLimit(startIndx, limit)
				.build().GETS();
			if(childZaids == null)
			{
				return null;
			}

			for(AgentResourceProto.ZAID zaid :childZaids ) 
			{
				long zoidsv = IAMUtil.getLong(zaid.getZaid());
				// Children whose org lookup returns null are logged at INFO and left out of the
				// list.
				Org or = Util.ORGAPI.getOrg(zoidsv);
				if(or != null)
				{
					childOrg.add(or);	
				}
				else
				{
					LOGGER.log(Level.INFO,"Child Org is Null"+zaid.getZaid());
				}
				
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING,"Exception while getting child zaid",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
		return childOrg;
	}

	/**
	 * Returns the domains of a partner's child orgs. Search text narrows twice: first on child
	 * account name, then on each child's domain names. The same pattern and limit rules as
	 * getPartnersOrgs apply.
	 */
	public List<com.adventnet.iam.OrgDomain> getPartnersOrgDomains(long partnerZOID,String domainString,int startIndx,int limit) throws IAMException
	{

		if(domainString != null && !SEARCHDOMAINPATTERN.matcher(domainString).matches())
		{
			throw new IAMException(IAMException.IAMErrorCode.O104);
		}
		
		int maximumreturnOrg = IAMUtil.getInt(AccountsConfiguration.getConfiguration("api.partnerorg.limt", "25"));
		if(maximumreturnOrg!=-1 && limit > maximumreturnOrg)
		{
			throw new IAMException(IAMException.IAMErrorCode.O120);
		}

		String parentzaid = String.valueOf(partnerZOID);
		List<com.adventnet.iam.OrgDomain> childOrg = new ArrayList<com.adventnet.iam.OrgDomain>();
		Criteria criteria = new Criteria(AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID, parentzaid);
		if(domainString != null)
		{
			criteria.and(new Criteria(AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME, Criteria.Comparator.LIKE, "*"+domainString+"*"));
		}
		QueryString zaidURi = AgentResource.getZAIDURI().getQueryString().setCriteria(criteria)
			.setOrderBy(AgentResource.RESOURCE.ACCOUNTNAME.table(), AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME.column(), true)
			.addSubResource(AgentResource.RESOURCE.ACCOUNTNAME.table())
			.setLimit(startIndx, limit);
		try
		{
			AgentResourceProto.ZAID[] childZaids = (AgentResourceProto.ZAID[]) zaidURi.build().GETS();
			if(childZaids == null)
			{
				return null;
			}
			for(AgentResourceProto.ZAID zaid :childZaids ) 
			{
				Accounts.DomainURI duri = Accounts.getDomainURI(zaid.getZaid());
				if(domainString != null)
				{
					Criteria accCriteria = new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Criteria.Comparator.LIKE, "*"+domainString+"*");
					duri = duri.getQueryString().setCriteria(accCriteria).build();
				}
				
				AccountsProto.Account.Domain[] domains = duri.GETS();
				if(domains != null )
				{	
					for(AccountsProto.Account.Domain dom : domains)
					{
						final OrgDomain ord = ProtoToZliteUtil.toOrgDomain(dom);
						if(ord != null)
						{
							childOrg.add(ord);	
						}
						else
						{
							LOGGER.log(Level.INFO,"Child Org domain is Null"+zaid.getZaid());
						}
					}
				}
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING,"Exception while getting child zaid",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
		return childOrg;
	}

	/**
	 * Replaces the primary email of a child org's contact. The caller must be a partner admin
	 * whose ZOID is that org's parent. The new address must be valid (U104), unused (U106) and not
	 * on a domain owned by this same org (U133), and it is lowercased. Only an unconfirmed contact
	 * can be changed (else U134): the contact's email rows are deleted and a new unverified
	 * primary email is posted with send.mail set.
	 */
	public boolean updatePartnersOrgEmail(long orgZAID, String newUserEmailId) throws IAMException
	{
		Org partnerOrg = (Org)this.getOrg(orgZAID);
		long partnerZAID = partnerOrg.getParentZAID();
		User currentUser = IAMUtil.getCurrentUser();
		
		if(currentUser == null || ( currentUser != null && (!currentUser.isPartnerAdmin() || currentUser.getZOID() != partnerZAID)) )
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
		if(newUserEmailId != null && IAMUtil.isValidEmailId(newUserEmailId))
		{
			if(Util.USERAPI.isEmailExist(newUserEmailId.toLowerCase()))
			{				
				throw new IAMException(IAMException.IAMErrorCode.U106);
			}
			
			String domain = IAMUtil.getDomainFromEmail(newUserEmailId);
			OrgDomain od = Util.ORGAPI.getOrgDomain(domain);
			if(od != null)
			{
				long zoid = od.getZOID();
				if(zoid == orgZAID)
				{
					throw new IAMException(IAMException.IAMErrorCode.U133);
				}
			}
			newUserEmailId = newUserEmailId.toLowerCase();
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		long zuid = partnerOrg.getOrgContact();
		User usr = Util.USERAPI.getUser(zuid);
		try
		{
			if(usr != null)
			{
				if(!usr.isConfirmed())
				{
					RestProtoUtil.DELETE(Accounts.getUserEmailURI(usr.getZaid(),Long.valueOf(zuid)));	
					AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newUserEmailId).setIsPrimary(true).setIsVerified(false).build();
					Accounts.getUserEmailURI(usr.getZaid(),Long.valueOf(zuid)).addAttribute("send.mail", "true").POST(userEmail);
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.U134);
				}
			}
			else
			{
				throw new IAMException("Invalid user");
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING,"Exception while Updating EmailAddress",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
		return true;
	}

	/**
	 * Creates a child org with no password.
	 */
	public long addPartnersOrg(long partnerZOID,String orgName,String orgDisplayName,String domain,String userEmailId, String firstName, String lastName) throws IAMException
	{
		return addPartnersOrg(partnerZOID,orgName,orgDisplayName,domain,userEmailId,null,firstName,lastName,false);
	}

	/**
	 * Creates an org under partnerZOID holding one user at status 1 and role 2 with the given
	 * email as unverified primary address. The caller must be a partner admin of partnerZOID. The
	 * email must be valid, not on a blocked domain (U112) and unused (U106).
	 */
	public long addPartnersOrg(long partnerZOID,String orgName,String orgDisplayName,String domain,String userEmailId, String password, String firstName, String lastName, boolean isOnetimePassword) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();
		
		if(currentUser == null || ( currentUser != null && (!currentUser.isPartnerAdmin() || currentUser.getZOID() != partnerZOID)) )
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
		String emailDomain = IAMUtil.getDomainFromEmail(userEmailId);
		
		if(IAMUtil.isValid(domain) && "true".equals(AccountsConfiguration.getConfiguration("enable.partner.domaincheck","true")) && emailDomain.equalsIgnoreCase(domain))
		{
			throw new IAMException(IAMException.IAMErrorCode.U133);
		}

		// Domains under the projects suffix skip validation. Under the business suffix, only the
		// part left after removing the suffix is checked as a subdomain name. Any other domain
		// must be a valid external name.
		if(IAMUtil.isValid(domain) && !domain.endsWith(".projects.zoho.com") ) { 
			if(domain.endsWith(".business.zoho.com")){
				String sub = domain.replaceAll(".business.zoho.com", "");
				if(!IAMUtil.isValidSubDomainName(sub))
				{
					throw new IAMException(IAMException.IAMErrorCode.O104); //No I18N
				}
			}
			else{
				if(!IAMUtil.isValidExternalDomainName(domain))
				{
					throw new IAMException(IAMException.IAMErrorCode.O104);
				}
			}
		}
		
		if(userEmailId == null || (userEmailId != null && !IAMUtil.isValidEmailId(userEmailId)))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		userEmailId = userEmailId.toLowerCase();
		if(IAMUtil.isEmailHavingBlockedEmailDomain(userEmailId) || DCLUtil.isBlockedEmailDomain(userEmailId)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.U112,IAMUtil.getBlockedEmailDomainsPattern()+" mail id cannot be added" );
		}
		if(Util.USERAPI.isEmailExist(userEmailId.toLowerCase()))
		{			
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}

		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setUserStatus(1).setUserRole(2);
		AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(userEmailId).setIsPrimary(true).setIsVerified(false).build();
		userBuilder.addUserEmail(userEmail);
		if(IAMUtil.isValid(firstName))
		{
			userBuilder.setFirstName(firstName);
		}
		if(IAMUtil.isValid(lastName))
		{
			userBuilder.setLastName(lastName);
		}
		// A supplied password must satisfy the partner org's password policy, else PP100, and is
		// stored with the one-time flag.
		if(Util.isValid(password)) {
			if(CSPersistenceAPIImpl.isPasswordPolicyMatches(partnerZOID,password)){
				AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOnetimePassword).build();
				userBuilder.setPassword(userPass);
			}else{
				throw new IAMException(IAMException.IAMErrorCode.PP100);
			}
		}


		String partnerZAID = String.valueOf(partnerZOID);
		AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgDisplayName).setAccountType(AccountsConstants.AccountType.ORG.name()).setIsEnabled(true).setParentZaid(partnerZAID);
		if(IAMUtil.isValid(domain))
		{
			// A supplied domain becomes the primary domain, not marked registered, with a fresh
			// verification code.
			String verCode = Util.generateDashFreeUUID();
			AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(domain).setIsRegisteredByZoho(0).setVerificationCode(verCode).setIsPrimary(1).build();
			ab.addDomain(d);
		}
		ab.addUser(userBuilder);
		// Posted with send.mail set; the new account's ID is returned.
		URI ouri = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute("send.mail", "true"), ab.build());    				
        return IAMUtil.getLong(ouri.getResourceInstance());
	}

	/**
	 * Paged listing with the default status set.
	 */
	public Collection<User> getOrgUsers(long ZOID, int start, int limit) throws IAMException {
		return Util.ORGAPI.getOrgUsers(ZOID, -1, start, limit);		
	}

	public Collection<User> getOrgUsers(String ZOID, int start, int limit) throws IAMException {
		return Util.ORGAPI.getOrgUsers(IAMUtil.getLong(ZOID), -1, start, limit);		
	}
	
	/**
	 * start must be non-negative and limit between 1 and the iterator threshold, else U122.
	 */
	@Override
	public Collection<User> getOrgUsers(long ZOID,int userStatus, int start, int limit) throws IAMException {
		if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		return Util.ORGAPI.internalGetOrgUsers(ZOID, userStatus,start, limit);		
	}
	
	/**
	 * Uses the same status widening as getOrgUsersCountByStatus on a user query that toUsers pages
	 * with start and limit. -1 ZOID returns null.
	 */
	@Override
	public Collection<User> internalGetOrgUsers(long ZOID, int userStatus, int start, int limit) throws IAMException 
	{
		try
		{		
			if(ZOID == -1)
			{
				return null;
			}

			String zaid = String.valueOf(ZOID);
			Accounts.UserURI userUri = Accounts.getUserURI(zaid);
			if(userStatus != -1)
			{
				Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(userStatus));
				if(userStatus == 0)
				{
					statusCri = statusCri.or(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(5))
						.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(7)))
						.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(6)));
				}
				userUri = userUri.getQueryString().setCriteria(statusCri).build();
			}
			else// no status given: fetch the default set of statuses
			{
				Criteria cri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(1));
				cri = cri.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(0)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(5)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(7)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(6)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(9)));
				userUri = userUri.getQueryString().setCriteria(cri).build();
			}
			return ProtoToZliteUtil.toUsers(ZOID, userUri, start, limit);		
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public Collection<UserLite> getOrgUserLites(long zoid,int start, int limit) throws IAMException
	{
		return Util.ORGAPI.getOrgUserLites(zoid, -1, start, limit);	
	}

	/**
	 * Loads users with only their primary email attached and converts each to a UserLite. Returns
	 * null for -1, an empty page or no rows; paging bounds are checked as in getOrgUsers.
	 */
	@Override
	public Collection<UserLite> getOrgUserLites(long zoid, int userStatus, int start, int limit) throws IAMException
	{
		try
		{

			if(zoid == -1)
			{
				return null;
			}
			if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.UserURI userUri = Accounts.getUserURI(Long.valueOf(zoid));
			if(userStatus != -1)
			{
				Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(userStatus));
				if(userStatus == 0)
				{
					statusCri = statusCri.or(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(5))
						.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(7)))
						.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(6)));
				}
				userUri = userUri.getQueryString().setCriteria(statusCri).build();
			}
			else// no status given: fetch the default set of statuses
			{
				Criteria cri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(1));
				cri = cri.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(0)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(5)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(7)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(6)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(9)));
				userUri = userUri.getQueryString().setCriteria(cri).build();
			}

 			userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, Boolean.valueOf(true)));

			AccountsProto.Account.User[] users = (AccountsProto.Account.User[])  RestProtoUtil.getAllMessages(userUri,start,limit);
			if(users != null && users.length > 0)
			{
				Collection<UserLite> userLites = new ArrayList<UserLite>(users.length);
				for(AccountsProto.Account.User user : users)
				{
					UserLite u =  ProtoToZliteUtil.toUserLite(zoid, user);
					userLites.add(u);
				}
				return userLites;
			}
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
		return null;
	}

	/**
	 * Delegates with -1 through Util.ORGAPI; the two-argument form in this class throws
	 * UnsupportedOperationException.
	 */
	@Override
	public Iterator<UserLite> getOrgUserLitesIterator(long zoid) throws IAMException {
 		return Util.ORGAPI.getOrgUserLitesIterator(zoid, -1);	
 	}
 	
	@Override
	public Iterator<UserLite> getOrgUserLitesIterator(long zoid, int userSatus) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
    public List<Group> getOrgGroups(long ZOID, int start, int limit) throws IAMException {
		return Util.GROUPAPI.getOrgGroups(ZOID, start, limit);
	}

	@Override
	public Iterator<User> getOrgUsersIterator(long zoid) throws IAMException {
		return Util.ORGAPI.getOrgUsersIterator(zoid, -1);
	}
	@Override
	public Iterator<User> getOrgUsersIterator(long zoid, int userSatus) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}


	/**
	 * Same conversion for an explicit ZUID list selected with an IN criterion, with no page limit.
	 */
	@Override
	public Collection<UserLite> _getOrgUserLites(long zoid, Long[] zuids) throws IAMException {
		try
		{

			if(zoid == -1)
			{
				return null;
			}
			
			Accounts.UserURI userUri = Accounts.getUserURI(Long.valueOf(zoid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();

 			userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, Boolean.valueOf(true)));

			AccountsProto.Account.User[] users = (AccountsProto.Account.User[])  RestProtoUtil.getAllMessages(userUri);
			if(users != null && users.length > 0)
			{
				Collection<UserLite> userLites = new ArrayList<UserLite>(users.length);
				for(AccountsProto.Account.User user : users)
				{
					UserLite u =  ProtoToZliteUtil.toUserLite(zoid, user);
					userLites.add(u);
				}
				return userLites;
			}
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
		return null;
	}

	/**
	 * Loads full users for a ZUID list with all their email rows; more ZUIDs than the iterator
	 * threshold throw U122.
	 */
	public Collection<User> _getOrgUsers(long zoid,Long[] zuids) throws IAMException
	{
		try
		{		
			if(zoid == -1)
			{
				return null;
			}
			if(zuids.length > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.UserURI userUri = Accounts.getUserURI(Long.valueOf(zoid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();
 			userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table());

			AccountsProto.Account.User[] usersProto = (AccountsProto.Account.User[])  RestProtoUtil.getAllMessages(userUri);
			return ProtoToZliteUtil.toUsers(zoid, usersProto);		
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	
	/**
	 * Turns an account into a partner; the caller must hold IAMPartnerAdmin or IAMAdmininistrator.
	 * An account that is missing, disabled, already has a parent, already has a partner type, or
	 * is refused by isPartnerConversionAllowed returns false. An org is retyped PARTNER. A
	 * personal account becomes a PARTNER org named after its active user, who becomes creator with
	 * role 2.
	 */
	public boolean assignAsPartnerOrg(long zoid) throws IAMException {
		if(zoid == -1) throw new IAMException(IAMException.IAMErrorCode.O101);
		User currentUser = IAMUtil.getCurrentUser();
		String userRoles[] = {"IAMPartnerAdmin","IAMAdmininistrator"};

		if(!Util.isUserinIAMRole(currentUser,userRoles))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(Long.valueOf(zoid)));
		boolean isUpdated = false;
		if(account==null || !account.getIsEnabled())
		{
			return isUpdated;
		}
		if(Util.isValid(account.getParentZaid()))
		{
			return isUpdated;
		}
		// Both IPs default to placeholder text for the notification mail when there is no current
		// request.
		String ipAddress = "an Unknown IP";
		String scopeip = "an Unknown IP";
		if(IAMUtil.getCurrentRequest() !=null){
			scopeip = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
			ipAddress = IAMUtil.getCurrentRequest().getRemoteAddr();
		}
		try
		{
			if(account == null || AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(account.getAccountType().toLowerCase(), false) || !RestProtoUtil.isPartnerConversionAllowed(account))
			{
				LOGGER.log(Level.INFO,"ERROR - Unable to assign as partner . ZOID is {0}, acc Type is {1}, currentUser is {2}", new Object[]{zoid, account != null ? account.getAccountType():"NULL", currentUser});
				return isUpdated;
			}
			AccountsConstants.AccountType accountType = AccountsConstants.AccountType.getAccountType(account.getAccountType());
			if(accountType.isOrg())
			{
				Accounts.getAccountURI(zoid + "").PUT(AccountsProto.Account.newBuilder()
						.setAccountType(AccountsConstants.AccountType.PARTNER.name()).build());
				isUpdated = true;
				sendAddPartnerOrgNotifyMail(currentUser,zoid,account.getAccountName(),account.getDisplayName(),ipAddress,scopeip);
			}
			else
			{
				//personal account: turn it into a partner org with its user as admin
				AgentResourceProto.ZAID.ZUID zuuid = AgentResource.getZUIDURI(Long.valueOf(zoid)).GET();
				if(zuuid != null)
				{
					User user = ProtoToZliteUtil.toUser(account.getZaid(), zuuid.getZuid());
					if(user.isActive())
					{
						String orgname = null;
						if(IAMUtil.isValid(user.getFirstName()))
						{
							orgname = user.getFirstName()+" Org";
						}
						else
						{
							String email = user.getVerifiedPrimaryEmail();
							if(email!=null)
							{
								orgname = email.substring(0, email.indexOf('@'))+" Org";
							}
						}
						if(IAMUtil.isValid(orgname))
						{
							RestProtoUtil.PUT(Accounts.getAccountURI(Long.valueOf(zoid)).addAttribute("ignore.rac","true"), AccountsProto.Account.newBuilder().mergeFrom(account)
									.setAccountName(orgname)
									.setDisplayName(orgname)
									.setAccountType(AccountsConstants.AccountType.PARTNER.toString())
									.setCreatedBy(user.getZuid())
									.setIsEnabled(true).build());
							//update the Org User role
							RestProtoUtil.PUT(Accounts.getUserURI(Long.valueOf(zoid), user.getZuid()), AccountsProto.Account.User.newBuilder().setUserRole(2).build());
							
							try {
								AccountsSetup.getInstance().notifyLanguageChange(user.getZuid(), "");
								RedisMessageInterface.notifyUserTicketClear(user.getZuid());
							}
							catch(Exception ex) {
								LOGGER.log(Level.FINE, null, ex);
							}
							isUpdated = true;
							sendAddPartnerOrgNotifyMail(currentUser,zoid,orgname,orgname,ipAddress,scopeip);
						}
						else
						{
							LOGGER.log(Level.INFO,"ERROR couldn't convert to Partner - OrgName. User {0} inactive for zaid {1}. ", new Object[]{user.getZuid(), zoid});
						}
					}
					else
					{
						LOGGER.log(Level.INFO,"ERROR couldn't convert personal org to Partner. User {0} inactive for zaid {1}. ", new Object[]{user.getZuid(), zoid});
					}
				}
				else
				{
					LOGGER.log(Level.INFO,"ERROR couldn't convert personal org to partner no user found for zaid {0}. ", new Object[]{zoid});
				}
			}
		}
		catch(ResourceException e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
		return isUpdated;
	}

	/**
	 * Detaches every child org through removeOrgFromPartner, then retypes the partner as ORG.
	 * Requires one of three IAM roles and a PARTNER account, else ZP102. A child detach that
	 * returns false does not stop the loop.
	 */
	public boolean removePartnerOrg(long partnerzoid) throws IAMException {
		if(partnerzoid == -1) throw new IAMException(IAMException.IAMErrorCode.O101);
		User currentUser = IAMUtil.getCurrentUser();
		String userRoles[] = {"IAMPartnerAdmin","IAMAdmininistrator","IAMPartnerModerator"};
		
		if(!Util.isUserinIAMRole(currentUser,userRoles))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(Long.valueOf(partnerzoid)));
		if(account == null || !account.getAccountType().equals(AccountsConstants.AccountType.PARTNER.name())){
			throw new IAMException(IAMException.IAMErrorCode.ZP102);
		}
		else{
			try
			{
				AgentResourceProto.ZAID.ParentZAID[] parent = AgentResource.getParentZAIDURI("_@DOUBLE_SLASH@",Long.valueOf(partnerzoid)).GETS(); // get all associated orgs
				if(parent!=null && parent.length > 0) // remove all the org from partner.
				{
					for(AgentResourceProto.ZAID.ParentZAID parentZaid : parent)
					{
						removeOrgFromPartner(partnerzoid, Util.getLong(parentZaid.getZaid()));
					}
				}
				//change the account to org
				Accounts.getAccountURI(Long.valueOf(partnerzoid)).PUT(AccountsProto.Account.newBuilder().setAccountType(AccountsConstants.AccountType.ORG.name()).build());
			}
			catch(ResourceException re){
				LOGGER.log(Level.WARNING, "Could not remove partner org "+partnerzoid, re);
				throw new IAMException(IAMException.IAMErrorCode.Z101,re.getErrorMessage());
			}
		}
		return true;
	}
	

	
	/**
	 * Sets userZoid's parent to partnerZoid. This is allowed for partner roles acting on a ZOID
	 * other than their own, or for IAMAdmininistrator. Both accounts must be enabled; the partner
	 * must have a partner type and the child must not; the child must pass checkPersonalAccount
	 * and must not already have a parent; otherwise false.
	 */
	public boolean assignOrgUnderPartner(long partnerZoid, long userZoid) throws IAMException {
		if(partnerZoid != -1 && userZoid != -1)
		{
			User currentUser = IAMUtil.getCurrentUser();
			String []iamAdminRole = new String[]{"IAMAdmininistrator"};
			String []userRoles = {"IAMPartnerAdmin","IAMPartnerModerator"};
			if((Util.isUserinIAMRole(currentUser,userRoles) && currentUser !=null && currentUser.getZOID() != partnerZoid )||Util.isUserinIAMRole(currentUser,iamAdminRole)){
				String userZaid = String.valueOf(userZoid);
				String partnerZuid = String.valueOf(partnerZoid);
				AccountsProto.Account account1 = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(userZaid));
				AccountsProto.Account account2 = null;
				if(account1 ==null || !account1.getIsEnabled())
				{
					return false;
				}
				account2 = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(partnerZuid));
				if( account2 == null || !account2.getIsEnabled() )
				{
					return false;
				}
				try
				{
					if(!AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(account2.getAccountType().toLowerCase(), false) || AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(account1.getAccountType().toLowerCase(), false))
					{
						return false;
					}
					long checkPersonalZoid = RestProtoUtil.checkPersonalAccount(account1);
					if(checkPersonalZoid == -1)
					{
						return false;
					}
					if(Util.isValid(account1.getParentZaid()))
					{
						return false;
					}
					Accounts.getAccountURI(userZaid).PUT(AccountsProto.Account.newBuilder().setParentZaid(partnerZuid).build());
					return true;
				}
				catch(ResourceException e)
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
				}
			}
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		throw new IAMException(IAMException.IAMErrorCode.O101);
	}

	/**
	 * Clears the child's parent ZAID by writing an empty string. Allowed for the partner's own
	 * admin, the child org's own admin, or the listed IAM roles. Returns false unless both
	 * accounts exist, the partner has a partner type and the child's parent equals partnerZoid.
	 */
	public boolean removeOrgFromPartner(long partnerZoid, long userZoid) throws IAMException {
		
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser != null)
		{
			if(((currentUser.isPartnerAdmin() && currentUser.getZOID() == partnerZoid )|| (currentUser.isOrgAdmin() && currentUser.getZOID() ==userZoid)) )
			{
				// the partner's own admin or the child org's own admin is allowed
			}
			else
			{
				String[] userRoles = {"IAMPartnerAdmin","IAMPartnerModerator", "IAMAdmininistrator"};
				if(!Util.isUserinIAMRole(currentUser,userRoles)){
					throw new IAMException(IAMException.IAMErrorCode.ACL01);
				}
			}
		}else{
			String[] userRoles = {"IAMPartnerAdmin","IAMPartnerModerator", "IAMAdmininistrator"};
			
			if(!Util.isUserinIAMRole(currentUser,userRoles)){
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
		try
		{
			String userZaid = String.valueOf(userZoid);
			String partnerZuid = String.valueOf(partnerZoid);
			AccountsProto.Account account1 = Accounts.getAccountURI(userZaid).GET();

			AccountsProto.Account account2 = null;
			account2 = Accounts.getAccountURI(partnerZuid).GET();
			if(account1 == null || account2 == null || !AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(account2.getAccountType().toLowerCase(), false) || !Util.isValid(account1.getParentZaid()))
			{
				return false;
			}
			if(!account1.getParentZaid().equals(partnerZuid))
			{
				return false;
			}
			Accounts.getAccountURI(userZaid).PUT(AccountsProto.Account.newBuilder().setParentZaid("").build());
			return true;
		}
		catch(ResourceException e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
	}
	
	/**
	 * Counts ZAID records whose parent ZAID is the partner.
	 */
	@Override
	public long getChildOrgCount(long partnerZoid) throws IAMException
	{
		Criteria criteria = new Criteria(AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID, Long.valueOf(partnerZoid));
		QueryString zaidURi = AgentResource.getZAIDURI().getQueryString().setCriteria(criteria);
		return RestProtoUtil.COUNT(zaidURi.build());
	}
	
	/**
	 * Mails the configured notify address about a new partner org when
	 * enable.adminoperation.notify.email is "true" (default "false"). The HTML body names the
	 * acting user, both IPs, the time, the org contact and the names. Any failure is logged as a
	 * warning and not thrown.
	 */
	private void sendAddPartnerOrgNotifyMail(User currentUser,long zoid,String orgName,String orgDispName,String ipAddress,String remoteIP)throws IAMException
	{
		try
		{
			if(!"true".equals(AccountsConfiguration.getConfiguration("enable.adminoperation.notify.email", "false")))
			{
				return;
			}
			String toAddress = (String) AccountsConfiguration.NOTIFY_EMAIL.getValue();
			String subject = "New partner partner ORG added in "+ Util.getIAMURL();
			Org org = Util.ORGAPI.getOrg(zoid);
			User user = Util.USERAPI.getUser(org.getOrgContact());
			String contactEmail = user!=null?user.getPrimaryEmail():"Org Contact Null";
			String message = "Hi,<br><br><b>"+currentUser.getPrimaryEmail()+"</b> has added an new partner ORG in "+Util.getIAMURL()+" from "+remoteIP+" via "+ipAddress+" on "+new Date()+".<br><br>";
			
			message+="Org Contact Email : <b>"+contactEmail+"</b>("+org.getOrgContact()+")";
			message+="<br>Org Name : <b>"+orgName+"</b>("+zoid+")";
			message+="<br> Org Display Name : <b>"+orgDispName+"</b>";
			message+="<br><br> Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is generated from Zoho Accounts.";
			SendMail.sendMAIL(Util.getAdminEmailId(), toAddress, subject, message);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
		}	
	}
	/**
	 * Checks without admitting the support-admin role.
	 */
	private void validateCurrentUserRoleForAPIAccess(long ZOID, String invokerMethod,boolean isPartnerAdminAllowed) throws IAMException
	{
		validateCurrentUserRoleForAPIAccess(ZOID, invokerMethod,isPartnerAdminAllowed, false);
	}
	/**
	 * Throws ACL01 unless one of these holds: the current user is an org admin of ZOID; partner
	 * admins are allowed and the user is a partner admin whose ZOID is the org's parent; the org
	 * has no contact (-1); or the user holds IAMAdmininistrator, plus IAMSupportAdmin when
	 * isSupportAdminCheckNeeded. The org is fetched at most once across the two middle checks.
	 */
	private void validateCurrentUserRoleForAPIAccess(long ZOID, String invokerMethod,boolean isPartnerAdminAllowed,boolean isSupportAdminCheckNeeded) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();
		if( currentUser == null || !(currentUser.isOrgAdmin() && currentUser.getZOID() == ZOID) )
		{
			boolean result = false;
			Org apiOrg = null;
			if(isPartnerAdminAllowed)
			{
				apiOrg = Util.ORGAPI.getOrg(ZOID);
				result = currentUser != null && currentUser.isPartnerAdmin() && (apiOrg.getParentZAID()==currentUser.getZOID())?true:false;
			}
			if(!result)
			{
				apiOrg = (isPartnerAdminAllowed)?apiOrg:Util.ORGAPI.getOrg(ZOID);
				if( apiOrg !=null && apiOrg.getOrgContact()==-1)
				{
					result = true;
				}
			}
			String roles = "IAMAdmininistrator";
			if(isSupportAdminCheckNeeded)
			{
				roles +=",IAMSupportAdmin";
			}
			if(!result && !Util.isUserinIAMRole(currentUser,roles.split(",")) )
			{
				LOGGER.log(Level.INFO,"ERROR - API Access Denied for current user role. InvokerMethod is {0}, RequestedZOID is {1}, currentUser is {2}", new Object[]{invokerMethod, ZOID, currentUser});
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}	
	}
	
	/**
	 * Collects service-org membership data used to find conflicts before a central-org conversion.
	 * A non-org user's own service orgs are loaded; null comes back when they have none. For an
	 * org user, who must be an org super admin (CORG102) in an org under the users threshold
	 * (CORG103), every member's service orgs are loaded, each service org once. zuidZoidCacheMap
	 * is passed to every loadMembersZOIDs call.
	 */
	public CentralOrgData getOrgConflictData(long zuid) throws IAMException
	{
		long start = System.currentTimeMillis();
		User user = Util.USERAPI.getUser(zuid);
		if(user == null) throw new IAMException(IAMException.IAMErrorCode.U101);
		CentralOrgData cod = new CentralOrgData(user.getZUID(), user.getZOID());
		Map<Long, Long> zuidZoidCacheMap = new HashMap<Long, Long>();
		if(!user.isOrgUser())
		{
			List<ServiceOrg> sorgs = ServiceOrgUtil.getUserServiceOrgs(zuid);
			if(sorgs == null) return null;
			LOGGER.log(Level.FINE, "{0} user part of {1} no of zsoids", new Object[]{zuid, sorgs.size()});
			LOGGER.log(Level.FINER, "All ServiceOrgs of an User. ZUID : {0}, ServiceOrgs : {1}", new Object[]{zuid, sorgs });
			for (ServiceOrg sorg : sorgs)
			{
				ServiceOrgData sod = new ServiceOrgData(sorg);
				cod.addServiceOrgData(CentralOrgUtil.loadMembersZOIDs(sod, zuidZoidCacheMap));
			}
		}
		else
		{
			long zoid = user.getZOID();
			if(!user.isOrgSuperAdmin())
			{
				LOGGER.log(Level.FINE, "Non Org SuperAdmin tries to convert Central Org. ZUID: {0}, Role : {1}", new Object[]{zuid, user.getUserRole()});
				throw new IAMException(IAMException.IAMErrorCode.CORG102);
			}
			long usersCount = Util.ORGAPI.getOrgUsersCount(zoid);
			if(usersCount > AccountsConfiguration.CENTRALORG_CONFLICT_FINDER_USERS_THRESHOLD.toIntValue())
			{
				LOGGER.log(Level.FINE, "Org has more no of users to find conflicts: {0}", usersCount);
				throw new IAMException(IAMException.IAMErrorCode.CORG103);
			}
		
			LOGGER.log(Level.FINE, "Gonna check conflict in user''s ServiceOrg for {0} users. ZOID : {1}", new Object[]{usersCount, zoid});
			List<Long> validatedZsoids = new ArrayList<Long>();
			Iterator<UserLite> orgUsers = Util.ORGAPI.getOrgUserLitesIterator(zoid);
			while (orgUsers.hasNext())
			{
				UserLite u = orgUsers.next();
				List<ServiceOrg> sorgs = ServiceOrgUtil.getUserServiceOrgs(u.getZuid());
				if(sorgs == null)
				{
					LOGGER.log(Level.FINE, "No ServiceOrgs found for User : {0}", u.getZuid());
					continue;
				}
				for (ServiceOrg sorg : sorgs)
				{
					// validatedZsoids removes service orgs shared by several members; list
					// contains is linear, so cost grows with the number of service orgs seen.
					if( validatedZsoids.contains(sorg.getZSOID()) ) continue;
					validatedZsoids.add(sorg.getZSOID());
					ServiceOrgData sod = new ServiceOrgData(sorg);
					cod.addServiceOrgData(CentralOrgUtil.loadMembersZOIDs(sod, zuidZoidCacheMap));
				}
			}
		}
		LOGGER.log(Level.FINE, "Total time taken to check conflicts : {0}ms. ZUID : {1}, ZOID : {2}", new Object[]{System.currentTimeMillis()-start, zuid, user.getZOID()});
		return cod;
	}
	
	/**
	 * Restricts direct app-account creation only for central-org users whose org policy marks a
	 * closed central org. There, a super admin is allowed. For others, the service name is
	 * replaced by the org type's service when one maps, and creation is allowed when that service
	 * is not supported in the central org. Denials are logged with the original service name.
	 */
	public boolean isAllowedToCreateAppAccount(long zuid, String serviceName, int orgType)throws IAMException{
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(zuid);
		String origServiceName = serviceName;
		if(user.isCentralOrgUser()){
			OrgPolicy op = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(user.getZOID());
			if( op != null && op.isClosedCentralOrg() ){
				boolean isAllowed = user.isOrgSuperAdmin();
				if( !isAllowed ){
					AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, true, false);
					if(sot != null){
						serviceName = sot.getServiceName();
					}
					boolean isSupportedService = CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), zuid, serviceName);
					if(!isSupportedService){
						isAllowed = true;
					}
				}
				if( !isAllowed ){
					LOGGER.log(Level.WARNING, "Not allowed to directly create AppAccount. ZOID : {0}, ZUID : {1}, Service Name : {2}, Org Type : {3}", new Object[]{user.getZOID(), user.getZUID(), origServiceName, orgType});
				}
				return isAllowed;
			}
		}
		return true;
	}
	/**
	 * Refuses with CORG104 when the admin is neither a central-org user nor an org super admin,
	 * then delegates to migrateToOrg.
	 */
	public boolean associateServiceOrgToOrg(int orgType,long zsoid,int orgAdminZuid)throws IAMException
	{
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(orgAdminZuid);
		if(!user.isCentralOrgUser()&&!user.isOrgSuperAdmin())
		{
			throw new IAMException(IAMException.IAMErrorCode.CORG104);
		}
		return IAMProxy._getIAMInstance().getServiceOrgAPI().migrateToOrg(orgType, zsoid, orgAdminZuid);
		
	}
	
	/**
	 * Returns the org IDs of invited-user rows matching the email and org type. Returns null when
	 * the email is invalid, nothing matches, or the read fails, which is logged.
	 */
	public List<Long> getEmailIDInvitedOrgs(String emailId, int org_type) throws IAMException{
		List<Long> orgIDs = new ArrayList<Long>();
		if(!Util.isValid(emailId)){
			return null;
		}
	    try {
	
    		Criteria invitedUserOrgcriteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID,Criteria.Comparator.EQUALS,emailId).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE,Criteria.Comparator.EQUALS,org_type);
    		AccountsInternalProto.InvitedUserDetails[] invitedUserDetails_orgtype = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(invitedUserOrgcriteria).build().GETS();
    		if(invitedUserDetails_orgtype!=null&& invitedUserDetails_orgtype.length>0) {
    			for (AccountsInternalProto.InvitedUserDetails invitedUserOrg: invitedUserDetails_orgtype) {
    				orgIDs .add(invitedUserOrg.getOrgId());
    			}
    			return orgIDs ;
	    		
	    	}
	    } catch (ResourceException e) {
	    	LOGGER.log(Level.WARNING, "Exception occured while getting the  user invited orgs"+emailId,e);
    		}
	    
	    return null;  
	}
	/**
	 * Adds an invited-user row with status -1, which createInvitedUserDetail stores as 1.
	 */
	public boolean addInvitedEmailId(String emailId, long orgId, int orgType)
			throws IAMException {
		return addInvitedUserDetail( orgType,  orgId,  emailId,  -1,  null);
		
	}

    /**
     * Deletes invited-user rows for this email and org across all org types; false for an invalid
     * email or a -1 org.
     */
    public boolean removeInviteEmailIdOrg(String emailId, long orgid) throws IAMException {
        boolean success = false;
        if (IAMUtil.isValidEmailId(emailId) && orgid != -1) {
            Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, Criteria.Comparator.EQUALS, emailId)
                    .and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Criteria.Comparator.EQUALS, Long.valueOf(orgid));
            AccountsInternal.InvitedUserDetailsURI deleteuri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
            success = RestProtoUtil.DELETE(deleteuri);
        }
        return success;
    }

    public boolean deleteInviteEmailIdOrg(String emailId, long orgid) throws IAMException
    {
        return removeInviteEmailIdOrg(emailId,orgid);
    }

    /**
     * Requires a valid email and an org type other than -1, and records the current time. Args are
     * stored only when valid. Example for the status rule below: 0 stays 0, while 5 and -1 become
     * 1.
     */
    public boolean createInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
    {
        boolean success = false;
        if (IAMUtil.isValidEmailId(emailId) && orgType != -1)
        {
            AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI();
            AccountsInternalProto.InvitedUserDetails.Builder invitedUsersB = AccountsInternalProto.InvitedUserDetails.newBuilder().setEmailId(emailId).setOrgId(String.valueOf(orgId)).setOrgType(orgType).setInvitationTime(System.currentTimeMillis());

            // Missing or out-of-range status falls back to 1
            invitedUsersB.setStatus((status == -1) || (status > 1) ? 1 : status);
            if(Util.isValid(argsData))
            {
                invitedUsersB.setArgsData(argsData);
            }

            RestProtoUtil.POST(uri, invitedUsersB.build());
            success = true;
        }
        return success;
    }

    public boolean addInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
    {
        return createInvitedUserDetail(orgType,orgId,emailId,status,argsData);
    }

    /**
     * Updates status and/or args of invited-user rows matched by email and org ID across org
     * types. Returns false when the email is invalid or when neither a status nor args is given; a
     * -1 status or null args are left out of the update.
     */
    public boolean updateInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
    {
        boolean success = false;
        if(!(IAMUtil.isValidEmailId(emailId) && (status != -1 || argsData != null)))
        {
            return success;
        }

        AccountsInternalProto.InvitedUserDetails.Builder invitedUsersB = AccountsInternalProto.InvitedUserDetails.newBuilder();
        if (status != -1) {
            invitedUsersB.setStatus(status);
        }
        if (argsData != null) {
            invitedUsersB.setArgsData(argsData);
        }

        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, emailId).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Long.valueOf(orgId));
        URI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
        RestProtoUtil.PUT(uri, invitedUsersB.build());
        success = true;
        return success;
    }

    /**
     * Reads the row for one org, type and email and converts it with toInvitation. An invalid
     * email or -1 org returns null.
     */
    public AccountsProto.Account.Invitation getInvitedUserDetails(int orgType, long orgId, String emailId) throws IAMException
    {
        if(!Util.isValid(emailId) ||  orgId == -1)
        {
            return null;
        }

        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Long.valueOf(orgId)).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, Integer.valueOf(orgType)).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, emailId);
        AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
        AccountsInternalProto.InvitedUserDetails invDetails = (AccountsInternalProto.InvitedUserDetails) RestProtoUtil.GET(uri);
        return ProtoToZliteUtil.toInvitation(invDetails);
    }

    public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException
    {
    	return _getInvitedUserDetails(orgType,orgId,emailIds);
    }

    public List<AccountsProto.Account.Invitation> fetchInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException
    {
    	return _getInvitedUserDetails(orgType,orgId,emailIds);
    }
	/**
	 * Reads rows for several emails in one IN query; null for an empty array or no rows.
	 */
	public List<AccountsProto.Account.Invitation> _getInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException
	{
		if(emailIds == null || emailIds.length < 1)
		{
			return null;
		}

		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Long.valueOf(orgId)).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, Integer.valueOf(orgType));
		criteria.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, Criteria.Comparator.IN, emailIds);

        AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
		AccountsInternalProto.InvitedUserDetails[] invDetails = (AccountsInternalProto.InvitedUserDetails[]) RestProtoUtil.getAllMessages(uri);
		if(invDetails == null){
			return null;
		}
		List<AccountsProto.Account.Invitation> invList = new ArrayList<>(invDetails.length);
		for(AccountsInternalProto.InvitedUserDetails invDet:invDetails)
		{
			invList.add(ProtoToZliteUtil.toInvitation(invDet));
		}
		return invList;
	}

    /**
     * -1 means any status.
     */
    public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType, long orgId) throws IAMException
    {
        return getInvitedUserDetails(orgType, orgId, -1);
    }

    public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId) throws IAMException
    {
        return getInvitedUserDetails(orgType, orgId, -1);
    }

    public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, int status) throws IAMException
    {
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Long.valueOf(orgId)).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, Integer.valueOf(orgType));

        // A status other than -1 narrows the org and type criteria to that status.
        if(status != -1) {
            criteria.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.STATUS, Integer.valueOf(status));
        }

        AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
        AccountsInternalProto.InvitedUserDetails[] invDetails = (AccountsInternalProto.InvitedUserDetails[]) RestProtoUtil.getAllMessages(uri);

        if(invDetails == null) {
            return null;
        }

        List<AccountsProto.Account.Invitation> invList = new ArrayList<>(invDetails.length);
        for(AccountsInternalProto.InvitedUserDetails invDet : invDetails)
        {
            invList.add(ProtoToZliteUtil.toInvitation(invDet));
        }
        return invList;
    }

    public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType, long orgId, int status) throws IAMException
    {
        return getInvitedUserDetails(orgType, orgId, status);
    }

    /**
     * Recreates placeholder user rows for app-account or service-org members whose user records
     * are gone. Members are matched among the given ZUIDs; unless skipIfMemberNotPresent is set,
     * any ZUID that is not a member throws A102. Users that still resolve through getUsers are
     * dropped. Each remaining ZUID gets a ZUID record and a user row named "Closed User" at status
     * 2, written in migration mode.
     */
    public boolean recoverDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent) throws IAMException {
        LOGGER.log(Level.INFO, "Gonna restore completely deleted users from DB when the deleted user present in AppAccount / ServiceOrg.");

        LOGGER.log(Level.INFO, "Gonna validate and add the users which are all deleted completely. " +
                "ORG TYPE ::: {0}, ZID ::: {1}, ZUIDS ::: {2}", new Object[]{orgType, zid, zuids != null ? Arrays.asList(zuids) : "~NULL~"});

        if(zuids == null || zuids.length == 0 || orgType == -1 || (AccountsConstants.OrgType.isAppAccountType(orgType) && serviceName == null)) {
            return false;
        }

        // App-account types put the rows in the account that owns the app account; other org types
        // put them in the CLOSED_ACCOUNT space.
        String zaid = AccountsConstants.OrgType.isAppAccountType(orgType) ? RestProtoUtil.getZAIDFromZAAID(zid) : AccountsConstants.CLOSED_ACCOUNT;

        List<Long> zuidList = new ArrayList<>(zuids.length);
        if(AccountsConstants.OrgType.isAppAccountType(orgType)) {
            Accounts.AccountMemberURI accMemUri = Accounts.getAccountMemberURI(zaid, Long.valueOf(zid), Integer.valueOf(orgType)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zuids)).build();

            AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.getAllMessages(accMemUri);
            if (accMembers != null) {
                for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMember : accMembers) {
                    long memberZuid = IAMUtil.getLong(accMember.getZid());
                    zuidList.add(memberZuid);
                }
            }
        } else {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            AccountsInternal.ServiceOrgMemberURI servOrgMemUri = AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(zid), Integer.valueOf(orgType)).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();

            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] serviceOrgMembers = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.getAllMessages(servOrgMemUri);
            if (serviceOrgMembers != null) {
                for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember serviceOrgMember : serviceOrgMembers) {
                    long memberZuid = IAMUtil.getLong(serviceOrgMember.getZuid());
                    zuidList.add(memberZuid);
                }
            }
        }

        // Example: three ZUIDs with two members found throws A102, unless skipping, in which case
        // only those two go on.
        if(!skipIfMemberNotPresent && zuids.length != zuidList.size())
        {
            throw new IAMException(IAMException.IAMErrorCode.A102);
        }

        if(zuidList.isEmpty()) {
            return true;
        }

        // Keep only members whose user record no longer exists
        List<User> users = IAMProxy._getIAMInstance().getUserAPI().getUsers(zuidList.toArray(new Long[zuidList.size()]));
        if(users != null) {
            for (User user : users) {
                long memberZuid = user.getZUID();
                zuidList.remove(Long.valueOf(memberZuid));
            }
        }

        if(!zuidList.isEmpty()) {
            for (Long zuid : zuidList) {
                // A failure for one ZUID is logged and the loop continues with the next.
                try {
                    String memberZuid = String.valueOf(zuid);
                    AgentResource.getZUIDURI(zaid, memberZuid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT(AgentResourceProto.ZAID.ZUID.newBuilder().setZuid(memberZuid).build());
                    URI uri = Accounts.getUserURI(zaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true");
                    uri.POST(AccountsProto.Account.User.newBuilder().setFirstName("Closed User").setZuid(memberZuid).setUserStatus(2).build());
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Error occurred while restoring user. User ZUID ::: " + zuid, ex);
                }
            }
            LOGGER.log(Level.INFO, "Successfully restored deleted users. Restored Users List ::: {0}", zuidList);
        }

        return true;
    }

    public boolean restoreDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent) throws IAMException {
        return recoverDeletedUsers(orgType, zid, serviceName, zuids, skipIfMemberNotPresent);
    }

    /**
     * True when at least one auth domain of the org matches both the SAML-enabled and
     * user-domain-excluded criteria.
     */
    public boolean hasUserDomainsforSAML(String zoid) throws IAMException {
        long count=0;
        try
        {
            count = Accounts.getAuthDomainURI(zoid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAML.IS_SAML_ENABLED, Boolean.valueOf(true)).and(Accounts.RESOURCE.USERDOMAIN.IS_EXCLUDED, Boolean.valueOf(true))).build().COUNT();
        }
        catch (ResourceException e)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e.getErrorMessage());
        }
        return count>0;
    }

    /**
     * Invites another org to merge into invitingZoid. It writes an invitation at status 3 keyed by
     * the invited ZOID as its email ID and carrying the invited contact's primary email in its
     * args. Equal or -1 IDs and a missing invited org throw O121. An existing row is updated with
     * PUT, otherwise a new one is posted; both requests carry X-Org-Merge and, when mailing,
     * send.mail.
     */
    public void inviteOrg(Long invitingZoid, Long inviteZoid, List<String> ccEmails, boolean sendMail,
                          String notifyUrl, String ipAddress, VOMap<Object> customData)
            throws IAMException {

        if(invitingZoid.longValue() == -1 || inviteZoid.longValue() == -1 || invitingZoid.longValue() == inviteZoid.longValue()) {
            throw new IAMException(IAMException.IAMErrorCode.O121);
        }

        Org inviteOrg = Util.ORGAPI.getOrg(inviteZoid.longValue());

        if(inviteOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.O121);
        }

        Long inviteZuid = inviteOrg.getOrgContact();

        User user = Util.USERAPI.getUser(inviteZuid.longValue());

        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }

        OrgInvitation invitation = Util.ORGAPI.getUserInvitation(invitingZoid.longValue(), String.valueOf(inviteZoid));

        // A notify URL that is missing or not http/https is replaced by the IAM URL.
        if (!Util.isValid(notifyUrl) || (Util.isValid(notifyUrl) && !notifyUrl.startsWith("http://") && !notifyUrl.startsWith("https://"))) {
            notifyUrl = Util.getIAMURL();
        }

        JSONObject argsJson = new JSONObject();
        try {
            if (ccEmails != null) {
                StringBuilder data = new StringBuilder();
                for (String d : ccEmails) {
                    if (data.length() > 0) {
                        data.append(",");
                    }
                    data = data.append(d);
                }
                argsJson.put("Cc", data.toString());
            }

            argsJson.put(AccountsConstants.DigestParams.IS_ORG_MERGE.dbValue(), "true");

            argsJson.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), user.getPrimaryEmail());

            JSONObject customDataJson = null;
            // An error while copying custom data is logged as a warning and the invitation
            // continues.
            if (customData != null) {
                try {
                    Set<String> keys = customData.keySet();
                    customDataJson = new JSONObject();
                    for (String key : keys) {
                        customDataJson.put(key, (Object) customData.get(key));
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Invalid param map", e);
                }
            }
            if (customDataJson != null && customDataJson.length() > 0) {
                argsJson.put("customdata", customData.toString());
            }

            AccountsProto.Account.Invitation.Builder invBuilder = AccountsProto.Account.Invitation.newBuilder().setInviteStatus(3).setSendMail(sendMail);

            if (argsJson != null) {
                invBuilder.setArgsData(argsJson.toString());
            }
            if (ipAddress != null) {
                invBuilder.setIpAddress(ipAddress);
            }
            if (Util.isValid(notifyUrl)) {
                invBuilder.setFromUrl(notifyUrl);
            }


            if (invitation == null) {
                invBuilder.setEmailId(String.valueOf(inviteZoid));

                URI invitationUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(invitingZoid.longValue()));

                if(sendMail) {
                    invitationUri = invitationUri.addAttribute("send.mail", "true");
                }
                invitationUri = invitationUri.addAttribute("X-Org-Merge", "true");

                RestProtoUtil.POST(invitationUri, invBuilder.build());
            } else {
                URI invitationUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(invitingZoid.longValue()), String.valueOf(inviteZoid));

                if(sendMail) {
                    invitationUri = invitationUri.addAttribute("send.mail", "true");
                }
                invitationUri = invitationUri.addAttribute("X-Org-Merge", "true");

                RestProtoUtil.PUT(invitationUri, invBuilder.build());
            }
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "JSONException while inviting org " + inviteZoid, e);
        }
    }

    /**
     * Lists invitations at status 3, the status inviteOrg writes; null when there are none.
     */
    public List<AccountsProto.Account.Invitation> getAllOrgMergeInvitations(Long ZOID) throws IAMException {
        if (!Util.isValid(ZOID)) {
            throw new IAMException(IAMException.IAMErrorCode.O121);
        }
        Accounts.InvitationURI uri = Accounts.getInvitationURI(ZOID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(3))).build();
        AccountsProto.Account.Invitation[] invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(uri);
        if(invitations == null){
            return null;
        }
        List<AccountsProto.Account.Invitation> invList = new ArrayList<>(invitations.length);
        for(AccountsProto.Account.Invitation invitation : invitations)
        {
            invList.add(invitation);
        }
        return invList;
    }

    public List<VOMap<Object>> getUsersMigratedInOrgMerge(Long invitingZoid) throws IAMException {
        throw new UnsupportedOperationException("Database operation is not supported for this api");
    }

    public Iterator<OrgInvitation> getOrgInvitationIterator(long zoid) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<OrgInvitation> getOrgInvitationIterator(long zoid, int inviteStatus) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    /**
     * Defaults to invite status 0.
     */
    public Collection<OrgInvitation> getOrgInvitations(long zoid, int start, int limit) throws IAMException {
        return Util.ORGAPI.getOrgInvitations(zoid, 0, start, limit);
    }

    /**
     * -1 selects statuses 0, 1, 2 and 3. start and limit follow the iterator-threshold rule, and
     * an empty page returns null.
     */
    @Override
    public Collection<OrgInvitation> getOrgInvitations(long zoid, int inviteStatus, int start, int limit) throws IAMException {
        try {
            if (zoid == -1) {
                return null;
            }
            if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }

            Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(zoid));

            if (inviteStatus != -1) {
                Criteria statusCri = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(inviteStatus));
                inviteUri = inviteUri.getQueryString().setCriteria(statusCri).build();
            } else {
                Criteria cri = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(1))
                        .or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(3)))
                        .or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(0)))
                        .or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(2)));
                inviteUri = inviteUri.getQueryString().setCriteria(cri).build();
            }
            AccountsProto.Account.Invitation[] invites = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(inviteUri, start, limit);
            if (invites != null && invites.length > 0) {
                Collection<OrgInvitation> orgInvites = new ArrayList<>(invites.length);
                for (AccountsProto.Account.Invitation invite : invites) {
                    OrgInvitation oi = ProtoToZliteUtil._toOrgInvitation(zoid + "", invite);
                    orgInvites.add(oi);
                }
                return orgInvites;
            } else {
                return null;
            }
        } catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }

	/**
	 * Looks invitations up for a list of emails and converts them with the ZAID resolved from the
	 * ZOID. Returns null when that ZAID is empty or nothing matched.
	 */
	public Collection<OrgInvitation> _getOrgInvitations(long zoid, String[] emailIds) throws IAMException
	{
		try {
			if(zoid == -1) {
				return null;
			}
			Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(zoid).getQueryString().setCriteria(
					new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[])emailIds)
					).build();
			AccountsProto.Account.Invitation[] invites = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(inviteUri);

			String zaid = RestProtoUtil.getZAIDFromZOID(zoid);

			if(zaid == null || zaid.isEmpty()) {
				return null;
			}

			if (invites != null && invites.length > 0) {
				List<OrgInvitation> orgInvites = new ArrayList<OrgInvitation>(invites.length);
				for(AccountsProto.Account.Invitation invite: invites) 
				{
					OrgInvitation u = ProtoToZliteUtil._toOrgInvitation(zaid, invite);
					orgInvites.add(u);
				}
				return orgInvites;
			}
		} catch (Exception ex) {
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		return null;
	}

	/**
	 * Sets one time zone on org users at status 1 or 0 whose zone differs, in a single criteria
	 * PUT with profile_data_sync_disable set. Requires the role check and an org whose status is
	 * not 0.
	 */
	public boolean updateTimeZoneForAllOrgUsers(long ZOID, String timeZone)throws IAMException
	{
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, false, null))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Org org = Util.ORGAPI.getOrg(ZOID);
		if(org == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		} 
		else if (org.getOrgStatus() == 0) 
		{
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}

		// TimeZone.getTimeZone returns GMT for an ID it does not know, so a mismatch means
		// invalid; "Mars/Base" yields "GMT". By default this is only logged and the value is still
		// written.
		if(!TimeZone.getTimeZone(timeZone).getID().equals(timeZone))
		{
			if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("invalid.timezone.throw.exception", "false")))
			{
				throw new IAMException(IAMException.IAMErrorCode.U165);
			}
			LOGGER.log(Level.WARNING,"Invalid Timezone value : {0} provided for org zoid : {1}",new Object[]{timeZone, ZOID});
		}

		Criteria criteria = new Criteria(Accounts.RESOURCE.USER.TIMEZONE,Criteria.Comparator.NOT_EQUALS,timeZone).and(
				new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(1)).or(
						Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(0)));

		var userBuilder = AccountsProto.Account.User.newBuilder().setTimezone(timeZone).build();
		RestProtoUtil.PUT(Accounts.getUserURI(String.valueOf(ZOID)).addAttribute(
				"profile_data_sync_disable", String.valueOf(true)).getQueryString().setCriteria(criteria).build(),
				userBuilder);
		return true;
	}

	/**
	 * Sets or deletes one named policy on an enabled org: a valid value is written and a blank one
	 * deletes the row.
	 */
	public boolean updateOrgPolicy(String zoid, String policyKey, String policyValue) throws IAMException
	{
		if(!IAMUtil.isValidZid(zoid))
		{
			return false;
		}
		long ZOID = IAMUtil.getLong(zoid);
		Accounts.AccountURI auri = Accounts.getAccountURI(zoid);

		var acc = (AccountsProto.Account) RestProtoUtil.GET(auri);

		if (acc == null || !acc.getIsEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		// Unknown keys throw O130, and a value rejected by the policy's own matcher throws O133.
		OrgPolicy.Policy policy = OrgPolicy.Policy.getPolicy(policyKey);
		if(policy == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O130);
		}
		String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);

		try {
			Accounts.PolicyURI puri = Accounts.getPolicyURI(zaid, policy.getName());
			if(IAMUtil.isValid(policyValue))
			{
				if(!policy.matches(policyValue)) {
					throw new IAMException(IAMException.IAMErrorCode.O133);
				}
				if(OrgPolicy.Policy.ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS == policy)
				{
					// Domain restriction for invites is refused with false when the org's domain
					// list comes back null.
					List<OrgDomain> orgDomain =Util.ORGAPI.getAllOrgDomain(ZOID);
					if(orgDomain==null){
						return false;
					}
				}
				if(OrgPolicy.Policy.MAX_USERS == policy)
				{
					// A lower maximum is ignored, and an increase beyond max.org.users.update
					// (default 2000) throws O129. Example: current 100 and new 50 returns true
					// with no write; new 2200 is an increase of 2100 and throws.
					long count = Util.getLong(policyValue);
					OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(ZOID);
					long maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
					if(count < maxAllowedUsers)
					{
						return true;
					}
					if(count - maxAllowedUsers > Util.getLong(AccountsConfiguration.getConfiguration("max.org.users.update", "2000")))
					{
						throw new IAMException(IAMException.IAMErrorCode.O129);
					}
				}
				/// Add Policy
				RestProtoUtil.POSTonPUT(puri, AccountsProto.Account.Policy.newBuilder().setPolicyKey(policy.getName()).setPolicyValue(policyValue).build());
				// As in the map version, TFA is mirrored into the default auth domain's MFA
				// policy, which is created if missing.
				if(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG == policy)
				{
					var authDomain = Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
					if(authDomain == null)
					{
						Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", String.valueOf(true)).POST(AccountsProto.Account.AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).build());
					}
					RestProtoUtil.POSTonPUT(Accounts.getMFAPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", String.valueOf(true)),
							AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder().setEnable(Boolean.parseBoolean(policyValue) == true ? 1 : 0).build());
				}
			}
			else
			{
				/// Delete Policy
				RestProtoUtil.DELETE(puri);
			}
		} catch (Exception ex) {
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		return true;
	}

	@Override
	public boolean updateOrgPolicy(long zoid, String policyKey, String policyValue) throws IAMException
	{		
		return updateOrgPolicy(String.valueOf(zoid), policyKey, policyValue);
	}

	/**
	 * Removes a user from an org after checks: any verified org domain blocks it with O131 unless
	 * forced, and every app account of the user must be in the org's auto-provision list (else
	 * O132). It then calls removeUserFromOrg.
	 */
	public void dissociateUserFromOrg(long zoid, long zuid, boolean forceDissociate) throws IAMException
	{
		if(zoid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.O111);
		}
		List<OrgDomain> domains = Util.ORGAPI.getAllOrgDomain(zoid);
		if(domains != null)
		{
			for(OrgDomain domain: domains)
			{
				if(domain.isVerified())
				{
					if (!forceDissociate) {
						throw new IAMException(IAMException.IAMErrorCode.O131);
					}
				}
			}
		}
		try
		{
			List<AccountsProto.Account.AppAccount> apps = Util.appAccountAPI.getAppAccounts(zuid);
			AccountsProto.Account.AccountConfiguration config = Accounts.getAccountConfigurationURI(zoid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
			ArrayList<String> zaaids = new ArrayList<String>();
			if(config!=null)
			{
				// The config value is comma-separated entries whose part before "--" is a ZAAID;
				// "11--a,22--b" gives [11, 22].
				String[] confs = config.getConfigValue().split(",");
				for(String conf:confs){
					String z = conf.split("--")[0];
					zaaids.add(z);
				}
			}
			// Only auto-provisioned app accounts may remain when leaving the org
			for(AccountsProto.Account.AppAccount app: apps)
			{
				if(!zaaids.contains(app.getZaaid()))
				{
					throw new IAMException(IAMException.IAMErrorCode.O132);
				}
			}
		}
		catch(ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		removeUserFromOrg(zuid, zoid);
	}

	public AccountsProto.Account.Logo getOrgAccountLogo(String zaid) throws IAMException {
		return (AccountsProto.Account.Logo) RestProtoUtil.GET(Accounts.getLogoURI(zaid));
	}

	/**
	 * True when the domain was added and read back.
	 */
	@Override
	public boolean addOrgDomain(long ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException {
		return addOrgDomain(String.valueOf(ZOID), orgDomain, isPrimary, isRegisteredByZoho, (long)-1) != null;
	}

	@Override
	public OrgDomain addOrgDomain(String ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho)
			throws IAMException 
	{
		return addOrgDomain(ZOID, orgDomain, isPrimary, isRegisteredByZoho, (long)-1);
	}

	/**
	 * Verifies a domain by the chosen method: 0 checks the HTML file, 2 the TXT record and 1 the
	 * CNAME record. Any other type checks nothing and returns false. An HTML error throws A102,
	 * while TXT and CNAME errors throw Z101; an unknown domain throws O134.
	 */
	public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy,long expiryDate) throws IAMException
	{
		OrgDomain domain = Util.ORGAPI.getOrgDomain(orgDomain);
		if(domain == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O134);
		}
		Accounts.DomainURI domainUri = Accounts.getDomainURI(Long.valueOf(domain.getZOID()), domain.getDomainName());

		boolean isVerified = false;
		switch (verificationType) {
		case 0:
			try {
				isVerified = IAMUtil.verifyDomainUsingHTML(domain.getDomainHTMLVerificationURL(),domain.getVerCode());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while verifying domain by html: {" + domain.getDomainName() + "} ",e);
				throw new IAMException(IAMException.IAMErrorCode.A102);
			}
			break;
		case 2:
			try {
				isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingTXTRecord(domain.getDomainName(), domain.getDomainTXTRecord());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while verifying domain by txt: {" + domain.getDomainName() + "} ", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			break;
		case 1:
			try {
				isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingCNAMERecord(domain.getDomainCNAME()+"."+domain.getDomainName(), IAMUtil.getDomainCNAMEDestination());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while verifying domain by cname: {" + domain.getDomainName() + "} ",e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			break;
		default:
			break;
		}
		// Only a passed check writes. The row records the verifier and the method, and the expiry
		// is set only when positive.
		if (isVerified) {
			AccountsProto.Account.Domain.Builder builder = AccountsProto.Account.Domain.newBuilder().setIsVerified(true).setVerifiedBy(verifiedBy).setVerificationMode(verificationType);
			if (expiryDate > 0) {
				builder.setExpiryDate(expiryDate);
			}
			RestProtoUtil.PUT(domainUri,builder.build());
			return true;
		}
		return false;
	}

	@Override
	public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy) throws IAMException
	{
		return verifyOrgDomain(orgDomain, verificationType, verifiedBy, -1);
	}

	public PartnerAccount getOrgPartnerAccount(String domainNameOrPartnerID) {
		return PartnerAccountUtil.getPartnerAccount(domainNameOrPartnerID);
	}
	
	/**
	 * True when the upsert returned an ID.
	 */
	@Override
	public boolean upsertDesignation(String zaid, AccountsProto.Account.Designations designation) throws IAMException {
		return upsertOrgDesignation(zaid, designation) != null;
	}

	/**
	 * A non-empty designation ID updates that designation with PUT; an empty one creates it with
	 * POST. The resource instance is returned as the ID, and null is returned for a null
	 * designation.
	 */
	public String upsertOrgDesignation(String zaid, AccountsProto.Account.Designations designation) throws IAMException {
		try {
			String designationId = null;
			if(designation == null) {
				return null;
			}
			if(!designation.getDesignationId().isEmpty()) {
				designationId = Accounts.getDesignationsURI(zaid, designation.getDesignationId()).PUT(designation).getResourceInstance();
			} else {
				designationId = Accounts.getDesignationsURI(zaid).POST(designation).getResourceInstance();				
			}
			return designationId;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while upsertDesignation : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	/**
	 * Lists designations ordered by display name in the requested direction, paged under the
	 * iterator threshold; an invalid ZAID returns null.
	 */
	public AccountsProto.Account.Designations[] getAllDesignation(String zaid, int start, int limit, boolean isAsc) throws IAMException
	{
		try {
			if(!Util.isValid(zaid)) {
				return null;
			}
			if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.DesignationsURI uri = Accounts.getDesignationsURI(zaid);
			uri.getQueryString().setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(),isAsc).setLimit(start, limit);
			return uri.GETS();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getDesignations : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	/**
	 * Store errors are rethrown with their own error code and message.
	 */
	public boolean deleteDesignation(String zaid, String desigId) throws IAMException
	{
		try {
			return Accounts.getDesignationsURI(zaid,desigId).DELETE();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while deleteDesignation : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	public AccountsProto.Account.Designations getDesignationById(String zaid, String designationId) throws IAMException
	{
		try {
			if(!Util.isValid(designationId)) {
				return null;
			}
			return Accounts.getDesignationsURI(zaid,designationId).GET();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getDesignations : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	/**
	 * Finds a designation by exact display name with a single GET.
	 */
	public AccountsProto.Account.Designations getDesignationByName(String zaid, String designationName) throws IAMException
	{
		try {
			if(!Util.isValid(designationName)) {
				return null;
			}
			Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
			duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, Criteria.Comparator.EQUALS,designationName));
			return duri.GET();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getDesignations : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	/**
	 * Fetches designations by ID in one IN query ordered by display name. An invalid ZAID throws
	 * O102; an empty list or one above the iterator threshold throws U122.
	 */
	public AccountsProto.Account.Designations[] getDesignationsByIds(String zaid, String[] designationIds) throws IAMException
	{
		try {
			if(!Util.isValid(zaid)) {
				throw new IAMException(IAMException.IAMErrorCode.O102);
			}
			if(designationIds == null) {
				return null;
			}
			if(designationIds.length < 1 || designationIds.length > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
			duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DESIGNATION_ID, Criteria.Comparator.IN, (Object[])designationIds)).setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(), true);
			return duri.GETS();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getDesignations : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	/**
	 * Same as by IDs, matching display names instead.
	 */
	public AccountsProto.Account.Designations[] getDesignationsByNames(String zaid, String[] designationNames) throws IAMException
	{
		try {
			if(!Util.isValid(zaid)) {
				throw new IAMException(IAMException.IAMErrorCode.O102);
			}
			if(designationNames == null) {
				return null;
			}
			if(designationNames.length < 1 || designationNames.length > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
			duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, Criteria.Comparator.IN, (Object[])designationNames)).setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(), true);
			return duri.GETS();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getDesignations : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}
	
	/**
	 * Builds device details from the managed-device row and its user rows. When no users are
	 * listed, a single ORG entry for the resolved ID is added. Store and other errors are logged
	 * at SEVERE and give null; invalid input also gives null.
	 */
	public ManagedDeviceDetails getManagedDeviceDetails(String zid, String mdmToken, boolean isZAAID)
			throws IAMException {
		if(Util.isValid(zid)&&Util.isValid(mdmToken)) {
			try {
				String zoid=RestProtoUtil.getZAIDFromZAAID(zid);
				var managedDevice = (AccountsProto.Account.ManagedDevice) (Object) Accounts.getManagedDeviceURI(zoid, mdmToken).addSubResource(Accounts.RESOURCE.MANAGEDDEVICEUSERS.table()).GET();
				if(managedDevice==null) {
					return null;
				}
				ManagedDeviceDetails deviceDetails = new ManagedDeviceDetails(managedDevice.getApiToken(), managedDevice.getTokenSalt(), managedDevice.getStatus(), managedDevice.getRestrictedType(), zid);
				List<ManagedDeviceDetailsUsers> users=new ArrayList<ManagedDeviceDetailsUsers>();
				if(managedDevice.getManagedDeviceUsersList()!=null && !managedDevice.getManagedDeviceUsersList().isEmpty()) {
					for(var u: managedDevice.getManagedDeviceUsersList())
					{
						ManagedDeviceDetailsUsers user=new ManagedDeviceDetailsUsers(u.getZid(), ManagedDeviceDetailsUsers.ManagedDevicesZIDType.getZIDType(u.getZidType()));
						users.add(user);
					}
				} else {
					// No explicit users: the device applies to the whole org
					ManagedDeviceDetailsUsers user=new ManagedDeviceDetailsUsers(zoid, ManagedDeviceDetailsUsers.ManagedDevicesZIDType.ORG);
					users.add(user);
				}
				deviceDetails.setDeviceUsers(users);
				return deviceDetails;
			} catch(IAMException e) {
				throw e;
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting managed Device : ZOID -- {0} mdmToken -- {1}", new Object[] {zid,mdmToken});
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while getting managed Device : ZOID -- {0} mdmToken -- {1}", new Object[] {zid,mdmToken});
			}
		}
		return null;
	}

	/**
	 * Parses the auto-provision config into ZAAIDs, taking the part before "--" of each
	 * comma-separated entry; null when the config is missing or blank.
	 */
	public List<String> getAutoProvisionedAppAccountList(String zaid) throws IAMException {
		var config=AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID;
		var configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, config.getConfigName()));

		if(configuration == null || !Util.isValid(configuration.getConfigValue())) {
			return null;
		}
		String[] apps = configuration.getConfigValue().split(",");
		List<String> result = new ArrayList<String>();
		for(String app: apps) {
			var zaaid = app.split("--")[0];
			result.add(zaaid);
		}
		return result;
	}

	/**
	 * Only clearing is supported: true throws O137, and false resets both the registration and
	 * verified flags on the row. Invalid input returns false.
	 */
	public boolean changeDomainRegisteredByZoho(String zoid, String orgDomain, boolean isRegisteredByZoho)
			throws IAMException {
		if(Util.isValid(zoid) && IAMUtil.isValidDomainName(orgDomain)) {
			if (isRegisteredByZoho) {
				throw new IAMException(IAMException.IAMErrorCode.O137);
			}
			RestProtoUtil.PUT(Accounts.getDomainURI(zoid, orgDomain), AccountsProto.Account.Domain.newBuilder().setIsRegisteredByZoho(0).setIsVerified(false).build());
			return true;
		}
		return false;
	}
}
