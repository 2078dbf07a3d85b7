package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI {

	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	public boolean verifyAppPassword(int orgType, long zaaid, String password) throws IAMException {
		User user = this.validateAppAccountForAppPassword(orgType, zaaid);

		// The mail-client audit entry is written only for a successful verification.
		if(Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), user.getZUID(), password)) {
			//Add Mail Client Password Audit
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			String ip = IAMUtil.getRemoteUserIPAddress(request);
			String userAgent = IAMUtil.getUserAgent(request);
			Service ser = Util.getCurrentService();
			// Falls back to "AaaServer" when no current service is bound.
			String serviceName = ser != null ? ser.getServiceName() : "AaaServer";
			CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(user.getZaid(), zaaid+"", user.getPrimaryEmail(), System.currentTimeMillis(), ip, serviceName, userAgent, AccountsAuditConstants.AuditRequestType.IS_SERVER.getType());
			return true;
		}

		return false;
	}

	public boolean deleteAppSpecificPassword(int orgType, long zaaid, String keyLabel) throws IAMException {
		User user = this.validateAppAccountForAppPassword(orgType, zaaid);
		try {
			// Deletes only the app password whose key label matches.
			return Accounts.getAppPasswordURI(user.getZaid(), user.getZuid()).getQueryString()
			.setCriteria(new Criteria(Accounts.RESOURCE.APPPASSWORD.KEY_LABEL, keyLabel))
			.build().DELETE();
		}
		catch(ResourceException re) {
			// Resource errors go to throwIAMException. The false below is reached only if that
			// call returns.
			com.zoho.accounts.internal.util.Util.throwIAMException(re);
		}
		return false;
	}

	public boolean associatePartnerOrg(int orgType, String partnerZaid, String zaaid) throws IAMException {

		int parentType = ServiceOrgUtil.getPartnerType(orgType, "appaccount");
		Org org = Util.ORGAPI.getOrg(Long.parseLong(partnerZaid));
		if(org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(!AccountsConstants.AccountType.PARTNER.name().equalsIgnoreCase(org.getAccountType())) {
			throw new IAMException(IAMException.IAMErrorCode.ZP102);
		}

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		if(appAcc == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		else if(!appAcc.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		else if(appAcc.getPartnerZID() != null && !"-1".equalsIgnoreCase(appAcc.getPartnerZID())) {
			throw new IAMException(IAMException.IAMErrorCode.AA125);
		}
		
		AppModelUtil.addOrgType(parentType);
		// Parent zid and partner zoid both carry partnerZaid, and child zid and child zaaid both
		// carry zaaid.
		AccountsInternalProto.ServiceOrgType.PartnerZAAID paz = AccountsInternalProto.ServiceOrgType.PartnerZAAID.newBuilder()
							.setParentZid(partnerZaid)
							.setPartnerZoid(partnerZaid)
							.setChildZid(zaaid)
							.setChildZaaid(zaaid)
							.setDisplayName(appAcc.getOrgName())
							.build();

		// Failures of either POST are logged and turn into false, not an exception. A link made by
		// the first POST stays if the second fails.
		try {
			AccountsInternal.getPartnerZAAIDURI(parentType, zaaid).POST(paz);
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
											.setConfigName(AccountsInternalConst.AppServiceConfiguration.PARTNER_ZOID.getConfigName())
											.setConfigValue(partnerZaid)
											.build();
			Accounts.getAppAccountConfigurationURI(appAcc.getZaid(), zaaid, orgType).POST(conf);

			return true;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception during Associate AppAccount for {0} {1} - {2} {3}", new Object[] { orgType, partnerZaid, zaaid, e});
		}
		return false;
	}

	public boolean disassociatePartnerOrg(int orgType, String zaaid) throws IAMException {

		int parentType = ServiceOrgUtil.getPartnerType(orgType, "appaccount");

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		if(appAcc == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}

		try {
			AccountsInternal.PartnerZAAIDURI pzUri = AccountsInternal.getPartnerZAAIDURI(parentType, zaaid);
			// The configuration entry is removed only when the partner link delete reports
			// success. The result of that second delete is not checked.
			if(RestProtoUtil.DELETE(pzUri)) {
				RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(appAcc.getZaid(), zaaid, orgType, AccountsInternalConst.AppServiceConfiguration.PARTNER_ZOID.getConfigName()));
				return true;
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception during disAssociate AppAccount for {0} - {1} {2}", new Object[] { orgType, zaaid, e});
		}
		return false;
	}
	
	public Map<String, String> getAllAppAccountsForPartner(int orgType, String partnerZaid) throws IAMException {

		int parentType = ServiceOrgUtil.getPartnerType(orgType, "appaccount");
		Org org = Util.ORGAPI.getOrg(Long.parseLong(partnerZaid));
		if(org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(!AccountsConstants.AccountType.PARTNER.name().equalsIgnoreCase(org.getAccountType())) {
			throw new IAMException(IAMException.IAMErrorCode.ZP102);
		}
		
		AccountsInternal.PartnerZAAIDURI uri = AccountsInternal.getPartnerZAAIDURI(parentType).getQueryString()
							.setCriteria(new Criteria(AccountsInternal.RESOURCE.PARTNERZAAID.PARENT_ZID, partnerZaid))
							.build();
		
		// Pages are read until the URI has no next page. Children are keyed by child zid, so
		// repeats keep the last display name.
		AccountsInternalProto.ServiceOrgType.PartnerZAAID[] zaaids = RestProtoUtil.GETS(uri);
		if(zaaids != null && zaaids.length > 0) {
			HashMap<String, String> children = new HashMap<>();
			for(AccountsInternalProto.ServiceOrgType.PartnerZAAID zaaid : zaaids) {
				children.put(zaaid.getChildZid(), zaaid.getDisplayName());
			}
			if(uri.hasNext()) {
				while(uri.hasNext()) {
					zaaids = RestProtoUtil.next(uri);
					for(AccountsInternalProto.ServiceOrgType.PartnerZAAID zaaid : zaaids) {
						children.put(zaaid.getChildZid(), zaaid.getDisplayName());
					}
				}
			}
			return children;
		}
		// Returns null, not an empty map, when the partner has no app accounts.
		return null;
	}

	public int inviteUserToDirectory(int type, int serviceType, String serviceZID, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {

		// The ACL check runs only while the "ignore_api_acl" thread-local is not "true". Once a
		// caller passes, the flag is set, so later calls on the same thread skip the check. In the
		// list overload, only the first invitation is checked against the current user.
		if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) {
			if(IAMUtil.getCurrentUser() == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA125);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(serviceType, Long.parseLong(serviceZID), zuid);
			if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser()) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		// This flag is set on every call, whether or not the ACL check above ran.
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		boolean isUserInvited = inviteUserToAppAccount(type, invitation, ipAddress, customParam, sendMail);

		// A successful invite maps to ANOTHER_ORG_USER and anything else to NO_ACTION.
		return isUserInvited ? AccountsConstants.UserDirectoryStatus.ANOTHER_ORG_USER.getStatus() : AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
	}

	public Map<String, String> inviteUserToDirectory(int type, int serviceType, String serviceZID, List<Invitation> invitations, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {
		if(invitations == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		Map<String, String> resultMap = new HashMap<String, String>();
		// One failed invitation does not stop the loop. Its IAM error code is stored in place of a
		// status, and a repeated email id overwrites the earlier entry.
		for(Invitation invitation : invitations) {
			try {
				int result = inviteUserToDirectory(type, serviceType, serviceZID, invitation, ipAddress, customParam, sendMail);
				resultMap.put(invitation.getEmailId(), String.valueOf(result));
			}
			catch(IAMException e) {
				resultMap.put(invitation.getEmailId(), e.getErrorCode());
			}
		}
		return resultMap;
	}

	/**
	 * Adds an already registered user to the app account. Returns "ANOTHER_ORG_USER" if the user belongs to an org other than the app account's one.
	 */
	private int addExistingUserToDirectory(int type, String zaaid, String serviceZID, InvitedUser invitedUser) throws IAMException {

		String zuidStr = invitedUser.getZuid();
		long zuid = IAMUtil.getLong(zuidStr);
		User user = Util.USERAPI.getUserFromZUID(zuidStr);
		if(user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		else if(!user.isConfirmed()) {
			return AccountsConstants.UserDirectoryStatus.USER_UNCONFIRMED.getStatus();
		}

		String zoidStr = RestProtoUtil.getZAIDFromZAAID(zaaid);
		long zoid = IAMUtil.getLong(zoidStr);
		Org org = Util.ORGAPI.getOrg(zoid);
		if(org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(user.isOrgUser() && !Objects.equals(user.getZoid(), zoidStr))
		{
			return AccountsConstants.UserDirectoryStatus.ANOTHER_ORG_USER.getStatus();
		}

		// non-org users are added to the org through a verified domain of one of their emails
		if(!user.isOrgUser()) {
			List<UserEmail> userEmails = user.getEmails();
			boolean isUserAddedToOrg = false;
			for (UserEmail userEmail : userEmails) {
				String userEmailId = userEmail.getEmailId();
				String emailDomain = IAMUtil.getDomainFromEmail(userEmailId);
				OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(emailDomain);

				// Only the first email whose domain is verified and owned by this org is used. If
				// that email is unconfirmed, the method returns USER_UNCONFIRMED without trying
				// the other emails.
				if(orgDomain != null && orgDomain.isVerified() && orgDomain.getZOID() == zoid) {
					if(!userEmail.isConfirmed()) {
						return AccountsConstants.UserDirectoryStatus.USER_UNCONFIRMED.getStatus();
					}

					// Org role 1 is given when the invited role name is SuperAdmin or Admin
					// (case-insensitive), and 0 otherwise.
					int userOrgRole = 0;
					String memberRoleName = ProtoUtil.getRoleName(serviceZID, invitedUser.getZarid());
					if("SuperAdmin".equalsIgnoreCase(memberRoleName) || "Admin".equalsIgnoreCase(memberRoleName)) {
						userOrgRole = 1;
					}

					isUserAddedToOrg = Util.USERAPI.assignUserToOrg(zuid, zoid, userOrgRole);
					break;
				}	
			}
			// A non-org user with no matching verified domain cannot join the org, so nothing is
			// added.
			if(!isUserAddedToOrg) {
				throw new IAMException(IAMException.IAMErrorCode.O135);
			}
		}

		long userZuid = IAMUtil.getLong(user.getZuid());
		AccountMember accountMember = new AccountMember(userZuid, invitedUser.getZarid());
		accountMember.setActive(invitedUser.isActiveMember() ? 1 : 0);

		addMember(type, IAMUtil.getLong(zaaid), accountMember);

		return AccountsConstants.UserDirectoryStatus.ADDED_TO_APP_ACCOUNT.getStatus();
	}

	private int addNewUserToDirectory(int type, String zaaid, String serviceZID, InvitedUser invitedUser) throws IAMException {

		String zoidStr = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zoidStr == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		long zoid = IAMUtil.getLong(zoidStr);

		String emailId = invitedUser.getEmailId();
		String emailDomain = IAMUtil.getDomainFromEmail(emailId);
		OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(emailDomain);

		// A domain owned by another org is rejected. A domain not known at all falls through to
		// the invitation branch.
		if(orgDomain != null && orgDomain.getZOID() != zoid) {
			throw new IAMException(IAMException.IAMErrorCode.O135);
		}
		else if (orgDomain != null && orgDomain.isVerified() && invitedUser.isConfirmed()) {
			// invitedUser.isConfirmed(), check is done for the scenario: domain verified but invited user is not confirmed, send invitation instead of auto-de-pending
			String response = Util.USERAPI.addUserToOrg(zoid, emailId, invitedUser.getPassword(), invitedUser.getFullName(), invitedUser.getDisplayName(), invitedUser.isConfirmed(), invitedUser.isOneTimePassword(), invitedUser.getExpiryDays());
			if(response != null && response.startsWith("SUCCESS")) {
				// The response is expected as "SUCCESS:<zuid>". For example, "SUCCESS:12345"
				// yields "12345".
				String zuidStr = response.split(":")[1];
				AccountMember accountMember = new AccountMember(IAMUtil.getLong(zuidStr), invitedUser.getZarid());
				accountMember.setActive(invitedUser.isActiveMember() ? 1 : 0);
				
				addMember(type, IAMUtil.getLong(zaaid), accountMember);
				
				return AccountsConstants.UserDirectoryStatus.ADDED_TO_APP_ACCOUNT.getStatus();
			}
			// A non-success response from addUserToOrg is reported as NO_ACTION, not as an error.
			return AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
		}
		else {
			//sendInvitation
			long zaaidL = IAMUtil.getLong(zaaid);
			
			int userOrgRole = 0;
			String memberRoleName = ProtoUtil.getRoleName(serviceZID, invitedUser.getZarid());
			if("SuperAdmin".equalsIgnoreCase(memberRoleName) || "Admin".equalsIgnoreCase(memberRoleName)) {
				userOrgRole = 1;
			}
			
			Invitation invitation = new Invitation(zoid, emailId, 0, zaaidL, invitedUser.getFirstName() , invitedUser.getLastName(), invitedUser.getRoleName(), userOrgRole, null, null);
			// Invites use the current request's remote address, no custom params, and always send
			// mail.
			boolean isUserInvited = inviteUserToAppAccount(type, invitation, IAMUtil.getCurrentRequest().getRemoteAddr(), null, true);

			return isUserInvited ? AccountsConstants.UserDirectoryStatus.INVITED_TO_APP_ACCOUNT.getStatus() : AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
		}
	}

	/** 
	 * Adds the user to the app account, either as an existing user (valid zuid) or as a new one.
	 */
	public int addUserToDirectory(int type, String zaaid, int serviceType, String serviceZID, InvitedUser invitedUser) throws IAMException {

		// The same thread-local ACL gate as inviteUserToDirectory, except that a missing current
		// user raises AA126 here.
		if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) {
			if(IAMUtil.getCurrentUser() == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(serviceType, Long.parseLong(serviceZID), zuid);
			if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser()) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());

		// The null check comes after the ACL flags are set, so a null user still leaves them on
		// the thread.
		if(invitedUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		// A valid zuid takes the existing-user path. Otherwise the user is matched by email.
		if(IAMUtil.isValid(invitedUser.getZuid())) {
			return addExistingUserToDirectory(type, zaaid, serviceZID, invitedUser);
		}
		else {
			return addNewUserToDirectory(type, zaaid, serviceZID, invitedUser);
		}
	}

	public Map<String, String> addUserToDirectory(int type, String zaaid, int serviceType, String serviceZID, List<InvitedUser> invitedUsers) throws IAMException {
		if(invitedUsers == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		Map<String, String> resultMap = new HashMap<>();
		for(InvitedUser invitedUser : invitedUsers) {
			// Results are keyed by zuid when it is valid and by email otherwise. Duplicate keys
			// keep only the last outcome.
			String userKey = IAMUtil.isValid(invitedUser.getZuid()) ? invitedUser.getZuid() : invitedUser.getEmailId();
			try {
				int result = addUserToDirectory(type, zaaid, serviceType, serviceZID, invitedUser);
				resultMap.put(userKey, String.valueOf(result));
			}
			catch(IAMException e) {
				resultMap.put(userKey, e.getErrorCode());
			}
		}
		return resultMap;
	}

	/**
	 * Returns the converted org type. When external user support is missing, it returns -1 if
	 * silent and throws AA121 otherwise.
	 */
	private int getParentOrgType(int orgType, boolean isSilent) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		if(!det.isExternalUserSupportAdded()) {
			if(!isSilent) {
				throw new IAMException(IAMException.IAMErrorCode.AA121);
			}
			else {
				return -1;
			}
		}
		return orgOrgType;
	}

	/**
	 * Returns null for null or empty input, or when none of the ids resolve. Ids that do not
	 * resolve are skipped. More than 1000 ids raise U122.
	 */
	private List<AppAccount> getExternalAppAccounts(int orgType, Long[] zaaids) throws IAMException {
		if(zaaids == null || zaaids.length < 1) {
			return null;
		}
		else if(zaaids.length > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}

		List<AppAccount> apps = new ArrayList<AppAccount>();
		for(Long zaaid : zaaids) {
			AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid.longValue());
			if(appAccount != null) {
				apps.add(appAccount);
			}
		}

		return (apps.size() > 0) ? apps : null;
	}

	/**
	 * Returns null when either id is invalid or when a non-IAM exception occurs. IAM exceptions
	 * are rethrown.
	 */
	public String generateManagedDeviceToken(int type, String zaaid, String mdmDeviceId, String displayName) throws IAMException {
		String token = null;
		if(!Util.isValid(zaaid) || !Util.isValid(mdmDeviceId)) {
			return token;
		}

		try {
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(zaid == null) {
	            throw new IAMException(IAMException.IAMErrorCode.AA103);
	        }
	        
	        AccountsProto.Account.ManagedDevice managedDevice = AccountsProto.Account.ManagedDevice.newBuilder().setMdmToken(mdmDeviceId).setDisplayId(displayName).build();
	        Accounts.ManagedDeviceURI uri = Accounts.getManagedDeviceURI(zaid);
	        uri.POST(managedDevice);
	        // The GET after the POST reads back the api token and salt for the stored device.
	        managedDevice = uri.GET();
	        // The token has the form apiToken:zaaid:salt. For example, "abc", "77" and "s1" give
	        // "abc:77:s1".
	        token = managedDevice.getApiToken() + ":" + zaaid + ":" + managedDevice.getTokenSalt();
		}
		catch(Exception e) {
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			LOGGER.log(Level.SEVERE, "Exception while generating managed Device Token", e);
		}
		return token;
	}

}
