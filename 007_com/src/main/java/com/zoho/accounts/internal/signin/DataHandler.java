/*
 * Shared base for the sign-in, sign-up, recovery and announcement screens. Subclasses supply
 * deployment-specific lookups such as users, trusted domains, SAML/JWT/OIDC provisioning, SMS
 * templates and the configuration prefix. The concrete methods here turn request parameters and
 * AccountsConfiguration values into the maps the screen templates render. getInstance returns the
 * handler that AccountsSetup holds, so calls made through DataHandler.getInstance() inside these
 * builders reach that instance, which need not be `this`. getServiceName feeds most of the
 * builders. getConfigPrefix puts each handler's own prefix on the SMS, captcha, CSP and
 * username-length setting names, so each handler reads its own settings.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UserAgent;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.oidc.OIDCHandler;
import com.zoho.accounts.internal.signin.jwt.SigninJWSToken;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.servlet.SignupAction;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.templateengine.util.TemplateUtil;
import com.zoho.accounts.webclient.servlet.Signin;
import com.zoho.iam.security.IAMPayloadEncryptionProvider;
import com.zoho.resource.ResourceException;

import freemarker.template.SimpleHash;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DataHandler {
	
	private static final Logger LOGGER = Logger.getLogger(DataHandler.class.getName());
	
	public abstract User getUser(String emailId, HttpServletRequest request) throws IAMException;
	public abstract User getUserByZUID(String userZUID) throws IAMException;
	public abstract SystemResourceProto.DCLocation getGeoDCLocation(String dc);
	public abstract String getCookieDomain(HttpServletRequest request);
	public abstract boolean isTrustedDomain(HttpServletRequest request,User user, String email,String httpUrl);
	public abstract String validateAndGetTrustedUrl(long orgId, String email,String httpUrl);
	public abstract String validateAndGetTrustedUrl(HttpServletRequest request,long orgId, String email,String httpUrl);
	public abstract boolean isServiceTempAuthNeeded(HttpServletRequest request, String serviceName);
	/**
	 * Read by loadSignupScript to choose the client sign-up screen's scripts and to skip the
	 * per-country captcha threshold.
	 */
	public abstract boolean isClientPortal();
	
	/**
	 * Whether users signing in to the account through the OIDC configuration are provisioned just
	 * in time: the configuration is the account's, enabled, and maps claims to user fields.
	 */
	public boolean isOIDCJITProvisioningEnabled(String zaid, com.adventnet.iam.OIDCAuthentication oidcAuthentication) throws IAMException {
		// Returns false unless the configuration exists, is enabled and belongs to the given
		// account. zaid.equals compares against the configuration's own zaid, so a configuration
		// of another account never provisions users here.
		if (oidcAuthentication == null || !oidcAuthentication.isEnabled() || zaid == null || !zaid.equals(oidcAuthentication.getZaid())) {
			return false;
		}
		// An enabled configuration with a null or empty attribute list still returns false,
		// because without mapped claims there is nothing to fill a new user from.
		java.util.List<?> attributes = oidcAuthentication.getOIDCAttributeList();
		return attributes != null && !attributes.isEmpty();
	}

	/**
	 * Fails open: sign-up is allowed when no restriction pattern is configured, when the
	 * requester's country cannot be found, or when any step throws.
	 */
	public boolean isSignupAllowed() {
		
		try {
			
			IPInfo ipInfo = null;
			String signupRestrictCountryCode =  (String) AccountsConfiguration.getConfigurationTyped("disable.country.pattern.for.user.registration", "");
			
			// The configured default is the empty string, which is not valid, so with no setting
			// every sign-up is allowed.
			if(!IAMUtil.isValid(signupRestrictCountryCode))
			{
				return true;
			}
			// Signup is blocked when the requester's country matches the configured pattern
			if((ipInfo=IPInfo.getIPInfo(IAMUtil.getCurrentRequest()))!=null)
			{
				// The pattern is compiled on every call, and matches() needs the whole country
				// code to match. For example "XX|YY" blocks "XX", but "X" would not block "XX". A
				// bad pattern or a failed lookup throws, and the catch below then leaves sign-up
				// allowed.
				Matcher matcher = Pattern.compile(signupRestrictCountryCode).matcher(ipInfo.getCountryCode());
				if(matcher.matches())
				{
					return false;
				}
				
			}
		 }
		 catch(Exception e)
		 {
			 // Logged only at INFO, then control falls through to return true.
			 LOGGER.log(Level.INFO, "Exception occured while fetching IpInfo ",e);
		 }
		 return true;
	}
	
	public abstract boolean isUserNameExists(String username,String serviceName) throws ResourceException;
	public abstract boolean isMobileUserNameExists(String countryCode,String username,String serviceName) throws ResourceException;
	
	public abstract boolean isCaptchaRequiredForSignup(AppConfiguration appConfig);
	
	public abstract boolean isTrustedDomain(String googleAccountDomain,String emailDomain);

	public abstract User addUserForSAML(String emailId,String firstname,String lastname,JSONObject groupInfo, String domain,int signupMode,String signupMedium,String samlRequestId) throws ResourceException,IAMException;

	public abstract String getSamlAcsUrl(AccountsProto.Account.AuthDomain.Saml samlInfo);

	public abstract String getSAMLRedirectionURL(HttpServletRequest request);
	
	public abstract User validateAndAddUserForJWT(String serviceName, SigninJWSToken jwtToken) throws IAMException;
	
	public String getServerURL(HttpServletRequest request) {
		// Scheme, host and port of the request followed by the context path
		String requestURI = request.getRequestURI().toString();
		String requestURL = null;
		if(requestURI.equals("/")){
		    requestURL = request.getRequestURL().toString();
		    requestURL = requestURL.substring(0, requestURL.length()-1);
		}
		else{
		    requestURL = request.getRequestURL().toString().replace(requestURI, "");
		}
		requestURL = requestURL.concat(request.getContextPath());
		
		return requestURL;
	}
	
	public String getRedirectURL(HttpServletRequest request) {
		// Uses the service name resolved by getServiceName and the raw "serviceurl" parameter, and
		// lets Util.getAppURL decide the final URL.
		return  Util.getAppURL(getServiceName(request), request.getParameter("serviceurl"));
	}
	
	public abstract String getRequestUriPrefix();
	
	public static DataHandler getInstance() {
		// Nothing is cached here; each call asks AccountsSetup for its configured handler.
		return AccountsSetup.getInstance().getDataHandlerInstance();
	}
	
	/**
	 * Builds the FreeMarker model for the sign-in page. Flags are 1/0 integers or "true"/"false"
	 * strings as each template key expects, so keep their types when changing them.
	 */
	public SimpleHash loadSigninParams(HttpServletRequest request) {
		SimpleHash params = new SimpleHash();
		// Request script parameters are copied first. Any later put with the same key replaces the
		// copied value.
		Signin.updateParameters(request, params, Signin.SIGNIN_SCRIPT_PARAMS);
		String serviceName = getServiceName(request);
		// Goes through getInstance rather than this, so the installed handler's getRedirectURL
		// override decides the service URL.
		String serviceurl = DataHandler.getInstance().getRedirectURL(request);
		String recovery = com.adventnet.iam.internal.Util.AccountsUIURLs.RECOVERY_PAGE.getURI();
		String resetPassUrl = new StringBuilder(getServerURL(request)).append(recovery).toString();
		String resetipurl = com.adventnet.iam.internal.Util.AccountsUIURLs.RESET_IP.getURI();
		String resetIPUrl = new StringBuilder(getServerURL(request)).append(resetipurl).toString();
		boolean isMobile = com.adventnet.iam.internal.Util.isMobileUserAgent(request);
		boolean isDarkmode = "true".equals(request.getParameter("darkmode"));
		String domain = IAMProxy.getIAMCookieDomain();
		UserAgent uagent = new UserAgent(request.getHeader("User-Agent"));
		String isCaptchaReq = "false";
		// captchaNeeded is a string. It becomes "true" only when checkCaptcha reports
		// HIP_REQUIRED; a null status or any other code leaves "false".
		IAMStatusCode.StatusCode statCode = SigninUtil.checkCaptcha(request, null);
		if (statCode != null && statCode==IAMStatusCode.StatusCode.HIP_REQUIRED) {
			isCaptchaReq = "true";
		}
		String loginid = SigninUtil.getLoginIDfromRequest(request);
		params.put("CC", com.adventnet.iam.internal.Util.isValid(request.getParameter("CC"))?request.getParameter("CC"):"");
		params.put("loginId", com.adventnet.iam.internal.Util.isValid(loginid) ? loginid : "");
		params.put("serviceurl", serviceurl);
		params.put("servicename", serviceName);
		params.put("isMobile", isMobile ? 1 : 0);
		// Fixed at 0 here regardless of isClientPortal().
		params.put("isClientPortal", 0);
		params.put("cookieDomain", domain );
		params.put("isDarkmode", isDarkmode ? 1 : 0);
		// Taken from the User-Agent device type, separately from isMobile, so a client can set one
		// flag and not the other.
		params.put("isMobileonly",("MOBILE".equalsIgnoreCase(uagent.getDeviceType()))?1:0);
		params.put("captchaNeeded",isCaptchaReq);
		params.put("uri_prefix", getRequestUriPrefix());
		params.put("iam_reload_cookie_name", "_z_identity");
		// "disabled" is emitted only when a login id is present and email_readonly parses as true.
		// Without a login id the field stays editable even if the parameter asks otherwise.
		params.put("readOnlyEmail", com.adventnet.iam.internal.Util.isValid(loginid) && (Boolean.parseBoolean(request.getParameter("email_readonly"))) ? "disabled" : "");
		params.put("country_code", com.adventnet.iam.internal.Util.getCountryList());
		// Default country upper-cased, with "US" when none is configured.
		params.put("reqCountry", com.adventnet.iam.internal.Util.isValid(com.adventnet.iam.internal.Util.getDefaultCountry())?com.adventnet.iam.internal.Util.getDefaultCountry().toUpperCase():"US");
		params.put("resetPassUrl", resetPassUrl);
		params.put("resetIPUrl", resetIPUrl);
		// Forgot-password is hidden if either the request asks for it or the global setting is
		// "true".
		params.put("ishideFp", "true".equals(request.getParameter("hide_fp")) ||"true".equals(AccountsConfiguration.getConfiguration("hide.forgot.password", "false")));
		params.put("hide_change", "true".equals(request.getParameter("hide_change")));
		params.put("totp_size", AccountsConfiguration.TFA_TOTP_CODE_SIZE.getValue());
		// Passed on only when the value is exactly "true"; other values leave the key absent.
		if ("true".equals(request.getParameter("m_redirect"))) {
			params.put("m_redirect", request.getParameter("m_redirect"));
		}
		
		// Any valid "token" parameter marks an MDM app launch, which hides Apple sign-in on both
		// branches below.
		boolean isMdmApp = IAMUtil.isValid(request.getParameter("token"));
		// On mobile the Apple button is opt-in. It needs hideapple to be present and exactly
		// "false", plus the feature enabled and no MDM token. An absent hideapple therefore hides
		// it on mobile.
		if (isMobile) {
			boolean bShowAppleSignIn = false;
			if (request.getParameter("hideapple") != null 
					&& com.adventnet.iam.internal.Util.isCommonFSEnabledFor("apple") && !isMdmApp) {
				bShowAppleSignIn = "false".equals(request.getParameter("hideapple"));
			}
			params.put("apple", bShowAppleSignIn);
		} else {
			
			// On desktop the button is opt-out: it shows unless hideapple is "true". With
			// hideapple absent, the feature on and no token, mobile gets false and desktop gets
			// true.
			params.put("apple", !"true".equals(request.getParameter("hideapple")) 
					 && com.adventnet.iam.internal.Util.isCommonFSEnabledFor("apple") && !isMdmApp);
		}
		String keepMeSignin=AccountsConfiguration.getConfiguration("enable.keepme.signin", "false");
		// 1 only when the setting is exactly "true" (case-sensitive), else 0.
		params.put("isKeepMeSignin", "true".equals(keepMeSignin) ? 1 : 0);
		params.put("accounts_support_contact_email_id", com.adventnet.iam.internal.Util.getSupportEmailId());
        
		return params;
	}
	
	/**
	 * Chooses digest mode or primary mode, and the two modes put different keys.
	 */
	public Map<String,Object> loadRecoveryParams(HttpServletRequest request) {
		Map<String,Object> params = new HashMap<String,Object>();
		// A valid digest switches to digest mode and skips the login id and country data that
		// primary mode needs.
		if(com.adventnet.iam.internal.Util.isValid(request.getParameter("digest"))) {
			params.put("digest_id",request.getParameter("digest"));
			params.put("recovery_mode", "digest");
		} else {
			String loginid = SigninUtil.getLoginIDfromRequest(request);
			params.put("login_id", com.adventnet.iam.internal.Util.isValid(loginid) ? loginid : "");
			params.put("country_code", com.adventnet.iam.internal.Util.getCountryList());
			params.put("req_country", com.adventnet.iam.internal.Util.isValid(com.adventnet.iam.internal.Util.getDefaultCountry())? com.adventnet.iam.internal.Util.getDefaultCountry().toUpperCase():"US");
			params.put("recovery_mode", "primary");
		}
		boolean isDarkmode = "true".equals(request.getParameter("darkmode"));
		String serviceName = getServiceName(request);
		params.put("service_name",serviceName);
		params.put("service_url", DataHandler.getInstance().getRedirectURL(request));
		params.put("isDarkmode", isDarkmode ? 1 : 0);
		params.put("context_path", request.getContextPath());
		params.put("is_mobile", com.adventnet.iam.internal.Util.isMobileUserAgent(request));
		params.put("uri_prefix", getRequestUriPrefix());
		params.put("totp_size",AccountsConfiguration.TFA_TOTP_CODE_SIZE.getValue());
		// Exact string comparison: "/ctx/resetip" selects the reset-IP URI, while "/ctx/resetip/"
		// or any other path falls back to the recovery page.
		if( (request.getRequestURI()).equals(request.getContextPath()+"/resetip")){
			params.put("recovery_uri", com.adventnet.iam.internal.Util.AccountsUIURLs.RESET_IP.getURI());
		}
		else{
		params.put("recovery_uri", com.adventnet.iam.internal.Util.AccountsUIURLs.RECOVERY_PAGE.getURI());
		}
		String serviceLanguage = request.getParameter("service_language");
		// service_language is added only when present, so templates can test for the key.
		if(serviceLanguage != null) {
			params.put("service_language", serviceLanguage);
		}
		// These three are copied raw and may be null; HashMap accepts null values, so the keys are
		// always present.
		params.put("hide_signup", request.getParameter("hide_signup")); 
		params.put("iam_ovtt", request.getParameter("iam_ovtt"));
		params.put("IAM_CID", request.getParameter("IAM_CID"));
		return params;
	}
	
	/**
	 * Reads service details from the parsed SignInParams rather than from the request, so the
	 * announcement screen keeps the service of the sign-in in progress.
	 */
	public Map<String,Object> loadAnnouncementParams(HttpServletRequest request,SignInParams signInParams) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("service_name", signInParams.getServiceName());
		params.put("service_url", signInParams.getServiceUrl());
		params.put("is_mobile", com.adventnet.iam.internal.Util.isMobileUserAgent(request));
		// The placeholder flag defaults to false when not configured.
		params.put("mob_plc_holder", AccountsConfiguration.getConfigurationTyped("mobile.placeholder.enable",false));
		return params;
	}
	
	public abstract boolean isUnconfirmedSigninModeAllowed() throws IAMException;

	@SuppressWarnings("unchecked")
	public Map<String, Object> loadSignupScript(HttpServletRequest request) throws Exception {
		Map<String, Object> scriptParams = new HashMap<String, Object>();
		String serviceName = getServiceName(request);
		JSONArray dialingCodeDetails = getCountryAndDialingCodeDetails();
		// getCountryAndDialingCodeDetails logs its errors and returns whatever it built. When that
		// is nothing, the key is left out instead of holding an empty array.
		if(dialingCodeDetails.length() > 0) {
			scriptParams.put("country_code_details", dialingCodeDetails);
		}
		
		boolean isClientPortal = isClientPortal();

		// Geo lookup on the remote address. Without a result the configured default country is
		// used and userState is not set.
		IPInfo ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
		String countryCode = ipInfo!=null?ipInfo.getCountryCode():com.adventnet.iam.internal.Util.getDefaultCountry();
		if (ipInfo != null) {
			scriptParams.put("userState", ipInfo.getRegion());
		}
		// Upper-cased country code, or "" when neither the lookup nor the default gives one.
		scriptParams.put("default_country_code", IAMUtil.isValid(countryCode) ? countryCode.toUpperCase() : "");
		scriptParams.put("showMobileNoPlaceholder",AccountsConfiguration.getConfigurationTyped("mobile.placeholder.enable.unauth",false));
		
		JSONObject json = new JSONObject();
		// Maps each newsletter subscription mode name to its type, so the script can read the
		// NEWSLETTER_MODE values in the country data.
		AccountsInternalConst.NewsLetterSubscriptionMode[] newsLetterModes = AccountsInternalConst.NewsLetterSubscriptionMode.values();
		for( AccountsInternalConst.NewsLetterSubscriptionMode newsLetterMode : newsLetterModes) {
			json.put(newsLetterMode.name(), newsLetterMode.getType());
		}
		scriptParams.put("load_country", request.getParameter("load_country"));
		scriptParams.put("newsletter_subscription_mode", json);
		// Always an empty object here.
		scriptParams.put("country_state_details", new JSONObject());
		scriptParams.put("tempToken", SignupUtil.generateTokenDigestForAudit());
		scriptParams.put("uri_prefix", getRequestUriPrefix());
		scriptParams.put("isCDNEnabled", com.adventnet.iam.internal.Util.isCDNEnabled());
		scriptParams.put("termsOfServiceUrl",com.adventnet.iam.internal.Util.getTermsOfServiceURL(request,serviceName));
		scriptParams.put("privacyPolicyUrl", com.adventnet.iam.internal.Util.getPrivacyURL(request,serviceName));
		scriptParams.put("isMobile",(com.adventnet.iam.internal.Util.isMobileUserAgent(request)) ?1:0);
		List<String> zero_included_countrylist = AccountsConfiguration.ZERO_INCLUDES_MOBILE_NUMBER_COUNTRIES.getPartitionedValueAsList();
		JSONArray zero_included_countries = new JSONArray();
		for(String countries : zero_included_countrylist) {
			zero_included_countries.put(countries);
		} 
		scriptParams.put("zero_included_countrylist",zero_included_countries);
		// The screen decides which JS files load, but the line below always takes its config from
		// the SIGNUPNEW CSS list, even for client portals.
		AccountsConstants.Screen screen =isClientPortal ? AccountsConstants.Screen.CLIENTSIGNUP:AccountsConstants.Screen.SIGNUPNEW;   
		scriptParams.put("zaConstants",TemplateLoader.getZAHash(request,Util.getCSSFiles(AccountsConstants.Screen.SIGNUPNEW.getScreenName()),true).get("config"));
		String[] originaljsurls = Util.getJSFiles(screen.getScreenName()).split(",");
		StringBuilder jsurls = new StringBuilder();
		JSONObject resIntegrity = new JSONObject();
		// Each JS entry is prefixed with "/accounts" and resolved to its served path. The checksum
		// is stored under that same path so the page can check script integrity. Every path is
		// followed by a comma.
		for (String file : originaljsurls) {
			String path = StaticContentLoader.getStaticFilePath("/accounts" + file);
			resIntegrity.put(path, StaticContentLoader.getContentChecksum("/accounts" + file));
			jsurls.append(path).append(",");
		}
		{
			String path = StaticContentLoader.getStaticFilePath("/v2/components/js/security.js");
			resIntegrity.put(path, StaticContentLoader.getContentChecksum("/v2/components/js/security.js"));
			jsurls.append(path);
		}
		scriptParams.put("jsURLs", jsurls.toString());
		scriptParams.put("resIntegrity", resIntegrity);
		
		JSONObject signUpConfig = new JSONObject();
		AppConfiguration appConfig = AppConfiguration.getInstance(serviceName);
		boolean isCaptchaNeeded = isCaptchaRequiredForSignup(appConfig);
		// Outside client portals, a captcha is also forced when the unverified sign-up count for
		// the visitor's country exceeds the limit (default 20). A count of 21 forces it; 20 does
		// not.
		if(!isCaptchaNeeded && !isClientPortal()){
			if(com.adventnet.iam.internal.Util.getUnverifiedCountryBasedSignupCount(countryCode) > ((Integer)AccountsConfiguration.getConfigurationTyped("countrycode.limit.count.captcha", 20))){
				isCaptchaNeeded = true;
			}
		}
		signUpConfig.put("captcha_required", isCaptchaNeeded);
		if (isCaptchaNeeded) {
			// A captcha digest is issued only when the captcha will be shown.
			signUpConfig.put("captchaDigest", JCaptcha.getCaptchaDigest());
		}
		scriptParams.put("isSplitfiled", Boolean.parseBoolean(appConfig.getValue(AppConfiguration.Config.ENABLE_SPLITFIELD_SIGNUP)));
		signUpConfig.put("newsletter_required", Boolean.parseBoolean(appConfig.getValue(AppConfiguration.Config.SIGNUP_NEWSLETTER_REQUIRED)));
		boolean useHomeURL = "true".equals(request.getParameter("use_homeurl"));
		// When use_homeurl is "true", the back-to URL may be the service's home URL instead of the
		// serviceurl parameter.
		String appurl = com.adventnet.iam.internal.Util.getBackToURL(serviceName, request.getParameter("serviceurl"), useHomeURL);
		
		signUpConfig.put("csrfParamName", SecurityUtil.getCSRFParamName(request));
		signUpConfig.put("service_url", appurl);
		signUpConfig.put("service_name", serviceName);
		signUpConfig.put("client_portal", isClientPortal());
		
		// Password length bounds come from the current portal org id and fill the placeholders of
		// the length messages below.
		long orgid = IAMUtil.getLong(ClientPortalUtil.getCurrentZAID());
		int minpasslen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength( orgid);
		int maxpasslen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength( orgid);
		String[] arrayMsg = new String[]{
					"IAM.NEW.SIGNUP.TITLE","IAM.ERROR.LASTNAME.MANDATORY","IAM.ERROR.EMAIL.INVALID",
					
					"IAM.ERROR.ENTER.LOGINPASS",
					"IAM.ERROR.WORD.IMAGE",
					"IAM.ERROR.INVALID_IMAGE_TEXT","IAM.ERROR.GENERAL","IAM.SIGNUP.ACCOUNT.PROGRESS","IAM.ERROR.VALID.VALUE",
					"IAM.REGISTER.ACCOUNT.CONFIRMATION", "IAM.SIGNUP.CONFIRMATION.VERIFY.EMAIL", "IAM.SIGNUP.CONFIRMATION.RIGHT.TO.DEACTIVATE.NEW", "IAM.BUTTON.CONTINUE.SIGNIN",
					"IAM.ERROR.SIGNUP.NOT.ALLOWED","IAM.DOMAIN.CHECK_MESSAGE", "IAM.EMAIL.DOMAIN.SUGGESTION.FULL", "IAM.ERROR.IDP.VALID.DOMAIN", "IAM.SIGNIN.IDP.GAPPS.DOMAIN", "IAM.PASSWORD",
					"IAM.ERROR.USERNAME.NOOF.CHARS","IAM.ERROR.EMAIL.OR.MOBILE.INVALID","IAM.ERROR.INVALID_PHONE","IAM.PHONE.ENTER.VALID.MOBILE_NUMBER","IAM.MOBILE.COUNTRYCODE.NOTE",
					"IAM.MOBILE.COUNTRYCODE.EXAMPLE","IAM.INVALID.FIRSTNAME","IAM.ERROR.TERMS.POLICY",
					"IAM.SIGNUP.AGREE.TERMS.OF.SERVICE","IAM.ERROR.VALID.OTP","IAM.SIGNIN.SUCCESS.OTP.SENT", "IAM.NEW.SIGNUP.EMAIL.VERIFY.DESC", "IAM.NEW.SIGNUP.FIRSTNAME.VERIFY.SPL.CHARACTER",
					"IAM.NEW.SIGNUP.LASTNAME.VERIFY.SPL.CHARACTER", "IAM.NEW.SIGNUP.FIRSTNAME.VALID", "IAM.NEW.SIGNUP.LASTNAME.VALID", 
					"IAM.TFA.RESEND.OTP.COUNTDOWN","IAM.NEW.SIGNIN.RESEND.OTP", "IAM.MOBILE.OTP.REMAINING.COUNT","IAM.MOBILE.OTP.MAX.COUNT.REACHED", 
					"IAM.CLIENT.SIGNUP.ADMIN.TITLE", "IAM.CLIENT.SIGNUP.ADMIN.DOMAIN", "IAM.CLIENT.SIGNUP.ADMIN.CONTACT.MAIL", "IAM.ERROR.USERNAME.MANDATORY",
					"IAM.SIGNUP.ERROR.DIALING.CODE", "IAM.ERROR.USERNAME.ONLY.ALPANUMERIC", "IAM.ERROR.WRONG.CONFIRMPASS","IAM.ERROR.USERNAME.STARTSWITH",
					"IAM.US.STATE.SELECT", "IAM.ERROR.USERNAME.CONSECUTIVE.DOTS", "IAM.PASSWORD.SHOW", "IAM.PASSWORD.HIDE",
					"IAM.NEW.SIGNUP.DOMAIN.CHANGE.DESC", "IAM.NEW.SIGNUP.COUNTRY.CHANGE.DESC",
					"IAM.NEW.SIGNUP.DOMAIN.CHANGE.FINAL.DESC","IAM.ERROR.USERNAME.INCORRECT.ATLEAST.ONEALPHA", "IAM.ERROR.USERNAME.ATLEAST.ONEALPHA",
					"IAM.NEW.SIGNUP.MOBILE.VERIFY.DESC", "IAM.SIGNIN.OTP.THRESHOLD.MFA.LIMIT", "IAM.SIGNIN.OTP.MAX.COUNT.MFA.LIMIT.ENDS","IAM.NEW.SIGNIN.OTP.SENT.RESEND","IAM.NEW.SIGNIN.OTP.SENT", "IAM.ERROR.USERNAME.ENDSWITH" ,"IAM.EMAIL.ADDRESS.OR.MOBILE","IAM.SIGNUP.MODE.EMAIL","IAM.SIGNUP.MODE.MOBILE.NUMBER","IAM.NEW.SIGNUP.USING.ZOHO",
					"IAM.AC.PASSWORD.MATCHED.SIGNIN.REDIRECT","IAM.SIGNIN.ERROR.CAPTCHA.INVALID","IAM.VERIFY.CODE", "IAM.CONFIRMATION.CONTINUE_ACCOUNT"	
				};
		// Messages without arguments are loaded in one batch. Those needing values are formatted
		// one by one below.
		Map<String,String> signUpMsgMap = I18NUtil.getMessages(arrayMsg);
		signUpMsgMap.put("IAM.ERROR.CODE.U131", I18NUtil.getMessage("IAM.ERROR.CODE.U131"));
		signUpMsgMap.put("IAM.ERROR.PASS.LEN", I18NUtil.getMessage("IAM.ERROR.PASS.LEN", minpasslen));
		signUpMsgMap.put("IAM.ERROR.PASSWORD.MAXLEN", I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN", maxpasslen));
		signUpMsgMap.put("IAM.REGISTER.ANTISPAM.ERROR", I18NUtil.getMessage("IAM.REGISTER.ANTISPAM.ERROR", AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue()));
		// The admin address and its domain are HTML-attribute encoded before being placed into the
		// message.
		signUpMsgMap.put("IAM.SIGNUP.CONFIRMATION.EMAIL.TIP", I18NUtil.getMessage("IAM.SIGNUP.CONFIRMATION.EMAIL.TIP",IAMEncoder.encodeHTMLAttribute(AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue()),IAMEncoder.encodeHTMLAttribute(IAMUtil.getDomainFromEmail(AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue()))));
		// Replaces the batch-loaded entry for this key with one filled with the prefixed min and
		// max username lengths, defaulting to 6 and 30.
		signUpMsgMap.put("IAM.ERROR.USERNAME.NOOF.CHARS", I18NUtil.getMessage("IAM.ERROR.USERNAME.NOOF.CHARS",AccountsConfiguration.getConfiguration(getConfigPrefix()+"min.username.length", "6"),AccountsConfiguration.getConfiguration(getConfigPrefix()+"max.username.length", "30")));
		// Passed to the script as a JSON string, not as an object.
		scriptParams.put("i18nArray", new JSONObject(signUpMsgMap).toString());
		
		// The request's sign-up script parameters are merged into signUpConfig after the fixed
		// keys.
		TemplateUtil.updateParameters(request, signUpConfig, SignupAction.SIGNUP_SCRIPT_PARAMS);
		scriptParams.put("signUpConfig", signUpConfig);
		// The public key the page uses to encrypt payloads it submits.
		scriptParams.put("payloadEncryptionPublicKey", IAMPayloadEncryptionProvider.getPublicKey(true));
		return scriptParams;
	}
	
	public abstract void loadScreenContent(HttpServletRequest request,AccountsInternalConst.ScreenFileTemplate templateName,Map<String,Object> params, Writer out) throws IOException;
	public abstract String getConfigPrefix();
	public abstract List<String> getAllowedModes(User user) throws IAMException;
	
	public abstract boolean isAnnouncementEnabled();
	public abstract String getOrgContactSupportEmail(Org org) throws IAMException;
	
	public abstract boolean isSignupOnSignin();
	public abstract String getSMSTemplate(AccountsInternalConst.MobileSMSUseCase smsUseCase,Locale locale,String serviceName,String zaid) throws IAMException;
	public abstract String getSMSMessageByUser(AccountsInternalConst.MobileSMSUseCase useCase,User user,Locale locale,String serviceName,String... args) throws IAMException;
	public abstract boolean isSigninOnRecovery();
	public abstract AccountsInternalConst.SignupMode getDefaultSignupMode();
	
	public boolean getModeDetails(HttpServletRequest request) {
		if(request != null) {
			// Only the exact value "true" turns dark mode on; a null request gives false.
			return "true".equals(request.getParameter("darkmode"));
		}
		return false;
	}
	
	public String getServiceName(HttpServletRequest request) {
		String servicename = null;
		if(request != null) {
			// A request attribute set earlier takes precedence over the "servicename" parameter.
			servicename = (String) request.getAttribute("pa.servicename");
			if(!com.adventnet.iam.internal.Util.isValid(servicename)) {
				servicename = request.getParameter("servicename");
			}
		}
		// Falls back to "AaaServer" when the request is null or neither source holds a valid name.
		return com.adventnet.iam.internal.Util.isValid(servicename) ? servicename : "AaaServer" ;
	}
	
	@SuppressWarnings("unchecked")
	public JSONArray getCountryAndDialingCodeDetails() {
		JSONArray countryDialingArray = new JSONArray();
		try {
			List<CountryDetails> countryList = IAMGeoDetails.getInstance(I18NUtil.getLocale().getLanguage()).getCountryDetails();
			HashSet<String> countryCodes = new HashSet<>();
			if (countryList != null) {
				for (CountryDetails countryDetails : countryList) {
					// Codes are upper-cased and recorded so the second pass can skip countries
					// already listed.
					String iso2CC = countryDetails.getISO2CountryCode().toUpperCase();
					countryCodes.add(iso2CC);
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("DISPLAY_NAME",countryDetails.getDisplayName()).put("ISO2_CODE", iso2CC);
					SystemResourceProto.ISDCode isdSubcodeDetail = SMSUtil.getISDCodeProto(iso2CC);
					if (isdSubcodeDetail != null) {
						// An excluded ISD code keeps the country in the list but drops its dialing
						// code, so it can be shown without being used for phone numbers.
						if (!isdSubcodeDetail.getIsExcluded()) {
							jsonObj.put("DIALING_CODE", isdSubcodeDetail.getDialingCode());
						}
						jsonObj.put("NEWSLETTER_MODE", isdSubcodeDetail.getNewsletterSubscriptionMode());
					}else {
						// Countries without an ISD record get newsletter mode 0.
						jsonObj.put("NEWSLETTER_MODE", 0);
					}
					countryDialingArray.put(jsonObj);
				}
			}
			List<SystemResourceProto.ISDCode> isdSubcodesDetails = SMSUtil.getISDCodes();
			if (isdSubcodesDetails != null) {
				for (SystemResourceProto.ISDCode isdSubCode : isdSubcodesDetails) {
					// HashSet.add returns false for a code already present, so only new countries
					// are added. These entries carry no NEWSLETTER_MODE, and excluded ones are
					// left out entirely.
					if(countryCodes.add(isdSubCode.getCountryCode())) {
						if (!isdSubCode.getIsExcluded()) {
							countryDialingArray.put(new JSONObject().put("DISPLAY_NAME",isdSubCode.getCountryName()).put("ISO2_CODE", isdSubCode.getCountryCode()).put("DIALING_CODE", isdSubCode.getDialingCode()));
						}
					}
				}
			}
		} catch(Exception e) {
			// Any failure is logged and the entries built so far are still returned.
			LOGGER.log(Level.WARNING, "@@@@TEMPLATELOADER: Exception while generating country code / dialing code details ",e);
		}
		return countryDialingArray;
	}
	
	/**
	 * Builds the model for the sign-up page, including pre-filling the phone or email from the
	 * sign-in attempt.
	 */
	public Map<String, Object> loadSignupParams(HttpServletRequest request) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		String serviceName = getServiceName(request);
                String contextPath = request.getContextPath();
		params.put("isEnabled", true);
		params.put("termsOfServiceUrl", com.adventnet.iam.internal.Util.getTermsOfServiceURL(request, serviceName));
		params.put("privacyPolicyUrl", com.adventnet.iam.internal.Util.getPrivacyURL(request, serviceName));
		String scriptParams = TemplateUtil.getScriptParams(request, SignupAction.SIGNUP_SCRIPT_PARAMS);
		params.put("scriptParams", scriptParams);
		params.put("csrf_paramName", SecurityUtil.getCSRFParamName(request));
		params.put("csrf_cookieName", SecurityUtil.getCSRFCookieName(request));
		params.put("supportEmail", com.adventnet.iam.internal.Util.getSupportEmailId());
		params.put("showMobileNoPlaceholder",AccountsConfiguration.getConfigurationTyped("mobile.placeholder.enable.unauth",false));
		boolean isPwdReq = Boolean.parseBoolean(AppConfiguration.getInstance(serviceName).getValue(AppConfiguration.Config.SIGNUP_PASSWORD_REQUIRED));
		// minpwdlen is set only when the service requires a password at sign-up; templates may
		// test for the key.
		if (isPwdReq) {
			params.put("minpwdlen", AccountsConfiguration.MINIMUM_PASSWORD_LENGTH.toStringValue());
		}
		// "Accounts".toLowerCase() is "accounts", so this yields contextPath + "/accounts/css".
		params.put("cssurl", contextPath + "/" + "Accounts".toLowerCase() + "/css");
                params.put("tpkg_url", contextPath+"/v2/components/tp_pkg");
		String emailid = SigninUtil.getLoginIDfromRequest(request);
		boolean isMobile = false;
		// Forced sign-up needs both force_signup=true and the installed handler allowing sign-up
		// from the sign-in screen.
		if (Boolean.parseBoolean(request.getParameter("force_signup"))
				&& DataHandler.getInstance().isSignupOnSignin()) {
			params.put("force_signup", 1);
			UserPhone uphone = new UserPhone(emailid);
			// The assignment records whether the login id parsed as a phone number. If it did, the
			// mobile fields are filled and the email pre-fill below is skipped.
			if ((isMobile = IAMUtil.isValid(uphone.getPhoneNumber()))) {
				params.put("mobileNumber", uphone.getPhoneNumber());
				params.put("countrycode", SMSUtil.getCountryCode(uphone.getDialingCode()));
			}
		}
		if (!isMobile && IAMUtil.isValid(emailid)) {
			// The login id is HTML-attribute encoded before being used as the email pre-fill.
			params.put("emailId", IAMEncoder.encodeHTMLAttribute(emailid));
		}
		params.put("signinURL", SigninUtil.getSigninURLWithParams());
		
		return params;
	}
	
	/**
	 * Overridable factory, so subclasses can supply their own sign-in mode logic.
	 */
	public SignInModes getSignInModesInstance(User user,HttpServletRequest request, SignInParams signInParams, AccountsConstants.UserOperation loginType) {
		return new SignInModes(user, request, signInParams, loginType);
	}
	
	public abstract boolean isSigninViaMagicLinkAllowed(String service);
	public abstract int getMagicLinkValidityInHours();
	public abstract String getSigninURL(HttpServletRequest request);
	public abstract String getMFAIssuerName();
	
	/**
	 * Org-level override of the global CDN switch. The per-org check is done only when the
	 * disabled-org list is set and a request is in scope.
	 */
	public boolean isCDNEnabled(){
		List<String> disabledOrgs = AccountsConfiguration.CDN_DISABLED_ORGS.getPartitionedValueAsList();
		if (IAMUtil.isValidCollection(disabledOrgs)) {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			if (request != null) {
				String zaid = null;
				// The portal id is looked up in order: the sign-in temp token, then the
				// pre-announcement token, then parameters parsed from the request itself.
				SignInParams sparams = SigninUtil.getSigninParamsFromTempToken();
				sparams=sparams ==null?SigninUtil.getSigninParamsFromTempTokenForPreAnnouncement():sparams;
				sparams = sparams == null ? new SignInParams(request) : sparams;
				zaid = sparams.getPortalId();
				// Without a portal id, the signed-in user's account id is used, but only for org
				// users.
				if (!com.adventnet.iam.internal.Util.isValid(zaid)) {
					User user = IAMUtil.getCurrentUser();
					zaid = user != null && user.isOrgUser() ? user.getZaid():null;					
				}
			
				if (IAMUtil.isValid(zaid)) {
					// A listed account id returns false. For example, with "111,222" configured
					// and zaid "222", the CDN is off. Every other case defers to the global
					// setting.
					boolean isDisabled = AccountsConfiguration.CDN_DISABLED_ORGS.checkCommaSpearatedList(zaid, false);
					if (isDisabled) {
						return false;
					}
				}
			}
		}
		return com.adventnet.iam.internal.Util.isCDNEnabled();
	}

	/**
	 * The Content-Security-Policy header configured for these screens (the report-only one when
	 * isReportOnly); null when none is, and the built header applies.
	 */
	public String getCustomCSPHeader(HttpServletRequest request, boolean isReportOnly) {
		return AccountsConfiguration.getConfiguration(getConfigPrefix() + (isReportOnly ? "custom.csp.report.only.header" : "custom.csp.header"), null); //No I18N
	}

	/**
	 * Whether SMS to the country are blocked, for every usecase or for this one.
	 */
	public boolean isSMSBlockedCountry(String countryCode, AccountsInternalConst.MobileSMSUseCase usecase) {
		// The usecase list's key is the global key with "." and the usecase name appended. A null
		// usecase checks only the global list.
		return AccountsConfiguration.checkCommaSeparatedList(getConfigPrefix() + "sms.blocked.country.list", countryCode, true) //No I18N
				|| (usecase != null && AccountsConfiguration.checkCommaSeparatedList(getConfigPrefix() + "sms.blocked.country.list." + usecase.name(), countryCode, true)); //No I18N
	}

	/**
	 * Whether the phone identity of a number is looked up before an SMS is sent to it.
	 */
	public boolean isSMSPhoneIDCheckRequired() {
		return isConfigEnabled("sms.phoneid.check.required"); //No I18N
	}

	/**
	 * Whether the looked up phone identity may refuse the SMS (else it is only logged).
	 */
	public boolean isSMSPhoneIDValidationRequired() {
		return isConfigEnabled("sms.phoneid.validation.required"); //No I18N
	}

	/**
	 * Whether the anomaly score of a number is asked before an SMS is sent to it.
	 */
	public boolean isSMSAnomalyCheckRequired() {
		return isConfigEnabled("sms.anomaly.check.required"); //No I18N
	}

	/**
	 * Whether the anomaly score may refuse the SMS or ask for a captcha (else it is only logged).
	 */
	public boolean isSMSAnomalyValidationRequired() {
		return isConfigEnabled("sms.anomaly.validation.required"); //No I18N
	}

	/**
	 * Unlike the neighbouring checks, this reads one global setting, not a prefixed per-handler
	 * key.
	 */
	public boolean isSMSThresholdCaptchaEnabled() {
		return AccountsConfiguration.ENABLE_SMS_THRESHOLD_BASED_CAPTCHA.toBooleanValue();
	}

	/**
	 * Whether an unconfirmed user must solve a captcha before an SMS of this usecase.
	 */
	public boolean mandateUnconfirmedSMSCaptcha(AccountsInternalConst.MobileSMSUseCase usecase) {
		// A null usecase never mandates the captcha.
		return usecase != null && AccountsConfiguration.checkCommaSeparatedList(getConfigPrefix() + "sms.unconfirmed.captcha.usecases", usecase.name(), true); //No I18N
	}

	/**
	 * Whether every SMS of this usecase to the country needs a captcha first.
	 */
	public boolean isSMSCaptchaMandatedCountry(String countryCode, AccountsInternalConst.MobileSMSUseCase usecase) {
		return AccountsConfiguration.checkCommaSeparatedList(getConfigPrefix() + "sms.captcha.country.list", countryCode, true) //No I18N
				|| (usecase != null && AccountsConfiguration.checkCommaSeparatedList(getConfigPrefix() + "sms.captcha.country.list." + usecase.name(), countryCode, true)); //No I18N
	}

	/**
	 * Whether the captcha of this usecase comes from the ZLabs captcha server (configured
	 * "zlabs.url" and the usecase enabled), rather than the built-in one.
	 */
	public boolean isZLabsCaptchaEnabled(AccountsInternalConst.CaptchaUsecases useCase) {
		// Needs both the unprefixed "zlabs.url" setting and the usecase in the prefixed list. A
		// null usecase returns false.
		return useCase != null && IAMUtil.isValid(AccountsConfiguration.getConfiguration("zlabs.url", null)) //No I18N
				&& AccountsConfiguration.checkCommaSeparatedList(getConfigPrefix() + "zlabs.captcha.usecases", useCase.name(), true); //No I18N
	}

	/**
	 * The name that passkeys show for this server (the WebAuthn relying party); the MFA issuer
	 * name unless one is configured.
	 */
	public String getWebAuthnRelyingPartyName() {
		// The fallback is the subclass's getMFAIssuerName, so with no setting both names stay the
		// same.
		return AccountsConfiguration.getConfiguration(getConfigPrefix() + "webauthn.relying.party.name", getMFAIssuerName()); //No I18N
	}

	private boolean isConfigEnabled(String name) {
		// Case-insensitive; a missing setting reads as "false", so each of these checks is off
		// unless configured.
		return "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration(getConfigPrefix() + name, "false")); //No I18N
	}

	public abstract AgentResourceProto.ZAID.ZUID.SystemOpenId getOpenId(String email) throws ResourceException;
	public abstract User getUserByEmail(String email) throws IAMException;
	public abstract boolean isMFAStatusMailDisabled();
	public abstract User validateAndAddUserForOIDC(OIDCHandler oidcHandler,Map<String,String> userDetails) throws IAMException;
	

}
