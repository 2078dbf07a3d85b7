package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

	public boolean changeUserDetails(AccountsProto.Account.User userProto) throws IAMException {

		if(userProto == null) {
			return false;
		}
		User user = Util.getValidatedUser(userProto.getZuid(), ("true").equals(AppConfiguration.getConfiguration(InvokerUtil.getActualServiceName(), "inactive.user.exclusion", "false")), false);
		User currentUser = IAMUtil.getCurrentUser();

		Service service = Util.getCurrentService();
		if(currentUser != null && service != null && AccountsConstants.OrgType.CRM.getServiceName().equalsIgnoreCase(service.getServiceName())){
			if(!currentUser.getZaid().equalsIgnoreCase(user.getZaid()) && !currentUser.getZaid().equalsIgnoreCase(user.getParentZAID())){
				LOGGER.log(Level.INFO, "changeUserDetails API zaid mismatched");
			}
		}
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		boolean isProfileChanged = false;
		String language = null;

		AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder();

		if(IAMUtil.isValid(userProto.getTimezone()))//change timezone
		{
			String timeZone = userProto.getTimezone();

			if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_TIMEZONE.getName()))
			{
				throw new IAMException(IAMException.IAMErrorCode.U146); // no i18n
			}
			if(!timeZone.equals(user.getTimezone()))
			{
				uB.setTimezone(timeZone);
				isProfileChanged = true;
			}
		}


		boolean isFulNameChanged = (IAMUtil.isValid(userProto.getFirstName()) && !userProto.getFirstName().equals(user.getFirstName())) || userProto.hasLastName()&& !userProto.getLastName().equals(user.getLastName());

		if(IAMUtil.isValidZid(user.getZoid()) && isFulNameChanged && currentUser != null && !IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_FULL_NAME.getName()))
		{
			throw new IAMException(IAMException.IAMErrorCode.U119);
		}

		if(IAMUtil.isValid(userProto.getFirstName()) && !userProto.getFirstName().equals(user.getFirstName()))
		{
			uB.setFirstName(userProto.getFirstName());
			isProfileChanged = true;
		}

		if(userProto.hasLastName() && !userProto.getLastName().trim().equals(user.getLastName()))
		{
			uB.setLastName(userProto.getLastName().trim());
			isProfileChanged = true;
		}


		if(IAMUtil.isValid(userProto.getDisplayName().trim()) && !userProto.getDisplayName().trim().equals(user.getDisplayName()))
		{
			uB.setDisplayName(userProto.getDisplayName().trim());
			isProfileChanged = true;
		}

		int gender = IAMUtil.isValid(userProto.getGender().trim()) && !IAMUtil.isAlphabetsOnly(userProto.getGender()) ? Integer.parseInt(userProto.getGender()) : -1;
		if(gender != -1 && user.getGender() != gender)
		{

			uB.setGender(ProtoConverterUtil.getUserGender(gender));
			isProfileChanged = true;
		}
		if(userProto.hasDateOfBirth() && user.getDateOfBirth() != userProto.getDateOfBirth())
		{
			uB.setDateOfBirth(userProto.getDateOfBirth());
			isProfileChanged = true;
		}
		if(IAMUtil.isValid(userProto.getCountryCode()) && !userProto.getCountryCode().equals(user.getCountry()))
		{
			uB.setCountryCode(userProto.getCountryCode());
			isProfileChanged = true;
		}
		if(IAMUtil.isValid(userProto.getSkypeId()) && !userProto.getSkypeId().equals(user.getSkypeId()))
		{
			uB.setSkypeId(userProto.getSkypeId());
			isProfileChanged = true;
		}
		if(userProto.hasLanguageCode())
		{
			language = userProto.getLanguageCode()+(IAMUtil.isValid(userProto.getLanguageVariant()) ? "_"+userProto.getLanguageVariant() : "");	
			if(IAMUtil.isValid(language) && !language.equals(user.getLanguageWithVariant()))
			{
				uB.setLanguageCode(userProto.getLanguageCode());
				uB.setLanguageVariant(userProto.getLanguageVariant());
				isProfileChanged = true;
			}
		}
		if(userProto.hasDateOfJoining())
		{
			if(userProto.getDateOfJoining() != user.getDateOfJoining())
			{
				uB.setDateOfJoining(userProto.getDateOfJoining());
				isProfileChanged = true;
			}
		}

		if(userProto.hasAboutMe())
		{
			uB.setAboutMe(userProto.getAboutMe());
			isProfileChanged = true;
		}

		if(isProfileChanged)
		{
			Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(), user.getZuid());
			uuri.addAttribute("X_FWD_IAM2_API", "true");
			RestProtoUtil.PUT(uuri	, uB.build());
		}

		return true;
	}

	public boolean isOriginAccountExist(String emailOrScreenName) throws IAMException {
		User u = Util.USERAPI.getUser(emailOrScreenName);
		return u != null && !u.isClonedUser();
	}

	@Override
	public boolean deleteUserMobileAppSessions(String zuid, String clientID, boolean removeAllSessions, List<String> encRefreshTokens) throws IAMException
	{
		if(removeAllSessions || (encRefreshTokens != null && !encRefreshTokens.isEmpty())) {
			String oauthAppGroupId = OAuth2Util.getOAuthGroupForClientID(clientID);
			OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(oauthAppGroupId, clientID, false);
			if(oauthclient == null) {
				throw new IAMException(IAMException.IAMErrorCode.OA105);
			}

			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] oauthRefreshtokens = null;
			if(removeAllSessions) {
				oauthRefreshtokens = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) RestProtoUtil.GETS(OAuthResource.getOAuthRefreshTokenURI(oauthAppGroupId, clientID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid())).build());
			} else {
				ArrayList<String> refreshTokens = new ArrayList<>(encRefreshTokens.size());
				try {
					for(String encToken : encRefreshTokens) {
						refreshTokens.add(CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", encToken, true));
					}
				} catch(Exception e) {
					throw new IAMException(IAMException.IAMErrorCode.OA107);
				}
				if(!refreshTokens.isEmpty()) {
					oauthRefreshtokens = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) RestProtoUtil.GETS(OAuthResource.getOAuthRefreshTokenURI(oauthAppGroupId, clientID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid()).and(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.REFRESH_TOKEN, Criteria.Comparator.IN, refreshTokens))).build());
				}
			}
			if(oauthRefreshtokens != null && oauthRefreshtokens.length > 0 ) {
				OAuth2Util.checkAndDeleteSSOToken(oauthclient, Arrays.asList(oauthRefreshtokens), user, AccountsInternalConst.OAuthTokenRevokeReason.user_revoked, false);
				return true;
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.U137);
	}

	public boolean deleteUserConnectedApps(String zuid, List<String> clientZids) throws IAMException
	{
		if(clientZids != null && clientZids.size() > 0) {
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}

			return RestProtoUtil.DELETE(Accounts.getOAuthAccessGrantURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OAUTHACCESSGRANT.CLIENT_ZID , Criteria.Comparator.IN, clientZids)).build());
		}
		return false;
	}

	public Map<String, IAMException.IAMErrorCode> activateUser(String zaid, List<String> zuids, boolean activate) throws IAMException
	{      
		if(zuids != null && zuids.size() > 0)
		{
			if(zuids.size() > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122); //No I18N
			}

			List<User> users = Util.USERAPI.getUsersInternal(zaid, zuids);
			List<String> validZuids = new ArrayList<>();
			Map<String, IAMException.IAMErrorCode> failedUsers = new HashMap<>();

			if(users != null)
			{
				for (User user : users) {
					validZuids.add(user.getZuid());
				}
			}

			zuids.removeAll(validZuids);
			if(!validZuids.isEmpty()) {
				Criteria c = new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids.toArray());
				Accounts.UserURI uri = Accounts.getUserURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();

				RestProtoUtil.PUT(uri, AccountsProto.Account.User.newBuilder().setUserStatus(activate ? 1 : 0).build());
				if(!activate) {
					Accounts.UserAllDomainsTokenURI uadURI = Accounts.getUserAllDomainsTokenURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
					uadURI.addAttribute("signout_type".toString(), AccountsConstants.AuditOperation.RTO.dbValue());
					RestProtoUtil.DELETE(uadURI);
				}
			}
			if(!zuids.isEmpty()) {
				for(String zuid : zuids) {
					failedUsers.put(zuid, IAMException.IAMErrorCode.PH107);
				}
			}
			if(!failedUsers.isEmpty()) {
				return failedUsers;
			}
		}
		return null;
	}


	@Override
	public User getUser(String zaid, String emailorphone) throws IAMException {
		if(Util.isValid(zaid) && Util.isValid(emailorphone))
		{
			Criteria criteria = null;
			if(IAMUtil.isValidEmailId(emailorphone))
			{
				criteria = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, emailorphone);
			}
			else if(IAMUtil.isValidIAMMobileFormat(emailorphone))
			{
				criteria = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, emailorphone);
			}
			else if(IAMUtil.isValidPhoneNumber(emailorphone)) {
				criteria = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, emailorphone)
						.or(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone);
			}
			else
			{
				criteria = new Criteria(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone);
			}

			Accounts.UserURI uri = Accounts.getUserURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build();

			return ProtoToZliteUtil.toUser((AccountsProto.Account.User) RestProtoUtil.GET(ProtoToZliteUtil.toUserURIWithSubResources(uri)));
		}
		return null;
	}

	public boolean addUserRecoveryMobileNumber(String zuid, String countryCode, String mobileNumber) throws IAMException {
		try {
			if(!IAMUtil.isValidZid(zuid)) {
				throw new IAMException(IAMException.IAMErrorCode.Z103,"Invalid ZUID parameter passed");
			}
			User user = Util.USERAPI.getUserFromZUID(zuid);
			boolean isRecoveryMobileAddAllowed = (Boolean) AccountsConfiguration.getConfigurationTyped("enable.recovery.mobile.api", false);
			if(!isRecoveryMobileAddAllowed) {
				OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
				if(orgPolicy == null || !orgPolicy.isAddRecoveryMobileApiAllowed()) {
					throw new IAMException(IAMException.IAMErrorCode.ACL06);
				}
			}
			if(!Util.isValidCountryCode(countryCode)) {
				throw new IAMException(IAMException.IAMErrorCode.ZCC100);
			}

			if(!IAMUtil.isValidPhoneNumber(mobileNumber)) {
				throw new IAMException(IAMException.IAMErrorCode.PH105);
			}

			user = Util.getValidatedUser(user);
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}

			if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())) {
				throw new IAMException(IAMException.IAMErrorCode.OP121); //No I18N
			}

			if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
				throw new IAMException(IAMException.IAMErrorCode.OP116);
			}

			countryCode = countryCode.toUpperCase();
			MobileNoValidator.getInstance(countryCode, mobileNumber, 
					AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile, IAMUtil.getCurrentRequest(), user)	// No I18N
			.validateUserMobile();


			//Add user recovery mobile number
			AccountsProto.Account.User.UserMobile userMobile = AccountsProto.Account.User.UserMobile.newBuilder()
			.setMobile(mobileNumber)
			.setCountryCode(countryCode)
			.setVerificationCode("0").setIsVerified(false)
			.setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build();
			Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).POST(userMobile);
			DataCenterCustomImpl.getInstance().handleUserResourceOperation(
					DataCenterCustomImpl.DCCustomization.USER_RECOVERY_TFA_MOBILE_PREFERENCE, user);
		}
		catch(IAMException e) {
			throw e;
		} catch(ResourceException e) {
			if(e.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
				throw new IAMException(IAMException.IAMErrorCode.Z102, "Duplicate value, Given recovery number already exists for the given user.");
			}
			else {
				LOGGER.log(Level.SEVERE,"Exception while adding user recovery mobile number", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101,"Exception while adding user recovery mobile number");
			}
		}
		return true;
	}

	@Override
	public List<UserPhone> getUserRecoveryMobileNumbers(String zuid) throws IAMException {
		if(!IAMUtil.isValidZid(zuid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103,"Invalid ZUID parameter passed");
		}
		User user = Util.USERAPI.getUserFromZUID(zuid);
		user = Util.getValidatedUser(user);

		if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())) {
			throw new IAMException(IAMException.IAMErrorCode.OP121); //No I18N
		}

		AccountsProto.Account.User.UserMobile[] recUserMobiles = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil.GETS(Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(
				new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())).build());
		return ProtoToZliteUtil.toUserPhoneNumbers(recUserMobiles);
	}
}
