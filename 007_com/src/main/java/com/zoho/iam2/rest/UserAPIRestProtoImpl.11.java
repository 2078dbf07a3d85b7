package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserInfo;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.protobuf.Descriptors;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    public boolean changeUserProfile(String ZUID, String firstname, String lastname, String middlename, int gender, Address addr, VOMap<Object> cfield) throws IAMException {
    	User user = Util.getValidatedUser(ZUID);
    	String zaid = user.getZaid();
    	Account.User.Builder userBuilder = Account.User.newBuilder();
    	if(IAMUtil.isValid(firstname)) {
    		userBuilder.setFirstName(firstname);
    	}
    	if(lastname != null) {
    		userBuilder.setLastName(lastname);
    	}
    	if(middlename != null) {
    		userBuilder.setDisplayName(middlename);
    	}
    	userBuilder.setGender(ProtoConverterUtil.getUserGender(gender)); 
    	RestProtoUtil.PUT(Accounts.getUserURI(zaid, ZUID), userBuilder.build());
    	
    	if(addr != null) {
    	 Accounts.AddressURI addruri = Accounts.getAddressURI(zaid, ZUID, 2);
		Account.User.Address.Builder addrBuilder = Account.User.Address.newBuilder();
		addrBuilder.setAddressType(2);
		addrBuilder.setPostBox(addr.getPoBox());
	    addrBuilder.setStreetAddress(addr.getStreetAddr());
	    addrBuilder.setState(addr.getState());
	    addrBuilder.setCity(addr.getCity());
	    addrBuilder.setCountry(addr.getCountry());
	    addrBuilder.setPostalCode(addr.getPostalCode());
	    addrBuilder.setPhone(addr.getPhone());
	    addrBuilder.setMobile(addr.getMobile());
	    addrBuilder.setFax(addr.getFax());
	    
	    addrBuilder.setBlogUrl(addr.getBlogUrl());
	    addrBuilder.setDeliciousUrl(addr.getDeliciousUrl());
	    addrBuilder.setLinkedinUrl(addr.getLinkedinUrl());
	    addrBuilder.setFlickrUrl(addr.getFlickrUrl());
	    addrBuilder.setAmazonUrl(addr.getAmazonUrl());
	    addrBuilder.setWebsiteUrl(addr.getWebsiteUrl());
	    addrBuilder.setCompanyName(addr.getCompanyName());
	    addrBuilder.setLanguage(addr.getLanguage());
	    addrBuilder.setTimezone(addr.getTimezone());
	    addrBuilder.setJobTitle(addr.getJobTitle());
	    addrBuilder.setLocationName(addr.getLocationName());
	    
	    RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
    	}
    	if(cfield != null) {
			Util.USERAPI.addCustomField(ZUID, cfield);
		}
        return true;
    }

    public boolean changeUserLocale(String ZUID, String country, String language, String timezone) throws IAMException { 
    	Account.User.Builder userBuilder = Account.User.newBuilder();
        if(country != null ) {
        	userBuilder.setCountryCode(country);
        }
        if(language != null ) {
        	userBuilder.setLanguageCode(language);
        }
        if(timezone != null ) {
        	userBuilder.setTimezone(timezone);
        }
        RestProtoUtil.PUT(Accounts.getUserURI(IAMUtil.getCurrentUser().getZaid(), ZUID), userBuilder.build());
		return true;
    }
    
	public boolean changeUserRole(String ZUID, int userRole) throws IAMException {	 
		User user = Util.USERAPI.getUserFromZUID(ZUID);
		return RestProtoUtil.changeUserRole(user, userRole, false);
	}

	public boolean addUserName(String ZUID, String userName) throws IAMException {
		if(!IAMUtil.isValidUserName(userName))
		{
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		userName = userName.toLowerCase();
		if(com.zoho.accounts.internal.util.Util.isReservedUsername(userName ) || Util.USERAPI.isUserExist(userName)) {
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}
		RestProtoUtil.POST(Accounts.getScreenNameURI(IAMUtil.getCurrentUser().getZaid(), ZUID), Account.User.ScreenName.newBuilder().setScreenName(userName).setIsZohoEmailId(true).build());
		return true;
	}

	public boolean changeUserTFAStatus(String zuid, int tfaStatus) throws IAMException {
		if(tfaStatus != 0 && tfaStatus != 1 && tfaStatus != 2 && tfaStatus != 3) {
			throw new IAMException(IAMException.IAMErrorCode.U157);
		}
		Account.User.Preference.Builder userpref = Account.User.Preference.newBuilder().setUserTfaStatus(tfaStatus);
		RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(IAMUtil.getCurrentUser().getZaid(), zuid), userpref.build());		
		return true; 
	}

	@Override
	public boolean updateUserExpiryDays(String zuid, int expiryDays) throws IAMException {
		User user = Util.getValidatedUser(zuid);
		long expiryInMillis = -1L;		
		if(expiryDays > 0){			
			expiryInMillis = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(expiryDays);
		}
		RestProtoUtil.POSTonPUT(Accounts.getUserExtendedInfoURI(RestProtoUtil.getZAIDFromZUID(user.getZuid()), user.getZuid()), Account.User.UserExtendedInfo.newBuilder().setExpiryTime(expiryInMillis).build());
		return true;
	}

	@Override
	public Map<String, IAMException.IAMErrorCode> updateUserExpiryDays(String zaid, List<String> zuidList, int expiryDays) throws IAMException {
		return Util.bulkUserAPI.updateUserExpiryDays(zaid, zuidList, expiryDays);
    }
    
    @Override
	public Map<String, IAMException.IAMErrorCode> updateUserExpiryDays(String zaid, Map<String, Long> data) throws IAMException {
		return Util.bulkUserAPI.updateUserExpiryDays(zaid, data);
	}

	public long getUserExpiryTimeInMillis(String zuid) throws IAMException {
		if (Util.isValid(zuid)) {
			Account.User.UserExtendedInfo uap = RestProtoUtil.GET(Accounts.getUserExtendedInfoURI(RestProtoUtil.getZAIDFromZUID(zuid), zuid));
		    if (uap != null && uap.hasExpiryTime()) {
				return uap.getExpiryTime();
            }
        }
		return -1;
    }
    
    @Override
	public boolean addCustomField(String ZUID, VOMap<Object> data) throws IAMException {
    	User user = Util.getValidatedUser(ZUID);
    	String zaid = user.getZaid();
    	Account.CustomFields[] protoCustomField = RestProtoUtil.GETS(Accounts.getCustomFieldsURI(zaid));
    	Map<String, Account.CustomFields> data1 = new HashMap<String, Account.CustomFields>();
    	if(protoCustomField != null) {
	    	for(Account.CustomFields customField : protoCustomField) {
	    		data1.put(customField.getCustomFieldId(), customField);
	    	}
    	}
    	Account.User.UserCustomField userCField = RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
    	Set<String> keys = data.keySet();
    	for(String key : keys) {
    		if(!data1.containsKey(key)) {
    			Account.CustomFields.Builder builder = Account.CustomFields.newBuilder().setCustomFieldId(key).setDataType("string").setNullable(true).setCustomFieldName(key);
    			data1.put(key, RestProtoUtil.<Account.CustomFields>GET(RestProtoUtil.POST(Accounts.getCustomFieldsURI(zaid), builder.build())));
        	}
    		Account.CustomFields customField = data1.get(key);
    		Descriptors.FieldDescriptor fieldDescriptor = AccountsProto.Account.User.UserCustomField.getDescriptor().findFieldByName("c_" + customField.getColumnNumber());
    		Account.User.UserCustomField.Builder builder = Account.User.UserCustomField.newBuilder().setField(fieldDescriptor, data.get(key));
    		if(userCField != null) {
    			RestProtoUtil.PUT(Accounts.getUserCustomFieldURI(zaid, ZUID), builder.build());
    		}
    		else {
    			RestProtoUtil.POST(Accounts.getUserCustomFieldURI(zaid, ZUID), builder.build());
    			userCField = RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
    		}
    	}
    	return true;
    }

	public VOMap<String> getCustomFields(String ZUID) throws IAMException {
    	String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
    	if(zaid != null) {
    		Account.CustomFields[] customFields = RestProtoUtil.GETS(Accounts.getCustomFieldsURI(zaid));
        		if(customFields != null) {
        			Account.User.UserCustomField userCField = RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
        			if(userCField != null) {
		        		VOMap<String> map = new VOMap<String>();
		        		for(Account.CustomFields customField : customFields) {
		        				Descriptors.FieldDescriptor fieldDescriptor = AccountsProto.Account.User.UserCustomField.getDescriptor().findFieldByName("c_" + customField.getColumnNumber());
	        				if(fieldDescriptor != null && userCField.hasField(fieldDescriptor)) {
	        					map.put(customField.getCustomFieldName(), (String) userCField.getField(fieldDescriptor));
	        				}
		        		}
		        		return map;
        			}
        		}
    	}
    	return null;
    }
    
    @Override
	public boolean deleteUser(String ZUID) throws IAMException {
    	return deleteUser(IAMUtil.getLong(ZUID));
    }
    

    public Account.User.UserPhoto getUserLogo(String zaid, String zid) throws IAMException {
		return RestProtoUtil.GET(Accounts.getUserPhotoURI(zaid, zid));
	}
	@Override
    public void updateReAuthAttributeInTokenPairDetails(String ticket){
        try{
            if(Util.isValid(ticket)) {
                Account.User.UserAllDomainsToken.TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZUID(), "_@DOUBLE_SLASH@", ticket).GET();
                String rawADT = userADT.getParent().getToken();
				Account.User.UserAllDomainsToken.UserTokenPairDetails details = CSPersistenceAPIImpl.getUserTokenPairDetails(IAMUtil.getCurrentUser());
                JSONObject tokenpairDetails;
				if (details != null) {
					tokenpairDetails = new JSONObject(details.getDetails());
                }
                else {
                    tokenpairDetails = new JSONObject();
                }
                tokenpairDetails.put("reauth_signin", "true");
				Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails =
    						Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder().setDetails(tokenpairDetails.toString());
    			RestProtoUtil.PUT(Accounts.getUserTokenPairDetailsURI(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZUID(), rawADT), tokenPairDetails.build());
            }
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while updating reauth attribute in token pair details", e);
        }
    }
	@Override
	public boolean _validateTOTPWithUsedTOTP(String zuid, String code, int timePeriod) {
		if (code != null) {
			MemCacheKey key = MemCacheConstants.getTOTPListKey(zuid);
			List<String> usedOtp = Util.cacheInternalAPI.getList(MemCacheConstants.AUDIT, key);
			String cacheHash = "";
			try {
				cacheHash = CodecUtil.getTruncatedSHA512Hash(null, 32, new String[] { code });
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "exception while generating hash", e);
			}
			if (usedOtp == null) {
				usedOtp = new ArrayList<String>();
				usedOtp.add(cacheHash);
			} else {
				if (usedOtp.contains(cacheHash)) {
					return false;// returning false as already this otp used within the accepted slots
				} else {
					usedOtp.add(cacheHash);
				}
			}
			int acceptedSlots = (AccountsConfiguration.TFA_TOTP_TRY_RANGE.toIntValue() * 2) + 1;
			if (usedOtp.size() > acceptedSlots) {
				usedOtp.remove(0);
			}
			// usedOtp keeps hashes only for the accepted slots (previous, current and next);
			// each code lives for timePeriod, so the list expires after timePeriod*acceptedSlots
			Util.cacheInternalAPI.upsertList(MemCacheConstants.AUDIT, key, (ArrayList<String>) usedOtp, timePeriod * acceptedSlots);
			return true;// we can use this otp
		}
		return false;
	}
	public UserInfo _getUserInfo(String ZUID) throws IAMException {
		if (!IAMUtil.isValid(ZUID)) {
			return null;
		}
		String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
		if (zaid == null) {
			return null;
		}
		return ProtoToZliteUtil.toUserInfo(RestProtoUtil.<Account.User.UserInfo>GET(Accounts.getUserInfoURI(zaid, ZUID)));
	}

	public boolean updateUserExtendedInfo(String ZUID, Account.User.UserExtendedInfo info) throws IAMException {
		if (info == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		User user = Util.getValidatedUser(String.valueOf(ZUID),
				"true"
						.equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")),
				false);
		if (user.isGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}

		User currentUser = IAMUtil.getCurrentUser();		
		if (currentUser == null || (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true, AccountsConstants.AppRoleOperation.USER_MANAGEMENT)
			&& (!(currentUser.getZuid()).equals(ZUID) || !currentUser.isOrgSuperAdmin()))) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		try {
			Account.User.UserExtendedInfo.Builder uexInfo = Account.User.UserExtendedInfo.newBuilder();
			boolean infoExists = false;
			if (info.hasEmployeeId()) {
				infoExists = true;
				uexInfo.setEmployeeId(info.getEmployeeId());
			}
			if (info.hasManagerZuid()) {
				infoExists = true;
				uexInfo.setManagerZuid(info.getManagerZuid());
			}
			if (info.hasDesignationId()) {
				infoExists = true;
				uexInfo.setDesignationId(info.getDesignationId());
			}

			if (info.hasDeptId()) {
				infoExists = true;
				uexInfo.setDeptId(info.getDeptId());
			}
			if (info.hasExpiryTime()) {
				infoExists = true;
				uexInfo.setExpiryTime(info.getExpiryTime());
			}

			if (infoExists) {
				Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).POSTONPUT(uexInfo.build());
			}
		} catch (ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, re);
		}
		return true;
	}

	public boolean updateCurrentUserExtendedInfo(String ZUID, Account.User.UserExtendedInfo info) throws IAMException {
		try {
			if (info == null) {
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			boolean infoExists = false;
			User user = Util.getValidatedUser(ZUID);
			Account.User.UserExtendedInfo.Builder uexInfo = Account.User.UserExtendedInfo.newBuilder();
			if (info.hasDesignationId()) {
				infoExists = true;
				uexInfo.setDesignationId(info.getDesignationId());
			}
			if (info.hasDeptId()) {
				infoExists = true;
				uexInfo.setDeptId(info.getDeptId());
			}
			if (infoExists) {
				Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).POSTONPUT(uexInfo.build());
			}
			return true;
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	public boolean updateUsersExtendedInfo(List<String> zuids, Account.User.UserExtendedInfo info) throws IAMException {
		if (zuids.size() > Util.getUsersThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		List<User> users = Util.USERAPI.getUsersInternal(zuids);
		
		if (users == null || users.isEmpty()) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		
		Iterator<User> itr = users.iterator();
		
		while (itr.hasNext()) {
            User user = itr.next();
			if (user.isGroup()) {
				itr.remove();
			}
			if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, false, AccountsConstants.AppRoleOperation.USER_MANAGEMENT)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
		
		try {
			if (users.isEmpty()) {
				return false;
			}
			for (User user : users) {
				Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).POSTONPUT(info);
			}
		}
		catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		return true;
	}
	
	@Override
	public UserExtendedInfo getUserExtendedInfo(String ZUID) throws IAMException {

		User user = Util.getValidatedUser(ZUID);
		if (user.isGroup())
			return null;
		UserExtendedInfo info = null;
		try {
			info = Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).GET();
		}
		catch (ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
		return info;
	}

	public VOMap<UserExtendedInfo> getUsersExtendedInfo(List<String> zuids) throws IAMException {
		
		if(zuids.size() > 1000) {
			String message =   "@@@@@@---Threshold Limit Stats: "+InvokerUtil.getRequestServiceName()+" Service threshold limit - "+zuids.size()+ "in getUsersExtendedInfo method ---@@@@@";
			LOGGER.log(Level.INFO, message);
		}
		
		if (zuids.size() > Util.getUsersThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
	
		List<User> users = Util.USERAPI.getUsersInternal(zuids);
		
		if (users == null || users.isEmpty()) {
			return null;
		}
		
		try {
			Criteria crit = new Criteria(Accounts.RESOURCE.USER.ZUID,Criteria.Comparator.IN, zuids)
			.and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.IN, new String[] {"0", "1"}));
			
			UserExtendedInfo[] infos = Accounts.getUserExtendedInfoURI(users.get(0).getZaid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(crit).build().GETS();
			VOMap<UserExtendedInfo> toReturn = new VOMap<>();
			if(infos!=null) {
				for(UserExtendedInfo info : infos) {
					toReturn.put(info.getParent().getZuid(), info);
				}
			}
			return toReturn;
		}
		catch (ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
	}

	public VOMap<UserExtendedInfo> _getUsersExtendedInfo(List<String> zuids) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z121);
	}
}
