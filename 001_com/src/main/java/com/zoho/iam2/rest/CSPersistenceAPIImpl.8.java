package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgUPAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.MFAAuditUpdater;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSPersistenceAPIImpl {

    private static final Logger LOGGER = Logger.getLogger(CSPersistenceAPIImpl.class.getName());

    public static Map<Integer, ISCScope> iscScopeIDToScopeCache = null;

    public static ISCScope getISCScope(int scopeId) throws IAMException {
        if (iscScopeIDToScopeCache == null) {
            initISCScopeCache();
        }
        // -1 means no scope and yields null. Null is also returned if initialisation leaves the
        // cache unset.
        if (scopeId != -1 && iscScopeIDToScopeCache != null) {
            return getIDToISCScopeCache().get(scopeId);
        }
        return null;
    }

    public static boolean deleteOpenIDMapping(String emailID, int idp, User user) {
        try {
            // Deletes only mappings matching both idp and email. Any failure is logged and
            // reported as false.
            return Accounts.getOpenIdURI(user.getZaid(), user.getZUID()).getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, Integer.valueOf(idp))
                            .and(Accounts.RESOURCE.OPENID.EMAIL_ID, emailID)).build().DELETE();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
        return false;
    }

    public static void addZohoEmailID(User user, String username) throws IAMException {
        try {
            AccountsProto.Account.User user1 = (AccountsProto.Account.User) Accounts.getUserURI(user.getZaid(), user.getZUID()).addSubResource(Accounts.RESOURCE.SCREENNAME.table()).GET();
            if (user1 == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            List<AccountsProto.Account.User.ScreenName> screenNameList = user1.getScreenNameList();
            boolean hasLoginName = false;
            for (AccountsProto.Account.User.ScreenName screenName : screenNameList) {
                // A user may hold only one such address, so any existing one fails with U105.
                if (screenName.getIsZohoEmailId()) {
                    throw new IAMException(IAMException.IAMErrorCode.U105);
                }
                if (screenName.getIsLoginName()) {
                    hasLoginName = true;
                }
            }
            // The new address becomes the login name only if the user has none yet.
            AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setIsZohoEmailId(true).setIsLoginName(!hasLoginName).setScreenName(username).build();
            Accounts.ScreenNameURI uri = Accounts.getScreenNameURI(user.getZaid(), user.getZUID()).POST(sn);
            // A POST that returns no resource instance is treated as a failure.
            if (uri.getResourceInstance() == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
        } catch (ResourceException re) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, re);
        }
    }

    public static void updateMFAAudit(HttpServletRequest request, User user, int operation, String status, String error, String deviceName, String deviceToken, String tempTicket, String location) {

        try {
            // A tempTicket of "0" always gets a fresh audit id. Any other ticket is mapped in the
            // cache to one id for 300000 ms (5 minutes), so repeated MFA steps under the same
            // ticket share one audit record. With the cache disabled, each call gets a new id.
            String audit_id = "0".equals(tempTicket) ? String.valueOf(UniqueIDGenerator.getNextLongID()) : null;
            if (audit_id == null && BeanProxy.isCacheEnabled()) {
                audit_id = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMfaAuditId(tempTicket));
                if (audit_id == null || MemCacheUtil.isNullValue(audit_id)) {
                    audit_id = String.valueOf(UniqueIDGenerator.getNextLongID());
                    MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMfaAuditId(tempTicket), audit_id, 300000L);
                }
            }
            if (audit_id == null) {
                audit_id = String.valueOf(UniqueIDGenerator.getNextLongID());
            }
            MFAAuditUpdater.enqueueMFA(request, user, audit_id, operation, deviceName, deviceToken, location, status, error);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while adding initialize in MFA audit ::", ex);
        }
    }

    public static boolean changeUserEmailStatus(String emailId, int status) throws IAMException {
        UserEmail ue = Util.USERAPI.getEmail(emailId);
        if (ue == null) {
            return false;
        }
        Boolean isLoginName = null;
        Boolean isPrimary = null;
        Boolean isVerified = null;

        switch (status) {
            case 0:		//Make as LoginName
            {
                isLoginName = true;
                break;
            }
            case 1:		//Make Default
            {
                isPrimary = true;
                isVerified = true;
                break;
            }
            case 2:		//Remove from Default
            {
                isPrimary = false;
                isVerified = true;
                break;
            }
            case 3:
            {
                isPrimary = true;
                isVerified = false;
                break;
            }
            case 4:
            {
                isPrimary = false;
                isVerified = false;
                break;
            }
            case 5:		//remove as Loginname
            case 99:
            {
                isLoginName = false;
                break;
            }
        }
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ue.getZUID()));
        // Both flags are set only for statuses 1 to 4. Statuses 0, 5 and 99 change only the screen
        // name. An unknown status writes nothing, still sends notifications and returns true.
        if (isPrimary != null && isVerified != null) {
            AccountsProto.Account.User.UserEmail email = AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(isPrimary).setIsVerified(isVerified).build();
            RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid, ue.getZUID(), emailId), email);
        }
        if (isLoginName != null) {
            AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setIsLoginName(isLoginName).build();
            RestProtoUtil.PUT(Accounts.getScreenNameURI(zaid, ue.getZUID(), emailId), sn);
        }
        // Notification failures are logged at FINE and do not change the return value.
        try {
            AccountsSetup.getInstance().notifyLanguageChange(ue.getZUID() + "", "");
            RedisMessageInterface.notifyUserTicketClear(String.valueOf(ue.getZUID()));
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }


    public static boolean deleteUserEmail(long ZUID, String emailId) throws IAMException {
        User u = Util.USERAPI.getUser(ZUID);
        // Returns false when the user is missing or the address is not theirs.
        if (u != null && u.getEmail(emailId) != null) {
            // This runs before the email delete, so it has already happened even if the delete
            // then fails.
            deleteOpenIdEmail(ZUID, emailId);
            Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(u.getZaid(), ZUID, emailId);
            boolean result = RestProtoUtil.DELETE(emailuri);
            return result;
        }
        return false;
    }

    public static void notifyEmailChange(String emailId) throws IAMException {
        User user = Util.USERAPI.getUser(emailId);
        if (user != null) {
            String loginName = user.getLoginName();
            // LOGIN_NAME and NEW_LOGIN_NAME are the same value, so only the email change is
            // dispatched.
            StringBuilder invokeURL = new StringBuilder("&userdb=UPDATE")
                    .append("&LOGIN_NAME=").append(Util.encode(loginName))
                    .append("&NEW_LOGIN_NAME=").append(Util.encode(loginName))
                    .append("&EMAIL_ID=").append(Util.encode(emailId));
            UserUpdateDispatcher.enQ(user.getZaid(), user.getZUID(), invokeURL.toString(), null, null);
        }
    }
    
    public static boolean isAPIAllowedForCurrentUserRole(User apiUser , boolean checkSelfRole , boolean isParentAdminAllowed) throws IAMException{
        User currentUser = IAMUtil.getCurrentUser();
        return isAPIAllowedForCurrentUserRole(currentUser, apiUser, checkSelfRole , isParentAdminAllowed);
    }
    
    public static boolean isAPIAllowedForCurrentUserRole(User currentUser , User apiUser , boolean checkSelfRole , boolean isParentAdminAllowed) throws IAMException{
        return isAPIAllowedForCurrentUserRole(currentUser, apiUser, checkSelfRole , isParentAdminAllowed, null);
    }

    /**
     * Access rules in order: same-org super admin; same-org admin unless the target is the org
     * contact; partner admin of the parent org; group membership; self (only with checkSelfRole);
     * then IAM roles. Client portal users on a client server pass without any check. A null
     * currentUser always yields false.
     */
    public static boolean isAPIAllowedForCurrentUserRole(User currentUser , User apiUser , boolean checkSelfRole , boolean isParentAdminAllowed , String[] roles) throws IAMException{
        if(!(ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) || !(apiUser.isClientPortalUser())) {
            if ( "true".equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")) ) {
                return true;
            }
            if( apiUser == null ) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            boolean isCurrentUserAllowed = false;
            if ( currentUser != null ) {
                if ( apiUser.isOrgUser() ) {
                    if ( currentUser.getZOID() == apiUser.getZOID() ) {
                        if ( currentUser.isOrgSuperAdmin() ){
                            isCurrentUserAllowed=true;
                        }else if( currentUser.isOrgAdmin() ) {
                            Org apiUserOrg = Util.ORGAPI.getOrg(apiUser.getZOID());
                            // An org admin may act on any member of the same org except the org
                            // contact. A super admin has no such limit.
                            if(apiUser.getZUID() != apiUserOrg.getOrgContact()) {//allowed if not accessing org contact
                                isCurrentUserAllowed = true;
                            }
                        }
                    }

                    if(!isCurrentUserAllowed && isParentAdminAllowed) {
                        Org apiUserOrg = Util.ORGAPI.getOrg(apiUser.getZOID());
                        if(apiUserOrg.getParentZAID() == currentUser.getZOID() && currentUser.isPartnerAdmin()){
                            isCurrentUserAllowed=true;
                        }
                    }
                }

                if(!isCurrentUserAllowed && apiUser.isGroup()){
                    AccountsConstants.OrgType sot = AccountsInternalConst.OrgTypeDetail.getServiceOrgTypeByZAID(apiUser.getZaid());
                    if(sot != null){
                        Object object = ThreadLocalObjects.getThreadLocal("org_type");
                        // A thread-local "org_type" overrides the service org type. It is cast to
                        // int, so it must hold an Integer.
                        int orgType = object != null ? (int)object : sot.getType();
                        isCurrentUserAllowed = Util.serviceOrgAPI.isMember(orgType, apiUser.getZUID(), currentUser.getZUID());
                    }
                }
                if(!isCurrentUserAllowed && checkSelfRole){
                    isCurrentUserAllowed = currentUser.getZUID() == apiUser.getZUID();
                }
                // When checkSelfRole is false, a grant from the org, parent or group checks is
                // taken back if the current user's role number is lower than the target's. The
                // IAM-role check below can still grant access afterwards. With checkSelfRole true,
                // roles are never compared.
                if(isCurrentUserAllowed && !checkSelfRole ){
                    if( currentUser.getUserRole() < apiUser.getUserRole()){
                        isCurrentUserAllowed = false;
                    }
                }
                if(!isCurrentUserAllowed){
                    if(roles == null ){
                        roles = new String[] { "IAMAdmininistrator", "IAMSupportAdmin" };
                    }
                    isCurrentUserAllowed = Util.isUserinIAMRole(currentUser, roles );
                }
            }
            return isCurrentUserAllowed;
        } else {
            return true;
        }
    }

    /**
     * The default roles here are only "IAMAdmininistrator", a narrower list than the user-based
     * check uses.
     */
    public static boolean isAPIAllowedForCurrentUserRole(User currentUser, long zoid, boolean isParentAdminAllowed, String[] roles) throws IAMException {
        if (Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) {
            return true;
        }
        boolean result = checkOrgAdminPermision(currentUser, zoid, isParentAdminAllowed);
        if (!result) {
            if (roles == null) {
                roles = new String[] { "IAMAdmininistrator" };
            }
            result = Util.isUserinIAMRole(currentUser, roles);
        }
        return result;
    }

    private static boolean checkOrgAdminPermision(User currentUser, long zoid, boolean isParentAdminAllowed) throws IAMException {
        boolean result = false;
        // A zoid of -1 never passes the admin check, so only IAM roles can allow it.
        if (zoid != -1) {
            result = currentUser != null && currentUser.isOrgAdmin() && currentUser.getZOID() == zoid;
            if (isParentAdminAllowed && !result) {
                Org apiOrg = Util.ORGAPI.getOrg(zoid);
                result = currentUser != null && currentUser.isPartnerAdmin() && apiOrg.getParentZAID() == currentUser.getZOID();
            }
        }
        return result;
    }

    /**
     * The configured list is matched by lowercase substring, and "all" disables the check for
     * every service. A request with no service name is treated as "AaaServer".
     */
    public static boolean isNeededAPIAccessUserRoleValidation() {
        String servicesStr = AccountsConfiguration.getConfiguration("apiaccess.userrolecheck.disabled.services", "VirtualOffice").toLowerCase();
        String currentService = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName() : "AaaServer";
        return !("all".equals(servicesStr) || servicesStr.contains(currentService.toLowerCase()));
    }

    public static boolean addMemberInAppAccount(String zaid, String zaaid, long zuid, int role, boolean updateUserRole,String accountMemberDefaultZarid , boolean isMigrateToOrg , int orgType) throws IAMException {
        if(zaid != null) {
            AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid));
            if (aa == null) {
                return false;
            }
            User user = Util.USERAPI.getUser(zuid);
            if(user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            // zaid is used as the org id here, so it must be numeric.
            long zoid = Long.parseLong(zaid);
            if( !user.isOrgUser() ) {
                if(!isMigrateToOrg) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG113);
                }
                // Moving a non-org user into the org: with updateUserRole, role 2 is stored as 1
                // and other roles as given; without it, role 0 is used.
                Util.USERAPI.assignUserToOrg(zuid, zoid, updateUserRole ? (role == 2 ? 1 : role) : 0, false, true);
            }else if(user.getZOID() != zoid){
                throw new IAMException(IAMException.IAMErrorCode.SORG114);
            }

            String zarid;
            String roleName = accountMemberDefaultZarid;
            // Role 2 maps to "SuperAdmin", 1 to "Admin", and anything else to "User".
            if (roleName == null) {//when roleName is not null, directly use the default role
                if (role == 2){
                    roleName = "SuperAdmin";
                }else if(role == 1){
                    roleName = "Admin";
                }else{
                    roleName = "User";
                }
            }
            try {
                zarid = ProtoUtil.getZarid(aa.getAppName(), roleName);
            }
            catch (Exception e){
                LOGGER.log(Level.SEVERE,"@@@@SOIDTOORGMIGRATION:: Exception at getting the ZARID", e);
                throw new IAMException(IAMException.IAMErrorCode.Z101, "Exception at getting ZARID for "+aa.getAppName());
            }

            if( zarid == null ) {
                LOGGER.log(Level.SEVERE,"@@@@SOIDTOORGMIGRATION:: Member ZARID not exists for this service :: {0}, Role : {1}", new Object[] {aa.getAppName(), roleName});
                throw new IAMException(IAMException.IAMErrorCode.Z101 , "Member ZARID not exists for "+aa.getAppName() + ", Role : "+roleName);
            }

            AccountsProto.Account.AppAccount.AppAccountService.AccountMember am = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder()
                    .setZid(String.valueOf(zuid)).setZidType("user")
                    .addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid)).build();

            // During migration an existing member only gets the role added, and a new member is
            // posted with ignore.rac. Otherwise the member is posted to the collection.
            if (isMigrateToOrg){
                if (RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, aa.getServiceType(), am.getZid())) != null){
                    RestProtoUtil.POSTonPUT(Accounts.getAccountMemberRoleURI(zaid, zaaid, aa.getServiceType(), am.getZid(), zarid), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
                }else {
                    RestProtoUtil.POST(Accounts.getAccountMemberURI(zaid, zaaid, aa.getServiceType(), am.getZid()).addAttribute("ignore.rac","true"),am);
                }
            }else{
                RestProtoUtil.POST(Accounts.getAccountMemberURI(zaid, zaaid, aa.getServiceType()), am);
            }

            return true;
        }
        return false;

    }
    public static boolean isEmailHostedInMail(String email){
        if(!Util.isValid(email)) {
            return false;
        }
        String emailHostedKey = getEmailHostedKeyForThreadLocalCache(email);
        boolean result=false;
        try{
            User user = Util.USERAPI.getUser(email);
            String zuid = user!=null ? user.getZUID() + "" : "";
            // A thread-local of "false" for this user skips the mail API. It is read under an
            // empty key suffix when the user is unknown.
            String canCheckHostedEmailAPI = (String) ThreadLocalObjects.getThreadLocal("checkmailbox_" + zuid);
            String emailExistUrl = AccountsConfiguration.getConfigurationValue("apiurl.hostedemail.availability.check");
            if(!"true".equals(AccountsConfiguration.getConfiguration("enable.hostedemail.availability.check","false")) || emailExistUrl == null || user == null){
                return false;
            }
            // The thread-local cache is read only after the feature flag and user checks, so
            // turning the feature off wins over a cached answer.
            String threadLocalEmailHostedCache = (String)ThreadLocalObjects.getThreadLocal(emailHostedKey);
            if(threadLocalEmailHostedCache != null){
                return Boolean.valueOf(threadLocalEmailHostedCache);
            }
            if("false".equalsIgnoreCase(canCheckHostedEmailAPI)){
                return false;
            }
            
            LOGGER.log(Level.FINE,"@@@@ Hosted Email check with Mail Api started Email : {0}  @@@@", email);

            String orgDomainStr = email.split("@")[1];
            OrgDomain orgDomain = user.isOrgUser() ? Util.ORGAPI.getOrgDomain(orgDomainStr) : null;
            // The domain must be verified and belong to the user's own org. Non-org users always
            // get false.
            boolean isVerifiedDomain = (orgDomain != null && orgDomain.isVerified() && (orgDomain.getZOID() == user.getZOID()));
            if(!isVerifiedDomain){
                return false;
            }
            String ticket = IAMUtil.getCurrentTicket();
            // Without a ticket, a domain-level check replaces the per-address API call.
            if(ticket==null){
                return Util.isDomainHostedWithMail(orgDomainStr);
            }
            String params = "email="+Util.encode(email)+"&mode=isemailidexist";
            String iscSignature = SecurityUtil.sign();
            Map<String, String> headers = new HashMap<>();
            // The signature always goes in the header, and is also added as a parameter when
            // enabled.
            headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
            if(Util.isParamIscSignatureEnabled()) {
                params +="&iscsignature="+iscSignature;
            }

            int timeout = 5*1000;
            String apiRespStr = CSUtil.connectAndPost(emailExistUrl, timeout, params, IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()), headers, null);

            // No response is treated as hosted.
            if(apiRespStr==null){
                return true;
            }

            // Only the second element of the array is read. A status of "false", trimmed and in
            // any case, means not hosted. Any other status, including a missing one read as "",
            // means hosted. An array of one element or fewer leaves the result false.
            JSONArray jsonArr = Util.isValid(apiRespStr) ? new JSONArray(apiRespStr) : null;
            if(jsonArr!=null && jsonArr.length()>1){
                JSONObject jsonObj = jsonArr.getJSONObject(1);
                String status = jsonObj.optString("st");
                if("false".equalsIgnoreCase(status.trim())){
                    result=false;
                }else{
                LOGGER.log(Level.INFO,"@@@@ Hosted Email check with Mail Api Email : {0} , status : {1}  @@@@ ", new Object[]{email, status.trim()});
                result=true;
                }
            }
            LOGGER.log(Level.INFO,"@@@@ Hosted Email check with Mail Api finished Email : {0}  @@@@ ", email);
        }catch(Exception ex){
            LOGGER.log(Level.WARNING, "", ex);
            try{
                String orgDomainStr = email.split("@")[1];
                result= Util.isDomainHostedWithMail(orgDomainStr);
            }catch(Exception ex1){
            LOGGER.log(Level.WARNING, "", ex);
            // if the fallback check fails too, the result defaults to true
                result=true;
            }
        }
        // Only outcomes that reach this line are cached for the thread. The early returns (feature
        // off, unverified domain, no ticket, null response) are recomputed on every call.
        // Boolean.valueOf ignores case, so the cached "TRUE" reads back as true.
        ThreadLocalObjects.addToThreadLocal(emailHostedKey,result?"TRUE":"FALSE");
        return result;
    }
    
    public static OrgUPAuthToken addOrgUPAuthToken(String userName, String password, String ipAddress, int validityDays) throws IAMException {
        User user = Util.AUTHAPI.authenticateV1(userName, password, "AaaServer", ipAddress, null, false);
        // A user with no org fails with O101.
        Org org = Util.ORGAPI.getOrg(user.getZOID());
        if(org == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        return addOrgUPAuthToken(user.getZUID(), org, validityDays);
    }
    
    public static boolean deleteAllOrgUPAuthToken(long ZOID) throws IAMException{
        AgentResource.OrgUPAuthTokenURI oURI = AgentResource.getOrgUPAuthTokenURI(String.valueOf(ZOID),"_@DOUBLE_SLASH@");
        return RestProtoUtil.DELETE(oURI);
    }
}
