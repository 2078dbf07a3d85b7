package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI
{
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	/**
	 * Re-sends an existing app-account invitation: it updates only the changed details, then
	 * re-issues the invitation with idp and names.
	 */
	private boolean processAppAccountUserReInvite(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData,VOMap<Object> customParam, int idp, boolean sendMail,boolean useAppAccountLogo, String invitationLanguage, long templateId, boolean isUnverifiedInvitation) throws IAMException
	{
		validateCurrentUserForInvite(orgType, zaaid);
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		Invitation inv = Util.appAccountVOAPI.getAppAccountInvitation(orgType, zaaid, emailID);
		if(inv == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.A102);
		}
		// Orgs listed in ALLOWED_ORGS_TO_GET_UNVERIFIED_INVITATION_URL may only re-invite through
		// the unverified-invitation path; any other call for such an org fails with ACL06.
		if(!isUnverifiedInvitation && AccountsConfiguration.ALLOWED_ORGS_TO_GET_UNVERIFIED_INVITATION_URL.checkCommaSpearatedList(appAcc.getZaid(),false))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL06);
		}
		String oldargData = inv.getArgsData();
		JSONObject newargJson = null;

		if(IAMUtil.isValid(oldargData))
		{
			newargJson=new JSONObject(oldargData);
		}
		else
		{
			newargJson = new JSONObject();
		}

		// The language comes from the invitation column first and falls back to the stored args
		// JSON.
		String oldInvLanguage = IAMUtil.isValid(inv.getInvitationLanguage()) ? inv.getInvitationLanguage() : newargJson.optString("invitation_language");

		// Service args overwrite matching keys and keep the others; old {"a":1,"b":2} plus new
		// {"b":3} gives {"a":1,"b":3}.
		if(IAMUtil.isValid(argsData))
		{
			JSONObject serviceArgData = new JSONObject(argsData);
			Iterator<String> keys = serviceArgData.keys();
			while(keys.hasNext())
			{
				String key = keys.next();
				newargJson.put(key,serviceArgData.get(key));
			}
		}
		// An idp of -1, or any value with no IdentityProvider, falls back to ZOHO.
		if (idp == -1 || AccountsConstants.IdentityProvider.valueOfInt(idp) == null) 
		{
			idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
		}
		AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
		AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		// Only a changed role is sent; the comparison ignores case.
		if(!inv.getRoleName().equalsIgnoreCase(roleName))
		{
			invDetails.setRoleName(roleName);
		}
		if(firstName != null)
		{
			invbuilder.setFirstName(firstName);
		}
		if(lastName != null )
		{
			invbuilder.setLastName(lastName);
		}

		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser != null)
		{
			invDetails.setInvitedBy(currentUser.getZuid());
		}
		if(Util.isValid(acceptURL) && !inv.getAcceptUrl().equalsIgnoreCase(acceptURL))
		{
			invDetails.setAcceptUrl(acceptURL);
		}
		if(Util.isValid(rejectURL) && !inv.getRejectUrl().equalsIgnoreCase(rejectURL))
		{
			invDetails.setRejectUrl(rejectURL);
		}
		if(isChangeinValue(invitationLanguage,oldInvLanguage))
		{
			newargJson.put("invitation_language", invitationLanguage);
		}

		// Only a positive id is stored, so 0 or -1 keeps whatever TEMPLATE_ID the args already
		// hold.
		if(templateId>0)
		{
			newargJson.put("TEMPLATE_ID", templateId);
		}
		
		// An empty args object is not sent, so the stored args stay unchanged.
		if(newargJson.length() > 0)
		{
			invDetails.setArgsData(newargJson.toString());
		}

		// The resend-limit flag is the inverse of sendMail, so a re-invite that sends no mail does
		// not count against the resend limit.
		RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID, inv.getAppaccountInvitationId()).addAttribute("allow.restrict", "true").addAttribute("skip.resend.limit.update", sendMail?"false":"true"),invDetails.build());
		// The details are read back after the PUT so that the invitation call carries the stored,
		// merged state rather than the partial builder.
		AccountsProto.Account.Invitation.InvitationDetails invDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID, inv.getAppaccountInvitationId()));
		Accounts.InvitationURI invUri = (Accounts.InvitationURI) Accounts.getInvitationURI(appAcc.getZOID(), emailID).addAttribute("send.mail", sendMail?"true":"false").addAttribute("INVITATION_DETAILS", invDet);
		if(useAppAccountLogo)
		{
			invUri.addAttribute("use.appservice.logo", Util.appAccountVOAPI.isAppAccountLogoExist(orgType, zaaid));
		}
		URI invu = RestProtoUtil.PUT(invUri,invbuilder.build());

		// Success depends only on the server returning a resource instance for the invitation.
		String retzuid = invu.getResourceInstance();
		if(retzuid != null)
		{
			return true;
		}
		return false;
	}

	
	@Override
	public boolean reInviteExternalUser(int orgType, String zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail) throws IAMException {
		// Both overloads parse zaaid and delegate to serviceOrgAPI.reInviteUser, not to the
		// private method above.
		return Util.serviceOrgAPI.reInviteUser(orgType, IAMUtil.getLong(zaaid), emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail,false,null, false);
	}

	@Override
	public boolean reInviteExternalUser(int orgType, String zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, long templateId) throws IAMException {
		return Util.serviceOrgAPI.reInviteUser(orgType, IAMUtil.getLong(zaaid), emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail,false,null, false, null, -1, templateId);
	}

	/**
	 * Registers zaaid for auto-provisioning on the source org, app account or service org given by
	 * zid and zidType, then optionally copies the source's current users in as members.
	 */
	public boolean syncUserToAccountMember(int orgType,long zaaid, long zid,int zidType, String zidAppAccountServiceName, boolean syncUsersInitailly) throws IAMException 
	{
		AppAccount appAcc= Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		long zaid=appAcc.getZOID();
		
		String serviceName= ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
		if(Util.isDevelopmentSetup())
		{
			// On a development setup the current service's name replaces the one derived from
			// orgType.
			serviceName= Util.getCurrentService()!=null?Util.getCurrentService().getServiceName():serviceName;
		}
		
		AccountsConstants.OrgType orgTypeObj=null;
		// Type 34 skips the org-type lookup; any other type must resolve, otherwise AA115.
		if(zidType != 34)
		{
			orgTypeObj= AccountsConstants.OrgType.valueOf(zidType,true,true,true);
			
			if(orgTypeObj==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			}
		}
		
		URI uri=null;
		Message message=null;
		URI usersUri=null;
		// zid type 34: the zid is the org (zaid) itself
		if(zidType == 34)
		{	
			if(zaid!=zid)
			{
				throw new IAMException(IAMException.IAMErrorCode.O121);
			}

			AccountsProto.Account.AccountConfiguration conf=(AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
			String oldValue= (conf != null)? conf.getConfigValue():null;
			// A missing config gives a null old value, and CSUtil builds a fresh entry for this
			// zaaid and service.
			String polVal= CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid), serviceName, true);

			uri= Accounts.getAccountConfigurationURI(String.valueOf(zaid), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
			message = AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(polVal).build();	
			// The SAML auto-provision policy is switched on together with the org-level config.
			RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zaid, OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyKey(OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()).setPolicyValue("true").build());
			usersUri= Accounts.getUserURI(zaid);

		}
		else if(orgTypeObj.isAppAccountType())
		{
			long zaidZid = Util.appAccountAPI.getZaid(zidType, zid);
			// The source app account must belong to the same org, otherwise AA111.
			if(zaid!=zaidZid)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA111);
			}
			
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf=(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));

			String oldValue= (conf != null)? conf.getConfigValue():null;
			String polVal= CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid), serviceName, true);
			uri= Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), String.valueOf(zid), zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
			message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(polVal).build();
			
			AccountsProto.Account.AppAccount.AppAccountService dAppAcc= (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zid, zidType));
			if(dAppAcc==null)
			{
				LOGGER.log(Level.WARNING,"Source AppAccount is Not available");
				// Returns before any config is written when the source service is absent.
				return false;
			}
			Criteria notClosedMemCriteria= AppModelUtil.getCriteriaForNotClosedAppAccountMember();
			// Only members that are not closed are fetched, together with their roles.
			usersUri= Accounts.getAccountMemberURI(zaid, zid, dAppAcc.getSubServiceType()).getQueryString().setCriteria(notClosedMemCriteria).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
		}
		else if(orgTypeObj.isServiceOrg())
		{
			AccountsInternalConst.OrgTypeDetail det = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);

			if(det == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG101);
			}
			if(!det.isExternalUserSupportAdded())
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG133);
			}

			int appAccOrgOrgType = det.getParentOrgType();

			ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(zidType, zid);
			if(sorg == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG134);
			}
			if(!sorg.isEnabled())
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG135);
			}					

			// The external app account is registered before the config is written; a refusal stops
			// here with SORG141.
			boolean isAdded = CSUtil.checkAndAddExternalAppAccount(appAccOrgOrgType, zaaid, orgType, appAcc);
			if(!isAdded)
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG141);
			}

			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);

			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration config = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid,zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));

			String oldConfigValue = config != null ? config.getConfigValue() : null;
			String newConfigValue = CSUtil.getSorgSyncConfiguration(oldConfigValue, orgType, String.valueOf(zaaid),true);
			uri = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid,zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
			message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(newConfigValue).build();
			usersUri =AccountsInternal.getServiceOrgMemberURI(orgOrgType,zid, zidType);
		}
		
		// The config is written only when one of the branches above built both the URI and the
		// message.
		if(uri != null && message != null)
		{
			RestProtoUtil.POSTonPUT(uri, message);
		}
		if(syncUsersInitailly)
		{

			// Without an app account service for zaaid the user copy is skipped, yet the method
			// still returns true.
			AccountsProto.Account.AppAccount.AppAccountService aps = (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType));
			if(aps != null)
			{
				Message[] users=RestProtoUtil.GETS(usersUri);
				syncUserAsMembers(users, String.valueOf(zaid), String.valueOf(zaaid), orgType, zidAppAccountServiceName, zidType);
				
				// Later pages are fetched through the same URI; an error on any page stops the
				// sync, and pages already added stay added.
				while(usersUri.hasNext())
				{
					try 
					{
						users=usersUri.next();
						syncUserAsMembers(users, String.valueOf(zaid), String.valueOf(zaaid), orgType, zidAppAccountServiceName, zidType);
					} 
					catch (ResourceException e)
					{
						LOGGER.log(Level.WARNING,"Exception while syncing users", e);
						throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * The array cast must match zidType: 34 expects users, app-account types expect account
	 * members, and the rest expect service-org members. Returns false without adding anyone when
	 * the target service is absent.
	 */
	private static boolean syncUserAsMembers(Message[] users, String zaid,String zaaid, int orgType,String zidAppAccountServiceName, int zidType) throws IAMException
	{	
		try 
		{
			AccountsProto.Account.AppAccount.AppAccountService aps = Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).GET();
			if(aps==null)
			{
				return false;
			}
			
			if(zidType == 34)
			{
				CSUtil.addUserToAccountMember(zaid, zaaid, orgType, (AccountsProto.Account.User[]) users);
			}
			else if(AccountsConstants.OrgType.isAppAccountType(zidType))
			{
				CSUtil.addAccountMemberToAccountMember(zaid, zaaid, orgType, (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) users);
			}
			else
			{
				CSUtil.addSorgMemberToAccountMember(orgType, zaid, zaaid, (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) users);
			}
		} 
		catch (ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
		return true;
	}


}
