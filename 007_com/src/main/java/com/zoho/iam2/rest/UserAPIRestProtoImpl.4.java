package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.UserServiceAuditUpdater;
import com.zoho.accounts.internal.announcement.AnnouncementAuditQue;
import com.zoho.accounts.internal.ca.UserDeleteProcessor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    /**
     * To change the status of the email.
     *
     * @param status The status of the emailid may be primary,secondary,forwarding or Login name
     * @throws IAMException
     */
    public boolean changeEmailStatus(String emailid, int status) throws IAMException {
        User apiUser = Util.USERAPI.getUser(emailid);
        UserEmail ue = (apiUser != null) ? apiUser.getEmail(emailid) : null;
        if (ue == null) {
            return false;
        }
        if (apiUser.isClosed()) {
            throw new IAMException(IAMException.IAMErrorCode.U127);
        }
        // Only a move from status 3 or 4 to 1 or 2 is gated here. The configuration defaults to
        // "true", so the call is rejected with ACL01 only when it is set to "false"; otherwise it
        // just logs and falls through.
        if ((ue.getStatus() == 3 || ue.getStatus() == 4) && (status == 1 || status == 2)) {
            LOGGER.log(Level.INFO, "Email Confirmation called in changeEmailStatus + Zuid : ", apiUser.getZUID());
            if (("false".equals(AccountsConfiguration.getConfiguration("disable.apierror.changeEmailStatus", "true")))) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        return changeEmailStatus1(emailid, status);
    }

    /**
     * Performs the change without the 3/4-to-1/2 gate of changeEmailStatus and loads the user
     * again itself. A status outside 0 to 5 and 99 leaves all three flags null, so no PUT is made,
     * yet the notifications still run and true is returned.
     */
    public boolean changeEmailStatus1(String emailid, int status) throws IAMException {
        User apiUser = Util.USERAPI.getUser(emailid);
        UserEmail ue = (apiUser != null) ? apiUser.getEmail(emailid) : null;
        if (ue == null) {
            return false;
        }
        Boolean isPrimary = null;
        Boolean isVerified = null;
        Boolean isLoginName = null;
        // Each status sets either the primary/verified pair or the login-name flag, never both, so
        // at most one of the two PUTs below runs.
        switch (status) {
            case 0:
                isLoginName = true;
                break;
            case 1:
                isPrimary = true;
                isVerified = true;
                break;
            case 2:
                isPrimary = false;
                isVerified = true;
                break;
            case 3:
                isPrimary = true;
                isVerified = false;
                break;
            case 4:
                isPrimary = false;
                isVerified = false;
                break;
            case 5:
            case 99:
                isLoginName = false;
                break;
        }
        User currentUser = IAMUtil.getCurrentUser();
        // The email-policy check applies only when a user is signed in. Calls without a current
        // user skip it.
        if (isPrimary != null && isVerified != null) {
            if (currentUser != null && !checkEmailPolicy(apiUser, isPrimary)) {
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
            Accounts.UserEmailURI euri = Accounts.getUserEmailURI(apiUser.getZaid(), ue.getZUID(), emailid);
            euri.addAttribute("X_FWD_IAM2_API", "true");
            RestProtoUtil.PUT(euri, AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(isPrimary).setIsVerified(isVerified).build());
        }
        if (isLoginName != null) {
            if (currentUser != null && CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser, true, false)) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            RestProtoUtil.PUT(Accounts.getScreenNameURI(apiUser.getZaid(), ue.getZUID(), emailid), AccountsProto.Account.User.ScreenName.newBuilder().setIsLoginName(isLoginName).build());
        }
        // Notification failures are logged at FINE and swallowed, so they never change the result
        // of an update that already went through.
        try {
            AccountsSetup.getInstance().notifyLanguageChange(ue.getZUID() + "", "");
            NotificationUtil.notifyUserTicketClear(ue.getZUID() + "");
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    /**
     * To mark the given email address as confirmed.
     *
     * @throws IAMException
     */
    public boolean confirmEmailAddress(long ZUID, String emailAddress) throws IAMException {
        User apiUser = Util.USERAPI.getUser(ZUID);
        boolean checkSelfRole = false;
        if (apiUser != null && apiUser.isOrgUser()) {
            String emailDomain = IAMUtil.getDomainFromEmail(emailAddress);
            OrgDomain domain = Util.ORGAPI.getOrgDomain(apiUser.getZoid(), emailDomain);
            // checkSelfRole is true only for org users whose email domain is a verified org domain
            // allowing user provisioning. It feeds the role check and also decides the ODM01
            // rejection below.
            if (domain != null && domain.isVerified() && domain.getDomainType().canAllowUserProvisioning()) {
                checkSelfRole = true;
            }
        }
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser, checkSelfRole, true)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        // When "allow.confirmemail.verifieddomain.only" is on, confirmation is limited to the
        // verified provisioning domains above.
        if ((Boolean) AccountsConfiguration.getConfigurationTyped("allow.confirmemail.verifieddomain.only", false) && !checkSelfRole) {
            throw new IAMException(IAMException.IAMErrorCode.ODM01);
        }
        UserEmail email = apiUser.getEmail(emailAddress);
        if (email == null) {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        // An address that is already confirmed returns true without any remote call, so repeated
        // calls are idempotent.
        if (email.isConfirmed()) {
            return true;
        }

        String zaid = apiUser.getZaid();
        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, ZUID, emailAddress);
        AccountsProto.Account.User.UserEmail e = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(emailuri);
        if (e == null) {
            return false;
        }
        // The fetched record is merged so its other fields are kept. Only verified is forced to
        // true, and primary is sent again as it stands on the cached email.
        e = AccountsProto.Account.User.UserEmail.newBuilder().mergeFrom(e).setIsPrimary(email.isPrimary()).setIsVerified(true).build();
        emailuri = Accounts.getUserEmailURI(zaid, ZUID, emailAddress);
        RestProtoUtil.PUT(emailuri, e);
        return true;
    }

    /**
     * Returns false when no ZAID is found for the ZUID or the user has no such email.
     */
    private boolean changeEmailStatus(long ZUID, String emailid, boolean isPrimary, boolean isConfirmed) throws IAMException {
        String zuidStr = String.valueOf(ZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if (zaid == null) {
            return false;
        }
        User user = Util.getValidatedUser(zuidStr);
        if (IAMUtil.getCurrentUser() != null && !checkEmailPolicy(user, isPrimary)) {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        if (user.getEmail(emailid) == null) {
            return false;
        }

        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, ZUID, emailid);
        emailuri = Accounts.getUserEmailURI(zaid, ZUID, emailid);
        emailuri.addAttribute("X_FWD_IAM2_API", "true");
        AccountsProto.Account.User.UserEmail e = AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(isPrimary).setIsVerified(isConfirmed).build();
        RestProtoUtil.PUT(emailuri, e);
        try {
            AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
            NotificationUtil.notifyUserTicketClear(zuidStr);
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    public boolean changePrimaryEmail(long ZUID, String emailAddress) throws IAMException {
        if (!IAMUtil.isValidEmailId(emailAddress)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        boolean result = false;
        User user = Util.USERAPI.getUser(ZUID);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        UserEmail email = user.getEmail(emailAddress);
        boolean isConfirmed = false;
        // For org users an address counts as confirmed if it already is or if validateEmailDomain
        // accepts its domain. For other users only the stored confirmation counts, so an address
        // they do not have yet is added unconfirmed.
        if (email != null) {
            isConfirmed = user.isOrgUser() ? email.isConfirmed() || validateEmailDomain(user.getZOID(), emailAddress) : email.isConfirmed();
        } else if (user.isOrgUser()) {
            isConfirmed = validateEmailDomain(user.getZOID(), emailAddress);
        }
        // A new address is added as primary with the derived confirmation. An existing but
        // unconfirmed address is left alone, and false is returned.
        if (email == null) {
            result = addEmail(ZUID, emailAddress, isConfirmed, true);
        } else if (isConfirmed) {
            // If the address is already primary, compared ignoring case, true is returned early
            // and the update and notifications are skipped.
            if (user.getPrimaryEmail().equalsIgnoreCase(emailAddress)) {
                return true;
            }
            result = changeEmailStatus(ZUID, emailAddress, true, true);
        }
        if (result) {
            try {
                AccountsSetup.getInstance().notifyLanguageChange(String.valueOf(ZUID), "");
                NotificationUtil.notifyUserTicketClear(String.valueOf(ZUID));
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
            }
        }
        return result;
    }

    @Override
    public boolean createAccount(String emailId, String servicename, String[] roles, boolean notifyservice) throws IAMException {
        User user = Util.USERAPI.getUser(emailId);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U102);
        }
        Service service = Util.SERVICEAPI.getService(servicename);
        if (service == null) {
            throw new IAMException(IAMException.IAMErrorCode.S101);
        }

        // Each role is posted separately. A null or empty array grants no roles but still returns
        // true.
        if (roles != null && roles.length > 0) {
            for (String role : roles) {
                RestProtoUtil.POST(AppResource.getUserSystemRolesURI(servicename, role), AppResourceProto.App.AppSystemRole.UserSystemRoles.newBuilder().setZuid(String.valueOf(user.getZUID())).build());
            }
        }
        return true;
    }

    @Override
    @Deprecated
    public boolean createAccount(long ZUID, int serviceId) throws IAMException {
        return createAccount(ZUID, serviceId, 1);
    }

    @Override
    @Deprecated
    public boolean createAccount(long ZUID, int serviceId, int status) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
        return createAccount(zaid, ZUID, serviceId, status);
    }

    @Override
    public boolean createAccount(String zaid, long ZUID, int serviceId) throws IAMException {
        return createAccount(zaid, ZUID, serviceId, 1);
    }

    @Override
    public boolean createAccount(String zaid, long ZUID, int serviceId, int status) throws IAMException {
        // Status 0 is written through RestProtoUtil.createAccount and its result is returned.
        // Every other status is only queued to UserServiceAuditUpdater with the current time and
        // the loopback address, and true is returned without waiting for it.
        if (status == 0) {
            return RestProtoUtil.createAccount(ZUID, serviceId, status);
        } else {
            UserServiceAuditUpdater.enQueue(zaid, ZUID, serviceId, System.currentTimeMillis(), " 127.0.0.1 ".trim());
        }
        return true;
    }

    public boolean deleteAllowedIPRangeForUser(long ZUID, Long fromIpRange, Long toIpRange) throws IAMException {
        // A null or -1 start address is rejected with IP102. For the end address, null or -1 adds
        // no criterion, so the delete targets the entry by start address alone.
        if (fromIpRange == null || fromIpRange == -1) {
            throw new IAMException(IAMException.IAMErrorCode.IP102);
        }
        User user = Util.USERAPI.getUser(ZUID);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        Accounts.UserAuthorizedIpURI authipuri = Accounts.getUserAuthorizedIpURI(user.getZaid(), ZUID, IPUtil.IP_STRING(fromIpRange));
        if (toIpRange != null && toIpRange != -1) {
            authipuri = authipuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.TO_IP, IPUtil.IP_STRING(toIpRange))).build();
        }
        return RestProtoUtil.DELETE(authipuri);
    }

    /**
     * Deletes the given email id.
     *
     * @throws IAMException
     */
    @Override
    public boolean deleteEmail(String emailId) throws IAMException {
        return Util.deleteEmail(emailId, -1L, false);
    }

    /**
     * Closes the account of the given user, unless it is the current user.
     *
     * @throws IAMException
     */
    @Override
    public boolean deleteUser(long ZUID) throws IAMException {
        // Users cannot close their own account through this call; for the current user it returns
        // false.
        if (IAMUtil.getCurrentUser().getZUID() != ZUID) {
            return closeUserAccount(ZUID, "", "");
        } else {
            return false;
        }
    }

    /**
     * Close/Deletes the user account.
     *
     * @throws IAMException
     */
    @Override
    public boolean closeUserAccount(long ZUID, String reason, String comment) throws IAMException {
        return closeUserAccount(ZUID, reason, comment, false);
    }

    @Override
    public boolean closeUserAccount(long ZUID, String reason, String comment, boolean skipPaymentsCheck) throws IAMException {
        boolean result = false;
        User user = Util.USERAPI.getUser(ZUID);
        UserDeleteProcessor userDeleteProcessor;
        try {
            if (user != null) {
                boolean isClientAccount = false;
                // Client accounts are recognised only on a client-portal server. Elsewhere every
                // account takes the full checks below.
                if (ClientPortalUtil.isClientServer()) {
                    isClientAccount = ClientPortalUtil.isClientAccount(user.getZaid());
                }
                if (!isClientAccount) {
                    if (user.isOrgUser() && user.getUserRole() == 2) {  //No I18N
                        throw new IAMException(IAMException.IAMErrorCode.O112);
                    }
                    if (!skipPaymentsCheck && !isClientAccount) {
                        Util.isUserInPaidSubscription(ZUID);
                    }
                }
                List<UserEmail> ues = user.getEmails();
                // A user with no emails is never closed; false is returned before any pre-close
                // handler runs.
                if (ues == null || ues.isEmpty()) {
                    return false;
                }
                String[] roles = {
                    "IAMAdmininistrator", "IAMOperator", "IAMSupportAdmin" // NO I18N
                };
                // A user with status 5 can be closed only by a caller holding one of the listed
                // IAM roles.
                if (user.getUserStatus() == 5 && !Util.isUserinIAMRole(IAMUtil.getCurrentUser(), roles)) {
                    return false;
                }
                userDeleteProcessor = new UserDeleteProcessor(user);
                // Validation and pre-close handlers run before anything is deleted, so an
                // IAMException from them stops the close with nothing changed.
                if (!isClientAccount) {//Precheck check
                    userDeleteProcessor.validateUserAppsForDelete();
                    userDeleteProcessor.dispatchPreCloseMemberHandler();
                }
                CSPersistenceAPIImpl.deleteUserPrecloseNotification(ZUID);
                String zuid = String.valueOf(ZUID);
                // An already closed account only has its screen names removed; the full deletion
                // path is not repeated.
                if (user.isClosed()) {
                    result = RestProtoUtil.DELETE(Accounts.getScreenNameURI(RestProtoUtil.getZAID(user), zuid));
                } else {
                    if (user.isOrgUser()) {
                        // For org users this thread-local entry, keyed by ZUID, carries "false"
                        // for the mailbox check to code running later on this thread.
                        ThreadLocalObjects.addToThreadLocal("checkmailbox_" + zuid, "false");
                    }
                    AnnouncementAuditQue.deleteUserAnnouncementStatus(zuid);
                    Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(), zuid);
                    if (skipPaymentsCheck) {
                        uuri.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_PAYMENT_SKIP.getValue(), "true"); // No I18N
                    }
                    uuri.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true") // No I18N
                            .addAttribute("skip.GeoDC.screenname.call", "true");
                    if (!isClientAccount) {
                        // The processor travels with the request as a URI attribute. Client
                        // accounts do not attach it.
                        uuri.addAttribute("user.delete.processor", userDeleteProcessor);
                    }
                    result = CSUtil.deleteUserResource(user, uuri) != null;
                    // This runs whether or not deleteUserResource returned a resource.
                    userDeleteProcessor.enQOldDeleteUserHandler(user);
                    if (!user.isClientPortalUser()) {
                        // The closed account is reported with a placeholder address built from the
                        // ZUID.
                        HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.CLOSE_USER_ACCOUNT, user.getZUID() + "@deactivated.example", user.getEmailIds(), user.getPrimaryEmail(), user.getCountry(), user.getUserProperty("user_country"));
                    }

                }
            }
        } catch (IAMException ex) {
            throw ex;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured", e);
        }

        return result;
    }

    @Override
    public boolean deleteUserName(long ZUID, String userName) throws IAMException {
        String zuid = String.valueOf(ZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (zaid == null || userName == null) {
            return false;
        }
        // A ZUID of -1 addresses the agent user-name resource. Otherwise a name containing "@" is
        // deleted as an email and any other name as a screen name.
        if (ZUID == -1) {
            return RestProtoUtil.DELETE(AgentResource.getUserNameURI(zaid, zuid, userName));
        } else if (userName.contains("@")) {
            return RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid, userName));
        } else {
            return RestProtoUtil.DELETE(Accounts.getScreenNameURI(zaid, zuid, userName));
        }

    }

    @Override
    public boolean deleteUserPhoto(long ZUID) throws IAMException {
        try {
            User user = Util.USERAPI.getUser(ZUID);
            if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
            // The photo policy is checked against the current user, not the target user. A refusal
            // returns false instead of throwing.
            if (!IAMUtil.checkOrgPolicy(IAMUtil.getCurrentUser(), OrgPolicy.Policy.CHANGE_PROFILE_PHOTO.getName())) {
                LOGGER.log(Level.INFO, "User not allowed to modify/delete profile picture");
                return false;
            }
            boolean result = SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(String.valueOf(ZUID), PhotoUtil.Type.USER));
            // The cached photo is dropped only after a successful delete, and only when caching is
            // enabled.
            if (result && BeanProxy.isCacheEnabled()) {
                MemCacheInternalUtil.deletePhoto(String.valueOf(ZUID));
            }
            return result;
        } catch (ResourceException ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public boolean deleteUserProperty(long ZUID, String propertyName) throws IAMException {
        User user = Util.USERAPI.getUser(ZUID);
        // Closed or unknown users return false without a remote call.
        if (user == null || user.isClosed()) {
            return false;
        }
        String zaid = user.getZaid();
        Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(zaid, ZUID, propertyName);
        return RestProtoUtil.DELETE(propuri);
    }

    @Override
    public UserAccount getAccount(long ZUID, int serviceId) throws IAMException {
        return getAccount(String.valueOf(ZUID), serviceId, false);
    }

    public UserAccount getAccount(String ZUID, int serviceId, boolean isInternal) throws IAMException {
        String serviceName = ProtoUtil.getServiceName(serviceId);
        if (serviceName == null) {
            throw new IAMException(IAMException.IAMErrorCode.S101);
        }
        int active = 1;
        long createdTime = -1;
        User user = Util.USERAPI.getUserFromZUID(ZUID);
        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        HttpServletRequest req = IAMUtil.getCurrentRequest();
        // isInternal, or a "userInfoAdmin" request attribute of "true", lets a closed user be
        // read; otherwise U127 is thrown.
        boolean isAllowed = isInternal;
        if (!isAllowed && req != null) {
            isAllowed = Boolean.valueOf((String) req.getAttribute("userInfoAdmin"));
        }
        if (!isAllowed && user.isClosed()) {
            throw new IAMException(IAMException.IAMErrorCode.U127);
        }
        // Users inactive both directly and through a group report status 0, with their
        // last-modified time as the created time, and skip the per-service lookup. If no service
        // details are found, the defaults 1 and -1 stay.
        if (!user.isActive() && !user.isActiveGroup()) {
            active = 0;
            createdTime = user.getLastModifiedTime();
        } else {
            AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.getAccounts(user.getZaid(), String.valueOf(user.getZUID()), String.valueOf(serviceId));
            if (usd != null) {
                active = usd.getIsActive();
                createdTime = usd.getCreatedTime();
            }
        }

        String roleId = null;
        // Role IDs are read only for a non-zero status; a null result is stored as an empty
        // string.
        if (active != 0) {
            roleId = ProtoUtil.getUserRoleIds(user, serviceName);
        }
        HashMap<String, Object> map = new HashMap<String, Object>(5);
        map.put("SERVICE_ID", serviceId);
        map.put("ZUID", ZUID);
        map.put("ROLE_IDS", roleId == null ? "" : roleId);
        map.put("CREATED_TIME", createdTime);
        map.put("ACCOUNT_STATUS", active);
        UserAccount ua = new UserAccount(map);
        return ua;
    }

}
