package com.zoho.accounts.internal.signin;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SigninUtil {

	private static final Logger LOGGER = Logger.getLogger(SigninUtil.class.getName());

	public enum Action{
		ALLOW,ALERT,VERIFY;
	}
	
	public static TokenPairManager.TokenPairAuthHeader setCookieAndReturnTokenPair(HttpServletRequest req, IAMResponse iamResponse, User user, String domain, SignInParams params) throws IAMException {
		try {
			TokenPairManager.TokenPairAuthHeader tokenPairAuth = com.zoho.accounts.internal.Authenticator.generateAccountsTokenPair(req, user, params);
			setTokenPairCookiesInRes(user, iamResponse, params, tokenPairAuth, domain);
			// Tracking cookies are pruned before the trusted-browser cookie is added, so the
			// cookie count does not keep growing.
			if (params.isTFATrust()) {
				removeOldSuspiciousCookies(req, iamResponse);
				IAMCookie tfaCookie = new IAMCookie(AuthenticationUtil.getSecureTFACookieName(user.getZuid()), CSPersistenceAPIImpl.generateTFATicket(req, user, null, params.getTFATrustSec()));
				tfaCookie.setMaxAge(params.getTFATrustSec());
				tfaCookie.setHttpOnly(true);
				tfaCookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
				tfaCookie.setSecure(true);
				tfaCookie.setSameSiteCookie(IAMCookie.getSameSiteForSecureCookies());
				tfaCookie.setCurrentBrowserTime(params.getBrowserTime());
				iamResponse.setCookie(tfaCookie);
			}
			if (isSuspiciousActivityTrackEnabled(user.getZaid(), user.getZuid())) {
				// A tracking cookie flagged invalid on this request is dropped from the response.
				if (com.zoho.accounts.internal.util.Util.getBoolean(req.getAttribute("invalid_satck"), false)) {
					iamResponse.removeCookie(getSuspiciousActivityCookieName(user));
				}
				SuspiciousSigninAction ssa = getSuspiciousActivityActionFromRequest(req);
				// A fresh trusted cookie is issued only when the suspicious-signin decision is
				// ALLOW. An empty token adds no cookie.
				if (ssa != null && ssa.getAction() == Action.ALLOW) {
					String userAgentID = String.valueOf(req.getAttribute("useragent_id"));
					removeOldSuspiciousCookies(req, iamResponse);
					String value = TrustedJWEToken.generateTrustedJWTToken(userAgentID);
					if (Util.isValid(value)) {
						IAMCookie sacn = new IAMCookie(getSuspiciousActivityCookieName(user), value);
						// Validity is configured in days and converted to seconds, e.g. 30 days
						// gives 2,592,000.
						sacn.setMaxAge(AccountsConfiguration.TRUSTED_COOKIE_VALIDITY.toIntValue() * 24 * 60 * 60);
						sacn.setSecure(params.getIsSecureOnly());
						sacn.setHttpOnly(true);
						sacn.setCookiePriority(IAMCookie.CookiePriority.MEDIUM);
						sacn.setCurrentBrowserTime(params.getBrowserTime());
						iamResponse.setCookie(sacn);
					}
				}
			}
			return tokenPairAuth;
		} catch (ResourceException rex) {
			com.zoho.accounts.internal.util.Util.throwIAMException(rex);
			return null;
		}
	}

	private static void setTokenPairCookiesInRes(User user, IAMResponse iamResponse, SignInParams params, TokenPairManager.TokenPairAuthHeader tokenPairAuth, String domain) {
		// Stays -1 unless remember-signin still holds after the policy check.
		int remember = -1;

		// This must run before remember is computed. An org policy that enables session cookies
		// turns remember-signin off on the caller's params too. If the policy lookup fails, the
		// flag is left as it was.
		if(params.isRememberSignin() && user != null && user.isOrgUser()){
			try {
				OrgPolicy policy = Util.ORGAPI.getOrgPolicy(user.getZOID());
				if(policy != null && policy.isSessionCookiesEnabled()){
					params.setRemeberSignin(false);
				}
			} catch (IAMException e) {
				LOGGER.log(Level.WARNING,"Exception while fetching org policy",e);
			}
		}

		if (params.isRememberSignin()) {
			remember = params.getRememberInSec();
			// The persisted lifetime is the remember period plus a grace of days. A positive
			// session timeout picks the minimum day count, otherwise the maximum. For example,
			// 604,800 s plus 2 days gives 777,600 s. The product is formed as long before the cast
			// to int.
			remember += (int)(24l * 60 * 60 * (params.getSessionTimeout() > 0 ? AccountsConfiguration.SMART_TICKET_DELETE_MIN_DAYS.toLongValue() : AccountsConfiguration.SMART_TICKET_DELETE_MAX_DAYS.toLongValue()));
		}

		IAMCookie adtCookie = new IAMCookie(tokenPairAuth.getAdtCookieName(), tokenPairAuth.getAdtToken());
		boolean setCPHostOnlyCookie = false;
		if (ClientPortalUtil.isClientServer()) {
			setCPHostOnlyCookie = checkPortalSetHostOnlyCookieEnabledForService(params);
		}
		// With host-only enabled on a client portal server, no domain is set, so the cookie binds
		// to the exact request host.
		if (!setCPHostOnlyCookie) {
			adtCookie.setDomain(domain);
		}
		adtCookie.setMaxAge(remember);
		if (params.getIsSecureOnly()) {
			adtCookie.setSameSiteCookie(IAMCookie.getSameSiteForSecureCookies());
			adtCookie.setSecure(true);
		} else {
			adtCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.LAX);
		}
		adtCookie.setHttpOnly(true);
		adtCookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
		adtCookie.setCurrentBrowserTime(params.getBrowserTime());
		iamResponse.setCookie(adtCookie);

		IAMCookie bdtCookie = new IAMCookie(tokenPairAuth.getBdtCookieName(), tokenPairAuth.getBdtToken());
		if (!setCPHostOnlyCookie) {
			bdtCookie.setDomain(domain);
		}
		bdtCookie.setMaxAge(remember);
		if (params.getIsSecureOnly()) {
			bdtCookie.setSameSiteCookie(IAMCookie.getSameSiteForSecureCookies());
			bdtCookie.setSecure(true);
		} else {
			bdtCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.LAX);
		}
		bdtCookie.setHttpOnly(true);
		bdtCookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
		bdtCookie.setCurrentBrowserTime(params.getBrowserTime());
		iamResponse.setCookie(bdtCookie);
		LOGGER.log(Level.FINE, "ADT and BDT generated and Cookie set Successfully :: {0}", tokenPairAuth != null ? tokenPairAuth.getZuid() : "");

	}

	/**
	 * Acts only when the request carries more than 20 cookies. Tracking cookies are then removed
	 * earliest expiry first until five remain, e.g. 8 tracked cookies lose the 3 that expire
	 * soonest. At least one is always removed, even when five or fewer are found.
	 */
	public static void removeOldSuspiciousCookies(HttpServletRequest request, IAMResponse iamResponse) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null && cookies.length > 20) {
			// Tracking cookies ordered by expiry time, earliest first
			Map<Long, String> satckCookie = new TreeMap<>();
			String cookieName = AccountsConfiguration.getConfiguration("suspicious.attack.track.cookie.name", "IAMSATCK");
			for (Cookie cookie : cookies) {
				if (cookie.getName().contains(cookieName)) {
					try {
						TrustedJWEToken tokenObj = new TrustedJWEToken(cookie.getValue());
						// Two cookies with the same expiry share one key, so only the later one is
						// kept and can be removed. Cookies whose token cannot be read are skipped
						// and never removed.
						satckCookie.put(tokenObj.getExpiryTime(), cookie.getName());
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "Exception while validating trusted jwt token ", e);
					}
				}
			}
			int satckCookieSize = satckCookie.size();
			int thresholdLimit = 5;
			for (Map.Entry<Long, String> entry : satckCookie.entrySet()) {
				iamResponse.removeCookie(entry.getValue());
				satckCookieSize--;
				if (satckCookieSize <= thresholdLimit) {
					break;
				}
			}
		}
	}

	public static void extendValidityOfCookie(HttpServletRequest req, HttpServletResponse res, User user, SignInParams params) throws ResourceException {
		int rememberInSec = getAndSetSessionValidityFromAuthPolicy(user, params);
		// The token pair is read back from the request cookies. The same tokens are reissued below
		// with the new lifetime.
		TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(req, user.getZaid(), DataHandler.getInstance().isClientPortal());
		String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth);
		// The cast to long keeps the millisecond value from overflowing int. For example, 30 days
		// is 2,592,000 s, which is 2,592,000,000 ms and above the int maximum of 2,147,483,647.
		AccountsProto.Account.User.UserAllDomainsToken userADT = AccountsProto.Account.User.UserAllDomainsToken.newBuilder().setValidityPeriod(System.currentTimeMillis() + (long) rememberInSec * 1000L).build();
		Accounts.UserAllDomainsTokenURI uri = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid(), digestAdt);
		uri.PUT(userADT);
		// The secure flag is recomputed from the current request URL, with -1 as the org id when
		// no user is signed in.
		params.setIsSecureOnly(IAMUtil.isSecure(IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZOID() : -1L, req.getRequestURL().toString()));
		String domain = DataHandler.getInstance().getCookieDomain(req);
		setTokenPairCookiesInRes(user, new IAMResponse(res), params, tokenPairAuth, domain);
	}

	public static int getAndSetSessionValidityFromAuthPolicy(User user, SignInParams params) throws IAMException {
		int rememberInSec = params.getRememberInSec();
		// Policies are consulted only when no remember period was supplied and the user belongs to
		// an org.
		if(rememberInSec < 0 && user.isOrgUser()) {
			//Check for session validity with auth policy
			int sessionPolicyValueInHours = -1;
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) { //No I18N
				RoutingPolicy policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
				if(policy != null && policy.getSessionTimeOut() > 0){
					sessionPolicyValueInHours = policy.getSessionTimeOut();
					// Only a positive routing timeout is used. Storing it in params also makes the
					// cookie code choose the minimum grace days.
					params.setSessionTimeout(sessionPolicyValueInHours);
				}
			} else {
				sessionPolicyValueInHours = IAMUtil.getInt((Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.SESSION_VALIDITY_IN_HOURS)));
				if (sessionPolicyValueInHours < 0) {
					// Falls back to the days policy, e.g. 3 days gives 72 hours and then 259,200
					// s. If neither policy is set, the result stays negative and the defaults
					// below apply.
					sessionPolicyValueInHours = IAMUtil.getInt((Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.SESSION_VALIDITY_IN_DAYS))) * 24;
				}
			}
			rememberInSec = sessionPolicyValueInHours * 60 * 60;
		}
		if (rememberInSec < 0) {
			// Remember-signin gets the long ticket expiry, otherwise the minimum ticket validity.
			// The chosen value is written back to params.
			rememberInSec = params.isRememberSignin() ? AccountsConfiguration.TICKET_EXPIRY_HOURS.hoursToSeconds() : AccountsConfiguration.MINIMUM_TICKET_VALIDITY_HOURS.hoursToSeconds();
		}
		params.setRememberInSec(rememberInSec);
		return rememberInSec;
	}

	/**
	 * Returns null for codes not listed here. A null user falls back to the generic key for that
	 * code.
	 */
	public static String getI18NKeyForPolicyErrors(IAMStatusCode.StatusCode code, User user) {
		switch (code) {
			case USER_NOT_ACTIVE:
				if (user != null) {
					if (user.isGroup()) {
						return "IAM.SIGNIN.ERROR.GROUP.EMAIL.NOT.ALLOWED";//No I18N
					}
					if (user.isOrgUser()) {
						return "IAM.SIGNIN.ERROR.ORG.USER.NOT.ACTIVE";//No I18N
					}
				}
				return "IAM.SIGNIN.ERROR.USER.NOT.ACTIVE"; //No I18N
			case USER_ACCOUNT_CLOSED:
				return "IAM.SIGNIN.ERROR.USER.ACCOUNT.CLOSED"; //No I18N
			case USER_NOT_ACTIVE_IN_SERVICE:
				return "IAM.SIGNIN.ERROR.USER.NOT.ACTIVE.IN.SERVICE"; //No I18N
			case DAILY_SIGNIN_LIMIT_REACHED:
				return "IAM.SIGNIN.ERROR.USER.DAILY.SIGNIN.LIMIT.EXCEEDED"; //No I18N
			case UNAUTHORIZED_ORG_NETWORK_ACCESS:
				return "IAM.SIGNIN.ERROR.ORG.NETWORK.BLOCKED"; //No I18N
			case RESTRICT_SIGNIN_ENABLED:
				return "IAM.SIGNIN.ERROR.RESTRICT.SIGNIN.ENABLED"; //No I18N
			case USER_NOT_ALLOWED_IP:
				return "IAM.SIGNIN.ERROR.USER.NOT.ALLOWED.IP"; //No I18N
			case LOCATION_NOT_ALLOWED:
				return "IAM.SIGNIN.ERROR.USER.NOT.ALLOWED.LOCATION"; //No I18N
			case CONDITIONAL_ACCESS_BLOCK:
				return "IAM.SIGNIN.ERROR.USER.NOT.ALLOWED.REQUEST"; //No I18N
			case SIGNIN_THIRDPARTY_BLOCKED:
				return "IAM.SIGNIN.ERROR.THIRDPARTY.SIGNIN.BLOCKED"; //No I18N
			case USER_NOT_CONFIRMED:
				return "IAM.SIGNIN.ERROR.USER.NOT.CONFIRMED"; //No I18N
			case INVALID_PASSWORD:
				return "IAM.SIGNIN.ERROR.INVALID.PASSWORD"; //No I18N
			case OLD_PASSWORD_MATCHED:
				return "IAM.SIGNIN.ERROR.OLD.PASSWORD";//No I18N
			case USER_MOBILE_NOT_EXISTS:
				return "IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE";//No I18N
			case INVALID_TOTP:
			case INVALID_VERIFICATION_CODE:
				return "IAM.SIGNIN.ERROR.INVALID.VERIFICATION.CODE"; //No I18N
			case INVALID_BACKUPCODE:
				return "IAM.NEW.SIGNIN.ENTER.VALID.BACKUP.CODE"; //No I18N
			case INVALID_DEVICE:
				return "IAM.ERROR.GENERAL"; //No I18N
			case DEVICE_PUSH_REJECTED:
				return "IAM.SIGNIN.ERROR.DEVICE.PUSH.REJECTED"; //No I18N
			case DEVICE_PUSH_PENDING:
				return "IAM.SIGNIN.ERROR.DEVICE.PUSH.PENDING"; //No I18N
			case INVALID_INPUT:
				return "IAM.ERROR.GENERAL"; //No I18N
			case YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED:
				return "IAM.SIGNIN.ERROR.YUBIKEY.VALIDATION.FAILED";//No I18N
			case UNAUTHORIZED_PORTAL_ACCESS:
				return "IAM.SIGNIN.ERROR.UNAUTHORIZED.PORTAL.ACCESS";//No I18N
			case DEVICE_REFRESHTOKEN_INACTIVE:
				return "IAM.SIGNIN.ERROR.ONEAUTH.RELOGIN.REQUIRED";//No I18N
			case CURRENT_MFA_NOT_IN_ENFORCED_MODE:
				return "IAM.SIGNIN.ERROR.CURRENT.MFA.NOT.ENFORCED";//No I18N
			case INVALID_PASS_PHRASE:
				return "IAM.SIGNIN.ERROR.INVALID.PASSPHRASE";
			case INVALID_DIGEST:
				return "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN";
			case MDM_TOKEN_BLOCKED:
				return "IAM.SIGNIN.ERROR.MDM.TOKEN.BLOCKED";//NO I18N
			case SIGNIN_FAILURE_LIMIT_REACHED:
				return "IAM.SIGNIN.ERROR.ORG.SIGNIN.LIMIT.REACHED";//No I18N
			case MANAGED_DEVICE_USER_ACCESS_ONLY:
				return "IAM.SIGNIN.ERROR.MDM.USER.ACCESS.ONLY";//No I18N
			case MANAGED_DEVICE_UNAUTHORIZED:
				return "IAM.SIGNIN.ERROR.MDM.UNAUTHORIZED.DEVICE";//No I18N
			case MANAGED_DEVICE_SIGNIN_ONLY:
				return "IAM.SIGNIN.ERROR.MDM.UNTRUSTED.DEVICE";//No I18N
			case USER_MARKED_AS_SPAM:
				return "IAM.SIGNIN.ERROR.USER.SPAM";//No I18N
			case SMARTSIGNIN_NOT_ALLOWED:
				return "IAM.SIGNIN.ERROR.SMART.SIGNIN.NOT.ALLOWED";//No I18N
			case SIGNIN_ZOHO_BLOCKED:
				return "IAM.SIGNIN.ERROR.CUSTOM.SSO.NOT.ALLOWED";//No I18N
			case USER_NOT_APPROVED:
				return "IAM.SIGNIN.ERROR.USER.NOT.APPROVED";//No I18N
			case GEOFENCING_LOCATION_MISMATCH:
				return "IAM.SIGIN.ERROR.USER.GEO.LOCATIION.MISMATCH";
			case LOW_SECURITY_SCORE:
				return "IAM.SIGNIN.ERROR.LOW.SECURITY.SCORE";//No I18N
			case AD_SIGNIN_CONF_NOT_ADDED:
				return "IAM.AD.CONF.NOT.ADDED";//No I18N
			case AD_COMMUNICATION_ERROR:
				return "IAM.AD.COMMUNICATION.ERROR";//No I18N
			case AD_BIND_ERROR:
				return "IAM.AD.BIND.ERROR";//No I18N
			case INVALID_AD_PASSWORD:
				return "IAM.AD.ERROR.INVALID.PASSWORD";//No I18N
			case ORG_NOT_ACTIVE:
				if(user != null && !user.isOrgAdmin()){
					return "IAM.SIGNIN.ERROR.ORG.NOT.ACTIVE.ORG.USER";//No I18N
				}
				return "IAM.SIGNIN.ERROR.ORG.NOT.ACTIVE";//No I18N
			case AGENT_USER_NOT_ALLOWED_TO_SIGNIN:
				return "IAM.SIGNIN.ERROR.GROUP.EMAIL.NOT.ALLOWED";//No I18N
			default:
				return null;
		}
	}

	public static String getSignupURL(HttpServletRequest request) {
		String signUpLink = null;
		String signupurl = request.getParameter("signupurl");
		// A caller-supplied signup URL is used only if its domain is trusted or CORS-allowed. Any
		// other value falls back to the default signup URL.
		if (Util.isValid(signupurl) && (DataHandler.getInstance().isTrustedDomain(IAMUtil.getCurrentRequest(), null, null, signupurl) || IAMUtil.isCorsDomain(signupurl))) {
			signUpLink = request.getParameter("signupurl");
		} else {
			signUpLink = SignupUtil.getSignupURL(request);
		}
		return signUpLink;
	}

	public static IAMStatusCode.StatusCode verifyCustomDomainAndPrintLogs(DataHandler dataHandler, String servicename, String serviceDomain) {
		// A missing service name is only logged and does not reject the sign-in.
		if (!IAMUtil.isValid(servicename) || "AaaServer".equals(servicename)) {
			LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: Service Name not passed for custom domain login, Domain : {0}, ServiceName : {1}", new Object[] {serviceDomain, servicename});
		}
		if (!dataHandler.isTrustedDomain(servicename, serviceDomain)) {
			LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: CName not pointed to Zoho Domain, serviceName : {0} Domain : {1}", new Object[] {servicename, serviceDomain});
			// Any value other than "false" blocks unverified domains outright. When the value is
			// "false", blocking depends on the global flag unless the service opts out.
			boolean isCustomDomainBlocked = !"false".equals(AccountsConfiguration.getConfiguration("custom.domain.validation.phase", "false"));
			if (!isCustomDomainBlocked) {
				String serviceConfig = AppConfiguration.getConfiguration(servicename, "allow.service.unverified.customdomain", null);
				isCustomDomainBlocked = !"true".equalsIgnoreCase(serviceConfig) && (Boolean) AccountsConfiguration.getConfigurationTyped("block.unverified.customdomain", false);
			}

			// A null result means the domain is allowed.
			return isCustomDomainBlocked ? IAMStatusCode.StatusCode.SIGNIN_NON_ZOHO_CUSTOM_DOMAIN_BLOCKED : null;
		}

		return null;
	}

	public static boolean isCNamePointedToZohoDomain(String serviceName, String serviceDomain) {
		if (!(Boolean) AccountsConfiguration.getConfigurationTyped("verify.zoho.custom.domains", false)) {
			return false;
		}

		if (isCustomDomainPointedToZoho(serviceName, serviceDomain)) {
			return true;
		}

		String cnamePointedDomainPattern = AccountsConfiguration.getConfigurationValue("zoho.cname.domains.regex");
		if (cnamePointedDomainPattern != null) {
			try {
				Properties env = new Properties();
				env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory"); // No I18N
				InitialDirContext idc = new InitialDirContext(env);
				Attributes attrs = idc.getAttributes(serviceDomain, new String[] { "CNAME" }); // No I18N
				Attribute attr = attrs.get("CNAME"); // No I18N
				if (attr != null) {
					// matches() requires the whole CNAME target to fit the pattern.
					boolean domainMatched = Pattern.compile(cnamePointedDomainPattern).matcher(String.valueOf(attr.get())).matches();
					if (!domainMatched) {
						LOGGER.log(Level.INFO, "@@Custom Domain Logs ::: CName not pointed to Zoho Domain, pointed to {0}, custom domain : {1}", new Object[] { String.valueOf(attr.get()), serviceDomain });
					}
				}
			} catch (Exception e) {
				// DNS lookup failures are logged and the method returns false.
				LOGGER.log(Level.WARNING, "@@Custom Domain Logs ::: Exception while checking CName mapping for domain : {0}, Exception : {1}", new Object[] { serviceDomain, e });
			}
		}

		return false;
	}
}
