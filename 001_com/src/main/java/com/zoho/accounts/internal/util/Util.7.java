package com.zoho.accounts.internal.util;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.internal.CloseAccountHandlerDispatcher;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.dispatcher.UserEmailConfirmationNotificationQueue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.internal.audit.AuditQueue;
import com.zoho.resource.task.TaskExecutor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class Util {

    private static final Logger LOGGER = Logger.getLogger(Util.class.getName());

    public static List<OrgDomain> getExpiredAndExpiringDomains(long zoid) throws ResourceException
    {
        // Cutoff is now plus the grace period in days; 30 days adds 30 * 86400000 = 2592000000 ms.
        // The long literal makes the product long, so large day counts do not overflow int.
        long expiryDate = System.currentTimeMillis() + (AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue()  * 86400000L);

        // Matches verified domains with a positive expiry before the cutoff, so both already
        // expired domains and those expiring within the grace period are included. Null and zero
        // expiry dates never match.
        com.zoho.resource.Criteria criteria = new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.IS_VERIFIED, com.zoho.resource.Criteria.Comparator.EQUALS, true)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.NOT_EQUALS, (Long) null)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.GREATER_THAN, 0)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.LESS_THAN, expiryDate))));

        AccountsProto.Account.Domain[] ds = Accounts.getDomainURI(zoid).getQueryString().setCriteria(criteria).build().GETS();

        if (ds != null)
        {
            List<OrgDomain> orgDmnList = new ArrayList<OrgDomain>(ds.length);
            for(AccountsProto.Account.Domain d: ds)
            {
                // Once portal domain data is populated, every matching domain is returned.
                // Otherwise domains matching the exclude pattern are dropped.
                if(AccountsConfiguration.PORTAL_DOMAINS_DATA_POPULATED.toBooleanValue() || !isDomainMatchingWithExcludePattern(d.getDomain()))
                {
                    orgDmnList.add(ProtoToZliteUtil.toOrgDomain(d));
                }
            }
            return orgDmnList;
        }

        // Returns null, not an empty list, when the query yields nothing, so callers must check
        // for null.
        return null;
    }

    public static boolean hasExpiredOrExpiringDomains(String zoid) throws ResourceException
    {
        long expiryDate = System.currentTimeMillis() + (AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * 86400000L);

        com.zoho.resource.Criteria criteria = new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.IS_VERIFIED, com.zoho.resource.Criteria.Comparator.EQUALS, true)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.NOT_EQUALS, (Long) null)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.GREATER_THAN, 0)
                                                    .and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE, com.zoho.resource.Criteria.Comparator.LESS_THAN, expiryDate))));

        // With populated portal data no per-domain filtering is needed, so a COUNT avoids fetching
        // rows.
        if(AccountsConfiguration.PORTAL_DOMAINS_DATA_POPULATED.toBooleanValue())
        {
            return Accounts.getDomainURI(zoid).getQueryString().setCriteria(criteria).build().COUNT() > 0;
        }
        else
        {
            // Without populated data, rows must be fetched so the exclude pattern can be applied;
            // the first non-excluded domain returns true.
            AccountsProto.Account.Domain[] ds = Accounts.getDomainURI(zoid).getQueryString().setCriteria(criteria).build().GETS();
            if (ds != null)
            {
                for(AccountsProto.Account.Domain d: ds)
                {
                    if(!isDomainMatchingWithExcludePattern(d.getDomain()))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Modifies and returns the caller's allDomains list, and removal relies on OrgDomain equality.
     * Returns null for a null or empty input. A null or empty verified list leaves the input
     * unchanged.
     */
    public static List<OrgDomain> getUnVerfiedDomains(List<OrgDomain> allDomains, List<OrgDomain> verifiedDomains) throws IAMException
    {
        if(allDomains == null   || allDomains.isEmpty())
        {
            return null;
        }
        if(verifiedDomains != null  && !verifiedDomains.isEmpty())
        {
            allDomains.removeAll(verifiedDomains);
        }
        return allDomains;
    }

    /**
     * Keys are simple class names or executor names. Storage executor entries added last replace
     * any earlier entry with the same key.
     */
    public static Map<String,Long> getAuditQueueSize()
    {
        Map<String,Long> auditQueues = new HashMap<String,Long>();
        auditQueues.put(UserAuditTaskRunnableUpdater.class.getSimpleName(), UserAuditTaskRunnableUpdater.getQueueSize());
        auditQueues.put(AuditQueue.class.getSimpleName(), AuditQueue.getQueueSize());
        auditQueues.put(UserEmailConfirmationNotificationQueue.class.getSimpleName(), UserEmailConfirmationNotificationQueue.getQueueSize());
        auditQueues.put(UserUpdateDispatcher.class.getSimpleName(), UserUpdateDispatcher.getQueueSize());
        auditQueues.put(TaskExecutor.ExecutorConstants.UserAccountsExecutor.name(), TaskExecutor.getQueueSize(TaskExecutor.ExecutorConstants.UserAccountsExecutor));
        auditQueues.putAll(InternalAuditUtil.AuditStorage.getAllExecutorQueueSize());
        return auditQueues;
    }

    /**
     * Unlike getAuditQueueSize, this also reports CloseAccountHandlerDispatcher. Audit storage
     * executors are copied one key at a time and can replace earlier keys.
     */
    public static JSONObject getAllQueueInfo()
    {
        JSONObject obj = new JSONObject();
        obj.put(UserAuditTaskRunnableUpdater.class.getSimpleName(), UserAuditTaskRunnableUpdater.getQueueInfo());
        obj.put(AuditQueue.class.getSimpleName(), AuditQueue.getQueueInfo());
        obj.put(UserEmailConfirmationNotificationQueue.class.getSimpleName(), UserEmailConfirmationNotificationQueue.getQueueInfo());
        obj.put(UserUpdateDispatcher.class.getSimpleName(), UserUpdateDispatcher.getQueueInfo());
        obj.put(CloseAccountHandlerDispatcher.class.getSimpleName(), CloseAccountHandlerDispatcher.getQueueInfo());
        obj.put(TaskExecutor.ExecutorConstants.UserAccountsExecutor.name(), TaskExecutor.getQueueInfo(TaskExecutor.ExecutorConstants.UserAccountsExecutor));
        Map<String,JSONObject> auditStorageExeInfo = InternalAuditUtil.AuditStorage.getAllExecutorQueueInfo();
        for (String k : auditStorageExeInfo.keySet()) {
            obj.put(k, auditStorageExeInfo.get(k));
        }
        return obj;
    }

    /**
     * Push defaults to true, including when no matching configuration exists. Any ACCOUNT_TYPE row
     * disables it whatever its value. IS_PARTNERS_ORG disables it only when the value is exactly
     * "true".
     */
    public static boolean isCRMPushEnabled(int orgOrgType, String zsoid, int orgType) throws Exception {
        boolean push = true;
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration confs[] =
                AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid, orgType)
                        .getQueryString()
                        .setCriteria(new com.zoho.resource.Criteria(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.CONFIG_NAME, com.zoho.resource.Criteria.Comparator.IN, new Object[]{AccountsInternalConst.AppServiceConfiguration.IS_PARTNERS_ORG.getConfigName(), AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName()}))
                        .build()
                        .GETS();
        if (confs != null && confs.length > 0) {
            // Partner orgs and orgs with any account type configured are not pushed
            for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf : confs) {
                if ((conf.getConfigName().equals(AccountsInternalConst.AppServiceConfiguration.IS_PARTNERS_ORG.getConfigName()) && "true".equals(conf.getConfigValue())) ||
                        conf.getConfigName().equals(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName())) {
                    push = false;
                }
            }
        }
        return push;
    }

    /**
     * Same rule as the service-org variant, applied to app account configuration rows.
     */
    public static boolean isCRMPushEnabled(String zaid, String zaaid, int orgType) throws Exception {
        boolean push = true;
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration confs[] =
                Accounts.getAppAccountConfigurationURI(zaid, zaaid, orgType)
                        .getQueryString()
                        .setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME, com.zoho.resource.Criteria.Comparator.IN, new Object[]{AccountsInternalConst.AppServiceConfiguration.IS_PARTNERS_ORG.getConfigName(), AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName()}))
                        .build()
                        .GETS();
        if (confs != null && confs.length > 0) {
            // Partner orgs and orgs with any account type configured are not pushed
            for (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf : confs) {
                if ((conf.getConfigName().equals(AccountsInternalConst.AppServiceConfiguration.IS_PARTNERS_ORG.getConfigName()) && "true".equals(conf.getConfigValue())) ||
                        conf.getConfigName().equals(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName())) {
                    push = false;
                }
            }
        }
        return push;
    }

    /**
     * Runs as a handler on an app account service row. Every exception is caught and logged, so a
     * failed push never reaches the caller.
     */
    public static void pushAppAccountDataToCRM(HandlerInfo handlerInfo)
    {
        AccountsDataObject.IAMAppAccount appAccount = null;
        try{
            Row row = handlerInfo.getRow();
            AccountsDataObject.IAMAppAccountService appAccountService = new AccountsDataObject.IAMAppAccountService(row);
            AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
            // Walks up from the service row to its app account row, then to the account row.
            Row appAccRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
            appAccount = new AccountsDataObject.IAMAppAccount(appAccRow);
            Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccRow);
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accRow);
            AccountsProto.Account.AppAccount.AppAccountService oldObj = (AccountsProto.Account.AppAccount.AppAccountService) handlerInfo.getOldMessage();
            // The old exposed type comes from the message before the update and the new one from
            // the updated row. Comparing them detects a transition.
            AccountsConstants.OrgExposedTypes oldExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(oldObj.getIsExposed());
            AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());
            
            // Push only when the exposed type changes from non-pushable to pushable
            if(!com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(oldExposedType.getType()) && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(account.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType()))
            {   
                // Only top-level app accounts (parent zaaid -1) in production or developer
                // environments are pushed.
                if(IAMUtil.getInt(appAccount.getParentZaaid()) == -1 && (appAccount.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccount.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()))
                {
                    // The push is enabled per app by configuration and defaults to "false".
                    if("true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false")))
                    {
                        String serviceName = appAccount.getAppName();
                        serviceName = getAppNameFromAppAccountForCRMPush(account.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType(), appAccount.getAppName());
                        // An invalid name from getAppNameFromAppAccountForCRMPush skips the push;
                        // the log calls this a bundle-type skip.
                        if(IAMUtil.isValid(serviceName))
                        {
                            AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, serviceName, appAccount.getDisplayName(), appAccount.getZaaid(), appAccount.getZuid(), new JSONObject(), getRemoteIpAddress(appAccount.getZaaid()));

                            LOGGER.log(Level.FINE, getLogMessage("@@@@CRM PUSH : Exposed type change, data sent to ARM account", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getDisplayName(), "serviceName", serviceName));
                        }
                        else{
                            LOGGER.log(Level.FINE, getLogMessage("@@@@CRM PUSH : Skipped due to bundle type", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getDisplayName(), "serviceName", serviceName));
                        }
                    }
                }
            }
        }
        catch(Exception e)
    {
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating exposed type to crm sales account zaaid : " + appAccount.getZaaid() + " orgName : " + appAccount.getDisplayName() + " serviceName : " + appAccount.getAppName(), e);
        }
    }

    /**
     * Runs as a handler on an app account row. Unlike pushAppAccountDataToCRM, this requires only
     * that the current exposed type is pushable, not a change to it.
     */
    public static void pushOrgNameToCRM(HandlerInfo handlerInfo)
    {
        AccountsDataObject.IAMAppAccount appAccount = null;
        try {
            Row row = handlerInfo.getRow();
            appAccount = new AccountsDataObject.IAMAppAccount(row);
            AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
            Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
            AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(accRow);
            AccountsProto.Account.AppAccount oldAppAccount = (AccountsProto.Account.AppAccount) handlerInfo.getOldMessage();
            // Services not allowed for UPDATE_ORG_INFO return before any lookup.
            if(!isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, appAccount.getAppName()))
            {
                return;
            }

            // Only a change in display name triggers a push.
            if(!oldAppAccount.getDisplayName().equals(appAccount.getDisplayName()))
            {
                // The handler row is the app account, so its service is fetched separately. A null
                // result skips the push silently.
                AccountsProto.Account.AppAccount.AppAccountService appAccountService = Accounts.getAppAccountServiceURI(iamAccount.getZaid(), appAccount.getZaaid()).GET();
                if(appAccountService != null) {
                    AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());

                    // Applies the same CRM gating as the exposed-type push: pushable exposed type
                    // and no partner or account-type configuration.
                    if (com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(iamAccount.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType())) {
                        if (IAMUtil.getInt(appAccount.getParentZaaid()) == -1 && (appAccount.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || appAccount.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt())) {
                            if ("true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false"))) {
                                String serviceName = appAccount.getAppName();
                                serviceName = getAppNameFromAppAccountForCRMPush(iamAccount.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType(), appAccount.getAppName());
                                if (IAMUtil.isValid(serviceName)) {
                                    // Sends the new display name along with the service name
                                    // chosen for CRM.
                                    AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(appAccount.getZaaid(), serviceName, appAccount.getDisplayName(), null, appAccount.getZuid(), getRemoteIpAddress(appAccount.getZaaid()));

                                    final String msg = "@@@@CRM PUSH : Org name update data sent to ARM zaaid : " + appAccount.getZaaid() + " orgName : " + appAccount.getDisplayName() + " serviceName : " + serviceName;
                                    LOGGER.log(Level.FINE, msg);
                                } else {
                                    LOGGER.log(Level.FINE, getLogMessage("@@@@CRM PUSH : Skipped due to bundle type", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getDisplayName(), "serviceName", serviceName));
                                }
                            }
                        }
                    }
                }
            }
            else{
                // An unchanged name is logged at WARNING even though the skip is expected.
                final String msg = "@@@@CRM PUSH : Org name not changed data push skipped zaaid : " + appAccount.getZaaid() + " orgName : " + appAccount.getDisplayName() + " serviceName : " + appAccount.getAppName();
                LOGGER.log(Level.WARNING, msg);
            }
        }
    catch(Exception e)
    {
            LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating app Account name to crm sales account zaaid : " + appAccount.getZaaid() + " orgName : " + appAccount.getDisplayName() + " serviceName : " + appAccount.getAppName(), e);
        }
    }
}
