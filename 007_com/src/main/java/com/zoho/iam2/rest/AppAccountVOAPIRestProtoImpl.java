package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Implements the app account API over REST proto calls. The list methods return null instead of an
 * empty list when nothing matches.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI
{
    public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

    @Override
    public AppAccount getAppAccount(int orgType, long zaaid) throws IAMException
    {

        // getconvertedOrgType returns -1 when orgType has no converted service type, and that case
        // is rejected with AA115.
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if(porgType == -1)
        {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        // An app-account-looking zaaid with a non app account orgType is only logged, never
        // rejected.
        if(IAMUtil.isValidZohoIdRange(String.valueOf(zaaid)) && !AccountsConstants.OrgType.isAppAccountType(orgType))
        {
            LOGGER.log(Level.INFO, "Invalid orgType {0} passed for the zaaid {1} from the service {2}",new Object[]{orgType,zaaid,InvokerUtil.getRequestServiceName()});
        }

        // A null zaid means the zaaid does not resolve to an account, so the lookup fails with
        // AA103.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(zaid == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(zaid,porgType,zaaid,orgType,null);

        AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);
        return ProtoToZliteUtil.toAppAccount(appAccount);
    }

    @Override
    public List<AppAccount> getAllAppAccounts(int orgType, long zuid) throws IAMException
    {

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if(orgOrgType == -1)
        {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        if(!AccountsConstants.OrgType.isAppAccountType(orgType))
        {
            LOGGER.log(Level.INFO, "Invalid orgType {0} passed for getAllAppAccounts API for zuid {1} from the service {2}",new Object[]{orgType,zuid,InvokerUtil.getRequestServiceName()});
        }

        // Unlike getAppAccount, an unresolvable zuid returns null here instead of throwing.
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if(zaid == null)
        {
            return null;
        }

        Criteria accountMemCri = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Long.valueOf(zuid));


        // -1L stands for no single zaaid, so this lists every app account that the member criteria
        // match.
        Accounts.AppAccountURI uri = AppModelUtil.getAppAccountURI(zaid,orgOrgType,-1L,orgType,accountMemCri);

        AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(uri);

        ArrayList<AppAccount> result = new ArrayList<>();

        if(appAccounts != null && appAccounts.length > 0)
        {
            for (int i = 0; i < appAccounts.length; i++) 
            {
                result.add(ProtoToZliteUtil.toAppAccount(appAccounts[i]));
            }

            // GETS returns only the first page, and later pages come from next() until hasNext is
            // false. Paging is only attempted when the first page is non-empty.
            if(uri.hasNext())
            {
                while(uri.hasNext())
                {
                    appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.next(uri);
                    for (int i = 0; i < appAccounts.length; i++) 
                    {
                        result.add(ProtoToZliteUtil.toAppAccount(appAccounts[i]));
                    }
                }
            }
        }

        // External app accounts are appended even when no internal ones were found.
        List<Long> zaaids = getExternalAppAccountIds(orgType, zuid);
		if(zaaids != null)
		{
			List<AppAccount> aps = getExternalAppAccounts(orgType, zaaids.toArray(new Long[zaaids.size()]));
			result.addAll(aps);
		}

        // An empty result is reported as null.
        return result.size() > 0 ? result : null;
    }

    @Override
    public List<AppAccount> getAppAccounts(int orgType, long zuid) throws IAMException
    {

        List<AppAccount> appAccList = Util.appAccountVOAPI.getAllAppAccounts(orgType, zuid);

        if(appAccList == null)
        {
            return null;
        }

        List<AppAccount> activeAppAccounts = new ArrayList<AppAccount>();

        for(AppAccount app : appAccList)
        {
            if(app.isEnabled())
            {
                activeAppAccounts.add(app);
            }
        }

        // Null covers both "no app accounts" and "none enabled", so callers cannot tell the two
        // apart.
        return (!activeAppAccounts.isEmpty()) ? activeAppAccounts : null;
    }

    @Override
    public List<AppAccount> getAppAccounts(String zuid) throws IAMException
    {
        // An invalid zuid or an unresolvable zaid yields null without an error.
        if(!IAMUtil.isValidZid(zuid))
        {
            return null;
        }

        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if(!IAMUtil.isValid(zaid))
        {
            return null;
        }

        Criteria accountMemCri = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,zuid).and(AppModelUtil.getCriteriaForNotClosedAppAccountMember());
        Criteria subServiceCri = AppModelUtil.getCriteriaForNotClosedAppAccountService();

        // The same criteria are applied to the app account query and the service query, so both
        // sides filter the same members and services.
        Criteria queryCriteria = accountMemCri.and(subServiceCri);

        List<AppAccount> result = new ArrayList<>();

        try
        {
            Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(queryCriteria).build();
            AccountsProto.Account.AppAccount[] appaccs = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appAccountURI);

            if(appaccs != null)
            {
                // Services across the zaid are fetched in one call. Each carries only the
                // CRM-push-disabled and payment-status configurations plus its service info.
                Accounts.AppAccountServiceURI appAccountServURI = (Accounts.AppAccountServiceURI) Accounts.getAppAccountServiceURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(queryCriteria).addSubResource(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.table(),new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME,AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName()).or(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME,AccountsInternalConst.AppServiceConfiguration.PAYMENT_STATUS.getConfigName())).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICEINFO.table()).build();

                AccountsProto.Account.AppAccount.AppAccountService[] appAccServs = (AccountsProto.Account.AppAccount.AppAccountService[]) RestProtoUtil.getAllMessages(appAccountServURI);

                // Maps each zaaid to its account so every service can be paired with its parent.
                // The result has one entry per service, so an account with several matching
                // services appears several times.
                Map<String,AccountsProto.Account.AppAccount> appAccMap = new HashMap<String,AccountsProto.Account.AppAccount>(appaccs.length);
                for(AccountsProto.Account.AppAccount appAcc : appaccs)
                {
                    appAccMap.put(appAcc.getZaaid(), appAcc);
                }

                if(appAccServs != null)
                {
                    for(AccountsProto.Account.AppAccount.AppAccountService appAccServ : appAccServs)
                    {
                        AccountsProto.Account.AppAccount appAcc = appAccMap.get(appAccServ.getParent().getZaaid());
                        result.add(ProtoToZliteUtil.toAppAccount(appAcc, appAccServ));
                    }
                }
            }
        }
        catch(Exception e) //No Need to throw the exception
        {
            // Failures are logged and swallowed, and the caller gets whatever was collected so
            // far, or null.
            LOGGER.log(Level.INFO, "Exception while geting AppAccounts for the ZUID {0} -- ex {1}", new Object[]{zuid,e});
        }

        return result.size() > 0 ? result : null;

    }

    @Override
    public long addAppAccount(int orgType, AppAccount appAccount) throws IAMException
    {
        return addAppAccount(orgType, appAccount, null);
    }

    @Override
    public long addAppAccount(int orgType, AppAccount appAccount,List<AccountMember> members) throws IAMException
    {
        // With neither an org nor a creator there is no account to attach to, so -1 is returned
        // and nothing is created.
        if(appAccount.getZOID() == -1 && appAccount.getCreatedBy() == -1)
        {
        	return -1;
        }

        // ZOID takes precedence, and the creator's zaid is used only when ZOID is -1.
        String zaid = appAccount.getZOID() != -1 ? String.valueOf(appAccount.getZOID()) : RestProtoUtil.getZAIDFromZUID(appAccount.getCreatedBy());

        // An exposed value with no matching type falls back to NORMAL_ORG.
        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());

        if(exposedType == null)
        {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }

        int isExposed = exposedType.getType();

        int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());

        boolean addOrg = false;

        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
        AccountsConstants.AccountType accType = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
        // Accounts that are neither an org nor a CLIENT get a new org, which then owns the app
        // account.
        if(accType != null && !accType.isOrg() && !AccountsConstants.AccountType.CLIENT.equals(accType))
        {
            addOrg = true;
        }

        if(zaid == null || addOrg)
        {
            long zoid = Util.ORGAPI.addOrg(appAccount.getOrgName(),appAccount.getScreenName(),appAccount.getCreatedBy());
            // A failed org creation (-1) aborts with O101. Otherwise the new zoid becomes the
            // zaid.
            if(zoid == -1)
            {
            	throw new IAMException(IAMException.IAMErrorCode.O101);
            }
            else
            {
                zaid = zoid+"";
            }
        }

        int serviceType = -1;
        String appName = "";
        String serAppName = null;
        // Org accounts convert orgType with the two-argument form, and CLIENT accounts use the
        // three-argument variant. An unknown type is rejected with AA115. In the new-org branch an
        // unknown type is not rejected: serviceType stays -1 and appName stays "".
        if(!addOrg)
        {
            if(accType.isOrg())
            {
                serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
                if(serviceType == -1)
                {
                    throw new IAMException(IAMException.IAMErrorCode.AA115);
                }

                appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true);
                // When orgType converts to a different service type, the account is named after
                // the converted service and the service record after orgType's own service.
                if(serviceType != orgType)
                {
                    serAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
                }
            }
            else if(AccountsConstants.AccountType.CLIENT.equals(accType))
            {
                serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
                if(serviceType == -1)
                {
                    throw new IAMException(IAMException.IAMErrorCode.AA115);
                }

                appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true,true);
                if(serviceType != orgType)
                {
                    serAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true,true);
                }
            }
        }
        else
        {
            serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
            if(serviceType != -1)
            {
                appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true);
                if(serviceType != orgType)
                {
                    serAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
                }
            }
        }

        // -1 means the account type was not supplied, and any other value must be a valid service
        // account type.
        if(appAccount.getAccountType() != -1 && !AccountsConstants.AppServiceAccountType.isValidAccountType(appAccount.getAccountType()))
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG150);
        }

        AccountsProto.Account.AppAccount.AppAccountService.Builder accBuilder = AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setSubServiceType(orgType).setAppName(serAppName != null ? serAppName :appName).setZuid(String.valueOf(appAccount.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);

        if(members != null)
        {
            List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> accountMembers = convertToMemberProto(orgType,null,members);

            if(IAMUtil.isValidCollection(accountMembers))
            {
                for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember accountMem : accountMembers)
                {
                    accBuilder.addAccountMember(accountMem);
                }
            }
        }

        AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.Builder serviceInfo = AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder();

        if(appAccount.getAccountType() != -1)
        {
            serviceInfo.setAccountType(appAccount.getAccountType());
        }

        if(appAccount.getBundleType() != -1)
        {
            serviceInfo.setBundleType(appAccount.getBundleType());
        }

        // Only the disabled state is stored, as a configuration with value "true". An enabled push
        // adds no configuration.
        if(!appAccount.isCRMPushEnabled())
        {
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder();
        
            appConfig.setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName());
            appConfig.setConfigValue("true");
        
            accBuilder.addAppAccountConfiguration(appConfig);
        }

        // Service info is attached only if an account or bundle type was set on it.
        if(serviceInfo.getAllFields().size() > 0)
        {
            accBuilder.setAppAccountServiceInfo(serviceInfo);
        }

        Accounts.AppAccountURI appUri = Accounts.getAppAccountURI(zaid);
        // Flags a type mismatch whenever orgType differs from the converted type, including when
        // the conversion gave -1.
        if(serviceType != orgType)
        {
            appUri.addAttribute("x-appaccount-type-missmatch", true);
        }

        // The new zaaid comes back as the resource instance string of the POST.
        String zaaid = RestProtoUtil.POST(appUri, AccountsProto.Account.AppAccount.newBuilder().setAppName(appName).setScreenName(appAccount.getScreenName()).setDisplayName(appAccount.getOrgName()).setZuid(appAccount.getCreatedBy()+"").setIsExposed(isExposed).setEnvironment(environment).addAppAccountService(accBuilder).setServiceType(serviceType).build()).getResourceInstance();
        
        // From here appName names orgType's own service, which is used for the CRM push and its
        // configuration lookup.
        if(serviceType != orgType && IAMUtil.isValid(serAppName))
        {
            appName = serAppName;
        }

        // CRM push errors are logged only, because the app account already exists at this point.
        try
        {
            if(Util.isCRMPushEnabledForAppAccount(zaaid, appAccount, appName, appAccount.getIsPartnersOrg()))
            {
                LOGGER.log(Level.FINE, "CRM push enabled for zaaid {0} zuid {1} bundle type {2}",new Object[]{zaaid,appAccount.getCreatedBy(),appAccount.getBundleType()});
                boolean isValidIp = false;
                //set IP_address in CRMData json
                String remoteIP = null;
                try
                {
                    // An IP_Address already in the CRM data is kept. Otherwise the request IP is
                    // added only when it is valid and not private.
                    if(appAccount.getCRMMarkData() != null && appAccount.getCRMMarkData().has("IP_Address"))
                    {
                        isValidIp = true; // IP_Address already present in CRM data
                    }
                    else if((IAMUtil.getCurrentRequest() != null))
                    {
                        remoteIP=IAMUtil.getRemoteUserIPAddress((IAMUtil.getCurrentRequest()));

                        if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP))
                        {
                            JSONObject crmData = appAccount.getCRMMarkData();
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
                            LOGGER.log(Level.INFO, "Current IP invalid or private for zaaid {0} ip {1}", new Object[]{zaaid,remoteIP});
                        }

                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "Current request not found while creating zaaid {0}",zaaid);
                    }
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while trying to set remote ip", e);
                }

                String orgName = appAccount.getOrgName();
                // The CRMUser substitution applies only to the CRM service type.
                if(serviceType == AccountsConstants.OrgType.CRM.getType() && "CRMUser".equals(orgName))
                {
                    orgName = ""; // CRMUser is a dummy name; it is not pushed to CRM
                    LOGGER.log(Level.WARNING, "@@@@CRMUser dummy name is getting avoided while posting to crm sales account zaaid {0} zuid {1}",new Object[]{appAccount.getZaaid(),appAccount.getCreatedBy()});
                }

                // The default "false" pushes directly. Any other configured value pushes only when
                // a bundle type is set, under the bundle's service name if it resolves, else under
                // appName.
                if("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false")))
                {
                    LOGGER.log(Level.FINE, "CRM push initiated for zaaid {0} zuid {1} bundle type {2}",new Object[]{zaaid,appAccount.getCreatedBy(),appAccount.getBundleType()});
                    // The IP argument is the existing IP_Address when present, otherwise remoteIP,
                    // which may still be null.
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, orgName, zaaid, appAccount.getCreatedBy()+"",appAccount.getCRMMarkData(),(isValidIp?appAccount.getCRMMarkData().optString("IP_Address"):remoteIP));
                }
                else if(appAccount.getBundleType() != -1)
                {
                    String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(appAccount.getBundleType(),true,false);
                    if(!IAMUtil.isValid(customServiceName))
                    {
                        LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zaaid:{0} pushed: {1}",new Object[]{zaaid,appName});
                    }
                    LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ",new Object[]{zaaid,appAccount.getBundleType(),customServiceName,appName});
                    appName = IAMUtil.isValid(customServiceName)?customServiceName:appName;
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, appAccount.getOrgName(), zaaid, appAccount.getCreatedBy()+"",appAccount.getCRMMarkData(),(isValidIp?appAccount.getCRMMarkData().optString("IP_Address"):remoteIP));
                }
            }
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while pushing service creation into CRM",ex);
        }

       // Runs whether or not the CRM push succeeded.
       NotificationUtil.notifyUserTicketClear(appAccount.getCreatedBy()+"",orgType);
        return Long.parseLong(zaaid);
    }

    /**
     * Always returns true, and a failed PUT can only surface as an exception.
     */
    public static boolean updateAppAccountStatus(AppAccount appAcc,int status) throws IAMException 
    {

        RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(Long.valueOf(appAcc.getZOID()),appAcc.getZaaid(),Integer.valueOf(appAcc.getOrgType())), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setAccountStatus(status).build());

        return true;
    }


    @Override
    public boolean changeAppAccountStatus(int orgType,long zaaid,int status) throws IAMException
    {
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

        if(appAcc == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        if(!IAMUtil.isValid(appAcc.getZaid()))
        {
            throw new IAMException(IAMException.IAMErrorCode.AA122);
        }

        // An unchanged status returns false before the role check and without writing.
        if(appAcc.getAccountStatus() == status)
        {
            return false;
        }
        AppModelUtil.validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(zaaid), "appaccount", false);

        // Statuses 1 and 0 are written directly. Any other status goes through
        // RESTRICT_CLOSE_APPSERVICE_OPERATION: LOG and SERVER_LOG only log, THROW rejects with
        // APSER107, and any other level proceeds silently.
        if(!(status == 1 || status == 0)) //For AppAccounts allowed 1,0,2
        {
            String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);

            String configvalue = AppConfiguration.getInstance(serviceName).getAccountsValueIfNull(AppConfiguration.Config.RESTRICT_CLOSE_APPSERVICE_OPERATION);

            if(configvalue.equals(AccountsConstants.ConfigLevels.LOG.getLevelAsString()) || configvalue.equals(AccountsConstants.ConfigLevels.SERVER_LOG.getLevelAsString())) 
            {
                LOGGER.log(Level.INFO, "Invalid Status has been passed :: ServiceName : {0}, status : {1}",new Object[]{serviceName,status});
            }
            else if(configvalue.equals(AccountsConstants.ConfigLevels.THROW.getLevelAsString())) 
            {
                throw new IAMException(IAMException.IAMErrorCode.APSER107);  
            }
            if(status == 2)
            {
                // closeAppAccount fetches the app account again and repeats the role check.
                return closeAppAccount(orgType, zaaid);
            }
            else
            {
                return updateAppAccountStatus(appAcc, status);
            }
        }

        return updateAppAccountStatus(appAcc, status);
    }

    @Override
    public boolean closeAppAccount(int orgType,long zaaid) throws IAMException
    {
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if(appAcc == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        if(!IAMUtil.isValid(appAcc.getZaid()))
        {
            throw new IAMException(IAMException.IAMErrorCode.AA122);
        }

        // The role check is skipped for an app account whose status is 4.
        if(appAcc.getAccountStatus() != 4)
        {
            AppModelUtil.validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(zaaid), "appaccount", false);
        }
        
        // An account already at status 2 skips the PUT and counts as disabled.
        boolean disabled = appAcc.getAccountStatus() == 2 ? true : updateAppAccountStatus(appAcc, 2);
        if(disabled)
        {
            URI uri = Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()),Long.valueOf(zaaid),Integer.valueOf(appAcc.getOrgType()));
            uri.addAttribute("skip.member.audit", "true");
            long memberCount = 0;
            // memberCount counts only deleted messages that are AccountMember instances. It stays
            // 0 when the DELETE returns false or reports no deleted messages.
            if(RestProtoUtil.DELETE(uri))
            {
                if(uri.getDeletedMessages() != null)
                {
                    for(Message message : uri.getDeletedMessages())
                    {
                        if(message instanceof AccountMember)
                        {
                            memberCount++;
                        }
                    }
                }
            }

            // Emails are removed only when checkAndCloseAppAccount reports the account closed.
            boolean isClosed = checkAndCloseAppAccount(appAcc, memberCount);
            if(isClosed)
            {
                deleteAppAccountEmails(appAcc);
            }
            
            // AA121 from external data deletion is ignored. Any other error propagates after the
            // status change and member deletion have already happened.
            try
            {
                deleteExternalData(orgType, zaaid);
            }
            catch (IAMException e)
            {
                if(IAMException.IAMErrorCode.AA121 != e.getErrorCodeObj())
                {
                    throw e;
                }
            }
        }

        // Reports the disable step only, not whether the account was closed or its external data
        // removed.
        return disabled;
    }

}
