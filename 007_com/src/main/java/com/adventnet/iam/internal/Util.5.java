package com.adventnet.iam.internal;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class Util 
{
    public static final Logger logger = Logger.getLogger(Util.class.getName());
    /**
     * These API handles start null and must be assigned before any method that uses them runs.
     */
    public static ServiceInternalAPI SERVICEAPI = null;
    public static OrgInternalAPI ORGAPI = null;
    public static UserInternalAPI USERAPI = null;
    /**
     * Built lazily by getFormattedTimezoneID. Keys are upper-case IDs, values are canonical IDs.
     */
    private static Map<String, String> validTimeZoneIDMapping = null;
    static SendMail.MailType mailtype = null; //No I18N

    public static boolean isTFAEnabled(User user) throws IAMException
    {
        if(user != null)
        {
            // Group accounts never count as TFA-enabled. A null user also yields false.
            if(user.isGroup())
            {
                return false;
            }
            UserPreference up = user.getUserPreference();         
            if(user.isOrgUser())
            {
                boolean isTFAEnableduser= USERAPI.isTFAPrefOptionEnabled(user.getZUID());
                if(isTFAEnableduser)
                {
                    // An org-enforced option counts as on when the user has no preference. With a
                    // preference, only status 2 turns it off.
                    return up == null ? true : up.getUserTFAStatus() != 2;
                }
            }
            
            // Reached for non-org users, or when the org option is off. The user's own flag alone
            // is not enough; TFA-specific data must also exist.
            if(up != null && up.isTFAEnabled())
            {
                return checkIfUserHasTFASpecificData(user, up);
            }
        }
        return false;
    }

    /**
     * Org users whose org enforces the TFA option may not disable it. user must be non-null.
     */
    public static boolean isUserAllowedToDisableTFA(User user) throws IAMException {
        if (user.isOrgUser()){
            boolean isTFAEnabledUser = USERAPI.isTFAPrefOptionEnabled(user.getZUID());
            if (isTFAEnabledUser){
                return false;
            }
        }
        return true;
    }
    

    /**
     * Returns false when the properties are missing or any lookup fails. Only the zuid is logged,
     * not the exception.
     */
    public static boolean isCaptchaEntered(Long zuid){
        try
        {    
            String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(zuid));
            AccountsProto.Account.User.UserSystemProperties currUsp = Accounts.getUserSystemPropertiesURI(zaid,String.valueOf(zuid)).GET();
            if (currUsp == null)
            {
                return false;
            }
            return currUsp.getCaptchaEnteredStatus();
        }
        catch (Exception e){
            logger.log(Level.WARNING, "Exception occured while checking user System properties "+zuid);
            return false;
        }
    }


    public static void clearTFACredentials(User user) throws IAMException
    {
        List<UserSession> listSessions = CSPersistenceAPIImpl.getUserTFASession(user.getZUID());
        // An empty but non-null list still triggers closeAllTFASessions.
        if(listSessions != null)   // close tfa session
        {
            CSPersistenceAPIImpl.closeAllTFASessions(user.getZUID());
        }
        
        // Order: close TFA sessions, delete the secret key, then update the mobile resource.
        // Numbers are switched to recovery mode, not deleted.
        CSPersistenceAPIImpl.deleteUserSecretKey(user);
        
        AccountsProto.Account.User.UserMobile[] userMobileList = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil.GETS(Accounts.getUserMobileURI(user.getZaid(),Long.valueOf(user.getZUID())));
        if(userMobileList != null)
        {
            RestProtoUtil.PUT(Accounts.getUserMobileURI(user.getZaid(),Long.valueOf(user.getZUID())), AccountsProto.Account.User.UserMobile.newBuilder().setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build());
        }
    }
    /**
     * Case-insensitive lookup returning the canonical ID, e.g. "ASIA/KOLKATA" gives
     * "Asia/Kolkata". Unknown or null input returns null.
     */
    public static String getFormattedTimezoneID(String timezone)
    {
        if (validTimeZoneIDMapping == null) {
            synchronized (DateFormat.class) {
                // Re-checked under the lock so threads that raced past the outer check do not
                // rebuild the map. The map is filled locally and assigned once.
                boolean skip = validTimeZoneIDMapping == null;
                if(skip)
                {
                    //Mapping between uppercase timezone ID to timezone ID
                    HashMap<String, String> timezoneidMap = new HashMap<String, String>(); //No I18N
                    String[] timezoneID_array = TimeZone.getAvailableIDs();
                    for (String timezoneID : timezoneID_array) 
                    {
                        timezoneidMap.put(timezoneID.toUpperCase(), timezoneID);
                    }
                    validTimeZoneIDMapping = timezoneidMap;
                }
            }
        }
        return timezone != null ? validTimeZoneIDMapping.get(timezone.toUpperCase()) : null;
    }  
    
    /**
     * Uses the current request and user from IAMUtil.
     */
    public static DateFormat getDateFormat(boolean mandateTime, boolean isSMSUsecase, String language) throws IAMException{
        return getDateFormat(IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), mandateTime, isSMSUsecase, language);
    }
    
    @Deprecated
    public static DateFormat getDateFormat(HttpServletRequest request, User user) throws IAMException{
        // No time requirement and no SMS handling.
        return getDateFormat(request, user, false, false);
    }
    
    public static DateFormat getDateFormat(HttpServletRequest request, User user, boolean mandateTime, boolean isSMSUsecase) throws IAMException{
        return getDateFormat(request, user, mandateTime, isSMSUsecase, null);
    }
    
    public static DateFormat getDateFormat(HttpServletRequest request, User user, boolean mandateTime, boolean isSMSUsecase, String language) throws IAMException{
        // For SMS the SMS default format wins over the user's preference.
        String dateformat = isSMSUsecase ? Util.getDefaultSMSDateFormat() : null;
        Locale locale = null;
        if(user != null)
        {
            if(dateformat == null)
            {
                UserPreference upref = user.getUserPreference();
                dateformat = (upref != null && isValid(upref.getDateFormat())) ? upref.getDateFormat() : Util.getDefaultDateFormat();
            }

            // Language precedence: the explicit argument, then the user's language with variant,
            // then the request locale.
            if(!IAMUtil.isValid(language))
            {
                language = user.getLanguageWithVariant();
            }
            locale = isSMSUsecase ? SMSUtil.getSMSSupportedLocale(language) : I18NUtil.getAccountsI18NSupportedLocale(language);
        }
        // Without a user, or when the user's language resolves to no locale, the request locale is
        // tried. It is used only if no language was given.
        if(locale == null)
        {
            if(!IAMUtil.isValid(language) && request != null)
            {
                language = request.getLocale().toString();
            }
            locale = isSMSUsecase ? SMSUtil.getSMSSupportedLocale(language) : I18NUtil.getAccountsI18NSupportedLocale(language);
        }

        //dateFormat should contain hh or HH along with mm when mandateTime is true
        if((!isValid(dateformat)) || mandateTime && (!(dateformat.contains("hh") || dateformat.contains("HH")) || !(dateformat.contains("mm"))))
        {
            dateformat = Util.getDefaultDateFormat();
        }
        DateFormat df = new SimpleDateFormat(dateformat, locale);
        df.setTimeZone(Util.getNotificationTimeZone(user, request));
        
        return df;
    }
    
    public static DateFormat getDateFormat(String zuid, boolean mandateTime, boolean isSMSUsecase) throws IAMException{
        User u = USERAPI.getUserFromZUID(zuid);
        return getDateFormat(null, u, mandateTime, isSMSUsecase);
    }
    
    /**
     * Returns null for a null user.
     */
    public static DateFormat getDateFormat( Locale locale, User user) throws IAMException
    {
        if(user != null)
        {
            DateFormat df = null;
            // The locale argument is used only when neither the user language nor the default
            // language is available.
            String ulang = user.getLanguageWithVariant() != null ? user.getLanguageWithVariant() : Util.getDefaultLanguage();
            
            UserPreference upref = user.getUserPreference();
            String udf = (upref != null && isValid(upref.getDateFormat())) ? upref.getDateFormat() : Util.getDefaultDateFormat();
            
            locale = ulang != null ? I18NUtil.getAccountsI18NSupportedLocale(ulang) : locale;
            
            TimeZone tz = getNotificationTimeZone(user, null);
            try
            {
                df = new SimpleDateFormat(udf,locale);
            }
            catch (IllegalArgumentException e)
            {
                logger.log(Level.WARNING, "User {0} has invalid DateFormat {1} So continue with default DateFormat", new Object[]{user.getZuid(), udf}); //No I18N
                df = new SimpleDateFormat(Util.getDefaultDateFormat(),locale);
            }
            df.setTimeZone(tz);
            
            return df;
        }
        return null;
    }
    
    public static DateFormat getUserDateFormatWithTime(User user, String userLang)
    {
        // user must be non-null. The preferred format is kept only if it has an hour and mm.
        UserPreference upref = user.getUserPreference();
        String dateformat = upref != null ? upref.getDateFormat() : null;
        //dateFormat should contain hh or HH along with mm
        if((!isValid(dateformat)) || !((dateformat.contains("hh") || dateformat.contains("HH")) && dateformat.contains("mm")))
        {
            dateformat = Util.getDefaultDateFormat();
            if(dateformat.contains("XXX"))
            {
                TimeZone tz = getNotificationTimeZone(user, null);
                // The offset is sampled once, at construction. In a zone that is at zero offset
                // now, the literal +00:00 stays in this formatter even after a daylight-saving
                // change.
                if(tz.getOffset(System.currentTimeMillis()) == 0)
                {
                    // For a zero offset XXX would print "Z", so use an explicit +00:00 offset
                    dateformat = dateformat.replaceFirst("XXX", "+00:00"); //No I18N
                }
            }
        }        
        return getDateFormat(user, userLang, dateformat);
    }
    
    public static DateFormat getDateFormat(User user, String userLang, String dateFormat)
    {
        // Without userLang the JVM default locale is used.
        Locale locale = userLang != null ? I18NUtil.getAccountsI18NSupportedLocale(userLang) : Locale.getDefault();
        TimeZone tz = getNotificationTimeZone(user, null);
        DateFormat df = null;
        try{
                df = new SimpleDateFormat(dateFormat, locale);
        }
        catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, "User {0} has invalid DateFormat {1}, so continuing with default DateFormat", new Object[]{user.getZuid(), dateFormat}); // No I18N
            dateFormat = Util.getDefaultDateFormat();
            if(dateFormat.contains("XXX") && tz.getOffset(System.currentTimeMillis()) == 0) // No I18N
            {
                // For a zero offset XXX would print "Z", so use an explicit +00:00 offset
                dateFormat = dateFormat.replaceFirst("XXX", "+00:00"); // No I18N
            }
            df = new SimpleDateFormat(dateFormat, locale);
        }
        df.setTimeZone(tz);
        return df;
    }


    /**
     * Precedence: the configured notification.time.zone overrides everything, then the user's
     * timezone, then the request IP's geolocated zone, then the default. Any exception falls to
     * the default.
     */
    public static TimeZone getNotificationTimeZone(User user, HttpServletRequest request)
    {
        try
        {
            // Getting the enforced timezone from configuration
            String enforcedTZ = AccountsConfiguration.getConfiguration("notification.time.zone", (String)null);
            if(IAMUtil.isValid(enforcedTZ))
            {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise.
                return TimeZone.getTimeZone(enforcedTZ);
            }
            if(user != null && user.getTimezone() != null)
            {
                return TimeZone.getTimeZone(user.getTimezone());
            }
            if(request != null)
            {
                String ipAddress = IAMUtil.getRemoteUserIPAddress(request);
                if(ipAddress != null)
                {
                    IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);
                    if(ipinfo != null && ipinfo.getTimeZoneID() != null)
                    {
                        return TimeZone.getTimeZone(Util.getFormattedTimezoneID(ipinfo.getTimeZoneID()));
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Error while getting notification timezone so continue with default timezone", e); //No I18N
        }

        return Util.getDefaultTimeZone();
    }
    
    public static String getServiceName(HttpServletRequest request)
    {
        Service service = getServiceObject(request, null);
        return service.getServiceName();
    }
    
    public static Service getServiceObject(HttpServletRequest request, URI uri)
    {
        String serviceName = request.getParameter("servicename"); //No I18N
        // Service name precedence: request parameter, then request attribute, then the URI's app
        // name.
        serviceName =  isValid(serviceName) ? serviceName : (String) request.getAttribute("servicename"); //No I18N
        serviceName =  isValid(serviceName) ? serviceName : (uri != null ? uri.getAppName() : null);
        return getServiceObject(serviceName);
    }
    
    public static Service getServiceObject(String serviceName)
    {
        if(isValid(serviceName))
        {
            Service service = SERVICEAPI.getService(serviceName);
            if(service != null)
            {
                return service;
            }
        }
        // Invalid or unknown names fall back to AaaServer.
        return SERVICEAPI.getService("AaaServer"); //No I18N
    }    
    
    public static int getServiceId(String serviceName)
    {
        Service service = getServiceObject(serviceName);
        return service.getServiceId();
    }
    
    public static boolean sendTFAStatusNotificationMail(HttpServletRequest request, User user, boolean isFromMfa) throws JSONException {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("FIRST_NAME", user.getDisplayName()); //No I18N
            long ZUID = user == null ? -1 : user.getZUID();
            UserPreference userPref = USERAPI.getUserPreference(ZUID);
            // Without a stored preference a blank one carrying only the ZUID is used.
            if (userPref == null){
                userPref = new UserPreference();
                userPref.setZUID(ZUID);
            }
            if (userPref.isTFAEnabled()){
                dataJson.put("activated", true); //No I18N
                dataJson.put("HELP_GUIDE",AccountsConfiguration.MFA_TROUBLESHOOT_HELP_GUIDE.toStringValue()); //NO I18N
                // Only SMS, hardware key and TOTP set MFA_TYPE here. Any other option leaves
                // MFA_TYPE and tfapref unset.
                if (!userPref.isUsingApp() &&  !isFromMfa) {
                    if (userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.SMS.dbValue()){
                        dataJson.put("MFA_TYPE", getI18NMsg(request, "IAM.NEW.MOBILE.OTP")); //No I18N
                        dataJson.put("tfapref", userPref.getTFAPrefOption()); //No I18N
                        dataJson.put("has_configured_device", false);
                    }
                    else if (userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue()){
                        dataJson.put("MFA_TYPE", getI18NMsg(request, "IAM.MFA.YUBIKEY")); //No I18N
                        dataJson.put("tfapref", userPref.getTFAPrefOption()); //No I18N
                        dataJson.put("has_configured_device", false);
                    }
                    else if (userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.TOTP.dbValue()){
                        dataJson.put("MFA_TYPE", getI18NMsg(request, "IAM.NEW.SIGNIN.VERIFY.VIA.AUTHENTICATOR")); //No I18N
                        dataJson.put("tfapref", userPref.getTFAPrefOption()); //No I18N
                        dataJson.put("has_configured_device", false);
                    }
                }
                else {
                    dataJson.put("MFA_TYPE", getI18NMsg(request, "IAM.NEW.SIGNIN.VERIFY.VIA.ONEAUTH")); //No I18N
                    dataJson.put("ONEAUTH_APP",getI18NMsg(request, "IAM.NEW.MAIL.MFA.ONEAUTH.APP")); //No I18N
                    URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZUID());
                    deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, Boolean.valueOf(true)));
                    AccountsProto.Account.User.UserDevice userPrimaryDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();
                    if(userPrimaryDevice != null)
                    {
                        dataJson.put("has_configured_device", true); //No I18N
                        String configuredDeviceName;
                        // Both present and different gives "info - name", e.g. "X" and "Y" become
                        // "X - Y". Otherwise whichever is present is used, or "UNKNOWN".
                        if(userPrimaryDevice.getDeviceInfo() != null && userPrimaryDevice.getDeviceName() != null)
                        {
                            if (!userPrimaryDevice.getDeviceInfo().equals(userPrimaryDevice.getDeviceName()))
                            {
                                configuredDeviceName = userPrimaryDevice.getDeviceInfo() + " - " + userPrimaryDevice.getDeviceName(); //No I18N
                            }
                            else
                            {
                                configuredDeviceName = userPrimaryDevice.getDeviceName();
                            }
                        }
                        else if(userPrimaryDevice.getDeviceInfo() != null)
                        {
                            configuredDeviceName = userPrimaryDevice.getDeviceInfo();
                        }
                        else if(userPrimaryDevice.getDeviceName() != null)
                        {
                            configuredDeviceName = userPrimaryDevice.getDeviceName();
                        }
                        else
                        {
                            configuredDeviceName = "UNKNOWN"; //No I18N
                        }
                        dataJson.put("configured_device_name", configuredDeviceName); //NO I18N

                        // The device's own pref option replaces tfapref only when OneAuth is at
                        // least version 2.0 and the preference is in app mode.
                        if(UserDeviceUtil.isOneAuthAboveRequiredVersion(userPrimaryDevice, "2.0") && AccountsConstants.MFAPreference.isMyzohoAppMode(userPref.getTFAPrefOption())) {
                            if (userPrimaryDevice.getPrefOption() == AccountsInternalConst.DevicePrefOption.push.getValue()){
                                dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue());
                            }
                            else if (userPrimaryDevice.getPrefOption() == AccountsInternalConst.DevicePrefOption.scanqr.getValue()){
                                dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_SCAN_QR.dbValue());
                            }
                            else if (userPrimaryDevice.getPrefOption() == AccountsInternalConst.DevicePrefOption.totp.getValue()){
                                dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue());
                            }
                        }
                    }
                    else
                    {
                        dataJson.put("has_configured_device", false);//No I18N
                    }

                    // This put runs after the device mapping above and overwrites tfapref for
                    // OneAuth app modes. A Touch ID preference is reported as Face ID when Face ID
                    // is enabled.
                    if (AccountsConstants.MFAPreference.isOneAuthAppMode(userPref.getTFAPrefOption()))
                    {
                        if (userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue()){
                            if (isFaceIdEnabled(user.getZaid(), user.getZUID())){
                                dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_FACE_ID.dbValue()); //No I18N
                            }
                            else {
                                dataJson.put("tfapref", AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue()); //No I18N
                            }
                        }else
                            dataJson.put("tfapref", userPref.getTFAPrefOption());
                    }
                }
                dataJson.put("SUBJECT_TYPE", "ENABLED"); //No I18N
            }
            else{
                dataJson.put("activated", false); //No I18N
                dataJson.put("SUBJECT_TYPE", "DISABLED"); //No I18N
            }
            dataJson.put("SUPPORT_EMAIL", Util.getSupportEmailId(user)); //No I18N
            String serverLink = AccountsUIURLs.MULTI_TFA_MODE_PAGE.getURL();
            dataJson.put("SERVER_LINK", serverLink); //No I18N
            dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".."+ File.separator + "images"); //No I18N
            mailtype = SendMail.MailType.MFA_STATUS_NOTIFICATION;
            String appName = DataHandler.getInstance().getServiceName(request);
            SendMail sendMail = SendMail.getNewInstance(mailtype, user.getPrimaryEmail(), dataJson);
            sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
                    
            // Marked as a client portal mail only when the current ZAID is valid.
            if(DataHandler.getInstance().isClientPortal() && Util.isValid(ClientPortalUtil.getCurrentZAID())){
                sendMail.setIsClientPortalMail(true);
                sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());   
            }
            sendMail.send(); //No I18N
            // Returns false on every path, whether the mail was sent or an exception was logged.
            return false;
        }
        catch(Exception ex) {
            logger.log(Level.WARNING,"Error while sending mail for ZUID " + user.getZuid() , ex); //No I18N
        }
        return false;
    }

    public static String getResetPassordLink(String emailid, int expiryTimeInHours, String serviceurl) 
    throws IAMException
    {
        // An empty or invalid emailid fails with U104 before any lookup.
        if(!isValid(emailid))
        {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        // Lower-cased before lookup. A lookup exception is logged and treated as no such user,
        // which gives U101.
        emailid = emailid.toLowerCase();
        User user = null;
        try {
            user = USERAPI.getUser(emailid);
        } catch (Exception sqe) {
            logger.log(Level.WARNING, "@@@Util :Exception occured while fetching user", sqe); //No I18N
        }
        if ( user == null )
        {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        Org org = null;
        try {
            org = user.isOrgUser() ? ORGAPI.getOrg(user.getZOID()):null;
            if (org != null && org.isUsingSAMLAuthentication()) {
                logger.log(Level.FINE, "Password reset request for SAML account. emailId is {0}, SAML is {1}", new Object[]{emailid, org.getChangePasswordURL()}); //No I18N
                throw new IAMException(IAMException.IAMErrorCode.U104,"SAML User");
            }
        } catch (IAMException ex) {
            // The throw just above lands in this catch and is only logged, so the check after this
            // block is the one that actually rejects SAML users. If getOrg throws, org stays null
            // and the user is handled as non-SAML.
            logger.log(Level.SEVERE, null, ex);
        }
        // Repeats the SAML test outside the try so the U104 "SAML User" error reaches the caller.
        if (org != null && org.isUsingSAMLAuthentication()) {
            throw new IAMException(IAMException.IAMErrorCode.U104,"SAML User");
        }
        try
        {
            // If the input is not a well-formed email address, the user's primary email is used
            // for the digest.
            String digestEmail = IAMUtil.isValidEmailId(emailid) ? emailid : user.getPrimaryEmail(); 
            return getResetPassordLink(user,expiryTimeInHours, serviceurl, digestEmail);
        }
        catch (Exception e)
        {
            // Any other failure is wrapped as Z101.
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    public static String getResetPassordLink(User user, int expiryTimeInHours, String serviceurl, String emailid) 
    throws Exception
    {
        return getResetPassordLink( user, expiryTimeInHours, serviceurl, emailid, null );
    }
}
