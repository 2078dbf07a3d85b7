package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.Confirmation;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This class provides various user information of different user in IAM.
 */
public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {
    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    // common method for add org user
    @Override
    public String addUserToOrg(long ZOID, String emailId, String password, String fullName, String displayName, boolean isConfirmed, boolean isOneTimePassword, int expiryDays) throws IAMException {
        // Only a non-null, valid email proceeds; anything else ends in U104.
        if ((emailId != null && IAMUtil.isValidEmailId(emailId))) {
            Service currentService = Util.getCurrentService();
            String referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());   
            
            HttpServletRequest currentRequest = IAMUtil.getCurrentRequest(); 
            String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
            // A missing or private client IP becomes an empty string.
            remoteIPAddress = (remoteIPAddress == null || IAMUtil.isPrivateIP(remoteIPAddress)) ? "" : remoteIPAddress;
            
            Org o = Util.ORGAPI.getOrg(ZOID);
            if (o == null) {
                throw new IAMException(IAMException.IAMErrorCode.O111);
            }

            // Users can be added only to an org whose status is 1.
            if (o.getOrgStatus() != 1) {
                throw new IAMException(IAMException.IAMErrorCode.O123);
            }
            // The org contact's country, language and timezone become the new user's defaults.
            User u = Util.USERAPI.getUser(o.getOrgContact());
            String response = addUser1(emailId, null, null, ZOID, password, fullName, displayName, u.getCountry(), u.getLanguage(), u.getTimezone(), remoteIPAddress, referrer, null, isOneTimePassword, null, false, false, expiryDays, isConfirmed);
           
            // A confirmation mail goes out only for an unconfirmed user and only when the response
            // starts with "SUCCESS:".
            if (!isConfirmed && response != null && response.startsWith("SUCCESS:")) {
                // When Util.isValid rejects the request IP, the org contact's IP_ADDRESS property
                // is used instead.
                String ipAddress = Util.isValid(remoteIPAddress) ? remoteIPAddress : u.getProperty("IP_ADDRESS", null);
                Confirmation.SEND(emailId, null, ipAddress);
            }
            return response;
        }
        throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    
    @Override
    public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer) throws IAMException {
        return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, false, false, false);
    }

    @Override
    public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent) throws IAMException {
        return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, userAgent, false, false, false);
    }

    @Override
    public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, boolean isOnetimePassword) throws IAMException {
       return addUserToOrg(emailId, userName, ZOID, password, fullName, displayName, country, language, timezone, ipAddress, referrer, isOnetimePassword, null);
    }
    
    /**
     * API to add User to an Org
     * @param  emailId          the emailId 
     * @param  userName          the unique username
     * @param  ZOID        the ZOID 
     * @param  password    the password
     * @param  fullname    the fullname of the user
     * @param  displayName the displayName of the user
     * @param  country     the country of the user
     * @param  language    the language of the user
     * @param  timezone    the timezone of the user
     * @param  remoteAddr  the client IP address
     * @param  referrer    the referrer, if any
     * @param  isOnetimePassword  boolean to indicate if onetimepassword property need to be set for the user
     * @param  passwordHashFunction passwordHashFunction to check
     * @return string containing the zuid or error description
     * @throws IAMException an IAMException
     */
    public String addUserToOrg(String emailId, String userName, long ZOID, String password, String fullName, String displayName, String country, String language, String timezone, String remoteAddr, String referrer, boolean isOnetimePassword, String passwordHashFunction) throws IAMException {
        return addUser1(emailId, userName, null, ZOID, password, fullName, displayName, country, language, timezone, remoteAddr, referrer, null, isOnetimePassword, passwordHashFunction, false, false);
    }

    /**
     * API to add User to an Org
     * @param  emailId     the emailId 
     * @param  ZOID        the ZOID 
     * @param  password    the password
     * @param  fullname    the fullname of the user
     * @param  displayname the displayname of the user
     * @param  country     the country of the user
     * @param  language    the language of the user
     * @param  timezone    the timezone of the user
     * @param  ipAddress   the client IP address
     * @param  referrer    the referrer, if any
     * @param  isOnetimePassword  boolean to indicate if onetimepassword property need to be set for the user
     * @return string containing the zuid or error description
     * @throws IAMException thrown when an exception occurs
     */
    public String addUserToOrg(String emailId, long ZOID, String password, String fullName, String displayname, String country, String language, String timezone, String ipAddress, String referrer, boolean isOnetimePassword) throws IAMException {
        return addUser1(emailId, null, null, ZOID, password, fullName, displayname, country, language, timezone, ipAddress, referrer, isOnetimePassword, false, false);
    }

    /**
     * API to add User to an Org
     * @param  emailId     the emailId 
     * @param  ZOID        the ZOID 
     * @param  userName    the user name
     * @param  screenName  the screen name
     * @param  password    the password
     * @param  fullname    the fullname 
     * @param  displayname the displayname 
     * @param  country     the country
     * @param  language    the language 
     * @param  timezone    the timezone 
     * @param  ipAddress   the client IP address
     * @param  referrer    the referrer
     * @param  isOnetimePassword  boolean to indicate if onetimepassword property need to be set for the user
     * @return string containing the zuid or error desc
     * @throws IAMException thrown when an exception occurs
     */
    public String addUserToOrg(String emailId, String ZOID, String userName, String screenName, String password, String fullName, String displayname, String country, String language, String timezone, String ipAddress, String referrer, boolean isOnetimePassword) throws IAMException {
       // This overload takes ZOID as a string and parses it with IAMUtil.getLong, and it passes -1
       // as the expiry and the ZOHO identity provider as fixed values.
       return addUser1(emailId, screenName, userName, null, IAMUtil.getLong(ZOID), password, fullName, displayname, country, language, timezone, ipAddress, referrer, null, isOnetimePassword, null, false, false, -1, false, com.zoho.accounts.AccountsConstants.IdentityProvider.ZOHO.dbValue());
    }

	@Override
    public boolean addUserName(String userName, long ZUID) throws IAMException {		
		if(! IAMUtil.isValidUserName(userName)) {
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		// The name is lowercased before the reserved and existence checks, so names that differ
		// only in case count as taken.
		userName = userName.toLowerCase();
		if(com.zoho.accounts.internal.util.Util.isReservedUsername(userName) || Util.USERAPI.isUserExist(userName))
		{
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}
		
		// A ZUID of -1 posts the user name with "-1" for both path segments and returns true
		// without looking up a user or checking roles.
		if(ZUID == -1)
		{
			AgentResource.UserNameURI unameuri = AgentResource.getUserNameURI("-1","-1");
			AgentResourceProto.ZAID.ZUID.UserName.Builder uname = AgentResourceProto.ZAID.ZUID.UserName.newBuilder().setUserName(userName);
			RestProtoUtil.POST(unameuri, uname.build());
			return true;
		}
		User user = Util.USERAPI.getUser(ZUID);
        if(user == null)
        {
        	throw new IAMException(IAMException.IAMErrorCode.U103);
        }
        
        if(!user.isActive())
        {
                throw new IAMException(IAMException.IAMErrorCode.U120);
        }
        
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
        {
        	throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
		
		String zaid = user.getZaid();
        Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid, ZUID);
        AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
        snameBuilder = snameBuilder.setScreenName(userName);
        boolean add = false;
        // The name is flagged as the Zoho email id only when the user has none, and as the login
        // name only when none exists. If both already exist, nothing is posted and the method
        // returns false.
        if(user.getZohoID() == null)
        {
        	add = true;
        	snameBuilder = snameBuilder.setIsZohoEmailId(true);
        }
        if(user.isLoginNameExists() == false)
        {
        	add = true;
        	snameBuilder = snameBuilder.setIsLoginName(true);
        }
        if(add)
        {
        	RestProtoUtil.POST(snameuri, snameBuilder.build());
            return add;
        }
        else
        {
        	return false;
        }
	}
	
	public boolean addScreenName(long ZUID, String screenName) throws IAMException {
        return addCommonScreenName(String.valueOf(ZUID), screenName, true);
    }

	public boolean addOrgScreenName(String ZUID, String screenName) throws IAMException {
        return addCommonScreenName(ZUID, screenName, false);
    }

    public boolean updateOrgScreenName(String ZUID, String oldScreenName, String newScreenName) throws IAMException {
       	try {
       		if(!IAMUtil.isValidScreenName(oldScreenName))
       		{
       			throw new IAMException(IAMException.IAMErrorCode.OU101);
       		}
       		if(!IAMUtil.isValidScreenName(newScreenName))
       		{
       			throw new IAMException(IAMException.IAMErrorCode.OU102);
       		}
       		User user = Util.getValidatedUser(ZUID);
       		oldScreenName = oldScreenName.toLowerCase();
       		newScreenName = newScreenName.toLowerCase();
       		User userWithGlobalScreenName = Util.USERAPI.getUser(oldScreenName);
       		// The old name must not be this user's global screen name: if the global lookup
       		// resolves it to the same ZUID, only an org-level name may be renamed here, so OU103
       		// is thrown.
       		if(userWithGlobalScreenName != null && userWithGlobalScreenName.getZuid().equals(ZUID))
       		{
       			throw new IAMException(IAMException.IAMErrorCode.OU103);
       		}
       		// Any non-null result means the new name already exists under this zaid, so OU104 is
       		// thrown before the old name is touched.
       		if(Accounts.getScreenNameURI(user.getZaid(), "_@DOUBLE_SLASH@", newScreenName).GET() != null)
       		{
       			throw new IAMException(IAMException.IAMErrorCode.OU104);
       		}
            // The old name is deleted before the new one is posted, and a failed delete stops the
            // rename with OU101.
            boolean deleted = Accounts.getScreenNameURI(user.getZaid(), ZUID, oldScreenName).DELETE();
            if(!deleted)
            {
            	throw new IAMException(IAMException.IAMErrorCode.OU101);
            }
            AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
            snameBuilder.setScreenName(newScreenName);
            RestProtoUtil.POST(Accounts.getScreenNameURI(user.getZaid(), ZUID, oldScreenName), snameBuilder.build());
            return true;
       	}
       	catch (ResourceException e) {
       		// IAMException is caught here as a ResourceException, so the OU codes thrown above are
       		// rethrown unchanged and only other resource errors are wrapped as Z101.
       		if(e instanceof IAMException)
       		{
       			throw (IAMException)e;
       		}
       		throw new IAMException(IAMException.IAMErrorCode.Z101, e);
       	}
    }

    /**
     * Names are stored lowercased and never as the login name. populate.username is true when
     * called from addScreenName and false when called from addOrgScreenName.
     */
    private boolean addCommonScreenName(String ZUID, String screenName, boolean populateUserName) throws IAMException {
    	if(screenName == null || (!IAMUtil.isValidScreenName(screenName)))
    	{
    		throw new IAMException(IAMException.IAMErrorCode.U103);
    	}
 
    	User user = Util.getValidatedUser(ZUID);
        
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
        {
        	throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        
        AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
        snameBuilder.setScreenName(screenName.toLowerCase()).setIsLoginName(false);
        String zaid = user.getZaid();
        Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid, ZUID);
        snameuri.addAttribute("populate.username", Boolean.toString(populateUserName)); //No I18N
        RestProtoUtil.POST(snameuri, snameBuilder.build());
        return true;
    }

    public List<String> getScreenNames(long ZUID) throws IAMException {
    	String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
    	// null, not an empty list, is returned when the ZUID has no zaid or the lookup returns
    	// nothing.
    	if(zaid == null)
    	{
    		return null;
    	}
    	Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid, ZUID);
        // Only screen names that are not login names are returned.
        snameuri.setQueryString(snameuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SCREENNAME.IS_LOGIN_NAME, false)));
    	AccountsProto.Account.User.ScreenName[] ss = (AccountsProto.Account.User.ScreenName[])RestProtoUtil.GETS(snameuri);
		if(ss == null)
		{
			return null;
		}
		List<String> l = new ArrayList<String>(ss.length);
		for(AccountsProto.Account.User.ScreenName s : ss)
		{
			l.add(s.getScreenName());
		}
		return l;
    }

    @Override
    public boolean addUserProperty(long ZUID, String propertyName, String propertyValue) throws IAMException {
        User user = Util.USERAPI.getUser(ZUID);
        if (user == null) {
            return false;
        }
        else
        {
        	Service service = Util.getCurrentService();
            User currentUser = IAMUtil.getCurrentUser();
            // Under the CRM service, a caller may set a property only on users in the caller's own
            // zaid or in an account whose parent zaid is the caller's. Other services skip this
            // check.
            if (currentUser != null && service != null && AccountsConstants.OrgType.CRM.getServiceName().equalsIgnoreCase(service.getServiceName()) && (!currentUser.getZaid().equalsIgnoreCase(user.getZaid())) && (!currentUser.getZaid().equalsIgnoreCase(user.getParentZAID()))) {
                LOGGER.log(Level.INFO, "addUserProperty API zaid mismatched");
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            // Inactive users get false and no property is written.
            if(user.isActive())
            {
		    	AccountsProto.Account.User.Properties p = AccountsProto.Account.User.Properties.newBuilder().setPropName(propertyName).setPropValue(propertyValue).build();
		    	 Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(user.getZaid(), ZUID, propertyName);
		    	 RestProtoUtil.POSTonPUT(propuri, p);
		         return true;
            }
		    return false;
        }
    }

    /**
     * API to add User in an organization
     *
     * @param  ZUID     the ZUID of the user
     * @param  ZOID     the ZOID of the user including the existing org
     * @param  userRole the role of the user
     * @return true/false
     * @throws IAMException represents an error in IAM. Contains the Error Message and the Error Code.
     */
    @Override
    public boolean assignUserToOrg(long ZUID, long ZOID, int userRole) throws IAMException {
        // userCheckNeeded is always true from this overload.
        return assignUserToOrg(ZUID, ZOID, 0, true);
    }
    
    public boolean assignUserToOrg(String ZUID, String ZOID, int userRole) throws IAMException {
        return assignUserToOrg(IAMUtil.getLong(ZUID), IAMUtil.getLong(ZOID), 0, true);
    }

    /**
     * API to add/assign User in an organization
     *
     * @param  ZUID             the ZUID of the user
     * @param  ZOID             the ZOID of the user including the existing org
     * @param  userRole         the role of the user
     * @param  userCheckNeeded  if true, the user's email and domain confirmation are checked, else not checked 
     * @return true/false       true if the user was moved to the org
     * @throws IAMException
     */
    @Override
    public boolean assignUserToOrg(long ZUID, long ZOID, int userRole, boolean userCheckNeeded) throws IAMException {
        return assignUserToOrg(ZUID, ZOID, userRole, userCheckNeeded, false);
    }
    @Override
    public boolean assignUserToOrg(long ZUID, long ZOID, int userRole, boolean userCheckNeeded, boolean skipClosedUserCheck) throws IAMException  {
        // A ZOID of -1 is rejected with O111, a missing org with O101, and an org whose status is
        // not 1 with O123.
        if (ZOID != -1) {
            Org org = Util.ORGAPI.getOrg(ZOID);
            if (org == null) {
                throw new IAMException(IAMException.IAMErrorCode.O101);
            } else if (org.getOrgStatus() != 1) {
                throw new IAMException(IAMException.IAMErrorCode.O123);
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.O111);
        }

        User assignUser = Util.getValidatedUser(String.valueOf(ZUID), true, skipClosedUserCheck, true);
        
        // A user whose zaid already equals the target ZOID is not moved, and false is returned.
        if(IAMUtil.getLong(assignUser.getZaid()) == ZOID)
        {
        	return false;
        }
        
        // Only users who are not yet org users can be assigned; org users get O113.
        if(assignUser.isOrgUser())
        {
        	throw new IAMException(IAMException.IAMErrorCode.O113);
        }
        OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
        long count = Util.ORGAPI.getOrgUsersCount(ZOID, 1);
        // The org must have room before the move, for example a maximum of 10 with 10 counted
        // users gives O116. The later POST sets Ignore.maxusers.orgpolicy because this check has
        // already run.
        if(policy.getMaxAllowedUsers() <= count)
        {
            throw new IAMException(IAMException.IAMErrorCode.O116);
        }
        if (userCheckNeeded) {
            // Check the user email confirmation and domain confirmation
                boolean isUserEmailsConfirmed = false;
                boolean isDomainConfirmed = false;
                List<UserEmail> emails = assignUser.getEmails();
                for (UserEmail e : emails) {
                    if (!e.isEmailId()) {
                        continue;
                    }
                    if (!e.isConfirmed()) {
                        continue;
                    }
                    isUserEmailsConfirmed = true;
                    String[] splitedMail = e.getEmailId().split("@"); //No I18N
                    if (splitedMail.length != 2) {
                        continue;
                    }
                    OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(String.valueOf(ZOID), splitedMail[ 1 ]);
                    if (orgDomain == null || !orgDomain.getDomainType().canAllowUserProvisioning() || !orgDomain.isVerified()  ) {
                        continue;
                    }
                    isDomainConfirmed = true;
                    break;
                }
                if (!isUserEmailsConfirmed) {
                        throw new IAMException(IAMException.IAMErrorCode.U167,"User Email ids not verified or not found");//NOTRANS
                }
                if (!isDomainConfirmed) {
                    // The domain check is on unless the configuration value is something other
                    // than "true". When it is on and no domain matched, only callers in the listed
                    // IAM roles may continue.
                    if ("true".equals(AccountsConfiguration.getConfiguration("assignuser.domaincheck.enabled", "true"))) {//NO I18N/NO TRANS
                        String[] roles={"IAMAdmininistrator","IAMSupportAdmin"};//NO I18N/NO TRANS
                        if (!Util.isUserinIAMRole(IAMUtil.getCurrentUser(), roles)) {
                            throw new IAMException(IAMException.IAMErrorCode.U126);
                        }
                    }
                }
        }
    	// The user is fetched with all sub-resources, given the new role, and then deleted from
    	// the old zaid and posted under ZOID in migration mode.
    	AccountsProto.Account.User user = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(assignUser.getZaid(),ZUID));
        if (user != null) {
            AccountsProto.Account.User.Builder builder = AccountsProto.Account.User.newBuilder().mergeFrom(user).setUserRole(userRole);
            URI deleteUserURI = Accounts.getUserURI(assignUser.getZaid(), ZUID).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("X-Dl-Migration", "true");
            URI postUserURI = Accounts.getUserURI(ZOID).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("Ignore.maxusers.orgpolicy", "true").addAttribute("X-Dl-Migration", "true");
            CSUtil.handlerUserMovement(assignUser, deleteUserURI, postUserURI, builder.build());
           
            // Notification failures are only logged at FINE, and the move already made stays in
            // place.
            try {
            	AccountsSetup.getInstance().notifyLanguageChange(user.getZuid(), ""); //NO TRANS
            	NotificationUtil.notifyUserTicketClear(user.getZuid());
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Exception while notify language change or user ticket clear", ex);
            }
            // The current user cache is cleared so the moved user's old org membership is not
            // served from cache.
            TicketManager.clearCurrentUserCache();
            return true;
        }
        return false;
    }

    
    /**
     * API to change account status
     *
     * @param      ZUID the ZUID
     * @param 	   serviceId the serviceid
     * @param 	   status the status
     * @return     true if the status was changed or already set, false if the user is missing, deleted or disabled
     * @exception  IAMException represents an error in IAM.
     *             Contains the Error Message and the Error Code.
     */

    @Override
    public boolean changeAccountStatus(long ZUID, int serviceId, int status) throws IAMException {
    	String zuidStr = String.valueOf(ZUID);
    	AccountsProto.Account.User userProto = RestProtoUtil.getUserByZUID(zuidStr);
    	// A missing user or a user status of 5 or 2 returns false before any role check or write,
    	// so no status is changed for them.
    	if(userProto == null || userProto.getUserStatus() == 5 || userProto.getUserStatus() == 2)
    	{
    		return false;
    	}
    	String[] rolesArr = {"IAMAdmininistrator","IAMOperator","SupportAdmin","IAMSupportAdmin"};
    	User user = Util.USERAPI.getUser(ZUID);
        boolean isAclExcluded = false;
        Service service = Util.getCurrentService();
        // Calls made under the VirtualOffice service skip the role check.
        if (service != null && service.getServiceName().equals("VirtualOffice")) {
            isAclExcluded = true;
        }
        if (!isAclExcluded && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(),user, false, true, rolesArr)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        
        String zaid = user.getZaid();
        AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.getAccounts(zaid, zuidStr, String.valueOf(serviceId));
        if(usd != null)
        {
        	// When the status already matches, true is returned with no write and no
        	// notifications.
        	if(status == usd.getIsActive())
    		{
    			return true;
    		}
        	Accounts.UserServiceDetailsURI usduri = Accounts.getUserServiceDetailsURI(zaid, zuidStr, serviceId);
        	RestProtoUtil.PUT(usduri, AccountsProto.Account.User.UserServiceDetails.newBuilder().setIsActive(status).build());
        }
        else
        {
        	// When the user has no service details for this service yet, an account is created
        	// with the requested status.
        	createAccount(user.getZaid(), ZUID, serviceId, status);
        }
        // Notification failures are logged at FINE only, and the status change is still reported
        // as done.
        try {
            AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
            NotificationUtil.notifyUserTicketClear(zuidStr);
        } catch(Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

}
