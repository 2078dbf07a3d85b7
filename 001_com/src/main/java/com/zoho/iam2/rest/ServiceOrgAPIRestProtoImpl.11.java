package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.Org;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service-org operations implemented through REST proto calls on AccountsInternal and Accounts
 * resources. Callers pass the public org type, and each method converts it where the resource URI
 * needs the converted form.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI{
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    @Override
    public List<InvitationDetails> getUserInvitedOrgDetails(int orgType, String emailId,int inviteStatus) throws IAMException
    {
        // Accepts either a valid email address or an IAM-format mobile number, otherwise U128.
        if(!IAMUtil.isValidEmailId(emailId) && !IAMUtil.isValidIAMMobileFormat(emailId)) {
            throw new IAMException(IAMException.IAMErrorCode.U128,"Invalid mail-id/iamFormatMobileNo :: "+emailId);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // -1 from the conversion marks an org type with no converted form.
        if(orgOrgType == -1){
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        // The criteria filters on the unconverted orgType, while the URI is built from the
        // converted one.
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.ORG_TYPE,orgType).and(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID,emailId));
        // An inviteStatus of -1 means invitations of every status are returned.
        if(inviteStatus != -1) {
            criteria.and(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.STATUS,inviteStatus));
        }
        AccountsInternal.InvitedOrgDetailsURI uri = AccountsInternal.getInvitedOrgDetailsURI(orgOrgType).getQueryString().setCriteria(criteria).build();
        AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] invitedOrgDetails = (AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[]) RestProtoUtil.GETS(uri);
        // Returns null, not an empty list, when the lookup yields nothing.
        if(invitedOrgDetails == null){
            return null;
        }
        List<InvitationDetails> invitationDetails = new ArrayList<InvitationDetails>(invitedOrgDetails.length);
        for(AccountsInternalProto.ServiceOrgType.InvitedOrgDetails orgDetails : invitedOrgDetails) {
            invitationDetails.add(ProtoToZliteUtil.toInvitationDetails(orgDetails));
        }
        return invitationDetails;
    }
    private boolean isChangeinValue(String newValue,String oldValue){
        if(newValue == null) {
            return false;
        }
        if(oldValue == null) {
            return true;
        }
        return !oldValue.equalsIgnoreCase(newValue);
    }
    private AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation toServiceOrgInvitation(Invitation invitation,String ipAddress){
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder inv = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setEmailId(invitation.getEmailId()).setUserType(invitation.getUserType()).setUserRole(invitation.getOrgRole()).setStatus(0);
        if(invitation.getIDP() != -1 && AccountsConstants.IdentityProvider.valueOfInt(invitation.getIDP()) != null){
            inv.setIdp(invitation.getIDP());
        }
        else{
            inv.setIdp(AccountsConstants.IdentityProvider.ZOHO.dbValue());
        }
        if(invitation.getFirstName() != null){
            inv.setFirstName(invitation.getFirstName());
        }
        if(invitation.getLastName() != null){
            inv.setLastName(invitation.getLastName());
        }
        if(invitation.getAcceptUrl() != null){
            inv.setAcceptUrl(invitation.getAcceptUrl());
        }
        if(invitation.getRejectUrl() != null){
            inv.setRejectUrl(invitation.getRejectUrl());
        }
        if(invitation.getArgsData() != null) {
            inv.setArgsData(invitation.getArgsData());
        }
        return inv.build();
    }
    @Override
    public boolean setUserServicePreference(int orgType, String zuid, String key, String value) throws IAMException
    {
        // Any invalid key, value or zuid returns false without an exception. An unconvertible org
        // type throws SORG101.
        if (IAMUtil.isValid(key) && IAMUtil.isValid(value) && IAMUtil.isValid(zuid)) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        	if(orgOrgType == -1){
        	   throw new IAMException(IAMException.IAMErrorCode.SORG101);
            }
            // The user must exist, otherwise U101 is thrown before anything is written.
            User user = Util.USERAPI.getUserFromZUID(zuid);
            if (user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference.Builder usopBuilder = AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference.newBuilder();
            // The stored record carries the unconverted orgType, while the URI uses the converted
            // one.
            usopBuilder.setZuid(zuid).setOrgType(orgType);
            usopBuilder.setPreferenceKey(key).setPreferenceValue(value);
            try {
                AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid).POST(usopBuilder.build());
                return true;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception during set Preference for {0} - {1} {2}", new Object[]{orgType,zuid,e});
                return false;
            }
        }
        return false;
    }
    @Override
    public boolean deleteUserServicePreference(int orgType, String zuid, String key) throws IAMException
    {
        if (IAMUtil.isValid(key) && IAMUtil.isValid(zuid)) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            if(orgOrgType == -1){
                throw new IAMException(IAMException.IAMErrorCode.SORG101);
            }
            // The key criteria limits the delete to that one preference.
            // deleteAllUserServicePreference sends the same URI without criteria, which removes
            // every preference of the zuid.
            Criteria cri = new Criteria(AccountsInternal.RESOURCE.USERSERVICEORGPREFERENCE.PREFERENCE_KEY, key);
            AccountsInternal.UserServiceOrgPreferenceURI usopURI = AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid);
            usopURI = usopURI.getQueryString().setCriteria(cri).build();
            return RestProtoUtil.DELETE(usopURI);
        }
        return false;
    }

    @Override
    public boolean deleteAllUserServicePreference(int orgType, String zuid) throws IAMException {
        if (!IAMUtil.isValid(zuid)) {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.SORG101);
        }
        // No key criteria, so all preferences of this zuid for the org type are deleted.
        return RestProtoUtil.DELETE(AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid));
    }

    @Override
    public String getUserServicePreference(int orgType, String zuid, String key) throws IAMException
    {
        if(IAMUtil.isValid(key) && IAMUtil.isValid(zuid)) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            if(orgOrgType == -1){
                    throw new IAMException(IAMException.IAMErrorCode.SORG101);
            }
            Criteria cri = new Criteria(AccountsInternal.RESOURCE.USERSERVICEORGPREFERENCE.PREFERENCE_KEY, key);
            AccountsInternal.UserServiceOrgPreferenceURI usopURI = AccountsInternal.getUserServiceOrgPreferenceURI(orgOrgType, zuid);
            usopURI = usopURI.getQueryString().setCriteria(cri).build();
            AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference usop = (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference) RestProtoUtil.GET(usopURI);
            // null is returned both for invalid input and when no preference is stored for the
            // key.
            if (usop != null) {
                return usop.getPreferenceValue();
            }
            return null;
        }
        return null;
    }

    @Override
    public boolean associatePartnerOrg(int orgType, String partnerZaid, long zsoid) throws IAMException
    {
        // The parent type is derived from orgType with the "sorg" kind and is used as the first
        // segment of the configuration URI.
        int parentType = ServiceOrgUtil.getPartnerType(orgType, "sorg");
        // partnerZaid must be numeric. parseLong throws NumberFormatException, not IAMException,
        // for anything else.
        Org org = Util.ORGAPI.getOrg(Long.parseLong(partnerZaid));
        if(org == null){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // Only orgs whose account type matches PARTNER, ignoring case, can own service orgs.
        if(!AccountsConstants.AccountType.PARTNER.name().equalsIgnoreCase(org.getAccountType())){
            throw new IAMException(IAMException.IAMErrorCode.ZP102);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg == null){
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled()){
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // A partner counts as associated unless the partner ZID is null or "-1". Associating again
        // requires disassociating first, otherwise SORG131 is thrown.
        if(serviceOrg.getPartnerZID() != null && !"-1".equalsIgnoreCase(serviceOrg.getPartnerZID())){
            throw new IAMException(IAMException.IAMErrorCode.SORG131);
        }
        try {
            // The association is stored as the PARTNER_ZOID configuration on the service org.
            // disassociatePartnerOrg deletes that same config name.
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration serviceOrgConfiguration = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.PARTNER_ZOID.getConfigName()).setConfigValue(partnerZaid).build();
            AccountsInternal.getServiceOrgConfigurationURI(parentType, zsoid,orgType).POST(serviceOrgConfiguration);
        }
        catch (Exception e){
            LOGGER.log(Level.WARNING, "Exception during Associate ServiceOrg for {0} {1} - {2} {3}", new Object[]{orgType,partnerZaid,zsoid,e});
            return false;
        }
        return true;
    }
    @Override
    public boolean disassociatePartnerOrg(int orgType, long zsoid) throws IAMException {
        int parentType = ServiceOrgUtil.getPartnerType(orgType, "sorg");
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        if(serviceOrg == null){
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if(serviceOrg.getPartnerZID() == null){
            throw new IAMException(IAMException.IAMErrorCode.SORG132);
        }
        try {
            // Deleting the PARTNER_ZOID configuration is what ends the association. Exceptions are
            // logged and reported as false.
            return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgConfigurationURI(parentType,zsoid,orgType,AccountsInternalConst.AppServiceConfiguration.PARTNER_ZOID.getConfigName()));
        }
        catch (Exception e){
            LOGGER.log(Level.WARNING, "Exception during disAssociate ServiceOrg for {0} - {1} {2}", new Object[]{orgType,zsoid,e});
            return false;
        }
    }

    @Override
    public Map<String, String> getAllServiceOrgForPartner(int orgType, String partnerZaid) throws IAMException{
        int parentType = ServiceOrgUtil.getPartnerType(orgType, "sorg");
        Org org = Util.ORGAPI.getOrg(Long.parseLong(partnerZaid));
        if(org == null){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if(!AccountsConstants.AccountType.PARTNER.name().equalsIgnoreCase(org.getAccountType())){
            throw new IAMException(IAMException.IAMErrorCode.ZP102);
        }
        AccountsInternal.PartnerZAAIDURI uri =AccountsInternal.getPartnerZAAIDURI(parentType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.PARTNERZAAID.PARENT_ZID,partnerZaid)).build();
        AccountsInternalProto.ServiceOrgType.PartnerZAAID[] zsoids = (AccountsInternalProto.ServiceOrgType.PartnerZAAID[]) RestProtoUtil.GETS(uri);
        if(zsoids != null && zsoids.length > 0) {
            HashMap<String, String> children = new HashMap<String, String>();
            for (AccountsInternalProto.ServiceOrgType.PartnerZAAID zsoid : zsoids) {
                // Keyed by child ZID, so a child repeated across pages keeps the last display name
                // read.
                children.put(zsoid.getChildZid(), zsoid.getDisplayName());
            }
            // Results are paged. Every further page is merged into the same map until hasNext() is
            // false.
            if(uri.hasNext()) {
                while (uri.hasNext()) {
                    zsoids = (AccountsInternalProto.ServiceOrgType.PartnerZAAID[]) RestProtoUtil.next(uri);
                    for (AccountsInternalProto.ServiceOrgType.PartnerZAAID zsoid : zsoids) {
                        children.put(zsoid.getChildZid(), zsoid.getDisplayName());
                    }
                }
            }
            return children;
        }
        // Returns null, not an empty map, when the partner has no service orgs.
        return null;
    }

    @Override
    public boolean syncUsersToServiceOrgMember(int orgType, long zsoid, long zid, int zidType,boolean syncUsersInitailly) throws IAMException {
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
        // The target service org must exist and be enabled before any link is stored.
        validateServiceOrgStatus(sorg);
        URI uri=null;
        Message message = null;
        URI usersUri = null;
        // Syncing a service org from itself is refused with false rather than an exception. The
        // org status has already been validated above, so a missing or disabled zsoid still throws
        // first.
        if(zsoid == zid ){
            LOGGER.log(Level.INFO, "Given ZSOID and ZID are same so, we can't syncUserToSorg");
            return false;
        }
        if(zidType == 34){
            throw new IAMException(IAMException.IAMErrorCode.SORG133);
        }else if(AccountsConstants.OrgType.isAppAccountType(zidType)) {
            AppAccount appAccount =  Util.appAccountVOAPI.getAppAccount(zidType,zid);
            if(appAccount == null){
                throw new IAMException(IAMException.IAMErrorCode.SORG134);
            }
            if(!appAccount.isEnabled()){
                throw new IAMException(IAMException.IAMErrorCode.SORG135);
            }
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), zid, zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
            // A missing configuration is passed to CSUtil as a null old value.
            String oldValue = conf != null ? conf.getConfigValue() : null;
            String polVal = CSUtil.getSorgSyncConfiguration(oldValue, orgType, String.valueOf(zsoid),true);

            uri = Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), String.valueOf(zid), zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
            message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).setConfigValue(polVal).build();
            // App-account members are read with the ACCOUNTMEMBERROLE sub-resource, so roles come
            // with each member.
            usersUri = Accounts.getAccountMemberURI(appAccount.getZaid(), zid, zidType).getQueryString().addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        }else{
            ServiceOrg syncFromSorg = Util.serviceOrgAPI.getServiceOrg(zidType,zid);
            if(syncFromSorg == null){
                throw new IAMException(IAMException.IAMErrorCode.SORG134);
            }
            if(!syncFromSorg.isEnabled()){
                throw new IAMException(IAMException.IAMErrorCode.SORG135);
            }
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid,zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            // A service-org source may already point at only one target. An existing
            // AUTO_PROVISION_SERVICEORG_ID value is refused here, while the app-account branch has
            // no such check and passes the old value on to CSUtil.
            if(IAMUtil.isValid(oldValue)){
                throw new IAMException(IAMException.IAMErrorCode.SORG136);
            }
            String polVal = CSUtil.getSorgSyncConfiguration(oldValue, orgType, String.valueOf(zsoid),true);
            uri = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid, zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
            message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).setConfigValue(polVal).build();
            usersUri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zid, zidType);
            }
        // Order matters here. The link is stored on the source side first, then the reverse lookup
        // on the target service org. If the lookup check below throws SORG136, the source-side
        // value written just above stays stored.
        if(uri != null && message != null){
            // Store the link on the source side, then the reverse lookup on the target service org
            RestProtoUtil.POSTonPUT(uri,message);
            // The lookup is stored on the target, so the target's own converted type is used here.
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid,orgType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            // A target service org holds only one lookup, so a second source syncing into the same
            // zsoid is refused.
            if(IAMUtil.isValid(oldValue)){
                throw new IAMException(IAMException.IAMErrorCode.SORG136);
            }
            String polVal = CSUtil.getSorgSyncConfiguration(oldValue, zidType, String.valueOf(zid),true);
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration config = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()).setConfigValue(polVal).build();
            RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zsoid,orgType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()),config);
        }
        // Members are copied only when requested, otherwise only the links are stored. The first
        // page comes from GETS and later pages from next(). A ResourceException while paging is
        // rethrown as an IAMException with the same code and description.
        if(syncUsersInitailly) {
            // usersUri is set in both source branches. The only path that leaves it null throws
            // before reaching here.
            Message[] users = RestProtoUtil.GETS(usersUri);
            syncMembers(users, orgType, zsoid, zidType, zid);
            while (usersUri.hasNext()) {
                try {
                    users = usersUri.next();
                    syncMembers(users, orgType, zsoid, zidType, zid);
                } catch (ResourceException e) {
                    LOGGER.log(Level.WARNING,"Exception while syncing users",e);
                    throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
                }
            }
        }
        // true means the links were stored. When syncUsersInitailly is false, no member has been
        // copied yet.
        return true;
    }
}
