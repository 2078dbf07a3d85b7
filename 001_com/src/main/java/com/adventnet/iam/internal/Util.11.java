package com.adventnet.iam.internal;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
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
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.UserAPIRestProtoImpl;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class Util
{
    public static final Logger logger = Logger.getLogger(Util.class.getName());
    public static OrgInternalAPI ORGAPI = null;
    public static UserInternalAPI USERAPI = null;

    private static HashMap<String, List<String>> countryVsStates = null;

	public static List<JSONObject> getCountryList()
	{
		List<JSONObject> countryCodesList = new ArrayList<JSONObject>();
		// Returns an empty list, never null, when no ISD codes are allowed.
		List<SystemResourceProto.ISDCode> countryList = SMSUtil.getAllowedISDCodes();

        if(countryList != null && countryList.size() > 0)
        {
			String countryName = null;
			String countryCode = null;
			String display = null;
			int dialingCode = -1;
			for(SystemResourceProto.ISDCode isdCode : countryList)
			{
				countryName = isdCode.getCountryName();
				countryCode = isdCode.getCountryCode();
				dialingCode = isdCode.getDialingCode();
				// Country "X" with dialing code 44 displays as "X (+44)".
				display = countryName+" (+"+dialingCode+")";
				countryCodesList.add(new JSONObject()
					.putOpt("display", display)
					.putOpt("code", countryCode)
					.putOpt("dialcode", "+"+dialingCode)
					);
			}
        }

        return countryCodesList;
	}

    /**
     * Records the reauth time before anything else. When an SSO kit reauth redirect URL is set,
     * the caller goes there with status parameters and no token or cookie is issued. With reauth
     * cookies disabled, serviceUrl goes back as given.
     */
    public static String addReAuthCookie(HttpServletRequest request, HttpServletResponse response, User user, String serviceUrl, String serviceName, String actionId) throws IAMException
    {
        updateUserLastReauthTime(actionId, serviceName);
       String appUrl = com.zoho.accounts.internal.util.Util.getCurrentSSOKitReauthRedirectUrl();
       if(appUrl == null ){
       if((! (boolean)AccountsConfiguration.getConfigurationTyped("disable.reauth.cookie",false) ) && appUrl == null )
       {
            String cookiedomain = getMatchedDomainForURLs(request.getServerName(), serviceUrl);
            // With no domain shared by this host and serviceUrl, a cookie could not reach the
            // service. The temp token then travels in the authorize URL instead.
            if(cookiedomain == null)
            {
                // Validity is configured in seconds and the token API takes milliseconds, so 300
                // becomes 300000.
                String token = CSPersistenceAPIImpl.generateDomainSpecificTempToken(request, user, null, true, AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue() * 1000, AccountsConstants.TokenType.reauthtemp.dbValue(), serviceUrl);
                serviceUrl = com.zoho.accounts.internal.util.Util.getReAuthAuthorizeUrl(serviceUrl, token);
            }
            else
            {
                String token = CSPersistenceAPIImpl.generateTempToken(request, user, null, false, AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue()*1000, AccountsConstants.TokenType.reauth.dbValue());
                IAMCookie reauthCookie = new IAMCookie(AccountsConfiguration.REAUTH_COOKIE_NAME.getValue().toString(), token);
                reauthCookie.setMaxAge(AccountsConfiguration.PASSWORD_COOKIE_TOKEN_VALIDITY.toIntValue());
                reauthCookie.setSecure(true);
                // Browsers drop SameSite=None cookies that are not also Secure, so these two
                // settings go together.
                reauthCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
                reauthCookie.setHttpOnly(true);
                reauthCookie.setDomain(IAMProxy.getIAMCookieDomain());
                reauthCookie.setCookiePriority(IAMCookie.CookiePriority.MEDIUM);
                IAMUtil.addCookie(response, reauthCookie);
            }
            // Runs after the token or cookie is added, so both cookie and URL paths pass the
            // trusted-domain check for this user.
            serviceUrl = getRedirectURLWithTrustedDomainCheck(user.getZUID(), request, null, serviceUrl);
            }
        }
        else{
            // Joins with "&" when a query already exists, so "/x?a=1" becomes
            // "/x?a=1&status=success&usecase=reauth".
            serviceUrl = appUrl + ( appUrl.contains("?") ? "&" : "?" ) + "status=success&usecase=reauth";
        }
        // Falls back to the server URL whenever the final URL is not valid.
        return IAMUtil.isValid(serviceUrl) ? serviceUrl : getServerUrl(request);
    }

	 public enum AccountsUIURLs
	 {
		DEVICE_LOGINS_PAGE("/home#security/device_logins"),
		RESET_PWD_PAGE("/home#security/security_pwd"),
		APP_PWD_PAGE("/home#security/app_password"),
		CONNECTED_APPS_PAGE("/home#sessions/userconnectedapps"),
		MULTI_TFA_MODE_PAGE("/home#multiTFA/modes"),
		ACTIVE_SESSIONS("/home#sessions/useractivesessions/full_view"),
		CLOSEACCOUNT_PAGE("/home#setting/closeaccount"),
		USER_EMAILS_PAGE("/home#profile/useremails"),
		MYC_PRIVACY_PAGE("/home#privacy/myc"),

		SIGNIN_PAGE("/signin"),
		ASSOCIATE_QRSIGNIN_PAGE("/qrsignin"),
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
		
		//cross dc 
		CROSSDC_FEDSIGNIN_REDIRECT("/crossdc/fsrequest"),
		CROSSDC_QRSIGNIN_REDIRECT("/crossdc/qrsignin"),
		CROSSDC_FEDSIGNUP_INIT("/webclient/v1/fsregister/crossdc/signup"),
		CROSSDC_FEDSIGNUPOTP_INIT("/webclient/v1/fsregister/crossdc/otp"),
		CROSSDC_FEDASSOCIATE_VERIFY("/fsregister/associate/verify"),
		CROSSDC_FEDSIGNIN_INIT("/signin/v2/crossdc/fsrequest"),
		CROSSDC_DEVICEPUSH_INIT("/api/v1/account/self/user/self/device/self/crossdcpushstatus")
		;

		private String uri;
		private String serverURL;

		private AccountsUIURLs(String uri)
		{
			this.uri = uri;
			// The full URL is built once, when the enum class loads, from the IAM URL of that
			// moment.
			this.serverURL = Util.getIAMURL() + uri;
		}


		public String getURL()
		{
			return serverURL;
		}

		public String getURI()
		{
			return this.uri;
		}
	}

    /**
     * The release stage is read from the configuration key named featureConfiguration. An unset
     * key reads as "false", and it and any unknown stage give false. GAMMA enables everyone, and
     * an unmatched ALPHA gives false.
     */
    public static boolean isUserAllowedForFeature(String featureConfiguration ,String alphaConfigurationName, String ZOID, String ZUID)
	{
		String releaseString = AccountsConfiguration.getConfiguration( featureConfiguration, "false");

		// ALPHA and BETA both admit orgs whose ZOID fully matches the configured regex. BETA then
		// also falls through to the ZUID bucket check below.
		if( "ALPHA".equalsIgnoreCase( releaseString ) || "BETA".equalsIgnoreCase( releaseString ) )
		{
			Pattern pattern = Pattern.compile( AccountsConfiguration.getConfiguration( alphaConfigurationName, "456089"));  //No I18n
			if( IAMUtil.isValid( ZOID ) && pattern.matcher( ZOID ).matches() ) 
			{
				return true;
			}
		}
		if( "BETA".equalsIgnoreCase( releaseString ) ) //in case not setup in conf.
        {
            // The default range is one fifth of the feature name's length. A 23-character name
            // gives range 4, so ZUID 1007 is picked because 1007 % 4 == 3 == 23 % 4, which is
            // about one user in four.
            int selectionRange = (int)AccountsConfiguration.getConfigurationTyped( featureConfiguration+".selection.range", featureConfiguration.length()/5 );
			return IAMUtil.getLong( ZUID ) % selectionRange == featureConfiguration.length() % selectionRange ;
		}
		else if( "GAMMA".equalsIgnoreCase( releaseString ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * ALPHA limits the feature to trusted IPs. Any value other than "false" (case-insensitive)
	 * enables it for every IP, including stage names this method does not know.
	 */
	public static boolean isIPAllowedForFeature( String featureConfiguration ,String ipAddr)
	{
		String releaseString = AccountsConfiguration.getConfiguration( featureConfiguration, "false");

		if( "ALPHA".equalsIgnoreCase( releaseString ) )
		{
			return IAMUtil.isTrustedIP( ipAddr );
		}
		else
		{
			return ! "false".equalsIgnoreCase( releaseString );
		}
	}

	/**
	 * Email is required and username is optional. Checks run in this order: username format, email
	 * format, blocked domain, username taken, email taken. On success it returns
	 * "SUCCESS:<zuid>:<zaid>".
	 */
	public static String addPersonalUser(String emailId, String userName, String password, String fullName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent) throws IAMException
	{
		if(userName != null && (!IAMUtil.isValidUserName(userName))) {
			throw new IAMException(IAMException.IAMErrorCode.U103);
		}
		boolean isEmailNotNull = IAMUtil.isValid(emailId);
		if(!isEmailNotNull || !IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(isEmailNotNull && (IAMUtil.isEmailHavingBlockedEmailDomain(emailId) || DCLUtil.isBlockedEmailDomain(emailId))) {
			throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
		}
		if(userName != null && USERAPI.isUserExist(userName.toLowerCase())) {
			throw new IAMException(IAMException.IAMErrorCode.U105);
		}
		if(isEmailNotNull && USERAPI.isEmailExist(emailId.toLowerCase())) {
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}

		fullName = new UserAPIRestProtoImpl().computeFullName(userName, fullName, emailId);
		displayName = (displayName == null) ? fullName : displayName;
		referrer = (referrer == null) ? "" : referrer;

		// TimeZone.getTimeZone returns GMT for unknown IDs, so only an ID that round-trips exactly
		// is kept. Anything else gets the default zone.
		timezone = (IAMUtil.isValid(timezone) && TimeZone.getTimeZone(timezone).getID().equals(timezone)) ? timezone : getDefaultTimeZone();
		
		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder()
		.setDisplayName(displayName)
		.setTimezone(timezone)
		.setReferrer(referrer)
		.setUserStatus(1);
		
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
		if(userName != null){
			AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(userName).setIsLoginName(true).setIsZohoEmailId(true).build();
			userBuilder.addScreenName(sn);
		}
		if(password != null){
			AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
			userBuilder.setPassword(userPass);
		}
		if(isEmailNotNull){
			AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder()
			.setEmailId(emailId)
			.setIsPrimary(true)
			.setIsVerified(false)
			.build();
			userBuilder.addUserEmail(userEmail);
		}

		AccountsConstants.AccountType accountType = AccountsConstants.AccountType.PERSONAL;
		String accountDisplayName = emailId.substring(0, emailId.indexOf('@')); /* Default display name*/

		
		AccountsProto.Account.Builder accountB = AccountsProto.Account.newBuilder()
		.setAccountName(accountDisplayName)
		.setDisplayName(accountDisplayName)
		.setIsEnabled(false)
		.addUser(userBuilder.build()) /* the default user */
		.setAccountType(accountType.name());

		Accounts.AccountURI newAccUri = Accounts.getAccountURI();
		// Without a password, the create request asks for a mail to be sent.
		if(!Util.isValid(password)) {
			newAccUri.addAttribute("send.mail", "true");
		}
		final String zaid = RestProtoUtil.POST(newAccUri, accountB.build()).getResourceInstance();

		String zuid = null;
		if(zaid != null)
		{
			// The ZUID is looked up by email first, then through the new ZAID.
			com.adventnet.iam.User user = USERAPI.getUser(emailId);
			if(user != null)
			{
				zuid = String.valueOf(user.getZUID());
			}
			else
			{
				AgentResourceProto.ZAID.ZUID zUID = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(AgentResource.getZUIDURI(zaid));
				if(zUID != null)
				{
					zuid = zUID.getZuid();
				}
			}
			logger.log(Level.INFO, "Sign up : User object {0}, ZUID : {1}", new Object[]{user,zuid});
		}

		logger.log(Level.INFO, "Sign up : ZAID {0}, ZUID : {1}", new Object[]{zaid, zuid});
		// Both IDs are required, otherwise Z101.
		if(!(zaid != null && zuid != null)){
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		logger.log(Level.FINE, "SUCCESS ZUID :: {0}, ZAID :: {1}", new Object[]{zuid, zaid});
		return "SUCCESS"+":"+zuid+":"+zaid;
	}

	public static long getParentZAID( long ZOID ) throws IAMException
	{
		// -1 is both the "no org" input and the "no parent" result.
		if(ZOID != -1)
		{
			Accounts.AccountURI accUri = Accounts.getAccountURI(ZOID);
			AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(accUri);
			if(account != null) {
				return IAMUtil.isValid(account.getParentZaid()) ? IAMUtil.getLong(account.getParentZaid()) : -1;
			}
		}
		return -1;
	}

	public static void checkUserSpamStatus(long zuid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(!IAMUtil.isValid(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
		if(user == null){
			throw new IAMException(IAMException.IAMErrorCode.U101);
		} else if(user.getUserStatus() == 2 || user.getUserStatus() == 5 || (user.getUserStatus() == 9) || (user.getUserStatus() == 10) )
        {
            logger.log(Level.WARNING, "user with {0} is  having status {1}",new Object[]{zuid, user.getUserStatus()});
            throw new IAMException(IAMException.IAMErrorCode.U145);
        }
        else if(user.getUserStatus() == 0)
        {
            logger.log(Level.WARNING, "user with :: {0} is inactive",zuid);
        }
	}

	public static ArrayList<Long> getSpamFilteredZuids(Long[] zuids) throws IAMException
	{
		ArrayList<Long> filteredZuids = new ArrayList<Long>();
		for(long zuid : zuids)
		{
			String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
			// Only statuses 2 and 10 are dropped here, so users with status 5 or 9 are kept.
			if(user != null && user.getUserStatus() != 2 &&  user.getUserStatus() != 10)
			{
				filteredZuids.add(zuid);
			}	
		}
		// Throws U127 when nothing remains, which includes an empty input array.
		if(filteredZuids == null| filteredZuids.size() < 1)
		{
			logger.log(Level.WARNING,"all user are closed status");
			throw new IAMException(IAMException.IAMErrorCode.U127);
		}
		return filteredZuids;
	}

    public static AccountsInternalConst.Services getServiceName(String serviceName)
    {
		Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
        // An unknown service name maps to Services.Zoho.
        return app!=null?AccountsInternalConst.Services.getService(app.getService()):AccountsInternalConst.Services.Zoho;
	}

	/**
	 * Returns null after logging when the lookup fails.
	 */
	public static AccountsProto.Account.AppAccount getOldAppAccount(long zaaid)
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			return (AccountsProto.Account.AppAccount) Accounts.getAppAccountURI(zaid, zaaid).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GET();
		} 
		catch (IAMException e)
		{
			logger.log(Level.WARNING,null,e);
		}
		catch (ResourceException e) 
		{
			logger.log(Level.WARNING,null,e);
		}
		return null;
	}

	public static AppAccount getAppAccount(long zaaid)
	{
		AccountsProto.Account.AppAccount app = getOldAppAccount(zaaid);
		return ProtoToZliteUtil.toAppAccount(app);
	}

	public static List<AppAccount> getAppAccounts(long zaid) throws IAMException
	{
		// Returns null for -1 and when nothing is found, never an empty list.
		if(zaid == -1) {
			logger.log(Level.WARNING,"Invalid Account id : {0}",zaid);
			return null;
		}

		// Leaves out services with status 2 and the "AaaServer" app.
		Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS, 2).and(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME,Criteria.Comparator.NOT_EQUALS,"AaaServer");
		
		Accounts.AppAccountURI appUri = (Accounts.AppAccountURI) Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(serviceCrt).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).build();
		
		AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(appUri);
		ArrayList<AppAccount> result = new ArrayList<AppAccount>();
		if(appAccounts != null && appAccounts.length > 0)
		{
			for(AccountsProto.Account.AppAccount appAcc : appAccounts)
			{
				List<AccountsProto.Account.AppAccount.AppAccountService> appAccSerives = appAcc.getAppAccountServiceList();
				if(appAccSerives != null && appAccSerives.size() > 0)
				{
					for(AccountsProto.Account.AppAccount.AppAccountService appAccSer : appAccSerives) {
						// One result per service, so an app account with three services adds three
						// entries.
						result.add(ProtoToZliteUtil.toAppAccount(appAcc, appAccSer));
					}
				}
			}

			// Later pages are fetched only when the first page was non-empty.
			if(appUri.hasNext())
			{
				while(appUri.hasNext())
				{
					appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.next(appUri);
					for(AccountsProto.Account.AppAccount appAcc : appAccounts)
					{
						List<AccountsProto.Account.AppAccount.AppAccountService> appAccSerives = appAcc.getAppAccountServiceList();
						if(appAccSerives != null && appAccSerives.size() > 0)
						{
							for(AccountsProto.Account.AppAccount.AppAccountService appAccSer : appAccSerives) {
								result.add(ProtoToZliteUtil.toAppAccount(appAcc, appAccSer));
							}
						}
					}
				}
			}
		}

		return (result != null && result.size() > 0) ? result : null;
	}

	public static boolean isDevelopmentSetup()
	{
		return "true".equals( AccountsConfiguration.getConfiguration("is.common.development.mode","false") );
	}

    public static void setAccessControlHeaders(HttpServletRequest request, IAMResponse response)
	{
		String origin = CrossDomainUtil.getOriginForCORS(request);
		if(!isValid(origin)){
			return;
		}
		// Stores the accepted origin on the request for later handlers.
		request.setAttribute("zoho_cors_trusted_origin",origin);
		response.addHeader("Access-Control-Allow-Origin",origin);
		response.addHeader("Access-Control-Allow-Headers","Content-Type"); 
		response.addHeader("Access-Control-Allow-Methods","POST, OPTIONS"); 
		response.addHeader("Access-Control-Allow-Credentials","true");
		// 172800 seconds lets browsers cache the preflight for 48 hours.
		response.addHeader("Access-Control-Max-Age","172800");
	}
	
	/**
	 * Any exception is logged and gives false.
	 */
	public static boolean isVerifiedParentOrgDomain(long ZOID,String serviceName,String serviceUrl)
	{
		try{
			String domain = IAMUtil.getDomain(serviceUrl);
			String parentOrgServices = isValid(domain) ? AccountsConfiguration.getConfiguration("iam.parentorg.supported.services", null) : null;
			
			if(isValid(parentOrgServices) && isValid(serviceName)) {
				Pattern parentOrgServicePattern = Pattern.compile(parentOrgServices);
				if(parentOrgServicePattern.matcher(serviceName).matches())
				{
					Org org = ORGAPI.getOrg(ZOID);
					if(org != null && org.getParentZAID() != (-1))
					{
						List<OrgDomain> parentOrgDomains = ORGAPI.getAllOrgDomain(org.getParentZAID());
						
						if(parentOrgDomains != null) {
							for(OrgDomain orgDomain: parentOrgDomains) {
								// Matches the domain itself or a subdomain. The leading dot keeps
								// "badexample.com" from matching "example.com".
								if(domain.equals(orgDomain.getDomainName()) || domain.endsWith("."+ orgDomain.getDomainName())) {
									// Only a verified parent domain counts. An unverified match
									// keeps scanning the other domains.
									if(orgDomain.isVerified()) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e) {
			logger.log(Level.WARNING,null,e);
		}
		return false;
	}

	/**
	 * Being synchronized plus the null check loads the file once. If loading fails the map stays
	 * null and a later call tries again.
	 */
	public synchronized static void initializeCountryStates()
	{
		try
		{
			if(countryVsStates == null)
			{
				String stateStr = com.adventnet.zoho.Main.loadAsString(com.adventnet.zoho.Main.getIAMPath()+"/locale/countries_vs_states.properties"); //No I18N
				
				String states[] =  stateStr.split("\n"); //No I18N
		
				HashMap<String, List<String>> temp = new HashMap<String, List<String>>();
				for(String state: states)
				{
					String[] stateArr = state.split("=");//No I18N
					// Only lines of the form "country=s1,s2" with exactly one '=' are kept. Keys
					// are lowercased.
					if(stateArr.length == 2)
					{
						// Arrays.asList gives a fixed-size list, so callers cannot add to or
						// remove from it.
						temp.put(stateArr[0].toLowerCase(), Arrays.asList(stateArr[1].split(",")));
					}
				}
				countryVsStates = temp;
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, null, e);
		}
	}
}
