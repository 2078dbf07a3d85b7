package com.zoho.accounts.internal.util;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class Util
{
	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
	
	/**
	 * Pushes a changed service org name to CRM.
	 * @param handlerInfo
	 */
	public static void pushOrgNameToCRMServiceOrg(HandlerInfo handlerInfo)
	{
	    AccountsDataObject.IAMServiceOrg serviceOrg = null;
        String serviceName = null;
		try
        {
            Row row = handlerInfo.getRow();
            serviceOrg = new AccountsDataObject.IAMServiceOrg(row);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            Integer subServiceType = adO.getIAMServiceOrgType().getOrgType();
            // An ORG_TYPE attribute on the URI overrides the stored org type. If it does not parse
            // as an integer, the warning is logged and the stored type is kept.
            if(handlerInfo.getURI().hasAttribute("ORG_TYPE"))
            {
                try
                {
                    subServiceType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ",new Object[]{serviceOrg.getZsoid(),e});
                }
            }
            // The converted type addresses the sub-service resource, while the sub type still
            // picks the service name and the sub-service key.
            int serviceType = ServiceOrgUtil.getconvertedOrgType(subServiceType);
            // The service name comes from the sub type, which may be the ORG_TYPE override.
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(subServiceType, false,false);
            serviceName = sot.getServiceName(true);
            
            if(isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, serviceName))
            {
                AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) handlerInfo.getOldMessage();
                // An unchanged name stops the push and logs a warning. Services not allowed for
                // UPDATE_ORG_INFO exit above without any log.
                if(!sorg.getOrgName().equals(serviceOrg.getOrgName()))
                {
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serOrgService = AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(serviceType), serviceOrg.getZsoid(), subServiceType).GET();
                    AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serOrgService.getIsExposed());
                    // All of these must hold: the exposed type allows push, push is enabled for
                    // this org and sub type, the parent id reads as -1, and the environment is
                    // production or developer account.
                    if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) &&
                        isCRMPushEnabled(serviceType, serviceOrg.getZsoid(), serOrgService.getSubOrgType())
                        && IAMUtil.getInt(serOrgService.getParentZaaid()) == -1 && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()))
                    {
                        if(serOrgService.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || serOrgService.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())
                        {
                            // Any one of the three flags enables the push. Each defaults to
                            // "false", so a missing setting disables it.
                            if("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false"))||"true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for." + serviceName, "false")) || "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false")))
                            {
                                // The name may be replaced here. An invalid result is treated as a
                                // bundle org and only logged at FINE.
                                serviceName = getServiceNameFromSorgForCRMPush(serviceType,serviceOrg.getZsoid(),serOrgService.getSubOrgType(),serviceName);
                                if(IAMUtil.isValid(serviceName)){
                                    // Only the changed field is sent: the new org name with a null
                                    // phone.
                                    AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(serviceOrg.getZsoid(), serviceName, serviceOrg.getOrgName(), null, serviceOrg.getCreatedBy(), getRemoteIpAddress(serviceOrg.getZsoid()));
                                    String msg = "@@@@CRM PUSH : Service org name, data sent to ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                                    LOGGER.log(Level.FINE, msg);
                                }
                                else
                                {
                                    String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                                    LOGGER.log(Level.FINE, msg);
                                }
                            }
                        }
                    }
                }
                else
                {
                    String msg = "@@@@CRM PUSH : Org name not changed data push skipped zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                    LOGGER.log(Level.WARNING, msg);
                }
            }
        }
        catch(Exception e)
        {
            // Every failure is caught and logged, so the push never fails the calling handler.
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating service org name to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName,e );
        }
	}
    
    /**
     * Pushes a changed app account phone number. The handler row is the address row.
     */
    public static void pushPhoneNumberToCRM(HandlerInfo handlerInfo)
    {
        AccountsDataObject.IAMAppAccount appAccount = null;
        try
        {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMAppAccountAddress appAccountAddresss = new AccountsDataObject.IAMAppAccountAddress(row);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            // The lookups run in order: the app account row is found from the address row, then
            // the account row from the app account row.
            Row appRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
            
            appAccount = new AccountsDataObject.IAMAppAccount(appRow);
    
            Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appRow);
            AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(accRow);
            Integer serviceType = appAccount.getServiceType();
            if(handlerInfo.getURI().hasAttribute("ORG_TYPE"))
            {
                try
                {
                    serviceType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ",new Object[]{appAccount.getZaaid(),e});
                }
            }
            // This gate uses the app name, whereas the service org variants use the name derived
            // from the sub type.
            if(isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, appAccount.getAppName()))
            {   
            	// Only PUT compares against the old address. Other operations, or a PUT without an
            	// old message, always go on to the push checks.
            	if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
            		AccountsProto.Account.AppAccount.AppAccountAddress oldAppAccountAddress = (AccountsProto.Account.AppAccount.AppAccountAddress) handlerInfo.getOldMessage();
                    
                    if(oldAppAccountAddress != null && appAccountAddresss.getPhone().equals(oldAppAccountAddress.getPhone()))
                    {
                        String msg = "@@@@CRM PUSH : Phone number not changed data push skipped zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+appAccount.getAppName();
                        LOGGER.log(Level.WARNING, msg);
                        return;
                    }
            	}
                // The service type here may come from ORG_TYPE, and it is used as the service key
                // of the app account service lookup.
                AccountsProto.Account.AppAccount.AppAccountService appAccountService = Accounts.getAppAccountServiceURI(iamAccount.getZaid(), appAccount.getZaaid(), serviceType).GET();
                if(appAccountService != null)
                {
                    AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());

                    if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(iamAccount.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType()) && IAMUtil.getInt(appAccountService.getParentZaaid()) == -1 && (appAccountService.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccountService.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()))
                    {
                        // Only the per-app signup flag is consulted, unlike the three flags
                        // checked on the service org paths.
                        if("true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false")))
                        {
                            String serviceName = appAccount.getAppName();
                            serviceName = getAppNameFromAppAccountForCRMPush(iamAccount.getZaid(),appAccount.getZaaid(),appAccountService.getSubServiceType(),appAccount.getAppName());
                            if(IAMUtil.isValid(serviceName)){
                                // The org name is null because only the phone changed. The actor
                                // is the zuid of the app account service.
                                AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(appAccount.getZaaid(), serviceName, null, appAccountAddresss.getPhone(), appAccountService.getZuid(), getRemoteIpAddress(appAccount.getZaaid()));
                                String msg = "@@@@CRM PUSH : Phone number update data sent to ARM zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+serviceName;
                                LOGGER.log(Level.FINE, msg);
                            }
                            else
                            {
                                LOGGER.log(Level.FINE,getLogMessage("@@@@CRM PUSH : Skipped due to bundle type","zaaid",appAccount.getZaaid(),"orgName",appAccount.getDisplayName(),"serviceName",serviceName));
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating app account address phone no name to crm sales account zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName()+" serviceName : "+appAccount.getAppName(), e);
        }
    }
    
    /**
     * Pushes a changed service org phone number. The handler row is the address row, and the
     * service org is resolved from it.
     */
    public static void pushPhoneNumberToCRMServiceOrg(HandlerInfo handlerInfo)
    {
        AccountsDataObject.IAMServiceOrg serviceOrg = null;
        String serviceName = null;
        try
        {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMServiceOrgAddress serviceOrgAddresss = new AccountsDataObject.IAMServiceOrgAddress(row);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            Row appRow = adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), row);
            
            serviceOrg = new AccountsDataObject.IAMServiceOrg(appRow);
        
            // The stored org type is the default, and a parsable ORG_TYPE attribute replaces it.
            Integer subServiceType = adO.getIAMServiceOrgType().getOrgType();
            if(handlerInfo.getURI().hasAttribute("ORG_TYPE"))
            {
                try
                {
                    subServiceType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ",new Object[]{serviceOrg.getZsoid(),e});
                }
            }
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(subServiceType, false,false);
            serviceName = sot.getServiceName(true);
            int serviceType = ServiceOrgUtil.getconvertedOrgType(subServiceType);
            if(isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, serviceName))
            {
            	// Only PUT compares against the old address. Other operations, or a PUT without an
            	// old message, proceed.
            	if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
            		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress oldAddress = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress) handlerInfo.getOldMessage();
                    if(oldAddress != null && serviceOrgAddresss.getPhone().equals(oldAddress.getPhone()))
                    {
                        String msg = "@@@@CRM PUSH : Phone number not changed data push skipped zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                        LOGGER.log(Level.WARNING, msg);
                        return;
                    }
            	}

                AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serOrgService = AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(serviceType), serviceOrg.getZsoid(), subServiceType).GET();
                AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serOrgService.getIsExposed());
                // The same conditions as the org name push apply: push-enabled exposed type,
                // per-org enablement, parent id -1, then production or developer environment.
                if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(serviceType, serviceOrg.getZsoid(), serOrgService.getSubOrgType()) && IAMUtil.getInt(serOrgService.getParentZaaid()) == -1 && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()))
                {
                    if(serOrgService.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || serOrgService.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())
                    {
                        if("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false"))||"true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for." + serviceName, "false")) || "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false")))
                        {
                            serviceName = getServiceNameFromSorgForCRMPush(serviceType,serviceOrg.getZsoid(),serOrgService.getSubOrgType(),serviceName);
                            if(IAMUtil.isValid(serviceName)){
                                // The org name is null because only the phone is sent. The actor
                                // is the org creator.
                                AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(serviceOrg.getZsoid(), serviceName, null, serviceOrgAddresss.getPhone(), serviceOrg.getCreatedBy(), getRemoteIpAddress(serviceOrg.getZsoid()));
                                String msg = "@@@@CRM PUSH : Service org address phone no, data sent to ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                                LOGGER.log(Level.FINE, msg);
                            }
                            else
                            {
                                String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                                LOGGER.log(Level.FINE, msg);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating service org address phone no name to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName,e );
        }
    }

    /**
     * Get remote IP address of the current request.
     * @param zaaidOrZsoid
     * @return Remote IP address. Null value if there is no current request or the IP is invalid or private.
     */
    public static String getRemoteIpAddress(String zaaidOrZsoid)
    {
    	if(IAMUtil.getCurrentRequest() != null) {
    		String remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
    		if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
    			return remoteIP;
    		} else {
                LOGGER.log(Level.INFO, "Current IP invalid or private for zaaid/zsoid {0} ip {1}",new Object[]{zaaidOrZsoid,remoteIP});
            }
    	} else {
            LOGGER.log(Level.INFO, "Current request not found while creating zaaid/zsoid {0}",zaaidOrZsoid);
        }
    	return null;
    }
    
    /**
     * Sends a service creation notification when a service org sub-service becomes exposed for
     * push. There is no ORG_TYPE override here; the service name comes from the sub org type of
     * the changed row.
     */
    public static void pushServiceOrgDataToCRM(HandlerInfo handlerInfo)
    {
        AccountsDataObject.IAMServiceOrg serviceOrg = null;
        String serviceName = null;
        try
        {
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMServiceOrgSubService serOrgService = new AccountsDataObject.IAMServiceOrgSubService(row);
            AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
            serviceOrg = adO.getIAMServiceOrg();
            Integer serviceType = adO.getIAMServiceOrgType().getOrgType();
            
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(serOrgService.getSubOrgType().intValue(), false,false);
            serviceName = sot.getServiceName(true);
            
            // The old sub-service message is used without a null check, so a call without one ends
            // in the catch below and nothing is pushed.
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService oldSubService = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getOldMessage();
            
            AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serOrgService.getIsExposed());
            AccountsConstants.OrgExposedTypes oldExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(oldSubService.getIsExposed());
                
            // A push happens only when the exposed type moves from not push-enabled to
            // push-enabled, so later updates that keep it enabled send nothing again. The parent
            // and environment checks read the service org, not the sub-service row.
            if(!com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(oldExposedType.getType()) && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType())
                    && isCRMPushEnabled(serviceType.intValue(), serviceOrg.getZsoid(), serOrgService.getSubOrgType().intValue()) && IAMUtil.getInt(serviceOrg.getParentZaaid()) == -1 && (serviceOrg.getEnvironment().intValue() == AccountsConstants.Environment.PRODUCTION.getasInt() || serviceOrg.getEnvironment().intValue() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()))
            {
                if("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false"))||"true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for." + serviceName, "false")) || "true".equals(AppConfiguration.getConfiguration(serviceName, "push.creation.data.to.crm.services", "false")))
                {
                    serviceName = getServiceNameFromSorgForCRMPush(serviceType,serviceOrg.getZsoid(),serOrgService.getSubOrgType(),serviceName);
                    if(IAMUtil.isValid(serviceName)){
                        // An empty JSONObject is passed as the extra data, and the first argument
                        // is null.
                        AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,null,serviceName, serviceOrg.getOrgName(), serviceOrg.getZsoid(), serviceOrg.getCreatedBy(), new JSONObject(),getRemoteIpAddress(serviceOrg.getZsoid()));
                        String msg = "@@@@CRM PUSH : Updating exposed type,Data sent ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                        LOGGER.log(Level.FINE, msg);
                    }
                    else
                    {
                        String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName;
                        LOGGER.log(Level.FINE, msg);
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating exposed type to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName()+" serviceName : "+serviceName,e);
        }
    }
    
    /**
     * A DEFAULT type takes the org type of the app account for zaaid. If no app account is found,
     * the type stays DEFAULT.
     */
    private static AccountsConstants.OrgType getOrgType(int orgType, long zaaid) throws IAMException
    {
        // A default type takes the org type of the app account
        if(orgType == AccountsConstants.OrgType.DEFAULT.getType())
        {
            AppAccount parentAA = CSUtil.getAppAccountSkippedType(zaaid);
            if(parentAA != null)
            {
                orgType = parentAA.getOrgType();
            }
        }
        return AccountsConstants.OrgType.valueOf(orgType, false,true);
    }
    
    /**
     * Resolves the service name for the CDP push. App-account types go through the app account
     * lookup, with the ZAID derived from zaaid. Other types go through the service org lookup,
     * with zaaid passed as the zsoid string, for example 12345 becomes "12345".
     */
    private static String getServiceNameForCDP(int orgType, long zaaid) throws ResourceException
    {
        String parentServiceName = null;
        // DEFAULT resolution through getOrgType only applies to app-account types; other types are
        // mapped directly.
        AccountsConstants.OrgType psot = AccountsConstants.OrgType.isAppAccountType(orgType)?getOrgType(orgType, zaaid):AccountsConstants.OrgType.valueOf(orgType, false,false);
        if(AccountsConstants.OrgType.isAppAccountType(orgType))
        {
            parentServiceName = getAppNameFromAppAccountForCRMPush(RestProtoUtil.getZAIDFromZAAID(zaaid), zaaid+"", orgType,psot.getServiceName());
        }
        else
        {
            // The converted type addresses the service org, while orgType is still passed as the
            // sub type.
            int parentOrgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            parentServiceName = getServiceNameFromSorgForCRMPush(parentOrgOrgType, zaaid+"",orgType,psot.getServiceName());
        }
        return parentServiceName;
    }
    
	
}
