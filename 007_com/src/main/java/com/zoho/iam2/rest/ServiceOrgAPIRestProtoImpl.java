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
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.adventnet.iam.ServiceOrgDomain;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.util.ThreadLocalObjects;
import com.adventnet.iam.Org;
import com.adventnet.iam.ServiceOrgProps;
import com.adventnet.iam.VO;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;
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
import java.util.HashSet;
import java.util.stream.Collectors;
import static com.zoho.accounts.Accounts.getUserEmailURI;
import static com.zoho.accounts.Accounts.getUserURI;
import static com.zoho.accounts.AccountsInternal.getServiceOrgLogoURI;
import static com.zoho.accounts.AccountsInternal.getServiceOrgMemberURI;
import static com.zoho.accounts.AccountsInternal.getServiceOrgSubServiceInfoURI;
import static com.zoho.accounts.AccountsInternal.getServiceOrgSubServiceURI;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.Service;
import com.zoho.accounts.AccountsInternal.ServiceOrgSubServiceURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.protobuf.Message;
import com.adventnet.iam.Address;
import com.adventnet.iam.LRUCacheMap;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.photo.servlet.SavePhoto;
import java.util.concurrent.TimeUnit;
import com.adventnet.iam.ServiceOrgKYC;
import com.adventnet.iam.ServiceOrgKYCContact;
import com.zoho.accounts.KYCDetails;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.adventnet.iam.AppServiceMember.UserRole;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsInternal.ServiceOrgInvitationURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.EmailValidator;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.AccountsConstants.CRMASalesAccountModule;
import com.zoho.accounts.AccountsConstants.CRMDataPushType;
import com.zoho.accounts.AccountsConstants.Environment;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.CloseAccountInfo;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.iam.InvitedUser;
import java.util.Set;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.SubscriptionInfo;
import com.adventnet.iam.InvitationTemplate;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.PartnerZAAID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole;
import com.zoho.accounts.AccountsConstants.BundleConflictType;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;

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
            infoBuilder.setIsPayloadEncrypted(appService.getPayloadEncryptionStatus() == 1);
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

    /**
     * Resolves the domain to its zsoid first. An unknown domain returns null and no org lookup is
     * made.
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
        // A zuid of -1 returns null before any remote call.
        if (zuid == -1) {
            return null;
        }
        String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
        String appID = ServiceOrgUtil.getServiceAppID(orgType);
        String zsoid = null;

        // Only production with "default.servicedetails.migrated" set to "true" reads the default
        // app account from the user's service details. Every other case, including production
        // before migration, reads the preference stored under the environment-specific key.
        if ((environment == AccountsConstants.Environment.PRODUCTION.getasInt()) && "true".equals((AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false")))) {   //No I18N
            AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid), appID));
            // A missing or invalid value leaves zsoid null, so the method returns null instead of
            // failing.
            if (usd != null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount())) {
                zsoid = usd.getDefaultAppAccount();
            }
        } else {
            String key = Util.getDefaultOrgKey(environment);
            AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key));
            if (pref != null && Util.isValid(pref.getPreferenceValue())) {
                zsoid = pref.getPreferenceValue();      
            }
        }
        if (zsoid != null) {
            return Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));  
        }
        return null;
    }
    
    @Override
    public ServiceOrg getDefaultServiceOrg(int orgType, long zuid) throws IAMException {
        // This overload always means the production environment.
        return Util.serviceOrgAPI.getDefaultServiceOrg(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
    }
    
    public ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException {
        // A zaid of -1 returns null without a remote call.
        if (zaid == -1) {
            return null;
        }
        // The converted org type goes first in the URI, and the caller's orgType is still passed
        // alongside it.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);        
        Criteria criteria  = new Criteria(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID, Long.valueOf(zaid));
        
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
        return ProtoToZliteUtil.toServiceOrg(serviceOrg);                
    }
    
    public VOMap<List<Long>> getZSOIDs(int orgType, Long[] zuids) throws IAMException {
        // Null or empty input returns null, not an empty map.
        if (zuids == null || zuids.length < 1) {
            return null;
        }
        // At most 1000 zuids per call. Larger arrays fail with U122 before any request.
        if (zuids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);     
        Criteria criteria  = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids);
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members =    //No I18N
                (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgMemberURI(orgOrgType, "_@DOUBLE_SLASH@", orgType).getQueryString().setCriteria(criteria).build());
        
        // A null response yields null, while a response with no members yields an empty map.
        if (members == null) {
            return null;
        }
        // Keys are the zuid strings from the response, not the Long inputs. A user in several orgs
        // gets one list holding each parent zsoid, in response order.
        VOMap<List<Long>> voMap = new VOMap<>();      
                                
        for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : members) {
            String zuid = member.getZuid();
            List<Long> zsoids = voMap.get(zuid);            
            if (zsoids == null) {
                zsoids = new ArrayList<>();                
                voMap.put(zuid, zsoids);
            }                                  
            zsoids.add(IAMUtil.getLong(member.getParent().getZsoid()));                              
        }
        return voMap;
    }

    @Override
    public boolean addMember(int orgType, long zsoid, long zuid, int userRole) throws IAMException {
        // Defaults addToUser to true.
        return addMember(orgType, zsoid, zuid, userRole, true);
    }

    public boolean addMember(int orgType, long zsoid, long zuid, int userRole, boolean addToUser) throws IAMException {

        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        // A missing org fails with SORG108 and a disabled one with SORG111, both before the user
        // is validated.
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

        Util.getValidatedUser(String.valueOf(zuid));
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
        memberB.setZuid(String.valueOf(zuid)).setUserRole(userRole);
        
        // When canAddMember allows it, the member is posted directly with addToUser sent as
        // "add_member_to_user". Otherwise checkAndAddMember handles it and receives the same
        // addToUser.
        if (canAddMember(serviceOrg)) {                   
            RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", addToUser), memberB.build());   //No I18N
            return true;
        } else {
            return checkAndAddMember(orgType, serviceOrg, new ServiceOrgMember(zuid, userRole), addToUser); 
        }
    }    
    
    @Override
    public boolean addMember(int orgType, long zsoid, ServiceOrgMember member) throws IAMException {
        
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        
        // The org is checked before the member, so a missing org reports SORG108 even when member
        // is null.
        if (member == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG103);
        }
        Util.getValidatedUser(member.getZuid());
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
        // The member's user status is sent as the isActive field.
        memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
        
        // Zarids are sent only when custom roles are enabled for the org type, and are otherwise
        // dropped. One invalid zarid throws AA105 before anything is posted.
        if (member.hasZarids() && ServiceOrgUtil.isSorgCustomRoleEnabled(orgType)) {
            for (String zarid : member.getZarids()) {
                if (!ServiceOrgUtil.isValidRoleForSorg(orgType, zarid)) {
                    throw new IAMException(IAMException.IAMErrorCode.AA105); 
                }
                memberB.addServiceOrgMemberRole(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid));
            }
        }
        // -1 means unset, so the field is left out of the proto.
        if(member.getUserRole() != -1){
        	memberB.setUserRole(member.getUserRole());
        }
        if(member.getUserType() != -1){
        	memberB.setUserType(member.getUserType());
        }
        
        // The thread-local must equal the string "true" to skip the canAddMember check.
        boolean ignoreCheck = Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("IGNORE_CONVERT_CHECK"));     //No I18N
        if (ignoreCheck || canAddMember(serviceOrg)) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);        
            // Unlike the zuid overload, this POST carries no "add_member_to_user" attribute, and
            // the fallback always passes true.
            RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType), memberB.build());
            return true;
        } else {
            return checkAndAddMember(orgType, serviceOrg, member, true);
        }
    }
    
    public boolean addMembers(int orgType, long zsoid, List<ServiceOrgMember> members) throws IAMException {
        return addMembers(orgType, zsoid, members, true);
    }
    
    public boolean addMembers(int orgType, long zsoid, List<ServiceOrgMember> members, boolean addToUser) throws IAMException {
        
        // A null or empty list returns false without fetching the org.
        if (IAMUtil.isValidCollection(members)) {
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);        
            validateServiceOrgStatus(serviceOrg);
       
            if (!canAddMember(serviceOrg)) {
                return checkAndAddMembers(orgType, serviceOrg, members, addToUser);
            }

            List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);

            // Returns false when conversion yields no member protos.
            if (IAMUtil.isValidCollection(newMembersList)) {
                int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", addToUser), newMembersList.toArray(new AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[newMembersList.size()])); //No I18N
                return true;
            }
        }
        return false;
    }
    
    public boolean updateMemberRole(int orgType, long zsoid, long zuid, int userRole) throws IAMException {
        return updateMembersRole(orgType, zsoid, new Long[]{zuid}, userRole);
    }
    
    public boolean updateMembersRole(int orgType, long zsoid, Long[] zuids, int userRole) throws IAMException { 

        // At most 500 zuids per call. zuids must be non-null, since its length is read first.
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        
        // Spam-filtered zuids are dropped. If none remain, nothing is sent and false is returned.
        ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
        
        if (IAMUtil.isValidCollection(filteredZuids)) {
            
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

            AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType);
            uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, filteredZuids.toArray()));
            RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserRole(userRole).build());
            return true;
        }
        return false;
    }

    @Override
    public boolean updateMemberStatus(int orgType, long zsoid, long zuid, boolean active) throws IAMException {
        // true maps to status 1 and false to 0.
        return updateMemberStatus(orgType, zsoid, zuid, active ? 1 : 0);
    }

    @Override
    public boolean updateMemberStatus(int orgType, long zsoid, long zuid, int status) throws IAMException {

        // Status 3 is refused with false unless member retention is allowed, and this check runs
        // before the org lookup.
        if (status == 3 && !Util.isMemberRetentionAllowed(orgType)) {
            return false;
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        // Only existence is checked here. Status changes are not blocked for a disabled org.
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        // Only activation (status 1) is spam-filtered. A filtered-out zuid returns false without a
        // request.
        if (status == 1 && !IAMUtil.isValidCollection(Util.getSpamFilteredZuids(new Long[]{zuid}))) {
                return false;
        }
        
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

        AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid);
        RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
        return true;
    }

    public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, boolean active) throws IAMException {
        return updateMembersStatus(orgType, zsoid, zuids, active ? 1 : 0);
    }

    public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, int status) throws IAMException {

        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        if (status == 3 && !Util.isMemberRetentionAllowed(orgType)) {
            return false;
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        
        AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType);
        // Only activation filters the zuids. Any other status is applied to every given zuid.
        if (status == 1) {
            ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
            if (!IAMUtil.isValidCollection(filteredZuids)) {
                return false;
            }             
            uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, filteredZuids.toArray()));             
        } else {
            uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids));   
        }        
        RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
        return true;
    }

    @Override
    public boolean updateMemberType(int orgType, long zsoid, long zuid, int type) throws IAMException {
        return updateMembersType(orgType, zsoid, new Long[]{zuid}, type);
    }

    public boolean updateMembersType(int orgType, long zsoid, Long[] zuids, int type) throws IAMException {
        // Type updates always spam-filter, whatever the type value.
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

        ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);        
        if (!IAMUtil.isValidCollection(filteredZuids)) {      
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType);
        uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, filteredZuids.toArray()));
        RestProtoUtil.PUT(uri, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserType(type).build());
        return true;
    }

    @Override
    public boolean deleteMember(int orgType, long zsoid, long zuid) throws IAMException {   
                
        // Deletion checks only that the org exists, not that it is enabled. The DELETE result is
        // returned as is.
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid));
    }
    
    public boolean deleteMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {     
        
        // Null or empty input returns false. Unlike the updates, no size limit is applied.
        if (zuids == null || zuids.length < 1) {
            return false;
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                        
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids)).build());
    }        
    @Override
    public boolean isMember(int orgType, long zsoid, long zuid) throws IAMException {    
        // True only when getMember returns a non-null member.
        return Util.serviceOrgAPI.getMember(orgType, zsoid, zuid) != null;
    }

    @Override
    public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException {
        // orgType -1 or an invalid zsoid or zuid returns null before any remote call.
        if (orgType == -1 || !IAMUtil.isValidZid(zsoid) || !IAMUtil.isValidZid(zuid)) {
            return null;
        }
        OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType,zuid);
        
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);    
        return ProtoToZliteUtil.toServiceOrgMember((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)        
                RestProtoUtil.GET(AppModelUtil.getServiceOrgMemberURI(orgOrgType, String.valueOf(zsoid), orgType, String.valueOf(zuid))));
    }
    
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {
        return getMembers(orgType, String.valueOf(zsoid), zuids);
    }

    @Override
    public List<ServiceOrgMember> getMembers(int orgType, String zsoid, Long[] zuids) throws IAMException {
        return _getMembers(orgType, zsoid, IAMUtil.convertToStringList(zuids));
    }
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int start, int limit) throws IAMException {
        // Passes -1 for both the fourth and fifth arguments. The role overload below puts userRole
        // in the fifth.
        return getMembers(orgType, String.valueOf(zsoid), -1, -1, start, limit);
    }
    
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int userRole, int start, int limit) throws IAMException {
        return getMembers(orgType, String.valueOf(zsoid), -1, userRole, start, limit);
    }
	@Override
	public List<ServiceOrgMember> getMembers(int orgType, String serviceOrgID, int memberStatus, int role, int startIndex, int limit) throws IAMException 
	{
		// A blank id or the "-1" sentinel returns null without any remote call.
		if(!IAMUtil.isValid(serviceOrgID) || "-1".equalsIgnoreCase(serviceOrgID))
		{
			return null;
		}
	
		OrgModelPortalUtil.isValidServiceOrgAPIUsage(orgType, serviceOrgID);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AppModelUtil.getServiceOrgMemberURI(orgOrgType, serviceOrgID, orgType, null);
		AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
		Criteria criteria = null;
		// A role of -1 means no role filter.
		if(role != -1){
			criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_ROLE, role);
		}
		Criteria sorgcriteria=null;
		// Statuses 0, 1, 3 and 4 match IS_ACTIVE exactly. Status 2 uses the closed-member
		// criteria. Status -3 matches any of 1, 0 or 3. Any other value adds no status filter.
		switch(memberStatus)
		{
			case 0		 	:    
			case 1			:    
			case 3		 	: 	
			case 4		 	: 	sorgcriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);break;
			case 2		 	: 	sorgcriteria = AppModelUtil.getCriteriaForClosedServiceOrgMember();break;
			case -3	 		:	sorgcriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, Criteria.Comparator.IN, new Object[]{1, 0, 3});break;
			// -2: fetch every member regardless of the default criteria
			case -2		 	:	uri.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true");break;
			default			:	break;
		}
		// When both role and status filters exist they are ANDed, otherwise whichever one exists
		// is used alone.
		if(criteria == null && sorgcriteria != null) 
		{
			criteria = sorgcriteria;
		}
		else if(criteria != null && sorgcriteria != null)
		{
			criteria = criteria.and(sorgcriteria);
		}
		if(criteria != null){
			qs.setCriteria(criteria);
		}
		// startIndex and limit page the results on the remote side.
		qs.setLimit(startIndex, limit);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])(RestProtoUtil.GETS(uri));
		// A null result from GETS is returned as null, not as an empty list.
		if(members == null)
		{
			return null;
		}
		List<ServiceOrgMember> serviceOrgList = new ArrayList<ServiceOrgMember>(members.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member :members)
		{
			serviceOrgList.add(ProtoToZliteUtil.toServiceOrgMember(member));
		}
		return serviceOrgList;
	}
	
	@Override
	public Iterator<ServiceOrgMember> getMembersIterator(int orgType, long serviceOrgID) throws IAMException {
		
		// Every iterator overload throws, so callers must page with getMembers instead.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	public Iterator<ServiceOrgMember> getMembersIterator(int orgType, long serviceOrgId, int role) throws IAMException {
		
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	public Iterator<ServiceOrgMember> getMembersIterator(int orgType, String serviceOrgID, int memberStatus, int role) throws IAMException {
		
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	@Override
	public long getMemberCount(int orgType, long serviceOrgID) throws IAMException 
	{
		// The -1 sentinel returns a count of -1 rather than 0, so callers can tell it apart from
		// an empty org.
		if(serviceOrgID == -1)
		{
			return -1;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.COUNT(AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(serviceOrgID), Integer.valueOf(orgType)));
	}
	
	@Override
	public long getMemberCount(int orgType, String serviceOrgID, int status) throws IAMException 
	{
		// Blank or "-1" ids return -1 without a remote call.
		if(!IAMUtil.isValid(serviceOrgID) || "-1".equals(serviceOrgID))
		{
			return -1;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI sorgMem = AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), serviceOrgID, Integer.valueOf(orgType));
		AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString queryString = sorgMem.getQueryString();
		Criteria criteria = null;
		switch(status)
		{
			// -2: count every member regardless of the default criteria
			case -2		: sorgMem.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true");break;
			case -3		: criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, Criteria.Comparator.IN, new Object[]{1, 0, 3});break;
			case 0		: 
			case 1		: 
			case 4		: criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, status);break;
			case 2		: criteria = AppModelUtil.getCriteriaForClosedServiceOrgMember();break;
			default		: break;
		}
		if(criteria != null) 
		{
			queryString.setCriteria(criteria);
		}
		return RestProtoUtil.COUNT(sorgMem);
	}
	
	public boolean isDomainExists(int orgType, String portalName) throws IAMException
	{
		return Util.serviceOrgAPI.getDomain(orgType, portalName) != null;
	}
	
	public boolean addDomain(int orgType, long serviceOrgId, ServiceOrgDomain serviceOrgDomainVO) throws IAMException
	{
		// The domain name is checked before the org lookup, so an invalid name fails with SORG104
		// even when the org does not exist.
		if(!IAMUtil.isValidPortalName(serviceOrgDomainVO.getDomain()))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG104);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgId);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
		domainB.setZsoid(String.valueOf(serviceOrgId)).setDomain(serviceOrgDomainVO.getDomain()).setIsPrimary(serviceOrgDomainVO.isPrimary()).setEnvironment(serviceOrgDomainVO.getEnvironment()).setDomainType(serviceOrgDomainVO.getDomainType());
		RestProtoUtil.POST(AccountsInternal.getServiceOrgDomainURI(orgOrgType), domainB.build());
		return true;
	}
	
	public boolean updateDomain(int orgType, long serviceOrgId, String oldportalName, String portalName) throws IAMException
	{
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgId);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		// Here the org checks run first, so a missing or disabled org is reported before bad
		// portal names.
		if(!IAMUtil.isValid(oldportalName) || !IAMUtil.isValidPortalName(portalName))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG104);
		}
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setDomain(portalName).build();
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// The PUT is addressed by the old portal name and limited by ZSOID, so only that org's
		// domain record is renamed.
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, oldportalName).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, serviceOrgId)).build(), sod);
		return true;
	}
	
	public boolean updateDomainInfo(int orgType, long serviceOrgId, String portalName, boolean isPrimary) throws IAMException
	{
		// SORG108 and SORG111 thrown inside this try also reach the catch, and they are rethrown
		// unless their code is A102.
		try
		{
			ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgId);
			if(serviceOrg == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG108);
			}
			if(!serviceOrg.isEnabled())
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG111);
			}
			AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
			domainB.setIsPrimary(isPrimary);
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, portalName).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, serviceOrgId)).build(), domainB.build());
			return true;
		}
		catch (IAMException iex)
		{
			// Error A102 is turned into a false return. Every other IAMException propagates.
			if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(iex.getErrorCodeObj().getErrorCode()))
			{
				return false;
			}
			else
			{
				throw iex;
			}
		}
	}
	
	public boolean deleteDomain(int orgType, long serviceOrgID, String portalName) throws IAMException
	{
		// Only existence is checked, so a disabled org's domains can still be deleted.
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgID);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgDomainURI(orgOrgType, portalName).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, serviceOrgID)).build());
	}
	
	@Override
	public ServiceOrgDomain getDomain(int orgType, String portalName) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return ProtoToZliteUtil.toServiceOrgDomain((AccountsInternalProto.ServiceOrgType.ServiceOrgDomain)RestProtoUtil.GET(AccountsInternal.getServiceOrgDomainURI(orgOrgType, portalName)));
	}
	
	public List<ServiceOrgDomain> getAllDomains(int orgType, long serviceOrgId) throws IAMException
	{
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgId);
		if(sorg == null)
		{
			return null;
		}
		List<ServiceOrgDomain> result = Util.serviceOrgAPI.getDomains(orgType, serviceOrgId);
		// A non-production org that has a production zid also gets the production org's domains,
		// filtered to this org's own environment. If its own list is null, the production list is
		// returned on its own.
		if(sorg.getEnvironment() != AccountsConstants.Environment.PRODUCTION.getasInt() && sorg.getProductionZid() != -1)
		{
			List<ServiceOrgDomain> prodDomains = Util.serviceOrgAPI.getDomains(orgType, sorg.getProductionZid(), sorg.getEnvironment());
			if(prodDomains != null && !prodDomains.isEmpty())
			{
				if(result == null)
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
	public List<ServiceOrgDomain> getDomains(int orgType, long orgID, int envCode) throws IAMException
	{
		// The -1 org id returns null. An envCode of -1 means no environment filter.
		if(orgID == -1)
		{
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, orgID);
		if(envCode != -1)
		{
			crit=crit.and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ENVIRONMENT, envCode));
		}
		AccountsInternal.ServiceOrgDomainURI uri = AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(crit).build();
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[])(RestProtoUtil.GETS(uri));
		if(domains == null)
		{
			return null;
		}
		// This is a fresh list, so callers may append to it.
		List<ServiceOrgDomain> domainList = new ArrayList<ServiceOrgDomain>(domains.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain:domains)
		{
			domainList.add(ProtoToZliteUtil.toServiceOrgDomain(domain));
		}
		return domainList;
	}
	
	@Override
	public List<ServiceOrgDomain> getDomains(int orgType, long serviceOrgId) throws IAMException
	{
		// This passes -1 so domains from every environment are returned.
		return Util.serviceOrgAPI.getDomains(orgType, serviceOrgId, -1);
	}
	
	public boolean updateServiceOrgProperty(int orgType, long sorgID, String key, String val) throws IAMException
	{
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, sorgID);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType, sorgID, key), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties.newBuilder().setPropName(key).setPropValue(val).build());
		return true;
	}
	
	public boolean deleteServiceOrgProperty(int orgType, long serviceOrgID, String propName) throws IAMException
	{
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgID);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType, serviceOrgID, propName));
	}
	
	@Override
	public VO getServiceOrgProperties(int orgType, long serviceOrgID) throws IAMException
	{
		if(serviceOrgID == -1)
		{
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] props = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[])(RestProtoUtil.GETS(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType, serviceOrgID)));
		if(props == null)
		{
			return null;
		}
		// If the response repeats a property name, the later value overwrites the earlier one.
		Map<String, Object> map = new HashMap<String,Object>(props.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties prop :props)
		{
			map.put(prop.getPropName(), prop.getPropValue());
		}
		return new VO(map);
	}
	
	public ServiceOrgProps getServiceOrgProperty(int orgType, String serviceOrgID, String propName) throws IAMException
	{
		if(!IAMUtil.isValid(propName))
		{
			return null;
		}
		Map<String, ServiceOrgProps> sorgPropsMap=Util.serviceOrgAPI.getServiceOrgProperties(orgType, serviceOrgID);
		// Keys are stored lowercased in getServiceOrgProperties, so the lookup lowercases too and
		// is case-insensitive.
		if(IAMUtil.isValidMap(sorgPropsMap) && sorgPropsMap.containsKey(propName.toLowerCase()))
		{
			return sorgPropsMap.get(propName.toLowerCase());
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public Map<String, ServiceOrgProps> getServiceOrgProperties(int orgType, String serviceOrgId) throws IAMException
	{
		// An orgType of -1 or a blank id returns null.
		if(orgType == -1 || !IAMUtil.isValid(serviceOrgId))
		{
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgPropertiesURI sorgPropsURI = AccountsInternal.getServiceOrgPropertiesURI(orgOrgType, serviceOrgId);
		Map<String, ServiceOrgProps> serviceOrgPropsMap = new HashMap<String, ServiceOrgProps>();
		// This walks every page of the properties URI, and a ResourceException on any page aborts
		// with an IAMException carrying the same error code.
		while(sorgPropsURI.hasNext())
		{
			try
			{
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] sorgProps = sorgPropsURI.next();
				if(IAMUtil.isValidArray(sorgProps))
				{
					for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties sorgProp:sorgProps)
					{
						// Names that differ only in case collapse to one key, and the last one
						// read wins.
						serviceOrgPropsMap.put(sorgProp.getPropName().toLowerCase(),ProtoToZliteUtil.toServiceOrgProperty(sorgProp));
					}
				}
			}
			catch(ResourceException re)
			{
				throw new IAMException(re.getErrorCodeObj().getErrorCode(),re.getMessage());
			}
		}
		// An empty result is returned as null, not as an empty map.
		return !serviceOrgPropsMap.isEmpty()?serviceOrgPropsMap : null;
	}
	
	public boolean addServiceOrgZAID(int orgType, long orgId, long zaid) throws IAMException
	{
		if(orgId == -1)
		{
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// a client account's zaid is looked up through its parent org
		String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
		// If a client zaid is resolved, the org is looked up by that id. Otherwise the given zaid
		// itself is used as the org id.
		long orgId1 = Util.isValid(clientZaid)? IAMUtil.getLong(clientZaid):zaid;
		Org org = Util.ORGAPI.getOrg(orgId1);
		// When a client zaid was resolved, the org must have account type CLIENT. A missing org or
		// any other type fails with O101.
		if(org != null && (!Util.isValid(clientZaid) || AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType())))
		{
			// Only org status 1 may be linked. Any other status fails with O123.
			if(org.getOrgStatus() != 1)
			{
				throw new IAMException(IAMException.IAMErrorCode.O123);
			}
			ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, orgId);
			// A missing or disabled service org gives false instead of an exception.
			if(so != null && so.isEnabled())
			{
				// The original zaid is posted, not the resolved client zaid.
				RestProtoUtil.POST(AccountsInternal.getServiceOrgZAIDURI(orgOrgType, orgId), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(String.valueOf(zaid)).build());
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
	}
	
	public boolean deleteServiceOrgZAID(int orgType, long orgId, long zaid) throws IAMException
	{
		// Either id being -1 returns false without a remote call.
		if(orgId == -1 || zaid == -1)
		{
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(orgOrgType, orgId, zaid));
	}
	
	public List<Long> getServiceOrgZAIDs(int orgType, long orgId) throws IAMException
	{
		// The -1 org id returns null.
		if(orgId == -1)
		{
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return ServiceOrgUtil.getServiceOrgZAIDs(orgType, orgOrgType, orgId);
	}

    /**
     * Members whose ZUID fails validation are logged and dropped, so the result can be shorter
     * than the input. isActive is always set here.
     */
    private List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> convertToMemberProto(List<ServiceOrgMember> members) throws IAMException {
        List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = new ArrayList<>(members.size());
        for(ServiceOrgMember member : members){
            try {
                Util.getValidatedUser(member.getZuid(), false, false);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while adding Members to serviceOrg. ZUID {0} :: EX {1}", new Object[]{member.getZuid(), e.getMessage()});
                continue;
            }
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
            memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());

            // -1 means "not set"; the field is left out of the proto so the stored value is not
            // overwritten.
            if(member.getUserRole() != -1){
                memberB.setUserRole(member.getUserRole());
            }
            if(member.getUserType() != -1){
                memberB.setUserType(member.getUserType());
            }

            newMembersList.add(memberB.build());
        }
        return newMembersList;
    }

    /**
     * Same mapping without user validation. Here isActive is also omitted when the status is -1.
     */
    private List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> convertToMemberProtoWithoutValidation(List<ServiceOrgMember> members) throws IAMException {
        List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = new ArrayList<>(members.size());
        for(ServiceOrgMember member : members){
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
            memberB.setZuid(String.valueOf(member.getZUID()));
            if(member.getUserRole() != -1){
                memberB.setUserRole(member.getUserRole());
            }
            if(member.getUserType() != -1){
                memberB.setUserType(member.getUserType());
            }
            if(member.getUserStatus()!=-1) {
                memberB.setIsActive(member.getUserStatus());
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
        }

        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);

        }

        // A groupOwner of -1 falls back to the org's creator.
        long ownerZUID = groupOwner != -1 ? groupOwner : serviceOrg.getCreatedBy();
        User user = Util.USERAPI.getUser(ownerZUID);
        // Owners who are plain org members (not admins), or an owner who cannot be loaded, may
        // proceed only if the service is supported in their closed central org or the current
        // account member holds APPACCOUNT_MANAGEMENT rights.
        if (user == null || (user.isOrgUser() && !user.isOrgAdmin())) {
            boolean allowToMigrate = false;
            if(user != null) {
                // Allow to migrate if the service is supported in the owner's closed central org
                OrgPolicy op = Util.ORGAPI.getOrgPolicy(user.getZOID());
                if(op.isClosedCentralOrg() && CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), user.getZUID(), AccountsConstants.OrgType.valueOf(orgType,false,false).getServiceName())) {
                    allowToMigrate = true;
                }
            }
            if (!allowToMigrate && !CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.APPACCOUNT_MANAGEMENT)) {
                throw new IAMException(IAMException.IAMErrorCode.SORG110);
            }
        }

        List<Long> conflictUsers = new ArrayList<>();
       
        Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
        if (membersIterator != null) {        	
            List<Long> memberZuids = new ArrayList<>();
            
            // owner of the organization
            long ownerZoid = user.getZOID();
                        
            while (membersIterator.hasNext()) {
                ServiceOrgMember member = membersIterator.next();
                // The owner, user type 5 and external users are never checked for conflicts.
                if (member.getZUID() != ownerZUID && (!(member.getUserType() == 5) && !(member.getUserRole() == AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt()))) {
                	memberZuids.add(member.getZUID());
                }
            }
            if(!memberZuids.isEmpty()) {
            	// ZUIDs are fetched in batches no larger than the users threshold minus one.
            	List<List<Long>> splitedZuids = Util.splitValues(memberZuids, Util.getUsersThreshold()-1);
                for (List<Long> zuids:splitedZuids) {
                	HashSet<String> zuidsSet = (HashSet<String>) zuids.stream().map(String::valueOf).collect(Collectors.toSet());
                	Map<String, User> users = Util.bulkUserAPI.getUsers(zuidsSet);
                	if(IAMUtil.isValidMap(users)){
                		for(User mUser: users.values()) {
                			// A member counts as a conflict only if they already belong to another
                			// org. Users with ZOID -1 (no org) never conflict.
                			if(mUser.getZOID() != -1 && mUser.getZOID() != ownerZoid) {
                				conflictUsers.add(mUser.getZUID());
                			}
                		}
                	}
                }
            }
        }
        // Returns null rather than an empty list when there are no conflicts; callers test for
        // null.
        return !conflictUsers.isEmpty() ? conflictUsers : null;
    }

        /**
         * Plain migration with no parent. Org details are written only when no conflicts remain,
         * and excludeConflictUsers decides whether listed or conflicting users are skipped.
         */
        public boolean createOrgFromZSOIDUsers(int orgType,long zsoid, long groupOwner, boolean excludeConflictUsers, Long[] excludeZuids) throws IAMException {
                return migrateToOrgInternal(orgType, zsoid, groupOwner, -1, -1, null, excludeConflictUsers, null,false, excludeZuids, false);
        }

        @Override
        public boolean migrateToOrg(int orgType, long zsoid, long groupOwner) throws IAMException {

                return migrateToOrg(orgType, zsoid, groupOwner, -1, null);
        }



        @Override

        public boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, String newUserRole) throws IAMException {

            // The parent's service type is read from its app account. It is -1 when no parent is
            // given.
            AccountsProto.Account.AppAccount app = parentZaaid != -1 ? Util.appAccountAPI.getAppAccountInternal(parentZaaid) : null;
            int type = app != null ? app.getServiceType() : -1;
            return migrateToOrg(orgType, zsoid, groupOwner, parentZaaid, type, newUserRole);

        }

        public boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentOrgType, String newUserRole) throws IAMException {
                return migrateToOrg(orgType, zsoid, groupOwner, parentZaaid, parentOrgType, newUserRole, false);
        }

        private boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentOrgType, String newUserRole, boolean isDirectoryAccount) throws IAMException{
                ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
                if (serviceOrg == null) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG108);
                }

                if (!serviceOrg.isEnabled()) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG111);
                }

                AppAccount parentAA = null;
                int parentZaaidType = parentOrgType;
                if (parentZaaid != -1) {
                        parentAA = Util.appAccountVOAPI.getAppAccount(parentZaaidType, parentZaaid);
                        // A parent that is not found under DEFAULT is looked up again without a
                        // type, and its real org type is used from then on.
                        if (parentAA == null && parentZaaidType == AccountsConstants.OrgType.DEFAULT.getType()) {
                                parentAA = CSUtil.getAppAccountSkippedType(parentZaaid);
                                if (parentAA != null) {
                                        parentZaaidType = parentAA.getOrgType();
                                }
                        }
                        // The parent must exist and have account status 1.
                        if (parentAA == null || parentAA.getAccountStatus() != 1) {
                                throw new IAMException(IAMException.IAMErrorCode.SORG117);
                        }
            }

            // Skipping conflict users is only possible under a parent account.
            boolean skipConflictUsers = parentZaaid != -1 ? ParentAccountUtil.canSkipConflictUsers(parentAA.getZaid(), parentAA.getZaaid()) : false;

            return migrateToOrgInternal(orgType, zsoid, groupOwner, parentZaaid, parentZaaidType, newUserRole, skipConflictUsers, parentAA, true, null, isDirectoryAccount);
        }

        private boolean migrateToOrgInternal(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentZaaidType, String newUserRole, boolean skipConflictUsers, AppAccount parentAA, boolean mapOrgDetails, Long[] excludeUserList, boolean isDirectoryAccount) throws IAMException {

            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
            if (serviceOrg == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }

            if (!serviceOrg.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }

            // No parent means the service org is cloned into its own app account. Otherwise its
            // members are added to the parent account.
            boolean isMigrateToOrg = parentZaaid == -1;

            if (isMigrateToOrg && !Util.isMigrateToOrgSupported(orgType)) {
                throw new IAMException(IAMException.IAMErrorCode.SORG124);
            }

            long associatedParentID = serviceOrg.getParentZaaid();

            long directoryZaaid = serviceOrg.getDirectoryZaaid();

            // For directory accounts the directory link takes the role of the existing parent link
            // in the check below.
            if (isDirectoryAccount) {
                associatedParentID = directoryZaaid;
            }

            long ownerZUID = groupOwner != -1 ? groupOwner : serviceOrg.getOwner();
            User ownerUser = Util.USERAPI.getUserFromZUID(String.valueOf(ownerZUID));
            // Rejects three cases: a plain migration of an org already migrated, attaching a
            // parent when a parent or directory link already exists, and a directory account that
            // belongs to an org other than the owner's. The error is SORG120 when a parent was
            // given, otherwise SORG116.
            if ((serviceOrg.isMigratedToOrg() && parentZaaid == -1) || (associatedParentID != -1 && parentZaaid != -1) || (directoryZaaid != -1 && !ownerUser.getZoid().equals(RestProtoUtil.getZAIDFromZAAID(directoryZaaid)))) {
                throw new IAMException(parentZaaid != -1 ? IAMException.IAMErrorCode.SORG120 : IAMException.IAMErrorCode.SORG116);
            }

            boolean conflictUserPresent = false;

            List<Long> skippedUserList = new ArrayList();

            List<Long> conflictUsers = Util.serviceOrgAPI.checkOrgMigrationConflictUsers(orgType, zsoid, groupOwner);

            // Every conflict user is skipped, plus any excluded ZUID that is not a conflict.
            // Conflicts stay "present" unless each one was explicitly excluded. Example: conflicts
            // [1,2] and exclude [2,3] give skipped [1,2,3]; only 2 matches, 1 != 2, so conflicts
            // are present.
            if (conflictUsers != null && conflictUsers.size() > 0) {
                skippedUserList.addAll(conflictUsers);
                List<Long> excludeUsersInConflictList = (List) new ArrayList<>();
                if (excludeUserList != null && excludeUserList.length > 0) {
                    for (Long euZuid : excludeUserList) {
                        if (conflictUsers.contains(euZuid) && !excludeUsersInConflictList.contains(euZuid)) {
                            excludeUsersInConflictList.add(euZuid);
                        } else {
                            skippedUserList.add(euZuid);
                        }
                    }
                }
                if (excludeUsersInConflictList.size() != conflictUsers.size()) {
                    conflictUserPresent = true;
                }
            } else if (excludeUserList != null && excludeUserList.length > 0) {

                skippedUserList.addAll(Arrays.asList(excludeUserList));
            }

            // Unresolved conflicts abort unless the caller allowed skipping them. With no
            // conflicts the org details are always written, so mapOrgDetails=false only has an
            // effect when conflicts were skipped.
            if (conflictUserPresent && !skipConflictUsers) {
                String message = "Conflicting user data - " + conflictUsers.toString();
                throw new IAMException(IAMException.IAMErrorCode.SORG109, message);
            } else if (!conflictUserPresent) {
                mapOrgDetails = true;
            }
            // An org with no members is left unchanged and the method returns false.
            if (Util.serviceOrgAPI.getMemberCount(orgType, zsoid) > 0) {
                long zoid = ownerUser.getZOID();

                // Re-parenting an already migrated org requires its ZAID to be the owner's org.
                if (serviceOrg.isMigratedToOrg() && parentZaaid != -1) {
                    long zaid = Util.serviceOrgAPI.getZAID(orgType, zsoid);
                    if (zaid != zoid) {
                        throw new IAMException(IAMException.IAMErrorCode.SORG118);
                    }

                }
                // The parent account must belong to the owner's org, and the owner must have one.
                if (parentAA != null && (IAMUtil.getLong(parentAA.getZaid()) != zoid || zoid == -1)) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG118);
                }
                boolean cloneAsAppAccount = isMigrateToOrg;
                // An owner outside any org gets a new org named after the service org, and zoid is
                // replaced. The ZOID checks above ran against the owner's previous value.
                if (!ownerUser.isOrgUser()) {
                    zoid = Util.ORGAPI.addOrg(serviceOrg.getOrgName(), serviceOrg.getOrgName(), ownerZUID);
                }
                // The cloned app account reuses the ZSOID as its ZAAID.
                String zaaid = String.valueOf(serviceOrg.getZSOID());
                if (cloneAsAppAccount) {
                    try {
                        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                        String appName = AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName();
                        String screenName = "mig" + System.currentTimeMillis();
                        AccountsProto.Account.AppAccount.AppAccountService appservice = AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setSubServiceType(orgType).setAppName(appName)
                                .setDescription(serviceOrg.getDescription()).setAccountStatus(serviceOrg.isEnabled() ? 1 : 0)
                                .setZuid(String.valueOf(ownerZUID)).setIsExposed(serviceOrg.isExposed()).setEnvironment(serviceOrg.getEnvironment()).build();
                        // A new app account is created if none exists; otherwise only this service
                        // is added to the existing one. Both happen in user migration mode.
                        if (Accounts.getAppAccountURI(zoid, zsoid).GET() == null) {
                            AccountsProto.Account.AppAccount.Builder builder = AccountsProto.Account.AppAccount.newBuilder().setZaaid(zaaid).setServiceType(orgOrgType).setAppName(appName).setScreenName(screenName)
                                    .setDisplayName(serviceOrg.getOrgName()).setDescription(serviceOrg.getDescription())
                                    .setAccountStatus(serviceOrg.isEnabled() ? 1 : 0).setZuid(String.valueOf(ownerZUID));
                            builder.addAppAccountService(appservice);
                            RestProtoUtil.POST(Accounts.getAppAccountURI(zoid, zsoid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), builder.build());
                        } else {
                            Accounts.getAppAccountServiceURI(zoid, zsoid, orgType).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT(appservice);
                        }
                    } catch (ResourceException re) {
                        // IAMExceptions pass through unchanged; other resource failures are
                        // wrapped as Z101.
                        if (re instanceof IAMException) {
                            throw (IAMException) re;
                        }
                        throw new IAMException(IAMException.IAMErrorCode.Z101, re);
                    }
                }
                List<Long> parentAppAccountMembers = null;
                if (parentAA != null) {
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

                    // User types 5 and 6 and external users are not carried over.
                    if (member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6) {
                        newUsersMap.put(String.valueOf(member.getZUID()), member);
                    }
                }
                int newUsersCount = 0;
                List<User> users = Util.USERAPI.getUsersInternal(new ArrayList<>(newUsersMap.keySet()));
                if (users != null) {
                    for (User user : users) {
                        // Group users are dropped when the service skips them for parent accounts.
                        if (ignoreGroupUsers && user.isGroup()) {
                            newUsersMap.remove(String.valueOf(user.getZUID()));
                            continue;
                        }
                        // Only users not already in the target org count toward the cap.
                        if (user.getZOID() != zoid) {
                            newUsersCount++;
                        }
                    }
                }
                OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(zoid);
                long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);
                long totalAllowedUsersCount = activeOrgUsersCount + newUsersCount;
                int maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
                // When the org would reach or pass its user cap, the cap is raised to the new
                // total plus 10% (integer division). Example: 95 active + 10 new = 105 >= 100, so
                // the cap becomes 105 + 10 = 115.
                if (totalAllowedUsersCount >= maxAllowedUsers) {
                    totalAllowedUsersCount += totalAllowedUsersCount / 10;
                    RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zoid, OrgPolicy.Policy.MAX_USERS.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyKey(OrgPolicy.Policy.MAX_USERS.getName()).setPolicyValue(String.valueOf(totalAllowedUsersCount)).build());
                }

                Collection<ServiceOrgMember> membersList = newUsersMap.values();

                for (ServiceOrgMember member : membersList) {
                    long memberZuid = member.getZUID();
                    // skippedUserList is honoured only when skipping conflicts is allowed.
                    // Otherwise conflicts have already aborted above.
                    if (skipConflictUsers && skippedUserList != null && skippedUserList.contains(memberZuid)) {
                        continue;
                    }
                    // Role 0 is a member, 1 an admin or moderator, and 2 the group owner. A
                    // groupOwner of -1 never matches.
                    int role = !member.isAdmin() && !member.isModerator() ? 0 : 1;
                    if (member.getZUID() == groupOwner) {
                        role = 2;
                    }
                    boolean isAdded = false;
                    if (cloneAsAppAccount) {
                        isAdded = CSPersistenceAPIImpl.addMemberInAppAccount(zoidStr, zaaid, memberZuid, role, true, null, true, orgType);
                    } else {
                        // need to add existing members into parent app account
                        if (parentAppAccountMembers != null && parentAppAccountMembers.contains(memberZuid)) {
                            // Existing parent members count as added and are not re-added.
                            isAdded = true;
                        } else {
                            isAdded = CSPersistenceAPIImpl.addMemberInAppAccount(zoidStr, parentZaaidStr, memberZuid, role, false, newUserRole, true, orgType);
                        }
                    }
                    // One failed add does not stop the loop; the method then returns false.
                    if (!isAdded) {
                        returnVal = false;
                    }
                }

                // Records the migration or parent/directory link on the service org, so later
                // calls hit the checks above.
                if (mapOrgDetails) {
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
                    if (isMigrateToOrg) {
                        sorgB.setMigratedToOrg(true);
                    }
                    if (parentZaaid != -1) {
                        if (isDirectoryAccount) {
                            sorgB.setDirectoryZaaid(String.valueOf(parentZaaid));
                        } else {
                            sorgB.setParentZaaid(parentZaaidStr).setParentOrgType(parentZaaidType);
                        }
                    }
                    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                    RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());
                }
                return returnVal;
            }


            return false;

        }

	/**
	 * Reverses org migration. The service org must exist, be enabled and already be migrated, or
	 * SORG108, SORG111 or SORG112 is thrown in that order.
	 */
	public boolean disassociateFromOrg(int orgType, long zsoid)
			throws IAMException
	{
		ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (sOrg == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if (!sOrg.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG111);
		}
		if (!sOrg.isMigratedToOrg())
		{
			throw new IAMException(IAMErrorCode.SORG112);
		}

		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		ServiceOrgSubServiceURI sorgURI = getServiceOrgSubServiceURI(orgOrgType, zsoid,orgType);
		// This attribute travels with the PUT below that clears migratedToOrg.
		sorgURI.addAttribute("sorg.disassociate.org.delete.aa", "true");

		// The invite mandate is switched off first, and only when it is set.
		if (sOrg.isInviteMandate())
		{
			RestProtoUtil
					.POSTonPUT(getServiceOrgSubServiceInfoURI(orgOrgType, zsoid,orgType),
							ServiceOrgSubServiceInfo.newBuilder()
									.setInviteMandate(false).build());
		}

		ServiceOrgSubService.Builder serviceOrgBuilder = ServiceOrgSubService
				.newBuilder().setMigratedToOrg(false);

		RestProtoUtil.PUT(sorgURI, serviceOrgBuilder.build());

		return true;
	}

	public boolean disassociateFromParentAccount(int orgType, long zsoid,
			long parentZaaid, boolean disassociateFromOrg) throws IAMException
	{
		ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (sOrg == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		// -1 means no parent is linked, so there is nothing to disassociate.
		if (sOrg.getParentZaaid() == -1)
		{
			throw new IAMException(IAMErrorCode.SORG122);
		}
		if (sOrg.getParentZaaid() != parentZaaid)
		{
			throw new IAMException(IAMErrorCode.SORG117);
		}
		// Dropping org migration along with the parent is allowed only when the parent is an
		// app-account type.
		if (disassociateFromOrg
				&& !AccountsConstants.OrgType.isAppAccountType(sOrg
						.getParentOrgType()))
		{
			throw new IAMException(IAMErrorCode.SORG123);
		}
		
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);

		ServiceOrgSubServiceURI sorgURI = getServiceOrgSubServiceURI(orgOrgType, zsoid,orgType);
		sorgURI.addAttribute("sorg.disassociate.parentappaccount", "true");

		// -1 resets both parent fields: the zaaid as a string, the type as an int.
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder()
				.setParentZaaid("-1").setParentOrgType(-1);
		
		if (disassociateFromOrg)
		{
			sorgB.setMigratedToOrg(false);
		}

		RestProtoUtil.PUT(sorgURI, sorgB.build());

		return true;
	}

	public boolean disassociateFromDirectoryAccount(int orgType, long zsoid,
			long directoryZaaid, boolean disassociateFromOrg)
			throws IAMException
	{
		ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (sOrg == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		// -1 means no directory account is linked.
		if (sOrg.getDirectoryZaaid() == -1)
		{
			throw new IAMException(IAMErrorCode.SORG122);
		}
		if (sOrg.getDirectoryZaaid() != directoryZaaid)
		{
			throw new IAMException(IAMErrorCode.SORG117);
		}

		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		ServiceOrgSubServiceURI sorgURI = getServiceOrgSubServiceURI(orgOrgType, zsoid,orgType);
		// Uses the same attribute as parent-account disassociation.
		sorgURI.addAttribute("sorg.disassociate.parentappaccount", "true");

		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder()
				.setDirectoryZaaid("-1");

		if (disassociateFromOrg)
		{
			sorgB.setMigratedToOrg(false);
		}

		RestProtoUtil.PUT(sorgURI, sorgB.build());

		return true;
	}

	public boolean associateParentAccount(int orgType, long zsoid,
			long superAdmin, long parentZaaid, int parentOrgType,
			int newUserRole) throws IAMException
	{
		return associateAndSyncUsersToParentAccount(orgType, zsoid, superAdmin,
				parentZaaid, parentOrgType, newUserRole, false);
	}
	/**
	 * Associates the service org with a parent account. For parents that are not app accounts, it
	 * first copies members missing from the parent into the parent, then records the parent on the
	 * service org.
	 */
	private boolean associateAndSyncUsersToParentAccount(int orgType,
			long zsoid, long superAdmin, long parentZaaid, int parentOrgType,
			int newUserRole, boolean isDirectoryAccount) throws IAMException
	{
		// A missing parent type is reported as SORG123 even when parentZaaid is also -1; SORG117
		// is thrown only when the type is set but the zaaid is -1.
		if (parentZaaid == -1 || parentOrgType == -1)
		{
			throw new IAMException(
					parentOrgType == -1 ? IAMErrorCode.SORG123
							: IAMErrorCode.SORG117);
		}
		ServiceOrg serviceOrg = getServiceOrg(orgType, zsoid);
		// App-account parents are handled entirely by migrateToOrg. The member copy below runs
		// only for other parent types.
		if (AccountsConstants.OrgType.isAppAccountType(parentOrgType))
		{
			if (isDirectoryAccount && serviceOrg.getDirectoryZaaid() != -1)
			{
				throw new IAMException(IAMErrorCode.SORG120);
			}
			
			String newUserRoleName = null;
			// Maps member roles to the names migrateToOrg takes: ADMIN becomes "SuperAdmin",
			// MODERATOR becomes "Admin", anything else becomes "User". With -1 the name stays
			// null.
			if (newUserRole != -1)
			{
				if (newUserRole == AppServiceMember.UserRole.ADMIN.getRoleInt())
				{
					newUserRoleName = "SuperAdmin";
				}
				else if (newUserRole == AppServiceMember.UserRole.MODERATOR.getRoleInt())
				{
					newUserRoleName = "Admin";
				}
				else
				{
					newUserRoleName = "User";
				}

			}
			
			boolean status = migrateToOrg(orgType, zsoid, superAdmin,
					parentZaaid, parentOrgType, newUserRoleName
					, isDirectoryAccount);
			
			// CRM is notified only when the migration reports success.
			if (status)
			{
				com.zoho.accounts.internal.util.Util.pushServiceOrgMigrationToCRM(orgType,
						"" + zsoid, serviceOrg.isExposed(), serviceOrg.getEnvironment(),
						parentOrgType, parentZaaid);
			}
			
			return status;
		}
		if (serviceOrg.getParentZaaid() != -1)
		{
			throw new IAMException(IAMErrorCode.SORG120);
		}

		ServiceOrg parentAccount = getServiceOrg(parentOrgType,
				parentZaaid);
		if (parentAccount == null)
		{
			throw new IAMException(IAMErrorCode.SORG117);
		}
		List<Long> parentAccountMembers = null;
		// Members already in the parent are collected so they are not added twice. If the iterator
		// is null there is no skip list, and every member is copied.
		Iterator<ServiceOrgMember> pMemIt = Util.serviceOrgAPI.getMembersIterator(parentOrgType, parentZaaid);
		if (pMemIt != null)
		{
			parentAccountMembers = new ArrayList<>();
			while (pMemIt.hasNext())
			{
				ServiceOrgMember member = pMemIt.next();
				if (member != null)
				{
					parentAccountMembers.add(member.getZUID());
				}
			}
		}
		
		List<ServiceOrgMember> newMembersToParentAccount = new ArrayList<>();
		Iterator<ServiceOrgMember> it = serviceOrg.getMembersIterator();
		boolean ignoreGroupUsers = ServiceOrgHandler.skipGroupUsersForParentAccount(orgType);
		while(it.hasNext())
		{
			ServiceOrgMember member = it.next();
			if (member == null)
			{
				continue;
			}
			long memberZuid = member.getZUID();
			if(parentAccountMembers != null && parentAccountMembers.contains(memberZuid))
			{
				continue;
			}
			// A newUserRole of -1 keeps each member's own role. Any other value overrides the role
			// for everyone copied.
			int role = newUserRole != -1 ? newUserRole : member.getUserRole();
			ServiceOrgMember newSOM = new ServiceOrgMember(memberZuid, role);
			// Inactive members stay inactive in the parent account.
			if (!member.isActive())
			{
				newSOM.setActive(0);
			}
			newMembersToParentAccount.add(newSOM);
		}
		if (!newMembersToParentAccount.isEmpty())
		{
			// When the org type asks to skip group users, group users and users that fail
			// validation are dropped before the add.
			if (ignoreGroupUsers)
			{
				Map<String, ServiceOrgMember> newUsersMap = new HashMap<>(newMembersToParentAccount.size());
				for (ServiceOrgMember som : newMembersToParentAccount)
				{
					newUsersMap.put(String.valueOf(som.getZUID()), som);
				}
				List<User> users = Util.USERAPI.getUsersInternal(new ArrayList<>(newUsersMap.keySet()));
				if (users != null)
				{
					for (User user : users)
					{
						boolean userIsVaild = true;
						if (user.isGroup())
						{
							userIsVaild = false;
						}
						if (userIsVaild)
						{
							try
							{
								Util.getValidatedUser(user, false, false, true);
							}
							catch (Exception e)
							{
								userIsVaild = false;
								LOGGER.log(Level.WARNING, "Exception while adding Members. ZUID {0} :: EX {1}", new Object[]{user.getZuid(), e.getMessage()});
							}
						}
						if (!userIsVaild)
						{
							ServiceOrgMember som = newUsersMap.get(user.getZuid());
							newMembersToParentAccount.remove(som);
						}
					}
				}
			}
			// A failed add is only logged; the parent link is still written and pushed to CRM.
			boolean isMemsAdded = _addMembers(parentOrgType, parentZaaid, new ArrayList<>(newMembersToParentAccount));
			if(!isMemsAdded)
			{
				LOGGER.log(Level.INFO, "Members Not added while  associate and sync users to ParentAccount");
			}
		}
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder();
		sorgB.setParentZaaid(String.valueOf(parentZaaid));
		// A directory association records the parent zaaid but leaves the parent org type unset.
		if (!isDirectoryAccount)
		{
			sorgB.setParentOrgType(parentOrgType);
		}
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);

		RestProtoUtil.PUT(getServiceOrgSubServiceURI(orgOrgType, zsoid,orgType), sorgB.build());
		com.zoho.accounts.internal.util.Util.pushServiceOrgMigrationToCRM(orgType, "" + zsoid,
				serviceOrg.isExposed(), serviceOrg.getEnvironment(), parentOrgType,
				parentZaaid);
		return true;
	}

	/**
	 * A DEFAULT parent type is replaced by the app account's own type when the lookup finds one.
	 * Otherwise DEFAULT is passed through unchanged.
	 */
	public static AccountsConstants.OrgType zbsmDefaultBundleTypeIssue(int parentOrgType, long parentZaaid) throws IAMException
	{
		if (parentOrgType == AccountsConstants.OrgType.DEFAULT.getType())
		{
			AppAccount parentAA = CSUtil.getAppAccountSkippedType(parentZaaid);
			if (parentAA != null)
			{
				parentOrgType = parentAA.getOrgType();
			}
		}
		return AccountsConstants.OrgType.valueOf(parentOrgType, false, true);
	}
	
	public boolean addServiceOrgEmail(final int orgType, final long zsoid, final String email) throws IAMException
	{
		return addServiceOrgEmail(orgType, zsoid, email, null);
	}
	
	/**
	 * Checks run in order: email format (U104), email already used (U106), org exists (SORG108),
	 * org enabled (SORG111).
	 */
	public boolean addServiceOrgEmail(final int orgType, final long zsoid, final String email, String password) throws IAMException
	{
		if (!IAMUtil.isValidEmailId(email))
		{
			throw new IAMException(IAMErrorCode.U104);//param error
		}
		if (Util.USERAPI.isEmailExist(email))
		{
			throw new IAMException(IAMErrorCode.U106);//param error
		}
		ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (so == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}

		if (!so.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG111);
		}

		AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).build();
		// The service org's user record shares the zsoid as its ZUID.
		User user = Util.USERAPI.getUser(so.getZSOID());
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgOrgType, false, false);
		String referrer = null;
		String zaid = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(sot).getZaid();
		Service service = Util.SERVICEAPI.getService(sot.getServiceName());
		// The referrer falls back to the IAM URL when the org type's service is not found.
		if (service != null)
		{
			referrer = service.getWebUrl();
		}
		else
		{
			referrer = Util.getIAMURL();
		}
		if (user == null)
		{
			// No user exists for the service org yet: create it as a group user holding the email
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zsoid))
					.setDisplayName(so.getOrgName())
					.setFirstName(so.getOrgName())
					.setAboutMe("Type : " + so.getOrgType())
					.setUserStatus(3)
					.setUserType(
							AccountsConstants.UserType.GROUP
									.getValue())
					.setReferrer(referrer)
					.addUserEmail(ue);
					
			// The password is optional and is set only on a newly created group user.
			if (password != null)
			{
				AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
				uB.setPassword(p);
			}

			RestProtoUtil.POST(
					getUserURI(zaid).addAttribute("SERVICE_NAME", sot.getServiceName()), uB.build());
			return true;
		}

		if (user.isGroup())
		{
			// For an existing group user the password is checked only when one is given.
			if (password != null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password))
			{
				throw new IAMException(IAMErrorCode.U110);
			}
			RestProtoUtil.POST(getUserEmailURI(zaid, user.getZUID()).addAttribute("SERVICE_NAME", sot.getServiceName()),
					ue);
			return true;
		}
		// A non-group user already holding this ZUID is treated as if no service org user exists.
		throw new IAMException(IAMErrorCode.SORG108);

	}

	public boolean deleteServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException
	{
		if (!IAMUtil.isValidEmailId(email))
		{
			throw new IAMException(IAMErrorCode.U104);
		}

		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		// Status 2 sets ignore_api_acl on the current thread for the delete below.
		if (serviceOrg.getAccountStatus() == 2)
		{
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", "true");
		}
		
		ThreadLocalObjects.addToThreadLocal("org_type", orgType);

		// Short-circuits, so the email is deleted only when it belongs to this service org.
		return isServiceOrgEmail(orgType,zsoid,email) && Util.USERAPI.deleteEmail(email);
	}
	
	private boolean isServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException {
		
		List<UserEmail> emails = Util.serviceOrgAPI.getServiceOrgEmails(orgType,zsoid);
		if(emails == null || emails.isEmpty())
		{
			return false;
		}
		Iterator<UserEmail> emailItem = emails.iterator();
		while (emailItem.hasNext())
		{
			UserEmail  ue = emailItem.next();
			// Emails match ignoring case, so any casing of a stored address counts.
			if(ue != null && email.equalsIgnoreCase(ue.getEmailId()))
			{
				return true;
			}
			
		}
		
		return false;
	}

	@Override
	public List<UserEmail> getServiceOrgEmails(int orgType,final long zsoid) throws IAMException
	{
		return Util.USERAPI.getUserEmail(zsoid);
	}

	public boolean resetServiceOrgPassword(int orgType, final long zsoid, final String password) throws IAMException {
		if (!IAMUtil.isValid(password))
		{
			throw new IAMException(IAMErrorCode.U110);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (serviceOrg == null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if (!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG111);
		}
		return CSPersistenceAPIImpl.resetPassword(zsoid, password);
	}
	
	
	/**
	 * A -1 zaid or zuid is never valid. App-account types are checked by the app-account API.
	 * Other types count as valid only when a member record exists with ACCOUNT_STATUS 1.
	 */
	public boolean validateRunAsGroup(int orgType, long zaid, long zuid) throws IAMException
	{
		if (zaid == -1 || zuid == -1)
		{
			return false;
		}
		
		if(AccountsConstants.OrgType.isAppAccountType(orgType))
		{
			return Util.appAccountVOAPI.validateRunAsAppAccount(orgType, zaid, zuid);
		}
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS,
				Integer.valueOf(1));
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		Message message = RestProtoUtil.GET(getServiceOrgMemberURI(
				orgOrgType, zaid, orgType,zuid).getQueryString()
				.setCriteria(criteria).build());

		return (message != null);
	}
	
	@Override
	public boolean isServiceOrgLogoExist(int orgType,long zsoid) throws IAMException
	{
		// -1 means no service org, so no lookup is made.
		if(zsoid == -1) return false;
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		Message message = RestProtoUtil.GET(getServiceOrgLogoURI(orgOrgType,zsoid));
		return (message != null);
	}
	
	public boolean isServiceOrgFaviconExist(int orgType,long zsoid) throws IAMException
	{
		try
		{
			// A missing service org counts as having no favicon. Any exception is logged and also
			// yields false.
			ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
			if(so == null)
			{
				return false;
			}
			return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.SERVICEORG, String.valueOf(zsoid)));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}
	
	public boolean deleteServiceOrgFavicon(int orgType,long zsoid) throws IAMException
	{
		
		// -1 means no service org. Failures while deleting are logged and yield false.
		if(zsoid == -1) return false;
		try
		{
			return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.SERVICEORG, String.valueOf(zsoid)));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}
		
	public VOMap<Object> getServiceOrgLogoInfo(int orgType,long zsoid) throws IAMException
	{
		if(zsoid == -1) return null;

		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		
		ServiceOrgLogo logo = (ServiceOrgLogo) RestProtoUtil.GET(getServiceOrgLogoURI(orgOrgType,zsoid));
		if(logo == null)
		{
			return null;
		}
		
		VOMap<Object> vomap = new VOMap<Object>();
		// Defaults for missing fields: view permission becomes the PUBLIC value as a string, and
		// both times become -1.
		vomap.put("view_permission", logo.hasViewPermission() ? String.valueOf(logo.getViewPermission()) : String.valueOf(PhotoUtil.Permission.PUBLIC.value));
		vomap.put("modified_time", logo.hasModifiedTime() ? logo.getModifiedTime() : -1L);
		vomap.put("created_time", logo.hasCreatedTime() ? logo.getCreatedTime() : -1L);
		return vomap;
	}

	/**
	 * Returns false for zsoid -1 without touching storage. A ResourceException from the photo
	 * store is rethrown as IAMException Z101.
	 */
	public boolean deleteServiceOrgLogo(int orgType, long zsoid) throws IAMException {
		if (zsoid == -1) {
			return false;
		}
		try {
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(orgOrgType, String.valueOf(zsoid), PhotoUtil.Type.SERVICEORG));
		}
		catch (ResourceException ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	/**
	 * Always returns true whether or not the preference changed. Only an IAMException signals
	 * failure.
	 */
	public boolean changePreference(int orgType, long zsoid,long zuid) throws IAMException {
		setDefaultSoid(orgType, zsoid, zuid);
		return true;
	}

	/**
	 * Goes through Util.serviceOrgAPI rather than this instance, pinned to the PRODUCTION
	 * environment.
	 */
	public boolean setDefaultSoid(int orgType, long zsoid, long zuid) throws IAMException {
		return Util.serviceOrgAPI.setDefaultSoid(orgType, zsoid, zuid,AccountsConstants.Environment.PRODUCTION.getasInt());
	}

	/**
	 * zsoid -1 clears the user's default org for the app. Otherwise the org must exist (SORG108),
	 * be enabled (SORG111) and have the user as a member (SORG103). The spam check runs before any
	 * lookup, so a flagged user fails even when nothing would change.
	 */
	@Override
	public boolean setDefaultSoid(int orgType, long zsoid, long zuid, int env) throws IAMException {

		if(zuid == -1)
		{
			return false;
		}
		// The environment is normalised first because both the migration branch and the preference
		// key depend on it.
		int environment = AccountsConstants.Environment.getValidEnvironment(env);
		Util.checkUserSpamStatus(zuid);

		String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));

		if (zaid == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		String appID = ServiceOrgUtil.getServiceAppID(orgType);
		if(appID == null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}

		// Once service details are migrated, the default account is also kept in the user's service details
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))){
			// Clearing writes an empty default account, and only when service details already
			// exist. Without details, no record is created just to hold a blank.
			if(zsoid == -1){
				AccountsProto.Account.User.UserServiceDetails pref = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
				if(pref != null) {
					RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
				}
			}
			else
			{
				// The same org and membership checks run here so the service details are never
				// written for an invalid org. They run again below for the preference.
				ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
				if(serviceOrg == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG108);
				}
				if(!serviceOrg.isEnabled())
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG111);
				}
				ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType,zsoid,zuid);
				if(member == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG103);
				}
				RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid), appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setDefaultAppAccount(String.valueOf(zsoid)).build());
			}
		}
		// The preference key varies by environment, so each environment keeps its own default org.
		String key = Util.getDefaultOrgKey(environment);
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid,Long.valueOf(zuid),appID,key));
		// Returns false when there was no preference to delete, which tells callers nothing
		// changed.
		if(zsoid == -1)
		{
			if(pref != null) {
				return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid,Long.valueOf(zuid),appID,key));
			}
			else {
				return false;
			}
		}
		
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType,zsoid,zuid);
        if(member == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG103);
        }
        if(pref != null) {
            // The stored value is the zsoid as a decimal string. An equal value skips the write
            // and returns false.
            if(pref.getPreferenceValue().equalsIgnoreCase(String.valueOf(zsoid))) {
                return false;
            }
            else {
            	return RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid,String.valueOf(zuid),appID,key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)).build()) != null;
            }
        }
        else {
			// With no preference yet, the write depends on whether the app's service details
			// exist. If they don't, details and preference are created in one POST on the
			// user-level URI. If they do, only the preference is posted under them.
			AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid,Long.valueOf(zuid),appID));
			if (usd == null) {
	            	AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
	            	usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)));
	            	return RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid,String.valueOf(zuid)),usdb.build()) != null;
	            }
			return RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid,String.valueOf(zuid),appID,key),AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)).build()) != null;
        }
    }

	@Override
	public long getZAID(int orgType, long zsoid) throws IAMException {
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        // Only orgs migrated to an org have a ZAID; any other org gives SORG112.
        if(!serviceOrg.isMigratedToOrg())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG112);
        }
        AgentResourceProto.ZAID.ZAAID zaaid = (AgentResourceProto.ZAID.ZAAID)RestProtoUtil.GET(AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", Long.valueOf(zsoid)));
        if(zaaid != null) {
        		return IAMUtil.getLong(zaaid.getZaid());
        }
        else {
        		// -1 means the org is migrated but has no ZAAID record.
        		return -1L;
        }
	}
	
	// Caches the org type of a zsoid when the bean cache is disabled
	private static LRUCacheMap<Long, Integer> zsoidVsOrgTypeMap = new LRUCacheMap<>(50000, 500, 30, TimeUnit.MINUTES);

	/**
	 * zsoid -1 maps to org type -1 without a lookup. The local map is used only when the bean
	 * cache is off; with it on, every call reads the DB.
	 */
	@Override
	public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException {
		if (zsoid == -1) {
			return -1;
		}
		if (!BeanProxy.isCacheEnabled()) {
			Integer orgType = zsoidVsOrgTypeMap.get(zsoid);
			if (orgType == null) {
				orgType = ServiceOrgUtil.getOrgTypeFromDB(zsoid);
				// Nothing here evicts or updates an entry, so a cached org type is served until
				// the map drops it.
				zsoidVsOrgTypeMap.put(zsoid, orgType);
			}
			return orgType;
		}
		return ServiceOrgUtil.getOrgTypeFromDB(zsoid);
	}

	/**
	 * Rejects -1 ids, an accountType below 1 or an invalid name with Z103. The org must exist and
	 * be enabled. The mapping is stored under the converted org type.
	 */
	@Override
	public boolean addAccountName(int orgType, long zsoid, int accountType, String accountName) throws IAMException {
		if(orgType == -1 || zsoid == -1 || accountType < 1 || !IAMUtil.isValid(accountName))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		RestProtoUtil.POST(AccountsInternal.getServiceOrgAccountMappingURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping.newBuilder().setAccountType(accountType).setAccountName(accountName).build());
		// The POST result is not checked, so true means only that no exception was thrown.
		return true;
	}

	@Override
	public boolean deleteAccountName(int orgType, long zsoid, int accountType, String accountName) throws IAMException {

		if (zsoid == -1) {
			return false;
		}
		
		// Only mappings matching both the type and the name are deleted. Unlike addAccountName,
		// the arguments are not validated.
		Criteria criteria = (new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE,accountType)).and(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_NAME, accountName);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid).getQueryString().setCriteria(criteria).build();
		return RestProtoUtil.DELETE(uri);
	}
	
	public boolean deleteAllAccountNames(int orgType,long zsoid) throws IAMException {

		if (zsoid == -1) {
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// A type with no converted form is rejected before any request is made.
		if (orgOrgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		try {
			URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid);
			return RestProtoUtil.DELETE(uri);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while deleting AccountNames for the serviceorg {0}, ex - {1}", new Object[] { zsoid, e });
		}
		return false;
	}

	public List<String> getAccountNames(int orgType, long zsoid, int accountType) throws IAMException {
		if (orgType == -1 || zsoid == -1 || accountType < 1) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid);
		// Filters by account type only, so every name of that type is returned.
		uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE, accountType));
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[] accountMappings = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[]) RestProtoUtil.getAllMessages(uri);

		// null, not an empty list, when the lookup yields no messages.
		if (accountMappings == null)
		{
			return null;
		}
		List<String> accountNames = new ArrayList<String>(accountMappings.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping soam : accountMappings)
		{
			accountNames.add(soam.getAccountName());
		}
		return accountNames;
	}

	@Override
	public List<ServiceOrg> getServiceOrgs(int orgType, int accountType, String accountName) throws IAMException {

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		Criteria criteria = (new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE,accountType)).and(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_NAME, accountName);

		// -1 searches across all orgs of the type. Both the converted and the requested org type
		// are passed.
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType,-1L, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.getAllMessages(uri);

		if (serviceOrgs == null)
		{
			return null;
		}
		List<ServiceOrg> serviceOrgList = new ArrayList<ServiceOrg>(serviceOrgs.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgs)
		{
			serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg));
		}
		return serviceOrgList;

	}

	@Override
	public boolean updateServiceOrgAddress(int orgType, long zsoid, int addressType, Address address) throws IAMException {
		if (zsoid == -1) {
			return false;
		}
		if (!AccountsConstants.AddressType.isValidType(addressType)) {
			throw new IAMException(IAMException.IAMErrorCode.Z227);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// A null address deletes the stored address of that type; otherwise it is created or
		// replaced.
		if (address != null) {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress sorgAddress = ProtoToZliteUtil.toServiceOrgAddress(addressType, address);
			AccountsInternal.ServiceOrgAddressURI sorgAddressURI = AccountsInternal.getServiceOrgAddressURI(orgOrgType, zsoid, addressType);

			// The requested org type is sent as ORG_TYPE only when conversion changed it.
			if (orgOrgType != orgType) {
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
		if (zsoid == -1) {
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
		
		if (zsoid == -1) {
			return null;
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// The lookup is filtered to the member with this zuid.
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, zuid);
		AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType,zsoid, orgType, criteria);
		AccountsInternalProto.ServiceOrgType.ServiceOrg sOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
		
		return ProtoToZliteUtil.toServiceOrg(sOrg);

	}

	public boolean associateDirectoryAccount(int orgType, long zsoid, long owner, long directoryZaaid, int newUserRole) throws IAMException {

		// Fixes the parent org type to DIRECTORY and passes true for the final flag.
		return associateAndSyncUsersToParentAccount(orgType, zsoid, owner, directoryZaaid, AccountsConstants.OrgType.DIRECTORY.getType(), newUserRole, true);
	}

	public boolean addServiceOrgForSoid(int orgType,long zsoid,long createdBy,List<ServiceOrgMember> members,int isExposedToUser,int environment) throws IAMException{
		if(zsoid == -1){
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		// The parent org must already exist under the converted type, otherwise SORG108.
		AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(Integer.valueOf(orgOrgType),Long.valueOf(zsoid)));
		if(sorg == null){
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposedToUser);
		// An unknown exposure value falls back to NORMAL_ORG instead of failing.
		if(exposedType == null) {
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}
		int isExposed = exposedType.getType();

		environment = AccountsConstants.Environment.getValidEnvironment(environment);

		// The converted org type is registered only when it differs from the requested one.
		if(orgOrgType != orgType)
		{
			AppModelUtil.addOrgType(orgOrgType);
		}

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
		suborg.setZuid(String.valueOf(createdBy)).setIsExposed(isExposed).setEnvironment(environment);
		// The sub service keeps the requested org type, while its URI uses the converted one.
		suborg.setSubOrgType(orgType);
		if(members != null){
			List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);
			// An empty converted member list is only logged. The sub service is still created,
			// just without members.
			if(!newMembersList.isEmpty()){
				for ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : newMembersList) {
					suborg.addServiceOrgMember(member);
				}
			}
			else{
				LOGGER.log(Level.INFO, "Empty serviceOrg Member list while adding serviceOrg for zsoid. ORG_TYPE {0}. ZSOID {1}", new Object [] { orgType, zsoid });		
			}
		}
		RestProtoUtil.POST(AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(orgOrgType),Long.valueOf(zsoid)), suborg.build()).getResourceInstance();
		return true;
	}

    /**
     * Adds a sub-service for orgType under an existing service org, with its members and
     * configuration, then tries a CRM creation notification. Returns false when the zsoid is -1.
     * Throws SORG108 when the org does not exist and SORG150 for an account type other than -1
     * that is not valid.
     */
    public boolean addServiceOrgForSoid(int orgType, ServiceOrg serviceOrg, List<ServiceOrgMember> members)
            throws IAMException {

        if (serviceOrg.getZSOID() == -1) {
            return false;
        }

        // The converted type addresses the parent org resource, while the raw orgType is kept as
        // the sub-org type, so both values are needed below.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgURI(orgOrgType, serviceOrg.getZsoid()));

        // the service org must already exist
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());

        // Falls back to a normal org when the exposed flag maps to no known type.
        if (exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }
        
        int isExposed = exposedType.getType();
        int environment = AccountsConstants.Environment.getValidEnvironment(serviceOrg.getEnvironment());

        // When conversion changed the type, the converted type is registered before the
        // sub-service is posted.
        if (orgOrgType != orgType) { // for sub tables
            AppModelUtil.addOrgType(orgOrgType);
        }
        // -1 means no account type was given and skips this check.
        if (serviceOrg.getAccountType() != -1 && !AccountsConstants.AppServiceAccountType.isValidAccountType(serviceOrg.getAccountType())) {
            //throw exception for invalid accountType
            throw new IAMException(IAMException.IAMErrorCode.SORG150);
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService
                .newBuilder();

        suborg.setZuid(String.valueOf(serviceOrg.getCreatedBy()))
                .setIsExposed(isExposed)
                .setEnvironment(environment)
                .setSubOrgType(orgType);

        // A null member list posts the sub-service without members. A list that converts to
        // nothing is only logged and does not stop the post.
        if (members != null) {
            List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(
                    members);
            if (!newMembersList.isEmpty()) {
                for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : newMembersList) {
                    suborg.addServiceOrgMember(member);
                }
            } else {
                LOGGER.log(Level.INFO, "Empty serviceOrg Member list while adding serviceOrg for zsoid. ORG_TYPE {0}. ZSOID {1}", new Object[]{orgType,serviceOrg.getZsoid()});
            }
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.Builder subServiceInfo
                    = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder();

        if (serviceOrg.getAccountType() != -1) {
            subServiceInfo.setAccountType(serviceOrg.getAccountType());
        }

        // mark CRM push as disabled in the service configuration
        if (!serviceOrg.isCRMPushEnabled()) {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration
                    .newBuilder()
                    .setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName())
                    .setConfigValue("true")
                    .build();

            suborg.addServiceOrgConfiguration(conf);
        }

        RestProtoUtil.POST(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, serviceOrg.getZsoid()), suborg.build());
        
        // adding crm notification
        try {
            // The service name for CRM is derived from the raw orgType, not the converted one.
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
            String serviceName = sot.getServiceName(true);

            if (Util.isCRMPushEnabledForServiceOrg(serviceOrg.getZsoid(), serviceOrg, serviceName, serviceOrg.getIsPartnersOrg())) {
                LOGGER.log(Level.FINE, "CRM push enabled for zsoid {0} zuid {1} bundle type {2}", new Object[]{serviceOrg.getCreatedBy(), serviceOrg.getCreatedBy(),serviceOrg.getBundleType()});

                boolean isValidIp = false;
                String remoteIP = null;

                // An IP_Address already present in the CRM mark data wins. Otherwise the current
                // request's remote address is used only when it is valid and not private, and it
                // is then written into the mark data, creating the object if needed. Any failure
                // here is logged, and the push still goes ahead with whatever IP was found,
                // possibly none.
                try {
                    if (serviceOrg.getCRMMarkData() != null && serviceOrg.getCRMMarkData().has("IP_Address")) {
                        isValidIp = true;
                    } else if (IAMUtil.getCurrentRequest() != null) {
                        remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                        if (IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
                            JSONObject crmData = serviceOrg.getCRMMarkData();
                            if (crmData != null) {
                                crmData.put("IP_Address", remoteIP);
                                serviceOrg.setCRMMarkData(crmData);
                            } else {
                                crmData = new JSONObject();
                                crmData.put("IP_Address", remoteIP);
                                serviceOrg.setCRMMarkData(crmData);
                            }
                        } else {
                            LOGGER.log(Level.INFO, "Current IP invalid or private for zsoid {0} ip {1}", new Object[]{serviceOrg.getZsoid(), remoteIP});
                        }
                    } else {
                        LOGGER.log(Level.INFO, "Current request not found while creating zsoid {0}", serviceOrg.getZsoid());
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}", new Object[]{serviceOrg.getZsoid(), e});
                }
                // With "push.crm.is.bundle" set to "false" (also the default when unset), the
                // notification is sent under the service's own name. Otherwise it is sent only
                // when a bundle type is set.
                if ("false".equals(AppConfiguration.getConfiguration(
                        serviceName, "push.crm.is.bundle", "false"))) {
                    LOGGER.log(Level.FINE, "CRM push initiated for zsoid {0} zuid {1} bundle type {2}", new Object[]{serviceOrg.getCreatedBy(), serviceOrg.getCreatedBy(),serviceOrg.getBundleType()});
                    // The IP argument comes from the mark data when it held IP_Address at the
                    // start; otherwise it is remoteIP, which may still be null.
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(
                            AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,
                            null, serviceName, serviceOrg.getOrgName(),
                            serviceOrg.getZsoid(), "" + serviceOrg.getCreatedBy(), serviceOrg.getCRMMarkData(), isValidIp ? serviceOrg.getCRMMarkData().optString("IP_Address") : remoteIP);
                } else {
                    // With bundle pushing on and a bundle type of -1, no notification is sent at
                    // all.
                    if (serviceOrg.getBundleType() != -1) {

                        String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(serviceOrg.getBundleType(), false, false);
                        if (!IAMUtil.isValid(customServiceName)) {
                            LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zsoid:{0} pushed: {1}", new Object[]{serviceOrg.getZsoid(), serviceName});
                        }
                        LOGGER.log(Level.WARNING, "@@@Zsoid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{serviceOrg.getZsoid(), serviceOrg.getBundleType(), customServiceName, serviceName});

                        // Falls back to the original service name when the bundle type resolves to
                        // no valid name.
                        serviceName = IAMUtil.isValid(customServiceName) ? customServiceName : serviceName;
                        AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(
                                AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,
                                null, serviceName, serviceOrg.getOrgName(),
                                serviceOrg.getZsoid(), "" + serviceOrg.getCreatedBy(), serviceOrg.getCRMMarkData(), isValidIp ? serviceOrg.getCRMMarkData().optString("IP_Address") : remoteIP);
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while pushing service creation into CRM", ex);
        }

        return true;
    }

    /**
     * Returns one ServiceOrg per sub-service of the org. Returns null, never an empty list, when
     * the zsoid is -1, the org is not found, or it has no sub-services.
     */
    @Override
    public List<ServiceOrg> getAllServiceOrgsForSoid(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1) {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, zsoid, -1, null);
        AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);

        if (serviceOrgs == null) {
            return null;
        }
        if (serviceOrgs.getServiceOrgSubServiceCount() > 0) {
            List<ServiceOrg> serviceOrgList = new ArrayList<ServiceOrg>(serviceOrgs.getServiceOrgSubServiceCount());
            for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serviceOrg : serviceOrgs.getServiceOrgSubServiceList()) {
                serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrgs, serviceOrg));
            }

            return serviceOrgList;

        }

        return null;
    }

    /**
     * Returns null when the zsoid is -1 or no KYC record exists. A missing org throws SORG108
     * instead.
     */
    public ServiceOrgKYC getServiceOrgKYC(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1) {
            return null;
        }
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // fetch the service org kyc.
        // check the service org existense
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgURI(sorgType, zsoid));
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgKYCURI(sorgType, zsoid));

        if (sorgkyc == null) {
            return null;
        }

        return ProtoToZliteUtil.toServiceOrgKYC(sorgkyc);
    }

    /**
     * Only an admin member of the org may read its KYC contact. Missing org gives SORG108, a
     * non-member gives SORG103, a non-admin gives SORG129, and no KYC record for the pair gives
     * SORG128. Returns null when zsoid or zuid is -1 or no contact exists.
     */
    public ServiceOrgKYCContact getServiceOrgKYCContact(int orgType, long zsoid, long zuid) throws IAMException {
        if (zsoid == -1 || zuid == -1) {
            return null;
        }

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgURI(orgOrgType, zsoid));

        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgOrgType, zsoid, zuid);

        if (member == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG103);
        }

        if (member.getUserRole() != AppServiceMember.UserRole.ADMIN.getRoleInt()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG129);
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgKYCURI(orgOrgType, zsoid, zuid));

        if (sorgkyc == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG128);
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact sKycCon = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgKYCContactURI(orgOrgType, zsoid, zuid));
        if (sKycCon == null) {
            return null;
        }

        return ProtoToZliteUtil.toServiceOrgKYCContact1(sKycCon);
    }

    /**
     * Fetches the org with its addresses and the KYC with its contacts, one call each.
     */
    public KYCDetails getServiceOrgKYCDetails(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1) {
            return null;
        }

        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // fetch the service org kyc.
        // check the service org existense
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgURI(sorgType, zsoid)
                        .addSubResource(AccountsInternal.RESOURCE.SERVICEORGADDRESS.table()));
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgKYCURI(sorgType, zsoid)
                        .addSubResource(AccountsInternal.RESOURCE.SERVICEORGKYCCONTACT.table()));

        if (sorgkyc == null) {
            return null;
        }
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress address = null;
        // The first address of KYC type is taken. When none matches, null is passed on for
        // conversion.
        for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress addr : sorg.getServiceOrgAddressList()){
            if(addr.getAddressType() == AccountsConstants.AddressType.KYC.getIntType()){
                address = addr;
                break;
            }
        }

        return ProtoToZliteUtil.toServiceOrgKYCDetails(sorgkyc,ProtoToZliteUtil.toAddress(address));
    }

    /**
     * Returns false for a null or empty list, or when conversion yields no members. The org status
     * is checked before conversion, so an invalid org throws even for valid members.
     */
    @Override
    public boolean _addMembers(int orgType, long zsoid, List<ServiceOrgMember> members) throws IAMException {
        if (members == null || members.isEmpty()) {
            return false;
        }

        // check service org status
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        validateServiceOrgStatus(serviceOrg);
        List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProtoWithoutValidation(
                members);
        if (!newMembersList.isEmpty()) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            RestProtoUtil.POST(AccountsInternal
                    .getServiceOrgMemberURI(orgOrgType, zsoid,
                            orgType)
                    .addAttribute("add_member_to_user", true), newMembersList.toArray(
                            new AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[newMembersList
                                    .size()]));
            return true;
        }

        return false;
    }

    /**
     * Deletes the pending invitation for emailID after the org status check and returns the DELETE
     * result. The GET only serves to log invitations whose resend limit is above 1.
     */
    @Override
    public boolean deleteInvitation(int orgType, long zsoid, String emailID) throws IAMException {
        // check service org is valid
        AppService sorg = AppModelUtil.checkAndGetAppService(orgType, zsoid);
        validateServiceOrgStatus(sorg);
        
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        
        AccountsInternal.ServiceOrgInvitationURI invitationUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid, orgType, emailID);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invitation = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(invitationUri);

        if (invitation != null && invitation.getResendLimit() > 1) {
            // The email is logged in morphed form, not as given.
            LOGGER.log(Level.INFO, "Delete Sorg Invitation (Resend Limit), OrgType {0} ZSOID {1} Email Id {2}", new Object[]{sorgType, zsoid, SigninUtil.getMorphedEmail(emailID)});
        }
        invitationUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid, orgType, emailID);
        return RestProtoUtil.DELETE(invitationUri);
    }

    // Updates an existing invitation with the changed details and re-sends it; returns the invited email.
    private String setInvitationParams(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL,String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String replyTo,boolean createUserToOwnerOrg, JSONObject addon, int orgRole) throws IAMException
    {
        // Both a missing invitation (A102) and, unless the type skips the check, one whose status
        // is 1 (OP118) abort before anything is written.
        Invitation inv = Util.serviceOrgAPI.getInvitation(type, zsoid, emailId);
        if(inv == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.A102);
        }
        if(inv.getStatus() == 1 && !Util.toSkipInvitationStatusCheck(type))
        {
            throw new IAMException(IAMException.IAMErrorCode.OP118);
        }
        String oldargData = inv.getArgsData();
        JSONObject newargJson = null;
        if(IAMUtil.isValid(oldargData))
        {
            newargJson = new JSONObject(oldargData);
        }
        else
        {
            newargJson = new JSONObject();
        }
        // Read before the service arguments are merged, so a language passed by the caller cannot
        // change the baseline it is compared against further down.
        String oldInvLanguage = IAMUtil.isValid(inv.getInvitationLanguage())?inv.getInvitationLanguage(): newargJson.optString("invitation_language");
        // Caller keys overwrite stored keys of the same name. Stored keys absent from the caller's
        // JSON are kept. With nothing stored, the caller's JSON is used as is.
        if(IAMUtil.isValid(argsData))
        {
            JSONObject serviceArgData = new JSONObject(argsData);
            if(newargJson.length() > 0)
            {
                Iterator<String> keys = serviceArgData.keys();
                while( keys.hasNext()) {
                    String key = keys.next();
                    newargJson.put(key, serviceArgData.get(key));
                }
            }
            else
            {
                newargJson =  serviceArgData;
            }
                
        }
        ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder(); 
       
        // For app-account types the role travels as a zarid inside the args data, and no user role
        // is set on the builder. A role name with no zarid fails with AA105.
        if(ServiceOrgUtil.isAppAccountAndExternalSupported(type))
        {
            String appZarId = ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(type, true), roleName);
            
            if(appZarId == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
            newargJson.put("zarid", appZarId);

        }
        else if(orgRole != -1 && orgRole >= UserRole.NORMAL.getRoleInt() && orgRole <= UserRole.ADMIN.getRoleInt())
        {
            invDetails.setUserRole(orgRole);
        }
        else
        {
            // Starts from the stored role, so a null or unrecognised role name keeps it. Note the
            // mapping: "admin" is MODERATOR and "superadmin" is ADMIN. reInviteUsers reverses this
            // mapping and must stay in step.
            int roleValue = inv.getOrgRole();
            if(roleName != null)
            {
                if("admin".equalsIgnoreCase(roleName))
                {
                    roleValue = UserRole.MODERATOR.getRoleInt();
                }
                else if("superadmin".equalsIgnoreCase(roleName))
                {
                    roleValue = UserRole.ADMIN.getRoleInt();
                }
                else if("user".equalsIgnoreCase(roleName))
                {
                    roleValue = UserRole.NORMAL.getRoleInt();
                }
            }
            invDetails.setUserRole(roleValue);
        }
        
        // Status goes back to 0 on every re-invite.
        invDetails.setStatus(0);
        // A missing (-1) or unknown provider value falls back to ZOHO rather than failing.
        if(idp != -1 && IdentityProvider.valueOfInt(idp) != null)
        {
            invDetails.setIdp(idp);
        }
        else
        {
            invDetails.setIdp(IdentityProvider.ZOHO.dbValue());
        }
        // Names and URLs are only put on the builder when they differ from the stored invitation.
        // URLs are compared ignoring case.
        if(isChangeinValue(firstName, inv.getFirstName()))
        {
            invDetails.setFirstName(firstName);
        }
        if(isChangeinValue(lastName, inv.getLastName()))
        {
            invDetails.setLastName(lastName);
        }
        if(Util.isValid(acceptURL) && !inv.getAcceptUrl().equalsIgnoreCase(acceptURL))
        {
            invDetails.setAcceptUrl(acceptURL);
        }
        if(Util.isValid(rejectURL) && !inv.getRejectUrl().equalsIgnoreCase(rejectURL))
        {
            invDetails.setRejectUrl(rejectURL);
        }
        // The expiry is only recomputed from the stored expiry days when a mail goes out.
        if(sendMail)
        {
            long expiryDayinMilliseconds = ServiceOrgUtil.getExpiryDayinMilliseconds(inv.getExpiryDays());
            invDetails.setExpiryTime(expiryDayinMilliseconds);
        }
        
        if(addon != null)
        {
            // REPLY_TO is only written when the caller already validated the address via
            // checkReplyto.
            if(addon.has("isValidReplyTo") && addon.getBoolean("isValidReplyTo"))
            {
                newargJson.put("REPLY_TO", replyTo);
            }

            // The language is written only when it differs from the one in effect before, whether
            // that came from the invitation or from its stored args data.
            if(addon.has("invitation_language") && isChangeinValue(addon.getString("invitation_language"), oldInvLanguage))
            {
                newargJson.put("invitation_language", addon.getString("invitation_language"));
            }

            if(addon.has("TEMPLATE_ID"))
            {
                long templateId =  addon.getLong("TEMPLATE_ID");
                // Non-positive template ids are ignored, so the stored one, if any, stays in the
                // args data.
                if(templateId > 0)
                    newargJson.put("TEMPLATE_ID", templateId);
            }

        }
        
        // An empty JSON is not sent as args data.
        if (newargJson.length() > 0)
        {
           invDetails.setArgsData(newargJson.toString());
        }

        int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
        ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType,zsoid,type,emailId);
        if (useLogo&& addon != null && addon.has("isLogoExist"))
        {
            invUri.addAttribute("use.appservice.logo",addon.getBoolean("isLogoExist"));
        }
        
        JSONObject job = AppModelUtil.validateCustomParams(type, String.valueOf(zsoid), customParam);
        if (job != null && job.length() > 0)
        {
            invUri.addAttribute("CUSTOM_PARAM", job);
        }
        
        String zoid = null;
        if(addon != null && addon.has("ownerZOID"))
            zoid = addon.getString("ownerZOID");
        
        // This runs after the args data was set on the builder, so the add-to-org flags are
        // layered on the merged JSON. A null owner zoid skips it even when createUserToOwnerOrg is
        // true.
        if(createUserToOwnerOrg && IAMUtil.isValid(zoid))
        {
            JSONObject argsDataObj = null;
            if(IAMUtil.isValid(invDetails.getArgsData()))
                argsDataObj = new JSONObject(invDetails.getArgsData());
            else
                argsDataObj = new JSONObject();
            
            argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
            argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), zoid);
            invDetails.setArgsData(argsDataObj.toString());
        }
        
        // Returns the resource instance of the updated invitation, which the callers treat as the
        // invited email. An empty value counts as failure.
        URI invu = RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail ? "true" : "false"), invDetails.build());
        String email = invu.getResourceInstance();
        return email;
    }

    /**
     * Defaults: mail is sent and no logo is used.
     */
    public boolean reInviteUser(int type, long zsoid, String emailId,String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL,int idp) throws IAMException 
    {
       return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, idp, true, false);
        
    }

    public boolean reInviteUser(int type, long zsoid, String emailId,String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL,int idp, boolean sendMail) throws IAMException
    {
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, idp, sendMail, false);
    }

    public boolean reInviteUser(int type, long zsoid, String emailId,String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL,int idp, boolean sendMail, boolean useLogo) throws IAMException
    {
        // Defaults: no extra args data, custom params, reply-to or owner-org addition.
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, null, null, idp, sendMail, useLogo, null, false);
    }

    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo) throws IAMException
    {
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useLogo, loggedInRequestReplyTo, false);
        
    }

    @Override
    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo,boolean createUserToOwnerOrg) throws IAMException
    {
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useLogo, loggedInRequestReplyTo, createUserToOwnerOrg, null);
    }
    
    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo,boolean createUserToOwnerOrg, String invitation_language) throws IAMException
    {
        // -1 means no explicit org role, so the role name decides.
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useLogo, loggedInRequestReplyTo, createUserToOwnerOrg, invitation_language, -1);
    }

    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo,boolean createUserToOwnerOrg, String invitation_language, int orgRole) throws IAMException
    {
        // -1 means no template id.
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useLogo, loggedInRequestReplyTo, createUserToOwnerOrg, invitation_language, orgRole, -1L);
    }
    
    @Override
    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo,boolean createUserToOwnerOrg, String invitation_language, int orgRole, long templateId) throws IAMException
    {
        // The caller's permission is checked first, before org conversion support or org status.
        validateCurrentUserForInvite(type, zsoid);
        if(sendMail)
        {
            LOGGER.log(Level.INFO, "Reinvitation Mail send as true");
        }
        
        if(createUserToOwnerOrg)
        {
            if(!Util.isOrgConversionSupportedService(type))
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG161);
            }
        }
       
        AppService sorg = AppModelUtil.checkAndGetAppService(type, zsoid);
        validateServiceOrgStatus(sorg);
        
        String zoid = null;
        // May be null if the owner cannot be used; the add-to-org step is then skipped.
        if(createUserToOwnerOrg)
            zoid = getSorgOwnerZOID(type, String.valueOf(zsoid), String.valueOf(sorg.getOwner()));
        
        // Logo existence is only looked up when the logo is requested.
        boolean isLogoExist = useLogo?Util.serviceOrgAPI.isServiceOrgLogoExist(type, sorg.getZID()):false;

        boolean isValidReplyTo = false;
        
        if (IAMUtil.isValid(loggedInRequestReplyTo))
            isValidReplyTo = checkReplyto(type, sorg.getZid(), loggedInRequestReplyTo);

        JSONObject addonDetails = new JSONObject();

        addonDetails.put("isLogoExist", isLogoExist);
        addonDetails.put("isValidReplyTo", isValidReplyTo);
        // A null zoid is not stored by JSONObject.put, so has("ownerZOID") is then false.
        addonDetails.put("ownerZOID",zoid);
        
        if(IAMUtil.isValid(invitation_language))
            addonDetails.put("invitation_language", invitation_language);

        if(templateId > 0)
            addonDetails.put("TEMPLATE_ID", templateId);

        String email = setInvitationParams(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useLogo, loggedInRequestReplyTo, createUserToOwnerOrg, addonDetails, orgRole);
        if(IAMUtil.isValid(email))
        {
            return true;
        }
        return false;
    }

    public Map<String, List<String>> reInviteUsers(int type, List<Invitation> invitations, String ipaddress, VOMap<VOMap<Object>> customParams, boolean useLogo, boolean sendMail, String loggedInRequestReplyTo,boolean createUserToOwnerOrg) throws IAMException
    {
        // A null or empty list returns null instead of an empty map.
        if(!IAMUtil.isValidCollection(invitations))
        {
            return null;
        }
        // At most 1000 invitations per call; larger batches fail as a whole with U122.
        if(invitations.size() > 1000)
        {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        
        if(createUserToOwnerOrg)
        {
            if(!Util.isOrgConversionSupportedService(type))
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG161);
            }
        }
        
        // The permission check and org lookup use only the first invitation, so all invitations
        // are expected to belong to the same service org.
        validateCurrentUserForInvite(type, invitations.get(0).getZSOID());
        if(sendMail)
        {
            LOGGER.log(Level.FINE, "Reinvitation Mail send as true");
        }
        AppService sorg = AppModelUtil.checkAndGetAppService(type, invitations.get(0).getZID());
        // A missing or disabled org rejects the whole batch with SORG111, unlike the
        // per-invitation errors below.
        if(sorg == null || !sorg.isEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

        Map<String, List<String>> result = new HashMap<String, List<String>>();
       
        String zoid = null;
            
        // Resolved once for the whole batch; every invitation reuses the same addonDetails.
        if(createUserToOwnerOrg)
            zoid = getSorgOwnerZOID(type, String.valueOf(invitations.get(0).getZID()), String.valueOf(sorg.getOwner()));
        
        boolean isLogoExist = useLogo?Util.serviceOrgAPI.isServiceOrgLogoExist(type, sorg.getZID()):false;
        
        boolean isValidReplyTo = false;
        
        if (IAMUtil.isValid(loggedInRequestReplyTo))
            isValidReplyTo = checkReplyto(type, sorg.getZid(), loggedInRequestReplyTo);
        
        JSONObject addonDetails = new JSONObject();
        
        addonDetails.put("isLogoExist", isLogoExist);
        addonDetails.put("isValidReplyTo", isValidReplyTo);
        addonDetails.put("ownerZOID",zoid);

        // One failing invitation does not stop the batch. Each email is reported under SUCCESS or
        // under its error key.
        for(Invitation inv : invitations)
        {
            try
            {
                VOMap<Object> customParam = customParams != null ? customParams.get(inv.getEmailId()) : null;

                // The stored role is also passed as orgRole, where it takes precedence over the
                // role name whenever it is in range.
                int sorgRole = inv.getOrgRole();
                String roleName = null;
                if(sorgRole == UserRole.MODERATOR.getRoleInt())
                {
                    roleName = "admin";
                }
                else if (sorgRole == UserRole.ADMIN.getRoleInt())
                {
                    roleName = "superadmin";
                }
                else
                {
                    roleName = "user";
                }

                // The language is per invitation, so one from a previous invitation must not carry over
                if(IAMUtil.isValid(inv.getInvitationLanguage()))
                    addonDetails.put("invitation_language", inv.getInvitationLanguage());
                else
                    addonDetails.remove("invitation_language");

                String email = setInvitationParams(type, inv.getZSOID(), inv.getEmailId(), inv.getFirstName(), inv.getLastName(), roleName,ipaddress, inv.getAcceptUrl(), inv.getRejectUrl(), inv.getArgsData(), customParam, inv.getIDP(), sendMail, useLogo, loggedInRequestReplyTo, createUserToOwnerOrg,addonDetails, sorgRole);
                if(IAMUtil.isValid(email))
                {
                    if(!result.containsKey("SUCCESS"))
                    {
                        result.put("SUCCESS", new ArrayList<String>());
                    }
                    result.get("SUCCESS").add(email);
                }
            }
            catch(Exception e)
            {
                LOGGER.log(Level.INFO, "Exception while re-invite user to sorg {0}, email {1} -- {2}", new Object[]{inv.getZSOID(), inv.getEmailId(), e});
                // Non-IAM exceptions are keyed by their message, which may be null; HashMap
                // accepts a null key.
                String errorKey = e instanceof IAMException ? ((IAMException) e).getErrorCode() : e.getMessage();
                if(!result.containsKey(errorKey))
                {
                    result.put(errorKey, new ArrayList<String>());
                }
                result.get(errorKey).add(inv.getEmailId());
            }
        }
        // Null when no invitation produced a result, for example when every PUT returned an empty
        // email.
        return result.size() > 0 ? result : null;
    }    

    public List<Invitation> _getInvitations(int type, long zsoid, String[] emails) throws IAMException
    {
        AppService sorg = AppModelUtil.checkAndGetAppService(type, zsoid);
        validateServiceOrgStatus(sorg);
        int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
        // One GET filtered with IN over all the given emails. Emails with no invitation are simply
        // absent from the list.
        ServiceOrgInvitation[] invs = (ServiceOrgInvitation[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid, type).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGINVITATION.EMAIL_ID, Comparator.IN, (Object[]) emails)).build());
        if(invs != null)
        {
            ArrayList<Invitation> inv = new ArrayList<Invitation>(invs.length);
            for(ServiceOrgInvitation in : invs)
            {
                inv.add(ProtoToZliteUtil.toInvitation(in));
            }
            return inv;
        }
        // Null, not an empty list, when the GET returns nothing.
        return null;
    }

    public List<InvitationDetails> _getUserInvitedOrgDetails(int appType, String[] zsoidList, String emailIdOrIAMMobileNo) throws IAMException
    {
        // Accepts either an email or an IAM-format mobile number and fails with U128 otherwise.
        if(!IAMUtil.isValidEmailId(emailIdOrIAMMobileNo) && !IAMUtil.isValidIAMMobileFormat(emailIdOrIAMMobileNo))
        {
            throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo :: "+emailIdOrIAMMobileNo);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(appType);
        // -1 means the app type has no converted org type.
        if(orgOrgType == -1)
        {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        
        URI uri = AccountsInternal.getInvitedOrgDetailsURI(orgOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.ORG_ID, Comparator.IN, (Object[]) zsoidList).and(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, emailIdOrIAMMobileNo))).build();
        InvitedOrgDetails[] invitedOrgDetails = (InvitedOrgDetails[]) RestProtoUtil.GETS(uri);
        if(invitedOrgDetails == null)
        {
            // Null, not an empty list, when nothing matches.
            return null;
        }
        List<InvitationDetails> invitationDetails = new ArrayList<InvitationDetails>(invitedOrgDetails.length);
        for(InvitedOrgDetails orgDetails : invitedOrgDetails)
        {
            invitationDetails.add(ProtoToZliteUtil.toInvitationDetails(orgDetails));
        }
        
        return invitationDetails;
    }
    
    /**
     * Returns the owner's zoid only if the owner exists, is an org user and is a member of this
     * service org. Otherwise it logs a warning and returns null, which turns off the add-to-org
     * step.
     */
    private String getSorgOwnerZOID(int sorgType, String zsoid, String ownerZuid) throws IAMException
    {
        User sorgOwnerObj = Util.USERAPI.getUserFromZUID(ownerZuid);
        if(sorgOwnerObj != null)
        {
            if(sorgOwnerObj.isOrgUser())
            {
                boolean isMember = Util.serviceOrgAPI.isMember(sorgType, IAMUtil.getLong(zsoid), IAMUtil.getLong(ownerZuid));
                if(isMember)
                {
                    String zoid = sorgOwnerObj.getZoid();
                    // The org is validated before its zoid is handed back to the invitation.
                    Util.getValidatedOrg(zoid);
                    return zoid;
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
        
        return null;
    }
  /**
   * Gatekeeper for every invite path. The inviter is checked strictly only when the
   * "invite.user.validate" setting is "true" (the default is "false"). Otherwise a missing or
   * unconfirmed inviter is only logged.
   */
  public void validateCurrentUserForInvite(int servicetype, long  serviceOrgId) throws IAMException{
    User currentUser = IAMUtil.getCurrentUser();
    if(currentUser == null){
      if("true".equals(AccountsConfiguration.getConfiguration("invite.user.validate","false"))) {
        throw new IAMException(IAMException.IAMErrorCode.AA126);
      }else {
        LOGGER.log(Level.INFO, "Current user not present during invite. Service:{0}, OT: {1} , ZSOID: {2}", new Object[]{Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Null", servicetype, serviceOrgId});
        // With no current user there is nothing to test for confirmation, so the lenient path
        // stops here instead of falling through to currentUser.isConfirmed().
        return;
      }
    }
    if(!currentUser.isConfirmed()) {
      if ("true".equals(AccountsConfiguration.getConfiguration("invite.user.validate", "false"))) {
        throw new IAMException(IAMException.IAMErrorCode.G141);
      }else{
        // In lenient mode an unconfirmed inviter is logged and the invite still proceeds.
        LOGGER.log(Level.INFO, "Current user is not confirmed for invite. Service:{0}, OT: {1} , ZSOID: {2}", new Object[]{Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Null", servicetype, serviceOrgId});
      }
    }
  }
  
  @Override
  public boolean inviteUser(
      int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams,
      boolean sendMail)
      throws IAMException {
    // The overloads below each fill the next argument with its default (false or null) and end in
    // the twelve-argument version, so a new option needs a default added along the chain.
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, false, false);
  }
  
  public boolean inviteUser(
      int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams,
      boolean sendMail, boolean useCallback)
      throws IAMException {
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, false);
  }
  
  public boolean inviteUser(int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException{
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, false);
  }
  
  public boolean inviteUser(int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException{
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, null, false);
  }
  
  public boolean inviteUser(int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail) throws IAMException{
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, false);
  }
  
  public boolean inviteUser(
      int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams,
      boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg)
      throws IAMException {

    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, addUserToOrg, null);
  }

  @Override
  public boolean inviteUser(
    int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams,
    boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg, String orgName)
    throws IAMException {
    
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, addUserToOrg, orgName,false);
  }
  
  /**
   * Full single-invite path. Checks run in order: model, ZID, inviter, org-conversion support, app
   * service, parent. Each failure throws before any argsData is merged or any request is sent.
   */
  public boolean inviteUser(int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg, String orgName, boolean preCallback)
      throws IAMException {
    
    if (invmodel == null) {
      throw new IAMException(IAMException.IAMErrorCode.INV001);
    }
    if (!IAMUtil.isValidZid(invmodel.getZID())) {
      throw new IAMException(IAMException.IAMErrorCode.SORG108);
    }
    validateCurrentUserForInvite(servicetype,invmodel.getZSOID());
    if(sendMail){
      LOGGER.log(Level.INFO, "Invitation Mail send as true");
    }
    if (addUserToOrg && !Util.isOrgConversionSupportedService(servicetype)) {
      throw new IAMException(IAMException.IAMErrorCode.SORG161);
    }
    AppService sorg = AppModelUtil.checkAndGetAppService(servicetype, invmodel.getZID());
    
    if (sorg == null || !sorg.isEnabled()) {
      throw new IAMException(IAMException.IAMErrorCode.SORG111);
    }
    // A getParentZaaid() value other than -1 blocks sending mail, unless the service is set to
    // ignore the parent for invites.
    if (sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(servicetype)) {
      throw new IAMException(IAMException.IAMErrorCode.SORG130);
    }
    
    String emailID = invmodel.getEmailId();
    User invuser = Util.USERAPI.getUser(emailID);
    
    // Signup, email format and domain rules apply only to invitees with no existing account. A
    // known user skips them.
    if (invuser == null) {
      
      if (!DataHandler.getInstance().isSignupAllowed()) {
        throw new IAMException(IAMException.IAMErrorCode.SIGNUP101, "Account creation was disabled");
      }
      
      if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID)) {
        if (!IAMUtil.isValidIAMMobileFormat(emailID)) {
          throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo " + emailID);
        }
      } else {
        // Only this local copy is lowercased for the checks. The invitation still carries the
        // address as given, and that original form is what is sent.
        emailID = emailID.toLowerCase();
        if (IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID)) {
          throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
        }
        if (emailID.contains("+") && emailID.split("@").length == 2 && !EmailValidator.isPlusCharacterAllowed(emailID.split("@")[1])) {
          throw new IAMException(IAMException.IAMErrorCode.U131);
        }
      }
    }
    int sorgType = ServiceOrgUtil.getconvertedOrgType(servicetype);
    AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, invmodel.getZID(), servicetype);
    
    // A non-zero member addition mode needs an existing user who is already a member of this
    // service org with user status 3. A missing user gives U107, and a missing or other-status
    // member gives SORG103.
    if (invmodel.getMemberAdditionMode() != 0) {
      if (invuser == null) {
        throw new IAMException(IAMException.IAMErrorCode.U107);
      }
      ServiceOrgMember member = Util.serviceOrgAPI.getMember(servicetype, invmodel.getZID(), invuser.getZUID());
      if (member == null || (member.getUserStatus() != 3)) {
        throw new IAMException(IAMException.IAMErrorCode.SORG103);
      }
    }
    boolean isValidReplyTo = false;
    // A reply-to equal to the invitee's own address (ignoring case) is dropped without checking.
    if (IAMUtil.isValid(replyToEmail) && !replyToEmail.equalsIgnoreCase(invmodel.getEmailId())) {
      isValidReplyTo = checkReplyto(servicetype, sorg.getZid(), replyToEmail);
    }
    // Caller-supplied argsData is kept and extended. Malformed JSON here makes the org.json
    // constructor throw an unchecked JSONException.
    JSONObject argsDataObj = null;
    String argsData = invmodel.getArgsData();
    if (IAMUtil.isValid(argsData)) {
      argsDataObj = new JSONObject(argsData);
    } else {
      argsDataObj = new JSONObject();
    }
    // Boolean flags are written only when true. A false argument never clears a value already
    // present in the caller's argsData.
    if (skipAddingToServiceOrg) {
      argsDataObj.put("skipAddingToServiceOrg", skipAddingToServiceOrg);
    }
    
    if (useCallback) {
      argsDataObj.put("callback", useCallback);
    }
    
    if(preCallback){
      argsDataObj.put("precallback", preCallback);
    }
    
    if (invmodel.getDisplayName() != null) {
      argsDataObj.put("DISPLAY_NAME", invmodel.getDisplayName());
    }
    
    // -1 means no expiry was set, so the key is left out.
    if (invmodel.getExpiryDays() != -1) {
      argsDataObj.put("EXPIRY_DAYS", invmodel.getExpiryDays());
    }
    
    if (isValidReplyTo) {
      argsDataObj.put("REPLY_TO", replyToEmail);
    }
    
    if (IAMUtil.isValid(orgName)) {
      argsDataObj.put("ORG_NAME", orgName);
    }
  
    if (IAMUtil.isValid(invmodel.getInvitationLanguage())) {
      argsDataObj.put("invitation_language", invmodel.getInvitationLanguage());
    }
  
    if (invmodel.getMemberAdditionMode() != 0) {
      argsDataObj.put("member_addition_mode", invmodel.getMemberAdditionMode());
    }
    
    // Adding to the org applies only to normal invites (mode 0). If the owner's ZOID cannot be
    // resolved, the flags are skipped without an error.
    if(invmodel.getMemberAdditionMode() == 0 && addUserToOrg) {
      String zoid = getSorgOwnerZOID(servicetype, String.valueOf(invmodel.getZID()), String.valueOf(sorg.getOwner()));
      if(IAMUtil.isValid(zoid)) {
        argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
        argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), zoid);
      }
    }
    // For these services the role name must map to a zarid. An unknown role fails with AA105
    // before anything is posted.
    if (ServiceOrgUtil.isAppAccountAndExternalSupported(servicetype)) {
      String roleName = invmodel.getRoleName();
      String zarid = ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(servicetype, true), roleName);
      if (zarid == null) {
        throw new IAMException(IAMException.IAMErrorCode.AA105);
      }
      argsDataObj.put("zarid", zarid);
    }
    
    if (invmodel.getInvitationTemplateID() > 0) {
      argsDataObj.put("TEMPLATE_ID", invmodel.getInvitationTemplateID());
    }
    
    // The model is rewritten only when there is something to store, so an invitation with no args
    // is not given "{}".
    if (argsDataObj.length() > 0) {
      invmodel.setArgsData(argsDataObj.toString());
    }
    
    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv = toServiceOrgInvitation(invmodel, ipAddress, sendMail);
    // send.mail is always set explicitly, so the false case is sent too.
    invUri.addAttribute("send.mail", sendMail ? "true" : "false");
   
    if (invmodel.getUserType() == 7) {
      invUri.addAttribute("send.default.template", "true");
    }
    if(useServiceOrgLogo){
      invUri.addAttribute("use.appservice.logo", Util.serviceOrgAPI.isServiceOrgLogoExist(servicetype, invmodel.getZID()));
    }
    JSONObject job = null;
    // Custom params are attached only if validation returns a non-empty object.
    if ((job = AppModelUtil.validateCustomParams(servicetype, sorg.getZid(), customParams)) != null && job.length() > 0) {
      invUri.addAttribute("CUSTOM_PARAM", job);
    }
    // Success means the POST returned a non-null response. No other content of the reply is
    // inspected.
    return RestProtoUtil.POST(invUri,inv) != null;
  }
  
  public void inviteUser(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail)
      throws IAMException {
    inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, false, false);
  }
  
  public void inviteUser(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback)
      throws IAMException {
    inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, false);
  }
  
  /**
   * Batch invite. The inviter, app service and parent rules are checked once, against the first
   * invitation's ZSOID and ZID. Each request is then addressed with that invitation's own ZID.
   */
  public void inviteUser(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg)
      throws IAMException {
    
    // An empty list is rejected instead of silently doing nothing.
    if (invmodel == null || invmodel.isEmpty()) {
      throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid invitations");
    }
    
    validateCurrentUserForInvite(servicetype, invmodel.get(0).getZSOID());
    AppService sorg = AppModelUtil.checkAndGetAppService(servicetype, invmodel.get(0).getZID());
    if (sorg == null || !sorg.isEnabled()) {
      throw new IAMException(IAMException.IAMErrorCode.SORG111);
    }
    if (sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(servicetype)) {
      throw new IAMException(IAMException.IAMErrorCode.SORG130);
    }
    
    int sorgType = ServiceOrgUtil.getconvertedOrgType(servicetype);
    // Read once for the whole batch, so a change during the loop is not seen.
    boolean isSignupAllowed = DataHandler.getInstance().isSignupAllowed();
    // Invitations are posted one at a time. An exception on one of them stops the loop, and those
    // already posted stay posted. POST results are not checked.
    for (Invitation invitation : invmodel) {
      String emailID = invitation.getEmailId();
      User invuser = Util.USERAPI.getUser(emailID);
      if (invuser == null) {
        if (!isSignupAllowed) {
          throw new IAMException(IAMException.IAMErrorCode.SIGNUP101, "Account creation was disabled");
        }
        if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID)) {
          if (!IAMUtil.isValidIAMMobileFormat(emailID)) {
            throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo " + emailID);
          }
        } else {
          emailID = emailID.toLowerCase();
          if (IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID)) {
            throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
          }
          if (emailID.contains("+") && emailID.split("@").length == 2 && !EmailValidator.isPlusCharacterAllowed(emailID.split("@")[1])) {
            throw new IAMException(IAMException.IAMErrorCode.U131);
          }
        }
      }
      AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, invitation.getZID(), servicetype);
      invUri.addAttribute("send.mail", sendMail ? "true" : "false");
      // Custom params are looked up by the invitation's email exactly as given, not by the
      // lowercased form.
      VOMap<Object> cp = customParams != null ? customParams.get(invitation.getEmailId()) : null;
      JSONObject argsDataObj = null;
      String argsData = invitation.getArgsData();
      if (IAMUtil.isValid(argsData)) {
        argsDataObj = new JSONObject(argsData);
      } else {
        argsDataObj = new JSONObject();
      }
      
      if (skipAddingToServiceOrg) {
        argsDataObj.put("skipAddingToServiceOrg", skipAddingToServiceOrg);
      }
      
      if (useCallback) {
        argsDataObj.put("callback", useCallback);
      }
  
      // This path adds only the skip, callback, language, zarid and template keys. Reply-to,
      // display name, expiry, org name, member addition mode and logo options are not applied.
      if (IAMUtil.isValid(invitation.getInvitationLanguage())) {
        argsDataObj.put("invitation_language", invitation.getInvitationLanguage());
      }
      
      if (ServiceOrgUtil.isAppAccountAndExternalSupported(servicetype)) {
        String roleName = invitation.getRoleName();
        String zarid = ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(servicetype, true), roleName);
        if (zarid == null) {
          throw new IAMException(IAMException.IAMErrorCode.AA105);
        }
        argsDataObj.put("zarid", zarid);
      }
      
      if (invitation.getInvitationTemplateID() > 0) {
        argsDataObj.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
      }
      
      if (argsDataObj.length() > 0) {
        invitation.setArgsData(argsDataObj.toString());
      }
      
      JSONObject job = null;
      if ((job = AppModelUtil.validateCustomParams(servicetype, sorg.getZid(), cp)) != null && job.length() > 0) {
        invUri.addAttribute("CUSTOM_PARAM", job);
      }
      AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv = toServiceOrgInvitation(invitation, ipAddress, sendMail);
      RestProtoUtil.POST(invUri, inv);
    }
  }
  
  /**
   * Defaults useCallback and skipAddingToServiceOrg to false. Like the overloads after it, this
   * passes through to the next longer signature.
   */
  @Override
  public Map<String, List<String>> inviteUsers(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail)
      throws IAMException {
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, false, false);
  }
  
  public Map<String, List<String>> inviteUsers(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback)
      throws IAMException {
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback,
        false);
  }
  
  public Map<String, List<String>> inviteUsers(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback,
      boolean skipAddingToServiceOrg)
      throws IAMException {
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, false);
  }
  
  public Map<String, List<String>> inviteUsers(
      int servicetype, List<Invitation> invmodel, String ipAddress, VOMap<VOMap<Object>> customParams,
      boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo)
      throws IAMException {
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, null, false);
  }
  
  public Map<String, List<String>> inviteUsers(
      int servicetype, List<Invitation> invmodel, String ipAddress, VOMap<VOMap<Object>> customParams,
      boolean sendMail, boolean useCallback,
      boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail)
      throws IAMException {
    
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, false);
  }

  public Map<String, List<String>> inviteUsers(
    int servicetype, List<Invitation> invmodel, String ipAddress, VOMap<VOMap<Object>> customParams,
    boolean sendMail, boolean useCallback,
    boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg)
    throws IAMException {
    
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, addUserToOrg,false);
  }
	 
	
	/**
	 * Every per-invitation failure goes into the returned map under its error code and does not
	 * throw. Successful emails go under "SUCCESS". Only batch-wide checks throw. The first
	 * invitation's ZID and ZSOID stand for the whole batch, so all invitations must target the
	 * same service org.
	 */
	public Map<String, List<String>> inviteUsers(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail,boolean useCallback, boolean skipAddingToServiceOrg,boolean useServiceOrgLogo,String replyToEmail, boolean addUserToOrg, boolean preCallback) throws IAMException 
	{
		if(!IAMUtil.isValidCollection(invitations))
		{
        	LOGGER.log(Level.WARNING, "Invalid invitation param passed", invitations);
        	 
            throw new IAMException(IAMException.IAMErrorCode.Z101,"Invalid invitations");
		}
		
		// More than 100 invitations is only logged, unless "invites.limit.validate" is "true" for
		// the service. If the service name lookup fails, the config is still read with a null
		// name.
		if(invitations.size() > 100)
		{
			String serviceName = null;
			
			try
			{
				serviceName = ProtoUtil.getServiceNameByType(type);
			}
			catch (IAMException e) 
			{
				LOGGER.log(Level.WARNING, "Exception while getting service name while invite users : Ex :: ",e);
			}
			
			if("true".equals(AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("invites.limit.validate","false")))
			{
				throw new IAMException(IAMErrorCode.U122);
			}
			
			LOGGER.log(Level.INFO,"Maximum invitation size reached : ORG_TYPE : {0}, ZSOID : {1}, INVITATIONS_SIZE : {2}",new Object[]{type,invitations.get(0).getZID(),invitations.size()});
		}
		
		validateCurrentUserForInvite(type, invitations.get(0).getZSOID());
		
		if(addUserToOrg && !Util.isOrgConversionSupportedService(type))
		{
			throw new IAMException(IAMErrorCode.SORG161);
		}
		
		if(sendMail)
		{
			LOGGER.log(Level.FINE, "Invitation Mail send as true");
		}
		
		AppService sorg = AppModelUtil.checkAndGetAppService(type, invitations.get(0).getZID());
		
		if(sorg == null || !sorg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		
		// A child org (parent zaaid other than -1) may not send invitation mails unless the
		// service is set to ignore the parent.
		if(sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(type))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG130);
		}

		int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
		Map<String,List<String>> result = new HashMap<String,List<String>>();
		
		String zoid = null;
		
		if(addUserToOrg)
		{
			zoid = getSorgOwnerZOID(type,String.valueOf(invitations.get(0).getZID()),String.valueOf(sorg.getOwner()));
		}
		
		// The logo existence lookup runs only when the caller asks for the service org logo.
		boolean isLogoExist = useServiceOrgLogo ? Util.serviceOrgAPI.isServiceOrgLogoExist(type,sorg.getZID()) : false;
		
		boolean isValidReplyTo = checkReplyto(type, sorg.getZid(), replyToEmail);
		
		// Whether signup is allowed is read once for the whole batch.
		boolean isSignupAllowed = DataHandler.getInstance().isSignupAllowed();
		
		for(Invitation invitation : invitations)
		{
			String emailID = invitation.getEmailId();
			User user = Util.USERAPI.getUser(emailID);
			
			// Checks for an unregistered invitee. A later check overwrites SIGNUP101, so each
			// email lands in exactly one error bucket. A valid address is still invited when
			// signup is allowed.
			if(user == null)
			{
				String errorCode = null;

				if(!isSignupAllowed)
				{
					errorCode = IAMErrorCode.SIGNUP101.getErrorCode();
				}

				if(com.zoho.accounts.internal.util.Util.isValidEmailId(emailID))
				{
					// From here on, the lowercased form is what the result map records and what
					// the custom params are looked up by.
					emailID = emailID.toLowerCase();
					
					if(IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID))
					{
						errorCode = IAMErrorCode.U112.getErrorCode();
					}
					else if(emailID.contains("+") && emailID.split("@").length == 2 && !EmailValidator.isPlusCharacterAllowed(emailID.split("@")[1]))
					{
						errorCode = IAMErrorCode.U131.getErrorCode();
					}
				}
				else if(!IAMUtil.isValidIAMMobileFormat(emailID))
				{
					errorCode = IAMErrorCode.U128.getErrorCode();
				}

				if(errorCode != null)
				{
					if(!result.containsKey(errorCode))
					{
						result.put(errorCode, new ArrayList<String>());
					}

					result.get(errorCode).add(emailID);

					continue;
				}
			}
			
			AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, invitation.getZID(),type);
			
			// Adding in a member-addition mode needs an existing account whose org membership has
			// user status 3. Otherwise the email gets U107 or SORG103.
			if(invitation.getMemberAdditionMode() != 0) 
			{
				String errorCode = null;

				if(user == null)
				{
					errorCode = IAMErrorCode.U107.getErrorCode();
				}
				else
				{
					ServiceOrgMember member = Util.serviceOrgAPI.getMember(type, invitation.getZID(), user.getZUID());

					if(member == null || member.getUserStatus() != 3)
					{
						errorCode = IAMErrorCode.SORG103.getErrorCode();
					}
				}

				if(errorCode != null)
				{
					if(!result.containsKey(errorCode))
					{
						result.put(errorCode, new ArrayList<String>());
					}

					result.get(errorCode).add(emailID);

					continue;
				}
			}

			invUri.addAttribute("send.mail", sendMail ? "true" : "false");
			
			if(isLogoExist)
			{
				invUri.addAttribute("use.appservice.logo", true);
			}

			VOMap<Object> customParam = customParams != null ? customParams.get(emailID) : null;

			JSONObject argsDataObj = null;

			String argsData = invitation.getArgsData();
			
			if(IAMUtil.isValid(argsData))
			{
				argsDataObj = new JSONObject(argsData);
			}
			else
			{
				argsDataObj = new JSONObject();
			}
			
			if(skipAddingToServiceOrg)
			{
				argsDataObj.put("skipAddingToServiceOrg", skipAddingToServiceOrg);
			}

			if(useCallback)
			{
				argsDataObj.put("callback", useCallback);
			}
			
			if(preCallback)
			{
				argsDataObj.put("precallback", preCallback);
			}
			
			if(invitation.getDisplayName() != null)
			{
				argsDataObj.put("DISPLAY_NAME", invitation.getDisplayName());
			}

			if(invitation.getExpiryDays() != -1)
			{
				argsDataObj.put("EXPIRY_DAYS", invitation.getExpiryDays());
			}
			
			// An invitee who is the reply-to address gets no REPLY_TO of their own.
			if(isValidReplyTo && !replyToEmail.equalsIgnoreCase(emailID))
			{
				argsDataObj.put("REPLY_TO", replyToEmail);
			}
			
			if(IAMUtil.isValid(invitation.getInvitationLanguage()))
			{
				argsDataObj.put("invitation_language", invitation.getInvitationLanguage());
			}
			if(invitation.getMemberAdditionMode() != 0)
			{
				argsDataObj.put("member_addition_mode", invitation.getMemberAdditionMode());
			}
			// Adding to the owner's org applies only in the default addition mode, and only when
			// the owner's ZOID was resolved.
			if(invitation.getMemberAdditionMode() ==0 && addUserToOrg && IAMUtil.isValid(zoid))
			{
				argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
				argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), zoid);
			}

			
			// The role name is resolved to a zarid for services with app accounts. A null zarid
			// records the email under AA105.
			if(ServiceOrgUtil.isAppAccountAndExternalSupported(type))
			{
				String roleName = invitation.getRoleName();
				String zarid = ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(type,true), roleName);
				
				if(zarid == null)
				{
					if(!result.containsKey(IAMErrorCode.AA105.getErrorCode()))
					{
						result.put(IAMErrorCode.AA105.getErrorCode(), new ArrayList<String>());						
					}

					result.get(IAMErrorCode.AA105.getErrorCode()).add(emailID);
				}
				
				argsDataObj.put("zarid", zarid);
			}
			
			if(invitation.getInvitationTemplateID() > 0)
			{
				argsDataObj.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
			}
			
			// Stored args data is replaced only when there is something to write, so an invitation
			// with no extras keeps its original value.
			if(argsDataObj.length() > 0)
			{
				invitation.setArgsData(argsDataObj.toString());
			}
			
			JSONObject job = null;
			
			try
			{
				// Invalid custom params skip the POST for this email only.
				job = AppModelUtil.validateCustomParams(type, sorg.getZid(), customParam);
			}
			catch(Exception e)
			{
				// A HashMap accepts a null key, so an exception with no message is grouped under
				// null.
				String errorKey = e instanceof IAMException ? ((IAMException)e).getErrorCode() : e.getMessage();

				if(!result.containsKey(errorKey))
				{
					result.put(errorKey, new ArrayList<String>());
				}
				
				result.get(errorKey).add(emailID);
				
				continue;
			}
			
			if(job != null && job.length() > 0)
			{
				invUri.addAttribute("CUSTOM_PARAM", job);
			}
			
			try
			{
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv = toServiceOrgInvitation(invitation,ipAddress,sendMail);
				
				RestProtoUtil.POST(invUri, inv);
				
				if(!result.containsKey("SUCCESS"))
				{
					result.put("SUCCESS", new ArrayList<String>());
				}
				
				result.get("SUCCESS").add(emailID);
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.INFO, "Exception while invite user in sorg {0}, email {1} -- {2}",new Object[]{invitation.getZSOID(),emailID,ex});
				
				String errorKey = ex instanceof IAMException ? ((IAMException)ex).getErrorCode() : ex.getMessage();

				if(!result.containsKey(errorKey))
				{
					result.put(errorKey, new ArrayList<String>());
				}
				
				result.get(errorKey).add(emailID);
			}
			
		}
		
		return result;
	}
	
	@Override
	public Invitation getInvitation(int orgType, long zsoid, String emailId) throws IAMException
	{
		
		AppService sorg = AppModelUtil.checkAndGetAppService(orgType, zsoid);
		
		validateServiceOrgStatus(sorg);
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation)RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(sorgType,zsoid,orgType,emailId));

		return ProtoToZliteUtil.toInvitation(inv);
	}
	
	@Override
	public List<Invitation> getInvitations(int orgType, long zsoid) throws IAMException 
	{
		return getInvitations(orgType, String.valueOf(zsoid), -1);
	}
	
	/**
	 * Status -1 lists all invitations and 0 or 1 filters on IS_ACTIVE. Any other value returns
	 * null. An empty result is also returned as null, never as an empty list.
	 */
	public List<Invitation> getInvitations(int orgType, String zsoid,int status) throws IAMException
	{
		AppService sorg = AppModelUtil.checkAndGetAppService(orgType, IAMUtil.getLong(zsoid));
		
		validateServiceOrgStatus(sorg);

		Criteria invCrt = null;
		
		if(status == 1 || status == 0)
		{
			invCrt = new Criteria(AccountsInternal.RESOURCE.SERVICEORGINVITATION.IS_ACTIVE, status);
		}
		else if(status != -1)
		{
			LOGGER.log(Level.INFO,"InValid serviceorg invitation status passed while getinvitations. ORG_TYPE {0} :: ZSOID {1} :: STATUS {2}",new Object[]{orgType,zsoid,status});
			return null;
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		URI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid,orgType);
		
		if(invCrt != null)
		{
			invUri.getQueryString().setCriteria(invCrt);
		}

		ArrayList<Invitation> invList = new ArrayList<Invitation>();

		// The invitation URI is paged, and each call to next fetches one batch until no pages
		// remain.
		while(invUri.hasNext())
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] invs = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[]) RestProtoUtil.next(invUri);

			if(invs != null)
			{
				for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv : invs)
				{
					invList.add(ProtoToZliteUtil.toInvitation(inv));
				}
			}
		}

		return invList.isEmpty() ? null : invList;
		
	}
	

	/**
	 * Returns false when there is no invitation, when its status is not 0, or when the PUT fails.
	 * Returns true without a PUT when the active flag already matches.
	 */
	public boolean updateInvitationStatus(int orgType, String zsoid, String emailId, boolean invitationStatus) throws IAMException{
		AppService sorg = AppModelUtil.checkAndGetAppService(orgType, IAMUtil.getLong(zsoid));
		
		validateServiceOrgStatus(sorg);

		
		Invitation inv = Util.serviceOrgAPI.getInvitation(orgType, IAMUtil.getLong(zsoid), emailId);
		
		if(inv == null || inv.getStatus() != 0)
		{
			return false;
		}
		else if(inv.isActive() == invitationStatus)
		{
			return true;
		}
		
		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid, orgType,emailId);
		// Only the active flag is set, so the PUT carries just that field.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invObj = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setIsActive(invitationStatus ? 1 : 0).build();
		
		try
		{
			RestProtoUtil.PUT(invUri,invObj);
		}
		catch (Exception e) 
		{
			// The email is morphed before logging.
			LOGGER.log(Level.WARNING,"Exception during invitation status update zsoid {0}, email_id {1}, Ex {2}",new Object[]{zsoid,SigninUtil.getMorphedEmail(emailId),e});
			return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts either an email address or an IAM-format mobile number; anything else gets U128.
	 */
	public List<InvitationDetails> getUserInvitedOrgDetails( int orgType,String emailId, int inviteStatus )throws IAMException {
		
		if(!(IAMUtil.isValidEmailId(emailId)) && !(IAMUtil.isValidIAMMobileFormat(emailId))){
			throw new IAMException (IAMErrorCode.U128,"Invalid mail-id/iamFormatMobileNo :: "+emailId );
		}
		return _getServiceOrgInvitedDetails(orgType, new String[]{emailId}, inviteStatus);
	}
	
	/**
	 * Looks up invitations sent to any of the current user's confirmed emails. ACL01 is thrown
	 * when there is no current user.
	 */
	public List<InvitationDetails> getCurrentUserInvitedOrgDetails( int orgType,int inviteStatus )throws IAMException {
		User user = IAMUtil.getCurrentActualUser();
		
		if(user == null){
			throw new IAMException ( IAMErrorCode.ACL01);
		}
		
		ArrayList<UserEmail> userEmails = user.getConfirmedEmailIds();
		String emails[] = new String[userEmails.size()];
		int i = 0;
		for(UserEmail userEmail : userEmails){
			emails[i] = userEmail.getEmailId();
			i++;
		}
		return _getServiceOrgInvitedDetails(orgType, emails, inviteStatus);
	}
	
	public List<InvitationDetails> _getServiceOrgInvitedDetails( int orgType,String[] emails, int inviteStatus )throws IAMException {
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// A converted type of -1 marks an org type without invited-org details.
		if(orgOrgType == -1){ 
			throw new IAMException (IAMErrorCode.AA115);
		}
		 
		// The filter uses the caller's org type, while the URI uses the converted type.
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.ORG_TYPE, orgType)
							.and ( new Criteria (AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, Criteria.Comparator.IN, emails) );

		// An invite status of -1 means no status filter.
		if(inviteStatus != -1){
			criteria = criteria.and ( new Criteria (AccountsInternal.RESOURCE.INVITEDORGDETAILS.STATUS, inviteStatus) );
		}
		
    	AccountsInternal.InvitedOrgDetailsURI uri =  AccountsInternal.getInvitedOrgDetailsURI(orgOrgType).getQueryString().setCriteria(criteria).build() ;
    	
    	AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] invitedOrgDetails = ( AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] ) RestProtoUtil.GETS(uri);

		if(invitedOrgDetails == null){
			return null;
		}
		
		List<InvitationDetails> invitationDetails = new ArrayList<InvitationDetails>(invitedOrgDetails.length);
		
		for(AccountsInternalProto.ServiceOrgType.InvitedOrgDetails orgDetails : invitedOrgDetails)
		{
			invitationDetails.add(ProtoToZliteUtil.toInvitationDetails(orgDetails));
		}
		
		return invitationDetails;
	}
	
	/**
	 * Each map value is a comma-separated list of ZSOIDs for that email, for example "11,12"
	 * matches orgs 11 and 12. One GETS request is made per email. Returns null when nothing
	 * matches.
	 */
	public List<InvitationDetails> _getServiceOrgInvitedDetails( int orgType,HashMap<String,String> emailZsoids, int inviteStatus )throws IAMException {
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(orgOrgType == -1){ 
			throw new IAMException (IAMErrorCode.AA115);
		}
		
		if( emailZsoids == null || emailZsoids.size() < 0){
			return null;
		}
		List<InvitationDetails> invitationDetails = new ArrayList<InvitationDetails>();
		Criteria criteria= null;
		for(String emailId:emailZsoids.keySet()){
			String zsoidsStr = emailZsoids.get(emailId);
			String zsoids[] = zsoidsStr.split(",") ;
			
			criteria = new Criteria (AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, emailId)
					.and ( new Criteria (AccountsInternal.RESOURCE.INVITEDORGDETAILS.ORG_ID, Criteria.Comparator.IN, zsoids) );
			
			if(inviteStatus != -1){
				criteria = criteria.and ( new Criteria (AccountsInternal.RESOURCE.INVITEDORGDETAILS.STATUS, inviteStatus) );
			}
			
	    	AccountsInternal.InvitedOrgDetailsURI uri =  AccountsInternal.getInvitedOrgDetailsURI(orgOrgType).getQueryString().setCriteria(criteria).build() ;
	    	
	    	AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] invitedOrgDetails = ( AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] ) RestProtoUtil.GETS(uri);
	    	
			if(invitedOrgDetails != null){
				for(AccountsInternalProto.ServiceOrgType.InvitedOrgDetails orgDetails : invitedOrgDetails)
				{
					invitationDetails.add(ProtoToZliteUtil.toInvitationDetails(orgDetails));
				}
			}
		}
		
		return invitationDetails.isEmpty() ? null : invitationDetails;
	}
	
	/**
	 * A blank new value never counts as a change. A non-blank one counts when the old value is
	 * null or differs ignoring case.
	 */
	private boolean isChangeinValue(String newValue,String oldValue)
	{
		if(!IAMUtil.isValid(newValue))
		{
			return false;
		}
		if(oldValue == null)
		{
			return true;
		}
		return !oldValue.equalsIgnoreCase(newValue);
	}

	
	/**
	 * Builds the proto invitation with status 0; optional text fields are copied only when
	 * non-null.
	 */
	private AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation toServiceOrgInvitation(Invitation invitation, String ipAddress, boolean sendMail) throws IAMException
	{
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder inv = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder()
		.setEmailId(invitation.getEmailId())
		.setUserType(invitation.getUserType())
		.setStatus(0);


		int userRole = invitation.getOrgRole();
		// Only roles from NORMAL to ADMIN are copied; -1 means no role was given and leaves the
		// role unset.
		if((userRole >= AppServiceMember.UserRole.NORMAL.getRoleInt() && userRole <= AppServiceMember.UserRole.ADMIN.getRoleInt()))
		{
			inv.setUserRole(userRole);
		}
		else if (userRole != -1 ) {
			// An out-of-range role throws U156 only when this flag is "true"; otherwise it is
			// logged and the invitation goes out with no role.
			if("true".equals(AccountsConfiguration.getConfiguration("throw.invalid.role.error", "false"))) {
				throw new IAMException(IAMException.IAMErrorCode.U156);
			}
			LOGGER.log(Level.WARNING, "invalid role passed while invite user to ServiceOrg. ZSOID : {0} EMAIL_ID : {1} ORG_ROLE : {2}", new Object[]{invitation.getZSOID(), SigninUtil.getMorphedEmail(invitation.getEmailId()), userRole});
		}

		// An IDP of -1 or one not known to IdentityProvider falls back to ZOHO, so the built
		// invitation always has an IDP.
		if(invitation.getIDP() != -1 && AccountsConstants.IdentityProvider.valueOfInt(invitation.getIDP()) != null) {
			inv.setIdp(invitation.getIDP());
		}
		else {
			inv.setIdp(AccountsConstants.IdentityProvider.ZOHO.dbValue());
		}

		if(invitation.getFirstName() != null)
		{
			inv.setFirstName(invitation.getFirstName());
		}
		if(invitation.getLastName() != null)
		{
			inv.setLastName(invitation.getLastName());
		}

		if(invitation.getAcceptUrl() != null)
		{
			inv.setAcceptUrl(invitation.getAcceptUrl());
		}

		if(invitation.getRejectUrl() != null)
		{
			inv.setRejectUrl(invitation.getRejectUrl());
		}

		if(invitation.getArgsData() != null)
		{
			inv.setArgsData(invitation.getArgsData());
		}
		
		// Expiry is set only when a mail is sent, so invitations created without mail carry no
		// expiry time.
		if(sendMail)
		{
			int expiryDays = AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue();
			// The caller's expiry is used only when it is set and not above CONFIRMATION_PERIOD;
			// with a period of 7, a request of 10 becomes 7 and a request of 3 stays 3.
			if((invitation.getExpiryDays() != -1 ) && ( invitation.getExpiryDays() <= AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue() ))
			{
				expiryDays = invitation.getExpiryDays();
			}
			long expiryDayinMilliseconds = ServiceOrgUtil.getExpiryDayinMilliseconds(expiryDays);
			inv.setExpiryTime(expiryDayinMilliseconds);
		}
		return inv.build();
	}






	public boolean setUserServicePreference(int orgType, String zuid, String key, String value) throws IAMException{
		// Blank input gives false, not an exception; an unknown org type still throws SORG101.
		if(!IAMUtil.isValid(key)|| !IAMUtil.isValid(value) || !IAMUtil.isValid(zuid)){
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		Util.getValidatedUser(zuid, false, false);
		

		AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference.Builder usopBuilder = AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference.newBuilder();
		// The body keeps the caller's org type while the URI uses the converted one.
		usopBuilder.setZuid(zuid)
		.setOrgType(orgType);
		usopBuilder.setPreferenceKey(key)
		.setPreferenceValue(value);
		
		// Failures while saving are logged and reported as false, not thrown.
		try {
			AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid).POST(usopBuilder.build());
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception during set Preference for {0} - {1} {2}" ,new Object[] {orgType,zuid ,e});
			return false;
		}
	}



	public boolean deleteUserServicePreference(int orgType, String zuid, String key) throws IAMException {
		if(!IAMUtil.isValid(key)|| !IAMUtil.isValid(zuid)){
			return false;
		}
		Util.getValidatedUser(zuid, false, false);
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		
		Criteria cri = new Criteria(AccountsInternal.RESOURCE.USERSERVICEORGPREFERENCE.PREFERENCE_KEY, key);
		AccountsInternal.UserServiceOrgPreferenceURI usopURI = AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid);
		usopURI = (AccountsInternal.UserServiceOrgPreferenceURI) usopURI.getQueryString().setCriteria(cri).build();
		return RestProtoUtil.DELETE(usopURI);
	}



	public boolean deleteAllUserServicePreference(int orgType, String zuid) throws IAMException {
		if(!IAMUtil.isValid(zuid)){
			return false;
		}
        Util.getValidatedUser(zuid, false, false);
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}

		return RestProtoUtil.DELETE(AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid)); 
	}


	public String getUserServicePreference(int orgType, String zuid, String key) throws IAMException {
	
		// Gives null both for blank input and when no preference matches the key.
		if(!IAMUtil.isValid(key)|| !IAMUtil.isValid(zuid)){
			return null;
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		
		Criteria cri = new Criteria(AccountsInternal.RESOURCE.USERSERVICEORGPREFERENCE.PREFERENCE_KEY, key);
		AccountsInternal.UserServiceOrgPreferenceURI usopURI = AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid);
		usopURI = (AccountsInternal.UserServiceOrgPreferenceURI) usopURI.getQueryString().setCriteria(cri).build();
		AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference usop = RestProtoUtil.GET(usopURI);
		if(usop != null)
		{
			return usop.getPreferenceValue();
		}
		
		return null;
	}



	public boolean associatePartnerOrg(int orgType, String partnerZaid, long zsoid) throws IAMException {
		// The service org is the child and the partner the parent in a P2C relation.
		return associateRelation(orgType, String.valueOf(zsoid), partnerZaid, AccountsConstants.ZIDRelationType.P2C.getType());

	}



	public boolean disassociatePartnerOrg(int orgType, long zsoid) throws IAMException {
		return disassociateRelation(orgType, String.valueOf(zsoid));
	}



	public Map<String, String> getAllServiceOrgForPartner(int orgType, String partnerZaid) throws IAMException {
		return getRelatedZids(orgType, partnerZaid, AccountsConstants.ZIDRelationType.P2C.getType());
	}

	public boolean associateRelation(int orgType, String zsoid, String parentZid, int relType) throws IAMException {
		try {
			
			// The relation is recorded before the partner zid is written to the sub-service info.
			AppModelUtil.associateRelation(orgType, zsoid, orgType, parentZid, relType, "sorg");
			
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.POSTonPUT (AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType),AccountsInternalProto.ServiceOrgType
					.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo
					.newBuilder().setPartnerZid(parentZid).build());
			return true;
			
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception during Associate ServiceOrg for {0} {1} - {2} {3}" ,new Object[] {orgType,parentZid,zsoid ,e});
			// IAMException passes through unchanged; any other failure is wrapped as Z101.
			if(e instanceof IAMException)
			{
				throw (IAMException)e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
	
		}
	}


	public boolean disassociateRelation(int orgType, String zsoid) throws IAMException {
		
		// A null app means there is no relation to remove, and the method returns false.
		AppService app = AppModelUtil.validateDissociateRelation(orgType, zsoid, "sorg");
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if(app != null)
		{
			try {
				// "-1" is written in place of the partner zid.
				RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType),AccountsInternalProto.ServiceOrgType
						.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo
						.newBuilder().setPartnerZid("-1").build());
				return true;
			}catch(Exception e) {
				LOGGER.log(Level.WARNING,"Exception during disAssociate ServiceOrg for {0} - {1} {2}" ,new Object[] {orgType,zsoid ,e});
				throw e;
			}
		}
		return false;
	}


	@Override
	public Map<String, String> getDirectCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2C.getType());
	}


	@Override
	public Map<String, String> getSubDistributors(int orgType, String partnerZid) throws IAMException {
		return getRelatedZids(orgType, partnerZid, AccountsConstants.ZIDRelationType.D2D.getType());
	}
	
	public Map<String, String> getAllCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
		final ServiceOrg app  = Util.serviceOrgAPI.getServiceOrg( orgType, IAMUtil.getLong(partnerZid));

		// Only account types 2 and 3 have customers here; any other type, or a missing org, gives
		// null.
		if((app != null) && ((app.getAccountType() == 2) || ( app.getAccountType() == 3 )))
		{
			Map<String, String> result = Util.serviceOrgAPI.getDirectCustomersForDistributor(orgType, partnerZid);
			//account type 3 stops at the direct customers; otherwise sub-distributors and their direct customers are added.
			if(app.getAccountType() != 3) {
				// Sub-distributor results are merged in, so a null direct-customer map is replaced
				// by an empty one first.
				if(result == null) {
					result = new HashMap<String,String>();
				}
				Map<String, String> subResult = Util.serviceOrgAPI.getSubDistributors(orgType, partnerZid);
				if(subResult != null) {
					// putAll lets later maps overwrite earlier entries with the same zid, so a zid
					// found twice keeps its last value.
					result.putAll(subResult);
					for(String zid :subResult.keySet()) {
						Map<String, String> child = Util.serviceOrgAPI.getDirectCustomersForDistributor(orgType, zid);
						if(child != null) {
							result.putAll(child);
						}
					}
				}
			}
			
			return result;
		
		}
		return null;
	}

	public Map<String, String> getRelatedZids(int orgType, String partnerZaid, int relType) throws IAMException {
		
		// Unknown relation types are refused with SORG148 before any lookup.
		if(AccountsConstants.ZIDRelationType.getRelationType(relType) == null )
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG148);
		}

		return AppModelUtil.getRelatedZids(orgType, partnerZaid, relType, "sorg");
	}

	public boolean assignAsSuperAccount(int orgType, String zsoid, int accountType) throws IAMException
	{
		// The requested type is checked before the service org is loaded.
		if(!AccountsConstants.AppServiceAccountType.isValidAccountType(accountType))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG150);
		}
		AppModelUtil.validateDistributor(orgType, accountType);

		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		validateServiceOrgStatus(sorg);
		// A service org that already has a valid account type cannot be given another, SORG151.
		if(AccountsConstants.AppServiceAccountType.isValidAccountType(sorg.getAccountType()))
		{
			//ServiceOrg already has an accountType
			throw new IAMException(IAMException.IAMErrorCode.SORG151);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		try {
			RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType),AccountsInternalProto.ServiceOrgType
					.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo
					.newBuilder().setAccountType(accountType).build());
			return true;

		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception during update account type for ServiceOrg {0} - {1} {2}",new Object[] { orgType,zsoid,e});
			throw e;
		}
	}

	public boolean removeSuperAccount(int orgType, String zsoid) throws IAMException
	{
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		validateServiceOrgStatus(sorg);
		// Nothing to remove when no valid account type is set, so false is returned without a
		// write.
		if(!AccountsConstants.AppServiceAccountType.isValidAccountType(sorg.getAccountType()))
		{
			//ServiceOrg does not have an accountType assgined to it.
			return false;
		}
		AppModelUtil.validateDistributor(orgType, sorg.getAccountType());
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		try {
			// An account that still has child accounts keeps its type; SORG152 is thrown before
			// anything is written.
			if(AppModelUtil.hasChildAccounts(orgType,IAMUtil.getLong(zsoid),"sorg"))
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG152);
			}
			RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType),AccountsInternalProto.ServiceOrgType
					.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo
					.newBuilder().setAccountType(-1).build());
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception during update AccountType as -1 for the  ServiceOrg {0} - {1} {2}",new Object[] {orgType,zsoid,e});
			throw e;
		}
	}	

    /**
     * Links source (zid, zidType) to target (zsoid, orgType) and, if asked, copies the source's
     * current members into the target. Returns false only when source and target are the same org;
     * otherwise it returns true or throws.
     */
    public boolean syncUsersToServiceOrgMember(
        int orgType,
        long zsoid,
        long zid,
        int zidType,
        boolean syncUsersInitailly
    ) throws IAMException
    {
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        validateServiceOrgStatus(sorg);
        URI uri = null;
        Message message = null;
        URI usersUri = null;
        // Self-sync is refused quietly with false rather than an error, before any configuration
        // is read or written.
        if (zsoid == zid && orgType == zidType){
            return false;
        }
        // org type 34 cannot be used as a sync source
        if (zidType == 34){
            throw new IAMException(IAMException.IAMErrorCode.SORG133);
        }
        // App account sources keep their member list under an account member URI. Other sources
        // are service orgs whose members come from the service org member URI.
        if (AccountsConstants.OrgType.isAppAccountType(zidType)) {
            AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(zidType, zid);
            if (appAccount == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG134);
            }
            if(!appAccount.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG135);
            }
            // Unlike the service org branch, an existing value is not rejected here. An app
            // account can feed more than one target, and the new target is merged into the old
            // value.
            AppAccountConfiguration conf = (AppAccountConfiguration)RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), zid, zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            String polVal = CSUtil.getSorgSyncConfiguration(oldValue, orgType, String.valueOf(zsoid), true);
            uri = Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), String.valueOf(zid), zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
            message = AppAccountConfiguration.newBuilder()
                .setConfigName(AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName())
                .setConfigValue(polVal).build();

            usersUri = Accounts.getAccountMemberURI(appAccount.getZaid(), zid, zidType)
            .getQueryString()
            .addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table())
            .build();

        } else {
            ServiceOrg syncFromSorg = Util.serviceOrgAPI.getServiceOrg(zidType,zid);
            if (syncFromSorg == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG134);
            }
            if(!syncFromSorg.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG135);
            }
            // Configuration URIs take the converted org type as well as the raw zidType, so both
            // must come from the same zidType.
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
            ServiceOrgConfiguration conf = (ServiceOrgConfiguration)RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid, zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            // A service org source that already holds any sync value cannot be linked again.
            if(IAMUtil.isValid(oldValue)){
                throw new IAMException(IAMException.IAMErrorCode.SORG136);// Cannot sync more than once
            }
            String polVal = CSUtil.getSorgSyncConfiguration(oldValue, orgType, String.valueOf(zsoid), true);
            uri = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid, zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
            message = ServiceOrgConfiguration.newBuilder()
                .setConfigName(AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName())
                .setConfigValue(polVal).build();

            usersUri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zid, zidType);

            
        }
        // Both branches set uri and message before reaching here. The source side is written
        // first, then the target's lookup.
        if(uri != null && message != null) {
            RestProtoUtil.POSTonPUT(uri, message);

            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            ServiceOrgConfiguration conf = (ServiceOrgConfiguration)RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            if(IAMUtil.isValid(oldValue)){
                throw new IAMException(IAMException.IAMErrorCode.SORG136);// This org already synced other orgs
            }
            // The lookup records the source as its type and id, the reverse of what was stored on
            // the source side.
            String polVal = CSUtil.getSorgSyncConfiguration(oldValue, zidType, String.valueOf(zid), true);
            ServiceOrgConfiguration config =ServiceOrgConfiguration.newBuilder()
                .setConfigName(AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
                .setConfigValue(polVal).build();
            RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()),config);

        }
        // Members are fetched page by page. GETS returns the first page, and usersUri.next()
        // returns each later one. A ResourceException on a later page is rethrown as an
        // IAMException carrying the same error code and description.
        if (syncUsersInitailly){
            Message[] users =RestProtoUtil.GETS(usersUri);
            syncMembers(users, orgType, zsoid, zidType, zid);
            while(usersUri.hasNext()) {
                try {
                    users = usersUri.next();
                    syncMembers(users, orgType, zsoid, zidType, zid);
                }
                catch(ResourceException e){
                    LOGGER.log(Level.WARNING, "Exception while syncing users",e);//No I18N
                    throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
                }
            }
        }
        return true;
    }
    /**
     * Unlinks one source from the target. Returns false when the source holds no sync
     * configuration, and then nothing is changed. A missing or disabled source throws, so a
     * disabled source cannot be unlinked here.
     */
    public boolean removeServiceOrgMemberSync(
        int orgType,
        long zsoid,
        long zid,
        int zidType
    ) throws IAMException
    {
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        URI uri = null;
        String newpolVal = null;
        Message message = null;

        if (zidType == 34){
            throw new IAMException(IAMException.IAMErrorCode.SORG133);
        }
        if (AccountsConstants.OrgType.isAppAccountType(zidType)) {
            AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(zidType, zid);
            if (appAccount == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG134);
            }
            if(!appAccount.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG135);
            }
            AppAccountConfiguration conf = (AppAccountConfiguration)RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), zid, zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
            if (conf != null) {
                newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), orgType, String.valueOf(zsoid), true);
                uri = Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), appAccount.getZaaid(), zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
                message = AppAccountConfiguration.newBuilder()
                    .setConfigName(AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName())
                    .setConfigValue(newpolVal).build();
            }
        }
        else {
            ServiceOrg syncFromSorg = Util.serviceOrgAPI.getServiceOrg(zidType,zid);
            if (syncFromSorg == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG134);
            }
            if(!syncFromSorg.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG135);
            }
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
            ServiceOrgConfiguration conf = (ServiceOrgConfiguration)RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid, zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
            if (conf != null) {
                newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), orgType, String.valueOf(zsoid), true);
                uri = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid, zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
                message = ServiceOrgConfiguration.newBuilder()
                    .setConfigName(AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName())
                    .setConfigValue(newpolVal).build();
            }
        }
        // uri is set only when the source had a configuration. An empty remaining value deletes
        // the configuration instead of storing an empty string.
        if(uri != null) {
            if(!newpolVal.isEmpty()){
                RestProtoUtil.POSTonPUT(uri, message);
            }
            else{
                RestProtoUtil.DELETE(uri);
            }
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            ServiceOrgConfiguration conf = (ServiceOrgConfiguration)RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
            // Reset so that null below means the target has no lookup configuration. That case
            // only logs a warning and still returns true, because the source side is already
            // updated.
            newpolVal = null;
            if (conf != null) {
                newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), zidType, String.valueOf(zid), false);
            }
            if (newpolVal != null) {
                if(!newpolVal.isEmpty()){
                    ServiceOrgConfiguration config =ServiceOrgConfiguration.newBuilder()
                        .setConfigName(AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
                        .setConfigValue(newpolVal).build();
                    RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()),config);
                }
                else{
                    RestProtoUtil.DELETE(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
                }
            }
            else {
                LOGGER.log(Level.WARNING, "SORG Lookup data not found {0} - {1}", new Object[]{orgType,zsoid});
            }
            
        }
        else {
            return false;
        }
        return true;
    }
    
    /**
     * Unlinks every source listed in the target's lookup configuration. A failure on one entry is
     * logged and the loop moves on to the next, so one bad source does not stop the rest.
     */
    public void removeAllServiceOrgMemberSync(
        int orgType,
        long zsoid
    ) throws IAMException
    {
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgConfiguration conf = (ServiceOrgConfiguration)RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
        if (conf == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG137); // Data not found
        }
        // Holds the lookup value as entries are removed one at a time. It is written back after
        // each successful entry, so the entries already processed stay removed even if a later one
        // fails.
        String parentNewPolVal = conf.getConfigValue();
        String[] apps = conf.getConfigValue().split(",");
        // String.split drops trailing empty strings. A value made only of commas therefore gives
        // an empty array and reaches the final else branch. An empty value gives one empty entry,
        // which fails the "--" check below.
        if(apps != null && apps.length > 0 ) {
            for (String app : apps) {
                
                // each entry is "<zidType>--<zid>"
                String[] data = app.split("--");
                // Entries without exactly one "--" separator are only logged and are left in the
                // lookup value.
                if (data.length != 2) {
                    LOGGER.log(Level.WARNING, "Sorg Sync Invalid Configuration found for {0} - {1} - {2}",new Object[]{orgType,zsoid,app});
                }
                else {
                    try{
                        // A non-numeric part throws NumberFormatException. The catch below logs it
                        // and the loop continues.
                        int zidType = Integer.parseInt(data[0]); 
                        long zid = Long.parseLong(data[1]);
                        URI uri = null;
                        String newpolVal = null;
                        Message message = null;
                        // Type 34 entries leave uri null, so they are logged below and stay in the
                        // lookup value. For example, in "12--1001,34--2002" only the first entry
                        // can be removed, and "34--2002" remains.
                        if (zidType == 34){
                            message = null;
                        }
                        else if (AccountsConstants.OrgType.isAppAccountType(zidType)) {
                            AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(zidType, zid);
                            if (appAccount == null) {
                                throw new IAMException(IAMException.IAMErrorCode.SORG134);
                            }
                            if(!appAccount.isEnabled()) {
                                throw new IAMException(IAMException.IAMErrorCode.SORG135);
                            }
                            AppAccountConfiguration syncconf = (AppAccountConfiguration)RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(),appAccount.getZaaid(), zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
                            if(syncconf!=null)
                            {
                                newpolVal = CSUtil.getRemovedSorgSyncConfiguration(syncconf.getConfigValue(), orgType, String.valueOf(zsoid), true);
                                uri = Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), appAccount.getZaaid(), zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
                                message = AppAccountConfiguration.newBuilder()
                                    .setConfigName(AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName())
                                    .setConfigValue(newpolVal).build();
                            }
                        } else {
                            ServiceOrg syncFromSorg = Util.serviceOrgAPI.getServiceOrg(zidType,zid);
                            if (syncFromSorg == null) {
                                throw new IAMException(IAMException.IAMErrorCode.SORG134);
                            }
                            if(!syncFromSorg.isEnabled()) {
                                throw new IAMException(IAMException.IAMErrorCode.SORG135);
                            }
                            int pOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
                            ServiceOrgConfiguration syncconf = (ServiceOrgConfiguration)RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(pOrgType, zid, zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
                            if(syncconf != null){
                                newpolVal = CSUtil.getRemovedSorgSyncConfiguration(syncconf.getConfigValue(), orgType, String.valueOf(zsoid), true);
                                uri = AccountsInternal.getServiceOrgConfigurationURI(pOrgType, zid, zidType, AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
                                message = ServiceOrgConfiguration.newBuilder()
                                    .setConfigName(AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName())
                                    .setConfigValue(newpolVal).build();
                            }
                        }
                        // uri is null when the source holds no sync configuration. In that case
                        // the entry is logged and left in the lookup value, just like a type 34
                        // entry.
                        if(uri != null) {
                            if(!newpolVal.isEmpty()){
                                RestProtoUtil.POSTonPUT(uri, message);
                            }
                            else{
                                RestProtoUtil.DELETE(uri);
                            }
                            // The false flag matches the lookup-side removal in
                            // removeServiceOrgMemberSync, while the source side above uses true.
                            parentNewPolVal = CSUtil.getRemovedSorgSyncConfiguration(parentNewPolVal, zidType, String.valueOf(zid), false);
                            if (parentNewPolVal != null) {
                                if(!parentNewPolVal.isEmpty()){
                                    ServiceOrgConfiguration config =ServiceOrgConfiguration.newBuilder()
                                        .setConfigName(AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
                                        .setConfigValue(parentNewPolVal).build();
                                    RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()),config);

                                }
                                else {
                                    RestProtoUtil.DELETE(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
                                }
                            }
                            else {
                                LOGGER.log(Level.INFO, "Sorg Sync Invalid Parent Configuration found for {0} - {1} while processing {2}",new Object[]{orgType,zsoid,app});
                            }
                        }
                        else{
                            LOGGER.log(Level.WARNING, "Invalid Sync Configuration found but not data for {0} - {1} - {2}", new Object[]{orgType,zsoid,app});
                        }
                    }
                    catch(Exception e) {
                        LOGGER.log(Level.WARNING, "Exception while processing sorg sync removal for {0} - {1} - {2} - {3}", new Object[]{orgType,zsoid,app,e});
                    }
                }
            }
        }
        else {
            LOGGER.log(Level.WARNING, "Sorg Sync Configuration found but not data for {0} - {1}", new Object[]{orgType,zsoid});
            throw new IAMException(IAMException.IAMErrorCode.SORG108); // Data not found
        }
    }
	
	/**
	 * A missing org raises SORG108 and a disabled org raises SORG111. Callers rely on this to
	 * dereference the org afterwards.
	 */
	public static void validateServiceOrgStatus(AppService sorg) throws IAMException {
	
		if(sorg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if(!sorg.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
	}
	
	/**
	 * The users array is cast according to zidType. App-account types need AccountMember[] and all
	 * others need ServiceOrgMember[]. A mismatched array fails with ClassCastException.
	 */
	private static boolean syncMembers(Message[] users, int orgType, long zsoid, int zidType, long zid) throws IAMException
	{
		try
		{
			if(AccountsConstants.OrgType.isAppAccountType(zidType)) {
				CSUtil.addAccountMemberToSorg(orgType, zsoid, (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) users);
			}
			else {
				CSUtil.addSorgMemberToSorg(orgType, zsoid, (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) users);
			}
		}
		catch(ResourceException e)
		{		
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
		return true;
	}

	public boolean disableTempAccess(int orgType, long zsoid) throws IAMException {

		return AppModelUtil.disableAppServiceTempAccess(orgType, String.valueOf(zsoid));
	}

	public boolean updateTempAccess(int orgType, long zsoid, int numberOfDays)  throws IAMException
	{

		// Zero or negative day counts are rejected before the expiry is computed.
		if(numberOfDays < 1) {
			throw new IAMException(IAMErrorCode.Z103);
		}
		
		// 24L makes the whole product long arithmetic. For example, 30 days is 2,592,000,000 ms,
		// which is above the int maximum of 2,147,483,647 and would wrap if computed in int.
		long expiryTime = System.currentTimeMillis() + (numberOfDays*24L*60*60*1000);
		
		return updateTempAccess(orgType, String.valueOf(zsoid), expiryTime);
	}

	public boolean updateTempAccess(int orgType, String zsoid, long expiryTimeInMills) throws IAMException {

		// -1 is rejected as an org type. Only zero or negative expiry values are rejected here.
		if(orgType == -1 || IAMUtil.isValid(zsoid) == false || expiryTimeInMills < 1) {
			throw new IAMException(IAMErrorCode.Z103);
		}
		
		return AppModelUtil.updateAppServiceTempAccess(orgType, zsoid, expiryTimeInMills);
	}
	
	@Override
	public AppServiceTempAccess getTempAccess(int orgType, long zsoid) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		// The criteria filter uses the raw orgType as the sub org type, while the URI is built
		// from the converted org type.
		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE, orgType);
		AccountsInternal.ServiceOrgTempAccessURI tempAccessURI = AccountsInternal.getServiceOrgTempAccessURI(orgOrgType, zsoid)
				.getQueryString()
				.setCriteria(crit)
				.build();

		ServiceOrgTempAccess tempAccess = (ServiceOrgTempAccess) RestProtoUtil.GET(tempAccessURI);
		
		if(tempAccess != null) {

			// Expired records are deleted on read. Both a missing record and an expired one give
			// null.
			if(tempAccess.getExpiryTime() > System.currentTimeMillis()) {
				return ProtoToZliteUtil.toAppSerivceTempAccess(tempAccess);
			}else {
				RestProtoUtil.DELETE(tempAccessURI);
			}
		}
		
		return null;
	}

	public boolean addTempMember(int orgType, long zsoid, String zuid) throws IAMException
	{
		return AppModelUtil.addTempMember(orgType, String.valueOf(zsoid), zuid, null);
	}

	public boolean addTempMember(int orgType, String zsoid, String zuid, String[] zarids) throws IAMException {

		return AppModelUtil.addTempMember(orgType, String.valueOf(zsoid), zuid, null);
	}
	
	public boolean deleteTempMember(int orgType, String zsoid) throws IAMException {

		return AppModelUtil.deleteTempMember(orgType, zsoid);
	}

	public boolean deleteTempMember(int orgType, long zsoid, String zuid) throws IAMException
	{
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

		if(serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		// The delete is sent with temp_user=true so that it applies to the temporary membership.
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).addAttribute("temp_user", true));
	}

	public boolean transferTempMember(int orgType, long zsoid, String zuid)  throws IAMException
	{
		return AppModelUtil.transferTempMember(orgType, String.valueOf(zsoid), zuid, null);
	}

	public boolean transferTempMember(int orgType, String zsoid, String zuid, String[] zarids) throws IAMException {

		return AppModelUtil.transferTempMember(orgType, zsoid, zuid, null);
	}

	@Override
	public boolean updateFieldsToCRMsalesAccount(int orgType, long zsoid, int moduleCode, JSONObject customFields) throws IAMException {
		// -1 marks no org. Nothing is looked up or pushed.
		if (zsoid == -1) {
			return false;
		}
		String serviceName = null;
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
		serviceName = sot.getServiceName(true);
		if(!com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(CRMDataPushType.UPDATE_CUSTOM_INFO, serviceName)) {
			return false;
		}
		try {
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			boolean isOrgCreatedByPartner = false;
			// The assignment inside the condition records the partner flag before the other checks
			// run. Partner orgs are always skipped. Otherwise the app service must allow CRM push,
			// and the service must have either push or push-creation enabled.
			if ((isOrgCreatedByPartner = serviceOrg.getIsPartnersOrg())||!Util.isCRMPushEnabledForAppService(serviceOrg)|| (!Util.isCRMPushEnabledForService(serviceName) && !Util.isCRMPushCreationEnabledForService(serviceName))) {
				return false;
			}
			// The service name may be replaced by one derived from the org. When it comes back
			// invalid the org is treated as a bundle org and the push is skipped.
			serviceName = com.zoho.accounts.internal.util.Util.getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), orgType, serviceName);
			if (!IAMUtil.isValid(serviceName)) {
				String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
				LOGGER.log(Level.FINE, msg);
				return false;
			}
			// Potentials and notes are keyed by the zsoid. Accounts is keyed by the creator's
			// contact email, falling back to the primary email. Any other module code reaches the
			// final return false.
			if (CRMASalesAccountModule.POTENTIALS.dbValue() == moduleCode) {
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zsoid+"", serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
				LOGGER.log(Level.FINE,com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Potential module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				return true;
			}else if (CRMASalesAccountModule.ACCOUNTS.dbValue() == moduleCode) {
				User user = Util.USERAPI.getUserFromZUID(serviceOrg.getCreatedBy()+"");
				String email = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getPrimaryEmail();
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(email, serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
				LOGGER.log(Level.FINE,com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Accounts module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				return true;
			}else if (CRMASalesAccountModule.POTENTIAL_NOTES.dbValue() == moduleCode) {
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zsoid+"", serviceName, moduleCode, customFields, serviceOrg.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zsoid+""));
				LOGGER.log(Level.FINE,com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Data pushed in Notes module", "zsoid",serviceOrg.getZsoid(),"orgName",serviceOrg.getOrgName(),"serviceName",serviceName));
				return true;
			}
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating custom fields given by service for service org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName ,e);
			throw new IAMException(IAMErrorCode.G101);
		}
		return false;
	}

	public boolean updateFieldsToCRMSignupPotential(String serviceName, long zuid, int moduleCode, JSONObject customFields) throws IAMException {
		CRMASalesAccountModule module = CRMASalesAccountModule.valueOfInt(moduleCode);
		// Invalid zuid, fields or module code return false instead of throwing.
		if (!IAMUtil.isValid(zuid) || !IAMUtil.isValid(customFields) || !IAMUtil.isValid(module)) {
			return false;
		}
		User user = Util.USERAPI.getUser(zuid);

		// A missing user, or a user whose status is 2, raises U127.
		if (IAMUtil.isValid(user) && user.getUserStatus() != 2) {
			String zid = null;
			switch (module) {
				case POTENTIALS:
					// Both potential modules use the "sp_" prefixed zuid as the CRM key.
					zid = "sp_" + zuid;
					break;
				case ACCOUNTS:
					zid = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getPrimaryEmail();
					break;
				case POTENTIAL_NOTES:
					zid = "sp_" + zuid;
					break;
				default:
					return false;
			}
			try{
				// At least one of the two config flags must be exactly "true". Both default to
				// "false".
				if(!IAMUtil.isValid(zid) || !IAMUtil.isValid(serviceName) || !com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(CRMDataPushType.UPDATE_CUSTOM_INFO, serviceName) || (!"true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.potential.for.user.signup", "false")) && !"true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.for.user.service.access", "false")))){
					return false;
				}
				HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
				// Without a current request the remote IP is sent as null.
				String remoteIp = IAMUtil.isValid(currentRequest) ? currentRequest.getRemoteAddr() : null;
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zid, serviceName, moduleCode, customFields, String.valueOf(zuid), remoteIp);
				return true;
			}
			catch(Exception ex) {
				LOGGER.log(Level.WARNING, "Exception while updating customFields to CRM Signup potential in "+module+" module for zuid :"+zuid, ex);
			}
		}else {
			throw new IAMException(IAMErrorCode.U127);
		}
		return false;
	}

	private boolean pushUserCloseToCRM(int orgType, long zuid) throws IAMException {
		boolean isPushed = false;
		try{
			User user = Util.USERAPI.getUser(zuid);
			if (user == null) {
				throw new IAMException(IAMErrorCode.U101);
			}
			if (!user.isActive()) {
				throw new IAMException(IAMErrorCode.U120);
			}
			String serviceName = null;
			// App-account types resolve OrgType with the third flag set. Other types resolve it
			// with the third flag cleared.
			if (OrgType.isAppAccountType(orgType)) {
				OrgType sot = OrgType.valueOf(orgType, false, true);
				serviceName = sot.getServiceName(true);
			} else {
				OrgType sot = OrgType.valueOf(orgType, false, false);
				serviceName = sot.getServiceName(true);
			}
			// The push happens only when close-push is "true" and the bundle flag is "false".
			if(IAMUtil.isValid(serviceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "push.close.user.potential.to.crm.services", "false")) && "false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false"))){
				AuditProxy.getAuditAPI().sendCRMUserServiceCloseNotification(CRMDataPushType.PUSH_SERVICE_CLOSE_DATA_TO_CRM,serviceName,user.getZuid());
				isPushed = true;
			}
		}catch(Exception ex){
			LOGGER.log(Level.WARNING, "Exception while pushing crm close potential data", ex);
		}
		return isPushed;
	}

	public boolean closePotential(int orgType, long zsoid, String zidType) throws IAMException {
		boolean isClosed = false;
		// Only the "user" type, matched case-insensitively, is pushed. The zsoid argument is used
		// as the user's zuid. Any other type returns false.
		if (zidType.equalsIgnoreCase("user")) {
			isClosed = pushUserCloseToCRM(orgType, zsoid);
		}
		return isClosed;
	}
	
	public boolean associateProductionZid(int orgType, long zsoid, long productionZsoid)
			throws IAMException
	{

		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		
		validateServiceOrgStatus(sorg);
		
		// Only non-production orgs can point at a production org.
		if(Environment.PRODUCTION.getasInt() == sorg.getEnvironment()) {
			throw new IAMException(IAMErrorCode.SORG147);
		}

		// -1 means no production org is linked. Linking the same production org again returns
		// false. Linking a different one while a link exists is rejected.
		if(sorg.getProductionZid() != -1) {
			
			if(sorg.getProductionZid() == productionZsoid) {
				return false;
			}
			throw new IAMException(IAMErrorCode.SORG145);
		}

		// Validate production ptzsoid org status
		ServiceOrg prod = Util.serviceOrgAPI.getServiceOrg(orgType, productionZsoid);
		validateServiceOrgStatus(prod);

		// The target must itself be a production org.
		if(Environment.PRODUCTION.getasInt() != prod.getEnvironment()) {
			throw new IAMException(IAMErrorCode.SORG146);
		}

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		try
		{			
			RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType), ServiceOrgSubServiceInfo.newBuilder().setProductionZid(String.valueOf(productionZsoid)).build());
		}
		catch(Exception e)
		{			
			LOGGER.log(Level.WARNING, "Exception while inserting ProductionZid :: ex - {0}", e);
			// Unlike removeProductionZid, a write failure here propagates to the caller.
			throw e;
		}

		return true;
	}

	public boolean removeProductionZid(int orgType, long zsoid)
			throws IAMException
	{		
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		
		validateServiceOrgStatus(sorg);
		
		if(sorg.getProductionZid() == -1) {
			return false;
		}

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		try
		{			
			// "-1" is the same sentinel that the productionZid checks treat as unlinked.
			RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType), ServiceOrgSubServiceInfo.newBuilder().setProductionZid("-1").build());
		}
		catch(Exception e)
		{			
			LOGGER.log(Level.WARNING, "Exception while removing ProductionZid :: ex - {0}", e);
			// A write failure is reported as false, not thrown.
			return false;
		}
		return true;
	}

	public Long[] getAssociatedZSOIDS(int orgType, long productionZsoid)
			throws IAMException
	{
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, productionZsoid);
		validateServiceOrgStatus(sorg);

		Long zsoids[] = null;

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGPRODUCTIONZSOID.PRODUCTION_ZSOID, productionZsoid);

		try
		{
			ServiceOrgProductionZSOID[] prodZSOIDs = AccountsInternal.getServiceOrgProductionZSOIDURI(orgOrgType).getQueryString().setCriteria(crit).build().GETS();
			// When nothing is associated the result stays null, not an empty array.
			if(prodZSOIDs != null && prodZSOIDs.length > 0)
			{
				zsoids = new Long[prodZSOIDs.length];
				int i=0;
				for(ServiceOrgProductionZSOID prodZSOID : prodZSOIDs)
				{
					zsoids[i++] = IAMUtil.getLong(prodZSOID.getSubZsoid());
				}
			}
		}
		catch(ResourceException e)
		{
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
		}
		return zsoids;
	}

	public List<ServiceOrg> getAssociatedServiceOrgs(int orgType,
			long productionZsoid) throws IAMException
	{
		Long zsoids[] = getAssociatedZSOIDS(orgType, productionZsoid);
		if(zsoids != null && zsoids.length>0)
		{
			return Util.serviceOrgAPI.getServiceOrgs(orgType, zsoids);
		}
		// Returns null, not an empty list, when no orgs are associated.
		return null;
	}

	public boolean updateCloseAccountHandlerResponse(CloseAccountUtil.HandlerType handlerType, String requestId, int orgType, String zsoidOrZaaid, JSONObject response) throws IAMException
	{
		// A response without status_code is rejected with CA103.
		if(response != null && response.has("status_code"))
		{
			CloseAccountInfo.loadCAReqInfo(requestId);

			String orgTypeKey = null;
			OrgType ot = null;
			try
			{
				// When OrgType cannot resolve the value, ot stays null and the service name
				// becomes the key prefix.
				ot = OrgType.valueOf(orgType, false, true, true);
				orgTypeKey = String.valueOf(ot.getType());
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception while fetching the OrgType {0} :: {1}", new Object[] {orgType, e.getMessage()});
			}

			if(ot == null)
			{
				Service service = Util.SERVICEAPI.getService(orgType);

				if(service == null) {
					throw new IAMException(IAMErrorCode.AA115);
				}
				orgTypeKey = service.getServiceName();
			}

			try {
				MemCacheKey cachekey = CloseAccountInternalUtil.getMemCacheKeyForHandlerResponse(handlerType, requestId);
				// Entries are keyed by org type and id inside the request's cache map. For
				// example, key "12" and id "9001" give "12_9001".
				String key = orgTypeKey+"_"+zsoidOrZaaid;
				MemCacheInternalUtil.putStringInMap(MemCacheConstants.OPTIONAL_POOL, cachekey, key, response.toString());
				return true;
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while updating close account handler response for handlertype {0} requestId {1} zsoid/zaaid {2}. exception {3}", new Object[] {handlerType, requestId, zsoidOrZaaid, e});
			}
			return false;
		}
		else
		{
			throw new IAMException(IAMErrorCode.CA103);
		}		
	}

    private boolean checkReplyto(int orgType,String zsoid, String replyToEmail) throws IAMException
    {
        if(Util.isValid(replyToEmail))
        {
            User user = Util.USERAPI.getUser(replyToEmail);
            if(user == null)
            {
                return false;
            }
            UserEmail email = user.getEmail(replyToEmail);
            if(email == null || !email.isConfirmed()){
                return false;
            }
            if(user.isActiveGroup() && user.getZuid().equalsIgnoreCase(zsoid))
            {
                return true;
            }
            if(!user.isActive())
            {
                return false;
            }
            ServiceOrgMember sorgMem = Util.serviceOrgAPI.getMember(orgType,Long.valueOf(zsoid), user.getZUID());
            if(sorgMem != null && (sorgMem.isAdmin() || sorgMem.isModerator()))
            {
                return true;
            }

        }
        return false;
    }

    public  boolean  inviteUserToAssociatedServiceOrg(int orgType, int childOrgType,String childZsoid, Invitation invitation, String ipAddress, VOMap<Object>customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException
    {
        if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
        {
            if (IAMUtil.getCurrentUser() == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA126);
            }

            long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
            long childZSOID = IAMUtil.getLong(childZsoid);
            ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType,childZSOID, zuid);
            if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
            {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
        }
        ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
        return inviteUser(orgType,invitation,ipAddress,customParam,sendMail,useCallback,skipAddingToServiceOrg,useServiceOrgLogo);
    }

    public  void inviteUsersToAssociatedServiceOrg(int orgType, int childOrgType, String childZsoid, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException
    {
        if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
        {
            if (IAMUtil.getCurrentUser() == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA126);
            }

            long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
            long childZSOID = IAMUtil.getLong(childZsoid);
            ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType,childZSOID, zuid);
            if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
            {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
        }
        ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
        inviteUser(orgType,invitations,ipAddress,customParam,sendMail,useCallback,skipAddingToServiceOrg);
    }

    public boolean addUserToAssociatedServiceOrg(int orgType, String zsoid, int childOrgType, String childZsoid, InvitedUser invitedUser) throws IAMException
    {
        if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
        {
            if (IAMUtil.getCurrentUser() == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA126);
            }

            long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
            long childZSOID = IAMUtil.getLong(childZsoid);
            ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType,childZSOID, zuid);
            if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
            {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
        }
        ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
        if(invitedUser == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        long ZSOID = IAMUtil.getLong(zsoid);
        long zuid = IAMUtil.getLong(invitedUser.getZuid());
        ServiceOrgMember sorgMember = new ServiceOrgMember(zuid,invitedUser.getUserRole());
        return addMember(orgType,ZSOID,sorgMember);
    }

    public boolean addUsersToAssociatedServiceOrg(int orgType, String zsoid, int childOrgType, String childZsoid, List<InvitedUser> invitedUsers) throws IAMException
    {
        if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
        {
            if (IAMUtil.getCurrentUser() == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA126);
            }

            long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
            long childZSOID = IAMUtil.getLong(childZsoid);
            ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType,childZSOID, zuid);
            if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
            {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
        }
        ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
        if(invitedUsers == null || invitedUsers.size() == 0)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        long ZSOID = IAMUtil.getLong(zsoid);
        List<ServiceOrgMember> sorgMembers = new ArrayList<ServiceOrgMember>();
        for(InvitedUser invitedUser  : invitedUsers)
        {
            long zuid = IAMUtil.getLong(invitedUser.getZuid());
            ServiceOrgMember sorgMember = new ServiceOrgMember(zuid,invitedUser.getUserRole());
            sorgMembers.add(sorgMember);
        }
        return addMembers(orgType,ZSOID,sorgMembers);
    }

    private JSONObject checkAndSetIPInCRMMarkData(long zsoid, JSONObject crmMarkData) {
        String remoteIP = null;
        try {            
            if(crmMarkData == null || !crmMarkData.has("IP_Address")) {
                if(IAMUtil.getCurrentRequest() != null) {
                    remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                    if (IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
                        if(crmMarkData != null) {
                            crmMarkData.put("IP_Address", remoteIP);
                        }else  {
                            crmMarkData = new JSONObject(); 
                            crmMarkData.put("IP_Address", remoteIP);
                        }
                    } else {
                        LOGGER.log(Level.INFO, "Current IP invalid or private for zsoid {0} ip {1}",
                            new Object[]{zsoid, remoteIP});
                    }
                } else {
                    LOGGER.log(Level.INFO, "Current request not found while creating zsoid {0}", zsoid);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}",
                new Object[]{zsoid, e});
        }

        return crmMarkData;
    }

    public boolean reInviteUserToAssociatedServiceOrg(int orgType, String zsoid, int assOrgType, String assZsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useServiceOrgLogo, boolean addUserToOrg) throws IAMException {

        if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
        {
            if (IAMUtil.getCurrentUser() == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA126);
            }

            long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
            long assZSOID = IAMUtil.getLong(assZsoid);
            ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(assOrgType, assZSOID, zuid);
            if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
            {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }

            ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.TRUE.toString());
        }
        ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
        return reInviteUser(orgType, Long.parseLong(zsoid), emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useServiceOrgLogo, null, addUserToOrg);
    }

    public boolean convertToOrg(int orgType, String zsoid, String ownerZuid, boolean retainAdminRole) throws IAMException
    {
        return convertToOrg(orgType, zsoid, ownerZuid, retainAdminRole, null);
    }

    public boolean convertToOrg(int orgType, String zsoid, String ownerZuid, boolean retainAdminRole, String approverZuid) throws IAMException
    {
        if(!Util.isConvertToOrgSupported(orgType)) {
            throw new IAMException(IAMException.IAMErrorCode.SORG124);
        }

        if(IAMUtil.isValid(zsoid))
        {
            zsoid = zsoid.trim();
            long zsoidLongVal = Long.valueOf(zsoid);
            long zuidLongVal = -1;
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoidLongVal);
            if(serviceOrg == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
            else if(!serviceOrg.isEnabled())
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }
            else if(serviceOrg.isMigratedToOrg())
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG116);
            }
            else if(serviceOrg.getParentZaaid() != -1 && !Util.toSkipParentValidation(orgType) && AccountsConstants.OrgType.isAppAccountType(serviceOrg.getParentOrgType())) {
                throw new IAMException(IAMException.IAMErrorCode.SORG120);
            }
            User currentUser = IAMUtil.getCurrentUser();
            if(currentUser == null) {
                LOGGER.log(Level.INFO, "current user not vaild while convert to org");
                return false;
            }

            if(IAMUtil.isValid(approverZuid)) {
                if(!currentUser.getZuid().equals(approverZuid)) {
                    LOGGER.log(Level.INFO, "currentUser and approver are not same. currentUserZuid : {0}, approverZuid : {1}", new Object[]{currentUser.getZuid(), approverZuid});
                    return false;
                }
            } else {
                if(!currentUser.getZuid().equals(ownerZuid)) {
                    LOGGER.log(Level.INFO, "currentUser and owner are not same. currentUserZuid : {0}, ownerZuid : {1}", new Object[]{currentUser.getZuid(), ownerZuid});
                    return false;
                }
            }

            ownerZuid = IAMUtil.isValid(ownerZuid) ? ownerZuid : String.valueOf(serviceOrg.getOwner());
            zuidLongVal = Long.parseLong(ownerZuid);
            ServiceOrgMember adminMemberObject = Util.serviceOrgAPI.getMember(orgType,zsoidLongVal,zuidLongVal);

            if(adminMemberObject == null || (!adminMemberObject.isAdmin() && !(Util.isModeratorAllowedToMigrate(orgType) && adminMemberObject.isModerator())))
            {
                 throw new IAMException(IAMException.IAMErrorCode.SORG124);
            }

            if(Util.serviceOrgAPI.getMemberCount(orgType,Long.valueOf(zsoid)) > 0)
            {
                User user = Util.USERAPI.getUserFromZUID(ownerZuid);

                if(user==null)
                {
                    throw new IAMException(IAMException.IAMErrorCode.U101);
                }

                if(user.isOrgUser() && !user.isOrgAdmin()) {
                    boolean allowedToMigrate = false;
                    OrgPolicy op = Util.ORGAPI.getOrgPolicy(user.getZOID());
                    if(op.isClosedCentralOrg() && CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), user.getZUID(), AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName())) {
                        allowedToMigrate = true;
                    }

                    if(!allowedToMigrate && IAMUtil.isValid(approverZuid)) {
                        User approver = Util.USERAPI.getUserFromZUID(approverZuid);
                        if(approver != null && (approver.getZaid().equals(user.getZaid())) && approver.isOrgAdmin()) {
                            allowedToMigrate = true;
                        }
                    }

                    if(!allowedToMigrate) {
                        throw new IAMException(IAMException.IAMErrorCode.SORG110);
                    }
                }

                String zoid = checkAndGetZoid(user,orgType,serviceOrg);

                if(zoid != null)
                {
                    Map<String, ServiceOrgMember> memberMap = new HashMap<String, ServiceOrgMember>();
                    Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
                    if(membersIterator != null)
                    {
                        while(membersIterator.hasNext())
                        {
                            ServiceOrgMember member = membersIterator.next();
                            if(member.getZUID() != user.getZUID() && member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6) //skip the owner, external users and member types 5 and 6
                            {
                                memberMap.put(member.getZuid(),member);
                            }
                        }
                    }

                    if(!memberMap.isEmpty())
                    {

                        Set<String> domains =  getDomains(user,true);
                        boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid),memberMap.size());
                        if(!policyUpdate)
                        {
                            LOGGER.log(Level.WARNING,"Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}",new Object[]{zoid,zsoid});
                        }
                        checkAndMigrate(orgType,serviceOrg.getZsoid(),zoid,memberMap,domains,retainAdminRole);
                    }

                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
                    sorgB.setMigratedToOrg(true);
                    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                    RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType,zsoid,orgType),sorgB.build());
                    RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType,zsoid,orgType),
                            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder().setInviteMandate(true).build());

                    serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoidLongVal);
                    String logString = null;
                    if(serviceOrg != null) {
                        logString = "ServiceOrg Object" + serviceOrg.toXMLString();
                    } else {
                        logString = "ServiceOrg Null" + zsoid;
                    }
                    LOGGER.log(Level.INFO,logString);
                    return true;
                }
            }
        }
        else
        {
            LOGGER.log(Level.INFO,"Invalid ZSOID provided for convert to org");
        }
        return false;
    }

    private String checkAndGetZoid(User owner, int orgType,ServiceOrg serviceOrg) throws IAMException
    {
        String zoid = null;
        if(owner != null && serviceOrg != null)
        {
            if(!owner.isOrgUser()) //owner has no org yet, create one
            {
                zoid = String.valueOf(Util.ORGAPI.addOrg(serviceOrg.getOrgName(),serviceOrg.getOrgName(),owner.getZUID()));
            }
            else
            {
                zoid = owner.getZoid();
                Util.getValidatedOrg(zoid);
            }

            String zaaid = String.valueOf(serviceOrg.getZSOID());

            try
            {
                int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                String appName = AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName();
                String screenName = "mig" + System.currentTimeMillis();

                AccountsProto.Account.AppAccount.AppAccountService appservice =  AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
                        .setSubServiceType(orgType)
                        .setAppName(appName)
                        .setDescription(serviceOrg.getDescription())
                        .setAccountStatus(serviceOrg.isEnabled() ? 1 : 0)
                        .setZuid(owner.getZuid())
                        .setIsExposed(serviceOrg.isExposed())
                        .setEnvironment(serviceOrg.getEnvironment())
                        .build();
                if(Accounts.getAppAccountURI(zoid, serviceOrg.getZsoid()).GET() == null ) //create the app account when it doesn't exist yet
                {
                    AccountsProto.Account.AppAccount.Builder builder = AccountsProto.Account.AppAccount.newBuilder()
                            .setZaaid(zaaid)
                            .setServiceType(orgOrgType)
                            .setAppName(appName)
                            .setScreenName(screenName)
                            .setDisplayName(serviceOrg.getOrgName())
                            .setDescription(serviceOrg.getDescription())
                            .setAccountStatus(serviceOrg.isEnabled() ? 1 : 0)
                            .setZuid(owner.getZuid());

                    builder.addAppAccountService(appservice);
                    RestProtoUtil.POST(Accounts.getAppAccountURI(zoid, serviceOrg.getZsoid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), builder.build());
                }
                else
                {
                    Accounts.getAppAccountServiceURI(zoid, serviceOrg.getZsoid(), orgType).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT(appservice);
                }
            }
            catch(ResourceException re)
            {
                if(re instanceof IAMException)
                {
                    throw (IAMException) re;
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101,re);
            }

            CSPersistenceAPIImpl.addMemberInAppAccount(zoid, zaaid, owner.getZUID(), 2, true, null,true,orgType);

            return zoid;
        }

        return null;
    }

    
    /**
     * Migrates every member of the service org into the org. It returns false without touching
     * anyone when orgType is -1 or zsoid is invalid, and true otherwise, even if some or all
     * members failed and were only logged.
     */
    private boolean checkAndMigrate(int orgType, String zsoid, String zoid, Map<String, ServiceOrgMember> memberMap, Set<String> domains, boolean retainAdminRole) {
        if (orgType != -1 && IAMUtil.isValid(zsoid)) {
            long zsoidLong = Long.parseLong(zsoid);
            // The parsed value is discarded. This only makes a non-numeric zoid throw
            // NumberFormatException here, outside the per-member try, before any member is
            // processed.
            Long.parseLong(zoid);
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            for (String zuid : memberMap.keySet()) {
                try {
                    User userObj = Util.USERAPI.getUserFromZUID(zuid);
                    if (userObj != null) {
                        // Only statuses 0 and 1 are migrated. Closed (2) and any other status are
                        // logged and skipped.
                        switch (userObj.getUserRealStatus()) {
                            case 0:
                            case 1:
                                ServiceOrgMember member = memberMap.get(zuid);
                                // Admins and moderators become role 1 and everyone else role 0.
                                // With retainAdminRole false, all members get role 0.
                                int role = member.isAdmin() || member.isModerator() ? 1 : 0;
                                if (!retainAdminRole) {
                                    role = 0;
                                }
                                // The invitation mail is sent only to users who are active.
                                boolean sendMail = userObj.isActive();
                                if (userObj.isOrgUser()) {
                                    // A user of this same org is added directly; an org user of a
                                    // different org gets an invitation instead.
                                    if (userObj.getZoid().equalsIgnoreCase(zoid)) { // Member of the current org
                                        CSPersistenceAPIImpl.addMemberInAppAccount(zoid, zsoid, userObj.getZUID(), role, true, null, true, orgType); // Added to appAccount
                                    } else { // Member of another org
                                        if (userObj.getContactEmail() != null) {
                                            String emailId = userObj.getContactEmail();
                                            AccountsInternal.ServiceOrgInvitationURI sorgInvUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
                                            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(sorgInvUri);
                                            // An existing invite for the same email is deleted
                                            // first, so the new invite replaces it rather than
                                            // sitting beside it.
                                            if (existingInvite != null) { // Remove any existing invite
                                                RestProtoUtil.DELETE(sorgInvUri);
                                            }
                                            Invitation invite = new Invitation(zsoidLong, userObj.getContactEmail(), role, null, null, null);
                                            invite.setUserType(7);
                                            String ipAddress = null;
                                            // Outside a request, as in a background job, the
                                            // invite is made with a null IP address.
                                            if (IAMUtil.getCurrentRequest() != null) {
                                                ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                                            }
                                            JSONObject args = new JSONObject();
                                            args.put("ZUID", zuid);
                                            args.put("ZOID", zoid);
                                            args.put("isConvertToOrgInvite", true);
                                            invite.setArgsData(args.toString());
                                            inviteUser(orgType, invite, ipAddress, null, sendMail);
                                        } else {
                                            LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, migrateToOrg for zsoid: {1}", new Object[]{userObj.getZuid(), zsoid});
                                        }
                                        // The member type is set to 7 even when there is no
                                        // contact email and no invite was sent.
                                        updateMemberType(orgType, zsoidLong, Long.parseLong(userObj.getZuid()), 7);
                                    }
                                } else { // Personal user
                                    // A personal user is added directly only if one of their
                                    // confirmed email domains is among the org domains. When
                                    // domains is null, every personal user takes the invite path.
                                    if (addOrInviteUser(userObj, domains)) { // valid user added to appAccount
                                        CSPersistenceAPIImpl.addMemberInAppAccount(zoid, zsoid, Long.parseLong(userObj.getZuid()), role, true, null, true, orgType); // Added to appAccount
                                    } else { // invalid user to be converted to OrgInvite
                                        if (userObj.getContactEmail() != null) {
                                            String emailId = userObj.getContactEmail();
                                            AccountsInternal.ServiceOrgInvitationURI sorgInvUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
                                            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(sorgInvUri);
                                            if (existingInvite != null) { // Remove any existing invite
                                                RestProtoUtil.DELETE(sorgInvUri);
                                            }
                                            Invitation invite = new Invitation(zsoidLong, userObj.getContactEmail(), role, null, null, null);
                                            invite.setUserType(7);
                                            String ipAddress = null;
                                            if (IAMUtil.getCurrentRequest() != null) {
                                                ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                                            }
                                            JSONObject args = new JSONObject();
                                            args.put("ZUID", zuid);
                                            args.put("ZOID", zoid);
                                            args.put("isConvertToOrgInvite", true);
                                            invite.setArgsData(args.toString());
                                            inviteUser(orgType, invite, ipAddress, null, sendMail);
                                        } else {
                                            LOGGER.log(Level.WARNING, "Personal User found {0} has no contact email, migrateToOrg for zsoid: {1}", new Object[]{userObj.getZuid(), zsoid});
                                        }
                                        updateMemberType(orgType, zsoidLong, Long.parseLong(userObj.getZuid()), 7);
                                    }
                                }
                                break;
                            case 2:
                                LOGGER.log(Level.WARNING, "Closed User found {0} during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                                break;
                            default:
                                LOGGER.log(Level.WARNING, "Non Normal User found {0} during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                                break;
                        }
                    } else {
                        LOGGER.log(Level.WARNING, "User {0} Not found during migrateToOrg for zsoid: {1}", new Object[]{zuid, zsoid});
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while migrating user {0} zsoid: {1}. Exception: {2}", new Object[]{zuid, zsoid, e});
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Fetches emailId domains of the user and orgDomain which are domain verified or zoho registered
     * 
     * 
     * @return Set of domain names or null on missing info
     * @throws IAMException
     */
    private Set<String> getDomains(User user, boolean includeOrg) throws IAMException {
        if (user == null) {
            return null;
        }
        Set<String> domains = new HashSet<String>();
        // Org domains are added only when includeOrg is set and the user belongs to an org. Only
        // verified or Zoho-registered domains count.
        if (includeOrg && user.isOrgUser()) { // add orgDomains
            List<OrgDomain> orgDomains = Util.ORGAPI.getAllOrgDomain(user.getZOID(), AccountsConstants.OrgDomainType.USER_PROVISIONING);
            if (orgDomains != null && !orgDomains.isEmpty()) {
                for (OrgDomain domain : orgDomains) {
                    if (domain.isVerified() || domain.isRegisteredByZoho()) {
                        domains.add(domain.getDomainName());
                    }
                }
            }
        }
        ArrayList<UserEmail> emails = user.getConfirmedEmailIds(); // fetches verified emails
        if (emails != null && !emails.isEmpty()) {
            for (UserEmail email : emails) { // adds all domains for verified user emails
                String domain = IAMUtil.getDomainFromEmail(email.getEmailId());
                if (domain != null) {
                    domains.add(domain);
                }
            }
        }
        // filteredDomains mutates the set it is given and returns the same instance.
        domains = filteredDomains(domains);
        if (domains.isEmpty()) {
            return null;
        }
        return domains;
    }

    private Set<String> getOrgDomains(long zoid) {
        Set<String> domains = null;
        try {
            List<OrgDomain> orgDomains = Util.ORGAPI.getAllOrgDomain(zoid, AccountsConstants.OrgDomainType.USER_PROVISIONING);
            if (orgDomains != null && !orgDomains.isEmpty()) {
                domains = new HashSet<String>();
                for (OrgDomain domain : orgDomains) {
                    if (domain.isVerified() || domain.isRegisteredByZoho()) {
                        domains.add(domain.getDomainName());
                    }
                }
                domains = filteredDomains(domains);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while fetching org domains zoid: {0}. Exception: {1}", new Object[]{zoid, e});
        }
        // Null covers three cases: a fetch failure, no org domains, and every domain being a
        // common one. Callers treat all three as "no domains".
        if(domains != null && domains.isEmpty()){
            //Can be null. so not sending as Collections.emptySet();
            return null;
        }
        return domains;
    }

    /**
     * Removes common domains from the domains set
     * 
     * @param domains set of domains to filter out
     * 
     * @return the filtered domains set
     */
    private Set<String> filteredDomains(Set<String> domains) {
        String commonDomains = AccountsConfiguration.getConfiguration("common.email.domains", "gmail.com,outlook.com,live.com,hotmail.com,zoho.com,zohomail.com,mail.ru,zohotest.com,zohomail.eu,zohomail.com.au,zohomail.cn,zoho.cn,zoho.au,zoho.in,zoho.eu,zoho.jp,localzoho.com");
        // Entries are matched exactly and case-sensitively. A configured value with spaces after
        // the commas would not remove those domains.
        String[] domainArray = commonDomains.split(",");
        for (int i = 0; i < domainArray.length; i++) {
            if (domains.contains(domainArray[i])) {
                domains.remove(domainArray[i]);
            }
        }
        return domains;
    }

    /**
     * Returns false only when the org has no policy. It returns true when no update was needed,
     * and otherwise the result of the policy update.
     */
    private boolean updateMaxOrgUsersCount(long zoid, int newUsersCount) throws IAMException {
        OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(zoid);
        if (orgPolicy != null) {
            long orgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid);
            long totalAllowedUsersCount = orgUsersCount + newUsersCount;
            int maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
            // The limit is raised only when existing plus new users reach or pass it, and then
            // with 10% headroom. For example, 90 + 10 = 100 against a limit of 100 becomes 110.
            if (totalAllowedUsersCount >= maxAllowedUsers) {
                totalAllowedUsersCount = totalAllowedUsersCount + (totalAllowedUsersCount / 10);
                return Util.ORGAPI.updateOrgPolicy(zoid, OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(totalAllowedUsersCount));
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean updateMaxOrgUsers(int orgtype, String zsoid, long count) throws IAMException {
        // Any invalid org type, zsoid or a count below 1 ends in Z103.
        if (orgtype != -1 && IAMUtil.isValidZid(zsoid) && count >= 1) {
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgtype, IAMUtil.getLong(zsoid));
            AppModelUtil.validateAppService(serviceOrg);
            // The max-users update applies only to service orgs already migrated to an org.
            if (!serviceOrg.isMigratedToOrg()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG112);
            }
            
            String zaid = RestProtoUtil.getZAIDFromZAAID(zsoid);
            if(!IAMUtil.isValid(zaid)){
                throw new IAMException(IAMException.IAMErrorCode.O111);
            }

            // Requests above this configured cap (default 2000) pass only for a paid subscription
            // with a known seat count. Otherwise O129 is thrown.
            long configuredMaxCount = IAMUtil.getLong(AccountsConfiguration.getConfiguration("max.org.users.update", "2000"));
            if (count > configuredMaxCount) {
                boolean skipMaxUsersConfigValidation = false;
                SubscriptionInfo subscriptionInfo = Util.getAppServiceSubscriptionInfo(orgtype, zsoid);
                if(subscriptionInfo != null && subscriptionInfo.isPaid()){
                    long paidUsersCount = subscriptionInfo.getPaidUsersCount();
                    if(paidUsersCount != -1){
                        // Paid seats get a 10% allowance, truncated by the cast. For example, 500
                        // paid seats allow up to 550; 25 allow 27.
                        paidUsersCount = (long) (paidUsersCount + paidUsersCount * 0.1); // adds a 10% allowance
                        if(count <= paidUsersCount){
                            skipMaxUsersConfigValidation = true;
                        }
                    }
                }

                if(!skipMaxUsersConfigValidation){
                    throw new IAMException(IAMException.IAMErrorCode.O129);
                }
            }

            long zoid = IAMUtil.getLong(zaid);
            
            long activeSorgMembersCount = Util.serviceOrgAPI.getMemberCount(orgtype, zsoid, 1);;
            long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);

            // This adds 10% (integer division) plus the active org users who are not active
            // members of this service org. For example, 1000 requested, 300 active org users and
            // 200 active members gives 1000 + 100 + 100 = 1200.
            count = count + (count/10) + (activeOrgUsersCount-activeSorgMembersCount);
            
            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
            // The policy is only raised, never lowered. If the computed count fits the current
            // limit, nothing is written.
            if(count <= policy.getMaxAllowedUsers()){
                return true;
            }

            RestProtoUtil.POSTonPUT(
                Accounts.getPolicyURI(zoid, OrgPolicy.Policy.MAX_USERS.getName()),
                AccountsProto.Account.Policy.newBuilder().setPolicyKey(OrgPolicy.Policy.MAX_USERS.getName()).setPolicyValue(String.valueOf(count)).build()
            );

            return true;
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
    }
    /**
     * Checks whether any confirmed email domain of the user is among the given org domains
     * 
     * 
     * @return true if one of the user's confirmed email domains is in orgDomains
     */
    private boolean addOrInviteUser(User user, Set<String> orgDomains) throws IAMException {
        if (user == null || orgDomains == null || orgDomains.isEmpty()) {
            return false;
        }
        Set<String> userDomains = getDomains(user, false);
        if (userDomains != null && userDomains.size() > 0) {
            for (String domain : userDomains) {
                if (orgDomains.contains(domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    

    /**
     * Combines the migration check and the invite-mandate check
     */
    private boolean canAddMember(ServiceOrg sorg) throws IAMException {
        // Adding is refused only when conversion is supported, the org is migrated, and invites
        // are mandatory, all three together.
        if (Util.isConvertToOrgSupported(sorg.getOrgType()) && sorg.isMigratedToOrg() && sorg.isInviteMandate()) {
            return false;
        }
        return true;
    }
	
	/**
	 * Adds each member of a migrated or invite-mandated service org; returns false without any
	 * remote call when the org type is -1, the org is null, or there are no members.
	 */
	private boolean checkAndAddMembers(int orgType , ServiceOrg serviceOrg,List<ServiceOrgMember> members,boolean addUser) throws IAMException {
		if(orgType == -1 || serviceOrg == null) {
			return false;
		}
		
		// Orgs that are neither migrated nor invite-mandated are left untouched.
		if (!serviceOrg.isMigratedToOrg() && !serviceOrg.isInviteMandate()) {
			return false;
		}
		
		if (members == null || members.isEmpty()) {
			return false;//No Members
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// The org id is derived from the service org id, and every same-org check below compares
		// against it.
		String zoid = RestProtoUtil.getZAIDFromZAAID(serviceOrg.getZsoid());
		
		Util.getValidatedOrg(zoid);
		
		String zsoid = serviceOrg.getZsoid();
		
		User sorgOwner = Util.USERAPI.getUserFromZUID(String.valueOf(serviceOrg.getOwner()));
		// Domains are looked up once before the loop and shared by all members.
		Set<String> domains = getDomains(sorgOwner, true);
		// The org's domains are used only when the owner lookup returns null; an empty set is kept
		// as is.
		if (domains == null) {
			domains = getOrgDomains(Long.parseLong(zoid));
		}
		
		
		for(ServiceOrgMember member : members) {
			try {
				User userObj = Util.USERAPI.getUserFromZUID(member.getZuid());
				if(userObj != null ) {
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
					memberB.setZuid(member.getZuid()).setUserRole(member.getUserRole());
					switch(userObj.getUserRealStatus()) {
						case 0 : 
						case 1 : 
							// Status 0 and 1 take the same path; they differ only in whether
							// invitation mail is sent.
							boolean sendMail = (userObj.getUserRealStatus() == 1);
							if(userObj.isOrgUser()) {
								// The org match ignores case; a user of this org is posted
								// directly, with no invitation.
								if(userObj.getZoid().equalsIgnoreCase(zoid)) {
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
								} else {
									// A user belonging to another org is still written as a
									// member, marked with user type 7 and not linked to the user,
									// and is then invited by contact email.
									memberB.setUserType(7);
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
									// With no contact email, the member record above is kept but
									// no invitation is created or updated.
									if(userObj.getContactEmail() != null) {
										String emailId = userObj.getContactEmail();
										AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId));
										if(existingInvite != null) {
											// Copies every field of the stored invitation and then
											// overrides only the user type, so role and other
											// fields already on it are kept.
											AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
											invDetails.setUserType(7);
											if (IAMUtil.isValid(existingInvite.getArgsData())){
												try {
								                    JSONObject args = new JSONObject(existingInvite.getArgsData());
								                    // ZUID and ZOID are added only when absent, so
								                    // values already in the stored args are never
								                    // overwritten.
								                    if (!args.has("ZUID")) {
								                        args.put("ZUID", userObj.getZuid());
								                    }
								                    if (!args.has("ZOID")) {
								                        args.put("ZOID", zoid);
								                    }
								                    invDetails.setArgsData(args.toString());
								                }catch(Exception e) {
								                	LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {userObj.getZuid(),zsoid});
								                }
											} else {
												JSONObject args = new JSONObject();
							                    args.put("ZUID", userObj.getZuid());
							                    args.put("ZOID", zoid);
							                    invDetails.setArgsData(args.toString());
											}
											
											AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
											// The invitation is updated in place rather than
											// created again; mail goes out only when the user's
											// status is 1.
											RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
											
										} else {
											// Long.parseLong throws for a non-numeric zsoid; here
											// the per-member catch logs it and moves on.
											Invitation invite = new Invitation(Long.parseLong(zsoid), emailId, member.getUserRole(),null , null, null);
											invite.setUserType(7);
											// The IP is filled in only when this runs inside a
											// request; otherwise the invitation is sent with a
											// null IP.
											String ipAddress = null;
											if(IAMUtil.getCurrentRequest() != null) {
												ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
				                            }
							                JSONObject args = new JSONObject();
						                    args.put("ZUID", userObj.getZuid());
						                    args.put("ZOID", zoid);
						                    invite.setArgsData(args.toString());
											inviteUser(orgType, invite, ipAddress, null, sendMail);
										}
									} else {
										LOGGER.log(Level.WARNING, "User found {0} has no contact email, add to zsoid: {1}", new Object[] {userObj.getZuid(),zsoid});
									}
								}
							} else {
								// For users outside any org, the domain check decides between
								// linking the member to the user and the type 7 member plus
								// invitation path.
								if (addOrInviteUser(userObj, domains)) {
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", true), memberB.build());
								} else {
									memberB.setUserType(7);
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
									if(userObj.getContactEmail() != null) {
										String emailId = userObj.getContactEmail();
										AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId));
										if(existingInvite != null) {
											AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
											invDetails.setUserType(7);
											if (IAMUtil.isValid(existingInvite.getArgsData())){
												try {
								                    JSONObject args = new JSONObject(existingInvite.getArgsData());
								                    if (!args.has("ZUID")) {
								                        args.put("ZUID", userObj.getZuid());
								                    }
								                    if (!args.has("ZOID")) {
								                        args.put("ZOID", zoid);
								                    }
								                    invDetails.setArgsData(args.toString());
								                }catch(Exception e) {
								                	LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {userObj.getZuid(),zsoid});
								                }
											} else {
												JSONObject args = new JSONObject();
							                    args.put("ZUID", userObj.getZuid());
							                    args.put("ZOID", zoid);
							                    invDetails.setArgsData(args.toString());
											}
											
											AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
											RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
										} else {
											Invitation invite = new Invitation(Long.parseLong(zsoid), emailId, member.getUserRole(),null , null, null);
											invite.setUserType(7);
											String ipAddress = null;
											if(IAMUtil.getCurrentRequest() != null) {
												ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
				                            }
							                JSONObject args = new JSONObject();
						                    args.put("ZUID", userObj.getZuid());
						                    args.put("ZOID", zoid);
						                    invite.setArgsData(args.toString());
											inviteUser(orgType, invite, ipAddress, null, sendMail);
										}
									} else {
										LOGGER.log(Level.WARNING, "User found {0} has no contact email, add to zsoid: {1}", new Object[] {userObj.getZuid(),zsoid});
									}
								}
							}
							break;
						// Closed and other statuses are only logged and skipped; nothing is posted
						// for them.
						case 2:
							LOGGER.log(Level.WARNING, "Closed User found {0} during addMember for zsoid: {1}", new Object[] {member.getZuid(),zsoid});
							break;
						default:
							LOGGER.log(Level.WARNING, "Non Normal User found {0} during migrateToOrg for zsoid: {1}", new Object[] {member.getZuid(),zsoid});
							break;
					}
				} else {
					LOGGER.log(Level.WARNING, "User {0} Not found during addMember for migrated zsoid: {1}", new Object[] {member.getZuid(),serviceOrg.getZsoid()});
				}
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while addingMember in zsoid: {0} zuid: {1}. Exception: {2}", new Object[] {zsoid,member.getZuid(),e});
			}
		}
		// True means the batch was attempted, not that every member was added.
		return true;
	}
	
	/**
	 * Single-member form of the batch method; unlike it, failures are not caught here and reach
	 * the caller.
	 */
	private boolean checkAndAddMember(int orgType , ServiceOrg serviceOrg,ServiceOrgMember member, boolean addUserToOrg) throws IAMException {
		if(orgType == -1 || serviceOrg == null) {
			return false;
		}
		
		if (!serviceOrg.isMigratedToOrg() && !serviceOrg.isInviteMandate()) {
			return false;//Not Migrated
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		String zoid = RestProtoUtil.getZAIDFromZAAID(serviceOrg.getZsoid());
		
		Util.getValidatedOrg(zoid);
		
		String zsoid = serviceOrg.getZsoid();
		
		// Stays true for status 0 and 1; becomes false for closed, other or unknown users.
		boolean status = true;
		
		User userObj = Util.USERAPI.getUserFromZUID(member.getZuid());
		if(userObj != null ) {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
			memberB.setZuid(member.getZuid()).setUserRole(member.getUserRole());
			switch(userObj.getUserRealStatus()) {
				case 0 : 
				case 1 : 
					boolean sendMail = (userObj.getUserRealStatus() == 1);
					if(userObj.isOrgUser()) {
						if(userObj.getZoid().equalsIgnoreCase(zoid)) {
							// A user of the same org is posted as a member linked to the user,
							// with no invitation.
							RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", true), memberB.build());
						} else {
							memberB.setUserType(7);
							RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
							if(userObj.getContactEmail() != null) {
								String emailId = userObj.getContactEmail();
								AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId));
								if(existingInvite != null) {
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
									invDetails.setUserType(7);
									if (IAMUtil.isValid(existingInvite.getArgsData())){
										try {
						                    JSONObject args = new JSONObject(existingInvite.getArgsData());
						                    if (!args.has("ZUID")) {
						                        args.put("ZUID", userObj.getZuid());
						                    }
						                    if (!args.has("ZOID")) {
						                        args.put("ZOID", zoid);
						                    }
						                    invDetails.setArgsData(args.toString());
						                }catch(Exception e) {
						                	LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {userObj.getZuid(),zsoid});
						                }
									} else {
										JSONObject args = new JSONObject();
					                    args.put("ZUID", userObj.getZuid());
					                    args.put("ZOID", zoid);
					                    invDetails.setArgsData(args.toString());
									}
									
									AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
									RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
								} else {
									// A non-numeric zsoid makes Long.parseLong throw here, and
									// nothing in this method catches it.
									Invitation invite = new Invitation(Long.parseLong(zsoid), emailId, member.getUserRole(), null, null, null);
									invite.setUserType(7);
									String ipAddress = null;
									if(IAMUtil.getCurrentRequest() != null) {
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
		                            }
					                JSONObject args = new JSONObject();
				                    args.put("ZUID", userObj.getZuid());
				                    args.put("ZOID", zoid);
				                    invite.setArgsData(args.toString());
									inviteUser(orgType, invite, ipAddress, null, sendMail);
								}
							} else {
								LOGGER.log(Level.WARNING, "User found {0} has no contact email, add to zsoid: {1}", new Object[] {userObj.getZuid(),zsoid});
							}
						}
					} else {
						// Domains are fetched only on this branch, so same-org and other-org users
						// never trigger the owner lookup.
						User sorgOwner = Util.USERAPI.getUserFromZUID(String.valueOf(serviceOrg.getOwner()));
						Set<String> domains = getDomains(sorgOwner, true);
						if (domains == null) {
							domains = getOrgDomains(Long.parseLong(zoid));
						}
						if (addOrInviteUser(userObj, domains)) {
							RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", true), memberB.build());
						} else {
							memberB.setUserType(7);
							RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
							if(userObj.getContactEmail() != null) {
								String emailId = userObj.getContactEmail();
								AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId));
								if(existingInvite != null) {
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
									invDetails.setUserType(7);
									if (IAMUtil.isValid(existingInvite.getArgsData())){
										try {
						                    JSONObject args = new JSONObject(existingInvite.getArgsData());
						                    if (!args.has("ZUID")) {
						                        args.put("ZUID", userObj.getZuid());
						                    }
						                    if (!args.has("ZOID")) {
						                        args.put("ZOID", zoid);
						                    }
						                    invDetails.setArgsData(args.toString());
						                }catch(Exception e) {
						                	LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {userObj.getZuid(),zsoid});
						                }
									} else {
										JSONObject args = new JSONObject();
					                    args.put("ZUID", userObj.getZuid());
					                    args.put("ZOID", zoid);
					                    invDetails.setArgsData(args.toString());
									}
									
									AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
									RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
								} else {
									Invitation invite = new Invitation(Long.parseLong(zsoid), emailId, member.getUserRole(), null, null, null);
									invite.setUserType(7);
									String ipAddress = null;
									if(IAMUtil.getCurrentRequest() != null) {
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
		                            }
					                JSONObject args = new JSONObject();
				                    args.put("ZUID", userObj.getZuid());
				                    args.put("ZOID", zoid);
				                    invite.setArgsData(args.toString());
									inviteUser(orgType, invite, ipAddress, null, true);
								}
							} else {
								LOGGER.log(Level.WARNING, "User {0} has no contact email addMember for zsoid: {1}", new Object[] {userObj.getZuid(),zsoid});
							}
						}
					}
					break;
				case 2:
					LOGGER.log(Level.WARNING, "Closed User found {0} during addMember for zsoid: {1}", new Object[] {member.getZuid(),zsoid});
					status = false;
					break;
				default:
					LOGGER.log(Level.WARNING, "Non Normal User found {0} during migrateToOrg for zsoid: {1}", new Object[] {member.getZuid(),zsoid});
					status = false;
					break;
			}
		} else {
			LOGGER.log(Level.WARNING, "User {0} Not found during addMember for migrated zsoid: {1}", new Object[] {member.getZuid(),serviceOrg.getZsoid()});
			// An unknown ZUID is logged and reported as false rather than thrown.
			status = false;
		}
		return status;
	}
    
	/**
	 * Only a service org with no parent yet can be associated; the parent link is written last,
	 * after all members have been processed.
	 */
	public boolean associateToParentAccount(int orgType, String zsoid, String owner, String parentZid, int parentOrgType, boolean retainAdminRole) throws IAMException {
		// When parentOrgType is -1, SORG123 is thrown even if parentZid is also invalid.
		if (!IAMUtil.isValid(parentZid) || parentOrgType == -1) {
			throw new IAMException(parentOrgType == -1 ? IAMException.IAMErrorCode.SORG123 : IAMException.IAMErrorCode.SORG117);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		// Both parent fields must still be -1; a service org that already has any parent falls
		// through to SORG120.
		if (serviceOrg.getParentOrgType() == -1 && serviceOrg.getParentZaaid() == -1) {
			// A service org that already has a directory cannot take a directory-type parent.
			if (serviceOrg.getDirectoryZaaid() != -1 && parentOrgType == AccountsConstants.OrgType.DIRECTORY.getType()) {
				throw new IAMException(IAMException.IAMErrorCode.SORG120);
			}
			boolean addToOrg = false;
			String zoid = null;
			// An app-account parent always turns on addToOrg, with zoid taken from the parent's
			// zaid.
			if (AccountsConstants.OrgType.isAppAccountType(parentOrgType)) {
				AppAccount parent = Util.appAccountVOAPI.getAppAccount(parentOrgType, Long.parseLong(parentZid));
				if (parent == null) {
					throw new IAMException(IAMException.IAMErrorCode.SORG117);
				}
				// A migrated service org may only join an app account whose zaid matches the ID
				// derived from zsoid.
				if (serviceOrg.isMigratedToOrg()) {
					String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
					if (!parent.getZaid().equals(sorgZoid)) {
						throw new IAMException(IAMException.IAMErrorCode.SORG116);
					}
				}
				addToOrg = true;
				zoid = parent.getZaid();
				// Without a valid owner, the parent's owner is used; that user supplies the
				// domains below.
				owner = IAMUtil.isValid(owner) ? owner : String.valueOf(parent.getOwner());
			}
			else {
				ServiceOrg parent = Util.serviceOrgAPI.getServiceOrg(parentOrgType,  Long.parseLong(parentZid));
				if (parent == null) {
					throw new IAMException(IAMException.IAMErrorCode.SORG117);
				}
				
				// When both sides are migrated, their derived IDs must match and addToOrg stays
				// false. If the parent's derived ID is invalid, only a warning is logged and
				// association goes on.
				if (serviceOrg.isMigratedToOrg() && parent.isMigratedToOrg()) {
					String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
					String parentZoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
					if (IAMUtil.isValid(parentZoid)) {
						if (!parentZoid.equals(sorgZoid)) {
							throw new IAMException(IAMException.IAMErrorCode.SORG116);
						}
					}else {
						LOGGER.log(Level.WARNING, "Invalid parent zsoid org: {0} during associate soid {1}", new Object[] {parentZid, zsoid});
					}
				}
				else if (parent.isMigratedToOrg()) {
					addToOrg = true;
					zoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
				}
				owner = IAMUtil.isValid(owner) ? owner : String.valueOf(parent.getOwner());
				
			}
			
			Set<String> parentZuidSet = getParentMembers(parentOrgType, parentZid);
			Map<String, ServiceOrgMember> memberMap = new HashMap<String, ServiceOrgMember>();
			Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
			if (membersIterator != null) {
				while (membersIterator.hasNext()) {
					ServiceOrgMember member = membersIterator.next();
					// Members with user type 5 or 6, or with the external-user role, are never
					// carried over.
					if (member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6) {
						memberMap.put(member.getZuid(), member);
					}
				}
			}
			// Members already in the parent are dropped so that only new members are associated.
			for (String zuid : parentZuidSet) {
				if (memberMap.containsKey(zuid)) {
					memberMap.remove(zuid);
				}
			}
			User user = Util.USERAPI.getUserFromZUID(owner);
			// With no members left, no policy or member change is made, but the parent link is
			// still written.
			if (!memberMap.isEmpty()) {
				Set<String> domains = getDomains(user, true);
				if(addToOrg) {
					// The limit is raised by the number of remaining members before any is
					// associated. A failed update is only logged and does not stop the
					// association.
					boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid), memberMap.size());
					if (!policyUpdate) {
						LOGGER.log(Level.WARNING, "Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}", new Object[] {zoid, zsoid});		
					}
				}
				checkAndAssociate(orgType, zsoid, parentOrgType, parentZid, zoid, memberMap, domains, addToOrg, retainAdminRole);
			}
			
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
			// A directory parent is stored as the directory zaaid, not as parent type and zaaid.
			if (parentOrgType == AccountsConstants.OrgType.DIRECTORY.getType()) {
				sorgB.setDirectoryZaaid(parentZid);
			}
			else {
				sorgB.setParentOrgType(parentOrgType).setParentZaaid(parentZid);
			}
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());
		} else {
			throw new IAMException(IAMException.IAMErrorCode.SORG120);
		}
		
		return true;
	}
    
    /**
     * Returns false only for a missing parent type or ID. Otherwise it returns true even if every
     * member fails, because each member's exception is logged inside the loop.
     */
    private boolean checkAndAssociate(int orgType, String zsoid, int parentOrgType, String parentZid, String zoid, Map<String, ServiceOrgMember> memberMap, Set<String> domains, boolean addToOrg, boolean retainAdmin) throws IAMException {
    	if (parentOrgType == -1 || !IAMUtil.isValid(parentZid)) {
    		return false;
    	}
    	
		boolean isAppAccount = AccountsConstants.OrgType.isAppAccountType(parentOrgType);
		long parentZidLong = Long.valueOf(parentZid);
		long zsoidLong = Long.valueOf(zsoid);
		long zoidLong = -1;
		if (addToOrg) {
			zoidLong = Long.valueOf(zoid);	
			// Called outside the per-member try, so anything it throws aborts the whole call
			// before any member is touched.
			Util.getValidatedOrg(zoid);
		}
		
		int parentOrgOrgType = ServiceOrgUtil.getconvertedOrgType(parentOrgType);

		for (String zuid : memberMap.keySet()) {
			try {
				User userObj = Util.USERAPI.getUserFromZUID(zuid);
				if (userObj == null) {
					LOGGER.log(Level.WARNING, "User {0} Not found during associateToParent for zsoid: {1} to ZID", new Object[] {zuid, zsoid, parentZid});
					continue;
				}
				// Only statuses 0 and 1 go on; every other status skips the member with a warning.
				switch (userObj.getUserRealStatus()) {
				case 2: // closed user
					LOGGER.log(Level.WARNING, "Closed User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[] {zuid, zsoid, parentZid});
					continue;
				case 0:
				case 1:
					break;
				default :
					LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[] {zuid, zsoid, parentZid});
					continue;
				}
				ServiceOrgMember member = memberMap.get(zuid);
				// Admin and moderator both collapse to role 1. Which role name 1 gets depends on
				// whether the ADMIN or the MODERATOR role int equals 1.
				int role = (member.isAdmin()||member.isModerator()) ? 1 : 0;
				String newUserRoleName = null;
				// Without retainAdmin, every member joins as a plain user.
				if (!retainAdmin) {
					role = 0;
					newUserRoleName = "User";
				}
				else if (role == AppServiceMember.UserRole.ADMIN.getRoleInt()) {
					newUserRoleName = "SuperAdmin";
				}
				else if (role == AppServiceMember.UserRole.MODERATOR.getRoleInt()) {
					newUserRoleName = "Admin";
				}
				else {
					newUserRoleName = "User";
				}
				
				// Mail goes only to active users, and is turned off below when the user has no
				// contact email.
				boolean sendMail = userObj.isActive();
				
				if (addToOrg) {
					if (userObj.isOrgUser()) {
						// A user already in the target org is not invited. For a service-org
						// parent it is only added as a member, and for an app-account parent
						// nothing is done.
						if (userObj.getZoid().equalsIgnoreCase(zoid)) { //same org user
							if (!isAppAccount) {
								AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
								memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
								RestProtoUtil.POST( AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZid, parentOrgType)
										.addAttribute("add_member_to_user", false), memberB.build());
							}
							continue;
						}else { //From External users of other org
							// The first listed email stands in for a missing contact email, with
							// mail suppressed. With no email at all, the member is skipped without
							// an invite.
							String contactEmail = null;
							if (userObj.getContactEmail() != null) {
								contactEmail = userObj.getContactEmail();
							}else {
								//No Contact email found
								if (userObj.getEmails() != null && userObj.getEmails().size() > 0) {
									contactEmail = ((UserEmail) userObj.getEmails().get(0)).getEmailId();
								}
								sendMail = false;
								LOGGER.log(Level.WARNING, "Org User found {0} has no contact email hence sending to {1}, associate for zsoid: {2}", new Object[] {zuid, (contactEmail != null ? contactEmail : "NoNE"), zsoid });
							}
							
							if (IAMUtil.isValid(contactEmail)) {
								if(isAppAccount) {
									Invitation invite = new Invitation(zoidLong, contactEmail, member.getUserStatus(), parentZidLong, newUserRoleName, role , null, null, -1, null);
									invite.setUserType(7);
									String ipAddress = null;
									if (IAMUtil.getCurrentRequest() != null) {
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
									}
									JSONObject args = new JSONObject();
									args.put("ZUID", zuid);
									args.put("ZOID", zoid);
									invite.setArgsData(args.toString());
									Util.appAccountVOAPI.inviteUserToAppAccount(parentOrgType, invite,ipAddress, null, sendMail);
								}else {
									// An existing invitation for this email is updated rather than
									// duplicated.
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZid, parentOrgType, contactEmail));
									if (existingInvite != null) {
										AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
										invDetails.setUserType(7);
										// Existing ZUID and ZOID args are kept and only missing
										// ones are added. Unparsable args are logged, left
										// unchanged, and the invite is still saved.
										if (IAMUtil.isValid(existingInvite.getArgsData())) {
											try {
												JSONObject args = new JSONObject(existingInvite.getArgsData());
												if (!args.has("ZUID")) {
													args.put("ZUID", zuid);
												}
												if (!args.has("ZOID")) {
													args.put("ZOID", zoid);
												}
												invDetails.setArgsData(args.toString());
											}catch (Exception e) {
												LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}",  new Object[] {zuid, zsoid});
											}
										}else {
											JSONObject args = new JSONObject();
											args.put("ZUID", zuid);
											args.put("ZOID", zoid);
											invDetails.setArgsData(args.toString());
										}
										
										com.zoho.accounts.AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZid, parentOrgType, contactEmail);
										// allow.restrict is sent as "true"; send.mail follows
										// sendMail.
										RestProtoUtil.PUT(invUri
												.addAttribute("allow.restrict", "true")
												.addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
									}else {
										Invitation invite = new Invitation(parentZidLong, contactEmail, role, null, null, null);
										invite.setUserType(7);
										String ipAddress = null;
										if (IAMUtil.getCurrentRequest() != null) {
											ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
										}
										JSONObject args = new JSONObject();
										args.put("ZUID", zuid);
										args.put("ZOID", zoid);
										invite.setArgsData(args.toString());
										inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
									}
									// The member is added with user type 7 whether the invite was
									// new or updated.
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
									memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
									memberB.setUserType(7);
									RestProtoUtil.POST( AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZid, parentOrgType).addAttribute("add_member_to_user", false), memberB.build());
								}
							}
							continue;
						}
					}else {
						// A personal user accepted by addOrInviteUser joins the org directly, and
						// add_member_to_user is true here only. Otherwise the same invite flow as
						// for other-org users follows.
						if (addOrInviteUser(userObj, domains)) {
							Util.USERAPI.assignUserToOrg(userObj.getZUID(), zoidLong, role, false, true);
							AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
							memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
							RestProtoUtil.POST( AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZid, parentOrgType).addAttribute("add_member_to_user", true), memberB.build());
							continue;
						}else {
							String contactEmail = null;
							if (userObj.getContactEmail() != null) {
								contactEmail = userObj.getContactEmail();
							}else {
								//No Contact email found
								if (userObj.getEmails() != null && userObj.getEmails().size() > 0) {
									contactEmail = ((UserEmail) userObj.getEmails().get(0)).getEmailId();
								}
								sendMail = false;
								LOGGER.log(Level.WARNING, "Personal User found {0} has no contact email hence sending to {1}, associate for zsoid: {2}", new Object[] {zuid, (contactEmail != null ? contactEmail : "NoNE"), zsoid });
							}
							
							if (IAMUtil.isValid(contactEmail)) {
								if(isAppAccount) {
									Invitation invite = new Invitation(zoidLong, contactEmail, member.getUserStatus(), parentZidLong, newUserRoleName, role, null, null, -1, null);
									invite.setUserType(7);
									String ipAddress = null;
									if (IAMUtil.getCurrentRequest() != null) {
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
									}
									JSONObject args = new JSONObject();
									args.put("ZUID", zuid);
									args.put("ZOID", zoid);
									invite.setArgsData(args.toString());
									Util.appAccountVOAPI.inviteUserToAppAccount(parentOrgType, invite,ipAddress, null, sendMail);
								}else {
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZid, parentOrgType, contactEmail));
									if (existingInvite != null) {
										AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
										invDetails.setUserType(7);
										if (IAMUtil.isValid(existingInvite.getArgsData())) {
											try {
												JSONObject args = new JSONObject(existingInvite.getArgsData());
												if (!args.has("ZUID")) {
													args.put("ZUID", zuid);
												}
												if (!args.has("ZOID")) {
													args.put("ZOID", zoid);
												}
												invDetails.setArgsData(args.toString());
											}catch (Exception e) {
												LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}",  new Object[] {zuid, zsoid});
											}
										}else {
											JSONObject args = new JSONObject();
											args.put("ZUID", zuid);
											args.put("ZOID", zoid);
											invDetails.setArgsData(args.toString());
										}
										
										com.zoho.accounts.AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZid, parentOrgType, contactEmail);
										RestProtoUtil.PUT(invUri
												.addAttribute("allow.restrict", "true")
												.addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
									}else {
										Invitation invite = new Invitation(parentZidLong, contactEmail, role, null, null, null);
										invite.setUserType(7);
										String ipAddress = null;
										if (IAMUtil.getCurrentRequest() != null) {
											ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
										}
										JSONObject args = new JSONObject();
										args.put("ZUID", zuid);
										args.put("ZOID", zoid);
										invite.setArgsData(args.toString());
										inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
									}
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
									memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
									memberB.setUserType(7);
									RestProtoUtil.POST( AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZid, parentOrgType).addAttribute("add_member_to_user", false), memberB.build());
								}
							}
							continue;
						}
					}
				}else {
					// Without addToOrg, the member is added straight to the parent with the
					// computed role; role names are not used here.
					Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
				}
					
			}catch (Exception e) {
				// A failure affects only this member; the loop goes on with the next one.
				String msg = "Exception while associte user "+zuid+ " of zsoid: "+zsoid+" to parent "+parentZid;
				LOGGER.log(Level.WARNING, msg, e);
			}
		}

		return true;
    }

    /**
     * Delegates with a fixed third argument of 1.
     */
    private Set<String> getParentMembers(int orgType, String zid) throws IAMException {
    	return getParentMembers(orgType, zid, 1);
    }


	/**
	 * Collects the zuids of the parent's members, using the app-account API for app-account types
	 * and the service-org API otherwise. A null iterator yields an empty set, and the set drops
	 * duplicates.
	 */
	private Set<String> getParentMembers(int orgType,  String zid, int memberType)throws IAMException
	{
		Set<String> zuids = new HashSet<String>();

		if(AccountsConstants.OrgType.isAppAccountType(orgType))
		{
			String ALL_ZARID = "-1"; //NO I18N
			Iterator<AccountMember> membersIterator = Util.appAccountVOAPI.getMembersIterator(orgType, Long.valueOf(zid), -1, ALL_ZARID, memberType);
			if(membersIterator!=null)
			{
				while(membersIterator.hasNext())
				{
					AccountMember member = membersIterator.next();
					zuids.add(member.getZuid());
				}
			}
		}
		else
		{
			Iterator<ServiceOrgMember> membersIterator = Util.serviceOrgAPI.getMembersIterator(orgType, Long.valueOf(zid));
			if(membersIterator!=null)
			{
				while(membersIterator.hasNext())
				{
					ServiceOrgMember member = membersIterator.next();
					zuids.add(member.getZuid());
				}
			}
		}
		return zuids;
	}
	
	/**
	 * Links a service org to a parent service org and copies over members the parent lacks. An
	 * invalid parent throws, but an invalid zsoid or orgType of -1 returns false.
	 */
	public boolean associateServiceOrgParent(int orgType, String zsoid,String owner, String parentZid, int parentOrgType, boolean retainAdminRole) throws IAMException
	{
		if(! IAMUtil.isValid(parentZid) || parentOrgType == -1)
		{
			// A parentOrgType of -1 reports SORG123 even if parentZid is also invalid.
			throw new IAMException(parentOrgType == -1 ? IAMErrorCode.SORG123 : IAMErrorCode.SORG117);
		}

		if(!IAMUtil.isValid(zsoid) || orgType==-1 )
		{
			return false;
		}

		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
		if(serviceOrg==null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		else if(! serviceOrg.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG111);
		}
		else if(serviceOrg.getParentOrgType()!=-1 || serviceOrg.getParentZaaid()!=-1 || serviceOrg.getDirectoryZaaid()!=-1)
		{
			// Any existing parent type, parent zaaid or directory link blocks a new association.
			throw new IAMException(IAMErrorCode.SORG120);
		}

		if(AccountsConstants.OrgType.isAppAccountType(parentOrgType))
		{
			throw new UnsupportedOperationException("Method is Not Supported for AppAccount parent");
		}


		ServiceOrg parentServiceOrg = Util.serviceOrgAPI.getServiceOrg(parentOrgType, Long.parseLong(parentZid));
		if(parentServiceOrg==null || !parentServiceOrg.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG117);
		}

		// With no valid owner given, the parent's owner is used.
		owner = IAMUtil.isValid(owner)?owner:String.valueOf(parentServiceOrg.getOwner());

		// Operation types: 1 means both orgs are migrated to the same org, 2 means only the parent
		// is migrated, 3 means only this service org is migrated, and 4 (the default) means
		// neither is migrated.
		int operationType = 4;
		String zoid = null;

		if(serviceOrg.isMigratedToOrg() && parentServiceOrg.isMigratedToOrg()) // parent and from sorg both as orgID
		{
			// Both ids must resolve to the same zaid; otherwise SORG116 is thrown.
			String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
			String parentZoid =  RestProtoUtil.getZAIDFromZAAID(parentZid);

			if(!IAMUtil.isValid(parentZoid)) //NO I18N
			{
				LOGGER.log(Level.WARNING, "Invalid parent zsoid org: {0} during associate soid {1}", new Object[]{parentZid, zsoid}); //NO I18N
				// Here an unresolvable parent zoid returns false. In the parent-only branch below,
				// it throws SORG117 instead.
				return false;
			}
			if(!parentZoid.equals(sorgZoid)) //NO I18N
			{
				throw new IAMException(IAMErrorCode.SORG116);
			}
			operationType = 1; // same orgs ids
			zoid = parentZoid;
		}
		else if(parentServiceOrg.isMigratedToOrg()) // only the parent is migrated to an org
		{
			zoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
			if(!IAMUtil.isValid(zoid)) //NO I18N
			{
				LOGGER.log(Level.WARNING, "Parent soid mig issue : {0} during associate soid {1}", new Object[]{parentZid, zsoid}); //NO I18N
				throw new IAMException(IAMErrorCode.SORG117);
			}
			operationType = 2; // associate from sorg to parent
		}
		else if(serviceOrg.isMigratedToOrg()) // only the sorg is migrated to an org
		{
			operationType = 3;
		}




		//get users of parent
		Set<String> parentZuidSet = getParentMembers(parentOrgType, parentZid);

		// Keyed by zuid. User types 5 and 6 and external-role members are never copied to the
		// parent.
		Map<String, ServiceOrgMember> memberMap = new HashMap<String,ServiceOrgMember>();
		Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
		if(membersIterator!=null)
		{
			while(membersIterator.hasNext())
			{
				ServiceOrgMember member = membersIterator.next();
				if(member.getUserType()==5 || member.getUserRole()==AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() || member.getUserType()==6)
				{
					continue;
				}
				memberMap.put(member.getZuid(), member);
			}
		}
		
		//memberMap contains final result to associate
		for(String zuid : parentZuidSet)
		{
			// Drops members the parent already has, so only new ones are added.
			if(memberMap.containsKey(zuid))
			{
				memberMap.remove(zuid);
			}
		}
		if(memberMap.size()>0)
		{
			User user = Util.USERAPI.getUserFromZUID(owner);

			if(operationType == 2) 
			{
				// Raises the org's user limit by the number of members about to be added. Failure
				// is only logged and the association continues.
				boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid), memberMap.size());
				if(!policyUpdate)
				{
					LOGGER.log(Level.WARNING, "Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}",new Object[]{zoid, zsoid});
				}
			}

			Set<String> domains = getDomains(user, true);
			long parentZidLong = Long.parseLong(parentZid);
			long zsoidLong = Long.parseLong(zsoid);
			// zoid is only known when the parent is migrated to an org
			long zoidLong = IAMUtil.isValid(zoid) ? Long.parseLong(zoid) : -1L;
			for(String zuid : memberMap.keySet())
			{
				ServiceOrgMember member = memberMap.get(zuid);
				// Admins and moderators map to role 1, everyone else to 0. If retainAdminRole is
				// false, everyone gets 0.
				int role = member.isAdmin() || member.isModerator() ? 1 : 0 ;

				if(!retainAdminRole)
				{
					role = 0;
				}

				if(operationType == 1)
				{
					Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
				}
				else if(operationType == 2)
				{
					// For type 2, an org user already in the parent's zoid is added directly.
					// Other org users with real status 0 or 1 are invited as user type 7, with
					// ZUID/ZOID args, and their member type in this service org becomes 7 even
					// when they have no contact email. Any other status is only logged.
					User userObj = Util.USERAPI.getUserFromZUID(zuid);
					if(userObj!=null)
					{
						if(userObj.isOrgUser())
						{
							if(zoid.equalsIgnoreCase(userObj.getZoid()))
							{
								Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
							}
							else if(userObj.getUserRealStatus() == 1 || userObj.getUserRealStatus() == 0)
							{
								// The invitation mail is sent only to active users.
								boolean sendMail = userObj.isActive();
								if(userObj.getContactEmail()!=null)
								{
									Invitation invite = new Invitation(parentZidLong, userObj.getContactEmail(), role, null, null,null);
									invite.setUserType(7);
									String ipAddress = null;
									// Without a current request, such as on a background thread,
									// the invite carries a null IP.
									if(IAMUtil.getCurrentRequest() != null)
									{
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
									}
									JSONObject args = new JSONObject();
									args.put("ZUID",zuid);
									args.put("ZOID",zoid);
									invite.setArgsData(args.toString());
									inviteUser(parentOrgType, invite, ipAddress, null,sendMail);
								}
								else
								{
									LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, associate for zsoid: {1}",new Object[]{zuid, zsoid});
								}
								updateMemberType(orgType, zsoidLong, userObj.getZUID(), 7);
							}
							else
							{
								LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}",new Object[]{zuid, zsoid, parentZid});
							}
						}
						else
						{
							// A non-org user who passes addOrInviteUser is assigned to the zoid
							// and then added. Otherwise it falls through to the same invite path
							// used for org users.
							if(addOrInviteUser(userObj, domains))
							{
								Util.USERAPI.assignUserToOrg(userObj.getZUID(), zoidLong,role, false, true);
								Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
							}
							else if(userObj.getUserRealStatus() == 1 || userObj.getUserRealStatus() == 0)
							{
								boolean sendMail = userObj.isActive();
								if(userObj.getContactEmail()!=null)
								{
									Invitation invite = new Invitation(parentZidLong, userObj.getContactEmail(), role, null, null,null);
									invite.setUserType(7);
									String ipAddress = null;
									if(IAMUtil.getCurrentRequest() != null)
									{
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
									}
									JSONObject args = new JSONObject();
									args.put("ZUID",zuid);
									args.put("ZOID",zoid);
									invite.setArgsData(args.toString());
									inviteUser(parentOrgType, invite, ipAddress, null,sendMail);
								}
								else
								{
									LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, associate for zsoid: {1}",new Object[]{zuid, zsoid});
								}
								updateMemberType(orgType, zsoidLong, userObj.getZUID(), 7);
							}
							else
							{
								LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}",new Object[]{zuid, zsoid, parentZid});
							}
						}
					}
					else
					{
						LOGGER.log(Level.WARNING, "User {0} Not found during associateToParent for zsoid: {1} to ZID",new Object[]{zuid, zsoid, parentZid});
					}
				}
				else if(operationType == 3)
				{
					Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
				}
				else //operationType == 4
				{	
				    Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
				}
			}
		}

		// The parent link is written only after every remaining member has been handled. It is
		// written even when no member needed adding.
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder();
		// A directory parent is stored as the directory zaaid. Any other parent is stored as
		// parent org type plus zaaid.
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
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build() );
		return true;
	}
	
	/**
	 * Invites an active member of the service org into the owner's org. Unless ignore_api_acl is
	 * already "true", the caller must be an active, non-normal member of childZsoid if given,
	 * otherwise of zsoid. Returns false when the owner has no zoid.
	 */
	public boolean inviteExistingMember(int orgType, String zsoid, int childOrgType, String childZsoid, String emailId, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useServiceOrgLogo, int expiryDays, String acceptUrl, String rejectUrl, String replyToEmail) throws IAMException 
	{
	    if(!Util.isOrgConversionSupportedService(orgType)) //conditions checking if service not supported
        {
	        throw new IAMException(IAMErrorCode.SORG161);
        }
	    if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
	    {
    	    //Check if current user is admin or moderator of the child zsoid, or of the zsoid when no child is given.
    	    if(IAMUtil.getCurrentUser()==null)
            {
    	        throw new IAMException(IAMErrorCode.AA126);
            }
    	    if(IAMUtil.isValid(childZsoid))
            {
    	        long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
    	        long childZSOID =  IAMUtil.getLong(childZsoid);
                ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID,zuid);
                if(serviceOrgMember==null || ! serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
                {
                    throw new IAMException(IAMErrorCode.ACL01);
                }
            }
    	    else 
    	    {
    	        long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
                long zsoidLong = IAMUtil.getLong(zsoid);
    	        ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(orgType, zsoidLong,zuid);
    	        if(serviceOrgMember==null || ! serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
                {
                    throw new IAMException(IAMErrorCode.ACL01);
                }
    	    }
    	    // Marks the ACL check as done on this thread, so later calls on the same thread skip
    	    // it; nothing here clears the flag.
    	    ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
	    }
	    // Set on every call, unlike the ACL flag above.
	    ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
	    long zsoidLong = IAMUtil.getLong(zsoid);
		AppService sorg = AppModelUtil.checkAndGetAppService(orgType, zsoidLong);
		if(sorg==null || !sorg.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG111);
		}
		// check if parent available
		if(sorg.getParentZaaid()!=-1)
		{
			// A service org with a parent may invite only without mail, unless the service ignores
			// the parent for invites.
			if(sendMail && ! Util.ignoreParentForInvite(orgType))
			{
				throw new IAMException(IAMErrorCode.SORG130);
			}
		}
		
		User user = Util.USERAPI.getUser(emailId);
		ServiceOrgMember member = null;
		if(user != null && user.isActive())
		{
			// check if user is part of service org for the route
			member = Util.serviceOrgAPI.getMember(orgType, zsoidLong, user.getZUID());
			if(member == null || ! member.isActive())
			{
				throw new IAMException(IAMErrorCode.SORG103);
			}
		}
		else
		{
			throw new IAMException(IAMErrorCode.U101);
		}
		
		/* Get invitation language which has been set while invitation is sent as individual user  */
		Invitation existingInvite = Util.serviceOrgAPI.getInvitation(orgType, zsoidLong, emailId);
		//Check whether reply to  domain is Authorized.
		boolean isValidReplyTo = false;
		// A reply-to is considered only when it differs from the invitee, and used only if
		// checkReplyto accepts it.
		if(IAMUtil.isValid(replyToEmail) && !replyToEmail.equalsIgnoreCase(emailId))
		{
			isValidReplyTo = checkReplyto(orgType,sorg.getZid(),replyToEmail);
		}
		 
		JSONObject argsDataObj = null;
		// Starts from the existing invitation's args so its keys survive. EXPIRY_DAYS is added
		// only when expiryDays is not -1.
		if(existingInvite != null && IAMUtil.isValid(existingInvite.getArgsData()))
		{
			argsDataObj = new JSONObject(existingInvite.getArgsData());
		}
		else
		{
			argsDataObj = new JSONObject();
		}
		if(expiryDays!= -1)
		{
			argsDataObj.put("EXPIRY_DAYS", expiryDays); //NO I18N
		}
		if(isValidReplyTo)
		{
			argsDataObj.put("REPLY_TO",replyToEmail); //NO I18N
		}
		if(existingInvite != null && IAMUtil.isValid(existingInvite.getInvitationLanguage()))
		{
			argsDataObj.put("invitation_language", existingInvite.getInvitationLanguage()); //NO I18N
		}
		String zoid = getSorgOwnerZOID(orgType, zsoid, String.valueOf(sorg.getOwner()));
		if(IAMUtil.isValid(zoid))
		{
			argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(),true);
			argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), zoid);

			int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			ServiceOrgSubService.ServiceOrgInvitation.Builder inv = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setEmailId(emailId)
			.setUserType(7);
			// The invite keeps the member's current role and starts with status 0.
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

			// Always true here, since ADD_TO_ORG and ZOID were just put.
			if(argsDataObj.length() > 0)
			{
				inv.setArgsData(argsDataObj.toString());
			}
			AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoidLong, orgType, emailId);
			invUri.addAttribute("send.mail", sendMail?"true":"false");
			if(useServiceOrgLogo)
	    	{
	    		// The attribute carries whether a logo exists, and is sent only when requested.
	    		invUri.addAttribute("use.serviceorg.logo", Util.serviceOrgAPI.isServiceOrgLogoExist(orgType, zsoidLong));
	    	}
			JSONObject job = AppModelUtil.validateCustomParams(orgType, sorg.getZid(), customParam);
			if(job != null && job.length() > 0)
			{
				invUri.addAttribute("CUSTOM_PARAM", job);
			}
			RestProtoUtil.POSTonPUT(invUri, inv.build());
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null when no templates are returned or on any exception, which is logged. Each
	 * template's file path is built from its template id.
	 */
	public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zsoid) throws IAMException 
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		try 
		{
			ServiceOrgInvitationTemplate[] tpls = AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType).GETS();
			if(tpls == null)
			{
				return null;
			}
			List<InvitationTemplate> list= new ArrayList<InvitationTemplate>();
			for(ServiceOrgInvitationTemplate tpl :tpls)
			{
				String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zsoid, tpl.getTemplateId());
				list.add(AppModelUtil.getInvitationTemplate(filePath,tpl.getTemplateId(),tpl.getTemplateName(),tpl.getSenderEmailId(),tpl.getReplyToEmailId() ,tpl.getEmailSubject()));
			}
			return list;
		}
		catch (Exception e) 
		{
			String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zsoid : "+zsoid;
			LOGGER.log(Level.SEVERE,message,e);
			return null;
		}
		
	}
	@Override
	public InvitationTemplate getInvitationTemplate(int orgType, String zsoid, long templateID) throws IAMException 
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// Built before the try, so a failure's log line can name the path; null is returned on a
		// missing template or any exception.
		String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zsoid, templateID);
		try 
		{
			ServiceOrgInvitationTemplate tpl = AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType, templateID).GET();
			if(tpl == null)
			{
				return null;
			}
			return AppModelUtil.getInvitationTemplate(filePath, tpl.getTemplateId(), tpl.getTemplateName(), tpl.getSenderEmailId(),tpl.getReplyToEmailId(), tpl.getEmailSubject());
		}
		catch (Exception e) 
		{
			String message = "!!!Exception while fetching invitation template from DFS FilePath : "+filePath;
			LOGGER.log(Level.SEVERE,message,e);
			return null;
		}
	}

	@Override
	public long addOrUpdateInvitationTemplate(int orgType, String zsoid, InvitationTemplate obj) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		long templateID = -1;
		try
		{
			// A positive template ID means update an existing template. Zero or negative creates a
			// new one under a freshly generated ID.
			if(obj.getTemplateID() > 0)
			{
				Message tpl = RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType, obj.getTemplateID()));
				if(tpl == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.TPL002);
				}
				templateID = ((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate) tpl).getTemplateId();

				AppModelUtil.validateTemplate(obj, false);
				// On update the body is stored only when a new one is given. A failed store raises
				// TPL001 before any metadata is written.
				if (obj.getBody() != null && !AppModelUtil.sanitaizeTemplateAndStore(orgType, zsoid, templateID, obj))
				{
					throw new IAMException(IAMException.IAMErrorCode.TPL001);
				}
				// Only non-null fields are copied into the update. If none are set, no PUT is
				// sent, so a body-only change touches just the stored body.
				boolean updateTemplate = false;
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate.Builder builder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate.newBuilder();
				if (obj.getTemplateName() != null)
				{
					updateTemplate = true;
					builder.setTemplateName(obj.getTemplateName());
				}
				if (obj.getEmailSubject() != null)
				{
					updateTemplate = true;
					builder.setEmailSubject(obj.getEmailSubject());
				}
				if (obj.getSenderEmail() != null)
				{
					updateTemplate = true;
					builder.setSenderEmailId(obj.getSenderEmail());
				}
				if (obj.getReplyToEmail() != null)
				{
					updateTemplate = true;
					builder.setReplyToEmailId(obj.getReplyToEmail());
				}
				if (updateTemplate)
				{
					RestProtoUtil.PUT(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType, obj.getTemplateID()), builder.build());
				}
				return obj.getTemplateID();
			}
			else
			{
				// The ID is generated first because the body is stored under it. The record is
				// posted only after that store succeeds.
				templateID = UniqueIDGenerator.getNextLongID();
				AppModelUtil.validateTemplate(obj, true);
				if(!AppModelUtil.sanitaizeTemplateAndStore(orgType, zsoid, templateID, obj))
				{
					throw new IAMException(IAMException.IAMErrorCode.TPL001);
				}
				RestProtoUtil.POST(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate.newBuilder()
						.setTemplateId(templateID)
						.setTemplateName(obj.getTemplateName())
						.setEmailSubject(obj.getEmailSubject())
						.setSenderEmailId(obj.getSenderEmail())
						.setReplyToEmailId(obj.getReplyToEmail())
						.build());

				return templateID;
			}
		}
		catch (IAMException e)
		{
			// Rethrown unchanged so TPL001/TPL002 and validation codes reach the caller. Every
			// other failure is logged and mapped to Z101.
			throw e;
		}
		catch (Exception e)
		{
			// templateID is still -1 here if the failure came before it was assigned, for example
			// in the initial GET.
			String message = "!!!Exception while updating invitation template DFS FilePath : " + templateID;
			LOGGER.log(Level.SEVERE, message, e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}

	@Override
	public boolean deleteInvitationTemplate(int orgType, String zsoid, long templateID) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zsoid, templateID);
		try
		{
			// The stored file is removed before the record. If that removal fails, the record is
			// kept and false is returned. Exceptions are logged and also reported as false.
			if (!AccountsSetup.getInstance().deleteDFolderPermanently(filePath))
			{
				return false;
			}
			return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType, templateID));
		}
		catch (Exception e)
		{
			String message = "!!!Exception while deleting invitation template FilePath : " + filePath;
			LOGGER.log(Level.SEVERE, message, e);
			return false;
		}
	}

	/**
	 * The zsoid is looked up as a ZUID, and it must resolve to a group user. Otherwise SORG155 is
	 * thrown. The org type must support app passwords (AA121), and the service org must pass
	 * validateServiceOrgStatus.
	 */
	public User validateServiceOrgForAppPassword(int orgType, long zsoid) throws IAMException
	{
		if(!IAMUtil.isAppPasswordSupported(orgType))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA121);
		}
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(sorg);
		User user = Util.USERAPI.getUserFromZUID(String.valueOf(zsoid));
		if(user != null && user.isGroup())
		{
			return user;
		}
		throw new IAMException(IAMException.IAMErrorCode.SORG155);
	}

	@Override
	public String generateAppSpecificPassword(int orgType, long zsoid, String keyLabel, String ipAddress) throws IAMException
	{
		User user = validateServiceOrgForAppPassword(orgType, zsoid);
		return CSPersistenceAPIImpl.generateAppPassword(user.getZaid(), user.getZuid(), keyLabel, ipAddress, orgType);
	}

	@Override
	public boolean verifyAppPassword(int orgType, long zsoid, String password) throws IAMException
	{
		User user = validateServiceOrgForAppPassword(orgType, zsoid);
		// The audit entry is written only after a successful verification. A failed password
		// returns false with no audit.
		if(Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), user.getZUID(), password))
		{
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			String ip = IAMUtil.getRemoteUserIPAddress(request);
			String userAgent = IAMUtil.getUserAgent(request);
			Service ser = Util.getCurrentService();
			// Falls back to "AaaServer" when the request has no current service.
			String serviceName = ser != null ? ser.getServiceName() : "AaaServer";
			CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(user.getZaid(), "" + zsoid, user.getPrimaryEmail(), System.currentTimeMillis(),
				ip, serviceName, userAgent, AccountsAuditConstants.AuditRequestType.IS_SERVER.getType());
			return true;
		}
		return false;
	}

	@Override
	public boolean deleteAppSpecificPassword(int orgType, long zsoid, String keyLabel) throws IAMException
	{
		User user = validateServiceOrgForAppPassword(orgType, zsoid);
		try
		{
			return Accounts.getAppPasswordURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPPASSWORD.KEY_LABEL, keyLabel)).build().DELETE();
		}
		catch (ResourceException re)
		{
			com.zoho.accounts.internal.util.Util.throwIAMException(re);
			return false;
		}
	}

	@Override
	public boolean setServiceOrgConfiguration(int orgType, String zsoid, String configName, String configValue) throws IAMException
	{
		// -1 is rejected as an org type with SORG101 before any other check.
		if(orgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		if(!IAMUtil.isValidZid(zsoid) || !IAMUtil.isValid(new Object[]{configName, configValue}))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		// Configuration names that isInternalAppServiceConfiguration reports as internal cannot be
		// set or removed here (AA127). Reading them through getServiceOrgConfiguration has no such
		// check.
		if(AppModelUtil.isInternalAppServiceConfiguration(configName))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(serviceOrg);

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgConfigurationURI configURI = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, configName);
		try
		{
			RestProtoUtil.POSTonPUT(configURI, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build());
			// Validation errors above are thrown. Failures of the write itself are logged and
			// reported as false.
			return true;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while post/put serviceOrg configuration orgType :: {0}, zsoid :: {1}, Ex :: {2}", new Object[]{orgType, zsoid, ex});
		}
		return false;
	}

	@Override
	public boolean removeServiceOrgConfiguration(int orgType, String zsoid, String configName) throws IAMException
	{
		if(orgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		if(!IAMUtil.isValidZid(zsoid) || !IAMUtil.isValid(configName))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(AppModelUtil.isInternalAppServiceConfiguration(configName))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(serviceOrg);

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgConfigurationURI configURI = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, configName);
		try
		{
			return RestProtoUtil.DELETE(configURI);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while remove serviceOrg configuration orgType :: {0}, zsoid :: {1}, Ex :: {2}", new Object[]{orgType, zsoid, ex});
		}
		return false;
	}

	@Override
	public String getServiceOrgConfiguration(int orgType, String zsoid, String configName) throws IAMException
	{
		if(orgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		if(!IAMUtil.isValidZid(zsoid) || !IAMUtil.isValid(configName))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(serviceOrg);

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgConfigurationURI configURI = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType, configName);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration sorgConfig = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(configURI);
		// Null when the configuration is not present for this service org.
		return sorgConfig != null ? sorgConfig.getConfigValue() : null;
	}

	private boolean checkAndAddMember(ServiceOrg sorg, User user, AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder member) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(sorg.getOrgType());
		AccountsInternal.ServiceOrgMemberURI memURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, sorg.getZsoid(), sorg.getOrgType());
		// Migrated service orgs are checked against the org found from the zsoid. Only a member
		// from a different org gets the user type and the add_member_to_user=false attribute.
		// Every other member is posted exactly as the caller built it.
		if(sorg.isMigratedToOrg())
		{
			String zoid = RestProtoUtil.getZAIDFromZAAID(sorg.getZsoid());
			// This call is made only for its validation. The returned org is not used.
			Util.getValidatedOrg(zoid);
			// the user belongs to a different org than the one this service org was migrated to
			if(IAMUtil.isValid(zoid) && user.isOrgUser() && !zoid.equals(user.getZoid()))
			{
				member.setUserType(4);
				memURI.addAttribute("add_member_to_user", false);
			}
		}
		RestProtoUtil.POST(memURI, member.build());
		return true;
	}

	@Override
	public boolean addInvitedMember(int orgType, String zsoid, ServiceOrgMember member, String emailId) throws IAMException
	{
		if(!IAMUtil.isValidZid(zsoid) || member == null || !IAMUtil.isValidZid(member.getZuid()))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(sorg);
		User user = Util.getValidatedUser(member.getZuid());
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
		memberB.setZuid(String.valueOf(member.getZUID()))
								.setIsActive(member.getUserStatus());
		// -1 means the value was not given. The field is then left unset on the builder.
		if(member.getUserRole() != -1)
		{
			memberB.setUserRole(member.getUserRole());
		}
		if(member.getUserType() != -1)
		{
			memberB.setUserType(member.getUserType());
		}

		// A valid email must belong to this user (U174 otherwise). Only an invitation for that
		// exact email with status 1 lets the member be added.
		if(IAMUtil.isValidEmailId(emailId))
		{
			if(!(user.getEmailIds().contains(emailId)))
			{
				throw new IAMException(IAMException.IAMErrorCode.U174);
			}
			Invitation invitation = Util.serviceOrgAPI.getInvitation(orgType, IAMUtil.getLong(zsoid), emailId);
			if(invitation != null && invitation.getStatus() == 1)
			{
				return checkAndAddMember(sorg, user, memberB);
			}
		}
		else
		{
			// With no usable email, invitations are matched against all of the user's confirmed
			// emails, split on commas. The first invitation with status 1 on any page adds the
			// member and ends the search.
			String emails = com.zoho.accounts.internal.util.Util.getUserConfirmedEmails(user);
			if(IAMUtil.isValid(emails))
			{
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				Criteria invCri = new Criteria(AccountsInternal.RESOURCE.SERVICEORGINVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[])emails.split(","));
				AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType).getQueryString().setCriteria(invCri).build();
				while(invUri.hasNext())
				{
					try
					{
						AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] invs = invUri.next();
						if(IAMUtil.isValidArray(invs))
						{
							for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv : invs)
							{
								if (inv.getStatus() == 1)
								{
									return checkAndAddMember(sorg, user, memberB);
								}
							}
						}
					}
					catch (ResourceException e)
					{
						// A failing page is logged and the loop moves on to the next page, so one
						// bad page does not abort the search.
						LOGGER.log(Level.WARNING, "Exception while adding invited members orgType :: {0}, zsoid :: {1},  zuid :: {2}, Ex :: {3}", new Object[]{orgType, zsoid, member.getZuid(), e});
					}
				}
			}
		}
		// Reached when no invitation with status 1 matches, or when the given email has no such
		// invitation.
		return false;
	}
	
	/**
	 * Fetches a list of KYC contacts from the service with respect to the input params.
	 *
	 * @param orgType           - REQUIRED
	 * @param zsoids            - REQUIRED - N * ZSOIDs
	 * @param role              - REQUIRED
	 * @return - list of KYC Contact by orgType, ZSOID and MYCDataRole, or null if none are found
	 * @throws IAMException
	 */
	@Override
	public List<KYCContact> getKYCContacts(int orgType, String[] zsoids, KYCContact.MYCDataRole role) throws IAMException
	{
		// Stays null until the first contact is found, so callers get null rather than an empty
		// list when nothing matches. Invalid zsoids are skipped with a warning.
		List<KYCContact> contacts = null;
		com.zoho.accounts.internal.util.Util.validateMYCInputs(orgType, zsoids, role);
		for(String zsoid : zsoids)
		{
			if(!IAMUtil.isValidZid(zsoid))
			{
				LOGGER.log(Level.WARNING,"Invalid ZSOID passed ZSOID:{0}",zsoid);
			}
			else
			{
				try {
					int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
					AccountsInternal.ServiceOrgKYCURI uri = AccountsInternal.getServiceOrgKYCURI(sorgType, zsoid);
					if(KYCContact.MYCDataRole.ALL != role)
					{
						// The role's enum name is used as a field name of SERVICEORGKYCCONTACT, so
						// every role other than ALL needs a field with the same name.
						Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGKYCCONTACT.valueOf(role.name()), true);
						uri.addSubResource(AccountsInternal.RESOURCE.SERVICEORGKYCCONTACT.table(), criteria);
					}
					else
					{
						uri.addSubResource(AccountsInternal.RESOURCE.SERVICEORGKYCCONTACT.table());
					}

					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC kycDetails = uri.GET();
					if (kycDetails != null && kycDetails.getServiceOrgKYCContactCount() > 0)
					{
						if (contacts == null)
						{
							contacts = new ArrayList<>();
						}
						List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact> list = kycDetails.getServiceOrgKYCContactList();
						for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact : list)
						{
							contacts.add(ProtoToZliteUtil.toServiceOrgKYCContact(contact));
						}
					}
					else
					{
						LOGGER.log(Level.INFO, "There are no KYC Details Contacts associated to the matching ZSOID::{0} and OrgType::{1}", new Object[]{zsoid, orgType});
					}
				}
				catch (ResourceException e)
				{
					LOGGER.log(Level.SEVERE,"Exception While fetching the ZSOID : {0} , role : {1} and orgType : {2} ",new Object[] {zsoid, role, orgType});
					LOGGER.log(Level.SEVERE, "@@@Exception while fetching the  MYC Data", e);
					// Any fetch failure aborts the whole call with SORG128, and contacts already
					// collected for earlier zsoids are discarded.
					throw new IAMException(IAMException.IAMErrorCode.SORG128);
				}
			}
		}
		return contacts;
	}
	
	/**
	 * Lets the invited user reject an invitation. Returns true only when both the invitation
	 * digest is deleted and the invitation is marked rejected. Failures after the caller check
	 * return false rather than throw.
	 */
	public boolean rejectInvitation(int orgType, String zsoid, String invitedEmail) throws IAMException {

		// orgType -1 is rejected outright. The invitee may be an email address or a mobile number
		// in IAM format.
		if ((orgType == -1) || !IAMUtil.isValidZid(zsoid) || !(IAMUtil.isValidEmailId(invitedEmail)||IAMUtil.isValidIAMMobileFormat(invitedEmail))) {
			throw new IAMException(IAMErrorCode.Z103);
		}
		
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong((zsoid)));
		//Service Org Verification
		validateServiceOrgStatus(serviceOrg);
		
		User currentUser=IAMUtil.getCurrentUser();
		boolean isUserAllowed=false;
		// Only a signed-in user holding the invited email or phone as one of their own identifiers
		// may reject. Otherwise ACL01 is thrown, or U101 when no user is signed in.
		if(currentUser!=null){
		List<UserEmail> emailsList=currentUser.getEmails();
		if(IAMUtil.isValidCollection(emailsList)){
		for(UserEmail userEmail:emailsList){
			if((userEmail.isEmailId() || userEmail.isPhoneNumber()) && userEmail.getEmailId().equals(invitedEmail)){
				isUserAllowed=true;
				break;
			}
		}
		}
		if(isUserAllowed){
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternal.ServiceOrgInvitationURI invitationURI=AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, invitedEmail);
		
		try{
			ServiceOrgInvitation inv=invitationURI.GET();
			// This INV001 is caught by the catch below, so the caller gets false rather than the
			// exception.
			if(inv==null){
				throw new IAMException(IAMErrorCode.INV001);
			}
			// The count is carried into the update below; for example, a stored count of 2 is
			// written back as 3.
			int rejectedCount=inv.getRejectedCount()+1;
			
			String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, false);
			if (!IAMUtil.isValid(serviceName)) {
				LOGGER.log(Level.INFO, "Invalid Service Name while deleting invitation digest.");
				return false;
			}
			boolean isDigestDeleted = false;
			
			// Matches the digest for this invitee, this service org ("sorg" zid type) and this
			// service's app name, ordered by CREATED_TIME.
			Criteria criteria= new Criteria(Accounts.RESOURCE.DIGEST.EMAIL_ID, invitedEmail)
		            .and(Accounts.RESOURCE.DIGEST.ZID, zsoid)
		            .and(Accounts.RESOURCE.DIGEST.ZID_TYPE, "sorg")
		            .and(Accounts.RESOURCE.DIGEST.APP_NAME, serviceName);
			
			Accounts.DigestURI digestURI= (Accounts.DigestURI)Accounts.getDigestURI("system").getQueryString().setCriteria(criteria)
		            .setOrderBy(Accounts.RESOURCE.DIGEST.CREATED_TIME.column(), false).build();
			
			AccountsProto.Account.Digest digestObj = digestURI.GET();
			if(digestObj != null) {
				isDigestDeleted = RestProtoUtil.DELETE(Accounts.getDigestURI("system", digestObj.getDigest()));
			}
			// The digest is deleted before the invitation is updated. If no digest is found or the
			// delete fails, the invitation is left untouched.
			if (!isDigestDeleted) {
				return false;
			}
			
			// Status 2 marks the invitation rejected.
			RestProtoUtil.PUT(invitationURI,ServiceOrgInvitation.newBuilder().setStatus(2).setRejectedCount(rejectedCount).build());
			return true;
		}
		catch(Exception ex){
			LOGGER.log(Level.WARNING, "Exception while rejecting serviceorg invitation. Ex : ",ex);
			return false;
		}
		
		}else{
			throw new IAMException(IAMErrorCode.ACL01);
		}
		
		}else{
			throw new IAMException(IAMErrorCode.U101);
		}
		
		
	}
	
	@Override
	public Map<Integer, List<String>> getChildAppServices(int orgType, String bundleZid) throws IAMException {
		AppService app = AppModelUtil.validateAndGetAppServiceFromZID(orgType, bundleZid, false);
		
		ServiceOrgChildZID[] zids = (ServiceOrgChildZID[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgChildZIDURI(app.getZaid(),bundleZid));
		// Returns null, not an empty map, when the bundle has no children.
		if(zids==null || zids.length==0){
			return null;
		}
		Map<Integer,List<String>> zidData = new HashMap<Integer, List<String>>();
		// Groups child zids by child org type. For example, children (5,a), (5,b), (7,c) give
		// {5:[a,b], 7:[c]}.
		for(ServiceOrgChildZID zid:zids){
			if(!zidData.containsKey(zid.getChildOrgType())){
				zidData.put(zid.getChildOrgType(), new ArrayList<String>());
			}
			zidData.get(zid.getChildOrgType()).add(zid.getChildZid());
		}
		return zidData;
	}
	
	public boolean pauseServiceOrg(int orgType,String zsoid, boolean toPause) throws IAMException{
		return AppModelUtil.pauseAppService(orgType, zsoid, toPause);
	}
	
	public Map<String,List<String>> pauseAppService(int parentOrgType, String parentZid, Map<String,List<String>> childAppServices, boolean toPause) throws IAMException{
		return AppModelUtil.pauseAppService(parentOrgType, parentZid, childAppServices, toPause);
	}
	
	public boolean addTempMemberForParent(int orgType, String zsoid,int childOrgType, String childZid, String zuid, String[] zarids)
			throws IAMException {
		return AppModelUtil.addTempMemberForParent(orgType, zsoid, childOrgType, childZid, zuid, null);
	}
	
	public boolean transferTempMemberForParent(int orgType,String zsoid,int childOrgType,String childZid,String zuid, String[] zarids) throws IAMException {
		return AppModelUtil.transferTempMemberForParent(orgType, zsoid, childOrgType, childZid, zuid, null);
		
	}

	/**
	 * Replaces the member's custom roles with exactly the given zarids. Every new zarid must be
	 * valid for the org type, and the member must already hold zarids.
	 */
	public boolean updateMemberRole(int orgType, String zsoid, String zuid, String[] zarids) throws IAMException {
		if (!ServiceOrgUtil.isSorgCustomRoleEnabled(orgType)) {
			throw new IAMException(IAMErrorCode.SORG162);
		}
		
		if (!IAMUtil.isValid(zsoid, zuid) || !IAMUtil.isValidArray(zarids)) { // No i18n
			throw new IAMException(IAMErrorCode.Z233);
		}

		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoid));
		validateServiceOrgStatus(sorg);
		
		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, IAMUtil.getLong(zsoid), IAMUtil.getLong(zuid));
		if(member == null) {
			throw new IAMException(IAMErrorCode.SORG103);
		}
		if (!member.hasZarids()) {
			throw new IAMException(IAMErrorCode.SORG163);
		}

		List<ServiceOrgMemberRole> newMemberRoles = new ArrayList<>();

		for (String zarid : zarids) {
            if (!member.getZarids().contains(zarid)) {
                if (!ServiceOrgUtil.isValidRoleForSorg(orgType, zarid)) {
                    throw new IAMException(IAMErrorCode.AA105);
                }
                newMemberRoles.add(ServiceOrgMemberRole.newBuilder().setZarid(zarid).build());
            }
        }
        
        int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType);

        // New roles are added before the others are removed, so the requested roles already exist
        // when the remaining ones are deleted.
        if (!newMemberRoles.isEmpty()) {
			RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zsoid, orgType, zuid), newMemberRoles.toArray(new ServiceOrgMemberRole[newMemberRoles.size()]));
		}

        //skip deletion when the member holds no roles outside the given ones
        boolean toSkipDelete = newMemberRoles.size()+member.getZarids().size() == zarids.length;
        // For example, a member holding {a,b,d} with zarids {a,c} gets c added (1+3=4, not 2),
        // then b and d deleted. A member holding {a,b} with zarids {a,b,c} gives 1+2=3, so nothing
        // is deleted.
        if(!toSkipDelete) {
			RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zsoid, orgType, zuid).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, Criteria.Comparator.NOT_IN, (Object[])zarids)).build());
        }
        return true;
	}

	/**
	 * Zarid values "0", "1" and "2" are stored as the member's userRole. Any other value is added
	 * as a custom member role.
	 */
	private AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder constructMember(String zuid, String zarid) {
	    
	    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder builder =  AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setZuid(zuid);
	    switch (zarid) {
        case "0":
            builder.setUserRole(0);
            break;
        case "1":
            builder.setUserRole(1);
            break;
        case "2":
            builder.setUserRole(2);
            break;
        default:
            builder.addServiceOrgMemberRole(ServiceOrgMemberRole.newBuilder().setZarid(zarid));
            break;
        }
		
	    return builder;
	    
	}
	
	@Override
	public String addServiceOrgToPartner(int orgType, String partnerZid, String orgName, String orgDisplayName, String emailID, String password, String firstName,
			String lastName, boolean isOnetimePassword, String zarid) throws IAMException {
		//Creating new zaid
		int serviceType = ServiceOrgUtil.getconvertedOrgType(orgType);
		if (serviceType == -1) {
			throw new IAMException(IAMErrorCode.AA115);
		}
		
		// Only values other than "0", "1" and "2" are checked as custom roles for the org type.
		if(!zarid.equals("0") && !zarid.equals("1") && !zarid.equals("2")) {
			boolean isRoleValid = ServiceOrgUtil.isValidRole(orgType, zarid);
			
			if(!isRoleValid) {
				throw new IAMException(IAMErrorCode.AA105);
			}
		}
		AppService distApp = AppModelUtil.validateAndGetAppServiceFromZID(orgType, partnerZid, true);
		distApp = AppModelUtil.getCurrentAppService(orgType, -1, distApp);
		
		// The partner's current app service must exist and have account type 1.
		if (distApp == null || distApp.getAccountType() != 1) {
			throw new IAMException(IAMErrorCode.ZP102);
		}
		
		//Validate the email of the new user
		if (emailID != null && (IAMUtil.isValidEmailId(emailID))) {
			// Lowercased before the blocked-domain and existence checks, so a case variant of an
			// existing address is rejected with U106.
			emailID = emailID.toLowerCase();
			if(IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID)) {
				throw new IAMException(IAMErrorCode.U112,IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
			}
			boolean isEmailExist = Util.USERAPI.isEmailExist(emailID.toLowerCase());
			if (isEmailExist) {
				throw new IAMException(IAMErrorCode.U106);
			}
		} else {
			throw new IAMException(IAMErrorCode.U104);
		}
		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setUserStatus(1).setUserRole(2);
		AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailID).setIsPrimary(true).setIsVerified(false).build();
		userBuilder.addUserEmail(userEmail);
		
		if (IAMUtil.isValid(firstName)) {
			userBuilder.setFirstName(firstName);
		}
		if (IAMUtil.isValid(lastName)) {
			userBuilder.setLastName(lastName);
		}
		
		// The password is optional. When given, it must meet the policy of the partner app's org,
		// or of its owner's org when the app has no zoid. The check is skipped if neither zoid is
		// known.
		if (Util.isValid(password)) {
			
			long zoid = distApp.getZOID();
			if(zoid == -1) {
				User owner = Util.USERAPI.getUserFromZUID(distApp.getOwner()+"");
				if(owner == null) {
					throw new IAMException(IAMErrorCode.O101);
				} else {
					zoid = owner.getZOID();
				}
			}
			if (zoid != -1) {
				boolean isPassworPolicyMatches = CSPersistenceAPIImpl.isPasswordPolicyMatches(zoid, password);
				if (!isPassworPolicyMatches) {
					throw new IAMException(IAMErrorCode.PP100);
				}
			}
			AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOnetimePassword).build();
			userBuilder.setPassword(userPass);		
		}
		AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgDisplayName).setAccountType(AccountsConstants.AccountType.PERSONAL.name()).setIsEnabled(true);
		
		ab.addUser(userBuilder);
		// Creates the new account with its first user and asks for a mail to be sent. The returned
		// URI's resource instance is the new zoid.
		URI ouri = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute("send.mail", "true"), ab.build());
		String zoid = ouri.getResourceInstance();
		String zuid = null;
		if (zoid != null) {
			//fetch the zuid for the given emailId
			User user = Util.USERAPI.getUser(emailID);
			if(user != null) {
				zuid = user.getZuid();
			} else {
				//fetch the zuid for the new zaid
				AgentResourceProto.ZAID.ZUID zUID = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(AgentResource.getZUIDURI(zoid));
				if(zUID != null) {
					zuid = zUID.getZuid();
				}
			}
			LOGGER.log(Level.INFO, "New Partner added : User object {0}, ZUID : {1}", new Object[] {user, zuid});
			// Without a zuid the account stays created but no service org is made, and null is
			// returned.
			if(zuid!= null) {
				ServiceOrgSubService.Builder accBuilder=ServiceOrgSubService.newBuilder().setSubOrgType(orgType).setZuid(zuid).setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType()).setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt());
				accBuilder.setServiceOrgSubServiceInfo(ServiceOrgSubServiceInfo.newBuilder().setPartnerZid(partnerZid).build());
				
				if (zarid != null) {
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memBuilder = constructMember(zuid, zarid);
					accBuilder.addServiceOrgMember(memBuilder);
				}
				
				AccountsInternal.ServiceOrgURI appUri = AccountsInternal.getServiceOrgURI(serviceType);
				URI uri = RestProtoUtil.POST(appUri, AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder().setOrgName(orgName).setCreatedBy(zuid).setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType()).setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt()).addServiceOrgSubService(accBuilder).build());
				String zsoid = uri.getResourceInstance();
				
				// Links the partner as parent (P2C) of the new service org. partnerZid fills both
				// parent zid and partner zoid, and zsoid fills both child zid and child zaaid.
				PartnerZAAID paz = PartnerZAAID.newBuilder().setParentZid(partnerZid).setPartnerZoid(partnerZid).setChildZid(zsoid).setChildZaaid(zsoid).setDisplayName(orgName).setZidType(orgType).setZidRelation(AccountsConstants.ZIDRelationType.P2C.getType()).build();
				
				RestProtoUtil.POST(AccountsInternal.getPartnerZAAIDURI(serviceType, zsoid), paz);
				return zsoid;
			}
		}
		return null;
	}

	
	
	public VOMap<VOMap<List<String>>> associateToParent(int childOrgType, String childZsoid, String parentOwner, int parentOrgType, String parentZid) throws IAMException
	{
		// -1 marks an unset org type and is rejected along with any invalid id.
		if ( childOrgType == -1 || parentOrgType == -1
				|| !IAMUtil.isValidZid(childZsoid) || !IAMUtil.isValidZid(parentOwner) || !IAMUtil.isValidZid(parentZid))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}

		Triple<ServiceOrg, User, String> validatedResult = validateParentAppAndOwnerUser(childOrgType, childZsoid, parentOrgType, parentZid, parentOwner);

		VOMap<List<String>> associateToParentConflictUsers = checkAssociateToParentConflictUsers(parentOrgType, parentZid, validatedResult);

		// Every conflict type is counted here, including the ones skipped below and the external
		// ones, so the raised limit can exceed the members actually added.
		int memberSize = 0;

		for (String key : associateToParentConflictUsers.keySet())
		{
			memberSize += associateToParentConflictUsers.get(key).size();
		}

		String parentZoid = validatedResult.getRight();

		// The parent zoid is only known for an app account parent or a migrated service org
		// parent; otherwise the user limit is left untouched.
		if(IAMUtil.isValid(parentZoid))
		{
			long parentZoidLong = IAMUtil.getLong(parentZoid);
			OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(parentZoidLong);

			long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(parentZoidLong, 1);
			long totalAllowedUsersCount = activeOrgUsersCount + memberSize;
			int maxAllowedUsers = orgPolicy.getMaxAllowedUsers();

			if (totalAllowedUsersCount >= maxAllowedUsers)
			{
				/*
				 * Append 10% to existing count of allowed users
				 */

				totalAllowedUsersCount = totalAllowedUsersCount + (totalAllowedUsersCount / 10);

				RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(parentZoidLong, OrgPolicy.Policy.MAX_USERS.getName()),
						AccountsProto.Account.Policy.newBuilder().setPolicyKey(OrgPolicy.Policy.MAX_USERS.getName()).setPolicyValue(String.valueOf(totalAllowedUsersCount)).build()
						);
	
			}
		}

		VOMap<List<String>> errorToZuids = new VOMap<List<String>>();

		for (String associationConflict : associateToParentConflictUsers.keySet())
		{
			BundleConflictType conflictType = BundleConflictType.conflictOf(associationConflict);

			// Skipped types still appear under CONFLICT in the result, but no member is added for
			// them.
			if (!conflictType.shouldProcessByIAM())
			{
				continue;
			}

			for (String zuid : associateToParentConflictUsers.get(associationConflict))
			{
				try
				{
					// Active conflict types add the member with status 1, inactive ones with 0.
					int memberStatus = (conflictType.isActive()) ? 1 : 0;

					boolean isAdded = false;

					if (conflictType.isExternal())
					{
						isAdded = processExternalUserForParentApp(parentOrgType, parentZid, zuid, memberStatus);
					}
					else
					{
						isAdded = processUserForParentApp(parentOrgType, parentZid, parentZoid, zuid, memberStatus);
					}

					if (!isAdded)
					{
						AppModelUtil.addResponse(IAMErrorCode.APSER108.getErrorCode(), zuid, errorToZuids);
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.INFO, "Error while adding member:{0}, ex:{1}", new Object[] { zuid, e });

					IAMErrorCode errorCode = IAMErrorCode.Z101;

					if ((e instanceof IAMException) && (((IAMException) e).getErrorCodeObj() != null))
					{
						errorCode = ((IAMException) e).getErrorCodeObj();
					}

					AppModelUtil.addResponse(errorCode.getErrorCode(), zuid, errorToZuids);
				}
			}
		}

		// This runs even when some or all members failed, so the child is linked to the parent
		// regardless of the ERROR entries. A directory parent sets only the directory id.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
		if (parentOrgType == OrgType.DIRECTORY.getType())
		{
			sorgB.setDirectoryZaaid(parentZid);
		}
		else
		{
			sorgB.setParentOrgType(parentOrgType);
			sorgB.setParentZaaid(parentZid);
		}
		VOMap<VOMap<List<String>>> result = new VOMap<VOMap<List<String>>>();
		result.put("CONFLICT", associateToParentConflictUsers);
		result.put("ERROR", errorToZuids);

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(childOrgType);
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, childZsoid, childOrgType)
		, sorgB.build());

		return result;
	}

	private boolean processUserForParentApp(int parentOrgType, String parentZid, String parentZoid, String zuid, int memberStatus) throws IAMException
	{
		User user = Util.getValidatedUser(zuid);

		long parentZidLong = Long.parseLong(parentZid);
		OrgType parentOrgTypeEnum = OrgType.valueOf(parentOrgType, false, true, true);
		boolean isParentAppAccountModel = parentOrgTypeEnum.isAppAccountType();

		if (isParentAppAccountModel)
		{

			// A user outside any org is first put into the parent's org before becoming an account
			// member.
			if (!user.isOrgUser())
			{
				Util.USERAPI.assignUserToOrg(user.getZUID(), IAMUtil.getLong(parentZoid), 0, false, true);
			}

			String zarid = ProtoUtil.getZarid(parentOrgTypeEnum.getServiceName(), "User");
			AccountMember accountMember = new AccountMember(user.getZuid(), zarid);

			/*
			 * The status is taken from the given member status.
			 */
			accountMember.setActive(memberStatus);
			try
			{
				// The flag is set only for this addMember call and reset in finally, so later
				// calls on the same thread never see it, even when addMember throws.
				ThreadLocalObjects.addToThreadLocal("use.status.from.member", true);
				return Util.appAccountVOAPI.addMember(parentOrgType, parentZidLong, accountMember);
			}
			finally
			{
				ThreadLocalObjects.addToThreadLocal("use.status.from.member", false);
			}
		}

		// sorg

		ServiceOrgMember sorgMember = new ServiceOrgMember(user.getZuid(), 0);
		sorgMember.setActive(memberStatus);
		return Util.serviceOrgAPI.addMember(parentOrgType, parentZidLong, sorgMember);
	}

	/**
	 * Returns false for a non app account parent, which the caller records as APSER108.
	 */
	private boolean processExternalUserForParentApp(int parentOrgType, String parentZid, String zuid, int memberStatus) throws IAMException
	{
		User user = Util.getValidatedUser(zuid);

		OrgType parentOrgTypeEnum = OrgType.valueOf(parentOrgType, false, true, true);
		boolean isParentAppAccountModel = parentOrgTypeEnum.isAppAccountType();

		if (!isParentAppAccountModel)
		{
			/*
			 * External membership is only added for app account parents
			 */
			LOGGER.log(Level.WARNING, "External Member:{0} for Sorg:{1}.", new Object[] { zuid, parentZid });
			return false;
		}

		String zarid = ProtoUtil.getZarid(parentOrgTypeEnum.getServiceName(), "User");
		AccountMember accountMember = new AccountMember(user.getZuid(), zarid);
		accountMember.setActive(memberStatus);
		return Util.appAccountVOAPI.addExternalMember(parentOrgType, parentZid, accountMember);
	}

	private Triple<ServiceOrg, User, String> validateParentAppAndOwnerUser(int orgType, String zsoid, int parentOrgType, String parentZid, String parentOwner) throws IAMException
	{
		long childZsoidLong = IAMUtil.getLong(zsoid);
		long parentZidLong = IAMUtil.getLong(parentZid);
		ServiceOrg childSorg = Util.serviceOrgAPI.getServiceOrg(orgType, childZsoidLong);

		validateServiceOrgStatus(childSorg);

		// A child that already has a parent cannot be moved to another one.
		if (childSorg.getParentOrgType() != -1 || (childSorg.getParentZaaid() != -1))
		{
			throw new IAMException(IAMErrorCode.SORG120);
		}
		// A child may hold a directory and a non-directory parent, but never two directories.
		if ((childSorg.getDirectoryZaaid() != -1) && (parentOrgType == OrgType.DIRECTORY.getType()))
		{
			throw new IAMException(IAMErrorCode.SORG120);
		}
		User parentOwnerUser = Util.getValidatedUser(parentOwner);

		boolean isParentAppAccountModel = OrgType.isAppAccountType(parentOrgType);
		String parentzoid = null;
		String childzoid = null;

		if (isParentAppAccountModel)
		{
			AppAccount parentService = Util.appAccountVOAPI.getAppAccount(parentOrgType, parentZidLong);

			if (parentService == null)
			{
				throw new IAMException(IAMErrorCode.SORG117);
			}
			parentzoid = parentService.getZaid();
		}
		else
		{
			ServiceOrg parentService = Util.serviceOrgAPI.getServiceOrg(parentOrgType, parentZidLong);

			if (parentService == null)
			{
				throw new IAMException(IAMErrorCode.SORG117);
			}
			if (parentService.isMigratedToOrg())
			{
				parentzoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
			}
		}

		// The parent owner must belong to the parent's org whenever that org is known.
		if (IAMUtil.isValid(parentzoid) && !parentzoid.equals(parentOwnerUser.getZoid()))
		{
			// invalid owner user, not part of parent service
			throw new IAMException(IAMErrorCode.SORG164);
		}

		if (childSorg.isMigratedToOrg())
		{
			childzoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
		}

		// When either side has no zoid the org match is not enforced.
		if (IAMUtil.isValid(parentzoid, childzoid))
		{
			if (!parentzoid.equals(childzoid))
			{
				throw new IAMException(IAMErrorCode.SORG116);
			}
		}
		// The right element is null for an unmigrated service org parent, and sameOrgUser is then
		// always false.
		return ImmutableTriple.of(childSorg, parentOwnerUser, parentzoid);
	}

	/**
	 * Groups the child service org's members that are not yet members of the
	 * parent by conflict type. Members of user types 6, 8 and 9 and members
	 * already in the parent are skipped.
	 * <ol>
	 * <li>A member with a pending invitation in the parent is CAN_BE_CONFIRMED,
	 * or CAN_BE_CONFIRMED_EXTERNAL if the member cannot be added to the parent.</li>
	 * <li>Otherwise the member is NEW_CONFIRMED_ACTIVE/INACTIVE if it can be added
	 * to the parent, else NEW_EXTERNAL_ACTIVE/INACTIVE.</li>
	 * </ol>
	 * A member can be added when the parent is not an app account, when the user
	 * belongs to the parent's org, or when the user is not an org user and may be
	 * added or invited by the parent owner's domains.
	 *
	 * @param parentOrgType org type of the parent
	 * @param parentZid id of the parent
	 * @param validatedResult child sorg, parent owner user and parent zoid
	 * @throws IAMException
	 */

	private VOMap<List<String>> checkAssociateToParentConflictUsers(int parentOrgType, String parentZid, Triple<ServiceOrg, User, String> validatedResult) throws IAMException
	{
		if(validatedResult == null)
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		
		ServiceOrg childSorg = validatedResult.getLeft();
		User parentOwnerUser = validatedResult.getMiddle();

		String parentzoid = validatedResult.getRight();

		boolean isParentAppAccountModel = OrgType.isAppAccountType(parentOrgType);

		long parentZidLong = IAMUtil.getLong(parentZid);

		List<Invitation> parentInvitations = null;

		if (isParentAppAccountModel)
		{
			parentInvitations = Util.appAccountVOAPI.getAppAccountInvitations(parentOrgType, parentZidLong);
		}
		else
		{
			parentInvitations = Util.serviceOrgAPI.getInvitations(parentOrgType, parentZidLong);
		}

		Set<String> parentPendingUsersEmail = null;
		if (parentInvitations != null)
		{
			parentPendingUsersEmail = new HashSet<String>();

			for (Invitation invitation : parentInvitations)
			{
				// Only invitations with status 0 count as pending; other invitations do not mark a
				// member.
				if (invitation.getAppServiceInvitationStatus() == 0)
				{
					parentPendingUsersEmail.add(invitation.getEmailId());
				}
			}
		}
		VOMap<List<String>> conflictTypeToZUIDS = new VOMap<List<String>>();

		Iterator<ServiceOrgMember> childMemberIterator = childSorg.getMembersIterator();
		// A null iterator yields an empty result, so associateToParent adds nobody but still links
		// the child.
		if (childMemberIterator == null)
		{
			LOGGER.log(Level.INFO, "@@@ Child Member Iterator returned null!");
			return conflictTypeToZUIDS;
		}

		Set<String> parentDomains = getDomains(parentOwnerUser, true);

		Set<String> parentMemberZuids = getParentMembers(parentOrgType, parentZid, 0);

		while (childMemberIterator.hasNext())
		{
			ServiceOrgMember childMember = childMemberIterator.next();

			String childMemberZuid = childMember.getZuid();

			//skip user types 6, 8 and 9 and users who already exist in parent
			if ((childMember.getUserType() == 6) || (childMember.getUserType() == 8) || (childMember.getUserType() == 9)|| parentMemberZuids.contains(childMemberZuid))
			{
				continue;
			}

			User user = Util.USERAPI.getUserFromZUID(childMemberZuid);

			// Members whose user cannot be loaded are left out of every conflict list.
			if (user == null)
			{
				LOGGER.log(Level.INFO, "User not Found, ZUID {0}", childMemberZuid);
				continue;
			}

			boolean sameOrgUser = user.isOrgUser() && user.getZoid().equals(parentzoid);

			boolean canBeAddedInParent = !isParentAppAccountModel || sameOrgUser
					|| ((!user.isOrgUser()) && addOrInviteUser(user, parentDomains));

			String pendingConflictType = null;

			// The first email matching a pending invitation decides the type, and a pending match
			// takes precedence over the NEW_ types.
			if (parentPendingUsersEmail != null && user.getEmails() != null)
			{
				for (UserEmail uE : user.getEmails())
				{
					if (parentPendingUsersEmail.contains(uE.getEmailId()))
					{
						if (canBeAddedInParent)
						{
							pendingConflictType = BundleConflictType.CAN_BE_CONFIRMED.getType();
						}
						else
						{
							pendingConflictType = BundleConflictType.CAN_BE_CONFIRMED_EXTERNAL.getType();
						}
						break;
					}
				}
			}

			if (pendingConflictType != null)
			{
				AppModelUtil.addResponse(pendingConflictType, childMemberZuid, conflictTypeToZUIDS);
				continue;
			}

			String confirmedType = null;

			if (canBeAddedInParent)
			{
				confirmedType = childMember.isActive() ? BundleConflictType.NEW_CONFIRMED_ACTIVE.getType()
						: BundleConflictType.NEW_CONFIRMED_INACTIVE.getType();
			}
			else
			{
				confirmedType = childMember.isActive() ? BundleConflictType.NEW_EXTERNAL_ACTIVE.getType()
						: BundleConflictType.NEW_EXTERNAL_INACTIVE.getType();
			}

			AppModelUtil.addResponse(confirmedType, childMemberZuid, conflictTypeToZUIDS);
		}

		return conflictTypeToZUIDS;
	}

	/**
	 * Runs the same argument checks and classification as associateToParent without adding members
	 * or updating the parent or the child here.
	 */
	public VOMap<List<String>> checkAssociateToParentConflictUsers(int orgType, String zsoid, String parentOwner, int parentOrgType, String parentZid) throws IAMException
	{
		if ( orgType == -1 || parentOrgType == -1
				|| !IAMUtil.isValidZid(zsoid) || !IAMUtil.isValidZid(parentOwner) || !IAMUtil.isValidZid(parentZid))
		{
			throw new IAMException(IAMErrorCode.Z103);
		}
		Triple<ServiceOrg, User, String> validatedResult = validateParentAppAndOwnerUser(orgType, zsoid, parentOrgType, parentZid, parentOwner);
		return checkAssociateToParentConflictUsers(parentOrgType, parentZid, validatedResult);
	}
	
	public List<ServiceOrgMember> getMembers(int orgType, String zsoid, List<String> zuids) throws IAMException
	{
		return _getMembers(orgType, zsoid, zuids);
	}

	public List<ServiceOrgMember> _getMembers(int orgType, String zsoid, List<String> zuids) throws IAMException
	{
		// Invalid arguments return null rather than throwing; orgType must be at least 1.
		if ((orgType >= 1) && IAMUtil.isValidZid(zsoid) && IAMUtil.isValidCollection(zuids))
		{
			
			// At most 1000 ZUIDs are accepted in one call.
			if (zuids.size() > 1000)
			{
				throw new IAMException(IAMErrorCode.U122);
			}

			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternal.ServiceOrgMemberURI uri = AppModelUtil.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, null)
					.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, zuids)).build();
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members
					= (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.GETS(uri.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true")
					);

			// A null response is passed back as null, not as an empty list.
			if (members == null)
			{
				return null;
			}

			List<ServiceOrgMember> memberList = new ArrayList<ServiceOrgMember>(members.length);
			for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : members)
			{
				memberList.add(ProtoToZliteUtil.toServiceOrgMember(member));
			}
	
			return memberList;
		}
		return null;
	}

}
