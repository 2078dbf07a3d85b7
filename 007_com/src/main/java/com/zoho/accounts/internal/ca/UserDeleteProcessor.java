/*
 * Sorts a user's service orgs and app accounts, at deletion time, into those to close whole and
 * those where only the user's membership closes, then carries out those closes. The constructor
 * runs all sorting up front: service orgs, app accounts (only for org users), then org-model apps.
 * The lists are created lazily and stay null if nothing is added. An app where the user is the
 * only active member goes to the close list; otherwise it goes to the member-close list. An admin
 * of a restricted org type who is the only admin is also recorded, so validateUserAppsForDelete
 * throws U180. handleUserDeletePostOperation later updates memberships before whole apps and
 * enqueues a handler for each group.
 */
package com.zoho.accounts.internal.ca;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.CloseAccountHandlerDispatcher;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserDeleteProcessor {

	private static final Logger LOGGER = Logger.getLogger(UserDeleteProcessor.class.getName());

	private User user;

	/**
	 * Cache for getUserServiceOrgs: null means not fetched yet; an empty list means the fetch
	 * failed.
	 */
	private List<ServiceOrg> allUserServiceOrgs;

	/**
	 * Cache shared by processAppAccounts, isMailAppAccountPresent and enQOldDeleteUserHandler, so
	 * one successful fetch serves all three.
	 */
	private List<AccountsProto.Account.AppAccount> allUserAppAccountsProto;

	/**
	 * Apps where the user is the sole active member; the whole app is closed, not just the
	 * membership.
	 */
	protected List<ServiceOrg> serviceOrgToBeClosed;

	/**
	 * Service orgs where only the user's membership is closed.
	 */
	protected List<ServiceOrg> memberCloseServiceOrgs;

	private List<AppAccount> appAccountToBeClosed;

	private List<AppAccount> memberCloseAppAccounts;

	/**
	 * Names of org-based services the user has used; assigned whole by processOrgModelApps and
	 * left null if that fetch throws.
	 */
	protected List<String> memberCloseOrgModelApps;

	/**
	 * Holds entries shaped "displayName (zid)"; if any exist, validateUserAppsForDelete throws.
	 */
	private List<String> userIsTheOnlyAdminAppIds = new ArrayList<String>(4);

	public UserDeleteProcessor(User user) {
		this.user = user;
		// processOrgModelApps runs last, so for org users the app-account cache is already filled
		// when the mail check reads it.
		processServiceOrgs();
		if (user.isOrgUser()) {
			processAppAccounts();
		}
		processOrgModelApps();
	}

	private void addToAppCloseList(ServiceOrg sOrg) {
		if (serviceOrgToBeClosed == null) {
			serviceOrgToBeClosed = new LinkedList<ServiceOrg>();
		}
		serviceOrgToBeClosed.add(sOrg);
	}

	public void addToAppCloseList(AppAccount appAccount) {
		if (appAccountToBeClosed == null) {
			appAccountToBeClosed = new LinkedList<AppAccount>();
		}
		appAccountToBeClosed.add(appAccount);
	}

	private void addToMemberCloseList(ServiceOrg sOrg) {
		if (memberCloseServiceOrgs == null) {
			memberCloseServiceOrgs = new LinkedList<ServiceOrg>();
		}
		memberCloseServiceOrgs.add(sOrg);
	}

	public void addToMemberCloseList(AppAccount appAccount) {
		if (memberCloseAppAccounts == null) {
			memberCloseAppAccounts = new LinkedList<AppAccount>();
		}
		memberCloseAppAccounts.add(appAccount);
	}

	private void processServiceOrgs() {
		List<ServiceOrg> userServiceOrgs = getUserServiceOrgs();
		if (userServiceOrgs != null) {
			for (ServiceOrg sOrg : userServiceOrgs) {
				// Closed orgs are ignored entirely and go on neither list.
				if (sOrg.isClosed()) {
					continue;
				}
				try {		
					ServiceOrgMember sMem = Util.serviceOrgAPI.getMember(sOrg.getOrgType(), sOrg.getZSOID(),
							user.getZUID());
					if (sMem == null || sMem.isClosed()) {
						continue;
					}
					// Only active members of user type 1 can lead to a whole-org close; anyone
					// else falls through to the member-close list.
					if (sMem.isActive() && sMem.getUserType() == 1) {
						// A count of exactly 1 sends the org to the close list and skips the
						// member-close list; any other count falls through.
						long memCount = Util.serviceOrgAPI.getMemberCount(sOrg.getOrgType(), sOrg.getZsoid(), 1);
						if (memCount == 1l) {
							addToAppCloseList(sOrg);
							continue;
						} else if (sMem.isAdmin()) {
							// This can throw IAMException; the catch below logs it and the org
							// still reaches the member-close list.
							validateOtherSuperAdminsCheck(sOrg);

							LOGGER.log(Level.WARNING, "@@@DELETE_USER Skipped from Portal Close as User:{0} is in Admin role, but has other active members. OrgType:{1} Zid:{2}",
									new Object[] { user.getZuid(), sOrg.getOrgType(), sOrg.getZid() });
						}
					}
				} catch (IAMException e) {
					LOGGER.log(Level.SEVERE, "Exception ", e);
				}
				// Reached by inactive members, non-sole members, admins with other members, and
				// lookups that failed.
				addToMemberCloseList(sOrg);
			}
		}
	}

	private void processAppAccounts() {
		try {
			List<AccountsProto.Account.AppAccount> userAppAccounts = getUserAppAccounts();
			if (userAppAccounts == null) {
				return;
			}

			for (AccountsProto.Account.AppAccount appProto : userAppAccounts) {

				List<AccountsProto.Account.AppAccount.AppAccountService> appAccServices = appProto.getAppAccountServiceList();
				if (appAccServices == null || appAccServices.isEmpty()) {
					continue;
				}

				for (AccountsProto.Account.AppAccount.AppAccountService appAccSer : appAccServices) {

					AppAccount appAccount = null;
					try {
						// Services that support org conversion are skipped, so they end up on
						// neither list.
						if (Util.isOrgConversionSupportedService(appAccSer.getSubServiceType())) {
							continue;
						}

						int appStatus = appAccSer.getAccountStatus();
						// Accounts with status 2 or 4 are skipped; 4 is also the account status
						// that updateAppAsClosedInIAM writes.
						if (appStatus == 2 || appStatus == 4) {
							continue;
						}

						appAccount = ProtoToZliteUtil.toAppAccount(appProto, appAccSer);
						boolean isActiveMember = false;
						boolean isSuperAdmin = false;
						// The SuperAdmin zarid depends on the app name and is compared with the
						// member's zarid below.
						String superAdminZarid = ProtoUtil.getZarid(appAccount.getAppName(), "SuperAdmin", false);

						// Only the first AccountMember is checked; with no members, the user
						// counts as neither active nor admin and goes to member close.
						if (appAccSer.getAccountMemberCount() > 0) {
							AccountsProto.Account.AppAccount.AppAccountService.AccountMember appMemProto = appAccSer.getAccountMember(0);
							isActiveMember = (appMemProto.getIsActive() == 1);
							isSuperAdmin = appMemProto.getZarid().equals(superAdminZarid);
						}

						if (isActiveMember) {
							long memCount = Util.appAccountVOAPI.getMemberCount(appAccount.getOrgType(),
									appAccount.getZAAID(), 1);
							if (memCount == 1l) {
								addToAppCloseList(appAccount);
								continue;
							} else if (isSuperAdmin) {
								validateOtherSuperAdminsCheck(appAccount, superAdminZarid);

								LOGGER.log(Level.WARNING, 
										"@@@DELETE_USER Skipped from Portal Close as User:{0} is in Admin role, but has other active members. AppName:{1} Zid:{2}",
										new Object[] { user.getZuid(), appAccount.getAppName(), appAccount.getZid() });
							}
						}
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Exception in processing app accounts : ", e);
					}

					// If toAppAccount failed, appAccount is still null and nothing is added; a
					// failure after it was built still adds it.
					if (appAccount != null) {
						addToMemberCloseList(appAccount);
					}

				}

			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception", e);
		}
	}

	private void validateOtherSuperAdminsCheck(ServiceOrg sOrg) throws IAMException {

		boolean throwErrorIfOnlyAdmin = isLastAdminDeletionRestrictedOrgType(sOrg.getOrgType());
		if (throwErrorIfOnlyAdmin) {
			// The user is recorded only when exactly one admin comes back and it is this user; for
			// example, two admins returned leaves the list unchanged.
			List<ServiceOrgMember> superAdminMembers = Util.serviceOrgAPI.getMembers(sOrg.getOrgType(),
					sOrg.getZsoid(), 1, AppServiceMember.UserRole.ADMIN.getRoleInt(), 0, 2);
			if (superAdminMembers != null && superAdminMembers.size() == 1
					&& user.getZuid().equals(superAdminMembers.get(0).getZuid())) {
				addToUserIsOnlyAdminAppIdList(sOrg);
			}
		}
	}

	private void validateOtherSuperAdminsCheck(AppAccount appAccount, String superAdminZarid) throws IAMException {
		boolean throwErrorIfOnlyAdmin = isLastAdminDeletionRestrictedOrgType(appAccount.getOrgType());
		if (throwErrorIfOnlyAdmin) {
			// Unlike the service-org check, this counts holders of the SuperAdmin zarid without
			// comparing zuids; it is called only when this user holds that zarid, so a count of 1
			// means the user is the only one.
			long superAdminCount = Util.appAccountVOAPI.getMemberCount(
					appAccount.getOrgType(), appAccount.getZAAID(),
					1, superAdminZarid);
			if (superAdminCount == 1l) {
				addToUserIsOnlyAdminAppIdList(appAccount);
			}
		}
	}

	private void addToUserIsOnlyAdminAppIdList(AppService appService) {
		String appName = CloseAccountInternalUtil.getServiceName(appService);
		String displayName = CloseAccountInternalUtil.getDisplayName(appName);
		// For example, a display name "Books" and zid "42" give "Books (42)".
		String appId = displayName+" ("+appService.getZid()+")";
		userIsTheOnlyAdminAppIds.add(appId);
	}

	private static boolean isLastAdminDeletionRestrictedOrgType(int orgType) {
		// For -1, the method returns false without reading the configuration.
		if (orgType != -1) {
			Set<Integer> ids = (Set<Integer>) AccountsConfiguration.DELETE_USER_LAST_ADMIN_DELETION_RESTRICTED_TYPES.getValue();
			return ids.contains(orgType);
		}
		return false;
	}

	public void validateUserAppsForDelete() throws IAMException {
		if (userIsTheOnlyAdminAppIds.isEmpty()) {
			return;
		}
		// The comma-joined ids go into both the plain and the localized message.
		String appIdsStr = String.join(",", userIsTheOnlyAdminAppIds);
		String errorMessage = IAMException.IAMErrorCode.U180.getDescription()+" App Ids : "+appIdsStr;
		IAMException ex = new IAMException(IAMException.IAMErrorCode.U180, errorMessage); 
		ex.setLocalizedMessage(I18NUtil.getMessage("IAM.ERROR.CODE.U180", appIdsStr) );
		throw ex;
	}

	public void dispatchPreCloseMemberHandler() {
		// The flag defaults to false, in which case nothing is dispatched.
		boolean isPreCloseHandlersEnabled = (Boolean) AccountsConfiguration.getConfigurationTyped("enable.ca.handle_pre_close_members.dispatch" , false ); 
		if (!isPreCloseHandlersEnabled) {
			return;
		}

		if (Util.isValidCollection(memberCloseAppAccounts) || Util.isValidCollection(memberCloseServiceOrgs) || Util.isValidCollection(memberCloseOrgModelApps)) {
			CloseAccountHandlerDispatcher.CloseAccountInfo caPreCloseMemberDispatcherInfo = new CloseAccountHandlerDispatcher.CloseAccountInfo(CloseAccountUtil.HandlerType.handle_pre_close_members,
					user.getZuid(), user.getZoid(), null, user.getZuid(),
					memberCloseServiceOrgs, memberCloseAppAccounts, memberCloseOrgModelApps);
			// Dispatched at once with notifyNow, unlike the enQ calls in the post-delete steps.
			CloseAccountHandlerDispatcher.notifyNow(caPreCloseMemberDispatcherInfo);
		}

	}

	private static boolean isCloseMemberEnabled(String service) {
		return CloseAccountInternalUtil.isNewHandlerEnabled(service, CloseAccountUtil.HandlerType.close_members);
	}

	private static boolean isCloseAccountEnabled(String service) {
		return CloseAccountInternalUtil.isNewHandlerEnabled(service, CloseAccountUtil.HandlerType.close_account);
	}

	/*
	 * Handle close app and close member operations after user deletion
	 */
	public void handleUserDeletePostOperation() {
		// Member closes run before app closes.
		closeAppMemberAndDispatchCloseMemberHandler();
		closeAppsAndDispatchCloseAccountHandler();
	}

	public void closeAppMemberAndDispatchCloseMemberHandler() {
		updateMemberStatusAsClosedIfEnabled(memberCloseServiceOrgs, user);
		updateMemberStatusAsClosedIfEnabled(memberCloseAppAccounts, user);

		if (Util.isValidCollection(memberCloseServiceOrgs) || Util.isValidCollection(memberCloseAppAccounts) || Util.isValidCollection(memberCloseOrgModelApps) ) {
			// Enqueued even if some IAM status updates failed, since those failures are only
			// logged.
			CloseAccountHandlerDispatcher.enQ(CloseAccountUtil.HandlerType.close_members,
					user.getZuid(), user.getZoid(), user.getZuid(), memberCloseServiceOrgs, memberCloseAppAccounts, memberCloseOrgModelApps);
		}
	}

	public static void updateMemberStatusAsClosedIfEnabled(List<? extends AppService> appsToUpdateMemberStatus, User user) {
		if (Util.isValidCollection(appsToUpdateMemberStatus)) {
			for (AppService memCloseOrg : appsToUpdateMemberStatus) {
				try {
					String serviceName = CloseAccountInternalUtil.getServiceName(memCloseOrg);
					boolean updateClosedInIAMStatus = isCloseMemberEnabled(serviceName);
					if (updateClosedInIAMStatus) {
						// An invoker is chosen per app, and the update runs only for services
						// whose close_members handler is enabled.
						AppServiceAPIInvoker.getInstance(memCloseOrg).updateMemberAsClosedInIAM(memCloseOrg, user);
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while update member status as CLOSED_IN_IAM", e);
				}
			}
		}
	}

	/*
	 * Mark the apps to be closed as closed and dispatch the close account handler
	 */
	public void closeAppsAndDispatchCloseAccountHandler() {
		updateAppStatusAsClosedIfEnabled(serviceOrgToBeClosed);
		updateAppStatusAsClosedIfEnabled(appAccountToBeClosed);

		if (Util.isValidCollection(serviceOrgToBeClosed) || Util.isValidCollection(appAccountToBeClosed)) {
			// Org-model apps are passed as null, so they go only to the close_members handler.
			CloseAccountHandlerDispatcher.enQ(CloseAccountUtil.HandlerType.close_account,
					user.getZuid(), user.getZoid(), user.getZuid(), serviceOrgToBeClosed, appAccountToBeClosed, null);

		}
	}

	public static void updateAppStatusAsClosedIfEnabled(List<? extends AppService> appToBeClosed) {
		if (!Util.isValidCollection(appToBeClosed)) {
			return;
		}

		for (AppService accCloseAppAccount : appToBeClosed) {
			try {
				String serviceName = CloseAccountInternalUtil.getServiceName(accCloseAppAccount);
				boolean updateClosedInIAMStatus = isCloseAccountEnabled(serviceName);
				if (updateClosedInIAMStatus) {
					AppServiceAPIInvoker.getInstance(accCloseAppAccount).updateAppAsClosedInIAM(accCloseAppAccount);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception in updating app status as CLOSED_IN_IAM ", e);
			}
		}
	}



	public List<ServiceOrg> getUserServiceOrgs() {
		try {
			// A null result from the fetch is cached as null, so the next call fetches again.
			if (allUserServiceOrgs == null) {
				allUserServiceOrgs = ServiceOrgUtil.getUserServiceOrgs(user.getZUID());
			}
		} catch (IAMException e) {
			// Caching the empty list stops later calls from retrying the failed fetch.
			allUserServiceOrgs = Collections.emptyList();
			LOGGER.log(Level.SEVERE, "Exception while getting user service orgs", e);
		}

		return allUserServiceOrgs;
	}

	public List<AccountsProto.Account.AppAccount> getUserAppAccounts() {
		try {
			if (allUserAppAccountsProto == null) {
				allUserAppAccountsProto = Util.appAccountAPI.getAppAccounts(user.getZUID());
			}
		} catch (IAMException e) {
			allUserAppAccountsProto = Collections.emptyList();
			LOGGER.log(Level.SEVERE, "Exception while getting user appaccounts", e);
		}

		return allUserAppAccountsProto;
	}

	private void processOrgModelApps() {
		try {
			List<String> orgModelApps = CloseAccountInternalUtil.getUsedOrgBasedServices(user.getZuid());
			// skip mail from the org model apps if user is OrgUser
			if (user.isOrgUser()) {
				// Mail is removed only when the user also has a mail-type app account; otherwise
				// it stays in the list.
				removeMailIfAppAccountPresent(orgModelApps);
			}

			// Assigned only on success, so an exception above leaves the field null.
			memberCloseOrgModelApps = orgModelApps;
		} catch (Exception  e) {
			LOGGER.log(Level.SEVERE, "Exception in fetching org model apps of user", e);
		}
	}

	private void removeMailIfAppAccountPresent(List<String> orgModelApps) {
		String mailAppName = AccountsConstants.OrgType.MAIL.getServiceName();
		if (orgModelApps == null || !orgModelApps.contains(mailAppName)) {
			return;
		}

		if (isMailAppAccountPresent()) {
			// Modifies the fetched list in place; List.remove(Object) drops only the first
			// matching entry.
			orgModelApps.remove(mailAppName);
		}

	}

	private boolean isMailAppAccountPresent() {
		AccountsConstants.OrgType mailOrgType = AccountsConstants.OrgType.MAIL;
		List<AccountsProto.Account.AppAccount> userAppAccounts = getUserAppAccounts();
		
		if (userAppAccounts != null) {
			for (AccountsProto.Account.AppAccount appAccount : userAppAccounts) {
				// Any app account of the mail service type counts, whatever its status.
				if (appAccount.getServiceType() == mailOrgType.getType()) {
					return true;
				}
			}
		}
		return false;
	}



	public void enQOldDeleteUserHandler(User user) {
		String loginName = user.getZuid();
		List<UserEmail> ues = user.getEmails();
		// The login name defaults to the zuid; the first email with status 0 replaces it.
		for (UserEmail ue : ues) {
			if (ue.getStatus() == 0) {
				loginName = ue.getEmailId();
				break;
			}
		}

		String primaryEmail = user.getDisplayId();
		// These lists come from the field user's caches, not from the method parameter.
		List<ServiceOrg> serviceOrgs = getUserServiceOrgs();
		List<AccountsProto.Account.AppAccount> appAccs = getUserAppAccounts();

		// Only the primary email goes through Util.encode; the login name is appended as is.
		String controlQueryString = "&userdb=DELETE" + "&LOGIN_NAME=" + loginName + "&PRIMARY_EMAIL=" + Util.encode(primaryEmail);

		UserUpdateDispatcher.enQ(user.getZaid(),
				user.getZUID(), controlQueryString, serviceOrgs,
				appAccs);

	}
}
