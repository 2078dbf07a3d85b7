package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI {

	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	public boolean addAppAccountForZaaid(int orgType, AppAccount appAccount, List<AccountMember> members)
			throws IAMException {
		
		// The app account must already exist for the converted service type, otherwise AA103 is
		// thrown.
		String zaid = RestProtoUtil.getZAIDFromZAAID(appAccount.getZaaid());
		
		AccountsProto.Account.AppAccount appService = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, appAccount.getZaaid())
				.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE,Integer.valueOf(ServiceOrgUtil.getconvertedOrgType(orgType, true))))
				.build()
		);
		
		if(appService == null){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}

		// An unrecognised exposure value falls back to NORMAL_ORG.
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());

		if (exposedType == null) {
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}

		int isExposed = exposedType.getType();

		int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());
		// An account type of -1 means none is set. Validation is skipped and no service info is
		// sent.
		if (appAccount.getAccountType() != -1 && !AccountsConstants.AppServiceAccountType.isValidAccountType(appAccount.getAccountType()))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG150);
		}

		AccountsConstants.OrgType ort = AccountsConstants.OrgType.valueOf(orgType, false, true);

		AccountsProto.Account.AppAccount.AppAccountService.Builder aasb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();

		Service ser = Util.SERVICEAPI.getService(ort.getServiceName());
		
		// When the org type's service name is unknown, the service is looked up by the app id
		// mapped to orgType. AA117 is thrown when no id is mapped.
		if(ser == null) {
			// fall back to the service app id of the org type
			String sid = CSUtil.getServiceAppID(orgType);
			if(sid == null){
				throw new IAMException(IAMException.IAMErrorCode.AA117);
			}
			ser = Util.SERVICEAPI.getService(IAMUtil.getInt(sid));
		}

		// The new record stores the raw orgType as sub-service type, while the lookup above used
		// the converted type.
		aasb.setSubServiceType(orgType)
				.setZuid(String.valueOf(appAccount.getCreatedBy()))
				.setIsExposed(isExposed)
				.setEnvironment(environment)
				.setAppName(ser.getServiceName());


		// Null members creates the service without members. Roles are added only when zarids are
		// present, and a user type of -1 is left unset.
		if(members != null){

			for(AccountMember mem : members){

				AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder amb = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
				amb.setZid(String.valueOf(mem.getZUID()));

				if(mem.getZarids() != null) {
					for (String zarid : mem.getZarids()) {
						amb.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder()
								.setZarid(zarid));
					}
				}

				if(mem.getUserType() != -1) {
					amb.setUserType(mem.getUserType());
				}
				aasb.addAccountMember(amb.build());
			}
		}

		if(appAccount.getAccountType() != -1) {
			aasb.setAppAccountServiceInfo(
					AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder()
							.setAccountType(appAccount.getAccountType())
			);
		}
		
		// Only a disabled push is recorded, as config value "true". An enabled push adds no config
		// entry.
		if(appAccount.isCRMPushEnabled() == false)
		{
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig=AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
        		.setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName())
        		.setConfigValue("true");
			
			aasb.addAppAccountConfiguration(appConfig);
		}
		
	
		// The POST returns the id of the newly created service record. That id, not the caller's
		// zaaid, is what the CRM push and its log lines use.
		String zaaid = RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid,appAccount.getZaaid()),aasb.build()).getResourceInstance();
		
		// Failures in the CRM push are caught and only logged. Once the POST has succeeded, the
		// creation is never undone and the method still returns true.
		try
		{
			if(Util.isCRMPushEnabledForAppAccount(zaaid,appAccount,appAccount.getAppName(),appAccount.getIsPartnersOrg()))
			{
				LOGGER.log(Level.FINE, "CRM push enabled for zaaid {0} zuid {1} bundle type {2}",new Object[]{zaaid,appAccount.getCreatedBy(),appAccount.getBundleType()});
				
				//IP Address
				boolean isValidIp=false;
				String remoteIP=null;
				try
				{
					// When the caller's CRM mark data already holds IP_Address, that value is sent
					// and the request IP is not read. isValidIp makes the push call take
					// optString("IP_Address") from the mark data instead of remoteIP.
					if (appAccount.getCRMMarkData()!=null && appAccount.getCRMMarkData().has("IP_Address"))
					{
						isValidIp=true;
					}
					else if (IAMUtil.getCurrentRequest()!=null)
					{	
						remoteIP=IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
						// Only a valid, non-private remote IP is written into the mark data. A new
						// JSONObject is created when the caller supplied none.
						if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP))
						{
							JSONObject crmData=appAccount.getCRMMarkData();
							if(crmData!=null) 
							{
								crmData.put("IP_Address",remoteIP);
								appAccount.setCRMMarkData(crmData);
							}
							else 
							{
								crmData=new JSONObject();
								crmData.put("IP_Address",remoteIP);
								appAccount.setCRMMarkData(crmData);
							}
						}
						else 
						{
							LOGGER.log(Level.INFO,"Current IP invalid or private for zaaid {0} ip {1}",new Object[] {zaaid,remoteIP});
						}
					}
					else 
					{
						LOGGER.log(Level.INFO,"Current request not found while creating zaaid {0}",zaaid);
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING,"Exception while trying to set remote ip",e);
				}
				
				//orgName
				String orgName=appAccount.getOrgName();
				// For the CRM org type, the placeholder org name "CRMUser" is replaced by an empty
				// string before pushing.
				if (orgType==AccountsConstants.OrgType.CRM.getType() && "CRMUser".equals(orgName)) {
					orgName="";
					LOGGER.log(Level.WARNING, "@@@@CRMUser dummy name is getting avoided while posting to crm sales account zaaid {0} zuid {1}", new Object[]{appAccount.getZaaid(),appAccount.getCreatedBy()});
				}
				
				String appName=ser.getServiceName();
				// The setting push.crm.is.bundle defaults to "false", and then the push uses the
				// service's own name. Otherwise a push happens only when a bundle type is set. It
				// uses the bundle's service name when that resolves, else the app name. With
				// bundle type -1, nothing is pushed.
				if(("false").equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false")))
				{
					LOGGER.log(Level.FINE, "CRM push initiated for zaaid {0} zuid {1} bundle type {2}", new Object[]{zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
					AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, orgName, zaaid, "" + appAccount.getCreatedBy(),appAccount.getCRMMarkData(),isValidIp?appAccount.getCRMMarkData().optString("IP_Address"): remoteIP);
				}
				else if (appAccount.getBundleType() != -1)
				{
					String customServiceName=ServiceOrgUtil.getServiceNameFromOrgType(appAccount.getBundleType(), true, false);
					if (!IAMUtil.isValid(customServiceName))
					{
						LOGGER.log(Level.WARNING,"@@@CRMData bundle type not valid zaaid:{0} pushed: {1}", new Object[]{zaaid,appName});
					}
					LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zaaid, appAccount.getBundleType(), customServiceName, appName});

					appName=IAMUtil.isValid(customServiceName)?customServiceName:appName;
					AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, appAccount.getOrgName(), zaaid, "" + appAccount.getCreatedBy(),appAccount.getCRMMarkData(),isValidIp?appAccount.getCRMMarkData().optString("IP_Address"): remoteIP);
				}
			}
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING,"@@@CRMDataPush Error while pushing app account creation into CRM zaaid : " + zaaid,ex);
		}
		return true;
	}

	public List<AppAccount> getAllAppAccountsForZaaid(int orgType, long zaaid) throws IAMException {
		// -1 means the org type has no converted type.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);

		if (orgOrgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		
		// Returns null, never an empty list, when the zaid is unknown, the account is missing, or
		// it has no services.
		if(zaid==null) {return null;}
		
		Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, zaaid, -1, null);
		
		AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);

		if (appAccount == null) {
			return null;
		}

		if (appAccount.getAppAccountServiceCount() > 0) {

			List<AppAccount> appAccountList = new ArrayList<>(appAccount.getAppAccountServiceCount());
			List<AccountsProto.Account.AppAccount.AppAccountService> appServices = appAccount.getAppAccountServiceList();
			// One builder is reused, and its services are cleared before each add. Each returned
			// AppAccount therefore carries exactly one service. For example, 3 services give 3
			// entries.
			AccountsProto.Account.AppAccount.Builder appAccB = appAccount.toBuilder();

			for (AccountsProto.Account.AppAccount.AppAccountService appService : appServices) {
				appAccB.clearAppAccountService();
				appAccB.addAppAccountService(appService);
				appAccountList.add(ProtoToZliteUtil.toAppAccount(appAccB.build()));
			}

			return appAccountList;
		}
		return null;
	}

	public AppAccount getDefaultAppAccount(int orgType, long zuid) throws IAMException {
		// This uses the production environment.
		return Util.appAccountVOAPI.getDefaultAppAccount(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}

	@Override
	public AppAccount getDefaultAppAccount(int orgType, long zuid, int environment) throws IAMException {
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		String appID = CSUtil.getServiceAppID(orgType);

		// On a development setup, the current service's id replaces the org type's app id. A
		// missing mapping therefore raises AA115 only when there is no current service.
		if(Util.isDevelopmentSetup()==true)
		{
			Service serv=Util.getCurrentService();
			if(serv!=null)
				appID=String.valueOf(serv.getServiceId());
		}

		if (appID == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		Long defZaaid = -1L;
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = null;
		// Production reads the default from the user service details only when
		// default.servicedetails.migrated is "true", and that setting defaults to "false". Every
		// other case reads the environment's preference key.
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated","false")))
		{
			AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
			if(usd!=null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount()))
			{
				defZaaid = IAMUtil.getLong(usd.getDefaultAppAccount());
			}
		}
		else
		{
			String key = Util.getDefaultOrgKey(environment);
			pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(appID), key));

			if (pref != null && Util.isValid(pref.getPreferenceValue())) {
				defZaaid = IAMUtil.getLong(pref.getPreferenceValue());
			}
		}
		// -1 means no default is stored. A stored default is returned only when its account status
		// is 1 and the user is an active member of it, else null.
		if (defZaaid.longValue() != -1L && defZaaid.longValue() != -1L) {
			AppAccount ap = Util.appAccountVOAPI.getAppAccount(orgType, defZaaid.longValue());
			if (ap != null && ap.getAccountStatus() == 1) {
				AccountMember mem = Util.appAccountVOAPI.getMember(orgType, ap.getZAAID(), zuid);
				if (mem != null && mem.isActive()) {
					return ap;
				}
			}
		}
		return null;
	}

	/**
	 * This uses the same lookup as getDefaultAppAccount but returns the id, with -1 when there is
	 * no usable default. A stored default whose app account is missing is logged.
	 */
	@Override
	public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException {
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		String appID = CSUtil.getServiceAppID(orgType);
		if(Util.isDevelopmentSetup()==true)
		{
			Service serv=Util.getCurrentService();
			if(serv!=null)
				appID=String.valueOf(serv.getServiceId());
		}
		if (appID == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		Long defZaaid = -1L;
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated","false")))
		{
			AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
			if(usd!=null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount()))
			{
				defZaaid = IAMUtil.getLong(usd.getDefaultAppAccount());
			}
		}
		else
		{
			String key = Util.getDefaultOrgKey(environment);
			AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(appID), key));
			if (pref != null && Util.isValid(pref.getPreferenceValue())) {
				defZaaid = IAMUtil.getLong(pref.getPreferenceValue());
			}
		}
		if (defZaaid.longValue() != -1L) {
			AppAccount ap = Util.appAccountVOAPI.getAppAccount(orgType, defZaaid.longValue());
			if (ap != null) {
				if (ap.getAccountStatus() == 1) {
					AccountMember mem = Util.appAccountVOAPI.getMember(orgType, ap.getZAAID(), zuid);
					if (mem != null) {
						if (mem.isActive()) {
							return ap.getZAAID();
						}
					}
				}
			}
			else
			{
				LOGGER.log(Level.WARNING,"Default zaaid {0} present for user {1} but not appaccount",new Object[]{defZaaid,zuid});
			}
		}
		return -1L;
	}

	public List<AccountMember> getMembers(int orgType, long zaaid, int start, int limit) throws IAMException {
		return Util.appAccountVOAPI.getMembers(orgType, zaaid, null, start, limit);
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException {
		// -1 applies no member status filter.
		return getMembers(orgType, zaaid, -1, zarid, start, limit);
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int start, int limit) throws IAMException {

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

		if (!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}

		Accounts.AccountMemberURI uri = Accounts.getAccountMemberURI(zaid, Long.valueOf(zaaid), Integer.valueOf(orgType));

		Accounts.AccountMemberURI.AccountMemberURIQueryString qs = uri.getQueryString();

		// Role rows are requested with each member, and the zarid filter applies to them.
		qs.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());

		//Criteria
		Criteria criteria = null;

		// A null, empty or "-1" zarid means no role filter. Any other zarid must be a valid role
		// for the org type, else AA105.
		if (IAMUtil.isValid(zarid) && !"-1".equals(zarid)) {
			if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}

			criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
		}


		Criteria criteria2 = null;

		// Status -2 matches IS_ACTIVE 1 or 0. Statuses 0, 1 and 4 must match exactly, and 2 uses
		// the closed-member criteria. Any other value, such as -1, adds no status filter.
		switch (memberStatus) {
			case -2:
				LOGGER.log(Level.INFO, "@@@@@ EXCEPT_CLOSED AccountMember Status criteria used by the service - {0}", InvokerUtil.getRequestServiceName());
				criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(1)).or(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(0)));
				break;
			case 0:
			case 1:
			case 4:
				criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(memberStatus));
				break;
			case 2:
				criteria2 = AppModelUtil.getCriteriaForClosedAppAccountMember();
				break;
			default:
				break;
		}
		
		// When both a role filter and a status filter exist, they are joined with AND.
		if(criteria == null && criteria2!=null) {
			qs.setCriteria(criteria2);
		} else if(criteria!=null && criteria2!=null){
			criteria.and(criteria2);
		} 
		if(criteria!=null) {
			qs.setCriteria(criteria);
		}

		qs.setLimit(start, limit);
		
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.GETS(uri);
		
		// A null result from GETS is returned as null, not an empty list.
		if(members == null) {
			return null;
		}
		
		List<AccountMember> accountMems = new ArrayList<>(members.length);
		
		for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : members) {
			accountMems.add(ProtoToZliteUtil.toAccountMember(member));
		}

		return accountMems;
	}

	@Override
	public List<AppAccount> _getAppAccounts(int orgType, Long[] zaaids) throws IAMException {
		
		// Null or empty input gives null. Up to 1000 ids are accepted, and more raise U122.
		if(zaaids==null || zaaids.length < 1)
		{
			return null;
		}
		else if(zaaids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		if(zaaids.length > 0){
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
			
			if (orgOrgType == -1) {
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			}
			
			// The parent account is derived from the first id only, and the whole IN query runs
			// under it.
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaids[0].longValue());
			
			if(zaid==null)
				return null;
			
			Criteria crit = new Criteria(Accounts.RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids);
			
			URI uri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, -1L, orgType, crit);
			
			AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(uri);
			
			if(aas!=null) {
				List<AppAccount> apps = new ArrayList<>();
				
				for (AccountsProto.Account.AppAccount appAccount : aas) {
					apps.add(ProtoToZliteUtil.toAppAccount(appAccount));
				}
				
				return apps;
			}
		}
			
		return null;
	}

	@Override
	public List<AppAccount> getAppAccountsForZAID(int orgType, long zaid) throws IAMException{
		
		// -1 stands for no zaid and gives null.
		if(zaid == -1L) {
			return null;
		}
		
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		
		if (porgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		// Only services that are not closed are fetched.
		Criteria serviceCrt = AppModelUtil.getCriteriaForNotClosedAppAccountService(); 
		
		Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(String.valueOf(zaid), porgType, -1L, orgType, serviceCrt);
		
		AccountsProto.Account.AppAccount[] apps = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appUri);
		
		if(apps!=null && apps.length > 0) {

			List<AppAccount> appAccounts = new ArrayList<>();

			// Each service becomes its own AppAccount. Accounts without services add nothing, so
			// the list can be empty even when accounts were found.
			for(AccountsProto.Account.AppAccount app : apps) {
				
				List<AccountsProto.Account.AppAccount.AppAccountService> appAccServices = app.getAppAccountServiceList();
				
				if(appAccServices!=null && appAccServices.size()>0) {
					for(AccountsProto.Account.AppAccount.AppAccountService appAccSer : appAccServices) {
						appAccounts.add(ProtoToZliteUtil.toAppAccount(app, appAccSer));
					}
				} 
			}
			return appAccounts;
		}
		
		return null;
	}

	public List<AppAccount> getAppAccountsForZaaids(int orgType, String[] zaaids) throws IAMException{
		return getAppAccounts(orgType, IAMUtil.convertToLongArray(zaaids));
	}
}
