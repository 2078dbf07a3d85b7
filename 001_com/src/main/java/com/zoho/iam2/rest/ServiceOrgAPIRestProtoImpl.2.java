package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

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
}
