package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    public boolean changeAddress(long ZUID, Address address, Address workAddress)
            throws IAMException {
        User user = Util.getValidatedUser(String.valueOf(ZUID),
                "true".equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")),
                false);

        Service s = Util.getCurrentService();
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser != null && s != null && AccountsConstants.OrgType.CRM.getServiceName().equalsIgnoreCase(s.getServiceName()))
        {
            if (!currentUser.getZaid().equalsIgnoreCase(user.getZaid()) && !currentUser.getZaid().equalsIgnoreCase(user.getParentZAID()))
            {
                LOGGER.log(Level.INFO, "changeAddress API zaid mismatched");
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        String zaid = user.getZaid();
        if (address != null) {
            Accounts.AddressURI addruri = Accounts.getAddressURI(zaid, ZUID, 2);
            AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder();
            addrBuilder.setAddressType(2);
            if (address.getPoBox() != null) {
                addrBuilder.setPostBox(address.getPoBox());
            }
            if (address.getStreetAddr() != null) {
                addrBuilder.setStreetAddress(address.getStreetAddr());
            }
            if (address.getState() != null) {
                addrBuilder.setState(address.getState());
            }
            if (address.getCity() != null) {
                addrBuilder.setCity(address.getCity());
            }
            if (address.getCountry() != null) {
                addrBuilder.setCountry(address.getCountry());
            }
            if (address.getPostalCode() != null) {
                addrBuilder.setPostalCode(address.getPostalCode());
            }
            if (address.getPhone() != null) {
                addrBuilder.setPhone(address.getPhone());
            }
            if (address.getMobile() != null) {
                addrBuilder.setMobile(address.getMobile());
            }
            if (address.getFax() != null) {
                addrBuilder.setFax(address.getFax());
            }
            if (address.getBlogUrl() != null) {
                addrBuilder.setBlogUrl(address.getBlogUrl());
            }
            if (address.getDeliciousUrl() != null) {
                addrBuilder.setDeliciousUrl(address.getDeliciousUrl());
            }
            if (address.getLinkedinUrl() != null) {
                addrBuilder.setLinkedinUrl(address.getLinkedinUrl());
            }
            if (address.getFlickrUrl() != null) {
                addrBuilder.setFlickrUrl(address.getFlickrUrl());
            }
            if (address.getAmazonUrl() != null) {
                addrBuilder.setAmazonUrl(address.getAmazonUrl());
            }
            if (address.getWebsiteUrl() != null) {
                addrBuilder.setWebsiteUrl(address.getWebsiteUrl());
            }
            if (address.getCompanyName() != null) {
                addrBuilder.setCompanyName(address.getCompanyName());
            }
            if (address.getLanguage() != null) {
                addrBuilder.setLanguage(address.getLanguage());
            }
            if (address.getTimezone() != null) {
                addrBuilder.setTimezone(address.getTimezone());
            }
            if (address.getJobTitle() != null) {
                addrBuilder.setJobTitle(address.getJobTitle());
            }
            if (address.getLocationName() != null) {
                addrBuilder.setLocationName(address.getLocationName());
            }

            RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
        }

        // work address
        if (workAddress != null) {
            if (address != null && address.toString().equals(workAddress.toString())) {
                return true;
            }
            Accounts.AddressURI addruri = Accounts.getAddressURI(zaid, ZUID, 1);
            AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder();
            addrBuilder.setAddressType(1);
            if (workAddress.getPoBox() != null) {
                addrBuilder.setPostBox(workAddress.getPoBox());
            }
            if (workAddress.getStreetAddr() != null) {
                addrBuilder.setStreetAddress(workAddress.getStreetAddr());
            }
            if (workAddress.getState() != null) {
                addrBuilder.setState(workAddress.getState());
            }
            if (workAddress.getCity() != null) {
                addrBuilder.setCity(workAddress.getCity());
            }
            if (workAddress.getCountry() != null) {
                addrBuilder.setCountry(workAddress.getCountry());
            }
            if (workAddress.getPostalCode() != null) {
                addrBuilder.setPostalCode(workAddress.getPostalCode());
            }
            if (workAddress.getPhone() != null) {
                addrBuilder.setPhone(workAddress.getPhone());
            }
            if (workAddress.getMobile() != null) {
                addrBuilder.setMobile(workAddress.getMobile());
            }
            if (workAddress.getFax() != null) {
                addrBuilder.setFax(workAddress.getFax());
            }
            if (workAddress.getBlogUrl() != null) {
                addrBuilder.setBlogUrl(workAddress.getBlogUrl());
            }
            if (workAddress.getDeliciousUrl() != null) {
                addrBuilder.setDeliciousUrl(workAddress.getDeliciousUrl());
            }
            if (workAddress.getLinkedinUrl() != null) {
                addrBuilder.setLinkedinUrl(workAddress.getLinkedinUrl());
            }
            if (workAddress.getFlickrUrl() != null) {
                addrBuilder.setFlickrUrl(workAddress.getFlickrUrl());
            }
            if (workAddress.getAmazonUrl() != null) {
                addrBuilder.setAmazonUrl(workAddress.getAmazonUrl());
            }
            if (workAddress.getWebsiteUrl() != null) {
                addrBuilder.setWebsiteUrl(workAddress.getWebsiteUrl());
            }
            if (workAddress.getCompanyName() != null) {
                addrBuilder.setCompanyName(workAddress.getCompanyName());
            }
            if (workAddress.getLanguage() != null) {
                addrBuilder.setLanguage(workAddress.getLanguage());
            }
            if (workAddress.getTimezone() != null) {
                addrBuilder.setTimezone(workAddress.getTimezone());
            }
            if (workAddress.getJobTitle() != null) {
                addrBuilder.setJobTitle(workAddress.getJobTitle());
            }
            if (workAddress.getLocationName() != null) {
                addrBuilder.setLocationName(workAddress.getLocationName());
            }
            RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
        }
        return true;
    }

    public boolean changeCurrentOrgUserAddress(String ZUID, String orgLocationName) throws IAMException {
        return Util.USERAPI.changeOrgUserAddress(IAMUtil.getLong(ZUID), null, orgLocationName);
    }

    @Override
    public boolean changeOrgUserAddress(long ZUID, Address address, String orgLocationName) throws IAMException {
        String zuidStr = String.valueOf(ZUID);
        boolean ret = false;
        User user = Util.USERAPI.getUserFromZUID(zuidStr);
        if (user != null && user.isActive() && user.isOrgUser()) {
            boolean isPrivilegedUser = CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true);
            if (!isPrivilegedUser) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            String zaid = user.getZaid();
            if (Util.isValid(orgLocationName)) {
                int workAddrType = 1;
                RestProtoUtil.DELETE(Accounts.getUserLocationURI(zaid, zuidStr));
                String orgLocationNameAPl = AccountsUtil.computeAutoPermaLink(orgLocationName);
                AccountsProto.Account.Location location = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(zaid, orgLocationNameAPl));
                if (location != null) {
                    RestProtoUtil.POST(Accounts.getUserLocationURI(zaid, zuidStr), AccountsProto.Account.User.UserLocation.newBuilder()
                            .setZuid(zuidStr).setLocationNameApl(orgLocationNameAPl).setLocationId(location.getLocationId()).build());
                } else {
                    AccountsProto.Account.User.Address workAddr = AccountsProto.Account.User.Address.newBuilder().setAddressType(workAddrType).setLocationName(orgLocationName).build();
                    RestProtoUtil.POSTonPUT(Accounts.getAddressURI(zaid, zuidStr, workAddrType), workAddr);
                }
                ret = true;
            }
            if (address != null) {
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
        }
        return ret;
    }

    @Override
    public boolean changeLocale(long ZUID, String country, String language, String timeZone) throws IAMException {
        return changeLocale1(ZUID, country, language, timeZone) >= 0?true:false;
    }

    public int changeLocale1(long ZUID, String country,
            String language, String timeZone) throws IAMException {
        return changeProfile(String.valueOf(ZUID), null, null, null, -1, country, language, timeZone, -1, null) == 1 ? 0 : -1;
    }

    public boolean changeUserPreference(long ZUID, UserPreference pref)
            throws IAMException {
        if (ZUID != pref.getZUID()) {
            LOGGER.log(Level.WARNING, 
                "User Preference constructed manually by the Service :: {0}",
                IAMProxy.getServiceName());
        }
        String zuidStr = String.valueOf(ZUID);
        User user = Util.getValidatedUser(zuidStr);
        boolean isPrivilegedUser = CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true);
        if (!isPrivilegedUser) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(user.getZaid(), ZUID);
        AccountsProto.Account.User.Preference.Builder pbuilder = AccountsProto.Account.User.Preference.newBuilder().setNewsLetterSubscription(pref.getNewsLetterSubscription()).setPasswordExpiryNotification(pref.isPasswordExpiryNotificationEnabled());
        if(IAMUtil.isValid(pref.getTheme())) {
            pbuilder.setTheme(pref.getTheme());
        }
        if(IAMUtil.isValid(pref.getDateFormat())) {
            // Validates the pattern; throws on an invalid date format
            new SimpleDateFormat(pref.getDateFormat());
            pbuilder.setDateFormat(pref.getDateFormat());
        }
        if(IAMUtil.isValid(pref.getUserFonts())) {
            pbuilder.setFont(pref.getUserFonts());
        }
        RestProtoUtil.POSTonPUT(prefuri, pbuilder.build());

        int photoViewPermission = ProtoConverterUtil.convertViewPermission(pref.getPhotoViewPermission(), true);
        Util.isPhotoViewPermissionAllowed(IAMUtil.getLong(user.getZoid()), photoViewPermission);
        Accounts.UserPhotoURI userPhotoURI = Accounts.getUserPhotoURI(user.getZaid(), ZUID);
        AccountsProto.Account.User.UserPhoto upBuilder = AccountsProto.Account.User.UserPhoto.newBuilder()
                .setViewPermission(photoViewPermission)
                .setIsPhotoExists(pref.isUserPhotoExist()).build();
        RestProtoUtil.POSTonPUT(userPhotoURI, upBuilder);

        try {
            AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
            NotificationUtil.notifyUserTicketClear(zuidStr);
            TicketManager.clearCurrentUserCache();
        } catch (Exception exp) {
            if (exp instanceof IAMException &&
                    ((IAMException) exp).getErrorCodeObj() == IAMException.IAMErrorCode.OP114) {
                throw exp;
            }
            LOGGER.log(Level.FINE, null, exp);
        }
        return true;
    }

    public boolean changePassword(long ZUID, String oldPassword,
            String newPassword) throws IAMException {
        User user = IAMUtil.getCurrentUser();
        if(user != null && user.getZUID() == ZUID)
        {
            Util.getValidatedUser(String.valueOf(ZUID));
            OrgPolicy orgPolicy = null;
            if (user.isOrgUser() && (orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()))) != null) {
                if(orgPolicy.getChangePasswordAllowedRole() == -1
                        || user.getUserRole() < orgPolicy.getChangePasswordAllowedRole())
                {
                	throw new IAMException(IAMException.IAMErrorCode.OP115);
                }
            }
            return  CSPersistenceAPIImpl.changePassword(user, oldPassword, newPassword, true);
        }
        else
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
    }
    
    @Override
    public boolean changeAlwaysSecure(long ZUID, boolean secure) throws IAMException {
    	
    	AccountsProto.Account.User userProto = RestProtoUtil.getUserByZUID("" + ZUID);
		
    	if(userProto != null && userProto.getUserStatus() != 5 
    			&& userProto.getUserStatus() != 2 )
    	{
    		boolean isOrgUser = Util.USERAPI.isOrgUser(ZUID);
    		boolean isAlwaysSecurePolicyEnabled = Util.AUTHAPI.isUserAllowed(ZUID, OrgPolicy.Policy.ALWAYS_SECURE_ACCESS.getName());
    		
    		if (!(!isOrgUser ^ isAlwaysSecurePolicyEnabled))
    		{
    			String zaid = userProto.getParent().getZaid();
    			Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(zaid, ZUID);
    			AccountsProto.Account.User.Preference p = AccountsProto.Account.User.Preference.newBuilder().setAlwaysSecure(secure).build();
    			RestProtoUtil.POSTonPUT(prefuri, p);
				return true;
    		}
    	}
    	return false;	
	}

    @Override
    public boolean changeIdentityProvider(long ZUID, int provider) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid!=null) {
            AccountsProto.Account.User user = AccountsProto.Account.User.newBuilder().setIdp(provider).build();
            RestProtoUtil.PUT(Accounts.getUserURI(zaid,Long.valueOf(ZUID)), user);
            return true;
        }
        return false;
    }

    public boolean changeProfile(long ZUID, String firstName, String lastName,
            String displayName, String skypeId, int gender)
            throws IAMException {
    	int profile = changeProfile1(ZUID, firstName, lastName, displayName, skypeId, gender, false, -1);
    	if(profile>=0){
    		return true;
    	}
    	else{
    		return false;
    	}
    }

    @Override    
    public boolean changeProfile(long ZUID, String fullName,
            String displayName, String skypeId, int gender) throws IAMException {
    	int profile = changeProfile1(ZUID, fullName, null, displayName, skypeId, gender, true, -1);
    	if(profile>=0){
    		return true;
    	}
    	else{
    		return false;
    	}
    }

    public boolean changeProfile(long ZUID, String firstName, String lastName, String displayName, String skypeId, int gender, long dateOfBirth) throws IAMException {
        int profile = changeProfile1(ZUID, firstName, lastName, displayName, skypeId, gender, false, dateOfBirth);
        if (profile >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public int changeProfile1(long ZUID, String firstName, String lastName,
            String displayName, String skypeId, int gender, boolean isFullname, long dateOfBirth)
            throws IAMException {
    	String fn = null, ln = null;
    	if(isFullname)
    	{
	    	if(firstName != null && firstName.contains(" "))
	    	{
	    		fn = firstName.substring(0, firstName.indexOf((int)' ')); //No I18N
	    		ln = firstName.substring((firstName.indexOf((int)' ')), firstName.length()).trim();
	    	}
	    	else
	    	{
	    		fn = firstName;
	    		ln = "";
	    	}
    	}
    	else
    	{
    		fn = firstName;
    		ln = lastName;
    	}
    	return changeProfile(""+ZUID, fn, ln, displayName, gender, null, null, null, dateOfBirth, skypeId) == 1 ? 0 : -1;
    }

    public int changeProfile(String ZUID, String firstName, String lastName,
            String displayName, int gender, String country, String language,
            String timeZone, long dob, String skypeId) throws IAMException {
    	if(!IAMUtil.isValidZid(ZUID)) {
    		return 0;
    	}
    	AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder();
    	uB.setZuid(ZUID);

    	if(IAMUtil.isValid(firstName)) {
    		uB.setFirstName(firstName);
    	}
    	if(lastName != null) {
    		uB.setLastName(lastName);
    	}
    	if(displayName != null) {
    		uB.setDisplayName(displayName);
    	}

        uB.setCountryCode(country);
        uB.setTimezone(timeZone);
        uB.setSkypeId(skypeId);

        if(gender != -1) {
            uB.setGender(Integer.toString(gender));
        }
        if (dob != -1) {
            uB.setDateOfBirth(dob);
        }

        if(IAMUtil.isValid(language)) {
            String[] langSplit = language.toLowerCase().split("_"); //No i18n
            if(langSplit.length == 2)
            {
                uB.setLanguageCode(langSplit[0]);
                uB.setLanguageVariant(langSplit[1]);
            }
            else
            {
                uB.setLanguageCode(langSplit[0]);
                uB.setLanguageVariant("");
            }
        }
    	return changeUserDetails(uB.build())?1:0;
    }
    

    @Override
    public boolean changeUserRole(long ZUID, int userRole)
            throws IAMException {
        return changeUserRole(String.valueOf(ZUID), userRole);
    }

    public boolean changeUsersRole(long zoid, Long[] zuids, int userRole)
            throws IAMException {
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        String ZOID = VO.getString(zoid);
        if (zoid != IAMUtil.getCurrentUser().getZOID() || userRole == 2) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        Org org = Util.getValidatedOrg(ZOID);
        long orgContactZUID = org.getOrgContact();
        if (orgContactZUID != -1l) {
            for (long zuid : zuids) {
                if (zuid == orgContactZUID) {
                    throw new IAMException(IAMException.IAMErrorCode.OU105);
                }
            }
        }
        Accounts.UserURI userURI = Accounts.getUserURI(ZOID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();
        RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setUserRole(userRole).build());
        try {
            for (Long zuid : zuids) {
                String zuidStr = String.valueOf(zuid);
                AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
                NotificationUtil.notifyUserTicketClear(zuidStr);
            }
        } catch (Exception exp) {
            LOGGER.log(Level.FINE, null, exp);
        }
        return true;
    }

    @Override
    public boolean changeEmailStatusInternal(String emailid, int status)
            throws IAMException { 
        return changeEmailStatus1(emailid, status);
    }
}
