package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.ResourceException;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Implements the deprecated client portal API over REST proto calls. Every entry point first
 * confirms a client account and fails with O101 otherwise.
 */
public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {
	
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

	
	@Override
	public String getRebrandAttributeValue(int orgType, String zaaid, String key) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		// A missing ZAID marks a non-migrated account. The passed value is then used as the ZAID,
		// and the real ZAAID comes from its "rebrand" app account. Long.parseLong there throws
		// NumberFormatException for a non-numeric value.
		if (!Util.isValid(zaid)) {
			zaid = zaaid; // last OZ account can have either zaid null or zaid is equal to ZAAID. So by default, assuming migrated acc.
			isMigratedAcc = false;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (!isMigratedAcc) {
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
			if (appAcc == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			zaaid = appAcc.getZaaid(); 
		}
		AccountsProto.Account.AppAccount.Rebrand rebrandAttr = (AccountsProto.Account.AppAccount.Rebrand) RestProtoUtil.GET(Accounts.getRebrandURI(zaid, zaaid, key));
		// Returns null when no valid attribute is found for the key.
		if (Util.isValid(rebrandAttr)) {
			return rebrandAttr.getRebrandAttributeValue();
		}
		return null;
	}

	/**
	 * This method deletes a rebrand attribute
	 * @param orgType
	 * @param zaaid
	 * @param key
	 * @return
	 * @throws IAMException
	 */
	@Override
	public boolean deleteRebrandAttribute(int orgType, String zaaid, String key) throws IAMException {
		// Fetching ZAID for the passed ZAAID
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// Same resolution as in getRebrandAttributeValue: a non-migrated account gets its ZAAID
		// from the "rebrand" app account before the delete.
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid; // last OZ account can have either zaid null or zaid is equal to ZAAID. So by default, assuming migrated acc.
			isMigratedAcc = false;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (!isMigratedAcc) {
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
			if (appAcc == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			zaaid = appAcc.getZaaid();
		}
		return RestProtoUtil.DELETE(Accounts.getRebrandURI(zaid, zaaid, key));
	}
	
	/**
	 * This method is used to invite the user in a given domain and send activation mail for the same
	 * It invites the user in default role - "User"
	 * @param orgType
	 * @param zaaid
	 * @param roleName
	 * @param emailId
	 * @param firstName
	 * @param lastName
	 * @param displayName
	 * @param country
	 * @param language
	 * @param timezone
	 * @param ipAddress
	 * @param referrer
	 * @param userAgent
	 * @param tm - template message or verification template used for the mail body
	 * @return boolean
	 * @throws IAMException
	 */
	@Override
	public boolean inviteUser(int orgType, String zaaid, String roleName, String emailId, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, TemplateMessageProto.TemplateMessage tm) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if (!Util.isValid(appName)) {
			LOGGER.log(Level.WARNING,"App not found for the passed orgType {0}",new Object[] {orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		// An empty role falls back to "User". Whatever the role, it must resolve to a ZARID for
		// this app, or AA105 is thrown.
		if(!Util.isValid(roleName)){
			roleName = "User";
        }
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if(zarid == null) {
			LOGGER.log(Level.WARNING,"The roleName not found {0}",new Object[] {roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		// An existing user with this email aborts with U106 before any mail is sent.
		if (getUserByEmail(orgType, zaaid, emailId) != null) {
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (Util.isValid(zaid)) {
			isMigratedAcc = true;
		}
		else {
			zaid = zaaid; //last OZ accounts can have ZAAID same as ZAID
		}
		JSONObject dataJson = new JSONObject();
		dataJson.put("isInvitation", true);
		dataJson.put(AccountsConstants.DigestParams.FIRST_NAME.dbValue(), firstName);
		dataJson.put(AccountsConstants.DigestParams.LAST_NAME.dbValue(), lastName);
		dataJson.put(AccountsConstants.DigestParams.DISPLAY_NAME.dbValue(), displayName);
		dataJson.put(AccountsConstants.DigestParams.COUNTRY_CODE.dbValue(), country);
		dataJson.put(AccountsConstants.DigestParams.LANGUAGE.dbValue(), language);
		dataJson.put(AccountsConstants.DigestParams.TIMEZONE.dbValue(), timezone);
		dataJson.put(AccountsConstants.DigestParams.IP_ADDRESS.dbValue(), ipAddress);
		dataJson.put(AccountsConstants.DigestParams.REFERRER.dbValue(), referrer);
		dataJson.put(AccountsConstants.DigestParams.USER_AGENT.dbValue(), userAgent);
		if (isMigratedAcc) {
			ClientPortalUtil.sendInvitationMail(emailId, zaid, null, appName, tm, orgType, zaaid, zarid, dataJson);
		}
		else {
			// Non-migrated accounts get the mail with orgType -1 and no ZAAID or role, so the role
			// resolved above is checked but not passed on.
			ClientPortalUtil.sendInvitationMail(emailId, zaid, null, appName, tm, -1, null, null, dataJson);
		}
		return true;
	}
	
	@Override
	public String addUserWithMobileNumber(int orgType, String zaaid, String firstName, String lastName, String phoneNumber, String countryCode, String langCode, String roleName, String portalURL) throws IAMException {
		AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaaid, "send.sms.invite"));
		boolean sendSMS = true; // enabling by default
		// Only the exact config value "false" turns SMS off. A missing config or any other value
		// leaves it on.
		if (conf != null && "false".equals(conf.getConfigValue())) {
			sendSMS = false;
		}
		return addUserWithMobileNumber(orgType, zaaid, firstName, lastName, phoneNumber, countryCode, langCode, roleName, portalURL, sendSMS);
	}

	/**
	 * Adds a mobile-only user to a client portal and returns its ZUID. sendSMS decides whether the
	 * invite SMS is queued.
	 */
	public String addUserWithMobileNumber(int orgType, final String zaaid, String firstName, String lastName, String phoneNumber,  String countryCode, String langCode, String roleName, String portalURL, boolean sendSMS) throws IAMException
	{
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		boolean isMigratedAcc = true;
		// Migration is decided from ClientPortalUtil.getCurrentZAAID(), not from the passed zaaid.
		// Only migrated accounts get the portal membership at 204.
		if (!Util.isValid(ClientPortalUtil.getCurrentZAAID())) {
			isMigratedAcc = false;
		}
		final String zaid = account.getZaid(); // ZOID as ZAID
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if(!Util.isValid(roleName)){
			roleName = "User";
        }
		//  validation starts
		// check for org policies
		OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
		if(orgPolicy != null) {
			// Any non-zero value of this policy blocks the add before any user is created.
			if (orgPolicy.getAllowConfigurePrimaryMobileNumber() != 0) {
				throw new IAMException(IAMException.IAMErrorCode.OP116); //mobile configuration is disabled in the org		
			}
		}
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if (!Util.isValid(zarid)) {
			LOGGER.log(Level.WARNING,"The roleName not found {0}",new Object[] {roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		// validation ends
		String zuid = ClientPortalUtil.addMobileUser(zaid, firstName, lastName, phoneNumber, countryCode, false, 0);
		if (isMigratedAcc) {
			Util.appAccountVOAPI.addMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid), zarid);  // ensuring user is a member of portal
		}
		if (sendSMS) {
			String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.invite_portal_user, new Locale(langCode, countryCode), null, orgType, account.getAccountName());
			// String.replace throws NullPointerException on a null replacement, so portalURL must
			// be non-null whenever an SMS is sent. The Locale above likewise needs non-null
			// langCode and countryCode.
			message = message.replace("$[PORTAL_URL]", portalURL);
			SMSQueue.enqueue(SMS.SMSType.verification_sms, zaaid, zuid, null, phoneNumber, countryCode, langCode, null, null, message, AccountsInternalConst.MobileSMSUseCase.invite_portal_user,null);
		}
	    return zuid;
	}

	@Override
	public boolean updateUserMobile(int orgType, String zaaid, String zuid , String oldMobileNum, String newMobileNum, String countryCode, String langCode, String portalURL, boolean isSendSMS) throws IAMException
	{
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = account.getZaid(); // ZOID as ZAID
		// An invalid new number or a missing old number returns false instead of throwing, unlike
		// the other failures in this method.
		if (!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(newMobileNum) || !Util.isValid(oldMobileNum)) {
			return false;	
		}
		//  validation starts
		// check for org policies
		OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
		if (orgPolicy != null) {
			if (orgPolicy.getAllowConfigurePrimaryMobileNumber() != 0) {
				throw new IAMException(IAMException.IAMErrorCode.OP117); //mobile configuration is disabled in the org		
			}
		}
		
		AccountsProto.Account.User.UserMobile prevUserMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, oldMobileNum));	
		
		// check and delete the existing recovery mobile number if any
		newMobileNum = newMobileNum.replaceAll("[^\\d.]", "");
		// The swap runs only when the old number exists for this user and the cleaned new number
		// is valid for the upper-cased country code. Otherwise U116 is thrown and nothing is
		// written. countryCode must be non-null here.
		if (prevUserMobile != null && PhoneUtil.isValidNumber(newMobileNum, countryCode.toUpperCase()))
		{	
			// creating an userMobile entry with recovery mode and as primary mobile
			AccountsProto.Account.User.UserMobile.Builder userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(newMobileNum).setCountryCode(countryCode.toUpperCase()).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsPrimary(true).setIsVerified(false);
			// The new number is stored before the old one is removed, so a failure between these
			// calls leaves the user with both numbers rather than none.
			RestProtoUtil.POSTonPUT(Accounts.getUserMobileURI(zaid, zuid, newMobileNum), userMobile.build());
			// creating a mobile screenName for the new mobile number
			String newMobileScreenName = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(countryCode)), newMobileNum);
			RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(zaid, zuid, newMobileScreenName), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(newMobileScreenName).setUserMobileStatus(0).build());
			// Removing the old mobile Screen name
			String oldMobileScreenName = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(prevUserMobile.getCountryCode())), oldMobileNum);
			RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, zuid, oldMobileScreenName));
			// Remove the old mobile number from userMobile
			RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, zuid, oldMobileNum));
			//Invalidating user all auth-tokens
			User user = null;
			// Failures while revoking tokens and sessions are only logged. The number change above
			// stays in effect, and user may stay null, in which case the SMS is queued without a
			// user.
			try{
				RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(zaid, zuid));
				user = ProtoToZliteUtil.toUser(Accounts.getUserURI(zaid, zuid).GET());
		        OAuth2Util.removeOtherSessions(user, null, null, true, false, false, true);
			}catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting user's session", e);
			}
			if (isSendSMS) {
				String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.update_portal_user_mobile, new Locale(langCode, countryCode), null,orgType, account.getAccountName());
				message =message.replace("$[PORTAL_URL]", portalURL);
				SMSQueue.enqueue(SMS.SMSType.verification_sms, zaaid, zuid,null, newMobileNum, countryCode, langCode,null,null, message,AccountsInternalConst.MobileSMSUseCase.update_portal_user_mobile,user);
			}
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.U116);
		}
		return true;
	}

	@Override
	public void resendSignupSMS(int orgType, String zaaid, String zuid, String mobileNum, String countryCode, String langCode, String portalURL) throws IAMException {
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
    	if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = account.getZaid(); // ZOID as ZAID 
		
		AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, mobileNum));
		if (Util.isValid(userMobile)) {
			//mobile found for user 
			String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.invite_portal_user, new Locale(langCode, countryCode), null, orgType, account.getAccountName());
			message = message.replace("$[PORTAL_URL]", portalURL);
			SMSQueue.enqueue(SMS.SMSType.verification_sms, zaaid, zuid, null, mobileNum, countryCode, langCode, null, null, message, AccountsInternalConst.MobileSMSUseCase.invite_portal_user,null);
		} else {
			//if mobile is not found for the passed user
			throw new IAMException(IAMException.IAMErrorCode.U116);
		}
	}
	
	@Override
	public String regenerateJWTSecret(String clientId, String oldJwtSecret) throws IAMException {
		String zaid = OAuth2Util.getOAuthGroupForClientID(clientId); 
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(zaid, clientId, false);
		if (client == null || !ClientPortalUtil.isClientAccount(zaid) ) {
			throw new IAMException(IAMException.IAMErrorCode.OA105); // Invalid Client
		}
		// Only the JWT-login and external remote client types can rotate a shared key. Other types
		// get OA108.
		if (client.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.CLIENTPORTAL_APP_JWT_LOGIN.getType() && client.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH.getType()) {
			throw new IAMException(IAMException.IAMErrorCode.OA108); // Invalid clientType
		}
		try {
			// validating old JWT secret
			String oldKey = OAuth2Util.getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty());
			// The caller must present the current secret. A missing stored key also fails with
			// JWT101, so this call cannot set a key for the first time.
			if (oldKey == null || !oldKey.equals(oldJwtSecret)) {
				throw new IAMException(IAMException.IAMErrorCode.JWT101);
			}
			// generating new key	
			String jkey = MailUtil.Generator.AppPassword.generate(40);
			RestProtoUtil.PUT(OAuthResource.getOAuthClientPropertiesURI(zaid,clientId, AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty()),OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropValue(jkey).build());
			return jkey;		
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING,"Exception occured while regerating JWT Secret: {0}", new Object[]{e});
			throw e;
		}
	}
	
	@Override
	public boolean updateAuthDomainPolicy(int orgType, String zaaid, String policyName, String policyValue) throws IAMException {
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		final String zaid = account.getZaid(); // ZOID as ZAID
		AccountsProto.Account.AuthDomain authDomain = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		// The default auth domain is created on first use, so the policy update below has a domain
		// to write to.
		if (authDomain == null) {
			String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
			Util.authDomainAPI.addAuthDomain(Long.parseLong(zaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, appName, null, null);
		}
		try {
			return Util.authDomainAPI.updateAuthDomainPolicy(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, policyName, policyValue);
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while updating AuthDomain Policy", e);
			return false;
		}
	}
	
	@Override
	public boolean deleteAuthDomainPolicy(int orgType, String zaaid, String policyName) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		return Util.authDomainAPI.deleteAuthDomainPolicy(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, policyName, null);
	}
	
	@Override
	public Map<String, String> getAuthDomainPolicies(int orgType, String zaaid) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		return Util.authDomainAPI.getAuthDomainPolicyValue(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
	}
	
	/**
	 * This method updates the passed fields of a user. 
	 * It is recommended to update the email/mobile using other api's as this api doesn't do verification and other validation checks.
	 * @param orgType
	 * @param zaaid
	 * @param zuid
	 * @param firstName
	 * @param lastName
	 * @param displayName
	 * @param gender - if not required to update, pass -1
	 * @param countryCode
	 * @param language
	 * @param dateOfBirth - if not required to update, pass -1
	 * @return boolean
	 * @throws IAMException
	 */
	@Override
	public boolean updateUserProfile(int orgType, String zaaid, String zuid, String firstName, String lastName, String displayName, int gender, String countryCode, String language, long dateOfBirth) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!Util.isValid(zaid)) {
			zaid = zaaid; // last OZ accounts can have ZAAID same as ZAID
		}
		AccountsProto.Account.User.Builder user = AccountsProto.Account.User.newBuilder();
		// firstName, countryCode and language are set only when Util.isValid accepts them.
		// lastName and displayName are set whenever non-null.
		if(Util.isValid(firstName)) {
			user.setFirstName(firstName);
		}
		if(lastName!=null) {
			user.setLastName(lastName);
		}
		if (displayName!=null) {
			user.setDisplayName(displayName);
		}
		// -1 is the "leave unchanged" marker for gender and date of birth, so -1 itself can never
		// be stored as a date of birth.
		if(gender != -1) {
			user.setGender(ProtoConverterUtil.getUserGender(gender));
		}
		if(Util.isValid(countryCode)) {
			user.setCountryCode(countryCode);
		}
		if(Util.isValid(language)) {
			user.setLanguageCode(language);
		}
		if(dateOfBirth != -1) {
			user.setDateOfBirth(dateOfBirth);
		}
		// Only the fields set on the builder go into the PUT body.
		RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid), user.build());
		return true;
		
	}

}
