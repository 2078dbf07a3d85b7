/*
 * Drives sign-in for the accounts web application, mainly for client portals: the page-based GET
 * flow, the JSON password POST, client API tickets, widget tickets and remote JWT login.
 * validate() fills the shared fields (params, authheader, requestedAccount, the SAML flags and
 * isValidrequest), and every handler reads them, so validate must run before any handler. A GET
 * with no session cookie leads to a SAML redirect or the login page. A GET with a session is
 * validated and redirected onward. A POST looks up the user, checks the account and commits an
 * auth cookie, and any failure is turned into JSON by sendErrorResponse.
 */
package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.Screen;
import com.zoho.accounts.AccountsConstants.UserStatus;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.User.MobileScreenName;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AgentResourceProto.ZAID;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer.ClientFederatedDetails;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.accounts.actions.oauth2.client.ClientUserOAuth;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.AuthResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.TokenPairAuthoTokenType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.templateengine.util.TemplateUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import freemarker.template.SimpleHash;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.ServletException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds request-scoped state: each field below is set per request by validate or by a handler and
 * read by the other methods of this class.
 */
public class SignIn extends ZohoActionSupport {
    private static final long                        serialVersionUID = 564218904276671127L;

    private static final Logger                      LOGGER           = Logger.getLogger(SignIn.class.getName());
    /**
     * Screen names of the desktop and mobile login templates; showLoginPage picks one of them and
     * may append "_client" to it.
     */
    private static final String                      ZA_SIGNIN        = Screen.SIGNIN.getScreenName();
    private static final String                      ZA_SIGNIN_MOBILE = Screen.SIGNIN_MOBILE.getScreenName();
    /**
     * Request parameter names that are copied into the sign-in script config (signinScript) and
     * the template's script params (showLoginPage).
     */
    private static final String[]                    SIGNIN_SCRIPT_PARAMS = { "servicename", "serviceurl", "portal", "client_portal", "load_iframe", "scopes", "appname", "load_css", "service_language", "dcc" };
    public static final String                       SIGNIN_TRACK_COOKIE    = "stk";
    /**
     * Session credentials read from cookies in validate; null means no signed-in session, which
     * decides between the login page and the logged-in flow in handleGetRequest.
     * createClientAuthToken may replace it with an API-ticket header.
     */
    protected AuthHeader                             authheader       = null;
    protected AuthenticationParams                          params           = null;
    /**
     * Passed to the login template as "isValidrequest"; stays false unless validate sets it.
     */
    protected boolean                                isValidrequest   = false;
    protected Account                         requestedAccount;
    /**
     * True once a SAML configuration is found for the requested account; the handlers then
     * redirect to the SAML request URL if that configuration is enabled.
     */
    protected boolean                                isSamlUser       = false;
    private AuthDomain.Saml                 saml             = null;
    /**
     * Outcome of handelwebAppRemoteLogin; it stays null while no error has occurred.
     */
    private OAuthErrorCode                           oauthErrorCode   = null;
    
    @Override
    public void validate() {
        // Parses the request once; every handler reads zaid, the client-user flag, credentials and
        // the ajax flag from this object.
        params = new AuthenticationParams(request);
        // Builds the header from the session cookie, scoped to the requested zaid and to whether
        // this is a client-user request.
        authheader    = TokenPairManager.initAuthHeaderFromCookieWithConfCheck(request, params.getZAID(), params.isClientUser());
        requestedAccount  = params.getRequestedAccount();
        
        // Cases: a client user with no resolved account gets false; a client user with an account
        // gets true; a non-client request gets true only when the account's zaid equals the
        // literal compared below; anything else keeps the default false.
        if (params.isClientUser() && requestedAccount == null) {
            isValidrequest = false;
        } else if (params.isClientUser() || requestedAccount != null && "456089".equals(requestedAccount.getZaid())) {
            isValidrequest = true;
        }
        if (requestedAccount != null) {
            // Marks the requested account as the current client portal before its SAML
            // configuration is fetched.
            IAMUtil.setCurrentClientPortal(requestedAccount.getZaid());
            try {
                // If the lookup throws ResourceException, it is logged and isSamlUser stays false,
                // so the request carries on as a non-SAML one.
                saml = Util.ORGAPI.getSaml(requestedAccount.getZaid(), "saml");
					if (saml != null) {
                    isSamlUser = true;
                //special handling for saml enforce remote login			
                isValidrequest = false;
                }				
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, null, e);
            }
        }
    }
    
    /**
     * Fills the template values for the sign-in script: the request config, CSS and JS URL lists
     * and constants. It returns the result name "success" and relies on params from validate.
     */
    public String signinScript() throws Exception {
    	JSONObject signInConfig = new JSONObject();
    	
    	// Copies into signInConfig each parameter of SIGNIN_SCRIPT_PARAMS that the request
    	// carries.
    	TemplateUtil.updateParameters(request, signInConfig, SIGNIN_SCRIPT_PARAMS);
		

        Account requestedAccount = params.getRequestedAccount();
        // Client users get their portal's custom CSS URL when one is set; otherwise, and for
        // non-client users, the screen's default CSS list is built below.
        String cssFiles  = params.isClientUser() ? ClientPortalUtil.getCustomCssUrl(requestedAccount.getZaid()) : null;
        if (cssFiles == null) {
            cssFiles  =  com.zoho.accounts.internal.util.Util.getCSSFiles(Screen.SIGNIN.getScreenName());
            // Each comma-separated path gets "/accounts" prepended and is resolved to a static
            // file path. Example: "/a.css,/b.css" becomes "S(/accounts/a.css),S(/accounts/b.css)",
            // where S is getStaticFilePath; split always yields at least one element, so there is
            // always a trailing comma to delete.
            String[] cssUrlArray = cssFiles.split(",");
            StringBuilder cssURLS = new StringBuilder();
            for(String s : cssUrlArray) {
                cssURLS.append(StaticContentLoader.getStaticFilePath("/accounts"+s)).append(",");
            }
            cssURLS = cssURLS.deleteCharAt(cssURLS.length()-1);
            cssFiles = cssURLS.toString();
        }
        setValue("signInConfig", signInConfig);
        // Only the literal "false" suppresses the CSS list; an absent load_css or any other value
        // still sets cssURLs.
        boolean notLoadCss = "false".equals(request.getParameter("load_css"));
        if (!notLoadCss) {
            setValue("cssURLs", cssFiles);
        }
        // The JS list is built the same way as the CSS list, with "/accounts" prepended, each path
        // resolved and the trailing comma removed.
        String[] jsUrlArray = com.zoho.accounts.internal.util.Util.getJSFiles(Screen.SIGNIN.getScreenName()).split(",");
        StringBuilder  jsURLS = new StringBuilder();
        for(String s : jsUrlArray) {
            jsURLS.append(StaticContentLoader.getStaticFilePath("/accounts"+s)).append(",");
        }
        jsURLS = jsURLS.deleteCharAt(jsURLS.length()-1);
    	setValue("jsURLs",jsURLS.toString());
    	// Passes only the "config" entry of the screen's template hash, with the boolean argument
    	// set to true.
    	setValue("zaConstants", TemplateLoader.getZAHash(request, Screen.SIGNIN.getScreenName(), true).get("config"));
        setValue("country_code_details", new JSONObject());
        setValue("country_state_details", new JSONObject());
	return "success";	
    }
	
    /**
     * Either redirects to the newer portal sign-in URL or renders the login template with the
     * identity-provider and sign-in maps.
     */
    private void showLoginPage(Account account) throws Exception {        
        // The configured service list is matched by case-insensitive substring. Example: with a
        // list of "AppOne,AppTwo", an app name of "apptwo" is blocked, and so is "App", because it
        // is a substring too.
        String serviceNames = AccountsConfiguration.getConfiguration("portal.old.signin.blocked.services", "ZohoCreator");
        boolean isBlockedService = serviceNames.toLowerCase().contains(params.getAppName().toLowerCase());
        String zaid = account.getZaid();
        // The redirect happens when the service is blocked or when the portal's ENABLE_NEW_SIGNIN
        // configuration is "true".
        if (isBlockedService || "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_NEW_SIGNIN.getConfigName()))) {
            StringBuilder newSigninUri = new StringBuilder("/accounts/p/"+zaid+"/signin?");
            // Only these parameters are carried over to the new sign-in URL; each value present is
            // URL-encoded in UTF-8 and followed by "&".
            String[] signinParams = {"servicename", "serviceurl", "service_language", "css_url", "hide_fp", 
                "hide_fs", "hidezoho", "hidegooglesignin", "hidefbconnect", "hidelinkedin", "hideazure","hideapple", "hide_change", "darkmode", "email_readonly", "orgtype","load_iframe"};
                
            String paramValue = null;
            for (String paramName : signinParams) {
                paramValue = request.getParameter(paramName);
                if (paramValue != null) {
                    newSigninUri = newSigninUri.append(paramName).append("=").append(URLEncoder.encode(paramValue, "UTF-8")).append("&");
                }
            }
            // Drops the last character: the trailing "&" when any parameter was added, otherwise
            // the "?". Example: with no parameters, the result is "/accounts/p/<zaid>/signin".
            newSigninUri = newSigninUri.deleteCharAt(newSigninUri.length()-1);
            
            response.sendRedirect(request.getContextPath() + newSigninUri.toString());
            return;
        }
        response.setContentType("text/html");
        String servicename = params.getAppName();
        String template = ZA_SIGNIN;
        Map<String, Object> map = new HashMap<>();
        // Identity providers are hidden when the "using.googleyahoo" configuration (default
        // "true") is not "true", or when the request sends hideidp=true.
        boolean hideIdp = !"true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("using.googleyahoo", "true")) || "true".equalsIgnoreCase(request.getParameter("hideidp"));
        Pattern allowedIDP = null;
        if (!hideIdp && account != null ) {
            // The account's "client.allowed.idps" value is compiled as a regex, and each provider
            // flag below is true only when that regex fully matches (matches()) the provider's
            // prefix. An alternation of two prefixes turns on just those two flags.
            AccountConfiguration ac = Accounts.getAccountConfigurationURI(account.getZaid(), "client.allowed.idps").GET();
            if (ac != null) {
                allowedIDP = Pattern.compile(ac.getConfigValue());
            }
        }
        String dcc = request.getParameter("dcc");
        SimpleHash openIdMap = new SimpleHash();
        // showidp is true whenever a pattern was loaded, even if it matches no provider prefix.
        openIdMap.put("showidp", allowedIDP != null);
        if (params.isClientUser()) {
            openIdMap.put("zoho", allowedIDP != null && allowedIDP.matcher(ClientFederatedDetails.ZOHO.getProviderPrefix()).matches());
            openIdMap.put("zohoname", AccountsConstants.IdentityProvider.ZOHO.name());
        } else {
            openIdMap.put("zoho", false);
        }
        // The CSRF cookie name is put into the map only when dcc is not "true"; the dcc flag
        // mirrors that choice.
        if (!"true".equals(dcc)) {
        	String csrfCookieName = SecurityUtil.getCSRFCookieName(request);
            openIdMap.put("csrfCookieName", csrfCookieName);
            
            openIdMap.put("dcc", false);
        } else {
	        openIdMap.put("dcc", true);
        }        
        openIdMap.put("google", allowedIDP != null && allowedIDP.matcher(ClientFederatedDetails.GOOGLE.getProviderPrefix()).matches());
        openIdMap.put("facebook", allowedIDP != null && allowedIDP.matcher(ClientFederatedDetails.FACEBOOK.getProviderPrefix()).matches());
        openIdMap.put("linkedin", allowedIDP != null && allowedIDP.matcher(ClientFederatedDetails.LINKEDIN.getProviderPrefix()).matches());
        openIdMap.put("azure", allowedIDP != null && allowedIDP.matcher(ClientFederatedDetails.AZURE.getProviderPrefix()).matches());
        openIdMap.put("googlename", IdentityProvider.GOOGLE.name());
        openIdMap.put("yahooname", IdentityProvider.YAHOO.name());
        openIdMap.put("facebookname", IdentityProvider.FACEBOOK.name());
        openIdMap.put("twittername", IdentityProvider.TWITTER.name());
        openIdMap.put("linkedinname", IdentityProvider.LINKEDIN.name());
        openIdMap.put("azurename", IdentityProvider.AZURE.name());
        openIdMap.put("frtpassurl", Util.getIAMURL()+"/accounts/password");
        openIdMap.put("signupurl", Util.getIAMURL()+"/account/register");
        openIdMap.put("isclient", String.valueOf(params.isClientUser()));
        // setSameSite is false for user agents that the cookie helper flags as incompatible with
        // SameSite.
        openIdMap.put("setSameSite", !IAMCookie.SameSiteCookie.isSameSiteIncompatibleClient(request.getHeader("User-Agent")));
        map.put("zidp", openIdMap);

        HashMap<String, Object> signinParams = new HashMap<>();
        signinParams.put("scriptParams", TemplateUtil.getScriptParams(request, SIGNIN_SCRIPT_PARAMS));
        signinParams.put("copyrightYear", Util.getCopyRightYear());
        signinParams.put("isValidrequest", isValidrequest);
        // The default display name is a localized message; a client user with an account gets the
        // account's own name, plus a logo flag when a logo URI exists.
        String accountName = Util.getI18NMsg(request, "IAM.ZOHO.ACCOUNTS");
        boolean isPartnerLogo = false;
        if (params.isClientUser() && account != null) {
            accountName = account.getAccountName();
            if (Accounts.getLogoURI(zaid) != null) {
                isPartnerLogo = true;
            }
        }
        // The name is HTML-encoded because account data is written into the page.
        signinParams.put("accountName", IAMEncoder.encodeHTML(accountName));
        signinParams.put("zaid", zaid);
        signinParams.put("isLogoExist", isPartnerLogo);
        boolean hideTitle = "true".equals(request.getParameter("hidetitle"));
        signinParams.put("showTitle", !hideTitle);
        map.put("signin", signinParams);
        String userAgent = request.getHeader("User-Agent");
        // Templates are chosen in order. A mobile user agent, without goto=true, on a non-client
        // request uses the mobile template. A client request with newmobilepage=true uses the
        // mobile "_client" template. Then, if the app sets "seperate.client.login" to true, a
        // client request appends "_client" again, so both together give the mobile name plus
        // "_client_client".
        if(com.zoho.accounts.internal.util.Util.isMobileUserAgent(userAgent) && !Boolean.parseBoolean(request.getParameter("goto")) && !params.isClientUser()) {
            template = ZA_SIGNIN_MOBILE;
        }
        if(params.isClientUser() && request.getParameter("newmobilepage") != null && "true".equalsIgnoreCase(request.getParameter("newmobilepage"))) {
        	template = ZA_SIGNIN_MOBILE+"_client";
        }
        if(params.isClientUser() && "true".equals(AppConfiguration.getConfiguration(servicename, "seperate.client.login", "false"))) {
            template = template + "_client";
        }
        // Renders straight into the response writer; the zaid argument is null when no account is
        // known.
        TemplateLoader.loadScreenContent(request, account != null ? account.getZaid() : null, servicename, template, map, response.getWriter(), params.isClientUser());
    }

    /**
     * Exposes params to the included authorize JSP as the request attribute "oauth.params".
     */
    private void showAuthorizationPage() throws ServletException, IOException {
        request.setAttribute("oauth.params", params);
        request.getRequestDispatcher(request.getContextPath()+"/jsp/authorize.jsp").include(request, response);
    }

    @Override
    public void handleGetRequest() throws Exception {
        if (authheader == null) {
            String servicename = request.getParameter("servicename");
            String serviceurl = request.getParameter("serviceurl");
            if (isSamlUser) {
                if (saml.getIsSamlEnabled()) {
                    // servicename goes through String.valueOf, so a missing value is encoded as
                    // "null"; serviceurl is encoded as given.
                    String url = "/accounts/csamlrequest/"+requestedAccount.getZaid()+"?serviceurl="+URLEncoder.encode(serviceurl, "UTF-8")+"&servicename="+URLEncoder.encode(String.valueOf(servicename), "UTF-8"); //NO I18N
                    response.sendRedirect(url);
                    return;
                }
            }
            showLoginPage(requestedAccount);
            return;
        }
        handleAllReadyLoggedInGetRequest();
    }
    
    /**
     * Validates an existing session for the requested portal, then redirects to the URL chosen by
     * authResponse or shows the page that the error code calls for.
     */
    public void handleAllReadyLoggedInGetRequest() throws Exception {
        try {
            AuthResponse authResponse = new AuthResponse(response, params);
            AuthenticationUtil.validateNonClientUser(authheader, params, request, response, authResponse);
            // Checked again after the non-client validation; a null header still falls back to the
            // login page.
            if (authheader == null) {
                showLoginPage(requestedAccount);
                return;
            }
            try {
                // The serviceurl must be a trusted domain of the portal. invalid_redirect_uri
                // sends the browser to the client error page with the error code name, and any
                // other OAuthException is rethrown.
                ClientPortalUtil.validatePortalTrustedDomainWithZAID(request, requestedAccount.getZaid(), request.getParameter("serviceurl"));
            } catch (OAuthException e) {
                if (OAuthErrorCode.invalid_redirect_uri.equals(e.getErrorCode())) {
                    response.sendRedirect("/accounts/clienterror?error="+e.getErrorCode().name()); //NO I18N
                    return;
                }
                throw e;
            }
            Authenticator authUtil = Authenticator.getInstance(requestedAccount, null, authResponse, authheader);

            // Token-pair handling runs only if validateUser left no error in authResponse; the
            // second hasError check then also covers errors raised by that handling.
            authUtil.validateUser();
            if (!authResponse.hasError()) {
                // Token-pair headers have their temp token digest handled for the current server
                // name; other headers are validated through the token-pair path for the requested
                // account.
                if (authheader instanceof TokenPairAuthHeader) {
                    authUtil.handleTempTokenDigestForOtherBaseDomains((TokenPairAuthHeader) authheader, request.getServerName(), params.isClientAuth());
                } else {
                    authUtil.validateUsingTokenPair(request,requestedAccount,params.isClientUser(),params.isClientAuth());
                }
            } 
            if (authResponse.hasError()) {
                // TFA codes go to the TFA pages, NON_TRUSTED_DOMAIN to the authorization JSP, and
                // every other error code to the login page.
                switch (authResponse.getErrroCode()) {
                case TFA_ENFORCE_ORG:
                    showTFASetUpPage();
                    return;
                case INVALID_TFA:
                    showTFAPage();
                    return;
                case NON_TRUSTED_DOMAIN:
                    showAuthorizationPage();
                    return;
                default:
                    showLoginPage(requestedAccount);
                    return;
                }
            }
            // On success, the redirect target comes from authResponse as set by the authenticator
            // calls above.
            response.sendRedirect(authResponse.getRedirectURL()); 

            return;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            throw ex; //NO I18N
        }
    }
    
    private void showTFAPage() {
        
    }

    private void showTFASetUpPage() {
        
    }

    @Override
    public void handlePostRequest() throws Exception {
        try {
            // CORS headers are set before the preflight check, so a preflight response carries
            // them and returns with no body.
            CrossDomainUtil.setAccessControlHeaders(request, response);
            if (CrossDomainUtil.isPreflightedRequest(request)) {
                return;
            }
            // no-store keeps the sign-in result from being cached.
            response.setHeader("Cache-Control", "no-store");//NO I18N
            response.setHeader("Content-Type", "application/json");//NO I18N
            params.validateParams();

            Account.User user = null;
            String zaid = null;
            String userName = params.getUsername();
            String passwordFromRequest = params.getPassword();
            String captcha = request.getParameter("captcha"); //NO I18N
            String cdigest = request.getParameter("cdigest"); //NO I18N
            // The HIP key is per remote address and is set as a request attribute before the HIP
            // check, which receives the request. Once the check reports HIP control, a captcha
            // must accompany the sign-in, or invalid_captcha is thrown.
            String hipUserName  = "_HIP_" + request.getRemoteAddr();
            request.setAttribute("hip_username", hipUserName);
            if (DosControllerUtil.isUnderHIPControl(request, 10L, DosControllerUtil.getSignInLockPeriodTime())) {
                if (!JCaptcha.verifyCaptcha(cdigest, captcha)) {
                    throw new OAuthException(OAuthErrorCode.invalid_captcha);
                }
            }
            zaid = params.getZAID();
            // Client-user sign-in needs the portal zaid; without it the request fails with
            // invalid_account.
            if (params.isClientUser()) {
                if (zaid == null) {
                    throw new OAuthException(OAuthErrorCode.invalid_account);
                }
            }
            // Falls back to "AaaServer" when the servicename parameter is not valid.
            String servicename = com.zoho.accounts.internal.util.Util.isValid(request.getParameter("servicename")) ? request.getParameter("servicename") : "AaaServer";
            String serviceurl = request.getParameter("serviceurl");                 
            boolean isTrustedDomainEnabled = false;
            // If SAML is enabled for the portal, the user is redirected to the SAML request URL
            // before any user lookup or password check; a null serviceurl is encoded as "null".
            if (isSamlUser && saml.getIsSamlEnabled()) {
                String url = "/accounts/csamlrequest/"+zaid+"?serviceurl="+URLEncoder.encode(String.valueOf(serviceurl), "UTF-8")+"&servicename="+URLEncoder.encode(servicename, "UTF-8"); //NO I18N
                response.sendRedirect(url);
                return;
            }            
            // The user is found within the portal when a zaid is known, otherwise by email or by
            // username across accounts. In each case the user's email and mobile sub-resources are
            // loaded too.
            if (zaid != null) {
                user = AuthenticationUtil.getUserWithSubResourceForClient(zaid, userName, params.isEmail());
            } else if (params.isEmail()) {
                ZAID.ZUID.Email email = AuthenticationUtil.getEmail(userName);
                if (email != null) {
                    user = Accounts.getUserURI(email.getParent().getZaid(), email.getParent().getZuid()).addSubResource(Accounts.RESOURCE.USEREMAIL.table())
                                                                                                        .addSubResource(Accounts.RESOURCE.USERMOBILE.table())
                                                                                                        .GET();
                }                
            } else {
                ZAID.ZUID.UserName uname = AuthenticationUtil.getUserName(userName);
                if (uname != null) {
                    user = Accounts.getUserURI(uname.getParent().getZaid(),uname.getParent().getZuid())
                                    .addSubResource(Accounts.RESOURCE.USEREMAIL.table())
                                    .addSubResource(Accounts.RESOURCE.USERMOBILE.table())
                                    .GET();
                }
            }
            // Email logins fail as invalid_user and others as invalid_mobile, which
            // sendErrorResponse reports with different messages.
            if (user == null) {
                if (params.isEmail()) {
                    throw new OAuthException(OAuthErrorCode.invalid_user);
                } else {
                    throw new OAuthException(OAuthErrorCode.invalid_mobile);
                }
            }
            // The account is loaded from the user's own parent zaid. A client-user request also
            // requires a CLIENT account type; a disabled account fails as disabled_account.
            Account account = Accounts.getAccountURI(user.getParent().getZaid()).GET();
            if (account == null || (params.isClientUser() && !account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()))) {
                throw new OAuthException(OAuthErrorCode.invalid_account);
            }
            if (!account.getIsEnabled()) {
                throw new OAuthException(OAuthErrorCode.disabled_account); 
            }
            // From here on, zaid is the user's own account rather than the request's zaid.
            zaid = user.getParent().getZaid();
            // The unconfirmed-email check runs only when the global switch (default "true") is on,
            // the portal does not set "allow.unconfirmeduser" to "true", and the login is by
            // email.
            if ("true".equals(AccountsConfiguration.getConfiguration("check.portal.unconfirmeduser", "true"))) {
	            String isAllowUnconfirmed = Util.clientPortalAPI.getClientPortalConfiguration(zaid, "allow.unconfirmeduser");
	            if (!"true".equals(isAllowUnconfirmed) && params.isEmail()) {
	            	UserEmail ue = Accounts.getUserEmailURI(user.getParent().getZaid(), user.getZuid(), userName).GET();
	                if (ue != null && !ue.getIsVerified()) {
	                    throw new OAuthException(OAuthErrorCode.unconfirmed_user); 
	                }
	            }
            }
            
            // For mobile logins, marks the mobile number as verified and the mobile screen name
            // status as 1 when they are not already.
            if (!params.isEmail()) {
				try {
					if (com.zoho.accounts.internal.util.Util.isValidPhoneNumber(userName) || IAMUtil.isValidIAMMobileFormat(userName)) {
						String mobileScreenName = null;
						String userMobilenName = null;
						UserMobile um = null;
						// A dashed username is taken as a screen name, and the part after the
						// first dash is the mobile key. Example: "1-5550100" gives mobile
						// "5550100" and screen name "1-5550100". Without a dash, the screen name
						// is built from the country's ISD code and the number, and it stays null
						// if no mobile record exists.
						if (userName.contains("-")) { // No I18N
							mobileScreenName = userName;
							userMobilenName = mobileScreenName.substring(mobileScreenName.indexOf("-") + 1);
							um = RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, user.getZuid(), userMobilenName));
						} else {
							userMobilenName = userName;
							um = RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, user.getZuid(), userMobilenName));
							if (um != null)
								mobileScreenName = UserPhone.formatToIAMMobile((SMSUtil.getISDCode(um.getCountryCode()) + ""), userMobilenName);
						}
						if (um != null && !um.getIsVerified()) {
							RestProtoUtil.PUT(Accounts.getUserMobileURI(zaid, user.getZuid(), userMobilenName), UserMobile.newBuilder().setIsVerified(true).build());
						}
						MobileScreenName mcsr = RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, user.getZuid(), mobileScreenName));
						if (mcsr != null && mcsr.getUserMobileStatus() != 1) {
							RestProtoUtil.PUT(Accounts.getMobileScreenNameURI(zaid, user.getZuid(), mobileScreenName),
									MobileScreenName.newBuilder().setUserMobileStatus(1).build());
						}
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Exception while confirming mobile user", ex);
				}
			}
            
            // The header carries the zuid and the submitted password, and the authenticator checks
            // them inside validateandGenerateAccountsAgentCookie.
            AuthHeader ah = new AuthHeader();
            ah.setZuid(user.getZuid());
            ah.setPassword(passwordFromRequest);
            AuthResponse authResponse = new AuthResponse(response, params);
            Authenticator auUtil = Authenticator.getInstance(account, user, authResponse,ah);
            // The serviceurl must be trusted for the user's portal before the cookie is generated.
            ClientPortalUtil.validatePortalTrustedDomain(request, user, serviceurl);
            auUtil.validateandGenerateAccountsAgentCookie(request, response,params);
            // The failed-sign-in counter is cleared only after the credentials and cookie steps
            // return without throwing.
            DosControllerUtil.clearUserSignInCount(request);
            auUtil.commitResponse(request, response,params.isAjax());
        } catch (Exception e) {
            if (e instanceof OAuthException) {
                LOGGER.log(Level.FINE, null, e);
            } else {
                LOGGER.log(Level.SEVERE, null, e);
            }
            sendErrorResponse(e);
            return;
        }          
    }
    
    /**
     * Maps the exception to an error code (non-OAuth exceptions become invalid_request) and writes
     * a JSON error, but only for ajax requests; nothing is written here otherwise.
     */
    private void sendErrorResponse(Exception ex) throws ServletException, IOException, JSONException {
        OAuthErrorCode errorCode = null;
        if (ex instanceof OAuthException) {
            errorCode = ((OAuthException) ex).getErrorCode();
        } else {
            errorCode = OAuthErrorCode.invalid_request;
        }
        if (params.isAjax()) {
            AjaxResponse ar  = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);
            // Counts each failed ajax sign-in for this request; that count feeds
            // isUnderHIPControl, which is what makes the POST handler start requiring a captcha.
            DosControllerUtil.setUserSignInCount(request);
            switch (errorCode) {
            case invalid_mobile:
                ar.addError(I18NUtil.getMessage("IAM.ERROR.EMAIL.OR.MOBILE.INVALID"));
                break;
            case invalid_user:
                ar.addError(I18NUtil.getMessage("IAM.ERROR.INVALID.CREDENTIAL"));
                break;
            case invalid_username:
                // Username, password and captcha errors are attached to their field names; the
                // other known codes become general messages.
                ar.addError("username", I18NUtil.getMessage("IAM.ERROR.EMAIL.INVALID"));
                break;
            case invalid_password:
                ar.addError("password", I18NUtil.getMessage("IAM.ERROR.INVALID.PASS"));
                break;
            case invalid_captcha:
                ar.addError("captcha", I18NUtil.getMessage("IAM.ERROR.INVALID_IMAGE_TEXT"));
                break;
            case inactive_user:
                ar.addError(I18NUtil.getMessage("IAM.ERROR.USER_NOT_ACTIVE"));
                break;
            case unconfirmed_user:
                ar.addError(I18NUtil.getMessage("IAM.ERROR.UNCONFIRMED.USER"));
                break;
            case disabled_account:
                ar.addError(I18NUtil.getMessage("IAM.ERROR.DISABLED.USER"));
                break;
            case invalid_redirect_uri:
                ar.addError(I18NUtil.getMessage("IAM.OAUTH.INVALID.REDIRECT.URI"));
                break;
            default:
                // Unmapped codes are returned as the raw enum name.
                ar.addError(errorCode.name());
            }
            // show_captcha tells the client to show a captcha once HIP control applies, or right
            // after a wrong captcha.
            if (DosControllerUtil.isUnderHIPControl(request, 10L, DosControllerUtil.getSignInLockPeriodTime()) || errorCode == OAuthErrorCode.invalid_captcha) {
                ar.addToData("show_captcha", true);
            }
            // The JSON is wrapped through CrossDomainUtil so that cross-domain callers can read
            // it.
            response.getWriter().print(CrossDomainUtil.getResponse(request, response, ar.toString(), false));
        }
    }
    
	/**
	 * Issues an API ticket for a client user, either from a username and password or from an
	 * existing API-ticket header, and writes {"token": ...} or {"msg": error}.
	 */
	public void createClientAuthToken() throws Exception {
		try {
			response.setHeader("Cache-Control", "no-store");// NO I18N
			response.setHeader("Content-Type", "application/json"); // NO I18N
			OAuthConstants.OAuthAccessGrantType grantType = params.getGrantType();
			Account.User user = null;
			String zaid = null;
			AuthHeader ah = null;
			// When neither username nor password is valid, the grant becomes none whatever was
			// requested. Example: grant_type=password with no credentials takes the API-ticket
			// branch.
			grantType = !com.zoho.accounts.internal.util.Util.isValid(params.getUsername()) && !com.zoho.accounts.internal.util.Util.isValid(params.getPassword()) ? OAuthConstants.OAuthAccessGrantType.none : grantType; // No I18N
			switch (grantType) {
			case password:
				params.validateParams();
				String userName = params.getUsername();
				String passwordFromRequest = params.getPassword();
				// Here the HIP key combines the username and the client IP; throttled requests
				// fail with access_denied.
				String hipUserName = userName + "_HIP_" + IAMProxy._getIAMInstance().getRemoteIPAddr(request);
				request.setAttribute("hip_username", hipUserName);
				if (DosControllerUtil.isUnderHIPControl(request)) {
					throw new OAuthException(OAuthErrorCode.access_denied);
				}
				zaid = params.getZAID();
				// The user is looked up by email (with an email criteria) or by screen name inside
				// the given zaid; without a zaid the user stays null and fails as invalid_user
				// below.
				if (zaid != null) {
					if (params.isEmail()) {
						user = Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(), zaid, (Accounts.RESOURCE.USER.table() + "." + Accounts.RESOURCE.USEREMAIL.table()), userName)
								.addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, userName)).GET();
					} else {
						user = Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(), zaid, (Accounts.RESOURCE.USER.table() + "." + Accounts.RESOURCE.SCREENNAME.table()), userName).GET();
					}
				}
				// Only client users may use the password grant; others fail as invalid_user even
				// when the user exists.
				if (!params.isClientUser()) {
					throw new OAuthException(OAuthErrorCode.invalid_user);
				}
				// The password is verified against the user's own account, and the user status
				// must be active.
				if (user == null || !AuthUtil.verifyPassword(user.getParent().getZaid(), user.getZuid(), passwordFromRequest)) {
					throw new OAuthException(OAuthErrorCode.invalid_user);
				}
				if (!UserStatus.isActive(user.getUserStatus())) {
					throw new OAuthException(OAuthErrorCode.inactive_user);
				}
				if (!params.isClientUser() && user.getUserEmailCount() > 0 && !user.getUserEmail(0).getIsVerified()) {
					throw new OAuthException(OAuthErrorCode.unconfirmed_user);
				}
				ah = new AuthHeader();
				ah.setZuid(user.getZuid());
				ah.setPassword(passwordFromRequest);
				break;
			default:
				// The API-ticket header is throttled per token and IP, and its zaid is taken from
				// the request. It must resolve to an active user, and that user must belong to a
				// client account.
				authheader = AuthHeaderManager.initAPITicketAuthHeader(request);
				if(authheader != null) {
					ah = authheader;
					hipUserName = ah.getAuthtoken() + "_HIP_" + IAMProxy._getIAMInstance().getRemoteIPAddr(request);
					request.setAttribute("hip_username", hipUserName);
					if (DosControllerUtil.isUnderHIPControl(request)) {
						throw new OAuthException(OAuthErrorCode.access_denied);
					}
					ah.setZaid(params.getZAID());
					user = validateAuthToken(ah,ah.getDomain(), true);
					if (user != null) {
						if(ClientPortalUtil.isClientAccount(user.getParent().getZaid())) {
							zaid = user.getParent().getZaid();
						} else {
							throw new OAuthException(OAuthErrorCode.invalid_account);
						}
					} else {
						throw new OAuthException(OAuthErrorCode.unsupported_response_type);
					}
				} else {
					throw new OAuthException(OAuthErrorCode.unsupported_response_type);
				}
			}
			// Guard: without a header or a zaid, the method returns without writing a body.
			if (ah == null || zaid == null) {
				return;
			}
			// scopes may repeat and is read as a list; the ticket also records desc and the
			// caller's remote address.
			String scopes[] = request.getParameterValues("scopes");
			String desc = request.getParameter("desc");
			String apiTicket = ProtoUtil.generateISCTicketForClientUser(zaid, ah.getZuid(), scopes, desc, request.getRemoteAddr());
			AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);
			ar.addToData("token", apiTicket);
			response.getWriter().print(ar.toString());
		} catch (Exception e) {
			// OAuthException codes are returned by name under "msg"; any other exception is
			// reported as internal_error_occured.
			AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response);
			if (e instanceof OAuthException) {
				LOGGER.log(Level.FINE, null, e);
				ar.addError("msg", ((OAuthException) e).getErrorCode().name()); // NO I18N
			} else {
				LOGGER.log(Level.SEVERE, null, e);
				ar.addError("msg", OAuthException.OAuthErrorCode.internal_error_occured.name()); // No I18N
			}
			response.getWriter().print(ar.toString());
		}
	}
    
    /**
     * Resolves an API-ticket header to its user. It returns null when the header is null or no
     * matching token exists, and throws AT104 when the user is not active.
     */
    public static Account.User validateAuthToken(AuthHeader authHeader, String domain, boolean checkApiTicket) throws Exception {
        if (authHeader == null) {
            return null;
        }
        // Only tokens of API type created in the API-ticket domain match.
        Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN,IAMProxy.getAPITicketDomain())
        .and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE,AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
       Account.User.UserAllDomainsToken.TokenPairAuthToken apiToken = Accounts.getTokenPairAuthTokenURI(authHeader.getZaid(), 
                                                                                     authHeader.getZuid(), 
                                                                                     "_@DOUBLE_SLASH@", 
                                                                                     authHeader.getAuthtoken()).getQueryString()
                                                                                                                                 .setCriteria(c)
                                                                                                                                 .build()
                                                                                                                                 .GET();
        if (apiToken != null) {
            String zaid = apiToken.getParent().getZaid();
            String zuid = apiToken.getParent().getZuid();
            // Loads the token owner with only the primary email sub-resource.
            Account.User user = Accounts.getUserURI(zaid, zuid)
                 .addSubResource(Accounts.RESOURCE.USEREMAIL.table(), 
                                 new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, true))
                 .GET();
            if (user != null && !UserStatus.isActive(user.getUserStatus())) {
                throw new IAMException(IAMErrorCode.AT104);
            }
            return user;
        }
        return null;
	}
    /**
	 * Generates a widget ticket for the current user.
	 */
    public void createWidgetToken() throws IOException, JSONException {
        // Creates a widget ticket for the current user. The first dash-separated part of
        // iscsignature names the app whose "widget.ticket.<clientId>" configuration must exist.
        // Example: "app1-x" with clientId "c9" reads key "widget.ticket.c9" from app1 and records
        // the domain "app1-c9". With no current user, an empty JSON object is written.
        User user = IAMUtil.getCurrentUser();
        String clientId = request.getParameter("portal_client_id");
        JSONObject jsonObj = new JSONObject();
        try {
            if (!com.zoho.accounts.internal.util.Util.isValid(clientId)) {
                throw new OAuthException(OAuthErrorCode.invalid_client);
            }
            String iscSignature = request.getParameter("iscsignature");
            String[] sigparams = iscSignature.split("-");
            String serviceKey = AppConfiguration.getConfiguration(sigparams[0], "widget.ticket." + clientId, null);
            if (serviceKey == null) {
                throw new OAuthException(OAuthErrorCode.invalid_client);
            }
            if (user != null) {
                try {
                    // The widget token is derived from the parent token of the current ticket's
                    // token pair; if that pair is missing, null is passed as the raw token.
                    Account.User.UserAllDomainsToken.TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@", IAMUtil.getCurrentTicket()).GET();
                    String rawADT = tpat != null ? tpat.getParent().getToken() : null;
                    String domain = sigparams[0] + "-" + clientId;
                    String widgetToken = Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid(), user.getZUID() + "", rawADT, TokenPairAuthoTokenType.WIDGET_TICKET, domain, false);
                    jsonObj.put("status", "success");
                    jsonObj.put("widgetTicket", widgetToken);
                } catch (ResourceException e) {
                    LOGGER.log(Level.SEVERE, "Exception while getting token pair authtoken", e);
                    // Lookup failures give {"status":"error","error":"general_error"}, while
                    // client errors carry the OAuth error code.
                    jsonObj.put("error", "general_error");
                    jsonObj.put("status", "error");
                }
            }
        } catch (OAuthException e) {
            jsonObj.put("status", "error");
            jsonObj.put("error", e.getErrorCode());
        }
        response.getWriter().println(jsonObj.toString());
    }
    
    
    /**
	 * Validating the widget ticket and generate jwt token based on user information using client configuration key
	 * 
	 * @throws IOException
	 */
    public void validateWidgetTicket() throws IOException, JSONException {
        // Checks a widget ticket and answers with a signed JWT, or with a JSON error. The token
        // must split into three dash-separated parts, the first being the zuid. Example: "123-a-b"
        // resolves user 123. The default errorCode remains for an empty token, a different part
        // count or any exception.
        String user_token = request.getParameter("user_token");
        String errorCode = "internal_errror";
        if (com.zoho.accounts.internal.util.Util.isValid(user_token)) {
            try {
                String tokens[] = user_token.split("-");
                if (tokens.length == 3) {
                    String zuid = tokens[0];
                    User user = Util.USERAPI.getUser(Long.parseLong(zuid));
                    Account.User.UserAllDomainsToken.TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@", user_token).GET();
                    // The token must exist and be of WIDGET_TICKET type; otherwise the error is
                    // invalid_widget_ticket.
                    if(tpat==null || tpat.getType() != TokenPairAuthoTokenType.WIDGET_TICKET.getIntValue()){
                        errorCode = "invalid_widget_ticket";
                    }
                    else{
                        if (user != null && user.isConfirmed()) {
                            String domain = tpat.getCreatedDomain();
                            // Reverses createWidgetToken's "app-clientId" domain to find the app
                            // and its client key. Example: "app1-c9" reads "widget.ticket.c9" from
                            // app1.
                            String[] domainSplit = domain.split("-");
                            String clientId = domainSplit[1];
                            String appName = domainSplit[0];
                            String key = AppConfiguration.getConfiguration(appName, "widget.ticket." + clientId, null);
                            if(key!=null){
                              // The JWT is built from the client key, the user's primary email and
                              // the ticket, and is written raw without JSON.
                              String jwt = OAuthMobileAction.getJWTString(key, user.getPrimaryEmail(), user_token);
                              response.getOutputStream().print(jwt);
                              return;
                            } else {
                                errorCode = "invalid_client";
                            }
                        } else {
                            // Reports invalid_user when the user is missing and user_not_confirmed
                            // when the user is unconfirmed.
                            errorCode = user == null ? "invalid_user" : !user.isConfirmed() ? "user_not_confirmed" : "";
                        }
                    }
                }
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while geting remote user : ", e);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while geting remote user: ", e);
            }
        }
        JSONObject errJson = new JSONObject();
        try {
            errJson.put("error", errorCode);
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "Exception while geting remote user: ", e);
        }
        // Errors are written as {"error": code} to the output stream.
        response.getOutputStream().print(errJson.toString());
    }
    
    /**
     * Get iam jwt token and do authentication
     * 
     * @throws IOException 
     */
    public void handelwebAppRemoteLogin() throws IOException {
        // Signs a portal user in through a remote verifier. It sends user_token to the portal's
        // verification URL, reads the reply as a JWT checked with the portal's secret key, finds
        // the user by the JWT's email and starts the session. Failures are recorded only in
        // oauthErrorCode.
        String reqZAID = ClientPortalUtil.getCurrentZAID();
        if (reqZAID == null) {
            oauthErrorCode = OAuthErrorCode.invalid_client;
        }
        if(oauthErrorCode == null) {
            String jwtResponse = "-";
            try {
                String user_token = request.getParameter("user_token");
                Accounts.AccountRemoteAuthConfURI uri = Accounts.getAccountRemoteAuthConfURI(reqZAID, OAuthClientPropertiesConstants.SIGNIN_JWT);
                Account.AccountRemoteAuthConf account_obj = RestProtoUtil.GET(uri);
                String connecturl =  account_obj.getVerificationUrl() + "?user_token=" + URLEncoder.encode(user_token, "UTF-8");
                // The read and connect timeouts come from configuration, with defaults of 60000
                // and 30000.
                byte[] bytes = CSUtil.connectAndGetAsBytes(connecturl, Integer.parseInt(AccountsConfiguration.getConfiguration("clientUserAUth.ReadTimeOut", "60000")), Integer.parseInt(AccountsConfiguration.getConfiguration("clientUserAUth.ConnectTimeOut", "30000")), true, true); //NO I18N
                if (bytes != null) {
                    try {
                        jwtResponse = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        LOGGER.log(Level.WARNING, "Exception while geting from bytes", e);
                    }
                    JSONObject respJson = ClientUserOAuth.getJsonFromJWT(account_obj.getSecretKey(), jwtResponse);
                    // getString throws JSONException when "email" is absent, which ends up as
                    // general_error.
                    String userEmail = respJson.getString("email");
                    Account.User user = null;
                    if (userEmail != null) {
                        user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID, userEmail, true);
                        if (user != null) {
                            Account account = Accounts.getAccountURI(user.getParent().getZaid()).GET();
                            // The user's own account must exist and be of CLIENT type; otherwise
                            // the result is invalid_account.
                            if (account == null || !account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
                                throw new OAuthException(OAuthErrorCode.invalid_account);
                            }
                            AuthHeader ah = new AuthHeader();
                            Account clientAccount = Accounts.getAccountURI(reqZAID).setAuthHeader(ah).GET();                            
                            // Starts the session for the email in the client account, passing the
                            // servicename and the domain taken from redirecturl.
                            CSPersistenceAPIImpl.handleAccountSignIn(request, response, userEmail, null, clientAccount, null, request.getParameter("servicename"), IAMUtil.getDomain(request.getParameter("redirecturl")), true);
                        } else {
                            oauthErrorCode = OAuthErrorCode.invalid_user;
                        }
                    }
                }
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while generating the session", e);
                oauthErrorCode = OAuthErrorCode.general_error;
            } catch (OAuthException e) {
                LOGGER.log(Level.SEVERE, "Exception while generating the session", e);
                oauthErrorCode = e.getErrorCode();
            } catch (JSONException e) {
                LOGGER.log(Level.SEVERE, "Exception while generating the session", e);
                oauthErrorCode = OAuthErrorCode.general_error;
            }
        }
    }
    
    public void handelHomePage() throws IOException {
        // Writes only the localized remote-server error message.
        response.getOutputStream().print(Util.getI18NMsg(request, "IAM.ERROR.REMOTE_SERVER_ERROR"));
    }

}
