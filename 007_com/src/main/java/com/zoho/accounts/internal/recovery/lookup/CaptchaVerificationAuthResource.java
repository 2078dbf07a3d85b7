/*
 * Serves the create call that starts account recovery once a captcha is solved. It decrypts the
 * request token into a hashed session id, checks the captcha (the type/did/option check first,
 * then the older captcha/cdigest pair), and resolves the user from the encrypted identifier in the
 * path. It then runs the recovery policy checks and caches a captcha-verified marker keyed by user
 * and hashed session id. The response holds the user's recovery modes and a recovery JWT. Each
 * outcome is audited: status 1 at the end of the success path, and status 0 with the error code in
 * the catch, which turns every exception into an ICRESTException.
 */
package com.zoho.accounts.internal.recovery.lookup;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.ZLabsCaptcha;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.recovery.LookupResource;
import com.zoho.accounts.internal.recovery.RecoveryJWEToken;
import com.zoho.accounts.internal.recovery.RecoveryModes;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.recovery.factors.RecoveryFactor;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.CodecUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CaptchaVerificationAuthResource extends ICRESTResourceHandler{

	private static final Logger LOGGER = Logger.getLogger(CaptchaVerificationAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		User user = null;
		String hashedSID = null;
		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			
			// Decrypting the token received in the request to retrieve the hashed SID
			String token = request.getParameter("token");
			// The base URI segment must match a RecoveryType constant. Otherwise valueOf throws,
			// and the catch audits and reports that failure like any other.
			AccountsInternalConst.RecoveryType type = AccountsInternalConst.RecoveryType.valueOf(restURI.getCurrentBaseURI());
			// A missing token is rejected before any decryption. The resetip type gets its own
			// IP-recovery message.
			if (!Util.isValid(token)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
				.addCustomData("localized_message", I18NUtil
						.getMessage(AccountsInternalConst.RecoveryType.resetip == type ? "IAM.NEW.IP.RECOVERY.ERROR.INVALID.TOKEN" : "IAM.NEW.RECOVERY.ERROR.INVALID.TOKEN"));
			}
			// hashedSID is kept in an outer variable so the catch can audit with it. A failure
			// before this line is audited with a null session id.
			hashedSID = CryptoUtil.EARDecrypt("accounts.ear.secret.label", token, false);

			// Captcha Verification
			String captchaType = request.getParameter("type");
			String did = request.getParameter("did");
			String option = request.getParameter("option");
			boolean isCaptchaVerified = false;
			// All three newer-captcha parameters must be present and pass. If any one is missing
			// or wrong, the older captcha pair is tried instead.
			if (Util.isValid(captchaType) && Util.isValid(did) && Util.isValid(option)
					&& ZLabsCaptcha.verifyZLabsCaptcha(captchaType, did, option)) {
				// Stats logging is on unless configured off. The solver name logged is derived
				// from captchaType read as an int.
				if((boolean) AccountsConfiguration.getConfigurationTyped("enable.zlabs.captcha.stats.logger", true)) {
					LOGGER.log(Level.INFO, "SOLVED - ZLabs {0} captcha for {1} usecase", new Object[] {ZLabsCaptcha.ZLabsCaptchaAPI.getZLabsAPI(IAMUtil.getInt(captchaType)).name().toLowerCase(), type.name()});
				}
				isCaptchaVerified = true;
			} else {
				// Falling back to the old captcha verification
				String captcha = request.getParameter("captcha");
				String cdigest = request.getParameter("cdigest");
				if (Util.isValid(captcha) && Util.isValid(cdigest) && JCaptcha.verifyCaptcha(cdigest, captcha)) {
					isCaptchaVerified = true;
				}
			}
			if(!isCaptchaVerified) {
				// HIP_REQUIRED is used only when neither option nor captcha was sent at all.
				// Otherwise the error is INVALID_HIP. For example, an empty option string is not
				// null, so it gives INVALID_HIP.
				IAMStatusCode.StatusCode code = option == null && request.getParameter("captcha") == null ? IAMStatusCode.StatusCode.HIP_REQUIRED : IAMStatusCode.StatusCode.INVALID_HIP;
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage(code == IAMStatusCode.StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID"));
			}
			String[] parameters = {request.getRemoteAddr()};
			// The brute-force counter for the recovery use case is updated with the client address
			// only after the captcha has passed.
			BruteForceController.updateThrottle(AccountsInternalConst.AdvanceBruteForceControllerUsecases.recovery.name(), parameters, false);
			
			// Retrieving user data
			String identifier = (String)restURI.getParentIdentifier();
			// On client-portal servers, the parent identifier from the REST URI is used directly.
			if(!ClientPortalUtil.isClientServer()) {
				// Drops the first eight characters of the path info, then cuts at the next slash.
				// For example, "/lookup/enc123/captcha" gives "enc123/captcha", then "enc123". A
				// path with no later slash throws and ends in the catch.
				identifier = request.getPathInfo().substring(8); 
				identifier = identifier.substring(0,identifier.indexOf("/"));
			}
			// The identifier is encrypted in the URL in both cases, so it is decrypted here before
			// lookup.
			identifier = Util.getDecryptedValue(identifier);
			DataHandler datahandler = DataHandler.getInstance();
			user = datahandler.getUser(identifier, request);
			JSONObject data = new JSONObject();
			boolean isPortalInvitedUser = false;
			if (user == null) {
				// A user not found locally may live in another data centre. In that case the error
				// carries the login id, the data-centre name and its server URL, so the client can
				// redirect.
				SystemResourceProto.DCLocation location = datahandler.getGeoDCLocation(identifier);
				if (location != null) {
					data.put("loginid", identifier);
					data.put("dc", location.getLocation());
					data.put("redirect_uri", DCLUtil.getServerUrl(location));
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("data", data);					
				}
				// A portal-invited user is looked up through the client-portal API and flagged, so
				// the cache entry below records it.
				if (datahandler.isClientPortal() && ClientPortalUtil.isInvitedUser(identifier)) {
					isPortalInvitedUser = true;
					user = Util.clientPortalAPI.getUser(ClientPortalUtil.getCurrentZAID(), identifier);
				}
				if (user == null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST.SIGNUP.BLOCKED"));
				}
			}
			
			// Policy Check
			RecoveryFactor factor = RecoveryFactor.getInstance();
			IAMStatusCode.StatusCode policyError;
			// A non-null status code means a policy blocks recovery. Its localized message depends
			// on the request, the user, the servicename parameter and the recovery type.
			if ((policyError = LookupResource.checkPolicy(user, request, factor, false)) != null) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(policyError.getCode()).setCustomErrorMessage(policyError.getMessage())
				.addCustomData("localized_message", RecoveryUtil.getI18NKeyForPolicyError(request, policyError, user,
						request.getParameter("servicename"), type));
			}
			
			// Recovery Init
			factor.addRecoveryInfo(user, data);
			HashMap<String, String> cacheData = new HashMap<>();
			// The "cv" flag records that the captcha was verified for this recovery session,
			// alongside the recovery type.
			cacheData.put("cv", "true");
			cacheData.put("rec_type", type.name());
			if(isPortalInvitedUser) {
				cacheData.put(AccountsInternalConst.Attributes.IS_PORTAL_INVITED_USER.getValue(), "true");
			}
			String jwtToken = RecoveryJWEToken.generateRecoveryJWTToken(user.getZuid(), hashedSID, type);
			// The cache key uses the user's zuid and the SHA-512 hex of the hashed session id,
			// with the temporary-token validity as expiry. Because of short-circuiting, a null JWT
			// skips the cache write. A null JWT and a failed write both report ERROR_IN_PROCESS.
			if (jwtToken == null || !Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), 
					MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex(hashedSID)), cacheData, Util.getTempTokenValidity())) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			RecoveryModes modes = new RecoveryModes(user, request);
			JSONObject modesJson = modes.initRecoveryPrimaryModes(identifier, type);
			if (modesJson == null) {
				// With no recovery modes, org users whose role is not 2 are told to contact their
				// admin. Everyone else is told to contact support.
				if (user.isOrgUser() && user.getUserRole() != 2) {
					throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(IAMStatusCode.StatusCode.NO_RECOVERY_MODES.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.NO_RECOVERY_MODES.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.PASSWORD.CONTACT.ADMIN"));
				} else {
					throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(IAMStatusCode.StatusCode.NO_RECOVERY_MODES.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.NO_RECOVERY_MODES.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.SIGNIN.CONTACT.SUPPORT"));
				}
			}
			// The resetip flag is passed along. Org contact details, a help link from
			// configuration and the super-admin flag are added only when details come back.
			JSONObject orgContactDetails = RecoveryUtil.getOrgContactDetails(user, datahandler, AccountsInternalConst.RecoveryType.resetip == type);
			if (orgContactDetails != null) {
				orgContactDetails.put("doc_link", AccountsConfiguration
							.getConfiguration("iam.recovery.contact.admin.learnwhy.link", "https://links.example/contactadmin_fp"));
				data.put("org_details", orgContactDetails);
				data.put("is_super_admin", user.isOrgSuperAdmin());
			}
			// The response identifier is the user's zuid, not the looked-up login identifier.
			data.put("identifier", user.getZuid());
			data.put("modes", modesJson);
			data.put("jwt", jwtToken);
			// Success is audited with status 1 as a lookup-captcha step.
			RecoveryUtil.doAudit(user, hashedSID, AccountsConstants.RecoveryRequestTypes.LOOKUP.getType(), AccountsConstants.RecoveryAuditData.LOOKUP_CAPTCHA.getMode(), 1, null);
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in Recovery Captcha verification", e);
			// Any exception, including ones thrown above, is converted before auditing. User and
			// hashedSID may still be null, depending on where the failure happened.
			ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
			RecoveryUtil.doAudit(user, hashedSID, AccountsConstants.RecoveryRequestTypes.LOOKUP.getType(), AccountsConstants.RecoveryAuditData.LOOKUP_CAPTCHA.getMode(), 0, ie.getCustomErrorCode());
			throw ie;
		}
	}
}
