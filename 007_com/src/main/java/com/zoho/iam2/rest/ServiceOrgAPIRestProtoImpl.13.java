package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps a two-sided sync link between service orgs. The source (zid, zidType) stores the targets
 * it feeds under AUTO_PROVISION_SERVICEORG_ID. The target (zsoid, orgType) stores its sources
 * under AUTO_PROVISION_LOOKUP. Every method here updates both sides, so changing one side alone
 * leaves the link half written.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI{

    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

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
}
