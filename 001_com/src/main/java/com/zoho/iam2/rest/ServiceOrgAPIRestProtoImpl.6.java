package com.zoho.iam2.rest;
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
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.handler.ServiceOrgHandler;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());


	/**
	 * Checks run in a fixed order: an unknown org gives SORG108, an org with no directory account
	 * (-1) gives SORG122, and a different directory account gives SORG117. The method returns true
	 * or throws; it never returns false.
	 */
	public boolean disassociateFromDirectoryAccount(int orgType, long zsoid, long directoryZaaid, boolean disassociateFromOrg) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		} else if (serviceOrg.getDirectoryZaaid() == -1) {
			throw new IAMException(IAMErrorCode.SORG122);
		} else if (serviceOrg.getDirectoryZaaid() != directoryZaaid) {
			throw new IAMException(IAMErrorCode.SORG117);
		}
		// The URI takes the converted type as its first argument, while the original orgType is
		// still passed to select the sub-service.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgSubServiceURI sorgURI = AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType);
		sorgURI.addAttribute("sorg.disassociate.parentappaccount", "true");
		// Writing "-1" clears the directory link. The disassociate attribute is set on the URI
		// just above.
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder().setDirectoryZaaid("-1");
		// The migrated-to-org flag is reset only on request; otherwise it stays as it is.
		if (disassociateFromOrg) {
			sorgB.setMigratedToOrg(false);
		}
		RestProtoUtil.PUT(sorgURI, sorgB.build());
		return true;
	}

	public boolean associateParentAccount(int orgType, long zsoid, long owner, long parentZaaid, int parentOrgType, int newUserRole) throws IAMException {
		return associateAndSyncUsersToParentAccount(orgType, zsoid, owner, parentZaaid, parentOrgType, newUserRole, false);
	}

	/**
	 * There are two paths. An app-account parent is handed to migrateToOrg. Any other parent gets
	 * this org's members copied into it before the parent link is recorded. If parentOrgType is -1
	 * the error is SORG123, even when parentZaaid is also -1.
	 */
	private boolean associateAndSyncUsersToParentAccount(int orgType, long zsoid, long owner, long parentZaaid, int parentOrgType, int newUserRole, boolean isDirectoryAccount) throws IAMException {
		if (parentZaaid == -1 || parentOrgType == -1) {
			throw new IAMException(parentOrgType == -1 ? IAMErrorCode.SORG123 : IAMErrorCode.SORG117);
		}
		ServiceOrg serviceOrg = getServiceOrg(orgType, zsoid);

		// Parent is an app account
		if (AccountsConstants.OrgType.isAppAccountType(parentOrgType)) {
			// A service org can be associated to a directory account only once
			if (isDirectoryAccount && serviceOrg.getDirectoryZaaid() != -1) {
				throw new IAMException(IAMErrorCode.SORG120);
			}
			// When newUserRole is -1 the name stays null, so member roles are not changed. ADMIN
			// maps to "SuperAdmin", MODERATOR to "Admin", and any other value to "User".
			String newUserRoleName = null;	// default status is null(i.e., not changed)
			if (newUserRole != -1) {
				if (newUserRole == AppServiceMember.UserRole.ADMIN.getRoleInt()) {
					newUserRoleName = "SuperAdmin";
				} else if (newUserRole == AppServiceMember.UserRole.MODERATOR.getRoleInt()) {
					newUserRoleName = "Admin";
				} else {
					newUserRoleName = "User";
				}
			}
			boolean status = migrateToOrg(orgType, zsoid, owner, parentZaaid, parentOrgType, newUserRoleName, isDirectoryAccount);
			// The CRM push runs only after a successful migration. Its failures are only logged,
			// so they never change the returned status.
			if (status) {
				try {
					AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
					// This resolves a DEFAULT parent type to the app account's actual type before
					// the service name is looked up.
					AccountsConstants.OrgType psot = zbsmDefaultBundleTypeIssue(parentOrgType, parentZaaid);
					String serviceName = sot.getServiceName();
					String parentServiceName = com.zoho.accounts.internal.util.Util.getAppNameFromAppAccountForCRMPush(RestProtoUtil.getZAIDFromZAAID(parentZaaid), parentZaaid + "", parentOrgType, psot.getServiceName());

					if (IAMUtil.isValid(parentServiceName)) {
						// The per-service setting defaults to "false", so nothing is pushed unless
						// it is enabled.
						if ("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false"))) {
							AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.UPDATE_SERVICE_MIGRATION_DATA_TO_CRM, parentServiceName, serviceName, null, zsoid + "", null, null, com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid + ""));
							String msg = "@@@CRM Data push data pushed for moved to bundle parentServiceName " + parentServiceName + "serviceName " + serviceName + " zsoid " + zsoid;
							LOGGER.log(Level.WARNING, msg);
						}
					} else {
						String msg = "@@@CRM Data push data skipped moved to bundle parentzaaid " + parentZaaid + "parentServiceName " + parentServiceName + "serviceName " + serviceName + " zsoid " + zsoid;
						LOGGER.log(Level.WARNING, msg);
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while updating service migration into CRM", ex);
				}
			}

			return status;
		}

		// A non-app org may have only one parent. A second association fails with SORG120, the
		// same code as the directory-account case.
		if (serviceOrg.getParentZaaid() != -1) {
			throw new IAMException(IAMErrorCode.SORG120);
		}
		ServiceOrg parentAccount = getServiceOrg(parentOrgType, parentZaaid);
		if (parentAccount == null) {
			throw new IAMException(IAMErrorCode.SORG117);
		}

		// This stays null when the parent has no member iterator. In that case every member of
		// this org is treated as new.
		List<Long> parentAccountMembers = null;
		Iterator<ServiceOrgMember> pMemIt = Util.serviceOrgAPI.getMembersIterator(parentOrgType, parentZaaid);
		if (pMemIt != null) {
			parentAccountMembers = new ArrayList<Long>();
			while (pMemIt.hasNext()) {
				ServiceOrgMember member = pMemIt.next();
				if (member != null) {
					parentAccountMembers.add(member.getZUID());
				}
			}
		}

		List<ServiceOrgMember> newMembersToParentAccount = new ArrayList<ServiceOrgMember>();
		List<Long> inactiveMembersLists = new ArrayList<Long>();
		Iterator<ServiceOrgMember> it = serviceOrg.getMembersIterator();
		boolean ignoreGroupUsers = ServiceOrgHandler.skipGroupUsersForParentAccount(orgType);
		while (it.hasNext()) {
			ServiceOrgMember member = it.next();
			if (member == null) {
				continue;
			}
			long memberZuid = member.getZUID();
			if (parentAccountMembers != null && parentAccountMembers.contains(memberZuid)) {
				continue;
			}
			// A given newUserRole overrides every copied member's role; -1 keeps each member's own
			// role.
			int role = newUserRole != -1 ? newUserRole : member.getUserRole();
			ServiceOrgMember newSOM = new ServiceOrgMember(memberZuid, role);
			newMembersToParentAccount.add(newSOM);
			// Inactive members are still added to the parent and are marked inactive there
			// afterwards.
			if (!member.isActive()) {
				inactiveMembersLists.add(memberZuid);
			}
		}
		if (!newMembersToParentAccount.isEmpty()) {
			if (ignoreGroupUsers) {
				// The map is keyed by the ZUID as a string because the user lookup takes string
				// ids. Group users are then dropped from the add list by their member object.
				Map<String, ServiceOrgMember> newUsersMap = new HashMap(newMembersToParentAccount.size());
				for (ServiceOrgMember som : newMembersToParentAccount) {
					newUsersMap.put(String.valueOf(som.getZUID()), som);
				}
				List<User> users = Util.USERAPI.getUsersInternal(new ArrayList(newUsersMap.keySet()));
				if (users != null) {
					for (User user : users) {
						if (user.isGroup()) {
							ServiceOrgMember som = newUsersMap.get(String.valueOf(user.getZUID()));
							newMembersToParentAccount.remove(som);
						}
					}
				}
			}
			// The add receives a copy of the list.
			_addMembers(parentOrgType, parentZaaid, new ArrayList(newMembersToParentAccount));
		}
		if (!inactiveMembersLists.isEmpty()) {
			// This runs after the add, so the status update covers members that were just copied.
			Util.serviceOrgAPI.updateMembersStatus(parentOrgType, parentZaaid, inactiveMembersLists.toArray(new Long[inactiveMembersLists.size()]), false);
		}
		// The parent link is written only after the members are copied. If the add throws, no link
		// is recorded.
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder();
		sorgB.setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentOrgType);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());
		// The CRM push is best-effort. Any exception is logged, and the association still returns
		// true.
		try {
			AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
			AccountsConstants.OrgType psot = AccountsConstants.OrgType.valueOf(parentOrgType, false, false);
			String serviceName = sot.getServiceName();
			int parentOrgOrgType = ServiceOrgUtil.getconvertedOrgType(parentOrgType);
			String parentServiceName = com.zoho.accounts.internal.util.Util.getServiceNameFromSorgForCRMPush(parentOrgOrgType, parentZaaid + "", parentOrgType, psot.getServiceName());
			if (IAMUtil.isValid(parentServiceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false"))) {
				AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.UPDATE_SERVICE_MIGRATION_DATA_TO_CRM, parentServiceName, serviceName, null, zsoid + "", null, null, com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid + ""));
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while updating service migration into CRM", ex);
		}
		return true;
	}

	/**
	 * To get the correct bundle issuing type while pushing the data to CRM
	 *
	 * @param parentOrgType
	 * @param parentZaaid
	 * @return
	 * @throws IAMException
	 */
	public static AccountsConstants.OrgType zbsmDefaultBundleTypeIssue(int parentOrgType, long parentZaaid) throws IAMException {
		// A DEFAULT parent type is swapped for the app account's own type when one is found;
		// otherwise it stays DEFAULT.
		if (parentOrgType == AccountsConstants.OrgType.DEFAULT.getType()) {
			AppAccount parentAA = CSUtil.getAppAccountSkippedType(parentZaaid);
			if (parentAA != null) {
				parentOrgType = parentAA.getOrgType();
			}
		}
		return AccountsConstants.OrgType.valueOf(parentOrgType, false, true);
	}

	/**
	 * Adds an alternate email
	 *
	 * @param orgType
	 * @param zsoid
	 * @param email
	 * @return
	 * @throws IAMException if the email is already associated with another user
	 */
	public boolean addServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException {
		return addServiceOrgEmail(orgType, zsoid, email, null);
	}

	/**
	 * Adds an email to the group user of this org, creating the group user if it does not exist
	 *
	 * @param orgType
	 * @param zsoid
	 * @param email
	 * @param password
	 * @return
	 * @throws IAMException
	 */
	public boolean addServiceOrgEmail(int orgType, long zsoid, String email, String password) throws IAMException {
		// The email format (U104) and its global uniqueness (U106) are checked before the org is
		// loaded.
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		if (Util.USERAPI.isEmailExist(email)) {
			throw new IAMException(IAMErrorCode.U106);
		}

		ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (so == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if (!so.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).build();
		// The org's group user has the zsoid as its ZUID.
		User user = Util.USERAPI.getUser(so.getZSOID());
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgOrgType, false, false);
		String referrer = null;
		String zaid = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(sot).getZaid();
		Service service = Util.SERVICEAPI.getService(sot.getServiceName());
		// The referrer falls back to the IAM URL when the service is not registered.
		if (service != null) {
			referrer = service.getWebUrl();
		} else {
			referrer = Util.getIAMURL();
		}
		// With no user yet, a group user is created with zuid = zsoid, the org name as its names,
		// status 3 and this email. The password is optional.
		if (user == null) {
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zsoid)).setDisplayName(so.getOrgName()).setFirstName(so.getOrgName()).setAboutMe("Type : " + so.getOrgType()).setUserStatus(3).setUserType("group").setReferrer(referrer).addUserEmail(ue);
			if (password != null) {
				AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
				uB.setPassword(p);
			}
			RestProtoUtil.POST(Accounts.getUserURI(zaid), uB.build());
			return true;
		} else {
			// An existing non-group user under this id is rejected with SORG108.
			if (!user.isGroup()) {
				throw new IAMException(IAMErrorCode.SORG108);
			}
			// A supplied password must match the group user's current one (U110) before the email
			// is added.
			if (password != null) {
				if (!ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password)) {
					throw new IAMException(IAMErrorCode.U110);
				}
			}
			RestProtoUtil.POST(Accounts.getUserEmailURI(zaid, user.getZUID()), ue);
			return true;
		}
	}

	/**
	 * Removes the specified alternate email from this organization
	 *
	 * @param orgType
	 * @param zsoid
	 * @param email
	 * @return
	 * @throws IAMException
	 */
	public boolean deleteServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException {
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		// For account status 2, API ACL checks are skipped for the delete. Both thread-local
		// values are left set after this method returns.
		if (serviceOrg.getAccountStatus() == 2) {
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", "true");
		}
		ThreadLocalObjects.addToThreadLocal("org_type", orgType);
		// The && means the email is deleted only if it belongs to this org.
		return isServiceOrgEmail(orgType, zsoid, email) && Util.USERAPI.deleteEmail(email);
	}

	/**
	 * Checks if a given email is an alternate email of given organization.
	 *
	 * @param orgType
	 * @param zsoid
	 * @param email
	 * @return
	 * @throws IAMException
	 */
	private boolean isServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException {
		// A null or empty list means false. Null entries are skipped, and the match ignores case.
		List<UserEmail> emails = Util.serviceOrgAPI.getServiceOrgEmails(orgType, zsoid);
		if (emails == null || emails.isEmpty()) {
			return false;
		}
		Iterator<UserEmail> emailItem = emails.iterator();
		while (emailItem.hasNext()) {
			UserEmail ue = emailItem.next();
			if (ue == null) {
				continue;
			}
			if (email.equalsIgnoreCase(ue.getEmailId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Responds with a list of alternate emails of the given org
	 *
	 * @param orgType
	 * @param zsoid
	 * @return
	 * @throws IAMException
	 */
	@Override
	public List<UserEmail> getServiceOrgEmails(int orgType, long zsoid) throws IAMException {
		// orgType is not used; the emails are read from the user whose id is zsoid.
		return Util.USERAPI.getUserEmail(zsoid);
	}

	/**
	 * Sets the given password for this org
	 *
	 * @param orgType
	 * @param zsoid
	 * @param password
	 * @return
	 * @throws IAMException
	 */
	public boolean resetServiceOrgPassword(int orgType, long zsoid, String password) throws IAMException {
		if (!IAMUtil.isValid(password)) {
			throw new IAMException(IAMErrorCode.U110);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		// Only emptiness is checked here; the org must exist and be enabled.
		return CSPersistenceAPIImpl.resetPassword(zsoid, password);
	}

	/**
	 * Checks if an under group user exists
	 *
	 * @param orgType
	 * @param zsoid
	 * @param zuid
	 * @return
	 * @throws IAMException
	 */
	public boolean validateRunAsGroup(int orgType, long zsoid, long zuid) throws IAMException {

		// An id of -1 returns false without a lookup.
		if (zsoid == -1 || zuid == -1) {
			return false;
		}
		if (AccountsConstants.OrgType.isAppAccountType(orgType)) {
			return Util.appAccountVOAPI.validateRunAsAppAccount(orgType, zsoid, zuid);
		} else {
			// Only members with ACCOUNT_STATUS 1 match. Any returned message counts as valid.
			Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS, Integer.valueOf(1));
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			Message message = RestProtoUtil.GET(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).getQueryString().setCriteria(criteria).build());
			return message != null;
		}
	}

	@Override
	public boolean isServiceOrgLogoExist(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1L) {
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.GET(AccountsInternal.getServiceOrgLogoURI(orgOrgType, zsoid)) != null;
	}

	/**
	 * Any failure, including a missing org, yields false. Exceptions are logged, not thrown.
	 */
	public boolean isServiceOrgFaviconExist(int orgType, long zsoid) throws IAMException {
		try {
			if (Util.serviceOrgAPI.getServiceOrg(orgType, zsoid) == null) {
				return false;
			}
			// The file name is derived from the zsoid alone, so orgType only gates the existence
			// check.
			return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.SERVICEORG, String.valueOf(zsoid)));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}

	public boolean deleteServiceOrgFavicon(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1L) {
			return false;
		}
		try {
			return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.SERVICEORG, String.valueOf(zsoid)));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}

	public VOMap<Object> getServiceOrgLogoInfo(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1L) {
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		ServiceOrgLogo logo = (ServiceOrgLogo) RestProtoUtil.GET(AccountsInternal.getServiceOrgLogoURI(orgOrgType, zsoid));
		if (logo == null) {
			return null;
		}
		VOMap<Object> vomap = new VOMap<Object>();
		// If a field is absent, the permission defaults to PUBLIC as a string and the times
		// default to -1.
		vomap.put("view_permission", logo.hasViewPermission() ? String.valueOf(logo.getViewPermission()) : String.valueOf(PhotoUtil.Permission.PUBLIC.value));
		vomap.put("modified_time", logo.hasModifiedTime() ? logo.getModifiedTime() : -1L);
		vomap.put("created_time", logo.hasCreatedTime() ? logo.getCreatedTime() : -1L);
		return vomap;
	}

	public boolean deleteServiceOrgLogo(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1L) {
			return false;
		}
		try {
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(orgOrgType, String.valueOf(zsoid), PhotoUtil.Type.SERVICEORG));
		} catch (ResourceException ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * The result of setDefaultSoid is ignored; this returns true unless it throws.
	 */
	public boolean changePreference(int orgType, long zsoid, long zuid) throws IAMException {
		setDefaultSoid(orgType, zsoid, zuid);
		return true;
	}

	@Override
	public boolean setDefaultSoid(int orgType, long zsoid, long zuid) throws IAMException {
		// The default is always set for the production environment.
		return Util.serviceOrgAPI.setDefaultSoid(orgType, zsoid, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
}
