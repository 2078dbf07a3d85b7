/*
 * Supplies the password-recovery settings that the recovery flow reads through the RecoveryFactor
 * contract. These cover mail, digest, SMS and push types, the audit mode, the recovery page and
 * the sign-in policies to enforce. Most methods pick one of two constants from a boolean flag.
 * getRequestType instead reads the current request's URI, and addPolicies builds an ordered policy
 * list that may include an org sign-in policy looked up for the user.
 */
package com.zoho.accounts.internal.recovery.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PasswordRecoveryFactor extends RecoveryFactor{
	
	private static final Logger LOGGER = Logger.getLogger(PasswordRecoveryFactor.class.getName());

	@Override
	public SendMail.MailType getMailType(boolean isDomainVerification) {
		return isDomainVerification ? SendMail.MailType.DOMAIN_VERIFICATION : SendMail.MailType.NEW_RESET_PASSWORD;
	}

	@Override
	public int getRequestType() {
		// Any URI containing the substring "primary" gives PRIMARYAUTH, and every other URI gives
		// SECONDARYAUTH. For example, a URI with /primary/ in it counts as primary. This needs a
		// current request to be bound.
		return IAMUtil.getCurrentRequest().getRequestURI().contains("primary") ? AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType() : AccountsConstants.RecoveryRequestTypes.SECONDARYAUTH.getType();
	}

	@Override
	public AccountsInternalConst.MobileSMSUseCase getSMSType(boolean isResend) {
		return isResend ? AccountsInternalConst.MobileSMSUseCase.fp_resend : AccountsInternalConst.MobileSMSUseCase.fp;
	}

	@Override
	public AccountsConstants.DigestType getDigestType(boolean isDomainVerification) {
		return isDomainVerification ? AccountsConstants.DigestType.DOMAIN_VERIFICATION : AccountsConstants.DigestType.RESET_PASSWORD;
	}
	
	@Override
	public AccountsConstants.DigestType getDigestType(String identifier) {
		// Only identifiers that begin with the reset-password digest prefix map to RESET_PASSWORD.
		// Every other identifier falls back to DOMAIN_VERIFICATION.
		if(identifier.startsWith(AccountsConstants.DigestType.RESET_PASSWORD.getDigestPrefix())) {
			return AccountsConstants.DigestType.RESET_PASSWORD;
		} 
		return AccountsConstants.DigestType.DOMAIN_VERIFICATION;
	}

	@Override
	public String getRecoveryURI() {
		return Util.AccountsUIURLs.RECOVERY_PAGE.getURI();
	}

	@Override
	public PushUtil.PushType getPushType() {
		return PushUtil.PushType.PWD_RECOVERY_PUSH;
	}

	@Override
	public int getRequestMode(boolean isDomainVerification) {
		return isDomainVerification ? AccountsConstants.RecoveryAuditData.DOMAIN_DIGEST.getMode() : AccountsConstants.RecoveryAuditData.LOOKUP_DIGEST.getMode();
	}

	@Override
	public void addRecoveryInfo(User user, JSONObject data) throws ICRESTException, IAMException {
		//No implementation required
	}

	@Override
	public ArrayList<Authenticator.AuthPolicy> addPolicies(boolean addMFAPolicy, User user) {
		ArrayList<Authenticator.AuthPolicy> authPolicies = new ArrayList<Authenticator.AuthPolicy>();
		authPolicies.add(Authenticator.AuthPolicy.UserActivePolicy);
		authPolicies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
		try {
			OrgPolicy orgPolicy = null;
			// The assignment inside the condition runs only for org users, because the &&
			// short-circuits. Such a user gets OrgZohoSigninPolicy when the org has no policy, or
			// when its policy does not skip Zoho sign-in.
			if(user.isOrgUser() && ((orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZaid()))) == null || !orgPolicy.isZohoSigninPolicySkipped())) {
				authPolicies.add(Authenticator.AuthPolicy.OrgZohoSigninPolicy);
			}
		}
		catch(Exception e) {
			// A failed org policy lookup is logged and the org sign-in policy is left out. The
			// remaining policies are still added.
			LOGGER.log(Level.WARNING, "Exception while checking enable password policy", e);
		}
		// The policies below are added for every user. Callers receive them in insertion order.
		authPolicies.add(Authenticator.AuthPolicy.OrgPasswordRecoveryPolicy);
		authPolicies.add(Authenticator.AuthPolicy.MinPasswordAgePolicy);
		authPolicies.add(Authenticator.AuthPolicy.UserAllowedIPsPolicy);
		// MFA is checked only when the caller asks for it.
		if(addMFAPolicy) {
			authPolicies.add(Authenticator.AuthPolicy.UserMFAPolicy);
		}
		return authPolicies;
	}

	@Override
	public boolean isPwdPolicyRequired() {
		return true;
	}

	@Override
	public AccountsInternalConst.RecoveryType getRecoveryType() {
		return AccountsInternalConst.RecoveryType.password;
	}
}
