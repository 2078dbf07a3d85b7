/*
 * Static helpers for the account-recovery flow: verifying the primary and MFA factors, mapping
 * policy status codes to localized messages, creating and checking recovery digests, auditing each
 * step, and keeping per-session recovery state. That state is a string map held in the
 * thread-local "ar_data" and saved to the optional cache pool under a key built from the user's
 * zuid and the SHA-512 hex of the thread-local "sid". The MFA step of verifyAndHandle accepts only
 * a session whose primary step has already stored "rec.mode". handleMFA passes enforced modes back
 * to verifyAndHandle through a request attribute. Every doAudit overload ends in AuditUtil under
 * the account-recovery feature.
 */
package com.zoho.accounts.internal.recovery;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.recovery.factors.RecoveryFactor;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryUtil {
	private static final Logger LOGGER = Logger.getLogger(RecoveryUtil.class.getName());
	
	/**
	 * Verifies one recovery factor, checks the resulting access policies, and returns either a
	 * success payload or the MFA mode list. The primary step stores "rec.mode" in arData, which
	 * the later MFA step requires. The MFA step appends its own verified mode to that value. Every
	 * exception, including the ICRESTExceptions thrown inside, is logged and then converted by
	 * getICRESTException.
	 */
	public static JSONObject verifyAndHandle(User user, AccountsInternalConst.AuthType authType, AuthFactor factor,HttpServletRequest request,ICRESTUri restURI) throws ICRESTException {
		IAMStatusCode.StatusCode code = null;
		try {
			HashMap<String, String> arData = (HashMap<String,String>) ThreadLocalObjects.getThreadLocal("ar_data");
			
			// OrgNetworkPolicy is always checked first; the primary path may add UserMFAPolicy
			// after it, so a network block is reported before any MFA redirection.
			ArrayList<Authenticator.AuthPolicy> authPolicies = new ArrayList<Authenticator.AuthPolicy>();
			authPolicies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
			
			RecoveryFactor rfactor= RecoveryFactor.getInstance();
			int requestType =-1, requestMode = -1;
			if(AccountsInternalConst.AuthType.primary == authType) {	// verification of primary
				code = factor.verifyRecoveryAuthentication(AccountsInternalConst.AuthType.primary);
				// A null code means the factor verified; any non-null code skips the bookkeeping
				// here and is thrown as an error further down.
				if(code == null) {
					requestType = rfactor.getRequestType();
					requestMode = factor.getRecoveryMode().getVerifiedMode();
					arData.put("rec.mode",SigninUtil.toModeofSigninString(null,AccountsConstants.UserOperation.RECOVERY.getValue() ,requestMode));
					// Marks the request so that MFA trust-cookie validation is skipped while the
					// policies below are checked for this recovery.
					request.setAttribute("exclude.mfa.trustcookie.validate", "true");
                  	// Passkey recovery gets no UserMFAPolicy check, so it can never produce
                  	// MFA_REDIRECTION here and goes straight to success.
                  	if(AccountsConstants.RecoveryAuditData.PASSKEY != factor.getRecoveryMode()) {
					authPolicies.add(Authenticator.AuthPolicy.UserMFAPolicy);
                  }
				}
			} else {// MFA validation
				boolean isPrimaryVerified = false;
				// A missing or invalid "rec.mode" leaves isPrimaryVerified false, so MFA
				// verification cannot run before the primary step has succeeded in the same
				// session.
				if(arData.containsKey("rec.mode"))
				{
					String primaryRecoveryMode = arData.get("rec.mode");
					if(IAMUtil.isValid(primaryRecoveryMode)) {
						isPrimaryVerified =true;
						// "enforced.modes" is the JSON array text saved when the MFA redirection
						// was issued; when it is absent, null is passed and
						// SigninUtil.isCurrentModeAllowed decides.
						JSONArray enforcedModesArr = IAMUtil.isValid(arData.get("enforced.modes")) ? new JSONArray(arData.get("enforced.modes")) : null;
						if(!SigninUtil.isCurrentModeAllowed(enforcedModesArr, factor.getMFASigninMode().dbValue())) {
							code = IAMStatusCode.StatusCode.CURRENT_MFA_NOT_IN_ENFORCED_MODE;
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(code.getCode())
							.setCustomErrorMessage(code.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CURRENT.MFA.NOT.ENFORCED"));
						}
						code = factor.verifyRecoveryAuthentication(AccountsInternalConst.AuthType.mfa);
						if(code == null) {
							requestType = rfactor.getRequestType();
							requestMode = factor.getRecoveryMode().getVerifiedMode();
							// The combined string built from the primary mode and this MFA mode
							// replaces the primary-only value.
							arData.put("rec.mode",SigninUtil.toModeofSigninString(primaryRecoveryMode,requestMode));
						}
					}
				}
				if(!isPrimaryVerified) {
					code = IAMStatusCode.StatusCode.PRIMARY_NOT_VALIDATED;
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(code.getCode())
					.setCustomErrorMessage(code.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.PRIMARY_NOT_VALIDATED"));
				}
			}
			// Policies are checked only after a successful verification; in the MFA branch the
			// list still holds only OrgNetworkPolicy.
			if(code == null) {
				code = checkVerifiedRecoveryPolicy(authPolicies, user, request);
			}
			// MFA_REDIRECTION comes from UserMFAPolicy. The modes the client must choose from are
			// returned instead of success, and arData is cached so the follow-up MFA call can read
			// the enforced and allowed modes.
			if(IAMStatusCode.StatusCode.MFA_REDIRECTION == code) {
				JSONObject response = handleMFA(user, request, restURI);
				if(response != null) {
					// handleMFA sets this attribute only when it found enforced modes; otherwise
					// any earlier "enforced.modes" value stays in arData.
					if(request.getAttribute("enforced_modes") != null) {
						arData.put("enforced.modes",request.getAttribute("enforced_modes").toString());
					}
					JSONObject mfaModesJSON = response.optJSONObject("modes");
					if(mfaModesJSON != null) {
						JSONArray allowedModes = mfaModesJSON.optJSONArray("allowed_modes");
						if(allowedModes != null) {
							arData.put("allowed.modes",allowedModes.toString());
						}
					}
					Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex((String)ThreadLocalObjects.getThreadLocal("sid"))),arData);
					// Logged as a response type 1 audit with the redirection code, so an MFA
					// prompt is recorded apart from plain success.
					doAudit(requestType, requestMode, 1, code.getCode());
					return response;
				} else {
					// When no MFA modes could be built, the redirection is dropped and the flow
					// goes on as a success instead of failing.
					code = null;
				}
			}
			// Any remaining code is a policy or verification failure; its localized text comes
			// from getI18NKeyForPolicyError.
			if(code != null) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(code.getCode())
				.setCustomErrorMessage(code.getMessage())
				.addCustomData("localized_message", getI18NKeyForPolicyError(request, code, user, null));
			}
			/*Update member if user is invited user and have a portal*/
			if("true".equalsIgnoreCase(arData.getOrDefault(AccountsInternalConst.Attributes.IS_PORTAL_INVITED_USER.getValue(),"false")))
			{
				String zaaid=ClientPortalUtil.getCurrentZAAID();
				// A failure to add the portal member is only logged, so it never blocks the
				// recovery from completing.
				if(Util.isValid(zaaid)) {
					try {
						String serviceName = DataHandler.getInstance().getServiceName(request);
						ClientPortalUtil.addPortalAccountMember(user.getZuid(), zaaid, serviceName);
					} catch(Exception ce) {
						LOGGER.log(Level.WARNING,"Exception while updating account member",ce);
					}
				}
			}
			JSONObject data = new JSONObject();
			data.put("status", "success");
			// The password policy is added only when the recovery type needs a new password to be
			// set next.
			if(rfactor.isPwdPolicyRequired()) {
				data.put("pwdpolicy", WebClientUtil.getPasswordPolicy(user,null));
			}
			// "rec.verified" is written and the whole map is re-cached only on this success path.
			arData.put("rec.verified", "true");
			Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(),MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex((String)ThreadLocalObjects.getThreadLocal("sid"))), arData);
			
			doAudit(requestType, requestMode, 1);
			return data;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in verification", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	/**
	 * Asks the factor to produce its challenge and, if that works, saves session state, audits the
	 * send, and puts the given status code, message and localized text on the REST response. code
	 * must not be null, since its code value is used both for the audit and the response.
	 */
	public static JSONObject generateAuthentication(AccountsInternalConst.AuthType authType, AuthFactor factor,ICRESTUri restURI,IAMStatusCode.StatusCode code,String localizedMessage) throws IAMException, ICRESTException {
		JSONObject data = factor.generateForRecoveryAuthentication(authType);
		if(data != null) {
			HashMap<String, String> arData = (HashMap<String,String>) ThreadLocalObjects.getThreadLocal("ar_data");
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			// The cache is refreshed from the thread-local map here so that any change made while
			// generating the challenge is stored for the later verification.
			updateRecoveryDataCache(user.getZuid(), (String) ThreadLocalObjects.getThreadLocal("sid"), arData);
			int requestType = RecoveryFactor.getInstance().getRequestType();
			// Unlike verification, a send is audited with the factor's plain mode instead of its
			// verified mode.
			doAudit(requestType, factor.getRecoveryMode().getMode(), 1, code.getCode());
			restURI.getRESTRepresentation().addCustomProperty("code", code.getCode())
			.setMessage(code.getMessage())
			.addCustomProperty("localized_message", localizedMessage);
			return data;
		} else {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
																		  .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
																		  .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}
	}
	
	/**
	 * Turns any failure from a send or verify call into an ICRESTException and audits it as a
	 * failure (response type 0). The caller still has to throw the result.
	 */
	public static ICRESTException handleException(Exception e,AuthFactor factor,AccountsInternalConst.AuthType authType,boolean isSend) {
		ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
		// AS115 gets the mail-send-limit message; every other error keeps whatever localized data
		// the conversion gave it.
		if(e instanceof IAMException && ((IAMException)e).getErrorCode().equals(IAMException.IAMErrorCode.AS115.name())) {
			ie.addCustomData("localized_message", I18NUtil.getMessage("IAM.MAIL.SEND.LIMIT.EXCEEDED"));
		}
		// A pending device push is the normal state while waiting for approval, so it is not
		// audited as a failure.
		if(!IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING.getCode().equals(ie.getCustomErrorCode())) {
			int requestType = RecoveryFactor.getInstance().getRequestType();
			// isSend chooses the plain mode for send calls and the verified mode for verify calls,
			// matching the modes used in the success audits.
			int requestMode = isSend ? factor.getRecoveryMode().getMode() :factor.getRecoveryMode().getVerifiedMode();
			doAudit(requestType, requestMode, 0,ie.getCustomErrorCode());
		}
		return ie;
	}
	public static final String INVALID_PASSWORD = "0";
	public static final String VALID_PASSWORD = "1";
	public static final String PREV_PASSWORD = "2";
	
	/**
	 * Builds the recovery MFA modes for the user and returns them as {"modes": ...}, with
	 * MFA_VERIFY_REDIRECTION set on the REST response. It returns null when no modes exist or any
	 * step fails. For example, a base URI that is not a RecoveryType constant name makes valueOf
	 * throw, and that is caught here.
	 */
	public static JSONObject handleMFA(User user,HttpServletRequest request,ICRESTUri icrestURI) throws JSONException, ResourceException{
		try {
			RecoveryModes modes = new RecoveryModes(user, request);
			AuthModesManager secondaryModes = modes.initRecoveryMFAModes(AccountsInternalConst.RecoveryType.valueOf(icrestURI.getCurrentBaseURI()));
			JSONObject mfaModesJSON = secondaryModes.toJsonString();
			if(mfaModesJSON != null) {
				JSONObject json=new JSONObject();
				json.put("modes", mfaModesJSON);
				JSONArray enforcedModes=secondaryModes.toEnforcedModeJSON();
				if(enforcedModes != null) {
					// Passed back through the request because verifyAndHandle reads
					// "enforced_modes" from the request after this call returns.
					request.setAttribute("enforced_modes", enforcedModes);
				}
				icrestURI.getRESTRepresentation()
				.addCustomProperty("code", IAMStatusCode.StatusCode.MFA_VERIFY_REDIRECTION.getCode())
				.setMessage(IAMStatusCode.StatusCode.MFA_VERIFY_REDIRECTION.getMessage());
				return json;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching mfa modes", e);
		}
		return null;
	}
	
	/**
	 * Case-sensitive exact match of the mode's toString against each array entry. A null array, or
	 * one with no match, gives false.
	 */
	public static boolean isCurrentModeAllowedForRecovery(JSONArray allowedModes,AccountsConstants.AuthModes mode){
		if(allowedModes != null) {
			for(int i=0; i<allowedModes.length() ;i++) {
				if(allowedModes.optString(i).equals(mode.toString())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs the policies in list order and returns the first non-null status code; null means every
	 * policy allowed the request.
	 */
	public static IAMStatusCode.StatusCode checkVerifiedRecoveryPolicy(ArrayList<Authenticator.AuthPolicy> authPolicies, User user,HttpServletRequest request) throws IAMException {
		for(Authenticator.AuthPolicy policy : authPolicies) {
			IAMStatusCode.StatusCode code = policy.checkPolicyAllowed(user, request, null, null);
			if(code != null) {
				return code;
			}
		}
		return null;
	}
	
	/**
	 * Looks up a digest of the given type and rejects it if it is missing or expired. An invalid
	 * instance string leads to INVALID_DIGEST because no lookup is made.
	 */
	public static AccountsProto.Account.Digest validateDigest(String digestUriInstance,AccountsConstants.DigestType digestType) throws Exception{
		Accounts.DigestURI recoveryDigestUri = Util.isValid(digestUriInstance)  ? com.zoho.accounts.internal.util.Util.getDigestUri(digestUriInstance, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, digestType)) : null;
		AccountsProto.Account.Digest recoveryDigest  = recoveryDigestUri != null ? (AccountsProto.Account.Digest) RestProtoUtil.GET(recoveryDigestUri)  : null;
		
		if(recoveryDigest == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.DIGEST.NOT.EXIST"));
		}
		// An expiry exactly equal to the current time still counts as valid. An expired digest is
		// deleted before the error is thrown, so a retry reports INVALID_DIGEST instead of
		// DIGEST_EXPIRED, with the same localized text.
		if(recoveryDigest.getExpiryTime() < System.currentTimeMillis()) {
			RestProtoUtil.DELETE(recoveryDigestUri);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			.setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.DIGEST.NOT.EXIST"));
		}
				
		return recoveryDigest;
	}
	
	/**
	 * Creates a user-scoped digest that expires after the reset period and returns its resource
	 * instance after it has passed through CryptoUtil.EARDecrypt. argsData must not be null
	 * because it is stored as a string.
	 */
	public static String getRecoveryDigestUri(User user, String email, String serviceName, String serviceUrl, AccountsConstants.DigestType type,JSONObject argsData) throws Exception{
		int resetPeriodHours = getDigestResetPeriodHours(user.getZaid());
		// For example, a 24-hour period adds 24*3600*1000 = 86,400,000 ms to the current time.
		long resetPeriodinMilliseconds = System.currentTimeMillis()+(resetPeriodHours*3600*1000);
		
		AccountsProto.Account.Digest digest = AccountsProto.Account.Digest.newBuilder()
				.setZid(user.getZuid())
				.setExpiryTime(resetPeriodinMilliseconds)
				.setZidType("user")
				.setEmailId(email)
				.setAppName(serviceName)
				.setServiceUrl(serviceUrl)
				.setArgsData(argsData.toString())
				.setDigestType(type.dbValue())
				.build();

		Accounts.DigestURI digestUri =  Accounts.getDigestURI("system").POST(digest);
		String digestUriInstance = CryptoUtil.EARDecrypt("iamsecret", digestUri.getResourceInstance(), true);
		return digestUriInstance;
	}
	
	public static int getDigestResetPeriodHours(String zaid)
	{
		// Client portals use their org's reset confirmation period; all other accounts use the
		// global password digest expiry.
		return DataHandler.getInstance().isClientPortal() ? MailUtil.getResetConfirmationPeriod(zaid) : Util.getPasswordDigestExpiryHours();
	}
	
	public static void doAudit(int requestType, int requestMode, int responseType) {
		doAudit(requestType, requestMode, responseType, null);
	}
	
	/**
	 * Takes the user and token from the thread locals "user" and "sid", so it must run on the
	 * request thread that set them.
	 */
	public static void doAudit(int requestType, int requestMode, int responseType, String responseCode) {
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		String token = (String) ThreadLocalObjects.getThreadLocal("sid");
		doAudit(user, token, requestType, requestMode, responseType, responseCode);
	}
	
	public static void doAudit(User user, String token, int requestType, int requestMode, int responseType, String responseCode){
		doAudit(user, token, requestType, requestMode, responseType, responseCode, null);
	}
	
	public static void doAudit(User user, String token,int requestType, int requestMode, int responseType, String responseCode, String responseMessage) {
		String zaid = null, zuid = null;
		// A null user is still audited, with null zaid and zuid.
		if (user != null) {
			zaid = user.getZaid();
			zuid = user.getZuid();
		}
		AuditUtil.doAudit(zaid, zuid, token, requestType, requestMode, responseType, responseCode, responseMessage,
				AccountsAuditConstants.FeatureStatisticsAudit.AccountRecoveryAudit);
	}
	
	public static JSONObject getOrgContactDetails(User user,DataHandler dataHandler) throws Exception{
		return getOrgContactDetails(user,dataHandler, false);
	}
	
	/**
	 * Returns the org name and a morphed support email, both HTML-encoded, or null. Plain callers
	 * leave out role 2 users. includeOrgSuperAdmin or a client portal skips both that filter and
	 * the check below that the email differs from the user's own.
	 */
	public static JSONObject getOrgContactDetails(User user,DataHandler dataHandler,boolean includeOrgSuperAdmin) throws Exception{
		if(user != null && user.isOrgUser() && (includeOrgSuperAdmin || dataHandler.isClientPortal() || (user.getUserRole() != 2))) {
			Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZaid()));
			String orgContactEmail = dataHandler.getOrgContactSupportEmail(org);
			// && binds tighter than ||, so the email must be valid and differ from the user's
			// contact email only when neither flag nor client portal applies.
			if(includeOrgSuperAdmin || dataHandler.isClientPortal() || IAMUtil.isValid(orgContactEmail) && !orgContactEmail.equalsIgnoreCase(user.getContactEmail())) {
				JSONObject orgContactDetails = new JSONObject();
				orgContactDetails.put("org_name", IAMEncoder.encodeHTML(org.getDisplayName()));
				orgContactDetails.put("org_contact", IAMEncoder.encodeHTML(SigninUtil.getMorphedEmail(orgContactEmail)));
				return orgContactDetails;
			}
		}
		return null;
	}
	
	/**
	 * The support email of the org user's org; null when there is none or it is the user's own.
	 */
	public static String getOrgContactSupportEmail(User user) throws IAMException {
		// A null user or a non-org user yields no org and therefore a null result.
		Org org = user != null && user.isOrgUser() ? Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZaid())) : null;
		String contactEmail = org != null ? DataHandler.getInstance().getOrgContactSupportEmail(org) : null;
		return IAMUtil.isValid(contactEmail) && !contactEmail.equalsIgnoreCase(user.getContactEmail()) ? contactEmail : null;
	}

	public static String getI18NKeyForPolicyError(HttpServletRequest request,IAMStatusCode.StatusCode code,User user,String serviceName)
	{
		return getI18NKeyForPolicyError(request, code, user, serviceName, null);
	}
	
	/**
	 * Despite its name, this returns the localized message text for a status code, not an i18n
	 * key. type only changes the wording for resetip, and serviceName is used only for
	 * USER_NOT_ACTIVE_IN_SERVICE. Codes with no case get the general error text.
	 */
	public static String getI18NKeyForPolicyError(HttpServletRequest request,IAMStatusCode.StatusCode code,User user,String serviceName,AccountsInternalConst.RecoveryType type)
	{
		String supportEmailId = Util.getSupportEmailId(user);
		switch(code) {
			case SIGNIN_ZOHO_BLOCKED :
			case PASSWORD_RECOVERY_NOT_ALLOWED :
				if(user != null) {
					try {
						// The org comes from the user's zoid here. The specific message naming the
						// org contact is used only when that contact differs from the user.
						Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid()));
						String contactEmail = org != null ? DataHandler.getInstance().getOrgContactSupportEmail(org) : null;
						if(IAMUtil.isValid(contactEmail) && !contactEmail.equalsIgnoreCase(user.getContactEmail())) {
							return I18NUtil.getMessage(IAMStatusCode.StatusCode.SIGNIN_ZOHO_BLOCKED == code ? "IAM.ACCOUNT.RECOVERY.CUSTOM.AUTH.NOT.ALLOWED.ERRORMSG" : "IAM.NEW.PASSWORD.RECOVERY.NOT.ALLOWED.ERRORMSG",SigninUtil.getMorphedEmail(contactEmail));
						}
					} catch (Exception e) {
						// Lookup failures are logged and fall through to the generic message on
						// the next line.
						LOGGER.log(Level.SEVERE,"Exception occurred while processing recovery policies ",e);
					}
				}
				return I18NUtil.getMessage(IAMStatusCode.StatusCode.SIGNIN_ZOHO_BLOCKED == code ? "IAM.ACCOUNT.RECOVERY.CUSTOM.AUTH.NOT.ALLOWED" : "IAM.NEW.PASSWORD.RECOVERY.NOT.ALLOWED");
			case PASSWORD_AGE_NOT_EXPIRED :
			{
				// The request must carry PWD_AGE_EXPIRY_IN_MINS as a Long for this cast to work.
				long expMins = (long) request.getAttribute("PWD_AGE_EXPIRY_IN_MINS");
				// Under 60 minutes the exact count is shown; 1 or less uses the singular text.
				if(expMins < 60L) {
					return expMins <= 1L ? I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.one_minute") : I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.MINUTES", expMins);
				} else if(expMins >= 60L && expMins < 1440L) {
					// Hours are rounded: 80 min gives 1.33, so 1 hour; 90 min gives 1.5, so 2
					// hours; 1430 min gives 23.8, so 24 hours.
					int expHours = Math.round(expMins / 60.0f);
					return expHours == 1L ? I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.one_hour") : I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.HOURS", expHours);
				} else {
					// From 1440 minutes on, days are rounded: 2000 min gives 1.39, so 1 day; 2200
					// min gives 1.53, so 2 days.
					int expDays = Math.round(expMins / 1440.0f);
					return expDays == 1L ? I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.one_day") : I18NUtil.getMessage("IAM.ERROR.PASS.MIN.AGE.DAYS", expDays);
				}
			}

			case DAILY_SIGNIN_LIMIT_REACHED:
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.USER.DAILY.SIGNIN.LIMIT.EXCEEDED");

			case RESTRICT_SIGNIN_ENABLED:
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.RESTRICT.SIGNIN.ENABLED");

			case USER_NOT_ACTIVE :
				if(user != null) {
					// Group accounts get a group-specific message, with separate wording for IP
					// reset; org users get the org-inactive text; everyone else gets text naming
					// the support email.
					if(user.isGroup()) {
						if(IAMUtil.isValid(type) && AccountsInternalConst.RecoveryType.resetip == type) {
							return I18NUtil.getMessage("IAM.IP.RESET.ERROR.GROUP.EMAIL.NOT.ALLOWED");
						}
						return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.GROUP_EMAIL.NOT.ALLOWED");
					} else if(user.isOrgUser()) {
						return I18NUtil.getMessage("IAM.SIGNIN.ERROR.ORG.USER.NOT.ACTIVE");
					}
				}
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.USER.NOT.ACTIVE",supportEmailId);
			case USER_NOT_ACTIVE_IN_SERVICE :
				Service service = Util.getServiceObject(serviceName);
				// An unknown service name leaves an empty display name in the message.
				String serviceDisplayName = service != null ? service.getDisplayName():"";
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.USER.NOT.ACTIVE.IN.SERVICE",serviceDisplayName,supportEmailId);
			case USER_ACCOUNT_CLOSED :
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.USER.ACCOUNT.CLOSED",supportEmailId,supportEmailId);
			case USER_MARKED_AS_SPAM :
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.USER.SPAM",AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue());
			case UNAUTHORIZED_ORG_NETWORK_ACCESS :
				if(IAMUtil.isValid(type) && AccountsInternalConst.RecoveryType.resetip == type) {
					return I18NUtil.getMessage("IAM.IP.RESET.ERROR.UNAUTHORIZED.NETWORK");
				}
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.UNAUTHORIZED.NETWORK");
			case USER_NOT_ALLOWED_IP :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.IP.NOT.ALLOWED");
			case LOCATION_NOT_ALLOWED :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.LOCATION.NOT.ALLOWED");
			case CONDITIONAL_ACCESS_BLOCK :
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.USER.NOT.ALLOWED.REQUEST");
			case MDM_TOKEN_BLOCKED :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.MDM.TOKEN.BLOCKED");
			case MANAGED_DEVICE_SIGNIN_ONLY :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.MANAGED.DEVICE.SIGNIN.ONLY");
			case MANAGED_DEVICE_UNAUTHORIZED :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.MANAGED.DEVICE.UNAUTHORIZED");
			case MANAGED_DEVICE_USER_ACCESS_ONLY :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.MANAGED.DEVICE.USER.ACCESS.ONLY");
			case INVALID_TOTP :
			case INVALID_VERIFICATION_CODE :
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.VERIFICATION.CODE");
			case DEVICE_REFRESHTOKEN_INACTIVE :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ONEAUTH.RELOGIN.REQUIRED");
			case GEOFENCING_LOCATION_MISMATCH :
				return I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.USER.GEO.LOCATION.MISMATCH");
			case MFA_REDIRECTION:
				return I18NUtil.getMessage("IAM.ERROR.CODE.OP121");
			case ORG_NOT_ACTIVE :
				// Org admins, or a missing user, get text naming the support email; other org
				// members get the org-user text.
				if(user == null || user.isOrgAdmin()) {
					return I18NUtil.getMessage("IAM.SIGNIN.ERROR.ORG.NOT.ACTIVE",supportEmailId);
				}
				return  I18NUtil.getMessage("IAM.SIGNIN.ERROR.ORG.NOT.ACTIVE.ORG.USER");
			case DEVICE_PUSH_REJECTED :
				return I18NUtil.getMessage("IAM.SIGNIN.ERROR.DEVICE.PUSH.REJECTED");
			case INVALID_BACKUPCODE :
				return I18NUtil.getMessage("IAM.NEW.SIGNIN.ENTER.VALID.BACKUP.CODE");
			default:
				return I18NUtil.getMessage("IAM.ERROR.GENERAL");
		}
	}

	/**
	 * Morphs each domain and keeps the results in input order. When two domains morph to the same
	 * string, both entries show the real character at the first position where the two original
	 * domains differ, so the user can tell them apart.
	 */
	public static List<String> getMorphedDomains(List<String> dom)
	{
		List<String> morphedDomains = new ArrayList<String>();
		for(String domain : dom)
		{
			String mdomain = SigninUtil.getMorphedDomain(domain);
			// Each pass adds exactly one entry, either here or in the else branch, so the size of
			// the list before adding equals the current domain's index in dom.
			if(!morphedDomains.contains(mdomain))
			{
				morphedDomains.add(mdomain);
			}
			else
			{
				int matchIndex = 0;
				int domIndex = morphedDomains.size();
				for(String sd : morphedDomains)
				{
					if(sd.contentEquals(mdomain))
					{
						// diff is the first index where the earlier matching domain and the
						// current domain differ. The two original domains are compared, not their
						// morphed forms.
						int diff = StringUtils.indexOfDifference(dom.get(matchIndex),dom.get(domIndex));
						String md  = morphedDomains.get(matchIndex);
						int len = md.length();
						// The earlier entry is rebuilt as the morphed prefix before diff, then
						// that domain's real character at diff, then the morphed remainder after
						// diff when diff+1 is below length-1.
						md = sd.substring(0,diff)+dom.get(matchIndex).charAt(diff);
						if(diff+1 < len-1)
						{
							md = md+sd.substring(diff+1);
						}
						morphedDomains.set(matchIndex, md);
						
						len = mdomain.length();
						// The current domain's entry is built the same way from its own character
						// at diff and is appended at the end, keeping list position equal to input
						// position.
						md = mdomain.substring(0, diff)+dom.get(domIndex).charAt(diff);
						if(diff+1 < len-1)
						{
							md = md+mdomain.substring(diff+1);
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
	
	public static enum IPRestriction
	{
		NO_PERSONAL_IP_RESTRICTION, // no personal IP restriction configured
		CURRENT_PERSONAL_IP_RESTRICTED, // personal IP restriction enabled and current IP is outside the allowed ranges
		CURRENT_IP_NOT_RESTRICTED; // personal IP restriction enabled, but current request IP is within the allowed ranges
	}

	/**
	 * Returns the personal IP restriction status of the user for account recovery
	 *
	 * @param user
	 * @return IPRestriction
	 * @throws IAMException
	 */
	public static IPRestriction isUserRestrictedWithPersonalIP(User user) throws IAMException
	{
		if(user != null)
		{
			// Only IP ranges that match the web client app are considered. A null user or no
			// ranges gives NO_PERSONAL_IP_RESTRICTION.
			List<IPRange> iprList = IPRange.filterMathcingIPRanges(IAMProxy._getIAMInstance().getUserAPI().getAllIPRanges(user.getZuid()),ConditionalPolicy.ClientApp.WEBCLIENT);
			if(iprList != null && !iprList.isEmpty())
			{
				// The address is read from IAMUtil.getCurrentRequest(), so this must be called
				// while a request is being served.
				String ipaddress = IAMUtil.getCurrentRequest().getRemoteAddr();
				return GeoInfo.isIPWithinRange(ipaddress, iprList) ? IPRestriction.CURRENT_IP_NOT_RESTRICTED : IPRestriction.CURRENT_PERSONAL_IP_RESTRICTED;
			}
		}
		return IPRestriction.NO_PERSONAL_IP_RESTRICTION;
	}
	
	/* Methods for caching recovery data.
	 * Start*/
	
	public static HashMap<String,String> getRecoveryData(String zuid, String sessionId) throws IAMException
	{
		try
		{
			return (HashMap<String,String>) Util.cacheInternalAPI.getHashMap(MemCacheConstants.getOptionalPool(),MemCacheConstants.getAccountRecoveryKey(zuid, CodecUtil.sha512Hex(sessionId)));
		}catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception While fetching recovery data", e);
			// IAMExceptions pass through unchanged; any other failure is wrapped as Z101. The two
			// update methods below use the same rule.
			if(e instanceof IAMException)
			{
				throw (IAMException) e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}
	
	/**
	 * Overwrites the whole cached map for the session with arData.
	 */
	public static void updateRecoveryDataCache(String zuid, String sessionId, HashMap<String,String> arData) throws IAMException
	{
		try
		{
			Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(),MemCacheConstants.getAccountRecoveryKey(zuid, CodecUtil.sha512Hex(sessionId)),arData);
		}catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception While updating recovery data", e);
			if(e instanceof IAMException)
			{
				throw (IAMException) e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}
	
	/**
	 * Writes a single field into the cached map, leaving the other fields unchanged.
	 */
	public static void updateRecoveryDataCacheValue(String zuid, String sessionId, String key, String value) throws IAMException
	{
		try
		{
			Util.cacheInternalAPI.putStringInMap(MemCacheConstants.getOptionalPool(),MemCacheConstants.getAccountRecoveryKey(zuid, CodecUtil.sha512Hex(sessionId)), key, value);
		}catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception While updating value in recovery data", e);
			if(e instanceof IAMException)
			{
				throw (IAMException) e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}
	
	/**
	 * orderList method will order list1 based on order of list2
	 * @param listToBeSorted
	 * @param listWithOrder
	 * @return list
	 */
	public static List<String> orderList(List<String> listToBeSorted,List<String> listWithOrder) {
		// Removes the matched elements from listToBeSorted itself, so the caller's list changes.
		// Example: [a,b,c,d] ordered by [c,x,a] gives [c,a,b,d]. If listToBeSorted has duplicates,
		// all copies of a matched element are removed but it is added only once. If either list is
		// null, listToBeSorted is returned as given.
		if(listWithOrder != null && listToBeSorted != null) {
			List<String> sortedList = new ArrayList<String>();
			List<String> toBeRemoved = new ArrayList<String>();
			Iterator<String> iterator = listWithOrder.iterator();
			while(iterator.hasNext()) {
				String element = iterator.next();
				if(listToBeSorted.contains(element)) {
					sortedList.add(element);
					toBeRemoved.add(element);
				}
			}
			listToBeSorted.removeAll(toBeRemoved);//remaining elements are appended in their original order
			sortedList.addAll(listToBeSorted);
			return sortedList;
		}
		return listToBeSorted;
	}

	/**
	 * Only email and domain have keys; any other mode name gives null.
	 */
	private static String getRecoveryConfigurationKey(String mode) {
		return zohoAllowedRecoveryModeKeys.get(mode);
	}

	private static Map<String,String> zohoAllowedRecoveryModeKeys;
	static {
		Map<String, String> tempMap = new HashMap<>();
		AccountsConstants.AuthModes[] checkRequiredModes = {AccountsConstants.AuthModes.email,AccountsConstants.AuthModes.domain};
		for(AccountsConstants.AuthModes mode : checkRequiredModes){
			String modeString = mode.name();
			// For example, email maps to "email.auth.allowed.for.recovery".
			tempMap.put(modeString, modeString.toLowerCase()+".auth.allowed.for.recovery");
		}
		zohoAllowedRecoveryModeKeys = tempMap;
	}

	public static boolean isCurrentModeAllowedForRecovery(AccountsConstants.AuthModes mode){
		// Reads the per-mode recovery switch from configuration; when it is not set, it defaults
		// to true, so the mode is allowed.
		return (boolean) AccountsConfiguration.getConfigurationTyped(getRecoveryConfigurationKey(mode.name()), true);
	}
	
	/* End*/
}
