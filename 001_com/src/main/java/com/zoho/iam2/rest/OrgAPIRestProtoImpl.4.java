package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.IPUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgIPRange;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.Criteria;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName()); //NO I18N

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
            // A user whose ZOID differs from the given one is rejected here, so one org cannot
            // detach another org's member.
            if (u.getZOID() != ZOID) {
                throw new IAMException(IAMErrorCode.O111, "The User is not part of the organization");
            }
            Org exOrg = Util.ORGAPI.getOrg(u.getZOID());
            // The org contact cannot be removed (O112); that role has to move to someone else
            // first.
            if (exOrg != null && exOrg.getOrgContact() == ZUID) {
                throw new IAMException(IAMErrorCode.O112);
            }
            String zaid = String.valueOf(ZOID);
            String zuid = String.valueOf(ZUID);
            // The user is read with all sub-resources before the DELETE below. This copy is the
            // only source for rebuilding the user in the new personal account.
            AccountsProto.Account.User usr = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(zaid, zuid));
            if (usr != null) {
                // Migration mode is set on both the DELETE and the POST that follows. The user
                // record moves from the org account to a new personal account rather than being
                // dropped.
                if (RestProtoUtil.DELETE(Accounts.getUserURI(RestProtoUtil.getZAIDFromZOID(ZOID), zuid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"))) { //NO I18N
                    // Org-users photo visibility has no meaning outside the org, so it becomes
                    // NONE on the migrated copy.
                    if (usr.hasUserPhoto() && usr.getUserPhoto().getViewPermission() == PhotoUtil.Permission.ORG_USERS.value) {
                        usr = usr.toBuilder().setUserPhoto(usr.getUserPhoto().toBuilder().setViewPermission(PhotoUtil.Permission.NONE.value).build()).build();
                    }
                    // The new account is enabled, of personal type, and named after the user's
                    // first name. The removed user is its only member.
                    AccountsProto.Account.Builder aB = AccountsProto.Account.newBuilder().setAccountName(usr.getFirstName()).setIsEnabled(true).addUser(usr).setAccountType(AccountsConstants.AccountType.PERSONAL.toString());
                    URI newAccountURI = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), aB.build()); //NO I18N
                    String newZaid;
                    // Failures of these notifications are logged at FINE only and never undo or
                    // fail the migration.
                    try
                    {
                        AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
                        RedisMessageInterface.notifyUserTicketClear(zuid);
                    }catch(Exception ex)
                    {
                        LOGGER.log(Level.FINE, null, ex);
                    }
                    // The new account's id is read from the URI the POST returned, and the user's
                    // system properties are written under that account.
                    newZaid = newAccountURI.getResourceInstance();
                    AccountsProto.Account.User.UserSystemProperties userSysProps = AccountsProto.Account.User.UserSystemProperties.newBuilder().setMailboxExist(false).build();
                    Accounts.getUserSystemPropertiesURI(newZaid, ZUID).POSTONPUT(userSysProps);
                }
            }
            // This runs even when no user copy was found or the DELETE returned false.
            // Notification failures are swallowed here too.
            try {
                AccountsSetup.getInstance().notifyLanguageChange(String.valueOf(ZUID), "");
                RedisMessageInterface.notifyUserTicketClear(String.valueOf(ZUID));
                
                RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
                builder.setCreatedtime(System.currentTimeMillis());
                builder.setHandler("com.zoho.accounts.messaging.RedisMessageHandler"); //NO I18N
                builder.setMethod("handleRemoveUserFromOrg"); //NO I18N
                builder.setSource(IAMProxy.getServiceName());
                // The removal is broadcast to all destinations with both ZUID and OLD_ZOID,
                // because the user no longer has that ZOID.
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
        // A missing or disabled account fails with O101, while a ZOID of -1 or a null policy map
        // returns false.
        if (acc != null && acc.getIsEnabled()) {
            Map<String, Object> map = orgPolicy.getData();
            String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
            if (map != null) {
                try {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        // The ZOID entry only identifies the org and is never stored as a policy.
                        if ("ZOID".equalsIgnoreCase(entry.getKey())) {
                            continue;
                        }
                        Accounts.PolicyURI puri = Accounts.getPolicyURI(zaid, entry.getKey());
                        // A valid value is upserted and an invalid one deletes the stored policy.
                        // Writes are not rolled back if a later entry fails.
                        if (IAMUtil.isValid(entry.getValue())) {
                            RestProtoUtil.POSTonPUT(puri, AccountsProto.Account.Policy.newBuilder().setPolicyKey(entry.getKey()).setPolicyValue(entry.getValue().toString()).build());
                        } else {
                            RestProtoUtil.DELETE(puri);
                        }
                    }
                    // The TFA preference is also mirrored into the MFA policy of the default auth
                    // domain. That domain is created first when absent, since the MFA policy lives
                    // under it.
                    if (map.containsKey(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName())) {
                        AccountsProto.Account.AuthDomain authDomain = Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET(); //NO I18N
                        if (authDomain == null) {
                            Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true").POST(AccountsProto.Account.AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).build()); //NO I18N
                        }
                        // Boolean.parseBoolean gives true only for "true" in any case, so any
                        // other value stores 0.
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
        return false;
    }

    public Map<String, String> getOrgPolicyMap(long ZOID) throws Exception {
        String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
        // Returns null, not an empty map, when the account has no policies.
        AccountsProto.Account.Policy[] policies = (AccountsProto.Account.Policy[]) RestProtoUtil.GETS(Accounts.getPolicyURI(zaid));
        if (policies != null) {
            Map<String, String> map = new HashMap<>(policies.length);
            for (AccountsProto.Account.Policy policy : policies) {
                if (policy.getPolicyKey().equals(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName())) {
                    // For the TFA key, the MFA policy's enable flag wins over the stored policy
                    // value: 1 maps to "true", anything else to "false". The stored value is used
                    // only when there is no MFA policy.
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
        // A disabled account yields an empty OrgPolicy, while a missing account yields null.
        if (acc.getIsEnabled()) {
            AccountsProto.Account.Policy[] ps = (AccountsProto.Account.Policy[]) RestProtoUtil.GETS(Accounts.getPolicyURI(zaid));
            op = ProtoToZliteUtil.toOrgPolicy(zaid, ps);
        }
        return op == null ? new OrgPolicy() : op;
    }

    @Override
    public OrgDomain getPrimaryOrgDomain(long ZOID) throws IAMException {
        try {
            // Only the domain flagged primary (IS_PRIMARY = 1) is fetched. Null means the org has
            // none.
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

    @Override
    public boolean isAdminUser(long adminZUID, long userZUID) throws IAMException {
        User admin = Util.USERAPI.getUser(adminZUID);
        User user = Util.USERAPI.getUser(userZUID);
        // A ZOID of -1 means the user belongs to no org, so neither side can then be an admin of
        // the other.
        if (admin == null || user == null || admin.getZOID() == -1 || user.getZOID() == -1) {
            return false;
        }

        if (admin.getZOID() != user.getZOID()) {
            return false;
        }

        // Only role values 1 and 2 count as admin.
        if (admin.getUserRole() != 2 && admin.getUserRole() != 1) {
            return false;
        }
        return true;
    }

    public boolean isUserInDomain(long ZUID, String domainName) throws IAMException {

        return IAMUtil.isUserInDomain(String.valueOf(ZUID), domainName);
    }

    public boolean addAllowedIP(long ZOID, String ipAddress) throws IAMException {
        // The overloads without a role pass -1, and the single-IP ones pass a null end address.
        return addAllowedIPRange(ZOID, -1, ipAddress, null);
    }

    public boolean addAllowedIPRange(long ZOID, String fromIpRange, String toIpRange) throws IAMException {
        return addAllowedIPRange(ZOID, -1, fromIpRange, toIpRange);
    }

    public boolean addAllowedIP(long ZOID, int roleId, String ipAddress) throws IAMException {
        return addAllowedIPRange(ZOID, roleId, ipAddress, null);
    }

    public boolean addAllowedIPRange(long ZOID, int roleId, String fromIpRange, String toIpRange) throws IAMException {
        validateCurrentUserRoleForAPIAccess(ZOID, "addAllowedIPRange", false);
        String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
        if (acc != null && acc.getIsEnabled()) {
            // The role id maps to an auth domain name. An unmapped role returns false without
            // writing anything.
            String userRole = ProtoConverterUtil.getUserRole(roleId);
            if (userRole != null) {
                long fromIpRangeInLong = IPUtil.IP_LONG(fromIpRange);
                // -1 marks "no end address", which stores a single IP instead of a range.
                long toIpRangeInLong = Util.isValid(toIpRange) ? IPUtil.IP_LONG(toIpRange) : -1;
                if (toIpRangeInLong != -1 && fromIpRangeInLong > toIpRangeInLong) {
                    throw new IAMException(IAMErrorCode.IP102, "Invalid start range IP");
                }
                // The IP goes through IP_LONG and back to a string, so the stored form matches for
                // any accepted input spelling of the same address.
                fromIpRange = IPUtil.IP_STRING(fromIpRangeInLong);
                AccountsProto.Account.AuthDomain.AuthorizedIp.Builder aipBuilder = AccountsProto.Account.AuthDomain.AuthorizedIp.newBuilder().setFromIp(fromIpRange);
                if (toIpRangeInLong != -1) {
                    toIpRange = IPUtil.IP_STRING(toIpRangeInLong);
                    aipBuilder.setToIp(toIpRange);
                }
                AccountsProto.Account.AuthDomain ad = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, userRole));
                // An existing domain for the role gets one more authorized IP. Otherwise the
                // domain is created holding this IP.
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

    @Override
    public List<OrgIPRange> getAllowedIPsForOrg(long ZOID) throws IAMException {
        try {
            Org org = Util.ORGAPI.getOrg(ZOID);
            // Only orgs with status 1 report allowed IPs; any other status returns null.
            if (org == null || org.getOrgStatus() != 1) {
                return null;
            }
            String zoidStr = String.valueOf(ZOID);
            URI uri = Accounts.getAuthDomainURI(Long.valueOf(ZOID)).addSubResource(Accounts.RESOURCE.AUTHORIZEDIP.table());
            // Only auth domains whose names are in AccountsConstants.AuthDomain are read.
            uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME, Criteria.Comparator.IN, AccountsConstants.AuthDomain.names()));
            AccountsProto.Account.AuthDomain[] ads = (AccountsProto.Account.AuthDomain[]) RestProtoUtil.GETS(uri);
            ArrayList<OrgIPRange> ipList = null;
            if (ads != null && ads.length > 0) {
                ipList = new ArrayList<>(ads.length);
                for (AccountsProto.Account.AuthDomain ad : ads) {
                    ipList.add(ProtoToZliteUtil.toOrgIPRange(zoidStr, ad.getDomainName(), ad.getAuthorizedIpList()));
                }
            }
            // With no matching auth domains, one entry with null role data is returned, so callers
            // get a non-empty list.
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

    @Override
    public List<IPRange> getAllowedIPsForOrgRole(long ZOID, int roleId) throws IAMException {
        List<OrgIPRange> orgIPRanges = Util.ORGAPI.getAllowedIPsForOrg(ZOID);
        ArrayList<IPRange> ipRange = null;
        if (orgIPRanges != null) {
            for (OrgIPRange range : orgIPRanges) {
                // A range is kept if its role equals roleId. When a specific role is asked for,
                // org-wide ranges (role -1) are kept as well. Example: roleId 3 keeps ranges of
                // role 3 and role -1.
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
        // Null when no kept range has any IPs, not an empty list.
        return ipRange;
    }

    public boolean addPasswordPolicy(String ZOID, PasswordPolicy pp) throws IAMException {
        if(!IAMUtil.isValidZid(ZOID)){
            return false;
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
        if (acc != null && acc.getIsEnabled()) {
            // When this setting is on, the lengths are clamped to the defaults, and the clamped
            // values are written back into the caller's PasswordPolicy object.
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
            // The minimum age is capped by the configured maximum (2592000000 by default). This
            // check runs before the expiry check.
            if (pp.getPasswordMinAge() > Long.parseLong(AccountsConfiguration.getConfiguration("maximum.password.age.value", "2592000000"))) {
                throw new IAMException(IAMErrorCode.PP118);
            } else if (pp.getPasswordExpiryDays() != -1 && TimeUnit.DAYS.toMillis(pp.getPasswordExpiryDays()) <= pp.getPasswordMinAge()) {
                throw new IAMException(IAMErrorCode.PP117);
            }
            pb.setPasswordMinimumAge(pp.getPasswordMinAge());
            // Lockout settings are upserted on the default auth domain before the password policy
            // that is stored under it.
            AccountsProto.Account.AuthDomain.Builder adb = AccountsProto.Account.AuthDomain.newBuilder().setAllowedFailedLoginAttempts(pp.getMaxInvalidLoginAttempts()).setLockPeriod(pp.getAccountLockPeriod());
            RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(ZOID, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), adb.build());
            RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), pb.build());
            return true;
        } else {
            throw new IAMException(IAMErrorCode.O101);
        }
    }

    public boolean addPasswordPolicy(long ZOID, PasswordPolicy pp) throws IAMException {
        if(ZOID == -1) {
            return false;
        }
        // The role check happens only on this long overload. The String overload performs none.
        validateCurrentUserRoleForAPIAccess(ZOID, "addPasswordPolicy", false);
        return addPasswordPolicy(String.valueOf(ZOID), pp);
    }

    public PasswordPolicy getPasswordPolicy(String zaid) throws IAMException {
        if (!IAMUtil.isValidZid(zaid)) {
            return null;
        }
        AccountsProto.Account.AuthDomain ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
        // Null when the default auth domain is missing or has no password policy.
        return ad != null && ad.hasPasswordPolicy() ? ProtoToZliteUtil.toPasswordPolicy(zaid, ad) : null;
    }

    @Override
    public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException {
        return getPasswordPolicy(String.valueOf(ZOID));
    }

    public boolean isPasswordPolicyExists(long ZOID) throws IAMException {
        return Util.ORGAPI.getPasswordPolicy(ZOID) != null;
    }

    public boolean deletePasswordPolicy(long ZOID) throws IAMException {
        validateCurrentUserRoleForAPIAccess(ZOID,"deletePasswordPolicy",false);
        return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(RestProtoUtil.getZAIDFromZOID(ZOID), "_@DOUBLE_SLASH@"));
    }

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
}
