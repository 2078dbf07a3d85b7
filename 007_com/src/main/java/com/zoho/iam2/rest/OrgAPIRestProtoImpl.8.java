package com.zoho.iam2.rest;

import com.adventnet.iam.CentralOrgData;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgData;
import com.adventnet.iam.User;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.CentralOrgUtil;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Partner-org operations, child-org linking, central-org conflict data and app-account checks; a
 * zoid of -1 counts as a missing id throughout.
 */
public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI{
	private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());
	
	
	/**
	 * To assign a zaid created earlier as a partner org
	 * 
	 * @param zoid
	 *            needs to be assigned as partner org
	 * @return boolean true means assigned as partner org false means some
	 *         failure in assignment because of some user issue
	 */
	public boolean assignAsPartnerOrg(long zoid) throws IAMException {
		// -1 is rejected before any lookup, so callers must pass a real zoid.
		if (zoid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		User currentUser = IAMUtil.getCurrentUser();

		String[] roles = { "IAMPartnerAdmin", "IAMAdmininistrator" };
		if (Util.isUserinIAMRole(currentUser, roles) == false) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		
		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(Long.valueOf(zoid)));
		if (acc == null || !acc.getIsEnabled()) {
			return false;
		}
		
		// An account already under a parent can't itself become a partner.
		if((Util.isValid(acc.getParentZaid()))) {
			return false;
		}
		
	
		String userIP = "an Unknown IP";
		String ipAddress = "an Unknown IP";
		if (IAMUtil.getCurrentRequest() != null) {
			userIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
			ipAddress = IAMUtil.getCurrentRequest().getRemoteAddr();
		}

		try {
			
			// Converts only when the account type isn't already in the configured partner types
			// and the conversion check passes; anything else is logged and returns false.
			if((acc!=null) && (! AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList((acc.getAccountType().toLowerCase()), false)) &&  RestProtoUtil.isPartnerConversionAllowed(acc))  { 
				AccountsConstants.AccountType accType = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
				// Personal accounts get a new name, creator and user role; org accounts only
				// change type, in the else branch.
				if(!accType.isOrg()) {
					// Personal account: convert it into a partner org named after its user
					AgentResourceProto.ZAID.ZUID zuidObj = AgentResource.getZUIDURI(Long.valueOf(zoid)).GET();
					if (zuidObj != null) {
						User user = ProtoToZliteUtil.toUser(acc.getZaid(), zuidObj.getZuid());
						if(user.isActive()) {
							String orgName = null;
							// The first name wins; otherwise the part of the verified email before
							// '@' is used, so a local part of sales gives "sales Org".
							if(IAMUtil.isValid(user.getFirstName())){
								orgName = user.getFirstName() + " Org";
							}
							else{
								String email = user.getVerifiedPrimaryEmail();
								if(email != null){
									orgName = email.substring(0, email.indexOf('@')) + " Org";
								}
							}
							// With no first name and no verified email, nothing is written and the
							// method returns false.
							if(IAMUtil.isValid(orgName)){
								// The whole stored account is merged in so the PUT keeps its other
								// fields while switching type to PARTNER, enabling it and
								// recording the user as creator.
								RestProtoUtil.PUT(Accounts.getAccountURI(Long.valueOf(zoid)).addAttribute("ignore.rac", "true"), AccountsProto.Account.newBuilder().mergeFrom(acc).setAccountName(orgName).setDisplayName(orgName).setAccountType(AccountsConstants.AccountType.PARTNER.toString()).setCreatedBy(user.getZuid()).setIsEnabled(true).build());
								// The account is written first, then the user's role in it is set
								// to 2, flagged as a personal-to-org conversion.
								RestProtoUtil.PUT(Accounts.getUserURI(Long.valueOf(zoid), user.getZuid()).addAttribute("is.personal.to.org.account.conversion", true), AccountsProto.Account.User.newBuilder().setUserRole(2).build());
								// Language and ticket notifications are best effort; a failure is
								// logged at FINE and the conversion still returns true.
								try {
									AccountsSetup.getInstance().notifyLanguageChange(user.getZuid(), "");
									NotificationUtil.notifyUserTicketClear(user.getZuid());	
								} catch (Exception e) {
									LOGGER.log(Level.FINE, null, e);								
								}
								sendAddPartnerOrgNotifyMail(currentUser, zoid, orgName, orgName, ipAddress, userIP);
								return true;
							}
							else{
								LOGGER.log(Level.INFO, "ERROR couldn't convert to Partner - OrgName. User {0} inactive for zaid {1}. ", new Object[]{ user.getZuid(), Long.valueOf(zoid)});
							}
						}
						else{
							LOGGER.log(Level.INFO, "ERROR couldn't convert personal org to Partner. User {0} inactive for zaid {1}. ", new Object[]{ user.getZuid(), Long.valueOf(zoid)});
						}
					}
					else{
						LOGGER.log(Level.INFO, "ERROR couldn't convert personal org to partner no user found for zaid {0}. ", new Object[]{ Long.valueOf(zoid)});					
					}
				}
				else{
					// An org keeps its name, so only the account type is sent.
					Accounts.getAccountURI(""+zoid).PUT(AccountsProto.Account.newBuilder().setAccountType(AccountsConstants.AccountType.PARTNER.name()).build());
					sendAddPartnerOrgNotifyMail(currentUser, zoid, acc.getAccountName(), acc.getDisplayName(), ipAddress, userIP);
					return true;
				}
			}
			else{
				LOGGER.log(Level.INFO, "ERROR - Unable to assign as partner . ZOID is {0}, acc Type is {1}, currentUser is {2}", new Object[]{ Long.valueOf(zoid), (acc!=null?acc.getAccountType():"NULL"), currentUser});
			}
		} catch (ResourceException e) {
			// Resource failures surface as Z101 with the resource error message.
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getErrorMessage());
		}
		return false;
	}

	
	/**
	 * To turn a partner org back into an org, removing all orgs under it
	 * 
	 * @param partnerzoid
	 *            partner org which needs to be turned back into an org
	 * @return boolean true means removed from partner org
	 */
	public boolean removePartnerOrg(long partnerzoid) throws IAMException {

		if (partnerzoid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		User currentUser = IAMUtil.getCurrentUser();
		String[] roles = { "IAMPartnerAdmin", "IAMAdmininistrator", "IAMPartnerModerator" };
		if (!Util.isUserinIAMRole(currentUser, roles)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(Long.valueOf(partnerzoid)));
		// Only the exact PARTNER type is accepted here, not every configured partner type.
		if (acc == null || !acc.getAccountType().equals(AccountsConstants.AccountType.PARTNER.name())) {
			throw new IAMException(IAMException.IAMErrorCode.ZP102);
		}

		try {
			// Children are detached before the type changes to ORG because removeOrgFromPartner
			// returns false unless the partner's type is still a configured partner type.
			AgentResourceProto.ZAID.ParentZAID[] parent = AgentResource.getParentZAIDURI("_@DOUBLE_SLASH@", Long.valueOf(partnerzoid)).GETS();
			if (parent != null && parent.length > 0) {
				for (AgentResourceProto.ZAID.ParentZAID ZAID : parent) {
					// Each call re-runs the caller access check and may return false without
					// throwing; that result is ignored and the type still changes.
					removeOrgFromPartner(partnerzoid, Util.getLong(ZAID.getZaid()));
				}
			}
			Accounts.getAccountURI(Long.valueOf(partnerzoid)).PUT(AccountsProto.Account.newBuilder().setAccountType(AccountsConstants.AccountType.ORG.name()).build());
			return true;
		}
		catch (ResourceException re) {
			LOGGER.log(Level.WARNING, "Could not remove partner org " + partnerzoid, re);
			throw new IAMException(IAMException.IAMErrorCode.Z101, re.getErrorMessage());
		}
	}


	/**
	 * To assign the org under a partner org
	 * 
	 * @param partnerZoid
	 *            partner account to which userZoid should be assigned
	 * @param userZoid
	 *            which needs to be assigned as Org under partner
	 * @return boolean true means assigned under partner false means some failure
	 *         in assignment because of some user
	 */
	public boolean assignOrgUnderPartner(long partnerZoid, long userZoid) throws IAMException {

		if (partnerZoid == -1 || userZoid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		User currentUser = IAMUtil.getCurrentUser();
		String[] iamAdminRole = { "IAMAdmininistrator" };
		String[] roles = { "IAMPartnerAdmin", "IAMPartnerModerator" };
		boolean isNotIamAdmin = Util.isUserinIAMRole(currentUser, iamAdminRole) == false;
		boolean isPartnerAdmin = Util.isUserinIAMRole(currentUser, roles);
		// False when there is no current user, so a partner admin without a user can't pass.
		boolean isPartnerOrgDifferentAlone = currentUser != null && currentUser.getZOID() != partnerZoid;
		// Allowed for IAM administrators, or for partner admins and moderators acting on a partner
		// org other than their own.
		if (!(( isPartnerAdmin && isPartnerOrgDifferentAlone) || (isNotIamAdmin == false))) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		String userZaid = String.valueOf(userZoid);
		String partnerZaid = String.valueOf(partnerZoid);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(userZaid));
		if (acc == null || !acc.getIsEnabled()) {
			return false;
		}

		AccountsProto.Account partnerAcc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(partnerZaid));
		if (partnerAcc == null || !partnerAcc.getIsEnabled()) {
			return false;
		}

		try {
			// The partner must have a partner type, the child must not, the child must not be
			// personal (-1) and must not already have a parent.
			if (! AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(partnerAcc.getAccountType().toLowerCase(), false) ||
					AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(acc.getAccountType().toLowerCase(), false) || 
					RestProtoUtil.checkPersonalAccount(acc) == -1 ||
					(Util.isValid(acc.getParentZaid())) ) {
				return false;
			}
			// Only parentZaid is sent, so other account fields stay untouched.
			Accounts.getAccountURI(userZaid).PUT(AccountsProto.Account.newBuilder().setParentZaid(partnerZaid).build()); //No I18n
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getErrorMessage());
		}
		return true;
	}	
	
	/**
	 * To remove the org under a partner org
	 * 
	 * @param partnerZoid
	 *            partner account from which userZoid should be removed
	 * @param userZoid
	 *            which needs to be removed from Org under partner
	 * @return boolean true means removed under partner false means some failure
	 *         in removal because of some user
	 */
	public boolean removeOrgFromPartner(long partnerZoid, long userZoid) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		// The IAM role check is skipped when the caller is partner admin of partnerZoid or org
		// admin of userZoid; && binds tighter than ||.
		if (currentUser == null
				|| (!currentUser.isPartnerAdmin() || currentUser.getZOID() != partnerZoid) && (!currentUser.isOrgAdmin() || currentUser.getZOID() != userZoid)) {
			String[] roles = { "IAMPartnerAdmin", "IAMPartnerModerator", "IAMAdmininistrator" };
			if (!Util.isUserinIAMRole(currentUser, roles)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}

		try {
			String userZaid = String.valueOf(userZoid);
			String partnerZaid = String.valueOf(partnerZoid);

			AccountsProto.Account acc = Accounts.getAccountURI(userZaid).GET();
			AccountsProto.Account partnerAcc = Accounts.getAccountURI(partnerZaid).GET();

			// The child must be linked to this exact partner; any other parent, or none, returns
			// false.
			if (acc == null || !AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(partnerAcc.getAccountType().toLowerCase(), false) 
					|| !(Util.isValid(acc.getParentZaid())) 
					|| !acc.getParentZaid().equals(partnerZaid)) {
				return false;
			}
			// An empty parentZaid detaches the child.
			Accounts.getAccountURI(userZaid).PUT(AccountsProto.Account.newBuilder().setParentZaid("").build());
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getErrorMessage());
		}
		return true;
	}	

	

	@Override
	public long getChildOrgCount(long partnerZoid) throws IAMException {
		// Counts ZAIDs whose parent is partnerZoid.
		Criteria criteria = new Criteria(AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID, Long.valueOf(partnerZoid));
		QueryString zaidURi = AgentResource.getZAIDURI().getQueryString().setCriteria(criteria);
		return RestProtoUtil.COUNT(zaidURi.build());
	}



	private void sendAddPartnerOrgNotifyMail(User currentUser, long zoid, String orgName, String orgDispName, String ipAddress, String remoteIP) throws IAMException {

		try {
			// Mail goes out only when this setting is exactly "true"; any other value or a missing
			// setting skips it.
			String notifyMailAddr = AccountsConfiguration.getConfiguration("enable.adminoperation.notify.email", "false");
			if (!"true".equals(notifyMailAddr))
				return;

			String toAddress = (String) AccountsConfiguration.NOTIFY_EMAIL.getValue();

			String subject = "New partner partner ORG added in " + Util.getIAMURL();//No i18N
			Org org = Util.ORGAPI.getOrg(zoid);
			User user = Util.USERAPI.getUser(org.getOrgContact());
			String contactEmail = (user != null) ? user.getPrimaryEmail() : "Org Contact Null";

			String message = "Hi,<br><br>" + "<b>" + currentUser.getPrimaryEmail() + "</b> has added an new partner ORG in " + Util.getIAMURL() + " from " + remoteIP + " via " + ipAddress + " on " + new Date() + ".<br><br>";//No i18N
			message += "Org Contact Email : <b>" + contactEmail + "</b>(" + org.getOrgContact() + ")";
			message += "<br>Org Name : <b>" + orgName + "</b>(" + zoid + ")";
			message += "<br> Org Display Name : <b>" + orgDispName + "</b>";
			message += "<br><br> Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is generated from Zoho Accounts.";//No i18N

			SendMail.sendMAIL(Util.getAdminEmailId(), toAddress, subject, message);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}

	}


	private void validateCurrentUserRoleForAPIAccess(long ZOID, String invokerMethod, boolean isPartnerAdminAllowed) throws IAMException {
		validateCurrentUserRoleForAPIAccess(ZOID, invokerMethod, isPartnerAdminAllowed, false);
	}

	private void validateCurrentUserRoleForAPIAccess(long ZOID, String invokerMethod, boolean isPartnerAdminAllowed, boolean isSupportAdminCheckNeeded) throws IAMException {
		// A thread-local flag of "true" skips every check below.
		if(Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) {
			return;
		}

		User currentUser = IAMUtil.getCurrentUser();

		// An org admin acting on their own org is always allowed.
		if(currentUser != null && currentUser.getZOID() == ZOID && currentUser.isOrgAdmin()) {
			return;
		}

		boolean result = false;
		Org apiOrg = null;

		if(isPartnerAdminAllowed) {
			apiOrg = Util.ORGAPI.getOrg(ZOID);
			// A partner admin passes only when the org's parent is the admin's own org; otherwise
			// a valid current distributor of the org may pass.
			result = (currentUser != null) ? currentUser.isPartnerAdmin() && (apiOrg.getParentZAID() == currentUser.getZOID()) : false;

			if(result == false) {
				if(CSPersistenceAPIImpl.isCurrentDistributorValid(apiOrg)) {
					result = true;
				}	
			}
		}

		String[] roles = {"IAMAdmininistrator"};
		// Support admins are let in only when the caller asks for it.
		if(isSupportAdminCheckNeeded) {
			roles = "IAMAdmininistrator,IAMSupportAdmin".split(",");
		}
		if(result == false && Util.isUserinIAMRole(currentUser, roles) == false) {
			LOGGER.log(Level.INFO, "ERROR - API Access Denied for current user role. InvokerMethod is {0}, RequestedZOID is {1}, currentUser is {2}", new Object[]{invokerMethod, Long.valueOf(ZOID), currentUser});
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
	}
	
	public CentralOrgData getOrgConflictData(long zuid) throws IAMException{
		long start = System.currentTimeMillis();
		User user = Util.USERAPI.getUser(zuid);
		
		if(user == null) throw new IAMException(IAMException.IAMErrorCode.U101);

		CentralOrgData cod = new CentralOrgData(user.getZUID(), user.getZOID());

		// Shared across all service orgs so each member's zoid is looked up once per call.
		Map<Long, Long> zuidZoidCacheMap = new HashMap<>();
		if(user.isOrgUser() == false) {
			List<ServiceOrg> sorgs = ServiceOrgUtil.getUserServiceOrgs(zuid);
			if(sorgs == null) {
				// Returns null, not empty data, when a non-org user's service orgs come back null.
				return null;
			}

			LOGGER.log(Level.FINE, "{0} user part of {1} no of zsoids", new Object[]{Long.valueOf(zuid), Integer.valueOf(sorgs.size())});
			LOGGER.log(Level.FINER, "All ServiceOrgs of an User. ZUID : {0}, ServiceOrgs : {1}", new Object[]{Long.valueOf(zuid), sorgs});

			for(ServiceOrg sorg : sorgs) {

				ServiceOrgData sod = new ServiceOrgData(sorg);
				cod.addServiceOrgData(CentralOrgUtil.loadMembersZOIDs(sod, zuidZoidCacheMap));
			}			
		}
		else {
			long zoid = user.getZOID();
			// Only an org super admin may run the org-wide conflict scan.
			if(user.isOrgSuperAdmin() == false) {
				LOGGER.log(Level.FINE, "Non Org SuperAdmin tries to convert Central Org. ZUID: {0}, Role : {1}", new Object[]{Long.valueOf(zuid), Integer.valueOf(user.getUserRole())});
				throw new IAMException(IAMException.IAMErrorCode.CORG102);
			}

			long usersCount = Util.ORGAPI.getOrgUsersCount(zoid);
			// Orgs above the configured user threshold are refused with CORG103 before any user is
			// scanned.
			if(usersCount > AccountsConfiguration.CENTRALORG_CONFLICT_FINDER_USERS_THRESHOLD.toIntValue()) {
				LOGGER.log(Level.FINE, "Org has more no of users to find conflicts: {0}", Long.valueOf(usersCount));
				throw new IAMException(IAMException.IAMErrorCode.CORG103);
			}
			
			LOGGER.log(Level.FINE, "Gonna check conflict in user''s ServiceOrg for {0} users. ZOID : {1}", new Object[]{ Long.valueOf(usersCount), Long.valueOf(zoid)});
			
			List<Long> validatedZsoids = new ArrayList<>();

			Iterator<UserLite> orgUsers = Util.ORGAPI.getOrgUserLitesIterator(zoid);
			while(orgUsers.hasNext()) {
				UserLite u = orgUsers.next();
				List<ServiceOrg> sorgs = ServiceOrgUtil.getUserServiceOrgs(u.getZuid());
				if(sorgs != null) {
					for(ServiceOrg sorg : sorgs) {
						// Service orgs shared by several org users are loaded only once.
						if( ! validatedZsoids.contains(sorg.getZSOID())) {
							validatedZsoids.add(sorg.getZSOID());

							ServiceOrgData sod = new ServiceOrgData(sorg);
							cod.addServiceOrgData(CentralOrgUtil.loadMembersZOIDs(sod, zuidZoidCacheMap));
						}
					}
				}
				else {
					LOGGER.log(Level.FINE, "No ServiceOrgs found for User : {0}", Long.valueOf(u.getZuid()));
				}
			}
			
		}

		LOGGER.log(Level.FINE, "Total time taken to check conflicts : {0}ms. ZUID : {1}, ZOID : {2}", new Object[]{Long.valueOf(System.currentTimeMillis()-start), Long.valueOf(zuid), Long.valueOf(user.getZOID())});
		return cod;
	}


	public boolean isAllowedToCreateAppAccount(long zuid, String serviceName, int orgType) throws IAMException {
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(zuid);
		final String origServiceName = serviceName;
		// Only closed central orgs restrict app-account creation; everyone else gets true.
		if(user.isCentralOrgUser()) {
			OrgPolicy op = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(user.getZOID());
			if(op != null && op.isClosedCentralOrg()) {
				boolean isAllowed = user.isOrgSuperAdmin();
				if(isAllowed == false) {
					// When orgType maps to a service, its service name replaces the one passed in;
					// the log still shows the original.
					AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, true, false);
					if(sot != null) {
						serviceName = sot.getServiceName();
					}
					boolean isSupportedService = CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), zuid, serviceName);
					// A non-super-admin may create the account only for services the central org
					// does not support.
					if(isSupportedService == false) {
						isAllowed = true;
					}
				}
				if(isAllowed == false) {
					LOGGER.log(Level.WARNING, "Not allowed to directly create AppAccount. ZOID : {0}, ZUID : {1}, Service Name : {2}, Org Type : {3}",
							new Object[]{Long.valueOf(user.getZOID()), Long.valueOf(user.getZUID()), origServiceName, Integer.valueOf(orgType)});
				}
				return isAllowed;
			}
		}
		return true;
	}

	
	public boolean associateServiceOrgToOrg(int orgType, long zsoid, int orgAdminZuid) throws IAMException{
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(orgAdminZuid);
		// Rejects only a user who is neither a central-org user nor an org super admin.
		if(user.isCentralOrgUser() == false && user.isOrgSuperAdmin() == false) {
			throw new IAMException(IAMException.IAMErrorCode.CORG104);
		}
		return IAMProxy._getIAMInstance().getServiceOrgAPI().migrateToOrg(orgType, zsoid, orgAdminZuid);
	}

}
