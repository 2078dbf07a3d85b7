/*
 * Runs the browser-facing and token endpoints of an OAuth 2 authorization server as one
 * request-scoped action. validate() first parses the request into an OAuthParams and records any
 * failure in oauthErrorCode; most handler methods read both before doing anything else. The
 * handlers cover the consent page, approval and rejection of a grant, the token endpoint, device
 * authorization and polling, token revocation, scope enhancement, self-client grants, and turning
 * older auth tokens into OAuth tokens. Most handlers build an OAuthResponse from OAuth2Util
 * results or from an error code, then commit it as a redirect or a JSON body. Page handlers
 * instead push values with setValue and return a result name such as "success", "error",
 * "redirect" or "none". Static state is shared across requests: a cache of device poll times, a
 * lazily built certificate list and a lazily built map of data-centre locations.
 */
package com.zoho.accounts.actions.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.internal.JWPrivateKey;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuditOperation;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.AuthTokenDeletion;
import com.zoho.accounts.OAuthResourceProto.AuthtoOAuth;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthKeyPair;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.actions.unauth.SignOut;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuthTokenOrgInfo;
import com.zoho.accounts.internal.oauth2.RequestOAuthOrgInfo;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceVerificationStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.SecurityDOSThrottlerImpl;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one request: validate() must run before any handler, because every handler
 * dereferences params and most branch on oauthErrorCode, which validate() fills.
 */
public class OAuthUserAction extends ZohoActionSupport {
    private static final long serialVersionUID = -4319600188752141642L;

    private static final Logger LOGGER = Logger
            .getLogger(OAuthUserAction.class.getName());

    public static final String OAUTH_MOBILETEMP_COOKIE_NAME = "IAMauth_mobile";

    /**
     * Rebuilt from the current request in validate(). Handlers also change it on the way, for
     * example by replacing its scopes with the approved ones or loading device and refresh tokens
     * into it, so later steps see those values.
     */
    private OAuthParams params = null;
    /**
     * Null means validation passed. Handlers also assign it while they run, and its final value
     * decides whether an error response is built and what the token-creation log status says.
     */
    private OAuthException.OAuthErrorCode oauthErrorCode = null;

    /**
     * Sign-in page options. getParams copies each one found on the request into the login
     * redirect, and getServiceURLParam strips them from the return URL. The one exception is
     * "token", which stays in the return URL.
     */
    private static final String[] SIGNIN_PARAMS = { "hide_signup",
            "service_language", "signupurl", "dcc", "partner_domain",
            "hide_secure", "hide_fp", "hide_title", "hide_logo",
            "hide_remember", "appinfo", "appname", "hidegooglesignin",
            "hideyahoosignin", "hidefbconnect", "hidelinkedin", "hidetwitter",
            "hideweibo", "hidebaidu", "hidedouban", "hideqq", "hideazure",
            "portal_id", "portal_name", "portal_domain", "hide_fs",
            "m_redirect", "loadchosen", "hide_smartbanner", "hidewechat",
            "darkmode", "hideapple", "hideslack", "hiderightpanel", "QRLogin",
            "hide_idps", "show_idps", "CC", "servicename", "token" };

    /**
     * Sizing for the poll-time cache below: at most 1000 entries, evicted 100 at a time.
     */
    static final int MAX_ENTRIES = 1000;
    static final int EVICTION_BATCH_SIZE = 100;
    /**
     * Entry lifetime of 300000 ms, which is five minutes. It is read once when the static cache is
     * built, so assigning this non-final field later does not change the cache already created.
     */
    static int TICKET_CACHE_VALIDITY = 300000;

    // last poll time per device token hash, used to answer slow_down
    static final LRUCacheMap<String, Long> LAST_DEVICE_CALLED_TIME = new LRUCacheMap<String, Long>(
            MAX_ENTRIES, EVICTION_BATCH_SIZE, TICKET_CACHE_VALIDITY, TimeUnit.MILLISECONDS);

    /**
     * JSON key names for each entry that initAllCertificates writes to the certificate list.
     */
    private static final String PUBLICKEY_ID_NAME = "key_id";
    private static final String PUBLICKEY_NAME = "key";

    /**
     * Never throws. Each failure is turned into an OAuth error code for the handlers: OA105
     * becomes invalid_client, JWT106 and JWT108 become invalid_grant, and any other
     * ResourceException is logged and becomes general_error. An OAuthException passes its own code
     * through.
     */
    public void validate() {
        params = new OAuthParams(request);
        try {
            params.validateParams();
        } catch (OAuthException e) {
            oauthErrorCode = e.getErrorCode();
        } catch (ResourceException e) {
            if (e.getErrorCodeObj() == IAMErrorCode.OA105) {
                oauthErrorCode = OAuthException.OAuthErrorCode.invalid_client;
            } else if (e.getErrorCodeObj() == IAMErrorCode.JWT108
                    || e.getErrorCodeObj() == IAMErrorCode.JWT106) {
                oauthErrorCode = OAuthException.OAuthErrorCode.invalid_grant;
            } else {
                LOGGER.log(Level.SEVERE, "Exception while Validating params : ",
                        e);
                oauthErrorCode = OAuthException.OAuthErrorCode.general_error;
            }

        }
        // This check runs after the try, so whenever isValidated reports false it replaces any
        // code the catch blocks chose with invalid_response_type.
        if (!params.isValidated()) {
            oauthErrorCode = OAuthException.OAuthErrorCode.invalid_response_type;
        }
    }

    /**
     * Issues an authorization code without showing consent, for a user who has already granted
     * every requested scope. The redirect URL is left in the request attribute "redirectURL" and
     * "redirect" is returned, so the caller's result mapping performs the redirect. Errors from
     * code generation are sent back through that same redirect as an error response.
     */
    protected static String handelAlreadyApprovedClientRequest(
            OAuthParams params, boolean isMobileApp, User user,
            String extraParms, String redUrlScheme, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        OAuthResponse oAuthResponse = null;
        OAuthException.OAuthErrorCode errorCode = null;
        try {
            // For a web, non-internal client, a true result from getRefrestTokenForGivenScope for
            // this user switches the request to ONLINE access type before the code is generated.
            // Mobile apps and internal clients keep the access type they asked for.
            if (!isMobileApp
                    && OAuth2Util.getRefrestTokenForGivenScope(
                            params, user.getZuid())
                    && !AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(
                            params.getOAuthClientObject().getClientType()).getIsInternal()) {
                params.setAccessType(AccountsInternalConst.OAuthConstants.OAuthAccessType.ONLINE);
            }

            oAuthResponse = OAuth2Util.generateAuthorizationCode(params,
                    user.getZuid(), user.getZaid());
        } catch (ResourceException e) {
            errorCode = OAuthException.OAuthErrorCode.general_error;
            LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode",
                    e);
        } catch (OAuthException e) {
            errorCode = e.getErrorCode();
            LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode",
                    e);
        }

        // A null response with no caught error also lands here, so the error response can carry a
        // null code. In both cases the state parameter is kept, so the client can match the reply.
        if (errorCode != null || oAuthResponse == null) {
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse.setErrorMessage(errorCode);
        }
        String redirectURL = null;
        // Web clients, and mobile apps without a URL scheme, use the response's own redirect
        // handling. A mobile app that supplied redUrlScheme gets its redirect built on that scheme
        // instead.
        if (!isMobileApp || redUrlScheme == null) {

            redirectURL = oAuthResponse.getGrantRedirectURL(false, isMobileApp);

        } else {
            redirectURL = oAuthResponse.getGrantRedirectURL(redUrlScheme, false);
        }
        // The JWT is built from the client's shared-key property, the handshake id and the user.
        // Any failure is only logged, so the redirect still goes out, just without the JWT.
        if (params.getHandShakeId() != null) {
            try {
                String clientKey = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(),
                    AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY
                .getOAuthClientProperty());
                String jwt = OAuth2Util.getJWTForHandshakeId(clientKey,
                    params.getHandShakeId(), user);
                oAuthResponse.setJWT(jwt);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while creating JWT ", e);
            }

        }
        // extraParms is appended raw after "&" and only on success, so callers must pass text that
        // is already query-encoded.
        if (!oAuthResponse.hasError()) {
            if (Util.isValid(extraParms)) {
                redirectURL += "&" + extraParms;
            }
        }
        if (errorCode == null) {
            LogsThreadLocal.setTokenCreationStatus("true");
        } else {
            LogsThreadLocal.setTokenCreationStatus(errorCode.getDescription());
        }
        
        // A client-portal grant clears that portal's user cookies for the user's account. All
        // other grants go through forceLogoutUser, which acts only when the request carries
        // forcelogout=true.
        if(params.isClientPortal()) {
            SignOut.removeClientPortalUserCookies(request, response, user.getZaid());
        } else {
            forceLogoutUser(request, response, isMobileApp);
        }
        // For mobile apps, each request parameter whose name starts with "za_" is copied into a
        // JSON object with the prefix removed, and the object is appended URL-encoded as
        // teamParams. Example: za_team=t1 gives teamParams={"team":"t1"}. Nothing is appended when
        // no such parameter exists, and any failure is logged without stopping the redirect.
        if (isMobileApp) {
            try {
                JSONObject job = new JSONObject();
                Enumeration<String> allParams = request.getParameterNames();
                while (allParams.hasMoreElements()) {
                    String paramName = allParams.nextElement();
                    if (paramName.startsWith("za_")) {
                        String sparamName = paramName.substring(3);
                        job.put(sparamName, request.getParameter(paramName));
                    }
                }
                if (job.length() > 0) {
                    redirectURL += "&teamParams="
                            + URLEncoder.encode(job.toString(), "UTF-8");
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING,
                        "Exception while appending mobile param", e);
            }

        }
        request.setAttribute("redirectURL", redirectURL);
        return "redirect";
    }

    /**
     * Ends the signed-in session behind the current ticket, but only when forcelogout is "true"
     * (any case) and there is both a current ticket and a current user. The ticket's token-pair
     * record is looked up only among API-type tokens created on the API ticket domain. Lookup or
     * delete failures are logged and never reach the caller.
     */
    public static void forceLogoutUser(HttpServletRequest request,
            HttpServletResponse response, boolean isMobileApp) {
        String forceLogout = request.getParameter("forcelogout");
        String ticket = IAMUtil.getCurrentTicket();
        User user = IAMUtil.getCurrentUser();
        if ("true".equalsIgnoreCase(forceLogout) && ticket != null
                && user != null) {
            try {
                Criteria criteria = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain())
                    .and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, Integer.valueOf(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()));
                TokenPairAuthToken authToken = Accounts
                        .getTokenPairAuthTokenURI(
                                user.getZaid(), user.getZuid(),
                                "_@DOUBLE_SLASH@", ticket).getQueryString().setCriteria(criteria).build().GET();
                
                // A null record means the ticket has no matching API token-pair entry, so nothing
                // is deleted.
                if (authToken != null) {
                    // The ticket's record is a child of an all-domains token. The delete targets
                    // that parent, found through its token value, rather than the child record.
                    String adtToken = authToken.getParent().getToken();
                    Accounts.UserAllDomainsTokenURI userAllDomainsTokenURI = Accounts
                            .getUserAllDomainsTokenURI(
                                    user.getZaid(), user.getZuid(), adtToken);
                    if (isMobileApp) {
                        // record the sign-out as a mobile sign-out
                        userAllDomainsTokenURI.addAttribute("signout_type",
                                AuditOperation.SIGN_OUT_MOB.dbValue());

                    }
                    userAllDomainsTokenURI.DELETE();
                }

            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE,
                        "Exception occurred while doing force logout", e);
            }
        }
    }

    /**
     * Same as the two-argument form with forcelogout false, so no logout flag is added to the
     * return URL.
     */
    public static String getServiceURLParam(HttpServletRequest request) {
        return getServiceURLParam(request, false);
    }

    /**
     * Builds the URL to return to after sign-in: the full request URL plus its query, with the
     * ticket and the sign-in options removed. Example:
     * .../auth?client_id=c1&hide_logo=true&token=t gives .../auth?client_id=c1&token=t. When the
     * request has no query at all, only the bare URL is returned.
     */
    public static String getServiceURLParam(HttpServletRequest request,
            boolean forcelogout) {
        String uri = request.getRequestURL().toString();
        String queryString = request.getQueryString();
        String serviceurl = "";
        // A URL of just "/" is dropped, leaving only the query part.
        if (IAMUtil.isValid(uri) && !uri.equals("/")) {
            serviceurl = uri;
        }
        if (IAMUtil.isValid(queryString)) {
            serviceurl = serviceurl + "?" + IAMUtil.removeTicket(queryString);
        }
        // The flag is appended with "&", so it joins the query part that precedes it.
        if (forcelogout) {
            serviceurl += "&forcelogout=true";
        }

        // The options are copied into a mutable list so "token" can be removed from it. That keeps
        // the token in the return URL while every other sign-in option is stripped.
        List<String> removableSignInParams = new ArrayList<String>();
        Collections.addAll(removableSignInParams, SIGNIN_PARAMS);
        // token is kept in serviceurl
        removableSignInParams.remove("token");
        serviceurl = Util.removeParamsFromQueryString(serviceurl,
                removableSignInParams);

        LOGGER.log(Level.FINE, "serviceurlFor Oauthparam {0}",
                new Object[] { serviceurl });
        return serviceurl;
    }

    /**
     * Builds the query string for the sign-in redirect. Each sign-in option present on the request
     * is added URL-encoded as name=value&, and the encoded return URL is added last as serviceurl.
     * For a mobile login, servicename is left out. Example: hide_logo=true plus a return URL gives
     * "hide_logo=true&serviceurl=<encoded URL>".
     */
    public static String getParams(HttpServletRequest request,
            boolean islogoutrequired, boolean isMobileLogin) {

        StringBuilder signupScriptParams = new StringBuilder();

        for (String parameterName : SIGNIN_PARAMS) {
            String paramValue = request.getParameter(parameterName);
            if (paramValue != null) {
                if (!(isMobileLogin && parameterName.equals("servicename"))) {
                signupScriptParams.append(Util.encode(parameterName)).append("=")
                        .append(Util.encode(paramValue)).append('&');
                }
            }
        }
        String serviceurl = getServiceURLParam(request);
        // The logout flag is added only when the request does not already carry forcelogout,
        // because getServiceURLParam keeps an existing one in the query. After sign-in, the return
        // URL then drives forceLogoutUser.
        if (islogoutrequired && request.getParameter("forcelogout") == null) {
            serviceurl += "&forcelogout=true";
        }
        // The trailing "&" left by the loop is removed only when no serviceurl follows it.
        if (IAMUtil.isValid(serviceurl)) {
            signupScriptParams.append(Util.encode("serviceurl")).append("=")
                    .append(Util.encode(serviceurl));
        } else if (signupScriptParams.length() > 0) {
            signupScriptParams.deleteCharAt(signupScriptParams.length() - 1);
        }

        LOGGER.log(Level.FINE,
                "Redirecting to IAM server for authentication with the param {0}",
                signupScriptParams);

        return signupScriptParams.toString();
    }

    /**
     * Shows the consent page, or skips it. The order is: a large-scope POST is rewritten into a
     * GET, an anonymous user is sent to sign in, validation errors are reported, and then the
     * signed-in user goes through throttling, client checks, the optional service preflight,
     * whitelisting, and deciding whether consent is needed. It returns "success" or
     * "charmredirect" to render the page, "redirect" when a URL was placed in the request, "error"
     * with an OAuthException value, or "none" when the response was already sent.
     */
    public String handelGetRequest() throws IOException {
        
        if("POST".equalsIgnoreCase(request.getMethod())){
            /**
             * Large scope lists are moved into a temporary grant token so that
             * the redirect URI stays short.
             */
            if(params.getScopes()!=null && params.getScopes().length > 20) {
                // The temporary grant code is created for zuid "-1" with a lifetime of 600000 ms,
                // which is ten minutes. The browser is then redirected with scope and any old
                // temp_token removed, and the new code added as temp_token. Only POST requests
                // with more than 20 scopes take this path; 21 scopes qualify, 20 do not.
                List<String> paramsToRemove = new ArrayList<String>();
                paramsToRemove.add("scope");
                paramsToRemove.add("temp_token");
                String queryString = Util.removeParamsFromQueryString(request.getQueryString(), paramsToRemove);
                String grantToken = "";
                try {
                    OAuthResponse oAuthResponse = OAuth2Util
                            .generateAuthorizationCode(params, "-1", null, 600000L);
                    grantToken = oAuthResponse.getGrantToken();
                } catch (ResourceException e) {
                    LOGGER.log(Level.SEVERE, "Exception while creating grant token ", e);
                    this.setValue(
                            "OAuthException",
                            new OAuthException(
                                    OAuthException.OAuthErrorCode.general_error));
                    return "error";
                }
                // The redirect target is the request path with the context path removed, followed
                // by the cleaned query and the new temp_token.
                String uri = request.getRequestURI().substring(request.getContextPath().length())+"?"+queryString+"&temp_token="+grantToken;
                response.sendRedirect(uri);
                return "none";
            }
        }
        
        // An anonymous user is sent to sign in. logout=true on the request adds forcelogout to the
        // return URL, so this grant ends the session once it completes.
        if (IAMUtil.getCurrentUser() == null) {
            boolean islogout = request.getParameter("logout") != null
                    && Boolean.parseBoolean(request.getParameter("logout"));
            return redirectToLogin(request, response, islogout);

        } else {
            if (oauthErrorCode != null) {
                // invalid_target is the only validation error sent back to the client's redirect
                // URI, with state. Every other code renders the error page.
                if(oauthErrorCode == OAuthException.OAuthErrorCode.invalid_target) {
                    OAuthResponse oAuthResponse = new OAuthResponse();
                    oAuthResponse.setRedirectURL(params.getRedirectUri());
                    oAuthResponse.setState(params.getState());
                    oAuthResponse.setErrorMessage(oauthErrorCode.name());
                    request.setAttribute("redirectURL", oAuthResponse.getGrantRedirectURL(false, false));
                    return "redirect";
                } else {
                this.setValue("OAuthException", new OAuthException(
                        oauthErrorCode));
                return "error";
                }
            } else {
                long zuid = IAMUtil.getCurrentUser().getZUID();
                try {
                    // Per-client throttling runs here only when the oauth.security.throttle.enable
                    // setting is not true. The client's REQUEST_PER_MINUTE property sets the
                    // limit, or -1 when it is absent, and the key is the client id plus the user's
                    // zuid. A non-numeric property makes parseInt throw, which the final catch
                    // turns into general_error.
                    if(!Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("oauth.security.throttle.enable"))){
                        String clientLimit = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(),AccountsInternalConst.OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty());
                        int limit = -1;
                        if(clientLimit != null) {
                            limit = Integer.parseInt(clientLimit);
                        }
                        if (!SecurityDOSThrottlerImpl.isRequestAllowed(SecurityDOSThrottlerImpl.ThrottleRequestName.GRANT,
                            limit, params.getClientId(), String.valueOf(zuid))) {
                            this.setValue("OAuthException", new OAuthException(OAuthException.OAuthErrorCode.access_denied));
                            return "error";
                        }
                    }
                    
                    // The first argument is true here, while the token endpoint passes false for
                    // the same check. The third argument is false because this path does not treat
                    // the client as a client-portal account.
                    OAuth2Util.validateClient(true,params.getOAuthClientObject(),false,params.getOIDCApp());
                    

                    // prompt=consent forces the page even when every scope was granted earlier,
                    // although isUserConsentRequired below can still waive it.
                    boolean isConsentNeeded =  request.getParameter("prompt")!=null && "consent".equalsIgnoreCase(request.getParameter("prompt"));
                    List<OAuthScopeDetails> scopeDetails = null;
                    // requestApp is expected as "service.apphash". handelPreflightRequest rejects
                    // anything that does not split on dots into exactly two parts, so "svc.h1"
                    // passes and "svc" or "a.b.c" does not.
                    String[] requestApp = (request.getParameter("requestApp")!=null) ? request.getParameter("requestApp").split("\\."):null;
                        
                    if(requestApp != null) {
                        try{
                            // The value is null when the named service has not enabled the custom
                            // prompt. It is stored either way, and the page decides what to show.
                            JSONObject customoauth = handelPreflightRequest(requestApp, request);
                            this.setValue("customoauth", customoauth);
                        } catch (Exception e) {
                            // Preflight failures go back to the client's redirect URI as query
                            // text instead of showing the error page. A preflight_exception that
                            // carries the service's JSON uses its error and error_code fields,
                            // defaulting to access_denied and to the error itself. Example:
                            // {"error":"x"} gives "error=x&error_code=x". A message that is not
                            // JSON, or any other exception, becomes "error=<message>".
                            String errorResp = null;
                            if(e instanceof OAuthException && ((OAuthException)e).getErrorCode() == OAuthException.OAuthErrorCode.preflight_exception && ((OAuthException)e).getSuperMessage() != null) {
                                try {
                                    JSONObject excepJSON = new JSONObject(((OAuthException)e).getSuperMessage());
                                    String error = Util.isValid(excepJSON.optString("error")) ? excepJSON.getString("error") : OAuthException.OAuthErrorCode.access_denied.name();
                                    String errorCode = Util.isValid(excepJSON.optString("error_code")) ? excepJSON.getString("error_code") : error;
                                    errorResp = "error="+error + "&error_code="+errorCode;
                                } catch (JSONException e1) {
                                    errorResp = "error="+((OAuthException)e).getSuperMessage();                        
                                }
                            } else {
                                errorResp = "error="+e.getMessage();
                            }
                            OAuthResponse oAuthResponse = new OAuthResponse();
                            oAuthResponse.setExtraParams(errorResp);
                            String redirectURL = oAuthResponse.getGrantRedirectURL(params.getRedirectUri(),false);
                            request.setAttribute("redirectURL", redirectURL);
                            return "redirect";
                        }
                    }
                    
                    
                    // Maps each service that needs an organization choice to its org details for
                    // this user. An empty map means no organization choice is shown.
                    Map<String, RequestOAuthOrgInfo> multipleOrgDetails = params.getOrgInfoDetail(zuid);
                
                    AccountsInternalConst.OAuthConstants.OAuthClientType cType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(params.getOAuthClientObject().getClientType());
                    // Internal clients may not use this consent page at all and get
                    // invalid_client.
                    if(cType.getIsInternal()) {
                        this.setValue("OAuthException", new OAuthException(OAuthException.OAuthErrorCode.invalid_client));
                        return "error";
                    }
                    
                    boolean canBeWhiteListed = false;
                    // When the whitelisting setting is on, a client restricted for the user's
                    // account is denied. When no whitelisting rule applies, the user's
                    // verification mode decides: IP_ADDRESS lets the page offer whitelisting,
                    // ORG_IP_ADDRESS is denied, and any other mode, or a null one, changes
                    // nothing. Whitelist types not listed in the switch fall through with no
                    // effect.
                    if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.client.whitelisting.check", false)){
                        AccountsConstants.ClientWhiteListedType wlType = OAuth2Util.getClientWhiteListedType(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZuid(), params.getOAuthClientObject().getClientZid());
                        switch (wlType) {
                            case PERMANENTLY_RESTRICTED:
                            case TEMPORARY_RESTRICTED:
                                throw new OAuthException(OAuthException.OAuthErrorCode.access_denied_admin);
                            case NONE:
                                DeviceVerificationMode vMode = IAMUtil.getUserVerificationMode(IAMUtil.getCurrentUser(), params.getRemoteAddr(), (ManagedDeviceDetails) null);
                                if(vMode != null) {
                                    if(vMode == DeviceVerificationMode.IP_ADDRESS) {
                                        canBeWhiteListed = true;
                                    } else if(vMode == DeviceVerificationMode.ORG_IP_ADDRESS) {
                                        throw new OAuthException(OAuthException.OAuthErrorCode.access_denied_admin);
                                    } 
                               }
                        }
                    }
                    
                    // External mobile clients and the implicit (token) flow always go to the
                    // consent step.
                    if(cType == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_MOBILE || params.getGrantType() == OAuthAccessGrantType.token) {  
                        isConsentNeeded = true; 
                    }
                    // An offline_access scope forces consent for every flow except implicit, and
                    // tells the page to mention offline access.
                    if(OAuth2Util.isOfflineAccessInScope(params.getScopesDetail()) && (params.getGrantType() != OAuthAccessGrantType.token)) {   
                        this.setValue("offline_access",true);
                        isConsentNeeded = true;
                    }

                    // The missing-scope lookup runs only when consent is not already forced. A
                    // null or empty result means every requested scope was already granted.
                    if(!isConsentNeeded) {
                        scopeDetails = getMissedScopesForUser(params);
                    }
                    
                    // An organization choice or a whitelisting offer also needs the page.
                    // isUserConsentRequired then gets the final word from the client and org
                    // details, and can turn consent off even when it was forced above.
                    isConsentNeeded = isConsentNeeded || !multipleOrgDetails.isEmpty() || canBeWhiteListed;
                    
                    if(isConsentNeeded) {
                        isConsentNeeded = OAuth2Util.isUserConsentRequired(params.getOAuthClientObject(),multipleOrgDetails);
                    }
                    
                    // Clients in the custom org space get the scopes found missing recorded as
                    // approved before any page is shown. When consent was forced, scopeDetails is
                    // still null at this point.
                    if(params.getClientId().startsWith(OAuth2Util.OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID())) {
                        OAuth2Util.addApprovedScopeToUser(IAMUtil.getCurrentUser(),params.getOAuthClientObject().getClientZid(), OAuthScope.getasScopeDetails(scopeDetails), request.getRemoteAddr(), params.getUserAgent(240));
                    }
                    // With consent, the page lists every requested scope. Without consent and with
                    // nothing missing, the code is issued at once. Without consent but with some
                    // scopes missing, the page lists only the missing ones.
                    if(isConsentNeeded) {
                        scopeDetails = params.getScopesDetail();
                    } else if(scopeDetails == null || scopeDetails.isEmpty()) {
                        return handelAlreadyApprovedClientRequest(params, false, IAMUtil.getCurrentUser(),null,null,request,response);
                    }
                    // Every scope about to be shown must be open to this user for an external
                    // request. A single inaccessible scope fails the whole page with
                    // restricted_scope.
                    for(OAuthScopeDetails scopeDet:scopeDetails) {
                        if(!OAuthScope.isRequestedScopeAccessableToUser(String.valueOf(zuid),scopeDet.getGroupID(),scopeDet.getOperationsAsInt(),scopeDet.getScope().getScopeExposedType(),AccountsInternalConst.OAuthRequestType.EXTERNAL)) {//No i18n
                            throw new OAuthException(OAuthErrorCode.restricted_scope);
                        }
                    }
                    // The new UI is used when the custom scope interface belongs to the service
                    // named by the launch.service.name setting. It takes scope descriptions from
                    // the raw scope names and makes the method return "charmredirect" instead of
                    // "success".
                    boolean isNewUI = (params.getCustomScopeIntf() != null && params.getCustomScopeIntf().getServiceName().equalsIgnoreCase(AccountsConfiguration.getConfigurationValue("launch.service.name"))) ? true : false;
                    JSONObject scopeObject =null;
                    if(isNewUI)
                    {
                        scopeObject = OAuthScope.scopesDescriptionAsJSON(params.getScopes(),request);
                    }
                    else
                    {
                        scopeObject = OAuth2Util.scopesasJSON(scopeDetails,request);
                    }
                    
                    // When organizations must be chosen, scope and org details are merged into one
                    // object for the page, and isOrgInfo tells the page which shape it received.
                    if(!multipleOrgDetails.isEmpty()){
                        this.setValue("ScopeandOrgInfo", OAuthTokenOrgInfo.mergeScopeAndOrgInfo(multipleOrgDetails, scopeObject));
                        this.setValue("isOrgInfo", true);
                    }else{
                        this.setValue("ScopeandOrgInfo", scopeObject);
                        this.setValue("isOrgInfo", false);
                    }
                    
                    this.setValue("scopeSelectionAllowed",params.isScopeSelectionAllowed());

                    this.setValue("scopeDetailsParam", String.join(",",params.getScopes()));
                    this.setValue("reqOriginUrl", request.getRequestURL()
                            .toString());
                    this.setValue("clientName", params.getOAuthClientObject().getClientName());
                    this.setValue("redirectUrl", params.getRedirectUri());
                    this.setValue("queryParams", request.getQueryString());
                    // The page's grantType flag is true only for the implicit flow from a client
                    // that is not an internal OAuth client.
                    this.setValue(
                                    "grantType",
                                    (params.getGrantType() == OAuthAccessGrantType.token && params
                                            .getOAuthClientObject()
                                            .getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_CLIENT_OAUTH
                                            .getType()) ? true : false);

                    if (canBeWhiteListed) {
                        this.setValue("can_be_whiteListed", true);
                    } 
                    // The client's primary data centre is shown only when oauth.show.dc.info is
                    // "true", both locations are known, and the client's primary differs from this
                    // server's location.
                    boolean showDcInfo = AccountsConfiguration.getConfigurationValue("oauth.show.dc.info") != null && "true".equalsIgnoreCase(AccountsConfiguration.getConfigurationValue("oauth.show.dc.info"));
                    if(showDcInfo && Util.isValid(DCLUtil.getLocation()) && Util.isValid(params.getOAuthClientObject().getPrimaryDc())) {
                        
                        if(!DCLUtil.getLocation().equals(params.getOAuthClientObject().getPrimaryDc())) {
                            this.setValue("clientPrimaryDC", params.getOAuthClientObject().getPrimaryDc());
                        }
                    }
                    
                    if(isNewUI)
                    {
                        return "charmredirect";
                    }
                    else
                    {
                        return "success";
                    }
                } catch (OAuthException e) {
                    this.setValue("OAuthException", e);
                    return "error";
                } catch (ResourceException e) {
                    LOGGER.log(Level.SEVERE,
                            "Exception while getting client", e);
                    this.setValue("OAuthException", new OAuthException(
                            OAuthException.OAuthErrorCode.invalid_client));
                    return "error";
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE,
                            "Exception while getting client", e);
                    this.setValue("OAuthException", new OAuthException(
                            OAuthException.OAuthErrorCode.general_error));
                    return "error";
                }
            }
        }

    }
    
    /**
     * Joins each scope's getAsparam form with commas, in list order. An empty list gives "", and a
     * null list throws.
     */
    public static String getAsScopeDetailAsParam(
            List<OAuthScopeDetails> scopeDetails) {
        StringBuilder sb = new StringBuilder();
        for (OAuthScopeDetails sd : scopeDetails) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(sd.getAsparam());
        }
        return sb.toString();
    }
    
    /**
     * The scopes of the details for their descriptions, comma-separated: "app.scope" once for each
     * scope whatever operations it grants, and an internal scope by its bare name.
     */
    public static String getScopeDetailAsParamForDesc(
            List<OAuthScopeDetails> scopeDetails) {
        StringBuilder sb = new StringBuilder();
        for (OAuthScopeDetails sd : scopeDetails) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(sd.getScopeType() == 3 ? sd.getScopeName() : sd.getAppName() + "." + sd.getScopeName());
        }
        return sb.toString();
    }

    /**
     * Asks the requested service to approve a custom OAuth prompt, using the "service.apphash"
     * pair. The service is found by name first and then by alias. Only a service whose
     * enable.customoauth.prompt setting is true is contacted; otherwise the method returns null. A
     * "success" status with a response object returns that object tagged with servicename. A
     * "failure" status throws preflight_exception carrying the whole reply. Any other outcome
     * throws preflight_exception with no message.
     */
    private static JSONObject handelPreflightRequest(String[] requestApp, HttpServletRequest request) throws Exception {
        // Exactly two dot-separated parts are accepted; anything else is invalid_request.
        if(requestApp.length != 2) {
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_request);
        }      
        Service service = Util.SERVICEAPI.getService(requestApp[0]);
        if(service == null) {
            service = Util.SERVICEAPI.getService(CSPersistenceAPIImpl.getServiceNameForAliasName(requestApp[0]));
        }
        
        if(service != null && Boolean.parseBoolean(AppConfiguration.getConfiguration(service.getServiceName(),"enable.customoauth.prompt", "false"))) {
            String preflighturl = service.getWebUrl()+"/oauth/preflight/validate";
            String serviceResponse = null;
            try {
                Map<String, String> headers = new HashMap<String, String>(1);
                // The call carries the user's signed IP, the user agent and a system-authorization
                // signature. The signature is also added to the URL when parameter signatures are
                // enabled, and the current ticket is passed URL-encoded.
                headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
                headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
                String serviceUrl = preflighturl + "?"+"ticket="+   IAMEncoder.encodeURL(IAMUtil.getCurrentTicket())+"&apphash="+requestApp[1];
                String iscSignature = SecurityUtil.sign();
                headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
                if (Util.isParamIscSignatureEnabled())
                    serviceUrl += "&iscsignature=" + iscSignature;
                // The connection timeout comes from the connection.timeout setting, 5000 ms by
                // default. A non-numeric value throws into the generic catch below.
                int connectionTimeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("connection.timeout",
                    "5000"));
                serviceResponse = CSUtil.connectAndGet(serviceUrl, connectionTimeOut, headers);
                JSONObject respjson = new JSONObject();
                if (serviceResponse != null) {
                    respjson = new JSONObject(serviceResponse);
                    if(respjson.has("status")) {
                        if("success".equalsIgnoreCase(respjson.getString("status")) && respjson.has("response")) {
                            JSONObject customoauth = (JSONObject)respjson.get("response");
                            customoauth.put("servicename",service.getServiceName());
                            return customoauth;
                        } else if("failure".equalsIgnoreCase(respjson.getString("status"))) {
                            LOGGER.log(Level.SEVERE,"Failure response in preflight validation ", respjson);
                            throw new OAuthException(
                                    OAuthException.OAuthErrorCode.preflight_exception, respjson.toString());
                            }
                    }
                }
            } catch (OAuthException e) {
                throw e;
            } catch(Exception e){
                LOGGER.log(Level.SEVERE,"Exception while making preflight request ", serviceResponse);
                LOGGER.log(Level.SEVERE,null,e);
                throw e;
            } 
            throw new OAuthException(OAuthException.OAuthErrorCode.preflight_exception);
        }
        return null;
    }

    /**
     * Handles the user's approval from the consent page. Three grant types are served: implicit
     * for JavaScript-based clients returns an access token, client_request returns an
     * authorization code, and update_scopes adds scopes to an existing refresh token. Every
     * failure ends as a general_error or a specific error response. The method then works out
     * whether a mobile app is involved, ends the session if asked, and commits the result as a
     * token or grant response, either as an AJAX body or as a redirect.
     */
    public void handelAppove() throws IOException {
        OAuthResponse oAuthResponse = new OAuthResponse();
        // A validation error is committed at once as the response body, without logging out or
        // redirecting.
        if (oauthErrorCode != null) {
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());

            oAuthResponse.setErrorMessage(oauthErrorCode);
            oAuthResponse.getCommitResponse(response,false);
            return;
        }

        User user = IAMUtil.getCurrentUser();
        try {
            String hashParams = ""; 
            // For implicit grants from JavaScript-based clients, the ticked scopes are recorded
            // first. The access token is then issued for 3600 * 1000 ms, which is one hour,
            // covering the organizations listed in approvedOrgs.
            if (params.getGrantType() == OAuthAccessGrantType.token
                    && AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(
                            params.getOAuthClientObject().getClientType()).isJSBased()) {
                addApprovedScopesToUser(request, params);
                oAuthResponse = OAuth2Util.generateAccessForClientSideOAuth(params, user.getZuid(),
                        user.getZaid(), 3600 * 1000L, params.getParameterArray("approvedOrgs"));
                // Internal OAuth clients, or a request with implicitGranted=true, allow the
                // implicit flow for the rest of the session and report it as
                // granted_for_session=true.
                if(params.getOAuthClientObject().getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_CLIENT_OAUTH.getType() || (request.getParameter("implicitGranted") != null && Boolean.parseBoolean(request.getParameter("implicitGranted")))){
                    OAuth2Util.allowImplicitFlowForSession(params);
                    oAuthResponse.setExtraParams("granted_for_session=true"); // No I18N
                }
            } else if (params.getGrantType() == OAuthAccessGrantType.client_request) {
                addApprovedScopesToUser(request, params);
                // For a MOBILE_APP client, the device id is built from the deviceModel and
                // deviceName in the token parameter. When both ss_id and app_verify are sent, the
                // id from the verified app request replaces it. A token without deviceModel makes
                // getString throw a JSONException, which ends as general_error.
                if (params.getOAuthClientObject()
                        .getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP
                                .getType()) {
                    String deviceID = "";
                    String deviceModel = "";
                    String deviceName = "";
                    JSONObject token = OAuthMobileSSOUtil.getTokenForAndroid(request.getParameter("token"));
                    if (token != null) {
                        deviceModel = token.getString("deviceModel");
                        if (token.has("deviceName")) {
                            deviceName = token.getString("deviceName");
                        }
                    }
                    // Both values start as empty strings, so when the token parameter yields
                    // nothing, the device id is still derived from two empty strings.
                    if (deviceName != null && deviceModel != null) {
                        deviceID = OAuthMobileAction.getDeviceInfo(deviceModel,
                                deviceName);
                    }
                    if (request.getParameter("ss_id") != null
                            && request.getParameter("app_verify") != null) {
                        JSONObject appDetails = OAuthMobileSSOUtil
                                .verifyMobileAppRequest(
                                        request.getParameter("app_verify"),
                                        params.getOAuthClientObject(),params.isClientPortal(),
                                        false, Boolean.parseBoolean(request.getParameter("is_new_encr")));
                        deviceID = appDetails.getString("deviceId");
                    }
                    hashParams = OAuthMobileAction.getMobileAppParams(params,
                            request.getParameter("ss_id"), deviceID, user);

                }
                // A client whose ALLOW_REFRESH_TOKEN_GENERATION_BY_DEFAULT property is "true" is
                // switched to OFFLINE access before the code is generated.
                String defaultRTgen = OAuth2Util.getClientPropertyValue(
                        params.getOAuthClientObject(),
                        AccountsInternalConst.OAuthClientPropertiesConstants.ALLOW_REFRESH_TOKEN_GENERATION_BY_DEFAULT
                                .getOAuthClientProperty());
                if (Boolean.parseBoolean(defaultRTgen)) {
                    //Assume offline mode
                    params.setAccessType(AccountsInternalConst.OAuthConstants.OAuthAccessType.OFFLINE);
                }
                oAuthResponse = OAuth2Util.generateAuthorizationCode(params, user.getZuid(),
                        user.getZaid());
                oAuthResponse.setExtraParams(hashParams);
                // Unlike handelAlreadyApprovedClientRequest, a failure to build the handshake JWT
                // here is not caught locally. The whole approval then ends as general_error.
                if (params.getHandShakeId() != null) {
                    oAuthResponse.setJWT(OAuth2Util.getJWTForHandshakeId(OAuth2Util
                            .getClientPropertyValue(params.getOAuthClientObject(),
                                    AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY
                                            .getOAuthClientProperty()),
                            params.getHandShakeId(), user));

                }
            } else if (params.getGrantType() == OAuthAccessGrantType.update_scopes) {
                // checkAccessToken checks the scope-update token and loads its refresh token into
                // params, which the scope addition below relies on. When
                // addextraScopesForRefreshToken returns false, the response stays the blank one
                // created at the start.
                checkAccessToken(params);
                String[] approvedOrgsFromParams = params.getParameterArray("approvedOrgs");
                RequestOAuthOrgInfo orgInf = OAuth2Util.getOrgInfo(params,approvedOrgsFromParams,user.getZUID());
                List<String> servicesWithNoOrgs = orgInf.getExcludedService();
                List<OAuthTokenOrgInfo> tokOrg = orgInf.getOrgInfo();
                String[] approvedScopes = params.getParameterArray("approvedScope"); 
                List<OAuthScopeDetails> oAuthScopeDetails = OAuthScope
                        .getScopesDetail(approvedScopes, false);
                if (OAuth2Util.addextraScopesForRefreshToken(params.getClientId(),
                        params.getOAuthRefreshToken(), oAuthScopeDetails,tokOrg,servicesWithNoOrgs, user.getZUID(),
                        request.getRemoteAddr(), request.getHeader("User-Agent"),
                        AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.EXTERNAL_CLIENT_SCOPE_ENHACEMENT)) {
                    oAuthResponse.setState(params.getState());
                    oAuthResponse.setRedirectURL(params.getRedirectUri());
                    oAuthResponse.setExtraParams("status=success&scope_enhanced=true"); // No i18N
                }
            } else {
                oAuthResponse = new OAuthResponse();
                oAuthResponse.setState(params.getState());
                oAuthResponse.setErrorMessage(OAuthException.OAuthErrorCode.invalid_grant);
            }
            if (oauthErrorCode == null) {
                LogsThreadLocal.setTokenCreationStatus("true");
            } else {
                LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode", e);
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse
                    .setErrorMessage(OAuthException.OAuthErrorCode.general_error);
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE,
                    "Exception while getting AuthorizationCode : JSONException",
                    e);
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse
                    .setErrorMessage(OAuthException.OAuthErrorCode.general_error);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "Exception while getting AuthorizationCode : Exception", e);
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse
                    .setErrorMessage(OAuthException.OAuthErrorCode.general_error);
        }
        boolean isMobileApp = false;
        try {
            // When this request was itself made with an OAuth token of an internal mobile client,
            // that mobile client's registered redirect replaces the response's redirect. With no
            // mredirect parameter, the first registered URL is used. Otherwise only a registered
            // URL equal to mredirect, ignoring case, is used, and an unmatched mredirect leaves
            // the redirect unchanged. For a child app, the original client id is looked up.
            if (AccountsUtil.getCurrentOAuthToken() != null
                    && AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(
                             AccountsUtil.getCurrentOAuthToken().getClientType()).isInternalMobileClient()) {
                String mobileCzid = params.hasChildAppID() ? params
                        .getAppOriginalClientID()
                        : AccountsUtil.getCurrentOAuthToken()
                                .getClientZID();
                OAuthClient mobileClient = Util.oAuthInternalAPI
                        .getOAuthClient(
                                OAuth2Util
                                        .getOAuthGroupForClientID(mobileCzid),
                                mobileCzid, !params.hasChildAppID());
                if (mobileClient != null) {
                    isMobileApp = true;
                    String redirectURL = null;
                    for (OAuthRedirectURL orurl : mobileClient
                            .getOAuthRedirectURLList()) {
                        if (request.getParameter("mredirect") == null) {
                            redirectURL = orurl.getRedirectUrl();
                            break;
                        } else if (orurl.getRedirectUrl().equalsIgnoreCase(
                                request.getParameter("mredirect"))) {
                            redirectURL = request.getParameter("mredirect");
                            break;
                        }
                    }
                    if (redirectURL != null) {
                        oAuthResponse.setRedirectURL(redirectURL);
                    }
                    // servicename is passed back to the mobile app as redirect_handle.
                    if (request.getParameter("servicename") != null) {
                        oAuthResponse
                                .setExtraParams("redirect_handle="
                                        + request.getParameter("servicename"));
                    }
                }
            } else {
                // Without such a token, mobile handling depends only on the requesting client's
                // type.
                isMobileApp = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(
                            params.getOAuthClientObject().getClientType()).getIsMobileApp();
            }
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting Client", e);
        } catch (OAuthException e) {
            oauthErrorCode = e.getErrorCode();
            oAuthResponse.setErrorMessage(oauthErrorCode);
        }
        // The session is ended whenever forcelogout=true, even when the approval failed.
        forceLogoutUser(request, response, isMobileApp);
        // Implicit-flow tokens say expires_in in milliseconds for internal and client-portal
        // clients. External clients use milliseconds only when their EXPIRES_IN_MILLI_SEC property
        // is "true". Property read failures are only logged.
        if (params.getGrantType() == OAuthAccessGrantType.token) {
            if (oauthErrorCode == null) {
                try {
                    if(AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType(
                            params.getOAuthClientObject().getClientType()) && !params.isClientPortal()){
                        String propValue = OAuth2Util.getClientPropertyValue(
                                params.getOAuthClientObject(),
                                AccountsInternalConst.OAuthClientPropertiesConstants.EXPIRES_IN_MILLI_SEC
                                        .getOAuthClientProperty());
                        oAuthResponse.isExpiresInMilliSeconds(propValue != null
                                && "true".equalsIgnoreCase(propValue));
                    } else {
                        oAuthResponse.isExpiresInMilliSeconds(true);
                    }

                } catch (ResourceException e) {
                    LOGGER.log(Level.WARNING,
                            "Exception while setting expires in seconds", e);
                } catch (OAuthException e) {
                    LOGGER.log(Level.WARNING,
                            "Exception while setting expires in seconds", e);
                }
            }
            if (params.isAjax()) {
                oAuthResponse.commitTokenRequest(response,false);
            } else {
                oAuthResponse.sendTokenRedirect(response,false);
            }
        } else if (params.isAjax()) {
            oAuthResponse.commitGrantRequest(response, false, isMobileApp);
        } else {
            oAuthResponse.sendGrantRedirect(response,false, isMobileApp);
        }
    }

    /**
     * Replaces params' scopes with the approvedScope values the user ticked, then records them as
     * approved for this client together with the caller's IP and user agent. Callers therefore
     * generate codes or tokens after params has changed. Failures are logged and swallowed, so the
     * approval flow carries on even when recording fails.
     */
    public static void addApprovedScopesToUser(HttpServletRequest request,
            OAuthParams params) {
        User user = IAMUtil.getCurrentUser();
        try {
            String[] scope = request.getParameterValues("approvedScope");
            params.setScopes(scope);
            List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(params.getScopesDetail());
            if (scopeDetails != null) {
                OAuth2Util.addApprovedScopeToUser(user, params.getOAuthClientObject()
                        .getClientZid(), scopeDetails, request.getRemoteAddr(), params.getUserAgent(240));
            }
        } catch (OAuthException e) {
            LOGGER.log(Level.SEVERE,
                    "Exception while Updating scope to user details ", e);
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE,
                    "Exception while Updating scope to user details ", e);
        }
    }

    /**
     * Returns the requested scopes this user has not yet granted to the client. The granted scope
     * rows are turned into a map of scope id to allowed operations, and
     * OAuth2Util.getMissedScopeDetails compares them with the request. With no granted rows, every
     * requested scope counts as missing. A ResourceException is logged and also returns every
     * requested scope, so consent is shown. An OAuthException is rethrown.
     */
    public static List<OAuthScopeDetails> getMissedScopesForUser(OAuthParams params) throws OAuthException {
        User user = IAMUtil.getCurrentUser();
        try {
            OAuthAccessGrantScopes[] grantedScope = Accounts
                    .getOAuthAccessGrantScopesURI(
                            user.getZaid(),
                            user.getZUID(),
                            params.getOAuthClientObject()
                                    .getClientZid()).GETS();
            List<OAuthScopeDetails> scopeDetails = params.getScopesDetail();
            if (grantedScope == null) {
                return scopeDetails;
            } else {
                Map<String, Integer> itrMap = new HashMap<String, Integer>();
                // When params has no scope details, the map stays empty.
                if (scopeDetails != null && grantedScope != null) {
                    for (OAuthAccessGrantScopes sd : grantedScope) {
                        itrMap.put(sd.getScopeId(), sd.getAllowedOperations());
                    }
                }
                return OAuth2Util.getMissedScopeDetails(scopeDetails, itrMap);
            }
        } catch (OAuthException e) {
            LOGGER.log(Level.SEVERE,
                    "Exception while Updating scope to user details ", e);
            throw e;
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE,
                    "Exception while Updating scope to user details ", e);
        }
        return params.getScopesDetail();
    }

    /**
     * Sends a rejection back to the client's redirect URI with state. The code is the validation
     * error if there is one, otherwise no_org when the hasNoOrgs parameter is set, otherwise
     * access_denied. The session is still ended when forcelogout=true.
     */
    public void handelReject() throws IOException {

        OAuthResponse oAuthResponse = new OAuthResponse();
        oAuthResponse.setState(params.getState());
        oAuthResponse.setRedirectURL(params.getRedirectUri());
        String hasNoOrgs = params.getParameter("hasNoOrgs");
        if (oauthErrorCode != null) {
            oAuthResponse.setErrorMessage(oauthErrorCode);
        } else if (Util.isValid(hasNoOrgs)) {
            oAuthResponse.setErrorMessage(OAuthException.OAuthErrorCode.no_org);
        } else {
            oAuthResponse.setErrorMessage(OAuthException.OAuthErrorCode.access_denied);
        }
        boolean isMobileApp = false;
        try {
            isMobileApp = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(
                            params.getOAuthClientObject().getClientType()).getIsMobileApp();
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting Client", e);
        } catch (OAuthException e) {
            oauthErrorCode = e.getErrorCode();
            oAuthResponse.setErrorMessage(oauthErrorCode);
        }
        forceLogoutUser(request, response, isMobileApp);
        if (params.isAjax()) {
            oAuthResponse.commitGrantRequest(response, false, isMobileApp);
        } else {
            oAuthResponse.sendGrantRedirect(response,false, isMobileApp);
        }
    }

    /**
     * Token endpoint. After validating the client, it serves authorization_code (access token from
     * a code), refresh_token (access token from a refresh token, after throttling) and
     * client_credentials. Any other grant type gets invalid_grant. The IAM codes OA117 and OA116
     * map to the refresh-token and access-token limit errors, and other failures map to
     * general_error. The result is written as a body, never as a redirect.
     */
    public void handelAccessTokenRequest() throws IOException {
        OAuthResponse oAuthResponse = null;

        if (oauthErrorCode == null) {
            try {
                OAuth2Util.validateClient(false,params.getOAuthClientObject(),false,params.getOIDCApp());
                if (params.getGrantType() == OAuthAccessGrantType.authorization_code) {
                    oAuthResponse = OAuth2Util.generateAccessToken(params);
                } else if (params.getGrantType() == OAuthAccessGrantType.refresh_token) {
                    // Refresh-token throttling uses the same settings switch and client property
                    // as the consent page, but the key is the client id plus the refresh token
                    // itself, so each refresh token has its own budget.
                    if(!Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("oauth.security.throttle.enable"))){
                    String clientLimit = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(),AccountsInternalConst.OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty());
                    int limit = -1;
                    if(clientLimit != null) {
                        limit = Integer.parseInt(clientLimit);
                    }
                    if (!SecurityDOSThrottlerImpl.isRequestAllowed(SecurityDOSThrottlerImpl.ThrottleRequestName.REFRESH_TOKEN,
                        limit, params.getClientId(), params.getCode())) {
                        // A throttled refresh is answered with access_denied. The status changes
                        // to 401 when the client has any UNAUTHORIZED_FOR_ACCESS_DENIED property
                        // value, even "false".
                        oAuthResponse = new OAuthResponse();
                        oAuthResponse.setState(params.getState());
                        oAuthResponse.setErrorMessage(OAuthException.OAuthErrorCode.access_denied);
                        String throwStatusError = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.UNAUTHORIZED_FOR_ACCESS_DENIED.getOAuthClientProperty());
                        if(throwStatusError != null) { // client property asks for 401 on access_denied
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                        }
                        oAuthResponse.getCommitResponse(response,false);
                        return;
                    }
                    }
                    oAuthResponse = OAuth2Util.generateAccessTokenFromRefershToken(params);
                } else if (params.getGrantType() == OAuthAccessGrantType.client_credentials){
                    oAuthResponse = OAuth2Util.generateTokensforClientCredentials(params);
                    // Client-credential tokens are logged under the client's own zid, because no
                    // user is involved.
                    LogsThreadLocal.setZUID(params.getOAuthClientObject().getZid());
                }else {
                    oauthErrorCode = OAuthException.OAuthErrorCode.invalid_grant;
                }
            } catch (IAMException e) {
                if(e.getErrorCodeObj() == IAMErrorCode.OA117) {
                    oauthErrorCode = OAuthException.OAuthErrorCode.refresh_token_limit_reached;
                } else if(e.getErrorCodeObj() == IAMErrorCode.OA116){
                    oauthErrorCode = OAuthException.OAuthErrorCode.access_token_limit_reached;
                }else {
                LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
                oauthErrorCode = OAuthException.OAuthErrorCode.general_error;
            }
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
                oauthErrorCode = OAuthException.OAuthErrorCode.general_error;
            } catch (OAuthException e) {
                oauthErrorCode = e.getErrorCode();
            }

        }

        // Before writing, the error code goes through OAuthMobileAction.getOAuthMobileErrorCode
        // with the request params. A null response with no code also ends here as an error
        // response.
        if (oauthErrorCode != null || oAuthResponse == null) {
            oauthErrorCode = OAuthMobileAction.getOAuthMobileErrorCode(params,
                    oauthErrorCode);
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse.setErrorMessage(oauthErrorCode);
        }

        // Clients listed in the OAUTH_DEBUG_CLIENTIDS setting get extra logging when the response
        // is committed.
        boolean isLoggingNeeded = AccountsConfiguration.OAUTH_DEBUG_CLIENTIDS
                .checkCommaSpearatedList(params.getClientId(), false);
        if (oauthErrorCode == null) {
            LogsThreadLocal.setTokenCreationStatus("true");
            try {
                // The expires-in unit is set only for clients with zid type 1. Clients of other
                // zid types keep the response's default unit.
                if(params.getOAuthClientObject().getZidType() == 1){
                if(AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType(
                        params.getOAuthClientObject().getClientType())){ 
                    String propValue = OAuth2Util.getClientPropertyValue(
                            params.getOAuthClientObject(),
                            AccountsInternalConst.OAuthClientPropertiesConstants.EXPIRES_IN_MILLI_SEC
                                    .getOAuthClientProperty());
                    oAuthResponse.isExpiresInMilliSeconds(propValue != null
                            && "true".equalsIgnoreCase(propValue));
                } else {
                    oAuthResponse.isExpiresInMilliSeconds(true);
                }
                }
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING,
                        "Exception while setting expires in seconds", e);
            } catch (OAuthException e) {
                LOGGER.log(Level.WARNING,
                        "Exception while setting expires in seconds", e);
            }
        } else {
            LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
        }
        // Whether HTTP status codes follow the error is decided by params, through
        // isSetValidStatusCodes.
        oAuthResponse.setSetProperErrorCodes(params.isSetValidStatusCodes());
        oAuthResponse.getCommitResponse(response,false, isLoggingNeeded);
    }

    /**
     * Public certificate list shared by all requests. It stays null until the first getCertificate
     * call, and clearPublicCertificates sets it back to null.
     */
    private static JSONArray allCertificates = null;

    /**
     * synchronized together with the inner null check, so concurrent first callers build the list
     * only once. Each key pair of the OAuth space is turned into a certificate: the private key is
     * rebuilt from its bytes, the public key is wrapped with its expiry, and the certificate is
     * made with the "sha-1" algorithm name. Each entry is stored as key_id and key. With no key
     * pairs, an empty array is cached.
     */
    private static synchronized void initAllCertificates()
            throws Exception {
        if (allCertificates == null) {
            JSONArray pubCerts = new JSONArray();
            List<OAuthKeyPair> keyPairs = OAuthDBUtil
                    .getOAuthKeyPair(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
            if (keyPairs != null) {
                for (OAuthKeyPair pair : keyPairs) {
                    PrivateKey privKey = JWPrivateKey.generatePrivateKey(pair
                            .getPrivateKey().toByteArray());
                    JWPublicKey jwPubKey = new JWPublicKey(pair.getPublicKey(),
                            "", pair.getExpiryTime());
                    PublicKey pubKey = jwPubKey.getPublicKey();
                    String publicKey = Util.getPublicCertificate(pubKey,
                            privKey, "sha-1");

                    JSONObject jobj = new JSONObject();
                    jobj.put(PUBLICKEY_ID_NAME, pair.getKeyId());
                    jobj.put(PUBLICKEY_NAME, publicKey);
                    pubCerts.put(jobj);
                }
            }
            // The list is assigned only after the loop completes. A failure on any key pair
            // therefore leaves the field null, and the next request tries again.
            allCertificates = pubCerts;
        }
    }

    /**
     * Builds the list on first use, then writes it as the JSON body. A build failure is logged at
     * INFO without the exception itself.
     */
    public void getCertificate() throws ResourceException, IOException {
        if (allCertificates == null) {
            try {
                initAllCertificates();
            } catch (Exception e) {
                LOGGER.log(Level.INFO,
                        "Exception while getting all certificates");
            }
        }
        response.setContentType("application/json;charset=utf-8"); // No I18N
        response.getWriter().write(allCertificates.toString());
    }

    /**
     * Drops the cached list so the next getCertificate call rebuilds it from stored key pairs.
     * Call this whenever the key pairs change.
     */
    public static void clearPublicCertificates() {
        allCertificates = null;
    }

    /**
     * Revokes the token parameter. It is first tried as a refresh token, and only when that
     * deletes nothing is it hashed and looked up as an access token. The success JSON is written
     * whenever no exception occurred. A 400 is sent whenever nothing was deleted, including a
     * blank token parameter.
     */
    public void revokeToken() throws IOException {
        String token = request.getParameter("token");
        boolean isDeleted = false;
        if (Util.isValid(token)) {
            try {
                isDeleted = OAuth2Util.deleteRefreshToken(null, token, false,
                        AccountsInternalConst.OAuthTokenRevokeReason.user_revoked,params.isClientPortal());
                if (!isDeleted) {
                    /**
                     * Not a refresh token: try revoking it as an access token.
                     */

                    String tokenHash = OAuth2Util.getTokenHash(token, true);

                    // The group for the lookup is derived from the token hash itself, because the
                    // owning client is not known yet.
                    OAuthAccessToken tok = OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash), "_@DOUBLE_SLASH@",
                            tokenHash).GET();
                    if(tok != null) {
                    String clientID = tok.getParent().getClientId();
                    OAuthClient clien = Util.oAuthInternalAPI.getOAuthClient(
                                tok.getParent().getOauthAppGroupId(),
                                clientID, false);
                    String originHeader = request.getHeader("origin");
                    if (clien != null) {
                            // For external JavaScript clients, the request's Origin is echoed in
                            // Access-Control-Allow-Origin only when it exactly equals one of the
                            // client's registered domains. The comparison is case-sensitive, and
                            // nothing is set when Origin is absent.
                            if(AccountsConstants.OAuthClientCategory.getOAuthClientCategory(clien.getClientType()) == AccountsConstants.OAuthClientCategory.EXTERNAL_JS) { // No i18n
                                List<OAuthJavaScriptDomains> ojsds = clien.getOAuthJavaScriptDomainsList();
                                if(originHeader != null) {
                                    for (OAuthJavaScriptDomains ojsd : ojsds) {
                                        if (ojsd.getDomain().equals(originHeader)) {
                                            response.setHeader("Access-Control-Allow-Origin", originHeader);
                                            break;
                                        }
                                    }
                                }
                            } 
                            isDeleted = OAuth2Util.deleteAccessToken(
                                    tok, clien,
                                    AccountsInternalConst.OAuthTokenRevokeReason.user_accesstoken_revoked);
                        }
                    }
                }
                JSONObject jobj = new JSONObject();
                jobj.put("status", "success");
                response.getWriter().write(jobj.toString());
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while deleteing refreshToken",e);
            } catch (JSONException e) {
                LOGGER.log(Level.SEVERE, "Exception while deleteing refreshToken", e);
            }

        }
        if (!isDeleted) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }
    
    /**
     * Deletes an API key given as the token parameter, writes a status JSON when no exception
     * occurred, and sends 400 whenever nothing was deleted.
     */
    public void revokeApiToken() throws IOException {
        String token = request.getParameter("token");
        boolean isDeleted = false;
        if (Util.isValid(token)) {
            try {
                isDeleted = OAuthKeyUtil.deleteOAuthApiKey(
                        token, false, AccountsInternalConst.OAuthTokenRevokeReason.user_revoked);
                JSONObject jobj = new JSONObject();
                jobj.put("status", "sucess");
                response.getWriter().write(jobj.toString());
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE,
                        "Exception while deleteing refreshToken", e);
            } catch (JSONException e) {
                LOGGER.log(Level.SEVERE,
                        "Exception while deleteing refreshToken", e);
            }

        }
        if (!isDeleted) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    /**
     * Device authorization endpoint; every outcome is written as JSON. The checks run in this
     * order: validation error, missing client, device app-space membership, a throttle per client
     * and IP, and a device-based client type. Only after all of them is a device code generated.
     * Storage failures answer invalid_client, and anything else answers general_error.
     */
    public void handelDeviceRequest() throws IOException, JSONException {
        JSONObject errorJob = new JSONObject();
        response.setContentType("application/json");
        if (oauthErrorCode != null) {
            errorJob.put("error", oauthErrorCode.getDescription());
            response.getWriter().print(errorJob.toString());
            return;
        }
        String ip = IAMUtil.getCurrentRequest().getRemoteAddr();
        try {
            OAuthClient client = params.getOAuthClientObject();
            String clientLimit = OAuth2Util.getClientPropertyValue(client,
                    AccountsInternalConst.OAuthClientPropertiesConstants.REQUEST_PER_MINUTE
                            .getOAuthClientProperty());
            // The client's REQUEST_PER_MINUTE property sets the throttle limit, or -1 when it is
            // absent. A non-numeric value throws and is answered with general_error.
            int limit = -1;
            if (clientLimit != null) {
                limit = Integer.parseInt(clientLimit);
            }
            if (client == null) {
                errorJob.put("error", OAuthException.OAuthErrorCode.invalid_client.getDescription());
                response.getWriter().print(errorJob.toString());
                return;
            }
            // Outside client portals, the client must belong to the device app space, unless the
            // request names a parent account through getParentZaid.
            if(!params.isClientPortal()) {
                if(params.getParentZaid()==null && !OAuth2Util.getDeviceSpaceID().equals(params.getOAuthClientObject().getParent().getOauthAppGroupId())) {
                    errorJob.put("error", OAuthException.OAuthErrorCode.invalid_client.getDescription());
                    response.getWriter().print(errorJob.toString());
                    return;
                }
            }
            if (!SecurityDOSThrottlerImpl.isRequestAllowed(
                    SecurityDOSThrottlerImpl.ThrottleRequestName.DEVICE_CODE,
                    limit, params.getClientId(), ip)) {
                LOGGER.log(Level.INFO,
                        "Throttle limit reached for client {0} ip {1}",
                        new Object[] { params.getClientId(), ip });
                errorJob.put("error", OAuthException.OAuthErrorCode.access_denied.getDescription());
                response.getWriter().print(errorJob.toString());
                return;
            }

            if (!AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isDeviceBased()) {
                errorJob.put("error", OAuthException.OAuthErrorCode.invalid_client.getDescription());
                response.getWriter().print(errorJob.toString());
                return;

            }
            OAuthResponse oAuthResponse = OAuth2Util.generateDeviceCode(params);
            JSONObject job = oAuthResponse.getDeviceResponse();

            if (oauthErrorCode == null) {
                LogsThreadLocal.setTokenCreationStatus("true");
            } else {
                LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
            }

            response.getWriter().print(job.toString());
            return;

        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting client", e);
            errorJob.put("error", OAuthException.OAuthErrorCode.invalid_client.getDescription());
            response.getWriter().print(errorJob.toString());
            return;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting client", e);
            errorJob.put("error", OAuthException.OAuthErrorCode.general_error.getDescription());
            response.getWriter().print(errorJob.toString());
            return;
        }
    }

    /**
     * Renders the page where a signed-in user confirms a device code. The code comes from Vcode
     * when typed in, or from a base64 devcode in a direct link. The token must exist, be younger
     * than 300000 ms (five minutes) and still be unverified, and the user must pass a per-client
     * throttle and the whitelisting restriction. Errors are written as plain text "ERROR_<code>"
     * and the method returns "none".
     */
    public String handelDeviceGetRequest() throws IOException {
        long zuid = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZUID():-1;
        try {
            String vCode = request.getParameter("Vcode");
            boolean closeBrowser =  Boolean.parseBoolean(request.getParameter("closebrswr"));
            boolean devicedirectRequest = false;
            if(vCode == null){
                vCode = request.getParameter("devcode");
                // devcode is base64-decoded with the platform's default charset. When neither
                // parameter is sent, the code becomes the literal empty string.
                vCode = vCode != null ? new String(IAMUtil.BASE64_DECODE(vCode)) : "";
                devicedirectRequest = true;
            }
            // Catches the case where neither Vcode nor devcode was sent, which left the literal
            // empty string above.
            if(vCode == ""){
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
            }
            
            OAuthDeviceToken devTok = null;
            if(!params.isClientPortal()) {
                // Outside portals, the token is fetched by verification code with the DEVICE
                // detail type. Inside a portal, it is searched by verification code within the
                // current portal, together with its scopes.
                devTok = OAuthDBUtil.fetchOAuthDeviceToken(vCode, null,OAuthDCHandling.DetailType.DEVICE);
            } else {
                devTok = (OAuthDeviceToken)OAuthResource.getOAuthDeviceTokenURI(IAMUtil.getCurrentClientPortal(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_CODE,vCode)).addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKENSCOPES.table()).build().GET();
            }
            if(devTok == null ) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
            }
            // Device codes expire 300000 ms after creation. Example: a code created at time T is
            // still accepted at T+300000 and rejected as expired at T+300001.
            if(devTok.getCreatedTime() + 300000L < System.currentTimeMillis()) {
                throw new OAuthException(OAuthException.OAuthErrorCode.expired);
            }
            // Status 0 is the only unverified state. Any other value means the code was already
            // approved, rejected or handled.
            if(devTok.getVerificationStatus() != 0) {
                throw new OAuthException(OAuthException.OAuthErrorCode.already_verified);
            }
            // The throttle key is the device token's client id plus the user's zuid, which is -1
            // when no one is signed in, and the limit is -1.
            if (!SecurityDOSThrottlerImpl.isRequestAllowed(SecurityDOSThrottlerImpl.ThrottleRequestName.DEVICE_USER,-1, devTok.getParent().getClientId(),String.valueOf(zuid))) {
                throw new OAuthException(OAuthException.OAuthErrorCode.access_denied);
             }
            
            // initForDeviceRequest loads the device token's client, scopes and orgs into params.
            // Every later read on this page, including the whitelisting check, depends on it.
            params.initForDeviceRequest(devTok);
            AccountsConstants.ClientWhiteListedType wlType = OAuth2Util.getClientWhiteListedType(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZuid(), params.getOAuthClientObject().getClientZid());
            // Only the two restricted whitelist types stop the page; every other type falls
            // through.
            switch (wlType) {
                case PERMANENTLY_RESTRICTED:
                case TEMPORARY_RESTRICTED:
                    throw new OAuthException(OAuthException.OAuthErrorCode.access_denied_admin);
            }
            
          
            List<OAuthScopeDetails> scopeDetails = params.getScopesDetail();
            
            OAuthClient client = params.getOAuthClientObject();
            if (client == null) {
                throw new OAuthException(
                        OAuthException.OAuthErrorCode.invalid_client);
            }
            if(!params.getOrgInfoDetail(zuid).isEmpty()){
            this.setValue("ScopeandOrgInfo",
                    OAuthTokenOrgInfo.mergeScopeAndOrgInfo(params.getOrgInfoDetail(zuid), OAuth2Util.scopesasJSON(
                            scopeDetails,request)));
            this.setValue("isOrgInfo", true);
            }else{
                this.setValue("ScopeandOrgInfo", OAuth2Util.scopesasJSON(
                        scopeDetails,request));
                this.setValue("isOrgInfo", false);
            }
            if (OAuth2Util.isOfflineAccessInScope(params.getScopesDetail())) {
                this.setValue("offline_access", true);
            }
            this.setValue("scopeDetailsParam",
                    getAsScopeDetailAsParam(scopeDetails));
            this.setValue("reqOriginUrl", "/oauth/v3/device"); //No I18N
            this.setValue("Vcode", vCode);
            this.setValue("clientName", client.getClientName());
            // is_ajax is true only when the user typed the code on the page. A direct devcode link
            // sets devicedirectRequest instead, and closebrswr is passed through for the page.
            this.setValue("is_ajax", !devicedirectRequest);
            this.setValue("devicedirectRequest", devicedirectRequest);
            this.setValue("closebrswr", closeBrowser);
            this.setValue("isInternal",AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).getIsInternal());
            return "success";
        } catch (OAuthException e) {
            response.getWriter().println("ERROR_"+e.getErrorCode().name());
            return "none";
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting client", e);
            response.getWriter().println("ERROR_"+OAuthException.OAuthErrorCode.invalid_client.name());
            return "none";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting client", e);
            response.getWriter().println("ERROR_"+OAuthException.OAuthErrorCode.general_error.name());
            return "none";
        }        
    }

    /**
     * Records the user's approval of a device code. The token is looked up by Vcode in the device
     * app space, or in the current client portal when there is one. A missing token answers
     * invalid_code, and one older than five minutes answers expired. Otherwise the ticked scopes
     * and orgs are stored and the token is marked VERIFIED, which the device's next poll turns
     * into tokens.
     */
    public void handelDeviceAppove() throws IOException {
        OAuthResponse oAuthResponse = new OAuthResponse();
        try {
           String vCode = request.getParameter("Vcode");
           String groupId = OAuth2Util.getDeviceSpaceID();
           if(IAMUtil.getCurrentClientPortal() != null) {
               groupId = IAMUtil.getCurrentClientPortal();
           }
           OAuthDeviceToken devTok = (OAuthDeviceToken)OAuthResource.getOAuthDeviceTokenURI(groupId, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_CODE,vCode)).addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKENSCOPES.table()).build().GET();
           if(devTok == null ){
               oAuthResponse.setErrorMessage(OAuthException.OAuthErrorCode.invalid_code);
               // The early exits commit their own error and return, so the response is never
               // committed twice.
               oAuthResponse.commitGrantRequest(response,false,false);
               return; 
           }
           if(devTok.getCreatedTime() + 300000L < System.currentTimeMillis()) {
               oAuthResponse.setErrorMessage(OAuthException.OAuthErrorCode.expired);
               oAuthResponse.commitGrantRequest(response,false,false);
               return; 
           }
           params.initForDeviceRequest(devTok);
           addApprovedScopesToUser(request, params);
           OAuth2Util.updateApprovedOrgsForDevice(params,devTok,IAMUtil.getCurrentUser().getZUID());
           OAuth2Util.updateApproveForDevice(params,devTok,DeviceVerificationStatus.VERIFIED.getDeviceVerificationStatus());
           oAuthResponse.setRedirectURL(Util.getIAMURL()+"/oauth/v3/device/approve/sucess"); //No I18N
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode",e);
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse
                    .setErrorMessage(OAuthException.OAuthErrorCode.general_error);
        } catch (OAuthException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode",e);
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse.setErrorMessage(e.getErrorCode());
        }
        oAuthResponse.commitGrantRequest(response,false,false);
    }
    
    /**
     * Same lookup and age check as approval, but the token is marked REJECTED, which the device's
     * next poll reports as access_denied.
     */
    public void handelDeviceReject() throws IOException {
        OAuthResponse oAuthResponse = new OAuthResponse();
        try {
            String vCode = request.getParameter("Vcode");
            String groupId = OAuth2Util.getDeviceSpaceID();
            if(IAMUtil.getCurrentClientPortal() != null) {
                groupId = IAMUtil.getCurrentClientPortal();
            }
            OAuthDeviceToken devTok = (OAuthDeviceToken)OAuthResource.getOAuthDeviceTokenURI(groupId, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.VERIFICATION_CODE,vCode)).addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKENSCOPES.table()).build().GET();
            if(devTok == null ){
               oAuthResponse.setErrorMessage(OAuthException.OAuthErrorCode.invalid_code);
               oAuthResponse.commitGrantRequest(response,false,false);
               return; 
            }
            if(devTok.getCreatedTime() + 300000L < System.currentTimeMillis()) {
               oAuthResponse.setErrorMessage(OAuthException.OAuthErrorCode.expired);
               oAuthResponse.commitGrantRequest(response,false,false);
               return; 
            }
            params.initForDeviceRequest(devTok);
            OAuth2Util.updateApproveForDevice(params,devTok,DeviceVerificationStatus.REJECTED.getDeviceVerificationStatus());
            oAuthResponse.setRedirectURL(Util.getIAMURL()+"/oauth/v3/device/reject/sucess");//No I18N
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode",e);
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse
                    .setErrorMessage(OAuthException.OAuthErrorCode.general_error);
        } catch (OAuthException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode",e);
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse.setErrorMessage(e.getErrorCode());
        }
        oAuthResponse.commitGrantRequest(response,false,false);
    }
    
    /**
     * Answers a device's poll with its device code. Polls are spaced using
     * LAST_DEVICE_CALLED_TIME, keyed by the code's hash: a poll that comes within
     * DEVICE_RETRY_INTERVAL of the last recorded poll gets slow_down. A poll time is recorded only
     * when a lookup ends in an error code, so slow_down answers never push the wait further out,
     * and success removes the entry. Example with a 5000 ms interval: a pending poll at t=1000
     * blocks polls until t=6000.
     */
    public void handelPollResponse() throws IOException {
        OAuthResponse oAuthResponse = new OAuthResponse();

        if (oauthErrorCode == null) {
            if (params.getGrantType() == OAuthAccessGrantType.device_token) {
                try {
                    String tokenHash = OAuth2Util.getTokenHash(
                            params.getCode(), false);
                    String zuid = null;
                    if (tokenHash != null) {

                        if (LAST_DEVICE_CALLED_TIME.get(tokenHash) != null
                                && LAST_DEVICE_CALLED_TIME.get(tokenHash)
                                        + (Long) AccountsConfiguration.DEVICE_RETRY_INTERVAL
                                                .getValue() > System
                                                    .currentTimeMillis()) {
                            oauthErrorCode = OAuthException.OAuthErrorCode.slow_down;
                        } else {
                            OAuthDeviceToken devTok = (OAuthDeviceToken) OAuthResource
                                    .getOAuthDeviceTokenURI(
                                            params.getOAuthClientObject()
                                                    .getParent()
                                                    .getOauthAppGroupId(),
                                            params.getClientId(),
                                            tokenHash).getQueryString()
                                    .addSubResource(
                                            OAuthResource.RESOURCE.OAUTHDEVICETOKENSCOPES.table())
                                    .addSubResource(
                                            OAuthResource.RESOURCE.OAUTHDEVICETOKENORGINFO.table())
                                    .build().GET();
                            if (devTok != null) {
                                // REJECTED answers access_denied. VERIFIED issues tokens for the
                                // approving user and clears the entry. CROSSDC answers other_dc
                                // with the user's location. UNVERIFIED answers expired once the
                                // code is over five minutes old, and authorization_pending before
                                // that. Any other status leaves no code and no tokens.
                                DeviceVerificationStatus status = DeviceVerificationStatus.getDeviceVerificationType(devTok.getVerificationStatus());
                                switch (status) {
                                    case REJECTED:
                                        oauthErrorCode = OAuthException.OAuthErrorCode.access_denied;
                                        break;
                                    case VERIFIED:
                                        zuid = devTok.getUserZid();
                                        oAuthResponse = OAuth2Util.generateAccessToken(
                                                    devTok, params);
                                            LAST_DEVICE_CALLED_TIME
                                                    .remove(tokenHash);
                                        break;
                                    case CROSSDC:
                                        oauthErrorCode = OAuthException.OAuthErrorCode.other_dc;
                                        oAuthResponse
                                        .setExtraMessage("user_location", devTok.getUserLocation()); //No I18N
                                        break;
                                    case UNVERIFIED:
                                        if(devTok.getCreatedTime() + 300000L < System.currentTimeMillis()) {
                                             oauthErrorCode = OAuthException.OAuthErrorCode.expired;
                                        } else {
                                        oauthErrorCode = OAuthException.OAuthErrorCode.authorization_pending;
                                        }
                                        LogsThreadLocal.encryptAndSetUserInfo(tokenHash, zuid, CSUtil.getZAIDFromZuid(zuid));
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                oauthErrorCode = OAuthException.OAuthErrorCode.invalid_code;
                            }
                            if (oauthErrorCode != null) {
                                LAST_DEVICE_CALLED_TIME.put(tokenHash,
                                        System.currentTimeMillis());
                            }
                        }
                    } else {
                        oauthErrorCode = OAuthException.OAuthErrorCode.invalid_code;
                    }
                } catch (ResourceException e) {
                    LOGGER.log(Level.SEVERE,
                            "Exception while getting AccessToken", e);
                    oauthErrorCode = OAuthException.OAuthErrorCode.general_error;
                } catch (OAuthException e) {
                    LOGGER.log(Level.SEVERE,
                            "Exception while getting AccessToken", e);
                    oauthErrorCode = e.getErrorCode();
                }

            } else {
                oauthErrorCode = OAuthException.OAuthErrorCode.invalid_grant;
            }
        }

        // On error, the existing response object is reused rather than replaced, so the
        // user_location set for other_dc stays next to the error.
        if (oauthErrorCode != null || oAuthResponse == null) {
            oAuthResponse.setState(params.getState());
            oAuthResponse.setErrorMessage(oauthErrorCode);
        }

        // The expires-in unit follows the same rule as the token endpoint: milliseconds for
        // non-external clients, and for external clients only when EXPIRES_IN_MILLI_SEC is "true".
        if (oauthErrorCode == null) {
            LogsThreadLocal.setTokenCreationStatus("true");
            try {
                if (AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType(
                        params.getOAuthClientObject().getClientType())) {
                    String propValue = OAuth2Util.getClientPropertyValue(
                            params.getOAuthClientObject(),
                            AccountsInternalConst.OAuthClientPropertiesConstants.EXPIRES_IN_MILLI_SEC
                                    .getOAuthClientProperty());
                    oAuthResponse.isExpiresInMilliSeconds(propValue != null
                            && "true".equalsIgnoreCase(propValue));
                } else {
                    oAuthResponse.isExpiresInMilliSeconds(true);
                }
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING,
                        "Exception while setting expires in seconds", e);
            } catch (OAuthException e) {
                LOGGER.log(Level.WARNING,
                        "Exception while setting expires in seconds", e);
            }

        } else {
            LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
        }
        oAuthResponse.getCommitResponse(response,false);
    }

    /**
     * Issues a short-lived authorization code for a self client. The client must support self
     * clients, and the signed-in user must be the client's creator; otherwise the answer is
     * inactive_user. The expiry parameter picks the lifetime: 1, 2, 3 and 4 give 3, 5, 7 and 10
     * minutes, and anything else gives 2 minutes. Example: expiry=2 gives 300000 ms.
     */
    public void handelSelfGrantTokenRequest() throws IOException {
        try {
            if (oauthErrorCode == null) {
                if (!OAuth2Util.isSelfClientSupport(params
                        .getOAuthClientObject())) {
                    oauthErrorCode = OAuthException.OAuthErrorCode.invalid_client;
                }
            }
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode", e);
        } catch (OAuthException e) {
            oauthErrorCode = e.getErrorCode();
        }

        if (oauthErrorCode != null) {
            OAuthResponse oAuthResponse = new OAuthResponse();
            oAuthResponse.setErrorMessage(oauthErrorCode);
            oAuthResponse.getCommitResponse(response,false);
            return;
        }

        User user = IAMUtil.getCurrentUser();
        
        OAuthResponse oAuthResponse;
        try {
            if (!String.valueOf(user.getZUID()).equals(
                    params.getOAuthClientObject().getCreatedBy())) {
                OAuthResponse oAuthResponse1 = new OAuthResponse();
                oAuthResponse1
                        .setErrorMessage(OAuthException.OAuthErrorCode.inactive_user);
                oAuthResponse1
                        .getCommitResponse(response,false);
                return;
            }
            int expiryInt = IAMUtil.getInt(request.getParameter("expiry")); // No I18N

            long expiryLPeriod = 2 * 60 * 1000L;
            switch (expiryInt) {
                case 1:
                    expiryLPeriod = 3 * 60 * 1000L;
                    break;
                case 2:
                    expiryLPeriod = 5 * 60 * 1000L;
                    break;
                case 3:
                    expiryLPeriod = 7 * 60 * 1000L;
                    break;
                case 4:
                    expiryLPeriod = 10 * 60 * 1000L;
                    break;
                default:
                    break;
            }

            oAuthResponse = OAuth2Util.generateAuthorizationCode(params,
                    user.getZuid(),
                    user.getZaid(), expiryLPeriod);
            // The code is generated before addApprovedScopesToUser replaces params' scopes with
            // approvedScope, so the code is built from the requested scopes.
            addApprovedScopesToUser(request, params);
            if(oauthErrorCode == null){
                LogsThreadLocal.setTokenCreationStatus("true");
            } else {
                LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode",e);
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse
                    .setErrorMessage(OAuthException.OAuthErrorCode.general_error);
        } catch (OAuthException e) {
            oauthErrorCode = e.getErrorCode();
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse.setErrorMessage(oauthErrorCode);
        }

        oAuthResponse.commitSelfGrantRequest(response,false,false);
    }
    
    /**
     * Same as the four-argument form with no email prefilled.
     */
    public static String redirectToLogin(HttpServletRequest request,
            HttpServletResponse response, boolean forcelogout) throws IOException {
        return redirectToLogin(request, response, forcelogout, null);
    }

    /**
     * Acts only when no user is signed in, and returns null otherwise so callers can continue.
     * Client-portal requests go to the portal sign-in of the app account (ZAAID), or of the
     * account (ZAID) when there is none. Other requests go to /signin. That URL gets
     * servicename=AaaServer unless the request already carries servicename, which getParams then
     * forwards. An email id is prefilled as read-only LOGIN_ID.
     */
    public static String redirectToLogin(HttpServletRequest request,
            HttpServletResponse response, boolean forcelogout, String emailId) throws IOException {
        if (IAMUtil.getCurrentUser() == null) {
        if(ClientPortalUtil.getCurrentZAID() != null) {
            String zaaid = ClientPortalUtil.getCurrentZAAID();
            String zaid = ClientPortalUtil.getCurrentZAID();
            ClientPortalUtil.redirectLogin(request, response, zaaid != null ? zaaid : zaid,emailId);
            return "none";
        } else {
            String loginURL = request.getContextPath() + "/signin";

            if (request.getParameter("servicename") == null) {
                loginURL += "?servicename=AaaServer&";
            } else {
                loginURL += "?";
            }
            if (emailId != null) {
                loginURL += "LOGIN_ID=" + URLEncoder.encode(emailId, "UTF-8") + "&email_readonly=true&";
            }
            loginURL += getParams(request, forcelogout, false);
            response.sendRedirect(loginURL);
                return "none";
            }
        }

        return null;
    }

    /**
     * Cached location document. Nothing in this class resets it, so the first result it holds,
     * "noinfo" or an empty object included, is served for as long as the class is loaded.
     */
    private static JSONObject dclJob = null;

    /**
     * Writes the cached document, with its bytes taken in the platform's default charset.
     */
    public void getDCLMetadata() throws IOException {
        response.setContentType("application/json"); // No i18n
        response.getOutputStream().write(getDclInfo().toString().getBytes());
    }

    /**
     * Builds a map of location name to server URL under "locations", with result "success". A null
     * or empty location list gives result "noinfo", and a JSON failure caches an empty object.
     */
    public static JSONObject getDclInfo() {
        if (dclJob == null) {
            Collection<DCLocation> dcllist = DCLUtil.getLocationList();
            try {
                if (dcllist != null && !dcllist.isEmpty()) {
                    JSONObject job = new JSONObject();
                    JSONObject locJob = new JSONObject();
                    for (DCLocation d : dcllist) {
                        locJob.put(d.getLocation(), d.getServerUrl());
                    }
                    job.put("result", "success"); // No i18n
                    job.put("locations", locJob); // No i18n
                    dclJob = job;
                } else {

                    dclJob = new JSONObject();
                    dclJob.put("result", "noinfo"); // No i18n
                }

            } catch (JSONException e) {
                LOGGER.log(Level.SEVERE, null, e);
                dclJob = new JSONObject();
            }
        }
        return dclJob;
    }

    /**
     * Page for adding scopes to an existing refresh token. It requires the update_scopes grant and
     * a valid scope-update token. An anonymous user is sent to sign in with the token owner's
     * email prefilled. When no scope is missing, or when a mobile client adds them directly, the
     * client's redirect URI gets status=success&scope_enhanced=true. Otherwise the page lists the
     * missing scopes.
     */
    public String enhanceUserTokenScopes() throws IOException {
        if(oauthErrorCode != null) {
            this.setValue("OAuthException", new OAuthException(
                            oauthErrorCode));
            return "error";
        }
        if (params.getGrantType() == OAuthAccessGrantType.update_scopes) {
            try {
                checkAccessToken(params);
            } catch (OAuthException e) {
                this.setValue("OAuthException", new OAuthException(
                        e.getErrorCode()));
                return "error";
            }
            if (IAMUtil.getCurrentUser() == null) {

                boolean islogout = request.getParameter("logout") != null
                        && Boolean.parseBoolean(request.getParameter("logout"));
                // The token owner is looked up only to prefill the sign-in email. A lookup failure
                // just leaves the field empty.
                String zuidOfToken = params.getOAuthAccessToken().getUserZid();
                String emailAddress = null;
                try {
                    User user = Util.USERAPI.getUserFromZUID(zuidOfToken);
                    emailAddress = user != null ? user.getPrimaryEmail() : null;
                } catch(IAMException e) {
                    LOGGER.log(Level.WARNING,"Exception while getting primary email id for user login ", e);
                }
                return redirectToLogin(request, response, islogout, emailAddress);

            } else {

                long zuid = IAMUtil.getCurrentUser().getZUID();
                // Sign-in attempts are counted under a key of client id, "###GRANT###" and the
                // user's zuid. Once that key is under HIP control, the page is denied with
                // access_denied.
                String hipUserName = params.getClientId() + "###GRANT###" + zuid;
                request.setAttribute("hip_username",hipUserName);
                DosControllerUtil.setUserSignInCount(request);
                if (DosControllerUtil.isUnderHIPControl(request)) {
                    this.setValue("OAuthException", new OAuthException(
                            OAuthException.OAuthErrorCode.access_denied));
                    return "error";
                }

                try {
                    // Whether the client's app group is a client-portal account changes both the
                    // client validation and whether organization choices are offered below.
                    boolean isClientAccount = ClientPortalUtil.isClientAccount(params.getOAuthClientObject().getParent().getOauthAppGroupId());
                    OAuth2Util.validateClient(true,params.getOAuthClientObject(),isClientAccount,params.getOIDCApp());

                    List<OAuthScopeDetails> scopeDetails = OAuth2Util
                            .getMissedScopesForUser(
                                    params,
                                    params.getOAuthRefreshToken()
                                            .getOAuthRefreshTokenScopesList());
                    // A null result means the refresh token already covers every requested scope,
                    // so the method goes straight to the success redirect.
                    boolean redirect = scopeDetails == null;
                    if (!redirect) {
                        // A MOBILE_APP client must pass app verification with the app_verifier
                        // parameter. It then has the missing scopes added to its refresh token
                        // without a page, and a failed verification answers invalid_client.
                        if (params.getOAuthClientObject().getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP
                                .getType()) {
                            String app_verifier = request
                                    .getParameter("app_verifier");
                            if (OAuthMobileSSOUtil.verifyMobileAppRequest(
                                    app_verifier,
                                    params.getOAuthClientObject()
                                            .getClientName(), false, true) == null) {
                                this.setValue(
                                        "OAuthException",
                                        new OAuthException(
                                                OAuthException.OAuthErrorCode.invalid_client));
                                return "error";
                            }
                            OAuth2Util.addextraScopesForRefreshToken(
                                    params.getClientId(),
                                    params.getOAuthRefreshToken(),
                                    scopeDetails, null, null, zuid, request
                                            .getRemoteAddr(), request
                                            .getHeader("User-Agent"),
                                    AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.EXTERNAL_CLIENT_SCOPE_ENHACEMENT); // No I18N
                            redirect=true;
                        }
                        // External mobile clients of a client-portal account also get the missing
                        // scopes added directly, without organization details.
                        if (isClientAccount && params.getOAuthClientObject().getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_MOBILE
                                .getType()) {
                            OAuth2Util.addextraScopesForRefreshToken(
                                    params.getClientId(),
                                    params.getOAuthRefreshToken(),
                                    scopeDetails, null, null, zuid, request
                                            .getRemoteAddr(), request
                                            .getHeader("User-Agent"),
                                    AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.EXTERNAL_CLIENT_SCOPE_ENHACEMENT); // No I18N
                            redirect = true;
                        }
                    }
                    if (redirect) {
                        OAuthResponse oAuthResponse = new OAuthResponse();
                        oAuthResponse
                                .setExtraParams("status=success&scope_enhanced=true"); // No i18N
                        String redirectURL = oAuthResponse
                                .getGrantRedirectURL(params.getRedirectUri(), false);
                        forceLogoutUser(request, response, false);
                        request.setAttribute("redirectURL", redirectURL);
                        return "redirect";
                    } else {
                        Map<String, RequestOAuthOrgInfo> multipleOrgDetails;
                        // Organization choices are offered only outside client portals. Services
                        // whose orgs the refresh token already holds are dropped first by
                        // checkForOrgsInToken.
                        if (!isClientAccount && !(multipleOrgDetails = params.getOrgInfoDetail(zuid)).isEmpty()) {
                            multipleOrgDetails=checkForOrgsInToken(multipleOrgDetails,params.getOAuthRefreshToken());
                            this.setValue(
                                    "ScopeandOrgInfo",
                                    OAuthTokenOrgInfo.mergeScopeAndOrgInfo(
                                             multipleOrgDetails,
                                             OAuth2Util.scopesasJSON(
                                                     scopeDetails,request)));
                            this.setValue("isOrgInfo", true);
                        } else {
                            this.setValue(
                                    "ScopeandOrgInfo",
                                    OAuth2Util.scopesasJSON(scopeDetails, request));
                            this.setValue("isOrgInfo", false);
                        }
                        
                        this.setValue("scopeSelectionAllowed",params.isScopeSelectionAllowed());
                        this.setValue("scopeDetailsParam",
                                getAsScopeDetailAsParam(scopeDetails));
                        this.setValue("reqOriginUrl", request.getRequestURL()
                                .toString());
                        this.setValue("clientName", params.getOAuthClientObject()
                                .getClientName());
                        this.setValue("redirectUrl", params.getRedirectUri());
                        this.setValue("queryParams", request.getQueryString());
                        this.setValue(
                                "grantType",
                                (params.getGrantType() == OAuthAccessGrantType.token && params
                                        .getOAuthClientObject()
                                        .getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_CLIENT_OAUTH
                                        .getType()) ? true : false);
                        this.setValue("isClientPortal",isClientAccount);
                        this.setValue("accountID", params.getOAuthClientObject()
                                .getParent().getOauthAppGroupId());
                        return "success";
                    }
                } catch (OAuthException e) {
                    this.setValue("OAuthException", e);
                    return "error";
                } catch (ResourceException e) {
                    LOGGER.log(Level.SEVERE,
                            "Exception while getting client", e);
                    this.setValue("OAuthException", new OAuthException(
                            OAuthException.OAuthErrorCode.invalid_client));
                    return "error";
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE,
                            "Exception while getting client", e);
                    this.setValue("OAuthException", new OAuthException(
                            OAuthException.OAuthErrorCode.general_error));
                    return "error";
                }

            }
        }
        // Any grant type other than update_scopes ends here with invalid_grant.
        this.setValue("OAuthException",
                new OAuthException(OAuthException.OAuthErrorCode.invalid_grant));
        return "error";
    }

    /**
     * Checks the scope-update access token given as params' code. The token must exist for the
     * client, belong to the signed-in user when there is one, and be unexpired; an expired token
     * is deleted. It must carry exactly one scope, SCOPEUPDATE, and link to an existing active
     * refresh token. On success, both tokens are stored in params for the callers. Example: a
     * token with two scopes fails with invalid_scoped_token even when one of them is SCOPEUPDATE.
     */
    public static void checkAccessToken(OAuthParams params)
            throws OAuthException {
        if (params.getClientId() != null && params.getCode() != null) {

            try {
                OAuthAccessToken token = (OAuthAccessToken) OAuthResource
                        .getOAuthAccessTokenURI(
                                OAuth2Util.getOAuthGroupForClientID(params.getClientId()),
                                params.getClientId(),
                                OAuth2Util.getTokenHash(params.getCode(), false))
                        .getQueryString()
                        .addSubResource(
                                OAuthResource.RESOURCE.OAUTHACCESSTOKENSCOPES.table())
                        .build().GET();

                // A missing client id or code is answered at the bottom with invalid_request.
                if (token == null) {
                    throw new OAuthException(OAuthErrorCode.invalid_code);
                } else if (IAMUtil.getCurrentUser() != null
                        && !token.getUserZid().equalsIgnoreCase(
                                IAMUtil.getCurrentUser().getZUID() + "")) {
                    LOGGER.log(Level.INFO," Logged in user zuid "+ IAMUtil.getCurrentUser().getZUID() + " access Token zuid "+ token.getUserZid());
                    throw new OAuthException(OAuthErrorCode.invalid_user);
                } else if (token.getExpiryTime() <= System.currentTimeMillis()) {
                    OAuthResource.getOAuthAccessTokenURI(
                            OAuth2Util.getOAuthGroupForClientID(params.getClientId()),
                            params.getClientId(), params.getCode()).DELETE();
                    throw new OAuthException(OAuthErrorCode.expired);
                } else if (token.getOAuthAccessTokenScopesCount() != 1
                        || !AccountsInternalConst.OAuthConstants.OAuthInternalScope.SCOPEUPDATE.name()
                                .equalsIgnoreCase(token.getOAuthAccessTokenScopes(0)
                                        .getScopeId())) {
                    throw new OAuthException(OAuthErrorCode.invalid_scoped_token);
                } else if (token.getRefreshToken() == null) {
                    throw new OAuthException(OAuthErrorCode.invalid_code);
                } else {
                    OAuthRefreshToken reftoken = Util.oAuthInternalAPI
                            .getRefreshToken(
                                    OAuth2Util.getOAuthGroupForClientID(params.getClientId()),
                                    params.getClientId(),
                                    token.getRefreshToken(), true);
                    if (reftoken == null) {
                        throw new OAuthException(OAuthErrorCode.invalid_code);
                    } else if (reftoken.getIsActive() != 1) {
                        throw new OAuthException(
                                OAuthErrorCode.inactive_refreshtoken);
                    } else {
                        params.setOAuthRefreshToken(reftoken);
                        params.setOAuthAccessToken(token);
                    }
                }
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while getting token ", e);
            }
        } else {
            throw new OAuthException(OAuthErrorCode.invalid_request);
        }

    }

    /**
     * Deletes the scope-update token that checkAccessToken accepted, once its scopes are granted.
     */
    public static void deleteScopeEnhanceToken(OAuthAccessToken token) throws ResourceException {
        OAuthResource.getOAuthAccessTokenURI(token.getParent().getOauthAppGroupId(), token.getParent().getClientId(), token.getAccessToken()).DELETE();
    }
    
    /**
     * Removes from the given map, in place, every service that already has org info on the refresh
     * token, and returns the same map. Example: a map with services a and b, and a token holding
     * org info for b, leaves only a.
     */
    public static Map<String, RequestOAuthOrgInfo> checkForOrgsInToken(Map<String, RequestOAuthOrgInfo> multipleOrgDetails, OAuthRefreshToken refToken){
        if(refToken.getOAuthRefreshTokenOrgInfoCount() > 0){
            List<OAuthRefreshTokenOrgInfo> tokenOrgInfoPresent = refToken.getOAuthRefreshTokenOrgInfoList();
            for(OAuthRefreshTokenOrgInfo orgInfo: tokenOrgInfoPresent){
                if(multipleOrgDetails.containsKey(orgInfo.getServiceName())){
                    multipleOrgDetails.remove(orgInfo.getServiceName());
                }
            }
        }
        return multipleOrgDetails;
    }

    /**
     * Token endpoint for the update_scopes_token grant, which returns an access token from a
     * refresh token. It is counted for HIP under a key of client id, "###REFRESH###" and the code.
     * Once that key is under HIP control, the answer is access_denied.
     */
    public void handelUserUpdateScopeRequest() throws IOException {
        OAuthResponse oAuthResponse = null;
        if (oauthErrorCode == null) {
            try {
                if (params.getGrantType() != OAuthAccessGrantType.update_scopes_token) {
                    oauthErrorCode = OAuthException.OAuthErrorCode.invalid_grant;
                } else {
                    try {

                        String hipUserName = params.getClientId() + "###REFRESH###" + params.getCode();
                            request.setAttribute("hip_username",hipUserName);
                        DosControllerUtil.setUserSignInCount(request);
                        if (DosControllerUtil.isUnderHIPControl(request)) {
                            oAuthResponse = new OAuthResponse();
                            oAuthResponse.setState(params.getState());
                            oAuthResponse
                                    .setErrorMessage(OAuthErrorCode.access_denied);
                            oAuthResponse.getCommitResponse(response,false);
                        
                            return;
                        }

                        oAuthResponse = OAuth2Util
                                .generateAccessTokenFromRefershToken(params);
                            if(oauthErrorCode == null){
                                LogsThreadLocal.setTokenCreationStatus("true");
                            } else {
                                LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
                            }
                    } catch (ResourceException e) {
                        LOGGER.log(Level.SEVERE,
                                "Exception while getting AccessToken", e);
                        oauthErrorCode = OAuthException.OAuthErrorCode.general_error;
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE,
                        "Exception while getting enhancement token", e);
                oauthErrorCode = OAuthException.OAuthErrorCode.general_error;
            }
        }

        if (oauthErrorCode != null || oAuthResponse == null) {
            oauthErrorCode = OAuthMobileAction.getOAuthMobileErrorCode(params,
                    oauthErrorCode);
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse.setErrorMessage(oauthErrorCode);
        }
        oAuthResponse.getCommitResponse(response,false);
    }
    
    /**
     * Turns an older auth token into a refresh token for a self client. An auth token already
     * migrated is refused with access_denied. The auth token and the requested scopes must cover
     * exactly one service, apart from common ones. The token's owner must be the client's creator,
     * or be linked to the creator through an admin or service-org relation. Success issues the
     * token and writes an audit entry.
     */
    public void generateSelfOAuthForAuthToken() throws IOException{
        
        OAuthResponse OAuthResponse1 = null;

        if (oauthErrorCode == null) {
                if (params.getGrantType() == OAuthAccessGrantType.authtooauth) {

                    String authtoken = request.getParameter("authtoken"); //No I18N
                    String clientID = request.getParameter("client_id"); //No I18N

                try{

                        // A deletion record for this auth token means it was already converted
                        // once; generateOAuthTokenforAuthToken creates that record.
                        AuthTokenDeletion adel = (AuthTokenDeletion)OAuthResource.getAuthTokenDeletionURI(authtoken).GET();
                        if(adel != null)
                        {
                            oauthErrorCode = OAuthException.OAuthErrorCode.access_denied;
                            LOGGER.log(Level.INFO,"Auth to OAuthToken already migrated");
                        }
                        else
                        {    
                        	
                            OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
                            if(client==null){
                                oauthErrorCode = OAuthException.OAuthErrorCode.invalid_client;
                        	}
                        	else{
                              
                        		Long authzuid = null; // No I18N
                                boolean isverified = false;	
                                String[] oauthscopes = params.getScopes();
                                List<ScopeDetails> scopeDetails = OAuthScope
                                        .getasScopeDetails(OAuthScope
                                                .getScopesDetail(oauthscopes,false));
                                
                                // Scopes that resolve to nothing are answered at once with
                                // invalid_scope and a committed response.
                                if (scopeDetails == null || scopeDetails.isEmpty()) {
                                    OAuthResponse1 = new OAuthResponse();
                                    OAuthResponse1.setState(params.getState());
                                    OAuthResponse1.setErrorMessage(OAuthException.OAuthErrorCode.invalid_scope);
                                    OAuthResponse1.getCommitResponse(response,false);
                                    return; 
                                }
                                String baseservicename = validateAuthtoOAuthscopes(authtoken,scopeDetails); 
                                
                                if(baseservicename != null){
                                	                                		
									AgentResource.ISCTicketURI iscTktUri = AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", authtoken);

									AgentResourceProto.ZAID.ZUID.ISCTicket iscObj = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(iscTktUri);
									authzuid = Long.parseLong(iscObj.getZuid());
									Long oauthzuid = Long.parseLong(client.getCreatedBy());

									// Owners match directly. Otherwise the service's kind decides:
									// for app-account services, the client creator must be an
									// admin of the token owner; for service-org services, the
									// owner's only service org, or else the owner's default one,
									// must have been created by the client creator. Any other
									// service is never verified unless the owners match.
									if (authzuid.equals(oauthzuid)) {
										isverified = true;
									} else {
										Service service = Util.SERVICEAPI.getService(baseservicename);
				                		if(service.isAppAccountEnabled()){
											isverified = Util.ORGAPI.isAdminUser(oauthzuid,authzuid);
				                		}
				                		else if(service.isServiceOrgEnabled()){
											List<ServiceOrg> serviceorgs = null;
											int soidType = AccountsConstants.OrgType.getServiceOrgType(baseservicename).getType(); //No I18N
											serviceorgs = Util.serviceOrgAPI.getServiceOrgs(soidType,authzuid);
											ServiceOrg so= new ServiceOrg();
											if(serviceorgs.size()==1){
										  	so = serviceorgs.get(0);
											}
											else{ 
												so =  Util.serviceOrgAPI.getDefaultServiceOrg(soidType,authzuid);
											}
											
											if(so!=null){
												if(so.getCreatedBy()==oauthzuid){
													isverified = true;
												}
											}
				                		}
									}
									if (isverified) {
										String zaid = CSUtil.getZAIDFromZuid(authzuid
												.toString());

										OAuthResponse1 = generateOAuthTokenforAuthToken(
												authzuid.toString(), zaid, scopeDetails,
												OAuthResponse1, authtoken);

										if (oauthErrorCode == null) {
											LogsThreadLocal
													.setTokenCreationStatus("true");
										} else {
											LogsThreadLocal
													.setTokenCreationStatus(oauthErrorCode
															.getDescription());
										}
										OAuth2Util
												.auditOAuth(
														client,
														authzuid.toString(),
														zaid,
														params.getRemoteAddr(),
														OAuth2Util.getTokenHash(OAuthResponse1.getRefreshToken(), true),
														null,
														params.getUserAgent(240),
														AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.AUTH_TO_SELF_OAUTH,
														System.currentTimeMillis(), null);
									} else {
										oauthErrorCode = OAuthException.OAuthErrorCode.access_denied;
										LOGGER.log(
														Level.INFO,
														"Verification failed for auth to oauth conversion, authzuid is {0}, oauthzuid is {1}",
														new Object[] { authzuid,
																oauthzuid });
									}
                                }
                                else
                                {
                                    oauthErrorCode = OAuthException.OAuthErrorCode.invalid_authtoken;
                                }
                            }
                        }


                } catch (OAuthException e) {
                    oauthErrorCode = e.getErrorCode();
                    LOGGER.log(Level.WARNING,
                            "Exception while generating self oauth from auth ",
                            e);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING,
                            "Exception while generating self oauth from auth ",
                            e);                    
                }
            } else {
                oauthErrorCode = OAuthException.OAuthErrorCode.invalid_grant;
                }
            }


        if (oauthErrorCode != null || OAuthResponse1 == null) {
            OAuthResponse1 = new OAuthResponse();
            OAuthResponse1.setState(params.getState());
            OAuthResponse1.setErrorMessage(oauthErrorCode);
        }
        OAuthResponse1.getCommitResponse(response,false);
    }
        
    /**
     * Returns the single service that both the auth token's scopes and the requested scopes belong
     * to, or null. Only non-internal tickets (internal flag 0) are considered. Ticket scopes are
     * mapped to their service names in lower case, the requested scopes give a distinct lower-case
     * list, and services named in common.oauth.services are removed from both. The lists must then
     * be equal and have exactly one entry. Example: ticket on "a" and a common service, request on
     * "A", gives "a".
     */
    private String validateAuthtoOAuthscopes(String authtoken, List<ScopeDetails> scopesDetails) throws IAMException
    {
        AgentResource.ISCTicketURI iscTktUri = (AgentResource.ISCTicketURI) AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", authtoken).addSubResource(AgentResource.RESOURCE.ISCTICKETSCOPE.table());
        
        AgentResourceProto.ZAID.ZUID.ISCTicket iscObj = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(iscTktUri);
        
        if (iscObj != null && iscObj.getInternal()==0) {
        	    
            List<String> authservicenames = new ArrayList<String>();
            List<String> oauthservicenames = new ArrayList<String>();
            
          	String commonservices = AccountsConfiguration.getConfigurationValue("common.oauth.services");
              
          	// Entries of common.oauth.services are matched exactly against the lower-cased names,
          	// so they must be written in lower case to be removed.
          	List<String> commonserviceslist = Arrays.asList(commonservices.split(","));
               
            List<ISCTicketScope> scopes = iscObj.getISCTicketScopeList();
           
            for (ISCTicketScope s : scopes) {
            int scopeID = s.getScopeId();
            
            ISCScope iscScope = CSPersistenceAPIImpl.getISCScope(scopeID);
                
            Service service = Util.SERVICEAPI.getService(iscScope.serviceID);
            if(service!=null)
            {
            	authservicenames.add(service.getServiceName().toLowerCase());
            }
        }
            for(ScopeDetails scopeDetails: scopesDetails)
            {

            	if(!oauthservicenames.contains(scopeDetails.getServiceName().toLowerCase()))
            	{

            		oauthservicenames.add(scopeDetails.getServiceName().toLowerCase());
            	}
            }
            
            authservicenames.removeAll(commonserviceslist);
            oauthservicenames.removeAll(commonserviceslist);          
            
            if (authservicenames.size()==1 && authservicenames.equals(oauthservicenames)) {
            	return authservicenames.get(0);
            } 
        }
           return null;
        }
    
    /**
     * Turns an auth token into an OAuth refresh token for a client registered for that conversion.
     * The registration must exist, have status 1 and be unexpired, and the auth token must not
     * have been converted before. validateScopesandGetZuidForAuthToken checks the auth token
     * against the registration's pre-shared scopes and returns the owner's zuid, or null. The
     * scopes issued are the registration's OAuth scopes, not the request's. Internal clients get
     * an org or user internal refresh token; others go through generateOAuthTokenforAuthToken.
     */
    public void generateExternalOAuthForAuthToken() throws IOException, ResourceException{
        
        OAuthResponse oAuthResponse = null;

        if (oauthErrorCode == null) {
                if (params.getGrantType() == OAuthAccessGrantType.authtooauth) {

                    String authtoken = request.getParameter("authtoken"); //No I18N

                    try{
                        
                        if(authtoken == null)
                        {
                            oauthErrorCode = OAuthException.OAuthErrorCode.invalid_authtoken;
                        }
                        else{
                        	
                        	String clientID = params.getOAuthClientObject().getClientId();
                        	
                        AuthTokenDeletion adel = (AuthTokenDeletion)OAuthResource.getAuthTokenDeletionURI(authtoken).GET();
                            if(adel != null)
                        {
                            oauthErrorCode = OAuthException.OAuthErrorCode.access_denied;
                        }
                        	else
                        	
                        	{
                                AuthtoOAuth ato = (AuthtoOAuth) OAuthResource.getAuthtoOAuthURI(clientID).GET();
                                OAuthClient client = params.getOAuthClientObject();
                                if (ato == null || client == null) {
                                    oauthErrorCode = OAuthException.OAuthErrorCode.invalid_client;
                                }
                                else{

                                    if(ato.getClientStatus()!=1 || ato.getExpiryTime() <= System.currentTimeMillis()){
                                        oauthErrorCode = OAuthException.OAuthErrorCode.access_denied;
                                    }
                                    else{
                                        String authscpobj = ato.getAuthtokenscopes().toLowerCase();
                                        
                                        List<String> presharedauthscopes = Arrays.asList(authscpobj.split(","));

                                        String zuid = OAuthMobileAction.validateScopesandGetZuidForAuthToken(authtoken, presharedauthscopes,AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client
                                        .getClientType()).getOAuthClientCategory() == AccountsConstants.OAuthClientCategory.INTERNAL);

                                        String ip = IAMUtil.getCurrentRequest().getRemoteAddr();
										// HIP is tracked per client and caller IP, with the values
										// 20 and 3600000 ms. Once tripped, the registration is
										// written with client status 0, after which the status
										// check above refuses every later conversion for this
										// client.
										String hipUserName = params.getClientId() + "###AUTHTOOAUTH###" + ip;

										request.setAttribute("hip_username", hipUserName);

										if (DosControllerUtil.isUnderHIPControl(request, 20L, 3600000L)) {
										oauthErrorCode = OAuthException.OAuthErrorCode.access_denied;

                                            AuthtoOAuth updatedClient = AuthtoOAuth
                                                    .newBuilder()
                                                    .setClientStatus(0)
                                                    .build();

                                            OAuthResource.getAuthtoOAuthURI(clientID).PUT(updatedClient);

                                            return;
                                        }
                                        // A failed auth-token check counts against the same HIP
                                        // key with a window of 3600000 ms, which is one hour.
                                        if (zuid == null) {
                                            oauthErrorCode = OAuthException.OAuthErrorCode.invalid_authtoken;
                                            DosControllerUtil.setUserSignInCount(request, 3600000L);
                                            }else
                                        {
                                            
                                            String oauthscpobj = ato.getOauthtokenscopes();
                                            String[] oauthscpnames = oauthscpobj.split(",");

                                            params.setScopes(oauthscpnames);
                                            List<ScopeDetails> scopeDetails = null;
                                            scopeDetails = OAuthScope
                                            .getasScopeDetails(OAuthScope
                                                    .getScopesDetail(oauthscpnames,false));

                                            if (scopeDetails == null || scopeDetails.isEmpty()) {
                                                oAuthResponse = new OAuthResponse();
                                                oAuthResponse.setState(params.getState());
                                                oAuthResponse.setErrorMessage(OAuthException.OAuthErrorCode.invalid_scope);
                                                oAuthResponse.getCommitResponse(response,false);
                                                return;   
                                            }
                                                String zaid = CSUtil
                                                        .getZAIDFromZuid(zuid);
                                            boolean isInternalOAuth = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client
                                                    .getClientType()).getIsInternal() ? true : false;
                                                if(isInternalOAuth) {
													// type and zid are both needed to issue an org
													// token: an app-account type gives APPACCOUNT, any
													// other type gives SERVICEORG, and leaving either
													// out gives a USER token. Non-numeric values throw
													// into the generic catch, which only logs.
													int Type = request.getParameter("type") != null ? Integer.valueOf(request.getParameter("type")).intValue() : -1; // No I18N
                                                    long zid =  request.getParameter("zid") != null ? Long.valueOf(request.getParameter("zid")).longValue() : -1L; // No I18N
                                                    OAuthToken.ZIDType  zidType = Type != -1 && zid != -1L ? (AccountsConstants.OrgType.isAppAccountType(Type) ? OAuthToken.ZIDType.APPACCOUNT : OAuthToken.ZIDType.SERVICEORG) : OAuthToken.ZIDType.USER;
													String oauth;
                                                    if (client
                                                            .getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.APPACCOUNT_INTERNAL
                                                    .getType()) {
                                                        // APPACCOUNT_INTERNAL clients must name an org and
                                                        // the user must be authorized for it. Other internal
                                                        // clients are checked only when an org was named.
                                                        if(!zidType.isOrgZidType())
                                                        {
                                                            throw new OAuthException(
                                                                    OAuthException.OAuthErrorCode.invalid_request);
                                                        }
                                                        OAuthAPIRestProtoImpl.isUserAuthorized(zidType, Type, zid,Long.parseLong(zuid),true);
														oauth = OAuth2Util.generateInternalOrgRefreshToken(params.getOAuthClientObject(), String.valueOf(zid), zidType, Type,
                                                            params.getScopes(),
                                                                zaid, params.getRemoteAddr(),
															params.getUserAgent(240), null, 1);
                                            } else {
                                                        if(zidType.isOrgZidType()){
                                                            OAuthAPIRestProtoImpl.isUserAuthorized(zidType, Type, zid,Long.parseLong(zuid),false);
                                                        }
														oauth = OAuth2Util.generateUserInternalRefreshToken(Util.USERAPI.getUserFromZUID(zuid),
                                                            client, zid, zidType,
                                                                Type, params.getScopes(),
                                                                null, params.getRemoteAddr(),
                                                                params.getUserAgent(240), 1);
                                                    }
                                                    oAuthResponse = new OAuthResponse();
                                                    oAuthResponse.setRefreshToken(oauth);
                                                    // The deletion record's expiry is the registration's
                                                    // token expiry in days times 86400000 ms. Example:
                                                    // 15 days gives now plus 1296000000 ms.
                                                    AuthTokenDeletion.Builder atdel = AuthTokenDeletion
                                                            .newBuilder()
                                                            .setIscTicket(authtoken)
                                                            .setExpiryTime(System.currentTimeMillis() + ato.getTokenExpiryTime() *86400000L);

                                                    OAuthResource.getAuthTokenDeletionURI().POST(atdel.build());
                                                     } else {
                                                    oAuthResponse = generateOAuthTokenforAuthToken(
                                                        zuid, zaid, scopeDetails,
                                                        oAuthResponse, authtoken, (int) ato.getTokenExpiryTime());
                                                }
                                                OAuth2Util
                                                        .auditOAuth(
																client,
                                                                zuid,
                                                                zaid,
                                                                params.getRemoteAddr(),
                                                        OAuth2Util.getTokenHash(oAuthResponse.getRefreshToken(), true), 
                                                                null,
                                                                params.getUserAgent(240),
                                                                AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.AUTH_TO_EXTERNAL_OAUTH,
                                                                System.currentTimeMillis(), null);

                                                // The upgrade email goes only to users of
                                                // non-internal clients, and only when
                                                // enable.sendmail.authtooauth is "true". A mail
                                                // failure is only logged, so the issued token is
                                                // still returned.
                                                if(Boolean.parseBoolean(AccountsConfiguration
                                                        .getConfigurationValue("enable.sendmail.authtooauth")) && !isInternalOAuth)//No I18N
                                               {
												sendUpgradeEmail(Long.parseLong(zuid), client);
                                            }
                                        }
                                }
                            }
                        }
                    }
                } catch (OAuthException e) {
                    oauthErrorCode = e.getErrorCode();
                    LOGGER.log(Level.WARNING,
                            "Exception while generating oauth from auth ",
                            e);
                } catch (IAMException e) {
                    LOGGER.log(Level.WARNING,
                            "Exception while generating oauth from auth ",
                            e);
                    oAuthResponse = new OAuthResponse();
                    oAuthResponse.setErrorMessage(e.getErrorDescription());
                    oAuthResponse.getCommitResponse(response,false);
                    return;
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING,
                            "Exception while generating oauth from auth ",
                            e);            
                    }
                } else {
                    oauthErrorCode = OAuthException.OAuthErrorCode.invalid_grant;
                }
            }

        if (oauthErrorCode == null) {
            LogsThreadLocal.setTokenCreationStatus("true");
        } else {
            LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
        }
        if (oauthErrorCode != null || oAuthResponse == null) {
            oAuthResponse = new OAuthResponse();
            oAuthResponse.setState(params.getState());
            oAuthResponse.setErrorMessage(oauthErrorCode);
        }
        oAuthResponse.getCommitResponse(response,false);
    }

    /**
     * Uses the auth.to.oauth.authexpiry.days setting, 15 days by default, as the lifetime of the
     * auth-token deletion record.
     */
    public OAuthResponse generateOAuthTokenforAuthToken(String zuid, String zaid,
            List<ScopeDetails> scopeDetails, OAuthResponse oAuthresponse,
            String authToken) throws IAMException,
            ResourceException, OAuthException {
        return generateOAuthTokenforAuthToken(zuid, zaid, scopeDetails,
                oAuthresponse, authToken,
                Integer.parseInt(AccountsConfiguration.getConfiguration("auth.to.oauth.authexpiry.days", "15")));
    }
        
    /**
     * Issues a refresh token for the token owner with the owner's org details, and sets the
     * expires-in unit. It then records the scopes as approved for the client and posts a deletion
     * record for the auth token, which expires iscexpiry * 86400000 ms from now. That record is
     * what the already-migrated checks in both conversion handlers look for.
     */
    public OAuthResponse generateOAuthTokenforAuthToken(String zuid, String zaid,
            List<ScopeDetails> scopeDetails, OAuthResponse oAuthresponse,
            String authToken, int iscexpiry) throws IAMException,
            ResourceException, OAuthException {
                // The oAuthresponse argument is replaced here, so whatever callers pass in is
                // ignored.
                oAuthresponse = OAuth2Util.generateRefreshToken(zuid, zaid, params,params.getOrgInfoDetail(Long.parseLong(zuid)));
                try {
                    if(AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType(params.getOAuthClientObject().getClientType())) {
                String propValue = OAuth2Util
                        .getClientPropertyValue(
                                params.getOAuthClientObject(),
                                AccountsInternalConst.OAuthClientPropertiesConstants.EXPIRES_IN_MILLI_SEC
                                        .getOAuthClientProperty());
                oAuthresponse.isExpiresInMilliSeconds(propValue != null
                        && "true".equalsIgnoreCase(propValue));
                    } else {
                        oAuthresponse.isExpiresInMilliSeconds(true);
                    }
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING,
                        "Exception while setting expires in seconds", e);
            } catch (OAuthException e) {
                LOGGER.log(Level.WARNING,
                        "Exception while setting expires in seconds", e);
            }
         OAuth2Util.addApprovedScopeToUser(Util.USERAPI.getUserFromZUID(zuid), params
                .getOAuthClientObject().getClientZid(), scopeDetails, params.getRemoteAddr(), params.getUserAgent(240));

        AuthTokenDeletion.Builder atdel = AuthTokenDeletion.newBuilder()
                .setIscTicket(authToken).setExpiryTime(System.currentTimeMillis()+ iscexpiry*86400000L);

        OAuthResource.getAuthTokenDeletionURI().POST(atdel.build());
        if (oauthErrorCode == null) {
            LogsThreadLocal.setTokenCreationStatus("true");
        } else {
            LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
        }
        return oAuthresponse;
    }

    /**
     * Emails the user's primary address that the client now has upgraded API access, with a link
     * to the connected-apps page for revoking it. The mail body is HTML text. Any lookup or send
     * failure propagates to the caller.
     */
    public void sendUpgradeEmail(long zuid, OAuthClient client) throws Exception {

        UserEmail useremail = Util.USERAPI.getPrimaryEmail(zuid);
        String emailid = useremail.getEmailId();
        String cname = client.getClientName();
        String subject = client.getClientName() + " upgraded API in Zoho"; //No I18N

        String connectedappslink = "<a href=\""
				+ Util.AccountsUIURLs.CONNECTED_APPS_PAGE.getURL() + "\"> Zoho Accounts</a>"; //No I18N

        String uname = Util.USERAPI.getUserName(zuid);
        String message = "Hi "
                //No I18N
                + uname + ",\n"
                + ("Application - " + cname + " now has upgraded access to Zoho APIs.") //No I18N
                + ("If you'd like to no longer use " + cname + ", you can revoke authorization in " + connectedappslink + ".") ; //No I18N
        SendMail.sendMAIL((String) AccountsConfiguration.MAIL_SMTP_FROM
                .getValue(), emailid, subject, message);
    }

    /**
     * Path added to a service's web URL when asking that service for the user's applications.
     */
    public static final String APPLICATIONBASEDURL = "/oauth/userapps"; // No I18N

    /**
     * Writes the application array as JSON. On any failure, it writes {"error":"general_error"}
     * instead, without setting the content type.
     */
    public void getApplicationBased() throws IOException {

        String serviceName = request.getParameter("servicename"); //No I18N
        String zid = request.getParameter("zid"); //No I18N
        JSONObject resp = new JSONObject();
        try {
            JSONArray jarr = getApplicationJSON(serviceName, zid);
            response.setContentType("application/json;charset=utf-8"); // No I18N
            response.getOutputStream().print(jarr.toString());
            return;

        } catch (Exception e) {
            LOGGER.log(Level.WARNING,
                    "Exception while getting response from service ", e);
            resp.put("error", "general_error"); // No I18n
            response.getOutputStream().print(resp.toString());
            return;
        }

    }

    /**
     * Posts to the named service's applications path with the current ticket and zid, signed
     * headers and a 3000 ms timeout, then parses the reply as a JSON array. Every applicationName,
     * at top level and inside applicationList, is HTML-encoded before being returned. An unknown
     * service, or a failure before parsing, gives an empty array.
     */
    public static JSONArray getApplicationJSON(String serviceName, String zid)
            throws JSONException {
        JSONArray servicearr = new JSONArray();
        Service service = Util.SERVICEAPI.getService(serviceName);
        if (service != null) {
            try {
                String serviceUrl = service.getWebUrl() + APPLICATIONBASEDURL
                        + "?ticket="
                        + IAMEncoder.encodeURL(IAMUtil.getCurrentTicket())
                        + "&zid=" + zid;
                Map<String, String> headers = new HashMap<String, String>();
                // Remote-user headers are added only when a current request exists.
                if (IAMUtil.getCurrentRequest() != null) {
                    headers.put(
                            "Z-SIGNED_REMOTE_USER_IP",
                            IAMUtil.generateRemoteUserIPSignature(IAMUtil
                                    .getCurrentRequest()));
                    headers.put("Z-UserAgent", IAMUtil.getUserAgent(IAMUtil
                            .getCurrentRequest()));
                }
                String iscSignature = SecurityUtil.sign();
                headers.put("ZS-SystemAuthorization", "SystemAuth "
                        + iscSignature); // No I18N
                if (Util.isParamIscSignatureEnabled()) {
                    serviceUrl += "&iscsignature="
                            + iscSignature;
                }
                String serviceResponse = CSUtil
                        .connectAndPost(serviceUrl, 3000, null, IAMUtil
                                .getCurrentRequest().getRemoteAddr(), headers,
                                null);
                servicearr = new JSONArray(serviceResponse);
                for (int i = 0; i < servicearr.length(); i++) {
                    JSONObject app = servicearr.getJSONObject(i);
                    app.put("applicationName", IAMEncoder.encodeHTML(app.getString("applicationName")));
                    if (app.has("applicationList")) {
                        JSONArray ar = app.getJSONArray("applicationList");
                        for (int j = 0; j < ar.length(); j++) {
                            JSONObject indApp = ar.getJSONObject(j);
                            indApp.put("applicationName", IAMEncoder.encodeHTML(indApp.getString("applicationName")));
                        }
                    }
                }

            } catch (Exception e) {
                LOGGER.log(Level.WARNING,
                        "Exception while getting response from service ", e);
            }
        }
        return servicearr;
    }

}
