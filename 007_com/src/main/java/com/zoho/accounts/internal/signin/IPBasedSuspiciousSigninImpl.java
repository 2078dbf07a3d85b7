/*
 * Decides whether a sign-in needs additional verification, based on how SigninUtil rates the
 * request's IP and user agent. The rating's type and cause are always copied into the sign-in
 * params. Only a VERIFY action can lead to a true result. That happens when the user is not a test
 * user and fails both the general trusted-location level and the mail-client location checks.
 * Exclusions can optionally be audited.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class IPBasedSuspiciousSigninImpl extends SuspiciousSignin {

	private User user=null;
	private HttpServletRequest request = null;
	private SignInParams params = null;
	private static final Logger LOGGER = Logger.getLogger(IPBasedSuspiciousSigninImpl.class.getName());
	/**
	 * Leaves user, request and params null. isSuspiciousSignIn reads all three, so it needs the
	 * three-argument constructor.
	 */
	public IPBasedSuspiciousSigninImpl() {
		super();
	}

	public IPBasedSuspiciousSigninImpl(User user, HttpServletRequest request, SignInParams params) {
		this.user = user;
		this.request = request;
		this.params = params;
	}

	@Override
	public boolean isSuspiciousSignIn() {

		String ipAddr = Util.getRemoteUserIPAddress(request);
		SuspiciousSigninAction ssa = SigninUtil.getSuspiciousActivityAction(request, user, ipAddr,
				SigninUtil.getUserAgentDetails(request, IAMUtil.getUserAgent(request)));

		SigninUtil.Action action = ssa.getAction();
		// The params are updated before the action is checked, so they carry the suspicious type
		// and cause even when false is returned.
		params.setIsSuspiciousSignin(ssa.getSuspiciousType());
		params.setSuspiciousSigninCause(ssa.getSuspiciousCause());
		if ((action == SigninUtil.Action.VERIFY)) {
			String email = user.getPrimaryEmail();
			if (IAMSuspiciousValidation.isZohoTestUser(email)) { // avoiding amfa for zoho test users
				return false;
			}
			
			// The general trusted location level is checked first. Only when it still requires
			// verification are mail-client locations consulted.
			if(!isAMFARequiredBasedOnLocationLevel(ssa, false)) {
				return false;
			}
			
			try
			{
				// A sign-in from a trusted mail-client location is excluded outright. Its audit is
				// passed isMailFetchReq true so it can record the mail-client exclusion.
				if(SigninUtil.isMailClientTrustedLocation(user.getZaid(), user.getZuid(), SigninUtil.getLocation(ipAddr), ssa)) {
					if ((boolean) AccountsConfiguration.getConfigurationTyped("push.audit.on.amfa.exclusion", false)) {
						auditAMFAExclusion(ssa, true);
					}
					return false;
				}
				return isAMFARequiredBasedOnLocationLevel(ssa, true);
			}catch(ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception while checking mail client locations", e);
				// If the mail-client location check fails, the result is true, so verification is
				// required rather than skipped.
				return true;
			}
		}
		return false;

	}

	private boolean isAMFARequiredBasedOnLocationLevel(SuspiciousSigninAction ssa, boolean isMailFetchReq) {
		SigninUtil.TrustedLocation trustedRegion = isMailFetchReq ? ssa.getTrustedMailFetchLocationLevel() : ssa.getTrustedLocationLevel();
		// With no trusted level at all, verification is required.
		if (trustedRegion == null) {
			return true;
		}
		int enableAMFAForLocationChange = (int) AccountsConfiguration.getConfigurationTyped("amfa.allowed.region",
				SigninUtil.TrustedLocation.COUNTRY.getType());
		
		// Verification is required only when the trusted level's type exceeds the configured one,
		// which defaults to COUNTRY's type. So with the default, a level whose type is COUNTRY's
		// or lower is excluded.
		boolean isAMFARequired = trustedRegion.getType() > enableAMFAForLocationChange;
		if(!isAMFARequired && (boolean) AccountsConfiguration.getConfigurationTyped("push.audit.on.amfa.exclusion", false)) {
			auditAMFAExclusion(ssa, isMailFetchReq);
		}
		return isAMFARequired;
	}

	public void auditAMFAExclusion(SuspiciousSigninAction ssa, boolean isMailFetchReq) {
		// A trusted mobile app location takes precedence. The mail-client code is used only for
		// mail-fetch checks. Otherwise the code is null and nothing is audited.
		IAMStatusCode.StatusCode code = ssa.isTrustedViaMobileAppLocation() 
							? IAMStatusCode.StatusCode.AMFA_EXCLUDED_BASED_ON_TRUSTED_MOBILE_APP_LOCATION
							: isMailFetchReq ? IAMStatusCode.StatusCode.AMFA_EXCLUDED_BASED_ON_MAIL_CLIENT_LOCATION : null;
		
		if(code != null) {
			AuditUtil.doAudit(user.getZaid(), user.getZuid(), IAMUtil.getCookie(request, "stk"), SigninUtil.getRequestType().getType(),
					params.getPrimarySignInMode().getPrimaryMode(), 0,
					code.getCode(), null, AccountsAuditConstants.FeatureStatisticsAudit.AMFAAudit);
		}
	}


	@Override
	public SuspiciousSignin.ModeOfSuspicious getModeOfSuspicious() {
		
		return SuspiciousSignin.ModeOfSuspicious.ipbased;
	}

	
}
