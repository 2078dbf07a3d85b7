package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements the service-org API over RestProto calls. Each method converts orgType with
 * getconvertedOrgType and passes both the converted and the original value to the URI builders.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

	@Override
	public long addOrUpdateInvitationTemplate(int orgType, String zsoid, InvitationTemplate obj) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		long templateID = -1;
		try
		{
			// A positive template ID means update an existing template. Zero or negative creates a
			// new one under a freshly generated ID.
			if(obj.getTemplateID() > 0)
			{
				Message tpl = RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType, obj.getTemplateID()));
				if(tpl == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.TPL002);
				}
				templateID = ((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate) tpl).getTemplateId();

				AppModelUtil.validateTemplate(obj, false);
				// On update the body is stored only when a new one is given. A failed store raises
				// TPL001 before any metadata is written.
				if (obj.getBody() != null && !AppModelUtil.sanitaizeTemplateAndStore(orgType, zsoid, templateID, obj))
				{
					throw new IAMException(IAMException.IAMErrorCode.TPL001);
				}
				// Only non-null fields are copied into the update. If none are set, no PUT is
				// sent, so a body-only change touches just the stored body.
				boolean updateTemplate = false;
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate.Builder builder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate.newBuilder();
				if (obj.getTemplateName() != null)
				{
					updateTemplate = true;
					builder.setTemplateName(obj.getTemplateName());
				}
				if (obj.getEmailSubject() != null)
				{
					updateTemplate = true;
					builder.setEmailSubject(obj.getEmailSubject());
				}
				if (obj.getSenderEmail() != null)
				{
					updateTemplate = true;
					builder.setSenderEmailId(obj.getSenderEmail());
				}
				if (obj.getReplyToEmail() != null)
				{
					updateTemplate = true;
					builder.setReplyToEmailId(obj.getReplyToEmail());
				}
				if (updateTemplate)
				{
					RestProtoUtil.PUT(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType, obj.getTemplateID()), builder.build());
				}
				return obj.getTemplateID();
			}
			else
			{
				// The ID is generated first because the body is stored under it. The record is
				// posted only after that store succeeds.
				templateID = UniqueIDGenerator.getNextLongID();
				AppModelUtil.validateTemplate(obj, true);
				if(!AppModelUtil.sanitaizeTemplateAndStore(orgType, zsoid, templateID, obj))
				{
					throw new IAMException(IAMException.IAMErrorCode.TPL001);
				}
				RestProtoUtil.POST(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate.newBuilder()
						.setTemplateId(templateID)
						.setTemplateName(obj.getTemplateName())
						.setEmailSubject(obj.getEmailSubject())
						.setSenderEmailId(obj.getSenderEmail())
						.setReplyToEmailId(obj.getReplyToEmail())
						.build());

				return templateID;
			}
		}
		catch (IAMException e)
		{
			// Rethrown unchanged so TPL001/TPL002 and validation codes reach the caller. Every
			// other failure is logged and mapped to Z101.
			throw e;
		}
		catch (Exception e)
		{
			// templateID is still -1 here if the failure came before it was assigned, for example
			// in the initial GET.
			String message = "!!!Exception while updating invitation template DFS FilePath : " + templateID;
			LOGGER.log(Level.SEVERE, message, e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}

	@Override
	public boolean deleteInvitationTemplate(int orgType, String zsoid, long templateID) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zsoid, templateID);
		try
		{
			// The stored file is removed before the record. If that removal fails, the record is
			// kept and false is returned. Exceptions are logged and also reported as false.
			if (!AccountsSetup.getInstance().deleteDFolderPermanently(filePath))
			{
				return false;
			}
			return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType, templateID));
		}
		catch (Exception e)
		{
			String message = "!!!Exception while deleting invitation template FilePath : " + filePath;
			LOGGER.log(Level.SEVERE, message, e);
			return false;
		}
	}

	/**
	 * The zsoid is looked up as a ZUID, and it must resolve to a group user. Otherwise SORG155 is
	 * thrown. The org type must support app passwords (AA121), and the service org must pass
	 * validateServiceOrgStatus.
	 */
	public User validateServiceOrgForAppPassword(int orgType, long zsoid) throws IAMException
	{
		if(!IAMUtil.isAppPasswordSupported(orgType))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA121);
		}
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(sorg);
		User user = Util.USERAPI.getUserFromZUID(String.valueOf(zsoid));
		if(user != null && user.isGroup())
		{
			return user;
		}
		throw new IAMException(IAMException.IAMErrorCode.SORG155);
	}

	@Override
	public String generateAppSpecificPassword(int orgType, long zsoid, String keyLabel, String ipAddress) throws IAMException
	{
		User user = validateServiceOrgForAppPassword(orgType, zsoid);
		return CSPersistenceAPIImpl.generateAppPassword(user.getZaid(), user.getZuid(), keyLabel, ipAddress, orgType);
	}

	@Override
	public boolean verifyAppPassword(int orgType, long zsoid, String password) throws IAMException
	{
		User user = validateServiceOrgForAppPassword(orgType, zsoid);
		// The audit entry is written only after a successful verification. A failed password
		// returns false with no audit.
		if(Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), user.getZUID(), password))
		{
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			String ip = IAMUtil.getRemoteUserIPAddress(request);
			String userAgent = IAMUtil.getUserAgent(request);
			Service ser = Util.getCurrentService();
			// Falls back to "AaaServer" when the request has no current service.
			String serviceName = ser != null ? ser.getServiceName() : "AaaServer";
			CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(user.getZaid(), "" + zsoid, user.getPrimaryEmail(), System.currentTimeMillis(),
				ip, serviceName, userAgent, AccountsAuditConstants.AuditRequestType.IS_SERVER.getType());
			return true;
		}
		return false;
	}

	@Override
	public boolean deleteAppSpecificPassword(int orgType, long zsoid, String keyLabel) throws IAMException
	{
		User user = validateServiceOrgForAppPassword(orgType, zsoid);
		try
		{
			return Accounts.getAppPasswordURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPPASSWORD.KEY_LABEL, keyLabel)).build().DELETE();
		}
		catch (ResourceException re)
		{
			com.zoho.accounts.internal.util.Util.throwIAMException(re);
			return false;
		}
	}

	@Override
	public boolean setServiceOrgConfiguration(int orgType, String zsoid, String configName, String configValue) throws IAMException
	{
		// -1 is rejected as an org type with SORG101 before any other check.
		if(orgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		if(!IAMUtil.isValidZid(zsoid) || !IAMUtil.isValid(new Object[]{configName, configValue}))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		// Configuration names that isInternalAppServiceConfiguration reports as internal cannot be
		// set or removed here (AA127). Reading them through getServiceOrgConfiguration has no such
		// check.
		if(AppModelUtil.isInternalAppServiceConfiguration(configName))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(serviceOrg);

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgConfigurationURI configURI = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, configName);
		try
		{
			RestProtoUtil.POSTonPUT(configURI, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build());
			// Validation errors above are thrown. Failures of the write itself are logged and
			// reported as false.
			return true;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while post/put serviceOrg configuration orgType :: {0}, zsoid :: {1}, Ex :: {2}", new Object[]{orgType, zsoid, ex});
		}
		return false;
	}

	@Override
	public boolean removeServiceOrgConfiguration(int orgType, String zsoid, String configName) throws IAMException
	{
		if(orgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		if(!IAMUtil.isValidZid(zsoid) || !IAMUtil.isValid(configName))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(AppModelUtil.isInternalAppServiceConfiguration(configName))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(serviceOrg);

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgConfigurationURI configURI = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, configName);
		try
		{
			return RestProtoUtil.DELETE(configURI);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while remove serviceOrg configuration orgType :: {0}, zsoid :: {1}, Ex :: {2}", new Object[]{orgType, zsoid, ex});
		}
		return false;
	}

	@Override
	public String getServiceOrgConfiguration(int orgType, String zsoid, String configName) throws IAMException
	{
		if(orgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		if(!IAMUtil.isValidZid(zsoid) || !IAMUtil.isValid(configName))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(serviceOrg);

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgConfigurationURI configURI = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, configName);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration sorgConfig = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(configURI);
		// Null when the configuration is not present for this service org.
		return sorgConfig != null ? sorgConfig.getConfigValue() : null;
	}

	private boolean checkAndAddMember(ServiceOrg sorg, User user, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder member) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(sorg.getOrgType());
		AccountsInternal.ServiceOrgMemberURI memURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, sorg.getZsoid(), sorg.getOrgType());
		// Migrated service orgs are checked against the org found from the zsoid. Only a member
		// from a different org gets the user type and the add_member_to_user=false attribute.
		// Every other member is posted exactly as the caller built it.
		if(sorg.isMigratedToOrg())
		{
			String zoid = RestProtoUtil.getZAIDFromZAAID(sorg.getZsoid());
			// This call is made only for its validation. The returned org is not used.
			Util.getValidatedOrg(zoid);
			// the user belongs to a different org than the one this service org was migrated to
			if(IAMUtil.isValid(zoid) && user.isOrgUser() && !zoid.equals(user.getZoid()))
			{
				member.setUserType(4);
				memURI.addAttribute("add_member_to_user", false);
			}
		}
		RestProtoUtil.POST(memURI, member.build());
		return true;
	}

	@Override
	public boolean addInvitedMember(int orgType, String zsoid, ServiceOrgMember member, String emailId) throws IAMException
	{
		if(!IAMUtil.isValidZid(zsoid) || member == null || !IAMUtil.isValidZid(member.getZuid()))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(sorg);
		User user = Util.getValidatedUser(member.getZuid());
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
		memberB.setZuid(String.valueOf(member.getZUID()))
								.setIsActive(member.getUserStatus());
		// -1 means the value was not given. The field is then left unset on the builder.
		if(member.getUserRole() != -1)
		{
			memberB.setUserRole(member.getUserRole());
		}
		if(member.getUserType() != -1)
		{
			memberB.setUserType(member.getUserType());
		}

		// A valid email must belong to this user (U174 otherwise). Only an invitation for that
		// exact email with status 1 lets the member be added.
		if(IAMUtil.isValidEmailId(emailId))
		{
			if(!(user.getEmailIds().contains(emailId)))
			{
				throw new IAMException(IAMException.IAMErrorCode.U174);
			}
			Invitation invitation = Util.serviceOrgAPI.getInvitation(orgType, IAMUtil.getLong(zsoid), emailId);
			if(invitation != null && invitation.getStatus() == 1)
			{
				return checkAndAddMember(sorg, user, memberB);
			}
		}
		else
		{
			// With no usable email, invitations are matched against all of the user's confirmed
			// emails, split on commas. The first invitation with status 1 on any page adds the
			// member and ends the search.
			String emails = com.zoho.accounts.internal.util.Util.getUserConfirmedEmails(user);
			if(IAMUtil.isValid(emails))
			{
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				Criteria invCri = new Criteria(AccountsInternal.RESOURCE.SERVICEORGINVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[])emails.split(","));
				AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType).getQueryString().setCriteria(invCri).build();
				while(invUri.hasNext())
				{
					try
					{
						AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] invs = invUri.next();
						if(IAMUtil.isValidArray(invs))
						{
							for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv : invs)
							{
								if (inv.getStatus() == 1)
								{
									return checkAndAddMember(sorg, user, memberB);
								}
							}
						}
					}
					catch (ResourceException e)
					{
						// A failing page is logged and the loop moves on to the next page, so one
						// bad page does not abort the search.
						LOGGER.log(Level.WARNING, "Exception while adding invited members orgType :: {0}, zsoid :: {1},  zuid :: {2}, Ex :: {3}", new Object[]{orgType, zsoid, member.getZuid(), e});
					}
				}
			}
		}
		// Reached when no invitation with status 1 matches, or when the given email has no such
		// invitation.
		return false;
	}
	
	/**
	 * Fetches a list of KYC contacts from the service with respect to the input params.
	 *
	 * @param orgType           - REQUIRED
	 * @param zsoids            - REQUIRED - N * ZSOIDs
	 * @param role              - REQUIRED
	 * @return - list of KYC Contact by orgType, ZSOID and MYCDataRole, or null if none are found
	 * @throws IAMException
	 */
	@Override
	public List<KYCContact> getKYCContacts(int orgType, String[] zsoids, KYCContact.MYCDataRole role) throws IAMException
	{
		// Stays null until the first contact is found, so callers get null rather than an empty
		// list when nothing matches. Invalid zsoids are skipped with a warning.
		List<KYCContact> contacts = null;
		com.zoho.accounts.internal.util.Util.validateMYCInputs(orgType, zsoids, role);
		for(String zsoid : zsoids)
		{
			if(!IAMUtil.isValidZid(zsoid))
			{
				LOGGER.log(Level.WARNING,"Invalid ZSOID passed ZSOID:{0}",zsoid);
			}
			else
			{
				try {
					int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
					AccountsInternal.ServiceOrgKYCURI uri = AccountsInternal.getServiceOrgKYCURI(sorgType, zsoid);
					if(KYCContact.MYCDataRole.ALL != role)
					{
						// The role's enum name is used as a field name of SERVICEORGKYCCONTACT, so
						// every role other than ALL needs a field with the same name.
						Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGKYCCONTACT.valueOf(role.name()), true);
						uri.addSubResource(AccountsInternal.RESOURCE.SERVICEORGKYCCONTACT.table(), criteria);
					}
					else
					{
						uri.addSubResource(AccountsInternal.RESOURCE.SERVICEORGKYCCONTACT.table());
					}

					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC kycDetails = uri.GET();
					if (kycDetails != null && kycDetails.getServiceOrgKYCContactCount() > 0)
					{
						if (contacts == null)
						{
							contacts = new ArrayList<>();
						}
						List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact> list = kycDetails.getServiceOrgKYCContactList();
						for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact : list)
						{
							contacts.add(ProtoToZliteUtil.toServiceOrgKYCContact(contact));
						}
					}
					else
					{
						LOGGER.log(Level.INFO, "There are no KYC Details Contacts associated to the matching ZSOID::{0} and OrgType::{1}", new Object[]{zsoid, orgType});
					}
				}
				catch (ResourceException e)
				{
					LOGGER.log(Level.SEVERE,"Exception While fetching the ZSOID : {0} , role : {1} and orgType : {2} ",new Object[] {zsoid, role, orgType});
					LOGGER.log(Level.SEVERE, "@@@Exception while fetching the  MYC Data", e);
					// Any fetch failure aborts the whole call with SORG128, and contacts already
					// collected for earlier zsoids are discarded.
					throw new IAMException(IAMException.IAMErrorCode.SORG128);
				}
			}
		}
		return contacts;
	}
}
