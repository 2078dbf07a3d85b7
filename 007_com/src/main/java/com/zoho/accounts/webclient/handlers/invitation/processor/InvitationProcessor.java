/*
 * Checks an invitation reached through a digest link and finishes its acceptance or rejection.
 * Shared checks live here, and subclass hooks supply the app-specific steps. getInstance picks the
 * subclass from the digest's zid type. Static getDigest rejects a missing or expired digest,
 * validateInvitation checks the invitation against that digest and stores it, and
 * markDigestAsAccepted then marks the digest as validated on the server. Every failure becomes an
 * ICRESTException with a custom status code and a "localized_message" entry, mostly built through
 * throwICRESTException.
 */
package com.zoho.accounts.webclient.handlers.invitation.processor;

import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.ConditionalPolicy.DefaultPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.Org;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PasswordValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants.AuditSignupType;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.handlers.OrgUserInvitationResource;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InvitationProcessor {

	private static final Logger LOGGER = Logger.getLogger(InvitationProcessor.class.getName());

	protected OrgType				orgType		 = null;
	/**
	 * Read by validateInvitation and markDigestAsAccepted but never assigned in this class, so it
	 * must be set before either runs.
	 */
	protected Digest				digestObj	 = null;
	/**
	 * Assigned here only by validateInvitation, after all its checks pass. markDigestAsAccepted
	 * dereferences it, so validateInvitation must succeed first.
	 */
	protected Invitation			invitation	 = null;
	protected String				contactEmail = null;
	/**
	 * When null, getZOID returns null instead of an id.
	 */
	protected Org					targetOrg	 = null;

	protected JSONObject			digestJSON 	 = null;


	public abstract void validateAppService() throws ICRESTException;
	public abstract void handleValidatedDigest() throws ICRESTException;

	public abstract Invitation getInvitation() throws ICRESTException;
	public abstract boolean updateInvitationStatus(int status) throws ICRESTException;

	public abstract boolean deleteInvitation() throws ICRESTException;
	public abstract String getContactEmail() throws ICRESTException;
	public abstract void addUserToAppService(String zuid) throws ICRESTException;

	public abstract void validateIP() throws Exception;

	public abstract void checkTermsAndCondtions(SignupParams signupParams) throws ICRESTException;
	public abstract void updateTermsAndConditions(User user, SignupParams signupParams) throws ICRESTException;

	public abstract AuditSignupType getAuditType();
	public abstract String getZID();

	@Deprecated
	public abstract void handlePendingUser() throws ICRESTException;

	// concrete methods
	public void validateInvitation(Invitation invitation, int reject) throws ICRESTException {

		// throwICRESTException always throws, so a null invitation never reaches the getIDP call
		// below.
		if (invitation == null) {
			throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_NOT_EXISTS, "IAM.ERROR.INVALID.URL.DESC");
		}

		// The IDP is put on the request before the status checks, so the attribute is set even
		// when the invitation is then refused.
		IAMUtil.getCurrentRequest().setAttribute("idp", invitation.getIDP());

		// 2 = rejected, 1 = accepted
		if (invitation.getAppServiceInvitationStatus() == 2) {
			throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_ORG_INVITATION_REJECTED, "IAM.ORG.USER.INVITATION.INVITATION.ALREADY.REJECTED");
		}
		else if (invitation.getAppServiceInvitationStatus() == 1) {
			throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_ACCEPTED, "IAM.ORG.USER.INVITATION.ACCEPTED");
		}
		else if (!invitation.isActive()) {

			// The inactive-invitation message takes the subclass's contact email as its i18n
			// parameter and has no extra custom data.
			throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.SORG_USER_INVITATION_INACTIVE_SERVICEORG_INVITATION, null,
					"IAM.SORGINVITATION.ERROR.INACTIVE", getContactEmail());
		}
		else if (invitation.getCreatedTime() > digestObj.getCreatedTime()) {
			// An invitation created after the digest does not belong to this link and is reported
			// as not existing. For example, an invitation at 2000 ms and a digest at 1500 ms are
			// refused, while equal times pass.
			throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.ORG_USER_INVITATION_NOT_EXISTS, "IAM.ERROR.INVALID.URL.DESC");
		}

		this.invitation = invitation;
	}

	/**
	 * Requires a signed-in user whose ZUID equals the target's. A missing session and a different
	 * user give the same error, and targetUser must be non-null.
	 */
	public void validateExistingUser(User targetUser) throws ICRESTException{
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser == null){
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
					.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode())
					.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message",
							I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
		}
		else if(!currentUser.getZuid().equals(targetUser.getZuid())){
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
					.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode())
					.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage()).addCustomData("localized_message",
							I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED"));
		}                
	}

	/**
	 * Sends a partial Digest holding only the validated flag, plus the service URL when it
	 * applies, to the system digest URI keyed by the stored digest value.
	 */
	public boolean markDigestAsAccepted(String redirectUrl) throws ICRESTException {

		try{
			Digest.Builder digestBuilder = Digest.newBuilder();

			// The redirect URL is stored on the digest only when the invitation uses a pre or post
			// callback.
			if (invitation.isPreCallBack() || invitation.isPostCallBack()){
				digestBuilder.setServiceUrl(redirectUrl);
			}

			// Returns true once the PUT completes. An IAMException is logged and turned into a
			// general error.
			RestProtoUtil.PUT(Accounts.getDigestURI("system", digestObj.getDigest()), digestBuilder.setIsValidated(true).build());
			
			return true;
		}catch (IAMException e) {
			LOGGER.log(Level.WARNING, "@@@Exception while marking digest ",e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
		// Reached only formally: the helper in the catch always throws, but the compiler cannot
		// see that, so a return is still required.
		return false;
	}

	public OrgType getOrgType() {
		return orgType;
	}

	public Digest getDigest() {
		return digestObj;
	}

	public JSONObject getDigestArgsJSON() {
		return digestJSON;
	}

	public String getZOID() {
		// Returns the org id as text, or null when no target org has been set.
		return targetOrg != null ? String.valueOf(targetOrg.getZOID()) : null;
	}

	// static utils

	public static String getRedirectURL(Digest digest) {
		// Only the exact per-app value "true" (default "false") selects the registered web URL of
		// the digest's app. Any other value keeps the service URL stored on the digest.
		if ("true"
				.equals(AppConfiguration.getConfiguration((digest.getAppName()), "use.redirecturl.validated.invite", "false"))) {
			return Util.SERVICEAPI.getService(digest.getAppName()).getWebUrl();
		} else {
			return digest.getServiceUrl();
		}
	}

	/**
	 * Returns false for an invalid zaid or an IDP with no matching sign-in primary mode. With no
	 * default routing policy the IDP is allowed; otherwise the policy must list both the web
	 * client app and that mode.
	 */
	public static boolean isFederatedIDPAllowed(String zaid, IdentityProvider idp) throws IAMException{	

		if (IAMUtil.isValid(zaid)) {

			SignInPrimaryModes siginMode = SignInPrimaryModes.getSignInPrimaryModes(idp);

			if (siginMode != null) {				
				RoutingPolicy policy = Util.routingPolicyAPI.getRoutingPolicy(zaid, DefaultPolicy.DEFAULT.getPolicyId());
				return policy == null ||
						(policy.getClientApps().contains(ClientApp.WEBCLIENT) && policy.getSigninPrimaryModes().contains(siginMode));
			}
		}
		return false;
	}	

	/**
	 * Shortcut with no custom data.
	 */
	public static void throwICRESTException(ICRESTErrorCode icrestCode, StatusCode stausCode, String i18Nkey) throws ICRESTException {
		throwICRESTException(icrestCode, stausCode, null, i18Nkey);
	}

	public static void throwICRESTException(ICRESTErrorCode icrestCode, StatusCode stausCode, String[][] customMap, String i18Nkey)
			throws ICRESTException {		
		// Passes a single empty string as the i18n parameter array.
		throwICRESTException(icrestCode, stausCode, customMap, i18Nkey, "");

	}

	/**
	 * Always throws and never returns normally. Each customMap row is read as a key at index 0 and
	 * a value at index 1, and each pair is added as custom data.
	 */
	public static void throwICRESTException(ICRESTErrorCode icrestCode, StatusCode stausCode, String[][] customMap, String i18Nkey,
			String... i18nParams) throws ICRESTException {

		ICRESTException ex = new ICRESTException(icrestCode).setCustomErrorCode(stausCode.getCode())
				.setCustomErrorMessage(stausCode.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(i18Nkey, i18nParams));

		if (customMap != null) {
			for (int i = 0; i < customMap.length; i++) {
				String key   = customMap[i][0];
				String value = customMap[i][1];
				ex.addCustomData(key, value);
			}
		}		
		throw ex;
	}

	/**
	 * Validates an already loaded digest rather than fetching one. Null gives an invalid-digest
	 * error, and an expiry before now gives DIGEST_EXPIRED. For example, expiry 1000 at time 2000
	 * is expired, while an expiry equal to now passes.
	 */
	public static Digest getDigest(Digest digestObj) throws Exception {
		try {

			if (digestObj == null) {
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_DIGEST, "IAM.ERROR.INVALID.URL.DESC");
			}
			else if (digestObj.getExpiryTime() < System.currentTimeMillis()) {
				JSONObject digestJson = new JSONObject(digestObj.getArgsData());
				// The expired error carries the service logo name from the digest's args JSON, so
				// the page can still show the app.
				String[][] customMap = {{"service_logo_name",digestJson.optString(AccountsConstants.DigestParams.SERVICE_LOGO_NAME.dbValue())}};
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.DIGEST_EXPIRED, customMap, "IAM.ERROR.EXPIRED.URL.DESC");
			}
			return digestObj;
		}catch (ICRESTException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, such as args data that is not valid JSON, is logged and reported
			// as a general error.
			LOGGER.log(Level.SEVERE, "@@@Exception while fetching digest ",e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
		// Only formally reachable, because the catch above always throws.
		return null;
	}

	public static InvitationProcessor getInstance(Digest digestObj, boolean allowExternal) {
		// A zid type of "sorg", in any case, builds the service-org processor with allowExternal.
		// Every other type builds the app-account processor, which does not receive allowExternal.
		// digestObj must be non-null.
		return  "sorg".equalsIgnoreCase(digestObj.getZidType()) ? new ServiceOrgInvitationImpl(digestObj, allowExternal) : new AppAccountInvitationImpl(digestObj);
	}

	public static String getRejectPostCallBackUrl(String rejectUrl){

		// The reject callback is called only for a valid URL that is a trusted domain, or when
		// "inv.skip.trusted.check" parses as true (Boolean.valueOf ignores case).
		if (IAMUtil.isValid(rejectUrl) && (IAMUtil.isTrustedDomain(rejectUrl) || Boolean.valueOf(AccountsConfiguration.getConfiguration("inv.skip.trusted.check","false")))) {

			String response = CSUtil.connectAndGet(rejectUrl);

			LOGGER.log(Level.INFO, "Invitaion reject Callback Response: {0}", new Object[] { response });

			if (IAMUtil.isValid(response)) {

				JSONObject resObj = null  ;  

				try {
					// A response that is not JSON is logged and leaves resObj null, so the method
					// falls through to returning null.
					resObj = new JSONObject(response);
				} catch (JSONException ex) {					
					LOGGER.log(Level.WARNING, "Invalid reject Callback Response provided - {0}", new Object[] {response});
				}
				if (resObj !=null) {					
					// optString yields an empty string, not null, when the response has no
					// redirectUrl key.
					return resObj.optString("redirectUrl");
				}
			}
		}
		return null;	

	}

	/**
	 * A failed pre-callback check is only logged and leaves preResponseJson null. The caller then
	 * gets the IAM URL as the fallback.
	 */
	public static String getPreCallBackUrl(String zuid, String redirectUrl) throws ICRESTException {
		JSONObject preResponseJson = null;

		try {
			preResponseJson = OrgUserInvitationResource.validateRedirectURL(zuid, redirectUrl);
		}catch(Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while pre Callback Check",ex);
		}

		// The incoming redirectUrl has already been used for the check and is replaced here by the
		// default to return.
		redirectUrl = Util.getIAMURL();

		if(preResponseJson != null){

			LOGGER.log(Level.INFO, "Invitation preCallback Response: {0}",preResponseJson.toString());

			// A "success" result returns its responseUrl only when that URL is valid. Otherwise
			// the IAM URL is returned.
			if("success".equals(preResponseJson.optString("result"))) {

				if(IAMUtil.isValid(preResponseJson.optString("responseUrl"))){
					return preResponseJson.getString("responseUrl");
				}
			}
			else if("failure".equals(preResponseJson.optString("result"))) {

				String errorContent = preResponseJson.optString("error_content");

				// A "failure" result throws only when it has error content. That content becomes
				// the localized message, and the failure stops the flow.
				if(IAMUtil.isValid(errorContent)) {

					String responseUrl = preResponseJson.optString("responseUrl");

					if(responseUrl != null) {
						boolean isTrustedDomain = IAMUtil.isTrustedDomain(IAMUtil.getLong(zuid),responseUrl);

						if(!isTrustedDomain) {
							LOGGER.log(Level.WARNING, "!!!Given preCallback responseUrl {0} is not trusted", new Object[] {responseUrl});
							// An untrusted response URL is dropped, so the error's redirect_link
							// is null rather than an untrusted link.
							responseUrl = null;
						}
					}
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_PRECHECK_VALIDATION_FAILED.getCode())
							.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_PRECHECK_VALIDATION_FAILED.getMessage())
							.addCustomData("redirect_link", responseUrl)
							.addCustomData("localized_message", errorContent);
				}
			}
		}
		return redirectUrl;
	}

	/**
	 * Returns the response's redirectUrl when it is valid, otherwise the IAM URL. Null comes back
	 * only when validation throws, and that exception is logged with the zuid and URL.
	 */
	public static String getPostCallBackUrl(String zuid, String redirectUrl) {
		try {
			JSONObject responseObj = OrgUserInvitationResource.validateRedirectURL(zuid, redirectUrl);

			if (responseObj != null) {

				String responseUrl = responseObj.optString("redirectUrl");

				if(IAMUtil.isValid(responseUrl)) {
					return responseUrl;
				}
			}
			return Util.getIAMURL();			
		} catch (Exception e) {
			String msg = "Invalid accept post Callback Response provided for zuid : "+ zuid +", redirectUrl : "+ redirectUrl;
			LOGGER.log(Level.WARNING, msg,e);
		}

		return null;
	}

	/**
	 * Converts a failure into the REST error for the invitation page. Password-policy errors are
	 * checked first, using the policy the request stored under "PASSWORD_POLICY_ERROR_MESSSAGE".
	 * Any non-IAM exception becomes a general error.
	 */
	public static ICRESTException toICRESTException(Exception e, String adminEmail) {
		if (e instanceof IAMException) {

			IAMException ex = (IAMException)e;
			String i18Nmsg = null;
			PasswordPolicy passwordPolicy =(PasswordPolicy) IAMUtil.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE");
			if ((i18Nmsg = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), ex.getErrorCodeObj(), passwordPolicy)) != null) {
				return new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode()).setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage())
						.setErrorColumn("password").addCustomData("localized_message", i18Nmsg);
			}

			// Every case returns, so no case falls through into the next.
			switch(ex.getErrorCodeObj()) {
			case A103: //User is marked as spam

				return new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.ACCOUNT_MARKED_AS_SPAM.getCode())
						.setCustomErrorMessage(StatusCode.ACCOUNT_MARKED_AS_SPAM.getMessage())
						.addCustomData("localized_message", IAMUtil.isValid(ex.getLocalizedMessage()) ? ex.getLocalizedMessage() : I18NUtil.getMessage("IAM.ERROR.GENERAL"));


			case U131:

				return new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.U131")).setErrorColumn("email");

			case Z112:

				return new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
						.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode())
						.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.DIFFERENT.DC",Util.getSupportEmailId()));

			// adminEmail is shown in the message so the user knows whom to contact; the same holds
			// for AA106.
			case U130:

				return new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_RESTRICTED_EMAIL_DOMAIN.getCode())
						.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_RESTRICTED_EMAIL_DOMAIN.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.EMAIL.DOMAIN.RESTRICTED",adminEmail)).setErrorColumn("email");

			case AA106:

				return new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.ORG_USER_INVITATION_INVITATION_NOT_FROM_PARENT_APP_ACCOUNT.getCode())
						.setCustomErrorMessage(StatusCode.ORG_USER_INVITATION_INVITATION_NOT_FROM_PARENT_APP_ACCOUNT.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.NOT.MEMBER.OF.PARENT.APPACCOUNT",adminEmail));

			default:

				// Unlisted codes take their status code and message from the exception itself,
				// with a generic localized text.
				return new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.getStatusCode(ex).getCode())
						.setCustomErrorMessage(IAMStatusCode.getStatusCode(ex).getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}                        
		}
		else {

			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}                
	}

	/**
	 * Returns null for a null org, or when the org contact has no user or no valid contact email.
	 */
	public static String getOrgContactEmail(Org org) throws IAMException {

		if (org != null) {

			User user = Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact()));

			if ((user != null) && IAMUtil.isValid(user.getContactEmail())) {
				return user.getContactEmail();
			}
		}
		return null;
	}
	
	/**
	 * Does nothing unless the invitation is unverified. It then checks the code against the "otp"
	 * stored in the digest's invitation_details, whose "ct" is the time the code was created in
	 * milliseconds.
	 */
	public static void validateOtp(String code, Digest digestObj) throws Exception {
		
		if(OrgUserInvitationResource.isUnverifiedInvitation(digestObj)){
			
			JSONObject otpData = new JSONObject(digestObj.getArgsData()).optJSONObject("invitation_details");
			
			// Validity is in seconds, hence the multiply by 1000. With validity 600, ct 1,000,000
			// and now 1,700,000, the elapsed 700,000 exceeds 600,000, so the code has expired. A
			// missing ct reads as 0 and always expires.
			if(otpData == null || (System.currentTimeMillis() - otpData.optLong("ct")) > Util.getTempTokenValidity()*1000) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode())
								.setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
			} else if(!otpData.optString("otp").equals(code)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_SIGNUP_OTP.getCode())
								.setCustomErrorMessage(StatusCode.INVALID_SIGNUP_OTP.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.VERIFICATION.CODE"))
								.setErrorColumn("otp");
			}
		}
	}
}
