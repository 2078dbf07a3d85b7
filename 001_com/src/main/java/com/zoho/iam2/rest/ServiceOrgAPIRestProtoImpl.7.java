package com.zoho.iam2.rest;
import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    @Override
    public boolean setDefaultSoid(int orgType, long zsoid, long zuid, int environment) throws IAMException {
        // -1 means no user. The caller gets false before any lookup or spam check runs.
        if (zuid == -1L) {
            return false;
        }
        // Normalized first because both the production check and the preference key use this
        // value.
        environment = AccountsConstants.Environment.getValidEnvironment(environment);
        Util.checkUserSpamStatus(zuid);
        String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
        if (zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        String appID = ServiceOrgUtil.getServiceAppID(orgType);
        if (appID == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        // On production, once the migration flag is "true", the default is also written to the
        // service-details record. This block never returns, so the preference logic below runs
        // afterwards in every case.
        if (environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {
            // With -1 the details default is cleared only when a details record already exists. No
            // record is created just to hold an empty default.
            if(zsoid == -1L) {
                AccountsProto.Account.User.UserServiceDetails userServiceDetails = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
                if(userServiceDetails != null) {
                    RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());
                }
            } else {
                // Org existence, enabled state and membership are checked again below before the
                // preference write. Both writes see the same checks.
                ServiceOrg zso = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
                if (zso == null) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG108);
                }
                if (!zso.isEnabled()) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG111);
                }
                ServiceOrgMember sorgmember = Util.serviceOrgAPI.getMember(orgType, zsoid, zuid);
                if (sorgmember == null) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG103);
                }
                RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid), appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setDefaultAppAccount(String.valueOf(zsoid)).build());
            }
        }
        // The key depends on the normalized environment, so each environment keeps its own default
        // org.
        String key = Util.getDefaultOrgKey(environment);
        AccountsProto.Account.User.UserServiceDetails.UserServicePreference usp = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, Long.valueOf(zuid), appID, key));
        // -1 clears the default preference. It returns true only when a preference existed and the
        // DELETE succeeds. With no preference the call falls through to false.
        if (zsoid == -1L) {
            if (usp != null) {
                return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, Long.valueOf(zuid), appID, key));
            }
        } else {
            ServiceOrg zso = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
            if (zso == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
            if (!zso.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }
            ServiceOrgMember sorgmember = Util.serviceOrgAPI.getMember(orgType, zsoid, zuid);
            if (sorgmember == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG103);
            }
            if (usp != null) {
                // If the stored value already equals this zsoid, nothing is written and false is
                // returned. False here means unchanged, not failure.
                if (usp.getPreferenceValue().equalsIgnoreCase(String.valueOf(zsoid))) {
                    return false;
                }
                return RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)).build()) != null;
            } else {
                AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
                // With no details record, one is created for the app with the preference embedded.
                // With a record present, only the preference is posted under it.
                if (usd == null) {
                    AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
                    usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)));
                    return RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build()) != null;
                } else {
                    return RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)).build()) != null;
                }
            }
        }
        return false;
    }

    @Override
    public long getZAID(int orgType, long zsoid) throws IAMException {
        ServiceOrg orgmember = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (orgmember == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (!orgmember.isMigratedToOrg()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG112);
        }
        AgentResourceProto.ZAID.ZAAID zaaid = (AgentResourceProto.ZAID.ZAAID) (Object) RestProtoUtil.GET(AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", Long.valueOf(zsoid)));
        // -1 when no ZAAID record exists for the org. Orgs not migrated to an org were already
        // rejected with SORG112.
        return zaaid != null ? IAMUtil.getLong(zaaid.getZaid()) : -1L;
    }

    private static LRUCacheMap<Long, Integer> zsoidVsOrgTypeMap = new LRUCacheMap<>(50_000, 500, 30, TimeUnit.MINUTES);

    @Override
    public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException {
        if (zsoid == -1L) {
            return -1;
        }
        // The local map is consulted only when BeanProxy caching is off. With caching on, every
        // call reads the DB here.
        if (!BeanProxy.isCacheEnabled()) {
            Integer orgType = zsoidVsOrgTypeMap.get(zsoid);
            if (orgType == null) {
                // The looked-up value is stored without a null check. Later calls for this zsoid
                // return the cached value until it is evicted.
                orgType = ServiceOrgUtil.getOrgTypeFromDB(zsoid);
                zsoidVsOrgTypeMap.put(zsoid, orgType);
            }
            return orgType;
        }
        return ServiceOrgUtil.getOrgTypeFromDB(zsoid);
    }

    public boolean addAccountName(int orgType, long zsoid, int accountType, String accountName) throws IAMException {
        // accountType must be at least 1 and the name valid, else IllegalArgumentException, not
        // IAMException. The POST result is not inspected, so a call that passes the checks returns
        // true.
        if ((accountType >= 1) && IAMUtil.isValid(accountName)) {
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
            if (serviceOrg == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
            if (!serviceOrg.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            RestProtoUtil.POST(AccountsInternal.getServiceOrgAccountMappingURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping.newBuilder().setAccountType(accountType).setAccountName(accountName).build());
        } else {
            throw new IllegalArgumentException("Invalid property type or value");
        }
        return true;
    }

    public boolean deleteAccountName(int orgType, long zsoid, int accountType, String accountName) throws IAMException {
        if (zsoid == -1L) {
            return false;
        }
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE, Integer.valueOf(accountType)).and(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_NAME, accountName);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The criteria narrows the delete to the single type-and-name pair. Compare
        // deleteAllAccountNames, which sends no criteria.
        URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid).getQueryString().setCriteria(criteria).build();
        return RestProtoUtil.DELETE(uri);
    }

    public boolean deleteAllAccountNames(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1L) {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Of these methods, only this one rejects a failed conversion (-1) before calling.
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        // Failures are logged and reported as false rather than thrown. Callers cannot tell an
        // error from a failed delete.
        try {
            // No criteria, so every account mapping of this org is deleted.
            URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid);
            return RestProtoUtil.DELETE(uri);

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while deleting AccountNames for the serviceorg {0}, ex - {1}", new Object[] { zsoid, e });
        }
        return false;
    }

    public List<String> getAccountNames(int orgType, long zsoid, int accountType) throws IAMException {
        if (zsoid == -1L) {
            // Returns null, not an empty list, both for -1 and when no mappings come back.
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        URI uri = AccountsInternal.getServiceOrgAccountMappingURI(orgOrgType, zsoid);
        uri.getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE, Integer.valueOf(accountType)));
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[] accountMappings = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[]) RestProtoUtil.getAllMessages(uri);
        if (accountMappings == null) {
            return null;
        }
        List<String> accountNames = new ArrayList<>(accountMappings.length);
        for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping soam : accountMappings) {
            accountNames.add(soam.getAccountName());
        }
        return accountNames;
    }

    public List<ServiceOrg> getServiceOrgs(int orgType, int accountType, String accountName) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_TYPE, Integer.valueOf(accountType)).and(AccountsInternal.RESOURCE.SERVICEORGACCOUNTMAPPING.ACCOUNT_NAME, accountName);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
        AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.getAllMessages(uri);
        // A null response becomes null, not an empty list.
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
    public boolean updateServiceOrgAddress(int orgType, long zsoid, int addressType, Address address) throws IAMException {
        if (zsoid == -1L) {
            return false;
        }
        if (!AccountsConstants.AddressType.isValidType(addressType)) {
            throw new IAMException(IAMException.IAMErrorCode.Z227);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // A null address deletes the stored address of this type instead of writing one.
        if (address != null) {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress sorgAddress = ProtoToZliteUtil.toServiceOrgAddress(addressType, address);
            AccountsInternal.ServiceOrgAddressURI sorgAddressURI = AccountsInternal.getServiceOrgAddressURI(orgOrgType, zsoid, addressType);
            // When conversion changed the type, the caller's own orgType is sent as an ORG_TYPE
            // attribute. The URI carries only the converted type.
            if(orgOrgType != orgType) {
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
        if (zsoid == -1L) {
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
        if (zsoid == -1L) {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Filters on this member's zuid, so the result reflects that user's membership within the
        // org.
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Long.valueOf(zuid));
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, zsoid, orgType, criteria);
        AccountsInternalProto.ServiceOrgType.ServiceOrg sOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
        return ProtoToZliteUtil.toServiceOrg(sOrg);
    }

    public boolean associateDirectoryAccount(int orgType, long zsoid, long owner, long directoryZaaid, int newUserRole) throws IAMException {
        return associateAndSyncUsersToParentAccount(orgType, zsoid, owner, directoryZaaid, AccountsConstants.OrgType.DIRECTORY.getType(), newUserRole, true);
    }
    
    public boolean addServiceOrgForSoid(int orgType, long zsoid, long createdBy, List<ServiceOrgMember> members, int isExposedToUser, int environment) throws IAMException {
        if (zsoid == -1L) {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The base org must already exist under the converted type. This method only adds a
        // sub-service to it.
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)));
        if(sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        
        // Unknown exposure values fall back to NORMAL_ORG rather than failing.
        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposedToUser);
        if (exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }
        isExposedToUser = exposedType.getType();
        environment = AccountsConstants.Environment.getValidEnvironment(environment);
        
        // The converted type is registered first, but only when it differs from the caller's type.
        if(orgOrgType != orgType) {
            AppModelUtil.addOrgType(orgOrgType);
        }
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
        // The sub-service keeps the caller's orgType as its sub-org type, while the URI uses the
        // converted type.
        suborg.setZuid(String.valueOf(createdBy)).setIsExposed(isExposedToUser).setEnvironment(environment).setSubOrgType(orgType);
        // A null members list adds the sub-service with no members.
        if(members != null) {
            List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);
            newMembersList.stream().forEach(member -> {
                suborg.addServiceOrgMember(member);
            });
        }
        RestProtoUtil.POST(AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)), suborg.build()).getResourceInstance();
        return true;
    }

}
