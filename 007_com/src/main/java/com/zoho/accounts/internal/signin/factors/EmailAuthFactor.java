/*
 * Implements an email one-time-code factor used for sign-in, suspicious-sign-in MFA,
 * re-authentication, account recovery and adding or confirming an email address. Generate methods
 * check the address, then create or reuse a code that is stored encrypted in a temp-token JSON
 * under the encrypted email, and mail it. Verify methods read the same key, compare it with the
 * "code" from the resource object, and mark the address verified. Recovery instead keeps its code
 * in the thread-local "ar_data" map, keyed by the request attribute "e_email". The email,
 * encryptedEmail, isConfirmed and isPrimary fields carry state between these calls.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.recovery.factors.RecoveryFactor;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.TempAuthToken;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.EmailValidator;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.MailUtil.Generator;
import com.zoho.accounts.mail.SendMail.MailType;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class EmailAuthFactor extends AuthFactor
{
	private static final Logger LOGGER = Logger.getLogger(EmailAuthFactor.class.getName());
	private String email=null;
	/**
	 * Defaults to true and only validateMail changes it, so the recovery verify path depends on
	 * validateMail running before it reads this flag.
	 */
	private boolean isConfirmed= true;
	/**
	 * Read only by verify: REAUTH selects the existence-only check, and any other value, including
	 * null, uses validateEmail.
	 */
	private UserOperation authType = null;
	/**
	 * The key under which the code sits in the temp-token JSON. When it is set,
	 * sendUserVerificationCode reuses it instead of encrypting email, and verify uses it to look
	 * the code up, so verify paths need a factor built with it.
	 */
	private String encryptedEmail = null; 
	/**
	 * Set only by verifyForEmailConfiguration and exposed through emailAsPrimary.
	 */
	private boolean isPrimary = false;
	public EmailAuthFactor() 
	{
		super();
	}
	/**
	 * Passes a null resource object, so a factor built this way carries no submitted code or
	 * email_id.
	 */
	public EmailAuthFactor(String emailid,User user,HttpServletRequest request)
	{
		this(null,user,request,emailid);
	}
	
	@Override
	public AuthFactor[] getAuthFactors(AuthModesManager modesdata) throws IAMException 
	{
		String email = IAMUtil.isValidEmailId(modesdata.getLoginId())?modesdata.getLoginId():modesdata.getUser().getContactEmail();
		if(email != null)
		{
			List<UserEmail> emails = modesdata.getUser().getConfirmedEmailIds();
			if(emails.size() > 0) 
			{
				for (UserEmail userEmail : emails) 
				{
					if(email.equalsIgnoreCase(userEmail.getEmailId())) 
					{
						return new EmailAuthFactor[] {new EmailAuthFactor(email,modesdata.getUser(),modesdata.getRequest())};
					}
				}
			}
		}
			return null;
	}
	public EmailAuthFactor(ResourceObject object,User user,HttpServletRequest request,String email) 
	{
		super(object,user,request);
		this.email = email;
	}
	public EmailAuthFactor(ResourceObject object,User user,HttpServletRequest request,String email,UserOperation type) 
	{
		this(object,user,request,email);
		authType = type;
	}
	public EmailAuthFactor(ResourceObject object,User user,HttpServletRequest request,String email,UserOperation type,String encryptedEmail) 
	{
		this(object,user,request,email,type);
		this.encryptedEmail = encryptedEmail;
	}
	/**
	 * With formatMail, emits the morphed address and its isPrimary flag; otherwise emits the raw
	 * address. Both forms add e_email, the encrypted address. Any exception is logged and the
	 * partly filled JSON is still returned.
	 */
	public JSONObject toJson(boolean formatMail) 
	{
		JSONObject data = new JSONObject();
		try 
		{
			if(formatMail)
			{
				String formattedEmail = SigninUtil.getMorphedEmail(email);
				data.put("email", formattedEmail);
				// If email is not among the user's addresses, getEmail returns null and this
				// throws. The catch then leaves data without isPrimary and e_email.
				data.put("isPrimary", getUser().getEmail(email).isPrimary());
				
			}
			else
			{
				data.put("email", email);
			}
			data.put("e_email",CryptoUtil.EAREncrypt("accounts.ear.secret.label", email,false));
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE,"Exception while converting email to json",email);
		}
		return data;
	}
	
	/**
	 * Unlike validateEmail, this accepts an unconfirmed address and records its state in
	 * isConfirmed so recovery can mark it verified later.
	 */
	StatusCode validateMail()
	{
		UserEmail userEmail=getUser().getEmail(email);
		if(userEmail!=null)
		{
			isConfirmed=userEmail.isConfirmed();
		}
		else
		{
			return StatusCode.EMAIL_ADDRESS_NOT_EXISTS;
		}
		return null;
	}
	
	/**
	 * Re-authentication needs only that the address belongs to the user; its confirmed state is
	 * ignored.
	 */
	StatusCode validateReauthEmail() throws IAMException
	{
		UserEmail userEmail=getUser().getEmail(email);
		if(userEmail!=null)
		{
			return null;
		}
		else
		{
			return StatusCode.EMAIL_ADDRESS_NOT_EXISTS;
		}
	}
	
	StatusCode validateEmail() throws IAMException
	{
		UserEmail userEmail=getUser().getEmail(email);
		if(userEmail!=null)
		{
			// An unconfirmed address passes only when the data handler allows unconfirmed sign-in
			// modes; otherwise the result is EMAIL_NOT_CONFIRMED.
			return userEmail.isConfirmed()?null:DataHandler.getInstance().isUnconfirmedSigninModeAllowed() ? null  : StatusCode.EMAIL_NOT_CONFIRMED;
		}
		else
		{
			return StatusCode.EMAIL_ADDRESS_NOT_EXISTS;
		}
	}
	
	@Override
	public MFAPreference getMFASigninMode() 
	{
		return MFAPreference.EMAIL;
	}
	
	/**
	 * Returns null, rather than a status, when validateMail rejects the address, and an empty JSON
	 * once the mail has been sent.
	 */
	@Override
	public JSONObject generateForRecoveryAuthentication(AuthType type) throws IAMException 
	{
		try
		{
			StatusCode code = validateMail();
			if(code != null)
			{
				return null;
			}
		
			User user = getUser();
			String verCode = null, mdigest = null, digestUriInstance = null;
			boolean darkmode = DataHandler.getInstance().getModeDetails(getRequest());
			String servicename =DataHandler.getInstance().getServiceName(getRequest());
			HashMap<String, String> arData = (HashMap<String, String>)ThreadLocalObjects.getThreadLocal("ar_data");
			// The digest URI is stored beside the code under the same key with ".digest" appended,
			// for example "X" and "X.digest". A missing e_email attribute makes the StringBuilder
			// throw, and that ends up wrapped as Z101.
			String hashedEmail = (String)getRequest().getAttribute("e_email"),hashedDigest = new StringBuilder(hashedEmail).append(".digest").toString();
			RecoveryFactor factor = RecoveryFactor.getInstance();
			
			// Both entries are reused only when both are present, so a resend mails the same code
			// and link. Otherwise a fresh code and digest replace them.
			if(arData.containsKey(hashedEmail) && arData.containsKey(hashedDigest)) 
			{
				mdigest = arData.get(hashedEmail);
				verCode = CryptoUtil.EARDecrypt("accounts.ear.secret.label", mdigest,false);
				digestUriInstance = arData.get(hashedDigest);
			}
			else
			{
				verCode = Generator.VerificationCode.generate();
				mdigest = CryptoUtil.EAREncrypt("accounts.ear.secret.label", verCode, false);
				digestUriInstance = RecoveryUtil.getRecoveryDigestUri(user,email,servicename,getRequest().getParameter("serviceurl"),factor.getDigestType(false),new JSONObject());
				arData.put(hashedEmail,mdigest);
				arData.put(hashedDigest,digestUriInstance);
			}
			// The mailed link is server URL + recovery URI + ?digest=…&darkmode=…&servicename=…,
			// built from the same digest stored in ar_data.
			StringBuilder mailDigestUrl = new StringBuilder(Util.getServerUrl(getRequest())).append(factor.getRecoveryURI()).append("?digest=").append(digestUriInstance).append("&darkmode=").append(darkmode).append("&servicename=").append(servicename);
			JSONObject json = new JSONObject();
			json.put("URL", mailDigestUrl.toString());
			json.put("DIGEST", digestUriInstance);
			MailUtil.sendAccountRecoveryMail(factor.getMailType(false),user,email,verCode,json,factor.getRecoveryType());
			if((boolean)AccountsConfiguration.getConfigurationTyped("debug.account.recovery",false))
			{
				LOGGER.log(Level.INFO,"Account recovery primary factor useremail sent",email);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception While Generating Recovery Authentication",e);
			if(e instanceof IAMException)
			{
				throw (IAMException)e;
			}
			// IAMExceptions pass through unchanged; any other failure is wrapped as Z101 after
			// logging.
			throw new IAMException(IAMErrorCode.Z101,e);
		}
		return new JSONObject();
	}
	
	/**
	 * Compares the submitted code with the one that generateForRecoveryAuthentication stored in
	 * ar_data under the e_email attribute. It returns null on a match and a status code otherwise.
	 */
	@Override
	public StatusCode verifyRecoveryAuthentication( AuthType authType) throws IAMException 
	{
		try
		{
			String vcode = String.valueOf((Object) getResourceObject().get("code"));
			if(!IAMUtil.isValid(vcode))
			{
				return StatusCode.INVALID_VERIFICATION_CODE;
			}			
			StatusCode code = validateMail();
			if(code != null)
			{
				return code;
			}			
			HashMap<String, String> data =(HashMap<String, String>)ThreadLocalObjects.getThreadLocal("ar_data");
			String hashedEmail = (String)getRequest().getAttribute("e_email"),mdigest = data.containsKey(hashedEmail) ? data.get(hashedEmail) : null;
			// If no code was generated for this e_email in the map, the request is refused with
			// U136 instead of being treated as a wrong code.
			if(mdigest == null)
			{
				throw new IAMException(IAMErrorCode.U136);
			}
			String vercode =CryptoUtil.EARDecrypt( "accounts.ear.secret.label", mdigest,false);
			if(vercode.equals(vcode))
			{
				// isConfirmed was set by the validateMail call above, so only an address that was
				// unconfirmed gets the verified PUT.
				if(!isConfirmed)
				{
					RestProtoUtil.PUT(Accounts.getUserEmailURI(getUser().getZaid(), getUser().getZuid(), email), AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());

				}
				if((boolean)AccountsConfiguration.getConfigurationTyped("debug.account.recovery",false))
				{
					LOGGER.log(Level.INFO,"Account recovery primary factor useremail verify",email);
				}
				return null;
			}		
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while verifying Email OTP ", e);
			if(e instanceof IAMException)
			{
				throw (IAMException)e;
			}
			throw new IAMException(IAMErrorCode.Z101,e);
		}
		return StatusCode.INVALID_VERIFICATION_CODE;
	}
	@Override
	public AccountsConstants.RecoveryAuditData getRecoveryMode() 
	{
		return AccountsConstants.RecoveryAuditData.EMAIL;
	}
	@Override
	public SignInPrimaryModes getPrimarySigninMode() 
	{
		return SignInPrimaryModes.EMAIL_OTP;
	}
	
	/**
	 * Re-login mails need only the existence check, while every other mail type uses
	 * validateEmail. A failed check returns null without sending anything.
	 */
	private JSONObject generate(MailType mailType,MemCacheKey memCacheKey) throws IAMException 
	{
		StatusCode code = mailType == MailType.RELOGIN_USING_EMAIL_OTP ? validateReauthEmail():validateEmail();
		if(code!=null)
		{
			return null;
		}
			try
			{
				sendUserVerificationCode(memCacheKey,email,mailType);	
			}
			catch (Exception e) 
			{
				if(e instanceof IAMException)
				{
					throw (IAMException)e;
				}
				throw new IAMException(IAMErrorCode.Z101,e);
			}
		return new JSONObject();
	}
	
	@Override
	public JSONObject generateForPrimaryAuthentication() throws IAMException 
	{
		// The key combines the user id with the request's digest parameter, so
		// verifyPrimaryAuthentication must see the same digest to find the code.
		return generate(MailType.SIGNIN_USING_EMAIL_OTP,MemCacheConstants.getMailOTPVerifyKey(getUser().getZuid(),getRequest().getParameter("digest")));
	}
	
	@Override
	public JSONObject generateForSecondaryAuthentication() throws IAMException 
	{
		// Email MFA is allowed only for sign-ins flagged as suspicious; otherwise this fails with
		// MFA101 before any mail is sent.
		if(!isSuspiciousSigniIn())
		{
			throw new IAMException(IAMErrorCode.MFA101);
		}
		return generate(MailType.VERIFICATION_USING_EMAIL_OTP,MemCacheConstants.getMailOTPVerifyKey(getUser().getZuid(),getMFATempSessionIdToConstructOTPKey()));
	}
	
	@Override
	public JSONObject generateForReAuthentication() throws IAMException 
	{
		// The key uses the SHA-512 hex of the current API ticket, which ties the code to the
		// ticket that verifyReAuthentication will hash again.
		return generate(MailType.RELOGIN_USING_EMAIL_OTP,MemCacheConstants.getMailOTPVerifyKey(getUser().getZuid(),com.adventnet.iam.CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth())));
	}
	public JSONObject generateForPrimaryModeConfiguration() throws Exception   
	{
		// The address comes from the resource object's email_id inside
		// generateForEmailConfiguration, and the key is the user's temp-token key.
		return generateForEmailConfiguration(MailType.OTP_VERIFICATION,AuthFactorUtil.getRedisTempTokenKey(getUser()));	
	}
	
	public StatusCode resendForPrimaryModeConfiguration() throws Exception
	{
		// Recovers the address from encryptedEmail, so the factor must have been built with it.
		// Because encryptedEmail is set, sendUserVerificationCode finds the existing entry and
		// resends the same code without repeating validateUser.
		email = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedEmail, false);
		sendUserVerificationCode(AuthFactorUtil.getRedisTempTokenKey(getUser()),email,MailType.OTP_VERIFICATION);
		return StatusCode.EMAIL_SENT_SUCCESS;
	}
	
	private StatusCode verify(MemCacheKey memCacheKey) throws IAMException 
	{
		// authType picks between the existence-only check and validateEmail, in the same way that
		// mail type does in generate.
		StatusCode code = authType == UserOperation.REAUTH ? validateReauthEmail() : validateEmail();
		if(code != null)
		{
			return code;
		}
		try 
		{
			// The field encryptedEmail is used as the lookup key, so it must equal the value
			// returned when the code was sent.
			if(verifyUserVerificationCode(memCacheKey,encryptedEmail)!= null)
			{
				if(!getUser().getEmail(email).isConfirmed())
				{
					RestProtoUtil.PUT(Accounts.getUserEmailURI(getUser().getZaid(), getUser().getZuid(), email), AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());

				}
				// On success the code's cache entry is deleted, so the same code cannot be
				// accepted a second time through this path.
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), memCacheKey);
				return null;
			}
		}
		catch (Exception e) 
		{
			if(e instanceof IAMException)
			{
				throw (IAMException)e;
			}
			throw new IAMException(IAMErrorCode.Z101,e);
		}
		return StatusCode.INVALID_VERIFICATION_CODE;
	}
	
	@Override
	public StatusCode verifyPrimaryAuthentication() throws IAMException 
	{
		return verify(MemCacheConstants.getMailOTPVerifyKey(getUser().getZuid(),getRequest().getParameter("digest")));
	}
	
	@Override
	public StatusCode verifyReAuthentication() throws IAMException 
	{
		return verify(MemCacheConstants.getMailOTPVerifyKey(getUser().getZuid(),com.adventnet.iam.CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth())));
	}
	
	@Override
	public StatusCode verifySecondaryAuthentication() throws IAMException
	{
		if(!isSuspiciousSigniIn())
		{
			throw new IAMException(IAMErrorCode.MFA101);
		}
		return verify(MemCacheConstants.getMailOTPVerifyKey(getUser().getZuid(),getMFATempSessionIdToConstructOTPKey()));
	}
	
	public StatusCode verifyForPrimaryModeConfiguration() throws Exception
	{
		return verifyForEmailConfiguration(encryptedEmail,AuthFactorUtil.getRedisTempTokenKey(getUser()));
	}
	
	/**
	 * Overwrites email with the requested email_id before validating and sending. The returned
	 * encrypted_data is the key the client must send back for verifyForEmailConfiguration.
	 */
	public JSONObject generateForEmailConfiguration(MailType mailType,MemCacheKey memCacheKey) throws Exception
	{
		email = (String) getResourceObject().get("email_id");
		validateUser(getUser(), email);
		String encryptedEmail = sendUserVerificationCode(memCacheKey,email, mailType);
		return new JSONObject().put("encrypted_data",encryptedEmail);
	}
	
	public StatusCode verifyForEmailConfiguration(String encryptedEmail,MemCacheKey memCacheKey) throws Exception
	{
		User user = getUser();
		JSONObject emailJson = verifyUserVerificationCode(memCacheKey, encryptedEmail);
		if(emailJson!= null)
		{
			// The matched JSON carries the decrypted address under "email". Removing it recovers
			// the address and leaves only the code entries for deleteKeyInRedisTempToken.
			email = (String) emailJson.remove("email"); // take back the decrypted email added during verification
			validateUser(user, email);
			UserEmail userEmail = user.getEmail(email);
			// The assignment inside the condition records an existing primary flag. Only addresses
			// that are new or not yet primary go on to the rule below.
			if(userEmail == null || !(isPrimary = userEmail.isPrimary()))
			{
				boolean isAuthenticated =  IAMUtil.isValid(IAMUtil.getCurrentTicket()); 
				// A signed-in user gets a primary address only when no verified primary exists,
				// while an unauthenticated caller, as during signup, always does. For example, a
				// signed-in user with a verified primary who adds a second address gets isPrimary
				// false.
				isPrimary = isAuthenticated ?  user.getVerifiedPrimaryEmail() == null : true;  // Make as primary email while signup when null
			}
			AccountsProto.Account.User.UserEmail.Builder userEmailProto = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).setIsVerified(true).setIsPrimary(isPrimary);
			// Writes the address as verified with the chosen primary flag, then clears the cached
			// user so later reads see the new record.
			RestProtoUtil.POSTonPUT(Accounts.getUserEmailURI(user.getZaid(), user.getZuid(), email),userEmailProto.build());
			Util.clearCurrentUserCache(user);
			AuthFactorUtil.deleteKeyInRedisTempToken(memCacheKey, emailJson, encryptedEmail);
			return StatusCode.EMAIL_VERIFIED_SUCCESS;
		}
		return StatusCode.INVALID_VERIFICATION_CODE;
	}

	/**
	 * The user's primary email id while it is not yet confirmed; null when the user has no
	 * primary email id or it is confirmed.
	 */
	public static String getUnVerifiedPrimaryEmail(User user) {
		// The first entry in getEmails order that passes all three checks is returned.
		for (UserEmail ue : user.getEmails()) {
			if (ue.isEmailId() && ue.isPrimary() && !ue.isConfirmed()) {
				return ue.getEmailId();
			}
		}
		return null;
	}

	/**
	 * Rejects an address that is already confirmed, or one in a blocked domain unless both mailbox
	 * checks on the existing entry pass. A new address goes through EmailValidator registration
	 * checks for the current zaid and server type.
	 */
	public static void validateUser(User user,String emailId) throws Exception
	{
		UserEmail userEmail = user.getEmail(emailId);
		if(userEmail != null)
		{
			if(userEmail.isConfirmed() && userEmail.isEmailId())
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ACCOUNT_ALREADY_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.ACCOUNT_ALREADY_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.EMAIL.ALREADYCONFIRM.TITLE"));
			}
			else if(IAMUtil.isEmailHavingBlockedEmailDomain(emailId) && !(userEmail.isZohoEmail() && Util.isMailBoxExistsForZohoEmail(emailId)))
			{
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.ZOHO_EMAIL_ID_CANT_ADD.getCode()).setCustomErrorMessage(StatusCode.ZOHO_EMAIL_ID_CANT_ADD.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNUP.ERROR.ZOHO.BLOCKED.EMAIL.DOMAIN",IAMUtil.getDomainFromEmail(emailId)));
			}
		}
		else
		{
			new EmailValidator(emailId,ClientPortalUtil.getCurrentZAID(),ClientPortalUtil.isClientServer()).validateEmailRegistration();
		}
		// Applies to org users whose address is new or not primary. The same primary rule as in
		// verifyForEmailConfiguration decides whether the change-primary or add-secondary org
		// policy must allow it.
		if(user.isOrgUser() && (userEmail == null || !userEmail.isPrimary()))
		{
			boolean isAuthenticated =  IAMUtil.isValid(IAMUtil.getCurrentTicket());
			boolean isPrimaryEmailConfiguration = isAuthenticated ?  user.getVerifiedPrimaryEmail() == null : true;
			if(!Util.isUserAllowedByOrgPolicy(user, isPrimaryEmailConfiguration ? Policy.CHANGE_PRIMARY_EMAIL.getName() : Policy.ADD_SECONDARY_EMAIL.getName()))
			{
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(isPrimaryEmailConfiguration ? "IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.PRIMARYEMAIL" : "IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.SECONDARYEMAIL"));
			}
		}
	}
	
	/**
	 * Reads the JSON at memCacheKey. If it already holds a code for the encrypted address, that
	 * code is resent; otherwise a new code is stored encrypted under that address and written
	 * back. It returns the encrypted address that serves as the key.
	 */
	public String sendUserVerificationCode(MemCacheKey memCacheKey,String emailId,MailType mailType) throws IAMException 
	{
		try 
		{
			JSONObject emailJson = AuthFactorUtil.getRedisTempToken(memCacheKey);
			String vcode = null;
			// The key is built from the email field, not from emailId, so every caller sets the
			// field to the address being mailed before calling.
			String eEmail = encryptedEmail == null ? CryptoUtil.EAREncrypt("accounts.ear.secret.label", email, false) : encryptedEmail;

			if(emailJson.has(eEmail))
			{
				vcode =  CryptoUtil.EARDecrypt("accounts.ear.secret.label", emailJson.optString(eEmail),false);
			}
			else
			{
				vcode = Generator.VerificationCode.generate();
				emailJson.put(eEmail,CryptoUtil.EAREncrypt("accounts.ear.secret.label", vcode,false));
				AuthFactorUtil.updateRedisTempToken(memCacheKey,emailJson);
			}
			// The mail goes to emailId in plain text, while the stored copy is encrypted.
			MailUtil.sendSigninOTPMail(mailType, getUser(), emailId, vcode);
			return eEmail;
		} 
		catch (Exception ex) 
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMErrorCode.Z101,ex);
		}
	}

	/**
	 * Returns null for a blank code, an unknown key or a wrong code, and throws U136 when nothing
	 * at all is stored at memCacheKey. On a match it returns the stored JSON with the decrypted
	 * address added under "email". Nothing is deleted here; callers do that.
	 */
	public JSONObject verifyUserVerificationCode(MemCacheKey memCacheKey,String encryptedEmail) throws IAMException 
	{
		try 
		{
			String vcode = String.valueOf((Object) getResourceObject().get("code"));
			if(!IAMUtil.isValid(vcode))
			{
				return null;
			}
			JSONObject emailJson = AuthFactorUtil.getRedisTempToken(memCacheKey);
			if(emailJson.isEmpty())
			{
				throw new IAMException(IAMErrorCode.U136);
			}
			if(!emailJson.has(encryptedEmail))
			{
				return null;
			}
			String decryptedCode = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emailJson.optString(encryptedEmail),false);
			if(!vcode.equals(decryptedCode))
			{
				return null;
			}
			return emailJson.put("email",CryptoUtil.EARDecrypt("accounts.ear.secret.label",encryptedEmail,false));
		} 
		catch (Exception ex) 
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMErrorCode.Z101,ex);
		}
	}

	
	public String getEmail() 
	{
		return email;
	}
	
	public static String getMFATempSessionIdToConstructOTPKey() throws IAMException
	{
		try
		{
			// Prefers the SHA-512 hex of the temp JWT's session id. Without one it falls back to
			// the raw temp auth token, so generate and verify must run under the same token
			// context to build the same key.
			if(ThreadLocalObjects.getThreadLocal("jwt_token") instanceof TempAuthToken)
			{
				String sid = ((TempAuthToken)ThreadLocalObjects.getThreadLocal("jwt_token")).getSessionId();
				if(sid != null)return CodecUtil.sha512Hex(new String[]{sid});
			}
			return ((AuthToken)ThreadLocalObjects.getThreadLocal("temp_authtoken")).getToken();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while hashing sessionId", e);
			throw new IAMException(IAMErrorCode.Z101,e);
		}
	}
	
	/**
	 * Holds a meaningful value only after verifyForEmailConfiguration has succeeded on this
	 * instance; before that it is false.
	 */
	public boolean emailAsPrimary() 
	{
		return isPrimary;
	}
	/**
	 * For an IAMException with a valid email, it first tries EmailValidator's mapping. Otherwise
	 * it falls back to a general error carrying the IAM code and description, and any other
	 * exception gets only the general localized message.
	 */
	public static ICRESTException getICRESTException(Exception ex, String email) 
	{
		if(ex instanceof IAMException) 
		{
			IAMException iex = (IAMException) ex;
			IAMErrorCode iamErrCode = iex.getErrorCodeObj();
			if(IAMUtil.isValid(email)) 
			{
				ICRESTException ie = EmailValidator.getICRESTException(IAMStatusCode.getStatusCode(iex), iamErrCode, email);
				if(ie != null) 
				{
					return ie;
				}
			}
			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(iamErrCode.getErrorCode()).setCustomErrorMessage(iamErrCode.getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
}
