package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * App-account operations carried out as REST resource calls through RestProtoUtil. Most methods
 * first derive the organisation id from zaaid and reject the call when it cannot be resolved.
 */
public class AppAccountAPIRestProtoImpl extends Cacheable implements AppAccountInternalAPI {

    public static final Logger LOGGER = Logger.getLogger(AppAccountAPIRestProtoImpl.class.getName());

    @Override
    public boolean changeAppAccountOwner(int type, long zaaid, long zuid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        // Status is checked before the membership lookup, so an app account in a rejected state
        // fails here rather than with AA101.
        validateAppAccountStatus(type, zaid, zaaid);

        //checks whether the specified zuid is a member of the application or not

        AccountsProto.Account.AppAccount.AppAccountService.AccountMember member = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, "_@DOUBLE_SLASH@", zuid));
        if(member == null){
            throw new IAMException(IAMException.IAMErrorCode.AA101);
        }

        // Only the owner zuid is sent. Returns true exactly when the PUT yields a non-null result.
        return RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, zaaid).addAttribute("aa.sync.appaccount", "true"), AccountsProto.Account.AppAccount.newBuilder().setZuid(String.valueOf(zuid)).build())!=null;
    }

    @Override
    public boolean updateAppAccountFinancialSettings(int type, long zaaid, AccountsProto.Account.AppAccount.AppAccountFinancialSettings fSettings) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        // Financial settings need the updateOrgFinancialSettings role for the current user. The
        // method returns true whenever no exception is raised.
        validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, "updateOrgFinancialSettings",false);

        RestProtoUtil.POSTonPUT(Accounts.getAppAccountFinancialSettingsURI(zaid, zaaid), fSettings);

        return true;
    }

    @Override
    public boolean updateAppAccountPreference(int type, long zaaid, AccountsProto.Account.AppAccount.AppAccountPreference preference) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, "updateOrgPreference",false);

        RestProtoUtil.POSTonPUT(Accounts.getAppAccountPreferenceURI(zaid, zaaid), preference);

        return true;
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountFinancialSettings getAppAccountFinancialSettings(int type, long zaaid) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        return (AccountsProto.Account.AppAccount.AppAccountFinancialSettings) RestProtoUtil.GET(Accounts.getAppAccountFinancialSettingsURI(zaid, zaaid));
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountPreference getAppAccountPreference(int type, long zaaid) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        // Unlike the financial-settings getter, an unresolved organisation gives null here instead
        // of AA103.
        if(!IAMUtil.isValid(zaid)){
            return null;
        }

        return (AccountsProto.Account.AppAccount.AppAccountPreference) RestProtoUtil.GET(Accounts.getAppAccountPreferenceURI(zaid, zaaid));
    }

    @Override
     public boolean updateInvitedRoleDetails(int type, long zaaid, String emailID, String appName, String appAccountRoleName, int orgRole) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        // Only a null zaid is rejected here, not the wider isValid check the other methods use.
        if(zaid == null){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        
        validateAppAccountStatus(type, zaid, zaaid);
        
        // The invitation is looked up by email, app account and app name together.
        AccountsProto.Account.Invitation.InvitationDetails invDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
                .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName)).build());

        boolean isChanged = false;
        // The builder carries only the fields that differ, so the PUT leaves the other invitation
        // fields as they are.
        AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
        
        if(orgRole != invDet.getOrgRole()){
            isChanged = true;
            invDetails.setOrgRole(orgRole);
        }
        // The role name is replaced only when a name is given, the invitation already has one, and
        // the two differ in more than letter case.
        if(appAccountRoleName != null && invDet.hasRoleName() && !invDet.getRoleName().equalsIgnoreCase(appAccountRoleName)){
            isChanged = true;
            invDetails.setRoleName(appAccountRoleName);
        }
        
        if(isChanged){
            return RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid, emailID, invDet.getAppaccountInvitationId()), invDetails.build()) !=null;
        }
        
        // Nothing differed, so no request is made and false is returned.
        return false;
    }

    @Override
    public boolean syncUserToAccountMember(int type, long zaaid, long zid, int zidType, String serviceName, String zidAppAccountServiceName, boolean syncUsersInitailly) throws IAMException {
        
        // Here zaid comes from Util.appAccountAPI rather than RestProtoUtil.
        long zaid = Util.appAccountAPI.getZaid(type, zaaid);
        validateAppAccountStatus(type, String.valueOf(zaid), zaaid);

        com.zoho.resource.URI uri = null;
        Message message = null;
        com.zoho.resource.URI usersUri = null; 

        // For this zidType, zid must be the organisation itself. Users are read from the
        // organisation's user list, and the sync entry goes into the org-level configuration. Any
        // zidType that matches neither branch writes nothing and syncs nobody, yet still returns
        // true.
        if(zidType == 34){
            
            // O121 when zid is not the app account's own organisation.
            if(zaid != zid){
                throw new IAMException(IAMException.IAMErrorCode.O121);
            }
            
            AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            // The existing value may be null when no configuration exists yet. The zaaid and
            // serviceName entry is added to whatever is stored.
            String polVal = CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid), serviceName, true); 
            
            uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
            message = AccountsProto.Account.AccountConfiguration.newBuilder()
            .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
            .setConfigValue(polVal)
            .build();
            // Sync from the organisation also turns on the AUTO_PROVISION_SAML_USERS policy. The
            // policy is written before the configuration entry, so a failure at line 189 leaves
            // the policy on without the entry.
            RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zaid,OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()),AccountsProto.Account.Policy.newBuilder().setPolicyValue("true").build());
            
            usersUri = Accounts.getUserURI(zaid);
            
        } else if(AccountsConstants.OrgType.isAppAccountType(zidType)){  

            long zaidZid = Util.appAccountAPI.getZaid(type, zid);
            
            // AA111 when the source app account belongs to a different organisation than the
            // target.
            if(zaid != zaidZid){
                throw new IAMException(IAMException.IAMErrorCode.AA111);
            }
            
            // When zidAppAccountServiceName maps to no known app-account org type, the INTERNAL
            // type is used. The configuration, the written URI and the service lookup all apply
            // this same fallback and must stay consistent.
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            String polVal = CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid), serviceName, true); 
            uri = Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), String.valueOf(zid), AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
            message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
            .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
            .setConfigValue(polVal)
            .build();
            
            AccountsProto.Account.AppAccount.AppAccountService dAppAcc = (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zid, AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName).getType() : AccountsConstants.OrgType.INTERNAL.getType()));
            // Without the source service, usersUri stays null. The configuration is still written,
            // but the initial user sync below is skipped.
            if(dAppAcc != null){
                usersUri = Accounts.getAccountMemberURI(zaid, zid, dAppAcc.getSubServiceType()).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
            }else{
                LOGGER.log(Level.WARNING, "Source AppAccount is Not available");
            }
        }
        
        if(uri != null && message != null){
            RestProtoUtil.POSTonPUT(uri, message);
        }
        
        if(syncUsersInitailly){
            // Initial sync runs only when the target service of this type exists and a user source
            // was resolved.
            AccountsProto.Account.AppAccount.AppAccountService aps = (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zaaid, type));
            // no users to sync when the source of the users could not be resolved
            if(aps != null && usersUri != null){
                Message[] users = RestProtoUtil.GETS(usersUri);
                syncUserAsMembers(users, String.valueOf(zaid), String.valueOf(zaaid), serviceName, zidAppAccountServiceName, zidType);
                // Later pages come from the same usersUri iterator, and each page goes through the
                // same member sync as the first page. A ResourceException on any later page ends
                // the sync as an IAMException, so members from pages already processed stay added.
                while(usersUri.hasNext()) {
                    try{
                        users = usersUri.next();
                        syncUserAsMembers(users, String.valueOf(zaid), String.valueOf(zaaid), serviceName, zidAppAccountServiceName, zidType);
                    } catch(ResourceException e){
                        LOGGER.log(Level.WARNING, "Exception while syncing users", e);
                        throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Adds one page of users or members to the target service. The array's element type must match
     * zidType, because the casts below depend on it. Returns false without change when the target
     * service is missing. ResourceException becomes IAMException.
     */
    private static boolean syncUserAsMembers(Message[] users , String zaid, String zaaid, String serviceName,String zidAppAccountServiceName, int zidType) throws IAMException{
         try {
            // The target service type is taken from serviceName, with the same INTERNAL fallback
            // as the callers use.
            AccountsProto.Account.AppAccount.AppAccountService aps = Accounts.getAppAccountServiceURI(zaid, zaaid, AccountsConstants.OrgType.getAppAccountOrgType(serviceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(serviceName).getType() : AccountsConstants.OrgType.INTERNAL.getType()).GET();
            if(aps == null){
                return false;
            }
            if(zidType == 34){
                CSUtil.addUserToAccountMember(zaid, zaaid, aps.getAppName(), (AccountsProto.Account.User[]) users);
            } else if(AccountsConstants.OrgType.isAppAccountType(zidType)){
                 CSUtil.addAccountMemberToAccountMember(zaid, zaaid, aps.getAppName(), (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) users);
            }
        } catch(ResourceException e){
            throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
        }
        return true;
    }
    
    @Override
    public boolean removeAccountMemberSync(int type, long zaaid, long zid, int zidType, String serviceName, String zidAppAccountServiceName) throws IAMException {
        
        long zaid = Util.appAccountAPI.getZaid(type, zaaid);
        validateAppAccountStatus(type, String.valueOf(zaid), zaaid);
        
        com.zoho.resource.URI uri = null;
        String newpolVal = null;
        Message message = null;
        
        if(zidType == 34){
            if(zaid != zid){
                throw new IAMException(IAMException.IAMErrorCode.O121);
            }
            
            AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if(conf != null){
                // A null result means the entry could not be removed, which ends in AA114 below.
                newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
                uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
                message = AccountsProto.Account.AccountConfiguration.newBuilder()
                .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                .setConfigValue(newpolVal)
                .build();
                // The SAML auto-provision policy is removed only when no valid sync entry remains
                // in the org configuration. This mirrors the policy that line 159 turns on.
                if(!IAMUtil.isValid(newpolVal)){
                    RestProtoUtil.DELETE(Accounts.getPolicyURI(zaid,OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()));
                }
            }
         } else if(AccountsConstants.OrgType.isAppAccountType(zidType)){
               
            long zaidZid = Util.appAccountAPI.getZaid(type, zid);
            if(zaid != zaidZid){
                throw new IAMException(IAMException.IAMErrorCode.AA111);
            }
            
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            
            if(conf != null){
                newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
                uri = Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), String.valueOf(zid), AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
                message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
                .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                .setConfigValue(newpolVal)
                .build();
            }
        }
        // A missing configuration, a null result from the removal, or an unmatched zidType all end
        // in AA114. An empty remaining value deletes the configuration resource instead of storing
        // an empty value.
        if(uri != null && newpolVal != null){
            if(!newpolVal.isEmpty()){
                RestProtoUtil.POSTonPUT(uri, message);
            }
            else {
                RestProtoUtil.DELETE(uri);
            }
        } else{
            throw new IAMException(IAMException.IAMErrorCode.AA114);
        }
        return true;
    }

    @Override
    public void removeAllAccountMemberSync(int type, long zaaid, String serviceName) throws IAMException {
        
        // Unlike the single-removal method, this one does no app-account status check and leaves
        // the SAML policy untouched.
        long zaid = Util.appAccountAPI.getZaid(type, zaaid);
        boolean isOrgSyncRemoved = false;
        boolean isAppAccSyncRemoved = false;
        
        // org level provisioning
        AccountsProto.Account.AccountConfiguration orgConf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
        if(orgConf != null){
            String newpolVal = CSUtil.getRemovedSyncConfiguration(orgConf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
            // Only a non-null result counts as a removal.
            if(newpolVal != null){
                isOrgSyncRemoved = true;
                if(!newpolVal.isEmpty()){
                    RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()), 
                            AccountsProto.Account.AccountConfiguration.newBuilder()
                            .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                            .setConfigValue(newpolVal)
                            .build());
                } else {
                    RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
                }
            }
        }
        // appaccount level provisioning
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] appConfs = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) RestProtoUtil.GETS(Accounts.getAppAccountConfigurationURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
        if(appConfs != null ){
            for(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appConf : appConfs){
                String newpolVal = CSUtil.getRemovedSyncConfiguration(appConf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
                if(newpolVal != null ) {
                    isAppAccSyncRemoved = true;
                    if(!newpolVal.isEmpty()){
                        RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), appConf.getParent().getZaaid(), appConf.getParent().getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()), 
                            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
                            .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                            .setConfigValue(newpolVal)
                            .build());
                    }else {
                        RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), appConf.getParent().getZaaid(), appConf.getParent().getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
                    }
                }
            }
        }
        // AA114 is thrown only when neither level changed. Org-level changes are made before
        // app-account-level ones, and neither is rolled back if a later call fails.
        if(!isAppAccSyncRemoved && !isOrgSyncRemoved){
            throw new IAMException(IAMException.IAMErrorCode.AA114);
        }
    }
}
