/*
 * Creates and maintains user accounts that sign in through an external identity provider.
 * addNewOpenIDUser turns the provider's profile data into a user record, creates it either in a
 * new personal account or in an existing org, reads it back, and links the OpenID to it through
 * addOpenId. The two email-update methods move an OpenID from one address to another: they add or
 * adjust the new address, repoint the OpenID, then delete the old address. Each OpenID resource is
 * addressed by the permalink AccountsUtil.computeAutoPermaLink derives from the OpenID string.
 * Other helpers look up emails and OpenIDs, import a profile photo, run the session sign-in, check
 * the OIDC state secret, and move an OpenID to a new provider uid.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds only static members; apart from the logger and one constant there is no shared state
 * between calls.
 */
public class OpenIDUtil {

	private static final Logger LOGGER = Logger.getLogger(OpenIDUtil.class.getName());

	public static final String OPENID_CONFILCTEMAIL_SEPERATOR = "__CONFLICT__";
	/**
	 * @param zaid Organization ID. if zaid is not null - It will be added in the org specified by zaid. If zaid is null creates a new org and user is added.
	 * @return User
	 */
	public static AccountsProto.Account.User addNewOpenIDUser(String zaid, String emailId,String firstName,String lastName,String displayName,String openId,String language,String country,String timezone,Locale requestLocale,String ipAddress,String referrer,int idpCode) throws ResourceException
	{
		// Treats the email as already verified and passes no user details, state, user agent,
		// mobile numbers or spam status. The newsletter is off.
		return addNewOpenIDUser(zaid, emailId, true, firstName, lastName, displayName, openId, language, country, timezone, requestLocale, ipAddress, referrer, idpCode,null,null,false,null,null,null,null,null);		
	}

	public static AccountsProto.Account.User addNewOpenIDUser(String zaid, String emailId,String firstName,String lastName,String displayName,String openId,String language,String country,String timezone,Locale requestLocale,String ipAddress,String referrer,int idpCode,String userAgent) throws ResourceException
	{
		// Same as the overload above, but the user agent is stored on the OpenID record that
		// addOpenId writes.
		return addNewOpenIDUser(zaid, emailId, true, firstName, lastName, displayName, openId, language, country, timezone, requestLocale, ipAddress, referrer, idpCode,null,null,false,userAgent,null,null,null,null);
	}
	/**
	 * Builds the user from the provider data, creates it, re-reads the created user and links the
	 * OpenID to it. The re-read user is returned, so it carries the fields the server filled in,
	 * such as its zuid. Throws O116 when the target org is already at its user limit.
	 */
	public static AccountsProto.Account.User addNewOpenIDUser(String zaid, String emailId, boolean isEmailVerified, String firstName,String lastName,String displayName,String openId,String language, String countryCode, String timezone,Locale requestLocale,String ipAddress,String referrer,int idpCode,Map<String,String> userDetails,String state,boolean enableNewsletter,String userAgent,String mobileNumber,String recoveryNumber,String mobileCountryCode,IAMSpamStatus asresponse) throws ResourceException
	{
		// The user-limit check runs only when zaid parses to something other than -1. For example,
		// with a limit of 10 and 10 active users, count >= max holds and creation stops before
		// anything is written.
		long ZOID = IAMUtil.getLong(zaid);
		if(ZOID != -1)
		{


			OrgPolicy policy = Util.ORGAPI.getOrgPolicy(ZOID);
			long count = Util.ORGAPI.getOrgUsersCount(ZOID, 1);
			if(policy.getMaxAllowedUsers()  <= count)
			{
				throw new IAMException(IAMException.IAMErrorCode.O116);
			}
		}
		if(!com.zoho.accounts.internal.util.Util.isValid(language))
		{
			// Falls back to the request locale's language. requestLocale must be non-null whenever
			// language is not valid.
			language = requestLocale.getLanguage();
		}



		// Keeps only the primary language subtag. For example, " en-US " is trimmed to "en-US",
		// and the cut at the hyphen gives "en".
		if(language!=null)
		{
			language = language.trim();
			int hyphenIdx = language.indexOf('-');
			if(hyphenIdx!=-1)
			{
				language = language.substring(0, hyphenIdx);
			}
		}
		
		// Joins the first and last names with a space and trims the result. "John" with a null
		// last name gives "John", a null first name with "Doe" gives " Doe" and then "Doe", and
		// both null give "". The result is the fallback display name and the name of a newly
		// created account.
		String fullName = "";

		fullName = (firstName != null) ? firstName : "";
		fullName =(lastName != null) ? (fullName +" "+lastName) : fullName;
		fullName = fullName.trim();

		if(!com.zoho.accounts.internal.util.Util.isValid(displayName))
		{
			displayName = fullName;
		}

		LOGGER.log(Level.FINE,"EXT/SREG Params  firstName : {0} ,lastName  : {1} ,language : {2} ,country : {3} ,timezone : {4} ", new Object[]{firstName,lastName,language,countryCode,timezone});

		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder()
				.setDisplayName(displayName)
				.setFirstName(firstName)
				.setLastName(lastName)
				.setIdp(idpCode);

		// The user's country code is stored lowercased. The "user_country" property keeps the
		// caller's original casing.
		if(com.zoho.accounts.internal.util.Util.isValid(countryCode))
		{
			userBuilder.setCountryCode(countryCode.toLowerCase());
			AccountsProto.Account.User.Properties countryProp
			= AccountsProto.Account.User.Properties.newBuilder()
			.setPropName("user_country")
			.setPropValue(countryCode)
			.build();
			userBuilder.addProperties(countryProp);

		}
		else
		{
			LOGGER.log(Level.INFO,"Current country not found for email {0}",emailId);
		}
		if(com.zoho.accounts.internal.util.Util.isValid(language))
		{
			userBuilder.setLanguageCode(language.toLowerCase());
		}
		if(com.zoho.accounts.internal.util.Util.isValid(timezone))
		{
			userBuilder.setTimezone(timezone);
		}
		if(com.zoho.accounts.internal.util.Util.isValid(ipAddress))
		{
			userBuilder.setRegistrationIpAddress(ipAddress);
		}
		// Without the newsletter flag no Preference is set at all, rather than one with the
		// subscription off.
		if(enableNewsletter)
		{
			userBuilder.setPreference(AccountsProto.Account.User.Preference.newBuilder().setNewsLetterSubscription(1).build());
		}
		// The state is stored twice: in UserInfo and as the "user_state" property.
		if(com.zoho.accounts.internal.util.Util.isValid(state)){
			AccountsProto.Account.User.UserInfo.Builder userInfoBuilder = AccountsProto.Account.User.UserInfo.newBuilder().setState(state);
			userBuilder.setUserInfo(userInfoBuilder);
			AccountsProto.Account.User.Properties stateProp
			= AccountsProto.Account.User.Properties.newBuilder()
			.setPropName("user_state")
			.setPropValue(state)
			.build();
			userBuilder.addProperties(stateProp);
		}

		if(userDetails !=null)
		{
			if(com.zoho.accounts.internal.util.Util.isValid(userDetails.get("gender")))
			{
				userBuilder.setGender(userDetails.get("gender").toLowerCase());
			}


		}
		// A null referrer is stored as an empty string, so the field is always set.
		referrer = (referrer == null) ? "" : referrer;
		userBuilder.setReferrer(referrer);

		// Verification of the email can also come from the request. An attribute
		// "<email>_verified" holding "true" marks the email verified. A missing attribute parses
		// as false. The current request must exist when this attribute is read.
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		if(IAMUtil.isValid(emailId)){
			if(!isEmailVerified){
				isEmailVerified = Boolean.parseBoolean((String)request.getAttribute(emailId+"_verified"));
			}
			AccountsProto.Account.User.UserEmail userEmailProto = AccountsProto.Account.User.UserEmail.newBuilder()
			.setEmailId(emailId)
			.setIsVerified(isEmailVerified)
			.build();
			userBuilder.addUserEmail(userEmailProto);
		}
		boolean isMobileScreenName=false;
		// A mobile number is added only when the request marks "<mobile>_verified" as "true". It
		// is stored as a verified, primary, recovery-mode number and also as the phone of a WORK
		// address. isMobileScreenName then makes the create call add it as a mobile screen name.
		if(IAMUtil.isValid(mobileNumber) && Boolean.parseBoolean((String)request.getAttribute(mobileNumber+"_verified"))) {
			userBuilder.addUserMobile(AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(mobileCountryCode).setMobile(mobileNumber).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsVerified(true).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setIsPrimary(true));
			userBuilder.addAddress(AccountsProto.Account.User.Address.newBuilder().setPhone(mobileNumber).setAddressType(AccountsConstants.AddressType.WORK.getIntType()));
			isMobileScreenName=true;
		}
		// The recovery number uses the same request check and the same country code as the mobile.
		// It gets its own WORK address only when the mobile did not already add one.
		if(IAMUtil.isValid(recoveryNumber) && Boolean.parseBoolean((String)request.getAttribute(recoveryNumber+"_verified"))) {
			userBuilder.addUserMobile(AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(mobileCountryCode).setMobile(recoveryNumber).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsVerified(true).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setIsPrimary(true));
			if(!isMobileScreenName)
				userBuilder.addAddress(AccountsProto.Account.User.Address.newBuilder().setPhone(recoveryNumber).setAddressType(AccountsConstants.AddressType.WORK.getIntType()));
		}

		// Every user created here gets the "tos" property set to "true".
		AccountsProto.Account.User.Properties property = AccountsProto.Account.User.Properties.newBuilder()
				.setPropName("tos")
				.setPropValue("true")
				.build();
		userBuilder.addProperties(property);

		// Company and job title share one address of type 2. A title of 30 or more characters is
		// cut to its first 30. For example, a 45-character headline keeps characters 0 to 29.
		if(userDetails!=null && (com.zoho.accounts.internal.util.Util.isValid(userDetails.get("company")) || com.zoho.accounts.internal.util.Util.isValid(userDetails.get("headlines")))){
			AccountsProto.Account.User.Address.Builder aB = AccountsProto.Account.User.Address.newBuilder();
			if(com.zoho.accounts.internal.util.Util.isValid(userDetails.get("company"))){
				aB.setAddressType(2).setCompanyName(userDetails.get("company"));
			}
			String jobTitle = userDetails.get("headlines");
			if(com.zoho.accounts.internal.util.Util.isValid(jobTitle)){
				if(jobTitle.length()>=30){
					jobTitle = jobTitle.substring(0,30);
				}
				aB.setAddressType(2).setJobTitle(jobTitle);
			}
			userBuilder.addAddress(aB);

		}

		if(userDetails!=null && com.zoho.accounts.internal.util.Util.isValid(userDetails.get("skills"))){
			AccountsProto.Account.User.Properties.Builder propObj = AccountsProto.Account.User.Properties.newBuilder()
					.setPropName("skills")
					.setPropValue(userDetails.get("skills"));
			userBuilder.addProperties(propObj);
		}

		AccountsProto.Account.User user = userBuilder.build();

		String zuid = null;
		AccountsProto.Account.User createdUser = null;


		// With no zaid, a PERSONAL account named after fullName is created with this user inside
		// it. The POST returns the new account id, which replaces zaid, and the user is then read
		// through that account. Otherwise the user is posted into the given org and read back by
		// the returned zuid.
		if(zaid == null)
		{
			AccountsProto.Account account = AccountsProto.Account.newBuilder()
					.setAccountName(fullName)
					.setAccountType(AccountsConstants.AccountType.PERSONAL.name())
					.addUser(user)
					.build();
			URI accuri = Accounts.getAccountURI();
			accuri.addAttribute("send.default.template", "true").addAttribute("asresponse", asresponse);
			
			
			if(isMobileScreenName) {
				accuri.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString());
			}
			zaid=accuri.POST(account).getResourceInstance();					
			createdUser = (AccountsProto.Account.User)RestProtoUtil.GET(Accounts.getUserURI(zaid));

		}
		else
		{
			URI uuri = Accounts.getUserURI(zaid).addAttribute("send.default.template", "true");
			// The org user limit was already checked at the top of this method, and this attribute
			// asks the create call to ignore the max-users policy.
			uuri.addAttribute("Ignore.maxusers.orgpolicy", "true");
			if(isMobileScreenName) 
				uuri.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString());
			zuid = uuri.POST(user).getResourceInstance();
			createdUser = (AccountsProto.Account.User)RestProtoUtil.GET(Accounts.getUserURI(zaid,zuid));

		}

		// IdP gave no email: link the OpenID under a generated placeholder address
		if(userDetails !=null) {
			if(userDetails.get("email")==null){
				emailId=IAMUtil.concatAllStrings(new String[]{userDetails.get("uid")+"@"+userDetails.get("provider")+"openidsuffix.com"});
			}
		}
		
		// zaid here is the new account's id in the first branch, so both branches link the OpenID
		// inside the account that now holds the user.
		addOpenId(zaid,createdUser.getZuid(),emailId,openId,idpCode, userAgent);
		return createdUser;
	}

	/**
	 * Writes the OpenID record under the user with POSTONPUT. The path uses the same permalink
	 * that getOpenId, verifyOpenId and the update methods compute from the OpenID.
	 */
	public static void addOpenId(String zaid, String zuid, String emailId, String openId, int idpCode, String userAgent) throws ResourceException {
		AccountsProto.Account.User.OpenId openIdProto = AccountsProto.Account.User.OpenId.newBuilder()
				.setEmailId(emailId)
				.setIdp(idpCode)
				.setOpenId(openId)
				.setUserAgent(userAgent)
				.build();
		String openIdPermaLink = AccountsUtil.computeAutoPermaLink(openId);

		Accounts.getOpenIdURI(zaid, zuid, openIdPermaLink).POSTONPUT(openIdProto);
		return;
	}

	public static void addOpenId(String zaid, String zuid, String emailId, String openId, int idpCode) throws ResourceException {
		// The user agent comes from the current request when there is one, otherwise it is null.
		String userAgent = (IAMUtil.getCurrentRequest() != null) ? IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()) : null;
		addOpenId(zaid, zuid, emailId, openId, idpCode, userAgent);
	}

	/**
	 * Moves the email tied to an OpenID from oldEmailId to newEmailId, using the global user API
	 * for lookups. Rejects the move with U144 when the new address belongs to someone else.
	 */
	public static void updateOpenIdEmail(String zaid, String zuid, String newEmailId, String oldEmailId, String openId, int idpCode) throws ResourceException {
		if(!com.zoho.accounts.internal.util.Util.isValid(oldEmailId) || !com.zoho.accounts.internal.util.Util.isValid(newEmailId))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(oldEmailId.trim().equalsIgnoreCase(newEmailId.trim())){
			LOGGER.log(Level.FINE,"Returning As both email ids are same :::: oldemail :{0}: newemail :{1}:",new Object[]{oldEmailId,newEmailId});
			return;
		}

		boolean firstTimeEmailfromIDP = false;
		UserEmail oldEmail = null;
		// A placeholder address is recognised by its suffix alone. oldEmail then stays null, so a
		// newly added email becomes primary.
		if(oldEmailId.endsWith("openidsuffix.com")) {
			firstTimeEmailfromIDP = true;
		}
		else {
			oldEmail = Util.USERAPI.getEmail(oldEmailId);
			if(oldEmail==null)
			{
				LOGGER.log(Level.SEVERE,"@@@@FEDERATED SIGNIN EXCEPTION: SystemOpenid Email is not available in UserEmail. OldEmail :: {0}, NewEmail :: {1}, Zuid :: {2}, OpenID ::{3}, IDPCode ::{4}", new Object[]{oldEmailId,newEmailId,zuid,openId,idpCode});
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
		}

		LOGGER.log(Level.INFO,"Update email ids :::: oldemail :{0}: newemail :{1}:",new Object[]{oldEmailId,newEmailId});

		UserEmail newEmail = null;
		try
		{
			// A lookup failure is only logged, and the new email is then treated as unregistered.
			newEmail = Util.USERAPI.getEmail(newEmailId);
		}
		catch(IAMException ie){
			LOGGER.log(Level.INFO,"Exception while fetching new EmailID from db :::: oldemail :{0}: newemail :{1}:",new Object[]{oldEmailId,newEmailId});
		}
		
		// A conflict exists when the new address is held by another zuid, or when it is not found
		// here but DataHandler reports a location for it. For a placeholder, the conflict message
		// names the user's primary email instead of the generated address.
		if((newEmail!=null && !zuid.equals( "" + newEmail.getZUID())) || (newEmail == null && DataHandler.getInstance().getGeoDCLocation(newEmailId)!=null))
		{
			if(firstTimeEmailfromIDP) {
				User user =  Util.USERAPI.getUserFromZUID(zuid);
				oldEmailId = (user != null) ? user.getPrimaryEmail() : oldEmailId;
			}
			throw new IAMException(IAMException.IAMErrorCode.U144,oldEmailId+OPENID_CONFILCTEMAIL_SEPERATOR+newEmailId+OPENID_CONFILCTEMAIL_SEPERATOR+firstTimeEmailfromIDP);
		}
		// An address that is not yet registered is added as verified. It is primary when the old
		// address was primary, or when the old one was a placeholder.
		if(newEmail==null)
		{
			AccountsProto.Account.User.UserEmail.Builder newUserEmail =AccountsProto.Account.User.UserEmail.newBuilder()
					.setEmailId(newEmailId)
					.setIsPrimary((oldEmail==null)?true:oldEmail.isPrimary())
					.setIsVerified(true);
			RestProtoUtil.POST(Accounts.getUserEmailURI(zaid, zuid).addAttribute("X_FWD_IAM2_API", Boolean.TRUE.toString()), newUserEmail.build());
		}
		else if(!newEmail.isConfirmed() || ((oldEmail!=null && oldEmail.isPrimary() != newEmail.isPrimary()) && oldEmail.isPrimary()))
		{
			AccountsProto.Account.User.UserEmail.Builder newUserEmail =AccountsProto.Account.User.UserEmail.newBuilder()
					.setEmailId(newEmailId);
			if(!newEmail.isConfirmed()) {
				newUserEmail.setIsVerified(true);
			} 
			if(oldEmail!=null && (oldEmail.isPrimary() != newEmail.isPrimary()) && oldEmail.isPrimary()) {
				newUserEmail.setIsPrimary(true);
			}
			Accounts.getUserEmailURI(zaid, zuid, newEmailId).addHeader("X-Override-GeoDC-email", Boolean.TRUE.toString()).addAttribute("X_FWD_IAM2_API", Boolean.TRUE.toString()).PUT(newUserEmail.build());                              
		}

		// The OpenID is repointed and the old address deleted only after the new address is in
		// place. The user is therefore never left holding an OpenID whose email they lack.
		String openIdPermaLink = AccountsUtil.computeAutoPermaLink(openId);
		RestProtoUtil.PUT(Accounts.getOpenIdURI(zaid, zuid, openIdPermaLink).addHeader("X-Override-GeoDC-email", Boolean.TRUE.toString()), AccountsProto.Account.User.OpenId.newBuilder().setEmailId(newEmailId).build());
		RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid, oldEmailId));
		return;
	}

	/**
	 * Like updateOpenIdEmail, but it validates the provider code (F402) and reads the old email
	 * through the user's own email URI. The conflict check uses only the new email's owner. The
	 * OpenID is rewritten in full with POSTONPUT, and the user is returned with its sub-resources,
	 * including when the two addresses are equal.
	 */
	public static AccountsProto.Account.User updateOpenIDEmail(String zaid, String zuid, String newEmailId, String oldEmailId, String openId, int idpCode) throws ResourceException {

		if(!com.zoho.accounts.internal.util.Util.isValid(oldEmailId) || !com.zoho.accounts.internal.util.Util.isValid(newEmailId))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		AccountsConstants.IdentityProvider identityProvider = AccountsConstants.IdentityProvider.valueOfInt(idpCode);
		if(identityProvider == null) {
			LOGGER.log(Level.WARNING, "Invalid IDP :: {0}", idpCode);
			throw new IAMException(IAMException.IAMErrorCode.F402);
		}

		if(oldEmailId.trim().equalsIgnoreCase(newEmailId.trim())){
			LOGGER.log(Level.FINE,"Returning As both email ids are same :::: oldemail :{0}: newemail :{1}:",new Object[]{oldEmailId,newEmailId});
			return getUserWithSubResource(zaid, zuid);
		}

		boolean firstTimeEmailfromIDP = false;
		AccountsProto.Account.User.UserEmail oldEmail = null;
		String[] oldEmailSeg = oldEmailId.split("@");
		if(oldEmailSeg.length<2 || (openId.equalsIgnoreCase(oldEmailSeg[0]) && oldEmailSeg[1].equals(identityProvider.name().toLowerCase()+"openidsuffix.com"))) {
			firstTimeEmailfromIDP = true;
		}
		else {
			oldEmail = Accounts.getUserEmailURI(zaid, zuid, oldEmailId).GET();
			if(oldEmail==null)
			{
				String msg = "@@@@FEDERATED SIGNIN EXCEPTION: SystemOpenid Email is not available in UserEmail. OldEmail ::" + oldEmailId + ", NewEmail :: " + newEmailId + ", Zuid :: " + zuid + ", OpenID ::" + openId + ", IDPCode ::" + idpCode;
				LOGGER.log(Level.SEVERE,msg);
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
		}

		LOGGER.log(Level.INFO,"Update email ids :::: oldemail :{0}: newemail :{1}:",new Object[]{oldEmailId,newEmailId});

		UserEmail newEmail = null;
		try
		{
			newEmail = Util.USERAPI.getEmail(newEmailId);
		}
		catch(IAMException ie){
			LOGGER.log(Level.INFO,"Exception while fetching new EmailID from db :::: oldemail :{0}: newemail :{1}:",new Object[]{oldEmailId,newEmailId});
		}
		if(newEmail!=null && !zuid.equals( "" + newEmail.getZUID()))
		{
			if(firstTimeEmailfromIDP) {
				User user =  Util.USERAPI.getUserFromZUID(zuid);
				oldEmailId = (user != null) ? user.getPrimaryEmail() : oldEmailId;
			}
			throw new IAMException(IAMException.IAMErrorCode.U144,oldEmailId+OPENID_CONFILCTEMAIL_SEPERATOR+newEmailId+OPENID_CONFILCTEMAIL_SEPERATOR+firstTimeEmailfromIDP);
		}
		if(newEmail==null)
		{
			AccountsProto.Account.User.UserEmail.Builder newUserEmail =AccountsProto.Account.User.UserEmail.newBuilder()
					.setEmailId(newEmailId)
					.setIsPrimary((oldEmail==null)?true:oldEmail.getIsPrimary())
					.setIsVerified(true);
			Accounts.getUserEmailURI(zaid, zuid).addAttribute("X_FWD_IAM2_API", Boolean.TRUE.toString()).POST( newUserEmail.build());
		}
		else if(!newEmail.isConfirmed() || ((oldEmail!=null && oldEmail.getIsPrimary() != newEmail.isPrimary()) && oldEmail.getIsPrimary()))
		{
			AccountsProto.Account.User.UserEmail.Builder newUserEmail =AccountsProto.Account.User.UserEmail.newBuilder()
					.setEmailId(newEmailId);
			if(!newEmail.isConfirmed()) {
				newUserEmail.setIsVerified(true);
			} 
			if(oldEmail!=null && (oldEmail.getIsPrimary() != newEmail.isPrimary()) && oldEmail.getIsPrimary()) {
				newUserEmail.setIsPrimary(true);
			}
			Accounts.getUserEmailURI(zaid, zuid, newEmailId).addHeader("X-Override-GeoDC-email", Boolean.TRUE.toString()).addAttribute("X_FWD_IAM2_API", Boolean.TRUE.toString()).PUT(newUserEmail.build());                              
		}
		// The whole record, with OpenID, new email and provider, is written at the permalink path.
		// The old address is then deleted and the refreshed user returned.
		String openIdPermaLink = AccountsUtil.computeAutoPermaLink(openId);

		AccountsProto.Account.User.OpenId openIdProto = AccountsProto.Account.User.OpenId.newBuilder()
				.setOpenId(openId)
				.setEmailId(newEmailId)
				.setIdp(idpCode)
				.build();
		Accounts.getOpenIdURI(zaid, zuid, openIdPermaLink).addHeader("X-Override-GeoDC-email", "true").POSTONPUT(openIdProto);
		Accounts.getUserEmailURI(zaid, zuid, oldEmailId).DELETE();
		return getUserWithSubResource(zaid, zuid);
	}

	/**
	 * Returns null for an invalid address without calling the server. Otherwise it looks the email
	 * up through the agent resource, with the literal "_@DOUBLE_SLASH@" in both the zaid and zuid
	 * slots, as getOpenId does.
	 */
	public static AgentResourceProto.ZAID.ZUID.Email getEmail(String emailId) throws ResourceException {
		if(!IAMUtil.isValid(emailId)) {
			return null;
		}
		return AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", emailId).GET();

	}

	public static AgentResourceProto.ZAID.ZUID.SystemOpenId getOpenId(String openId) throws ResourceException {
		// System OpenIDs are looked up by the same permalink that addOpenId writes under.
		String openIDLink = AccountsUtil.computeAutoPermaLink(openId);
		return AgentResource.getSystemOpenIdURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", openIDLink).GET();
	}

	/**
	 * True when the email's user holds the OpenID and the OpenID is tagged with that email.
	 */
	public static boolean verifyOpenId(AgentResourceProto.ZAID.ZUID.Email email, String openId) throws ResourceException {
		// The zaid comes from the email's parent and the zuid from the email itself. When no
		// OpenID exists at that permalink the result is false. The stored address is compared
		// ignoring case.
		String openIdApl = AccountsUtil.computeAutoPermaLink(openId);
		AccountsProto.Account.User.OpenId openIdObj = Accounts.getOpenIdURI(email.getParent().getZaid(), email.getZuid(), openIdApl).GET();
		return openIdObj != null && openIdObj.getEmailId().equalsIgnoreCase(email.getEmailId());
	}

	public static AccountsProto.Account.User getUserWithSubResource(String zaid, String zuid) throws ResourceException {
		// Asks the server to return the user together with these nine sub-resource tables in a
		// single GET.
		List<String> list = new ArrayList<String>(10);
		Collections.addAll(list,
				Accounts.RESOURCE.PASSWORD.table(),
				Accounts.RESOURCE.USERMOBILE.table(),
				Accounts.RESOURCE.PREFERENCE.table(),
				Accounts.RESOURCE.ADDRESS.table(),
				Accounts.RESOURCE.USEREMAIL.table(),
				Accounts.RESOURCE.SCREENNAME.table(),
				Accounts.RESOURCE.PROPERTIES.table(),
				Accounts.RESOURCE.USERAUTHORIZEDIP.table(),Accounts.RESOURCE.USERSYSTEMPROPERTIES.table()
				);
		AccountsProto.Account.User userToReturn = (AccountsProto.Account.User) Accounts.getUserURI(zaid, zuid).setSubResources(list).GET();
		return userToReturn;
	}

	public static void checkAndConfirmEmail(String zaid,String zuid,String openIDEmail) throws ResourceException {
		// Does nothing when any argument is null, when the email is not found, or when it is
		// already verified. Otherwise it sets only the verified flag, using the ids taken from the
		// fetched email's parent.
		if(zaid!=null && zuid!=null && openIDEmail!=null) {
			AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(zaid, zuid, openIDEmail).GET();
			if(ue!=null && !ue.getIsVerified()) {
				Accounts.getUserEmailURI(ue.getParent().getZaid(), ue.getParent().getZuid(), openIDEmail).PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
			}
		}
	}

	/**
	 * Downloads the image at photoLink and uploads it as the user's profile photo. The method
	 * never throws: every failure is logged and the call simply returns.
	 */
	public static void changeUserPhoto(String zaid, String zuid, String photoLink, int viewPermission) {
		if(!com.zoho.accounts.internal.util.Util.isValid(zaid) | !com.zoho.accounts.internal.util.Util.isValid(zuid) ||
				!com.zoho.accounts.internal.util.Util.isValid(photoLink)) {
			return;
		}

		try {
			byte[] photo = CSUtil.connectAndGetAsBytes(photoLink, true);
			if(photo == null) {
				// The doubled quote is needed because java.util.logging formats parameterised
				// messages with MessageFormat, where a single quote starts quoted text. The log
				// shows one apostrophe.
				LOGGER.log(Level.WARNING,"Photo couldn''t be uploaded for this user from OpenID. Invalid image format. ZUID = {0}; PHOTO LINK = {1}",new Object[]{zuid, photoLink});
				return;
			}
			PhotoUtil.Permission photoViewPermission = null;
			try {
				// A permission of -1 means the existing photo's permission is kept, or NONE when
				// the user has no photo. Any error while resolving the permission also falls back
				// to NONE.
				if(viewPermission != -1) {
					photoViewPermission = PhotoUtil.Permission.valueOf(viewPermission);
				}
				else {
					AccountsProto.Account.User.UserPhoto photoObj = Accounts.getUserPhotoURI(zaid, zuid).GET();
					photoViewPermission = photoObj != null ? PhotoUtil.Permission.valueOf(photoObj.getViewPermission()) : PhotoUtil.Permission.NONE;
				}
			}
			catch(Exception e ) {
				LOGGER.log(Level.WARNING,"Error while getting permission",e);
				photoViewPermission = PhotoUtil.Permission.NONE;
			}
			boolean currentPhoto = false;
			boolean isApi=true;
			// The upload is flagged as an API request, and false is passed as the current-photo
			// argument.
			PhotoUtil.PhotoRequestInfo photoRequestInfo= new PhotoUtil.PhotoRequestInfo(String.valueOf(zuid), PhotoUtil.Type.USER).setAPI(isApi);
			boolean isUploaded = CSPersistenceAPIImpl.uploadProfilePhoto(photoRequestInfo, photo, photoViewPermission, currentPhoto);
			if(!isUploaded) {
				LOGGER.log(Level.WARNING,"Photo couldn''t be uploaded for this user from OpenID. ZUID = {0}; PHOTO LINK = {1}",new Object[]{zuid, photoLink});
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"Photo couldn''t be uploaded for this user from OpenID. ZUID = {0}; PHOTO LINK = {1}",new Object[]{zuid, photoLink});
			LOGGER.log(Level.WARNING, "Exception Message", e);
		}
	}

	public static void changeUserPhoto(String zaid, String zuid, String photoLink) {
		// Passing -1 keeps the permission of the user's existing photo.
		changeUserPhoto(zaid, zuid, photoLink, -1);
	}

	/**
	 * The domain of the referrer; without one, of the service URL, else of the service's web URL,
	 * else of the accounts URL.
	 */
	public static String getReferrer(String referrer, String serviceName, String serviceUrl) {
		if(!com.zoho.accounts.internal.util.Util.isValid(referrer)) {
			if(serviceUrl != null && serviceUrl.startsWith("http")) { //No I18N
				referrer = serviceUrl;
			} else {
				com.adventnet.iam.Service service = serviceName != null ? Util.SERVICEAPI.getService(serviceName) : null;
				referrer = service != null ? service.getWebUrl() : Util.getIAMURL();
			}
		}
		return IAMUtil.getDomain(referrer);
	}

	/**
	 * Signs in a user whom the identity provider of domain has vouched for, through the session
	 * sign-in. When it answers with a redirect (to the service, or to the sign-in's next step) the
	 * redirect is sent and null returned. When the sign-in is refused, its status and the service
	 * URL are left on the request and the path of the page that tells it is returned, for the
	 * caller to forward to. params may be null.
	 */
	public static String authenticateAndGetLoginURL(HttpServletRequest request, javax.servlet.http.HttpServletResponse response, AccountsProto.Account.User user, String serviceName, String serviceUrl, String domain, com.zoho.accounts.internal.signin.SignInParams params, boolean checkFederatedPolicy) throws ResourceException, java.io.IOException {
		// Any service name and URL already in the given params are overwritten by the arguments.
		params = params != null ? params : new com.zoho.accounts.internal.signin.SignInParams(request);
		params.setServiceName(serviceName);
		params.setServiceUrl(serviceUrl);
		// The sign-in mode is the SignInPrimaryModes constant with the same name as the provider
		// found for domain.
		AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfDomain(domain);
		JSONObject json = com.zoho.accounts.internal.signin.SigninUtil.validateAndHandleSession(com.zoho.iam2.rest.ProtoToZliteUtil.toUser(user), params, request, new com.zoho.accounts.internal.IAMResponse(response),
				AccountsConstants.UserOperation.SIGNIN, AccountsConstants.SignInPrimaryModes.valueOf(idp.name()), checkFederatedPolicy, domain);
		// After a redirect the response is committed, so callers receiving null must not write to
		// it.
		if(json != null && json.has("redirect_uri")) {
			response.sendRedirect(json.getString("redirect_uri"));
			return null;
		}
		// The status is read from the JSON as a StatusCode object. GENERAL_ERROR is used when
		// there is no JSON or no "status_code". The code is both stored on the request and
		// appended to the error page path.
		IAMStatusCode.StatusCode code = json != null && json.has("status_code") ? (IAMStatusCode.StatusCode) json.get("status_code") : IAMStatusCode.StatusCode.GENERAL_ERROR;
		request.setAttribute("statuscode", code);
		request.setAttribute("serviceurl", serviceUrl);
		return IAMUtil.appendParam("/v2/ui/unauth/ui-error.jsp", "statuscode", code.getCode()); //No I18N
	}

	/**
	 * Assigns the user to the org newZaid with the role, then gives the user with its
	 * sub-resources; null when the assignment fails.
	 */
	public static AccountsProto.Account.User migrateUserToOrg(String newZaid, String zuid, int userRole) throws IAMException, ResourceException {
		// The sub-resources are read through the new org, so the returned user reflects the
		// assignment.
		if(Util.USERAPI.assignUserToOrg(IAMUtil.getLong(zuid), IAMUtil.getLong(newZaid), userRole, false)) {
			return getUserWithSubResource(newZaid, zuid);
		}
		return null;
	}

	public static boolean isMailLinkedWithIdp(String zaid,String zuid,String emailId,int idp) throws ResourceException {
		// Queries the user's OpenIDs for a record with both this provider code and this email. Any
		// non-null result counts as linked.
		if((RestProtoUtil.GET(Accounts.getOpenIdURI(zaid,zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP,idp).and(new Criteria(Accounts.RESOURCE.OPENID.EMAIL_ID, emailId))).build())) !=null ) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null when the state is valid and OIDC_INVALID_STATE otherwise. The "secret" in the
	 * state must be valid and must equal the stored "zaccounts.secret" exactly, including case.
	 */
	public static IAMStatusCode.StatusCode validateStateParam(JSONObject oidcDetails,JSONObject state) {
		if(state==null || oidcDetails==null) {
			return IAMStatusCode.StatusCode.OIDC_INVALID_STATE;
		}
		String stateFromParam = state.optString("secret");
		if(!IAMUtil.isValid(stateFromParam) || !stateFromParam.equals(oidcDetails.optString("zaccounts.secret"))) {
			return IAMStatusCode.StatusCode.OIDC_INVALID_STATE;
		}
		return null;
	}

	public static HashMap<String, String> getUserResponseAsMap(JSONObject userDetailsJSON) {
		HashMap<String,String> userDataMap = new HashMap<String,String>();
		// Each value is stored through optString, so numbers and other non-string values become
		// their string form. For example, {"uid":123} gives "uid" mapped to "123".
		for(Iterator<String> it= userDetailsJSON.keys(); it.hasNext();){
			String key = it.next();
			userDataMap.put(key, userDetailsJSON.optString(key));
		}
		return userDataMap;
	}

	public static User handleOpenIdMigration(Map<String, String> userDataMap, AccountsConstants.IdentityProvider idp) throws Exception {
		String email = userDataMap.get("email");
		// The email is looked up across all users, so this finds whichever account holds it.
		AgentResourceProto.ZAID.ZUID.Email emailObject = getEmail(email);
		if(emailObject != null) {
			// Finds the OpenID record on that user for this provider that is tied to this email.
			// The method returns null when either the email or such a record is missing.
			AccountsProto.Account.User.OpenId sysopenID = Accounts.getOpenIdURI(emailObject.getParent().getZaid(), emailObject.getParent().getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP,idp.dbValue()).and(new Criteria(Accounts.RESOURCE.OPENID.EMAIL_ID, email) )).build().GET();
			if(sysopenID != null) {
				// The OpenID under the provider's current "uid" is added first, keeping the old
				// record's provider code. The old record is then deleted at its stored permalink,
				// and the owning user is returned.
				addOpenId(emailObject.getParent().getZaid(), emailObject.getParent().getZuid(), email, userDataMap.get("uid"), sysopenID.getIdp());
				RestProtoUtil.DELETE(Accounts.getOpenIdURI(emailObject.getParent().getZaid(), emailObject.getParent().getZuid(), sysopenID.getOpenIdApl()));
				return Util.USERAPI.getUserFromZUID(sysopenID.getParent().getZuid());
			}
		}
		return null;
	}

}
