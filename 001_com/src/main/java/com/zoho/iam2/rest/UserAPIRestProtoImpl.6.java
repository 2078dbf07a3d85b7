package com.zoho.iam2.rest;

import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.ConditionalPolicy.GeoRestrictionType;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.PasswordHistoryURI;
import com.zoho.accounts.Accounts.UserAllDomainsTokenURI;
import com.zoho.accounts.Accounts.UserAuthorizedIpURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.User.PasswordHistory;
import com.zoho.accounts.AccountsProto.Account.User.TrustedDomain;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAuthorizedIp;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.TokenPairAuthoTokenType;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI
{
    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    public List<User> getUsers(String[] userNames) throws IAMException{
        // Lists over 1000 names are only logged, and the lookup still runs.
        if(userNames.length > 1000){
            String message = "@@@@@@---Threshold Limit Stats: " + InvokerUtil.getRequestServiceName()
                    + " Service threshold limit - " + userNames.length + "in getUsersByuserNames method ---@@@@@";
            LOGGER.log(Level.INFO, message);
        }
        return Util.USERAPI._getUsers(userNames);
    }

    public VO getDisplayNames(String[] userNames) throws IAMException{
        List<User> users = Util.USERAPI.getUsers(userNames);
        // A null lookup gives null rather than an empty VO.
        if(users == null){
            return null;
        }
        Map<String, Object> displayMap = new HashMap<String, Object>(users.size());
        // Each requested name maps to the display name of the first user holding it as an email.
        // Names matching no user are left out of the map.
        for(String userName : userNames){
            for(User user : users){
                if(user.getEmail(userName) != null){
                    displayMap.put(userName, user.getDisplayName());
                    break;
                }
            }
        }
        return new VO(displayMap);
    }

    public boolean addAllowedIPForUser(long ZUID, String ipAddress) throws IAMException{
	    return addAllowedIPRangeForUser(ZUID, ipAddress, null, null);
    }

    public boolean addAllowedIPForUser(long ZUID,String ipAddress, String name) throws IAMException{
        return addAllowedIPRangeForUser(ZUID, ipAddress, null, name);
    }

    public boolean addAllowedIPRangeForUser(long ZUID,String fromIpRange,String toIpRange) throws IAMException{
        return addAllowedIPRangeForUser(ZUID, fromIpRange, toIpRange, null);
    }

    public boolean addAllowedIPRangeForUser(long ZUID,String fromIpRange,String toIpRange, String name) throws IAMException{
        List<IPRange> ipRanges = new ArrayList<IPRange>();
        ipRanges.add(new IPRange(name, fromIpRange, toIpRange));
        return addAllowedIPRangeForUser(String.valueOf(ZUID), ipRanges);
    }

    /**
     * The checks run in this order, and the first failure throws: user exists (U101), not closed
     * (U127), active (U120), feature enabled (IP109), caller role (ACL01), org policy (IP105).
     */
    public boolean addAllowedIPRangeForUser(String ZUID, List<IPRange> iprl) throws IAMException{
        User user = Util.USERAPI.getUserFromZUID(ZUID);
            if(user == null){
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            if(user.isClosed()){
		    throw new IAMException(IAMException.IAMErrorCode.U127);
            }		
            if(!user.isActive()){
		    throw new IAMException(IAMException.IAMErrorCode.U120);
            }
            if(!Util.isUserAllowedForFeature("enable.user.ip.validation", "user.ip.feature.enabled.orgs", user.getZoid(), user.getZuid())){
                throw new IAMException(IAMException.IAMErrorCode.IP109);
            }
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)){
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            // For org users, an org policy that disables IP geo restriction blocks adding ranges
            // entirely.
            if(user.isOrgUser()){
                OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
                if(policy != null && policy.isGeoRestrictionDisabled(GeoRestrictionType.IP)){
                    throw new IAMException(IAMException.IAMErrorCode.IP105);
                }
            }
            // A null or empty list returns false only after all the user, feature and role checks,
            // so those still throw first.
            if(iprl == null || iprl.isEmpty())
            {
                return false;
            }
            Account.User.UserAuthorizedIp[] uaips = new Account.User.UserAuthorizedIp[iprl.size()];
            int i=0;
            for(IPRange iprange : iprl)
            {
                // TPCLIENT needs its own feature flag. That flag is checked against the account
                // id, whereas the earlier IP feature check uses the org id.
                if(iprange.getAllowedClientsList().contains(ClientApp.TPCLIENT) && !Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", user.getZaid(), user.getZuid())){
                    throw new IAMException(IAMException.IAMErrorCode.IP108);
                }
                String fromIpRange = iprange.getFromIPAsString();
                String toIpRange = iprange.getToIPAsString();
		// The from address must be IPv4 or IPv6. The to address is optional, but when present it
		// must be the same family as from, so a mixed range fails with IP101.
		if(IAMUtil.isIP4(fromIpRange)) {
	                if(IAMUtil.isValid(toIpRange)) {
                        	if(!IAMUtil.isIP4(toIpRange))
	                        {
        	                    throw new IAMException(IAMException.IAMErrorCode.IP101,"Invalid IP Specified : "+ fromIpRange +" toIPRange : "+toIpRange);
                	        }

	                        if(IPUtil.IP_LONG(fromIpRange) > IPUtil.IP_LONG(toIpRange))
        	                {
                	            throw new IAMException(IAMException.IAMErrorCode.IP102,"Invalid To IP Range fromIPRange : "+ fromIpRange +" toIPRange : "+toIpRange);
	                        }
			}
		} else if(IAMUtil.isIP6(fromIpRange)) {
			if(IAMUtil.isValid(toIpRange)) {
		                if(!IAMUtil.isIP6(toIpRange))
                		{
	                            throw new IAMException(IAMException.IAMErrorCode.IP101,"Invalid IP Specified : "+ fromIpRange +" toIPRange : "+toIpRange);
                		}
		                // Both IPv6 ends are put into one format before comparing. A false result
		                // rejects the range with IP102.
		                if(!IPUtil.compareIpv6Address(IPUtil.toIpv6FormattedAddress(fromIpRange),IPUtil.toIpv6FormattedAddress(toIpRange)))
                		{
	                            throw new IAMException(IAMException.IAMErrorCode.IP102,"Invalid To IP Range fromIPRange : "+ fromIpRange +" toIPRange : "+toIpRange);
                		}
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.IP101,"Invalid IP Specified : "+ fromIpRange +" toIPRange : "+toIpRange);
		}
                toIpRange = IAMUtil.isValid(toIpRange)?toIpRange:fromIpRange;
                // Each allowed client sets the bit at its own value, and AccountsUtil.toInt packs
                // the set into one int. For example, clients with values 0 and 2 set bits 0 and 2.
                BitSet bitSet = new BitSet();
                for(ClientApp client : iprange.getAllowedClientsList()){
                    bitSet.set(client.getValue(), true);
                }
                uaips[i++] = Account.User.UserAuthorizedIp.newBuilder().setFromIp(fromIpRange).setToIp(toIpRange).setIpName(iprange.getName()).setAllowedClients(AccountsUtil.toInt(bitSet)).build();
            }
            // All ranges go out in one POST only after every entry has passed validation, so a
            // single bad range rejects the whole list and nothing is stored.
            RestProtoUtil.POST(Accounts.getUserAuthorizedIpURI(user.getZaid(),Long.valueOf(user.getZUID())), uaips);
            return true;
    }

    public List<IPRange> getAllowedIPRanges(String ZUID) throws IAMException{
        // Ranges are filtered for WEBCLIENT when no client is given.
        return getAllowedIPRanges(ZUID, ClientApp.WEBCLIENT);
    }

    /**
     * @param clientApp the client app whose matching ranges are returned
     * @return the matching allowed IP ranges, or null if none
     */
    public List<IPRange> getAllowedIPRanges(String ZUID, ClientApp clientApp) throws IAMException{
        List<IPRange> allowedIps = _getAllAllowedIPRanges(ZUID);
        // A null or empty list gives null rather than an empty list.
        if(allowedIps != null && !allowedIps.isEmpty()){
            return IPRange.filterMathcingIPRanges(allowedIps, clientApp);
        }
        return null;
    }

    public List<IPRange> _getAllAllowedIPRanges(String ZUID) throws IAMException{
        try
        {
            String ZAID = RestProtoUtil.getZAIDFromZUID(ZUID);
            // When the feature is off or the org policy disables IP restriction, this returns
            // null, the same as when no ranges are stored.
            if(!Util.isUserAllowedForFeature("enable.user.ip.validation", "user.ip.feature.enabled.orgs", ZAID, ZUID)){
                return null;
            }
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(ZAID));
            if(policy != null && policy.isGeoRestrictionDisabled(GeoRestrictionType.IP)){
                return null;
            }
            UserAuthorizedIpURI uaiu = Accounts.getUserAuthorizedIpURI(ZAID,ZUID);
            Account.User.UserAuthorizedIp[] uais = (Account.User.UserAuthorizedIp[]) RestProtoUtil.GETS(uaiu);
            if(uais == null){
                return null;
            }
            List<IPRange> l = new ArrayList<IPRange>(uais.length);
            for(UserAuthorizedIp uai : uais)
            {
                IPRange ip = ProtoToZliteUtil.toIPRange(uai);
                l.add(ip);
            }
            return l;
        }
        catch(Exception ex)
        {
            // IAMExceptions pass through unchanged, and every other exception is wrapped as Z101.
            if(ex instanceof IAMException){
                throw (IAMException)ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
        }
    }


    public List<IPRange> getAllowedIPRanges(long ZUID) throws IAMException{
        return Util.USERAPI.getAllowedIPRanges(String.valueOf(ZUID));
    }

    public boolean isTrustedDomain(long ZUID, String serviceurl) throws IAMException{
        return IAMUtil.isTrustedDomain(ZUID, serviceurl);
    }

    /**
     * This delegates with no IP address, so it also always returns false.
     */
    public boolean addTrustedDomain(long ZUID,String domain) throws IAMException{
	    return addTrustedDomain(ZUID, domain, null);
    }

    public boolean addTrustedDomain(long ZUID, String domain, String ipaddress) throws IAMException{
        // Adding trusted domains is not supported
	    return false;
    }

    public boolean deleteTrustedDomain(long ZUID,String domain) throws IAMException{
        Account.User userProto = RestProtoUtil.getUserByZUID(""+ZUID);
        // Deletion happens only for a found user whose status is neither 5 nor 2; otherwise false
        // is returned without a call.
        if((userProto != null) && (userProto.getUserStatus() != 5 && userProto.getUserStatus() != 2)){
            return RestProtoUtil.DELETE(Accounts.getTrustedDomainURI(userProto.getParent().getZaid(), ZUID, domain));            
        }
        else{
            return false;
        }
    }

    public List<String> getTrustedDomains(long ZUID) throws IAMException{
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null){
            Account.User.TrustedDomain[] tds = (Account.User.TrustedDomain[]) RestProtoUtil.GETS(Accounts.getTrustedDomainURI(zaid, ZUID));
		// A null or zero-length result returns null, not an empty list.
		if(tds != null && tds.length > 0) {
                    List<String> domainList = new ArrayList<String>(tds.length);
                    for(TrustedDomain td : tds) {
                	domainList.add(td.getTrustedDomain());
		    }
		    return domainList;
		}
	}
	return null;
    }
    
    public List<TrustedDomain> getAllTrustedDomains(long ZUID) throws IAMException{
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null){
            Account.User.TrustedDomain[] tds = (Account.User.TrustedDomain[]) RestProtoUtil.GETS(Accounts.getTrustedDomainURI(zaid, ZUID));
		// A null or zero-length result returns null, not an empty list.
		if(tds != null && tds.length > 0) {
                    List<TrustedDomain> domainList = new ArrayList<TrustedDomain>(tds.length);
                    for(TrustedDomain td : tds) {
                	domainList.add(td);
		    }
		    return domainList;
		}
	}
	return null;
    }
    public List<UserSession> getAllSessions(long ZUID) throws IAMException{
        return getAllSessions(String.valueOf(ZUID));
    }

    public List<UserSession> getAllSessions(String ZUID) throws IAMException{
        try {
            String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
            if(zaid == null){
                return null;
            }
            // Fetch all sessions along with their API type token pair auth tokens
            UserAllDomainsToken[] uADTs = (UserAllDomainsToken[]) Accounts.getUserAllDomainsTokenURI(zaid, ZUID)
                                                        .addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(),
                                                            new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE,TokenPairAuthoTokenType.API.getIntValue())
                                                        )
                                                        .GETS();
            // A null or empty result returns null rather than an empty list.
            if(uADTs == null || uADTs.length <= 0){
                return null;
            }
            List<UserSession> usList = new ArrayList<UserSession>(uADTs.length);
            for(UserAllDomainsToken uADT : uADTs){
                String apiToken = null;
                // The sub-resource criteria keep only API type tokens. Only the first one is
                // passed on, and null is passed when there are none.
                if(uADT.getTokenPairAuthTokenCount() > 0){
                    apiToken = uADT.getTokenPairAuthTokenList().get(0).getAuthToken();
                }
                usList.add(ProtoToZliteUtil.toUserSession(uADT, apiToken));
            }
            return usList;
        } catch (Exception ex) {
            if(ex instanceof IAMException)
                throw (IAMException)ex;
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public boolean closeAllSessions(long userId) throws IAMException{
        User user = Util.USERAPI.getUser(userId);
        String[] roles = {"IAMAdmininistrator", "IAMOperator", "SupportAdmin", "IAMSupportAdmin"};
        // The role check runs only when a current user is set; without one it is skipped.
        if(IAMUtil.getCurrentUser() != null){
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), user, true, true, roles)){
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        // Temp session tokens are cleared before the sessions themselves are deleted.
        CSPersistenceAPIImpl.clearUserTempSessionTokens(user);   
        // signout_type records the RTO audit operation with the delete.
        return RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(user.getZaid(), userId).addAttribute("signout_type", AccountsConstants.AuditOperation.RTO.dbValue()));
    }

    public boolean closeOtherSessions(long userId, String token) throws IAMException{
        // An invalid token, or one that is not a token pair, returns false with nothing deleted.
        if(IAMUtil.isValid(token)){
            User user = Util.USERAPI.getUser(userId);
            if(IAMUtil.getCurrentUser() != null){
                if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), user, true, true, null)){
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
            }
            if(AccountsUtil.isTokenPair(token)) {
                TokenPairAuthHeader header = null;
                String digestAdt = null;
                if(AccountsUtil.isTokenPairAPI(token)){
                    // For API tokens, the session digest is taken from the parent of the stored
                    // API token. Other token pairs derive the digest from the header itself.
                    header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(token, null, false);
                    Account.User.UserAllDomainsToken.TokenPairAuthToken apiToken = (Account.User.UserAllDomainsToken.TokenPairAuthToken) RestProtoUtil.GET(Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", header.getAuthtoken()));
                    if(apiToken != null){
                        digestAdt = apiToken.getParent().getToken();
                    }
                }
                else{
                    header = TokenPairAuthHeader.getInstance(token, null, false);
                    digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
                }
                // If no digest is found, nothing is deleted and false is returned.
                if(digestAdt != null){
                    // Delete every session except the one the given token belongs to
                    UserAllDomainsTokenURI uadturi = Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid())
                                                            .getQueryString()
                                                            .setCriteria(new Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, Criteria.Comparator.NOT_EQUALS, digestAdt))
                                                            .build();
                    uadturi.addAttribute("signout_type", AccountsConstants.AuditOperation.RTO.dbValue());
                    // Temp session tokens are cleared only when the delete is about to run.
                    CSPersistenceAPIImpl.clearUserTempSessionTokens(user);
                    return RestProtoUtil.DELETE(uadturi);
                }
            }
        }
        return false;
    }


    public boolean isPasswordPolicyMatches(long ZUID, String password) throws IAMException{
        User user = Util.USERAPI.getUser(ZUID);
        if(user == null){
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        List<UserEmail> emails = user.getEmails();
        if(emails != null){
            for(UserEmail userEmail : emails){
                // A password exactly equal to any of the user's email addresses is rejected with
                // PP104 before any policy check. String.equals makes the match case-sensitive.
                if(userEmail != null && userEmail.getEmailId().equals(password)){
                    throw new IAMException(IAMException.IAMErrorCode.PP104);
                } 
            }
        }
        // Org users follow the org password policy. Other users get only a length check, and only
        // when the config flag, which defaults to "false", is enabled.
        if(user.isOrgUser()){
            return CSPersistenceAPIImpl.isPasswordPolicyMatches(user.getZUID()+"", password);
        }
        else {
            if("true".equals(AccountsConfiguration.getConfiguration("enable.defaultpassword.len_validation", "false"))) {
                int userPasswordMinLen = Util.getUserPasswordDefaultMinLength();
                int userPasswordMaxLen = Util.getUserPasswordDefaultMaxLength();
                // A null or invalid password throws U110 before either length bound is tested.
                if(!Util.isValid(password)) {
                    throw new IAMException(IAMException.IAMErrorCode.U110);
                }
                if(password.length() < userPasswordMinLen) {
                    throw new IAMException(IAMException.IAMErrorCode.PP101, "Password length should not be less than "+userPasswordMinLen+" character");
                }
                if(password.length() > userPasswordMaxLen) {
                    throw new IAMException(IAMException.IAMErrorCode.PP106, "Password length should not be greater than "+userPasswordMaxLen+" character");
                }
            }
            return true;
        }
    }
    
    public Properties getPasswordHistory(long ZUID, int total) throws IAMException{
        String zidStr = String.valueOf(ZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zidStr);
	if(zaid == null)
            return null;
        PasswordHistoryURI phuri = Accounts.getPasswordHistoryURI(zaid, zidStr);
        // Entries come newest first by modified time, at most total of them.
        phuri.setQueryString(phuri.getQueryString().setOrderBy(Accounts.RESOURCE.PASSWORDHISTORY.MODIFIED_TIME.column(),false).setLimit(0,total));
        PasswordHistory[] phs = (PasswordHistory[]) RestProtoUtil.GETS(phuri);
        // A null fetch returns null, while an empty array gives empty Properties.
        if((phs == null))
            return null;
        Properties passwordProps = new Properties();
        for(PasswordHistory ph : phs)
        {
            // Entries are keyed by modified time, so two entries with the same time keep only the
            // later one.
            passwordProps.put(ph.getModifiedTime(),ProtoConverterUtil.getUserPassInfo(ph.getPassword(), ph.getSalt(), null, null));
        }
        return passwordProps;
    }
    
    public int getRemainingDaysOfPasswordExpiry(long ZUID) throws IAMException{
        User user = Util.USERAPI.getUser(ZUID);
        if(user == null){
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        // -1 is returned for non-org users, when no password set time exists, or when no policy
        // applies.
        if(!user.isOrgUser()){
            return -1;
        }
        long passwordSetTime = RestProtoUtil.getUserPasswordSetTime(ZUID);
        if(passwordSetTime == -1){
            return -1;
        }
        ArrayList<AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(user.getZoid(), String.valueOf(ZUID));
        if(pps != null && pps.size() != 0){
            // Only the first policy in the returned order decides the expiry.
            AuthDomain.PasswordPolicy pp = pps.get(0);
            try
            {
                return AuthUtil.getRemainingDaysOfPasswordExpiry(passwordSetTime, pp.getPassExpiry());
            }
            catch (ResourceException e) {
                    com.zoho.accounts.internal.util.Util.throwIAMException(e);
                    return -1;
            }

        }
        return -1;
    }
}
