/*
 * Provides the IP-restriction variant of account recovery by mapping the shared recovery flow onto
 * IP-specific mail, SMS, digest, push, audit and URI values. Several of these mappings choose
 * between a domain-verification and a plain reset variant from a boolean flag. Before recovery
 * proceeds, addRecoveryInfo checks that the user really has a restriction to lift. It then either
 * throws a REST error carrying a localized message or marks the response data with the
 * restrictions that apply. addPolicies supplies the sign-in policies that the flow evaluates.
 */
package com.zoho.accounts.internal.recovery.factors;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsConstants.RecoveryAuditData;
import com.zoho.accounts.AccountsConstants.RecoveryRequestTypes;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.recovery.RecoveryUtil.IPRestriction;
import com.zoho.accounts.internal.signin.Authenticator.AuthPolicy;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.AccountsInternalConst.RecoveryType;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.mail.SendMail.MailType;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IPRecoveryFactor extends RecoveryFactor {
	
	@Override
	public MailType getMailType(boolean isDomainVerification) {
		return isDomainVerification ? MailType.DOMAIN_VERIFICATION_IP : MailType.NEW_RESET_IP;
	}
	
	@Override
	public int getRequestType() {
		// Reads the current request, so a request must be bound. Any URI containing "primary"
		// anywhere gives PRIMARYIPAUTH; every other URI gives SECONDARYIPAUTH.
		return IAMUtil.getCurrentRequest().getRequestURI().contains("primary") ? RecoveryRequestTypes.PRIMARYIPAUTH.getType() :RecoveryRequestTypes.SECONDARYIPAUTH.getType();
	}
	
	@Override
	public MobileSMSUseCase getSMSType(boolean resend) {
		return resend ? MobileSMSUseCase.resetip_resend : MobileSMSUseCase.resetip;
	}
	
	@Override
	public DigestType getDigestType(boolean isDomainVerification) {
		return isDomainVerification ? DigestType.DOMAIN_VERIFICATION_RESET_IP : DigestType.RESET_IP;
	}
	
	@Override
	public DigestType getDigestType(String identifier) {
		// Only the RESET_IP prefix is tested. Any other identifier, including one with an
		// unrelated prefix, is treated as the domain-verification digest.
		if(identifier.startsWith(DigestType.RESET_IP.getDigestPrefix())) {
			return DigestType.RESET_IP;
		}
		else{
			return DigestType.DOMAIN_VERIFICATION_RESET_IP;
		}	
	}
	
	@Override
	public String getRecoveryURI() {
		return Util.AccountsUIURLs.RESET_IP.getURI();
	}
	
	@Override
	public PushUtil.PushType getPushType() {
		return PushUtil.PushType.REMOVE_IP_RESTRICTION_PUSH;
	}
	
	@Override
	public int getRequestMode(boolean isDomainVerification) {
		return isDomainVerification ? RecoveryAuditData.DOMAIN_IP_DIGEST.getMode() : RecoveryAuditData.IP_RESET_DIGEST.getMode();
	}
	
	
	@Override
	public void addRecoveryInfo(User user , JSONObject data) throws Exception {
		// Computed once and reused by every branch, either to pick the localized message or to set
		// the userIp flag.
		IPRestriction restType = RecoveryUtil.isUserRestrictedWithPersonalIP(user);
		
		// A personal account can only continue when its own restriction is ENABLED. The message
		// then says either that no IP is set (NONE) or that the IP is already allowed (any other
		// state).
		if(!user.isOrgUser()) {								//Handling public account flow, check if personal user is restricted with any specific IPs
			if(restType != IPRestriction.ENABLED) {
				throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(StatusCode.NO_IP_RESTRICTION_FOUND.getCode()).setCustomErrorMessage(StatusCode.NO_IP_RESTRICTION_FOUND.getMessage()).addCustomData("localized_message", I18NUtil.getMessage((restType == IPRestriction.NONE) ? "IAM.NEW.IP.NOT.FOUND.MSG" : "IAM.NEW.IP.ALLOWED.MSG", SigninUtil.getSigninURLWithParams()));
			}
		}
		else{
			if(user.isOrgUser() && !user.isOrgAdmin()) {
				// For an org member who is not an admin, the policy is evaluated against the live
				// request. Any result other than USER_NOT_ALLOWED_IP means the current IP already
				// passes, so there is nothing to reset.
				StatusCode code = AuthPolicy.UserAllowedIPsPolicy.checkPolicyAllowed(user, IAMUtil.getCurrentRequest(), null,  new SignInParams(IAMUtil.getCurrentRequest()));
				if(code != StatusCode.USER_NOT_ALLOWED_IP) {			//then user is allowed by current request IP
					
					throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(StatusCode.NO_IP_RESTRICTION_FOUND.getCode()).setCustomErrorMessage(StatusCode.NO_IP_RESTRICTION_FOUND.getMessage()).addCustomData("localized_message", I18NUtil.getMessage((restType == IPRestriction.NONE) ? "IAM.NEW.IP.NOT.FOUND.MSG" : "IAM.NEW.IP.ALLOWED.MSG", SigninUtil.getSigninURLWithParams()));			// failure case
				}
				else if(restType == IPRestriction.NONE) {
					// When user is not personally IP restricted, point to the org contact email
					Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid()));
					// Stays null when the org lookup returns nothing, so the generic contact-admin
					// message is used instead of one naming an address.
					String contactEmail = null;
					if(org != null) {
						contactEmail = DataHandler.getInstance().getOrgContactSupportEmail(org);
					}
					// The contact address is morphed before it goes into the user-facing message.
					// When the member is blocked by IP and does have a personal restriction, the
					// method returns normally and leaves data untouched.
					throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(StatusCode.ORG_ENABLED_IP_ADDRESS.getCode()).setCustomErrorMessage(StatusCode.ORG_ENABLED_IP_ADDRESS.getMessage()).addCustomData("localized_message", IAMUtil.isValid(contactEmail) ? I18NUtil.getMessage("IAM.RESET.IP.CONTACT.ADMIN.WITH.CONTACT.EMAIL", SigninUtil.getMorphedEmail(contactEmail)) :I18NUtil.getMessage("IAM.RESET.IP.CONTACT.ADMIN"));
				}
			}
			else if(user.isOrgAdmin()) {
				// Admins get response flags instead of an error. orgIp is set only for a non-empty
				// list, and userIp is set when the personal restriction is ENABLED.
				List<AuthorizedIp> orgIpRanges = Util.authDomainAPI.getAllAuthorizedIPsOfOrg(user.getZoid(), Util.getIAMServiceName());
				if(orgIpRanges != null && !orgIpRanges.isEmpty()) {
					data.put("orgIp", "true");
				}
				if(restType == IPRestriction.ENABLED ) {
					data.put("userIp", "true");
				}
				else {
					// In this branch only a null list throws. A non-null list, empty or not, lets
					// the flow continue without a userIp flag.
					if(orgIpRanges == null) {
						throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(StatusCode.NO_IP_RESTRICTION_FOUND.getCode()).setCustomErrorMessage(StatusCode.NO_IP_RESTRICTION_FOUND.getMessage()).addCustomData("localized_message", I18NUtil.getMessage((restType == IPRestriction.NONE) ? "IAM.NEW.IP.NOT.FOUND.MSG" : "IAM.NEW.IP.ALLOWED.MSG", SigninUtil.getSigninURLWithParams()));
					}	
				}
			}
		}
	}	
	
	@Override
	public ArrayList<AuthPolicy> addPolicies(boolean fwTokenUserMfaEnabled, User user) {
		// The user-active and org-network policies are always checked, in that order. MFA is
		// appended only when the forwarded token's user has MFA enabled.
		ArrayList<AuthPolicy> authPolicies = new ArrayList<AuthPolicy>();
		authPolicies.add(AuthPolicy.UserActivePolicy);
		authPolicies.add(AuthPolicy.OrgNetworkPolicy);
		
		if(fwTokenUserMfaEnabled) {
			authPolicies.add(AuthPolicy.UserMFAPolicy);
		}
		
		return authPolicies;
	}
	
	@Override
	public boolean isPwdPolicyRequired() {
		// IP recovery skips the password policy check.
		return false;
	}
	
	@Override
	public AccountsInternalConst.RecoveryType getRecoveryType() {
		return RecoveryType.resetip;
	}
}
