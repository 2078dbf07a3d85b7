package com.zoho.iam2.rest;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPreference;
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
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves user lookups from the REST proto resources. Any failure that is not already an
 * IAMException is wrapped as Z101, so callers only ever see IAMException.
 */
public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI
{
    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    @Override
    public User getUserFromZUID(String zuidStr) throws IAMException
    {
        // Only well-formed zids other than the literal "system_zuid" are looked up; anything else
        // returns null instead of throwing.
        if(IAMUtil.isValidZid(zuidStr) && !"system_zuid".equalsIgnoreCase(zuidStr))
        {
            // A zid that is out of range is logged when that is enabled. It is rejected with U166
            // only when the calling service's BLOCK_INVALID_UNIQUEID setting is "true"; otherwise
            // the lookup carries on.
            if (!IAMUtil.isValidZidRange(zuidStr)) 
            {
                String seviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Unknown Service";
                if(AccountsConfiguration.ENABLE_ZID_VALIDATOR_LOG.toBooleanValue())
                {
                    LOGGER.log(Level.INFO, "Zuid {0} parameter given by the {1} was invalid", new Object[] {zuidStr, seviceName});
                }
                // The service's own stream setting wins. The global configuration, defaulting to
                // "false", is the fallback, and "Unknown Service" is the key when there is no
                // current service.
                String configValue = IAMProxy._getIAMInstance().getCacheAPI().getRedisStreamConfiguration(seviceName, AccountsConfiguration.BLOCK_INVALID_UNIQUEID.getConfigName(), 
                        AccountsConfiguration.getConfiguration(AccountsConfiguration.BLOCK_INVALID_UNIQUEID.getConfigName(), "false"));
                if("true".equals(configValue))
                {
                    throw new IAMException(IAMException.IAMErrorCode.U166); 
                }
            }
            String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
            // A zuid that no account owns gives null, not an exception.
            if(zaid == null)
            {
                return null;
            }
            return ProtoToZliteUtil.toUser(zaid, zuidStr);
        }
        return null;
    }

    @Override
    public User getUser(String emailid) throws IAMException
    {
        if(emailid == null)
        {
            return null;
        }
        try
        {
            // Lowercased before lookup, so email matching ignores case.
            emailid = emailid.toLowerCase();
            String zuid = RestProtoUtil.getZUIDFromEmail(emailid);
            if(zuid == null)
            {
                // When no zuid maps to the address, a syntactically valid blocked email may still
                // map to a login name, and that user is returned instead.
                if (IAMUtil.isValidEmailId(emailid))
                {
                    String loginName = IAMUtil.getUserNameFromBlockedEmail(emailid);

                    if (IAMUtil.isValid(loginName))
                    {
                        return Util.USERAPI.getUser(loginName);
                    }
                }
                return null;
            }
            return Util.USERAPI.getUserFromZUID(zuid);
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
    public UserEmail getPrimaryEmail(long ZUID) throws IAMException
    {
        return getPrimaryEmail(String.valueOf(ZUID));
    }

    @Override
    public UserEmail getPrimaryEmail(String zuid) throws IAMException
    {
        try
        {
            // The zuid fills both the account and the user position of the path, and only rows
            // with IS_PRIMARY true are requested.
            URI uri = Accounts
                    .setPath( Accounts.RESOURCE.ACCOUNT.table()+"."+ Accounts.RESOURCE.USER.table(), zuid, Accounts.RESOURCE.USER.table(), zuid)
                    .addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, true));

            AccountsProto.Account.User u = (AccountsProto.Account.User) RestProtoUtil.GET(uri);

            if( u != null && u.getUserEmailCount() > 0)
            {
                // If several rows come back, only the first is used.
                return ProtoToZliteUtil.toUserEmail(u.getUserEmail(0), zuid, u.getUserStatus());
            }

            return null;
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
    public String getUserName(long ZUID) throws IAMException
    {
        try
        {
            String zuid=String.valueOf(ZUID);
            String zaid = RestProtoUtil.getZAIDFromZUID(zuid);

            if(zaid == null)
            {
                return null;
            }

            User u= ProtoToZliteUtil.toUser(zaid,zuid);

            return u != null ? u.getLoginName() : null;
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
    public List<UserEmail> getUserEmail(long ZUID) throws IAMException
    {
        try
        {
            String zuid=String.valueOf(ZUID);

            URI uri = Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table()+"."+ Accounts.RESOURCE.USER.table(), zuid, Accounts.RESOURCE.USER.table(), zuid)
                    .addSubResource( Accounts.RESOURCE.USEREMAIL.table() ).addSubResource( Accounts.RESOURCE.SCREENNAME.table() );

            AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(uri);

            // Stays null, not empty, when the user is missing or has neither emails nor screen
            // names. Emails come first, screen names after.
            List<UserEmail> emailsList = null;

            if (user != null)
            {
                if( user.getUserEmailCount() > 0)
                {
                    // Sized for both kinds, so adding screen names does not grow the list.
                    emailsList = new ArrayList<UserEmail>( user.getUserEmailCount() + user.getScreenNameCount());

                    for( AccountsProto.Account.User.UserEmail ue: user.getUserEmailList() )
                    {
                        emailsList.add(ProtoToZliteUtil.toUserEmail(ue, zuid, user.getUserStatus()));
                    }
                }

                if( user.getScreenNameCount() > 0)
                {
                    if(emailsList == null)
                    {
                        emailsList = new ArrayList<UserEmail>( user.getUserEmailCount() + user.getScreenNameCount());
                    }

                    for(AccountsProto.Account.User.ScreenName scr: user.getScreenNameList())
                    {
                        emailsList.add(ProtoToZliteUtil.toUserEmail(scr, zuid, user.getUserStatus()));
                    }
                }
            }

            return emailsList;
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
    public UserPreference getUserPreference(long ZUID) throws IAMException
    {
        try
        {
            String zuidStr = String.valueOf(ZUID);

            User user=Util.USERAPI.getUser(ZUID);

            // A zuid may resolve to a group; only plain users get a preference.
            if(user == null || user.isGroup())
            {
                //can accept only user id
                return null;
            }

            Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(user.getZaid(), ZUID);
            Accounts.UserPhotoURI photouri = Accounts.getUserPhotoURI(user.getZaid(), ZUID);

            AccountsProto.Account.User.UserPhoto photo = photouri.GET();
            AccountsProto.Account.User.Preference pref = prefuri.GET();

            // A result is built when either part exists, so the converter receives one null part
            // in that case.
            if( photo == null && pref == null)
            {
                return null;
            }

            return ProtoToZliteUtil.toUserPreference(zuidStr, pref, photo);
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
    public List<Group> getUserGroups(long ZUID) throws IAMException
    {
        // Personal groups are appended to the org list in place. If one list is null the other is
        // returned as is; if both are null the result is null.
        List<Group> groupList = Util.USERAPI.getOrgGroups(ZUID);
        List<Group> personalGroupList = Util.USERAPI.getPersonalGroups(ZUID);
        if(groupList==null)
        {
            return personalGroupList;
        }
        if(personalGroupList!=null)
        {
            groupList.addAll(personalGroupList);
        }
        return groupList;
    }

    @Override
    public List<Group> getOrgGroups(long ZUID) throws IAMException
    {
        // Only the first page, up to the proxy results threshold, is fetched, so a user with more
        // groups gets a cut-off list.
        return Util.USERAPI.internalGetUserOrgGroups(ZUID, 0, Util.getProxyAPIResultsThreshold());
    }

    @Override
    public List<Group> getPersonalGroups(long ZUID) throws IAMException
    {
        return Util.USERAPI.internalGetUserPersonalGroups(ZUID, 0, Util.getProxyAPIResultsThreshold());
    }

    public int getUserGroupsCount(long ZUID) throws IAMException 
    {
        // Sums org group ids and IAM-type memberships in the personal group space. This is not
        // capped by the threshold, so it can exceed the size of getUserGroups.
        List<Long> orgGrpIDS = Util.USERAPI.getOrgGroupIds(ZUID);

        int count = (orgGrpIDS != null) ? orgGrpIDS.size() : 0;

        Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);

        Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,ZUID).and(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.IAM.getType());

        uri = uri.getQueryString().setCriteria(criteria).build();

        // COUNT's long result is narrowed to int here.
        count = (int) (count + RestProtoUtil.COUNT(uri));

        return count;
    }

    public int getUserRole(long ZUID,long ZOID) throws IAMException
    {
        try
        {
            String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));

            AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, ZUID));

            // -1 means the user record was not found.
            return user != null ? user.getUserRole() : -1;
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
    public long getZOID(long ZUID) throws IAMException
    {
        try
        {
            // -1 is the "no org" value: input -1 short-circuits, and isOrgUser relies on it.
            if(ZUID == -1)
            {
                return -1;
            }

            String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
            if(zaid == null)
            {
                return -1;
            }

            AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));

            if(acc == null || !AccountsConstants.AccountType.getAccountType(acc.getAccountType()).isOrg())
            {
                return -1;
            }
            // For an org account the zaid itself is returned as the ZOID.
            return Long.valueOf(zaid);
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
    public boolean isEmailExist(String emailId) throws IAMException
    {
        // A valid name that is blocked reports true without looking up an email record.
        if(IAMUtil.isValid(emailId) && Util.isUserNameBlocked(emailId))
        {
           return true;
        }

        return Util.USERAPI.getEmail(emailId) != null;
    }

    @Override
    public boolean isOrgUser(long ZUID) throws IAMException
    {
        return Util.USERAPI.getZOID(ZUID) != -1;
    }

    @Override
    public boolean isUserExist(String userName) throws IAMException
    {
        // User names are checked exactly like email ids.
        return Util.USERAPI.isEmailExist(userName);
    }

    @Override
    public boolean isUserPhotoExist(long ZUID) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid == null)
        {
            return false;
        }

        Accounts.UserPhotoURI puri = Accounts.getUserPhotoURI(zaid, ZUID);

        AccountsProto.Account.User.UserPhoto userPhoto = (AccountsProto.Account.User.UserPhoto) RestProtoUtil.GET(puri);

        return userPhoto!=null && userPhoto.getIsPhotoExists();
    }

    @Override
    public boolean isValidZUID(long ZUID) throws IAMException
    {
        User user = Util.USERAPI.getUser(ZUID);

        // An existing user counts as valid unless its status is 3 or 4.
        return ( user != null && user.getUserStatus() != 3 && user.getUserStatus() != 4);
    }

    public boolean resetPassword(long ZUID,String newPassword) throws IAMException
    {
        // The role is checked here with (false, true), then checked again with (true, true) by the
        // overload called below.
        User user = Util.getValidatedUser(String.valueOf(ZUID));
        User currentUser = IAMUtil.getCurrentUser();
        boolean removeAuthTokens = false;

        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true) )
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        // Sessions are dropped only when the caller is an org admin of the target's org and
        // DELETE_USERAUTHTOKEN_RESETPASSWORDBYADMIN is on.
        if( currentUser != null && currentUser.isOrgAdmin() && currentUser.getZOID() == user.getZOID() && AccountsConfiguration.DELETE_USERAUTHTOKEN_RESETPASSWORDBYADMIN.toBooleanValue())
        {
            removeAuthTokens = true;
        }
        return resetPassword(ZUID, newPassword, removeAuthTokens);
    }

    public boolean resetPassword(long ZUID,String newPassword, boolean removeAuthtokens) throws IAMException 
    {
        return resetPassword(ZUID, newPassword, removeAuthtokens, null);
    }

    public boolean resetPassword(long ZUID,String newPassword, boolean removeAuthTokens,String hashFunction) throws IAMException
    {
        return resetPassword(ZUID, newPassword, removeAuthTokens, hashFunction, false);
    }

    public boolean resetPassword(long ZUID,String newPassword, boolean removeAuthtokens, boolean isOTP) throws IAMException
    {
        return resetPassword(ZUID, newPassword, removeAuthtokens, null, isOTP);
    }

    public boolean resetPassword(long ZUID,String newPassword, boolean removeAuthTokens,String hashFunction,boolean isOTP) throws IAMException
    {
        // An invalid password fails with U110 before any user lookup.
        if(!Util.isValid(newPassword))
        {
            throw new IAMException(IAMException.IAMErrorCode.U110);
        }

        User user = Util.getValidatedUser(String.valueOf(ZUID));
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true) )
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        return resetPassword(user, newPassword,removeAuthTokens,hashFunction,isOTP);
    }

    @Override
    public Map<String, IAMException.IAMErrorCode> resetPassword(String zaid, Map<String, String> userMap, AccountsConstants.PasswordHashFunctions hashFunction, boolean isOTP) throws IAMException
    {
        return Util.bulkUserAPI.resetPassword(zaid, userMap, hashFunction, isOTP);
    }

    /**
     * This static form does no role check of its own. Domain validation runs before the change, so
     * a PP122 leaves the password untouched.
     */
    public static boolean resetPassword(User user,String newPassword, boolean removeAuthTokens,String hashFunction, boolean isOTP) throws IAMException 
    {
        boolean result = false;
        try 
        {
            UserAPIRestProtoImpl.validatePublicEmailDomainForAPIUser(user);
            result = CSPersistenceAPIImpl.resetPassword(user, newPassword, hashFunction, isOTP);
        }
        catch(IAMException sqe)
        {
            // A policy error that has a message for this request is rethrown with the policy text,
            // keeping the same error code.
            if (Util.isValid(PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(),sqe.getErrorCodeObj())))
            {
                throw new IAMException(sqe.getErrorCode(),Util.getPasswordPolicyErrorMessage(sqe.getErrorCodeObj()));
            }
            else
            {
                throw sqe;
            } 
        }
        // Tickets and API sessions are removed only after a successful reset. A failure here comes
        // after the password has already changed.
        if(result && removeAuthTokens)
        {
            Util.AUTHAPI.deleteAllISCTicket(user.getZUID(), false);
            OAuth2Util.removeAllApiSessions(user);
        }
        return result;
    }

    /**
     * Copies set1, so neither input is changed. Example: {a,b} with {b,c} gives {b}. Null is
     * returned only when both inputs are null.
     */
    public static Set<String> getInterSectionSet(Set<String> set1,Set<String> set2) 
    {
        if (set1==null && set2==null)
            return null;
        Set<String> intersection_data = new HashSet<String>(set1);
        intersection_data.retainAll(set2);
        return intersection_data;
    }

    /**
     * Example: {a,b} minus {b,c} gives {a}. Neither input is changed.
     */
    public static Set<String> getDifferenceSet(Set<String> set1,Set<String> set2) 
    {
        if (set1==null && set2==null)
            return null;
        Set<String> difference_data = new HashSet<String>(set1);
        difference_data.removeAll(set2);
        return difference_data;
    }

    /**
     * With no current user the check is skipped and only logged. Otherwise it passes in two cases:
     * caller and target share a confirmed, non-public email domain; or they share no domain and
     * the target has a confirmed email in a verified domain of its org. Failing raises PP122 only
     * when ENABLE_PASSOWRD_API_DOMAIN_VALIDATION is "true".
     */
    public static void validatePublicEmailDomainForAPIUser(User user) throws IAMException 
    {
        User currentUser = IAMUtil.getCurrentUser();
        if(currentUser!=null)
        {
            boolean isEmailDomainMatched = false;
            List<UserEmail> userEmails = currentUser.getEmails();
            Set<String> currentUserEmaildomainList = new HashSet<String>();
            if(userEmails!=null)
            {
                for(UserEmail userEmail : userEmails)
                {
                    if(userEmail.isEmailId() && userEmail.isConfirmed())
                    {
                        String currentUseremailId = userEmail.getEmailId();
                        // Takes the text after the first '@'. With no '@', indexOf gives -1 and
                        // the whole string is kept.
                        String emailDomain = currentUseremailId.substring(currentUseremailId.indexOf('@')+1);
                        currentUserEmaildomainList.add(emailDomain);
                    }
                }
            }
            Set<String> apiUserEmaildomainList = new HashSet<String>();
            List<UserEmail> emails = user.getEmails();
            if(emails!=null)
            {
                for(UserEmail userEmail : emails)
                {
                    if(userEmail.isEmailId() && userEmail.isConfirmed())
                    {
                        String email = userEmail.getEmailId();
                        String apiUserEmailDomain = email.substring(email.indexOf('@')+1);
                        apiUserEmaildomainList.add(apiUserEmailDomain);
                    }
                }
            }
            Set<String> usersMatchedDomainList = getInterSectionSet(apiUserEmaildomainList, currentUserEmaildomainList);
            // If every shared domain is public, the match does not count, and the org domain check
            // is not tried in that case.
            if(usersMatchedDomainList.size() > 0)
            {
                Set<String> differenceList = getDifferenceSet(usersMatchedDomainList, Util.getPublicDomainList());
                if(differenceList.size() > 0)
                {
                    isEmailDomainMatched = true;
                }
                else
                {
                    LOGGER.log(Level.INFO, "@@@@ Public Email domain matched for the request :: service - {0}, currentzuid {1}, apiUser zuid {2}", 
                            new Object[] {InvokerUtil.getRequestServiceName(), currentUser != null ? currentUser.getZuid() : null, user.getZuid()});
                }
            }
            else
            {
                // Reached only when caller and target share no confirmed domain at all.
                Set<String> domainList = new HashSet<String>();
                List<OrgDomain> domains = Util.ORGAPI.getAllOrgDomain(user.getZOID());
                if(domains!=null)
                {
                    for(OrgDomain domain : domains)
                    {
                        if(domain.isVerified())
                        {
                            domainList.add(domain.getDomainName());
                        }
                    }
                }
                if(domainList.size() > 0)
                {
                    Set<String> apiUserMatchedDomainList = getInterSectionSet(apiUserEmaildomainList, domainList);
                    if(apiUserMatchedDomainList.size() > 0)
                    {
                        isEmailDomainMatched = true;
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "@@@@  UserEmail domain does not matched with OrgDomain :: service - {0}, currentzuid {1}, apiUser zuid {2}", 
                                new Object[] {InvokerUtil.getRequestServiceName(), currentUser != null ? currentUser.getZuid() : null, user.getZuid()});
                    }
                }
                else
                {
                    LOGGER.log(Level.INFO, "@@@@ Org does not have any verified domains.");
                }
            }
            if(!isEmailDomainMatched && "true".equals(AccountsConfiguration.ENABLE_PASSOWRD_API_DOMAIN_VALIDATION.getValue()))
            {
                throw new IAMException(IAMException.IAMErrorCode.PP122);
            }
        }
        else
        {
            LOGGER.log(Level.INFO, "@@@@ RESET PASSWORD API DomainValidation for service - {0}, currentzuid is null", InvokerUtil.getRequestServiceName());
        }
    }

    public boolean resendConfirmationEmail(String emailId,String ipAddress)throws IAMException
    {
        return resendConfirmation(emailId, ipAddress);
    }

    public boolean resendConfirmation(String emailId,String ipAddress)throws IAMException
    {
        User user = Util.USERAPI.getUser(emailId);

        // Only active users, or users whose real status is 6 or 7, get a resend; all others get
        // false.
        if(user == null || !(user.isActive() || user.getUserRealStatus()==6 || user.getUserRealStatus()==7 ))
        {
            return false;
        }

        Service service = Util.getCurrentService();

        // Callers from the one service named here skip the role check.
        if( ! ((service!= null && service.getServiceName().equals("ZohoProjects")) || CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        AccountsProto.Account.User.Password p=null;
        // A failure reading the password is logged and treated as no password.
        try {
            p = Accounts.getPasswordURI(user.getZaid(), user.getZUID()+"").GET();
        } catch (ResourceException e) {
            LOGGER.log(Level.INFO, "Exception while getting user password for Resending confirmation", e);
        }

        // The password is sent only when no password record exists, the IDP is the one checked
        // here, and the real status is 6 or 7.
        boolean sendPassword = (p==null && user.getIDP()== AccountsConstants.IdentityProvider.ZOHO.dbValue() && (user.getUserRealStatus()==6 || user.getUserRealStatus()==7 ));
        // Falls back to the IAM service name and URL when there is no current service.
        String serviceName = service!=null?service.getServiceName():Util.getIAMServiceName();
        String serviceUrl = service!=null?service.getWebUrl():Util.getIAMURL();

        return Confirmation.SEND(emailId, user, null, ipAddress, serviceName, serviceUrl, sendPassword);
    }

    /**
     * Only entries flagged as login names are kept, in user order. The result is null when
     * getUsers returns null.
     */
    public List<UserEmail> getLoginNames(Long[] ZUIDs) throws IAMException
    {
        List<User> users = Util.USERAPI.getUsers(ZUIDs);
        List<UserEmail> l = null;
        if(users != null)
        {
            l = new ArrayList<UserEmail>(users.size());
            for (User user : users)
            {
                for (UserEmail userEmail : user.getEmails())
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
        List<User> users = Util.USERAPI.getUsers(listZUID);
        if(users != null)
        {
            Map<String, Object> l = new HashMap<String, Object>(users.size());
            for (User user:users)
            {
                // Keys are zuid strings, so a repeated zuid keeps its last value. The full name is
                // used when the display name is null.
                l.put(String.valueOf(user.getZUID()), user.getDisplayName()==null ? user.getFullName() : user.getDisplayName() );
            }
            return new VO(l);
        }
        return null;
    }

}
