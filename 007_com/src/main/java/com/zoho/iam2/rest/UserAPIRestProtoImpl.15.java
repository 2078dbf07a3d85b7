package com.zoho.iam2.rest;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.GeoLocation;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());
	
	@Override
	public boolean deleteUserRecoveryMobileNumber(String zuid, String mobileNumber) throws IAMException {
		User user = Util.USERAPI.getUserFromZUID(zuid);
		user = Util.getValidatedUser(user);
		try {
			UserPhone mobile = ProtoToZliteUtil.toUserPhoneNumber((AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber)));
			if(mobile == null) {
				throw new IAMException(IAMException.IAMErrorCode.PH105);
			}
			if(mobile.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()) {
				throw new IAMException(IAMException.IAMErrorCode.MOB505);
			}
			boolean isLoginMobile = user.getMobileScreenName() != null ? mobile.getIAMFormatMobile().equals(user.getMobileScreenName().getEmailId()) : false;
			
			if(isLoginMobile) {	
				
				if(user.getPrimaryEmail().equals(mobile.getIAMFormatMobile())) {
					throw new IAMException(IAMException.IAMErrorCode.MOB503);
				}
				if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
					throw new IAMException(IAMException.IAMErrorCode.U114,"MOBILESCREEN");
				}
				if (AuthFactorUtil.isRoutingPolicyFlowEnabled()) {
					boolean isUserAllowedToDeleteThisPFAMode = true;
					List<AccountsConstants.SignInPrimaryModes> primaryModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
					if(primaryModes != null && !primaryModes.isEmpty() && primaryModes.contains(AccountsConstants.SignInPrimaryModes.MOBILE_OTP)) {
						isUserAllowedToDeleteThisPFAMode = AuthFactorUtil.isUserHasOtherPFAMode(user, AccountsConstants.SignInPrimaryModes.MOBILE_OTP, primaryModes);
					}
					if(!isUserAllowedToDeleteThisPFAMode) {
						throw new IAMException(IAMException.IAMErrorCode.U416, AccountsConstants.MFAPreference.SMS.getDisplayName());
					}
				}
			}
			
			AccountsProto.Account.User.UserMobile[] userOtherMobiles = null;
			boolean isMobileDataFetched = false;
			
			Criteria mobileCriteria =  new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE,Criteria.Comparator.NOT_EQUALS,mobile.getPhoneNumber());
			
			if(!DataCenterCustomImpl.getInstance().isCustomizationEnabled(DataCenterCustomImpl.DCCustomization.SKIP_VERIFIED_RECOVERY_NUMBER_CHECK)) {
				mobileCriteria.and(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, Boolean.valueOf(true));
			}
			
			if (AccountsConfiguration.ENABLE_VERIFIED_MOBILE_ANNOUNCEMENT.toBooleanValue() && com.zoho.accounts.internal.util.Util.isOrgSuperAdminOrServiceAdmin(user)) {
				userOtherMobiles = Accounts.getUserMobileURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(mobileCriteria).build().GETS();
				isMobileDataFetched = true;
				if(userOtherMobiles == null) {
					throw new IAMException(IAMException.IAMErrorCode.MOB502);
				}
			}
			
			if (user.isOrgUser() && Boolean.valueOf(Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.ADD_RECOVERY_MOBILENUMBER))) {

				if(userOtherMobiles == null) {				
					if(isMobileDataFetched) {
						throw new IAMException(IAMException.IAMErrorCode.MOB502);
					}
					
					AccountsProto.Account.User.UserMobile userOtherMobile = Accounts.getUserMobileURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(mobileCriteria.and(Accounts.RESOURCE.USERMOBILE.MODE,Integer.valueOf(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()))).build().GET();
					if(userOtherMobile == null) {
						throw new IAMException(IAMException.IAMErrorCode.MOB502);
					}			

				}else {
					
					boolean hasOtherRecoveryNo = false;
					for (AccountsProto.Account.User.UserMobile um : userOtherMobiles) {
						if(um.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()) {
							hasOtherRecoveryNo = true;
						}
					}
					
					if(!hasOtherRecoveryNo) {
						throw new IAMException(IAMException.IAMErrorCode.MOB502);
					}				
				}
			}
			if(mobile.isVerified() && IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName()) && !WebClientUtil.hasOtherRecoveryOption(user, mobile.getPhoneNumber())) {
					throw new IAMException(IAMException.IAMErrorCode.MOB502);
			}
			if (RestProtoUtil.DELETE(Accounts.getUserMobileURI(user.getZaid(),user.getZuid(),mobileNumber))) {
				if(isLoginMobile) {
					Accounts.getMobileScreenNameURI(user.getZaid(), Long.valueOf(user.getZUID()), mobile.getIAMFormatMobile()).DELETE();
				}
			} else {
				return false;
			}
		} catch(IAMException e) {
			throw e;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while deleting user recovery ", e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode() ,"While deleting Existing user recovery number : "
					+ e.getMessage());
		}
		return true;
	}
	
	public boolean upsertUserMobileScreenName(String zuid, String countryCode, String mobileNumber) throws IAMException {
		
		try {
			
			if(!IAMUtil.isValidZid(zuid)) {
				throw new IAMException(IAMException.IAMErrorCode.Z103, "Invalid ZUID parameter passed");
			}			
			if(!Util.isValidCountryCode(countryCode)) {
				throw new IAMException(IAMException.IAMErrorCode.ZCC100);
			}			
			if(!IAMUtil.isValidPhoneNumber(mobileNumber)) {
				throw new IAMException(IAMException.IAMErrorCode.PH105);
			}
			
			User user = Util.getValidatedUser(zuid);
			
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, false)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			
			if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
				throw new IAMException(IAMException.IAMErrorCode.U114);
			}
			
			if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) {
				throw new IAMException(IAMException.IAMErrorCode.OP116);
			}
			
			countryCode = countryCode.toUpperCase();
			
			MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNumber, AccountsInternalConst.MobileSMSUseCase.add_login_mobile, IAMUtil.getCurrentRequest(), user);
			
			String iamFormatMobile = mnv.getIAMFormatMobile();

			User mobileUser = Util.USERAPI.getUser(iamFormatMobile);
			
			if(mobileUser != null) {
				if(mobileUser.getZuid().equals(user.getZuid())) {
					throw new IAMException(IAMException.IAMErrorCode.Z102, "Duplicate value, Given Screen Name already exists for the given user.");
				}
				throw new IAMException(IAMException.IAMErrorCode.U138);
			}
			
			UserEmail userEmail = user.getMobileScreenName();

			AccountsProto.Account.User.UserMobile userMobile = Accounts.getUserMobileURI(user.getZaid(),user.getZuid(),mobileNumber).GET();
			
			if(userMobile != null) {
				if(!userMobile.getIsVerified()) {
					mnv.validateMobileScreenName();
				}
				RestProtoUtil.POST(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid()), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamFormatMobile).setUserMobileStatus(userMobile.getIsVerified() ? 1 : 0).build());
			}
			else {
				mnv.validateMobileScreenName();
				
				userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(mobileNumber).setCountryCode(countryCode).setVerificationCode("0").setIsVerified(false).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build();
				RestProtoUtil.POST(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(),mobileNumber).addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), userMobile);
			}
			
			if(userEmail != null) {
				try {
					UserPhone userPhone = new UserPhone(userEmail.getEmailId());
					Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), userPhone.getPhoneNumber()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, Integer.valueOf(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()))).build().DELETE();
				}catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while deleting exisiting user mobile", e);
				}
			}
		} catch (IAMException e) {
			throw e;
		} catch (ResourceException e) {
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.Z112) {
				throw new IAMException(IAMException.IAMErrorCode.Z112, "Given login number already exists in another Data Center");
			}
			LOGGER.log(Level.SEVERE, "Exception while updating user screen name & user mobile", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Exception while updating user login number");
		}
		return true;
	}

	public boolean deleteUserMobileScreenName(String zuid, String iamFormatMobileNumber) throws IAMException {
		
		if(!IAMUtil.isValidZid(zuid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103, "Invalid ZUID parameter passed");
		}	
		if (!IAMUtil.isValidIAMMobileFormat(iamFormatMobileNumber)) {
			throw new IAMException(IAMException.IAMErrorCode.PH105);
		}
		
		User user = Util.getValidatedUser(zuid);
		
		return Util.deleteUserMobileScreenName(user, new UserPhone(iamFormatMobileNumber).getPhoneNumber());
	}
	
	@Override
	public boolean isUserIPAllowed(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser, String ipAddress) throws IAMException {
	
		GeoInfo geoInfo = IAMProxy._getIAMInstance().getUserAPI()._getGeoInfoV1(authMode, zaid, zuid, isOrgUser);
		
		if (geoInfo != null) {
			
			ConditionalPolicy.ClientApp clientApp = (AccountsConstants.AuthMode.TPCLIENT == authMode) ? ConditionalPolicy.ClientApp.TPCLIENT : ConditionalPolicy.ClientApp.WEBCLIENT;

			// IP ranges are checked for web clients always, for third-party clients only where the feature is enabled
			if (clientApp == ConditionalPolicy.ClientApp.TPCLIENT
					&& !(Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction",
							"tpclient.ip.restriction.enabled.orgs", zaid, zuid))) {
			} else {

				List<IPRange> matchedIPRanges = geoInfo.getIPRanges(clientApp);

				if (clientApp == ConditionalPolicy.ClientApp.TPCLIENT && geoInfo.isUserAllowedIPEnforced() && (matchedIPRanges == null || matchedIPRanges.isEmpty())) {
					throw new IAMException(IAMException.IAMErrorCode.IP107);
				}

				if (!GeoInfo.isIPWithinRange(ipAddress, matchedIPRanges)) {
					throw new IAMException(IAMException.IAMErrorCode.T102);
				}
			}

			if (AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue()) {
				
				List<GeoLocation> geoLocations = geoInfo.getGeoLocations(authMode);
				
				if(geoLocations != null && !geoLocations.isEmpty()) {
					
					IPInfo ipinfo = IPInfo.getIPInfoWithoutException(ipAddress);
					
					if(ipinfo != null) {
						
						boolean isIPMatched = false;
						
						for(GeoLocation geoLoc: geoLocations) {
							if(isIPInfoMatchingWithAddress(ipinfo, geoLoc)) {
								isIPMatched = true;
								break;
							}
						}
						
						boolean isGeoFencingAllow = AccountsConstants.LocationType.GEOFENCING_ALLOW.getIntType() == geoLocations.get(0).getLocationType();
						
						if(isGeoFencingAllow != isIPMatched) {
							throw new IAMException(IAMException.IAMErrorCode.GEO100);
						}
					}
				}
			}
		}
		return true;
	}
	
	
	public static boolean isIPInfoMatchingWithAddress(IPInfo ipinfo, GeoLocation address) {
		
		boolean isMatching = false;
		
		if(IAMUtil.isValid(address.getCountry())) {
			isMatching = address.getCountry().equalsIgnoreCase(ipinfo.getCountryCode());
		}		
		if (isMatching && IAMUtil.isValid(address.getState())) {
			isMatching = address.getState().equalsIgnoreCase(ipinfo.getRegion());
		}		
		if(isMatching && IAMUtil.isValid(address.getCity())) {
			isMatching = address.getCity().equalsIgnoreCase(ipinfo.getCity());
		}
		
		return isMatching;
	}
	
	@Override
	public List<GeoLocation> getGeoLocations(String ZUID) throws IAMException {
		
		User user = null;
		if (IAMUtil.isValid(ZUID) && (user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(ZUID)) != null) {
			if(AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue()) {
				OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
				if(policy == null || !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO)) {
					return _getAllGeoLocationsV1(user.getZaid(), ZUID);
				}
			}
		}
		return null;
	}
	@Override
	public GeoInfo getGeoInfo(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser) throws IAMException {
		
		try {
			if (!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid) || authMode == null) {
				return null;
			}

			OrgPolicy policy = null;
			
			boolean isUserIPEnabled = true;
			boolean isGeoResEnabled = true;
			
			if(isOrgUser) {
				policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
				if(policy != null) {
					isUserIPEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP);
					isGeoResEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO);
				}
			}
				
			boolean isUserAllowedIPEnforced = false;

			if (isUserIPEnabled && isOrgUser && Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction",
					"tpclient.ip.restriction.enabled.orgs", zaid, zuid)) {

				List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(zuid);
				if (domains != null && !domains.isEmpty()) {

					for (AccountsProto.Account.AuthDomain domain : domains) {
						String domainName = domain.getDomainName();
						Map<String, String> policies = IAMProxy._getIAMInstance().getAuthDomainAPI()
								.getAuthDomainPolicyValue(IAMUtil.getLong(zaid), domainName);
						String policyValue;
						if (policies != null && IAMUtil.isValid(
								policyValue = policies.get(AccountsConstants.AuthDomainPolicy.ENFORCE_IP_RESTRICTION.getPolicyName()))) {
							isUserAllowedIPEnforced = AccountsUtil.toBitSet(IAMUtil.getInt(policyValue)).get(ConditionalPolicy.ClientApp.TPCLIENT.getValue());
							// consider atleast one of the domain is restricted
							if (isUserAllowedIPEnforced) {
								break;
							}

						}
					}
				}
			}
			
			List<IPRange> ipranges = null;
			if(isUserIPEnabled && AccountsConfiguration.USER_GEO_IP_VALIDATION_ENABLE.toBooleanValue()) {
				ipranges = _getAllIPRanges(zaid, zuid);
			}

			GeoInfo geoInfoBuilder = null;
			if(ipranges != null || isUserAllowedIPEnforced) {
				geoInfoBuilder = new GeoInfo(ipranges, null, false, AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false),isUserAllowedIPEnforced);
			}
			if(isGeoResEnabled && AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue()) {
				
				boolean doPopulateGeoLocation = AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false) ||
						authMode != AccountsConstants.AuthMode.ALL_OTHER;
				
				if (doPopulateGeoLocation) {
					List<GeoLocation> geoLocationList = _getAllGeoLocations(zaid, zuid);
					
					if(geoInfoBuilder != null) {
						geoInfoBuilder.setGeoLocationList(geoLocationList, AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false));
					}
					else if(geoLocationList != null) {
						geoInfoBuilder = new GeoInfo(ipranges, geoLocationList, true,AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false),isUserAllowedIPEnforced);
					}	
				}				
			}
			return geoInfoBuilder;
		} catch (Exception e) {
			String msg = "!!!Exception while fetching getGeoInfo ValidateMode : " + authMode + " zuid : " + zuid;
			LOGGER.log(Level.SEVERE, msg, e);
			if (e instanceof IAMException) {
				throw e;
			}
			return null;
		}
	}
	
	public static List<IPRange> _getAllIPRanges(String zaid, String zuid) throws IAMException {
		if(AccountsConfiguration.USER_GEO_IP_VALIDATION_ENABLE.toBooleanValue()) {
			AccountsProto.Account.User.UserAuthorizedIp[] uais = (AccountsProto.Account.User.UserAuthorizedIp[]) RestProtoUtil.GETS(Accounts.getUserAuthorizedIpURI(zaid, zuid));
			if(uais != null) {
				List<IPRange> ipRangeList = new ArrayList<IPRange>(uais.length);
				for(AccountsProto.Account.User.UserAuthorizedIp uai : uais) {
					IPRange ip = ProtoToZliteUtil.toIPRange(uai);
					ipRangeList.add(ip);
				}
				return ipRangeList;
			}
		}
		return null;
	}
	
}
