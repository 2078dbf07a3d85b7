package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserInfo;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.protobuf.Descriptors;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

/**
 * Implements UserInternalAPI by reading and writing user data through the Accounts REST proto
 * resources.
 */
public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI
{
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger
												.getLogger(UserAPIRestProtoImpl.class.getName());

	public long getPasswordLastModifiedTime(String zuid) throws IAMException
	{
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(user.isClosed())
		{
			throw new IAMException(IAMException.IAMErrorCode.U127);
		}
		if(user.getUserStatus() == 0)
		{
			throw new IAMException(IAMException.IAMErrorCode.AT104);
		}
		// A user with no password record reports -1 rather than failing.
		AccountsProto.Account.User.Password pwd = (AccountsProto.Account.User.Password)RestProtoUtil.GET(Accounts.getPasswordURI(RestProtoUtil.getZAIDFromZUID(IAMUtil.getLong(zuid)), zuid));
		return pwd != null ? pwd.getModifiedTime() : -1;
	}

	/**
	 * Same as getUserLastLoginTime.
	 */
	public long getUserLastLoginTimeUsingZuid(String zuid) throws IAMException,ResourceException
	{
		return getUserLastLoginTime(zuid);
	}

	@Override
	public long getUserLastLoginTime(String zuid) throws IAMException,ResourceException
	{
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}

		HttpServletRequest req = IAMUtil.getCurrentRequest();

		boolean isAllowed = false;

		if(req != null)
		{
			// A missing attribute gives null, which Boolean.valueOf reads as false, so the closed
			// and status checks apply unless the request is explicitly flagged.
			isAllowed = Boolean.valueOf((String) req.getAttribute("userInfoAdmin"));
		}

		if(!isAllowed)
		{
			if(user.isClosed())
			{
				throw new IAMException(IAMException.IAMErrorCode.U127);
			}
			if(user.getUserStatus() == 0)
			{
				throw new IAMException(IAMException.IAMErrorCode.AT104);
			}
		}

		AccountsProto.Account.User.UserAccountsProperties uap = Accounts.getUserAccountsPropertiesURI(user.getZaid(), user.getZuid()).GET();

		// A stored value of 0 counts as "never logged in" and is reported as -1, the same as a
		// missing record.
		if(uap != null && uap.getLastLoginTime() != 0)
		{
			return uap.getLastLoginTime();
		}

		return -1;
	}

	public boolean resetUserPassword(String ZUID, String newPassword, boolean removeAuthTokens) throws IAMException
	{
		try
		{
			User user = Util.getValidatedUser(ZUID);
			if(!IAMUtil.isValid(newPassword))
			{
				throw new IAMException(IAMException.IAMErrorCode.U110);
			}
			
			// The new password is stored as one-time, so the user must set their own on next use.
			AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newPassword).setIsOneTimePassword(true).build();

			Accounts.PasswordURI passwordURI = Accounts.getPasswordURI(user.getZaid(), ZUID);

			RestProtoUtil.POSTonPUT(passwordURI, p);

			if(removeAuthTokens)
			{
				AgentResource.ISCTicketURI iscTicketURI = AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", ZUID);

				// Only tickets whose INTERNAL criterion is 0 are removed.
				iscTicketURI.getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, 0));

				RestProtoUtil.DELETE(iscTicketURI);

				OAuth2Util.removeAllApiSessions(user);
			}

			// All-domains tokens are deleted on every reset, whether or not removeAuthTokens is
			// set.
			RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(user.getZaid(), ZUID));
			return true;
		}
		catch(IAMException sqe)
		{
			// If the validator has a message for this error code, the code is rethrown with the
			// policy text. Otherwise the original exception propagates unchanged.
			if(Util.isValid(PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), sqe.getErrorCodeObj())))
			{
				throw new IAMException(sqe.getErrorCodeObj(), Util.getPasswordPolicyErrorMessage(sqe.getErrorCodeObj()));
			}
			
			throw sqe;
		}
	}

	public boolean changeUserProfile(String ZUID, String firstName, String lastName, String displayName, int gender, Address address, VOMap<Object> customFields) throws IAMException
	{
		User user = Util.getValidatedUser(ZUID);
		String zaid = user.getZaid();

		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
		// An empty first name is skipped. Last and display names are sent whenever they are
		// non-null, so an empty string overwrites them.
		if(IAMUtil.isValid(firstName))
		{
			userBuilder.setFirstName( firstName);
		}
		if(lastName != null)
		{
			userBuilder.setLastName(lastName);
		}
		if(displayName != null)
		{
			userBuilder.setDisplayName(displayName);
		}
		// Gender is always written, even when the other fields are absent.
		userBuilder.setGender(ProtoConverterUtil.getUserGender(gender));

		RestProtoUtil.PUT(Accounts.getUserURI(zaid, ZUID), userBuilder.build());

		if(address != null)
		{
			// Address type 2 is used in both the URI and the body, and the two must match.
			Accounts.AddressURI addruri = Accounts.getAddressURI(zaid, ZUID, 2);
			AccountsProto.Account.User.Address.Builder addrBuilder = AccountsProto.Account.User.Address.newBuilder();

			addrBuilder.setAddressType(2);

			addrBuilder.setPostBox(address.getPoBox());
			addrBuilder.setStreetAddress( address.getStreetAddr());
			addrBuilder.setState(address.getState());
			addrBuilder.setCity(address.getCity());
			addrBuilder.setCountry( address.getCountry());
			addrBuilder.setPostalCode( address.getPostalCode());
			addrBuilder.setPhone( address.getPhone());
			addrBuilder.setMobile(address.getMobile());
			addrBuilder.setFax(address.getFax());
			addrBuilder.setBlogUrl(address.getBlogUrl());
			addrBuilder.setDeliciousUrl(address.getDeliciousUrl());
			addrBuilder.setLinkedinUrl( address.getLinkedinUrl());
			addrBuilder.setFlickrUrl( address.getFlickrUrl());
			addrBuilder.setAmazonUrl( address.getAmazonUrl());
			addrBuilder.setWebsiteUrl( address.getWebsiteUrl());
			addrBuilder.setCompanyName( address.getCompanyName());
			addrBuilder.setLanguage( address.getLanguage());
			addrBuilder.setTimezone( address.getTimezone());
			addrBuilder.setJobTitle( address.getJobTitle());
			addrBuilder.setLocationName( address.getLocationName());
			RestProtoUtil.POSTonPUT(addruri, addrBuilder.build());
		}
		if(customFields != null)
		{
			Util.USERAPI.addCustomField(ZUID, customFields);
		}
		return true;
	}

	public boolean changeUserLocale(String ZUID, String country, String language, String timeZone) throws IAMException
	{
		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();

		if(country != null)
		{
			userBuilder.setCountryCode(country);
		}
		if(language != null)
		{
			userBuilder.setLanguageCode(language);
		}
		if(timeZone != null)
		{
			userBuilder.setTimezone( timeZone);
		}
		// The account id comes from the signed-in user, so ZUID has to belong to that user's
		// account.
		RestProtoUtil.PUT(Accounts.getUserURI(IAMUtil.getCurrentUser().getZaid(), ZUID), userBuilder.build());
		return true;
	}

	public boolean changeUserRole(String ZUID, int userRole) throws IAMException
	{
		// Only roles 0 to 2 are accepted.
		if((userRole != 0) && (userRole != 1) && (userRole != 2) && (userRole != 2))
		{
			throw new IAMException(IAMException.IAMErrorCode.U156);
		}
		RestProtoUtil.PUT(Accounts.getUserURI(IAMUtil.getCurrentUser().getZaid(), ZUID),AccountsProto.Account.User.newBuilder().setUserRole(userRole).build());
		return true;
	}

	public boolean addUserName(String ZUID, String userName) throws IAMException
	{
		if(!IAMUtil.isValidUserName(userName))
		{
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		// The name is lowercased before the reserved-name and existence checks, so the checks and
		// the stored value use the same case.
		userName = userName.toLowerCase();
		if(com.zoho.accounts.internal.util.Util.isReservedUsername(userName) || Util.USERAPI.isUserExist(userName))
		{
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}

		RestProtoUtil.POST(Accounts.getScreenNameURI(IAMUtil.getCurrentUser().getZaid(), ZUID),AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(userName).setIsZohoEmailId(true).build());
		return true;
	}

	public boolean changeUserTFAStatus(String zuid, int tfaStatus) throws IAMException
	{
		// Only statuses 0 to 3 are accepted.
		if((tfaStatus != 0) && (tfaStatus != 1) && (tfaStatus != 2) && (tfaStatus != 3))
		{
			throw new IAMException(IAMException.IAMErrorCode.U157);
		}
		AccountsProto.Account.User.Preference.Builder userpref = AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(tfaStatus);
		RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(IAMUtil.getCurrentUser().getZaid(), zuid), userpref.build());
		return true;
	}

	@Override
	public boolean updateUserExpiryDays(String zuid, int expiryDays) throws IAMException
	{
		User user = Util.getValidatedUser(zuid);
		// A non-positive day count stores -1 instead of a timestamp.
		long expiryInMillis = -1;
		if(expiryDays>0){
			// For example, 30 days adds 2,592,000,000 ms to the current time.
			expiryInMillis = System.currentTimeMillis()+TimeUnit.DAYS.toMillis(expiryDays);
		}
		RestProtoUtil.POSTonPUT(Accounts.getUserExtendedInfoURI(RestProtoUtil.getZAIDFromZUID(user.getZuid()), user.getZuid()), AccountsProto.Account.User.UserExtendedInfo.newBuilder().setExpiryTime(expiryInMillis).build());
		return true;
	}

	@Override
	public Map<String, IAMException.IAMErrorCode> updateUserExpiryDays(String zaid, List<String> zuids, int expiryDays) throws IAMException
	{
		return Util.bulkUserAPI.updateUserExpiryDays(zaid, zuids, expiryDays);
	}

	@Override
	public Map<String, IAMException.IAMErrorCode> updateUserExpiryDays(String zaid, Map<String, Long> userExpiryMap) throws IAMException
	{
		return Util.bulkUserAPI.updateUserExpiryDays(zaid, userExpiryMap);
	}

	public long getUserExpiryTimeInMillis(String zuid) throws IAMException
	{
		if(Util.isValid(zuid))
		{
			AccountsProto.Account.User.UserExtendedInfo uap = (AccountsProto.Account.User.UserExtendedInfo)RestProtoUtil.GET(Accounts.getUserExtendedInfoURI(RestProtoUtil.getZAIDFromZUID(zuid), zuid));
			// An invalid zuid, a missing record, and a stored -1 all give -1.
			if(uap != null && uap.getExpiryTime() != -1)
			{
				return uap.getExpiryTime();
			}
		}
		return -1;
	}
	
	@Override
	public boolean addCustomField(String ZUID, VOMap<Object> customFields) throws IAMException
	{
		
		User user = Util.getValidatedUser(ZUID);
		String zaid = user.getZaid();
		// The account's field definitions are indexed by id, which is also the key expected in
		// customFields. customFields must be non-null.
		AccountsProto.Account.CustomFields[] protoCustomField = (AccountsProto.Account.CustomFields[])RestProtoUtil.GETS(Accounts.getCustomFieldsURI(zaid));
		Map<String,AccountsProto.Account.CustomFields> data = new HashMap<String,AccountsProto.Account.CustomFields>();
		if(protoCustomField != null)
		{
			for(AccountsProto.Account.CustomFields customField:protoCustomField)
			{
				data.put(customField.getCustomFieldId(),customField);
			}
		}
	
		AccountsProto.Account.User.UserCustomField userCField = (AccountsProto.Account.User.UserCustomField)RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
		Set<String> keys = customFields.keySet();
		
		for(String key : keys)
		{
			if(!data.containsKey(key))
			{
			    // An unknown key gets a new nullable string definition whose name equals the key.
			    // It is then re-read so that its column number is known.
			    AccountsProto.Account.CustomFields.Builder builder = AccountsProto.Account.CustomFields.newBuilder().setCustomFieldId(key).setDataType("string").setNullable(true).setCustomFieldName(key);
			    data.put(key, (AccountsProto.Account.CustomFields)RestProtoUtil.GET(RestProtoUtil.POST(Accounts.getCustomFieldsURI(zaid), builder.build())));
			}
			AccountsProto.Account.CustomFields customField = data.get(key);
			// Each definition maps to the proto field "c_" plus its column number. For example,
			// column 3 maps to c_3.
			Descriptors.FieldDescriptor fieldDescriptor = AccountsProto.Account.User.UserCustomField.getDescriptor().findFieldByName("c_" +customField.getColumnNumber()); 
		    AccountsProto.Account.User.UserCustomField.Builder builder = AccountsProto.Account.User.UserCustomField.newBuilder().setField(fieldDescriptor,customFields.get(key));
		    if(userCField != null){
		    	RestProtoUtil.PUT(Accounts.getUserCustomFieldURI(zaid,ZUID),builder.build());
			}
			else
			{
				// The first write creates the record. The re-read makes later keys in the same
				// call go through PUT.
				RestProtoUtil.POST(Accounts.getUserCustomFieldURI(zaid,ZUID),builder.build());
				userCField = (AccountsProto.Account.User.UserCustomField)RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
			}
		}
		return true;
	}

	public VOMap<String> getCustomFields(String ZUID) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);

		if(zaid != null )
		{
			AccountsProto.Account.CustomFields[] customFields = (AccountsProto.Account.CustomFields[])RestProtoUtil.GETS(Accounts.getCustomFieldsURI(zaid));
			if(customFields != null )
			{
				AccountsProto.Account.User.UserCustomField userCField = (AccountsProto.Account.User.UserCustomField)RestProtoUtil.GET(Accounts.getUserCustomFieldURI(zaid, ZUID));
				if(userCField != null )
				{
					VOMap<String> map = new VOMap<String>();
					for(AccountsProto.Account.CustomFields customField:customFields)
					{
						Descriptors.FieldDescriptor fieldDescriptor = AccountsProto.Account.User.UserCustomField.getDescriptor().findFieldByName("c_" +customField.getColumnNumber()); 
                        // Values are keyed by field name, not id, and only fields actually set on
                        // the record are returned.
                        if(fieldDescriptor != null && userCField.hasField(fieldDescriptor)){
                        	map.put(customField.getCustomFieldName(),(String)userCField.getField(fieldDescriptor));
                        }
					}
					return map;
				}
			}
			
		}
		return null;
	}

	@Override
	public boolean deleteUser(String ZUID) throws IAMException
	{
		return deleteUser (IAMUtil.getLong(ZUID));
	}
	
	public AccountsProto.Account.User.UserPhoto getUserLogo(String zaid, String zid) throws IAMException
    {
    	return (AccountsProto.Account.User.UserPhoto)RestProtoUtil.GET(Accounts.getUserPhotoURI(zaid, zid));
    }

	@Override
	public void updateReAuthAttributeInTokenPairDetails(String ticket) {
		try 
		{
			if(Util.isValid(ticket)) 
			{
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(IAMUtil.getCurrentUser().getZaid(), Long.valueOf(IAMUtil.getCurrentUser().getZUID()), "_@DOUBLE_SLASH@", ticket).GET();
				// Details are stored under the raw token of the ticket's parent all-domains token.
				String rawADT = userADT.getParent().getToken(); 
				
				AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails details = CSPersistenceAPIImpl.getUserTokenPairDetails(IAMUtil.getCurrentUser());
				JSONObject tokenpairDetails = null; 
				
				if(details != null) 
				{
					// Existing details are kept, and only reauth_signin is added or overwritten.
					tokenpairDetails = new JSONObject(details.getDetails());
				}
				else 
				{
					tokenpairDetails = new JSONObject();
				}
			
				tokenpairDetails.put("reauth_signin","true");
				AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails = AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder().setDetails(tokenpairDetails.toString());
				RestProtoUtil.PUT(Accounts.getUserTokenPairDetailsURI(IAMUtil.getCurrentUser().getZaid(),IAMUtil.getCurrentUser().getZUID(), rawADT), tokenPairDetails.build());
			}
		}
		catch(Exception e) 
		{
			LOGGER.log(java.util.logging.Level.SEVERE, "Exception while updating reauth attribute in token pair details",e);
		}
	}
	
	@Override
	public boolean _validateTOTPWithUsedTOTP(String zuid, String verificationCode, int timePeriod)
	{
		if (verificationCode != null)
		{
			MemCacheKey key = MemCacheConstants.getTOTPListKey(zuid);
			List<String> usedOtp = Util.cacheInternalAPI.getList(MemCacheConstants.AUDIT, key);
			String cacheHash = "";
			try
			{
				// Only a truncated hash of the code is cached, never the code itself.
				cacheHash = com.zoho.resource.CodecUtil.getTruncatedSHA512Hash(null, 32, verificationCode);
			}
			catch(Exception e)
			{
				LOGGER.log(java.util.logging.Level.WARNING, "exception while generating hash", e);
			}
			
			if (usedOtp == null)
			{
				usedOtp = new ArrayList<String>();
				usedOtp.add(cacheHash);
			}
			else if (usedOtp.contains(cacheHash))
			{
				// A code already seen inside the window is refused, so each TOTP is accepted once.
				return false;
			}
			else
			{
				usedOtp.add(cacheHash);
			}
			
			// The window covers the current step plus TFA_TOTP_TRY_RANGE steps on each side. For
			// example, a range of 1 gives 3 slots.
			int acceptedSlots = (AccountsConfiguration.TFA_TOTP_TRY_RANGE.toIntValue() * 2) + 1;
			
			// At most one entry is added per call, so dropping the oldest entry keeps the list at
			// acceptedSlots once it reaches that size.
			if (usedOtp.size() > acceptedSlots)
			{
				usedOtp.remove(0);
			}
			
			// The cache lifetime spans the whole window. For example, a 30-second period with 3
			// slots gives 90.
			Util.cacheInternalAPI.upsertList(MemCacheConstants.AUDIT, key, (ArrayList<String>) usedOtp, timePeriod * acceptedSlots);
			
			return true;
		}

		return false;
	}

	public UserInfo _getUserInfo(String ZUID) throws IAMException
	{
		// An invalid ZUID or an unknown account gives null instead of an exception.
		if(!IAMUtil.isValid(ZUID))
		{
			return null;
		}
		
		String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
		
		if(zaid == null)
		{
		    return null;
		}
		
		return ProtoToZliteUtil.toUserInfo((AccountsProto.Account.User.UserInfo)RestProtoUtil.GET(Accounts.getUserInfoURI(zaid, ZUID)));
	}

	
	public boolean updateUserExtendedInfo(String ZUID, AccountsProto.Account.User.UserExtendedInfo info) throws IAMException 
	{
		if(info == null )
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		
		User user = Util.getValidatedUser(ZUID);
		
		// Group accounts are refused with the same error as an unknown user.
		if(user.isGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		
		User currentUser = IAMUtil.getCurrentUser();
		
		// The caller needs either user-management rights over the target or must be that same user
		// acting as org super admin.
		if(currentUser == null || ( ! ( CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true, AccountsConstants.AppRoleOperation.USER_MANAGEMENT) || ((currentUser.getZuid().equals(ZUID)) && currentUser.isOrgSuperAdmin()) ) ))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
		AccountsProto.Account.User.UserExtendedInfo.Builder uexInfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder();
		
		boolean infoExists = false;
		
		try
		{
			// Only fields explicitly set on info are copied, so unset fields keep their stored
			// values.
			if(info.hasEmployeeId()) 
			{
				infoExists = true;
				uexInfo.setEmployeeId(info.getEmployeeId());
			}
			
			if(info.hasManagerZuid()) 
			{
				infoExists = true;
				uexInfo.setManagerZuid(info.getManagerZuid());
			}
			
			if(info.hasDesignationId()) 
			{
				infoExists = true;
				uexInfo.setDesignationId(info.getDesignationId());
			}
			
			if(info.hasDeptId()) 
			{
				infoExists = true;
				uexInfo.setDeptId(info.getDeptId());
			}
			
			if(info.hasExpiryTime()) 
			{
				infoExists = true;
				uexInfo.setExpiryTime(info.getExpiryTime());
			}
			
			// Nothing is written when info carries none of these fields.
			if(infoExists) 
			{
				Accounts.getUserExtendedInfoURI(user.getZaid(),user.getZuid()).POSTONPUT(uexInfo.build());
			}
		}
		catch (ResourceException re)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
		
		return true;
	}
	
	public boolean updateCurrentUserExtendedInfo(String ZUID, AccountsProto.Account.User.UserExtendedInfo info) throws IAMException
	{
		try
		{
			if(info == null )
			{
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			
			boolean infoExists = false;
			
			User user = Util.getValidatedUser(ZUID);
			
			AccountsProto.Account.User.UserExtendedInfo.Builder uexInfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder();
			
			
			// Only designation and department are copied here, and every other field in info is
			// ignored.
			if(info.hasDesignationId()) 
			{
				infoExists = true;
				uexInfo.setDesignationId(info.getDesignationId());
			}
			
			if(info.hasDeptId()) 
			{
				infoExists = true;
				uexInfo.setDeptId(info.getDeptId());
			}
			
			if(infoExists) 
			{
				Accounts.getUserExtendedInfoURI(user.getZaid(),user.getZuid()).POSTONPUT(uexInfo.build());
			}
		}
		catch (ResourceException re)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
		
		return true;
	}
}
