package com.adventnet.iam.internal;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AppAccountServiceURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserSystemProperties;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.OrgMergeUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.util.RESTUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util 
{
    private static Pattern cssURLDomainPattern = null;
    public static final Logger logger=Logger.getLogger(Util.class.getName());
    public static ServiceInternalAPI SERVICEAPI = null;
    
    public static OrgInternalAPI ORGAPI = null;
	public static UserInternalAPI USERAPI = null;
    
    private static int connectionTimeout = 5000;
    private static int readTimeout = 60000;
     
    
    
    /**
     * Returns null (not paid) when the check is off, ZUID is -1, no listed service is known to
     * SERVICEAPI, or the call throws. When neither SERVICES nor ISPAIDUSER comes back, it returns
     * a one-element marker list instead.
     */
    public static List<String> getUserPaidServices(long ZUID){
        List<String> paidServiceList = null;
        URL url;
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        OutputStream os = null;
        
        if(ZUID != -1 && "true".equals(AccountsConfiguration.getConfiguration("enable.paiduser.check", "false"))){
            try{
                String iscSignature = SecurityUtil.sign();
                String url_str = AccountsConfiguration.getConfiguration("payments.action.url", "https://store.localvendor.example/api/internal/ispaiduser");
                url = new URL(url_str);
                urlConnection=(HttpURLConnection)url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(connectionTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
                urlConnection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
                os = urlConnection.getOutputStream();
                
                // iscSignature goes in the body only when enabled.
                if(isParamIscSignatureEnabled()) {
	                os.write(("zuid="+ZUID+"&"+"iscsignature="+encode(iscSignature)).getBytes());                
                }
                else {
	                os.write(("zuid="+ZUID).getBytes());                
                }
                os.flush();
                os.close();
                
                //To connect.
                urlConnection.connect();
                String serviceStr = null;
                boolean hasResult = false;
                
                Properties props = new Properties();
                
                // Any non-200 reply leaves props empty, so it is handled as an unreadable status:
                // an alert mail is sent and the marker list is returned.
                if(urlConnection.getResponseCode() == 200){
                    is = urlConnection.getInputStream();
                    props.load(is);
                    serviceStr = props.getProperty("SERVICES", null);
                    // ISPAIDUSER without SERVICES counts as a valid not-paid answer, giving null
                    // with no alert.
                    hasResult = props.getProperty("ISPAIDUSER") != null;
                }
                
                if(serviceStr != null){
                    paidServiceList = new ArrayList<String>();
                    String [] paidServiceArr = serviceStr.split(",");
                    
                    for(String serviceName: paidServiceArr){
                        // Names not known to SERVICEAPI are dropped, so a reply with only unknown
                        // services yields null.
                        if (SERVICEAPI.getService(serviceName) != null) {
	                        paidServiceList.add(serviceName);
                        }
                    }
                    if(paidServiceList.isEmpty()){
                        paidServiceList = null;
                    }
                }else if(!hasResult){
                    logger.log(Level.WARNING, "IAM DEBUGGGG - Unable to retrive the proper paid subscription response. ZUID - {0}, API_RESPONSE - {1}", new Object[]{ZUID, props});
                    try {
	                    if ("true".equals(AccountsConfiguration.getConfiguration("enable.paymentsapi.failure.email", "true"))) {
	                        String subject = "Critical : Paid Subscription API Failed";
	                        String message = "Hi Team,<br><br> There seems to be a problem while calling user's paid subscription API in " + getIAMURL() + "."
	                                    + " User will have difficulties while deletion of an account. Please check the logs for further details.";
	                        message += "<br><br><b>Time :</b> " + new Date() + "<br><br><b>API Response :</b> " + IAMEncoder.encodeHTML(props.toString());
	                        message += "<br><br><br>Thanks,<br>Acme Identity Team.<br><br>This e-mail is generated from Acme Identity.";
	                        com.zoho.accounts.internal.util.Util.sendAlarm(subject, message);
	                        
	                    }                        
                    }
                    catch (Exception e) {
                        logger.log(Level.INFO, "Exception while sending paid subscription api failure notification email", e);
                    }
                    // Marker telling callers that the paid status could not be read.
                    paidServiceList = new ArrayList<String>();
                    paidServiceList.add("UNABLE_TO_RETRIVE_DATA");
                }
            }catch(Exception ex){
                logger.log(Level.WARNING, null, ex);
                paidServiceList = null;
            }finally{
                
                try {
                    if(is != null){
                        is.close();
                    }
                } catch (IOException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
                
                try {
                    if(os != null){
                        os.close();
                    }
                } catch (IOException ex) {
                    logger.log(Level.WARNING, null, ex);
                }
                
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }
        }
        
        return paidServiceList;
    }
    
    /**
     * Never returns true. A known paid list raises U124 with the service names as a JSON array,
     * and an unreadable paid status raises ZSAPI101.
     */
    public static boolean isUserInPaidSubscription(long ZUID) throws IAMException{
        
        List<String> list = getUserPaidServices(ZUID);
        if(list!=null) {
            // This must stay equal to the marker string added in getUserPaidServices.
            if(list.size() == 1 && "UNABLE_TO_RETRIVE_DATA".equals(list.get(0))){
                throw new IAMException(IAMErrorCode.ZSAPI101); 
            }
            throw new IAMException(IAMErrorCode.U124.getErrorCode(), IAMErrorCode.U124.getDescription(), (new JSONArray(list)).toString());
        }
        
        return false;
    }
    
    /**
     * Returns false when the check is off or no services are found, and true if any service
     * account is paid. A null payment map or any exception ends in ZSAPI101, so an unknown status
     * is never reported as unpaid.
     */
    public static boolean isOrgInPaidSubscription(String zaid) throws IAMException {
        try {
            boolean isEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("enable.org.payment.check", false);
            if(!isEnabled) {
	            return false;            	
            }
            
            Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, 1); 
            // Only services with ACCOUNT_STATUS 1 and an app name other than AaaServer are
            // checked.
            serviceCrt = serviceCrt.and(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.NOT_EQUALS, "AaaServer");
            
            AppAccountServiceURI appAccountServURI = Accounts.getAppAccountServiceURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt).build();
            AppAccountService[] appAccServices = RestProtoUtil.getAllMessages(appAccountServURI);
            
            if(appAccServices == null) {
	            return false;
            }
            
            JSONArray pServices = new JSONArray();
            for(AppAccountService appAccService : appAccServices) {
                OrgMergeUtil.updatePaymentRequestData(pServices, appAccService.getAppName(), appAccService.getParent().getZaaid());
            }
                        
            JSONObject pMainJson = new JSONObject();
            pMainJson.put("serviceorgs", pServices);
            Map<String, Boolean> zaaidVsPaidStatus = OrgMergeUtil.getServicesPaymentInfo(pMainJson);
            if(zaaidVsPaidStatus != null) {
	            return zaaidVsPaidStatus.values().contains(true);                            	
            }
        }
        catch (JSONException je) {
            logger.log(Level.WARNING, "JSONException while getting payment information ", je);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting payment information ", e);
        }
        
        throw new IAMException(IAMErrorCode.ZSAPI101); 
    }
    
    public static boolean isTrustedCSSDomain(String completeURL)
    {
        // Any value other than "true" turns the check off and accepts every URL.
        if(!"true".equals(AccountsConfiguration.getConfiguration("trusted.cssdomain.check", "true")))
        {
            return true;
        }
        String cssURLDomain = IAMUtil.getDomain(completeURL);
        if(!isValid(cssURLDomain))
        {
            return false;
        }
        
        // The pattern is read from configuration once per process. Later changes to
        // trusted.cssdomain.pattern are not picked up.
        if(cssURLDomainPattern == null)
        {
            String str = ".*\\.vendor\\.example|vendor\\.example|.*\\.vendorstatic\\.example|vendorstatic\\.example";
            str = AccountsConfiguration.getConfiguration("trusted.cssdomain.pattern", str);
            cssURLDomainPattern = Pattern.compile(str);
        }
        // matches() needs the whole domain to fit, so "vendor.example" itself is covered by its
        // own alternative, not by ".*\.vendor\.example".
        return cssURLDomainPattern.matcher(cssURLDomain).matches();
    }

	public static String getAuditDS()
	{
		return AccountsConfiguration.getConfiguration("audit.ds", "iamaudit");
	}
	
	public static boolean isMigrationMode()
	{
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("is.migration.mode", "false"));
	}
	
	public static boolean isReadOnlyMode()
	{
		return RESTUtil.isReadOnlyMode();
	}
	
	public static boolean isAllowedRegistration()
	{
		return "true".equals(AccountsConfiguration.getConfiguration("enable.user.registration", "true"));
	}
	
	private static Pattern sqlStatementIDPattern = null; 
	public static boolean isAllowedStatement(String stmtId)
	{
		// Outside read-only mode every statement id is allowed.
		if(!isReadOnlyMode())
		{
			return true;
		}
		
		if(sqlStatementIDPattern == null)
		{
			String str = "systemconfiguration.*|useraccessaudit.*|accessaudit.*";
			str = AccountsConfiguration.getConfiguration("readonly.mode.allowed.statement.pattern", str);
			sqlStatementIDPattern = Pattern.compile(str);
		}
		// stmtId must not be null here, because matcher(null) throws NullPointerException.
		return sqlStatementIDPattern.matcher(stmtId).matches();
	}
	
	public static boolean isValidPhone(String phone)
	{
		return IAMUtil.isValidPhoneNumber(phone);
	}
	
	private static final Pattern COUNTRY_CODE_PATTERN = Pattern.compile("[a-zA-Z]{2}$");
	
	public static boolean isValidCountryCode(String countryCode)
	{
		// The value is trimmed first, so " in " passes, but three letters or digits fail.
		return isValid(countryCode) && COUNTRY_CODE_PATTERN.matcher(countryCode.trim()).matches();
	}

	public static boolean isEnabledUsernameAvailability() 
	{
		return "true".equals(AccountsConfiguration.getConfiguration("username.availability.enabled", "true"));
	}
	
	public static boolean isEnabledSAMLAuthRedirection()
	{
		return "true".equals(AccountsConfiguration.getConfiguration("enable.samlauth.redirection", "true"));
	}
	
	public static boolean isISCAuthAllowedUser(User user, boolean internal)
	{
		if(user == null)
		{
			return false;
		}
		// Confirmed users always pass. An unconfirmed internal caller also passes while
		// disable.iscticket.api.check is "true", which is the default.
		if(!user.isConfirmed() && (!internal || !"true".equals(AccountsConfiguration.getConfiguration("disable.iscticket.api.check", "true"))))
		{
			// Unconfirmed user allowed only within the ticket expiry period
			int ticketExpiryDays = IAMUtil.getInt(AccountsConfiguration.getConfiguration("ticket.expiry.days", "7"))+1;  // one extra day of margin
			// With the default of 7 the window is 8 days, 8*24*60*60*1000 = 691,200,000 ms. The
			// int product is widened to long only at 1000L.
			long expiryTime = ticketExpiryDays*24*60*60*1000L;
			return ( (System.currentTimeMillis() - user.getRegisteredTime()) < expiryTime);
		}
		return true;
	}
	
	public static boolean isMailBoxExistsForZohoEmail(String zohoEmail) {

		try {
			Map<String, String> headers = new HashMap<>();

			headers.put("Authorization", "Zoho-" + AuthHeader.Scheme.ticket + " " + IAMUtil.getCurrentTicket());
			if(IAMUtil.getCurrentRequest() != null) {
				headers.put("Z-SIGNED_REMOTE_USER_IP",IAMUtil.generateRemoteUserIPSignature(IAMUtil.getCurrentRequest()));
				headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
			}

			// Waits up to 50,000 ms. The remote IP is passed only when a current request exists.
			String apiRespStr = CSUtil.connectAndObtainWithException(AccountsConfiguration.MAIL_BOX_PRIMARY_EMAIL_CHECK_API_URL.getValue(), null, headers, 50000, IAMUtil.getCurrentRequest() != null? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : null, null,Method.GET);

			if (apiRespStr == null) {
				return false;
			}
			JSONObject jsonObj = isValid(apiRespStr) ? new JSONObject(apiRespStr) : null;

			if (jsonObj == null || !jsonObj.has("status")) {
				return false;
			}
			JSONObject statusObj = (JSONObject) jsonObj.get("status");
			if (statusObj == null || statusObj.getInt("code") != 200) {
				return false;
			}

			// A reply without "data" throws JSONException, which is caught and gives false.
			JSONArray dataArr = (JSONArray) (jsonObj.get("data"));

			if (dataArr.length() > 0) {

				JSONObject data = dataArr.getJSONObject(0);

				// Only the first entry is compared, with exact, case-sensitive equality.
				return zohoEmail.equals(data.optString("mailboxAddress"));
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Mailbox availability check failed for username email " + zohoEmail, ex);
		}
		return false;
	}
	
	/**
	 * A cached mailbox flag of true returns at once, but a cached false does not; the mail API is
	 * asked again. No primary org domain gives false, a null API reply gives true, and on any
	 * exception the answer comes from isDomainHostedWithMail, with true if that also throws.
	 */
	public static boolean isMailBoxExists(long ZUID) {
		boolean result = false;
		String orgDomainStr = null;
		try {
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
			UserSystemProperties usd = Accounts.getUserSystemPropertiesURI(zaid, String.valueOf(ZUID)).GET();
			if (usd != null) {
				if(usd.getMailboxExist()) {
					return true;
				}
			}
			 OrgDomain domain = ORGAPI.getPrimaryOrgDomain(Long.parseLong(zaid));
			 if(domain ==null) {
				 return result;
			 }
			 orgDomainStr = domain.getDomainName();
			String emailExistUrl = AccountsConfiguration.getConfigurationValue("mailbox.status.check.apiurl");
			String params = "mode=ismbexist" + "&zuid=" + encode(ZUID+"");
			Map<String, String> headers =null;
			headers = new HashMap<>();
			String iscSignature = SecurityUtil.sign();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
			if(isParamIscSignatureEnabled()) {
				params = params + "&iscsignature=" + iscSignature;
			}
			String apiRespStr = CSUtil.connectAndPost(emailExistUrl, 5000, params, IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()),headers,null);
			if(apiRespStr != null) {
			
			JSONArray jsonArr = isValid(apiRespStr) ? new JSONArray(apiRespStr) : null;
                        // The status sits in the second array element under "st". A shorter array
                        // leaves the result false and stores nothing.
                        if(jsonArr != null && jsonArr.length() > 1){
			JSONObject jsonObj = jsonArr.getJSONObject(1);
			// A non-string "st" throws ClassCastException, which sends control to the domain-based
			// fallback below.
			String status = jsonObj != null && jsonObj.has("st") ? (String) jsonObj.get("st") : null;
			if(status == null) {
				logger.log(Level.INFO, "@@@@ Hosted Mail Api status return null API RESPONSE: {0}  @@@@ ", jsonObj);
			}
			// The status must read "true", ignoring case and surrounding spaces.
			result = isValid(status) && "true".equalsIgnoreCase(status.trim());
                        // The fresh answer is written back so the next call can return early when
                        // it is true.
                        Accounts.getUserSystemPropertiesURI(zaid, ZUID+"").POSTONPUT(UserSystemProperties.newBuilder().setMailboxExist(result).build());
                           }
			logger.log(Level.INFO, "@@@@ Hosted Email check with Mail Api finished Email : {0}  @@@@ ", ZUID);
			return result;
			}else {
				return true;
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Mailbox availability check failed for the ZUID "+ ZUID, ex);
			logger.log(Level.WARNING, "Exception while checking for mailbox: ",ex);
			try {
				result = isDomainHostedWithMail(orgDomainStr);
			}catch(Exception ex1) {
				logger.log(Level.WARNING, "", ex);
				result = true;
			}
			return result;
			
		}
	}

    public static int getRecoveryCodeLimit()
    {
        return Integer.parseInt(AccountsConfiguration.getConfiguration("tfa.recoverycode.limit", "5"));
    }
	
	/**
	 * Groups never have TFA. For an org user whose TFA preference option is on, TFA counts as
	 * enabled unless the user TFA status is 2.
	 */
	public static boolean isTFAEnabled(User user) throws IAMException
	{
		if(user != null)
		{
			if(user.isGroup())
			{
				return false;
			}
			UserPreference up = user.getUserPreference();
			
			if(user.isOrgUser()){
				boolean isTFAEnableduser = Util.USERAPI.isTFAPrefOptionEnabled(user.getZUID());
                                 if(isTFAEnableduser) {
                                       return up == null || up.getUserTFAStatus() != 2;
                                       }

			        }
			if(up != null && up.isTFAEnabled())
			{
				// also requires the user's TFA data to be present
				return checkIfUserHasTFASpecificData(user, up);
			}
		}
                
		return false;
	}
	/**
	 * user must not be null. An org user may disable TFA only while the TFA preference option is
	 * off.
	 */
	public static boolean isUserAllowedToDisableTFA(User user) throws IAMException
	{
		
		
		if(user.isOrgUser()){
			
			boolean isTFAEnableduser = Util.USERAPI.isTFAPrefOptionEnabled(user.getZUID());

			return !isTFAEnableduser ;
		}
		return true;
	}
	
	public static String getTFACookieName(long zuid)
	{
		return getTFACookieName(String.valueOf(zuid));
	}
	public static String getTFACookieName(String zuid)
	{
		// With the default name, zuid 12345 gives "IAMTFATICKET_12345".
		return AccountsConfiguration.getConfiguration("tfa.cookie.name", "IAMTFATICKET")+"_"+zuid;
	}
	
	public static boolean isCaptchaEntered(Long zuid)
    {
    	try {
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(zuid));
    		UserSystemProperties usp = Accounts.getUserSystemPropertiesURI(zaid, String.valueOf(zuid)).GET();
    		if(usp == null) {
    			return false;
    		}
    		return usp.getCaptchaEnteredStatus();
    	}catch(Exception e) {
    		logger.log(Level.WARNING, "Exception occured while checking user System properties "+ zuid);
    	}
    	return false;
    }

	
	/**
	 * Sessions are closed first, then the secret key is deleted, then mobile numbers are reset to
	 * recovery mode. If a step throws, the later steps do not run.
	 */
	public static void clearTFACredentials(User user) throws IAMException
	{
		// remove all TFA sessions of the user.
		List<UserSession> listSessions = CSPersistenceAPIImpl.getUserTFASession(user.getZUID());
		if(listSessions != null)
		{
			CSPersistenceAPIImpl.closeAllTFASessions(user.getZUID());
		}
		CSPersistenceAPIImpl.deleteUserSecretKey(user);
		UserMobile[] userMobileList = RestProtoUtil.GETS(Accounts.getUserMobileURI(user.getZaid(), user.getZUID()));
		if (userMobileList != null) {
			RestProtoUtil.PUT(Accounts.getUserMobileURI(user.getZaid(), user.getZUID()),
					UserMobile.newBuilder().setMode(UserMobileMode.RECOVERY_NUMBER.getValue()).build());
		}
	}
	private static Map<String, String> validTimeZoneIDMapping = null;
	/**
	 * Keys are upper-cased so lookup ignores case, for example "asia/kolkata" gives
	 * "Asia/Kolkata". Unknown or null ids give null.
	 */
	public static String getFormattedTimezoneID(String timezone) 
    {
        if (validTimeZoneIDMapping == null) 
        {
            synchronized(DateFormat.class) 
            {
            	boolean skip = validTimeZoneIDMapping == null;
                if (skip) 
                {
                	// The map is filled in a local variable and assigned only when complete, so
                	// other threads never read a partly built map.
                	HashMap<String, String> timezoneidMap = new HashMap<>();
	                String[] timezoneID_array = TimeZone.getAvailableIDs();
	                
	                for(String timezoneID : timezoneID_array){
	                    timezoneidMap.put(timezoneID.toUpperCase(), timezoneID);
	                }
	                
	                validTimeZoneIDMapping = timezoneidMap;
                }
            }
        }
        return timezone!=null?validTimeZoneIDMapping.get(timezone.toUpperCase()):null;
    }

	public static DateFormat getDateFormat(boolean mandateTime, boolean isSMSUsecase) throws IAMException
	{
		return getDateFormat(IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), mandateTime, isSMSUsecase);
	}
	@Deprecated
	public static DateFormat getDateFormat(HttpServletRequest request, User user) throws IAMException
	{
		return getDateFormat(request, user, false, false);
	}
	/**
	 * Date format comes from the SMS default, else the user preference, else the default. Time
	 * zone comes from the user, else the IP lookup, else the default. Locale comes from the user,
	 * else the request.
	 */
	public static DateFormat getDateFormat(HttpServletRequest request, User user, boolean mandateTime, boolean isSMSUsecase) throws IAMException
	{
		String timeZoneID = null;
		String dateformat = isSMSUsecase?getDefaultSMSDateFormat():null;
		Locale locale = null;
		if (user != null) 
		{
			if(dateformat == null)
			{	
				UserPreference upref = user.getUserPreference();
				if(upref != null && isValid(upref.getDateFormat()))
				{
					dateformat = upref.getDateFormat();
				}
				else
				{
					dateformat = getDefaultDateFormat();
				}
			}
			// An unrecognised user time zone becomes null, so the IP lookup below is tried.
			timeZoneID = getFormattedTimezoneID(user.getTimezone());
			locale = I18NUtil.getLocale(I18NUtil.getAccountsI18NSupportedLanguage(user.getLanguageWithVariant()));
		}
		if (request != null) 
		{
			if(!isValid(timeZoneID))
			{
				String ipAddress = IAMUtil.getRemoteUserIPAddress(request);
				// The request locale is only read when the user has no valid time zone, so a
				// user's own locale is never replaced.
				if(locale == null)
				{
					locale = request.getLocale() != null ? I18NUtil.getLocale(I18NUtil.getAccountsI18NSupportedLanguage(request.getLocale().toString())) :  I18NUtil.getDefaultLocale();
				}
				if (ipAddress != null) 
				{
	                try {
	                	IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);
	                	if(ipinfo != null && ipinfo.getTimeZoneID()!=null){
		                	timeZoneID = getFormattedTimezoneID(ipinfo.getTimeZoneID());
		                }
	                } catch(Exception e){
	                	// IP lookup errors are only logged, and the default time zone applies
	                	// later.
	                	logger.log(Level.WARNING, "Error while getting ipinfo from  ipaddress so continue with default timezone");
					}
					
				}
			}
		}
		
		// With mandateTime the pattern needs "hh" or "HH" and "mm". For example "dd/MM/yyyy" fails
		// and is replaced by the default format.
		if(!isValid(dateformat) || (mandateTime && (!(dateformat.contains("hh") || dateformat.contains("HH")) || !dateformat.contains("mm")))){
			dateformat = getDefaultDateFormat();
		}

		DateFormat df = new SimpleDateFormat(dateformat, locale);
		if(timeZoneID == null)
		{
			timeZoneID = getDefaultTimeZone();
		}
		df.setTimeZone(TimeZone.getTimeZone( timeZoneID ) );
		return df;
	}

	
}
