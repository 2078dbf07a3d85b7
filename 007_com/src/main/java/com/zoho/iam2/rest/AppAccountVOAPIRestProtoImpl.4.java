package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.Service;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI
{
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	@Override
	public List<Invitation> _getAppAccountInvitations(int orgType, long zaaid, String[] emails) throws IAMException {
		
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		// A missing app account fails with AA103 and a disabled one fails with AA111, before any
		// invitation lookup.
		if(appAcc == null){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		else if((!appAcc.isEnabled())){
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		
			Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
					              .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));
			// Invitations are filtered by the given emails and by this zaaid and app, and the
			// details sub-resource is filtered by the same criteria, so the details attached to
			// each invitation belong to this zaaid and app.
			AccountsProto.Account.Invitation[] inv = (AccountsProto.Account.Invitation[]) RestProtoUtil.GETS(Accounts.getInvitationURI(appAcc.getZOID()).getQueryString()
				      .setCriteria(new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID,Criteria.Comparator.IN,(Object[])emails)
				                       .and(detCrt))
					  .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(),detCrt)
				      .build());
			// A null result from GETS is returned as null, not as an empty list.
			if(inv == null){
				return null;
			}
			
			ArrayList<Invitation> invs = new ArrayList<Invitation>(inv.length);
			String zaid = String.valueOf(appAcc.getZOID()); 
			for(AccountsProto.Account.Invitation in : inv){
				// Only the first matching detail is converted for each invitation.
				invs.add(ProtoToZliteUtil.toInvitation(zaid, in, in.getInvitationDetails(0)));
			}
			return invs;
	}
	
	public Invitation getExternalInvitation(int orgType, String zaaid, String emailId) throws IAMException {
		return Util.serviceOrgAPI.getInvitation(orgType, IAMUtil.getLong(zaaid), emailId);
	}


	@Override
	public List<Invitation> getExternalInvitations(int orgType, String zaaid) throws IAMException {
		
		// The app account is looked up under the parent org type, while the original orgType
		// selects the sub-service whose invitations are read.
		int orgOrgType = getParentOrgType(orgType, false);

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgOrgType, IAMUtil.getLong(zaaid));
		if(appAcc == null){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		else if((!appAcc.isEnabled())){
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		AccountsInternal.ServiceOrgInvitationURI sorgInvURI = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zaaid, orgType);
		
		try {
			ArrayList<Invitation> invitation = new ArrayList<Invitation>();
			// The URI yields results page by page, and all pages are gathered before returning.
			while(sorgInvURI.hasNext()){
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] invs = sorgInvURI.next();
				
				if(invs != null && invs.length > 0){
					for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation sorgInv : invs){
						invitation.add(ProtoToZliteUtil.toInvitation(sorgInv));
					}
				}
				
			}
			// No invitations gives null rather than an empty list.
			return invitation.size() > 0 ? invitation : null;
			
		} catch (Exception ex){
			LOGGER.log(Level.WARNING, "Exception while trying to get External invitations", ex);
			
			// IAMExceptions pass through unchanged. Any other failure is logged and wrapped as
			// Z101.
			if(ex instanceof IAMException)
				throw (IAMException)ex;
			
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		
	}	
	

	/**
	 * The output can be shorter than the input: members whose user fails validation, or who are
	 * already external users, are logged and skipped. One invalid role aborts the whole conversion
	 * with AA105.
	 */
	private List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> convertToMemberProto(int orgType, AppAccount appAccount, List<AccountMember> members) throws IAMException {
		List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> newMembersList = new ArrayList<AccountsProto.Account.AppAccount.AppAccountService.AccountMember>(members.size());
		for(AccountMember member : members) {
			try {
				Util.getValidatedUser(member.getZuid(), false, false);
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while adding Members to appAccount. ZUID {0} :: EX {1}", new Object[] {member.getZuid(), e.getMessage()});
				continue;
			}
			
			if(isMemberPresentInExternalType(orgType, appAccount, member.getZUID())) {
				LOGGER.log(Level.INFO, "Skipping zuid:{0}, present as external User", member.getZuid());
				continue;
			}
			
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
			memberB.setZid(String.valueOf(member.getZUID()));
			
			if(member.getZarids() != null) {
				for(String role : member.getZarids()) {
					if(!ServiceOrgUtil.isValidRole(orgType, role)) {
						throw new IAMException(IAMException.IAMErrorCode.AA105);
					}
					memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(role));
				}
			}
			// A user type of -1 means unset, so the field is left off the proto.
			if(member.getUserType() != -1){
				memberB.setUserType(member.getUserType());
			}
			newMembersList.add(memberB.build());
		}
		return newMembersList;
	}
	
	public List<AppAccount> getAppAccounts(int orgType, long zaid, long zuid, String zarid) throws IAMException{
		// A type that cannot be converted (-1) is rejected with AA115 before any request is made.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(orgOrgType == -1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		// Only accounts where this user holds this role are matched.
		Criteria memCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,zuid).and(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
		Accounts.AppAccountURI aapUri = AppModelUtil.getAppAccountURI(String.valueOf(zaid), orgOrgType, -1L, orgType, memCriteria);

		AccountsProto.Account.AppAccount[] accounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(aapUri);
		List<AppAccount> appAccounts = null;
		if(accounts!=null) {
			appAccounts = new ArrayList<AppAccount>();
			for(AccountsProto.Account.AppAccount aa : accounts) {
				appAccounts.add(ProtoToZliteUtil.toAppAccount(aa));
			}
			return appAccounts;
		}
		return null;
	}
	
	@Override
	public boolean validateRunAsAppAccount(int orgType, long zaaid, long zuid) throws IAMException {
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
		// A member that exists but is inactive does not count.
		return (member != null && member.isActive());
	}
	
	@Override
	public boolean updateMemberStatus(int orgType, long zaaid, long zuid, boolean active) throws IAMException, ResourceException {
		return updateMembersStatus(orgType, zaaid, new Long[]{zuid}, active);
	}
	
	public boolean updateMembersStatus(int orgType, long zaaid, Long zuids[], boolean active) throws IAMException, ResourceException {
		// A null or empty array returns false without any request.
		if(zuids == null || zuids.length < 1) {
			return false;
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
		// One PUT sets isActive to 1 or 0 on every listed member at once.
		RestProtoUtil.PUT(Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(c).build(), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(active?1:0).build());		
		return true;
	}

	@Override
	public boolean deleteMember(int orgType, long zaaid, long zuid) throws IAMException, ResourceException {
		return deleteMembers(orgType, zaaid, new Long[]{zuid});
	}
	
	public boolean deleteMembers(int orgType, long zaaid, Long zuids[]) throws IAMException, ResourceException {
		if(zuids == null || zuids.length < 1) {
			return false;
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		// The role check runs after the existence check, so a missing account reports AA103 rather
		// than an access failure.
		validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(appAccount.getZOID()), zaaid, "deleteAppAccountMember", true);

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
		return RestProtoUtil.DELETE(Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(c).build());
	}

	@Override
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid) throws IAMException {
		// Both iterator variants throw an unchecked exception instead of an IAMException.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid) {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	
	public boolean setDefaultZaaid(int orgType, long zaaid, long zuid) throws IAMException {
		// This overload always targets the production environment.
		return setDefaultZaaid(orgType, zaaid, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
	
	public boolean setDefaultZaaid(int orgType, long defaultZaaid, long zuid, int environment) throws IAMException {
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
		String appID = CSUtil.getServiceAppID(orgType);
		// On a development setup, the current service's ID replaces the configured app ID when a
		// current service exists.
		if(Util.isDevelopmentSetup()) {
			Service serv = Util.getCurrentService();
			if(serv != null) {
				appID = String.valueOf(serv.getServiceId());
			}
		}
		// The app ID is checked before zaid, so AA115 takes precedence over O101.
		if(appID == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		if(zaid == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		// Once service details are migrated, the default app account is also kept in the user service details
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {
			
			// -1 clears the default: an existing service-details record gets an empty default app
			// account, and nothing is created when no record exists.
			if(defaultZaaid == -1) {
				AccountsProto.Account.User.UserServiceDetails used = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
				if(used != null) {
					RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
				}
			}
			else if(zaid != null) {
				// The account status and membership are checked before writing. A non-member gets
				// AA123.
				validateAppAccountStatus(orgType, defaultZaaid);
				AccountMember member = Util.appAccountVOAPI.getMember(orgType, defaultZaaid, zuid);
				if(member == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA123);
				}
				
				RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount(String.valueOf(defaultZaaid)).build());
			}
		}
		// The preference is written in every case. In migrated production, both the service
		// details and the preference hold the default.
		String key = Util.getDefaultOrgKey(environment);
		
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference used = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
		// Clearing returns the DELETE result when a preference exists, and returns true when there
		// was nothing to delete.
		if(defaultZaaid == -1) {
			if(used != null) {
				return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
			}
		}
		
		else if(zaid != null) {
			validateAppAccountStatus(orgType, defaultZaaid);
			AccountMember member = Util.appAccountVOAPI.getMember(orgType, defaultZaaid, zuid);
			if(member == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA123);
			}
			if(used != null) {
				// A value that is already set (case-insensitive) returns false and nothing is
				// written here. In migrated production, the service details were still written
				// above.
				if(used.getPreferenceValue().equalsIgnoreCase(String.valueOf(defaultZaaid))) {
					return false;
				}
				
				RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
			}
			else
			{
				// With no preference, a user without a service-details record gets one created
				// that already contains the preference. Otherwise only the preference is posted.
				AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
				if(usd == null) {
					AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
					usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)));
					RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build());
				}
				else {
					RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
				}
			}
		}
		return true;
	}
	
	public boolean addAppAccountForZaaid(int orgType, long zaaid, long createdBy, List<AccountMember> members, int isExposedToUser, int environment) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// The app account must exist with the converted service type, otherwise AA103.
		AccountsProto.Account.AppAccount aap = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, ServiceOrgUtil.getconvertedOrgType(orgType, true))).build());
				
		if(aap == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// An unknown exposure value falls back to NORMAL_ORG.
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposedToUser);
		if(exposedType == null) {
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}
		int isExposed = exposedType.getType();
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		AccountsConstants.OrgType ort = AccountsConstants.OrgType.valueOf(orgType, false, true);
		
		AccountsProto.Account.AppAccount.AppAccountService.Builder aasb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
		// The service is looked up by name first, then by the configured app ID. With no app ID,
		// AA117 is thrown.
		Service ser = Util.SERVICEAPI.getService(ort.getServiceName());
		if(ser == null)
		{
			String sid = CSUtil.getServiceAppID(orgType);
			if(sid == null)
				throw new IAMException(IAMException.IAMErrorCode.AA117);
			ser= Util.SERVICEAPI.getService(IAMUtil.getInt(sid));
		}
		aasb.setSubServiceType(orgType).setZuid(String.valueOf(createdBy)).setIsExposed(isExposed).setEnvironment(environment).setAppName(ser.getServiceName());
		
		// Unlike convertToMemberProto, members here are added without user, external-type or role
		// checks. A user type of -1 is left unset.
		if(members!=null) {
			for(AccountMember mem : members) {
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder amb = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
				amb.setZid(String.valueOf(mem.getZUID()));
				if(mem.getZarids() != null) {
					for(String zarid : mem.getZarids()) {
						amb.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
					}
				}
				if(mem.getUserType() != -1){
					amb.setUserType(mem.getUserType());
				}
				aasb.addAccountMember(amb.build());
			}
		}
		
		// All members go in the same single POST as the service entry.
		RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid, zaaid), aasb.build());

		return true;
	}
	
}
