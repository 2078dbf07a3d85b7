/*
 * Defines the IP-restriction reset variant of a recovery factor. Its overrides pick the mail, SMS,
 * digest, push and audit constants for resetting IP restrictions, mostly split on a
 * domainVerification flag. addRecoveryInfo decides whether the user has a restriction this flow
 * can reset and throws an ICRESTException to stop recovery when none applies. For org admins it
 * also records in the custom JSON which kinds of restriction apply (userIp, orgIp). addPolicies
 * lists the sign-in policies to check and adds the MFA policy only when the password is also
 * changed.
 */
package com.zoho.accounts.internal.recovery.factors;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IPRecoveryFactor extends RecoveryFactor{
	
	@Override
	public SendMail.MailType getMailType(boolean domainVerification)
	{
		return domainVerification ? SendMail.MailType.DOMAIN_VERIFICATION_IP : SendMail.MailType.NEW_RESET_IP;
	}
	
	@Override
	public int getRequestType()
	{
		// For example, a request URI containing "primary" anywhere gives PRIMARYIPAUTH, and every
		// other URI gives SECONDARYIPAUTH.
		return IAMUtil.getCurrentRequest().getRequestURI().contains("primary") ? AccountsConstants.RecoveryRequestTypes.PRIMARYIPAUTH.getType() : AccountsConstants.RecoveryRequestTypes.SECONDARYIPAUTH.getType();
	}
	
	@Override
	public AccountsInternalConst.MobileSMSUseCase getSMSType(boolean isResend)
	{
		return isResend ? AccountsInternalConst.MobileSMSUseCase.resetip_resend : AccountsInternalConst.MobileSMSUseCase.resetip ;
	}
	
	@Override
	public AccountsConstants.DigestType getDigestType(boolean domainVerification)
	{
		return domainVerification ? AccountsConstants.DigestType.DOMAIN_VERIFICATION_RESET_IP : AccountsConstants.DigestType.RESET_IP ;
	}
	
	@Override
	public AccountsConstants.DigestType getDigestType(String digest)
	{
		// Any digest not starting with the RESET_IP prefix is treated as a domain-verification
		// digest, and a null digest throws NullPointerException.
		return digest.startsWith(AccountsConstants.DigestType.RESET_IP.getDigestPrefix())?AccountsConstants.DigestType.RESET_IP:AccountsConstants.DigestType.DOMAIN_VERIFICATION_RESET_IP;
	}
	
	@Override
	public String getRecoveryURI()
	{
		return Util.AccountsUIURLs.RESET_IP.getURI(); 
	}

	@Override
	public PushUtil.PushType getPushType()
	{
		return PushUtil.PushType.REMOVE_IP_RESTRICTION_PUSH;
	}
	
	@Override
	public int getRequestMode(boolean domainVerification)
	{
		return domainVerification ? AccountsConstants.RecoveryAuditData.DOMAIN_IP_DIGEST.getMode() : AccountsConstants.RecoveryAuditData.IP_RESET_DIGEST.getMode();
	}
	
	@Override
	public void addRecoveryInfo(User user,JSONObject custom) throws Exception
	{
		// This is computed once before branching and reused by each branch, both for the decision
		// and to choose the localized message.
		RecoveryUtil.IPRestriction isUserRestrictedWithPersonalIP = RecoveryUtil.isUserRestrictedWithPersonalIP(user);
		// For non-org users, recovery continues only when the current personal IP restriction
		// applies. Otherwise the message says whether no personal restriction exists or the
		// current IP is already allowed.
		if(!user.isOrgUser())
		{
			if(isUserRestrictedWithPersonalIP!=RecoveryUtil.IPRestriction.CURRENT_PERSONAL_IP_RESTRICTED)
			{
				throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage(isUserRestrictedWithPersonalIP==RecoveryUtil.IPRestriction.NO_PERSONAL_IP_RESTRICTION ? "IAM.NEW.IP.NOT.FOUND.MSG" : "IAM.NEW.IP.ALLOWED.MSG",SigninUtil.getSigninURLWithParams()));
			}
		}
		else if(user.isOrgUser() && !user.isOrgAdmin())
		{
			// For org members who are not admins, the allowed-IPs policy is evaluated for the
			// current request, and only a USER_NOT_ALLOWED_IP result can lead to a reset.
			IAMStatusCode.StatusCode checkPolicyAllowed = Authenticator.AuthPolicy.UserAllowedIPsPolicy.checkPolicyAllowed(user, IAMUtil.getCurrentRequest(), null, new SignInParams(IAMUtil.getCurrentRequest()));
			if(checkPolicyAllowed==IAMStatusCode.StatusCode.USER_NOT_ALLOWED_IP)
			{
				// Even when the org policy blocks this IP, only a personal restriction can be
				// reset. Otherwise the user is pointed to the org's contact support email, shown
				// masked, or to a generic contact-admin message when no valid email exists.
				if(isUserRestrictedWithPersonalIP!=RecoveryUtil.IPRestriction.CURRENT_PERSONAL_IP_RESTRICTED)
				{
					String contactSupportEmail = RecoveryUtil.getOrgContactSupportEmail(user);
					throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_ENABLED_IP_ADDRESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_ENABLED_IP_ADDRESS.getMessage())
					.addCustomData("localized_message", IAMUtil.isValid(contactSupportEmail) ? I18NUtil.getMessage("IAM.RESET.IP.CONTACT.ADMIN.WITH.CONTACT.EMAIL",SigninUtil.getMorphedEmail(contactSupportEmail)) : I18NUtil.getMessage("IAM.RESET.IP.CONTACT.ADMIN"));
				}
			}
			else
			{
				// The policy does not block this IP, so there is nothing to reset and the same
				// no-restriction error as for non-org users is raised.
				throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage(isUserRestrictedWithPersonalIP==RecoveryUtil.IPRestriction.NO_PERSONAL_IP_RESTRICTION ? "IAM.NEW.IP.NOT.FOUND.MSG" : "IAM.NEW.IP.ALLOWED.MSG",SigninUtil.getSigninURLWithParams()));
			}
		}
		else if(user.isOrgAdmin())
		{
			// For org admins, a null or empty list means the org has no authorized-IP restriction.
			List<AccountsProto.Account.AuthDomain.AuthorizedIp> allAuthorizedIPsOfOrg = Util.authDomainAPI.getAllAuthorizedIPsOfOrg(user.getZoid(),Util.getIAMServiceName());
			boolean isOrgIPRestricted = allAuthorizedIPsOfOrg != null && !allAuthorizedIPsOfOrg.isEmpty() ;
			boolean isUserRestrictedWithPersonal = isUserRestrictedWithPersonalIP == RecoveryUtil.IPRestriction.CURRENT_PERSONAL_IP_RESTRICTED;
			boolean allowOrgIPResetFromUnAuth = AccountsConfiguration.ALLOW_ORG_IP_RESET_FROM_UNAUTH_PAGE.toBooleanValue();
			if(isUserRestrictedWithPersonal)
			{
				// Flags are stored as the string "true" and left out when not set, which is why
				// the check below uses has() rather than reading a value.
				custom.put("userIp", "true");
			}
			if(isOrgIPRestricted)
			{
				// When configuration allows org IP reset from this page, the admin may reset the
				// org list. Otherwise the request fails only if no personal restriction was
				// recorded, so an admin with both kinds can still reset the personal one.
				if(allowOrgIPResetFromUnAuth)
				{
					custom.put("orgIp", "true");
				}
				else if(!custom.has("userIp"))
				{
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_ENABLED_IP_ADDRESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_ENABLED_IP_ADDRESS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RESET.ORG.IP.CONTACT.SUPPORT",Util.getSupportEmailId(user)));
				}
			}
			
			// When neither kind of restriction is found, every path below throws. Example: the
			// policy returns USER_NOT_ALLOWED_IP with the config flag on, giving a
			// USER_NOT_ALLOWED_IP error; with the flag off, the result is an
			// ORG_ENABLED_IP_ADDRESS error.
			if(!isOrgIPRestricted && !isUserRestrictedWithPersonal)
			{
				IAMStatusCode.StatusCode checkPolicyAllowed = Authenticator.AuthPolicy.UserAllowedIPsPolicy.checkPolicyAllowed(user, IAMUtil.getCurrentRequest(), null, new SignInParams(IAMUtil.getCurrentRequest()));
				if(checkPolicyAllowed==IAMStatusCode.StatusCode.USER_NOT_ALLOWED_IP)
				{
					if(allowOrgIPResetFromUnAuth)
					{
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_IP.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_IP.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RESET.IP.CONTACT.SUPPORT",Util.getSupportEmailId(user)));
					}
					// This is reached only when the configuration flag is off, since the branch
					// above throws.
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ORG_ENABLED_IP_ADDRESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_ENABLED_IP_ADDRESS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RESET.ORG.IP.CONTACT.SUPPORT",Util.getSupportEmailId(user)));
				}
				else
				{
					throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.NO_IP_RESTRICTION_FOUND.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage(isUserRestrictedWithPersonalIP==RecoveryUtil.IPRestriction.NO_PERSONAL_IP_RESTRICTION ? "IAM.NEW.IP.NOT.FOUND.MSG" : "IAM.NEW.IP.ALLOWED.MSG",SigninUtil.getSigninURLWithParams()));
				}
			}
		}
	}
	
	@Override
	public ArrayList<Authenticator.AuthPolicy> addPolicies(boolean changePassword,User user)
	{
		ArrayList<Authenticator.AuthPolicy> arrayList = new ArrayList<>();
		// UserActivePolicy and OrgNetworkPolicy are always included, and UserMFAPolicy is added
		// only when changePassword is true.
		arrayList.add(Authenticator.AuthPolicy.UserActivePolicy);
		arrayList.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
		if(changePassword)
		{
			arrayList.add(Authenticator.AuthPolicy.UserMFAPolicy);
		}
		return arrayList;
	}
		
	@Override
	public boolean isPwdPolicyRequired()
	{
		return false;
	}
	
	@Override
	public AccountsInternalConst.RecoveryType getRecoveryType()
	{
		return AccountsInternalConst.RecoveryType.resetip;
	}
}
