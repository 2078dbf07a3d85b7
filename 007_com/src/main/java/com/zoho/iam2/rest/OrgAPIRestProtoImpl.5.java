package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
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
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

    
    @Override
    public OrgPolicy getOrgPolicy(long ZOID) throws IAMException{
        try{
            if(ZOID == -1){
                return null;
            }
            String zaid = String.valueOf(ZOID);
        	HttpServletRequest req = IAMUtil.getCurrentRequest();
        	// Org validation is skipped only when a current request carries userInfoAdmin =
        	// "true". Without a request it always runs.
        	boolean isUserInfoReq = req != null && "true".equals(req.getAttribute("userInfoAdmin"));
        	if(!isUserInfoReq) {
        		Util.getValidatedOrg(zaid);
        	}
            AccountsProto.Account.Policy[] ps = RestProtoUtil.GETS(Accounts.getPolicyURI(zaid));
            OrgPolicy orgPolicy = ProtoToZliteUtil.toOrgPolicy(zaid, ps);

            // A successful lookup never returns null. Null comes only from ZOID -1 or a swallowed
            // exception.
            return orgPolicy == null ? new OrgPolicy() : orgPolicy;
        } catch(IAMException ex){
            // The exception is rethrown only when this flag is "true". Otherwise it is logged and
            // null is returned.
            if("true".equals(AppConfiguration.getConfiguration("AaaServer", "enable.org.policy.validation", "false"))){
                throw ex;
            }
            LOGGER.log(Level.INFO,"Exception while fetching org policy", ex);
        }
        return null;
    }

    public Object getOrgPolicy(String ZOID, OrgPolicy.Policy orgPolicy) throws IAMException{
        if(!IAMUtil.isValid(orgPolicy)){
            throw new IAMException(IAMException.IAMErrorCode.O130);
        }
        Util.getValidatedOrg(ZOID);
        AccountsProto.Account.Policy ps = RestProtoUtil.GET(
            Accounts.getPolicyURI(ZOID).getQueryString().setCriteria(
                new Criteria(Accounts.RESOURCE.POLICY.POLICY_KEY,Criteria.Comparator.EQUALS,orgPolicy.getName())
            ).build()
        );
        if(ps == null){
            // A policy with no stored row falls back to the policy's default value.
            return orgPolicy.getDefaultVal();
        }
        return orgPolicy.getValue(ps.getPolicyValue());
    }

    @Override
    public String getOrgPolicyByName(String ZOID, String policyName) throws IAMException{
        OrgPolicy.Policy orgPolicy = OrgPolicy.Policy.getPolicy(policyName);
        if(orgPolicy == null){
            throw new IAMException(IAMException.IAMErrorCode.O130);
        }
        Util.getValidatedOrg(ZOID);
        AccountsProto.Account.Policy ps = RestProtoUtil.GET(
            Accounts.getPolicyURI(ZOID).getQueryString().setCriteria(
                new Criteria(Accounts.RESOURCE.POLICY.POLICY_KEY,Criteria.Comparator.EQUALS, orgPolicy.getName())
            ).build()
        );
        if(ps == null){
            // The cast selects String.valueOf(Object), so a null default becomes the string
            // "null".
            return String.valueOf((Object) orgPolicy.getDefaultVal());
        }
        // Unlike the typed overload above, the stored value is returned as the raw string without
        // parsing.
        return ps.getPolicyValue();
    }

    @Override
    public OrgDomain getPrimaryOrgDomain(long ZOID) throws IAMException {
        try {
            String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
            Accounts.DomainURI duri = Accounts.getDomainURI(zaid).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY, 1)).build();
            AccountsProto.Account.Domain d = RestProtoUtil.GET(duri);
             if(d == null){
                return null;
            }
            return ProtoToZliteUtil.toOrgDomain(d);
        } catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
        
    }


    @Override
    public boolean isAdminUser(long adminZUID, long userZUID) throws IAMException{
        User admin = Util.USERAPI.getUser(adminZUID), user = Util.USERAPI.getUser(userZUID);
        // Both users must exist and belong to an org (ZOID not -1). Users in different orgs are
        // never admin of each other.
        if(((admin != null && user != null) && (admin.getZOID() != -1 && user.getZOID() != -1))){
            if(admin.getZOID() != user.getZOID()){
                return false;
            }
            // Only roles 1 and 2 count as admin; any other role falls through to false.
            if(admin.getUserRole() == 2 || admin.getUserRole() == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isUserInDomain(long ZUID, String domainName) throws IAMException {
        return IAMUtil.isUserInDomain(String.valueOf(ZUID), domainName);
    }

    public boolean addAllowedIP(long ZOID, String ipAddress) throws IAMException
    {
        return addAllowedIPRange(ZOID, -1, ipAddress,null);
    }
    
    public boolean addAllowedIPRange(long ZOID, String fromIpRange, String toIpRange) throws IAMException
    {
        return addAllowedIPRange(ZOID, -1, fromIpRange, toIpRange);
    }

    public boolean addAllowedIP(long ZOID, int roleId, String ipAddress) throws IAMException 
    {
        return addAllowedIPRange(ZOID, roleId, ipAddress, null);
    }

    public boolean addAllowedIPRange(long ZOID, int roleId, String fromIpRange, String toIpRange) throws IAMException
    {
        validateCurrentUserRoleForAPIAccess(ZOID, "addAllowedIPRange", true);
        String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
        AccountsProto.Account acc = RestProtoUtil.GET(Accounts.getAccountURI(zaid));
        // A missing or disabled account returns false here, whereas addPasswordPolicy throws O101
        // in the same case.
        if(acc == null || !acc.getIsEnabled()){
            return false;
        }
        // An unknown roleId gives null here, and the method returns false without writing
        // anything.
        String userRole = ProtoConverterUtil.getUserRole(roleId);
        if(userRole != null){
            // The from-IP is round-tripped through its long form so the stored string is the
            // normalized one. The to-IP is -1 when absent, which makes a single-address entry.
            long fromIpRangeInLong = IPUtil.IP_LONG(fromIpRange);
            long toIpRangeInLong = Util.isValid(toIpRange) ? IPUtil.IP_LONG(toIpRange) : -1;
            // An equal from and to is allowed; only a start above the end is rejected.
            if(toIpRangeInLong != -1 && fromIpRangeInLong > toIpRangeInLong ){
                throw new IAMException(IAMException.IAMErrorCode.IP102, "Invalid start range IP");
            }
            fromIpRange = IPUtil.IP_STRING(fromIpRangeInLong);
            AccountsProto.Account.AuthDomain.AuthorizedIp.Builder aipBuilder = AccountsProto.Account.AuthDomain.AuthorizedIp.newBuilder().setFromIp(fromIpRange);
            
            if(toIpRangeInLong != -1){
                toIpRange = IPUtil.IP_STRING(toIpRangeInLong);
                aipBuilder.setToIp(toIpRange);
            }
            
            AccountsProto.Account.AuthDomain ad = RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, userRole));
            // If the role's auth domain already exists, only the new IP is posted under it.
            // Otherwise the domain is created with this IP in a single call.
            if(ad != null){
                RestProtoUtil.POST(Accounts.getAuthorizedIpURI(zaid, userRole), aipBuilder.build());
            }
            else{
                ad = AccountsProto.Account.AuthDomain.newBuilder().setDomainName(userRole).addAuthorizedIp(aipBuilder.build()).build();
                RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), ad);
            }
            return true;
        }
        return false;
    }

    @Override
    public List<OrgIPRange> getAllowedIPsForOrg(long ZOID) throws IAMException {
        try {
            Org org = Util.ORGAPI.getOrg(ZOID);
            if(org == null || org.getOrgStatus() != 1) {
                return null;
            }
            String zoidStr = String.valueOf(ZOID);
            URI uri = 
                Accounts.getAuthDomainURI(Long.valueOf(ZOID)).addSubResource(Accounts.RESOURCE.AUTHORIZEDIP.table());
            uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME, Criteria.Comparator.IN, AccountsConstants.AuthDomain.names()));

            AccountsProto.Account.AuthDomain[] ads = RestProtoUtil.GETS(uri); 

            // When no authorized IPs exist, one placeholder entry with null domain and null ranges
            // is returned. The list is therefore never empty, and null means a missing org or a
            // status other than 1.
            ArrayList<OrgIPRange> ipList = null;
            if(ads != null && ads.length > 0){
                ipList = new ArrayList<>(ads.length);
                for(AccountsProto.Account.AuthDomain ad : ads){
                    ipList.add(ProtoToZliteUtil.toOrgIPRange(zoidStr, ad.getDomainName(), ad.getAuthorizedIpList()));
                }
            }
            if(ipList == null){
                ipList = new ArrayList<>(1);
                ipList.add(ProtoToZliteUtil.toOrgIPRange(zoidStr, null, null));
            }

            return ipList;
        } catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }

    @Override
    public List<IPRange> getAllowedIPsForOrgRole(long ZOID, int roleId)
            throws IAMException
    {
        List<OrgIPRange> orgIPRanges = Util.ORGAPI.getAllowedIPsForOrg(ZOID);
        ArrayList<IPRange> ipRange = null; 
        if(orgIPRanges != null){
            for (OrgIPRange range : orgIPRanges)
            {
                // An entry matches when its role equals roleId; when a specific role is asked for
                // (roleId not -1), entries with role -1 match as well. For example, roleId 2
                // collects role 2 and role -1 ranges, while roleId -1 collects only role -1
                // ranges. Entries with no ranges are skipped, and null is returned when nothing
                // matches.
                if((range.getRoleId() == roleId || (roleId != -1 && range.getRoleId() == -1)) && range.getIPRanges() != null && range.getIPRanges().size() > 0)
                {
                    if(ipRange == null)
                    {
                        ipRange = new ArrayList<>();
                    }
                    ipRange.addAll(range.getIPRanges());
                }
            }
            return ipRange;
        }
        return null;
    }

    public boolean addPasswordPolicy(String ZOID, PasswordPolicy pp) throws IAMException {
        if(!IAMUtil.isValidZid(ZOID)){
            return false;
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        AccountsProto.Account acc = RestProtoUtil.GET(auri);
        if(acc == null || !acc.getIsEnabled()){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        
        // Clamping applies only when this flag is on, and it mutates the caller's PasswordPolicy.
        // For example, min 4 with a default min of 8 is raised to 8 before being stored.
        if("true".equals(AccountsConfiguration.getConfiguration("enable.defaultpassword.len_validation", "false"))) {
            int defaultPasswordMinLength = Util.getUserPasswordDefaultMinLength();
            int defaultPasswordMaxLength = Util.getUserPasswordDefaultMaxLength();
            if(pp.getMinimumPasswordLength() < defaultPasswordMinLength) {
                pp.setMinimumPasswordLength(defaultPasswordMinLength);
            }
            if(pp.getMaximumPasswordLength() > defaultPasswordMaxLength) {
                pp.setMaximumPasswordLength(defaultPasswordMaxLength);
            }
        }
        AccountsProto.Account.AuthDomain.PasswordPolicy.Builder pb = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
        pb.setMaxLen(pp.getMaximumPasswordLength()).setMinLen(pp.getMinimumPasswordLength());
        pb.setMinNumericChars(pp.getMinimumNumericChars()).setMinSpecialChars(pp.getMinimumSpecialChars());
        pb.setPassExpiry(pp.getPasswordExpiryDays()).setMixedCase(ProtoConverterUtil.booleanToInt(pp.isMixedCaseEnforced()));
        pb.setPasswordHistory(pp.getNumberOfPasswordsToRember());
        pb.setDictionaryCheckEnabled(pp.getDictionaryCheckEnabled().getPolicyValue());

        // Sequence length and continuous-char counts must each be -1 or at least 0, and never 1.
        // For example, -2 or 1 is rejected and 0 is accepted. A bad sequence length throws PP120
        // and a bad continuous count throws PP119.
        if(pp.getMinSequenceLength() >= -1 && pp.getMinSequenceLength() != 1)
        {
            if(pp.getMinContinuousChars() >= -1 && pp.getMinContinuousChars() != 1){
                // Minimum age is in milliseconds. The default ceiling 2592000000 ms is 30 days
                // (2592000000 / 86400000).
                if(pp.getPasswordMinAge() > Long.parseLong(AccountsConfiguration.getConfiguration("maximum.password.age.value","2592000000"))) 
                {
                    throw new IAMException(IAMException.IAMErrorCode.PP118);
                }
                else if(pp.getPasswordExpiryDays() != -1 && TimeUnit.DAYS.toMillis(pp.getPasswordExpiryDays()) <= pp.getPasswordMinAge())
                {
                    throw new IAMException(IAMException.IAMErrorCode.PP117);
                }
                pb.setMinContinuousChars(pp.getMinContinuousChars()).setMinSequenceLength(pp.getMinSequenceLength());
                
                pb.setPasswordMinimumAge(pp.getPasswordMinAge());
                
                AccountsProto.Account.AuthDomain.Builder adb = AccountsProto.Account.AuthDomain.newBuilder().setAllowedFailedLoginAttempts(pp.getMaxInvalidLoginAttempts()).setLockPeriod(pp.getAccountLockPeriod());
                
                // The lockout settings on the default auth domain are written first, then the
                // password policy below. A failure in the second call leaves the first write in
                // place.
                RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(ZOID, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), adb.build());
                RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), pb.build());
                return true;
            }
            else{
                throw new IAMException(IAMException.IAMErrorCode.PP119);
            }
        }
        else{
            throw new IAMException(IAMException.IAMErrorCode.PP120);
        }
    }

    public boolean addPasswordPolicy(long ZOID, PasswordPolicy pp) throws IAMException{
        // ZOID -1 returns false before the role check runs.
        if(ZOID == -1){
            return false;
        }
        validateCurrentUserRoleForAPIAccess(ZOID, "addPasswordPolicy", false);
        return addPasswordPolicy(String.valueOf(ZOID), pp);
    }

    public PasswordPolicy getPasswordPolicy(String zaid) throws IAMException{
        if(!IAMUtil.isValidZid(zaid)){
            return null;
        }
        AccountsProto.Account.AuthDomain ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
        // Null here means no default auth domain or one without a password policy.
        // isPasswordPolicyExists relies on this.
        if(ad == null || !ad.hasPasswordPolicy()){
            return null;
        }
        return ProtoToZliteUtil.toPasswordPolicy(zaid, ad);
    }

    @Override
    public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException{
        return getPasswordPolicy(String.valueOf(ZOID));
    }

    public boolean isPasswordPolicyExists(long ZOID) throws IAMException{
        return Util.ORGAPI.getPasswordPolicy(ZOID) != null;
    }

    public boolean deletePasswordPolicy(long ZOID) throws IAMException{
        // An invalid id returns false before the role check and the delete.
        if(!IAMUtil.isValidZid(ZOID)){
            return false;
        }
        validateCurrentUserRoleForAPIAccess(ZOID, "deletePasswordPolicy", true);
        return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(ZOID, "_@DOUBLE_SLASH@"));
    }

    @Override
    public Collection<User> getOrgUsersByName(long ZOID, boolean ascending) throws IAMException
    {
        try {
            if(ZOID == -1){
                return null;
            }
            String zaid = String.valueOf(ZOID);
            Accounts.UserURI uuri = Accounts.getUserURI(zaid).getQueryString()
                    .setOrderBy(Accounts.RESOURCE.USER.FIRST_NAME.column(), ascending)
                    .build();
            return ProtoToZliteUtil.toUsers(ZOID, uuri, -1, -1);
        } catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }

    @Override
    public Collection<User> getOrgUsersByEmail(long ZOID, boolean ascending) throws IAMException
    {
        try {
            AgentResource.EmailURI euri = AgentResource.getEmailURI(ZOID, "_@DOUBLE_SLASH@").getQueryString()
                                            .setOrderBy(AgentResource.RESOURCE.EMAIL.EMAIL_ID.column(),ascending).build();
            AgentResourceProto.ZAID.ZUID.Email[] emailObj = RestProtoUtil.getAllMessages(euri);
            String zaid = String.valueOf(ZOID);
            // Null results give null, but an empty array still calls the lookup with an empty id
            // list. Ids are collected in email sort order.
            if(emailObj == null ) {
                return null;
            }
            List<String> zuids = new ArrayList<>(emailObj.length);
            for(AgentResourceProto.ZAID.ZUID.Email e : emailObj){
                zuids.add(e.getZuid());
            }
            return Util.USERAPI.getUsersInternal(zaid,zuids);
        } catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }

    @Override
    public boolean deleteAllAllowedIPRangeForOrg(long ZOID) throws IAMException{
        if(ZOID == -1){
            return false;
        }
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, false, null))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);//No I18N
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        AccountsProto.Account acc = RestProtoUtil.GET(auri);
        // The account must exist and be enabled before all authorized IPs are deleted; otherwise
        // O101 is thrown.
        if(acc == null || !acc.getIsEnabled()){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        return RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(ZOID, "_@DOUBLE_SLASH@"));
    }
    
    public boolean deleteAllAllowedIPRangeForOrgUserRole(long ZOID, int roleId) throws IAMException{
        if(ZOID == -1){
            return false;
        }
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, true, null))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);//No I18N
        }
        String userRole = ProtoConverterUtil.getUserRole(roleId);
        // An unknown roleId deletes nothing and returns false.
        if(userRole != null){
            return RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(ZOID, userRole));
        }
        return false;
    }

    public boolean deleteAllowedIPRange(long zoid, long ipid, Long fromIpRange, Long toIpRange) throws IAMException
    {
        if(zoid == -1){
            return false;
        }
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, true, null))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);//No I18N
        }
        Accounts.AuthorizedIpURI uaipuri = Accounts.getAuthorizedIpURI(String.valueOf(zoid), "_@DOUBLE_SLASH@", IPUtil.IP_STRING(fromIpRange));
        // The to-IP and ipid criteria are added only when a to-IP other than -1 is given.
        // Otherwise the entry is addressed by from-IP alone and ipid is not used.
        if(toIpRange != null && toIpRange != -1)
        {
            uaipuri = uaipuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHORIZEDIP.TO_IP, IPUtil.IP_STRING(toIpRange)).and(new Criteria(Accounts.RESOURCE.AUTHORIZEDIP.IPID, ipid))).build();
        }
        return RestProtoUtil.DELETE(uaipuri);
    }
    
    @Override
    public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL,
            String samlLogoutURL, String changePasswordURL, String publicKey,
            String algorithm) throws IAMException
    {
        // This overload passes false for isSamlLogoutEnabled; the 7-argument form lets the caller
        // set it.
        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, false,true, false);
    }

    public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL,
            String publicKey, String algorithm, boolean isSamlLogoutEnabled) throws IAMException {
    	return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled,true, false);
    }

}
