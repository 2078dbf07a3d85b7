package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.SubscriptionInfo;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.OrgMergeUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;
import com.zoho.resource.util.RESTUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for URL trust, paid-subscription and mailbox checks. SERVICEAPI and ORGAPI must
 * be set before the paid-service and mailbox methods run, because they are used without null
 * checks.
 */
public class Util {

    private static Pattern cssURLDomainPattern = null;
    public static final Logger logger=Logger.getLogger(Util.class.getName());
    public static ServiceInternalAPI SERVICEAPI = null;
    public static OrgInternalAPI ORGAPI = null;

    /**
     * Timeouts in milliseconds for the payment call: 5 s to connect and 60 s to read.
     */
    private static int connectionTimeout = 5000;    // No I18N
    private static int readTimeout = 60000;    // No I18N

    public static String getReferrer(String referrer, AppResourceProto.App app, String serviceUrl) {
        // Fallback order: the given referrer, then serviceUrl, then the app's default subdomain. A
        // candidate is skipped when it does not start with "http" or its domain matches
        // SKIP_REFERRER_DOMAINS.
        if(referrer == null || !referrer.startsWith("http") || ((Pattern) AccountsConfiguration.SKIP_REFERRER_DOMAINS.getValue()).matcher(IAMUtil.getDomain(referrer)).matches()) {
            if(isValid(serviceUrl) && serviceUrl.startsWith("http") && !((Pattern) AccountsConfiguration.SKIP_REFERRER_DOMAINS.getValue()).matcher(IAMUtil.getDomain(serviceUrl)).matches()) {
                referrer = serviceUrl;
            } else {
                // With no app this passes null on to getDomain.
                referrer = app != null ? app.getDefaultSubDomain() : null;
            }
        }
        return IAMUtil.getDomain(referrer);
    }

     /**
      * Method is used to gets the Google analytics code which is defined in accounts.conf
      *
      * @return google analytics code , will be null when not defined
      */
    public static String getGooglrAnalyticsCode() {
        return AccountsConfiguration.getConfiguration("google.analytics.code", null); // No I18N
    }
    /**
     * Method is used to gets the Google analytics domain which is defined in accounts.conf
     *
     * @return google analytics domain, default as ".zoho.com"  // No I18N
     */
    public static String getGooglrAnalyticsDomain() {
        return AccountsConfiguration.getConfiguration("google.analytics.domain", ".zoho.com"); // No I18N
    }

    /**
     * To get the sign up URL for the current request.
     * If signup.url is configured as relative path, it will take the configuration from {@link AccountsUIURLs} and constructs a complete URI by appending the context path
     * Otherwise it returns the absolute URL as it is,  It can be configured language wise.
     * To configure language wise,
     * <pre>Eg., signup.url.ja_JP=/register</pre>
     *
     * @param request HttpServletRequest
     * @return signUpURL
     */
    public static String getSignUpURL(HttpServletRequest request){
        String lang = request.getParameter("service_language");// No I18N
        if(!isValid(lang)){
            lang = request.getLocale().getLanguage();
        }
        String  signUpURL = null;
        // A language-specific key is tried first. It is keyed by service_language if given, else
        // by the locale language only; for a Japanese locale that is "signup.url.ja", not
        // "signup.url.ja_JP".
        signUpURL = AccountsConfiguration.getConfiguration("signup.url."+lang, null);
        if(signUpURL == null){
            signUpURL = AccountsConfiguration.getConfiguration("signup.url", AccountsUIURLs.REGISTER_PAGE.getURI());
        }
        if(signUpURL.startsWith("https://") || signUpURL.startsWith("http://")){// No I18N
            signUpURL = request.getScheme() + "://" + (signUpURL.startsWith("https://")?signUpURL.substring(8):signUpURL.substring(7));  // No I18N
            signUpURL = signUpURL.endsWith("/")?signUpURL.substring(0,signUpURL.lastIndexOf('/')):signUpURL;
        } else {
            String iamUrl = getIAMURL();
            iamUrl = iamUrl.startsWith("https://")?iamUrl.substring(8):iamUrl.substring(7); // No I18N
            iamUrl = iamUrl.endsWith("/")?iamUrl.substring(0,iamUrl.lastIndexOf('/')):iamUrl;  // No I18N
            signUpURL = request.getScheme() + "://" + iamUrl + request.getContextPath()+signUpURL;  // No I18N
        }
        return signUpURL;
    }

    /**
     * This method will check the redirectURL against the ZUID. Redirection will happens only if it is Trusted Domain for the user
     *
     * @param ZUID zuid
     * @param serviceURL servive url
     * @return the trust status
     */
    public static boolean isTrustedURl(long ZUID, String serviceURL){
        return IAMUtil.isTrustedDomain(ZUID, serviceURL);
    }
    /**
     * Returns the valid and safe URL.
     *
     * @param ZUID zuid
     * @param serviceURL service url
     * @return the service url if trusted, otherwise the IAM url
     */
    public static String getTrustedURL(long ZUID, String serviceURL){
        return isTrustedURl(ZUID, serviceURL)?serviceURL:getIAMURL();
    }

  public static String getTrustedURL(long ZUID, String serviceName , String serviceURL){
        // The back-to URL is resolved first, so DataHandler validates the rewritten URL rather
        // than the raw one.
        serviceURL = getBackToURL(serviceName, serviceURL);
        return DataHandler.getInstance().validateAndGetTrustedUrl(ZUID, serviceName, serviceURL);
    }
    public static String getTrustedURL(HttpServletRequest request,long ZUID, String serviceName , String serviceURL){
        serviceURL = getBackToURL(serviceName, serviceURL);
        return DataHandler.getInstance().validateAndGetTrustedUrl(request,ZUID, serviceName, serviceURL);
    }
  
    public static boolean isAccountsURL(String url) {
        if(IAMUtil.isValid(url)) {
            String domain = IAMUtil.getDomain(url);
            // The extracted domain must match the trusted pattern in full; a URL with no domain is
            // never an accounts URL.
            return IAMUtil.isValid(domain) ? ((Pattern) AccountsConfiguration.ACCOUNTS_URL_TRUSTED_PATTERNS.getValue()).matcher(domain).matches() : false;
        }
        return false;
    }
    public static boolean isUserConfirmed(User user){
        if(user != null && user.isConfirmed()) {
            return true;
        }
        return false;
    }
    /**
     * Gets the list of paid service of a user. Can return null in the following scenarios,
     * 1. enable.paiduser.check is false.
     * 2. IOException while calling payment api.
     *
     * @param ZUID zuid
     * @return list of paid service, can be null
     */
    public static List<String> getUserPaidServices(long ZUID){
        // -1 marks a missing user, and the remote call is made only when enable.paiduser.check is
        // "true".
        if(ZUID != -1L && "true".equals(AccountsConfiguration.getConfiguration("enable.paiduser.check", "false"))) {  // No I18N
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                String iscSignature = SecurityUtil.sign();                
                String url = AccountsConfiguration.getConfiguration("payments.action.url", "https://store.example/api/internal/ispaiduser"); // No I18N
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST"); // No I18N
                urlConnection.setConnectTimeout(connectionTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"); // No I18N
                urlConnection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth "+iscSignature); // No I18N
                os = urlConnection.getOutputStream();
                os.write(("zuid="+ ZUID).getBytes(  ) );  // No I18N
                os.flush();
                // The request body is closed before connect(). The finally block closes it again,
                // which has no further effect once closed.
                os.close();

                urlConnection.connect();
                String serviceStr = null;
                boolean hasResult = false;
                Properties props = new Properties();
                // A non-200 response leaves props empty, so neither key is found and the call ends
                // in the failure branch below, which raises the alarm and returns the sentinel
                // list.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    is = urlConnection.getInputStream();
                    props.load(is);
                     serviceStr = props.getProperty("SERVICES", null); // No I18N
                    hasResult = props.getProperty("ISPAIDUSER") != null; //No i18N
}
                if(serviceStr != null){
                    List<String> paidServiceList = new ArrayList<String>();
                    for (String serviceName : serviceStr.split(",")){  //No I18N
                        if(SERVICEAPI.getService(serviceName) != null) {
                            paidServiceList.add(serviceName);
                        }
                    }
                    // Names that SERVICEAPI does not know are dropped; if none remain, null is
                    // returned, which callers read as "no paid service".
                    return paidServiceList.isEmpty() ? null : paidServiceList;
                } else if(hasResult){
                    return null;
                } else {
                    logger.log(Level.WARNING, "IAM DEBUGGGG - Unable to retrive the proper paid subscription response. ZUID - {0}, API_RESPONSE - {1}", new Object[]{ZUID,props});
                    try {
                        if("true".equals(AccountsConfiguration.getConfiguration("enable.paymentsapi.failure.email", "true"))){//No I18N
                            String subject = "Critical : Paid Subscription API Failed";
                            String message = "Hi Team," + "<br>" +"<br> There seems to be a problem while calling user's paid subscription API in " + getIAMURL() + ". User will have difficulties while deletion of an account. Please check the logs for further details.";
                            message = message + "<br>" + "<br>"+ "<b>Time :</b> "+ new Date();
                            message = message + "<br>" + "<br>"+ "<b>API Response :</b> "+IAMEncoder.encodeHTML(props.toString());
                            message = message + "<br>" + "<br>"+ "<b>Thread Info :</b> "+IAMEncoder.encodeHTML(Thread.currentThread().getName());
                            message = message + "<br>"+"<br>"+"<br>" + "Thanks,"+"<br>"+"Zoho Accounts Team."+"<br>" +"<br>"+"This e-mail is generated from Zoho Accounts.";
                            com.zoho.accounts.internal.util.Util.sendAlarm(subject, message);
                        }
                    } catch(Exception e) {
                        logger.log(Level.INFO,"Exception while sending paid subscription api failure notification email", e);
                    }
                    // Sentinel list checked by isUserInPaidSubscription; callers must compare
                    // against this exact string.
                    List<String> paidServiceList = new ArrayList<String>();
                    paidServiceList.add("UNABLE_TO_RETRIVE_DATA"); // No i18N
                    return paidServiceList;
                }
            } catch(Exception ex) {
                // Any exception, including a connection or read timeout, falls through to return
                // null, the same result as "no paid service".
                logger.log(Level.WARNING, null, ex);
            } finally {
                try {
                    if(is != null) {
                        is.close();
                    }
                } catch(IOException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
                try {
                    if(os != null) {
                        os.close();
                    }
                } catch(IOException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
                if(urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * @param ZUID
     * @return true if user in any paid subscription. false if user has trial account
     * @throws IAMException if unable to retrive the payment related data
     */
    public static boolean isUserInPaidSubscription(long ZUID) throws IAMException {
        List<String> list = getUserPaidServices(ZUID);
        if(list != null) {
            // A non-null list never yields true: the single "UNABLE_TO_RETRIVE_DATA" entry becomes
            // ZSAPI101, and any other list becomes U124 carrying the service names as a JSON
            // array. Only a null list (check disabled, call failed, or no known paid service)
            // returns false.
            if (list.size() == 1 && "UNABLE_TO_RETRIVE_DATA".equals(list.get(0))) { // No i18N
                throw new IAMException(IAMException.IAMErrorCode.ZSAPI101);
            }
            throw new IAMException(IAMException.IAMErrorCode.U124.getErrorCode(),IAMException.IAMErrorCode.U124.getDescription(), new JSONArray(list).toString());
        }
        return false;
    }

    /**
     * Method to fetch appaccount service subscription is paid or trial 
     * @param orgType
     * @param zid
     * @return  true if service in any paid subscription. false if service has trial account
     * @throws IAMException if unable to retrive the payment related data
     */
    public static boolean isAppServiceInPaidSubscription(int orgType, String zid) throws IAMException {
    	SubscriptionInfo subscriptionInfo =  getAppServiceSubscriptionInfo(orgType, zid);
    	if(subscriptionInfo != null) {
    		return subscriptionInfo.isPaid();
    	}
    	return false;
    }
    
    /**
     * Method to fetch appaccount service subscription info
     * @param orgType
     * @param zid
     * @return  subscriptionInfo instance, if no info found we return null
     * @throws IAMException if unable to retrive the payment related data
     */
    public static SubscriptionInfo getAppServiceSubscriptionInfo(int orgType, String zid) throws IAMException {
    	 // The SORG101 thrown below is also caught by the generic handler, so callers always see
    	 // ZSAPI101 for every failure, an unknown org type included.
    	 try {
             JSONArray pServices = new JSONArray();
             AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, true, true, true);
             if(ot == null) {
                 throw new IAMException(IAMException.IAMErrorCode.SORG101);
             }
             OrgMergeUtil.updatePaymentRequestData(pServices, ot.getServiceName(), zid);

             JSONObject pMainJson = new JSONObject();
             pMainJson.put("serviceorgs",pServices); // No i18N
             
             Map<String, SubscriptionInfo> subscriptionMap = OrgMergeUtil.getServicesPaymentInfo(pMainJson);
             
             // Null when the payment response has no entries or none keyed by this zid.
             if(IAMUtil.isValidMap(subscriptionMap)) {
            	 return subscriptionMap.get(zid);
             }
             return null;
         }catch (JSONException je){
             logger.log(Level.WARNING,"JSONException while getting payment information ",je);
         } catch (Exception ex) {
             logger.log(Level.WARNING,"Exception while getting payment information ",ex);
         }
         throw new IAMException(IAMException.IAMErrorCode.ZSAPI101);
    }
    /**
     * @param zaid
     * @return  true if org is in any paid subscription. false if user has trial account
     * @throws IAMException if unable to retrive the payment related data
     */
    public static boolean isOrgInPaidSubscription(String zaid) throws IAMException {
    	Map<String, SubscriptionInfo> appAccountsSubscriptionInfos = getPaidSubscriptionDetailsForOrg(zaid);
    	if(IAMUtil.isValidMap(appAccountsSubscriptionInfos)) {
    		for(SubscriptionInfo subscriptionInfo:  appAccountsSubscriptionInfos.values()) {
    			if(subscriptionInfo.isPaid()) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
    /**
     * @param zaid
     * @return Map with appaccount service name and its corresponding SubscriptionInfo
     * @throws IAMException
     */
    public static Map<String, SubscriptionInfo> getPaidSubscriptionDetailsForOrg(String zaid) throws IAMException {
        try {
            // With the check disabled this returns null, and isOrgInPaidSubscription then reports
            // false.
            if (!(Boolean) AccountsConfiguration.getConfigurationTyped("enable.org.payment.check", false)) {
                return null;
            }
            
            // Only services with status 1 are sent for payment lookup, and AaaServer is always
            // left out.
            Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Integer.valueOf(1))
                                        .and(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.NOT_EQUALS, "AaaServer");
           
            Accounts.AppAccountServiceURI appAccountServURI =Accounts.getAppAccountServiceURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt).build();
            AccountsProto.Account.AppAccount.AppAccountService[] appAccServices = (AccountsProto.Account.AppAccount.AppAccountService[]) RestProtoUtil.getAllMessages(appAccountServURI);
            
            if(appAccServices == null) {
            	return null;
            }
            
            JSONArray pServices = new JSONArray();
            for (AccountsProto.Account.AppAccount.AppAccountService appAccService : appAccServices) {
                OrgMergeUtil.updatePaymentRequestData(pServices, appAccService.getAppName(), appAccService.getParent().getZaaid());
            }

            JSONObject pMainJson = new JSONObject();
            pMainJson.put("serviceorgs", pServices); // No i18N
            
           return OrgMergeUtil.getServicesPaymentInfo(pMainJson);
        } catch (JSONException je) {
            logger.log(Level.WARNING, "JSONException while getting payment information ", je);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting payment information ", e);
        }
        // Reached only from the catch blocks; every failure is reported as ZSAPI101.
        throw new IAMException(IAMException.IAMErrorCode.ZSAPI101);
    }
    public static boolean isTrustedCSSDomain(String completeURL){
        if(!"true".equals(AccountsConfiguration.getConfiguration("trusted.cssdomain.check", "true"))){  //No I18N
            // With the check turned off every URL passes, including one with no parsable domain.
            return true; // Skipping the validation
        }
        String cssURLDomain = IAMUtil.getDomain(completeURL);
        if(!isValid(cssURLDomain)){
            return false;
        }
        // Compiled once and cached for the life of the class, so later changes to
        // trusted.cssdomain.pattern are not picked up. matches() requires the whole domain to
        // match.
        if(cssURLDomainPattern == null){
            String cssDomainRegex = ".*\\.zoho\\.com|zoho\\.com|.*\\.zohostatic\\.com|zohostatic\\.com"; //No I18N
            cssDomainRegex = AccountsConfiguration.getConfiguration("trusted.cssdomain.pattern", cssDomainRegex); //No I18N
            cssURLDomainPattern = Pattern.compile(cssDomainRegex);
        }
        return cssURLDomainPattern.matcher(cssURLDomain).matches();
    }
    
     public static String getAuditDS() {
        return AccountsConfiguration.getConfiguration("audit.ds","iamaudit");  //No I18N
    }
    
    public static boolean isMigrationMode(){
        return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("is.migration.mode", "false")); // No I18N
    }

    public static boolean isReadOnlyMode() {
        return RESTUtil.isReadOnlyMode();
    }

    private static Pattern sqlStatementIDPattern = null;
    public static boolean isAllowedStatement(String stmtId){
        // Outside read-only mode every statement is allowed and the pattern is never compiled.
        if (!isReadOnlyMode()) {
            return true;
        }
        // Same lazy caching as the CSS domain pattern. matches() means the whole statement id must
        // fit, so an id of "systemconfiguration_get" passes and "get_systemconfiguration" does
        // not.
        if (sqlStatementIDPattern == null) {
            String statementPattern =  "systemconfiguration.*|useraccessaudit.*|accessaudit.*";
            statementPattern = AccountsConfiguration.getConfiguration("readonly.mode.allowed.statement.pattern", statementPattern);
            sqlStatementIDPattern = Pattern.compile(statementPattern);

        }
        return sqlStatementIDPattern.matcher(stmtId).matches();
        
    }
    public static boolean isValidPhone(String phone)
    {
        return IAMUtil.isValidPhoneNumber(phone);
    }
    /**
     * Used with matches(), so the value must be exactly two ASCII letters after trimming. The
     * trailing $ adds nothing; " in " passes and "IND" does not.
     */
    private static final Pattern COUNTRY_CODE_PATTERN = Pattern.compile("[a-zA-Z]{2}$"); // No I18N
    public static boolean isValidCountryCode(String countryCode) {
        return isValid(countryCode) && COUNTRY_CODE_PATTERN.matcher(countryCode.trim()).matches();
    }
  
    public static boolean isEnabledUsernameAvailability() {
        return "true".equals(AccountsConfiguration.getConfiguration("username.availability.enabled", "true")); // No I18N
    }
    
   public static boolean isEnabledSAMLAuthRedirection() {
        return "true".equals(AccountsConfiguration.getConfiguration("enable.samlauth.redirection", "true")); // No I18N
    }
  
    
    public static boolean isISCAuthAllowedUser(User user, boolean internal){
        if (user == null) {
            return false;
        }
        // Unconfirmed users are limited to a time window unless the call is internal and
        // disable.iscticket.api.check is "true", which is the default.
        if(!user.isConfirmed() && (!internal || !"true".equals(AccountsConfiguration.getConfiguration("disable.iscticket.api.check", "true")))){
            // One day is added to the configured expiry: with the default "7", the window is 8
            // days, i.e. 8*86400*1000 = 691,200,000 ms after registration.
            int ticketExpiryDays = IAMUtil.getInt(AccountsConfiguration.getConfiguration("ticket.expiry.days","7"))+1;
            // The product days*86400 stays in int arithmetic until the multiplication by 1000L, so
            // it fits only up to 24855 days.
            long expiryTime = ticketExpiryDays*24*60*60*1000L;
            return System.currentTimeMillis()-user.getRegisteredTime() < expiryTime;
        }else{
            return true;
        }
    }
 public static boolean isMailBoxExistsForZohoEmail(String zohoEmail) {

 try {
     Map<String, String> headers = new HashMap<String, String>();
     headers.put("Authorization", "Zoho-" + AuthHeader.Scheme.ticket + " " + IAMUtil.getCurrentTicket());
     // The signed remote IP and user agent headers are sent only when a current request is bound
     // to the thread.
     if(IAMUtil.getCurrentRequest() != null) {
         headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
         headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
     }
     String apiRespStr = CSUtil.connectAndObtainWithException((String) AccountsConfiguration.MAIL_BOX_PRIMARY_EMAIL_CHECK_API_URL.getValue(), null, headers, 50000, IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : null, null, Transferer.Method.GET, null);
     if(apiRespStr == null) {
         return false;
     }
     JSONObject jsonObj = (isValid(apiRespStr)) ? new JSONObject(apiRespStr) : null;
     if (jsonObj == null || !jsonObj.has("status")) {
         return false;
     }
     JSONObject statusObj = (JSONObject)jsonObj.get("status");
     // Only code 200 counts. After that the first data entry's mailboxAddress must equal the given
     // email exactly, case included.
     if(statusObj == null || statusObj.getInt("code") != 200) {
         return false;
     }
     JSONArray dataArr = (JSONArray) jsonObj.get("data"); 
     if(dataArr.length() <= 0 ){
         return false;
     }
     JSONObject data = dataArr.getJSONObject(0);
     return zohoEmail.equals(data.optString("mailboxAddress"));
 } catch(Exception ex) {
     logger.log(Level.WARNING,"Mailbox availability check failed for username email "+(zohoEmail),ex);
     return false;
 }
}   
    
public static boolean isMailBoxExists(long ZUID) {
  
    boolean result = false;
    String orgDomainStr = null;
  
    try {
      
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        AccountsProto.Account.User.UserSystemProperties usd = Accounts.getUserSystemPropertiesURI(zaid, String.valueOf(ZUID)).GET();
        // A stored true flag skips the remote call. A stored false does not, so the mail API is
        // asked again.
        if(usd != null && usd.getMailboxExist()){
            return true;
        }
      OrgDomain domain = ORGAPI.getPrimaryOrgDomain(Long.parseLong(zaid));
      if( domain == null ){
          // No primary org domain means no mailbox is assumed.
          return result;
      }
      orgDomainStr = domain.getDomainName();
      String emailExistUrl = AccountsConfiguration.getConfigurationValue("mailbox.status.check.apiurl");
      String params = "mode=ismbexist&zuid="+Util.encode(""+ZUID);
      Map<String, String> headers = new HashMap<String, String>();
      String iscSignature = SecurityUtil.sign();
      headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
      String apiRespStr = CSUtil.connectAndPost(emailExistUrl, 5000, params, IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()), headers,null);
      // A null reply from the mail API is treated as "mailbox exists".
      if(apiRespStr == null) {
          return true;
      }
     
      JSONArray jsonArr = (isValid(apiRespStr)) ? new JSONArray(apiRespStr) : null;
      // The status is read from the second element of the reply array. A shorter array leaves
      // result false and stores nothing.
      if( jsonArr != null && jsonArr.length() > 1){
          JSONObject jsonObj = jsonArr.getJSONObject(1);
          String status = (jsonObj != null && jsonObj.has("st")) ? (String)jsonObj.get("st") : null;
          if(status == null){
             logger.log(Level.INFO, "@@@@ Hosted Mail Api status return null API RESPONSE: {0}  @@@@ ",jsonObj);  //No I18N
          }
          
          result = isValid(status) ? "true".equalsIgnoreCase(status.trim()) : false;
          // The fresh answer, true or false, is stored so that a later true short-circuits above.
          Accounts.getUserSystemPropertiesURI(zaid , "" + ZUID).POSTONPUT(AccountsProto.Account.User.UserSystemProperties.newBuilder().setMailboxExist(result).build());
      }
     
      logger.log(Level.INFO, "@@@@ Hosted Email check with Mail Api finished Email : {0}  @@@@ ",ZUID);
    
      return result;
    } catch (Exception ex) {
        logger.log(Level.WARNING,"Mailbox availability check failed for the ZUID "+(ZUID),ex);
        logger.log(Level.WARNING,"Exception while checking for mailbox: ", ex); //No I18N
      // On any failure the answer falls back to whether the org domain is hosted with mail.
      // orgDomainStr is still null if the failure came before the domain lookup. If this fallback
      // also throws, the mailbox is assumed to exist.
      try {
        result = isDomainHostedWithMail(orgDomainStr);
      } catch (Exception ex1) {
        logger.log(Level.WARNING, "", ex);
        result = true;
      }
    }
    return result;
}

public static int getRecoveryCodeLimit() {
    // Defaults to 5. A non-numeric setting throws NumberFormatException to the caller.
    return Integer.parseInt(AccountsConfiguration.getConfiguration("tfa.recoverycode.limit",String.valueOf(5)));
}
  }
