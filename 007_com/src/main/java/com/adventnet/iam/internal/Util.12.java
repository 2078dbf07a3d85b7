package com.adventnet.iam.internal;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.UserAPIRestProtoImpl;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class Util {

		public static final Logger logger = Logger.getLogger(Util.class.getName());
		/**
		 * Both start as null and must be assigned before addPersonalUser or the partner check in
		 * isUserAllowedForFeature runs.
		 */
		public static OrgInternalAPI ORGAPI = null;
		public static UserInternalAPI USERAPI = null;

		/**
		 * Returns the int after the underscore only when the key has exactly one underscore:
		 * "x_42" gives 42, while "x" and "a_b_c" give -1. A null key throws.
		 */
		public static int getFromOrgKey(String key) {
			String[] split = key.split("_");
			if(split.length == 2){
				return IAMUtil.getInt(split[1]);
			}
			return -1;
		}
		
		public static String getCountryCodeFromRequestUsingIP(HttpServletRequest request){
	    	String default_country = null;
	    	IPInfo ipInfo = null;
	    	try {
	    		ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
			} catch (Exception e) {
	    		logger.log(Level.INFO, "Exception while fetching ipinfo", e);			}
	    	if(ipInfo != null){
	    		default_country = ipInfo.getCountryCode();
	    	}
	    	else{
	    		// Used only when the IP lookup fails or yields nothing. It tries the request
	    		// locale's country in upper case, then "US". A found IPInfo with no country code
	    		// returns null.
	    		default_country = request.getLocale() != null && request.getLocale().getCountry() != null ? request.getLocale().getCountry().toUpperCase() : "US";
	    	}
	    	return default_country;
	    }
		
		public static List<JSONObject> getCountryList(){
		List<JSONObject> countryCodesList = new ArrayList<JSONObject>();
		List<SystemResourceProto.ISDCode> countryDialingList = SMSUtil.getAllowedISDCodes();	 	
		Locale locale = I18NUtil.getLocale();		  						
		Map<String, CountryDetails> countryDetailsMap = IAMGeoDetails.getInstance(locale.getLanguage()).getCountryDetailsMap();
		if (countryDetailsMap == null) {
			countryDetailsMap = new HashMap<>();
		}
		if(countryDialingList != null && countryDialingList.size() > 0 )
		{	
            String countryName = null;
            String countryCode = null;
            String display = null;
            int dialingCode = -1;
            CountryDetails cd = null;
            for(SystemResourceProto.ISDCode  isdCode :countryDialingList)
            {            
               countryCode = isdCode.getCountryCode();                
               dialingCode = isdCode.getDialingCode();
           	   // Geo details are keyed by lower-case code. Without an entry, the name comes from
           	   // the "IAM.COUNTRY.<code>" message, defaulting to the ISD record's name. Dialing
           	   // code 91 gives "<name> (+91)" and dialcode "+91".
           	   cd = countryDetailsMap.get(countryCode.toLowerCase());
           	   countryName = (cd != null)? cd.getDisplayName():I18NUtil.getMessageOrDefaultWithLocale(locale, "IAM.COUNTRY."+countryCode, isdCode.getCountryName());
               display = countryName + " (+" + dialingCode + ")" ;
               countryCodesList.add(new JSONObject().putOpt("display", display).putOpt("code",countryCode ).putOpt("dialcode","+"+dialingCode));
            }                        
		}
		                      
		return countryCodesList;
		
	}
		

		public enum AccountsUIURLs {

			DEVICE_LOGINS_PAGE("/home#security/device_logins"),
			RESET_PWD_PAGE("/home#security/security_pwd"),
			APP_PWD_PAGE("/home#security/app_password"),
			CONNECTED_APPS_PAGE("/home#sessions/userconnectedapps"),
			MULTI_TFA_MODE_PAGE("/home#multiTFA/modes"),
			ACTIVE_SESSIONS("/home#sessions/useractivesessions/full_view"),
			ACTIVE_SESSIONS_PAGE("/home#sessions/useractivesessions"),
			CLOSEACCOUNT_PAGE("/home#setting/closeaccount"),
			USER_EMAILS_PAGE("/home#profile/useremails"),
			MYC_PRIVACY_PAGE("/home#privacy/myc"),
			SIGNIN_PAGE("/signin"),
			ASSOCIATE_QRSIGNIN_PAGE("/qrsignin"),
			MULTIDC_ORIGINDC_PAGE("/multidc/origindc/signin"),
			MULTIDC_CLONEDC_PAGE("/multidc/clonedc/signin"),
			USER_MULTIDC_INFO_PAGE("/u/multidc/info"),
			MULTIDC_INVITATION_PAGE("/invitation/multidc/user/"),
			RECOVERY_PAGE("/password"),
			RESET_IP("/resetip"),
			REGISTER_PAGE("/register"),
			REGISTER_SCRIPT_PAGE("/register/script"),
			REGISTER_SESSION_PAGE("/register/session"),
			PREANNOUNCEMENT("/preannouncement"),
			POSTANNOUNCEMENT("/announcement"),
			CLIENTPORTAL_ERROR("/accounts/clienterror"),
			PREVIEW_SIGNIN("/preview/signin"),
			PREVIEW_FORGOT_PASSWORD("/preview/password"),
			FEDERATED_ASSOCIATE_PAGE("/fsregister/associate"),
			LINKED_ACCOUNTS("/home#setting/linkedaccounts"),
			SHOW_ERROR_PAGE("/showerrorpage"),
			CROSSDC_FEDSIGNIN_REDIRECT("/crossdc/fsrequest"),
			CROSSDC_QRSIGNIN_REDIRECT("/crossdc/qrsignin"),
			CROSSDC_FEDSIGNUP_INIT("/webclient/v1/fsregister/crossdc/signup"),
			CROSSDC_FEDSIGNUPOTP_INIT("/webclient/v1/fsregister/crossdc/otp"),
			CROSSDC_FEDASSOCIATE_VERIFY("/fsregister/associate/verify"),
			CROSSDC_FEDSIGNIN_INIT("/signin/v2/crossdc/fsrequest"),
			CROSSDC_DEVICEPUSH_INIT("/api/v1/account/self/user/self/device/self/crossdcpushstatus"),
			INVOKER("/invoker/"),
			MULTIDC_ORIGIN_VALIDATE_SIGNIN("/interdc/v1/multidc/originvalidate"),
			MULTIDC_IMPORT_ICREST_ENDPOINT("/interdc/v1/multidc/import/"),
			MULTIDC_LOGOUT("/interdc/v1/multidc/logout")
			;
			

			private String uri;
			private String serverURL;

			private AccountsUIURLs(String uri) {
				this.uri = uri;
				// Captured once when the enum is initialized, so later changes to the IAM URL are
				// not seen. On a client server the URL is instead built per call from the current
				// request.
				this.serverURL = ClientPortalUtil.isClientServer() ? null : (Util.getIAMURL() + uri);
			}

			public String getURL() {
				if(ClientPortalUtil.isClientServer()) {
			        return  DataHandler.getInstance().getServerURL(IAMUtil.getCurrentRequest()) + uri;
			    }
			    return serverURL;
			}

			public String getURI(){
				return uri;
			}
		}

		public enum ExtensionModes{

			OneAuthDevice(0),
			UserThirdPartySecretKeys(1);
			private int mode;

			private ExtensionModes(int mode){
				this.mode = mode;
			}

			public int getExtensionMode(){
				return mode;
			}
			/**
			 * Returns null for an unknown mode, so mode numbers must stay unique.
			 */
			public static ExtensionModes valueOfInt(int extensionPrefOption) {
				for(ExtensionModes extension: ExtensionModes.values()){
					if(extension.getExtensionMode() == extensionPrefOption){
						return extension;
					}
				}
				return null;
			}
		}

		
		public static boolean isUserAllowedForFeature (String featureConfiguration, String alphaConfigurationName, String zaid, String zuid ) {
			return isUserAllowedForFeature(featureConfiguration, alphaConfigurationName, null, zaid, zuid);
		}
		
		public static boolean isUserAllowedForFeature (String featureConfiguration, String alphaConfigurationName, String partnerAdminConfiguration, String zaid, String zuid ) {

			String releaseString = AccountsConfiguration.getConfiguration(featureConfiguration, "false");
			
			/**
			 * Handling Alpha mode
			 */
			
			if("ALPHA".equalsIgnoreCase(releaseString) || "BETA".equalsIgnoreCase(releaseString))
			{
				Pattern pattern= Pattern.compile(AccountsConfiguration.getConfiguration(alphaConfigurationName, "456089"));
				if(IAMUtil.isValid(zaid) && pattern.matcher(zaid).matches() )//ALPHA user allowed
				{
					return true;
				}
				
				// Partner path: the org's parent ZAID is tested against the same pattern. Any
				// failure in the lookup is logged and treated as not allowed, and ORGAPI must be
				// assigned before this runs.
				if( (Boolean)AccountsConfiguration.getConfigurationTyped(partnerAdminConfiguration, false))
				{
					try {
						Org apiOrg = ORGAPI.getOrg(IAMUtil.getLong(zaid));
						return (apiOrg != null && pattern.matcher(String.valueOf(apiOrg.getParentZAID())).matches());
					} catch (Exception ex) {
						logger.log(Level.WARNING, "Exception occured while fetching org", ex);
					}
				}
			}
			/**
			 * Handling Beta mode
			 */

			if ("BETA".equalsIgnoreCase(releaseString)) {
				// BETA buckets each user by (zuid + rotateWindow) % 1000 and admits buckets
				// 0..selectionRange inclusive, so range r admits r+1 of 1000 buckets. For a
				// 9-character feature key the default range is 90 and the rotation 900: zuid 1150
				// gives 2050 % 1000 = 50 and is admitted, zuid 1234 gives 134 and is not. Keys of
				// different lengths rotate differently, so they select different zuid slices.
				int selectionRange = (Integer)AccountsConfiguration.getConfigurationTyped(featureConfiguration + ".selection.range", featureConfiguration.length()*10);
				int rotateWindow= (featureConfiguration.length() % 10) *100;
				return ((IAMUtil.getLong(zuid) + rotateWindow ) % 1000 <= selectionRange);
			}

			/* ALPHA and BETA users didn't pass through the feature check,
			 *  it means other users are not allowed, hence returning false except for GAMMA release mode*/
			if ("GAMMA".equalsIgnoreCase(releaseString)) {
				return true;
			}
			
			return false;
		}
		
		public static boolean isIPAllowedForFeature(String featureConfiguration, String ipAddr) {
			String releaseString = AccountsConfiguration.getConfiguration(featureConfiguration, "false");
			// ALPHA limits the feature to trusted IPs. Every value other than "false" (BETA, GAMMA
			// or anything else) allows every IP.
			return "ALPHA".equalsIgnoreCase(releaseString) ? IAMUtil.isTrustedIP(ipAddr) : !"false".equalsIgnoreCase(releaseString);
		}

        	
	public static  String addPersonalUser(String emailId,String userName,String password ,String fullName , String displayName,String country, String language,String timezone, String ipAddress, String referrer, String userAgent) throws IAMException{
        
		// Checks run in this order, so the first failure decides the error code: U103 bad user
		// name, U104 missing or invalid email, U112 blocked domain, U105 name taken, U106 email
		// taken. Email is required, so every later isEmailNotNull check is true.
		if(userName != null && !IAMUtil.isValidUserName(userName))
		{
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		boolean isEmailNotNull = IAMUtil.isValid(emailId);
		if(!(isEmailNotNull && IAMUtil.isValidEmailId(emailId)))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(isEmailNotNull && (IAMUtil.isEmailHavingBlockedEmailDomain(emailId) || DCLUtil.isBlockedEmailDomain(emailId))){
			throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern()+" mail id cannot be added");
		}   
		// Existence is checked on the lower-cased name, but the screen name is stored as given.
		if(userName != null && USERAPI.isUserExist(userName.toLowerCase()))
		{
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}
		if( isEmailNotNull && USERAPI.isEmailExist(emailId.toLowerCase()))
		{
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		fullName = new UserAPIRestProtoImpl().computeFullName(userName, fullName, emailId);
		displayName = displayName == null ? fullName : displayName;
		referrer = referrer == null ? "":referrer;
		// A time zone is kept only if TimeZone returns the same ID. Unknown IDs come back as
		// "GMT", so they fall to the default.
		timezone = IAMUtil.isValid(timezone) && TimeZone.getTimeZone(timezone).getID().equals(timezone)? timezone:getDefaultTimeZoneID();
		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setDisplayName(displayName).setTimezone(timezone).setReferrer(referrer).setUserStatus(1);
		RestProtoUtil.setName(userBuilder,fullName);
		if(IAMUtil.isValid(country)){
			userBuilder.setCountryCode(country.toLowerCase());
		}
		if(IAMUtil.isValid(language)){
			userBuilder.setLanguageCode(language.toLowerCase());
		}
		if(IAMUtil.isValid(ipAddress)){
			userBuilder.setRegistrationIpAddress(ipAddress);
		}
		
		if(userName != null)
		{
			AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(userName).setIsLoginName(true).setIsZohoEmailId(true).build();
			userBuilder.addScreenName(sn);
		}
		if(password != null){
			AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
			userBuilder.setPassword(userPass);
		}
		if(isEmailNotNull)
		{
			AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(true).setIsVerified(false).build();
			userBuilder.addUserEmail(userEmail);
		}
		
		AccountsConstants.AccountType accountType = AccountsConstants.AccountType.PERSONAL;
		// Safe to cut at '@' only because the email was validated above. The account is created
		// disabled, and the email unverified.
		String accountDisplayName = emailId.substring(0, emailId.indexOf('@'));
		AccountsProto.Account.Builder accountB = AccountsProto.Account.newBuilder().setAccountName(accountDisplayName).setDisplayName(accountDisplayName).setIsEnabled(false).addUser(userBuilder.build()).setAccountType(accountType.name());
		Accounts.AccountURI newAccUri = Accounts.getAccountURI();
		
        if(!isValid(password))
               newAccUri.addAttribute("send.mail","true");
		String zaid = RestProtoUtil.POST(newAccUri, accountB.build()).getResourceInstance();
		String zuid= null;
		// ZUID is looked up by email first, then by ZAID. The result looks like
		// "SUCCESS:1001:2002" (zuid then zaid), and Z101 is thrown if either is missing.
		if(zaid != null )
		{
			User user = USERAPI.getUser(emailId);
			if( user != null)
			{
			    zuid = user.getZuid();
			}
			else
			{
				AgentResourceProto.ZAID.ZUID zUID = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(AgentResource.getZUIDURI(zaid));
				if(zUID != null)
				{
				    zuid = zUID.getZuid(); 
				}
			}
			logger.log(Level.INFO, "Sign up : User object {0}, ZUID : {1}", new Object[]{user, zuid});
		}
		logger.log(Level.INFO, "Sign up : ZAID {0}, ZUID : {1}", new Object[]{zaid, zuid});
		if((zaid != null) && (zuid !=null))
		{
			logger.log(Level.FINE, "SUCCESS ZUID :: {0}, ZAID :: {1}", new Object[]{zuid, zaid});
			return "SUCCESS:"+zuid+":"+zaid;
		}
		throw new IAMException(IAMException.IAMErrorCode.Z101);
		
	}
	
	public static long getParentZAID(long ZOID) throws IAMException {
		if(ZOID != -1) {
			AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(ZOID));
			if(account != null) {
				return IAMUtil.isValid(account.getParentZaid()) ? IAMUtil.getLong(account.getParentZaid()) : -1 ;
			}
		}
		return -1;
	}
	
	public static void checkUserSpamStatus(long zuid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid,zuid));
		if(user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// Statuses 2, 5, 9 and 10 are rejected with U145. Status 0 is only logged and still
		// passes.
		if(user.getUserStatus() == 2 || user.getUserStatus() == 5 || user.getUserStatus() == 9 || user.getUserStatus() == 10) {
			logger.log(Level.WARNING, "user with {0} is  having status {1}",new Object[]{zuid,user.getUserStatus()});
			throw new IAMException(IAMException.IAMErrorCode.U145);
		}
		if(user.getUserStatus() == 0) {
			logger.log(Level.WARNING, "user with :: {0} is inactive",new Object[]{zuid});
		}
	}
	
	public static ArrayList<Long> getSpamFilteredZuids(Long[] zuids) throws IAMException{
		
		ArrayList<Long> filteredZuids = new ArrayList<Long>();
        // Any exception from validation drops that zuid. Survivors keep their input order.
        for (long zuid : zuids) {
			try {
				getValidatedUser(String.valueOf(zuid),  true, false);
			} catch(Exception e) {
				logger.log(Level.WARNING, "Exception while adding Members to serviceOrg. ZUID {0} :: EX {1}", new Object[]{zuid,e.getMessage()});
				continue;
			}
			filteredZuids.add(zuid);
		}
		return filteredZuids;
	}
	
	public static AccountsInternalConst.Services getServiceName(String serviceName) {
		Service app= IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
		// An unknown service name maps to Services.Zoho rather than null.
		return app != null ? AccountsInternalConst.Services.getService(app.getService()) : AccountsInternalConst.Services.Zoho;
	}
        
        /**
         * Returns null both for an unresolvable zaid and when the lookup throws.
         */
        public static AccountsProto.Account.AppAccount getOldAppAccount(long zaaid) {
		try {
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(!isValid(zaid)) {
				return null;
			}
			AccountsProto.Account.AppAccount app = AccountsProto.Account.AppAccount.class.cast(Accounts.getAppAccountURI(zaid, zaaid).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GET());
			return app;
		} catch (IAMException e) {
			logger.log(Level.WARNING, null, e);
		}
		catch (ResourceException e) {
			logger.log(Level.WARNING, null, e);
		}
		return null;
		
	}
	
	public static AppAccount getAppAccount(long zaaid) {
		AccountsProto.Account.AppAccount app = getOldAppAccount(zaaid);
		return ProtoToZliteUtil.toAppAccount(app);
	}
	
	public static List<AppAccount> getAppAccounts(long zaid) throws IAMException {
		if(zaid == -1) {
			logger.log(Level.WARNING, "Invalid Account id : {0}", new Object[]{zaid});
			return null;
		}
		// Skips closed services and the "AaaServer" app.
		Criteria serviceCrt = AppModelUtil.getCriteriaForNotClosedAppAccountService().and(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.NOT_EQUALS, "AaaServer");
		Accounts.AppAccountURI appUri = (Accounts.AppAccountURI) Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(serviceCrt).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICEINFO.table()).build();
		AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(appUri);
		List<AppAccount> result = new ArrayList<>();
		if(appAccounts != null && appAccounts.length > 0) {
			for(AccountsProto.Account.AppAccount appAcc : appAccounts) {
				List<AccountsProto.Account.AppAccount.AppAccountService> appAccSerives =  appAcc.getAppAccountServiceList();
				if(appAccSerives != null && appAccSerives.size() > 0) {
					// One entry per service, so an app account with two services appears twice.
					for(AccountsProto.Account.AppAccount.AppAccountService appAccSer :appAccSerives) {
						result.add(ProtoToZliteUtil.toAppAccount(appAcc,appAccSer));
					}
				}
			}
			// Further pages are fetched until the URI reports no next page.
			if(appUri.hasNext()) {
				while(appUri.hasNext()) {
					appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.next(appUri);
					for(AccountsProto.Account.AppAccount appAcc : appAccounts) {
						List<AccountsProto.Account.AppAccount.AppAccountService> appAccSerives =  appAcc.getAppAccountServiceList();
						if(appAccSerives != null && appAccSerives.size() > 0) {
							for(AccountsProto.Account.AppAccount.AppAccountService appAccSer :appAccSerives) {
								result.add(ProtoToZliteUtil.toAppAccount(appAcc,appAccSer));
							}
						}
					}
				}	
			}
		}
		// Returns null instead of an empty list, as it also does for zaid -1.
		return result != null && result.size() > 0 ? result : null; 
	}
	public static boolean isDevelopmentSetup(){
		// Only the exact lower-case "true" enables development mode.
		return "true".equals(AccountsConfiguration.getConfiguration("is.common.development.mode", "false"));
	}
}
