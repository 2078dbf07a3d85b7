package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public  class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI
{
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());
	
	public Map<String, List<String>> inviteUsersToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, String orgName, boolean useCallback, boolean sendMail, boolean useAppAccountLogo) throws IAMException
    {
		if(!IAMUtil.isValidCollection(invitations))
		{
			LOGGER.log(Level.WARNING, "Invalid invitation param passed", invitations);
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid invitations");
		}
 
		// Batches over 100 invitations are rejected whole, before any invitation is sent.
		if(invitations.size() > 100)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		// The permission and app account checks use only the first invitation's ZAAID, and every
		// invitation in the batch is sent under that ZAAID and the app account's zaid.
		validateCurrentUserForInvite(type, invitations.get(0).getZAAID());

		long zaaid = invitations.get(0).getZAAID();

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);
		
		validateAppAccountStatus(appAcc);
		
		String zaid = appAcc.getZaid();
		
		boolean isAppAccountLogoExist = false;
		
		if(useAppAccountLogo && Util.appAccountVOAPI.isAppAccountLogoExist(type, zaaid)) {
			
			isAppAccountLogoExist = true;
		}
		
		List<String> addedEmailIDS = new ArrayList<>();
		
		Map<String, List<String>> result = new HashMap<>();
		
		for(Invitation invitation : invitations)
		{
			String emailID = invitation.getEmailId();
			
			// A repeated address is skipped after its first occurrence, so each address lands in
			// at most one result list. The match is exact, so addresses that differ only in case
			// are both processed.
			if(addedEmailIDS.contains(emailID))
			{
				continue;
			}
			addedEmailIDS.add(emailID);
			
			// An IAMException for one address is recorded under its error code and the loop moves
			// on. Other exceptions end the whole call.
			try
			{
				int idp = invitation.getIDP();

				User user = Util.USERAPI.getUser(emailID);
				
				// Only unknown addresses are checked for format. They must be a valid email or an
				// IAM-format mobile number.
				if(user == null)
				{
					boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);
					if(!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID) && !isMobileNo)
					{
						throw new IAMException(IAMException.IAMErrorCode.U128,"Invalid mail-id/iamFormatMobileNo "+emailID);
					}
				}
				
				// A user who already belongs to this zaid is reported under O114 and is not
				// invited.
				if(user != null && user.getZaid().equals(zaid))
				{
					throw new IAMException(IAMException.IAMErrorCode.O114);
				}
		
				// A missing (-1) or unrecognised identity provider falls back to ZOHO.
				if(idp == -1 || AccountsConstants.IdentityProvider.valueOfInt(idp) == null)
				{
					idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
				}
				
				AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
				
				invDetails.setZaaid(zaaid + "").setRoleName(invitation.getRoleName()).setAppName(ServiceOrgUtil.getServiceNameFromOrgType(type, true));
				
				if (IAMUtil.isValid(invitation.getAcceptUrl())) {
					invDetails.setAcceptUrl(invitation.getAcceptUrl());
				}
				
				if (IAMUtil.isValid(invitation.getRejectUrl())) {
					invDetails.setRejectUrl(invitation.getRejectUrl());
				}
				
				int orgUserRole = invitation.getOrgRole();
				
				// roles 0..2 are accepted, with role 2 stored as role 1; -1 means no role given
				if(orgUserRole >= 0 && orgUserRole <= 2)
				{
					invDetails.setOrgRole((orgUserRole == 2) ? 1 : orgUserRole);
				}
				else if(orgUserRole != -1)
				{
					// Roles outside 0..2 other than -1 are rejected only when
					// throw.invalid.role.error is "true". Otherwise the invitation goes ahead
					// without an org role, and the warning logs a morphed address.
					if ("true".equals(AccountsConfiguration.getConfiguration("throw.invalid.role.error", "false")))
					{
						throw new IAMException(IAMException.IAMErrorCode.U156);
					}
					LOGGER.log(Level.WARNING, "invalid orgrole passed while invite user to AppAccount. ORG_TYPE : {0} ZAAID : {1} EMAIL_ID : {2} ORG_ROLE : {3}",new Object[]{type, zaaid, SigninUtil.getMorphedEmail(emailID), orgUserRole});
				}
				
				JSONObject invitationDetailsJson = null;
				
				// argsData must be JSON object text. Malformed text throws JSONException, which
				// the IAMException handler below does not catch.
				if(Util.isValid(invitation.getArgsData()))
				{
					invitationDetailsJson = new JSONObject(invitation.getArgsData());
				}
				else
				{
					invitationDetailsJson = new JSONObject();
				}
				if(IAMUtil.isValid(invitation.getInvitationLanguage()))
				{
					invitationDetailsJson.put("invitation_language", invitation.getInvitationLanguage());
				}
				if(IAMUtil.isValid(Boolean.valueOf(invitation.getDisplayName() != null)))
				{
					invitationDetailsJson.put("DISPLAY_NAME",invitation.getDisplayName());
				}
				
				if(useCallback)
				{
					invitationDetailsJson.put("callback", useCallback);
				}
				if(IAMUtil.isValid(orgName))
				{
					invitationDetailsJson.put("ORG_NAME", orgName);
				}
				if(invitation.getInvitationTemplateID() > 0L)
				{
					invitationDetailsJson.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
				}
				
				// ArgsData is set only when at least one key was added, so an empty object is
				// never sent.
				if(invitationDetailsJson.length() > 0)
				{
					invDetails.setArgsData(invitationDetailsJson.toString());	
				}
				
				// Whether an invitation already exists for this zaid and address decides the path:
				// add details to it, or create a new invitation.
				AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(zaid, emailID));
				
				VOMap<Object> customParam = null;
				if(customParams != null) {
					customParam  = customParams.get(emailID);
				}
				
				JSONObject job = AppModelUtil.validateCustomParams(type, String.valueOf(zaaid),customParam );
				
				String resultUser = null;
				
				if (inv != null) {
					// Earlier details for this ZAAID are deleted first, leaving one details entry
					// per app account for the address. If the delete fails it is logged, and the
					// new details are still posted.
					Accounts.InvitationDetailsURI invDetUri = Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, Long.valueOf(zaaid))).build();
					
					try {
						if (invDetUri != null && invDetUri.GET() != null) {
							invDetUri.DELETE();
						}
					} catch (ResourceException e) {
						LOGGER.log(Level.SEVERE, "Exception while deleting the duplicate entry", e);
					}
					
					URI invu = RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid, emailID), invDetails.build());

					resultUser = invu.getResourceInstance();
						
					// The details are read back as stored and attached to the PUT below.
					AccountsProto.Account.Invitation.InvitationDetails getDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailID, resultUser));
					
					// Invite status on the existing invitation is set to 0.
					AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
						
					URI invUri = Accounts.getInvitationURI(zaid, emailID).addAttribute("INVITATION_DETAILS",getDet);
					
					if(sendMail) 
					{
						invUri = invUri.addAttribute("send.mail", "true");
					}
						
					if(job != null && job.length() > 0) 
					{
						invUri = invUri.addAttribute("CUSTOM_PARAM", job);
					}
						
					invUri.addAttribute("reinvite.restrict", "false");
					
					if(useAppAccountLogo) 
					{
						invUri.addAttribute("use.appservice.logo", isAppAccountLogoExist);
					}
				
					RestProtoUtil.PUT(invUri,invbuilder.build());
				} 
				else
				{
					AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setEmailId(emailID).setIpAddress(ipAddress).setIdp(idp);
					
					if(Util.isValid(invitation.getFirstName()))
					{
						invbuilder.setFirstName(invitation.getFirstName());
					}
					
					if(Util.isValid(invitation.getLastName()))
					{
						invbuilder.setLastName(invitation.getLastName());
					}
					
					// The inviter is recorded only when a new invitation is created.
					User currentUser = IAMUtil.getCurrentUser();
					if (currentUser != null) {
						invDetails.setInvitedBy(currentUser.getZuid());
					}
					
					invbuilder.addInvitationDetails(invDetails);
					
					URI invUri = Accounts.getInvitationURI(zaid);
					
					if(sendMail) {
						invUri = invUri.addAttribute("send.mail", "true");
					}
					if(job != null && job.length() > 0) {
						invUri = invUri.addAttribute("CUSTOM_PARAM", job);
					}
					
					if(useAppAccountLogo) 
					{
						invUri.addAttribute("use.appservice.logo", isAppAccountLogoExist);
					}
					
					URI invu = RestProtoUtil.POST(invUri, invbuilder.build());

					resultUser = invu.getResourceInstance();
				}
				// A POST that returns no resource instance counts as FAILED.
				if(resultUser != null)
				{
					if(!result.containsKey("SUCCESS"))
					{
						result.put("SUCCESS", new ArrayList<String>());
					}
					result.get("SUCCESS").add(emailID);
				}
				else
				{
					if(!result.containsKey("FAILED"))
					{
						result.put("FAILED", new ArrayList<String>());
					}
					result.get("FAILED").add(emailID);
				}
			}
			catch(IAMException ex)
			{
				// The result map is keyed by "SUCCESS", "FAILED" or an IAMException error code.
				// Each key holds the addresses with that outcome.
				String errorKey = ((ex instanceof IAMException) ? ((IAMException) ex).getErrorCode() : ex.getMessage());
				if(!result.containsKey(errorKey))
				{
					result.put(errorKey, new ArrayList<>());
				}
				result.get(errorKey).add(emailID);
			}
		}
        return result;
    }
	
	@Override
	public boolean deleteInvitation(int orgType,long zaaid, String emailID) throws IAMException {

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		validateAppAccountStatus(appAcc);

		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);

		// Matching on both ZAAID and service name leaves other apps' details for the same address
		// untouched.
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, Long.valueOf(zaaid)).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME,serviceName);
		Accounts.InvitationDetailsURI invDetURI = Accounts.getInvitationDetailsURI(Long.valueOf(appAcc.getZOID()), emailID).getQueryString().setCriteria(detCrt).build();
		// This lookup only logs when the resend limit is above 1. A failed lookup is logged, and
		// the delete below still runs.
		try {
			AccountsProto.Account.Invitation.InvitationDetails invDet = invDetURI.GET();
			
			if (invDet != null && invDet.getResendLimit() > 1) {
				
				LOGGER.log(Level.INFO, "Delete Account Invitation (Resend Limit), OrgType {0} ZAAID {1} Email Id {2}", new Object[]{orgType, zaaid, SigninUtil.getMorphedEmail(emailID)});
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while Delete InvitationDetails", e);
		}
		
		boolean deleteStatus =  RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(Long.valueOf(appAcc.getZOID()), emailID).getQueryString().setCriteria(detCrt).build());
		
		if(deleteStatus)
		{
			AccountsProto.Account.Invitation invLis = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(Long.valueOf(appAcc.getZOID()), emailID).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table()));
			
			// The parent invitation is removed only when no details remain and it has no from URL.
			if(invLis != null && invLis.getInvitationDetailsCount() == 0 && !invLis.hasFromUrl())
			{
				RestProtoUtil.DELETE(Accounts.getInvitationURI(Long.valueOf(appAcc.getZOID()), emailID));
			}
		}
		return deleteStatus;
	}

	public Map<String, List<String>> deleteInvitations(int orgType, String zaaid, int status) throws IAMException {
		// An orgType of -1 or a blank zaaid fails with Z103 before any lookup.
		if (orgType == -1 || !IAMUtil.isValid(zaaid)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));

		if (appAcc == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);

		if (!IAMUtil.isValid(serviceName)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA100);
		}
		
		// Enabled app accounts allow bulk deletion only for org types that support forced
		// deletion. Disabled ones are never blocked here.
		if (appAcc.isEnabled()) 
		{
			if (!Util.supportsForcedInvitationDeletion(orgType)) 
			{
				throw new IAMException(IAMException.IAMErrorCode.APSER103);
			}
		}
		
		String zaid = appAcc.getZaid();

		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME,
				serviceName);

		// Status 0, 1 or 2 filters by reject status. Any other value deletes every matching
		// invitation regardless of reject status.
		switch (status) 
		{
			case 0:
			case 1:
			case 2:
			detCrt.and(Accounts.RESOURCE.INVITATIONDETAILS.REJECT_STATUS, Integer.valueOf(status));
		}

		Accounts.InvitationDetailsURI invDetURI = Accounts.getInvitationDetailsURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(detCrt).build();

		Map<String, List<String>> result = new HashMap<>();
		
		// Matches are read page by page. A failed page fetch is logged and the loop asks hasNext
		// again.
		while(invDetURI.hasNext())
		{
			try {
				AccountsProto.Account.Invitation.InvitationDetails[] invDets = invDetURI.next();
				
				for(AccountsProto.Account.Invitation.InvitationDetails invDet : invDets)
				{
					String emailID = invDet.getParent().getEmailId();
					try
					{
						boolean deleteStatus =  RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(zaid, emailID, invDet.getAppaccountInvitationId()));
						
						if(deleteStatus)
						{
							if(!result.containsKey("SUCCESS"))
							{
								result.put("SUCCESS", new ArrayList<String>());
							}
							
							result.get("SUCCESS").add(emailID);
							// After each successful delete, the parent invitation is removed once
							// its details count reaches 0.
							long invDetsCount = RestProtoUtil.COUNT(Accounts.getInvitationDetailsURI(zaid, emailID));
							if(invDetsCount == 0L)
							{
								RestProtoUtil.DELETE(Accounts.getInvitationURI(zaid, emailID));
							}
						}
						else
						{
							if(!result.containsKey("FAILURE"))
							{
								result.put("FAILURE", new ArrayList<String>());
							}
							result.get("FAILURE").add(emailID);
						}
					}
					catch (Exception ex)
					{
						// Failures that are not IAMExceptions are recorded under Z101.
						String errorKey = null;
						if(ex instanceof IAMException) 
						{
							errorKey = ((IAMException) ex).getErrorCode();
						}
						else
						{
							errorKey = IAMException.IAMErrorCode.Z101.getErrorCode();
						}
						
						LOGGER.log(Level.WARNING, "Exception while Delete AppAccount Invitatiions -- Email ID :: {0} -- EX : {1}", new Object[]{emailID,ex});
						
						if(!result.containsKey(errorKey))
						{
							result.put(errorKey, new ArrayList<String>());
						}
						result.get(errorKey).add(emailID);
					}
				
				}
			} catch (ResourceException e) 
			{
				LOGGER.log(Level.SEVERE, "Exception while fetching AppAccount Invitatiions : EX : ", e);
			}
		}

		// Returns null rather than an empty map when nothing matched.
		return result.isEmpty() ? null : result;	
	
	}

	public boolean deleteExternalInvitation(int orgType,String zaaid, String emailID) throws IAMException {

		return Util.serviceOrgAPI.deleteInvitation(orgType,IAMUtil.getLong(zaaid), emailID);
	}

	public boolean updateAppAccountInvitationStatus(int orgType,long zaaid, String emailID, boolean status) throws IAMException {

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		
		validateAppAccountStatus(appAcc);
		
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
		
		Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, Long.valueOf(zaaid)).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME,
				serviceName);
		
		// true is stored as status 1 and false as 0.
		int invitationStatus = status ? 1 : 0;
		
		// Any exception is logged and reported as false instead of being thrown. true only means
		// the PUT completed without error.
		try 
		{
			Accounts
					.getInvitationDetailsURI(Long.valueOf(appAcc.getZOID()), emailID)
					.addAttribute("update.invitation.modified.time", "true").getQueryString().setCriteria(criteria)
					.build()
					.PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setStatus(invitationStatus)
							.build());
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception occured while updating AppAccountInvitation status, ZAAID : {0}, Status : {1}, ex - {2} ", new Object[]{zaaid, status, e});
			return false;
		}
		return true;
	}
	
	@Override
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException
	{
		// This overload sends mail.
		return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, idp, true);
	}
	
	@Override
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, boolean sendMail) throws IAMException
	{
		// No argsData, no custom params, and the app account logo is not used.
		return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, null, null, idp, sendMail, false);
	}
	
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useAppAccountLogo) throws IAMException
	{
		 return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, null, null, idp, sendMail, useAppAccountLogo, null);
	}
	
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useAppAccountLogo, String invitationLanguage) throws IAMException {
		// Passes -1 as the template id.
		return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useAppAccountLogo, invitationLanguage, -1L);
	}

	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useAppAccountLogo, String invitationLanguage, long templateId) throws IAMException
	{
		 return processAppAccountUserReInvite(orgType, zaaid, emailID, firstName, lastName, 
		                                      roleName, ipAddress, acceptURL, rejectURL, 
		                                      argsData, customParam, idp, sendMail, 
		                                      useAppAccountLogo, invitationLanguage, templateId, false);
	}

}
