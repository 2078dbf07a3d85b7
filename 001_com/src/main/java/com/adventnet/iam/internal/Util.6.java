package com.adventnet.iam.internal;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public static final Logger logger       = Logger.getLogger(Util.class.getName());
    public static OrgInternalAPI ORGAPI     = null;
    public static UserInternalAPI USERAPI   = null;
    
    private static final Pattern USERAGENTPATTERN = Pattern.compile("[a-z]+/[\\.0-9_]+.*");
    static SendMail.MailType mailtype = null;

    /**
     * Sets an encrypted cookie holding the scopes, app name and ticket flag for mobile sign-in
     * @param request
     * @param response
     * @throws ServletException 
     */
    public static void setCookieForMobileSigninAuthToken(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
        // The previous cookie is dropped first, so scopes from an earlier sign-in do not survive a
        // request that carries none.
        IAMUtil.removeCookie(response, "_scp_tmp");
        String scopes[] = request.getParameterValues("scopes");
        boolean setTicketForNativeApps = Boolean.parseBoolean(request.getParameter("getticket"));
        String appName = request.getParameter("appname");
        
        // Without a scopes parameter, request attributes are used instead. There scopes is one
        // comma-separated string, and appname and getticket also come from attributes, replacing
        // the parameter values. The getticket attribute must then be set, since it is read with
        // toString().
        if (!isValid(scopes))
        {
            String scopesArray = (String) request.getAttribute("scopes");
            if (isValid(scopesArray))
            {
                scopes = scopesArray.split(",");
                appName = (String) request.getAttribute("appname");
                setTicketForNativeApps = Boolean.parseBoolean(request.getAttribute("getticket").toString());
            }
        }
        
        if(isValid(scopes))
        {
            try 
            {
                StringBuilder scopebuilder = new StringBuilder();
                
                // For example, scopes {"A","B"} build "A,B," and the trailing-comma removal leaves
                // "A,B".
                for (String scope1 : scopes) {
                    scopebuilder.append(scope1 + ",");
                }
                //Will be having extra "," ,removing the same
                scopebuilder.deleteCharAt(scopebuilder.lastIndexOf(","));
                
                JSONObject jsondata = new JSONObject();
                jsondata.put("getticket", setTicketForNativeApps);
                jsondata.put("scopes", scopebuilder.toString());
                jsondata.put("appname", appName);
                // The JSON keys getticket, scopes and appname, and the "iamsecret" key, must match
                // what getUserAgentForSignin decrypts and reads from the same cookie.
                String cookieData = CryptoUtil.encrypt("iamsecret", jsondata.toString());
                
                // Whether the cookie is marked secure depends on the serviceurl parameter, not on
                // the current request.
                boolean isSecure = IAMUtil.isSecure(-1L, request.getParameter("serviceurl"));
                IAMUtil.addCookie(response, "_scp_tmp", cookieData, null, -1, isSecure, true);        
            } 
            catch(Exception e) 
            {
                logger.log(Level.SEVERE,"Error while encrypting cookie for mobile signin : ",e);
                throw new ServletException(e);
            }
        }
    }
    
    /**
     * orgType -1 uses the global limit, which defaults to 50. Other org types use their service's
     * configuration, which defaults to 5.
     */
    public static int getAppPasswordsLimit(int orgType)
    {
        if(orgType == -1)
        {
            return Integer.parseInt(AccountsConfiguration.getConfiguration("app.password.limit", "50"));
        }
        String appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, false, true);
        return IAMUtil.getInt(AppConfiguration.getInstance(appName).getValue(AccountsConfiguration.APP_PASSWORD_LIMIT_GROUP.getConfigName(), "5"));
    }

    /**
     * The Zoho ID is preferred, and the primary email is shown only when there is none.
     */
    public static String getLoginIDForDisplay(User user)
    {
        if(user.getZohoID() != null)
        {
            return user.getZohoID();
        }
        return user.getPrimaryEmail();
    }

    public static boolean sendTFAUpdateNotificationMail(HttpServletRequest request, User user) throws JSONException
    {
        try
        {
            JSONObject dataJson = new JSONObject();
            
            {
                dataJson.put("FIRST_NAME", user.getDisplayName());
                dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
            }
            
            long ZUID = user == null ? -1L : user.getZUID();
            UserPreference userPref = USERAPI.getUserPreference(ZUID);
            // When no preference is stored, a fresh one carrying only the ZUID stands in, so the
            // reads below need no null checks.
            if(userPref == null)
            {
                userPref = new UserPreference();
                userPref.setZUID(ZUID);
            }
            
            // Stored TFA options map one-to-one into "tfapref", except touch ID, which is reported
            // as face ID when face ID is enabled for the user. Any option not listed here, YubiKey
            // and EXO included, is sent as -1.
            if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS);
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE);
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_FACEID)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_FACEID);
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_TOUCH_ID)
            {
                if (isFaceIdEnabled(user.getZaid(), user.getZUID())) 
                {
                    dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_FACEID);
                } 
                else 
                {
                    dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_TOUCH_ID);
                }            
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_QR)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_QR);
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_PUSH)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_PUSH);
            }
            else if(userPref.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_TOTP)
            {
                dataJson.put("tfapref", AccountsConstants.TFAPrefOption.ENABLE_TFA_TOTP);
            }
            else
            {
                dataJson.put("tfapref", -1);
            }
            
            dataJson.put("serverlink", AccountsUIURLs.RESET_PWD_PAGE.getURL());
            String helpDocumentLink = (String)AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
            dataJson.put("helplink", helpDocumentLink);
            String recoveryDocumentLink = AccountsConfiguration.getConfiguration("tfa.asp.help.document", "https://docs.example/TFA-Recovery-Options.html");
            dataJson.put("recovery_help_link", recoveryDocumentLink);
            dataJson.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
            
            URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()));
            // Only the primary device is fetched, and its name appears in the mail when one
            // exists.
            deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true));
           
            AccountsProto.Account.User.UserDevice userPrimaryDevice = (AccountsProto.Account.User.UserDevice) deviceURI.GET();
            if (userPrimaryDevice != null) 
            {
                dataJson.put("has_config_device_name", true);
                dataJson.put("configured_device_name", userPrimaryDevice.getDeviceName());
            } 
            else 
            {
                dataJson.put("has_config_device_name", false);
            }

            // Users of the app get the MFA template, and all others get the TFA template.
            if(userPref.isUsingApp())
            {
                mailtype = SendMail.MailType.MFA_UPDATE_NOTIFICATION;
            }
            else
            {
                mailtype = SendMail.MailType.TFA_UPDATE_NOTIFICATION;
            }
            String appName = getServiceName(request);
            SendMail sendMail = SendMail.getNewInstance(mailtype, user.getPrimaryEmail(), dataJson);
            sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
            sendMail.send();
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING, "Error while sending mail for ZUID "+user.getZUID(),ex);
            return false;
        }
        return false;
    }
    
     /**
     * This method is used to get user agent for various sign in.
     * @param request
     * @return User-Agent 
     */
    public static String getUserAgentForSignin(HttpServletRequest request)
    {
        String userAgent = request.getHeader("User-Agent");
        if (isValid(userAgent)) {
            userAgent = userAgent.toLowerCase();
            // A scopes parameter takes priority over the cookie. The cookie's appname is used only
            // when that parameter is absent.
            boolean changeProduct = isValid(request.getParameter("scopes"));
            String appName = request.getParameter("appname");
            if (!changeProduct) {
                String cookieData = IAMUtil.getCookie(request, "_scp_tmp");
                if (isValid(cookieData)) {
                    try {
                        cookieData = CryptoUtil.decrypt("iamsecret", cookieData);
                        JSONObject jsonobj = convertToJson(cookieData);
                        if (jsonobj != null && IAMUtil.isValid(jsonobj.optString("scopes"))) {
                            changeProduct = true;
                            appName = jsonobj.optString("appname");
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
            // The product token is swapped only when the lowercased agent matches the name/version
            // pattern.
            if (changeProduct && isValid(appName))
            {
                if (USERAGENTPATTERN.matcher(userAgent).matches()) {
                    userAgent = userAgent.replaceFirst("[a-z]+/[\\.0-9_]", appName);
                }
            }
        }
        // A missing User-Agent header is returned as null.
        return userAgent;
    }
    @Deprecated
    public static boolean checkIfUserHasTFASpecificData(User user,UserPreference up) throws IAMException
    {
        if(user != null && up != null)
        {
            if(up.isUsingTFA())
            {
                if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMS)
                {
                    try
                    {
                        AccountsProto.Account.User.UserMobile mobile = PhoneUtil.getUserTFANumber(user);
                        return mobile != null;
                    }
                    catch(ResourceException e)
                    {
                        throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
                    }
                }
                else if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE)
                {
                    return CSPersistenceAPIImpl.hasVerifiedSecretKey(user, AccountsInternalConst.TotpType.totp);
                }
                else if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_YUBIKEY)
                {
                    try
                    {
                        AccountsProto.Account.User.YubikeyRegistrationData yud = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), Long.valueOf(user.getZUID())).GET();
                        if(yud == null)
                        {
                            return false;
                        }
                        return true;
                    }
                    catch(ResourceException e)
                    {
                        logger.log(Level.WARNING, "Exception occured while fetching Yubikey data", e);
                        return false;
                    }
                }
                else if(up.getTFAPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_EXO)
                {
                    // EXO needs no stored data in this check.
                    return true;
                }
                
            }
            else if(up.isUsingApp())
            {
                return RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true)).build()) != null;
            }
        }
        return false;
    }
    
    /**
     * This is true only for the EXO preference, a user with a ZAID, and an IAM_EXO_PROPERTY value
     * of exactly "true".
     */
    public static boolean checkIfUserHasEXOstar(User user,int tfapref) throws IAMException
    {
        if(user != null && tfapref == AccountsConstants.TFAPrefOption.ENABLE_TFA_EXO)
        {
            AccountsProto.Account.User.Properties prop;
            String zaid = user.getZaid();
            if(zaid == null){
                return false;
            }
            Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(user.getZaid(), Long.valueOf(user.getZUID()), "IAM_EXO_PROPERTY");
            prop = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(propuri);
            if(isValid(prop)) 
            {
                String tem = prop.getPropValue();
                return tem.equals("true");
            }
        }
        return false;
    }
    
    /**
     * Get the logout url
     * @param request 
     * @param serviceName 
     * @param serviceUrl 
     * @return {@link String}
     */
    public static String getCurrentLogoutURL(HttpServletRequest request, String serviceName, String serviceUrl) {
        // The result has the form <server>/logout?servicename=X[&serviceurl=...]. Only serviceurl
        // is URL-encoded.
        StringBuilder logoutURL = new StringBuilder(getCurrentIAMServerURL(request)).append("/logout") //No I18N
                .append("?servicename=").append(serviceName);
        if (IAMUtil.isValid(serviceUrl)) {
            try {
                serviceUrl = URLEncoder.encode(serviceUrl, AccountsConstants.CharacterEncoding.UTF_8.getValue());
            } catch (Exception e) {
                // If encoding fails, the raw service URL is appended.
                logger.log(Level.WARNING, "Exception while encoding serviceurl for logout url", e);
            }
            logoutURL.append("&serviceurl=").append(serviceUrl); //No I18N
        }
        return logoutURL.toString();
    }
    
    /**
     * Get the IAM server url based on the data center
     * @param request the server request
     * @return 
     */
    public static String getCurrentIAMServerURL( HttpServletRequest request ) {
        return DataHandler.getInstance().getServerURL(request);
    }
    
    /**
     * Method to get the property values of login alert or login failed attempt alerts
     * @param user current user object
     * @param propName prop name based on login alert or attempt alert
     * @return JSON with alert_enabled and, for org users, admin_enforced
     * @throws ResourceException 
     */
    public static JSONObject isAlertMailEnabled(User user, String propName) throws ResourceException {
        // For org users, the account setting checked depends on propName: "mc_alert_enabled" maps
        // to disable.mailfetch.alert, anything else to disable.new.signin.alert.
        JSONObject userPref = new JSONObject();
        if (user != null) {
            AccountsProto.Account.User.Properties prop;
            boolean propValue;
            boolean isAlertDisabledByAdmin = false;
            if(user.isOrgUser()) {
                AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(
                        Accounts.getAccountConfigurationURI(user.getZaid(),
                                propName.equalsIgnoreCase("mc_alert_enabled") ? "disable.mailfetch.alert"
                                        : "disable.new.signin.alert"));
                if (configuration != null) {
                    // Any config value other than "true" means the admin enforces alerts. The
                    // result is then fixed as enforced and enabled, and the user property is never
                    // read.
                    if (!Boolean.valueOf(configuration.getConfigValue())) {
                        userPref.put("admin_enforced", true);
                        userPref.put("alert_enabled", true);
                        return  userPref;
                    } else {
                        isAlertDisabledByAdmin = true;
                    }
                }                
                userPref.put("admin_enforced", false);
            }

            prop = Accounts.getPropertiesURI(user.getZaid() , user.getZuid(), propName).GET();
            
            // An existing user property always decides. Without one, alerts default to on unless
            // an org admin has disabled them. A null user yields an empty JSON object.
            propValue = prop != null ? Boolean.parseBoolean(prop.getPropValue()) : (!user.isOrgUser() || !isAlertDisabledByAdmin);

            userPref.put("alert_enabled",propValue);
        }
        return userPref;
    }

    public static boolean isPasswordExpiryReminderNotificationEnabled() {
        User user = IAMUtil.getCurrentUser();

        // This is true only for an org user whose org policy enables reminders. A failed policy
        // lookup counts as disabled, and a missing user preference counts as enabled.
        if (user != null && user.isOrgUser()) {
            OrgPolicy orgPolicy = null;

            try {
                orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
            } catch (IAMException e) {
                logger.log(Level.WARNING,"Exception while getting Org Policy", e);
            }

            if (orgPolicy != null && orgPolicy.isPasswordExpiryReminderNotificationEnabled()) {
                UserPreference up = user.getUserPreference();

                return up != null ? up.isPasswordExpiryNotificationEnabled() : true;
            }
        }
        return false;
    }

    public static String getEmailConfirmationLink(String emailid, String serviceURL) throws IAMException{
        if (!isValid(emailid)) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        // The email is lowercased before the lookup, and this lowercased form is what goes into
        // the digest arguments.
        emailid = emailid.toLowerCase();
        User user = USERAPI.getUser(emailid);

        if (user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        // CONFIRMATION_PERIOD is in days and 86400000 is milliseconds per day. The long literal
        // keeps the product out of int range; for example, 7 days gives 604,800,000 ms.
        long expiryTime = System.currentTimeMillis() + (AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue() * 86400000L);

        try {
            JSONObject json = new JSONObject();
            json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailid);
            json.put("Generated_Time",""+System.currentTimeMillis());
            String argsdata="";
            argsdata=json.toString();

            Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(AccountsProto.Account.Digest.newBuilder().setZid(user.getZUID()+"").setServiceUrl(serviceURL).setDigestType(AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()).setArgsData(argsdata).setExpiryTime(expiryTime).build());
            String digest = digestUri.getResourceInstance();
            // The digest returned by the POST is decrypted before it is URL-encoded into the
            // confirmation link.
            digest = CryptoUtil.decrypt("iamsecret", digest);
            String url = getIAMURL() + "/confirm?DIGEST=" + encode(digest);
            return url;
        } catch (Exception ex) {
            // IAMExceptions pass through unchanged, and any other failure is wrapped as Z101.
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            logger.log(Level.INFO, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    public static AccountsProto.Account.User.UserVerificationCode getValidUserVerificationCode(String zaid, String zuid, String vcid) throws ResourceException{
        AccountsProto.Account.User.UserVerificationCode oldVcidObj = Accounts.getUserVerificationCodeURI(zaid, zuid, vcid).GET();
        if (null != oldVcidObj) 
        {
            // TMP_TOKEN_VALIDTY is in minutes; for example, 15 gives 900,000 ms. An expired code
            // is deleted here, so the caller sees null exactly as for a missing one.
            if (System.currentTimeMillis() - oldVcidObj.getCreatedTime() <= (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000)) 
            {
                return oldVcidObj;
            }
            else
            {
                Accounts.getUserVerificationCodeURI(zaid, zuid, vcid).DELETE();
            }
        }
        return null;
    }
    
    /**
     * This returns true whenever it completes; failures surface only as exceptions.
     */
    public static boolean sendMailWithCode(User user, String email, String code) throws ResourceException, IAMException, JSONException{
    
        String firstName = user.getFirstName();
        String supportHelpLink =AccountsConfiguration.getConfiguration("support.help.link", "https://help.example/portal/support");
        String supportEmailID = Util.getSupportEmailId(user);
        
        JSONObject json = new JSONObject();
        json.put(MailUtil.MailConstants.FIRST_NAME.toString(),firstName);
        json.put(MailUtil.MailConstants.EMAIL_ID.toString(),email);
        json.put(MailUtil.MailConstants.VERIFICATION_CODE.toString(),code);
        json.put("OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
        json.put("SUPPORT_HELP_LINK", supportHelpLink);
        json.put("SUPPORT_EMAIL_ID", supportEmailID);
        json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
        // The default language applies only to date formatting. The mail language below is set
        // from the user as is.
        String userlanguage=user.getLanguage()!=null?user.getLanguage():Util.getDefaultLanguage();
        DateFormat df = Util.getDateFormat(user,userlanguage);
        // The validity shown in the mail uses the same minute setting that
        // getValidUserVerificationCode checks against.
        json.put("VALIDITY_TIME", df.format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000))));

        SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.OTP_VERIFICATION, email, json);
        DataHandler dataHandler=DataHandler.getInstance();
        // Client portal mails carry the portal's own ZAID, ZAAID and service name instead of the
        // user's account values.
        if(dataHandler.isClientPortal()){
            sendMail.setIsClientPortalMail(true);
            sendMail.setZaid(ClientPortalUtil.getCurrentZAID());
            sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
            sendMail.setAppName(dataHandler.getServiceName(IAMUtil.getCurrentRequest()));
        }
        sendMail.setLanguage(user.getLanguage());
        sendMail.send();
        return true;
    }
    /**
     * Method to notify the user about an update of an email address
     * @param email the updated email ID
     * @param zuid zuid of the user whose email is changed
     * @return boolean to specify whether the notification has been sent 
     * @throws Exception 
     */
    public static boolean notifyEmailUpdate(String email, String zuid) throws Exception
    {
        JSONObject json = new JSONObject();
        User user = USERAPI.getUser(IAMUtil.getLong(zuid));

        // An unknown zuid sends nothing, yet the method still returns true.
        if(user != null) {
            String ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
            String location = "";

            // IP address and location are added only when a remote address is known.
            // LOCATION_AVAILABLE tells the template whether LOCATION is present.
            if (!ipAddress.isEmpty()) {
                json.put("IP_ADDRESS", ipAddress);

                IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);

                if (ipinfo != null) {
                    json.put("LOCATION_AVAILABLE", true);
                    location = WebClientUtil.getLocationDetails(ipinfo);
                    json.put("LOCATION", location);
                }else{
                    json.put("LOCATION_AVAILABLE", false);
                }
            }

            boolean isAdmin = false;

            User currentUser = IAMUtil.getCurrentUser();

            // The admin flag is set only when the acting user is someone else and either shares
            // the user's org or is a partner admin of the user's parent account.
            if(user.isOrgUser() && currentUser != null && (!currentUser.getZuid().equals(user.getZuid())) && ((user.getZoid().equals(currentUser.getZoid())) || ( (user.getParentZAID() != null && user.getParentZAID().equals(currentUser.getZoid()) ) && (currentUser.isPartnerAdmin())) )) {
                    isAdmin = true;
                    json.put("ADMIN_MAIL_ID", currentUser.getContactEmail());
                }

            json.put("IS_ADMIN", isAdmin);

            String firstName = user.getFirstName();
            String supportEmailID = getSupportEmailId(user);
            String userlanguage=user.getLanguage()!=null ? user.getLanguage() : Util.getDefaultLanguage();
            DateFormat df = Util.getDateFormat(user, userlanguage);
            json.put("DELETED_TIME", df.format(System.currentTimeMillis()));
            json.put(MailUtil.MailConstants.FIRST_NAME.toString(), firstName);
            json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
            json.put("TERMINATE_SESSIONS", AccountsUIURLs.ACTIVE_SESSIONS.getURL());
            json.put("SUPPORT_EMAIL_ID", supportEmailID);
            json.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");

            // This copy of the same keys is taken before the first send. It gives the mail to the
            // contact address its own object with identical content.
            JSONObject newJson = new JSONObject(json, JSONObject.getNames(json));

            SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_UPDATE, email, json);
            sendMail.setLanguage(user.getLanguage());
            sendMail.send();

            // The contact email is preferred, with the verified primary email as the fallback. If
            // neither is valid, only the mail to the updated address goes out.
            String contactId = (user.getContactEmail() != null ? user.getContactEmail() : user.getVerifiedPrimaryEmail());

            if (isValid(contactId)) {
                SendMail sendMailToContactId = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_UPDATE, contactId, newJson);
                sendMailToContactId.setLanguage(user.getLanguage());
                sendMailToContactId.send();
            } 
        }
        
        return true;
    }

}
