/*
 * Declares the sign-in policy checks that decide whether an already identified user may finish
 * signing in. Each AuthPolicy constant inspects the user, the HTTP request and sometimes the
 * sign-in parameters, and returns null to let sign-in continue or a status code that names the
 * block or redirect. Some checks also write request attributes or cookies that later steps or
 * other policies read. For example, UserMFAPolicy sets "exclude.suspicious.policy" after a valid
 * trust cookie, and SuspiciousSigninPolicy skips its check when it sees that attribute.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.queue.UserTaskExecutionQueue;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public  abstract class Authenticator {

	/**
	 * Every constant implements the same contract. It returns null when the user passes and a
	 * StatusCode otherwise. A constant may also change the request, the response or the
	 * SignInParams as a side effect.
	 */
	public enum AuthPolicy {
		UserActivePolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp) throws IAMException {
				// The account-state checks run in a fixed order and the first match wins, so a
				// closed account that is also inactive reports USER_ACCOUNT_CLOSED. A real status
				// of 5 is reported before any other state.
				if(user.getUserRealStatus() == 5){
					return IAMStatusCode.StatusCode.USER_MARKED_AS_SPAM;
				}
				else if (user.isClosed()) {
					return IAMStatusCode.StatusCode.USER_ACCOUNT_CLOSED;
				} 
				else if(user.isUnapproved()) {
					// Only SAML and JWT sign-ins expose the org's contact email, masked through
					// getMorphedEmail, so that the error page can show whom to ask for approval.
					if(sp.getPrimarySignInMode() == AccountsConstants.SignInPrimaryModes.SAML || sp.getPrimarySignInMode() == AccountsConstants.SignInPrimaryModes.JWT) {
						String adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(Util.ORGAPI.getOrg(user.getZOID())); 
						request.setAttribute("admin_email",SigninUtil.getMorphedEmail(adminEmail));
					}
					return IAMStatusCode.StatusCode.USER_NOT_APPROVED;
				}
				else if(!user.isActive()) {
					return IAMStatusCode.StatusCode.USER_NOT_ACTIVE;
				}
				else if(Util.isValid(ClientPortalUtil.getCurrentZAAID()) && ClientPortalUtil.getCurrentOrgType() != -1){
					String portalZAAID = ClientPortalUtil.getCurrentZAAID();
					int orgType = ClientPortalUtil.getCurrentOrgType();
					AccountMember accMember = Util.appAccountVOAPI.getMember(orgType,Long.parseLong(portalZAAID), Long.parseLong(user.getZuid()));
					// A portal with no membership record for the user passes. Only a record that
					// exists and is inactive blocks sign-in.
					if(accMember != null && !accMember.isActive()) {
						return IAMStatusCode.StatusCode.USER_NOT_ACTIVE;
					}
				}
				// A missing or blank servicename, or one that resolves to no app, falls back to
				// the "AaaServer" app. This means getAppId below always has an app to read from.
				String servicename = (IAMUtil.isValid(request.getParameter("servicename")))? request.getParameter("servicename"): null;
				AppResourceProto.App app = com.zoho.accounts.internal.util.Util.getApp(servicename);
				if(app == null){
					 app = com.zoho.accounts.internal.util.Util.getApp("AaaServer");
				}
				AccountsProto.Account.User.UserServiceDetails accounts = RestProtoUtil.getAccounts(user.getZaid(),user.getZuid(), app.getAppId());
				// A service record is needed to block here. If the user has no record for the app,
				// the check passes.
				if(accounts !=null && accounts.getIsActive() == 0) {
					return IAMStatusCode.StatusCode.USER_NOT_ACTIVE_IN_SERVICE;
				}
				return null;
			}

		},
		UserAllowedIPsPolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user, HttpServletRequest request, IAMResponse iamResponse, SignInParams sp) throws IAMException {
				// Only two token prefixes are understood. An "mdm-" token is resolved through its
				// digest form with the prefix stripped, and an "mdmtoken-" token is passed on
				// unchanged. Any other token leaves mdmToken null, so the mode is worked out from
				// the remote address alone.
				String token = sp != null ? sp.getMdmToken() : null;
				String mdmToken = null;
				if(IAMUtil.isValid(token))
				{
					if(token.startsWith("mdm-"))
					{
						mdmToken = OAuth2Util.getMDMTokenFromDigest(request, token.substring("mdm-".length()), user);                       
					}
					else if(token.startsWith("mdmtoken-"))
					{
						mdmToken = token;
					}
				}
				AccountsConstants.DeviceVerificationMode vMode = IAMUtil.getUserVerificationMode(user, request.getRemoteAddr(), mdmToken);

				// A null mode means no verification mode fits this address, and sign-in is refused
				// as a disallowed IP.
				if(vMode == null) {
					return IAMStatusCode.StatusCode.USER_NOT_ALLOWED_IP;
				}
				else
				{
					// Modes without an error code, and modes with one that are not listed below,
					// pass. An address or a place that the user's own allowed IPs or locations leave
					// out is refused as the org's are.
					if(vMode.getIAMErrorCode() != null) {
						switch(vMode) {
						case DEVICEBLOCKED:
						case DEVICE_TEMP_BLOCKED: return IAMStatusCode.StatusCode.MDM_TOKEN_BLOCKED;
						case ONLYDEVICEACCESS: return IAMStatusCode.StatusCode.MANAGED_DEVICE_USER_ACCESS_ONLY;
						case UNAUTHORIZEDDEVICE: return IAMStatusCode.StatusCode.MANAGED_DEVICE_UNAUTHORIZED;
						case UNTRUSTEDDEVICE: return IAMStatusCode.StatusCode.MANAGED_DEVICE_SIGNIN_ONLY;
						case USER_IP_ADDRESS_MISMATCH: return IAMStatusCode.StatusCode.USER_NOT_ALLOWED_IP;
						case USER_GEO_LOCATION_MIS_MATCH:
						case LOCATION_BLOCKED: return IAMStatusCode.StatusCode.LOCATION_NOT_ALLOWED;
						default:break;
						}
					}
				}
				return null;
			}
		},        
		UserMFAPolicy{
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp)  throws IAMException {
				// Users without two-factor enabled, or without preferences, pass at once. Every
				// other path through this check returns MFA_REDIRECTION unless a trust cookie is
				// accepted.
				if(user.getUserPreference() != null && user.getUserPreference().isTFAEnabled()) {
					// When another step has asked for the trust cookie to be ignored, the user is
					// always sent to MFA without reading the cookie.
					if("true".equals(request.getAttribute("exclude.mfa.trustcookie.validate"))){
						return IAMStatusCode.StatusCode.MFA_REDIRECTION;
					}
					AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = null;                             
					if(user.isOrgUser()) {
						mfaPolicy = Util.getUserAuthDomainMFAPolicy(user);
					}
					// Org users take their MFA policy from the auth domain. A trust validity of 0
					// means trust cookies are never honoured, so the cookie is neither read nor
					// removed.
					if(mfaPolicy == null || mfaPolicy.getTrustMfaSessionValidity() != 0) {
						String cookieName = Util.getTFACookieName(user.getZuid());
						String cookie = IAMUtil.getCookie(request, cookieName);
						if(CSPersistenceAPIImpl.validateTFATicket(user, cookie, mfaPolicy)){
							// Passing MFA through a trusted cookie also excuses the user from
							// SuspiciousSigninPolicy, which reads this attribute.
							request.setAttribute("exclude.suspicious.policy","true");
							return null;
						}
						else if(cookie != null) {
							// A cookie that is present but fails validation is cleared on the
							// response, so that the browser stops sending it.
							iamResponse.removeCookie(request.getServerName(), cookieName);
						}
					}
					// The MFA page receives the trust period in days, or -1 when no domain policy
					// applies.
					request.setAttribute("mfa.trust.days", mfaPolicy !=null ? mfaPolicy.getTrustMfaSessionValidity(): -1);
					return IAMStatusCode.StatusCode.MFA_REDIRECTION;
				}
				else {
					return null;
				}
			}
		},
		UserConfirmedPolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp) {
				if (!Util.isUserConfirmed(user)) {
					return IAMStatusCode.StatusCode.USER_NOT_CONFIRMED;
				}
				return null;
			}
		},
		UserPasswordExpiryPolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp) throws IAMException {
				// The checks run in order. A missing password record gives INVALID_PASSWORD, and a
				// one-time password gives OTP_EXPIRED, before any expiry rule is looked at.
				AccountsProto.Account.User.Password pwdProto = (AccountsProto.Account.User.Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(),user.getZuid()));
				if(pwdProto == null) {
					return IAMStatusCode.StatusCode.INVALID_PASSWORD;
				}
				else if (pwdProto.getIsOneTimePassword()){
					return IAMStatusCode.StatusCode.OTP_EXPIRED;
				}
				else {
					// Only org users can have an expiry rule. When there are several ordered
					// policies, the first one governs.
					ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> pps = (user.isOrgUser())? CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(user.getZaid(),user.getZuid()) : null;
					if(pps == null || pps.size() == 0) {
						return null;
					}
					AccountsProto.Account.AuthDomain.PasswordPolicy pp = pps.get(0);
					// If the password has no modified time, the registration time counts as the
					// set time, so a password never changed ages from sign-up.
					long pwdSetTime = pwdProto.hasModifiedTime() ? pwdProto.getModifiedTime() : user.getRegisteredTime();
					try {
						AuthUtil.getRemainingDaysOfPasswordExpiry(pwdSetTime,pp.getPassExpiry());
					}
					catch(IAMException e) {
						// Only error code PP105 means expired. Any other IAMException from the
						// expiry calculation is swallowed, and sign-in passes.
						if(e.getErrorCodeObj() == IAMException.IAMErrorCode.PP105) {
							return IAMStatusCode.StatusCode.PASSWORD_EXPIRED;
						}
					}
					return null;
				}
			}

		},
		UserMaxSignInLimitPolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp) throws IAMException {

				// The limit applies only when account locking is on and the user is not opted out
				// of the access audit.
				if (Util.isEnabledAccountLocking(user.getZaid(),user.getZuid()) && !UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(user.getZuid())) {
					int dailySignInThreshold = Util.successfulSigninThresholdPerDay();
					int signInCount = Util.getUserSuccessSigninCount(user);
					// The comparison includes the threshold itself. With a threshold of 50 and 50
					// successful sign-ins already counted today, the next attempt is blocked.
					if(signInCount >= dailySignInThreshold) {
						return IAMStatusCode.StatusCode.DAILY_SIGNIN_LIMIT_REACHED;
					}
				}
				return null;
			}
		},
		OrgNetworkPolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp) throws IAMException {
				// A missing header lets every org through. Otherwise the header is split on commas
				// without trimming, and the user's ZOID must match one entry exactly. With
				// "100,200", ZOID "200" passes, but with "100, 200" the entry is " 200" and the
				// check fails.
				String temp = request.getHeader("X-Zoho-Allowed_Orgs");
				if(IAMUtil.isValid(temp))
				{
					List<String> list = Arrays.asList(temp.split(","));
					String zoid = user.getZoid();
					if(!list.contains(zoid))
					{
						return IAMStatusCode.StatusCode.UNAUTHORIZED_ORG_NETWORK_ACCESS;
					}
				}
				return null;
			}
		},
		OrgFederatedSigninPolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp) throws IAMException {

				return !Util.isAllowedAuthType(user, com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN, true) ? IAMStatusCode.StatusCode.SIGNIN_THIRDPARTY_BLOCKED : null;
			}
		},
		OrgZohoSigninPolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp) throws IAMException {
				return (Util.isAllowedAuthType(user, AccountsConstants.IdentityProvider.SignInType.ZOHO, true)) ? null : IAMStatusCode.StatusCode.SIGNIN_ZOHO_BLOCKED;
			}
		},
		UserRestrictSignin{
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user, HttpServletRequest request, IAMResponse iamResponse, SignInParams sp) throws IAMException {
				AccountsProto.Account.User.OneAuthPreference oneAuthPreference = (AccountsProto.Account.User.OneAuthPreference) com.zoho.iam2.rest.RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
				// An explicit restrict-sign-in preference blocks the user before any device lookup
				// is made.
				if(oneAuthPreference != null && oneAuthPreference.getRestrictSignin()) {
					return IAMStatusCode.StatusCode.RESTRICT_SIGNIN_ENABLED;
				}
				if(user.getUserPreference() != null && user.getUserPreference().isTFAEnabled()) {
					// The list holds null as well as "1.0", so the IN criterion matches devices
					// with no app version or version 1.0. Such a device must also be verified and
					// locked.
					List<String> appVersion = new ArrayList<String>();
					appVersion.add(null);
					appVersion.add("1.0");
					Criteria c = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION,Criteria.Comparator.IN,appVersion).and(Accounts.RESOURCE.USERDEVICE.IS_VERIFIED, true).and(Accounts.RESOURCE.USERDEVICE.IS_LOCKED, true);
					// Any result from the device query counts as a match, which blocks sign-in for
					// a two-factor user.
					if(com.zoho.iam2.rest.RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c).build()) != null) {
						return IAMStatusCode.StatusCode.RESTRICT_SIGNIN_ENABLED;
					}
				}
				return null;
			}
		},
		OrgPortalPolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp) throws IAMException {
				long parentZAID = -1L;
				String portalid = request.getParameter("portal_id");
				if(Util.isValid(portalid)) {
					// If portal_id maps to a ZAID, access is allowed when that ZAID is the user's
					// own or the parent of the user's. The parent lookup runs only when the ZAIDs
					// differ, and -1 means there is no parent.
					String zaid = RestProtoUtil.getZAIDFromZAAID(portalid);
					if(Util.isValid(zaid)){
						if(!zaid.equalsIgnoreCase(user.getZaid()) && ((parentZAID = Util.getParentZAID(Util.getLong(user.getZaid()))) == -1L || !zaid.equalsIgnoreCase(String.valueOf(parentZAID)))){
							if(sp != null) {
								AccountsConstants.OrgType orgType = AccountsConstants.OrgType.getAppAccountOrgType(request.getParameter("servicename"));
								AccountMember accMember = (orgType != null) ? Util.appAccountVOAPI.getMember(orgType.getType(), IAMUtil.getLong(portalid),
																IAMUtil.getLong(user.getZuid())) : null;
								// For a foreign portal, only a member of user type 4 in the
								// service's app account is let through, and is marked external. If
								// sp is null, this branch returns nothing and sign-in passes.
								if(accMember != null && 4 == accMember.getUserType()) {
									sp.setIsExternalUser(true);
								}
								else {
									return IAMStatusCode.StatusCode.UNAUTHORIZED_PORTAL_ACCESS;
								}
							}
						}
					}
					else
					{
						// If portal_id does not map to a ZAID, the raw portal_id itself is
						// compared against the user's ZAID and its parent.
						if(!portalid.equalsIgnoreCase(user.getZaid()) && ((parentZAID = Util.getParentZAID(Util.getLong(user.getZaid()))) == -1L || !portalid.equalsIgnoreCase(String.valueOf(parentZAID)))) {
							return IAMStatusCode.StatusCode.UNAUTHORIZED_PORTAL_ACCESS;
						}
					}
				}
				String portalDomain = request.getParameter("portal_domain");
				if(Util.isValid(portalDomain)) {
					OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(portalDomain);
					// A portal_domain that is not a known org domain is always rejected.
					if(orgDomain == null) {
						return IAMStatusCode.StatusCode.UNAUTHORIZED_PORTAL_ACCESS;
					}
					String ZOID = String.valueOf(orgDomain.getZOID());
					if(!ZOID.equalsIgnoreCase(user.getZaid()) || ((parentZAID = Util.getParentZAID(Util.getLong(user.getZaid()))) != -1L && ZOID.equalsIgnoreCase(String.valueOf(parentZAID)))) {
						return IAMStatusCode.StatusCode.UNAUTHORIZED_PORTAL_ACCESS;
					}
				}
				return null;
			}
		},
		SigninFailureLimitBlockPolicy{
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp)  throws IAMException {
				if(user.isOrgUser())
				{
					AccountsProto.Account.User.UserExtendedInfo userExInfo = Util.USERAPI.getUserExtendedInfo(user.getZuid());
					// A missing extended-info record is treated as not locked (-1).
					long lockedUntil = (userExInfo == null) ? -1L : userExInfo.getLockedUntil();
					if(lockedUntil != -1)
					{
						if(System.currentTimeMillis() <= lockedUntil)
						{
							// The remaining lock time is reported in whole minutes, truncated. A
							// lock ending 150,000 ms from now reports 2.
							long remainingLockPeriod = ((lockedUntil - System.currentTimeMillis())/(1000*60));
							request.setAttribute("remainingLockPeriodInMins", remainingLockPeriod);
							return IAMStatusCode.StatusCode.SIGNIN_FAILURE_LIMIT_REACHED;
						}
						//lock period is over, release the lock
						else
						{
							// An expired lock is released through a queued task rather than
							// inline, and this attempt continues as unlocked.
							UserTaskExecutionQueue.enqueue(UserTaskExecutionQueue.UserTask.RELEASE_ACCOUNT_LOCK, user.getZuid());
						}
					}
				}
				return null;
			}
		},
		OrgPasswordRecoveryPolicy{
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp)  throws IAMException {
				// Non-org users pass, because only an org can switch off password recovery.
				if(user.isOrgUser()) {
					if(!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName()))
					{
						return IAMStatusCode.StatusCode.PASSWORD_RECOVERY_NOT_ALLOWED;
					}
				}
				return null;
			}
		},
		MinPasswordAgePolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user,HttpServletRequest request,IAMResponse iamResponse, SignInParams sp)  throws IAMException {
				// The whole check is on unless the configuration value
				// "enable.min.password.age.check" is set to something other than "true".
				if("true".equals(AccountsConfiguration.getConfiguration("enable.min.password.age.check", "true")) && user != null) {
					AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = null;
					ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(user.getZaid(),user.getZuid());
					if(pps != null && pps.size()>0) 
					{
						passwordPolicy = pps.get(0);
					}
					boolean hasPwdMinAge = passwordPolicy !=null && passwordPolicy.hasPasswordMinimumAge();  
					// A policy minimum age of -1 means recovery is refused outright, before any
					// time arithmetic is done.
					if(hasPwdMinAge && passwordPolicy.getPasswordMinimumAge() == -1) {
						return IAMStatusCode.StatusCode.PASSWORD_RECOVERY_NOT_ALLOWED;
					}
					// The effective age is the larger of the policy value and the configured
					// default, which defaults to 0. It is added to modifiedTime and compared with
					// currentTimeMillis, so it is in milliseconds. A policy value of 3,600,000
					// with the default 0 gives one hour.
					long passwordAge = (hasPwdMinAge) ? Math.max((passwordPolicy.getPasswordMinimumAge()),IAMUtil.getLong(AccountsConfiguration.getConfiguration("default.min.password.age","0"))) : IAMUtil.getLong(AccountsConfiguration.getConfiguration("default.min.password.age","0"));  
					if(passwordAge > 0) { 
						AccountsProto.Account.User.Password pwd=(AccountsProto.Account.User.Password)com.zoho.iam2.rest.RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(),user.getZuid()));
						if((pwd != null) && (!pwd.getIsOneTimePassword())){
							// A password changed less than passwordAge ago blocks recovery. For
							// example, if it was changed 20 minutes ago and the age is one hour,
							// the page receives 40 minutes. One-time passwords are never held
							// back.
							if((pwd.getModifiedTime()+passwordAge) >= System.currentTimeMillis()){
								request.setAttribute("PWD_AGE_EXPIRY_IN_MINS", (pwd.getModifiedTime() + passwordAge - System.currentTimeMillis())/(1000*60));
								return IAMStatusCode.StatusCode.PASSWORD_AGE_NOT_EXPIRED;
							}
						}
					}
				}
				return null;
			}
		},
		SuspiciousSigninPolicy {
			@Override
			public IAMStatusCode.StatusCode checkPolicyAllowed(User user, HttpServletRequest request, IAMResponse iamResponse, SignInParams sp) throws IAMException {
			    // The check is skipped in client portals, when MFA trust already excused the user,
			    // and when the feature is not enabled for this user.
			    if(user != null && !DataHandler.getInstance().isClientPortal() && !"true".equals(request.getAttribute("exclude.suspicious.policy")) && Util.isUserAllowedForFeature("enable.suspicious.signin.amfa", "amfa.verification.required", user.getZaid(), user.getZuid())) {
			        
				OrgPolicy orgPolicy = null;
				// Non-org users are always checked. Org users are skipped only when their org
				// policy exists and excludes them from AMFA.
				if(!user.isOrgUser() || (orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZaid()))) == null || !orgPolicy.isAMFAExcluded()) {
				    IPBasedSuspiciousSigninImpl ipSignin = new IPBasedSuspiciousSigninImpl(user, request, sp);
				    if(ipSignin.isSuspiciousSignIn()) {
				        return IAMStatusCode.StatusCode.SUSPICIOUS_SIGNIN;
				    }
				}
				
			    }
				return null;
			}
		};
	
		/**
		 * Implementations may throw IAMException from the backing lookups instead of returning a
		 * code.
		 */
		public abstract IAMStatusCode.StatusCode checkPolicyAllowed(User user, HttpServletRequest request,IAMResponse iamResponse, SignInParams sp) throws IAMException;
	}
}
