package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.UserMembershipInfo;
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
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import com.adventnet.iam.Address;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.adventnet.iam.Service;
import java.util.Iterator;
import com.adventnet.iam.AppService;
import com.adventnet.iam.Org;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.zoho.accounts.Accounts.AppAccountServiceURI;
import com.zoho.accounts.Accounts.InvitationDetailsURI;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.webclient.handlers.invitation.processor.InvitationProcessor;
import java.util.Arrays;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.ServiceOrgDomain;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsInternal.ServiceOrgMemberURI;
import com.zoho.accounts.AccountsInternal.ServiceOrgURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense;
import com.zoho.accounts.internal.util.AccountsInternalConst.OrgTypeDetail;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.OrgDomain;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetailsUsers;
import com.adventnet.iam.OAuthToken;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.SubscriptionInfo;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.util.RESTConstants;
import static com.adventnet.iam.IAMException.IAMErrorCode.AA103;
import static com.adventnet.iam.IAMException.IAMErrorCode.AA115;
import static com.adventnet.iam.IAMException.IAMErrorCode.TPL001;
import static com.adventnet.iam.IAMException.IAMErrorCode.TPL002;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z101;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z103;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.ServiceProviderApp;
import com.adventnet.iam.ServiceProviderAttribute;
import com.adventnet.iam.ServiceProviderLogo;
import com.adventnet.iam.ServiceProviderUser;
import com.zoho.accounts.Accounts.AccountAttributeURI;
import com.zoho.accounts.AccountsConstants.ZidTypes;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AccountAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.resource.Criteria.Comparator;
import com.adventnet.iam.ServiceProviderAppURL;
import com.zoho.accounts.Accounts.SAMLSpAppAttributeURI;
import com.zoho.accounts.Accounts.SAMLSpUserURI;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.SamlIssuerDetails;
import com.zoho.accounts.Accounts.AccountKYCURI;
import com.zoho.accounts.Accounts.PasswordURI;
import com.zoho.accounts.AccountsConstants.DigestParams;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.AccountsProto.Account.AccountKYC;
import com.zoho.accounts.AccountsProto.Account.AccountKYC.AccountKYCContact;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountDevices;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus;
import com.zoho.accounts.internal.saml.RootElement;
import com.zoho.accounts.internal.saml.SamlMetaDataProvider;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.CodecUtil;
import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.xml.bind.DatatypeConverter;
import javax.xml.transform.TransformerException;
import com.zoho.accounts.Accounts.AccountMemberRoleURI;
import com.zoho.accounts.Accounts.DigestURI;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsConstants.OrgCustomRole;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo;
import com.zoho.accounts.internal.util.AccountsInternalConst.AccountsInternalPolicy;
import com.zoho.accounts.mail.SendMail.MailType;

/**
 * Implements the app account API over REST proto calls. The list methods return null instead of an
 * empty list when nothing matches.
 */
public class AppAccountVOAPIRestProtoImpl extends AppServiceAPIRestProtoImpl<AppAccount, AccountMember> implements AppAccountVOInternalAPI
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
    public List<AppAccount> getAppAccounts(List<UserMembershipInfo> memberships) throws IAMException
    {
        List<AppAccount> result = new ArrayList<AppAccount>();
        for(UserMembershipInfo membership : memberships)
        {
            AppAccount appAccount = getAppAccount(membership.getOrgType(), membership.getZaaid());
            if(appAccount != null)
            {
                result.add(appAccount);
            }
        }
        return result;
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

    /**
     * Deletes the app account's emails one at a time. A missing email is only logged. An exception
     * stops the loop and is only logged, and deletes already done stay done.
     */
    private void deleteAppAccountEmails(AppAccount app) {
        try {
            List<UserEmail> emails = Util.appAccountVOAPI.getAppAccountEmails(app.getOrgType(), app.getZAAID());
            if (emails != null && emails.size() > 0) {
                for (UserEmail userEmail : emails) {
                    Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(app.getZaid(), app.getZAAID(), userEmail.getEmailId());
                    if (!RestProtoUtil.DELETE(emailuri)) {
                        LOGGER.log(Level.WARNING, "No Such AppAccountEmail {0}, ZAAID {1}", new Object[]{userEmail.getEmailId(), app.getZAAID()});
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while deleting AppAccountEmail in ZAAID {0}, exception trace {1} ", new Object[]{app.getZAAID(), e});
        }
    }

    /**
     * Closes the app account only when every one of its services is closed. Any exception is
     * logged and reported as false, so the result does not separate a failure from an account that
     * cannot be closed.
     */
    private boolean checkAndCloseAppAccount(AppAccount app, long memberCount) {
        boolean isClosed = false;
        try {
            String zaaid = app.getZaaid(), zaid = app.getZaid();
            AccountsProto.Account.AppAccount ap = (AccountsProto.Account.AppAccount) Accounts.getAppAccountURI(zaid, app.getZaaid()).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GET();
            // An account with no services is never closed. If any service is still open, the
            // method returns false without writing anything.
            if (ap != null && ap.getAccountStatus() != 2 && ap.getAppAccountServiceCount() > 0) {
                for (AccountsProto.Account.AppAccount.AppAccountService s : ap.getAppAccountServiceList()) {
                    if (!AppModelUtil.isClosedAppAccountService(s)) {
                        return false;
                    }
                }
                // Status 2 is the value this method writes when closing, so an account already at
                // 2 is skipped above. The screen name gets a suffix, so "sales" becomes
                // "sales_closed_" followed by the current millis. The member count is sent as a
                // request attribute.
                Accounts.getAppAccountURI(zaid, zaaid).addAttribute("delete.account.member.count", memberCount).PUT(AccountsProto.Account.AppAccount.newBuilder().setAccountStatus(2).setScreenName(app.getScreenName() + "_closed_" + System.currentTimeMillis()).build());
                isClosed = true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception when closing AppAccount and setting its screenname", e);
        }
        return isClosed;
    }

    @Override
    public boolean addMember(int orgType, long zaaid, long zuid, String zarid) throws IAMException {
        // A ZUID of -1 returns false before the role is checked.
        if (zuid == -1) {
            return false;
        }
        if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA105);
        }
        List<String> zarids = new ArrayList<>();
        zarids.add(zarid);
        return addMember(orgType, zaaid, new AccountMember(String.valueOf(zuid), zarids));
    }

    @Override
    public boolean addMember(int orgType, long zaaid, AccountMember member) throws IAMException {
        if (member == null) {
            return false;
        }
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (!appAcc.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
        // The returned user is discarded; the call runs only for its effect before the membership
        // checks.
        Util.getValidatedUser(member.getZuid());
        if (isMemberPresentInExternalType(orgType, appAcc, member.getZUID())) {
            throw new IAMException(IAMException.IAMErrorCode.AA128);
        }
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
        memberB.setZid(String.valueOf(member.getZUID()));
        if (member.getZarids() != null) {
            // Every role is validated while the proto is built, so a single invalid role throws
            // AA105 before anything is posted.
            for (String zarid : member.getZarids()) {
                if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
                    throw new IAMException(IAMException.IAMErrorCode.AA105);
                }
                memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
            }
        }
        // A user type of -1 means none was given, and the field is then left unset.
        if (member.getUserType() != -1) {
            memberB.setUserType(member.getUserType());
        }
        // The active flag is sent only when the thread-local "use.status.from.member" is true.
        // Otherwise the proto carries no status.
        if ((Boolean) ThreadLocalObjects.optThreadLocal("use.status.from.member", false)) {
            memberB.setIsActive(member.isActive() ? 1 : 0);
        }
        RestProtoUtil.POST(Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, appAcc.getOrgType()), memberB.build());
        return true;
    }

    public boolean addMembers(int orgType, long zaaid, List<AccountMember> members) throws IAMException {
        if (members == null || members.isEmpty()) {
            return false;
        }
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (!appAcc.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> newMembersList = convertToMemberProto(orgType, appAcc, members);
        // Nothing is posted when conversion yields no members. All converted members are sent in a
        // single POST.
        if (IAMUtil.isValidCollection(newMembersList)) {
            RestProtoUtil.POST(Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, appAcc.getOrgType()), newMembersList.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember[newMembersList.size()]));
        } else {
            return false;
        }
        return true;
    }

    @Override
    public List<AccountMember> _getMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
        // Empty input returns null, not an empty list, and so does a lookup with no matches.
        if (zuids.length < 1) {
            return null;
        }
        // More than 1000 ZUIDs in one call is rejected with U122.
        if (zuids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        Accounts.AccountMemberURI uri = (Accounts.AccountMemberURI) Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, appAcc.getOrgType()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids)).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.GETS(uri);
        if (members == null) {
            return null;
        }
        List<AccountMember> memberList = new ArrayList<>(members.length);
        for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : members) {
            memberList.add(ProtoToZliteUtil.toAccountMember(member));
        }
        return memberList;
    }

    @Override
    public List<AccountMember> _getMembers(int orgType, long zaaid, int type, Long[] zuids) throws IAMException {
        if (zuids == null || zuids.length <= 0) {
            return null;
        }
        if (zuids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        // type 2: members from the parent service org; type 0: split into org users and external users
        if (type == 2) {
            // Reads members of the service org under the parent org type. When that lookup returns
            // null, control falls through to the final return null.
            int orgOrgType = getParentOrgType(orgType, false);
            AccountsInternal.ServiceOrgMemberURI uri = (AccountsInternal.ServiceOrgMemberURI) AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[])zuids)).addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table()).build();
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] sorgmembers = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])RestProtoUtil.GETS(uri);
            List<AccountMember> externalMembers = null;
            if (sorgmembers != null) {
                externalMembers = new ArrayList<>(sorgmembers.length);
                for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : sorgmembers) {
                    externalMembers.add(ProtoToZliteUtil.toAccountMember(member));
                }
                return externalMembers;
            }
        } else if (type == 0) {
            // Splits the ZUIDs by whether the user's ZAID matches the app account's ZAID. Matches
            // use the direct member lookup and the rest use the type 2 lookup. Each part is no
            // larger than the input, so the 1000 limit still holds.
            String orgZaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
            List<Long> orgUsers = new ArrayList<>(), externalUsers = new ArrayList<>();
            for (Long zuid : zuids) {
                String userZaid = RestProtoUtil.getZAIDFromZUID(zuid);
                if (userZaid.equals(orgZaid)) {
                    orgUsers.add(zuid);
                } else {
                    externalUsers.add(zuid);
                }
            }
            List<AccountMember> allmem = new ArrayList<>();
            if (!orgUsers.isEmpty()) {
                List<AccountMember> orgMembers = _getMembers(orgType, zaaid, orgUsers.toArray(new Long[orgUsers.size()]));
                if (orgMembers != null) {
                    allmem.addAll(orgMembers);
                }
            }
            if (!externalUsers.isEmpty()) {
                List<AccountMember> externalMembers = _getMembers(orgType, zaaid, 2, externalUsers.toArray(new Long[externalUsers.size()]));
                if (externalMembers != null) {
                    allmem.addAll(externalMembers);
                }
            }
            // Null rather than an empty list when neither lookup finds anyone.
            return !allmem.isEmpty()?allmem:null;
        }
        // Any type other than 0 or 2 returns null.
        return null;
    }

    public boolean updateMemberRole(int orgType, long zaaid, long zuid, String zarid) throws IAMException {
        return updateMembersRole(orgType, zaaid, new Long[]{zuid}, zarid);
    }

    public boolean updateMembersRole(int orgType, long zaaid, Long[] zuids, String zarid) throws IAMException {
        if (zuids == null || zuids.length < 1) {
            return false;
        }
        // Role updates accept at most 500 ZUIDs, half the 1000 allowed for member reads.
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAcc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (!appAcc.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
        if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA105);
        }
        List<AccountMember> members = Util.appAccountVOAPI.getAccountMembers(orgType, zaaid, zuids);
        if (members == null) {
            return false;
        }
        try {
            for (AccountMember member : members) {
                List<String> roles = member.getZarids();
                // A member whose only role is already the target is skipped without any request.
                // ZUIDs the lookup does not return are ignored without error.
                if (roles != null && roles.size() == 1 && roles.contains(zarid)) {
                    continue;
                }
                // The new role is added before the old ones are removed. If this POST throws, this
                // member keeps its current roles and the call ends with Z101, but members handled
                // earlier in the loop stay changed.
                Accounts.getAccountMemberRoleURI(appAcc.getZOID(), appAcc.getZaaid(), appAcc.getOrgType(), member.getZuid()).POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
                if (roles != null) {
                    // The target role is taken out of the local list so that the delete below
                    // removes only the other roles and not the one just added.
                    roles.remove(zarid);
                    Accounts.getAccountMemberRoleURI(appAcc.getZOID(), appAcc.getZAAID(), appAcc.getOrgType(), member.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.IN, roles.toArray())).build().DELETE();
                }
            }
        } catch (ResourceException re) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, re);
        }
        return true;
    }

    public boolean updateMemberRoles(int orgType, String zaaid, String zuid, String[] zarids) throws IAMException {
        if (zarids == null || zarids.length < 1) {
            return false;
        }
        AccountMember member = Util.appAccountVOAPI.getMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(zuid));
        if(member == null){
            throw new IAMException(IAMException.IAMErrorCode.AA123);
        }
        // Members of user type 4 are rejected with AA133 before any role is touched.
        if(member.getUserType() == 4){
            throw new IAMException(IAMException.IAMErrorCode.AA133);
        }
        int memberOldRolesCount = 0;
        if(member.getZarids() != null){
            memberOldRolesCount = member.getZarids().size();
        }
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole> memberRolesList = new ArrayList();
        for (String zarid : zarids) {
            if(memberOldRolesCount == 0 || !member.getZarids().contains(zarid)){ // only roles the member does not already hold are validated and added
                if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
                    throw new IAMException(IAMException.IAMErrorCode.AA105);
                }
                memberRolesList.add(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
            } 
        }
        Accounts.AccountMemberRoleURI uri = Accounts.getAccountMemberRoleURI(member.getZaid(),zaaid,orgType,zuid);
        // New roles are posted before old ones are deleted, so a failure in between leaves the
        // member with extra roles rather than none.
        if(!memberRolesList.isEmpty()){
            RestProtoUtil.POST(uri, memberRolesList.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[memberRolesList.size()]));
        }
        // Worked example: old roles {A, B} with request {A, B, C} gives one new role, C, and 1 + 2
        // = 3 equals the 3 requested, so no delete runs. Request {A, C} gives 1 + 2 = 3 against 2
        // requested, so roles NOT IN {A, C} are deleted, here B.
        boolean toSkipDelete = memberRolesList.size()+memberOldRolesCount == zarids.length; // counts match when every old role is among the requested roles, so nothing has to be deleted
        if(!toSkipDelete){
            uri = Accounts.getAccountMemberRoleURI(member.getZaid(),zaaid,orgType,zuid);
            uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.NOT_IN, (Object[]) zarids));
            RestProtoUtil.DELETE(uri);
        }
        return true;
    }

    /**
     * Sets the user's org role to 1 or 0 depending on the admin roles held in this and other app
     * accounts. Returns true when no change is needed or the change succeeds.
     */
    public boolean changeOrgUserRole(int orgType, long zaaid, long zuid) throws IAMException {
        if (zaaid == -1 || zuid == -1) {
            return false;
        }
        try {
            AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
            if(member == null){
                throw new IAMException(IAMException.IAMErrorCode.AA123);
            }
            // An inactive member is left alone, and the method reports false.
            if(!member.isActive()){
                return false;
            }
            List<Integer> adminRoleSkipServices = (List) AccountsConfiguration.SKIP_APPACCOUNT_ADMIN_ORG_USERROLE_UPDATE_SUPPORTED_TYPES.getValue();
            User user = Util.getValidatedUser(String.valueOf(zuid));
            // An org super admin is never changed, and this counts as success.
            if (user.isOrgSuperAdmin()) {
                return true;
            }
            boolean isSuperAdminInAppAcc = false, isAdminInAppAcc = false;
            String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
            if (IAMUtil.isValidCollection(member.getZarids())) {
                // Both flags are reassigned for each role, and the loop stops at the first
                // admin-type role. Afterwards at most one flag is true, and it reflects that first
                // match.
                for (String zarid : member.getZarids()) {
                    String roleName = ProtoUtil.getRoleName(serviceName, zarid);
                    isSuperAdminInAppAcc = "SuperAdmin".equalsIgnoreCase(roleName);
                    isAdminInAppAcc = "Admin".equalsIgnoreCase(roleName);
                    if (isSuperAdminInAppAcc || isAdminInAppAcc) {
                        break;
                    }
                }
            }
            if (isSuperAdminInAppAcc || isAdminInAppAcc) {
                if(user.isOrgSuperAdmin() || user.isOrgAdmin()){
                    return true;
                } else if (isSuperAdminInAppAcc || (isAdminInAppAcc && !adminRoleSkipServices.contains(orgType))) {
                    OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
                    if (policy != null && policy.isAdminRoleUpdateRestricted()) {
                        throw new IAMException(IAMException.IAMErrorCode.OP122);
                    }
                    return Util.USERAPI.changeUserRole(zuid, 1);
                } else {
                    return false;
                }
            }
            if(!(user.isOrgAdmin() || user.isOrgSuperAdmin())){ // if not possess Admin role
                return true;
            }
            // Reached only when the member holds no admin role in this account but the user is an
            // org admin. The org role is kept if the user is an active SuperAdmin in another app
            // account, or an active Admin where allowed. Otherwise it is changed with 0.
            List<AppAccount> appAccs = Util.appAccountVOAPI.getAppAccounts(String.valueOf(zuid));
            // With one app account or none, the scan is skipped and the role change always runs.
            if (appAccs.size() > 1) {
                AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(user.getZaid(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
                String syncConfigValue = conf != null?conf.getConfigValue():null;
                String polValue;
                for (AppAccount appAcc : appAccs) {
                    // The current app account and services that support org conversion are left
                    // out of the scan.
                    if (IAMUtil.getLong(appAcc.getZaaid()) != zaaid && !Util.isOrgConversionSupportedService(appAcc.getOrgType())) {
                        String appName = ServiceOrgUtil.getServiceNameFromOrgType(appAcc.getOrgType(), true);
                        if (syncConfigValue != null) {
                            polValue = CSUtil.getSyncConfigName(appAcc.getZaaid(), appName);
                            // This is a substring test, so any account whose sync config name
                            // appears anywhere in the configured value is skipped.
                            if (syncConfigValue.contains(polValue)) {
                                //skipping AppAccount Admin Role validation if it is a SyncConfig account
                                LOGGER.log(Level.INFO, "AppAccount Admin Role validation skipped. Account SyncConfigValue : {0}", polValue);
                                continue;
                            }
                        }
                        AccountMember accMem = Util.appAccountVOAPI.getMember(appAcc.getOrgType(), appAcc.getZAAID(), zuid);
                        if (accMem != null && accMem.isActive() && IAMUtil.isValidCollection(accMem.getZarids())) {
                            for (String zarid : accMem.getZarids()) {
                                String roleName = ProtoUtil.getRoleName(appName, zarid);
                                if (IAMUtil.isValid(roleName)) {
                                    // Whether an Admin role elsewhere counts depends on the skip
                                    // list and the orgType of this call, not the orgType of
                                    // appAcc.
                                    if (roleName.equalsIgnoreCase("SuperAdmin") || (!adminRoleSkipServices.contains(orgType) && roleName.equalsIgnoreCase("Admin"))) {
                                        return true;
                                    }
                                } else {
                                    LOGGER.log(Level.INFO, "Invalid Role Name for the ZUID {0} :: ZARID {1} :: ZAID {2} :: AppName {3}", new Object[]{zuid, zarid, appAcc.getZAAID(), appName});
                                }
                            }
                        }
                    }
                }
            }
            return Util.USERAPI.changeUserRole(zuid, 0);
        } catch (IAMException ex) {
            // ACL01 is treated as success. Every other error reaches the caller, including AA123
            // and OP122 raised above.
            if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.ACL01) {
                return true;
            }
            throw ex;
        }
    }

    /**
     * Runs the single-user version for each ZUID and groups the ZUIDs by outcome: "true", "false"
     * or the error code. For example: {"true": [11, 12], "AA123": [13]}. One failure does not stop
     * the rest, and a repeated ZUID is processed and listed again.
     */
    public Map<String, List<Long>> changeOrgUserRole(int orgType, long zaaid, List<Long> zuids) throws IAMException {
        Map<String, List<Long>> result = new HashMap<>();
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
        // An unknown orgType fails the whole call with AA100 before any user is touched.
        if (serviceName == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA100);
        }
        for (long zuid : zuids) {
            String output = null;
            try {
                output = String.valueOf(changeOrgUserRole(orgType, zaaid, zuid));
            } catch (IAMException e) {
                output = e.getErrorCode();
            }
            if (result.get(output) == null) {
                result.put(output, new ArrayList<Long>());
            }
            result.get(output).add(zuid);
        }
        return result;
    }

    public boolean updateAppAccountPolicy(int orgType, long zaaid, String policyName, String policyValue) throws IAMException {
        AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if (appAc == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (!appAc.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
        // policyName is used both in the URI and as the key in the body.
        RestProtoUtil.POSTonPUT(Accounts.getAppAccountPolicyURI(appAc.getZOID(), zaaid, policyName), AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue).build());
        return true;
    }

	public boolean deleteAppAccountPolicy(int orgType, long zaaid, String policyName) throws IAMException
	{
		AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		return RestProtoUtil.DELETE(Accounts.getAppAccountPolicyURI(appAc.getZOID(), zaaid, policyName));
	}
	
	public boolean updateAppAccountAddress(int orgType, long zaaid, int addressType, Address address) throws IAMException
	{
		AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// The address type is checked before any write or delete is sent.
		if(!AccountsConstants.AddressType.isValidType(addressType))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z227);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// A null address deletes the stored address of this type instead of writing one.
		if(address != null)
		{
			AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress = ProtoToZliteUtil.toAppAccountAddress(addressType, address);
			Accounts.AppAccountAddressURI appAccountAddressUri = Accounts.getAppAccountAddressURI(appAc.getZOID(), zaaid, addressType);
			// When the converted org type differs from the caller's, the original org type is sent
			// along as ORG_TYPE.
			if(orgOrgType != orgType) // converted org type differs, so pass the original one along
			{
				appAccountAddressUri.addAttribute("ORG_TYPE", String.valueOf(orgType));
			}
			RestProtoUtil.POSTonPUT(appAccountAddressUri, appAccountAddress);
		}
		else
		{
			RestProtoUtil.DELETE(Accounts.getAppAccountAddressURI(appAc.getZOID(), zaaid, addressType));
		}
		return true;
	}
	
	public List<AppAccount> getAppAccounts(int orgType, long zuid, String zarid) throws IAMException
	{
		// Returns null only when zarid fails both the general validity check and the role check
		// for this org type.
		if(!IAMUtil.isValid(zarid) && !ServiceOrgUtil.isValidRole(orgType, zarid))
		{
			return null;
		}
		// A converted org type of -1 means the org type has no parent org, which is reported as
		// AA115.
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(porgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(zaid == null)
		{
			return null;
		}
		Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(Accounts.RESOURCE.ACCOUNTMEMBER.ZARID, zarid);
		AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(AppModelUtil.getAppAccountURI(zaid, porgType, -1L, orgType, criteria));
		if(appAccounts == null)
		{
			return null;
		}
		List<AppAccount> appAccountList = new ArrayList<AppAccount>(appAccounts.length);
		for(AccountsProto.Account.AppAccount appAccount: appAccounts)
		{
			appAccountList.add(ProtoToZliteUtil.toAppAccount(appAccount));
		}

		return appAccountList;
	}
	
	@Override
	public AccountMember getMember(int orgType, long zaaid, long zuid) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// The role sub-resource is requested so the returned member carries its roles.
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, orgType, zuid).getQueryString().addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build());
		if(memb != null)
		{
			return ProtoToZliteUtil.toAccountMember(memb);
		}
		// When there is no direct member record, the lookup falls back to external membership, so
		// a null result means neither exists.
		return getExternalMember(orgType, zaaid, zuid);
	}
	
	@Override
	public boolean isMember(int orgType, long zaaid, long zuid) throws IAMException
	{
		// Membership is tested through the shared app account API, so external members count as
		// members as well.
		return Util.appAccountVOAPI.getMember(orgType, zaaid, zuid) != null;
	}
	
	@Override
	public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid != null)
		{
			return RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid, zaaid)) != null;
		}
		return false;
	}
	
	@Override
	public VOMap<Object> getAppAccountLogoInfo(int orgType, long zaaid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid != null)
		{
			AccountsProto.Account.AppAccount.AppAccountLogo logo = (AccountsProto.Account.AppAccount.AppAccountLogo) RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid, zaaid));
			if(logo == null)
			{
				return null;
			}
			VOMap<Object> vomap = new VOMap<Object>();
			// A logo without an explicit view permission is reported as public. Missing timestamps
			// are reported as -1.
			vomap.put("view_permission", logo.hasViewPermission() ? String.valueOf(logo.getViewPermission()): String.valueOf(PhotoUtil.Permission.PUBLIC.value));
			vomap.put("modified_time", logo.hasModifiedTime()? logo.getModifiedTime() : -1L);
			vomap.put("created_time", logo.hasCreatedTime() ? logo.getCreatedTime() : -1L);
			return vomap;
		}
		return null;
	}
	
	@Override
	public List<AppAccount> getAppAccounts(int orgType, Long[] zaaids) throws IAMException
	{
		// A null or empty id array returns null. More than 1000 ids are rejected with U122.
		if(zaaids == null || zaaids.length < 1)
		{
			return null;
		}
		if(zaaids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		return _getAppAccounts(orgType, zaaids);
	}

	
	public VOMap<List<Long>> getZAAIDS(int orgType, Long[] zuids) throws IAMException
	{
		if(zuids == null || zuids.length < 1)
		{
			return null;
		}

		// More than 1000 zuids are rejected outright rather than split into batches.
		if(zuids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(porgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		// The zaid comes from the first zuid only, so the whole member lookup runs under that one
		// zaid.
		String zaid = RestProtoUtil.getZAIDFromZUID(zuids[0].longValue());
		Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.GETS(Accounts.getAccountMemberURI(zaid, "_@DOUBLE_SLASH@", orgType).getQueryString().setCriteria(criteria).build());
		if(members == null)
		{
			return null;
		}
		
		// Keys are the member zid strings, each mapping to every zaaid that zid belongs to. A zuid
		// with no membership gets no key.
		VOMap<List<Long>> voMap = new VOMap<List<Long>>();
		for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member: members)
		{
			String zuid = member.getZid();
			List<Long> zaaids = (List<Long>) voMap.get(zuid);
			if(zaaids == null)
			{
				zaaids = new ArrayList<Long>();
				voMap.put(zuid, zaaids);
			}
			zaaids.add(IAMUtil.getLong(member.getParent().getZaaid()));
		}
		
		return voMap;
	}

	
	@Override
	public AppAccount getAppAccount(int orgType, long zaaid, long zuid) throws IAMException
	{
		// The org type is validated before the app account is looked up.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid);
		// Only an active membership of zuid is included in the fetched app account.
		memberCriteria.and(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1);
		AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(AppModelUtil.getAppAccountURI(appAcc.getZaid(), orgOrgType, zaaid, orgType, memberCriteria));
		return ProtoToZliteUtil.toAppAccount(appAccount);
	}

	
	@Override
	public List<UserEmail> getAppAccountEmails(int orgType, long zaaid) throws IAMException
	{
		return Util.USERAPI.getUserEmail(zaaid);
	}

	public long getMemberCount(int orgType, long zaaid) throws IAMException
	{
		// A status of -1 counts members of every status.
		return Util.appAccountVOAPI.getMemberCount(orgType, zaaid, -1);
	}

	
	@Override
	public long getMemberCount(int orgType, long zaaid, int status) throws IAMException
	{
		return getMemberCount(orgType, zaaid, status, null);
	}

	
	@Override
	public long getMemberCount(int orgType, long zaaid, int status, String zarid) throws IAMException
	{
		return getMemberCount(orgType, zaaid, status, zarid, 1);
	}

	
	@Override
	public long getMemberCount(int orgType, long zaaid, int status, String zarid, int type) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		long memCount = 0;
		// A type of 1 counts only app account members, a type of 2 counts only the parent service
		// org members, and any other value sums both counts. The public overloads pass a type of
		// 1.
		if(type != 2) // app account members
		{
			Accounts.AccountMemberURI accURI = Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, orgType);
			Criteria criteria = null;
			Accounts.AccountMemberURI.AccountMemberURIQueryString queryString = accURI.getQueryString();
			// A status of 2 uses the shared closed-member criteria, -1 applies no status filter,
			// and any other value must equal IS_ACTIVE.
			if(status == 2)
			{
				criteria = AppModelUtil.getCriteriaForClosedAppAccountMember();
			}
			else if(status != -1)
			{
				criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, status);
			}
			// A null, empty or "-1" zarid means no role filter. Otherwise the role must be valid
			// for this org type, and the role sub-resource is added so the ZARID criteria can be
			// applied.
			if(IAMUtil.isValid(zarid) && !"-1".equals(zarid))
			{
				if(!ServiceOrgUtil.isValidRole(orgType, zarid))
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
				if(criteria == null)
				{
					criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
				}
				else
				{
					criteria.and(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid));
				}
				queryString.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
			}
			if(criteria != null)
			{
				queryString.setCriteria(criteria);
			}
			memCount += RestProtoUtil.COUNT(accURI);	

		}
		if(type != 1) // members of the parent service org
		{
			int orgOrgType = getParentOrgType(orgType, true);
			// When the org type has no parent org type, the service org count is skipped and adds
			// nothing.
			if(orgOrgType != -1)
			{
				Criteria criteria = null;
				AccountsInternal.ServiceOrgMemberURI sorgMem = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
				AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString queryString = sorgMem.getQueryString();
				if(status == 2)
				{
					criteria = AppModelUtil.getCriteriaForClosedServiceOrgMember();
				}
				else if(status != -1)
				{
					criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, status);
				}
				// These role rules match the app account branch so that both counts are filtered
				// the same way.
				if(IAMUtil.isValid(zarid) && !"-1".equals(zarid))
				{
					if(!ServiceOrgUtil.isValidRole(orgType, zarid))
					{
						throw new IAMException(IAMException.IAMErrorCode.AA105);
					}
					if(criteria == null)
					{
						criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, zarid);
					}
					else
					{
						criteria.and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, zarid));
					}
					queryString.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table());
				}	
				if(criteria != null)
				{
					queryString.setCriteria(criteria);
				}
				memCount += RestProtoUtil.COUNT(sorgMem);
			}
		}
		return memCount;
	}

	@Override
	public long getInvitedUserCount(int orgType, String zid, int status) throws IAMException
	{
		// An invalid zid yields a count of 0 rather than an error.
		if(!IAMUtil.isValidZid(zid))
		{
			return 0;
		}
		URI uri = null;
		
		if(34 == orgType)
		{
			if(Util.ORGAPI.getOrg(Long.valueOf(zid).longValue()) == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			uri = Accounts.getInvitationURI(zid);
			if(status != -1)
			{
				uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, status)).build();
			}
		}
		else
		{
			AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zid).longValue());
			validateAppAccountStatus(appAccount);
			// Invitations are matched through their details rows, using this zaaid and the service
			// name for the org type.
			Criteria detailsCriteria = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));
			if(status != -1)
			{
				// For app accounts the status filters REJECT_STATUS, not INVITE_STATUS.
				detailsCriteria.and(Accounts.RESOURCE.INVITATIONDETAILS.REJECT_STATUS, status);
			}
			uri = Accounts.getInvitationURI(appAccount.getZaid()).getQueryString().setCriteria(detailsCriteria).build();
		}
		return RestProtoUtil.COUNT(uri);
	}

	
	@Override
	public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException
	{
		try
		{
			if(Util.appAccountVOAPI.getAppAccount(orgType, zaaid) == null)
			{
				return false;
			}
			return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
			return false;
		}
		
	}

	
	@Override
	public VO getAppAccountPolicies(int orgType, long zaaid) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		AccountsProto.Account.AppAccount.AppAccountPolicy[] pols = (AccountsProto.Account.AppAccount.AppAccountPolicy[]) RestProtoUtil.GETS(Accounts.getAppAccountPolicyURI(appAcc.getZOID(), zaaid));
		if(pols == null)
		{
			return null;
		}
		// A policy key that appears more than once keeps the value of the last policy with that
		// key.
		Map<String, Object> map = new HashMap<String, Object>(pols.length);
		for(AccountsProto.Account.AppAccount.AppAccountPolicy policy: pols)
		{
			map.put(policy.getPolicyKey(), policy.getPolicyValue());
		}
		return new VO(map);
	}

	
	@Override
	public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		if(!AccountsConstants.AddressType.isValidType(addressType))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z227);
		}
		AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress = (AccountsProto.Account.AppAccount.AppAccountAddress) RestProtoUtil.GET(Accounts.getAppAccountAddressURI(appAcc.getZOID(), zaaid, addressType));
		return ProtoToZliteUtil.toAddress(appAccountAddress);
	}

	
	@Override
	public Invitation getAppAccountInvitation(int orgType, long zaaid, String emailId) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).
				and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));
		// The same criteria filter both the invitation and its details sub-resource, so the
		// details returned belong to this zaaid and service.
		AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(appAcc.getZOID(), emailId).getQueryString().setCriteria(detCrt).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt).build());
		if(inv==null)
		{
			return null;
		}
		// Only the first matching details entry is used.
		return ProtoToZliteUtil.toInvitation(String.valueOf(appAcc.getZOID()), inv, inv.getInvitationDetails(0));
	}
	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid) throws IAMException
	{
		return getAppAccountInvitations(orgType, zaaid, -1);
	}

	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid, int status) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));
		// A status of -1 returns invitations of every status.
		if(status != -1) {
        	detCrt.and(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, status));
        }
		AccountsProto.Account.Invitation[] inv = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(Accounts.getInvitationURI(appAcc.getZOID()).getQueryString().setCriteria(detCrt).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt).build());
		// An empty result is returned as null, not as an empty list.
		if(inv==null || inv.length == 0)
		{
			return null;
		}
		ArrayList<Invitation> invs = new ArrayList<Invitation>(inv.length);
		String zaid=String.valueOf(appAcc.getZOID());
		for(AccountsProto.Account.Invitation in:inv)
		{
			invs.add(ProtoToZliteUtil.toInvitation(zaid, in, in.getInvitationDetails(0)));
		}
		return invs;
	}

	@Override
	public List<Invitation> _getAppAccountInvitations(int orgType, long zaaid, String[] emails) throws IAMException {
		
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		// A missing app account fails with AA103 and a disabled one fails with AA111, before any
		// invitation lookup.
		if(appAcc == null){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		else if((!appAcc.isEnabled())){
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		
			Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
					              .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));
			// Invitations are filtered by the given emails and by this zaaid and app, and the
			// details sub-resource is filtered by the same criteria, so the details attached to
			// each invitation belong to this zaaid and app.
			AccountsProto.Account.Invitation[] inv = (AccountsProto.Account.Invitation[]) RestProtoUtil.GETS(Accounts.getInvitationURI(appAcc.getZOID()).getQueryString()
				      .setCriteria(new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID,Criteria.Comparator.IN,(Object[])emails)
				                       .and(detCrt))
					  .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(),detCrt)
				      .build());
			// A null result from GETS is returned as null, not as an empty list.
			if(inv == null){
				return null;
			}
			
			ArrayList<Invitation> invs = new ArrayList<Invitation>(inv.length);
			String zaid = String.valueOf(appAcc.getZOID()); 
			for(AccountsProto.Account.Invitation in : inv){
				// Only the first matching detail is converted for each invitation.
				invs.add(ProtoToZliteUtil.toInvitation(zaid, in, in.getInvitationDetails(0)));
			}
			return invs;
	}
	
	public Invitation getExternalInvitation(int orgType, String zaaid, String emailId) throws IAMException {
		return Util.serviceOrgAPI.getInvitation(orgType, IAMUtil.getLong(zaaid), emailId);
	}


	@Override
	public List<Invitation> getExternalInvitations(int orgType, String zaaid) throws IAMException {
		
		// The app account is looked up under the parent org type, while the original orgType
		// selects the sub-service whose invitations are read.
		int orgOrgType = getParentOrgType(orgType, false);

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgOrgType, IAMUtil.getLong(zaaid));
		if(appAcc == null){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		else if((!appAcc.isEnabled())){
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		AccountsInternal.ServiceOrgInvitationURI sorgInvURI = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zaaid, orgType);
		
		try {
			ArrayList<Invitation> invitation = new ArrayList<Invitation>();
			// The URI yields results page by page, and all pages are gathered before returning.
			while(sorgInvURI.hasNext()){
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] invs = sorgInvURI.next();
				
				if(invs != null && invs.length > 0){
					for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation sorgInv : invs){
						invitation.add(ProtoToZliteUtil.toInvitation(sorgInv));
					}
				}
				
			}
			// No invitations gives null rather than an empty list.
			return invitation.size() > 0 ? invitation : null;
			
		} catch (Exception ex){
			LOGGER.log(Level.WARNING, "Exception while trying to get External invitations", ex);
			
			// IAMExceptions pass through unchanged. Any other failure is logged and wrapped as
			// Z101.
			if(ex instanceof IAMException)
				throw (IAMException)ex;
			
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		
	}	
	

	/**
	 * The output can be shorter than the input: members whose user fails validation, or who are
	 * already external users, are logged and skipped. One invalid role aborts the whole conversion
	 * with AA105.
	 */
	private List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> convertToMemberProto(int orgType, AppAccount appAccount, List<AccountMember> members) throws IAMException {
		List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> newMembersList = new ArrayList<AccountsProto.Account.AppAccount.AppAccountService.AccountMember>(members.size());
		for(AccountMember member : members) {
			try {
				Util.getValidatedUser(member.getZuid(), false, false);
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while adding Members to appAccount. ZUID {0} :: EX {1}", new Object[] {member.getZuid(), e.getMessage()});
				continue;
			}
			
			if(isMemberPresentInExternalType(orgType, appAccount, member.getZUID())) {
				LOGGER.log(Level.INFO, "Skipping zuid:{0}, present as external User", member.getZuid());
				continue;
			}
			
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
			memberB.setZid(String.valueOf(member.getZUID()));
			
			if(member.getZarids() != null) {
				for(String role : member.getZarids()) {
					if(!ServiceOrgUtil.isValidRole(orgType, role)) {
						throw new IAMException(IAMException.IAMErrorCode.AA105);
					}
					memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(role));
				}
			}
			// A user type of -1 means unset, so the field is left off the proto.
			if(member.getUserType() != -1){
				memberB.setUserType(member.getUserType());
			}
			newMembersList.add(memberB.build());
		}
		return newMembersList;
	}
	
	public List<AppAccount> getAppAccounts(int orgType, long zaid, long zuid, String zarid) throws IAMException{
		// A type that cannot be converted (-1) is rejected with AA115 before any request is made.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(orgOrgType == -1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		// Only accounts where this user holds this role are matched.
		Criteria memCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,zuid).and(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
		Accounts.AppAccountURI aapUri = AppModelUtil.getAppAccountURI(String.valueOf(zaid), orgOrgType, -1L, orgType, memCriteria);

		AccountsProto.Account.AppAccount[] accounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(aapUri);
		List<AppAccount> appAccounts = null;
		if(accounts!=null) {
			appAccounts = new ArrayList<AppAccount>();
			for(AccountsProto.Account.AppAccount aa : accounts) {
				appAccounts.add(ProtoToZliteUtil.toAppAccount(aa));
			}
			return appAccounts;
		}
		return null;
	}
	
	@Override
	public boolean validateRunAsAppAccount(int orgType, long zaaid, long zuid) throws IAMException {
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
		// A member that exists but is inactive does not count.
		return (member != null && member.isActive());
	}
	
	@Override
	public boolean updateMemberStatus(int orgType, long zaaid, long zuid, boolean active) throws IAMException, ResourceException {
		return updateMembersStatus(orgType, zaaid, new Long[]{zuid}, active);
	}
	
	public boolean updateMembersStatus(int orgType, long zaaid, Long zuids[], boolean active) throws IAMException, ResourceException {
		// A null or empty array returns false without any request.
		if(zuids == null || zuids.length < 1) {
			return false;
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
		// One PUT sets isActive to 1 or 0 on every listed member at once.
		RestProtoUtil.PUT(Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(c).build(), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(active?1:0).build());		
		return true;
	}

	@Override
	public boolean deleteMember(int orgType, long zaaid, long zuid) throws IAMException, ResourceException {
		return deleteMembers(orgType, zaaid, new Long[]{zuid});
	}
	
	public boolean deleteMembers(int orgType, long zaaid, Long zuids[]) throws IAMException, ResourceException {
		if(zuids == null || zuids.length < 1) {
			return false;
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		// The role check runs after the existence check, so a missing account reports AA103 rather
		// than an access failure.
		validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(appAccount.getZOID()), zaaid, "deleteAppAccountMember", true);

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
		return RestProtoUtil.DELETE(Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(c).build());
	}

	@Override
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid) throws IAMException {
		// Both iterator variants throw an unchecked exception instead of an IAMException.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid) {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	
	public boolean setDefaultZaaid(int orgType, long zaaid, long zuid) throws IAMException {
		// This overload always targets the production environment.
		return setDefaultZaaid(orgType, zaaid, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
	
	public boolean setDefaultZaaid(int orgType, long defaultZaaid, long zuid, int environment) throws IAMException {
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
		String appID = CSUtil.getServiceAppID(orgType);
		// On a development setup, the current service's ID replaces the configured app ID when a
		// current service exists.
		if(Util.isDevelopmentSetup()) {
			Service serv = Util.getCurrentService();
			if(serv != null) {
				appID = String.valueOf(serv.getServiceId());
			}
		}
		// The app ID is checked before zaid, so AA115 takes precedence over O101.
		if(appID == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		if(zaid == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		// Once service details are migrated, the default app account is also kept in the user service details
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {
			
			// -1 clears the default: an existing service-details record gets an empty default app
			// account, and nothing is created when no record exists.
			if(defaultZaaid == -1) {
				AccountsProto.Account.User.UserServiceDetails used = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
				if(used != null) {
					RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
				}
			}
			else if(zaid != null) {
				// The account status and membership are checked before writing. A non-member gets
				// AA123.
				validateAppAccountStatus(orgType, defaultZaaid);
				AccountMember member = Util.appAccountVOAPI.getMember(orgType, defaultZaaid, zuid);
				if(member == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA123);
				}
				
				RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount(String.valueOf(defaultZaaid)).build());
			}
		}
		// The preference is written in every case. In migrated production, both the service
		// details and the preference hold the default.
		String key = Util.getDefaultOrgKey(environment);
		
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference used = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
		// Clearing returns the DELETE result when a preference exists, and returns true when there
		// was nothing to delete.
		if(defaultZaaid == -1) {
			if(used != null) {
				return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
			}
		}
		
		else if(zaid != null) {
			validateAppAccountStatus(orgType, defaultZaaid);
			AccountMember member = Util.appAccountVOAPI.getMember(orgType, defaultZaaid, zuid);
			if(member == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA123);
			}
			if(used != null) {
				// A value that is already set (case-insensitive) returns false and nothing is
				// written here. In migrated production, the service details were still written
				// above.
				if(used.getPreferenceValue().equalsIgnoreCase(String.valueOf(defaultZaaid))) {
					return false;
				}
				
				RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
			}
			else
			{
				// With no preference, a user without a service-details record gets one created
				// that already contains the preference. Otherwise only the preference is posted.
				AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
				if(usd == null) {
					AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
					usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)));
					RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build());
				}
				else {
					RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
				}
			}
		}
		return true;
	}
	
	public boolean addAppAccountForZaaid(int orgType, long zaaid, long createdBy, List<AccountMember> members, int isExposedToUser, int environment) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// The app account must exist with the converted service type, otherwise AA103.
		AccountsProto.Account.AppAccount aap = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, ServiceOrgUtil.getconvertedOrgType(orgType, true))).build());
				
		if(aap == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// An unknown exposure value falls back to NORMAL_ORG.
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposedToUser);
		if(exposedType == null) {
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}
		int isExposed = exposedType.getType();
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		AccountsConstants.OrgType ort = AccountsConstants.OrgType.valueOf(orgType, false, true);
		
		AccountsProto.Account.AppAccount.AppAccountService.Builder aasb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
		// The service is looked up by name first, then by the configured app ID. With no app ID,
		// AA117 is thrown.
		Service ser = Util.SERVICEAPI.getService(ort.getServiceName());
		if(ser == null)
		{
			String sid = CSUtil.getServiceAppID(orgType);
			if(sid == null)
				throw new IAMException(IAMException.IAMErrorCode.AA117);
			ser= Util.SERVICEAPI.getService(IAMUtil.getInt(sid));
		}
		aasb.setSubServiceType(orgType).setZuid(String.valueOf(createdBy)).setIsExposed(isExposed).setEnvironment(environment).setAppName(ser.getServiceName());
		
		// Unlike convertToMemberProto, members here are added without user, external-type or role
		// checks. A user type of -1 is left unset.
		if(members!=null) {
			for(AccountMember mem : members) {
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder amb = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
				amb.setZid(String.valueOf(mem.getZUID()));
				if(mem.getZarids() != null) {
					for(String zarid : mem.getZarids()) {
						amb.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
					}
				}
				if(mem.getUserType() != -1){
					amb.setUserType(mem.getUserType());
				}
				aasb.addAccountMember(amb.build());
			}
		}
		
		// All members go in the same single POST as the service entry.
		RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid, zaaid), aasb.build());

		return true;
	}

	public boolean addAppAccountForZaaid(int orgType, AppAccount appAccount, List<AccountMember> members)
			throws IAMException {
		
		// The app account must already exist for the converted service type, otherwise AA103 is
		// thrown.
		String zaid = RestProtoUtil.getZAIDFromZAAID(appAccount.getZaaid());
		
		AccountsProto.Account.AppAccount appService = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, appAccount.getZaaid())
				.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE,Integer.valueOf(ServiceOrgUtil.getconvertedOrgType(orgType, true))))
				.build()
		);
		
		if(appService == null){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}

		// An unrecognised exposure value falls back to NORMAL_ORG.
		AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());

		if (exposedType == null) {
			exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		}

		int isExposed = exposedType.getType();

		int environment = AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());
		// An account type of -1 means none is set. Validation is skipped and no service info is
		// sent.
		if (appAccount.getAccountType() != -1 && !AccountsConstants.AppServiceAccountType.isValidAccountType(appAccount.getAccountType()))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG150);
		}

		AccountsConstants.OrgType ort = AccountsConstants.OrgType.valueOf(orgType, false, true);

		AccountsProto.Account.AppAccount.AppAccountService.Builder aasb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();

		Service ser = Util.SERVICEAPI.getService(ort.getServiceName());
		
		// When the org type's service name is unknown, the service is looked up by the app id
		// mapped to orgType. AA117 is thrown when no id is mapped.
		if(ser == null) {
			// fall back to the service app id of the org type
			String sid = CSUtil.getServiceAppID(orgType);
			if(sid == null){
				throw new IAMException(IAMException.IAMErrorCode.AA117);
			}
			ser = Util.SERVICEAPI.getService(IAMUtil.getInt(sid));
		}

		// The new record stores the raw orgType as sub-service type, while the lookup above used
		// the converted type.
		aasb.setSubServiceType(orgType)
				.setZuid(String.valueOf(appAccount.getCreatedBy()))
				.setIsExposed(isExposed)
				.setEnvironment(environment)
				.setAppName(ser.getServiceName());


		// Null members creates the service without members. Roles are added only when zarids are
		// present, and a user type of -1 is left unset.
		if(members != null){

			for(AccountMember mem : members){

				AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder amb = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
				amb.setZid(String.valueOf(mem.getZUID()));

				if(mem.getZarids() != null) {
					for (String zarid : mem.getZarids()) {
						amb.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder()
								.setZarid(zarid));
					}
				}

				if(mem.getUserType() != -1) {
					amb.setUserType(mem.getUserType());
				}
				aasb.addAccountMember(amb.build());
			}
		}

		if(appAccount.getAccountType() != -1) {
			aasb.setAppAccountServiceInfo(
					AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder()
							.setAccountType(appAccount.getAccountType())
			);
		}
		
		// Only a disabled push is recorded, as config value "true". An enabled push adds no config
		// entry.
		if(appAccount.isCRMPushEnabled() == false)
		{
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig=AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
        		.setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName())
        		.setConfigValue("true");
			
			aasb.addAppAccountConfiguration(appConfig);
		}
		
	
		// The POST returns the id of the newly created service record. That id, not the caller's
		// zaaid, is what the CRM push and its log lines use.
		String zaaid = RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid,appAccount.getZaaid()),aasb.build()).getResourceInstance();
		
		// Failures in the CRM push are caught and only logged. Once the POST has succeeded, the
		// creation is never undone and the method still returns true.
		try
		{
			if(Util.isCRMPushEnabledForAppAccount(zaaid,appAccount,appAccount.getAppName(),appAccount.getIsPartnersOrg()))
			{
				LOGGER.log(Level.FINE, "CRM push enabled for zaaid {0} zuid {1} bundle type {2}",new Object[]{zaaid,appAccount.getCreatedBy(),appAccount.getBundleType()});
				
				//IP Address
				boolean isValidIp=false;
				String remoteIP=null;
				try
				{
					// When the caller's CRM mark data already holds IP_Address, that value is sent
					// and the request IP is not read. isValidIp makes the push call take
					// optString("IP_Address") from the mark data instead of remoteIP.
					if (appAccount.getCRMMarkData()!=null && appAccount.getCRMMarkData().has("IP_Address"))
					{
						isValidIp=true;
					}
					else if (IAMUtil.getCurrentRequest()!=null)
					{	
						remoteIP=IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
						// Only a valid, non-private remote IP is written into the mark data. A new
						// JSONObject is created when the caller supplied none.
						if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP))
						{
							JSONObject crmData=appAccount.getCRMMarkData();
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
							LOGGER.log(Level.INFO,"Current IP invalid or private for zaaid {0} ip {1}",new Object[] {zaaid,remoteIP});
						}
					}
					else 
					{
						LOGGER.log(Level.INFO,"Current request not found while creating zaaid {0}",zaaid);
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING,"Exception while trying to set remote ip",e);
				}
				
				//orgName
				String orgName=appAccount.getOrgName();
				// For the CRM org type, the placeholder org name "CRMUser" is replaced by an empty
				// string before pushing.
				if (orgType==AccountsConstants.OrgType.CRM.getType() && "CRMUser".equals(orgName)) {
					orgName="";
					LOGGER.log(Level.WARNING, "@@@@CRMUser dummy name is getting avoided while posting to crm sales account zaaid {0} zuid {1}", new Object[]{appAccount.getZaaid(),appAccount.getCreatedBy()});
				}
				
				String appName=ser.getServiceName();
				// The setting push.crm.is.bundle defaults to "false", and then the push uses the
				// service's own name. Otherwise a push happens only when a bundle type is set. It
				// uses the bundle's service name when that resolves, else the app name. With
				// bundle type -1, nothing is pushed.
				if(("false").equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false")))
				{
					LOGGER.log(Level.FINE, "CRM push initiated for zaaid {0} zuid {1} bundle type {2}", new Object[]{zaaid, appAccount.getCreatedBy(), appAccount.getBundleType()});
					AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, orgName, zaaid, "" + appAccount.getCreatedBy(),appAccount.getCRMMarkData(),isValidIp?appAccount.getCRMMarkData().optString("IP_Address"): remoteIP);
				}
				else if (appAccount.getBundleType() != -1)
				{
					String customServiceName=ServiceOrgUtil.getServiceNameFromOrgType(appAccount.getBundleType(), true, false);
					if (!IAMUtil.isValid(customServiceName))
					{
						LOGGER.log(Level.WARNING,"@@@CRMData bundle type not valid zaaid:{0} pushed: {1}", new Object[]{zaaid,appName});
					}
					LOGGER.log(Level.WARNING, "@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{zaaid, appAccount.getBundleType(), customServiceName, appName});

					appName=IAMUtil.isValid(customServiceName)?customServiceName:appName;
					AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, appAccount.getOrgName(), zaaid, "" + appAccount.getCreatedBy(),appAccount.getCRMMarkData(),isValidIp?appAccount.getCRMMarkData().optString("IP_Address"): remoteIP);
				}
			}
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING,"@@@CRMDataPush Error while pushing app account creation into CRM zaaid : " + zaaid,ex);
		}
		return true;
	}

	public List<AppAccount> getAllAppAccountsForZaaid(int orgType, long zaaid) throws IAMException {
		// -1 means the org type has no converted type.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);

		if (orgOrgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		
		// Returns null, never an empty list, when the zaid is unknown, the account is missing, or
		// it has no services.
		if(zaid==null) {return null;}
		
		Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, zaaid, -1, null);
		
		AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);

		if (appAccount == null) {
			return null;
		}

		if (appAccount.getAppAccountServiceCount() > 0) {

			List<AppAccount> appAccountList = new ArrayList<>(appAccount.getAppAccountServiceCount());
			List<AccountsProto.Account.AppAccount.AppAccountService> appServices = appAccount.getAppAccountServiceList();
			// One builder is reused, and its services are cleared before each add. Each returned
			// AppAccount therefore carries exactly one service. For example, 3 services give 3
			// entries.
			AccountsProto.Account.AppAccount.Builder appAccB = appAccount.toBuilder();

			for (AccountsProto.Account.AppAccount.AppAccountService appService : appServices) {
				appAccB.clearAppAccountService();
				appAccB.addAppAccountService(appService);
				appAccountList.add(ProtoToZliteUtil.toAppAccount(appAccB.build()));
			}

			return appAccountList;
		}
		return null;
	}

	public AppAccount getDefaultAppAccount(int orgType, long zuid) throws IAMException {
		// This uses the production environment.
		return Util.appAccountVOAPI.getDefaultAppAccount(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}

	@Override
	public AppAccount getDefaultAppAccount(int orgType, long zuid, int environment) throws IAMException {
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		String appID = CSUtil.getServiceAppID(orgType);

		// On a development setup, the current service's id replaces the org type's app id. A
		// missing mapping therefore raises AA115 only when there is no current service.
		if(Util.isDevelopmentSetup()==true)
		{
			Service serv=Util.getCurrentService();
			if(serv!=null)
				appID=String.valueOf(serv.getServiceId());
		}

		if (appID == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		Long defZaaid = -1L;
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = null;
		// Production reads the default from the user service details only when
		// default.servicedetails.migrated is "true", and that setting defaults to "false". Every
		// other case reads the environment's preference key.
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated","false")))
		{
			AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
			if(usd!=null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount()))
			{
				defZaaid = IAMUtil.getLong(usd.getDefaultAppAccount());
			}
		}
		else
		{
			String key = Util.getDefaultOrgKey(environment);
			pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(appID), key));

			if (pref != null && Util.isValid(pref.getPreferenceValue())) {
				defZaaid = IAMUtil.getLong(pref.getPreferenceValue());
			}
		}
		// -1 means no default is stored. A stored default is returned only when its account status
		// is 1 and the user is an active member of it, else null.
		if (defZaaid.longValue() != -1L && defZaaid.longValue() != -1L) {
			AppAccount ap = Util.appAccountVOAPI.getAppAccount(orgType, defZaaid.longValue());
			if (ap != null && ap.getAccountStatus() == 1) {
				AccountMember mem = Util.appAccountVOAPI.getMember(orgType, ap.getZAAID(), zuid);
				if (mem != null && mem.isActive()) {
					return ap;
				}
			}
		}
		return null;
	}

	/**
	 * This uses the same lookup as getDefaultAppAccount but returns the id, with -1 when there is
	 * no usable default. A stored default whose app account is missing is logged.
	 */
	@Override
	public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException {
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		String appID = CSUtil.getServiceAppID(orgType);
		if(Util.isDevelopmentSetup()==true)
		{
			Service serv=Util.getCurrentService();
			if(serv!=null)
				appID=String.valueOf(serv.getServiceId());
		}
		if (appID == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		Long defZaaid = -1L;
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated","false")))
		{
			AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
			if(usd!=null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount()))
			{
				defZaaid = IAMUtil.getLong(usd.getDefaultAppAccount());
			}
		}
		else
		{
			String key = Util.getDefaultOrgKey(environment);
			AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(appID), key));
			if (pref != null && Util.isValid(pref.getPreferenceValue())) {
				defZaaid = IAMUtil.getLong(pref.getPreferenceValue());
			}
		}
		if (defZaaid.longValue() != -1L) {
			AppAccount ap = Util.appAccountVOAPI.getAppAccount(orgType, defZaaid.longValue());
			if (ap != null) {
				if (ap.getAccountStatus() == 1) {
					AccountMember mem = Util.appAccountVOAPI.getMember(orgType, ap.getZAAID(), zuid);
					if (mem != null) {
						if (mem.isActive()) {
							return ap.getZAAID();
						}
					}
				}
			}
			else
			{
				LOGGER.log(Level.WARNING,"Default zaaid {0} present for user {1} but not appaccount",new Object[]{defZaaid,zuid});
			}
		}
		return -1L;
	}

	public List<AccountMember> getMembers(int orgType, long zaaid, int start, int limit) throws IAMException {
		return Util.appAccountVOAPI.getMembers(orgType, zaaid, null, start, limit);
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException {
		// -1 applies no member status filter.
		return getMembers(orgType, zaaid, -1, zarid, start, limit);
	}

	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int start, int limit) throws IAMException {

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

		if (!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}

		Accounts.AccountMemberURI uri = Accounts.getAccountMemberURI(zaid, Long.valueOf(zaaid), Integer.valueOf(orgType));

		Accounts.AccountMemberURI.AccountMemberURIQueryString qs = uri.getQueryString();

		// Role rows are requested with each member, and the zarid filter applies to them.
		qs.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());

		//Criteria
		Criteria criteria = null;

		// A null, empty or "-1" zarid means no role filter. Any other zarid must be a valid role
		// for the org type, else AA105.
		if (IAMUtil.isValid(zarid) && !"-1".equals(zarid)) {
			if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}

			criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
		}


		Criteria criteria2 = null;

		// Status -2 matches IS_ACTIVE 1 or 0. Statuses 0, 1 and 4 must match exactly, and 2 uses
		// the closed-member criteria. Any other value, such as -1, adds no status filter.
		switch (memberStatus) {
			case -2:
				LOGGER.log(Level.INFO, "@@@@@ EXCEPT_CLOSED AccountMember Status criteria used by the service - {0}", InvokerUtil.getRequestServiceName());
				criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(1)).or(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(0)));
				break;
			case 0:
			case 1:
			case 4:
				criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Integer.valueOf(memberStatus));
				break;
			case 2:
				criteria2 = AppModelUtil.getCriteriaForClosedAppAccountMember();
				break;
			default:
				break;
		}
		
		// When both a role filter and a status filter exist, they are joined with AND.
		if(criteria == null && criteria2!=null) {
			qs.setCriteria(criteria2);
		} else if(criteria!=null && criteria2!=null){
			criteria.and(criteria2);
		} 
		if(criteria!=null) {
			qs.setCriteria(criteria);
		}

		qs.setLimit(start, limit);
		
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.GETS(uri);
		
		// A null result from GETS is returned as null, not an empty list.
		if(members == null) {
			return null;
		}
		
		List<AccountMember> accountMems = new ArrayList<>(members.length);
		
		for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : members) {
			accountMems.add(ProtoToZliteUtil.toAccountMember(member));
		}

		return accountMems;
	}

	@Override
	public List<AppAccount> _getAppAccounts(int orgType, Long[] zaaids) throws IAMException {
		
		// Null or empty input gives null. Up to 1000 ids are accepted, and more raise U122.
		if(zaaids==null || zaaids.length < 1)
		{
			return null;
		}
		else if(zaaids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		if(zaaids.length > 0){
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
			
			if (orgOrgType == -1) {
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			}
			
			// The parent account is derived from the first id only, and the whole IN query runs
			// under it.
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaids[0].longValue());
			
			if(zaid==null)
				return null;
			
			Criteria crit = new Criteria(Accounts.RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids);
			
			URI uri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, -1L, orgType, crit);
			
			AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(uri);
			
			if(aas!=null) {
				List<AppAccount> apps = new ArrayList<>();
				
				for (AccountsProto.Account.AppAccount appAccount : aas) {
					apps.add(ProtoToZliteUtil.toAppAccount(appAccount));
				}
				
				return apps;
			}
		}
			
		return null;
	}

	@Override
	public List<AppAccount> getAppAccountsForZAID(int orgType, long zaid) throws IAMException{
		
		// -1 stands for no zaid and gives null.
		if(zaid == -1L) {
			return null;
		}
		
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		
		if (porgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		// Only services that are not closed are fetched.
		Criteria serviceCrt = AppModelUtil.getCriteriaForNotClosedAppAccountService(); 
		
		Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(String.valueOf(zaid), porgType, -1L, orgType, serviceCrt);
		
		AccountsProto.Account.AppAccount[] apps = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appUri);
		
		if(apps!=null && apps.length > 0) {

			List<AppAccount> appAccounts = new ArrayList<>();

			// Each service becomes its own AppAccount. Accounts without services add nothing, so
			// the list can be empty even when accounts were found.
			for(AccountsProto.Account.AppAccount app : apps) {
				
				List<AccountsProto.Account.AppAccount.AppAccountService> appAccServices = app.getAppAccountServiceList();
				
				if(appAccServices!=null && appAccServices.size()>0) {
					for(AccountsProto.Account.AppAccount.AppAccountService appAccSer : appAccServices) {
						appAccounts.add(ProtoToZliteUtil.toAppAccount(app, appAccSer));
					}
				} 
			}
			return appAccounts;
		}
		
		return null;
	}

	public List<AppAccount> getAppAccountsForZaaids(int orgType, String[] zaaids) throws IAMException{
		return getAppAccounts(orgType, IAMUtil.convertToLongArray(zaaids));
	}

	@Override
	public AppAccount getAppAccountByScreenName(int orgType, long zoid, String screenName) throws IAMException {

		/* Converting to service org type */
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);
		// An org type with no converted service type is rejected with AA115.
		if (porgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		// The screen name is matched only within the converted service type, so the same name
		// under another type is not found.
		Criteria screenNameCriteria = new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME,screenName)
										.and(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, porgType));

		Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(String.valueOf(zoid), porgType, -1, orgType, screenNameCriteria);
		AccountsProto.Account.AppAccount app = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);
		if (app != null) {

			return ProtoToZliteUtil.toAppAccount(app);
		}

		return null;
	}

	public boolean changeAppAccountScreenName(int orgType, long zaaid, String screenName) throws IAMException {
		
		/* Fetching Org Info */
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		// A missing app account gives false rather than an exception.
		if (appAcc == null) {
			return false;
		}

		Object app = RestProtoUtil.PUT(Accounts.getAppAccountURI(appAcc.getZOID(), zaaid), AccountsProto.Account.AppAccount.newBuilder().setScreenName(screenName).build());

		return app != null;
	}

	public List<AccountMember> _getAppAccountMembers(int orgType, long zaaid, Long[] zids) throws IAMException {

		// Returns null, never an empty list, both for an empty ZID array and when no members
		// match.
		if (zids == null || zids.length < 1) {
			return null;
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

		// All members are fetched in one request with an IN on the ZIDs, and their roles come back
		// as a sub resource.
		Accounts.AccountMemberURI accMemUri = (Accounts.AccountMemberURI) Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zids))
													.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] mems = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.getAllMessages(accMemUri);
		
		if (mems != null && mems.length > 0) {
			List<AccountMember> appMems = new ArrayList<>();
			for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : mems) {
				appMems.add(ProtoToZliteUtil.toAccountMember(mem));
			}

			return appMems;
		}

		return null;
	}

	public boolean updateAppAccountInfo(int orgType, long zaaid, String displayName, String description, int isExposed, int environment) throws IAMException {

		/* Converting to service org type */
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);
		if (porgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		boolean update = false;
		AccountsProto.Account.AppAccount.Builder apb = AccountsProto.Account.AppAccount.newBuilder();
		AccountsProto.Account.AppAccount.AppAccountService.Builder apsb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();
		
		// -1 for isExposed or environment, and null for description or displayName, mean leave
		// that field unchanged. If all four are left unchanged, nothing is sent and false is
		// returned.
		if (isExposed != -1) {
			update = true;
			// An unknown exposed value is not rejected; it falls back to NORMAL_ORG below.
			AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed);
			if (exposedType == null) {
				exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG; /* Keeping default NORMAL_ORG as the exposed type */
			}
			apb.setIsExposed(exposedType.getType());
			apsb.setIsExposed(exposedType.getType());
		}
		if (environment != -1) {
			update = true;
			int venvironment = AccountsConstants.Environment.getValidEnvironment(environment);
			apb.setEnvironment(venvironment);
			apsb.setEnvironment(venvironment);
		}
		if (description != null) {
			update = true;
			apb.setDescription(description);
			apsb.setDescription(description);
		}
		if (displayName != null) {
			update = true;
			// The display name is set only on the app account, not on the service record.
			apb.setDisplayName(displayName);
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

		if (update) {

			Accounts.AppAccountURI appUri = Accounts.getAppAccountURI(zaid, zaaid);
			if (porgType != orgType) {
				appUri.addAttribute("ORG_TYPE", String.valueOf(orgType)); // Sending orgtype of org for exposed updation
			}
			// The app account is written before its service record. Both PUT results are ignored,
			// so true only means an update was attempted.
			RestProtoUtil.PUT(appUri,apb.build());
			RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid,orgType).addAttribute("aa.sync.parentappaccount", "true"),apsb.build());
			return true;
		}

		return false;
	}

	public boolean updateAppAccountServiceInfo(int orgType, String zaaid, AppService service) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValid(zaaid) || service == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		AppAccount appAccountObj = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid));
		validateAppAccountStatus(appAccountObj);
		
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.Builder infoBuilder = AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder();
		
		boolean isUpdateNeeded = false;
		
		// A field is sent only when it is not -1 and differs from the stored value, so repeating
		// the current values returns false without a request.
		if(service.getPayloadEncryptionStatus() != -1 && service.getPayloadEncryptionStatus() != appAccountObj.getPayloadEncryptionStatus()){
			isUpdateNeeded = true;
			infoBuilder.setIsPayloadEncrypted(service.getPayloadEncryptionStatus());
		}

		if(service.getBundleType() != -1 && service.getBundleType() != appAccountObj.getBundleType()){
			isUpdateNeeded = true;
			infoBuilder.setBundleType(service.getBundleType());
		}

		// Any failure in the POSTonPUT is logged and reported as false instead of thrown. Failures
		// in the checks above still throw.
		try {
			if(isUpdateNeeded){
				RestProtoUtil.POSTonPUT(Accounts.getAppAccountServiceInfoURI(appAccountObj.getZaid(), appAccountObj.getZaaid(), appAccountObj.getOrgType()), infoBuilder.build());
				return true;
			} else{
				return false;
			}
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while updating the SubServiceInfo type - {0}, ZSOID -  {1}, ex - {2}", new Object[]{orgType, zaaid, e});
			return false;
		}
	}

	public boolean updateAppAccountOwner(int orgType, long zaaid, long zuid) throws IAMException {

		/* Verifying whether the new owner is app account member */
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		Object accMem = RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid));

		// The new owner must already be a member of this app account; otherwise AA101 is thrown
		// and nothing is written.
		if (accMem == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA101);
		}


		Object aas = RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setZuid(String.valueOf(zuid)).build());

		return aas != null;
	}

	public boolean associateParentAppAccount(int orgType, long zaaid, int parentzaaidType, long parentZaaid) throws IAMException {

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);

		// -1 is the value the disassociate methods send to clear the link, so it is not accepted
		// as a parent ZAAID here.
		if (parentZaaid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA109);
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

		// When the org type converts to itself, the ZAAID is the actual app account and the parent
		// is written on the app account record. For a service org type, the parent is written on
		// the app account service with the sync attribute instead.
		if (orgType == orgOrgType) {
			RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, zaaid), AccountsProto.Account.AppAccount.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build());
		} else {
			RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build());
		}

		return true;
	}

	public boolean associateDirectoryAppAccount(int orgType, long zaaid, long directoryZaaid) throws IAMException {

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);

		if (directoryZaaid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA109);
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

		if (orgType == orgOrgType) {
			RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, zaaid), AccountsProto.Account.AppAccount.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build());
		} else {
			RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build());
		}

		return true;
	}

	public boolean disassociateParentAppAccount(int orgType, long zaaid) throws IAMException {

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);


		AppAccount aa = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		long existingParentZaaid = aa.getParentZaaid() != -1 ? aa.getParentZaaid() : -1;
		if (existingParentZaaid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA110);
		}

		if (orgOrgType == orgType) {
			/* Actual app account */
			Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getZOID(),zaaid);
			aaURI.addAttribute("aa.disassociate.parentappaccount", "true"); // To disassociate we use '-1' arg.So adding some query to differentiate that we actually want to disassociate.
			RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.newBuilder().setParentZaaid("-1").setParentOrgType(-1).build());
		} else {
			/* Service org */
			Accounts.AppAccountServiceURI aaURI = Accounts.getAppAccountServiceURI(aa.getZOID(),zaaid, orgType);
			aaURI.addAttribute("aa.sync.parentappaccount", "true");
			RestProtoUtil.PUT(aaURI , AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setParentZaaid("-1").setParentOrgType(-1).build());
		}

		return true;
	}

	public boolean disassociateDirectoryAppAccount(int orgType, long zaaid) throws IAMException {

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType,true);


		AppAccount aa = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		long existingParentZaaid = aa.getDirectoryZaaid() != -1 ? aa.getDirectoryZaaid() : -1;
		if (existingParentZaaid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA110);
		}

		if (orgOrgType == orgType) {
			/* Actual app account */	
			Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getZOID(),zaaid);
			aaURI.addAttribute("aa.disassociate.parentappaccount", "true"); // To disassociate we use '-1' arg.So adding some query to differentiate that we actually want to disassociate.
			RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.newBuilder().setDirectoryZaaid("-1").build());
		} else {
			/* Service org */
			Accounts.AppAccountServiceURI aaURI = Accounts.getAppAccountServiceURI(aa.getZOID(),zaaid, orgType);
			aaURI.addAttribute("aa.sync.parentappaccount", "true");
			RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setDirectoryZaaid("-1").build());
		}

		return true;
	}

	public boolean addAppAccountEmail (int orgType, long zaaid , String email) throws IAMException {
		return addAppAccountEmail(orgType,zaaid,email,null);
	}

	public boolean addAppAccountEmail (int orgType, long zaaid , String email , String password) throws IAMException {

		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		// Both email checks run before the app account lookup, so an invalid or already used
		// address fails with U104 or U106 whatever the ZAAID.
		if (Util.USERAPI.isEmailExist(email)) {
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}

		/* Fetching Org Info */

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		validateAppAccountStatus(appAcc);

		validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(appAcc.getZOID()), zaaid,"addAppAccountEmail", true);

		AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).build();
		
		User user = Util.USERAPI.getUser(zaaid);
		String referrer = null;
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, false, true);
		Service service = Util.SERVICEAPI.getService(ot.getServiceName());		
		// The referrer is the service's web URL, falling back to the IAM URL when the service is
		// not found.
		if(service != null)
			referrer = service.getWebUrl();
		else
			referrer = Util.getIAMURL();

		// With no user yet under this ZAAID, a group user is created whose ZUID is the ZAAID
		// itself, named after the screen name, with status 3. A given password is set on it rather
		// than checked.
		if (user == null) {

			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zaaid)).setDisplayName(appAcc.getScreenName()).setFirstName(appAcc.getScreenName()).setUserStatus(3).setUserType(AccountsConstants.UserType.GROUP.getValue()).setReferrer(referrer).addUserEmail(ue);
			if (password != null) {
				AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
				uB.setPassword(p);
			}

			RestProtoUtil.POST(Accounts.getUserURI(appAcc.getZOID()).addAttribute("SERVICE_NAME", ot.getServiceName()), uB.build());
			return true;
		}

		/* ZUID belongs to USER and not GROUP */
		if (!user.isGroup()) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}

		// For an existing group user, a supplied password must match the current one before the
		// email is added; null skips the check.
		if (password != null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password)) {
			throw new IAMException(IAMException.IAMErrorCode.U110);
		}

		RestProtoUtil.POST(Accounts.getUserEmailURI(appAcc.getZOID(), user.getZUID()).addAttribute("SERVICE_NAME", ot.getServiceName()), ue);

		return true;
	}
	
	public boolean deleteAppAccountEmail(int orgType, long zaaid , String email) throws IAMException {
		
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		
		validateAppAccountStatus(appAcc);
		
		// Closed app accounts skip the role check, so their emails can be removed without app
		// account admin rights.
		if (!appAcc.isClosed()) {
			validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(appAcc.getZOID()), zaaid,"deleteAppAccountEmail", true);
		}

		Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(appAcc.getZOID(),zaaid,email);
		return RestProtoUtil.DELETE(emailuri);
	}

	public boolean resetAppAccountPassword (int orgType, long zaaid , String password) throws IAMException {

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		
		validateAppAccountStatus(appAcc);

		validateCurrentUserRoleForAPIAccess(orgType, String.valueOf(appAcc.getZOID()), zaaid,"resetAppAccountPassword", true);

		return CSPersistenceAPIImpl.resetPassword(zaaid, password);
	}

	public boolean deleteAppAccountLogo (int orgType, long zaaid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// Without a ZAID for the ZAAID, nothing is deleted and false is returned.
		if (zaid != null) {
			return RestProtoUtil.DELETE(Accounts.getAppAccountLogoURI(zaid, zaaid));
		}

		return false;
	}
  
  	@Override
  	public boolean deleteAppAccountFavicon(int orgType, long zaaid) throws IAMException{
  		// Failures deleting the favicon file are logged and reported as false.
  		try{
  			return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid))); // NO I18N
  		} catch(Exception e){
  			LOGGER.log(Level.WARNING, null, e);
            return false;
        }
  	}

	public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid , String invokerMethod, boolean isPartnerAdminAllowed) throws IAMException {
		validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, invokerMethod,isPartnerAdminAllowed,true);
	}

	/**
	 * The checks run in this order: org admin of this zaid, app account admin, partner admin of
	 * the parent org, org with no contact, IAM role. Any one passing grants access; if none
	 * passes, ACL01 is thrown.
	 */
	public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid ,String invokerMethod, boolean isPartnerAdminAllowed,boolean isAAppAccountAdminAllowed) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		/* If current user is an org admin of the requested org, then we allow */
		if (currentUser != null && currentUser.isOrgAdmin() && currentUser.getZaid().equals(zaid)) {
			return;
		}

		/* If current user is an admin of the app account, then we allow */
		if (currentUser != null && isAAppAccountAdminAllowed && isAppAccountAdmin(type,zaid,zaaid,currentUser.getZUID())) {
			return;
		}


		boolean result = false;
		Org apiOrg = null;
		long zoid = IAMUtil.getLong(zaid);

		/* Allowing the partner admin of the org's parent */
		if (isPartnerAdminAllowed) {
			apiOrg = Util.ORGAPI.getOrg(zoid);
			result = currentUser != null && currentUser.isPartnerAdmin() && apiOrg != null && apiOrg.getParentZAID() == currentUser.getZOID();
		}

		/* Allowing orgs which have no org contact */
		if (!result) {
			// The org is fetched at most once. When partner admins are allowed, it was already
			// fetched above, possibly as null.
			apiOrg = (isPartnerAdminAllowed) ? apiOrg : Util.ORGAPI.getOrg(zoid); 
			// An org contact of -1 grants access to any caller, even when there is no current
			// user, since the role check below is then skipped.
			if (apiOrg != null && apiOrg.getOrgContact() == -1) {
				result = true;
			}
		}

		// Allowing Directory Users to have access based on their roles
		String[] roles = new String[] {"IAMAdmininistrator","IAMSupportAdmin"};
		// The IAM role check runs only when every other rule failed, and currentUser may still be
		// null here.
		if (!result && !Util.isUserinIAMRole(currentUser,roles)) {
			LOGGER.log(Level.INFO, "ERROR - API Access Denied for current user role. InvokerMethod is {0}, RequestedZOID is {1}, currentUser is {2}", new Object[]{invokerMethod,zaid,currentUser});
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
	}

	public void validateCurrentUserForInvite(int type, long zaaid) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser == null) {
			// Enforcement is off unless the configuration value is exactly "true". Otherwise a
			// missing user is only logged and the invite goes ahead.
			if("true".equals(AccountsConfiguration.getConfiguration("invite.user.validate","false"))) { //No I18N
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			LOGGER.log(Level.INFO, "Current user not present during invite. Service:{0}, OT: {1} , ZAAID: {2}", new Object[]{Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Null", type, zaaid});
			return;
		}
		// An unconfirmed user is likewise only logged unless the same setting is "true".
		if(!currentUser.isConfirmed()) {
			if("true".equals(AccountsConfiguration.getConfiguration("invite.user.validate","false"))) { //No I18N
				throw new IAMException(IAMException.IAMErrorCode.G141);
			}
			LOGGER.log(Level.INFO, "Current user is not confirmed for invite. Service:{0}, OT: {1} , ZAAID: {2}", new Object[]{Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Null", type, zaaid});
		}
	}
	
	/**
	 * Returns true as soon as the member holds, in any service of this app account, a SuperAdmin
	 * or Admin role, or a role whose role type parses to 1 or more. Returns false when the account
	 * has no services or the user is not a member of any of them.
	 */
	private boolean isAppAccountAdmin(int type,String zaid, long zaaid, long zuid) throws IAMException {
		List<AppAccountService> appServices = getAppAccountServices(zaid, zaaid);
		if(appServices == null) {
			return false;
		}
		for(AppAccountService apS : appServices)
		{
			AccountMember appAccountMember = Util.appAccountVOAPI.getMember(apS.getSubServiceType(), zaaid, zuid);
			if(appAccountMember!=null)
			{
				String superAdminZarid = ProtoUtil.getZarid(apS.getAppName(), "SuperAdmin", false);
				String adminZarid = ProtoUtil.getZarid(apS.getAppName(), "Admin", false);
				if(appAccountMember.getZarids() !=null)
				{
					for(String role : appAccountMember.getZarids())
					{
						if(role.equalsIgnoreCase(superAdminZarid) || role.equalsIgnoreCase(adminZarid))
						{
							return true;
						}
						else
						{
							// A role whose type cannot be read is logged and skipped, so one bad
							// role does not stop the check of the remaining roles and services.
							try {
								String roleType = ProtoUtil.getRoleType(apS.getAppName(),role);
								int roleTypeInt = IAMUtil.getInt(roleType);
								if(roleTypeInt>=1)
								{
									return true;
								}
							} catch (IAMException e) {
								LOGGER.log(Level.WARNING,"Exception while getting AccountMember role_type",e);
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null rather than an empty list when nothing comes back for the account; callers
	 * treat null as having no services.
	 */
	private List<AppAccountService> getAppAccountServices(String zaid, long zaaid) throws IAMException
	{
		AppAccountServiceURI aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid);
		AppAccountService[] aas = (AppAccountService[]) RestProtoUtil.getAllMessages(aasURI);
		if(aas == null)
		{
			return null;
		}
		return Arrays.asList(aas);
	}
	
	public void validateAppAccountStatus(int type, long zaaid) throws IAMException{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);
		validateAppAccountStatus(appAcc);
		
	}
	
	/**
	 * A missing account fails with AA103 before the enabled check, so isEnabled is never called on
	 * null; a disabled account fails with AA111.
	 */
	public static void validateAppAccountStatus(AppAccount appAcc) throws IAMException{
		if(appAcc == null) {
			throw new IAMException(IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled()) {
			throw new IAMException(IAMErrorCode.AA111);
		}
	}
	
	/**
	 * A blank new value never counts as a change, and the comparison ignores case, so "Admin"
	 * against "admin" is not a change.
	 */
	private boolean isChangeinValue(String newValue, String oldValue) {
		if(!IAMUtil.isValid(newValue)) {
			return false;
		}
		if(oldValue == null) {
			return true;
		}
		return !(oldValue.equalsIgnoreCase(newValue));
	}
	
	/**
	 * Rebuilds the argsData of an existing invitation. Stored keys are kept only if listed in
	 * InvitationArgsData. Incoming keys are added only if not listed there. The merged result
	 * replaces the stored value.
	 */
	public boolean updateInvitationDetails(int orgType, Invitation invitation) throws IAMException {
		if(orgType == -1 || invitation == null || invitation.getZAAID() == -1 || !IAMUtil.isValid(invitation.getEmailId())) {
			throw new IAMException(IAMErrorCode.Z103);
		}
		long zaaid = invitation.getZAAID();
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMErrorCode.O101);
		}
		
		validateAppAccountStatus(orgType, zaaid);
		
		String emailId = invitation.getEmailId();
		Invitation inv = Util.appAccountVOAPI.getAppAccountInvitation(orgType, zaaid, emailId);
		
		if(inv == null) {
			throw new IAMException(IAMErrorCode.INV001);
		}
		
		JSONObject oldArgsData = IAMUtil.isValid(inv.getArgsData()) ? new JSONObject(inv.getArgsData()) : new JSONObject();
		
		if(!oldArgsData.isEmpty()) {
			oldArgsData.keySet().removeIf(key -> !AccountsInternalConst.InvitationArgsData.containsKey(key));//remove the unwanted entries from argsData
		}
			
		String argsData = invitation.getArgsData();
		if(IAMUtil.isValid(argsData)) {
			JSONObject argsJson = new JSONObject(argsData);
			for (String key : argsJson.keySet()) {
					if (!AccountsInternalConst.InvitationArgsData.containsKey(key)) {
						oldArgsData.put(key, argsJson.get(key));
					}
			}
		}
		InvitationDetails.Builder invBuilder = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		// An empty merge result is sent as an empty string, not as an unset field.
		invBuilder.setArgsData(!oldArgsData.isEmpty() ? oldArgsData.toString() : "");
		
		RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid, emailId, inv.getAppaccountInvitationId()).addAttribute("update.invitation.modified.time", "true"), invBuilder.build());
		return true;
	}
	
	@Override
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,boolean sendMail) throws IAMException 
	{
		return inviteUserToAppAccount(type, invitation, ipAddress, customParam, false, sendMail);
	}
	
	@SuppressWarnings("unchecked")
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,boolean useCallback ,boolean sendMail) throws IAMException 
	{
		return inviteUserToAppAccount(type, invitation, ipAddress, customParam, null, useCallback, sendMail);
	}
	
	@SuppressWarnings("unchecked")
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,String orgName,boolean useCallback ,boolean sendMail) throws IAMException 
	{
		return inviteUserToAppAccount(type, invitation, ipAddress, customParam,orgName, useCallback ,sendMail ,false);
	}

	@SuppressWarnings("unchecked")
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,String orgName,boolean useCallback ,boolean sendMail ,boolean useAppAccountLogo) throws IAMException 
	{
		return processAppAccountUserInvite(type, invitation, ipAddress, customParam,orgName, useCallback ,sendMail ,useAppAccountLogo , false);
	}

	/**
	 * Checks run before any write: the caller, the org lookup, the unverified allow-list, the
	 * account status and then the invitee. An existing invitation for this email gets a fresh
	 * details row and a status reset to 0; otherwise a new invitation is created with the details
	 * embedded.
	 */
	private boolean processAppAccountUserInvite(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,String orgName,boolean useCallback ,boolean sendMail ,boolean useAppAccountLogo , boolean isUnverifedInvitation) throws IAMException {
		if(invitation == null)
		{
			throw new IAMException(IAMErrorCode.Z101, "Invalid invitation");
		}

		validateCurrentUserForInvite(type, invitation.getZAAID());

		long zaaid = invitation.getZAAID();
		String emailID = invitation.getEmailId();
		int idp = invitation.getIDP();
		
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (zaid == null) 
		{
			throw new IAMException(IAMErrorCode.O101);
		}
		
		// Unverified invitations are accepted only for orgs in the configured comma-separated
		// allow-list.
		if(isUnverifedInvitation && !AccountsConfiguration.ALLOWED_ORGS_TO_GET_UNVERIFIED_INVITATION_URL.checkCommaSpearatedList(zaid,false))
		{
			throw new IAMException(IAMErrorCode.ACL06);
		}
		
		validateAppAccountStatus(type, zaaid);

		
		User user = Util.USERAPI.getUser(emailID);
		// An unknown user can be invited only while signup is allowed, and only when the id is an
		// email address or an IAM-format mobile number.
		if(user == null)
		{
			if (!DataHandler.getInstance().isSignupAllowed()) 
			{
				throw new IAMException(IAMErrorCode.SIGNUP101, "Account creation was disabled");
			}
			boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);
	    	if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID) && !isMobileNo) 
	    	{
	    		throw new IAMException(IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo " + emailID);
	        }
		}
		
		
		
		// A user who already belongs to this org cannot be invited into it.
		if(user!=null && user.getZaid().equals(zaid))
		{
			throw new IAMException(IAMErrorCode.O114);
		}
		
		IdentityProvider provider = null;
		// When idp is -1 or maps to no provider, it falls back to the ZOHO provider value.
		if(idp == -1 || ((provider = IdentityProvider.valueOfInt(idp)) == null)) {
			idp = IdentityProvider.ZOHO.dbValue();
		}
		
		if(!InvitationProcessor.isFederatedIDPAllowed(zaid, provider)) {
			throw new IAMException(IAMErrorCode.RP005);
		}
		
		
		
		//Append invitationDetails
		String retzuid = null;
		
		InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		invDetails.setZaaid(zaaid+"").setRoleName(invitation.getRoleName())
					.setAppName(ServiceOrgUtil.getServiceNameFromOrgType(type, true));
		if(Util.isValid(invitation.getAcceptUrl()))
		{
			invDetails.setAcceptUrl(invitation.getAcceptUrl());
		}
		if(Util.isValid(invitation.getRejectUrl()))
		{
			invDetails.setRejectUrl(invitation.getRejectUrl());
		}

		int orgUserRole = invitation.getOrgRole();
		// Org roles 0 to 2 are accepted, with 2 stored as 1. -1 means no role is sent. Any other
		// value throws U156 when that is configured; otherwise it is logged and dropped.
		if(orgUserRole >= 0 && orgUserRole <= 2)
		{
			invDetails.setOrgRole((orgUserRole==2) ? 1 : orgUserRole);
		}
		else if(orgUserRole != -1)
		{
			if("true".equals(AccountsConfiguration.getConfiguration("throw.invalid.role.error", "false")))
			{
				throw new IAMException(IAMErrorCode.U156);
			}
			// The email is morphed before it is logged.
			LOGGER.log(Level.WARNING, "invalid orgrole passed while invite user to AppAccount. ORG_TYPE : {0} ZAAID : {1} EMAIL_ID : {2} ORG_ROLE : {3}", new Object[] {type, zaaid, SigninUtil.getMorphedEmail(emailID), orgUserRole});
		}
		JSONObject invitationDetailsJson = null;
		String invitationDetailsStr = invitation.getArgsData();
		if(Util.isValid(invitationDetailsStr))
		{
			invitationDetailsJson = new JSONObject(invitationDetailsStr);
		}
		else
		{
			invitationDetailsJson = new JSONObject();
		}
		if(IAMUtil.isValid(invitation.getInvitationLanguage()))
		{
			invitationDetailsJson.put("invitation_language", invitation.getInvitationLanguage());
		}
		
		if(IAMUtil.isValid(invitation.getDisplayName()!=null))
		{
			invitationDetailsJson.put("DISPLAY_NAME", invitation.getDisplayName());
		}
		
		if(useCallback)
		{
			invitationDetailsJson.put("callback", useCallback);
		}
		
		if(IAMUtil.isValid(orgName)) 
		{
			invitationDetailsJson.put("ORG_NAME", orgName);
		}
		
		if(invitation.getInvitationTemplateID() > 0L) {
			invitationDetailsJson.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
		}
		
		if(isUnverifedInvitation) {
			invitationDetailsJson.put("IS_UNVERIFIED_INVITATION", true);
		}
		// argsData is set only when at least one key was added, so an empty object is never sent.
		if(invitationDetailsJson.length() > 0) {
			invDetails.setArgsData(invitationDetailsJson.toString());
		}
		
		JSONObject job = null;
		
		//parse and validate customparams.
		job = AppModelUtil.validateCustomParams(type,String.valueOf(zaaid), customParam);
		
		// Whether an invitation already exists for this email in the org decides between adding
		// details to it and creating a new one.
		AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(zaid,emailID));
		if(inv !=null)
		{
			// Any details row for the same ZAAID is removed first, so a re-invite leaves one entry
			// per app account. A failed delete is logged, and the invite still goes ahead.
			InvitationDetailsURI invDetUri = Accounts.getInvitationDetailsURI(zaid,emailID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID,zaaid)).build();
			try {
				if(invDetUri !=null && invDetUri.GET()!=null)
				{
					invDetUri.DELETE();
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting the duplicate entry", e);
			}
			URI invu = RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid,emailID), invDetails.build());
			retzuid = invu.getResourceInstance();
			// The posted details are read back so the stored copy can be attached to the
			// invitation update.
			InvitationDetails getDet = (InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid,emailID,retzuid));

			AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0); 
			URI invUri = Accounts.getInvitationURI(zaid, emailID).addAttribute("INVITATION_DETAILS", getDet);
			if(sendMail)
			{
				invUri = invUri.addAttribute("send.mail", "true");
			}
			if(job!=null && job.length()>0)
			{
				invUri = invUri.addAttribute("CUSTOM_PARAM",job);
			}
			invUri.addAttribute("reinvite.restrict", "false");
			if(useAppAccountLogo)
			{
				invUri.addAttribute("use.appservice.logo", Util.appAccountVOAPI.isAppAccountLogoExist(type,zaaid));
			}
			RestProtoUtil.PUT(invUri, invbuilder.build());
		}
		else
		{
			AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setEmailId(emailID).setIpAddress(ipAddress).setIdp(idp); 
			if(Util.isValid(invitation.getFirstName()))
			{
				invbuilder.setFirstName(invitation.getFirstName());
			}
			if(Util.isValid(invitation.getLastName()))
			{
				invbuilder.setLastName(invitation.getLastName());
			}
			
			// The inviter is recorded only when a current user exists, and only on this
			// new-invitation path.
			User currentUser =IAMUtil.getCurrentUser();
			if(currentUser!=null)
			{
				invDetails.setInvitedBy(currentUser.getZuid());
			}
			invbuilder.addInvitationDetails(invDetails);
			URI invUri = Accounts.getInvitationURI(zaid);
			if(sendMail)
			{
				invUri = invUri.addAttribute("send.mail", "true");
			}
			if(job!=null && job.length()>0)
			{
				invUri = invUri.addAttribute("CUSTOM_PARAM",job);
			}
			if(useAppAccountLogo)
			{
				invUri.addAttribute("use.appservice.logo", Util.appAccountVOAPI.isAppAccountLogoExist(type,zaaid));
			}
			URI invu = RestProtoUtil.POST(invUri, invbuilder.build());
			retzuid = invu.getResourceInstance();
		}
		// Success means the server returned a resource instance id for the posted details or
		// invitation.
		if(retzuid!=null)
		{
			return true;
		}
		return false;
	}
	
	public boolean inviteExternalUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,boolean sendMail) throws IAMException 
	{
		return Util.serviceOrgAPI.inviteUser(type, invitation, ipAddress, customParam, sendMail);
	}
	
	public boolean inviteExternalUser(int type,Invitation invitation, String ipaddress, VOMap<Object> customParams, boolean sendMail,String orgName) throws IAMException 
	{
		return Util.serviceOrgAPI.inviteUser(type,invitation, ipaddress,customParams,sendMail, false, false, false, null, false,orgName);
	}
	
	public Map<String,List<String>> inviteExternalUser(int type, List<Invitation> invitation, String ipAddress, VOMap<VOMap<Object>> customParam,boolean sendMail) throws IAMException 
	{
		return Util.serviceOrgAPI.inviteUsers(type, invitation, ipAddress, customParam, sendMail);
	}
	
	@Override
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress,VOMap<VOMap<Object>> customParams,boolean sendMail) throws IAMException
	{
		inviteUserToAppAccount(type, invitations, ipAddress, customParams, false, sendMail);
	}
	
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress,VOMap<VOMap<Object>> customParams,boolean useCallback,boolean sendMail) throws IAMException
	{
		inviteUserToAppAccount(type, invitations, ipAddress, customParams,  null,useCallback,  sendMail);
	}
	
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress,VOMap<VOMap<Object>> customParams,String orgName,boolean useCallback,boolean sendMail) throws IAMException
	{
		inviteUserToAppAccount(type, invitations, ipAddress, customParams,  orgName,useCallback,  sendMail ,false);
	}

	/**
	 * Accepts 1 to 100 invitations. The caller is validated once, against the first invitation's
	 * ZAAID.
	 */
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress,VOMap<VOMap<Object>> customParams,String orgName,boolean useCallback,boolean sendMail ,boolean useAppAccountLogo) throws IAMException
	{
		if(!IAMUtil.isValidCollection(invitations))
		{
			LOGGER.log(Level.WARNING, "Invalid invitation param passed",invitations);
			throw new IAMException(IAMErrorCode.Z101, "Invalid invitations");
		}
		if (invitations.size() > 100)
		{
			throw new IAMException(IAMErrorCode.U122);
		}
		
		validateCurrentUserForInvite(type, invitations.get(0).getZAAID());
		
		List<String> addedEmailIDS = new ArrayList<String>();
		StringBuilder otherDCEmails = new StringBuilder();
		for(Invitation inv :invitations)
		{
			// An email listed twice is invited once. Only emails that were invited without error
			// are recorded, so a repeat of an email that failed with Z112 is tried again.
			if(addedEmailIDS.contains(inv.getEmailId()))
			{
				continue;
			}
			VOMap<Object> customParam = null;
			if(customParams!=null)
			{
				customParam = customParams.get(inv.getEmailId());
			}
			
			try {
				inviteUserToAppAccount(type, inv, ipAddress, customParam, orgName, useCallback, sendMail, useAppAccountLogo);
				addedEmailIDS.add(inv.getEmailId());
			}
			catch (IAMException e) 
			{
				// Z112 failures are collected so the rest of the batch still runs, and they are
				// reported after the loop as a single Z112. Any other error stops the batch at
				// once; invitations already sent stay in place.
				if(e.getErrorCode().equals(IAMErrorCode.Z112.getErrorCode()))
				{
					if(otherDCEmails.length()>0)
					{
						otherDCEmails.append(",");
					}
					otherDCEmails.append(inv.getEmailId());
				}
				else
				{
					throw e;
				}
			}
		}
		if(otherDCEmails.length()>0)
		{
			LOGGER.log(Level.WARNING, "Z112 error affected emails", otherDCEmails.toString());
			throw new IAMException(IAMErrorCode.Z112);
		}
	}
	
	public Map<String, List<String>> inviteUsersToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, String orgName, boolean useCallback, boolean sendMail, boolean useAppAccountLogo) throws IAMException
    {
		if(!IAMUtil.isValidCollection(invitations))
		{
			LOGGER.log(Level.WARNING, "Invalid invitation param passed", invitations);
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid invitations");
		}
 
		// Batches over 100 invitations are rejected whole, before any invitation is sent.
		if(invitations.size() > 100)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		// The permission and app account checks use only the first invitation's ZAAID, and every
		// invitation in the batch is sent under that ZAAID and the app account's zaid.
		validateCurrentUserForInvite(type, invitations.get(0).getZAAID());

		long zaaid = invitations.get(0).getZAAID();

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);
		
		validateAppAccountStatus(appAcc);
		
		String zaid = appAcc.getZaid();
		
		boolean isAppAccountLogoExist = false;
		
		if(useAppAccountLogo && Util.appAccountVOAPI.isAppAccountLogoExist(type, zaaid)) {
			
			isAppAccountLogoExist = true;
		}
		
		List<String> addedEmailIDS = new ArrayList<>();
		
		Map<String, List<String>> result = new HashMap<>();
		
		for(Invitation invitation : invitations)
		{
			String emailID = invitation.getEmailId();
			
			// A repeated address is skipped after its first occurrence, so each address lands in
			// at most one result list. The match is exact, so addresses that differ only in case
			// are both processed.
			if(addedEmailIDS.contains(emailID))
			{
				continue;
			}
			addedEmailIDS.add(emailID);
			
			// An IAMException for one address is recorded under its error code and the loop moves
			// on. Other exceptions end the whole call.
			try
			{
				int idp = invitation.getIDP();

				User user = Util.USERAPI.getUser(emailID);
				
				// Only unknown addresses are checked for format. They must be a valid email or an
				// IAM-format mobile number.
				if(user == null)
				{
					boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);
					if(!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID) && !isMobileNo)
					{
						throw new IAMException(IAMException.IAMErrorCode.U128,"Invalid mail-id/iamFormatMobileNo "+emailID);
					}
				}
				
				// A user who already belongs to this zaid is reported under O114 and is not
				// invited.
				if(user != null && user.getZaid().equals(zaid))
				{
					throw new IAMException(IAMException.IAMErrorCode.O114);
				}
		
				// A missing (-1) or unrecognised identity provider falls back to ZOHO.
				if(idp == -1 || AccountsConstants.IdentityProvider.valueOfInt(idp) == null)
				{
					idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
				}
				
				AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
				
				invDetails.setZaaid(zaaid + "").setRoleName(invitation.getRoleName()).setAppName(ServiceOrgUtil.getServiceNameFromOrgType(type, true));
				
				if (IAMUtil.isValid(invitation.getAcceptUrl())) {
					invDetails.setAcceptUrl(invitation.getAcceptUrl());
				}
				
				if (IAMUtil.isValid(invitation.getRejectUrl())) {
					invDetails.setRejectUrl(invitation.getRejectUrl());
				}
				
				int orgUserRole = invitation.getOrgRole();
				
				// roles 0..2 are accepted, with role 2 stored as role 1; -1 means no role given
				if(orgUserRole >= 0 && orgUserRole <= 2)
				{
					invDetails.setOrgRole((orgUserRole == 2) ? 1 : orgUserRole);
				}
				else if(orgUserRole != -1)
				{
					// Roles outside 0..2 other than -1 are rejected only when
					// throw.invalid.role.error is "true". Otherwise the invitation goes ahead
					// without an org role, and the warning logs a morphed address.
					if ("true".equals(AccountsConfiguration.getConfiguration("throw.invalid.role.error", "false")))
					{
						throw new IAMException(IAMException.IAMErrorCode.U156);
					}
					LOGGER.log(Level.WARNING, "invalid orgrole passed while invite user to AppAccount. ORG_TYPE : {0} ZAAID : {1} EMAIL_ID : {2} ORG_ROLE : {3}",new Object[]{type, zaaid, SigninUtil.getMorphedEmail(emailID), orgUserRole});
				}
				
				JSONObject invitationDetailsJson = null;
				
				// argsData must be JSON object text. Malformed text throws JSONException, which
				// the IAMException handler below does not catch.
				if(Util.isValid(invitation.getArgsData()))
				{
					invitationDetailsJson = new JSONObject(invitation.getArgsData());
				}
				else
				{
					invitationDetailsJson = new JSONObject();
				}
				if(IAMUtil.isValid(invitation.getInvitationLanguage()))
				{
					invitationDetailsJson.put("invitation_language", invitation.getInvitationLanguage());
				}
				if(IAMUtil.isValid(Boolean.valueOf(invitation.getDisplayName() != null)))
				{
					invitationDetailsJson.put("DISPLAY_NAME",invitation.getDisplayName());
				}
				
				if(useCallback)
				{
					invitationDetailsJson.put("callback", useCallback);
				}
				if(IAMUtil.isValid(orgName))
				{
					invitationDetailsJson.put("ORG_NAME", orgName);
				}
				if(invitation.getInvitationTemplateID() > 0L)
				{
					invitationDetailsJson.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
				}
				
				// ArgsData is set only when at least one key was added, so an empty object is
				// never sent.
				if(invitationDetailsJson.length() > 0)
				{
					invDetails.setArgsData(invitationDetailsJson.toString());	
				}
				
				// Whether an invitation already exists for this zaid and address decides the path:
				// add details to it, or create a new invitation.
				AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(zaid, emailID));
				
				VOMap<Object> customParam = null;
				if(customParams != null) {
					customParam  = customParams.get(emailID);
				}
				
				JSONObject job = AppModelUtil.validateCustomParams(type, String.valueOf(zaaid),customParam );
				
				String resultUser = null;
				
				if (inv != null) {
					// Earlier details for this ZAAID are deleted first, leaving one details entry
					// per app account for the address. If the delete fails it is logged, and the
					// new details are still posted.
					Accounts.InvitationDetailsURI invDetUri = Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, Long.valueOf(zaaid))).build();
					
					try {
						if (invDetUri != null && invDetUri.GET() != null) {
							invDetUri.DELETE();
						}
					} catch (ResourceException e) {
						LOGGER.log(Level.SEVERE, "Exception while deleting the duplicate entry", e);
					}
					
					URI invu = RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid, emailID), invDetails.build());

					resultUser = invu.getResourceInstance();
						
					// The details are read back as stored and attached to the PUT below.
					AccountsProto.Account.Invitation.InvitationDetails getDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailID, resultUser));
					
					// Invite status on the existing invitation is set to 0.
					AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
						
					URI invUri = Accounts.getInvitationURI(zaid, emailID).addAttribute("INVITATION_DETAILS",getDet);
					
					if(sendMail) 
					{
						invUri = invUri.addAttribute("send.mail", "true");
					}
						
					if(job != null && job.length() > 0) 
					{
						invUri = invUri.addAttribute("CUSTOM_PARAM", job);
					}
						
					invUri.addAttribute("reinvite.restrict", "false");
					
					if(useAppAccountLogo) 
					{
						invUri.addAttribute("use.appservice.logo", isAppAccountLogoExist);
					}
				
					RestProtoUtil.PUT(invUri,invbuilder.build());
				} 
				else
				{
					AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setEmailId(emailID).setIpAddress(ipAddress).setIdp(idp);
					
					if(Util.isValid(invitation.getFirstName()))
					{
						invbuilder.setFirstName(invitation.getFirstName());
					}
					
					if(Util.isValid(invitation.getLastName()))
					{
						invbuilder.setLastName(invitation.getLastName());
					}
					
					// The inviter is recorded only when a new invitation is created.
					User currentUser = IAMUtil.getCurrentUser();
					if (currentUser != null) {
						invDetails.setInvitedBy(currentUser.getZuid());
					}
					
					invbuilder.addInvitationDetails(invDetails);
					
					URI invUri = Accounts.getInvitationURI(zaid);
					
					if(sendMail) {
						invUri = invUri.addAttribute("send.mail", "true");
					}
					if(job != null && job.length() > 0) {
						invUri = invUri.addAttribute("CUSTOM_PARAM", job);
					}
					
					if(useAppAccountLogo) 
					{
						invUri.addAttribute("use.appservice.logo", isAppAccountLogoExist);
					}
					
					URI invu = RestProtoUtil.POST(invUri, invbuilder.build());

					resultUser = invu.getResourceInstance();
				}
				// A POST that returns no resource instance counts as FAILED.
				if(resultUser != null)
				{
					if(!result.containsKey("SUCCESS"))
					{
						result.put("SUCCESS", new ArrayList<String>());
					}
					result.get("SUCCESS").add(emailID);
				}
				else
				{
					if(!result.containsKey("FAILED"))
					{
						result.put("FAILED", new ArrayList<String>());
					}
					result.get("FAILED").add(emailID);
				}
			}
			catch(IAMException ex)
			{
				// The result map is keyed by "SUCCESS", "FAILED" or an IAMException error code.
				// Each key holds the addresses with that outcome.
				String errorKey = ((ex instanceof IAMException) ? ((IAMException) ex).getErrorCode() : ex.getMessage());
				if(!result.containsKey(errorKey))
				{
					result.put(errorKey, new ArrayList<>());
				}
				result.get(errorKey).add(emailID);
			}
		}
        return result;
    }
	
	@Override
	public boolean deleteInvitation(int orgType,long zaaid, String emailID) throws IAMException {

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		validateAppAccountStatus(appAcc);

		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);

		// Matching on both ZAAID and service name leaves other apps' details for the same address
		// untouched.
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, Long.valueOf(zaaid)).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME,serviceName);
		Accounts.InvitationDetailsURI invDetURI = Accounts.getInvitationDetailsURI(Long.valueOf(appAcc.getZOID()), emailID).getQueryString().setCriteria(detCrt).build();
		// This lookup only logs when the resend limit is above 1. A failed lookup is logged, and
		// the delete below still runs.
		try {
			AccountsProto.Account.Invitation.InvitationDetails invDet = invDetURI.GET();
			
			if (invDet != null && invDet.getResendLimit() > 1) {
				
				LOGGER.log(Level.INFO, "Delete Account Invitation (Resend Limit), OrgType {0} ZAAID {1} Email Id {2}", new Object[]{orgType, zaaid, SigninUtil.getMorphedEmail(emailID)});
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while Delete InvitationDetails", e);
		}
		
		boolean deleteStatus =  RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(Long.valueOf(appAcc.getZOID()), emailID).getQueryString().setCriteria(detCrt).build());
		
		if(deleteStatus)
		{
			AccountsProto.Account.Invitation invLis = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(Long.valueOf(appAcc.getZOID()), emailID).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table()));
			
			// The parent invitation is removed only when no details remain and it has no from URL.
			if(invLis != null && invLis.getInvitationDetailsCount() == 0 && !invLis.hasFromUrl())
			{
				RestProtoUtil.DELETE(Accounts.getInvitationURI(Long.valueOf(appAcc.getZOID()), emailID));
			}
		}
		return deleteStatus;
	}

	public Map<String, List<String>> deleteInvitations(int orgType, String zaaid, int status) throws IAMException {
		// An orgType of -1 or a blank zaaid fails with Z103 before any lookup.
		if (orgType == -1 || !IAMUtil.isValid(zaaid)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));

		if (appAcc == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);

		if (!IAMUtil.isValid(serviceName)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA100);
		}
		
		// Enabled app accounts allow bulk deletion only for org types that support forced
		// deletion. Disabled ones are never blocked here.
		if (appAcc.isEnabled()) 
		{
			if (!Util.supportsForcedInvitationDeletion(orgType)) 
			{
				throw new IAMException(IAMException.IAMErrorCode.APSER103);
			}
		}
		
		String zaid = appAcc.getZaid();

		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME,
				serviceName);

		// Status 0, 1 or 2 filters by reject status. Any other value deletes every matching
		// invitation regardless of reject status.
		switch (status) 
		{
			case 0:
			case 1:
			case 2:
			detCrt.and(Accounts.RESOURCE.INVITATIONDETAILS.REJECT_STATUS, Integer.valueOf(status));
		}

		Accounts.InvitationDetailsURI invDetURI = Accounts.getInvitationDetailsURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(detCrt).build();

		Map<String, List<String>> result = new HashMap<>();
		
		// Matches are read page by page. A failed page fetch is logged and the loop asks hasNext
		// again.
		while(invDetURI.hasNext())
		{
			try {
				AccountsProto.Account.Invitation.InvitationDetails[] invDets = invDetURI.next();
				
				for(AccountsProto.Account.Invitation.InvitationDetails invDet : invDets)
				{
					String emailID = invDet.getParent().getEmailId();
					try
					{
						boolean deleteStatus =  RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(zaid, emailID, invDet.getAppaccountInvitationId()));
						
						if(deleteStatus)
						{
							if(!result.containsKey("SUCCESS"))
							{
								result.put("SUCCESS", new ArrayList<String>());
							}
							
							result.get("SUCCESS").add(emailID);
							// After each successful delete, the parent invitation is removed once
							// its details count reaches 0.
							long invDetsCount = RestProtoUtil.COUNT(Accounts.getInvitationDetailsURI(zaid, emailID));
							if(invDetsCount == 0L)
							{
								RestProtoUtil.DELETE(Accounts.getInvitationURI(zaid, emailID));
							}
						}
						else
						{
							if(!result.containsKey("FAILURE"))
							{
								result.put("FAILURE", new ArrayList<String>());
							}
							result.get("FAILURE").add(emailID);
						}
					}
					catch (Exception ex)
					{
						// Failures that are not IAMExceptions are recorded under Z101.
						String errorKey = null;
						if(ex instanceof IAMException) 
						{
							errorKey = ((IAMException) ex).getErrorCode();
						}
						else
						{
							errorKey = IAMException.IAMErrorCode.Z101.getErrorCode();
						}
						
						LOGGER.log(Level.WARNING, "Exception while Delete AppAccount Invitatiions -- Email ID :: {0} -- EX : {1}", new Object[]{emailID,ex});
						
						if(!result.containsKey(errorKey))
						{
							result.put(errorKey, new ArrayList<String>());
						}
						result.get(errorKey).add(emailID);
					}
				
				}
			} catch (ResourceException e) 
			{
				LOGGER.log(Level.SEVERE, "Exception while fetching AppAccount Invitatiions : EX : ", e);
			}
		}

		// Returns null rather than an empty map when nothing matched.
		return result.isEmpty() ? null : result;	
	
	}

	public boolean deleteExternalInvitation(int orgType,String zaaid, String emailID) throws IAMException {

		return Util.serviceOrgAPI.deleteInvitation(orgType,IAMUtil.getLong(zaaid), emailID);
	}

	public boolean updateAppAccountInvitationStatus(int orgType,long zaaid, String emailID, boolean status) throws IAMException {

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		
		validateAppAccountStatus(appAcc);
		
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
		
		Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, Long.valueOf(zaaid)).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME,
				serviceName);
		
		// true is stored as status 1 and false as 0.
		int invitationStatus = status ? 1 : 0;
		
		// Any exception is logged and reported as false instead of being thrown. true only means
		// the PUT completed without error.
		try 
		{
			Accounts
					.getInvitationDetailsURI(Long.valueOf(appAcc.getZOID()), emailID)
					.addAttribute("update.invitation.modified.time", "true").getQueryString().setCriteria(criteria)
					.build()
					.PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setStatus(invitationStatus)
							.build());
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception occured while updating AppAccountInvitation status, ZAAID : {0}, Status : {1}, ex - {2} ", new Object[]{zaaid, status, e});
			return false;
		}
		return true;
	}
	
	@Override
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException
	{
		// This overload sends mail.
		return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, idp, true);
	}
	
	@Override
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, boolean sendMail) throws IAMException
	{
		// No argsData, no custom params, and the app account logo is not used.
		return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, null, null, idp, sendMail, false);
	}
	
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useAppAccountLogo) throws IAMException
	{
		 return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, null, null, idp, sendMail, useAppAccountLogo, null);
	}
	
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useAppAccountLogo, String invitationLanguage) throws IAMException {
		// Passes -1 as the template id.
		return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useAppAccountLogo, invitationLanguage, -1L);
	}

	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useAppAccountLogo, String invitationLanguage, long templateId) throws IAMException
	{
		 return processAppAccountUserReInvite(orgType, zaaid, emailID, firstName, lastName, 
		                                      roleName, ipAddress, acceptURL, rejectURL, 
		                                      argsData, customParam, idp, sendMail, 
		                                      useAppAccountLogo, invitationLanguage, templateId, false);
	}

	/**
	 * Re-sends an existing app-account invitation: it updates only the changed details, then
	 * re-issues the invitation with idp and names.
	 */
	private boolean processAppAccountUserReInvite(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData,VOMap<Object> customParam, int idp, boolean sendMail,boolean useAppAccountLogo, String invitationLanguage, long templateId, boolean isUnverifiedInvitation) throws IAMException
	{
		validateCurrentUserForInvite(orgType, zaaid);
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		Invitation inv = Util.appAccountVOAPI.getAppAccountInvitation(orgType, zaaid, emailID);
		if(inv == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.A102);
		}
		// Orgs listed in ALLOWED_ORGS_TO_GET_UNVERIFIED_INVITATION_URL may only re-invite through
		// the unverified-invitation path; any other call for such an org fails with ACL06.
		if(!isUnverifiedInvitation && AccountsConfiguration.ALLOWED_ORGS_TO_GET_UNVERIFIED_INVITATION_URL.checkCommaSpearatedList(appAcc.getZaid(),false))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL06);
		}
		String oldargData = inv.getArgsData();
		JSONObject newargJson = null;

		if(IAMUtil.isValid(oldargData))
		{
			newargJson=new JSONObject(oldargData);
		}
		else
		{
			newargJson = new JSONObject();
		}

		// The language comes from the invitation column first and falls back to the stored args
		// JSON.
		String oldInvLanguage = IAMUtil.isValid(inv.getInvitationLanguage()) ? inv.getInvitationLanguage() : newargJson.optString("invitation_language");

		// Service args overwrite matching keys and keep the others; old {"a":1,"b":2} plus new
		// {"b":3} gives {"a":1,"b":3}.
		if(IAMUtil.isValid(argsData))
		{
			JSONObject serviceArgData = new JSONObject(argsData);
			Iterator<String> keys = serviceArgData.keys();
			while(keys.hasNext())
			{
				String key = keys.next();
				newargJson.put(key,serviceArgData.get(key));
			}
		}
		// An idp of -1, or any value with no IdentityProvider, falls back to ZOHO.
		if (idp == -1 || AccountsConstants.IdentityProvider.valueOfInt(idp) == null) 
		{
			idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
		}
		AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
		AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		// Only a changed role is sent; the comparison ignores case.
		if(!inv.getRoleName().equalsIgnoreCase(roleName))
		{
			invDetails.setRoleName(roleName);
		}
		if(firstName != null)
		{
			invbuilder.setFirstName(firstName);
		}
		if(lastName != null )
		{
			invbuilder.setLastName(lastName);
		}

		User currentUser = IAMUtil.getCurrentUser();
		if (currentUser != null)
		{
			invDetails.setInvitedBy(currentUser.getZuid());
		}
		if(Util.isValid(acceptURL) && !inv.getAcceptUrl().equalsIgnoreCase(acceptURL))
		{
			invDetails.setAcceptUrl(acceptURL);
		}
		if(Util.isValid(rejectURL) && !inv.getRejectUrl().equalsIgnoreCase(rejectURL))
		{
			invDetails.setRejectUrl(rejectURL);
		}
		if(isChangeinValue(invitationLanguage,oldInvLanguage))
		{
			newargJson.put("invitation_language", invitationLanguage);
		}

		// Only a positive id is stored, so 0 or -1 keeps whatever TEMPLATE_ID the args already
		// hold.
		if(templateId>0)
		{
			newargJson.put("TEMPLATE_ID", templateId);
		}
		
		// An empty args object is not sent, so the stored args stay unchanged.
		if(newargJson.length() > 0)
		{
			invDetails.setArgsData(newargJson.toString());
		}

		// The resend-limit flag is the inverse of sendMail, so a re-invite that sends no mail does
		// not count against the resend limit.
		RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID, inv.getAppaccountInvitationId()).addAttribute("allow.restrict", "true").addAttribute("skip.resend.limit.update", sendMail?"false":"true"),invDetails.build());
		// The details are read back after the PUT so that the invitation call carries the stored,
		// merged state rather than the partial builder.
		AccountsProto.Account.Invitation.InvitationDetails invDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID, inv.getAppaccountInvitationId()));
		Accounts.InvitationURI invUri = (Accounts.InvitationURI) Accounts.getInvitationURI(appAcc.getZOID(), emailID).addAttribute("send.mail", sendMail?"true":"false").addAttribute("INVITATION_DETAILS", invDet);
		if(useAppAccountLogo)
		{
			invUri.addAttribute("use.appservice.logo", Util.appAccountVOAPI.isAppAccountLogoExist(orgType, zaaid));
		}
		URI invu = RestProtoUtil.PUT(invUri,invbuilder.build());

		// Success depends only on the server returning a resource instance for the invitation.
		String retzuid = invu.getResourceInstance();
		if(retzuid != null)
		{
			return true;
		}
		return false;
	}

	
	@Override
	public boolean reInviteExternalUser(int orgType, String zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail) throws IAMException {
		// Both overloads parse zaaid and delegate to serviceOrgAPI.reInviteUser, not to the
		// private method above.
		return Util.serviceOrgAPI.reInviteUser(orgType, IAMUtil.getLong(zaaid), emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail,false,null, false);
	}

	@Override
	public boolean reInviteExternalUser(int orgType, String zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, long templateId) throws IAMException {
		return Util.serviceOrgAPI.reInviteUser(orgType, IAMUtil.getLong(zaaid), emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail,false,null, false, null, -1, templateId);
	}

	/**
	 * Registers zaaid for auto-provisioning on the source org, app account or service org given by
	 * zid and zidType, then optionally copies the source's current users in as members.
	 */
	public boolean syncUserToAccountMember(int orgType,long zaaid, long zid,int zidType, String zidAppAccountServiceName, boolean syncUsersInitailly) throws IAMException 
	{
		AppAccount appAcc= Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		long zaid=appAcc.getZOID();
		
		String serviceName= ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
		if(Util.isDevelopmentSetup())
		{
			// On a development setup the current service's name replaces the one derived from
			// orgType.
			serviceName= Util.getCurrentService()!=null?Util.getCurrentService().getServiceName():serviceName;
		}
		
		AccountsConstants.OrgType orgTypeObj=null;
		// Type 34 skips the org-type lookup; any other type must resolve, otherwise AA115.
		if(zidType != 34)
		{
			orgTypeObj= AccountsConstants.OrgType.valueOf(zidType,true,true,true);
			
			if(orgTypeObj==null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			}
		}
		
		URI uri=null;
		Message message=null;
		URI usersUri=null;
		// zid type 34: the zid is the org (zaid) itself
		if(zidType == 34)
		{	
			if(zaid!=zid)
			{
				throw new IAMException(IAMException.IAMErrorCode.O121);
			}

			AccountsProto.Account.AccountConfiguration conf=(AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
			String oldValue= (conf != null)? conf.getConfigValue():null;
			// A missing config gives a null old value, and CSUtil builds a fresh entry for this
			// zaaid and service.
			String polVal= CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid), serviceName, true);

			uri= Accounts.getAccountConfigurationURI(String.valueOf(zaid), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
			message = AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(polVal).build();	
			// The SAML auto-provision policy is switched on together with the org-level config.
			RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zaid, OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyKey(OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()).setPolicyValue("true").build());
			usersUri= Accounts.getUserURI(zaid);

		}
		else if(orgTypeObj.isAppAccountType())
		{
			long zaidZid = Util.appAccountAPI.getZaid(zidType, zid);
			// The source app account must belong to the same org, otherwise AA111.
			if(zaid!=zaidZid)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA111);
			}
			
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf=(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));

			String oldValue= (conf != null)? conf.getConfigValue():null;
			String polVal= CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid), serviceName, true);
			uri= Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), String.valueOf(zid), zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
			message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(polVal).build();
			
			AccountsProto.Account.AppAccount.AppAccountService dAppAcc= (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zid, zidType));
			if(dAppAcc==null)
			{
				LOGGER.log(Level.WARNING,"Source AppAccount is Not available");
				// Returns before any config is written when the source service is absent.
				return false;
			}
			Criteria notClosedMemCriteria= AppModelUtil.getCriteriaForNotClosedAppAccountMember();
			// Only members that are not closed are fetched, together with their roles.
			usersUri= Accounts.getAccountMemberURI(zaid, zid, dAppAcc.getSubServiceType()).getQueryString().setCriteria(notClosedMemCriteria).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
		}
		else if(orgTypeObj.isServiceOrg())
		{
			AccountsInternalConst.OrgTypeDetail det = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);

			if(det == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG101);
			}
			if(!det.isExternalUserSupportAdded())
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG133);
			}

			int appAccOrgOrgType = det.getParentOrgType();

			ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(zidType, zid);
			if(sorg == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG134);
			}
			if(!sorg.isEnabled())
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG135);
			}					

			// The external app account is registered before the config is written; a refusal stops
			// here with SORG141.
			boolean isAdded = CSUtil.checkAndAddExternalAppAccount(appAccOrgOrgType, zaaid, orgType, appAcc);
			if(!isAdded)
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG141);
			}

			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);

			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration config = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid,zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));

			String oldConfigValue = config != null ? config.getConfigValue() : null;
			String newConfigValue = CSUtil.getSorgSyncConfiguration(oldConfigValue, orgType, String.valueOf(zaaid),true);
			uri = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid,zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
			message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(newConfigValue).build();
			usersUri =AccountsInternal.getServiceOrgMemberURI(orgOrgType,zid, zidType);
		}
		
		// The config is written only when one of the branches above built both the URI and the
		// message.
		if(uri != null && message != null)
		{
			RestProtoUtil.POSTonPUT(uri, message);
		}
		if(syncUsersInitailly)
		{

			// Without an app account service for zaaid the user copy is skipped, yet the method
			// still returns true.
			AccountsProto.Account.AppAccount.AppAccountService aps = (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType));
			if(aps != null)
			{
				Message[] users=RestProtoUtil.GETS(usersUri);
				syncUserAsMembers(users, String.valueOf(zaid), String.valueOf(zaaid), orgType, zidAppAccountServiceName, zidType);
				
				// Later pages are fetched through the same URI; an error on any page stops the
				// sync, and pages already added stay added.
				while(usersUri.hasNext())
				{
					try 
					{
						users=usersUri.next();
						syncUserAsMembers(users, String.valueOf(zaid), String.valueOf(zaaid), orgType, zidAppAccountServiceName, zidType);
					} 
					catch (ResourceException e)
					{
						LOGGER.log(Level.WARNING,"Exception while syncing users", e);
						throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * The array cast must match zidType: 34 expects users, app-account types expect account
	 * members, and the rest expect service-org members. Returns false without adding anyone when
	 * the target service is absent.
	 */
	private static boolean syncUserAsMembers(Message[] users, String zaid,String zaaid, int orgType,String zidAppAccountServiceName, int zidType) throws IAMException
	{	
		try 
		{
			AccountsProto.Account.AppAccount.AppAccountService aps = Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).GET();
			if(aps==null)
			{
				return false;
			}
			
			if(zidType == 34)
			{
				CSUtil.addUserToAccountMember(zaid, zaaid, orgType, (AccountsProto.Account.User[]) users);
			}
			else if(AccountsConstants.OrgType.isAppAccountType(zidType))
			{
				CSUtil.addAccountMemberToAccountMember(zaid, zaaid, orgType, (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) users);
			}
			else
			{
				CSUtil.addSorgMemberToAccountMember(orgType, zaid, zaaid, (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) users);
			}
		} 
		catch (ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
		return true;
	}
	/**
	 * Removes zaaid from the auto-provision sync config of the target zid, which is the account
	 * itself, an app account or a service org. Every target must belong to the same account as
	 * zaaid. Returns true only when a config was rewritten or deleted.
	 */
	public boolean removeAccountMemberSync(int orgType, long zaaid, long zid, int zidType, String zidAppAccountServiceName) throws IAMException 
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		
		URI uri = null;
		String newpolVal = null;
		Message message = null;
		final long zaid = appAcc.getZOID();
		
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
		
		// On a development setup the current service's name is used when one is set, so the entry
		// removed is the one that service wrote.
		if(Util.isDevelopmentSetup()) {
			serviceName = (Util.getCurrentService() != null)? Util.getCurrentService().getServiceName(): serviceName;
		}
		AccountsConstants.OrgType zidTypeObj = null;
		// zidType 34 refers to the account itself
		if (zidType != 34) {
			 zidTypeObj = AccountsConstants.OrgType.valueOf(zidType, true, true,
					true);
			if (zidTypeObj == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			}
		}
		if (zidType == 34) 
		{
			// For type 34 the zid must be the account's own ZOID.
			if (appAcc.getZOID() != zid) {
				throw new IAMException(IAMException.IAMErrorCode.O121);
			}
						
			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(Long.valueOf(zaid),			// No I18N
					AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
			if(conf != null) 
			{				
				newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
				uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
				message = AccountsProto.Account.AccountConfiguration.newBuilder()
						.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
						.setConfigValue(newpolVal)
						.build();
				// An empty or invalid remaining value also deletes the account's SAML
				// auto-provision policy, so that policy exists only while at least one sync entry
				// is left.
				if(!IAMUtil.isValid(newpolVal)) {
					// delete policy
					RestProtoUtil.DELETE(Accounts.getPolicyURI(Long.valueOf(zaid), OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()));
				}
			}
		} 
		else if (zidTypeObj.isAppAccountType())
		{
				AppAccount syncAcc = Util.appAccountVOAPI.getAppAccount(zidType, zid);
				if(syncAcc == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				// The synced app account must sit under the same account as zaaid, or AA111 is
				// thrown.
				if(zaid != syncAcc.getZOID()) {
					throw new IAMException(IAMException.IAMErrorCode.AA111);
				}
		
				AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
				if(conf != null) 
				{				
					newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
					uri = Accounts.getAppAccountConfigurationURI(zaid, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
					message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
							.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
							.setConfigValue(newpolVal)
							.build();
					
				}
		} 
		else if (zidTypeObj.isServiceOrg())
		{
			AccountsInternalConst.OrgTypeDetail det = ServiceOrgUtil
					.getconvertedOrgTypeDetails(orgType);
			if (det == null) {
				throw new IAMException(IAMException.IAMErrorCode.SORG101);
			}
			if (!det.isExternalUserSupportAdded()) {
				throw new IAMException(IAMException.IAMErrorCode.SORG133);
			}
			ServiceOrg sorg = Util.serviceOrgAPI
					.getServiceOrg(zidType, zid);
			if (sorg == null) {
				throw new IAMException(
						IAMException.IAMErrorCode.SORG134);
			}
			// The config URI takes the parent org type of zidType, while zidType itself is passed
			// as the sub-type.
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
			
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));					
			if(conf != null)
			{				
				// Service org entries are removed by orgType rather than by service name.
				newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), orgType, String.valueOf(zaaid), true);
				uri = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
				message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
						.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
						.setConfigValue(newpolVal)
						.build();	
			}				
		}		
		// Both values stay null when no config exists for the target or the type is neither an app
		// account nor a service org, and that ends in AA114. An empty remaining value deletes the
		// config instead of storing an empty string.
		if(uri != null && newpolVal != null) 
		{
			if(!newpolVal.isEmpty()) {
				RestProtoUtil.POSTonPUT(uri, message);
			}
			else  {
				RestProtoUtil.DELETE(uri);
			}
			return true;
		}
		throw new IAMException(IAMException.IAMErrorCode.AA114);
	}
	
	public void removeAllAccountMemberSync(int orgType, long zaaid) throws IAMException 
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		// The app account is validated before its members' sync entries are removed.
		validateAppAccountStatus(appAcc);
		AppModelUtil.removeAllAccountMemberSync(appAcc.getZaid(), orgType, appAcc.getZaaid());
	}
	@Override
	public boolean addExternalMember(int orgType, long zaaid, long zuid, String zarid) throws IAMException
	{
		// A single role is wrapped as a one-element array.
		return addExternalMember(orgType,zaaid,zuid, new String[]{zarid});
	}
	public boolean addExternalMember(int orgType, long zaaid, long zuid, String[] zarids) throws IAMException
	{
		// Arrays.asList gives a fixed-size list backed by zarids.
		return addExternalMember(orgType, String.valueOf(zaaid),new AccountMember(String.valueOf(zuid),Arrays.asList(zarids)));
	}
	@Override
	public boolean addExternalMember(int orgType, String zaaid, AccountMember member) throws IAMException
	{
		if(member == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA132);
		}
		if(!IAMUtil.isValidCollection(member.getZarids())) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		int orgOrgType = getParentOrgType(orgType, false);
		AppAccount currAppAcc = (AppAccount) AppModelUtil.checkAndGetAppService(orgType, IAMUtil.getLong(zaaid));
		if(currAppAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA122);
		}
		else
		{
			// Every role is checked before anything is written, so one invalid zarid rejects the
			// whole member.
			for(String zarid: member.getZarids())
			{				
				if(!ServiceOrgUtil.isValidRole(orgType, zarid)) 
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
			}			
			Util.getValidatedUser(member.getZuid());			
			// Adding an existing member is rejected with AA128 rather than merged.
			if(isMemberPresentInInternalType(orgType, currAppAcc, member.getZUID())) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA128);
			}
			try
			{
				AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), zaaid, Integer.valueOf(orgType)).POST(getAsSorgMember(member).build());
				return true;
			} 
			catch (ResourceException e) {
				LOGGER.log(Level.INFO,"Exception while adding External Member {0} -- {1}",new Object[] {member.getZuid(),e});
				throw new IAMException(IAMException.IAMErrorCode.SORG142);
			}
		}
	}
	
	public Map<String,List<String>> addExternalMembers(int orgType, long zaaid, List<AccountMember> members) throws IAMException
	{
		// A null list gives null, and an empty list gives an empty map.
		if(members == null)
		{
			return null;
		}
		int orgOrgType = getParentOrgType(orgType, false);
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// The external app account must be registered under the parent org before any member can
		// be posted. SORG141 is thrown otherwise.
		boolean isAdded = CSUtil.checkAndAddExternalAppAccount(orgOrgType, zaaid, orgType, appAccount);
		if(!isAdded)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG141);
		}
		Map<String, List<String>> result = new HashMap<>();
		// A failure for one member is recorded and the loop moves on. Keys are "SUCCESS", AA128
		// for existing members, the IAMException code, or SORG142 for any other exception. A
		// member with a null role list fails here and lands under SORG142.
		for(AccountMember member : members)
		{
			try {
				Util.getValidatedUser(member.getZuid());
				List<String> zarids = member.getZarids();
				for(String zarid: zarids) {			
					if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
						throw new IAMException(IAMException.IAMErrorCode.AA105);
					}
				}
				if(isMemberPresentInInternalType(orgType, appAccount, member.getZUID())) {
					if(!result.containsKey(IAMException.IAMErrorCode.AA128.getErrorCode())) {
						result.put(IAMException.IAMErrorCode.AA128.getErrorCode(),new ArrayList<>());
					}
					result.get(IAMException.IAMErrorCode.AA128.getErrorCode()).add(member.getZuid());
					continue;
				}
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder sorgmem = getAsSorgMember(member.getZUID(), zarids.toArray(new String[zarids.size()]));
				AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType)).POST(sorgmem.build());
				if(!result.containsKey("SUCCESS")) {
					result.put("SUCCESS", new ArrayList<>());
				}
				result.get("SUCCESS").add(member.getZuid());
			} catch(Exception ex) {
				LOGGER.log(Level.INFO, "Exception while adding External Member {0} -- {1}", new Object[] {member.getZuid(), ex});
				String errorKey = ((ex instanceof IAMException) ? ((IAMException) ex).getErrorCode() : IAMException.IAMErrorCode.SORG142.getErrorCode());
				if(!result.containsKey(errorKey)) {
					result.put(errorKey, new ArrayList<>());
				}
				result.get(errorKey).add(member.getZuid());
			}
		}
		return result;
	}
		
	public boolean updateExternalMemberRoles(int orgType, long zaaid, long zuid, String[] zarids, boolean removeExistingRoles) throws IAMException
	{
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
		if(member == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA123);
		}
		if (zarids == null || zarids.length < 1) 
		{
			return false;
		}		
		List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole> memberRolesList = new ArrayList<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole>();
		for (String zarid: zarids) 
		{			  
			// Only roles the member lacks are validated and added. If every requested role is
			// already held, this returns false before removeExistingRoles is applied.
			if(!member.getZarids().contains(zarid)) 
			{				
				if(!ServiceOrgUtil.isValidRole(orgType, zarid)) 
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}				
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole memberRole = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();
				memberRolesList.add(memberRole);				
			}
		}
		if(memberRolesList.isEmpty()) 
		{
			return false;			
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		try {
			RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid)), memberRolesList.toArray(new AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[memberRolesList.size()]));
			// Roles are added before stale ones are deleted. If a DELETE fails, the new roles stay
			// in place and SORG143 is still thrown.
			if(removeExistingRoles) {
				List<String> zaridsList =  Arrays.asList(zarids);
				for(String zarid: member.getZarids()) {
					if(!zaridsList.contains(zarid)) {
				        RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid),zarid));
					}
				}
			}
		}
		catch(ResourceException re)
		{
			LOGGER.log(Level.WARNING,"Exception while updating external member roles",re);
			throw new IAMException(IAMException.IAMErrorCode.SORG143);
		}
		return true;
	}
	public boolean updateExternalMemberRole(int orgType, long zaaid, long zuid, String zarid, boolean removeExistingRoles) throws IAMException
	{
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
		if(member == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA123);
		}
		if (!ServiceOrgUtil.isValidRole(orgType, zarid)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// A user removed by the spam filter gets false and no role change.
		if(!IAMUtil.isValidCollection(Util.getSpamFilteredZuids(new Long[]{zuid}))) {
			return false;
		}
		try {
			// All existing roles are deleted before the new one is posted. If the POST fails, the
			// member is left without those roles.
			if(removeExistingRoles) {
				AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid)).DELETE();
			}
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole memberRole = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();
			AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid)).POST(memberRole);
		}
		catch(ResourceException re) {
			LOGGER.log(Level.WARNING,"Exception while updating external members role",re);
			throw new IAMException(IAMException.IAMErrorCode.SORG143);
		}
		return true;
	}	
	public Map<String,List<Long>> updateExternalMembersRole(int orgType, long zaaid, Long[] zuids, String zarid, boolean removeExistingRoles) throws IAMException
	{
		// Null or empty input and an all-spam-filtered list both return null rather than an empty
		// map.
		if(zuids == null || zuids.length < 1) {
			return null;
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA122);
		}
		// A disabled app account is rejected with AA111 before any role is touched.
		if(!appAccount.isEnabled()) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		
		if (!ServiceOrgUtil.isValidRole(orgType, zarid)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
		if(!IAMUtil.isValidCollection(filteredZuids)) {
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Map<String,List<Long>> result = new HashMap<>();
		// One role message is built and reused for every zuid.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole memberRole = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();
	
		for(Long zuid: filteredZuids) 
		{
			try
			{
				if(removeExistingRoles)
				{
					// Per zuid, roles are deleted before the POST. A failed POST leaves that
					// user's old roles gone, and the user is recorded under the error key.
					AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), zuid).DELETE();
				}
				AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), zuid).POST(memberRole);
				if(!result.containsKey("SUCCESS"))   //No I18N
				{
					result.put("SUCCESS", new ArrayList<>());//No I18N
				}
				result.get("SUCCESS").add(zuid);//No I18N
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING,"Exception while updating external members role :: zuid {0}, ex {1}",new Object[]{zuid,ex});
				// Non-IAM exceptions are grouped under SORG143, so callers see one code per
				// failure kind.
				String errorKey = ((ex instanceof IAMException) ? ((IAMException ) ex).getErrorCode() : IAMException.IAMErrorCode.SORG143.getErrorCode());
				if(!result.containsKey(errorKey))
				{
					result.put(errorKey,new ArrayList<>());
				}
				result.get(errorKey).add(zuid);
			}
		}
		return result;
	}
	public Map<String,List<Long>> updateExternalMembersStatus(int orgType, long zaaid, Long[] zuids, int status) throws IAMException
	{
		if(zuids == null || zuids.length < 1) {
			return null;
		}
		// More than 500 ids are rejected with U122 before any lookup.
		if(zuids.length > 500) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}	
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA122);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);		
		ArrayList<Long> filteredZuids = null;
		// Only activation (status 1) passes through the spam filter, and ids filtered out are
		// absent from the result map. Other statuses apply to every id given.
		if(status == 1) 
		{
			filteredZuids = Util.getSpamFilteredZuids(zuids);
			if(!IAMUtil.isValidCollection(filteredZuids)) {
				return null;
			}
		} else {
			filteredZuids = new ArrayList<Long>(zuids.length);
			for(Long zuid : zuids) {
				filteredZuids.add(zuid);
			}
		}
		Map<String,List<Long>> result = new HashMap<>();
		for(Long zuid: filteredZuids)
		{
			try
			{
				// The body sets only isActive, so the PUT carries no other member fields.
				RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), zuid),AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
				if(!result.containsKey("SUCCESS"))   //No I18N
				{
					result.put("SUCCESS", new ArrayList<>());//No I18N
				}
				result.get("SUCCESS").add(zuid);//No I18N
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING,"Exception while updating external member status :: {0} , ex {1}",new Object[] {zuid,ex});
				// Non-IAM exceptions are grouped under SORG144.
				String errorKey = ((ex instanceof IAMException) ? ((IAMException ) ex).getErrorCode() : IAMException.IAMErrorCode.SORG144.getErrorCode());
				if(!result.containsKey(errorKey))
				{
					result.put(errorKey,new ArrayList<>());
				}
				result.get(errorKey).add(zuid);
			}
		}
		return result;
	}
	
	public boolean updateExternalMemberStatus(int orgType,long zaaid,long zuid, int status) throws IAMException
	{
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA122);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);		
		try {
			// Activation of a spam-filtered user returns false without a PUT. Other statuses skip
			// the check.
			if(status == 1 &&!IAMUtil.isValidCollection(Util.getSpamFilteredZuids(new Long[]{zuid}))) {
				return false;
			}
			AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid));
			RestProtoUtil.PUT(uri,AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
		}
		catch(ResourceException re)
		{
			LOGGER.log(Level.WARNING,"Exception while updating external member status",re);
			throw new IAMException(IAMException.IAMErrorCode.SORG144);
		}		
		return true;
	}

	//External User support
	private ServiceOrgMember.Builder getAsSorgMember(long zuid, String[] zarids) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		AccountsProto.Account.User user = RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
		// A missing, closed or spam user is only logged. The member is still built.
		if(user == null || user.getUserStatus() == 2 || user.getUserStatus() == 5) {
			LOGGER.log(Level.INFO, "User with zuid - {0} is marked closed/spam with status- {1}", new Object[] {zuid, user == null ? null : user.getUserStatus()});
		}
		ServiceOrgMember.Builder memberB = ServiceOrgMember.newBuilder();
		memberB.setZuid(String.valueOf(zuid));
		memberB.setUserRole(AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt());
		memberB.setUserType(4);
		for (String zarid : zarids) {
			memberB.addServiceOrgMemberRole(ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid));
		}
		return memberB;
	}

	/**
	 * Same as the zuid form, plus the active flag taken from the member.
	 */
	private ServiceOrgMember.Builder getAsSorgMember(AccountMember member) throws IAMException {
		ServiceOrgMember.Builder asSorgMember = getAsSorgMember(member.getZUID(), (String[]) member.getZarids().toArray(new String[member.getZarids().size()]));
		asSorgMember.setIsActive(member.isActive() ? 1 : 0);
		return asSorgMember;
	}
	//external
	public List<AccountMember> getExternalMembers( int orgType, long zaaid, String zarid, int start, int limit ) throws IAMException {
		return getExternalMembers(orgType, zaaid, -1, zarid, start, limit);
	}

	private List<AccountMember> getExternalMembers( int orgType, long zaaid, int memberStatus, String zarid, int start, int limit ) throws IAMException {

		int orgOrgType = getParentOrgType(orgType, false);

		AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);

		// Members are listed only for an app account that exists.
		if ( null == currAppAcc ) {
			throw new IAMException(IAMErrorCode.AA122);
		}

		ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
		ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
		qs.setLimit(start, limit);

		Criteria criteria = null;

		// An empty zarid or "-1" means no role filter. Any other zarid must be a valid role for
		// this org type.
		if(IAMUtil.isValid(zarid) && !"-1".equals(zarid)) {
			if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}

			criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, zarid);
		}

		Criteria critMemStatus = null;

		// Status -1 adds no status filter. Statuses 0, 1 and 4 filter on that exact IS_ACTIVE
		// value. -2 matches active or inactive, and 2 uses the closed-member criteria.
		switch (memberStatus) {
			case 0:
			case 1:
			case 4:
				critMemStatus = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);
				break;
			case -2:
				critMemStatus = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1).or(new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 0));
				break;
			case 2:
				critMemStatus = AppModelUtil.getCriteriaForClosedServiceOrgMember();
				break;

			default:
				break;
		}

		// With no role filter, the status filter alone becomes the query criteria. With a role
		// filter, the status filter is and-ed into it and set below.
		if(criteria == null && critMemStatus != null) {
			qs.setCriteria(critMemStatus);
		}
		else if(criteria != null && critMemStatus != null){
			criteria.and(critMemStatus);
		}

		if(criteria != null) qs.setCriteria(criteria);

		// Roles are loaded with each member so the converted AccountMember carries its zarids.
		qs.addSubResource(RESOURCE.SERVICEORGMEMBERROLE.table());

		ServiceOrgMember[] members = RestProtoUtil.GETS(uri);

		// A null response is passed on as null rather than an empty list.
		if ( members == null ) return null;

		List<AccountMember> serviceOrgList = new ArrayList<AccountMember>(members.length);

		for ( ServiceOrgMember member : members ) {
			serviceOrgList.add(ProtoToZliteUtil.toAccountMember(member));
		}

		return serviceOrgList;
	}
	//external
	private List<Long> getExternalAppAccountIds(int orgType, long zuid) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);

		OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		// Org types without external user support give null without any remote call.
		if(!det.isExternalUserSupportAdded()) return null;

		ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, "_@DOUBLE_SLASH@", orgType, zuid);
		ServiceOrgMember[] members = RestProtoUtil.GETS(uri);

		if(members == null) return null;
		List<Long> zaaids = new ArrayList<Long>();
		for(ServiceOrgMember mem : members) zaaids.add(IAMUtil.getLong(mem.getParent().getZsoid()));

		return zaaids;

	}
	//external
	AccountMember getExternalMember(int orgType, long zaaid, long zuid) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);

		OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		// Org types without external user support give null without any remote call.
		if(!det.isExternalUserSupportAdded()) return null;

		ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid).getQueryString().addSubResource(RESOURCE.SERVICEORGMEMBERROLE.table()).build();
		ServiceOrgMember member = RestProtoUtil.GET(uri);

		if(member == null) return null;

		return ProtoToZliteUtil.toAccountMember(member);
	}
	//external
	public boolean deleteExternalMember(int orgType, long zaaid, long zuid) throws IAMException {
		int orgOrgType = getParentOrgType(orgType, false);
		try {
			return AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid).DELETE();
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}
	//external
	public boolean deleteExternalData(int orgType, long zaaid) throws IAMException {
		int orgOrgType = getParentOrgType(orgType, false);
		try {
			AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zaaid, orgType).DELETE();
			return true;
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}

	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type, int start, int limit) throws IAMException {
		return getMembers(orgType, zaaid, -1, zarid, type, start, limit);
	}

	/**
	 * type param is to decide where the member is to be fetched from.
	 * 
	 * type: 0-ALL   1-APPMEMBER   2-EXTERNALMEMBER
	 * 
	 * */
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int type, int start, int limit) throws IAMException {
		if(type == 1){
			return Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, limit);
		}
		if(type == 2){
			return getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
		}

		if(type == 0){
			int count = (int) Util.appAccountVOAPI.getMemberCount(orgType, zaaid, memberStatus, zarid);
			// For type 0, app members come first and external members follow, so one start/limit
			// window spans both lists. This branch is taken when the whole window lies within the
			// app members.
			if(count >= start+limit){
				return Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, limit);
			}
			else if(count < start){
				start = start - count;
				return getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
			}
			else{

				// The window straddles both lists. Example: count 10, start 8, limit 5 gives start
				// 7 and appacount 3, so app members 7..9 are read, then external members from 0
				// with limit 2.
				if( start != 0){
					start = start-1;
				}
				int appacount = count - start ;
				List<AccountMember> allmem = new ArrayList<AccountMember>();
				if(appacount > 0){
					List<AccountMember> ormem = Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, appacount);
					if(ormem != null){
						allmem.addAll(ormem);
					}
					
					start=0;
					limit = limit - appacount;
				}else{
					start = start - count;
				}
				if( limit > 0){
					List<AccountMember> extmem = getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
					if(extmem != null){
						allmem.addAll(extmem);
					}
				}
				return allmem;
			}
		}
		// Any type other than 0, 1 or 2 yields null, not an empty list.
		return null;
	}

	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid, int userType) throws IAMException {
		// Iteration is not offered by this implementation. Callers must page with getMembers.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, int memberStatus, String zarid, int userType) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	public Iterator<AccountMember> getExternalMembersIterator(int orgType, long zaaid, String zarid) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		return Util.appAccountVOAPI._getMembers(orgType, zaaid, zuids);
	}

	public List<AccountMember> getExternalMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		return Util.appAccountVOAPI._getMembers(orgType, zaaid, 2, zuids);
	}

	@Override
	public List<Long> getExternalZAAIDsForUser(int orgType, long zuid) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);		
		OrgType oit = OrgType.valueOf(orgOrgType, false, true);
		OrgTypeDetail det = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		
		// Org types without external user support give null.
		if(!det.isExternalUserSupportAdded()) return null;

		Criteria subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);
		Criteria memberCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, zuid);
		// The same sub-org-type criteria filters the service orgs and the sub-services loaded with
		// them.
		ServiceOrgURI sorgUri = AccountsInternal.getServiceOrgURI(orgOrgType, "_@DOUBLE_SLASH@").getQueryString().setCriteria(memberCriteria.and(subSercriteria))
				.addSubResource(RESOURCE.SERVICEORGSUBSERVICE.table(), subSercriteria).build();
		try {
			AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = sorgUri.GETS();
			if(serviceOrgs == null || serviceOrgs.length == 0) return null;
			List<Long> zaaids = new ArrayList<Long>();
			for(AccountsInternalProto.ServiceOrgType.ServiceOrg sorg : serviceOrgs) zaaids.add(Long.valueOf(sorg.getZsoid()));

			// Further result pages are read until the URI reports no more, so ids from every page
			// are collected.
			if(sorgUri.hasNext()){
				while(sorgUri.hasNext()){
					serviceOrgs = sorgUri.next();

					for(AccountsInternalProto.ServiceOrgType.ServiceOrg sorg : serviceOrgs) zaaids.add(Long.valueOf(sorg.getZsoid()));
				}
			}
			return zaaids;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while fetching external appaccounts for {0} - {1}", new Object[] {zuid, e});
		}
		return null;
	}
	/*
	 * Sets the no_of_users license attribute of the app account.
	 * */
	public void setAppAccountUserLicense(int type, long zaaid, String licValue) throws IAMException, ResourceException {
		// The license value is checked before the zaid lookup or any status check.
		if(!IAMUtil.isValid(licValue)){
			throw new IAMException(IAMErrorCode.L105);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMErrorCode.AA103);
		}

		// The license is written only after the app account passes the status check.
		validateAppAccountStatus(type, zaaid);

		Accounts.getAppAccountLicenseURI(zaid, zaaid, type, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).POSTONPUT(AppAccountLicense.newBuilder().setLicenseAttributeValue(licValue).build());
	}

	/*
	 * License attribute for No_of_users, which is set by setAppAccountUserLicense().
	 * */
	@Override
	public String getAppAccountUserLicense(int type, long zaaid) throws IAMException, ResourceException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMErrorCode.AA103);
		}

		validateAppAccountStatus(type, zaaid);

		AppAccountLicense lic = Accounts.getAppAccountLicenseURI(zaid, zaaid, type, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).GET();
		// Returns null when no no_of_users license is set.
		if(IAMUtil.isValid(lic)){
			return lic.getLicenseAttributeValue();
		}

		return null;
	}
	//for ServiceOrgDomain
	@Override
	public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException {
		int orgOrgType = getParentOrgType(orgType, false);
		return ProtoToZliteUtil.toServiceOrgDomain((AccountsInternalProto.ServiceOrgType.ServiceOrgDomain) RestProtoUtil.GET(AccountsInternal.getServiceOrgDomainURI(orgOrgType, domain)));
	}

	@Override
	public List<ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException {
		int orgOrgType = getParentOrgType(orgType, false);
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = RestProtoUtil.GETS(AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(new Criteria(RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build());
		if(domains == null) return null;
		List<ServiceOrgDomain> domainList = new ArrayList<ServiceOrgDomain>(domains.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain : domains) {
			domainList.add(ProtoToZliteUtil.toServiceOrgDomain(domain));
		}
		return domainList;
	}

	@Override
	public AppAccount getAppAccount(int orgType, String domain) throws IAMException {
		// An empty domain gives null without a lookup.
		if(!IAMUtil.isValid(domain)) return null;
		ServiceOrgDomain sod = Util.appAccountVOAPI.getDomain(orgType, domain);
		if(sod == null) return null;
		return Util.appAccountVOAPI.getAppAccount(orgType, sod.getZSOID());
	}

	public boolean isDomainExists(int orgType, String domain) throws IAMException {
		return ( Util.appAccountVOAPI.getDomain(orgType, domain) == null ) ? false : true;
	}

	public VOMap<AppAccount> getAppAccounts(int orgType, String[] domains) throws IAMException {
		int orgOrgType = getParentOrgType(orgType, false);
		// A null or empty domain array gives null. More than 1000 domains is rejected before any
		// lookup.
		if ( domains == null || domains.length < 1 ) return null;
		if ( domains.length > 1000 ) {
			throw new IAMException(IAMErrorCode.U122);
		}

		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] sods = RestProtoUtil.GETS(AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(new Criteria(RESOURCE.SERVICEORGDOMAIN.DOMAIN, Criteria.Comparator.IN, (Object[]) domains)).build());
		if ( sods == null || sods.length < 1 ) return null;

		Map<String, String> domainVsZaaid = new HashMap( sods.length );
		List<Long> zaaids = new ArrayList<Long>( sods.length );
		for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod : sods) {
			Long zaaid = IAMUtil.getLong(sod.getZsoid());
			// Several domains may point to one zaaid, so each zaaid is fetched only once.
			if(!zaaids.contains(zaaid)) zaaids.add(zaaid);
			domainVsZaaid.put(sod.getDomain(), sod.getZsoid());
		}

		List<AppAccount> appAccounts = Util.appAccountVOAPI.getAppAccounts(orgType, zaaids.toArray(new Long[zaaids.size()]));

		// Returns null, not an empty map, when no app account is found for the domains.
		if ( appAccounts == null || appAccounts.size() < 1) {
			LOGGER.log(Level.WARNING, "AppAccounts not found for the list of ZAAIDs : {0}", domainVsZaaid);
			return null;
		}

		VOMap<AppAccount> voMap = new VOMap();
		Map<String, AppAccount> zaaidVsAppAccount = new HashMap( appAccounts.size() );
		for(AppAccount app : appAccounts) {
			zaaidVsAppAccount.put(app.getZaaid(), app);
		}

		for(String domain : domains) {
			// The lookup uses the caller's domain in lower case against the stored domain. The
			// result map keeps the caller's spelling as the key, and domains with no match or no
			// app account are left out.
			String zaaid = domainVsZaaid.get(domain.toLowerCase());
			if(zaaid != null) {
				AppAccount app = zaaidVsAppAccount.get(zaaid);
				if(app != null) voMap.put(domain, app);
			}
		}

		return voMap;
	}
	
	public boolean addDomain(int orgType, long zaaid, ServiceOrgDomain domain) throws IAMException
	{
		// Service orgs and domains are stored under the parent org type, while the sub-service row
		// is looked up by the given orgType.
		int orgOrgType = getParentOrgType(orgType,false);
		AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		AppAccountVOAPIRestProtoImpl.validateAppAccountStatus(currAppAcc);
		// The domain is checked after the account status and before the org type is registered or
		// anything is written.
		if(domain == null || !IAMUtil.isValidPortalName(domain.getDomain()))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG104);
		}
		AppModelUtil.addOrgType(orgOrgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg sorg=null;
		try 
		{			
			sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)AccountsInternal.getServiceOrgURI(orgOrgType, zaaid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, (Integer)orgType)).GET();
		} 
		catch(ResourceException e)
		{
			// The resource error code and message carry over into the IAMException.
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorMessage());
		}
		String zsoid=null;
		// No service org yet for this sub org type: create one in migration mode
		if(sorg==null)
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
			// An exposed flag that maps to no known type falls back to NORMAL_ORG.
			AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(currAppAcc.isExposed());
			if(exposedType == null)
			{
				exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
			}
			int isExposed = exposedType.getType();
			int environment = AccountsConstants.Environment.getValidEnvironment(currAppAcc.getEnvironment());			
			serviceOrgB.setOrgName(currAppAcc.getOrgName()).setDescription(currAppAcc.getDescription()).setCreatedBy(String.valueOf(currAppAcc.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
						
			// The new service org takes zaaid as its zsoid. updateDomain, updateDomainInfo and
			// deleteDomain find domains by ZSOID equal to zaaid, so they depend on this id choice.
			serviceOrgB.setZsoid(String.valueOf(zaaid));
			
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType); 	
			suborg.setDescription(currAppAcc.getDescription()).setZuid(String.valueOf(currAppAcc.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
			
			serviceOrgB.addServiceOrgSubService(suborg);
			
			// The service org is created in migration mode, and the id of the new resource becomes
			// the zsoid for the domain.
			zsoid = RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType).addAttribute(AccountsInternalConst.Attributes.SERVICE_MIGRATION_MODE.getValue(), "true"), serviceOrgB.build()).getResourceInstance();
		}
		else
		{
			zsoid = sorg.getZsoid();
		}
		// If no zsoid was obtained, no domain is written and the method returns false.
		if(zsoid!=null)
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
			domainB.setZsoid(zsoid).setDomain(domain.getDomain()).setIsPrimary(domain.isPrimary());
			RestProtoUtil.POST(AccountsInternal.getServiceOrgDomainURI(orgOrgType), domainB.build());	
			return true;
		}
		return false;
	}
	
  public boolean updateDomain(int orgType,long zaaid,String oldDomain,String newDomain) throws IAMException
  {
      int orgOrgType = getParentOrgType(orgType,false);
      validateAppAccountStatus(orgType, zaaid);
      // The old domain only has to be non-blank, while the new one must be a valid portal name.
      if(!IAMUtil.isValid(oldDomain) || !IAMUtil.isValidPortalName(newDomain))
      {
          throw new IAMException(IAMException.IAMErrorCode.SORG104);
      }
      try
      {
          AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod= AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setDomain(newDomain).build();
          RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, oldDomain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, (Long)zaaid)).build(), sod);
          return true;
      }
      catch(IAMException e)
      {
        // Error A102 from the resource layer is reported as false; every other IAMException is
        // rethrown.
        if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(e.getErrorCodeObj().getErrorCode()))
        {
          return false;
        }
        throw e;
      }
  }

  public boolean updateDomainInfo(int orgType,long zaaid,String domain,boolean primary) throws IAMException
  {
      int orgOrgType = getParentOrgType(orgType,false);
      validateAppAccountStatus(orgType, zaaid);
      try
      {
          AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setIsPrimary(primary);
          RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, domain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, (Long)zaaid)).build(), domainB.build());
          return true;
      }
      catch(IAMException e)
      {
        // As in updateDomain, A102 yields false and other errors propagate.
        if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(e.getErrorCodeObj().getErrorCode()))
        {
          return false;
        }
        throw e;
      }
  }

	public boolean deleteDomain(int orgType, long zaaid, String domain) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType,false);
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		// Only the app account's existence is required here; unlike add and update, its status is
		// not validated.
		if(app == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgDomainURI(orgOrgType,domain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, (Long)zaaid)).build());
	}
	
	public String addResellerOrg(int orgType,String clientEmail,String clientfirstName,String clientlastName,String orgName,String screenName,String description,String resellerRole,String clientZarid,String orgDomain,int idp) throws IAMException
	{
		// With no current user or an invalid email, the method returns null instead of throwing.
		if(IAMUtil.getCurrentUser() != null && IAMUtil.isValidEmailId(clientEmail))
		{
			User currentUser = IAMUtil.getCurrentUser();
			if(!validateReseller(currentUser.getZaid()))
			{
				throw new IAMException(IAMException.IAMErrorCode.RS101);
			}
			if(clientEmail == null || !IAMUtil.isValidEmailId(clientEmail))
			{
			  throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			if(orgDomain != null)
			{
			  String emailDomain =  IAMUtil.getDomainFromEmail(clientEmail);
			  // The org domain must differ from the domain of the client's email address.
			  if(emailDomain.equalsIgnoreCase(orgDomain))
			  {
			    throw new IAMException(IAMException.IAMErrorCode.U133);
			  }
			  // Domains ending in .projects.zoho.com skip validation. For .business.zoho.com only
			  // the subdomain is checked, and any other domain must be a valid external domain.
			  if(!orgDomain.endsWith(".projects.zoho.com"))
			  {
			    if(orgDomain.endsWith(".business.zoho.com"))
			    {
			      String subDomain = orgDomain.replaceAll(".business.zoho.com","");
			      if(!IAMUtil.isValidSubDomainName(subDomain))
			      {
			        throw new IAMException(IAMException.IAMErrorCode.O104);
			      }
			    }
			    else
                {
                    if(!IAMUtil.isValidExternalDomainName(orgDomain))
                    {
                        throw new IAMException(IAMException.IAMErrorCode.O104);
                    }
                }
			  }
			}
			
			// The email is lowercased before the block and existence checks, so both checks see
			// the same form that is stored on the account.
			clientEmail = clientEmail.toLowerCase();
			if(IAMUtil.isEmailHavingBlockedEmailDomain(clientEmail) || DCLUtil.isBlockedEmailDomain(clientEmail))
            {
                throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
            }
            else if(Util.USERAPI.isEmailExist(clientEmail.toLowerCase()))
            {
                throw new IAMException(IAMException.IAMErrorCode.U106);
            }
           
            final AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setUserStatus(1).setUserRole(2);
            AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(clientEmail).setIsPrimary(true).setIsVerified(false).build();
            userBuilder.addUserEmail(userEmail);

            if(IAMUtil.isValid(clientfirstName))
			{
				userBuilder.setFirstName(clientfirstName);
			}
			if(IAMUtil.isValid(clientlastName))
			{
				userBuilder.setLastName(clientlastName);
			}
			
			final AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgName).setAccountType(AccountsConstants.AccountType.ORG.name()).setIsEnabled(true);
			if(orgDomain != null)
			{
				String verCode = Util.generateDashFreeUUID();
				final AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(orgDomain).setIsRegisteredByZoho(0).setVerificationCode(verCode).setIsPrimary(1).build();
				ab.addDomain(d);
			}
			ab.addUser(userBuilder);
			
			try
			{
				Accounts.getAccountURI().addAttribute("send.mail","true").POST(ab.build());
				// The user is read back by email to get the ZOID and ZUID assigned when the
				// account was created.
				User user = Util.USERAPI.getUser(clientEmail);
				AppAccount apac = new AppAccount(user.getZOID(),-1L,orgName,screenName,description,orgType,user.getZUID());
				final AccountMember amm = new AccountMember(user.getZUID(),clientZarid);
				List<AccountMember> ammLis = new ArrayList<AccountMember>();	
				ammLis.add(amm);
				long zaaid = Util.appAccountVOAPI.addAppAccount(orgType,apac,ammLis);
				// The calling reseller becomes an external member of the new app account with the
				// given role.
				Util.appAccountVOAPI.addExternalMember(orgType, zaaid, currentUser.getZUID(), resellerRole);
				return String.valueOf(zaaid);
			}
			catch(ResourceException e)
			{
				// Only ResourceException is wrapped as Z101; IAMExceptions from the later steps
				// propagate unchanged.
				LOGGER.log(Level.WARNING, "Exception while adding  partner Org",e);
				throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
			}
		}
		return null;
	}	
	
	private boolean validateReseller(String zaid) throws IAMException
	{
		if(zaid != null)
		{
			// A null zaid or an unknown account yields false, and the type comparison ignores
			// case.
			AccountsProto.Account acc = RestProtoUtil.GET(Accounts.getAccountURI(zaid));
			if(acc != null)
			{
				return AccountsConstants.AccountType.RESELLER.name().equalsIgnoreCase(acc.getAccountType());
			}
		}
		return false;
	}
		
    public boolean addAccountJoinRequest(int orgType, String zaaid, String zuid, String roleName,JSONObject argsDataJSON) throws IAMException
	{
	  // Blank ids return false rather than throwing.
	  if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid))
	  {
	     return false;
	  }
	  try
	  {
    	  AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType,Long.valueOf(zaaid));
    	  // A missing or disabled app account returns false without an error.
    	  if(currAppAcc == null || !currAppAcc.isEnabled())
    	  {
    		  return false;
    	  }
    	  String userZaid = RestProtoUtil.getZAIDFromZUID(zuid);
    	  if(userZaid == null)
    	  {
    		  return false;
    	  }
    	  AccountsProto.Account userAcc = RestProtoUtil.GET(Accounts.getAccountURI(userZaid));
    	  // Only a personal account can ask to join, and not one that is already the org's own
    	  // account; both cases raise JR102.
    	  if(userAcc == null || !AccountsConstants.AccountType.PERSONAL.name().equalsIgnoreCase(userAcc.getAccountType()) || currAppAcc.getZaid().equalsIgnoreCase(userZaid))
    	  {
    		  throw new IAMException(IAMException.IAMErrorCode.JR102);
    	  }
		
          AccountsProto.Account acc = RestProtoUtil.GET(Accounts.getAccountURI(currAppAcc.getZaid()));
          
          AccountsConstants.AccountType acT = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
          if(acT == null || !acT.isOrg())
          {
        	  throw new IAMException(IAMException.IAMErrorCode.JR106);
          }
          AccountsProto.Account.AccountJoinRequests.Builder ajrsBuilder = AccountsProto.Account.AccountJoinRequests.newBuilder().setZuid(zuid);
          if(argsDataJSON == null)
          {
            argsDataJSON = new JSONObject();
          }
          // The caller's JSON object is changed in place. ZAAID, and ROLE when given, overwrite
          // any existing keys of the same name. getAccountJoinRequests later relies on this ZAAID
          // entry.
          argsDataJSON.put(AccountsConstants.DigestParams.ZAAID.dbValue(), zaaid);
          if(IAMUtil.isValid(roleName))
          {
            argsDataJSON.put(AccountsConstants.DigestParams.ROLE.dbValue(), roleName);
          }
          ajrsBuilder.setArgsData(argsDataJSON.toString());
          
           RestProtoUtil.POST(Accounts.getAccountJoinRequestsURI(currAppAcc.getZaid()),ajrsBuilder.build());
          return true;
	  }
	  catch(Exception e)
	  {
	    // Logs both ids and rethrows the same exception, so callers see its original type,
	    // including a NumberFormatException from a non-numeric zaaid.
	    LOGGER.log(Level.WARNING, "Exception during AccountJoin for {0} - {1} {2}",new Object[]{zaaid,zuid,e});
	    throw e;
	  }
	}

	@Override
	public AccountsProto.Account.AccountJoinRequests getAccountJoinRequests(int orgType, String zaaid,String zuid) throws IAMException 
	{
		if(IAMUtil.isValid(zaaid) && IAMUtil.isValid(zuid))
		{
          String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
      	  if(!IAMUtil.isValid(requestZoid))
      	  {
      		  return null;
      	  }
      	  AccountsProto.Account.AccountJoinRequests ajr = RestProtoUtil.GET(Accounts.getAccountJoinRequestsURI(requestZoid,zuid));
          if(ajr != null && ajr.hasArgsData())
          {
            	// The request is keyed by org account and user, not by app account. The ZAAID
            	// saved in its args data records which app account it was made for, and a mismatch
            	// raises JR108 rather than returning null.
            	if(zaaid.equalsIgnoreCase((new JSONObject(ajr.getArgsData())).optString(AccountsConstants.DigestParams.ZAAID.dbValue())))
              {
                  return ajr;
              }
              else
			  {
				throw new IAMException(IAMException.IAMErrorCode.JR108);
			  }
          }
          
		}
		return null;
	}

	public boolean acceptAccountJoinRequest(int orgType, String zaaid,String zuid) throws IAMException 
	{
	  if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid))
	  {
	    return false;
	  }
	  try
	  {
	      AccountsProto.Account.AccountJoinRequests ajr = Util.appAccountVOAPI.getAccountJoinRequests(orgType, zaaid,zuid);
	      // Only a request with status 0 can be accepted; a missing request or any other status
	      // returns false without an error.
	      if(ajr == null || ajr.getStatus() != 0)
	      {
	        return false;
	      }
	      JSONObject dataObj = new JSONObject();
	      dataObj.put("zaid", ajr.getParent().getZaid());
	      dataObj.put("zuid", zuid);
	      dataObj.put("action", "approve");
	      // Approval runs through the CONFIRM_REQUESTED_USER operation with the org zaid and user,
	      // not by editing the request row directly.
	      AppResourceProto.Operation.Builder oprB = AppResourceProto.Operation.newBuilder().setOperationName(AccountsConstants.Operation.CONFIRM_REQUESTED_USER.getOperation());
	      oprB.setOperationParams(dataObj.toString());
	      RestProtoUtil.POST(AppResource.getOperationURI(), oprB.build());
	      return true;
      }
      catch(Exception e)
      {
        LOGGER.log(Level.WARNING, "Exception during accept AccountJoin Request for {0} - {1} {2}",new Object[]{zaaid,zuid,e});
        throw e;
      }
	}

	public boolean rejectAccountJoinRequest(int orgType, String zaaid,String zuid) throws IAMException 
	{
		AccountsProto.Account.AccountJoinRequests ajr = Util.appAccountVOAPI.getAccountJoinRequests(orgType, zaaid,zuid);
    if(ajr != null)
		{
			// Status 2 marks an already rejected request
			if(ajr.getStatus() == 2)
			{
				return false;
			}
			User user = IAMUtil.getCurrentUser();
			if(user == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.JR104);
			}
			String zaid = ajr.getParent().getZaid();
			// The current user must belong to the request's account and be an org admin. These
			// checks run in that order, so an admin of another account gets JR105.
			if(!zaid.equalsIgnoreCase(user.getZaid()))
			{
				throw new IAMException(IAMException.IAMErrorCode.JR105);
			}
			if(!user.isOrgAdmin())
			{
				throw new IAMException(IAMException.IAMErrorCode.JR103);
			}
			// Only the status is sent; 2 is the value the check above treats as already rejected.
			AccountsProto.Account.AccountJoinRequests ajrrej = AccountsProto.Account.AccountJoinRequests.newBuilder().setStatus(2).build();
			RestProtoUtil.PUT(Accounts.getAccountJoinRequestsURI(zaid, zuid), ajrrej);
			return true;
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.JR101);
		}
	}

    public boolean deleteAccountJoinRequest(int orgType, String zaaid,String zuid) throws IAMException 
	  {
        if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid))
        {
           return false;
        }
        try
        {
        	String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
      	  	if(!IAMUtil.isValid(requestZoid))
      	  	{
      	  		return false;	
      	  	}

        	AccountsProto.Account.AccountJoinRequests ajr = RestProtoUtil.GET(Accounts.getAccountJoinRequestsURI(requestZoid,zuid));
            // An absent request raises JR101, while blank ids or an unresolved org only return
            // false.
            if(ajr == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.JR101);
            }
            return RestProtoUtil.DELETE(Accounts.getAccountJoinRequestsURI(requestZoid,zuid));
        }
        catch(Exception e)
        {
          LOGGER.log(Level.WARNING, "Exception during delete AccountJoin for {0} - {1} {2}",new Object[]{zaaid,zuid,e});
          throw e;
        }
    }

    
	public List<AccountsProto.Account.AccountJoinRequests> getAllAccountJoinRequests(int orgType, String zaaid, int start, int limit) throws IAMException
    {
	  if(IAMUtil.isValid(zaaid))
	  {
		  // Limits above 1000 are rejected with U122 before any lookup.
		  if(limit > 1000)
		  {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		  }
		  String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		  if(!IAMUtil.isValid(requestZoid))
		  {
			  return null;	
		  }

		  AccountsProto.Account.AccountJoinRequests[] reqs = RestProtoUtil.GETS(Accounts.getAccountJoinRequestsURI(requestZoid).getQueryString().setLimit(start, limit).build());
		  // No matches yield null rather than an empty list.
		  if(reqs  != null && reqs.length > 0)
		  {
			  ArrayList<AccountsProto.Account.AccountJoinRequests> result = new ArrayList<AccountsProto.Account.AccountJoinRequests>();
			  for(int i=0;i<reqs.length;i++)
			  {
				result.add(reqs[i]);
			  }
			  return result;
		  }
	  }
	  return null;
    }

    public User validateAppAccountForAppPassword(int orgType,long zaaid) throws IAMException
	{
		if(!IAMUtil.isAppPasswordSupported(orgType))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA121);
		}
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		AppAccountVOAPIRestProtoImpl.validateAppAccountStatus(app);
		// App passwords belong to the group user whose id is zaaid; a missing or non-group user
		// raises AA124.
		User user = Util.USERAPI.getUser(zaaid);
		if(user==null || !user.isGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA124);
		}
		return user;
	}
	
	public String generateAppSpecificPassword(int orgType,long zaaid,String keyLabel,String ipAddress) throws IAMException
	{
		User user = validateAppAccountForAppPassword(orgType, zaaid);
		return CSPersistenceAPIImpl.generateAppPassword(user.getZaid(),user.getZuid(), keyLabel, ipAddress, orgType);
	}
	
	@Override
	public boolean verifyAppPassword(int orgType,long zaaid,String password) throws IAMException
	{
		User user = validateAppAccountForAppPassword(orgType, zaaid);
		boolean res = Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), user.getZUID(), password);
		// The verify audit is written only when the password matches. With no current service, the
		// audit is attributed to AaaServer.
		if(res)
		{
			HttpServletRequest request = IAMUtil.getCurrentRequest();
            String ip = IAMUtil.getRemoteUserIPAddress(request);
            String userAgent = IAMUtil.getUserAgent(request);
            Service ser = Util.getCurrentService();
            String serviceName = (ser != null) ? ser.getServiceName() : "AaaServer";
            CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(user.getZaid(), "" + zaaid, user.getPrimaryEmail(), System.currentTimeMillis(), ip, serviceName, userAgent, AccountsAuditConstants.AuditRequestType.IS_SERVER.getType());
		}
		return res;
	}
	
	public boolean deleteAppSpecificPassword(int orgType,long zaaid,String keyLabel) throws IAMException
	{
		User user = validateAppAccountForAppPassword(orgType, zaaid);
		try
		{
			return Accounts.getAppPasswordURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPPASSWORD.KEY_LABEL, keyLabel)).build().DELETE();
		}
		catch(ResourceException re)
		{
		    com.zoho.accounts.internal.util.Util.throwIAMException(re);
	            // This line is reached only if throwIAMException returns without throwing.
	            return false;
		}
	}
	public boolean associateRelation(int fromAppServiceType,String fromZAAID,String toZID,int relationType) throws IAMException
    {
        try
        {
        	// The relation is validated and recorded first. The partner zid is then written on the
        	// source account's service info under the zaid that call returned.
        	AppService app = AppModelUtil.associateRelation(fromAppServiceType,fromZAAID,fromAppServiceType,toZID,relationType,"appaccount");
        	RestProtoUtil.POSTonPUT(Accounts.getAppAccountServiceInfoURI(app.getZaid(), fromZAAID, fromAppServiceType), AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setPartnerZid(toZID).build());
        	return true;
        }
        catch (Exception e)
        {
        	LOGGER.log(Level.WARNING, "Exception during Associate AppAccount for {0} {1} - {2} {3}", new Object[]{fromAppServiceType,toZID,fromZAAID,e});
        	// IAMException is rethrown as is so callers keep the specific error code; anything
        	// else is wrapped as Z101.
        	if(e instanceof IAMException)
        	{
        		throw (IAMException)e;
        	}
        	throw new IAMException(IAMException.IAMErrorCode.Z101,e);
        }
    }
    
    public boolean disassociateRelation(int fromAppServiceType, String fromZAAID) throws IAMException
    {
        // Null means there is nothing to dissociate. It returns false without a write.
        AppService app = AppModelUtil.validateDissociateRelation( fromAppServiceType, fromZAAID,"appaccount");
        if(app!=null)
        {
        	try{
        		// "-1" marks the account as having no partner.
        		RestProtoUtil.POSTonPUT(Accounts.getAppAccountServiceInfoURI(app.getZaid(), fromZAAID, fromAppServiceType), AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setPartnerZid("-1").build());
        		return true;
        	}
        	catch (Exception e)
            {
    			LOGGER.log(Level.WARNING, "Exception during disAssociate AppAccount for {0} - {1} {2}", new Object[]{fromAppServiceType,fromZAAID,e});
    	    	throw e;
            }
        }
        return false;
    }  

    @Override
    public Map<String, String> getRelatedZids(int appServiceType, String fromZAAID, int relationType) throws IAMException
    {
        // An unknown relation type is rejected with SORG148 before any lookup.
        if(AccountsConstants.ZIDRelationType.getRelationType(relationType)==null)
    	{
    		throw new IAMException(IAMException.IAMErrorCode.SORG148);
    	}
    	return AppModelUtil.getRelatedZids(appServiceType,fromZAAID,relationType,"appaccount");
    }

    @Override
    public Map<String, String> getDirectCustomersForDistributor(int appServiceType, String distributorZid) throws IAMException
    {
        return this.getRelatedZids(appServiceType, distributorZid,AccountsConstants.ZIDRelationType.D2C.getType());
    }

    @Override
    public Map<String, String> getSubDistributors(int appServiceType, String distributorZid) throws IAMException
    {
        return this.getRelatedZids(appServiceType, distributorZid,AccountsConstants.ZIDRelationType.D2D.getType());
    }
    
    public Map<String, String> getAllCustomersForDistributor(int orgType, String partnerZid) throws IAMException
    {
        AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(partnerZid));
        // Only account types 2 and 3 have customers; any other type, or an unknown account, gives
        // null. Type 3 returns just its direct customers, and the result may be null.
        if(app!=null&& ( app.getAccountType()==2 ||  app.getAccountType()==3 ) )
    	{
        	Map<String, String> result =  Util.appAccountVOAPI.getDirectCustomersForDistributor(orgType, partnerZid);
        	
        	// Type 2 goes one level down: its sub-distributors and their direct customers.
        	// Customers of a sub-distributor's own sub-distributors are not collected. On
        	// duplicate zids, putAll keeps the later entry.
        	if(app.getAccountType()!=3) // also collect the sub-distributors and their direct customers
        	{
        		// The direct-customer lookup can return null, so start an empty map before merging
        		// sub-distributor entries.
        		if(result==null)
        		{
        			result= new HashMap<String,String>();
        		}
        		
        		Map<String,String> subResult = Util.appAccountVOAPI.getSubDistributors(orgType, partnerZid);
        		if(subResult!=null)
        		{
        			result.putAll(subResult);
        			for(String zid:subResult.keySet())
        			{
        				Map<String, String> child = Util.appAccountVOAPI.getDirectCustomersForDistributor(orgType, zid);
        				if(child!=null)
        				{
        					result.putAll(child);
        				}
        			}
        		}
        		
        	}
            return result;
    	}
        return null;
    }

	public boolean assignAsSuperAccount(int orgType, String zaaid, int accountType) throws IAMException 
	{
		if(!AccountsConstants.AppServiceAccountType.isValidAccountType(accountType))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG150);
		}
		AppModelUtil.validateDistributor(orgType, accountType);
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
			
		validateAppAccountStatus(app);
		// An account that already has a valid super-account type cannot be reassigned (SORG151);
		// it must be removed first.
		if(AccountsConstants.AppServiceAccountType.isValidAccountType(app.getAccountType()))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG151);
		}
		try{
    		RestProtoUtil.POSTonPUT(Accounts.getAppAccountServiceInfoURI(app.getZaid(), zaaid, orgType), AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setAccountType(accountType).build());
    		return true;
    	}
    	catch (Exception e)
        {
			LOGGER.log(Level.WARNING, "Exception during assign As SuperAccount for {0} - {1} {2}", new Object[]{orgType,zaaid,e});
	    	throw e;
        }
	}

	public boolean removeSuperAccount(int orgType, String zaaid) throws IAMException
	{
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		
		validateAppAccountStatus(app);
		// Removing from an account that is not a super account is a no-op that returns false.
		if(!AccountsConstants.AppServiceAccountType.isValidAccountType(app.getAccountType()))
		{
			return false;
		}
		AppModelUtil.validateDistributor(orgType, app.getAccountType());
		
		try{
			// Removal is refused while child accounts exist. The check is inside the try so the
			// failure is also logged.
			if(AppModelUtil.hasChildAccounts(orgType, IAMUtil.getLong(zaaid),"appaccount") )
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG152);
			}
    		// -1 clears the super-account type.
    		RestProtoUtil.POSTonPUT(Accounts.getAppAccountServiceInfoURI(app.getZaid(), zaaid, orgType), AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setAccountType(-1).build());
    		return true;
    	}
		catch (Exception e)
        {
			LOGGER.log(Level.WARNING, "Exception during remove SuperAccount for {0} - {1} {2}", new Object[]{orgType,zaaid,e});
	    	throw e;
        }
	}

    public String addAppAccountToDistributor(int appType, String distributorZid, String orgName, String orgDisplayName, String screenName, String domain, String emailId, String password, String firstName, String lastName, boolean isOneTimePassword, String zarid) throws IAMException
    {
    		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(appType,false,true,true);
        	// Service orgs are handled entirely by the service-org API.
        	if(ot.isServiceOrg())
        	{
        		return Util.serviceOrgAPI.addServiceOrgToPartner(appType, distributorZid, orgName, orgDisplayName, emailId, password, firstName, lastName, isOneTimePassword, zarid);
        	}
        	
        	int serviceType  = ServiceOrgUtil.getconvertedOrgType(appType, true);
        	if(serviceType==-1)
        	{
        		throw new IAMException(IAMException.IAMErrorCode.AA115);
        	}
        	String appName = ServiceOrgUtil.getServiceNameFromOrgType(appType,true);
        	if(appName==null)
        	{
        		throw new IAMException(IAMException.IAMErrorCode.AA115);
        	}
        	if(zarid!=null && !ServiceOrgUtil.isValidRole(appType, zarid))
        	{
        		throw new IAMException(IAMException.IAMErrorCode.AA105);
        	}
        	AppService distApp = AppModelUtil.validateAndGetAppServiceFromZID(appType, distributorZid, true);
        	distApp = AppModelUtil.getCurrentAppService(appType,-1, distApp);
        	// The distributor's current app service must have account type 2 or 3.
        	if( distApp==null || ( (distApp.getAccountType()!=2 && distApp.getAccountType()!=3 )) )
    		{
        		throw new IAMException(IAMException.IAMErrorCode.ZP103);
    		}
        	
        	String emailDomain = IAMUtil.getDomainFromEmail(emailId);
        	// With the partner domain check enabled, a customer domain equal to the admin's email
        	// domain is rejected with U133.
        	if(IAMUtil.isValid(domain)&& "true".equals(AccountsConfiguration.getConfiguration("enable.partner.domaincheck", "false")) && emailDomain.equalsIgnoreCase(domain))
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U133);
    		}
        	if(IAMUtil.isValid(domain))
        	{
        		// Domains under .projects.vendor.example skip validation. For
        		// .business.vendor.example the part before the suffix must be a valid subdomain,
        		// e.g. "acme.business.vendor.example" checks "acme". Any other domain must be a
        		// valid external domain.
        		if(!domain.endsWith(".projects.vendor.example"))
        		{
        			if(domain.endsWith(".business.vendor.example"))
        			{
        				if(!IAMUtil.isValidSubDomainName(domain.replaceAll(".business.vendor.example", "")))
             			{
             				throw new IAMException(IAMException.IAMErrorCode.O104);
             			}
        			}
        			else if(!IAMUtil.isValidExternalDomainName(domain))
        			{
        				throw new IAMException(IAMException.IAMErrorCode.O104);
        			}
        		}
        	}
    		if(emailId == null || !(IAMUtil.isValidEmailId(emailId)))
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U104);
    		}
    		// Lowercased before the blocked-domain and existence checks and before storing, so
    		// case variants count as one address.
    		emailId = emailId.toLowerCase();

    		if(IAMUtil.isEmailHavingBlockedEmailDomain(emailId) || DCLUtil.isBlockedEmailDomain(emailId)) 
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern()+" mail id cannot be added");
    		}
    		
    		if(Util.USERAPI.isEmailExist(emailId.toLowerCase()))
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U106);
    		}
        	
			AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setUserStatus(1).setUserRole(2);
        	AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(true).setIsVerified(false).build();
			userBuilder.addUserEmail(userEmail);
			if(IAMUtil.isValid(firstName))
    		{
				userBuilder.setFirstName(firstName);
    		}
    		if(IAMUtil.isValid(lastName))
    		{
    			userBuilder.setLastName(lastName);
    		}
			if(Util.isValid(password))
			{
				// The password is checked against the distributor's org policy, since the new org
				// does not exist until the POST below.
				if(!CSPersistenceAPIImpl.isPasswordPolicyMatches(distApp.getZOID(), password))
				{
				    throw new IAMException(IAMException.IAMErrorCode.PP100);
			    }
				AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOneTimePassword).build();
				userBuilder.setPassword(userPass);
			}
        	AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgDisplayName).setAccountType(AccountsConstants.AccountType.ORG.name()).setIsEnabled(true);
        	if(IAMUtil.isValid(domain))
        	{
        		String verCode = Util.generateDashFreeUUID();
            	// The domain is added as primary with a fresh verification code.
            	AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(domain).setIsRegisteredByZoho(0).setVerificationCode(verCode).setIsPrimary(1).build();
            	ab.addDomain(d);
        	}
        	ab.addUser(userBuilder);

        	// send.mail asks the service to mail the new user. The new zoid is the resource
        	// instance of the returned URI.
        	URI ouri =RestProtoUtil.POST(Accounts.getAccountURI().addAttribute("send.mail", "true"), ab.build());
        	String zoid = ouri.getResourceInstance();
        	String zuid  = null;
        	if(zoid!=null)
        	{
        		// The zuid of the new admin comes from an email lookup. If that finds no user, it
        		// falls back to the ZUID resource of the new org.
        		User user= Util.USERAPI.getUser(emailId);
            	if(user!=null)
            	{
            		zuid = user.getZuid();
            	}
            	else
            	{
            		AgentResourceProto.ZAID.ZUID zUID = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET( AgentResource.getZUIDURI(zoid));
            		if(zUID!=null)
            		{
            			zuid = zUID.getZuid();
            		}
            	}
            	LOGGER.log(Level.INFO,"New Distributor added : User object {0}, ZUID : {1}",new Object[]{user,zuid});
            	if(zuid!=null)
        		{
	        		AccountsProto.Account.AppAccount.AppAccountService.Builder accBuilder =  AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setSubServiceType(appType).setAppName(appName).setZuid(zuid).setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType()).setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt());
	            	accBuilder.setAppAccountServiceInfo(AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setPartnerZid(distributorZid));
	            	if(zarid!=null)
	            	{
	            		AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
	            		memberB.setZid(zuid);
	            		memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
	            		accBuilder.addAccountMember(memberB.build());
	            	}
	            	Accounts.AppAccountURI appUri = Accounts.getAppAccountURI(zoid);
	            	// Marks the request when the converted service type differs from the requested
	            	// type, e.g. appType 5 stored under serviceType 7.
	            	if(serviceType != appType) // requested org type differs from its converted service type
	            	{
	            		appUri.addAttribute("x-appaccount-type-missmatch", true) ;
	            	}
	    			String zaaid = RestProtoUtil.POST(appUri, AccountsProto.Account.AppAccount.newBuilder().setAppName(appName).setScreenName(screenName).setDisplayName(orgDisplayName).setZuid(zuid).setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType()).setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt()).addAppAccountService(accBuilder).setServiceType(serviceType).build()).getResourceInstance();
	    			
	    	    	// Links the new account to the distributor as a direct customer (D2C). The
	    	    	// distributor zid is both parent and partner, and the new zaaid is both child
	    	    	// ids.
	    	    	AccountsInternalProto.ServiceOrgType.PartnerZAAID paz = AccountsInternalProto.ServiceOrgType.PartnerZAAID.newBuilder().setParentZid(distributorZid).setPartnerZoid(distributorZid).setChildZid(zaaid).setChildZaaid(zaaid).setDisplayName(orgDisplayName).setZidType(appType).setZidRelation(AccountsConstants.ZIDRelationType.D2C.getType()).build();
	            	RestProtoUtil.POST(AccountsInternal.getPartnerZAAIDURI(serviceType,zaaid), paz);
	    	    	
	    	    	return zaaid;
        		}
        	}
    	// Null when the org create gave no zoid or no zuid could be found. The org may already
    	// exist at this point.
    	return null;	
    }

	public int inviteUserToDirectory(int AppAccountType, int appType,String orgName, Invitation invitation,String userRemoteAddress, VOMap<Object> listOfV,boolean forceInvite) throws IAMException 
	{
		validateUserToAddorInviteToDirectory(appType, orgName);
		// Sets the role-check skip flag on the current thread before inviting. This method does
		// not clear it.
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
		boolean isUserInvited = inviteUserToAppAccount(AppAccountType,  invitation, userRemoteAddress, listOfV, forceInvite);
		// A successful invite reports ANOTHER_ORG_USER; otherwise NO_ACTION.
		return  isUserInvited ? AccountsConstants.UserDirectoryStatus.ANOTHER_ORG_USER.getStatus() : AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
	}
	
	public Map<String, String> inviteUserToDirectory(int AppAccountType, int appType,String orgName,List<Invitation> invitee,String userRemoteAddress, VOMap<Object> listOfV,boolean forceInvite) throws IAMException 
	{
		// A null list is rejected, and an empty list gives an empty map. Each invitee maps to a
		// status code or to the error code it failed with, so one failure does not stop the rest.
		// A repeated email keeps the last result.
		if (invitee == null) 
        {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
       Map<String, String> resultMap = new HashMap<String, String>();
       for (Invitation invitation : invitee) 
       {
           try 
           {
        	 int result = inviteUserToDirectory(AppAccountType,appType,orgName,invitation,userRemoteAddress, listOfV, forceInvite);
        	 resultMap.put(invitation.getEmailId(), String.valueOf(result));
           }
           catch (IAMException e) 
           {
               resultMap.put(invitation.getEmailId(), e.getErrorCode());
           }
       }
       return resultMap;
	}

	/**
	 * An unconfirmed user gets a status, not an exception. A user of another org gets
	 * ANOTHER_ORG_USER. A user with no org is first placed in this org, then added as a member.
	 */
	private int addExistingUserToDirectory(int AppAccountType,String orgName, String appName, InvitedUser invitedUser) throws IAMException {
		String zuidStr = invitedUser.getZuid();
		long zuid = IAMUtil.getLong(zuidStr);
		User user = Util.USERAPI.getUserFromZUID(zuidStr);
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(!user.isConfirmed())
		{
			return AccountsConstants.UserDirectoryStatus.USER_UNCONFIRMED.getStatus();
		}
		// orgName holds the zaaid here; the zoid is resolved from it.
		String zoidStr = RestProtoUtil.getZAIDFromZAAID(orgName);
		long zoid = IAMUtil.getLong(zoidStr);
		Org org = Util.ORGAPI.getOrg(zoid);
		if (org == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		} 
		if (user.isOrgUser() && !user.getZoid().equals(zoidStr)) 
		{
			return AccountsConstants.UserDirectoryStatus.ANOTHER_ORG_USER.getStatus();
		} 
		else if(!user.isOrgUser()) 
		{
			boolean isUserAddedToOrg = false;
			List<UserEmail> userEmails = user.getEmails();
			// Uses the first email whose domain is verified and allows provisioning, then stops.
			// If that email is unconfirmed, USER_UNCONFIRMED is returned without adding the user.
			for (UserEmail userEmail : userEmails) 
			{
				String userEmailId = userEmail.getEmailId();
				String emailDomain = IAMUtil.getDomainFromEmail(userEmailId);

				OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(String.valueOf(zoid), emailDomain);

				if (orgDomain != null && orgDomain.isVerified() && orgDomain.getDomainType().canAllowUserProvisioning()) 
				{
					if(!userEmail.isConfirmed())
					{
						return AccountsConstants.UserDirectoryStatus.USER_UNCONFIRMED.getStatus();
					}
					int userOrgRole = 0;
					String memberRoleName = ProtoUtil.getRoleName(appName, invitedUser.getZarid());
					if ("SuperAdmin".equalsIgnoreCase(memberRoleName) || "Admin".equalsIgnoreCase(memberRoleName)) 
					{
						userOrgRole = 1;
					} 
					isUserAddedToOrg = Util.USERAPI.assignUserToOrg(zuid, zoid, userOrgRole, true);
					break;
				}
			}
			// No email matched a usable org domain, or the assignment failed.
			if (isUserAddedToOrg == false) 
			{
				throw new IAMException(IAMException.IAMErrorCode.O135);
			}
		}
		long userZuid = IAMUtil.getLong(user.getZuid());
		AccountMember accountMember =new AccountMember(userZuid, invitedUser.getZarid());
		accountMember.setActive(invitedUser.isActiveMember()? 1:0);
		this.addMember(AppAccountType, IAMUtil.getLong(orgName), accountMember);
		return AccountsConstants.UserDirectoryStatus.ADDED_TO_APP_ACCOUNT.getStatus();
	}

	
	private int addNewUserToDirectory(int AppAccountType,String orgName, String appName, InvitedUser invitedUser) throws IAMException 
	{
		String zoidStr = RestProtoUtil.getZAIDFromZAAID(orgName);
		if( zoidStr == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		long zoid = IAMUtil.getLong(zoidStr);
		String emailId = invitedUser.getEmailId();
		String emailDomain = IAMUtil.getDomainFromEmail(emailId);
		OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(zoidStr, emailDomain);
		// The invitee's email domain must belong to the org and allow provisioning, whether or not
		// it is verified.
		if(orgDomain == null || !orgDomain.getDomainType().canAllowUserProvisioning())
		{
			throw new IAMException(IAMException.IAMErrorCode.O135);
		}
		if(orgDomain.isVerified() && invitedUser.isConfirmed())
		{
			String response = Util.USERAPI.addUserToOrg(zoid, emailId, invitedUser.getPassword(), invitedUser.getFullName(), invitedUser.getDisplayName(), invitedUser.isConfirmed(),invitedUser.isOneTimePassword(),invitedUser.getExpiryDays());
			
			if(response !=null && response.startsWith("SUCCESS"))
			{
				// A successful response has the form "SUCCESS:<zuid>", e.g. "SUCCESS:12345" gives
				// "12345".
				String[] resArray = response.split(":");
				String zuidStr = resArray[1];
				AccountMember accountMember = new AccountMember(IAMUtil.getLong(zuidStr), invitedUser.getZarid());
				accountMember.setActive(invitedUser.isActiveMember()? 1:0);
				this.addMember(AppAccountType, IAMUtil.getLong(orgName), accountMember);
				return AccountsConstants.UserDirectoryStatus.ADDED_TO_APP_ACCOUNT.getStatus();
			}
			return AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
		}
		else
		{
			// The domain is unverified or the invitee is unconfirmed, so send a forced invitation
			// instead of creating the user. SuperAdmin and Admin roles map to org role 1, all
			// others to 0.
			int userOrgRole = 0;
			long zaaidL = IAMUtil.getLong(orgName);
			String memberRoleName = ProtoUtil.getRoleName(appName, invitedUser.getZarid());
			if("SuperAdmin".equalsIgnoreCase(memberRoleName)||"Admin".equalsIgnoreCase(memberRoleName)) 
			{
				userOrgRole = 1;
			}
			Invitation invitation = new Invitation(zoid, emailId, 0, zaaidL,invitedUser.getFirstName(), invitedUser.getLastName(), invitedUser.getRoleName(),userOrgRole, null, null);
			
			boolean isUserInvited = inviteUserToAppAccount(AppAccountType, invitation, IAMUtil.getCurrentRequest().getRemoteAddr(),null, true);
			return  isUserInvited ? AccountsConstants.UserDirectoryStatus.INVITED_TO_APP_ACCOUNT.getStatus() : AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
		}
	}

	/**
	 * Resolves the org type, checks that the current user has a role on the service org ("sorg")
	 * or app account ("appaccount") named by zid, and only then sets the thread-local flags. An
	 * unknown org type fails with AA115 before any role check.
	 */
	private void validateUserToAddorInviteToDirectory(int orgType, String zid) throws IAMException{
		AccountsConstants.OrgType orgTypeObj = AccountsConstants.OrgType.valueOf(orgType, false, true,true);
		if(orgTypeObj == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		String zidType= null;
		if(orgTypeObj.isServiceOrg()) {
			zidType = "sorg";
		}
		else {
			zidType = "appaccount";
		}
		
		
		AppModelUtil.validateCurrentUserRoleForAPIAccess(orgType, zid, zidType, true);
		// These flags let later calls on this thread skip the API ACL and invitation role checks.
		// They are set only after the role check above has passed.
		ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		
	}

	public int addUserToDirectory(int type, String zaaid, int serviceType, String serviceZID, InvitedUser invitedUser) throws IAMException {
		
		// The caller's role is checked before the invitee is looked at, so an unauthorized caller
		// fails on the role even when invitedUser is null.
		validateUserToAddorInviteToDirectory(serviceType, serviceZID);
		if(invitedUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		// A valid ZUID means the invitee is an existing user. Otherwise the invitee is added as a
		// new user, identified by email.
		if (IAMUtil.isValid(invitedUser.getZuid())) {
			return addExistingUserToDirectory(type, zaaid, serviceZID, invitedUser);
		}
		return addNewUserToDirectory(type, zaaid, serviceZID, invitedUser);
	}

	/**
	 * Each invitee is processed on its own, and every item re-runs the role check. A failure is
	 * stored as that user's error code and does not stop the batch. An empty list gives an empty
	 * map.
	 */
	public Map<String, String> addUserToDirectory(int type, String zaaid, int serviceType, String serviceZID, List<InvitedUser> invitedUsers) throws IAMException {

		if(invitedUsers == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		String userKey;
		int result;
		IAMException exception;
		Map<String, String> resultMap = new HashMap<String, String>();
		
		for (InvitedUser invitedUser : invitedUsers) {

			// Results are keyed by ZUID when valid, else by email. If two invitees share a key,
			// the later result replaces the earlier one.
			userKey = IAMUtil.isValid(invitedUser.getZuid()) ? invitedUser.getZuid() : invitedUser.getEmailId();
			try {
				result = addUserToDirectory(type, zaaid, serviceType, serviceZID, invitedUser);
				resultMap.put(userKey, String.valueOf(result));
			} catch (IAMException e) {
				exception = e;
				resultMap.put(userKey, exception.getErrorCode());
			}
		}

		return resultMap;
		
	}
	/**
	 * Maps a sub-org type to its parent org type. If the parent does not support external users,
	 * this returns -1 when isSilent is true and throws AA121 otherwise.
	 */
	private int getParentOrgType(int orgType, boolean isSilent) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true); 
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		
		if(!det.isExternalUserSupportAdded()) {
			if(isSilent) {
				return -1;
			}
			throw new IAMException(IAMException.IAMErrorCode.AA121);
		}
		else {
			return orgOrgType;
		}
	}
	/**
	 * Returns null, not an empty list, for no input or when no accounts are found. IDs with no
	 * matching account are skipped. More than 1000 IDs fail with U122.
	 */
	private List<AppAccount> getExternalAppAccounts(int orgType, Long[] zaaids) throws IAMException{
		if(zaaids == null || zaaids.length < 1) {
			return null;
		}
		
		if(zaaids.length > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<AppAccount>  apps = new ArrayList<AppAccount>();
		AppAccount appAccount = null;
		for(Long zaaid : zaaids) {
			appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid.longValue());
			if(appAccount != null) {
				apps.add(appAccount);
			}
		}
		return apps.size() > 0 ? apps : null;
	}
	
	/**
	 * Builds a token of the form "apiToken:zaaid:tokenSalt", e.g. "t1:42:s9". Invalid input
	 * returns null. Errors other than IAMException are logged and also return null.
	 */
	public String generateManagedDeviceToken(int type, String zaaid, String mdmDeviceId, String displayName)
			throws IAMException {
		if(Util.isValid(zaaid) && Util.isValid(mdmDeviceId)) {
			try {
				validateAppAccountStatus(type, Long.parseLong(zaaid));
				String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				AccountsProto.Account.ManagedDevice managedDevice = AccountsProto.Account.ManagedDevice.newBuilder().setMdmToken(mdmDeviceId).setDisplayId(displayName).build();
				Accounts.ManagedDeviceURI uri = Accounts.getManagedDeviceURI(zaid);
				Accounts.ManagedDeviceURI resp = uri.POST(managedDevice);
				managedDevice = resp.GET();
				// The API token is read as an attribute of the request URI after the POST, not
				// from the returned device.
				String apiToken = (String) uri.getAttribute("_tok");
				return apiToken+":"+zaaid+":"+managedDevice.getTokenSalt();
			} catch (Exception e) {
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				LOGGER.log(Level.SEVERE, "Exception while generating managed Device Token", e);
			}
		}
		return null;
	}
	
	@Override
	public boolean updateManagedDeviceStatus(long zaaid, int type, String apiToken, ManagedDeviceDetails.DeviceTokenStatus status,
			ManagedDeviceDetails.ManagedDeviceRestrictedType restrictedType) throws IAMException {
		return updateManagedDeviceStatus(zaaid, type, apiToken, status, restrictedType, false);
	}

	/**
	 * Sends only the fields that differ from the stored device. Returns true when nothing differs
	 * or after the PUT. Returns false for an invalid token, when both status and restrictedType
	 * are null, or when no device matches.
	 */
	public boolean updateManagedDeviceStatus(long zaaid, int type, String token, ManagedDeviceDetails.DeviceTokenStatus status,
			ManagedDeviceDetails.ManagedDeviceRestrictedType restrictedType, boolean isMdmToken) throws IAMException {

		if(IAMUtil.isValid(token) && (status !=null || restrictedType != null)) {
			try {
				String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zoid == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				// The app-account authorization check runs only when the request has a current app
				// account. Without one, no check is made here.
				AppAccount acc = IAMUtil.getCurrentAppAccount();
				if(acc != null) {
					User currentUser = IAMUtil.getCurrentUser();
					if(!OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, acc.getOrgType(), acc.getZAAID(), currentUser.getZUID(), true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
				Criteria criteria = null;
				if(isMdmToken) {
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.MDM_TOKEN, token);
				}
				else {
					// A non-MDM token matches either its plain or its EAR-encrypted stored form,
					// so devices stored either way are found.
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, token);
					criteria.or(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, CryptoUtil.EAREncrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), token, true)));
				}
				
				Accounts.ManagedDeviceURI uri = Accounts.getManagedDeviceURI(zoid).getQueryString().setCriteria(criteria).build();
				AccountsProto.Account.ManagedDevice dev = uri.GET();
				if(dev == null) {
					return false;
				}
				AccountsProto.Account.ManagedDevice.Builder md = AccountsProto.Account.ManagedDevice.newBuilder();
				// Stays true only if neither field needs a change. In that case the PUT is
				// skipped.
				boolean statusUpdated = true;
				if(status != null && status.getStatus() != dev.getStatus()) {
					md.setStatus(status.getStatus());
					statusUpdated = false;
				}
				if(restrictedType != null && restrictedType.getRestrictedType() != dev.getRestrictedType()) {
					md.setRestrictedType(restrictedType.getRestrictedType());
					statusUpdated = false;
				}
				if(statusUpdated) {
					return true;
				}
				uri.PUT(md.build());
				return true;
			} catch (Exception e) {
				// Every failure is logged. IAMException passes through and any other exception is
				// wrapped as Z101.
				LOGGER.log(Level.SEVERE, "Exception while updating managedDevice status ", e);
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return false;
	}

	/**
	 * The given apiToken is matched against the MDM token column. The device's own API token is
	 * then used to address its users resource. Returns false unless apiToken, zid and zidType are
	 * all valid.
	 */
	public boolean addUserToDevice(long zaaid, int type, String apiToken, String zid, ManagedDeviceDetailsUsers.ManagedDevicesZIDType zidType) throws IAMException {
		if(IAMUtil.isValid(new Object[]{apiToken, zid, zidType})) {
			try {
				String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zoid == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				AppAccount acc = IAMUtil.getCurrentAppAccount();
				if(acc != null) {
					User currentUser = IAMUtil.getCurrentUser();
					if(!OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, acc.getOrgType(), acc.getZAAID(), currentUser.getZUID(), true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
				
				// If no device matches, the dereference below fails and surfaces as Z101.
				AccountsProto.Account.ManagedDevice device = Accounts.getManagedDeviceURI(zoid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.MDM_TOKEN, apiToken)).build().GET();
				AccountsProto.Account.ManagedDevice.ManagedDeviceUsers user = AccountsProto.Account.ManagedDevice.ManagedDeviceUsers.newBuilder().setZid(zid).setZidType(zidType.getType()).build();
				Accounts.getManagedDeviceUsersURI(zoid, device.getApiToken()).POST(user);
				return true;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while adding user/group to device ", e);
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return false;
		
	}
	
	@Override
	public boolean removeUserFromDevice(long zaaid, int type, String apiToken, String zid) throws IAMException {
		return removeUserFromDevice(zaaid, type, apiToken, zid, false);
	}
	
	public boolean removeUserFromDevice(long zaaid, int type, String token, String zid, boolean isMdmToken) throws IAMException {
		if(IAMUtil.isValid(new Object[]{token, zid})) {
			try {
				String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(!IAMUtil.isValid(zoid)) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				AppAccount acc = IAMUtil.getCurrentAppAccount();
				if(acc != null) {
					User currentUser = IAMUtil.getCurrentUser();
					if(!OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, acc.getOrgType(), acc.getZAAID(), currentUser.getZUID(), true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
				// Only the user mapping for this zid on the device matching the token is selected.
				// With a non-MDM token, both the plain and the encrypted form match.
				Criteria criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICEUSERS.ZID, zid);
				if(isMdmToken) {
					criteria.and(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.MDM_TOKEN, token));
				}
				else {
					Criteria apiTokenCriteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, token);
					apiTokenCriteria.or(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, CryptoUtil.EAREncrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), token, true)));
					criteria.and(apiTokenCriteria);
				}
				
				// The rows to delete are chosen by the criteria, not by the device segment of the
				// path.
				return Accounts.getManagedDeviceUsersURI(zoid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build().DELETE();
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while removing user/group from device ", e);
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return false;
	}
	@Override
	public boolean removeDevice(long zaaid, int type, String apiToken) throws IAMException {
		return removeDevice(zaaid, type, apiToken, false);
	}

	public boolean removeDevice(long zaaid, int type, String token, boolean isMdmToken) throws IAMException {
		if(IAMUtil.isValid(token)) {
			try {
				String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zoid == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				AppAccount acc = IAMUtil.getCurrentAppAccount();
				if(acc != null) {
					User currentUser = IAMUtil.getCurrentUser();
					if(!OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, acc.getOrgType(), acc.getZAAID(), currentUser.getZUID(), true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
				Criteria criteria = null;
				if(isMdmToken) {
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.MDM_TOKEN, token);
				}
				else {
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, token);
					criteria.or(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, CryptoUtil.EAREncrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), token, true)));
				}
				
				// The result is whatever the DELETE call reports for the matching device.
				return Accounts.getManagedDeviceURI(zoid).getQueryString().setCriteria(criteria).build().DELETE();
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while removing device ", e);
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return false;
	}

	/**
	 * Returns null, not an empty list, when the org has no devices. Details are fetched once per
	 * device by its API token.
	 */
	@Override
	public List<ManagedDeviceDetails> getAllManagedDevices(long zaaid, int type) throws IAMException {
		
		List<ManagedDeviceDetails> deviceDetails = null;
		try {
			String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(!IAMUtil.isValid(zoid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			AccountsProto.Account.ManagedDevice[] devices = Accounts.getManagedDeviceURI(zoid).GETS();
			if(devices != null && devices.length > 0) {
				deviceDetails = new ArrayList<ManagedDeviceDetails>();
				for(AccountsProto.Account.ManagedDevice device : devices) {
					deviceDetails.add(Util.ORGAPI.getManagedDeviceDetails(Long.toString(zaaid), device.getApiToken(), false));
				}
			}
		} 
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting managed devices ", e);
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		
		
		return deviceDetails;
	}
	
	/**
	 * A null score or NONE is treated as invalid input and returns false. An unchanged score
	 * returns true without a PUT.
	 */
	public boolean updateManagedDeviceSecurityScore(long zaaid, int type, String token, ManagedDeviceDetails.DeviceSecurityScore score, boolean isMdmToken) throws IAMException {

		if(IAMUtil.isValid(new Object[]{token, score}) && score != ManagedDeviceDetails.DeviceSecurityScore.NONE) {
			try {
				String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zoid == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				AppAccount acc = IAMUtil.getCurrentAppAccount();
				if(acc != null) {
					User currentUser = IAMUtil.getCurrentUser();
					if(!OAuthAPIRestProtoImpl.isUserAuthorized(OAuthToken.ZIDType.APPACCOUNT, acc.getOrgType(), acc.getZAAID(), currentUser.getZUID(), true)) {
						throw new IAMException(IAMException.IAMErrorCode.ACL01);
					}
				}
				Criteria criteria = null;
				if(isMdmToken) {
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.MDM_TOKEN, token);
				}
				else {
					criteria = new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, token);
					criteria.or(new Criteria(Accounts.RESOURCE.MANAGEDDEVICE.API_TOKEN, CryptoUtil.EAREncrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), token, true)));
				}
				
				Accounts.ManagedDeviceURI uri = Accounts.getManagedDeviceURI(zoid).getQueryString().setCriteria(criteria).build();
				AccountsProto.Account.ManagedDevice dev = uri.GET();
				if(dev == null) {
					return false;
				}
				if(dev.getSecurityScore() == score.getScore()) {
					return true;
				}
				uri.PUT(AccountsProto.Account.ManagedDevice.newBuilder().setSecurityScore(score.getScore()).build());
				return true;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while updating device security score ", e);
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return false;
	}

	/**
	 * If no service org exists for this app account and sub-org type, one is created, with the
	 * sub-service and the ZAID attached. Otherwise only the ZAID is added to the existing service
	 * org.
	 */
	public boolean addAppAccountZAID(int orgType, String zaaid, String zaid) throws IAMException {
		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(parentOrg, zaaid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),
																												new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType))
											);
		if(sorg == null) {
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
			// The app account's status is validated only on the creation path. Adding a ZAID to an
			// existing service org skips this check.
			validateAppAccountStatus(appAcc);
			AccountsInternalProto.ServiceOrgType sorgType = RestProtoUtil.GET(AccountsInternal.getServiceOrgTypeURI(parentOrg));
			// The service org type must exist before a service org can be posted under it, so it
			// is created first when missing.
			if(sorgType == null) {
				AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(parentOrg, false, true, true);
				RestProtoUtil.POST(AccountsInternal.getServiceOrgTypeURI().addAttribute("__ORG_TYPE__", parentOrg), AccountsInternalProto.ServiceOrgType.newBuilder()
																																	.setOrgType(parentOrg)
																																	.setServiceName(sot.getServiceName())
																																	.build());
			}	
			AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
			AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAcc.isExposed());
			// Falls back to NORMAL_ORG when the account's exposed flag maps to no known type.
			if(exposedType == null) {
				exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
			}
			int isExposed = exposedType.getType();
			int environment = AccountsConstants.Environment.getValidEnvironment(appAcc.getEnvironment());
			serviceOrgB.setOrgName(appAcc.getOrgName())
						.setDescription(appAcc.getDescription())
						.setCreatedBy(String.valueOf(appAcc.getCreatedBy()))
						.setIsExposed(isExposed)
						.setEnvironment(environment)
						.setZsoid(zaaid);

			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder()
														.setSubOrgType(orgType)
														.setDescription(appAcc.getDescription())
														.setZuid(String.valueOf(appAcc.getCreatedBy()))
														.setIsExposed(isExposed)
														.setEnvironment(environment);
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.Builder sorgZaid = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(zaid);
			serviceOrgB.addServiceOrgSubService(suborg)
						.addServiceOrgZAID(sorgZaid);
			// Posted in service migration mode, with the app account ID reused as the zsoid.
			RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(parentOrg).addAttribute(AccountsInternalConst.Attributes.SERVICE_MIGRATION_MODE.getValue(), "true"), serviceOrgB.build()).getResourceInstance();
			
		}
		else {
			RestProtoUtil.POST(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(zaid).build());
		}
		return true;
	}
	
	public boolean deleteAppAccountZAID(int orgType, String zaaid, String zaid) throws IAMException {
		// The parent org type is derived the same way it is used to address the ZAID link in
		// addAppAccountZAID.
		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid, zaid));
	}

	@Override
	public List<String> getAppAccountZAIDs(final int orgType, String zaaid) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
		validateAppAccountStatus(appAcc);

		// Service-org records are stored under the converted parent org type, not the caller's org
		// type.
		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);

		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[] zaids = RestProtoUtil.GETS(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid));

		// No service-org entries gives null, not an empty list.
		if(zaids == null) {
			return null;
		}

		List<String> zaidList = new ArrayList<String>(zaids.length);

		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID zaid : zaids) {
			zaidList.add(zaid.getZaid());
		}

		return zaidList;
	}

	@Override
	public AppAccount getAppAccountByZAID(int orgType, String zaid) throws IAMException {

		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);

		Criteria subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);

		// Default criteria are switched off by the header, so only the ZAID and sub-org-type
		// filters decide the match.
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(parentOrg).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID, zaid).and(subSercriteria)).build().addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true"));
		return Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(serviceOrg.getZsoid()));
	}
	
	@Override
	public boolean updateFieldsToCRMsalesAccount(int orgType, long zaaid, int CRMASalesAccountModuleCode, JSONObject fields) throws IAMException {
		boolean isSuccess = false;
		// -1 means no app account. Nothing is pushed and false is returned without a lookup.
		if(zaaid == -1) {
			return isSuccess;
		}
		String appName = "";
		String serviceName = "";
		try {
			AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
			
			appName = appAccount.getAppName();

			if(!com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_CUSTOM_INFO, appName)) {
				return isSuccess;
			}
			
			boolean isOrgCreatedByPartner = false; 

			// Partner-created orgs return here before the push check runs, so the flag passed to
			// isCRMPushEnabledForAppAccount is always false when that call is reached.
			if ((isOrgCreatedByPartner = appAccount.getIsPartnersOrg()) || !Util.isCRMPushEnabledForAppAccount(appAccount.getZaaid(), appAccount, appName, isOrgCreatedByPartner)) { 
				return isSuccess;
			}
			
			serviceName = appAccount.getAppName();
	        // An invalid name from this lookup marks a bundle-type account, which is skipped and
	        // returns false, not an error.
	        serviceName = com.zoho.accounts.internal.util.Util.getAppNameFromAppAccountForCRMPush(appAccount.getZaid(), appAccount.getZaaid(), appAccount.getAppAccountService().getOrgType(), appAccount.getAppName());
	        if (!IAMUtil.isValid(serviceName)) {
	            LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Skipped due to bundle type", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(), "serviceName", serviceName));
	            return isSuccess;
	        }
			
			if(AccountsConstants.CRMASalesAccountModule.POTENTIALS.dbValue() == CRMASalesAccountModuleCode) {
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification("" + zaaid, serviceName, CRMASalesAccountModuleCode, fields, "" + appAccount.getCreatedBy(), com.zoho.accounts.internal.util.Util.getRemoteIpAddress("" + zaaid));
				isSuccess = true;
				LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Potential module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(), "serviceName", serviceName));
			}else if(AccountsConstants.CRMASalesAccountModule.ACCOUNTS.dbValue() == CRMASalesAccountModuleCode) {
				// The Accounts module is keyed by the creator's email, preferring the contact
				// email over the primary one. Potentials and notes are keyed by zaaid. Any other
				// module code sends nothing and returns false.
				User user = Util.USERAPI.getUserFromZUID("" + appAccount.getCreatedBy());
				String email = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getPrimaryEmail();
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(email, serviceName, CRMASalesAccountModuleCode, fields, "" + appAccount.getCreatedBy(), com.zoho.accounts.internal.util.Util.getRemoteIpAddress("" + zaaid));
				isSuccess = true;
				LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Accounts module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(), "serviceName", serviceName));
			}else if(AccountsConstants.CRMASalesAccountModule.POTENTIAL_NOTES.dbValue() == CRMASalesAccountModuleCode) {
				AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification("" + zaaid, serviceName, CRMASalesAccountModuleCode, fields, "" + appAccount.getCreatedBy(), com.zoho.accounts.internal.util.Util.getRemoteIpAddress("" + zaaid));
				isSuccess = true;
				LOGGER.log(Level.FINE,  com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Notes module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(), "serviceName", serviceName));
			}
			
		} catch(ResourceException ex) {
			// Resource errors keep their own code. Every other exception, including an
			// IAMException from the lookups above, is logged and rethrown as G101.
			throw new IAMException(ex.getErrorCodeObj().getErrorCode(), ex.getErrorMessage());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating custom fields given by service appAccount orgType : " + orgType + " zaaid : " + zaaid + " moduleCode : " + CRMASalesAccountModuleCode + " appName" + appName + "serviceName : " + serviceName + " fields : " + fields, e);
			throw new IAMException(IAMException.IAMErrorCode.G101);
		}
		
		return isSuccess;
	}
	
	public boolean updateMaxOrgUsers(int orgtype, long zaaid, long count) throws IAMException {
		// -1 is the "not given" value for orgtype and zaaid, and a count below 1 is never
		// accepted.
		if(orgtype == -1 || zaaid == -1 || count < 1) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		
		AppAccount appaccount = Util.appAccountVOAPI.getAppAccount(orgtype, zaaid);
		AppModelUtil.validateAppService(appaccount);
		
		String zaid = appaccount.getZaid();
		
		if(!IAMUtil.isValidZid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		} 

		long configuredMaxCount = IAMUtil.getLong(AccountsConfiguration.getConfiguration("max.org.users.update", "2000"));

		// The configured cap (default 2000) can only be exceeded by a paid subscription with a
		// known paid-user count (not -1), and then only within 10% above that count.
		if(count > configuredMaxCount) {
			boolean skipMaxUsersConfigValidation = false;
			SubscriptionInfo subscriptionInfo = Util.getAppServiceSubscriptionInfo(orgtype, String.valueOf(zaaid));
			if(subscriptionInfo != null && subscriptionInfo.isPaid()) {
				long paidUsersCount = subscriptionInfo.getPaidUsersCount();
				if(paidUsersCount != -1) {
					// The compound assignment narrows the long-plus-double sum back to long,
					// truncating the fraction: 1005 paid users allows up to 1005 + 100.5 = 1105.
					paidUsersCount += (paidUsersCount * 0.10); // Allowing 10% over the paid users count
					if(count <= paidUsersCount) {
						skipMaxUsersConfigValidation = true;
					}
				}
			}

			if(!skipMaxUsersConfigValidation) {
				throw new IAMException(IAMException.IAMErrorCode.O129);
			}
		}

		long zoid = IAMUtil.getLong(zaid);

		// status 1: active members only
		long activeAccountMembersCount = Util.appAccountVOAPI.getMemberCount(orgtype, zaaid, 1);
		long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);

		// The entered count is raised by 10% and truncated to a hard limit: 100 becomes 110. The
		// org's active users outside this app account are then added, so an org with 50 active
		// users, 30 of them in this account, gives 110 + (50 - 30) = 130.
		count = (long) (count + (count * 0.10)); // Making a hard max user limit by adding 10% of entered value to it
		long incCount = count + (activeOrgUsersCount - activeAccountMembersCount);

		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
		// The policy is only ever raised here. If the current maximum already covers incCount,
		// nothing is written and the call still returns true.
		if (incCount <= policy.getMaxAllowedUsers()){
			return true;
		}

		RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zoid, OrgPolicy.Policy.MAX_USERS.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyKey(
				OrgPolicy.Policy.MAX_USERS.getName()).setPolicyValue(String.valueOf(incCount)).build()
				);
		
		return true;
	}
	
	public long getMaxOrgUsers(int orgType, final long zaaid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(Long.valueOf(zaid));
		if (policy != null){
			return policy.getMaxAllowedUsers();
		}
		LOGGER.log(Level.WARNING, "Invalid OrgPolicy data founded for zaid {0}, serviceName - {1}", new Object[]{zaid, IAMProxy.getServiceName()});
		// Used only when no policy is stored for the org. The fallback comes from configuration,
		// default 1000.
		return Integer.parseInt(AccountsConfiguration.getConfiguration("default.org_max_users.count", "1000"));
	}

	@Override
	public List<String> getAllOIDCAppIDs(final int orgType,final String zaaid) throws IAMException {
		String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		try {
			List<String> allApps = null;
			// Only apps of OIDC type are fetched. The list is created on the first match, so both
			// no response and an empty array give null.
			AccountsProto.Account.AppAccount.SAMLSpApp[] allOIDCApps = Accounts.getSAMLSpAppURI(zoid, zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_TYPE, AccountsConstants.IDPAppType.OIDC.getAppType())).build().GETS();
			if(allOIDCApps == null) {
				return null;
			}
			for(AccountsProto.Account.AppAccount.SAMLSpApp app : allOIDCApps) {
				if(allApps == null) {
					allApps = new ArrayList<String>();
				}
				allApps.add(app.getAppId());
			}
			return allApps;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
		}
		return null;
	}
	
	@Override
	public OIDCAppVO getOIDCApp(final int orgType,final String zaaid, final String appId) throws IAMException {
		try {
			String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			AccountsProto.Account.AppAccount.SAMLSpApp oidcApp = (AccountsProto.Account.AppAccount.SAMLSpApp) Accounts.getSAMLSpAppURI(zoid, zaaid, appId).addSubResource(Accounts.RESOURCE.OIDCAPP.table()).addSubResource(Accounts.RESOURCE.SAMLSPAPPATTRIBUTE.table()).GET();
			if(oidcApp == null) {
				throw new IAMException(IAMException.IAMErrorCode.A102);
			}
			if(oidcApp.getAppType() != AccountsConstants.IDPAppType.OIDC.getAppType()) {
				throw new IAMException(IAMException.IAMErrorCode.OIDC101);
			}
			List<AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp> oidcApps = oidcApp.getOIDCAppList();
			// Client ZIDs are joined with commas, e.g. "c1,c2". The value stays null when the app
			// has no OIDC client entries.
			StringBuilder clientZid = null;
			if(oidcApps != null) {
				for(AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp app : oidcApps) {
					if(clientZid == null) {
						clientZid = new StringBuilder();
					} else {
						clientZid.append(',');
					}
					clientZid.append(app.getClientZid());
				}				
			}

			OIDCAppVO appVO = new OIDCAppVO(orgType, zaaid, oidcApp.getAppName(), oidcApp.getIdentifier(), oidcApp.getAppId(), oidcApp.getIsEnabled(), clientZid == null ? null : clientZid.toString());

			List<AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute> spAttrs = oidcApp.getSAMLSpAppAttributeList();
			if(spAttrs == null) {
				return null;
			}

			for(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute at : spAttrs) {
				// Attributes are named as the app's servlet names them (at_custom, id_custom, bcl_uri)
				// or, as the REST handler once named the logout URI, by the OAuth client property.
				// Other names are ignored. A value of 1 means enabled.
				com.zoho.accounts.internal.util.OIDCConstants.OIDCServiceBasedConfs appConf = com.zoho.accounts.internal.util.OIDCConstants.OIDCServiceBasedConfs.getServiceBasedConf(at.getAttributeName());
				AccountsInternalConst.OAuthClientPropertiesConstants conf = appConf != null ? appConf.getPropConst() : AccountsInternalConst.OAuthClientPropertiesConstants.getOAuthClientPropertybyName(at.getAttributeName());
				if(conf == null) {
					continue;
				}

				switch(conf) {
				case FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS:
					appVO.setAtCustomClaims(at.getAttributeValue() == 1, getCustomClaimsJSON(at.getCustomAttributeValue()));
					break;
				case FETCH_ID_TOKEN_CUSTOM_CLAIMS:
					appVO.setIdCustomClaims(at.getAttributeValue() == 1, getCustomClaimsJSON(at.getCustomAttributeValue()));
					break;
				case OAUTH_OIDC_BACKCHANNEL_LOGOUT:
					// A bcl_uri row is the one both writers update; a row under the old name is read
					// only for an app that has no bcl_uri row.
					if(appConf != null || appVO.getBCLUri() == null) {
						appVO.setBCLInfo(at.getAttributeValue() == 1, at.getCustomAttributeValue());
					}
					break;
				default:
					break;
				}
			}
			
			return appVO;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
		}
		return null;
	}
	
	/**
	 * Turns the stored "serviceId:claim,claim;serviceId:claim" into the JSON text, keyed by service
	 * name, that OIDCAppVO reads. An attribute stored without claims gives null.
	 */
	private static String getCustomClaimsJSON(String attr) {
		if(!IAMUtil.isValid(attr)) {
			return null;
		}
		JSONObject claims = new JSONObject();
		for(String serviceClaims : attr.split(";")) {
			String[] serviceToClaims = serviceClaims.split(":");
			claims.putOpt(ProtoUtil.getServiceName(Integer.parseInt(serviceToClaims[0])), new org.json.JSONArray(serviceToClaims[1].split(",")));
		}
		return claims.toString();
	}

	@Override
	public OAuthClientVO getOIDCClientApp(final int orgType,String zaaid,String appid,String clientZid) throws IAMException {
		if(IAMUtil.isValid(orgType,zaaid,appid,clientZid)) {
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			try {
				AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = Accounts.getOIDCAppURI(zaid, zaaid, appid, clientZid).GET();
				if(oidcApp == null) {
					LOGGER.log(Level.INFO, "client zid {0}, appId {1} are not mapped with each other", new Object[]{clientZid, appid});
					throw new IAMException(IAMException.IAMErrorCode.A102);
				}
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
				// The client must point back at the same app, as well as the app mapping to the
				// client. A mismatch in either direction is reported as A102.
				if(!client.getZid().equals(appid)) {
					LOGGER.log(Level.INFO, "client zid: {0} is registered to app {1}", new Object[]{clientZid, appid});
					throw new IAMException(IAMException.IAMErrorCode.A102);
				}
				OAuthClientVO clientVO = OAuth2Util.toVO(client);
				clientVO.setPrimary(oidcApp.getIsPrimary() == 1);
				clientVO.setEnabled(oidcApp.getIsEnabled() == 1);
				return clientVO;
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
			}
		}
		return null;
	}
   
	@Override
	public List<String> getAllOIDCAppsOfUser(int orgType,final String zaaid,final String zuid) throws IAMException {
		if(IAMUtil.isValid(orgType,zaaid,zuid)) {
			List<String> allOIDCApps = Util.appAccountVOAPI.getAllOIDCAppIDs(orgType, zaaid);
			if(allOIDCApps != null) {
				String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				List<String> oidcApps = new ArrayList<String>();
				for(String appId : allOIDCApps) {
					Criteria c1 = new Criteria(Accounts.RESOURCE.SAMLSPUSER.IS_ENABLED, true);
					// Matches enabled entries that name this user directly or are any group. Group
					// entries still need a membership check below.
					Criteria c2 = new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID, zuid).or(Accounts.RESOURCE.SAMLSPUSER.ZID_TYPE, IAMUtil.ZIDType.GROUP.getOperationType());
					AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] samlUsers = RestProtoUtil.GETS(Accounts.getSAMLSpUserURI(zaid, zaaid, appId).getQueryString().setCriteria(c1.and(c2)).build());
					if(samlUsers != null) {
						for(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser samlUser : samlUsers) {
							// A direct user entry counts at once. A group entry counts only if the
							// user belongs to it. The break adds each app at most once.
							if(samlUser.getZidType() != IAMUtil.ZIDType.GROUP.getOperationType()) {
								oidcApps.add(appId);
								break;
							} else {
								if(Util.GROUPAPI.isGroupMember(IAMUtil.getLong(samlUser.getZid()), IAMUtil.getLong(zuid))) {
									oidcApps.add(appId);
									break;
								}
							}
						}
					}
				}
				// No accessible apps gives null, not an empty list.
				if(oidcApps.size() > 0) {
					return oidcApps;
				}
			}
		}
		return null;
	}
	
	public boolean setAppAccountConfiguration(final int orgType, final String zaaid, final String configName, final String configValue) throws IAMException {
		
		if(orgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		if (!IAMUtil.isValid(zaaid, configName, configValue)) {
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}, conf_val:{2}", new Object[] { zaaid, configName, configValue });
			return false;
		}
		
		// Internal service configuration names cannot be set or deleted through this API.
		if(AppModelUtil.isInternalAppServiceConfiguration(configName)) {
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);
		
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build();
		
		try {
			// Write failures are logged and reported as false instead of being thrown.
			RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName), appConfig);
			return true;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount configuration",e);
		}
		
		return false;
	}
	
	@Override
	public String getAppAccountConfiguration(final int orgType, final String zaaid, final String configName) throws IAMException {
		
		if(orgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		// The second argument makes an unconvertible org type come back as -1, which is rejected
		// like a missing org type.
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(porgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		if(!IAMUtil.isValid(zaaid, configName)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration configuration = RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zaaid, orgType, configName));
		// A missing configuration entry yields null.
		return configuration != null ? configuration.getConfigValue() : null ;
	}
	
	public boolean deleteAppAccountConfiguration(int orgType, final String zaaid, final String configName) throws IAMException {
		
		if(orgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		if (!IAMUtil.isValid(zaaid, configName)) {
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}", new Object[] { zaaid, configName });
			return false;
		}
		
		if(AppModelUtil.isInternalAppServiceConfiguration(configName)) {
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);

		try {
			// Failures from the delete are logged and reported as false.
			return RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName));
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount configuration",e);
		}
		
		return false;
	}


	/**
	 * Method to setAppAccountAttribute
	 * @param int serviceType
	 * @param String zaaid
	 * @param String attributeKey
	 * @param String attributeValue
	 * @return boolean
	 * @throws IAMException
	 */
	public boolean setAppAccountAttribute(int serviceType, String zaaid, String attributeKey, String attributeValue) throws IAMException 
	{
		// Any null or invalid argument returns false with a warning instead of throwing.
		if (!IAMUtil.isValid(zaaid,attributeKey,attributeValue)) 
		{
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}, attr_val:{2}", new Object[] {zaaid,attributeKey,attributeValue});
			return false;
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(serviceType, IAMUtil.getLong(zaaid));
		// The status check runs before any write. Anything it throws propagates, because it sits
		// outside the try.
		validateAppAccountStatus(appAccount);

		//Set value
		AccountAttribute attr = AccountAttribute.newBuilder()
				.setAttributeKey(attributeKey)
				.setAttributeValue(attributeValue)
				.build();
		try 
		{
			// Every failure of the write is logged and reported as false, so callers only see
			// success or failure.
			RestProtoUtil.POSTonPUT(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey), attr);
			return true;
		} 
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount attribute", e);
			return false;
		}
	}

	/**
	 * Method to deleteAppAccountAttribute
	 * @param int serviceType
	 * @param String zaaid
	 * @param String attributeKey
	 * @return boolean
	 * @throws IAMException
	 */
	public boolean deleteAppAccountAttribute(int serviceType, String zaaid, String attributeKey) throws IAMException 
	{
		if(!IAMUtil.isValid(zaaid,attributeKey)) 
		{
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}", new Object[] {zaaid,attributeKey});
			return false;
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(serviceType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);

		try 
		{
			// The result of the DELETE is passed through as is. Exceptions become false.
			return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey));
		} 
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount attribute", e);
			return false;
		}
	}

	/**
	 * Method to getAppAccountAttribute
	 * @param int serviceType
	 * @param String zaaid
	 * @param String attributeKey
	 * @return String
	 * @throws IAMException
	 */
	public String getAppAccountAttribute(int serviceType, String zaaid, String attributeKey) throws IAMException 
	{
		// A serviceType with no converted org type is rejected with AA115. The result is not used
		// further; the read goes by the zaid derived from zaaid.
		int porgType = ServiceOrgUtil.getconvertedOrgType(serviceType, true);
		if(porgType == -1) 
		{
			throw new IAMException(AA115);
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!IAMUtil.isValid(zaid))
			throw new IAMException(AA103);

		AccountAttribute attribute = (AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(zaid, zaaid, attributeKey));
		// A missing attribute gives null rather than an exception.
		return attribute != null ? attribute.getAttributeValue() : null;
	}

	/**
	 * Method to getAppAccountAttributes
	 * @param int serviceType
	 * @param String zaaid
	 * @return Map<String, String>
	 * @throws IAMException
	 */
	@Override
	public Map<String, String> getAppAccountAttributes(int serviceType, String zaaid) throws IAMException 
	{
		// -1 marks an invalid service type, and it is rejected here with Z103.
		if(serviceType == -1 || !IAMUtil.isValid(zaaid))
			throw new IAMException(Z103);
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!IAMUtil.isValid(zaid))
			throw new IAMException(AA103);

		Map<String, String> accountAttributeMap = new HashMap<String, String>();
		AccountAttributeURI attributeURI = Accounts.getAccountAttributeURI(zaid, zaaid);
		// Attributes arrive in pages. A ResourceException on any page aborts the whole read,
		// keeping its error code.
		while(attributeURI.hasNext())
		{
			try 
			{
				AccountAttribute[] attributes = attributeURI.next();
				if(IAMUtil.isValidArray(attributes)) 
				{
					for(AccountAttribute attribute : attributes) 
					{
						accountAttributeMap.put(attribute.getAttributeKey(), attribute.getAttributeValue());
					}
				}
			}
			catch(ResourceException e) 
			{
				throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
			}
		}
		// Returns null, not an empty map, when the account has no attributes.
		return !accountAttributeMap.isEmpty() ? accountAttributeMap : null;
	}
	
	
	
	
	@Override
	public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zaaid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		try
		{
			AppAccountInvitationTemplate[] tpls =  Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType).GETS();	
			// Null means nothing was returned. An empty array gives an empty list instead.
			if (tpls == null)
				return null;
			List<InvitationTemplate> list = new ArrayList<InvitationTemplate>();
			for (AppAccountInvitationTemplate tpl : tpls)
			{
				// Each template's body is read from a file path built from orgType, zaaid and the
				// template ID, one lookup per template.
				String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zaaid, tpl.getTemplateId());
				list.add(AppModelUtil.getInvitationTemplate(filePath, tpl.getTemplateId(), tpl.getTemplateName(), tpl.getSenderEmailId(), tpl.getReplyToEmailId(), tpl.getEmailSubject()));
			}
			return list;
		}
		catch(Exception e)
		{
			String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid;
			LOGGER.log(Level.SEVERE,message,e);
			return null;
		}
	}

	@Override
	public InvitationTemplate getInvitationTemplate(int orgType, String zaaid, long templateID) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// IDs of zero or less return null without any remote call.
		if (templateID > 0)
		{
			String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zaaid,templateID);
			try
			{
				AppAccountInvitationTemplate tpl =  Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, templateID).GET();	
				if (tpl == null)
					return null;
				return AppModelUtil.getInvitationTemplate(filePath, tpl.getTemplateId(), tpl.getTemplateName(), tpl.getSenderEmailId(), tpl.getReplyToEmailId(), tpl.getEmailSubject());
			}
			catch(Exception e)
			{
				String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
				LOGGER.log(Level.SEVERE,message,e);
				return null;
			}
		}
		return null;
	}

	public long addOrUpdateInvitationTemplate(int orgType, String zaaid, InvitationTemplate obj)
			throws IAMException
	{
		// This stays -1 in the log message if the failure happens before an ID is known.
		long templateID=-1;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		try
		{
			// A positive template ID means update and anything else means add. The ID on obj, not
			// a new one, decides which record is touched.
			if (obj.getTemplateID()>0)
			{
				Message tpl =  RestProtoUtil.GET(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, obj.getTemplateID()));
				if (tpl == null)
					throw new IAMException(TPL002);
				templateID = ((AppAccountInvitationTemplate)tpl).getTemplateId();

				// update
				AppModelUtil.validateTemplate(obj,false);
				// The body is stored only when it is supplied, so an update without a body keeps
				// the stored file.
				if( obj.getBody()!= null && !AppModelUtil.sanitaizeTemplateAndStore(orgType,zaaid,templateID,obj))
					throw new IAMException(TPL001);

				boolean updateTemplate = false;

				AppAccountInvitationTemplate.Builder builder = AppAccountInvitationTemplate.newBuilder();
				if(obj.getTemplateName() != null) 
				{
					updateTemplate = true;
					builder.setTemplateName(obj.getTemplateName());
				}
				if(obj.getEmailSubject() != null) 
				{
					updateTemplate = true;
					builder.setEmailSubject(obj.getEmailSubject());
				}
				if(obj.getSenderEmail() != null) 
				{
					updateTemplate = true;
					builder.setSenderEmailId(obj.getSenderEmail());
				}
					
				if(obj.getReplyToEmail() != null) 
				{
					updateTemplate = true;
					builder.setReplyToEmailId(obj.getReplyToEmail());
				}

				// The metadata PUT is sent only if at least one field is non-null, so a body-only
				// update makes no PUT.
				if(updateTemplate) 
				{
					RestProtoUtil.PUT(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, obj.getTemplateID()), builder.build());
				}
				return obj.getTemplateID();
			}
			else
			{
				// add
				templateID = UniqueIDGenerator.getNextLongID();
				AppModelUtil.validateTemplate(obj,true);
				// The body is stored before the record is posted. A failed store stops the add
				// with TPL001, and no record is created.
				if (!AppModelUtil.sanitaizeTemplateAndStore(orgType, zaaid, templateID, obj))
					throw new IAMException(TPL001);
				RestProtoUtil.POST(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType), AppAccountInvitationTemplate.newBuilder()
						.setTemplateId(templateID)
						.setTemplateName(obj.getTemplateName())
						.setEmailSubject(obj.getEmailSubject())
						.setSenderEmailId(obj.getSenderEmail())
						.setReplyToEmailId(obj.getReplyToEmail())
						.build());
				return templateID;
			}
		}
		catch(IAMException e1)
		{
			// IAMExceptions are rethrown as-is so that TPL001, TPL002 and validation codes are not
			// turned into Z101 below.
			throw e1;
		}
		catch(Exception e)
		{
			String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
			LOGGER.log(Level.SEVERE,message,e);
			throw new IAMException(Z101);
		}
	}

	public boolean deleteInvitationTemplate(int orgType, String zaaid, long templateID)
			throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (templateID > 0)
		{
			String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zaaid,templateID);
			try
			{
				// The stored folder is removed first. The record is deleted only if that
				// succeeded; otherwise false is returned and the record stays.
				if (AccountsSetup.getInstance().deleteDFolderPermanently(filePath))
					return RestProtoUtil.DELETE(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, templateID));
				return false;
			}
			catch(Exception e)
			{
				String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
				LOGGER.log(Level.SEVERE,message,e);
				return false;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Method to getAllServiceProviderApps
	 * @param orgType
	 * @param zaaid - app account id
	 * @return List<ServiceProviderApp> - list of service provider apps
	 * @throws IAMException
	 */
	@Override
	public List<ServiceProviderApp> getAllServiceProviderApps(int orgType, String zaaid) throws IAMException 
	{
		// -1 is the invalid orgType marker. Bad input gives Z233, an underivable zaid gives AA103,
		// and no apps gives null.
		if(orgType == -1 || !IAMUtil.isValid(zaaid)) 
			throw new IAMException(IAMErrorCode.Z233);
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			SAMLSpApp[] spApps = (SAMLSpApp[]) RestProtoUtil.GETS(Accounts.getSAMLSpAppURI(zaid, zaaid));
			if(spApps != null && spApps.length > 0) 
			{
				List<ServiceProviderApp> spAppList = new ArrayList<ServiceProviderApp>(spApps.length);
				for(SAMLSpApp spApp : spApps) 
				{
					spAppList.add(ProtoToZliteUtil.toServiceProviderApp(orgType, zaid, zaaid, spApp));
				}
				return spAppList;
			}
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
		return null;
	}
	
	/**
	 * 
	 * @param orgType
	 * @param zaaid
	 * @param spAppIds - AppIds that are to be fetched
	 * @return List<ServiceProviderApp> - list of service provider apps
	 * @throws IAMException
	 */
	@Override
	public List<ServiceProviderApp> _getServiceProviderAppList(int orgType, String zaaid, List<String> spAppIds) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValid(zaaid) || spAppIds == null || spAppIds.isEmpty()) 
			throw new IAMException(IAMErrorCode.Z233);
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			// The IN criteria restricts the fetch to the given IDs. IDs with no app are simply
			// absent, so the result may be shorter than spAppIds.
			SAMLSpApp[] spApps = (SAMLSpApp[]) RestProtoUtil.GETS(Accounts.getSAMLSpAppURI(zaid, zaaid).getQueryString()
					.setCriteria(
							new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_ID, Comparator.IN, spAppIds.toArray())
					).build());
			if(spApps != null && spApps.length > 0) 
			{
				List<ServiceProviderApp> spAppList = new ArrayList<ServiceProviderApp>(spApps.length);
				for(SAMLSpApp spApp : spApps) 
				{
					spAppList.add(ProtoToZliteUtil.toServiceProviderApp(orgType, zaid, zaaid, spApp));
				}
				return spAppList;
			}
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
		return null;
	}

	/**
	 * Method to getSAMLServiceProvider
	 * @param orgType
	 * @param zaaid - app account id
	 * @param appid - service provider id
	 * @return SAMLServiceProvider 
	 * @throws IAMException
	 */
	@Override
	public SAMLServiceProvider _getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValid(zaaid, appid)) 
			throw new IAMException(IAMErrorCode.Z233);
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			// Both sub-resources are fetched in the same call so the converter receives the app
			// info and redirect URLs.
			SAMLSpApp spApp = (SAMLSpApp) RestProtoUtil.GET(Accounts.getSAMLSpAppURI(zaid, zaaid, appid)
					.addSubResource(Accounts.RESOURCE.SAMLSPAPPINFO.table())
					.addSubResource(Accounts.RESOURCE.SPAPPREDIRECTURL.table()));
			return ProtoToZliteUtil.toSAMLServiceProvider(orgType, zaid, zaaid, spApp);
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
	}
	
	/**
	 * Method to getSAMLServiceProvider
	 * @param orgType
	 * @param zaaid - app account id
	 * @param appid - service provider id
	 * @return SAMLServiceProvider 
	 * with IdpPrivateKey as NULL
	 * @throws IAMException
	 */
	public SAMLServiceProvider getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException {
		SAMLServiceProvider samlSP = _getSAMLServiceProvider(orgType, zaaid, appid);
		if(samlSP != null) {
			// This public variant clears the IdP private key. Use _getSAMLServiceProvider only
			// where the key itself is needed.
			samlSP.setIDPPrivateKeyAsNull();
		}
		return samlSP;
	}
	/**
	 * Method to getServiceProviderUsersIterator
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return Iterator<ServiceProviderUser>
	 * @throws IAMException
	 */
	public Iterator<ServiceProviderUser> getServiceProviderUsersIterator(int orgType, String zaaid, String appid) throws IAMException {
		// Always throws. Callers must page with getServiceProviderUsers instead.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	/**
	 * Method to list Service Provider Users
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @param startIndex
	 * @param limit
	 * @return List<ServiceProviderUser>
	 * @throws IAMException
	 */
	public List<ServiceProviderUser> getServiceProviderUsers(int orgType, String zaaid, String appid, int startIndex , int limit) throws IAMException 
	{
		// Paging bounds are checked first. startIndex must be at least 0, and limit must be
		// between 1 and the iterator threshold, e.g. limit 0 gives U122.
		if(startIndex < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
			throw new IAMException(IAMErrorCode.U122);
		if(orgType == -1 || !IAMUtil.isValid(zaaid,appid)) 
			throw new IAMException(IAMErrorCode.Z233);

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			SAMLSpUser[] spUsers = (SAMLSpUser[]) RestProtoUtil.getAllMessages(Accounts.getSAMLSpUserURI(zaid, zaaid, appid), startIndex, limit);
			if(spUsers != null && spUsers.length > 0) 
			{
				List<ServiceProviderUser> spUserList = new ArrayList<ServiceProviderUser>(spUsers.length);
				for(SAMLSpUser spUser : spUsers) 
				{
					spUserList.add(ProtoToZliteUtil.toServiceProviderUser(spUser));
				}
				return spUserList;
			}
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
		return null;
	}

	/**
	 * Method to getServiceProviderAttributes
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return List<ServiceProviderAttribute>
	 * @throws IAMException
	 */
	@Override
	public List<ServiceProviderAttribute> getServiceProviderAttributes(int orgType, String zaaid, String appid) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValid(zaaid, appid)) 
			throw new IAMException(IAMErrorCode.Z233);

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			SAMLSpAppAttribute[] samlAppAttributes = (SAMLSpAppAttribute[]) RestProtoUtil.GETS(Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid));
			if(samlAppAttributes != null && samlAppAttributes.length > 0) 
			{
				List<ServiceProviderAttribute> attrList = new ArrayList<ServiceProviderAttribute>(samlAppAttributes.length);
				for(SAMLSpAppAttribute spAttr : samlAppAttributes) 
				{
					attrList.add(ProtoToZliteUtil.toServiceProviderAttribute(spAttr));
				}
				return attrList;
			}
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
		return null;
	}
	

	/**
	 *  Method to get all Service Provider Apps belonging to a given user
	 * @param orgType
	 * @param zaaid
	 * @param zuid
	 * @return List<ServiceProviderApp>
	 * @throws IAMException
	 */
	@Override
	public List<ServiceProviderApp> getServiceProvidersOfUser(int orgType, String zaaid, String zuid) throws IAMException 
	{
		User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		if(user == null) 
			throw new IAMException(IAMErrorCode.U101);
		List<ServiceProviderApp> allSpApps = Util.appAccountVOAPI.getAllServiceProviderApps(orgType, zaaid);
		if(allSpApps != null && !allSpApps.isEmpty()) 
		{
			List<ServiceProviderApp> spApps = new ArrayList<>();
			for(ServiceProviderApp spApp : allSpApps) 
			{
				// Disabled apps are skipped before any user rows are fetched for them.
				if(!spApp.isEnabled()) 
				{
					//discount the service provider which has been disabled
					continue;
				}
				boolean isEnabled = false;
				// This fetches this user's own rows plus every GROUP row of the app. The group
				// rows are narrowed by membership in the loop below.
				Criteria criteria = new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID, zuid)
						.or(Accounts.RESOURCE.SAMLSPUSER.ZID_TYPE, ZidTypes.GROUP.getType());
				SAMLSpUser[] spUserArr = (SAMLSpUser[]) RestProtoUtil.GETS(Accounts.getSAMLSpUserURI(spApp.getZaid(), zaaid, spApp.getAppId()).getQueryString().setCriteria(criteria).build());
				if(spUserArr != null) 
				{
					AccountMember serviceOrgMember = null;
					// Computed once per app, before the loop, and applied to every USER-type row.
					// The member lookup runs only when the user's zaid differs from the app's
					// zaid, because || short-circuits. An outside user counts only when the
					// member's user type equals 4.
					boolean isValidUser = user.getZaid().equals(spApp.getZaid()) || ((serviceOrgMember = getExternalMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(user.getZuid()))) != null && 4 == serviceOrgMember.getUserType());
					for(SAMLSpUser spUser : spUserArr) 
					{
						// && binds tighter than ||. A USER row therefore matches only together
						// with isValidUser, and a GROUP row matches only if zuid is a member of
						// that group.
						if(ZidTypes.USER.getType() == spUser.getZidType() && isValidUser || 
								(ZidTypes.GROUP.getType() == spUser.getZidType() && 
								Util.GROUPAPI.isGroupMember(IAMUtil.getLong(spUser.getZid()), IAMUtil.getLong(zuid))))
						{
							// The app is kept only if at least one row matches and no matching row
							// is disabled. The first disabled match breaks out with false, so
							// later enabled rows cannot override it.
							isEnabled = spUser.getIsEnabled();
							if(isEnabled == false) 
							{
								break;
							}
						}
					}
				}
				// If no row matched, or the fetch returned null, isEnabled stays false and the app
				// is left out.
				if(isEnabled) 
				{
					spApps.add(spApp);
				}
			}
			if(spApps.size() > 0) 
			{
				return spApps;
			}
		}
		// Returns null, not an empty list, when the account has no apps or none pass the checks.
		return null;
	}

	/**
	 * Method to get Logo of Service Provider
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return ServiceProviderLogo
	 * @throws IAMException
	 */
	@Override
	public ServiceProviderLogo getServiceProviderLogo(int orgType, String zaaid, String appid) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValid(zaaid, appid)) 
			throw new IAMException(IAMErrorCode.Z233);

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			SAMLSpAppLogo spLogo = (SAMLSpAppLogo) RestProtoUtil.GET(Accounts.getSAMLSpAppLogoURI(zaid, zaaid, appid));
			return ProtoToZliteUtil.toServiceProviderLogo(appid, spLogo);
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
	}
	/*SAML UTIL FUNCTIONS*/
	
	@Override
	public boolean regenerateSAMLAppCertificate( String zaaid , String appid, String keyAlgorithm ) throws IAMException 
	{
		// orgType is derived from the zaaid rather than passed by the caller.
		return regenerateSAMLSPCertificate(SamlProviderUtil.getOrgTypeFromZAAID( zaaid ), zaaid, appid, keyAlgorithm);
	}

	public boolean regenerateSAMLSPCertificate( int orgType , String zaaid , String appid, String keyAlgorithm ) throws IAMException  //No I18N
	{
		if( !IAMUtil.isValid( keyAlgorithm ) ){
			throw new IAMException(IAMException.IAMErrorCode.SAML107);
		}
		SAMLServiceProvider samlSP = Util.appAccountVOAPI._getSAMLServiceProvider(orgType, zaaid, appid);
		if( samlSP == null ){
			throw new IAMException(IAMException.IAMErrorCode.SAML102);
		}
		// The flag, false when unset, picks where the new certificate is written: true sends it to
		// the SAMLSpAppInfo resource, false to the SAMLSpApp resource. Only the builder for the
		// chosen resource is passed; the other is null.
		Boolean isSamlAppInfo = (Boolean)AccountsConfiguration.getConfigurationTyped("enable.spnewflow.update", false);
		if( isSamlAppInfo == true )
		{
			SAMLSpAppInfo.Builder appInfoBuilder = SAMLSpAppInfo.newBuilder();
			if( SamlProviderUtil.generateAndAppendSpCertToBuilder(keyAlgorithm, null, appInfoBuilder) ){
				RestProtoUtil.PUT( Accounts.getSAMLSpAppInfoURI(samlSP.getZaid(), zaaid, appid), appInfoBuilder.build() );
				return true;
			}
		}
		else
		{
			SAMLSpApp.Builder samlAppBuildr = SAMLSpApp.newBuilder();
			if( SamlProviderUtil.generateAndAppendSpCertToBuilder(keyAlgorithm, samlAppBuildr, null ) ){
				RestProtoUtil.PUT( Accounts.getSAMLSpAppURI(samlSP.getZaid(), zaaid, appid), samlAppBuildr.build() );
				return true;
			}
		}
		return false;
	}
	
	/*SERVICE PROVIDER UTIL FUNCTIONS*/
	
	public String addSAMLServiceProvider( int orgType, String zaaid, SAMLServiceProvider spAppInfo , List<ServiceProviderAppURL> spAppUrls, List<ServiceProviderAttribute> attributes ) throws IAMException  //No I18N
	{
		// An orgType of -1 is rejected. At least one app URL is required.
		if( orgType ==  -1 || !IAMUtil.isValid(zaaid) || spAppInfo == null || spAppUrls == null || spAppUrls.isEmpty() ){		
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		if( !IAMUtil.isValid( spAppInfo.getAppName() , spAppInfo.getAlgorithm() ) ){
			throw new IAMException(IAMException.IAMErrorCode.SAML107);
		}
		if( !IAMUtil.isValid( spAppInfo.getSPIssuer() ) )
		{
			throw new IAMException(IAMException.IAMErrorCode.SAML113);
		}
		// A sign-in URL is mandatory only when getIDPInitiated() is 0.
		if( spAppInfo.getIDPInitiated() == 0 ){
			if( !IAMUtil.isValid( spAppInfo.getSignInURL() ) ){
				throw new IAMException(IAMException.IAMErrorCode.SAML101);
			}
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if( !IAMUtil.isValid(zaid) ){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		SAMLSpApp.Builder samlAppbuildr = ProtoToZliteUtil.toSAMLServiceProviderBuilder( spAppInfo );
		boolean isValid = false;
		URI spAppURI = Accounts.getSAMLSpAppURI( zaid, zaaid );
		if( samlAppbuildr.hasSAMLSpAppInfo() && samlAppbuildr.getSAMLSpAppInfo() != null )
		{
			// Marks the request because the SAML info travels embedded in the app body being
			// posted.
			spAppURI.addAttribute("X_IGNORE_SAMLINFO_UPDATE", "true");
			SAMLSpAppInfo.Builder appInfoBuilder = samlAppbuildr.getSAMLSpAppInfo().toBuilder();
			isValid = SamlProviderUtil.generateAndAppendSpCertToBuilder( spAppInfo.getAlgorithm(), samlAppbuildr, appInfoBuilder );
			samlAppbuildr.setSAMLSpAppInfo(appInfoBuilder.build());
		}
		else{
			isValid = SamlProviderUtil.generateAndAppendSpCertToBuilder( spAppInfo.getAlgorithm(), samlAppbuildr, null );
		}
		if( isValid )
		{
			// A new app has no existing default, so the default flag is always true here.
			List<SPAppRedirectURL> spRedirectUrls = ProtoToZliteUtil.toServiceProviderURLsList(spAppUrls, samlAppbuildr, true);
			if( spRedirectUrls != null && !spRedirectUrls.isEmpty() ){
				spAppURI.addAttribute("X_IGNORE_REDIRECTURL_UPDATE", "true");
				samlAppbuildr.addAllSPAppRedirectURL(spRedirectUrls);
			}
			List<SAMLSpAppAttribute> samlAttributes = ProtoToZliteUtil.toServiceProviderAttributeList(attributes);
			if( samlAttributes != null && !samlAttributes.isEmpty() ){
				samlAppbuildr.addAllSAMLSpAppAttribute(samlAttributes);
			}
			return RestProtoUtil.POST( spAppURI , samlAppbuildr.build() ).getResourceInstance();
		}
		// Returns null without posting anything when certificate generation fails.
		return null;
	}
	
	public boolean updateSAMLServiceProvider( int orgType, String zaaid, String appid , SAMLServiceProvider samlSP , List<ServiceProviderAppURL> updateAppUrls, List<String> deleteAppUrlIds, List<ServiceProviderAttribute> updateAttributes, List<String> deleteAttributeNames ) throws IAMException  //No I18N
	{
		SAMLServiceProvider appInfo = Util.appAccountVOAPI._getSAMLServiceProvider( orgType , zaaid, appid );
		if( appInfo == null ){
			throw new IAMException(IAMException.IAMErrorCode.SAML102);
		}
		String zaid = appInfo.getZaid();
		boolean isValid = false;
		SAMLSpApp.Builder samlAppbuildr = null;
		if( samlSP != null )
		{
			// On update, a sign-in URL is required only when getIDPInitiated() is 0 and neither
			// the stored app nor the incoming values have one.
			if( samlSP.getIDPInitiated() == 0 
					&& !IAMUtil.isValid( appInfo.getSignInURL() ) 
						&& !IAMUtil.isValid( samlSP.getSignInURL() ) )
			{
				throw new IAMException(IAMException.IAMErrorCode.SAML101);
			}
			samlAppbuildr = ProtoToZliteUtil.toSAMLServiceProviderBuilder(samlSP);
		}
		boolean setDefaultURL = false;
		ServiceProviderAppURL spDefaultUrl =  appInfo.getDefaultServiceProviderAppURL();
		String existingDefaultUrlId = spDefaultUrl != null ? spDefaultUrl.getURLId() : null;
		if( deleteAppUrlIds != null && !deleteAppUrlIds.isEmpty() ){
			// Deletions run before updates, so an id that is both deleted and resent ends up
			// re-added as a new URL when it no longer has an id.
			isValid = RestProtoUtil.DELETE( Accounts.getSPAppRedirectURLURI( zaid, zaaid, appid ).getQueryString().setCriteria(new Criteria( Accounts.RESOURCE.SPAPPREDIRECTURL.APP_URL_ID, Criteria.Comparator.IN, deleteAppUrlIds )).build() );
			// True when there is no current default or the current default is among the deleted
			// ids. It is computed before the update list is converted, because the conversion
			// takes it as an argument.
			setDefaultURL = !IAMUtil.isValid(existingDefaultUrlId) || deleteAppUrlIds.contains(existingDefaultUrlId);
		}
		URI spAppURI = Accounts.getSAMLSpAppURI( zaid, zaaid, appid );
		if( updateAppUrls != null && !updateAppUrls.isEmpty() )
		{
			samlAppbuildr = samlAppbuildr != null ? samlAppbuildr : SAMLSpApp.newBuilder();
			List<SPAppRedirectURL> spRedirectUrls = ProtoToZliteUtil.toServiceProviderURLsList(updateAppUrls, samlAppbuildr, setDefaultURL);
			if( spRedirectUrls != null && !spRedirectUrls.isEmpty() )
			{
				spAppURI.addAttribute("X_IGNORE_REDIRECTURL_UPDATE", "true");
				List<SPAppRedirectURL> addUrls = new ArrayList<SPAppRedirectURL>(spRedirectUrls.size());
				for( SPAppRedirectURL redirectUrl : spRedirectUrls )
				{
					// Keeps a single default URL. When the default is not being reset and an
					// incoming URL is marked default but matches the current default by neither id
					// nor redirect URL, the current default is set to non-default first.
					if ( (!setDefaultURL 
							&& redirectUrl.getIsDefault()
								&& !( existingDefaultUrlId.equals(redirectUrl.getAppUrlId()) 
										|| spDefaultUrl.getRedirectURL().equals(redirectUrl.getRedirectUrl())) ) )
					{
						RestProtoUtil.PUT( Accounts.getSPAppRedirectURLURI( zaid, zaaid, appid, existingDefaultUrlId ), SPAppRedirectURL.newBuilder().setIsDefault(false).build() );
					}
					if( IAMUtil.isValid( redirectUrl.getAppUrlId() ) )
					{
						RestProtoUtil.PUT( Accounts.getSPAppRedirectURLURI( zaid, zaaid, appid, redirectUrl.getAppUrlId() ), redirectUrl );
					}
					else{
						addUrls.add(redirectUrl);
					}
				}
				if( !addUrls.isEmpty() )
				{
					RestProtoUtil.POST( Accounts.getSPAppRedirectURLURI( zaid, zaaid, appid ), addUrls.toArray( new SPAppRedirectURL[ addUrls.size() ] ) );
				}
			}
			isValid = true;
		}
		if( samlAppbuildr != null ){
			if( samlAppbuildr.hasSAMLSpAppInfo() && samlAppbuildr.getSAMLSpAppInfo() != null )
			{
				spAppURI.addAttribute("X_IGNORE_SAMLINFO_UPDATE", "true");
				// SAML info goes to its own resource and is then cleared, so the app PUT below
				// does not carry it again. The header added above marks this for the app request.
				RestProtoUtil.PUT( Accounts.getSAMLSpAppInfoURI(zaid, zaaid, appid), samlAppbuildr.getSAMLSpAppInfo() );
				samlAppbuildr.clearSAMLSpAppInfo();
			}
			// Also runs when only redirect URLs were given, since a fresh builder is created for
			// them.
			RestProtoUtil.PUT( spAppURI , samlAppbuildr.build() );
			isValid = true;
		}
		if( deleteAttributeNames != null && !deleteAttributeNames.isEmpty() )
		{
			List<String> attrNameApls = new ArrayList<String>(deleteAttributeNames.size());
			for (String attrName : deleteAttributeNames) {
				if( IAMUtil.isValid(attrName) ){
					// Blank names are skipped. If every name is blank, no DELETE is sent.
					attrNameApls.add( AccountsUtil.computeAutoPermaLink(attrName) );
				}
			}
			if( !attrNameApls.isEmpty() )
			{
				SAMLSpAppAttributeURI spAttrUri = Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPPATTRIBUTE.ATTRIBUTE_NAME_APL, Criteria.Comparator.IN, attrNameApls)).build();
				 isValid = RestProtoUtil.DELETE( spAttrUri );
			}
		}
		if( updateAttributes != null && !updateAttributes.isEmpty() )
		{
			List<SAMLSpAppAttribute> samlAttributes = ProtoToZliteUtil.toServiceProviderAttributeList(updateAttributes);
			if( samlAttributes != null && !samlAttributes.isEmpty() )
			{
				for (SAMLSpAppAttribute appAttr : samlAttributes) {
					// Attributes are keyed by the auto perma link of their name. Deletes above use
					// the same key and run first, so a name in both lists ends up present.
					RestProtoUtil.POSTonPUT( Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid, AccountsUtil.computeAutoPermaLink(appAttr.getAttributeName())) , appAttr );	
				}
				isValid = true;
			}
		}
		// Each step overwrites isValid, so the result reflects the last step that ran, not all of
		// them. For example, a DELETE of attributes returning false is replaced by true if
		// attribute updates follow.
		return isValid ;
	}

	public boolean deleteServiceProviderApp( int orgType, String zaaid, String appid ) throws IAMException //No I18N
	{
		if( orgType ==  -1 || !IAMUtil.isValid( zaaid , appid ) ){
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if( !IAMUtil.isValid(zaid) ){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		return RestProtoUtil.DELETE( Accounts.getSAMLSpAppURI( zaid, zaaid, appid ) );
	}
	
	public boolean deleteServiceProviderLogo( int orgType, String zaaid, String appId ) throws IAMException  //No I18N
	{
		if( orgType ==  -1 || !IAMUtil.isValid( zaaid , appId ) ){
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if( !IAMUtil.isValid(zaid) ){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		try
		{
			// The logo is located by orgType, appId, the SAMLORG type and the zaid.
			return SavePhoto.deleteFile( new PhotoUtil.PhotoRequestInfo( orgType , appId, PhotoUtil.Type.SAMLORG, null, zaid ) );
		}
		catch( ResourceException ex )
		{
			LOGGER.log(Level.WARNING, "Exception while deliting saml app logo {0}, exception {1}", new Object[]{appId, ex});
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
		// Reached only if throwIAMException returns without throwing.
		throw new IAMException(IAMException.IAMErrorCode.AA103);
	}
	
	public boolean addUsersToServiceProviderApp( int orgType, String zaaid, String appid, List<ServiceProviderUser> spUsers ) throws IAMException  //No I18N
	{	
		try
		{
			// The batch must be non-empty and no larger than the iterator threshold.
			if( spUsers == null || spUsers.isEmpty() || spUsers.size() > IAMUtil.getIteratorThreshold() ){
				throw new IAMException( IAMException.IAMErrorCode.U122 );
			}
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if( !IAMUtil.isValid(zaid) ){
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			List<SAMLSpUser> samlUsersList = new ArrayList<SAMLSpUser>(spUsers.size());
			for (ServiceProviderUser spUser : spUsers) 
			{
				// A missing zid type counts as USER. Only USER and GROUP are accepted.
				ZidTypes zidType = spUser.getZidType() != null ? spUser.getZidType() : ZidTypes.USER;
				if( !(ZidTypes.USER ==  zidType || ZidTypes.GROUP ==  zidType) || !IAMUtil.isValid(spUser.getZid()) ){
					throw new IAMException( IAMException.IAMErrorCode.SP101 );
				}
				if( ZidTypes.USER ==  zidType )
				{
					User user = Util.USERAPI.getUserFromZUID( spUser.getZid() );
					boolean isValid = false;
					if( user != null  )
					{
						// a user of another org qualifies only as an external member of user type 4
						AccountMember serviceOrgMember = null;
						// The external member lookup runs only for users whose zaid differs from
						// this app's zaid.
						isValid = user.getZaid().equals( zaid )
								||  ( 
										( serviceOrgMember = getExternalMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(user.getZuid())) ) != null
										&& 4 == serviceOrgMember.getUserType()
									);
					}
					if( !isValid ){
						throw new IAMException( IAMException.IAMErrorCode.U101 );
					}
				}
				if( ZidTypes.GROUP == zidType && !Util.GROUPAPI.isGroupExist( Util.getLong( spUser.getZid() ) ) ){
					throw new IAMException( IAMException.IAMErrorCode.G101 );
				}
				SAMLSpUser.Builder samlUserBuildr = SAMLSpUser.newBuilder().setZid( spUser.getZid() ).setZidType( zidType.getType() );
				// An enabled value of -1 means unset, so the flag is left out of the request.
				if( spUser.getEnabled() != -1 ){
					samlUserBuildr.setIsEnabled( spUser.isEnabled() );
				}
				samlUsersList.add( samlUserBuildr.build() );
			}
			if( samlUsersList.size() <= 0 ){
				return false;
			}
			RestProtoUtil.POST( Accounts.getSAMLSpUserURI( zaid, zaaid, appid ), samlUsersList.toArray( new SAMLSpUser[ samlUsersList.size() ]) );
			return true;
		}
		catch ( ResourceException ex ) 
		{
			LOGGER.log(Level.WARNING, "Exception while adding users to  saml app {0}, exception {1}", new Object[]{appid, ex});
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
		// Reached only if throwIAMException returns without throwing.
		return false;
	}
	
	public boolean updateUsersToServiceProviderApp( int orgType, String zaaid, String appid, List<ServiceProviderUser> spUsers ) throws IAMException  //No I18N
	{
		if( spUsers == null || spUsers.isEmpty() || spUsers.size() > IAMUtil.getIteratorThreshold() ){
			throw new IAMException( IAMException.IAMErrorCode.U122 );
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if( !IAMUtil.isValid(zaid) ){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		List<String> invalidZids = new ArrayList<String>();
		for( ServiceProviderUser spUser : spUsers )
		{
			// Users with enabled -1 are skipped. Failures are collected rather than thrown, so
			// every PUT is attempted before a single SAML105 is raised.
			if( spUser.getEnabled() != -1 )
			{
				try
				{
					RestProtoUtil.PUT( Accounts.getSAMLSpUserURI( zaid, zaaid, appid, spUser.getZid() ), SAMLSpUser.newBuilder().setIsEnabled( spUser.isEnabled() ).build() );
				}
				catch( Exception e )
				{
					invalidZids.add(spUser.getZid());
				}
			}
		}
		if( invalidZids.size() > 0 )
		{
			LOGGER.log(Level.WARNING, "SAML SP Zids Not Exist for this zaaid : {0} , appid : {1} and zids {2}", new Object[] { zaaid, appid, invalidZids });
			throw new IAMException(IAMException.IAMErrorCode.SAML105);
		}
		return true;
	}

	public String addSAMLServiceProviderUsingMetaData( int orgType, String zaaid, String metadata ,SAMLServiceProvider samlSP , List<ServiceProviderAppURL> spAppUrls, List<ServiceProviderAttribute> attributes) throws IAMException  //No I18N
	{
		if( samlSP == null || !IAMUtil.isValid(samlSP.getAppName() , samlSP.getAlgorithm() ) ){
			throw new IAMException(IAMException.IAMErrorCode.SAML107);
		}
		ServiceProviderAppURL metaACSUrl = new ServiceProviderAppURL();
		if( !SamlProviderUtil.parseMetaDataValuesForSAMLSpApp( metadata , samlSP , metaACSUrl ) ){
			throw new IAMException(IAMException.IAMErrorCode.SAML109);
		}
		if( IAMUtil.isValid(metaACSUrl.getRedirectURL()) ){
			// A non-null list from the caller is appended to in place, so it must be modifiable.
			spAppUrls = spAppUrls == null ? new ArrayList<ServiceProviderAppURL>(1) : spAppUrls;
			spAppUrls.add(metaACSUrl);
		}
		return addSAMLServiceProvider( orgType , zaaid, samlSP , spAppUrls, attributes );
	}
	
	public boolean updateSAMLServiceProviderUsingMetaData( int orgType, String zaaid, String appid, String metadata,SAMLServiceProvider samlSP, List<ServiceProviderAppURL> updateAppUrls, List<String> deleteAppUrlIds, List<ServiceProviderAttribute> updateAttributes, List<String> deleteAttributeNames ) throws IAMException
	{
		// A null value is replaced so the metadata parse has an object to fill. The update then
		// always sends an app PUT.
		if( samlSP == null ){
			samlSP = new SAMLServiceProvider();
		}
		ServiceProviderAppURL metaACSUrl = new ServiceProviderAppURL();
		if( !SamlProviderUtil.parseMetaDataValuesForSAMLSpApp( metadata, samlSP , metaACSUrl  ) ){
			throw new IAMException(IAMException.IAMErrorCode.SAML109);
		}
		if( IAMUtil.isValid(metaACSUrl.getRedirectURL()) ){
			// A non-null list from the caller is appended to in place, so it must be modifiable.
			updateAppUrls = updateAppUrls == null ? new ArrayList<ServiceProviderAppURL>(1) : updateAppUrls;
			updateAppUrls.add(metaACSUrl);
		}
		return updateSAMLServiceProvider(orgType, zaaid, appid, samlSP, updateAppUrls, deleteAppUrlIds, updateAttributes, deleteAttributeNames);
	}
	
	public boolean deleteUsersFromServiceProviderApp( int orgType, String zaaid, String appid , List<String> zids ) throws IAMException  //No I18N
	{
		if( orgType == -1 || !IAMUtil.isValid( zaaid , appid) ){
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		// The batch must be non-empty and within the iterator threshold. All listed zids are
		// removed in one DELETE using an IN criteria.
		if( zids == null || zids.isEmpty() || zids.size() > IAMUtil.getIteratorThreshold() ){
			throw new IAMException( IAMException.IAMErrorCode.U122 );
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		SAMLSpUserURI spUserUri = Accounts.getSAMLSpUserURI( zaid, zaaid, appid )
				.getQueryString()
						.setCriteria( new Criteria( Accounts.RESOURCE.SAMLSPUSER.ZID, Criteria.Comparator.IN, zids ))
						.build();
		return RestProtoUtil.DELETE(spUserUri);
	}

//	------ SAML ------

	@Override
	public VOMap<String> getIDPSAMLResponse(int orgType, String zaaid, String appid, JSONObject params) throws IAMException
	{

		User user = IAMUtil.getCurrentUser();
		if(user != null)
		{
			try
			{
				SAMLServiceProvider spAppInfo = Util.appAccountVOAPI._getSAMLServiceProvider(orgType, zaaid, appid);
				return SamlProviderUtil.getIDPSAMLResponse(spAppInfo, orgType, zaaid, appid, user, params);
			}
			catch(ResourceException e)
			{
				LOGGER.log(Level.WARNING, "Exception while getting SAMLResponse", e);
				com.zoho.accounts.internal.util.Util.throwIAMException(e);
			}
		}
		LOGGER.log(Level.SEVERE, "Current User is Null");
		throw new IAMException(IAMException.IAMErrorCode.JR104);
	}

	@Override

	public SamlIssuerDetails getSAMLIssuerDetails(int orgType, String zaaid, String appid, String algorithm)
			throws IAMException {

		SAMLServiceProvider spAppInfo = Util.appAccountVOAPI._getSAMLServiceProvider(orgType, zaaid, appid);
		if (spAppInfo == null) {
			LOGGER.log(Level.SEVERE, "SAMLApp is not configured.");
			throw new IAMException(IAMException.IAMErrorCode.SAML103);
		}

		String samlIDPLoginUrl = new StringBuilder(Util.getIAMURL()).append("/saml2/idp/").append(spAppInfo.getAppId())
				.toString();
		String logoutUrl = new StringBuilder(Util.getIAMURL()).append("/samlSPNotify/").append(spAppInfo.getAppId())
				.toString();
		// The issuer is the same URL as the IdP login endpoint.
		String issuer = samlIDPLoginUrl;
		String publicKey = spAppInfo.getIDPPublicKey();
		String fingerPrint = null;
		// Algorithm names match case-sensitively: only "sha-1", "sha-256" and "md5". Any other
		// name, or a certificate that cannot be parsed, leaves fingerPrint null without failing
		// the call.
		if (IAMUtil.isValid(algorithm)) {
			try {
				X509Certificate cert = SamlSignatureUtil.getCertificate(publicKey);
				switch (algorithm) {
				case "sha-1":
					// The digest covers the DER encoding of the certificate and is printed as
					// lowercase hex.
					fingerPrint = DatatypeConverter.printHexBinary(CodecUtil.getSafeSHA1Instance().digest(cert.getEncoded())).toLowerCase();
					break;
				case "sha-256":
					fingerPrint = DatatypeConverter.printHexBinary(CodecUtil.getSafeSHA256Instance().digest(cert.getEncoded())).toLowerCase();
					break;
				case "md5":
					fingerPrint = DatatypeConverter.printHexBinary(CodecUtil.getSafeMD5Instance().digest(cert.getEncoded())).toLowerCase();
				}
			} catch (CertificateException | NoSuchAlgorithmException e) {			
				LOGGER.log(Level.INFO, "Exception when getting Fingerprint from certificate for AppAccount {0} in app {1} and the Exception is {2}", new Object[] {zaaid, appid, e});
			}
		}
		return new SamlIssuerDetails(samlIDPLoginUrl, issuer, publicKey, logoutUrl, fingerPrint);
	}

	public String createSAMLIDPMetadata(int orgType, String zaaid, String appid, String samlMetaURL, String samlLoginURL, String samlLogoutURL) throws IAMException {

		SAMLServiceProvider spAppInfo = Util.appAccountVOAPI._getSAMLServiceProvider(orgType, zaaid, appid);
		if(spAppInfo != null)
		{
			try
			{
				RootElement rootEle = SamlMetaDataProvider.createMetaData(spAppInfo.getIDPPublicKey(), samlMetaURL, samlLoginURL, samlLogoutURL);
				return SamlProviderUtil.convertDocToString(rootEle.getDocument().getDocumentElement(),false, true);
			}
			catch(CertificateException | TransformerException e)
			{
				LOGGER.log(Level.SEVERE, "Exception occured while creating IDP MetaData" ,e);
				throw new IAMException(IAMErrorCode.SAML115);
			}
		}
		// SAML102 means no SAML app is configured. SAML115 above means the metadata could not be
		// built or serialised.
		throw new IAMException(IAMErrorCode.SAML102);
	}

	public Map<String, List<String>> sendAccountAccessInviationMail(int type, String zaaid, String[] emails, String redirectURL) throws IAMException {
		// zaaid must be numeric; Long.valueOf throws NumberFormatException otherwise.
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(type, Long.valueOf(zaaid).longValue());
		validateAppAccountStatus(appAccount);
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		String zaid = appAccount.getZaid();
		Map<String, List<String>> result = new HashMap<>();

		for(String email : emails)
		{
			User user = Util.USERAPI.getUser(email);
			if(user != null)
			{
				// Users from a different account are only reported under U107. No mail or digest
				// is created for them.
				if(!user.getZaid().equals(zaid))
				{
					if(!result.containsKey(IAMErrorCode.U107.getErrorCode()))
					{
						result.put(IAMErrorCode.U107.getErrorCode(), new ArrayList<>());
					}
					result.get(IAMErrorCode.U107.getErrorCode()).add(email);
				}
				else
				{
					JSONObject argJson = new JSONObject();
					argJson.put(DigestParams.ACCOUNT_NAME.dbValue(), appAccount.getOrgName());
					// This name is the fallback when there is no current service.
					String appName = "AaaServer";

					if(Util.getCurrentService() != null)
					{
						appName = Util.getCurrentService().getDisplayName();
					}
					argJson.put(DigestParams.APP_NAME.dbValue(), appName);
					String argsData = argJson.toString();
					int confirmationPeriodDays = MailUtil.getConfirmationPeriod("system");

					JSONObject dataJson = new JSONObject();
					dataJson.put(DigestParams.APP_NAME.dbValue(), appName);
					dataJson.put("FIRST_NAME", user.getFirstName(true));
					dataJson.put("ACCOUNT_NAME", appAccount.getOrgName());
					dataJson.put("ADMIN_FULL_NAME", currentUser.getFullName());
					dataJson.put("ADMIN_EMAIL_ID", currentUser.getContactEmail());
					dataJson.put("EMAIL_ID", email);
					dataJson.put("EXPIRY_DAYS", confirmationPeriodDays);
					dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
					dataJson.put("SUPPORT_EMAIL_ID", Util.getSupportEmailId(user));

					// The multiplication runs in long because of 24L, so large periods cannot
					// overflow int. For example, 25 days gives 2,160,000,000 ms, which is above
					// Integer.MAX_VALUE (2,147,483,647).
					long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 24L * 60 * 60 * 1000);

					AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder()
							.setZid(user.getZuid())
							.setExpiryTime(resetPeriodinMilliseconds)
							.setArgsData(argsData)
							.setZidType("user")
							.setEmailId(email)
							.setAppName(appName)
							.setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
					// The digest keeps redirectURL as its service URL next to the confirmation
					// expiry.
					digestBuilder.setServiceUrl(redirectURL);
					SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.ACCESS_ZOHO_ACCOUNT, email, AccountsConstants.AccountType.ORG, dataJson);
					sendMail.setZaid(zaid)
					.setAppName(appName)
					.setLanguage(user.getLanguage())
					.setDigestBuilder(digestBuilder);
					sendMail.send();

					if(!result.containsKey("SUCCESS"))
					{
						result.put("SUCCESS", new ArrayList<>());
					}
					result.get("SUCCESS").add(email);
				}
			}
			else
			{
				if(!result.containsKey(IAMErrorCode.U101.getErrorCode()))
				{
					result.put(IAMErrorCode.U101.getErrorCode(), new ArrayList<>());
				}
				result.get(IAMErrorCode.U101.getErrorCode()).add(email);
			}
		}

		// The method returns null rather than an empty map when the emails array is empty.
		// Otherwise the keys are "SUCCESS", U107 (user in another account) and U101 (no such
		// user), each mapped to its emails.
		return result.size() > 0 ? result : null;
	}

	public List<KYCContact> getKYCContacts(int orgType, String[] zaaids, KYCContact.MYCDataRole role)
			throws IAMException 
	{
		List<KYCContact> contacts = null;
		com.zoho.accounts.internal.util.Util.validateMYCInputs(orgType, zaaids, role);
		// Invalid or unknown zaaids, and IAMExceptions, are logged and skipped. A
		// ResourceException stops the whole call with O147.
		for(String zaaid : zaaids)
		{
			try
			{
				if(IAMUtil.isValidZid(zaaid))
				{
					AppAccount acc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));

					if(acc != null)
					{
						String zoid = acc.getZaid();
						AccountKYCURI uri = Accounts.getAccountKYCURI(zoid);
						// For ALL, every KYC contact is fetched. Any other role adds a criteria
						// that keeps only contacts whose column for that role is true.
						if(KYCContact.MYCDataRole.ALL != role) {
							Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTKYCCONTACT.valueOf(role.name()), true);
							uri.addSubResource(Accounts.RESOURCE.ACCOUNTKYCCONTACT.table(), criteria);
						}
						else {
							uri.addSubResource(Accounts.RESOURCE.ACCOUNTKYCCONTACT.table());
						}
						AccountKYC kycDetails = uri.GET();

						if(kycDetails != null && kycDetails.getAccountKYCContactCount() > 0) 
						{
							List<AccountKYCContact> list = kycDetails.getAccountKYCContactList();
							if(contacts == null) {
								contacts = new ArrayList<>();
							}

							for(AccountKYCContact contact : list) 
							{
								KYCContact tempContact = ProtoToZliteUtil.toOrgKYCContact(contact);
								tempContact.setOrgType(orgType);
								contacts.add(tempContact);
							}

						}
						else
						{
							LOGGER.log(Level.INFO, "There are no KYC/Contacts has been associated to the matching ZAAID::{0}", zaaid);
						}
					}
					else
					{
						LOGGER.log(Level.WARNING, "No App Account With corresponding ZAAID : {0} and ORG_TYPE : {1}", new Object[] {zaaid, orgType});
					}
				}
				else
				{
					LOGGER.log(Level.WARNING, "Invalid ZAAID has passed ZAAIDS:{0}", zaaid);
				}
			}
			catch(IAMException e)
			{
				LOGGER.log(Level.SEVERE, "@@@Exception while fetching the  MYC Data for ZAAID : {0} , OrgType : {1} and MYCDataRole : {2} ", new Object[] {zaaid, orgType, role});
				LOGGER.log(Level.SEVERE, "@@@Exception while fetching the  MYC Data ", e);
			}
			catch(ResourceException e)
			{
				LOGGER.log(Level.SEVERE, "@@@Exception while fetching the  MYC Data", e);
				throw new IAMException(IAMErrorCode.O147);
			}
		}

		// This is null when no zaaid produced a contact.
		return contacts;
	}


//	App Temp Member

	public boolean disableTempAccess(int orgType, String zaaid) throws IAMException
	{
		// The temp access and temp member operations below delegate unchanged to AppModelUtil, or
		// to serviceOrgAPI for reads.
		return AppModelUtil.disableAppServiceTempAccess(orgType, zaaid);
	}

	public boolean updateTempAccess(int orgType, String zaaid, long expiryTimeInMills) throws IAMException {
		return AppModelUtil.updateAppServiceTempAccess(orgType, zaaid, expiryTimeInMills);
	}

	@Override
	public AppServiceTempAccess getTempAccess(int orgType, String zaaid) throws IAMException {
		return Util.serviceOrgAPI.getTempAccess(orgType, IAMUtil.getLong(zaaid));
	}

	public boolean addTempMember(int orgType, String zaaid, String zuid, String[] zarids) throws IAMException
	{
		return AppModelUtil.addTempMember(orgType, zaaid, zuid, zarids);
	}

	public boolean deleteTempMember(int orgType, String zaaid) throws IAMException
	{
		return AppModelUtil.deleteTempMember(orgType, zaaid);
	}

	public boolean transferTempMember(int orgType, String zaaid, String zuid, String[] zarids)
			throws IAMException
	{
		return AppModelUtil.transferTempMember(orgType, zaaid, zuid, zarids);
	}

	public String addNewDeviceUser(int orgType, String zaaid, String emailId, String password, String displayName) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			throw new IAMException(IAMErrorCode.AA126);
		}
		// Only a ticket, or an OAuth token issued to a MOBILE_APP client, may create device users.
		// Every other token type gets A103.
		if (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET && (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.OAUTHTOKEN
				|| AccountsUtil.getCurrentOAuthToken().getClientCategory()!=OAuthClientCategory.MOBILE_APP)) {
			throw new IAMException(IAMErrorCode.A103);
		}
		if (!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		if (Util.USERAPI.isEmailExist(emailId)) {
			throw new IAMException(IAMErrorCode.U106);
		}
		// This is the text after the first '@'. The email was already validated, so it is present.
		String domainNameFromEmail = emailId.substring(emailId.indexOf('@')+1);
		OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(domainNameFromEmail);
		// An email on a verified domain owned by a different org is refused. Unverified domains
		// are accepted whatever org holds them.
		if (orgDomain.isVerified() && orgDomain.getZOID() != user.getZOID()) {
			throw new IAMException(IAMErrorCode.O104);
		}
		if (!Util.isValid(password)) {
			throw new IAMException(IAMErrorCode.A107);
		}
		AppAccount currentAppAccount = IAMUtil.getCurrentAppAccount();
		// The role id comes from the current app account's name and the "DeviceUser" role.
		String zarid = ProtoUtil.getZarid(IAMUtil.getCurrentAppAccount().getAppName(), "DeviceUser");
		AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsVerified(true).build();
		// Device users are created with status 12 and type DEVICE. updateDeviceUser relies on
		// status 12 to recognise them. AboutMe records the org type and the creator's zuid.
		AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setDisplayName(displayName).setFirstName(displayName).setAboutMe("Type : " + currentAppAccount.getOrgType() + " Created by : " + user.getZuid()).setUserStatus(12).setUserType(AccountsConstants.UserType.DEVICE.getValue()).setReferrer(currentAppAccount.getAppName())
				.addUserEmail(ue);

		AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
		uB.setPassword(p);

		URI uri = RestProtoUtil.POST(Accounts.getUserURI(currentAppAccount.getZOID()).addAttribute("SERVICE_NAME", currentAppAccount.getAppName()), uB.build());
		// The new zuid is read from the URI returned by the POST. Null means the user was not
		// created, so no membership is attempted.
		String deviceZuid = uri.getResourceInstance();
		if (deviceZuid == null) {
			throw new IAMException(IAMErrorCode.Z101, "Unknown exception occurred while creating device Zuid");
		}
		AccountMember deviceMember = new AccountMember(Long.parseLong(deviceZuid), zarid);
		deviceMember.setUserType(8);
		if (addMember(orgType, currentAppAccount.getZAAID(), deviceMember)) {
			try {
				AppAccountDevices device = AppAccountDevices.newBuilder().setDeviceId(deviceZuid).setDisplayName(displayName).build();
				// The devices record is posted only after the membership succeeded. A failure here
				// is reported as Z101 with the resource error message.
				Accounts.getAppAccountDevicesURI(user.getZoid(), currentAppAccount.getZaaid()).POST(device);
				return deviceZuid;
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while adding app account device", e);
				throw new IAMException(IAMErrorCode.Z101, e.getErrorMessage());
			}
		}
		throw new IAMException(IAMErrorCode.Z101, "Exception while adding device user to app account");
		
	}

	public void updateDeviceUser(int orgType, String zaaid, String zuid, String password, String displayName,int deviceStatus) throws IAMException {
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			throw new IAMException(IAMErrorCode.AA126);
		}
		if (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET && (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.OAUTHTOKEN
				|| AccountsUtil.getCurrentOAuthToken().getClientCategory()!=OAuthClientCategory.MOBILE_APP)) {
			throw new IAMException(IAMErrorCode.A103);
		}
		User deviceUser = Util.USERAPI.getUserFromZUID(zuid);
		// Status 12 is the status addNewDeviceUser gives device users. Any other user, or an
		// unknown zuid, is rejected with U107.
		if(deviceUser == null ||  deviceUser.getUserStatus() != 12) {
			LOGGER.log(Level.INFO, "Invalid Device user sent, device zuid {0} ",new Object[] {zuid});
			throw new IAMException(IAMErrorCode.U107);
		}
		if(IAMUtil.getCurrentAppAccount() == null) {
			LOGGER.log(Level.SEVERE, "No AppAccount set in the request");
			throw new IAMException(IAMErrorCode.A101);
		}
		// The zaaid in the request must match the app account bound to the current thread,
		// ignoring case. A caller cannot update devices of another app account.
		if(!IAMUtil.getCurrentAppAccount().getZaaid().equalsIgnoreCase(zaaid)) {
			LOGGER.log(Level.SEVERE, "App Account mismatch: Current App Account set in thread local {0}, zaaid sent in request {1}", new Object[] {IAMUtil.getCurrentAppAccount().getZaaid(),zaaid});
			throw new IAMException(IAMErrorCode.A101);
		}
		AppAccountDevices devices = null;
		try {
			devices = Accounts.getAppAccountDevicesURI(user.getZoid(), zaaid, zuid).GET();
		}catch(ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting app account devices", e);
		}
		// A ResourceException on the GET ends here too. A lookup failure and a missing device both
		// give WEBAUTH010.
		if(devices == null) {
			throw new IAMException(IAMErrorCode.WEBAUTH010);
		}
		// A deviceStatus of -1 means the enabled state is left unchanged. Any other value is
		// passed to getDeviceStatus before the stored devices record is touched.
		if (deviceStatus!=-1) {
			OAuthInstallableDeviceStatus.getDeviceStatus(deviceStatus,false);
		}
		
		// The password is written on its own PUT, before the name and status checks. It is applied
		// even when nothing else changes, and it is not undone if a later step fails.
		if (IAMUtil.isValid(password)) {
			AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
			PasswordURI passuri = Accounts.getPasswordURI(deviceUser.getZaid(), deviceUser.getZuid());
			RestProtoUtil.PUT(passuri, p);
		}
		AppAccountDevices.Builder updatedDevice = AppAccountDevices.newBuilder();
		boolean updateRequired=false;
		AccountsProto.Account.User.Builder updatedDeviceUser = AccountsProto.Account.User.newBuilder();
		// The comparison ignores case, so a new name that differs only in case is not written to
		// the user or to the device record.
		if (!deviceUser.getDisplayName().equalsIgnoreCase(displayName)) {
			updatedDeviceUser.setDisplayName(displayName).setFirstName(displayName);
			RestProtoUtil.PUT(Accounts.getUserURI(deviceUser.getZOID(),deviceUser.getZuid()), updatedDeviceUser.build());
			updatedDevice.setDisplayName(displayName);
			updateRequired=true;
		}
		// The device record is written only for fields that actually changed. A status equal to
		// the stored isEnabled value adds nothing to the update.
		if (deviceStatus!=-1 && devices.getIsEnabled() != deviceStatus) {
			updateRequired=true;
			updatedDevice.setIsEnabled(deviceStatus);
		}
		if(updateRequired) {
			try {
				Accounts.getAppAccountDevicesURI(user.getZoid(), zaaid,zuid).PUT(updatedDevice.build());
			}catch(ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while updating app account devices", e);
				throw new IAMException(IAMErrorCode.Z101, e.getErrorMessage());
			}
		}

	}
    
    public String handlePayloadEncryption(int orgType, String zaaid, boolean isPayloadEncryptionEnabled) throws IAMException{
        // An invalid zaaid yields null without any lookup or write.
        if(!IAMUtil.isValid(zaaid)){
            return null;
        }
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid));
        validateAppAccountStatus(appAccount);
        URI uri = Accounts.getAppAccountServiceInfoURI(appAccount.getZaid(),appAccount.getZaaid(),appAccount.getOrgType());
        AppAccountServiceInfo.Builder infoBuilder = AppAccountServiceInfo.newBuilder();
        if(isPayloadEncryptionEnabled){
            String payLoadHash = appAccount.getPayLoadEncryptedHash();
            // Already encrypted: return the stored hash and skip the write entirely.
            if(appAccount.IsPayLoadEncrypted()){
                return payLoadHash;
            }
            infoBuilder.setIsPayloadEncrypted(1);
            if(!IAMUtil.isValid(payLoadHash)){
                Object[] types = {AccountsConstants.OrgType.ONE.getType(),AccountsConstants.OrgType.DIRECTORY.getType()};
                // When this account has no hash of its own, reuse the hash of any service under
                // the same zaid whose sub-service type is ONE or DIRECTORY and that already has
                // one, so those services share a hash.
                AppAccountServiceInfo accountServiceInfo = (AppAccountServiceInfo) RestProtoUtil.GET(Accounts.getAppAccountServiceInfoURI(appAccount.getZaid(),"_@DOUBLE_SLASH@","_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, Criteria.Comparator.IN, types).and(new Criteria((Enum)Accounts.RESOURCE.APPACCOUNTSERVICEINFO.PAYLOAD_ENCRYPTION_HASH, Criteria.Comparator.NOT_EQUALS, (Object)null))).build());
                if(accountServiceInfo!=null){
                    infoBuilder.setPayloadEncryptionHash(accountServiceInfo.getPayloadEncryptionHash());
                }
            }
        }
        else{
            // Disabling only clears the flag. The stored hash is left untouched and null is
            // returned.
            infoBuilder.setIsPayloadEncrypted(0);
        }
        RestProtoUtil.POSTonPUT(uri, infoBuilder.build());
        if(isPayloadEncryptionEnabled){
           // appAccount was read before the write, so a hash copied in from another service is not
           // visible here; only a hash the account already held is returned directly, and
           // otherwise the stored row is read back.
           if(IAMUtil.isValid(appAccount.getPayLoadEncryptedHash())){
               return appAccount.getPayLoadEncryptedHash();
           }
            // Reads the hash the write left on the service info.
            AppAccountServiceInfo serviceInfo = (AppAccountServiceInfo) RestProtoUtil.GET(uri);
            return serviceInfo.getPayloadEncryptionHash();
        }
        return null;
    }
    
    @Override
    public Map<Integer, List<String>> getChildAppServices(int orgType,String bundleZid) throws IAMException{
        AppService app = AppModelUtil.validateAndGetAppServiceFromZID(orgType, bundleZid, false);
        AppAccountChildZID[] zids = (AppAccountChildZID[]) RestProtoUtil.GETS(Accounts.getAppAccountChildZIDURI(app.getZaid(),bundleZid));
        // Returns null, not an empty map, when the bundle has no child zids. Child zids are
        // grouped by child org type in the order received.
        if(zids!=null && zids.length!=0) {
            Map<Integer, List<String>> zidData = new HashMap<>();
            for(AppAccountChildZID zid:zids) {
                if(!zidData.containsKey(zid.getChildOrgType())) {
                    zidData.put(zid.getChildOrgType(), new ArrayList<>());
                }    
                zidData.get(zid.getChildOrgType()).add(zid.getChildZid());
            }
            return zidData;
        }        
        return null;
    }
    
    public long addAppAccountWithDomain(int orgType,AppAccount appAccount,String orgDomain,boolean isPrimary,boolean isRegisteredByZoho) throws IAMException{
        // The account is read back only to get its ZOID for the domain. If adding the domain
        // fails, the new app account remains.
        long zaaid = addAppAccount(orgType, appAccount);
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType,zaaid);
        Util.ORGAPI.addOrgDomain(String.valueOf(appAcc.getZOID()), orgDomain, isPrimary, isRegisteredByZoho);
        return zaaid;
    }
    
    public boolean pauseAppAccount(int orgType,String zaaid,boolean toPause) throws IAMException{
        return AppModelUtil.pauseAppService(orgType, zaaid,toPause);
    }
 
    public Map<String,List<String>> pauseAppService(int parentOrgType,String parentZid,Map<String,List<String>> childAppServices,boolean toPause ) throws IAMException{
        return AppModelUtil.pauseAppService(parentOrgType, parentZid, childAppServices, toPause);
    }

    public boolean increaseAppAccountCount(int orgType, String zaaid,int count) throws IAMException {
        if(!IAMUtil.isValidZid(zaaid)) {
            return false;
        }
        // A zaaid that does not resolve to a zaid returns false instead of throwing.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)){
            return false;
        }
        // Count must be from 1 to the configured limit. The value is written as given, not added
        // to the stored count.
        if(count > AccountsConfiguration.APPACCOUNT_COUNT_LIMIT.toIntValue() || count <=0){
            throw new IAMException(IAMException.IAMErrorCode.AA116);
        }
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
        
        AccountsProto.Account.Policy appAccPol =  AccountsProto.Account.Policy.newBuilder().setPolicyKey(serviceName + AccountsInternalPolicy.APP_ACCOUNT_COUNT_SUFFIX.getPolicyName()).setPolicyValue(String.valueOf(count)).build();
        // POSTonPUT creates the policy when absent and replaces it otherwise.
        RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zaid,serviceName + AccountsInternalPolicy.APP_ACCOUNT_COUNT_SUFFIX.getPolicyName()),appAccPol);
        return true;
    }
    
    @Override
    public long getAppAccountCount(int orgType, String zaid) throws IAMException {
        if(!IAMUtil.isValidZid(zaid)) {
            return -1;
        }
        // A valid zid with no org is an error, unlike an invalid zid, which returns -1.
        if(Util.ORGAPI.getOrg(Long.valueOf(zaid))==null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        long count = -1;
        try {
            String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
            // Any failure reading the policy is logged and the method returns -1, the same value
            // as for an invalid zid.
            count = AppModelUtil.getOrgAppAccountServicePolicyCount(zaid, serviceName, AccountsConstants.AccountType.ORG.name());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while fetching appaccount policy", e);
        }
        return count;
    }

    /**
     * orgType is not used; the zaid is derived from the zaaid alone.
     */
    public String getZaid(int orgType, String zaaid) throws IAMException {
        return RestProtoUtil.getZAIDFromZAAID(zaaid);
    }

    private boolean isMemberPresentInExternalType(int orgType, AppAccount appAccount, long zuid) throws IAMException{
        // A missing app account counts as "member not present" rather than an error.
        if(appAccount == null){
            return false;
        }
        return getExternalMember(orgType, appAccount.getZAAID(), zuid) != null;
    }
    
    /**
     * A missing app account counts as "member not present" rather than an error.
     */
    private boolean isMemberPresentInInternalType(int orgType, AppAccount appAccount, long zuid) throws IAMException{
        if(appAccount == null) {
            return false;
        }
        return RestProtoUtil.GET(Accounts.getAccountMemberURI(appAccount.getZOID(), appAccount.getZaaid(), orgType, zuid)) != null;

    }
    
    public boolean addTempMemberForParent(int orgType, String zaaid, int childOrgType, String childZid,String zuid,String[] zarids) throws IAMException {
        return AppModelUtil.addTempMemberForParent(orgType, zaaid, childOrgType, childZid, zuid, zarids);
    }
    
    public boolean transferTempMemberForParent(int orgType, String zaaid, int childOrgType, String childZid,String zuid,String[] zarids) throws IAMException {
        return AppModelUtil.transferTempMemberForParent(orgType, zaaid, childOrgType, childZid, zuid, zarids);
    }

    public boolean addOrUpdateOrgCustomRoles(String zaid,String zuid,List<OrgCustomRole> addRoles,List<OrgCustomRole> deleteRoles) throws IAMException {          
        // Nothing to add or delete: no app account is created and false is returned.
        if((addRoles==null || addRoles.isEmpty()) && (deleteRoles==null || deleteRoles.isEmpty())) {
            return false;
        }
        User user = Util.getValidatedUser(zuid);       
        String screenName = OrgType.ACCOUNTS.getServiceName() + "." + zaid;
        AppAccount appaccount = Util.appAccountVOAPI.getAppAccountByScreenName(OrgType.ACCOUNTS.getType(), IAMUtil.getLong(zaid), screenName);
        Long zaaid = null;
        // The custom roles live on a per-org app account of ACCOUNTS type with screen name
        // "<service name>.<zaid>". It is created on first use, owned by the current user.
        if(appaccount==null) { //creating default appAccount for accounts service
            User currentUser = IAMUtil.getCurrentUser();
            AppAccount appAccount = new AppAccount(IAMUtil.getLong(zaid), 0L, null,
                    screenName, OrgType.ACCOUNTS.getType(), currentUser.getZUID());
            zaaid =  Util.appAccountVOAPI.addAppAccount(OrgType.ACCOUNTS.getType(), appAccount);
        } else {
            zaaid = appaccount.getZAAID();
        }
        
        boolean isAdded = false;
        boolean isDeleted = false;
        if(addRoles!=null && !addRoles.isEmpty()){
            AccountMember accMem = Util.appAccountVOAPI.getMember(OrgType.ACCOUNTS.getType(), zaaid, user.getZUID());
            List<AppAccountService.AccountMember.AccountMemberRole> memberRolesList = new ArrayList<>();
            for(OrgCustomRole role:addRoles) {
                String zarid = ProtoUtil.getZarid(OrgType.ACCOUNTS.getServiceName(), role.getVal());
                // Roles the member already holds are dropped, so repeated calls do not post
                // duplicate roles.
                if(accMem!=null && accMem.getZarids()!=null && accMem.getZarids().contains(zarid)) {
                    continue;
                }
                memberRolesList.add(AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
            }
            if(!memberRolesList.isEmpty()) {
                // No member yet: create it with the roles in one POST. Otherwise the roles are
                // posted under the existing member.
                if(accMem==null) {
                    AppAccountService.AccountMember.Builder accMemProto =  AppAccountService.AccountMember.newBuilder();
                    accMemProto.setZid(user.getZuid());
                    accMemProto.addAllAccountMemberRole(memberRolesList);
                    RestProtoUtil.POST(Accounts.getAccountMemberURI(zaid,zaaid,OrgType.ACCOUNTS.getType()), accMemProto.build());
                } else {
                    AccountMemberRoleURI uri = Accounts.getAccountMemberRoleURI(accMem.getZaid(), zaaid, OrgType.ACCOUNTS.getType(), user.getZuid());
                    RestProtoUtil.POST(uri, memberRolesList.toArray(new AppAccountService.AccountMember.AccountMemberRole[memberRolesList.size()]));
                }
                isAdded = true;
            }
        }
        if(deleteRoles!=null && !deleteRoles.isEmpty()){
            // Re-read the member after the add step, so roles just added are part of the current
            // role set.
            AccountMember accMem = Util.appAccountVOAPI.getMember(OrgType.ACCOUNTS.getType(), zaaid, user.getZUID());
            if(accMem!=null && accMem.getZarids()!=null && !accMem.getZarids().isEmpty()) {
                List<String> zarids = new ArrayList<>();
                for(OrgCustomRole role:deleteRoles) {
                    String zarid = ProtoUtil.getZarid(OrgType.ACCOUNTS.getServiceName(), role.getVal());
                    // A role listed in both lists is kept, so add wins over delete. Roles the
                    // member does not hold are skipped, so no DELETE is sent for them.
                    if((addRoles!=null && addRoles.contains(role)) || !accMem.getZarids().contains(zarid)) {
                        continue;
                    }
                    zarids.add(zarid);
                }
                if(!zarids.isEmpty()) {
                    // Removing every role the member holds deletes the member record itself rather
                    // than leaving a member with no roles.
                    if(zarids.size()==accMem.getZarids().size()) {
                        RestProtoUtil.DELETE(Accounts.getAccountMemberURI(accMem.getZaid(), accMem.getZAAID(), OrgType.ACCOUNTS.getType(), accMem.getZuid()));
                    } else {
                        RestProtoUtil.DELETE(Accounts.getAccountMemberRoleURI(accMem.getZaid(), accMem.getZAAID(), OrgType.ACCOUNTS.getType(), accMem.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.IN,zarids)).build());
                    }
                    isDeleted = true;
                }
            }
        }
        // True only when each non-empty list caused a change. If every requested role is already
        // held, or none to delete is held, the result is false.
        return  (addRoles==null || addRoles.isEmpty() || isAdded) && (deleteRoles==null || deleteRoles.isEmpty() || isDeleted);
    }

    public List<OrgCustomRole> getOrgCustomRoles(String zaid,String zuid) throws IAMException{
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccountByScreenName(OrgType.ACCOUNTS.getType(), IAMUtil.getLong(zaid), OrgType.ACCOUNTS.getServiceName() + "." + zaid);
        if(appAccount!=null) {
            long zaaid = appAccount.getZAAID();
            // Null when either the ACCOUNTS app account or the member is absent, so callers cannot
            // tell "no roles" from "no member".
            AccountMember accMem = Util.appAccountVOAPI.getMember(OrgType.ACCOUNTS.getType(), zaaid, IAMUtil.getLong(zuid));
            if(accMem!=null) {
                return OrgCustomRole.getOrgCustomRoles(accMem.getZarids());
            }
        }
        return null;
    }
    
    public String getUnverifiedInvitationURL(int orgType, String zaaid, String emailID) throws IAMException {
        
        if(orgType == -1 || !IAMUtil.isValidZid(zaaid)){
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        
        if(!IAMUtil.isValidEmailId(emailID)){
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(zaid == null){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        User currentUser = IAMUtil.getCurrentUser();
        // The caller must belong to the same org as the app account, or own the invited email
        // address.
        if(!currentUser.getZaid().equals(zaid) && currentUser.getEmail(emailID) == null) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        if(!AccountsConfiguration.ALLOWED_ORGS_TO_GET_UNVERIFIED_INVITATION_URL.checkCommaSpearatedList(zaid, false)){
            throw new IAMException(IAMException.IAMErrorCode.ACL06);
        }
        
        Invitation invitation = Util.appAccountVOAPI.getAppAccountInvitation(orgType, Long.valueOf(zaaid), emailID);
        
        if(invitation == null){
            throw new IAMException(IAMException.IAMErrorCode.INV001);
        }
        
        // Mark the invitation as unverified, keeping any existing args data, so later reads see
        // the flag.
        if(!invitation.isUnverifedInvitation()){
            JSONObject invitationDetailsJson = null;
            if(Util.isValid(invitation.getArgsData())){
                invitationDetailsJson = new JSONObject(invitation.getArgsData());
            }
            else{
                invitationDetailsJson = new JSONObject();
            }

            invitationDetailsJson.put("IS_UNVERIFIED_INVITATION", true);
            RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid,emailID,invitation.getAppaccountInvitationId()), InvitationDetails.newBuilder().setArgsData(invitationDetailsJson.toString()).build());
        }

        //get digest
        String encryptedDigest = null;

        Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.EMAIL_ID, emailID).and(Accounts.RESOURCE.DIGEST.ZID, zaaid).and(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, DigestType.UNVERIFIED_INVITATION.dbValue());
        // Newest digest first, so only the latest UNVERIFIED_INVITATION digest for this email and
        // zaaid is considered. It is reused until it expires.
        AccountsProto.Account.Digest digest = (AccountsProto.Account.Digest) RestProtoUtil.GET(Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).setOrderBy(Accounts.RESOURCE.DIGEST.CREATED_TIME.column(), false).build());

        // A new digest is created when none exists or the latest has expired. Its args carry the
        // invitation id and org type.
        if(digest==null || digest.getExpiryTime() < System.currentTimeMillis()){

            JSONObject argsJSON = new JSONObject();
            argsJSON.put(DigestParams.APPACCONT_INV_ID.dbValue(), invitation.getAppaccountInvitationId());
            argsJSON.put(DigestParams.ORG_TYPE.dbValue(), orgType);

            String appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
            String fromUrl = invitation.getAcceptUrl();

            int confirmationPeriodDays = MailUtil.getConfirmationPeriod(zaid);
            // The L suffix makes the multiplication long; as int, 25 days would give
            // 2,160,000,000, past the int maximum, and wrap negative. For 7 days the expiry is now
            // + 604,800,000 ms.
            long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 86400000L);

            AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(zaaid).setServiceUrl(fromUrl).setExpiryTime(resetPeriodinMilliseconds).setZidType("account").setEmailId(invitation.getEmailId()).setAppName(appName).setArgsData(argsJSON.toString()).setDigestType(DigestType.UNVERIFIED_INVITATION.dbValue());

            DigestURI digestUri = Accounts.getDigestURI("system");
            encryptedDigest = RestProtoUtil.POST(digestUri, digestBuilder.build()).getResourceInstance();
        }
        else{
            encryptedDigest = digest.getDigest();
        }

        try{
            // The URL carries the decrypted digest. A decryption failure is logged and surfaces as
            // Z101.
            String decryptedValue = CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", encryptedDigest,true);
            return Util.getIAMURL() + MailType.INVITE_ACCOUNT.getURI() + "/" + decryptedValue; 
        }
        catch (Exception e) {
            String message = "Exception while decrypting invitaton digest for type - " + orgType + ", ZAAID - " + zaaid;
            LOGGER.log(Level.SEVERE, message, e);
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }
    
    public boolean createUnverifiedAppAccountInvitation(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean useCallback) throws IAMException {
        return processAppAccountUserInvite(type, invitation, ipAddress, customParam, ipAddress, useCallback, false, false, true);
    }

    public boolean updateUnverifiedAppAccountInvitation(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, int idp) throws IAMException {
        return processAppAccountUserReInvite(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, null, idp, false, false, null, -1L, true);
    }

	@Override
	public boolean associatePartnerOrg(int orgType, String zaaid, String partnerZaid) throws IAMException {
		// The app account is the child and the partner the parent in a P2C relation.
		return associateRelation(orgType, zaaid, partnerZaid, AccountsConstants.ZIDRelationType.P2C.getType());
	}

	@Override
	public boolean disassociatePartnerOrg(int orgType, String zaaid) throws IAMException {
		return disassociateRelation(orgType, zaaid);
	}

	@Override
	public Map<String, String> getAllAppAccountsForPartner(int orgType, String partnerZaid) throws IAMException {
		return getRelatedZids(orgType, partnerZaid, AccountsConstants.ZIDRelationType.P2C.getType());
	}

	@Override
	public AppAccount convertToAppService(AppService app) {
		return app == null || app instanceof AppAccount ? (AppAccount) app : app.toAppAccount();
	}

	@Override
	public AccountMember convertToAppServiceMember(AppServiceMember member) {
		return member == null || member instanceof AccountMember ? (AccountMember) member : member.toAccountMember();
	}

}
