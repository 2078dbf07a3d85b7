package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.CRMDataPushType;
import com.zoho.accounts.AccountsConstants.Header;
import com.zoho.accounts.AccountsConstants.IDPAppType;
import com.zoho.accounts.AccountsConstants.OrgExposedTypes;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI {

    public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

    /**
     * Links a ZAID to an app account's service org. The first link for a given sub-org type
     * creates the service org, and its type record if needed. Later links only add another ZAID
     * row.
     */
    public boolean addAppAccountZAID(int orgType, String zaaid, String zaid) throws IAMException {
        final int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(parentOrg, zaaid)
            .addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),
                new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType)));
        // No service org exists yet for this zaaid with this sub-org type, so the full record is
        // built from the app account.
        if(sorg == null){
            AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
            validateAppAccountStatus(appAcc);
            ServiceOrgType sorgType = RestProtoUtil.GET(AccountsInternal.getServiceOrgTypeURI(parentOrg));
            // The service org type is created before the service org is posted under parentOrg.
            if(sorgType == null) {
                OrgType sot = OrgType.valueOf(parentOrg, false, true, true);
                RestProtoUtil.POST(AccountsInternal.getServiceOrgTypeURI().addAttribute("__ORG_TYPE__", parentOrg),
                    ServiceOrgType.newBuilder().setOrgType(parentOrg).setServiceName(sot.getServiceName()).build());
            }
            ServiceOrg.Builder serviceOrgB = ServiceOrg.newBuilder();
            OrgExposedTypes exposedType = OrgExposedTypes.getOrgExposedTypes(appAcc.isExposed());
            // An unrecognised exposed value falls back to NORMAL_ORG.
            if (exposedType == null){
                exposedType = OrgExposedTypes.NORMAL_ORG;
            }
            int isExposed = exposedType.getType();
            int environment = AccountsConstants.Environment.getValidEnvironment(appAcc.getEnvironment());
            serviceOrgB.setOrgName(appAcc.getOrgName())
                .setDescription(appAcc.getDescription())
                .setCreatedBy(String.valueOf(appAcc.getCreatedBy()))
                .setIsExposed(isExposed)
                .setEnvironment(environment)
                .setZsoid(zaaid);
            ServiceOrgSubService.Builder suborg = ServiceOrgSubService.newBuilder()
                .setSubOrgType(orgType)
                .setDescription(appAcc.getDescription())
                .setZuid(String.valueOf(appAcc.getCreatedBy()))
                .setIsExposed(isExposed)
                .setEnvironment(environment);
            ServiceOrgZAID.Builder sorgZaid = ServiceOrgZAID.newBuilder().setZaid(zaid);
            serviceOrgB.addServiceOrgSubService(suborg).addServiceOrgZAID(sorgZaid);
            RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(parentOrg)
                .addHeader(Header.SERVICE_MIGRATION_MODE.getValue(),"true"), serviceOrgB.build()).getResourceInstance();
        }
        else{
            RestProtoUtil.POST(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid),
                ServiceOrgZAID.newBuilder().setZaid(zaid).build());
        }
        return true;
    }

    public boolean deleteAppAccountZAID(int orgType, String zaaid, String zaid) throws IAMException {
       final int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid, zaid));
    }

    public List<String> getAppAccountZAIDs(int orgType, String zaaid) throws IAMException {
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
        validateAppAccountStatus(appAcc);
        final int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Returns null rather than an empty list when the service has no ZAID rows.
        ServiceOrgZAID[] zaids = (ServiceOrgZAID[])RestProtoUtil.GETS(AccountsInternal.getServiceOrgZAIDURI(parentOrg,
                zaaid));
        if(zaids == null){
            return null;
        }
        List<String> zaidList = new ArrayList<>(zaids.length);
        for (ServiceOrgZAID zaid : zaids) {
            zaidList.add(zaid.getZaid());
        }
        return zaidList;
    }

    public AppAccount getAppAccountByZAID(int orgType, String zaid) throws IAMException {
        final int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);
        // Matches on both the ZAID and the sub-org type. IGNORE_DEFAULT_CRITERIA stops the server
        // from adding its own default filters.
        ServiceOrg serviceOrg = RestProtoUtil.GET(
            AccountsInternal.getServiceOrgURI(parentOrg).getQueryString()
                .setCriteria(
                    new Criteria(AccountsInternal.RESOURCE.SERVICEORGZAID.ZAID, zaid).and(subSercriteria))
                .build().addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true"));
        return Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(serviceOrg.getZsoid()));
    }

    /**
     * A zaaid of -1 is never pushed and returns false. An unrecognised module code also ends in
     * false.
     */
    public boolean updateFieldsToCRMsalesAccount(int orgType,long zaaid, int moduleCode,JSONObject customFields)throws IAMException{
        if (zaaid != -1l) {
            String appName ="";
            String serviceName ="";
            try {
                AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
                validateAppAccountStatus(appAccount);
                appName = appAccount.getAppName();
                if(! com.zoho.accounts.internal.util.Util.isServiceAllowedForCRMUseCase(CRMDataPushType.UPDATE_CUSTOM_INFO, appName)){
                    return false;
                }
                // Do not push for orgs created by partners
                boolean isOrgCreatedByPartner =false;
                // Partner orgs are skipped. The assignment inside the condition also passes that
                // flag to the push-enabled check.
                if((isOrgCreatedByPartner = appAccount.getIsPartnersOrg())
                        || !Util.isCRMPushEnabledForAppAccount(appAccount.getZaaid(), appAccount, appName, isOrgCreatedByPartner) ) {
                    return false;
                }
                serviceName=appAccount.getAppName();
                serviceName = com.zoho.accounts.internal.util.Util.getAppNameFromAppAccountForCRMPush(appAccount.getZaid(), appAccount.getZaaid(), appAccount.getAppAccountService().getOrgType(), appAccount.getAppName());
                // An invalid resolved service name means the push is skipped and false is
                // returned.
                if(!IAMUtil.isValid(serviceName)){
                    LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : Skipped due to bundle type", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(),
                            "serviceName", serviceName));
                    return false;
                }
                // POTENTIALS and POTENTIAL_NOTES key the record by zaaid, while ACCOUNTS keys it
                // by the creator's email.
                if(AccountsConstants.CRMASalesAccountModule.POTENTIALS.dbValue() == moduleCode){
                    AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zaaid+"", serviceName, moduleCode, customFields, appAccount.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zaaid+""));
                    LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Potential module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(),
                            "serviceName", serviceName));
                    return true;
                }else if(AccountsConstants.CRMASalesAccountModule.ACCOUNTS.dbValue() == moduleCode){
                    User user = Util.USERAPI.getUserFromZUID(appAccount.getCreatedBy()+"");
                    // The contact email is preferred, and the primary email is used when no valid
                    // contact email exists.
                    String email = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail()
                        : user.getPrimaryEmail();
                    AuditProxy.getAuditAPI().
                            sendCustomInfoUpdateNotification(email, serviceName, moduleCode, customFields, appAccount.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zaaid+""));
                    LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Accounts module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(),
                            "serviceName", serviceName));
                    return true;
                }else if(AccountsConstants.CRMASalesAccountModule.POTENTIAL_NOTES.dbValue() == moduleCode){
                    AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(zaaid+"", serviceName, moduleCode, customFields, appAccount.getCreatedBy()+"", com.zoho.accounts.internal.util.Util.getRemoteIpAddress(zaaid+""));
                    LOGGER.log(Level.FINE, com.zoho.accounts.internal.util.Util.getLogMessage("@@@@CRM PUSH : data pushed in Notes module", "zaaid", appAccount.getZaaid(), "orgName", appAccount.getOrgName(),
                            "serviceName", serviceName));
                    return true;
                }
            }catch (ResourceException e) {
                throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating custom fields given by service appAccount orgType : "+orgType+" zaaid : "+zaaid+" moduleCode : "+moduleCode+" appName"+appName+ "serviceName : "+serviceName+" fields : "+customFields, e);
                throw new IAMException(IAMException.IAMErrorCode.G101);
            }
        }
     return false;
    }

    /**
     * Raises the org's MAX_USERS policy so it covers the requested count. It never lowers it: if
     * the current limit already suffices, it returns true without updating.
     */
    public boolean updateMaxOrgUsers(int orgtype, long zaaid, long count) throws IAMException {
        // Reject counts above the configured limit
        if(Util.getLong(AccountsConfiguration.getConfiguration("max.org.users.update","2000")) < count) {
            throw new IAMException(IAMException.IAMErrorCode.O129);
        }
       String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        long zoid = Util.getLong(zaid);

        long activeAccountMembersCount = Util.appAccountVOAPI.getMemberCount(orgtype, zaaid, 1);
        long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);

        // Add a 10% margin to the requested count

        count = (long) (count +(count * 0.1));

        // Active org users outside this app account are added on top. For example, a count of 110
        // with 50 active org users and 30 active account members gives 110 + 20 = 130.
        long incCount = count + (activeOrgUsersCount - activeAccountMembersCount);

        OrgPolicy policy = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(zoid);

        if(incCount <= policy.getMaxAllowedUsers()){
            return true;
        }

       return com.adventnet.iam.internal.Util.ORGAPI.updateOrgPolicy(zoid, OrgPolicy.Policy.MAX_USERS.getName(), String.valueOf(incCount));
    }

    public long getMaxOrgUsers(int orgType, long zaaid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        // With no policy on record, the configured default (1000 unless set) is returned.
        OrgPolicy policy = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(Long.valueOf(zaid));
        if (policy != null) {
            return policy.getMaxAllowedUsers();
        } else {
            LOGGER.log(Level.WARNING, "Invalid OrgPolicy data founded for zaid {0}, serviceName - {1}", new Object[]{zaid, IAMProxy.getServiceName()});
            return Integer.parseInt(AccountsConfiguration.getConfiguration("default.org_max_users.count", "1000"));
        }
    }

    /**
     * Returns null both when there are no OIDC apps and when the lookup fails. A ResourceException
     * is logged, not thrown.
     */
    @Override
    public List<String> getAllOIDCAppIDs (int orgType, String zaaid) throws IAMException{
        List<String> allApps = null;
        String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        try{
            SAMLSpApp[] allOIDCApps = Accounts.getSAMLSpAppURI(zoid, zaaid)
                    .getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_TYPE, IDPAppType.OIDC.getAppType()))
                    .build().GETS();
            if(allOIDCApps == null) {
                return null;
            }
         for (SAMLSpApp app : allOIDCApps) {
             // The list is created only on the first app, so an empty result array also yields
             // null.
             if(allApps == null) {
                 allApps = new ArrayList<>();
             }
             allApps.add(app.getAppId());
            }
        }
        catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
        }
        return allApps;
    }

    @Override
    public OIDCAppVO getOIDCApp(int orgType, String zaaid, String appId) throws IAMException {
        try {
            String zoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
            // One GET loads the app together with its OIDC client rows and its attributes.
            SAMLSpApp oidcApp = Accounts.getSAMLSpAppURI(zoid, zaaid, appId)
                .addSubResource(Accounts.RESOURCE.OIDCAPP.table())
                .addSubResource(Accounts.RESOURCE.SAMLSPAPPATTRIBUTE.table()).GET();
            // A missing app gives A102. An app of a type other than OIDC gives OIDC101.
            if (oidcApp == null)
            {
                    throw new IAMException(IAMException.IAMErrorCode.A102);
            }
            if (oidcApp.getAppType() != IDPAppType.OIDC.getAppType())
            {
                    throw new IAMException(IAMException.IAMErrorCode.OIDC101);
            }
            List<OIDCApp> oidcApps = oidcApp.getOIDCAppList();
            // Client ZIDs are comma-joined, for example "z1,z2". The value stays null if the app
            // has no client rows.
            StringBuilder clientZid = null;
            if(oidcApps != null) {
                for (OIDCApp app : oidcApps) {
                    if(clientZid == null) {
                        clientZid = new StringBuilder();
                    }
                    else {
                        clientZid.append(',');
                    }
                    clientZid.append(app.getClientZid());
                }
            }
            OIDCAppVO appVO = new OIDCAppVO(oidcApp.getAppName(), oidcApp.getIdentifier(), oidcApp.getAppId(),
                    oidcApp.getIsEnabled(), clientZid == null ? null : clientZid.toString());
            List<SAMLSpAppAttribute> spAttrs = oidcApp.getSAMLSpAppAttributeList();
            if(spAttrs == null) {
                return null;
            }
            for (SAMLSpAppAttribute at : spAttrs) {
                OIDCConstants.OIDCServiceBasedConfs conf = OIDCConstants.OIDCServiceBasedConfs.getServiceBasedConf(at.getAttributeName());
                // Attribute names with no matching service-based conf are ignored.
                if(conf == null) {
                    continue;
                }
                switch (conf) {
                    case FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS:
                        // An attribute value of 1 marks the feature as on. Any other value passes
                        // false.
                        appVO.setAtCustomClaims(at.getAttributeValue() == 1, getAttributeasReadable(at.getCustomAttributeValue()));
                        break;
                    case FETCH_ID_TOKEN_CUSTOM_CLAIMS:
                        appVO.setIdCustomClaims(at.getAttributeValue() == 1, getAttributeasReadable(at.getCustomAttributeValue()));
                        break;
                    case OAUTH_OIDC_BACKCHANNEL_LOGOUT:
                        appVO.setBCLInfo(at.getAttributeValue() == 1, at.getCustomAttributeValue());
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
     * Turns "serviceId:claim,claim;serviceId:claim" into JSON keyed by service name. For example,
     * "1:email,name;2:phone" becomes {name-of-1:["email","name"], name-of-2:["phone"]}.
     */
    private static String getAttributeasReadable(String attr) {
        JSONObject jobj = new JSONObject();
        String[] claimsSplit = attr.split(";");
        for (String claim : claimsSplit) {
            // A segment without ':' throws ArrayIndexOutOfBoundsException, and a non-numeric id
            // throws NumberFormatException.
            String [] serviceToClaims = claim.split(":");
            String serviceId = serviceToClaims[0];
            String cliamsCombined = serviceToClaims[1];
            String[] clmsSplit = cliamsCombined.split(",");
            JSONArray jarr = new JSONArray();
            for (String clm : clmsSplit) 
            {
                jarr.put(clm);
            }
            // If a service id appears twice, the later segment replaces the earlier claims.
            jobj.put(ProtoUtil.getServiceName(Integer.parseInt(serviceId)), jarr);
        }
        return jobj.toString();

    }

    /**
     * Returns null when any argument is invalid or the lookup throws a ResourceException. A
     * mapping or ownership mismatch throws A102.
     */
    public OAuthClientVO getOIDCClientApp(int orgType, String zaaid, String appid, String clientZid) throws IAMException {
        if(IAMUtil.isValid(orgType, zaaid, appid, clientZid)) {
            String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
            try {
                OIDCApp oidcApp = Accounts.getOIDCAppURI(zaid, zaaid, appid, clientZid).GET();
                if (oidcApp == null)
                {
                    LOGGER.log(Level.INFO, "client zid {0}, appId {1} are not mapped with each other", new Object[]{clientZid, appid});
                    throw new IAMException(IAMException.IAMErrorCode.A102);
                }
                
                OAuthResourceProto.OAuthAppGroup.OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
                // The client must belong to the requested app as well as being mapped to it. Both
                // failures use the same A102 code.
                if(! client.getZid().equals(appid)){
                    LOGGER.log(Level.INFO, "client zid: {0} is registered to app {1}", new Object[]{clientZid, appid});
                    throw new IAMException(IAMException.IAMErrorCode.A102);
                }
                OAuthClientVO clientVO = OAuth2Util.toVO(client);
                // The stored flags are numeric, and only 1 counts as true.
                clientVO.setPrimary(oidcApp.getIsPrimary() == 1);
                clientVO.setEnabled(oidcApp.getIsEnabled() == 1);
                return clientVO;
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting oidcApps", e);
            }
        }
        return null;
    }
}
