package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AccountMemberURI;
import com.zoho.accounts.Accounts.AppAccountServiceURI;
import com.zoho.accounts.Accounts.AppAccountURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UserEmailURI;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountAPIRestProtoImpl extends Cacheable implements AppAccountInternalAPI
{
	
	public static final Logger LOGGER = Logger.getLogger(AppAccountAPIRestProtoImpl.class.getName());
	
	/**
	 * Returns null without a remote call when zaid or zaaid is invalid. Otherwise the fetched
	 * account is type-checked before being returned.
	 */
	private AppAccount getAppAccount(int type, String zaid, long zaaid) throws IAMException
	{
		AppAccount appAccount = null;
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zaaid))
		{
			AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid, zaaid);
			appAccount = RestProtoUtil.GET(appAccountURI);
			
			validateAppAccountType(type, appAccount);
		}
		return appAccount;
	}
	
	// Only service-specific org types are checked against the app account's service type
	private void validateAppAccountType(int type, AppAccount appAccount) throws IAMException
	{
		if(type == AccountsConstants.OrgType.BCOrgType.getType() || type == AccountsConstants.OrgType.DEFAULT.getType() || type == AccountsConstants.OrgType.INTERNAL.getType())
		{
			return;
		}
		type = ServiceOrgUtil.getconvertedOrgType(type,true);
		if(appAccount != null && appAccount.getServiceType() != type )
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
	}
	
	@Override
	public AppAccount getAppAccount(int type,long zaaid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		return getAppAccount(type, zaid, zaaid);
	}
	
	@Override
	public AccountMember getAccountMember(int type,long zaaid,long zuid, String serviceName) throws IAMException
	{
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zaaid) && IAMUtil.isValid(zuid) && IAMUtil.isValid(serviceName))
		{
            AccountMemberURI accountMemberUri = Accounts.getAccountMemberURI(zaid, zaaid, type,zuid);
            return  RestProtoUtil.GET(accountMemberUri.addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
		}
		
		return null;
	}
	
	@Override
	public List<AppAccount> getAppAccounts(long zuid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(!IAMUtil.isValid(zaid))
		{
			return null;
		}
		// IS_ACTIVE 2 is excluded. The same member criteria also filter the member sub-resource
		// below, so each service carries only this user's membership.
		Criteria memberCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_EQUALS, 2);
		// Both queries use the same service criteria, so the services fetched below belong to the
		// accounts fetched here.
		Criteria serviceCrt = new Criteria(RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS,1).and(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.NOT_EQUALS,"AaaServer");
		AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt.and(memberCriteria)).build();
		AppAccount[] aas = RestProtoUtil.getAllMessages(appAccountURI);
		if(aas == null)
		{
			return null;
		}
		AppAccountServiceURI appAccountServURI = Accounts.getAppAccountServiceURI(zaid,"_@DOUBLE_SLASH@","_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt.and(memberCriteria)).build();
		AppAccountService[] appAccService = RestProtoUtil.getAllMessages(appAccountServURI.addSubResource(RESOURCE.ACCOUNTMEMBER.table(), memberCriteria).addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
		// -1 with the type check off, so accounts of every org type are returned.
		return mergeAppAccountServiceTopAppAccount(-1, aas, appAccService, false);
	}
	
	/**
	 * Attaches each service to the account with the same zaaid. Protos are immutable, so the
	 * account is rebuilt and put back for every service. A repeated zaaid in aas keeps the last
	 * account. The returned list follows HashMap order, not the order of aas. Null input gives
	 * null, not an empty list.
	 */
	public List<AppAccount> mergeAppAccountServiceTopAppAccount(int type, AppAccount[] aas,AppAccountService appAccService[],boolean typeCheckNeeded) throws IAMException
	{
		if(aas == null || appAccService == null)
    	{
    		return null;
    	}
    	Map<String,AppAccount> appAccMap = new HashMap<String,AppAccount>(aas.length);
		
		for(AppAccount aa : aas)
		{
			// With the check on, the first account of the wrong type aborts the whole merge with
			// AA115.
			if(typeCheckNeeded)
			{
				validateAppAccountType(type, aa);
			}
			appAccMap.put(aa.getZaaid(), aa);
		}
		
		for(AppAccountService aps : appAccService)
		{
			AppAccount ap = appAccMap.get(aps.getParent().getZaaid());
			ap = ap.toBuilder().addAppAccountService(aps).build();
			appAccMap.put(aps.getParent().getZaaid(), ap);
		}
		
		return new ArrayList<AppAccount>(appAccMap.values());
	}
	
	@Override
	public List<AppAccount> _getAppAccounts(int type, Long[] zaaids) throws IAMException {
		// At most 1000 ids per call, else U122. The zaid is resolved from the first id only, so
		// all ids are expected to belong to that zaid. An empty array returns null.
		if(zaaids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		if(zaaids.length > 0)
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaids[0]);
			if(!IAMUtil.isValid(zaid))
			{
				return null;
			}
			AppAccount aa[] = RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids)).build());
			return aa != null ? checkAndConvertAsList(type, aa) : null;
		}
		return null;
	}
	
	@Override
	public List<AppAccount> _getAppAccountsCredentails(int type, Long[] zaaids) throws IAMException {
		// Same limits as _getAppAccounts. The app account policy sub-resource is fetched as well.
		if(zaaids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		if(zaaids.length > 0)
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaids[0]);
			if(!IAMUtil.isValid(zaid))
			{
				return null;
			}
			AppAccount aas[] = RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString().addSubResource(RESOURCE.APPACCOUNTPOLICY.table()).setCriteria(new Criteria(RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids)).build());
			return aas != null ? checkAndConvertAsList(type, aas) : null;
		}
		return null;
	}
	
	/**
	 * Each service's member list comes from getAppAccounts, which filters it to this zuid, so
	 * index 0 is read as this user's membership. Either SuperAdmin or Admin counts, compared
	 * case-insensitively.
	 */
	@Override
	public boolean isServiceAdmin(long zuid) throws IAMException 
	{
		List<AppAccount> allAppAccounts = Util.appAccountAPI.getAppAccounts(zuid);
		if (allAppAccounts != null) 
		{
			for (AppAccount aa : allAppAccounts) 
			{
				try {
					if (aa.getAppAccountServiceList() != null && aa.getAppAccountServiceCount() > 0) 
					{
						for (AppAccountService aps : aa.getAppAccountServiceList()) 
						{
							String superAdminZarid = ProtoUtil.getZarid(aps.getAppName(), "SuperAdmin", false);
							String adminZarid = ProtoUtil.getZarid(aps.getAppName(), "Admin", false);

							if (aps.getAccountMember(0).getAccountMemberRoleCount() > 0) 
							{
								for (AccountMemberRole memberRole : aps.getAccountMember(0).getAccountMemberRoleList()) 
								{
									String zarid = memberRole.getZarid();
									if (zarid.equalsIgnoreCase(superAdminZarid)	|| zarid.equalsIgnoreCase(adminZarid))
									{
										return true;
									}
								}
							}
						}
					}
				}
				catch (IAMException e) 
				{
					// S101 only skips the rest of this account's services and moves on to the next
					// account. Other errors abort the check.
					if (IAMException.IAMErrorCode.S101 == e.getErrorCodeObj()) 
					{
						LOGGER.log(Level.WARNING, "Unknown App : " + aa.getAppName(), e);
					}
					else
					{
						throw e;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean addAppAccountEmail(int type ,long zaaid, String emailId) throws IAMException
	{
		return addAppAccountEmail(type, zaaid, emailId, null);
	}
	
	@Override
	public boolean addAppAccountEmail(int type ,long zaaid, String emailId, String password) throws IAMException
	{
		if(!IAMUtil.isValidEmailId(emailId))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(Util.USERAPI.isEmailExist(emailId))
		{
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		AppAccount appAcc = getAppAccount(type,zaid, zaaid);
		validateAppAccountStatus(appAcc,zaid, zaaid);
		validateCurrentUserRoleForAPIAccess(type,zaid, zaaid, "addAppAccountEmail", true);
		
        AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).build();
		// The app account's user record shares the zaaid as its zuid. If it is missing, it is
		// created as a group user with status 3, named after the app account. If it exists, it
		// must be a group user (else AA103). A supplied password must then match (U110) before the
		// email is added.
		User user = Util.USERAPI.getUser(zaaid);
		
		String referrer = null;
		// The referrer is the service's web URL, or the IAM URL when the org type maps to no known
		// service.
		OrgType ot= OrgType.valueOf(type,false,true);
		Service service = Util.SERVICEAPI.getService(ot.getServiceName());
		if(service != null)
		{
			referrer = service.getWebUrl();
		}else
		{
			referrer = Util.getIAMURL();
		}
		if(user == null)
		{
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zaaid)).setDisplayName(appAcc.getScreenName()).setFirstName(appAcc.getScreenName()).setAboutMe("APP : "+appAcc.getAppName()).setUserStatus(3).setUserType(AccountsConstants.UserType.GROUP.name().toLowerCase()).setReferrer(referrer).addUserEmail(ue);
			if(password != null)
			{
				Password userPassword = Password.newBuilder().setPassword(password).build();
				uB.setPassword(userPassword);
			}
			RestProtoUtil.POST(Accounts.getUserURI(zaid),uB.build());
			
		}else
		{
			if(user.isGroup())
			{
				if(password != null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password))
				{
					throw new IAMException(IAMException.IAMErrorCode.U110);
				}
				UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, user.getZUID());
				RestProtoUtil.POST(emailuri,ue);
			}else
			{
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
		}
		
		return true;
		
	}

	
	@Override
	public boolean validateRunAsAppAccount(int type, long targetZAAID, long currentZUID, String serviceName) throws IAMException
	{
		// A type that does not convert (-1) is rejected with AA115 before any lookup.
		int ot = ServiceOrgUtil.getconvertedOrgType(type, true);
		if(ot == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(targetZAAID);
		if(!IAMUtil.isValid(zaid))
		{
			return false;
		}
		
		Criteria criteria = new Criteria(RESOURCE.APPACCOUNT.ACCOUNT_STATUS, 1).and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_EQUALS, 2);
		
		AccountMemberURI uri = null; 

		// For DEFAULT the URI is built with a fixed segment in place of the type.
		if(type == OrgType.DEFAULT.getType())
		{
			uri = Accounts.getAccountMemberURI(zaid, targetZAAID, "_@DOUBLE_SLASH@",currentZUID);
		}
		else
		{
			uri = Accounts.getAccountMemberURI(zaid, targetZAAID, type,currentZUID);
		}
		AccountMember member = RestProtoUtil.GET(uri.getQueryString().setCriteria(criteria).build());
		
		// The criteria only exclude IS_ACTIVE 2; the result is true only when the member is active
		// with value 1.
		return (member != null && member.getIsActive() == 1);
	}
	
	@Override
	public long getZaid(int type,long zaaid) throws IAMException {
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// -1 when the zaaid does not resolve to a zaid.
		return zaid != null? IAMUtil.getLong(zaid):-1;
	}
	
	@Override
	public List<UserEmail> getAppAccountEmails(int type,long zaaid) throws IAMException
	{
		return Util.USERAPI.getUserEmail(zaaid);
	}
	
	@Override
	public boolean deleteAppAccountEmail(int type ,long zaaid, String emailId) throws IAMException
	{
		if(!IAMUtil.isValidEmailId(emailId))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		// The account status is validated before the caller's role.
		validateAppAccountStatus(type,zaid, zaaid);
		validateCurrentUserRoleForAPIAccess(type,zaid, zaaid, "deleteAppAccountEmail", true);
		
		boolean success = true;	
		UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, zaaid,emailId);
		success = RestProtoUtil.DELETE(emailuri);
		
		return success;
		
	}
	
	@Override
	public boolean resetAppAccountPassword(int type, long zaaid, String password) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// Here the role is checked before the account status.
		validateCurrentUserRoleForAPIAccess(type,zaid, zaaid, "resetAppAccountPassword", true);
		validateAppAccountStatus(type,zaid, zaaid);
		boolean result = CSPersistenceAPIImpl.resetPassword(zaaid, password);
		return result;
	}

	/**
	 * Same check with app-account admins allowed; callers that must exclude them use the
	 * six-argument form.
	 */
	public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid, String invokerMethod, boolean isPartnerAdminAllowed) throws IAMException
	{
		validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, invokerMethod, isPartnerAdminAllowed, true);
	}
	/**
	 * Grants access on the first check that passes, in this order: the thread-local bypass, an org
	 * admin of this zaid, an admin of the app account, a partner admin of the parent org, an org
	 * whose contact is -1, and the "IAMAdmininistrator" role. If none passes, the call is logged
	 * and ACL01 is thrown.
	 */
	public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid, String invokerMethod, boolean isPartnerAdminAllowed, boolean isAAppAccountAdminAllowed) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();
		// ACL checks can be skipped for the current thread
		if(Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
		{
			return;
		}
		if(currentUser != null)
		{
			if(currentUser.isOrgAdmin() && currentUser.getZaid().equals(zaid))
			{
				return;
			}
			if(isAAppAccountAdminAllowed && isAppAccountAdmin(type,zaid, zaaid,currentUser.getZUID()))
			{
				return;
			}
		}
		boolean result = false;
		Org apiOrg = null;
		if(isPartnerAdminAllowed)
		{
			apiOrg = Util.ORGAPI.getOrg(zaid);
			// currentUser may be null here, since the admin checks above only run for a non-null
			// user.
			result = currentUser != null && currentUser.isPartnerAdmin() && apiOrg.getParentZAID() == currentUser.getZOID();
		}
		if( ! result)
		{
			// Reuse the org fetched for the partner check so it is only looked up once.
			apiOrg = isPartnerAdminAllowed ? apiOrg : Util.ORGAPI.getOrg(zaid);
			if(apiOrg != null && apiOrg.getOrgContact() == -1)
			{
				result = true;
			}
		}
		if( ! result)
		{
			String[] roles = {"IAMAdmininistrator"};
			if(Util.isUserinIAMRole(currentUser, roles))
			{
				result = true;
			}
		}
		if( ! result )
		{
			LOGGER.log(Level.INFO,"ERROR - API Access Denied for current user role. InvokerMethod is {0}, RequestedZOID is {1}, currentUser is {2}", new Object[]{invokerMethod, zaid, currentUser});
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
	}
	/**
	 * True if the user holds SuperAdmin or Admin in any service of the app account. The role ids
	 * are compared case-insensitively.
	 */
	private boolean isAppAccountAdmin(int type, String zaid, long zaaid, long zuid) throws IAMException {
		List<AppAccountService> appSerices = getAppAccountServices(zaid,zaaid);
        if (appSerices == null)
        {
            return false;
        }
        
        for (AppAccountService apS : appSerices) {
            AccountMember appAccountMember = Util.appAccountAPI.getAccountMember(type,zaaid, zuid, apS.getAppName());
            if ( appAccountMember != null) {
                String superAdminZarid = ProtoUtil.getZarid(apS.getAppName(), "SuperAdmin", false);
                String adminZarid = ProtoUtil.getZarid(apS.getAppName(), "Admin", false);
                if(appAccountMember.getAccountMemberRoleCount() > 0 ) {
                	for(AccountMemberRole memberRole : appAccountMember.getAccountMemberRoleList() )
                	{
                		String zarid = memberRole.getZarid();
                		if(zarid.equalsIgnoreCase(superAdminZarid) || zarid.equalsIgnoreCase(adminZarid)) {
                            return true;
                        }
                	}
                }
            }
        }

        return false;
	}
	
	@Override
	public List<AppAccount> getAllAppAccountsForService(int type, String serviceName, long userId) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(userId);
		if(zaid == null)
		{
			return null;
		}
		Criteria memberCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, userId).and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_EQUALS, 2);
		// Unlike getAppAccounts, the criteria match only the given service. Each account is also
		// type-checked during the merge.
		Criteria appServiceCrit = new Criteria(RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS,1).and(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.EQUALS,serviceName);
		AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(appServiceCrit.and(memberCriteria)).build();
		AppAccount[] aas = RestProtoUtil.getAllMessages(appAccountURI);
		if(aas == null)
		{
			return null;
		}
		AppAccountServiceURI appAccountServURI = Accounts.getAppAccountServiceURI(zaid,"_@DOUBLE_SLASH@","_@DOUBLE_SLASH@").getQueryString().setCriteria(appServiceCrit.and(memberCriteria)).build();
		AppAccountService[] appAccService = RestProtoUtil.getAllMessages(appAccountServURI.addSubResource(RESOURCE.ACCOUNTMEMBER.table(), memberCriteria).addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
		
		
		return mergeAppAccountServiceTopAppAccount(type, aas, appAccService, true);
	}

}
