/*
 * Deletes and updates a contact or a pending invitation under an org identifier taken from the
 * parent path segment. The contact's email arrives encrypted as the resource identifier and is
 * decrypted first. Both methods look up the current user's org details and then pick one of two
 * stores: account-level URIs when the details carry no org_type, and service-org URIs keyed by
 * that type otherwise. Delete chooses between contact and invitation from the invite query
 * parameter, while update uses a reinvite flag or an invite field in the body. Resource failures
 * are logged and passed to MYCUtil.handleExceptionAndThrowError. Each success writes a status code
 * and a localized message into the response representation.
 */
package com.zoho.accounts.webclient.handlers.account;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MYCUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AccountMYCContactResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(AccountMYCContactResource.class.getName());

	/**
	 * Returns true once the chosen DELETE reports success, and a false result becomes
	 * GENERAL_ERROR. For example, invite=true with org details lacking org_type deletes the
	 * account-level invitation for the decrypted email.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException
	{
		String zid = (String) uri.getParentIdentifier();
		String emailId = (String) uri.getResourceIdentifer();
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		
		try
		{
			// The identifier is decrypted before any lookup. Any decryption failure is reported as
			// a general error, not as an invalid identifier.
			emailId = Util.getDecryptedValue(emailId);
		}
		catch(Exception e)
		{

			LOGGER.log(Level.SEVERE, "@@@Exception occured while decryption the Identifier", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST"));			}
		
		// Only the value true, in any letter case, selects the invitation path. A missing
		// parameter means a contact.
		boolean isMYCContactInvitation = "true".equalsIgnoreCase((request.getParameter("invite")));

		JSONObject orgDetails = DPAUtil.getUserOrgDetails(IAMUtil.getCurrentActualUser(), zid);
		
		if(orgDetails == null)
		{
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED)
			.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.DPA.ERROR.INVALID.ORG"));
		}
			
		try
		{
			boolean deleteSuccess = false;
			
			if(isMYCContactInvitation)
			{
				// org_type defaults to -1, which marks an org with no service-org type and routes
				// to the account-level URIs.
				if(orgDetails.optInt("org_type", -1) == -1)
				{
					deleteSuccess = Accounts.getAccountMYCInvitationURI(zid, IAMUtil.getCurrentActualUser().getZuid(), emailId).DELETE();
				}
				else
				{
					deleteSuccess = AccountsInternal.getServiceOrgMYCInvitationURI(orgDetails.getInt("org_type"), zid, IAMUtil.getCurrentActualUser().getZuid(), emailId).DELETE();
				}
			}
			else
			{
				if(orgDetails.optInt("org_type", -1) == -1)
				{
					// A COUNT of exactly 1 blocks the delete with a dedicated cannot-delete
					// message, so this path does not remove the last contact in the account-level
					// store.
					if(Accounts.getAccountKYCContactURI(zid, IAMUtil.getCurrentActualUser().getZuid()).COUNT() == 1)
					{
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.PRIVACY.KYC.CANNOT.DELETE.CONTACT"));
					}
					
					deleteSuccess = Accounts.getAccountKYCContactURI(zid, IAMUtil.getCurrentActualUser().getZuid(), emailId).DELETE();
				}
				else
				{
					// The same last-contact rule applies, counted in the service-org store for
					// this org_type.
					if(AccountsInternal.getServiceOrgKYCContactURI(Integer.valueOf(orgDetails.optInt("org_type")), zid, IAMUtil.getCurrentActualUser().getZuid()).COUNT() == 1)
					{
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.PRIVACY.KYC.CANNOT.DELETE.CONTACT"));
					}
					
					deleteSuccess = AccountsInternal.getServiceOrgKYCContactURI(Integer.valueOf(orgDetails.optInt("org_type")), zid, IAMUtil.getCurrentActualUser().getZuid(), emailId).DELETE();
				}
			}
			
			if(!deleteSuccess)
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST"));
			}
		}
		catch(ResourceException re)
		{
			// The resource failure is logged with its stack trace before being handed to MYCUtil.
			LOGGER.log(Level.SEVERE, "@@@Exception occured while Deleting MYC Contact", re);
			MYCUtil.handleExceptionAndThrowError(re);
		}
		
		// The success code and message differ by path, and both embed the decrypted email.
		if(isMYCContactInvitation)
		{
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MYC_INVITATION_DELETED.getCode())
			.addCustomProperty("localized_message", I18NUtil.getMessage(request, "IAM.MYC.INVITATION.DELETE.SUCCESS.MESSAGE", emailId));
		}
		else
		{
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MYC_CONTACT_DELETED.getCode())
			.addCustomProperty("localized_message", I18NUtil.getMessage(request, "IAM.MYC.CONTACT.DELETE.SUCCESS.MESSAGE", emailId));
		}
		return true;
	}
	
	/**
	 * The emailId parameter arrives encrypted and is replaced by its decrypted value. A true
	 * reinvite flag only refreshes the invitation's expiry and resends mail, then returns.
	 * Otherwise the body's fields rewrite the contact or invitation.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String emailId, ResourceObject resourceObject) throws ICRESTException
	{
		String zid = (String) uri.getParentIdentifier();
		HttpServletRequest request = IAMUtil.getCurrentRequest();

		// Org details are fetched first but checked only after decryption. A bad identifier is
		// therefore reported as a general error even when the org is also unknown.
		JSONObject orgDetails = DPAUtil.getUserOrgDetails(IAMUtil.getCurrentActualUser(), zid);
		
		try
		{
			emailId = Util.getDecryptedValue(emailId);
		}
		catch(Exception e)
		{

			LOGGER.log(Level.SEVERE, "@@@Exception occured while decryption the Identifier", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST"));
		}
		if(orgDetails == null)
		{
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED)
			.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.DPA.ERROR.INVALID.ORG"));
		}
		
		boolean isReinvite = resourceObject.getBoolean("reinvite");
		
		try
		{
			if(isReinvite)
			{
				// Reinvite code
				long exipryTime = System.currentTimeMillis() + (86400000L * ((Integer)AccountsConfiguration.getConfigurationTyped("myc.exipry.days", 15)));
				
				// Here a present org_type selects the service-org URI, the reverse test of the one
				// used in delete but with the same routing.
				if(orgDetails.optInt("org_type", -1) != -1)
				{
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation.Builder cBuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation.newBuilder().setExpiryTime(exipryTime);
					// Only the expiry is set in the built message, and the send.mail attribute
					// accompanies this PUT.
					AccountsInternal.getServiceOrgMYCInvitationURI(orgDetails.optInt("org_type", -1), zid, IAMUtil.getCurrentActualUser().getZuid(), emailId).addAttribute("send.mail", "true").PUT(cBuilder.build());
				}
				else
				{
					AccountsProto.Account.AccountKYC.AccountMYCInvitation.Builder cBuilder = AccountsProto.Account.AccountKYC.AccountMYCInvitation.newBuilder().setExpiryTime(exipryTime);
					Accounts.getAccountMYCInvitationURI(zid, IAMUtil.getCurrentActualUser().getZuid(), emailId).addAttribute("send.mail", "true").PUT(cBuilder.build());
	
				}
				
				uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MYC_INVITATION_REINVITED.getCode())
				.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MYC.INVITATION.REINVITE.SUCCESS.MESSAGE", emailId));

				return new WriteResourceObject(uri);
			}
		}
		catch(ResourceException re)
		{
			LOGGER.log(Level.SEVERE, "@@@Exception occured while Reiviting MYC Contact", re);
			MYCUtil.handleExceptionAndThrowError(re);
		}
		
		// Reached when reinvite is false. The remaining fields are read from the body as JSON.
		JSONObject updateContactDetails = resourceObject.toJSONObject();
		
		// Missing flags read as false, so a body without invite updates a contact, and any role
		// not sent is cleared.
		boolean isMYCContactInvitation = updateContactDetails.optBoolean("invite");
		boolean dpo = updateContactDetails.optBoolean("dpo", false);
		boolean pr = updateContactDetails.optBoolean("pr", false);
		boolean adr = updateContactDetails.optBoolean("adr", false);
		boolean bn = updateContactDetails.optBoolean("bn", false);
		boolean spn = updateContactDetails.optBoolean("spn", false);
		
		try
		{
			if(isMYCContactInvitation)
			{
				// Invitations store the five role flags packed into one int by MYCUtil, passed in
				// the order adr, dpo, pr, bn, spn. Contacts below keep them as separate boolean
				// fields.
				int roles = MYCUtil.getMYCRolesAsBitSetInt(adr, dpo, pr, bn, spn);
				if(orgDetails.optInt("org_type", -1) != -1)
				{
					// cfn and cln are required: getString throws a JSONException if either is
					// missing, before any PUT is made.
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation.Builder cBuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation.newBuilder().setFirstName(updateContactDetails.getString("cfn")).setLastName(updateContactDetails.getString("cln")).setRoles(roles);
					// Unlike the reinvite PUT, this one carries skip.myc.reinvite.handler.check
					// and no send.mail attribute.
					AccountsInternal.getServiceOrgMYCInvitationURI(orgDetails.optInt("org_type", -1), zid, IAMUtil.getCurrentActualUser().getZuid(), emailId).addAttribute("skip.myc.reinvite.handler.check", "true").PUT(cBuilder.build());
				}
				else
				{
					AccountsProto.Account.AccountKYC.AccountMYCInvitation.Builder cBuilder = AccountsProto.Account.AccountKYC.AccountMYCInvitation.newBuilder().setFirstName(updateContactDetails.getString("cfn")).setLastName(updateContactDetails.getString("cln")).setRoles(roles);
					Accounts.getAccountMYCInvitationURI(zid, IAMUtil.getCurrentActualUser().getZuid(), emailId).addAttribute("skip.myc.reinvite.handler.check", "true").PUT(cBuilder.build());
		
				}
			}
			else
			{
				// The contact builders set first and last name plus all five role flags, so every
				// update rewrites each of these fields.
				if(orgDetails.optInt("org_type", -1) != -1)
				{
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact.Builder cBuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact.newBuilder().setFirstName(updateContactDetails.getString("cfn")).setLastName(updateContactDetails.getString("cln")).setDataProtectionOfficer(dpo).setPrivacyRepresentative(pr).setAccountDisputeResolution(adr).setBreachNotification(bn).setSubprocessorNotification(spn);
					AccountsInternal.getServiceOrgKYCContactURI(zid,IAMUtil.getCurrentActualUser().getZuid(), emailId).PUT(cBuilder.build());
				}
				else
				{
					AccountsProto.Account.AccountKYC.AccountKYCContact.Builder cBuilder = AccountsProto.Account.AccountKYC.AccountKYCContact.newBuilder().setFirstName(updateContactDetails.getString("cfn")).setLastName(updateContactDetails.getString("cln")).setDataProtectionOfficer(dpo).setPrivacyRepresentative(pr).setAccountDisputeResolution(adr).setBreachNotification(bn).setSubprocessorNotification(spn);
					Accounts.getAccountKYCContactURI(zid,IAMUtil.getCurrentActualUser().getZuid(), emailId).PUT(cBuilder.build());
				}
			}
		}
		catch(ResourceException re)
		{
			LOGGER.log(Level.SEVERE, "@@@Exception occured while Updating MYC Contact", re);
			MYCUtil.handleExceptionAndThrowError(re);
		}
		
		// The same MYC_CONTACT_UPDATED code and invitation-updated message are used for both
		// contact and invitation edits.
		uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MYC_CONTACT_UPDATED.getCode())
		.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MYC.INVITATION.UPDATED.SUCCESS.MESSAGE", emailId));
		
		return new WriteResourceObject(uri);
	}
	
}
