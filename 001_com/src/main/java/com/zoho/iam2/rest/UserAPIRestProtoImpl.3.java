package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.UserServiceAuditUpdater;
import com.zoho.resource.Criteria;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {
    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());
    public int changeLocale1(long ZUID, String country, String language, String timeZone) throws IAMException
    {
        return changeProfile(String.valueOf(ZUID), null, null, null, -1, country, language, timeZone, -1l, null) == 1 ? 0 : -1;
    }

    public boolean changeUserPreference(long ZUID, UserPreference pref) throws IAMException {
        if(ZUID != pref.getZUID()){
            LOGGER.log(Level.WARNING,"User Preference constructed manually by the Service :: {0}", IAMProxy.getServiceName());
        }
        String zuidStr = String.valueOf(ZUID);
        User user = Util.getValidatedUser(zuidStr);
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) throw new IAMException(IAMErrorCode.ACL01);
        String zaid = user.getZaid();
        AccountsProto.Account.User.Preference.Builder pbuilder = AccountsProto.Account.User.Preference.newBuilder()
                                                                    .setNewsLetterSubscription(pref.getNewsLetterSubscription())
                                                                    .setPasswordExpiryNotification(pref.isPasswordExpiryNotificationEnabled());
        Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(zaid, ZUID);
        if(IAMUtil.isValid(pref.getTheme())){
            pbuilder.setTheme(pref.getTheme());
        }
        if(IAMUtil.isValid(pref.getDateFormat())){
            // Validates the date format pattern; throws on an invalid one
            new SimpleDateFormat(pref.getDateFormat());
            pbuilder.setDateFormat(pref.getDateFormat());
        }
        if(IAMUtil.isValid(pref.getUserFonts())){
            pbuilder.setFont(pref.getUserFonts());
        }
        RestProtoUtil.POSTonPUT(prefuri, pbuilder.build());
        int photoViewPermission = ProtoConverterUtil.convertViewPermission(pref.getPhotoViewPermission(), true);
        Util.isPhotoViewPermissionAllowed(IAMUtil.getLong(zaid), photoViewPermission);
        Accounts.UserPhotoURI userPhotoURI = Accounts.getUserPhotoURI(zaid, ZUID);
        AccountsProto.Account.User.UserPhoto upBuilder = AccountsProto.Account.User.UserPhoto.newBuilder()
                .setViewPermission(photoViewPermission).setIsPhotoExists(pref.isUserPhotoExist()).build();
        RestProtoUtil.POSTonPUT(userPhotoURI,  upBuilder);
        try {
            AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
            NotificationUtil.notifyUserTicketClear(zuidStr);
            TicketManager.clearCurrentUserCache();
        }
        catch (Exception ex) {
            if(ex instanceof IAMException && ((IAMException)ex).getErrorCodeObj()==IAMErrorCode.OP114){
                throw ex;
            }
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    public boolean changePassword(long ZUID, String oldPassword, String newPassword) throws IAMException {
        User user = IAMUtil.getCurrentUser();
        if(user == null || user.getZUID() != ZUID) throw new IAMException(IAMErrorCode.ACL01);
        Util.getValidatedUser(String.valueOf(ZUID));
        OrgPolicy orgPolicy = null;
        if(user.isOrgUser() && (orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()))) != null){
            if(orgPolicy.getChangePasswordAllowedRole() == -1 || user.getUserRole() < orgPolicy.getChangePasswordAllowedRole()){
                throw new IAMException(IAMErrorCode.OP115);
            }
        }
        return CSPersistenceAPIImpl.changePassword(user, oldPassword, newPassword, true);
    }

    @Override
    public boolean changeAlwaysSecure(long ZUID, boolean secure) throws IAMException {
        AccountsProto.Account.User userProto = RestProtoUtil.getUserByZUID(""+ZUID);
        if( userProto == null
            || userProto.getUserStatus()== 5
            || userProto.getUserStatus()== 2
            || !( (Util.USERAPI.isOrgUser(ZUID)) ^ Util.AUTHAPI.isUserAllowed(ZUID, OrgPolicy.Policy.ALWAYS_SECURE_ACCESS.getName()) )
        ) {
            return false;
        }
        String zaid = userProto.getParent().getZaid();
        Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(zaid, ZUID);
        AccountsProto.Account.User.Preference p = AccountsProto.Account.User.Preference.newBuilder().setAlwaysSecure(secure).build();
        RestProtoUtil.POSTonPUT(prefuri, p);
        return true;
    }

    @Override
    public boolean changeIdentityProvider(long ZUID, int provider) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid != null) {
            AccountsProto.Account.User user = AccountsProto.Account.User.newBuilder().setIdp(provider).build();
            RestProtoUtil.PUT(Accounts.getUserURI(zaid, Long.valueOf(ZUID)), user);
            return true;
        }
        return false;
    }

    public boolean changeProfile(long ZUID, String firstName, String lastName, String displayName, String skypeId, int gender) throws IAMException
    {
        int profile = changeProfile1(ZUID, firstName, lastName, displayName, skypeId, gender, false, -1l);
        if(profile >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean changeProfile(long ZUID, String fullName, String displayName, String skypeId, int gender) throws IAMException {
        int profile = changeProfile1(ZUID, fullName, null, displayName, skypeId, gender, true, -1l);
        if(profile >= 0) {
            return true;
        }
        return false;
    }

    public boolean changeProfile(long ZUID, String firstName, String lastName, String displayName, String skypeId, int gender, long dateOfBirth) throws IAMException{
        int profile = changeProfile1(ZUID, firstName, lastName, displayName, skypeId, gender, false, dateOfBirth);
        if(profile >= 0) {
            return true;
        }
        return false;
    }

    public int changeProfile1(long ZUID, String firstName, String lastName, String displayName, String skypeId, int gender, boolean isFullname, long dateOfBirth) throws IAMException {
        String fn = null, ln= null;
        if(isFullname && firstName != null && firstName.contains(" ")) {
            fn = firstName.substring( 0, firstName.indexOf( ' ' ) );
            ln = firstName.substring(firstName.indexOf( ' ' ), firstName.length()).trim();
        } else if(isFullname) {
            fn = firstName;
            ln = "";
        } else {
            fn = firstName;
            ln = lastName;
        }
        return changeProfile(ZUID+"", fn, ln, displayName, gender, null, null, null, dateOfBirth, skypeId) == 1 ? 0 : -1;
    }

    public int changeProfile(String ZUID, String firstName, String lastName, String displayName, int gender, String country, String language, String timeZone, long dob, String skypeId) throws IAMException {
        if (!IAMUtil.isValidZid(ZUID)){
            return 0;
        }

        AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder();
        uB.setZuid(ZUID);
        uB.setFirstName(firstName);
        uB.setLastName(lastName);
        uB.setDisplayName(displayName);
        uB.setCountryCode(country);
        uB.setTimezone(timeZone);
        uB.setSkypeId(skypeId);
        if(gender != -1){
            uB.setGender(Integer.toString(gender));
        }
        if(dob != -1){
            uB.setDateOfBirth(dob);
        }
        if(IAMUtil.isValid(language)){
            String[] langSplit = language.toLowerCase().split("_");
            if(langSplit.length  == 2 ){
                uB.setLanguageCode(langSplit[0]);
                uB.setLanguageVariant(langSplit[1]);
            } else {
                uB.setLanguageCode(langSplit[0]);
                uB.setLanguageVariant("");
            }
        }
        return changeUserDetails(uB.build()) ? 1 : 0;
    }

    @Override
    public boolean changeUserRole(long ZUID, int userRole) throws IAMException {
        String zuidStr = String.valueOf(ZUID);
        User user = Util.USERAPI.getUserFromZUID(zuidStr);
        isValidUserForChangeRole(user, userRole);
        Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(), zuidStr);
        AccountsProto.Account.User protoUser = AccountsProto.Account.User.newBuilder().setUserRole(userRole).build();
        RestProtoUtil.PUT(uuri, protoUser);
        NotificationUtil.notifyUserTicketClear(zuidStr);
        return true;
    }

    private void isValidUserForChangeRole(User user,int userRole)throws IAMException {
        if(user == null) throw new IAMException(IAMErrorCode.U101);
        if(user.isClosed()) throw new IAMException(IAMErrorCode.U127);
        if(!user.isActive() && userRole != 0) throw new IAMException(IAMErrorCode.U120);
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true)) throw new IAMException(IAMErrorCode.ACL01);
    }

    public boolean changeUsersRole(long zoid, Long[] zuids, int userRole) throws IAMException
    {
        if(zuids.length > 500) throw new IAMException(IAMErrorCode.U122);
        if(zoid != IAMUtil.getCurrentUser().getZOID() || userRole == 2) throw new IAMException(IAMErrorCode.ACL01);

        Accounts.UserURI userURI = Accounts.getUserURI(Long.valueOf(zoid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();
        RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setUserRole(userRole).build());
        try {
            for (Long zuid: zuids) {
                String zuidStr = String.valueOf(zuid);
                AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
                NotificationUtil.notifyUserTicketClear(zuidStr);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    @Override
    public boolean changeEmailStatusInternal(String emailid, int status) throws IAMException {
        //API Call Only . No Check Applicable
        return changeEmailStatus1(emailid, status);
    }

    public boolean changeEmailStatus(String emailid, int status) throws IAMException
    {
        User apiUser = Util.USERAPI.getUser(emailid);
        UserEmail ue = apiUser != null ? apiUser.getEmail(emailid) : null;
        if (ue == null) {
            return false;
        }
        if (apiUser.isClosed()) {
            throw new IAMException(IAMErrorCode.U127);
        }
        if((ue.getStatus()==3 || ue.getStatus()==4) && (status==1 || status==2))
        {
            LOGGER.log(Level.INFO, "Email Confirmation called in changeEmailStatus + Zuid : {0}",apiUser.getZUID());
            if("false".equals(AccountsConfiguration.getConfiguration("disable.apierror.changeEmailStatus", "true")))
            {
                throw new IAMException(IAMErrorCode.ACL01);
            }
        }
        return changeEmailStatus1(emailid, status);
    }

    public boolean changeEmailStatus1(String emailid, int status) throws IAMException {
        User apiUser = Util.USERAPI.getUser(emailid);
        UserEmail ue = apiUser != null ? apiUser.getEmail(emailid) : null;
        if (ue == null) {
            return false;
        }
        Boolean isPrimary = null, isVerified = null, isLoginName = null;
        switch (status) {
            case 5:
            case 99:
                isLoginName = false;
                break;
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
        }

        User currentUser = IAMUtil.getCurrentUser();
        if ( isPrimary != null && isVerified != null) {
            if (currentUser != null && !checkEmailPolicy(apiUser, isPrimary) ) {
                throw new IAMException( IAMErrorCode.Z101 );
            }
            Accounts.UserEmailURI euri = Accounts.getUserEmailURI(apiUser.getZaid(), Long.valueOf(ue.getZUID()), emailid);
            euri.addAttribute("X_FWD_IAM2_API", "true");
            RestProtoUtil.PUT( euri, AccountsProto.Account.User.UserEmail.newBuilder()
                    .setIsPrimary(isPrimary).setIsVerified(isVerified).build() );
        }

        if (isLoginName != null) {
            if (currentUser != null && CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser, true, false)) throw new IAMException(IAMErrorCode.ACL01);
            Accounts.ScreenNameURI sruri = Accounts.getScreenNameURI(apiUser.getZaid(), Long.valueOf(ue.getZUID()), emailid);
            AccountsProto.Account.User.ScreenName scrB = AccountsProto.Account.User.ScreenName.newBuilder().setIsLoginName(isLoginName).build();
            RestProtoUtil.PUT( sruri, scrB );
        }
        try {
            AccountsSetup.getInstance().notifyLanguageChange(ue.getZUID()+"", "");
            NotificationUtil.notifyUserTicketClear(""+ue.getZUID());
        }
        catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    public boolean confirmEmailAddress(long ZUID, String emailAddress) throws IAMException
    {
        User apiUser = Util.USERAPI.getUser(ZUID);
        boolean checkSelfRole = false;
        if(apiUser != null && apiUser.isOrgUser()){
            String emailDomain = IAMUtil.getDomainFromEmail(emailAddress);
            OrgDomain domain = Util.ORGAPI.getOrgDomain(emailDomain);
            if(domain != null && domain.getZOID() == apiUser.getZOID() && domain.isVerified()){
                checkSelfRole = true;
            }
        }
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(apiUser, checkSelfRole, true)) throw new IAMException(IAMErrorCode.ACL01);
        if((Boolean) AccountsConfiguration.getConfigurationTyped("allow.confirmemail.verifieddomain.only", false) && !checkSelfRole) throw new IAMException(IAMErrorCode.ODM01);
        UserEmail email = apiUser.getEmail(emailAddress);
        if(email == null) throw new IAMException(IAMErrorCode.U102);
        if(email.isConfirmed()) return true;
        String zaid = apiUser.getZaid();
        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, Long.valueOf(ZUID), emailAddress);
        AccountsProto.Account.User.UserEmail e = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(emailuri);
        if(e == null) return false;
        e = AccountsProto.Account.User.UserEmail.newBuilder().mergeFrom(e)
                .setIsPrimary(email.isPrimary()).setIsVerified(true).build();
        RestProtoUtil.PUT(emailuri, e);
        return true;
    }

    public boolean changeEmailStatus(long ZUID, String emailid, boolean isPrimary, boolean isConfirmed) throws IAMException {
        String zuidStr = String.valueOf(ZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if(zaid == null) return false;

        if ( IAMUtil.getCurrentUser() != null && !checkEmailPolicy(Util.USERAPI.getUser(ZUID), isPrimary) ) {
            throw new IAMException( IAMErrorCode.Z101 );
        }

        Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, Long.valueOf(ZUID), emailid);
        AccountsProto.Account.User.UserEmail e = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(emailuri);
        if(e == null) return false;
        emailuri.addAttribute("X_FWD_IAM2_API", "true");
        e = AccountsProto.Account.User.UserEmail.newBuilder().mergeFrom(e)
                .setIsPrimary(isPrimary).setIsVerified(isConfirmed).build();
        RestProtoUtil.PUT(emailuri, e);
        try {
            AccountsSetup.getInstance().notifyLanguageChange(zuidStr, "");
            NotificationUtil.notifyUserTicketClear(zuidStr);
        }
        catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }

    public boolean changePrimaryEmail(long ZUID, String emailAddress) throws IAMException
    {
        if(!IAMUtil.isValidEmailId(emailAddress)) throw new IAMException(IAMErrorCode.U104);

        boolean result = false;
        User user = Util.USERAPI.getUser(ZUID);
        if( user == null) {
            throw new IAMException(IAMErrorCode.U101);
        } else {
            UserEmail email = user.getEmail(emailAddress);
            if (email == null) {
                result = addEmail(ZUID, emailAddress, false, true);
            } else {
                boolean isConfirmed = email != null ? email.isConfirmed() : false;
                if (!isConfirmed && user.isOrgUser()) {
                    isConfirmed = validateEmailDomain(user.getZOID(), emailAddress);
                }
                if (isConfirmed) {
                    UserEmail primaryEmail = user.getEmail(user.getPrimaryEmail());
                    if (primaryEmail.getEmailId().equalsIgnoreCase(emailAddress)) {
                        return true;
                    }
                    result = changeEmailStatus(ZUID, emailAddress, true, true);
                }
            }
        }
        if(result){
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
    public boolean createAccount(String emailId, String servicename, String[] roles, boolean notifyservice) throws IAMException
    {
        User user = Util.USERAPI.getUser(emailId);
        if(user == null) throw new IAMException(IAMErrorCode.U102);
        Service service = Util.SERVICEAPI.getService(servicename);
        if(service == null) throw new IAMException( IAMErrorCode.S101);

        if(roles != null && roles.length >0)
        {
            for (String role : roles) {
                RestProtoUtil.POST(AppResource.getUserSystemRolesURI(servicename, role),
                        AppResourceProto.App.AppSystemRole.UserSystemRoles.newBuilder().setZuid(String.valueOf(user.getZUID())).build());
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
        return createAccount(RestProtoUtil.getZAIDFromZUID(ZUID), ZUID, serviceId, status);
    }

    @Override
    public boolean createAccount(String zaid, long ZUID, int serviceId) throws IAMException {
        return createAccount(zaid, ZUID, serviceId, 1);
    }

    @Override
    public boolean createAccount(String zaid, long ZUID, int serviceId, int status) throws IAMException {
        if(status == 0) return RestProtoUtil.createAccount(ZUID, serviceId, status);
        UserServiceAuditUpdater.enQueue(zaid, ZUID, serviceId, System.currentTimeMillis() , " 127.0.0.1 ".trim());
        return true;
    }
}
