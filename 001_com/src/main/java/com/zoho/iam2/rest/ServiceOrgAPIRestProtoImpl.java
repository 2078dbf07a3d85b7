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
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.resource.Criteria;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.ThreadLocalObjects;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.Org;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsInternal.ServiceOrgDomainURI;
import com.zoho.accounts.AccountsInternal.ServiceOrgMemberURI;
import com.zoho.resource.ResourceException;
import java.util.Iterator;
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.ParentAccountUtil;
import com.zoho.accounts.handler.ServiceOrgHandler;
import com.zoho.accounts.internal.util.CSUtil;
import java.util.Arrays;
import java.util.Collection;
import com.adventnet.iam.Service;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.PhotoUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.protobuf.Message;
import com.adventnet.iam.Address;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.resource.URI;
import java.util.concurrent.TimeUnit;
import com.adventnet.iam.AppService;
import com.adventnet.iam.ServiceOrgKYC;
import com.adventnet.iam.ServiceOrgKYCContact;
import com.zoho.accounts.AccountsConstants.AddressType;
import com.zoho.accounts.AccountsConstants.CRMDataPushType;
import com.zoho.accounts.AccountsConstants.OrgExposedTypes;
import com.zoho.accounts.AccountsInternal.ServiceOrgURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType;
import com.zoho.accounts.KYCDetails;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import java.util.Set;
import com.zoho.accounts.AccountsInternal.ServiceOrgInvitationURI;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.EmailValidator;
import com.adventnet.iam.AppServiceTempAccess;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.adventnet.iam.OrgDomain;
import java.util.HashSet;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.adventnet.iam.InvitationTemplate;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate;
import com.zoho.accounts.internal.UniqueIDGenerator;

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

	public boolean associateServiceOrgToUser(int orgType, long zsoid, String orgName, long zuid, JSONObject crmMarkData) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if(serviceOrg == null) {
			return false;
		}
		// Only an org whose account status is 3 can be associated with a user; any other status
		// throws SORG148.
		if(serviceOrg.getAccountStatus() != 3) {
			throw new IAMException(IAMException.IAMErrorCode.SORG148);
		}
		// The spam check runs before any write.
		Util.checkUserSpamStatus(zuid);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
		serviceOrgB.setOrgName(orgName).setCreatedBy(String.valueOf(zuid)).setIsEnabled(true);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType);
		suborg.setZuid(String.valueOf(zuid)).setAccountStatus(1);
		// The org row is written before its sub-service row. The org row uses the converted org
		// type, while the sub-service row is keyed by the original orgType and carries the zuid
		// with status 1.
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgURI(orgOrgType, zsoid), serviceOrgB.build());
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), suborg.build());
		
		// The CRM push is best effort. Both writes above are already done, so any failure is
		// logged and the method still returns true.
		try {
			AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
			String serviceName = sot.getServiceName();
			String serviceDomainValue = AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false"); 
			if("true".equals(serviceDomainValue)) {
				// crmMarkData is replaced by the returned object before its IP address is read.
				crmMarkData = checkAndSetIPInCRMMarkData(zsoid, crmMarkData);
				LOGGER.log(Level.FINE,"CRM push initiated for zsoid {0} zuid {1}", new Object[] {zsoid, zuid});
				//Push to CRM
				AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,null, serviceName, orgName,String.valueOf(zsoid), String.valueOf(zuid), crmMarkData,crmMarkData.optString("IP_Address"));
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while trying to set remote ip for zsoid {0}. Exception: {1}", new Object[]{zsoid, e});
		}
		
		return true;
	}

	private boolean changeServiceOrgStatus(int orgType, long zsoid, int status) throws IAMException{
		// -1 stands for no org, so the method returns false without any remote call.
		if (zsoid == -1) {
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		// Only sub-service rows of this orgType with status 1 or 0 match, so an org already closed
		// with status 2 is not found here and the call ends in SORG108 instead of being updated
		// again.
		Criteria subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE,orgType)
					.and(
						new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS,1)
						.or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS,0))
					);
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(orgOrgType, zsoid).getQueryString().setCriteria(subSercriteria).build());	
		
		if(serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setAccountStatus(status).build());
		return true;
	}
	
	public boolean disableServiceOrg(int orgType, long zsoid, boolean enable) throws IAMException{
		// true gives status 1 and false gives status 0, whatever the method name suggests.
		int status = enable ? 1 : 0;
		return changeServiceOrgStatus(orgType, zsoid, status);
	}
	
	public boolean closeServiceOrg(int orgType, long zsoid) throws IAMException {
		// Status 2 closes the org. result is false only for zsoid -1; any other failure throws
		// before emails are touched.
		boolean result = changeServiceOrgStatus(orgType, zsoid, 2);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// Email unlinking is on unless configured otherwise. It runs even when result is false,
		// and each failed delete is only logged, so the remaining emails are still tried.
		if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.unlink.serviceorgemail", "true"))) {
			List<UserEmail> emails = Util.serviceOrgAPI.getServiceOrgEmails(orgOrgType, zsoid);
			if (emails != null && emails.size() > 0) {
				for (UserEmail userEmail : emails) {
					try {
						if (!Util.USERAPI.deleteEmail(userEmail.getEmailId())) { // No I18N
							LOGGER.log(Level.WARNING, "No Such ServiceOrgEmail {0}, ZSOID {1}", new Object[] { userEmail, zsoid }); // No I18N
						}
					}
					catch(Exception e) {
						LOGGER.log(Level.WARNING, "Exception while deleting ServiceOrgEmail in ZSOID {0}, exception trace {1} ", new Object[] { zsoid, e }); // No I18N
					}
				}
			}
		}
		
		if(result) {
			// The invitation template is removed only when the folder under the "zsoid/" prefix
			// was deleted.
			if(AccountsSetup.getInstance().deleteDFolderPermanently(zsoid+"/")) {
				RestProtoUtil.DELETE(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType));
			}
			
			// Push ServiceOrgClose event to CRM
			pushServiceOrgCloseToCRM(orgType, zsoid);
		}
		
		return result;
	}
	
	/**
	 * This reads the org again after its status change. Every failure, including a missing org,
	 * ends in the warning log, so closing never fails because of the CRM push.
	 */
	private void pushServiceOrgCloseToCRM(int orgType, long zsoid) {
		try {
			ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
			AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
			String serviceName = sot.getServiceName();
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			if(serviceOrg.getIsPartnersOrg()) {
				// Partner orgs are not pushed to CRM.
			}else if (Util.isCRMPushEnabledForServiceOrgClose(serviceOrg.getZsoid(), serviceOrg, serviceName, false)) {
				
				// The service name may be replaced for the push. An invalid name skips the push.
				serviceName = com.zoho.accounts.internal.util.Util.getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), orgType, serviceName);
					if (IAMUtil.isValid(serviceName)) {
						//Push to CRM
						AuditProxy.getAuditAPI().sendCRMServiceCloseNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CLOSE_DATA_TO_CRM, serviceOrg.getZsoid(), serviceName, serviceOrg.getCreatedBy()+""); // NO I18N
				}
			}
		} catch(Exception ex) {
			LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while pushing ServiceOrg close to CRM", ex);
		}
	}
	
	
	@Override
	public boolean isServiceOrgExists(int orgType, long zsoid) throws IAMException {
		return (Util.serviceOrgAPI.getServiceOrg(orgType, zsoid) != null);
	}
	
	@Override
	public List<ServiceOrg> getAllServiceOrgs(int orgType, long zuid) throws IAMException {
		if (zuid == -1L) {
			return null;
		}
		OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, zuid);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, zuid);
		// zsoid -1 makes this a query across all orgs matching the member criteria.
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.GETS(uri);
		if (serviceOrgs == null) {
			return null;
		}
		List<ServiceOrg> serviceOrgList = new ArrayList<>(serviceOrgs.length);
		for (AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs) {
			serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg));
		}
		return serviceOrgList;
	}
	
	@Override
	public List<ServiceOrg> getServiceOrgs(int orgType, long zuid) throws IAMException {
		if (zuid == -1L) {
			return null;
		}
		OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, zuid);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// Unlike getAllServiceOrgs, only sub-services with account status 1 are returned.
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, zuid)
				.and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS, 1));
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.GETS(uri);
		if (serviceOrgs == null) {
			return null;
		}
		List<ServiceOrg> serviceOrgList = new ArrayList<>(serviceOrgs.length);
		for (AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs) {
			serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg));
		}
		return serviceOrgList;
	}

	public List<ServiceOrg> getServiceOrgs(int orgType, long zuid, int userRole) throws IAMException {
		if (zuid == -1L) {
			return null;
		}
		OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, zuid);
		// Validation runs before the role check, so an invalid usage is reported even when
		// userRole is -1.
		if(userRole == -1) {
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, zuid)
				.and(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_ROLE, userRole);
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.GETS(uri);
		if (serviceOrgs == null) {
			return null;
		}
		List<ServiceOrg> serviceOrgList = new ArrayList<>(serviceOrgs.length);
		for (AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs) {
			serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg));
		}
		return serviceOrgList;
	}
	
	public List<ServiceOrg> getMemberServiceOrgs(int orgType, long zuid, int memberStatus) throws IAMException {
		if (zuid == -1L) {
			return null;
		}
		// Status -1 means no IS_ACTIVE filter. The call is handed to getAllServiceOrgs before
		// validation because that method runs the same validation itself.
		if(memberStatus == -1) {
			return getAllServiceOrgs(orgType, zuid);
		}
		OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, zuid);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, zuid)
				.and(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.GETS(uri);
		if (serviceOrgs == null) {
			return null;
		}
		List<ServiceOrg> serviceOrgList = new ArrayList<>();
		for (AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs) {
			serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg));
		}
		// Further pages are fetched through uri.hasNext() and next(), so results beyond the first
		// batch are included. The list is therefore created without a size hint.
		while (uri.hasNext()) {
			serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.next(uri);
			for (AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs) {
				serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg));
			}
		}
		return serviceOrgList;
	}

	public VOMap<ServiceOrg> getServiceOrgs(int orgType, String[] domains) throws IAMException {
		if(domains == null || domains.length < 1)
		{
			return null;
		}
		// An empty or null array returns null, and more than 1000 domains throw U122.
		if(domains.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// The cast to Object[] passes each domain as a separate IN value.
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] sods = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.DOMAIN,Criteria.Comparator.IN, (Object[])domains)).build()); 
		if(sods == null || sods.length < 1)
		{
			return null;
		}
		
		Map<String,String> domainVsZsoid = new HashMap<String, String>(sods.length);
		List<String> zsoids = new ArrayList<>(sods.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod : sods)
		{
			// Several domains can map to one org, so the zsoids are deduplicated. A linear
			// contains is acceptable because the input is capped at 1000 domains.
			if(!zsoids.contains(sod.getZsoid()))
			{
				zsoids.add(sod.getZsoid());
			}
			// If the same domain appears in more than one row, the last row wins.
			domainVsZsoid.put(sod.getDomain(), sod.getZsoid());
		}
		
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORG.ZSOID,Criteria.Comparator.IN, zsoids);
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.GETS(uri);
		if(serviceOrgs == null || serviceOrgs.length < 1)
		{
			LOGGER.log(Level.WARNING, "Service Orgs not found for the list of ZSOIDs : {0}", domainVsZsoid);
			return null;
		}
		Map<String,AccountsInternalProto.ServiceOrgType.ServiceOrg> zsoidVsServiceOrg = new HashMap<String, AccountsInternalProto.ServiceOrgType.ServiceOrg>(serviceOrgs.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs)
		{
			zsoidVsServiceOrg.put(serviceOrg.getZsoid(), serviceOrg);
		}
		
		VOMap<ServiceOrg> voMap = new VOMap<>();
		for(String domain : domains)
		{
			// The caller's domain is lowercased for the lookup, but the result is keyed by the
			// caller's spelling. For example, "Example.COM" finds the row stored as "example.com"
			// and is returned under "Example.COM".
			String zsoid = domainVsZsoid.get(domain.toLowerCase());
			if(zsoid != null)
			{
				AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = zsoidVsServiceOrg.get(zsoid);
				if(serviceOrg != null)
				{
					voMap.put(domain, ProtoToZliteUtil.toServiceOrg(serviceOrg));
				}
			}
		}
		// Domains with no mapping or no org are left out of the map; no entry is ever null.
		return voMap;
	}
	
	@Override
	public List<ServiceOrg> getServiceOrgs(int orgType, Long[] zsoids) throws IAMException {
		if(zsoids == null || zsoids.length < 1)
		{
			return null;
		}
		// The 1000 limit is enforced only here; _getServiceOrgs accepts any size.
		if(zsoids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		return _getServiceOrgs(orgType, zsoids);
	}
	
	public List<ServiceOrg> _getServiceOrgs(int orgType, Long[] zsoids) throws IAMException {
		if(zsoids == null || zsoids.length < 1)
		{
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORG.ZSOID, Criteria.Comparator.IN, (Object[]) zsoids);
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.GETS(uri);
		if(serviceOrgs == null) {
			return null;
		}
		
		List<ServiceOrg> sorgList = new ArrayList<>(serviceOrgs.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg sorg :  serviceOrgs) {
			sorgList.add(ProtoToZliteUtil.toServiceOrg(sorg));
		}
		return sorgList;
	}
	
	@Override
	public ServiceOrg getServiceOrg(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1L) {
			return null;
		}
		OrgModelPortalUtil.isValidServiceOrgAPIUsage(orgType, zsoid);
		// A null detail means the orgType cannot be converted, so SORG101 is thrown. The detail
		// also supplies the parent org type used in the URI.
		AccountsInternalConst.OrgTypeDetail det = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
		if(det == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(det.getParentOrgType(), zsoid, orgType, null);
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
		// A missing org for a service with external user support throws SORG149. Otherwise null is
		// passed on to the converter.
		if(serviceOrg == null && det.isExternalUserSupportAdded()) {
			LOGGER.log(Level.WARNING, "Service has External User Support. ZSOID : {0}, OrgType : {1}", new Object[] { zsoid, det.getParentOrgType() });
			throw new IAMException(IAMException.IAMErrorCode.SORG149);
		}
		return ProtoToZliteUtil.toServiceOrg(serviceOrg);
	}
	
	
	/**
	 * Returns null when no domain record exists; otherwise the lookup continues by the mapped
	 * zsoid.
	 */
	public ServiceOrg getServiceOrg(int orgType, String domain) throws IAMException {
		ServiceOrgDomain sod = Util.serviceOrgAPI.getDomain(orgType, domain);
		if (sod == null) {
			return null;
		}
		return Util.serviceOrgAPI.getServiceOrg(orgType, sod.getZSOID());
	}
	@Override
	public ServiceOrg getDefaultServiceOrg(int orgType, long zuid, int environment) throws IAMException {
		//returns null, instead of throwing invalid user, for invalid zuid
		if(zuid == -1) {
			return null;
		}
		// The ZAID is resolved from the ZUID first, because every user service URI needs both.
		String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
		String appID = ServiceOrgUtil.getServiceAppID(orgType);
		String zsoid = null;
		
		// Production reads the default org from UserServiceDetails only when
		// "default.servicedetails.migrated" is exactly "true" (the default is "false"). Every
		// other case reads a preference keyed by Util.getDefaultOrgKey(environment).
		if((environment == AccountsConstants.Environment.PRODUCTION.getasInt()) && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))){
			
			AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid,String.valueOf(zuid),appID));
			if((usd != null) && (usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount()))) {
				zsoid = usd.getDefaultAppAccount();
			}
		}
		else {
			String key = Util.getDefaultOrgKey(environment);
			AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid,String.valueOf(zuid),appID,key));
			if(pref!= null && Util.isValid(pref.getPreferenceValue())){
				zsoid = pref.getPreferenceValue();
			}
		}
		
		// Returns null when neither source holds a valid zsoid. The org itself is loaded through
		// Util.serviceOrgAPI, not through this instance.
		return zsoid != null ? Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid)) : null;
	}
	
	@Override
	public ServiceOrg getDefaultServiceOrg(int orgType, long zuid) throws IAMException {
		return  Util.serviceOrgAPI.getDefaultServiceOrg(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}

	public ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException {
		if(zaid == -1) {
			return null; //returns null, instead of throwing invalid user, for invalid zaid
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID, Long.valueOf(zaid));
		// No zsoid is given (-1L). The org is found by the ZAID criteria alone.
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
		return ProtoToZliteUtil.toServiceOrg(serviceOrg);
	}
	
	public VOMap<List<Long>> getZSOIDs(int orgType, Long[] zuids) throws IAMException {
		if(zuids==null || zuids.length < 1) {
			return null;
		}
		// Bulk reads allow up to 1000 zuids. Bulk updates allow at most 500.
		if(zuids.length>1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) zuids);
		// Members are selected by the ZUID IN criteria on a URI that carries no real zsoid.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[].class.cast(RestProtoUtil.GETS(AccountsInternal.getServiceOrgMemberURI(orgOrgType,"_@DOUBLE_SLASH@",orgType).getQueryString().setCriteria(criteria).build()));
		if(members==null) {return null;}
		// The map is keyed by zuid as a string. A user in several orgs collects each zsoid in
		// response order. zuids with no membership are absent rather than mapped to an empty list.
		VOMap<List<Long>> voMap = new VOMap<>();
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : members) {
			String zuid = member.getZuid();
			List<Long> zsoids = voMap.get(zuid);
			if(zsoids==null) {
				zsoids = new ArrayList<Long>();
				voMap.put(zuid, zsoids);
			}
			zsoids.add(IAMUtil.getLong(member.getParent().getZsoid()));
		}
		return voMap;
	}
	
	public boolean addMember(int orgType, long zsoid, long zuid, int userRole) throws IAMException {
		return addMember(orgType,zsoid,zuid,userRole,true);
	}

	public boolean addMember(int orgType, long zsoid, long zuid, int userRole,boolean addToUser) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		// The spam status check runs after the org checks and before anything is written.
		Util.checkUserSpamStatus(zuid);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
		memberB.setZuid(String.valueOf(zuid)).setUserRole(userRole);
// canAddMember decides between a direct POST and checkAndAddMember. Both branches report success
// through the boolean they return.
if(canAddMember(serviceOrg)) {
		// addToUser is sent as the add_member_to_user attribute.
		RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType).addAttribute("add_member_to_user", addToUser), memberB.build());
		return true;
} else {
	return checkAndAddMember(orgType, serviceOrg, new ServiceOrgMember(zuid, userRole), addToUser);
}
	}
	@Override
	public boolean addMember(int orgType, long zsoid,ServiceOrgMember member) throws IAMException{

		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		if(member==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG103);
		}
		Util.checkUserSpamStatus(member.getZUID());
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
			memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
             // -1 means unset, so that field is left out of the proto instead of being sent as -1.
             if(member.getUserRole()!=-1){
			    memberB.setUserRole(member.getUserRole());
			}
            if(member.getUserType()!=-1){
				memberB.setUserType(member.getUserType());
			}
            // When the thread-local IGNORE_CONVERT_CHECK equals "true", canAddMember is skipped
            // and the member is always posted directly.
            boolean ignoreCheck = Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("IGNORE_CONVERT_CHECK"));
            if(ignoreCheck || canAddMember(serviceOrg)) {
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType), memberB.build());
		return true;
            } else {
            return checkAndAddMember(orgType, serviceOrg, member, true); }
	}
	@Override
	public boolean addMembers(int orgType, long zsoid, List<ServiceOrgMember> members) throws IAMException {
		return addMembers(orgType,zsoid,members,true);
	}
	public boolean addMembers(int orgType, long zsoid, List<ServiceOrgMember> members,boolean addToUser) throws IAMException {
		// A null or empty list returns false before the org is looked up, so a missing org raises
		// no error here.
		if(members==null || members.isEmpty()){
			return false;
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
	if(!members.isEmpty()){
		if(canAddMember(serviceOrg) ) {
			List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList=convertToMemberProto(members);
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType).addAttribute("add_member_to_user", addToUser),newMembersList.toArray(new AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[newMembersList.size()]));
			return true;
		} else {
			return checkAndAddMembers(orgType, serviceOrg, members, addToUser);
		}
	}
	return false;
	}
	
	
	public boolean updateMemberRole(int orgType, long zsoid, long zuid, int userRole) throws IAMException {
		// A single zuid goes through the bulk path, so it gets the same enabled check and spam
		// filter.
		return updateMembersRole(orgType, zsoid, new Long[] {zuid}, userRole);
	}
	
	@Override
	public boolean updateMembersRole(int orgType, long zsoid, Long[] zuids, int userRole) throws IAMException {
		if(zuids.length > 500) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		// Only zuids that pass the spam filter are put in the IN criteria. The role is written to
		// those alone.
		ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType);
		uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])filteredZuids.toArray()));
		RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserRole(userRole).build());
		return true;
	}
	
	@Override
	public boolean updateMemberStatus(int orgType, long zsoid, long zuid, boolean active) throws IAMException {
		// true maps to status 1 and false to status 0.
		return updateMemberStatus(orgType, zsoid, zuid, active ? 1 : 0);
	}
	public boolean updateMemberStatus(int orgType, long zsoid, long zuid, int status) throws IAMException {
		if(status == 3  && !Util.isMemberRetentionAllowed(orgType)) { // status 3 only where member retention is allowed
			return false;
		}
		if(status == 2) { // status 2 can't be set through this method
			return false;
		}
		// Unlike role and type updates, status updates do not check isEnabled. Members of a
		// disabled org can still change status.
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(status == 1){   // check for spam status only during reactivation
			Util.getSpamFilteredZuids(new Long[]{zuid});
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType,zuid);
		RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
		return true;
	}
	
	@Override
	public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, boolean active) throws IAMException {
		return updateMembersStatus(orgType, zsoid, zuids, active ? 1 : 0);
	}
	public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, int status) throws IAMException {
        if(zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        // Rejected statuses return false before the org is looked up, so they never raise SORG108.
        if(status == 3  && !Util.isMemberRetentionAllowed(orgType)){  // status 3 only where member retention is allowed
            return false;
        }
        if(status == 2) {  // status 2 can't be set through this method
            return false;
        }
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg==null){
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType);
		if(status == 1){  // only members that pass the spam filter are reactivated
			ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
			uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])filteredZuids.toArray()));
		}
		else {
			// Statuses other than 1 apply to every given zuid without spam filtering.
			uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids));
		}
		RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
		return true;
	}
	@Override
	public boolean updateMemberType(int orgType, long zsoid, long zuid, int type) throws IAMException {
		return updateMembersType(orgType, zsoid, new Long[] {zuid}, type);
	}
	
	public boolean updateMembersType(int orgType, long zsoid, Long[] zuids, int type) throws IAMException {
		if(zuids.length > 500) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType);
		uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])filteredZuids.toArray()));
		RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserType(type).build());
		return true;
	}
	
	/**
	 * Only the existence of the org is checked. The result of the DELETE is returned as is.
	 */
	public boolean deleteMember(int orgType, long zsoid, long zuid) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType,zuid));
	}
	
	@Override
	public boolean deleteMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {
		// A null or empty array returns false without looking up the org. No size cap applies
		// here.
		if(zuids == null || zuids.length < 1) {
			return false;
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		if(serviceOrg==null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids)).build());
	}
	
	@Override
	public boolean isMember(int orgType, long zsoid, long zuid) throws IAMException {
		// Goes through Util.serviceOrgAPI. A zsoid or zuid of -1 yields null there, so the result
		// is false.
		return Util.serviceOrgAPI.getMember(orgType, zsoid, zuid) != null;
	}
	
	@Override
	public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException {
		// -1 for either id returns null before any validation or request.
		if(zsoid ==-1 || zuid == -1) {
			return null;
		}
		OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, zuid);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return ProtoToZliteUtil.toServiceOrgMember((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) RestProtoUtil.GET(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType,zuid)));
	}
	
	@Override
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {
		return getMembers(orgType, String.valueOf(zsoid), zuids);
	}
   
	public List<ServiceOrgMember> getMembers(int orgType, String zsoid, Long[] zuids) throws IAMException {
		// An empty array returns null, not an empty list.
		if(zuids.length < 1) {
			return null;
		}
		if(zuids.length>1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType);
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids);
		// The IGNORE_DEFAULT_CRITERIA header set to "true" asks the server to skip its default
		// criteria, so only the ZUID criteria filters the result.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[].class.cast(RestProtoUtil.GETS(uri.getQueryString().setCriteria(criteria).build().addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA,"true")));
		if(members==null) {return null;}
		// The list keeps the order of the response. It holds one entry per returned member, which
		// may be fewer than the zuids asked for.
		List<ServiceOrgMember> memberList = new ArrayList<ServiceOrgMember>(members.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : members) {
			memberList.add(ProtoToZliteUtil.toServiceOrgMember(member));
		}
		return memberList;
	}
	
	@Override
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int start, int limit) throws IAMException {
		return getMembers(orgType, String.valueOf(zsoid), -1, -1, start, limit);
	}
	
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int userRole, int start, int limit)throws IAMException {
		return getMembers(orgType, String.valueOf(zsoid), -1, userRole, start, limit);
	}

    public List<ServiceOrgMember> getMembers (int orgType, String orgIdentifier, int memberStatus, int userRole, int start, int limit) throws IAMException 
    {
        // A blank identifier or "-1" means "no org", so null is returned without any request being
        // made.
        if(!(IAMUtil.isValid(orgIdentifier)) || "-1".equalsIgnoreCase(orgIdentifier))
        {
            return null;
        }

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,orgIdentifier,orgType);
        ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
        Criteria criteria = null;
        if(userRole != -1 )
        {
            criteria = new Criteria(RESOURCE.SERVICEORGMEMBER.USER_ROLE,userRole);
        }
        
        Criteria sorgcriteria = null;
        // Only -3, -2, 0, 1 and 2 are handled. Any other value, such as -1, adds neither a filter
        // nor the header, so the server's default criteria stay in force.
        switch (memberStatus)
        {
            case -3:
                sorgcriteria = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,1);
                sorgcriteria = sorgcriteria.and(new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,0));
                sorgcriteria.and(new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,3));
                break;
            case -2:
                // Status -2 adds no IS_ACTIVE filter and instead sends a header asking the server
                // to skip its default criteria, so members are not narrowed by status.
                uri.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true"); 
                break;
            case 0:
            case 1:
            case 2:
                sorgcriteria = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,memberStatus);
                break;  
        }
        // Role and status filters are ANDed when both exist, and either is used alone otherwise.
        // With neither, no criteria are set on the query.
        if(criteria == null && sorgcriteria != null)
        {
            criteria = sorgcriteria;
        }
        else if(criteria != null && sorgcriteria != null)
        {
            criteria = criteria.and(sorgcriteria);
        }
        if(criteria != null)
        {
           qs.setCriteria(criteria); 
        }
        // Paging values go to the query unchanged, with no bounds check here.
        qs.setLimit(start, limit);
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.GETS(uri);
        
        // A null response is passed on as null, not as an empty list, so callers must handle both
        // null and an empty result.
        if (members == null)
        {
            return null;
        }
        
        List<ServiceOrgMember> serviceOrgList = new ArrayList<>(members.length);
        
        for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : members)
        {
            serviceOrgList.add(ProtoToZliteUtil.toServiceOrgMember(member));
        }
        
        return serviceOrgList;
        
    }


    @Override
    public Iterator<ServiceOrgMember> getMembersIterator(int orgType, long zsoid) throws IAMException
    {
        throw new UnsupportedOperationException("VOIterator is not Supported here."); // No I18N
    }

    public Iterator<ServiceOrgMember> getMembersIterator(int orgType, long zsoid, int userRole) throws IAMException
    {
        throw new UnsupportedOperationException("VOIterator is not Supported here."); // No I18N
    }

    public Iterator<ServiceOrgMember> getMembersIterator(int orgType, String orgIdentifier, int memberStatus, int userRole) throws IAMException
    {
        throw new UnsupportedOperationException("VOIterator is not Supported here."); // No I18N
    }

    @Override
    public long getMemberCount(int orgType, long zsoid) throws IAMException
    {
        // -1 is returned as a marker without a request, so it can be told apart from an org with
        // zero members.
        if(zsoid == -1)
        {
            return -1;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.COUNT(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType));
    }


    @Override
    public long getMemberCount(int orgType, String orgIdentifier, int status) throws IAMException 
    {
        if(!(IAMUtil.isValid(orgIdentifier)) || "-1".equals(orgIdentifier))
        {
            return -1;
        }

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgMemberURI sorgMem = AccountsInternal.getServiceOrgMemberURI(orgOrgType,orgIdentifier,orgType);
        ServiceOrgMemberURI.ServiceOrgMemberURIQueryString queryString = sorgMem.getQueryString();
        Criteria criteria = null;
        // Uses the same status codes as getMembers, but there is no role filter. Unhandled codes
        // leave the default criteria in place.
        switch (status){
            case -3:
                criteria = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,1);
                criteria = criteria.and(new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,0));
                criteria.and(new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,3));
                break;
            case -2:
                sorgMem.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true"); 
                break;
            case 0:
            case 1:
            case 2:
                criteria = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,status);
                break;
        }
        if(criteria != null)
        {
            queryString.setCriteria(criteria);
        }
        return RestProtoUtil.COUNT(sorgMem);
    }

    public boolean isDomainExists(int orgType, String domain) throws IAMException
    {
        // A domain exists when the lookup through the shared service-org API returns a non-null
        // result.
        return Util.serviceOrgAPI.getDomain(orgType, domain)!=null;
    }

    public boolean addDomain(int orgType, long zsoid, ServiceOrgDomain serviceOrgDomain) throws IAMException
    {
        // The name is validated before the org is looked up, so a malformed domain fails with
        // SORG104 without any remote call. After that, a missing org gives SORG108 and a disabled
        // org gives SORG111.
        if(!IAMUtil.isValidPortalName(serviceOrgDomain.getDomain()))
        {
            throw new IAMException(IAMErrorCode.SORG104);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled())
        {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
        // The org id is sent in its string form, and every other field is copied from the caller's
        // domain object.
        domainB.setZsoid(String.valueOf(zsoid)).setDomain(serviceOrgDomain.getDomain()).setIsPrimary(serviceOrgDomain.isPrimary()).setEnvironment(serviceOrgDomain.getEnvironment()).setDomainType(serviceOrgDomain.getDomainType());
        RestProtoUtil.POST(AccountsInternal.getServiceOrgDomainURI(orgOrgType), domainB.build());
        return true;
    }

    public boolean updateDomain(int orgType, long zsoid, String oldDomain, String newDomain) throws IAMException 
    {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled())
        {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        // Unlike addDomain, the org checks run before name validation here, so a missing or
        // disabled org is reported even when the names are bad.
        if(!IAMUtil.isValid(oldDomain) || !IAMUtil.isValidPortalName(newDomain))
        {
            throw new IAMException(IAMErrorCode.SORG104);
        }
        AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setDomain(newDomain).build();
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The PUT targets the old domain and is filtered by zsoid, so it cannot match the same
        // domain under a different org. Only the domain field is sent.
        RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, oldDomain).getQueryString().setCriteria(new Criteria(RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build(), sod);
        return true;
    }

    public boolean updateDomainInfo(int orgType, long zsoid, String domain, boolean primary) throws IAMException
    {
        try
        {
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
            if(serviceOrg == null)
            {
                throw new IAMException(IAMErrorCode.SORG108);
            }
            if(!serviceOrg.isEnabled())
            {
                throw new IAMException(IAMErrorCode.SORG111);
            }
            AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
            domainB.setIsPrimary(primary);
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType,domain).getQueryString().setCriteria(new Criteria(RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build(), domainB.build());
            return true;
        } 
        catch(IAMException e)
        {
            // Only resource error A102 is turned into false. Every other IAMException is rethrown,
            // including the SORG108 and SORG111 raised inside this try.
            if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(e.getErrorCodeObj().getErrorCode()))
            {
                return false;
            }
            throw e;
        }
    }

    public boolean deleteDomain(int orgType, long zsoid, String domain) throws IAMException
    {
        // Only existence is checked here, so a disabled org can still have its domains deleted.
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.DELETE( AccountsInternal.getServiceOrgDomainURI(orgOrgType,domain).getQueryString().setCriteria(new Criteria(RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build());
    }

    @Override
    public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException
    {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return ProtoToZliteUtil.toServiceOrgDomain((AccountsInternalProto.ServiceOrgType.ServiceOrgDomain)RestProtoUtil.GET(AccountsInternal.getServiceOrgDomainURI(orgOrgType,domain)));
    }

    public List<ServiceOrgDomain> getAllDomains(int orgType, long zsoid) throws IAMException
    {
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(sorg == null)
        {
            return null;
        }
        List<ServiceOrgDomain> result = Util.serviceOrgAPI.getDomains(orgType, zsoid); 
        // A non-production org that is linked to a production org also gets the production org's
        // domains for this org's environment. These are appended to its own list, which is
        // modified in place, or returned alone when its own lookup gave null.
        if(sorg.getEnvironment()!=AccountsConstants.Environment.PRODUCTION.getasInt() && sorg.getProductionZid()!=-1)
        {
            List<ServiceOrgDomain> prodDomains = Util.serviceOrgAPI.getDomains(orgType, sorg.getProductionZid(),sorg.getEnvironment());
            if(prodDomains!=null && !prodDomains.isEmpty())
            {
                if(result==null)
                {
                    result = prodDomains;
                }
                else
                {
                    result.addAll(prodDomains);
                }
            }
        }
        return result;
    }

    @Override
    public List<ServiceOrgDomain> getDomains(int orgType, long zsoid, int environment) throws IAMException
    {
        if(zsoid == -1)
        {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria crit = new Criteria(RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid);
        // -1 means any environment, so only the zsoid filter applies.
        if(environment != -1)
        {
            crit = crit.and(new Criteria(RESOURCE.SERVICEORGDOMAIN.ENVIRONMENT,environment));    
        }
        ServiceOrgDomainURI uri = AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(crit).build();
        AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) RestProtoUtil.GETS(uri);
        if (domains == null)
        {
            return null;
        }

        List<ServiceOrgDomain> domainList = new ArrayList<>(domains.length);
        for (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain : domains)
        {
            domainList.add(ProtoToZliteUtil.toServiceOrgDomain(domain));                
        }
        return domainList;
    }

    @Override
    public List<ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException {
        // Passing -1 as the environment returns domains from all environments.
        return Util.serviceOrgAPI.getDomains(orgType, zsoid, -1);
    }

    public boolean updateServiceOrgProperty(int orgType, long zsoid, String name, String value) throws IAMException
    {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled())
        {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The property name goes both into the URI and into the body.
        RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType,zsoid,name), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties.newBuilder().setPropName(name).setPropValue(value).build());
        return true;
    }

    public boolean deleteServiceOrgProperty(int orgType, long zsoid, String name) throws IAMException
    {
        // Only existence is checked here, so a disabled org can still have properties deleted.
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType,zsoid,name));
    }

    public VO getServiceOrgProperties(int orgType, long zsoid) throws IAMException
    {
        if(zsoid == -1)
        {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] props = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType,zsoid));
        if(props == null)
        {
            return null;
        }
        // If property names repeat, the later value replaces the earlier one in the map.
        Map<String, Object> map = new HashMap<>(props.length);
        for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties prop : props)
        {
            map.put(prop.getPropName(), prop.getPropValue());
        }
        return new VO(map);
    }

    public boolean addServiceOrgZAID(int orgType, long zsoid, long zaid) throws IAMException
    {
        // A -1 service org returns false, while a missing org throws O101 and an org whose status
        // is not 1 throws O123. The org is checked before the service org, and a missing or
        // disabled service org returns false instead of throwing.
        if(zsoid == -1)
        {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Org org = Util.ORGAPI.getOrg(zaid);
        if(org == null)
        {
            throw new IAMException(IAMErrorCode.O101);
        }
        if(org.getOrgStatus() != 1)
        {
            throw new IAMException(IAMErrorCode.O123);
        }
        ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(so==null || !so.isEnabled())
        {
            return false;
        }
        RestProtoUtil.POST(AccountsInternal.getServiceOrgZAIDURI(orgOrgType, zsoid), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(String.valueOf(zaid)).build());
        return true;
    }

    public boolean deleteServiceOrgZAID(int orgType, long zsoid, long zaid) throws IAMException
    {
        // A -1 for either id returns false without making a request.
        if(zsoid == -1 || zaid == -1)
        {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(orgOrgType, zsoid, zaid));
    }

    public List<Long> getServiceOrgZAIDs(int orgType, long zsoid) throws IAMException
    {
        if(zsoid == -1)
        {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return ServiceOrgUtil.getServiceOrgZAIDs(orgType, orgOrgType, zsoid);
    }

    /**
     * Makes one remote user lookup per member. Closed or spam users are only logged and are still
     * added to the result. A role or type of -1 is left unset on the builder.
     */
    private List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> convertToMemberProto(List<ServiceOrgMember> members) throws IAMException
    {
        List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = new ArrayList<>(members.size());
        for (ServiceOrgMember member : members)
        {
            String zaid = RestProtoUtil.getZAIDFromZUID(member.getZUID());
            AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, member.getZUID()));
            // status 2 is closed, 5 is spam
            if(user == null || (user.getUserStatus() == 2 || user.getUserStatus() == 5))
            {
                // When the user lookup returns null, the member's own ZUID and a status of -1 are
                // logged.
                LOGGER.log(Level.INFO,"User with zuid - {0} is marked closed/spam with status- {1}",new Object[]{user == null ? String.valueOf(member.getZUID()) : user.getZuid(), user == null ? -1 : user.getUserStatus()});
            }
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
            memberB.setZuid(String.valueOf(member.getZUID()));
            if(member.getUserRole() != -1)
            {
                memberB.setUserRole(member.getUserRole());
            }
            if(member.getUserType() != -1)
            {
                memberB.setUserType(member.getUserType());
            }
            newMembersList.add(memberB.build());
        }
        return newMembersList;
    }

	@Override
	public List<Long> checkOrgMigrationConflictUsers(int orgType, long zsoid, long groupOwner) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}

		long ownerZUID = groupOwner != -1 ? groupOwner : serviceOrg.getCreatedBy();
		User user = Util.USERAPI.getUser(ownerZUID);
		// A missing owner, or an org user who is not an admin, is rejected. The exception is a
		// closed central org that supports this service.
		if (user == null || user.isOrgUser() && !user.isOrgAdmin()) {
			boolean allowToMigrate = false;
			if (user != null) {
				OrgPolicy op = Util.ORGAPI.getOrgPolicy(user.getZOID());
				if (op.isClosedCentralOrg() && CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), user.getZUID(), AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName())) {
					allowToMigrate = true;
				}
			}
			if (!allowToMigrate) {
				throw new IAMException(IAMException.IAMErrorCode.SORG110);
			}
		}
		
		List<Long> conflictUsers = new ArrayList<>();

		Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
		if (membersIterator != null) {
			List<Long> memberZuids = new ArrayList<>();
			// user is non-null here, since a null owner always throws above.
			long ownerZoid = user.getZOID();
			while (membersIterator.hasNext()) {
				ServiceOrgMember member = membersIterator.next();
				// The owner, user type 5 and external users never count as conflicts.
				if ((member.getZUID() != ownerZUID && member.getUserType() != 5) && (member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt())) {
					memberZuids.add(member.getZUID());
				}
			}
			if (!memberZuids.isEmpty()) {
				// Ids are fetched in batches of at most threshold minus one per getUsers call.
				List<List<Long>> splitedZuids = Util.splitValues(memberZuids, Util.getUsersThreshold() - 1);
				for (List<Long> zuids : splitedZuids) {
					List<User> users = Util.USERAPI.getUsers(zuids.toArray(new Long[zuids.size()]));
					if (users != null) {
						for (User mUser : users) {
							// A conflict is a member already in an org other than the owner's.
							// ZOID -1 means the user has no org.
							if (mUser.getZOID() != -1 && mUser.getZOID() != ownerZoid) {
								conflictUsers.add(mUser.getZUID());
							}
						}
					}
				}
			}
		}

		// Returns null, not an empty list, when there are no conflicts.
		return !conflictUsers.isEmpty() ? conflictUsers : null;
	}

	public boolean createOrgFromZSOIDUsers(int orgType, long zsoid, long groupOwner, boolean excludeConflictUsers, Long[] excludeZuids) throws IAMException {
		// Nothing is mapped unless no conflict remains. excludeConflictUsers is passed as
		// skipConflictUsers.
		return migrateToOrgInternal(orgType, zsoid, groupOwner, -1, -1, null, excludeConflictUsers, null, false, excludeZuids, false);
	}

	@Override
	public boolean migrateToOrg(int orgType, long zsoid, long groupOwner) throws IAMException {
		return migrateToOrg(orgType, zsoid, groupOwner, -1, null);
	}


	@Override
	public boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, String newUserRole) throws IAMException {
		// The parent type is the app account's service type, or -1 when there is no parent.
		AccountsProto.Account.AppAccount app =parentZaaid != -1? Util.appAccountAPI.getAppAccountInternal(parentZaaid) : null;
		 int type = app != null ? app.getServiceType() : -1;
		 return migrateToOrg(orgType, zsoid, groupOwner,parentZaaid,type,newUserRole);
		
	}
	
	public boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentOrgType, String newUserRole) throws IAMException {
        return migrateToOrg(orgType, zsoid, groupOwner, parentZaaid, parentOrgType, newUserRole, false);
    }
	
	private boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentOrgType, String newUserRole, boolean isDirectoryAccount) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		AppAccount parentAA = null;
		
		if (parentZaaid != -1) {
			parentAA = Util.appAccountVOAPI.getAppAccount(parentOrgType, parentZaaid);
			// For DEFAULT, the account is looked up without a type. The type actually found
			// replaces parentOrgType for every later call.
			if(parentAA==null && parentOrgType==AccountsConstants.OrgType.DEFAULT.getType()) {
				parentAA=CSUtil.getAppAccountSkippedType(parentZaaid);
				if(parentAA!=null) {
					parentOrgType=parentAA.getOrgType();
				}
			}
			// Only a parent account with status 1 is accepted.
			if (parentAA == null || (parentAA.getAccountStatus() != 1)) {
				throw new IAMException(IAMException.IAMErrorCode.SORG117);
			}
		}

		// parentAA is non-null here whenever parentZaaid != -1, since the lookup throws otherwise.
		boolean skipConflictUsers = parentZaaid != -1 ? ParentAccountUtil.canSkipConflictUsers(parentAA.getZaid(), parentAA.getZaaid()) : false;
		return migrateToOrgInternal(orgType, zsoid, groupOwner, parentZaaid, parentOrgType, newUserRole, skipConflictUsers, parentAA, true, null, isDirectoryAccount);
	}

	/**
	 * Migrates ZSOID users into converted org or parent appaccount
	 * @param orgType - Type of the service org
	 * @param zsoid - Id of the service org
	 * @param groupOwner - Owner of the migrated users; the creator of the service org is used if -1
	 * @param parentZaaid - Parent account to migrate into; -1 migrates to org
	 * @param parentZaaidType - Type of parent org(SOID)/appaccount(ZAAID)
	 * @param newUserRole - Role of users newly added to the parent account
	 * @param skipConflictUsers - Skip conflict users while migrate to parent account
	 * @param parentAA - Parent account, or null
	 * @param mapOrgDetails - Store parent AppAccount(ZAAID)/Converted org(SOID) details
	 * @param excludeUserList - List of users which should not migrate to new SO
	 * @param isDirectoryAccount - Store the parent account as directory account
	 * @return true if migrated, false not.
	 * @throws IAMException
	 */
	private boolean migrateToOrgInternal(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentZaaidType, String newUserRole, boolean skipConflictUsers, AppAccount parentAA, boolean mapOrgDetails, Long[] excludeUserList, boolean isDirectoryAccount) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}

		boolean isMigrateToOrg = parentZaaid == -1; // If parent zaaid is -1, use only for create new org assuming migrateToOrg is called
		if (isMigrateToOrg && !Util.isMigrateToOrgSupported(orgType)) {
			throw new IAMException(IAMException.IAMErrorCode.SORG124);
		}
		
		// Directory-account migrations check the directory association instead of the parent
		// association.
		long associatedParentID = serviceOrg.getParentZaaid();
		if(isDirectoryAccount)
			associatedParentID = serviceOrg.getDirectoryZaaid();

		// SORG116 means the org is already migrated and is being migrated again. SORG120 means a
		// parent (or directory) account is already associated and another parent is given.
		if ((serviceOrg.isMigratedToOrg() && (parentZaaid == -1)) || (associatedParentID != -1 && parentZaaid != -1)) {
			throw new IAMException(parentZaaid != -1 ? IAMException.IAMErrorCode.SORG120 : IAMException.IAMErrorCode.SORG116);
		}

		boolean conflictUserPresent = false;
		List<Long> skippedUserList = new ArrayList<>();
		List<Long> conflictUsers = Util.serviceOrgAPI.checkOrgMigrationConflictUsers(orgType, zsoid, groupOwner);
		if (conflictUsers != null && conflictUsers.size() > 0) {
			skippedUserList.addAll(conflictUsers);
			List<Long> excludeUsersInConflictList = new ArrayList<>();
			if (excludeUserList != null && excludeUserList.length > 0) {
				for (Long euZuid : excludeUserList) {
					if (conflictUsers.contains(euZuid) && !excludeUsersInConflictList.contains(euZuid)) {
						excludeUsersInConflictList.add(euZuid);
					} else {
						skippedUserList.add(euZuid);
					}
				}
			}
			// A conflict remains unless every conflict user was explicitly excluded. For example,
			// conflicts [A, B] with excludes [A] gives 1 != 2, so a conflict is present. The
			// contains check stops duplicate excludes from inflating the count.
			if (excludeUsersInConflictList.size() != conflictUsers.size()) {
				conflictUserPresent = true;
			}
		} else if (excludeUserList != null && excludeUserList.length > 0) {
			skippedUserList.addAll(Arrays.asList(excludeUserList));
		}
		
		if (conflictUserPresent && !skipConflictUsers) {// true means organization cannot be created 
			String message = new StringBuilder("Conflicting user data - ").append(conflictUsers.toString()).toString();
			throw new IAMException(IAMException.IAMErrorCode.SORG109, message);
		}
		// With no remaining conflict the mapping is always written, even when the caller passed
		// false.
		if (!conflictUserPresent) {
			mapOrgDetails = true;
		}
		// A service org with no members returns false. This happens after all checks but before
		// any org, app account or mapping is created.
		if(Util.serviceOrgAPI.getMemberCount(orgType, zsoid)>0) {
		
		
		long ownerZUID = groupOwner != -1 ? groupOwner : serviceOrg.getCreatedBy();
		User ownerUser = Util.USERAPI.getUser(ownerZUID);

		long zoid = ownerUser.getZOID();
		if (serviceOrg.isMigratedToOrg() && (parentZaaid != -1)) {
			long zaid = Util.serviceOrgAPI.getZAID(orgType, zsoid);
			if (zaid != zoid) {// Owner's org must be the org the service org is mapped to
				throw new IAMException(IAMException.IAMErrorCode.SORG118);
			}
		}

		// The parent account must belong to the owner's org, and an owner with no org is rejected.
		if (parentAA != null && ((IAMUtil.getLong(parentAA.getZaid()) != zoid) || zoid == -1)) {
			throw new IAMException(IAMException.IAMErrorCode.SORG118);
		}

		boolean cloneAsAppAccount = isMigrateToOrg;
		// An owner without an org gets a new org named after the service org. zoid switches to it
		// for all later adds and policy updates.
		if (!ownerUser.isOrgUser()) {
			zoid = Util.ORGAPI.addOrg(serviceOrg.getOrgName(), serviceOrg.getOrgName(), ownerZUID);
		}

		// The new app account reuses the ZSOID as its ZAAID.
		String zaaid = String.valueOf(serviceOrg.getZSOID());

		if (cloneAsAppAccount) {
			try {
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				String appName = AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName();
				String screenName = "mig" + System.currentTimeMillis();

				AccountsProto.Account.AppAccount.AppAccountService appservice = AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
						.setSubServiceType(orgType)
						.setAppName(appName)
						.setDescription(serviceOrg.getDescription())
						.setAccountStatus(serviceOrg.isEnabled() ? 1 : 0)
						.setZuid(String.valueOf(ownerZUID))
						.setIsExposed(serviceOrg.isExposed())
						.setEnvironment(serviceOrg.getEnvironment())
						.build();
				
				// A missing app account is created together with its service. An existing one only
				// gets this service posted on it.
				if(com.zoho.accounts.Accounts.getAppAccountURI(zoid, zsoid).GET() == null)
	            {
	            	  AccountsProto.Account.AppAccount.Builder builder = AccountsProto.Account.AppAccount.newBuilder()
	                          .setZaaid(zaaid)
	                          .setServiceType(orgOrgType)
	                          .setAppName(appName)
	                          .setScreenName(screenName)
	                          .setDisplayName(serviceOrg.getOrgName())
	                          .setDescription(serviceOrg.getDescription())
	                          .setAccountStatus(serviceOrg.isEnabled() ? 1: 0)
	                          .setZuid(String.valueOf(ownerZUID));

	            	  builder.addAppAccountService(appservice);
	                  
	                  	RestProtoUtil.POST(com.zoho.accounts.Accounts.getAppAccountURI(zoid, zsoid)
		                  		.addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), 
		                  		 builder.build());		                  

	            } else {
					Accounts.getAppAccountServiceURI(zoid, zsoid, orgType).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT(appservice);
	            }

			} catch (ResourceException re) {
				// IAMExceptions propagate unchanged; other resource failures are wrapped as Z101.
				if (re instanceof IAMException) {
					throw (IAMException) re;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, re);
			}
		}

		List<Long> parentAppAccountMembers = null;
		if (parentAA != null) {
			// Existing parent members are collected so they are counted as added without being
			// re-added.
			Iterator<AccountMember> aamIt = Util.appAccountVOAPI.getMembersIterator(parentZaaidType, parentZaaid);
			if (aamIt != null) {
				parentAppAccountMembers = new ArrayList<>();
				while (aamIt.hasNext()) {
					AccountMember member = aamIt.next();
					if (member != null) {
						parentAppAccountMembers.add(member.getZUID());
					}
				}
			}
		}

		boolean returnVal = true;
		String parentZaaidStr = String.valueOf(parentZaaid);
		String zoidStr = String.valueOf(zoid);

		boolean ignoreGroupUsers = ServiceOrgHandler.skipGroupUsersForParentAccount(orgType);

		Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
		Map<String, ServiceOrgMember> newUsersMap = new HashMap<>();
		while (membersIterator.hasNext()) {
			ServiceOrgMember member = membersIterator.next();
			// This skips more than the conflict check does, which excludes only type 5 and
			// external users.
			if (member.getUserType() != 5 && (member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6)) {// skip external users and user types 5 and 6
				newUsersMap.put(String.valueOf(member.getZUID()), member);
			}
		}

		int newUsersCount = 0;
		List<User> users = Util.USERAPI.getUsersInternal(new ArrayList<String>(newUsersMap.keySet()));
		if (users != null) {
			for (User user : users) {
				// Dropped group users are neither counted against the user limit nor added.
				if (ignoreGroupUsers && user.isGroup()) {
					newUsersMap.remove(String.valueOf(user.getZUID()));
					continue;
				}
				// Only users outside the target org raise its user count.
				if (user.getZOID() != zoid) {
					newUsersCount += 1;
				}
			}
		}

		OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(zoid);
		long orgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid);

		// The compound assignment also overwrites orgUsersCount. The total is current org users
		// plus the members who are outside the target org. For example, 90 users plus 15 new gives
		// 105.
		long totalAllowedUsersCount = orgUsersCount += newUsersCount;
		int maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
		if (totalAllowedUsersCount >= maxAllowedUsers) {
			// The raised limit keeps 10% headroom using integer division. For example, 105 gives a
			// new MAX_USERS of 115, and totals under 10 get no headroom.
			totalAllowedUsersCount += totalAllowedUsersCount / 10;// 10% allowed
			Util.ORGAPI.updateOrgPolicy(zoid, OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(totalAllowedUsersCount));
		}

		Collection<ServiceOrgMember> membersList = newUsersMap.values();
		for (ServiceOrgMember member : membersList) {
			long memberZuid = member.getZUID();

			// The skipped list only applies when skipConflictUsers is true. Otherwise every
			// collected member is added, including conflict users and excluded ids.
			if (!skipConflictUsers || (skippedUserList == null || !skippedUserList.contains(memberZuid))) {
				// Admins and moderators get role 1, the explicit groupOwner gets 2, and everyone
				// else gets 0. With groupOwner -1, no member gets role 2.
				int role = (member.isAdmin() || member.isModerator()) ? 1 : 0;
				if (member.getZUID() == groupOwner) {
					role = 2;
				}

				boolean isAdded = false;

				if (cloneAsAppAccount) {
					isAdded = CSPersistenceAPIImpl.addMemberInAppAccount(zoidStr, zaaid, memberZuid, role, true, null, true, orgType);
				} else if (parentAppAccountMembers != null && parentAppAccountMembers.contains(memberZuid)) {
					isAdded = true;
				} else {
					isAdded = CSPersistenceAPIImpl.addMemberInAppAccount(zoidStr, parentZaaidStr, memberZuid, role, false, newUserRole, true, orgType);
				}
				// One failed add makes the result false, but the loop continues and earlier adds
				// stay.
				if (!isAdded) {
					returnVal = false;
				}
			}
		}

		// Flags are written only after members are added, so a thrown add leaves the service org
		// unmapped.
		if (mapOrgDetails) {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
			if (isMigrateToOrg) {
				sorgB.setMigratedToOrg(true);
			}
			if (parentZaaid != -1) {
				// A directory account is stored as the directory ZAAID, without a parent org type.
				if(isDirectoryAccount) sorgB.setDirectoryZaaid(String.valueOf(parentZaaid));
				else sorgB.setParentZaaid(parentZaaidStr).setParentOrgType(parentZaaidType);
			}

			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());
		}

		return returnVal;
		} else {
			return false;
		}
	}

	public boolean disassociateFromOrg(int orgType, long zsoid) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		} else if (!serviceOrg.isMigratedToOrg()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG112);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		AccountsInternal.ServiceOrgSubServiceURI sorgURI = AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType);
		sorgURI.addAttribute("sorg.disassociate.org.delete.aa", "true");
		
		// The invite-mandate configuration is deleted before the migrated flag is cleared.
		if (serviceOrg.isInviteMandate()) {
			RestProtoUtil.DELETE(com.zoho.accounts.AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AccountsInternalConst.AppServiceConfiguration.IS_INVITE_MANDATE.getConfigName()));
		}

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder serviceOrgBuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder()
				
				.setMigratedToOrg(false);

		RestProtoUtil.PUT(sorgURI, serviceOrgBuilder.build());
		return true;
	}

	public boolean disassociateFromParentAccount(int orgType, long zsoid, long parentZaaid, boolean disassociateFromOrg) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}

		// SORG122 means no parent is associated. SORG117 means the given parent is not the
		// associated one.
		if (serviceOrg.getParentZaaid() == -1) {
			throw new IAMException(IAMException.IAMErrorCode.SORG122);
		} else if (serviceOrg.getParentZaaid() != parentZaaid) {
			throw new IAMException(IAMException.IAMErrorCode.SORG117);
		}

		// The migrated flag may be cleared here only when the parent is an app-account type.
		if (disassociateFromOrg && !AccountsConstants.OrgType.isAppAccountType(serviceOrg.getParentOrgType())) {
			throw new IAMException(IAMException.IAMErrorCode.SORG123);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		AccountsInternal.ServiceOrgSubServiceURI sorgURI = AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType);
		sorgURI.addAttribute("sorg.disassociate.parentappaccount", "true");

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder()
				.setParentZaaid("-1")
				.setParentOrgType(-1);
		if (disassociateFromOrg) {
			sorgB.setMigratedToOrg(false);
		}

		RestProtoUtil.PUT(sorgURI, sorgB.build());
		return true;
	}


	/**
	 * Checks run in a fixed order: an unknown org gives SORG108, an org with no directory account
	 * (-1) gives SORG122, and a different directory account gives SORG117. The method returns true
	 * or throws; it never returns false.
	 */
	public boolean disassociateFromDirectoryAccount(int orgType, long zsoid, long directoryZaaid, boolean disassociateFromOrg) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		} else if (serviceOrg.getDirectoryZaaid() == -1) {
			throw new IAMException(IAMErrorCode.SORG122);
		} else if (serviceOrg.getDirectoryZaaid() != directoryZaaid) {
			throw new IAMException(IAMErrorCode.SORG117);
		}
		// The URI takes the converted type as its first argument, while the original orgType is
		// still passed to select the sub-service.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgSubServiceURI sorgURI = AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType);
		sorgURI.addAttribute("sorg.disassociate.parentappaccount", "true");
		// Writing "-1" clears the directory link. The disassociate attribute is set on the URI
		// just above.
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder().setDirectoryZaaid("-1");
		// The migrated-to-org flag is reset only on request; otherwise it stays as it is.
		if (disassociateFromOrg) {
			sorgB.setMigratedToOrg(false);
		}
		RestProtoUtil.PUT(sorgURI, sorgB.build());
		return true;
	}

	public boolean associateParentAccount(int orgType, long zsoid, long owner, long parentZaaid, int parentOrgType, int newUserRole) throws IAMException {
		return associateAndSyncUsersToParentAccount(orgType, zsoid, owner, parentZaaid, parentOrgType, newUserRole, false);
	}

	/**
	 * There are two paths. An app-account parent is handed to migrateToOrg. Any other parent gets
	 * this org's members copied into it before the parent link is recorded. If parentOrgType is -1
	 * the error is SORG123, even when parentZaaid is also -1.
	 */
	private boolean associateAndSyncUsersToParentAccount(int orgType, long zsoid, long owner, long parentZaaid, int parentOrgType, int newUserRole, boolean isDirectoryAccount) throws IAMException {
		if (parentZaaid == -1 || parentOrgType == -1) {
			throw new IAMException(parentOrgType == -1 ? IAMErrorCode.SORG123 : IAMErrorCode.SORG117);
		}
		ServiceOrg serviceOrg = getServiceOrg(orgType, zsoid);

		// Parent is an app account
		if (AccountsConstants.OrgType.isAppAccountType(parentOrgType)) {
			// A service org can be associated to a directory account only once
			if (isDirectoryAccount && serviceOrg.getDirectoryZaaid() != -1) {
				throw new IAMException(IAMErrorCode.SORG120);
			}
			// When newUserRole is -1 the name stays null, so member roles are not changed. ADMIN
			// maps to "SuperAdmin", MODERATOR to "Admin", and any other value to "User".
			String newUserRoleName = null;	// default status is null(i.e., not changed)
			if (newUserRole != -1) {
				if (newUserRole == AppServiceMember.UserRole.ADMIN.getRoleInt()) {
					newUserRoleName = "SuperAdmin";
				} else if (newUserRole == AppServiceMember.UserRole.MODERATOR.getRoleInt()) {
					newUserRoleName = "Admin";
				} else {
					newUserRoleName = "User";
				}
			}
			boolean status = migrateToOrg(orgType, zsoid, owner, parentZaaid, parentOrgType, newUserRoleName, isDirectoryAccount);
			// The CRM push runs only after a successful migration. Its failures are only logged,
			// so they never change the returned status.
			if (status) {
				try {
					AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
					// This resolves a DEFAULT parent type to the app account's actual type before
					// the service name is looked up.
					AccountsConstants.OrgType psot = zbsmDefaultBundleTypeIssue(parentOrgType, parentZaaid);
					String serviceName = sot.getServiceName();
					String parentServiceName = com.zoho.accounts.internal.util.Util.getAppNameFromAppAccountForCRMPush(RestProtoUtil.getZAIDFromZAAID(parentZaaid), parentZaaid + "", parentOrgType, psot.getServiceName());

					if (IAMUtil.isValid(parentServiceName)) {
						// The per-service setting defaults to "false", so nothing is pushed unless
						// it is enabled.
						if ("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false"))) {
							AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.UPDATE_SERVICE_MIGRATION_DATA_TO_CRM, parentServiceName, serviceName, null, zsoid + "", null, null, com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid + ""));
							String msg = "@@@CRM Data push data pushed for moved to bundle parentServiceName " + parentServiceName + "serviceName " + serviceName + " zsoid " + zsoid;
							LOGGER.log(Level.WARNING, msg);
						}
					} else {
						String msg = "@@@CRM Data push data skipped moved to bundle parentzaaid " + parentZaaid + "parentServiceName " + parentServiceName + "serviceName " + serviceName + " zsoid " + zsoid;
						LOGGER.log(Level.WARNING, msg);
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while updating service migration into CRM", ex);
				}
			}

			return status;
		}

		// A non-app org may have only one parent. A second association fails with SORG120, the
		// same code as the directory-account case.
		if (serviceOrg.getParentZaaid() != -1) {
			throw new IAMException(IAMErrorCode.SORG120);
		}
		ServiceOrg parentAccount = getServiceOrg(parentOrgType, parentZaaid);
		if (parentAccount == null) {
			throw new IAMException(IAMErrorCode.SORG117);
		}

		// This stays null when the parent has no member iterator. In that case every member of
		// this org is treated as new.
		List<Long> parentAccountMembers = null;
		Iterator<ServiceOrgMember> pMemIt = Util.serviceOrgAPI.getMembersIterator(parentOrgType, parentZaaid);
		if (pMemIt != null) {
			parentAccountMembers = new ArrayList<Long>();
			while (pMemIt.hasNext()) {
				ServiceOrgMember member = pMemIt.next();
				if (member != null) {
					parentAccountMembers.add(member.getZUID());
				}
			}
		}

		List<ServiceOrgMember> newMembersToParentAccount = new ArrayList<ServiceOrgMember>();
		List<Long> inactiveMembersLists = new ArrayList<Long>();
		Iterator<ServiceOrgMember> it = serviceOrg.getMembersIterator();
		boolean ignoreGroupUsers = ServiceOrgHandler.skipGroupUsersForParentAccount(orgType);
		while (it.hasNext()) {
			ServiceOrgMember member = it.next();
			if (member == null) {
				continue;
			}
			long memberZuid = member.getZUID();
			if (parentAccountMembers != null && parentAccountMembers.contains(memberZuid)) {
				continue;
			}
			// A given newUserRole overrides every copied member's role; -1 keeps each member's own
			// role.
			int role = newUserRole != -1 ? newUserRole : member.getUserRole();
			ServiceOrgMember newSOM = new ServiceOrgMember(memberZuid, role);
			newMembersToParentAccount.add(newSOM);
			// Inactive members are still added to the parent and are marked inactive there
			// afterwards.
			if (!member.isActive()) {
				inactiveMembersLists.add(memberZuid);
			}
		}
		if (!newMembersToParentAccount.isEmpty()) {
			if (ignoreGroupUsers) {
				// The map is keyed by the ZUID as a string because the user lookup takes string
				// ids. Group users are then dropped from the add list by their member object.
				Map<String, ServiceOrgMember> newUsersMap = new HashMap(newMembersToParentAccount.size());
				for (ServiceOrgMember som : newMembersToParentAccount) {
					newUsersMap.put(String.valueOf(som.getZUID()), som);
				}
				List<User> users = Util.USERAPI.getUsersInternal(new ArrayList(newUsersMap.keySet()));
				if (users != null) {
					for (User user : users) {
						if (user.isGroup()) {
							ServiceOrgMember som = newUsersMap.get(String.valueOf(user.getZUID()));
							newMembersToParentAccount.remove(som);
						}
					}
				}
			}
			// The add receives a copy of the list.
			_addMembers(parentOrgType, parentZaaid, new ArrayList(newMembersToParentAccount));
		}
		if (!inactiveMembersLists.isEmpty()) {
			// This runs after the add, so the status update covers members that were just copied.
			Util.serviceOrgAPI.updateMembersStatus(parentOrgType, parentZaaid, inactiveMembersLists.toArray(new Long[inactiveMembersLists.size()]), false);
		}
		// The parent link is written only after the members are copied. If the add throws, no link
		// is recorded.
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder();
		sorgB.setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentOrgType);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());
		// The CRM push is best-effort. Any exception is logged, and the association still returns
		// true.
		try {
			AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
			AccountsConstants.OrgType psot = AccountsConstants.OrgType.valueOf(parentOrgType, false, false);
			String serviceName = sot.getServiceName();
			int parentOrgOrgType = ServiceOrgUtil.getconvertedOrgType(parentOrgType);
			String parentServiceName = com.zoho.accounts.internal.util.Util.getServiceNameFromSorgForCRMPush(parentOrgOrgType, parentZaaid + "", parentOrgType, psot.getServiceName());
			if (IAMUtil.isValid(parentServiceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false"))) {
				AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.UPDATE_SERVICE_MIGRATION_DATA_TO_CRM, parentServiceName, serviceName, null, zsoid + "", null, null, com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid + ""));
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while updating service migration into CRM", ex);
		}
		return true;
	}

	/**
	 * To get the correct bundle issuing type while pushing the data to CRM
	 *
	 * @param parentOrgType
	 * @param parentZaaid
	 * @return
	 * @throws IAMException
	 */
	public static AccountsConstants.OrgType zbsmDefaultBundleTypeIssue(int parentOrgType, long parentZaaid) throws IAMException {
		// A DEFAULT parent type is swapped for the app account's own type when one is found;
		// otherwise it stays DEFAULT.
		if (parentOrgType == AccountsConstants.OrgType.DEFAULT.getType()) {
			AppAccount parentAA = CSUtil.getAppAccountSkippedType(parentZaaid);
			if (parentAA != null) {
				parentOrgType = parentAA.getOrgType();
			}
		}
		return AccountsConstants.OrgType.valueOf(parentOrgType, false, true);
	}

	/**
	 * Adds an alternate email
	 *
	 * @param orgType
	 * @param zsoid
	 * @param email
	 * @return
	 * @throws IAMException if the email is already associated with another user
	 */
	public boolean addServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException {
		return addServiceOrgEmail(orgType, zsoid, email, null);
	}

	/**
	 * Adds an email to the group user of this org, creating the group user if it does not exist
	 *
	 * @param orgType
	 * @param zsoid
	 * @param email
	 * @param password
	 * @return
	 * @throws IAMException
	 */
	public boolean addServiceOrgEmail(int orgType, long zsoid, String email, String password) throws IAMException {
		// The email format (U104) and its global uniqueness (U106) are checked before the org is
		// loaded.
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		if (Util.USERAPI.isEmailExist(email)) {
			throw new IAMException(IAMErrorCode.U106);
		}

		ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (so == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if (!so.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).build();
		// The org's group user has the zsoid as its ZUID.
		User user = Util.USERAPI.getUser(so.getZSOID());
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgOrgType, false, false);
		String referrer = null;
		String zaid = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(sot).getZaid();
		Service service = Util.SERVICEAPI.getService(sot.getServiceName());
		// The referrer falls back to the IAM URL when the service is not registered.
		if (service != null) {
			referrer = service.getWebUrl();
		} else {
			referrer = Util.getIAMURL();
		}
		// With no user yet, a group user is created with zuid = zsoid, the org name as its names,
		// status 3 and this email. The password is optional.
		if (user == null) {
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zsoid)).setDisplayName(so.getOrgName()).setFirstName(so.getOrgName()).setAboutMe("Type : " + so.getOrgType()).setUserStatus(3).setUserType("group").setReferrer(referrer).addUserEmail(ue);
			if (password != null) {
				AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
				uB.setPassword(p);
			}
			RestProtoUtil.POST(Accounts.getUserURI(zaid), uB.build());
			return true;
		} else {
			// An existing non-group user under this id is rejected with SORG108.
			if (!user.isGroup()) {
				throw new IAMException(IAMErrorCode.SORG108);
			}
			// A supplied password must match the group user's current one (U110) before the email
			// is added.
			if (password != null) {
				if (!ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password)) {
					throw new IAMException(IAMErrorCode.U110);
				}
			}
			RestProtoUtil.POST(Accounts.getUserEmailURI(zaid, user.getZUID()), ue);
			return true;
		}
	}

	/**
	 * Removes the specified alternate email from this organization
	 *
	 * @param orgType
	 * @param zsoid
	 * @param email
	 * @return
	 * @throws IAMException
	 */
	public boolean deleteServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException {
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		// For account status 2, API ACL checks are skipped for the delete. Both thread-local
		// values are left set after this method returns.
		if (serviceOrg.getAccountStatus() == 2) {
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", "true");
		}
		ThreadLocalObjects.addToThreadLocal("org_type", orgType);
		// The && means the email is deleted only if it belongs to this org.
		return isServiceOrgEmail(orgType, zsoid, email) && Util.USERAPI.deleteEmail(email);
	}

	/**
	 * Checks if a given email is an alternate email of given organization.
	 *
	 * @param orgType
	 * @param zsoid
	 * @param email
	 * @return
	 * @throws IAMException
	 */
	private boolean isServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException {
		// A null or empty list means false. Null entries are skipped, and the match ignores case.
		List<UserEmail> emails = Util.serviceOrgAPI.getServiceOrgEmails(orgType, zsoid);
		if (emails == null || emails.isEmpty()) {
			return false;
		}
		Iterator<UserEmail> emailItem = emails.iterator();
		while (emailItem.hasNext()) {
			UserEmail ue = emailItem.next();
			if (ue == null) {
				continue;
			}
			if (email.equalsIgnoreCase(ue.getEmailId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Responds with a list of alternate emails of the given org
	 *
	 * @param orgType
	 * @param zsoid
	 * @return
	 * @throws IAMException
	 */
	@Override
	public List<UserEmail> getServiceOrgEmails(int orgType, long zsoid) throws IAMException {
		// orgType is not used; the emails are read from the user whose id is zsoid.
		return Util.USERAPI.getUserEmail(zsoid);
	}

	/**
	 * Sets the given password for this org
	 *
	 * @param orgType
	 * @param zsoid
	 * @param password
	 * @return
	 * @throws IAMException
	 */
	public boolean resetServiceOrgPassword(int orgType, long zsoid, String password) throws IAMException {
		if (!IAMUtil.isValid(password)) {
			throw new IAMException(IAMErrorCode.U110);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		// Only emptiness is checked here; the org must exist and be enabled.
		return CSPersistenceAPIImpl.resetPassword(zsoid, password);
	}

	/**
	 * Checks if an under group user exists
	 *
	 * @param orgType
	 * @param zsoid
	 * @param zuid
	 * @return
	 * @throws IAMException
	 */
	public boolean validateRunAsGroup(int orgType, long zsoid, long zuid) throws IAMException {

		// An id of -1 returns false without a lookup.
		if (zsoid == -1 || zuid == -1) {
			return false;
		}
		if (AccountsConstants.OrgType.isAppAccountType(orgType)) {
			return Util.appAccountVOAPI.validateRunAsAppAccount(orgType, zsoid, zuid);
		} else {
			// Only members with ACCOUNT_STATUS 1 match. Any returned message counts as valid.
			Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS, Integer.valueOf(1));
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			Message message = RestProtoUtil.GET(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).getQueryString().setCriteria(criteria).build());
			return message != null;
		}
	}

	@Override
	public boolean isServiceOrgLogoExist(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1L) {
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.GET(AccountsInternal.getServiceOrgLogoURI(orgOrgType, zsoid)) != null;
	}

	/**
	 * Any failure, including a missing org, yields false. Exceptions are logged, not thrown.
	 */
	public boolean isServiceOrgFaviconExist(int orgType, long zsoid) throws IAMException {
		try {
			if (Util.serviceOrgAPI.getServiceOrg(orgType, zsoid) == null) {
				return false;
			}
			// The file name is derived from the zsoid alone, so orgType only gates the existence
			// check.
			return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.SERVICEORG, String.valueOf(zsoid)));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}

	public boolean deleteServiceOrgFavicon(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1L) {
			return false;
		}
		try {
			return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.SERVICEORG, String.valueOf(zsoid)));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}

	public VOMap<Object> getServiceOrgLogoInfo(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1L) {
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		ServiceOrgLogo logo = (ServiceOrgLogo) RestProtoUtil.GET(AccountsInternal.getServiceOrgLogoURI(orgOrgType, zsoid));
		if (logo == null) {
			return null;
		}
		VOMap<Object> vomap = new VOMap<Object>();
		// If a field is absent, the permission defaults to PUBLIC as a string and the times
		// default to -1.
		vomap.put("view_permission", logo.hasViewPermission() ? String.valueOf(logo.getViewPermission()) : String.valueOf(PhotoUtil.Permission.PUBLIC.value));
		vomap.put("modified_time", logo.hasModifiedTime() ? logo.getModifiedTime() : -1L);
		vomap.put("created_time", logo.hasCreatedTime() ? logo.getCreatedTime() : -1L);
		return vomap;
	}

	public boolean deleteServiceOrgLogo(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1L) {
			return false;
		}
		try {
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(orgOrgType, String.valueOf(zsoid), PhotoUtil.Type.SERVICEORG));
		} catch (ResourceException ex) {
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * The result of setDefaultSoid is ignored; this returns true unless it throws.
	 */
	public boolean changePreference(int orgType, long zsoid, long zuid) throws IAMException {
		setDefaultSoid(orgType, zsoid, zuid);
		return true;
	}

	@Override
	public boolean setDefaultSoid(int orgType, long zsoid, long zuid) throws IAMException {
		// The default is always set for the production environment.
		return Util.serviceOrgAPI.setDefaultSoid(orgType, zsoid, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}

    @Override
    public boolean setDefaultSoid(int orgType, long zsoid, long zuid, int environment) throws IAMException {
        // -1 means no user. The caller gets false before any lookup or spam check runs.
        if (zuid == -1L) {
            return false;
        }
        // Normalized first because both the production check and the preference key use this
        // value.
        environment = AccountsConstants.Environment.getValidEnvironment(environment);
        Util.checkUserSpamStatus(zuid);
        String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
        if (zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        String appID = ServiceOrgUtil.getServiceAppID(orgType);
        if (appID == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        // On production, once the migration flag is "true", the default is also written to the
        // service-details record. This block never returns, so the preference logic below runs
        // afterwards in every case.
        if (environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {
            // With -1 the details default is cleared only when a details record already exists. No
            // record is created just to hold an empty default.
            if(zsoid == -1L) {
                AccountsProto.Account.User.UserServiceDetails userServiceDetails = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
                if(userServiceDetails != null) {
                    RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
                }
            } else {
                // Org existence, enabled state and membership are checked again below before the
                // preference write. Both writes see the same checks.
                ServiceOrg zso = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
                if (zso == null) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG108);
                }
                if (!zso.isEnabled()) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG111);
                }
                ServiceOrgMember sorgmember = Util.serviceOrgAPI.getMember(orgType, zsoid, zuid);
                if (sorgmember == null) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG103);
                }
                RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid), appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setDefaultAppAccount(String.valueOf(zsoid)).build());
            }
        }
        // The key depends on the normalized environment, so each environment keeps its own default
        // org.
        String key = Util.getDefaultOrgKey(environment);
        AccountsProto.Account.User.UserServiceDetails.UserServicePreference usp = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, Long.valueOf(zuid), appID, key));
        // -1 clears the default preference. It returns true only when a preference existed and the
        // DELETE succeeds. With no preference the call falls through to false.
        if (zsoid == -1L) {
            if (usp != null) {
                return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, Long.valueOf(zuid), appID, key));
            }
        } else {
            ServiceOrg zso = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
            if (zso == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
            if (!zso.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }
            ServiceOrgMember sorgmember = Util.serviceOrgAPI.getMember(orgType, zsoid, zuid);
            if (sorgmember == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG103);
            }
            if (usp != null) {
                // If the stored value already equals this zsoid, nothing is written and false is
                // returned. False here means unchanged, not failure.
                if (usp.getPreferenceValue().equalsIgnoreCase(String.valueOf(zsoid))) {
                    return false;
                }
                return RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)).build()) != null;
            } else {
                AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
                // With no details record, one is created for the app with the preference embedded.
                // With a record present, only the preference is posted under it.
                if (usd == null) {
                    AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
                    usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)));
                    return RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build()) != null;
                } else {
                    return RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)).build()) != null;
                }
            }
        }
        return false;
    }

    @Override
    public long getZAID(int orgType, long zsoid) throws IAMException {
        ServiceOrg orgmember = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (orgmember == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (!orgmember.isMigratedToOrg()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG112);
        }
        AgentResourceProto.ZAID.ZAAID zaaid = (AgentResourceProto.ZAID.ZAAID) (Object) RestProtoUtil.GET(AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", Long.valueOf(zsoid)));
        // -1 when no ZAAID record exists for the org. Orgs not migrated to an org were already
        // rejected with SORG112.
        return zaaid != null ? IAMUtil.getLong(zaaid.getZaid()) : -1L;
    }

    private static LRUCacheMap<Long, Integer> zsoidVsOrgTypeMap = new LRUCacheMap<>(50_000, 500, 30, TimeUnit.MINUTES);

    @Override
    public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException {
        if (zsoid == -1L) {
            return -1;
        }
        // The local map is consulted only when BeanProxy caching is off. With caching on, every
        // call reads the DB here.
        if (!BeanProxy.isCacheEnabled()) {
            Integer orgType = zsoidVsOrgTypeMap.get(zsoid);
            if (orgType == null) {
                // The looked-up value is stored without a null check. Later calls for this zsoid
                // return the cached value until it is evicted.
                orgType = ServiceOrgUtil.getOrgTypeFromDB(zsoid);
                zsoidVsOrgTypeMap.put(zsoid, orgType);
            }
            return orgType;
        }
        return ServiceOrgUtil.getOrgTypeFromDB(zsoid);
    }

    public boolean addAccountName(int orgType, long zsoid, int accountType, String accountName) throws IAMException {
        // accountType must be at least 1 and the name valid, else IllegalArgumentException, not
        // IAMException. The POST result is not inspected, so a call that passes the checks returns
        // true.
        if ((accountType >= 1) && IAMUtil.isValid(accountName)) {
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
            if (serviceOrg == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
            if (!serviceOrg.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            RestProtoUtil.POST(AccountsInternal.getServiceOrgAccountMappingURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping.newBuilder().setAccountType(accountType).setAccountName(accountName).build());
        } else {
            throw new IllegalArgumentException("Invalid property type or value");
        }
        return true;
    }

    public boolean deleteAccountName(int orgType, long zsoid, int accountType, String accountName) throws IAMException {
        if (zsoid == -1L) {
            return false;
        }
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE, Integer.valueOf(accountType)).and(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_NAME, accountName);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The criteria narrows the delete to the single type-and-name pair. Compare
        // deleteAllAccountNames, which sends no criteria.
        URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid).getQueryString().setCriteria(criteria).build();
        return RestProtoUtil.DELETE(uri);
    }

    public boolean deleteAllAccountNames(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1L) {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Of these methods, only this one rejects a failed conversion (-1) before calling.
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        // Failures are logged and reported as false rather than thrown. Callers cannot tell an
        // error from a failed delete.
        try {
            // No criteria, so every account mapping of this org is deleted.
            URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid);
            return RestProtoUtil.DELETE(uri);

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while deleting AccountNames for the serviceorg {0}, ex - {1}", new Object[] { zsoid, e });
        }
        return false;
    }

    public List<String> getAccountNames(int orgType, long zsoid, int accountType) throws IAMException {
        if (zsoid == -1L) {
            // Returns null, not an empty list, both for -1 and when no mappings come back.
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid);
        uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE, Integer.valueOf(accountType)));
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[] accountMappings = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[]) RestProtoUtil.getAllMessages(uri);
        if (accountMappings == null) {
            return null;
        }
        List<String> accountNames = new ArrayList<>(accountMappings.length);
        for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping soam : accountMappings) {
            accountNames.add(soam.getAccountName());
        }
        return accountNames;
    }

    public List<ServiceOrg> getServiceOrgs(int orgType, int accountType, String accountName) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE, Integer.valueOf(accountType)).and(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_NAME, accountName);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
        AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.getAllMessages(uri);
        // A null response becomes null, not an empty list.
        if (serviceOrgs == null) {
            return null;
        }
        List<ServiceOrg> serviceOrgList = new ArrayList<>(serviceOrgs.length);
        for (AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs) {
            serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg));
        }
        return serviceOrgList;
    }

    @Override
    public boolean updateServiceOrgAddress(int orgType, long zsoid, int addressType, Address address) throws IAMException {
        if (zsoid == -1L) {
            return false;
        }
        if (!AccountsConstants.AddressType.isValidType(addressType)) {
            throw new IAMException(IAMException.IAMErrorCode.Z227);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // A null address deletes the stored address of this type instead of writing one.
        if (address != null) {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress sorgAddress = ProtoToZliteUtil.toServiceOrgAddress(addressType, address);
            AccountsInternal.ServiceOrgAddressURI sorgAddressURI = AccountsInternal.getServiceOrgAddressURI(orgOrgType, zsoid, addressType);
            // When conversion changed the type, the caller's own orgType is sent as an ORG_TYPE
            // attribute. The URI carries only the converted type.
            if(orgOrgType != orgType) {
                sorgAddressURI.addAttribute("ORG_TYPE", String.valueOf(orgType));
            }
            RestProtoUtil.POSTonPUT(sorgAddressURI, sorgAddress);
        } else {
            RestProtoUtil.DELETE(AccountsInternal.getServiceOrgAddressURI(orgOrgType, zsoid, addressType));
        }
        return true;
    }

    @Override
    public Address getServiceOrgAddress(int orgType, long zsoid, int addressType) throws IAMException {
        if (zsoid == -1L) {
            return null;
        }
        if (!AccountsConstants.AddressType.isValidType(addressType)) {
            throw new IAMException(IAMException.IAMErrorCode.Z227);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress sorgAddress = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress) RestProtoUtil.GET(AccountsInternal.getServiceOrgAddressURI(orgOrgType, zsoid, addressType));
        return ProtoToZliteUtil.toAddress(sorgAddress);
    }

    @Override
    public ServiceOrg getServiceOrg(int orgType, long zsoid, long zuid) throws IAMException {
        if (zsoid == -1L) {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Filters on this member's zuid, so the result reflects that user's membership within the
        // org.
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Long.valueOf(zuid));
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, zsoid, orgType, criteria);
        AccountsInternalProto.ServiceOrgType.ServiceOrg sOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
        return ProtoToZliteUtil.toServiceOrg(sOrg);
    }

    public boolean associateDirectoryAccount(int orgType, long zsoid, long owner, long directoryZaaid, int newUserRole) throws IAMException {
        return associateAndSyncUsersToParentAccount(orgType, zsoid, owner, directoryZaaid, AccountsConstants.OrgType.DIRECTORY.getType(), newUserRole, true);
    }
    
    public boolean addServiceOrgForSoid(int orgType, long zsoid, long createdBy, List<ServiceOrgMember> members, int isExposedToUser, int environment) throws IAMException {
        if (zsoid == -1L) {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The base org must already exist under the converted type. This method only adds a
        // sub-service to it.
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)));
        if(sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        
        // Unknown exposure values fall back to NORMAL_ORG rather than failing.
        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposedToUser);
        if (exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }
        isExposedToUser = exposedType.getType();
        environment = AccountsConstants.Environment.getValidEnvironment(environment);
        
        // The converted type is registered first, but only when it differs from the caller's type.
        if(orgOrgType != orgType) {
            AppModelUtil.addOrgType(orgOrgType);
        }
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
        // The sub-service keeps the caller's orgType as its sub-org type, while the URI uses the
        // converted type.
        suborg.setZuid(String.valueOf(createdBy)).setIsExposed(isExposedToUser).setEnvironment(environment).setSubOrgType(orgType);
        // A null members list adds the sub-service with no members.
        if(members != null) {
            List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);
            newMembersList.stream().forEach(member -> {
                suborg.addServiceOrgMember(member);
            });
        }
        RestProtoUtil.POST(AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)), suborg.build()).getResourceInstance();
        return true;
    }

    /**
     * Adds an orgType sub-service, with its members, to an existing service org. Returns false
     * when the ZSOID is -1 and throws SORG108 when the parent org is not found.
     */
    public boolean addServiceOrgForSoid(int orgType, ServiceOrg serviceOrg, List<ServiceOrgMember> members)
            throws IAMException {
        //add serviceOrg for existed serviceOrg

        if(serviceOrg.getZSOID()==-1)
        {
            return false;
        }
        // The parent org is looked up and written under the converted type, while the sub-service
        // keeps the caller's orgType as its SubOrgType.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(orgOrgType,serviceOrg.getZsoid()));
        if(sorg==null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        // If isExposed maps to no known exposed type, NORMAL_ORG is used.
        OrgExposedTypes exposedType = OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());
        if (exposedType == null) 
        {
            exposedType = OrgExposedTypes.NORMAL_ORG;
        }
        int isExposed = exposedType.getType();
        int environment = AccountsConstants.Environment.getValidEnvironment(serviceOrg.getEnvironment());
        // The converted type is registered only when conversion actually changed the value.
        if(orgOrgType != orgType)
        {
            AppModelUtil.addOrgType(orgOrgType);
        }
        ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
        suborg.setZuid(String.valueOf(serviceOrg.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment).setSubOrgType(orgType);                
        // With null members the sub-service is created without members.
        if (members != null) 
        {
            List<ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);
            for (ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : newMembersList) 
            {
                suborg.addServiceOrgMember(member);
            }
        }
        // A partners org gets ACCOUNT_TYPE set to "1" on the sub-service.
        if (serviceOrg.getIsPartnersOrg()) 
        {
            ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName()).setConfigValue(String.valueOf(1)).build();
            suborg.addServiceOrgConfiguration(conf);
        }
        // The sub-service is posted before any CRM work. Everything after this sits in a try
        // block, so a CRM failure is only logged and the method still returns true once the POST
        // has gone through.
        RestProtoUtil.POST(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, serviceOrg.getZsoid()), suborg.build());
        try 
        {
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
            String serviceName = sot.getServiceName();
            if (Util.isCRMPushEnabledForServiceOrg(serviceOrg.getZsoid(),serviceOrg, serviceName, serviceOrg.getIsPartnersOrg())) 
            {
                LOGGER.log(Level.FINE, "CRM push enabled for zsoid {0} zuid {1} bundle type {2}", new Object[]{serviceOrg.getZsoid(), serviceOrg.getCreatedBy(), serviceOrg.getBundleType()});
                boolean isValidIp = false;
                String remoteIP = null;
                try 
                {
                    // An IP_Address already in the CRM data takes precedence, and the request
                    // address is then not looked up. isValidIp records that the later push must
                    // read the IP from the CRM data.
                    if(serviceOrg.getCRMMarkData()!= null  && serviceOrg.getCRMMarkData().has("IP_Address")) 
                    {
                        isValidIp = true;
                    } 
                    else if(IAMUtil.getCurrentRequest()!=null)
                    {
                        remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                        // Only a valid, public address is written into the CRM data. This mutates
                        // the CRM JSON held by the caller's ServiceOrg.
                        if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) 
                        {
                            JSONObject crmData = serviceOrg.getCRMMarkData();
                            if(crmData!= null) 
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
                            LOGGER.log(Level.INFO, "Current IP invalid or private for zsoid {0} ip {1}", new Object[]{serviceOrg.getZsoid(),remoteIP});
                        }
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "Current request not found while creating zsoid {0}", serviceOrg.getZsoid());
                    }
                }
                catch(Exception e)
                {
                    // An IP lookup failure is only logged. The CRM push still goes ahead with
                    // whatever IP was found, possibly none.
                    LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}",new Object[]{serviceOrg.getZsoid(),e});
                }
                // When push.crm.is.bundle is "false" (also the default when unset), the push goes
                // out under the org type's service name. Otherwise it is sent only when a bundle
                // type is set; with bundle type -1 and the flag not "false", no CRM notification
                // is sent at all.
                if("false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false")))
                {
                    LOGGER.log(Level.FINE, "CRM push initiated for zsoid {0} zuid {1} bundle type {2}", new Object[]{serviceOrg.getZsoid(), serviceOrg.getCreatedBy(), serviceOrg.getBundleType()});
                    // The IP argument comes from the CRM data when the caller supplied one, and
                    // otherwise from remoteIP, which stays null when there was no current request.
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, serviceName, serviceOrg.getOrgName(), serviceOrg.getZsoid(), serviceOrg.getCreatedBy() + "",serviceOrg.getCRMMarkData(), isValidIp ? (serviceOrg.getCRMMarkData().optString("IP_Address")) : remoteIP);
                }
                else if(serviceOrg.getBundleType() != -1) 
                { 
                    String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(serviceOrg.getBundleType(), false, false);
                    if(!IAMUtil.isValid(customServiceName)) 
                    {
                        LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zsoid:{0} pushed: {1}", new Object[]{serviceOrg.getZsoid(), serviceName});
                    }
                    LOGGER.log(Level.WARNING, "@@@Zsoid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{serviceOrg.getZsoid(), serviceOrg.getBundleType(), customServiceName, serviceName});
                    // If the bundle type maps to no valid service name, the push falls back to the
                    // org type's own service name.
                    serviceName = IAMUtil.isValid(customServiceName) ? customServiceName : serviceName;
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, serviceName, serviceOrg.getOrgName(), serviceOrg.getZsoid(), serviceOrg.getCreatedBy() + "",serviceOrg.getCRMMarkData(), isValidIp ? (serviceOrg.getCRMMarkData().optString("IP_Address")) : remoteIP);
                }
            }
        }
        catch(Exception ex) 
        {
            LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while pushing service creation into CRM", ex);
        }
        return true;
    }


    /**
     * Returns null, never an empty list, when zsoid is -1, the org is missing or it has no
     * sub-services. Each sub-service becomes one ServiceOrg built together with its parent.
     */
    public List<ServiceOrg> getAllServiceOrgsForSoid(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1) 
        {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, zsoid, -1, null);
        ServiceOrgType.ServiceOrg serviceOrgs = RestProtoUtil.GET(uri);
        if (serviceOrgs == null) 
        {
            return null;
        }
        if (serviceOrgs.getServiceOrgSubServiceCount() > 0) 
        {
            List<ServiceOrg> serviceOrgList = new ArrayList<>(serviceOrgs.getServiceOrgSubServiceCount());
            for (ServiceOrgType.ServiceOrg.ServiceOrgSubService serviceOrg : serviceOrgs.getServiceOrgSubServiceList()) 
            {
                serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrgs, serviceOrg));
            }
            return serviceOrgList;
        }
        return null;
    }

    /**
     * The org must exist (SORG108). A missing KYC record is not an error and returns null.
     */
    public ServiceOrgKYC getServiceOrgKYC(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1) {
            return null;
        }
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(sorgType, zsoid));
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil.GET(AccountsInternal.getServiceOrgKYCURI(sorgType, zsoid));
        if (sorgkyc == null) {
            return null;
        }
        return ProtoToZliteUtil.toServiceOrgKYC(sorgkyc);
    }

    /**
     * Checks run in order: the org exists (SORG108), the zuid is a member (SORG103), that member
     * is an ADMIN (SORG129), and KYC exists for the zuid (SORG128). Only a missing contact yields
     * null.
     */
    public ServiceOrgKYCContact getServiceOrgKYCContact(int orgType, long zsoid, long zuid) throws IAMException {
        if (zsoid == -1 || zuid == -1) {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(orgOrgType, zsoid));
        if (sorg == null) {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        // The member lookup uses the converted org type, the same as the REST URIs.
        ServiceOrgMember member =Util.serviceOrgAPI.getMember(orgOrgType, zsoid, zuid);
        if (member == null) {
            throw new IAMException(IAMErrorCode.SORG103);
        }
        if (member.getUserRole() != AppServiceMember.UserRole.ADMIN.getRoleInt()) {
            throw new IAMException(IAMErrorCode.SORG129);
        }
        ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil.GET(AccountsInternal.getServiceOrgKYCURI(orgOrgType,zsoid,zuid));
        if(sorgkyc==null)
        {
            throw new IAMException(IAMErrorCode.SORG128);
        }
        ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact sKycCon = RestProtoUtil.GET(AccountsInternal.getServiceOrgKYCContactURI(orgOrgType,zsoid,zuid));
        if(sKycCon==null)
        {
            return null;
        }
        return ProtoToZliteUtil.toServiceOrgKYCContact1(sKycCon);
    }
    
    public KYCDetails getServiceOrgKYCDetails(int orgType, long zsoid) throws IAMException
    {
        if (zsoid == -1) {
            return null;
        }
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Addresses and KYC contacts are fetched as sub-resources in the same requests, so no
        // separate call per child is needed.
        ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(sorgType, zsoid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGADDRESS.table()));
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil.GET(AccountsInternal.getServiceOrgKYCURI(sorgType, zsoid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGKYCCONTACT.table()));
        if (sorgkyc == null) {
            return null;
        }
        ServiceOrgType.ServiceOrg.ServiceOrgAddress address = null;
        // Takes the first KYC-type address. address stays null when the org has none.
        for (ServiceOrgType.ServiceOrg.ServiceOrgAddress addr : sorg.getServiceOrgAddressList())
        {
            if (addr.getAddressType() == AddressType.KYC.getIntType())
            {
                address = addr;
                break;
            }
        }
        return ProtoToZliteUtil.toServiceOrgKYCDetails(sorgkyc, ProtoToZliteUtil.toAddress(address));
    }

    /**
     * Null or empty members returns false with no remote call. The org is looked up with the
     * unconverted orgType, must exist (SORG108) and be enabled (SORG111).
     */
    @Override
    public boolean _addMembers(int orgType, long zsoid, List<ServiceOrgMember> members) throws IAMException {
        if(members==null || members.isEmpty())
        {
            return false;
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        List<ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // All members go in one POST, with add_member_to_user set; the URI carries both the
        // converted type and the original orgType.
        RestProtoUtil.POST((AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType)).addAttribute("add_member_to_user", true), newMembersList.toArray(new ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[newMembersList.size()]));
        return true;
    }

    @Override
    public boolean deleteInvitation(int orgType, long zsoid, String emailID) throws IAMException {
        // A missing org and a disabled org both raise SORG111.
        AppService sorg = getAppService(orgType, zsoid);
        if (sorg == null || !sorg.isEnabled()) {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The result is whatever the DELETE reports.
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid, orgType, emailID));
    }

    /**
     * Defaults sendMail to true and useServiceOrgLogo to false.
     */
    public boolean reInviteUser(int orgType,long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException { 
        return reInviteUser(orgType, zsoid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, idp, true,false);
    }
    
    /**
     * Re-invite user to join an organization
     * @param orgType - orgType of service org
     * @param zsoid - zsoid of the organization
     * @param emailID - emailID of the invitee
     * @param firstName - first name of the invitee
     * @param lastName - last name of the invitee
     * @param roleName - role name in the organization
     * @param ipAddress - IP Address of the invitation
     * @param acceptURL - URL to accept the invitation
     * @param rejectURL - URL to reject the invitation
     * @param idp - invitation validity period
     * @param sendMail - whether to send mail to the invited user
     * @return true if the invitation is sent successfully else false
     * @throws IAMException
     */
    public boolean reInviteUser(int orgType,long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, boolean sendMail) throws IAMException {
        return reInviteUser(orgType, zsoid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, idp, sendMail,false);
    }
    
     /**
     * ReInvite user to join an organization
     * @param orgType - orgType of service org
     * @param zsoid - zsoid of the organization in which the reInvitation is to be sent 
     * @param emailID - emailID of the invitee
     * @param firstName - first name of the invitee
     * @param lastName - last name of the invitee
     * @param roleName - role of the invitee in the organization
     * @param ipAddress - ipAddress of the invitation
     * @param acceptURL - acceptURL of the invitation
     * @param rejectURL - rejectURL of the invitation
     * @param idp - invitation validity period
     * @param sendMail - boolean flag to whether to send mail for invited user
     * @param useServiceOrgLogo - boolean flag to whether to use service org logo in mail
     * @return true if the invitation is sent successfully.
     * @throws IAMException
     */
    public boolean reInviteUser(int orgType,long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, boolean sendMail,boolean useServiceOrgLogo) throws IAMException {
        // Passes null argsData, customParam and replyToEmail, with false as the final flag.
        return reInviteUser(orgType, zsoid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, null, null, idp, sendMail, useServiceOrgLogo, null, false);
    }
    
    /**
     * reInvite user to join an organization
     * @param orgType - orgType of service org
     * @param zsoid - zsoid of the organization in which the reInvitation is to be sent 
     * @param emailID - emailID of the invitee
     * @param firstName - first name of the invitee
     * @param lastName - last name of the invitee
     * @param roleName - role of the invitee in the organization
     * @param ipAddress - ipAddress of the invitation
     * @param acceptURL - acceptURL of the invitation
     * @param rejectURL - rejectURL of the invitation
     * @param argsData - arguments data for the invitation
     * @param customParam - custom parameters for the invitation
     * @param idp - invitation validity period
     * @param sendMail - boolean flag to whether to send mail for invited user
     * @param useServiceOrgLogo - boolean flag to whether to use service org logo in mail
     * @param replyToEmail - replyToEmail
     * @return true if the invitation is sent successfully.
     * @throws IAMException
     */
    public boolean reInviteUser(int orgType,long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp,boolean  sendMail,boolean useServiceOrgLogo,String replyToEmail) throws IAMException 
    {
        // Same as the full overload with false as the final flag. Every reInviteUser overload ends
        // in that call.
        return reInviteUser(orgType, zsoid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useServiceOrgLogo, replyToEmail, false);
    }

    /**
     * Re-sends an existing invitation. Returns true only when the PUT response names a resource
     * instance.
     */
    @Override
    public boolean reInviteUser(int orgType, long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail,boolean useServiceOrgLogo, String replyToEmail,boolean addUserToOrg) throws IAMException
    {
        // getAppService returns null for zsoid -1, so an unset id fails here with SORG111, the
        // same as a missing or disabled org.
        AppService sorg = getAppService(orgType, zsoid);
        if (sorg == null || !sorg.isEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        Invitation inv = Util.serviceOrgAPI.getInvitation(orgType, zsoid, emailID);
        if (inv == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.A102);
        }
        // zarid in argsData creation
        String oldargData = inv.getArgsData();

        // The stored argsData is the base. Keys in the caller's argsData overwrite matching keys,
        // and all other stored keys are kept.
        org.json.JSONObject newargJson = null;
        if (IAMUtil.isValid(oldargData))
        {
            newargJson = new org.json.JSONObject(oldargData);
        }
        else
        {
            newargJson = new org.json.JSONObject();
        }
        if (IAMUtil.isValid(argsData))
        {
            JSONObject serviceArgData = new JSONObject(argsData);
            Iterator<String> keys = serviceArgData.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                newargJson.put(key, serviceArgData.get(key));
            }
        }

        ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder();        
        // App account types carry the role only as a zarid inside argsData and never set userRole.
        // A role name with no zarid fails with AA105 before anything is sent.
        if (ServiceOrgUtil.isAppAccountAndExternalSupported(orgType))
        {
            String zarid = ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(orgType, true), roleName);
            if (zarid == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
            newargJson.put("zarid", zarid);
        }
        else if (roleName != null && "admin".equalsIgnoreCase(roleName))
        {

            invDetails.setUserRole(AppServiceMember.UserRole.MODERATOR.getRoleInt());
        }
        else if (roleName != null && "superadmin".equalsIgnoreCase(roleName))
        {
            invDetails.setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt());
        }
        else
        {
            invDetails.setUserRole(inv.getOrgRole());

        }
        boolean isValidReplyTo = false;
        // A reply-to equal to the invitee's own address, ignoring case, is dropped without being
        // checked.
        if(IAMUtil.isValid(replyToEmail) && ! replyToEmail.equalsIgnoreCase(inv.getEmailId())){
            isValidReplyTo = checkReplyto(orgType, sorg.getZid(), replyToEmail);
        }
        // Status is set to 0 on every re-invite, whatever it was before.
        invDetails.setStatus(0);
        // An idp of -1, or one IdentityProvider does not recognise, falls back to ZOHO.
        if (idp != -1 && AccountsConstants.IdentityProvider.valueOfInt(idp) != null)
        {
            invDetails.setIdp(idp);
        }
        else
        {
            invDetails.setIdp(AccountsConstants.IdentityProvider.ZOHO.dbValue());
        }
        // Names are sent only when isChangeinValue reports a difference, so unchanged fields stay
        // unset in the update.
        if (isChangeinValue(firstName, inv.getFirstName()))
        {
            invDetails.setFirstName(firstName);
        }
        if (isChangeinValue(lastName, inv.getLastName()))
        {
            invDetails.setLastName(lastName);
        }
        // URLs are compared ignoring case, so a URL that differs only in case is not sent.
        if (Util.isValid(acceptURL) && !inv.getAcceptUrl().equalsIgnoreCase(acceptURL))
        {
            invDetails.setAcceptUrl(acceptURL);
        }
        if (Util.isValid(rejectURL) && !inv.getRejectUrl().equalsIgnoreCase(rejectURL))
        {
            invDetails.setRejectUrl(rejectURL);
        }
        if(isValidReplyTo){
            newargJson.put("REPLY_TO",replyToEmail);
        }
        // An empty merged object is not sent, so argsData is left unset rather than set to "{}".
        if (newargJson.length() > 0)
        {
            invDetails.setArgsData(newargJson.toString());
        }
        
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid,orgType,emailID);
        
        if(useServiceOrgLogo)
        {
            // The attribute carries whether the org actually has a logo, not the caller's flag.
            invUri.addAttribute("use.appservice.logo", Util.serviceOrgAPI.isServiceOrgLogoExist(orgType, zsoid));
        }
        JSONObject job       = null;
        // A failure while copying customParam is logged and not rethrown. The invitation is still
        // sent.
        if (customParam != null)
        {
            try
            {
                Set<String> keys = customParam.keySet();
                job = new JSONObject();
                for (String key : keys)
                {
                    job.put(key, customParam.get(key));
                }
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Invalid param map", e);
            }
        }
        if(job != null && job.length()>0)
        {
            invUri.addAttribute("CUSTOM_PARAM", job);
        }

        // Flag the invitation to add the invitee to the service org owner's org
        if (addUserToOrg)
        {
            User sorgOwner = Util.USERAPI.getUser(sorg.getOwner());
            if (sorgOwner != null)
            {
                if (sorgOwner.isOrgUser())
                {
                    if (Util.serviceOrgAPI.isMember(orgType, zsoid, sorgOwner.getZUID()))
                    {
                        JSONObject argsDataObj = null;
                        if (IAMUtil.isValid(invDetails.getArgsData()))
                        {
                            argsDataObj = new JSONObject(invDetails.getArgsData());
                        }
                        else
                        {
                            argsDataObj = new JSONObject();
                        }
                        argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
                        argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), sorgOwner.getZoid());
                        invDetails.setArgsData(argsDataObj.toString());
                    }
                    else
                    {
                        LOGGER.log(Level.WARNING, "Owner not member hence not adding to org");
                    }
                }
                else
                {
                    LOGGER.log(Level.WARNING, "Owner not org user");
                }

            }
            else
            {
                LOGGER.log(Level.WARNING, "ServiceOrg owner not present so ignore org addition");
            }
        }
        // allow.restrict is always "true". send.mail is passed as the string "true" or "false".
        URI invu = RestProtoUtil.PUT(invUri.addAttribute("allow.restrict","true").addAttribute("send.mail", sendMail ? "true": "false"),invDetails.build());

        String email = invu.getResourceInstance();
        if (email != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns null, not an empty list, when the lookup yields no array.
     */
    public List<Invitation> _getInvitations(int orgType, long zsoid, String[] emails) throws IAMException
    {
        AppService sorg = getAppService(orgType, zsoid);
        if (sorg == null || !sorg.isEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

        int sorgType =  ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgInvitation[] invs = (ServiceOrgInvitation[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid,orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGINVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emails)).build());

        if (invs != null)
        {
            ArrayList<Invitation> inv = new ArrayList<>(invs.length);
            for (ServiceOrgInvitation in : invs)
            {
                inv.add(ProtoToZliteUtil.toInvitation(in));
            }
            return inv;
        }
        return null;
    }
    
    public List<InvitationDetails> _getUserInvitedOrgDetails(int orgType, String[] zsoids, String emailId) throws IAMException
    {

        // Either an email address or an IAM-format mobile number is accepted as the identifier.
        if (!IAMUtil.isValidEmailId(emailId) && !IAMUtil.isValidIAMMobileFormat(emailId))
        {
            throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo :: " +emailId);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // -1 from the conversion means the org type has no mapping.
        if (orgOrgType == -1)
        {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        // Matches rows whose org id is in zsoids and whose email equals emailId.
        URI uri = AccountsInternal.getInvitedOrgDetailsURI(orgOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.ORG_ID, Criteria.Comparator.IN, (Object[])zsoids).and((new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, emailId)))).build();
        InvitedOrgDetails[] invitedOrgDetails = (InvitedOrgDetails[]) RestProtoUtil.GETS(uri);

        if (invitedOrgDetails == null)
        {
            return null;
        }
        List<InvitationDetails> invitationDetails = new ArrayList<>(invitedOrgDetails.length);
        for (InvitedOrgDetails orgDetails : invitedOrgDetails)
        {
            invitationDetails.add(ProtoToZliteUtil.toInvitationDetails(orgDetails));
        }
        return invitationDetails;
    }

    /**
     * Resolves a service org or an app account as an AppService. Returns null for zid -1, and also
     * for a type that is neither kind. ResourceException is re-raised as IAMException with the
     * same code, and any other non-IAM exception becomes Z101.
     */
    private AppService getAppService(int type, long zid) throws IAMException
    {
        if (zid == -1)
        {
            return null;
        }

        try
        {
            VO vo = null;
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(type,true);
            AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType,false,true,true);
            if (oit.isServiceOrg())
            {
                vo = Util.serviceOrgAPI.getServiceOrg(type, zid);
            }
            else if (oit.isAppAccountType())
            {
                AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
                // App account types without external user support are rejected with AA121.
                if (!det.isExternalUserSupportAdded())
                {
                    throw new IAMException(IAMException.IAMErrorCode.AA121);
                }
                AppModelUtil.addOrgType(orgOrgType);
                AppAccount app = Util.appAccountVOAPI.getAppAccount(type, zid);
                
                // Register the app account as a service org sub service when it is missing
                if(app != null  && AccountsInternal.getServiceOrgURI(orgOrgType,zid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(), new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, type)).GET() == null)
                {
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
                    AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(app.isExposed());
                    // A missing exposed mapping defaults to NORMAL_ORG.
                    if(exposedType == null)
                    {
                        exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
                    }
                    int isExposed = exposedType.getType();
                    int environment = AccountsConstants.Environment.getValidEnvironment(app.getEnvironment());
                    serviceOrgB.setOrgName(app.getOrgName()).setDescription(app.getDescription()).setCreatedBy(String.valueOf(app.getCreatedBy())).setIsExposed(isExposed)
                    .setEnvironment(environment);
                    // The service org reuses the app account's zaaid as its zsoid, so later
                    // lookups by zid find the same record.
                    serviceOrgB.setZsoid(app.getZaaid());
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(type);
                    suborg.setDescription(app.getDescription()).setZuid(String.valueOf(app.getCreatedBy()))
                    .setIsExposed(isExposed).setEnvironment(environment);
                    serviceOrgB.addServiceOrgSubService(suborg);
                    RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType).addHeader(AccountsConstants.Header.SERVICE_MIGRATION_MODE.getValue(),"true"), serviceOrgB.build());
                    
                }
                vo = app;
            }
            return (AppService) vo;
        }
        catch (IAMException e)
        {
            throw e;
        }
        catch (ResourceException e)
        {
            throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorMessage());
        }
        catch (Exception e)
        {
            throw new com.adventnet.iam.IAMException(IAMException.IAMErrorCode.Z101,e);
        }
    }

    @Override
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail)
            throws com.adventnet.iam.IAMException
    {
        // The overloads fill defaults in turn: useCallback false, skipAddingToServiceOrg false,
        // useServiceOrgLogo false, replyToEmail null, addUserToOrg false, and null as the last
        // argument.
        return inviteUser(type, invitation, ipAddress, customParam, sendMail, false, false);
    }

    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail, boolean useCallback)
            throws com.adventnet.iam.IAMException
    {
        return inviteUser(type, invitation, ipAddress, customParam, sendMail, useCallback, false);
    }

    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg)
            throws com.adventnet.iam.IAMException
    {

        return inviteUser(type, invitation, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg,false);
    }
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg,boolean useServiceOrgLogo)
            throws com.adventnet.iam.IAMException
    {
        return inviteUser(type, invitation, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg,useServiceOrgLogo,null,false);

    }
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail)throws com.adventnet.iam.IAMException
    {
        return inviteUser(type, invitation, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail,false);
    }
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail,boolean addUserToOrg) throws com.adventnet.iam.IAMException{
        return inviteUser(type, invitation, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail,addUserToOrg,null);
    }  

	@Override
	public boolean inviteUser(int type,Invitation inv, String clientIP, VOMap<Object> customParam,boolean sendMail, boolean useCallback,boolean skipAddingToServiceOrg,boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg, String sOrgName) throws IAMException {
		
		AppService sorg = getAppService(type, inv.getZID());
		
		if ((sorg == null) || (!sorg.isEnabled())) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		else if (sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(type)) {
			throw new IAMException(IAMErrorCode.SORG130);
		}
		
		String emailID = inv.getEmailId();
		
		// The user is looked up with the address as given, before any lowercasing.
		User u = Util.USERAPI.getUser(emailID);
		
		boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);

		if (com.zoho.accounts.internal.util.Util.isValidEmailId(emailID)) {
			// Only the local copy is lowercased for the checks below; the invitation keeps its
			// original case.
			emailID = emailID.toLowerCase();
			// Blocked domains only reject addresses with no existing user, so a known user on a
			// blocked domain can still be invited.
			if ((u == null) && (IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID))) {
				throw new IAMException(IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() +" mail id cannot be added");
			} else if ((emailID.contains("+") && emailID.split("@").length == 2)) {
				if (!EmailValidator
						.isPlusCharacterAllowed(emailID.split("@")[1])) {
					throw new IAMException(IAMErrorCode.U131);
				}
			}
		} else if (!isMobileNo) {
			throw new IAMException(IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo "+ emailID);
		}
		

		boolean isValidReplyTo = false;
		// Reply-to is checked only when it is set and differs, ignoring case, from the invitee's
		// own address.
		if ((IAMUtil.isValid(replyToEmail)
				&& !replyToEmail.equalsIgnoreCase(inv.getEmailId()))) {
			isValidReplyTo = checkReplyto(type,sorg.getZid(), replyToEmail);
		}
		JSONObject argsDataObj=null;
		String argsData = inv.getArgsData();
		// Existing args JSON is kept and merged; keys put below overwrite same-named keys from it.
		// Malformed JSON throws JSONException and aborts the invite.
		if (IAMUtil.isValid(argsData)) {
			argsDataObj = new JSONObject(argsData);
		}else{
			argsDataObj = new JSONObject();
		}

		if (skipAddingToServiceOrg) {
			argsDataObj.put("skipAddingToServiceOrg",skipAddingToServiceOrg);
		}
		if (useCallback) {
			argsDataObj.put("callback",useCallback);
		}
		if(inv.getDisplayName() != null){
			argsDataObj.put("DISPLAY_NAME",inv.getDisplayName());
		}
		// -1 means no expiry was given, so the key is left out.
		if (inv.getExpiryDays() != -1) {
			argsDataObj.put("EXPIRY_DAYS",inv.getExpiryDays());
		}
		if (isValidReplyTo) {
			argsDataObj.put("REPLY_TO", replyToEmail);
		}
		if(IAMUtil.isValid(sOrgName)) {
			argsDataObj.put("ORG_NAME", sOrgName);
		}
		if (IAMUtil.isValid(inv.getInvitationLanguage())) {
			argsDataObj.put("invitation_language", inv.getInvitationLanguage());
		}

		// Org addition is best effort: an owner who is missing, not an org user, or not a member
		// only logs a warning and the invite still goes out.
		if (addUserToOrg) {
			User sorgOwner = Util.USERAPI.getUser(sorg.getOwner());
			if (sorgOwner != null) {
				if (sorgOwner.isOrgUser()) {
					if (Util.serviceOrgAPI.isMember(type, inv.getZID(), sorgOwner.getZUID())) {
						argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
						argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), sorgOwner.getZoid());
					}else {
						LOGGER.log(Level.WARNING, "Owner not member hence not adding to org");
					}
				}else {
					LOGGER.log(Level.WARNING, "Owner not org user");
				}
			}else {
				LOGGER.log(Level.WARNING, "ServiceOrg owner not present so ignore org addition");
			}
		}
		// Types with app-account support need a role id for the invitation's role; an unknown role
		// fails the whole call.
		if(ServiceOrgUtil.isAppAccountAndExternalSupported(type)) {
			String roleName = inv.getRoleName();
			String zarid=ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(type, true), roleName);
			if(zarid==null) {
				throw new IAMException(IAMErrorCode.AA105);
			}
			argsDataObj.put("zarid", zarid);
		}
		if(inv.getInvitationTemplateID() > 0) {
			argsDataObj.put("TEMPLATE_ID", inv.getInvitationTemplateID());
		}
		// The merged JSON is written back into the caller's Invitation, and only when it holds at
		// least one key.
		if (argsDataObj.length() > 0) {
			inv.setArgsData(argsDataObj.toString());
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
		
		ServiceOrgInvitation sorgInv = toServiceOrgInvitation(inv, clientIP);
		ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(Integer.valueOf(sorgType), Long.valueOf(inv.getZID()), Integer.valueOf(type));
		
		
		invURI.addAttribute("send.mail", sendMail ? "true" : "false");
		if(inv.getUserType() == 7){
			invURI.addAttribute("send.default.template", "true");
		}
		if(useServiceOrgLogo){
			// The attribute carries whether a logo exists, not just true.
			invURI.addAttribute("use.appservice.logo",Util.serviceOrgAPI.isServiceOrgLogoExist(type, inv.getZID()));
		}
		JSONObject job = null;
		// Copy failures are logged, not thrown; the invite is still sent.
		if (customParam != null) {
			try {
				Set<String> keys = customParam.keySet();
				job = new JSONObject();
				for (String key : keys) {
					job.put(key, customParam.get(key));
				}
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Invalid param map", ex);
			}
		}
		if (job != null && job.length() > 0) {
			invURI.addAttribute("CUSTOM_PARAM", job);
		}
		// True only when the POST returns a non-null response.
		return RestProtoUtil.POST(invURI, sorgInv) != null;
	}
	
	/**
	 * Same as the full list form with callback and skip-adding both off.
	 */
	public void inviteUser(int type, List<Invitation> inv, String clientIP,	VOMap<VOMap<Object>> customParams, boolean sendMail) throws IAMException {
		inviteUser(type, inv, clientIP, customParams, sendMail, false, false);
	}

	public void inviteUser(int type, List<Invitation> inv, String clientIP,
			VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback) throws IAMException {
		inviteUser(type, inv, clientIP, customParams, sendMail, useCallback, false);
	}
	
	/**
	 * The org is looked up and checked only from the first invitation's ZID, so an empty list
	 * fails on get(0). The first invalid invitee throws; invitations already posted in the loop
	 * stay sent. Display name, expiry, reply-to and org addition are not applied here.
	 */
	public void inviteUser(int type, List<Invitation> inv, String clientIP,
			VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException {
		
		AppService sorg = getAppService(type, inv.get(0).getZID());
		
		if ((sorg == null) || (!sorg.isEnabled())) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		else if (sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(type)) {
			throw new IAMException(IAMErrorCode.SORG130);
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
		
		for(Invitation invitation: inv) {

			String emailID = invitation.getEmailId();
			
			User u = Util.USERAPI.getUser(emailID);
			
			boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);

			if (com.zoho.accounts.internal.util.Util.isValidEmailId(emailID)) {
				emailID = emailID.toLowerCase();
				if ((u == null) && (IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID))) {
					throw new IAMException(IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() +" mail id cannot be added");
				}else if ((emailID.contains("+") && emailID.split("@").length == 2)) {
					if (!EmailValidator
							.isPlusCharacterAllowed(emailID.split("@")[1])) {
						throw new IAMException(IAMErrorCode.U131);
					}
				}
			} else if (!isMobileNo) {
				throw new IAMException(IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo "+ emailID);
			}

			ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(Integer.valueOf(sorgType), Long.valueOf(invitation.getZID()), Integer.valueOf(type));
			invURI.addAttribute("send.mail", sendMail ? "true" : "false");
			// Custom params are keyed by the invitee address exactly as given, not lowercased.
			VOMap<Object> customParam =  (customParams != null) ? customParams.get(invitation.getEmailId()) : null;
			
			JSONObject argsDataObj=null;
			String argsData = invitation.getArgsData();
			if (IAMUtil.isValid(argsData)) {
				argsDataObj = new JSONObject(argsData);
			}else{
				argsDataObj = new JSONObject();
			}

			if (skipAddingToServiceOrg) {
				argsDataObj.put("skipAddingToServiceOrg",skipAddingToServiceOrg);
			}
			if (useCallback) {
				argsDataObj.put("callback",useCallback);
			}

			if(ServiceOrgUtil.isAppAccountAndExternalSupported(type)) {
				String roleName = invitation.getRoleName();
				String zarid=ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(type, true), roleName);
				if(zarid==null) {
					throw new IAMException(IAMErrorCode.AA105);
				}
				argsDataObj.put("zarid", zarid);
			}
						
			if(invitation.getInvitationTemplateID() > 0) {
				argsDataObj.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
			}
			if (argsDataObj.length() > 0) {
				invitation.setArgsData(argsDataObj.toString());
			}
			
			JSONObject job = null;
			if (customParam != null) {
				try {
					Set<String> keys = customParam.keySet();
					job = new JSONObject();
					for (String key : keys) {
						job.put(key, customParam.get(key));
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Invalid param map", ex);
				}
			}
			if (job != null && job.length() > 0) {
				invURI.addAttribute("CUSTOM_PARAM", job);
			}
			ServiceOrgInvitation sorgInv = toServiceOrgInvitation(invitation, clientIP);
			// The POST response is ignored.
			RestProtoUtil.POST(invURI, sorgInv);
		}
	}
	
	@Override
	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail) throws IAMException {
		return inviteUsers(type, inv, clientIP, customParams, sendMail, false, false);
	}

	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback) throws IAMException {
		return inviteUsers(type, inv, clientIP, customParams, sendMail, useCallback, false);
	}

	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback,
			boolean skipAddingToServiceOrg) throws IAMException {
		return inviteUsers(type, inv, clientIP, customParams, sendMail, useCallback, skipAddingToServiceOrg, false);
	}

	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback,
			boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException {
		return inviteUsers(type, inv, clientIP, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, null, false);
	}

	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback,
			boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail) throws IAMException {
		return inviteUsers(type, inv, clientIP, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, false);
	}
	
	/**
	 * Returns null for a null or empty list. Invitees are not email-checked here; each one lands
	 * in the result under "SUCCESS" or under an error code, so one failure does not stop the
	 * batch.
	 */
	public Map<String,List<String>> inviteUsers(int type, List<Invitation> inv,
			String clientIP, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback,
			boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg) throws IAMException {
		
		if(inv==null || inv.isEmpty()) {
			return null;
		}
		
		AppService sorg = getAppService(type, inv.get(0).getZID());
		
		if ((sorg == null) || (!sorg.isEnabled())) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		else if (sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(type)) {
			throw new IAMException(IAMErrorCode.SORG130);
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
		
		Map<String,List<String>> result = new HashMap<String,List<String>>();
		
		String zoid = null; 
		// The owner's org is resolved once for the whole batch; a null zoid disables org addition
		// for every invitee.
		if(addUserToOrg) {
			User sorgOwner = Util.USERAPI.getUser(sorg.getOwner());
			if (sorgOwner != null) {
				if (sorgOwner.isOrgUser()) {
					if (Util.serviceOrgAPI.isMember(type, inv.get(0).getZID(), sorgOwner.getZUID())) {
						zoid = sorgOwner.getZoid();
					}else {
						LOGGER.log(Level.WARNING, "Owner not member hence not adding to org");
					}
				}else {
					LOGGER.log(Level.WARNING, "Owner not org user");
				}
			}else {
				LOGGER.log(Level.WARNING, "ServiceOrg owner not present so ignore org addition");
			}
		}
		boolean isLogoExist = false;
		if(useServiceOrgLogo){
			// The logo check runs once, against the org found from the first invitation.
			isLogoExist = Util.serviceOrgAPI.isServiceOrgLogoExist(type, sorg.getZID());
		}
		
		boolean isValidReplyTo = checkReplyto(type,sorg.getZid(), replyToEmail);
		
		for(Invitation invitation: inv) {

			ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(Integer.valueOf(sorgType), Long.valueOf(invitation.getZID()), Integer.valueOf(type));
			invURI.addAttribute("send.mail", sendMail ? "true" : "false");

			if(isLogoExist){
				invURI.addAttribute("use.appservice.logo",true);
			}
			
			VOMap<Object> customParam =  (customParams != null) ? customParams.get(invitation.getEmailId()) : null;
			
			JSONObject argsDataObj=null;
			String argsData = invitation.getArgsData();
			if (IAMUtil.isValid(argsData)) {
				argsDataObj = new JSONObject(argsData);
			}else{
				argsDataObj = new JSONObject();
			}

			if (skipAddingToServiceOrg) {
				argsDataObj.put("skipAddingToServiceOrg",skipAddingToServiceOrg);
			}
			if (useCallback) {
				argsDataObj.put("callback",useCallback);
			}
			if(invitation.getDisplayName() != null){
				argsDataObj.put("DISPLAY_NAME",invitation.getDisplayName());
			}
			if (invitation.getExpiryDays() != -1) {
				argsDataObj.put("EXPIRY_DAYS",invitation.getExpiryDays());
			}
			// Reply-to is checked once for the batch but skipped for the invitee whose own address
			// it is.
			if (isValidReplyTo && !replyToEmail.equalsIgnoreCase(invitation.getEmailId())) {
				argsDataObj.put("REPLY_TO", replyToEmail);
			}
			
			if(addUserToOrg && IAMUtil.isValid(zoid)) {
				argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
				argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), zoid);
			}

			if(ServiceOrgUtil.isAppAccountAndExternalSupported(type)) {
				String roleName = invitation.getRoleName();
				String zarid=ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(type, true), roleName);
				// A role with no id is recorded under AA105 and the invitation is skipped rather
				// than thrown.
				if(zarid==null) {
					if(!result.containsKey(IAMErrorCode.AA105.getErrorCode())){
						result.put(IAMErrorCode.AA105.getErrorCode(), new ArrayList<String>());
					}
					result.get(IAMErrorCode.AA105.getErrorCode()).add(invitation.getEmailId());
					// no valid role for this invitation, so it is not sent
					continue;
				}
				argsDataObj.put("zarid", zarid);
			}
			if(invitation.getInvitationTemplateID() > 0) {
				argsDataObj.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
			}
			if (argsDataObj.length() > 0) {
				invitation.setArgsData(argsDataObj.toString());
			}
			
			JSONObject job = null;
			if (customParam != null) {
				try {
					Set<String> keys = customParam.keySet();
					job = new JSONObject();
					for (String key : keys) {
						job.put(key, customParam.get(key));
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Invalid param map", ex);
				}
			}
			if (job != null && job.length() > 0) {
				invURI.addAttribute("CUSTOM_PARAM", job);
			}
			
			// Only building the proto and the POST are caught; an exception before this point,
			// such as bad args JSON, aborts the remaining batch.
			try {
				ServiceOrgInvitation sorgInv = toServiceOrgInvitation(invitation, clientIP);
				RestProtoUtil.POST(invURI, sorgInv);
				if(!result.containsKey("SUCCESS")){
					result.put("SUCCESS", new ArrayList<String>());
				}
				result.get("SUCCESS").add(invitation.getEmailId());
			} catch (Exception ex) {
				LOGGER.log(Level.INFO,"Exception while invite user in sorg {0}, email {1} -- {2}", new Object[]{invitation.getZSOID(),invitation.getEmailId(),ex});
				// Non-IAM errors are grouped by message; a null message becomes a null key, which
				// HashMap accepts.
				String exCode = ex instanceof IAMException ? ((IAMException)ex).getErrorCode() : ex.getMessage();
				if(!result.containsKey(exCode)){
					result.put(exCode, new ArrayList<String>());
				}
				result.get(exCode).add(invitation.getEmailId());
			}
		}
		return result;
	}
	
	@Override
	public Invitation getInvitation(int orgType, long zsoid, String emailId) throws IAMException {
		
		AppService sorg = getAppService(orgType, zsoid);
		
		if ((sorg == null) || (!sorg.isEnabled())) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(Integer.valueOf(sorgType), Long.valueOf(zsoid), Integer.valueOf(orgType), emailId);
		// The email is part of the URI, so this fetches that single invitation.
		ServiceOrgInvitation proto = (ServiceOrgInvitation)RestProtoUtil.GET(invURI);
		return ProtoToZliteUtil.toInvitation(proto);
	}

	public List<Invitation> getInvitations(int orgType, long zsoid) throws IAMException {
		
		AppService sorg = getAppService(orgType, zsoid);
		
		if ((sorg == null) || (!sorg.isEnabled())) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		ServiceOrgInvitationURI invURI = AccountsInternal.getServiceOrgInvitationURI(Integer.valueOf(sorgType), Long.valueOf(zsoid), Integer.valueOf(orgType));
		ServiceOrgInvitation[] protos = (ServiceOrgInvitation[]) RestProtoUtil.GETS(invURI);
		// A null fetch returns null, not an empty list; otherwise one Invitation per proto, in the
		// same order.
		if(protos == null) {
			return null;
		}else {
			ArrayList<Invitation> inv = new ArrayList<Invitation>(protos.length);
			for(ServiceOrgInvitation sorgInv : protos) {
				inv.add(ProtoToZliteUtil.toInvitation(sorgInv));
			}
			return inv;
		}
	}

    @Override
    public List<InvitationDetails> getUserInvitedOrgDetails(int orgType, String emailId,int inviteStatus) throws IAMException
    {
        // Accepts either a valid email address or an IAM-format mobile number, otherwise U128.
        if(!IAMUtil.isValidEmailId(emailId) && !IAMUtil.isValidIAMMobileFormat(emailId)) {
            throw new IAMException(IAMException.IAMErrorCode.U128,"Invalid mail-id/iamFormatMobileNo :: "+emailId);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // -1 from the conversion marks an org type with no converted form.
        if(orgOrgType == -1){
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        // The criteria filters on the unconverted orgType, while the URI is built from the
        // converted one.
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.ORG_TYPE,orgType).and(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID,emailId));
        // An inviteStatus of -1 means invitations of every status are returned.
        if(inviteStatus != -1) {
            criteria.and(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.STATUS,inviteStatus));
        }
        AccountsInternal.InvitedOrgDetailsURI uri = AccountsInternal.getInvitedOrgDetailsURI(orgOrgType).getQueryString().setCriteria(criteria).build();
        AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] invitedOrgDetails = (AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[]) RestProtoUtil.GETS(uri);
        // Returns null, not an empty list, when the lookup yields nothing.
        if(invitedOrgDetails == null){
            return null;
        }
        List<InvitationDetails> invitationDetails = new ArrayList<InvitationDetails>(invitedOrgDetails.length);
        for(AccountsInternalProto.ServiceOrgType.InvitedOrgDetails orgDetails : invitedOrgDetails) {
            invitationDetails.add(ProtoToZliteUtil.toInvitationDetails(orgDetails));
        }
        return invitationDetails;
    }
    private boolean isChangeinValue(String newValue,String oldValue){
        if(newValue == null) {
            return false;
        }
        if(oldValue == null) {
            return true;
        }
        return !oldValue.equalsIgnoreCase(newValue);
    }
    private AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation toServiceOrgInvitation(Invitation invitation,String ipAddress){
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder inv = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setEmailId(invitation.getEmailId()).setUserType(invitation.getUserType()).setUserRole(invitation.getOrgRole()).setStatus(0);
        if(invitation.getIDP() != -1 && AccountsConstants.IdentityProvider.valueOfInt(invitation.getIDP()) != null){
            inv.setIdp(invitation.getIDP());
        }
        else{
            inv.setIdp(AccountsConstants.IdentityProvider.ZOHO.dbValue());
        }
        if(invitation.getFirstName() != null){
            inv.setFirstName(invitation.getFirstName());
        }
        if(invitation.getLastName() != null){
            inv.setLastName(invitation.getLastName());
        }
        if(invitation.getAcceptUrl() != null){
            inv.setAcceptUrl(invitation.getAcceptUrl());
        }
        if(invitation.getRejectUrl() != null){
            inv.setRejectUrl(invitation.getRejectUrl());
        }
        if(invitation.getArgsData() != null) {
            inv.setArgsData(invitation.getArgsData());
        }
        return inv.build();
    }
    @Override
    public boolean setUserServicePreference(int orgType, String zuid, String key, String value) throws IAMException
    {
        // Any invalid key, value or zuid returns false without an exception. An unconvertible org
        // type throws SORG101.
        if (IAMUtil.isValid(key) && IAMUtil.isValid(value) && IAMUtil.isValid(zuid)) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        	if(orgOrgType == -1){
        	   throw new IAMException(IAMException.IAMErrorCode.SORG101);
            }
            // The user must exist, otherwise U101 is thrown before anything is written.
            User user = Util.USERAPI.getUserFromZUID(zuid);
            if (user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference.Builder usopBuilder = AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference.newBuilder();
            // The stored record carries the unconverted orgType, while the URI uses the converted
            // one.
            usopBuilder.setZuid(zuid).setOrgType(orgType);
            usopBuilder.setPreferenceKey(key).setPreferenceValue(value);
            try {
                AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid).POST(usopBuilder.build());
                return true;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception during set Preference for {0} - {1} {2}", new Object[]{orgType,zuid,e});
                return false;
            }
        }
        return false;
    }
    @Override
    public boolean deleteUserServicePreference(int orgType, String zuid, String key) throws IAMException
    {
        if (IAMUtil.isValid(key) && IAMUtil.isValid(zuid)) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            if(orgOrgType == -1){
                throw new IAMException(IAMException.IAMErrorCode.SORG101);
            }
            // The key criteria limits the delete to that one preference.
            // deleteAllUserServicePreference sends the same URI without criteria, which removes
            // every preference of the zuid.
            Criteria cri = new Criteria(AccountsInternal.RESOURCE.USERSERVICEORGPREFERENCE.PREFERENCE_KEY, key);
            AccountsInternal.UserServiceOrgPreferenceURI usopURI = AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid);
            usopURI = usopURI.getQueryString().setCriteria(cri).build();
            return RestProtoUtil.DELETE(usopURI);
        }
        return false;
    }

    @Override
    public boolean deleteAllUserServicePreference(int orgType, String zuid) throws IAMException {
        if (!IAMUtil.isValid(zuid)) {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.SORG101);
        }
        // No key criteria, so all preferences of this zuid for the org type are deleted.
        return RestProtoUtil.DELETE(AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid));
    }

    @Override
    public String getUserServicePreference(int orgType, String zuid, String key) throws IAMException
    {
        if(IAMUtil.isValid(key) && IAMUtil.isValid(zuid)) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            if(orgOrgType == -1){
                    throw new IAMException(IAMException.IAMErrorCode.SORG101);
            }
            Criteria cri = new Criteria(AccountsInternal.RESOURCE.USERSERVICEORGPREFERENCE.PREFERENCE_KEY, key);
            AccountsInternal.UserServiceOrgPreferenceURI usopURI = AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid);
            usopURI = usopURI.getQueryString().setCriteria(cri).build();
            AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference usop = (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference) RestProtoUtil.GET(usopURI);
            // null is returned both for invalid input and when no preference is stored for the
            // key.
            if (usop != null) {
                return usop.getPreferenceValue();
            }
            return null;
        }
        return null;
    }

    @Override
    public boolean associatePartnerOrg(int orgType, String partnerZaid, long zsoid) throws IAMException
    {
        // The parent type is derived from orgType with the "sorg" kind and is used as the first
        // segment of the configuration URI.
        int parentType = ServiceOrgUtil.getPartnerType(orgType, "sorg");
        // partnerZaid must be numeric. parseLong throws NumberFormatException, not IAMException,
        // for anything else.
        Org org = Util.ORGAPI.getOrg(Long.parseLong(partnerZaid));
        if(org == null){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // Only orgs whose account type matches PARTNER, ignoring case, can own service orgs.
        if(!AccountsConstants.AccountType.PARTNER.name().equalsIgnoreCase(org.getAccountType())){
            throw new IAMException(IAMException.IAMErrorCode.ZP102);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg == null){
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled()){
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // A partner counts as associated unless the partner ZID is null or "-1". Associating again
        // requires disassociating first, otherwise SORG131 is thrown.
        if(serviceOrg.getPartnerZID() != null && !"-1".equalsIgnoreCase(serviceOrg.getPartnerZID())){
            throw new IAMException(IAMException.IAMErrorCode.SORG131);
        }
        try {
            // The association is stored as the PARTNER_ZOID configuration on the service org.
            // disassociatePartnerOrg deletes that same config name.
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration serviceOrgConfiguration = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.PARTNER_ZOID.getConfigName()).setConfigValue(partnerZaid).build();
            AccountsInternal.getServiceOrgConfigurationURI(parentType, zsoid,orgType).POST(serviceOrgConfiguration);
        }
        catch (Exception e){
            LOGGER.log(Level.WARNING, "Exception during Associate ServiceOrg for {0} {1} - {2} {3}", new Object[]{orgType,partnerZaid,zsoid,e});
            return false;
        }
        return true;
    }
    @Override
    public boolean disassociatePartnerOrg(int orgType, long zsoid) throws IAMException {
        int parentType = ServiceOrgUtil.getPartnerType(orgType, "sorg");
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg == null){
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if(serviceOrg.getPartnerZID() == null){
            throw new IAMException(IAMException.IAMErrorCode.SORG132);
        }
        try {
            // Deleting the PARTNER_ZOID configuration is what ends the association. Exceptions are
            // logged and reported as false.
            return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgConfigurationURI(parentType,zsoid,orgType,AccountsInternalConst.AppServiceConfiguration.PARTNER_ZOID.getConfigName()));
        }
        catch (Exception e){
            LOGGER.log(Level.WARNING, "Exception during disAssociate ServiceOrg for {0} - {1} {2}", new Object[]{orgType,zsoid,e});
            return false;
        }
    }

    @Override
    public Map<String, String> getAllServiceOrgForPartner(int orgType, String partnerZaid) throws IAMException{
        int parentType = ServiceOrgUtil.getPartnerType(orgType, "sorg");
        Org org = Util.ORGAPI.getOrg(Long.parseLong(partnerZaid));
        if(org == null){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if(!AccountsConstants.AccountType.PARTNER.name().equalsIgnoreCase(org.getAccountType())){
            throw new IAMException(IAMException.IAMErrorCode.ZP102);
        }
        AccountsInternal.PartnerZAAIDURI uri =AccountsInternal.getPartnerZAAIDURI(parentType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.PARTNERZAAID.PARENT_ZID,partnerZaid)).build();
        AccountsInternalProto.ServiceOrgType.PartnerZAAID[] zsoids = (AccountsInternalProto.ServiceOrgType.PartnerZAAID[]) RestProtoUtil.GETS(uri);
        if(zsoids != null && zsoids.length > 0) {
            HashMap<String, String> children = new HashMap<String, String>();
            for (AccountsInternalProto.ServiceOrgType.PartnerZAAID zsoid : zsoids) {
                // Keyed by child ZID, so a child repeated across pages keeps the last display name
                // read.
                children.put(zsoid.getChildZid(), zsoid.getDisplayName());
            }
            // Results are paged. Every further page is merged into the same map until hasNext() is
            // false.
            if(uri.hasNext()) {
                while (uri.hasNext()) {
                    zsoids = (AccountsInternalProto.ServiceOrgType.PartnerZAAID[]) RestProtoUtil.next(uri);
                    for (AccountsInternalProto.ServiceOrgType.PartnerZAAID zsoid : zsoids) {
                        children.put(zsoid.getChildZid(), zsoid.getDisplayName());
                    }
                }
            }
            return children;
        }
        // Returns null, not an empty map, when the partner has no service orgs.
        return null;
    }

    @Override
    public boolean syncUsersToServiceOrgMember(int orgType, long zsoid, long zid, int zidType,boolean syncUsersInitailly) throws IAMException {
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        // The target service org must exist and be enabled before any link is stored.
        validateServiceOrgStatus(sorg);
        URI uri=null;
        Message message = null;
        URI usersUri = null;
        // Syncing a service org from itself is refused with false rather than an exception. The
        // org status has already been validated above, so a missing or disabled zsoid still throws
        // first.
        if(zsoid == zid ){
            LOGGER.log(Level.INFO, "Given ZSOID and ZID are same so, we can't syncUserToSorg");
            return false;
        }
        if(zidType == 34){
            throw new IAMException(IAMException.IAMErrorCode.SORG133);
        }else if(AccountsConstants.OrgType.isAppAccountType(zidType)) {
            AppAccount appAccount =  Util.appAccountVOAPI.getAppAccount(zidType,zid);
            if(appAccount == null){
                throw new IAMException(IAMException.IAMErrorCode.SORG134);
            }
            if(!appAccount.isEnabled()){
                throw new IAMException(IAMException.IAMErrorCode.SORG135);
            }
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), zid, zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
            // A missing configuration is passed to CSUtil as a null old value.
            String oldValue = conf != null ? conf.getConfigValue() : null;
            String polVal = CSUtil.getSorgSyncConfiguration(oldValue, orgType, String.valueOf(zsoid),true);

            uri = Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), String.valueOf(zid), zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
            message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).setConfigValue(polVal).build();
            // App-account members are read with the ACCOUNTMEMBERROLE sub-resource, so roles come
            // with each member.
            usersUri = Accounts.getAccountMemberURI(appAccount.getZaid(), zid, zidType).getQueryString().addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        }else{
            ServiceOrg syncFromSorg = Util.serviceOrgAPI.getServiceOrg(zidType,zid);
            if(syncFromSorg == null){
                throw new IAMException(IAMException.IAMErrorCode.SORG134);
            }
            if(!syncFromSorg.isEnabled()){
                throw new IAMException(IAMException.IAMErrorCode.SORG135);
            }
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid,zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            // A service-org source may already point at only one target. An existing
            // AUTO_PROVISION_SERVICEORG_ID value is refused here, while the app-account branch has
            // no such check and passes the old value on to CSUtil.
            if(IAMUtil.isValid(oldValue)){
                throw new IAMException(IAMException.IAMErrorCode.SORG136);
            }
            String polVal = CSUtil.getSorgSyncConfiguration(oldValue, orgType, String.valueOf(zsoid),true);
            uri = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid, zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
            message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).setConfigValue(polVal).build();
            usersUri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zid, zidType);
            }
        // Order matters here. The link is stored on the source side first, then the reverse lookup
        // on the target service org. If the lookup check below throws SORG136, the source-side
        // value written just above stays stored.
        if(uri != null && message != null){
            // Store the link on the source side, then the reverse lookup on the target service org
            RestProtoUtil.POSTonPUT(uri,message);
            // The lookup is stored on the target, so the target's own converted type is used here.
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid,orgType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            // A target service org holds only one lookup, so a second source syncing into the same
            // zsoid is refused.
            if(IAMUtil.isValid(oldValue)){
                throw new IAMException(IAMException.IAMErrorCode.SORG136);
            }
            String polVal = CSUtil.getSorgSyncConfiguration(oldValue, zidType, String.valueOf(zid),true);
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration config = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()).setConfigValue(polVal).build();
            RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid,orgType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()),config);
        }
        // Members are copied only when requested, otherwise only the links are stored. The first
        // page comes from GETS and later pages from next(). A ResourceException while paging is
        // rethrown as an IAMException with the same code and description.
        if(syncUsersInitailly) {
            // usersUri is set in both source branches. The only path that leaves it null throws
            // before reaching here.
            Message[] users = RestProtoUtil.GETS(usersUri);
            syncMembers(users, orgType, zsoid, zidType, zid);
            while (usersUri.hasNext()) {
                try {
                    users = usersUri.next();
                    syncMembers(users, orgType, zsoid, zidType, zid);
                } catch (ResourceException e) {
                    LOGGER.log(Level.WARNING,"Exception while syncing users",e);
                    throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
                }
            }
        }
        // true means the links were stored. When syncUsersInitailly is false, no member has been
        // copied yet.
        return true;
    }

	/**
	 * Removes the sync link between a service org and one member, which is an app account or
	 * another service org. Member-side configuration is updated first, then this org's lookup.
	 * Returns false only when the member has no sync configuration.
	 */
	public boolean removeServiceOrgMemberSync(int orgType, long zsoid, long zid, int zidType) throws IAMException {

		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (sorg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else {
			URI uri = null;
			String newpolVal = null;
			Message message = null;
			// Type 34 is rejected outright with SORG133.
			if (zidType == 34) {
				throw new IAMException(IAMException.IAMErrorCode.SORG133);
			} else if (AccountsConstants.OrgType.isAppAccountType(zidType)) {
				AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(zidType, zid);
				if(appAccount == null) {
					throw new IAMException(IAMException.IAMErrorCode.SORG134);
				} else if(!appAccount.isEnabled()) {
					throw new IAMException(IAMException.IAMErrorCode.SORG135);
				}
				AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), Long.valueOf(zid), Integer.valueOf(zidType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
				if (conf != null) {
					newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), orgType,
							String.valueOf(zsoid), true);
					uri = Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), appAccount.getZaaid(), Integer.valueOf(zidType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
					message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).setConfigValue(newpolVal).build();
				}
			} else {
				ServiceOrg syncFromSorg = Util.serviceOrgAPI.getServiceOrg(zidType, zid);
				if(syncFromSorg == null) {
					throw new IAMException(IAMException.IAMErrorCode.SORG134);
				} else if(!syncFromSorg.isEnabled()) {
					throw new IAMException(IAMException.IAMErrorCode.SORG135);
				}
				// Configuration URIs take the converted org type and the raw zidType together.
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(
						AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zid), Integer.valueOf(zidType),
								AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
				if (conf != null) {
					newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), orgType,
							String.valueOf(zsoid), true);
					uri = AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zid), Integer.valueOf(zidType),
							AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
					message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
							.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName())
							.setConfigValue(newpolVal).build();
				}
			}
			// uri is set only when the member-side configuration exists. Without it the method
			// returns false before the lookup is touched.
			if (uri != null) {
				// An empty result means no service orgs remain, so the configuration is deleted
				// rather than stored empty.
				if (!newpolVal.isEmpty()) {
					RestProtoUtil.POSTonPUT(uri, message);
				} else {
					RestProtoUtil.DELETE(uri);
				}
			}else{
				return false;
			}

			// Second step: remove the member from this org's lookup. It runs only after the member
			// side has been written or deleted.
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(
					AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
			// Reset so that null below means the lookup configuration was absent rather than a
			// leftover member-side value.
			newpolVal = null;
			if (conf != null) {
				newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), zidType, String.valueOf(zid),
						false);
			}
			if (newpolVal != null) {
				if (!newpolVal.isEmpty()) {
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration config = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
							.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
							.setConfigValue(newpolVal).build();
					RestProtoUtil.POSTonPUT(
							AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
							,config);
				} else {
					RestProtoUtil.DELETE(AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
				}
			} else {
				// A missing lookup is only logged; the method still returns true because the
				// member side was already updated.
				LOGGER.log(Level.WARNING, "SORG Lookup data not found {0} - {1}",
						new Object[] { orgType, zsoid });
			}
		}
		return true;
	}

	/**
	 * Removes every member listed in this org's lookup. A missing org throws SORG108 and a missing
	 * lookup throws SORG137. Individual entries that fail are logged, not thrown.
	 */
	public void removeAllServiceOrgMemberSync(int orgType, long zsoid) throws IAMException {

		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (sorg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(
				AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
		if(conf == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG137);
		}
		String parentNewPolVal = conf.getConfigValue();


		// The lookup value is a comma-separated list of "type--id" entries.
		String[] apps = conf.getConfigValue().split(",");
		if (apps != null && apps.length > 0) {
			for (String app : apps) {
				// Each entry must split into exactly two parts, type and id; for example
				// "5--1001,7--2002" yields two entries.
				String[] data = app.split("--");

				if (data.length != 2) {
					LOGGER.log(Level.WARNING, "Sorg Sync Invalid Configuration found for {0} - {1} - {2}",
							new Object[] { orgType, zsoid, app });
				} else {
					try {
						int zidType = Integer.parseInt(data[0]);
						long zid = Long.parseLong(data[1]);
						URI uri = null;
						String newpolVal = null;
						Message message = null;
						
						// For type 34, uri stays null, so the entry is logged and skipped below
						// and its lookup entry is left in place.
						if (zidType == 34) {
							// no configuration to update for this type
							message = null;
						} else if (AccountsConstants.OrgType.isAppAccountType(zidType)) {
							AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(zidType, zid);
							if(appAccount == null) {
								throw new IAMException(IAMException.IAMErrorCode.SORG134);
							} else if(!appAccount.isEnabled()) {
								throw new IAMException(IAMException.IAMErrorCode.SORG135);
							}
							AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration syncconf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), appAccount.getZaaid(), Integer.valueOf(zidType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
							if (syncconf != null) {
								newpolVal = CSUtil.getRemovedSorgSyncConfiguration(syncconf.getConfigValue(), orgType,
										String.valueOf(zsoid), true);
								uri = Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), appAccount.getZaaid(), Integer.valueOf(zidType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
								message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).setConfigValue(newpolVal).build();
							}
						} else {
							ServiceOrg syncFromSorg = Util.serviceOrgAPI.getServiceOrg(zidType, zid);
							if(syncFromSorg == null) {
								throw new IAMException(IAMException.IAMErrorCode.SORG134);
							} else if(!syncFromSorg.isEnabled()) {
								throw new IAMException(IAMException.IAMErrorCode.SORG135);
							}
							int pOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
							AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration syncconf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil
									.GET(AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(pOrgType), Long.valueOf(zid), Integer.valueOf(zidType),
											AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
							if (syncconf != null) {
								newpolVal = CSUtil.getRemovedSorgSyncConfiguration(syncconf.getConfigValue(), orgType,
										String.valueOf(zsoid), true);
								uri = AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(pOrgType), Long.valueOf(zid), Integer.valueOf(zidType),
										AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
								message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
										.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName())
										.setConfigValue(newpolVal).build();
							}
						}
						if (uri != null) {
							if (!newpolVal.isEmpty()) {
								RestProtoUtil.POSTonPUT(uri, message);
							} else {
								RestProtoUtil.DELETE(uri);
							}
						}else{
							LOGGER.log(Level.WARNING,
									"Invalid Sync Configuration found but not data for {0} - {1} - {2}",
									new Object[] { orgType, zsoid, app });
							continue;
						}
						// parentNewPolVal accumulates across iterations, so each write of the
						// lookup also carries the removals made for earlier entries. The lookup is
						// rewritten after every entry, so removals made before a later failure
						// stay stored.
						parentNewPolVal = CSUtil.getRemovedSorgSyncConfiguration(parentNewPolVal, zidType,
								String.valueOf(zid), false);
						if (parentNewPolVal != null) {
							if (!parentNewPolVal.isEmpty()) {
								AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration config = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
										.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
										.setConfigValue(parentNewPolVal).build();
								RestProtoUtil.POSTonPUT(
										AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
										,config);
							} else {
								RestProtoUtil.DELETE(AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
							}
						} else {
							LOGGER.log(Level.INFO,
									"Sorg Sync Invalid Parent Configuration found for {0} - {1} while processing {2}",
									new Object[] { orgType, zsoid, app });
						}
					} catch (Exception e) {
						LOGGER.log(Level.WARNING,
								"Exception while processing sorg sync removal for {0} - {1} - {2} - {3}",
								new Object[] { orgType, zsoid, app, e });
					}
				}
			}
		} else {
			LOGGER.log(Level.WARNING, "Sorg Sync Configuration found but not data for {0} - {1}",
					new Object[] { orgType, zsoid });
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
	}

	/**
	 * A null org throws SORG108 and a disabled org throws SORG111. Callers rely on this before
	 * reading members.
	 */
	public static void validateServiceOrgStatus(ServiceOrg sorg) throws IAMException {
		if (sorg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else if (!sorg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		} 
	}

	private static boolean syncMembers(Message[] users, int orgType, long zsoid, int zidType, long zid)
			throws IAMException {
		try {
			if (AccountsConstants.OrgType.isAppAccountType(zidType)) {
				CSUtil.addAccountMemberToSorg(orgType, zsoid, (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) users);
			} else {
				CSUtil.addSorgMemberToSorg(orgType, zsoid, (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) users);
			}
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
		return true;
	}

	/**
	 * Only a member of the enabled org may disable temporary access. A missing user or a
	 * non-member gets ACL01.
	 */
	public boolean disableTempAccess(int orgType, long zsoid) throws IAMException {
		User user = IAMUtil.getCurrentUser();
		if(user == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		validateServiceOrgStatus(sorg);
		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, zsoid, user.getZUID());
		if(member == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// The criteria filter on the raw sub org type, while the URI path uses the converted type.
		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE,Integer.valueOf(orgType));
		try {
			return AccountsInternal.getServiceOrgTempAccessURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)).getQueryString().setCriteria(crit).build().DELETE();
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}

	public boolean updateTempAccess(int orgType, long zsoid, int numberOfDays) throws IAMException {
		
		User user = IAMUtil.getCurrentUser();
		if(user == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		validateServiceOrgStatus(sorg);
		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, zsoid, user.getZUID());
		if(member == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		// Zero or negative day counts throw Z103.
		if(numberOfDays < 1) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		
		// Days are converted at 86,400,000 ms each; 7 days adds 604,800,000 ms. The long literal
		// makes the product long, so large day counts do not overflow int. Expiry is counted from
		// now, so an update resets it rather than extending it.
		long expiryTime = System.currentTimeMillis() + (numberOfDays*86400000L);
		
		AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess temp = AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess.newBuilder()
		.setEnabledBy(user.getZuid())
		.setZsoid(String.valueOf(zsoid))
		.setSubOrgType(orgType)
		.setExpiryTime(expiryTime)
		.build();
		AccountsInternal.ServiceOrgTempAccessURI uri;
		
		try
		{
			Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE,Integer.valueOf(orgType));

			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			uri = AccountsInternal.getServiceOrgTempAccessURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)).getQueryString().setCriteria(crit).build();
			// Upsert: with no existing record, POST to the collection URI, which carries zsoid
			// only in the body; otherwise PUT over the existing record.
			if(uri.GET() == null) {
				AccountsInternal.getServiceOrgTempAccessURI(Integer.valueOf(orgOrgType)).POST(temp);
			} else {
				uri.PUT(temp);
			}
		}
		catch(ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
		return true;
	}
	@Override
	public AppServiceTempAccess getTempAccess(int orgType, long zsoid) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE,Integer.valueOf(orgType));
		try {
			AccountsInternal.ServiceOrgTempAccessURI uri = AccountsInternal.getServiceOrgTempAccessURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)).getQueryString().setCriteria(crit).build();
			AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess temp = uri.GET();
			if(temp == null) {
				return null;
			}

			// expired access is removed on read
			if(temp.getExpiryTime() <= System.currentTimeMillis()) {
				uri.DELETE();
				return null;
			}
			return ProtoToZliteUtil.toAppSerivceTempAccess(temp);
		} catch( ResourceException e ) { 
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}

	/**
	 * Check order is: org status, target user exists, a current user exists, caller authorized,
	 * temp access enabled, target's org allowed. Only then is the membership posted with the
	 * temp_user attribute.
	 */
	@Override
	public boolean addTempMember(int orgType, long zsoid, String zuid) throws IAMException {
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		validateServiceOrgStatus(sorg);

		User user = Util.USERAPI.getUserFromZUID(zuid);
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101);
		}

		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		/*
		 * Allowed, if
		 * --> Performed user is a member of the service org or,
		 * --> Adding himself and holds the TempSupportUser system role.
		 */
		boolean isUserAllowed = false;
		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, zsoid, currentUser.getZUID());
		if (member != null) {
			isUserAllowed = true;
		}

		com.zoho.accounts.AccountsConstants.OrgType ot = com.zoho.accounts.AccountsConstants.OrgType.valueOf(orgType, false, true, true);

		// A caller who is not a member may add only himself, and only while holding
		// TempSupportUser for this org type's service. Members skip the role lookup entirely.
		if (!isUserAllowed && currentUser.getZuid().equals(zuid)) {
			try {
				AppResourceProto.App.AppSystemRole.UserSystemRoles roleinfo = AppResource.getUserSystemRolesURI(ot.getServiceName(), "TempSupportUser", zuid).GET();
				isUserAllowed = roleinfo != null;
			}
			catch (ResourceException re) {
				LOGGER.log (Level.SEVERE, "Exception when validating system role", re);
				// A failed role lookup is raised with the resource's own error code instead of
				// being treated as a denial.
				throw new IAMException(re.getErrorCodeObj().getErrorCode(), re.getErrorMessage());
			}
		}

		if (!isUserAllowed) {
			throw new IAMException(IAMErrorCode.ACL01);
		}

		// Checked only after authorization, so an unauthorized caller gets ACL01 whatever the temp
		// access state is.
		AppServiceTempAccess access = Util.serviceOrgAPI.getTempAccess(orgType, zsoid);
		if (access == null || !access.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG138);
		}

		// The target must be an org user whose zoid equals the configured value. The literal is
		// used only when the configuration key is absent.
		String zaid = com.zoho.accounts.AccountsConfiguration.getConfiguration("temp.user.allowed.org", "456089");
		if (!user.isOrgUser() || !user.getZoid().equals(zaid)) {
			throw new IAMException(IAMErrorCode.SORG139);
		}

		// Temporary members always get user type 6 and the ADMIN role. transferTempMember filters
		// on the same type 6.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember memb = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder()
					.setZuid(zuid)
					.setUserType(6)
					.setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt())
					.build();

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		try {
			AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType)
							.addAttribute("temp_user", true).POST(memb);
			return true;
		}
		catch(ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}

	@Override
	public boolean deleteTempMember(int orgType, long zsoid, String zuid) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		// Only the org's existence is checked before the DELETE; caller rights and temp access are
		// not examined here.
		if (serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, 
							zuid).addAttribute("temp_user", true));
	}

	/**
	 * Same checks as addTempMember, but a non-member may also act on another user when both of
	 * them hold TempSupportUser.
	 */
	@Override
	public boolean transferTempMember(int orgType, long zsoid, String zuid) throws IAMException {
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		validateServiceOrgStatus(sorg);

		User user = Util.USERAPI.getUserFromZUID(zuid);
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101);
		}

		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}

		boolean isUserAllowed = false;
		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, zsoid, currentUser.getZUID());
		if (member != null) {
			isUserAllowed = true;
		}

		com.zoho.accounts.AccountsConstants.OrgType ot = com.zoho.accounts.AccountsConstants.OrgType.valueOf(orgType, false, true, true);

		if (!isUserAllowed) {
			try {
				// Acting on oneself needs a single lookup. The IN query below could return at most
				// one row for the same zuid, so it could never reach the required count of two.
				if (currentUser.getZuid().equals(zuid)) {
					AppResourceProto.App.AppSystemRole.UserSystemRoles roleinfo = AppResource.getUserSystemRolesURI(ot.getServiceName(), "TempSupportUser", zuid).GET();
					isUserAllowed = roleinfo != null;
				}
				else {
					Criteria crit = new Criteria(AppResource.RESOURCE.USERSYSTEMROLES.ZUID, Criteria.Comparator.IN, new Object[] {currentUser.getZuid(), zuid});
					AppResourceProto.App.AppSystemRole.UserSystemRoles [] roleinfo = AppResource.getUserSystemRolesURI(ot.getServiceName(), "TempSupportUser")
																													.getQueryString()
																													.setCriteria(crit)
																													.build()
																													.GETS();
					// Allowed only when exactly two rows come back, meaning both the caller and
					// the target hold TempSupportUser. If only the caller holds it, one row comes
					// back and the caller is refused.
					isUserAllowed = roleinfo != null && roleinfo.length == 2;
				}
			}
			catch (ResourceException re) {
				LOGGER.log (Level.SEVERE, "Exception when validating system role", re);
				throw new IAMException(re.getErrorCodeObj().getErrorCode(), re.getErrorMessage());
			}
		}

		if (!isUserAllowed) {
			throw new IAMException(IAMErrorCode.ACL01);
		}

		AppServiceTempAccess access = Util.serviceOrgAPI.getTempAccess(orgType, zsoid);
		if (access == null || !access.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG138);
		}

		String zaid = com.zoho.accounts.AccountsConfiguration.getConfiguration("temp.user.allowed.org", "456089");
		if (!user.isOrgUser() || !user.getZoid().equals(zaid)) {
			throw new IAMException(IAMErrorCode.SORG139);
		}

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember memb = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setZuid(zuid).build();

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		try {
			// The update is scoped by USER_TYPE 6, the type addTempMember assigns, and the body
			// carries only the zuid. If the type set when adding changes, this filter must change
			// with it.
			AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType)
							.getQueryString()
							.setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_TYPE, Integer.valueOf(6)))
							.build()
							.POSTONPUT(memb);
			return true;
		}
		catch(ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}
	
	@Override
	public boolean updateFieldsToCRMsalesAccount(int orgType, long zsoid, int moduleCode, JSONObject customFields) throws IAMException {
		// A zsoid of -1 returns false without loading or validating any org.
		if (zsoid != -1) {
			String serviceName = null;
			ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
			validateServiceOrgStatus(serviceOrg);

			com.zoho.accounts.AccountsConstants.OrgType sot = com.zoho.accounts.AccountsConstants.OrgType.valueOf(orgType, false, false);
			serviceName = sot.getServiceName ();

			if (!com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(com.zoho.accounts.AccountsConstants.CRMDataPushType.UPDATE_CUSTOM_INFO, serviceName)) {
				return false;
			}

			try {
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				String zid = null;
				boolean isOrgCreatedByPartner = false;
				isOrgCreatedByPartner = serviceOrg.getIsPartnersOrg();

				// Orgs created by partners are never pushed, whatever the per-org push setting
				// says.
				if (isOrgCreatedByPartner || !Util.isCRMPushEnabledForServiceOrg (serviceOrg.getZsoid(), serviceOrg, serviceName, isOrgCreatedByPartner)) {
					return false;
				}
				serviceName = com.zoho.accounts.internal.util.Util.getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), orgType, serviceName);
				// An invalid re-resolved service name skips the push and is logged as a bundle
				// org.
				if (!IAMUtil.isValid(serviceName)) {
					String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "  + serviceOrg.getZsoid() + 
							" orgName : " + serviceOrg.getOrgName() + " serviceName : " +serviceName;
					LOGGER.log(Level.FINE, msg);
					return false;
				}

				// The module code decides the key sent. Potentials and notes use the zsoid as a
				// string; Accounts uses the creator's contact email, falling back to the primary
				// email. Any other code returns false.
				if(AccountsConstants.CRMASalesAccountModule.POTENTIALS.dbValue() == moduleCode) {

					com.zoho.accounts.internal.audit.AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zsoid + "", serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
					LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Potential module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				
				} else if(AccountsConstants.CRMASalesAccountModule.ACCOUNTS.dbValue() == moduleCode) {

					User user = Util.USERAPI.getUserFromZUID(serviceOrg.getCreatedBy()+"");
					zid = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getPrimaryEmail();
					com.zoho.accounts.internal.audit.AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zid, serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
					LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Accounts module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				
				} else if(AccountsConstants.CRMASalesAccountModule.POTENTIAL_NOTES.dbValue() == moduleCode) {

					com.zoho.accounts.internal.audit.AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zsoid + "", serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
					LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Notes module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				
				} else {
					return false;
				}
				return true;
			}
			catch(ResourceException e) {
				throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating custom fields given by service for service org zsoid : " + serviceOrg.getZsoid() + 
						" orgName : " + serviceOrg.getOrgName() + " serviceName : " + serviceName, e);
				throw new IAMException(IAMErrorCode.G101);
			}
		}
		return false;
	}

	@Override
	public boolean updateFieldsToCRMSignupPotential(String serviceName, long zuid, int moduleCode, JSONObject customFields) throws IAMException {
		AccountsConstants.CRMASalesAccountModule module = AccountsConstants.CRMASalesAccountModule.valueOfInt(moduleCode);
		// A bad zuid, empty custom fields or an unknown module code returns false before any user
		// lookup.
		if (!IAMUtil.isValid(zuid) || !IAMUtil.isValid(customFields) || !IAMUtil.isValid(module)) {
			return false;
		}

		User user = Util.USERAPI.getUser(zuid);
		// A missing user or one with status 2 raises U127 instead of returning false.
		if (IAMUtil.isValid(user) && user.getUserStatus() != 2) {
			String zid = null;
			switch (module) {
				case POTENTIALS : {
					// Signup potentials are keyed by "sp_" plus the zuid, so zuid 42 becomes
					// "sp_42".
					zid = "sp_" + zuid;
					break;
				}
				case ACCOUNTS : {
					zid = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getPrimaryEmail();
					break;
				}
				case POTENTIAL_NOTES : {
					zid = "sp_" + zuid;
					break;
				}
				default : {
					return false;
				}
			}
			try {
				// The service must be allowed for UPDATE_CUSTOM_INFO and have at least one of the
				// two settings equal to "true". Both default to "false".
				if (IAMUtil.isValid(zid) && IAMUtil.isValid(serviceName) && com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(com.zoho.accounts.AccountsConstants.CRMDataPushType.UPDATE_CUSTOM_INFO, serviceName) && 
					("true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.potential.for.user.signup", "false")) || ("true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.for.user.service.access", "false"))))) {

					HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
					// Outside a request the remote IP is sent as null.
					String remoteIp = IAMUtil.isValid(currentRequest) ? currentRequest.getRemoteAddr() : null;
					com.zoho.accounts.internal.audit.AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zid, serviceName, moduleCode, customFields, String.valueOf(zuid), remoteIp);
					return true;
				}
				return false;
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Exception while updating customFields to CRM Signup potential in " + module + " module for zuid :" + zuid, ex);
			}
		}
		else {
			throw new IAMException(IAMErrorCode.U127);
		}
		return false;
	}

	private boolean pushUserCloseToCRM(int orgType, long zuid) throws IAMException {
		boolean isPushed = false;
		try {
			User user = Util.USERAPI.getUser(zuid);
			if (user == null) {
				throw new IAMException(IAMErrorCode.U101);
			}
			if (!user.isActive()) {
				throw new IAMException(IAMErrorCode.U120);
			}
			String serviceName = null;
			// App-account org types resolve the service name with the three-argument valueOf,
			// other types with the two-argument form.
			if (com.zoho.accounts.AccountsConstants.OrgType.isAppAccountType(orgType)) {
				com.zoho.accounts.AccountsConstants.OrgType sot = com.zoho.accounts.AccountsConstants.OrgType.valueOf(orgType, false, true);
				serviceName = sot.getServiceName ();
			}
			else {
				com.zoho.accounts.AccountsConstants.OrgType sot = com.zoho.accounts.AccountsConstants.OrgType.valueOf(orgType, false, false);
				serviceName = sot.getServiceName ();
			}
			if (IAMUtil.isValid(serviceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "push.close.user.potential.to.crm.services", "false"))) {
				// Both settings are compared as exact, case-sensitive strings. A value of "FALSE"
				// here, or "TRUE" for the key above, means nothing is pushed.
				if ("false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false"))) {
					com.zoho.accounts.internal.audit.AuditProxy.getAuditAPI().sendCRMUserServiceCloseNotification(com.zoho.accounts.AccountsConstants.CRMDataPushType.PUSH_SERVICE_CLOSE_DATA_TO_CRM, serviceName, user.getZuid());
					isPushed = true;
				}
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while pushing crm close potential data", ex);
		}
		return isPushed;
	}

	@Override
	public boolean closePotential (int orgType, long zsoid, String zidType) throws IAMException {
		boolean isClosed = false;
		// Only "user", in any case, is handled, and the zsoid argument is used as the user's zuid.
		// Every other type returns false.
		if (zidType.equalsIgnoreCase("user")) {
			isClosed = pushUserCloseToCRM(orgType, zsoid);
		}
		return isClosed;
	}

	@Override
	public boolean associateProductionZid(int orgType, long zsoid, long productionZsoid) throws IAMException {
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		validateServiceOrgStatus(sorg);
		
		// Only a non-production org can be linked.
		if (com.zoho.accounts.AccountsConstants.Environment.PRODUCTION.getasInt() == sorg.getEnvironment()) {
			throw new IAMException(IAMErrorCode.SORG147);
		}
		
		// -1 means no production link. Linking the same production org again returns false;
		// linking a different one raises SORG145.
		if (sorg.getProductionZid() != -1) {
			if (sorg.getProductionZid() == productionZsoid) {
				return false;
			}
			else {
				throw new IAMException(IAMErrorCode.SORG145);
			}
		}

		ServiceOrg prod= Util.serviceOrgAPI.getServiceOrg(orgType, productionZsoid);
		validateServiceOrgStatus(prod);
		
		// The linked org must itself be production.
		if (com.zoho.accounts.AccountsConstants.Environment.PRODUCTION.getasInt() != prod.getEnvironment()) {
			throw new IAMException(IAMErrorCode.SORG146);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		try {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration serviceOrgConfiguration = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
																					.setConfigName(com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration.PRODUCTION_ZID.getConfigName())
																					.setConfigValue(String.valueOf(productionZsoid))
																					.build();
			AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType).POST(serviceOrgConfiguration);
			return true;
		}
		catch (ResourceException e) {
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
		}
		return false;
	}
	
	@Override
	public boolean removeProductionZid(int orgType, long zsoid) throws IAMException {
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		validateServiceOrgStatus(sorg);
		
		// Returns false when there is no link to remove.
		if (sorg.getProductionZid() == -1) {
			return false;
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration.PRODUCTION_ZID.getConfigName()));
	}

	@Override
	public Long[] getAssociatedZSOIDS(int orgType, long productionZsoid) throws IAMException {
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, productionZsoid);
		validateServiceOrgStatus(sorg);
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGPRODUCTIONZSOID.PRODUCTION_ZSOID, productionZsoid);
		try {
			AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID [] prodZSOIDs = AccountsInternal.getServiceOrgProductionZSOIDURI(orgOrgType).getQueryString()
																													.setCriteria(crit)
																													.build()
																													.GETS();
			// No associated orgs gives null, not an empty array. getAssociatedServiceOrgs passes
			// this on as null.
			if (prodZSOIDs != null && prodZSOIDs.length > 0) {
				Long [] zsoids = new Long[prodZSOIDs.length];
				int i = 0;
				for (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID prodZSOID : prodZSOIDs) {
					// Output order follows the order of the response rows.
					zsoids[i++] = IAMUtil.getLong(prodZSOID.getSubZsoid());
				}
				return zsoids;
			}
		}
		catch (ResourceException e) {
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
		}
		return null;
	}

	@Override
	public List<ServiceOrg> getAssociatedServiceOrgs(int orgType, long productionZsoid) throws IAMException {
		Long [] zsoids = getAssociatedZSOIDS(orgType, productionZsoid);
		if (zsoids != null && zsoids.length > 0) {
			return Util.serviceOrgAPI.getServiceOrgs(orgType, zsoids);
		}
		return null;
	}

	/**
	 * Updates the close account handler response in the cache.
	 */
	public boolean updateCloseAccountHandlerResponse(CloseAccountUtil.HandlerType handlerType, String requestId, int orgType, String zsoidOrZaaid, JSONObject response) throws IAMException {
		MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(requestId);
		String json = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);
		if (!Util.isValid(json)) {
			LOGGER.log(Level.FINE, "Invalid close account requestId {1} received for handlertype {0} zsoid/zaaid {2}", new Object[] { handlerType.toString(), requestId, zsoidOrZaaid });
			throw new IAMException(IAMException.IAMErrorCode.CA100);
		}
		if(response!=null && response.has("status_code"))
		{
			String orgTypeKey = null;
			AccountsConstants.OrgType ot = null;
			try
			{
				ot = AccountsConstants.OrgType.valueOf(orgType,false,true,true);
				orgTypeKey = String.valueOf(ot.getType());
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception while fetching the OrgType {0} :: {1}", new Object[] { orgType,e.getMessage()});
			}
			if(ot==null)
			{
				Service service = Util.SERVICEAPI.getService(orgType);
				if(service==null)
				{
					throw new IAMException(IAMException.IAMErrorCode.AA115);
				}
				orgTypeKey = service.getServiceName();
			}
			try
			{
				MemCacheKey cachekey = CloseAccountInternalUtil.getMemCacheKeyForHandlerResponse(handlerType, requestId);
				String key = orgTypeKey+"_"+zsoidOrZaaid;
				MemCacheInternalUtil.putStringInMap(MemCacheConstants.OPTIONAL_POOL, cachekey, key, response.toString());
				return true;
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception occured while updating close account handler response for handlertype {0} requestId {1} zsoid/zaaid {2}. exception {3}", new Object[] { handlerType, requestId, zsoidOrZaaid, e });
			}
			return false;
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.CA103);
		}
		
	}

	private boolean checkReplyto(int orgType, String zsoid, String replyToEmail) throws IAMException
	{
		if(Util.isValid(replyToEmail))
		{
			User user = Util.USERAPI.getUser(replyToEmail);
			if(user==null)
			{
				return false;
			}
			UserEmail email = user.getEmail(replyToEmail);
			if(email==null || !email.isConfirmed())
			{
				return false;
			}
			if(user.isActiveGroup()&&user.getZuid().equalsIgnoreCase(zsoid))
			{
				return true;
			}
			else if(!user.isActive())
			{
				return false;
			}
			ServiceOrgMember sorgMem = Util.serviceOrgAPI.getMember(orgType, Long.valueOf(zsoid), user.getZUID());
			if(sorgMem != null && sorgMem.isAdmin())
			{
				return true;
			}
		}
		return false;
	}

	public boolean inviteUserToAssociatedServiceOrg(int orgType, int childOrgType, String childZsoid, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException {
		if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
		{
			if (IAMUtil.getCurrentUser() == null) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			long childZSOID = IAMUtil.getLong(childZsoid);
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID, zuid);
			if((serviceOrgMember == null) || (!serviceOrgMember.isActive()) || (serviceOrgMember.isNormalUser()) ) 
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);

			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		return this.inviteUser(orgType, invitation, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo);
	}
	
	public void inviteUsersToAssociatedServiceOrg(int orgType, int childOrgType, String childZsoid, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException {
		if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
		{
			if (IAMUtil.getCurrentUser() == null) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			long childZSOID = IAMUtil.getLong(childZsoid);
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID, zuid);
			if((serviceOrgMember == null) || (!serviceOrgMember.isActive()) || (serviceOrgMember.isNormalUser()) ) 
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);

			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		this.inviteUser(orgType, invitations, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg);
	}

	public boolean addUserToAssociatedServiceOrg(int orgType, String zsoid, int childOrgType, String childZsoid, InvitedUser invitedUser) throws IAMException {
		if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
		{
			if (IAMUtil.getCurrentUser() == null) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			long childZSOID = IAMUtil.getLong(childZsoid);
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID, zuid);
			if((serviceOrgMember == null) || (!serviceOrgMember.isActive()) || (serviceOrgMember.isNormalUser()) ) 
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);

			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		if (invitedUser == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		long ZSOID = IAMUtil.getLong(zsoid);
		long zuid = IAMUtil.getLong(invitedUser.getZuid());
		ServiceOrgMember sorgMember = new ServiceOrgMember(zuid, invitedUser.getUserRole());
		return  this.addMember(orgType, ZSOID, sorgMember);		
	}
	
	public boolean addUsersToAssociatedServiceOrg(int orgType, String zsoid, int childOrgType, String childZsoid, List<InvitedUser> invitedUsers) throws IAMException {
		if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
		{
			if (IAMUtil.getCurrentUser() == null) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			long childZSOID = IAMUtil.getLong(childZsoid);
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID, zuid);
			if((serviceOrgMember == null) || (!serviceOrgMember.isActive()) || (serviceOrgMember.isNormalUser()) ) 
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);

			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		if (invitedUsers == null || invitedUsers.size() == 0) 
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		long ZSOID = IAMUtil.getLong(zsoid);
		List<ServiceOrgMember> sorgMembers = new ArrayList<ServiceOrgMember> ();
		ServiceOrgMember sorgMember;
		long zuid;
		for (InvitedUser invitedUser : invitedUsers) {
			zuid = IAMUtil.getLong(invitedUser.getZuid());
			sorgMember = new ServiceOrgMember(zuid, invitedUser.getUserRole());
			sorgMembers.add(sorgMember);
		}
		
		return this.addMembers(orgType, ZSOID, sorgMembers);		
	}
	
	private JSONObject checkAndSetIPInCRMMarkData(long zsoid,JSONObject crmMarkData)
	{
		String remoteIP = null;
		try 
		{
			if(crmMarkData==null||!crmMarkData.has("IP_Address"))
			{
				if(IAMUtil.getCurrentRequest()!=null)
				{
					remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
					if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP))
					{
						if(crmMarkData!=null)
						{
							crmMarkData.put("IP_Address",remoteIP);
						}
						else
						{
							crmMarkData = new JSONObject();
							crmMarkData.put("IP_Address",remoteIP);
						}
					}
					else
					{
						LOGGER.log(Level.INFO, "Current IP invalid or private for zsoid {0} ip {1}", new Object[] { zsoid,remoteIP });
					}
				}
				else
				{
					LOGGER.log(Level.INFO, "Current request not found while creating zsoid {0}", new Object[] { zsoid });
				}
			}
		}catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}", new Object[] { zsoid,e });
		}
		return crmMarkData;
	}

	public boolean reInviteUserToAssociatedServiceOrg(int orgType, String zsoid, int assOrgType, String assZsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useServiceOrgLogo, boolean addUserToOrg) throws IAMException {
		if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
		{
			if (IAMUtil.getCurrentUser() == null) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			long assZSOID = IAMUtil.getLong(assZsoid);
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(assOrgType, assZSOID, zuid);
			if((serviceOrgMember == null) || (!serviceOrgMember.isActive()) || (serviceOrgMember.isNormalUser()) ) 
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);

			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());		
		return this.reInviteUser(orgType, Long.parseLong(zsoid), emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useServiceOrgLogo, null, addUserToOrg);
	}

	public boolean convertToOrg(int orgType, String zsoid, String ownerZuid, boolean retainAdminRole) throws IAMException
	{
		if(!Util.isConvertToOrgSupported(orgType))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG124);
		}
		if(!IAMUtil.isValid(zsoid))
		{
			LOGGER.log(Level.INFO, "Invalid ZSOID provided for convert to org");
			return false;
		}
		zsoid = zsoid.trim();
		long zsoidLongVal = Long.valueOf(zsoid);
		long zuidLongVal = -1L;
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoidLongVal);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		if(serviceOrg.isMigratedToOrg())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG116);
		}
		if(serviceOrg.getParentZaaid() != -1L || serviceOrg.getDirectoryZaaid() != -1L)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG120);
		}
		ownerZuid = IAMUtil.isValid(ownerZuid) ? ownerZuid : String.valueOf(serviceOrg.getOwner());
		zuidLongVal = Long.parseLong(ownerZuid);
		ServiceOrgMember adminMemberObject = Util.serviceOrgAPI.getMember(orgType, zsoidLongVal, zuidLongVal);
		if(adminMemberObject == null || !(adminMemberObject.isAdmin() || (Util.isModeratorAllowedToMigrate(orgType) && adminMemberObject.isModerator())))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG124);
		}
		if(Util.serviceOrgAPI.getMemberCount(orgType, Long.valueOf(zsoid).longValue()) > 0L)
		{
			User user = Util.USERAPI.getUserFromZUID(ownerZuid);
			if(user == null || (user.isOrgUser() && !user.isOrgAdmin()))
			{
				// a non admin org user may still migrate when the service is supported in a closed central org
				boolean allowedToMigrate = false;
				if(user != null)
				{
					OrgPolicy op = Util.ORGAPI.getOrgPolicy(user.getZOID());
					if(op.isClosedCentralOrg() && CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), user.getZUID(), AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName()))
					{
						allowedToMigrate = true;
					}
				}
				if(!allowedToMigrate)
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG110);
				}
			}
			String zoid = checkAndGetZoid(user, orgType, serviceOrg);
			if(zoid != null)
			{
				// members to migrate: everyone except the owner, external users and user types 5 and 6
				Map<String, ServiceOrgMember> memberMap = new HashMap<>();
				Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
				if(membersIterator != null)
				{
					while(membersIterator.hasNext())
					{
						ServiceOrgMember member = membersIterator.next();
						if(member.getZUID() != user.getZUID() && member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6)
						{
							memberMap.put(member.getZuid(), member);
						}
					}
				}
				if(!memberMap.isEmpty())
				{
					Set<String> domains = getDomains(user, true);
					boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid), memberMap.size());
					if(!policyUpdate)
					{
						LOGGER.log(Level.WARNING, "Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}", new Object[] { zoid, zsoid });
					}
					checkAndMigrate(orgType, serviceOrg.getZsoid(), zoid, memberMap, domains, retainAdminRole);
				}
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
				sorgB.setMigratedToOrg(true);
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(orgOrgType), zsoid, Integer.valueOf(orgType)), sorgB.build());
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
						.setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_INVITE_MANDATE.getConfigName())
						.setConfigValue("true").build();
				RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), zsoid, Integer.valueOf(orgOrgType), AccountsInternalConst.AppServiceConfiguration.IS_INVITE_MANDATE.getConfigName()), conf);
				serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoidLongVal);
				String logString = null;
				if(serviceOrg != null)
				{
					logString = "ServiceOrg Object" + serviceOrg.toXMLString();
				}
				else
				{
					logString = "ServiceOrg Null" + zsoid;
				}
				LOGGER.log(Level.INFO, logString);
				return true;
			}
		}
		return false;
	}

    private String checkAndGetZoid(User owner, int orgType,ServiceOrg serviceOrg) throws IAMException
    {
        String zoid = null;
        if(owner != null && serviceOrg != null){
            if(!owner.isOrgUser()){
                // A personal owner gets a new org named after the service org; an org owner's
                // existing zoid is reused.
                zoid = String.valueOf(Util.ORGAPI.addOrg(serviceOrg.getOrgName(),serviceOrg.getOrgName(), owner.getZUID()));
            }else{
                zoid = owner.getZoid();
            }
            String zaaid = String.valueOf(serviceOrg.getZSOID());
            try{
                int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                String appName = AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName();
                // A time-based screen name keeps repeated migrations from colliding on the same
                // screen name.
                String screenName = "mig"+System.currentTimeMillis();
                AccountsProto.Account.AppAccount.AppAccountService appservice = AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setSubServiceType(orgType).setAppName(appName).setDescription(serviceOrg.getDescription()).setAccountStatus(serviceOrg .isEnabled() ? 1 : 0 ).setZuid(owner.getZuid()).setIsExposed(serviceOrg.isExposed()).setEnvironment(serviceOrg.getEnvironment()).build();
                // A new app account is created only if none exists for this zoid and zsoid;
                // otherwise just the service entry is added or updated.
                if(Accounts.getAppAccountURI(zoid, serviceOrg.getZsoid()).GET() == null)
                {
                    AccountsProto.Account.AppAccount.Builder builder = AccountsProto.Account.AppAccount.newBuilder().setZaaid(zaaid).setServiceType(orgOrgType).setAppName(appName).setScreenName(screenName).setDisplayName(serviceOrg.getOrgName()).setDescription(serviceOrg.getDescription()).setAccountStatus( serviceOrg.isEnabled() ? 1 : 0 ).setZuid( owner.getZuid() );
                    builder.addAppAccountService(appservice);
                    RestProtoUtil.POST(Accounts.getAppAccountURI(zoid, serviceOrg.getZsoid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), builder.build());
                }
                else
                {
                    Accounts.getAppAccountServiceURI(zoid, serviceOrg.getZsoid(), Integer.valueOf( orgType )).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT( appservice );
                }
            } catch( ResourceException re ) 
            {
                // IAMExceptions pass through unchanged; any other resource failure is wrapped as
                // Z101.
                if (re instanceof IAMException){
                    throw ( IAMException )re;
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101, re);
            }
            // The owner is added with role 2 only after the app account exists, since the
            // membership is stored under it.
            CSPersistenceAPIImpl.addMemberInAppAccount(zoid, zaaid, owner.getZUID(), 2, true, null, true, orgType );
            return zoid;
        }   
        // A null owner or service org creates nothing and returns null.
        return null;
    }

    private boolean checkAndMigrate(int orgType, String zsoid, String zoid, Map<String, ServiceOrgMember> memberMap, Set<String> domains, boolean retainAdminRole) { 
        // An orgType of -1 or an invalid zsoid returns false before any member is processed.
        if(orgType == -1 || !IAMUtil.isValid(zsoid)){
            return false;
        }               
        long zsoidLong = Long.parseLong(zsoid);
        // Result is discarded; this only makes a non-numeric zoid throw NumberFormatException
        // before any member is touched, outside the per-member catch.
        Long.parseLong(zoid);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

        // Each member is handled in its own try, so one failure is logged and skipped, and the
        // method still returns true.
        for (String zuid : memberMap.keySet()) {
            try {
                User userObj = Util.USERAPI.getUserFromZUID(zuid);
                if(userObj != null){
                    switch(userObj.getUserRealStatus()){
                        case 0:
                        case 1: {
                            ServiceOrgMember member = memberMap.get(zuid);     
                            // Admins and moderators map to role 1 and everyone else to 0;
                            // retainAdminRole false forces 0 for all.
                            int role = (member.isAdmin() || member.isModerator()) ? 1 : 0;
                            if(!retainAdminRole){
                                role = 0;
                            }
                            // Invitation mail goes out only to active users; inactive ones are
                            // invited silently.
                            boolean sendMail = userObj.isActive();
                            if(userObj.isOrgUser()){
                                // Only org users of this same zoid join directly; users of another
                                // org get a type 7 invitation instead.
                                if(userObj.getZoid().equalsIgnoreCase(zoid)){
                                    CSPersistenceAPIImpl.addMemberInAppAccount( zoid, zsoid,  userObj.getZUID(), role, true,null,true,orgType);
                                }else{
                                    if(userObj.getContactEmail() != null){
                                        String emailId = userObj.getContactEmail();
                                        
                                        ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI( orgOrgType, zsoid, orgType, emailId ));
                                        if(existingInvite != null){
                                            // The existing invitation is updated rather than
                                            // duplicated; its fields are kept and only the user
                                            // type and missing args are changed.
                                            ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
                                            invDetails.setUserType(7);
                                            if(IAMUtil.isValid(existingInvite.getArgsData())){
                                                try{
                                                    JSONObject args = new org.json.JSONObject(existingInvite.getArgsData());
                                                    // ZUID and ZOID already in the args are kept; only
                                                    // absent keys are filled in.
                                                    if(!args.has("ZUID")){
                                                        args.put("ZUID", zuid);
                                                    }
                                                    if(!args.has("ZOID")){
                                                        args.put("ZOID", zoid);
                                                    }
                                                    invDetails.setArgsData(args.toString());
                                                }catch(Exception e){    
                                                    LOGGER.log(Level.WARNING,"Exception while processing user {0} , zsoid {1}",new Object[]{zuid,zsoid});
                                                }
                                            }else{
                                                JSONObject args = new JSONObject();
                                                args.put("ZUID", zuid);
                                                args.put("ZOID", zoid);
                                                invDetails.setArgsData(args.toString());
                                            }
                                            AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI( orgOrgType, zsoid, orgType, emailId );
                                            RestProtoUtil.PUT(invUri.addAttribute( "allow.restrict", "true" ).addAttribute( "send.mail", sendMail ? "true" : "false" ).addAttribute( "send.default.template", "true" ), invDetails.build());
                                        }else{
                                            Invitation invite = new Invitation(zsoidLong, userObj.getContactEmail(), role, null, null, null);
                                            invite.setUserType(7);
                                            String ipAddress = null;
                                            // The IP is recorded only when this runs inside a
                                            // request; batch callers pass null.
                                            if(IAMUtil.getCurrentRequest() != null){
                                                ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                                            }
                                            JSONObject args = new JSONObject();
                                            args.put("ZUID", zuid);
                                            args.put("ZOID", zoid);
                                            invite.setArgsData(args.toString());                                        
                                            inviteUser(orgType, invite, ipAddress, null, sendMail);
                                        }
                                    }else{
                                        LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, migrateToOrg for zsoid: {1}", new Object[]{userObj.getZuid(),zsoid});
                                    }
                                    // The member type becomes 7 even when no contact email exists
                                    // and no invitation was sent.
                                    updateMemberType(orgType, zsoidLong, Long.parseLong(userObj.getZuid()), 7);
                                }
                            }else{
                                // A personal user joins directly only if a confirmed email domain
                                // matches one of the org domains; otherwise they are invited.
                                if(addOrInviteUser(userObj, domains)){
                                    CSPersistenceAPIImpl.addMemberInAppAccount( zoid, zsoid,  Long.parseLong(userObj.getZuid()), role, true,null,true,orgType);
                                }else{
                                    if(userObj.getContactEmail() != null){
                                        String emailId = userObj.getContactEmail();
                                        ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI( orgOrgType, zsoid, orgType, emailId ));
                                        if(existingInvite != null){
                                            ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
                                            invDetails.setUserType(7);
                                            if(IAMUtil.isValid(existingInvite.getArgsData())){
                                                try{
                                                    JSONObject args = new org.json.JSONObject(existingInvite.getArgsData());
                                                    if(!args.has("ZUID")){
                                                        args.put("ZUID", zuid);
                                                    }
                                                    if(!args.has("ZOID")){
                                                        args.put("ZOID", zoid);
                                                    }
                                                    invDetails.setArgsData(args.toString());
                                                }catch(Exception e){
                                                    LOGGER.log(Level.WARNING,"Exception while processing user {0} , zsoid {1}",new Object[]{zuid,zsoid});            
                                                }
                                            }else{
                                                JSONObject args = new JSONObject();
                                                args.put("ZUID", zuid);
                                                args.put("ZOID", zoid);
                                                invDetails.setArgsData(args.toString());
                                            }
                                            AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI( orgOrgType, zsoid, orgType, emailId );
                                            RestProtoUtil.PUT(invUri.addAttribute( "allow.restrict", "true" ).addAttribute( "send.mail", sendMail ? "true" : "false" ).addAttribute( "send.default.template", "true" ), invDetails.build());
                                        }else{
                                            Invitation invite = new Invitation(zsoidLong, userObj.getContactEmail(), role, null, null, null);
                                            invite.setUserType(7);
                                            String ipAddress = null;
                                            if(IAMUtil.getCurrentRequest() != null){
                                                ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                                            }
                                            JSONObject args = new JSONObject();
                                            args.put("ZUID", zuid);
                                            args.put("ZOID", zoid);
                                            invite.setArgsData(args.toString());                                        
                                            inviteUser(orgType, invite, ipAddress, null, sendMail);
                                        }   
                                    }else{
                                        LOGGER.log(Level.WARNING, "Personal User found {0} has no contact email, migrateToOrg for zsoid: {1}", new Object[]{userObj.getZuid(),zsoid});
                                    }     
                                    updateMemberType(orgType, zsoidLong, Long.parseLong(userObj.getZuid()), 7);
                                }
                            }
                            break;
                        }
                        // Closed users are skipped without adding or inviting them.
                        case 2:
                            LOGGER.log(Level.WARNING, "Closed User found {0} during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                            break;
                        default:
                            LOGGER.log(Level.WARNING, "Non Normal User found {0} during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                    }
                }else{
                    LOGGER.log(Level.WARNING, "User {0} Not found during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                }
            }catch(Exception e){
                LOGGER.log(Level.WARNING, "Exception while migrating user {0} zsoid: {1}. Exception: {2}", new Object[]{zuid, zsoid, e});
            }
        }
        return true;
    }

    private Set<String> getDomains(User user, boolean includeOrg) throws com.adventnet.iam.IAMException {
        if(user == null){
            return null;
        }
        Set<String> domains = new HashSet<>();
        // Org domains are included only for org users and only when isVerified or
        // isRegisteredByZoho holds.
        if(includeOrg && user.isOrgUser()){
            List<com.adventnet.iam.OrgDomain> orgDomains = Util.ORGAPI.getAllOrgDomain(user.getZOID());
            if(orgDomains != null && !orgDomains.isEmpty()){
                for (com.adventnet.iam.OrgDomain domain : orgDomains) {
                    if(domain.isVerified() || domain.isRegisteredByZoho()){
                        domains.add(domain.getDomainName());
                    }
                }
            }
        }        
        ArrayList<UserEmail> emails = user.getConfirmedEmailIds();
        if(emails != null && !emails.isEmpty()){
            for (UserEmail email : emails) {
                String domain = IAMUtil.getDomainFromEmail(email.getEmailId());
                if(domain != null){
                    domains.add(domain);
                }
            }
        }   
        // Returns null rather than an empty set when only common mail domains remain.
        domains = filteredDomains(domains);
        if(domains.isEmpty()){
            return null;
        }     
        return domains; 
    }

    private Set<String> getOrgDomains(long zoid) {
        Set<String> domains = null;
        // Any lookup failure is logged and treated as having no org domains, giving null.
        try {
            List<OrgDomain> orgDomains = Util.ORGAPI.getAllOrgDomain(zoid);
            if (orgDomains != null && !orgDomains.isEmpty()) {
                domains = new HashSet<>();
                for (com.adventnet.iam.OrgDomain domain : orgDomains) {
                    if(domain.isVerified() || domain.isRegisteredByZoho()){
                        domains.add(domain.getDomainName());
                    }
                }
                domains = filteredDomains(domains);        
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while fetching org domains zoid: {0}. Exception: {1}", new Object[] { zoid, e });
        }
        // An org whose domains were all filtered out also gives null, never an empty set.
        if(domains != null && domains.isEmpty()){
            return null;
        }
        return domains;
    }
    private Set<String> filteredDomains(Set<String> domains){
        // The configured list replaces the default completely; entries are comma-split without
        // trimming, so spaces in the setting stop a match.
        String commonDomains = AccountsConfiguration.getConfiguration("common.email.domains","gmail.com,outlook.com,live.com,hotmail.com,zoho.com,zohomail.com,mail.ru,zohotest.com,zohomail.eu,zohomail.com.au,zohomail.cn,zoho.cn,zoho.au,zoho.in,zoho.eu,zoho.jp,localzoho.com");
        String[] domainArray = commonDomains.split(",");
        for(int i=0;i<domainArray.length;i++){
            // Matching is exact and case-sensitive, and the caller's set is modified in place.
            if(domains.contains(domainArray[i])){
                domains.remove(domainArray[i]);
            }
        }
        return domains;
    }
    private boolean updateMaxOrgUsersCount(long zoid, int newUsersCount) throws IAMException {
        OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(zoid);
        if (orgPolicy != null) {
            long orgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid);
            long totalAllowedUsersCount = orgUsersCount + newUsersCount;
            int maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
            if (totalAllowedUsersCount >= maxAllowedUsers) {
                // When current users plus new ones reach the limit, the limit becomes that total
                // plus 10% (integer division). Example: 95 users, 10 new, limit 100 gives 105, so
                // the limit is set to 115.
                totalAllowedUsersCount = totalAllowedUsersCount + (totalAllowedUsersCount / 10);
                return Util.ORGAPI.updateOrgPolicy(zoid, OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(totalAllowedUsersCount));
            }
            // No raise is needed, so this still reports success; only a missing policy returns
            // false.
            return true;
        } else {
            return false;
        }
    }

    public boolean updateMaxOrgUsers(int orgtype, String zsoid, long count) throws IAMException {
        // Requests above the configured cap, 2000 by default, are rejected before any lookup.
        if (Util.getLong(AccountsConfiguration.getConfiguration("max.org.users.update", "2000")) < count) {
            throw new IAMException(IAMException.IAMErrorCode.O129);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgtype, Long.parseLong(zsoid));
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // Only service orgs already migrated to the org model have an org policy to raise.
        if (!serviceOrg.isMigratedToOrg()) {
            LOGGER.log(Level.INFO, "ServiceOrg not MigrateToOrg Model, OrgType {0} Zsoid {1}", new Object[]{orgtype, zsoid});
            throw new IAMException(IAMException.IAMErrorCode.SORG112);
        }
        // The zsoid is used as the app account id to find the owning org.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zsoid);
        if (zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.O111);
        }
        long zoid = Util.getLong(zaid);
        long activeSorgMembersCount = Util.serviceOrgAPI.getMemberCount(orgtype, zsoid, 1);
        long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);
        // Adds 10% headroom, then the org users who are not members of this service org. Example:
        // count 200 becomes 220; with 500 active org users and 300 active members it becomes 420.
        count = count + count/10;
        count = count + (activeOrgUsersCount - activeSorgMembersCount);
        OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
        // The policy is only ever raised here, never lowered; a limit that already fits returns
        // true without a write.
        if (count <= policy.getMaxAllowedUsers()) {
            return true;
        }
        return Util.ORGAPI.updateOrgPolicy(zoid, OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(count));
    }

    private boolean addOrInviteUser(User user, Set<String> orgDomains) throws IAMException {
        // No org domains means no user can be added directly, so all are invited.
        if(user == null || orgDomains == null || orgDomains.isEmpty()){
            return false;
        }
        Set<String> userDomains = getDomains(user, false);
        if(userDomains != null && userDomains.size() > 0){
            for(String domain : userDomains){
                if(orgDomains.contains(domain)) {
                        return true;
                }                    
            }
        }
        return false;
    }    

    private boolean canAddMember(ServiceOrg sorg) throws IAMException {
        // Members cannot be added directly only when the type supports conversion, the org is
        // migrated, and invitation is mandatory.
        if(Util.isConvertToOrgSupported( sorg.getOrgType() ) && sorg.isMigratedToOrg() && sorg.isInviteMandate()){
            return false;
        }
        return true;
    }

	/**
	 * Acts only when orgType is not -1, serviceOrg is non-null and the org is migrated or
	 * invite-mandated; otherwise returns false. addUserToOrg is not read. Exceptions from the
	 * remote calls propagate to the caller.
	 */
	private boolean checkAndAddMember(int orgType, ServiceOrg serviceOrg, ServiceOrgMember member,
			boolean addUserToOrg) throws IAMException {
		boolean status = false;
		if (orgType != -1 && serviceOrg != null) {
			if ((serviceOrg.isMigratedToOrg() || serviceOrg.isInviteMandate())) {
				// zoid is derived from getZsoid here, while the bulk method derives it from
				// getZaid.
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				String zoid = RestProtoUtil.getZAIDFromZAAID(serviceOrg.getZsoid());
				String zsoid = serviceOrg.getZsoid();

				User userObj = Util.USERAPI.getUserFromZUID(member.getZuid());
				if (userObj != null) {
					// Set before any remote call, so a POST or PUT that throws leaves the method
					// by exception rather than returning false.
					status = true;
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
					memberB.setZuid(member.getZuid()).setUserRole(member.getUserRole());
					switch (userObj.getUserRealStatus()) {
						case 0:
						case 1:

						{
							// Both status 0 and 1 are processed, but mail goes out only for status
							// 1.
							boolean sendMail = userObj.getUserRealStatus() == 1;
							if (userObj.isOrgUser()) {
								// Same-org users (case-insensitive zoid match) are posted with
								// add_member_to_user true; the bulk path posts false in this
								// branch.
								if (userObj.getZoid().equalsIgnoreCase(zoid)) {
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid,
											orgType).addAttribute("add_member_to_user", true), memberB.build());
								} else {
									// Type 7 is set on the member record here and again on the
									// invitation below, so both carry the same type.
									memberB.setUserType(7);
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid,
											orgType).addAttribute("add_member_to_user", false), memberB.build());
									// Without a contact email the member record is still posted,
									// but no invitation is created; only a warning is logged.
									if (userObj.getContactEmail() != null) {
										String emailId = userObj.getContactEmail();
										// An existing invitation for this email is updated in
										// place rather than a second one being created.
										ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(
												AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType,
														emailId));
										if (existingInvite != null) {
											ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder()
													.mergeFrom(existingInvite);
											invDetails.setUserType(7);
											// ZUID and ZOID already in the args are kept; only
											// missing keys are filled. If the stored args are not
											// valid JSON, the failure is logged and the PUT still
											// sends the original args with type 7.
											if (IAMUtil.isValid(existingInvite.getArgsData())) {
												try {
													JSONObject args = new JSONObject(existingInvite.getArgsData());
													if (!args.has("ZUID")) {
														args.put("ZUID", userObj.getZuid());
													}
													if (!args.has("ZOID")) {
														args.put("ZOID", zoid);
													}
													invDetails.setArgsData(args.toString());
												} catch (Exception e) {
													LOGGER.log(Level.WARNING,
															"Exception while processing user {0} , zsoid {1}",
															new Object[] { userObj.getZuid(), zsoid });
												}
											} else {
												JSONObject args = new JSONObject();
												args.put("ZUID", userObj.getZuid());
												args.put("ZOID", zoid);
												invDetails.setArgsData(args.toString());
											}
											ServiceOrgInvitationURI invUri = AccountsInternal
													.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
											// send.mail mirrors sendMail, so status 0 users get
											// their invitation updated silently.
											RestProtoUtil
													.PUT(invUri.addAttribute("allow.restrict", "true")
															.addAttribute("send.mail", sendMail ? "true" : "false"),
															invDetails.build());
										} else {
											// Long.parseLong throws NumberFormatException if zsoid
											// is not numeric.
											Invitation invite = new Invitation(Long.parseLong(zsoid), emailId,
													member.getUserRole(), null, null, null);
											invite.setUserType(7);
											String ipAddress = null;
											// Outside a request thread there is no current
											// request, so the invitation carries a null IP.
											if (IAMUtil.getCurrentRequest() != null) {
												ipAddress = IAMUtil
														.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
											}
											JSONObject args = new JSONObject();
											args.put("ZUID", userObj.getZuid());
											args.put("ZOID", zoid);
											invite.setArgsData(args.toString());
											inviteUser(orgType, invite, ipAddress, null, sendMail);
										}
									} else {
										LOGGER.log(Level.WARNING,
												"User found {0} has no contact email, add to zsoid: {1}",
												new Object[] { userObj.getZuid(), zsoid });
									}
								}

							} else {
								// Non-org users are checked against the owner's domains first,
								// falling back to the org's domains when that lookup returns null.
								User sorgOwner = Util.USERAPI.getUserFromZUID(String.valueOf(serviceOrg.getOwner()));
								Set<String> domains = getDomains(sorgOwner, true);
								if (domains == null) {
									domains = getOrgDomains(Long.parseLong(zoid));
								}
								// addOrInviteUser decides between a direct add and an invitation
								// using the resolved domain set.
								if (addOrInviteUser(userObj, domains)) {
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid,
											orgType).addAttribute("add_member_to_user", true), memberB.build());
								} else {
									memberB.setUserType(7);
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid,
											orgType).addAttribute("add_member_to_user", false), memberB.build());
									if (userObj.getContactEmail() != null) {
										String emailId = userObj.getContactEmail();
										ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(
												AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType,
														emailId));
										if (existingInvite != null) {
											ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder()
													.mergeFrom(existingInvite);
											invDetails.setUserType(7);
											if (IAMUtil.isValid(existingInvite.getArgsData())) {
												try {
													JSONObject args = new JSONObject(existingInvite.getArgsData());
													if (!args.has("ZUID")) {
														args.put("ZUID", userObj.getZuid());
													}
													if (!args.has("ZOID")) {
														args.put("ZOID", zoid);
													}
													invDetails.setArgsData(args.toString());
												} catch (Exception e) {
													LOGGER.log(Level.WARNING,
															"Exception while processing user {0} , zsoid {1}",
															new Object[] { userObj.getZuid(), zsoid });
												}
											} else {
												JSONObject args = new JSONObject();
												args.put("ZUID", userObj.getZuid());
												args.put("ZOID", zoid);
												invDetails.setArgsData(args.toString());
											}
											ServiceOrgInvitationURI invUri = AccountsInternal
													.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
											RestProtoUtil
													.PUT(invUri.addAttribute("allow.restrict", "true")
															.addAttribute("send.mail", sendMail ? "true" : "false"),
															invDetails.build());
										} else {
											Invitation invite = new Invitation(Long.parseLong(zsoid), emailId,
													member.getUserRole(), null, null, null);
											invite.setUserType(7);
											String ipAddress = null;
											if (IAMUtil.getCurrentRequest() != null) {
												ipAddress = IAMUtil
														.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
											}
											JSONObject args = new JSONObject();
											args.put("ZUID", userObj.getZuid());
											args.put("ZOID", zoid);
											invite.setArgsData(args.toString());
											// Passes true rather than sendMail, so in this branch
											// a new invitation is always mailed, even for status 0
											// users.
											inviteUser(orgType, invite, ipAddress, null, true);
										}
									} else {
										LOGGER.log(Level.WARNING,
												"User {0} has no contact email addMember for zsoid: {1}",
												new Object[] { userObj.getZuid(), zsoid });
									}
								}
							}

							break;
						}
						// Status 2 is logged as a closed user and the method returns false.
						case 2:
							status = false;
							LOGGER.log(Level.WARNING, "Closed User found {0} during addMember for zsoid: {1}",
									new Object[] { member.getZuid(), zsoid });
							break;

						// Any status other than 0, 1 or 2 is rejected the same way.
						default:
							status = false;
							LOGGER.log(Level.WARNING, "Non Normal User found {0} during migrateToOrg for zsoid: {1}",
									new Object[] { member.getZuid(), zsoid });
							break;
					}

				} else {
					status = false;
					LOGGER.log(Level.WARNING, "User {0} Not found during addMember for migrated zsoid: {1}",
							new Object[] { member.getZuid(), serviceOrg.getZsoid() });
				}

			}
		}
		return status;
	}

	/**
	 * Bulk form of checkAndAddMember. The owner and domain lookups run once for the whole list
	 * instead of once per member. Each member's failure is caught and logged so the rest still
	 * run. A null or empty list returns false.
	 */
	private boolean checkAndAddMembers(int orgType, ServiceOrg serviceOrg, List<ServiceOrgMember> members,
			boolean addUser) throws IAMException {
		boolean status = false;
		if (orgType != -1 && serviceOrg != null) {
			if ((serviceOrg.isMigratedToOrg() || serviceOrg.isInviteMandate())) {
				if (members != null && !members.isEmpty()) {
					int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
					// Here zoid comes from getZaid, while the single-member method uses getZsoid.
					String zoid = RestProtoUtil.getZAIDFromZAAID(serviceOrg.getZaid());
					String zsoid = serviceOrg.getZsoid();
					// The owner and domain lookups sit outside the per-member try, so a failure
					// here aborts the whole call.
					User sorgOwner = Util.USERAPI.getUserFromZUID(String.valueOf(serviceOrg.getOwner()));
					Set<String> domains = getDomains(sorgOwner, true);
					if (domains == null) {
						domains = getOrgDomains(Long.parseLong(zoid));
					}

					// The per-member try/catch keeps one bad user or remote error from stopping
					// the loop.
					for (ServiceOrgMember member : members) {
						try {
							User userObj = Util.USERAPI.getUserFromZUID(member.getZuid());
							if (userObj != null) {
								AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
								memberB.setZuid(member.getZuid()).setUserRole(member.getUserRole());
								switch (userObj.getUserRealStatus()) {
									case 0:
									case 1:

									{
										boolean sendMail = userObj.getUserRealStatus() == 1;
										if (userObj.isOrgUser()) {
											// Same-org users are posted with add_member_to_user
											// false in the bulk path.
											if (userObj.getZoid().equalsIgnoreCase(zoid)) {
												RestProtoUtil
														.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,
																zsoid, orgType).addAttribute("add_member_to_user",
																		false),
																memberB.build());
											} else {
												memberB.setUserType(7);
												RestProtoUtil
														.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,
																zsoid, orgType).addAttribute("add_member_to_user",
																		false),
																memberB.build());
												if (userObj.getContactEmail() != null) {
													String emailId = userObj.getContactEmail();
													ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil
															.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType,
																	zsoid, orgType, emailId));
													if (existingInvite != null) {
														ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder()
																.mergeFrom(existingInvite);
														invDetails.setUserType(7);
														if (IAMUtil.isValid(existingInvite.getArgsData())) {
															try {
																JSONObject args = new JSONObject(
																		existingInvite.getArgsData());
																if (!args.has("ZUID")) {
																	args.put("ZUID", userObj.getZuid());
																}
																if (!args.has("ZOID")) {
																	args.put("ZOID", zoid);
																}
																invDetails.setArgsData(args.toString());
															} catch (Exception e) {
																LOGGER.log(Level.WARNING,
																		"Exception while processing user {0} , zsoid {1}",
																		new Object[] { userObj.getZuid(), zsoid });
															}
														} else {
															JSONObject args = new JSONObject();
															args.put("ZUID", userObj.getZuid());
															args.put("ZOID", zoid);
															invDetails.setArgsData(args.toString());
														}
														ServiceOrgInvitationURI invUri = AccountsInternal
																.getServiceOrgInvitationURI(orgOrgType, zsoid,
																		orgType, emailId);
														RestProtoUtil.PUT(
																invUri.addAttribute("allow.restrict", "true")
																		.addAttribute("send.mail",
																				sendMail ? "true" : "false"),
																invDetails.build());
													} else {
														Invitation invite = new Invitation(Long.parseLong(zsoid),
																emailId, member.getUserRole(), null, null, null);
														invite.setUserType(7);
														String ipAddress = null;
														if (IAMUtil.getCurrentRequest() != null) {
															ipAddress = IAMUtil
																	.getRemoteUserIPAddress(
																			IAMUtil.getCurrentRequest());
														}
														JSONObject args = new JSONObject();
														args.put("ZUID", userObj.getZuid());
														args.put("ZOID", zoid);
														invite.setArgsData(args.toString());
														// The new invitation's mail follows sendMail here,
														// unlike the non-org branch of the single-member
														// method.
														inviteUser(orgType, invite, ipAddress, null, sendMail);
													}
												} else {
													LOGGER.log(Level.WARNING,
															"User found {0} has no contact email, add to zsoid: {1}",
															new Object[] { userObj.getZuid(), zsoid });
												}
											}

										} else {
											if (addOrInviteUser(userObj, domains)) {
												RestProtoUtil
														.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,
																zsoid, orgType).addAttribute("add_member_to_user",
																		true),
																memberB.build());
											} else {
												memberB.setUserType(7);
												RestProtoUtil
														.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,
																zsoid, orgType).addAttribute("add_member_to_user",
																		false),
																memberB.build());
												if (userObj.getContactEmail() != null) {
													String emailId = userObj.getContactEmail();
													ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil
															.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType,
																	zsoid, orgType, emailId));
													if (existingInvite != null) {
														ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder()
																.mergeFrom(existingInvite);
														invDetails.setUserType(7);
														if (IAMUtil.isValid(existingInvite.getArgsData())) {
															try {
																JSONObject args = new JSONObject(
																		existingInvite.getArgsData());
																if (!args.has("ZUID")) {
																	args.put("ZUID", userObj.getZuid());
																}
																if (!args.has("ZOID")) {
																	args.put("ZOID", zoid);
																}
																invDetails.setArgsData(args.toString());
															} catch (Exception e) {
																LOGGER.log(Level.WARNING,
																		"Exception while processing user {0} , zsoid {1}",
																		new Object[] { userObj.getZuid(), zsoid });
															}
														} else {
															JSONObject args = new JSONObject();
															args.put("ZUID", userObj.getZuid());
															args.put("ZOID", zoid);
															invDetails.setArgsData(args.toString());
														}
														ServiceOrgInvitationURI invUri = AccountsInternal
																.getServiceOrgInvitationURI(orgOrgType, zsoid,
																		orgType, emailId);
														RestProtoUtil.PUT(
																invUri.addAttribute("allow.restrict", "true")
																		.addAttribute("send.mail",
																				sendMail ? "true" : "false"),
																invDetails.build());
													} else {
														Invitation invite = new Invitation(Long.parseLong(zsoid),
																emailId, member.getUserRole(), null, null, null);
														invite.setUserType(7);
														String ipAddress = null;
														if (IAMUtil.getCurrentRequest() != null) {
															ipAddress = IAMUtil
																	.getRemoteUserIPAddress(
																			IAMUtil.getCurrentRequest());
														}
														JSONObject args = new JSONObject();
														args.put("ZUID", userObj.getZuid());
														args.put("ZOID", zoid);
														invite.setArgsData(args.toString());
														inviteUser(orgType, invite, ipAddress, null, sendMail);
													}
												} else {
													LOGGER.log(Level.WARNING,
															"User found {0} has no contact email, add to zsoid: {1}",
															new Object[] { userObj.getZuid(), zsoid });
												}
											}
										}

										break;
									}
									// Closed and other non-normal users are skipped with a warning
									// and do not change the result.
									case 2:
										LOGGER.log(Level.WARNING, "Closed User found {0} during addMember for zsoid: {1}",
												new Object[] { member.getZuid(), zsoid });
										break;

									default:
										LOGGER.log(Level.WARNING,
												"Non Normal User found {0} during migrateToOrg for zsoid: {1}",
												new Object[] { member.getZuid(), zsoid });
										break;
								}

							} else {
								LOGGER.log(Level.WARNING, "User {0} Not found during addMember for migrated zsoid: {1}",
										new Object[] { member.getZuid(), serviceOrg.getZsoid() });
							}
						} catch (Exception e) {
							LOGGER.log(Level.WARNING,
									"Exception while addingMember in zsoid: {0} zuid: {1}. Exception: {2}",
									new Object[] { zsoid, member.getZuid(), e });
						}

					}
					// True whenever a non-empty list was processed, even if every member was
					// skipped or failed; callers cannot tell per-member outcomes from this value.
					status = true;
				}
			}
		}
		return status;
	}

	/**
	 * Returns true or throws IAMException. The parent link is written only after the members are
	 * processed. Failures for individual members are logged and do not stop the link from being
	 * saved.
	 */
	public boolean associateToParentAccount(int orgType, String zsoid, String owner, String parentZid, int parentOrgType, boolean retainAdminRole) throws IAMException {
		// When both checks fail, the missing parent type wins and SORG123 is thrown instead of
		// SORG117.
		if(!IAMUtil.isValid(parentZid) || parentOrgType == -1) {
			throw new IAMException(parentOrgType == -1 ? IAMErrorCode.SORG123 : IAMErrorCode.SORG117);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));

		if (serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		// An org that already has a parent cannot be re-parented. SORG120 is thrown before any
		// member is touched.
		if(serviceOrg.getParentOrgType() != -1 || serviceOrg.getParentZaaid() != -1) {
			throw new IAMException(IAMErrorCode.SORG120);
		}
		// A directory link is stored apart from the parent link (see the builder below), so an
		// existing directory only blocks another directory parent.
		if(serviceOrg.getDirectoryZaaid() != -1 && parentOrgType == OrgType.DIRECTORY.getType()) {
			throw new IAMException(IAMErrorCode.SORG120);
		}
		boolean addToOrg = false;
		String zoid = null;

		// An app account parent always pulls members into its own org, so addToOrg is set and zoid
		// comes from the parent.
		if(OrgType.isAppAccountType(parentOrgType)) {
			AppAccount parent = Util.appAccountVOAPI.getAppAccount(parentOrgType, Long.parseLong(parentZid));
			if (parent == null) {
				throw new IAMException(IAMErrorCode.SORG117);
			}
			// A migrated org may only join an app account of the same org, or SORG116 is thrown.
			if(serviceOrg.isMigratedToOrg()) {
				String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
				if(!parent.getZaid().equals(sorgZoid)) {
					throw new IAMException(IAMErrorCode.SORG116);
				}
			}
			addToOrg = true;
			zoid = parent.getZaid();
			owner = IAMUtil.isValid(owner) ? owner : String.valueOf(parent.getOwner());
		} else {
			ServiceOrg parent = Util.serviceOrgAPI.getServiceOrg(parentOrgType, Long.parseLong(parentZid));

			if (parent == null) {
				throw new IAMException(IAMErrorCode.SORG117);
			}
			// When both are migrated, addToOrg stays false and members are added straight to the
			// parent service org. An unresolvable parent org only logs a warning and the
			// association goes ahead.
			if(serviceOrg.isMigratedToOrg() && parent.isMigratedToOrg()) {
				String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
				String parentZoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
				if(IAMUtil.isValid(parentZoid)) {
					if(!parentZoid.equals(sorgZoid)) {
						throw new IAMException(IAMErrorCode.SORG116);
					}
				} else {
					LOGGER.log(Level.WARNING, "Invalid parent zsoid org: {0} during associate soid {1}", new Object[] {parentZid, zsoid});
				}
			} else if(parent.isMigratedToOrg()) {
				addToOrg = true;
				zoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
			}
			// With no owner given, the parent's owner is used.
			owner = IAMUtil.isValid(owner) ? owner : String.valueOf(parent.getOwner());
		}
		HashSet<String> parentZuidSet = getParentMembers(parentOrgType, parentZid);
		Map<String, ServiceOrgMember> memberMap = new HashMap<>();

		Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
		if (membersIterator != null) {
			while (membersIterator.hasNext()) {
				ServiceOrgMember member = membersIterator.next();
				// Members with user type 5 or 6, or with the external-user role, are never carried
				// over.
				if (member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6) {
					memberMap.put(member.getZuid(), member);
				}
			}
		}
		// Members already in the parent are dropped, so only new members are processed and
		// counted.
		for (String zuid : parentZuidSet) {
			if (memberMap.containsKey(zuid)) {
				memberMap.remove(zuid);
			}
		}
		User user = Util.USERAPI.getUserFromZUID(owner);
		if (!memberMap.isEmpty()) {
			Set<String> domains = getDomains(user, true);
			if(addToOrg) {
				// The parent org's user limit is raised by the number of incoming members before
				// they are added. If the update fails, it is only logged.
				boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid), memberMap.size());
				if(!policyUpdate) {
					LOGGER.log(Level.WARNING, "Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}", new Object[] {zoid, zsoid});
				}
			}
			checkAndAssociate(orgType, zsoid, parentOrgType, parentZid, zoid, memberMap, domains, addToOrg, retainAdminRole);
		}
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder();
		
		// A directory parent is recorded as directoryZaaid. Every other parent type is recorded as
		// parentOrgType plus parentZaaid.
		if(parentOrgType == OrgType.DIRECTORY.getType()) {
			sorgB.setDirectoryZaaid(parentZid);
		} else {
			sorgB.setParentOrgType(parentOrgType);
			sorgB.setParentZaaid(parentZid);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());

		return true;
	}
	
	
	/**
	 * Returns false only for a missing parent type or id. Otherwise it returns true even if some
	 * members failed. Each member's exception is caught and logged so the loop continues.
	 */
	private boolean checkAndAssociate(int orgType, String zsoid, int parentOrgType, String parentZaaid, String zoid,
			Map<String, ServiceOrgMember> memberMap, Set<String> domains, boolean addInvite, boolean retainAdmin) {
		if(parentOrgType == -1 || !IAMUtil.isValid(parentZaaid)) {
			return false;
		}
		boolean isAppAccount = OrgType.isAppAccountType(parentOrgType);
		long parentZidLong = Long.valueOf(parentZaaid);
		long orgZoidlong = Long.valueOf(zsoid);
		long createdOrgZOID = -1;
		if(addInvite) {
			// zoid is parsed only when members must join an org, so it may be null when addInvite
			// is false.
			createdOrgZOID = Long.valueOf(zoid);
		}
		int parentOrgOrgType = ServiceOrgUtil.getconvertedOrgType(parentOrgType);
		for (String zuid : memberMap.keySet()) {
			try {
				User userObj = Util.USERAPI.getUserFromZUID(zuid);
				if (userObj != null) {
					// Only real status 0 and 1 are associated. Status 2 and any other value are
					// logged and skipped.
					switch (userObj.getUserRealStatus()) {
						case 0:
						case 1: {
							ServiceOrgMember member = memberMap.get(zuid);
							// Admins and moderators both collapse to role 1 and everyone else gets
							// 0. With retainAdmin false, every member becomes role 0, named
							// "User".
							int role = (member.isAdmin() || member.isModerator()) ? 1 : 0;
							String newUserRoleName = null;
							if(!retainAdmin) {								
								role = 0;
								newUserRoleName = "User";
							} else if(role == AppServiceMember.UserRole.ADMIN.getRoleInt()) {
								newUserRoleName = "SuperAdmin";
							} else if(role == AppServiceMember.UserRole.MODERATOR.getRoleInt()) {
								newUserRoleName = "Admin";
							} else {
								newUserRoleName = "User";
							}
							// Mail goes only to active users, and it is also turned off below when
							// the address is not a contact email.
							boolean sendMail = userObj.isActive();
							if (addInvite) {
								// A user with no org is added directly when addOrInviteUser allows
								// it. Otherwise the user is invited by email.
								if (!userObj.isOrgUser()) {
									if (addOrInviteUser(userObj, domains)) {
										Util.USERAPI.assignUserToOrg(userObj.getZUID(), createdOrgZOID, role, false, true);
										ServiceOrgSubService.ServiceOrgMember.Builder memberB = ServiceOrgSubService.ServiceOrgMember.newBuilder();
										memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
										RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZaaid, parentOrgType).addAttribute("add_member_to_user", true), memberB.build());

									} else {
										// The contact email is preferred. If there is none, the
										// first listed email is used with mail turned off. If
										// there is no email at all, the member is skipped with
										// only a warning.
										String contactEmail = null;
										if(userObj.getContactEmail() != null) {
											contactEmail = userObj.getContactEmail();
										} else {
											if (userObj.getEmails() != null && userObj.getEmails().size() > 0) {
												contactEmail = ((UserEmail) userObj.getEmails().get(0)).getEmailId();
											} 
											sendMail = false;
											LOGGER.log(Level.WARNING, "Personal User found {0} has no contact email hence sending to {1}, associate for zsoid: {2}", new Object[] {zuid, (contactEmail != null ? contactEmail : "NoNE"), zsoid});
										}

										if (IAMUtil.isValid(contactEmail)) {
											if(isAppAccount) {
												// The invitation is user type 7 and carries ZUID and
												// ZOID in its args data.
												Invitation invite = new Invitation(createdOrgZOID, contactEmail, member.getUserStatus(), parentZidLong, newUserRoleName, role, null, null, -1, null);									
												invite.setUserType(7);
												String ipAddress = null;
												if(IAMUtil.getCurrentRequest() != null) {
													ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
												}
												JSONObject args = new JSONObject();
												args.put("ZUID", zuid);
												args.put("ZOID", zoid);
												invite.setArgsData(args.toString());
												Util.appAccountVOAPI.inviteUserToAppAccount(parentOrgType, invite, ipAddress, null, sendMail);
												
											} else {
												// An existing invitation for the same email is
												// updated rather than duplicated. ZUID and ZOID
												// already in its args are kept.
												ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZaaid, parentOrgType, contactEmail));
												if(existingInvite != null) {										
													ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
													invDetails.setUserType(7);
													if(IAMUtil.isValid(existingInvite.getArgsData())) {
														try {
															JSONObject args = new JSONObject(existingInvite.getArgsData());
															if(!args.has("ZUID")) {
																args.put("ZUID", zuid);
															}
															if(!args.has("ZOID")) {
																args.put("ZOID", zoid);
															}
															invDetails.setArgsData(args.toString());
														} catch (Exception e) {
															LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {zuid, zsoid});
														}
													} else {
														JSONObject args = new JSONObject();
														args.put("ZUID", zuid);
														args.put("ZOID", zoid);
														invDetails.setArgsData(args.toString());
													}
													AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZaaid, parentOrgType, contactEmail);
													RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail ? "true" : "false"), invDetails.build());															

												} else {
													Invitation invite = new Invitation(parentZidLong, contactEmail, role, null, null, null);									
													invite.setUserType(7);
													String ipAddress = null;
													if(IAMUtil.getCurrentRequest() != null) {
														ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
													}
													JSONObject args = new JSONObject();
													args.put("ZUID", zuid);
													args.put("ZOID", zoid);
													invite.setArgsData(args.toString());
													inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
												}	
												// After the invitation, the user is recorded as a
												// type 7 member of the parent service org without
												// being added to the user.
												ServiceOrgSubService.ServiceOrgMember.Builder memberB = ServiceOrgSubService.ServiceOrgMember.newBuilder();
												memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
												memberB.setUserType(7);
												RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZaaid, parentOrgType).addAttribute("add_member_to_user", false), memberB.build());
											}
										}
									}
								} else {
									// A user already in the target org needs no invitation. Only a
									// service org parent gets the member record, and an app
									// account parent gets nothing.
									if(userObj.getZoid().equalsIgnoreCase(zoid)) {
										if(!isAppAccount) {
											ServiceOrgSubService.ServiceOrgMember.Builder memberB = ServiceOrgSubService.ServiceOrgMember.newBuilder();
											memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());											
											RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZaaid, parentOrgType).addAttribute("add_member_to_user", false), memberB.build());
										}
		
									}else {
										// A user in a different org follows the same invitation
										// path as an org-less user who cannot be added directly.
										String contactEmail = null;
										if(userObj.getContactEmail() != null) {
											contactEmail = userObj.getContactEmail();
										} else {
											if (userObj.getEmails() != null && userObj.getEmails().size() > 0) {
												contactEmail = ((UserEmail) userObj.getEmails().get(0)).getEmailId();
											} 
											sendMail = false;
											LOGGER.log(Level.WARNING, "Org User found {0} has no contact email hence sending to {1}, associate for zsoid: {2}", new Object[] {zuid, (contactEmail != null ? contactEmail : "NoNE"), zsoid});
										}
			
										if (IAMUtil.isValid(contactEmail)) {
											if(isAppAccount) {
												Invitation invite = new Invitation(createdOrgZOID, contactEmail, member.getUserStatus(), parentZidLong, newUserRoleName, role, null, null, -1, null);									
												invite.setUserType(7);
												String ipAddress = null;
												if(IAMUtil.getCurrentRequest() != null) {
													ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
												}
												JSONObject args = new JSONObject();
												args.put("ZUID", zuid);
												args.put("ZOID", zoid);
												invite.setArgsData(args.toString());
												Util.appAccountVOAPI.inviteUserToAppAccount(parentOrgType, invite, ipAddress, null, sendMail);
												
											} else {
												ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZaaid, parentOrgType, contactEmail));
												if(existingInvite != null) {										
													ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
													invDetails.setUserType(7);
													if(IAMUtil.isValid(existingInvite.getArgsData())) {
														try {
															JSONObject args = new JSONObject(existingInvite.getArgsData());
															if(!args.has("ZUID")) {
																args.put("ZUID", zuid);
															}
															if(!args.has("ZOID")) {
																args.put("ZOID", zoid);
															}
															invDetails.setArgsData(args.toString());
														} catch (Exception e) {
															LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {zuid, zsoid});
														}
													} else {
														JSONObject args = new JSONObject();
														args.put("ZUID", zuid);
														args.put("ZOID", zoid);
														invDetails.setArgsData(args.toString());
													}
													AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZaaid, parentOrgType, contactEmail);
													RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail ? "true" : "false"), invDetails.build());															
			
												} else {
													Invitation invite = new Invitation(parentZidLong, contactEmail, role, null, null, null);									
													invite.setUserType(7);
													String ipAddress = null;
													if(IAMUtil.getCurrentRequest() != null) {
														ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
													}
													JSONObject args = new JSONObject();
													args.put("ZUID", zuid);
													args.put("ZOID", zoid);
													invite.setArgsData(args.toString());
													inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
												}	
												ServiceOrgSubService.ServiceOrgMember.Builder memberB = ServiceOrgSubService.ServiceOrgMember.newBuilder();
												memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
												memberB.setUserType(7);
												RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZaaid, parentOrgType).addAttribute("add_member_to_user", false), memberB.build());
											}
										}
									}
								}
							} else {
								// When no org is involved, the member is added to the parent
								// service org with the collapsed role.
								Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZaaid), member.setUserRole(role));											
							}
							break;
						}
						case 2: {
							LOGGER.log(Level.WARNING, "Closed User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[] {zuid, zsoid, parentZaaid});
							break;
						}
						default: {
							LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[] {zuid, zsoid, parentZaaid});
							break;
						}
					}
                } else {
                	LOGGER.log(Level.WARNING, "User {0} Not found during associateToParent for zsoid: {1} to ZID {2}", new Object[] {zuid, zsoid, parentZaaid});
                }

			} catch (Exception e) {
				String msg = "Exception while associte user "+ zuid+" of zsoid: "+zsoid+" to parent "+parentZaaid;
				LOGGER.log(Level.WARNING, msg, e);
			}
		}
		return true;
	}
  
  /**
   * Returns the ZUIDs of every member of the given org, read from the app account store or the
   * service org store depending on orgType. A null iterator yields an empty set. A non-numeric zid
   * throws NumberFormatException.
   */
  private  HashSet<String> getParentMembers(int orgType, String zid) throws IAMException
  {
    HashSet<String> parentZuidSet = new HashSet<String>();
    if(AccountsConstants.OrgType.isAppAccountType(orgType))
    {
      Iterator<AccountMember> membersIterator = Util.appAccountVOAPI.getMembersIterator(orgType, Long.valueOf(zid));
      if(membersIterator != null)
      {
        AccountMember member = null;
        while(membersIterator.hasNext())
        {
          member = membersIterator.next();
          parentZuidSet.add(member.getZuid());
        }
      }
    }
    else
    {
      Iterator<ServiceOrgMember> membersIterator = Util.serviceOrgAPI.getMembersIterator(orgType, Long.valueOf(zid));
      if(membersIterator != null)
      {
        ServiceOrgMember member = null;
        while(membersIterator.hasNext())
        {
          member = membersIterator.next();
          parentZuidSet.add(member.getZuid());
        }
      }
    }
    return parentZuidSet;
  }
  
  /**
   * Parent arguments are checked first and throw. Child arguments are checked next and only return
   * false.
   */
  public boolean associateServiceOrgParent(int orgType, String zsoid, String owner, String parentZid, int parentOrgType, boolean retainAdminRole) throws IAMException {
    if(!IAMUtil.isValid(parentZid) || parentOrgType==-1)
    {
      throw new IAMException(parentOrgType == -1 ? IAMException.IAMErrorCode.SORG123 : IAMException.IAMErrorCode.SORG117);
    }
    if(!IAMUtil.isValid(zsoid) || orgType==-1)
    {
      return false;
    }
     
    ServiceOrg serviceOrg =  Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
    if(serviceOrg == null)
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG108);//Invalid ZSOID
    }
    if(!serviceOrg.isEnabled())
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG111);
    }
    // An org counts as already parented if any one of parent type, parent ZAAID or directory ZAAID
    // is set.
    if(serviceOrg.getParentOrgType() != -1 || serviceOrg.getParentZaaid() != -1 || serviceOrg.getDirectoryZaaid() != -1 )
    {
      //Already has parent
      throw new IAMException(IAMException.IAMErrorCode.SORG120);
    }
    if(AccountsConstants.OrgType.isAppAccountType(parentOrgType))
    {
      throw new UnsupportedOperationException("Method is Not Supported for AppAccount parent");
    }
    ServiceOrg parentServiceOrg =  Util.serviceOrgAPI.getServiceOrg(parentOrgType, Long.parseLong(parentZid));
    if(parentServiceOrg == null || !parentServiceOrg.isEnabled())
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG117);
    }
    owner = IAMUtil.isValid(owner) ? owner : String.valueOf(parentServiceOrg.getOwner()); 
    String zoid = null;
    // Operation type 1 means both orgs are migrated and must share one ZOID. Type 2 means only the
    // parent is migrated. Type 3 means only the child is migrated. Type 4, the default, means
    // neither is. Types 1, 3 and 4 copy members straight into the parent. Type 2 may assign users
    // to the org or invite them instead.
    int operationType = 4;
    if(serviceOrg.isMigratedToOrg() && parentServiceOrg.isMigratedToOrg())
    {
      String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
      String parentZoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
      if(!IAMUtil.isValid(parentZoid))
      {
        LOGGER.log(Level.WARNING, "Invalid parent zsoid org: {0} during associate soid {1}", new Object[]{parentZid, zsoid}); 
        return false;
      }
      if(!parentZoid.equals(sorgZoid))
      {
        throw new IAMException(IAMException.IAMErrorCode.SORG116);
      }
      operationType = 1;
      zoid = parentZoid;
    }
    else if(parentServiceOrg.isMigratedToOrg())
    {
      zoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
      if(!IAMUtil.isValid(zoid))
      {
        LOGGER.log(Level.WARNING, "Parent soid mig issue : {0} during associate soid {1}", new Object[]{parentZid, zsoid}); 
        throw new IAMException(IAMException.IAMErrorCode.SORG117);
      }
      operationType= 2;
    }
    else if(serviceOrg.isMigratedToOrg())
    {
      operationType= 3;
    }
    // Only child members not already in the parent are carried over. User types 5 and 6 and
    // external users are never carried over.
    HashSet<String> parentZuidSet = getParentMembers(parentOrgType, parentZid);
    Map<String, ServiceOrgMember> memberMap = new HashMap<String, ServiceOrgMember>();
    Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
    if(membersIterator != null)
    {
      ServiceOrgMember member = null;
      while(membersIterator.hasNext())
      {
        member = membersIterator.next();
        if(member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6)
        {
          memberMap.put(member.getZuid(), member);
        }
      }
    }
    for(String zuid : parentZuidSet)
    {
      if(memberMap.containsKey(zuid))
      {
        memberMap.remove(zuid);
      }
    }
    if(memberMap.size() > 0)
    {
      User user = Util.USERAPI.getUserFromZUID(owner);
      if(operationType == 2)
      {
        // A failed limit update is only logged. Members are still processed after it.
        boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid), memberMap.size());
        if(!policyUpdate)
        {
          LOGGER.log(Level.WARNING, "Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}", new Object[]{zoid, zsoid});
        }
      }
      Set<String> domains = getDomains(user, true);
      long parentZidLong = Long.parseLong(parentZid);
      long zsoidLong = Long.parseLong(zsoid);
      // zoid is only known when the parent is migrated to an org
      long zoidLong = zoid != null ? Long.parseLong(zoid) : -1L;
      for(String zuid : memberMap.keySet())
      {
        ServiceOrgMember member = memberMap.get(zuid);
        // Admins and moderators map to role 1 and everyone else to 0. When retainAdminRole is
        // false, every carried member gets 0.
        int role = (member.isAdmin() || member.isModerator()) ? 1 : 0;
        role = (retainAdminRole) ? role : 0;
        if(operationType == 1)
        {
          Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
        }
        else if(operationType == 2)
        {
          User userObj = Util.USERAPI.getUserFromZUID(zuid);
          if(userObj != null)
          {
            // An org user in the parent's ZOID is added directly. An org user in another org, with
            // real status 0 or 1, is invited as user type 7 instead.
            if(userObj.isOrgUser())
            {
              if(zoid.equalsIgnoreCase(userObj.getZoid()))
              {
                Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
              }
              else if(userObj.getUserRealStatus() == 1 || userObj.getUserRealStatus() == 0)
              {
                boolean sendMail = userObj.isActive();
                if(userObj.getContactEmail() != null)
                {
                  Invitation invite = new Invitation(parentZidLong, userObj.getContactEmail(), role, null, null, null);
                  invite.setUserType(7);
                  String ipAddress = null;
                  if(IAMUtil.getCurrentRequest()!=null) {
                    ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                  }
                  JSONObject args =  new JSONObject();
                  // The invitation carries the invitee's ZUID and the target ZOID in its args
                  // data.
                  args.put("ZUID", zuid);
                  args.put("ZOID", zoid);
                  invite.setArgsData(args.toString());
                  inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
                }
                else
                {
                  LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, associate for zsoid: {1}", new Object[]{zuid, zsoid});
                }
                // The child membership is marked type 7 even when no invitation was sent because
                // the user has no contact email.
                updateMemberType(orgType, zsoidLong, userObj.getZUID(), 7);
              }
              else
              {
                LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[]{zuid, zsoid, parentZid});
              }
            }
            else if(addOrInviteUser(userObj, domains))
            {
              // The user is assigned to the org before being added to the parent.
              Util.USERAPI.assignUserToOrg(userObj.getZUID(), zoidLong, role, false, true);
              Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
            }
            else if(userObj.getUserRealStatus() == 1 || userObj.getUserRealStatus() == 0)
            {
              boolean sendMail = userObj.isActive();
              if(userObj.getContactEmail() != null)
              {
                Invitation invite = new Invitation(parentZidLong, userObj.getContactEmail(), role, null, null, null);
                invite.setUserType(7);
                String ipAddress = null;
                if(IAMUtil.getCurrentRequest()!=null) {
                  ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                }
                JSONObject args =  new JSONObject();
                args.put("ZUID", zuid);
                args.put("ZOID", zoid);
                invite.setArgsData(args.toString());
                inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
              }
              else
              {
                LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, associate for zsoid: {1}", new Object[]{zuid, zsoid});
              }
              updateMemberType(orgType, zsoidLong, userObj.getZUID(), 7);
            } 
            else
            {
              LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[]{zuid, zsoid, parentZid});
            }
          }
          else
          {
            LOGGER.log(Level.WARNING, "User {0} Not found during associateToParent for zsoid: {1} to ZID {2}", new Object[]{zuid, zsoid, parentZid});
          }
        }
        else if(operationType == 3)
        {
          Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
        }
        else
        {
          Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
        }
      }
    }
    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
    // A directory parent is stored only as the directory ZAAID. Any other parent is stored as its
    // type and ZAAID. This link is written only after all members are processed, so a failure
    // during member handling leaves the child without a parent.
    if(parentOrgType == AccountsConstants.OrgType.DIRECTORY.getType())
    {
      sorgB.setDirectoryZaaid(parentZid);
    }
    else
    {
      sorgB.setParentOrgType(parentOrgType);
      sorgB.setParentZaaid(parentZid);
    }
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());
    return true;
  }

  

  public boolean inviteExistingMember(int orgType, String zsoid, int childOrgType,
      String childZsoid, String emailId, String ipAddress, VOMap<Object> customParam,
      boolean sendMail, boolean useServiceOrgLogo, int expiryDays, String acceptUrl,
      String rejectUrl, String replyToEmail)
          throws IAMException {
    // The ACL check runs unless the thread-local flag is already "true". The caller must be an
    // active, non-normal member of the child org when childZsoid is given, and of zsoid otherwise.
    if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
    {
      if(IAMUtil.getCurrentUser() == null)
      {
        throw new IAMException(IAMException.IAMErrorCode.AA126);
      }
      if(IAMUtil.isValid(childZsoid))
      {
        long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
        long childZSOID = IAMUtil.getLong(childZsoid);
        ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID, zuid);
        if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
        {
          throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
      }
      else
      {
        long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
        long zsoidLong = IAMUtil.getLong(zsoid);
        ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(orgType, zsoidLong, zuid);
        if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
        {
          throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
      }
      // Once the check passes, the flag stays set on this thread, so later calls on the same
      // thread skip the ACL check.
      ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
    }
    ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
    long zsoidLong = IAMUtil.getLong(zsoid);
    AppService sorg = getAppService(orgType, zsoidLong);
    
    // A missing org and a disabled org both report SORG111.
    if(sorg == null)
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG111);
    }
    if(!sorg.isEnabled())
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG111);
    }
    // An org with a parent cannot send invitation mail unless the org type is configured to ignore
    // the parent for invites.
    if(sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(orgType))
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG130);
    }
    User user = Util.USERAPI.getUser(emailId);
    if(user == null || !user.isActive())
    {
      throw new IAMException(IAMException.IAMErrorCode.U101);
    }
    // Only an active user who is already an active member can be re-invited. The invitation reuses
    // that member's current role.
    ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, zsoidLong, user.getZUID());
    if(member == null || !member.isActive())
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG103);
    }
    Invitation existingInvite = Util.serviceOrgAPI.getInvitation(orgType, zsoidLong, emailId);
    boolean isValidReplyTo = false;
    // A reply-to address equal to the invitee's own address is ignored. Any other reply-to is used
    // only if checkReplyto accepts it.
    if(IAMUtil.isValid(replyToEmail) && !replyToEmail.equalsIgnoreCase(emailId))
    {
      isValidReplyTo = checkReplyto(orgType, sorg.getZid(), replyToEmail);
    }
    JSONObject argsDataObj = null;
    // Args data from an existing invitation is kept, and the new keys below are merged into it.
    if(existingInvite != null && IAMUtil.isValid(existingInvite.getArgsData()))
    {
      argsDataObj = new JSONObject(existingInvite.getArgsData());
    }
    else
    {
      argsDataObj = new JSONObject();
    }
    
    if(expiryDays != -1)
    {
      argsDataObj.put("EXPIRY_DAYS", expiryDays);
    }
    if(isValidReplyTo)
    {
      argsDataObj.put("REPLY_TO", replyToEmail);
    }
    if(existingInvite != null && IAMUtil.isValid(existingInvite.getInvitationLanguage()))
    {
      argsDataObj.put("invitation_language", existingInvite.getInvitationLanguage());
    }
    // No invitation is sent unless the owner exists, is an org user and is a member of this org.
    // The owner's ZOID becomes the org the invitee is added to.
    User sorgOwner = Util.USERAPI.getUser(sorg.getOwner());
    if(sorgOwner != null)
    {
      if(!sorgOwner.isOrgUser())
      {
        LOGGER.log(Level.WARNING, "Owner not org user");
        return false;
      }
      if(!Util.serviceOrgAPI.isMember(orgType, zsoidLong, sorgOwner.getZUID()))
      {
        LOGGER.log(Level.WARNING, "Owner not member hence not adding to org");
        return false;
      }
      argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);//NO I18N
      argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), sorgOwner.getZoid());
    }
    else
    {
      LOGGER.log(Level.WARNING, "ServiceOrg owner not present so ignore org addition");
      return false;
    }
    int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder inv = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder()
        .setEmailId(emailId).setUserType(7);
    inv.setUserRole(member.getUserRole()).setStatus(0);
    inv.setIdp(AccountsConstants.IdentityProvider.ZOHO.dbValue());
    inv.setFirstName(user.getFirstName());
    inv.setLastName(user.getLastName());
    if(IAMUtil.isValid(acceptUrl))
    {
      inv.setAcceptUrl(acceptUrl);
    }
    if(IAMUtil.isValid(rejectUrl))
    {
      inv.setRejectUrl(rejectUrl);
    }
    if(argsDataObj.length() > 0)
    {
      inv.setArgsData(argsDataObj.toString());
    }
    AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoidLong, orgType, emailId);
    invUri.addAttribute("send.mail", sendMail ? "true" : "false");
    if(useServiceOrgLogo)
    {
      invUri.addAttribute("use.serviceorg.logo", Util.serviceOrgAPI.isServiceOrgLogoExist(orgType, zsoidLong));
    }
    JSONObject job = null;
    if(customParam != null)
    {
      try
      {
        Set<String> keys = customParam.keySet();
        // If conversion throws partway through, the keys copied before the failure are still
        // attached below.
        job = new JSONObject();
        for (String key : keys) {
          job.put(key, (Object) customParam.get(key));
        }
      }
      catch(Exception e)
      {
        LOGGER.log(Level.WARNING,"Invalid param map", e);
      }
    }
    if(job != null && job.length() > 0)
    {
      invUri.addAttribute("CUSTOM_PARAM", job);
    }
    RestProtoUtil.POSTonPUT(invUri, inv.build());
    return true;
  }

  /**
   * Templates whose DFS file is missing are skipped, so the list can be empty. Null is returned
   * when no templates are found or when any exception occurs, including IAMException.
   */
  public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zsoid) throws IAMException {
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    try{
      AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[] tpls = AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType).GETS();
      if(tpls == null)
      {
        return null;
      }
      String filePath = null;
      List<InvitationTemplate> list = new ArrayList<InvitationTemplate>();
      for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate tpl : tpls) {
        filePath = com.zoho.accounts.internal.util.Util.constructSorgTemplateDFSFilePath(orgOrgType, zsoid, orgType, tpl.getTemplateId());
        byte[] templateArray = AccountsSetup.getInstance().getDFileBytes(filePath);
        if(templateArray != null)
        {
          list.add(new InvitationTemplate(tpl.getTemplateId(), tpl.getTemplateName(), 
              tpl.getSenderEmailId(), tpl.getReplyToEmailId(), 
              tpl.getEmailSubject(), templateArray));
        }
      }
      return list;
    }
    catch (Exception e) 
    {
      String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zsoid : "+zsoid;
      LOGGER.log(Level.SEVERE, message, e);
    }
    return null;
  }
  
  @Override
  public InvitationTemplate getInvitationTemplate(int orgType, String zsoid, long templateID) throws IAMException {
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    // The path is built outside the try block so that the failure log can include it.
    String filePath = com.zoho.accounts.internal.util.Util.constructSorgTemplateDFSFilePath(orgOrgType, zsoid, orgType, templateID);
    try {
      AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate tpl = AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType, templateID).GET();
      if(tpl == null)
      {
        return null;
      }
      byte[] templateArray = AccountsSetup.getInstance().getDFileBytes(filePath);
      if(templateArray == null)
      {
        return null;
      }
      else
      {
        return new InvitationTemplate(tpl.getTemplateId(), tpl.getTemplateName(), 
            tpl.getSenderEmailId(), tpl.getReplyToEmailId(), 
            tpl.getEmailSubject(), templateArray);
      }
    } 
    catch (Exception e) 
    {
      String message = "!!!Exception while fetching invitation template from DFS FilePath : "+filePath;
      LOGGER.log(Level.SEVERE, message, e);
    }
    return null;
  }
	
	@Override
	public long addOrUpdateInvitationTemplate(int orgType,String zsoid,InvitationTemplate obj) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// Remains -1 in the log message when the failure happens before an ID is known.
		long templateID = -1l;
		try
		{
			// A positive template ID means update; zero or negative creates a new template under a
			// freshly generated ID.
			if(obj.getTemplateID() > 0)
			{
				Message tpl = RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType,zsoid,orgType,obj.getTemplateID()));
				if(tpl == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.TPL002);
				}
				templateID = ((ServiceOrgInvitationTemplate)tpl).getTemplateId();
				// On update the file is replaced only when a new one is supplied.
				if(obj.getFile() != null) 
				{
					String filePath = com.zoho.accounts.internal.util.Util.constructSorgTemplateDFSFilePath(orgOrgType,zsoid,orgType,templateID);
					if(!AccountsSetup.getInstance().addDFile(filePath,obj.getFile()))
					{
						throw new IAMException(IAMException.IAMErrorCode.TPL001);
					}
				}
				// Sender and reply-to addresses that fail validation are sent as null, not
				// rejected.
				ServiceOrgInvitationTemplate ptc = ServiceOrgInvitationTemplate.newBuilder().setTemplateName(obj.getTemplateName()).setEmailSubject(obj.getEmailSubject()).setSenderEmailId(IAMUtil.isValidEmailId(obj.getSenderEmail()) ? obj.getSenderEmail():null).setReplyToEmailId(IAMUtil.isValidEmailId(obj.getReplyToEmail()) ? obj.getReplyToEmail() : null).build();
				RestProtoUtil.PUT(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType,zsoid,orgType,obj.getTemplateID()), ptc);
				// Returns the caller's ID, not the one read back from the stored template.
				return obj.getTemplateID();
			}
			templateID = UniqueIDGenerator.getNextLongID();
			
			String filePath = com.zoho.accounts.internal.util.Util.constructSorgTemplateDFSFilePath(orgOrgType,zsoid,orgType,templateID);
			// The file is written before the record is posted, so a failed write throws TPL001 and
			// no record is created.
			if(!AccountsSetup.getInstance().addDFile(filePath,obj.getFile()))
			{
				throw new IAMException(IAMException.IAMErrorCode.TPL001);
			}
			ServiceOrgInvitationTemplate ptc = ServiceOrgInvitationTemplate.newBuilder().setTemplateId(templateID).setTemplateName(obj.getTemplateName()).setEmailSubject(obj.getEmailSubject()).setSenderEmailId(obj.getSenderEmail()).setReplyToEmailId(obj.getReplyToEmail()).build();
			RestProtoUtil.POST(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType,zsoid,orgType), ptc);
			return templateID;
		}
		catch(IAMException e)
		{
			// IAMExceptions pass through unchanged; any other failure is logged and reported as
			// Z101.
			throw e;
		}
		catch(Exception e)
		{
			String message = "!!!Exception while updating invitation template DFS FilePath : "+templateID;
			LOGGER.log(Level.SEVERE, message, e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}
	
	@Override
	public boolean deleteInvitationTemplate(int orgType,String zsoid,long templateID) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		String filePath = com.zoho.accounts.internal.util.Util.constructSorgTemplateDFSFilePath(orgOrgType, zsoid, orgType, templateID);
		try
		{
			// The file is deleted first; if that fails, the record is kept and false is returned.
			if(!AccountsSetup.getInstance().deleteDFile(filePath))
			{
				return false;
			}
			return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType,zsoid,orgType,templateID));
		}
		catch(Exception e)
		{
			String message = "!!!Exception while deleting invitation template FilePath : "+filePath;
			LOGGER.log(Level.SEVERE, message, e);
			return false;
		}
	}
}
