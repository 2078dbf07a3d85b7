package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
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
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the user API by reading and writing user, screen name, address and account resources
 * over the REST proto layer. Most writes check the user's state and the caller's role first and
 * return false or throw an IAMException when those checks fail.
 */
public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());
	
	/**
	 * Adds a user name and returns true only when something was written. Invalid names throw U103,
	 * and reserved or already taken names throw U105.
	 */
	@Override
	public boolean addUserName(String userName, long ZUID) throws IAMException
	{
		if(!IAMUtil.isValidUserName(userName))
		{
			throw new IAMException(IAMErrorCode.U103);
		}
		// The name is lowercased after the validity check so that the reserved and existing
		// lookups below match it regardless of case.
		userName = userName.toLowerCase();		
		if(com.zoho.accounts.internal.util.Util.isReservedUsername(userName) ||  Util.USERAPI.isUserExist(userName))
		{
			throw new IAMException(IAMErrorCode.U105);
		}
		//ZUID is -1: the user name is added directly through the agent resource, without a user
		if(ZUID == -1)
		{
			AgentResource.UserNameURI unameuri = AgentResource.getUserNameURI("-1","-1");
			AgentResourceProto.ZAID.ZUID.UserName.Builder uname = AgentResourceProto.ZAID.ZUID.UserName.newBuilder().setUserName(userName);
			RestProtoUtil.POST(unameuri, uname.build());
			return true;
		}
		
		// Past this point the user must exist (else U103) and be active (else U120), and the
		// caller's role must allow the call (else ACL01).
		User user = Util.USERAPI.getUser(ZUID);
		if(user == null) {
			throw new IAMException(IAMErrorCode.U103);
		}
		if(! user.isActive()){
			throw new IAMException(IAMErrorCode.U120);
		}
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true)){
				throw new IAMException(IAMErrorCode.ACL01);
		}		
		String zaid = user.getZaid();
		Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid,ZUID);
		AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
		snameBuilder  = snameBuilder.setScreenName(userName);
		
		// The screen name is posted only if it fills a gap: either the user has no default zoho
		// id, or the user has no login name. If both are already set, nothing is written and the
		// method returns false.
		boolean add = false;
		if(user.getZohoID() == null) {
			//user not having default zohoid, adding the screen name as default zohoid
			add = true;
			snameBuilder  = snameBuilder.setIsZohoEmailId(true);
		}
		if(!user.isLoginNameExists()) {
			add = true;
			snameBuilder  = snameBuilder.setIsLoginName(true);
		}
		
		if(add) {
			RestProtoUtil.POST(snameuri, snameBuilder.build());
		}
		return add;
	}
	
	public boolean addScreenName(long ZUID, String screenName) throws IAMException {
		return addCommonScreenName(String.valueOf(ZUID), screenName, true);
	}
	
	public boolean addOrgScreenName(String ZUID, String screenName) throws IAMException{
		return addCommonScreenName(ZUID, screenName, false);
	}
	
	/**
	 * Shared by the user and org variants, which differ only in the populate.username attribute.
	 * The screen name is stored lowercased and is never marked as a login name.
	 */
	private boolean addCommonScreenName(String ZUID, String screenName, boolean populateUserName) throws IAMException {
		
		if(screenName == null || !IAMUtil.isValidScreenName(screenName)){
			throw new IAMException(IAMErrorCode.U103);
		}
		User user = Util.getValidatedUser(ZUID);
		if(!  CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true))
		{
						throw new IAMException(IAMErrorCode.ACL01);
		}
		AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
		snameBuilder = snameBuilder.setScreenName(screenName.toLowerCase())
							.setIsLoginName(false);
		String zaid = user.getZaid();
		
		Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid,ZUID);
		snameuri.addAttribute("populate.username",Boolean.toString(populateUserName)); // for user and org the same API is used accordingly (populate.username=false) indicates org call
		RestProtoUtil.POST(snameuri, snameBuilder.build());
		return true;

	}
	
	/**
	 * Returns only screen names that are not login names. Returns null, not an empty list, when
	 * the account id cannot be resolved or the fetch returns null.
	 */
	public List<String> getScreenNames(long ZUID) throws IAMException{
		String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
		if(zaid == null) {
			return null;
		}
		Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid, ZUID);
		snameuri.setQueryString(snameuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SCREENNAME.IS_LOGIN_NAME, false)));
		AccountsProto.Account.User.ScreenName[] ss = (AccountsProto.Account.User.ScreenName[]) RestProtoUtil.GETS(snameuri);
		if(ss == null){
			return null;
		}
		List<String> l = new ArrayList<String>(ss.length);
		for(AccountsProto.Account.User.ScreenName s: ss) {
			l.add(s.getScreenName());
		}
		return l;
	}
	
	/**
	 * Returns false without writing when the user is missing or inactive. Otherwise the property
	 * is written with POSTonPUT.
	 */
	@Override
	public boolean addUserProperty(long ZUID, String propertyName,String propertyValue) throws IAMException {
		User user = Util.USERAPI.getUser(ZUID);
		if(user == null){
			return false;
		}
		if(user.isActive()){
				AccountsProto.Account.User.Properties p = AccountsProto.Account.User.Properties.newBuilder().setPropName(propertyName).setPropValue(propertyValue).build();
				Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(user.getZaid(), ZUID, propertyName);
				RestProtoUtil.POSTonPUT(propuri, p); 
				return true;
		}
		return false;
	}

	@Override
	public boolean assignUserToOrg(long ZUID, long ZOID, int userRole) throws IAMException {
		return assignUserToOrg(ZUID, ZOID, userRole,true);
	}
	
    public boolean assignUserToOrg(String ZUID, String ZOID, int userRole) throws IAMException{
		return assignUserToOrg(IAMUtil.getLong(ZUID), IAMUtil.getLong(ZOID), userRole);
    }
	
	@Override
	public boolean assignUserToOrg(long ZUID, long ZOID, int userRole,boolean userCheckNeeded) throws IAMException {
	    return assignUserToOrg(ZUID, ZOID, userRole, userCheckNeeded, false);
	}

	/**
	 * Moves a user out of their current account into the org ZOID and gives them userRole. Returns
	 * false if the user already belongs to ZOID or the user resource cannot be read.
	 */
	@Override
	public boolean assignUserToOrg(long ZUID, long ZOID, int userRole,boolean userCheckNeeded, boolean skipClosedUserCheck) throws IAMException {
		if(ZOID == -1) {
			throw new IAMException(IAMErrorCode.O111);
		}
		
		Org org = Util.ORGAPI.getOrg(ZOID);
		if(org == null){
			throw new IAMException(IAMErrorCode.O101);
		}
		// Only an org whose status is 1 accepts new users.
		if(org.getOrgStatus() != 1) {
			throw new IAMException(IAMErrorCode.O123);
		}
			//check if user is active
			User assignUser = Util.getValidatedUser(String.valueOf(ZUID),true, skipClosedUserCheck);
			if(IAMUtil.getLong(assignUser.getZaid()) == ZOID){
				return false;
			}
			if(assignUser.isOrgUser())
			{
			    throw new IAMException(IAMErrorCode.O113);
			}

			//restrict for max users policy
			OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
			long count = Util.ORGAPI.getOrgUsersCount(ZOID, 1);
			if(policy.getMaxAllowedUsers() <= count){
				throw new IAMException(IAMErrorCode.O116);
			}
			// At least one confirmed email is required. The domain check is met when a confirmed
			// email's domain belongs to this org and is verified. The loop stops at the first such
			// email.
			if ( userCheckNeeded ) {
                boolean isUserEmailsConfirmed = false;
                boolean isDomainConfirmed = false;
                List<UserEmail> emails = assignUser.getEmails();
                for(UserEmail e :  emails ) {
                    if(e.isEmailId() && e.isConfirmed()) {
                         isUserEmailsConfirmed = true;
                         String[] splitedMail = e.getEmailId().split("@");
                         // Addresses that do not split into exactly two parts on "@" still count
                         // as confirmed emails but are skipped for the domain check.
                         if(splitedMail.length == 2) {
                             OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(splitedMail[1]);
                             if((orgDomain != null) && (orgDomain.getZOID() == ZOID)&& (orgDomain.isVerified())) {
                                 isDomainConfirmed = true;
                                 break;
                             }
                         }
                    }
                }
                if(!isUserEmailsConfirmed) {
                    throw new IAMException(IAMErrorCode.U167,"User Email ids not verified or not found");
                }
                if(!isDomainConfirmed) {
                    // The domain check is on by default. When it is on and no verified domain
                    // matched, only callers in the listed roles may go on.
                    String enableDomainCheck = AccountsConfiguration.getConfiguration("assignuser.domaincheck.enabled","true");
					if("true".equals(enableDomainCheck))
					{
					   String[] roles = {"IAMAdmininistrator","IAMSupportAdmin"};
                       if(! Util.isUserinIAMRole(IAMUtil.getCurrentUser(),roles))
                       {
                           throw new IAMException(IAMErrorCode.U126);
                       }
					}
                }
			}
			// The full user, with all sub-resources, is read before the delete so the same data
			// can be posted again under the org with the new role.
			AccountsProto.Account.User user = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(assignUser.getZaid(),ZUID));
			if (user != null) {
			    com.zoho.accounts.AccountsProto.Account.User.Builder builder = com.zoho.accounts.AccountsProto.Account.User.newBuilder().mergeFrom(user).setUserRole(userRole);
				    // The user is deleted from the old account first and then posted under the
				    // org. Both calls carry the migration attributes.
				    RestProtoUtil.DELETE(Accounts.getUserURI(assignUser.getZaid(),ZUID).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("X-Dl-Migration", "true"));
				RestProtoUtil.POST(Accounts.getUserURI(ZOID).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("Ignore.maxusers.orgpolicy","true").addAttribute("X-Dl-Migration", "true"), 
						builder.build());
				// Notification failures are logged at FINE and swallowed, because the move has
				// already been done.
				try {
                            AccountsSetup.getInstance().notifyLanguageChange(user.getZuid(), "");
                            NotificationUtil.notifyUserTicketClear(user.getZuid());
                        }
                        catch (Exception ex) {
                            LOGGER.log(Level.FINE, "Exception while notify language change or user ticket clear", ex);
                        }
				TicketManager.clearCurrentUserCache();
				return true;
			}
			return false;
	}
	
		/**
		 * Returns false for a missing user or a user whose status is 5 or 2. Callers from the
		 * VirtualOffice service skip the role check.
		 */
		@Override
		public boolean changeAccountStatus(long ZUID, int serviceId, int status) throws IAMException {

			String zuidStr = String.valueOf(ZUID);
			AccountsProto.Account.User userProto = RestProtoUtil.getUserByZUID(zuidStr);
			if(userProto==null || userProto.getUserStatus() == 5 || userProto.getUserStatus() == 2){
				return false;
			}
			String[] roles = {"IAMAdmininistrator","IAMOperator","SupportAdmin","IAMSupportAdmin" };
			User user = Util.USERAPI.getUser(ZUID);
			boolean isAclExcluded = false;
			Service service = Util.getCurrentService();
			if(service != null && service.getServiceName().equals("VirtualOffice")){
				isAclExcluded = true;
			}
			if(!isAclExcluded && !( CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(),user,false,true,roles))  )
			{							
				throw new IAMException(IAMErrorCode.ACL01);
			}
			String zaid = user.getZaid();
			AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.getAccounts(zaid, zuidStr, String.valueOf(serviceId));
			// If the service record exists and already has this status, the method returns true
			// without a write. If no record exists, one is created.
			if(usd != null){ //update
				if(status == usd.getIsActive()){//status is same
						return true;
				}
				Accounts.UserServiceDetailsURI usduri = Accounts.getUserServiceDetailsURI(zaid, zuidStr, serviceId);
				RestProtoUtil.PUT(usduri,AccountsProto.Account.User.UserServiceDetails.newBuilder().setIsActive(status).build());
			}else{ //otherwise create
				this.createAccount(user.getZaid(), ZUID, serviceId, status);
			}
			try {
                AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
                NotificationUtil.notifyUserTicketClear(zuidStr);
            }
            catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
            }
			return true;
			
		}

	/**
	 * The home address is stored as type 2 and the work address as type 1. Only non-null fields
	 * are copied, so fields left null are not included in the body. Returns false for a missing or
	 * inactive user, and true otherwise, even when both addresses are null.
	 */
	public boolean changeAddress(long ZUID, Address address, Address workAddress) throws IAMException {
		
	    User user = Util.USERAPI.getUser(ZUID);
	    if(user == null || !user.isActive()){
	    	return false;
	    }
	    
		String zaid = user.getZaid();
		if(address != null){
			Accounts.AddressURI addruri = Accounts.getAddressURI(zaid,ZUID,2);
		    AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder();
    		addrBuilder.setAddressType(2);
    		if(address.getPoBox() != null){
    			addrBuilder.setPostBox(address.getPoBox());
    		}
    		if(address.getStreetAddr() != null){
    			addrBuilder.setStreetAddress(address.getStreetAddr());
    		}
    		if(address.getState() != null){
    			addrBuilder.setState(address.getState());
    		}
    		if(address.getCity() != null){
    			addrBuilder.setCity(address.getCity());
    		}
    		if(address.getCountry() != null){
    			addrBuilder.setCountry(address.getCountry());
    		}
    		if(address.getPostalCode() != null){
    			addrBuilder.setPostalCode(address.getPostalCode());
    		}
    		if(address.getPhone() != null){
    			addrBuilder.setPhone(address.getPhone());
    		}
    		if(address.getMobile() != null){
    			addrBuilder.setMobile(address.getMobile());
    		}
    		if(address.getFax() != null){
    			addrBuilder.setFax(address.getFax());
    		}
    		if(address.getBlogUrl() != null){
    			addrBuilder.setBlogUrl(address.getBlogUrl());
    		}
    		if(address.getDeliciousUrl() != null){
    			addrBuilder.setDeliciousUrl(address.getDeliciousUrl());
    		}
    		if(address.getLinkedinUrl() != null){
    			addrBuilder.setLinkedinUrl(address.getLinkedinUrl());
    		}
    		if(address.getFlickrUrl() != null){
    			addrBuilder.setFlickrUrl(address.getFlickrUrl());
    		}
    		if(address.getAmazonUrl() != null){
    			addrBuilder.setAmazonUrl(address.getAmazonUrl());
    		}
    		if(address.getWebsiteUrl() != null){
    			addrBuilder.setWebsiteUrl(address.getWebsiteUrl());
    		}
    		if(address.getCompanyName() != null) {
    			addrBuilder.setCompanyName(address.getCompanyName());
    		}
    		if(address.getLanguage() != null){
    			addrBuilder.setLanguage(address.getLanguage());
    		}
    		if(address.getTimezone() != null){
    			addrBuilder.setTimezone(address.getTimezone());
    		}
    		if(address.getJobTitle() != null){
    			addrBuilder.setJobTitle(address.getJobTitle());
    		}
    		if(address.getLocationName()!=null){
                addrBuilder.setLocationName(address.getLocationName());
    		}
    		RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
		}
		if(workAddress != null){
			// When the work address has the same string form as the home address, it is not
			// written and the method returns true.
			if(address != null && address.toString().equals(workAddress.toString())){
				return true;
			}
			Accounts.AddressURI addruri = Accounts.getAddressURI(zaid,ZUID,1);
		    AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder();
    		addrBuilder.setAddressType(1);
    		if(workAddress.getPoBox() != null){
    			addrBuilder.setPostBox(workAddress.getPoBox());
    		}
    		if(workAddress.getStreetAddr() != null){
    			addrBuilder.setStreetAddress(workAddress.getStreetAddr());
    		}
    		if(workAddress.getState() != null){
    			addrBuilder.setState(workAddress.getState());
    		}
    		if(workAddress.getCity() != null){
    			addrBuilder.setCity(workAddress.getCity());
    		}
    		if(workAddress.getCountry() != null){
    			addrBuilder.setCountry(workAddress.getCountry());
    		}
    		if(workAddress.getPostalCode() != null){
    			addrBuilder.setPostalCode(workAddress.getPostalCode());
    		}
    		if(workAddress.getPhone() != null){
    			addrBuilder.setPhone(workAddress.getPhone());
    		}
    		if(workAddress.getMobile() != null){
    			addrBuilder.setMobile(workAddress.getMobile());
    		}
    		if(workAddress.getFax() != null){
    			addrBuilder.setFax(workAddress.getFax());
    		}
    		if(workAddress.getBlogUrl() != null){
    			addrBuilder.setBlogUrl(workAddress.getBlogUrl());
    		}
    		if(workAddress.getDeliciousUrl() != null){
    			addrBuilder.setDeliciousUrl(workAddress.getDeliciousUrl());
    		}
    		if(workAddress.getLinkedinUrl() != null){
    			addrBuilder.setLinkedinUrl(workAddress.getLinkedinUrl());
    		}
    		if(workAddress.getFlickrUrl() != null){
    			addrBuilder.setFlickrUrl(workAddress.getFlickrUrl());
    		}
    		if(workAddress.getAmazonUrl() != null){
    			addrBuilder.setAmazonUrl(workAddress.getAmazonUrl());
    		}
    		if(workAddress.getWebsiteUrl() != null){
    			addrBuilder.setWebsiteUrl(workAddress.getWebsiteUrl());
    		}
    		if(workAddress.getCompanyName() != null) {
    			addrBuilder.setCompanyName(workAddress.getCompanyName());
    		}
    		if(workAddress.getLanguage() != null){
    			addrBuilder.setLanguage(workAddress.getLanguage());
    		}
    		if(workAddress.getTimezone() != null){
    			addrBuilder.setTimezone(workAddress.getTimezone());
    		}
    		if(workAddress.getJobTitle() != null){
    			addrBuilder.setJobTitle(workAddress.getJobTitle());
    		}
    		if(workAddress.getLocationName()!=null){
                addrBuilder.setLocationName(workAddress.getLocationName());
            }
    		RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
		}

		return true;
	}
	
	/**
	 * Passes a null address, so only the location name is supplied.
	 */
	public boolean changeCurrentOrgUserAddress(String ZUID, String orgLocationName)throws IAMException
    {
	    return Util.USERAPI.changeOrgUserAddress(IAMUtil.getLong(ZUID), null, orgLocationName);
    }
	
	@Override
    public boolean changeOrgUserAddress(long ZUID, Address address, String orgLocationName) throws IAMException {
	    String zuidStr = String.valueOf(ZUID);
	    boolean ret = false;
	    User user = Util.USERAPI.getUserFromZUID(zuidStr);
	    if(user == null || !user.isActive() || !user.isOrgUser())
	    {
	        return false;
	    }
	    if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true)){
            throw new IAMException(IAMErrorCode.ACL01);
	    }
	    String zaid = user.getZaid();
	    if(Util.isValid(orgLocationName)){
	        int workAddrType = 1;
	        // Any existing location link is removed first, so the user ends up with at most the
	        // one set below.
	        RestProtoUtil.DELETE(Accounts.getUserLocationURI(zaid, zuidStr));
	        String orgLocationNameAPl = AccountsUtil.computeAutoPermaLink(orgLocationName);
            AccountsProto.Account.Location location = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(zaid, orgLocationNameAPl));
            // If an org location with the computed permalink exists, the user is linked to it.
            // Otherwise the name is stored as the location name of the work address (type 1).
            if(location!=null)
            {
                RestProtoUtil.POST(Accounts.getUserLocationURI(zaid, zuidStr), AccountsProto.Account.User.UserLocation.newBuilder().setZuid(zuidStr).setLocationNameApl(orgLocationNameAPl).build());
            }
            else
            {
                AccountsProto.Account.User.Address workAddr = AccountsProto.Account.User.Address.newBuilder().setAddressType(workAddrType).setLocationName(orgLocationName).build();
                RestProtoUtil.POSTonPUT(Accounts.getAddressURI(zaid, zuidStr, workAddrType), workAddr);
            }
	        ret = true;
	    }
	    if(address != null)
	    {
	        int addrType = 2;
	        AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder().setAddressType(addrType);
	        addrBuilder.setPostBox(address.getPoBox());
	        addrBuilder.setStreetAddress(address.getStreetAddr());
	        addrBuilder.setState(address.getState());
	        addrBuilder.setCity(address.getCity());
	        addrBuilder.setCountry(address.getCountry());
	        addrBuilder.setPostalCode(address.getPostalCode());
	        addrBuilder.setPhone(address.getPhone());
	        addrBuilder.setMobile(address.getMobile());
	        addrBuilder.setFax(address.getFax());
	        addrBuilder.setBlogUrl(address.getBlogUrl());
	        addrBuilder.setDeliciousUrl(address.getDeliciousUrl());
	        addrBuilder.setLinkedinUrl(address.getLinkedinUrl());
	        addrBuilder.setFlickrUrl(address.getFlickrUrl());
	        addrBuilder.setAmazonUrl(address.getAmazonUrl());
	        addrBuilder.setWebsiteUrl(address.getWebsiteUrl());
	        addrBuilder.setCompanyName(address.getCompanyName());
	        addrBuilder.setLanguage(address.getLanguage());
	        addrBuilder.setTimezone(address.getTimezone());
	        addrBuilder.setJobTitle(address.getJobTitle());
	        addrBuilder.setSeatingLocation(address.getSeatingLocation());
	        RestProtoUtil.POSTonPUT(Accounts.getAddressURI(zaid, zuidStr, addrType), addrBuilder.build());
	        ret = true;
	    }
	    return ret;
	}
	
	@Override
	public boolean changeLocale(long ZUID,String country, String language,  String timeZone) throws IAMException {
		// Any result of zero or more counts as success.
		return changeLocale1(ZUID,country,language,timeZone) >= 0 ;
	}
}
