package com.zoho.iam2.rest;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    /**
     * Moves ownership of an enabled service org to an existing member. A missing org throws
     * SORG108 and a disabled one throws SORG111.
     */
    public boolean changeServiceOrgOwner(int orgType, String serviceOrgId, int role, long newOwnerZuid) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(serviceOrgId));

        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

        long oldOwnerZuid = serviceOrg.getOwner();

        // Is this user in service org?
        ServiceOrgMember sorgMember = Util.serviceOrgAPI.getMember(orgType, IAMUtil.getLong(serviceOrgId), newOwnerZuid);
        // A non-member cannot be made owner; this returns false rather than throwing, so callers
        // must check the result.
        if(sorgMember == null) {
            LOGGER.log(Level.WARNING, "zuid not present in serviceOrg while changing owner, ZSOID {0}, newOwnerZuid - {1}, ", new Object[]{serviceOrgId, newOwnerZuid});
            return false;
        }

        try {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // The old owner is demoted only when a concrete non-admin role is passed; with -1 or
            // the admin role the old owner keeps the current role. This PUT runs before the new
            // owner is promoted.
            if (role != -1 && role != AppServiceMember.UserRole.ADMIN.getRoleInt()) {
                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember sorgMem = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserRole(role).build();
                RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(orgOrgType, serviceOrgId, orgType, oldOwnerZuid), sorgMem);
            }

            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember sorgMem = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder()
                    .setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt()).build();
            RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(orgOrgType, serviceOrgId, orgType, newOwnerZuid), sorgMem);

            // The owner field changes last, after the new owner already holds the admin role.
            RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, serviceOrgId, orgType),
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setZuid(String.valueOf(newOwnerZuid)).build());
            return true;
        } catch (IAMException ex) {
            throw ex;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while changing the serviceorg's owner ZSOID {0}, ex - {1}", new Object[]{serviceOrgId, e});
            return false;
        }
    }

    /**
     * Registers a user on a service org whose account status is exactly 3; the sub-service is then
     * written with status 1 and the user as zuid. Returns true once both PUTs succeed; CRM push
     * errors never change the result.
     */
    public boolean associateServiceOrgToUser(int orgType, long zsoid, String orgName, long userId, JSONObject crmMarkData) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if(serviceOrg.getAccountStatus() != 3){
            throw new IAMException(IAMException.IAMErrorCode.SORG148);
        }

        Util.checkUserSpamStatus(userId);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        boolean isCRMPushDisabled = IAMUtil.isValid(crmMarkData) ?  crmMarkData.optBoolean("Crm_Push_Disabled") : false;

        // The disable flag is stored before the org itself is written, so it is in place even if a
        // later PUT throws.
        if(isCRMPushDisabled) {
            AccountsInternal.ServiceOrgConfigurationURI configURI = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName());
            RestProtoUtil.POSTonPUT(configURI, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName())
                    .setConfigValue("true").build());
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
        serviceOrgB.setOrgName(orgName).setCreatedBy(String.valueOf(userId)).setIsEnabled(true);

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType);
        suborg.setZuid(String.valueOf(userId)).setAccountStatus(1);

        RestProtoUtil.PUT(AccountsInternal.getServiceOrgURI(orgOrgType, zsoid), serviceOrgB.build());
        RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), suborg.build());

        try {
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
            String serviceName = sot.getServiceName(true);
            // Push runs only when the caller did not disable it and the service's configuration
            // value is the string "true"; the default "false" turns it off.
            if(!isCRMPushDisabled && "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false"))) {
                if (Util.isCRMPushEnabledForAppService(serviceOrg)) {
                    crmMarkData = checkAndSetIPInCRMMarkData(zsoid, crmMarkData);
                    LOGGER.log(Level.FINE, "CRM push initiated for zsoid {0} zuid {1}", new Object[]{zsoid, userId});
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, serviceName, orgName, String.valueOf(zsoid), String.valueOf(userId), crmMarkData, crmMarkData.optString("IP_Address"));
                }
            }
        } catch (Exception e) {
            // Continue to execute this function in all cases.
            LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}", new Object[]{zsoid, e});
        }

        return true;
    }

    /**
     * Allowed current statuses are 1, 0 and 4; any other throws SORG111. disableServiceOrg passes
     * 1 or 0, and closeServiceOrg passes 2.
     */
    public static boolean changeServiceOrgStatus(int orgType, long zsoid, int status) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        
        boolean oldStatusClosedInIAM = serviceOrg.getAccountStatus() == 4;
        
        if (serviceOrg.getAccountStatus() != 1 && 
                serviceOrg.getAccountStatus() != 0 && 
                !oldStatusClosedInIAM) { //No i18n
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

        // Setting the current status again returns true before the role check, so a repeat call
        // succeeds for any caller and writes nothing.
        if (serviceOrg.getAccountStatus() == status) {
            return true;
        }

        // Only the move from 4 to 2 skips the caller role check; any other change, such as 1 to 2,
        // still requires it.
        boolean isMarkingClosedInIamAsClosed = (oldStatusClosedInIAM && status == 2);
        if (!isMarkingClosedInIamAsClosed) {
            AppModelUtil.validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(zsoid), "sorg", false);//No i18n
        }

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setAccountStatus(status).build());
        return true;
    }

    public boolean disableServiceOrg(int orgType, long zsoid, boolean enable) throws IAMException {
        int status = enable ? 1 : 0;
        return changeServiceOrgStatus(orgType, zsoid, status);
    }


    @Override
    public boolean closeServiceOrg(int orgType, long zsoid) throws IAMException {
        // Emails are removed only after the status change succeeds; if it throws, nothing is
        // deleted. The returned value reflects the status change only.
        boolean result = changeServiceOrgStatus(orgType, zsoid, 2);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Unlinking is on unless the configuration says otherwise, since the default is "true".
        if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.unlink.serviceorgemail", "true"))){
            // Emails are fetched with the converted org type, not the raw orgType.
            List<UserEmail>  emails = Util.serviceOrgAPI.getServiceOrgEmails(orgOrgType, zsoid);
            if(emails != null && emails.size()>0){
                for(UserEmail userEmail : emails){
                // Each email is deleted on its own, so one failure is logged and the rest are
                // still attempted.
                try {
                    if(!Util.USERAPI.deleteEmail(userEmail.getEmailId())){
                        LOGGER.log(Level.WARNING, "No Such ServiceOrgEmail {0}, ZSOID {1}", new Object[] {userEmail, zsoid});
                    }
                } catch(Exception e){
                    LOGGER.log(Level.WARNING, "Exception while deleting ServiceOrgEmail in ZSOID {0}, exception trace {1} ", new Object[]{zsoid, e});
                }
                }
            }
        }
        return result;
    }

    /**
     * Return true only if the serviceOrg exists.
     */
    @Override
    public boolean isServiceOrgExists(int orgType, long zsoid) throws IAMException {
        return Util.serviceOrgAPI.getServiceOrg(orgType, zsoid) != null;
    }

    /**
     * Reads every page of the URI and converts each message. Returns null, never an empty list,
     * when nothing matched.
     */
    private List<ServiceOrg> getAllServiceOrgs(URI uri) throws IAMException {
    	 List<ServiceOrg> serviceOrgList =  new ArrayList<>();

             while (uri.hasNext()) {
                 AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgMessages = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.next(uri);
                 if (IAMUtil.isValidArray(serviceOrgMessages)) {
                      for (AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgMessages) {
                          serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg));
                      }
                 }
             }
         if (serviceOrgList != null && serviceOrgList.size() > 0) {
             return serviceOrgList;
         }
        return null;
    }
    
    @Override
    public List<ServiceOrg> getAllServiceOrgs(int orgType, long userId) throws IAMException {
		// -1 means no user and returns null before the usage check.
		if(userId == -1) {
			return null;
		}

		OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, userId);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, userId);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1, orgType, criteria);
		return getAllServiceOrgs(uri);
    }

    @Override
    public List<ServiceOrg> getServiceOrgs(int orgType, long userId) throws IAMException {
        if (userId == -1) {
            return null;
        }
        OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, userId);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, userId).and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS, Integer.valueOf(1)));
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1, orgType, criteria);
        return getAllServiceOrgs(uri);
    }

    @Override
    public List<ServiceOrg> getServiceOrgs(int orgType, long userId, int serviceRole) throws IAMException {
        if (userId == -1) {
            return null;
        }
        OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, userId);
        // The usage check above still runs for a -1 role, so an invalid call throws even though no
        // query follows.
        if (serviceRole == -1) {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, userId).and(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_ROLE, serviceRole);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1, orgType, criteria);
        return getAllServiceOrgs(uri);
    }

    public List<ServiceOrg> getMemberServiceOrgs(int orgType, long userId, int isMemActive) throws IAMException {
        if (userId == -1) {
            return null;
        }
        // -1 means any membership state and falls back to getAllServiceOrgs, which runs its own
        // usage check.
        if (isMemActive == -1) {//No i18n
           return getAllServiceOrgs(orgType, userId);
        }
        OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, userId);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria memCriteria;
        // 2 selects closed memberships through a separate criteria; any other value is matched
        // directly against IS_ACTIVE.
        if(isMemActive == 2){
            memCriteria = AppModelUtil.getCriteriaForClosedServiceOrgMember();
        }else{
            memCriteria =  new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, isMemActive);
        }
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, userId).and (memCriteria);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1, orgType, criteria);
        return getAllServiceOrgs(uri);
    }

    /**
     * Maps each requested domain to its service org, for at most 1000 domains, else U122. Domains
     * with no matching org are left out, so the map may be empty.
     */
    public VOMap<ServiceOrg> getServiceOrgs(int orgType, String[] domains) throws IAMException {
        if (domains == null || domains.length < 1) {
            return null;
        }
        if (domains.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] sods = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgDomainURI(orgOrgType)
                .getQueryString()
                .setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.DOMAIN, Criteria.Comparator.IN, (Object[]) domains))
                .build());
        if (sods == null || sods.length < 1) {
            return null;
        }
        Map<String, String> domainVsZsoid = new HashMap(sods.length);
        List<String> zsoids = new ArrayList<>(sods.length);
        for (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod : sods) {
            // Several domains can point to one org, so each zsoid is queried once.
            if (!zsoids.contains(sod.getZsoid())) {
                zsoids.add(sod.getZsoid());
            }
            domainVsZsoid.put(sod.getDomain(), sod.getZsoid());
        }

        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORG.ZSOID, Criteria.Comparator.IN, zsoids);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1, orgType, criteria);
        AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.GETS(uri);
        if (serviceOrgs == null || serviceOrgs.length < 1) {
            LOGGER.log(Level.WARNING, "Service Orgs not found for the list of ZSOIDs : {0}", domainVsZsoid);
            return null;
        }

        Map<String, AccountsInternalProto.ServiceOrgType.ServiceOrg> zsoidVsServiceOrg = new HashMap(serviceOrgs.length);
        for (AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs) {
            zsoidVsServiceOrg.put(serviceOrg.getZsoid(), serviceOrg);
        }

        VOMap<ServiceOrg> voMap = new VOMap();
        for (String domain : domains) {
            // The lookup uses the lowercased domain, but the result keeps the caller's spelling.
            // For example, "Example.COM" is found under "example.com" and stored under
            // "Example.COM".
            String zsoid = domainVsZsoid.get(domain.toLowerCase());
            if (zsoid != null) {
                AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = zsoidVsServiceOrg.get(zsoid);
                if (serviceOrg != null) {
                    voMap.put(domain, ProtoToZliteUtil.toServiceOrg(serviceOrg));
                }
            }
        }
        return voMap;
    }

    @Override
    public List<ServiceOrg> getServiceOrgs(int orgType, Long[] zsoids) throws IAMException {
        if (zsoids == null || zsoids.length < 1) {
            return null;
        }
        // The 1000 limit applies only here; _getServiceOrgs has no cap.
        if (zsoids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        return _getServiceOrgs(orgType, zsoids);
    }

    public List<ServiceOrg> _getServiceOrgs(int orgType, Long[] zsoids) throws IAMException {
        if (zsoids == null || zsoids.length < 1) {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORG.ZSOID, Criteria.Comparator.IN, (Object[]) zsoids);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1, orgType, criteria);
        AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.GETS(uri);
        // Null from the server gives null, while an empty array gives an empty list.
        if (serviceOrgs == null) {
            return null;
        }
        List<ServiceOrg> sorgList = new ArrayList<>(serviceOrgs.length);
        for (AccountsInternalProto.ServiceOrgType.ServiceOrg sorg : serviceOrgs) {
            sorgList.add(ProtoToZliteUtil.toServiceOrg(sorg));
        }
        return sorgList;
    }

    @Override
    public ServiceOrg getServiceOrg(int orgType, long zsoid) throws IAMException {
        // -1 returns null without the usage check.
        if (zsoid == -1) {
            return null;
        }
        OrgModelPortalUtil.isValidServiceOrgAPIUsage(orgType, zsoid);
        AccountsInternalConst.OrgTypeDetail det = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
        if (det == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG101);
        }
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(det.getParentOrgType(), zsoid, orgType, null);
        AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
        // For services with external user support a missing org throws SORG149; otherwise the null
        // message is passed on to toServiceOrg.
        if (serviceOrg == null && det.isExternalUserSupportAdded()) {
            LOGGER.log(Level.WARNING, "Service has External User Support. ZSOID : {0}, OrgType : {1}", new Object[]{zsoid, det.getParentOrgType()});
            throw new IAMException(IAMException.IAMErrorCode.SORG149);
        }
        return ProtoToZliteUtil.toServiceOrg(serviceOrg);
    }

}
