/*
 * Sends and checks emailed verification codes for one address of a user, for sign-in (primary,
 * secondary and re-authentication) and for account recovery. For sign-in, generate caches an
 * encrypted code under a key built from the user's zuid and a digest, and verify must be given the
 * same digest to find it. The recovery methods instead share the thread-local "ar_data" map, the
 * thread-local "recovery_type", and the request attribute "e_email", which must be set before they
 * run. validateMail sets isConfirmed, which verifyRecoveryAuthentication then reads.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.RecoveryAuditData;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.RecoveryType;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.MailUtil.Generator;
import com.zoho.accounts.mail.SendMail.MailType;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class EmailAuthFactor extends AuthFactor {
	
	private static final Logger LOGGER = Logger.getLogger(EmailAuthFactor.class.getName());
	private String email = null;
	/**
	 * Starts true and changes only in validateMail, so the verified-flag update in
	 * verifyRecoveryAuthentication runs only after validateMail has seen an unconfirmed address.
	 */
	private boolean isConfirmed = true;
	
	public EmailAuthFactor() {
		super();
	}
	
	public EmailAuthFactor(String email, User user, HttpServletRequest request) {
		this(null, user, request, email);
	}

	public EmailAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request, String email) {
		super(resourceObject, user, request);
		this.email = email;
	}
	
	/**
	 * The "email" entry is either the morphed form from SigninUtil.getMorphedEmail or the raw
	 * address. "e_email" is always the encrypted address. If any step throws, the exception is
	 * logged and the partly filled object is still returned.
	 */
	public JSONObject toJson(boolean formatMail) {
		JSONObject data = new JSONObject();
		try {
			if(formatMail) {
				String formattedEmail = SigninUtil.getMorphedEmail(email);
				data.put("email", formattedEmail);
			}
			else {
				data.put("email", email);
			}
			data.put("e_email", CryptoUtil.EAREncrypt("accounts.ear.secret.label", email, false));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while converting email to json", email);
		}
		return data;
	}
	
	/**
	 * A null result means the address is on the account. Unlike validateEmail, an unconfirmed
	 * address is accepted here and only recorded in isConfirmed.
	 */
	StatusCode validateMail() {
		UserEmail userEmail = getUser().getEmail(email);
		if(userEmail != null) {
			isConfirmed = userEmail.isConfirmed();
			return null;
		}
		return StatusCode.EMAIL_ADDRESS_NOT_EXISTS;
	}
	
	StatusCode validateEmail() throws IAMException {
		UserEmail userEmail = getUser().getEmail(email);
		if(userEmail != null) {
			// A confirmed address passes. An unconfirmed one passes only when DataHandler allows
			// the unconfirmed sign-in mode, otherwise the result is EMAIL_NOT_CONFIRMED.
			return userEmail.isConfirmed() ? null : DataHandler.getInstance().isUnconfirmedSigninModeAllowed() ? null : StatusCode.EMAIL_NOT_CONFIRMED;
		}
		else {
			return StatusCode.EMAIL_ADDRESS_NOT_EXISTS;
		}
	}
	
	@Override
	public MFAPreference getMFASigninMode() {
		return MFAPreference.EMAIL;
	}
	
	@Override
	public JSONObject generateForRecoveryAuthentication(AuthType type) throws IAMException {
		// A "recovery_type" of password picks the reset-password digest type, page and mail. Any
		// other value, including null, picks the reset-IP ones.
		RecoveryType recType = (RecoveryType) ThreadLocalObjects.getThreadLocal("recovery_type");
		try {
			StatusCode code = validateMail();
			// An address not on the account yields null here rather than a status code.
			if(code != null)
			{
				return null;
			}
			User user = getUser();
			String verCode = null;
			String mdigest = null;
			String digestUriInstance = null;
			String servicename = Util.getAppName(getRequest().getParameter("servicename"));
			// Codes are keyed in this map by the encrypted email: if "e_email" is "X", the
			// encrypted code sits under "X" and the digest URI under "X.digest".
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			String hashedEmail = (String) getRequest().getAttribute("e_email");
			String hashedDigest = new StringBuilder(hashedEmail).append(".digest").toString();
			// When both entries exist, the earlier code and digest are reused, so a resend mails
			// the same code and link. Otherwise new ones are stored and the whole map is written
			// to the cache under the zuid and the SHA-512 of the thread-local "sid".
			if(arData.containsKey(hashedEmail) && arData.containsKey(hashedDigest))
			{
				mdigest = arData.get(hashedEmail);
				verCode = CryptoUtil.EARDecrypt("accounts.ear.secret.label", mdigest, false);
				digestUriInstance = arData.get(hashedDigest);
			}
			else {
				verCode = Generator.VerificationCode.generate();
				mdigest = CryptoUtil.EAREncrypt("accounts.ear.secret.label", verCode, false);
				digestUriInstance = RecoveryUtil.getRecoveryDigestUri(user, email, servicename, getRequest().getParameter("serviceurl"), RecoveryType.password == recType ? AccountsConstants.DigestType.RESET_PASSWORD : AccountsConstants.DigestType.RESET_IP, new JSONObject());
				arData.put(hashedEmail, mdigest);
				arData.put(hashedDigest, digestUriInstance);
				com.adventnet.iam.internal.Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex(new String[]{(String) ThreadLocalObjects.getThreadLocal("sid")})), arData);
			}
			// The link is the server URL, then the recovery page or reset-IP page, then "?digest="
			// and the digest, then "&servicename=" and the app name when that name is valid.
			StringBuilder mailDigestUrl = new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(getRequest())).append(RecoveryType.password == recType ? com.adventnet.iam.internal.Util.AccountsUIURLs.RECOVERY_PAGE.getURI() : com.adventnet.iam.internal.Util.AccountsUIURLs.RESET_IP.getURI()).append("?digest=").append(digestUriInstance);
			if(com.adventnet.iam.internal.Util.isValid(servicename)) {
				mailDigestUrl.append("&servicename=")
				.append(servicename);
			}
			
			JSONObject json = new JSONObject();
			json.put("URL", mailDigestUrl.toString());
			json.put("DIGEST", digestUriInstance);
			MailUtil.sendAccountRecoveryMail(RecoveryType.password == recType ? MailType.NEW_RESET_PASSWORD : MailType.NEW_RESET_IP, user, email, verCode, json, recType);
			
			if((Boolean)AccountsConfiguration.getConfigurationTyped("debug.account.recovery", false)) {
				LOGGER.log(Level.INFO, "Account recovery primary factor useremail sent", email);
			}
			// An empty object tells the caller the mail was sent.
			return new JSONObject();
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception While Generating Recovery Authentication", e);
			// IAMExceptions are rethrown as they are. Any other exception is wrapped with code
			// Z101.
			throw e instanceof IAMException ? (IAMException)e : new IAMException(IAMErrorCode.Z101, e);
		}
	}
	
	@Override
	public StatusCode verifyRecoveryAuthentication(AuthType authType) throws IAMException {
		try {
			String vcode = String.valueOf(getResourceObject().get("code"));
			if(!IAMUtil.isValid(vcode)) {
				return StatusCode.INVALID_VERIFICATION_CODE;
			}
			
			StatusCode code = validateMail();
			if(code != null)
			{
				return code;
			}
			
			HashMap<String, String>  data = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			String hashedEmail = (String) getRequest().getAttribute("e_email");
			// No stored code for this address means nothing was generated in this recovery
			// session, which is treated as an error (U136) rather than a wrong code.
			String mdigest = data.containsKey(hashedEmail) ? data.get(hashedEmail) : null;
			if(mdigest == null) {
				throw new IAMException(IAMErrorCode.U136);
			}
			String vercode = CryptoUtil.EARDecrypt("accounts.ear.secret.label", mdigest, false);
			// On a match, an unconfirmed address is marked verified, since the code was mailed to
			// it. The stored code stays in the map, unlike sign-in verify, which deletes it.
			if(vercode.equals(vcode)) {
				if(!isConfirmed) {
					RestProtoUtil.PUT(Accounts.getUserEmailURI(getUser().getZaid(), getUser().getZuid(), email), AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
				}
				
				if((Boolean)AccountsConfiguration.getConfigurationTyped("debug.account.recovery", false)) {
					LOGGER.log(Level.INFO, "Account recovery primary factor useremail verify", email);
				}
				return null;
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while verifying Email OTP " ,e);
			throw e instanceof IAMException ? (IAMException)e : new IAMException(IAMErrorCode.Z101, e);
		}
		return StatusCode.INVALID_VERIFICATION_CODE;
	}
	
	@Override
	public RecoveryAuditData getRecoveryMode() {
		return RecoveryAuditData.EMAIL;
	}
	
	@Override
	public SignInPrimaryModes getPrimarySigninMode() {
		return SignInPrimaryModes.EMAIL_OTP;
	}
	
	/**
	 * Returns null when validateEmail rejects the address. A code already cached for this zuid and
	 * digest is decrypted and mailed again, so repeated sends carry one code until it expires.
	 */
	private JSONObject generate(MailType mailType, String digest) throws IAMException {
		if(validateEmail() != null) {
			return null;
		}
		try {
			MemCacheKey memCacheKey = MemCacheConstants.getMailOTPVerifyKey(getUser().getZuid(), digest);
			String eVcode = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), memCacheKey);
			String vcode = null;
			if(eVcode != null) {
				vcode = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eVcode, false);
			}
			else {
				vcode = Generator.VerificationCode.generate();
				eVcode = CryptoUtil.EAREncrypt("accounts.ear.secret.label", vcode, false);
			
				// The validity is multiplied by 1000, so 300 becomes an expiry of 300000. The
				// reuse branch does not write to the cache, so resending does not extend the
				// expiry.
				com.adventnet.iam.internal.Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), memCacheKey, eVcode, com.adventnet.iam.internal.Util.getTempTokenValidity() * 1000);
			}
			MailUtil.sendSigninOTPMail(mailType, getUser(), email, vcode);
			return new JSONObject();
		} catch (Exception ex) {
			throw (ex instanceof IAMException) ? (IAMException) ex : new IAMException(IAMErrorCode.Z101, ex);
		}
	}
	
	@Override
	public JSONObject generateForPrimaryAuthentication() throws IAMException {
		// The request's "digest" parameter must be the same one later passed to
		// verifyPrimaryAuthentication, or the cached code will not be found.
		return generate(MailType.SIGNIN_USING_EMAIL_OTP, getRequest().getParameter("digest"));
	}
	
	@Override
	public JSONObject generateForSecondaryAuthentication(AuthToken at) throws IAMException {
		return generate(MailType.SIGNIN_USING_EMAIL_OTP, at.getToken());
	}
	
	@Override
	public JSONObject generateForReauthPrimaryAuthentication() throws IAMException {
		// The digest is the SHA-512 of the current ticket, matching
		// verifyReauthPrimaryAuthentication.
		return generate(MailType.RELOGIN_USING_EMAIL_OTP, com.adventnet.iam.CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket()));
	}
	/**
	 * Runs validateEmail first, then compares the submitted "code" with the cached code for this
	 * zuid and digest. A missing cache entry throws U136. A match returns null. A mismatch returns
	 * INVALID_VERIFICATION_CODE and keeps the entry, so the user can retry until it expires.
	 */
	private StatusCode verify(String digest) throws IAMException {
		String vcode = String.valueOf(getResourceObject().get("code"));

		StatusCode code = validateEmail();
		if( code != null) {
			return code;
		}
		
		MemCacheKey memCacheKey = MemCacheConstants.getMailOTPVerifyKey(getUser().getZuid(), digest);
		String eVcode = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), memCacheKey);
		if(eVcode != null) {
			try {
				String verCode = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eVcode, false);
				if(vcode.equals(verCode)) {
					// The address is looked up again because validateEmail does not set
					// isConfirmed.
					if(!getUser().getEmail(email).isConfirmed())
					{
						RestProtoUtil.PUT(Accounts.getUserEmailURI(getUser().getZaid(), getUser().getZuid(), email), AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
					}
					// Deleting the entry makes each code usable only once.
					com.adventnet.iam.internal.Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), memCacheKey);
					return null;
				}
			}
			catch(Exception e) {
				throw e instanceof IAMException ? (IAMException)e : new IAMException(IAMErrorCode.Z101, e);
			}
		}
		else {
			throw new IAMException(IAMErrorCode.U136);
		}
		return StatusCode.INVALID_VERIFICATION_CODE;
	}
	
	@Override
	public StatusCode verifyPrimaryAuthentication() throws IAMException {
		return verify(getRequest().getParameter("digest"));
	}
	
	@Override
	public StatusCode verifyReauthPrimaryAuthentication() throws IAMException {
		return verify(com.adventnet.iam.CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket()));
	}
	
	@Override
	public StatusCode verifySecondaryAuthentication(AuthToken at) throws IAMException {
		return verify(at.getToken());
	}
}
