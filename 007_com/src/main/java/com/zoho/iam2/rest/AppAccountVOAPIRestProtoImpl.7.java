package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AppAccountServiceURI;
import com.zoho.accounts.Accounts.InvitationDetailsURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.webclient.handlers.invitation.processor.InvitationProcessor;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI {
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());
	
	/**
	 * Returns true as soon as the member holds, in any service of this app account, a SuperAdmin
	 * or Admin role, or a role whose role type parses to 1 or more. Returns false when the account
	 * has no services or the user is not a member of any of them.
	 */
	private boolean isAppAccountAdmin(int type,String zaid, long zaaid, long zuid) throws IAMException {
		List<AppAccountService> appServices = getAppAccountServices(zaid, zaaid);
		if(appServices == null) {
			return false;
		}
		for(AppAccountService apS : appServices)
		{
			AccountMember appAccountMember = Util.appAccountVOAPI.getMember(apS.getSubServiceType(), zaaid, zuid);
			if(appAccountMember!=null)
			{
				String superAdminZarid = ProtoUtil.getZarid(apS.getAppName(), "SuperAdmin", false);
				String adminZarid = ProtoUtil.getZarid(apS.getAppName(), "Admin", false);
				if(appAccountMember.getZarids() !=null)
				{
					for(String role : appAccountMember.getZarids())
					{
						if(role.equalsIgnoreCase(superAdminZarid) || role.equalsIgnoreCase(adminZarid))
						{
							return true;
						}
						else
						{
							// A role whose type cannot be read is logged and skipped, so one bad
							// role does not stop the check of the remaining roles and services.
							try {
								String roleType = ProtoUtil.getRoleType(apS.getAppName(),role);
								int roleTypeInt = IAMUtil.getInt(roleType);
								if(roleTypeInt>=1)
								{
									return true;
								}
							} catch (IAMException e) {
								LOGGER.log(Level.WARNING,"Exception while getting AccountMember role_type",e);
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null rather than an empty list when nothing comes back for the account; callers
	 * treat null as having no services.
	 */
	private List<AppAccountService> getAppAccountServices(String zaid, long zaaid) throws IAMException
	{
		AppAccountServiceURI aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid);
		AppAccountService[] aas = (AppAccountService[]) RestProtoUtil.getAllMessages(aasURI);
		if(aas == null)
		{
			return null;
		}
		return Arrays.asList(aas);
	}
	
	public void validateAppAccountStatus(int type, long zaaid) throws IAMException{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);
		validateAppAccountStatus(appAcc);
		
	}
	
	/**
	 * A missing account fails with AA103 before the enabled check, so isEnabled is never called on
	 * null; a disabled account fails with AA111.
	 */
	public static void validateAppAccountStatus(AppAccount appAcc) throws IAMException{
		if(appAcc == null) {
			throw new IAMException(IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled()) {
			throw new IAMException(IAMErrorCode.AA111);
		}
	}
	
	/**
	 * A blank new value never counts as a change, and the comparison ignores case, so "Admin"
	 * against "admin" is not a change.
	 */
	private boolean isChangeinValue(String newValue, String oldValue) {
		if(!IAMUtil.isValid(newValue)) {
			return false;
		}
		if(oldValue == null) {
			return true;
		}
		return !(oldValue.equalsIgnoreCase(newValue));
	}
	
	/**
	 * Rebuilds the argsData of an existing invitation. Stored keys are kept only if listed in
	 * InvitationArgsData. Incoming keys are added only if not listed there. The merged result
	 * replaces the stored value.
	 */
	public boolean updateInvitationDetails(int orgType, Invitation invitation) throws IAMException {
		if(orgType == -1 || invitation == null || invitation.getZAAID() == -1 || !IAMUtil.isValid(invitation.getEmailId())) {
			throw new IAMException(IAMErrorCode.Z103);
		}
		long zaaid = invitation.getZAAID();
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMErrorCode.O101);
		}
		
		validateAppAccountStatus(orgType, zaaid);
		
		String emailId = invitation.getEmailId();
		Invitation inv = Util.appAccountVOAPI.getAppAccountInvitation(orgType, zaaid, emailId);
		
		if(inv == null) {
			throw new IAMException(IAMErrorCode.INV001);
		}
		
		JSONObject oldArgsData = IAMUtil.isValid(inv.getArgsData()) ? new JSONObject(inv.getArgsData()) : new JSONObject();
		
		if(!oldArgsData.isEmpty()) {
			oldArgsData.keySet().removeIf(key -> !AccountsInternalConst.InvitationArgsData.containsKey(key));//remove the unwanted entries from argsData
		}
			
		String argsData = invitation.getArgsData();
		if(IAMUtil.isValid(argsData)) {
			JSONObject argsJson = new JSONObject(argsData);
			for (String key : argsJson.keySet()) {
					if (!AccountsInternalConst.InvitationArgsData.containsKey(key)) {
						oldArgsData.put(key, argsJson.get(key));
					}
			}
		}
		InvitationDetails.Builder invBuilder = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		// An empty merge result is sent as an empty string, not as an unset field.
		invBuilder.setArgsData(!oldArgsData.isEmpty() ? oldArgsData.toString() : "");
		
		RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid, emailId, inv.getAppaccountInvitationId()).addAttribute("update.invitation.modified.time", "true"), invBuilder.build());
		return true;
	}
	
	@Override
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,boolean sendMail) throws IAMException 
	{
		return inviteUserToAppAccount(type, invitation, ipAddress, customParam, false, sendMail);
	}
	
	@SuppressWarnings("unchecked")
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,boolean useCallback ,boolean sendMail) throws IAMException 
	{
		return inviteUserToAppAccount(type, invitation, ipAddress, customParam, null, useCallback, sendMail);
	}
	
	@SuppressWarnings("unchecked")
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,String orgName,boolean useCallback ,boolean sendMail) throws IAMException 
	{
		return inviteUserToAppAccount(type, invitation, ipAddress, customParam,orgName, useCallback ,sendMail ,false);
	}

	@SuppressWarnings("unchecked")
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,String orgName,boolean useCallback ,boolean sendMail ,boolean useAppAccountLogo) throws IAMException 
	{
		return processAppAccountUserInvite(type, invitation, ipAddress, customParam,orgName, useCallback ,sendMail ,useAppAccountLogo , false);
	}

	/**
	 * Checks run before any write: the caller, the org lookup, the unverified allow-list, the
	 * account status and then the invitee. An existing invitation for this email gets a fresh
	 * details row and a status reset to 0; otherwise a new invitation is created with the details
	 * embedded.
	 */
	private boolean processAppAccountUserInvite(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,String orgName,boolean useCallback ,boolean sendMail ,boolean useAppAccountLogo , boolean isUnverifedInvitation) throws IAMException {
		if(invitation == null)
		{
			throw new IAMException(IAMErrorCode.Z101, "Invalid invitation");
		}

		validateCurrentUserForInvite(type, invitation.getZAAID());

		long zaaid = invitation.getZAAID();
		String emailID = invitation.getEmailId();
		int idp = invitation.getIDP();
		
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (zaid == null) 
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		
		// Unverified invitations are accepted only for orgs in the configured comma-separated
		// allow-list.
		if(isUnverifedInvitation && !AccountsConfiguration.ALLOWED_ORGS_TO_GET_UNVERIFIED_INVITATION_URL.checkCommaSpearatedList(zaid,false))
		{
			throw new IAMException(IAMErrorCode.ACL06);
		}
		
		validateAppAccountStatus(type, zaaid);

		
		User user = Util.USERAPI.getUser(emailID);
		// An unknown user can be invited only while signup is allowed, and only when the id is an
		// email address or an IAM-format mobile number.
		if(user == null)
		{
			if (!DataHandler.getInstance().isSignupAllowed()) 
			{
				throw new IAMException(IAMErrorCode.SIGNUP101, "Account creation was disabled");
			}
			boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);
	    	if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID) && !isMobileNo) 
	    	{
	    		throw new IAMException(IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo " + emailID);
	        }
		}
		
		
		
		// A user who already belongs to this org cannot be invited into it.
		if(user!=null && user.getZaid().equals(zaid))
		{
			throw new IAMException(IAMErrorCode.O114);
		}
		
		IdentityProvider provider = null;
		// When idp is -1 or maps to no provider, it falls back to the ZOHO provider value.
		if(idp == -1 || ((provider = IdentityProvider.valueOfInt(idp)) == null)) {
			idp = IdentityProvider.ZOHO.dbValue();
		}
		
		if(!InvitationProcessor.isFederatedIDPAllowed(zaid, provider)) {
			throw new IAMException(IAMErrorCode.RP005);
		}
		
		
		
		//Append invitationDetails
		String retzuid = null;
		
		InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		invDetails.setZaaid(zaaid+"").setRoleName(invitation.getRoleName())
					.setAppName(ServiceOrgUtil.getServiceNameFromOrgType(type, true));
		if(Util.isValid(invitation.getAcceptUrl()))
		{
			invDetails.setAcceptUrl(invitation.getAcceptUrl());
		}
		if(Util.isValid(invitation.getRejectUrl()))
		{
			invDetails.setRejectUrl(invitation.getRejectUrl());
		}

		int orgUserRole = invitation.getOrgRole();
		// Org roles 0 to 2 are accepted, with 2 stored as 1. -1 means no role is sent. Any other
		// value throws U156 when that is configured; otherwise it is logged and dropped.
		if(orgUserRole >= 0 && orgUserRole <= 2)
		{
			invDetails.setOrgRole((orgUserRole==2) ? 1 : orgUserRole);
		}
		else if(orgUserRole != -1)
		{
			if("true".equals(AccountsConfiguration.getConfiguration("throw.invalid.role.error", "false")))
			{
				throw new IAMException(IAMErrorCode.U156);
			}
			// The email is morphed before it is logged.
			LOGGER.log(Level.WARNING, "invalid orgrole passed while invite user to AppAccount. ORG_TYPE : {0} ZAAID : {1} EMAIL_ID : {2} ORG_ROLE : {3}", new Object[] {type, zaaid, SigninUtil.getMorphedEmail(emailID), orgUserRole});
		}
		JSONObject invitationDetailsJson = null;
		String invitationDetailsStr = invitation.getArgsData();
		if(Util.isValid(invitationDetailsStr))
		{
			invitationDetailsJson = new JSONObject(invitationDetailsStr);
		}
		else
		{
			invitationDetailsJson = new JSONObject();
		}
		if(IAMUtil.isValid(invitation.getInvitationLanguage()))
		{
			invitationDetailsJson.put("invitation_language", invitation.getInvitationLanguage());
		}
		
		if(IAMUtil.isValid(invitation.getDisplayName()!=null))
		{
			invitationDetailsJson.put("DISPLAY_NAME", invitation.getDisplayName());
		}
		
		if(useCallback)
		{
			invitationDetailsJson.put("callback", useCallback);
		}
		
		if(IAMUtil.isValid(orgName)) 
		{
			invitationDetailsJson.put("ORG_NAME", orgName);
		}
		
		if(invitation.getInvitationTemplateID() > 0L) {
			invitationDetailsJson.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
		}
		
		if(isUnverifedInvitation) {
			invitationDetailsJson.put("IS_UNVERIFIED_INVITATION", true);
		}
		// argsData is set only when at least one key was added, so an empty object is never sent.
		if(invitationDetailsJson.length() > 0) {
			invDetails.setArgsData(invitationDetailsJson.toString());
		}
		
		JSONObject job = null;
		
		//parse and validate customparams.
		job = AppModelUtil.validateCustomParams(type,String.valueOf(zaaid), customParam);
		
		// Whether an invitation already exists for this email in the org decides between adding
		// details to it and creating a new one.
		AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(zaid,emailID));
		if(inv !=null)
		{
			// Any details row for the same ZAAID is removed first, so a re-invite leaves one entry
			// per app account. A failed delete is logged, and the invite still goes ahead.
			InvitationDetailsURI invDetUri = Accounts.getInvitationDetailsURI(zaid,emailID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID,zaaid)).build();
			try {
				if(invDetUri !=null && invDetUri.GET()!=null)
				{
					invDetUri.DELETE();
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting the duplicate entry", e);
			}
			URI invu = RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid,emailID), invDetails.build());
			retzuid = invu.getResourceInstance();
			// The posted details are read back so the stored copy can be attached to the
			// invitation update.
			InvitationDetails getDet = (InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid,emailID,retzuid));

			AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0); 
			URI invUri = Accounts.getInvitationURI(zaid, emailID).addAttribute("INVITATION_DETAILS", getDet);
			if(sendMail)
			{
				invUri = invUri.addAttribute("send.mail", "true");
			}
			if(job!=null && job.length()>0)
			{
				invUri = invUri.addAttribute("CUSTOM_PARAM",job);
			}
			invUri.addAttribute("reinvite.restrict", "false");
			if(useAppAccountLogo)
			{
				invUri.addAttribute("use.appservice.logo", Util.appAccountVOAPI.isAppAccountLogoExist(type,zaaid));
			}
			RestProtoUtil.PUT(invUri, invbuilder.build());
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
			
			// The inviter is recorded only when a current user exists, and only on this
			// new-invitation path.
			User currentUser =IAMUtil.getCurrentUser();
			if(currentUser!=null)
			{
				invDetails.setInvitedBy(currentUser.getZuid());
			}
			invbuilder.addInvitationDetails(invDetails);
			URI invUri = Accounts.getInvitationURI(zaid);
			if(sendMail)
			{
				invUri = invUri.addAttribute("send.mail", "true");
			}
			if(job!=null && job.length()>0)
			{
				invUri = invUri.addAttribute("CUSTOM_PARAM",job);
			}
			if(useAppAccountLogo)
			{
				invUri.addAttribute("use.appservice.logo", Util.appAccountVOAPI.isAppAccountLogoExist(type,zaaid));
			}
			URI invu = RestProtoUtil.POST(invUri, invbuilder.build());
			retzuid = invu.getResourceInstance();
		}
		// Success means the server returned a resource instance id for the posted details or
		// invitation.
		if(retzuid!=null)
		{
			return true;
		}
		return false;
	}
	
	public boolean inviteExternalUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,boolean sendMail) throws IAMException 
	{
		return Util.serviceOrgAPI.inviteUser(type, invitation, ipAddress, customParam, sendMail);
	}
	
	public boolean inviteExternalUser(int type,Invitation invitation, String ipaddress, VOMap<Object> customParams, boolean sendMail,String orgName) throws IAMException 
	{
		return Util.serviceOrgAPI.inviteUser(type,invitation, ipaddress,customParams,sendMail, false, false, false, null, false,orgName);
	}
	
	public Map<String,List<String>> inviteExternalUser(int type, List<Invitation> invitation, String ipAddress, VOMap<VOMap<Object>> customParam,boolean sendMail) throws IAMException 
	{
		return Util.serviceOrgAPI.inviteUsers(type, invitation, ipAddress, customParam, sendMail);
	}
	
	@Override
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress,VOMap<VOMap<Object>> customParams,boolean sendMail) throws IAMException
	{
		inviteUserToAppAccount(type, invitations, ipAddress, customParams, false, sendMail);
	}
	
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress,VOMap<VOMap<Object>> customParams,boolean useCallback,boolean sendMail) throws IAMException
	{
		inviteUserToAppAccount(type, invitations, ipAddress, customParams,  null,useCallback,  sendMail);
	}
	
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress,VOMap<VOMap<Object>> customParams,String orgName,boolean useCallback,boolean sendMail) throws IAMException
	{
		inviteUserToAppAccount(type, invitations, ipAddress, customParams,  orgName,useCallback,  sendMail ,false);
	}

	/**
	 * Accepts 1 to 100 invitations. The caller is validated once, against the first invitation's
	 * ZAAID.
	 */
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress,VOMap<VOMap<Object>> customParams,String orgName,boolean useCallback,boolean sendMail ,boolean useAppAccountLogo) throws IAMException
	{
		if(!IAMUtil.isValidCollection(invitations))
		{
			LOGGER.log(Level.WARNING, "Invalid invitation param passed",invitations);
			throw new IAMException(IAMErrorCode.Z101, "Invalid invitations");
		}
		if (invitations.size() > 100)
		{
			throw new IAMException(IAMErrorCode.U122);
		}
		
		validateCurrentUserForInvite(type, invitations.get(0).getZAAID());
		
		List<String> addedEmailIDS = new ArrayList<String>();
		StringBuilder otherDCEmails = new StringBuilder();
		for(Invitation inv :invitations)
		{
			// An email listed twice is invited once. Only emails that were invited without error
			// are recorded, so a repeat of an email that failed with Z112 is tried again.
			if(addedEmailIDS.contains(inv.getEmailId()))
			{
				continue;
			}
			VOMap<Object> customParam = null;
			if(customParams!=null)
			{
				customParam = customParams.get(inv.getEmailId());
			}
			
			try {
				inviteUserToAppAccount(type, inv, ipAddress, customParam, orgName, useCallback, sendMail, useAppAccountLogo);
				addedEmailIDS.add(inv.getEmailId());
			}
			catch (IAMException e) 
			{
				// Z112 failures are collected so the rest of the batch still runs, and they are
				// reported after the loop as a single Z112. Any other error stops the batch at
				// once; invitations already sent stay in place.
				if(e.getErrorCode().equals(IAMErrorCode.Z112.getErrorCode()))
				{
					if(otherDCEmails.length()>0)
					{
						otherDCEmails.append(",");
					}
					otherDCEmails.append(inv.getEmailId());
				}
				else
				{
					throw e;
				}
			}
		}
		if(otherDCEmails.length()>0)
		{
			LOGGER.log(Level.WARNING, "Z112 error affected emails", otherDCEmails.toString());
			throw new IAMException(IAMErrorCode.Z112);
		}
	}
}
