/*
 * Supplies the password-recovery choices that the shared recovery flow asks a factor for: which
 * mail, SMS, digest, push type, recovery page, audit mode and request type apply. Most getters
 * pick between a domain-verification variant and the normal reset variant from one boolean.
 * getRequestType reads the URI of the current request. addRecoveryInfo adds to the response JSON
 * whether the signed-in user is the one being recovered. addPolicies builds the ordered list of
 * sign-in policies that must pass before recovery goes on.
 */
package com.zoho.accounts.internal.recovery.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This class contains Password Recovery type specific configuration.
 */

public class PasswordRecoveryFactor extends RecoveryFactor {
	private static final Logger LOGGER = Logger.getLogger(PasswordRecoveryFactor.class.getName());

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SendMail.MailType getMailType(boolean isDomainVerification) {
		return isDomainVerification ? SendMail.MailType.DOMAIN_VERIFICATION : SendMail.MailType.NEW_RESET_PASSWORD;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRequestType() {
		// The choice rests on a plain substring test: a request URI with "primary" anywhere in it
		// counts as primary-auth recovery, and every other URI counts as secondary. A current
		// request must be bound to the thread.
		return IAMUtil.getCurrentRequest().getRequestURI().contains("primary") 
				? AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType() : AccountsConstants.RecoveryRequestTypes.SECONDARYAUTH.getType();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AccountsInternalConst.MobileSMSUseCase getSMSType(boolean isResend) {
		return isResend ? AccountsInternalConst.MobileSMSUseCase.fp_resend : AccountsInternalConst.MobileSMSUseCase.fp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AccountsConstants.DigestType getDigestType(boolean isDomainVerification) {
		return isDomainVerification ? AccountsConstants.DigestType.DOMAIN_VERIFICATION : AccountsConstants.DigestType.RESET_PASSWORD;
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	public AccountsConstants.DigestType getDigestType(String identifier) {
		// Only the reset-password digest prefix is matched, so any other identifier, including an
		// unknown prefix, falls through to domain verification.
		if(identifier.startsWith(AccountsConstants.DigestType.RESET_PASSWORD.getDigestPrefix())) {
			return AccountsConstants.DigestType.RESET_PASSWORD;
		}
		return AccountsConstants.DigestType.DOMAIN_VERIFICATION;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRecoveryURI() {
		return Util.AccountsUIURLs.RECOVERY_PAGE.getURI();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PushUtil.PushType getPushType() {
		return PushUtil.PushType.PWD_RECOVERY_PUSH;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRequestMode(boolean isDomainVerification) {
		return isDomainVerification ? AccountsConstants.RecoveryAuditData.DOMAIN_DIGEST.getMode() : AccountsConstants.RecoveryAuditData.LOOKUP_DIGEST.getMode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addRecoveryInfo(User user, JSONObject data) throws ICRESTException, IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		// With nobody signed in, data is left as it is.
		if(currentUser != null) {
			boolean isRecoveryForLoggedInUser = currentUser.getZuid().equals(user.getZuid());
			data.put("isCurrentUser", String.valueOf(isRecoveryForLoggedInUser));
			if(!isRecoveryForLoggedInUser) {
				// When another account is signed in, its display id goes into the response in
				// morphed form rather than raw.
				data.put("loggedInUserEmail", SigninUtil.getMorphedIdentifier(currentUser.getDisplayId()));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ArrayList<Authenticator.AuthPolicy> addPolicies(boolean addMFAPolicy, User user) {
		// The list keeps insertion order: active-user and org-network checks first, then the
		// optional org sign-in policy, then recovery, password-age and allowed-IP policies, and
		// the MFA policy last.
		ArrayList<Authenticator.AuthPolicy> authPolicies = new ArrayList<>();
		authPolicies.add(Authenticator.AuthPolicy.UserActivePolicy);
		authPolicies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
		try {
			// Org's Zoho Sign in Policy
			OrgPolicy orgPolicy = null;
			// Applies only to org users. The policy is added when the org has no policy record
			// (null) or its record does not mark the sign-in policy as skipped. For example, an
			// org user whose org policy marks it skipped gets no entry.
			if(user.isOrgUser() && ((orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZaid()))) == null || !orgPolicy.isZohoSigninPolicySkipped())) {
				authPolicies.add(Authenticator.AuthPolicy.OrgZohoSigninPolicy);
			}
		}
		catch(Exception e) {
			// A failed org-policy lookup is only logged. The org sign-in policy is then left out,
			// and the remaining policies are still added.
			LOGGER.log(Level.WARNING, "Exception while checking enable password policy", e);
		}
		authPolicies.add(Authenticator.AuthPolicy.OrgPasswordRecoveryPolicy);
		// Minimum Password Age Policy
		authPolicies.add(Authenticator.AuthPolicy.MinPasswordAgePolicy);
		// User's Allowed IP's assigned policy
		authPolicies.add(Authenticator.AuthPolicy.UserAllowedIPsPolicy);
		// User's MFA Enabled Check Policy
		if(addMFAPolicy) {
			// Added only when the caller asks for it.
			authPolicies.add(Authenticator.AuthPolicy.UserMFAPolicy);
		}
		return authPolicies;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPwdPolicyRequired() {
		// Password recovery always requires the password policy.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AccountsInternalConst.RecoveryType getRecoveryType() {
		return AccountsInternalConst.RecoveryType.password;
	}
}
