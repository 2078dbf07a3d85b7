/*
 * Handles three signup endpoints, chosen by the request URI's suffix: it renders the signup HTML
 * page, emits the signup script as uncached JavaScript, or turns a temporary ticket into session
 * cookies and redirects to signin. The two page builders fill a "signup" map and pass it, with a
 * StaticContentLoader, to TemplateLoader. updateIdpProviders supplies the federated provider list
 * for both builders. registerSignupScript is a public static builder that assembles the script's
 * model and renders the static signup screen: country codes, captcha and mode flags, i18n strings
 * and asset URLs. All three builders echo the request parameters named in SIGNUP_SCRIPT_PARAMS.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.templateengine.util.TemplateUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupAction extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(SignupAction.class.getName());
	/**
	 * Names of request parameters copied into the rendered page's scriptParams and into the
	 * script's signUpConfig, so the page and its script receive the same values.
	 */
	public static final String[] SIGNUP_SCRIPT_PARAMS = 
		{ "servicename", "serviceurl", "appname", "service_language", "mode", "load_country", "use_ott", "temp_redirect", "darkmode", "stop_ufields", "countrychange" };

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// POST is routed exactly like GET, so a form post to any of the three URIs reaches the
		// same branch.
		doGet(req, resp);
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String uri      = request.getRequestURI();
		String cPath = request.getContextPath();
		// Each branch matches the URI suffix against the context path plus a registered UI path; a
		// URI that matches none of the three falls through and writes nothing to the response.
		if(uri.endsWith(cPath + Util.AccountsUIURLs.REGISTER_PAGE.getURI())) {
			// Rendering failures are only logged, so the client may get an empty or partly written
			// page instead of an error status.
			try {
				DataHandler dataHandler = DataHandler.getInstance();
				// Client-portal requests get the portal variant, which has its own enable switch
				// and template.
				if (dataHandler.isClientPortal()) {
					showClientPortalRegisterPage(request, response);
				} else {
					showRegisterPage(request, response);
				}
			} catch (Exception e) {
				LOGGER.log(java.util.logging.Level.WARNING, "Exception while registering signup script.", e);
			}
		}
		else if(uri.endsWith(cPath + Util.AccountsUIURLs.REGISTER_SCRIPT_PAGE.getURI())) {
			response.setContentType("text/javascript");
			
			// These three headers, with an Expires value of 1 ms after the epoch, make the script
			// already stale, so each page load fetches a fresh copy with its per-request values.
			response.setHeader("Pragma", "no-cache"); // HTTP 1.0.
			response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1.
			response.setDateHeader("Expires", 1);
			
			try {
				DataHandler.getInstance().loadSignupScript(request, response);
			} catch (Exception e) {
				LOGGER.log(java.util.logging.Level.WARNING, "Exception while registering signup script.", e);
			}
		}
		else if (uri.endsWith(cPath + Util.AccountsUIURLs.REGISTER_SESSION_PAGE.getURI())) {
			DataHandler dataHandler = DataHandler.getInstance();
			String appDomain = dataHandler.getCookieDomain(request);
			// The ticket is validated against the cookie domain; a valid result is a
			// colon-separated string whose fields drive the cookie setup below.
			String ticket = request.getParameter("ticket");
			String tokenPair = null;
			try {
				tokenPair = Util.AUTHAPI.validateTokenPairTempTicket(ticket, appDomain);
				if (IAMUtil.isValid(tokenPair)) {
					String[] ids = tokenPair.split(":");
					// At least four fields are required: field 0 is the account id, field 2 feeds
					// the auth header and field 3 is the remember flag. For example, "a:b:c:1"
					// yields id "a", header value "c" and remember 1. With fewer fields, no cookie
					// is set but the redirect still happens.
					if (ids.length > 3) {
						String zaid = ids[0];
						TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.TokenPairAuthHeader.getInstance(zaid, ids[2], appDomain, dataHandler.isClientPortal());
						TokenPairManager tpm = new TokenPairManager(zaid, dataHandler.isClientPortal());
						// The cookie domain and auth header must be on the manager before
						// setCookie, because setCookie writes the cookies from that state.
						tpm.setCookieDomain(appDomain);
						tpm.addAuthHeader(tokenPairAuth);
						int remember = IAMUtil.getInt(ids[3]);
						tpm.setCookie(request, response, remember, true);
						// A failure here is logged without undoing the session cookies already
						// written.
						try {
							DCLUtil.setDCLCookies(response, DCLUtil.getPresentLocation());
						} catch (Exception e) {
							LOGGER.log(java.util.logging.Level.WARNING, "Exception while adding DCL cookies.", e);
						}
					}	
				}
			} catch (IAMException e) {
				LOGGER.log(java.util.logging.Level.WARNING, "Exception while signup session creation.", e);
			}
			// This redirect runs whether the ticket was valid, too short or rejected with an
			// IAMException, so the user always lands on signin with the service parameters
			// appended.
			response.sendRedirect(com.zoho.accounts.internal.util.Util.appendServiceParams(Util.getCurrentIAMServerURL(request) + "/signin", request));
			return;
		}
	}
	
	
	/**
	 * Renders the standard signup page. When registration is disabled or the server is in
	 * read-only mode, it renders the read-only screen with an empty model and stops.
	 */
	private void showRegisterPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setContentType("text/html");
		boolean isEnabled = SignupUtil.isRegistrationEnabled();
		if(!isEnabled || Util.isReadOnlyMode()) {
			Map<String, Object> map = new HashMap<String, Object>();
			TemplateLoader.loadScreenContent(request, "AaaServer", AccountsConstants.Screen.SIGNUPNEW_RO.getScreenName(), map, response.getWriter());
			return;
		}
		HashMap<String, Object> signupParams = new HashMap<>();
		signupParams.put("isEnabled", isEnabled);
		// Dark mode is 1 only for the exact value "true"; any other value or a missing parameter
		// gives 0.
		int isDarkmode = "true".equals(request.getParameter("darkmode")) ? 1 : 0;
		signupParams.put("isDarkmode", isDarkmode);
		
		String serviceName = request.getParameter("servicename");
		com.adventnet.iam.Service service = Util.SERVICEAPI.getService(serviceName);
		// A non-blank name that matches no registered service is dropped to null, so the terms,
		// privacy and AppConfiguration lookups never receive an unregistered name.
		if(service == null && com.adventnet.iam.internal.Util.isValid(serviceName)) {
			serviceName = null;
		}
		signupParams.put("termsOfServiceUrl", Util.getTermsOfServiceURL(request, serviceName));
		signupParams.put("privacyPolicyUrl", Util.getPrivacyURL(request, serviceName));
		String scriptParams = TemplateUtil.getScriptParams(request, SIGNUP_SCRIPT_PARAMS);
		signupParams.put("scriptParams", scriptParams);
		signupParams.put("csrf_paramName", SecurityUtil.getCSRFParamName(request));
		signupParams.put("csrf_cookieName", SecurityUtil.getCSRFCookieName(request));
		signupParams.put("supportEmail", Util.getSupportEmailId());
		// minpwdlen is added only when this service's config requires a password at signup;
		// otherwise the key is absent from the model.
		boolean isPasswordRequired = Boolean.parseBoolean(AppConfiguration.getInstance(serviceName).getValue(AppConfiguration.Config.SIGNUP_PASSWORD_REQUIRED));
		if(isPasswordRequired) {
			signupParams.put("minpwdlen", AccountsConfiguration.MINIMUM_PASSWORD_LENGTH.toStringValue());
		}
		// Produces the context path followed by "/accounts"; the CSS base URL hangs off it.
		String cPath = request.getContextPath() + "/" + "Accounts".toLowerCase();
		String cssurl = cPath + "/css";
		signupParams.put("cssurl", cssurl);
		signupParams.put("tpkg_url", request.getContextPath() + "/v2/components/tp_pkg");
				
			// A login id found in the request prefills the email field, HTML-attribute encoded
			// because the template places it inside an attribute.
			String emailid = SigninUtil.getLoginIDfromRequest(request);
			if (Util.isValid(emailid)) {
				signupParams.put("emailId", IAMEncoder.encodeHTMLAttribute(emailid));
			}
			
			// Federated sign-in is hidden either by the global flag or by hide_fs=true; the empty
			// list then also leaves enabledIDPs empty.
			boolean hideFS = "true".equals(AccountsConfiguration.getConfiguration("hide.federated.signin", "false")) || "true".equals(request.getParameter("hide_fs"));
			JSONArray fedlist = hideFS ? new JSONArray() : updateIdpProviders(signupParams);
			signupParams.put("fedlist", fedlist);
			JSONArray enabledIDPs = new JSONArray();
			// enabledIDPs keeps the configured priority order, filtered to providers present in
			// fedlist. "azure" is renamed "microsoft" to match fedlist's naming. The test is a
			// substring check on the wrapped list's text: for fedlist ["google","microsoft"],
			// "azure" is kept as "microsoft" and "apple" is dropped.
			List<String> priorityIDPs = (List<String>) AccountsConfiguration.getConfigurationTyped("idp.priority.list", new ArrayList<>());
			if(priorityIDPs != null) {
				List<JSONArray> fedlists = Arrays.asList(fedlist);
				for (String idp : priorityIDPs) {
					idp = idp.equals("azure") ? "microsoft" : idp;
					if(fedlists.toString().contains(idp.toString())) {
						enabledIDPs.put(idp.toString());
					}
				}
			}
			signupParams.put("enabledIDPs", enabledIDPs);
			// The signin link gets servicename and serviceurl appended URL-encoded, each only when
			// present and valid.
			String signinURL = Util.getServerUrl(request) + "/signin";
			if(com.adventnet.iam.internal.Util.isValid(serviceName)) {
					signinURL += "&servicename=" + com.adventnet.iam.internal.Util.encode(serviceName);
				}
			String serviceUrl = request.getParameter("serviceurl");
			if(IAMUtil.isValid(serviceUrl)) {
				signinURL += "&serviceurl=" + com.adventnet.iam.internal.Util.encode(serviceUrl);
			}
			// The template receives this flag as 1 or 0 rather than a boolean.
			signupParams.put("isGoogleVerifyNeeded",  (Boolean)AccountsConfiguration.getConfigurationTyped("is.google.verify.need.for.signin", false) ? 1 : 0);
			signupParams.put("signinURL", signinURL);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("signup", signupParams);
			map.put("SCL", new StaticContentLoader());
			// The model holds two entries: "signup" with the page values and "SCL" for resolving
			// static content paths in the template.
			TemplateLoader.loadScreenContent(request, "AaaServer", AccountsConstants.Screen.SIGNUPNEW.getScreenName(), map, response.getWriter());
	}

	/**
	 * Portal variant of the register page. If portal registration is off, it returns with the
	 * content type set and no body. Otherwise it adds portalid, always lists federated providers
	 * with no hide option, builds no enabledIDPs, and may prefill a phone number instead of an
	 * email.
	 */
	private void showClientPortalRegisterPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setContentType("text/html");
		boolean isEnabled = SignupUtil.isPortalRegistrationEnabled();
		if(!isEnabled) {
			return;
		}
		HashMap<String, Object> signupParams = new HashMap<>();
		signupParams.put("isEnabled", isEnabled);
		
		String serviceName = request.getParameter("servicename");
		com.adventnet.iam.Service service = Util.SERVICEAPI.getService(serviceName);
		if(service == null && com.adventnet.iam.internal.Util.isValid(serviceName)) {
			serviceName = null;
		}
		String zaid = ClientPortalUtil.getCurrentZAID();
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		// portalid uses the second current id whenever it is non-null and falls back to the first
		// one otherwise.
		signupParams.put("portalid", zaaid != null ? zaaid : zaid);
		signupParams.put("termsOfServiceUrl", Util.getTermsOfServiceURL(request, serviceName));
		signupParams.put("privacyPolicyUrl", Util.getPrivacyURL(request, serviceName));
		String scriptParams = TemplateUtil.getScriptParams(request, SIGNUP_SCRIPT_PARAMS);
		signupParams.put("scriptParams", scriptParams);
		signupParams.put("csrf_paramName", SecurityUtil.getCSRFParamName(request));
		signupParams.put("csrf_cookieName", SecurityUtil.getCSRFCookieName(request));
		signupParams.put("supportEmail", Util.getSupportEmailId());
		boolean isPasswordRequired = Boolean.parseBoolean(AppConfiguration.getInstance(serviceName).getValue(AppConfiguration.Config.SIGNUP_PASSWORD_REQUIRED));
		if(isPasswordRequired) {
			signupParams.put("minpwdlen", AccountsConfiguration.MINIMUM_PASSWORD_LENGTH.toStringValue());
		}
		String cPath = request.getContextPath() + "/" + "Accounts".toLowerCase();
		String cssurl = cPath + "/css";
		signupParams.put("cssurl", cssurl);
		signupParams.put("tpkg_url", request.getContextPath() + "/v2/components/tp_pkg");
		JSONArray fedlist = updateIdpProviders(signupParams);
		signupParams.put("fedlist", fedlist);
		// Built the same way as signinURL in showRegisterPage, but stored under the same
		// "signinURL" key.
		String serviceURL = Util.getServerUrl(request) + "/signin";
		if(com.adventnet.iam.internal.Util.isValid(serviceName)) {
			serviceURL += "&servicename=" + com.adventnet.iam.internal.Util.encode(serviceName);
		}
		String serviceUrl = request.getParameter("serviceurl");
		if(IAMUtil.isValid(serviceUrl)) {
			serviceURL += "&serviceurl=" + com.adventnet.iam.internal.Util.encode(serviceUrl);
		}
		signupParams.put("signinURL", serviceURL);
		
		String emailid = SigninUtil.getLoginIDfromRequest(request);
		boolean isPhoneNum = false;
		// Forced signup needs both force_signup=true and signup-on-signin enabled. The login id is
		// then parsed as a phone number, and a valid number prefills the mobile and country code
		// fields.
		if(Boolean.parseBoolean(request.getParameter("force_signup")) && DataHandler.getInstance().isSignupOnSignin()) {
			signupParams.put("force_signup", 1);
			UserPhone uphone = new UserPhone(emailid);
			// The assignment inside the condition records whether a phone number was found, which
			// suppresses the email prefill below.
			if(isPhoneNum = IAMUtil.isValid(uphone.getPhoneNumber())) {
				signupParams.put("mobileNumber", uphone.getPhoneNumber());
				signupParams.put("countrycode", SMSUtil.getCountryCode(uphone.getDialingCode()));
			}
		} 
		// The login id is prefilled as an email only when it was not used as a phone number.
		if (!isPhoneNum && IAMUtil.isValid(emailid)) {
			signupParams.put("emailId", IAMEncoder.encodeHTMLAttribute(emailid));
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signup", signupParams);
		map.put("SCL", new StaticContentLoader());
		TemplateLoader.loadScreenContent(request, "AaaServer", AccountsConstants.Screen.CLIENTSIGNUP.getScreenName(), map, response.getWriter());
	}
	
	/**
	 * Walks every IdentityProvider constant in declaration order and keeps those of federated
	 * sign-in type, except JWT and ICLOUD, whose lowercase name passes isCommonFSEnabledFor. Azure
	 * is emitted as "microsoft", and i always equals the count added, so put(i, ...) appends in
	 * order.
	 */
	private JSONArray updateIdpProviders(HashMap<String, Object> signupParams) {
		final AccountsConstants.IdentityProvider[] identityProvider = AccountsConstants.IdentityProvider.values();
		final JSONArray fedlist = new JSONArray();
		int i = 0;
		for (final AccountsConstants.IdentityProvider currentprovider : identityProvider) {
			if (AccountsConstants.IdentityProvider.getSignInType(currentprovider) == AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN
					&& currentprovider != AccountsConstants.IdentityProvider.JWT && currentprovider != AccountsConstants.IdentityProvider.ICLOUD) {
				String idp = currentprovider.name().toLowerCase();
				if (Util.isCommonFSEnabledFor(idp)) {
					idp = idp.equals("azure") ? "microsoft" : idp;
					fedlist.put(i, idp);
					i++;
				}
			}
		}
		return fedlist;
	}
	
	/**
	 * Builds the model for the signup script screen (SIGNUPSTATIC), drawing on the service's
	 * AppConfiguration, the caller's IP location, global configuration and the request parameters.
	 */
	public static void registerSignupScript(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String serviceName = request.getParameter("servicename");
		com.adventnet.iam.Service service = Util.SERVICEAPI.getService(serviceName);
		if (service == null && com.adventnet.iam.internal.Util.isValid(serviceName)) {
			serviceName = null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		
		List<SystemResourceProto.ISDCode> countryList = SMSUtil.getAllowedISDCodes();
		JSONArray country_List =new JSONArray();
		// Each allowed ISD code becomes an object with display name, ISO2 code, dialing code and
		// newsletter mode. An exception is logged, and the entries built before it are still used.
		try {
			if(countryList!=null) {
			for(SystemResourceProto.ISDCode country: countryList){
				country_List.put( new JSONObject()
					.put("DISPLAY_NAME",country.getCountryName())
					.put("ISO2_CODE",country.getCountryCode())
					.put("DIALING_CODE",country.getDialingCode())
					.put("NEWSLETTER_MODE",country.getNewsletterSubscriptionMode())
				);
			}
			}
		}
		catch(Exception e) {
			LOGGER.log(java.util.logging.Level.WARNING, "@@@@TEMPLATELOADER: exception while generating country code details ", e);
		}
		
		// country_code_details is added only when at least one country was converted.
		if (country_List.length() > 0) {
			map.put("country_code_details", country_List);
		}	
		String countryCode = Util.getDefaultCountry();
		
		// A successful IP lookup replaces the default country and adds the region. The default
		// code is upper-cased, or "" when the resulting country code is not valid.
		IPInfo ipInfo=IPInfo.getIPInfo(request.getRemoteAddr());
		if(ipInfo != null) {
			countryCode = ipInfo.getCountryCode();
			map.put("userState", ipInfo.getRegion());
		}
		map.put("default_country_code", com.adventnet.iam.internal.Util.isValid(countryCode) ? countryCode.toUpperCase() : "");
		int isDarkmode = "true".equals(request.getParameter("darkmode")) ? 1 : 0;
		map.put("isDarkmode", isDarkmode);
		map.put("isCDNEnabled", Util.isCDNEnabled());
		// The data-center switch flag from the service config is passed as 1 or 0.
		int isDataCenterChangeNeeded = Boolean.parseBoolean(AppConfiguration.getInstance(serviceName).getValue(AppConfiguration.Config.SIGNUP_DC_SWICH_REQUIRED)) ? 1 : 0;
		map.put("isDataCenterChangeNeeded", isDataCenterChangeNeeded);
		map.put("isMobile", Util.isMobileUserAgent(request) ? 1 : 0);
		
		String scriptParams = TemplateUtil.getScriptParams(request, SIGNUP_SCRIPT_PARAMS);
		map.put("scriptParams", scriptParams);
		
		JSONObject newsletterSubscriptionMode = new JSONObject();
		// Maps every newsletter subscription mode's name to its type, so the script can interpret
		// each country's NEWSLETTER_MODE.
		AccountsInternalConst.NewsLetterSubscriptionMode[] nlsm = AccountsInternalConst.NewsLetterSubscriptionMode.values();
		for(AccountsInternalConst.NewsLetterSubscriptionMode n : nlsm) {
			newsletterSubscriptionMode.put(n.name(), n.getType());
		}
		map.put("load_country", request.getParameter("load_country"));
		map.put("newsletter_subscription_mode", newsletterSubscriptionMode);
		// Defaults to an empty object. When the state feature is on and data exists, it becomes a
		// one-element array holding country to HTML options. For example, {"US":["CA","NY"]}
		// becomes {"US":"<option value=\"CA\">CA</option><option value=\"NY\">NY</option>"}.
		map.put("country_state_details", new JSONObject());
		map.put("tempToken", SignupUtil.generateTokenDigestForAudit());
		if ((Boolean) AccountsConfiguration.getConfigurationTyped("iam.signup.locale.state.enabled", true)) {
			HashMap<String, List<String>> countryStates = Util.getCountryVsStateList();
			if(countryStates != null && !countryStates.isEmpty()) {
				JSONObject stateJson = new JSONObject();
				for (Iterator<String> stateCountries = countryStates.keySet().iterator(); stateCountries.hasNext(); ) {
					String stateCountry = stateCountries.next();
					StringBuffer stateOptions = new StringBuffer();
					for (String state : countryStates.get(stateCountry)) {
						stateOptions.append("<option value=\"").append(state).append("\">").append(state).append("</option>");
					}
					stateJson.put(stateCountry, stateOptions.toString());
				}
				JSONArray countryStateDetails = new JSONArray();
				countryStateDetails.put(stateJson);
				map.put("country_state_details", countryStateDetails);
			}
		}
		if(((Boolean) AccountsConfiguration.getConfigurationTyped("password.info.error.codes", true))) {
			map.put("zaPasswordPolicy", SignupUtil.getPasswordPolicyInfo(WebClientUtil.getPasswordPolicy(null)));
		}
		
		JSONObject signUpConfig = new JSONObject();
		
		AppConfiguration ac = AppConfiguration.getInstance(serviceName);
		// Captcha is also forced when the service config does not require it, if unverified
		// signups from the detected country exceed the configured limit (default 20). A count of
		// 21 turns it on and issues a captcha digest.
		boolean isCaptchaRequired = Boolean.parseBoolean(ac.getValue(AppConfiguration.Config.SIGNUP_CAPTCHA_REQUIRED));
		if(!isCaptchaRequired) {
			int count = Util.getUnverifiedCountryBasedSignupCount(countryCode);
			if (count > (Integer) AccountsConfiguration.getConfigurationTyped("countrycode.limit.count.captcha", 20)) {
				isCaptchaRequired = true;
			}
		}
		signUpConfig.put("captcha_required", isCaptchaRequired);
		if(isCaptchaRequired) {
			signUpConfig.put("captchaDigest", JCaptcha.getCaptchaDigest());
		}
		boolean isNewsletterRequired = Boolean.parseBoolean(ac.getValue(AppConfiguration.Config.SIGNUP_NEWSLETTER_REQUIRED));
		signUpConfig.put("newsletter_required", isNewsletterRequired);
		boolean countrySwitchEnabled = Boolean.parseBoolean(ac
				.getValue(AppConfiguration.Config.SIGNUP_COUNTRY_SWICH_REQUIRED));
		// The country-code switch is always enabled when the service config enables it; otherwise
		// only when the request sends countrychange=true.
		map.put("enableCCSwitch", !countrySwitchEnabled ? "true".equals(request.getParameter("countrychange")) : true);

		// The mode comes from the service's configured default, then the request's "mode"
		// parameter, then DataHandler's default if the string maps to no SignupMode.
		// signup_defaultmode keeps the raw string, which can differ from the resolved mode.
		String defaultMode = ac.getValue(AppConfiguration.Config.SIGNUP_DEFAULT_MODE);
		defaultMode = Util.isValid(defaultMode) ? defaultMode : request.getParameter("mode");
		map.put("signup_defaultmode", defaultMode);
		AccountsInternalConst.SignupMode sm = AccountsInternalConst.SignupMode.getEnum(defaultMode);
		if (sm == null) {
			sm = DataHandler.getInstance().getDefaultSignupMode();
		}

		signUpConfig.put("email_required", sm.isEmailRequired);
		signUpConfig.put("password_required", sm.isPasswordRequired);
		if (sm.isPasswordRequired) {
			signUpConfig.put("minpwdlen", AccountsConfiguration.MINIMUM_PASSWORD_LENGTH.toStringValue());
		}
		signUpConfig.put("mobile_required", sm.isMobileRequired);
		signUpConfig.put("username_required", (sm.isUserNameResquired));
		signUpConfig.put("rmobile_required", sm.isRecoveryRequired);
		// A mode needing both email and mobile collapses into one field that accepts either:
		// emailormobile_required is set and both individual flags are cleared.
		if(sm.isEmailRequired && sm.isMobileRequired) {
			signUpConfig.put("emailormobile_required", true);
			signUpConfig.put("mobile_required", false);
			signUpConfig.put("email_required", false);
		}
		boolean useHomeURL = "true".equals(request.getParameter("use_homeurl"));
		String redirectAppUrl = Util.getBackToURL(serviceName, request.getParameter("serviceurl"), useHomeURL);
		signUpConfig.put("csrfParamName", SecurityUtil.getCSRFParamName(request));
		signUpConfig.put("service_url", redirectAppUrl);
		signUpConfig.put("service_name", serviceName);

		// Runs after all fixed keys are set, so the echoed script parameters are layered onto the
		// finished config.
		TemplateUtil.updateParameters(request, signUpConfig, SIGNUP_SCRIPT_PARAMS);

		map.put("signUpConfig", signUpConfig);

		// Messages with no arguments are fetched in one call; those needing arguments are
		// formatted below, and the username-length entry replaces its unformatted copy.
		Map<String, String> i18nMap = I18NUtil.getMessages("IAM.NEW.SIGNUP.TITLE", "IAM.ERROR.LASTNAME.MANDATORY",
				"IAM.ERROR.EMAIL.INVALID", "IAM.ERROR.ENTER.LOGINPASS", "IAM.ERROR.WORD.IMAGE",
				"IAM.ERROR.INVALID_IMAGE_TEXT", "IAM.ERROR.GENERAL", "IAM.SIGNUP.ACCOUNT.PROGRESS",
				"IAM.ERROR.VALID.VALUE", "IAM.REGISTER.ACCOUNT.CONFIRMATION", "IAM.SIGNUP.CONFIRMATION.VERIFY.EMAIL",
				"IAM.SIGNUP.CONFIRMATION.RIGHT.TO.DEACTIVATE.NEW", "IAM.BUTTON.CONTINUE.SIGNIN",
				"IAM.ERROR.SIGNUP.NOT.ALLOWED", "IAM.DOMAIN.CHECK_MESSAGE", "IAM.EMAIL.DOMAIN.SUGGESTION.FULL",
				"IAM.ERROR.IDP.VALID.DOMAIN", "IAM.SIGNIN.IDP.GAPPS.DOMAIN", "IAM.PASSWORD",
				"IAM.ERROR.USERNAME.NOOF.CHARS", "IAM.ERROR.EMAIL.OR.MOBILE.INVALID", "IAM.ERROR.INVALID_PHONE",
				"IAM.MOBILE.ENTER.INVALID.MOBILE", "IAM.MOBILE.COUNTRYCODE.NOTE", "IAM.MOBILE.COUNTRYCODE.EXAMPLE",
				"IAM.PHONE.ENTER.VALID.MOBILE", "IAM.INVALID.FIRSTNAME",
				"IAM.ERROR.TERMS.POLICY", "IAM.SIGNUP.AGREE.TERMS.OF.SERVICE", "IAM.ERROR.VALID.OTP", "IAM.SIGNIN.SUCCESS.OTP.SENT",
				"IAM.NEW.SIGNUP.EMAIL.VERIFY.DESC", "IAM.NEW.SIGNUP.FIRSTNAME.VERIFY.SPL.CHARACTER", 
				"IAM.NEW.SIGNUP.LASTNAME.VERIFY.SPL.CHARACTER", "IAM.NEW.SIGNUP.FIRSTNAME.VALID", "IAM.NEW.SIGNUP.LASTNAME.VALID",
				"IAM.TFA.RESEND.OTP.COUNTDOWN", "IAM.NEW.SIGNIN.RESEND.OTP", "IAM.ERROR.USERNAME.MANDATORY", 
				"IAM.SIGNUP.ERROR.DIALING.CODE", "IAM.ERROR.USERNAME.ONLY.ALPANUMERIC",
				"IAM.ERROR.WRONG.CONFIRMPASS", "IAM.ERROR.USERNAME.STARTSWITH",
				"IAM.US.STATE.SELECT", "IAM.ERROR.USERNAME.CONSECUTIVE.DOTS", "IAM.PASSWORD.SHOW", "IAM.PASSWORD.HIDE",
				"IAM.NEW.SIGNUP.DOMAIN.CHANGE.DESC", "IAM.NEW.SIGNUP.COUNTRY.CHANGE.DESC", "IAM.NEW.SIGNUP.DOMAIN.CHANGE.FINAL.DESC",
				"IAM.ERROR.USERNAME.INCORRECT.ATLEAST.ONEALPHA", "IAM.ERROR.USERNAME.ATLEAST.ONEALPHA",
				"IAM.NEW.SIGNUP.MOBILE.VERIFY.DESC","IAM.MOBILE.OTP.REMAINING.COUNT", "IAM.MOBILE.OTP.MAX.COUNT.REACHED");
		i18nMap.put("IAM.ERROR.EMAIL.SPECIAL.CHARACTER", I18NUtil.getMessage("IAM.ERROR.EMAIL.SPECIAL.CHARACTER"));
		i18nMap.put("IAM.ERROR.PASS.LEN", I18NUtil.getMessage("IAM.ERROR.PASS.LEN",
				Util.getUserPasswordDefaultMinLength()));
		i18nMap.put("IAM.ERROR.PASSWORD.MAXLEN", I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN", Util.getUserPasswordDefaultMaxLength()));
		i18nMap.put("IAM.REGISTER.ANTISPAM.ERROR",
				I18NUtil.getMessage("IAM.REGISTER.ANTISPAM.ERROR", AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.getValue().toString()));
		String adminEmailId = AccountsConfiguration.ADMIN_EMAIL_ID.getValue().toString();
		String emailDomain = adminEmailId.split("@")[1];
		emailDomain = emailDomain.contains(">") ? emailDomain.substring(0,emailDomain.length() - 1) : emailDomain; 
		i18nMap.put("IAM.SIGNUP.CONFIRMATION.EMAIL.TIP", I18NUtil.getMessage("IAM.SIGNUP.CONFIRMATION.EMAIL.TIP", IAMEncoder.encodeHTMLAttribute(adminEmailId), IAMEncoder.encodeHTMLAttribute(emailDomain)));
		i18nMap.put("IAM.ERROR.USERNAME.NOOF.CHARS", 
				I18NUtil.getMessage("IAM.ERROR.USERNAME.NOOF.CHARS", AccountsConfiguration.MIN_USERNAME_LENGTH.getValue().toString(), AccountsConfiguration.MAX_USERNAME_LENGTH.getValue().toString()));
		
		// The script receives the messages as a single JSON string.
		map.put("i18nArray", new JSONObject(i18nMap).toString());
		map.put("zdtdomainUrl", AccountsConfiguration.getConfiguration("antispam.zdtoken.url", "https://zdtoken.example"));
		// zaConstants is the "config" entry of the hash TemplateLoader computes over the SIGNUPNEW
		// CSS file list.
		map.put("zaConstants",
				TemplateLoader.getZAHash(request,
						com.zoho.accounts.internal.util.Util
								.getCSSFiles(AccountsConstants.Screen.SIGNUPNEW.getScreenName()), true)
						.get("config"));
		// CSS URLs are sent unless loadcss=false. Each comma-separated entry is resolved under
		// "/accounts", and the final comma is removed, which is possible because split always
		// yields at least one element.
		boolean loadCSS = !"false".equals(request.getParameter("loadcss"));
		if(loadCSS) {
			String[] cssUrlArray = com.zoho.accounts.internal.util.Util.getCSSFiles(AccountsConstants.Screen.SIGNUPNEW.getScreenName()).split(",");
			StringBuilder cssURLS = new StringBuilder();
			for(String s: cssUrlArray)
			{
				cssURLS.append(StaticContentLoader.getStaticFilePath("/accounts" + s)).append(",");
			}
			cssURLS = cssURLS.deleteCharAt(cssURLS.length() - 1);
			map.put("cssURLs", cssURLS.toString());
		}
		// JS URLs are always sent, resolved the same way as the CSS list.
		String[] jsUrlArray = com.zoho.accounts.internal.util.Util.getJSFiles(AccountsConstants.Screen.SIGNUPNEW.getScreenName()).split(",");
		StringBuilder jsURLS = new StringBuilder();
		for(String s: jsUrlArray)
		{
			jsURLS.append(StaticContentLoader.getStaticFilePath("/accounts" + s)).append(",");
		}
		jsURLS = jsURLS.deleteCharAt(jsURLS.length() - 1);
		map.put("jsURLs", jsURLS.toString());
		// Renders the static signup screen with the whole model; an exception from any step above
		// propagates to the caller.
		TemplateLoader.loadScreenContent(request, "AaaServer", AccountsConstants.Screen.SIGNUPSTATIC.getScreenName(), map, response.getWriter());
	}
}
