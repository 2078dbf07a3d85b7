/*
 * Runs the verification steps of account recovery and the helpers around them: checking a primary
 * or second-factor proof, issuing challenges, applying network and IP policies, building localized
 * error text, handling recovery digests and writing audit records. Recovery state lives in
 * thread-local objects ("ar_data", "recovery_type", "sid", "user"). verifyAndHandle writes the
 * "ar_data" map back to the cache under a key built from the user's zuid and a SHA-512 hex of the
 * session id. A second-factor verification is accepted only after a primary verification has
 * recorded "rec.mode". Verification, challenge and failure paths report through the doAudit
 * overloads, which all funnel into the last one.
 */
package com.zoho.accounts.internal.recovery;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryUtil {

	private static final Logger LOGGER = Logger.getLogger(RecoveryUtil.class.getName());
	
	public static final String INVALID_PASSWORD = "0"; //no i18n
	public static final String VALID_PASSWORD = "1"; //no i18n
	public static final String PREV_PASSWORD = "2"; //no i18n

	/**
	 * Verifies one recovery proof from factor and returns either a success payload or an MFA-modes
	 * payload; any other outcome is thrown as ICRESTException. If a primary verification fails,
	 * the policy checks are skipped and the failure is thrown at once. Policies run in a fixed
	 * order: org network first, then user allowed IPs for password recovery only, then user MFA
	 * only after a successful primary proof.
	 */
	public static JSONObject verifyAndHandle(User user, AccountsInternalConst.AuthType authType, AuthFactor factor, HttpServletRequest request, ICRESTUri restURI) throws ICRESTException {
		IAMStatusCode.StatusCode code = null;
		try {
			// The "ar_data" thread-local must already hold the recovery map. It is changed here
			// and then cached, so later steps of the same recovery see "rec.mode" and
			// "rec.verified".
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			ArrayList<Authenticator.AuthPolicy> authPolicies = new ArrayList<Authenticator.AuthPolicy>();
			authPolicies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
			AccountsInternalConst.RecoveryType type = (AccountsInternalConst.RecoveryType) ThreadLocalObjects.getThreadLocal("recovery_type");
			if(AccountsInternalConst.RecoveryType.password == type) {
				authPolicies.add(Authenticator.AuthPolicy.UserAllowedIPsPolicy);
			}
			
			int requestType = -1;
			int requestMode = -1;
			if(AccountsInternalConst.AuthType.primary == authType) {
				code = factor.verifyRecoveryAuthentication(AccountsInternalConst.AuthType.primary);
				if(code == null) {
					// Password recovery maps to PRIMARYAUTH. Any other recovery type, including a
					// null one, maps to PRIMARYIPAUTH.
					requestType = AccountsInternalConst.RecoveryType.password == type ? AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType() : AccountsConstants.RecoveryRequestTypes.PRIMARYIPAUTH.getType();
					requestMode = factor.getRecoveryMode().getVerifiedMode();
					arData.put("rec.mode", SigninUtil.toModeofSigninString(null, AccountsConstants.UserOperation.RECOVERY.getValue(), requestMode));
					// Set before UserMFAPolicy is added, so that policy check runs with MFA
					// trust-cookie validation excluded.
					request.setAttribute("exclude.mfa.trustcookie.validate", "true");
					authPolicies.add(Authenticator.AuthPolicy.UserMFAPolicy);
				}
			} 
			else {
				boolean isPrimaryVerified = false;
				// An mfa verification is attempted only when the primary step stored a valid
				// "rec.mode". The stored mode string is then combined with the second mode, so the
				// map records both.
				if(arData.containsKey("rec.mode")) { 
					String primaryRecoveryMode = arData.get("rec.mode");
					if(IAMUtil.isValid(primaryRecoveryMode)) { 
						isPrimaryVerified = true;
						code = factor.verifyRecoveryAuthentication(AccountsInternalConst.AuthType.mfa);
						if(code == null) {
							requestType = AccountsInternalConst.RecoveryType.password == type ? AccountsConstants.RecoveryRequestTypes.SECONDARYAUTH.getType() : AccountsConstants.RecoveryRequestTypes.SECONDARYIPAUTH.getType();
							requestMode = factor.getRecoveryMode().getVerifiedMode();
							arData.put("rec.mode", SigninUtil.toModeofSigninString(primaryRecoveryMode, requestMode));
						}
					}
				}
				// A missing or empty "rec.mode" means no primary proof exists in this recovery.
				// The exception thrown here passes through the catch below like any other.
				if(!isPrimaryVerified) {
					code = IAMStatusCode.StatusCode.PRIMARY_NOT_VALIDATED;
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(code.getCode())
					.setCustomErrorMessage(code.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.PRIMARY_NOT_VALIDATED"));
				}
			}	
			
			// Policies are checked only after a successful verification. A verification failure
			// code is kept and reported instead.
			if(code == null) {
				code = checkVerifiedRecoveryPolicy(authPolicies, user, request);
			}
			
			// MFA_REDIRECTION becomes a list of second-factor modes. The map is cached without
			// "rec.verified", so recovery can continue only after an mfa verification. If no modes
			// can be built, code becomes null and the flow falls through to success.
			if(IAMStatusCode.StatusCode.MFA_REDIRECTION == code) { 
				JSONObject response = handleMFA(user, request, restURI);
				if(response != null) {
					Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), 
							MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex((String) ThreadLocalObjects.getThreadLocal("sid"))), arData);
					doAudit(requestType, requestMode, 1, code.getCode());	
					return response;
				}
				else {
					code = null;					
				}
			}	
			
			// Any remaining code, whether from verification or from a policy, becomes an error.
			// Its localized text comes from getI18NKeyForPolicyError with no service name.
			if(code != null) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(code.getCode())
				.setCustomErrorMessage(code.getMessage())
				.addCustomData("localized_message", getI18NKeyForPolicyError(request, code, user, null));
			}
			
			JSONObject data = new JSONObject();
			data.put("status", "success"); //no i18n
			// Only password recovery adds the user's password policy to the payload.
			if(AccountsInternalConst.RecoveryType.password == type) {
				data.put("pwdpolicy", WebClientUtil.getPasswordPolicy(user, null)); //no i18n
			}
			// "rec.verified" marks the recovery as fully verified and is saved by the cache write
			// below. The success audit has response type 1 and no code.
			arData.put("rec.verified", "true"); //no i18n
			Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), 
					MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex((String) ThreadLocalObjects.getThreadLocal("sid"))), arData);
			doAudit(requestType, requestMode, 1);
			return data;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in verification", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	/**
	 * Asks factor to generate the challenge for authType and returns its data, putting code, its
	 * message and localizedMessage on the REST representation. code must be non-null because its
	 * code is read for the audit. A null result from the factor is reported as INVALID_INPUT and
	 * is not audited here.
	 */
	public static JSONObject generateAuthentication(AccountsInternalConst.AuthType authType, AuthFactor factor, ICRESTUri restURI, IAMStatusCode.StatusCode code, String localizedMessage) throws IAMException, ICRESTException {
		AccountsInternalConst.RecoveryType type = (AccountsInternalConst.RecoveryType) ThreadLocalObjects.getThreadLocal("recovery_type");
		JSONObject data = factor.generateForRecoveryAuthentication(authType);
		if(data != null) {
			int requestType = -1;
			if(AccountsInternalConst.AuthType.primary == authType) {
				requestType = AccountsInternalConst.RecoveryType.password == type ? AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType() : AccountsConstants.RecoveryRequestTypes.PRIMARYIPAUTH.getType();
			}
			else {
				requestType = AccountsInternalConst.RecoveryType.password == type ? AccountsConstants.RecoveryRequestTypes.SECONDARYAUTH.getType() : AccountsConstants.RecoveryRequestTypes.SECONDARYIPAUTH.getType();
			}
			// Challenge audits use getMode, while verification audits use getVerifiedMode.
			// handleException picks between the two with isSend.
			doAudit(requestType, factor.getRecoveryMode().getMode(), 1, code.getCode());
			restURI.getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage()).addCustomProperty("localized_message", localizedMessage);
			return data;
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
        .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
        .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT")); //No i18n

	}
	
	/**
	 * Turns a failure from a send or verify step into an ICRESTException and audits it with
	 * response type 0. isSend true selects getMode, as generateAuthentication audits it. False
	 * selects getVerifiedMode, as verifyAndHandle does.
	 */
	public static ICRESTException handleException(Exception e, AuthFactor factor, AccountsInternalConst.AuthType authType, boolean isSend) {
		ICRESTException restException = com.zoho.accounts.internal.util.Util.getICRESTException(e);
		if(e instanceof IAMException && ((IAMException) e).getErrorCode().equals(IAMException.IAMErrorCode.AS115.name())) {
			//the send limit error carries its own user-facing message
			restException.addCustomData("localized_message", I18NUtil.getMessage("IAM.MAIL.SEND.LIMIT.EXCEEDED"));
		}
		// A pending device push is returned without any audit record. Every other code is audited
		// as a failure.
		if(!IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING.getCode().equals(restException.getCustomErrorCode())) {
			AccountsInternalConst.RecoveryType type = (AccountsInternalConst.RecoveryType) ThreadLocalObjects.getThreadLocal("recovery_type");
			int requestType = -1;
			if(AccountsInternalConst.AuthType.primary == authType) {
				requestType = AccountsInternalConst.RecoveryType.password == type ? AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType() : AccountsConstants.RecoveryRequestTypes.PRIMARYIPAUTH.getType();
			}
			else {
				requestType = AccountsInternalConst.RecoveryType.password == type ? AccountsConstants.RecoveryRequestTypes.SECONDARYAUTH.getType() : AccountsConstants.RecoveryRequestTypes.SECONDARYIPAUTH.getType();
			}
			int requestMode = isSend ? factor.getRecoveryMode().getMode() : factor.getRecoveryMode().getVerifiedMode();
			doAudit(requestType, requestMode, 0, restException.getCustomErrorCode());
		}
		return restException;
	}

	/**
	 * This method is used to get the 2FA modes of user
	 */
	public static JSONObject handleMFA(User user, HttpServletRequest request, ICRESTUri icrestURI) throws JSONException, ResourceException {
		try {
			RecoveryModes modes = new RecoveryModes(user, request);
			// The recovery type is read from the current base URI with valueOf, so that URI must
			// match a RecoveryType constant name. Otherwise the exception is caught below and null
			// is returned.
			AuthModesManager secondaryModes = modes.initRecoveryMFAModes(AccountsInternalConst.RecoveryType.valueOf(icrestURI.getCurrentBaseURI()));
			JSONObject mfaModesJSON = secondaryModes.toJsonString();
			
			// A null result tells verifyAndHandle there are no modes to offer, and it then
			// proceeds to success.
			if(mfaModesJSON == null) return null;
			
			JSONObject json = new JSONObject();	
			json.put("modes", mfaModesJSON);
			icrestURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MFA_VERIFY_REDIRECTION.getCode()).
			setMessage(IAMStatusCode.StatusCode.MFA_VERIFY_REDIRECTION.getMessage());
			return json;
		} 
		catch (Exception e) {
			// Any failure here is logged and turned into null instead of being thrown.
			LOGGER.log(Level.WARNING, "Exception while fetching mfa modes", e); //No i18n
			return null;
		}
	}
	
	/**
	 * Returns the first non-null code in list order, so earlier policies take priority. An empty
	 * list, or one where all policies pass, gives null.
	 */
	public static IAMStatusCode.StatusCode checkVerifiedRecoveryPolicy(ArrayList<Authenticator.AuthPolicy> authPolicies, User user, HttpServletRequest request) throws IAMException {
		for(Authenticator.AuthPolicy policy : authPolicies) {
			IAMStatusCode.StatusCode code = policy.checkPolicyAllowed(user, request, null, null);
			if(code != null) return code;
		}
		return null;
	}
	
	/**
	 * This method is used to get the digest proto object of the URI instance
	 */
	public static AccountsProto.Account.Digest validateDigest(String digestUriInstance, AccountsConstants.DigestType digestType) throws Exception {
		// An invalid instance string skips the lookup and leaves the digest null. The lookup is
		// built with a criterion on digestType.
		Accounts.DigestURI recoveryDigestUri = Util.isValid(digestUriInstance) ? com.zoho.accounts.internal.util.Util.getDigestUri(digestUriInstance, 
				new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, digestType)) : null;
		AccountsProto.Account.Digest recoveryDigest = recoveryDigestUri != null ? (AccountsProto.Account.Digest) RestProtoUtil.GET(recoveryDigestUri) : null;
		
		if(recoveryDigest == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
	        .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode())
	        .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage())
	        .addCustomData("localized_message",
	                I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.DIGEST.NOT.EXIST"));
		}
		// An expired digest is deleted before the error is thrown. The missing and expired cases
		// show the same localized message but carry different status codes.
		if(recoveryDigest.getExpiryTime() < System.currentTimeMillis()) {
	    	RestProtoUtil.DELETE(recoveryDigestUri);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
	        .setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode())
	        .setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage())
	        .addCustomData("localized_message",
	                I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.DIGEST.NOT.EXIST"));
		}
		return recoveryDigest;
	}
	
	/**
	 * This method is used to generate the digest and return the digest URI instance for the user
	 */
	public static String getRecoveryDigestUri(User user, String email, String serviceName, String serviceUrl, AccountsConstants.DigestType type, JSONObject argsData) throws Exception {
		int resetPeriodHours = getDigestResetPeriodHours(user.getZaid());
		// Expiry is an absolute time in milliseconds. With 24 hours it is now plus 24 × 3600 ×
		// 1000 = 86,400,000 ms. The 1000L makes the final product a long.
		long resetPeriodinMilliseconds = System.currentTimeMillis() + (resetPeriodHours * 3600 * 1000L);
		AccountsProto.Account.Digest digest = AccountsProto.Account.Digest.newBuilder().setZid(user.getZuid()).setExpiryTime(resetPeriodinMilliseconds)
				.setZidType("user").setEmailId(email).setAppName(serviceName).setServiceUrl(serviceUrl)
				.setArgsData(argsData.toString()).setDigestType(type.dbValue())
				.build();
		Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(digest);
		// The POST returns a digest URI. Its resource instance is decrypted with CryptoUtil and
		// returned as a plain string.
		String digestUriInstance = CryptoUtil.decrypt("iamsecret",
	            digestUri.getResourceInstance());
		return digestUriInstance;
	}
	
	/**
	 * This method is used to get the digest reset period in hours
	 */
	public static int getDigestResetPeriodHours(String zaid) {
		// Client-portal requests use the reset period configured for account zaid. All others use
		// the general password digest expiry.
		return DataHandler.getInstance().isClientPortal() ? MailUtil.getResetConfirmationPeriod(zaid)
				: Util.getPasswordDigestExpiryHours();  
	}
	
	/**
	 * This method is used to do audit using the thread-local user and session id
	 */
	public static void doAudit(int requestType, int requestMode, int responseType) {
		// The overloads fill in missing values step by step: no response code here, then the
		// thread-local user and session id, then zaid and zuid from a possibly null user, then a
		// null message.
		doAudit(requestType, requestMode, responseType, null);
	}
	
	/**
	 * This method is used to do audit using the thread-local user and session id
	 */
	public static void doAudit(int requestType, int requestMode, int responseType, String responseCode) {
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		String token = (String) ThreadLocalObjects.getThreadLocal("sid");
		doAudit(user, token, requestType, requestMode, responseType, responseCode);
	}
	
	/**
	 * This method is used to try doing audit without exceptions
	 */
	public static void doAudit(User user, String token, int requestType, int requestMode, int responseType, String responseCode) {
		doAudit(user, token, requestType, requestMode, responseType, responseCode, null);
	}
	
	/**
	 * This method is used to try doing audit without exceptions
	 */
	public static void doAudit(User user, String token, int requestType, int requestMode, int responseType, String responseCode, String responseMessage) {
		String zaid = null;
		String zuid = null;
		// A null user leaves both ids null. This skips feature tracking below but still records
		// the audit.
		if(user != null) {
			zaid = user.getZaid();
			zuid = user.getZuid();
		}
		doAudit(zaid, zuid, token, requestType, requestMode, responseType, responseCode, responseMessage);
	}
	
	/**
	 * This method is used to try doing audit without exceptions
	 */
	public static void doAudit(String zaid, String zuid, String token, int requestType, int requestMode, int responseType, String responseCode, String responseMessage) {
		try {
			// Feature tracking runs before the audit switch is read, so it happens even when
			// recovery auditing is turned off.
			if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zuid)) {
				AccountsSetup.getInstance().pushFeatureTrackerData(IAMUtil.getCurrentRequest(), IAMUtil.getLong(zaid), IAMUtil.getLong(zuid));
			}
			// Auditing is on by default. Any configured value other than "true" (case ignored)
			// turns it off.
			if(!Boolean.parseBoolean(AccountsConfiguration.getConfiguration("account.recovery.audit.enabled", "true"))) return;
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			// A "servicename" request parameter takes priority over the request attribute of the
			// same name.
			String serviceName = IAMUtil.isValid(request.getParameter("servicename")) ? request.getParameter("servicename") : (String) request.getAttribute("servicename"); //No I18N
			Service service = Util.getServiceObject(serviceName);
			// An unknown or missing service is recorded with app id -1.
			int appId = service != null ? service.getServiceId() : -1;
			AuditProxy.getAuditAPI().doFeatureStatisticsAudit(zaid, zuid, AccountsAuditConstants.FeatureStatisticsAudit.AccountRecoveryAudit.getAsInt(), appId, LogsRequestThreadlocal.getRequestID(), 
					request.getRemoteAddr(), request.getHeader("User-Agent"), token,
					System.currentTimeMillis(), requestType, requestMode, responseType, responseCode, responseMessage, ClientPortalUtil.isClientServer());
		}
		catch (Exception e) {
			// Audit failures are only logged, so a failing audit does not interrupt a recovery
			// step.
			LOGGER.log(Level.SEVERE, "Exception Occurred while recovery auditing :: {0} :: zaid - {1} ::  zuid :: {2}", new Object[] { e, zaid, zuid });
		}
	}
	
	/**
	 * Returns the HTML-encoded org display name and the org contact email after
	 * SigninUtil.getMorphedEmail, or null. Null is returned for no user, a non-org user, or,
	 * outside a client portal, a user whose role is 2. Outside a client portal it is also null
	 * when the org contact email is invalid or equals the user's own contact email. In a client
	 * portal the details are built without these email checks.
	 */
	public static JSONObject getOrgContactDetails(User user, DataHandler dataHandler) throws Exception {
		if(user==null || !user.isOrgUser() || (!dataHandler.isClientPortal() && user.getUserRole()==2) ){
			return null;
		}
		Org org = Util.ORGAPI.getOrg(Long.parseLong(user.getZaid()));
		String orgContactEmail = dataHandler.getOrgContactSupportEmail(org); 
		if(!dataHandler.isClientPortal() && (!IAMUtil.isValid(orgContactEmail) || orgContactEmail.equalsIgnoreCase(user.getContactEmail())) ){
			return null;
		}
		JSONObject orgContactDetails = new JSONObject();
		orgContactDetails.put("org_name",IAMEncoder.encodeHTML(org.getDisplayName()));
		orgContactDetails.put("org_contact",IAMEncoder.encodeHTML(SigninUtil.getMorphedEmail(orgContactEmail)));
	
		return orgContactDetails;
	}
	
	/**
	 * Maps a policy or verification status code to localized error text. request is read only for
	 * PASSWORD_AGE_NOT_EXPIRED, and serviceName only for USER_NOT_ACTIVE_IN_SERVICE. Any unlisted
	 * code gets the general error message.
	 */
	public static String getI18NKeyForPolicyError(HttpServletRequest request , IAMStatusCode.StatusCode code , User user , String serviceName ){
		String supportEmailId = Util.getSupportEmailId(user);
		switch(code) {
			case PASSWORD_RECOVERY_NOT_ALLOWED:
			case SIGNIN_ZOHO_BLOCKED:
				// The org is looked up by zoid. When its contact email is valid and differs from
				// the user's own, the message names that contact. Otherwise, or on any failure,
				// the generic message for the same code is used.
				if(user != null) {
					try {
						Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid()));
						String contactEmail = org != null ? DataHandler.getInstance().getOrgContactSupportEmail(org) : null;
						if(IAMUtil.isValid(contactEmail) && !contactEmail.equalsIgnoreCase(user.getContactEmail())) {
								return I18NUtil.getMessage(IAMStatusCode.StatusCode.SIGNIN_ZOHO_BLOCKED == code ? "IAM.ACCOUNT.RECOVERY.CUSTOM.AUTH.NOT.ALLOWED.ERRORMSG" : "IAM.NEW.PASSWORD.RECOVERY.NOT.ALLOWED.ERRORMSG", SigninUtil.getMorphedEmail(contactEmail));
						}
					}
					catch(Exception e) {
						LOGGER.log(Level.SEVERE, "Exception occurred while processing recovery policies ", e); //No i18n
					}	
				}
				return I18NUtil.getMessage(IAMStatusCode.StatusCode.SIGNIN_ZOHO_BLOCKED == code ? "IAM.ACCOUNT.RECOVERY.CUSTOM.AUTH.NOT.ALLOWED" : "IAM.NEW.PASSWORD.RECOVERY.NOT.ALLOWED");
			case PASSWORD_AGE_NOT_EXPIRED :
				// The request must carry PWD_AGE_EXPIRY_IN_MINS as a Long. Under an hour the text
				// is in minutes, with 1 or fewer using the one-minute form. Under a day it is
				// rounded hours, so 90 minutes gives 1.5, rounded to 2 hours. Otherwise it is
				// rounded days, so 2000 minutes gives about 1.39, rounded to 1 and the one-day
				// form.
				long expMins =(Long) request.getAttribute("PWD_AGE_EXPIRY_IN_MINS");
				if (expMins < 60) {
					return expMins <=1 ? I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.one_minute") :  I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.MINUTES",expMins);
				} else if (expMins >= 60 && (float) expMins < 1440) {
					int expHours = Math.round((float) expMins / 60);
					return expHours == 1 ? I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.one_hour"): I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.HOURS", expHours);
				} else {
					int expDays = (int) Math.round((float) expMins / 1440);
					return expDays == 1 ? I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.one_day"): I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.DAYS", expDays); 
				}
			case USER_NOT_ACTIVE :
				// A group account is checked before org membership. A null user, or one that is
				// neither, falls back to the message with the support email.
				if(user != null) {
					if(user.isGroup()) {
						return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.GROUP.EMAIL.NOT.ALLOWED");
					}
					else if(user.isOrgUser()) {
						return I18NUtil.getMessage("IAM.SIGNIN.ERROR.ORG.USER.NOT.ACTIVE"); 
					}
				}
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.USER.NOT.ACTIVE",supportEmailId); 
			case USER_NOT_ACTIVE_IN_SERVICE :
				Service service = Util.getServiceObject(serviceName);
				// A missing service leaves an empty display name in the message.
				String serviceDisplayName = (service != null ? service.getDisplayName() : ""); 
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.USER.NOT.ACTIVE.IN.SERVICE",serviceDisplayName, supportEmailId);
			case USER_ACCOUNT_CLOSED :
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.USER.ACCOUNT.CLOSED",supportEmailId,supportEmailId);
			case USER_MARKED_AS_SPAM : 
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.USER.SPAM",AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue());
			case UNAUTHORIZED_ORG_NETWORK_ACCESS :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.UNAUTHORIZED.NETWORK"); //No I18N
			case USER_NOT_ALLOWED_IP :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.IP.NOT.ALLOWED"); //No I18N
			case LOCATION_NOT_ALLOWED :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.LOCATION.NOT.ALLOWED"); //No I18N
			case MDM_TOKEN_BLOCKED :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.MDM.TOKEN.BLOCKED"); //No I18N
			case MANAGED_DEVICE_SIGNIN_ONLY :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.MANAGED.DEVICE.SIGNIN.ONLY"); //No I18N
			case MANAGED_DEVICE_UNAUTHORIZED :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.MANAGED.DEVICE.UNAUTHORIZED"); //No I18N
			case MANAGED_DEVICE_USER_ACCESS_ONLY :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.MANAGED.DEVICE.USER.ACCESS.ONLY"); //No I18N
			case INVALID_VERIFICATION_CODE:
				return I18NUtil.getMessage( "IAM.GENERAL.OTP.WRONG"); 
			case DEVICE_REFRESHTOKEN_INACTIVE:
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ONEAUTH.RELOGIN.REQUIRED");
			default:
				return I18NUtil.getMessage("IAM.ERROR.GENERAL"); 
			}
	}

	
	/**
	 * Returns the SigninUtil.getMorphedDomain form of each input domain, in input order, one entry
	 * per input. When a morphed form repeats an earlier one, both entries are rewritten to show
	 * the real character at the first position where the two original domains differ.
	 */
	public static List<String> getMorphedDomains(List<String> dom) {
		List<String> morphedDomains = new ArrayList<String>();

		for (String domain : dom) {
			String mdomain = SigninUtil.getMorphedDomain(domain);

			if (!morphedDomains.contains(mdomain)) {
				morphedDomains.add(mdomain);
			} else {
				// Each input adds exactly one entry, so the list size equals the current input's
				// index in dom. matchIndex ends at the first entry equal to mdomain. The add below
				// happens just before the break, so the for-each never continues over the changed
				// list.
				int matchIndex = 0, domIndex = morphedDomains.size();

				for (String sd : morphedDomains) {
					if (sd.contentEquals(mdomain)) {
						// diff is the first index where the two original domains differ. It is
						// also used as a position in the morphed strings, so those positions are
						// treated as aligned with the originals.
						int diff = StringUtils.indexOfDifference(dom.get(matchIndex), dom.get(domIndex));
						String md = morphedDomains.get(matchIndex);
						int len = md.length();

						// The earlier entry becomes its morphed text up to diff, then the original
						// character at diff. The rest is appended only when at least two
						// characters follow diff. With len 8 and diff 5, 6 < 7 holds and the rest
						// is kept. With diff 6, 7 < 7 fails and it is dropped.
						md = sd.substring(0, diff) + dom.get(matchIndex).charAt(diff);
						if (diff + 1 < len - 1) {
							md += sd.substring(diff + 1);
						}
						morphedDomains.set(matchIndex, md);

						len = mdomain.length();
						// The new entry is built the same way from mdomain and the current
						// domain's character at diff. It is appended in place of mdomain.
						md = mdomain.substring(0, diff) + dom.get(domIndex).charAt(diff);
						if (diff + 1 < len - 1) {
							md += mdomain.substring(diff + 1);
						}
						morphedDomains.add(md);
						break;
					}
					matchIndex++;
				}
			}
		}

		return morphedDomains;
	}
	
	/**
	 * Result of isUserRestrictedWithPersonalIP. NONE means no user or no allowed ranges. ENABLED
	 * means ranges exist but the current address is not inside any of them.
	 * CURRENT_IP_NOT_RESTRICTED means it is inside one.
	 */
	public static enum IPRestriction
	{
		NONE,
		ENABLED,
		CURRENT_IP_NOT_RESTRICTED
	}
	
	public static IPRestriction isUserRestrictedWithPersonalIP(User user) throws IAMException {
		if(user != null) {
			List<IPRange> iprList = IAMProxy._getIAMInstance().getUserAPI().getAllowedIPRanges(user.getZuid());
			if(iprList != null && !iprList.isEmpty()) {
				String ipaddress = IAMUtil.getCurrentRequest().getRemoteAddr();
				// An empty or invalid remote address gives -1. This skips the range scan and
				// yields ENABLED.
				long ipInLong = IAMUtil.isValid(ipaddress) ? IPUtil.IP_LONG(ipaddress) : -1;
				if(ipInLong != -1) {
					for(IPRange ipr : iprList) {
						if(ipr.isWithinRange(ipInLong)) {
							return IPRestriction.CURRENT_IP_NOT_RESTRICTED;
						}
					}	
				}	
				return IPRestriction.ENABLED;
			} 
		}	
		return IPRestriction.NONE;	
	}
	
}
