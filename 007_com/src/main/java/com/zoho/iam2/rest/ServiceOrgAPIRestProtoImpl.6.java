package com.zoho.iam2.rest;
import static com.zoho.accounts.Accounts.getUserEmailURI;
import static com.zoho.accounts.Accounts.getUserURI;
import static com.zoho.accounts.AccountsInternal.getServiceOrgLogoURI;
import static com.zoho.accounts.AccountsInternal.getServiceOrgMemberURI;
import static com.zoho.accounts.AccountsInternal.getServiceOrgSubServiceInfoURI;
import static com.zoho.accounts.AccountsInternal.getServiceOrgSubServiceURI;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.ServiceOrgSubServiceURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.handler.ServiceOrgHandler;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements
		ServiceOrgInternalAPI
{

	private static final Logger LOGGER = Logger
			.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

	/**
	 * Reverses org migration. The service org must exist, be enabled and already be migrated, or
	 * SORG108, SORG111 or SORG112 is thrown in that order.
	 */
	public boolean disassociateFromOrg(int orgType, long zsoid)
			throws IAMException
	{
		ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (sOrg == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if (!sOrg.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG111);
		}
		if (!sOrg.isMigratedToOrg())
		{
			throw new IAMException(IAMErrorCode.SORG112);
		}

		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		ServiceOrgSubServiceURI sorgURI = getServiceOrgSubServiceURI(orgOrgType, zsoid,orgType);
		// This attribute travels with the PUT below that clears migratedToOrg.
		sorgURI.addAttribute("sorg.disassociate.org.delete.aa", "true");

		// The invite mandate is switched off first, and only when it is set.
		if (sOrg.isInviteMandate())
		{
			RestProtoUtil
					.POSTonPUT(getServiceOrgSubServiceInfoURI(orgOrgType, zsoid,orgType),
							ServiceOrgSubServiceInfo.newBuilder()
									.setInviteMandate(false).build());
		}

		ServiceOrgSubService.Builder serviceOrgBuilder = ServiceOrgSubService
				.newBuilder().setMigratedToOrg(false);

		RestProtoUtil.PUT(sorgURI, serviceOrgBuilder.build());

		return true;
	}

	public boolean disassociateFromParentAccount(int orgType, long zsoid,
			long parentZaaid, boolean disassociateFromOrg) throws IAMException
	{
		ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (sOrg == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		// -1 means no parent is linked, so there is nothing to disassociate.
		if (sOrg.getParentZaaid() == -1)
		{
			throw new IAMException(IAMErrorCode.SORG122);
		}
		if (sOrg.getParentZaaid() != parentZaaid)
		{
			throw new IAMException(IAMErrorCode.SORG117);
		}
		// Dropping org migration along with the parent is allowed only when the parent is an
		// app-account type.
		if (disassociateFromOrg
				&& !AccountsConstants.OrgType.isAppAccountType(sOrg
						.getParentOrgType()))
		{
			throw new IAMException(IAMErrorCode.SORG123);
		}
		
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);

		ServiceOrgSubServiceURI sorgURI = getServiceOrgSubServiceURI(orgOrgType, zsoid,orgType);
		sorgURI.addAttribute("sorg.disassociate.parentappaccount", "true");

		// -1 resets both parent fields: the zaaid as a string, the type as an int.
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder()
				.setParentZaaid("-1").setParentOrgType(-1);
		
		if (disassociateFromOrg)
		{
			sorgB.setMigratedToOrg(false);
		}

		RestProtoUtil.PUT(sorgURI, sorgB.build());

		return true;
	}

	public boolean disassociateFromDirectoryAccount(int orgType, long zsoid,
			long directoryZaaid, boolean disassociateFromOrg)
			throws IAMException
	{
		ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (sOrg == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		// -1 means no directory account is linked.
		if (sOrg.getDirectoryZaaid() == -1)
		{
			throw new IAMException(IAMErrorCode.SORG122);
		}
		if (sOrg.getDirectoryZaaid() != directoryZaaid)
		{
			throw new IAMException(IAMErrorCode.SORG117);
		}

		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		ServiceOrgSubServiceURI sorgURI = getServiceOrgSubServiceURI(orgOrgType, zsoid,orgType);
		// Uses the same attribute as parent-account disassociation.
		sorgURI.addAttribute("sorg.disassociate.parentappaccount", "true");

		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder()
				.setDirectoryZaaid("-1");

		if (disassociateFromOrg)
		{
			sorgB.setMigratedToOrg(false);
		}

		RestProtoUtil.PUT(sorgURI, sorgB.build());

		return true;
	}

	public boolean associateParentAccount(int orgType, long zsoid,
			long superAdmin, long parentZaaid, int parentOrgType,
			int newUserRole) throws IAMException
	{
		return associateAndSyncUsersToParentAccount(orgType, zsoid, superAdmin,
				parentZaaid, parentOrgType, newUserRole, false);
	}
	/**
	 * Associates the service org with a parent account. For parents that are not app accounts, it
	 * first copies members missing from the parent into the parent, then records the parent on the
	 * service org.
	 */
	private boolean associateAndSyncUsersToParentAccount(int orgType,
			long zsoid, long superAdmin, long parentZaaid, int parentOrgType,
			int newUserRole, boolean isDirectoryAccount) throws IAMException
	{
		// A missing parent type is reported as SORG123 even when parentZaaid is also -1; SORG117
		// is thrown only when the type is set but the zaaid is -1.
		if (parentZaaid == -1 || parentOrgType == -1)
		{
			throw new IAMException(
					parentOrgType == -1 ? IAMErrorCode.SORG123
							: IAMErrorCode.SORG117);
		}
		ServiceOrg serviceOrg = getServiceOrg(orgType, zsoid);
		// App-account parents are handled entirely by migrateToOrg. The member copy below runs
		// only for other parent types.
		if (AccountsConstants.OrgType.isAppAccountType(parentOrgType))
		{
			if (isDirectoryAccount && serviceOrg.getDirectoryZaaid() != -1)
			{
				throw new IAMException(IAMErrorCode.SORG120);
			}
			
			String newUserRoleName = null;
			// Maps member roles to the names migrateToOrg takes: ADMIN becomes "SuperAdmin",
			// MODERATOR becomes "Admin", anything else becomes "User". With -1 the name stays
			// null.
			if (newUserRole != -1)
			{
				if (newUserRole == AppServiceMember.UserRole.ADMIN.getRoleInt())
				{
					newUserRoleName = "SuperAdmin";
				}
				else if (newUserRole == AppServiceMember.UserRole.MODERATOR.getRoleInt())
				{
					newUserRoleName = "Admin";
				}
				else
				{
					newUserRoleName = "User";
				}

			}
			
			boolean status = migrateToOrg(orgType, zsoid, superAdmin,
					parentZaaid, parentOrgType, newUserRoleName
					, isDirectoryAccount);
			
			// CRM is notified only when the migration reports success.
			if (status)
			{
				com.zoho.accounts.internal.util.Util.pushServiceOrgMigrationToCRM(orgType,
						"" + zsoid, serviceOrg.isExposed(), serviceOrg.getEnvironment(),
						parentOrgType, parentZaaid);
			}
			
			return status;
		}
		if (serviceOrg.getParentZaaid() != -1)
		{
			throw new IAMException(IAMErrorCode.SORG120);
		}

		ServiceOrg parentAccount = getServiceOrg(parentOrgType,
				parentZaaid);
		if (parentAccount == null)
		{
			throw new IAMException(IAMErrorCode.SORG117);
		}
		List<Long> parentAccountMembers = null;
		// Members already in the parent are collected so they are not added twice. If the iterator
		// is null there is no skip list, and every member is copied.
		Iterator<ServiceOrgMember> pMemIt = Util.serviceOrgAPI.getMembersIterator(parentOrgType, parentZaaid);
		if (pMemIt != null)
		{
			parentAccountMembers = new ArrayList<>();
			while (pMemIt.hasNext())
			{
				ServiceOrgMember member = pMemIt.next();
				if (member != null)
				{
					parentAccountMembers.add(member.getZUID());
				}
			}
		}
		
		List<ServiceOrgMember> newMembersToParentAccount = new ArrayList<>();
		Iterator<ServiceOrgMember> it = serviceOrg.getMembersIterator();
		boolean ignoreGroupUsers = ServiceOrgHandler.skipGroupUsersForParentAccount(orgType);
		while(it.hasNext())
		{
			ServiceOrgMember member = it.next();
			if (member == null)
			{
				continue;
			}
			long memberZuid = member.getZUID();
			if(parentAccountMembers != null && parentAccountMembers.contains(memberZuid))
			{
				continue;
			}
			// A newUserRole of -1 keeps each member's own role. Any other value overrides the role
			// for everyone copied.
			int role = newUserRole != -1 ? newUserRole : member.getUserRole();
			ServiceOrgMember newSOM = new ServiceOrgMember(memberZuid, role);
			// Inactive members stay inactive in the parent account.
			if (!member.isActive())
			{
				newSOM.setActive(0);
			}
			newMembersToParentAccount.add(newSOM);
		}
		if (!newMembersToParentAccount.isEmpty())
		{
			// When the org type asks to skip group users, group users and users that fail
			// validation are dropped before the add.
			if (ignoreGroupUsers)
			{
				Map<String, ServiceOrgMember> newUsersMap = new HashMap<>(newMembersToParentAccount.size());
				for (ServiceOrgMember som : newMembersToParentAccount)
				{
					newUsersMap.put(String.valueOf(som.getZUID()), som);
				}
				List<User> users = Util.USERAPI.getUsersInternal(new ArrayList<>(newUsersMap.keySet()));
				if (users != null)
				{
					for (User user : users)
					{
						boolean userIsVaild = true;
						if (user.isGroup())
						{
							userIsVaild = false;
						}
						if (userIsVaild)
						{
							try
							{
								Util.getValidatedUser(user, false, false, true);
							}
							catch (Exception e)
							{
								userIsVaild = false;
								LOGGER.log(Level.WARNING, "Exception while adding Members. ZUID {0} :: EX {1}", new Object[]{user.getZuid(), e.getMessage()});
							}
						}
						if (!userIsVaild)
						{
							ServiceOrgMember som = newUsersMap.get(user.getZuid());
							newMembersToParentAccount.remove(som);
						}
					}
				}
			}
			// A failed add is only logged; the parent link is still written and pushed to CRM.
			boolean isMemsAdded = _addMembers(parentOrgType, parentZaaid, new ArrayList<>(newMembersToParentAccount));
			if(!isMemsAdded)
			{
				LOGGER.log(Level.INFO, "Members Not added while  associate and sync users to ParentAccount");
			}
		}
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder();
		sorgB.setParentZaaid(String.valueOf(parentZaaid));
		// A directory association records the parent zaaid but leaves the parent org type unset.
		if (!isDirectoryAccount)
		{
			sorgB.setParentOrgType(parentOrgType);
		}
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);

		RestProtoUtil.PUT(getServiceOrgSubServiceURI(orgOrgType, zsoid,orgType), sorgB.build());
		com.zoho.accounts.internal.util.Util.pushServiceOrgMigrationToCRM(orgType, "" + zsoid,
				serviceOrg.isExposed(), serviceOrg.getEnvironment(), parentOrgType,
				parentZaaid);
		return true;
	}

	/**
	 * A DEFAULT parent type is replaced by the app account's own type when the lookup finds one.
	 * Otherwise DEFAULT is passed through unchanged.
	 */
	public static AccountsConstants.OrgType zbsmDefaultBundleTypeIssue(int parentOrgType, long parentZaaid) throws IAMException
	{
		if (parentOrgType == AccountsConstants.OrgType.DEFAULT.getType())
		{
			AppAccount parentAA = CSUtil.getAppAccountSkippedType(parentZaaid);
			if (parentAA != null)
			{
				parentOrgType = parentAA.getOrgType();
			}
		}
		return AccountsConstants.OrgType.valueOf(parentOrgType, false, true);
	}
	
	public boolean addServiceOrgEmail(final int orgType, final long zsoid, final String email) throws IAMException
	{
		return addServiceOrgEmail(orgType, zsoid, email, null);
	}
	
	/**
	 * Checks run in order: email format (U104), email already used (U106), org exists (SORG108),
	 * org enabled (SORG111).
	 */
	public boolean addServiceOrgEmail(final int orgType, final long zsoid, final String email, String password) throws IAMException
	{
		if (!IAMUtil.isValidEmailId(email))
		{
			throw new IAMException(IAMErrorCode.U104);//param error
		}
		if (Util.USERAPI.isEmailExist(email))
		{
			throw new IAMException(IAMErrorCode.U106);//param error
		}
		ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (so == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}

		if (!so.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG111);
		}

		AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).build();
		// The service org's user record shares the zsoid as its ZUID.
		User user = Util.USERAPI.getUser(so.getZSOID());
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgOrgType, false, false);
		String referrer = null;
		String zaid = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(sot).getZaid();
		Service service = Util.SERVICEAPI.getService(sot.getServiceName());
		// The referrer falls back to the IAM URL when the org type's service is not found.
		if (service != null)
		{
			referrer = service.getWebUrl();
		}
		else
		{
			referrer = Util.getIAMURL();
		}
		if (user == null)
		{
			// No user exists for the service org yet: create it as a group user holding the email
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zsoid))
					.setDisplayName(so.getOrgName())
					.setFirstName(so.getOrgName())
					.setAboutMe("Type : " + so.getOrgType())
					.setUserStatus(3)
					.setUserType(
							AccountsConstants.UserType.GROUP
									.getValue())
					.setReferrer(referrer)
					.addUserEmail(ue);
					
			// The password is optional and is set only on a newly created group user.
			if (password != null)
			{
				AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
				uB.setPassword(p);
			}

			RestProtoUtil.POST(
					getUserURI(zaid).addAttribute("SERVICE_NAME", sot.getServiceName()), uB.build());
			return true;
		}

		if (user.isGroup())
		{
			// For an existing group user the password is checked only when one is given.
			if (password != null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password))
			{
				throw new IAMException(IAMErrorCode.U110);
			}
			RestProtoUtil.POST(getUserEmailURI(zaid, user.getZUID()).addAttribute("SERVICE_NAME", sot.getServiceName()),
					ue);
			return true;
		}
		// A non-group user already holding this ZUID is treated as if no service org user exists.
		throw new IAMException(IAMErrorCode.SORG108);

	}

	public boolean deleteServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException
	{
		if (!IAMUtil.isValidEmailId(email))
		{
			throw new IAMException(IAMErrorCode.U104);
		}

		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		// Status 2 sets ignore_api_acl on the current thread for the delete below.
		if (serviceOrg.getAccountStatus() == 2)
		{
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", "true");
		}
		
		ThreadLocalObjects.addToThreadLocal("org_type", orgType);

		// Short-circuits, so the email is deleted only when it belongs to this service org.
		return isServiceOrgEmail(orgType,zsoid,email) && Util.USERAPI.deleteEmail(email);
	}
	
	private boolean isServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException {
		
		List<UserEmail> emails = Util.serviceOrgAPI.getServiceOrgEmails(orgType,zsoid);
		if(emails == null || emails.isEmpty())
		{
			return false;
		}
		Iterator<UserEmail> emailItem = emails.iterator();
		while (emailItem.hasNext())
		{
			UserEmail  ue = emailItem.next();
			// Emails match ignoring case, so any casing of a stored address counts.
			if(ue != null && email.equalsIgnoreCase(ue.getEmailId()))
			{
				return true;
			}
			
		}
		
		return false;
	}

	@Override
	public List<UserEmail> getServiceOrgEmails(int orgType,final long zsoid) throws IAMException
	{
		return Util.USERAPI.getUserEmail(zsoid);
	}

	public boolean resetServiceOrgPassword(int orgType, final long zsoid, final String password) throws IAMException {
		if (!IAMUtil.isValid(password))
		{
			throw new IAMException(IAMErrorCode.U110);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if (!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG111);
		}
		return CSPersistenceAPIImpl.resetPassword(zsoid, password);
	}
	
	
	/**
	 * A -1 zaid or zuid is never valid. App-account types are checked by the app-account API.
	 * Other types count as valid only when a member record exists with ACCOUNT_STATUS 1.
	 */
	public boolean validateRunAsGroup(int orgType, long zaid, long zuid) throws IAMException
	{
		if (zaid == -1 || zuid == -1)
		{
			return false;
		}
		
		if(AccountsConstants.OrgType.isAppAccountType(orgType))
		{
			return Util.appAccountVOAPI.validateRunAsAppAccount(orgType, zaid, zuid);
		}
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS,
				Integer.valueOf(1));
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		Message message = RestProtoUtil.GET(getServiceOrgMemberURI(
				orgOrgType, zaid, orgType,zuid).getQueryString()
				.setCriteria(criteria).build());

		return (message != null);
	}
	
	@Override
	public boolean isServiceOrgLogoExist(int orgType,long zsoid) throws IAMException
	{
		// -1 means no service org, so no lookup is made.
		if(zsoid == -1) return false;
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		Message message = RestProtoUtil.GET(getServiceOrgLogoURI(orgOrgType,zsoid));
		return (message != null);
	}
	
	public boolean isServiceOrgFaviconExist(int orgType,long zsoid) throws IAMException
	{
		try
		{
			// A missing service org counts as having no favicon. Any exception is logged and also
			// yields false.
			ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
			if(so == null)
			{
				return false;
			}
			return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.SERVICEORG, String.valueOf(zsoid)));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}
	
	public boolean deleteServiceOrgFavicon(int orgType,long zsoid) throws IAMException
	{
		
		// -1 means no service org. Failures while deleting are logged and yield false.
		if(zsoid == -1) return false;
		try
		{
			return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.SERVICEORG, String.valueOf(zsoid)));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}
		
	public VOMap<Object> getServiceOrgLogoInfo(int orgType,long zsoid) throws IAMException
	{
		if(zsoid == -1) return null;

		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		
		ServiceOrgLogo logo = (ServiceOrgLogo) RestProtoUtil.GET(getServiceOrgLogoURI(orgOrgType,zsoid));
		if(logo == null)
		{
			return null;
		}
		
		VOMap<Object> vomap = new VOMap<Object>();
		// Defaults for missing fields: view permission becomes the PUBLIC value as a string, and
		// both times become -1.
		vomap.put("view_permission", logo.hasViewPermission() ? String.valueOf(logo.getViewPermission()) : String.valueOf(PhotoUtil.Permission.PUBLIC.value));
		vomap.put("modified_time", logo.hasModifiedTime() ? logo.getModifiedTime() : -1L);
		vomap.put("created_time", logo.hasCreatedTime() ? logo.getCreatedTime() : -1L);
		return vomap;
	}

}
