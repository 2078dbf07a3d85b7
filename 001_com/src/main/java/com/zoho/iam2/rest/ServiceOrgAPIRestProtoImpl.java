package com.zoho.iam2.rest;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Implements the service-org API by building protobuf messages and sending them through
 * RestProtoUtil to AccountsInternal URIs.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName()); 

	@Override
	public long addServiceOrg(int orgType, String orgName, long createdBy, List<ServiceOrgMember> members, int isExposed) throws IAMException 
	{
		// Without an environment, the org is created as production.
		return addServiceOrg(orgType, orgName, createdBy, members, isExposed, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
	
	@Override
	public long addServiceOrg(int orgType, String orgName, long createdBy, List<ServiceOrgMember> members, int isExposed, int environment) throws IAMException 
	{
		ServiceOrg serviceOrg = new ServiceOrg();
		serviceOrg.setOrgName(orgName).setExposed(isExposed).setEnvironment(environment);
		// The spam check runs only for an explicit creator, not for the current-user fallback.
		if(createdBy != -1L)
		{
			Util.checkUserSpamStatus(createdBy);
			serviceOrg.setCreatedBy(createdBy);
		}
		return addServiceOrg(orgType, serviceOrg, members);
	}
	
	@Override
	public long addServiceOrg(int orgType, String orgName, long createdBy, List<ServiceOrgMember> members) throws IAMException 
	{
		// Without an exposed type, the org is created as NORMAL_ORG.
		return addServiceOrg( orgType, orgName, createdBy, members, AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
	}
	
	@Override
	public long addServiceOrg(int orgType, ServiceOrg serviceOrg) throws IAMException 
	{
		// Creates the org with no members.
		return addServiceOrg(orgType, serviceOrg,null);
	}
	
	@Override
	public long addServiceOrg(int orgType, ServiceOrg serviceOrg, List<ServiceOrgMember> members) throws IAMException 
	{
		// -1 means no creator was given. It falls back to the current user, or stays -1 when there
		// is none, and is then sent as the string "-1".
		if(serviceOrg.getCreatedBy() == -1L)
		{
			long zuid = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZUID() : -1L;
			LOGGER.log(Level.INFO, "@@@@@@--- {0} addServiceOrg API creator validation :: createdBy as -1 for the user {0}", new Object[]{InvokerUtil.getRequestServiceName(), zuid});
			serviceOrg.setCreatedBy(zuid);
		}
		
		AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder  serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
		// Unknown exposed values are sent as NORMAL_ORG rather than rejected.
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());
		if(exposedType == null)
		{
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}
		int isExposed = exposedType.getType();
		int environment = AccountsConstants.Environment.getValidEnvironment(serviceOrg.getEnvironment());
		// The converted type selects the URI. The raw orgType goes into the sub-service as its
		// sub-org type.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AppModelUtil.addOrgType(orgOrgType);
		// A production link makes this org a non-production copy: the org itself must not be
		// production (SORG147), and the linked org must be valid and production (SORG146). The
		// check reads the raw environment, not the normalized value from line 75.
		if(serviceOrg.getProductionZid() != -1L)
		{
			if(AccountsConstants.Environment.PRODUCTION.getasInt() == serviceOrg.getEnvironment())
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG147);
			}
			ServiceOrg prodSorg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrg.getProductionZid());
			validateServiceOrgStatus(prodSorg);
			if(AccountsConstants.Environment.PRODUCTION.getasInt()  != prodSorg.getEnvironment())
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG146);
			}
		}
		serviceOrgB.setOrgName(serviceOrg.getOrgName())
			.setDescription(serviceOrg.getDescription())
			.setCreatedBy(String.valueOf(serviceOrg.getCreatedBy()))
			.setIsExposed(isExposed)
			.setEnvironment(environment);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType);
		suborg.setDescription(serviceOrg.getDescription())
			.setZuid(String.valueOf(serviceOrg.getCreatedBy()))
			.setIsExposed(isExposed)
			.setEnvironment(environment);
		// With null members, the sub-service is created with no members.
		if(members != null)
		{
			List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);
			for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : newMembersList)
			{
				suborg.addServiceOrgMember(member);
			}
		}
		// Partner orgs are marked with the ACCOUNT_TYPE configuration.
		if(serviceOrg.getIsPartnersOrg())
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
																								.setConfigName(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName())
																								.setConfigValue(String.valueOf(1))
																								.build();
			suborg.addServiceOrgConfiguration(conf);
		}
		// This configuration is written only when CRM push is disabled. An enabled push leaves it
		// absent.
		if(!serviceOrg.isCRMPushEnabled())
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
																								.setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName())
																								.setConfigValue("true")
																								.build();
			suborg.addServiceOrgConfiguration(conf);
		}
		// The production link is kept as a sub-service configuration that holds the production
		// zsoid.
		if(serviceOrg.getProductionZid() != -1L)
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
					.setConfigName(AccountsInternalConst.AppServiceConfiguration.PRODUCTION_ZID.getConfigName())
					.setConfigValue(String.valueOf(serviceOrg.getProductionZid()))
					.build();
			suborg.addServiceOrgConfiguration(conf);
		}	
		serviceOrgB.addServiceOrgSubService(suborg);
		// The returned id becomes the result at line 230 through Long.parseLong, so it must be
		// numeric. Every step after this POST runs against an org that already exists.
		String zsoid = RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType), serviceOrgB.build()).getResourceInstance();
		// The bundle type can only be stored once the zsoid exists. A failure is only logged, so
		// the org is still reported as created.
		try {
		if(IAMUtil.isValid(zsoid) && serviceOrg.getBundleType() != -1)
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration serviceOrgConfiguration = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
					.setConfigName(AccountsInternalConst.AppServiceConfiguration.BUNDLE_TYPE.getConfigName())
					.setConfigValue(String.valueOf(serviceOrg.getBundleType())).build();
			AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType).POST(serviceOrgConfiguration);
		}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while storing bundle type for {0}.EX: {1}", new Object[]{zsoid, e});
		}
		
		// Any CRM push failure is caught and logged and never undoes or fails the creation.
		try
		{
			AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
			String serviceName = sot.getServiceName();
			if(Util.isCRMPushEnabledForServiceOrg(zsoid, serviceOrg, serviceName, serviceOrg.getIsPartnersOrg()))
			{		
				LOGGER.log(Level.FINE, "CRM push enabled for zsoid {0} zuid {1} bundle type {2}", new Object[]{zsoid, serviceOrg.getCreatedBy(), serviceOrg.getBundleType()});
				boolean isValidIp = false;
				String remoteIP = null;
				try {
					// An IP_Address already in the CRM data wins, and isValidIp then makes the
					// push read it from there. Otherwise the request IP is added to the CRM data
					// only when it is valid and not private.
					if(serviceOrg.getCRMMarkData() != null && serviceOrg.getCRMMarkData().has("IP_Address"))
					{
						isValidIp = true;
					}
					else if( IAMUtil.getCurrentRequest() != null)
					{
						remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
						if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP))
						{
							JSONObject crmData = serviceOrg.getCRMMarkData();
							if(crmData!= null )
							{
								crmData.put("IP_Address", remoteIP);
								serviceOrg.setCRMMarkData(crmData);
							}
							else
							{
								crmData = new JSONObject();
								crmData.put("IP_Address", remoteIP);
								serviceOrg.setCRMMarkData(crmData);
							}
						}
						else 
						{
							LOGGER.log(Level.INFO, "Current IP invalid or private for zsoid {0} ip {1}", new Object[]{zsoid, remoteIP});
						}
					}
					else
					{
						LOGGER.log(Level.INFO, "Current request not found while creating zsoid {0}", zsoid);
					}
				}catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}", new Object[]{zsoid, e});
				}
				// A missing setting counts as "false", which pushes under the org type's service
				// name. With any other value the push happens only when a bundle type is set, and
				// a bundle type of -1 sends nothing.
				if("false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false")))
				{
					LOGGER.log(Level.FINE, "CRM push initiated for zsoid {0} zuid {1} bundle type {2}", new Object[]{zsoid, serviceOrg.getCreatedBy(), serviceOrg.getBundleType()});
					AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(	AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,  
																			null,
																			serviceName, 
																			serviceOrg.getOrgName(), 
																			zsoid, 
																			serviceOrg.getCreatedBy()+"", 
																			serviceOrg.getCRMMarkData(), 
																			isValidIp ? serviceOrg.getCRMMarkData().optString("IP_Address") : remoteIP);
				}
				else if(serviceOrg.getBundleType() != -1)
				{
					String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(serviceOrg.getBundleType(), false, false);
					if(!IAMUtil.isValid(customServiceName))
					{
						LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zsoid:{0} pushed: {1}", new Object[]{zsoid, serviceName});
					}
					LOGGER.log(Level.WARNING, "@@@Zsoid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zsoid, serviceOrg.getBundleType(), customServiceName, serviceName});
					// An unresolvable bundle type falls back to the org type's own service name,
					// so the push still goes out.
					serviceName = IAMUtil.isValid(customServiceName) ? customServiceName : serviceName;
					AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,  
							null, 
							serviceName, 
							serviceOrg.getOrgName(), 
							zsoid, 
							serviceOrg.getCreatedBy()+"", 
							serviceOrg.getCRMMarkData(), 
							isValidIp ? serviceOrg.getCRMMarkData().optString("IP_Address") : remoteIP);
				}
			}
		}
		catch(Exception ex) 
		{
			LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while pushing service creation into CRM", ex);
		}
		return Long.parseLong(zsoid);
	}
	
	@Override
	public long addDisabledServiceOrg(int orgType) throws IAMException
	{	
		// Only org types allowed by Util.isAddDisabledServiceOrgSupported may be created disabled.
		// Others get ACL03.
		if( !Util.isAddDisabledServiceOrgSupported(orgType))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL03);
		}
		AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder  serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AppModelUtil.addOrgType(orgOrgType);
		// No name, creator or members are set. The org is created disabled with only a
		// sub-service.
		serviceOrgB.setIsEnabled(false);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType);
		suborg.setAccountStatus(3);
		serviceOrgB.addServiceOrgSubService(suborg);
		String zsoid = RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType), serviceOrgB.build()).getResourceInstance();
		return Long.parseLong(zsoid);
	}

	@Override
	public boolean updateServiceOrgInfo(int orgType, long zsoid, ServiceOrg serviceOrg) throws IAMException 
	{
		// -1 means no org, so false is returned without any request.
		if( zsoid == -1L)
		{
			return false;
		}
		if( serviceOrg == null)
		{
			throw new IAMException( IAMException.IAMErrorCode.SORG108);
		}
		// Disabled orgs cannot be updated, and the check reads the passed object, not the stored
		// org.
		if( !serviceOrg.isEnabled())
		{
			throw new IAMException( IAMException.IAMErrorCode.SORG111);
		}
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());
		if(exposedType == null)
		{
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}
		int isExposed = exposedType.getType();
		int environment = AccountsConstants.Environment.getValidEnvironment(serviceOrg.getEnvironment());
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgURI sorgUri = AccountsInternal.getServiceOrgURI(orgOrgType , zsoid);
		// When type conversion changes the type, the raw type is sent along as ORG_TYPE.
		if(orgOrgType != orgType)
		{
			sorgUri.addAttribute("ORG_TYPE", String.valueOf(orgType));
		}
		RestProtoUtil.PUT(sorgUri, AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder().setOrgName( serviceOrg.getOrgName())
				.setDescription(serviceOrg.getDescription()).setIsExposed(isExposed).setEnvironment(environment).build());	
		// This second PUT is separate, so the org-level changes above stay applied if it fails.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder subOrgBuilder=AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType),subOrgBuilder.setDescription(serviceOrg.getDescription()).setIsExposed(isExposed).setEnvironment(environment).build());
		return true;
	}

	@Override
	public boolean updateServiceOrgOwner(int orgType, long zsoid, long zuid) throws IAMException 
	{
		// The org must exist (SORG108) and be enabled (SORG111) before the owner can change.
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if( serviceOrg == null)
		{
			throw new IAMException( IAMException.IAMErrorCode.SORG108);
		}
		if( !serviceOrg.isEnabled())
		{
			throw new IAMException( IAMException.IAMErrorCode.SORG111);
		}
		Util.checkUserSpamStatus(zuid);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// Only the sub-service owner zuid changes here. Member roles are left as they are, unlike
		// in changeServiceOrgOwner.
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setZuid(String.valueOf(zuid)).build());
		return true;
	}

	@Override
	public boolean changeServiceOrgOwner(int orgType, String zsoid, int role, long newOwnerZuid) throws IAMException 
	{
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		if( serviceOrg == null)
		{
			throw new IAMException( IAMException.IAMErrorCode.SORG108);
		}
		if( !serviceOrg.isEnabled())
		{
			throw new IAMException( IAMException.IAMErrorCode.SORG111);
		}
		long oldOwnerZuid = serviceOrg.getOwner();
		// The new owner must already be a member. If not, nothing is changed and false is
		// returned.
		ServiceOrgMember sorgMember = Util.serviceOrgAPI.getMember( orgType, IAMUtil.getLong(zsoid), newOwnerZuid);
		if(sorgMember == null )
		{
			LOGGER.log(Level.WARNING, "zuid not present in serviceOrg while changing owner, ZSOID {0}, newOwnerZuid - {1}, ", new Object[]{zsoid, newOwnerZuid});
			return false;
		}
		try {
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			// the old owner gets the requested role unless it is admin or not given
			if(role != -1 && role != AppServiceMember.UserRole.ADMIN.getRoleInt()) {
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember sorgMem = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder()
						.setUserRole(role)
						.build();
				RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, oldOwnerZuid), sorgMem);
			}
			// Order: the old owner's role is changed first, then the new owner is made admin, and
			// last the owner zuid is set. Earlier PUTs are not undone if a later one fails.
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember sorgMem = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder()
					.setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt())
					.build();
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, newOwnerZuid), sorgMem);
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setZuid(String.valueOf(newOwnerZuid)).build());
			return true;
		}
		catch(IAMException ex)
		{
			throw ex;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while changing the serviceorg's owner ZSOID {0}, ex - {1}", new Object[]{zsoid, e});
			return false;
		}
	}
}
