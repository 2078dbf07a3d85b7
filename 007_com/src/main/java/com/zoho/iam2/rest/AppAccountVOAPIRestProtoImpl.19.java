package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AccountMemberRoleURI;
import com.zoho.accounts.Accounts.DigestURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.DigestParams;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsConstants.OrgCustomRole;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountChildZID;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.AccountsInternalPolicy;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail.MailType;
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
 * This API is used to do app account related operations.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI {
    
    public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());
    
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
                String zarid = AccountsUtil.getZARID(OrgType.ACCOUNTS.getServiceName(), role.getVal());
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
                    String zarid = AccountsUtil.getZARID(OrgType.ACCOUNTS.getServiceName(), role.getVal());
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
                        RestProtoUtil.DELETE(Accounts.getAccountMemberRoleURI(accMem.getZaid(), accMem.getZAAID(), OrgType.ACCOUNTS.getType(), accMem.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.IN,zarids)).build());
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

        Criteria criteria = new Criteria(RESOURCE.DIGEST.EMAIL_ID, emailID).and(RESOURCE.DIGEST.ZID, zaaid).and(RESOURCE.DIGEST.DIGEST_TYPE, DigestType.UNVERIFIED_INVITATION.dbValue());
        // Newest digest first, so only the latest UNVERIFIED_INVITATION digest for this email and
        // zaaid is considered. It is reused until it expires.
        AccountsProto.Account.Digest digest = (AccountsProto.Account.Digest) RestProtoUtil.GET(Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).setOrderBy(RESOURCE.DIGEST.CREATED_TIME.column(), false).build());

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
}
