/*
 * Handles the captcha step of an account-recovery lookup over REST. It checks an encrypted token
 * and a captcha, resolves the account from the request, applies recovery policy and, for the
 * resetip type, IP-restriction rules, then issues a recovery JWT and lists the available recovery
 * modes. A cache entry keyed by the user and a SHA-512 hash of the decrypted token marks the
 * captcha as verified alongside that JWT. Every outcome is audited: success records 1, while any
 * exception is logged, converted to an ICRESTException, audited with 0 and its error code, then
 * rethrown.
 */
package com.zoho.accounts.internal.recovery.lookup;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.recovery.LookupResource;
import com.zoho.accounts.internal.recovery.RecoveryJWEToken;
import com.zoho.accounts.internal.recovery.RecoveryModes;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CaptchaVerificationAuthResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(CaptchaVerificationAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI,ResourceObject resourceObject) throws ICRESTException {
		// user and hashedSID live outside the try so the catch can audit them; they are still null
		// there if the failure happens before they are assigned.
		User user = null;
		String hashedSID = null;
		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			String token = request.getParameter("token");
			// Enum.valueOf throws IllegalArgumentException for a base URI that names no
			// RecoveryType, and the catch handles it like any other failure.
			AccountsInternalConst.RecoveryType type = AccountsInternalConst.RecoveryType.valueOf(restURI.getCurrentBaseURI());
			if (!Util.isValid(token)) {
				// Only the localized wording depends on the type: resetip gets the IP-recovery
				// message, every other type gets the general recovery one.
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(AccountsInternalConst.RecoveryType.resetip == type ? "IAM.NEW.IP.RECOVERY.ERROR.INVALID.TOKEN" : "IAM.NEW.RECOVERY.ERROR.INVALID.TOKEN"));
			}
			// The decrypted value is reused later for the JWT, the cache key and both audit calls.
			hashedSID = CryptoUtil.EARDecrypt("accounts.ear.secret.label", token, false);
			String captcha = request.getParameter("captcha");
			String cdigest = request.getParameter("cdigest");
			if (!Util.isValid(captcha) || !Util.isValid(cdigest) || !JCaptcha.verifyCaptcha(cdigest, captcha)) {
				// A missing captcha parameter gives HIP_REQUIRED. A present one gives INVALID_HIP,
				// even when it is empty, the digest is missing, or verification fails. For
				// example, captcha="" is non-null, so it yields INVALID_HIP.
				IAMStatusCode.StatusCode code = (request.getParameter("captcha") != null) ? IAMStatusCode.StatusCode.INVALID_HIP : IAMStatusCode.StatusCode.HIP_REQUIRED;
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(code.getCode())
				.setCustomErrorMessage(code.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(code == IAMStatusCode.StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID"));
			}
			String[] parameters = new String[] { request.getRemoteAddr() };
			// The recovery throttle keyed by the caller's remote address is updated only after the
			// captcha has passed.
			BruteForceController.updateThrottle(AccountsInternalConst.AdvanceBruteForceControllerUsecases.recovery.name(), parameters, false);
			String identifier = (String) restURI.getParentIdentifier();
			if(!ClientPortalUtil.isClientServer()) {
				// Take the identifier from the path segment following the fixed prefix
				identifier=request.getPathInfo().substring(8);
				// For a path info of "/abcdefguser1/next", substring(8) leaves "user1/next" and
				// this cut gives "user1". If no slash follows, indexOf returns -1 and substring
				// throws, which surfaces through the catch.
				identifier=identifier.substring(0,identifier.indexOf("/"));
			}
			DataHandler datahandler = DataHandler.getInstance();
			user = datahandler.getUser(identifier, request);
			JSONObject data = new JSONObject();
			// For an unknown identifier, a geo DC match returns the login id, DC name and server
			// URL in the error data so the client can move on. Without a match the result is
			// USER_NOT_EXISTS.
			if (user == null) {
				SystemResourceProto.DCLocation location = datahandler.getGeoDCLocation(identifier);
				if (location != null) {
					data.put("loginid", identifier);
					data.put("dc", location.getLocation());
					data.put("redirect_uri", location.getServerUrl());
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("data", data);
				}
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST.SIGNUP.BLOCKED"));
			}
			IAMStatusCode.StatusCode policyError;
			// A non-null result from the policy check means recovery is blocked for this user and
			// type.
			if ((policyError = LookupResource.checkPolicy(user, request, type, false)) != null) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(policyError.getCode())
				.setCustomErrorMessage(policyError.getMessage()).addCustomData("localized_message", RecoveryUtil.getI18NKeyForPolicyError(request, policyError, user, request.getParameter("servicename")));
			}
			// IP reset has three cases: a personal account, an org member who is not an admin, and
			// an org admin.
			if (AccountsInternalConst.RecoveryType.resetip == type) {
				RecoveryUtil.IPRestriction restrictedType = RecoveryUtil.isUserRestrictedWithPersonalIP(user);
				// A personal account may reset only when its personal IP restriction is ENABLED.
				// The message then separates NONE from any other state.
				if (!user.isOrgUser()) {
					if (restrictedType != RecoveryUtil.IPRestriction.ENABLED) {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage((restrictedType == RecoveryUtil.IPRestriction.NONE ? "IAM.NEW.IP.NOT.FOUND" : "IAM.NEW.IP.ALLOWED"), SigninUtil.getSigninURLWithParams()));
					}
				} else if (user.isOrgUser() && !user.isOrgAdmin()) {
					// The org member continues only if the allowed-IPs policy rejects this request
					// with USER_NOT_ALLOWED_IP; any other code means there is no block to reset.
					IAMStatusCode.StatusCode scode = Authenticator.AuthPolicy.UserAllowedIPsPolicy.checkPolicyAllowed(user, request, null, new SignInParams(request));
					if (scode != IAMStatusCode.StatusCode.USER_NOT_ALLOWED_IP) {
						throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage( "IAM.NEW.IP.NOT.FOUND", SigninUtil.getSigninURLWithParams()));
					}
					// When the block exists but the user has no personal restriction, it comes
					// from the org side, so the user is sent to an admin. The morphed contact
					// email is included when the org has a valid one.
					if (restrictedType == RecoveryUtil.IPRestriction.NONE) {
						Org org = Util.ORGAPI.getOrg(Long.parseLong(user.getZaid()));
						String contactEmail = org != null ? datahandler.getOrgContactSupportEmail(org) : null;
						throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_ENABLED_IP_ADDRESS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_ENABLED_IP_ADDRESS.getMessage())
						.addCustomData("localized_message", IAMUtil.isValid(contactEmail) ? I18NUtil.getMessage("IAM.RESET.IP.CONTACT.ADMIN.WITH.CONTACT.EMAIL", SigninUtil.getMorphedEmail(contactEmail)) : I18NUtil.getMessage("IAM.RESET.IP.CONTACT.ADMIN"));
					}
				} else if (user.isOrgAdmin()) {
					// For admins, orgIp is flagged when the org has ranges and userIp when the
					// personal restriction is enabled. The error fires only when the restriction
					// is not enabled and the list is null. An empty list with restriction NONE
					// passes with neither flag set.
					List<AccountsProto.Account.AuthDomain.AuthorizedIp> orgIpRanges = Util.authDomainAPI.getAllAuthorizedIPsOfOrg(user.getZoid(), Util.getIAMServiceName());
					if (orgIpRanges != null && !orgIpRanges.isEmpty()) {
						data.put("orgIp", "true");
					}
					if (restrictedType == RecoveryUtil.IPRestriction.ENABLED) {
						data.put("userIp", "true");
					} else if (orgIpRanges == null) {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage( "IAM.NEW.IP.NOT.FOUND", SigninUtil.getSigninURLWithParams()));
					}
				}
			}
			// The "cv" marker expires after the temp-token validity period. Because its key uses
			// zuid plus the SHA-512 hex of hashedSID, it belongs to this token only.
			HashMap<String, String> cacheData = new HashMap<String, String>();
			cacheData.put("cv", "true");
			String jwtToken = RecoveryJWEToken.generateRecoveryJWTToken(user.getZuid(), hashedSID, type);
			// Both steps must succeed or the result is ERROR_IN_PROCESS. The cache write is
			// skipped entirely when the JWT is null, because of short-circuit evaluation.
			if (jwtToken == null || !Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex(hashedSID)), cacheData, Util.getTempTokenValidity())) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			RecoveryModes modes = new RecoveryModes(user, request);
			JSONObject modesJson = modes.initRecoveryPrimaryModes(identifier, type);
			// With no modes, org users whose role is not 2 are told to contact their admin;
			// everyone else is told to contact support.
			if (modesJson == null) {
				throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(IAMStatusCode.StatusCode.NO_RECOVERY_MODES.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.NO_RECOVERY_MODES.getMessage())
				.addCustomData("localized_message", (user.isOrgUser() && user.getUserRole() != 2) ? I18NUtil.getMessage("IAM.PASSWORD.CONTACT.ADMIN") : I18NUtil.getMessage("IAM.NEW.SIGNIN.CONTACT.SUPPORT"));
			}
			// Org details come from getOrgContactDetails when it returns any. Otherwise, only for
			// org admins, a fallback holds the HTML-encoded org display name and morphed contact
			// email.
			JSONObject orgContactDetails = RecoveryUtil.getOrgContactDetails(user, datahandler);
			if (orgContactDetails != null) {
				data.put("org_details", orgContactDetails);
			} else if (user.isOrgAdmin()) {
				Org org = Util.ORGAPI.getOrg(Long.parseLong(user.getZaid()));
				if (org != null) {
					String orgContactEmail = datahandler.getOrgContactSupportEmail(org);
					JSONObject orgConDetails = new JSONObject();
					orgConDetails.put("org_name", IAMEncoder.encodeHTML(org.getDisplayName()));
					orgConDetails.put("org_contact", IAMEncoder.encodeHTML(SigninUtil.getMorphedEmail(orgContactEmail)));
					data.put("org_details", orgConDetails);
				}
			}
			// The response also carries whatever orgIp, userIp or org_details entries were added
			// to data above.
			data.put("identifier", user.getZuid());
			data.put("modes", modesJson);
			data.put("jwt", jwtToken);
			// The success audit passes 1 and a null error code, mirroring the failure audit in the
			// catch.
			RecoveryUtil.doAudit(user, hashedSID, AccountsConstants.RecoveryRequestTypes.LOOKUP.getType(), AccountsConstants.RecoveryAuditData.LOOKUP_CAPTCHA.getMode(), 1, null);
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in Recovery Captcha verification", e);
			// Exceptions thrown deliberately above and unexpected ones both pass through this
			// conversion, so callers always receive an ICRESTException whose custom error code is
			// also audited.
			ICRESTException ie =com.zoho.accounts.internal.util.Util.getICRESTException(e);
			RecoveryUtil.doAudit(user, hashedSID, AccountsConstants.RecoveryRequestTypes.LOOKUP.getType(), AccountsConstants.RecoveryAuditData.LOOKUP_CAPTCHA.getMode(), 0,  ie.getCustomErrorCode());
			throw ie;
		}
	}
}
