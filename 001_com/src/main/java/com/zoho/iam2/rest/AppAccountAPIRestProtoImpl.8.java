package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPolicy;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPreference;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.Invitation;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.resource.ResourceException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every method except getAccountMemberIterator and increaseAppAccountCount forwards to
 * Util.appAccountAPI with OrgType.BCOrgType's type put first. All app account operations made
 * through this class therefore act under that one org type. Arguments, results and IAMExceptions
 * pass through unchanged, and no checks are made here before forwarding.
 */
public class AppAccountAPIRestProtoImpl extends Cacheable implements AppAccountInternalAPI {

	public static final Logger LOGGER = Logger.getLogger(AppAccountAPIRestProtoImpl.class.getName());

	@Override
	public void inviteUserToAppAccount(long zaaid, String[] emailIDs, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {
		com.adventnet.iam.internal.Util.appAccountAPI.inviteUserToAppAccount(OrgType.BCOrgType.getType(), zaaid, emailIDs, serviceName, roleName, ipAddress, acceptURL, rejectURL, idp);
	}

	@Override
	public void inviteUserToAppAccount(long zaaid, List<UserLite> userLite, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {
		com.adventnet.iam.internal.Util.appAccountAPI.inviteUserToAppAccount(OrgType.BCOrgType.getType(), zaaid, userLite, serviceName, roleName, ipAddress, acceptURL, rejectURL, idp);
	}

	@Override
	public boolean reInviteUserToAppAccount(long zaaid, String emailID, String firstName, String lastName, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.reInviteUserToAppAccount(OrgType.BCOrgType.getType(), zaaid, emailID, firstName, lastName, serviceName, roleName, ipAddress, acceptURL, rejectURL, idp);
	}

	@Override
	public boolean removeAccountMember(long zaaid, long zuid, String SERVICE_NAME) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.removeAccountMember(OrgType.BCOrgType.getType(), zaaid, zuid, SERVICE_NAME);
	}

	/**
	 * Always throws UnsupportedOperationException, which is unchecked, so callers get it even
	 * though only IAMException is declared. Page through getAccountMembers with start and limit to
	 * walk members through this class.
	 */
	@Override
	public Iterator<AccountMember> getAccountMemberIterator(long zaaid, String serviceName, int appMemberStaus) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
	public List<AccountMember> _getAccountMembers(long zaaid, String serviceName, Long[] zuids) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI._getAccountMembers(OrgType.BCOrgType.getType(), zaaid, serviceName, zuids);
	}

	@Override
	public boolean changeDefaultAppAccount(long zuid, String serviceName, long default_zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.changeDefaultAppAccount(OrgType.BCOrgType.getType(), zuid, serviceName, default_zaaid);
	}

	@Override
	public boolean changeAppAccountDisplayName(long zaaid, String display_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.changeAppAccountDisplayName(OrgType.BCOrgType.getType(), zaaid, display_name);
	}

	@Override
	public boolean changeAppAccountScreenName(long zaaid, String screen_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.changeAppAccountScreenName(OrgType.BCOrgType.getType(), zaaid, screen_name);
	}

	@Override
	public boolean updateAppAccountDescription(long zaaid, String description) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateAppAccountDescription(OrgType.BCOrgType.getType(), zaaid, description);
	}

	@Override
	public List<Invitation> _getAppAccountInvitations(long zaaid, String[] emails, String app_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI._getAppAccountInvitations(OrgType.BCOrgType.getType(), zaaid, emails, app_name);
	}

	/**
	 * The parent is read first only to learn its service type, which the delegate takes along with
	 * the parent id.
	 */
	@Override
	public boolean associateParentAppAccount(long zaaid, long parent_zaaid) throws IAMException {
		// Unlike the other calls in this class, this lookup passes no org type.
		AppAccount parAp= com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountInternal(parent_zaaid);
		// A parent that getAppAccountInternal returns as null does not fail here; -1 is passed on
		// as its type, and whether that is rejected is left to the delegate.
		int partype=parAp!=null?parAp.getServiceType():-1;
		return com.adventnet.iam.internal.Util.appAccountAPI.associateParentAppAccount(OrgType.BCOrgType.getType(), zaaid,partype,parent_zaaid);
	}

	@Override
	public boolean disassociateParentAppAccount(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.disassociateParentAppAccount(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public boolean addDomain(long zaaid, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.addDomain(OrgType.BCOrgType.getType(), zaaid, orgDomain, isPrimary, isRegisteredByZoho);
	}

	@Override
	public boolean deleteInvitation(long zaaid, String email_id, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.deleteInvitation(OrgType.BCOrgType.getType(), zaaid, email_id, serviceName);
	}

	@Override
	public boolean closeAppAccountService(long zaaid, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.closeAppAccountService(OrgType.BCOrgType.getType(), zaaid, serviceName);
	}

	@Override
	public boolean disableAppAccountService(long zaaid, String serviceName, int status) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.disableAppAccountService(OrgType.BCOrgType.getType(), zaaid, serviceName, status);
	}

	@Override
	public boolean addAppAccountPolicy(long zaaid, String policyKey, String policyValue) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.addAppAccountPolicy(OrgType.BCOrgType.getType(), zaaid, policyKey, policyValue);
	}

	@Override
	public boolean updateAppAccountPolicy(long zaaid, String policyKey, String policyValue) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateAppAccountPolicy(OrgType.BCOrgType.getType(), zaaid, policyKey, policyValue);
	}

	@Override
	public boolean deleteAppAccountPolicy(long zaaid, String policyKey) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.deleteAppAccountPolicy(OrgType.BCOrgType.getType(), zaaid, policyKey);
	}

	@Override
	public boolean changeAppAccountOwner(long zaaid, long new_zuid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.changeAppAccountOwner(OrgType.BCOrgType.getType(), zaaid, new_zuid);
	}

	@Override
	public boolean updateAppAccountPreference(long zaaid, AppAccountPreference preference) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateAppAccountPreference(OrgType.BCOrgType.getType(), zaaid, preference);
	}

	@Override
	public boolean updateAppAccountFinancialSettings(long zaaid, AppAccountFinancialSettings financialSettings) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateAppAccountFinancialSettings(OrgType.BCOrgType.getType(), zaaid, financialSettings);
	}

	@Override
	public boolean updateInvitedRoleDetails(long zaaid, String emailID, String serviceName, String appAccountRoleName, int orgRole) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateInvitedRoleDetails(OrgType.BCOrgType.getType(), zaaid, emailID, serviceName, appAccountRoleName, orgRole);
	}

	@Override
	public boolean syncUserToAccountMember(long zaaid, long zid, int zidType, String appName, String zoid_appaccount_service_name, boolean sync_option) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.syncUserToAccountMember(OrgType.BCOrgType.getType(), zaaid, zid, zidType, appName, zoid_appaccount_service_name, sync_option);
	}

	@Override
	public boolean removeAccountMemberSync(long zaaid, long zid, int zidType, String appName, String zoid_appaccount_service_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.removeAccountMemberSync(OrgType.BCOrgType.getType(), zaaid, zid, zidType, appName, zoid_appaccount_service_name);
	}

	@Override
	public void removeAllAccountMemberSync(long zaaid, String zoid_app_account_service) throws IAMException {
		com.adventnet.iam.internal.Util.appAccountAPI.removeAllAccountMemberSync(OrgType.BCOrgType.getType(), zaaid, zoid_app_account_service);
	}

	@Override
	public boolean addAppAccountConfiguration(long zaaid, String appName, String propertyName, String propertyValue) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.addAppAccountConfiguration(OrgType.BCOrgType.getType(), zaaid, appName, propertyName, propertyValue);
	}

	@Override
	public boolean updateAppAccountConfiguration(long zaaid, String appName, String propertyName, String propertyValue) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateAppAccountConfiguration(OrgType.BCOrgType.getType(), zaaid, appName, propertyName, propertyValue);
	}

	@Override
	public boolean deleteAppAccountConfiguration(long zaaid, String appName, String propertyName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.deleteAppAccountConfiguration(OrgType.BCOrgType.getType(), zaaid, appName, propertyName);
	}

	@Override
	public boolean updateInvitaion(long zaaid, String appName, String emailID, int status, String roleName, int orgRole, String invitationDetails) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateInvitaion(OrgType.BCOrgType.getType(), zaaid, appName, emailID, status, roleName, orgRole, invitationDetails);
	}

	@Override
	public boolean updateIsExposed(long zaaid, int isExposed) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateIsExposed(OrgType.BCOrgType.getType(), zaaid, isExposed);
	}

	@Override
	public List<InvitationDetails> _getInvitaions(long zaaid, String appName, String[] emailID) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI._getInvitaions(OrgType.BCOrgType.getType(), zaaid, appName, emailID);
	}

	/**
	 * Unlike the two void overloads above, this one takes the invitee's names, org role, a mail
	 * flag, custom parameters and invitation details, and returns the delegate's boolean result.
	 */
	@Override
	public boolean inviteUserToAppAccount(long zaaid, String emailID, String firstName, String lastName, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, int userOrgRole, boolean sendMail, VOMap<Object> customParam, String invitationDetails) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.inviteUserToAppAccount(OrgType.BCOrgType.getType(), zaaid, emailID, firstName, lastName, serviceName, roleName, ipAddress, acceptURL, rejectURL, idp, userOrgRole, sendMail, customParam, invitationDetails);
	}

	@Override
	public boolean associateDirectoryAppAccount(long zaaid, long directoryZaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.associateDirectoryAppAccount(OrgType.BCOrgType.getType(), zaaid, directoryZaaid);
	}

	@Override
	public boolean disassociateDirectoryAppAccount(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.disassociateDirectoryAppAccount(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public boolean deleteAppAccountLogo(long zAAID) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.deleteAppAccountLogo(OrgType.BCOrgType.getType(), zAAID);
	}

	@Override
	public boolean deleteAppAccountFavicon(long zAAID) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.deleteAppAccountFavicon(OrgType.BCOrgType.getType(), zAAID);
	}

	@Override
	public AppAccount getAppAccount(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccount(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public AccountMember getAccountMember(long zaaid, long zuid, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAccountMember(OrgType.BCOrgType.getType(), zaaid, zuid, serviceName);
	}

	@Override
	public List<AppAccount> getAllAppAccountsForService(String serviceName, long zuid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAllAppAccountsForService(OrgType.BCOrgType.getType(), serviceName, zuid);
	}

	@Override
	public boolean validateRunAsAppAccount(long zaaid, long zuid, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.validateRunAsAppAccount(OrgType.BCOrgType.getType(), zaaid, zuid, serviceName);
	}

	@Override
	public long getDefaultZaaid(long zuid, String zoid_app_account_service) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getDefaultZaaid(OrgType.BCOrgType.getType(), zuid, zoid_app_account_service);
	}

	@Override
	public long getZaid(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getZaid(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public List<UserEmail> getAppAccountEmails(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountEmails(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public List<AppAccountService> getAppAccountServices(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountServices(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public AppAccountService getAppAccountService(long zaaid, String zoidAppAccService) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountService(OrgType.BCOrgType.getType(), zaaid, zoidAppAccService);
	}

	@Override
	public List<AppAccountService> getAppAccountService(long zaaid, long zuid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountService(OrgType.BCOrgType.getType(), zaaid, zuid);
	}

	@Override
	public List<AccountMember> getAccountMember(long zaaid, long zuid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAccountMember(OrgType.BCOrgType.getType(), zaaid, zuid);
	}

	@Override
	public List<AccountMember> getAccountMembers(long zaaid, String serviceName, int appMemberStaus, int start, int limit) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAccountMembers(OrgType.BCOrgType.getType(), zaaid, serviceName, appMemberStaus, start, limit);
	}

	@Override
	public AppAccount getAppAccountByScreenName(long zoid, String serviceName, String screenName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountByScreenName(OrgType.BCOrgType.getType(), zoid, serviceName, screenName);
	}

	@Override
	public Invitation getAppAccountInvitation(long zaaid, String email_id, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountInvitation(OrgType.BCOrgType.getType(), zaaid, email_id, serviceName);
	}

	@Override
	public List<Invitation> getAppAccountInvitations(long zaaid, String zoidAppAccService) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountInvitations(OrgType.BCOrgType.getType(), zaaid, zoidAppAccService);
	}

	@Override
	public long getAccountMemeberCount(long zaaid, String zoidAppAccService, int accMemberStatus) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAccountMemeberCount(OrgType.BCOrgType.getType(), zaaid, zoidAppAccService, accMemberStatus);
	}

	@Override
	public List<AppAccount> getAllAppAccountForAccount(String zaid, String service_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAllAppAccountForAccount(OrgType.BCOrgType.getType(), zaid, service_name);
	}

	@Override
	public AppAccount getAppAccountWithAppAccService(long zaaid, String parent_service_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountWithAppAccService(OrgType.BCOrgType.getType(), zaaid, parent_service_name);
	}

	@Override
	public boolean isAppAccountLogoExist(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.isAppAccountLogoExist(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public List<AppAccountPolicy> getAllAppAccountPolicy(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAllAppAccountPolicy(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public List<AppAccount> getAllAppAccountsCredentialsForService(String serviceName, long zuid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAllAppAccountsCredentialsForService(OrgType.BCOrgType.getType(), serviceName, zuid);
	}

	@Override
	public AppAccountPreference getAppAccountPreference(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountPreference(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public AppAccountFinancialSettings getAppAccountFinancialSettings(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountFinancialSettings(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public AppAccountConfiguration getAppAccountConfiguration(long zaaid, String appName, String propertyName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountConfiguration(OrgType.BCOrgType.getType(), zaaid, appName, propertyName);
	}

	@Override
	public List<InvitationDetails> getInvitaions(long zaaid, String appName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getInvitaions(OrgType.BCOrgType.getType(), zaaid, appName);
	}

	@Override
	public InvitationDetails getInvitaion(long zaaid, String appName, String emailID) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getInvitaion(OrgType.BCOrgType.getType(), zaaid, appName, emailID);
	}

	@Override
	public AppAccount getAppAccountDetails(String zaaidAppAcc, long userId, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountDetails(OrgType.BCOrgType.getType(), zaaidAppAcc, userId, serviceName);
	}

	@Override
	public boolean isAppAccountFaviconExist(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.isAppAccountFaviconExist(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public AppAccountLogo getAppAccountLogo(String zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountLogo(OrgType.BCOrgType.getType(), zaaid);
	}

	// Stores the app account count of the service as a policy of the owning account.
	public void increaseAppAccountCount(int type, long zaaid, String serviceName, int count) throws IAMException {
		// Nothing is stored and nothing is thrown for an invalid service name or for a zaaid of
		// -1. The method returns void, so a caller cannot tell this case from a stored count. The
		// type argument is not passed anywhere in this method.
		if (!IAMUtil.isValid(serviceName) || zaaid == -1) {
			return;
		}
		// The policy is kept on the owning account, so the app account id must first be resolved
		// to its account id. If no valid zaid comes back, the method returns quietly in the same
		// way as above.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!IAMUtil.isValid(zaid)) {
			return;
		}
		// count must lie in 1..APPACCOUNT_COUNT_LIMIT, with both ends checked. With a limit of 5,
		// counts 1 through 5 are stored, while 0, negative values and 6 raise AA116. This check
		// runs only after the zaid lookup, so an out-of-range count for an unresolvable zaaid
		// returns quietly instead of throwing.
		if (count > AccountsConfiguration.APPACCOUNT_COUNT_LIMIT.toIntValue() || count <= 0) {
			throw new IAMException(IAMException.IAMErrorCode.AA116);
		}
			// The stored value is count itself as a decimal string, not count added to an earlier
			// value. For serviceName "Books" and count 3 the policy is key
			// "Books_APP_ACCOUNT_COUNT_SUFIX" with value "3". The key suffix is spelled exactly as
			// it is used in the URI below, and the two must stay identical or the body and the
			// resource path will name different policies.
			AccountsProto.Account.Policy appAccPol = AccountsProto.Account.Policy.newBuilder().setPolicyKey(serviceName+"_APP_ACCOUNT_COUNT_SUFIX").setPolicyValue((count) + "").build();
			try {
				// The policy is addressed by the same service-specific key as in the body, so each
				// service has one count entry per account.
				Accounts.getPolicyURI(zaid, serviceName+"_APP_ACCOUNT_COUNT_SUFIX").POSTONPUT(appAccPol);
			} catch (ResourceException e) {
				// Logged at WARNING first so the original ResourceException and its stack trace
				// are recorded before it is handed to throwIAMException.
				LOGGER.log(Level.WARNING,"Exception while increasing appaccount policy",e);
				com.zoho.accounts.internal.util.Util.throwIAMException(e);
			}

	}

}
