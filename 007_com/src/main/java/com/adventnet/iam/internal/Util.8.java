package com.adventnet.iam.internal;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OrgMergeUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Record;

public class Util {

    public static final Logger logger = Logger.getLogger(Util.class.getName());

    public static Set<String> mxZohoIPs = null;
    public static Set<String> allDcMxIPs = null;
    /**
     * -1 means the set has never been populated.
     */
    public static long zohoMXIPsLastUpdatedTime = -1;
    public static boolean isSynchornzingMXIPs = false;


    /**
     * -1 means the interval has not yet been read from config.
     */
    private static long populatemxipsTimeDifference = -1;

    public static synchronized void populateMxZohoIPs() {
        try {
            if(!isSynchornzingMXIPs) {
                isSynchornzingMXIPs = true;
                // Built in a temporary set and swapped in whole, so readers of mxZohoIPs never see
                // a partly filled set.
                Set<String> tmpmxZohoIPs = new HashSet<String>();
                String zohomailIpsConfig = AccountsConfiguration.getConfiguration("hosted.domain.mail.ips","mx.mailhost.example,mx2.mailhost.example,mx3.mailhost.example,mx.vendor.example,mx.vendorcorp.example,mx2.vendor.example,mx2.vendorcorp.example");
                String zohoMXHosts[] = zohomailIpsConfig.split(",");
                for(String zohoMXRec : zohoMXHosts){
                    InetAddress addrArray[] = null;
                    try
                    {
                        // Every address of every configured host is collected. A host that fails
                        // to resolve is logged and skipped.
                        addrArray = InetAddress.getAllByName(zohoMXRec);
                    }
                    catch (Exception e)
                    {
                        logger.log(Level.WARNING, "This domain is not a hosted one", e);
                    }

                    if(addrArray!=null && addrArray.length>0) {
                        for(InetAddress addr : addrArray) {
                            String ipAddress = addr.getHostAddress();
                            tmpmxZohoIPs.add(ipAddress);
                        }
                    }
                }
                // An empty result keeps the previous set. A failed DNS round does not wipe known
                // addresses.
                if(!tmpmxZohoIPs.isEmpty()) {
                    mxZohoIPs = tmpmxZohoIPs;
                }
                // Runs only when no set has ever been built. It reads the same key as above, so
                // the literal-IP default applies only when that key is absent.
                if(mxZohoIPs == null) {
                    String mxzohomailIpsConfiguration = AccountsConfiguration.getConfiguration("hosted.domain.mail.ips","203.0.113.10,203.0.113.11,203.0.113.12");
                    String mailIPs[] = mxzohomailIpsConfiguration.split(",");
                    for(String ip : mailIPs){
                        tmpmxZohoIPs.add(ip);
                    }
                    if(!tmpmxZohoIPs.isEmpty()) {
                        mxZohoIPs = tmpmxZohoIPs;
                    }
                }
                // Stamped even when nothing resolved. A non-null set then waits a full interval
                // before the next attempt, while a null set is retried on the next call.
                zohoMXIPsLastUpdatedTime = System.currentTimeMillis();
            }
        }
        catch(Exception e) {
            logger.log(Level.WARNING,"exception occured while getting Zoho MX Ips",e);
        }
        // Reset after the catch so an exception inside the block does not leave the flag set.
        isSynchornzingMXIPs = false;
    }

    public static String getBundleAppAccountData(String zaid,String purpose) {
        try {
            // Null when the check is disabled, no bundle services are configured, no app accounts
            // match, or none has data.
            if(!(Boolean) AccountsConfiguration.getConfigurationTyped("enable.org.bundle.check", false)){
                return null;
            }
            String config = AccountsConfiguration.BUNDLE_SERVICES.toStringValue();
            if(IAMUtil.isValid(config))
            {
                // The configured comma-separated app names become an IN criterion on the app name.
                AccountsProto.Account.AppAccount[] appAccounts = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, Criteria.Comparator.IN, (Object[])config.split(","))).build().GETS();
                StringBuilder sb = new StringBuilder();
                if( appAccounts == null ){
                    return null;
                }
                for( AccountsProto.Account.AppAccount appAccount : appAccounts ){
                    boolean status = false;
                    JSONObject reqJson = new JSONObject();
                    JSONArray zidsArray = new JSONArray();
                    zidsArray.put(appAccount.getZaaid());
                    reqJson.put("zids", zidsArray);
                    reqJson.put("zidType", "appaccount");
                    // purpose is added only when given.
                    if(purpose != null){
                        reqJson.put("purpose", purpose);
                    }
                    String data = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, null, null, reqJson, appAccount.getAppName());
                    if(data!=null) {
                        status = OrgMergeUtil.appHasData(appAccount.getZaaid(), new JSONObject(data));
                        if(status) {
                            if(sb.length() > 0){
                                sb.append(",");
                            }
                            sb.append(appAccount.getAppName()+" - "+appAccount.getZaaid());
                        }
                    }
                    // Returns as soon as one app account reports data, so the result names at most
                    // one "AppName - zaaid" entry.
                    if(sb.length()>0) {
                        return sb.toString();
                    }
                }
            }
        }catch(Exception e) {
            logger.log(Level.WARNING,"exception occured while checking for bundle appaccount",e);
        }
        return null;
    }

    public static void isDomainHostedWithZoho(String domain) throws IAMException {
        // An invalid or empty domain is a no-op and never throws.
        if(IAMUtil.isValid(domain)) {
            List<String> domainList = new ArrayList<>(1);
            domainList.add(domain);
            validateZohoHostedDomain(domainList);
        }
    }

    public static void validateZohoHostedDomain(List<String> domainNames) throws IAMException {
        if(domainNames != null && !domainNames.isEmpty()) {
            JSONObject reqJson = new JSONObject();
            JSONArray zidsArray = new JSONArray(domainNames);
            reqJson.put("zids", zidsArray);
            reqJson.put("zidType", "domain");
            // The service queried defaults to "VirtualOffice" unless configured.
            String data = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, null, null, reqJson, AccountsConfiguration.getConfiguration("mailbox.status.check.services", "VirtualOffice"));
            if(data != null) {
                JSONObject orgDataJson = new JSONObject(data);
                // The parsed result is discarded. The outcome reaches callers only through whether
                // this call throws.
                OrgMergeUtil.getResponseData(orgDataJson);
            }
            else if ("true".equals(AccountsConfiguration.getConfiguration("throw.exception.invalid.api.response", "true"))) {
                // Thrown only when the service gives no response and the flag is "true", which is
                // the default. Callers treat API119 as "unknown" rather than "hosted".
                throw new IAMException(IAMException.IAMErrorCode.API119);
            }
        }
    }

    public static boolean isDomainHostedWithMail(String domain){
        if(populatemxipsTimeDifference == -1){
            // Read once and cached in milliseconds (86400000 = 24 hours), so later config changes
            // are not picked up. A non-numeric value throws NumberFormatException to the caller.
            populatemxipsTimeDifference = Long.valueOf(AccountsConfiguration.getConfiguration("populatemxips.timedifference","86400000"));//default 24hours
        }
        if(mxZohoIPs == null || (System.currentTimeMillis() - zohoMXIPsLastUpdatedTime) > populatemxipsTimeDifference) { //After this threshold time it should reset the mxzohoip
            // Concurrent callers skip the refresh and use the current set. While that set is still
            // null the check returns false.
            if(!isSynchornzingMXIPs) {
                populateMxZohoIPs();
            }
        }
        return isDomainHostedWithMail(domain, mxZohoIPs);
    }

    /**
     * Checks if the given domain is hosted with mail or not
     *
     * @param domain The domain name
     * @return Returns true if it is one of the hosted domain, else false
     */
    public static boolean isDomainHostedWithZohoMail(String domain) {
        boolean mailResult = false;
        try {
            isDomainHostedWithZoho(domain);
        } catch (Exception e){
            if(e instanceof IAMException) {
                // Any IAMException other than API119 counts as hosted. API119 (no usable API
                // response), other exception types, or a normal return all fall through to the MX
                // lookup.
                if(IAMException.IAMErrorCode.API119 != ((IAMException) e).getErrorCodeObj()) {
                    mailResult = true;
                }
            }
            logger.log(Level.WARNING, "Exception while fetching domain info from Mail API", e);
        }

        if(!mailResult){
            mailResult = isDomainHostedWithMail(domain);
            if(mailResult){
                // Logged at INFO only when enable.amfa.info.logs is true, otherwise at FINE.
                logger.log(((Boolean) AccountsConfiguration.getConfigurationTyped("enable.amfa.info.logs", false)) ? Level.INFO : Level.FINE, "Domain is not hosted in mail based on mail API reponse, but it's hosted based on MX lookps", domain);
            }
        }
        return mailResult;
    }

    /**
     * True when any MX target of the domain resolves into zohoIps. An invalid domain, a null set
     * or no MX records give false.
     */
    public static boolean isDomainHostedWithMail(String domain, Set<String> zohoIps) {
        if(IAMUtil.isValidDomainName(domain) && zohoIps != null) {

            long startTime = System.currentTimeMillis();

            Record[] records = performNewMXLookup(domain);

            // Truncated to whole seconds before the threshold check, so 2999 ms counts as 2.
            long timeTaken = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()-startTime);

            int threshold = (Integer) AccountsConfiguration.DNS_CALL_THRESHOLD.getValue();
            if(timeTaken >= threshold) {
                logger.log(Level.WARNING,"Domain lookup for {0} took {1}seconds",new Object[]{domain, timeTaken});
            }
            
            if(records != null && records.length > 0) {
                MXRecord mx;
                for (Record record : records)
                {
                    if(record instanceof MXRecord) {
                        mx = (MXRecord) record;
                        String target = mx.getTarget().toString();
                        if(target!=null)
                        {
                            InetAddress netaddr = null;
                            try{
                                // getByName yields one address per MX target. A domain matches
                                // only if that address is in the set.
                                netaddr = InetAddress.getByName(target);
                                if(netaddr!=null){
                                    String ipaddress = netaddr.getHostAddress();
                                    if(zohoIps.contains(ipaddress)) {
                                        return true;
                                    }
                                }
                            }catch (Exception e){
                                logger.log(Level.WARNING, "error while checking for hosted domain", e);
                            }
                        }
                    }
                }
            }
            else
            {
                logger.log(Level.INFO, "Invalid Domain Name");
            }
        }
        return false;
    }
    
    
    /**
     * Same decision as isDomainHostedWithZohoMail, but the MX fallback checks the all-DC address
     * set.
     */
    public static boolean isDomainUnderDCMigration(String domain) {
        boolean mailResult = false;
        try {
            isDomainHostedWithZoho(domain);
        } catch (Exception e){
            if(e instanceof IAMException) {
                if(IAMException.IAMErrorCode.API119 != ((IAMException) e).getErrorCodeObj()) {
                    mailResult = true;
                }
            }
            logger.log(Level.WARNING, "Exception while fetching domain info from Mail API", e);
        }

        if(!mailResult){
            // Loaded only while null and never refreshed by time here. If it stays null, the MX
            // check returns false.
            if(allDcMxIPs == null) {
                populateAllDcsMXZohoIPs();
            }
            mailResult = isDomainHostedWithMail(domain, allDcMxIPs);
            if(mailResult){
                logger.log(((Boolean) AccountsConfiguration.getConfigurationTyped("enable.amfa.info.logs", false)) ? Level.INFO : Level.FINE, "Domain is not hosted in mail based on mail API reponse, but it's hosted based on MX lookps", domain);
            }
            
        }
        return mailResult;
    }

    public static void sendTFABackupCodesMail(HttpServletRequest request, User user, String email) {
        try {
            JSONObject dataJson = new JSONObject();
            Map recCodeMap = CSPersistenceAPIImpl.getRecoveryCodes(user);
            // Nothing is sent when the user has no recovery codes. Failures are only logged.
            if(recCodeMap != null) {
                dataJson.put("sender_email", user.getPrimaryEmail());
                dataJson.put("FIRST_NAME", user.getDisplayName());
                dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
                String codes = (String) recCodeMap.get("RECOVERY_CODES");
                // Codes are stored colon-separated: "a:b:c" gives three entries.
                String recoveryCodes[] = codes.split(":");
                String backupDocumentLink = AccountsConfiguration.getConfiguration("tfa.bkp.help.document", "https://help.vendor.example/portal/en/kb/accounts/multi-factor-authentication/articles/mfa-backup-verification-codes#What_are_Backup_Verification_codes");
                dataJson.put("backup_verification_link", backupDocumentLink);
                String helpDocumentLink = (String) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
                dataJson.put("helplink", helpDocumentLink);
                List<String> codesList = new ArrayList<>(recoveryCodes.length);
                for (String recoveryCode : recoveryCodes)
                {
                    codesList.add(recoveryCode);
                }
                dataJson.put("RECOVERY_CODES", codesList.toArray(new String[0]));
                long createdTimeInMillis = IAMUtil.getLong(recCodeMap.get("CREATED_TIME").toString());
                DateFormat df = null;
                String ulang = user.getLanguageWithVariant() != null ? user.getLanguageWithVariant() : getDefaultLanguage();
                String udf = getUserDateFormat(user);
                // The request locale is used only when both the user's language and the default
                // language are null.
                Locale locale = ulang != null ? I18NUtil.getAccountsI18NSupportedLocale(ulang) : request.getLocale();
                TimeZone tz = user.getTimezone() != null ? TimeZone.getTimeZone(user.getTimezone()) : getDefaultTimeZone();
                // Built per call because SimpleDateFormat is not thread-safe and must not be
                // shared.
                df = new SimpleDateFormat(udf, locale);
                df.setTimeZone(tz);
                String createdTime = df.format(new Date(createdTimeInMillis));
                dataJson.put("CREATED_TIME", createdTime);
                dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
                String appName = getServiceName(request);
                SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.TFA_BACKUP_CODES, email, dataJson);
                // The mail language uses getLanguage, while the date format above uses the
                // language with variant.
                sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
                sendMail.send();
            }
        } catch(Exception e) {
            logger.log(Level.WARNING, "error while sending backup mail", e);
        }
    }

    public static String appendIAMPropertyPrefix(String propname) {
        if(isValid(propname)) {
            // Null for an invalid name, never a bare prefix.
            return "IAM_" + propname;
        }
        return null;
    }

    public static boolean isEmailHostedInMail(String email) {
        try {
            String emailExistUrl = AccountsConfiguration.getConfigurationValue("apiurl.hostedemail.availability.check");
            if (emailExistUrl == null) {
                return false;
            }
            String params = "email=" + encode(email) + "&mode=isemailidexist";
            int timeout = 5000;
            logger.log(Level.FINE, "@@@@ Hosted Email check with Mail Api started Email : {0}  @@@@",email);
            Map<String,String> headers = new HashMap<String,String>();
            // A fresh system signature is sent with every request in the ZS-SystemAuthorization
            // header.
            String iscSignature = SecurityUtil.sign();
            headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
            String apiRespStr = CSUtil.connectAndPost(emailExistUrl, timeout, params, null, headers, null);
            if (apiRespStr == null) {
                return false;
            }
            JSONArray jsonArr = isValid(apiRespStr) ? new JSONArray(apiRespStr) : null;
            // The status is taken from the second array element, so anything shorter than two
            // elements counts as not hosted.
            if (jsonArr == null || jsonArr.length() <= 1) {
                return false;
            }
            JSONObject jsonObj = jsonArr.getJSONObject(1);
            // A non-string "st" value (e.g. a JSON boolean) makes this cast throw
            // ClassCastException, which the catch turns into false.
            String status = jsonObj != null && jsonObj.has("st") ? (String) jsonObj.get("st") : null;
            if (status == null) {
                logger.log(Level.FINE, "@@@@ Hosted Mail Api status return null API RESPONSE: {0}  @@@@ ", jsonObj);
            }
            return isValid(status) && "true".equalsIgnoreCase(status.trim());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "--", ex);
            return false;
        }
    }

    public static String getRestUri(String restUrl) {
        String restContext1 = AccountsConfiguration.getConfiguration("accounts.slash.rest.context.constant","resource/accounts/");
        String restContext2 = AccountsConfiguration.getConfiguration("accounts.slash.iamadmin.rest.context.constant","api/accounts/");
        String resturi[] = null;
        if(restUrl!=null)
        {
            if(restUrl.contains(restContext1))
            {
                resturi = restUrl.split(restContext1);
            }
            else
            {
                resturi = restUrl.split(restContext2);
            }
        }
        // Null when restUrl is null or contains neither context.
        if(resturi != null && resturi.length>1)
        {
            return resturi[1];
        }
        return null;
    }

    public static int getBlockedCountryCountForAddingPhone(){

        // A non-numeric config value throws NumberFormatException.
        return Integer.parseInt(AccountsConfiguration.getConfiguration("tfa.block.countrycount", "2"));
    }

    public static void sendTFABackupWarnMail(HttpServletRequest request, User user, String mailSentEmail) {
        try{
            JSONObject dataJson = new JSONObject();
            dataJson.put("FIRST_NAME", user.getDisplayName());
            dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
            dataJson.put("email", mailSentEmail);
            dataJson.put("tfaurl", AccountsUIURLs.MULTI_TFA_MODE_PAGE.getURL());
            String helpDocumentLink = (String) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
            dataJson.put("helplink", helpDocumentLink);
            dataJson.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
            String appName = getServiceName(request);
             SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.TFA_BACKUP_WARNING_USER, user.getPrimaryEmail(), dataJson);
             sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
             sendMail.send();
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING,"Error while sending backup warn mail for ZUID "+user.getZuid(),ex);
        }
    }

    public static String getBlockedEmailIdDomain(){
        return AccountsConfiguration.getConfiguration("block.emailiddomain", "vendor.example");
    }

    public static int getUsersThreshold(){
        return AccountsConfiguration.GETUSERS_API_ARRAY_VALUE.toIntValue();
    }

    public static boolean isTFAVoiceCallEnabled(){
        return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.voice.call", "true"));
    }

    public static long getUserLastModifiedTime(User user){
        long userlastModifiedTime = -1;
        long passModifiedTime = -1;
        long securityqaModifiedTime = -1;
        try{
            if(user.getLastModifiedTime() != -1){
                userlastModifiedTime = user.getLastModifiedTime();
            }
            AccountsProto.Account.User.Password passwordUri = Accounts.getPasswordURI(user.getZaid(), user.getZUID()).GET();
            if(passwordUri != null){
                passModifiedTime = passwordUri.getModifiedTime();
                // Keeps the largest of the user, password and security QA modified times.
                userlastModifiedTime = passModifiedTime > userlastModifiedTime ? passModifiedTime : userlastModifiedTime;
            }
            AccountsProto.Account.User.SecurityQA securityqaUri = Accounts.getSecurityQAURI(user.getZaid(), user.getZUID()).GET();
            if(securityqaUri != null){
                securityqaModifiedTime = securityqaUri.getModifiedTime();
                userlastModifiedTime = securityqaModifiedTime > userlastModifiedTime ? securityqaModifiedTime : userlastModifiedTime;
            }
            // -1 when none of the three sources gave a time.
            if(userlastModifiedTime == -1){
                return -1;
            }
            return userlastModifiedTime;
        } catch (ResourceException e) {
            logger.log(Level.WARNING, "Exception occured while getting the user password uri"+ user.getZuid(), e);
            return -1;
        }
    }

    public static int getProxyAPIResultsThreshold(){
        return Integer.parseInt(AccountsConfiguration.getConfiguration("proxy.api.results.threshold", "5000"));
    }

    public static void redirectToTrustedSite(long zuid, HttpServletRequest request, HttpServletResponse response, String serviceName, String return_url) throws IOException {
        String url = getRedirectURLWithTrustedDomainCheck(zuid, request, serviceName, return_url);
        response.sendRedirect(url);
    }

    public static String getRedirectURLWithTrustedDomainCheck(long zuid, HttpServletRequest request, String serviceName, String return_url) {
        return getRedirectURLWithTrustedDomainCheck(zuid, request, serviceName, return_url, null);
    }

    public static String getRedirectURLWithTrustedDomainCheck(long zuid, HttpServletRequest request, String serviceName, String return_url, String iam_ovtt) {
        return_url = getBackToURL(serviceName, return_url);
        // A return URL trusted for this zuid is used as is. Otherwise it is wrapped in the
        // authorize-domain URL carrying servicename and iam_ovtt.
        if (IAMUtil.isTrustedDomain(zuid, return_url)) {
            return return_url;
        }
        String authorizeUrl = com.zoho.accounts.internal.util.Util.getAsAuthorizeDomainUrl(request, return_url);
        authorizeUrl = IAMUtil.appendParam(authorizeUrl, "servicename", serviceName);
        authorizeUrl = IAMUtil.appendParam(authorizeUrl, "iam_ovtt", iam_ovtt);
        return authorizeUrl;
    }

    public static String getRefererURL(HttpServletRequest request) {
        String refererUrl = request.getHeader("Referer");
        // Priority: trusted Referer header, then trusted serviceurl, then the localized home link.
        if (refererUrl != null && IAMUtil.isTrustedDomain(refererUrl)) {
            return refererUrl;
        }
        String serviceUrl = getBackToURL(request.getParameter("servicename"), request.getParameter("serviceurl"));
        if (serviceUrl != null && IAMUtil.isTrustedDomain(serviceUrl)) {
            return serviceUrl;
        }
        String homeUrl = getI18NMsg(request, "IAM.HOME.LINK");
        homeUrl = homeUrl.startsWith("https://") ? homeUrl.substring(5) : homeUrl.substring(4);
        homeUrl = request.getScheme() + homeUrl;
        return homeUrl;
    }
}
