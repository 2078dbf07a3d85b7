/*
 * Builds anti-spam check requests for account and profile events and sends them to a remote
 * anti-spam service over HTTP. The getASResponse overloads collect user, request and caller data
 * into a JSON object of named fields, pick an event name from AntiSpamEvent and the account type,
 * and hand both to getResponseFromAntiSpam. That method URL-encodes the fields into the query
 * string and wraps the reply in an IAMSpamStatus. sendRequestToAntiSpam builds the endpoint URL
 * and authenticates with either a cached OAuth access token or a signed system-auth header. The
 * token and its expiry time are static fields that every thread shares.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class IAMSpamUtil {

    private static final Logger LOGGER = Logger.getLogger(IAMSpamUtil.class.getName());

    /**
     * Read without a lock in getOrgOauthToken's first check and written inside the lock, so
     * volatile is what makes a refreshed token visible to other threads.
     */
    private static volatile String accessToken = null;
    /**
     * Absolute expiry time in milliseconds; the initial 0 forces a token fetch on first use.
     */
    private static volatile long   accessTokenExpiryTime = 0L;

    /**
     * Each constant carries the wire name sent as the event query parameter.
     */
    public enum AntiSpamEvent{
        ACCOUNT_REGISTRATION   ("signup"),
        USERNAME_REGISTRATION  ("usernameupdate"),
        DOMAIN_REGISTRATION    ("domainadd"),
        ADD_EMAIL_ADDRESS      ("emailupdate"),
        ADD_PHONE_NUMBER       ("phonenumberupdate"),
        VALIDATE_SMS_FOR_PHONE ("phonevalidation"),
        UPDATE_FULL_NAME       ("fullnamechange"),
        UPDATE_DISPLAY_NAME    ("displaynamechange"),
        INTER_SERVICE_SIGNUP   ("interservicesignup");

        private String eventName;

        private AntiSpamEvent(String eventName){
            this.eventName= eventName;
        }

        public String getEventName(){
            return this.eventName;
        }

        /**
         * Only ACCOUNT_REGISTRATION with a non-null, non-PERSONAL type changes the name: PARTNER
         * gives "partnersignup", and any other type gives its lowercased name with no suffix, such
         * as ORG giving "org". Every other case returns the fixed name.
         */
        public String getEventName(AccountType accountType){
            if (this == ACCOUNT_REGISTRATION){
                if (accountType != null && accountType != AccountType.PERSONAL){
                    // The suffix stays empty for every type except PARTNER.
                    String postFix = "";
                    postFix = accountType == AccountType.PARTNER ? "signup" : postFix;
                    return accountType.name().toLowerCase()+postFix;
                }
            }
            return getEventName();
        }

    }

    /*** NOTE : This method should never throw any exception ***/

    public static IAMSpamStatus getResponseFromAntiSpam(String event, JSONObject eventParams){
        // All exceptions, including JSON and network errors, are caught and logged, so callers get
        // null instead. Null also means the check is switched off, the event is blank or the reply
        // is empty, so callers must read null as "no verdict".
        try{
			// The check is off by default: a request is sent only when the configured value is
			// exactly "true".
			if(!"true".equals(AccountsConfiguration.getConfiguration("enable.antispam.check", "false"))){
				return null;
			}
			
			if(!Util.isValid(event)){
				return null;
			}
            StringBuilder params = new StringBuilder();
            params.append("?event=").append(event);
            // A null eventParams throws here, and the catch block below turns that into a null
            // result.
            params.append("&event_params=").append(URLEncoder.encode(eventParams.toString()));
            params.append("&oncall_result=true");

            String strResp = null;
            // The read timeout can be set per event; for event "signup" the key is
            // "antispam.read.timeout.for.signup", with 5000 ms as the default.
            int readTimeOut = (int)  AccountsConfiguration.getConfigurationTyped("antispam.read.timeout.for."+event,5000);
            strResp = sendRequestToAntiSpam("/activity", params.toString(), readTimeOut);

            if(!IAMUtil.isValid(strResp)){
                return null;
            }

            HttpServletRequest request = IAMUtil.getCurrentRequest();
            if(request!=null){
                // The raw reply is stored on the current request so later code handling the same
                // request can read it.
                request.setAttribute("SPAM-XMLRESP",strResp);
            }
            
            LOGGER.log(Level.INFO,"Anti Spam Response :: {0}", new Object[]{strResp});

            return new IAMSpamStatus(strResp);
        }
        catch(Exception ex){
            LOGGER.log(Level.WARNING, null, ex);
        }
        return null;
    }

    /**
     * Unlike getResponseFromAntiSpam, this method lets exceptions reach the caller. The two ids
     * travel as one URL-encoded JSON object in the txnStatus parameter, the default timeout is a
     * shorter 1000 ms, and a blank reply becomes null.
     */
    public static String notifyTxnIdToAntiSpam(String activityId, String txnId) throws Exception{
        JSONObject reqBody = new JSONObject();
        reqBody.put("TRANSACTION_ID", txnId);
        reqBody.put("ACTIVITY_ID",activityId);
        StringBuilder params = new StringBuilder();
        params.append("?txnStatus=").append(URLEncoder.encode(reqBody.toString()));
        String resp = sendRequestToAntiSpam("/iam/txnStatus", params.toString(), (int) AccountsConfiguration.getConfigurationTyped("antispam.read.timeout.for.txnsts", 1000));
        if((boolean) AccountsConfiguration.getConfigurationTyped("enable.notify.txnid.antispam.response.log",false)) {
            LOGGER.log(Level.INFO,"Anti Spam Response for TxnStatus :: {0}",resp);
        }
        return IAMUtil.isValid(resp)  ?  resp : null;
    }

    /**
     * The URL is the base URL, then "api/v1/project-apps/", the project key and path, then
     * "/internal" only on the signed route, then the params. For example, "/activity" without a
     * token ends as ".../activity/internal?event=...".
     */
    private static String sendRequestToAntiSpam(String path, String params, int timeout) throws Exception{
        String accesToken = null;
        String signature = null;
        HashMap<String, String> headers = null;

        StringBuilder antispamURL= new StringBuilder();
        antispamURL.append(AccountsConfiguration.getConfiguration("antispam.action.url","https://antispam.example/")).append("api/v1/project-apps/");
        antispamURL.append(AccountsConfiguration.getConfiguration("antispam.project.key", "YOUR_PROJECT_KEY")).append(path);

        // A failed token fetch is only logged, so the null token falls through to the signed route
        // below instead of failing the request.
        if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("antispam.oauth.enabled","false"))){
            try{
                accesToken = getOrgOauthToken();
            }catch(Exception ex){
                LOGGER.log(Level.WARNING,"Exception occured while generating oauth token",ex);
            }
        }

        headers = new HashMap<String, String>();
        if(accesToken != null){
            headers.put("Authorization", "Zoho-oauthtoken "+accesToken);
        }
        else{
            signature = SecurityUtil.sign();
            // "/internal" has to be appended before params so that it lands in the path and not in
            // the query string.
            antispamURL.append("/internal");
            headers.put("ZS-SystemAuthorization", "SystemAuth "+signature);
        }

        antispamURL.append(params);
        // The client IP of the current request is passed along when there is one, and null is
        // passed outside a request.
        return (CSUtil.connectAndPost(antispamURL.toString(), timeout, null, (IAMUtil.getCurrentRequest()!=null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : null), headers));
    }

    /**
     * Checks whether the given service is in the list of blocked services.
     */
    public static boolean isBlockedService(String serviceName, List<String> services) {
        // "none" is checked first, so a list holding both "none" and "all" returns false. The
        // service name is lowercased before matching, so entries must be lowercase to match. A
        // null serviceName reaching the contains check below throws.
        if(services == null || services.contains("none")) {
            return false;
        }
        if(services != null && services.contains("all")) {
            return true;
        }
        if(services.contains(serviceName.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Signup entry point. User agent, referrer and IP come from the current request and default to
     * "Unknown" and empty strings when there is none. Because zuid is passed as null, USER_ID
     * falls back to the email and then the phone. The -1 confirmation flag leaves USER_CONFIRMED
     * out.
     */
    public static IAMSpamStatus getAccountCreationASpamResponse(String emailID, String loginName, String zaid, String fullName, String displayName, String accountType, String adminEmailID, String phoneNumber, String idpType, String serviceName, String fromURL, String adminRegisterIpAddress){//NO I18N

        String userAgent = "Unknown";
        String referrer = "";
        String remoteUserIP = "";
        HttpServletRequest request = URI.getCurrentRequest();

        if(request != null){
            userAgent = IAMUtil.getUserAgent(request);
            // A "Referrer" request attribute wins over the Referer header.
            referrer= IAMUtil.isValid(request.getAttribute("Referrer"))  ? (String) request.getAttribute("Referrer") : request.getHeader("Referer") ;//NO I18N
            remoteUserIP= com.zoho.accounts.internal.util.Util.getRemoteUserIPAddress(request);
        }

        // The final referrer comes from Util.getReferrer, which is given this value, the app
        // resolved from serviceName, and fromURL.
        referrer = Util.getReferrer(referrer,com.zoho.accounts.internal.util.Util.getApp(serviceName), fromURL);
        
        return getASResponse(AntiSpamEvent.ACCOUNT_REGISTRATION, serviceName, loginName, emailID, null, remoteUserIP, referrer, userAgent, accountType, zaid, null, false, fullName, displayName, null, phoneNumber, adminEmailID, adminRegisterIpAddress, idpType, null, (byte) -1);
    }

    /**
     * Same as the overload below, with no use case.
     */
    public static IAMSpamStatus getASResponse(AntiSpamEvent acEvent, String serviceName, String userName, String newEmailId, String remoteIP, String referrer, String userAgent, String accountType, boolean isExistingAccount, String fullName, String displayName, String domainName, String phoneNumber, HttpServletRequest request, User user){
        return getASResponse(acEvent, serviceName, userName, newEmailId, remoteIP, referrer, userAgent, accountType, isExistingAccount, fullName, displayName, domainName, phoneNumber, request, user, null);
    }

    /**
     * Explicit arguments win, and the User and request only fill values left null. The email sent
     * as EMAIL is always the user's primary email, so without a user it is null even when
     * newEmailId is set. The confirmation flag becomes 1 or 0 from the user, or stays -1 when
     * there is no user.
     */
    public static IAMSpamStatus getASResponse(AntiSpamEvent acEvent, String serviceName, String userName, String newEmailId, String remoteIP, String referrer, String userAgent, String accountType, boolean isExistingAccount, String fullName, String displayName, String domainName, String phoneNumber, HttpServletRequest request, User user, String useCase){

        String zuid = null;
        String zaid = null;
        String emailId = null;
        byte isUserConfirmed = -1;
        if(user != null){
            zaid = user.getZaid();
            zuid = user.getZuid();
            emailId = user.getPrimaryEmail();
            userName = userName != null ? userName : user.getLoginName();
            fullName = fullName != null ? fullName : user.getFullName();
            displayName = displayName != null ? displayName : user.getDisplayName();
            isUserConfirmed = (byte) (user.isConfirmed() ? 1 : 0);
        }

        if(request != null){
            userAgent = userAgent != null ? userAgent : request.getHeader("User-Agent");
            referrer = referrer != null ? referrer : request.getHeader("Referer");
            remoteIP = remoteIP != null ? remoteIP : IAMUtil.getRemoteUserIPAddress(request);
        }

        return getASResponse(acEvent, serviceName, userName, emailId, newEmailId, remoteIP, referrer, userAgent, accountType, zaid, zuid, isExistingAccount, fullName, displayName, domainName, phoneNumber, null, null, null, useCase, isUserConfirmed);
    }

    /**
     * Each field is added only when Util.isValid accepts it, so blank values never reach the
     * service; only ISEXISTINGACCOUNT is always present.
     */
    public static IAMSpamStatus getASResponse(AntiSpamEvent acEvent, String serviceName, String userName, String emailId, String newEmailId, String remoteIP, String referrer, String userAgent, String accountType, String zaid, String zuid, boolean isExistingAccount, String fullName, String displayName, String domainName, String phoneNumber, String adminEmailID, String adminRegisterIpAddress, String idpType, String useCase, byte isUserConfirmed){
        JSONObject params = new JSONObject();
        if(Util.isValid(userName)){
            params.put("USER_NAME", userName);
        }

        if(Util.isValid(emailId)){
            params.put("EMAIL", emailId);
        }
        if(Util.isValid(remoteIP)){
            params.put("IP", remoteIP);
        }
        if(Util.isValid(referrer)) {
            params.put("REFERER_URL",referrer);
        }
        if(Util.isValid(userAgent)) {
            params.put("USERAGENT",userAgent);
        }
        if(Util.isValid(fullName)){
            params.put("FULL_NAME", fullName);
        }
        if(Util.isValid(newEmailId)){
            params.put("ASSOCIATE_EMAILID", newEmailId);
        }
        if(Util.isValid(displayName)){
            params.put("DISPLAY_NAME", displayName);
        }
        if(Util.isValid(accountType)){
            params.put("ACCOUNT_TYPE", accountType);
        }
        if(Util.isValid(zaid)){
            params.put("ZOID", zaid);
        }
        // USER_ID takes the first valid value of zuid, then email, then phone. For example, with
        // no zuid and email "a@b", USER_ID is "a@b", and the phone is still sent separately as
        // PHONE.
        if(Util.isValid(zuid)){
            params.put("USER_ID", zuid);
        }
        else if(Util.isValid(emailId)){// if ZUID not available then we will use EMAIL if available
            params.put("USER_ID", emailId);
        }
        else if (Util.isValid(phoneNumber)){// if zuid and email id not availble then we will use phone as user id for anti spam.
            params.put("USER_ID", phoneNumber);
        }
        if(Util.isValid(domainName)) {
            params.put("HOSTDOMAIN",domainName);
        }
        if(Util.isValid(adminEmailID)){
            params.put("ADMIN_EMAILID",adminEmailID);
        }
        if(Util.isValid(adminRegisterIpAddress)){
            params.put("ADMIN_IP",adminRegisterIpAddress); // no i18n
        }
        if(Util.isValid(phoneNumber)){
            params.put("PHONE", phoneNumber);
        }

        if(Util.isValid(idpType)) {
            params.put("IDP-TYPE",idpType);
        }
        // The device id is read from a cookie on the thread's current request, not from the
        // request argument of the overload above.
        String deviceID = (IAMUtil.getCurrentRequest()!=null) ? IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "_zcsrdt") : null;
        if(Util.isValid(deviceID)) {
            params.put("DEVICE-ID",deviceID);
        }
        if(Util.isValid(serviceName)){
            params.put("SERVICE_NAME", serviceName);
        }
        if(Util.isValid(useCase)){
            params.put("USECASE", useCase);
        }
        // -1 stands for "unknown" and leaves the field out; 1 sends "true" and any other value
        // sends "false".
        if (isUserConfirmed != -1){
            params.put("USER_CONFIRMED", isUserConfirmed == 1 ? "true" : "false");
        }

        // Sent as the string "true" or "false".
        params.put("ISEXISTINGACCOUNT", isExistingAccount+"");
        
        // The resolved account type only matters for ACCOUNT_REGISTRATION, where it picks the
        // event name through getEventName.
        AccountType accType = AccountType.getAccountType(accountType);
        String eventName = acEvent.getEventName(accType);
        // handling of invited users case for org.
        Object inviteJson = ThreadLocalObjects.getThreadLocal("ANTISPAM_EVENT_NOTIFY");
        // Pending invite data forces the event to "org" whatever acEvent is, and its keys
        // overwrite any params of the same name. The thread-local is then cleared so the data
        // affects only this one call on this thread.
        if(inviteJson != null){
            JSONObject inviteJsonObj = (JSONObject) inviteJson;
            eventName = AccountType.ORG.name().toLowerCase(); // no i18n
            for(String key : inviteJsonObj.keySet()){ 
                params.put(key, inviteJsonObj.get(key));
            }
            ThreadLocalObjects.addToThreadLocal("ANTISPAM_EVENT_NOTIFY", null);
        }
        
        return getResponseFromAntiSpam(eventName,params);
    }

    /**
     * The app-level pattern list wins over the global one. The result is spamResult only when it
     * exactly equals one comma-separated entry, and null otherwise. Entries are not trimmed: with
     * patterns "a,b" the result "b" matches, but with "a, b" the second entry is " b" and does
     * not.
     */
    public static String getASErrorCodeForDomainRegistration(String serviceName, String spamResult){
         String spamPatterStr = AppConfiguration.getConfiguration(serviceName,"domain.antispam.pattern",null);
         if(spamPatterStr==null){
            spamPatterStr = AccountsConfiguration.getConfiguration("domain.antispam.pattern",null);
         }
         if(spamPatterStr==null){
            return null;
         }
         if(spamResult == null  ) {
            return null;
         }
         String result = null;
         for(String pattern : spamPatterStr.split(","))
         {
           if(pattern.equals(spamResult)) {
               result = spamResult; 
               break;
            }
         }
        return result;
    }

    /**
     * Double-checked locking: the second check inside the lock stops threads that waited on it
     * from fetching again. The method returns null when the reply has no access_token. When no
     * refresh token is configured it returns whatever is cached, which may be null. expires_in is
     * added as is to the millisecond clock.
     */
    private static  String getOrgOauthToken() throws Exception{

        if(System.currentTimeMillis() > accessTokenExpiryTime || accessToken == null ){
            synchronized(IAMSpamUtil.class){
                if(System.currentTimeMillis() > accessTokenExpiryTime || accessToken == null){
                    String clientID     = AccountsConfiguration.getConfiguration("antispam.oauth.clientid",null);
                    String clientSecret = AccountsConfiguration.getConfiguration("antispam.oauth.clientsecret",null);
                    String refreshToken = AccountsConfiguration.getConfiguration("antispam.oauth.refreshtoken",null);
                    String oauthURL     = AccountsConfiguration.getConfiguration("access.token.url.for.antispam",null);

                    if(refreshToken != null){
                        StringBuilder urlBuilder=  new StringBuilder(oauthURL);
                        urlBuilder.append("?refresh_token=").append(refreshToken);
                        urlBuilder.append("&client_id=").append(clientID);
                        urlBuilder.append("&client_secret=").append(clientSecret);
                        urlBuilder.append("&grant_type=refresh_token");

                        JSONObject accessTokenResp = new JSONObject(CSUtil.connectAndPost(urlBuilder.toString()));
                        if(!accessTokenResp.has("access_token")){
                            return null;
                        }
                        accessToken = accessTokenResp.getString("access_token");
                        accessTokenExpiryTime = System.currentTimeMillis()+accessTokenResp.getLong("expires_in");
                    }
                }
            }
        }
        return accessToken;
    }

    /**
     * Fire-and-forget: the anti-spam result is discarded, and like all getResponseFromAntiSpam
     * callers this never throws from the check. Unlike getASResponse, this sends the user id under
     * ZUID and the service under NEW_SERVICE, and a missing User-Agent header is simply left out.
     */
    public static void getAppServiceCreationAntiSpamResponse(String emailId,String zuid,String zaid,String accountType,String serviceName){
        String userAgent ="Unknown";
        String referrer ="";
        String remoteUserIP = "";
        HttpServletRequest request = URI.getCurrentRequest();

        if(request != null){
            userAgent = request.getHeader("User-Agent");

            App app = com.zoho.accounts.internal.util.Util.getApp(serviceName);
            referrer = Util.getReferer(URI.getCurrentRequest(), app, null);
            remoteUserIP = IAMUtil.getRemoteUserIPAddress(request);
        }

        JSONObject params = new JSONObject();
        if(Util.isValid(emailId)){
            params.put("EMAIL", emailId);
        }
        if(Util.isValid(zuid)){
            params.put("ZUID", zuid);
        }
        if(Util.isValid(zaid)){
            params.put("ZOID", zaid);
        }
        if(Util.isValid(remoteUserIP)){
            params.put("IP", remoteUserIP);
        }
        if(Util.isValid(referrer)) {
            params.put("REFERER_URL",referrer);
        }

        if(Util.isValid(userAgent)) {
            params.put("USERAGENT",userAgent);
        }

        if(Util.isValid(accountType)){
            params.put("ACCOUNT_TYPE",accountType);
        }

        if(Util.isValid(serviceName)){
            params.put("NEW_SERVICE",serviceName);
        }

        getResponseFromAntiSpam(AntiSpamEvent.INTER_SERVICE_SIGNUP.getEventName(),params);
    }

}
