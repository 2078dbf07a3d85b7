/*
 * Checks a submitted password against the user's stored password record as the primary sign-in
 * factor, which is marked brute-forcible. getAuthFactors loads the record and returns one factor
 * built from it; when no record exists, it flags the manager with setPasswordAllowed.
 * verifyPrimaryAuthentication is also used for re-authentication. It matches the password, refuses
 * a repeated encrypted payload through a short-lived cache entry, rejects one-time passwords and,
 * for org-user sign-ins, checks expiry and the current password policy. A non-matching password
 * that was changed recently is compared with the previous one, so the caller can report
 * OLD_PASSWORD_MATCHED.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.servlet.PasswordValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PasswordAuthFactor extends AuthFactor {

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger
			.getLogger(PasswordAuthFactor.class.getName());

	/**
	 * Stored password record that the submitted value is compared with; verification assumes it is
	 * non-null.
	 */
	private AccountsProto.Account.User.Password password = null;
	/**
	 * Set only by the five-argument constructor; it gates the expiry and policy checks for org
	 * users.
	 */
	private boolean isUserSignin = false;

	public PasswordAuthFactor(AccountsProto.Account.User.Password password, User user, HttpServletRequest request) {
		this(null, password, user, request);
	}

	public PasswordAuthFactor() {
	}

	public PasswordAuthFactor(ResourceObject resourceObject, AccountsProto.Account.User.Password password, User user,
			HttpServletRequest request) {
		super(resourceObject, user, request);
		this.password = password;
	}

	public PasswordAuthFactor(ResourceObject resourceObject, AccountsProto.Account.User.Password password, User user,
			HttpServletRequest request, boolean isUserSigin) {
		super(resourceObject, user, request);
		this.password = password;
		this.isUserSignin = isUserSigin;
	}

	@Override
	public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException {
		AccountsProto.Account.User.Password p = RestProtoUtil
				.GET(Accounts.getPasswordURI(modesManager.getUser().getZaid(), modesManager.getUser().getZuid()));
		if (p != null) {
			return new PasswordAuthFactor[] {
					new PasswordAuthFactor(p, modesManager.getUser(), modesManager.getRequest()) };
		} else {
			modesManager.setPasswordAllowed();
		}
		return null;
	}

	@Override
	public boolean isBruteForcibleMode() {
		return true;
	}

	@Override
	public StatusCode verifyPrimaryAuthentication() throws IAMException {
		// A missing resource object or password field falls through to INVALID_PASSWORD at the
		// end; a present but blank value returns it at once.
		if (getResourceObject() != null && getResourceObject().get("password") != null) {
			String pwd = String.valueOf((Object) getResourceObject().get("password"));
			if (!IAMUtil.isValid(pwd)) {
				return StatusCode.INVALID_PASSWORD;
			}
			try {
				if (AuthUtil.verifyPasswordTypes(password, pwd)) {
					// Replay guard: the encrypted payload is hashed with SHA-512 and looked up in
					// the cache. A hit means the same ciphertext was already accepted, so sign-in
					// is refused. The guard is skipped when getOriginalEncryptedStreamContent
					// yields nothing.
					String encryptedPwd = getOriginalEncryptedStreamContent(getRequest(), "password");
					if (IAMUtil.isValid(encryptedPwd)) {
						String hashPwd = CodecUtil.sha512Hex(encryptedPwd);
						String passwordData = (String) Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(),
								MemCacheConstants.getSSOUniqueIdKey(hashPwd));
						if(IAMUtil.isValid(passwordData)) {
							LOGGER.log(Level.SEVERE, "Invalid Password Error due to usage of same encrypted payload value");
							return StatusCode.INVALID_PASSWORD;
						}
						// With the default of 2 minutes this is 2 * 60 * 1000 = 120000 ms, after
						// which the same payload is no longer refused.
						long expiryTimeInMillis = ((Integer) AccountsConfiguration
								.getConfigurationTyped("payload.encryption.expiry.time.in.mins", 2)).intValue()
								* 60 * 1000L;
						Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(),
								MemCacheConstants.getSSOUniqueIdKey(hashPwd), "true", expiryTimeInMillis);
					}
					// Statistics only: for passwords over 72 bytes in UTF-8 from users whose last
					// login is before the configured record time, the audit counter key is
					// updated. It never changes the result.
					if ("true".equalsIgnoreCase(AccountsConfiguration.RECORD_USER_PASSWORD_STATS.getValue().toString())
							&& pwd.getBytes("UTF-8").length > 72 && IAMUtil.isValid(getUser())) {
						long lastLoginTime = (long) Util.USERAPI.getUserLastLoginTime(getUser().getZuid());
						long recordTime = IAMUtil
								.getLong(AccountsConfiguration.getConfiguration("password.stats.record.time", "-1"));
						if (lastLoginTime < recordTime) {
							MemCacheInternalUtil.increment(MemCacheConstants.AUDIT,
									new MemCacheKey("user_password_slmt_72bytes"), -1);
						}
					}
					// A correct one-time password is reported as expired rather than accepted, so
					// it cannot complete sign-in here.
					if (password.getIsOneTimePassword()) {
						return StatusCode.OTP_EXPIRED;
					} else if (isUserSignin && getUser() != null && getUser().isOrgUser()) {
						// do password validation
						ArrayList<PasswordPolicy> pps = CSPersistenceAPIImpl
								.getAllPasswordPoliciesInOrder(getUser().getZaid(), getUser().getZuid());
						if (pps == null || pps.size() < 1) {
							return null;
						}

						// Only the first policy in the returned order applies; with no policies,
						// sign-in succeeds without these checks.
						PasswordPolicy passwordPolicy = pps.get(0);
						// Without a modified time, the registration time counts as when the
						// password was set.
						long passwordSetTime = password.hasModifiedTime() ? password.getModifiedTime()
								: getUser().getRegisteredTime();
						try {
							// Only a thrown exception matters here: PP105 means the password
							// expired, and any other error code becomes Z101.
							AuthUtil.getRemainingDaysOfPasswordExpiry(passwordSetTime, passwordPolicy.getPassExpiry());
						} catch (IAMException e) {
							if (e.getErrorCodeObj() == IAMErrorCode.PP105) {
								return StatusCode.PASSWORD_EXPIRED;
							} else {
								LOGGER.log(Level.WARNING, "Exception while verifying password expiry time", e);
								throw new IAMException(IAMErrorCode.Z101, e);
							}
						}

						// The stored hash records the policy the password last passed; while it
						// still matches the current policy, the validator run is skipped.
						String passwordPolicyHash = (String) Util.getUserPropertyValue(getUser().getZuid(), "_iam_hpp");
						if (!PasswordValidator.verifyPasswordPolicyHash(passwordPolicy, passwordPolicyHash)) {
							// History and minimum-age rules are skipped because the password is
							// only being checked against the policy, not changed.
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("user", getUser());
							data.put("skip_current_password_history", true);
							data.put("skip_minimum_password_age", true);
							PasswordValidator validator = new PasswordValidator(pwd, passwordPolicy, data);
							if (validator.isPasswordWeak()) {
								return StatusCode.PASSWORD_AUTHDOMAIN_MISMATCH;
							}

							// Storing the new hash is best-effort: a failure is logged and sign-in
							// still succeeds, so validation runs again next time.
							try {
								Util.USERAPI.addUserProperty(IAMUtil.getLong(getUser().getZuid()), "_iam_hpp",
										PasswordValidator.generatePasswordPolicyHash(passwordPolicy));
								return null;
							} catch (Exception e) {
								LOGGER.log(Level.WARNING, "Exception while posting pasword policy hash", e);
								return null;
							}
						}
						return null;
					} else {
						return null;
					}
				} else {
					// report a match with the previous password if the current one was changed within the configured days
					int noOfDays = (Integer) AccountsConfiguration.getConfigurationTyped("pwd.hint.compare.time.days", 60);
					// The long cast comes first because 60 days is 60 * 24 * 60 * 60 * 1000 =
					// 5,184,000,000 ms, beyond the int range.
					long compareTimeinMsec = (long) noOfDays * 24 * 60 * 60 * 1000;
					if (System.currentTimeMillis() - compareTimeinMsec < password.getModifiedTime()) {

						AccountsProto.Account.User.PasswordHistory[] phs = Accounts
								.getPasswordHistoryURI(getUser().getZaid(), getUser().getZuid()).getQueryString()
								.setOrderBy(Accounts.RESOURCE.PASSWORDHISTORY.MODIFIED_TIME.column(), false)
								.setLimit(0, 2).build().GETS();
						// Needs exactly two history entries, and the second is bcrypt-compared
						// with the submitted password; without a match the method ends with
						// INVALID_PASSWORD.
						if (phs != null && phs.length == 2 && CodecUtil.bCrypt(pwd, phs[1].getPassword())) {
							return StatusCode.OLD_PASSWORD_MATCHED;
						}
					}
				}
			} catch (Exception e) {
				// Any failure during matching, hashing, caching or the policy checks becomes a
				// Z101 IAMException rather than a wrong-password status.
				LOGGER.log(Level.WARNING, "Exception while verifying password ", e);
				throw new IAMException(IAMErrorCode.Z101, e);
			}
		}
		return StatusCode.INVALID_PASSWORD;
	}

	@Override
	public StatusCode verifyReAuthentication() throws IAMException {
		// Re-authentication applies the same checks, including the replay guard and the one-time
		// password rule.
		return verifyPrimaryAuthentication();
	}

	@Override
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
		return AccountsConstants.SignInPrimaryModes.PASSWORD;
	}

	/**
	 * Returns the encrypted form of the field only when payload encryption and the time-criteria
	 * flag are both on; otherwise it returns null, which disables the replay guard.
	 */
	private static String getOriginalEncryptedStreamContent(HttpServletRequest request, String resourceKey) {
		if (Util.isPayloadEncryptionEnabled() && (boolean) AccountsConfiguration
				.getConfigurationTyped("enable.payload.encryption.time.criteria", false)) {
			// The value comes either from a request attribute or from the filtered JSON stream,
			// taking the object under its first top-level key and the named field within it.
			if ((boolean) AccountsConfiguration.getConfigurationTyped("set.enctypted.value.request.attr", false)) {
				return (String) request.getAttribute("encrypted_payload_value");
			} else {
				SecurityRequestWrapper secRequest = SecurityRequestWrapper.getInstance(request);
				JSONObject streamObject = (JSONObject) secRequest.getFilteredStreamObject();
				JSONObject resourceObject = streamObject != null
						? streamObject.optJSONObject(streamObject.keys().next())
						: null;
				return resourceObject != null ? resourceObject.optString(resourceKey) : null;
			}
		}
		return null;
	}

	@Override
	public String getResourceIdentifier() {
		// Identifies the attempt by the SHA-512 hex of the submitted password, or null when it is
		// absent, blank or hashing fails.
		try {
			return getResourceObject() != null && IAMUtil.isValid((Object) getResourceObject().get("password"))
					? CodecUtil.sha512Hex(String.valueOf((Object) getResourceObject().get("password")))
					: null;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while hashing invalid password", e);
		}
		return null;
	}
}
