package com.adventnet.iam.internal;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OrgMergeUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.io.File;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class Util {

    public static final Logger logger = Logger.getLogger(Util.class.getName());

    
    public static OrgInternalAPI ORGAPI = null;
    public static UserInternalAPI USERAPI = null;

    public static List<String> mxZohoIPs = null;
    public static long zohoMXIPsLastUpdatedTime = -1;
    public static boolean isSynchornzingMXIPs = false;
    

    private static long populatemxipsTimeDifference = -1;

    
    /**
     * No mail is sent when no user exists for the email. The method returns true in every case
     * that does not throw.
     */
    public static boolean notifyAddedEmailToContactEmail(String contactEmail, String email, String firstName, String userLanguage) throws ResourceException, IAMException, JSONException {
		JSONObject json = new JSONObject();
        User user = USERAPI.getUser(email);
        if(user != null) {
            String supportEmailID = getSupportEmailId(user.getCountry());
            boolean isAdmin = false;
            User currentUser = IAMUtil.getCurrentUser();
            // Admin wording applies only when another signed-in user acts on an org user. That
            // user must be in the same org or be a partner admin of the user's parent org.
            // ADMIN_MAIL_ID is set only in that case.
            if(user.isOrgUser() && currentUser != null && !currentUser.getZuid().equals(user.getZuid())) {
                if(user.getZoid().equals(currentUser.getZoid()) || (user.getParentZAID() != null && (user.getParentZAID().equals(currentUser.getZoid()) && currentUser.isPartnerAdmin()))) {
                        isAdmin = true;
                        json.put("ADMIN_MAIL_ID", currentUser.getContactEmail());
                }
            }
            json.put("IS_ADMIN", isAdmin); //NO I18N
            json.put(MailUtil.MailConstants.FIRST_NAME.toString(), firstName);
    		json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
            json.put("SUPPORT_EMAIL_ID", supportEmailID); //NO I18N
    		json.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator +".." + File.separator + "images");
            SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_ADDED, contactEmail, json);
            sendMail.setLanguage(userLanguage);
    		sendMail.send();
        }
		return true;
	}

    public static boolean isReturnTicketForAPIBlocked() {
        // Off unless the configuration sets it to "true".
        return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("api.tfa.ticket.disable", "false"));
    }

    public static int getUserPasswordDefaultMinLength(){
        return getUserPasswordDefaultMinLength(-1L);
    }
    
    public static int getUserPasswordDefaultMinLength(long ZOID){
        int defaultPasswordMinLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.minlength", "8"));
        PasswordPolicy pp = null;
        try{
            // -1 means no org, and so does an org without a policy. Both return the configured
            // default directly.
            if(ZOID == -1 || (pp = ORGAPI.getPasswordPolicy(ZOID)) == null){
                return defaultPasswordMinLength;
            }
        }catch (IAMException e){
            pp = new PasswordPolicy();
        }
        
        // The org policy can raise the minimum but never lower it below the configured default.
        // With a default of 8, a policy of 6 gives 8 and a policy of 12 gives 12. When the policy
        // lookup throws, a new PasswordPolicy is used and the same floor still applies.
        return (pp.getMinimumPasswordLength() < defaultPasswordMinLength ? defaultPasswordMinLength : pp.getMinimumPasswordLength());
    }
    
    public static int getUserPasswordDefaultMinLength(String zuid) {
        int defaultPasswordMinLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.minlength", "8"));
        PasswordPolicy pp = null;
        try{
            if(zuid == null || (pp = USERAPI.getPasswordPolicy(zuid)) == null){
                return defaultPasswordMinLength;
            }
        }catch (IAMException e){
            pp = new PasswordPolicy();
        }
        
        return (pp.getMinimumPasswordLength() < defaultPasswordMinLength ? defaultPasswordMinLength : pp.getMinimumPasswordLength());
    }
    
    public static int getUserPasswordDefaultMaxLength(){
        return getUserPasswordDefaultMaxLength(-1L);
    }
    
    public static int getUserPasswordDefaultMaxLength(long ZOID){
        int defaultPasswordMaxLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.maxlength", "250"));
        PasswordPolicy pp = null;
        try{
            if(ZOID == -1 || (pp = ORGAPI.getPasswordPolicy(ZOID)) == null){
                return defaultPasswordMaxLength;
            }
        }catch (IAMException e){
            pp = new PasswordPolicy();
        }
        
        // The org policy can lower the maximum but never raise it above the configured default.
        // With a default of 250, a policy of 100 gives 100 and a policy of 300 gives 250.
        return (pp.getMaximumPasswordLength() > defaultPasswordMaxLength ? defaultPasswordMaxLength : pp.getMaximumPasswordLength());
    }
    
    public static int getUserPasswordDefaultMaxLength(String zuid){
        int defaultPasswordMaxLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.maxlength", "250"));
        PasswordPolicy pp = null;
        try{
            if(zuid == null || (pp = USERAPI.getPasswordPolicy(zuid)) == null){
                return defaultPasswordMaxLength;
            }
        }catch (IAMException e){
            pp = new PasswordPolicy();
        }
        
        return (pp.getMaximumPasswordLength() > defaultPasswordMaxLength ? defaultPasswordMaxLength : pp.getMaximumPasswordLength());
    }

    /**
     * Returns the MX records only on Lookup.SUCCESSFUL. Null is returned for a null or empty
     * domain, HOST_NOT_FOUND, any other result code, an exception, or three attempts that all
     * ended in UNRECOVERABLE or TRY_AGAIN.
     */
    public static Record[] performNewMXLookup(final String domain) {
        if (domain == null || domain.isEmpty()) {
            return null;
        }
        Record[] EMPTY_MXRECORD = null;
        try {
            logger.log(Level.FINE, "Performing MX lookup....");

            // Up to three attempts; only UNRECOVERABLE and TRY_AGAIN results are retried
            for (int i = 0; i < 3; ++i) {

                // A new Lookup and resolver are built on each attempt and caching is turned off,
                // so a retry queries DNS again instead of getting back the failed answer.
                final Lookup lookup = new Lookup(domain, Type.MX);
                final Resolver resolver = new SimpleResolver();

                resolver.setTimeout((Integer) AccountsConfiguration.DNS_CALL_TIMEOUT.getValue());
                lookup.setResolver(resolver);
                lookup.setCache(null);

                final Record[] records = lookup.run();

                if (lookup.getResult() == Lookup.SUCCESSFUL) {

                    logger.log(Level.FINE, "Lookup is successful");
                    return records;

                } else if (lookup.getResult() == Lookup.UNRECOVERABLE) {

                    logger.log(Level.WARNING, "Lookup faced data/server error - Lookup.UNRECOVERABLE");

                } else if (lookup.getResult() == Lookup.TRY_AGAIN) {

                    logger.log(Level.WARNING, "Lookup faced network/timeout/badresponse error, Lookup.TRY_AGAIN");

                } else if (lookup.getResult() == Lookup.HOST_NOT_FOUND) {

                    logger.log(Level.FINE, "Lookup faced host not found error - Lookup.HOST_NOT_FOUND");
                    return EMPTY_MXRECORD;

                } else {
                    logger.log(Level.FINE, "Error!");
                    return EMPTY_MXRECORD;
                }

            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
        return EMPTY_MXRECORD;
    }

 

    /**
     * Synchronized, and the flag is checked again inside, so only one thread rebuilds the list at
     * a time. A caller that sees the flag set skips the refresh and uses the current list.
     */
    public static synchronized void populateMxZohoIPs() {

        try {
            if (!isSynchornzingMXIPs) {
                isSynchornzingMXIPs = true;

                List<String> tmpmxZohoIPs = new ArrayList<>();
                String zohomailIpsConfig = AccountsConfiguration.getConfiguration("hosted.domain.mail.ips","mx.mailhost.example,mx2.mailhost.example,mx3.mailhost.example,mx.vendor.example,mx.vendorcorp.example,mx2.vendor.example,mx2.vendorcorp.example");
                // Every configured host name is resolved, and all of its addresses are collected
                // without duplicates. One host that fails to resolve is logged and does not stop
                // the rest.
                String[] zohoMXHosts = zohomailIpsConfig.split(",");
                for (String zohoMXRec : zohoMXHosts) {
                    InetAddress[] addrArray = null;
                    try{
                        addrArray = InetAddress.getAllByName(zohoMXRec);
                    }
                    catch(Exception e){
                        logger.log(Level.WARNING, "This domain is not a hosted one", e);
                    }
                  if (addrArray != null && addrArray.length > 0) {
                        for (InetAddress addr : addrArray) {
                            String ipAddress = addr.getHostAddress();
                            if (!tmpmxZohoIPs.contains(ipAddress)) {
                                tmpmxZohoIPs.add(ipAddress);
                            }
                        }
                    }
                }
                // The list is replaced only when at least one address was found, so a pass where
                // every lookup fails keeps the previous list.
                if (!tmpmxZohoIPs.isEmpty()) {
                    mxZohoIPs = tmpmxZohoIPs;
                }
                if (mxZohoIPs == null) {
                    // Reads the same key again. Only when that key is unset does this literal
                    // address list become the fallback.
                    String mxzohomailIpsConfiguration = AccountsConfiguration.getConfiguration("hosted.domain.mail.ips", "203.0.113.10,203.0.113.11,203.0.113.10,203.0.113.12,203.0.113.13");
                    String[] mailIPs = mxzohomailIpsConfiguration.split(",");
                    mxZohoIPs = new ArrayList<>(Arrays.asList(mailIPs));
                }
                // The time is set after any pass that finishes without an exception, even if the
                // list was kept, so the next refresh waits a full interval.
                zohoMXIPsLastUpdatedTime = System.currentTimeMillis();//success

            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "exception occured while getting Zoho MX Ips", e);
        }
        // Cleared outside the try, so an exception cannot leave the flag set and block every later
        // refresh.
        isSynchornzingMXIPs = false;

    }

    public static String getBundleAppAccountData(String zaid, String purpose) {
        try {
            if (!((Boolean) AccountsConfiguration.getConfigurationTyped("enable.org.bundle.check", false))) {
                return null;
            }
            String config = AccountsConfiguration.BUNDLE_SERVICES.toStringValue();
            if (IAMUtil.isValid(config)) {

                // Only the app accounts whose app name is in the comma-separated BUNDLE_SERVICES
                // list are fetched.
                AccountsProto.Account.AppAccount[] appAccounts = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, Criteria.Comparator.IN, (Object[]) config.split(","))).build().GETS();
                StringBuilder sb=new StringBuilder();
                for (AccountsProto.Account.AppAccount appAccount : appAccounts) {

                    boolean status = false;
                    JSONObject reqJson = new JSONObject();
                    JSONArray zidsArray = new JSONArray();
                    zidsArray.put(appAccount.getZaaid());
                    reqJson.put("zids", zidsArray);
                    reqJson.put("zidType", "appaccount");
                    if (purpose != null) {
                        reqJson.put("purpose", purpose);
                    }

                    String data = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, null, null, reqJson, appAccount.getAppName());

                    if (data != null) {
                        status = OrgMergeUtil.appHasData(appAccount.getZaaid(), new JSONObject(data));
                        if (status) {

                            if(sb.length()>0) {
                                sb.append(",");
                            }
                            sb.append(appAccount.getAppName());

                        }
                    }
                    // The loop stops at the first app account that has data and returns that app's
                    // name. Null means none of the bundle apps reported data, the check is
                    // disabled, or an error occurred.
                    if(sb.length()>0) {
                        return sb.toString();
                    }
                }

            }
            return null;

        } catch (Exception e) {
            logger.log(Level.WARNING, "exception occured while checking for bundle appaccount", e);
            return null;
        }

    }

    public static boolean isDomainHostedWithZoho(String domain) {
        if (IAMUtil.isValid(domain)) {
            JSONObject reqJson = new JSONObject();
            JSONArray zidsArray = new JSONArray();
            zidsArray.put(domain);
            reqJson.put("zids", zidsArray);
            reqJson.put("zidType", "domain");

            // Asks the services named in "mailbox.status.check.services" (default "VirtualOffice")
            // whether they hold data for the domain. An invalid domain or a null response gives
            // false.
            String data = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, null, null, reqJson, AccountsConfiguration.getConfiguration("mailbox.status.check.services", "VirtualOffice"));
            if (data != null) {
                return OrgMergeUtil.appHasData(domain, new JSONObject(data));
            }
        }
        return false;
    }

    public static boolean isDomainHostedWithMail(final String domain) {

        if (domain != null && !domain.isEmpty()) {
            long startTime = System.currentTimeMillis();
            final Record[] records = performNewMXLookup(domain);
            // Whole seconds, truncated. For example, 2999 ms counts as 2 against the threshold.
            final long timeTaken = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime);
            int threshold = (Integer) AccountsConfiguration.DNS_CALL_THRESHOLD.getValue();
            if (timeTaken >= threshold) {
                logger.log(Level.WARNING, "Domain lookup for {0} took {1}seconds", new Object[]{domain, timeTaken});
            }

            if (records != null && records.length > 0) {
                // The interval is read from configuration once and then kept for the life of the
                // class.
                if (populatemxipsTimeDifference == -1) {
                    populatemxipsTimeDifference = Long.valueOf(AccountsConfiguration.getConfiguration("populatemxips.timedifference", "86400000"));
                }
                // Refreshes when no list exists yet or the last refresh is older than the
                // interval. With the default of 86400000 ms, the refresh happens at most about
                // once a day.
                if ((mxZohoIPs == null || (((System.currentTimeMillis() - zohoMXIPsLastUpdatedTime) > populatemxipsTimeDifference)))) {
                    // Skipping the call while a refresh is running keeps this thread from waiting
                    // on the synchronized method. It checks against whatever list exists, which
                    // may be stale or null.
                    if (!isSynchornzingMXIPs) {
                        populateMxZohoIPs();
                    }
                }
                // With no known mail server addresses, no domain can match, so the answer is false
                // rather than an error.
                if (mxZohoIPs == null) {
                    return false;
                }

                // The domain counts as hosted as soon as any MX target resolves to an address in
                // the list. A target that fails to resolve is logged and the next record is tried.
                for (Record record : records) {
                    if (record instanceof MXRecord) {
                        final MXRecord mxrecord = (MXRecord) record;
                        final String target = mxrecord.getTarget().toString();
                        if (target != null) {
                            InetAddress netaddr = null;
                            try {
                                netaddr = InetAddress.getByName(target);
                                if (netaddr != null) {
                                    String ipaddress = netaddr.getHostAddress();
                                    for (String ip : mxZohoIPs) {
                                        if (ipaddress.equals(ip)) {
                                            return true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                logger.log(Level.WARNING, "error while checking for hosted domain", e);
                            }
                        }
                    }

                }
            } else {
                logger.log(Level.INFO, "Invalid Domain Name");
            }

        }
        return false;
    }

    public static void sendTFABackupCodesMail(final javax.servlet.http.HttpServletRequest request, User user,final String email) {

        try {
            JSONObject dataJson = new JSONObject();

            Map recCodeMap = CSPersistenceAPIImpl.getRecoveryCodes(user);

            // No stored recovery codes means no mail is sent. Any failure while building or
            // sending is logged and not thrown.
            if(recCodeMap != null) {
                dataJson.put("sender_email", user.getPrimaryEmail());
                dataJson.put("FIRST_NAME", user.getDisplayName());
                dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
                String codes = (String) recCodeMap.get("RECOVERY_CODES");
                // Codes are stored colon-separated. For example, "a:b:c" becomes three entries.
                String[] recoveryCodes = codes.split(":");

                //Adding help document link for MFA backup verification codes
                String backupDocumentLink = AccountsConfiguration.getConfiguration("tfa.bkp.help.document","https://help.vendor.example/portal/en/kb/accounts/multi-factor-authentication/articles/mfa-backup-verification-codes#What_are_Backup_Verification_codes");
                dataJson.put("backup_verification_link",backupDocumentLink);

                String helpDocumentLink = (String) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
                dataJson.put("helplink",helpDocumentLink);
                List<String> codesList = new ArrayList<>(recoveryCodes.length);
                for (String recoveryCode : recoveryCodes) {
                    codesList.add(recoveryCode);
                }
                dataJson.put("RECOVERY_CODES", codesList.toArray(new String[0]));
                long createdTimeInMillis = IAMUtil.getLong(recCodeMap.get("CREATED_TIME").toString());
                DateFormat df =null;
                // Language and time zone come from the user first, then the defaults. The request
                // locale is used only when no language is found, and the server time zone only
                // when no time zone is found.
                String ulang = (user.getLanguageWithVariant()!=null?user.getLanguageWithVariant():getDefaultLanguage());
                String udf = getUserDateFormat(user);
                Locale locale = ulang != null ?I18NUtil.getLocale(I18NUtil.getAccountsI18NSupportedLanguage(ulang)): request.getLocale();
                String utz = (user.getTimezone() != null ? user.getTimezone() :getDefaultTimeZone());
                TimeZone tz = utz != null ? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
                df = new SimpleDateFormat(udf, locale);
                df.setTimeZone(tz);
                String createdTime = df.format(new Date(createdTimeInMillis));
                dataJson.put("CREATED_TIME", createdTime);
                dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator +".." + File.separator + "images"); //NO I18N
                String appName = getServiceName(request);
                SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.TFA_BACKUP_CODES, email, dataJson);
                sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
                sendMail.send();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "error while sending backup mail", e);
        }
    }
    
    public static String appendIAMPropertyPrefix(final String propname) {
        // For example, "x" gives "IAM_x". An invalid name gives null instead of a bare prefix.
        if (isValid(propname)) {
            return "IAM_"+propname;//NO I18N
        }
        return null;
    }
    
    public static boolean isEmailHostedInMail(String email){
        try {
            String emailExistUrl = AccountsConfiguration.getConfigurationValue("apiurl.hostedemail.availability.check");
            // Without a configured endpoint, no remote call is made and the email is treated as
            // not hosted.
            if (emailExistUrl == null) {
                return false;
            }
            String params = "email=" + Util.encode(email)+"&mode=isemailidexist";//No i18n
            int timeout = 5000;
            logger.log(Level.FINE, "@@@@ Hosted Email check with Mail Api started Email : {0}  @@@@", email); // No I18N
            Map<String, String> headers = new HashMap<String, String>();
            // The signature always goes in the header. It is also added as a form parameter only
            // when that option is enabled.
            String iscSignature = SecurityUtil.sign();
            headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature); // No I18N
            if(isParamIscSignatureEnabled()){
                params = params+ "&iscsignature=" + iscSignature; //No i18n
            }
            String apiRespStr = CSUtil.connectAndPost(emailExistUrl, timeout, params, null, headers,null);
            if(apiRespStr == null){
                return false;
            }
            // The response must be a JSON array with the status object at index 1. An array of one
            // element or fewer is treated as not hosted.
            JSONArray jsonArr = isValid(apiRespStr) ? new JSONArray(apiRespStr):null;
            if(jsonArr == null || jsonArr.length() <=1){
                return false;
            }
            JSONObject jsonObj = jsonArr.getJSONObject(1);
            String status = jsonObj!=null && jsonObj.has("st") ? (String)jsonObj.get("st") :null;
            if(status == null){
                logger.log(Level.FINE, "@@@@ Hosted Mail Api status return null API RESPONSE: {0}  @@@@ ", jsonObj); // No I18N
            }      
            // True only when "st" is the string "true", ignoring case and surrounding spaces. A
            // non-string "st" throws and ends up as false in the catch.
            return isValid(status) && "true".equalsIgnoreCase(status.trim()); //NO I18N
        }
        catch(Exception ex) {
            logger.log(Level.WARNING,"--",ex);
            return false;
        }
    }
    
    /**
     * The context string is used as a regular expression by split, and the piece after the first
     * occurrence is returned. For example, ".../resource/accounts/user/1" gives "user/1". Null
     * when the URL is null or contains neither context.
     */
    public static String getRestUri(String restUrl){
        String restContext1 = AccountsConfiguration.getConfiguration("accounts.slash.rest.context.constant", "resource/accounts/");
        String restContext2 = AccountsConfiguration.getConfiguration("accounts.slash.iamadmin.rest.context.constant", "api/accounts/");
        String[] resturi = null;
        if(restUrl!=null){
            if(restUrl.contains(restContext1)){
                resturi = restUrl.split(restContext1);
            }else {
                resturi = restUrl.split(restContext2);
            }
        }
        if(resturi != null && resturi.length>1){
            return resturi[1];
        }
        else return null;
    }
    
    public static int getBlockedCountryCountForAddingPhone() {
        return Integer.parseInt(AccountsConfiguration.getConfiguration("tfa.block.countrycount", "2"));
    }
    
      public static void sendTFABackupWarnMail(final javax.servlet.http.HttpServletRequest request, User user, String mailSentEmail) {
        try {
            
            JSONObject dataJson = new JSONObject();
            dataJson.put("FIRST_NAME", user.getDisplayName());
            dataJson.put("SUPPORT_EMAIL", getSupportEmailId(user));
            dataJson.put("email", mailSentEmail);
            dataJson.put("tfaurl", AccountsUIURLs.MULTI_TFA_MODE_PAGE.getURL());
            String helpDocumentLink = (String) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue();
            dataJson.put("helplink", helpDocumentLink);
            dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images"); //NO I18N
            String appName = getServiceName(request);     
            SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.TFA_BACKUP_WARNING_USER, user.getPrimaryEmail(), dataJson);
            sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
            sendMail.send();

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Error while sending backup warn mail for ZUID " + user.getZUID(), ex);
        }
    }
    public static boolean isHidePartnerHeader() {    	
		
		PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
		VO partnerConfig =  partnerAccount!=null?partnerAccount.getConfigurations():null;
		String headerProperty = partnerConfig!=null?partnerConfig.getProperty("hide.headerlinks"):null; // NO I18N
		// True only when the current partner account's configuration sets this property to "true",
		// ignoring case. No partner account, or no configuration, gives false.
		return headerProperty!=null && "true".equalsIgnoreCase(headerProperty);
	}
    
    public static boolean isHidePartnerServices() {    	
		
		PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
		VO partnerConfig =  partnerAccount!=null?partnerAccount.getConfigurations():null;
		String headerProperty = partnerConfig!=null?partnerConfig.getProperty("hide.services"):null; // NO I18N
		return headerProperty!=null && "true".equalsIgnoreCase(headerProperty);
	}

    
}
