package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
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
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Implements AppAccountVOAPI over REST proto calls made through RestProtoUtil. Iterator-based
 * member listing is not supported here, and both getMembersIterator overloads throw.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI
{
	public static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	@Override
	public boolean updateMembersStatus(int orgType, long zaaid, Long[] zuids, boolean active) throws IAMException, ResourceException
	{
		// A null or empty zuids array returns false before any lookup or remote call is made.
		if (zuids == null || zuids.length < 1)
		{
			return false;
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if (appAccount == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		
		// One IN criteria covers every zuid, so a single PUT updates all matching members. The
		// active flag is sent as 1 or 0.
		Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
		RestProtoUtil.PUT(Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(c).build(), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(active?1:0).build());
		return true;
	}
	
	@Override
	public boolean deleteMember(int orgType, long zaaid, long zuid) throws IAMException, ResourceException
	{
		// A single zuid is wrapped in an array so it goes through the same checks as a batch
		// delete.
		return deleteMembers(orgType, zaaid, new Long[]{zuid});
	}

	@Override
	public boolean deleteMembers(int orgType, long zaaid, Long[] zuids) throws IAMException, ResourceException
	{
		if (zuids == null || zuids.length < 1)
		{
			return false;
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if (appAccount == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		else
		{
			// This check runs before the DELETE is built, so the delete is only issued if it
			// returns without throwing.
			validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(appAccount.getZOID()), zaaid, "deleteAppAccountMember", true);

			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
			return RestProtoUtil.DELETE( Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(c).build() );
		}
		
	}

	@Override
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid) 
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public boolean setDefaultZaaid(int orgType, long zaaid, long zuid) throws IAMException
	{
		// Defaults to the production environment.
		return setDefaultZaaid(orgType, zaaid, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
	
	/**
	 * A zaaid of -1 clears the user's default app account for this service, and any other value
	 * sets it. When the environment is production and default.servicedetails.migrated is exactly
	 * "true", the default is also written to the UserServiceDetails record. The environment-keyed
	 * preference is always updated as well. The method returns false only when the preference
	 * already holds this zaaid.
	 */
	public boolean setDefaultZaaid(int orgType, long zaaid, long zuid, int environment) throws IAMException
	{
		// The environment is normalized first because it selects the preference key further down.
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
		
		String appID = CSUtil.getServiceAppID(orgType);
		// In a development setup the current service's id replaces the configured app ID, but only
		// when a current service exists.
		if (Util.isDevelopmentSetup())
		{
			Service serv = Util.getCurrentService();
			if (serv != null)
			{
				appID = String.valueOf(serv.getServiceId());
			}
		}
		// The app ID is checked before zaid, so when both are missing the error is AA115.
		if (appID == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		if (zaid == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		if (environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false")))
		{
			if (zaaid == -1L)
			{
				AccountsProto.Account.User.UserServiceDetails used = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
				if (used != null)
				{
					// Clearing writes an empty default app account, and only when service details
					// already exist for the user.
					RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
				}
			}
			else if (zaid != null)
			{
				// If default zaaid is being set and Zaaid is not present then throw exception.
				validateAppAccountStatus(orgType, zaaid);
				// The user must already be a member of the app account before it can become their
				// default.
				AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
				if (member == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.AA123);
				}
				RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount(String.valueOf(zaaid)).build());
			}
		}
		// The key depends on the environment, so each environment keeps its own default.
		String key =  Util.getDefaultOrgKey(environment);
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference used = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
		// Clearing when no preference exists makes no call and still returns true.
		if (zaaid == -1L)
		{
			if (used != null)
			{
				return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
			}
		}
		else if (zaid != null)
		{
			// If default zaaid is being set and Zaaid is not present then throw exception.
			validateAppAccountStatus(orgType, zaaid);
			AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
			if (member == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA123);
			}
			if (used != null)
			{
				// The comparison is on the string form, ignoring case. An unchanged value skips
				// the write.
				if (used.getPreferenceValue().equalsIgnoreCase( String.valueOf(zaaid) ))
				{
					return false;
				}
				RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zaaid)).build());
			}
			else
			{
				// If the user has no service details for this app, the details are created
				// together with the preference in one POST to the user-level URI. Otherwise only
				// the preference is posted.
				AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
				if (usd == null)
				{
					AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
					usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zaaid)));
					RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build());
				}
				else
				{
					RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zaaid)).build());
				}
			}
		}
		return true;
	}

	/**
	 * Adds a service entry to an app account that already exists for this org type; if none is
	 * found the error is AA103. The service is looked up by the org type's service name first,
	 * then by the app ID. If there is no app ID, the error is AA117.
	 */
	public boolean addAppAccountForZaaid(int orgType, long zaaid, long createdBy, List<AccountMember> members, int isExposedToUser, int environment) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// the app account must already exist for this org type.
		AccountsProto.Account.AppAccount aap = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, ServiceOrgUtil.getconvertedOrgType(orgType, true))).build());
		if (aap == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposedToUser);
		if (exposedType == null)
		{
			//Default should be a normal org only
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}
		int isExposed = exposedType.getType();
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		
		AccountsConstants.OrgType ort = AccountsConstants.OrgType.valueOf(orgType, false, true);
		AccountsProto.Account.AppAccount.AppAccountService.Builder aasb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
		Service ser = Util.SERVICEAPI.getService(ort.getServiceName());
		if (ser == null)
		{
			String sid = CSUtil.getServiceAppID(orgType);
			if (sid == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA117);
			}
			ser = Util.SERVICEAPI.getService(IAMUtil.getInt(sid));
		}
		aasb.setSubServiceType(orgType).setZuid(String.valueOf(createdBy)).setIsExposed(isExposed).setEnvironment(environment).setAppName(ser.getServiceName());
		if (members != null)
		{
			for(AccountMember mem : members)
			{
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder amb = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
				amb.setZid(String.valueOf(mem.getZUID()));
				if (mem.getZarids() != null)
				{
					for(String zarid : mem.getZarids())
					{
						amb.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
					}
				}
				// A user type of -1 means unset, so the field is left out of the member.
				if (mem.getUserType() != -1) 
				{
					amb.setUserType(mem.getUserType());
				}
				aasb.addAccountMember(amb.build());
			}
		}
		RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid, zaaid), aasb.build());
		return true;
	}
	
	/**
	 * Same as the other overload, but it also adds configuration entries: ACCOUNT_TYPE "1" for
	 * partner orgs, and IS_CRM_PUSH_DISABLED "true" when CRM push is off. It then sends a CRM
	 * creation notification.
	 */
	public boolean addAppAccountForZaaid(int orgType, AppAccount appAccount, List<AccountMember> members) throws IAMException 
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(appAccount.getZaaid());
		// the app account must already exist for this org type.
		AccountsProto.Account.AppAccount aap = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, appAccount.getZaaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, ServiceOrgUtil.getconvertedOrgType(orgType, true))).build());
		if (aap == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
		if (exposedType == null)
		{
			//Default should be a normal org only
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}
		int isExposed = exposedType.getType();
		int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());
		
		AccountsConstants.OrgType ort = AccountsConstants.OrgType.valueOf(orgType, false, true);
		AccountsProto.Account.AppAccount.AppAccountService.Builder aasb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
		Service ser = Util.SERVICEAPI.getService(ort.getServiceName());
		if (ser == null)
		{
			String sid = CSUtil.getServiceAppID(orgType);
			if (sid == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA117);
			}
			ser = Util.SERVICEAPI.getService(IAMUtil.getInt(sid));
		}
		aasb.setSubServiceType(orgType).setZuid(String.valueOf(appAccount.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment).setAppName(ser.getServiceName());
		if (members != null)
		{
			for(AccountMember mem : members)
			{
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder amb = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
				amb.setZid(String.valueOf(mem.getZUID()));
				if (mem.getZarids() != null)
				{
					for(String zarid : mem.getZarids())
					{
						amb.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
					}
				}
				if (mem.getUserType() != -1) 
				{
					amb.setUserType(mem.getUserType());
				}
				aasb.addAccountMember(amb.build());
			}
		}
		if (appAccount.getIsPartnersOrg())
		{		
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
					.setConfigName(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName())
					.setConfigValue(String.valueOf(1));
			aasb.addAppAccountConfiguration(appConfig);
		}
		
		if (!appAccount.isCRMPushEnabled())
		{
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
					.setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName())
					.setConfigValue("true");
			aasb.addAppAccountConfiguration(appConfig);
		}
		// The zaaid used for logging and the CRM notification is the resource instance returned by
		// the POST.
		String zaaid = RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid, appAccount.getZaaid()), aasb.build()).getResourceInstance();
		// The CRM notification is best effort. Any exception is logged and the method still
		// returns true, since the service entry has already been created.
		try {
			if (Util.isCRMPushEnabledForAppAccount(zaaid, appAccount, appAccount.getAppName(), appAccount.getIsPartnersOrg()))
			{
				LOGGER.log(Level.FINE, "CRM push enabled for zaaid {0} zuid {1} bundle type {2}", new Object[]{zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
				boolean isValidIp = false;
				String remoteIP = null;
				try
				{
					// An IP_Address already present in the caller's CRM mark data is kept and
					// used. Otherwise the current request's remote IP is copied in, but only when
					// it is valid and not private.
					if (appAccount.getCRMMarkData() != null && appAccount.getCRMMarkData().has("IP_Address"))
					{
						isValidIp = true;
					}
					else
					{
						if (IAMUtil.getCurrentRequest() != null) {
							remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
							if (IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP))
							{
								JSONObject crmData = appAccount.getCRMMarkData();
								if (crmData != null) {
									crmData.put("IP_Address", remoteIP);
									appAccount.setCRMMarkData(crmData);
								}
								else
								{
									crmData = new JSONObject();
									crmData.put("IP_Address", remoteIP);
									appAccount.setCRMMarkData(crmData);
								}
							}
							else
							{
								LOGGER.log(Level.INFO, "Current IP invalid or private for zaaid {0} ip {1}", new Object[]{zaaid, remoteIP});
							}
						}
						else
						{
							LOGGER.log(Level.INFO, "Current request not found while creating zaaid {0}", zaaid);
						}
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while trying to set remote ip", e);
				}
				
				String orgName = appAccount.getOrgName();

				if ((orgType == AccountsConstants.OrgType.CRM.getType()) && "CRMUser".equals(orgName))
				{
					// send an empty org name instead of the CRM dummy name.
					orgName = "";
					LOGGER.log(Level.WARNING, "@@@@CRMUser dummy name is getting avoided while posting to crm sales account zaaid {0} zuid {1}", new Object[]{appAccount.getZaaid(), appAccount.getCreatedBy()});
				}

				String appName = ser.getServiceName();
				// When push.crm.is.bundle is "false" (the default), the notification uses the
				// service name. Otherwise it is sent only when a bundle type is set, using the
				// bundle's service name if one resolves. If the flag is on and no bundle type is
				// set, nothing is sent.
				if ("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false")))
				{
					// notify CRM about the created service.
					LOGGER.log(Level.FINE, "CRM push initiated for zaaid {0} zuid {1} bundle type {2}", new Object[]{zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
					AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, orgName, zaaid, appAccount.getCreatedBy()+"", appAccount.getCRMMarkData(), isValidIp? appAccount.getCRMMarkData().optString("IP_Address") : remoteIP);
				}
				else if (appAccount.getBundleType() != -1)
				{
					String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(appAccount.getBundleType(), true, false);
					if (!IAMUtil.isValid(customServiceName)) // without a service name for the bundle type, the service's own name is pushed.
					{
						LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zaaid:{0} pushed: {1}", new Object[]{zaaid, appName});
					}
					LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zaaid, appAccount.getBundleType(), customServiceName, appName});
					appName = IAMUtil.isValid(customServiceName) ? customServiceName : appName;
					AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, appAccount.getOrgName(), zaaid, appAccount.getCreatedBy()+"", appAccount.getCRMMarkData(), isValidIp? appAccount.getCRMMarkData().optString("IP_Address") : remoteIP);
				}
			}
		}
		catch (Exception ex) 
		{
			LOGGER.log(java.util.logging.Level.WARNING, "@@@CRMDataPush Error while pushing app account creation into CRM zaaid : "+zaaid, ex);
		} 
		return true;
	}
	
	/**
	 * Returns one AppAccount per service entry of the account. Returns null, never an empty list,
	 * when the zaid is unknown, the account is missing, or it has no services. An org type that
	 * cannot be converted gives AA115.
	 */
	public List<AppAccount> getAllAppAccountsForZaaid(int orgType, long zaaid) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if (orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (zaid == null)
		{
			return null;
		}
		Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, zaaid, -1, null);
		
		AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);
		if (appAccount == null)
		{
			return null;
		}
		if (appAccount.getAppAccountServiceCount() > 0)
		{
			List<AppAccount> appAccountList = new ArrayList<AppAccount>(appAccount.getAppAccountServiceCount());
			List<AccountsProto.Account.AppAccount.AppAccountService> appServices = appAccount.getAppAccountServiceList();
			AccountsProto.Account.AppAccount.Builder appAccB = appAccount.toBuilder();
			for (AccountsProto.Account.AppAccount.AppAccountService appService : appServices)
			{
				// The builder is reused, so it is cleared first to make each built AppAccount
				// carry exactly one service.
				appAccB.clearAppAccountService();
				appAccB.addAppAccountService(appService);
				appAccountList.add(ProtoToZliteUtil.toAppAccount(appAccB.build()));
			}
			return appAccountList;
		}
		return null;
	}

	public AppAccount getDefaultAppAccount(int orgType, long zuid) throws IAMException
	{
		// Always reads the production environment's default.
		return Util.appAccountVOAPI.getDefaultAppAccount(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
}
