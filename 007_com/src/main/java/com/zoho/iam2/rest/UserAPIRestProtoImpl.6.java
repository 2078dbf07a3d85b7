package com.zoho.iam2.rest;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.Confirmation;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI{
    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    public boolean resetPassword(long ZUID, String newPassword) throws IAMException
    {
        User user = Util.getValidatedUser(String.valueOf(ZUID), "true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")), false);
        User currentUser = IAMUtil.getCurrentUser();
        boolean removeAuthTokens = false;
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
    
        if(currentUser != null && currentUser.isOrgAdmin() && currentUser.getZOID() == user.getZOID() && AccountsConfiguration.DELETE_USERAUTHTOKEN_RESETPASSWORDBYADMIN.toBooleanValue()) {
            removeAuthTokens = true;
        }
        
        return resetPassword(ZUID,newPassword,removeAuthTokens);
    }
    public boolean resetPassword(long ZUID, String newPassword, boolean removeAuthtokens) throws IAMException 
    {
        return resetPassword(ZUID, newPassword, removeAuthtokens, null);
    }
    public boolean resetPassword(long ZUID, String newPassword, boolean removeAuthTokens, String hashFunction) throws IAMException
    {
        return resetPassword(ZUID, newPassword, removeAuthTokens, hashFunction, false);
    }
    public boolean resetPassword(long ZUID, String newPassword, boolean removeAuthtokens, boolean isOTP) throws IAMException
    {
        return resetPassword(ZUID, newPassword, removeAuthtokens, null, isOTP);
    }
    public boolean resetPassword(long ZUID, String newPassword, boolean removeAuthTokens, String hashFunction, boolean isOTP) throws IAMException
    {
        if(!Util.isValid(newPassword)) 
        {
            throw new IAMException(IAMException.IAMErrorCode.U110);
        }

        User user = Util.getValidatedUser(String.valueOf(ZUID), "true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")), false);
        
        if(AccountsConstants.UserType.AGENTUSER == user.getUserType()) {
            throw new IAMException(IAMException.IAMErrorCode.U107,"Reset Password is not allowed for Agent User");
        }
        
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        
        return resetPassword(user, newPassword, removeAuthTokens, hashFunction, isOTP);
    }
  
    @Override
    public Map<String, IAMException.IAMErrorCode> resetPassword(String zaid, Map<String, String> userMap, AccountsConstants.PasswordHashFunctions hashFunction, boolean isOTP) throws IAMException {
        return Util.bulkUserAPI.resetPassword(zaid, userMap, hashFunction, isOTP);
    }
    public static boolean resetPassword(User user, String newPassword, boolean removeAuthTokens, String hashFunction, boolean isOTP) throws IAMException 
    {
        boolean result = false;
        try
        {
            validatePublicEmailDomainForAPIUser(user);
            result = CSPersistenceAPIImpl.resetPassword(user, newPassword, hashFunction, isOTP);
        }
        catch(IAMException sqe)
        {
            if(Util.isValid(PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), sqe.getErrorCodeObj())))
            {
                throw new IAMException(sqe.getErrorCode(),Util.getPasswordPolicyErrorMessage(sqe.getErrorCodeObj()));
            }
            throw sqe;
        }
        
        if(result && removeAuthTokens)
        {
            Util.AUTHAPI.deleteAllISCTicket(user.getZUID(), false);
            OAuth2Util.removeAllApiSessions(user);
        }
        
        return result;
    }

    public boolean deletePassword(String ZUID, boolean closeWebSessions, boolean removeMobileAppSessions, boolean notifyUser) throws IAMException
    {
        try
        {
            User user = Util.getValidatedUser(ZUID);
            Accounts.PasswordURI passwordURI = Accounts.getPasswordURI(user.getZaid(), ZUID);
            if(notifyUser) {
                passwordURI.addAttribute(AccountsInternalConst.Attributes.SEND_PASSWORD_DELETE_SMS.getValue(), "true");
            }
            if(!RestProtoUtil.DELETE(passwordURI))
            {
                return false;
            }

            if(closeWebSessions)
            {
                Util.USERAPI.closeAllSessions(IAMUtil.getLong(ZUID));
            }

            if(removeMobileAppSessions)
            {
                OAuth2Util.removeAllApiSessions(user, AccountsInternalConst.OAuthTokenRevokeReason.password_delete);
            }
        }
        catch(IAMException e)
        {
            throw e;
        }
        return true;
    }
    
    public static Set<String> getInterSectionSet(Set<String> set1, Set<String> set2){
        if(set1 == null &&  set2 == null){
            return null;
        }
        Set<String> intersection_data = new HashSet<>(set1);
        intersection_data.retainAll(set2);
        return intersection_data;
    }
    public static Set<String> getDifferenceSet(Set<String> set1,Set<String> set2){
        if(set1 == null && set2 == null){
            return null;
        }
        Set<String> difference_data = new HashSet<>(set1);
        difference_data.removeAll(set2);
        return difference_data;
    }
    public static void validatePublicEmailDomainForAPIUser(User user) throws IAMException{
        boolean isEmailDomainMatched = false;
       
        User currentUser = IAMUtil.getCurrentUser();
        if(currentUser != null){
            List<UserEmail> userEmails = currentUser.getEmails();
            Set<String> currentUserEmaildomainList = new HashSet<>();
            if(userEmails != null){
                for(UserEmail userEmail:userEmails){
                if(userEmail.isEmailId() && userEmail.isConfirmed()){
                    String currentUseremailId = userEmail.getEmailId();
                    String emailDomain = currentUseremailId.substring(currentUseremailId.indexOf('@') + 1);
                    currentUserEmaildomainList.add(emailDomain);
                }
               }
            }
            
            Set<String> apiUserEmaildomainList = new HashSet<>();
            List<UserEmail> emails = user.getEmails();
            if(emails != null){
                for(UserEmail userEmail:emails){
                if(userEmail.isEmailId() && userEmail.isConfirmed()){
                    String email = userEmail.getEmailId();
                    String apiUserEmailDomain = email.substring(email.indexOf('@') + 1);
                    apiUserEmaildomainList.add(apiUserEmailDomain);
                }
               }
            }
            Set<String> usersMatchedDomainList = getInterSectionSet(apiUserEmaildomainList, currentUserEmaildomainList);
           if(usersMatchedDomainList.size() > 0){
               Set<String> differenceList = getDifferenceSet(usersMatchedDomainList,Util.getPublicDomainList());
               if(differenceList.size() > 0){
                   isEmailDomainMatched = true;
               }
               else {
                   LOGGER.log(Level.INFO, "@@@@ Public Email domain matched for the request :: service - {0}, currentzuid {1}, apiUser zuid {2}", new Object[] { InvokerUtil.getRequestServiceName(), currentUser != null ? currentUser.getZuid() : null, user.getZuid() });
             }
           }else {
                Set<String>domainList = new HashSet<>();
                List<OrgDomain> domains = Util.ORGAPI.getAllOrgDomain(user.getZOID(),AccountsConstants.OrgDomainType.USER_PROVISIONING);
                if(domains != null){
                    for(OrgDomain domain : domains){
                        if(domain.isVerified()){
                             domainList.add(domain.getDomainName());
                        }
                    }
                }
                if(domainList.size() > 0){
                    Set<String> apiUserMatchedDomainList = getInterSectionSet(apiUserEmaildomainList, domainList);
                    if(apiUserMatchedDomainList.size() > 0){
                        isEmailDomainMatched = true;
                    } else {
                        LOGGER.log(Level.INFO, "@@@@  UserEmail domain does not matched with OrgDomain :: service - {0}, currentzuid {1}, apiUser zuid {2}", new Object[] {InvokerUtil.getRequestServiceName(), currentUser != null ? currentUser.getZuid() : null, user.getZuid()});
                    }
                    } else {
                     LOGGER.log(Level.INFO, "@@@@ Org does not have any verified domains.");
                }
           }
           if(!isEmailDomainMatched ){
            if("true".equals(AccountsConfiguration.ENABLE_PASSOWRD_API_DOMAIN_VALIDATION.getValue())){
                throw new IAMException(IAMException.IAMErrorCode.PP122);
            }
           }
        } else {
             LOGGER.log(Level.INFO, "@@@@ RESET PASSWORD API DomainValidation for service - {0}, currentzuid is null", InvokerUtil.getRequestServiceName());
        }
}

    public boolean resendConfirmationEmail(String emailId, String ipAddress) throws IAMException
    {
        return resendConfirmation(emailId,ipAddress);
    }
    @Override
    public boolean resendConfirmation(String emailId, String ipAddress) throws IAMException 
    {
        User user = Util.USERAPI.getUser(emailId);

        if(user != null && (user.isActive() || user.getUserRealStatus() == 6 ||  user.getUserRealStatus() == 7))
        {
            Service service = Util.getCurrentService();
            if((service != null && service.getServiceName().equals("ZohoProjects")) || CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
                AccountsProto.Account.User.Password passwd = null;
                try {
                    passwd = Accounts.getPasswordURI(user.getZaid(), ""+user.getZUID()).GET();
                }
                catch(ResourceException e) {
                    LOGGER.log(Level.INFO, "Exception while getting user password for Resending confirmation", e);
                }
                boolean sendPassword = passwd == null && user.getIDP() == AccountsConstants.IdentityProvider.ZOHO.dbValue() && (user.getUserRealStatus() == 6 || user.getUserRealStatus() == 7);
                String serviceName = service != null ? service.getServiceName() : Util.getIAMServiceName();
                String serviceUrl = service != null ? service.getWebUrl() : Util.getIAMURL();
                return Confirmation.SEND(emailId, user, null, ipAddress, serviceName, serviceUrl, sendPassword);
            }
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        return false;
    }
  
    public List<UserEmail> getLoginNames(Long[] ZUIDs) throws IAMException 
    {
        if(!IAMUtil.isValidArray(ZUIDs))
        {
            return null;
        }
        
        HashSet<String> uniqueZuids = (HashSet<String>) Arrays.stream(ZUIDs)
                                              .map(String::valueOf)
                                              .collect(Collectors.toSet());

        Map<String, User> users = Util.bulkUserAPI.getUsers(uniqueZuids);
        List<UserEmail> l = null;
        if(IAMUtil.isValidMap(users))
        {
            l = new ArrayList<>(users.size());
            for(User user : users.values())
            {
                for(UserEmail userEmail : user.getEmails())
                {
                    if(userEmail.isLoginName())
                    {
                        l.add(userEmail);
                    }
                }
            }
        }
        return l;
    }
    @Override
    public VO getDisplayNames(Long[] listZUID) throws IAMException
    {
        if(!IAMUtil.isValidArray(listZUID))
        {
            return null;
        }
        
        HashSet<String> uniqueZuids = (HashSet<String>) Arrays.stream(listZUID)
                                              .map(String::valueOf)
                                              .collect(Collectors.toSet());
        
        Map<String, User> users = Util.bulkUserAPI.getUsers(uniqueZuids);
        
        if(IAMUtil.isValidMap(users))
        {
            Map<String, Object> l = new HashMap<>(users.size());
            for(User user : users.values())
            {
                l.put(user.getZuid(), user.getDisplayName() == null ? user.getFullName() : user.getDisplayName());
            }
            return new VO(l);
        }
        return null;
    }
	@Override
    public List<User> getUsers(String[] userNames) throws IAMException 
    {
        if(userNames.length > 1000) {
            String message = "@@@@@@---Threshold Limit Stats: "+InvokerUtil.getRequestServiceName()+" Service threshold limit - "+ userNames.length +"in getUsersByuserNames method ---@@@@@";
            LOGGER.log(Level.INFO,message);
        }
        return Util.USERAPI._getUsers(userNames);
    }
   
    @Override
    public VO getDisplayNames(String[] userNames) throws IAMException
    {
        List<User> users = Util.USERAPI.getUsers(userNames);
        if(users == null)
        {
            return null;
        }
        Map<String, Object> dissplayMap  = new HashMap<>(users.size());
        for(String userName : userNames)
        {
            for(User u : users)
            {
                if(u.getEmail(userName) != null)
                {
                    dissplayMap.put(userName, u.getDisplayName());
                    break;
                }
            }
        }
        return new VO(dissplayMap);
    }


    public boolean addAllowedIPRangeForUser(long ZUID, String fromIpRange, String toIpRange) throws IAMException 
    {
        return addAllowedIPRangeForUser(ZUID, fromIpRange, toIpRange, null);
    }
    public boolean addAllowedIPRangeForUser(long ZUID, String fromIpRange, String toIpRange, String name) throws IAMException 
    {
        if(IAMUtil.isValid(fromIpRange)) 
        {
            List<IPRange> ipRanges = new ArrayList<IPRange>();
            ipRanges.add(new IPRange(name, fromIpRange, IAMUtil.isValid(toIpRange) ? toIpRange : fromIpRange));
            User user = Util.getValidatedUser(""+ZUID);
            if(IAMUtil.isValid(user)) 
            {
                validateUserIPAddress(user, ipRanges, null, 0L);
                
                Criteria criteria = IAMUtil.isValid(name)
                                    ? new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IP_NAME, name)
                                    : new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IP_NAME, null).or(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IP_NAME, ""));
                AccountsProto.Account.User.UserAuthorizedIp uaip = (AccountsProto.Account.User.UserAuthorizedIp) RestProtoUtil.GET(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build());
                Long groupIpId = uaip != null ? uaip.getIpid() : UniqueIDGenerator.getNextLongID().longValue();
                BitSet bs = new BitSet();
                bs.set(ConditionalPolicy.ClientApp.WEBCLIENT.getValue());
                int allowedClients = AccountsUtil.toInt(bs);
                AccountsProto.Account.User.UserAuthorizedIp.Builder uaipBuilder = AccountsProto.Account.User.UserAuthorizedIp.newBuilder()
                        .setFromIp(ipRanges.get(0).getFromIPAsString())
                        .setToIp(ipRanges.get(0).getToIPAsString())
                        .setIpid(groupIpId)
                        .setAllowedClients(allowedClients)
                        .setIpName(name);

                RestProtoUtil.POST(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()), uaipBuilder.build());
                return true;
            }
        }
        
        return false;
    }
    @Override
    public List<IPRange> getAllowedIPRanges(String ZUID) throws IAMException 
    {
        return getAllowedIPRanges(ZUID, ConditionalPolicy.ClientApp.WEBCLIENT);
    }
    public List<IPRange> getAllowedIPRanges(String ZUID, ConditionalPolicy.ClientApp clientApp) throws IAMException
    {
        return IPRange.getAllowedIPRangesIfPresent(getAllIPRanges(ZUID), clientApp);
    }
    @Override
    public List<IPRange> getAllIPRanges(String ZUID) throws IAMException 
    {
        try {
            if(!IAMUtil.isValidZid(ZUID))
            {
                return null;
            }
            User user = Util.USERAPI.getUserFromZUID(ZUID);
            if(user == null) 
            {
                return null;
            }
            
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
            if(policy != null && policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP)) 
            {
                return null;
            }
        
            return _getAllIPRanges(user.getZaid(), ZUID);
        }
        catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        } 
    }
    @Override
    public List<IPRange> getAllowedIPRanges(long ZUID) throws IAMException 
    {
        return Util.USERAPI.getAllowedIPRanges(String.valueOf(ZUID));
    }
    public boolean isTrustedDomain(long ZUID, String serviceurl) throws IAMException
    {
        return IAMUtil.isTrustedDomain(ZUID, serviceurl);
    }
    @Override
    public boolean addTrustedDomain(long ZUID, String domain) throws IAMException 
    {
        return addTrustedDomain(ZUID, domain, null);
    }
    @Override
    public boolean addTrustedDomain(long ZUID, String domain, String ipaddress) throws IAMException {
        return false;
    }
    public boolean deleteTrustedDomain(long ZUID, String domain) throws IAMException
    {
        AccountsProto.Account.User userProto = RestProtoUtil.getUserByZUID(""+ZUID);	
        if(userProto == null || userProto.getUserStatus() == 5 || userProto.getUserStatus() == 2)
        {
            return false;
        }
        
        return RestProtoUtil.DELETE(Accounts.getTrustedDomainURI(userProto.getParent().getZaid(), Long.valueOf(ZUID), domain));
    }
    public java.util.List<String> getTrustedDomains(long ZUID) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null)
        {
            AccountsProto.Account.User.TrustedDomain tds[] = (AccountsProto.Account.User.TrustedDomain[]) RestProtoUtil.GETS(Accounts.getTrustedDomainURI(zaid, Long.valueOf(ZUID)));
            if(tds != null && tds.length > 0)
            {
                List<String> domainList = new ArrayList<>(tds.length);
                for(AccountsProto.Account.User.TrustedDomain td : tds)
                {
                    domainList.add(td.getTrustedDomain());
                }
                return domainList;
            }
        }
        return null;
    }

    @Override
    public List<AccountsProto.Account.User.TrustedDomain> getAllTrustedDomains(long ZUID) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null)
        {
            AccountsProto.Account.User.TrustedDomain tds[] = (AccountsProto.Account.User.TrustedDomain[]) RestProtoUtil.GETS(Accounts.getTrustedDomainURI(zaid, Long.valueOf(ZUID)));
            if(tds != null && tds.length > 0)
            {
                List<AccountsProto.Account.User.TrustedDomain> domainList = new ArrayList<>(tds.length);
                for(AccountsProto.Account.User.TrustedDomain td : tds)
                {
                    domainList.add(td);
                }
                return domainList;
            }
        }
        return null;
    }

    @Override
    public List<UserSession> getAllSessions(long ZUID) throws IAMException 
    {
        return getAllSessions(String.valueOf(ZUID));
    }
    
}
