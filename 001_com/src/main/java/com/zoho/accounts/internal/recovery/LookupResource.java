/*
 * Handles account-recovery lookup requests in two modes. The "primary" and "resetip" modes look up
 * a user by login identifier after a brute-force check and return an encrypted session token. The
 * "digest" mode validates a recovery digest, runs sign-in policies through checkPolicy, and caches
 * recovery state under a key built from the user's zuid and a SHA-512 of a session id from
 * generateToken. It then returns a JWT plus org and IP-restriction details. Successful paths audit
 * with status 1, and the catch block audits every failure with status 0 before rethrowing it as an
 * ICRESTException.
 */
package com.zoho.accounts.internal.recovery;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.BruteForceController.Action;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsConstants.RecoveryAuditData;
import com.zoho.accounts.AccountsConstants.RecoveryRequestTypes;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.recovery.RecoveryUtil.IPRestriction;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.Authenticator.AuthPolicy;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.RecoveryType;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class LookupResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(LookupResource.class.getName());

	/**
	 * Dispatches on the "mode" request parameter; any mode other than primary, resetip or digest
	 * falls to the final else and fails with ERROR_IN_PROCESS.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// The session id and user are declared outside the try so the catch block can still audit
		// whatever was resolved before a failure.
		String sessionID = null;
		User user = null;
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String mode = request.getParameter("mode");
		String identifier = (String) restURI.getResourceIdentifer();
		// On non-client-portal servers the identifier is taken from the request path info instead
		// of the parsed REST resource identifier.
		if(!ClientPortalUtil.isClientServer()) {
			identifier = request.getPathInfo().substring(8);		// strips the fixed 8-character path prefix
		}
		// Set only on the digest path; the catch block overwrites it with its own mode before
		// auditing.
		int requestMode = 0;

		try {
			DataHandler datahandler = DataHandler.getInstance();

			if("primary".equalsIgnoreCase(mode) || "resetip".equalsIgnoreCase(mode)) {
				// The session id is created before the brute-force check so that a captcha error
				// can already carry the encrypted token back to the client.
				sessionID = generateToken(identifier);
				String token  = CryptoUtil.EAREncrypt("accounts.ear.secret.label", sessionID, false);
				String[] params = new String[] {request.getRemoteAddr()};
				// The counter for this remote address is incremented before the action is read, so
				// the current request counts toward the limit.
				BruteForceController.increment(AccountsInternalConst.AdvanceBruteForceControllerUsecases.recovery.name(), params);
				JSONObject actionJson = BruteForceController.getAction(AccountsInternalConst.AdvanceBruteForceControllerUsecases.recovery.name(), params);
				if(actionJson != null) {
					Action action = (Action) actionJson.opt("action");
					// Only a captcha action stops the request here; a null action JSON or any
					// other action lets the lookup continue.
					if(action == Action.captcha) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.HIP_REQUIRED.getCode()).setCustomErrorMessage(StatusCode.HIP_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED")).addCustomData("token", token);
					}
				}

				JSONObject data = new JSONObject();
				data.put("loginid", identifier);

				user = datahandler.getUser(identifier, request);

				// Identifiers that are valid phone numbers are refused when the org policy
				// disallows recovery by mobile number; this check runs before the null-user test
				// below.
				if(IAMUtil.isValidPhoneNumber(identifier) && !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.getCode()).setCustomErrorMessage(StatusCode.MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.POLICY.RESTRICT.MOBILE.RECOVERY"));
				}

				// With no local user, a geo data-centre lookup decides the reply: a known location
				// returns its dc name and server URL as redirect data, otherwise
				// throwInvalidUserError always throws, so the user is non-null after this block.
				if(user==null) {
					SystemResourceProto.DCLocation location = datahandler.getGeoDCLocation(identifier);
					if (location != null) {
						data.put("dc", location.getLocation());
						data.put("redirect_uri", location.getServerUrl());
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(StatusCode.USER_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("data", data);
					}
					throwInvalidUserError(request, datahandler);
				}
				data.put("identifier", user.getZuid());
				data.put("token", token);
				data.put("status", "success");
				// Successful login-id lookup is audited with status 1 and no response code; the
				// raw session id is audited while only the encrypted token is returned.
				RecoveryUtil.doAudit(user, sessionID, RecoveryRequestTypes.LOOKUP.getType(), RecoveryAuditData.LOOKUP_LOGINID.getMode(), 1, null);
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
			} else if ("digest".equalsIgnoreCase(mode)) {

				// The digest type is chosen by the first prefix the identifier starts with; if
				// none matches, digestType stays null and only the final else branch below handles
				// it.
				RecoveryType recoveryType = null;
				String digestEmail = null;
				DigestType digestType = null;
				UserEmail userEmail = null;
				if(identifier.startsWith(DigestType.RESET_PASSWORD.getDigestPrefix())) {				// primary reset password
					digestType = DigestType.RESET_PASSWORD;
					recoveryType = RecoveryType.password;
				} else if(identifier.startsWith(DigestType.DOMAIN_VERIFICATION.getDigestPrefix())) {	// domain verification in reset password
					digestType = DigestType.DOMAIN_VERIFICATION;
					recoveryType = RecoveryType.password;
				} else if(identifier.startsWith(DigestType.RESET_IP.getDigestPrefix())) {				// primary ip reset
					digestType = DigestType.RESET_IP;
					recoveryType = RecoveryType.resetip;
				} else if(identifier.startsWith(DigestType.DOMAIN_VERIFICATION_RESET_IP.getDigestPrefix())) {	// ip reset through domain
					digestType = DigestType.DOMAIN_VERIFICATION_RESET_IP;
					recoveryType = RecoveryType.resetip;
				}

				Digest digest = RecoveryUtil.validateDigest(identifier, digestType);
				user = Util.USERAPI.getUserFromZUID(digest.getZid());
				if(user==null) {
					throwInvalidUserError(request, datahandler);
				}
				digestEmail = digest.getEmailId();

				// Email digests must carry a valid email that is still one of the user's
				// addresses; userEmail is assigned inside the condition and later read for the
				// unconfirmed-email check.
				if(DigestType.RESET_IP == digestType || DigestType.RESET_PASSWORD == digestType) {			// email digest
					if(!IAMUtil.isValid(digestEmail) || (userEmail = user.getEmail(digestEmail)) == null) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.DIGEST.NOT.EXIST"));
					}

					requestMode = RecoveryType.password == recoveryType ? RecoveryAuditData.LOOKUP_DIGEST.getMode() : RecoveryAuditData.IP_RESET_DIGEST.getMode();

				} else if(DigestType.DOMAIN_VERIFICATION == digestType || DigestType.DOMAIN_VERIFICATION_RESET_IP == digestType) {			// new recovery option digest
					// Domain-verification digests are accepted only for org admins.
					if(user==null || !user.isOrgAdmin()) {
						throwInvalidUserError(request, datahandler);
					} 
					requestMode = RecoveryType.password == recoveryType ? RecoveryAuditData.DOMAIN_DIGEST.getMode() : RecoveryAuditData.DOMAIN_IP_DIGEST.getMode();

					// The digest's args data is expected to be JSON holding "domain" and "cname";
					// the domain must exist, be verified and belong to the same org as the user,
					// compared by zoid.
					JSONObject digestJson = digest.hasArgsData() && Util.isValid(digest.getArgsData()) ? new JSONObject(digest.getArgsData()) : null;
					OrgDomain orgDomain = digestJson != null ? Util.ORGAPI.getOrgDomain(digestJson.optString("domain")) : null;
					if(orgDomain==null || !orgDomain.isVerified() || IAMUtil.getLong(user.getZoid()) != orgDomain.getZOID()) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.DOMAIN"));
					}

					String cName = digestJson.getString("cname");
					// The CNAME host is built as cname plus "." plus domain, for example "abc" and
					// "example.com" give "abc.example.com", and it must resolve to the configured
					// CNAME destination.
					boolean isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingCNAMERecord(cName + "." + digestJson.getString("domain"), IAMUtil.getDomainCNAMEDestination());
					if(!isVerified) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.DOMAIN_NOT_VERIFIED_YET.getCode()).setCustomErrorMessage(StatusCode.DOMAIN_NOT_VERIFIED_YET.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.DOMAIN.NOT.VERIFIED.YET"));
					}

				} else {		// digest is invalid or mode doesnt match with digest
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCOUNT.RECOVERY.ERROR.DIGEST.NOT.EXIST"));
				}

				HashMap<String, String> cacheData = new HashMap<String, String>();
				String serviceName = digest.getAppName();
				String serviceUrl = digest.getServiceUrl();
				// Set before checkPolicy so the policies evaluated for this request can read it.
				request.setAttribute("exclude.mfa.trustcookie.validate", "true");
				// MFA policy is included here; MFA_REDIRECTION is not treated as an error, while
				// any other returned code aborts with a localized policy message.
				StatusCode code = checkPolicy(user, request, recoveryType, true);
				if(code != null && StatusCode.MFA_REDIRECTION != code) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage()).addCustomData("localized_message", RecoveryUtil.getI18NKeyForPolicyError(request, code, user, serviceName));
				}

				JSONObject digestLookupData = null;
				// A fresh session id derived from the zuid replaces none from earlier; the JWT
				// ties zuid, session id and recovery type together, and the cache key uses the
				// SHA-512 of the same session id.
				sessionID = generateToken(user.getZuid());
				String jwtToken = RecoveryJWEToken.generateRecoveryJWTToken(user.getZuid(), sessionID, recoveryType);

				cacheData.put("rec.digest", identifier);
				cacheData.put("rec.mode", SigninUtil.toModeofSigninString(null, UserOperation.RECOVERY.getValue(), requestMode));

				// Records an unconfirmed digest email in the cache so later recovery steps can
				// tell it was not confirmed.
				if((identifier.startsWith(DigestType.RESET_PASSWORD.getDigestPrefix())||identifier.startsWith(DigestType.RESET_IP.getDigestPrefix())) && IAMUtil.isValidEmailId(digestEmail)) {				// if email is unconfirmed
					if(!userEmail.isConfirmed()) {
						cacheData.put("rec.unconf.email", digestEmail);
					}
				}

				// When MFA is required, handleMFA's data is returned and the cache entry is
				// written without "rec.verified"; if handleMFA returns null, code is cleared so
				// the request proceeds as fully verified below.
				if(StatusCode.MFA_REDIRECTION == code) {
					digestLookupData = RecoveryUtil.handleMFA(user, request, restURI);

					if(digestLookupData != null) {
						Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex(sessionID)), cacheData, Util.getTempTokenValidity());
					} else {
						code = null;
					}
				} 

				// Reached when no policy blocked the request or MFA was skipped; the entry is
				// marked verified and, for password recovery, the user's password policy is
				// returned.
				if(code == null) {
					digestLookupData = new JSONObject();
					if(RecoveryType.password == recoveryType) {
						digestLookupData.put("pwdpolicy", WebClientUtil.getPasswordPolicy(user, null));
					}

					cacheData.put("rec.verified", "true");
					Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex(sessionID)), cacheData, Util.getTempTokenValidity());
				}

				// Falls back to building contact details from the org of the user's zaid,
				// HTML-encoding the org name and a morphed contact email.
				JSONObject orgContactDetails = RecoveryUtil.getOrgContactDetails(user, datahandler);
				if(orgContactDetails != null) {
					digestLookupData.put("org_details", orgContactDetails);
				} else if(user.isOrgUser()){
					Org org = Util.ORGAPI.getOrg(Long.parseLong(user.getZaid()));
					if(org != null) {
						String orgContactEmail = datahandler.getOrgContactSupportEmail(org);
						JSONObject orgConDetails = new JSONObject();
						orgConDetails.put("org_name", IAMEncoder.encodeHTML(org.getDisplayName()));
						orgConDetails.put("org_contact", IAMEncoder.encodeHTML(SigninUtil.getMorphedEmail(orgContactEmail)));
						digestLookupData.put("org_details", orgConDetails);
					}
				}
				// IP-reset rules: a personal user must have personal IP restriction ENABLED, with
				// the error text chosen by whether it is NONE. An org non-admin must currently be
				// blocked by the allowed-IPs policy, and if blocked with no personal restriction
				// the org controls the IPs, so the admin must be contacted. An admin gets orgIp
				// and userIp flags.
				if(RecoveryType.resetip == recoveryType) {
					IPRestriction restrictedType = RecoveryUtil.isUserRestrictedWithPersonalIP(user);

					if(!user.isOrgUser()) {
						if(restrictedType != IPRestriction.ENABLED) {
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.NO_IP_RESTRICTION_FOUND.getCode()).setCustomErrorMessage(StatusCode.NO_IP_RESTRICTION_FOUND.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(restrictedType == IPRestriction.NONE ? "IAM.NEW.IP.NOT.FOUND" : "IAM.NEW.IP.ALLOWED", SigninUtil.getSigninURLWithParams()));
						}
					} else if(user.isOrgUser() && !user.isOrgAdmin()) {
						StatusCode scode = Authenticator.AuthPolicy.UserAllowedIPsPolicy.checkPolicyAllowed(user, request, null, new SignInParams(request));
						if(scode != StatusCode.USER_NOT_ALLOWED_IP) {
							throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(StatusCode.NO_IP_RESTRICTION_FOUND.getCode()).setCustomErrorMessage(StatusCode.NO_IP_RESTRICTION_FOUND.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.IP.NOT.FOUND", SigninUtil.getSigninURLWithParams()));
						} else if(restrictedType == IPRestriction.NONE) {
							Org org = Util.ORGAPI.getOrg(Long.parseLong(user.getZaid()));
							String contactEmail = org != null ? datahandler.getOrgContactSupportEmail(org) : null;
							throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(StatusCode.ORG_ENABLED_IP_ADDRESS.getCode()).setCustomErrorMessage(StatusCode.ORG_ENABLED_IP_ADDRESS.getMessage()).addCustomData("localized_message", IAMUtil.isValid(contactEmail) ? I18NUtil.getMessage("IAM.RESET.IP.CONTACT.ADMIN.WITH.CONTACT.EMAIL", SigninUtil.getMorphedEmail(contactEmail)) : I18NUtil.getMessage("IAM.RESET.IP.CONTACT.ADMIN"));
						}
					} else if(user.isOrgAdmin()) {
						List<AuthorizedIp> orgIpRanges = Util.authDomainAPI.getAllAuthorizedIPsOfOrg(user.getZoid(), Util.getIAMServiceName());
						if(orgIpRanges != null && !orgIpRanges.isEmpty()) {
							digestLookupData.put("orgIp", "true");
						}

						if(restrictedType == IPRestriction.ENABLED) {
							digestLookupData.put("userIp", "true");
						} else if(orgIpRanges == null) {
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.NO_IP_RESTRICTION_FOUND.getCode()).setCustomErrorMessage(StatusCode.NO_IP_RESTRICTION_FOUND.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.IP.NOT.FOUND", SigninUtil.getSigninURLWithParams()));
						}
					}
				} 

				digestLookupData.put("status", "success");
				digestLookupData.put("jwt", jwtToken);
				digestLookupData.put("service_name",serviceName);
				digestLookupData.put("service_url", serviceUrl);
				digestLookupData.put("identifier", user.getZuid());
				digestLookupData.put("recoveryType", recoveryType);
				digestLookupData.put("loginid", user.getContactEmail());

				request.setAttribute("servicename", serviceName);
				// At this point code is either null or MFA_REDIRECTION, since every other code was
				// thrown earlier, so the audit records MFA_REDIRECTION's code only for pending-MFA
				// lookups.
				String responseCode = code != null ? code.getCode() : null;
				RecoveryUtil.doAudit(user, sessionID, RecoveryRequestTypes.LOOKUP.getType(), requestMode, 1, responseCode);		// recovery lookup
				// Logs the digest email only when the debug configuration flag is on.
				if((Boolean) AccountsConfiguration.getConfigurationTyped("debug.account.recovery", false)) {
					LOGGER.log(Level.INFO, "Account recovery primary factor useremail through digest", digestEmail);
				}
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(digestLookupData));
			} else {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in Recovery Lookup" , e); 
			ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
			// Only "primary" is audited as a login-id lookup; "resetip", "digest" and unknown
			// modes are all audited as digest lookups.
			requestMode = "primary".equalsIgnoreCase(mode) ? RecoveryAuditData.LOOKUP_LOGINID.getMode() : RecoveryAuditData.LOOKUP_DIGEST.getMode();
			// The submitted identifier is kept in the audit only for primary lookups that never
			// resolved a user.
			String responseMessage = (user == null && "primary".equalsIgnoreCase(mode)) ? identifier : null;
			// Failures before any session id existed get one from the user's zuid, or from an
			// empty string when no user was found.
			sessionID = sessionID != null ? sessionID : generateToken(user != null ? user.getZuid() : "");
			RecoveryUtil.doAudit(user, sessionID, RecoveryRequestTypes.LOOKUP.getType(), requestMode, 0, ie.getCustomErrorCode(), responseMessage);
			throw ie;
		}
	}

	/**
	 * Runs policies in list order and returns the first non-null status code, or null when all
	 * pass. Password recovery adds three extra policies, and the MFA policy is appended last, so
	 * MFA_REDIRECTION can only come back after every other policy has passed. Each policy gets its
	 * own new SignInParams built from the request.
	 */
	public static StatusCode checkPolicy(User user, HttpServletRequest request, RecoveryType recType, boolean addMFAPolicy) throws IAMException {
		ArrayList<AuthPolicy> authPolicies = new ArrayList<AuthPolicy>();
		authPolicies.add(Authenticator.AuthPolicy.UserActivePolicy);
		authPolicies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
		authPolicies.add(Authenticator.AuthPolicy.OrgZohoSigninPolicy);
		if(RecoveryType.password == recType) {
			authPolicies.add(Authenticator.AuthPolicy.OrgPasswordRecoveryPolicy);
			authPolicies.add(Authenticator.AuthPolicy.MinPasswordAgePolicy);
			authPolicies.add(Authenticator.AuthPolicy.UserAllowedIPsPolicy);
		}

		if(addMFAPolicy) {
			authPolicies.add(Authenticator.AuthPolicy.UserMFAPolicy);
		}

		for(AuthPolicy policy : authPolicies) {
			StatusCode code = policy.checkPolicyAllowed(user, request, null, new SignInParams(request));
			if(code != null) {
				return code;
			}
		}
		return null;
	}

	/**
	 * Always throws USER_NOT_EXISTS. The message carries a signup link only when the server is not
	 * a client portal, registration is enabled by configuration (default "true"), and
	 * hide_reg_link is absent or not "true".
	 */
	private static void throwInvalidUserError(HttpServletRequest request, DataHandler dataHandler) throws ICRESTException {
		String i18nKeyMessage = null;
		if(!dataHandler.isClientPortal() && "true".equals(AccountsConfiguration.getConfiguration("enable.user.registration", "true")) && (request.getParameter("hide_reg_link")==null || !"true".equals(request.getParameter("hide_reg_link")))) {
			i18nKeyMessage = I18NUtil.getMessage("IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST", SigninUtil.getSignupURL(request));
		} else {
			i18nKeyMessage = I18NUtil.getMessage("IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST.SIGNUP.BLOCKED");
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_EXISTS.getMessage()).addCustomData("localized_message", i18nKeyMessage);
	}

	/**
	 * Produces an MD5 of the identifier (null treated as empty), the current time in milliseconds
	 * and a random code, so repeated calls for the same identifier differ; on any exception it
	 * logs and returns null.
	 */
	private static String generateToken(String identifier) {
		try {
			return CodecUtil.md5(identifier != null ? identifier : "", System.currentTimeMillis()+"", MailUtil.Generator.RandomCode.generate());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating account recovery token",e);
		} 
		return null;
	}
	
}
