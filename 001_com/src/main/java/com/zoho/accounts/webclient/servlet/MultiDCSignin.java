/*
 * Implements a two-leg sign-in hand-off between an origin data centre and a cloned data centre
 * that holds a copy of the user. On the origin side, a POST with a login ID and a state parameter
 * checks that the user has a clone in the named DC. If the signed-in user is that same account, it
 * either sends them through re-authentication or mints a temporary token, wraps it in a digest and
 * redirects to the cloned DC's page; otherwise it renders a choice page. On the cloned side, a GET
 * carrying the digest posts it back to the origin DC for validation, then either completes
 * re-authentication or creates a local session tied to the origin session. Each request that is
 * neither redirected nor answered with a page ends in an UNAUTHORISED security exception.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.TokenPairAuthTokenURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.MultiDCJWEToken;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.TokenPairAuthoTokenType;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.RestProtoUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

// Handles MultiDC sign-in between the origin DC and the cloned DC of a user.
public class MultiDCSignin extends HttpServlet {

    private static final long serialVersionUID = 2198681835619724017L;
    private static final Logger LOGGER = Logger.getLogger(MultiDCSignin.class.getName());

    /**
     * Routes by the request URI suffix. A GET on the origin page is the return leg after
     * re-authentication, because the re-auth callback built in validateMultiDCOrigin points back
     * to that page with a fresh state.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Both branches run only while MultiDC auth is enabled; otherwise control falls straight
        // to the exception at the end.
        if(SigninUtil.isMultiDCAuthEnabled()) {
            if(request.getRequestURI().endsWith(request.getContextPath() + Util.AccountsUIURLs.MULTIDC_CLONEDC_PAGE.getURI())) {
                // cloned DC: validate the digest with the origin DC and create a session here
                if(validateCloneDCUserAndGenerateSession(request, response)) {
                    // Returning here skips the final throw; a false result falls through to it.
                    return;
                }
            }
            else if(request.getRequestURI().endsWith(request.getContextPath() + Util.AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI())) {

                // origin DC: the state param tells which cloned DC and which user operation is requested
                try {
                    // Only a signed-in user can be forwarded to the clone; anonymous requests fall
                    // through to the exception.
                    User currentUser = IAMUtil.getCurrentUser();
                    if(currentUser != null) {
                        JSONObject stateParams = SigninUtil.parseMultiDCStateParam(request.getParameter("state"));
                        // A state that cannot be parsed gives a null operation, which ends this
                        // branch.
                        UserOperation userOpr = stateParams != null ? UserOperation.getUserOperation(stateParams.optInt("usr_opr")) : null;
                        // Proceeds only if the origin DC records clone info for this user in the
                        // DC named by the state.
                        if(userOpr != null && DCLUtil.getClonedUserInfoInOriginDC(currentUser.getZaid(), currentUser.getZuid(), stateParams.optString("dc")) != null) {
                            if(redirectToCloneDCFromOriginDC(request, response, IAMUtil.getCurrentUser(), stateParams.optString("dc"), userOpr)){
                                return;
                            }
                        }
                    }
                }
                catch(Exception e) {
                    // The exception is only logged, so the request still ends in UNAUTHORISED.
                    LOGGER.log(Level.SEVERE, "Exception while MultiDC Origin Authentication from Origin Redirection: ", e);
                }
            }
        }
        throw new IAMSecurityException("UNAUTHORISED");
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        // Only POSTs to the origin page are handled; every other POST is rejected.
        if(SigninUtil.isMultiDCAuthEnabled() && request.getRequestURI().endsWith(request.getContextPath() + Util.AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI())) {
            if(validateMultiDCOrigin(request, response)) {
                return;
            }
        }
        throw new IAMSecurityException("UNAUTHORISED");
    }

    /**
     * Returns true once it has redirected or written the page, and false on any failed check or
     * exception, which makes doPost throw.
     */
    private static boolean validateMultiDCOrigin(HttpServletRequest request, HttpServletResponse response) { 
        try {
            JSONObject stateParams = SigninUtil.parseMultiDCStateParam(request.getParameter("state"));
            String loginID = SigninUtil.getLoginIDfromRequest(request);
            String clonedDC = stateParams != null ? stateParams.optString("dc") : null;
            User currentUser = IAMUtil.getCurrentUser();
            UserOperation userOpr = UserOperation.getUserOperation(stateParams.optInt("usr_opr"));

            // All three inputs are required: a known operation, a cloned DC name and a login ID.
            if(userOpr != null && IAMUtil.isValid(clonedDC) && IAMUtil.isValid(loginID)) {
                User clonedUser = Util.USERAPI.getUser(loginID);
                // The login ID must resolve to a user who has a clone in the requested DC.
                if(clonedUser != null && DCLUtil.getClonedUserInfoInOriginDC(clonedUser.getZaid(), clonedUser.getZuid(), clonedDC) != null) {
                    // The page is skipped only when the signed-in user is the same account as the
                    // clone owner.
                    if(currentUser != null && currentUser.getZuid().equals(clonedUser.getZuid())) {
                        // For REAUTH the callback is the origin page with service params and a new
                        // state, so after re-authenticating the browser returns through doGet,
                        // which then redirects to the clone.
                        if(UserOperation.REAUTH == userOpr) {
                            String originCallbackParentURL = com.zoho.accounts.internal.util.Util.appendServiceParams(new StringBuilder(DataHandler.getInstance().getServerURL(request)).append(Util.AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI()).toString(), request);
                            originCallbackParentURL = IAMUtil.appendParam(originCallbackParentURL, "state", SigninUtil.generateMultiDCStateParam(clonedDC, userOpr));
                            response.sendRedirect(IAMUtil.getReauthURL(request, originCallbackParentURL));   // re-authenticate, then come back to this page
                            return true;
                        }
                        else {
                            // Any other operation goes straight to the clone; if no token digest
                            // can be read from the cookie this returns false and the page is shown
                            // instead.
                            if(redirectToCloneDCFromOriginDC(request, response, clonedUser, clonedDC, userOpr)) {
                                return true;
                            }
                        }
                    }
                    // Reached when a different user or nobody is signed in, or when the direct
                    // redirect could not be made.
                    response.setContentType("text/html; charset=utf-8");
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    DataHandler data = DataHandler.getInstance();
                    // Same origin-page callback as the re-auth one, used as the return target
                    // after logout or login.
                    String URL = com.zoho.accounts.internal.util.Util.appendServiceParams(new StringBuilder(data.getServerURL(request)).append(Util.AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI()).toString(), request);
                    URL = IAMUtil.appendParam(URL, "state", SigninUtil.generateMultiDCStateParam(clonedDC, userOpr));
                    // With a valid session the page offers two ways on: log out (coming back here)
                    // or continue to the cloned DC's own sign-in page.
                    if(currentUser != null && IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
                        String logout_url = IAMUtil.getLogoutURL("AaaServer", URL);
                        String redirect_url = com.zoho.accounts.internal.util.Util.appendServiceParams(new StringBuilder(DCLUtil.getServerUrl(DCLUtil.getDCLocation(clonedDC))).append(Util.AccountsUIURLs.SIGNIN_PAGE.getURI()).toString(), request);
                        // The nocache timestamp changes on each request, so the thumbnail URL is
                        // never reused from cache.
                        String currentUserlogoURL = IAMProxy.getContactsServerURL(true) + "/static/" + "file" + "?" + "t=user" + "&" + "fs=thumb" + "&" + "ID=" + currentUser.getZuid() + "&" + "nocache=" + System.currentTimeMillis();
                        dataMap.put("existing_user_email", currentUser.getVerifiedEmail());
                        // The display name is trimmed and HTML-attribute encoded; an empty string
                        // is used when there is none.
                        dataMap.put("existing_user_name", IAMUtil.isValid(currentUser.getDisplayName()) ? IAMEncoder.encodeHTMLAttribute(currentUser.getDisplayName().trim()) : "");
                        dataMap.put("existing_user_logo", IAMEncoder.encodeHTMLAttribute(currentUserlogoURL));
                        dataMap.put("current_dc", DCLUtil.getLocation());
                        dataMap.put("logout_url", logout_url);
                        dataMap.put("redirect_url", redirect_url);
                    }
                    else {
                        // No session: the login URL carries this page as the encoded serviceurl,
                        // so the user lands back here after signing in.
                        StringBuilder loginURL = new StringBuilder(IAMUtil.getLoginURL());
                        loginURL.append("?").append("servicename=").append("AaaServer").append("&").append("serviceurl=").append(Util.encode(URL));
                        dataMap.put("login_url", loginURL.toString());
                    }
                    App app = com.zoho.accounts.internal.util.Util.getApp(request.getParameter("servicename"));
                    // Falls back to the AaaServer app when servicename is missing or unknown.
                    app = app != null ? app : com.zoho.accounts.internal.util.Util.getApp("AaaServer");
                    dataMap.put("service_display_name", app.getDisplayName());
                    dataMap.put("service_name", app.getAppName());
                    dataMap.put("signup_url", SignupUtil.getSignupURL(request));
                    dataMap.put("cloned_user_email", clonedUser.getVerifiedEmail());

                    TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.MULTIDC_SIGNIN, dataMap, response.getWriter());
                    return true;
                }
            }
        }
        catch(Exception e) {
            // Any exception is logged and reported as false, leaving the rejection to doPost.
            LOGGER.log(Level.SEVERE, "Exception while handling MultiDC Origin Authentication", e);
        }
        return false;
    }

    /**
     * Sends nothing and returns false when there is no user or no digest ADT in the token-pair
     * cookie; the caller then tries other handling.
     */
    private static boolean redirectToCloneDCFromOriginDC(HttpServletRequest request, HttpServletResponse response, User user, String clonedDC, UserOperation usrOpr) throws Exception{
        TokenPairAuthHeader tokenPairAuthHeader = user != null ? TokenPairManager.initTokenPairAuthHeaderFromCookie(request, null, false) : null;
        String rawAdt = tokenPairAuthHeader != null ? com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuthHeader) : null;
        if(IAMUtil.isValid(rawAdt)) {
            // The token resource is addressed by the user's zaid, zuid and the raw ADT from their
            // current token pair.
            TokenPairAuthTokenURI uri = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), rawAdt);
            // Requests a TEMPORARY token whose created domain is the cloned DC.
            UserAllDomainsToken.TokenPairAuthToken.Builder tokenBuilder = UserAllDomainsToken.TokenPairAuthToken.newBuilder()
                                                            .setCreatedDomain(clonedDC)
                                                            .setType(TokenPairAuthoTokenType.TEMPORARY.getIntValue());
            String tempToken = RestProtoUtil.POST(uri, tokenBuilder.build()).getResourceInstance();

            // The temporary token and operation are packed into the digest that the cloned DC
            // later posts back to the origin for validation.
            String digest = MultiDCJWEToken.generateMultiDCJWEToken(tempToken, usrOpr);
            StringBuilder redirectURI = new StringBuilder(DCLUtil.getServerUrl(DCLUtil.getDCLocation(clonedDC))).append(Util.AccountsUIURLs.MULTIDC_CLONEDC_PAGE.getURI());
            redirectURI.append("?").append("digest=").append(digest);
            // The state now carries the origin's own location, which the cloned DC reads as the DC
            // to validate against.
            redirectURI.append("&").append("state").append("=").append(SigninUtil.generateMultiDCStateParam(DCLUtil.getLocation(), usrOpr));
            // Service params are kept so the cloned DC can return the user to the same service.
            response.sendRedirect(com.zoho.accounts.internal.util.Util.appendServiceParams(redirectURI.toString(), request));

            return true;
        }
        return false;
    }

    /**
     * Returns true after redirecting to the service or a new session; false when validation fails
     * or throws, which makes doGet throw.
     */
    private static boolean validateCloneDCUserAndGenerateSession(HttpServletRequest request, HttpServletResponse response) {
        try {
            JSONObject stateParams = SigninUtil.parseMultiDCStateParam(request.getParameter("state"));
            if(stateParams != null) {
                // On this leg the dc value is the origin location written into the state by
                // redirectToCloneDCFromOriginDC.
                String originDC = stateParams.optString("dc");
                String digest = request.getParameter("digest");
                StringBuilder validURI = new StringBuilder(DCLUtil.getServerUrl(DCLUtil.getDCLocation(originDC))).append(Util.AccountsUIURLs.MULTIDC_ORIGIN_VALIDATE_SIGNIN.getURI());
                // the digest is a credential, so it is kept out of the log
                LOGGER.log(Level.INFO, "@@@@ MultiDC ParentValidate URL : {0}", new Object[] {validURI.toString()});
                // The digest is appended as a path segment only after the URL has been logged.
                validURI.append("/").append(digest);
                Map<String, String> headerMap = new HashMap<String, String>();
                // The DC signature in a SystemAuth header authenticates this server-to-server
                // call; the browser's user agent is forwarded with it.
                headerMap.put("Authorization", "SystemAuth" + " " + SecurityUtil.getDCSignature());
                headerMap.put("Z-UserAgent", IAMUtil.getUserAgent(request));
                // Timeout comes from configuration, defaulting to 10000 when not set.
                int timeout = (Integer) AccountsConfiguration.getConfigurationTyped("multidc.origin.validate", 10000);
                String responseStr = CSUtil.connectAndPost(validURI.toString(), timeout, null, IAMUtil.getRemoteUserIPAddress(request), headerMap);
                JSONObject result = null;
                // Only a JSON body whose status_code is 201 counts; an empty response or any other
                // code ends in the unauthorised log line.
                if(IAMUtil.isValid(responseStr) && 201 == (result = new JSONObject(responseStr)).optInt("status_code")) {
                    result = result.optJSONObject("multidcoriginvalidate");
                    String clonedZUID = result.optString("cloned_zuid");
                    // The user and operation come from the origin's reply, not from request
                    // parameters.
                    UserOperation userOpr = UserOperation.getUserOperation(result.optInt("usr_opr"));
                    if(userOpr != null && IAMUtil.isValid(clonedZUID)) {
                        User clonedUser = Util.USERAPI.getUserFromZUID(clonedZUID);
                        if(clonedUser != null) {
                            User currentUser = IAMUtil.getCurrentUser();
                            // REAUTH for the user already signed in here creates no new session;
                            // the existing one is updated and the browser goes back to the service
                            // URL.
                            if(UserOperation.REAUTH == userOpr && currentUser != null && currentUser.getZuid().equals(clonedUser.getZuid())) {
                                String serviceName = DataHandler.getInstance().getServiceName(request);
                                String serviceURL = com.zoho.accounts.internal.util.Util.getAppURL(serviceName, request.getParameter("serviceurl"));

                                serviceURL = SigninUtil.handleReAuthSession(request, currentUser, serviceURL, serviceName, null);
                                response.sendRedirect(serviceURL);
                                return true;
                            }

                            // Every other case needs the origin's session_id, which links the new
                            // local session to the origin session.
                            String multiDCSessionID = result.optString("session_id");
                            if(IAMUtil.isValid(multiDCSessionID)) {
                                SignInParams params = new SignInParams(request);
                                params.setMultiDCSessionID(multiDCSessionID);
                                params.setMultiDCParentDomain(originDC);
                                // remaining validity of the origin session, in seconds
                                params.setRememberInSec((int) ((result.optLong("validity_in_millis") - System.currentTimeMillis()) / 1000));
                                // Signs the cloned user in with MultiDC as the primary mode and
                                // the origin as parent domain; this method sends the response.
                                SigninUtil.validateAndRedirectToSession(clonedUser, params, request, response, UserOperation.SIGNIN, SignInPrimaryModes.MULTIDC, false, IdentityProvider.ZOHO_MULTIDC.getDomain());
                                // Once the new session exists, the previously signed-in user's
                                // token pair is queued for sign-out.
                                if(currentUser != null) {
                                    // sign out the session of the previously signed-in user
                                    TokenPairAuthHeader tokenPairAuthHeader = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, currentUser.getZaid(), DataHandler.getInstance().isClientPortal());
                                    SignOutQueue.enq((Ticket)IAMUtil.getCurrentUser(), com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuthHeader));
                                }
                                return true;
                            }
                        }
                    }
                }
            }
            // Reached without an exception when the state, the origin reply or the user lookup
            // fails a check.
            LOGGER.log(Level.SEVERE, "Unauthorized access while attempting MultiDC ClonedUser Authentication");
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while generating ClonedDC Session : ", e);
        }
        return false;
    }


}
