/*
 * Accepts or rejects an invitation to be a contact for an account or a service org, identified by
 * a digest in the request URI. MYCUtil validates the digest and fills a tag map with the org type,
 * email, zuid, zid and roles, and those values decide which store is written. A rejection rewrites
 * the stored invitation as rejected and raises its rejected count. An acceptance posts a contact
 * carrying the invited roles and then deletes the invitation. The outcome code is added to the
 * response representation.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AccountKYC.AccountKYCContact;
import com.zoho.accounts.AccountsProto.Account.AccountKYC.AccountMYCInvitation;
import com.zoho.accounts.KYCContact.MYCDataRole;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MYCUtil;
import com.zoho.accounts.internal.util.MYCUtil.MYCInvitationStatus;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MYCInvitationResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(MYCInvitationResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		
		String digest = (String) uri.getResourceIdentifer();
		Map<String, Object> tagMAp = new HashMap<>();
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// The validator reports failure by putting an "error_code" key into the map rather than by
		// throwing, so the key is checked before any other map entry is read.
		MYCUtil.validateMYCDigestAndGetData(digest, tagMAp);
		if(tagMAp.containsKey("error_code")) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.SESSION.EXPIRED")); // NO I18N
		}
		String firstName=(String) resourceObject.get("fn");
		String lastName=(String) resourceObject.get("ln");
		boolean rejectInvitation=resourceObject.getBoolean("reject");
		
		// The default of -1 selects the account branch in both the reject and accept paths. Any
		// other value is passed on as the service org type.
		int orgType=(int) tagMAp.getOrDefault("org_type", -1);
		
		String emailId=(String) tagMAp.get("email_id");
		String zuid=(String) tagMAp.getOrDefault("zuid", -1);
		String zid=(String) tagMAp.get("zid");
		// A missing or invalid zid stops the request before any roles are read or any store is
		// written.
		if(!IAMUtil.isValid(zid)) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST"));
		}
		
		JSONObject roles=(JSONObject) tagMAp.get("roles");
		if(roles==null) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
		
		// has() checks only whether a role key is present. Each role's value is ignored, so a key
		// with any value sets its flag to true.
		boolean adr=roles.has(MYCDataRole.ACCOUNT_DISPUTE_RESOLUTION.getValue());
		boolean dpo=roles.has(MYCDataRole.DATA_PROTECTION_OFFICER.getValue());
		boolean spn=roles.has(MYCDataRole.SUBPROCESSOR_NOTIFICATION.getValue());
		boolean pr=roles.has(MYCDataRole.PRIVACY_REPRESENTATIVE.getValue());
		boolean bn=roles.has(MYCDataRole.BREACH_NOTIFICATION.getValue());
		if(rejectInvitation) {
			try {
				if(orgType==-1) {
					// The current invitation must already be on the request under
					// "current_invitation", and its type must match the branch:
					// AccountMYCInvitation for accounts, ServiceOrgMYCInvitation for service orgs.
					AccountMYCInvitation existingInvitation = (AccountMYCInvitation) request.getAttribute("current_invitation");
					// The rejected count comes from the existing invitation plus one, so a count
					// of 2 is stored as 3. The status is set to rejected in the same PUT.
					Accounts.getAccountMYCInvitationURI(zid, zuid, emailId).addAttribute("skip.myc.reinvite.handler.check", "true")
						.PUT(AccountsProto.Account.AccountKYC.AccountMYCInvitation.newBuilder()
							.setStatus(MYCInvitationStatus.REJECTED.getStatus()).setRejectedCount(existingInvitation.getRejectedCount()+1).build());
				} else {
					ServiceOrgMYCInvitation existingInvitation=(ServiceOrgMYCInvitation) request.getAttribute("current_invitation");
					AccountsInternal.getServiceOrgMYCInvitationURI(orgType, zid, zuid, emailId).addAttribute("skip.myc.reinvite.handler.check", "true") // NO I18N
					.PUT(ServiceOrgMYCInvitation.newBuilder().setStatus(MYCInvitationStatus.REJECTED.getStatus()).setRejectedCount(existingInvitation.getRejectedCount()+1).build());
				}
			} catch (ResourceException e) {
				// A failed rejection write reaches the client as a general error with a localized
				// message. Unlike the accept path, this path does not log the exception.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST")); // NO I18N

			} 
			// The rejection code is added to the representation only after the PUT has succeeded.
			uri.getRESTRepresentation().addCustomProperty("code", StatusCode.MYC_INVITATION_REJECTED.getCode());
		
		}else {
		try {
			if(orgType==-1) {
				AccountKYCContact cBuilder=AccountsProto.Account.AccountKYC.AccountKYCContact.newBuilder()
						.setEmailId(emailId)
						.setFirstName(firstName)
						.setLastName(lastName)
						.setDataProtectionOfficer(dpo)
						.setPrivacyRepresentative(pr)
						.setAccountDisputeResolution(adr)
						.setBreachNotification(bn)
						.setSubprocessorNotification(spn)
						.build();
				// The contact is posted before the invitation is deleted. If the POST fails, the
				// invitation stays. If the DELETE fails, the contact already exists but the client
				// still gets an error.
				Accounts.getAccountKYCContactURI(zid, zuid).POST(cBuilder);
				Accounts.getAccountMYCInvitationURI(zid, zuid, emailId).DELETE();
			} else {
				// Carries the same fields and role flags as the account contact, but is written
				// through the service org URI for orgType.
				ServiceOrgKYCContact cBuilder=ServiceOrgKYCContact.newBuilder()
						.setEmailId(emailId)
						.setFirstName(firstName)
						.setLastName(lastName)
						.setDataProtectionOfficer(dpo)
						.setPrivacyRepresentative(pr)
						.setAccountDisputeResolution(adr)
						.setBreachNotification(bn)
						.setSubprocessorNotification(spn)
						.build();
				AccountsInternal.getServiceOrgKYCContactURI(orgType, zid, zuid).POST(cBuilder);
				AccountsInternal.getServiceOrgMYCInvitationURI(orgType, zid, zuid, emailId).DELETE();
			}
		}catch(ResourceException e) {
			LOGGER.log(Level.SEVERE, "@@@Exception while accpeting the invitation ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST")); // NO I18N
		}
			// Reached only after both the POST and the DELETE have succeeded.
			uri.getRESTRepresentation().addCustomProperty("code", StatusCode.MYC_INVITATION_ACCEPTED.getCode());
		}
		// The returned object wraps the URI, whose representation now carries the accepted or
		// rejected code.
		return new WriteResourceObject(uri);
	}
}
