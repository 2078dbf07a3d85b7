package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.resource.Criteria;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI {

	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	@Override
	public AppAccount getAppAccountByScreenName(int orgType, long zoid, String screenName) throws IAMException {

		/* Converting to service org type */
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);
		// An org type with no converted service type is rejected with AA115.
		if (porgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		// The screen name is matched only within the converted service type, so the same name
		// under another type is not found.
		Criteria screenNameCriteria = new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME,screenName)
										.and(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, porgType));

		Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(String.valueOf(zoid), porgType, -1, orgType, screenNameCriteria);
		AccountsProto.Account.AppAccount app = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);
		if (app != null) {

			return ProtoToZliteUtil.toAppAccount(app);
		}

		return null;
	}

	public boolean changeAppAccountScreenName(int orgType, long zaaid, String screenName) throws IAMException {
		
		/* Fetching Org Info */
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		// A missing app account gives false rather than an exception.
		if (appAcc == null) {
			return false;
		}

		Object app = RestProtoUtil.PUT(Accounts.getAppAccountURI(appAcc.getZOID(), zaaid), AccountsProto.Account.AppAccount.newBuilder().setScreenName(screenName).build());

		return app != null;
	}

	public List<AccountMember> _getAppAccountMembers(int orgType, long zaaid, Long[] zids) throws IAMException {

		// Returns null, never an empty list, both for an empty ZID array and when no members
		// match.
		if (zids == null || zids.length < 1) {
			return null;
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

		// All members are fetched in one request with an IN on the ZIDs, and their roles come back
		// as a sub resource.
		Accounts.AccountMemberURI accMemUri = (Accounts.AccountMemberURI) Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zids))
													.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] mems = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.getAllMessages(accMemUri);
		
		if (mems != null && mems.length > 0) {
			List<AccountMember> appMems = new ArrayList<>();
			for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : mems) {
				appMems.add(ProtoToZliteUtil.toAccountMember(mem));
			}

			return appMems;
		}

		return null;
	}

	public boolean updateAppAccountInfo(int orgType, long zaaid, String displayName, String description, int isExposed, int environment) throws IAMException {

		/* Converting to service org type */
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);
		if (porgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		boolean update = false;
		AccountsProto.Account.AppAccount.Builder apb = AccountsProto.Account.AppAccount.newBuilder();
		AccountsProto.Account.AppAccount.AppAccountService.Builder apsb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
		
		// -1 for isExposed or environment, and null for description or displayName, mean leave
		// that field unchanged. If all four are left unchanged, nothing is sent and false is
		// returned.
		if (isExposed != -1) {
			update = true;
			// An unknown exposed value is not rejected; it falls back to NORMAL_ORG below.
			AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed);
			if (exposedType == null) {
				exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG; /* Keeping default NORMAL_ORG as the exposed type */
			}
			apb.setIsExposed(exposedType.getType());
			apsb.setIsExposed(exposedType.getType());
		}
		if (environment != -1) {
			update = true;
			int venvironment = AccountsConstants.Environment.getValidEnvironment(environment);
			apb.setEnvironment(venvironment);
			apsb.setEnvironment(venvironment);
		}
		if (description != null) {
			update = true;
			apb.setDescription(description);
			apsb.setDescription(description);
		}
		if (displayName != null) {
			update = true;
			// The display name is set only on the app account, not on the service record.
			apb.setDisplayName(displayName);
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

		if (update) {

			Accounts.AppAccountURI appUri = Accounts.getAppAccountURI(zaid, zaaid);
			if (porgType != orgType) {
				appUri.addAttribute("ORG_TYPE", String.valueOf(orgType)); // Sending orgtype of org for exposed updation
			}
			// The app account is written before its service record. Both PUT results are ignored,
			// so true only means an update was attempted.
			RestProtoUtil.PUT(appUri,apb.build());
			RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid,orgType).addAttribute("aa.sync.parentappaccount", "true"),apsb.build());
			return true;
		}

		return false;
	}

	public boolean updateAppAccountServiceInfo(int orgType, String zaaid, AppService service) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValid(zaaid) || service == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		AppAccount appAccountObj = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid));
		validateAppAccountStatus(appAccountObj);
		
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.Builder infoBuilder = AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder();
		
		boolean isUpdateNeeded = false;
		
		// A field is sent only when it is not -1 and differs from the stored value, so repeating
		// the current values returns false without a request.
		if(service.getPayloadEncryptionStatus() != -1 && service.getPayloadEncryptionStatus() != appAccountObj.getPayloadEncryptionStatus()){
			isUpdateNeeded = true;
			infoBuilder.setIsPayloadEncrypted(service.getPayloadEncryptionStatus());
		}

		if(service.getBundleType() != -1 && service.getBundleType() != appAccountObj.getBundleType()){
			isUpdateNeeded = true;
			infoBuilder.setBundleType(service.getBundleType());
		}

		// Any failure in the POSTonPUT is logged and reported as false instead of thrown. Failures
		// in the checks above still throw.
		try {
			if(isUpdateNeeded){
				RestProtoUtil.POSTonPUT(Accounts.getAppAccountServiceInfoURI(appAccountObj.getZaid(), appAccountObj.getZaaid(), appAccountObj.getOrgType()), infoBuilder.build());
				return true;
			} else{
				return false;
			}
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while updating the SubServiceInfo type - {0}, ZSOID -  {1}, ex - {2}", new Object[]{orgType, zaaid, e});
			return false;
		}
	}

	public boolean updateAppAccountOwner(int orgType, long zaaid, long zuid) throws IAMException {

		/* Verifying whether the new owner is app account member */
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Object accMem = RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid));

		// The new owner must already be a member of this app account; otherwise AA101 is thrown
		// and nothing is written.
		if (accMem == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA101);
		}


		Object aas = RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setZuid(String.valueOf(zuid)).build());

		return aas != null;
	}

	public boolean associateParentAppAccount(int orgType, long zaaid, int parentzaaidType, long parentZaaid) throws IAMException {

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);

		// -1 is the value the disassociate methods send to clear the link, so it is not accepted
		// as a parent ZAAID here.
		if (parentZaaid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA109);
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

		// When the org type converts to itself, the ZAAID is the actual app account and the parent
		// is written on the app account record. For a service org type, the parent is written on
		// the app account service with the sync attribute instead.
		if (orgType == orgOrgType) {
			RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, zaaid), AccountsProto.Account.AppAccount.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build());
		} else {
			RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build());
		}

		return true;
	}

	public boolean associateDirectoryAppAccount(int orgType, long zaaid, long directoryZaaid) throws IAMException {

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);

		if (directoryZaaid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA109);
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

		if (orgType == orgOrgType) {
			RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, zaaid), AccountsProto.Account.AppAccount.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build());
		} else {
			RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build());
		}

		return true;
	}

	public boolean disassociateParentAppAccount(int orgType, long zaaid) throws IAMException {

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);


		AppAccount aa = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		long existingParentZaaid = aa.getParentZaaid() != -1 ? aa.getParentZaaid() : -1;
		if (existingParentZaaid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA110);
		}

		if (orgOrgType == orgType) {
			/* Actual app account */
			Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getZOID(),zaaid);
			aaURI.addAttribute("aa.disassociate.parentappaccount", "true"); // To disassociate we use '-1' arg.So adding some query to differentiate that we actually want to disassociate.
			RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.newBuilder().setParentZaaid("-1").setParentOrgType(-1).build());
		} else {
			/* Service org */
			Accounts.AppAccountServiceURI aaURI = Accounts.getAppAccountServiceURI(aa.getZOID(),zaaid, orgType);
			aaURI.addAttribute("aa.sync.parentappaccount", "true");
			RestProtoUtil.PUT(aaURI , AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setParentZaaid("-1").setParentOrgType(-1).build());
		}

		return true;
	}

	public boolean disassociateDirectoryAppAccount(int orgType, long zaaid) throws IAMException {

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);


		AppAccount aa = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		long existingParentZaaid = aa.getDirectoryZaaid() != -1 ? aa.getDirectoryZaaid() : -1;
		if (existingParentZaaid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA110);
		}

		if (orgOrgType == orgType) {
			/* Actual app account */	
			Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getZOID(),zaaid);
			aaURI.addAttribute("aa.disassociate.parentappaccount", "true"); // To disassociate we use '-1' arg.So adding some query to differentiate that we actually want to disassociate.
			RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.newBuilder().setDirectoryZaaid("-1").build());
		} else {
			/* Service org */
			Accounts.AppAccountServiceURI aaURI = Accounts.getAppAccountServiceURI(aa.getZOID(),zaaid, orgType);
			aaURI.addAttribute("aa.sync.parentappaccount", "true");
			RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setDirectoryZaaid("-1").build());
		}

		return true;
	}

	public boolean addAppAccountEmail (int orgType, long zaaid , String email) throws IAMException {
		return addAppAccountEmail(orgType,zaaid,email,null);
	}

	public boolean addAppAccountEmail (int orgType, long zaaid , String email , String password) throws IAMException {

		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		// Both email checks run before the app account lookup, so an invalid or already used
		// address fails with U104 or U106 whatever the ZAAID.
		if (Util.USERAPI.isEmailExist(email)) {
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}

		/* Fetching Org Info */

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		validateAppAccountStatus(appAcc);

		validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(appAcc.getZOID()), zaaid,"addAppAccountEmail", true);

		AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).build();
		
		User user = Util.USERAPI.getUser(zaaid);
		String referrer = null;
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, false, true);
		Service service = Util.SERVICEAPI.getService(ot.getServiceName());		
		// The referrer is the service's web URL, falling back to the IAM URL when the service is
		// not found.
		if(service != null)
			referrer = service.getWebUrl();
		else
			referrer = Util.getIAMURL();

		// With no user yet under this ZAAID, a group user is created whose ZUID is the ZAAID
		// itself, named after the screen name, with status 3. A given password is set on it rather
		// than checked.
		if (user == null) {

			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zaaid)).setDisplayName(appAcc.getScreenName()).setFirstName(appAcc.getScreenName()).setUserStatus(3).setUserType(AccountsConstants.UserType.GROUP.getValue()).setReferrer(referrer).addUserEmail(ue);
			if (password != null) {
				AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
				uB.setPassword(p);
			}

			RestProtoUtil.POST(Accounts.getUserURI(appAcc.getZOID()).addAttribute("SERVICE_NAME", ot.getServiceName()), uB.build());
			return true;
		}

		/* ZUID belongs to USER and not GROUP */
		if (!user.isGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}

		// For an existing group user, a supplied password must match the current one before the
		// email is added; null skips the check.
		if (password != null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password)) {
			throw new IAMException(IAMException.IAMErrorCode.U110);
		}

		RestProtoUtil.POST(Accounts.getUserEmailURI(appAcc.getZOID(), user.getZUID()).addAttribute("SERVICE_NAME", ot.getServiceName()), ue);

		return true;
	}
	
	public boolean deleteAppAccountEmail(int orgType, long zaaid , String email) throws IAMException {
		
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		
		validateAppAccountStatus(appAcc);
		
		// Closed app accounts skip the role check, so their emails can be removed without app
		// account admin rights.
		if (!appAcc.isClosed()) {
			validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(appAcc.getZOID()), zaaid,"deleteAppAccountEmail", true);
		}

		Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(appAcc.getZOID(),zaaid,email);
		return RestProtoUtil.DELETE(emailuri);
	}

	public boolean resetAppAccountPassword (int orgType, long zaaid , String password) throws IAMException {

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		
		validateAppAccountStatus(appAcc);

		validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(appAcc.getZOID()), zaaid,"resetAppAccountPassword", true);

		return CSPersistenceAPIImpl.resetPassword(zaaid, password);
	}

	public boolean deleteAppAccountLogo (int orgType, long zaaid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// Without a ZAID for the ZAAID, nothing is deleted and false is returned.
		if (zaid != null) {
			return RestProtoUtil.DELETE(Accounts.getAppAccountLogoURI(zaid, zaaid));
		}

		return false;
	}
  
  	@Override
  	public boolean deleteAppAccountFavicon(int orgType, long zaaid) throws IAMException{
  		// Failures deleting the favicon file are logged and reported as false.
  		try{
  			return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid))); // NO I18N
  		} catch(Exception e){
  			LOGGER.log(Level.WARNING, null, e);
            return false;
        }
  	}

	public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid , String invokerMethod, boolean isPartnerAdminAllowed) throws IAMException {
		validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, invokerMethod,isPartnerAdminAllowed,true);
	}

	/**
	 * The checks run in this order: org admin of this zaid, app account admin, partner admin of
	 * the parent org, org with no contact, IAM role. Any one passing grants access; if none
	 * passes, ACL01 is thrown.
	 */
	public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid ,String invokerMethod, boolean isPartnerAdminAllowed,boolean isAAppAccountAdminAllowed) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		/* If current user is an org admin of the requested org, then we allow */
		if (currentUser != null && currentUser.isOrgAdmin() && currentUser.getZaid().equals(zaid)) {
			return;
		}

		/* If current user is an admin of the app account, then we allow */
		if (currentUser != null && isAAppAccountAdminAllowed && isAppAccountAdmin(type,zaid,zaaid,currentUser.getZUID())) {
			return;
		}


		boolean result = false;
		Org apiOrg = null;
		long zoid = IAMUtil.getLong(zaid);

		/* Allowing the partner admin of the org's parent */
		if (isPartnerAdminAllowed) {
			apiOrg = Util.ORGAPI.getOrg(zoid);
			result = currentUser != null && currentUser.isPartnerAdmin() && apiOrg != null && apiOrg.getParentZAID() == currentUser.getZOID();
		}

		/* Allowing orgs which have no org contact */
		if (!result) {
			// The org is fetched at most once. When partner admins are allowed, it was already
			// fetched above, possibly as null.
			apiOrg = (isPartnerAdminAllowed) ? apiOrg : Util.ORGAPI.getOrg(zoid); 
			// An org contact of -1 grants access to any caller, even when there is no current
			// user, since the role check below is then skipped.
			if (apiOrg != null && apiOrg.getOrgContact() == -1) {
				result = true;
			}
		}

		// Allowing Directory Users to have access based on their roles
		String[] roles = new String[] {"IAMAdmininistrator","IAMSupportAdmin"};
		// The IAM role check runs only when every other rule failed, and currentUser may still be
		// null here.
		if (!result && !Util.isUserinIAMRole(currentUser,roles)) {
			LOGGER.log(Level.INFO, "ERROR - API Access Denied for current user role. InvokerMethod is {0}, RequestedZOID is {1}, currentUser is {2}", new Object[]{invokerMethod,zaid,currentUser});
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
	}

	public void validateCurrentUserForInvite(int type, long zaaid) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser == null) {
			// Enforcement is off unless the configuration value is exactly "true". Otherwise a
			// missing user is only logged and the invite goes ahead.
			if("true".equals(AccountsConfiguration.getConfiguration("invite.user.validate","false"))) { //No I18N
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			LOGGER.log(Level.INFO, "Current user not present during invite. Service:{0}, OT: {1} , ZAAID: {2}", new Object[]{Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Null", type, zaaid});
			return;
		}
		// An unconfirmed user is likewise only logged unless the same setting is "true".
		if(!currentUser.isConfirmed()) {
			if("true".equals(AccountsConfiguration.getConfiguration("invite.user.validate","false"))) { //No I18N
				throw new IAMException(IAMException.IAMErrorCode.G141);
			}
			LOGGER.log(Level.INFO, "Current user is not confirmed for invite. Service:{0}, OT: {1} , ZAAID: {2}", new Object[]{Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Null", type, zaaid});
		}
	}
	
}
