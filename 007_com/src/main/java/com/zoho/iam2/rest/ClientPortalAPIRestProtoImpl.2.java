package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.MTSPortalImplementation;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSData;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.resource.ResourceException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi
{
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

	public boolean verifySecondaryEmail(int orgType, String orgId,String encEmail, String otp)
			throws IAMException {

		try
		{
			Map<String,Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, orgId);
			AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
			User currentUser = IAMUtil.getCurrentUser();
			if(!IAMUtil.isValid(currentUser))
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			// The portal account must be the current user's own account.
			if(!account.getZaid().equals(currentUser.getZaid()))
			{
				throw new IAMException(IAMException.IAMErrorCode.JR105);
			}
			JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(currentUser);
			// Having no pending email setup returns false rather than an error.
			if(!tempTokenDetail.has("email_setup_api"))
			{
				return false;
			}
			JSONObject emailJson = tempTokenDetail.optJSONObject("email_setup_api").optJSONObject(encEmail);
			if(!IAMUtil.isValid(emailJson))
			{
				throw new IAMException(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage());
			}
			// Util.getTempTokenValidity() is multiplied by 1000, so it is read as seconds against
			// an age in milliseconds. For example, a validity of 900 allows 900000 ms, which is
			// fifteen minutes after created_time. A missing created_time reads as 0, so the age
			// becomes the full epoch time and the entry counts as expired.
			if((System.currentTimeMillis() - emailJson.optLong("created_time")) > (Util.getTempTokenValidity()*1000))
			{
				throw new IAMException(IAMException.IAMErrorCode.U135);
			}
			// A wrong code returns false instead of throwing. A null otp fails here with an
			// exception that the generic catch below turns into false.
			if(!otp.equals(emailJson.optString("code")))
			{
				return false;
			}
			// The key under email_setup_api is the encrypted address itself, so that same string,
			// decrypted, becomes the stored email id.
			String decryptedEmail = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encEmail, false);
			// The email is stored as secondary and already verified, because the code check above
			// is its verification.
			RestProtoUtil.POST(Accounts.getUserEmailURI(currentUser.getZaid(), currentUser.getZuid()), AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(decryptedEmail).setIsPrimary(false).setIsVerified(true).build());

		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception occured while adding secondaryemail",e);
			throw e;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while adding secondaryemail",e);
			return false;
		}
		return true;
	}
	
	public boolean upatePrimaryEmail(String zaid,String zuid, String emailId) throws IAMException
	{
		// The client-account check and every lookup below use the zaid returned by
		// ClientPortalUtil.getPortalZaid, not the value passed in.
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		AccountsProto.Account.User.UserEmail extemail = (AccountsProto.Account.User.UserEmail)RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, zuid, emailId));
		if(extemail==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		// Only a verified, non-primary email is promoted. An email that is already primary, or
		// still unverified, returns false without a write.
		if((true!=extemail.getIsPrimary()) && extemail.getIsVerified())
		{
			Accounts.UserEmailURI iuri = Accounts.getUserEmailURI(zaid, zuid, emailId);
			AccountsProto.Account.User.UserEmail email = AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build();
			iuri.addAttribute("X_FWD_IAM2_API", "true");
			RestProtoUtil.PUT(iuri, email);
			return true;
		}
		return false;
	}
	
	
	@Override
	public String addUser(String zaid, String emailId, String password, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean sendEmail) throws IAMException
	{
		return addUser(zaid, emailId, null, password, firstName, lastName, displayName, country, language, timezone, ipAddress, referrer, userAgent, sendEmail);
	}
	
	
	public String addUser(String zaid, String emailId, String screenName, String password, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean sendEmail) throws IAMException
	{
		
		return ClientPortalUtil.addUser(zaid, emailId, screenName, password, firstName, lastName, displayName, country, language, timezone, ipAddress, referrer, userAgent, sendEmail, 0, false);
		
	}	
	
	public boolean addUser(String zaid, String firstName, String lastName, String phoneNumber, String countryCode, String language,String message) throws IAMException
	{
		String portalId = RestProtoUtil.getZAIDFromZAAID(zaid);
		String zaaid = null;
		// If zaid resolves to a portal id, the given value is kept as zaaid and the portal id
		// replaces zaid, so the limit check sees both. Otherwise zaaid stays null.
		if(Util.isValid(portalId))
		{
			zaaid = zaid;
			zaid = portalId;
		}
		
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		try
		{
			boolean isUserAddAllowed = ClientPortalUtil.isUserAllowedForMaxUsers(zaid, zaaid);
			if(!isUserAddAllowed)
			{
				// When the limit is reached, enable.max.user.check decides what happens. Its
				// default is "true", which refuses the add. When it is set to anything else, only
				// a warning is logged and the user is still created.
				if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.max.user.check","true")))
				{
					throw new OAuthException(OAuthException.OAuthErrorCode.user_limit_reached);
				}
				else
				{
					LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}",zaid);
				}
			}
		}
		catch (OAuthException e) {
			// The limit error is turned into false here and is not passed on.
			LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}",zaid);
			return false;
		}
		
		
		// This is built from the number as given, before the non-digits are stripped below. It is
		// the key for the duplicate check.
		String iamMobileFormat = UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(countryCode), phoneNumber);
		AccountsProto.Account.User.MobileScreenName scr = (AccountsProto.Account.User.MobileScreenName)RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@", iamMobileFormat));
		Map<String, Object> rootMap = new HashMap<String, Object>();
		JSONObject dataJson = new JSONObject();
		// A number that is already taken throws before any user is created.
		if(scr!=null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U118);
		}
		
		
		
		String password = null;
		try{
			AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
			if(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber))
			{
				return false;
			}
			// Only digits and dots are kept. For example, "(555) 010-2000" becomes "5550102000".
			phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
			if(!PhoneUtil.isValidNumber(phoneNumber, countryCode.toUpperCase()))
			{
				throw new IAMException(IAMException.IAMErrorCode.U103,"Invalid Mobile Number");
			}
			if(Util.isValid(firstName)){
				userBuilder.setFirstName(firstName);
			}
			if(Util.isValid(lastName)){
				userBuilder.setLastName(lastName);
			}
			userBuilder.addUserMobile(AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(countryCode).setMobile(phoneNumber).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsVerified(false).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setIsPrimary(true));
			userBuilder.addMobileScreenName(AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamMobileFormat).setUserMobileStatus(0));
			// The one-time password is set when the user is created, and the SMS below is the only
			// place it is sent.
			password = MailUtil.Generator.VerificationCode.generate();
			RestProtoUtil.POST(Accounts.getUserURI(zaid), userBuilder.setPassword(AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true)).build()).getResourceInstance();
			// Without a message the user already exists but no SMS goes out, so false here does
			// not mean nothing was created.
			if(!Util.isValid(message)){
				return false;
			}
			dataJson.put("ONE_TIME_PASSWORD",password);
			rootMap.put("ztpl",dataJson);
			message = TemplateLoader.loadString("plaintext",message,language,rootMap);
			sendSMS(zaid, phoneNumber, countryCode, language, message);
			return true;
		}
		catch(ResourceException ex){
			// A ResourceException goes to Util.throwIAMException. Every other exception is logged
			// and ends as false.
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}
	
	public boolean reinviteUser(String zaid, String zuid, String phoneNumber, String countryCode, String language,String message) throws IAMException
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String password = null;
		Map<String, Object> rootMap = new HashMap<String, Object>();
		JSONObject dataJson = new JSONObject();
		try{
			Accounts.UserURI useruri = Accounts.getUserURI(zaid, zuid);
			AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(useruri);
			if(user==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			AccountsProto.Account.User.MobileScreenName scr = (AccountsProto.Account.User.MobileScreenName)RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, zuid, UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(countryCode), phoneNumber)));
			if(scr == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.PH105);
			}
			password = MailUtil.Generator.VerificationCode.generate();
			dataJson.put("ONE_TIME_PASSWORD",password);
			rootMap.put("ztpl",dataJson);
			// The template is rendered before the PUT, so a template failure leaves the old
			// password in place. A failed PUT sends no SMS.
			message = TemplateLoader.loadString("plaintext",message,language,rootMap);
			RestProtoUtil.PUT(Accounts.getPasswordURI(zaid, zuid), AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true).build());
			sendSMS(zaid, phoneNumber, countryCode, language, message);
			return true;
		}	
		catch(Exception e){
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}
	
	public static void setOTPAndsendSMS(AccountsProto.Account.User.MobileScreenName mobileScreenName) throws Exception
	{
		String password = MailUtil.Generator.VerificationCode.generate();
		String message = "Hi the one time password to login is "+password;
		Accounts.UserURI useruri = Accounts.getUserURI(mobileScreenName.getParent().getZaid(), mobileScreenName.getParent().getZuid());
		AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(useruri);
		RestProtoUtil.PUT(Accounts.getPasswordURI(mobileScreenName.getParent().getZaid(), mobileScreenName.getParent().getZuid()), AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true).build()).getResourceInstance();
		// The country code is derived from the dialing code in the stored screen name. The
		// language is passed as code_variant, which sendSMSViaMTS splits apart.
		String countryCode = SMSUtil.getCountryCode(new UserPhone(mobileScreenName.getMobileScreenName()).getDialingCode());
		sendSMS(mobileScreenName.getParent().getZaid(),mobileScreenName.getMobileScreenName(),countryCode,user.getLanguageCode()+"_"+user.getLanguageVariant(),message);
	}
	
	
	public static String sendSMS(String zaid, String phoneNo, String countryCode, String language, String message) throws Exception
	{
		String response = null;
		// MTS configuration is checked before telesign. With neither configured, nothing is sent.
		// The MTS branch's result is dropped, so it also returns null.
		if(Util.isValid(Accounts.getAccountConfigurationURI(zaid, "mts.appID").GET()))
		{
			 sendSMSViaMTS(zaid, phoneNo, countryCode, language, message);
		}
		else if(Util.isValid(Accounts.getAccountConfigurationURI(zaid, "telesign.id").GET()))
		{
			SendSMS sms = new SendSMS(zaid);
			PhoneNumberUtil putil = PhoneNumberUtil.getInstance();
			Phonenumber.PhoneNumber pn = putil.parse(phoneNo,countryCode);
			// The number is formatted as the country calling code followed by the national number,
			// with no plus sign. For example, "5550102000" parsed with "US" gives "15550102000".
			StringBuilder param = new StringBuilder("phone_number=").append(String.valueOf(pn.getCountryCode())+String.valueOf(pn.getNationalNumber()));
			param.append("&language=").append(language);
			if(Util.isValid(message)){
				// URLEncoder.encode(String) uses the platform default charset.
				param.append("&template=").append(URLEncoder.encode(message));
			}
			response = sms.connectAndGet(param.toString());
			// The response is parsed and re-serialised, so a response that is not JSON throws
			// instead of being returned.
			JSONObject jsonResponse = new JSONObject(response);
			return jsonResponse.toString();
		}
		return null;
	}
	
	public static String sendSMSViaMTS(String zaid, String phoneNo, String countryCode, String language, String message) throws IAMException
	{
		try
		{
			MTSPortalImplementation mts = new MTSPortalImplementation(zaid);
			String langCode = null;
			String langVariant = null;
			if(IAMUtil.isValid(language)) {
				// The class splits on '_', '|' or '-'. "en_US" gives "en" and "US", and "en"
				// leaves the variant null. Three or more parts also leave the variant null.
				String[] languageDetails = language.split("[_|-]");
				langCode = languageDetails[0];
				langVariant = languageDetails.length == 2 ? languageDetails[1] : null;
			}
			AuditResourceProto.ZAIDSMSAuditTemplate.newBuilder().setZaid(zaid).setMobileNo(phoneNo).setLanguageCode(langCode);
			SMSData smsData = new SMSData(null, langVariant, null, message,null,AccountsInternalConst.MobileSMSUseCase.signup, countryCode, null, -1, AccountsInternalConst.MobileSMSUseCase.signup.getIntValue(), SMSUtil.getTermsVersion(null),phoneNo,langCode);
			return mts.sendSMS(smsData);
		}
		catch(Exception e)
		{
		  // A failed send is logged and returns null, the same result as no send.
		  LOGGER.log(Level.WARNING, null, e);
		}
		return null;
	}
	
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String redirectURL, String[] scopes) throws IAMException
	{
		// A single redirectURL is wrapped in an array, and a null one stays null. These overloads
		// fill homePageUrl and jsDomains with null and set both flags to false.
		return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURL != null ? new String[]{redirectURL} : null, scopes, null, AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER.getType(), false, false);
	}
	
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String[] redirectURLs, String[] scopes, int type) throws IAMException
	{
		return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURLs, scopes, null, type, false, false);
	}
	
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String[] redirectURLs, String[] scopes, String[] jsDomains, int type) throws IAMException
	{
		return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURLs, scopes, jsDomains, type, false, false);
	}
	
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type) throws IAMException
	{
		return addNewOAuthClient(zaid, adminZuid, clientName, domain, homePageUrl, redirectURLs, scopes, jsDomains, type, false, false);
	}
	
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type, boolean enbaleJWTInitialHandShake) throws IAMException
	{
		return addNewOAuthClient(zaid, adminZuid, clientName, domain, homePageUrl, redirectURLs, scopes, jsDomains, type, enbaleJWTInitialHandShake, false);
	}

}
