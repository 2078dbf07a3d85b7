/*
 * Builds REST query URIs for service orgs and app accounts that also fetch their sub-service and
 * configuration sub-resources, and makes sure a service org type record exists before it is used.
 * addOrgType checks the backend for the type and creates it if absent, remembering checked types
 * in a static list so repeat calls make no remote request. The two URI builders follow the same
 * steps: pick a single-record or list URI, add an optional sub-type filter, choose which
 * configuration names to fetch based on what the type allows, then merge the caller's criteria.
 * The value -1 marks "not given" for ids and sub-types throughout.
 */
package com.zoho.iam2.rest;

import static com.zoho.accounts.AccountsInternal.getServiceOrgTypeURI;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AppAccountURI;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.ServiceOrgURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException.ResourceErrorCode;
import com.zoho.resource.util.RESTConstants.HTTPHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppModelUtil {
    
    /**
     * Org types already known to exist in the backend. It only grows, and a type is added only
     * after its GET, and any needed POST, finish without throwing, so a failed attempt is retried
     * on the next call.
     */
    private static List<Integer> populatedOrgTypes = new ArrayList<>();
    
    private static final Logger LOGGER = Logger.getLogger(AppModelUtil.class.getName());
    
    public static void addOrgType(int orgType) throws IAMException {
        if (populatedOrgTypes.contains(orgType)) {
            return;
        }
        // A null result means no record exists for this type, which triggers creation below.
        ServiceOrgType type = (ServiceOrgType) RestProtoUtil.GET(getServiceOrgTypeURI(orgType));
        if (type == null) {
            OrgType sot = OrgType.valueOf(orgType, false, true, true);
            RestProtoUtil.POST(getServiceOrgTypeURI().addAttribute("__ORG_TYPE__", orgType), ServiceOrgType.newBuilder().setOrgType(orgType).setServiceName(sot.getServiceName()).build());
            LOGGER.log(Level.INFO, "New Org Type `{0} - {1}` has been populated",new Object[]{orgType,sot});
        }
        // Reached both when the record already existed and when it was just created.
        populatedOrgTypes.add(orgType);
    }
    
    public static ServiceOrgURI getServiceOrgURI(int orgOrgType, long zsoid, int orgType, Criteria criteria) throws IAMException {
        ServiceOrgURI orgURI = null;
        // zsoid of -1 asks for every service org of orgOrgType, so the default criteria header is
        // turned off. Any other value targets that one org.
        if (zsoid == -1) {
            orgURI = (ServiceOrgURI) AccountsInternal.getServiceOrgURI(orgOrgType).addHeader(HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true");
        } else {
            orgURI = AccountsInternal.getServiceOrgURI(orgOrgType, zsoid);
        }
        Criteria subSercriteria = null;
        if (orgType != -1) {
            subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);
        }
        else {
            // Without a sub-type, the partner and convert-to-org checks below use the parent type,
            // e.g. orgOrgType 5 with orgType -1 checks type 5.
            orgType = orgOrgType;
        }
        // BUNDLE_TYPE and PRODUCTION_ZID are always fetched. Partner-enabled types add
        // ACCOUNT_TYPE, PARTNER_ZOID and IS_PARTNERS_ORG, and convert-to-org types add
        // IS_INVITE_MANDATE.
        Criteria confCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.BUNDLE_TYPE.getConfigName()).or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.PRODUCTION_ZID.getConfigName()));
        if (ServiceOrgUtil.isPartnerAllowed(orgType,"sorg")) {
            confCriteria.or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.ACCOUNT_TYPE.getConfigName()));
            confCriteria.or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.PARTNER_ZOID.getConfigName()));
            confCriteria.or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.IS_PARTNERS_ORG.getConfigName()));
        }
        if(Util.isConvertToOrgSupported(orgType)) {
        	confCriteria.or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.CONFIG_NAME, AppServiceConfiguration.IS_INVITE_MANDATE.getConfigName()));
        }
        // The sub-service sub-resource is always requested, with subSercriteria as its filter,
        // which is null when orgType was -1.
        QueryString qs = orgURI.getQueryString().addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),subSercriteria).addSubResource(AccountsInternal.RESOURCE.SERVICEORGCONFIGURATION.table(),confCriteria);
        // Caller criteria are accepted only alongside a sub-type filter and are ANDed with it.
        // Criteria given without a sub-type raise Z101 carrying the R103 description.
        if(subSercriteria != null) {
            if(criteria != null) {
                criteria = criteria.and(subSercriteria);
            }
            else {
                criteria = subSercriteria;
            }
            qs = qs.setCriteria(criteria);
        }
        else if (criteria != null) {
            throw new IAMException(IAMErrorCode.Z101,ResourceErrorCode.R103.getDescription());
        }
        return (ServiceOrgURI) qs.build();
    }
    
    public static AppAccountURI getAppAccountURI(String zaid, int orgOrgType, long zaaid, int orgType, Criteria criteria) throws IAMException {
        AppAccountURI orgURI = null;
        // zaaid of -1 lists every app account under zaid. Unlike the service org builder, no
        // header is added here.
        if (zaaid == -1) {
            orgURI = Accounts.getAppAccountURI(zaid);
        } else {
            orgURI = Accounts.getAppAccountURI(zaid, zaaid);
        }
        
        Criteria subSercriteria = null;
        if (orgType != -1) {
            subSercriteria = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, orgType);
        }
        else {
            orgType = orgOrgType;
        }
        
        Criteria confCriteria = new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.BUNDLE_TYPE.getConfigName()).or(new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.PRODUCTION_ZID.getConfigName()));
        // The partner check uses the "appaccount" scope. The appended names match the service org
        // case, but there is no IS_INVITE_MANDATE step.
        if (ServiceOrgUtil.isPartnerAllowed(orgType,"appaccount")) {
            confCriteria.or(new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.PARTNER_ZOID.getConfigName())).or(new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.ACCOUNT_TYPE.getConfigName())).or(new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.IS_PARTNERS_ORG.getConfigName()));
        }
        QueryString qs = orgURI.getQueryString().addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(),subSercriteria).addSubResource(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.table(),confCriteria);
        if(subSercriteria != null) {
            if(criteria != null) {
                criteria = criteria.and(subSercriteria);
            }
            else {
                criteria = subSercriteria;
            }
            qs = qs.setCriteria(criteria);
        }
        else if (criteria != null) {
            throw new IAMException(IAMErrorCode.Z101,ResourceErrorCode.R103.getDescription());
        }
        return (AppAccountURI) qs.build();
    }
    
    /**
     * True when configName matches, ignoring case, the name of any AppServiceConfiguration
     * constant. A null configName matches none, since equalsIgnoreCase returns false for null.
     */
    public static boolean isInternalAppServiceConfiguration(String configName) {
        for (AppServiceConfiguration internalConfig : AppServiceConfiguration.values()) {
            if (internalConfig.getConfigName().equalsIgnoreCase(configName)) {
                return true;
            }
        }
        return false;
    }
}
