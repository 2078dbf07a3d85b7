package com.zoho.iam2.rest;
import com.adventnet.iam.AppService;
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
 * Service org operations carried out as REST calls with protobuf payloads.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements  ServiceOrgInternalAPI
{
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());
   
    /**
     * Defaults the environment to production.
     */
    public long addServiceOrg(int orgType, String orgName, long createdBy, List<ServiceOrgMember> members, int isExposed) throws IAMException
    {
        return this.addServiceOrg(orgType, orgName, createdBy, members, isExposed, AccountsConstants.Environment.PRODUCTION.getasInt());
    }

    public long addServiceOrg(int orgType, String orgName, long createdBy, List<ServiceOrgMember> members, int isExposed, int environment) throws IAMException
    {
        ServiceOrg serviceOrg = new ServiceOrg();
        serviceOrg.setOrgName(orgName).setExposed(isExposed).setEnvironment(environment);
        // -1 means no creator was given. The spam check and the creator assignment happen only for
        // a real ZUID.
        if(createdBy != -1)
        {
            Util.checkUserSpamStatus(createdBy);
            serviceOrg.setCreatedBy(createdBy);
        }
        return this.addServiceOrg(orgType,serviceOrg, members);
    }
    
    /**
     * Defaults the exposed type to NORMAL_ORG.
     */
    public long addServiceOrg(int orgType, String orgName, long createdBy, List<ServiceOrgMember> members) throws IAMException
    {
        return this.addServiceOrg(orgType,orgName, createdBy, members, AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
    }

    /**
     * Creates the org with no members.
     */
    public long addServiceOrg(int orgType, ServiceOrg serviceOrg) throws IAMException {
        return addServiceOrg(orgType, serviceOrg, null);
    }

    public long addServiceOrg(int orgType, ServiceOrg serviceOrg, List<ServiceOrgMember> members) throws IAMException {
        // A creator of -1 is replaced by the current user's ZUID. It stays -1 when there is no
        // current user.
        if (serviceOrg.getCreatedBy() == -1)
        {
            long zuid = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZUID() : -1;
            LOGGER.log(Level.INFO, "@@@@@@--- {0} addServiceOrg API creator validation :: createdBy as -1 for the user {1}", new Object[]{InvokerUtil.getRequestServiceName(), zuid});
            serviceOrg.setCreatedBy(zuid);
        }
        if (!IAMUtil.isValid(serviceOrg.getOrgName()))
        {
            LOGGER.log(Level.INFO, "Invalid serviceorg name passed by {0}", InvokerUtil.getRequestServiceName());
            // An invalid name is only logged unless the calling service has
            // enable.restriction.for.invalid.sorgname set to "true".
            if ("true".equals(AppConfiguration.getInstance(InvokerUtil.getRequestServiceName()).getAccountsValueIfNull("enable.restriction.for.invalid.sorgname", "false")))
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG156);
            }
        }
        AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();

        // Unknown exposed values fall back to NORMAL_ORG rather than failing.
        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());
        if(exposedType == null)
        {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }
        int isExposed = exposedType.getType();

        int environment = AccountsConstants.Environment.getValidEnvironment(serviceOrg.getEnvironment());

        // The converted type selects the REST resource, while the caller's orgType stays the
        // sub-service type. The two can differ.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AppModelUtil.addOrgType(orgOrgType);

        if (serviceOrg.getProductionZid() != -1)
        {
            if (AccountsConstants.Environment.PRODUCTION.getasInt() == serviceOrg.getEnvironment())
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG147);
            }
            ServiceOrg prodSorg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrg.getProductionZid());
            validateServiceOrgStatus(prodSorg);
            if (AccountsConstants.Environment.PRODUCTION.getasInt() != prodSorg.getEnvironment())
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG146);
            }
        }

        if (serviceOrg.getAccountType() != -1 && !AccountsConstants.AppServiceAccountType.isValidAccountType(serviceOrg.getAccountType()))
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG150);
        }

        serviceOrgB.setOrgName(serviceOrg.getOrgName()).setDescription(serviceOrg.getDescription()).setCreatedBy(String.valueOf(serviceOrg.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType);
        suborg.setDescription(serviceOrg.getDescription()).setZuid(String.valueOf(serviceOrg.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
        
        // Null members skips member handling. A list that converts to nothing is only logged, and
        // the org is still created without members.
        if (members != null)
        {
            List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = this.convertToMemberProto(members);
            if (!newMembersList.isEmpty())
            {
                for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : newMembersList)
                {
                    suborg.addServiceOrgMember(member);
                }
            }
            else
            {
                LOGGER.log(Level.INFO, "Empty serviceOrg Member list while adding serviceOrg. ORG_TYPE :: {0}", orgType); // No I18N
            }
        }
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.Builder subServiceInfo = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder();

        if (serviceOrg.getAccountType() != -1)
        {
            subServiceInfo.setAccountType(serviceOrg.getAccountType());
        }
        // CRM push being off is recorded as a configuration entry on the sub-service. Nothing is
        // added when it is on.
        if (!serviceOrg.isCRMPushEnabled())
        {
        	AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName()).setConfigValue("true").build(); // No I18N
            suborg.addServiceOrgConfiguration(conf);
        }

        if (serviceOrg.getProductionZid() != -1)
        {
            subServiceInfo.setProductionZid(String.valueOf(serviceOrg.getProductionZid()));
        }
        if (serviceOrg.getBundleType() != -1)
        {
            subServiceInfo.setBundleType(serviceOrg.getBundleType());
        }

        // The info block is attached only when at least one of account type, production zid or
        // bundle type was set. The builder reports only fields that have been set.
        if (subServiceInfo.getAllFields().size() > 0)
        {
            suborg.setServiceOrgSubServiceInfo(subServiceInfo);
        }

        serviceOrgB.addServiceOrgSubService(suborg);


        String zsoid =  RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType), serviceOrgB.build()).getResourceInstance();
        
        //CRM DATA PUSH
        try
        {
            AccountsConstants.OrgType sot =  AccountsConstants.OrgType.valueOf(orgType, false, false);
            String serviceName = sot.getServiceName(true);
            if(Util.isCRMPushEnabledForServiceOrg(zsoid, serviceOrg, serviceName, serviceOrg.getIsPartnersOrg()))
            {
            	LOGGER.log(Level.FINE, "CRM push enabled for zsoid {0} zuid {1} bundle type {2}", new Object[]{zsoid, serviceOrg.getCreatedBy(), serviceOrg.getBundleType()});
                boolean isValidIp = false;
                String remoteIP = null;
                try
                {
                	// An IP_Address already in the CRM mark data takes precedence. Otherwise the
                	// current request's remote IP is used, and it is stored in the mark data only
                	// when it is valid and not private.
                	if (serviceOrg.getCRMMarkData() != null && serviceOrg.getCRMMarkData().has("IP_Address")) {
                		isValidIp = true;
                	} else if (IAMUtil.getCurrentRequest() != null) {
                		remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                		if (IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
                			JSONObject crmData =  serviceOrg.getCRMMarkData();
                			if (crmData != null) {
                				crmData.put("IP_Address", remoteIP);
                				serviceOrg.setCRMMarkData(crmData);
                			} else {
                                crmData =  new JSONObject();
                				crmData.put("IP_Address", remoteIP);
                				serviceOrg.setCRMMarkData(crmData);
                			}
                		} else {
                			LOGGER.log(Level.INFO, "Current IP invalid or private for zsoid {0} ip {1}", new Object[]{zsoid, remoteIP});
                		}
                	} else {
                		LOGGER.log(Level.INFO, "Current request not found while creating zsoid {0}", zsoid);
                	}
                }
                catch (Exception e)
                {
                	LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}", new Object[]{zsoid, e});
                }
                // With push.crm.is.bundle at its default of "false", the push goes out under the
                // org type's service name. Otherwise a push happens only when a bundle type is
                // set. If the config is not "false" and the bundle type is -1, nothing is pushed.
                if ("false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false")))
                {
                	LOGGER.log(Level.FINE, "CRM push initiated for zsoid {0} zuid {1} bundle type {2}", new Object[]{zsoid, serviceOrg.getCreatedBy(), serviceOrg.getBundleType()});
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,null,serviceName,serviceOrg.getOrgName(),zsoid,""+serviceOrg.getCreatedBy(), serviceOrg.getCRMMarkData(), isValidIp ? serviceOrg.getCRMMarkData().optString("IP_Address") : remoteIP);
                }
                else if(serviceOrg.getBundleType() != -1)
                {
                    String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(serviceOrg.getBundleType(),false,false);
                    if (!IAMUtil.isValid(customServiceName))
                    {
                    	LOGGER.log(Level.WARNING,"@@@CRMData bundle type not valid zsoid:{0} pushed: {1}", new Object[]{zsoid, serviceName});
                    }
                    LOGGER.log(Level.WARNING,"@@@Zsoid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zsoid, serviceOrg.getBundleType(), customServiceName, serviceName});

                    // If the bundle type does not map to a valid service name, the push falls back
                    // to the org type's service name.
                    serviceName = IAMUtil.isValid(customServiceName) ? customServiceName : serviceName;
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,null,serviceName,serviceOrg.getOrgName(),zsoid,""+serviceOrg.getCreatedBy(), serviceOrg.getCRMMarkData(), isValidIp ? serviceOrg.getCRMMarkData().optString("IP_Address") : remoteIP);

                }
            }
        }
        catch (Exception ex)
        {
        	LOGGER.log(Level.WARNING,"@@@CRMDataPush Error while pushing service creation into CRM", ex);
        }
        // The resource instance from the POST must be numeric, or parsing throws after the org
        // already exists.
        return Long.parseLong(zsoid);
    }
    
    /**
     * Only org types that allow it may create a disabled org. The org has no name or creator, and
     * its sub-service account status is 3.
     */
    public long addDisabledServiceOrg(int orgType) throws IAMException
    {
            if(!Util.isAddDisabledServiceOrgSupported(orgType))
    		{
                    throw new IAMException(IAMException.IAMErrorCode.ACL03);
    		}
            AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            AppModelUtil.addOrgType(orgOrgType);
            serviceOrgB.setIsEnabled(false);
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType);
            suborg.setAccountStatus(3);
            serviceOrgB.addServiceOrgSubService(suborg);
            String zsoid =  RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType), serviceOrgB.build()).getResourceInstance();
            return Long.parseLong(zsoid);
    
    }

     public boolean updateServiceOrgInfo(int orgType, long zsoid, ServiceOrg serviceOrg) throws IAMException
    {
        
        // -1 ids and a null org are rejected before any lookup.
        if(orgType == -1 || zsoid == -1 || serviceOrg == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

        validateServiceOrgStatus(sorg);

        AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder subServiceB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
        boolean isSubServiceUpdate = false;

        // Throughout this method, -1 or null in the input means leave the field unchanged. An
        // unknown exposed type is stored as NORMAL_ORG.
        if (serviceOrg.isExposed() != -1 && sorg.isExposed() != serviceOrg.isExposed())
        {
            isSubServiceUpdate = true;
            AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());
            int isExposed = AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType();
            if(exposedType != null)
            {
                isExposed = exposedType.getType();
            }
            subServiceB.setIsExposed(isExposed);
        }
        if (serviceOrg.getEnvironment() != -1 && sorg.getEnvironment() != serviceOrg.getEnvironment())
        {
            isSubServiceUpdate = true;
            int environment = AccountsConstants.Environment.getValidEnvironment(serviceOrg.getEnvironment());
            subServiceB.setEnvironment(environment);
        }
        if (serviceOrg.getDescription() != null && !serviceOrg.getDescription().equals(sorg.getDescription()))
        {
            isSubServiceUpdate = true;
            subServiceB.setDescription(serviceOrg.getDescription());

        }
        boolean isSorgUpdate = false;
        if (IAMUtil.isValid(serviceOrg.getOrgName()) && !serviceOrg.getOrgName().equals(sorg.getOrgName()))
        {
            isSorgUpdate = true;
            sorgB.setOrgName(serviceOrg.getOrgName());
        }
        // Returns false without any REST call when nothing differs from the stored org.
        if (!isSorgUpdate && !isSubServiceUpdate)
        {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The name goes to the org resource and the other fields go to the sub-service, in two
        // separate PUTs. If the second PUT throws, the name change has already been sent.
        if(isSorgUpdate)
        {
            AccountsInternal.ServiceOrgURI sorgUri = AccountsInternal.getServiceOrgURI(orgOrgType, zsoid);
            // When the converted type differs, ORG_TYPE is passed so the org-level PUT still
            // identifies the caller's sub-service type.
            if (orgOrgType != orgType)
            {
                sorgUri.addAttribute("ORG_TYPE", String.valueOf(orgType));
            }
            RestProtoUtil.PUT(sorgUri, sorgB.build());
        }
        if(isSubServiceUpdate)
        {
            RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), subServiceB.build());
        }
        return true;
    }
     
    public boolean updateServiceOrgSubServiceInfo(int orgType, String zsoid, AppService appService) throws IAMException
    {
        if (orgType == -1 || !IAMUtil.isValid(zsoid) || appService == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        // A non-numeric zsoid throws NumberFormatException here, not an IAMException.
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.valueOf(zsoid));
        validateServiceOrgStatus(sorg);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.Builder infoBuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder();
        boolean toUpdateInfo = false;
        // Only a payload encryption status or bundle type that is set and differs from the stored
        // value is sent.
        if (appService.getPayloadEncryptionStatus() != - 1 && appService.getPayloadEncryptionStatus() != sorg.getPayloadEncryptionStatus())
        {
            infoBuilder.setIsPayloadEncrypted(appService.getPayloadEncryptionStatus());
            toUpdateInfo = true;
        }

        if (appService.getBundleType() != -1 && appService.getBundleType() != sorg.getBundleType())
        {
            infoBuilder.setBundleType(appService.getBundleType());
            toUpdateInfo = true;
        }
        // Errors from the REST call are logged and reported as false rather than thrown. The same
        // false is returned when there is nothing to change.
        try
        {
            if (!toUpdateInfo)
            {
                return false;
            }
            RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType), infoBuilder.build());
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception occured while updating the SubServiceInfo type - {0}, ZSOID -  {1}, ex - {2}", new Object[]{orgType, zsoid, e}); // No I18N
        }
        return false;
    }

    @Override
    public boolean updateServiceOrgOwner(int orgType, long zsoid, long zuid) throws IAMException
    {
		// The org must exist and be enabled, and the new owner ZUID is validated before the
		// sub-service owner is replaced.
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if (!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		Util.getValidatedUser(String.valueOf(zuid), false, false);

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Only the owner ZUID is sent. Once the PUT returns, the method always reports true.
        RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setZuid(String.valueOf(zuid)).build());
        return true;
    }

}
